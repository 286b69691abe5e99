/*
 * Checks the game's ads and analytics bridges under Robolectric. The ads controller is driven
 * through its static flags and its calls are read back with Logs.of, script callbacks with
 * Logs.script, and the Flurry agent through a shadow that records each call as a string. setUp
 * creates the game activity, marks the ads SDK as initialised and started, and clears both records
 * so each test sees only its own calls.
 */
package org.cocos2dx.javascript;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.adControler.AdControler;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsAndAnalyticsTest.Flurry.class, instrumentedPackages = "com.flurry.android")
public class AdsAndAnalyticsTest {

    /**
     * instrumentedPackages lets Robolectric put these static methods in place of the library's
     * own.
     */
    @Implements(FlurryAgent.class)
    public static class Flurry {
        static final List<String> calls = new ArrayList<>();
        @Implementation protected static void onStartSession(Context c) { calls.add("start"); }
        @Implementation protected static void onEndSession(Context c) { calls.add("end"); }
        @Implementation protected static void endTimedEvent(String e) { calls.add("endTimedEvent " + e); }
        @Implementation protected static void setUserId(String id) { calls.add("setUserId " + id); }
        @Implementation protected static FlurryEventRecordStatus logEvent(String e, Map<String, String> p) {
            // TreeMap sorts the keys, so the recorded map has a fixed order; the empty key sorts
            // before "level".
            calls.add(e + " " + new TreeMap<>(p));
            return null;
        }
    }

    AppActivity activity;

    @Before
    public void setUp() {
        // create runs AppActivity.onCreate, so every bridge's init has already run once.
        activity = Robolectric.buildActivity(AppActivity.class).create().get();
        AdControler.initialised = AdControler.started = true;
        AdControler.testServer = false;
        Flurry.calls.clear();
        // Drops what the activity's creation logged.
        ShadowLog.clear();
    }

    @Test
    public void startStartsTheSdkAndPassesConfigConstantsToScript() {
        // Both flags are cleared so that start can be seen setting them.
        AdsBridge.s_isStart = AdControler.started = false;
        AdsBridge.start();
        assertTrue(AdsBridge.s_isStart && AdControler.started);
        assertEquals(asList("start"), Logs.of("AdControler"));
        // A config from the SDK is forwarded to script as a setConfigConstant call with the JSON
        // unchanged.
        AdControler.receiveConfigConstant("{\"a\":1}");
        assertEquals(asList("talefun.SDKManager.setConfigConstant({\"a\":1})"), Logs.script());
    }

    @Test
    public void rewardVideoCompletesWithItsValueOrFails() {
        // The reward value 5 comes back unchanged in the completion callback.
        AdsBridge.start();
        AdsBridge.showRewardVideo("5");
        // With the SDK stopped, the second request reports failure instead of the reward.
        AdControler.started = false;
        AdsBridge.showRewardVideo("5");
        assertEquals(asList("talefun.SDKManager.onRewardVideoCallback(5)",
                "talefun.SDKManager.onRewardVideoFailedCallback()"), Logs.script());
    }

    @Test
    public void showsHidesAndReportsReadinessOfAds() {
        assertTrue(AdsBridge.isInterstitialReady() && AdsBridge.isBannerReady() && AdsBridge.isNativeBannerReady()
                && AdsBridge.isInGameADready() && AdsBridge.isRewardVideoReady());
        AdsBridge.showInterstitialAD();
        AdsBridge.showBottomADBannar("bottom");
        assertTrue(AdControler.bannerShown);
        AdsBridge.hiddenBottomADBannar();
        assertFalse(AdControler.bannerShown);
        // The native banner uses the bottom banner, as the logged "showBottomADBannar top" shows.
        AdsBridge.showNativeADBannar("top");
        assertTrue(AdControler.bannerShown);
        AdsBridge.hiddenNativeADBannar();
        AdsBridge.showInGameAD("menu");
        assertTrue(AdControler.inGameShown);
        AdsBridge.hiddenInGameAD();
        assertFalse(AdControler.inGameShown);
        AdsBridge.showBottomADBannar("bottom");
        AdsBridge.showInGameAD("menu");
        AdsBridge.hiddenAllAds();
        assertFalse(AdControler.bannerShown || AdControler.inGameShown);
        // useCNServer switches the SDK to its test server.
        AdsBridge.useCNServer();
        assertTrue(AdControler.testServer);
        assertEquals(asList("showInterstitialAD ready=true", "showBottomADBannar bottom", "hiddenBottomADBannar",
                "showBottomADBannar top", "hiddenBottomADBannar", "showInGameAD menu", "hiddenInGameAD",
                "showBottomADBannar bottom", "showInGameAD menu", "hiddenAllAds", "useTestServer"),
                Logs.of("AdControler"));
        // Every readiness check turns false once the SDK is not started.
        AdControler.started = false;
        assertFalse(AdsBridge.isInterstitialReady() || AdsBridge.isBannerReady() || AdsBridge.isNativeBannerReady()
                || AdsBridge.isInGameADready() || AdsBridge.isRewardVideoReady());
    }

