/*
 * Acts as a host service for a push plugin. onCreate initialises the igexin PushManager with its
 * push and intent services. When preferences ask for it, the service also moves to the foreground.
 * It then tries to load the plugin "com.priravan.plugin.push" through MarketPluginManager.
 * Lifecycle calls are forwarded to the plugin by method name, and onStartCommand retries loading
 * if the plugin was not ready at creation.
 */
package com.priravan.market.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.ralrenex.market.DemoIntentService;
import cn.ralrenex.market.DemoPushService;

import com.igexin.sdk.PushManager;

import unnamed.AppPrefs2;
import unnamed.DrawableUtils;
import unnamed.Logger;
import com.priravan.market.control.MarketPluginManager;

public class AppUpdatePushService extends Service {
    /**
     * Shared plugin manager; its invoke calls the named method on the named plugin with the given
     * parameter types and arguments.
     */
    private MarketPluginManager pushProvider;
    /**
     * Set once the plugin has received its service context and onCreate, so those two calls are
     * made at most once per service instance.
     */
    private boolean pluginLoaded = false;

    private void startForegroundCompat() {
        // Below API 18 a bare Notification is used. From 18 through 24 a notification from
        // TmpService is shown, and TmpService is also started. API 25 and above skips foreground
        // entirely.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(2147473647, new Notification());
        } else if (Build.VERSION.SDK_INT < 25) {//7.1之前
            startForeground(2147473647, TmpService.createNotification(this));
            startService(new Intent(this, TmpService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
        if (AppPrefs2.getInstance(this).isForegroundService()) {
            try {
                // Failures here are logged and swallowed so push setup and plugin loading still
                // run.
                startForegroundCompat();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
        pushProvider = MarketPluginManager.getInstance(getApplicationContext());
        loadPushPlugin();
    }

    private void loadPushPlugin() {
        // The plugin may not be loaded yet; in that case nothing is forwarded and pluginLoaded
        // stays false for a later retry.
        if (pushProvider.isLoaded("com.priravan.plugin.push")) {
            // The service context must be handed over before the plugin's onCreate is called.
            pushProvider.invoke("com.priravan.plugin.push", "setServiceContext", new Class[]{Service.class}, new Object[]{this});
            pushProvider.invoke("com.priravan.plugin.push", "onCreate", null, null);
            pluginLoaded = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DrawableUtils.onServiceStart(this, intent, startId);
        // Retries loading on each start command until the plugin is available.
        if (!pluginLoaded) {
            loadPushPlugin();
        }

        if (pluginLoaded) {
            pushProvider.invoke("com.priravan.plugin.push", "onStartCommand", new Class[]{Intent.class, int.class, int.class}, new Object[]{intent, flags, startId});
        }
        // Returns the default Service start mode rather than anything chosen by the plugin.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Forwarded without checking pluginLoaded; the outcome for an unloaded plugin depends on
        // MarketPluginManager.invoke.
        pushProvider.invoke("com.priravan.plugin.push", "onUnbind", new Class[]{Intent.class}, new Object[]{intent});
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {

        pushProvider.invoke("com.priravan.plugin.push", "onBind", new Class[]{Intent.class}, new Object[]{intent});
        // Binding always yields no interface, whatever the plugin does in onBind.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
