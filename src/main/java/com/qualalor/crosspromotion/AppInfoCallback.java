/*
 * Runs once the app list request ends. On success it hands the body to the manager, fetches each
 * image not yet cached into the cache folder, then clears the request flag and posts the end event
 * with type m. Any failure, a parse error included, clears the flag and posts type n instead.
 */
package com.qualalor.crosspromotion;

import com.plugins.lib.base.NetWorkHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * The app list request's callback: the manager takes the list, the images not yet cached are
 * downloaded, then the request ends and "HTTP_GET_APPINFO_END" is posted.
 */
public class AppInfoCallback implements NetWorkHelper.Callback {
    private final CrossPromotion promotion;

    public AppInfoCallback(CrossPromotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onSuccess(String body) {
        AppInfoManager manager = CrossPromotion.getManager(promotion);
        try {
            manager.parse(body);
        } catch (Exception e) {
            onFail(e);
            return;
        }
        // a copy, as show() may sort the list meanwhile
        for (Object item : new ArrayList(manager.appInfoList)) {
            AppInfo app = (AppInfo) item;
            File image = new File(CrossPromotionConfig.cacheDir, app.packageName);
            // Skips apps already cached and apps without an image; the file is named by package,
            // so one download serves every later screen.
            if (image.exists() || app.image.isEmpty()) continue;
            try (InputStream in = new URL(app.image).openStream()) {
                // Writes to a .part file and renames it afterwards, so the page's exists check
                // never finds a half-written image under the final name.
                File part = new File(CrossPromotionConfig.cacheDir, app.packageName + ".part");
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                part.renameTo(image);
            } catch (Exception e) {
                // the page keeps its placeholder
            }
        }
        CrossPromotion.clearRequesting(promotion);
        EventCenter.getInstance().post("HTTP_GET_APPINFO_END", new Event(EventType.m));
    }

    @Override
    public void onFail(Exception e) {
        CrossPromotion.clearRequesting(promotion);
        EventCenter.getInstance().post("HTTP_GET_APPINFO_END", new Event(EventType.n));
    }
}
