/*
 * Shows a fixed one-line hint row in a FrameLayout with the read-history background colour.
 * Tapping the row jumps the adapter's list to its top and starts an automatic pull-to-refresh on
 * the home group, but only when the activity is a MainActivity and an adapter is set. The holder's
 * data is never read, setupHolder leaves the row unchanged, and there are no images to load.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.PullToRefreshViewWrapper;

/**
 * Extends the raw BaseHolder type, so its data is a plain Object.
 */
public class BrowseItemHolder extends BaseHolder implements
		ImageItem,View.OnClickListener {

	private FrameLayout mRootView;
	
	
	public BrowseItemHolder(MarketBaseActivity act, Object data,
			ImageListAdapter adapter) {
		super(act, data,adapter);
		initView();
	}

	public void initView() {
		mRootView = new FrameLayout(getActivity());
		mRootView.setBackgroundColor(
				getThemeResources().getColor(R.color.read_history_text_background));
		mRootView.setOnClickListener(this);
		TextView textView = new TextView(getActivity());
		textView.setText("刚刚看到这里 点击刷新");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getActivity().getThemeDimensionPixel(R.dimen.text_size_16_pt));
		textView.setTextColor(getThemeResources().getColor(R.color.read_history_text_color));
		textView.setGravity(Gravity.CENTER);
		textView.setLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		// The row is full width and fixed at 35dp high; the text is limited to one line and
		// ellipsized at the end if it does not fit.
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getActivity().dip2px(35));
		mRootView.addView(textView,tvlp);
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setupHolder() {
		
	}
	
	@Override
	public void loadImages() {
		
	}
	@Override
	public void cancelLoadImages() {
		
	}

	@Override
	public void onClick(View v) {
		// Outside a MainActivity, or without an adapter, the tap does nothing.
		if (mAdapter != null && mActivity instanceof MainActivity) {
			// The list jumps to position 0 first, and then the wrapper's auto pull starts. If the
			// home group has no wrapper, only the jump happens.
			mAdapter.getListView().setSelection(0);
			PullToRefreshViewWrapper wrapper = ((MainActivity)mActivity).getHomeGroup()
					.getPullToRefreshWrapper();
			if (wrapper != null) {
				wrapper.performAutoPull(true, 0);
			}
		}
	}
}
