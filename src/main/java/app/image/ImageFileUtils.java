/*
 * Keeps picked pictures in one "pick_cache" folder under the app cache dir, which getPickCacheDir
 * creates on demand. getFilePath returns file-scheme and scheme-less uris as paths directly and
 * copies any other uri's stream into that folder; clearPickCache empties it, including the camera
 * shots and compressed copies other code writes there.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of picked and cropped pictures: a content uri is copied into the app's pick cache.
 */
public class ImageFileUtils {

    public static File getPickCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "pick_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The file path of uri, or null when it can't be read. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A uri without a scheme is taken to be a plain path already.
        if (uri.getScheme() == null) {
            return uri.toString();
        }
        // Only the final name part of the last segment is kept, and the time prefix keeps repeated
        // picks of the same name apart.
        String name = uri.getLastPathSegment() == null ? "pick" : new File(uri.getLastPathSegment()).getName();
        File out = new File(getPickCacheDir(context), System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // The partial copy is deleted so a failed read leaves no half-written file behind.
            out.delete();
            return null;
        }
    }

    /**
     * delete removes files and empty folders only; listFiles gives null when the folder can't be
     * listed.
     */
    public static void clearPickCache(Context context) {
        File[] files = getPickCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
