/*
 * Meant for the main thread: the failure event arrives on the request's thread, and the view is
 * hidden only once the main looper runs.
 */
package com.qualalor.crosspromotion.view;

import android.view.View;

/**
 * Hides the progress view once the request has failed.
 */
public class HideProgressRunnable implements Runnable {
    private final CrossPromotionActivity activity;

    public HideProgressRunnable(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CrossPromotionActivity.getProgressView(activity).setVisibility(View.GONE);
    }
}
