/*
 * Inherits onClick unchanged, so "No thanks" takes the same hide-then-finish path and leaves the
 * game running.
 */
package com.qualalor.crosspromotion.view;

/**
 * The "No thanks" button: closes the promotion screen and stays in the game, as the close
 * button does.
 */
public class NoThanksClickListener extends CloseClickListener {

    public NoThanksClickListener(CrossPromotionActivity activity) {
        super(activity);
    }
}
