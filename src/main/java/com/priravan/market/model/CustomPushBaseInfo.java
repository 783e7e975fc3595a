package com.priravan.market.model;

/**
 * Base of the custom pushes (dialogs and overlays) the server answers with: an id (0 when there
 * is none) and the kind of push.
 */
public class CustomPushBaseInfo extends BaseInfo {
    protected int mId;
    private int type;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
