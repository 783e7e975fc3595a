/*
 * Holds one row of the search-history list for a single query string. The constructor inflates the
 * row and looks up its text, icons and divider, so every setter can be called right after
 * construction. A click on the add image is passed to the OnOperationClickListener together with
 * this holder, so the caller can read the row's data. The ImageItem methods do nothing, because
 * the row loads no images.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.ui.MarketBaseActivity;

public class HistorySearchInfoHolder extends BaseHolder<String> implements ImageItem {

	private View mRootView = null;

	private ImageView mImgHistory = null;

	private ImageView mImgAddItem = null;

	private TextView mTextView = null;

	private View mDivider;

	private OnOperationClickListener mOnOperationClickListener;

	/**
	 * Callback for the add image; it receives the holder, not the string, so the listener reads
	 * the data through the holder.
	 */
	public interface OnOperationClickListener {
		public void onOperationClick(HistorySearchInfoHolder holder);
	}

	public HistorySearchInfoHolder(MarketBaseActivity activity, String data) {
		super(activity, data);
		mRootView = inflate(R.layout.search_history_item);
		mTextView = (TextView) mRootView.findViewById(R.id.txt_history_words);
		mImgHistory = (ImageView) mRootView.findViewById(R.id.img_left_history);
		// The history icon starts with the themed clock drawable; setImage can replace it later.
		mImgHistory.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_time_clock_act_over));
		mImgAddItem = (ImageView) mRootView.findViewById(R.id.img_add_history);
		mImgAddItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so setting it after construction
				// still takes effect, and clicks with no listener are ignored.
				if (mOnOperationClickListener != null) {
					mOnOperationClickListener.onOperationClick(HistorySearchInfoHolder.this);
				}
			}
		});
		mDivider = mRootView.findViewById(R.id.divider);
	}

	@Override
	public void setData(String data) {
		super.setData(data);
	}

	public void setHistoryWords(String txt) {
		if (mTextView != null) {
			mTextView.setText(txt);
		}
	}

	/**
	 * The size is applied in raw pixels, not scaled units.
	 */
	public void setHistorySize(int txtSize) {
		if (mTextView != null) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		}
	}

	public void setHistoryColor(int txtColor) {
		if (mTextView != null)
			mTextView.setTextColor(txtColor);
	}

	public void setImage(Drawable bg) {
		if (mImgHistory != null) {
			mImgHistory.setBackgroundDrawable(bg);
		}
	}

	/**
	 * Uses GONE, so a hidden divider takes up no space in the row.
	 */
	public void setDividerVisible(boolean visible) {
		if (mDivider != null)
			mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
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

	public void setOnOperationClickListener(
			OnOperationClickListener onOperationClickListener) {
		mOnOperationClickListener = onOperationClickListener;
	}
}
