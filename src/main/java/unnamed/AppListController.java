/*
 * Builds and feeds a paged list of apps with a banner header. loadData fetches the first 20 apps,
 * the extra entries and the header sections into the controller's lists. createView wraps a list
 * view, the inner adapter and a BannerSection header in a FloatingBannerView. Later page results
 * arrive in ListLoadCallback, which either replaces the page data and refreshes the header or
 * appends items. createView hands headerInfo and recommendInfo to the header once, so values
 * loaded by loadData show only if loadData ran first; later values reach the header through the
 * callback's posted refresh.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

public class AppListController {
    /**
     * Backing list shared with the adapter; the initial capacity of 20 matches the first page size
     * requested in loadData.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>(20);
    private List<AppBaseInfo2> extraList = new ArrayList<AppBaseInfo2>();
    private MarketListView listView;
    private BannerSection headerAdapter;
    /**
     * Stays null until a result carries at least one header section.
     */
    private ItemList headerInfo = null;
    private PageGroup host;
    private AppListAdapter adapter;
    private AppBaseInfo2 recommendInfo;
    /**
     * Request created by loadData; it is also what the adapter constructor and setPageData
     * receive.
     */
    private RecommendListDiscoveryRequest loader;
    
    /**
     * Adapter that turns list positions into app rows, optionally with a related-apps card, and
     * maps a row's click state to a download action.
     */
    public class AppListAdapter extends AppStatusUpdater {
        /**
         * Set by reload and consumed by the next loadPage, so only one page request per reload
         * carries the extra path marker.
         */
        private boolean firstLoad;
        private String channelCode;

		/**
		 * The path is kept as channelCode and reused as the request path for every page loadPage
		 * fetches.
		 */
		public AppListAdapter(final MarketBaseActivity context,
                final List<? extends AppInfo> list,
                final List<AppBaseInfo2> extra, ListView listview,
                final PageGroup host, final String path) {
            // loader is the controller's field, so the adapter gets whatever request was current
            // at construction, or null if loadData has not run.
            super(context, list, extra, listview, host, loader);
            channelCode = path;
        }

        /**
         * Returns null for items that are not AppInfo so other item kinds are left to the caller.
         * A convertView that is already an AppTagsItem is rebound with setData; otherwise a new
         * row is built and the adapter registers as its click listener.
         */
        @Override
        protected PageRootView createAckSimpleView(int i, PageRootView convertView) {
            Object item = getItem(i);
            if (!(item instanceof AppInfo)) {
                return null;
            }
            AppInfo appInfo = (AppInfo)item;
            AppTagsItem tagsItem;
            if (convertView instanceof AppTagsItem) {
                tagsItem = (AppTagsItem) convertView;
                tagsItem.setData(appInfo);
            } else {
                tagsItem = new AppTagsItem(getActivity(), this, appInfo);
                tagsItem.setOnHolderClickListener(this);
            }
            // Recycled rows keep their old position, and onHolderClick reads holder.getPosition(),
            // so the position is refreshed on every bind.
            tagsItem.updatePosition(i);
            bindAppView(i, tagsItem, appInfo);
            return tagsItem;
        }

        /**
         * Binding shared by both row builders: base binding first, then the divider is hidden,
         * tags are bound, the themed background is set and finally the onBindAppItem hook runs.
         */
        protected void bindAppView(final int position, final AppTagsItem acl,
                final AppInfo appInfo) {
            super.bindItemView(position, acl, appInfo);
            acl.setDividerVisible(false);
            acl.bindTags();
            acl.getRootView().setBackgroundDrawable(getActivity().getThemeDrawable(2131230905));
            onBindAppItem(acl, appInfo);
        }
        
        /**
         * Row builder with a related-apps card. A reused row reuses its attached card and only
         * updates its position and data. A new row builds the card, attaches it, runs onBindItem
         * and sets the related apps list, which happens only on this path.
         */
        @Override
	    protected PageRootView createAckView(int i, PageRootView convertView) {
            Object item = getItem(i);
            if (!(item instanceof AppInfo)) {
                return null;
            }
            AppInfo appInfo = (AppInfo)item;
            AppTagsItem tagsItem;
            RelatedAppsCard relatedCard;
            if (convertView instanceof AppTagsItem) {
                tagsItem = (AppTagsItem)convertView;
                tagsItem.setData(appInfo);
                relatedCard = tagsItem.getRelatedAppsCard();
                relatedCard.updatePosition(i);
                relatedCard.setData(appInfo);
            } else {
                tagsItem = new AppTagsItem(getActivity(), this, appInfo, false);
                tagsItem.setOnHolderClickListener(this);
                relatedCard = new RelatedAppsCard(getActivity(), tagsItem, this, appInfo);
                relatedCard.updatePosition(i);
                relatedCard.setOnCardClickListener(this);
                tagsItem.setRelatedAppsCard(relatedCard);
                onBindItem(i, tagsItem, appInfo);
                relatedCard.setRelatedApps(appInfo.getRelatedApps());
            }
            // Expansion is switched off on every bind, for reused rows as well as new ones.
            tagsItem.setExpandable(false);
            relatedCard.updateView();
            // Only rebuild the card background when the shared background changed
            Drawable background = tagsItem.getCardView().getBackground();
            // cachedBackground is inherited by the adapter; the comparison is by reference, so
            // only a different Drawable object triggers a rebuild.
            if (background != this.cachedBackground) {
                this.cachedBackground = background;
                tagsItem.setCardBackground(DrawableUtils2.duplicate(getActivity().getThemeDrawable(2131230905)));
            }
            bindAppView(i, tagsItem, appInfo);
            final AppTagsItem acl = tagsItem;
            // The height is read after a 200 ms delay because a view built or rebound in this call
            // has not been measured yet.
            getActivity().postDelayed2(new Runnable() {
                @Override
                public void run() {
                    updateItemHeight(acl.getRootView().getHeight());
                }
            }, 200L);
            return tagsItem;
        }

        /**
         * Acts on the row's state: 0 and 5 start a download, 1 and 7 pause, 2 installs, 4
         * launches, 6 resumes, 8 retries and 9 patches. States 0, 1, 5, 6 and 8 may also expand a
         * recommendation, and any other state is ignored.
         */
        @Override
		public void onHolderClick(AppItemHolder<?> holder) {
		    if (!(holder instanceof AppTagsItem)) {
		        return;
		    }
		    final AppTagsItem tagsItem = (AppTagsItem)holder;
		    final AppInfo appInfo = (AppInfo)tagsItem.getData();
		    final long appId = appInfo.getAppId();
		    switch (holder.getState()) {
		        case 0: {
		            appInfo.setSrcPosition(holder.getPosition());
		            // Items with banner flag 2 open a web page instead, so they skip the stats
		            // report, the download and the recommendation.
		            if (appInfo.getIsShowBanner() == 2) {
		                AppStatusUpdater.openWebPage(getActivity(), appInfo);
		            } else {
		                StatsReporter.report(getBaseViewType(holder.getState(), holder.getPosition()));
		                getDataManager().checkAndDownload(getActivity(), appInfo);
		                expandRecommend(holder, appInfo, appId);
		            }
		            break;
		        }
		        case 1: {
		            getDataManager().pauseDownload(appId);
		            expandRecommend(holder, appInfo, appId);
		            break;
		        }
		        case 2: {
		            getDataManager().installDownloaded(appId, false, false);
		            break;
		        }
		        case 4:
		            getActivity().launchAppTracked(appInfo.getPackageName(), appInfo.getAppId());
		            // For app type 3 the bookshelf record is touched on TaskExecutor2 rather than
		            // in the click handler. The ebook list is reloaded and notified only when
		            // touch returns nonzero.
		            if (appInfo.getAppType() == 3) {
		                TaskExecutor2.execute(new Runnable() {
		                    @Override
		                    public void run() {
		                        if (BookshelfDao.getInstance(getActivity()).touch(appInfo.getAppId()) != 0) {
		                            DownloadManager.getInstance(getActivity()).initEbookDBList();
		                            DownloadManager.getInstance(host).notifyEbookOpen(appInfo.getAppId());
		                        }
		                    }
		                });
		            }
		            break;
		        case 5: {
		            StatsReporter.report(getBaseViewType(holder.getState(), holder.getPosition()));
		            appInfo.setSrcPosition(holder.getPosition());
		            getDataManager().checkAndDownload(getActivity(), appInfo);
		            expandRecommend(holder, appInfo, appId);
		            break;
		        }
		        case 6: {
		            getDataManager().checkAndResumeDownload(getActivity(), appId);
		            expandRecommend(holder, appInfo, appId);
		            break;
		        }
		        case 7: {
		            getDataManager().pauseDownload(appId);
		            break;
		        }
		        case 8: {
		            // Only this branch reports through getFeatureType; for state 8 that yields
		            // 42008580.
		            StatsReporter.report(getFeatureType(holder.getState()));
		            appInfo.setSrcPosition(holder.getPosition());
		            getDataManager().checkAndRetryDownload(getActivity(), appId);
		            expandRecommend(holder, appInfo, appId);
		            break;
		        }
		        case 9: {
		            getDataManager().patchDeltaDownload(appId);
		            break;
		        }
		        default:
		            break;
		    }
		}

		/**
		 * Expands a download recommendation below the row only if recommendations are enabled, the
		 * item shows the download flag, it is not a hit item and the network is not disabled. The
		 * change is posted so it runs after the current click handling.
		 */
		@Override
		protected void expandRecommend(final AppItemHolder<?> holder,
				final AppInfo info, final long id) {
            Logger.error(new StringBuilder().append("expandRecommend RecomEnabled=").append(isRecommendEnabled()).append(",item.isRecom()=").append(info.isShowDownloadFlag()).append(",!item.isHitItem()").append(!info.isHitItem()).toString());
            if (!isRecommendEnabled() || !info.isShowDownloadFlag() || info.isHitItem() || MarketApplication.isNetworkDisabled()) {
                return;
            }
            getActivity().post2(new Runnable() {
                public void run() {
                    // The holder may have been detached by the time the posted task runs, and then
                    // nothing changes.
                    if (holder == null || holder.isDetached()) {
                        return;
                    }
                    // Expand state 4 plus a DownloadRecommInfo carrying the id and package are
                    // what the adapter sees after notifyDataSetChanged.
                    info.setExpandState(4);
                    DownloadRecommInfo d = new DownloadRecommInfo();
                    d.setAid(id);
                    d.setPkgName(info.getPackageName());
                    info.setDownloadRecommInfo(d);
                    notifyDataSetChanged();
                    // getPosition() here is the adapter's own, not the holder's: at 0 the list
                    // scrolls by a 50 dp offset, otherwise it scrolls to that position.
                    if (getPosition() == 0) {
                        holder.scrollToOffset(getActivity().dpToPx(50.0f));
                    } else {
                        holder.scrollToPosition(getPosition(), 0);
                    }
                }
            });
        }

		protected CharSequence buildItemLabel(final int position, final AppInfo item) {
            // The label comes from AppManager, using the version code, id, package name and
            // version name.
            return AppManager.getStatusText(getActivity(), item.getVersionCode(), item.getAppId(), item.getPackageName(), item.getVersionName());
        }

        protected CharSequence getItemDescription(final int position,
                final AppInfo item) {
            // The themed string is appended directly after the summary, with no separator.
            return item.getSummary() + getActivity().getThemeString(2131558935);
        }

        /**
         * Builds a new request for each page, and this local loader hides the controller's field,
         * which keeps its value. The request fills list and extra for the range start to end.
         */
        protected ProtocolRequest loadPage(final List<AppInfo> list,
                final List<AppBaseInfo2> extra, final int start,
                final int end) {
            final RecommendListDiscoveryRequest loader = new RecommendListDiscoveryRequest(getActivity());
            // The first page after a reload carries an extra path marker
            if (firstLoad) {
                // For example, channel "abc" becomes "abc,42008581" on the first page and "abc" on
                // later pages.
                loader.setPath(channelCode+",42008581");
                firstLoad = false;
            } else {
                loader.setPath(channelCode);
            }
            return loader.setInput(start, end).fetch(list, extra);
        }
      
		@Override
        protected void reload() {
            // Set before super.reload so the flag is already true if that reload requests a page.
            firstLoad = true;
            super.reload();
        }

		/**
		 * Spans 0 to 4 map to the fixed values 42008582 to 42008586, the same table createView's
		 * header uses; other spans fall back to the base class.
		 */
		@Override
		public int getBannerSpan(int position, int span) {
			switch (span) {
				case 0:
					return 42008582;
				case 1:
					return 42008583;
				case 2:
					return 42008584;
				case 3:
					return 42008585;
				case 4:
					return 42008586;
			}
			return super.getBannerSpan(position, span);
		}

		@Override
        protected int getFeatureType(final int featureType) {
            switch (featureType) {
                case 0: {
                    return 42008578;
                }
                case 5: {
                    return 42008579;
                }
                case 8: {
                    return 42008580;
                }
                default: {
                    return 0;
                }
            }
        }

		@Override
		public int getHeaderSpan(int position) {
			return 42008587;
		}

		@Override
		protected int getTopIndex() {
			return 42008577;
		}

		@Override
		public int getPadding() {
			return 42008582;
		}

		@Override
		public int getExtraCount() {
			return 42008588;
		}
    }
    
    /**
     * The host supplies the activity, the request path and the navigation bar used by later calls.
     */
    public AppListController(PageGroup host) {
        this.host = host;
    }

    /**
     * Only unregisters the adapter's listeners, the counterpart of registerListeners in
     * createView; before createView there is no adapter and nothing happens.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.unregisterListeners();
        }
    }
    
    public void scrollToTop() {
        if (listView != null)
            listView.setSelection(0);
    }

    /**
     * True as soon as either the app list or the extra list has an entry.
     */
    public boolean hasData() {
        if (appList.size() == 0 && extraList.size() == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Expects resultDatas[0] to be the items, [1] the extras and optionally [2] the header
     * sections. When [1] is a list the page is replaced; otherwise the items are appended.
     */
    class ListLoadCallback implements ProtocolRequest.ProtocolCallback {

        @Override
        public void onPrepare() {
            
        }

        @Override
        public void onResult(int statusCode, Object... resultDatas) {
            if (host == null) {
                return;
            }
            MarketBaseActivity activity = host.getActivity();
            // Results without a host activity or an adapter, null results and any status other
            // than 200 are dropped without changing state.
            if (activity == null || adapter == null || resultDatas == null || statusCode != 200) {
                return;
            }
            if (resultDatas.length >= 2 && resultDatas[1] instanceof List<?>) {
                List<?> extra = (List<?>)resultDatas[1];
                // recommendInfo is set from the extras before the extras are handed to the
                // adapter.
                recommendInfo = AdapterItemFactory.pollFirstUnready(extra);
                if (resultDatas.length >= 3 && resultDatas[2] instanceof List<?>) {
                    List<?> list = (List<?>) resultDatas[2];
                    // An empty section list clears headerInfo, while a result with no third
                    // element leaves the previous value.
                    headerInfo = (ItemList) (list.size() > 0 ? list.get(0) : null);
                }
                adapter.setPageData((List<?>)resultDatas[0], extra, loader);
                // The header refresh is posted, so it reads headerInfo and recommendInfo when it
                // runs, not when it is posted.
                activity.post2(new Runnable() {
                    @Override
                    public void run() {
                        if (headerAdapter != null) {
                            headerAdapter.refresh(headerInfo, recommendInfo);
                        }
                    }
                });
            } else if (resultDatas.length >= 1) {
                // A result with only an item list is appended to the current rows.
                adapter.addItems((List<?>)resultDatas[0]);
            }
        }
        
    }

    /**
     * Fetches the first page, reading the status right after fetchWithHeader. On 200 the apps,
     * recommendation and header are stored and true is returned. Any other status returns true
     * unless ProtocolRequest counts it as a server error, in which case it returns false.
     */
    public boolean loadData() {
        loader = new RecommendListDiscoveryRequest(host.getActivity());
        ListLoadCallback callback = new ListLoadCallback();
        loader.setCallback(callback);
        loader.setPath(host.getPath());
        // This local list hides the field, so apps are copied into the field only on status 200.
        // extraList is the field itself and is filled directly.
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>(20);
        List<Object> sectionList = new ArrayList<Object>();
        loader.setInput(Integer.valueOf(0), Integer.valueOf(20)).fetchWithHeader(appList, extraList, sectionList);
        int status = loader.getStatusCode();
        if (200 == status) {
            recommendInfo = AdapterItemFactory.pollFirstUnready(extraList);
            this.appList.addAll(appList);
            if (sectionList.size() > 0) {
                headerInfo = (ItemList) sectionList.get(0);
            }
            return true;
        }
        return !ProtocolRequest.isServerError(status);
    }

    /**
     * With a container, an InterceptingListView hands touch interception to that container and
     * gets the screen id; without one, a plain MarketListView is used. The header is added before
     * setAdapter, which Android versions before 4.4 require for ListView header views.
     */
    public View createView(ViewGroup container) {
        FloatingBannerView fbv = new FloatingBannerView(host.getActivity());
        if (container != null) {
            listView = new InterceptingListView(host.getActivity());
            ((InterceptingListView) listView).setTouchInterceptionViewGroup(container);
            listView.setId(R.id.screen);
        } else {
            listView = new MarketListView(host.getActivity());
        }
        adapter = new AppListAdapter(host.getActivity(), appList, extraList, listView, host, host.getPath());
        headerAdapter = new BannerSection(host.getActivity(), listView, headerInfo, recommendInfo, 65536, adapter, host){
            @Override
            public int getItemIdAt(int index) {
                switch (index) {
                    case 0:
                        return 42008582;

                    case 1:
                        return 42008583;

                    case 2:
                        return 42008584;

                    case 3:
                        return 42008585;

                    case 4:
                        return 42008586;

                    default:
                        return super.getItemIdAt(index);
                }
            }

            @Override
            public int getHeaderHeight() {
                return 42008588;
            }
        };
        // The factory is told about the header's content before the adapter is attached to the
        // list.
        AdapterItemFactory.notifyItem(adapter, headerAdapter.getContent());
        adapter.setFloatingView(fbv);
        adapter.setAutoLoad(true);
        adapter.setHeaderSection(headerAdapter);
        listView.addHeaderView(headerAdapter.getContainer(), null, true);
        listView.setBottomOverlay(host.getNaviBar());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setNextFocusDownId(host.getNaviBar().getId());
        adapter.registerListeners();
        fbv.setContentView(listView);
        // A DiscoverPage host also gets a GifImageView in slot 0, added after the header's list
        // root and handed to the floating banner view.
        if (host instanceof DiscoverPage) {
            DiscoverPage dp = (DiscoverPage)host;
            dp.gifImageViews[0] = new GifImageView(host.getActivity());
            dp.addHeaderView2(headerAdapter.getListRoot());
            dp.addHeaderView2(dp.gifImageViews[0]);
            fbv.setGifView(dp.gifImageViews[0], 65536);
        }
        return fbv;
    }

    /**
     * Only resets the header's list; it does not request another page.
     */
    public void loadMore() {
        if (headerAdapter != null)
            headerAdapter.resetList();
    }

    public int getPageId() {
        return 41943041;
    }

    public int getPageType() {
        return 42008576;
    }

}
