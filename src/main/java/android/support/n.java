package android.support;

import android.view.animation.Animation;

import com.qualalor.crosspromotion.view.CrossPromotionActivity;

/**
 * The open animation's listener: once it ends, the screen may be closed.
 */
public class n implements Animation.AnimationListener {
    private final CrossPromotionActivity activity;

    public n(CrossPromotionActivity activity) {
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
