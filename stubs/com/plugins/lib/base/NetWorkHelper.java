/*
 * Replacement for the maker's network library, not served: a real HTTP POST with
 * HttpURLConnection on a background thread, whose body or failure goes to a Callback.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the params as UTF-8, or an empty body when they are null, on a new thread named
 * NetWorkHelper. The Callback is called on that thread: onSuccess gets the UTF-8 body only on
 * status 200, and any other status or IOException goes to onFail.
 */
public class NetWorkHelper {

    public interface Callback {
        void onSuccess(String body);

        void onFail(Exception e);
    }

    public static String log1(String url) {
        Log.d("NetWorkHelper", "request " + url);
        return url;
    }

    public static void makeHttpPostRequest(Context context, final String url, final String params, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(url, params == null ? "" : params);
                } catch (IOException e) {
                    callback.onFail(e);
                    return;
                }
                callback.onSuccess(body);
            }
        }, "NetWorkHelper").start();
    }

    private static String post(String url, String params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
