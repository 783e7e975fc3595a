/*
 * Shows the user's follow list through a FollowsView, which createContentView3 builds with the
 * last user-message timestamp stored in AppPrefs. onCreate records the current server time in
 * seconds as that timestamp, clears the new-follow-message count, pushes a stats node, registers
 * for close codes and preference changes, and shows the view if it exists. The FollowsView's
 * adapter is refreshed on resume, stopped on destroy and returned as the vote adapter. A non-empty
 * "land" preference change resets and reshows the view.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.priravan.market.ui.zhiyoo.VoteRefreshActivity;

import unnamed.ActionBar;
import unnamed.ActivityHelper;
import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import com.priravan.market.ui.adapter.zhiyoo.IVoteAdapter;
import unnamed.NavigationTitleBar;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.net.protocol.JSONProtocol;

public class MyFollowActivity extends VoteRefreshActivity
    implements ActivityHelper.CloseCodeListener, AppPrefs.PrefChangeListener,
    NavigationTitleBar.OnNavigationListener {

    private FollowsView followView;

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        // Server time in milliseconds is divided by 1000 to store seconds; for example, 5000 ms is
        // stored as 5.
        AppPrefs.getInstance((Context) this).setUserMsgTmsLast(JSONProtocol.currentServerTMS() / 1000L);
        AppPrefs2.getInstance(this).setFollowMsgNew(0);
        StatsReporter.push(12648448L);
        ActivityHelper.getInstance((MarketBaseActivity) this).setListener((ActivityHelper.CloseCodeListener) this);
        AppPrefs.getInstance((Context) this).addListener((AppPrefs.PrefChangeListener) this);
        
        if (followView != null) {
            followView.show();
        }
    }
    
    @Override
    public View createContentView3() {
        // The view receives the timestamp stored in AppPrefs at the moment it is built.
        followView =  new FollowsView(this, AppPrefs.getInstance((Context) this).getUserMsgTmsLast());
        return followView.getRootView();
    }
    
    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar titleBar = new NavigationTitleBar(this);
        titleBar.setItemVisibility(-1, View.VISIBLE);
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.setOnNavigationListener(this);
        titleBar.setTitle(getThemeString(2131558491));
        
        return titleBar;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        FollowsView.FollowsAdapter adapter = initViews();
        notifyAdapterChanged((BaseAdapter) adapter);
    }
    
    /**
     * Returns the FollowsView's adapter, or null when no view was built; it builds nothing itself.
     */
    private FollowsView.FollowsAdapter initViews() {
        if (followView != null) {
            return followView.getAdapter();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        StatsReporter.pop(12648448L, true);
        StatsReporter.flush();
        StatsReporter.release();
        // Observation is stopped only when an adapter exists. Both listeners are removed before
        // super.onDestroy.
        if (initViews() != null) {
            initViews().stopObserveAppState();
        }
        ActivityHelper.getInstance((MarketBaseActivity) this).clearListener();
        AppPrefs.getInstance((Context) this).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCloseCode(AccountTransactionsActivity.CloseCode code) {
        if (code == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_PRESS_BACK) {
            finish();
        }
    }

    @Override
    public void onPrefChanged(final String key, Object oldValue, final Object newValue) {
        post2(new Runnable() {
            @Override
            public void run() {
                // Only a non-empty String value for "land" triggers the reset; the view is then
                // reset and shown again.
                if (key.equals("land") && newValue instanceof String) {
                    if (StringUtils.isEmpty((CharSequence) newValue)) {
                        return;
                    }
                    
                    if (followView != null) {
                        followView.reset();
                        followView.show();
                    }
                }
            }
        });
    }

    @Override
    public IVoteAdapter getVoteAdapter2() {
        // The vote adapter is the follows adapter, which is null when no view exists.
        return initViews();
    }
}
