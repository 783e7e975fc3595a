/*
 * Shows a plan-app banner as a subscribe-style app row. The banner is converted to
 * SubscribeActionAppInfo for the parent holder, while the original is kept for getBannerData. The
 * row width comes once from the list view's measured width, and the analysis node methods return
 * fixed constants for this row.
 */
package com.priravan.market.ui.holder;

import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class BannerPlanAppHolder extends SubscribeActionAppHolder {
	
	private int mWidth = 0;
	private PlanAppActionBanner data;
	private AbsListView mListView;

	public BannerPlanAppHolder(MarketBaseActivity mActivity, AbsListView mListView,
			ImageListAdapter mAdapter, PlanAppActionBanner data,
			boolean isShowLine, boolean isBeforeExpandAbleLstView) {
		super(mActivity, mAdapter, PlanAppActionBanner.getSubscribeActionAppInfo(data), isShowLine);
		this.data = data;
		this.mListView = mListView;
		// Read only once, at construction; a list view that has not been measured yet gives 0, and
		// adjustImageAndRootSize uses the value as it is.
		mWidth = mListView.getMeasuredWidth();
		getActivity().unregisterOnActivityResultObserver(this);
		setBottomLineVisibility(isShowLine);
	}
	
	@Override
	protected void initView() {
		super.initView();
		getRootView().setPadding(0, 0, 0, 0);
	}
	
	public void setBottomLineVisibility(boolean isShow) {
		if(isShow){
			getRootView().setBackgroundResource(R.drawable.bg_feature_list_left_item);
		}else{
			getRootView().setBackgroundResource(R.drawable.bg_list_item);
		}
	}

	@Override
	public void setData(SubscribeActionAppInfo data) {
		super.setData(data);
	}
	
	public PlanAppActionBanner getBannerData(){
		return data;
	}
	
	public void adjustImageAndRootSize(){
		if(getRootView() != null && mListView != null){
			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			if(getData() == null){
				// A holder without data collapses to zero height but keeps its row.
				height = 0;
			}
			
			// Picks the LayoutParams class that matches the current params: a LinearLayout parent
			// keeps LinearLayout params, and every other case gets list-view params.
			if(getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams){
				getRootView().setLayoutParams(new LinearLayout.LayoutParams(mWidth, height));
			}else{
				getRootView().setLayoutParams(new AbsListView.LayoutParams(mWidth, height));
			}
		}
	}
	
	@Override
	protected void addListItemOpNode() {
		PathAnalysis.append(getBannerOperatorClickNode(0));
		PathAnalysis.append(25165839L);
	}
	
	public long getBannerOperatorClickNode(int action){
		// Returns 0 here; addListItemOpNode appends whatever this yields ahead of its fixed node.
		return 0L;
	}
	
	@Override
	protected int getDownloadStateOpNode(int action) {
		if(action == 0){
			return 25165842;
		}else{
			return 25165843;
		}
	}
	
	@Override
	protected int getSubscribeStateOpNode(int action) {
		if(action == 1){
			return 25165840;
		}else{
			return 25165841;
		}
	}

	@Override
	protected boolean isHasBottom() {
		return false;
	}
}
