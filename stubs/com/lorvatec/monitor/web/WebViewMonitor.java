// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.web;

import android.content.Context;
import android.webkit.WebView;

public class WebViewMonitor {
    private static WebViewMonitor instance;

    public static synchronized WebViewMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewMonitor();
        }
        return instance;
    }

    public void onLoadResource(WebView view, String url) {
    }
}
