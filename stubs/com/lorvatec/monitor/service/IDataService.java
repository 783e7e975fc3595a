// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.service;

import android.os.Binder;

import java.util.Map;

/** The monitor service's remote interface, as its AIDL compiler would give it. */
public interface IDataService {
    void uploadAppInfo();

    void eventInfo(Map map);

    void pageInfo(Map map);

    void hostOCInfo(Map map);

    abstract class Stub extends Binder implements IDataService {
    }
}
