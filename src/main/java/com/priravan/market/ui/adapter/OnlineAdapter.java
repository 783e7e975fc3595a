/*
 * Lists online games and fetches each page through GameOnlineListProtocol with the stored path. A
 * click refresh adds an extra path segment to the next request only. The end-of-list footer is
 * turned on when the adapter is built. The adapter maps item, operator, banner and label clicks to
 * fixed node numbers, and its center texts show download size and download count.
 */
package com.priravan.market.ui.adapter;

import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.GameOnlineListProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;

import java.util.List;

public class OnlineAdapter extends AppInfoListAdapter
{

	private boolean clickRefreshed = false;
	private String mPath;
	
	public OnlineAdapter(MarketBaseActivity activity, List<? extends AppInfo> data,
			List<BannerInfo> bannerList, ListView listView, PageGroup pageGroup, String path,
			GameOnlineListProtocol protocol)
	{
		super(activity, data, bannerList, listView, pageGroup, protocol);
		mPath = path;
		this.setToEndEnabled(true);
	}

	@Override
	protected void clickRefresh() {
		// Set before super.clickRefresh() so that it is in place if that call starts a fetch;
		// getNextPageData clears it.
		clickRefreshed = true;
		super.clickRefresh();
	}
	
	protected CharSequence getCenterInfoText(int position, AppInfo appInfo)
	{
		return AppManager.getDownloadSizeText(getActivity(), appInfo.getAppSize(), appInfo.getAid(),
				appInfo.getPackageName(), appInfo.getAppVersionCode());
	}

	protected CharSequence getCenterRightInfoText(int position, AppInfo info)
	{
		return info.getDownloadNumber()
				+ getActivity().getThemeString(R.string.downloadnums);
	}

	/* (non-Javadoc)
	 * @see com.priravan.market.ui.adapter.AppInfoListAdapter#getNextPageData(java.util.List, java.util.List, int, int)
	 */
	@Override
	protected AppListProtocol getNextPageData(List<AppInfo> data, List<BannerInfo> bannerList,
			int incrementIndex, int increment)
	{
		GameOnlineListProtocol protocol=new GameOnlineListProtocol(getActivity());
		// Only the first request after a click refresh carries the extra segment; later pages use
		// plain mPath.
		if (clickRefreshed) {
			protocol.setPath(mPath + ",4980741");
			clickRefreshed = false;
		} else {
			protocol.setPath(mPath);
		}
		
		// The request asks for increment items from incrementIndex with an empty third argument,
		// and fills both data and bannerList.
		return (AppListProtocol) protocol.setInput(incrementIndex, increment, "").setOutput(data, bannerList);
	}
	
	@Override
	protected int getOnItemClickNode()
	{
		return 4980737;
	}

	/*
	 * (non-Javadoc)
	 * @see com.priravan.market.ui.adapter.AppInfoListAdapter#getOperatorClickNode(int)
	 */
	@Override
	protected int getOperatorClickNode(int operatorId)
	{
		// Operator ids 0, 5 and 8 each map to their own node; any other id gives 0.
		switch (operatorId)
		{
			case 0:
				return 4980738;
			case 5:
				return 4980739;
			case 8:
				return 4980740;
		}
		return 0;
	}

	@Override
	public int getBannerClickNode(int position, int index) {
		// Banner indexes 0 to 4 have their own nodes, and index 0 shares its node with
		// getBannerSelfClickNode; other indexes use the inherited node.
		switch(index){
			case 0:
				return 4980742;
			case 1:
				return 4980743;
			case 2:
				return 4980744;
			case 3:
				return 4980745;
			case 4:
				return 4980746;
		}
		return super.getBannerClickNode(position, index);
	}

	@Override
	public int getBannerFourIconClickNode(int index)
	{
		// Every index of the four-icon banner reports the same node.
		return 4980747;
	}

	@Override
	public int getBannerSelfClickNode()
	{
		return 4980742;
	}
	
	@Override
	public int getLableClickNode()
	{
		return 4980748;
	}
}
