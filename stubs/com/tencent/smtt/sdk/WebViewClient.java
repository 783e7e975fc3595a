// Stand-in for the Tencent X5 web SDK (com.tencent.smtt.sdk), which no registry serves: its web classes hand on to android.webkit.
package com.tencent.smtt.sdk;

/** The X5 web view client; with no X5 core the system web view's client does the work. */
public class WebViewClient extends android.webkit.WebViewClient {
}
