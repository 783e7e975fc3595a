package com.priravan.market.model;

/**
 * Base of the custom pushes (dialogs and overlays) the server answers with: an id (0 when there
 * is none) and the kind of push.
 */
public class CustomPushBaseInfo extends BaseInfo {
    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
