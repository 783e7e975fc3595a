package com.priravan.market.model.zhiyoo;

/**
 * A title row in the forum lists.
 */
public class TitleInfo extends ViewTypeInfo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
