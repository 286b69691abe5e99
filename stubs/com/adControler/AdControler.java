/*
 * Stand-in for the maker's ad SDK, an ad service that is not rebuilt: each call is logged under
 * the tag "AdControler" with its arguments, and what a caller can ask back is kept. Ads are ready
 * once the SDK is initialised and started. The ad server's config constants reach it through
 * receiveConfigConstant, which a test or a run calls in the server's place.
 */
package com.adControler;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.adListener.ConfigConstantListener;
import com.adListener.RewardedVideoListener;

public class AdControler {

    private static final String TAG = "AdControler";
    public static boolean initialised, started, testServer, bannerShown, inGameShown;
    private static String configConstant = "{}";
    private static ConfigConstantListener configConstantListener;
    private static RewardedVideoListener rewardedVideoListener;

    public static void init(Activity activity, RelativeLayout layout, boolean isDebug) {
        Log.d(TAG, "init debug=" + isDebug);
        initialised = true;
    }

    public static void start() {
        Log.d(TAG, "start");
        started = true;
    }

    public static void useTestServer() {
        Log.d(TAG, "useTestServer");
        testServer = true;
    }

    private static boolean isReady() {
        return initialised && started;
    }

    public static void showInterstitialAD() {
        Log.d(TAG, "showInterstitialAD ready=" + isReady());
    }

    public static void showBottomADBannar(String position) {
        Log.d(TAG, "showBottomADBannar " + position);
        bannerShown = isReady();
    }

    public static void hiddenBottomADBannar() {
        Log.d(TAG, "hiddenBottomADBannar");
        bannerShown = false;
    }

    public static void showInGameAD(String tag) {
        Log.d(TAG, "showInGameAD " + tag);
        inGameShown = isReady();
    }

    public static void hiddenInGameAD() {
        Log.d(TAG, "hiddenInGameAD");
        inGameShown = false;
    }

    public static void hiddenAllAds() {
        Log.d(TAG, "hiddenAllAds");
        bannerShown = false;
        inGameShown = false;
    }

    public static boolean isInGameReady() {
        return isReady();
    }

    public static boolean isInterstitialReady() {
        return isReady();
    }

    public static boolean isBannerReady() {
        return isReady();
    }

    public static boolean isNativeBannerReady() {
        return isReady();
    }

    public static boolean isRewardVideoReady() {
        return isReady();
    }

    public static void showRewardVideo() {
        Log.d(TAG, "showRewardVideo ready=" + isReady());
        if (rewardedVideoListener == null) return;
        if (isReady()) {
            rewardedVideoListener.rewaredVideoCompleted();
        } else {
            rewardedVideoListener.rewardVideoFailed();
        }
    }

    public static void setConfigConstantListener(ConfigConstantListener listener) {
        configConstantListener = listener;
    }

    public static void setRewardedAdListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static String getConfigConstant() {
        return configConstant;
    }

    /** Stand-in only: the ad server's config constants, a JSON object as text, arrive. */
    public static void receiveConfigConstant(String json) {
        configConstant = json;
        if (configConstantListener != null) configConstantListener.onConfigConstantReceived();
    }

    public static void onStart() {
        Log.d(TAG, "onStart");
    }

    public static void onStop() {
        Log.d(TAG, "onStop");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
