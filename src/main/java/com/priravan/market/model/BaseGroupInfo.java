/*
 * Groups a named list of items for a sectioned adapter, along with an id (cid) and an int tag.
 * Most accessors create the list on first use, so callers get an empty list rather than null.
 * size() instead reports 0 without creating the list.
 */
package com.priravan.market.model;

import com.priravan.market.ui.adapter.SectionDataInterface;

import java.util.ArrayList;
import java.util.List;

public class BaseGroupInfo<Item> extends BaseInfo implements SectionDataInterface<Item> {

	protected List<Item> mItems;
	protected String groupName;
	protected int cid;
	protected int mTag;

	public int getTag() {
		return mTag;
	}

	public void setTag(int tag) {
		this.mTag = tag;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<Item> getItems() {
		if (mItems == null) {
			mItems = new ArrayList<Item>();
		}
		return mItems;
	}

	public List<Item> getList() {
		return getItems();
	}

	/**
	 * Replaces an existing slot and returns the previous item. An index outside 0 to size-1
	 * changes nothing and returns null.
	 */
	public Item setItem(int index, Item item) {
		if (mItems == null) {
			mItems = new ArrayList<Item>();
		}
		if (index >= 0 && index < mItems.size()) {
			return mItems.set(index, item);
		}
		return null;
	}

	public Item getItem(int index) {
		if (mItems == null) {
			mItems = new ArrayList<Item>();
		}
		if (index >= 0 && index < mItems.size()) {
			return mItems.get(index);
		}
		return null;
	}

	public void setItems(List<Item> items) {
		mItems = items;
	}

	/**
	 * Skips null items and items already present. A negative index is read as -(position)-1, so -3
	 * inserts at 2, while a non-negative index inserts after that position, so 2 inserts at 3. The
	 * resulting position must lie within 0 to size, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void addInfo(Item item, int index) {
		if (mItems == null) {
			mItems = new ArrayList<Item>();
		}
		if (item == null || mItems.contains(item)) {
			return;
		}
		if (index < 0) {
			mItems.add(-index - 1, item);
		} else {
			mItems.add(index + 1, item);
		}
	}

	/**
	 * Unlike addInfo(item, index), this appends nulls and duplicates as given.
	 */
	public void addInfo(Item item) {
		if (mItems == null) {
			mItems = new ArrayList<Item>();
		}
		mItems.add(item);
	}

	public void addAllInfo(List<Item> items) {
		if (mItems == null) {
			mItems = new ArrayList<Item>();
		}
		mItems.addAll(items);
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	@Override
	public int size() {
		if (mItems != null) {
			return mItems.size();
		}
		return 0;
	}

	public Object getChildItem(int groupPosition) {
		if (groupPosition < mItems.size()) {
			return mItems.get(groupPosition);
		}
		return null;
	}

	/**
	 * Two groups are equal when their group names are equal; items, cid and tag are ignored.
	 */
	public boolean equals(Object other) {
		if (other instanceof BaseGroupInfo) {
			return this.groupName.equals(((BaseGroupInfo) other).getGroupName());
		}
		return false;
	}
}
