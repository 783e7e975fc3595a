/*
 * Lists new-server entries for one of two tabs, chosen by the EXTRA_TAB_INDEX extra (0 or 1).
 * ContentLayout.loadContent calls loadData, which fills groupList and extraItems through
 * NewServerListProtocol. createContentView then calls initViews, which builds the list, adapter
 * and an optional header from those two lists. The content view is shown only when groupList holds
 * at least one group. For tab 0, a short result is topped up with a fallback group built from
 * ExtentDepotAllProtocol apps. onDestroy stops the app-state observers and closes the stats node
 * opened in onCreate.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.ExtentDepotAllProtocol;
import com.priravan.market.model.BaseGroupInfo;
import unnamed.Logger;
import com.priravan.market.ui.widget.SectionBannerHolder;
import unnamed.NavigationTitleBar;
import com.priravan.market.ui.adapter.NewServerAdapter;
import com.priravan.market.net.protocol.NewServerListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class NewServerActivity extends ActionBarActivity implements NavigationTitleBar.OnNavigationListener {
    private MarketListView listView;
    private NewServerAdapter adapter;
    /**
     * Written directly by the list request and shared with NewServerAdapter by reference.
     */
    private List<BaseGroupInfo<NewServerInfo>> groupList = new ArrayList(20);
    private StatefulFrameLayout contentLayout;
    /**
     * Banners from the list request. The first one with position -1 becomes the list header, and
     * the whole list also goes to the adapter through setBannerData.
     */
    private List<BannerInfo> extraItems = new ArrayList();
    /**
     * Only 0 and 1 are handled. For any other value loadData requests nothing and initViews
     * returns null.
     */
    private int tabIndex;
    private String path;
    private SectionBannerHolder cardHolder;
    /**
     * Set only when the tab 0 request answers 204. initViews then adds an image-and-text header if
     * no header banner exists.
     */
    private boolean emptyResult = false;

    class ContentLayout extends StatefulFrameLayout {
        ContentLayout(Context context) {
            super(context);
        }

        @Override
        public boolean loadContent(View contentView) {
            return NewServerActivity.this.loadData();
        }

        @Override
        public View createContentView() {
            return NewServerActivity.this.initViews();
        }

        @Override
        public boolean shouldShowContent() {
            // Content is shown only with at least one group; otherwise the no-content view is
            // used.
            return NewServerActivity.this.groupList.size() > 0;
        }

        /**
         * The no-content text depends on the tab. Both child views get the same text in their own message
         * (in place of its default words, not beside it), and their button is hidden in each.
         */
        @Override
        public View createNoContentView() {
            View v = super.createNoContentView();
            // Expects the default no-content view to hold both the offline_night and offline
            // children, each with its own info text and reload button.
            View nightOfflineView = v.findViewById(R.id.offline_night);
            View offlineView = v.findViewById(R.id.offline);
            TextView nightOfflineText = (TextView) nightOfflineView.findViewById(R.id.offline_network_info);
            // Tab 0 gets one string resource; every other tab gets the other.
            String text = NewServerActivity.this.getString(NewServerActivity.this.tabIndex == 0 ? 2131559241 : 2131559242);
            nightOfflineText.setText(text);
            ((TextView) offlineView.findViewById(R.id.offline_network_info)).setText(text);
            nightOfflineView.findViewById(R.id.reloadBtn).setVisibility(View.GONE);
            offlineView.findViewById(R.id.reloadBtn).setVisibility(View.GONE);
            return v;
        }
    }

    /**
     * Header holder for tab 0. It passes null as the third argument. Indexes 0 to 4 map to their
     * own node values and any other index returns 0. The four-icon click and the multi-label node
     * share one value.
     */
    private class AppBannerHolder extends SectionBannerHolder {
        private AppBannerHolder(MarketBaseActivity activity, MarketListView scrollView, List<BannerInfo> aInfos, NewServerAdapter adapter) {
            super(activity, scrollView, null, aInfos, adapter);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return 50462732L;
        }

        @Override
        protected int getMultipleLableNode() {
            return 50462732;
        }

        @Override
        protected int getSingleBannerNode(int hIndex) {
            switch (hIndex) {
                case 0:
                    return 50462727;
                case 1:
                    return 50462728;
                case 2:
                    return 50462729;
                case 3:
                    return 50462730;
                case 4:
                    return 50462731;
                default:
                    return 0;
            }
        }
    }

    /**
     * Header holder for tab 1. Same shape as AppBannerHolder but with its own node values, and any
     * index past 4 also returns 0.
     */
    private class GameBannerHolder extends SectionBannerHolder {
        private GameBannerHolder(MarketBaseActivity activity, MarketListView scrollView, List<BannerInfo> aInfos, NewServerAdapter adapter) {
            super(activity, scrollView, null, aInfos, adapter);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return 50397196L;
        }

        @Override
        protected int getMultipleLableNode() {
            return 50397196;
        }

        @Override
        protected int getSingleBannerNode(int hIndex) {
            switch (hIndex) {
                case 0:
                    return 50397191;
                case 1:
                    return 50397192;
                case 2:
                    return 50397193;
                case 3:
                    return 50397194;
                case 4:
                    return 50397195;
                default:
                    return 0;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stats path is read once at creation and reused by every request in loadData.
        this.path = StatsReporter.getPath();
        // tabIndex is read before super.onCreate, and createActionBar, initViews and loadData all
        // branch on it.
        this.tabIndex = getIntent().getIntExtra("EXTRA_TAB_INDEX", 0);
        setParams(new Object[]{Integer.valueOf(this.tabIndex)});
        super.onCreate(savedInstanceState);
        StatsReporter.start(50331648L);
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar titleBar = new NavigationTitleBar(this);
        titleBar.setOnNavigationListener(this);
        // A tab other than 0 or 1 leaves the title unset.
        if (this.tabIndex == 0) {
            titleBar.setTitle(getThemeString(2131559252));
        } else if (this.tabIndex == 1) {
            titleBar.setTitle(getThemeString(2131559243));
        }
        titleBar.setItemVisibility(-4, View.VISIBLE);
        titleBar.setItemVisibility(-1, View.VISIBLE);
        return titleBar;
    }

    @Override
    public void onNavigate() {
        exitToParent();
    }

    @Override
    public View createContentView3() {
        this.contentLayout = new ContentLayout(this);
        // load() starts loading at once; the content view comes from initViews only after
        // loadData.
        this.contentLayout.load();
        return this.contentLayout;
    }

    private View initViews() {
        List<BannerInfo> banners;
        int i;
        if (this.tabIndex == 0) {
            this.listView = new MarketListView(this);
            // Tab 0 builds the adapter with mode 2, matching server type 2 in its request, while
            // tab 1 uses 1.
            this.adapter = new NewServerAdapter(this, this.groupList, this.listView, 2);
            this.adapter.setBannerData(this.extraItems);
            this.adapter.startObserveAppState();
            this.adapter.setLoadMoreEnabled(true);
            banners = new ArrayList();
            BannerInfo header = null;
            // Takes only the first banner with position -1; it is the only one placed in the
            // header list.
            for (i = 0; i < this.extraItems.size(); i++) {
                if (this.extraItems.get(i).getPosition() == -1) {
                    header = this.extraItems.get(i);
                    break;
                }
            }
            if (header != null) {
                banners.add(header);
                // The holder is registered with the adapter, added as a selectable header with
                // null data, and passed to addIgnoredView. The list is set up before setAdapter.
                this.cardHolder = new AppBannerHolder(this, this.listView, banners, this.adapter);
                this.adapter.setListHeader(this.cardHolder);
                this.listView.addHeaderView(this.cardHolder.getRootView(), null, true);
                addIgnoredView(this.cardHolder.getRootView());
            } else if (this.emptyResult) {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(2131231676);
                TextView textView = new TextView(this);
                textView.setText(2131559241);
                textView.setSingleLine();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(2131165840));
                // The image gets a top margin of 10 dp, the text 5 dp on top and 15 dp below.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.CENTER_HORIZONTAL;
                llp.topMargin = dpToPx(10.0f);
                ll.addView(imageView, llp);
                llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.CENTER_HORIZONTAL;
                llp.topMargin = dpToPx(5.0f);
                llp.bottomMargin = dpToPx(15.0f);
                ll.addView(textView, llp);
                this.listView.addHeaderView(ll);
            }
            this.listView.setAdapter(this.adapter);
            return this.listView;
        } else if (this.tabIndex != 1) {
            return null;
        } else {
            this.listView = new MarketListView(this);
            this.adapter = new NewServerAdapter(this, this.groupList, this.listView, 1);
            this.adapter.startObserveAppState();
            this.adapter.setLoadMoreEnabled(true);
            this.adapter.setBannerData(this.extraItems);
            banners = new ArrayList();
            BannerInfo top = null;
            for (i = 0; i < this.extraItems.size(); i++) {
                if (this.extraItems.get(i).getPosition() == -1) {
                    top = this.extraItems.get(i);
                    break;
                }
            }
            // Tab 1 has only the banner header; it has no empty-result header.
            if (top != null) {
                banners.add(top);
                this.cardHolder = new GameBannerHolder(this, this.listView, banners, this.adapter);
                this.adapter.setListHeader(this.cardHolder);
                this.listView.addHeaderView(this.cardHolder.getRootView(), null, true);
                addIgnoredView(this.cardHolder.getRootView());
            }
            this.listView.setAdapter(this.adapter);
            return this.listView;
        }
    }

    private boolean loadData() {
        int i;
        BaseGroupInfo<NewServerInfo> group;
        // Tab 0 asks with inputs 2, 0 and 20, writing straight into groupList and extraItems. Both
        // 200 and 204 are accepted as results.
        if (this.tabIndex == 0) {
            NewServerListProtocol appRequest = new NewServerListProtocol(this);
            appRequest.setPath(this.path);
            int appCode = appRequest.setInput(Integer.valueOf(2), Integer.valueOf(0), Integer.valueOf(20)).setOutput(this.groupList, this.extraItems).request();
            if (200 == appCode || 204 == appCode) {
                int appCount = 0;
                // Counts entries across all groups; for example, groups of 3 and 4 give 7, which
                // still adds the fallback group, while 8 would not.
                for (i = 0; i < this.groupList.size(); i++) {
                    appCount += this.groupList.get(i).size();
                }
                if (204 == appCode) {
                    this.emptyResult = true;
                }
                // Too few new apps: append a fallback group from the general list
                if (appCount <= 7) {
                    // The fallback group is named from a string resource and filled from
                    // ExtentDepotAllProtocol with inputs 0, 20 and 2. It is appended only when
                    // that request returns 200 with at least one app.
                    group = new BaseGroupInfo();
                    group.setGroupName(getString(2131559262));
                    List<NewServerInfo> nsl = new ArrayList();
                    group.setItems(nsl);
                    List<AppInfo> appList = new ArrayList();
                    ExtentDepotAllProtocol edar = new ExtentDepotAllProtocol(this);
                    if (edar.setInput(Integer.valueOf(0), Integer.valueOf(20), Integer.valueOf(2)).setOutput(appList)
                            .request() == 200 && appList.size() > 0) {
                        // Each AppInfo is copied field by field into a NewServerInfo marked with
                        // server type 1 and featured. Only the fields set here carry over.
                        for (AppInfo sInfo : appList) {
                            NewServerInfo nsi = new NewServerInfo();
                            nsi.setServerType(1);
                            nsi.setFeatured(true);
                            nsi.setAid(sInfo.getAid());
                            nsi.setAppName(sInfo.getAppName());
                            nsi.setPackageName(sInfo.getPackageName());
                            nsi.setAppSize(sInfo.getAppSize());
                            nsi.setDownloadNumber(sInfo.getDownloadNumber());
                            nsi.setAppVersionCode(sInfo.getAppVersionCode());
                            nsi.setAppVersionName(sInfo.getAppVersionName());
                            nsi.setIntegrateUrl(sInfo.getIntegrateUrl());
                            nsi.setCommentList(sInfo.getCommentList());
                            nsi.setTopVideoInfo(sInfo.getTopVideoInfo());
                            nsi.setActivityId(sInfo.getActivityId());
                            nsi.setMAppUpdateState(sInfo.getMAppUpdateState());
                            nsi.setIsFree(sInfo.getIsFreeValue());
                            nsi.setFavoritesTimeText(sInfo.getFavoritesTimeText());
                            nsi.setIsShowBanner(sInfo.getIsShowBanner());
                            nsi.setAppStars(sInfo.getAppStars());
                            nsi.setDescription(sInfo.getDescription());
                            nsi.setDownloadIntroducerTxt(sInfo.getDownloadIntroducerTxt());
                            nsi.setAuthor(sInfo.getAuthor());
                            nsi.setCommentsNumber(sInfo.getCommentsNumber());
                            nsi.setCornerIconUrl(sInfo.getCornerIconUrl());
                            nsi.setDeltaMode(sInfo.isDeltaMode());
                            nsi.setDeltaSize(sInfo.getDeltaSize());
                            nsi.setBriefDescription(sInfo.getBriefDescription());
                            nsi.setAppPromulgateTime(sInfo.getAppPromulgateTime());
                            nsi.setShowDownloadFlag(sInfo.isShowDownloadFlag());
                            nsi.setFileType(sInfo.getFileType());
                            nsi.setGiftIconUrl(sInfo.getGiftIconUrl());
                            nsi.setGiftList(sInfo.getGiftList());
                            nsi.setGiftTimeStamp(sInfo.getGiftTimeStamp());
                            nsi.setIconRawUrl(sInfo.getIconRawUrl());
                            nsi.setIconUrl(sInfo.getIconUrl());
                            nsi.setIconGifUrl(sInfo.getIconGifUrl());
                            nsi.setLibs(sInfo.getLibs());
                            nsi.setDetailThemeInfo(sInfo.getDetailThemeInfo());
                            nsi.setTagColor(sInfo.getTagColor());
                            nsi.setOfficial(sInfo.isOfficial());
                            nsi.setOfficialIconUrl(sInfo.getOfficialIconUrl());
                            nsi.setAppCount(sInfo.getAppCount());
                            nsl.add(nsi);
                        }
                        if (nsl.size() > 0) {
                            this.groupList.add(group);
                        }
                        Logger.error("mNewServerGroupData size " + this.groupList.size());
                    }
                }
            } else if (JSONProtocol.isServerError(appCode)) {
                return false;
            }
        } else if (this.tabIndex == 1) {
            // Tab 1 asks with inputs 1, 0 and 20. Only a server error fails; any other code counts
            // as loaded.
            NewServerListProtocol gameRequest = new NewServerListProtocol(this);
            gameRequest.setPath(this.path);
            int gameCode = gameRequest.setInput(Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(20)).setOutput(this.groupList, this
                    .extraItems).request();
            if (JSONProtocol.isServerError(gameCode)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NewServerAdapter adapter = this.adapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observers are stopped and the header holder is told of the destroy before the ignored
        // views are cleared. The stats node begun in onCreate is then ended, flushed and reset.
        if (this.adapter != null) {
            this.adapter.stopObserveAppState();
        }
        if (this.cardHolder != null) {
            this.cardHolder.stopObserveAppState();
            this.cardHolder.onActivityDestroy();
        }
        clearIgnoredViews();
        StatsReporter.end(50331648L, true);
        StatsReporter.flush();
        StatsReporter.reset();
    }
}
