/*
 * Adds an index and an enabled switch to PrizeBaseInfo, with a field-by-field copy that clone
 * uses.
 */
package unnamed;

public class ToggleItem extends PrizeBaseInfo {

    private int index = 0;
    private boolean enabled = false;

    /**
     * Builds a new object through copy instead of calling the superclass clone, so no
     * CloneNotSupportedException can arise from it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Copies index, enabled and the listed PrizeBaseInfo values one by one through getters and
     * setters; any PrizeBaseInfo value not listed here keeps its default in the copy.
     */
    public ToggleItem copy() {
        ToggleItem dataItem = new ToggleItem();
        dataItem.setEnabled(isEnabled());
        dataItem.setIndex(getIndex());
        
        dataItem.setPrId(getPrId());
        dataItem.setPrType(getPrType());
        dataItem.setPrFrom(getPrFrom());
        dataItem.setPrName(getPrName());
        dataItem.setPrImgUrl(getPrImgUrl());
        dataItem.setPrRemark(getPrRemark());
        dataItem.setUseWay(getUseWay());
        dataItem.setUseRange(getUseRange());
        dataItem.setCreateTime(getCreateTime());
        dataItem.setUpdateTime(getUpdateTime());
        dataItem.setPrQty(getPrQty());
        dataItem.setPrValue(getPrValue());
        dataItem.setStatus(getStatus());
        dataItem.setSoftPkgName(getSoftPkgName());
        return dataItem;
    }
}
