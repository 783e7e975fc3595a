/*
 * Adds a row of at most four tappable tag labels under the inherited app-info list item, and opens
 * a category or tag screen when one is tapped. Each constructor calls the superclass and then
 * initView. initView puts a HorizontalTagLayout into the bottom area and fills it with four
 * SimpleTextViews. setupAppTagsInfoHolders binds the AppInfo's tags to those labels and asks the
 * layout to place them again. HorizontalTagLayout keeps its children in one row and collapses any
 * child that does not fit the width.
 */
package com.priravan.market.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.CommonUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.SimpleTextView;

import java.util.List;

public class AppInfoWithLableHolder extends AppInfoHolder {

	/**
	 * Holds the AppInfo's own tag list rather than a copy, so the null removals below act on the
	 * data object.
	 */
	private List<TagInfo> tagList;
	private static final int COMMON = 0;
	private static final int CATEGORY = 1;

	/**
	 * Size of the fixed label pool built in createTvLableLayout; tags after the fourth are never
	 * shown.
	 */
	private static final int LABLE_DISPLAY_UPPER = 4;
	private HorizontalTagLayout mTags;
	private SimpleTextView[] tvs = new SimpleTextView[LABLE_DISPLAY_UPPER];
	private View containerBottomView = null;

	public AppInfoWithLableHolder(MarketBaseActivity activity,
			ImageListAdapter adapter, AppInfo info) {
		super(activity, adapter, info);
		initView();
	}

	public AppInfoWithLableHolder(MarketBaseActivity activity,
			ImageListAdapter adapter, AppInfo info, int cateId,
			int singleTagId) {
		super(activity, adapter, info);
		initView();
	}

	public AppInfoWithLableHolder(MarketBaseActivity activity,
			ImageListAdapter adapter, AppInfo info,
			boolean adapterDisplayBoundary) {
		super(activity, adapter, info, adapterDisplayBoundary);
		initView();
	}

	/**
	 * Needs the superclass to have built the container already, since it looks up the bottom area
	 * by the id that createContentBottomView assigns and casts it to ViewGroup to append the tag
	 * row.
	 */
	public void initView() {
		View container = getContainer();

		android.widget.RelativeLayout.LayoutParams layoutTags = new android.widget.RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		containerBottomView = container.findViewById(R.id.grp_content_bottom);

		// Gap between labels in pixels, converted from 6 dp so it scales with screen density.
		int margin = getActivity().dip2px(6.0f);
		mTags = new HorizontalTagLayout(getActivity());
		mTags.setSpacing(margin);
		((ViewGroup) containerBottomView).addView(mTags, layoutTags);

		createTvLableLayout();
	}

