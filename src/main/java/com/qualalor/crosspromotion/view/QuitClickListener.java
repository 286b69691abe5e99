/*
 * Finishes at once, without the close animation, so the screen is finishing right after the click.
 * The listener given at init, here the game activity, then finishes too; a missing listener only
 * skips that step.
 */
package com.qualalor.crosspromotion.view;

import android.view.View;

import com.qualalor.crosspromotion.CrossPromotion;
import com.qualalor.crosspromotion.CrossPromotionListener;

/**
 * The "Quit" button: finishes the promotion screen and tells the game to end.
 */
public class QuitClickListener implements View.OnClickListener {
    private final CrossPromotionActivity activity;

    public QuitClickListener(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CrossPromotionActivity.finishWithCache(activity);
        CrossPromotionListener listener = CrossPromotion.listenerOf(CrossPromotion.getInstance());
        if (listener != null) listener.onExitGame();
    }
}
