package com.fenvorix.spk.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

/**
 * Builds styled text piece by piece: append a piece, then style it (font size, bold); create()
 * returns the text. A style applies to the last appended piece.
 */
public class SpanUtils {

    public final SpannableStringBuilder builder = new SpannableStringBuilder();
    public int pieceStart;

    public SpanUtils append(CharSequence text) {
        pieceStart = builder.length();
        builder.append(text);
        return this;
    }

    /** @param isSp size in sp, otherwise in px */
    public SpanUtils setFontSize(int size, boolean isSp) {
        int px = isSp ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                Resources.getSystem().getDisplayMetrics())) : size;
        builder.setSpan(new AbsoluteSizeSpan(px), pieceStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setBold() {
        builder.setSpan(new StyleSpan(Typeface.BOLD), pieceStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence create() {
        return builder;
    }
}
