/*
 * Image view whose height follows its width at heightRatio to widthRatio, 7:5 by default, so the
 * image is drawn taller than it is wide.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按固定宽高比计算高度
 */
public class RatioImageView extends AppCompatImageView {

    public float widthRatio = 5f;
    public float heightRatio = 7f;

    public RatioImageView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // With an exact or at-most width, the full offered width is used even under AT_MOST, and
        // the height spec is ignored. For example, a width of 300 px gives round(300 * 7 / 5) =
        // 420 px.
        if (wMode != View.MeasureSpec.UNSPECIFIED && wSize > 0) {
            int measuredHeight = Math.round(wSize * heightRatio / widthRatio);
            setMeasuredDimension(wSize, measuredHeight);
            return;
        }
        // An unspecified or zero width falls back to the normal ImageView measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    public RatioImageView(Context c, AttributeSet a) {
        super(c, a);
    }

    public RatioImageView(Context c, AttributeSet a, int d) {
        super(c, a, d);
    }
}
