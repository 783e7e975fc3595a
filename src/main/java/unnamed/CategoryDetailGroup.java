/*
 * Shows an app category as a two-tab pager, hot apps on page 0 and new apps on page 1, each page
 * with its own list view and adapter. The constructor takes already-loaded lists and picks the
 * start page. The first page touch is skipped so those lists are shown as they are. Later touches
 * send a fresh TagAppListRequest per tab and fill the same list objects the adapters hold. The
 * adapters fetch further pages themselves. They return per-pageType constants for banners, headers
 * and page ids, and onStop releases them so createPageView builds them again.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailGroup extends PageGroup {
	
	/**
	 * Index 0 is hot and index 1 is new; getPageCount, getTabTitle and every switch on a page
	 * index in this class rely on that order.
	 */
	private static final int[] TAB_TITLE_IDS = new int[] { R.string.label_category_hot, R.string.label_category_new };
	
	private HotAdapter hotAdapter;
	private NewsAdapter newsAdapter;
	private int cateId;
	private int tagId;
	private int sortType;
	MarketListView hotListView;
	MarketListView newsListView;
	public OnTabChangeListener listener;// 点击监听
	/**
	 * The constructor replaces these empty lists with the caller's lists; onPageTouch refills
	 * those same objects and createPageView hands them to the adapters.
	 */
	private List<AppInfo>hotList=new ArrayList<AppInfo>(20);
	private List<AppBaseInfo2>hotExtras=new ArrayList<AppBaseInfo2>(20);
	private List<AppInfo>newsList=new ArrayList<AppInfo>(20);
	private List<AppBaseInfo2>newsExtras=new ArrayList<AppBaseInfo2>(20);
	private int labelRequestType;
	private List<CategoryTag>categoryTags=new ArrayList<CategoryTag>();
	private TagAppListRequest hotRequest;
	private TagAppListRequest newsRequest;
	/**
	 * Consumed by applyTabBarStyle, which flips it to false on its first call.
	 */
	private boolean firstRequest=true;//第一次访问
	private List<View>views=new ArrayList<View>();
	private int pageType;
	/**
	 * 
	 * @param hots 热门数据
	 * @param news  最新数据
	 * @param first 标示首次显示的页
	 * @param hotAdds 热门的附加数据
	 * @param newsAdds 最新的附加数据
	 */
	public CategoryDetailGroup(MarketBaseActivity l,int LabelRequestType,int categoryId ,int tagId,
			boolean first,int pageType,boolean reload,boolean searchable,List<AppInfo>hots,List<AppInfo>news,List<AppBaseInfo2>hotAdds,List<AppBaseInfo2>newsAdds) {
		super(l,searchable,reload);
		this.hotList=hots;
		this.newsList=news;
		this.hotExtras=hotAdds;
		this.newsExtras=newsAdds;
		this.pageType=pageType;
		labelRequestType=LabelRequestType;
		cateId = categoryId;
		// A tagId of -1 is stored as 0; onPageDocked maps 0 back to -1 when it reports launch
		// parameters.
		if(tagId==-1){
			this.tagId=0;
		}else{
			this.tagId=tagId;
		}
		// The XOR flips the page: first=true gives defaultPage 1 and selectPage(0), the hot tab;
		// first=false gives selectPage(1), the new tab.
		final int defaultPage=first?1:0;
		selectPage(defaultPage^1);
	}

	@Override
	protected void init() {
		super.init();
	}
	@Override
	protected void relayoutTabBar() {
		// The tab bar is detached both from this group and from any other parent before addView,
		// because Android throws IllegalStateException when a view that already has a parent is
		// added again.
		removeView(getTab2());
		// add tabbar
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().dpToPx(192.0F), getTabHeight());
		if (getTab2().getParent() instanceof ViewGroup) {
			((ViewGroup)getTab2().getParent()).removeView(getTab2());
		}
		addView(getTab2(), lp);
		// add tabbar bg
		View tv = new View(getActivity());
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, getTabHeight());
		// The background strip fills the remaining width to the right of the 192dp tab bar, at the
		// same height.
		lp3.addRule(RelativeLayout.RIGHT_OF, getTab2().getId());
		tv.setBackgroundDrawable(DrawableUtils2.createBackground(activity.getDrawableRes(R.drawable.hall_header_tab_bg)));
		removeView(tv);
		addView(tv, lp3);
		// add pager
		removeView(getPager());
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The pager sits below the tab bar, pushed down by the header shadow height.
		lp2.addRule(RelativeLayout.BELOW, getTab2().getId());
		lp2.topMargin =  activity.getDimenPx(R.dimen.hall_head_shadow_height);
		addView(getPager(), lp2);
	
	}

	/**
	 * Returns true on the first call only and false on every later call, so the caller can skip
	 * exactly one load.
	 */
	public boolean applyTabBarStyle() {
      if(firstRequest){
    	  firstRequest=false;
          return true;
      }else{
    	  return false;
      }
	}
	
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public int getPageCount() {
		return TAB_TITLE_IDS.length;
	}
	
	@Override
	public CharSequence getTabTitle(int i) {
		return getActivity().getResString(TAB_TITLE_IDS[i]);
	}

	@Override
	public float getTagTextSize() {
		return activity.getDimenPx(R.dimen.tab_textsize_1);
	}
	
	@Override
	public boolean onPageTouch(int page, View tab) {
		// On the first touch nothing is requested and true is returned, so the page first shown
		// keeps the lists passed to the constructor.
		boolean requestCode =applyTabBarStyle();
		Logger.info("firstRequest:"+ applyTabBarStyle());
		Logger.info("CategoryDetailGroup->firstRequest->"+requestCode);
		boolean rq=requestCode?true:false;
		if (rq) {
			return true;
		}
		Logger.debug("--> loadPage mLableRequetType=" + labelRequestType);
		switch (page) {
		case 0:
			// The fifth setParams argument is 1 for the hot tab and 0 for the new tab; both
			// requests ask for 20 items from offset 0.
			hotRequest=new TagAppListRequest(getActivity());
			hotRequest.setPath(getPath());
			hotRequest.setParams(0, 20,cateId, tagId, 1, 0,labelRequestType);
			// The list is emptied before send because the request fills this same object, which
			// the hot adapter also displays.
			hotList.clear();
			int hotCode=hotRequest.bindLists(hotList, hotExtras, categoryTags).send();
			// Only a server error code counts as failure. A 200 and any other non-server code both
			// return true and let the page show.
			if(200==hotCode){//成功
				return true;
			}
			if(ProtocolRequest.isServerError(hotCode)){//是错误的情况
				return false;
			}
			   return true;
		case 1:
			newsRequest=new TagAppListRequest(getActivity());
			newsRequest.setPath(getPath());
			newsRequest.setParams(0, 20, cateId, tagId, 0, 0,labelRequestType);
			newsList.clear();
			int newsCode=newsRequest.bindLists(newsList, newsExtras,categoryTags).send();
			 if(200==newsCode){//成功
				 return true;
			}else{//是错误的情况
				if(ProtocolRequest.isServerError(newsCode)){//是错误的情况
					return false;
				}
				return true;
			}
		}
		return true;
	}
	
	@Override
	public View createPageView(int index) {
		// Returns no view while the activity is missing or finishing.
		if(getActivity()==null||getActivity().isFinishing()){
			return null;
		}
		switch (index) {
		case 0:
			Logger.info("categoryTagInfos->hot.size:"+categoryTags.size());
			// The list view and adapter are built once. On later calls the adapter gets the
			// current lists and the view scrolls to the top.
			if (hotListView == null) {
				hotListView = new MarketListView(getActivity());
				hotAdapter = new HotAdapter(getActivity(), hotList, hotExtras, hotListView, this,getPath());
				hotListView.setAdapter(hotAdapter);
				hotAdapter.setLoadMoreEnabled(true);
				hotAdapter.registerListeners();
			} else {
				hotAdapter.setData(hotList, hotExtras);
				hotListView.setSelection(0);
			}
			return hotListView;
		case 1:
			Logger.info("categoryTagInfos->news.size:"+categoryTags.size());
			if (newsListView == null) {
				newsListView = new MarketListView(getActivity());
				newsAdapter = new NewsAdapter(getActivity(), newsList, newsExtras, newsListView, this,getPath());
				newsListView.setAdapter(newsAdapter);
				newsAdapter.setLoadMoreEnabled(true);
				newsAdapter.registerListeners();
			} else {
				newsAdapter.setData(newsList, newsExtras);
				newsListView.setSelection(0);
			}
			return newsListView;
		default:
			return null;
		}
	}
	
	@Override
	public boolean canPreloadPage(int index) {
		switch (index) {
		case 0:
			// A page can be preloaded only when its list already holds items. An index other than
			// 0 or 1 always allows it.
			return (hotList != null && hotList.size() > 0);
		case 1:
			return (newsList != null && newsList.size() > 0);
		}
		return true;
	}

	@Override
	public void loadPage(int index) {
		refreshAdapter(index);
	}
	
	@Override
	public void onPageDocked(int index, boolean force) {
		// The type for index 0 equals getItemId2(0) for pageType 1, and the type for index 1
		// equals getItemId2(1); tagId 0 is sent as -1.
		int type=index==0?3342338:3342337;
		setLaunchedParams(type, cateId,tagId==0? -1 : tagId,pageType);
		super.onPageDocked(index, force);
		// The listener is notified before refreshAdapter, so it sees the docked index first.
		notifyListener(index);
		refreshAdapter(index);
	}
	
	@Override
	public void onPageSelected(int index) {
		super.onPageSelected(index);
		notifyListener(index);
	}
	
	/**
	 * When the adapter for the page reports more data, its hasMore2 flag is cleared and the
	 * activity redraws it. Nothing happens before the adapter exists.
	 */
	private void refreshAdapter(int index){
		if (index == 0 && hotAdapter != null) {
			boolean hasMore = hotAdapter.getHasMore();
			if (hasMore) {
				hotAdapter.setHasMore2(false);
				getActivity().notifyAdapterChanged(hotAdapter);
			}
		} else if (index == 1 && newsAdapter != null) {
			boolean hasMore = newsAdapter.getHasMore();
			if (hasMore) {
				newsAdapter.setHasMore2(false);
				getActivity().notifyAdapterChanged(newsAdapter);
			}
		}	
	}


	@Override
	public void refresh() {
		super.refresh();
		// Each adapter created so far registers its listeners again and is redrawn.
		if (hotAdapter != null) {
			hotAdapter.registerListeners();
			getActivity().notifyAdapterChanged(hotAdapter);
		}
		if (newsAdapter != null) {
			newsAdapter.registerListeners();
			getActivity().notifyAdapterChanged(newsAdapter);
		}
	}
	
	@Override
	public void onResume2() {
		super.onResume2();
		// Unregisters the adapters' listeners after the base resume; refresh is what registers
		// them again.
		if (hotAdapter != null) {	
			hotAdapter.unregisterListeners();
		}
		if (newsAdapter != null) {
			newsAdapter.unregisterListeners();
		}
	}

	@Override
	public void onStop() {
		if (hotAdapter != null) {	
			hotAdapter.unregisterListeners();
			// The adapters and list views are set to null so they are released; createPageView
			// builds new ones when the list views are null.
			hotAdapter = null;
			hotListView = null;
		}
		if (newsAdapter != null) {
			newsAdapter.unregisterListeners();
			newsAdapter = null;
			newsListView = null;
		}
		super.onStop();
	}
	
	/**
	 * Adapter for the hot tab; it pages further results with the hot sort flag 1.
	 */
	class HotAdapter extends AppStatusUpdater {
		private String source;//上报的name
		private boolean appendCode=false;

		public HotAdapter(MarketBaseActivity l, List<AppInfo> datas,List<AppBaseInfo2> appExtras, ListView lv, PageGroup pg,String source) {
			// The hotRequest field is read at construction, so the adapter gets whatever request
			// onPageTouch last built, or null if none was sent yet.
			super(l, datas, appExtras,lv, pg, hotRequest);
			this.source=source;
		}

		@Override
		protected CharSequence buildItemLabel(int position, AppInfo info) {
			return AppManager.getStatusText(
					getHostActivity(),
					info.getAppStatus(), //appStatus
					info.getPackageName(),//packageName
					info.getVersionCode(),//versionCode
					info.getAppId());//appId
		}

		@Override
		protected CharSequence getItemDescription(int position, AppInfo info) {
			return (info.getDownloadCountText() + getHostActivity().getResString(R.string.label_apps_download_count));
		}

		/**
		 * After onRetryClick sets appendCode, only the next request carries the extra path suffix.
		 * The flag is cleared right away, so later pages use the plain source path.
		 */
		@Override
		protected ProtocolRequest loadPage(List<AppInfo> items,List<AppBaseInfo2> appExtras, int startPos, int pageSize) {
			TagAppListRequest request=new TagAppListRequest(getHostActivity());
			if(appendCode){
				request.setPath(source+",3473413");
				appendCode=false;
			}else{
				request.setPath(source);
			}
			return request.setParams(startPos, pageSize, cateId, tagId, 1, sortType,labelRequestType).bindLists(items, appExtras);
		}
		
		/**
		 * The constants in this adapter depend only on pageType: 1 and 2 each have their own set,
		 * and any other pageType gives 0 or the base value.
		 */
		@Override
		protected int getTopIndex() {
			if(pageType==1){
				return 3473409;
			}else if(pageType==2){
				return 4521985;
			}
			return 0;
		}
		@Override
		protected void onRetryClick() {
			appendCode=true;
			super.onRetryClick();
		}
		/**
		 * Only positions 0, 5 and 8 get a feature type, and only when pageType is 1 or 2; for
		 * example, position 5 with pageType 2 returns 4521987, and position 3 returns 0.
		 */
		@Override
		protected int getFeatureType(int position) {
			if(pageType==1){
				if(position==0){
					return 3473410;
				}else if(position==5){
					return 3473411;
				}else if(position==8){
					return 3473412;
				}
			}else if(pageType==2){
				if(position==0){
					return 4521986;
				}else if(position==5){
					return 4521987;
				}else if(position==8){
					return 4521988;
				}
			}
			return 0;
		}
		
		/**
		 * Indices 0 to 4 map to fixed values, higher indices go to the base class, and a pageType
		 * other than 1 or 2 returns 0 for all.
		 */
		@Override
		public int getBannerSpan(int count, int index) {
			if(pageType==1){
				switch(index) {
				case 0:
					return 3473414;
				case 1:
					return 3473415;
				case 2:
					return 3473416;
				case 3:
					return 3473417;
				case 4:
					return 3473418;
				default:
					return super.getBannerSpan(count, index);
				}
			}else if(pageType==2){
				switch(index) {
				case 0:
					return 4521990;
				case 1:
					return 4521991;
				case 2:
					return 4521992;
				case 3:
					return 4521993;
				case 4:
					return 4521994;
				default:
					return super.getBannerSpan(count, index);
				}
			}
			return 0;
		}
		@Override
		public int getHeaderSpan(int count) {
			if(pageType==1){
				return 3473419;
			}else if(pageType==2){
				return 4521995;
			}
			return super.getHeaderSpan(count);
		}
		
		@Override
		public int getExtraCount() {
			// Returns the same value as getBannerSpan for index 0 of the same pageType.
			if(pageType==1){
				return 3473414;
			}else if(pageType==2){
				return 4521990;
			}
			return super.getExtraCount();
		}

		@Override
		public int getPadding() {
			if(pageType==1){
				return 3473420;
			}else if(pageType==2){
				return 4521996;
			}
			return 0;
		}
	}

	/**
	 * Adapter for the new tab: the same layout as HotAdapter with sort flag 0 and its own
	 * constants.
	 */
	class NewsAdapter extends AppStatusUpdater {
		private String source;
		private boolean appendCode=false;
		public NewsAdapter(MarketBaseActivity l, List<AppInfo> datas,List<AppBaseInfo2> appExtras, ListView lv,
				PageGroup pg,String source) {
			super(l, datas, appExtras, lv, pg, newsRequest);
			this.source=source;
		}

		@Override
		protected CharSequence buildItemLabel(int position, AppInfo info) {
			// Unlike HotAdapter, no app id is passed to getStatusText.
			return AppManager.getStatusText(
					getHostActivity(),
					info.getAppStatus(), //appStatus
					info.getPackageName(),//packageName
					info.getVersionCode());//versionCode
		}

		@Override
		protected CharSequence getItemDescription(int position, AppInfo info) {
			return (info.getDownloadCountText() + getHostActivity().getResString(R.string.label_apps_download_count));
		}

		@Override
		protected ProtocolRequest loadPage(List<AppInfo> items,List<AppBaseInfo2> appExtras, int startPos, int pageSize) {
			TagAppListRequest request=new TagAppListRequest(getHostActivity());
			// As in HotAdapter, the suffix goes only on the first request after a retry click.
			if(appendCode){
				request.setPath(source+",3407877");
				appendCode=false;
			}else{
				request.setPath(source);
			}
			return request.setParams(startPos, pageSize, cateId, tagId, 0, sortType,labelRequestType).bindLists(items, appExtras);
		}
		
		@Override
		protected int getTopIndex() {
			if(pageType==1){
				return 3407873;
			}else if(pageType==2){
				return 4456449;
			}
			return 0;
		}
		
		@Override
		protected void onRetryClick() {
			appendCode=true;
			super.onRetryClick();
		}
		@Override
		protected int getFeatureType(int position) {
			if(pageType==1){
				if(position==0){
					return 3407874;
				}else if(position==5){
					return 3407875;
				}else if(position==8){
					return 3407876;
				}
			}else if(pageType==2){
				if(position==0){
					return 4456450;
				}else if(position==5){
					return 4456451;
				}else if(position==8){
					return 4456452;
				}
			}
			
			return 0;
		}

		@Override
		public int getBannerSpan(int count, int index) {
			if(pageType==1){
				switch(index) {
				case 0:
					return 3407878;
				case 1:
					return 3407879;
				case 2:
					return 3407880;
				case 3:
					return 3407881;
				case 4:
					return 3407882;
				default:
					return super.getBannerSpan(count, index);
				}
			}else if(pageType==2){
				switch(index) {
				case 0:
					return 4456454;
				case 1:
					return 4456455;
				case 2:
					return 4456456;
				case 3:
					return 4456457;
				case 4:
					return 4456458;
				default:
					return super.getBannerSpan(count, index);
				}
			}
			return 0;
			
		}

		@Override
		public int getExtraCount() {
			if(pageType==1){
				return 3407878;
			}else if(pageType==2){
				return 4456454;
			}
			return super.getExtraCount();
		}
		@Override
		public int getHeaderSpan(int count) {
			if(pageType==1){
				return 3407883;
			}else if(pageType==2){
				return 4456459;
			}
			return super.getHeaderSpan(count);
		}

		@Override
		public int getPadding() {
			if(pageType==1){
				return 3407884;
			}else if(pageType==2){
				return 4456460;
			}
			return 0;
		}
	}
	@Override
	public long getRootUiNode() {
		// Root node, item ids and page ids are fixed per pageType 1 or 2 and are 0 for any other
		// pageType.
		if(pageType==1){
			return 3342336L;
		}else if(pageType==2){
			return 4390912L;
		}
		return 0;
	}
	@Override
	public long getItemId2(int index) {
		// For pageType 1 these ids match the types onPageDocked reports.
		if(pageType==1){
			switch (index) {
			case 0:
				return 3342338L;
			case 1:
				return 3342337L;

			default:
				break;
			}
		}else if(pageType==2){
			switch (index) {
			case 0:
				return 4390914L;
			case 1:
				return 4390913L;

			default:
				break;
			}
		}
		return 0;
	}
	@Override
	public long getPageId(int index) {
		if(pageType==1){
			switch (index) {
			case 0:
				return 3473408L;
			case 1:
				return 3407872L;

			default:
				break;
			}
		}else if(pageType==2){
			switch (index) {
			case 0:
				return 4521984L;
			case 1:
				return 4456448L;

			default:
				break;
			}
		}
		return 0;
	}
	/**
	 * 对应查看该tab
	 * @param tab
	 */
	@Override
	public void scrollToTop(int tab) {
		// A tab whose list view has not been built yet, or was released in onStop, is left alone.
		switch (tab) {
		case 0:
			if (hotListView != null) {
				hotListView.setSelection(0);
			}
			break;
		case 1:
			if (newsListView != null) {
				newsListView.setSelection(0);
			}
			break;
		}
	}
	/**
	 * 通知监听器当前选中的页
	 * @param cur
	 */
	public void notifyListener(int cur) {
		// Calls the listener without a null check, so setOnHotNewChangeListener must run before
		// any page is docked or selected.
		listener.onTabChanged(cur);
	}
	/**
	 * 
	 *@Description :点击监听器
	 */
	public interface OnTabChangeListener {
		public void onTabChanged(int position);
	}
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setOnHotNewChangeListener(OnTabChangeListener listener){
		this.listener=listener;
	}
}
