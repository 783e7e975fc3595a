/*
 * Runs engine work on the IntentService worker thread, picking a path from the intent action. The
 * start action checks the enable switch and the package's own signature, optionally starts LcSdk
 * from a "params" bundle, then applies settings, arms the update alarm and marks the engine
 * started and initialized, in that order. The update alarm action arms the same alarm again twelve
 * hours ahead, so one start keeps a recurring chain going. Cache and thumbnail alarms call the
 * cleaner, and any other action is wrapped and forwarded.
 */
package com.daldato.optimizer.engine;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.CacheCleaner;
import unnamed.EngineConfig;
import unnamed.EngineEnv;
import unnamed.EngineException;
import unnamed.EngineInitializer;
import unnamed.EngineLog;
import unnamed.EngineState;
import unnamed.LcSdk;
import unnamed.PackageUtils;
import unnamed.SettingDefaults;
import unnamed.SettingsStore;
import unnamed.StatsReporter;
import unnamed.TaskScheduler;

/**
 * This class process received intents in background thread
 */
public class EngineIntentService extends IntentService {
    private static final String TAG = "EngineIntentService";

    public EngineIntentService() {
        super("EngineIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent has no action to dispatch, so nothing is done.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        EngineLog.debug(TAG, "Received: " + action);
        if ("com.daldato.optimizer.engine.action.APP_START".equals(action)) {
            Thread thread = Thread.currentThread();
            // Start runs at priority 2, one above the minimum, so its long initialization yields
            // to other threads. Afterwards the priority is set to 4, not back to whatever value it
            // had before.
            thread.setPriority(Thread.MIN_PRIORITY + 1);
            runAppStart(this, intent);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
        } else if ("com.daldato.optimizer.action.ALARM_EVENT_APP_CACHE_CLEAN".equals(action)) {
            CacheCleaner.cleanAppCache(this);
        } else if ("com.daldato.optimizer.action.ALARM_EVENT_THUMBNAIL_CLEAN".equals(action)) {
            CacheCleaner.cleanThumbnails(this);
        } else if ("com.daldato.optimizer.action.ALARM_EVENT_RT_UPDATE".equals(action)) {
            scheduleRtUpdate(this);
        } else {
            // hand any other action over to the app's own handler
            Intent appIntent = new Intent();
            appIntent.setPackage(getPackageName());
            appIntent.setAction("com.daldato.optimizer.action.ALARM_EVENT_APP_HANDLER");
            // The original intent travels as the standard EXTRA_INTENT extra so the receiving
            // service can read its action and extras, and setPackage limits delivery to a service
            // in this same package.
            appIntent.putExtra("android.intent.extra.INTENT", intent);
            startService(appIntent);
        }
    }

    private static void runAppStart(Context context, Intent intent) {
        // When the engine is disabled nothing is initialized and the update alarm is not armed.
        if (!EngineEnv.isEnabled(context)) {
            return;
        }

        if (EngineConfig.signatureCheckEnabled) {
            // A missing or mismatching md5 throws EngineException out of onHandleIntent before any
            // SDK, setting or alarm work is done.
            if (!checkOwnSignature(context)) {
                throw new EngineException("check own package signature md5 failed!");
            }
        }

        boolean lcEnable = true;
        // sdk_lc defaults to true when the bundle or the key is absent, so LcSdk starts unless the
        // caller passes false explicitly.
        Bundle extras = intent.getBundleExtra("params");
        if (extras != null) {
            lcEnable = extras.getBoolean("sdk_lc", true);
        }

        // lc sdk enable check
        if (lcEnable) {
            LcSdk.setLogLevel(3);
            LcSdk.init(EngineEnv.lcConfig);
        }

        // The started flag is set before EngineInitializer.init and the initialized flag last, so
        // the latter is stored only after every earlier step returned without throwing.
        applySettings(context);
        scheduleRtUpdate(context);
        TaskScheduler.init(context);
        EngineState.started = true;
        EngineInitializer.init(context);
        EngineConfig.getInstance(context).setInitialized(true);
    }

    /**
     * Applies the value of every known setting key to the settings store.
     */
    private static void applySettings(Context context) {
        // The application context outlives this service, which stops once its work queue is empty,
        // and it is what gets handed to the settings store.
        Context ctx = context.getApplicationContext();
        for (int i = 0; i < SettingDefaults.KEYS.length; i++) {
            String key = SettingDefaults.KEYS[i];
            // Each known key gets its value from SettingDefaults, and the store instance is looked
            // up again for every key.
            SettingsStore.getInstance(ctx).apply(key, SettingDefaults.get(key));
        }
    }

    /**
     * Checks that the signature md5 of the own package matches the expected one.
     */
    private static boolean checkOwnSignature(Context context) {
        String localMd5 = PackageUtils.getSignatureMd5(context, context.getPackageName());
        // A package whose signature md5 cannot be read counts as a failed check.
        if (localMd5 == null) {
            return false;
        } else if (!localMd5.equals(EngineEnv.signatureMd5)) {
            return false;
        } else {
            return true;
        }
    }

    private static void scheduleRtUpdate(Context context) {
        // The reporter is initialized on every call, both at start and on each firing of the
        // update alarm, before anything is reported.
        StatsReporter.getInstance(context).init();
        // The one-off counter is reported only while that package is installed on the device.
        if (PackageUtils.isInstalled(context, "cn.opda.a.phonoalbumshoushou")) {
            StatsReporter.getInstance(context).report("ye_trash", "tr_sdk_sjws", 1);
        }

        // schedule the next update in half a day
        TaskScheduler.setAlarm(context, "com.daldato.optimizer.action.ALARM_EVENT_RT_UPDATE",
                System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);
    }
}
