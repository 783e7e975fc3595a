/*
 * Adds display settings to a BaseGroupInfo of RecommendInstallInfo entries: a background picture
 * and its GIF form, an icon, a colour, a text, a maximum count and a cid. All are plain fields,
 * and nothing here ties maxCnt to the number of entries in the group.
 */
package com.priravan.market.model;

/**
 * A group of apps recommended for the first installs, with its title, colours and pictures.
 */
public class NewRecommendInstallGroup extends BaseGroupInfo<RecommendInstallInfo> {
    private String bgPic;

    private String bgPicGif;

    private String icon;

    /**
     * Not enforced here: the group's entries are not trimmed to this count.
     */
    private int maxCnt;

    /**
     * Written through setCid only and stored alongside the display values.
     */
    private int cid;

    /**
     * An int stored as sent; it is 0 until setColor is called.
     */
    private int color;

    private String txt;

    public String getBgPic() {
        return bgPic;
    }

    public String getBgPicGif() {
        return bgPicGif;
    }

    public String getIcon() {
        return icon;
    }

    public int getMaxCnt() {
        return maxCnt;
    }

    public int getColor() {
        return color;
    }

    public String getTxt() {
        return txt;
    }

    public void setBgPic(String bgPic) {
        this.bgPic = bgPic;
    }

    public void setBgPicGif(String bgPicGif) {
        this.bgPicGif = bgPicGif;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMaxCnt(int maxCnt) {
        this.maxCnt = maxCnt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
