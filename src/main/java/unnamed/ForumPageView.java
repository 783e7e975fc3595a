/*
 * Shows forum thread lists in a channel panel, one page per channel, each page a pull-to-refresh
 * list backed by a vote-capable adapter. The panel is its own data source: channels come from the
 * topics of columnProvider, and pages are built in createPageView. handlePageTouch stores a fresh
 * ForumNewListInfo for a position and fills it through a blocking requestPage call; createPageView
 * and animateShowItem then read that stored data. Three sparse arrays keyed by page position
 * (data, adapters, list views) carry the shared state, and a cache-refresh callback can later
 * replace a page's rows on the UI thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.model.zhiyoo.ForumNewListInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.zhiyoo.ForumThreadListProtocol;
import com.priravan.market.ui.adapter.zhiyoo.VoteAdapterF;
import com.priravan.market.ui.holder.BannerTopicVoteHolder;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.VoteRefreshActivity;

import java.util.ArrayList;
import java.util.List;

public class ForumPageView extends ChannelPanel  implements ChannelPanel.DataSource, VoteRefreshActivity.VoteAdapterProvider
{
    private MarketBaseActivity hostActivity;
    private ForumListInfo columnProvider;
    private String requestKey;
    private PageAdapter lastPageAdapter;
    /**
     * Per-position result holder; replaced with a new empty object on every handlePageTouch, so it
     * is empty until the request fills it.
     */
    private SparseArray<ForumNewListInfo> pageData;
    /**
     * Adapters by page position; ResultCallback, onStop, onRefresh and getVoteAdapter look pages
     * up here.
     */
    private SparseArray<PageAdapter> pageAdapters;
    private SparseArray<MarketListView> pageListViews;

    public ForumPageView(MarketBaseActivity activity, ForumListInfo columnProvider)
    {
        super(activity);
        hostActivity = activity;
        this.columnProvider = columnProvider;
        setDataSource(this);
        loadChannels();
        pageListViews = new SparseArray();
        pageData = new SparseArray();
        pageAdapters = new SparseArray();
    }

    /**
     * Records the current time as the last-update timestamp under the key "ForumPageGroup_"
     * followed by the position; handlePageTouch calls it only after a 200 status.
     */
    private void animateHideItem(int position)
    {
        AppSettings2.getInstance(getActivity()).setLastUpdateTimestampCommit(System.currentTimeMillis(), "ForumPageGroup_" + position);
    }

    /**
     * Pushes the stored list into the page's adapter only when both exist and the list is
     * non-empty, so an empty or failed refresh leaves the rows already shown in place.
     */
    private void animateShowItem(int position)
    {
        PageAdapter pageAdapter = (PageAdapter)pageAdapters.get(position);
        ForumNewListInfo itemQuery = (ForumNewListInfo)pageData.get(position);
        if(pageAdapter != null && itemQuery != null && itemQuery.getForumList() != null && itemQuery.getForumList().size() > 0)
        {
            pageAdapter.setData(itemQuery.getForumList());
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds and runs one thread-list request, writing its output into itemQuery, and returns the
     * protocol's status code. A pageFlag of 0 also sets the stats path, remembers the cache file
     * name in requestKey and registers a ResultCallback for key, so a later cache refresh can
     * update that page. Load-more passes key -1, which never matches a stored adapter.
     */
    private int requestPage(int pageFlag, int position, int columnId, ForumNewListInfo itemQuery, int key, boolean canSkipReport)
    {
        ForumThreadListProtocol newThemeThreadListProtocol = new ForumThreadListProtocol(getContext());
        if (pageFlag == 0) {
            newThemeThreadListProtocol.setPath(StatsReporter.getPath());
        }
        newThemeThreadListProtocol.setInput(Integer.valueOf(pageFlag), Integer.valueOf(20), Integer.valueOf(position), Integer.valueOf(columnId), Integer.valueOf(1), Integer.valueOf(0), Boolean.valueOf(canSkipReport), Integer.valueOf(1));
        if (pageFlag == 0)
        {
            requestKey = newThemeThreadListProtocol.getCacheFileName(new Object[0]);
            newThemeThreadListProtocol.setOnCacheRefreshListener(new ResultCallback(key));
        }
        newThemeThreadListProtocol.setOutput(itemQuery);
        return newThemeThreadListProtocol.request();
    }

    @Override
    public View createPageView(final int position)
    {
        if(getActivity() == null)
            return null;
        // The list hands touch interception to this panel and is kept in pageListViews under its
        // position.
        InterceptingListView listView = new InterceptingListView(getActivity());
        listView.setId(R.id.raw_listview);
        listView.setTouchInterceptionViewGroup(this);
        pageListViews.put(position, listView);
        listView.setCacheColorHint(0);
        listView.setVerticalScrollBarEnabled(false);
        final PullRefreshLayout refreshLayout = new PullRefreshLayout(getActivity(), listView);
        refreshLayout.setId(R.id.pull_refresh_viewgroup);
        refreshLayout.setBackgroundColor(Color.WHITE);
        refreshLayout.setHeaderTexts(R.string.pull_refresh_up_text_voterefresh, R.string.pull_refresh_down_text_voterefresh, R.string.pull_refresh_refreshing_text_voterefresh);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener()
        {
            @Override
            public void onRefresh(final PullRefreshLayout refreshLayout)
            {
                // The request blocks, so the refresh runs off the UI thread, and UI work is posted
                // back afterwards.
                BackgroundExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        long l = System.currentTimeMillis();
                        // A null view makes canSkipReport false for pull-to-refresh requests.
                        handlePageTouch(position, null);
                        l = System.currentTimeMillis() - l;
                        // Keeps the spinner visible for a minimum time: a 500 ms request sleeps
                        // 1700 ms, for 2200 ms in all. A request of 1800 ms or more does not
                        // sleep, so 1900 ms ends at 1900 ms.
                        if (l < 1800L)
                        {
                            try
                            {
                                Thread.sleep(2200L - l);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Stops here if the activity is gone or finishing, so nothing is posted to
                        // a closed screen.
                        if(getActivity() == null || getActivity().isFinishing())
                            return;
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                refreshLayout.onRefreshComplete();
                            }
                        });
                        // Moves the freshly stored list into the adapter on the activity's queue
                        // after the spinner is closed.
                        getActivity().post2(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animateShowItem(position);
                            }
                        });
                    }
                });
            }
        });
        refreshLayout.setOnPullEventListener(new PullEventListener(position));
        // Expects handlePageTouch to have stored data for this position already; it is read
        // without a null check.
        List<NewStyleTopicInfo> pageItems = pageData.get(position).getForumList();
        // lastPageAdapter always points at the most recently created page, not the selected one.
        lastPageAdapter = new PageAdapter(getActivity(), pageItems, listView);
        lastPageAdapter.setDistingishReadState(true);
        lastPageAdapter.setScenario(16748545);
        lastPageAdapter.startObserveAppState();
        pageAdapters.put(position, lastPageAdapter);
        lastPageAdapter.unblockLoadMore();
        listView.setAdapter(lastPageAdapter);
        listView.setBackgroundColor(Color.WHITE);
        ImageView buttonImageView = new ImageView(hostActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.bottomMargin = hostActivity.dpToPx(15F);
        layoutParams.rightMargin = hostActivity.dpToPx(15F);
        buttonImageView.setBackgroundResource(R.drawable.comm_btn_b);
        refreshLayout.addView(buttonImageView, layoutParams);
        // The scroll-to-top button starts hidden.
        buttonImageView.setVisibility(View.GONE);
        // Scrolls the list back to the top
        buttonImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listView.setSelection(0);
            }
        });
        return refreshLayout;
    }

    @Override
    protected int getPanelUiNode()
    {
        return 0;
    }

    @Override
    protected String getEmptyText(int position)
    {
        // Prefers the server's error message over the default empty text when the request reported
        // one.
        ForumNewListInfo itemQuery = (ForumNewListInfo)pageData.get(position);
        if(TextUtils.isEmpty(itemQuery.getErrorMessage()))
            return super.getEmptyText(position);
        else
            return itemQuery.getErrorMessage();
    }

    @Override
    protected List<ChannelItem> getColumnList()
    {
        // Unselected channels come first, then selected ones.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(super.getUnSelectedList());
        arrayList.addAll(super.getSelectedList());
        return arrayList;
    }

    @Override
    protected int getTopChangeHintText()
    {
        return -1;
    }

    @Override
    protected int getTopHintText()
    {
        return R.string.theme_theme_empty_text;
    }

    /**
     * Loads the first page for a position synchronously. A new holder is stored before the
     * request, so isPageReady reports false until data arrives. The status code goes to
     * putPageHeight, and the method returns true unless JSONProtocol classes the status as a
     * server error.
     */
    @Override
    public boolean handlePageTouch(int position, View view)
    {
        ForumNewListInfo itemQuery = new ForumNewListInfo();
        pageData.put(position, itemQuery);
        // A non-null view (a touch) sets canSkipReport to true.
        int result = requestPage(0, columnProvider.getPageIndex(), getCurrentColumnId(), itemQuery, position, view != null);
        putPageHeight(position, result);
        if(result == 200)
        {
            animateHideItem(position);
        }
        return !JSONProtocol.isServerError(result);
    }

    @Override
    public boolean isPageReady(int position)
    {
        ForumNewListInfo itemQuery = (ForumNewListInfo)pageData.get(position);
        // Ready only when the stored list is non-empty; the holder is assumed to exist for the
        // position.
        return itemQuery.getForumList() != null && itemQuery.getForumList().size() > 0;
    }

    @Override
    protected void updatePanel()
    {
        // When hosted by ForumDetailsActivity, handleBack2 runs before the base panel update.
        if (hostActivity instanceof ForumDetailsActivity)
            ((ForumDetailsActivity)hostActivity).handleBack2();
        super.updatePanel();
    }

    @Override
    public void onHide()
    {
    }

    @Override
    public void onShow()
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup viewGroup = getContainer();
        if (viewGroup != null && viewGroup.getLayoutParams() != null) {
            android.view.ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            int height = getResources().getDimensionPixelSize(R.dimen.market_theme_board_item_height);
            // With the top bar visible the container loses one board-item height: a measured
            // height of 1000 px and an item height of 120 px give 880 px; otherwise it gets the
            // full 1000 px.
            height = getTopBar().getVisibility() != View.VISIBLE ? 0 : height;
            layoutParams.height = getMeasuredHeight() - height;
        }
        View view = findViewById(R.id.content_extra);
        // content_extra is remeasured exactly at its current width and at the panel height minus
        // the tab bar plus one title height, for example 1000 - 100 + 80 = 980 px.
        view.measure(MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getTabBar().getMeasuredHeight() + getActivity().getDimenPx(R.dimen.title_height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        setTopViewHeight(getActivity().getDimenPx(R.dimen.title_height));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Only the selected page's adapter stops observing app state; other pages' adapters are
        // left as they are.
        if (pageAdapters.get(getSelection()) != null)
            ((PageAdapter)pageAdapters.get(getSelection())).stopObserveAppState();
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        if (pageAdapters.get(getSelection()) != null)
            ((PageAdapter)pageAdapters.get(getSelection())).notifyDataSetChanged();
    }

    @Override
    public View getPlaceholderView(int position)
    {
        View view = getActivity().inflateView(R.layout.placeholder_no_content);
        view.findViewById(R.id.title).setVisibility(View.INVISIBLE);
        ImageView imageView = (ImageView)view.findViewById(R.id.empty_icon);
        // The drawable is cast to BitmapDrawable when present; its bitmap size is scaled by
        // density / 3, so a 300 px bitmap at density 2 becomes 200 px.
        Drawable drawable = NoContentImageManager.getInstance(getContext()).getNoContentImgDrawable(1048576, true);
        if(drawable != null)
        {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            if(bitmap != null)
            {
                float f = getContext().getResources().getDisplayMetrics().density;
                layoutParams.height = (int)((float)bitmap.getHeight() * f / 3F);
                layoutParams.width = (int)((f * (float)bitmap.getWidth()) / 3F);
                imageView.setLayoutParams(layoutParams);
            }
            imageView.setImageDrawable(drawable);
        }
        return view;
    }

    @Override
    public ListItemCallback getVoteAdapter()
    {
        // Looks up the adapter through toPageKey(getSelection()), while onStop and onRefresh use
        // getSelection() directly.
        return (ListItemCallback)pageAdapters.get(toPageKey(getSelection()));
    }

    @Override
    public List<ChannelItem> getChannelItemList()
    {
        // One non-editable channel per topic, in topic order: id from getCode, name from
        // getMessage, selected state from isEnabled, and the list index as order id.
        ArrayList channelitems = new ArrayList();
        List<ItemStatus> listItemTitles = columnProvider.getTopics();
        for (int i = 0; i < listItemTitles.size(); i++) {
            ItemStatus itemStatus = listItemTitles.get(i);
            ChannelItem channelItem = new ChannelItem();
            channelItem.setEditable(false);
            channelItem.setSelected(itemStatus.isEnabled());
            channelItem.setChannelId(itemStatus.getCode());
            channelItem.setChannelName(itemStatus.getMessage());
            channelItem.setOrderId(i);
            channelitems.add(channelItem);
        }
        return channelitems;

    }

    /**
     * These DataSource methods return 0 or do nothing in this panel.
     */
    @Override
    public long getItemId2(int i)
    {
        return 0L;
    }

    @Override
    public long getPageId(int i)
    {
        return 0L;
    }

    @Override
    public long getRootUiNode()
    {
        return 0L;
    }

    @Override
    public void loadPage(int i)
    {
    }

    @Override
    public void scrollToTop(int i)
    {
    }

    @Override
    public void setChannelItemList(List<ChannelItem> list)
    {
    }

    @Override
    public void setTabSelected(int i, boolean flag)
    {
    }

    public MarketViewPager getMarketViewPager()
    {
        return pager;
    }

    /**
     * Delivers cache refreshes for the page at the given position.
     */
    class ResultCallback implements JSONProtocol.OnCacheRefreshListener
    {
        private int position;

        public ResultCallback(int position)
        {
            this.position = position;
        }

        @Override
        public void onCacheExpired()
        {
        }

        /**
         * Refreshes may arrive off the UI thread, so the adapter update is posted to this view.
         */
        @Override
        public void onCacheRefreshed(final int code, final Object... params)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on the UI thread. Results are dropped when the status is not 200, when
                    // the page's adapter no longer exists, or when no parameters were returned.
                    // params[0] is expected to be the ForumNewListInfo that was filled.
                    PageAdapter pageAdapter = pageAdapters.get(position);
                    if(code == 200 && pageAdapter != null && params != null)
                        pageAdapter.setData(((ForumNewListInfo)params[0]).getForumList());
                }
            });
        }
    }

    class PullEventListener implements PullRefreshLayout.PullEventListener
    {
        private int position;

        public PullEventListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onPullEvent(PullRefreshLayout layout, int state)
        {
        }
    }

    /**
     * Page adapter that adds voting callbacks and load-more requests to VoteAdapterF.
     */
    class PageAdapter extends VoteAdapterF implements ListItemCallback
    {
        public NewStyleTopicInfo shouldShowDivider(int position)
        {
            // Despite the name, this only returns the item at the position as a NewStyleTopicInfo.
            return (NewStyleTopicInfo)super.getItem(position);
        }

        public PageAdapter(MarketBaseActivity activity, List<? extends NewStyleTopicInfo> list, ListView l)
        {
            super(activity, list, l);
        }

        @Override
        protected CharSequence getCenterInfoText(int i, AppInfo appinfo)
        {
            return null;
        }

        /**
         * Returns items typed as NewStyleTopicInfo through shouldShowDivider.
         */
        @Override
        public Object getItem(int position)
        {
            return shouldShowDivider(position);
        }

        /**
         * Returns no protocol; paging goes through getMoreData instead.
         */
        @Override
        protected JSONProtocol getNextPageData(List<NewStyleTopicInfo> list, List<BannerInfo> banners, int i, int j)
        {
            return null;
        }

        /**
         * Wraps the adapter's current list in a new holder so the request writes into it, and
         * returns the status code. The -1 key means no cache-refresh callback can match a page.
         */
        @Override
        protected int getMoreData(List<NewStyleTopicInfo> list, List<BannerInfo> banners, int i, int j)
        {
            ForumNewListInfo itemQuery = new ForumNewListInfo();
            itemQuery.setForumList(list);
            return ForumPageView.this.requestPage(i, columnProvider.getPageIndex(), getCurrentColumnId(), itemQuery, -1, false);
        }

        /**
         * Vote actions are passed to the base adapter's refreshVoteData, performVote and
         * continueVote.
         */
        @Override
        public void onItemAction(long id, int voteOption, View view)
        {
            refreshVoteData(id, voteOption, view);
        }

        @Override
        public void onItemActionWithCallback(long id, int voteOption, View view, BannerTopicVoteHolder.IVoteCallback callback)
        {
            performVote(id, voteOption, view, callback);
        }

        @Override
        public void onReset()
        {
            continueVote();
        }
    }
}
