/*
 * Holds a named group of DownloadInfo items for a sectioned list, through the SectionDataInterface
 * contract. The constructor fixes the name and starts an empty list, and the other methods add,
 * read, count or clear items in order.
 */
package com.priravan.market.model;

import com.priravan.market.ui.adapter.SectionDataInterface;

import java.util.ArrayList;
import java.util.List;

public class DownloadGroupInfo implements SectionDataInterface<DownloadInfo>{
    private List<DownloadInfo> mItems;
    private CharSequence mGroupName;

    public DownloadGroupInfo(CharSequence groupName) {
        mGroupName = groupName;
        mItems = new ArrayList<DownloadInfo>();
    }

    public CharSequence getGroupName() {
        return mGroupName;
    }

    @Override
    public int size() {
        return mItems.size();
    }

    public void addItem(DownloadInfo info) {
        mItems.add(info);
    }

    /**
     * Inserts and shifts later items right; ArrayList throws IndexOutOfBoundsException unless 0 <=
     * position <= size().
     */
    public void addItem(int position, DownloadInfo info) {
        mItems.add(position, info);
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= position < size().
     */
    public DownloadInfo getItem(int position) {
        return mItems.get(position);
    }

    public void clearItems() {
        mItems.clear();
    }

}
