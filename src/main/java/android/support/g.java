package android.support;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The event centre: a_3 maps an event name to the ArrayList of its listeners.
 */
public class g {
    private static final g instance = new g();
    public final HashMap a_3 = new HashMap();

    public static g a() {
        return instance;
    }

    public void a(String name, h listener) {
        ArrayList listeners = (ArrayList) a_3.get(name);
        if (listeners != null) listeners.remove(listener);
    }

    /**
     * Tells every listener of the name, from a copy, so a listener may leave meanwhile.
     */
    public void a(String name, i event) {
        ArrayList listeners = (ArrayList) a_3.get(name);
        if (listeners == null) return;
        for (Object listener : new ArrayList(listeners)) {
            ((h) listener).a(event);
        }
    }
}
