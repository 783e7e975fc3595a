/*
 * Runs the market's search screen: a search bar, an idle page of hot words, history and special
 * picks, a suggestion list while typing, and a paged result list after a search. Typing goes
 * through afterTextChanged, which sets searchState and asks for suggestions from the server in
 * instant mode or from SearchManager's cached keyword lists in local mode. updateSearchState then
 * shows the panels for states 0 to 3. A search runs performSearch, doSearch, applySearchResult,
 * which records history and makes appPageView load results with SearchResultProtocol before
 * createContentView builds AppResultAdapter. Keyword data arrives from SearchManager and is
 * refreshed through updateNotify, and history is saved as a JSON array in AppPrefs on pause.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerSRDialogInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchSearchInfo;
import com.priravan.market.model.MediaSearchBaseInfo;
import com.priravan.market.model.RelatedKeywordInfo;
import com.priravan.market.model.SearchResultFeedback;
import com.priravan.market.model.SearchResultNewsInfo;
import com.priravan.market.model.SearchResultVideoInfo;
import com.priravan.market.model.TextLinkTipInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.SearchRecommendProtocol;
import com.priravan.market.net.protocol.SearchResultProtocol;
import com.priravan.market.net.protocol.SuggestInfoProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.DownloadIntroducerAppInfoHolder;
import com.priravan.market.ui.holder.DownloadIntroducerThumbnailsHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.HistorySearchInfoHolder;
import com.priravan.market.ui.holder.SuggestSearchHolder;
import com.priravan.market.ui.holder.InstalledAppHolder;
import com.priravan.market.ui.holder.RelatedSearchHolder;
import com.priravan.market.ui.holder.SearchResultNewsHolder;
import com.priravan.market.ui.holder.SearchResultVideoHolder;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

import com.priravan.market.ui.holder.HotSearchInfoHolder;
import unnamed.TabBadgeView;
import com.priravan.market.ui.holder.SuggestHolder;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.ui.widget.AndroidBugSearchWorkaround;
import unnamed.ActionBar;
import unnamed.StatefulFrameLayout;
import com.priravan.market.ui.widget.ReturnGesture;
import unnamed.DrawableUtils;
import unnamed.ViewUtils;
import com.priravan.market.util.SystemStatusBar;
import unnamed.DrawableUtils2;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.DeviceUtils;
import unnamed.AdStatistics;
import unnamed.StatsReporter;
import unnamed.TitleUtils;
import unnamed.BackgroundExecutor;
import com.priravan.market.control.DownloadManager;
import unnamed.AppSessionState;
import unnamed.ActionDispatcher;
import unnamed.NoContentImageManager;
import com.priravan.market.control.SearchManager;
import unnamed.AdViewFactory;
import unnamed.FeedExpressAd;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.model.InstantSearchInfo;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.net.protocol.InstantSearchProtocol;
import com.priravan.common.ui.widget.FlowLayout;
import com.priravan.common.ui.widget.ImageItem;
import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.NavigationTitleBar;
import unnamed.TagMenuView;

/**
 * The activity is its own listener for action-bar items, text edits, clicks, keys, download-count
 * changes and SearchManager keyword updates, so most callbacks below are reached from views and
 * managers wired up in setupSearchBarView, createSearchLayout and onCreate.
 */
