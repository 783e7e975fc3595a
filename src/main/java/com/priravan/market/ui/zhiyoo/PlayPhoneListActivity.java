/*
 * Shows one pull-to-refresh list of CommonInfo items, together with banner data, inside a
 * LoadingFrame built in createContentView3. loadContent fetches items with PlayPhoneListProtocol
 * and, when the status is not a server error, stamps an update time and requests banners into the
 * replies list. createContentView wraps the list in a PullRefreshLayout, binds a PlayPhoneAdapter
 * to both lists and adds a floating back-to-top button driven by scroll direction. The adapter
 * field is shared with onResume, onDestroy, onResult and getVoteAdapter2, each of which acts on it
 * only once it exists. A pull refresh reruns loadContent in the background into the same items
 * list and then pushes that list to the adapter.
 */
package com.priravan.market.ui.zhiyoo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.ProtocolRequest;
import com.priravan.market.model.BannerInfo;
import unnamed.AppSettings2;
import unnamed.BackgroundExecutor;
import com.priravan.market.net.protocol.GetBannerProtocol;
import com.priravan.market.ui.adapter.zhiyoo.PlayPhoneAdapter;
import com.priravan.market.ui.adapter.zhiyoo.IVoteAdapter;
import unnamed.LoadingFrame;
import unnamed.PlayPhoneListProtocol;
import unnamed.PullRefreshLayout;
import unnamed.StatsReporter;
import unnamed.TitleActionBar;

public class PlayPhoneListActivity extends VoteRefreshActivity implements ProtocolRequest.ProtocolCallback, TitleActionBar.NavigationListener {

    /**
     * Reference to this activity, used for constructors and checked before a refresh result is
     * applied.
     */
    MarketBaseActivity activity = this;

    /**
     * Set in createContentView and read by the back-to-top click handler.
     */
    MarketListView listView;
    /**
     * Null until createContentView runs, which is why onResume, onDestroy and onResult check it
     * first.
     */
    PlayPhoneAdapter adapter;

    @Override
    public ActionBar createActionBar() {
        // This activity handles navigation (onNavigate finishes it) and action item clicks, and
        // items -1 and -4 are shown.
        TitleActionBar actionBar = new TitleActionBar(activity);
        actionBar.setOnNavigationListener(this);
        actionBar.setOnActionItemClickListener(this);
        actionBar.setTitle(getThemeString(2131559349));
        actionBar.setItemVisibility(-1, View.VISIBLE);
        actionBar.setItemVisibility(-4, View.VISIBLE);
        return actionBar;
    }

