/*
 * A single process-wide registry. Listeners are added straight into the public map by name and
 * removed with removeListener. post calls them synchronously on the posting thread, so a post from
 * a network thread runs every listener there.
 */
package com.qualalor.crosspromotion;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The event centre: listeners maps an event name to the ArrayList of its listeners.
 */
public class EventCenter {
    private static final EventCenter instance = new EventCenter();
    public final HashMap listeners = new HashMap();

    public static EventCenter getInstance() {
        return instance;
    }

    public void removeListener(String name, EventListener listener) {
        ArrayList list = (ArrayList) listeners.get(name);
        // Unknown names and listeners that are not registered are ignored.
        if (list != null) list.remove(listener);
    }

    /**
     * Tells every listener of the name, from a copy, so a listener may leave meanwhile.
     */
    public void post(String name, Event event) {
        ArrayList list = (ArrayList) listeners.get(name);
        if (list == null) return;
        for (Object listener : new ArrayList(list)) {
            ((EventListener) listener).onEvent(event);
        }
    }
}