    @Test
    public void lifeCycleEventsReachTheSdkAndOtherCodesDoNothing() {
        // Seven codes yield five calls, so two of the codes reach nothing.
        for (int code : new int[] {0, 1, 2, 3, 4, 5, 9}) AdsBridge.onLifeCycleEvent(code);
        assertEquals(asList("onStart", "onStop", "onResume", "onPause", "onDestroy"), Logs.of("AdControler"));
    }

    @Test
    public void initActivatesThinkingDataInTestModeOnlyWhenDebuggable() {
        String thinking = "activeThinkingData " + GameConstants.thinking_key + " " + GameConstants.thinking_server_url;
        // The flag is flipped on the live ApplicationInfo, so init logs "test" the first time and
        // "formal" the second.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AnalyticsBridge.init(activity);
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        AnalyticsBridge.init(activity);
        String start = "initAnalytics " + activity.getPackageName();
        assertEquals(asList(start, thinking + " test", start, thinking + " formal"), Logs.of("AnalyticsControl"));
    }

    @Test
    public void sessionLifecycleIsForwardedOnlyAfterInit() {
        // With no activity, as before any init, every lifecycle call is dropped.
        AnalyticsBridge.activity = null;
        lifecycle();
        assertEquals(Collections.emptyList(), Logs.of("AnalyticsControl"));
        assertEquals(Collections.emptyList(), Flurry.calls);
        AnalyticsBridge.init(activity);
        // Clears the init log so only the forwarded lifecycle calls remain.
        ShadowLog.clear();
        lifecycle();
        // Start and stop go to the Flurry session; resume, pause and destroy go to the analytics
        // control.
        assertEquals(asList("start", "end"), Flurry.calls);
        assertEquals(asList("onResume", "onPause", "onDestroy"), Logs.of("AnalyticsControl"));
    }

    private static void lifecycle() {
        AnalyticsBridge.onStart();
        AnalyticsBridge.onStop();
        AnalyticsBridge.onResume();
        AnalyticsBridge.onPause();
        AnalyticsBridge.onDestroy();
    }

    @Test
    public void onEventSendsToEveryBackendAndDropsMalformedJsonForAppsFlyerAndFirebase() {
        // Example: level 3, timed "true" and an empty key with value x show how each backend
        // filters keys.
        String json = "{\"level\":3,\"timed\":\"true\",\"\":\"x\"}";
        AnalyticsBridge.onEvent("win", json);
        AnalyticsBridge.onEvent("bad", "{oops");
        // The raw string always goes out; the two typed backends drop the empty key and skip
        // malformed JSON entirely.
        assertEquals(asList("sendEvent win " + json, "sendAppsFlyerEvent win {level=3, timed=true}",
                "sendFirebaseEvent win {level=3, timed=true}", "sendEvent bad {oops"), Logs.of("AnalyticsControl"));
        // Flurry keeps the empty key but drops "timed", and gets an empty map for the malformed
        // string.
        assertEquals(asList("win {=x, level=3}", "bad {}"), Flurry.calls);
    }

    @Test
    public void setsAccountEndsTimedEventsAndLogsPurchases() {
        AnalyticsBridge.setAccount("u1");
        AnalyticsBridge.endTimedEvent("win");
        AnalyticsBridge.logPurchaseEvent(0.99f, "gems", "o1");
        // The account reaches both backends; the purchase goes only to the analytics control, and
        // the timed event only to Flurry.
        assertEquals(asList("setUserId u1", "sendPurchaseEvent 0.99 gems o1"), Logs.of("AnalyticsControl"));
        assertEquals(asList("setUserId u1", "endTimedEvent win"), Flurry.calls);
    }

    @Test
    public void setsUserProperties() {
        AnalyticsBridge.setUserPropertyJSON("{\"vip\":1}");
        // Text that is not JSON sets nothing.
        AnalyticsBridge.setUserPropertyJSON("not json");
        AnalyticsBridge.setUserProperty("k", "v");
        // Added properties are logged with += and the amount.
        AnalyticsBridge.setAddedProperty("coins", 5);
        assertEquals(asList("setUserProperties {\"vip\":1}", "setUserProperty k=v", "setAddedProperty coins+=5"),
                Logs.of("AnalyticsControl"));
    }
}
