/*
 * Groups app update entries under a name for a sectioned list. It also holds a tag and expand and
 * select flags, and the adapter interface reads its size. Two groups are matched by name.
 */
package com.priravan.market.model;

import com.priravan.market.ui.adapter.SectionDataInterface;

import java.util.List;

public class UpdateGroupInfo implements SectionDataInterface<AppUpdateInfo> {
    private String groupName;
    private List<AppUpdateInfo> items;


    /**
     * Both flags start true, so a new group is shown expanded and selected until a setter changes
     * them.
     */
    protected int mTag;
    protected boolean mExpand = true;
    protected boolean mSelected = true;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<AppUpdateInfo> getItems() {
        return items;
    }

    public void setItems(List<AppUpdateInfo> items) {
        this.items = items;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean mExpand) {
        this.mExpand = mExpand;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @Override
    public int size() {
        // A group whose items were never set reports 0 rather than throwing. A set list reports
        // its current length, so changes to that list show up here.
        return items == null ? 0 : items.size();
    }

    /**
     * Compares equal to itself, or to a BaseGroupInfo or UpdateGroupInfo with the same name.
     * Throws NullPointerException when groupName is null. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The UpdateGroupInfo check comes first, so a name match against either type returns
        // before the final false.
        if (o instanceof UpdateGroupInfo) {
            return this.groupName.equals(((UpdateGroupInfo) o).getGroupName());
        }
        if (o instanceof BaseGroupInfo) {
            return this.groupName.equals(((BaseGroupInfo) o).getGroupName());
        }
        return false;
    }
}
