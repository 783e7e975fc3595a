/*
 * Extends the app item record with a second label, a sort index, a tag list and a category. tags
 * is stored and returned by reference, so later changes to the caller's list show through.
 */
package unnamed;

import java.util.List;

/**
 * 视频信息
 */
public class VideoInfo extends AppItemInfo {

    /**
     * Separate from the inherited label field and read only through getLabel2.
     */
    private String label2;
    /** 排序号 */
    private int sortIndex;
    private List<String> tags;
    private String category;

    public int getSortIndex() {
        return sortIndex;
    }

    public String getLabel2() {
        return label2;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getCategory() {
        return category;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
