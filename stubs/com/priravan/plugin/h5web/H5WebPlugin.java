// Stand-in for the market's h5web plug-in, an APK that the market loads at run time and that can't be had. Its APK,
// res/raw/plugin_h5, carries no code (aapt package -M AndroidManifest.xml of this folder -I framework-res.apk): it
// names this class as its application and has hasCode="false", so the market's PluginManager takes the class from the
// app's own class loader. It shows the page its host screen asks for: a web page (EXTRA_URL) in android.webkit, or the
// permission page (EXTRA_MAIN_PAGE_TYPE 2): each permission the app asks for and whether it is granted. The market's
// settings ask it whether that page has rows (isHasAuthoritySetting) and one not granted (isHasAuthorityCanOpen).
package com.priravan.plugin.h5web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class H5WebPlugin {
    private Object[] mParams;
    private Class<?>[] mClasses;
    private Activity mActivity;
    private Handler mHandler;
    private View mRootView;
    private WebView mWebView;
    private LinearLayout mPermissions;

    /** The market's managers and classes that the plug-in may use. */
    public void setParams(Object[] params, Class<?>[] classes) {
        mParams = params;
        mClasses = classes;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void onCreate(Bundle savedInstanceState) {
        Intent intent = mActivity.getIntent();
        String url = intent.getStringExtra("EXTRA_URL");
        if (url != null) {
            mWebView = new WebView(mActivity);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.loadUrl(url);
            mRootView = mWebView;
        } else {
            ScrollView scroll = new ScrollView(mActivity);
            scroll.setBackgroundColor(Color.WHITE);
            mPermissions = new LinearLayout(mActivity);
            mPermissions.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(mPermissions);
            mRootView = scroll;
            showPermissions();
        }
    }

    /** Whether the plug-in has a permission page to show: the app asks for permissions, which the page lists. */
    public Boolean isHasAuthoritySetting(Context context) {
        return asked(context).length > 0;
    }

    /** Whether the permission page has one to turn on: a permission that the app asks for and does not hold. */
    public Boolean isHasAuthorityCanOpen(Context context) {
        for (String permission : asked(context)) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** The permissions of the app's manifest. */
    private static String[] asked(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null ? info.requestedPermissions : new String[0];
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    /** One row a permission of the app's manifest: its label and whether the app holds it now. */
    private void showPermissions() {
        mPermissions.removeAllViews();
        PackageManager pm = mActivity.getPackageManager();
        int pad = dip(12);
        for (String permission : asked(mActivity)) {
            CharSequence label = permission;
            try {
                label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // not a platform permission: its name is shown
            }
            boolean granted = mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            TextView row = new TextView(mActivity);
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(granted ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xcc, 0x33, 0x33));
            row.setText(label + "\n" + (granted ? "Granted" : "Not granted"));
            mPermissions.addView(row);
        }
    }

    private int dip(int dp) {
        return (int) (dp * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public View getRootView() {
        return mRootView;
    }

    public void onStart() {
    }

    /** Back from the system settings, the permission states may have changed. */
    public void onResume() {
        if (mPermissions != null) {
            showPermissions();
        }
    }

    public void onNewIntent(Intent intent) {
        String url = intent.getStringExtra("EXTRA_URL");
        if (url != null && mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onAttachedToWindow() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The result of a share the page started, handed to the page's script. */
    public void onSharedResult(JSONObject result) {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:window.onSharedResult && window.onSharedResult(" + result + ")");
        }
    }

    public Boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && onClickGoBack();
    }

    public Boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public Boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public Boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /** Goes back in the page's history; false when there is none. */
    public Boolean onClickGoBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void onClickReload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void onActivityDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = null;
        mPermissions = null;
        mRootView = null;
    }

    /** The market drops this plug-in to load it again. */
    public void onDestroy() {
        onActivityDestroy();
        mActivity = null;
        mHandler = null;
    }
}
