/*
 * Shows a horizontally scrolling banner of up to eight subscribable app tiles under a header bar.
 * It reuses the parent flow banner's scroll view and header views but moves them into its own
 * FrameLayout root. Display type 2 picks a different tile holder, item width and margins, and
 * skips the parent's image loading. createChildrenHolder must fill mHolders before
 * setupChildrenHolder, refreshGifState or Callback index into it. Scroll callbacks report each
 * tile once as it comes on screen, and rerun only when the scroll crosses into another tile.
 */
package com.priravan.market.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class BannerMultipleSubscribeHolder extends BannerMultipleFlowHolder{
	
	private FrameLayout mRootView;
	/**
	 * Child tile holders in screen order; index i is tile i, and readers assume at least eight
	 * entries.
	 */
	private List<BannerSubscribeAppHolder> mHolders;
	
	
	public BannerMultipleSubscribeHolder(MarketBaseActivity mActivity,
			SubscribeBannerInfo data, AbsListView mListView,
			OpNodeCallBack opNodeCallBack) {
		super(mActivity, data, null, false, opNodeCallBack);
	}

	@Override
	public SubscribeBannerInfo getData() {
		return (SubscribeBannerInfo)super.getData();
	}

	@Override
	public ViewGroup getRootView() {
		return mRootView;
	}

	@Override
	public void setData(FourColumnsBanner data) {
		// Rejects null and every other FourColumnsBanner subtype, so the cast in getData holds for
		// any data set here.
		if(!(data instanceof SubscribeBannerInfo)){
			throw new IllegalArgumentException("参数要求必需是SubscribeBannerInfo类型，"
					+ "subscribeBannerInfo=" + (data == null ? "null" : data.getClass().getName()));
		}
        super.setData(data);
	}

	@Override
	public void initView() {
		super.initView();
		// Detaches the parent's children so parallaxSV and headerTitleLayout can be added to
		// mRootView; Android refuses to add a view that still has a parent.
		super.getRootView().removeAllViewsInLayout();
		mRootView = new FrameLayout(getActivity());
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, parallaxSV.calImageHeight());
		mRootView.addView(parallaxSV, textParams);
		
		// Type 2 keeps the header's existing height; other types use the themed subscribe title
		// height and colors.
		int titleHeight = headerTitleLayout.getLayoutParams().height;
		if (getData().getDisplayType() != 2) {
			titleHeight = getActivity().getThemeDimensionPixel(R.dimen.banner_multi_subscribe_title_height);
			headerTitleLayout.setBackgroundResource(R.color.bottom_part_bg);
			headerTitleTxt.setTextColor(getActivity().getThemeColor(R.color.txt_subscribe));
			headerActionTxt.setTextColor(getActivity().getThemeColor(R.color.txt_subscribe));
		}
		((ViewGroup.MarginLayoutParams)headerTitleTxt.getLayoutParams()).leftMargin = 0;
		
		textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleHeight);
		mRootView.addView(headerTitleLayout, textParams);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				                                                             RelativeLayout.LayoutParams.MATCH_PARENT);
		// Pushes the scroll view down by the header height so the tiles start below the header and
		// are not covered by it.
		params.topMargin = titleHeight;
		parallaxSV.getScrollView().setLayoutParams(params);
		bodyBackgroundImg.setBackgroundResource(R.drawable.bg_slidebg_slide);
		headerTypeTxt.getLayoutParams().width = 0;
	}

	@Override
	public void handleBackGestureTouchEvent() {
    	// Registers the root with the back-gesture handler of whichever of these activities hosts
    	// it, so swipes on the banner are not taken as a back gesture.
    	if(getActivity() instanceof AppDetailsActivity){
    		((AppDetailsActivity)getActivity()).getViewGroup().getReturnGesture().addIgnoreView(mRootView);
    	}else if(getActivity() instanceof ActionBarActivity){
			((ActionBarActivity)getActivity()).addIgnoredView(mRootView);
		} else if( getActivity() instanceof SearchActivity) {
			((SearchActivity)getActivity()).addBackGestrueIgnoreView(mRootView);
		}
	}
	
	@Override
	protected void setupChildrenHolder() {
        List<SubscribeActionAppInfo> mSubscribeInfoList = getData().getSubscribeInfoList();
        // Shows the first min(8, size) tiles and hides the rest; for example, three apps leave
        // holders 0–2 visible and 3–7 GONE.
        int listSize = Math.min(8, mSubscribeInfoList.size());
		for(int i = 0; i < 8; i++){
			BannerSubscribeAppHolder holder = mHolders.get(i);
			if(i < listSize){
				SubscribeActionAppInfo data = mSubscribeInfoList.get(i);
				holder.getRootView().setVisibility(View.VISIBLE);
				holder.setData(data);
				holder.setupHolder();
				// Each shown tile gets the banner's own list position, replacing the per-index
				// position set in createChildrenHolder.
				holder.setPosition(getPosition());
			}else{
				holder.getRootView().setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void refreshGifState() {
        List<SubscribeActionAppInfo> mSubscribeInfoList = getData().getSubscribeInfoList();
        int listSize = Math.min(8, mSubscribeInfoList.size());
		for(int i = 0; i < 8; i++){
			if(i < listSize){
				BannerSubscribeAppHolder holder = mHolders.get(i);
				holder.refreshGifState();
			}
		}
	}

	@Override
	protected void createChildrenHolder() {
		if(mHolders == null){
			mHolders = new ArrayList<BannerSubscribeAppHolder>();
		}
		for(int i = 0; i < 8; i++){
			BannerSubscribeAppHolder holder = null;
			// Type 2 uses the B holder and spaced tiles: the first tile gets a left margin and
			// every tile a right margin of list_icon_padding_left, matching getItemMargin.
			if(getData().getDisplayType() == 2){
				holder = new BannerSubscribeAppHolderB(getActivity(), null, null, mOpNodeCallBack);
			}else{
				holder = new BannerSubscribeAppHolder(getActivity(), null, null, mOpNodeCallBack);
			}
			mHolders.add(holder);
			holder.setPosition(i, false);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			if(getData().getDisplayType() == 2){
				if(i == 0){
					params.leftMargin = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
				}
				params.rightMargin = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
			}
			
			bodyImgFlowLayout.addView(holder.getRootView(), params);
		}
	}
	
	@Override
	public void loadImages() {
		if(getData().getDisplayType() == 2){
			return;
		}
		super.loadImages();
	}
	
	@Override
	public void Callback(int scrollX) {
		SubscribeBannerInfo data = getData();
		if(data != null){
			data.setScrollOffset(scrollX);
            if(isNeedDisplay(scrollX, scrollCount)){
            	
            	int mSubscribeCount = getData().getSubscribeInfoList().size();
            	
            	int listSize = Math.min(8, mSubscribeCount);
				for(int i = 0; i < listSize; i++){
					BannerSubscribeAppHolder holder = mHolders.get(i);
					// A tile's on-screen span is its layout left and right shifted by scrollX,
					// which goes negative as the row moves left; the tile counts as visible when
					// any part lies within 0 to mScreenWidth.
					itemLeft = holder.getRootView().getLeft() + scrollX;
					itemRight = holder.getRootView().getRight() + scrollX;
					// A tile is reported once while it stays visible; leaving the screen clears
					// the flag, so it is reported again when it comes back.
					if(itemRight > 0 && itemLeft < mScreenWidth){
						if(!holder.isAdAnalysis()){
							holder.analysisDisplay();
							holder.setAdAnalysis(true);
						}
					}else{
						holder.setAdAnalysis(false);
					}
				}
            	
				int tempScrollX = -scrollX;
				if(tempScrollX > itemHideWidth + itemMargin){
					//第一张图超出后预加载下一张图
					float tempCount = (tempScrollX - itemHideWidth - itemMargin - 3) * 1.0f / (itemWidth + itemMargin);
					// Example: itemWidth 200, margin 0, hide width 100 and scrollX -500 give
					// ceil((500-100-0-3)/200) = ceil(1.985) = 2.
					scrollCount = (int)Math.ceil(tempCount);
				}else{
					//第一张图完整显示的情况下初始化
					if(scrollCount == -1){
						scrollCount = 0;
					}
				}
            }
		}
	}
	
	@Override
	public boolean isNeedDisplay(int scrollX, int tempScrollCount) {
		// A scrollCount of -1 means not yet set, so the first call always runs a pass. After that,
		// no pass runs inside the hidden part plus margin plus 3 px, and otherwise one runs only
		// when Callback's tile count would change.
		if(tempScrollCount == -1)return true;
		int tempScrollX = - scrollX;
		if( tempScrollX < itemHideWidth + itemMargin + 3){
			return false;
		}
		float tempCount = (tempScrollX - itemHideWidth - itemMargin - 3) * 1.0f / (itemWidth + itemMargin);
		return (int)Math.ceil(tempCount) != tempScrollCount;
	}
	
	@Override
	public int getItemWidth() {
		if(getData().getDisplayType() == 2){
			return getActivity().getThemeDimensionPixel(R.dimen.banner_subscribe_item_width);
		}
		return super.getItemWidth() + mActivity.dip2px(12);
	}
	
	@Override
	public int getItemMargin() {
		if(getData().getDisplayType() == 2){
			return getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
		}
		return 0;
	}
	
	@Override
	public int getItemHideWidth() {
		int hideWidth;
		if(getData().getDisplayType() == 2){
			// Hide width is how far the last tile that starts on screen sticks out past the right
			// edge; for example, screen 1080, margin 20 and width 200 give count ceil(1060/220) =
			// 5 and hide 20+220*5-1080 = 40.
			int count = (int) Math.ceil((mScreenWidth - itemMargin) * 1.0f/ (itemWidth + itemMargin));
			hideWidth = ( itemMargin + (itemWidth + itemMargin) * count) - mScreenWidth;
		}else{
			int count = (int) Math.ceil(mScreenWidth * 1.0f/itemWidth);
			// Example without margin: screen 1080 and width 250 give count ceil(4.32) = 5 and hide
			// 1250-1080 = 170.
			hideWidth = itemWidth * count - mScreenWidth;
		}
		return hideWidth;
	}
	
	@Override
	public void refreshState() {
		if(mHolders != null && mHolders.size() > 0){
			for(BannerSubscribeAppHolder holder : mHolders){
				holder.refreshState();
			}
		}
	}

	@Override
	public void setBunisessLable(CharSequence bunisessLable, int labelId) {
		//do nothing
	}

	@Override
	protected int getDefaultbodyBackground() {
		return R.drawable.bg_slidebg_slide;
	}

	@Override
	public int getBlankWidth() {
		return 0;
	}

}