	/**
	 * Creates the labels once with wrap-content size; later binding only changes their text, tag
	 * and visibility and never adds or removes views.
	 */
	private void createTvLableLayout() {

		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = getActivity().dip2px(4.0f);
		for (int i = 0; i < LABLE_DISPLAY_UPPER; i++) {
			tvs[i] = new SimpleTextView(getActivity());
			tvs[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.text_size_14_pt));
			tvs[i].setTextColor(getActivity().getThemeColorStateList(R.color.tag_item_color));
			tvs[i].setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_open_old));
			tvs[i].setPadding(margin, 0, margin, 0);

			mTags.addView(tvs[i], mLayoutParams);
		}
	}
	
	/**
	 * Nulls in the tag list are removed in place, so the AppInfo's own list shrinks. An empty list
	 * hides all labels and returns early.
	 */
	public void setupAppTagsInfoHolders() {

		// A missing AppInfo or tag list is treated like an empty one; INVISIBLE labels still keep
		// their width in the row.
		if (getData() == null || ((AppInfo) getData()).getTagList() == null) {
			for (int i = 0; i < tvs.length; i++) {
				tvs[i].setVisibility(View.INVISIBLE);
			}
			return;
		}
		tagList = ((AppInfo) getData()).getTagList();

		if (tagList.size() == 0) {
			for (int i = 0; i < tvs.length; i++) {
				tvs[i].setVisibility(View.INVISIBLE);
			}
			return;
		}

		for (int i = 0; i < tvs.length; i++) {
			if ((i < tagList.size())) {
				TagInfo tags = tagList.get(i);

				// Drops consecutive nulls at index i so the next real tag slides into this slot.
				// For [A, null, B], slot 0 shows A, slot 1 removes the null and shows B, and slots
				// 2 and 3 run past the shorter list and become INVISIBLE.
				while (tags == null) {
					tagList.remove(i);
					if (i >= tagList.size()) {
						break;
					}
					tags = tagList.get(i);
				}
				// Still null only when the removals emptied the rest of the list.
				if (tags == null) {
					tvs[i].setVisibility(View.INVISIBLE);
				} else {
					tvs[i].setVisibility(View.VISIBLE);
					// The TagInfo is stored on the view, so the listener reads this slot's tag
					// when the tap happens.
					tvs[i].setTag(tags);
					tvs[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Ignores a second tap within 500 ms, so one gesture opens only one
							// screen.
							if (CommonUtils.isDoubleClick(500)) {
								return;
							}
							
							Object obj = v.getTag();
							
							if (!(obj instanceof TagInfo)) {
								return;
							}
							PathAnalysis.append(42008590L);
							TagInfo t = (TagInfo) obj;
							Intent intent = new Intent(getActivity(),
									CategoryDetailActivity.class);
							// 类型1是分类，传分类id；类型0是标签，传标签id
							if (t.getType() == 1) {
								// A category tag with request mode 0 is keyed by the app's file
								// type and the ebook title and is sent as a hot tag request. Other
								// category tags pass their own id, and Integer.parseInt throws
								// NumberFormatException if that id is not a decimal integer.
								if (t.getTagRequest() == 0) {
									intent.putExtra(
											"EXTRA_CATE_ID",
											getData().getFileType());
									intent.putExtra(
											"EXTRA_CATE_NAME",
											getActivity()
													.getString(R.string.ebook));
									intent.putExtra(
											"EXTRA_TAG_NAME",
											t.getKeywords());
									intent.putExtra(
											"EXTRA_TAG_TYPE_FOR_REQUEST",
											0);
									intent.putExtra(
											"EXTRA_IS_HOT",
											true);
								} else {
									intent.putExtra(
											"EXTRA_CATE_ID",
											Integer.parseInt(t.getTagId()));
									intent.putExtra(
											"EXTRA_CATE_NAME",
											t.getKeywords());
								}

								// 传入电子书还是应用的类型
								if (getData().getFileType() == 2) {
									// Soft type is 2 only when the app's file type is 2; every
									// other file type maps to 1.
									intent.putExtra(
											"EXTRA_SOFT_TYPE",
											2);
								} else {
									intent.putExtra(
											"EXTRA_SOFT_TYPE",
											1);
								}
							} else if (t.getType() == 0) {
								intent.putExtra(
										"EXTRA_TAG_ID",
										Integer.parseInt(t.getTagId()));
								intent.putExtra(
										"EXTRA_TAG_NAME",
										t.getKeywords());
							}
							// A tag whose type is neither 0 nor 1 still reaches this call, with an
							// intent that carries no extras.
							getActivity().startActivity(intent);
						}
					});
					tvs[i].setText(tags.getKeywords());
				}

			} else {
				tvs[i].setVisibility(View.INVISIBLE);
			}
			// Marks each label for a fresh layout pass, since its new text may have a different
			// width.
			tvs[i].forceLayout();
		}

		// Re-measures every label against the row's current size and places it again, because the
		// new texts may change which labels fit.
		mTags.reLayout(true);
	}
	
	@Override
	protected boolean useInDiscoverRecommend() {
		return true;
	}
	@Override
	public View createContentBottomView() {
		// Gives the bottom area the grp_content_bottom id that initView searches for, at full
		// width so the tag row can use the whole item width.
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setId(R.id.grp_content_bottom);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}
	
	/**
	 * Single-row flow layout: children go left to right with mSpacing between them, and a child
	 * that does not fit gets an empty frame instead of wrapping to a new line.
	 */
	static final class HorizontalTagLayout extends ViewGroup {

		private int mSpacing;

		public HorizontalTagLayout(Context context) {
			super(context);
		}

		public void setSpacing(int spacing) {
			mSpacing = spacing;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {

			// Reuses the sizes from the last onMeasure pass without measuring the children again.
			reLayout(false);
		}
		
		/**
		 * With isLayout true each child is measured again first, so callers can refresh the row
		 * after changing text outside a normal layout pass.
		 */
		public void reLayout(boolean isLayout){
			// Before the first measure pass the width is 0, so there is nothing to fit against.
			if (getMeasuredWidth() <= 0 ) {
				return;
			}

			final int childCount = getChildCount();
			int columnEnd = 0;
			boolean goToNextRow = false;
			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				// After an overflow, GONE children are collapsed here; INVISIBLE children fall
				// through and keep taking their width.
				if (goToNextRow && child.getVisibility() == View.GONE) {
					child.layout(0, 0, 0, 0);
					continue;
				}
				int prewidth = child.getMeasuredWidth();
				if(isLayout){
					child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
							MeasureSpec.AT_MOST), MeasureSpec
					.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
				}
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				int left = columnEnd;
				int right = left + childWidth;
				// reach the right edge
				if (right > getMeasuredWidth()) {
					// columnEnd still advances by the overflowing child's width, so every later
					// child overflows too. With width 300, spacing 12 and three 100-pixel labels,
					// the first two sit at 0–100 and 112–212, and the third would end at 324, so
					// it gets a 0×0 frame.
					goToNextRow = true;
					child.layout(0, 0, 0, 0);
				} else {
					child.layout(left, getTop(), right, childHeight);
					// A changed width changes the child's frame, and that redraws it by itself;
					// when the width is unchanged, the new text would otherwise not be repainted.
					if(prewidth == childWidth){
						child.invalidate();
					}
				}
				columnEnd = left + childWidth + mSpacing;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			// Available width leaves out horizontal padding, and this width, not the children's
			// total, becomes the measured width.
			final int maxWidth = MeasureSpec.getSize(widthMeasureSpec)
					- getPaddingRight() - getPaddingLeft();
			final int maxHeight = MeasureSpec.getSize(heightMeasureSpec)
					- getPaddingTop() - getPaddingBottom();

			int recursiveWidthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int recursiveHeightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			// EXACTLY is relaxed to AT_MOST so each label wraps its text instead of stretching to
			// the full row.
			if (recursiveWidthSpecMode == MeasureSpec.EXACTLY)
				recursiveWidthSpecMode = MeasureSpec.AT_MOST;
			if (recursiveHeightSpecMode == MeasureSpec.EXACTLY)
				recursiveHeightSpecMode = MeasureSpec.AT_MOST;

			int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth,
					recursiveWidthSpecMode);
			int heightSpec = MeasureSpec.makeMeasureSpec(maxHeight,
					recursiveHeightSpecMode);

			final int childCount = getChildCount();
			int totalHeight = 0;
			for (int i = 0; i < childCount; i++) {
				final View child = getChildAt(i);
				child.measure(widthSpec, heightSpec);
				// only once.
				if (totalHeight == 0) {
					// Row height comes from the first child with a non-zero measured height, plus
					// vertical padding; later children are measured but do not change it.
					totalHeight = child.getMeasuredHeight() + getPaddingTop()
							+ getPaddingBottom();
				}
			}
			setMeasuredDimension(maxWidth, totalHeight);
		}
	}
}
