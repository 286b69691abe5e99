/*
 * Static settings read when the request URL is built and when images are cached or looked up;
 * setCacheDir must run before any image path is made, since cacheDir starts empty.
 */
package com.qualalor.crosspromotion;

import java.io.File;

/**
 * The library's settings: the server (0 formal and 1 test), the folder where images are cached
 * and the position last shown.
 */
public class CrossPromotionConfig {
    public static int server = 0;
    public static String formalUrl = "https://promotion.example.com/app_info";
    public static String testUrl = "https://promotion-test.example.com/app_info";
    public static String cacheDir = "";
    private static String position = "";

    public static void setCacheDir(String root) {
        cacheDir = root + "crosspromotion/";
        new File(cacheDir).mkdirs();
    }

    public static void setPosition(String position) {
        CrossPromotionConfig.position = position;
    }

    public static String getRequestUrl() {
        // Example: server 1 and position "home" give testUrl followed by ?position=home; any other
        // server value picks formalUrl.
        return (server == 1 ? testUrl : formalUrl) + "?position=" + position;
    }
}
