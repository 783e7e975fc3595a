// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.imp;

/** A signed-in user as the app describes it to the monitor. */
public class EGUser {
    public String userId;
}
