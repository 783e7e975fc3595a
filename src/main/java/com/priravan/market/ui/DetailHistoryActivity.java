/*
 * Shows the version history of one app as a paged list with expandable rows. onCreate reads the
 * AppInfo from the intent. The StatefulFrameLayout built in createContentView3 then calls
 * loadData, which has HistoryListProtocol fill historyList and headerText with the first page; a
 * filled list gets a ListView backed by HistoryAdapter, and an empty one gets error views.
 * HistoryAdapter fetches later pages through getNextPageData, rebuilds the per-row version labels
 * after each append, and tracks the expanded row in fields it shares with the activity. Cache
 * callbacks block the adapter's load-more until refreshed data is applied, and onDestroy stops
 * app-state observation and closes the stats feature begun in onCreate.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.HistoryListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.HistoryAppInfoHolder;
import com.priravan.market.ui.holder.IconItemHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.DrawableUtils;
import unnamed.EventLogger;
import unnamed.FormatUtils;
import unnamed.InterceptingListView;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

/**
 * 应用变更历史
 */
public class DetailHistoryActivity extends ActionBarActivity implements JSONProtocol.OnCacheRefreshListener,
        NavigationTitleBar.OnNavigationListener
{
    /**
     * The app whose history is listed; initData falls back to an empty AppInfo when the intent
     * extra is missing.
     */
    private AppInfo appInfo;
    private List<AppInfo> historyList;
    /**
     * One-element array handed to the protocol's setOutput together with historyList;
     * createContentView reads its first entry as the header text and adds no header row when it is
     * null or empty.
     */
    private String[] headerText = new String[1];
    private HistoryAdapter adapter;
    private NavigationTitleBar titleBar;
    private InterceptingListView listView;
    private String selectedTitle; // 当前展开项的版本名
    private StatefulFrameLayout contentLayout;
    
    @Override
    public void onCreate(Bundle bundle)
    {
        // Starts the stats feature that onDestroy closes with finishFeature under the same id.
        StatsReporter.recordFeature(18022400L);
        // Runs before super.onCreate, so appInfo and historyList are already set if the base class
        // builds the content during its onCreate.
        initData();
        super.onCreate(bundle);
    }
    
    private void initData()
    {
        // An existing list is kept, so the protocol and the adapter keep sharing one instance.
        if (historyList == null)
            historyList = new ArrayList<AppInfo>();
        Intent intent = getIntent();
        if (intent == null)
            return;
        // Errors while unparcelling the extra are logged, and the result is handled like a missing
        // extra.
        try
        {
            appInfo = intent.getParcelableExtra("EXTRA_DATA");
        }
        catch (Throwable t)
        {
            Logger.logError(t);
        }
        
        // The empty AppInfo lets loadData and getNextPageData call getAid without a null check.
        if (appInfo == null)
        {
            appInfo = new AppInfo();
        }
    }
    
    private boolean loadData()
    {
        HistoryListProtocol pvreq = new HistoryListProtocol(this, appInfo);
        // The first page is requested from offset 0 with 20 items; later pages come through
        // HistoryAdapter.getNextPageData with the adapter's offset and limit.
        pvreq.setInput(appInfo.getAid(), 0, 20);
        // Results go into historyList and headerText, the same objects the adapter and the header
        // row read.
        pvreq.setOutput(historyList, headerText);
        // Registers this activity for the onCacheExpired and onCacheRefreshed callbacks of this
        // request.
        pvreq.setOnCacheRefreshListener(this);
        pvreq.setPath(StatsReporter.getPath());
        // Reports success unless ProtocolRequest.isError flags the request's result; loadContent
        // hands this value back to the layout.
        return !ProtocolRequest.isError(pvreq.request());
    }
    
    @Override
    public View createContentView3()
    {
        // Layout hooks: loadContent fetches the first page, shouldShowContent chooses the list or
        // the error view by whether historyList has entries, and refreshContent rebinds the list
        // through a post.
        contentLayout = new StatefulFrameLayout(this)
        {
            @Override
            public boolean loadContent(View contentView)
            {
                return DetailHistoryActivity.this.loadData();
            }
            
            @Override
            public View createContentView()
            {
                listView = new InterceptingListView(DetailHistoryActivity.this);
                // The adapter wraps historyList itself, so rows that loadData put there are shown
                // without copying.
                adapter = new HistoryAdapter(DetailHistoryActivity.this, historyList, listView, StatsReporter.getPath());
                // The load-more row starts visible; official and gift badges are turned off for
                // history rows.
                adapter.setLoadMoreVisible(true);
                adapter.setOfficialVisibility(false);
                adapter.setGiftVisibility(false);
                
                if (headerText[0] != null && !"".equals(headerText[0]))
                {
                    RelativeLayout headerView = (RelativeLayout) DetailHistoryActivity.this
                            .inflateView(R.layout.detail_list_header);
                    TextView historyDate = (TextView) headerView.findViewById(R.id.history_date);
                    historyDate.setText(headerText[0]);
                    listView.addHeaderView(headerView);
                }
                
                // The header is added before setAdapter, as older Android ListView versions
                // require.
                listView.setAdapter(adapter);
                // Paired with stopObserveAppState in onDestroy.
                adapter.startObserveAppState();
                // Posted so the check runs after the list is laid out: when every row already fits
                // on screen, the load-more row is hidden. The null check covers a post that runs
                // after onDestroy has cleared the adapter.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (DrawableUtils.isAllVisible(listView) && adapter != null)
                        {
                            adapter.setLoadMoreVisible(false);
                        }
                    }
                });
                return listView;
            }
            
            @Override
            public View createNoContentView()
            {
                super.createNoContentView();
                
                // Both error layouts are stacked in one RelativeLayout with a shared centred
                // MATCH_PARENT param; the switch below leaves only one of them visible.
                RelativeLayout rl = new RelativeLayout(DetailHistoryActivity.this);
                
                View networkErrorView = inflate(DetailHistoryActivity.this, R.layout.layout_common_network_error,
                        null);
                ((ImageView) networkErrorView.findViewById(R.id.icon)).setImageResource(R.drawable.network_error_icon);
                TextView errorNotice = (TextView) networkErrorView.findViewById(R.id.text);
                TextView retryButton = (TextView) networkErrorView.findViewById(R.id.error_main);
                // Retry buttons are hidden in both layouts, and both show the error4 text, set to
                // two lines in the network-error layout.
                retryButton.setVisibility(View.GONE);
                errorNotice.setText(R.string.error4);
                errorNotice.setLines(2);
                
                View noNetworkView = inflate(DetailHistoryActivity.this, R.layout.layout_common_no_net_error, null);
                ((ImageView) noNetworkView.findViewById(R.id.icon)).setImageResource(R.drawable.network_error_icon);
                TextView errorNotice2 = (TextView) noNetworkView.findViewById(R.id.text);
                TextView retryButton2 = (TextView) noNetworkView.findViewById(R.id.network_error_main);
                retryButton2.setVisibility(View.GONE);
                errorNotice2.setText(R.string.error4);
                
                final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                
                // These ids let the visibility switch below find each layout through
                // rl.findViewById.
                networkErrorView.setId(R.id.error_view);
                noNetworkView.setId(R.id.no_net_error_view);
                
                // Spacer of app_card_margin height, pinned to the bottom of the no-network
                // layout's content view.
                View split = new View(DetailHistoryActivity.this);
                RelativeLayout.LayoutParams splitparam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DetailHistoryActivity.this.getThemeDimenPixelSize(R.dimen.app_card_margin));
                splitparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                
                ((RelativeLayout) noNetworkView.findViewById(R.id.content_view)).addView(split, splitparam);
                rl.addView(noNetworkView, param);
                rl.addView(networkErrorView, param);
                
                // When isExtraEnabled is true the no-network layout shows; otherwise the generic
                // network-error layout does.
                if (DetailHistoryActivity.this.isExtraEnabled())
                {
                    if (rl != null)
                    {
                        rl.findViewById(R.id.error_view).setVisibility(View.GONE);
                        rl.findViewById(R.id.no_net_error_view).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    rl.findViewById(R.id.no_net_error_view).setVisibility(View.GONE);
                    rl.findViewById(R.id.error_view).setVisibility(View.VISIBLE);
                }
                return rl;
            }
            
            @Override
            public boolean shouldShowContent()
            {
                // A null or empty list selects the no-content view.
                return historyList != null && historyList.size() > 0;
            }
            
            @Override
            public void refreshContent()
            {
                // Posted so notifyDataSetChanged runs on the view's thread; it does nothing once
                // onDestroy has nulled the adapter.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        contentLayout.load();
        return contentLayout;
    }
    
    @Override
    public ActionBar createActionBar()
    {
        titleBar = new NavigationTitleBar(this);
        titleBar.setTitle(getThemeString(R.string.history_activity_title));
        titleBar.setOnNavigationListener(this);
        titleBar.setItemVisibility(-4, View.VISIBLE);
        titleBar.setItemVisibility(-1, View.VISIBLE);
        return titleBar;
    }
    
    @Override
    public void onNavigate()
    {
        // The title bar's navigation closes the page.
        finish();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebinds the visible rows whenever the page comes back to the front.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adapter != null)
        {
            // Ends the observation started in createContentView. Clearing the field makes the
            // posted runnables and cache callbacks, which all check for null, do nothing
            // afterwards.
            adapter.stopObserveAppState();
            adapter = null;
        }
        if (listView != null)
        {
            listView = null;
        }
        // Closes the feature started in onCreate, then flushes and releases the reporter.
        StatsReporter.finishFeature(18022400L, true);
        StatsReporter.flush();
        StatsReporter.release();
    }
    
    /**
     * Adapter for history rows. Each row is a HistoryAppInfoHolder labelled with a title built in
     * updateItems. Page requests come from getNextPageData, and the expanded row is tracked
     * through mShowOptionMenuPkg and the activity's selectedTitle.
     */
    class HistoryAdapter extends AppInfoListAdapter
    {
        /**
         * Titles index-aligned with the adapter data, rebuilt by updateItems.
         */
        private List<String> sectionTitles = new ArrayList<String>(20);
        /**
         * Set by clickRefresh and consumed by the next getNextPageData, so only one page request
         * carries the retry path suffix.
         */
        private boolean retryClicked = false;
        /**
         * Stats path given at construction; every page request path starts with it.
         */
        private String statPage;
        
        public HistoryAdapter(MarketBaseActivity activity, List<AppInfo> arrData, ListView listView, String path)
        {
            super(activity, arrData, listView);
            // sectionTitles already exists here, because field initialisers run after the super
            // constructor returns.
            updateItems(arrData);
            statPage = path;
        }
        
        @Override
        protected CharSequence getCenterInfoText(int position, AppInfo item)
        {
            // Each row's centre-left text is the item's description.
            return item.getDescription();
        }
        
        protected CharSequence getSectionTitle(int position, AppInfo item)
        {
            // Falls back to the prefix plus the version name when no title exists at that index,
            // e.g. for a one-item list, where updateItems builds none.
            if (position < sectionTitles.size())
            {
                return sectionTitles.get(position).toString();
            }
            
            return getActivity().getThemeString(R.string.feature_app_latest_update_time) + item.getVersionName();
        }
        
        @Override
        protected ImageItem getHolder(int position, ImageItem convertView)
        {
            // Positions outside the data yield null instead of a holder.
            if (position >= 0 && position < mItems.size())
            {
                AppInfo item = mItems.get(position);
                HistoryAppInfoHolder view;
                // A recycled HistoryAppInfoHolder is rebound with setData; any other view,
                // including null, is replaced by a new holder with this adapter as its
                // operation-click listener.
                if (convertView instanceof HistoryAppInfoHolder)
                {
                    view = (HistoryAppInfoHolder) convertView;
                    view.setData(item);
                }
                else
                {
                    view = new HistoryAppInfoHolder(getActivity(), this, item);
                    view.setOnOperationClickListener(this);
                }
                view.setPosition(position);
                bindItemView(position, view, item);
                return view;
            }
            return null;
        }
        
        private void bindItemView(int position, HistoryAppInfoHolder view, AppInfo item)
        {
            view.setTitleText(getTitleText(position, item));
            view.setOnExpandMenuStateListener(this);
            
            // The section title becomes the row's bottom text, the size is formatted by
            // FormatUtils, and the update date goes through the history_item_title_format string.
            CharSequence sectionTitle = getSectionTitle(position, item);
            if (sectionTitle != null)
            {
                view.setBottomText(sectionTitle);
            }
            CharSequence subtitle2 = getCenterInfoText(position, item);
            if (subtitle2 != null)
            {
                view.setCenterLeftText(subtitle2);
            }
            view.setCenterMidText(FormatUtils.formatSize(item.getSize()));
            view.setUpdateDateText(getActivity().getString(R.string.history_item_title_format, getUpdateDate(position,
                    item)));
            
            view.setTxtDescription();
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (view == null)
            {
                return;
            }
            // The holder is read from the row's tag instead of being found by position, so the
            // header row added in createContentView does not shift the lookup; the header carries
            // no holder and is ignored.
            Object object = view.getTag();
            if (object instanceof HistoryAppInfoHolder)
            {
                HistoryAppInfoHolder item = (HistoryAppInfoHolder) object;
                // Toggles the row's expanded view and logs one HISTORY_LIST_CLICK event.
                item.changeExpandView();
                EventLogger.getInstance(getActivity()).record("HISTORY_LIST_CLICK", 1);
            }
            else
            {
                return;
            }
        }
        
        @Override
        public void onOperationClick(BaseAppItemHolder<?> holder)
        {
            if (!(holder instanceof HistoryAppInfoHolder))
            {
                return;
            }
            final HistoryAppInfoHolder item = (HistoryAppInfoHolder) holder;
            AppInfo appInfo = (AppInfo) item.getData();
            
            // Holder state 5 is handled here. If the app is installed it is launched with
            // tracking; otherwise the click node is recorded, the row position is stored as the
            // source and checkAndDownload starts. Any other state goes to the base handling.
            if (item.getState() == 5)
            {
                if (AppManager.getInstance((Context) getActivity()).isInstalled(appInfo))
                {
                    getActivity().launchAppTracked(appInfo.getPackageName(), appInfo.getAid());
                    return;
                }
                else
                {
                    StatsReporter.recordFeature(getOperatorClickNode(item.getState()));
                    appInfo.setSrcPosition(holder.getPosition());
                    getDownloadManager().checkAndDownload(getActivity(), appInfo, null, null, false, true);
                    return;
                }
            }
            super.onOperationClick(holder);
        }
        
        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> items, List<BannerInfo> recommends, int offset, int limit)
        {
            // Each page uses a new HistoryListProtocol for the activity's appInfo, with the offset
            // and limit chosen by the base adapter.
            HistoryListProtocol api = new HistoryListProtocol(getActivity(), DetailHistoryActivity.this.appInfo);
            api.setInput(DetailHistoryActivity.this.appInfo.getAid(), offset, limit);
            // After a retry click the path gets the ",18022403" suffix once; the flag is then
            // reset, so later pages use the plain path.
            if (retryClicked)
            {
                api.setPath(statPage + ",18022403");
                retryClicked = false;
            }
            else
            {
                api.setPath(statPage);
            }
            // No header array is passed here, so later pages never change headerText.
            api.setOutput(items);
            return api;
        }
        
        @Override
        protected void clickRefresh()
        {
            // The flag is set before super.clickRefresh, so it is already in place when the base
            // refresh runs.
            retryClicked = true;
            super.clickRefresh();
        }
        
        @Override
        protected int appendData(List<? extends AppInfo> arrData)
        {
            // After an append the titles are rebuilt from the whole data list, so their indexes
            // stay aligned with the grown list.
            int size = super.appendData(arrData);
            updateItems(getData());
            return size;
        }
        
        private void updateItems(List<? extends AppInfo> appInfos)
        {
            // Null or empty input leaves the previous titles in place.
            if (appInfos == null || appInfos.size() == 0)
                return;
            if (sectionTitles == null)
            {
                return;
            }
            sectionTitles.clear();
            String updateTimePreffix = getActivity().getThemeString(R.string.feature_app_latest_update_time);
            boolean hasAdded = false;
            AppInfo preAppInfo = null;
            int size = appInfos.size();
            // Each pass writes the title of item i-1 by comparing it with item i, and the step
            // after the loop writes the last title, so n ≥ 2 items get n titles; a run of equal
            // version names gets "_" plus the version code. Example with versions 2.0, 2.0, 1.9,
            // 1.8: at i=1 they match, so title 0 is prefix+"2.0_"+code; at i=2 they differ but
            // hasAdded is set, so title 1 also gets the code and hasAdded resets; i=3 gives plain
            // prefix+"1.9"; the tail adds plain prefix+"1.8".
            for (int i = 1; i < size; i++)
            {
                if (preAppInfo == null)
                {
                    preAppInfo = appInfos.get(i - 1);
                }
                AppInfo appInfo = appInfos.get(i);
                if (preAppInfo.getVersionName().equals(appInfo.getVersionName()))
                {
                    sectionTitles.add(updateTimePreffix + preAppInfo.getVersionName() + "" + "_" + preAppInfo.getVersionCode());
                    hasAdded = true;
                }
                else if (hasAdded)
                {
                    sectionTitles.add(updateTimePreffix + preAppInfo.getVersionName() + "" + "_" + preAppInfo.getVersionCode());
                    if (i != size - 1)
                    {
                        hasAdded = false;
                    }
                }
                else
                {
                    sectionTitles.add(updateTimePreffix + preAppInfo.getVersionName());
                    hasAdded = false;
                }
                preAppInfo = appInfo;
            }
            
            // The last item's title follows hasAdded as left by the final comparison.
            if (appInfos.size() > 1)
            {
                if (hasAdded)
                {
                    sectionTitles.add(updateTimePreffix + preAppInfo.getVersionName() + "" + "_" + preAppInfo.getVersionCode());
                }
                else
                {
                    sectionTitles.add(updateTimePreffix + preAppInfo.getVersionName());
                }
            }
        }
        
        @Override
        public void onShow(IconItemHolder<?> view)
        {
            if (!(view instanceof HistoryAppInfoHolder))
            {
                return;
            }
            HistoryAppInfoHolder item = (HistoryAppInfoHolder) view;
            // Passes the previously expanded package to autoScrollList, then records this row's
            // package and version name as the expanded row.
            item.autoScrollList(mShowOptionMenuPkg);
            mShowOptionMenuPkg = ((AppInfo) item.getData()).getPackageName();
            DetailHistoryActivity.this.selectedTitle = ((AppInfo) item.getData()).getVersionName();
        }
        
        @Override
        public void onHide(IconItemHolder<?> view)
        {
            if (!(view instanceof HistoryAppInfoHolder))
            {
                return;
            }
            HistoryAppInfoHolder item = (HistoryAppInfoHolder) view;
            // Clears the record only when the hidden row matches both the package and the version
            // name, so hiding some other row keeps the current expansion.
            if (mShowOptionMenuPkg != null && ((AppInfo) item.getData()).getPackageName().equals(mShowOptionMenuPkg)
                    && DetailHistoryActivity.this.selectedTitle != null
                    && ((AppInfo) item.getData()).getVersionName().equals(DetailHistoryActivity.this.selectedTitle))
            {
                mShowOptionMenuPkg = null;
                DetailHistoryActivity.this.selectedTitle = null;
            }
        }
        
        @Override
        public boolean isItemDuplicate(AppInfo s, AppInfo t)
        {
            // Two items count as duplicates when their getAid values compare equal with ==.
            return s.getAid() == t.getAid() ? true : false;
        }
        
        @Override
        protected boolean downloadRecomEnabled()
        {
            // Download recommendations are switched off for history rows.
            return false;
        }
        
        @Override
        protected int getOperatorClickNode(int action)
        {
            // Maps holder states 0 and 8 to their stats nodes; any other state yields 0.
            switch (action)
            {
                case 0:
                    return 18022401;
                case 8:
                    return 18022402;
                default:
                    return 0;
            }
        }
        
    }
    
    @Override
    public void onCacheExpired()
    {
        // Pauses the adapter while a cached result is loaded; onCacheRefreshed resumes it for
        // every result code.
        if (adapter != null)
            adapter.blockLoadMore();
    }
    
    @Override
    public void onCacheRefreshed(final int resultCode, final Object... results)
    {
        // Only a 200 result carries data: results[0] is taken as the item list, and a null or
        // empty list keeps the current rows.
        if (resultCode == 200)
        {
            post2(new Runnable()
            {
                @Override
                public void run()
                {
                    final List<AppInfo> items = (List<AppInfo>) results[0];
                    if (items != null && items.size() > 0 && adapter != null)
                    {
                        adapter.setData(items);
                        Logger.log("Detail history onCacheRefreshed");
                    }
                    if (adapter != null)
                        adapter.unblockLoadMore();
                }
            });
        }
        else
        {
            // Any other result code only unblocks load-more.
            post2(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adapter != null)
                        adapter.unblockLoadMore();
                }
            });
        }
    }
}
