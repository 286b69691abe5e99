package android.support;

import android.view.View;
import android.view.animation.Animation;

import com.qualalor.crosspromotion.view.CrossPromotionActivity;

/**
 * The close animation's listener: once it ends, the animated view is hidden and the screen
 * finishes.
 */
public class o implements Animation.AnimationListener {
    private final CrossPromotionActivity activity;
    private final View view;

    public o(CrossPromotionActivity activity, View view) {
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
