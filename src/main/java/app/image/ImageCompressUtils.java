/*
 * compressImages runs compress over each path on one new thread and reports the output paths in
 * input order, skipping files that don't decode. compress reads only the image bounds first,
 * decodes at the largest power-of-two subsample that keeps the longer side at or above MAX_SIDE,
 * scales down to exactly MAX_SIDE, and writes a quality 80 JPEG into ImageFileUtils' pick cache.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks pictures to at most 1280 px on the longer side as JPEG files in the pick cache, on a background thread;
 * the callback runs on that thread.
 */
public class ImageCompressUtils {

    public static final int MAX_SIDE = 1280;

    public interface CompressCallback {
        void onSuccess(List<String> compressedPaths);

        void onError(String message);
    }

    public static void compressImages(Context context, List<String> paths, CompressCallback callback) {
        // The application context is kept so the thread does not hold an activity alive.
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                List<String> out = new ArrayList<>();
                for (String path : paths) {
                    String compressed = compress(app, path);
                    // Non-pictures are dropped, so the result can be shorter than paths.
                    if (compressed != null) {
                        out.add(compressed);
                    }
                }
                callback.onSuccess(out);
            } catch (Exception e) {
                // Any exception ends the whole batch: onSuccess is not called, onError gets only
                // the message, and files already written stay in the cache.
                callback.onError(e.getMessage());
            }
        }, "image-compress").start();
    }

    /** The compressed copy of path, or null when it is not a picture. */
    public static String compress(Context context, String path) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // When the file can't be decoded as an image the bounds are not filled in, which this
        // check treats as not a picture.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 4000 by 3000 photo; 4000/2 = 2000 is at least 1280, so the sample becomes 2;
        // 4000/4 = 1000 is below, so it stops and decodes at about 2000 by 1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            // Continuing the example, 1280/2000 = 0.64 gives 1280 by 960; a picture already within
            // 1280 keeps its size.
            float scale = (float) MAX_SIDE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may hand back the same bitmap; recycling it then would destroy
            // the one still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // System.nanoTime in the name keeps successive outputs in the shared cache from
        // overwriting each other.
        File out = new File(ImageFileUtils.getPickCacheDir(context), "compress_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            // The bitmap is freed even when the write fails; the exception still reaches
            // compressImages.
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
