// Stand-in for AriesHoo UIWidget RadiusEditText (not served): an edit text with the rounded background that RadiusBackground builds.
package com.aries.ui.view.radius;

import android.content.Context;
import android.util.AttributeSet;

public class RadiusEditText extends android.widget.EditText {

    public RadiusEditText(Context context) {
        this(context, null);
    }

    public RadiusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        RadiusBackground.apply(this, attrs);
    }
}
