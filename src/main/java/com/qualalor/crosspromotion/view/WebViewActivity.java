/*
 * Started for "web" apps with the app's url as the "url" extra; the WebView fills the whole
 * activity and loads the page at once.
 */
package com.qualalor.crosspromotion.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of a "web" app, named by the "url" extra.
 */
public class WebViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
