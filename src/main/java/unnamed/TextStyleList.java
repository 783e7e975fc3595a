/*
 * A GenericList of VideoCellInfo entries with extra presentation fields for label, ordering,
 * selection, size, icon, color, position, text and font size. All are plain properties with no
 * checks, so ints default to 0, the flag to false and strings to null. List access, lazy list
 * creation and key-only equality come from GenericList.
 */
package unnamed;

public class TextStyleList extends GenericList<VideoCellInfo> {

    /**
     * Separate from the list's key. GenericList.equals compares only key, so two lists with
     * different labels but the same key are equal.
     */
    private String label;
    /**
     * Nothing in this class or in GenericList.insert orders items by this value; insert places
     * items by the pos it is given.
     */
    private int sortOrder;
    private boolean selectable;
    private int width;
    private int height;
    private String icon;

    private String color;
    /**
     * x and y are stored as given. Nothing here ties them to width and height or clamps them.
     */
    private int x;
    private int y;
    private String text;
    private int fontSize;

    public int getSortOrder() {
        return sortOrder;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

}
