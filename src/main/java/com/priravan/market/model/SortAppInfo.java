/*
 * Base for app entries in sorted local lists. It adds an index letter, a creation time, an install
 * state with its display text, a selection flag, and the APK path with a damage flag.
 * setHeadLetter normalizes the letter used for grouping. getStateText turns the state into a
 * localized label through the application's string resources.
 */
package com.priravan.market.model;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;

import unnamed.FormatUtils;

public abstract class SortAppInfo extends AppInfo {
    // 首字母
    protected String headLetter;
    // 创建时间
    protected long createTime;
    // 应用状态
    protected AppState appState = AppState.none;
    // 是否选中
    protected boolean selected = false;

    // 安装包路径
    protected String apkPath;
    // 安装包是否损坏
    protected boolean isDamage = false;

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public boolean getIsDamage() {
        return isDamage;
    }

    public void setIsDamage(boolean isDamage) {
        this.isDamage = isDamage;
    }

    /**
     * Size the lists sort and show: the measured app size (for a local APK, its file length).
     */
    public long getAppTotalsize() {
        return getAppSize();
    }

    public static enum AppState {
        none, same, damaged, oldVersion, installed, newVersion, uninstalled
    }

    /**
     * For every state except none, the label comes through MarketApplication.getApplication().
     * none, and any unlisted value, give FormatUtils.EMPTY.
     */
    public String getStateText() {
        String text = FormatUtils.EMPTY;
        switch (appState) {
            case none:
                text = FormatUtils.EMPTY;
                break;
            case same:
                text = MarketApplication.getApplication().getString(R.string.local_same);
                break;
            case damaged:
                text = MarketApplication.getApplication().getString(R.string.local_damaged);
                break;
            case oldVersion:
                text = MarketApplication.getApplication().getString(R.string.local_old);
                break;
            case installed:
                text = MarketApplication.getApplication().getString(R.string.local_installed);
                break;
            case newVersion:
                text = MarketApplication.getApplication().getString(R.string.local_new);
                break;
            case uninstalled:
                text = MarketApplication.getApplication().getString(R.string.local_uninstall);
                break;

            default:
                break;
        }
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAppState(AppState appState) {
        this.appState = appState;
    }

    public String getHeadLetter() {
        return headLetter;
    }

    /**
     * Stores "#" for a null, empty or whitespace-only name, and for a name whose first character
     * is not an ASCII letter. Otherwise it stores the whole name uppercased, not just its first
     * letter. So "wechat" becomes "WECHAT", while " app" gives "#" because the leading space is
     * what gets tested, and "9game" also gives "#".
     */
    public void setHeadLetter(String name) {
        if (name == null || "".equals(name.trim())) {
            this.headLetter = "#";
        } else {
            char c = name.charAt(0);
            if ((c <= 'Z' && c >= 'A') || (c <= 'z' && c >= 'a')) {
                this.headLetter = name.toUpperCase();
            } else {
                this.headLetter = "#";
            }
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "SortAppInfo {headLetter=" + headLetter + ", mCreateTime=" + createTime + ", appState=" + appState
                + ", isSelected=" + selected + "}\n" + super.toString();
    }
}
