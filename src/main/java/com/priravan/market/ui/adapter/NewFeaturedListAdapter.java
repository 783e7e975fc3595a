/*
 * Abstract featured-list adapter that can put an ads header row at position 0 ahead of the
 * inherited list. When mFeatureHeaderHolder.needShow() is true, getItemCount and getItemLimit add
 * one. getItem and getContentItemViewType shift positions down by one, getItemView returns the
 * stored header view for row 0, and clicks on row 0 are ignored. When needShow() is false, every
 * one of these defers unchanged to NewAppInfoListAdapter. New banners are merged without
 * duplicates into mBannerList and repositioned. Once the card section is over, paging switches to
 * larger requests.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.FeatureHeaderHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 精选 轮换图
 */
public abstract class NewFeaturedListAdapter extends NewAppInfoListAdapter
{
	
	public static final int VIEW_TYPE_ADS = 60 - 20;//40
	/**
	 * Returned by getItem for the header row; it is given no entries in this class.
	 */
	private List<AdsImageInfo> mDataAds=new ArrayList<AdsImageInfo>(3);
    private View mHeaderView=null;
    private FeatureHeaderHolder mFeatureHeaderHolder;
	
	public NewFeaturedListAdapter(MarketBaseActivity activity, List<NewListAppInfo> recomAppInfoList, 
			List<BannerInfo> bannerList, ListView listView, FeatureHeaderHolder featureHeaderHolder,
			PageGroup pageGroup, boolean isEnable,int index, int limit, boolean hasMoreData)
	{
		super(activity, recomAppInfoList, bannerList, listView, pageGroup, 
				null, hasMoreData, limit, isEnable, index);
		mFeatureHeaderHolder = featureHeaderHolder;
		
	}
	
    /**
     * Center text is the download size text built by AppManager from the app's size, id, package
     * and version code.
     */
    protected CharSequence getCenterInfoText(int position, AppInfo appInfo) 
    {
    	return AppManager.getDownloadSizeText(getActivity(), 
    			appInfo.getAppSize(), appInfo.getAid(), 
				appInfo.getPackageName(), appInfo.getAppVersionCode());
    }

    @Override
    protected boolean isHasMore(int curPageIndex, int increment) {
        int lastMoreProtocolType = getLastMoreProtocolType();
        int currentMoreProtocol = getCurrentMoreProtocol();
        // Since getLastMoreProtocolType returns 0 below, super decides whenever the current
        // protocol type is 0 or more; otherwise more data is assumed.
        if (lastMoreProtocolType <= currentMoreProtocol) {
            return super.isHasMore(curPageIndex, increment);
        }
        return true;
    }
    
    @Override
    protected void clickRefresh() {
        super.clickRefresh();
    }
    
    @Override
    public int getIncrement() {
        // Once the card section is over, pages grow to 20 items and preloading uses 5; before that
        // the inherited values apply.
        return isCardOver() ? 20 : super.getIncrement();
    }
    
    @Override
    public int getPreloadCount() {
        return isCardOver() ? 5 : super.getPreloadCount();
    }
    
    @Override
    protected int getLoadMoreStartPosition() {
        LogUtils.e("loaded:" + super.getLoadMoreStartPosition() + "==filter:" + mFilterCnt);
        // Before the card section ends, the count of filtered items is added. For example, 30
        // loaded and mFilterCnt of 3 makes the next page start at 33.
        return isCardOver() ? super.getLoadMoreStartPosition() : super.getLoadMoreStartPosition() + mFilterCnt;
    }
    
