/*
 * Runs a cross-promotion feature from one process-wide instance. init records the host activity
 * and listener and picks a cache root. start then creates an AppInfoManager and posts an app-list
 * request, and show, openApp and downloadApp act on the loaded entries. The requesting flag blocks
 * a second request while one is pending, and it stays set until clearRequesting resets it. Calls
 * must go init, then start, and only then show or openApp, because both of those dereference the
 * manager that start creates.
 */
package com.qualalor.crosspromotion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.plugins.lib.base.NetWorkHelper;
import com.qualalor.crosspromotion.view.CrossPromotionActivity;
import com.qualalor.crosspromotion.view.WebViewActivity;

import java.util.ArrayList;

public class CrossPromotion {

    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static CrossPromotion instance = null;

    private boolean initialized = false;
    private Activity activity = null;
    private CrossPromotionListener listener = null;
    private AppInfoManager manager = null;
    private boolean requesting = false;

    public static AppInfoManager getManager(CrossPromotion promotion) {
        return promotion.manager;
    }

    public static CrossPromotionListener listenerOf(CrossPromotion promotion) {
        return promotion.listener;
    }

    public static boolean clearRequesting(CrossPromotion promotion) {
        promotion.requesting = false;
        // Always returns false, whatever the flag held before.
        return false;
    }

    public static CrossPromotion getInstance() {
        if (instance == null) {
            instance = new CrossPromotion();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.init(activity, null);
    }
    public void useTestServer() {
        CrossPromotionConfig.server = 1;
    }
    public void init(Activity activity, CrossPromotionListener listener) {
        // A second init is ignored, so the first activity, listener and cache directory stay in
        // effect.
        if (initialized) return;
        this.activity = activity;
        this.listener = listener;
        // pick the storage root depending on the write permission
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) only when the permission is held,
            // so this is the not-granted case and caches go under the app's private files dir.
            // Both roots end in "/" so file names can be appended directly.
            CrossPromotionConfig.setCacheDir(activity.getFilesDir().getPath() + "/");
        } else {
            CrossPromotionConfig.setCacheDir(Environment.getExternalStorageDirectory().getPath() + "/");
        }
        initialized = true;
    }

    public void start(Activity activity) {
        if (!initialized) return;
        // Each call builds a new manager, replacing any earlier one.
        manager = new AppInfoManager(activity);
        requestAppInfo(activity);
    }

    public void show(Activity activity, String position, String isExit) {
        // manager is null until start runs, so show must come after start.
        CrossPromotionConfig.setPosition(position);
        manager.sortByOpenCount();
        Intent intent = new Intent(activity, CrossPromotionActivity.class);
        // isExit must be non-null. Only the exact string "true" adds the isExit extra that
        // CrossPromotionActivity reads to show its exit panel.
        if(isExit.equals("true")) {
            Bundle exitBundle = new Bundle();
            exitBundle.putBoolean("isExit",true);
            intent.putExtras(exitBundle);
        }
        activity.startActivity(intent);
    }

    public CrossPromotionListener getListener() {
        return listener;
    }

    private void requestAppInfo(Activity activity) {
        // A request already in flight makes this a no-op, so repeated getAppInfoList calls on an
        // empty list post at most one request.
        if (requesting) return;
        requesting = true;
        String url = CrossPromotionConfig.getRequestUrl();
        // The URL is passed through NetWorkHelper.log1 before posting, and the response goes to an
        // AppInfoCallback that holds this instance.
        url = NetWorkHelper.log1(url);
        NetWorkHelper.makeHttpPostRequest(activity, url,null,  new AppInfoCallback(this));
    }

    public ArrayList getAppInfoList() {
        // Before start there is no manager, so a new empty list is returned and no request is
        // made.
        if (manager == null) return new ArrayList();
        ArrayList list = manager.appInfoList;
        // A null or empty list triggers a request, but this call still returns that same null or
        // empty list, so new data is seen only on a later call. The request uses the activity from
        // init, not the one passed to start.
        if (list == null || list.size() <= 0) {
            requestAppInfo(activity);
        }
        return list;
    }

    public void openApp(AppInfo appInfo) {
        if (appInfo == null || appInfo.packageName == null) return;
        // The count is raised and saved before launching, so it counts the attempt even when no
        // activity is set.
        appInfo.openCount++;
        manager.saveOpenCount(appInfo);
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(appInfo.packageName);
            activity.startActivity(intent);
        }
    }

    public void downloadApp(AppInfo appInfo) {
        if(appInfo == null || appInfo.url == null) return;
        if (activity != null) {
            try {
                String url = appInfo.url;
                String cpName = this.activity.getPackageName();
                // Only "android" and "web" do anything. Any other platform, and any exception while
                // starting the activity, leaves no effect.
                if(appInfo.platform.equals("android")) {
                    // url must already carry a query string, because the referrer is appended with
                    // "&". The encoded referrer reads
                    // utm_source=crossPromotion&utm_campaign=<package>, for example
                    // com.example.game.
                    url = (url + "&referrer=utm_source%3DcrossPromotion%26utm_campaign%3D" + cpName);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    this.activity.startActivity(intent);
                } else if (appInfo.platform.equals("web")) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("url", url);
                    intent.putExtras(extras);
                    this.activity.startActivity(intent);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * These three getters return 0 until start has created the manager.
     */
    public int getRedPointVer() {

        return manager != null ? manager.redPointVer : 0;
    }

    public int getCPButtonVisible() {

        return manager != null ? manager.cpButtonVisible : 0;
    }

    public int getCPButtonCountLimit() {

        return manager != null ? manager.cpButtonCountLimit : 0;
    }
}
