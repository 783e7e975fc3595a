/*
 * Feeds a MarketGridView with category tags and marks the tag whose name equals the last selected
 * name. setSelectedItem stores that name and triggers a redraw, and getHolder compares each tag's
 * name against it while binding. Tags with an empty name are shown but disabled. The whole list is
 * held in memory, so load-more is off and only a cached end-of-list view is offered.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.CategoryTagHolder;
import com.priravan.market.ui.widget.MarketGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryTagAdapter extends ImageListAdapter {

	private MarketBaseActivity mActivity;
	private List<CategoryTag> mCategoryTag;
	/**
	 * Starts as an empty string so getHolder can call equals on it; setSelectedItem must therefore
	 * be given a non-null name.
	 */
	private String lastSelectedTagName = "";
	private View mEndView;

	public CategoryTagAdapter(MarketBaseActivity activity, List<CategoryTag> tagList, MarketGridView listView) {
		super(activity);
		mActivity = activity;
		// A null tag list becomes an empty one, so getItemCount returns 0.
		if (tagList == null) {
			tagList = new ArrayList<CategoryTag>();
		}
		mCategoryTag = tagList;
		setMoreEnabled(false);
		setListView(listView);
	}

	public void setSelectedItem(String lastSelectedTagName) {
		this.lastSelectedTagName = lastSelectedTagName;
		notifyDataSetChanged();
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem recycle) {
		Object obj = getItem(position);
		if (!(obj instanceof CategoryTag)) {
			return null;
		}
		CategoryTag tag = (CategoryTag) obj;
		CategoryTagHolder holder;
		if (recycle instanceof CategoryTagHolder) {
			holder = (CategoryTagHolder) recycle;
		} else {
			holder = new CategoryTagHolder(mActivity, tag);
		}
		// setData runs on reused and new holders alike, so a recycled cell shows the current tag.
		holder.setData(tag);
		holder.setSelected(lastSelectedTagName.equals(tag.getTagName()));
		return holder;
	}
	
	@Override
	public boolean isEnabled(int position) {
		CategoryTag tag = (CategoryTag)getItem(position);
		// Tags with a blank name cannot be clicked.
		return !tag.getTagName().equals("");
	}

	@Override
	public int getItemCount() {
		return mCategoryTag.size();
	}

	@Override
	protected int onLoadMore(int page, int pageSize) {
		return 0;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public View getEndView(int position, View recycle, ViewGroup parent) {
		// The end view is inflated once, and the same instance is returned on every call.
		if (mEndView == null) {
			mEndView = mActivity.inflate(R.layout.list_to_end);
		}
		return mEndView;
	}

	@Override
	public Object getItem(int position) {
		return mCategoryTag.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getMoreView(int position, View recycle, ViewGroup parent) {
		return null;
	}

}
