package android.support;

import java.io.File;

/**
 * The library's settings: the server (p, 0 formal and 1 test), the folder where images are cached
 * and the position last shown.
 */
public class j {
    public static int p = 0;
    public static String d = "https://promotion.example.com/app_info";
    public static String e = "https://promotion-test.example.com/app_info";
    public static String f = "";
    private static String g = "";

    public static void a(String root) {
        f = root + "crosspromotion/";
        new File(f).mkdirs();
    }

    public static void b(String position) {
        g = position;
    }

    public static String c() {
        return (p == 1 ? e : d) + "?position=" + g;
    }
}
