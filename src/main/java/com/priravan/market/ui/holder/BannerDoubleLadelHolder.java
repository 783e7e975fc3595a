/*
 * Builds a block of up to six labels laid out as three rows of two, each label drawn by its own
 * LabelItemHolder. initView creates every row and holder up front with no data, storing the
 * holders in mItemHolders in left-then-right row order. setupHolder later binds label i of the
 * data to holder i, loads that label's images and shows or hides the rows. The block itself loads
 * no images; each label holder does so during setupHolder.
 */
package com.priravan.market.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BannerDoubleLadelHolder extends BannerBaseHolder<BannerMultipleLabelInfo>
	implements ImageItem {
	
	/**
	 * Must equal 2 * MAX_ROW_COUNT, because setupHolder reads this many holders from mItemHolders
	 * by index.
	 */
	private static final int MAX_ITEM_COUNT = 6;
	private static final int MAX_ROW_COUNT = 3;
	
	private RelativeLayout mRootView;
	
	private LinearLayout mContentView;
	
	private ImageListAdapter mAdapter;
	
	/**
	 * Index i belongs to row i / 2 and is the left label when i is even; index 3, for example, is
	 * the right label of the second row.
	 */
	private List<LabelItemHolder> mItemHolders 
		= new ArrayList<LabelItemHolder>();
	
	public BannerDoubleLadelHolder(MarketBaseActivity context,
			BannerMultipleLabelInfo info, ImageListAdapter adapter) {
		super(context, info);
		mAdapter = adapter;
		initView();
	}

	@Override
	public View getRootView() {
		return mRootView;
	}
	
	private void initView() {
		mRootView = new RelativeLayout(getActivity());
		mRootView.setClickable(false);
		mRootView.setBackgroundDrawable(null);
		
		mContentView = new LinearLayout(getActivity());
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setPadding(0, 0, 0, 0);
		mRootView.addView(mContentView);
		
		for(int i = 0; i < MAX_ROW_COUNT; i++) {
			addLineLadelView(null, null);
		}
	}
	
	public void setupHolder() {
		if(getData() == null) {
			return;
		}
		for(int i = 0; i < MAX_ITEM_COUNT; i ++) {
			LabelItemHolder holder = mItemHolders.get(i);
			LabelItemInfo info = getData().getLadelItem(i);
			if(info != null) {
				holder.setData(info);
				holder.loadImages();
				holder.setupHolder();
				// The label is made visible, and the left label also shows its row again; a
				// missing item later in the row hides it.
				holder.getRootView().setVisibility(View.VISIBLE);
				ViewGroup row = (ViewGroup)holder.getRootView().getParent();
				// Only the left label re-shows a row while any missing label hides it, so a row
				// stays visible only when both its labels exist; with five items the third row is
				// hidden.
				if(row != null && i % 2 == 0) {
					row.setVisibility(View.VISIBLE);
				}
			}else {
				ViewGroup parent = (ViewGroup)holder.getRootView().getParent();
				if(parent != null) {
					parent.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Prepares the layout of one row holding two labels.
	 * @param leftData data of the left label
	 * @param rightData data of the right label
	 */
	private void addLineLadelView(LabelItemInfo leftData, LabelItemInfo rightData) {
		// Row height is the item height plus a divider that is then used as top padding, so each
		// label gets exactly the item height.
		int defRowHeight = getActivity().getThemeDimensionPixel(R.dimen.detail_permission_item_height);
		int dividHeight = getActivity().getDimensionPixel(R.dimen.entry_txt_shutcut_padding_top);
		defRowHeight = defRowHeight + dividHeight;
		LinearLayout rowView = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, defRowHeight);
		rowView.setLayoutParams(params);
		rowView.setOrientation(LinearLayout.HORIZONTAL);
		rowView.setPadding(0, dividHeight, 0, 0);
		
		// Width 0 with weight 1 on both labels splits the row width evenly between them after
		// margins.
		LinearLayout.LayoutParams leftItemParams = new LinearLayout.LayoutParams(
				0, defRowHeight - dividHeight, 1f);
		LinearLayout.LayoutParams rightItemParams = new LinearLayout.LayoutParams(
				0, defRowHeight - dividHeight, 1f);
		
		leftItemParams.leftMargin = getActivity().getDimensionPixel(
				R.dimen.entry_txt_shutcut_margin) + 1;
		leftItemParams.gravity = Gravity.CENTER_VERTICAL;
		
		rightItemParams.leftMargin = getActivity().getDimensionPixel(
				R.dimen.entry_txt_shutcut_margin);
		rightItemParams.rightMargin = getActivity().getDimensionPixel(
				R.dimen.entry_txt_shutcut_margin);
		rightItemParams.gravity = Gravity.CENTER_VERTICAL;
		
		for(int i = 0; i < 2; i++) {
			// Each label forwards its path node to getDoubleLableNode of this block.
			LabelItemHolder holder = new LabelItemHolder(getActivity(), i == 0 ? leftData : rightData,
					0, mAdapter, isInHeader) {
				@Override
				public int getLableNode() {
					return BannerDoubleLadelHolder.this.getDoubleLableNode();
				}
			};
			rowView.addView(holder.getRootView(), i == 0 ? leftItemParams : rightItemParams);
			mItemHolders.add(holder);
		}
		mContentView.addView(rowView);
	}
	
	@Override
	protected boolean shouldDisplayImage() {
		// Image display follows the show-icon setting.
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}

	@Override
	public void loadImages() {
	}
	
	@Override
	public void cancelLoadImages() {
	}
	
	/**
	 * Path node shared by all labels; 0 here.
	 */
	public int getDoubleLableNode() {
		return 0;
	}

}
