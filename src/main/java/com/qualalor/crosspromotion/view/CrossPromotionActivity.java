/*
 * Shows the promotion list in an immersive full-screen activity. onCreate wires the layout, a
 * ViewPager with AppPagerAdapter and a dot indicator, and the close, quit and no-thanks buttons,
 * then plays an opening animation and runs a refresh. While registered, EventCenter events either
 * refresh the list or hide the progress view, both on the UI thread. Helper listener and runnable
 * classes reach the private views and flags through the static accessors at the bottom. Closing
 * goes through hideExitView, which acts only after markExitShown has set exitShown.
 */
package com.qualalor.crosspromotion.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.qualalor.crosspromotion.Event;
import com.qualalor.crosspromotion.EventCenter;
import com.qualalor.crosspromotion.EventListener;
import com.qualalor.crosspromotion.EventType;
import com.qualalor.crosspromotion.R;

import java.util.ArrayList;

/**
 * Full-screen promotion list. On creation it adds itself to the "HTTP_GET_APPINFO_END" listener
 * list of the EventCenter. That list holds a reference until hideExitView, finishWithCache or onDestroy removes it.
 */
public class CrossPromotionActivity extends Activity implements EventListener {

    private Activity activity;
    // state
    private boolean firstOpen = true;
    /**
     * Stays false until markExitShown sets it; while false, back presses and hideExitView do
     * nothing.
     */
    private boolean exitShown = false;
    // infomation
    private ViewPager viewPager = null;
    /**
     * Changed only through setImageView; null until then.
     */
    private ImageView imageView = null;
    /**
     * The activity's own code never writes to this list; other classes reach it through getItems.
     */
    private ArrayList items = new ArrayList();
    private View progressView;
    private LinearLayout pointContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideSystemUi();
        this.activity = this;
        // add listener
        EventCenter eventCenter = EventCenter.getInstance();
        // The listener list is fetched or created under the key, and this activity is appended to
        // it. The list object is the one stored in EventCenter's map, so adding to it registers
        // the activity directly.
        if (!TextUtils.isEmpty("HTTP_GET_APPINFO_END")) {
            ArrayList listeners;
            if (eventCenter.listeners.containsKey("HTTP_GET_APPINFO_END")) {
                listeners = (ArrayList) eventCenter.listeners.get("HTTP_GET_APPINFO_END");
            } else {
                listeners = new ArrayList(1);
                eventCenter.listeners.put("HTTP_GET_APPINFO_END", listeners);
            }
            listeners.add(this);
        }
        // setting view
        Intent intent = getIntent();
        boolean isExit = false;
        if(intent != null) {
            // CrossPromotion.show puts this extra when its isExit argument is "true". With no
            // intent or no extra, the plain close button is shown.
            isExit = intent.getBooleanExtra("isExit", false);
        }
        setContentView(R.layout.cross_promotion_view);
        pointContainer = (LinearLayout)findViewById(R.id.point_container);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        progressView = findViewById(R.id.progressBar);
        FrameLayout btnCancel = (FrameLayout)findViewById(R.id.btn_close);
        View animView = findViewById(R.id.anim_view);
        FrameLayout exit_container = (FrameLayout)findViewById(R.id.exit_container);
        ImageView btnQuit = (ImageView)findViewById(R.id.btn_quit);
        ImageView no_thank = (ImageView)findViewById(R.id.btn_cancel);
        exit_container.setClickable(false);
        // Exactly one close path is visible: either the exit panel with its quit and no-thanks
        // buttons, or the plain close button.
        if(isExit) {
            exit_container.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
        } else {
            exit_container.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
        }
        btnCancel.setOnClickListener(new CloseClickListener(this));
        btnQuit.setOnClickListener(new QuitClickListener(this));
        no_thank.setOnClickListener(new NoThanksClickListener(this));
        viewPager.addOnPageChangeListener(new PointPageChangeListener(this));
        viewPager.setAdapter(new AppPagerAdapter(this));

        // start open animation
        if (firstOpen) {
            Animation animation = AnimationUtils.loadAnimation (activity, R.anim.open_view);
            animation.setAnimationListener(new OpenAnimationListener(this));
            animView.startAnimation(animation);
            // Cleared so the open animation plays at most once for this instance.
            firstOpen = false;
        }
        //refresh data
        refreshOnUiThread(activity);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventCenter's list stops holding this destroyed activity.
        EventCenter.getInstance().removeListener("HTTP_GET_APPINFO_END", this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, but it closes the screen only when exitShown is true; otherwise
        // it has no effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideExitView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /*
     * hide system's navigation bar and settingsbar
     * */
    private void hideSystemUi() {
        View view = getWindow().getDecorView();
        // IMMERSIVE_STICKY hides the bars again after the user swipes them in.
        // onWindowFocusChanged reapplies the flags when focus returns, because the system can
        // reset them meanwhile.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /*
     * hide all view after click
     * */
    private void hideExitView() {
        if (!exitShown) return;
        // The flag is cleared first, so a second back press or tap during the close animation
        // returns early instead of starting another animation.
        exitShown = false;
        final View animView = findViewById(R.id.anim_view);
        // Unregistered before animating so no refresh event reaches the views while they close.
        // CloseAnimationListener is given animView.
        EventCenter.getInstance().removeListener("HTTP_GET_APPINFO_END", this);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.close_view);
        animation.setAnimationListener(new CloseAnimationListener(this, animView));
        animView.startAnimation(animation);
    }

    private void refreshOnUiThread(Activity activity) {
        // runOnUiThread runs RefreshRunnable at once when already on the UI thread, as from
        // onCreate, and posts it otherwise, as from an EventCenter callback.
        activity.runOnUiThread(new RefreshRunnable(this,activity));
    }

    @Override
    public final void onEvent(Event event) {
        if (event == null) return;
        // EventType.m refreshes the list and EventType.n posts HideProgressRunnable. Any other event is ignored. Both branches post
        // to the UI thread, because views may only be changed there.
        if (event.type == EventType.m) {
            refreshOnUiThread(this.activity);
        } else if (event.type == EventType.n) {
            this.activity.runOnUiThread(new HideProgressRunnable(this));
        }
    }

    public static Activity getActivity(CrossPromotionActivity activity) {
        return activity.activity;
    }

    public static View getProgressView(CrossPromotionActivity activity) {
        return activity.progressView;
    }

    public static ImageView getImageView(CrossPromotionActivity activity) {
        return activity.imageView;
    }

    public static ImageView setImageView(CrossPromotionActivity activity, ImageView img) {
        activity.imageView = img;
        return activity.imageView;
    }

    public static LinearLayout getPointContainer(CrossPromotionActivity activity) {
        return activity.pointContainer;
    }

    public static ViewPager getViewPager(CrossPromotionActivity activity) {
        return activity.viewPager;
    }

    public static ArrayList getItems(CrossPromotionActivity activity) {
        return activity.items;
    }

    public static void requestHideExitView(CrossPromotionActivity activity) {
        activity.hideExitView();
    }

    public static boolean markExitShown(CrossPromotionActivity activity) {
        // Returns the assigned value, which is always true.
        return activity.exitShown = true;
    }

    public static void finishWithCache(CrossPromotionActivity activity) {
        // Unregisters before finish, so the listener list drops the activity at once rather than
        // at onDestroy.
        EventCenter.getInstance().removeListener("HTTP_GET_APPINFO_END", activity);
        activity.finish();
    }
}
