/*
 * Stand-in for the maker's analytics plugin (ThinkingData, AppsFlyer and Firebase Analytics behind
 * it), not served: each call logs one line under the tag "AnalyticsControl" with what it would send.
 */
package com.plugin.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends nothing: each method writes only one debug line under the tag AnalyticsControl.
 * sendAppsFlyerEvent and sendFirebaseEvent first copy their values into a TreeMap, so the keys
 * print in sorted order.
 */
public class AnalyticsControl {

    private static final String TAG = "AnalyticsControl";

    public static void initAnalytics(Application application) {
        Log.d(TAG, "initAnalytics " + application.getPackageName());
    }

    public static void activeThinkingData(Context context, String key, String serverUrl, boolean testMode) {
        Log.d(TAG, "activeThinkingData " + key + " " + serverUrl + (testMode ? " test" : " formal"));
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

    public static void setUserId(Context context, String userId) {
        Log.d(TAG, "setUserId " + userId);
    }

    public static void sendEvent(String eventName, String json) {
        Log.d(TAG, "sendEvent " + eventName + " " + json);
    }

    public static void sendAppsFlyerEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d(TAG, "sendAppsFlyerEvent " + eventName + " " + new TreeMap<>(values));
    }

    public static void sendFirebaseEvent(String eventName, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Log.d(TAG, "sendFirebaseEvent " + eventName + " " + values);
    }

    public static void sendPurchaseEvent(Context context, float price, String value, String orderId) {
        Log.d(TAG, "sendPurchaseEvent " + price + " " + value + " " + orderId);
    }

    public static void setUserProperties(Context context, JSONObject properties) {
        Log.d(TAG, "setUserProperties " + properties);
    }

    public static void setUserProperty(Context context, String key, String value) {
        Log.d(TAG, "setUserProperty " + key + "=" + value);
    }

    public static void setAddedProperty(Context context, String key, Number value) {
        Log.d(TAG, "setAddedProperty " + key + "+=" + value);
    }
}
