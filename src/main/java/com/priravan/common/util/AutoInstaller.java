/*
 * Builds a pm install command line for one APK path and, from the output stream given to onResult,
 * decides whether the install worked. onCommand reads the path and the location, so
 * setDefaultInstallLocation has to come before the command is built. isApkInstalled and
 * getInstallFailedInfo only carry meaning once onResult has run.
 */
package com.priravan.common.util;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Installs an APK silently through "pm install" in a root shell.
 */
public class AutoInstaller extends SuExecProcess {

    private String mApkPath;

    /** 0 lets the system choose, 1 internal storage, 2 external storage. */
    private int mInstallLocation;

    private boolean mInstalled;

    private String mFailedInfo;

    public AutoInstaller(String apkPath) {
        mApkPath = apkPath;
    }

    public void setDefaultInstallLocation(int location) {
        mInstallLocation = location;
    }

    @Override
    public String onCommand() {
        // -r replaces an app already installed; location 1 adds -f, 2 adds -s, any other value
        // adds nothing, e.g. location 2 with /sdcard/a.apk gives pm install -r -s "/sdcard/a.apk".
        String option = mInstallLocation == 1 ? " -f" : mInstallLocation == 2 ? " -s" : "";
        return "pm install -r" + option + " \"" + mApkPath + "\"";
    }

    @Override
    public void onResult(DataInputStream result) {
        StringBuilder output = new StringBuilder();
        try {
            String line;
            // Reading stops when the stream reports nothing available or reaches its end.
            while (result.available() > 0 && (line = result.readLine()) != null) {
                if ("Success".equals(line.trim())) {
                    mInstalled = true;
                }
                output.append(line).append('\n');
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
        // On success the failure text is null; otherwise it is every collected line, trimmed,
        // which is empty when nothing was read.
        mFailedInfo = mInstalled ? null : output.toString().trim();
    }

    public boolean isApkInstalled() {
        return mInstalled;
    }

    /** The output of a failed install ("Failure [INSTALL_FAILED_...]"), or null. */
    public String getInstallFailedInfo() {
        return mFailedInfo;
    }
}