    protected CharSequence getCenterRightInfoText(int position, AppInfo info) 
    {
    	return info.getDownloadNumber()+getActivity().getThemeString(R.string.downloadnums);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.priravan.market.ui.adapter.AppInfoListAdapter#getOnItemClickNode()
	 */
	@Override
	protected int getOnItemClickNode()
	{
		return 1114113;
	}

	/**
	 * @see AppInfoListAdapter#getOperatorClickNode(int)
	 */
	@Override
	protected int getOperatorClickNode(int operatorId)
	{
		switch(operatorId)
		{
			case 0:
				return 1114114;
			case 5:
				return 1114115;
			case 8:
				return 1114116;
		}
		return 0;
	}

	@Override
	public int getBannerClickNode(int position, int index)
	{
		// Banner indexes 0 to 4 have their own nodes; any other index uses the inherited node.
		switch(index)
		{
			case 0:
				return 1114123;
			case 1:
				return 1114124;
			case 2:
				return 1114125;
			case 3:
				return 1114126;
			case 4:
				return 1114127;
		}
		return super.getBannerClickNode(position, index);
	}
    
	@Override
	protected void setDataInner(List<? extends NewListAppInfo> listData,
			List<BannerInfo> bannerList)
	{
		super.setDataInner(listData, bannerList);
		
	}
	
	
	
	public void setHeaderView(final View view)
	{
        // On the UI thread the header is set and the list refreshed at once; from any other thread
        // both steps are posted to the activity, so notifyDataSetChanged always runs on the UI
        // thread.
        if (getActivity().getUIThreadId() == android.os.Process.myTid())
        {
            mHeaderView=view;
            notifyDataSetChanged();       
        }
        else 
        {
            Runnable run = new Runnable()
            {
                
                @Override
                public void run()
                {
                    mHeaderView=view;
                    notifyDataSetChanged();       
                }
            };
            getActivity().post(run);
        }
	}
	
    @Override
    public Object getItem(int arg0){
    	if(!mFeatureHeaderHolder.needShow()){
			return super.getItem(arg0);
		}
    	// With the header shown, row 0 is the ads list and every other row is shifted, so row 3
    	// reads super.getItem(2).
    	if(arg0==0){
    		return mDataAds;
    	}else{
    		arg0=arg0-1;
    	}
        return super.getItem(arg0);
    }
	
    
	@Override
	protected void appendBannerData(List<BannerInfo> bannerList, int position, final boolean isRefreshFirstPage)
	{
		// A null list leaves everything as it is, while an empty list only recomputes where the
		// existing banners sit.
		if (bannerList == null)
        {
            return ;
        }
		
		if(bannerList.size() <= 0)
		{
			refreshBannerPosition(mBannerList, position, false);
			return ;
		}
		
		if(mBannerList==null){
			// Created on first use; a CopyOnWriteArrayList lets it be iterated while banners are
			// added or removed.
			mBannerList=new CopyOnWriteArrayList<BannerInfo>();
		}
		
        int oldSize = mBannerList.size();
        // Duplicates are skipped by contains (equals). For example, 4 stored banners plus 3
        // incoming, 1 of them already present, gives 6 banners and an addCount of 2 if none are
        // deleted.
        for (BannerInfo banner : bannerList)
        {
            if (!mBannerList.contains(banner))
            {
            	mBannerList.add(banner);
            }
        }
        getAppManager().removeAllDeletedBannerByList(mBannerList);
        int addCount = mBannerList.size() - oldSize;

        // The new-banner counter grows only on later pages of protocol 0, never on a first-page
        // refresh or request.
        if(!isRefreshFirstPage && !isRequstFirstP() && getCurrentMoreProtocol() == 0){
            setNewBanenrCnt(getNewBanenrCnt() + addCount);
        }

		refreshBannerPosition(mBannerList, position, false);
	}
	
	@Override
    protected void refreshBannerPosition(List<BannerInfo> arrayList, int position, boolean recursive) {
		super.refreshBannerPosition(arrayList, position, recursive);
	}
	
    @Override
    protected boolean isChangedBannerPostion(List<BannerInfo> mBannerList, int position, int itemCnt){
		if(mBannerList == null || position < 0 || position >= mBannerList.size()) return false;
		
		LogUtils.e("isCardOver: " + isCardOver() + ", itemAddCnt: " + itemCnt + ", pos: " + position);
		// Moves only when the card section is over, new banners exist, fewer than 4 items were
		// added and position falls inside the new-banner range.
		if(isCardOver() && getNewBanenrCnt() > 0 && itemCnt < 4 && position < getNewBanenrCnt()){
			List<BannerInfo> newAddItem = mBannerList.subList(position, getNewBanenrCnt());
			int newPos = mItems.size() + getNewBanenrCnt() ;
			for(BannerInfo bannerInfo : newAddItem){
				// Gives the banners consecutive positions. For example, with mItems size 20, 3 new
				// banners and position 1, two banners get 22 and 23.
				bannerInfo.setPosition(newPos + 1 - newAddItem.size());
				newPos++;
			}
			
			// Returns true after a recursive inherited reposition, so the caller knows the banners
			// moved.
			super.refreshBannerPosition(mBannerList, itemCnt, true);
			return true;
		}
		
		return false;
	}
    
	   @Override
	    public long getItemId(int position){
	    	if(!mFeatureHeaderHolder.needShow()){
				return super.getItemId(position);
			}
	    	// With the header shown, row 0 has id 0. The row at getItemCount() minus 1, or minus 0
	    	// with no header view, uses its own position as id.
	    	if(position==0){
	    		return 0;
	    	}
	        if(position==getItemCount()-(mHeaderView==null?0:1)){
	            return position;
	        }
	        return super.getItemId(position);
	    };

	@Override
	public boolean isItemDuplicate(NewListAppInfo aimeInfo, NewListAppInfo itemInfo) {
		boolean b = super.isItemDuplicate(aimeInfo, itemInfo);
		// A duplicate that is not app-info style moves the card-end position back by one.
		if(b && !NewListAppInfo.isAppInfoStyle(aimeInfo)){
			setPosCardEnd(getPosCardEnd() - 1);
		}
		return b;
	};
	
	@Override
	public int getItemCount() {
		if(!mFeatureHeaderHolder.needShow()){
			return super.getItemCount();
		}
		return super.getItemCount()+1;
	}
	
	@Override
	protected int getItemViewTypeCount() {
		// One view type is always added, whether or not the header shows, so VIEW_TYPE_ADS has its
		// own slot.
		return super.getItemViewTypeCount() + 1;
	};
	
	@Override
	protected int getContentItemViewType(int position){
		if(!mFeatureHeaderHolder.needShow()){
			return super.getContentItemViewType(position);
		}
		if(position==0){
			return VIEW_TYPE_ADS;
		}
		return super.getContentItemViewType(position-1);
	}
	
	protected View getItemView(int position, View convertView, ViewGroup parent){
		if(!mFeatureHeaderHolder.needShow()){
			return super.getItemView(position, convertView, parent);
		}
		if(position==0){
			// The header row fills the list's measured width at the holder's current height with
			// padding cleared. mHeaderView must have been set through setHeaderView before row 0
			// is drawn.
			int currentHeight = mFeatureHeaderHolder.getCurrentHeight();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(getListView().getMeasuredWidth(), currentHeight);
			mHeaderView.setLayoutParams(layoutParams);
			mHeaderView.setPadding(0, 0, 0, 0);
			mFeatureHeaderHolder.checkAndLoadImage(); 
			return mHeaderView;
		}
		return super.getItemView(position, convertView, parent);
	};
	
	@Override
	protected int getItemLimit() {
		if(!mFeatureHeaderHolder.needShow()){
			return super.getItemLimit();
		}
		return super.getItemLimit()+1;
	};
	@Override
	protected void setDataInner(List<? extends NewListAppInfo> listData) {
		super.setDataInner(listData);
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		if(!mFeatureHeaderHolder.needShow()){
			super.onItemClick(parent, view, position, id);
		}else{
			// With the header shown, clicks on row 0 are dropped and every other row goes to the
			// inherited handler.
			if(position!=0){
				super.onItemClick(parent, view, position, id);
			}
		}
	}

    @Override
    protected int getLastMoreProtocolType() {
        return 0;
    }
}
