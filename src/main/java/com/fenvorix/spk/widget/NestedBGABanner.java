/*
 * Banner that, when made slideable, decides per gesture whether its parent may intercept touches.
 * The decision is based on whether the finger moves mostly sideways or mostly up and down.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.bingoogolapple.bgabanner.BGABanner;

/**
 * Banner嵌套时的事件分发
 */
public class NestedBGABanner extends BGABanner {
    public float downX, downY;
    public boolean slideable;

    public NestedBGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With slideable false (the default) or no parent, events pass straight through and the
        // parent intercepts as usual.
        if (slideable && getParent() != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // At the start of a gesture the parent is blocked, so the banner sees the
                    // first moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement that is mostly vertical releases the parent so it can scroll. Equal
                    // or mostly horizontal movement keeps it blocked; for example, dx 30 and dy 10
                    // stays with the banner.
                    if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // When the gesture ends or is cancelled, parent interception is always
                    // re-enabled for the next gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        
        return super.dispatchTouchEvent(ev);
    }
    
    public void setBannerSlideable(boolean slideable) {
        this.slideable = slideable;
    }

}
