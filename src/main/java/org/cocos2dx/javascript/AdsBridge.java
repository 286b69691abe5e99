/*
 * Exposes the AdControler ad SDK to the Cocos2d-x JavaScript layer as static calls and sends ad
 * results back into JavaScript. start must follow init: it starts AdControler and only then
 * installs the config and reward listeners. Their results are evaluated on the GL thread through
 * Cocos2dxJavascriptJavaBridge.evalString. A reward result is tied to the value saved by the
 * latest showRewardVideo call, and onLifeCycleEvent maps integer codes to AdControler lifecycle
 * calls.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.adControler.AdControler;
import com.adListener.ConfigConstantListener;
import com.adListener.RewardedVideoListener;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdsBridge {

    /**
     * Holds the argument of the latest showRewardVideo call. A later call overwrites it, so
     * overlapping videos share one value.
     */
    private static String rewardVideoValue = "";
    public static boolean s_isStart = false;
    public static int EVENT_TYPE_START = 1;
    public static int EVENT_TYPE_STOP = 2;
    public static int EVENT_TYPE_RESUME = 3;
    public static int EVENT_TYPE_PAUSE= 4;
    public static int EVENT_TYPE_DESTROY = 5;

    public static void init(Activity activity,RelativeLayout layout, boolean isDebug) {
        AdControler.init(activity, layout, isDebug);
    }

    public static void start() {
        AdControler.start();
        // Set after AdControler.start returns; nothing in this class reads it.
        s_isStart = true;
        AdsBridge.setConfigConstantListener();
        AdsBridge.setRewardVideoListener();
        // Unity Ads debug mode is switched on whatever isDebug was passed to init.
        UnityAds.setDebugMode(true);
    }

    public static void useCNServer() {
        AdControler.useTestServer();
    }

    public static void showInterstitialAD() {
        AdControler.showInterstitialAD();
    }
    
    public static void showBottomADBannar(String position) {
        AdControler.showBottomADBannar(position);
    }

    public static void hiddenBottomADBannar() {
        AdControler.hiddenBottomADBannar();
    }
    
    public static void showNativeADBannar(String position) {
        // The native banner calls go to the same bottom-banner methods as showBottomADBannar and
        // hiddenBottomADBannar.
        AdControler.showBottomADBannar(position);
    }

    public static void showInGameAD(String tag) {
        AdControler.showInGameAD(tag);
    }

    public static boolean isInGameADready() {
        return AdControler.isInGameReady();
    }

    public static void hiddenInGameAD() {
        AdControler.hiddenInGameAD();
    }

    public static void hiddenNativeADBannar() {
        AdControler.hiddenBottomADBannar();
    }

    public static void showRewardVideo(String value) {
        // The value is saved before the video starts so the completion callback can pass it back.
        rewardVideoValue = value;
        AdControler.showRewardVideo();
    }

    public static void hiddenAllAds() {
        AdControler.hiddenAllAds();
    }

    public static boolean isInterstitialReady() {
        return AdControler.isInterstitialReady();
    }

    public static boolean isBannerReady() {
        return AdControler.isBannerReady();
    }

    public static boolean isNativeBannerReady() {
        return AdControler.isNativeBannerReady();
    }

    public static boolean isRewardVideoReady() {
        return AdControler.isRewardVideoReady();
    }

    public static void setConfigConstantListener(){
        AdControler.setConfigConstantListener(new ConfigConstantListener() {
            @Override
            public void onConfigConstantReceived() {
                // The JavaScript is evaluated through runOnGLThread, on the GL thread that the
                // Cocos JS engine runs on.
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The config string is inserted raw between the parentheses, so it must
                        // itself be a JavaScript literal, such as JSON object text.
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.setConfigConstant(%s)", AdsBridge.getConfigConstant()));
                    }
                });
            }
        });
    }

    public static String getConfigConstant() {
        return AdControler.getConfigConstant();
    }

    public static void setRewardVideoListener() {
        Log.d("AdsBridge", "初始化激励视频回调： setRewardVideoListener");
        AdControler.setRewardedAdListener(new RewardedVideoListener() {
            @Override
            public void rewardVideoFailed() {
                Log.d("AdsBridge", "激励视频回调 rewardVideoFailed");
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The format string has no %s, so String.format ignores rewardVideoValue
                        // and the failure callback gets no argument.
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.onRewardVideoFailedCallback()", rewardVideoValue));
                    }
                });
            }

            @Override
            public void rewaredVideoCompleted() {
                Log.d("AdsBridge", "激励视频回调 rewaredVideoCompleted");
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // rewardVideoValue goes in unquoted: a value of 5 yields
                        // onRewardVideoCallback(5), while text must already carry its own quotes
                        // to be valid JavaScript.
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("talefun.SDKManager.onRewardVideoCallback(%s)", rewardVideoValue));
                    }
                });
            }

            @Override
            public void rewaredVideoReady() {

            }
        });
    }

    public static void onLifeCycleEvent(int eventType) {
        // Codes follow the EVENT_TYPE constants 1 to 5; any other value does nothing.
        if (EVENT_TYPE_START == eventType) {
            Log.d("AdsBridge", "AdControler.onStart()");
            AdControler.onStart();
        } else if(EVENT_TYPE_STOP == eventType) {
            Log.d("AdsBridge", "AdControler.onStart()");
            AdControler.onStop();
        } else if(EVENT_TYPE_RESUME == eventType) {
            Log.d("AdsBridge", "AdControler.onResume()");
            AdControler.onResume();
        } else if (EVENT_TYPE_PAUSE == eventType) {
            Log.d("AdsBridge", "AdControler.onPause()");
            AdControler.onPause();
        } else if(EVENT_TYPE_DESTROY == eventType) {
            Log.d("AdsBridge", "AdControler.onDestroy()");
            AdControler.onDestroy();
        }
    } 
}
