package android.support;

import android.view.View;

import com.qualalor.crosspromotion.view.CrossPromotionActivity;

/**
 * Hides the progress view once the request has failed.
 */
public class r implements Runnable {
    private final CrossPromotionActivity activity;

    public r(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CrossPromotionActivity.getProgressView(activity).setVisibility(View.GONE);
    }
}
