package android.support;

/**
 * An event of the event centre g.
 */
public class i {
    public final f o;

    public i(f o) {
        this.o = o;
    }
}
