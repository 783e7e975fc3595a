/*
 * Exposes an AIDL binder through which other components report analytics records that are stored
 * locally. Each call turns a Map with short string keys into a data object and saves it through
 * the DataStore singleton. Any Throwable is swallowed, so a bad map never fails the remote call,
 * and errors are logged only when Config.DEBUG is set. Reporting a host open/close record also
 * triggers an app info upload.
 */
package com.lorvatec.monitor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorvatec.monitor.Config;
import com.lorvatec.monitor.log.Logger;
import com.lorvatec.monitor.Constants;
import com.lorvatec.monitor.db.DataStore;
import com.lorvatec.monitor.data.AppInfoUploader;
import com.lorvatec.monitor.data.EventInfo;
import com.lorvatec.monitor.data.HostOcInfo;
import com.lorvatec.monitor.data.PageInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 对外接口类，aidl调用
 */
public class DataService extends Service {

    /**
     * Refers to this service instance and is passed to the store and the uploader singletons.
     */
    Context context = this;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * One stub serves every client; remote calls arrive on binder pool threads, not on the main
     * thread.
     */
    private final IDataService.Stub binder = new IDataService.Stub() {

        @Override
        public void uploadAppInfo() {
            try {
                AppInfoUploader mAppInfoUploader = AppInfoUploader.getInstance(context, "");
                mAppInfoUploader.upload(false);
            } catch (Throwable e) {
                if (Config.DEBUG) {
                    Logger.log(Constants.LOG_TAG, "uploadAppInfo: " + e.toString());
                }
            }
        }

        @Override
        public void eventInfo(final Map map) {
            EventInfo event = null;
            try {
                event = new EventInfo();
                event.setEventId((String) map.get("EI"));
                // The time is taken when the event is saved, as a millisecond string, not read
                // from the map.
                event.setTime("" + System.currentTimeMillis());
                event.setEventName((String) map.get("EN"));
                String s = "";
                // An EPD Map is stored as a JSON string; a missing or non-Map value stores an
                // empty string.
                if (map.get("EPD") instanceof Map) {
                    s = new JSONObject((Map) map.get("EPD")).toString();
                }
                event.setEventParams(s);
                DataStore.getInstance(context).saveEvent(event);
            } catch (Throwable e1) {
                if (Config.DEBUG) {
                    Logger.log(Constants.LOG_TAG, "eventInfo: " + e1.toString());
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void pageInfo(final Map map) {
            PageInfo page;
            try {
                page = new PageInfo();
                // Each value is cast to String. A value of another type throws ClassCastException,
                // which the handler below catches, so the page is not saved.
                page.setPageName((String) map.get("PN"));
                page.setCt((String) map.get("CT"));
                page.setStartTime((String) map.get("PST"));
                page.setEndTime((String) map.get("PET"));
                DataStore.getInstance(context).savePage(page);
            } catch (Throwable e) {
                if (Config.DEBUG) {
                    Logger.log(Constants.LOG_TAG, "pageInfo: " + e.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void hostOCInfo(final Map map) {
            HostOcInfo hostOc;
            try {
                hostOc = new HostOcInfo();
                hostOc.setStartTime((String) map.get("AST"));
                hostOc.setEndTime((String) map.get("AET"));
                DataStore.getInstance(context).saveHostOc(hostOc);
                // The upload runs after the record is saved, on the same thread, and catches its
                // own failures.
                uploadAppInfo();
            } catch (Throwable e) {
                if (Config.DEBUG) {
                    Logger.log(Constants.LOG_TAG, "hostOCInfo: " + e.toString());
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return binder;
    }

}
