/*
 * Closes a dialog by shrinking it from full size to 80% on both axes while it fades out, all over
 * 200 milliseconds.
 */
package com.fenvorix.spk.widget.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/**
 * 弹窗消失：缩小淡出
 */
public class DismissAnimator extends BaseAnimatorSet {

    public DismissAnimator() {
        duration = 200;
    }

    @Override
    public void setAnimation(View view) {
        // All three animators start together, so the scale and the fade finish at the same moment.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }
}
