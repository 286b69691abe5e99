/*
 * Implemented by the game activity, which finishes itself when told.
 */
package com.qualalor.crosspromotion;

/**
 * Told by the promotion screen's "Quit" button that the player ends the game.
 */
public interface CrossPromotionListener {
    void onExitGame();
}
