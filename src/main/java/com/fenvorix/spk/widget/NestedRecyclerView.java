/*
 * RecyclerView that holds on to a horizontal swipe only while the swipe is mostly sideways and the
 * list can still scroll that way. Otherwise it lets the enclosing scrolling parent take the
 * gesture.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView嵌套RecyclerView时的事件分发
 */
public class NestedRecyclerView extends RecyclerView {

    public float downX, downY;

    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The parent is blocked at touch down, so the first moves reach this list.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Example: touch down at x=300, now at x=200. dx is 100, which is more than dy,
                // and the direction 300 - 200 = 100 checks scrolling toward the end. If the list
                // is already at its end, false is passed and the parent may take over.
                getParent().requestDisallowInterceptTouchEvent(dx > dy && canScrollHorizontally((int) (downX - ev.getX())));
                break;
            case MotionEvent.ACTION_UP:
                // The end or cancellation of a gesture always restores parent interception.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
