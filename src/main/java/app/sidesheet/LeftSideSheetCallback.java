/*
 * Supplies the left-edge geometry of a side sheet, computing offsets, edges, thresholds and
 * margins from values read off the SideSheetBehavior. Offsets run from a negative minimum up to
 * the maximum, and computeOffset turns a position into a fraction from 0 to 1.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class LeftSideSheetCallback extends SideSheetCallback {
    public final SideSheetBehavior<? extends View> sheetBehavior;

    public LeftSideSheetCallback(SideSheetBehavior<? extends View> sheetBehavior) {
        this.sheetBehavior = sheetBehavior;
    }

    @Override
    public int getSlideDirection() {
        return 1;
    }

    @Override
    public int getMaxOffset() {
        return Math.max(0, sheetBehavior.m0() + sheetBehavior.k0());
    }

    @Override
    public float computeOffset(int currentOffset) {
        float minOffset = getMinOffset();
        // Maps the minimum to 0 and the maximum to 1; with a minimum of -300 and a maximum of 0,
        // an offset of -150 gives 0.5. This is float division, so equal bounds give NaN or
        // infinity rather than an exception.
        return (currentOffset - minOffset) / (getMaxOffset() - minOffset);
    }

    @Override
    public int getMinOffset() {
        return -sheetBehavior.d0() - sheetBehavior.k0();
    }

    @Override
    public int getExpandedOffset() {
        return sheetBehavior.k0();
    }

    @Override
    public int getHiddenOffset() {
        return -sheetBehavior.d0();
    }

    @Override
    public boolean isOutward(float xVelocity) {
        // Returns true for a positive x velocity, the mirror of the right-side callback.
        return xVelocity > 0;
    }

    @Override
    public <V extends View> int getViewEdge(V child) {
        return child.getRight() + sheetBehavior.k0();
    }

    @Override
    public boolean isPastHalfway(View child) {
        return child.getRight() < (getMaxOffset() - getMinOffset()) / 2;
    }

    @Override
    public int getParentEdge(CoordinatorLayout parent) {
        return parent.getLeft();
    }

    @Override
    public boolean shouldFling(float xVelocity, float yVelocity) {
        return VelocityUtils.isHorizontal(xVelocity, yVelocity)
                && Math.abs(xVelocity) > sheetBehavior.o0();
    }

    @Override
    public boolean isDragFarEnough(View child, float dx) {
        // Adds dx times i0() to the child's left edge and compares the absolute result against
        // j0().
        return Math.abs(child.getLeft() + dx * sheetBehavior.i0())
                > sheetBehavior.j0();
    }

    @Override
    public int getStartMargin(ViewGroup.MarginLayoutParams params) {
        return params.leftMargin;
    }

    @Override
    public void setStartMargin(ViewGroup.MarginLayoutParams params, int margin) {
        params.leftMargin = margin;
    }

    @Override
    public int getEndMargin(ViewGroup.MarginLayoutParams params) {
        return params.leftMargin;
    }

    @Override
    public void applyMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int backgroundLeft, int parentRight) {
        // Sets the left margin to parentRight only when backgroundLeft is at most n0(); otherwise
        // the margin is left unchanged.
        if (backgroundLeft <= sheetBehavior.n0()) {
            marginLayoutParams.leftMargin = parentRight;
        }
    }
}
