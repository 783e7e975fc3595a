/*
 * Two-tab page group that lists what the user follows: followed apps at position APPS and followed
 * forums at position FORUMS. loadPage calls loads, which asks FollowsListNewProtocol to fill the
 * apps or forums list for that tab. createLoadedView binds adapters to those same list objects, so
 * each load shows up through the adapter and hasContent checks the list sizes. onActivityResume
 * refreshes the adapters, and onActivityDestroy clears the lists and detaches the adapters from
 * their observers.
 */
package com.priravan.market.ui;

import android.view.View;

import cn.ralrenex.market.R;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.FollowsListNewProtocol;
import com.priravan.market.ui.adapter.FollowAdapter;
import com.priravan.market.ui.adapter.MyFollowForumAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class MyFollowGroup extends DynamicPageGroup {

    public static final int APPS = 0;
    public static final int FORUMS = 1;

    /**
     * Array order follows the APPS and FORUMS values, which are used as indexes into it.
     */
    private static int[] sTabNames = new int[]{R.string.my_follow_apps, R.string.my_follow_forums};

    /**
     * Created once and only ever cleared, never replaced, because the protocol output and the
     * adapter both hold this same instance.
     */
    private List<FollowsInfo> apps = new ArrayList<FollowsInfo>();

    private List<ForumInfo> forums = new ArrayList<ForumInfo>();

    private MarketListView appListView;

    private MarketListView forumListView;

    private FollowAdapter appAdapter;

    private MyFollowForumAdapter forumAdapter;

    public MyFollowGroup(MarketBaseActivity activity, boolean launchedFromHistory, String groupTag) {
        super(activity, launchedFromHistory, false);
    }

    @Override
    public void onPageSelected(int position) {

        super.onPageSelected(position);
    }

    @Override
    public int getPageCount() {
        return sTabNames.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 are valid; any other position is outside sTabNames.
        return getActivity().getThemeString(sTabNames[position]);
    }

    public int loads(int mode) {
        FollowsListNewProtocol protocol = new FollowsListNewProtocol(getActivity());
        protocol.setPath(PathAnalysis.getPath());
        protocol.setInput(0, 20, mode);//mode  1# app   2# forum
        // Every mode other than 1 writes into the forums list.
        if (mode == 1) {
            protocol.setOutput(apps);
        } else {
            protocol.setOutput(forums);
        }
        return protocol.request();
    }

    @Override
    public boolean loadPage(int position, View page) {
        // A null page returns false without sending a request.
        if (page != null) {
            switch (position) {
                case APPS:
                    int code = loads(1);
                    // Both 200 and 204 count as loaded, so an empty answer still ends loading, and
                    // hasContent then decides whether there is anything to show.
                    if (code == 200
                            || code == 204) {
                        return true;
                    }
                    break;
                case FORUMS:
                    code = loads(2);
                    if (code == 200
                            || code == 204) {
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    @Override
    public boolean hasContent(int position) {
        switch (position) {
            case APPS:
                return apps != null && apps.size() > 0;
            case FORUMS:
                return forums != null && forums.size() > 0;
        }
        return super.hasContent(position);
    }

    @Override
    protected void onPageTabInited() {
        // getLaunchTabIndex returns 0 in this class, so page 0 is selected; values other than 0 or
        // 1 select nothing here.
        if (getLaunchTabIndex() == 0) {
            selectPage(0, false);
        } else if (getLaunchTabIndex() == 1) {
            selectPage(1, false);
        }
    }

    @Override
    public View createLoadedView(int position) {
        switch (position) {
            case APPS:
                appListView = new MarketListView(getActivity());
                // The adapter wraps the apps list itself, so results that loads writes into it
                // reach this view.
                appAdapter = new FollowAdapter(getActivity(), apps, appListView);
                appListView.setAdapter(appAdapter);
                return appListView;
            case FORUMS:
                forumListView = new MarketListView(getActivity());
                forumAdapter = new MyFollowForumAdapter(getActivity(), forums, forumListView,
                        true);
                forumListView.setAdapter(forumAdapter);
                return forumListView;
        }
        return null;
    }

    public void clearData(int position) {
        // Each position clears only its own list; any other position does nothing.
        if (position == APPS && apps != null) {
            apps.clear();
        }
        if (position == FORUMS && forums != null) {
            forums.clear();
        }
    }

    @Override
    public void onPageRefresh(int position) {
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (appAdapter != null) {
            getActivity().refreshAdapterViewSafe(appAdapter);
        }
        if (forumAdapter != null) {
            getActivity().refreshAdapterViewSafe(forumAdapter);
        }

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The lists are cleared first, then the views are dropped. The app adapter stops observing
        // app state, and the forum adapter is unregistered from AppManager before both references
        // are set to null.
        apps.clear();
        forums.clear();
        appListView = null;
        forumListView = null;
        if (appAdapter != null) {
            appAdapter.stopObserveAppState();
            appAdapter = null;
        }
        if (forumAdapter != null) {
            AppManager.getInstance(getActivity()).unregisterFollowForumObserver(forumAdapter);
            forumAdapter = null;
        }
    }

    @Override
    public void currentTabClicked(int position) {
    }

    @Override
    public long getOpNode(int position) {
        // Every position other than APPS gets the forum value, and getUiNode below works the same
        // way.
        return position == APPS ? 12582913L : 12582914L;
    }

    @Override
    public long getRootUiNode() {
        return 12582912L;
    }

    @Override
    public long getUiNode(int position) {
        return position == APPS ? 12845056L : 12910592L;
    }

    public int getLaunchTabIndex() {
        return 0;
    }

    public boolean onBackKeyPressed() {
        return false;
    }

}
