/*
 * Opens a dialog by growing it from 80% to full size on both axes while it fades in, all over 300
 * milliseconds.
 */
package com.fenvorix.spk.widget.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/**
 * 弹窗出现：缩放淡入
 */
public class ShowAnimator extends BaseAnimatorSet {

    public ShowAnimator() {
        duration = 300;
    }

    @Override
    public void setAnimation(View view) {
        // These start values are the mirror image of DismissAnimator's end values, so opening and
        // closing look symmetrical.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }
}
