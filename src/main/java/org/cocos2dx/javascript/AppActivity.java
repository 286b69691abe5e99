/*
 * The game's main activity. On creation it lays a full-screen layout for ads over the game view,
 * initialises the ads, analytics, storage and remote config bridges, then registers itself with
 * CrossPromotion as both context and exit listener and starts the app list request. Lifecycle
 * callbacks always go to the analytics bridge, and go to the ads bridge only once its SDK has
 * started.
 */
package org.cocos2dx.javascript;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualalor.crosspromotion.CrossPromotion;
import com.qualalor.crosspromotion.CrossPromotionListener;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity implements CrossPromotionListener {

    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        RelativeLayout adLayout = new RelativeLayout(this);
        addContentView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passes whether the app is a debuggable build, read from the application flags.
        AdsBridge.init(this, adLayout, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        AnalyticsBridge.init(this);
        FirebaseStorageBridge.init(this);
        FirebaseConfigBridge.init(this);
        // init must come before start; the second argument is the listener whose onExitGame the
        // Quit button calls.
        CrossPromotion.getInstance().init(this, this);
        CrossPromotion.getInstance().start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsBridge.onStart();
        // Ads events are skipped until AdsBridge.start has set s_isStart.
        if (AdsBridge.s_isStart) AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsBridge.onResume();
        if (AdsBridge.s_isStart) AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsBridge.onPause();
        if (AdsBridge.s_isStart) AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsBridge.onStop();
        if (AdsBridge.s_isStart) AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsBridge.onDestroy();
        if (AdsBridge.s_isStart) AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_DESTROY);
    }

    @Override
    public void onExitGame() {
        finish();
    }
}
