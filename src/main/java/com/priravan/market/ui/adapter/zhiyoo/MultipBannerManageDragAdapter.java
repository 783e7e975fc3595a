/*
 * Feeds a draggable GridView of LabelItemInfo labels on the multi-label management screen, built
 * on MarketBaseDragAdapter. getItemView binds or creates a LabelSlideItemHodler and sets its look
 * from the base class's drag state. Delete mode shows a shaking remove icon, while the item
 * pending removal, or the last item while hidden, is drawn invisible. The paging hooks return
 * nothing, so the grid shows only the items list.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.ui.BannerMultipleLabelManageActivity;
import com.priravan.market.ui.adapter.MarketBaseDragAdapter;
import com.priravan.market.ui.holder.LabelSlideItemHodler;

import java.util.List;

/**
 * 
 * 接多频道管理页 实现的拖拽功能
 * 
 */
public class MultipBannerManageDragAdapter extends
		MarketBaseDragAdapter<LabelItemInfo> {

	public MultipBannerManageDragAdapter(Context context,
			List<LabelItemInfo> items, GridView gridView) {
		super(context, items, gridView);
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	protected View getItemView(final int position, View convertView,
			ViewGroup parent) {

		final LabelItemInfo product = getItem(position);
		LabelSlideItemHodler item = null;
		// A recycled view carries its holder as the tag of a child view, which the create branch
		// sets on the gif icon.
		if (convertView != null) {
			item = (LabelSlideItemHodler) ((LabelSlideItemHodler) convertView
					.findViewById(3).getTag());
			item.setData(product);
			item.getRootView().clearAnimation();
		} else {
			// Creating a new holder needs the context to be a BannerMultipleLabelManageActivity;
			// any other context fails this cast.
			BannerMultipleLabelManageActivity activity = (BannerMultipleLabelManageActivity) mContext;
			item = new LabelSlideItemHodler(activity, product, this, false, false);
			item.getGifIcon().setTag(item);
		}
		item.setupHolder();
		loadImage(item);

		// 改变拖拽项外观
		View view = item.getRootView();
		view.setBackgroundColor(Color.TRANSPARENT);
		view.findViewById(R.id.manage_page_op);
		if (isInDeleteMode()) {
			item.setOptionViewVisible(true);
			item.setOptionImg(R.drawable.subtract);
			item.doShake();
		} else {
			item.setOptionViewVisible(false);
			item.stopShake();
		}
		// The changed flag is cleared once the held position is redrawn while isItemShow() is
		// false.
		if (isChanged() && (position == getHoldPosition()) && !isItemShow()) {
			setChanged(false);
		}
		if (!isVisible() && (position == -1 + items.size())) {
			view.setVisibility(View.INVISIBLE);
		}
		if (remove_position == position)
			view.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	protected boolean hasBottomOverlay() {
		// 默认不需要分隔线
		return false;
	}

	@Override
	protected int onLoadMore(int start, int count) {
		return 0;
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem item) {
		return null;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void addItem(LabelItemInfo element) {
		items.add(element);
		int mColumns = mContext.getResources().getInteger(R.integer.label_manage_columns);
		// The item is always added, but the grid is refreshed only when the new count does not
		// leave exactly one item on the last row: with 4 columns, reaching 5 or 9 items skips
		// notifyDataSetChanged.
		int i = getCount() % mColumns;
		if (i == 1)
			return;
		notifyDataSetChanged();
	}

	@Override
	public View getMoreView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
