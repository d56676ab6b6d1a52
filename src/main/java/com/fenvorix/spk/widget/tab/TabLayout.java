/*
 * Extends the Material tab bar so that the selected-tab indicator can be a bar of fixed pixel
 * width. Calling setIndicatorWidth installs a custom Drawable as the indicator, and TabLayout then
 * sets its bounds under the selected tab, tints it and draws it.
 */
package com.fenvorix.spk.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Material TabLayout whose selection indicator can be given a fixed width (centred under the tab).
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Draws the indicator widthPx wide, centred in the bounds the tab gives it. */
    public void setIndicatorWidth(final int widthPx) {
        // Each call installs a new drawable. Its paint starts with the default colour until
        // TabLayout tints it.
        setSelectedTabIndicator(new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void setTintList(@Nullable ColorStateList tint) {
                // Only the tint's default colour is used, so the bar keeps one colour whatever
                // state the tab is in, and a null tint falls back to black.
                paint.setColor(tint == null ? Color.BLACK : tint.getDefaultColor());
            }

            @Override
            public void draw(@NonNull Canvas canvas) {
                Rect b = getBounds();
                // The bar is centred on the bounds the tab layout sets. For example, bounds from
                // 100 to 300 with widthPx 40 give a bar from 180 to 220, and with an odd width of
                // 41 the bar runs from 180 to 221. A bar wider than the bounds extends past them
                // on both sides.
                int left = b.centerX() - widthPx / 2;
                canvas.drawRect(left, b.top, left + widthPx, b.bottom, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // This is reported as translucent because alpha and the colour filter can both
                // make the bar partly see-through.
                return PixelFormat.TRANSLUCENT;
            }
        });
    }
}
