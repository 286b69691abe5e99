/*
 * Carries only a type; posted under the name "HTTP_GET_APPINFO_END".
 */
package com.qualalor.crosspromotion;

/**
 * An event of the EventCenter.
 */
public class Event {
    public final EventType type;

    public Event(EventType type) {
        this.type = type;
    }
}
