// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.db;

import android.content.Context;

import com.lorvatec.monitor.data.EventInfo;
import com.lorvatec.monitor.data.HostOcInfo;
import com.lorvatec.monitor.data.PageInfo;

public class DataStore {
    private static DataStore instance;

    public static synchronized DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    public void saveEvent(EventInfo event) {
    }

    public void savePage(PageInfo page) {
    }

    public void saveHostOc(HostOcInfo hostOc) {
    }
}
