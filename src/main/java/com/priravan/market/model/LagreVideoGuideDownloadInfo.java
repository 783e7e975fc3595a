/*
 * Holds the settings of a video guide download entry: start and total time, location, style,
 * full-screen mode and a label. Each setting has a plain and an m-prefixed accessor pair that read
 * and write the same field, and getmDownloadName and setmDownloadName map to label. Parcel support
 * writes the five int fields in a fixed order, and the protected constructor reads them back in
 * that order. label is not part of the parcel, so a copy built from a parcel has a null label.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;


public class LagreVideoGuideDownloadInfo extends BaseInfo implements Parcelable {
    /** 开始时间 */
    private int startTime;
    /** 总时间 */
    private int totalTime;
    /** 位置 */
    private int location;
    /** 样式 */
    private int style;
    /** 全屏方式*/
    private  int fullScreen;

    /**
     * Display name, also reached through getmDownloadName and setmDownloadName.
     */
    private String label;

    public LagreVideoGuideDownloadInfo() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(int fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public  int describeContents() {
        return 0;
    }

    @Override
    public  void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor; a new field has to go in
        // at the same position in both.
        dest.writeInt(startTime);
        dest.writeInt(totalTime);
        dest.writeInt(location);
        dest.writeInt(style);
        dest.writeInt(fullScreen);
    }

    public static final Creator<LagreVideoGuideDownloadInfo> CREATOR
            = new Creator<LagreVideoGuideDownloadInfo>() {
        @Override
        public LagreVideoGuideDownloadInfo createFromParcel(Parcel in) {
            return new LagreVideoGuideDownloadInfo(in);
        }

        @Override
        public LagreVideoGuideDownloadInfo[] newArray(int size) {
            return new LagreVideoGuideDownloadInfo[size];
        }
    };

    /**
     * Reached through CREATOR; label is not read and keeps its default null.
     */
    protected LagreVideoGuideDownloadInfo(Parcel in) {
        startTime = in.readInt();
        totalTime = in.readInt();
        location = in.readInt();
        style = in.readInt();
        fullScreen = in.readInt();
    }

    @Override
    public String toString() {
        // label is not printed.
        return "LagreVideoGuideDownloadInfo{" +
                "mStartTime=" + startTime +
                ", mTotalTime=" + totalTime +
                ", mLocation=" + location +
                ", mStyle=" + style +
                ", mFullScreen=" + fullScreen +
                '}';
    }

    /**
     * Same field as getStartTime: every m-prefixed pair below aliases a plain accessor, so a write
     * through either name is seen by both.
     */
    public int getmStartTime() {
        return startTime;
    }
    public void setmStartTime(int startTime) {
        this.startTime = startTime;
    }
    public int getmTotalTime() {
        return totalTime;
    }
    public void setmTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
    public int getmLocation() {
        return location;
    }
    public void setmLocation(int location) {
        this.location = location;
    }
    public int getmStyle() {
        return style;
    }
    public void setmStyle(int style) {
        this.style = style;
    }
    public int getmFullScreen() {
        return fullScreen;
    }
    public void setmFullScreen(int fullScreen) {
        this.fullScreen = fullScreen;
    }
    public String getmDownloadName() {
        return label;
    }
    public void setmDownloadName(String label) {
        this.label = label;
    }
}
