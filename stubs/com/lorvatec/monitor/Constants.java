// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor;

public class Constants {
    public static final String LOG_TAG = "LorvatecMonitor";
}
