/*
 * Hosts a separately loaded plugin's page inside an empty RelativeLayout, and forwards this
 * activity's lifecycle, key, touch, new-intent and result callbacks to the plugin object by
 * reflection. onCreate either attaches the plugin at once if it is loaded, or registers as load
 * observer and requests the load; onPluginLoaded then binds this activity and its handler, runs
 * the plugin's onCreate with the saved state and adds its root view. Every forward is guarded by
 * isLoaded, so before loading the activity behaves as a plain one. invokePluginMethod resolves
 * methods by name and parameter types along the plugin class hierarchy and returns null on any
 * failure.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.R;

import java.lang.reflect.Method;

import unnamed.ActionBar;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.plugin.loader.PluginManager;
import unnamed.TitleActionBar;

/**
 * 客户端授权页
 */

public class AuthorizationActivity extends ActionBarActivity implements MarketPluginManager.OnPluginLoadObserver {

    /**
     * True only when this instance registered as load observer; onDestroy uses it to decide
     * whether to unregister.
     */
    private boolean pluginLoaded;
    private MarketPluginManager pluginProxy;
    /**
     * Kept so the plugin's onCreate, which may run later from onLoaded, still receives the
     * original saved state.
     */
    private Bundle savedState;
    /**
     * Stays empty until onPluginLoaded adds the plugin's root view.
     */
    private RelativeLayout pluginLayout;

    @Override
    public View createContentView3() {
        return pluginLayout;
    }

    /**
     * 实现ActionBar显示效果
     */
    @Override
    public ActionBar createActionBar() {
        // Both title items are hidden, and navigation simply finishes the activity.
        TitleActionBar titleBarAuth = new TitleActionBar(this);
        titleBarAuth.setTitle(getThemeString(R.string.simple_title));//标题栏名称
        titleBarAuth.setItemVisibility(-1, View.GONE);
        titleBarAuth.setItemVisibility(-4, View.GONE);
        titleBarAuth.setOnNavigationListener(new TitleActionBar.OnNavigationListener() {
            @Override
            public void onNavigate() {
                finish();
            }
        });
        return titleBarAuth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The proxy and the root layout are created before super.onCreate, because the content
        // view returned during super is pluginLayout.
        pluginProxy = MarketPluginManager.getInstance(this);//获取插件代理实例
        pluginLayout = new RelativeLayout(this);
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        // If the plugin is already loaded, it is attached now; otherwise the observer is
        // registered before the load is requested.
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            onPluginLoaded("com.priravan.plugin.h5web");
        } else {
            pluginLoaded = true;
            pluginProxy.registerLoadObserver(this);
            MarketPluginManager.getInstance(this)
                    .loadPlugin(getPluginPackageName());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pluginProxy.isLoaded(getPluginPackageName())) {//插件可用
            invokePluginMethod("onStart", null, null);//调用插件
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            invokePluginMethod("onResume", null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            // The plugin's activity and handler are set again before the intent is forwarded, so
            // the plugin points at the instance receiving it.
            invokePluginMethod("setActivity", new Class<?>[]{Activity.class}, new Object[]{this});
            invokePluginMethod("setHandler", new Class<?>[]{Handler.class}, new Object[]{getHandler()});
            invokePluginMethod("onNewIntent", new Class<?>[]{Intent.class}, new Object[]{intent});
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            invokePluginMethod("onPause", null, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            invokePluginMethod("onStop", null, null);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            // A Boolean true from the plugin consumes the event; false, null or a failed
            // reflective call falls through to the default handling, and the same holds for the
            // two dispatch methods below.
            Boolean ret = (Boolean) invokePluginMethod("onKeyUp", new Class<?>[]{int.class, KeyEvent.class},
                    new Object[]{Integer.valueOf(keyCode), event});
            if (ret != null && ret) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            Boolean ret = (Boolean) invokePluginMethod("dispatchKeyEvent", new Class<?>[]{KeyEvent.class},
                    new Object[]{event});
            if (ret != null && ret) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            Boolean ret = (Boolean) invokePluginMethod("dispatchTouchEvent", new Class<?>[]{MotionEvent.class},
                    new Object[]{ev});
            if (ret != null && ret) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            invokePluginMethod("onActivityResult",
                    new Class<?>[]{int.class, int.class, Intent.class},
                    new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            invokePluginMethod("onAttachedToWindow", null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            invokePluginMethod("onActivityDestroy", null, null);
            // The plugin is unbound only if it still points at this activity (compared by
            // hashCode), so destroying an older instance does not clear a newer one's binding.
            Activity activity = (Activity) invokePluginMethod("getActivity", null, null);
            if (activity != null && activity.hashCode() == hashCode()) {
                invokePluginMethod("setActivity", new Class<?>[]{Activity.class}, new Object[]{null});
                invokePluginMethod("setHandler", new Class<?>[]{Handler.class}, new Object[]{null});
            }
        }

        if (pluginLoaded) {
            pluginProxy.unregisterLoadObserver(this);
        }
    }

    @Override
    public void onLoaded(String packageName) {
        // Registered as observer for this page's plugin only.
        if (getPluginPackageName().equals(packageName)) {
            onPluginLoaded(packageName);
        }
    }

    public void onPluginLoaded(String packageName) {
        // Activity and handler are set before the plugin's onCreate runs; the root view is read
        // only after it.
        invokePluginMethod("setActivity", new Class<?>[]{Activity.class}, new Object[]{this});
        invokePluginMethod("setHandler", new Class<?>[]{Handler.class}, new Object[]{ getHandler()});
        invokePluginMethod("onCreate", new Class<?>[]{Bundle.class}, new Object[]{savedState});
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pluginLayout.addView(this.getPluginRootView(), layoutParams);
    }

    public final View getPluginRootView() {
        if (pluginProxy.isLoaded(getPluginPackageName())) {
            return (View) invokePluginMethod("getRootView", null, null);
        }
        return null;
    }

    /**
     * Returns null when the class or method is not found or the call throws; a null types array
     * matches a method with no parameters.
     */
    public <T> T invokePluginMethod(String methodName, Class<?>[] types, Object[] args) {
        try {
            Method method = findPluginMethod(PluginManager.getInstance(this).getPluginLoaderClass(getPluginPackageName()), methodName, types);
            if (method != null) {
                // Lets plugin methods that are not public be invoked.
                method.setAccessible(true);
                return (T) method.invoke(PluginManager.getInstance(this).getPluginInstance(getPluginPackageName()), args);
            } else {
                LogUtils.e(new Exception("invoke plugin method: " + methodName + " is not found!"));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * Tries a method declared on clz at any access, then a public one including inherited ones,
     * then recurses to the superclass to reach inherited methods that are not public; returns null
     * for a null class or at the root.
     */
    protected Method findPluginMethod(Class<?> clz, String methodName, Class<?>[] types) {
        if (clz == null) return null;
        Method m = null;
        try {
            m = clz.getDeclaredMethod(methodName, types);
        } catch (Exception e) {
            try {
                m = clz.getMethod(methodName, types);
            } catch (Exception e1) {
                if (clz.getSuperclass() == null) {
                    return null;
                } else {
                    m = findPluginMethod(clz.getSuperclass(), methodName, types);
                    if (m != null) return m;
                }
            }
        }
        return m;
    }

    /**
     * Fixed plugin package used for every load check, method lookup and instance lookup.
     */
    public String getPluginPackageName() {
        return "com.priravan.plugin.h5web";
    }
}
