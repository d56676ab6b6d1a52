// Stand-in for AriesHoo UIWidget BasisDialog (not served): a plain Dialog with chainable window settings.
package com.aries.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class BasisDialog<T extends BasisDialog<T>> extends Dialog {

    public BasisDialog(Context context) {
        super(context);
    }

    /** Dims the screen behind the dialog by amount (0 to 1). */
    @SuppressWarnings("unchecked")
    public T setDimAmount(float amount) {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(amount);
        }
        return (T) this;
    }
}
