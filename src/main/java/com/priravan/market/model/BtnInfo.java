/*
 * Holds a server-described button's text, image address and integer state as plain fields; state
 * is 0 and the strings are null until set.
 */
package com.priravan.market.model;

/**
 * A button as the server describes it: text, picture and state.
 */
public class BtnInfo {
    private String imgUrl;

    private int state;

    private String text;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }
}
