/*
 * Holds the recommendation text for an app in its uninstalled and installed states, plus its
 * package name and version code. It also serves as the parameter object for the
 * update-recommendation callback.
 */
package com.priravan.market.model;

import com.priravan.market.control.AppManager;

public class UpdateRecommedInfo implements AppManager.AppUpdateRecommChangeCallback.IRecommedParam {
    
    private String uninstalledRecommContent;
    private String installedRecommContent;
    private String packageName;
    private int appVersionCode;
    
    private int state;

    public String getUninstalledRecommContent() {
        return uninstalledRecommContent;
    }

    public String getInstalledRecommContent() {
        return installedRecommContent;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setUninstalledRecommContent(String uninstalledRecommContent) {
        this.uninstalledRecommContent = uninstalledRecommContent;
    }

    public void setInstalledRecommContent(String installedRecommContent) {
        this.installedRecommContent = installedRecommContent;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    /**
     * Returns the same field as getPackageName, and getVersionCode mirrors appVersionCode in the
     * same way. Both interface views therefore change when those setters run.
     */
    @Override
    public String getRecommendPkgName() {
        return packageName;
    }

    @Override
    public int getVersionCode() {
        return appVersionCode;
    }

    /**
     * The install state has no other setter. It stays 0 until the callback side sets it.
     */
    @Override
    public void setInstallState(int state) {
        this.state = state;
    }

    @Override
    public int getInstallState() {
        return state;
    }


}
