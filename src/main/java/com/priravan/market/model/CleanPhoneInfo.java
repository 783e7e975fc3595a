/*
 * Carries one entry of the phone-cleaning list: an app's icon, names, memory use, the
 * running-process record it came from, two status drawables, a selection flag and a list of
 * CleanPhoneInfoChild details. Every member is a plain field with a getter and setter, and no
 * method computes anything. It is Serializable, with a fixed serialVersionUID so the declared
 * stream version stays the same when the class is recompiled.
 */
package com.priravan.market.model;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.List;

public class CleanPhoneInfo implements Serializable{

    private static final long serialVersionUID = -5257387494863277896L;

    private List<CleanPhoneInfoChild> infoChilds;
    
    private boolean isHalf;//用于缓存接口返回的值

    private Drawable image;

    private String processName; // 进程名

    private long memorySpend; // 内存开销

    /**
     * Unlike the other fields this one is public, so code can read or write it directly as well as
     * through getPackageName and setPackageName.
     */
    public String packageName; // 包名

    private String appName;

    private Drawable ignore; // 非法注册

    private Drawable stop;  //自动启动

    /**
     * Starts as an empty string, so getJianyi returns a non-null value until someone calls
     * setJianyi with null.
     */
    private String jianyi = "";// 建议

    private ActivityManager.RunningAppProcessInfo procInfo;
    
    private boolean isSelect; //是否选中
    /**
     * Writes the same isSelect field as setIsSelect, so the two setters are interchangeable.
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean getHalf() {
        return isHalf;
    }

    public void setHalf(boolean isHalf) {
        this.isHalf = isHalf;
    }

    public List<CleanPhoneInfoChild> getInfoChilds() {
        return infoChilds;
    }

    public void setInfoChilds(List<CleanPhoneInfoChild> infoChilds) {
        this.infoChilds = infoChilds;
    }

    public String getJianyi() {
        return jianyi;
    }

    public void setJianyi(String jianyi) {
        this.jianyi = jianyi;
    }

    public ActivityManager.RunningAppProcessInfo getProcInfo() {
        return procInfo;
    }

    public void setProcInfo(ActivityManager.RunningAppProcessInfo procInfo) {
        this.procInfo = procInfo;
    }

    public boolean getIsSelect(){
        return isSelect;
    }
    
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Reads the same procInfo field as getProcInfo, and setRunningAppProcessInfo writes it just as
     * setProcInfo does, so either pair sees the other's changes.
     */
    public ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo() {
        return procInfo;
    }

    public void setRunningAppProcessInfo(ActivityManager.RunningAppProcessInfo procInfo) {
        this.procInfo = procInfo;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName){
        this.appName = appName;
    }

    public long getMemorySpend() {
        return memorySpend;
    }

    public void setMemorySpend(long memorySpend) {
        this.memorySpend = memorySpend;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIgnore() {
        return ignore;
    }

    public void setIgnore(Drawable ignore) {
        this.ignore = ignore;
    }

    public Drawable getStop() {
        return stop;
    }

    public void setStop(Drawable stop) {
        this.stop = stop;
    }

    /**
     * Prints the descriptive fields but leaves out infoChilds and isHalf.
     */
    @Override
    public String toString() {
        return "CleanPhoneInfo [image=" + image + ", processName=" + processName + ", memorySpend=" + memorySpend + ", packageName=" + packageName
                + ", appName=" + appName + ", ignore=" + ignore + ", stop=" + stop + ", jianyi=" + jianyi + ", procInfo=" + procInfo
                + ", isSelect=" + isSelect + "]";
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
}
