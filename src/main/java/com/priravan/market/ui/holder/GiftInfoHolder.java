/*
 * Builds a gift list row on top of IconItemHolder by supplying its parts. The content view is the
 * inflated gift_item_content (title, use range, end time, daily total) with a progress bar added
 * in code. The operation view is a button-like box on the right. The bottom view is an empty
 * container, and a top container is inserted above the content container. Each setter checks that
 * its view exists and wraps the change in blockLayoutRequest/unblockLayoutRequest. Image callbacks
 * serve the icon URL and the GIF URL, and clicks on the operation view are passed to the
 * registered OnOperationClickListener.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

public class GiftInfoHolder extends IconItemHolder<GiftInfo> implements
		View.OnClickListener {

	/**
	 * The views below stay null until createContentView or createOperationView creates them, which
	 * is why every setter checks for null first.
	 */
	private TextView mTxtTitle;
	private TextView mTxtUseRange;
	private TextView mTxtDayTotal;
	private TextView mTxtEndTime;
	private TextView mTxtOp;
	private LinearLayout mLayGiftProgress;
	private MarketProgressBar mGiftProgressBar;

	/**
	 * mTopLayout is created once in createContentView and sits above the content container;
	 * mBtmLayout is created lazily by createBodyBottomView. Both hold the views that callers add
	 * through setTopView and setBottomView.
	 */
	private RelativeLayout mTopLayout;
	private RelativeLayout mBtmLayout;
	private RelativeLayout mOpView;

	public interface OnOperationClickListener {
		public void onOperationClick(GiftInfoHolder holder);
	}

	private OnOperationClickListener mOnOperationClickListener;

	public void setOnOperationClickListener(OnOperationClickListener l) {
		mOnOperationClickListener = l;
	}

	public GiftInfoHolder(MarketBaseActivity activity,
			ImageListAdapter adapter, GiftInfo data) {
		super(activity, adapter, data);
		// Adds vertical centring to the operation view's params after the base constructor;
		// nothing is done if the view has no params.
		RelativeLayout.LayoutParams opParam = (RelativeLayout.LayoutParams) getOperationView()
				.getLayoutParams();
		if (opParam != null) {
			opParam.addRule(RelativeLayout.CENTER_VERTICAL);
		}

	}

	public void setTitle(CharSequence title) {
		if (mTxtTitle != null) {
			blockLayoutRequest();
			mTxtTitle.setText(title);
			unblockLayoutRequest();
		}
	}

	public void setTitleSize(int unit, float size) {
		if (mTxtTitle != null) {
			blockLayoutRequest();
			mTxtTitle.setTextSize(unit, size);
			unblockLayoutRequest();
		}
	}

	public void setUseRange(CharSequence range) {
		if (mTxtUseRange != null) {
			blockLayoutRequest();
			mTxtUseRange.setText(range);
			unblockLayoutRequest();
		}
	}

	public void setEndTime(CharSequence time) {
		if (mTxtEndTime != null) {
			blockLayoutRequest();
			mTxtEndTime.setText(time);
			unblockLayoutRequest();
		}
	}

	/**
	 * Formats total into gift_list_num and highlights the span from just after the full-width
	 * colon "：" up to the "/". For example, in "X：12/50" the colon is at 1 and the slash at 4, so
	 * characters 2 to 4, "12", are highlighted.
	 */
	public void setDayTotal(CharSequence total) {
		if (mTxtDayTotal != null) {
			blockLayoutRequest();
			String num = getActivity().getThemeString(R.string.gift_list_num,
					total);
			CharSequence numSS = StringUtils.getHighLightText(num, getActivity()
					.getThemeColor(R.color.gift_list_surplus),
					num.indexOf("：") + 1, num.indexOf("/"));
			mTxtDayTotal.setText(numSS);
			unblockLayoutRequest();
		}
	}

	public void setOptionTxt(CharSequence op) {
		if (mTxtOp != null) {
			blockLayoutRequest();
			mTxtOp.setText(op);
			unblockLayoutRequest();
		}
	}
	
	/**
	 * Both the container and the text are set, so the pressed and enabled look and click handling
	 * match.
	 */
	public void setOptionEnable(boolean enable){
		if(mTxtOp != null && mOpView != null){
			blockLayoutRequest();
			mTxtOp.setEnabled(enable);
			mOpView.setEnabled(enable);
			unblockLayoutRequest();
		}
	}
	
	public void setOptionViewBgResId(int resId){
		if(mTxtOp != null){
			blockLayoutRequest();
			mTxtOp.setBackgroundResource(resId);
			unblockLayoutRequest();
		}
	}
	
	/**
	 * Takes a colour resource id and resolves it through the current theme.
	 */
	public void setOptionViewTxtColor(int resId){
		if(mTxtOp != null){
			blockLayoutRequest();
			mTxtOp.setTextColor(getActivity().getThemeColor(resId));
			unblockLayoutRequest();
		}
	}

	public void setProgress(int rate) {
		blockLayoutRequest();
		if (mGiftProgressBar != null) {
			mGiftProgressBar.setProgress(rate, false);
		}
		unblockLayoutRequest();
	}

	/**
	 * INVISIBLE rather than GONE, so the hidden bar still takes up its space and the row height
	 * does not change.
	 */
	public void setProgressVisibile(boolean visibile) {
		blockLayoutRequest();
		if (mGiftProgressBar != null) {
			mGiftProgressBar.setVisibility(visibile ? View.VISIBLE
					: View.INVISIBLE);
		}
		unblockLayoutRequest();
	}

	public void setUseRangeVisibile(boolean visibile) {
		if (mTxtUseRange != null) {
			mTxtUseRange.setVisibility(visibile ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	public void setTotalVisibile(boolean visibile) {
		blockLayoutRequest();
		if (mTxtDayTotal != null) {
			mTxtDayTotal.setVisibility(visibile ? View.VISIBLE : View.INVISIBLE);
		}
		unblockLayoutRequest();
	}

	/**
	 * Reloads the progress drawable so the bar picks up the new theme's resource.
	 */
	public void onThemeChanged() {
		if (mGiftProgressBar != null) {
			mGiftProgressBar.loadProgressDrawable(
					R.drawable.bg_progress_blue, true);
		}
	}

	@Override
	protected boolean isBodyBottomViewDefaultHide() {
		return false;
	}

	public RelativeLayout getTopLayout() {
		return mTopLayout;
	}
	
	/**
	 * Removes everything added through setTopView and setBottomView; call this before adding
	 * again, or views build up in the containers.
	 */
	public void clearMoreView(){
		if(mTopLayout != null){
			mTopLayout.removeAllViews();
		}
		if(mBtmLayout != null){
			mBtmLayout.removeAllViews();
		}
	}

	public void setTopView(View v, RelativeLayout.LayoutParams param) {
		if (mTopLayout != null) {
			mTopLayout.addView(v, param);
		}
	}

	public void setBottomView(View v, RelativeLayout.LayoutParams param) {
		if (mBtmLayout != null) {
			mBtmLayout.addView(v, param);
		}
	}

	@Override
	public Drawable getRootBackground() {
		return null;
	}

	@Override
	public Drawable getContainerBackground() {
		return null;
	}

	@Override
	public View createBodyBottomView() {
		if (mBtmLayout == null) {
			mBtmLayout = new RelativeLayout(getActivity());
		}
		return mBtmLayout;
	}

	@Override
	public View createContentView() {
		View root = getActivity().inflate(R.layout.gift_item_content);
		if (root != null) {
			mTxtTitle = (TextView) root.findViewById(R.id.gift_title);
			mTxtUseRange = (TextView) root.findViewById(R.id.gift_use_range);
			mTxtEndTime = (TextView) root.findViewById(R.id.gift_end_time);
			mTxtDayTotal = (TextView) root.findViewById(R.id.gift_day_total);
			mLayGiftProgress = (LinearLayout) root
					.findViewById(R.id.gift_progress_lay);
			mGiftProgressBar = new MarketProgressBar(getActivity());
			mGiftProgressBar
					.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
			mGiftProgressBar.setInitialProgress(0);
			mGiftProgressBar.setProgressResource(R.drawable.bg_progress_blue);
			// The progress bar takes its drawable state from its parent layout.
			mGiftProgressBar.setDuplicateParentStateEnabled(true);
	        LinearLayout.LayoutParams orgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	        		getActivity().getDimensionPixel(R.dimen.download_progress_height));
			mLayGiftProgress.addView(mGiftProgressBar,orgLp);
		}
		
		// The guard stops repeated calls from adding a second top layout.
		if (mTopLayout == null) {
			mTopLayout = new RelativeLayout(getActivity());
			// The id 500 is used only by the BELOW rule on the container, so it must not clash
			// with other ids in the root.
			mTopLayout.setId(500);
			RelativeLayout.LayoutParams topLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			topLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			((RelativeLayout) getRootView()).addView(mTopLayout, topLP);

			RelativeLayout.LayoutParams contentParam = (RelativeLayout.LayoutParams) getContainer()
					.getLayoutParams();
			contentParam.addRule(RelativeLayout.BELOW, mTopLayout.getId());
			getContainer().setLayoutParams(contentParam);
		}

		return root;
	}

	@Override
	public View createOperationView() {
		// Ignores a press while the parent is already pressed, so pressing the whole row does not
		// also highlight the button; a press on the button alone still shows.
		mOpView = new RelativeLayout(getActivity()){

			@Override
			public void setPressed(boolean b) {
				if(b && getParent() instanceof View && ((View) getParent()).isPressed()){
					return;
				}
				super.setPressed(b);
			}
			
		} ;
		
		RelativeLayout.LayoutParams opviewLayoutPar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mOpView.setLayoutParams(opviewLayoutPar);
		mOpView.setGravity(Gravity.CENTER_VERTICAL);
		
		// mTxtOp mirrors mOpView's state, so the drawable and colour state list follow the
		// container's pressed and enabled state.
		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.ic_btn_gift_detail_has_enabled));
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimensionPixel(
		        R.dimen.list_item_info_text_size));
		mTxtOp.setDuplicateParentStateEnabled(true);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(
				R.color.featured_btn_txt_new));
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(R.dimen.list_op_txt_width),
				getActivity()
						.getThemeDimensionPixel(R.dimen.list_progress_height));
		mOpView.addView(mTxtOp, param);
		mOpView.setOnClickListener(this);
		return mOpView;
	}

	@Override
	public Drawable loadInBackground(Object key) {
		if(key.equals(getIconGifUrl())){
			return getGifIcon(getIconGifUrl());
		}
		
		String iconName = String.valueOf(key.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(),
				iconName, false);
		if (drawable != null) {
			return drawable;
		}

		return AsyncImageLoader.downloadImage(getActivity(), iconName,
				(String) key, false);
	}

	@Override
	public Object getIconKey() {
		if (getData() == null) {
			return null;
		}
		String iconUrl = getData().getIconUrl();
		// An empty URL is treated the same as a missing one and gives a null key.
		return "".equals(iconUrl) ? null : iconUrl;
	}

	@Override
	public String getIconGifUrl() {
		if (getData() == null) {
			return null;
		}
		return getData().getIconGifUrl();
	}
	
	@Override
	public Object getDecorKey() {
		return null;
	}

	@Override
	protected int getOperationViewPaddingRight() {
		return 0;
	}

	@Override
	public boolean shouldDisplayImages() {
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}

	@Override
	public void onClick(View v) {
		if (v == getOperationView()
				&& mOnOperationClickListener != null) {
			mOnOperationClickListener.onOperationClick(this);
		}

	}

}
