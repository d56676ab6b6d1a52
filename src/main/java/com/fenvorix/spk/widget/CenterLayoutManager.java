/*
 * LinearLayoutManager that logs and swallows IndexOutOfBoundsException during layout, and whose
 * smooth scrolls move the target child to the middle of the list rather than just into view. When
 * scrollToCenter is set, each smooth scroll records the global visible rectangles of the
 * RecyclerView and of its parent. The scroller uses these to shift the centring point when the
 * list sits off-centre in its parent. Both rectangles are shared by reference with every scroller
 * created here.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 水平滚动RecyclerView时自动居中
 */
public class CenterLayoutManager extends LinearLayoutManager {
    public boolean scrollToCenter;
    /**
     * Filled only when scrollToCenter is true. Otherwise the rectangles stay empty, or keep
     * whatever an earlier scroll recorded.
     */
    public final Rect viewRect = new Rect();
    public final Rect parentRect = new Rect();
    
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Centring correction starts off, and so does the AttributeSet constructor.
        this(context, orientation, reverseLayout, false);
    }
    
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the superclass throws IndexOutOfBoundsException, this layout pass stops where it
            // failed and the error is only logged.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("CenterLayoutManager", "onLayoutChildren：meet a IOOBE in RecyclerView" + e.toString());
        }
    }
    
    @Override
    public void smoothScrollToPosition(RecyclerView rv, RecyclerView.State state, int pos) {
        if (scrollToCenter) {
            rv.getGlobalVisibleRect(viewRect);
            final ViewParent parent = rv.getParent();
            // If the parent is not a ViewGroup, parentRect keeps its previous contents.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).getGlobalVisibleRect(parentRect);
            }
        }
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(rv.getContext(), viewRect, parentRect);
        centerSmoothScroller.setTargetPosition(pos);
        startSmoothScroll(centerSmoothScroller);
    }
    
    public static class CenterSmoothScroller extends LinearSmoothScroller {
        public Rect parentRect;
        public Rect viewRect;
        
        public CenterSmoothScroller(Context context, Rect viewRect, Rect parentRect) {
            super(context);
            this.viewRect = viewRect;
            this.parentRect = parentRect;
        }
        
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // 尝试居中矫正
            final int dtEnd;
            final int parentWidth = parentRect.width();
            // The correction is used only with a non-empty list rect and a parent of positive
            // width. Otherwise the child is centred in the box.
            if (parentWidth > 0 && !viewRect.isEmpty()) {
                int distanceLeft = viewRect.left - parentRect.left;
                // Example: parent 0..1080 and list 100..1000 give a left gap of 100 and a right
                // gap of 80. So dtEnd = 1080 - 200 = 880, and the centre target becomes boxStart +
                // 440 when boxStart is 0.
                if (distanceLeft > parentRect.right - viewRect.right) {
                    // 左右距离不一致的时候，减掉左侧的剩余距离
                    distanceLeft *= 2;
                    dtEnd = parentWidth - distanceLeft;
                } else {
                    dtEnd = boxEnd;
                }
            } else {
                dtEnd = boxEnd;
            }
            final int dtStart = boxStart;
            int dtCenter = dtStart + (dtEnd - dtStart) / 2;
            int viewCenter = viewStart + (viewEnd - viewStart) / 2;
            // This is the distance the child must move so its centre meets the target. With box
            // 0..1000 and child 600..800, the result is 500 - 700 = -200, which moves the child
            // toward the start.
            return dtCenter - viewCenter;
        }
        
        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel. A larger value gives a slower scroll, so at 440 dpi each
            // pixel takes about 0.23 ms.
            return 100f / displayMetrics.densityDpi;
        }
    }
    
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout, boolean scrollToCenter) {
        super(context, orientation, reverseLayout);
        this.scrollToCenter = scrollToCenter;
    }
    
    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
