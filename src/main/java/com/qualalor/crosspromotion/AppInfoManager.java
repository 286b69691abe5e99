/*
 * Turns the server's JSON into the app list and three settings, and keeps per-package open counts
 * in private preferences; parse restores each count into the new AppInfo, so that sortByOpenCount
 * can order by it.
 */
package com.qualalor.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app list the server sent, with its red point version, CP button visibility and CP
 * button count limit. The times each app was opened are kept across starts.
 */
public class AppInfoManager {
    public ArrayList appInfoList = null;
    public int redPointVer, cpButtonVisible, cpButtonCountLimit;
    private final SharedPreferences opens;

    public AppInfoManager(Activity activity) {
        opens = activity.getSharedPreferences("CrossPromotionOpens", Context.MODE_PRIVATE);
    }

    /**
     * A missing "package", "platform" or "url" throws JSONException before anything is assigned,
     * leaving the old list and settings as they were; "image" defaults to an empty string and the
     * settings to 0.
     */
    public void parse(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        JSONArray apps = root.getJSONArray("apps");
        ArrayList list = new ArrayList();
        for (int k = 0; k < apps.length(); k++) {
            JSONObject item = apps.getJSONObject(k);
            AppInfo app = new AppInfo();
            app.packageName = item.getString("package");
            app.platform = item.getString("platform");
            app.url = item.getString("url");
            app.image = item.optString("image");
            app.openCount = opens.getInt(app.packageName, 0);
            list.add(app);
        }
        redPointVer = root.optInt("red_point_ver");
        cpButtonVisible = root.optInt("cp_button_visible");
        cpButtonCountLimit = root.optInt("cp_button_count_limit");
        appInfoList = list;
    }

    /**
     * Orders the list for showing: the apps opened fewest times first.
     */
    public void sortByOpenCount() {
        if (appInfoList == null) return;
        Collections.sort(appInfoList, new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                // Example: counts 1 and 0 give 1, so the app opened once goes after the other; the
                // sort is stable, so ties keep the server's order.
                return ((AppInfo) left).openCount - ((AppInfo) right).openCount;
            }
        });
    }

    /**
     * Stores the count already held in openCount; apply writes it in the background, and the next
     * parse reads it back.
     */
    public void saveOpenCount(AppInfo app) {
        opens.edit().putInt(app.packageName, app.openCount).apply();
    }
}
