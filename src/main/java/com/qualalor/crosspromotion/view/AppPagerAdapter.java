/*
 * Supplies the promotion screen's pager from the activity's item list, which RefreshRunnable
 * fills. Each page is a fresh ImageView that serves as its own key object, so isViewFromObject
 * compares identity and destroyItem just removes the view. The cached file for a package is read
 * again each time a page is built.
 */
package com.qualalor.crosspromotion.view;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.qualalor.crosspromotion.AppInfo;
import com.qualalor.crosspromotion.CrossPromotion;
import com.qualalor.crosspromotion.CrossPromotionConfig;
import com.qualalor.crosspromotion.R;

import java.io.File;

/**
 * One page a promoted app: its cached image, or the placeholder while there is none. A click
 * opens the app when it is installed, else downloads it.
 */
public class AppPagerAdapter extends PagerAdapter {
    private final CrossPromotionActivity activity;

    public AppPagerAdapter(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return CrossPromotionActivity.getItems(activity).size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AppInfo app = (AppInfo) CrossPromotionActivity.getItems(activity).get(position);
        ImageView page = new ImageView(activity);
        File image = new File(CrossPromotionConfig.cacheDir, app.packageName);
        // The file exists only after AppInfoCallback's rename, so an app whose image download
        // failed, or whose image is empty, shows the placeholder.
        if (image.exists()) {
            page.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        } else {
            page.setImageResource(R.drawable.app_placeholder);
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A launch intent exists only for installed apps with a launcher activity; the
                // check runs at click time, so an install made after the page was built is still
                // seen.
                if (activity.getPackageManager().getLaunchIntentForPackage(app.packageName) != null) {
                    CrossPromotion.getInstance().openApp(app);
                } else {
                    CrossPromotion.getInstance().downloadApp(app);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
