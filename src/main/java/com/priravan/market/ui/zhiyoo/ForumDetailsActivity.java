/*
 * Shows one forum: reads the forum id and title from the launching Intent, loads the forum's data
 * through ForumContentView, then builds a tab view topped by a blurred header image.
 * createContentView3 seeds forumData, ForumContentView.loadContent fills it through fetchForum,
 * which also records the forum in TableHistoryForum, and createContentView turns it into the
 * ForumPageView kept in tabLayout. Posting goes through checkLoginAndPost, which may run a server
 * permission check before a phone-binding check, with the login screen in between when the user is
 * anonymous; request codes 1000 to 1002 bring the user back to the action that asked for login. A
 * menu opens the user's own posts or favorites.
 */
package com.priravan.market.ui.zhiyoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppPrefs;
import unnamed.AppSessionState;
import unnamed.ApiTask;
import unnamed.BackgroundExecutor;
import unnamed.CheckPermissionProtocol;
import com.priravan.market.ui.holder.zhiyoo.GameForumHoder2;
import unnamed.ForumPageView;
import unnamed.ForumListInfo;
import com.priravan.market.persist.db.zhiyoo.TableHistoryForum;
import unnamed.ImageUtils;
import unnamed.ItemStatus;
import com.priravan.market.ui.adapter.zhiyoo.IVoteAdapter;
import unnamed.Logger;
import unnamed.MarketUtils;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.ThemeCategoryListProtocol;
import unnamed.ViewUtils;

