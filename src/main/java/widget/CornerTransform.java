/*
 * A Glide bitmap transformation with a fixed corner radius, converted to pixels once at
 * construction. equals, hashCode and the disk-cache key depend only on that pixel radius, so Glide
 * treats two instances with the same radius as the same transformation and shares their cached
 * results.
 */
package widget;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.fenvorix.spk.utils.DensityUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of the image by a radius in dp (default 4dp).
 */
public class CornerTransform extends BitmapTransformation {
    /**
     * A fixed identifier mixed into the hash and cache key, so that a different transformation
     * with the same radius never matches this one.
     */
    private static final String ID = "widget.CornerTransform";
    public final int radiusPx;

    public CornerTransform(Context context) {
        this(context, 4);
    }

    public CornerTransform(Context context, int radiusDp) {
        this(radiusDp);
    }

    public CornerTransform(int radiusDp) {
        // Converting here fixes the radius in pixels for this instance; for example, 4dp at
        // density 3 becomes 12px.
        radiusPx = DensityUtils.dpToPx(radiusDp);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The radius alone shapes the result; outWidth and outHeight are not used by this call.
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        // Glide's memory cache compares transformations by equals, so the radius must take part or
        // bitmaps with different corners would be mixed up.
        return o instanceof CornerTransform && ((CornerTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For example, "widget.CornerTransform12" is fed into the digest, so each radius gets its
        // own entries on disk.
        messageDigest.update((ID + radiusPx).getBytes(StandardCharsets.UTF_8));
    }
}
