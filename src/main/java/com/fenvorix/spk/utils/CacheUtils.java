/*
 * Clears and measures the app's on-device storage in four places: the internal cache directory,
 * the external cache directory, the files directory and Glide's photo cache. Clearing empties each
 * directory recursively but keeps the directory itself. Measuring adds up file lengths across the
 * same four directories and formats the total in 1024-based units.
 */
package com.fenvorix.spk.utils;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {


    /**
     * The four clears run one after another. Each clear returns quietly on a null or missing
     * directory, so one absent location does not stop the others.
     */
    public static void clearAllCaches(Context context) throws Exception {
        clearInternalCache( context);
        clearExternalCache(context);
        clearFilesDir(context);
        clearGlideCache(context);
    }

    public static void clearExternalCache(Context context) {
        // The external cache is only touched while external storage reports MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    public static void clearFilesDir(Context context) {
        deleteContents(context.getFilesDir());
    }

    public static void clearGlideCache(Context context) {
        deleteContents(Glide.getPhotoCacheDir(context));
    }

    public static void clearInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * The directory passed in is emptied but not deleted. A null, missing or non-directory
     * argument does nothing.
     */
    public static void deleteContents(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                // A subdirectory's children are removed first because File.delete fails on a
                // non-empty directory. The result of each delete is not checked.
                if (child.isDirectory()) deleteContents(child);
                child.delete();
            }
        }
    }

    /**
     * 获取缓存总大小（内部缓存+外部缓存+files 目录+Glide 缓存）
     */
    public static String getCacheSizeText(Context context) {
        String size;
        try {
            // A null or unreadable directory adds 0, because getFolderSize catches its own errors,
            // including a null argument.
            size = formatFileSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir())
                    + getFolderSize(context.getFilesDir()) + getFolderSize(Glide.getPhotoCacheDir(context)));
        } catch (Exception e) {
            size = "0KB";
        }
        return size;
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File f) throws Exception {

        long size = 0;
        try {
            // Adds regular file lengths recursively. Directory entries themselves add nothing to
            // the total.
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += getFolderSize(file);
                    } else {
                        size += file.length();
                    }

                }
            }
        } catch (Exception e) {
            new StringBuilder().append("FolderSize error msg:").append(e.getMessage());
        }

        return size;
    }

    /**
     * 转换文件大小
     *
     * @return B/KB/MB/GB/TB
     */
    public static String formatFileSize(double fileS) {
        String fileSizeString;
        // Each step divides by 1024 and stops at the first unit where the value is below 1024. For
        // example, 1,536 bytes becomes "1.50KB", while 500 bytes gives "500.0B" because the double
        // is concatenated as it is.
        if ((fileS / 1024) < 1) {
            fileSizeString = fileS + "B";
        } else {
            fileS = (fileS / 1024);
            if ((fileS / 1024) < 1) {
                // Rounding mode 4 is BigDecimal.ROUND_HALF_UP. Building the BigDecimal from
                // Double.toString keeps the short decimal form, so 1.005 becomes "1.01".
                fileSizeString = (new BigDecimal(Double.toString(fileS))).setScale(2, 4).toPlainString() + "KB";

            } else {
                fileS = (fileS / 1024);
                if ((fileS / 1024) < 1) {
                    fileSizeString = (new BigDecimal(Double.toString(fileS))).setScale(2, 4).toPlainString() + "MB";
                } else {
                    fileS = (fileS / 1024);
                    if ((fileS / 1024) < 1) {
                        fileSizeString = (new BigDecimal(Double.toString(fileS))).setScale(2, 4).toPlainString() + "GB";
                    } else {
                        fileSizeString = (new BigDecimal(fileS / 1024)).setScale(2, 4).toPlainString() + "TB";
                    }
                }
            }
        }
        return fileSizeString;
    }
}
