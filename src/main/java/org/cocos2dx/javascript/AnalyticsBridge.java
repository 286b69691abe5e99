/*
 * Forwards analytics calls from the game to several trackers. init stores the activity and starts
 * AnalyticsControl, in test mode for debuggable builds. onEvent fans one event out to
 * AnalyticsControl, Flurry, AppsFlyer and Firebase, and each helper decodes the JSON payload
 * itself. The lifecycle hooks do nothing until init has set activity. setAccount and the
 * user-property and purchase calls pass the stored activity as it stands.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.plugin.analytics.AnalyticsControl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsBridge {

    public static String TAG = "AnalyticsBridge";
    /**
     * Set by init and used by the other calls; null until init runs.
     */
    public static Activity activity;

    public static void init(Activity ctx) {
        activity = ctx;
        AnalyticsControl.initAnalytics(ctx.getApplication());
        // FLAG_DEBUGGABLE is set for debuggable builds. The last argument to activeThinkingData
        // selects the test mode (true) or the production mode (false) logged just before.
        if(activity.getApplicationInfo() != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d(TAG, "启动测试打点模式: ");
            AnalyticsControl.activeThinkingData(ctx, GameConstants.thinking_key, GameConstants.thinking_server_url, true);
        } else {
            Log.d(TAG, "启动正式打点模式: ");
            AnalyticsControl.activeThinkingData(ctx, GameConstants.thinking_key, GameConstants.thinking_server_url, false);
        }
    }

    public static void onStart() {
        if (activity != null) {
            // Flurry sessions start and end here and in onStop, and only once init has stored an
            // activity.
            FlurryAgent.onStartSession(activity);
        }
    }

    public static void onStop() {
        if (activity != null) {
            FlurryAgent.onEndSession(activity);
        }
    }

    public static void onResume() {
        if (activity != null) {
            AnalyticsControl.onResume();
        }
    }

    public static void onPause() {
        if (activity != null) {
            AnalyticsControl.onPause();
        }
    }

    public static void onDestroy() {
        if (activity != null) {
            AnalyticsControl.onDestroy();
        }
    }

    public static void setAccount(String account) {
        AnalyticsControl.setUserId(activity, account);
        FlurryAgent.setUserId(account);
    }

    public static void onEvent(String eventName, String json) {
        AnalyticsControl.sendEvent(eventName, json);
        // AnalyticsControl gets the raw string, while the two helpers each parse it. A malformed
        // payload still reaches sendEvent and Flurry, where it is logged with an empty map, but it
        // never reaches AppsFlyer or Firebase.
        onFlurryEvent(eventName, json);
        onEventOtherSendPoint(eventName, json);
    }

    public static void onEventOtherSendPoint(String eventName, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            /**
             * 上传firebase点
             */
            Bundle params = new Bundle();

            /**
             * 上传appsflyer点
             */
            Map<String, Object> eventValues = new HashMap<>();

            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Empty keys are skipped. Every value is read with getString, which turns numbers
                // and booleans into text, so {"level":3} sends level="3" to both AppsFlyer and
                // Firebase.
                if (key == null || "".equals(key)) {
                    continue;
                }
                eventValues.put(key, jsonObject.getString(key));

                //设置firebase额外参数
                params.putString(key, jsonObject.getString(key));
            }

            // Both sends run only after the whole object has parsed and been iterated; a
            // JSONException skips both silently.
            AnalyticsControl.sendAppsFlyerEvent(AppActivity.app, eventName, eventValues);

            AnalyticsControl.sendFirebaseEvent(eventName, params);
        } catch (JSONException e) {
        }
    }

    public static void onFlurryEvent(String eventName, String json) {
        Map<String, String> eventValues = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = object.getString(key);
                // A "timed" key with the value "true" is left out of the parameters; any other
                // "timed" value passes through.
                if (key.equals("timed") && value.equals("true")) {
                    continue;
                }
                eventValues.put(key, value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the event is still logged with the parameters gathered
        // so far, possibly none.
        FlurryAgent.logEvent(eventName, eventValues);
    }

    public static void endTimedEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }

    public static void logPurchaseEvent(float price, String value, String orderId) {
        AnalyticsControl.sendPurchaseEvent(activity, price, value, orderId);
    }

    public static void onChargeRequest(String orderId, String iapId, int currencyAmount, String currencyType, int virtualCurrencyAmount, String paymentType) {
    }

    public static void onChargeSuccess(String orderId) {
    }

    public static void onReward(int virtualCurrencyAmount, String reason) {
    }

    public static void onPurchase(String item, int itemNumber, int priceInVirtualCurrency) {
    }

    public static void onUse(String item, int itemNumber) {
    }


    public static void onBegin(String missionId) {
    }

    public static void onCompleted(String missionId) {
    }

    public static void onFailed(String missionId, String cause) {
    }

    public static void setGameServer(String server) {

    }

    public static void setLevel(int level) {
    }

    public static void setGender(int number) {

    }

    public static void setAge(int age) {
    }

    public static void setUserPropertyJSON(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            // On a parse failure the stack trace is printed and no properties are sent.
            AnalyticsControl.setUserProperties(activity, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserProperty(String key, String value) {
        AnalyticsControl.setUserProperty(activity, key, value);
        try {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            // The same key and value also go to Facebook's user properties, after AnalyticsControl
            // already has them. The callback ignores the response, and any exception is printed
            // rather than thrown.
            AppEventsLogger.updateUserProperties(bundle, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAddedProperty(String key, Number value) {
        AnalyticsControl.setAddedProperty(activity, key, value);
    }

    public static void setAccountName(String accountName) {

    }

    public static void setAccountType(int type) {

    }
}
