// Stand-in for AriesHoo UIWidget RadiusLinearLayout (not served): a LinearLayout with the rounded background that RadiusBackground builds.
package com.aries.ui.view.radius;

import android.content.Context;
import android.util.AttributeSet;

public class RadiusLinearLayout extends android.widget.LinearLayout {

    public RadiusLinearLayout(Context context) {
        this(context, null);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RadiusBackground.apply(this, attrs);
    }
}
