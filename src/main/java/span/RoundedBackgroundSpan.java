/*
 * A replacement span that reserves room for its text plus padding on both sides. It fills a
 * rounded box spanning the full line height, from top to bottom, behind the text. The span borrows
 * the caller's Paint for both the box and the text, then restores that Paint's colour before
 * returning.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text on a rounded rectangle of the given colour, padded left and right.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    public final int backgroundColor;
    public final float horizontalPadding;
    public final float cornerRadius;

    public RoundedBackgroundSpan(int backgroundColor, float horizontalPadding, float cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.horizontalPadding = horizontalPadding;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the measured text plus both paddings, rounded; for example, 40.3px of text
        // with 6px padding gives 52. fm is left untouched, so the span does not change the line
        // height.
        return Math.round(paint.measureText(text, start, end) + horizontalPadding * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text, start, end) + horizontalPadding * 2;
        // The Paint is shared with the rest of the line, so its colour is saved here and put back
        // at the end; otherwise the following text would be drawn in the background colour.
        int textColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), cornerRadius, cornerRadius, paint);
        // light text on a dark background, the paint's own colour on a light one
        paint.setColor(Color.luminance(backgroundColor) < 0.5f ? Color.WHITE : textColor);
        // The text starts one padding in from the box's left edge and sits on the line's baseline
        // y, so a 52px box drawn at x=10 has its text at x=16.
        canvas.drawText(text, start, end, x + horizontalPadding, y, paint);
        paint.setColor(textColor);
    }
}
