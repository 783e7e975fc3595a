/*
 * Builds a horizontal strip of related-search keyword chips: a fixed label followed by a scroll
 * view holding one clickable TextView per keyword, capped at 20. After the first layout pass it
 * records each chip's measured width and the scroll view's width. The scroll callback combines
 * those widths with the padding and margins to find which chip indices are visible. When scrolling
 * right changes the last visible index, or scrolling left changes the first, analysisDisplay is
 * called for every keyword in the visible range. Chip clicks go to the listener with the chip's
 * index and keyword.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.VersionUtils;
import com.priravan.market.model.RelatedKeywordInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class RelatedSearchHolder extends BaseHolder<List<RelatedKeywordInfo>> {
	private LinearLayout mRootView;
	private ObservableScrollView mScrollView;
	private List<Integer> mWidthArray = new ArrayList<Integer>();
	private int firstPosition = 0;
	private int lastPosition = 0;
	private int mSVwidth = 0;
	private int mPaddingLeft = 0;
	private int mPaddingRight = 0;
	private int itemMargin = 0;

	public View getRootView() {
		return mRootView;
	}

	public RelatedSearchHolder(MarketBaseActivity activity, List<RelatedKeywordInfo> keywords) {
		super(activity, keywords);
		mPaddingLeft = mActivity.dip2px(3);
		// Left padding is 3dp and right padding 7dp. Each chip gets 7dp margins on both sides, so
		// neighbouring chips sit 14dp apart, which getStartPosition and getEndPosition assume.
		mPaddingRight = mActivity.dip2px(7);
		itemMargin = mPaddingRight;
		mWidthArray.clear();
		initView();
	}

	private void initView() {

		mRootView = new LinearLayout(mActivity);
		mRootView.setOrientation(LinearLayout.HORIZONTAL);
		mRootView.setGravity(Gravity.CENTER_VERTICAL);
		mRootView.setBackgroundColor(Color.parseColor("#fafafa"));

		TextView tv = new TextView(mActivity);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(mActivity.dip2px(10), 0, 0, 0);
		tv.setText(mActivity.getThemeString(R.string.all_other_keyword));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_6));
		tv.setTextColor(mActivity.getThemeColor(R.color.search_relative_keyword));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mRootView.addView(tv, layoutParams);

		final LinearLayout groupsView = new LinearLayout(mActivity);
		groupsView.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
		groupsView.setOrientation(LinearLayout.HORIZONTAL);
		groupsView.setGravity(Gravity.CENTER_VERTICAL);
		//控制只显示20条记录
		int length = Math.min(getData().size(), 20);
		
		// At most 20 chips are built. The index captured for each chip is the one later reported
		// to the listener and the one used as an index into the width list.
		for (int i = 0; i < length; i++) {
			final int position = i;
			final RelatedKeywordInfo info = getData().get(i);
			TextView item = new TextView(mActivity);
			item.setText(info.getKeyword());
			item.setTextColor(mActivity.getThemeColor(R.color.search_relative_keyword));
			item.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bt_search_normal));
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(13));
			item.setGravity(Gravity.CENTER);
			item.setPadding(mActivity.dip2px(8), 0, mActivity.dip2px(8), 0);
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = layoutParams.rightMargin = itemMargin;
			groupsView.addView(item, layoutParams);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// listener is read at click time, so setting it after construction still takes
					// effect; while none is set, clicks are ignored.
					if (listener != null) {
						listener.onItemClick(position, info);
					}
				}
			});
		}
		// Over-scroll glow is turned off on Gingerbread and later, and scrollListener is attached
		// to drive the visibility tracking.
		mScrollView = new ObservableScrollView(mActivity);
		//只针对2.3及以上
		if (VersionUtils.hasGingerbread()) {
			mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		//加监听
		mScrollView.setCallbacks(scrollListener);

		mScrollView.addView(groupsView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRootView.addView(mScrollView, layoutParams);

		//加context中监听,这样先执行加入子视图动作呈现，然后再执行这里内容获取size值。
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Chip widths exist only after layout, so they are read here in chip order
				// together with the scroll view's width; the listener then unregisters itself.
				for (int i = 0; i < groupsView.getChildCount(); i++) {
					mWidthArray.add(groupsView.getChildAt(i).getWidth());
				}
				mSVwidth = mScrollView.getWidth();
				groupsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	ObservableScrollView.ScrollCallbacks scrollListener = new ObservableScrollView.ScrollCallbacks() {
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// l is the new horizontal offset, so the visible window runs from l to l + mSVwidth;
			// for example, width 100 and l 0 give the window 0 to 100.
			int startIndex = getStartPosition(l);
			int endIndex = getEndPosition(mSVwidth + l);
			//解析数据
			if (l > oldl && endIndex != lastPosition) {
				// Only a change at the leading edge triggers analysis: moving right with a new
				// last index, or moving left with a new first index.
				analyDisplay(startIndex, endIndex);

			} else if (oldl > l && startIndex != firstPosition) {
				analyDisplay(startIndex, endIndex);
			}

			// Both indices are stored after every scroll event, even when nothing was analysed, so
			// the next comparison uses the latest window.
			firstPosition = startIndex;
			lastPosition = endIndex;
		}
	};

	/**
	 * Walks the chips left to right, adding each width and then both margins, and returns the
	 * first index whose width ends beyond scrollX. A chip counts as scrolled past once its width
	 * ends at or before scrollX, even if its trailing margin is still visible. With padding 3,
	 * margins 7 and widths 50 and 60: scrollX 60 returns 1 (chip 0 ends at 53, or 67 with
	 * margins), and scrollX 0 returns 0. A scrollX past every chip, or an empty width list, gives
	 * 0.
	 */
	public int getStartPosition(int scrollX) {
		int sumWidth = mPaddingLeft;
		for (int i = 0; i < mWidthArray.size(); i++) {
			sumWidth += mWidthArray.get(i);
			if (sumWidth < scrollX) {
				sumWidth += itemMargin * 2;
				if (sumWidth >= scrollX && sumWidth >= scrollX) {
					return i + 1;
				}
			} else if (sumWidth > scrollX) {
				return i;
			} else if (sumWidth == scrollX) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * sumWidth is the right edge of the visible window and scrollX the running chip edge. The
	 * result is the index of the chip whose width, or its trailing margins, reach that edge. With
	 * padding 3, margins 7 and widths 50, 60, 40, an edge of 100 returns 1 (chip 0 ends at 67 with
	 * margins, chip 1 at 127), and an edge of 60 returns 0. An edge past all chips, or an empty
	 * width list, gives 0.
	 */
	public int getEndPosition(int sumWidth) {
		int scrollX = mPaddingLeft;
		for (int i = 0; i < mWidthArray.size(); i++) {
			scrollX += mWidthArray.get(i);
			if (scrollX < sumWidth) {
				scrollX += itemMargin * 2;
				if (scrollX >= sumWidth && scrollX >= sumWidth) {
					return i;
				}
			} else if (scrollX >= sumWidth) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The range is inclusive at both ends, so start 1 and end 3 pass three keywords.
	 */
	public void analyDisplay(int startIndex, int endIndex) {
		for (int i = startIndex; i <= endIndex; i++) {
			analysisDisplay(getData().get(i));
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position, RelatedKeywordInfo keywords);
	}

	private OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
