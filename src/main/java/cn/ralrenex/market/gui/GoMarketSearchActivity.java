/*
 * Runs the market search screen. The top bar holds an autocomplete input and a search button. The
 * content area stacks a hot-word panel, a result list and a loading panel in one FrameLayout, and
 * the showingHot and searching flags decide which one is visible. A search starts from the button,
 * from Enter, Search or D-pad centre in the input, or from a "paramValue" intent extra that fills
 * the input and clicks the button. Each path claims searching, clears the results, shows the
 * loading panel, logs the click and starts a worker thread with the logger's session id.
 * startSearch, exposed as startSearchWith, saves the query, fetches results and reports to the
 * handler with message codes. Back from results returns to hot words.
 */
package cn.ralrenex.market.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.GoMarketApplication;
import cn.ralrenex.market.R;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BaseSearchActivity;
import unnamed.ClickLogger;
import unnamed.PageTracker;
import unnamed.NetworkMonitor;
import unnamed.NetworkListener;
import unnamed.FavoritesManager;
import unnamed.SearchHandler;
import unnamed.OnEnterSearchTask;
import unnamed.OnButtonSearchTask;
import unnamed.BackKeyListener;
import unnamed.MoreClickListener;
import unnamed.RefreshListener;
import unnamed.ResultItemClickListener;
import unnamed.HotWordListener;
import unnamed.ResultAdapter;
import unnamed.BottomBar;
import unnamed.HistoryHeaderView;
import unnamed.HistoryPageListener;
import unnamed.HistoryRequest;
import unnamed.LoadingView;
import unnamed.ScrollRefreshView;
import unnamed.HotWordGridView;
import unnamed.ErrorEvent;
import unnamed.ReflectUtil;
import unnamed.DialogHelper;
import unnamed.Logger;

