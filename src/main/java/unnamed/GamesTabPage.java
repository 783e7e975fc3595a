/*
 * Shows a three-page games tab: recently played games above a grid of recommended games and cards,
 * a gift list for the games the user has played, and an action list. The page group calls
 * isPageLocked, onPageTouch, createPageView and canPreloadPage for each page index. The load
 * methods fill shared lists such as recentGames, recommendList, recommendItems, giftList and
 * actionList, and createPageView builds adapters over them. Request callbacks and RecentGameStore
 * change events later push fresh data into those adapters on the UI thread through post2. The page
 * registers with the store in the constructor and in refresh, and unregisters in onStop.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.R;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.ui.CooperateQuickIconActivity;
import com.priravan.market.ui.GiftCategoryActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

public class GamesTabPage extends PageGroup implements View.OnClickListener, RecentGameStore.RecentGameListener {

    /**
     * One resource id per page, in page order. getPageCount returns its length, and getTabTitle
     * indexes it directly, so positions must lie in 0..2.
     */
    private static final int[] TAB_TITLE_IDS = new int[]{
        2131559503,
        2131559502,
        2131559501,
    };
    /**
     * Backs the recent-games grid and is indexed by its click handler. onRecentGamesChanged
     * replaces this list object, not just its contents.
     */
    private List<RecentGameInfo> recentGames = new ArrayList<RecentGameInfo>();
    private GridView recentGrid;
    private GameListAdapter recentAdapter;
    private PackageManager packageManager;
    private RecentGameStore gameStore;
    private TextView emptyView;
    private MarketListView appListView;
    private ActionListAdapter2 appListAdapter;
    private HotGiftAdapter giftAdapter;
    private List<GiftInfo> giftList;
    private MarketListView giftListView;
    private GameListAdapter recommendAdapter;
    private List<AppInfo> recommendList = new ArrayList<AppInfo>();
    /**
     * Recommendation cards that go with recommendList. getMyGameRecommendInfos swaps this
     * reference for a new list on each network fetch.
     */
    private List<NamedValueInfo> recommendItems = new ArrayList<NamedValueInfo>();
    private List<String> recentPackageNames;
    /**
     * Set only when isPageLocked(0) parsed the cached recommendation list with status 200.
     * onPageTouch(0) uses it to choose between a background refresh and a direct fetch.
     */
    private boolean recommendLoaded = false;
    private List<ActionInfo> actionList = new ArrayList<ActionInfo>(20);
    /**
     * Captured in getPageLayout and handed out by getPageIcon, so it stays null until a page
     * layout has been built.
     */
    private ImageView noContentImage=null;
    private boolean giftHasMore = true;
    /**
     * When false, a native game launch from the recent grid is recorded in the store right here,
     * before the app is started.
     */
    private boolean multiProcess = true;
    
    public GamesTabPage(MarketBaseActivity activity, boolean push) {
        super(activity, push);
        // Starts receiving onRecentGamesChanged callbacks at once. onStop removes this listener
        // and refresh adds it again.
        RecentGameStore.getInstance(getActivity()).registerListener(this);
        
        //设置是否是多进程标记
        ActivityManager activityManager = (ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningList = activityManager.getRunningAppProcesses();
        // More than one visible running process counts as multi-process. A null list or a single
        // entry leaves the flag false.
        if(runningList!=null&&runningList.size()>1)multiProcess=true;
        else multiProcess=false;
    }

    @Override
    protected void onInit() {
        // Caches the package manager that RecentGameHolder uses to load native app icons.
        packageManager = getActivity().getPackageManager();
        gameStore = RecentGameStore.getInstance(getActivity());
    }

    @Override
    public int getPageCount() {
        return TAB_TITLE_IDS.length;
    }

    @Override
    protected void relayoutTabBar() {
        // Builds a 42dp header (id 292) holding a clickable icon box, a 1dp bottom line and the
        // tab bar, with the view pager placed below it. The ids 291 and 292 are referenced by the
        // RIGHT_OF and BELOW rules further down, so changing them breaks the layout.
        RelativeLayout customRoot = new RelativeLayout(getActivity());
        customRoot.setId(292);
        int topBarHeight = getActivity().dpToPx(42.0f);
        RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
        rootLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(customRoot, rootLayoutParam);

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setId(291);
        // Clicks on this box reach onClick with id 291, which reports shortcut type 1 and opens
        // the main games tab.
        layout.setOnClickListener(this);
        int topPadding = getActivity().dpToPx(8.0f);
        layout.setPadding(getActivity().dpToPx(4.0f), topPadding, getActivity().dpToPx(12.0f), topPadding);
        ImageView icon = new ImageView(getActivity());
        icon.setImageDrawable(getActivity().getThemeDrawable(2131231424));

        int iconWidth = getActivity().dpToPx(40.0f);
        layout.addView(icon, new RelativeLayout.LayoutParams(iconWidth, iconWidth));
        RelativeLayout.LayoutParams layoutRightParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutRightParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutRightParam.addRule(RelativeLayout.CENTER_VERTICAL);
        customRoot.addView(layout, layoutRightParam);

        View bottomLine = new View(getActivity());

        bottomLine.setBackgroundDrawable(activity.getThemeDrawable(2131231199));
        RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getActivity()
                .dpToPx(1.0f));
        lineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        customRoot.addView(bottomLine, lineParam);

        View tabBar = getTabBar();
        tabBar.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams tabBarParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Leaves the left edge to the icon box, so the tabs fill only the rest of the header
        // width.
        tabBarParam.addRule(RelativeLayout.RIGHT_OF, 291);
        customRoot.addView(tabBar, tabBarParam);

        RelativeLayout.LayoutParams pagerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        pagerParam.addRule(RelativeLayout.BELOW, 292);
        View viewPager = getViewPager();
        viewPager.setBackgroundColor(Color.TRANSPARENT);
        viewPager.setFocusableInTouchMode(true);

        addView(viewPager, pagerParam);

    }

    @Override
    public CharSequence getTabTitle(int position) {
        // Throws for any position outside 0..2, because it indexes the title array without a
        // check.
        return getActivity().getThemeString(TAB_TITLE_IDS[position]);
    }

    @Override
    public boolean isPageLocked(int index) {
        // For the first page only, the cached recommendation list is parsed at once so the page
        // can show without waiting. Other indexes go straight to the base class.
        if(index == 0) {
            // Reset before each attempt, so a failed cache parse sends onPageTouch(0) down the
            // direct-fetch path.
            recommendLoaded = false;
            DesktopRecommendGameRequest request = new DesktopRecommendGameRequest(getActivity());
            // The request writes its results into recommendList and recommendItems, asking for 40
            // entries from offset 0.
            request.setInput(0, 40).setOutput(recommendList,recommendItems);
            CacheSaveTask task = new CacheSaveTask(getActivity(), "DESKTOP_RECOMMEND_GAME_LIST_v311");
            // Cleared before parsing, so the cache contents replace anything loaded earlier
            // instead of being appended.
            recommendList.clear();
            int statusCode = request.parseRaw(task.loadCache());
            if(statusCode == 200 && recommendList.size() >= 0) {
                recommendLoaded = true;
                return true;
            }
        }

        return super.isPageLocked(index);
    }

    @Override
    public boolean onPageTouch(int index, View view) {
        // Loads the data for one page and returns whether it is ready. For pages 1 and 2, a
        // non-server error still counts as ready, and a server error returns false.
        switch(index) {
            case 0:
            {

                recentGames.clear();
                // Takes a fresh snapshot of the store so the recent grid shows current data before
                // the recommendations load.
                recentGames.addAll(gameStore.getRecentGames());
                if(recommendLoaded) {
                    gameStore.setSuppressRefresh(false);
                    // The cached list is already showing, so the network refresh runs off the
                    // calling thread. The adapter itself is updated later on the UI thread through
                    // post2.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<AppInfo> apps = getMyGameRecommendInfos();
                            // An empty network result falls back to the cached recommendList, so
                            // the grid is never cleared by an empty response.
                            if(apps.size() == 0) {
                                apps.addAll(0, recommendList);
                            }
                            if(recommendAdapter != null) {
                                recommendAdapter.updateAppsAndGifts(apps, recommendItems);
                            }

                        }
                    });

                } else {
                    // With no recent games the store is told to suppress refresh, and with at
                    // least one it is not.
                    gameStore.setSuppressRefresh(recentGames.size() > 0 ? false : true);

                    // Without cached data the fetch runs on the calling thread, and its results
                    // are appended to recommendList before the view builds its adapter from that
                    // list.
                    List<AppInfo> appList = getMyGameRecommendInfos();
                    recommendList.addAll(appList);

                }
                return true;
            }
            case 1:
            {
                List<RecentGameInfo> originGameList = gameStore.getAllRecentGames();
                // Copies the store's list so that walking it is not affected by later changes to
                // the store.
                List<RecentGameInfo> gameList = new ArrayList<RecentGameInfo>(originGameList);
                giftList = new ArrayList<GiftInfo>();
                // These package names are also passed to the gift adapter in getGiftCenterView, so
                // that view depends on this step having run.
                recentPackageNames = new ArrayList<String>(gameList.size());
                for(int i = 0; i < gameList.size(); i++) {
                    recentPackageNames.add(gameList.get(i).getPackageName());
                }
                GiftCenterListRequest request = new GiftCenterListRequest(getActivity());
                request.setCallback(new GiftDataCallback(10));
                request.setPath(getPath());
                // Asks for the first 20 gifts for the played packages and fills giftList. Cache
                // refreshes arrive through GiftDataCallback with refresh kind 10.
                int statusCode = request.setInput(recentPackageNames, 0, 20).setOutput(giftList).send();
                if(200 == statusCode) {
                    // Stores whether the server has more gifts. The gift adapter is built with
                    // this flag.
                    giftHasMore = request.hasMore();
                    return true;
                } else if(!ProtocolRequest.isServerError(statusCode))
                    return true;

            }
            // Only a server error reaches here, and it ends in the final return false.
            break;
            case 2:
            {

                AppDataCallback appdatacallback = new AppDataCallback();
                ActionListLoader loader = new ActionListLoader(activity);
                loader.setCallback(appdatacallback);
                loader.setPath(getPath());
                // Fills actionList with the first 20 actions. Cache refreshes go to
                // AppDataCallback.
                int statusCode = loader.setInput(0, 20).setOutput(actionList).send();
                if(200 == statusCode) {
                    return true;
                }
                if(ProtocolRequest.isServerError(statusCode)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Receives refreshed action data from the page-2 loader. It expects args[0] to be the
     * ActionInfo list and ignores the change kind.
     */
    class AppDataCallback implements ProtocolRequest.ProtocolCallback {

        @Override
        public void onPrepare() {
        }

        @Override
        public void onCacheRefreshed(final int changeKind, final Object... args) {
            if(args == null) {
                return;
            }
            if(args.length >= 1) {
                // Null until page 2's view is created, so a refresh that arrives earlier is
                // dropped.
                if(appListAdapter != null) {
                    appListAdapter.replaceItems((List<ActionInfo>)args[0]);
                }
            }
        }
    }

    /**
     * Receives refreshed recommendations. args[0] holds apps, and an optional args[1] holds cards.
     */
    class RecommendDataCallback implements ProtocolRequest.ProtocolCallback {

        @Override
        public void onPrepare() {
        }

        @Override
        public void onCacheRefreshed(final int changeKind, final Object... args) {
            if(args == null) {
                return;
            }
            // With both lists present, apps and cards are replaced together. The block below then
            // replaces the apps a second time and leaves the cards as they are.
            if(args.length >= 2) {

                if(recommendAdapter != null) {
                    recommendAdapter.updateAppsAndGifts((List<AppInfo>)args[0], (List<NamedValueInfo>)args[1]);

                }
            }
            if(args.length >= 1) {
                if(recommendAdapter != null) {
                    recommendAdapter.updateApps((List<AppInfo>)args[0]);
                }
            }
        }
    }

    /**
     * Sends a recommendation request for 40 entries into fresh lists and returns the apps. The
     * cards are stored in recommendItems so callers can read them straight after this call.
     */
    private List<AppInfo> getMyGameRecommendInfos() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        List<NamedValueInfo> items = new ArrayList<NamedValueInfo>();

        DesktopRecommendGameRequest request = new DesktopRecommendGameRequest(getActivity());
        request.setCallback(new RecommendDataCallback());
        request.setPath(getPath());
        request.setInput(0, 40).setOutput(apps,items).send();

        // Replaces the field reference rather than copying into it. The adapter keeps its own
        // copies, so it does not change until an update method is called.
        recommendItems = items;
        return apps;
    }


    /**
     * Sends an analytics event for the given shortcut type on a background executor. Types 1 and 2
     * come from onClick, and type 3 comes from the gift list's more button.
     */
    private void reportShortcutUse(final int type) {

        ExecutorTask.execute(new Runnable() {
            @Override
            public void run() {
                OnlineAnalysis request = new OnlineAnalysis(getActivity());
                request.setPath(getPath());
                request.setInput("BK_ShORT_CUT_GAME", type).send();
            }
        });
    }

    @Override
    public View createPageView(int index) {
        // Without a live activity no view can be built, so the caller gets null.
        if(getActivity() == null) {
            return null;
        }

        switch(index) {
            case 0:
            {
                // Page 0 is one scroll view. It holds the container (id 0x10001) with the empty
                // text and recent grid, then a divider (0x10003), then a label bar (0x10002), then
                // the recommend grid (0x10004), and finally a hidden more-games link. Each element
                // is placed BELOW the id before it.
                ScrollView scrollView = new ScrollView(getActivity());
                scrollView.setVerticalScrollBarEnabled(false);
                RelativeLayout recentLayout = new RelativeLayout(getActivity());
                scrollView.addView(recentLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                final RelativeLayout foo = new RelativeLayout(getActivity());
                foo.setId(0x00010001);

                emptyView = new TextView(getActivity());
                // The empty text and the recent grid always have opposite visibility.
                // onRecentGamesChanged keeps them in step later on.
                if( recentGames.size()<1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                
                emptyView.setText(getActivity().getString(2131559500));
                emptyView.setSingleLine();
                emptyView.setTextColor(getActivity().getColorRes(2131100091));
                emptyView.setGravity(Gravity.CENTER);
                emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166026));
                RelativeLayout.LayoutParams emptyViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                emptyViewParams.topMargin = getActivity().dpToPx(60.0f);
                // Uses the 60dp top margin as bottom padding too, so the empty message is centred
                // in about 120dp of space.
                emptyView.setPadding(0, 0, 0, emptyViewParams.topMargin);
                
                foo.addView(emptyView, emptyViewParams);
                
                // Measures with an AT_MOST limit of 16,777,215 px, so every row is laid out, then
                // sets its own layout height to that measured height. The whole grid then sits
                // inside the outer ScrollView, which does the scrolling.
                recentGrid = new GridView(getActivity()) {
                    @Override
                    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1 << 24) - 1,
                                MeasureSpec.AT_MOST));
                        getLayoutParams().height = getMeasuredHeight();
                    };
                };
                if( recentGames.size()<1) {
                    recentGrid.setVisibility(View.GONE);
                } else {
                    recentGrid.setVisibility(View.VISIBLE);
                }
                recentGrid.setSelector(getActivity().getDrawableRes(2131231640));
                // Returning true for ACTION_MOVE keeps move events from the grid's own touch
                // handling. Taps still reach the item click listener.
                recentGrid.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_MOVE ? true : false;
                    }
                });
                int itemWidth = getActivity().dpToPx(72.0f);
                recentGrid.setColumnWidth(itemWidth);
                recentGrid.setHorizontalScrollBarEnabled(false);
                recentGrid.setVerticalScrollBarEnabled(false);
                recentGrid.setStretchMode(GridView.STRETCH_SPACING);
                recentGrid.setNumColumns(4);
                recentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {

                        // Guards against clicks that arrive after recentGames was replaced by a
                        // shorter list, or after the activity has gone.
                        if(position >= recentGames.size() || getActivity() == null) {
                            return;
                        }
                        final RecentGameInfo game = recentGames.get(position);
                        if( game==null ) {
                            return;
                        }
                        
                        AdStatistics.getInstance().reportClicked(game);
                        
                        // Native games are started by package name. H5 games open
                        // CooperateQuickIconActivity with their stored launch info string, and
                        // nothing happens if that string is empty.
                        if(!game.isH5()) {

                            // In multi-process mode this launch is not recorded here.
                            if(!multiProcess){
                                gameStore.recordLaunch(game.getPackageName(),
                                        System.currentTimeMillis());
                            }
                            getActivity().launchAppTracked(game.getPackageName(), game.getLaunchTime());
                        } else {
                            MarketApplication market = MarketApplication.getInstance();
                            if( market ==null ) {
                                return;
                            }
                            if( StringUtils.isEmpty(game.getLaunchInfoStr() ) ){
                                return;
                            }

                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.setClass(market, CooperateQuickIconActivity.class);
                                intent.putExtra("KEY_ICON_LAUNCHINFO", game.getLaunchInfoStr());
                                intent.putExtra("KEY_LAUNCH_FROM", 24);
                                getActivity().startActivity(intent);

                                // The launch time is recorded on a background executor after the
                                // activity has been started.
                                ExecutorTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        gameStore.recordLaunch(game.getPackageName(),
                                                System.currentTimeMillis());
                                    }
                                });
                            

                        }
                    }
                });

                int padding = getActivity().dpToPx(8.0f);
                recentGrid.setPadding(padding, 0, padding, 0);

                // The adapter copies recentGames at creation. Later changes reach it only through
                // updateApps.
                recentAdapter = new GameListAdapter(recentGames, GameListAdapter.APPS_MODE);
                recentGrid.setAdapter(recentAdapter);
                RelativeLayout.LayoutParams recentGridParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                foo.addView(recentGrid, recentGridParam);
                recentLayout.addView(foo, recentGridParam);
                
                View view = new View(getActivity());
                view.setId(0x00010003);
                view.setBackgroundDrawable(activity.getThemeDrawable(2131231199));
                // A 2px divider placed below the recent-games container, id 0x10001.
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
                lineParams.addRule(RelativeLayout.BELOW, 0x00010001);
                recentLayout.addView(view, lineParams);

                RelativeLayout bar = new RelativeLayout(getActivity());
                bar.setId(0x00010002);

                TextView likes = new TextView(getActivity());
                // The label is a literal string here, not a resource, and sits at the left of the
                // bar.
                likes.setText("猜你喜欢");
                likes.setTextColor(getActivity().getColorRes(2131100099));
                likes.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166026));
                RelativeLayout.LayoutParams likesParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                likesParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                bar.addView(likes, likesParam);

                TextView more = new TextView(getActivity());
                more.setOnClickListener(this);
                // Shares id 0x10005 with the hidden link below. Both route through the same
                // onClick branch, which reports type 2.
                more.setId(0x00010005);
                more.setText("更多游戏");
                more.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166026));
                more.setTextColor(getActivity().getThemeColor(2131099861));
                RelativeLayout.LayoutParams moreParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                moreParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bar.addView(more, moreParam);
                RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                barParam.addRule(RelativeLayout.BELOW, 0x00010003);
                barParam.leftMargin = getActivity().dpToPx(11.0f);
                barParam.rightMargin = barParam.leftMargin;
                barParam.topMargin = getActivity().dpToPx(7.0f);
                barParam.bottomMargin = getActivity().dpToPx(4.0f);
                recentLayout.addView(bar, barParam);

                GridView recommendGrid = new GridView(getActivity()) {
                    @Override
                    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1 << 24) - 1,
                                MeasureSpec.AT_MOST));
                        getLayoutParams().height = getMeasuredHeight();
                    };
                };
                recommendGrid.setId(0x00010004);
                recommendGrid.setSelector(getActivity().getDrawableRes(2131231640));
                recommendGrid.setColumnWidth(itemWidth);
                recommendGrid.setHorizontalScrollBarEnabled(false);
                recommendGrid.setVerticalScrollBarEnabled(false);
                recommendGrid.setStretchMode(GridView.STRETCH_SPACING);
                recommendGrid.setNumColumns(4);
                int bottomPadding = getActivity().dpToPx(16.0f);
                recommendGrid.setPadding(padding, 0, padding, bottomPadding);

                // Copies recommendList and recommendItems as they are at this point. This is why
                // onPageTouch(0) fills recommendList before the view is built.
                recommendAdapter = new GameListAdapter(recommendList, recommendItems,GameListAdapter.APPS_GIFTS_MODE);
                recommendGrid.setAdapter(recommendAdapter);
                RelativeLayout.LayoutParams recommendGridParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                recommendGridParam.addRule(RelativeLayout.BELOW, 0x00010002);
                recentLayout.addView(recommendGrid, recommendGridParam);

                TextView moreGames = new TextView(getActivity());
                moreGames.setText("更多游戏");
                // Starts hidden, and nothing in this class makes it visible. Its id still lets it
                // use the same click path as the bar link.
                moreGames.setVisibility(View.GONE);
                moreGames.setOnClickListener(this);
                moreGames.setTextColor(getActivity().getThemeColor(2131099861));
                moreGames.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166026));
                int moreGamesPadding = getActivity().dpToPx(12.0f);
                moreGames.setId(0x00010005);
                moreGames.setPadding(0, moreGamesPadding, 0, moreGamesPadding);
                moreGames.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams moreGamesUseParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                moreGamesUseParam.addRule(RelativeLayout.BELOW, 0x00010004);
                moreGamesUseParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                recentLayout.addView(moreGames, moreGamesUseParam);

                return scrollView;
            }

            case 1:
                return getGiftCenterView();
            case 2:
                appListView = new MarketListView(activity);
                appListView.setBackgroundDrawable(activity.getThemeDrawable(2131230907));
                // Built with refresh pending over actionList, which onPageTouch(2) filled.
                appListAdapter = new ActionListAdapter2(activity, actionList, appListView, StatsReporter.getPath());
                appListAdapter.setRefreshPending(true);
                appListView.setAdapter(appListAdapter);
                appListView.setFadingEdgeLength(0);
                return appListView;
        }
        return null;
    }

    private View getGiftCenterView() {
        // Builds the gift list from giftList and recentPackageNames, both set in onPageTouch(1),
        // so this must run after that page was loaded.
        giftListView = new MarketListView(activity);
        giftListView.setId(0x00020001);
        giftListView.setBackgroundDrawable(activity.getThemeDrawable(2131230907));
        // Uses the gift type 2, a page size of 10, and the more-flag captured from the last
        // successful request.
        giftAdapter = new HotGiftAdapter(getActivity(), giftList, giftListView, getPath(), 2, 10,giftHasMore) {

        };
        // Auto-loading is off, so further gifts come only through the more button, which opens the
        // gift category screen.
        giftAdapter.setAutoLoadEnabled(false);
        giftListView.setAdapter(giftAdapter);
        giftAdapter.setMoreClickListener(new HotGiftAdapter.MoreClickListener() {

            @Override
            public void onMoreClick() {

                reportShortcutUse(3);
                Intent intent = new Intent(getActivity(), GiftCategoryActivity.class);
                intent.putExtra("EXTRA_GIFT_TYPE", 2);
                intent.putExtra("ENTER_GIFT_TYPE", 1);
                intent.putExtra("EXTRA_BACK2PARENT", true);
                activity.startActivity(intent);
            }
        });

        // Passes the recent package names so the adapter's own requests stay limited to games the
        // user has played.
        giftAdapter.updateItems(recentPackageNames);
        return giftListView;
    }

    /**
     * Forwards refreshed gift data to the adapter. The refresh kind passed to the constructor is
     * only stored.
     */
    public class GiftDataCallback implements ProtocolRequest.ProtocolCallback {
        private int refreshKind;

        public GiftDataCallback(int refreshKind) {
            this.refreshKind = refreshKind;
        }

        @Override
        public void onPrepare() {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onCacheRefreshed(final int changeKind, final Object... args) {
            Logger.info("[onCacheRefreshed] with GiftList");
            // Needs at least one argument, and args[0] is taken as the GiftInfo list.
            if(args == null || args.length < 1) {
                return;
            }
            final List<GiftInfo> itemList = (List<GiftInfo>)args[0];
            // A null list, or a refresh that arrives before the gift view exists, is dropped.
            if(itemList != null && giftAdapter != null) {
                giftAdapter.replaceItems(itemList);
            }
        }
    }

    @Override
    public ImageView getPageIcon(int position) {
        return noContentImage;
    }
    
    @Override
    public View getPageLayout(int position) {
        View layoutView = activity.inflateView(2131427401);
        TextView loginButton = (TextView) layoutView.findViewById(2131296485);
        TextView textView = (TextView) layoutView.findViewById(2131297948);
        noContentImage = (ImageView)layoutView.findViewById(2131297003);
        
        loginButton.setText(2131559263);
        loginButton.setBackgroundDrawable(activity.getThemeDrawable(2131231311));
        loginButton.setPadding(activity.dpToPx(5.0f), 0, activity.dpToPx(5.0f), 0);
        textView.setText(2131558927);
        Drawable drawable = NoContentImageManager.getInstance(activity).getNoContentImgDrawable(1, true );
        if( drawable!=null ) {
            // Only bitmap drawables are resized. Any other drawable is set at its layout's
            // existing size.
            if( drawable instanceof BitmapDrawable ) {
                // The bitmap is sized at one third of its pixels scaled by screen density. For
                // example, a 300x240 bitmap at density 2 gets a 200x160 px layout.
                float density = getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams lp = noContentImage.getLayoutParams();
                
                Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
                if( bmp!=null ) {
                    int height = (int) (bmp.getHeight()*density/3f);
                    int width = (int) (bmp.getWidth()*density/3f);
                    lp.height=height;
                    lp.width=width;
                    noContentImage.setLayoutParams(lp);
                }
                
                
            }
            noContentImage.setImageDrawable(drawable);
        }
        layoutView.findViewById(2131296458).setVisibility(View.GONE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The main-activity intent travels inside a wrapper intent under
                // EXTRA_MAIN_INTENT, with NEW_TASK set on the wrapper.
                Intent mainintent = new Intent(getActivity(), MainActivity.class);
                mainintent.putExtra("TAB_INDEX", 0);
                mainintent.putExtra("EXTRA_FORCE_SWITCH", true);
                mainintent.putExtra("EXTRA_CLOSE_MENU", true);
                mainintent.putExtra("EXTRA_CLEAR_TOP", true);

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_MAIN_INTENT", mainintent);
                MainActivity.startWithIntent(getActivity(), intent);
            }

        });
        return layoutView;
    }

    @Override
    public boolean canPreloadPage(int position) {
        // A page can be preloaded only once its list holds data. Page 1 reads giftList, which is
        // set in onPageTouch(1).
        switch(position) {
            case 0:

                return recommendList.size() > 0;
            case 1:
                return giftList.size() > 0;
            case 2:
                return actionList.size() > 0;
        }
        return super.canPreloadPage(position);
    }

    @Override
    public void loadPage(int position) {

    }

    @Override
    public void scrollToTop(int position) {

    }

    @Override
    public void onStop() {
        // Stops store callbacks and gift adapter listeners. An exception while removing the gift
        // listeners is printed and otherwise ignored.
        super.onStop();
        RecentGameStore.getInstance(getActivity()).unregisterListener(this);
        try {
            if(giftAdapter != null) {
                giftAdapter.unregisterListeners();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public void refresh() {
        // Registers again after onStop. When the recent grid exists, it also reloads recentGames
        // from the store and pushes the list to the adapter before the base refresh.
        RecentGameStore.getInstance(getActivity()).registerListener(this);
        if(recentAdapter != null) {
            recentGames.clear();
            recentGames.addAll(gameStore.getRecentGames());
            recentAdapter.updateApps(recentGames);
        }
        super.refresh();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        
    }

    @Override
    public void onRecentGamesChanged(final List<RecentGameInfo> games) {
        // Events can arrive on any thread, so the UI work is posted to the activity. A missing
        // activity or a null list drops the event.
        if(activity == null || games == null) {
            return;
        }
        activity.post2(new Runnable() {
            @Override
            public void run() {
                
                // Keeps the empty text and the grid mutually exclusive. The null checks cover
                // events that arrive before page 0's view exists.
                if( games.size()>0 ) {
                    if( emptyView!=null )  emptyView.setVisibility(View.GONE);
                    if( recentGrid!=null) recentGrid.setVisibility(View.VISIBLE);
                }  else {
                    if( emptyView!=null )  emptyView.setVisibility(View.VISIBLE);
                    if( recentGrid!=null) recentGrid.setVisibility(View.GONE);
                }
                
                // Points the click handler at the new list, so positions match what the adapter
                // shows after it updates.
                recentGames = games;
                if(recentAdapter != null) {
                    recentAdapter.updateApps(games);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Id 291 is the header icon box and reports type 1. Id 0x10005 is a more-games link and
        // reports type 2. Any other id is ignored.
        int id = v.getId();
        if(id != 291) {
            if(id == 0x00010005) {
                reportShortcutUse(2);
                openGameTab();
            }
        } else {
            reportShortcutUse(1);
            openGameTab();
        }
    }

    // 跳转到主界面的游戏标签页
    private void openGameTab() {
        // Asks the main activity to switch to tab index 2 through the same wrapper-intent format
        // as the no-content button. Here the NEW_TASK flag is not added.
        Intent mainintent = new Intent(getActivity(), MainActivity.class);
        mainintent.putExtra("TAB_INDEX", 2);
        mainintent.putExtra("EXTRA_FORCE_SWITCH", true);
        mainintent.putExtra("EXTRA_CLOSE_MENU", true);
        mainintent.putExtra("EXTRA_CLEAR_TOP", true);

        Intent intent = new Intent();
        intent.putExtra("EXTRA_MAIN_INTENT", mainintent);
        MainActivity.startWithIntent(getActivity(), intent);
    }

    @Override
    protected boolean isPageEnabled(int index) {
        return true;
    }

    /**
     * One recent-game grid cell that shows a name and an icon loaded through ImageLoader4. The
     * icon key is the icon URL for H5 games and the package name otherwise, and currentKey tracks
     * the key last requested.
     */
    class RecentGameHolder extends BaseItem<RecentGameInfo> implements ImageLoader4.ImageCallback, PageRootView {

        private View itemView;
        private TextView nameView;
        private ImageView iconView;
        private Object currentKey;
        /**
         * Set when the error path found the icon in DrawableCache. showDrawable then skips the
         * rebind.
         */
        private boolean iconFromCache = false;
        protected ImageLoader4 iconLoader;

        public RecentGameHolder(MarketBaseActivity activity, ListItemController controller,
                RecentGameInfo pack) {
            super(activity, pack, controller);
            initViews45();
            iconLoader = ImageLoader4.getInstance(activity);
        }

        private void initViews45() {
            itemView = getActivity6().inflateView(2131427644);
            iconView = (ImageView)itemView.findViewById(R.id.icon);
            itemView.findViewById(2131297989).setVisibility(View.GONE);
            nameView = (TextView)itemView.findViewById(2131297287);
            
        }

        @Override
        public View getRootView() {
            return itemView;
        }

        @Override
        public void initViews() {
            // Cancels any icon load still pending for this holder's current key.
            iconLoader.cancel(currentKey, this);
        }

        @Override
        public Drawable getErrorDrawable(Object object) {
            Drawable d = DrawableCache.getDrawable(object);
            if(d != null) {
                iconFromCache = true;
            }
            return d;
        }

        public void bindName() {
            if( nameView!=null ) {
                nameView.setText(getData3().getName());
            }
            
        }

        /**
         * Reports true when DrawableCache already holds a drawable for this game's icon URL.
         */
        @Override
        protected boolean needsRefresh() {
            return DrawableCache.getDrawable(getData3().getIconUrl()) != null;
        }

        @Override
        public Drawable getLoadingDrawable(Object object) {
            Drawable d = null;
            // An H5 icon is first looked up locally under the hash code of its URL, and it is
            // downloaded from the URL only when that lookup fails. A native icon comes from the
            // package manager, and an uninstalled package gives null.
            if(getData3().isH5()) {
                String iconName = String.valueOf(object.hashCode());
                Drawable tmpDrawable = ImageLoader4.loadIcon(getActivity6(), iconName, false);
                if(tmpDrawable != null) {
                    return tmpDrawable;
                }

                d = ImageLoader4.loadUrlDrawable(getActivity6(), iconName, (String)object, false);
            } else {
                try {
                    d = packageManager.getApplicationIcon(getData3().getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    d = null;
                }
            }
            return d;
        }

        @Override
        public boolean needsLoad(Object object) {
            // Rejects load results for a key that this recycled holder no longer shows.
            if(object.equals(currentKey)) {
                return true;
            }
            return false;
        }

        @Override
        public void showDrawable(Object object, Drawable drawable) {
            // Ignores drawables for stale keys. A current one is cached and shown, and the cell is
            // rebound when it is visible and the drawable did not come from the cache.
            if(object.equals(currentKey)) {
                DrawableCache.putDrawable(object, drawable);
                DrawableCache.recycleDrawable(drawable);
                if(iconView != null) iconView.setImageDrawable(drawable);
                if(!iconFromCache && isItemVisible()) {
                    rebindIfNeeded();
                }
            }
        }

        @Override
        public void onShow() {
            // Starts a new load only when the key has changed, so showing the same game again does
            // not reload its icon. An empty URL or a null package name starts no load.
            iconFromCache = false;
            if(getData3().isH5()) {
                String key = getData3().getIconUrl();
                if(!StringUtils.isEmpty(key) && !key.equals(currentKey)) {
                    currentKey = getData3().getIconUrl();
                    iconLoader.display(currentKey, this);
                }
            } else {
                String key = getData3().getPackageName();
                if(key != null && !key.equals(currentKey)) {
                    currentKey = getData3().getPackageName();
                    iconLoader.display(currentKey, this);
                }
            }
        }

    }

    /**
     * One recommendation card in the recommend grid. Its image key is the item's value and its
     * image URL is the item's source, with no fallback key.
     */
    class RecommendCardHolder extends AbstractImageItem<NamedValueInfo> implements View.OnClickListener {
        public RecommendCardHolder(MarketBaseActivity activity, NamedValueInfo item,
                ListItemController controller) {
            super(activity, item, controller);
        }

        @Override
        public int getIconSize() {
            return getResources2().getDimensionPixelSize(2131165683);
        }

        @Override
        protected Object getImageKey() {
            if(getData3() == null) {
                return null;
            }
            return getData3().getValue();
        }

        @Override
        protected Object getFallbackKey() {
            return null;
        }

        @Override
        public String getImageUrl() {
            if(getData3() == null) {
                return null;
            }
            return getData3().getSource();
        }

        public void bindRootClick() {
            getRootView().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Object obj = getData3();
            // Only items that are AppBaseInfo2 can be launched. Before dispatching, the item
            // copies its fields into its own launch info, using launch source 25.
            if(!(obj instanceof AppBaseInfo2)) {
                return;
            }
            
            AppBaseInfo2 info = (AppBaseInfo2)obj;
            LaunchBaseInfo launchInfo = info.getLaunchBaseInfo();
            ((NamedValueInfo)getData3()).copyTo((LaunchDetailInfo)((NamedValueInfo)getData3()).getLaunchBaseInfo());
            ActionDispatcher.getInstance().dispatchLaunch(launchInfo,0,getActivity6(),25,info.getName());
        }
    }

    /**
     * Grid adapter with two modes. APPS_MODE shows RecentGameHolder cells for RecentGameInfo
     * items. APPS_GIFTS_MODE mixes AppItemHolder3 app cells with RecommendCardHolder cards,
     * placing each gift at the position given by its app id.
     */
    class GameListAdapter extends AdapterHost {
        /**apps的列表*/
        private List<AppInfo> apps = new ArrayList<AppInfo>();
        /**gift的列表*/
        private List<AppBaseInfo2> giftItems = new ArrayList<AppBaseInfo2>();
        /**显示模式：APPS_MODE 或 APPS_GIFTS_MODE*/
        private int mode = 0;
        static final int APPS_MODE = 1;
        static final int APPS_GIFTS_MODE = 2;

        /**
         * Copies the initial list. A null list or an unknown mode leaves mode at 0 and apps empty,
         * and createItem then only returns convertView.
         */
        public GameListAdapter(List<? extends AppInfo> initValues, int mode) {
            super(GamesTabPage.this.activity);
            if(initValues != null && (mode == APPS_MODE || mode == APPS_GIFTS_MODE)) {
                apps = new ArrayList<AppInfo>(initValues);
                this.mode = mode;

            }
           

        }
        public GameListAdapter(List<? extends AppInfo> initValues,List<? extends AppBaseInfo2> initGifts, int mode) {
            super(GamesTabPage.this.activity);
            if(initValues != null && (mode == APPS_MODE || mode == APPS_GIFTS_MODE)) {
                apps = new ArrayList<AppInfo>(initValues);
                this.mode = mode;

            }
            // Gift items are copied only in APPS_GIFTS_MODE. In any other mode the adapter shows
            // apps alone.
            if(giftItems != null && mode == APPS_GIFTS_MODE) {
                giftItems = new ArrayList<AppBaseInfo2>(initGifts);
            }
            

        }
        
        /**是否有附加的gift条目*/
        public boolean hasGiftItems() {
            return giftItems != null && giftItems.size() > 0 ? true : false;
        }
        /**
         * Replaces the app list on the UI thread and leaves gift items alone. A null list, or an
         * activity that has gone away, is ignored.
         */
        public void updateApps(final List<? extends AppInfo> appList) {
            if(appList == null||GamesTabPage.this.getActivity()==null) {
                return;
            }
            GamesTabPage.this.getActivity().post2(new Runnable() {

                @Override
                public void run() {
                    apps.clear();
                    apps.addAll(appList);
                    notifyDataSetChanged();
                }
            });
        }
        public void updateAppsAndGifts(final List<? extends AppInfo> appList, final List<? extends AppBaseInfo2> giftList) {
            if(appList == null||GamesTabPage.this.getActivity()==null) {
                return;
            }
            GamesTabPage.this.getActivity().post2(new Runnable() {
                
                @Override
                public void run() {
                    apps.clear();
                    apps.addAll(appList);
                    // An empty or null gift list keeps the current gifts, so an app-only update
                    // does not drop the cards.
                    if( giftList!=null&&giftList.size()!=0){
                        giftItems.clear();
                        giftItems.addAll(giftList);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        @Override
        public Object getItem(int position) {
            // A gift whose app id equals the position is returned directly. Otherwise each gift
            // placed before the position moves the app index down by one. For example, with one
            // gift at 2, position 5 returns apps.get(4) and position 1 returns apps.get(1).
            int removeNum = 0;
            if(hasGiftItems()) {
                for(AppBaseInfo2 gift : giftItems) {
                    if(position == gift.getAppId()) {
                        return gift;
                    }
                    // 减去排在前面的gift所占的位置
                    if(position > gift.getAppId() && position!=removeNum) {
                        removeNum++;
                    }
                }
            }
            return apps.get(position - removeNum);
        }

        @Override
        protected View getDataView(int position, View convertView, ViewGroup parentView) {
            return super.getDataView(position, convertView, parentView);
        }
        

        @Override
        protected int getDataViewType(int position) {
            // View type 3 is an app cell and type 4 is a card. Only a gift placed at this position
            // with version code 24 gets type 4. If several gifts match, the last one wins.
            int appType = 3;
            int giftType = 4;
            int available = appType;
            if(hasGiftItems()) {
                for(AppBaseInfo2 gift : giftItems) {
                    if(position == gift.getAppId()) {
                        // 版本号是24时按卡片展示，否则按照普通游戏展示；以最后一个匹配的gift为准
                        if(gift.getVersionCode() == 24) {
                            available = giftType;
                        } else {
                            available = appType;
                        }
                    }
                }
            }
            // The chosen type is used only while it is below getViewTypeCount() + 1. Otherwise the
            // base class decides.
            return ((available != -1 && available < getViewTypeCount() + 1) ? available : super
                    .getDataViewType(position));
        }
        @Override
        protected int isReady() {
            // Reports one more than the base class.
            return super.isReady()+1;
        }
        @Override
        protected PageRootView createItem(int position, PageRootView convertView) {
            // APPS_MODE casts items to RecentGameInfo, so apps must hold that subtype in this
            // mode. A recycled holder only gets new data, while a new one also gets its tag and
            // position.
            if(mode == APPS_MODE) {
                RecentGameInfo item = (RecentGameInfo)getItem(position);
                RecentGameHolder holder;
                if(convertView == null) {
                    holder = new RecentGameHolder(GamesTabPage.this.activity, this, item);
                    holder.getRootView().setTag(holder);
                    holder.updatePosition(position);
                } else {
                    holder = (RecentGameHolder)convertView;
                    holder.setData(item);
                }
                holder.bindName();
                return holder;
            } else if(mode == APPS_GIFTS_MODE) {
                // Positions outside the capped data count return null rather than reading past the
                // lists.
                if((position < 0) || (position >= getDataCount())) {
                    return null;
                }
                switch(getDataViewType(position)) {
                case 3:
                    
                        AppInfo item1 = (AppInfo)getItem(position);
                        AppItemHolder3 holder;
                        // A recycled view is reused only when it is the same holder type. A new
                        // holder gets the fixed title size and theme colour.
                        if(convertView != null && convertView instanceof AppItemHolder3) {
                            holder = (AppItemHolder3)convertView;
                            holder.setData(item1);
                        } else {
                            holder = new AppItemHolder3(GamesTabPage.this.getActivity(), item1, this);
                            holder.getRootView().setTag(holder);
                            holder.updatePosition(position);
                            holder.setTitleSize(TypedValue.COMPLEX_UNIT_PX, GamesTabPage.this.getActivity().getDimenPixelSize(
                                    2131166024));
                            holder.setTitleColor(GamesTabPage.this.getActivity().getThemeColor(2131100088));
                        }
                        if(item1 != null && holder != null) {
                            holder.setTitle(item1.getName());
                        }
                        holder.attachClickListener();
                        return holder;
                    
                case 4:
                   
                        NamedValueInfo valueInfo = (NamedValueInfo) getItem(position);
                        RecommendCardHolder holder2;
                        if(convertView != null && convertView instanceof RecommendCardHolder) {
                            holder2 = (RecommendCardHolder) convertView;
                            holder2.setData(valueInfo);
                        } else {
                            holder2 = new RecommendCardHolder(GamesTabPage.this.getActivity(), valueInfo, this);
                            holder2.getRootView().setTag(holder2);
                            holder2.updatePosition(position);
                            holder2.setTitleSize(TypedValue.COMPLEX_UNIT_PX, GamesTabPage.this.getActivity().getDimenPixelSize(
                                    2131166024));
                            holder2.setTitleColor(GamesTabPage.this.getActivity().getThemeColor(2131100088));

                        }
                        if(valueInfo != null && holder2 != null) {
                            holder2.setTitle(valueInfo.getTitle());
                        }
                        holder2.bindRootClick();
                        return holder2;
                }
                // Any other view type gets the recycled view back unchanged.
                return convertView;
            }
            return convertView;
        }

        @Override
        public int getDataCount() {
            // Counts apps plus gifts and caps the total at 20, so 18 apps and 3 gifts show as 20
            // cells.
            int count = 0;
            if(hasGiftItems()) {
                count += apps.size() + giftItems.size();
            } else {
                count += apps.size();
            }
            return count > 20 ? 20 : count;
        }

        

        @Override
        protected int loadPage(int page, int pageSize) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean needsRefresh() {
            return false;
        }

        @Override
        public View getFooterView(int dataCount, View pFooterView, ViewGroup parent) {
            return null;
        }

    }
     @Override
     public long getRootUiNode() {
     // Fixed UI node id for this tab. Each page id and each item id below is tied to its index,
     // and unknown indexes give 0.
     return 0x029D0000L;
     }
     @Override
     public long getPageId(int index) {
     switch(index) {
     case 0:
     return 0x029E0000L;
     case 1:
     return 0x029F0000L;
     case 2:
     return 0x02A00000L;
     }
     return 0;
     }
     @Override
     public long getItemId2(int index) {
     switch(index) {
     case 0:
     return 0x029D0001L;
     case 1:
     return 0x029D0002L;
     case 2:
     return 0x029D0003L;
     }
     return 0;
     }

}
