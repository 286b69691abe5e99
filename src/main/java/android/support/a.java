package android.support;

/**
 * One promoted app: its package, its store or web link (b_3), its platform (c_2, "android" or
 * "web"), its image (d) and the times it was opened (f).
 */
public class a {
    public String packageName;
    public String b_3;
    public String c_2;
    public String d;
    public int f;
}
