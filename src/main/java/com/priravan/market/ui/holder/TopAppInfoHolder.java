/*
 * Extends AppInfoHolder for a ranked list row. createRankView inflates the rank layout and keeps
 * its three rank TextViews (top three, other, hundred), which callers style through setters. Each
 * setter returns early if its view is null, meaning not created or not found, and otherwise wraps
 * its change between blockLayoutRequest and unblockLayoutRequest. The row also gets a theme-based
 * operator width and no right padding on the operation view.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class TopAppInfoHolder extends AppInfoHolder {

	private RelativeLayout mRankView;
	private TextView mRankTop3;
	private TextView mRankOther;
	private TextView mRankHundred;

	public TopAppInfoHolder(MarketBaseActivity ctx, ImageListAdapter adapter,
			AppInfo data) {
		super(ctx, adapter, data);
	}

	public TopAppInfoHolder(MarketBaseActivity ctx, ImageListAdapter adapter,
			AppInfo data, boolean isRecmdApp) {
		super(ctx, adapter, data, isRecmdApp);
	}

	public TextView getRankOther() {
		return mRankOther;
	}

	@Override
	public int getOperatorWidth() {
		// Width comes from the theme dimension list_item_op_width.
		return getActivity().getThemeDimensionPixel(R.dimen.list_item_op_width);
	}

	/**
	 * 设置Other排名的显示与否
	 * 
	 * @param b
	 */
	public void setRankOtherVisible(final boolean b) {
		// The null check returns before blocking, so blockLayoutRequest and unblockLayoutRequest
		// always stay paired.
		if (mRankOther == null) {
			return;
		}
		blockLayoutRequest();
		// Hiding uses INVISIBLE rather than GONE, so the rank slot keeps its space and the rest of
		// the row does not shift.
		mRankOther.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		unblockLayoutRequest();
	}

	/**
	 * 设置Other的显示内容
	 * 
	 * @param txt
	 */
	public void setRankOtherText(final CharSequence txt) {
		if (mRankOther == null) {
			return;
		}
		blockLayoutRequest();
		mRankOther.setText(txt);
		unblockLayoutRequest();
	}

	/**
	 * 设置Other的背景图片资源
	 * 
	 * @param resId
	 */
	public void setRankOtherBackground(final Integer resId) {
		if (mRankOther == null) {
			return;
		}
		blockLayoutRequest();
		// A null resource id clears the background instead of leaving the previous one.
		if (resId != null) {
			mRankOther.setBackgroundResource(resId);
		} else {
			mRankOther.setBackgroundDrawable(null);
		}
		unblockLayoutRequest();
	}

	public void setRankOtherTextColor(final Integer resId) {
		if (mRankOther == null) {
			return;
		}
		blockLayoutRequest();
		// A null resource id leaves the text colour unchanged, unlike the background setter, which
		// clears; otherwise the colour is resolved through getColorRes.
		if (resId != null) {
			mRankOther
					.setTextColor(getActivity().getColorRes(resId.intValue()));
		}
		unblockLayoutRequest();
	}

	/**
	 * 设置前三名排名的显示与否
	 * 
	 * @param b
	 */
	public void setRankTop3Visible(final boolean b) {
		if (mRankTop3 == null) {
			return;
		}
		blockLayoutRequest();
		// Same INVISIBLE rule as the other rank views, so toggling keeps the layout stable.
		mRankTop3.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		unblockLayoutRequest();
	}

	/**
	 * 设置前三名的显示内容
	 * 
	 * @param txt
	 */
	public void setRankTop3Text(final CharSequence txt) {
		if (mRankTop3 == null) {
			return;
		}
		blockLayoutRequest();
		mRankTop3.setText(txt);
		unblockLayoutRequest();
	}

	/**
	 * 设置前三名的背景图片资源
	 * 
	 * @param resId
	 */
	public void setRankTop3Background(final Integer resId) {
		if (mRankTop3 == null) {
			return;
		}
		blockLayoutRequest();
		if (resId != null) {
			mRankTop3.setBackgroundResource(resId);
		} else {
			mRankTop3.setBackgroundDrawable(null);
		}
		unblockLayoutRequest();
	}

	public void setRankTop3TextColor(final Integer resId) {
		if (mRankTop3 == null) {
			return;
		}
		blockLayoutRequest();
		if (resId != null) {
			mRankTop3.setTextColor(getActivity().getColorRes(resId.intValue()));
		}
		unblockLayoutRequest();
	}

	/**
	 * 设置百名的显示与否
	 * 
	 * @param b
	 */
	public void setRankHundredVisible(final boolean b) {
		if (mRankHundred == null) {
			return;
		}
		blockLayoutRequest();
		mRankHundred.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		unblockLayoutRequest();
	}

	/**
	 * 设置百名的显示内容
	 * 
	 * @param txt
	 */
	public void setRankHundredText(final CharSequence txt) {
		if (mRankHundred == null) {
			return;
		}
		blockLayoutRequest();
		mRankHundred.setText(txt);
		unblockLayoutRequest();
	}

	/**
	 * 设置百名的背景图片资源
	 * 
	 * @param resId
	 */
	public void setRankHundredBackground(final Integer resId) {
		if (mRankHundred == null) {
			return;
		}
		blockLayoutRequest();
		if (resId != null) {
			mRankHundred.setBackgroundResource(resId);
		} else {
			mRankHundred.setBackgroundDrawable(null);
		}
		unblockLayoutRequest();
	}

	public void setRankHundredTextColor(final Integer resId) {
		if (mRankHundred == null) {
			return;
		}
		blockLayoutRequest();
		if (resId != null) {
			mRankHundred.setTextColor(getActivity()
					.getColorRes(resId.intValue()));
		}
		unblockLayoutRequest();
	}

	@Override
	public View createRankView() {
		// Fields stay null if an id is missing from the layout, and every setter then skips that
		// view; the cast expects a RelativeLayout root.
		mRankView = (RelativeLayout) inflate(R.layout.app_item_rank_layout);
		mRankTop3 = (TextView) mRankView
				.findViewById(R.id.rank_top_3);
		mRankOther = (TextView) mRankView
				.findViewById(R.id.rank_other);
		mRankHundred = (TextView) mRankView
				.findViewById(R.id.rank_hundred);
		return mRankView;
	}

	@Override
	protected int getOperationViewPaddingRight() {
		// Zero right padding for the operation view in this row type.
		return 0;
	}

}
