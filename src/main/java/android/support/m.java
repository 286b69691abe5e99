package android.support;

import com.qualalor.crosspromotion.view.CrossPromotionActivity;

/**
 * The "No thanks" button: closes the promotion screen and stays in the game, as the close
 * button does.
 */
public class m extends k {

    public m(CrossPromotionActivity activity) {
        super(activity);
    }
}
