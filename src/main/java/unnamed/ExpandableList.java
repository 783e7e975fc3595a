/*
 * Holds a list of point records with a flag that starts collapsed and can be set to expanded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 可展开的列表
 * </p>
 */
public class ExpandableList {
    private boolean expanded = false;// 是否展开，默认折叠
    /**
     * Starts as an empty list, so getItems does not return null unless setItems is given null.
     */
    private List<PointRecord> items = new ArrayList<PointRecord>();

    public List<PointRecord> getItems() {
        return items;
    }

    public void setItems(List<PointRecord> list) {
        this.items = list;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
