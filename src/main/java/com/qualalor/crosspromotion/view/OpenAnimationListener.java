/*
 * Guards against closing too early: until the open animation ends and markExitShown runs, back is
 * consumed but leaves the screen open. A screen that is created but not yet drawn never reaches
 * this point.
 */
package com.qualalor.crosspromotion.view;

import android.view.animation.Animation;

/**
 * The open animation's listener: once it ends, the screen may be closed.
 */
public class OpenAnimationListener implements Animation.AnimationListener {
    private final CrossPromotionActivity activity;

    public OpenAnimationListener(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        CrossPromotionActivity.markExitShown(activity);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
