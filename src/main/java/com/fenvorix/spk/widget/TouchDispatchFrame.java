/*
 * FrameLayout whose touch dispatch hands every event to the standard FrameLayout handling. It lays
 * out children and routes touches exactly as a plain FrameLayout does.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchDispatchFrame extends FrameLayout {

    public interface OnDispatchTouchListener {
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
    }

    public TouchDispatchFrame(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getActionMasked();
        // The superclass result decides whether the event counts as consumed for this view's
        // parent.
        return super.dispatchTouchEvent(ev);
    }

    public TouchDispatchFrame(Context c, AttributeSet a) {
        super(c, a);
    }

    public TouchDispatchFrame(Context c, AttributeSet a, int d) {
        super(c, a, d);
    }
}
