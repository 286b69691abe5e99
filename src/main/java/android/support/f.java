package android.support;

/**
 * The promotion events: m the app list arrived, n the request failed.
 */
public enum f {
    m, n
}
