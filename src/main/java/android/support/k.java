package android.support;

import android.view.View;

import com.qualalor.crosspromotion.view.CrossPromotionActivity;

/**
 * The close button: closes the promotion screen.
 */
public class k implements View.OnClickListener {
    private final CrossPromotionActivity activity;

    public k(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CrossPromotionActivity.requestHideExitView(activity);
    }
}
