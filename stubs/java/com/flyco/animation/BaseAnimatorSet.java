// Stand-in for FlycoAnimation (not served): a subclass fills animatorSet for a view in setAnimation(); playOn() runs it.
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimatorSet {

    public AnimatorSet animatorSet = new AnimatorSet();
    public long duration = 500;

    /** Adds the animators for view to animatorSet (e.g. animatorSet.playTogether(...)). */
    public abstract void setAnimation(View view);

    /** Plays the animation on view; endAction (may be null) runs when it ends. */
    public void playOn(View view, final Runnable endAction) {
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        if (endAction != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
        animatorSet.start();
    }
}