public class ForumDetailsActivity extends VoteRefreshActivity implements View.OnClickListener, AppManager.SessionListener,
        ActionBarActivity.OnMenuItemClickListener, NavigationTitleBar.OnNavigationListener {

    /**
     * Filled in two steps: createContentView3 sets its page index (the numeric forum id) and
     * title, then fetchForum fills the rest from the server response.
     */
    private ForumListInfo forumData;
    private GameForumHoder2 headerImageLoader;
    /**
     * Stays null until the forum data has loaded and createTabLayout runs, which is why onResume,
     * onDestroy, isBackGestureEnabled and onActionItemClick check it.
     */
    private ForumPageView tabLayout;
    private ForumContentView postsView;

    /**
     * The raw FORUM_ID extra; it must parse as an integer or the activity closes.
     */
    private String forumId;

    @Override
    public ActionBar getMarketActionBar() {
        // Returns the NavigationTitleBar built by createActionBar, via initViews.
        return initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same event code is closed with reportFinish in onDestroy.
        StatsReporter.report(1342373888l);
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy.
        AppManager.getInstance(this).addSessionListener(0, this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    public ActionBar createActionBar() {
        setMenuListener(this);
        NavigationTitleBar actionBar = new NavigationTitleBar(this);
        // Hides the bar's items -4 and -1 before adding this screen's own items.
        actionBar.setItemVisibility(-4, View.GONE);

        actionBar.setItemVisibility(-1, View.GONE);
        actionBar.addActionItem(R.id.title_post_icon, R.drawable.post_normal_selector, null);
        // The post icon starts invisible; createTabLayout shows it only when the forum count is at
        // least 1.
        actionBar.setItemVisibility(R.id.title_post_icon, View.INVISIBLE);
        actionBar.addActionItem(R.id.forum_detail_menu, R.drawable.forum_menu_selector, null);
        // Sub-item ids 0 and 1 are the ids onMenuItemClick switches on.
        actionBar.addSubItem(R.id.forum_detail_menu, 0, getThemeString(R.string.menu_my_started));
        actionBar.addSubItem(R.id.forum_detail_menu, 1, getThemeString(R.string.menu_my_favorite));
        actionBar.setOnNavigationListener(this);
        actionBar.setTitle(getThemeString(R.string.subject_details));
        return actionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabLayout != null) {
            tabLayout.refresh();
        }
    }

    private View createTabLayout() {
        // getForumCount() of 0 leaves the post icon hidden.
        if (forumData.getForumCount() >= 1) { // >=1时才显示发帖按钮
            initViews().getItemView(R.id.title_post_icon).setVisibility(View.VISIBLE);
        }
        tabLayout = new ForumPageView(this, forumData);
        // 记录不处理事件的区域
        addIgnoredView(tabLayout.getTabBar());
        setupHeaderImage();
        tabLayout.setViewPager(tabLayout.getMarketViewPager());
        return tabLayout;
    }

    private void setupHeaderImage() {
        // The header is inflated without attaching, then inserted as the first child of tabLayout
        // with a fixed height.
        final View headerView = inflateView(R.layout.forum_details_header, tabLayout, false);
        View txtDesc = headerView.findViewById(R.id.forum_desc);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txtDesc.getLayoutParams();
        lp.leftMargin = getThemeDimenPixelSize(R.dimen.forum_desc_left_padding);
        headerView.setBackgroundColor(getThemeColor(R.color.forum_header_bg_color));
        int headerHeight = getThemeDimenPixelSize(R.dimen.zhiyoo_widget_forum_detail_header_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        // Once the header image has loaded, its drawable is also used, blurred, as the header's
        // background.
        headerImageLoader = new GameForumHoder2(headerView, this) {
            @Override
            public void onLoadComplete(Object theKey, Drawable drawable) {
                super.onLoadComplete(theKey, drawable);
                setHeaderBackground(headerView, drawable);
            }
        };
        headerImageLoader.setData(buildForumInfo(forumData));
        headerImageLoader.setTextColor(Color.WHITE);
        headerImageLoader.loadImages();
        tabLayout.addView(headerView, 0, params);

        // The top view height is the header height plus a bottom padding, so the pager scroll
        // accounts for that gap.
        tabLayout.setTopViewHeight(headerHeight + getThemeDimenPixelSize(R.dimen.forum_header_bottom_padding));
        tabLayout.setTopView(headerView);
    }

    /**
     * Blurs and downscales the drawable away from the UI thread, stretches it to the screen's
     * short side by the header height, and posts the result back as the view's background. A null
     * view or drawable does nothing.
     */
    private void setHeaderBackground(final View view, final Drawable drawable) {
        if (view == null || drawable == null) {
            return;
        }
        final int headerHeight = getThemeDimenPixelSize(R.dimen.zhiyoo_widget_forum_detail_header_height);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The cast assumes a BitmapDrawable. Any other drawable throws here, before the try
                // below; the executor's thread pool catches and logs it, and the header keeps its background.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                try {
                    // Out-of-memory errors and other exceptions from the blur or scale are only
                    // logged; the header then keeps its plain background colour.
                    Bitmap blurBitmap = ImageUtils.blurDownscale(bitmap, 3, 8.0F);
                    if (blurBitmap != null) {
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(blurBitmap, AppSessionState.getInstance().screenShortSide, headerHeight, true);
                        post2(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundDrawable(new BitmapDrawable(scaledBitmap));
                            }
                        });
                    }
                } catch (OutOfMemoryError e) {
                    Logger.error(e);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    @Override
    public View createContentView3() {
        forumData = new ForumListInfo();
        Intent intent = getIntent();
        // A missing or non-numeric id makes Integer.valueOf throw; the catch then shows an error
        // toast, finishes, and returns an empty View so the activity still has content.
        forumId = intent.getStringExtra("FORUM_ID");
        try {
            forumData.setPageIndex(Integer.valueOf(forumId).intValue());
            String forumTitle = intent.getStringExtra("FORUM_TITLE");
            // The id and title are passed to setParams in that order.
            setParams(new Object[] { forumId, forumTitle });
            forumData.setTitle(forumTitle);
        } catch (Exception e) {
            showToast(R.string.forum_error_id, Toast.LENGTH_SHORT);
            finish();
            return new View(this);
        }
        initViews().setTitle(forumData.getTitle());
        postsView = new ForumContentView(this);
        // Triggers ForumContentView.loadContent, whose success and topics list decide whether the
        // tab layout is built.
        postsView.load();
        return postsView;
    }

    @Override
    public boolean isBackGestureEnabled() {
        // The back gesture is allowed before the tabs exist or while the first tab is selected.
        if (tabLayout == null || tabLayout.getSelection() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppPrefs appPrefs = null;
        switch (requestCode) {
            // Coming back from the login screen for posting: only a successful result with a
            // non-anonymous user goes on, through the permission check, with reload requested.
            case 1000:
                appPrefs = AppPrefs.getInstance(this);
                if (!(appPrefs.isAnonymous()) && resultCode == RESULT_OK) {
                    checkLoginAndPost(true, true);
                }
                break;
            // For the menu items the result code is not checked; the target screen opens whenever
            // the user is no longer anonymous.
            case 1001:
                appPrefs = AppPrefs.getInstance(this);
                if (!(appPrefs.isAnonymous())) {
                    Intent intent = new Intent(this, MyPostActivity.class);
                    startActivity(intent);
                }
                break;
            case 1002:
                appPrefs = AppPrefs.getInstance(this);
                if (!(appPrefs.isAnonymous())) {
                    Intent intent = new Intent(this, MyFavoritePost.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With checkLogin true, asks the server for posting permission in the background and, if
     * result[0] is 1, calls itself with false; with false, runs the phone-binding check and then
     * opens SendPostActivity with the forum id. The recursive call passes reload false, so the
     * posts view reloads only when called with checkLogin false and reload true.
     */
    private void checkLoginAndPost(final boolean checkLogin, final boolean reload) {
        if (!checkLogin) {
            MarketUtils.checkBindTel(this, new Runnable() {
                @Override
                public void run() {
                    StatsReporter.report(1342373889l);
                    Intent intent = new Intent(ForumDetailsActivity.this, SendPostActivity.class);
                    intent.setAction("from_forum");
                    intent.putExtra("FID", forumData.getPageIndex());
                    startActivity(intent);
                    if (reload && postsView != null) {
                        postsView.showUnloadedView();
                        postsView.load();
                    }
                }
            });
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Object[] result = new Object[2];
                    String uid = AppPrefs.getInstance(ForumDetailsActivity.this).getUID();
                    (new CheckPermissionProtocol(ForumDetailsActivity.this)).setInput(uid, 1, forumData.getPageIndex()).setOutput(result).send();
                    post2(new Runnable() {
                        @Override
                        public void run() {
                            if (result[0] != null && ((Integer) result[0]).intValue() == 1) {
                                checkLoginAndPost(false, false);
                            } else {
                                // A denial shows the server's message from result[1], or a default
                                // failure text when it is absent.
                                showToast(result[1] == null ? getThemeString(R.string.forum_checkpermis_fail_info) + "" : result[1] + "", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onNavigate() {
        exitToParent();
    }

    @Override
    public void onClick(View v) {
        Logger.debug("onActionItemClick_onClick:" + v.getId());
        switch (v.getId()) {
            case R.id.title_post_icon:
                AppPrefs appPrefs = AppPrefs.getInstance(this);
                // A login state of 1 goes to the permission check; any other state sends the user
                // to the login screen with request 1000.
                if (appPrefs.getLoginState() == 1) {
                    checkLoginAndPost(true, false);
                } else {
                    Intent intent = new Intent(ForumDetailsActivity.this, AccountTransactionsActivity.class);
                    startActivityForResult(intent, 1000);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The pending stats are reported, flushed and cleared before the superclass teardown.
        StatsReporter.reportFinish(1342373888l, true);
        StatsReporter.flush();
        StatsReporter.clear();
        AppManager.getInstance(this).removeSessionListener(this);
        if (tabLayout != null) {
            tabLayout.onStop();
        }
        super.onDestroy();
    }

    @Override
    public void onMenuItemClick(ActionItem item) {
        // 我的发表
        if (item.getId() == 0) {
            AppPrefs appPrefs = AppPrefs.getInstance(this);
            if (appPrefs.isAnonymous()) {
                Intent intent = new Intent(ForumDetailsActivity.this, AccountTransactionsActivity.class);
                startActivityForResult(intent, 1001);
            } else {
                StatsReporter.report(1342373890l);
                Intent intent = new Intent(this, MyPostActivity.class);
                startActivity(intent);
            }
        } else if (item.getId() == 1) {
            AppPrefs appPrefs = AppPrefs.getInstance(this);
            if (appPrefs.isAnonymous()) {
                Intent intent = new Intent(ForumDetailsActivity.this, AccountTransactionsActivity.class);
                startActivityForResult(intent, 1002);
            } else {
                StatsReporter.report(1342373891l);
                Intent intent = new Intent(this, MyFavoritePost.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public IVoteAdapter getVoteAdapter2() {
        // Relies on tabLayout already existing and on its vote adapter being an IVoteAdapter.
        return (IVoteAdapter) tabLayout.getVoteAdapter();
    }

    @Override
    public void onForumInfoChanged(boolean followState, ForumInfo data) {
    }

    @Override
    public void onForumAction(boolean actionResult, boolean followState, ForumInfo data, MarketBaseActivity activity) {
    }

    @Override
    public void onActionItemClick(View v) {
        if (tabLayout != null) {
            tabLayout.collapseEditPanel();
        }
        ActionItem actionItem = (ActionItem) v.getTag();
        Logger.debug("onActionItemClick:" + actionItem.getId());
        if (actionItem.getId() != R.id.title_post_icon) {
            super.onActionItemClick(v);
        } else {
            // A second click within 1000 ms is ignored, so the post screen or login is not opened
            // twice.
            if (ViewUtils.isRepeatedClick(1000)) {
                return;
            }
            AppPrefs appPrefs = AppPrefs.getInstance(this);
            // A signed-in user skips the server permission check here and goes straight to the
            // phone-binding check.
            if (!(appPrefs.isAnonymous())) {
                checkLoginAndPost(false, false);
            } else {
                Intent intent = new Intent(ForumDetailsActivity.this, AccountTransactionsActivity.class);
                startActivityForResult(intent, 1000);
            }
        }
    }

    /**
     * Only casts the superclass action bar; it is valid because createActionBar returns a
     * NavigationTitleBar.
     */
    public NavigationTitleBar initViews() {
        return (NavigationTitleBar) super.getMarketActionBar();
    }

    public void handleBack2() {
        if (isMenuVisible()) {
            hideMenu();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the menu open only closes the menu and consumes the key; otherwise back
        // finishes the activity and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && isMenuVisible()) {
            hideMenu();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the loaded forum into a ForumInfo for the header and the history table: page index as
     * the id, title, header URL as image, footer URL as sub count and icon URL as post count.
     */
    private ForumInfo buildForumInfo(ForumListInfo forumListInfo) {
        ForumInfo forumInfo = new ForumInfo();
        forumInfo.setForumId(String.valueOf(forumListInfo.getPageIndex()));
        forumInfo.setTitle(forumListInfo.getTitle());
        forumInfo.setImgUrl(forumListInfo.getHeaderUrl());
        forumInfo.setSubNum(forumListInfo.getFooterUrl());
        forumInfo.setPostNum(forumListInfo.getIconUrl());
        return forumInfo;
    }

    /**
     * Sends the category protocol for the forum id, which fills forum in place; only a 200
     * response adds the forum to TableHistoryForum. The code is returned either way for
     * loadContent to judge.
     */
    private int fetchForum(int forumId, ForumListInfo forum) {
        ThemeCategoryListProtocol protocol = new ThemeCategoryListProtocol(this);
        protocol.setPath(StatsReporter.getPath());
        int code = protocol.setInput(new Object[] { forumId }).setOutput(forum).send();
        if (code == 200) {
            ForumInfo forumInfo = buildForumInfo(forum);
            TableHistoryForum.getInstance(this).add(forumInfo);
        }
        return code;
    }

    @Override
    public void toggleHeaderLoading() {
        // Runs on the UI thread and skips the work once the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (headerImageLoader != null) {
                    // A pending click flag is consumed and turns the flow state off; without one
                    // the flow state is turned on.
                    if (headerImageLoader.getIsClick().get()) {
                        headerImageLoader.getIsClick().set(false);
                        headerImageLoader.setIsFlow(false);
                    } else {
                        headerImageLoader.setIsFlow(true);
                    }
                }
            }
        });
    }

    /**
     * Loading state for the forum page: loadContent fetches the data, shouldShowContent requires
     * at least one topic, and createContentView then builds the tab layout.
     */
    class ForumContentView extends StatefulFrameLayout {

        public ForumContentView(Context context) {
            super(context);
        }

        @Override
        public boolean loadContent(View sourcePart) {
            int code = fetchForum(forumData.getPageIndex(), forumData);
            // Runs fetchForum and returns the negation of ApiTask.isErrorStatus for the response
            // code.
            return !ApiTask.isErrorStatus(code);
        }

        @Override
        public boolean shouldShowContent() {
            List<ItemStatus> allTab = forumData.getTopics();
            if (allTab != null && allTab.size() > 0) {
                return true;
            }
            return false;
        }

        @Override
        public View createContentView() {
            View view = createTabLayout();
            return view;
        }

        @Override
        public String getNoContentTxtString() {
            // A non-empty note from the server replaces the default empty-page text.
            String note = forumData.getNote();
            if (StringUtils.isEmpty(note)) {
                return super.getNoContentTxtString();
            } else {
                return note;
            }
        }

        @Override
        public boolean shouldHideButtons() {
            return true;
        }

    }

}
