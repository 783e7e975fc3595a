/*
 * Recommendation list for the no-content page that pages data through
 * ManageDownloadRecommendProtocol. getNextPageData passes the shared AtomicInteger count to the
 * protocol as output. onLoadMore then compares that count with the page size to switch further
 * loading on or off. Click nodes depend on the tab set through setCurrentTab. When a package is
 * installed, the matching entry is removed from DownloadManager's recommend list and the list is
 * shown again.
 */
package com.priravan.market.ui.adapter;

import android.content.pm.PackageInfo;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.ManageDownloadRecommendProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BaseAppItemHolder;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NoContentRecommendAdapter extends AppInfoListAdapter implements BaseAppItemHolder.OnOperationClickListener{

	/**
	 * 专供无内容页面用的推荐adapter
	 */
    private int curTab;
    /**
     * Given to each request through setOutput and read by onLoadMore after the page loads.
     */
    private AtomicInteger count= new AtomicInteger();
    
    /**
     * Page counter for the request offset; starts at 1 and grows by one on each request.
     */
    private int mStartPosition = 1;

    @Override
    protected CharSequence getCenterInfoText(int position, AppInfo info) {
        return AppManager.getDownloadSizeText(getActivity(), info.getAppSize(),
                info.getAid(), info.getPackageName(),
                info.getAppVersionCode());
    }

    @Override
    protected CharSequence getCenterRightInfoText(int position, AppInfo info) {
        return info.getDownloadNumber() +
               getActivity().getThemeString(R.string.downloadnums);
    }

	public NoContentRecommendAdapter(MarketBaseActivity activity, List<? extends AppInfo> data,
			ListView listView) {
		super(activity, data, listView);
		// Paging starts enabled and stays that way until the first short page.
		this.setHasMore(true);
		this.setMoreEnabled(true);
	}
	
	public void setCurrentTab(int tab){
	    curTab=tab;
	}

	@Override
	protected boolean downloadRecomEnabled() {
		return false;
	}

	@Override
	protected int getOnItemClickNode() {
	    // Tab 0 and tab 1 have their own nodes; any other tab gives 0.
	    if(curTab==0){
	        return 19988483;
	    }else if(curTab==1){
	        return 20054018;
	    }
		return 0;
	}

	@Override
	protected int getOperatorClickNode(int operatorId) {
		switch (operatorId) {
		case 0:
		    if(curTab==0){
		        return 19988484;
		    }else if(curTab==1){
		        return 20054019;
		    }
		case 5:
		    if(curTab==0){
                return 19988485;
            }else if(curTab==1){
                return 20054020;
            }
		}
		return 0;
	}

    @Override
    protected JSONProtocol getNextPageData(List<AppInfo> data, List<BannerInfo> bannerList, int startIndex, int increment) {
        ManageDownloadRecommendProtocol protocol=new ManageDownloadRecommendProtocol(mContext);
        // The offset comes from mStartPosition, not startIndex. With a page size of 10, requests
        // start at 10, then 20, then 30.
        protocol.setInput(getIncrement() * mStartPosition , increment);
        protocol.setOutput(data, count);
        
        mStartPosition = mStartPosition + 1;
        
        return protocol;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.ui.adapter.BaseListAdapter#onLoadMore(int, int)
     */
    @Override
    protected int onLoadMore(int index, int increment) {
        int onLoadMore = super.onLoadMore(index, increment);
        // A page whose count falls short of the page size, such as 7 of 10, ends paging; a full
        // page keeps it on.
        if(count.get()<getIncrement()){
            setHasMore(false);
            setMoreEnabled(false);
        }else{
            setHasMore(true);
            setMoreEnabled(true);
        }
        
        return onLoadMore;
    }
    
    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
      List<AppInfo> data=DownloadManager.getInstance(getActivity()).getNoContentCommends();
      for(int i=0;i<data.size();i++){
          AppInfo _info=data.get(i);
          // An entry is removed only when both the package name and the version code match the
          // installed package.
          if(_info.getPackageName().equals(packageInfo.packageName) && packageInfo.versionCode == _info.getAppVersionCode()){
              AppInfo removeInfo=data.remove(i);
              // The index steps back after removal so the entry shifted into slot i is checked
              // too.
              i--;
              LogUtils.i("remove recommend info = "+removeInfo.getAppName());
          }
      }
      setData(data);
    }
}
