/*
 * Draws a ring whose stroke and radius scale with the view's smaller side, with a full light track
 * under a darker arc for the current percentage.
 */
package com.fenvorix.spk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义圆环
 */
public class HomeRingView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public int percent = 0; // 0~100

    public HomeRingView(Context c) {
        super(c);
    }

    public HomeRingView(Context c, AttributeSet a) {
        super(c, a);
    }

    public HomeRingView(Context c, AttributeSet a, int d) {
        super(c, a, d);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 10% of the smaller side. For a 200x100 view, the smaller side is 100, so
        // the stroke is 10 and the radius is 50 - 5 = 45.
        float stroke = Math.min(getWidth(), getHeight()) / 2f * 0.2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2f;

        // The arc is centred, and the stroke straddles the path, so its outer edge at radius +
        // stroke/2 just touches the shorter edge. In the example the bounds are 55,5,145,95.
        bounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);

        paint.setStyle(Paint.Style.STROKE);//圆环样式
        paint.setStrokeWidth(stroke);//圆环宽度

        // 背景浅色环
        paint.setColor(0xFFF5E0C8);
        canvas.drawArc(bounds, 0, 360, false, paint);

        // 进度深色环
        if (percent > 0) {
            paint.setColor(0xFFE8420E);
            // The sweep starts at -90 degrees (the top) and runs clockwise, so percent 25 sweeps
            // 90 degrees.
            canvas.drawArc(bounds, -90, 360f * percent / 100f, false, paint);
        }
    }

    /**
     * 设置圆环当前占比
     */
    public void setPercent(int p) {
        // Values are clamped to 0..100, so 150 draws a full ring and -5 draws only the track.
        this.percent = Math.max(0, Math.min(100, p));
        invalidate();
    }
}
