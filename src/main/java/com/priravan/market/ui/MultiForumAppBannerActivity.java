/*
 * Shows a paged list of mixed app and forum entries for one banner, chosen by the banner id and
 * type intent extras. The LoadingFrame either fetches the first batch through
 * MutiForumAppBannerListProtocol or takes the list AppSessionState holds, then builds a
 * MarketListView around the inner BannerAppAdapter, which fetches later pages with the same banner
 * id and type. The adapter draws views == 2 entries as forum rows and all other entries as app
 * rows, and turns the button of replies == 2 entries into a follow action. When the user is
 * anonymous, a follow click opens AccountTransactionsActivity with request code 9 and is stored;
 * onActivityResult replays it on RESULT_OK. Adapter observation starts when the list view is built
 * and stops in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.MutiForumAppBannerListProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.zhiyoo.GameForumHoder2;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.AppPrefs;
import unnamed.AppSessionState;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StringUtils;

public class MultiForumAppBannerActivity extends ActionBarActivity
    implements NavigationTitleBar.OnNavigationListener {
    /**
     * The first request writes into this list, or the session list replaces it; the adapter wraps
     * whatever list is here when createLoadedView runs.
     */
    private List<MultiForumAppInfo> appList;
    private String bannerId;
    private int bannerType;
    /**
     * Stays null until createLoadedView runs, which is why onDestroy and onActivityResult check it
     * first.
     */
    private BannerAppAdapter adapter;

    public MultiForumAppBannerActivity() {
        appList = new ArrayList<MultiForumAppInfo>();
    }

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        StatsReporter.push(12779520L);
    }

    @Override
    public View createContentView3() {
        // Both fields feed the first request, getNextPageData for later pages, and the remark or
        // description attached to each follow.
        bannerId = getIntent().getStringExtra("EXTRA_BANNER_ID");
        bannerType = getIntent().getIntExtra("EXTRA_BANNER_TYPE", 0);
        LoadingFrame contentHolder = new LoadingFrame(this) {
            @Override
            public boolean load(View v) {
                Intent intent = getIntent();
                // The extra defaults to false, so without it the list comes from AppSessionState
                // instead of the network.
                boolean isLoad = intent.getBooleanExtra("EXTRA_IS_LOAD_DATA", false);
                if (isLoad) {
                    // load data
                    MutiForumAppBannerListProtocol request = new MutiForumAppBannerListProtocol(
                            MultiForumAppBannerActivity.this);
                    request.setPath(StatsReporter.getPath());
                    // Passes 0 and 20 in the two slots that getNextPageData fills with page and
                    // offset. An error result makes load return false, and no list is kept from
                    // that attempt.
                    if (ProtocolRequest.isError(request.setInput(
                            bannerId,
                            bannerType,
                            0,
                            20).setOutput(appList).request())) {
                        return false;
                    }
                } else {
                    AppSessionState sessionState = AppSessionState.getInstance();
                    // This may be null; hasContent treats null the same as an empty list.
                    appList = sessionState.getMultiForumApps();
                }

                return true;
            }

            @Override
            public View createLoadedView() {
                MarketListView listView = new MarketListView(MultiForumAppBannerActivity.this);
                adapter = new BannerAppAdapter(
                        MultiForumAppBannerActivity.this, appList, listView);
                listView.setAdapter(adapter);
                // Observation of app state starts here and is stopped in onDestroy.
                adapter.startObserveAppState();
                // Further pages come from getNextPageData() using the same banner id and type.
                adapter.setLoadMoreEnabled(true);
                return listView;
            }

            @Override
            public boolean hasContent() {
                return appList != null && appList.size() > 0;
            }
        };

        contentHolder.show();
        return contentHolder;
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar titleBar = new NavigationTitleBar(this);
        titleBar.setItemVisibility(-1, View.VISIBLE);
        titleBar.setItemVisibility(-4, View.VISIBLE);
        titleBar.setOnNavigationListener(this);
        String titleString = getIntent().getStringExtra("EXTRA_TITLE");

        // A null or empty EXTRA_TITLE falls back to the fixed default title; otherwise the extra
        // is shown as given.
        if (StringUtils.isEmpty((CharSequence) titleString)) {
            titleString = "多排论坛软件列表";
            titleBar.setTitle(titleString);
        } else {
            titleBar.setTitle(titleString);
        }
        return titleBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when the content view was never built.
        if (adapter != null) {
            adapter.stopObserveAppState();
        }
        // Pops the same stats node that onCreate pushed, then flushes and releases the reporter.
        StatsReporter.pop(12779520L, true);
        StatsReporter.flush();
        StatsReporter.release();
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 comes only from an anonymous follow click. Only RESULT_OK replays the
        // stored click; any other result leaves it stored.
        if (resultCode == RESULT_OK && requestCode == 9) {
            if (adapter != null) adapter.retryPendingClick();
        }
    }

    class BannerAppAdapter extends AppInfoListAdapter
            implements GameForumHoder2.OnOperationClickListener {
        /**
         * The row whose follow click was deferred until login. retryPendingClick dispatches on its
         * runtime type and then clears it.
         */
        private View.OnClickListener pendingHolder;

        public BannerAppAdapter(MarketBaseActivity activity, List<MultiForumAppInfo> list,
                ListView listView) {
            super(activity, list, listView);
        }

        @Override
        protected int getItemViewTypeCount() {
            // Adds one view type to the parent's count so forum rows can sit beside the app rows.
            return (super.getItemViewTypeCount() + 1);
        }

        /**
         * Calls the overload that matches the stored row's type. The field is cleared in every
         * case, so a click replays at most once.
         */
        public void retryPendingClick() {
            if (pendingHolder instanceof AppInfoHolder) {
                onOperationClick(((AppInfoHolder) pendingHolder));
            } else if (pendingHolder instanceof GameForumHoder2) {
                onOperationClick((RecyclerView.ViewHolder) ((GameForumHoder2) pendingHolder));
            }
            pendingHolder = null;
        }

        @Override
        protected ImageItem getHolder(int pos, ImageItem view) {
            Object item = getItem(pos);
            // Items that are not MultiForumAppInfo get no holder.
            if (!(item instanceof MultiForumAppInfo)) {
                return null;
            }
            MultiForumAppInfo info = (MultiForumAppInfo) item;
            // Forum entries (views == 2) use their own follow row; a recycled view is reused only
            // when it is already a GameForumHoder2.
            if (info.getViews() == 2) {
                GameForumHoder2 holder;
                // A recycled view of another row type is not reused; a fresh forum holder is
                // inflated instead.
                if (view instanceof GameForumHoder2) {
                    holder = (GameForumHoder2) view;
                } else {
                    holder = new GameForumHoder2(getActivity().inflateView(2131427518), getActivity());
                }
                holder.setData(info.getForum());
                holder.setOnOperationClickListener(this);
                // A followed forum gets one drawable and a theme color. An unfollowed one gets
                // another drawable and text color -1, which is opaque white as an ARGB int.
                if (AppManager.getInstance((Context) getActivity()).isForumFollowed(info.getForum().getForumId())) {
                    holder.setTxtFollowBackground(getActivity().getThemeDrawable(2131231218));
                    holder.setTxtFollowColor(getActivity().getThemeColor(2131099848));
                } else {
                    holder.setTxtFollowBackground(getActivity().getThemeDrawable(2131231025));
                    holder.setTxtFollowColor(-1);
                }
                view = holder;
            } else {
                view = super.getHolder(pos, view);
                // The cast relies on the parent returning an AppInfoHolder for non-forum entries.
                AppInfoHolder holder = (AppInfoHolder) view;
                // Only replies == 2 app entries change the button to follow text. A followed app
                // also gets the followed drawable and color.
                if (info.getReplies() == 2) {
                    if (AppManager.getInstance((Context) getActivity()).isAppFollowed(info.getPackageName())) {
                        holder.setOperationText(getActivity().getThemeString(2131558977));
                        holder.setOperationTextBackground(getActivity().getThemeDrawable(2131231218));
                        holder.setOperationTextColor(getActivity().getThemeColor(2131099945));
                    } else {
                        holder.setOperationText(getActivity().getThemeString(2131558491));
                        holder.setOperationTextBackground(getActivity().getThemeDrawable(2131231025));
                    }
                }
                view = holder;
            }
            return view;
        }

        @Override
        protected void themeAdust(int pos, AppInfoHolder item, AppInfo info) {
            // Caps the title at 90dp before the parent applies its theming.
            item.setTitleMaxWidth(getActivity().dpToPx(90.0F));
            super.themeAdust(pos, item, info);
        }

        @Override
        public boolean isItemDuplicate(AppInfo from, AppInfo to) {
            // Only two app entries (views == 1) with equal package names count as duplicates. For
            // example, two app entries with package "a.b" are duplicates, but an app entry and a
            // forum entry never are, and a null on either side never is.
            if (from == null || to == null) {
                return false;
            }
            MultiForumAppInfo info1 = (MultiForumAppInfo) from;
            MultiForumAppInfo info2 = (MultiForumAppInfo) to;
            if (info1.getViews() == 1 && info2.getViews() == 1) {
                return from.getPackageName().equals(to.getPackageName());
            }
            return false;
        }

        @Override
        public void onOperationClick(BaseAppItemHolder<?> holder) {
            // Holders of other types are ignored.
            if (!(holder instanceof AppInfoHolder)) return;
            AppInfoHolder item = (AppInfoHolder) holder;
            MultiForumAppInfo info = (MultiForumAppInfo) item.getData();
            // replies == 2 makes the button a follow toggle; every other entry keeps the parent's
            // operation.
            if (info.getReplies() == 2) {
                StatsReporter.push(131103L);

                // When isAnonymous() is true, AccountTransactionsActivity opens first and the click
                // is saved to be replayed from onActivityResult.
                if (AppPrefs.getInstance(getActivity()).isAnonymous()) {
                    Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
                    getActivity().startActivityForResult(intent, 9);
                    // The holder is stored after the login screen is started. onActivityResult
                    // with code 9 and RESULT_OK replays it through retryPendingClick.
                    pendingHolder = holder;
                } else {
                    // For a logged-in user only app entries act here. A followed app opens its
                    // details; an unfollowed one is followed with bannerId as the remark.
                    if (info.getViews() == 1) {
                        AppManager manager = AppManager.getInstance((Context) getActivity());
                        if (manager.isAppFollowed(info.getPackageName())) {
                            enterDetail(info);
                        } else {
                            FollowsInfo follow = FollowsInfo.fromAppInfo(info);
                            follow.setRemark(bannerId);
                            manager.follow(getActivity(), follow, StatsReporter.getPath(), null);
                        }
                    }
                }
            } else {
                super.onOperationClick(item);
            }
        }

        @Override
        public void onOperationClick(final RecyclerView.ViewHolder holder) {
            if (!(holder instanceof GameForumHoder2)) return;

            // Same stats tag as the app follow click in onOperationClick(BaseAppItemHolder).
            StatsReporter.push(131103L);

            // Same login gate as the app path. The forum row is stored for retryPendingClick to
            // replay.
            if (AppPrefs.getInstance(getActivity()).isAnonymous()) {
                Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
                getActivity().startActivityForResult(intent, 9);
                pendingHolder = (GameForumHoder2) holder;
            } else {
                final ForumInfo info = ((GameForumHoder2) holder).getData();
                AppManager manager = AppManager.getInstance((Context) getActivity());
                if (manager.isForumFollowed(info.getForumId())) {
                    openForumDetails(info);
                } else {
                    // The banner id is written into the shared ForumInfo object before the follow
                    // call, so the row's data keeps it afterwards.
                    info.setDescription(bannerId);
                    manager.follow(getActivity(), info, StatsReporter.getPath(), null);
                }
            }
        }

        @Override
        public void onAllFollowsLoaded() {
            // Recomputes the hot flag of every follow entry before the parent handles the event.
            // App entries check the package name, and forum entries check the forum id.
            for (AppInfo info : getData()) {
                if (info instanceof MultiForumAppInfo) {
                    MultiForumAppInfo item = (MultiForumAppInfo) info;
                    if (item.getReplies() == 2) {
                        if (item.getViews() == 1) {
                            item.setHot(
                                    AppManager.getInstance((Context) getActivity()).isAppFollowed(item.getPackageName()));
                        } else if (item.getViews() == 2) {
                            item.setHot(
                                    AppManager.getInstance((Context) getActivity()).isForumFollowed(item.getForum().getForumId()));
                        }
                    }
                }
            }
            super.onAllFollowsLoaded();
        }

        @Override
        public void onAddFollowsState(boolean followed, boolean supported, FollowsInfo info,
                MarketBaseActivity activity) {
            // The parent runs first. The first follow app entry with the same package is then
            // re-read from AppManager and the list refreshed; the loop stops at that first match.
            super.onAddFollowsState(followed, supported, info, activity);
            for (AppInfo item : getData()) {
                if (item instanceof MultiForumAppInfo) {
                    MultiForumAppInfo follow = (MultiForumAppInfo) item;
                    if (follow.getReplies() == 2 && follow.getViews() == 1
                            && follow.getPackageName().equals(info.getPackageName())) {
                        follow.setHot(
                                AppManager.getInstance((Context) getActivity()).isAppFollowed(follow.getPackageName()));
                        getActivity().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }

        @Override
        public void onRemoveFollowsState(boolean supported, FollowsInfo info) {
            super.onRemoveFollowsState(supported, info);
            for (AppInfo item : getData()) {
                MultiForumAppInfo follow = (MultiForumAppInfo) item;
                // Same matching as onAddFollowsState: a follow app entry with an equal package
                // name has its hot flag re-read, and the list refreshes once.
                if (follow.getReplies() == 2 && follow.getViews() == 1
                        && follow.getPackageName().equals(info.getPackageName())) {
                    follow.setHot(
                            AppManager.getInstance((Context) getActivity()).isAppFollowed(follow.getPackageName()));
                    getActivity().notifyAdapterChanged(this);
                    return;
                }
            }
        }

        @Override
        public void onAddFollowsForumState(boolean followed, boolean supported, ForumInfo info,
                MarketBaseActivity activity) {
            super.onAddFollowsForumState(followed, supported, info, activity);
            for (AppInfo item : getData()) {
                if (item instanceof MultiForumAppInfo) {
                    MultiForumAppInfo follow = (MultiForumAppInfo) item;
                    // The forum counterpart: it matches follow forum entries by forum id and
                    // updates only the first match.
                    if (follow.getReplies() == 2 && follow.getViews() == 2
                            && follow.getForum().getForumId().equals(info.getForumId())) {
                        follow.setHot(
                                AppManager.getInstance((Context) getActivity()).isForumFollowed(follow.getForum().getForumId()));
                        getActivity().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }

        @Override
        public void onRemoveFollowsForumState(boolean supported, ForumInfo info) {
            super.onRemoveFollowsForumState(supported, info);
            for (AppInfo item : getData()) {
                if (item instanceof MultiForumAppInfo) {
                    MultiForumAppInfo follow = (MultiForumAppInfo) item;
                    // Same forum-id match as onAddFollowsForumState, run after a forum is
                    // unfollowed.
                    if (follow.getReplies() == 2 && follow.getViews() == 2
                            && follow.getForum().getForumId().equals(info.getForumId())) {
                        follow.setHot(
                                AppManager.getInstance((Context) getActivity()).isForumFollowed(follow.getForum().getForumId()));
                        getActivity().notifyAdapterChanged(this);
                        return;
                    }
                }
            }
        }

        private void openForumDetails(ForumInfo forum) {
            // A null forum opens nothing. The result for request code 1000 is not handled in
            // onActivityResult here, which only reacts to 9.
            if (forum == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), ForumDetailsActivity.class);
            intent.putExtra("FORUM_ID", forum.getForumId());
            intent.putExtra("FORUM_TITLE", forum.getTitle());
            getActivity().startActivityForResult(intent, 1000);
        }

        @Override
        public void enterDetail(AppInfo info) {
            MultiForumAppInfo forumAppInfo = (MultiForumAppInfo) info;
            // Forum entries open forum details; app entries go to the parent's detail screen.
            if (forumAppInfo.getViews() == 2) {
                openForumDetails(forumAppInfo.getForum());
            } else {
                super.enterDetail(info);
            }
        }

        @Override
        public int getItemDataViewType(int id, int offset) {
            // id minus offset turns a list position into a data index; for example, id 5 with
            // offset 2 reads item 3. App entries return 4 when their display type is 4 and 3
            // otherwise, forum entries return 43, and anything else returns -1.
            Object item = super.getItem((id - offset));
            if (item instanceof MultiForumAppInfo) {
                MultiForumAppInfo multiInfo = (MultiForumAppInfo) item;
                if (multiInfo.getViews() == 1) {
                    return multiInfo.getDisplayType() != 4 ? 3 : 4;
                } else if (multiInfo.getViews() == 2) {
                    return 43;
                }
            }
            return -1;
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> list, List<BannerInfo> list2, int page,
                int offset) {
            MutiForumAppBannerListProtocol forumRequest = new MutiForumAppBannerListProtocol(getActivity());
            forumRequest.setPath(StatsReporter.getPath());
            // Uses the same banner id and type as the first page, passes page and offset through,
            // and fills both output lists.
            return forumRequest.setInput(
                    bannerId,
                    bannerType,
                    page,
                    offset).setOutput(list,
                            list2);
        }

        @Override
        protected CharSequence getCenterRightInfoText(int pos, AppInfo info) {
            // Shows the download number followed by a themed suffix string.
            return info.getDownloadNumber() + getActivity().getThemeString(2131558935);
        }

        @Override
        protected CharSequence getCenterInfoText(int pos, AppInfo info) {
            // Only MultiForumAppInfo items get their size; others get an empty string.
            if (!(info instanceof MultiForumAppInfo)) return "";
            return AppManager.getDownloadSizeText(getActivity(), info.getAppSize(), info.getAid(),
                    info.getPackageName(), info.getAppVersionCode());
        }

        @Override
        protected int getOperatorClickNode(int category) {
            // Maps the operation category to a stats node; any other category gives 0.
            switch (category) {
                case 0:
                    return 12779522;
                case 5:
                    return 12779524;
                case 8:
                    return 12779523;
                default:
                    return 0;
            }
        }

        @Override
        protected int getOnItemClickNode() {
            return 12779521;
        }
    }
}
