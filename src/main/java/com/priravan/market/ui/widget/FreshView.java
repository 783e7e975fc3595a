/*
 * Builds the recommendation list page and keeps it supplied with data. loadPage makes a blocking
 * request for the first 20 apps, plus banners and label data, and stores the results in this
 * object's fields. createLoadedView builds a list view, a header holder and a RecommendAdapter on
 * top of the same lists, and places them inside a banner layout. A RecommendCacheListener
 * registered with the protocol later pushes refreshed data into the adapter and queues a header
 * update through the activity. The view is built from whatever loadPage stored before it was
 * called, and the adapter's base class receives the mProtocol that loadPage created.
 */
package com.priravan.market.ui.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.net.protocol.DiscoverRecommendListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.DiscoverGroup;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.holder.AppInfoWithLableHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-推荐列表页
 * 
 */
public class FreshView
{

    /**
     * Created in createLoadedView and null until then, so every caller that uses it checks for
     * null first.
     */
    private MarketListView recommendListV;

    /**
     * Stays null until createLoadedView runs, and the cache listener drops any refresh that
     * arrives before then.
     */
    private RecommendAdapter recommendAdapter;

    /**
     * 标题栏
     */
    private CommonHeaderHolder mTrendHeaderHolder;

    /**
     * 应用列表信息
     */
    private List<AppInfo> recommendAppInfos = new ArrayList<AppInfo>(20);

    /**
     * banner列表信息
     */
    private List<BannerInfo> recommendBannerInfos = new ArrayList<BannerInfo>();

    /**
     * 最顶部的banner
     */
    private BannerInfo mTopRecommendBanner;

    /**
     * 多标签数据
     */
    private BannerMultipleLabelInfo mReMuliteLableInfo = null;

    /**
     * 请求推荐接口
     */
    private DiscoverRecommendListProtocol mProtocol;

    /**
     * Supplies the activity, the path string and the navigation bar used throughout, and acts as
     * the listener's null guard.
     */
    private PageGroup mPageGroup;

    public FreshView(PageGroup pageGroup)
    {
        mPageGroup = pageGroup;
    }

    public int getUiNode()
    {
        return 42008576;
    }

    public int getOpNode()
    {
        return 41943041;
    }

    public void refreshAdapter()
    {
        if (recommendAdapter != null)
        {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    public void stopObserveAppState()
    {
        if (recommendAdapter != null)
        {
            recommendAdapter.stopObserveAppState();
        }
    }

    public RecommendAdapter getListAdapter()
    {
        return recommendAdapter;
    }

    public void setListViewSelcetTop()
    {
        if (recommendListV != null)
        {
            recommendListV.setSelection(0);
        }
    }

    public boolean hasContent()
    {
        // True when either list holds anything. The banner list can fill even when the request
        // fails, because the protocol writes into it directly.
        return recommendAppInfos.size() != 0 || recommendBannerInfos.size() != 0;
    }

    class RecommendCacheListener implements JSONProtocol.OnCacheRefreshListener
    {

        /**
         * newData is read by position: [0] is the app list, [1] the banners and [2] the label
         * infos. A non-200 code or null data is ignored.
         */
        @Override
        public void onCacheRefreshed(int responseCode, Object... newData)
        {
            if (mPageGroup == null)
            {
                return;
            }
            MarketBaseActivity activity = mPageGroup.getActivity();

            if (activity == null || recommendAdapter == null)
                return;

            if (newData != null)
            {
                if (responseCode == 200)
                {
                    // With banners present, the top banner, the labels and all lists are
                    // refreshed; otherwise only the app list at [0] is replaced.
                    if (newData.length >= 2 && (newData[1] instanceof List))
                    {
                        List<BannerInfo> bannerList = (List) newData[1];// 设置数据
                        mTopRecommendBanner = TopBannerUtils.getTopBanner(bannerList);
                        if (newData.length >= 3 && (newData[2] instanceof List))
                        {
                            List<BannerMultipleLabelInfo> labels = (List<BannerMultipleLabelInfo>) newData[2];
                            // An empty label list clears the label info to null. If entry [2] is
                            // missing, the previous label info is kept.
                            mReMuliteLableInfo = labels.size() > 0 ? labels.get(0) : null;
                        }
                        recommendAdapter.setData((List<AppInfo>) newData[0], bannerList, mProtocol);// 设置数据
                        // The header refresh is queued through activity.post rather than run
                        // inline, and reads the fields set just above.
                        activity.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (mTrendHeaderHolder != null)
                                {
                                    mTrendHeaderHolder.refreshBanner(mReMuliteLableInfo, mTopRecommendBanner);
                                }
                            }
                        });

                    }
                    else if (newData.length >= 1)
                    {
                        recommendAdapter.setData((List<AppInfo>) newData[0]);// 设置数据
                    }
                }
            }
        }

