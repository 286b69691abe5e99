package android.support;

import android.view.View;

import com.qualalor.crosspromotion.CrossPromotion;
import com.qualalor.crosspromotion.CrossPromotionListener;
import com.qualalor.crosspromotion.view.CrossPromotionActivity;

/**
 * The "Quit" button: finishes the promotion screen and tells the game to end.
 */
public class l implements View.OnClickListener {
    private final CrossPromotionActivity activity;

    public l(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CrossPromotionActivity.finishWithCache(activity);
        CrossPromotionListener listener = CrossPromotion.listenerOf(CrossPromotion.getInstance());
        if (listener != null) listener.onExitGame();
    }
}
