/*
 * Ends the close sequence: once the animation ends, the animated view goes GONE and the screen
 * finishes through finishWithCache. The test checks both after back is pressed and the main looper
 * idles.
 */
package com.qualalor.crosspromotion.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * The close animation's listener: once it ends, the animated view is hidden and the screen
 * finishes.
 */
public class CloseAnimationListener implements Animation.AnimationListener {
    private final CrossPromotionActivity activity;
    private final View view;

    public CloseAnimationListener(CrossPromotionActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        CrossPromotionActivity.finishWithCache(activity);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
