/*
 * Adapter for the home featured list. It places up to three blocks in front of the base class's
 * paged rows: an optional header row at position 0, a block of pull-to-refresh items split by a
 * separator row, and a block of SEM banners. getItem, getItemCount and getContentItemViewType all
 * compute the same block offsets. They store results per position in two sparse caches, which are
 * cleared whenever the pull, list or banner data is replaced. Paging runs in two phases: a first
 * protocol sized by shared counters, then a recommend protocol once a short, non-error reply
 * arrives. The adapter also keeps download-recommend info per banner id across reloads and reports
 * the deepest position the user scrolls to.
 */
package com.priravan.market.ui.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerForumInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleForumInfo;
import com.priravan.market.model.BannerMultipleGameInfo;
import com.priravan.market.model.BannerTopicInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.ForumScanInnerBannerInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.PullRefreshInfo;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.FeaturedPageAppListProtocol;
import com.priravan.market.net.protocol.FeatureRecommendAppListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle1Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle1WithLabelHolder;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.FeatureHeaderNewHolder;
import com.priravan.market.ui.holder.SimpleAppInfoHolderForBanner;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeFeaturedAppListAdapter extends FeaturedAppInfoListAdapter{
	private String mPath;
	/**
	 * Scratch fields written by postPosInfo. They keep the last item it inspected from one call to
	 * the next.
	 */
	AppInfo aInfo;
	List<AppInfo> appList;
	BannerInfo bannerInfo;
	/**
	 * Returned as the item for row 0 when the header is shown. This class only reads it.
	 */
	private List<AdsImageInfo> mDataAds = new ArrayList<AdsImageInfo>(3);
	// banner位的推荐缓存信息获取，防止刷新了推荐banner位条目显示异常
	private Map<String, DownloadRecommInfo> mBannerDownRecommInfoCache = new HashMap<String, DownloadRecommInfo>();

	/**
	 * Its needShow() decides whether row 0 is the header. Every position calculation in this
	 * adapter depends on that answer.
	 */
	private FeatureHeaderNewHolder mFeatureHeaderHolder;
	/**
	 * View returned for row 0. It is set through setHeaderView, and getItemId checks whether it is
	 * null.
	 */
	private View mHeaderView = null;

	/**
	 * View type reserved for the header row. getItemViewTypeCount adds one slot for it.
	 */
	public final static int VIEW_TYPE_ADS = 52;

	/**
	 * Caches the view type for each adapter position. It must be cleared whenever any backing list
	 * changes, or positions will map to stale types.
	 */
	private SparseIntArray mShowViewTypes = new SparseIntArray();
	/**
	 * Caches the item for each adapter position, filled by getItem. It follows the same clearing
	 * rule as mShowViewTypes.
	 */
	private SparseArray<Object> mShowItems = new SparseArray<Object>();
	
	/**
	 * Set by clickRefresh and consumed by the next getNextPageData. That one request gets a suffix
	 * on its path, and then the flag resets.
	 */
	private boolean mClickRefresh = false;
	/**
	 * False while paging with the first protocol. isHasMore sets it to true, and no code in this
	 * class sets it back to false.
	 */
	private boolean isFirstReqComplete = false;
	/**
	 * Page size for the first phase. It is seeded by value from the constructor or setNextReqCnt,
	 * and it is also handed to the first protocol as an output.
	 */
	private AtomicInteger mNextReqCnt =  new AtomicInteger(0);
	/**
	 * Filled by the first protocol. getResponseSize reports its value as the response size during
	 * the first phase.
	 */
	private AtomicInteger mLoadedCnt = new AtomicInteger(0);
	//第二次协议的首次加载更多从0开始，成功加载后清除该标记
	private boolean isSecondProtLoadMoreFirst = true;
	/**
	 * SEM banners shown as rows right after the pull block. If the pull block is empty, they
	 * follow the header instead.
	 */
	private List<BannerInfo> mSemBannerList = new ArrayList<BannerInfo>();
	/**
	 * One-shot guard, so checkIsNeedDownload starts at most one automatic download per adapter.
	 */
	private AtomicBoolean mHasDownload = new AtomicBoolean(false);
	/**
	 * Items from pull-to-refresh, with the newest batch at the front. Older batches follow the
	 * separator row.
	 */
	private List<FeaturedAppInfo> mPullInfoList = new ArrayList<FeaturedAppInfo>();
	/**
	 * Index inside the pull block where the separator row sits. It equals the size of the latest
	 * accepted batch.
	 */
	private AtomicInteger mLastIndex = new AtomicInteger(0);

	/**
	 * Deepest adapter position reported so far. postPosInfo ignores any position that is not
	 * deeper.
	 */
	int mMaxPosition = 0;

	/**
	 * Copies only the current int values of the two counters. Later changes to the caller's
	 * AtomicIntegers are not seen unless setNextReqCnt is called.
	 */
	public HomeFeaturedAppListAdapter(MarketBaseActivity context,
			List<FeaturedAppInfo> data,List<BannerInfo> bannerData,
			ListView listView,final FeatureHeaderNewHolder featureHeaderHolder,
			final PageGroup group, int moreLimit,
			AtomicInteger nextReqCnt, AtomicInteger loadedCnt) {
		super(context, data, bannerData,listView, group, moreLimit);

		mFeatureHeaderHolder = featureHeaderHolder;
		
		mShowViewTypes.clear();
		mShowItems.clear();
		mPath = PathAnalysis.getPath();
		mNextReqCnt.set(nextReqCnt.get());
		// The initial loaded count goes into the base class's mLoadedCount, which is the load-more
		// start position. It does not go into mLoadedCnt.
		setLoadedCount(loadedCnt.get());
		// The adapter starts with hasMore and load-more both enabled, so the first page can be
		// requested.
		setHasMore(true);
		setMoreEnabled(true);
	}

	/**
	 * A null list clears the pull block and returns 0. Otherwise new items go in front of the
	 * existing pull list, and the separator is placed after them. Returns how many items were
	 * added. When no item survives the filter, the separator moves to 0 and the view is redrawn.
	 */
	public int setPullInfoList(List<PullRefreshInfo> listPullInfo){
		if(null == listPullInfo){// 重新向下拉刷新时清理掉已存在的缓存
			mShowViewTypes.clear();
			mShowItems.clear();
			
			mLastIndex.set(0);// 重置为0 前次离开前已加载数据被清理
			mPullInfoList.clear();
			getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);// 清理离开页保留数据
		}else {
			// Collects the accepted items across all groups. showCnt is compared with the running
			// total, not a per-group count. For example, if group A has showCnt 3 and adds three
			// items, group B's first accepted item makes the total 4 ≥ 3, so B stops after one
			// item.
			List<FeaturedAppInfo> listItem = new ArrayList<FeaturedAppInfo>();
			for (PullRefreshInfo pullInfo : listPullInfo) {
				int showCnt = pullInfo.getShowCnt();
				int uniqRule = pullInfo.getUniqRule();
				List<FeaturedAppInfo> listFeaturedAppInfo = pullInfo.getFeaturedList();
				if(null != listFeaturedAppInfo && listFeaturedAppInfo.size() > 0){
					for(FeaturedAppInfo itemFeaturedAppInfo : listFeaturedAppInfo){
						// filterUniqItem can remove duplicates from mItems and mPullInfoList as a
						// side effect. This happens even if no new item is accepted in the end.
						if(!filterUniqItem(itemFeaturedAppInfo, uniqRule)){
							listItem.add(itemFeaturedAppInfo);
							if(listItem.size() >= showCnt){
								break;
							}
						}
					}
				}
			}
			LogUtils.e("pulltorefresh count:"+listPullInfo.size()+",add item size="+listItem.size());
			if(listItem.size() > 0){
				// Rows shift on every change, so both position caches are dropped before the
				// refresh.
				mShowViewTypes.clear();
				mShowItems.clear();

				// Example: with 4 old pull items and 3 new ones, the list holds 7 and the
				// separator index is 3. Without a header, rows 0–2 are new, row 3 is the
				// separator, and rows 4–7 map to pull items 3–6.
				mLastIndex.set(listItem.size());
				mPullInfoList.addAll(0,listItem);
				// Releases the shared video play holder before the rows move to new positions.
				VideoControlManager.destroyPlayHolder();
				getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
				return listItem.size();
			}else {
				// Nothing survived the filter, so the old pull items stay. The separator moves to
				// index 0, which puts it above all of them.
				mShowViewTypes.clear();
				mShowItems.clear();
				mLastIndex.set(0);// 重置为0 前次离开前已加载数据被清理
				getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
			}
		}
		return 0;
	}
	
	/**
	 * Returns true to drop the item. A null item is always dropped, and rule 0 always keeps the
	 * item. Rule 1 keeps the new item, removes the first matching item from mItems and every match
	 * from mPullInfoList. Any other rule drops the new item if a duplicate exists in either list.
	 */
	public boolean filterUniqItem(FeaturedAppInfo item, int uniqRule) {
		// 置顶,连续，去重
		// 0 整体去重 1 单条去重 2 列表置顶
		if (null == item) {
			return true;
		}
		if (0 == uniqRule) {
			return false;
		} else if (1 == uniqRule) {
			FeaturedAppInfo temp = isListItemDuplicate(item);
			if (temp != null) {
				mItems.remove(temp);
			}
			List<FeaturedAppInfo> listTempItem = isContainsItem(item,mPullInfoList,false);
			if(null != listTempItem && listTempItem.size() > 0){
				mPullInfoList.removeAll(listTempItem);
			}
			return false;
		} else {
			List<FeaturedAppInfo> listTempItem = isContainsItem(item,mPullInfoList,true);
			return (null != listTempItem && listTempItem.size() > 0)||(null != isListItemDuplicate(item));
		}
	}

	/**
	 * Returns null for a null or empty list. Otherwise it returns a list of matches, which may be
	 * empty. When bOnly is true, the search stops after the first match.
	 */
	public List<FeaturedAppInfo> isContainsItem(FeaturedAppInfo itemInfo, List<FeaturedAppInfo> listInfo,boolean bOnly) {
		List<FeaturedAppInfo> listTemp = null;
		if (null != listInfo && listInfo.size() > 0) {
			listTemp = new ArrayList<FeaturedAppInfo>();
			for (FeaturedAppInfo item : listInfo) {
				if (isItemDuplicate(itemInfo, item)) {
					listTemp.add(item);
					if(bOnly){
						break;
					}
				}
			}
		}
		return listTemp;
	}

	/**
	 * Walks a copy of mItems and returns the first entry that isItemDuplicate matches, or null if
	 * none does.
	 */
	public FeaturedAppInfo isListItemDuplicate(FeaturedAppInfo itemInfo) {
		List<FeaturedAppInfo> listInfo = new ArrayList<FeaturedAppInfo>(mItems);
		for (FeaturedAppInfo item : listInfo) {
			if (isItemDuplicate(itemInfo, item)) {
				listInfo.clear();
				return item;
			}
		}
		listInfo.clear();
		return null;
	}

	/**
	 * 是否存在Sem banner数据
	 */
	public boolean hasSemBannerList() {
		return getSemBannerData().size() > 0;
	}
	
	/**
	 * A null or empty argument leaves the current SEM list unchanged, so this method cannot clear
	 * it.
	 */
	public void setSemBannerData(List<BannerInfo> mSemBannerData) {
		if (null != mSemBannerData && mSemBannerData.size() > 0) {
			mSemBannerList.clear();
			mSemBannerList.addAll(mSemBannerData);
			LogUtils.e("SemBanner size="+mSemBannerList.size());
		}
	}
	
	public List<BannerInfo> getSemBannerData() {
		return mSemBannerList;
	}
	
	public void setNextReqCnt(AtomicInteger nextReqCnt){
		mNextReqCnt.set(nextReqCnt.get());
	}
	@Override
	public void setLoadedCount(int loadedCount) {
		mLoadedCount = loadedCount;
	}
	
	@Override
	public int getIncrement() {
		if(!isFirstReqComplete && mNextReqCnt != null){
			return mNextReqCnt.get();
		}else{
			return super.getIncrement();
		}
	}

	@Override
	protected int getResponseSize(List<FeaturedAppInfo> data,List<BannerInfo> bannerData) {
		if(!isFirstReqComplete){
			LogUtils.d("FeaturedAppInfo Req [First] Protocol respSize = " +mLoadedCnt.get());
			return mLoadedCnt.get();
		}else{
			LogUtils.d("FeaturedAppInfo Req [Second] Protocol respSize = " +super.getResponseSize(data, bannerData));
			return super.getResponseSize(data, bannerData);
		}
	}
	
	@Override
	protected int getLoadMoreStartPosition() {
		if(!isFirstReqComplete){
			return mLoadedCount;
		}else{
			/**
			 * 第二次协议下拉加载重新记录起始位置
			 */
			if(isSecondProtLoadMoreFirst){
				setLoadedCount(0);
				return 0;
			}else{
				return mLoadedCount;
			}
		}
	}

	@Override
	protected final int getMoreData(List<FeaturedAppInfo> data,List<BannerInfo> bannerData, int startPosition, int limit) {
		// The second-phase marker is cleared only after a reply that is not a server error. A
		// failed reply keeps the restart-from-0 behaviour.
		int ret = super.getMoreData(data, bannerData, startPosition,limit);
		if(!JSONProtocol.isServerError(ret)){
			if(isFirstReqComplete && isSecondProtLoadMoreFirst){
				isSecondProtLoadMoreFirst = false;
				LogUtils.d("FeaturedAppInfo Req [Second] Protocol succeed!");
			}
		}
		return ret;
	}
	
	@Override
	protected boolean isHasMore(int respSize, int limit, int statusCode) {
		if(!isFirstReqComplete){
			LogUtils.e("isHasMore statusCode "+statusCode+", responseSize " + respSize);
			/*
			 * server error 或返回-1时，不切换到第二次协议
			 */
			if(respSize < limit || respSize == 0){
				if(!JSONProtocol.isServerError(statusCode) && statusCode != -1){
					isFirstReqComplete = true;
					LogUtils.d("FeaturedAppInfo Req [First] Protocol end,req [Second] Protocol");
				}
			}
			return true;//第一次协议阶段总是继续加载
		}else{
			LogUtils.d("FeaturedAppInfo Req [Second] Protocol next? " + super.isHasMore(respSize, limit));
			return super.isHasMore(respSize, limit);
		}
	}
	
	@Override
	protected JSONProtocol getNextPageData(List<FeaturedAppInfo> data,List<BannerInfo> bannerData, int startPosition, int limit) {
		JSONProtocol protocol = null;
		if(!isFirstReqComplete){
			LogUtils.d("FeaturedAppInfo Req [First] Protocol================startPosition="+startPosition+",requestSize="+limit+"======================");
			FeaturedPageAppListProtocol ldataymDataProtocol = new FeaturedPageAppListProtocol(mActivity);

			if(mClickRefresh){
				ldataymDataProtocol.setPath(mPath+",1114134");
				mClickRefresh = false;
			}else {
				ldataymDataProtocol.setPath(mPath);
			}

			// The protocol receives mLoadedCnt and mNextReqCnt as outputs. This is how
			// getResponseSize and getIncrement see the server's counts.
			ldataymDataProtocol.setInput(startPosition, limit).setOutput(data, mLoadedCnt,mNextReqCnt,bannerData,null);
			protocol = ldataymDataProtocol;
		}else{
			LogUtils.d("FeaturedAppInfo Req [Second] Protocol================startPosition="+startPosition+",requestSize="+limit+"======================");
			FeatureRecommendAppListProtocol fdataymDataProtocol = new FeatureRecommendAppListProtocol(mActivity,0);
			// The start position here is the full adapter count, including the header, pull and
			// SEM rows. setInput below still receives startPosition.
			fdataymDataProtocol.setStartPosition(getItemCount());

			if(mClickRefresh){
				fdataymDataProtocol.setPath(mPath+",1114134");
				mClickRefresh = false;
			}else {

				fdataymDataProtocol.setPath(mPath);
			}

			fdataymDataProtocol.setInput(startPosition, limit).setOutput(data, bannerData);
			protocol = fdataymDataProtocol;
		}
		return protocol;
	}

	@Override
	protected CharSequence getCenterInfoText(int pos, AppInfo appInfo) {

		return AppManager.getDownloadSizeText(getActivity(),
				appInfo.getAppSize(),appInfo.getAid(),appInfo.getPackageName(),appInfo.getAppVersionCode());
	}
	
	@Override
	protected void clickRefresh() {
		mClickRefresh = true;
		super.clickRefresh();
	}
	
	
	
	@Override
	protected int getOnItemClickNode() {
		return 1114113;
	}

	@Override
	protected int getOperatorClickNode(int adBtn) {
		// Buttons 0, 5 and 8 each map to a fixed node code. Every other button returns 0.
		switch (adBtn) {
		case 0:
			return 1114114;
		case 5:
			return 1114115;
		case 8:
			return 1114116;
		default:
			break;
		}
		return 0;
	}
	
	@Override
	public int getBannerClickNode(int pos, int click) {
		// Click kinds 0–4 map to fixed codes here. Any other value falls back to the base class.
		switch(click){
		case 0:{
			return 1114123;
		}
		case 1:{
			return 1114124;
		}
		case 2:{
			return 1114125;
		}
		case 3:{
			return 1114126;
		}
		case 4:{
			return 1114127;
		}
		
		}
		return super.getBannerClickNode(pos, click);
	}
	 
		


	@Override
	public int getLableClickNode() {
		return 1114130;
	}

	@Override
	public int getBannerSelfClickNode() {
		return 1114123;
	}

	@Override
	public boolean isBannerDownloadRecommend(final int pos) {
		return true;
	}

	@Override
	public int getBannerFourIconClickNode(int pos) {
		return 1114128;
	}

	public void setHeaderView(final View adsView) {
		// The field is assigned and the adapter notified on the UI thread. A call from another
		// thread is posted to the activity instead.
		if (getActivity().getUIThreadId() == android.os.Process.myTid()) {
			mHeaderView = adsView;
			notifyDataSetChanged();
		} else {
			getActivity().post(new Runnable() {
				@Override
				public void run() {
					mHeaderView = adsView;
					notifyDataSetChanged();
				}
			});
		}
	}

	/*
	 * FIXME
	 * 1,setData();
	 * 2,滚动到顶部加载
	 * 这二个时候分别修改dataList导致mShowViewTypes，mShowItems对应不上
	 * 先临时处理
	 */
	public void updateCacheData(int position,BannerInfo bannerinfo){
		// Patches the cached item and view type at one position, and only when the banner ids
		// match. The next type lookup then reflects the new banner type without clearing the whole
		// cache.
		Object object = mShowItems.get(position);
		if(object instanceof SingleColumnsBanner){
			SingleColumnsBanner temp = (SingleColumnsBanner) object;
			if(temp.getId().equals(bannerinfo.getId())){
				temp.setType(bannerinfo.getType());
				int viewType = getViewTypeByDownloadRecommendData(bannerinfo);
				mShowViewTypes.put(position, viewType);
			}
		}

	}
	
	@Override
	public void OnDownRecommendRefresh(int pos, long uid, DownloadRecommInfo result) {
		/*
		 * FIXME
		 * 1,setData();
		 * 2,滚动到顶部加载
		 * 这二个时候分别修改dataList导致mShowViewTypes，mShowItems对应不上
		 * 先临时处理
		 */
		Object object = mShowItems.get(pos);
		if(object instanceof SingleColumnsBanner){
			SingleColumnsBanner temp = (SingleColumnsBanner) object;
			if(temp.getType() == 34){
				temp.getAppInfo().setDownRecInfo(result);
				mBannerDownRecommInfoCache.put(temp.getId(), result);
				return;
			}
			
		}
	}

	/**
	 * 优先返回缓存的条目，未命中时计算并缓存
	 */
	@Override
	public Object getItem(int position) {
		// Results are cached per position until the next data change clears them. This keeps
		// objects such as the separator placeholder stable across calls.
		Object object = mShowItems.get(position);
		if (object != null) {
			return object;
		}
		object = getItemInner(position);
		mShowItems.append(position, object);
		return object;
	}

	/**
	 * Example with the header shown, 5 pull items, separator index 2, 3 SEM banners: row 0 is
	 * mDataAds, rows 1–2 are pull items 0–1, row 3 is the separator, rows 4–6 are pull items 2–4,
	 * and rows 7–9 are SEM banners. Row 10 is base item 0, because the offset is 1+5+1+3.
	 */
	private Object getItemInner(final int position){
		int headerCount = 0;
		if(mFeatureHeaderHolder.needShow()){
			headerCount = 1;
			if(position == 0){
				return mDataAds;
			}
			if(mPullInfoList.size() > 0){
				int realPosition = position - headerCount;
				if(realPosition < mLastIndex.get()){
					return getRealItem(mPullInfoList.get(realPosition));
				}else if(realPosition == mLastIndex.get()){
					// Placeholder item for the separator row. getItem caches it for this position.
					return new Object();
				}else if(realPosition > mLastIndex.get()){
					if(realPosition - 1 < mPullInfoList.size()){
						return getRealItem(mPullInfoList.get(realPosition - 1));
					}
				}
				// Past the pull block, the offset grows by the pull items plus one separator row.
				headerCount = headerCount + mPullInfoList.size() + 1;
			}
			if (hasSemBannerList()) {
				int semPos = position - headerCount;
				if (semPos < mSemBannerList.size()) {
					return mSemBannerList.get(semPos);
				}
				headerCount = headerCount + mSemBannerList.size();
			}
			return super.getItem(position - headerCount);
		}else {
			// Same layout without the header row, so the offset starts at 0.
			if(mPullInfoList.size() > 0){
				int realPosition = position - headerCount;
				if(realPosition < mLastIndex.get()){
					return getRealItem(mPullInfoList.get(realPosition));
				}else if(realPosition == mLastIndex.get()){
					return new Object();
				}else if(realPosition > mLastIndex.get()){
					if(realPosition - 1 < mPullInfoList.size()){
						return getRealItem(mPullInfoList.get(realPosition - 1));
					}
				}
				headerCount = headerCount + mPullInfoList.size() + 1;
			}
			if (hasSemBannerList()) {
				int semPos = position - headerCount;
				if (semPos < mSemBannerList.size()) {
					return mSemBannerList.get(semPos);
				}
				headerCount = headerCount + mSemBannerList.size();
			}
			return super.getItem(position - headerCount);
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Without the header, ids come from the base class. With it, row 0 has id 0. The row equal
		// to getItemCount() (minus 1 when mHeaderView is set) uses its own position as its id.
		// Every other row passes its position unchanged to the base class.
		if (!mFeatureHeaderHolder.needShow()) {
			return super.getItemId(position);
		}
		if(position == 0){
			return 0;
		}
		if( position == getItemCount() - (mHeaderView == null ? 0 : 1)){
			return position;
		}else{
			return super.getItemId(position);
		}
	}

	@Override
	public int getItemCount() {
		if (!mFeatureHeaderHolder.needShow()) {
			int itemCount = 0;
			if(mPullInfoList.size() > 0){
				itemCount = mPullInfoList.size() + 1;
			}
			if (hasSemBannerList()) {
				itemCount = itemCount + mSemBannerList.size();
			}
			itemCount += super.getItemCount();
			return itemCount;
		}
		int itemCount = 1;// data ad
		if(mPullInfoList.size() > 0){
			itemCount = 1 + mPullInfoList.size() + 1;// 包含上次离开记录页面下拉刷新前的数据
		}
		if (hasSemBannerList()) {
			itemCount = itemCount + mSemBannerList.size();
		}
		itemCount += super.getItemCount();
		return itemCount;
	}

	@Override
	protected int getItemViewTypeCount() {
		/**
		 * 额外增加广告头部的类型
		 */
		return super.getItemViewTypeCount() + 1;
	}

	@Override
	protected int getContentItemViewType(int position) {
		// -1 marks a cache miss. Each computed type is stored for its position until the next data
		// change.
		int viewType = mShowViewTypes.get(position, -1);
		if (viewType != -1) {
			return viewType;
		}
		viewType = getContentItemViewTypeInner(position);
		mShowViewTypes.append(position, viewType);
		return viewType;
	}

	/**
	 * Uses the same block layout as getItemInner. The separator row returns view type 46, and SEM
	 * rows use getBannerType.
	 */
	private int getContentItemViewTypeInner(final int position) {
		if (!mFeatureHeaderHolder.needShow()) {
			int offPos = 0;
			if(mPullInfoList.size() > 0){
				offPos = mPullInfoList.size() + 1;
				// With no header, the position inside the pull block is the adapter position
				// itself.
				if(position < mLastIndex.get()){
					return getItemType(mPullInfoList.get(position));
				}else if(position == mLastIndex.get()){
					return 46;
				}else if(position > mLastIndex.get()){
					if(position - 1 < mPullInfoList.size() ){
						return getItemType(mPullInfoList.get(position - 1));
					}
				}
			}
			if (hasSemBannerList()) {
				int semPos = position - offPos;
				if (semPos < mSemBannerList.size()) {
					BannerInfo bannerInfo = mSemBannerList.get(semPos);
					return getBannerType(bannerInfo);
				}
				offPos = offPos + mSemBannerList.size();
			}
			return super.getContentItemViewType(position - offPos);
		}
		if (position == 0) {
			return VIEW_TYPE_ADS;
		}
		int headPos = 1;
		if(mPullInfoList.size() > 0){
			headPos = 1 + mPullInfoList.size() + 1;
			// With the header, one is subtracted to get the position inside the pull block.
			int realPos = position - 1;
			if(realPos < mLastIndex.get()){
				return getItemType(mPullInfoList.get(realPos));
			}else if(realPos == mLastIndex.get()){
				return 46;
			}else if(realPos > mLastIndex.get()){
				if(realPos - 1 < mPullInfoList.size() ){
					return getItemType(mPullInfoList.get(realPos - 1));
				}
			}
		}
		if (hasSemBannerList()) {
			int semPos = position - headPos;
			if (semPos < mSemBannerList.size()) {
				BannerInfo bannerInfo = mSemBannerList.get(semPos);
				return getBannerType(bannerInfo);
			}
			headPos = headPos + mSemBannerList.size();
		}
		return super.getContentItemViewType(position - headPos);
	}

	@Override
	protected CharSequence getCenterRightInfoText(int position, AppInfo appInfo) {
		return appInfo.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums);
	}

	@Override
	protected View getItemView(final int position, final View oldView,
			final ViewGroup parent) {
		if(!mFeatureHeaderHolder.needShow()){
			return super.getItemView(position,oldView,parent);
		}
		if (position == 0) {
			int headerHeight = mFeatureHeaderHolder.getCurrentHeight();
			AbsListView.LayoutParams newParams = new AbsListView.LayoutParams(
					getListView().getMeasuredWidth(),
					headerHeight);
			mHeaderView.setLayoutParams(newParams);
			mHeaderView.setPadding(0, 0, 0, 0);
			mFeatureHeaderHolder.checkAndLoadImage();
			return mHeaderView;
		} else {
			return super.getItemView(position, oldView, parent);
		}
	}

	@Override
	protected ImageItem getBannerSingleVideoHolder(int pos, ImageItem holder) {

		// After the base holder is built, the first SEM banner may start an automatic download.
		ImageItem bannerHolder = super.getBannerSingleVideoHolder(pos, holder);
		checkIsNeedDownload(pos, bannerHolder);
		return bannerHolder;
	}

	@Override
	public ImageItem getBannerSingleWithAppStyle(int pos, ImageItem holder) {

		ImageItem bannerHolder = super.getBannerSingleWithAppStyle(pos, holder);
		checkIsNeedDownload(pos, bannerHolder);
		return bannerHolder;
	}

	/**
	 * Works only while SEM banners exist and pos is at most the banner count. It then acts only on
	 * the first row after the optional header: row 1 with the header, row 0 without. The download
	 * starts once, and only if the bound app's holder state is 0 or 5.
	 */
	public void checkIsNeedDownload(int pos,ImageItem holder){
		if(hasSemBannerList() && pos <= mSemBannerList.size()){
			/*
			 * 仅自动下载首个单置banner绑定的app，且只触发一次
			 */

			if(!mHasDownload.get()&&pos - (mFeatureHeaderHolder.needShow() ? 1 : 0) == 0){
				SimpleAppInfoHolderForBanner appInfoHolder = null;
				// Each supported holder type exposes the app holder under its banner. Any other
				// holder type leaves appInfoHolder null, and nothing happens.
				if(holder instanceof BannerSingleWithAppStyle1WithLabelHolder){
					appInfoHolder = ((BannerSingleWithAppStyle1WithLabelHolder)holder).getBannerBottomAppHolder();
				}else if(holder instanceof BannerVideoPlayHolder){
					appInfoHolder = ((BannerVideoPlayHolder)holder).getBannerBottomAppHolder();
				}else if(holder instanceof BannerSingleWithAppStyle1Holder){
					appInfoHolder = ((BannerSingleWithAppStyle1Holder)holder).getBannerBottomAppHolder();
				}
				if(appInfoHolder != null && appInfoHolder.getAppInfo() != null && (appInfoHolder.getState() == 0 || appInfoHolder.getState() == 5)){
					mHasDownload.set(true);
					DownloadManager.getInstance(getActivity()).checkAndDownload(getActivity(),appInfoHolder.getAppInfo());
				}
			}
		}
	}

	@Override
	protected int getItemLimit() {
		if (!mFeatureHeaderHolder.needShow()) {
			return super.getItemLimit();
		}
		return super.getItemLimit() + 1;
	}

	@Override
	protected void setDataInner(List<? extends FeaturedAppInfo> data) {
		// The caches are cleared first so that the new list is mapped from scratch.
		mShowViewTypes.clear();
		mShowItems.clear();
		/*
		 * 使用数据缓存上的推荐信息刷新当前加载信息,防止刷新某些已推荐过的条目
		 * 信息丢失
		 */
		updateDataAfterCacheRefresh(data);
		super.setDataInner(data);

	}

	@Override
	protected void setBannerDataInner(List<BannerInfo> data, int retCode,boolean directRefresh) {
		// Same order as setDataInner: clear the caches, apply the cached recommend info, then
		// delegate.
		mShowViewTypes.clear();
		mShowItems.clear();
		/*
		 * 使用数据缓存上的推荐信息刷新当前加载信息,防止刷新某些已推荐过的条目
		 * 信息丢失
		 */
		updateBannerDataAfterCacheRefresh(data);
		super.setBannerDataInner(data, retCode, directRefresh);
	}
	
	/**
	 * Looks for banners of type 26 or 29 that are not style 2 and whose id has cached recommend
	 * info. Each one is switched to type 34 and the cached info is attached again, so a
	 * recommendation shown before a reload survives it. The cast assumes types 26 and 29 are
	 * SingleColumnsBanner.
	 */
	public void updateBannerDataAfterCacheRefresh(List<BannerInfo> data){
		if (mBannerDownRecommInfoCache != null
				&& mBannerDownRecommInfoCache.size() != 0) {
			
			if (null != data && data.size() != 0) {
				for (BannerInfo itemInfo : data) {
					
					int type = itemInfo.getType();
					if(type != 26 && type != 29){
						continue;
					}
					
					SingleColumnsBanner singleBanner = (SingleColumnsBanner) itemInfo;
					if(singleBanner.getStyle() == 2){
						continue;
					}
					DownloadRecommInfo ri = mBannerDownRecommInfoCache.get(singleBanner.getId());
					if (null == ri) {
						continue;
					}

					singleBanner.setType(34);
					singleBanner.getAppInfo().setDownRecInfo(mBannerDownRecommInfoCache.get(itemInfo.getId()));
					
				}
			}
		}
	}

	
	/*
	 * 下拉刷新后，个别已推荐条目更新了，但是标题仍未RECOMMANDED，但是下载后发现已推荐
	 * 之前点击刷新缓存的推荐信息需要更新当前显示的未下载条目信息
	 */
	public void updateDataAfterCacheRefresh(List<? extends FeaturedAppInfo> data) {
		if (mBannerDownRecommInfoCache != null
				&& mBannerDownRecommInfoCache.size() != 0) {
			if (null != data && data.size() != 0) {
				for (FeaturedAppInfo itemInfo : data) {
					int type = itemInfo.getType();
					if (type != 1) {
						continue;
					}
					BannerInfo bannerInfo = itemInfo.getBannerInfo();
					
					int type2 = bannerInfo.getType();
					if(type2 != 26 && type2 != 29){
						continue;
					}
					
					SingleColumnsBanner singleBanner = (SingleColumnsBanner) bannerInfo;
					if(singleBanner.getStyle() == 2){
						continue;
					}
					DownloadRecommInfo ri = mBannerDownRecommInfoCache.get(singleBanner.getId());
					if (null == ri) {
						continue;
					}

					singleBanner.setType(34);
					singleBanner.getAppInfo().setDownRecInfo(mBannerDownRecommInfoCache.get(bannerInfo.getId()));
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With the header shown, clicks on row 0 are ignored. Other rows go to the base class with
		// their position unchanged.
		if(!mFeatureHeaderHolder.needShow()){
			super.onItemClick(parent, view, position, id);
		}else{
			if(position != 0){
				super.onItemClick(parent, view, position, id);
			}
		}
	}

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        super.onScrollStateChanged(listView,scrollState);
        // Reports only when scrolling stops and the extra-report preference is on.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if(DataPrefBranch.getInstance(getActivity()).isExtraReport()) {
                int position = mAbsListView.getLastVisiblePosition();
                // When the last visible row is the final row counted by getCount, it is replaced
                // by the last item index, getItemCount() - 1.
                if(position == getCount() - 1){
                    position = getItemCount() - 1;
                }
                postPosInfo(position);
            }
        }
    }

    /**
     * Only positions deeper than any reported before are sent, so scrolling back up reports
     * nothing. The extra info comes from the app itself, the banner's launch info, a topic banner,
     * or the first app of a banner that holds apps, checked in that order.
     */
    public void postPosInfo(int position){
        LogUtils.e("HomeFeaturedAdapter scroll idle,position="+position+",maxPosition="+mMaxPosition);
        if(position > mMaxPosition){
            mMaxPosition =  position;
            Object item = getItem(position);
            if(item instanceof AppInfo){
                aInfo = (AppInfo)item;
                postExtractInfo(mMaxPosition,aInfo.getExtraInfo());
            }else if(item instanceof BannerInfo){
                bannerInfo = (BannerInfo)item;
                if(bannerInfo.getLaunchInfo() != null){
                    postExtractInfo(mMaxPosition,bannerInfo.getLaunchInfo().getExtraInfo());
                }else if(bannerInfo instanceof BannerTopicInfo){
					postExtractInfo(mMaxPosition,((BannerTopicInfo)bannerInfo).getPostExtraBannerInfo());
                }else{
                    if(bannerInfo instanceof SubscribeBannerInfo){
                        aInfo = ((SubscribeBannerInfo)bannerInfo).getAppInfo(0);
                    }else if(bannerInfo instanceof SubscribeActionAppInfo){
                        aInfo = ((SubscribeActionAppInfo)bannerInfo).getAppInfo();
                    }else if(bannerInfo instanceof BannerVideoInfo){
                        aInfo = ((BannerVideoInfo)bannerInfo).getmAppInfo();
                    }else if(bannerInfo instanceof NewListAppInfo){
                        appList = ((NewListAppInfo)bannerInfo).getInfo();
                        if(appList != null && appList.size() > 0){
                            aInfo = appList.get(0);
                        }
                    }else if(bannerInfo instanceof FourColumnsBanner){
                    	aInfo = ((FourColumnsBanner)bannerInfo).getAppInfo(0);
					}else if(bannerInfo instanceof BannerMultipleGameInfo){
						List<MultiForumAppInfo> appList = ((BannerMultipleGameInfo)bannerInfo).getAppInfo();
						if(appList != null && appList.size() > 0){
							aInfo = appList.get(0);
						}
					}else if(bannerInfo instanceof BannerForumInfo){
						aInfo = ((BannerForumInfo)bannerInfo).getTopicInfo().getAppInfo();
					}
                    if(aInfo != null){
                        postExtractInfo(mMaxPosition,aInfo.getExtraInfo());
                    }
                }
            }
        }
    }

    /**
     * A null or empty extra string sends nothing. Otherwise the request runs on the background
     * executor and logs its return code.
     */
    public void postExtractInfo(final int position, final String extraInfo){
        if(!StringUtils.isEmpty(extraInfo)) {
            UnimportantTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PostOnlineAnalysisProtocol postOnlineAnalysisProtocol = new PostOnlineAnalysisProtocol(getActivity());
                    postOnlineAnalysisProtocol.setExtra(extraInfo);
                    postOnlineAnalysisProtocol.setPath(PathAnalysis.getPath());
                    LogUtils.e("HomeFeaturedAdapter extractInfo --> code="+postOnlineAnalysisProtocol.setInput("BK_HOME_PAGE_EXTRACTINFO",Integer.valueOf(position)).request()+",position="+position);
                }
            });
        }
    }

	@Override
	public void onPreviewInnerHighOpinion(long id, boolean isHighOpinion) {
		Iterator<FeaturedAppInfo> iterator = mPullInfoList.iterator();
		while(iterator.hasNext()){
			FeaturedAppInfo featuredAppInfo = iterator.next();
			BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
			if(bannerInfo instanceof ForumScanInnerBannerInfo){
				ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo)bannerInfo;
				if(id == forumScanInnerBannerInfo.getForumPostInnerId() && forumScanInnerBannerInfo.getForumType() == 1 && isHighOpinion){
					forumScanInnerBannerInfo.setForumPraiseNum(forumScanInnerBannerInfo.getForumPraiseNum() + 1);
					forumScanInnerBannerInfo.setForumIsPraise(true);
					getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
					break;
				}
			}
		}
		super.onPreviewInnerHighOpinion(id,isHighOpinion);
	}

	@Override
	public void onPreviewInnerComment(long id) {
		Iterator<FeaturedAppInfo> iterator = mPullInfoList.iterator();
		while(iterator.hasNext()){
			FeaturedAppInfo featuredAppInfo = iterator.next();
			BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
			if(bannerInfo instanceof ForumScanInnerBannerInfo){
				ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo)bannerInfo;
				if(id == forumScanInnerBannerInfo.getForumPostInnerId() && forumScanInnerBannerInfo.getForumType() == 1){
					forumScanInnerBannerInfo.setForumCommentNum(forumScanInnerBannerInfo.getForumCommentNum() + 1);
					getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
					break;
				}
			}
		}
		super.onPreviewInnerComment(id);
	}

	@Override
	public void onSendCommentFinish(long id, int comnum) {
		Iterator<FeaturedAppInfo> iterator = mPullInfoList.iterator();
		while(iterator.hasNext()){
			FeaturedAppInfo featuredAppInfo = iterator.next();
			BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
			if(bannerInfo instanceof ForumScanInnerBannerInfo){
				ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo)bannerInfo;
				if(id == forumScanInnerBannerInfo.getForumPostInnerId() && (forumScanInnerBannerInfo.getForumType() == 2 || forumScanInnerBannerInfo.getForumType() == 3)){
					forumScanInnerBannerInfo.setForumCommentNum(comnum);
					getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
					break;
				}
			}
		}
		super.onSendCommentFinish(id, comnum);
	}

	@Override
	public void onSendIsZanonClick(long id, boolean isZan) {
		Iterator<FeaturedAppInfo> iterator = mPullInfoList.iterator();
		while(iterator.hasNext()){
			FeaturedAppInfo featuredAppInfo = iterator.next();
			BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
			if(bannerInfo instanceof ForumScanInnerBannerInfo){
				ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo)bannerInfo;
				if(id == forumScanInnerBannerInfo.getForumPostInnerId() && (forumScanInnerBannerInfo.getForumType() == 2 || forumScanInnerBannerInfo.getForumType() == 3)){
					if(isZan){
						forumScanInnerBannerInfo.setForumPraiseNum(forumScanInnerBannerInfo.getForumPraiseNum() + 1);
					}
					forumScanInnerBannerInfo.setForumIsPraise(true);
					getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
					break;
				}
			}
		}
		super.onSendIsZanonClick(id, isZan);
	}

	@Override
	public void onAllFollowsLoaded() {
		Iterator<FeaturedAppInfo> itemIterator = mPullInfoList.iterator();
		boolean isChange = false;
		while(itemIterator.hasNext()){
			FeaturedAppInfo featuredAppInfo = itemIterator.next();
			BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
			if(bannerInfo instanceof ForumScanInnerBannerInfo || bannerInfo instanceof BannerMultipleGameInfo || bannerInfo instanceof BannerMultipleForumInfo){
				isChange = true;
				break;
			}
		}

		if(isChange) {
			getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
			TopBannerUtils.refreshTopHeader(mActivity,mHeaderHolder);
		} else {
			super.onAllFollowsLoaded();
		}
	}

	@Override
	public void onAddFollowsState(boolean isSuccess, boolean forUser, FollowsInfo followsinfo, MarketBaseActivity activity) {

		Iterator<FeaturedAppInfo> itemIterator = mPullInfoList.iterator();
        boolean isChange = false;
        while(itemIterator.hasNext()){
            FeaturedAppInfo featuredAppInfo = itemIterator.next();
            BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
            if(bannerInfo instanceof ForumScanInnerBannerInfo && !StringUtils.isEmpty(((ForumScanInnerBannerInfo) bannerInfo).getForumPKGId()) && ((ForumScanInnerBannerInfo) bannerInfo).getForumPKGId().equals(followsinfo.getPackageName()) && ((ForumScanInnerBannerInfo) bannerInfo).getForumType() == 1){
                isChange = true;
                break;
            }else if(bannerInfo instanceof BannerMultipleGameInfo || bannerInfo instanceof BannerMultipleForumInfo){
                isChange = true;
                break;
            }
        }

        if(isChange) {
			getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
			TopBannerUtils.refreshTopHeader(mActivity,mHeaderHolder);
		} else {
			super.onAddFollowsState(isSuccess, forUser, followsinfo, activity);
		}
	}

	@Override
	public void onRemoveFollowsState(boolean isSuccess, FollowsInfo followsInfo) {
		// Uses the same matching as onAddFollowsState, but for a removed follow.
		Iterator<FeaturedAppInfo> itemIterator = mPullInfoList.iterator();
        boolean isChange = false;
        while(itemIterator.hasNext()){
            FeaturedAppInfo featuredAppInfo = itemIterator.next();
            BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
            if(bannerInfo instanceof ForumScanInnerBannerInfo && !StringUtils.isEmpty(((ForumScanInnerBannerInfo) bannerInfo).getForumPKGId()) && ((ForumScanInnerBannerInfo) bannerInfo).getForumPKGId().equals(followsInfo.getPackageName()) && ((ForumScanInnerBannerInfo) bannerInfo).getForumType() == 1){
                isChange = true;
                break;
            }else if(bannerInfo instanceof BannerMultipleGameInfo || bannerInfo instanceof BannerMultipleForumInfo){
                isChange = true;
                break;
            }
        }

        if(isChange) {
			getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
			TopBannerUtils.refreshTopHeader(mActivity,mHeaderHolder);
		} else {
			super.onRemoveFollowsState(isSuccess, followsInfo);
		}
	}
	//***************************************************//
	//******************** 关注论坛 **********************//
	//***************************************************//

	@Override
	public void onAllFollowsForumLoaded() {
		// Same check as onAllFollowsLoaded, run when the followed forums finish loading.
		Iterator<FeaturedAppInfo> itemIterator = mPullInfoList.iterator();
		boolean isChange = false;
		while(itemIterator.hasNext()){
			FeaturedAppInfo featuredAppInfo = itemIterator.next();
			BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
			if(bannerInfo instanceof ForumScanInnerBannerInfo || bannerInfo instanceof BannerMultipleGameInfo || bannerInfo instanceof BannerMultipleForumInfo){
				isChange = true;
				break;
			}
		}

		if(isChange) {
			getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
			TopBannerUtils.refreshTopHeader(mActivity,mHeaderHolder);
		} else {
			super.onAllFollowsForumLoaded();
		}
	}

	@Override
	public void onAddFollowsForumState(boolean success, boolean forUser, ForumInfo forumInfo, MarketBaseActivity askForAct) {

		// Here the banner's package id is compared with the forum id, and only forum-type-2
		// banners match.
		Iterator<FeaturedAppInfo> itemIterator = mPullInfoList.iterator();
		boolean isChange = false;
		while(itemIterator.hasNext()){
			FeaturedAppInfo featuredAppInfo = itemIterator.next();
			BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
			if(bannerInfo instanceof ForumScanInnerBannerInfo && !StringUtils.isEmpty(((ForumScanInnerBannerInfo) bannerInfo).getForumPKGId()) && ((ForumScanInnerBannerInfo) bannerInfo).getForumPKGId().equals(forumInfo.getId()) && ((ForumScanInnerBannerInfo) bannerInfo).getForumType() == 2){
				isChange = true;
				break;
			}else if(bannerInfo instanceof BannerMultipleGameInfo || bannerInfo instanceof BannerMultipleForumInfo){
				isChange = true;
				break;
			}
		}

		if(isChange) {
			getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
			TopBannerUtils.refreshTopHeader(mActivity,mHeaderHolder);
		} else {
			super.onAddFollowsForumState(success, forUser, forumInfo, askForAct);
		}
	}

	@Override
	public void onRemoveFollowsForumState(boolean success, ForumInfo forumInfo) {
		// Uses the same matching as onAddFollowsForumState, for a removed forum follow.
		Iterator<FeaturedAppInfo> itemIterator = mPullInfoList.iterator();
		boolean isChange = false;
		while(itemIterator.hasNext()){
			FeaturedAppInfo featuredAppInfo = itemIterator.next();
			BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();
			if(bannerInfo instanceof ForumScanInnerBannerInfo && !StringUtils.isEmpty(((ForumScanInnerBannerInfo) bannerInfo).getForumPKGId()) && ((ForumScanInnerBannerInfo) bannerInfo).getForumPKGId().equals(forumInfo.getId()) && ((ForumScanInnerBannerInfo) bannerInfo).getForumType() == 2){
				isChange = true;
				break;
			}else if(bannerInfo instanceof BannerMultipleGameInfo || bannerInfo instanceof BannerMultipleForumInfo){
				isChange = true;
				break;
			}
		}

		if(isChange) {
			getActivity().refreshAdapterViewSafe(HomeFeaturedAppListAdapter.this);
			TopBannerUtils.refreshTopHeader(mActivity,mHeaderHolder);
		} else {
			super.onRemoveFollowsForumState(success, forumInfo);
		}
	}

	@Override
	protected void handleLoadMore(List<? extends FeaturedAppInfo> data) {

	}
}
