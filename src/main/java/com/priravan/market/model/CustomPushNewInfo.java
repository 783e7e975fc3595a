/*
 * Holds the content of one newer-style push: tip, text, icon, button label, jump JSON, timeout and
 * a close-control code. Like CustomPushInfo it parses the jump JSON through LaunchManager when it
 * is set, but it hands the result to the inherited setLaunchInfo instead of keeping its own field.
 */
package com.priravan.market.model;

import com.priravan.market.control.LaunchManager;

import org.json.JSONObject;

public class CustomPushNewInfo extends CustomPushBaseInfo {

    public static final int CLOSE_TAG_NEVER_SHOW = 1;
    public static final int CLOSE_TAG_SHOW = 2;
    
    private String mTips;// 激活tips
    private String mText;// 推送文案
    private String mIconUrl;// 推送图标
    private String mBtnText;// 推送按钮文案
    private JSONObject mGeneralJump;// 启动信息
    private int mTimeout;// 关闭时间
    private int mCloseControl;// 关闭控制

    public String getTips() {
        return mTips;
    }

    public void setTips(String mTips) {
        this.mTips = mTips;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public JSONObject getGeneralJump() {
        return mGeneralJump;
    }

    /**
     * Each call parses again and replaces the inherited launch info. Later edits to the same
     * JSONObject are not parsed until this setter runs again.
     */
    public void setGeneralJump(JSONObject mGeneralJump) {
        this.mGeneralJump = mGeneralJump;
        setLaunchInfo(LaunchManager.getInstance().parseLaunch(mGeneralJump));
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
    }
    
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public String getBtnText() {
        return mBtnText;
    }

    public void setBtnText(String mBtnText) {
        this.mBtnText = mBtnText;
    }
    
    public int getCloseControl() {
        return mCloseControl;
    }

    /**
     * Takes any int; CLOSE_TAG_NEVER_SHOW and CLOSE_TAG_SHOW are the two named values.
     */
    public void setCloseControl(int mCloseControl) {
        this.mCloseControl = mCloseControl;
    }

    @Override
    public String toString() {
        return "CustomPushNewInfo [mTips=" + mTips + ", mText=" + mText + ", mIconUrl=" + mIconUrl + ", mBtnText=" + mBtnText
                + ", mGeneralJump=" + mGeneralJump + ", mTimeout=" + mTimeout + "]";
    }
}
