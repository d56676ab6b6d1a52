/*
 * A Glide bitmap transformation that rounds the corners of images. The radius is given in dp,
 * defaulting to 6, and converted once to pixels. equals, hashCode and updateDiskCacheKey all
 * depend only on that pixel radius, so Glide's caches treat two transforms with the same radius as
 * the same and keep results for different radii apart.
 */
package com.fenvorix.spk.widget.transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 圆角：Glide 变换，圆角半径以 dp 计（默认 6dp）。
 */
public class CornerTransform extends BitmapTransformation {

    /**
     * This string goes into both the hash and the disk cache key, so changing it changes the keys
     * for every cached result.
     */
    private static final String ID = "com.fenvorix.spk.widget.transform.CornerTransform";

    private final int radius;

    public CornerTransform(Context context) {
        this(context, 6);
    }

    public CornerTransform(Context context, int radiusDp) {
        // The dp value is converted to pixels with half-up rounding, e.g. 6dp at density 3 gives
        // 18px.
        this.radius = (int) (radiusDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A radius of 0, from 0dp or a tiny density, is raised to 1px because Glide's
        // roundedCorners rejects a radius that is not positive.
        return TransformationUtils.roundedCorners(pool, toTransform, Math.max(radius, 1));
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the pixel radius, so transforms built from different contexts
        // with the same density compare as equal.
        return o instanceof CornerTransform && ((CornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is added to the key, so results for different radii are cached as separate
        // entries on disk.
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}
