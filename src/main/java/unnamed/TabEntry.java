package unnamed;

/**
 * A tab with a title, link, order and an int state; the order can be set but has no getter here.
 */
public class TabEntry {
    private int order;// 顺序
    private String title;// tab名称
    private String link;// 链接地址
    private int state;// 选中状态

    /**
     * Sets state to 1 and leaves order at 0; the no-argument constructor leaves state at 0 and
     * title and link null.
     */
    public TabEntry(String title2, String txtUrl) {
        this.title = title2;
        this.link = txtUrl;
        state = 1;
    }

    public TabEntry() {
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public int getState() {
        return state;
    }

    public void setTitle(String title2) {
        title = title2;
    }

    public void setLink(String link2) {
        link = link2;
    }

    public void setState(int state2) {
        state = state2;
    }

    public void setOrder(int order2) {
        order = order2;
    }

}
