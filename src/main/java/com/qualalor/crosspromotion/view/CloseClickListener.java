/*
 * Finishes nothing itself: it asks the activity to hide its exit view, and the screen is finishing
 * only after the main looper idles.
 */
package com.qualalor.crosspromotion.view;

import android.view.View;

/**
 * The close button: closes the promotion screen.
 */
public class CloseClickListener implements View.OnClickListener {
    private final CrossPromotionActivity activity;

    public CloseClickListener(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CrossPromotionActivity.requestHideExitView(activity);
    }
}
