/*
 * Standard list section header, inflated from section_header_item, with a name, an item count, an
 * optional arrow icon and a "more" label inside a container. The constructor inflates the layout
 * once and caches each child view in a field. The public setters then change the text, visibility
 * and backgrounds of those cached views, and most of them return early when a view is absent. One
 * listener, set directly or through setSectionArrowArea, receives taps anywhere on the root view.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.ui.MarketBaseActivity;

public class SectionHeaderHolder<Data> extends BaseHolder<Data> implements
		ImageItem {
	public interface ISectionHeaderClickListener {
		public void onSectionHeaderClick();
	}

	/**
	 * Read when a click happens rather than captured when the handler is built, so a listener set
	 * or replaced after construction takes effect on the next tap.
	 */
	private ISectionHeaderClickListener sectionHeaderClickListener;

	protected TextView mTxtSectionName, mTxtItemCount, more_lable;
	protected RelativeLayout more_layout;
	protected ImageView mIvArrow;
	protected View mRootView, mContainer;

	/**
	 * createContentView runs after the base constructor, so a subclass override runs before that
	 * subclass's field initializers and can rely only on fields declared here or above.
	 */
	public SectionHeaderHolder(MarketBaseActivity activity, Data data,
			ImageListAdapter imageListAdapter) {
		super(activity, data, imageListAdapter);
		createContentView();
	}

	/**
	 * A null name is ignored and leaves the earlier text in place, while an empty one clears it.
	 */
	public void setSectionName(CharSequence sectionName) {
		if (sectionName == null)
			return;
		mTxtSectionName.setText(sectionName);
	}

	public void setSectionHeaderClickListener(ISectionHeaderClickListener l) {
		sectionHeaderClickListener = l;
	}

	public void setSectionBackground(Drawable drawable) {
		if (mContainer != null)
			this.mContainer.setBackgroundDrawable(drawable);
	}

	public void setSectionRootBackground(Drawable drawable) {
		if (mRootView != null)
			this.mRootView.setBackgroundDrawable(drawable);
	}

	/**
	 * Fills section_item_count with the number, so 5 becomes that string formatted with 5;
	 * SectionHeaderCommentHolder replaces this with its own string.
	 */
	public void setItemCount(int count) {
		if (mTxtItemCount == null)
			return;
		mTxtItemCount.setText(getThemeResources().getString(
				R.string.section_item_count, count));
	}

	public void setCountText(CharSequence text) {
		if (mTxtItemCount == null)
			return;
		this.mTxtItemCount.setText(text);
	}

	/**
	 * Hiding uses GONE, so the count gives up its space, whereas the label setter below uses
	 * INVISIBLE and keeps the space reserved.
	 */
	public void setSectionItemCountVisible(boolean visible) {
		if (mTxtItemCount == null)
			return;
		mTxtItemCount.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setSectionItemLableVisible(boolean visible) {
		if (more_lable == null)
			return;
		more_lable.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public RelativeLayout getLabelLayout() {
		return more_layout;
	}

	public View getLabelView() {
		return more_lable;
	}

	public void setLabelViewBackGround(Drawable drawable) {
		more_lable.setBackgroundDrawable(drawable);
	}

	public void setSectionItemLableText(CharSequence text) {
		if (more_lable == null)
			return;
		this.more_lable.setText(text);
	}

	public void setSectionArrowRes(int res) {
		if (mIvArrow == null)
			return;
		mIvArrow.setImageResource(res);
	}

	public void setSectionArrowVisible(boolean visible) {
		if (mIvArrow == null)
			return;
		mIvArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setSectionNameVisible(int visible) {
		if (mTxtSectionName == null)
			return;
		mTxtSectionName.setVisibility(visible);
	}

	/**
	 * Reports INVISIBLE when there is no name view, so callers treat a missing view as not shown.
	 */
	public int getSectionNameVisible() {
		if (mTxtSectionName != null) {
			return mTxtSectionName.getVisibility();
		}
		return View.INVISIBLE;
	}

	/**
	 * Applies the icon, then the visibility, then the listener; passing a null listener also
	 * clears any earlier one, and taps on the header are then ignored.
	 */
	public void setSectionArrowArea(boolean visible, int res,
			ISectionHeaderClickListener l) {
		setSectionArrowRes(res);
		setSectionArrowVisible(visible);
		setSectionHeaderClickListener(l);
	}

	protected View createContentView() {
		mRootView = inflate(R.layout.section_header_item);
		mContainer = mRootView.findViewById(R.id.section_container);
		mTxtSectionName = (TextView) mRootView
				.findViewById(R.id.txt_section_name);
		mTxtItemCount = (TextView) mRootView.findViewById(R.id.txt_item_count);
		mIvArrow = (ImageView) mRootView.findViewById(R.id.iv_arrow);
		more_lable = (TextView) mRootView.findViewById(R.id.more_lable);
		more_layout = (RelativeLayout) mRootView
				.findViewById(R.id.more_layout);
		// One handler covers the whole header and reads the listener field on each tap, so setting
		// a listener later needs no rewiring.
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sectionHeaderClickListener != null)
					sectionHeaderClickListener.onSectionHeaderClick();
			}
		});
		return mRootView;
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void loadImages() {

	}

	@Override
	public void cancelLoadImages() {

	}
}
