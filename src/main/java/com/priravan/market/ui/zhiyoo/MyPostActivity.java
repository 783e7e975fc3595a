/*
 * Shows two pages of CommonInfo lists inside a PageGroup built in createContentView3, the first
 * filled by UserThreadListTask and the second by UserThreadReplyListTask. The anonymous PageGroup
 * owns one item list per page and passes it to loadPosts, createPageView and hasItems, choosing
 * the first list for index 0 and the second for any other index. loadPosts fills that list and
 * hands firstPageText or secondPageText to the task as output, and getPageText later offers that
 * text as the empty-page message. Each page view is a PullRefreshLayout whose id is its page
 * index, so onRefresh can reload the matching page in the background and give fresh items to
 * firstAdapter or secondAdapter.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiTask;
import com.priravan.market.ui.adapter.zhiyoo.UserSubjectListAdapter;
import com.priravan.market.ui.adapter.zhiyoo.UserCommentListAdapter;
import unnamed.PullRefreshLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils2;
import unnamed.ActionBar;
import unnamed.AppSettings2;
import unnamed.BackgroundExecutor;
import unnamed.TitleActionBar;
import unnamed.UserThreadListTask;
import unnamed.UserThreadReplyListTask;

@TargetApi(9)
public class MyPostActivity extends ActionBarActivity implements PullRefreshLayout.PullEventListener, PullRefreshLayout.RefreshListener {

    /**
     * Page titles in tab order; the array length is the page count, so 0 and 1 are the only page
     * indexes, and getPageTitle would throw for any other.
     */
    private static final int[] pageTitleIds = new int[]{
            2131559556,
            2131559189
    };

    /**
     * Passed to the page 0 task as output next to its items; getPageText reads it, and while it is
     * empty the no-content message falls back to a fixed theme string.
     */
    private StringBuilder firstPageText;
    private StringBuilder secondPageText;

    private UserSubjectListAdapter firstAdapter;
    private UserCommentListAdapter secondAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created ahead of super.onCreate, so both builders are non-null for anything that runs
        // from the base class setup.
        firstPageText = new StringBuilder();
        secondPageText = new StringBuilder();

        // The same page code is passed to leavePage in onDestroy.
        StatsReporter.enterPage(1342570496L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Leaves the page, then flushes and resets the reporter before the base class tears the
        // activity down.
        StatsReporter.leavePage(1342570496L, true);
        StatsReporter.flush();
        StatsReporter.reset();
        super.onDestroy();
    }

    @Override
    public View createContentView3() {
        return new PageGroup(this, false) {

            // One list per page, kept for the life of this PageGroup; loadPage fills them and
            // createLoadedView gives the same instance to the adapter, so the adapter shows what
            // loading added.
            private List<CommonInfo> firstPageItems = new ArrayList<CommonInfo>();
            private List<CommonInfo> secondPageItems = new ArrayList<CommonInfo>();

            @Override
            public boolean loadPage(int pageIndex, View view) {
                // Every index other than 0 maps to the second list; only 0 and 1 make loadPosts
                // send a request.
                return loadPosts(pageIndex, view, (pageIndex == 0) ? firstPageItems : secondPageItems);
            }

            @Override
            public CharSequence getPageTitle(int pageIndex) {
                return getThemeString(pageTitleIds[pageIndex]);
            }

            @Override
            public int getPageCount() {
                return pageTitleIds.length;
            }

            @Override
            public View createLoadedView(int pageIndex) {
                return MyPostActivity.this.createPageView(pageIndex, (pageIndex == 0) ? firstPageItems : secondPageItems);
            }

            @Override
            public boolean hasContent(int pageIndex) {
                return MyPostActivity.this.hasItems(pageIndex, (pageIndex == 0) ? firstPageItems : secondPageItems);
            }

            @Override
            protected String getNoContentTxtString(int pageIndex) {
                final String text = getPageText(pageIndex);
                // Uses the text captured for this page when it is not empty, otherwise a fixed
                // theme string.
                return StringUtils2.isEmpty((CharSequence) text) ? getThemeString(2131559264) : text;
            }

            @Override
            protected boolean isNoContetnBtnHomeInvisible(int i) {
                return true;
            }

            @Override
            public int getPageID(int pageIndex, int pageId) {
                // Both pages report the same page ID, whatever arguments are passed.
                return 524288;
            }

            @Override
            public long getOpNode(int pageIndex) {
                return 0L;
            }

            @Override
            public long getUiNode(int pageIndex) {
                // Each page has its own UI node; any other index reports 0.
                switch (pageIndex) {
                    case 0:
                        return 1342574592L;

                    case 1:
                        return 1342578688L;

                    default:
                        return 0L;
                }
            }

            @Override
            public long getRootUiNode() {
                return 0L;
            }

            @Override
            public void currentTabClicked(int pageIndex) {
            }

            @Override
            public void onPageRefresh(int pageIndex) {
            }
        };
    }

    @Override
    public ActionBar createActionBar() {
        TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(-1, View.GONE);
        actionBar.setTitle(getThemeString(2131559172));
        return actionBar;
    }

    /**
     * Sends the request synchronously and returns true for any status that ApiTask does not treat
     * as an error. The view argument is unused, which lets onRefresh pass null. Only status 200
     * also stamps an update time through logEvent, so another non-error status returns true
     * without a stamp. An index other than 0 or 1 returns false without any request.
     */
    public boolean loadPosts(int pageIndex, View view, List<CommonInfo> items) {
        if (pageIndex == 0) {
            UserThreadListTask task = new UserThreadListTask(this);
            task.setPath(StatsReporter.getPath());
            int statusCode = task.setInput(0, 20).setOutput(items, firstPageText).send();

            if (statusCode == 200) {
                logEvent("MyPostActivity1");
            }

            return !ApiTask.isErrorStatus(statusCode);

        } else if (pageIndex == 1) {
            UserThreadReplyListTask task = new UserThreadReplyListTask(this);
            task.setPath(StatsReporter.getPath());
            int statusCode = task.setInput(0, 20).setOutput(items, secondPageText).send();

            if (statusCode == 200) {
                logEvent("MyPostActivity2");
            }

            return !ApiTask.isErrorStatus(statusCode);
        }

        return false;
    }

    /**
     * Wraps a new list in a PullRefreshLayout for page 0 or 1. The layout id is set to pageIndex,
     * and onRefresh reads it back to know which page to reload. Building a page replaces
     * firstAdapter or secondAdapter, the fields that onRefresh later feeds.
     */
    public View createPageView(int pageIndex, List<CommonInfo> items) {
        View view = null;

        if (pageIndex == 0) {

            MarketListView listView = new MarketListView(this);
            listView.setListViewOverScrollMode(View.OVER_SCROLL_NEVER);

            PullRefreshLayout mPullRefreshLayout = new PullRefreshLayout(this, listView);
            view = mPullRefreshLayout;

            firstAdapter = new UserSubjectListAdapter(this, items, listView, -1L);
            firstAdapter.setScenario(16748546);
            listView.setAdapter(firstAdapter);

        } else if (pageIndex == 1) {

            MarketListView listView = new MarketListView(this);
            listView.setListViewOverScrollMode(View.OVER_SCROLL_NEVER);

            PullRefreshLayout mPullRefreshLayout = new PullRefreshLayout(this, listView);
            view = mPullRefreshLayout;

            secondAdapter = new UserCommentListAdapter(this, items, listView, -1L);
            listView.setAdapter(secondAdapter);
        }

        ((PullRefreshLayout) view).setHeaderTexts(
                2131559741,
                2131559743,
                2131559742
        );
        ((PullRefreshLayout) view).setOnRefreshListener(this);
        ((PullRefreshLayout) view).setOnPullEventListener(this);
        ((PullRefreshLayout) view).setId(pageIndex);
        return view;
    }

    public boolean hasItems(int pageIndex, List<CommonInfo> items2) {
        // Ignores pageIndex; a page counts as having content once its list holds at least one
        // item.
        return items2.size() > 0;
    }

    protected String getPageText(int pageIndex) {
        if (pageIndex == 0) {
            return firstPageText.toString();

        } else if (pageIndex == 1) {
            return secondPageText.toString();
        }

        return null;
    }

    /**
     * Stores the current wall-clock time under the given key; loadPosts passes a different key for
     * each page.
     */
    private void logEvent(String eventType) {
        long timestamp = System.currentTimeMillis();
        AppSettings2.getInstance(this).setLastUpdateTimestampCommit(timestamp, eventType);
    }

    @Override
    public void onRefresh(final PullRefreshLayout layout) {
        // With the network off no request is made: after 1000 ms a toast appears and the pull
        // header closes.
        if (MarketApplication.isNetworkDisabled()) {
            postDelayed2(new Runnable() {

                public void run() {
                    MyPostActivity.this.showToast(
                            (CharSequence) MyPostActivity.this.getThemeString(2131559725),
                            Toast.LENGTH_SHORT
                    );
                    layout.onRefreshComplete();
                }
            }, 1000L);

        } else {
            // Loads into a fresh list off the UI thread, so the list the adapter currently shows
            // is not touched while the request runs.
            BackgroundExecutor.execute(new Runnable() {

                public void run() {
                    // the layout id holds the page index
                    final int pageIndex = layout.getId();
                    final List<CommonInfo> items = new ArrayList<CommonInfo>();

                    boolean result = MyPostActivity.this.loadPosts(pageIndex, null, items);
                    if (MyPostActivity.this == null || MyPostActivity.this.isFinishing())
                        return;

                    // The header closes whether or not the load succeeded, but adapter data is
                    // replaced only on success with at least one item, so an empty result keeps
                    // the old rows.
                    post2(new Runnable() {

                        public void run() {
                            layout.onRefreshComplete();
                        }
                    });

                    if (result && items.size() > 0) {
                        post2(new Runnable() {
                            public void run() {
                                // Id 0 goes to firstAdapter; any other id goes to secondAdapter.
                                if (pageIndex == 0) {
                                    firstAdapter.setData(items);

                                } else {
                                    secondAdapter.setData(items);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onPullEvent(PullRefreshLayout layout, int state) {
    }
}
