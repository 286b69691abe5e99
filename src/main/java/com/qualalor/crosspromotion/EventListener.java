/*
 * Called on the thread that posts, which may be a network thread.
 */
package com.qualalor.crosspromotion;

/**
 * A listener of the EventCenter.
 */
public interface EventListener {
    void onEvent(Event event);
}