public class SearchActivity extends MarketBaseActivity implements ActionBar.OnActionItemClickListener, TextWatcher,
        View.OnClickListener, View.OnKeyListener, DownloadManager.DownloadTaskCountObserver, SearchManager.KeywordsObserver {
    /**
     * Static, so the value is shared by every instance of the activity; doSearch sets it just
     * before applySearchResult, which only proceeds when the keyword it gets equals this value,
     * and suggestion holders receive it as the query.
     */
    private static String currentKeyword;
    private RelativeLayout.LayoutParams contentLayoutParams;
    private ActionBar actionBar;
    private ImageView backgroundView;
    private ActionBar secondaryActionBar;
    private RelativeLayout searchHotLayout;
    private ViewGroup hotContainer;
    private LinearLayout hotRowLayout;
    private LinearLayout hotBottomLayout;
    private FlowLayout hotFlowLayout;
    private RelativeLayout moreButton;
    private ImageView refreshIcon;
    private View hotTitleView;
    private View hotDivider;
    private RelativeLayout historyContainer;
    private FlowLayout historyFlow;
    /** 推荐词列表 **/
    private List<SearchKeywordsInfo> hotWords;
    private List<HotSearchInfoHolder> hotItemViews;
    private TextView clearHistoryButton;
    private List<String> historyList;
    private RelativeLayout resultContainer;
    private MarketImageView emptyImage;
    private ListView keywordListView;
    private LinearLayout suggestHeader;
    /** 排行榜列表 **/
    private List<String> localKeywords;
    private List<SearchKeywordsInfo> hotWordsDefault;
    private List<SearchKeywordsInfo> specialHotWords;
    private ReturnGesture helper;
    private SearchResultFeedback searchResult;
    private Animation rotateAnimation;
    private Animation slideInAnimation;
    private Animation fadeInAnimation;
    private Animation alphaAnimation;
    /**
     * Read from EXTRA_ACTIONBAR_TYPE with default 1; setupSearchBar builds a NavigationTitleBar
     * for 1 and a TagMenuView for 2, and setupContentView picks which child to fade in by the same
     * value.
     */
    private int _actionBarType;
    private RelativeLayout contentRoot;
    private int spacing;
    private int padding;
    private KeywordListAdapter resultAdapter;
    private LocalSuggestAdapter suggestAdapter;
    private SuggestHolder currentSuggestView;
    private List<SuggestHolder> suggestViews = new ArrayList<SuggestHolder>();
    /**
     * Maps lowercased typed text to a keyword that searchLocalSuggest sends to
     * SuggestInfoProtocol; replaced wholesale by updateNotify under a lock on the current map.
     */
    private Map<String, String> suggestCache;
    /**
     * Instant-suggestion responses cached by the exact typed text; searchSuggest fills it only on
     * a 200 reply and reads it before any network request.
     */
    private Map<String, InstantSearchInfo> suggestResults;
    private String suggestKeyword;
    /**
     * Texts or keywords whose suggestion request is in flight, so repeated typing of the same text
     * starts at most one request at a time.
     */
    private List<String> pendingRequests;
    private StatefulFrameLayout appPageView;
    private MarketListView searchResultList;
    private AppResultAdapter appResultAdapter;
    private List<AppInfo> appList;
    private List<AppInfo> fallbackAppList;
    private List<TextLinkTipInfo> extraList;
    private HashMap<Integer, MediaSearchBaseInfo> extraItemMap;
    private List<AppInfo> secondAppList;
    private List<RelatedKeywordInfo> topBannerList;
    private List<BannerInfo> recommendCards;
    private BannerSRDialogInfo bannerDialogInfo;
    private List<AppInfo> recommendApps;
    private View bottomOverlayView;
    private InstalledAppHolder recommendHeaderAdapter;
    private View recommendHeaderView;
    /**
     * Recommend mode copied from the last search response; createContentView shows the recommend
     * header only when it is 1, and AppResultAdapter.filterItem switches rules when it is not 0.
     */
    private AtomicInteger recommendFlag;
    private RelativeLayout hotContentLayout;
    private boolean fromDetail;
    /**
     * Search type held by performSearch while the keyboard hides; searchReceiver passes it to
     * doSearch once the hide result arrives.
     */
    private int pendingSearchMode;
    private String statPath;
    private AppPrefs settings;
    private String searchKeyword;
    private RelativeLayout searchBar;
    private ImageView backButton;
    private ImageView clearIcon;
    private EditText searchInput;
    private TextView searchButton;
    private LinearLayout searchButtonLayout;
    private RelativeLayout searchIconLayout;
    /**
     * Starts at -1 and is overwritten by applySearchResult with the search type, which is then
     * sent with the first result request and to every paged request through AppResultAdapter.
     */
    private int selectedPosition = -1;
    /**
     * Panel state read by updateSearchState: 0 idle page with hot words and history, 1 suggestion
     * list, 2 empty image, 3 result page.
     */
    private int searchState = 0;
    /**
     * Set by doSearch at entry and cleared when it finishes or bails out, so a second search
     * started while one is in progress is ignored.
     */
    private AtomicBoolean searchFlag = new AtomicBoolean(false);
    /**
     * True once the box's hint holds a real keyword or a search has run; onBackKeyPressed uses it
     * to return from suggestions to results instead of resetting.
     */
    private AtomicBoolean hintIsKeyword = new AtomicBoolean(false);
    /**
     * Number of app items placed in the top row during the current updateHotView pass; the row
     * takes at most four.
     */
    private int hotWordCount = 0;
    /**
     * Number of app-type hot words, set by mergeHotWords; the more-button paging subtracts it from
     * hotWords.size() to get the count of pageable plain words.
     */
    private int bottomRecommendCount = 0;
    /**
     * Paging window over plain hot words: _hotPageOffset is the first index shown, _hotPageSize
     * the exclusive end index rather than a size, and _hotPage the page number derived from it.
     */
    private int _hotPageOffset = 0;
    private int _hotPageSize = 12;
    private int _hotPage = 1;
    /**
     * App items drawn at random whose getChangeLat() is 1; later redraws reuse them by slot so
     * they keep their places while others are drawn again.
     */
    private List<SearchKeywordsInfo> hotPickedList = new ArrayList<SearchKeywordsInfo>(4);
    private Random _random = new Random();
    /**
     * Keyword from the SEARCH_KEYWORDS extra; used as the hint, as the target of the first
     * search-button press, and injected into the hot-word list by mergeHotWords.
     */
    private String _hotKeywords = null;
    /**
     * False while the refresh icon spins, so pressing more during a spin redraws the words without
     * restarting the rotation.
     */
    private boolean _canUpdate = true;
    /**
     * Set by mergeHotWords when the injected keyword replaced an existing hot word, in which case
     * the first page keeps its normal size of 12.
     */
    private boolean hasSameData = false;
    private boolean firstStart = false;
    /**
     * While true, afterTextChanged treats text as set by code rather than typed, skipping the
     * local-suggestion path.
     */
    private boolean _ignoreTextChange = false;
    /**
     * True until onCreate finishes so clearSearchText during the first setup does not grab focus
     * or open the keyboard.
     */
    private boolean _initializing = true;
    private boolean executeAnimation = false;
    private String animationTitle = "";
    private boolean fromLaunch = false;
    private SearchMode currentSearchMode = SearchMode.INSTANT;
    private final int hotRowMaxCount;
    /**
     * True until the user types non-blank text; while it holds, the search button runs the hint
     * keyword with type 10.
     */
    private AtomicBoolean initialSearchFlag;
    /**
     * Two-slot array filled by SearchResultProtocol as an output and later handed to
     * createBackgroundWebView for the secondary loading view.
     */
    Object[] sharedArgs;
    /**
     * Both receivers are handed to hideKeyboardWithReceiver; when a result arrives they post the
     * deferred search or finish back through postDelayed2.
     */
    private ResultReceiver searchReceiver;
    private ResultReceiver finishReceiver;

    /**
     * Builds the receivers here because they capture the instance and must exist before onCreate
     * can call performSearch or closePage.
     */
    public SearchActivity() {
        hotRowMaxCount = 4;
        initialSearchFlag = new AtomicBoolean(true);
        sharedArgs = new Object[2];
        searchReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The search runs 200 ms after the result, using the type performSearch stored in
                // pendingSearchMode.
                SearchActivity.this.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        SearchActivity.this.doSearch(SearchActivity.this.pendingSearchMode);
                    }
                }, 200L);
            }
        };
        finishReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // getCloseDelay gives 400 ms when the page came from a details screen and 50 ms
                // otherwise.
                SearchActivity.this.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        SearchActivity.this.doFinish();
                    }
                }, SearchActivity.this.getCloseDelay());
            }
        };
    }

    /**
     * Fills the search box with a keyword; type 0 only fills it and lets afterTextChanged react as
     * if typed, while any other value is the search type and also runs the search at once.
     */
    private void setKeywordAndSearch(String keywords, int arg) {
        if (arg == 0) {
            this._ignoreTextChange = false;
            this.searchInput.setText(keywords);
            this.searchInput.setSelection(keywords.length());
        } else {
            // setText calls afterTextChanged synchronously, so the flag must be set first for that
            // callback to see the text as set by code.
            this._ignoreTextChange = true;
            this.searchInput.setText(keywords);
            this.searchInput.setSelection(keywords.length());
            // Refreshes the stats path so the request made by this search is tagged with the
            // current path.
            this.statPath = StatsReporter.getPath();
            performSearch(arg);
            // Reset only after performSearch returns; if the search was deferred until the
            // keyboard hides, the deferred run sees the flag already false.
            this._ignoreTextChange = false;
        }
    }

    private String getSearchHint() {
        return getString(2131559444);
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // What 1 is sent by updateNotify after the local keyword list is replaced; what 2 resets
        // the hint to the default text.
        switch (msg.what) {
        case 1:
            if (resultAdapter != null) {
                resultAdapter.notifyDataSetChanged();
            }
            break;
        case 2:
            if (searchInput != null) {
                searchInput.setHint(getSearchHint());
                searchInput.setCursorVisible(true); //搜索提示词好了后才可以在获取焦点的情况下显示光标
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stats session opens before super.onCreate and is closed in onDestroy with the same
        // value.
        StatsReporter.start(6291456L);
        Intent intent = this.getIntent();
        // handleIntent runs before super.onCreate so the hot keyword and the params set from it
        // exist before the base class sets itself up.
        handleIntent(intent);

        animationTitle = intent.getStringExtra("EXTRA_ANIMATION_TITLE");

        statPath = StatsReporter.getPath();
        super.onCreate(savedInstanceState);

        settings = AppPrefs.getInstance(this);
        // AppPrefs mode 0 selects local suggestions; any other stored mode selects instant server
        // suggestions.
        currentSearchMode = settings.getSearchMode() == 0 ? SearchMode.LOCAL : SearchMode.INSTANT;
        SearchManager.getInstance(getApplicationContext()).registerKeywordsObserver((SearchManager.KeywordsObserver) this);
        // These empty collections are placeholders; loadSearchData replaces hotWords,
        // localKeywords and suggestCache with SearchManager's lists right after.
        localKeywords = new ArrayList<String>(200);
        hotWords = new ArrayList<SearchKeywordsInfo>();
        historyList = new ArrayList<String>(10);
        appList = new ArrayList<AppInfo>(20);
        extraList = new ArrayList<TextLinkTipInfo>();
        hotItemViews = new ArrayList<HotSearchInfoHolder>();
        suggestCache = new ConcurrentHashMap<String, String>();
        suggestResults = new ConcurrentHashMap<String, InstantSearchInfo>();
        pendingRequests = new ArrayList<String>();

        helper = new ReturnGesture(this);
        loadSearchData();

        initAnimations();

        // History is read before any views exist, so showHistoryList skips drawing;
        // createSearchLayout inside handleSearchIntent then draws the list already loaded.
        loadHistory();
        // true builds the whole content view and plays the entry animation; onNewIntent passes
        // false to rebuild only the search bar.
        handleSearchIntent(getIntent(), true);
        firstStart = true;
        // Cleared after handleSearchIntent so its clearSearchText did not request focus or show
        // the keyboard.
        _initializing = false;
        AndroidBugSearchWorkaround.assistActivity(this);
    }

    @Override
    protected void onStart() {
        // The thread only posts back to the UI thread, so the hot-word view is built after onStart
        // and the other main-thread work queued so far, and only on the first start after
        // onCreate.
        if (firstStart) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SearchActivity.this.firstStart = false;
                            updateHotView();
                        }
                    });
                }
            }).start();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads saved history and restarts the result adapter's app-state observer that onPause
        // stopped.
        loadHistory();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            _hotKeywords = intent.getStringExtra("SEARCH_KEYWORDS");
            executeAnimation = intent.getBooleanExtra("EXTRA_EXCUTE_ANIMATION", true);
            fromLaunch = intent.getBooleanExtra("EXTRA_IS_FROM_LAUNCH", false);
            // Passes the hot keyword, or an empty string when the extra is absent, as the single
            // params value to the base class.
            setParams(new Object[] {_hotKeywords == null ? "" : _hotKeywords});
        }
    }

    /**
     * Restarts observers, then loads history, migrating the old format if present: a stored "-"
     * separated string such as "a-b" becomes ["a","b"], is saved as a JSON array and the old key
     * is blanked so the migration runs once.
     */
    private void loadHistory() {
        if (appResultAdapter != null) {
            appResultAdapter.startObserveAppState();
            refreshAdapter(appResultAdapter);
            if (recommendHeaderAdapter != null) {
                recommendHeaderAdapter.refreshGifState();
            }
        }
        String oldHistory = settings.getSearchHistory();
        // if old history is not null and old history is not empty,migrate old history to new history set
        if (oldHistory == null || StringUtils.isBlank(oldHistory.trim())) {
            // New format path; the list is cleared before parsing, so a malformed stored value
            // leaves historyList empty.
            if (!StringUtils.isBlank(settings.getSearchHistoryNew()) && historyList != null) {
                try {
                    historyList.clear();
                    JSONArray jsonArray = new JSONArray(settings.getSearchHistoryNew());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        historyList.add(jsonArray.optString(i));
                    }
                    showHistoryList();
                } catch (JSONException e) {
                }
            }
        } else {
            if (historyList != null) {
                historyList.clear();
                List<String> list = Arrays.asList(oldHistory.split("-"));
                historyList.addAll(list);
                // The list from Arrays.asList is backed by the split array, so it is copied into
                // historyList above before the JSON form is written.
                settings.setSearchHistoryNew(new JSONArray(list).toString());
                // clear old history data
                settings.setSearchHistory("");
                showHistoryList();
            }
        }

        // The keyword adapter is redrawn to match whatever the reloaded state holds.
        if (resultAdapter != null) {
            refreshAdapter(resultAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Observation pauses while the page is hidden and resumes in loadHistory from onResume.
        if (appResultAdapter != null) {
            appResultAdapter.stopObserveAppState();
        }
        if (historyList != null) {
            // History lives only in memory between here and loadHistory, so edits such as
            // clearHistory reach storage when the page pauses.
            settings.setSearchHistoryNew(new JSONArray(historyList).toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the stats session opened in onCreate, then unregisters both observers so managers
        // stop calling back into the destroyed activity.
        StatsReporter.stop(6291456L, true);
        StatsReporter.reset();
        StatsReporter.flush();
        SearchManager.getInstance(getApplicationContext()).unregisterKeywordsObserver(this);
        DownloadManager.getInstance((Context) this).unregisterDownloadCountObserver(this);
        // Stops every suggestion holder still observing app state and empties the list.
        stopSuggestViews();
        if (appResultAdapter != null) {
            appResultAdapter.stopObserveAppState();
            appResultAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActionItemClick(View view) {
        ActionItem item = (ActionItem) view.getTag();
        // Only item -4 is handled; it opens the download page, the same action as tapping
        // searchButtonLayout.
        switch (item.getItemId()) {
        case -4:
            openDownloadPage();
            break;
        default:
            break;
        }
    }

    /**
     * 启动下载管理页
     */
    private void openDownloadPage() {
        // Records the stat node, then starts DownloadActivity.
        StatsReporter.record(27262982L);
        Intent intent = new Intent();
        intent.setClass(this, DownloadActivity.class);
        this.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent ends the current stats session and opens a fresh one, so the stats path is
        // read again afterwards.
        StatsReporter.stop(6291456L, true);
        StatsReporter.reset();
        StatsReporter.flush();
        StatsReporter.start(6291456L);
        statPath = StatsReporter.getPath();
        setIntent(intent);
        handleIntent(intent);
        // false keeps the existing content root and rebuilds just the search bar and action bars.
        handleSearchIntent(intent, false);
    }

    private void handleSearchIntent(Intent intent, boolean flag) {
        if (intent == null) {
            return;
        }
        // Read again here because handleSearchIntent is also the path for later intents that may
        // change the animation choice.
        executeAnimation = intent.getBooleanExtra("EXTRA_EXCUTE_ANIMATION", true);
        setupContentView(flag);
        updateMoreButton();
        String keywords = intent.getStringExtra("EXTRA_SEARCH_PARAMS");
        if (!StringUtils.isBlank(keywords)) {
            // The extra is removed so the same intent delivered again does not repeat the search.
            intent.removeExtra("EXTRA_SEARCH_PARAMS");
            searchKeyword = keywords;
            if (searchKeyword != null && !StringUtils.isBlank(searchKeyword.trim())) {
                // Type 5 is the search type for keywords given by EXTRA_SEARCH_PARAMS.
                setKeywordAndSearch(keywords, 5);
                clearIcon.setVisibility(View.VISIBLE);
            }
            settings.setSearchHistoryNew(new JSONArray(historyList).toString());
        } else {
            // No keyword given: resets the search flags, empties the box, closes the result stats
            // timers and returns the panels to the idle state.
            searchFlag.set(false);
            hintIsKeyword.set(false);
            clearSearchText();
            StatsReporter.stop(6356992L, true);
            StatsReporter.stop(6422528L, true);
            StatsReporter.reset();
            StatsReporter.flush();
            updateStateFromText();

            // Without the entry animation, focus and keyboard are set up here; with it,
            // slideInAnimation's end listener does that job.
            if (!executeAnimation) {
                if (searchInput != null) {
                    if (!StringUtils.isBlank(_hotKeywords)) {
                        searchInput.setHint(_hotKeywords);
                        hintIsKeyword.set(true);
                        searchKeyword = _hotKeywords;
                        // Coming from a launch with a hot keyword, the search runs at once with
                        // type 7 and skips the focus and keyboard steps.
                        if (fromLaunch && !StringUtils.isBlank(searchKeyword)) {
                            setKeywordAndSearch(searchKeyword, 7);
                            settings.setSearchHistoryNew(new JSONArray(historyList).toString());
                            return;
                        }
                    } else {
                        searchInput.setHint(getSearchHint());
                    }
                    searchInput.setCursorVisible(true); //搜索提示词好了后才可以在获取焦点的情况下显示光标
                    searchInput.requestFocus();
                }
                // The keyboard is shown 500 ms later, after the view has had time to take focus.
                postDelayed2(new Runnable() {

                    @Override
                    public void run() {
                        showKeyboardWithRetry(searchInput, true);
                    }
                }, 500L);
            }
        }
    }

    private void loadSearchData() {
        // extractSpecialItems removes type 5 entries from the list it is given, so hotWords holds
        // only the remaining kinds afterwards.
        hotWords = SearchManager.getInstance(getApplicationContext()).getDataSearchKeywords();
        specialHotWords = extractSpecialItems(hotWords);
        localKeywords = SearchManager.getInstance(getApplicationContext()).getDataAutoKeywords();
        suggestCache = SearchManager.getInstance(getApplicationContext()).getDataSuggestKeywords();
        // Injects the launch keyword, if any, into hotWords after the special items are taken out.
        mergeHotWords();
    }

    /**
     * With animation true it builds contentRoot, the search bar, the idle page and the result
     * page; with false it removes the old bar views and rebuilds the bar on the existing root.
     */
    private void setupContentView(boolean animation) {
        if (animation) {
            contentRoot = new RelativeLayout(this);
            setupSearchBar();
            View searchLayout = createSearchLayout();
            contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (searchBar != null) {
                // Both the idle page and the result page sit below the search bar; the result page
                // is added later, so it is drawn over the idle page.
                contentLayoutParams.addRule(RelativeLayout.BELOW, searchBar.getId());
            }
            if (searchLayout != null) {
                contentRoot.addView(searchLayout, contentLayoutParams);
            }
            View appResult = createAppResultView();
            contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (searchBar != null) {
                contentLayoutParams.addRule(RelativeLayout.BELOW, searchBar.getId());
            }

            if (appResult != null) {
                contentRoot.addView(appResult, contentLayoutParams);
            }
            setContentView(contentRoot);
        } else {
            contentRoot.removeView(backgroundView);
            contentRoot.removeView(searchBar);
            contentRoot.removeView(actionBar);
            setupSearchBar();
        }

        searchHotLayout.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        // Entry animation: a search icon placed at the caller's left margin slides left by that
        // margin and fades out, while the idle page slides in and the search bar fades in.
        if (executeAnimation) {
            actionBar.setVisibility(View.VISIBLE);
            actionBar.getItemView(-1).setVisibility(View.INVISIBLE);
            // Example: a margin of 200 px puts the icon at x 200 and createSlideOutAnimation(-200)
            // moves it to x 0 over 500 ms.
            int widthPadding = getIntent().getIntExtra("EXTRA_SEARCHICON_LEFTMARG", 0);
            TabBadgeView searchView = new TabBadgeView(this, 0);
            searchView.setTagIcon(getThemeDrawable(2131231504));
            searchView.setFocusable(true);
            searchView.setClickable(true);
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(dpToPx(38.0F),
                    getDimenPixelSize(2131165267));
            iconLayoutParams.leftMargin = widthPadding;
            // With a status bar inset, the icon is pushed down by the status bar height to line up
            // with the bar.
            if (hasStatusBarInset()) {
                iconLayoutParams.topMargin = getStatusBarHeight();
            }
            actionBar.addView(searchView, iconLayoutParams);

            Animation slideOut = createSlideOutAnimation(-widthPadding);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the icon has moved, the whole temporary action bar is hidden so only
                    // the real search bar stays.
                    actionBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            searchHotLayout.startAnimation(slideInAnimation); // 主页面移入
            if (_actionBarType == 1) {
                ((NavigationTitleBar) actionBar).getTitle().startAnimation(fadeInAnimation);
            } else if (_actionBarType == 2) {
                ((NavigationTitleBar) actionBar).getCenterView().startAnimation(fadeInAnimation);
            }
            actionBar.getItemView(-4).startAnimation(fadeInAnimation);
            searchView.startAnimation(slideOut); //搜索图标移入
            searchBar.startAnimation(alphaAnimation); // 搜索栏淡入
        } else {
            // Without animation the search views are shown and focused at once, and the download
            // bar stays hidden until a search runs.
            searchIconLayout.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchButtonLayout.setVisibility(View.GONE);
            searchInput.setFocusableInTouchMode(true);
            searchInput.setFocusable(true);
            searchInput.requestFocus();
        }
    }

    /**
     * Builds the backdrop and the temporary action bar that the entry animation fades over, then
     * the real search bar, and stacks them in the top slot of contentRoot.
     */
    private void setupSearchBar() {
        backgroundView = new ImageView(this);
        fromDetail = getIntent().getBooleanExtra("EXTRA_IS_FROM_DETAIL", false);
        RelativeLayout detailContainer = null;
        Bitmap cachedBg = null;
        // From a details page, a cached bitmap from AppSessionState becomes the backdrop; without
        // one a theme color is used, and either way an overlay drawable at alpha 120 out of 255 is
        // placed on top.
        if (fromDetail) {
            cachedBg = AppSessionState.getInstance().getCachedBitmap();
        }
        if (cachedBg != null) {
            detailContainer = new RelativeLayout(this);
            detailContainer.setBackgroundDrawable(new BitmapDrawable(cachedBg));
            backgroundView.setBackgroundResource(2131231188);
            backgroundView.getBackground().setAlpha(120);
        } else if (fromDetail) {
            detailContainer = new RelativeLayout(this);
            detailContainer.setBackgroundColor(getThemeColor(2131099823));
            backgroundView.setBackgroundResource(2131231188);
            backgroundView.getBackground().setAlpha(120);
        } else {
            backgroundView.setBackgroundColor(getThemeColor(2131099678));
        }
        _actionBarType = getIntent().getIntExtra("EXTRA_ACTIONBAR_TYPE", 1);
        final float alpha = getIntent().getFloatExtra("EXTRA_ACTIONBAR_TITLE_ALPHA", 1.0f);
        final boolean pressEffect = getIntent().getBooleanExtra("EXTRA_ACTIONBAR_USE_ARROW_PRESS_EFFECT", false);
        // Types 1 and 2 create different bars; both show animationTitle, and type 1 also applies
        // the title alpha and the arrow press setting from the intent.
        if (_actionBarType == 1) {
            actionBar = new NavigationTitleBar(this) {

                @Override
                public boolean isLeftArrow() {
                    return pressEffect;
                }
            };
            ((NavigationTitleBar) actionBar).setTitle(animationTitle);
            TitleUtils.setTitleAlpha(((NavigationTitleBar) actionBar).getTitle(), alpha);
        } else if (_actionBarType == 2) {
            actionBar = new TagMenuView(this);
            ((TagMenuView) actionBar).setTagMenuText(animationTitle);
        }
        // Fully transparent so the backdrop shows through during the animation.
        actionBar.setBackgroundColor(Color.argb(0, 0, 0, 0));

        setupSearchBarView(fromDetail, cachedBg);
        // Registered on every bar build; onDestroy unregisters the observer.
        DownloadManager.getInstance((Context) this).registerDownloadCountObserver((DownloadManager.DownloadTaskCountObserver) this);
        // The top slot is the bar height plus the status bar height when the layout draws under
        // the status bar.
        if (hasStatusBarInset()) {
            contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getDimenPixelSize(2131165267) + getStatusBarHeight());
        } else {
            contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getDimenPixelSize(2131165267));
        }
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (searchBar != null) {
            // Backdrop and action bar are only added when animating; views added later are drawn
            // on top, so the action bar covers the search bar until it is hidden.
            if (executeAnimation) {
                if (detailContainer != null) {
                    detailContainer.addView(backgroundView, contentLayoutParams);
                    contentRoot.addView(detailContainer);
                } else {
                    contentRoot.addView(backgroundView, contentLayoutParams);
                }
            }
            contentRoot.addView(searchBar, contentLayoutParams);
            if (executeAnimation) {
                if (detailContainer != null) {
                    actionBar.setBackgroundResource(2131231188);
                }
                contentRoot.addView(actionBar, contentLayoutParams);
            }
        }
    }

    /**
     * Combines a horizontal move by dx with a fade from opaque to clear, both 500 ms with
     * acceleration; fillAfter keeps the end state, so the view stays moved and invisible after the
     * run.
     */
    public Animation createSlideOutAnimation(float dx) {
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation slideOut = new TranslateAnimation(0, dx, 0, 0);
        slideOut.setFillAfter(true);
        slideOut.setDuration(500);
        slideOut.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(slideOut);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setFillAfter(true);
        alpha.setDuration(500);
        alpha.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(alpha);
        return animationSet;
    }

    /**
     * Builds the four animations once in onCreate; the listeners tie the rotation to _canUpdate
     * and the slide-in to focusing the search box.
     */
    private void initAnimations() {
        // One full turn about the icon's center in 500 ms, started by the more button.
        rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                _canUpdate = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _canUpdate = true;
                // The refresh icon goes back to its resting drawable after the spin.
                refreshIcon.setImageDrawable(getThemeDrawable(2131231049));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.n7f010025);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.n7f01002a);

        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());

        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus and keyboard are given only after the idle page has finished sliding in.
                searchInput.setFocusableInTouchMode(true);
                searchInput.setFocusable(true);
                searchInput.requestFocus();
                showKeyboard(searchInput);
                contentRoot.setBackgroundColor(getThemeColor(2131099722));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Creates the small bar shown in searchButtonLayout while results are visible; it keeps item
     * -4 and hides item -1, and clicks go to onActionItemClick.
     */
    private View createRightActionBar() {
        secondaryActionBar = new NavigationTitleBar(this);
        secondaryActionBar.setBackgroundColor(0x00000000);
        secondaryActionBar.setOnActionItemClickListener(this);
        secondaryActionBar.findViewById(1).setVisibility(View.GONE);
        if (hasStatusBarInset()) {
            // The child with id 4 is hidden only when drawing under the status bar.
            secondaryActionBar.findViewById(4).setVisibility(View.GONE);
        }
        secondaryActionBar.setItemVisibility(-4, View.VISIBLE);
        secondaryActionBar.setItemVisibility(-1, View.GONE);
        return secondaryActionBar;
    }

    /**
     * Inflates the search bar and binds its input, buttons and clear icon; colors and hint depend
     * on whether the page came from details and on the hot keyword.
     */
    private View setupSearchBarView(boolean fromDetail, Bitmap cachedBg) {
        searchBar = (RelativeLayout) inflateView(2131427627);
        if (hasStatusBarInset()) {
            // The spacer view is sized to the status bar height so the bar content starts below
            // it.
            View statusBar = searchBar.findViewById(2131298022);
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            lp.height = getStatusBarHeight();
            statusBar.setLayoutParams(lp);
        }
        searchInput = (EditText) searchBar.findViewById(2131296828);
        searchButton = (TextView) searchBar.findViewById(2131296461);
        searchButton.setOnClickListener(this);
        searchButton.setFocusable(true);

        searchButtonLayout = (LinearLayout) searchBar.findViewById(2131296800);
        searchButtonLayout.setOnClickListener(this);
        searchButtonLayout.setFocusable(true);
        View bar = createRightActionBar();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                dpToPx(38.0F) + getThemeDimenPixelSize(2131165283) * 2, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        searchButtonLayout.addView(bar, lp);
        clearIcon = (ImageView) searchBar.findViewById(2131296997);
        clearIcon.setOnClickListener(this);
        clearIcon.setFocusable(true);
        // The clear icon appears only once afterTextChanged or updateClearIcon sees text.
        clearIcon.setVisibility(View.GONE);
        searchIconLayout = (RelativeLayout) searchBar.findViewById(2131296812);

        if (fromDetail) {
            searchButton.setTextColor(getThemeColor(2131099861));
            searchInput.setTextColor(getThemeColor(2131099859));
            searchInput.setBackgroundDrawable(getThemeDrawable(2131231206));
            searchButton.setBackgroundDrawable(getThemeDrawable(2131231205));
            if (cachedBg != null) {
                searchBar.setBackgroundDrawable(new BitmapDrawable(cachedBg));
                searchBar.findViewById(2131297500).setBackgroundResource(2131231188);
            } else {
                searchBar.findViewById(2131297500).setBackgroundColor(getThemeColor(2131099678));
            }
            clearIcon.setImageResource(2131231367);
            searchInput.setHintTextColor(getThemeColor(2131099681));
            searchInput.setHint(getSearchHint());
        } else {
            searchButton.setTextColor(getThemeColor(2131099861));
            searchInput.setTextColor(getThemeColor(2131099859));
            searchButton.setBackgroundDrawable(getThemeDrawable(2131231205));
            searchInput.setBackgroundDrawable(getThemeDrawable(2131231206));
            searchBar.findViewById(2131297500).setBackgroundColor(getThemeColor(2131099678));
            clearIcon.setImageResource(2131231367);
            searchInput.setHintTextColor(getThemeColor(2131099681));
            // The hot keyword doubles as the hint, and hintIsKeyword records that the hint is a
            // real keyword.
            if (!StringUtils.isBlank(_hotKeywords)) {
                searchInput.setHint(_hotKeywords);
                hintIsKeyword.set(true);
            } else {
                searchInput.setHint(getSearchHint());
            }
        }
        searchInput.setOnClickListener(this);
        searchInput.setOnKeyListener(this);
        // The activity's afterTextChanged drives suggestion lookups and panel state from here on.
        searchInput.addTextChangedListener(this);
        searchInput.setHorizontallyScrolling(true);
        searchInput.setCursorVisible(true); //搜索提示词好了后才可以在获取焦点的情况下显示光标
        searchInput.setPadding(getDimenPixelSize(2131165947), 0, 0, 0);
        backButton = (ImageView) searchBar.findViewById(2131296460);
        backButton.setFocusable(true);
        backButton.setOnClickListener(this);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                // The cursor is shown only while the box has focus, and gaining focus re-derives
                // the panel state from the current text.
                if (view == null || !(view instanceof EditText)) {
                    return;
                }
                searchInput.setCursorVisible(focus);
                if (focus) {
                    updateStateFromText();
                }
            }
        });
        return searchBar;
    }

    /**
     * Counts plain hot words of types 1 and 4 and enables the more button when they exceed one
     * page of 12; for example 13 words enable it and 12 disable it.
     */
    private void updateMoreButton() {
        ArrayList<SearchKeywordsInfo> list = new ArrayList<SearchKeywordsInfo>(hotWords);
        int count = 0;
        for (SearchKeywordsInfo info : list) {
            if (info != null && (info.getType() == 1 || info.getType() == 4)) {
                count ++;
            }
        }
        if (count > 12) {
            // The button state is changed in a posted runnable, after the current message
            // finishes.
            post2(new Runnable() {

                @Override
                public void run() {
                    moreButton.setEnabled(true);
                }
            });
        } else {
            post2(new Runnable() {

                @Override
                public void run() {
                    moreButton.setEnabled(false);
                }
            });
        }
    }

    /**
     * Builds the idle page: a history row with a clear button, a hot-word area with an app row, a
     * word flow and a bottom list, and a result area holding the suggestion list and an empty
     * image.
     */
    private View createSearchLayout() {
        spacing = getThemeDimenPixelSize(2131165291);
        padding = getThemeDimenPixelSize(2131166004);
        searchHotLayout = (RelativeLayout) inflateView(2131427624);

        hotContainer = (ViewGroup) searchHotLayout.findViewById(2131296953);
        historyContainer = (RelativeLayout) searchHotLayout.findViewById(2131297450);
        clearHistoryButton = new TextView(this);
        // The fixed id lets the history flow be placed LEFT_OF this button below.
        clearHistoryButton.setId(2131297484);
        clearHistoryButton.setTextColor(getResources().getColor(2131099858));
        clearHistoryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165648));
        Drawable clearDrawable = getDrawableRes(2131231347);
        clearDrawable.setBounds(0, 0, clearDrawable.getMinimumWidth(), clearDrawable.getMinimumHeight());
        clearHistoryButton.setCompoundDrawables(clearDrawable, null, null, null);
        clearHistoryButton.setCompoundDrawablePadding(dpToPx(4.0F));
        clearHistoryButton.setText(getThemeString(2131559440));
        clearHistoryButton.setGravity(Gravity.CENTER);
        clearHistoryButton.setSingleLine();
        contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayoutParams.setMargins(0, 0, getThemeDimenPixelSize(2131165961), 0);
        clearHistoryButton.setOnClickListener(this);
        historyContainer.addView(clearHistoryButton, contentLayoutParams);
        contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        historyFlow = new FlowLayout(this);
        historyFlow.setId(2131297489);
        historyFlow.setBackgroundColor(Color.WHITE);
        historyFlow.setStyle(0);
        historyFlow.setVerticalSpacing(spacing);
        historyFlow.setPadding(getThemeDimenPixelSize(2131165961), 0, 0, 0);
        historyFlow.setInRecycleView(true);
        // Returning true stops touches that reach the flow layout itself from going further.
        historyFlow.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        contentLayoutParams.addRule(RelativeLayout.LEFT_OF, 2131297484);
        contentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        historyContainer.addView(historyFlow, contentLayoutParams);

        // Draws any history loaded before the views existed.
        showHistory(historyList);

        hotTitleView = searchHotLayout.findViewById(2131297873);
        hotDivider = searchHotLayout.findViewById(2131297461);
        moreButton = (RelativeLayout) searchHotLayout.findViewById(2131296515);
        refreshIcon = (ImageView) searchHotLayout.findViewById(2131297492);
        refreshIcon.setImageDrawable(getThemeDrawable(2131231049));
        moreButton.setOnClickListener(this);

        hotContentLayout = (RelativeLayout) searchHotLayout.findViewById(2131297451);
        hotRowLayout = (LinearLayout) searchHotLayout.findViewById(2131297213);
        hotFlowLayout = new FlowLayout(this);
        hotFlowLayout.setId(2131297491);
        hotFlowLayout.setStyle(2);
        int itemSpacing = getThemeDimenPixelSize(2131165952);
        hotFlowLayout.setHorizontalSpacing(itemSpacing);
        // These spacings are overwritten four lines down, so the wider dimension is the one used.
        hotFlowLayout.setVerticalSpacing(itemSpacing);
        hotFlowLayout.setMaxLines(10);
        int wideSpacing = getDimenPixelSize(2131165961);
        hotFlowLayout.setHorizontalSpacing(wideSpacing);
        hotFlowLayout.setVerticalSpacing(wideSpacing);
        RelativeLayout.LayoutParams flowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = getThemeDimenPixelSize(2131165961);
        flowParams.setMargins(margin, itemSpacing, margin, 0);
        // The word flow sits under the app row, and the bottom list under the flow.
        flowParams.addRule(RelativeLayout.BELOW, hotRowLayout.getId());
        hotContentLayout.addView(hotFlowLayout, flowParams);

        hotBottomLayout = new LinearLayout(this);
        hotBottomLayout.setId(2131297490);
        hotBottomLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.setMargins(0, itemSpacing, 0, 0);
        bottomParams.addRule(RelativeLayout.BELOW, hotFlowLayout.getId());
        hotContentLayout.addView(hotBottomLayout, bottomParams);

        resultContainer = (RelativeLayout) searchHotLayout.findViewById(2131296420);
        // initScroller is overridden with an empty body for the suggestion list.
        keywordListView = new MarketListView(this) {
            @Override
            public void initScroller() {
            }
        };
        suggestHeader = new LinearLayout(this);
        suggestHeader.setOrientation(LinearLayout.VERTICAL);
        // The header holds suggested apps from showSuggestApps above the keyword rows.
        keywordListView.addHeaderView(suggestHeader);
        keywordListView.setSelector(getThemeDrawable(2131230720));
        keywordListView.setCacheColorHint(0x00000000);
        resultAdapter = new KeywordListAdapter(this, null, keywordListView);
        keywordListView.setAdapter(resultAdapter);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        resultContainer.addView(keywordListView, listParams);

        emptyImage = new MarketImageView(this);
        emptyImage.setImageDrawable(getThemeDrawable(2131231619));
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Top margin is a quarter of the screen's long side minus the bar height; for example
        // (1920 − 144) / 4 = 444 px.
        imageParams.topMargin = (AppSessionState.screenLongSide - getDimenPixelSize(2131165267)) / 4;
        resultContainer.addView(emptyImage, imageParams);
        emptyImage.setVisibility(View.GONE);

        return searchHotLayout;
    }

    /**
     * 设置最近记录
     * @param list 历史记录
     */
    public void showHistory(final List<String> list) {
        // Appends a divider and one label per entry without clearing; showHistoryList clears
        // first, and an empty list leaves the container's visibility unchanged.
        if (list != null && list.size() > 0) {
            //增加左侧分割线
            ImageView divider = new ImageView(this);
            divider.setBackgroundResource(2131231536);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            historyFlow.addView(divider, params);
            //逐个增加历史记录
            for (int i = 0; i < list.size(); i++) {
                final String historyItem = list.get(i);
                TextView item = new TextView(this);

                item.setText(historyItem);
                item.setSingleLine(true);
                item.setPadding(dpToPx(5.0F), 0, dpToPx(5.0F), 0);
                item.setEllipsize(TextUtils.TruncateAt.END);
                item.setTextColor(getResources().getColor(2131099858));
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165648));
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The click searches only if the keyword is still in the list the row was
                        // built from, using search type 3.
                        if (list.contains(historyItem)) {
                            StatsReporter.record(6291462L);
                            setKeywordAndSearch(historyItem, 3);
                        }
                    }
                });
                ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                historyFlow.addView(item, itemParams);
            }
            // Shown here, but only clearHistory and updateSearchState hide it again.
            historyContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showHistoryList() {
        // Rebuilds the history row from historyList; does nothing until createSearchLayout has
        // made historyFlow.
        if (historyList != null && historyFlow != null) {
            historyFlow.removeAllViews();
            showHistory(historyList);
        }
    }

    /**
     * First call creates the result page with its loading, content and empty rules; later calls
     * reset it to the unloaded view so the next load fetches again.
     */
    private View createAppResultView() {
        if (appPageView == null) {
            appPageView = new StatefulFrameLayout(this) {
                SearchResultProtocol request;

                @Override
                public boolean loadContent(View root) {
                    // Results are fetched into local lists first, so the shared fields are only
                    // touched after the request ends.
                    List<AppInfo> appList = new ArrayList<AppInfo>(20);
                    List<AppInfo> fallbackAppList = new ArrayList<AppInfo>(20);
                    List<TextLinkTipInfo> extraList = new ArrayList<TextLinkTipInfo>();
                    HashMap<Integer, MediaSearchBaseInfo> extraItemMap = new HashMap<Integer, MediaSearchBaseInfo>();
                    List<AppInfo> secondList = new ArrayList<AppInfo>();
                    List<RelatedKeywordInfo> topBannerList = new ArrayList<RelatedKeywordInfo>();
                    List<BannerInfo> cardList = new ArrayList<BannerInfo>();
                    List<BannerSRDialogInfo> bannerDialogList = new ArrayList<BannerSRDialogInfo>();
                    List<AppInfo> recommendList = new ArrayList<AppInfo>();
                    AtomicInteger flag = new AtomicInteger(1); // 默认查询推荐
                    request = new SearchResultProtocol(SearchActivity.this);
                    request.setPath(SearchActivity.this.statPath);
                    // Asks for the first 20 results starting at 0 for the current keyword and
                    // search type; every list passed to setOutput is filled by the protocol.
                    int statusCode = request.setInput(
                                    0, 20,
                                    SearchActivity.this.searchKeyword, "1234",
                                    SearchActivity.this.selectedPosition)
                            .setOutput(
                                    appList,
                                    fallbackAppList,
                                    SearchActivity.this.searchResult,
                                    extraList,
                                    extraItemMap,
                                    secondList,
                                    topBannerList,
                                    SearchActivity.this.sharedArgs,
                                    cardList,
                                    flag,
                                    recommendList,
                                    bannerDialogList)
                            .request();
                    // 清空上次查询的推荐列表
                    synchronized (SearchActivity.this) {
                        // Recommend state is cleared before the status check, so a failed request
                        // leaves no recommend header from the previous search.
                        if (SearchActivity.this.recommendApps == null) {
                            SearchActivity.this.recommendApps = new ArrayList<AppInfo>();
                        }
                        SearchActivity.this.recommendApps.clear();
                        if (SearchActivity.this.recommendFlag == null) {
                            SearchActivity.this.recommendFlag = new AtomicInteger(0);
                        }
                        SearchActivity.this.recommendFlag.set(0);
                    }
                    // On 200 the shared lists are cleared and refilled under a lock on the
                    // activity, the same lock doSearch takes when clearing them.
                    if (200 == statusCode) {
                        synchronized (SearchActivity.this) {
                            if (SearchActivity.this.appList == null) {
                                SearchActivity.this.appList = new ArrayList<AppInfo>(20);
                            }
                            SearchActivity.this.appList.clear();
                            if (SearchActivity.this.fallbackAppList == null) {
                                SearchActivity.this.fallbackAppList = new ArrayList<AppInfo>(20);
                            }
                            SearchActivity.this.fallbackAppList.clear();
                            if (SearchActivity.this.searchResult == null) {
                                SearchActivity.this.searchResult = new SearchResultFeedback();
                            }
                            if (SearchActivity.this.extraList == null) {
                                SearchActivity.this.extraList = new ArrayList<TextLinkTipInfo>();
                            }
                            SearchActivity.this.extraList.clear();
                            if (SearchActivity.this.extraItemMap == null) {
                                SearchActivity.this.extraItemMap = new HashMap<Integer, MediaSearchBaseInfo>();
                            }
                            SearchActivity.this.extraItemMap.clear();
                            if (SearchActivity.this.secondAppList == null) {
                                SearchActivity.this.secondAppList = new ArrayList<AppInfo>();
                            }
                            SearchActivity.this.secondAppList.clear();
                            if (SearchActivity.this.topBannerList == null) {
                                SearchActivity.this.topBannerList = new ArrayList<RelatedKeywordInfo>();
                            }
                            SearchActivity.this.topBannerList.clear();
                            if (SearchActivity.this.recommendCards == null) {
                                SearchActivity.this.recommendCards = new ArrayList<BannerInfo>();
                            }
                            SearchActivity.this.recommendCards.clear();
                            SearchActivity.this.bannerDialogInfo = null;
                            if (bannerDialogList != null && bannerDialogList.size() > 0) {
                                // Only the first dialog entry of the response is kept for
                                // openBannerDialog.
                                SearchActivity.this.bannerDialogInfo = bannerDialogList.get(0);
                            }
                            SearchActivity.this.appList.addAll(appList);
                            SearchActivity.this.fallbackAppList.addAll(fallbackAppList);
                            SearchActivity.this.extraList.addAll(extraList);
                            SearchActivity.this.extraItemMap.putAll(extraItemMap);
                            SearchActivity.this.secondAppList.addAll(secondList);
                            SearchActivity.this.topBannerList.addAll(topBannerList);
                            SearchActivity.this.recommendCards.addAll(cardList);
                            SearchActivity.this.recommendFlag.set(flag.get());
                            SearchActivity.this.recommendApps.addAll(recommendList);
                        }
                    } else if (JSONProtocol.isServerError(statusCode)) {
                        // A server error returns false; any other non-200 status returns true with
                        // the shared lists as doSearch left them, which shouldShowContent then
                        // treats as empty.
                        return false;
                    }
                    return true;
                }

                @Override
                public View createSecondaryLoadingView() {
                    // The loading view is a web view built from sharedArgs, which the protocol
                    // fills during the request.
                    if (SearchActivity.this.sharedArgs != null) {
                        return MarketBaseActivity.createBackgroundWebView(SearchActivity.this,
                                SearchActivity.this.sharedArgs);
                    }
                    return null;
                }

                @Override
                public View createContentView() {
                    // Starts the stats timer for a result list or for an empty result;
                    // onBackKeyPressed and handleSearchIntent stop both.
                    if (SearchActivity.this.appList.size() != 0) {
                        StatsReporter.start(6356992L);
                    } else {
                        StatsReporter.start(6422528L);
                    }
                    RelativeLayout rootView = new RelativeLayout(SearchActivity.this);
                    rootView.setBackgroundDrawable(SearchActivity.this.getThemeDrawable(2131099722));

                    // Drops the previous list, adapter, header and gesture exclusions before
                    // building new ones, so only one adapter observes app state.
                    if (SearchActivity.this.recommendHeaderAdapter != null) {
                        SearchActivity.this.recommendHeaderAdapter = null;
                        SearchActivity.this.recommendHeaderView = null;
                    }
                    if (SearchActivity.this.searchResultList != null) {
                        SearchActivity.this.searchResultList.setAdapter(null);
                        SearchActivity.this.searchResultList = null;
                    }
                    if (SearchActivity.this.appResultAdapter != null) {
                        SearchActivity.this.appResultAdapter.stopObserveAppState();
                        SearchActivity.this.appResultAdapter = null;
                    }
                    if (SearchActivity.this.helper != null) {
                        SearchActivity.this.helper.clearIgnoreViews();
                    }

                    SearchActivity.this.searchResultList = new MarketListView(SearchActivity.this);
                    // 50 dp is both the overlay's height and the bottom space reserved in the
                    // list.
                    int height = SearchActivity.this.dpToPx(50.0F);
                    MarketBaseActivity.createListHeader(SearchActivity.this, SearchActivity.this.searchResultList,
                            1048576);
                    SearchActivity.this.searchResultList.setCacheColorHint(0x00000000);
                    rootView.addView(SearchActivity.this.searchResultList, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    // The overlay exists only when the response had related keywords.
                    SearchActivity.this.bottomOverlayView = SearchActivity.this.createBottomOverlay();

                    if (SearchActivity.this.bottomOverlayView != null) {
                        SearchActivity.this.searchResultList.setBottomOverlayHeight(height);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, height);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        rootView.addView(SearchActivity.this.bottomOverlayView, lp);
                    }

                    if (SearchActivity.this.appList.size() != 0) {
                        // Two ad cards are inserted when their AppPrefs2 flags are set: type 1002
                        // at position 4 and type 1003 at position 11; getBannerType maps them to
                        // view types 47 and 48.
                        if (SearchActivity.this.recommendCards != null && MarketApplication.adsEnabled) {
                            if (MarketApplication.adsEnabled
                                    && AppPrefs2.getInstance(SearchActivity.this).hasFlag(262144)) {
                                BannerInfo bannerInfo = new BannerInfo();
                                bannerInfo.setType(1002);
                                bannerInfo.setPosition(4);
                                SearchActivity.this.insertRecommendCard(bannerInfo);
                            }
                            if (MarketApplication.adsEnabled
                                    && AppPrefs2.getInstance(SearchActivity.this).hasFlag(524288)) {
                                BannerInfo bannerInfo = new BannerInfo();
                                bannerInfo.setType(1003);
                                bannerInfo.setPosition(11);
                                SearchActivity.this.insertRecommendCard(bannerInfo);
                            }
                        }
                        SearchActivity.this.appResultAdapter = new AppResultAdapter(SearchActivity.this,
                                SearchActivity.this.appList, SearchActivity.this.extraItemMap,
                                SearchActivity.this.secondAppList, SearchActivity.this.recommendCards,
                                SearchActivity.this.searchResultList, SearchActivity.this.selectedPosition, false,
                                request);
                        // Feedback type 1 puts the empty view above the results; otherwise a
                        // recommend header is added when the flag is 1 and recommend apps exist.
                        if (SearchActivity.this.searchResult != null && SearchActivity.this.searchResult.getFeedbackType() == 1) {
                            SearchActivity.this.searchResultList.addHeaderView(SearchActivity.this.createEmptyView());
                        } else if (SearchActivity.this.recommendFlag.get() == 1
                                && SearchActivity.this.recommendApps != null
                                && SearchActivity.this.recommendApps.size() > 0) {
                            SearchActivity.this.recommendHeaderAdapter = new InstalledAppHolder(SearchActivity.this,
                                    SearchActivity.this.recommendApps, SearchActivity.this.appResultAdapter);
                            SearchActivity.this.recommendHeaderAdapter.setupHolder();
                            SearchActivity.this.appResultAdapter.setListHeader(
                                    (BaseHolder<?>) SearchActivity.this.recommendHeaderAdapter);
                            SearchActivity.this.recommendHeaderView = SearchActivity.this.recommendHeaderAdapter.getRootView();
                            SearchActivity.this.searchResultList.setHeaderDividersEnabled(false);
                            SearchActivity.this.searchResultList.addHeaderView(SearchActivity.this.recommendHeaderView);
                            // Swipes on the recommend header are kept away from the back gesture.
                            SearchActivity.this.addBackGestrueIgnoreView(SearchActivity.this.recommendHeaderView);
                        }
                        if (SearchActivity.this.bannerDialogInfo != null) {
                            // A pending dialog opens once the result list is built; its listener
                            // clears bannerDialogInfo when the dialog returns.
                            SearchActivity.this.openBannerDialog(SearchActivity.this.bannerDialogInfo);
                        }
                    } else {
                        // With no direct hits, the fallback list is shown under the empty header.
                        // The fallback adapter pages through SearchRecommendProtocol.
                        SearchActivity.this.searchResultList.addHeaderView(SearchActivity.this.createEmptyView());
                        SearchActivity.this.appResultAdapter = new AppResultAdapter(SearchActivity.this,
                                SearchActivity.this.fallbackAppList, null, null, null,
                                SearchActivity.this.searchResultList, SearchActivity.this.selectedPosition, true,
                                request);
                    }
                    // Observation starts once here; loadHistory and onPause resume and pause it.
                    SearchActivity.this.appResultAdapter.startObserveAppState();
                    SearchActivity.this.searchResultList.setAdapter(SearchActivity.this.appResultAdapter);

                    return rootView;
                }

                @Override
                public boolean shouldShowContent() {
                    // With no results and an empty fallback list a toast is shown and the content
                    // is not displayed.
                    if (SearchActivity.this.appList.size() == 0 && SearchActivity.this.fallbackAppList != null
                            && SearchActivity.this.fallbackAppList.size() == 0) {
                        SearchActivity.this.showToast(2131559447, Toast.LENGTH_SHORT);
                        return false;
                    }
                    return super.shouldShowContent();
                }
            };
            appPageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            appPageView.showUnloadedView();
        }
        return appPageView;
    }

    /**
     * Places a card at the index of the last card with the same position and shifts that card and
     * all later ones by one; for positions [2,4,7] and a new card at 4, the list becomes [2, new
     * 4, 5, 8].
     */
    private void insertRecommendCard(BannerInfo bannerCard) {
        if (recommendCards != null) {
            int position = 0;
            int flag = 0;
            for (int i = 0; i < recommendCards.size(); i++) {
                BannerInfo card = recommendCards.get(i);
                if (card != null) {
                    if (card.getPosition() == bannerCard.getPosition()) {
                        position = i;
                        flag = 1;
                    }
                    if (flag > 0) {
                        card.setPosition(card.getPosition() + 1);
                    }
                }
            }
            // With no matching card, position stays 0, so the new card goes first with its own
            // position and no others shift.
            recommendCards.add(position, bannerCard);
        }
    }

    public void openBannerDialog(BannerSRDialogInfo info) {
        Intent intent = new Intent(this, SearchResultDialogActivity.class);
        intent.putExtra("EXTRA_DATA", info);
        intent.putExtra("EXTRA_APP_INFO", info.getAppInfo());
        // The listener returns true only for request 1205, and clears the stored dialog info so
        // the same dialog is not opened again.
        addActivityResultListener(new PreferenceManager.OnActivityResultListener() {

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 1205) {
                    bannerDialogInfo = null;
                    return true;
                }
                return false;
            }
        });
        startActivityForResult(intent, 1205);
    }

    private View createBottomOverlay() {
        // Builds the related-keyword strip from a copy of topBannerList; returns null when there
        // is none, which createContentView treats as no overlay.
        if (topBannerList != null && topBannerList.size() > 0) {
            ArrayList<RelatedKeywordInfo> list = new ArrayList<RelatedKeywordInfo>(topBannerList);
            RelatedSearchHolder tagItem = new RelatedSearchHolder(this, list);
            tagItem.setOnItemClickListener(new RelatedSearchHolder.OnItemClickListener() {
                @Override
                public void onItemClick(int position, RelatedKeywordInfo info) {
                    // Exec flag 0 searches the keyword with type 8, flag 1 opens the app's details
                    // page with its package, name and list position, and other flags are ignored.
                    switch (info.getExecFlag()) {
                    case 0:
                        StatsReporter.record(6357012L);
                        AdStatistics.getInstance().reportClicked(info);
                        setKeywordAndSearch(info.getKeyword(), 8);
                        break;
                    case 1: {
                        StatsReporter.record(6357008L);
                        AdStatistics.getInstance().reportClicked(info);
                        Intent intent = new Intent(SearchActivity.this, AppDetailsActivity.class);
                        AppInfo app = new AppInfo();
                        app.setPackageName(info.getPackageName());
                        app.setSrcPosition(position);
                        app.setAppName(info.getAppName());
                        intent.putExtra("EXTRA_DATA", app);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                    }
                }
            });
            return tagItem.getRootView();
        }
        return null;
    }

    private View createEmptyView() {
        // Fills the no-result view with default texts, then overrides them from searchResult's
        // feedback type and tips.
        View emptyView = inflateView(2131427507);
        TextView noContentText = (TextView) emptyView.findViewById(2131297948);
        TextView noContentAction = (TextView) emptyView.findViewById(2131297928);
        ImageView icon = (ImageView) emptyView.findViewById(2131297003);
        View icon2 = emptyView.findViewById(2131296783);
        noContentAction.setText(getString(2131559262));
        noContentText.setText(getString(2131559448));
        icon.setImageResource(2131230919);
        icon2.setVisibility(View.VISIBLE);
        Drawable d = NoContentImageManager.getInstance(this).getNoContentImgDrawable(128, true);
        if (d != null) {
            if (d instanceof BitmapDrawable) {
                // The image is sized to a third of its pixel size times density; a 300×240 bitmap
                // at density 2 gives 200×160 px.
                float density = getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null) {
                    params.height = (int) (bitmap.getHeight() * density / 3.0F);
                    params.width = (int) (density * bitmap.getWidth() / 3.0F);
                    icon.setLayoutParams(params);
                }
            }
            icon.setImageDrawable(d);
        }
        icon.setVisibility(View.VISIBLE);
        if (searchResult != null) {
            String message = searchResult.getTips();
            // Type 0 shows the action text; other types hide it and show the server tip, or the
            // default text when the tip is blank.
            if (searchResult.getFeedbackType() == 0) {
                noContentAction.setVisibility(View.VISIBLE);
                noContentAction.setText(getString(2131559262));
            } else {
                noContentAction.setVisibility(View.INVISIBLE);
                if (StringUtils.isBlank(message)) {
                    noContentText.setText(getString(2131559448));
                } else {
                    noContentText.setText(message);
                }
            }
        }
        return emptyView;
    }

    @Override
    protected List<TextLinkTipInfo> getTextLinkTips() {
        // Adds the base class's text-link tips to extraList and returns it. Every call adds another
        // copy of those tips.
        List<TextLinkTipInfo> list = super.getTextLinkTips();
        if (extraList != null) {
            if (list != null) {
                extraList.addAll(list);
            }
            return extraList;
        }
        if (list != null) {
            return list;
        }
        return null;
    }

    /**
     * 从热词列表中得到应用类型的条目.
     * @param items 热词列表.
     * @return 应用类型的条目.
     */
    private List<SearchKeywordsInfo> filterAppItems(List<SearchKeywordsInfo> items) {
        // Returns a new list of the type 2 entries; null entries are skipped and the input is
        // unchanged.
        List<SearchKeywordsInfo> findItems = new ArrayList<SearchKeywordsInfo>();
        for (SearchKeywordsInfo searchKeywordsInfo : items) {
            if (searchKeywordsInfo != null && searchKeywordsInfo.getType() == 2) {
                findItems.add(searchKeywordsInfo);
            }
        }
        return findItems;
    }

    /**
     * Moves type 5 entries out of the given list into a new one: the input loses them in place
     * through removeAll, and the returned list keeps their order.
     */
    private List<SearchKeywordsInfo> extractSpecialItems(List<SearchKeywordsInfo> hotWords) {
        List<SearchKeywordsInfo> list = new ArrayList<SearchKeywordsInfo>();
        if (hotWords != null && hotWords.size() > 0) {
            for (SearchKeywordsInfo item : hotWords) {
                if (item != null && item.getType() == 5) {
                    list.add(item);
                }
            }
        }
        Logger.debug("---initTypeItemList----" + hotWords.removeAll(list));
        return list;
    }

    /**
     * Rebuilds the hot-word area from hotWords: up to four app items in the top row, the current
     * page of plain words in the flow, and ads plus up to five special items in the bottom list.
     */
    private void updateHotView() {
        if (hotFlowLayout != null && hotRowLayout != null && hotBottomLayout != null) {
            hotFlowLayout.removeAllViews();
            hotRowLayout.removeAllViews();
            hotBottomLayout.removeAllViews();
            List<SearchKeywordsInfo> items = new ArrayList<SearchKeywordsInfo>(hotWords);
            int count = items.size();
            if (count > 0) {
                if (hotTitleView != null) {
                    hotTitleView.setVisibility(View.VISIBLE);
                }
                if (hotDivider != null) {
                    hotDivider.setVisibility(View.VISIBLE);
                }
                if (hotContainer != null) {
                    hotContainer.setVisibility(View.VISIBLE);
                }
                if (hotContentLayout != null) {
                    hotContentLayout.setVisibility(View.VISIBLE);
                }
                hotWordCount = 0;
                Logger.info("=========== hotwordPage:" + this._hotPage + " mHasSameData:" + this.hasSameData
                        + " count:" + count);
                // On the first page with an injected launch keyword that replaced nothing,
                // mergeHotWords added one extra plain word, so the page end grows from 12 to 13 to
                // keep all twelve originals.
                if (this._hotPage == 1 && !this.hasSameData && !StringUtils.isBlank(this._hotKeywords)) {
                    _hotPageSize = 13;
                }
                // The app pool is fixed on the first draw and kept until mergeHotWords sees a
                // different app count.
                if (hotWordsDefault == null) {
                    hotWordsDefault = filterAppItems(items);
                }
                List<SearchKeywordsInfo> appPool = new ArrayList<SearchKeywordsInfo>(hotWordsDefault);
                int size = appPool.size();
                // App items go to the top row, plain hot words are paged into the flow layout.
                for (int i = 0; i < count; i++) {
                    SearchKeywordsInfo keywordsInfo;
                    // Slots below the app count and while the row has room take an app item,
                    // replaying hotPickedList by slot or drawing a new one from the pool minus the
                    // remembered ones.
                    if (size > i && hotWordCount < 4) {
                        if (hotPickedList.size() > i) {
                            keywordsInfo = hotPickedList.get(i);
                        } else {
                            appPool.removeAll(hotPickedList);
                            keywordsInfo = pickRandomItem(appPool);
                        }
                    } else {
                        // Once four apps are placed, i jumps to the app count, so the rest of the
                        // app items are skipped and plain words begin; example: 5 apps, i = 4
                        // jumps to 5.
                        if (i < size && hotWordCount == 4) {
                            i = size;
                        }
                        if (i < count) {
                            keywordsInfo = items.get(i);
                        } else {
                            keywordsInfo = null;
                        }
                    }
                    if (keywordsInfo != null) {
                        // Holders are reused by index, so the same slot keeps its holder across
                        // redraws.
                        HotSearchInfoHolder savedView = getHotItemView(i, keywordsInfo);
                        // The top row only takes app items when at least four exist; with fewer,
                        // none are placed and the row is hidden below.
                        if (keywordsInfo.getType() == 2 && hotRowLayout.getChildCount() < 4 && size >= 4) {
                            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            newParams.weight = 1.0F;
                            if (hotRowLayout.getChildCount() != 0) {
                                newParams.setMargins(10, 0, 0, 0);
                            }
                            if (!StringUtils.isBlank(keywordsInfo.getTitleColor())) {
                                savedView.setHotWordsNameColor(Color.parseColor(keywordsInfo.getTitleColor()));
                            } else {
                                savedView.setHotWordsNameColor(getThemeColor(2131099978));
                            }
                            savedView.getRootView().setBackgroundDrawable(null);
                            savedView.setPosition(i);
                            savedView.setupHolder();
                            hotRowLayout.addView(savedView.getRootView(), newParams);
                            hotWordCount ++;
                        } else if (keywordsInfo.getType() == 1 || keywordsInfo.getType() == 4) {
                            // Plain words are paged by their index after the app items; with 5
                            // apps, offset 0 and end 12, the words at indices 5 to 16 are shown.
                            int offset = i - size;
                            if (_hotPageOffset <= offset && offset < _hotPageSize) {
                                if (!StringUtils.isBlank(keywordsInfo.getTitleColor())) {
                                    savedView.setHotWordsNameColor(Color.parseColor(keywordsInfo.getTitleColor()));
                                } else {
                                    savedView.setHotWordsNameColor(getThemeColor(2131099978));
                                }
                                savedView.getRootView().setBackgroundDrawable(getThemeDrawable(2131231764));
                                savedView.setPosition(i);
                                savedView.setupHolder();
                                hotFlowLayout.addView(savedView.getRootView());
                            }
                        }
                    }
                }
                // The row is shown only when it holds exactly four items.
                if (hotRowLayout.getChildCount() != 4) {
                    hotRowLayout.setVisibility(View.GONE);
                } else {
                    hotRowLayout.setVisibility(View.VISIBLE);
                }
                hotBottomLayout.setVisibility(View.VISIBLE);
                View divider = new View(this);
                divider.setBackgroundDrawable(getDrawableRes(2131231199));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(8.0F));
                hotBottomLayout.addView(divider, params);
                // Two ad slots go under an 8 dp divider, each followed by a 1 px divider.
                AdViewFactory.createPaddedAd(this, hotBottomLayout, "YOUR_AD_SLOT_ID_HOT_BOTTOM", 65536);
                addDivider(hotBottomLayout);
                AdViewFactory.createPaddedAd(this, hotBottomLayout, "YOUR_AD_SLOT_ID_HOT_BOTTOM", 131072);
                addDivider(hotBottomLayout);
                List<SearchKeywordsInfo> specialPool = new ArrayList<SearchKeywordsInfo>(specialHotWords);
                int specialCount = specialPool.size();
                if (specialCount > 0) {
                    // At most five special items are drawn at random without repeats.
                    int min = Math.min(specialCount, 5);
                    for (int i = 0; i < min; i++) {
                        if (i > 0) {
                            addDivider(hotBottomLayout);
                        }
                        // Each draw shrinks specialPool by one, so specialCount - i always equals its
                        // current size and nextInt stays in range.
                        SearchKeywordsInfo keywordsInfo = specialPool.remove(_random.nextInt(specialCount - i));
                        // Holder indices start at count so special items never share a holder with
                        // hot words.
                        HotSearchInfoHolder recItem = getHotItemView(count + i, keywordsInfo);
                        recItem.getRootView().setBackgroundDrawable(null);
                        if (!StringUtils.isBlank(keywordsInfo.getTitleColor())) {
                            recItem.setHotWordsTitleColor(Color.parseColor(keywordsInfo.getTitleColor()));
                        } else {
                            recItem.setHotWordsTitleColor(getThemeColor(2131099978));
                        }
                        recItem.setPosition(i);
                        recItem.setupHolder();
                        LinearLayout.LayoutParams recItemParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        hotBottomLayout.addView(recItem.getRootView(), recItemParams);
                    }
                }
            } else {
                // With no hot words, the title, divider and content are hidden while the container
                // stays visible.
                if (hotContainer != null) {
                    hotContainer.setVisibility(View.VISIBLE);
                }
                if (hotTitleView != null) {
                    hotTitleView.setVisibility(View.GONE);
                }
                if (hotDivider != null) {
                    hotDivider.setVisibility(View.GONE);
                }
                if (hotContentLayout != null) {
                    hotContentLayout.setVisibility(View.GONE);
                }
                Logger.info("updateHotView count is 0");
            }
        } else if (hotContainer != null) {
            hotContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Removes and returns a random element of the given list, or null when it is empty; items with
     * getChangeLat() equal to 1 are also remembered in hotPickedList.
     */
    private SearchKeywordsInfo pickRandomItem(List<SearchKeywordsInfo> list) {
        if (list.size() >= 1) {
            SearchKeywordsInfo keywordsInfo = list.remove(_random.nextInt(list.size()));
            if (keywordsInfo.getChangeLat() == 1) {
                hotPickedList.add(keywordsInfo);
            }
            return keywordsInfo;
        }
        return null;
    }

    /**
     * 得到热词词条View，View内容统一由所属的SearchActivity设置.
     * @param position 位置标志.
     * @param item View的数据对象，SearchKeywordsInfo.
     * @return 热词词条View.
     */
    private HotSearchInfoHolder getHotItemView(int position, SearchKeywordsInfo item) {
        // Returns the holder cached at this index or creates and caches one; the click listener is
        // attached only at creation and reads the holder's current data, so reuse with new data is
        // handled.
        HotSearchInfoHolder view;
        if (position < hotItemViews.size()) {
            view = hotItemViews.get(position);
        } else {
            view = new HotSearchInfoHolder(this, item, null);
            view.setOnItemClickListener(new HotSearchInfoHolder.OnItemClickListener() {

                @Override
                public void onItemClick(HotSearchInfoHolder clicked) {
                    SearchKeywordsInfo info = clicked.getData();
                    AdStatistics.getInstance().reportClicked(info);
                    // Each click records a stat node by type: one for apps (2), one for specials
                    // (5) and one for the rest.
                    int type = info.getType();
                    switch (type) {
                    case 2:
                        StatsReporter.record(6291464L);
                        break;
                    case 5:
                        StatsReporter.record(6291470L);
                        break;
                    default:
                        StatsReporter.record(6291458L);
                        break;
                    }
                    if (info.getLaunchInfo() != null) {
                        // 搜索热词添加了跳转数据
                        if (info.getLaunchInfo().getLaunchId() == 6291456
                                && (info.getLaunchInfo() instanceof LaunchSearchInfo)) {
                            // For search launches the launch keyword is synced to the hot word's
                            // text when it is blank or differs, with a different stat node for
                            // each case.
                            LaunchSearchInfo searchInfo = (LaunchSearchInfo) info.getLaunchInfo();
                            if (StringUtils.isBlank(searchInfo.getKeyword())
                                    || !info.getKeywords().equals(searchInfo.getKeyword())) {
                                StatsReporter.record(6291472L);
                                searchInfo.setKeyword(info.getKeywords());
                                info.setLaunchInfo(searchInfo);
                            } else {
                                StatsReporter.record(6291473L);
                            }
                        }
                        // Launch data is dispatched with 32 for specials and 26 for other types.
                        int launchId = info.getType() == 5 ? 32 : 26;
                        ActionDispatcher.getInstance().dispatch(info.getLaunchInfo(), SearchActivity.this,
                                launchId, info.getLaunchInfo().getExtra());
                    } else if (info.getType() == 2) {
                        Intent intent = new Intent(SearchActivity.this, AppDetailsActivity.class);
                        AppInfo detailApp = new AppInfo();
                        detailApp.setPackageName(info.getPackageName());
                        detailApp.setSrcPosition(clicked.getPosition());
                        detailApp.setAppName(info.getKeywords());
                        intent.putExtra("EXTRA_DATA", detailApp);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        startActivity(intent);
                    } else {
                        // Words without launch data search with type 9 for specials and type 2
                        // otherwise.
                        int srcType = info.getType() == 5 ? 9 : 2;
                        setKeywordAndSearch(info.getKeywords(), srcType);
                    }
                }
            });
            hotItemViews.add(view);
        }
        view.setData(item);
        return view;
    }

    private void addDivider(LinearLayout parent) {
        // A 1 px full-width line under the given parent's last child.
        View dividerBar = new View(this);
        dividerBar.setBackgroundDrawable(getDrawableRes(2131231199));
        parent.addView(dividerBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private void updateSearchState() {
        // Does nothing until both the idle and result pages exist, so calls during early setup are
        // ignored.
        if (searchHotLayout == null || hotContainer == null || appPageView == null
                || historyContainer == null || resultContainer == null) {
            return;
        }
        switch (searchState) {
        case 0:
            searchButton.setVisibility(View.VISIBLE);
            searchButtonLayout.setVisibility(View.GONE);
            searchHotLayout.setVisibility(View.VISIBLE);
            appPageView.setVisibility(View.GONE);
            hotContainer.setVisibility(View.VISIBLE);
            if (historyList != null && historyList.size() > 0) {
                historyContainer.setVisibility(View.VISIBLE);
            } else {
                historyContainer.setVisibility(View.GONE);
            }
            resultContainer.setVisibility(View.GONE);
            break;
        case 1:
            searchButton.setVisibility(View.VISIBLE);
            searchButtonLayout.setVisibility(View.GONE);
            searchHotLayout.setVisibility(View.VISIBLE);
            appPageView.setVisibility(View.GONE);
            hotContainer.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            keywordListView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            break;
        case 2:
            searchButton.setVisibility(View.VISIBLE);
            searchButtonLayout.setVisibility(View.GONE);
            searchHotLayout.setVisibility(View.VISIBLE);
            appPageView.setVisibility(View.GONE);
            hotContainer.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            keywordListView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            break;
        case 3:
            // State 3 leaves the idle page as it is; the result page, added after it, covers it,
            // and the download bar replaces the search button.
            searchButton.setVisibility(View.GONE);
            searchButtonLayout.setVisibility(View.VISIBLE);
            appPageView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    public void clearSearchText() {
        if (searchInput != null) {
            // setText runs afterTextChanged, which hides the clear icon and resets the state.
            searchInput.setText("");
            searchInput.setFocusable(true);
            searchInput.setCursorVisible(true);
            if (!_initializing) {
                searchInput.requestFocus();
                showKeyboard(searchInput);
            }
        }
        if (clearIcon != null) {
            clearIcon.setVisibility(View.GONE);
        }
    }

    public void clearHistory() {
        if (historyList != null) {
            // Clears the in-memory list and the row; storage is updated when onPause writes the
            // list.
            historyList.clear();
            if (historyFlow != null) {
                historyFlow.removeAllViews();
            }
            historyContainer.setVisibility(View.GONE);
        }
    }

    public void updateStateFromText() {
        // Blank text, including only spaces, is state 0 and anything else state 1, then panels are
        // updated.
        String text = searchInput.getText().toString();
        if (text == null || StringUtils.isBlank(text.trim())) {
            searchState = 0;
        } else {
            searchState = 1;
        }
        updateSearchState();
    }

    private void performSearch(int type) {
        // With a translucent status bar and a keyboard that accepts the hide request, the search
        // waits for searchReceiver; otherwise it runs now.
        if (isTranslucentStatusEnabled() && hideKeyboardWithReceiver(searchReceiver)) {
            this.pendingSearchMode = type;
        } else {
            doSearch(type);
        }
    }

    private void doSearch(int type) {
        // getAndSet makes the check and the claim one step, so only the first caller proceeds
        // until the flag is cleared.
        if (!searchFlag.getAndSet(true)) {
            if (searchKeyword == null || StringUtils.isBlank(searchKeyword.trim())) {
                showToast(2131559443, Toast.LENGTH_SHORT);
                // On tablets a blank search also empties the box and drops focus.
                if (DeviceUtils.isTablet()) {
                    searchInput.setText("");
                    searchInput.clearFocus();
                }
                searchFlag.set(false);
                return;
            }
            hintIsKeyword.set(true);
            searchState = 3;
            updateSearchState();
            //对于每次新的搜索, 都需要清空之前的查询的结果
            synchronized (this) {
                if (appList != null) {
                    appList.clear();
                }
                if (appResultAdapter != null) {
                    appResultAdapter.notifyDataSetChanged();
                }
                if (extraList != null) {
                    extraList.clear();
                }
            }
            hideKeyboard();
            // The box stops taking focus while the search runs and the bar takes focus instead.
            searchInput.setFocusableInTouchMode(false);
            searchInput.setFocusable(false);
            searchBar.requestFocus();

            currentKeyword = searchKeyword;
            // History is updated before the results load.
            addToHistory(currentKeyword);
            // On success the box is refilled with the keyword; afterTextChanged sees text equal to
            // searchKeyword and only refreshes the clear icon, so the state stays 3.
            if (applySearchResult(type, currentKeyword)) {
                searchFlag.set(false);
                if (searchInput != null) {
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.setFocusable(true);
                    searchInput.setText(currentKeyword);
                    searchInput.setSelection(currentKeyword.length());
                }
            }
        }
    }

    private boolean applySearchResult(int type, final String keywords) {
        // Proceeds only when the keyword equals currentKeyword; otherwise it returns false and the
        // caller leaves searchFlag set.
        if (!keywords.equals(currentKeyword)) {
            return false;
        }
        //比对搜索关键词，更新页面
        selectedPosition = type;
        // Resets the result page to unloaded, then load() runs loadContent for the new keyword.
        createAppResultView();
        if (appPageView != null) {
            appPageView.load();
        }
        return true;
    }

    private void addToHistory(String keyword) {
        // An existing keyword moves to the front with no drop; a new one on a full list drops
        // index 49 first, so 50 entries stay 50.
        if (!historyList.remove(keyword)) {
            if (historyList.size() >= 50) {
                historyList.remove(49);
            }
        }
        historyList.add(0, keyword);
        showHistoryList();
    }

    /**
     * Case-insensitive match of the typed text against local keywords: prefix matches first, then
     * other substring matches, each in list order; "we" on [Weather, Hello Web, wechat] gives
     * [Weather, wechat, Hello Web].
     */
    private List<String> matchLocalKeywords(final String keywords) {
        if (keywords == null || StringUtils.isBlank(keywords.trim())) {
            return null;
        }
        String lowerKeywords = keywords.toLowerCase();
        List<String> containsMatches = new ArrayList<String>();
        List<String> matches = new ArrayList<String>();
        List<String> keywordsCopy;
        // Copied under the list's lock because updateNotify swaps the list while holding it.
        synchronized (localKeywords) {
            keywordsCopy = new ArrayList<String>(localKeywords);
        }
        for (int i = 0; i < keywordsCopy.size(); i++) {
            String lowerItem = keywordsCopy.get(i).toLowerCase();
            if (lowerItem.startsWith(lowerKeywords)) {
                matches.add(keywordsCopy.get(i));
            } else if (lowerItem.contains(lowerKeywords)) {
                containsMatches.add(keywordsCopy.get(i));
            }
        }
        matches.addAll(containsMatches);
        return matches;
    }

    private void searchSuggest(final String keywords, final boolean localSuggest) {
        if (keywords == null || StringUtils.isBlank(keywords.trim())) {
            return;
        }

        // A new text clears the suggested-app header before any results arrive.
        if (suggestKeyword == null || !suggestKeyword.equals(keywords)) {
            suggestKeyword = keywords;
            suggestHeader.removeAllViews();
        }

        // Offline, an empty list is shown and the state becomes 1 without a request.
        if (MarketApplication.isNetworkDisabled()) {
            showSuggestResult((InstantSearchInfo) null, localSuggest);
            searchState = 1;
            return;
        }
        final InstantSearchInfo info = suggestResults.get(keywords);
        if (info == null) {
            // A text already requested does not start another request until its reply is handled.
            if (!pendingRequests.contains(keywords)) {
                pendingRequests.add(keywords);
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        final InstantSearchInfo result = new InstantSearchInfo();
                        InstantSearchProtocol serviceRequest = new InstantSearchProtocol(SearchActivity.this);
                        serviceRequest.setPath(statPath);
                        int statusCode = serviceRequest.setInput(keywords)
                                .setOutput(result)
                                .request();
                        // Successful replies are cached and shown on the UI thread; others get
                        // their search text set and are shown without caching.
                        if (200 == statusCode) {
                            post2(new Runnable() {

                                @Override
                                public void run() {
                                    suggestResults.put(keywords, result);
                                    pendingRequests.remove(keywords);
                                    showSuggestResult(result, localSuggest);
                                }
                            });
                        } else {
                            result.setSearchString(keywords);
                            showSuggestResult(result, localSuggest);
                        }
                    }
                });
            }
        } else {
            showSuggestResult(info, localSuggest);
            searchState = 1;
        }
    }

    private void showSuggestResult(InstantSearchInfo info, boolean localSuggest) {
        // null shows an empty keyword list; otherwise the reply is shown only if its search text
        // still equals the current keyword, so late replies for older text are dropped.
        if (info == null) {
            showKeywordList((List<SearchKeywordsInfo>) null, localSuggest);
        } else if (searchKeyword != null && searchKeyword.equals(info.getSearchString())) {
            List<AppInfo> hitItems = info.getHitItems();
            if (hitItems != null) {
                showSuggestApps(hitItems, info);
            }
            showKeywordList(info.getSearchResult(), localSuggest);
        }
        // After each call an ad banner is added to the suggestion header on the UI thread.
        post2(new Runnable() {

            @Override
            public void run() {
                AdViewFactory.createBannerAd(SearchActivity.this, suggestHeader, "YOUR_AD_SLOT_ID_SUGGEST", 1048576);
            }
        });
    }

    /**
     * Local mode: maps the lowercased text through suggestCache to a keyword, fetches matching
     * apps with SuggestInfoProtocol and shows them as header rows.
     */
    private void searchLocalSuggest(final String keywords) {
        if (keywords == null || StringUtils.isBlank(keywords.trim())) {
            return;
        }
        String id;
        synchronized (suggestCache) {
            id = suggestCache.get(keywords.toLowerCase());
        }
        // A null mapping also resets suggestKeyword and the header, and then no request is made.
        if (suggestKeyword == null || !suggestKeyword.equals(id)) {
            suggestKeyword = id;
            suggestHeader.removeAllViews();
        }
        if (suggestKeyword != null && !pendingRequests.contains(suggestKeyword)) {
            pendingRequests.add(suggestKeyword);
            final String pending = suggestKeyword;
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    final List<AppInfo> list = new ArrayList<AppInfo>();
                    new SuggestInfoProtocol(SearchActivity.this).setInput(pending).setOutput(list).request();
                    post2(new Runnable() {

                        @Override
                        public void run() {
                            pendingRequests.remove(pending);
                            // Shown only when apps came back and the keyword is still current; the
                            // status code is not checked.
                            if (list.size() > 0 && pending.equals(suggestKeyword)) {
                                showAppList(list);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Pauses the previous headers before removing them, then builds one header per app. Every
     * header created is kept so its observer can be stopped later.
     */
    private void showSuggestApps(List<AppInfo> list, InstantSearchInfo info) {
        stopSuggestViews();
        suggestHeader.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Each holder observes app state from creation until stopSuggestViews;
            // currentSuggestView ends up as the last one built.
            currentSuggestView = new SuggestHolder(this, list.get(i), currentKeyword, statPath, info);
            currentSuggestView.setPosition(i);
            currentSuggestView.startObserveAppState();
            suggestViews.add(currentSuggestView);
            suggestHeader.addView(currentSuggestView.getRootView());
            currentSuggestView.loadImages();
        }
    }

    private void stopSuggestViews() {
        for (SuggestHolder holder : suggestViews) {
            holder.stopObserveAppState();
        }
        suggestViews.clear();
    }

    private void showAppList(List<AppInfo> list) {
        // No InstantSearchInfo exists for local suggestions, so null is passed.
        showSuggestApps(list, null);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter with a blank keyword shows a long toast; the key goes to the base class in every
        // case.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (searchKeyword == null || StringUtils.isBlank(searchKeyword.trim())) {
                showToast(2131559443, Toast.LENGTH_LONG);
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        // Touches inside the related-keyword overlay are not passed to the back gesture helper.
        if (bottomOverlayView == null || !DrawableUtils.isTouchInside(event, bottomOverlayView)) {
            helper.dispatchTouchEvent(event, getDefaultItemWidth());
        }
        return handled;
    }

    public void addBackGestrueIgnoreView(View view) {
        if (helper != null) {
            helper.addIgnoreView(view);
        }
    }

    public void removeGestrueIgnoreView(View view) {
        if (helper != null) {
            helper.removeIgnoreView(view);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        Logger.info("onBackKeyPressed onBackKeyPressed");
        // With text showing outside the idle state, back hides the keyboard and returns from
        // suggestions to results after a search, or otherwise resets to idle and closes the result
        // stats; with no text it closes the page. The key is always consumed.
        if (searchState != 0 && !StringUtils.isBlank(searchInput.getText().toString().trim())) {
            hideKeyboard();
            if (hintIsKeyword.get() && searchState == 1) {
                searchState = 3;
            } else {
                searchFlag.set(false);
                hintIsKeyword.set(false);
                clearSearchText();
                if (searchInput != null) {
                    searchInput.setHint(getSearchHint());
                    searchInput.setCursorVisible(true);
                }
                searchState = 0;
                StatsReporter.stop(6356992L, true);
                StatsReporter.stop(6422528L, true);
                StatsReporter.reset();
                StatsReporter.flush();
            }
            updateSearchState();
        } else {
            closePage();
        }
        return true;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        EditText input = this.searchInput;
        boolean handled = false;
        if (view == input) {
            // Center key on an empty current keyword opens the keyboard instead of searching.
            if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP
                    && (currentKeyword == null || StringUtils.isBlank(currentKeyword.trim()))) {
                showKeyboard(view);
                return true;
            }
            // Enter, search or center on key up runs a search with type 1.
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                performSearch(1);
                return true;
            }
        } else if (view == searchButtonLayout || view == searchButton) {
            // Printable keys pressed while a search button has focus move focus to the input and
            // forward the key, so typing there lands in the box; arrow, center and system keys are
            // left alone.
            return !event.isSystem() && keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                    && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT
                    && keyCode != KeyEvent.KEYCODE_DPAD_CENTER && this.searchInput.requestFocus()
                    ? this.searchInput.dispatchKeyEvent(event) : handled;
        }
        return false;
    }

    @Override
    public void onNavigateHome() {
        // Goes to the main screen's first tab and page, wrapping the real intent in
        // EXTRA_MAIN_INTENT for MainActivity.startWithIntent.
        if (getBackToParent()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TAB_INDEX", 0);
            intent.putExtra("PAGE_INDEX", 0);
            intent.putExtra("EXTRA_FORCE_SWITCH", true);
            Intent mainIntent = new Intent();
            mainIntent.putExtra("EXTRA_MAIN_INTENT", intent);
            MainActivity.startWithIntent(this, mainIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // The cases match the ids of the back button, search button, more button, download bar,
        // input, clear icon and clear-history button.
        switch (view.getId()) {
        case 2131296460:
            closePage();
            break;
        case 2131296461:
            // Presses within 1000 ms of the last are ignored.
            if (ViewUtils.isFastClick(1000)) {
                return;
            }
            StatsReporter.record(6291457L);
            statPath = StatsReporter.getPath();
            // Until the user types, the button searches the launch keyword from the hint with type
            // 10.
            if (!StringUtils.isBlank(_hotKeywords) && initialSearchFlag.get()) {
                performSearch(10);
                break;
            }
            performSearch(1);
            break;
        case 2131296515: {
            // Paging, e.g. 30 words and 4 apps give 26 pageable: offset 12 and end 24 make page 2;
            // offset 24 and end 26 make page 3; offset 26 reaches the end and wraps to 0 with end
            // 12.
            _hotPageOffset = _hotPageSize;
            if (_hotPageOffset >= hotWords.size() - bottomRecommendCount) {
                _hotPageOffset = 0;
            }
            // An offset of 48 or more also wraps to 0, so at most four pages are shown.
            if (_hotPageOffset / 12 >= 4) {
                _hotPageOffset = 0;
            }
            int remaining = hotWords.size() - bottomRecommendCount - _hotPageOffset;
            if (remaining >= 12) {
                _hotPageSize = _hotPageOffset + 12;
            } else {
                _hotPageSize = _hotPageOffset + remaining;
            }
            // An end of 13 counts as page 1 because 13 % 12 is 1, matching the first page that
            // includes the injected keyword.
            if (_hotPageSize % 12 != 0 && _hotPageSize % 12 != 1) {
                _hotPage = _hotPageSize / 12 + 1;
            } else {
                _hotPage = _hotPageSize / 12;
            }
            updateHotView();
            // The icon spins only if no spin is running; the words are redrawn either way.
            if (_canUpdate) {
                refreshIcon.setImageDrawable(getThemeDrawable(2131231051));
                refreshIcon.clearAnimation();
                refreshIcon.startAnimation(rotateAnimation);
            }
            break;
        }
        case 2131296800:
            openDownloadPage();
            break;
        case 2131296828:
            updateStateFromText();
            break;
        case 2131296997:
            clearSearchText();
            break;
        case 2131297484:
            // Clearing history asks for confirmation first.
            showAlertDialog(null, Integer.valueOf(2131559442), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearHistory();
                }
            }, null, null);
            break;
        default:
            break;
        }
    }

    private void closePage() {
        // If the keyboard accepts the hide request, finishReceiver finishes after getCloseDelay;
        // otherwise finish runs now.
        if (!hideKeyboardWithReceiver(finishReceiver)) {
            doFinish();
        }
    }

    protected long getCloseDelay() {
        return fromDetail ? 400L : 50L;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = searchInput.getText().toString();
        // Once any non-blank text appears the flag turns false and stays false for the rest of the
        // page's life.
        if (!StringUtils.isBlank(text) || !initialSearchFlag.get()) {
            initialSearchFlag.set(false);
        }
        // Text set programmatically in instant mode only refreshes the suggestions.
        boolean instantUpdate = _ignoreTextChange && currentSearchMode == SearchMode.INSTANT;
        // Handles typed changes: blank text or text different from searchKeyword updates the
        // keyword, the clear icon and the suggestions, then the panels.
        if (!instantUpdate && (text == null || StringUtils.isBlank(text.trim()) || !text.equals(searchKeyword))) {
            searchKeyword = text;
            if (searchInput.length() > 0) {
                if (clearIcon.getVisibility() == View.GONE) {
                    searchInput.setPadding(getDimenPixelSize(2131165947), 0, dpToPx(28.0F), 0);
                    clearIcon.setVisibility(View.VISIBLE);
                    // Focus order is set so the buttons reach the clear icon and the clear icon
                    // leads back to the input.
                    searchButtonLayout.setNextFocusDownId(clearIcon.getId());
                    searchButton.setNextFocusDownId(clearIcon.getId());
                    clearIcon.setNextFocusLeftId(searchInput.getId());
                }
                if (currentSearchMode == SearchMode.INSTANT) {
                    if (!StringUtils.isBlank(text.trim())) {
                        // Instant mode with real text shows state 2 until suggestions arrive; text
                        // of only spaces goes back to state 0.
                        searchState = 2;
                        searchSuggest(searchKeyword, true);
                    } else {
                        searchState = 0;
                    }
                } else if (!_ignoreTextChange) {
                    // Local mode matches keywords at once, asks for suggested apps in the
                    // background and shows the list in state 1.
                    List<String> list = matchLocalKeywords(searchKeyword);
                    searchLocalSuggest(searchKeyword);
                    showSuggestList(list, true);
                    searchState = 1;
                }
            } else if (clearIcon.getVisibility() == View.VISIBLE) {
                // Emptied text hides the clear icon, restores the default hint and resets to idle,
                // dropping hintIsKeyword.
                searchInput.setPadding(getDimenPixelSize(2131165947), 0, 0, 0);
                searchInput.setHint(getSearchHint());
                clearIcon.setVisibility(View.GONE);
                searchButton.setNextFocusLeftId(searchInput.getId());
                searchButtonLayout.setNextFocusLeftId(searchInput.getId());
                searchState = 0;
                if (hintIsKeyword.get()) {
                    hintIsKeyword.set(false);
                }
            }
            updateSearchState();
            return;
        }
        // Unchanged or code-set text only updates the keyword and the icon; in instant mode
        // code-set text also fetches suggestions without changing the state.
        searchKeyword = text;
        updateClearIcon();
        if (instantUpdate) {
            searchSuggest(searchKeyword, false);
        }
    }

    private void updateClearIcon() {
        // The 28 dp right padding keeps typed text from running under the clear icon.
        if (searchInput.length() > 0) {
            if (clearIcon.getVisibility() == View.GONE) {
                searchInput.setPadding(getDimenPixelSize(2131165947), 0, dpToPx(28.0F), 0);
                clearIcon.setVisibility(View.VISIBLE);
                searchButtonLayout.setNextFocusLeftId(clearIcon.getId());
                searchButton.setNextFocusLeftId(clearIcon.getId());
                clearIcon.setNextFocusLeftId(searchInput.getId());
            }
        } else if (clearIcon.getVisibility() == View.VISIBLE) {
            searchInput.setPadding(getDimenPixelSize(2131165947), 0, 0, 0);
            searchInput.setHint(getSearchHint());
            clearIcon.setVisibility(View.GONE);
            searchButtonLayout.setNextFocusLeftId(searchInput.getId());
            searchButton.setNextFocusLeftId(searchInput.getId());
        }
    }

    private void showKeywordList(final List<SearchKeywordsInfo> list, final boolean localSuggest) {
        // Runs on the UI thread; the keyword adapter replaces the local adapter, so only one of
        // the two is set at a time.
        post2(new Runnable() {

            @Override
            public void run() {
                if (keywordListView != null) {
                    suggestAdapter = null;
                    resultAdapter = new KeywordListAdapter(SearchActivity.this, list, keywordListView);
                    keywordListView.setAdapter(resultAdapter);
                    // localSuggest true also moves to state 1; false keeps the current state, such
                    // as results after a code-set search.
                    if (localSuggest) {
                        searchState = 1;
                        updateSearchState();
                    }
                }
            }
        });
    }

    private void showSuggestList(final List<String> list, final boolean localSuggest) {
        // Mirror of showKeywordList for plain strings from matchLocalKeywords.
        post2(new Runnable() {

            @Override
            public void run() {
                if (keywordListView != null) {
                    resultAdapter = null;
                    suggestAdapter = new LocalSuggestAdapter(SearchActivity.this, list, keywordListView);
                    keywordListView.setAdapter(suggestAdapter);
                    if (localSuggest) {
                        searchState = 1;
                        updateSearchState();
                    }
                }
            }
        });
    }

    /**
     * Keywords列表中发生变化时，需要更新页面显示.
     */
    @Override
    public void updateNotify(String action, List<SearchKeywordsInfo> list) {
        // Ignores calls with no action or list; the list argument itself is not read, and fresh
        // data is taken from SearchManager.
        if (list == null || action == null) {
            return;
        }
        if (action.equals("SEARCH_HOT_KEYWORDS")) {
            List<SearchKeywordsInfo> freshHotWords = SearchManager.getInstance(getApplicationContext()).getDataSearchKeywords();
            List<SearchKeywordsInfo> specialItems = extractSpecialItems(freshHotWords);
            // Changes are detected by comparing List.hashCode values, which are built from each
            // element's own hashCode.
            boolean specialChanged = (specialHotWords == null || !(specialItems.hashCode() == specialHotWords.hashCode()));
            if (specialChanged) {
                if (specialHotWords != null) {
                    specialHotWords.clear();
                }
                specialHotWords = specialItems;
            } else {
                // Unchanged special items are dropped and the existing list is kept.
                specialItems.clear();
            }
            if (hotWords != null) {
                // Hot words are replaced when empty, changed or when the specials changed, then
                // merged and redrawn on the UI thread.
                if (hotWords.size() == 0 || !(hotWords.hashCode() == freshHotWords.hashCode()) || specialChanged) {
                    synchronized (hotWords) {
                        hotWords.clear();
                        hotWords = freshHotWords;
                    }
                    mergeHotWords();
                    post2(new Runnable() {

                        @Override
                        public void run() {
                            updateHotView();
                            updateMoreButton();
                        }
                    });
                }
            }
        } else if (action.equals("TOP_KEYWORDS")) {
            if (localKeywords != null) {
                synchronized (localKeywords) {
                    localKeywords.clear();
                    localKeywords = SearchManager.getInstance(getApplicationContext()).getDataAutoKeywords();
                }
            }
            // Message 1 makes handleMessage2 redraw the keyword list.
            getHandler().sendEmptyMessage(1);
        } else if (action.equals("SEARCH_SUGGEST_KEYWORDS")) {
            if (suggestCache != null) {
                synchronized (suggestCache) {
                    suggestCache.clear();
                    suggestCache = SearchManager.getInstance(getApplicationContext()).getDataSuggestKeywords();
                }
            }
        }
    }

    /**
     * Injects _hotKeywords as a plain word at the index equal to the app-item count, after
     * removing one non-app word with the same text, ignoring case and surrounding spaces.
     */
    private void mergeHotWords() {
        hasSameData = false;
        List<SearchKeywordsInfo> merged;
        synchronized (hotWords) {
            merged = new ArrayList<SearchKeywordsInfo>(hotWords);
        }
        if (merged.size() <= 0) {
            return;
        }
        // With a blank keyword nothing is injected and hotWords and bottomRecommendCount keep
        // their values.
        if (!StringUtils.isBlank(_hotKeywords)) {
            SearchKeywordsInfo info = new SearchKeywordsInfo();
            info.setKeywords(_hotKeywords);
            info.setType(1);
            for (int i = 0; i < merged.size(); i++) {
                SearchKeywordsInfo candidate = merged.get(i);
                // Entries whose keywords are null would throw here. The list comes from
                // SearchManager.
                boolean isFromHost = candidate != null && _hotKeywords.trim().equalsIgnoreCase(candidate.getKeywords().trim());
                // Example: [A1, A2, x, y] with "Y " removes y, sets hasSameData and inserts "Y "
                // at index 2, giving [A1, A2, Y , x].
                if (isFromHost && candidate.getType() != 2) {
                    merged.remove(candidate);
                    hasSameData = true;
                    break;
                }
            }
            List<SearchKeywordsInfo> appItems = filterAppItems(merged);
            // The app pool and its count change only when the number of app items differs from the
            // previous pool.
            if (hotWordsDefault == null || appItems.size() != hotWordsDefault.size()) {
                hotWordsDefault = appItems;
                bottomRecommendCount = hotWordsDefault.size();
            }
            merged.add(hotWordsDefault.size(), info);
            hotWords.clear();
            hotWords = merged;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appPageView != null) {
            // Lets the result page redraw its offline views for the new configuration.
            appPageView.updateOfflineViews();
        }
    }

    @Override
    public void onDownloadableTaskCountChanged(int state, DownloadInfo info, boolean isAppInfo) {
        // Both the temporary action bar and the result-page bar show the download count.
        updateDownloadIcon(state, info, isAppInfo, actionBar, this);
        updateDownloadIcon(state, info, isAppInfo, secondaryActionBar, this);
    }

    @Override
    public void applyTranslucentStatus() {
        SystemStatusBar.with(this).init();
    }

    @Override
    public boolean isStatusBarOverlay() {
        return true;
    }

    @Override
    public void defKeywordChanged() {
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    /**
     * List adapter for search results and fallback recommendations; it adds media rows, ad cards
     * and hit-item rows to the base app list and picks stat nodes by list kind and item kind.
     */
    class AppResultAdapter extends AppInfoListAdapter {
        private HashMap<Integer, MediaSearchBaseInfo> extraItems;
        /**
         * isReload marks the next page request as a refresh; isAdItem is set just before a click
         * is passed on so the node getters know the clicked item was a hit item.
         */
        private boolean isReload = false;
        private boolean isFallback = false;
        private boolean isAdItem = false;
        /**
         * Filled by each paged request and merged into the shared recommend header by appendData.
         */
        private List<AppInfo> pageRecommendApps = new ArrayList<AppInfo>();
        private AtomicInteger pageRecommendFlag = new AtomicInteger(1);
        private int searchType;
        private List<AppInfo> secondApps;
        private ListView listView;

        public AppResultAdapter(MarketBaseActivity activity, List<AppInfo> list, HashMap<Integer, MediaSearchBaseInfo> map,
                List<AppInfo> secondList, List<BannerInfo> cardList, ListView view, int searchType,
                boolean isFallback, JSONProtocol request) {
            // The card list becomes the base class's banner list, which initExtraItems may
            // reorder.
            super(activity, list, cardList, view, null, request);
            this.searchType = searchType;
            this.isFallback = isFallback;
            secondApps = secondList;
            listView = view;
            initExtraItems(map);
        }

        @Override
        protected int appendData(List<? extends AppInfo> list) {
            // When the page brought recommend apps, they join the shared list and the header is
            // redrawn on the UI thread.
            if (pageRecommendApps != null && pageRecommendApps.size() > 0) {
                SearchActivity.this.recommendApps.addAll(pageRecommendApps);
                SearchActivity.this.recommendFlag.set(pageRecommendFlag.get());
                getActivity().post2(new Runnable() {
                    @Override
                    public void run() {
                        if (SearchActivity.this.recommendHeaderAdapter != null) {
                            SearchActivity.this.recommendHeaderAdapter.setData(SearchActivity.this.recommendApps);
                            SearchActivity.this.recommendHeaderAdapter.setupHolder();
                        }
                    }
                });
            }
            return super.appendData(list);
        }

        @Override
        protected boolean filterItem(AppInfo info) {
            // null gives true; with recommendFlag 0 the base rule applies, otherwise the result is
            // true only for items with bit 2 of getAppFlg set whose package AppManager reports
            // installed.
            if (info == null) {
                return true;
            }
            if (SearchActivity.this.recommendFlag.get() == 0) {
                return super.filterItem(info);
            }
            return (info.getAppFlg() & 2) > 0
                    && AppManager.getInstance(getContext().getApplicationContext()).isInstalled(info.getPackageName(), 0, true);
        }

        @Override
        protected boolean downloadRecomEnabled() {
            // Download recommendations are off for the fallback list.
            return !isFallback;
        }

        @Override
        protected int getItemViewTypeCount() {
            // Adds the six view types 43 to 48 used by this adapter.
            return super.getItemViewTypeCount() + 6;
        }

        private boolean hasExtraItems() {
            return extraItems != null && extraItems.size() > 0;
        }

        // Items whose position lies beyond the data are moved to the end, keeping their order.
        private void initExtraItems(HashMap<Integer, MediaSearchBaseInfo> map) {
            // Example: 20 apps, 2 cards and 3 media give total 25; a card at 27 and a media item
            // at 30 overflow, and after sorting they take positions 23 and 24.
            List data = this.mItems;
            int dataSize = data == null ? 0 : this.mItems.size();
            int bannerSize = mBannerList == null ? 0 : mBannerList.size();
            int extraSize = map == null ? 0 : map.size();
            int insertCount = bannerSize + extraSize;
            if (insertCount > 0) {
                int total = dataSize + insertCount;
                HashMap<Integer, Object> overflow = new HashMap<Integer, Object>();
                if (hasBanner()) {
                    for (int j = 0; j < mBannerList.size(); j++) {
                        BannerInfo card = mBannerList.get(j);
                        // A banner card stores its target row in its position. It is removed here
                        // and put back later with a new position, so j steps back one to avoid
                        // skipping the next card.
                        if (card.getPosition() >= total) {
                            // The card is removed from the list and kept by position for the
                            // overflow pass.
                            mBannerList.remove(j);
                            overflow.put(card.getPosition(), card);
                            j--;
                        }
                    }
                }
                if (extraSize > 0) {
                    if (extraItems == null) {
                        extraItems = new HashMap<Integer, MediaSearchBaseInfo>();
                    }
                    for (MediaSearchBaseInfo item : map.values()) {
                        if (item.getPosition() < total) {
                            extraItems.put(item.getPosition(), item);
                            continue;
                        }
                        overflow.put(item.getPosition(), item);
                    }
                }
                if (overflow.size() > 0) {
                    // Overflow items sorted by old position fill the last overflow.size() slots
                    // before total.
                    Object[] keys = overflow.keySet().toArray();
                    Arrays.sort(keys);
                    for (int i = 0; i < overflow.size(); i++) {
                        Object o = overflow.get(keys[i]);
                        int position = total - overflow.size() + i;
                        if (o instanceof BannerInfo) {
                            BannerInfo card = (BannerInfo) o;
                            card.setPosition(position);
                            mBannerList.add(card);
                        } else if (o instanceof MediaSearchBaseInfo) {
                            MediaSearchBaseInfo item = (MediaSearchBaseInfo) o;
                            item.setPosition(position);
                            extraItems.put(position, item);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            if (hasExtraItems()) {
                // Media rows count on top of the base rows.
                return super.getItemCount() + extraItems.size();
            }
            return super.getItemCount();
        }

        @Override
        public Object getItemData(int position) {
            // Returns the media item whose position plus the header count equals the given
            // position, or null when none does.
            if (hasExtraItems()) {
                for (Integer key : extraItems.keySet()) {
                    if (position == key.intValue() + getHeaderCount()) {
                        return extraItems.get(key);
                    }
                    if (position > key.intValue() + getHeaderCount() && index != position) {
                        index++;
                    }
                }
            }
            return null;
        }

        @Override
        public int getItemDataViewType(int position, int removeBannerIndexOffset) {
            Object item = getItem(position);
            if (item instanceof AppInfo) {
                AppInfo info = (AppInfo) item;
                int displayType = info.getDisplayType();
                // Hit items that are not in expanded mode (4) get their own row type: 46 with
                // video, 43 without.
                if (info.isHitItem() && displayType != 4) {
                    // Video hits get 46 and other hits 43.
                    if (info.hasVideo()) {
                        return 46;
                    }
                    return 43;
                }
                // Display type 4 keeps its own type; any other display type shares type 3.
                switch (displayType) {
                case 3:
                    return 3;
                case 4:
                    return 4;
                default:
                    return 3;
                }
            }
            if (item instanceof MediaSearchBaseInfo) {
                // Video media rows are 44, news rows 45, and anything else returns -1.
                switch (((MediaSearchBaseInfo) item).getMediaType()) {
                case MediaSearchBaseInfo.SEARCH_VIDEO:
                    return 44;
                case MediaSearchBaseInfo.SEARCH_NEWS:
                    return 45;
                default:
                    break;
                }
            }
            return -1;
        }

        @Override
        protected int getBannerType(BannerInfo card) {
            if (card != null) {
                // The ad cards inserted by createContentView map to 47 and 48; other cards use the
                // base rule.
                if (card.getType() == 1002) {
                    return 47;
                }
                if (card.getType() == 1003) {
                    return 48;
                }
            }
            return super.getBannerType(card);
        }

        @Override
        protected ImageItem getHolder(int position, ImageItem cached) {
            int type = getContentItemViewType(position);
            // Types 43 and 46 build a hit item below. Types 44 and 45 are media cards, 47 and 48
            // are feed ad banners, and everything else goes to the base class.
            if (type != 43 && type != 46) {
                if (type == 44) {
                    return createPushDetailItem(position, cached);
                }
                if (type == 45) {
                    return createPushListItem(position, cached);
                }
                if (type != 47 && type != 48) {
                    return super.getHolder(position, cached);
                }
                FeedExpressAd adItem;
                // A cached ad view is reused as is; otherwise a new one loads into a frame whose
                // removal callback drops its card from the banner list and redraws the list.
                if (cached instanceof FeedExpressAd) {
                    adItem = (FeedExpressAd) cached;
                } else {
                    Object item = getItem(position);
                    final BannerInfo banner = item instanceof BannerInfo ? (BannerInfo) item : null;
                    FrameLayout layout = new FrameLayout(getActivity());
                    adItem = new FeedExpressAd(getActivity(), layout, null, new Runnable() {
                        @Override
                        public void run() {
                            if (banner != null) {
                                AppResultAdapter.this.mBannerList.remove(banner);
                                AppResultAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }, 600.0F, 200.0F);
                    // The ad is as wide as the screen and a third as tall, e.g. 1080 px gives 360
                    // px.
                    adItem.loadAd("YOUR_AD_SLOT_ID_RESULT_FEED", new FrameLayout.LayoutParams(
                            getActivity().getScreenWidth(), (int) (getActivity().getScreenWidth() * 0.33333334F),
                            Gravity.CENTER));
                }
                return adItem;
            }
            Object item = getItem(position);
            if (!(item instanceof AppInfo)) {
                return null;
            }
            AppInfo info = (AppInfo) item;
            DownloadIntroducerThumbnailsHolder adView;
            if (cached instanceof DownloadIntroducerThumbnailsHolder) {
                adView = (DownloadIntroducerThumbnailsHolder) cached;
            } else {
                // Hit items use the thumbnail holder and keep their introducer text up to date.
                adView = new DownloadIntroducerThumbnailsHolder(getActivity(), this, info);
                adView.setOnOperationClickListener(this);
            }
            adView.setData(info);
            adView.setPosition(position);
            adView.setDownloadIntroducerViewTxt(info.getDownloadIntroducerTxt());
            setupItemHolder(position, adView, info);
            return adView;
        }

        @Override
        protected ImageItem getItemHolder(int position, ImageItem cached) {
            Object item = getItem(position);
            if (!(item instanceof AppInfo)) {
                return null;
            }
            AppInfo info = (AppInfo) item;
            DownloadIntroducerAppInfoHolder appItem;
            if (cached instanceof DownloadIntroducerAppInfoHolder) {
                appItem = (DownloadIntroducerAppInfoHolder) cached;
                appItem.setData(info);
            } else {
                appItem = new DownloadIntroducerAppInfoHolder(getActivity(), this, info);
                appItem.setOnOperationClickListener(this);
            }
            appItem.setPosition(position);
            Drawable background = appItem.getBodyView().getBackground();
            // The body background is replaced with a fresh theme drawable when it differs from
            // mCurDrawable, which then holds the previous background.
            if (background != mCurDrawable) {
                mCurDrawable = background;
                appItem.setBodyBackgroundDrawable(DrawableUtils2.newDrawable(getActivity().getThemeDrawable(2131230905)));
            }
            appItem.setDownloadIntroducerViewTxt(info.getDownloadIntroducerTxt());
            setupItemHolder(position, appItem, info);
            return appItem;
        }

        @Override
        protected ImageItem getItemDownloadRecommendHolder(int position, ImageItem cached) {
            Object item = getItem(position);
            if (!(item instanceof AppInfo)) {
                return null;
            }
            AppInfo info = (AppInfo) item;
            AppInfoHolder downloadItem;
            DownloadRecommendWidgetHolder card;
            // A cached view is reused only if its type matches whether this app is a hit item.
            if (info.isHitItem() && cached instanceof DownloadIntroducerThumbnailsHolder
                    || !info.isHitItem() && cached instanceof DownloadIntroducerAppInfoHolder) {
                // Reused holders only get new data and a new position for their recommend widget.
                downloadItem = (AppInfoHolder) cached;
                downloadItem.setData(info);
                card = downloadItem.getDownRecomWidgetHolder();
                card.setPosition(position);
                card.setDownloadRecommInfo(info);
            } else {
                if (info.isHitItem()) {
                    downloadItem = new DownloadIntroducerThumbnailsHolder(getActivity(), this, info);
                } else {
                    downloadItem = new DownloadIntroducerAppInfoHolder(getActivity(), this, info, false);
                }
                downloadItem.setOnOperationClickListener(this);
                card = new DownloadRecommendWidgetHolder(getActivity(), downloadItem, this, info);
                card.setPosition(position);
                card.setOnDownRecommendListener(this);
                downloadItem.addDownRecomWidget(card);
                // New holders get the theme, the widget and its recommend data once at creation.
                themeAdust(position, downloadItem, info);
                card.setupItemHolder(info.getDownRecInfo());
            }
            downloadItem.showOptionMenu(false);
            card.refreshDownloadHolderIcon();
            Drawable background = downloadItem.getBodyView().getBackground();
            if (background != mCurDrawable) {
                mCurDrawable = background;
                downloadItem.setBodyBackgroundDrawable(DrawableUtils2.newDrawable(getActivity().getThemeDrawable(2131230905)));
            }
            if (info.isHitItem()) {
                ((DownloadIntroducerThumbnailsHolder) downloadItem).setDownloadIntroducerViewTxt(info.getDownloadIntroducerTxt());
            } else {
                ((DownloadIntroducerAppInfoHolder) downloadItem).setDownloadIntroducerViewTxt(info.getDownloadIntroducerTxt());
            }
            setupItemHolder(position, downloadItem, info);
            final AppInfoHolder target = downloadItem;
            // The row height is measured 200 ms later, after layout, for use by expandRecommend.
            getActivity().postDelayed2(new Runnable() {
                @Override
                public void run() {
                    AppResultAdapter.this.recommendWidgetHeight = target.getRootView().getHeight();
                }
            }, 200L);
            return downloadItem;
        }

        @Override
        protected void expandRecommend(final BaseAppItemHolder<?> holder, final AppInfo app, final long appId) {
            Logger.debug("expandRecommend RecomEnabled=" + downloadRecomEnabled() + ",item.isRecom()=" + app.isDownloadRecom());
            // Switching to display type 4 turns the row into a recommend row. This happens only
            // when the holder has not expanded yet. Unlike the base class, hit items expand too.
            if (downloadRecomEnabled() && app.isDownloadRecom() && !MarketApplication.isNetworkDisabled()) {
                // The expand runs on the UI thread and scrolls by the measured widget height, or
                // by 50 dp when none has been measured yet.
                getActivity().post2(new Runnable() {
                    @Override
                    public void run() {
                        if (holder != null && !holder.isDownloadRecommExpanded()) {
                            app.setDisplayType(4);
                            DownloadRecommInfo recommInfo = new DownloadRecommInfo();
                            recommInfo.setAid(appId);
                            recommInfo.setPkgName(app.getPackageName());
                            app.setDownRecInfo(recommInfo);
                            AppResultAdapter.this.notifyDataSetChanged();
                            if (AppResultAdapter.this.recommendWidgetHeight == 0) {
                                holder.autoScrollList(AppResultAdapter.this.getActivity().dpToPx(50.0F));
                            } else {
                                holder.autoScrollListRecomendHeight(AppResultAdapter.this.recommendWidgetHeight, 0);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Builds or reuses a video card for a type 44 row; other data gives null.
         */
        public ImageItem createPushDetailItem(int position, ImageItem cached) {
            Object item = getItem(position);
            if (!(item instanceof SearchResultVideoInfo)) {
                return null;
            }
            SearchResultVideoInfo info = (SearchResultVideoInfo) item;
            SearchResultVideoHolder card;
            if (cached != null && cached instanceof SearchResultVideoHolder) {
                card = (SearchResultVideoHolder) cached;
                card.setData(info);
            } else {
                card = new SearchResultVideoHolder(getActivity(), info, secondApps, listView, this);
            }
            card.setPosition(position);
            card.setupHolder();
            return card;
        }

        /**
         * Builds or reuses a news card for a type 45 row; other data gives null.
         */
        public ImageItem createPushListItem(int position, ImageItem cached) {
            Object item = getItem(position);
            if (!(item instanceof SearchResultNewsInfo)) {
                return null;
            }
            SearchResultNewsInfo info = (SearchResultNewsInfo) item;
            SearchResultNewsHolder card;
            if (cached != null && cached instanceof SearchResultNewsHolder) {
                card = (SearchResultNewsHolder) cached;
                card.setData(info);
            } else {
                card = new SearchResultNewsHolder(getActivity(), info, secondApps, this);
            }
            card.setPosition(position);
            card.setupHolder();
            return card;
        }

        @Override
        protected CharSequence getCenterRightInfoText(int position, AppInfo info) {
            // Download count followed by a themed suffix string.
            return info.getDownloadCount() + getActivity().getThemeString(2131558935);
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> list, List<BannerInfo> cardList, int start, int count) {
            // The fallback list pages through SearchRecommendProtocol; a refresh adds a suffix to
            // the path once, e.g. "path,6422533", then clears isReload.
            if (this.isFallback) {
                SearchRecommendProtocol request = new SearchRecommendProtocol(SearchActivity.this);
                if (isReload) {
                    request.setPath(SearchActivity.this.statPath + ",6422533");
                    isReload = false;
                } else {
                    request.setPath(SearchActivity.this.statPath);
                }
                return request.setInput(start, count).setOutput(list);
            }
            // The main list uses the same keyword and search type as the first request, with its
            // own refresh suffix.
            SearchResultProtocol request = new SearchResultProtocol(SearchActivity.this);
            if (isReload) {
                request.setPath(SearchActivity.this.statPath + ",6356997");
                isReload = false;
            } else {
                request.setPath(SearchActivity.this.statPath);
            }
            // Paged requests fill pageRecommendFlag and pageRecommendApps. appendData adds them
            // to the shared recommend header.
            return request.setInput(start, count, SearchActivity.this.searchKeyword, "1234", searchType)
                    .setOutput(list, null, null, null, null, null, null, null, cardList, pageRecommendFlag,
                            pageRecommendApps, null);
        }

        @Override
        protected void clickRefresh() {
            // Marks the next page request as a refresh before the base class starts it.
            isReload = true;
            super.clickRefresh();
        }

        @Override
        protected CharSequence getBottomRightInfoText(int position, AppInfo info) {
            return info.getBriefDescription();
        }

        @Override
        public void onOperationClick(BaseAppItemHolder<?> holder) {
            // isAdItem is set from the clicked holder before the base handler asks for the stat
            // node.
            isAdItem = false;
            if (holder instanceof AppInfoHolder && ((AppInfoHolder) holder).getData().isHitItem()) {
                isAdItem = true;
            }
            super.onOperationClick(holder);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                AbsListView absListView = getListView();
                // The list position is shifted by the header count to reach the data index; any
                // error while reading the item is logged and the click still goes on.
                Object item = getItem(absListView instanceof ListView
                        ? position - ((ListView) absListView).getHeaderViewsCount() : position);
                if (item != null && item instanceof AppInfo) {
                    isAdItem = ((AppInfo) item).isHitItem();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            super.onItemClick(parent, view, position, id);
        }

        @Override
        protected int getOnItemClickNode() {
            // Fallback list first, then hit items, then normal items each get their own node.
            if (isFallback) {
                return 6422529;
            }
            if (isAdItem) {
                return 6356998;
            }
            return 6356993;
        }

        @Override
        protected int getOperatorClickNode(int action) {
            // Actions 0, 5 and 8 each have fallback, hit-item and normal nodes, and any other
            // action gives 0; e.g. action 5 on a hit item in the main list gives 6357000.
            if (action != 0) {
                if (action != 5) {
                    if (action != 8) {
                        return 0;
                    }
                    if (this.isFallback) {
                        return 6422532;
                    }
                    if (isAdItem) {
                        return 6357001;
                    }
                    return 6356996;
                }
                if (this.isFallback) {
                    return 6422531;
                }
                if (isAdItem) {
                    return 6357000;
                }
                return 6356995;
            }
            if (this.isFallback) {
                return 6422530;
            }
            if (isAdItem) {
                return 6356999;
            }
            return 6356994;
        }

        @Override
        protected CharSequence getCenterInfoText(int position, AppInfo info) {
            // Size text comes from AppManager using the app's size, id, package and version.
            return AppManager.getDownloadSizeText(getActivity(), info.getAppSize(), info.getAid(),
                    info.getPackageName(), info.getAppVersionCode());
        }

        @Override
        public int getBannerSelfClickNode() {
            return 6357013;
        }

        @Override
        protected boolean getDisplayOfficial() {
            return true;
        }

        @Override
        protected boolean getDisplayRecommentCpd() {
            return true;
        }

        @Override
        public int getBannerClickNode(int position, int index) {
            // Card indices 0 to 4 have their own nodes; others give 0.
            switch (index) {
            case 0:
                return 6357013;
            case 1:
                return 6357014;
            case 2:
                return 6357015;
            case 3:
                return 6357016;
            case 4:
                return 6357017;
            default:
                return 0;
            }
        }
    }

    /**
     * Adapter over the plain strings from matchLocalKeywords; all data is local, so loading more
     * is off.
     */
    class LocalSuggestAdapter extends MarketBaseListAdapter<String> implements HistorySearchInfoHolder.OnOperationClickListener {
        public LocalSuggestAdapter(MarketBaseActivity activity, List<String> list, ListView view) {
            super(activity, list, view);
            Logger.debug("init LocalAutoAdapter  ");
            setMoreEnabled(false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AbsListView listView = getListView();
            List items = getData();
            // The tapped row is shifted by the header count; taps outside the data, such as on the
            // header, are ignored, and real rows search with type 6.
            int pos = position;
            if (listView instanceof ListView) {
                pos -= ((ListView) listView).getHeaderViewsCount();
            }
            if (pos >= 0 && pos < getData().size()) {
                if (items != null && items.get(pos) != null) {
                    StatsReporter.record(6291463L);
                    setKeywordAndSearch((String) items.get(pos), 6);
                }
            }
        }

        @Override
        protected ImageItem getHolder(int position, ImageItem cached) {
            Object item = getItem(position);
            if (!(item instanceof String)) {
                return null;
            }
            String info = (String) item;
            HistorySearchInfoHolder listItem;
            if (cached instanceof HistorySearchInfoHolder) {
                listItem = (HistorySearchInfoHolder) cached;
                listItem.setData(info);
            } else {
                listItem = new HistorySearchInfoHolder(getActivity(), info);
            }
            listItem.setHistoryWords(info);
            listItem.setHistoryColor(SearchActivity.this.getThemeColor(2131099859));
            listItem.setImage(SearchActivity.this.getThemeDrawable(2131231506));
            // Row buttons call onOperationClick below.
            listItem.setOnOperationClickListener((HistorySearchInfoHolder.OnOperationClickListener) this);
            listItem.setPosition(position);
            return listItem;
        }

        @Override
        public void onOperationClick(HistorySearchInfoHolder view) {
            String keyword = (String) view.getData();
            // The row button fills the box without searching.
            setKeywordAndSearch(keyword, 0);
        }

        @Override
        protected int getMoreData(List<String> list, List<BannerInfo> cardList, int start, int step) {
            // No data is fetched; 200 is returned as the status.
            return 200;
        }
    }

    /**
     * Adapter over the keyword rows from instant suggestions; rows search on tap and fill the box
     * from their button.
     */
    class KeywordListAdapter extends MarketBaseListAdapter<SearchKeywordsInfo> implements SuggestSearchHolder.OnOperateClickListener {
        public KeywordListAdapter(MarketBaseActivity activity, List<SearchKeywordsInfo> list, ListView view) {
            super(activity, list, view);
            setMoreEnabled(false);
        }

        @Override
        protected int getItemViewTypeCount() {
            // One extra view type over the base count.
            return super.getItemViewTypeCount() + 1;
        }

        @Override
        protected int getContentItemViewType(int position) {
            return super.getContentItemViewType(position);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AbsListView listView = getListView();
            List items = getData();
            int pos = position;
            if (listView instanceof ListView) {
                pos -= ((ListView) listView).getHeaderViewsCount();
            }
            // Same header shift and bounds check as the local adapter; clicks are reported to
            // AdStatistics before a type 6 search.
            if (pos >= 0 && pos < getData().size()) {
                if (items != null && items.get(pos) != null) {
                    StatsReporter.record(6291463L);
                    AdStatistics.getInstance().reportClicked((SearchKeywordsInfo) items.get(pos));
                    setKeywordAndSearch(((SearchKeywordsInfo) items.get(pos)).getKeywords(), 6);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Banner rows left after mOverPositionBannerCnt are added to the item count.
            if (mBannerList != null) {
                // The banner rows left after mOverPositionBannerCnt count as data.
                return super.getItemCount() + mBannerList.size() - mOverPositionBannerCnt;
            }
            return super.getItemCount();
        }

        @Override
        protected ImageItem getHolder(int position, ImageItem cached) {
            Object item = getItem(position);
            if (!(item instanceof SearchKeywordsInfo)) {
                return null;
            }
            SearchKeywordsInfo info = (SearchKeywordsInfo) item;
            SuggestSearchHolder listItem;
            if (cached instanceof SuggestSearchHolder) {
                listItem = (SuggestSearchHolder) cached;
                listItem.setData(info);
            } else {
                // New holders take the row's suggest color and search string at creation; reused
                // ones get new data.
                listItem = new SuggestSearchHolder(getActivity(), info, info.getSuggestColor(), info.getSearchString());
            }
            listItem.setAutoSuggestWords(info.getKeywords());
            listItem.setAutoSuggestColor(SearchActivity.this.getThemeColor(2131099859));
            listItem.setImage(SearchActivity.this.getThemeDrawable(2131231506));
            listItem.setOnOperateClickListener((SuggestSearchHolder.OnOperateClickListener) this);
            listItem.setPosition(position);
            return listItem;
        }

        @Override
        public void onOperateClick(SuggestSearchHolder view) {
            SearchKeywordsInfo keywordsInfo = view.getData();
            AdStatistics.getInstance().reportClicked(keywordsInfo);
            // Reports the click, then fills the box without searching.
            setKeywordAndSearch(keywordsInfo.getKeywords(), 0);
        }

        @Override
        protected int getMoreData(List<SearchKeywordsInfo> list, List<BannerInfo> cardList, int start, int step) {
            return 200;
        }
    }

    /**
     * LOCAL is chosen when AppPrefs' search mode is 0 and INSTANT otherwise; the choice decides
     * which branch afterTextChanged takes.
     */
    enum SearchMode {
        LOCAL,
        INSTANT
    }
}
