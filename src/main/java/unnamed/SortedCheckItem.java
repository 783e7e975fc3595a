/*
 * Category item data on BaseInfo: sort order, total count, a checked flag and a label.
 */
package unnamed;

/**
 * 分类的一个item对应的Data
 */
public class SortedCheckItem extends BaseInfo{
    
    /**
     * sortOrder and totalCount both default to 0; their setters accept any int.
     */
    private int sortOrder;
    
    private int totalCount;
    
    //如果是全部分类的时候，选中的分类。 
    private boolean checked;
    
    /**
     * Null until setLabel; no default text is supplied.
     */
    private String label;

    public int getSortOrder() {
        return sortOrder;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getLabel() {
        return label;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    
}
