package com.priravan.market.model.zhiyoo;

import java.util.List;

/**
 * The daily recommendation block of the forum home: its icon and the posts of the day.
 */
public class DailyRecommendInfo extends ViewTypeInfo {
    private List<CommonInfo> data;

    private String icon;

    public List<CommonInfo> getData() {
        return data;
    }

    public void setData(List<CommonInfo> data) {
        this.data = data;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
