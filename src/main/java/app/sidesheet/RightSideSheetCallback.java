/*
 * Mirrors the left callback for a sheet on the right edge. Offsets count down from n0() to a
 * smaller maximum, velocities and edges use the right-hand signs and sides, and margins are
 * applied to rightMargin.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class RightSideSheetCallback extends SideSheetCallback {
    public final SideSheetBehavior<? extends View> sheetBehavior;

    public RightSideSheetCallback(SideSheetBehavior<? extends View> sheetBehavior) {
        this.sheetBehavior = sheetBehavior;
    }

    @Override
    public int getSlideDirection() {
        return 0;
    }

    @Override
    public int getMaxOffset() {
        // Starts from n0(), subtracts d0() and k0(), and clamps the result at 0.
        return Math.max(0, getMinOffset() - sheetBehavior.d0() - sheetBehavior.k0());
    }

    @Override
    public float computeOffset(int currentOffset) {
        float minOffset = getMinOffset();
        // Maps n0() to 0 and the maximum to 1; with a minimum of 1080 and a maximum of 780, an
        // offset of 930 gives 150/300 = 0.5.
        return (minOffset - currentOffset) / (minOffset - getMaxOffset());
    }

    @Override
    public int getMinOffset() {
        return sheetBehavior.n0();
    }

    @Override
    public int getExpandedOffset() {
        return sheetBehavior.n0();
    }

    @Override
    public int getHiddenOffset() {
        return getMaxOffset();
    }

    @Override
    public boolean isOutward(float xVelocity) {
        return xVelocity < 0;
    }

    @Override
    public <V extends View> int getViewEdge(V child) {
        return child.getLeft() - sheetBehavior.k0();
    }

    @Override
    public boolean isPastHalfway(View child) {
        // With the same 1080 and 780, the midpoint is 930, so a left edge of 931 returns true.
        return child.getLeft() > (getMinOffset() + getMaxOffset()) / 2;
    }

    @Override
    public int getParentEdge(CoordinatorLayout parent) {
        return parent.getRight();
    }

    @Override
    public boolean shouldFling(float xVelocity, float yVelocity) {
        return VelocityUtils.isHorizontal(xVelocity, yVelocity)
                && Math.abs(xVelocity) > sheetBehavior.o0();
    }

    @Override
    public boolean isDragFarEnough(View child, float dx) {
        return Math.abs(child.getRight() + dx * sheetBehavior.i0())
                > sheetBehavior.j0();
    }

    @Override
    public int getStartMargin(ViewGroup.MarginLayoutParams params) {
        return params.rightMargin;
    }

    @Override
    public void setStartMargin(ViewGroup.MarginLayoutParams params, int margin) {
        params.rightMargin = margin;
    }

    @Override
    public int getEndMargin(ViewGroup.MarginLayoutParams params) {
        return params.rightMargin;
    }

    @Override
    public void applyMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int backgroundLeft, int parentRight) {
        int minOffset = sheetBehavior.n0();
        if (backgroundLeft <= minOffset) {
            // With n0() at 1080 and backgroundLeft at 900, rightMargin becomes 180; a larger
            // backgroundLeft leaves the margin as it was.
            marginLayoutParams.rightMargin = minOffset - backgroundLeft;
        }
    }
}
