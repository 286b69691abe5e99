/*
 * Rebuilds the screen from CrossPromotion's current list. The list is copied into the activity's
 * own item list, which the adapter reads, so later changes to the shared list leave the pager
 * alone until the next refresh. A null list, as while a request is in flight, counts as empty and
 * shows the progress view.
 */
package com.qualalor.crosspromotion.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.qualalor.crosspromotion.CrossPromotion;
import com.qualalor.crosspromotion.R;

import java.util.ArrayList;

/**
 * Refreshes the promotion screen on the UI thread: the pages, one dot a page with the current
 * one marked, and the progress view while there is no app.
 */
public class RefreshRunnable implements Runnable {
    private final CrossPromotionActivity activity;
    private final Activity context;

    public RefreshRunnable(CrossPromotionActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        ArrayList items = CrossPromotionActivity.getItems(activity);
        ArrayList list = CrossPromotion.getInstance().getAppInfoList();
        items.clear();
        if (list != null) items.addAll(list);
        ViewPager viewPager = CrossPromotionActivity.getViewPager(activity);
        viewPager.getAdapter().notifyDataSetChanged();
        LinearLayout points = CrossPromotionActivity.getPointContainer(activity);
        points.removeAllViews();
        for (int k = 0; k < items.size(); k++) {
            ImageView point = new ImageView(context);
            point.setImageResource(R.drawable.point_normal);
            // Padding is in pixels: 6 on each side puts 12 between neighbouring dots.
            point.setPadding(6, 0, 6, 0);
            points.addView(point);
        }
        // Forgets the dot removed above, so the call below only marks the new dot of the current
        // page, as a selection would.
        CrossPromotionActivity.setImageView(activity, null);
        new PointPageChangeListener(activity).onPageSelected(viewPager.getCurrentItem());
        CrossPromotionActivity.getProgressView(activity).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
