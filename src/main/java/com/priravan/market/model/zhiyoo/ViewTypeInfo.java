package com.priravan.market.model.zhiyoo;

import android.os.Parcel;

/**
 * Base of the items of the forum lists: the view type picks the row layout.
 */
public class ViewTypeInfo {
    private int viewType;

    public ViewTypeInfo() {
    }

    /**
     * Reads what writeToParcel wrote.
     */
    protected ViewTypeInfo(Parcel in) {
        viewType = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