public class GoMarketSearchActivity extends BaseSearchActivity implements
		TextWatcher, View.OnClickListener, View.OnKeyListener, NetworkListener,
		HistoryPageListener {

	/**
	 * Fetched in onCreate and onNewIntent; searchOnline records each fetch's success or failure
	 * through it.
	 */
	private PageTracker tracker;
	/**
	 * Suggestion list for the input, built from the cached keywords; startSearch builds a new one
	 * after recording a keyword.
	 */
	public ArrayAdapter suggestionAdapter = null;
	/**
	 * Rows given to resultAdapter in createContentView. The search paths clear it, and
	 * searchOnline replaces the field with the fetched list, which is null on failure; the null
	 * checks before clear() cover that case.
	 */
	public Vector results = new Vector();
	/**
	 * Obtained in a field initializer, so it exists before onCreate; it supplies suggestions and
	 * hot words and records every searched keyword.
	 */
	public FavoritesManager searchCache = FavoritesManager.getInstance(this);
    private final int mode = 1;
	/**
	 * Static, so the last submitted query is shared by all instances and readable through
	 * getKeyword; startSearch writes it and searchOnline reads it.
	 */
	private static String keyword;
	private List resultList;
	private ResultAdapter resultAdapter;
	/**
	 * Latest input text, copied by onTextChanged and set directly by handleIntent; every search
	 * path requires it to be non-blank.
	 */
	private String queryText;
	private View searchView;
	private AutoCompleteTextView searchInput;
	private ImageView clearButton;
	private ImageButton searchButton;
	private FrameLayout rootLayout;
	private RelativeLayout hotLayout;
	private RelativeLayout loadingLayout;
	private LinearLayout resultLayout;
	private BottomBar resultListView;
	private HotWordGridView hotWordView;
	private LoadingView loadingView;
	private ScrollRefreshView refreshView;
	private HistoryHeaderView promoView;
	/**
	 * True while the hot-word panel is the content shown; the search paths clear it and a Back
	 * press on results sets it again.
	 */
	private AtomicBoolean showingHot = new AtomicBoolean(true);
	/**
	 * Guards against starting a second search. onClick and onKey claim it with getAndSet(true),
	 * and startSearch releases it after searchOnline returns, or at once when the query was cleared.
	 */
	private AtomicBoolean searching = new AtomicBoolean(false);
	/**
	 * Picks the voice log id for the next search only; both search paths reset it right after
	 * logging.
	 */
	private boolean fromVoice = false;
	private Handler handler;
	public DialogInterface.OnKeyListener dialogKeyListener;
	
	/**
	 * Handler and dialog key listener are bound to this activity at construction, so they exist
	 * before any lifecycle call posts to them.
	 */
	public GoMarketSearchActivity() {
		handler = new SearchHandler(this);
		dialogKeyListener = new BackKeyListener(this);
	}

	/**
	 * Returns 0 while the application waits to reconnect and 1 otherwise; the request is not read.
	 */
	public int handleRequest(HistoryRequest historyRequest) {
		GoMarketApplication app = (GoMarketApplication) getApplication();
		if (app.isPendingReconnect()) {
			return 0;
		}
		return 1;
	}

	public void onConnected() {
	}

	/**
	 * Both error callbacks only post message 11, leaving the display of the error to the handler's
	 * thread.
	 */
	public void onError(String message, int errorCode) {
		this.handler.sendEmptyMessage(11);
	}

	public void onError(ErrorEvent errorEvent) {
		this.handler.sendEmptyMessage(11);
	}

	public void onMoreResult(int moreResult) {
	}

	protected boolean isMainTab() {
		return true;
	}

	public void afterTextChanged(Editable s) {
	}

	protected void initTabIndex() {
		this.tabIndex = 4;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public int getPageLogId() {
		return 4194304;
	}
	
	/**
	 * The input reports keys and text changes here. The button starts disabled and unfocusable
	 * until onTextChanged sees non-blank text. During a pending reconnect the bar is hidden;
	 * createContentView makes it visible again.
	 */
	protected View createTopBarView() {
		this.searchView = this.inflater.inflate(R.layout.search_top_bar, null);
		this.searchInput = ((AutoCompleteTextView) this.searchView
				.findViewById(R.id.searchInput));
		this.searchInput.setOnKeyListener(this);
		this.searchInput.addTextChangedListener(this);
		this.searchInput.setHorizontallyScrolling(true);
		this.suggestionAdapter = new ArrayAdapter(this,
				R.layout.auto_complete_text_view, R.id.auto_complete_text_view,
				this.searchCache.getKeywords());
		this.searchInput.setAdapter(this.suggestionAdapter);
		this.clearButton = ((ImageView) this.searchView
				.findViewById(R.id.clearSearchInputText));
		this.clearButton.setOnClickListener(this);
		this.clearButton.setFocusable(false);
		this.searchButton = ((ImageButton) this.searchView
				.findViewById(R.id.searchButton));
		this.searchButton.setOnClickListener(this);
		this.searchButton.setOnKeyListener(this);
		this.searchButton.setEnabled(false);
		this.searchButton.setFocusable(false);
		GoMarketApplication app = (GoMarketApplication) getApplication();
		if (app.isPendingReconnect()) {
			this.searchView.setVisibility(View.GONE);
		}
		return this.searchView;
	}

	protected View createHeaderView() {
		this.promoView = new HistoryHeaderView(getActivityContext());
		this.promoView.setListener(this);
		this.promoView.refresh();
		return this.promoView;
	}

	/**
	 * Needs createTopBarView to have run first, since searchView, searchInput and searchButton are
	 * used here. Panels are added result, hot, loading, so loading draws on top.
	 */
	public View createContentView() {
		this.searchView.setVisibility(View.VISIBLE);
		this.rootLayout = new FrameLayout(this);
		this.hotLayout = new RelativeLayout(this);
		this.hotLayout.setBackgroundDrawable(loadDrawable(R.drawable.plate_search0));
		
		if ((this.searchCache.getHotWords(10) == null)
				|| (this.searchCache.getHotWords(10).size() == 0)) {
			this.hotLayout.setVisibility(RelativeLayout.GONE);
		} else {
			this.hotLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Ids 1, 2 and 3 link the RelativeLayout rules: header (2) at the bottom centre, the more
		// button (3) above it with the same left and right edges, and the grid (1) filling the
		// space above the button.
		TextView hotTHTextView = new TextView(this);
		hotTHTextView.setId(2);
		hotTHTextView.setText(R.string.hot_top_header);
		hotTHTextView.setTextSize(16.0F);
		hotTHTextView.setTextColor(getActivityContext().getResources().getColor(
				R.color.hotTopHeader));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.bottomMargin = 8;
		this.hotLayout.addView(hotTHTextView, layoutParams);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Button hotMoreButton = new Button(this);
		hotMoreButton.setText(R.string.more_hotwords);
		hotMoreButton.setTextSize(16.0F);
		hotMoreButton.setTextColor(getActivityContext().getResources().getColor(
				R.color.white));
		hotMoreButton.setBackgroundDrawable(loadDrawable(R.drawable.btn_default));
		hotMoreButton.setId(3);
		layoutParams.addRule(RelativeLayout.ABOVE, 2);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 2);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 2);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.hotLayout.addView(hotMoreButton, layoutParams);
		hotMoreButton.setOnClickListener(new MoreClickListener(this));
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		this.hotWordView = new HotWordGridView(this);
		this.hotWordView.setId(1);
		this.hotWordView.setItemMargins(10, 10, 10, 10);
		this.hotWordView.setGridSize(3, 4);
		this.hotWordView.setOnWordClickListener(new HotWordListener(this));
		layoutParams.addRule(RelativeLayout.ABOVE, 3);
		layoutParams.bottomMargin = 5;
		this.hotLayout.addView(this.hotWordView, layoutParams);
		this.refreshView = new ScrollRefreshView(this);
		this.refreshView.setRefreshListener(new RefreshListener(this));
		this.resultLayout = new LinearLayout(this);
		this.resultLayout.setOrientation(LinearLayout.VERTICAL);
		// The assignment inside the constructor call stores the list in resultListView before the
		// adapter receives it.
		View listView = new BottomBar(this);
		listView.setId(10106235);
		this.resultAdapter = new ResultAdapter(this, this.results,
				this.resultListView = (BottomBar) listView);
		this.resultAdapter.resume();
		this.resultListView.setAdapter(this.resultAdapter);
		this.resultListView.setOnItemClickListener(new ResultItemClickListener(
				this));
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.resultLayout.addView(listView, listParams);
		DialogHelper.updateEmptyView(this, this.resultLayout,
				this.resultAdapter.getCount());
		this.loadingView = new LoadingView(getActivityContext());
		this.loadingView.setMessage(getString(R.string.label_for_hot_list_footer));
		this.loadingLayout = new RelativeLayout(getActivityContext());
		this.loadingLayout.setVisibility(View.GONE);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.loadingLayout.addView(this.loadingView, layoutParams);
		// Exactly one panel ends up visible: hot words while showingHot, otherwise loading while a
		// search is claimed, otherwise results. A rebuilt content view therefore keeps the current
		// state.
		if (this.showingHot.get() == true) {
			this.hotLayout.setVisibility(View.VISIBLE);
			this.resultLayout.setVisibility(View.GONE);
			this.loadingLayout.setVisibility(View.GONE);
		} else {
			this.hotLayout.setVisibility(View.GONE);
			if (this.searching.get() == true) {
				this.resultLayout.setVisibility(View.GONE);
				this.loadingLayout.setVisibility(View.VISIBLE);
			} else {
				this.resultLayout.setVisibility(View.VISIBLE);
				this.loadingLayout.setVisibility(View.GONE);
			}
		}
		this.rootLayout.addView(this.resultLayout, new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		this.rootLayout.addView(this.hotLayout, new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		this.rootLayout.addView(this.loadingLayout, new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		if (this.hotWordView != null) {
			this.hotWordView.showPage(0, true);
		}
		// Runs last, after every panel exists, because it may click the search button, which
		// switches panels.
		handleIntent(getIntent());
		return this.rootLayout;
	}

	/**
	 * Swaps the hot and result panels by showingHot and returns the grid to page 0 when hot words
	 * show; the loading panel is left untouched.
	 */
	public void updateContentVisibility() {
		if (this.showingHot.get() == true) {
			GoMarketSearchActivity.scrollActivityToTop(this);
			this.hotLayout.setVisibility(View.VISIBLE);
			this.resultLayout.setVisibility(View.GONE);
		} else {
			this.hotLayout.setVisibility(View.GONE);
			this.resultLayout.setVisibility(View.VISIBLE);
		}
	}

	public int getSubPageLogId() {
		return 0;
	}

	public int getSecondaryLogId() {
		return 4194309;
	}

	/**
	 * getAndSet claims searching atomically, so a tap while a search is running does nothing. The
	 * null checks let this run even when a panel has not been built.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchButton:
			if (this.searching.getAndSet(true) == false) {
				this.showingHot.set(false);
				if (this.hotLayout != null) {
					this.hotLayout.setVisibility(View.GONE);
				}
				if (this.results != null) {
					this.results.clear();
				}
				if (this.resultAdapter != null) {
					this.resultAdapter.notifyDataSetChanged();
				}
				if (this.resultLayout != null) {
					this.resultLayout.setVisibility(View.GONE);
				}
				if (this.loadingLayout != null) {
					this.loadingLayout.setVisibility(View.VISIBLE);
					if (this.loadingView != null) {
						this.loadingView.startLoading();
					}
				}
				if ((TextUtils.isEmpty(this.queryText) == false)
						&& (TextUtils.getTrimmedLength(this.queryText) != 0)) {
					// fromVoice picks the log id and is then cleared, so only this search counts
					// as voice. The session id goes to the worker with the search.
					ClickLogger.logClick(this.fromVoice ? 4194306 : 4194305);
					this.fromVoice = false;
					String searchId = ClickLogger.getSessionId();
					new Thread(new OnButtonSearchTask(this, searchId)).start();
				}
			}
			break;
		case R.id.clearSearchInputText:
			// setText fires onTextChanged, which disables the search button again.
			this.searchInput.setText("");
			break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Relayout only matters while the grid is on screen.
		if ((this.showingHot.get() == true) && (this.hotWordView != null)) {
			this.hotWordView.relayout();
		}
	}

	/**
	 * tracker and networkMonitor are assigned before super.onCreate, so they are set for anything
	 * that runs inside it. The listener added afterwards is removed in onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		GoMainActivity.refreshBadge(this);
		this.tracker = PageTracker.getInstance(this);
		this.networkMonitor = NetworkMonitor.getInstance((Context) this);
		super.onCreate(savedInstanceState);
		this.tracker.trackSearchPage();
		this.networkMonitor.addListener((NetworkListener) this);
	}

	protected void onDestroy() {
		NetworkMonitor.getInstance((Context) this).removeListener(this);
		super.onDestroy();
	}
	
	
	/**
	 * For the input, a search starts on the up event of Enter, Search or D-pad centre with a
	 * non-blank query. The drop-down is dismissed first so the popup check does not block it. The
	 * key is consumed even when a search is already claimed.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (view == this.searchInput) {
			boolean hasEnteredKey = (keyCode == KeyEvent.KEYCODE_ENTER)
					|| (keyCode == KeyEvent.KEYCODE_SEARCH)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
			if (event.getAction() == KeyEvent.ACTION_UP) {
				this.searchInput.dismissDropDown();
				if ((this.searchInput.isPopupShowing() == false)
						&& (hasEnteredKey == true)
						&& (TextUtils.isEmpty(this.queryText) == false)
						&& (TextUtils.getTrimmedLength(this.queryText) != 0)) {
					if (this.searching.getAndSet(true) == false) {
						this.showingHot.set(false);
						this.hotLayout.setVisibility(View.GONE);

						if (this.results != null) {
							this.results.clear();
						}

						if (this.resultAdapter != null) {
							this.resultAdapter.notifyDataSetChanged();
						}

						this.resultLayout.setVisibility(View.GONE);
						this.loadingLayout.setVisibility(View.VISIBLE);
						this.loadingView.startLoading();
						ClickLogger
								.logClick(this.fromVoice ? 4194306
										: 4194305);
						this.fromVoice = false;
						String searchId = ClickLogger.getSessionId();
						new Thread(new OnEnterSearchTask(this, searchId)).start();
					}
					return true;
				}
			}
			// D-pad centre otherwise opens the soft keyboard. D-pad right is consumed here and
			// goes no further.
			if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
				showSoftInput(view);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return true;
			}
		} else if (view == this.searchButton) {
			// Forward typed keys from the search button to the input field
			boolean isSystemKey = event.isSystem()
					|| (keyCode == KeyEvent.KEYCODE_DPAD_UP)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
					|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
			// The key is replayed only if the input actually takes focus; otherwise it falls
			// through unhandled.
			if ((!isSystemKey) && (this.searchInput.requestFocus())) {
				return this.searchInput.dispatchKeyEvent(event);
			}
		}
		return false;
	}	
	
	/**
	 * Back is consumed on the way down only when results or loading show, so onKeyUp can turn it
	 * into a return to hot words. On the hot panel it returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// KeyEvent.startTracking is only available from API level 5, so it is called by reflection
			if (Build.VERSION.SDK_INT >= 5) {
				ReflectUtil.invoke(Void.TYPE, KeyEvent.class, "startTracking", new Class[0], event, new Object[0]);      	
			}
			handled = this.showingHot.get() == false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.log("search onKeyUp -- > keyCode=" + keyCode);
		// An Enter with a blank or null query only shows a toast; handling continues below.
		if ((keyCode == KeyEvent.KEYCODE_ENTER)
				&& ((this.queryText == null) || "".equals(this.queryText.trim()))) {
			Toast.makeText(this, R.string.search_empty, Toast.LENGTH_LONG)
					.show();
		}

		boolean handled = false;
		// From API 5, a tracked, uncanceled Back swaps to hot words when showingHot was false and
		// returns true. If hot words already show, it returns false. Below API 5 the swap runs
		// without those checks, but the method returns false.
		if (Build.VERSION.SDK_INT >= 5) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (!(Boolean) ReflectUtil.invoke(Boolean.TYPE,
							KeyEvent.class, "isCanceled", new Class[0], event,
							new Object[0]))) {
				if (((Boolean) ReflectUtil.invoke(Boolean.TYPE, KeyEvent.class,
						"isTracking", new Class[0], event, new Object[0]))
						&& (!this.showingHot.getAndSet(true))) {
					// Clearing the input also disables the search button through onTextChanged.
					this.searchInput.setText("");
					this.resultLayout.setVisibility(View.GONE);
					this.loadingLayout.setVisibility(View.GONE);
					this.hotLayout.setVisibility(View.VISIBLE);
					this.hotWordView.relayout();
					handled = true;
				} else {
					handled = false;
				}
			} else {
				handled = super.onKeyUp(keyCode, event);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!this.showingHot.getAndSet(true)) {
					this.searchInput.setText("");
					this.resultLayout.setVisibility(View.GONE);
					this.loadingLayout.setVisibility(View.GONE);
					this.hotLayout.setVisibility(View.VISIBLE);
					this.hotWordView.relayout();
				}
			} else {
				return super.onKeyUp(keyCode, event);
			}

		}
		return handled;
	}

	/**
	 * Repeats the onCreate setup for the reused activity and then runs any keyword search carried
	 * by the new intent.
	 */
	protected void onNewIntent(Intent intent) {
		GoMainActivity.refreshBadge(this);
		this.tracker = PageTracker.getInstance(this);
		this.networkMonitor = NetworkMonitor.getInstance((Context) this);
		super.onNewIntent(intent);
		this.tracker.trackSearchPage();
		this.networkMonitor.addListener((NetworkListener) this);
		handleIntent(intent);
	}

	protected void onResume() {
		GoMainActivity.refreshBadge(this);
		super.onResume();
		// The header is refreshed on every resume once it exists.
		if (this.promoView != null)
			this.promoView.refresh();
	}

	/**
	 * Caches the text for the search paths and enables the button only for non-blank text; "  "
	 * trims to empty and keeps it disabled.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.queryText = this.searchInput.getText().toString();
		this.searchInput.setThreshold(0);
		if ((TextUtils.isEmpty(this.queryText) == true)
				|| (this.queryText.trim().equals(""))) {
			this.searchButton.setEnabled(false);
			this.searchButton.setFocusable(false);
		} else {
			this.searchButton.setEnabled(true);
			this.searchButton.setFocusable(true);
		}
	}
	
	/**
	 * A non-empty "paramValue" extra becomes the query. It is removed so a later call with the
	 * same intent does not search again. A whitespace-only value replaces queryText but is not
	 * searched. The cursor moves to the end and the search takes the button's click path.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			String searchKeyword = intent
					.getStringExtra("paramValue");

			if (!TextUtils.isEmpty(searchKeyword)) {
				intent.removeExtra("paramValue");
				this.queryText = searchKeyword;

				if ((TextUtils.isEmpty(this.queryText) == false)
						&& (TextUtils.getTrimmedLength(this.queryText) != 0)) {
					this.searchInput.setText(searchKeyword);
					this.searchInput.setSelection(searchKeyword.length());
					this.searchButton.performClick();
				}
			}
		}
	}
	
	/**
	 * Failures from the input method service are swallowed; nothing happens without a service or
	 * view.
	 */
	private void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			try {
				imm.showSoftInput(view, 0);
			} catch (RuntimeException e) {
			}
		}
	}
	
	/**
	 * Static entry that lets callers holding an activity run the private searchOnline.
	 */
	public static void searchWith(GoMarketSearchActivity activity, String searchId) {
		activity.searchOnline(searchId);
	}
	
	/**
	 * Blocking fetch of the first 20 results from offset 0 for the static keyword, on the caller's
	 * thread. null counts as failure and posts 14. An empty list is a success that shows the empty
	 * tip without posting 19. Otherwise 19 is posted.
	 */
	private void searchOnline(String searchId) {
		this.results = AppListFetcher.searchApps(searchId, GoMarketSearchActivity.keyword, 0, 20, null, 0);
		if (this.results == null) {
			this.tracker.trackSearchResult(false);
			this.handler.sendEmptyMessage(14);
		} else {
			this.tracker.trackSearchResult(true);
			if (this.results.size() == 0) {
				showTip(R.string.result_empty_tip, 1);
			} else {
				this.handler.sendEmptyMessage(19);
			}
		}
	}
	
	/**
	 * Posts 19 with arg1 = 1, the code searchOnline uses for results but with the flag set;
	 * skipped when there is no handler.
	 */
	private void showLoading() {
		if (this.handler != null) {
			handler.sendMessage(handler.obtainMessage(19, 1, 0));
		}
	}
	
	/**
	 * The search body runs on a worker thread. searching is reset after the blocking fetch
	 * finishes, and then message 2 is posted; a query cleared before the worker reads it resets it at once.
	 */
	private void startSearch(String searchId) {
		// The query is checked again because it may have changed since the thread started. keyword
		// is stored before the fetch so searchOnline searches this query.
		if ((TextUtils.isEmpty(this.queryText) == false)
				&& (TextUtils.getTrimmedLength(this.queryText) != 0)) {
			hideSoftInput();
			showLoading();
			GoMarketSearchActivity.keyword = this.queryText;
			this.searchCache.addKeyword(GoMarketSearchActivity.keyword);
			this.suggestionAdapter = new ArrayAdapter(this,
					R.layout.auto_complete_text_view, R.id.auto_complete_text_view,
					this.searchCache.getKeywords());
			searchOnline(searchId);
			this.searching.set(false);
			handler.sendEmptyMessage(2);
			if (TextUtils.getTrimmedLength(this.searchInput.getText()) == 0) {
			}
		} else {
			// The text was cleared before the worker read it; unless Back has brought the hot panel
			// back, the loading panel gives way to the result panel.
			this.searching.set(false);
			if (this.showingHot.get() == false) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Static entry to the private startSearch for code holding an activity.
	 */
	public static void startSearchWith(GoMarketSearchActivity activity, String searchId) {
		activity.startSearch(searchId);
	}

	/**
	 * null until the first search of the process sets it.
	 */
	public static String getKeyword() {
		return keyword;
	}
	
	private void scrollToTop() {
		this.hotWordView.showPage(0, true);
	}
	
	/**
	 * Uses the focused view's window token; does nothing when no view has focus, and swallows
	 * failures from the input method service.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View focusedView = getCurrentFocus();
			if (focusedView != null) {
				IBinder binder = focusedView.getWindowToken();
				if (binder != null) {
					try {
						imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (RuntimeException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Static accessors and setters expose private state to code holding an activity; each setter
	 * returns the value it stored.
	 */
	public static List getResultList(GoMarketSearchActivity activity) {
		return activity.resultList;
	}

	public static ResultAdapter getResultAdapter(GoMarketSearchActivity activity) {
		return activity.resultAdapter;
	}
	
	public static ImageButton getSearchButton(GoMarketSearchActivity activity) {
		return activity.searchButton;
	}

	public static RelativeLayout getLoadingLayout(GoMarketSearchActivity activity) {
		return activity.loadingLayout;
	}

	public static AutoCompleteTextView getSearchInput(GoMarketSearchActivity activity) {
		return activity.searchInput;
	}
	
	public static LinearLayout getResultLayout(GoMarketSearchActivity activity) {
		return activity.resultLayout;
	}

	public static BottomBar getResultListView(GoMarketSearchActivity activity) {
		return activity.resultListView;
	}
	
	public static void scrollActivityToTop(GoMarketSearchActivity activity) {
		activity.scrollToTop();
	}
	
	public static ResultAdapter setResultAdapter(GoMarketSearchActivity activity, ResultAdapter resultAdapter) {
		activity.resultAdapter = resultAdapter;
		return resultAdapter;
	}
	
	public static List setResultList(GoMarketSearchActivity activity, List resultList) {
		activity.resultList = resultList;
		return resultList;
	}
	
	public static boolean setFromVoice(GoMarketSearchActivity activity, boolean fromVoice) {
		activity.fromVoice = fromVoice;
		return fromVoice;
	}
	
	public static AtomicBoolean getShowingHot(GoMarketSearchActivity activity) {
		return activity.showingHot;
	}
}
