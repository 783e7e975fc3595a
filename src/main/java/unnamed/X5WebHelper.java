/*
 * Loads an optional web engine by reflection. initX5 invokes a static initializer on a class found
 * by name and sets x5Available when that succeeds. createWebView and createX5WebModule build the
 * engine's WebView and its module wrapper only while the flag is true, and return null on any
 * reflection failure. initialized is a separate flag that is only read and written through its
 * accessors here.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * @description: x5web
 **/
public class X5WebHelper {
    public static boolean initialized;
    public static boolean x5Available;
    public static int initCount;

    public static String tt = "";
    public static void initX5(final Application context) {
        // Remote config "all_use_x5" defaults to true; when it is false and the device is on API
        // 23 or higher, the engine is marked unavailable without trying. On API 22 or lower,
        // initialization is always attempted.
        if (!RemoteConfig.getValue("", "all_use_x5", true, boolean.class) && Build.VERSION.SDK_INT > 22) {
            X5WebHelper.x5Available = false;
            return;
        }
        try {
            GameLog.info("gamesdk_X5", "initqqx5");
            Class<?> clazz = Class.forName("com.cmgame.x5fit.X5CmGameSdk");
            Method method = clazz.getMethod("initX5Sdk", Application.class);
            method.invoke(null, context);
            // Set only after invoke returns; any exception leaves the flag as it was.
            X5WebHelper.x5Available = true;
        } catch (Exception e) {
            GameLog.info("gamesdk_X5", "initX5 error: " + e.getMessage());
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        X5WebHelper.initialized = initialized;
    }

    public static boolean isX5Available() {
        return x5Available;
    }

    /**
     * 通过反射创建X5 WebView，X5不可用时返回null
     */
    @SuppressWarnings("unchecked")
    public static View createWebView(Context context) {
        if (!isX5Available()) {
            return null;
        }
        View v = null;
        try {

            Class<?> clazz = Class.forName("com.tencent.smtt.sdk.WebView");
            Constructor<?> c = clazz.getConstructor(new Class[]{
                    Context.class
            });
            // Requires a public constructor taking a Context; the result is used as a plain View.
            v = (View) c.newInstance(context);

        } catch (Exception e) {
            Log.e("gamesdk_X5", "context", e);
            return null;
        }
        return v;
    }

    public static X5WebModule createX5WebModule(View webView) {
        if (!isX5Available()) {
            return null;
        }
        if (webView == null) {
            return null;
        }

        X5WebModule v = null;
        try {
            // Loads the wrapper class through the WebView's own class loader without initializing
            // it.
            Class<?> clazz = Class.forName("com.cmgame.x5fit.X5WebViewModule", false, webView.getClass().getClassLoader());
            // getConstructor matches parameter types exactly, so the wrapper needs a constructor
            // taking webView's runtime class.
            Constructor<?> c = clazz.getConstructor(new Class<?>[]{webView.getClass()});
            v = (X5WebModule) c.newInstance(webView);

        } catch (Exception e) {
            Log.e("gamesdk_X5", "context", e);
            return null;
        }
        return v;
    }


}
