/*
 * Keeps the drawable's placement in one shared Matrix, shown through the matrix scale type, and
 * fits the whole image centered when a drawable is set or the view size changes. Pinch scaling,
 * double-tap toggling and drag panning each post a change to that matrix. clampTranslation then
 * pulls the translation back so a smaller image is centered and a larger one leaves no gap at its
 * edges. The fitted scale is the pinch floor and the double-tap return target, and panning needs a
 * scale above 1.01.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 可缩放+双击+拖动
 */
public class ZoomImageView extends androidx.appcompat.widget.AppCompatImageView
        implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Every gesture edits this one matrix in place and then pushes it to the view with
     * setImageMatrix.
     */
    private final Matrix matrix = new Matrix();

    private final ScaleGestureDetector scaleDetector;

    private final GestureDetector gestureDetector;

    /**
     * Both start at zero, so the first layout with a nonzero size always differs and triggers a
     * fit.
     */
    private int lastW, lastH;

    public ZoomImageView(@NonNull Context context) { this(context, null); }

    public ZoomImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);    // 关键！手势只改Matrix，不改ScaleType
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /*---------- 初始加载即完整居中 ----------*/
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) return;

        float imgW = d.getIntrinsicWidth(), imgH = d.getIntrinsicHeight();
        if (imgW <= 0 || imgH <= 0) return;

        float vW = getWidth(), vH = getHeight();
        // Example: a 1000x500 image in a 400x400 view gives min(0.4, 0.8) = 0.4, so the image
        // becomes 400x200 and is translated by (0, 100).
        float scale = Math.min(vW / imgW, vH / imgH);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((vW - imgW * scale) / 2, (vH - imgH * scale) / 2);
        setImageMatrix(matrix);
    }

    /*---------- 边界检查：图小居中，图大贴边 ----------*/
    private void clampTranslation() {
        Drawable d = getDrawable();
        if (d == null) return;

        // Only the translation is rewritten, and the scale is read from MSCALE_X alone, which
        // holds because every gesture posts equal X and Y scales.
        float[] m = new float[9];
        matrix.getValues(m);
        float scale = m[Matrix.MSCALE_X];
        float tx = m[Matrix.MTRANS_X];
        float ty = m[Matrix.MTRANS_Y];

        float imgW = d.getIntrinsicWidth() * scale;
        float imgH = d.getIntrinsicHeight() * scale;
        float vW = getWidth();
        float vH = getHeight();

        // 横向：图小→居中；图大→贴边
        if (imgW <= vW) {
            tx = (vW - imgW) / 2;
        } else {
            // Example: a scaled width of 800 in a 400 view allows tx in [-400, 0], so 50 becomes 0
            // and -500 becomes -400.
            float minX = vW - imgW, maxX = 0;
            tx = Math.min(maxX, Math.max(minX, tx));
        }

        // 纵向：图小→居中；图大→贴边
        if (imgH <= vH) {
            ty = (vH - imgH) / 2;
        } else {
            float minY = vH - imgH, maxY = 0;
            ty = Math.min(maxY, Math.max(minY, ty));
        }

        m[Matrix.MTRANS_X] = tx;
        m[Matrix.MTRANS_Y] = ty;
        matrix.setValues(m);
        setImageMatrix(matrix);
    }

    /*---------- 对外暴露：重新适配居中 ----------*/
    public void resetFit() { fitImage(); }

    private float getFitScale() {
        Drawable d = getDrawable();
        // Returns 1 while the size or drawable is unknown, so the pinch floor and the double-tap
        // target fall back to unscaled.
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return 1f;
        return Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
    }

    public float getCurrentScale() {
        float[] m = new float[9];
        matrix.getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /*---------- ViewTreeObserver ----------*/
    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached and removed on detach, so the tree
        // observer holds no reference to a detached view.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Runs on every layout pass of the tree, but refits only when the view size has changed, so
     * the current zoom and pan are otherwise kept.
     */
    @Override public void onGlobalLayout() {
        int w = getWidth(), h = getHeight();
        if (w == lastW && h == lastH) return;
        lastW = w;
        lastH = h;
        if (getDrawable() != null) fitImage();
    }

    /*---------- 触摸事件 ----------*/
    @Override public boolean onTouchEvent(MotionEvent ev) {
        // Both detectors see every event, so a pinch and taps or scrolls are recognized from the
        // same stream.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // 图放大后禁止父容器抢事件
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getCurrentScale() > 1.01f)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Consuming every event, including ACTION_DOWN, keeps later events of the gesture coming
        // to the detectors.
        return true;
    }

    /*---------- 缩放 ----------*/
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override public boolean onScale(@NonNull ScaleGestureDetector d) {
            float f = d.getScaleFactor();
            float now = getCurrentScale();
            // 缩放倍数限制在 适配倍数 ~ 5.0 之间
            float min = getFitScale();
            // The factor is recomputed because postScale multiplies the current scale. Example: at
            // scale 0.5 with a fit of 0.4, a factor of 0.7 would reach 0.35, so f becomes 0.4 /
            // 0.5 = 0.8 and the scale lands exactly on the fit.
            if (now * f < min) f = min / now;
            else if (now * f > 5f) f = 5f / now;
            // When the clamp gives no change, the matrix is left untouched.
            if (f != 1f) {
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                clampTranslation();
                setImageMatrix(matrix);
            }
            return true;
        }
    }

    /*---------- 双击+拖动 ----------*/
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override public boolean onDoubleTap(@NonNull MotionEvent e) {
            float cur = getCurrentScale();
            // Toggles between 2.5 absolute scale and the fitted scale, for example 1.2 gives
            // f = 2.5 / 1.2 ≈ 2.08 about the tap point, while 2.5 or more returns to the fitted scale.
            float target = cur < 2.5f ? 2.5f : getFitScale();
            float f = target / cur;
            matrix.postScale(f, f, e.getX(), e.getY());
            clampTranslation();
            setImageMatrix(matrix);
            return true;
        }

        @Override public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float dx, float dy) {
            if (getCurrentScale() > 1.01f) {
                // dx and dy are the distance moved since the previous scroll event, so they are
                // negated to make the image follow the finger.
                matrix.postTranslate(-dx, -dy);
                clampTranslation();
                setImageMatrix(matrix);
                return true;
            }
            // Returning false below the threshold leaves the scroll unhandled, so an image at or
            // near its natural size cannot be dragged.
            return false;
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Posting defers the fit until the current message is done. If the view still has no size
        // then, fitImage returns early and onGlobalLayout fits the image once a size arrives.
        if (drawable != null) post(this::fitImage);
    }
}
