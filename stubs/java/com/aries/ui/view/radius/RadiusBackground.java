// Stand-in helper for AriesHoo UIWidget Radius views (not served): builds a rounded background from the optional
// app attributes rv_backgroundColor, rv_radius, rv_strokeColor and rv_strokeWidth (looked up by name in the app's
// resources; absent ones are skipped).
package com.aries.ui.view.radius;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

final class RadiusBackground {

    private RadiusBackground() {
    }

    static void apply(View view, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray color = obtain(view, attrs, "rv_backgroundColor");
        TypedArray radius = obtain(view, attrs, "rv_radius");
        TypedArray strokeColor = obtain(view, attrs, "rv_strokeColor");
        TypedArray strokeWidth = obtain(view, attrs, "rv_strokeWidth");
        GradientDrawable background = new GradientDrawable();
        background.setColor(color != null ? color.getColor(0, 0) : 0);
        if (radius != null) {
            background.setCornerRadius(radius.getDimension(0, 0));
        }
        if (strokeColor != null && strokeWidth != null) {
            background.setStroke(strokeWidth.getDimensionPixelSize(0, 0), strokeColor.getColor(0, 0));
        }
        if (color != null || radius != null || strokeColor != null) {
            view.setBackground(background);
        }
        for (TypedArray a : new TypedArray[]{color, radius, strokeColor, strokeWidth}) {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /** The attribute with this name as a one-entry TypedArray, or null when the app does not declare it or it is not set. */
    private static TypedArray obtain(View view, AttributeSet attrs, String name) {
        Context context = view.getContext();
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        if (!a.hasValue(0)) {
            a.recycle();
            return null;
        }
        return a;
    }
}
