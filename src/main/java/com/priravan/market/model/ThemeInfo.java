/*
 * App entry for a theme, with a title, preview URL, checked mark, existence flag, logo URL and
 * MD5, plus a fixed file type.
 */
package com.priravan.market.model;

import android.os.Parcelable;

public class ThemeInfo extends AppInfo implements Parcelable {
    /**
     * Title and preview URL start as empty strings rather than null, and checked starts false.
     */
    private String themeTitle = "";// 主题名称
    private String previewUrl = "";
    private boolean checked = false;// 是否选择中

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Always reports file type 0, whatever file-type value was set on the inherited app data.
     */
    @Override
    public int getFileType() {
        return 0;
    }

    private boolean exists;
    private String logoUrl;
    private String md5;
    public boolean isExists() {
        return exists;
    }
    public void setExists(boolean exists) {
        this.exists = exists;
    }
    public String getLogoUrl() {
        return logoUrl;
    }
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
    public String getMd5() {
        return md5;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
