/*
 * A serializable title with an int index and a checked flag; fields start as 0, null and false,
 * and setters store values without checks.
 */
package unnamed;

import java.io.Serializable;

/**
 * <p>
 * 实体类-包含标题和索引
 * </p>
 */
public class TitleIndex implements Serializable {
    private int index;
    private String title;
    private boolean checked;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
