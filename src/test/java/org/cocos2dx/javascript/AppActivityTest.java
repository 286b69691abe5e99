package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualalor.crosspromotion.CrossPromotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The promotion is a process-wide singleton that only its first init sets up. */
    public static void resetCrossPromotion() throws Exception {
        Field instance = CrossPromotion.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target sets the static field, so the next create builds a fresh instance whose
        // listener the test expects to be the new activity.
        instance.set(null, null);
    }

    @Test
    public void startsTheBridgesAndForwardsItsLifecycleToAnalyticsAndStartedAds() throws Exception {
        resetCrossPromotion();
        // Static state outlives a test in the same process, so ads are marked not started before
        // the activity is built.
        AdsBridge.s_isStart = false;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        AppActivity activity = controller.get();
        // Runs the tasks that create posted to the main looper, so their log lines exist before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity, AppActivity.app);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof RelativeLayout);
        assertEquals(Arrays.asList("init debug=false"), Logs.of("AdControler"));
        assertSame(activity, AnalyticsBridge.activity);
        assertSame(activity, FirebaseStorageBridge.activity);
        assertSame(activity, FirebaseConfigBridge.activity);
        // Only the start of the line is checked, because the fetch's outcome depends on whether a
        // remote_config.json happens to exist.
        assertTrue(Logs.of("FirebaseRemoteConfig").get(0).startsWith("fetch"));
        assertSame(activity, CrossPromotion.getInstance().getListener());
        assertTrue(Logs.of("NetWorkHelper").get(0).startsWith("request "));

        controller.start().resume().pause().stop();
        assertEquals(Arrays.asList("initAnalytics com.qualalor.crosspromotion",
                "activeThinkingData thinking-app-key https://thinking.example.com formal", "onResume", "onPause"),
                Logs.of("AnalyticsControl"));
        assertEquals(1, Logs.of("AdControler").size());

        AdsBridge.start();
        controller.restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("init debug=false", "start", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
                Logs.of("AdControler"));
        assertTrue(Logs.of("AnalyticsControl").contains("onDestroy"));
    }
}
