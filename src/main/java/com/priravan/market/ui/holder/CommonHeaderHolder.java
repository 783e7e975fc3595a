/*
 * Builds a vertical header view that stacks an optional top banner, a multi-label banner and a
 * text-link row, and keeps their visibility in step with new banner data. The constructor stores
 * its arguments and calls initView, which creates the inner holders and adds their root views in
 * that order. refreshBanner applies new data at once if the root view is attached, posting the
 * work to the root view. Otherwise it stores the data and sets mRequireRefresh so the root view's
 * onAttachedToWindow applies it. getMultiLableNode and getTopBannerClickNode are called back by
 * the inner holders and return 0 here.
 */
package com.priravan.market.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.widget.MarketViewFliper;
import com.priravan.market.util.TopBannerUtils;

public class CommonHeaderHolder implements HeaderAdItem {
	/**
	 * Passed to createTextLinkView; isForceShowBottomLine tests it only against 128 and 4096.
	 */
	private int display = 0 ;
	
	private AbsListView listView;
	private BaseHolder<?> mTopSingleHolder;
	private MarketViewFliper<?> mTiplay;
	private View mTxtTips;
	private LinearLayout mRootView;
	
	private View mLabelView;
	private View mTopSingleView;
	private BannerMultipleLabelHolder mLabelHolder;
	private BannerMultipleLabelInfo mFilterBannerInfo;
	private BannerInfo mTopSingleBanner;
	private MarketBaseActivity mActivity;
	private ImageListAdapter mAdapter;
	private PageGroup mPageGroup;
	
	/**
	 * Set only by refreshBanner while the root view is detached, and cleared after the deferred
	 * refresh runs.
	 */
	boolean mRequireRefresh = false;
	/**
	 * Set true on attach and never reset in this class, so after the first attach refreshBanner
	 * always refreshes at once.
	 */
	boolean mIsAttachedToWindow = false;
	
	public CommonHeaderHolder(MarketBaseActivity activity, AbsListView lv,
			BannerMultipleLabelInfo filterBannerInfo,
			BannerInfo topSingleBanner, int display, ImageListAdapter adapter,PageGroup pageGroup){
		mFilterBannerInfo = filterBannerInfo;
		mTopSingleBanner = topSingleBanner;
		mActivity = activity;
		listView = lv;
		this.display = display ;
		mAdapter = adapter;
		this.mPageGroup = pageGroup;
		initView();
	}
	
	public View getRootView(){
		return mRootView;
	}
	
	private void initView() {
		// The overridden onAttachedToWindow replays a refresh that arrived before attach, using
		// the fields refreshBanner stored then.
		mRootView = new LinearLayout(mActivity){
            @Override
            protected void onAttachedToWindow () {
                super.onAttachedToWindow() ;
                
                LogUtils.w("onAttachedToWindow  mRequireRefresh " + mRequireRefresh);
                
                mIsAttachedToWindow = true;
                if (mRequireRefresh) {
    				refreshBannerInner(mFilterBannerInfo, mTopSingleBanner);
    				mRequireRefresh = false;
    			}
            }
        };
		mRootView.setOrientation(LinearLayout.VERTICAL);
		// Must run before the label holder is built, because isLabelNeedBottomLine reads mTiplay
		// through isTextTipsVisible.
		mTxtTips = createTextLink(display);
		// The anonymous subclass forwards getMultipleLableNode to this object's getMultiLableNode.
		mLabelHolder = new BannerMultipleLabelHolder(mActivity, new LinearLayout(mActivity), mFilterBannerInfo, mAdapter, true,
				isLabelNeedBottomLine()){
					@Override
					public int getMultipleLableNode() {
						return getMultiLableNode();
					}
		};
		
		// mLabelHolder must already exist here, since isTopHolderNeedBottomLine calls
		// mLabelHolder.isVisible().
		mTopSingleHolder = TopBannerUtils.getTopBannerHolder(mActivity, listView, mTopSingleBanner, new LinearLayout.LayoutParams(0,0), true, 
					isTopHolderNeedBottomLine(), mAdapter, new TopBannerUtils.onOperateClickNodeListener() {
						
						@Override
						public long getBannerOperatorClickNode(int operator) {
							return getTopBannerClickNode(operator);
						}
					}, null ,mPageGroup
				);
		// When no top holder is returned, no top view is added and mTopSingleView stays null.
		if(mTopSingleHolder != null){
			// The cast requires the returned holder to implement ImageItem, or a
			// ClassCastException is thrown.
			ImageItem item = (ImageItem) mTopSingleHolder;
			int topBannerHeight = TopBannerUtils.getBannerTopHeight(mTopSingleHolder);
			LinearLayout.LayoutParams topSingleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topBannerHeight);
			mTopSingleView = item.getRootView();
			mRootView.addView(mTopSingleView, topSingleLp);
		}
		mLabelHolder.setupHolder();
		mAdapter.setMultiLabelHolder(mLabelHolder);
		
		LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mLabelHolder.getLabelHeightBySize());
		mLabelView = mLabelHolder.getRootView();
		mRootView.addView(mLabelView, labelLp);
		
		LinearLayout.LayoutParams txtTipsLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mActivity.getDimensionPixel(R.dimen.tab_bar_height));
		
		if(isForceShowBottomLine()){
			mTxtTips.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_lv_header_normal));
		}

		// GONE, not INVISIBLE, so a row with no tips takes no height; getCurrentHeight likewise
		// counts it only when visible.
		mTxtTips.setVisibility(isTextTipsVisible()?View.VISIBLE:View.GONE);
		mRootView.addView(mTxtTips, txtTipsLp);
	}

	/**
	 * 文字链
	 */
	public View createTextLink(int display){
		// Sets mTiplay as a side effect and returns a horizontal row holding an icon and the
		// flipper.
		mTiplay = mActivity.createTextLinkView(display, 0, MarketBaseActivity.TEXT_LINK_PACKAGENAME_MARK);
		
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setId(R.id.text_link_lay);
		
		
		LinearLayout.LayoutParams lnp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView img = new ImageView(mActivity);
		img.setId(R.id.text_link_img);
		img.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_starters));
		lnp.leftMargin = (int) mActivity.getDimensionPixel(R.dimen.text_link_content_padding_left);
		
		layout.addView(img, lnp);
		
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(mTiplay, lp);
		return layout;
	}


	private boolean isForceShowBottomLine(){
		if(display	== 	128
						  || display	== 4096){
			return true;
		}
		return false;
	}
	
	private boolean isLabelNeedBottomLine(){
		return isTextTipsVisible() || isForceShowBottomLine();
	}
	
	private boolean isTopHolderNeedBottomLine(){
		return isTextTipsVisible() || mLabelHolder.isVisible();
	}
	
	/**
	 * True only when the flipper exists, is VISIBLE and holds at least one view.
	 */
	public boolean isTextTipsVisible(){
		return mTiplay != null && mTiplay.getVisibility() == View.VISIBLE
				&& mTiplay.getFliperViewCnt() > 0;
	}
	
	public BaseHolder<?> getTopSingleHolder(){
		return mTopSingleHolder;
	}
	
	public BannerMultipleLabelHolder getLadelHolder(){
		return mLabelHolder;
	}
	
	public View getLabelView(){
		return mLabelView;
	}
	
	/**
	 * Data arriving before attach is only stored; a later call before attach overwrites it, so
	 * only the newest pair is applied.
	 */
	public void refreshBanner(final BannerMultipleLabelInfo filterBannerInfo, final BannerInfo topSingleBanner){
		if (mIsAttachedToWindow) {
			refreshBannerInner(filterBannerInfo, topSingleBanner);
		} else {
			// keep the new data for the deferred refresh in onAttachedToWindow
			mFilterBannerInfo = filterBannerInfo;
			mTopSingleBanner = topSingleBanner;
			this.mRequireRefresh = true;
		}
	}
	
	private void refreshBannerInner(final BannerMultipleLabelInfo filterBannerInfo, final BannerInfo topSingleBanner) {
		// The fields are assigned inside the posted Runnable, so they hold the old data until the
		// Runnable runs on the UI thread.
		mRootView.post(new Runnable(){

			@Override
			public void run() {
				mFilterBannerInfo = filterBannerInfo;
				
				if(mLabelHolder != null){
					mLabelHolder.setData(filterBannerInfo);
					// The position is reset to 0 before setupHolder rebuilds the label views from
					// the new data.
					mLabelHolder.setPosition(0);
					mLabelHolder.setupHolder();
					
					refreshLabel();	
				}
				
				mTopSingleBanner = topSingleBanner;
				// Called after the label refresh, so the bottom-line flag reflects the label's new
				// visibility.
				TopBannerUtils.refreshTopSingleHolder(mTopSingleBanner, mTopSingleHolder, isTopHolderNeedBottomLine());
				
				// refreshTopSingle uses mTopSingleView, which exists only when a top holder was
				// created.
				if(mTopSingleHolder != null)
					refreshTopSingle();
				
				LogUtils.w("refreshBannerInner  completed!");
			}
			
		});
		
	}
	
	public boolean labelNeedDisplay(){
		return mLabelHolder != null && mLabelHolder.isVisible();
	}
	
	public void refreshLabel(){
		if(mLabelHolder == null)
			return;
		if(labelNeedDisplay()){
			mLabelView.setVisibility(View.VISIBLE);
		}else{
			mLabelView.setVisibility(View.GONE);
		}
	}
	
	public boolean topSingleNeedDisplay(){
		return mTopSingleBanner != null;
	}
	
	public void refreshTopSingle(){
		if(topSingleNeedDisplay()){
			mTopSingleView.setVisibility(View.VISIBLE);
		}else{
			mTopSingleView.setVisibility(View.GONE);
		}
	}
	
	public View getTopSingleView(){
		return mTopSingleView;
	}
	
	/**
	 * Sums the visible parts, e.g. a 100 px top banner, an 80 px visible label and a 48 px visible
	 * tab bar give 228 px.
	 */
	public int getCurrentHeight(){
		int h = 0;
		h += TopBannerUtils.getBannerTopHeight(mTopSingleHolder);
		if(mLabelHolder != null && mLabelHolder.isVisible())
			h += mLabelHolder.getLabelHeightBySize();

		
		if(isTextTipsVisible())
			h += (int) mActivity.getDimensionPixel(R.dimen.tab_bar_height); 
		return h;
	}
	
	public void onActivityDestroy(){
		if(mLabelHolder != null)
			mLabelHolder.onUnRegisterAllObserver();
	}

	@Override
	public void adsDisplay() {
		if(mLabelHolder != null && mLabelHolder.isVisible()){
			mLabelHolder.setPosition(0);
			mLabelHolder.adsDisplay();
			mLabelHolder.loadImages();
		}
		
		if(mTopSingleHolder != null && TopBannerUtils.isBannerVisible(mTopSingleHolder))
			mTopSingleHolder.setPosition(0);
		
	}
	
	public int getMultiLableNode(){
		return 0;
	}

	public long getPathUiCode(){
		return 0l;
	}
	
	public int getTopBannerClickNode(int operator){
		return 0;
	}
}
