/*
 * Writes a bitmap as a PNG into a subfolder of Pictures and reports whether the write succeeded.
 * saveImage rejects null or recycled bitmaps, then uses MediaStore on API 29 and above and the
 * app-specific external files directory below that. Each path removes its partial output when
 * compression fails, and each publishes the image to the media library only after a successful
 * write.
 */
package com.fenvorix.spk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 保存图片到 Pictures/{subDir}。API 29+ 用 MediaStore；低版本用应用外部目录。
 */
public final class ImageSaver {

    /**
     * @param context 上下文
     * @param bitmap  要保存的位图
     * @param fileName 文件名（含扩展名）
     * @param subDir  Pictures 下的子目录名
     * @return 是否已成功写入存储
     */
    public static boolean saveImage(Context context, Bitmap bitmap, String fileName, String subDir) {
        // A recycled bitmap can no longer be compressed, so it is rejected before any file or
        // MediaStore row is created.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveImageToMediaStore(context, bitmap, fileName, subDir);
        }
        return saveImageToExternalDir(context, bitmap, fileName, subDir);
    }

    public static boolean saveImageToExternalDir(Context context, Bitmap bitmap, String fileName, String subDir) {
        // Returns null when shared storage is unavailable; the folder is app-specific, so it needs
        // no storage permission and is removed with the app.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return false;
        }
        File folder = new File(dir, subDir);
        // exists is checked first because mkdirs returns false for a folder that is already there.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File file = new File(folder, fileName);
        boolean compressed;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | SecurityException | IllegalStateException e) {
            compressed = false;
        }
        if (!compressed) {
            // 写入失败时删除残留文件再返回 false。
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return false;
        }
        // 通知媒体库扫描新文件
        MediaScannerConnection.scanFile(context,
                new String[]{file.getAbsolutePath()},
                new String[]{"image/png"},
                null);
        return true;
    }

    public static boolean saveImageToMediaStore(Context context, Bitmap bitmap, String fileName, String subDir) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // For subDir "Shots" this becomes "Pictures/Shots".
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + subDir);
        // Pending hides the new row from other apps until the bytes are written and the flag is
        // cleared below.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }

        boolean compressed;
        try {
            OutputStream output = context.getContentResolver().openOutputStream(uri);
            if (output == null) {
                return false;
            }
            // The stream is closed by try-with-resources before the pending flag is cleared.
            try (OutputStream out = output) {
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException | SecurityException | IllegalStateException e) {
            compressed = false;
        }
        if (compressed) {
            // Cleared so the update sends only IS_PENDING and not the name, type and path again.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            // 没标记 pending=0，系统相册可能搜不到。
            try {
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception ignored) {
                // 更新失败时文件已写入，忽略。
            }
            return true;
        }
        // 写入失败，删除占位记录。
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception ignored) {
        }
        return false;
    }
}
