/*
 * Plain record filled by AppInfoManager.parse; openCount comes from saved preferences, not from
 * the server.
 */
package com.qualalor.crosspromotion;

/**
 * One promoted app: its package, its store or web link (url), its platform ("android" or "web"),
 * its image and the times it was opened.
 */
public class AppInfo {
    public String packageName;
    public String url;
    public String platform;
    public String image;
    public int openCount;
}
