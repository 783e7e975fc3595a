package com.priravan.market.model.zhiyoo;

/**
 * A label of a post: its text and type.
 */
public class LabelInfo {
    private String text;

    private int type;

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }
}