    @Override
    public View createContentView3() {
        LoadingFrame content = new LoadingFrame(activity) {
            // These list objects live as long as the frame; the adapter receives these same
            // instances, so later loads into them change what it shows.
            List<CommonInfo> items = new ArrayList<CommonInfo>();
            List<BannerInfo> replies = new ArrayList<BannerInfo>();
            // Cache key of the latest list request, later given to adapter.setCacheFileName.
            private String requestTag;

            @Override
            public boolean loadContent(View view) {
                final PlayPhoneListProtocol request = new PlayPhoneListProtocol(activity);
                requestTag = request.buildKey();
                request.setExtra(PlayPhoneListActivity.this);
                request.setPath(StatsReporter.getPath());

                // Blocks on send(); fetched items are written into the shared items list.
                int statusCode = request.setInput(0, 20).setOutput(items).send();

                // Any status that is not a server error counts as success. The update time is
                // stamped, and a banner request is issued through request() instead of send(),
                // with its output going to replies.
                if (!ProtocolRequest.isServerError(statusCode)) {
                    initViews();

                    GetBannerProtocol request2 = new GetBannerProtocol(activity);
                    request2.setInput(2).setOutput(replies).request();
                    return true;
                }

                return false;
            }

            @Override
            public View createContentView() {
                listView = new MarketListView(activity);
                listView.setCacheColorHint(Color.TRANSPARENT);
                listView.setVerticalScrollBarEnabled(false);

                final PullRefreshLayout mPullRefreshLayout = new PullRefreshLayout(activity, listView);
                View view = mPullRefreshLayout;
                mPullRefreshLayout.setId(2131297338);
                mPullRefreshLayout.setHeaderTexts(2131559741, 2131559743, 2131559742);
                mPullRefreshLayout.setBackgroundColor(PlayPhoneListActivity.this.getThemeColor(2131099722));
                mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {

                    @Override
                    public void onRefresh(final PullRefreshLayout pullRefreshLayout) {

                        // Without network no load is tried: after 1000 ms a toast shows and the
                        // header closes.
                        if (MarketApplication.isNetworkDisabled()) {
                            postDelayed(new Runnable() {

                                public void run() {
                                    PlayPhoneListActivity.this.showToast(
                                            (CharSequence) PlayPhoneListActivity.this.getThemeString(2131559725),
                                            Toast.LENGTH_SHORT
                                    );
                                    pullRefreshLayout.onRefreshComplete();
                                }
                            }, 1000L);

                        } else {
                            BackgroundExecutor.execute(new Runnable() {

                                public void run() {
                                    long start = System.currentTimeMillis();
                                    // Reruns the frame's own loadContent with a null view, writing
                                    // into the same items list and, on success, stamping the time
                                    // and requesting banners again.
                                    boolean result = loadContent(null);
                                    // Example: a load of 500 ms makes the thread sleep 2200 - 500
                                    // = 1700 ms, about 2.2 s in all; a load of 1800 ms or more
                                    // skips the sleep.
                                    long time = System.currentTimeMillis() - start;
                                    // keep the refresh header visible for a minimum time
                                    if (time < 1800L) {
                                        try {
                                            Thread.sleep(2200L - time);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (PlayPhoneListActivity.this.activity == null ||
                                            PlayPhoneListActivity.this.isFinishing())
                                        return;

                                    post(new Runnable() {

                                        public void run() {
                                            pullRefreshLayout.onRefreshComplete();
                                        }
                                    });

                                    // Only a successful load pushes items to the adapter; the
                                    // header closes either way.
                                    if (result) {
                                        adapter.setData(items);
                                    }
                                }
                            });
                        }
                    }
                });
                mPullRefreshLayout.setOnPullEventListener(new PullRefreshLayout.PullEventListener() {

                    @Override
                    public void onPullEvent(PullRefreshLayout pullRefreshLayout, int state) {
                    }
                });

                // The adapter gets the same items and replies lists that the loads write into.
                adapter = new PlayPhoneAdapter(activity, items, replies, listView);
                adapter.setScenario(16748547);
                // Paired with stopObserveAppState in onDestroy.
                adapter.startObserveAppState();
                adapter.setCacheFileName(requestTag);
                listView.setAdapter(adapter);

                listView.setBackgroundColor(activity.getColorRes(2131099722));

                final ImageView backToTopBtn = new ImageView(activity);
                RelativeLayout.LayoutParams fabLP = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                fabLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                fabLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The button sits at the bottom-right of the pull layout with 15 dp margins and
                // stays hidden until the scroll listener shows it.
                fabLP.bottomMargin = activity.dpToPx(15.0F);
                fabLP.rightMargin = activity.dpToPx(15.0F);
                backToTopBtn.setBackgroundResource(2131231040);
                mPullRefreshLayout.addView(backToTopBtn, fabLP);

                backToTopBtn.setVisibility(View.GONE);
                backToTopBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Jumps to the first row and hides at once; the scroll listener would also
                        // hide it when row 0 becomes first visible.
                        listView.setSelection(0);
                        backToTopBtn.setVisibility(View.GONE);
                    }
                });

                // show the back-to-top button while scrolling up, hide it while scrolling down
                adapter.setOnScrollListener(new PlayPhoneAdapter.OnScrollListener() {

                    // -1 matches no row index, so the first callback always records a baseline.
                    private int lastFirstVisibleItem = -1;
                    private int lastTop = 0;
                    // Movement must exceed 80% of the touch slop before the button changes; for a
                    // slop of 16 px that is Math.round(12.8) = 13 px.
                    private int scrollThreshold = Math.round(
                            0.8F * ViewConfiguration.get(getContext()).
                                    getScaledTouchSlop());

                    @Override
                    public void onScroll(AbsListView listView, int firstVisableItem, int visibleItemCount,
                                          int totalItemCount) {
                        // An empty list (no child on screen) has no offset to compare.
                        if (listView.getChildCount() == 0)
                            return;
                        // Offset of the top child; the baseline resets whenever the first visible
                        // row changes, so direction is measured only while the same row stays
                        // first.
                        int top = listView.getChildAt(0).getTop();
                        if (lastFirstVisibleItem != firstVisableItem) {
                            lastFirstVisibleItem = firstVisableItem;
                            lastTop = top;
                        }

                        // At the top the button always hides. A growing offset means the content
                        // moved down, toward the start of the list, and shows the button; a
                        // shrinking one hides it. Example: baseline 0, new top 20, threshold 13
                        // gives 20 > 13, so the button shows.
                        if (firstVisableItem == 0) {
                            backToTopBtn.setVisibility(View.GONE);

                        } else if (top > lastTop &&
                                Math.abs(top - lastTop) > scrollThreshold) {
                            backToTopBtn.setVisibility(View.VISIBLE);

                        } else if (top < lastTop &&
                                Math.abs(top - lastTop) > scrollThreshold) {
                            backToTopBtn.setVisibility(View.GONE);
                        }
                    }
                });
                return view;
            }
        };
        content.load();
        return content;
    }

    final void initViews() {
        // Stores the current time under this activity's key; loadContent calls it on each
        // successful load, including refreshes on the background thread.
        long timestamp = System.currentTimeMillis();
        AppSettings2.getInstance(this).
                setLastUpdateTimestampCommit(timestamp, "PlayPhoneListActivity");
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws rows when the screen comes back, once the adapter exists.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatsReporter.enterPage(1342701568L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops the observation started in createContentView before stats are flushed.
        if (adapter != null) {
            adapter.stopObserveAppState();
        }

        StatsReporter.leavePage(1342701568L, true);
        StatsReporter.flush();
        StatsReporter.reset();
        super.onDestroy();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public IVoteAdapter getVoteAdapter2() {
        // Returns null until createContentView has built the adapter.
        return adapter;
    }

    @Override
    public void onResult(int step, Object... args) {
        // Ignores null args and calls made before the adapter exists. Otherwise the first argument
        // is taken as the new item list and any further arguments are ignored, while an empty args
        // array does nothing.
        if (args == null)
            return;

        if (adapter == null)
            return;

        if (args.length >= 1) {
            adapter.setData((List) args[0]);
            return;
        }
    }
}
