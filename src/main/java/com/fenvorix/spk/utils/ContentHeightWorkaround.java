/*
 * Resizes the activity's content view to the visible window area so a soft keyboard does not cover
 * page input. The constructor registers a global layout listener on the first child of
 * android.R.id.content. On each layout pass the listener compares the visible bottom with the last
 * one and sets either a fixed height or MATCH_PARENT. removeGlobalLayoutListener detaches that
 * same stored listener instance.
 */
package com.fenvorix.spk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 网页输入时软键盘遮挡：内容区域的高度跟随可见区域变化（键盘弹出时变矮）。
 */
public class ContentHeightWorkaround {

    private final View childOfContent;
    private final ViewTreeObserver.OnGlobalLayoutListener listener = this::resizeChildOfContent;
    private int usableHeightPrevious;

    public static ContentHeightWorkaround assistForActivity(Activity activity) {
        return new ContentHeightWorkaround(activity);
    }

    private ContentHeightWorkaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private void resizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // A zero frame or an unchanged height returns early, so the requestLayout below does not
        // set off repeated resizing.
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        // For example, with a root of 2000 px and a visible bottom of 1200, the gap of 800 is more
        // than 500, so the height becomes 1200; a bottom of 1900 leaves a gap of 100 and gives
        // MATCH_PARENT.
        int fullHeight = childOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // 可见区域比整屏少四分之一以上时认为键盘弹出
        params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }

    public void removeGlobalLayoutListener() {
        childOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
