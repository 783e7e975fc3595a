/*
 * Shows the sections of one forum as a pull-to-refresh list; the FORUM_ID extra picks the forum
 * and FORUM_TITLE gives the title. The StatefulFrameLayout first runs loadForums into a list it
 * owns. Then createContentView wraps a MarketListView in a PullRefreshLayout and binds that list.
 * Each refresh loads into a fresh list on a background thread and passes it to bindAdapter on the
 * UI thread, which keeps a single adapter and replaces its data.
 */
package com.priravan.market.ui.zhiyoo;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.adapter.zhiyoo.GameForumMoreAdapter;
import unnamed.GameForumMoreProtocol;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.PullRefreshLayout;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.BackgroundExecutor;
import unnamed.AppPrefs2;

public class GameForumMoreActivity extends ActionBarActivity implements PullRefreshLayout.RefreshListener,
        PullRefreshLayout.PullEventListener, ProtocolRequest.ProtocolCallback {
    private int forumId;
    private GameForumMoreAdapter adapter;
    private MarketListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatsReporter.reportEvent(1342308352L);
        // The value is -1 when the intent carries no FORUM_ID.
        forumId = getIntent().getIntExtra("FORUM_ID", -1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView3() {
        StatefulFrameLayout layout = new StatefulFrameLayout(this) {
            // Shared by loadContent, which fills it, and createContentView, which binds it to the
            // list.
            private List<ForumInfo> forums = new ArrayList<ForumInfo>();

            @Override
            public boolean loadContent(View view) {
                return loadForums(forums, false);
            }

            @Override
            public View createContentView() {
                return GameForumMoreActivity.this.createContentView(forums);
            }
        };

        layout.load();
        return layout;
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar actionBar = new NavigationTitleBar(this);
        actionBar.setItemVisibility(-4, View.GONE);
		actionBar.setItemVisibility(-1, View.GONE);
		actionBar.setTitle(getIntent().getStringExtra("FORUM_TITLE"));
		return actionBar;
    }

    private View createContentView(List<ForumInfo> forums) {
        listView = new MarketListView(this);

        PullRefreshLayout refreshContainerView = new PullRefreshLayout(this, listView);
        refreshContainerView.setHeaderTexts(R.string.pull_to_refresh_header_hint_normal2,
                R.string.pull_to_refresh_header_hint_ready2, R.string.pull_to_refresh_header_hint_loading2);
        refreshContainerView.setOnRefreshListener(this);
        refreshContainerView.setOnPullEventListener(this);

        bindAdapter(forums, listView);
        listView.setAdapter(adapter);
        return refreshContainerView;
    }

    /**
     * 加载论坛版块列表到 output，返回 false 表示需要重试.
     */
    private boolean loadForums(List<ForumInfo> output, boolean refresh) {
        GameForumMoreProtocol protocol = new GameForumMoreProtocol(
                getApplicationContext());
        protocol.setExtra(this);
        protocol.setPath(StatsReporter.getPath());
        // Asks for everything from offset 0, with Integer.MAX_VALUE as the count. The last flag is
        // true for the first load and false on refresh.
        int errorCode = protocol.setInput(forumId, 0,
                Integer.MAX_VALUE, refresh ? false : true).setOutput(output).send();
        if (errorCode == 200) {//得到和服务器交互后返回正确数据
            initViews();
        }
        // Any code that is not a server error returns true, even when it is not 200 and no
        // timestamp was stored.
        return !ProtocolRequest.isServerError(errorCode);
    }

    @Override
    public void onRefresh(final PullRefreshLayout layout) {
        // When offline, the spinner stays for 1 s, then a toast appears and the refresh ends
        // without any request.
        if (MarketApplication.isNetworkDisabled()) {
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    showToast((CharSequence) getThemeString(R.string.warning_network_unavailable2), Toast.LENGTH_SHORT);
                    layout.onRefreshComplete();
                }
            }, 1000L);
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final List<ForumInfo> forums = new ArrayList<ForumInfo>();

                    final long startTime = System.currentTimeMillis();
                    final boolean result = loadForums(forums, true);
                    // Keeps the spinner up for a minimum time. A load under 1800 ms sleeps 2200
                    // minus the elapsed time, e.g. 500 ms waits 1700 ms more; a load of 1800 ms or
                    // longer does not wait.
                    long timespan = System.currentTimeMillis() - startTime;
                    if (timespan < 1800L) {
                        try {
                            Thread.sleep(2200L - timespan);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A finishing activity receives neither the refresh completion nor the new
                    // data.
                    if ( GameForumMoreActivity.this == null || GameForumMoreActivity.this.isFinishing()) {
                        return;
                    }

                    post2(new Runnable() {
                        @Override
                        public void run() {
                            layout.onRefreshComplete();
                        }
                    });

                    // A failed or empty result keeps the rows already on screen.
                    if (result && forums.size() > 0) {
                        post2(new Runnable() {
                            @Override
                            public void run() {
                                bindAdapter(forums, listView);
                            }
                        });
                    }
                }
            });
        }
    }

    private void initViews() {
        // Stores the current time as the last update, keyed by the class name.
        AppPrefs2.getInstance(this).setLastUpdateTimestampCommit(System.currentTimeMillis(), "GameForumMoreActivity");
    }

    @Override
    public void onResult(final int code, final Object... resultData) {
        post2(new Runnable() {

            @Override
            public void run() {
                // Only code 200 rebinds, and resultData[0] must then be a ForumInfo list.
                if (code == 200) {
                    List<ForumInfo> list = (List<ForumInfo>) resultData[0];
                    bindAdapter(list, listView);
                }
            }
        });
    }

    private void bindAdapter(List<ForumInfo> forums, MarketListView listView) {
        // listView is null until createContentView has run.
        if(listView==null){
            Logger.e("listView 竟然为空了~~");
            return;
        }
        if (adapter == null) {
            // The first call creates the adapter, which createContentView then sets on the list;
            // later calls only replace its data.
            adapter = new GameForumMoreAdapter(this, forums, listView, forumId);
        } else {
            adapter.setData(forums);
        }
    }
    
    @Override
    protected void onDestroy() {
    	StatsReporter.reportPageLeave(1342308352L, true);
    	StatsReporter.flush();
    	StatsReporter.reset();
    	super.onDestroy();
    }

    @Override
    public void onPullEvent(PullRefreshLayout layout, int event) {

    }

    @Override
    public void onPrepare() {
    }
}
