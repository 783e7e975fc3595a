/*
 * Describes a slot by title, position, count and order id; the order id can be set but has no
 * getter here, and the other three are plain accessors.
 */
package unnamed;

/**
 * 广告slot
 */
public class SlotInfo {
    private String title;
    private int position;
    private int count;
    private int orderId;

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position1) {
        this.position = position1;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

}
