package unnamed;

import java.io.Serializable;

/**
 * A serializable, cloneable channel entry with an id, name, sort index and selected and editable
 * flags; the copy constructor and duplicate both give a separate object with the same field
 * values.
 */
public class ChannelItem implements Serializable, Cloneable {
    private int channelId;
    private String channelName;
    private int orderId;// 排序索引
    private boolean selected;
    private boolean editable;

    /**
     * A new channel starts selected and not editable.
     */
    public ChannelItem() {
        selected = true;
    }

    /**
     * Copies all five fields through the getters; item must not be null.
     */
    public ChannelItem(ChannelItem item) {
        editable = item.isEditable();
        channelId = item.getChannelId();
        channelName = item.getChannelName();
        orderId = item.getOrderId();
        selected = item.isSelected();
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getOrderId() {
        return orderId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChannelId(int channelId1) {
        // Integer.valueOf boxes the int and the assignment unboxes it again, so the stored value
        // equals the argument.
        this.channelId = Integer.valueOf(channelId1);
    }

    public void setChannelName(String channelName1) {
        this.channelName = channelName1;
    }

    public void setOrderId(int orderId1) {
        this.orderId = Integer.valueOf(orderId1);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable1) {
        this.editable = editable1;
    }

    public void setSelected(boolean selected1) {
        this.selected = selected1;
    }

    @Override
    public String toString() {
        return "ChannelItem [id=" + channelId + ", name=" + channelName + ", editable=" + editable + ", selected="
                + selected + ", orderId=" + orderId + "]";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * Object.clone makes a field-by-field copy and cannot throw here because the class implements
     * Cloneable; the name string is shared by both copies.
     */
    public ChannelItem duplicate() throws CloneNotSupportedException {
        ChannelItem copy = (ChannelItem) super.clone();
        return copy;
    }
}
