package com.priravan.market.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One line of the safety and ad report (OSAE) of an app: its type (official, safe, ads, no ads, free, free by chapter) and text.
 */
public class AppOsaeInfo {
    public static final int TYPE_OFFICAL = 1;
    public static final int TYPE_SAFE = 2;
    public static final int TYPE_AD = 3;
    public static final int TYPE_AD_NO = 4;
    public static final int TYPE_FREE = 5;
    public static final int TYPE_FREE_BY_CHAPTER = 6;

    /**
     * The report keys the server sends, and the type each stands for. Entries with other keys are
     * dropped.
     */
    public static final Map<String, Integer> keys;

    static {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("offical", TYPE_OFFICAL);
        map.put("safe", TYPE_SAFE);
        map.put("ad", TYPE_AD);
        map.put("ad_no", TYPE_AD_NO);
        map.put("free", TYPE_FREE);
        map.put("free_by_chapter", TYPE_FREE_BY_CHAPTER);
        keys = Collections.unmodifiableMap(map);
    }

    private String descriptionText;

    private String iconUrl;

    private int osaeType;

    private int colorType;

    private String descriptionUrl;

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getOsaeType() {
        return osaeType;
    }

    /** The tag list's names for getOsaeType and getDescriptionText. */
    public int getType() {
        return getOsaeType();
    }

    public String getText() {
        return getDescriptionText();
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setOsaeType(int osaeType) {
        this.osaeType = osaeType;
    }
}
