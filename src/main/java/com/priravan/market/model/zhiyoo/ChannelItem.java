package com.priravan.market.model.zhiyoo;

import java.io.Serializable;

/**
 * A channel of the forum channel bar: its id and name, its place in the bar, whether the user has
 * picked it and whether it may be moved.
 */
public class ChannelItem implements Serializable {
    private int id;
    private String name;
    private int orderId;// 排序索引
    private boolean selected;
    private boolean editable;

    /**
     * New items start selected.
     */
    public ChannelItem() {
        selected = true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public String toString() {
        return "ChannelItem [id=" + id + ", name=" + name + ", editable=" + editable + ", selected="
                + selected + ", orderId=" + orderId + "]";
    }
}