        @Override
        public void onCacheExpired()
        {
        }

    }

    /**
     * 最多20条，那就弄个20条的容量的空间
     */
    public boolean loadPage()
    {
        // A new protocol is created on each load and kept in mProtocol, which RecommendAdapter's
        // constructor later hands to its base class.
        mProtocol = new DiscoverRecommendListProtocol(mPageGroup.getActivity());

        /* 注册缓存刷新的监听器 */
        RecommendCacheListener listener = new RecommendCacheListener();
        mProtocol.setOnCacheRefreshListener(listener);

        mProtocol.setPath(mPageGroup.getPath());
        // Apps land in a temporary list and are copied into recommendAppInfos only on a 200
        // response, while the banner list is passed directly as an output.
        List<AppInfo> recommend = new ArrayList<AppInfo>(20);
        List<BannerMultipleLabelInfo> labels = new ArrayList<BannerMultipleLabelInfo>();
        // Asks for the first page: start 0, count 20.
        mProtocol.setInput(0, 20).setOutput(recommend, recommendBannerInfos, labels);
        int responseCode = mProtocol.request();
        if (200 == responseCode)
        {
            mTopRecommendBanner = TopBannerUtils.getTopBanner(recommendBannerInfos);
            recommendAppInfos.addAll(recommend);
            // Only the first label entry is used; an empty list leaves mReMuliteLableInfo
            // unchanged.
            if (labels.size() > 0)
            {
                mReMuliteLableInfo = labels.get(0);
            }
            return true;
        }
        // On any other code, true is returned unless isServerError flags it, so the page can count
        // as loaded with empty lists.
        return !JSONProtocol.isServerError(responseCode);
    }

    public View createLoadedView(ViewGroup listenView)
    {

        AbsoluteBannerLayout parent = new AbsoluteBannerLayout(mPageGroup.getActivity());

        // When a listenView is given, the list is an ObservableListView that passes touch
        // interception to that view and gets a fixed id.
        if (listenView != null)
        {
            recommendListV = new ObservableListView(mPageGroup.getActivity());
            ((ObservableListView)recommendListV).setTouchInterceptionViewGroup(listenView);
            recommendListV.setId(R.id.id_stickynavlayout_contentview);
        }
        else
        {
            recommendListV = new MarketListView(mPageGroup.getActivity());
        }

        // The adapter receives the same list objects that loadPage and hasContent use, so changes
        // to one are seen by the others.
        recommendAdapter = new RecommendAdapter(mPageGroup.getActivity(), recommendAppInfos, recommendBannerInfos, recommendListV, mPageGroup, mPageGroup.getPath());

        // 添加标题
        mTrendHeaderHolder = new CommonHeaderHolder(mPageGroup.getActivity(), recommendListV, mReMuliteLableInfo, mTopRecommendBanner, 65536, recommendAdapter, mPageGroup)
        {
            @Override
            public int getTopBannerClickNode(int positon)
            {
                switch (positon)
                {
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
                        return super.getTopBannerClickNode(positon);
                }
            }
            @Override
            public int getMultiLableNode()
            {
                return 42008588;
            }

        };
        // 多标签维度，监听大图的轮播状态
        TopBannerUtils.setSingleBannerHolder(recommendAdapter, mTrendHeaderHolder.getTopSingleHolder());
        // The outer banner layout receives the adapter's fling and idle scroll callbacks.
        recommendAdapter.setOnScrollFlingAndIdleListener(parent);

        recommendAdapter.setToEndEnabled(true);
        recommendAdapter.setListHeader(mTrendHeaderHolder);
        // The header is added before setAdapter, because ListView on older platform versions
        // rejects headers added after an adapter is set.
        recommendListV.addHeaderView(mTrendHeaderHolder.getRootView(), null, true);

        recommendListV.setBottomOverlay(mPageGroup.getNaviBar());

        recommendListV.setAdapter(recommendAdapter);

        // Refreshes the list right away so data that loadPage already stored appears without
        // waiting for a cache refresh.
        recommendAdapter.notifyDataSetChanged();

        recommendListV.setNextFocusDownId(mPageGroup.getNaviBar().getId());

        recommendAdapter.startObserveAppState();

        parent.addContentView(recommendListV);
        // Inside a DiscoverGroup, a new GifImageView fills slot 0 of mGifViews. It and the
        // header's label view are registered as pager touch interceptors, and the gif view is
        // added to the layout as a banner.
        if (mPageGroup instanceof DiscoverGroup)
        {
            DiscoverGroup group = (DiscoverGroup) mPageGroup;
            group.mGifViews[0] = new GifImageView(mPageGroup.getActivity());
            group.addPagerTouchInterceptor(mTrendHeaderHolder.getLabelView());
            group.addPagerTouchInterceptor(group.mGifViews[0]);// 协助处理滑动事件
                                                               // 将中间的组件设置为banner
            parent.addBannerView(group.mGifViews[0], 65536);
        }

        return parent;
    }

    public class RecommendAdapter extends AppInfoListAdapter
    {

        /**
         * The base class gets the outer mProtocol, not one of these parameters, while pathFlow is
         * kept for building paging requests.
         */
        public RecommendAdapter(MarketBaseActivity activity, List<? extends AppInfo> recommendAppInfos, List<BannerInfo> recommendBannerInfos, ListView listv, PageGroup pg, String pathFlow)
        {
            super(activity, recommendAppInfos, recommendBannerInfos, listv, pg, mProtocol);
            mPath = pathFlow;
        }

        /**
         * Items that are not AppInfo yield null. A recycled AppInfoWithLableHolder is rebound to
         * the new data; otherwise a new one is created and wired to this adapter's click handling.
         */
        @Override
        protected ImageItem getItemHolder(final int position, ImageItem convertView)
        {
            Object itemInfo = getItem(position);
            if (!(itemInfo instanceof AppInfo))
            {
                return null;
            }

            final AppInfo info = (AppInfo) itemInfo;
            AppInfoWithLableHolder holder = null;
            if (convertView instanceof AppInfoWithLableHolder)
            {
                holder = (AppInfoWithLableHolder) convertView;
                holder.setData(info);
            }
            else
            {
                holder = new AppInfoWithLableHolder(getActivity(), this, info);
                holder.setOnOperationClickListener(this);
            }

            holder.setPosition(position);
            setupItemHolder(position, holder, info);
            return holder;
        }

        /**
         * After the shared setup, hides the rating, builds the tag views, applies the themed list
         * background and refreshes the option menu for this app.
         */
        protected void setupItemHolder(int position, AppInfoWithLableHolder holder, AppInfo info)
        {
            super.setupItemHolder(position, holder, info);
            holder.setRatingVisible(false);

            holder.setupAppTagsInfoHolders();
            holder.getRootView().setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.bg_list_item));

            refreshOptionMenuState(holder, info);
        }

        /**
         * A variant of getItemHolder that also attaches a DownloadRecommendWidgetHolder. A fresh
         * holder gets the widget built, themed and set up once, while a recycled one only has its
         * existing widget repositioned and rebound.
         */
        protected ImageItem getItemDownloadRecommendHolder(final int position, ImageItem convertView)
        {
            Object itemInfo = getItem(position);
            if (!(itemInfo instanceof AppInfo))
            {
                return null;
            }
            final AppInfo info = (AppInfo) itemInfo;

            AppInfoWithLableHolder holder = null;
            DownloadRecommendWidgetHolder downRecomendwidget = null;

            if (convertView instanceof AppInfoWithLableHolder)
            {
                holder = (AppInfoWithLableHolder) convertView;
                holder.setData(info);

                downRecomendwidget = holder.getDownRecomWidgetHolder();
                downRecomendwidget.setPosition(position);
                downRecomendwidget.setDownloadRecommInfo(info);
            }
            else
            {
                holder = new AppInfoWithLableHolder(getActivity(), this, info, false);
                holder.setOnOperationClickListener(this);

                downRecomendwidget = new DownloadRecommendWidgetHolder(getActivity(), holder, this, info);
                downRecomendwidget.setPosition(position);
                downRecomendwidget.setOnDownRecommendListener(this);
                holder.addDownRecomWidget(downRecomendwidget);
                themeAdust(position, holder, info);
                downRecomendwidget.setupItemHolder(info.getDownRecInfo());
            }
            // 更新菜单
            holder.showOptionMenu(false);

            downRecomendwidget.refreshDownloadHolderIcon();

            // 背景与当前记录的不同时，重新设置平铺背景
            Drawable curDrawable = holder.getBodyView().getBackground();
            // The tiled background is applied only when the body's current background differs from
            // the remembered mCurDrawable, and that old background is then recorded.
            if (curDrawable != mCurDrawable)
            {
                mCurDrawable = curDrawable;
                holder.setBodyBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.bg_list_item)));
            }

            setupItemHolder(position, holder, info);
            final AppInfoWithLableHolder recommendWidget = holder;
            // After 200 ms, the holder's laid-out root height is recorded. expandRecommend uses
            // this value as its scroll distance.
            getActivity().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    setRecommendWidgetHeight(recommendWidget.getRootView().getHeight());
                }
            }, 200);

            return holder;
        }

        protected int getOnItemClickNode()
        {
            return 42008577;
        }

        /**
         * Only button states 0, 5 and 8 have their own node; every other state returns 0.
         */
        @Override
        protected int getOperatorClickNode(int curState)
        {
            switch (curState)
            {
                case 0:
                    return 42008578;
                case 5:
                    return 42008579;
                case 8:
                    return 42008580;
                default:
                    return 0;
            }
        }

        /**
         * Each button state triggers a different download-manager action. Holders other than
         * AppInfoWithLableHolder are ignored, and states 3 and above 9 do nothing.
         */
        @Override
        public void onOperationClick(BaseAppItemHolder<?> holder)
        {
            if (!(holder instanceof AppInfoWithLableHolder))
            {
                return;
            }

            AppInfoWithLableHolder buttonHolder = (AppInfoWithLableHolder) holder;
            final AppInfo info = buttonHolder.getData();
            long aid = info.getAid();

            // 按钮状态
            switch (buttonHolder.getState())
            {
                // State 0 records the list position. Apps with appFrom 2 open the third-party wap
                // detail; all others log a path node, start the download and may expand the
                // recommendation row.
                case 0:
                    info.setSrcPosition(holder.getPosition());
                    // 来源为网页的应用进入第三方详情
                    if (info.getAppFrom() == 2)
                    {
                        enterThirdWapDetail(getActivity(), info);
                    }
                    else
                    {
                        PathAnalysis.append(getOperatorClickNode(buttonHolder.getState(), holder.getPosition()));
                        getDownloadManager().checkAndDownload(getActivity(), info);
                        expandRecommend(holder, info, aid);
                    }

                    break;

                case 1:
                    getDownloadManager().pauseDownload(aid);
                    expandRecommend(holder, info, aid);
                    break;

                case 2:
                    getDownloadManager().installDownloaded(aid, false, false);
                    break;

                // State 4 launches the app. For file type 3, the bookshelf timestamp is updated on
                // the background executor, and the ebook list is reloaded and notified only when
                // that update returns nonzero.
                case 4:
                    getActivity().startActivityForBackupLauncher(info.getPackageName(), info.getAid());
                    // 电子书
                    if (info.getFileType() == 3)
                    {
                        UnimportantTaskExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (TableMyBookshelf.getInstance(getActivity()).updateTimestamp(info.getAid()) != 0)
                                {
                                    DownloadManager.getInstance(getActivity()).initEbookDBList();
                                    DownloadManager.getInstance(mContext).notifyEbookOpen(info.getAid());
                                }
                            }
                        });
                    }

                    break;

                case 7:
                    getDownloadManager().pauseDownload(aid);
                    break;

                case 6:
                    getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                    expandRecommend(holder, info, aid);
                    break;
                // State 8 logs through the single-argument node lookup, while states 0 and 5 use
                // the overload that also takes the position.
                case 8:
                    PathAnalysis.append(getOperatorClickNode(buttonHolder.getState()));
                    info.setSrcPosition(holder.getPosition());
                    getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                    expandRecommend(holder, info, aid);
                    break;
                case 5:
                    PathAnalysis.append(getOperatorClickNode(buttonHolder.getState(), holder.getPosition()));
                    info.setSrcPosition(holder.getPosition());
                    getDownloadManager().checkAndDownload(getActivity(), info);
                    expandRecommend(holder, info, aid);
                    break;

                case 9:
                    getDownloadManager().patchDeltaDownload(aid);
                    break;

                default:
                    break;
            }
        }

        /**
         * Runs only when recommendations are enabled, the app is flagged for recommendation, it is
         * not a hit item and networking is not disabled.
         */
        protected void expandRecommend(final BaseAppItemHolder<?> holder, final AppInfo info, final long aid)
        {
            LogUtils.e("expandRecommend" + " RecomEnabled=" + downloadRecomEnabled() + ",item.isRecom()=" + info.isDownloadRecom() + ",!item.isHitItem()" + !info.isHitItem());
            if (downloadRecomEnabled() && info.isDownloadRecom() && !info.isHitItem() && !MarketApplication.isNetworkDisabled())
            {
                getActivity().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The expanded check keeps repeated clicks from attaching a second
                        // recommendation or scrolling again.
                        if (holder != null && !holder.isDownloadRecommExpanded())
                        {
                            // 切换为下载推荐的展示类型
                            info.setDisplayType(4);
                            // Display type 4 and a DownloadRecommInfo carrying the aid and package
                            // name change this row's display type. notifyDataSetChanged then
                            // rebinds the list.
                            DownloadRecommInfo info2 = new DownloadRecommInfo();
                            info2.setAid(aid);
                            info2.setPkgName(info.getPackageName());
                            info.setDownRecInfo(info2);
                            RecommendAdapter.this.notifyDataSetChanged();
                            // If no widget height has been recorded yet (0), the list scrolls by
                            // 50 dp; otherwise it scrolls by the recorded height.
                            if (getRecommendWidgetHeight() == 0)
                                holder.autoScrollList(getActivity().dip2px(50));
                            else
                                holder.autoScrollListRecomendHeight(getRecommendWidgetHeight(), 0);
                        }
                    }
                });
            }
        }

        protected CharSequence getCenterInfoText(int position, AppInfo info)
        {
            return AppManager.getDownloadSizeText(getActivity(), info.getAppSize(), info.getAid(), info.getPackageName(), info.getAppVersionCode());
        }

        protected CharSequence getCenterRightInfoText(int position, AppInfo info)
        {
            // Joins the raw download count with the themed suffix string, e.g. 1200 followed by
            // that suffix.
            String downloadTimes = new StringBuilder().append(info.getDownloadNumber()).append(getActivity().getThemeString(R.string.downloadnums)).toString();
            return downloadTimes;
        }

        /**
         * Each later page uses a new protocol that fills only the app and banner lists, so label
         * data is never paged.
         */
        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> data, List<BannerInfo> bannerData, int start, int count)
        {
            DiscoverRecommendListProtocol protocol = new DiscoverRecommendListProtocol(getActivity());
            // Right after clickRefresh, the path gets ",42008581" appended once, and the flag is
            // cleared so later pages use the plain path.
            if (clickRefreshed)
            {
                protocol.setPath(mPath + ",42008581");
                clickRefreshed = false;
            }
            else
            {
                protocol.setPath(mPath);
            }
            return protocol.setInput(start, count).setOutput(data, bannerData);
        }

        @Override
        public int getLableClickNode()
        {
            return 42008588;
        }

        @Override
        public int getBannerSelfClickNode()
        {
            return 42008582;
        }

        @Override
        public int getBannerClickNode(int bannerTagId, int posotion)
        {
            switch (posotion)
            {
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
                    return super.getBannerClickNode(bannerTagId,posotion);
            }
        }

        @Override
        public int getBannerFourIconClickNode(int postion)
        {
            return 42008587;
        }

        private boolean clickRefreshed;

        private String mPath;

        /**
         * The flag is set before calling super, so any page request that starts from there already
         * sees it.
         */
        protected void clickRefresh()
        {
            clickRefreshed = true;
            super.clickRefresh();
        }
    }

    /**
     * Only the header holder needs destroy handling, and the call is skipped if the view was never
     * built.
     */
    public void onActivityDestory()
    {
        if (mTrendHeaderHolder != null)
        {
            mTrendHeaderHolder.onActivityDestroy();
        }
    }
}
