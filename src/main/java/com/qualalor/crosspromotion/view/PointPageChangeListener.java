/*
 * Keeps one dot marked. The activity remembers the marked ImageView; each selection resets that
 * view to normal, marks the child at the new index and stores that child.
 */
package com.qualalor.crosspromotion.view;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.qualalor.crosspromotion.R;

/**
 * Moves the mark to the dot of the page shown.
 */
public class PointPageChangeListener implements ViewPager.OnPageChangeListener {
    private final CrossPromotionActivity activity;

    public PointPageChangeListener(CrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ImageView previous = CrossPromotionActivity.getImageView(activity);
        if (previous != null) previous.setImageResource(R.drawable.point_normal);
        // getChildAt returns null for an index with no dot, such as 0 on an empty list; then
        // nothing is marked and null is stored.
        ImageView current = (ImageView) CrossPromotionActivity.getPointContainer(activity).getChildAt(position);
        if (current != null) current.setImageResource(R.drawable.point_selected);
        CrossPromotionActivity.setImageView(activity, current);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
