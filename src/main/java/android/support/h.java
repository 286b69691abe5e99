package android.support;

/**
 * A listener of the event centre g.
 */
public interface h {
    void a(i event);
}
