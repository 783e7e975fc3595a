/*
 * Shows one gift's details and lets the user obtain, reserve, use or download it.
 * loadGiftFromIntent registers this screen with GiftManager and takes the gift from the intent,
 * either as an id, a parcel or a cached list position. initViews then fetches details into
 * giftInfo, and buildContentView draws the header, the content and the action button. Button
 * clicks pass a login gate to handleActionClick, which starts GiftManager work and a 40-second
 * timeout and sets isPendingClick. The completion callbacks and onPackageAdded clear
 * isPendingClick, merge results into the shared giftInfo and redraw the button on the UI thread.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.GiftDetailCompleteProtocol;
import com.priravan.market.net.protocol.GiftDetailProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketProgressBar;

import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppSettings;
import unnamed.ImageUtils;
import unnamed.AppPrefs;
import unnamed.BackgroundExecutor;
import unnamed.ClickLogger;
import com.priravan.market.control.DownloadManager;
import unnamed.DrawableCache;
import com.priravan.market.control.GamePushManager;
import unnamed.ImageLoader4;
import unnamed.LoadingFrame;
import unnamed.Logger2;
import com.priravan.common.util.NetUtils;
import unnamed.SettingsManager;
import unnamed.StatsReporter;
import unnamed.StringUtils2;
import unnamed.TaskRunner2;
import unnamed.TitleActionBar;

public class GiftDetailActivity extends ActionBarActivity implements
		View.OnClickListener, ImageLoader4.ImageCallback,
		AppManager.PackageChangeListener,
		ActionBarActivity.OnMenuItemClickListener,
		GiftManager.GiftDataChangeObserver, GiftManager.ObtainGiftObsever,
		TitleActionBar.OnNavigationListener {
	/**
	 * Intent extra keys read by loadGiftFromIntent and buildContentView. These non-final fields
	 * hold the same strings as the final constants declared further down, so callers may use
	 * either set.
	 */
	public static String POSITION_EXTRA = "GIFT_POSITION";

	public static String INFO_EXTRA = "GIFT_INFO";

	public static String LIST_TYPE_EXTRA = "GIFT_LIST_TYPE";

	public static String APP_TYPE_EXTRA = "GIFT_APP_TYPE";

	/**
	 * Carries the gift id as a string for request type 0; the long push id itself comes from
	 * "EXTRA_PUSH_ID".
	 */
	public static String PUSH_ID_EXTRA = "GIFT_ID_PUSH";

	/**
	 * Read for request types 2 and 3, and written by onClick when opening one of the other gifts
	 * listed on this screen.
	 */
	public static String DETAIL_ID_EXTRA = "GIFT_ID_DETAIL";

	/**
	 * When true, buildContentView posts a simulated click on the action button, so the login gate
	 * in onClick runs as soon as the screen is shown.
	 */
	public static String IS_POP_LOGIN_EXTRA = "GIFT_IS_POP_LOGIN";

	/**
	 * Chooses how the gift is located. A missing extra gives -1, which falls into the same
	 * cached-list branch as type 1.
	 */
	public static String REQUEST_TYPE_EXTRA = "GIFT_REQUEST_TYPE";
	/**
	 * Final duplicates of the extra keys above, with identical values.
	 */
	public static final String GIFT_ID_DETAIL = "GIFT_ID_DETAIL";
	public static final String GIFT_REQUEST_TYPE = "GIFT_REQUEST_TYPE";
	public static final String GIFT_ID_PUSH = "GIFT_ID_PUSH";
	public static final String GIFT_INFO = "GIFT_INFO";
	public static final String GIFT_POSITION = "GIFT_POSITION";
	public static final String GIFT_LIST_TYPE = "GIFT_LIST_TYPE";
	public static final String GIFT_APP_TYPE = "GIFT_APP_TYPE";
	public static final String GIFT_IS_POP_LOGIN = "GIFT_IS_POP_LOGIN";

	/**
	 * Wraps the screen. Its hooks, defined in createContentView3, call back into initViews,
	 * buildContentView, hasGiftData and refreshActionText.
	 */
	private LoadingFrame contentLoader;

	/**
	 * Lives inside headerView; initContentViews adds the content layout to it, so the header must
	 * be built first.
	 */
	private RelativeLayout bodyContainer;

	/**
	 * Root view returned to the loader, and it holds the body container as well.
	 */
	private View headerView;

	private View giftContentView;

	private TextView titleText, infoText, progressText;

	/**
	 * Hidden by default in the layout; updateButtonState shows it only for the reserve states 2
	 * and 3, in place of the progress bar.
	 */
	private TextView statusText;

	/**
	 * Holds the static iconView and the gifView at the same size, one over the other.
	 */
	private RelativeLayout iconContainer;

	private LinearLayout progressContainer;

	private MarketProgressBar progressBar;

	private IconView iconView;

	/**
	 * Sections for up to three "other gifts" plus a more button, filled by bindGiftLists.
	 */
	private View moreGiftsContainer, firstGiftLayout, moreGiftsButton,
			firstGiftItem, secondGiftItem, thirdGiftItem;

	private View secondGiftDivider, thirdGiftDivider;

	private TextView firstGiftText, secondGiftText, thirdGiftText;

	private TextView nameText, sizeText, versionText, descriptionText;

	private TextView actionButton;

	/**
	 * Null until loadGiftFromIntent runs, which is why several methods check it before use.
	 */
	private GiftManager giftManager;

	/**
	 * The gift on screen and the target of every detail request. It is replaced outright by
	 * applyGiftInfo with copyFlag 0 and merged in place for other flags.
	 */
	private GiftInfo giftInfo;

	/**
	 * Value of REQUEST_TYPE_EXTRA. It selects both the lookup in loadGiftFromIntent and the
	 * protocol in initViews, and it gates the progress display in applyGiftInfo.
	 */
	private int requestType;

	/**
	 * Gift id from the push or detail extra. It is only set for request types 0, 2 and 3.
	 */
	private String giftIdParam;

	private long pushId;

	/**
	 * Stats path captured in onCreate and passed to each detail protocol as its path.
	 */
	private String tracePath;

	/**
	 * When non-empty, initViews marks the loaded gift as obtained (isObtain 4) and stores this as
	 * its key.
	 */
	private String newCode;

	private GifImageView gifView;

	/**
	 * HTTP-style status of the detail request made in initViews. buildContentView treats 404 as a
	 * missing gift, and applyGiftInfo shows progress for types 0, 2 and 3 only on 200.
	 */
	private int responseCode;

	boolean dataLoaded = false;

	/**
	 * True from the start of handleActionClick until a completion callback or the launch dialog
	 * consumes it. Callbacks only show dialogs or toasts while it is set, and it survives
	 * recreation through the saved instance state.
	 */
	boolean isPendingClick = false;

	/**
	 * Set when an obtain succeeds for a gift in state 5; returned to the caller as
	 * EXTRA_RESULT_OVER_BOTAIN_OK.
	 */
	boolean obtainedOver = false;

	// Gives up on a pending gift request once the timeout has passed.
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// With no current protocol it does nothing, so a firing after the manager has dropped
			// the request shows no toast. It does not clear isPendingClick.
			if (GiftDetailActivity.this.giftManager != null
					&& GiftDetailActivity.this.giftManager.getCurrentProtocol() != null) {
				GiftDetailActivity.this.giftManager.getCurrentProtocol().cancel();
				GiftDetailActivity.this.giftManager
						.dismissProcessingDialog(GiftDetailActivity.this);
				GiftDetailActivity.this.showToast(R.string.gift_obtain_timeout, Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The path is read right after this record call and reused as the trace path for every
		// detail request this screen makes.
		StatsReporter.record(4784128);
		this.tracePath = StatsReporter.getPath();
		super.onCreate(savedInstanceState);
		// The isForgroundActivity checks in the completion callbacks and onPackageAdded depend on
		// this registration.
		GiftManager.getInstance(this).addForgrounActivity(this);
	}

	/**
	 * Builds a title bar whose back navigation goes to onNavigate, and hides the items with ids -4
	 * and -1.
	 */
	@Override
	public ActionBar createActionBar() {
		TitleActionBar titleActionBar = new TitleActionBar(this);
		titleActionBar.setOnNavigationListener(this);
		titleActionBar.setTitle(getThemeString(R.string.title_gift_detail));
		setMenuListener(this);
		titleActionBar.setItemVisibility(-4, View.GONE);
		titleActionBar.setItemVisibility(-1, View.GONE);
		return titleActionBar;
	}

	/**
	 * Runs inside initViews, before any view exists. Type 0 reads a push gift id and a push id.
	 * Types 2 and 3 read a detail id and an optional new code. Types 4 to 7 read a GiftInfo
	 * parcel. Every other value indexes the manager's cached app or game list by LIST_TYPE and
	 * POSITION. Observers are registered first, so results of requests started later reach this
	 * screen. With a null intent only the manager and observers are set up.
	 */
	private void loadGiftFromIntent() {
		this.giftManager = GiftManager.getInstance(this);
		this.giftManager.registerObtainGiftObsever(this);
		this.giftManager.registerDataChangeObserver(this);
		Intent intent = getIntent();
		if (intent != null) {
			this.requestType = intent.getIntExtra(REQUEST_TYPE_EXTRA, -1);
			if (this.requestType == 0) {
				this.giftIdParam = intent.getStringExtra(PUSH_ID_EXTRA);
				this.pushId = intent.getLongExtra("EXTRA_PUSH_ID", 0);
			} else if ((this.requestType != 2) && (this.requestType != 3)) {
				if ((this.requestType != 4) && (this.requestType != 5)
						&& (this.requestType != 6) && (this.requestType != 7)) {
					int position = intent.getIntExtra(POSITION_EXTRA, -1);
					int appType = intent.getIntExtra(APP_TYPE_EXTRA, 0);
					int listType = intent.getIntExtra(LIST_TYPE_EXTRA, -1);
					// An app type other than 1 or 2 (the default is 0) leaves giftInfo null;
					// initViews then substitutes an empty GiftInfo.
					switch (appType) {
					case 1:
						List<GiftInfo> appGifts = this.giftManager
								.getGiftAppListInfo(listType);
						if ((appGifts != null) && (position < appGifts.size()))
							this.giftInfo = appGifts.get(position);
						break;
					case 2:
						List<GiftInfo> gameGifts = this.giftManager
								.getGiftGameListInfo(listType);
						if ((gameGifts != null) && (position < gameGifts.size()))
							this.giftInfo = gameGifts.get(position);
						break;
					}
				} else {
					this.giftInfo = ((GiftInfo) intent
							.getParcelableExtra(INFO_EXTRA));
				}
			} else {
				this.giftIdParam = intent.getStringExtra(DETAIL_ID_EXTRA);
				this.newCode = intent
						.getStringExtra("EXTRA_OBTAIN_OVER_NEW_CODE");
			}
			// Prefers the intent's id and falls back to the parceled or listed gift's id; this
			// single value is handed to setParams.
			String pageParam = this.giftIdParam;
			if ((StringUtils2.isEmpty(pageParam)) && (this.giftInfo != null)) {
				pageParam = this.giftInfo.getGiftId();
			}
			setParams(new Object[] { pageParam });
		}
	}

	/**
	 * Sets only the button text, never its enabled state. While the manager is obtaining this gift
	 * it shows the receive label. Otherwise obtain state 2 gets the link label, states 0, 1, 3, 4
	 * and 5 get the server's state text, and any other state leaves the text as it is. It returns
	 * early until the button and manager exist, so calls made before buildContentView change
	 * nothing.
	 */
	private void refreshActionText() {
		if ((this.giftInfo == null) || (this.actionButton == null)
				|| (this.giftManager == null))
			return;

		if (this.giftManager.isObtainingGift(this.giftInfo)) {
			this.actionButton
					.setText(getThemeString(R.string.bt_gift_info_receive));
		} else {
			switch (this.giftInfo.getGiftObtainState()) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
				this.actionButton.setText(this.giftInfo.getState());
				break;
			case 2:
				this.actionButton.setText(getString(R.string.bt_gift_info_link));
				break;
			}

		}

	}

	/**
	 * Inflates the header and adds three views in code. The icon and the GIF view get the same
	 * square size and are both vertically centred; the GIF is added later, so it draws on top when
	 * visible. The progress bar starts at 0. The action button is wired to onClick and given its
	 * first text here.
	 */
	private void initHeaderViews() {
		this.headerView = inflateView(R.layout.layout_gift_detail_header);
		this.titleText = ((TextView) this.headerView
				.findViewById(R.id.activity_detail_title));
		this.infoText = ((TextView) this.headerView
				.findViewById(R.id.activity_detail_info));
		this.progressText = ((TextView) this.headerView
				.findViewById(R.id.gift_progress_text));
		this.headerView.findViewById(R.id.gift_from_text).setOnClickListener(
				this);
		this.statusText = ((TextView) this.headerView
				.findViewById(R.id.status_text));
		this.iconContainer = ((RelativeLayout) this.headerView
				.findViewById(R.id.gift_icon_box));

		this.iconView = new IconView(this);
		this.iconView.setId(R.id.gift_icon_img);
		this.iconView.setDefaultResource(R.drawable.install_app);
		// One dimension is used for both width and height, so the icons are square.
		int i = getThemeDimenPixelSize(R.dimen.gift_detail_icon_size);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				i, i);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.iconContainer.addView(this.iconView, layoutParams);

		this.gifView = new GifImageView(this);
		this.gifView.setId(R.id.gif_icon_img);
		this.gifView.setFixedSize(i, i);
		layoutParams = new RelativeLayout.LayoutParams(i, i);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.iconContainer.addView(this.gifView, layoutParams);

		this.progressContainer = ((LinearLayout) this.headerView
				.findViewById(R.id.gift_progress_box));
		this.progressBar = new MarketProgressBar(this);
		this.progressBar.setProgressBackgroundResource(R.drawable.bg_pro_gift);
		this.progressBar.setInitialProgress(0);
		this.progressBar.setProgressResource(R.drawable.progress_bar_gift);
		this.progressBar.setDuplicateParentStateEnabled(true);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				getDimenPixelSize(R.dimen.gift_detail_progress_bar_height));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.progressContainer.addView(this.progressBar, layoutParams);
		this.bodyContainer = ((RelativeLayout) this.headerView
				.findViewById(R.id.activity_gift_detail_body_container));
		this.actionButton = ((TextView) this.headerView
				.findViewById(R.id.detail_action_text));
		this.actionButton.setBackgroundDrawable(getThemeDrawable(
				R.drawable.app_bt_orange_bg_selector));
		this.actionButton.setOnClickListener(this);
		refreshActionText();
	}

	/**
	 * The package listener registered here is removed only in onDestroy; its onPackageAdded events
	 * finish a pending click once the gift's game is installed.
	 */
	@Override
	protected void onResume() {
		AppManager.getInstance(this).addPackageListener(this);
		super.onResume();
	}

	/**
	 * Depends on bodyContainer from initHeaderViews, and buildContentView calls it after that
	 * method. The three other-gift rows get click listeners here even while hidden.
	 */
	private void initContentViews() {
		this.giftContentView = inflateView(R.layout.layout_gift_detail_content);
		this.nameText = ((TextView) this.giftContentView
				.findViewById(R.id.gift_detail_server));
		this.sizeText = ((TextView) this.giftContentView
				.findViewById(R.id.gift_detail_user));
		this.secondGiftDivider = this.giftContentView
				.findViewById(R.id.content_box2_middle_line);
		this.thirdGiftDivider = this.giftContentView
				.findViewById(R.id.content_box3_middle_line);

		this.versionText = ((TextView) this.giftContentView
				.findViewById(R.id.gift_detail_version));
		this.descriptionText = ((TextView) this.giftContentView
				.findViewById(R.id.gift_detail_description));
		this.moreGiftsButton = this.giftContentView
				.findViewById(R.id.more_gift_button);
		this.firstGiftLayout = this.giftContentView
				.findViewById(R.id.content_box2);
		this.moreGiftsContainer = this.giftContentView
				.findViewById(R.id.more_gift_container);
		this.firstGiftItem = this.giftContentView
				.findViewById(R.id.first_gift_layout);
		this.firstGiftItem.setOnClickListener(this);
		this.firstGiftText = ((TextView) this.giftContentView
				.findViewById(R.id.first_gift_title));
		this.secondGiftItem = this.giftContentView
				.findViewById(R.id.second_gift_layout);
		this.secondGiftItem.setOnClickListener(this);

		this.secondGiftText = ((TextView) this.giftContentView
				.findViewById(R.id.second_gift_title));
		this.thirdGiftItem = this.giftContentView
				.findViewById(R.id.third_gift_layout);
		this.thirdGiftItem.setOnClickListener(this);
		this.thirdGiftText = ((TextView) this.giftContentView
				.findViewById(R.id.third_gift_title));

		this.bodyContainer.addView(this.giftContentView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The loader's work step. It makes sure giftInfo is non-null and then runs exactly one request
	 * that writes into giftInfo. The complete-detail protocol is used only for types 0, 2 and 3
	 * when an id extra was given. For example, type 2 with id "X" requests "X", while type 2
	 * without the extra falls back to the plain detail protocol with the empty gift's id. The
	 * return value tells the loader whether to continue: 200 and 404 always do, and other codes do
	 * unless JSONProtocol counts them as server errors.
	 */
	protected boolean initViews() {
		loadGiftFromIntent();
		if (this.giftInfo == null) {
			this.giftInfo = new GiftInfo();
		}
		if ((this.requestType != 0) && (this.requestType != 2)
				&& (this.requestType != 3) || (this.giftIdParam == null)) {
			GiftDetailProtocol giftDetailRequest = new GiftDetailProtocol(this);
			giftDetailRequest.setPath(this.tracePath);
			this.responseCode = giftDetailRequest.setInput(
					new Object[] { this.giftInfo.getGiftId() }).setOutput(
					this.giftInfo).request();
		} else {
			GiftDetailCompleteProtocol completeRequest = new GiftDetailCompleteProtocol(
					this);
			completeRequest.setPath(this.tracePath);
			this.responseCode = completeRequest.setInput(
					new Object[] { this.giftIdParam }).setOutput(
					this.giftInfo).request();
		}
		// Applied after the request, so the passed-in code overrides whatever obtain state the
		// server returned.
		if (!StringUtils2.isEmpty(this.newCode)) {
			this.giftInfo.setIsObtain(4);
			this.giftInfo.setState(getString(R.string.bt_gift_info_obtained));
			this.giftInfo.setKey(this.newCode);
		}
		// 404 counts as success here so that buildContentView runs and can tell the user the gift
		// does not exist.
		if (200 == this.responseCode)
			return true;
		if (404 == this.responseCode)
			return true;

		return !JSONProtocol.isServerError(this.responseCode);
	}

	@Override
	public View createContentView3() {

		// Connects the loader to this activity. initViews fills the data, buildContentView creates
		// the views, hasGiftData decides whether to show them, and refreshContent only redraws the
		// button text.
		this.contentLoader = new LoadingFrame(this) {
			@Override
			public boolean loadContent(View contentView) {
				return GiftDetailActivity.this.initViews();
			}

			@Override
			public View createContentView() {
				return GiftDetailActivity.this.buildContentView();
			}

			@Override
			public boolean shouldShowContent() {
				return GiftDetailActivity.this.hasGiftData();
			}

			@Override
			public void refreshContent() {
				GiftDetailActivity.this.refreshActionText();
			}
		};
		this.contentLoader.load();
		return this.contentLoader;
	}

	/**
	 * Because initViews always replaces a null gift with an empty one, this is true whenever
	 * loading has run.
	 */
	protected boolean hasGiftData() {
		return this.giftInfo != null;
	}

	/**
	 * Builds the screen after loading. On 404 it shows a toast and calls finish, yet it still goes
	 * on to build the views. Header and content views must be created in this order, and only then
	 * are the gift, button state and other-gift rows bound. The returned header is the root that
	 * holds everything.
	 */
	protected View buildContentView() {
		if (this.responseCode == 404) {
			showToast(getString(R.string.error_gift_not_exist),
					Toast.LENGTH_SHORT);
			finish();
		}

		if (this.requestType == 0) {
			GamePushManager.getInstance(this).postReceiptGame(
					-9223372036854775807L, this.pushId,
					-9223372036854775807L, this.tracePath);
		}

		initHeaderViews();
		initContentViews();
		// A null info with copyFlag 0 redraws from the current giftInfo without replacing it.
		applyGiftInfo(null, 0);

		// With a null argument nothing is merged; only the button and header follow the current
		// obtain state.
		updateButtonState(null);
		bindGiftLists();
		boolean isPopLogin = getIntent().getBooleanExtra(IS_POP_LOGIN_EXTRA, false);

		if (isPopLogin) {
			// Posted so the simulated click runs after the returned view has been attached.
			post2(new Runnable() {
				@Override
				public void run() {
					if (GiftDetailActivity.this.actionButton != null) {
						GiftDetailActivity.this
								.onClick(GiftDetailActivity.this.actionButton);
					}
				}
			});
		}
		return this.headerView;
	}

	/**
	 * First merges isObtain and state from the given gift, but only when its id matches and its
	 * obtain state is not 2. The button then follows the first matching case. An obtain in
	 * progress shows disabled receive. An over-obtain in progress shows disabled conflict.
	 * isObtain 1, 4 and 5 are enabled with the state text, and 0 is disabled with it. 2 and 3 are
	 * enabled with the link or download label and swap the progress bar for the reserve count and
	 * start time. Other values leave the button unchanged.
	 */
	private void updateButtonState(GiftInfo gift) {
		if ((gift != null)
				&& (this.giftInfo.getGiftId().equals(gift.getGiftId()))
				&& (gift.getGiftObtainState() != 2)) {
			this.giftInfo.setIsObtain(gift.getIsObtain());
			this.giftInfo.setState(gift.getState());
		}
		if ((this.giftManager != null)
				&& (this.giftManager.isObtainingGift(this.giftInfo))) {
			if (this.actionButton != null) {
				this.actionButton.setEnabled(false);
				this.actionButton
						.setText(getThemeString(R.string.bt_gift_info_receive));
			}

		} else if ((this.giftManager != null)
				&& (this.giftManager.isOverObtainingGift(this.giftInfo))) {
			if (this.actionButton != null) {
				this.actionButton.setEnabled(false);
				this.actionButton
						.setText(getThemeString(R.string.bt_gift_info_conflict));
			}
		} else if ((this.giftManager != null)
				&& (this.giftInfo.getIsObtain() == 1)) {
			if (this.actionButton != null) {
				this.actionButton.setEnabled(true);
				this.actionButton.setText(this.giftInfo.getState());
			}
		} else if ((this.giftManager != null)
				&& (this.giftInfo.getIsObtain() == 5)) {
			if (this.actionButton != null) {
				this.actionButton.setEnabled(true);
				this.actionButton.setText(this.giftInfo.getState());
			}
		} else if ((this.giftManager != null)
				&& (this.giftInfo.getIsObtain() == 0)) {
			if (this.actionButton != null) {
				this.actionButton.setEnabled(false);
				this.actionButton.setText(this.giftInfo.getState());
			}
		} else if ((this.giftManager != null)
				&& (this.giftInfo.getIsObtain() == 4)) {
			if (this.actionButton != null) {
				this.actionButton.setEnabled(true);
				this.actionButton.setText(this.giftInfo.getState());
			}
		} else if ((this.giftManager != null)
				&& (this.giftInfo.getIsObtain() == 2)) {
			if (this.actionButton != null) {
				this.actionButton.setEnabled(true);
				this.actionButton.setText(getString(R.string.bt_gift_info_link));
			}
			// Cases 2 and 3 touch header views without null checks, so they require
			// initHeaderViews to have run.
			this.progressBar.setVisibility(View.INVISIBLE);
			this.statusText.setVisibility(View.VISIBLE);
			this.statusText.setText(this.giftManager.formatReserveStr(
					this.giftInfo.getReserveCount(), this));
			this.infoText.setText(getThemeString(R.string.activity_gift_detail,
					new Object[] { this.giftInfo.getStartTime() }));
			this.progressText.setVisibility(View.INVISIBLE);
		} else if ((this.giftManager != null)
				&& (this.giftInfo.getIsObtain() == 3)) {
			if (this.actionButton != null) {
				this.actionButton.setEnabled(true);
				this.actionButton.setText(getString(R.string.bt_download_game));
			}
			this.progressBar.setVisibility(View.INVISIBLE);
			this.statusText.setVisibility(View.VISIBLE);
			this.statusText.setText(this.giftManager.formatReserveStr(
					this.giftInfo.getReserveCount(), this));
			this.infoText.setText(getThemeString(R.string.activity_gift_detail,
					new Object[] { this.giftInfo.getStartTime() }));
			this.progressText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Flag 0 with a non-null info replaces giftInfo. Any other flag merges info into the current
	 * gift through GiftManager (1 after obtain, 3 after reserve). Title, time and icon are redrawn
	 * only for flag 0. The animated GIF is shown only if its URL is set, its movie is already
	 * cached and image loading is allowed. Otherwise the static icon is requested, with this
	 * activity as the callback.
	 */
	private void applyGiftInfo(GiftInfo info, int copyFlag) {
		if (info != null) {
			if (copyFlag == 0) {
				this.giftInfo = info;
			} else {
				GiftManager.getInstance(this).setAppDetailGiftInfoCompat(this.giftInfo,
						info, copyFlag);
			}
		}
		if (copyFlag == 0) {
			this.titleText.setText(this.giftInfo.getGiftName());
			this.infoText.setText(getThemeString(R.string.activity_gift_from,
					new Object[] { this.giftInfo.getEndTime() }));

			if ((ImageUtils.isNotBlank(this.giftInfo.getIconGifUrl()))
					&& (DrawableCache.getMovie(this.giftInfo.getIconGifUrl()) != null)) {
				if (this.canLoadImages()) {
					this.gifView.animated = false;
					this.gifView.setMovie(DrawableCache.getMovie(this.giftInfo
							.getIconGifUrl()));
					this.gifView.setVisibility(View.VISIBLE);
				} else {
					this.gifView.setVisibility(View.GONE);
					ImageLoader4.getInstance(this).display(
							this.giftInfo.getIconUrl(), this);
				}
			} else {
				this.gifView.setVisibility(View.GONE);
				ImageLoader4.getInstance(this).display(
						this.giftInfo.getIconUrl(), this);
			}
		}
		// Progress is shown for types 1 and 4 to 7 always, for 0, 2 and 3 only after a 200, and
		// never for the default -1. It also needs both surplus and total to be non-empty.
		if ((((this.requestType == 0) || (this.requestType == 2) || (this.requestType == 3))
				&& (this.responseCode == 200)
				|| (this.requestType == 1) || (this.requestType == 4)
				|| (this.requestType == 5) || (this.requestType == 6) || (this.requestType == 7))
				&& (!StringUtils2.isEmpty(this.giftInfo.getSurplus()))
				&& (!StringUtils2.isEmpty(this.giftInfo.getTotalGift()))) {
			String progressLabel = getThemeString(R.string.gift_progress_empty,
					new Object[] { this.giftInfo.getSurplus() + "/"
							+ this.giftInfo.getTotalGift() });
			// Highlights the text from just after the full-width colon up to the slash, so only
			// the surplus number is coloured. If the colon is missing, indexOf gives -1 and the
			// range starts at 0.
			CharSequence highlighted = StringUtils2
					.highlight(progressLabel, getThemeColor(R.color.highlight),
							1 + progressLabel.indexOf("：") + 0,
							0 + progressLabel.indexOf("/"));
			this.progressText.setText(highlighted);
			try {
				// Percentage left, truncated. With surplus "3" and total "200", 100 × 0.015 = 1.5
				// gives 1.
				int progress = (int) (100.0F
						* (Float.parseFloat(this.giftInfo.getSurplus()) / Float
								.parseFloat(this.giftInfo.getTotalGift())));

				// Keeps a non-zero stock visible. With surplus "1" and total "300", 0.33 truncates
				// to 0 and is raised to 1.
				if ((Integer.parseInt(this.giftInfo.getSurplus()) > 0)
						&& (progress == 0)) {
					progress = 1;
				}
				this.progressBar.setScaledProgress(progress, false);
			} catch (NumberFormatException e) {
				Logger2.error(e);
			}
		}
	}

	/**
	 * Fills the content area from giftInfo: nameText gets the gift detail, versionText the usage,
	 * sizeText the exchange time and descriptionText the use range. Empty values keep the layout
	 * defaults. Up to three other gifts fill rows in list order, and a null entry skips its row.
	 * For example, a two-item list shows the first and second rows and the second divider.
	 */
	private void bindGiftLists() {
		if (this.giftInfo != null) {
			if (!StringUtils2.isEmpty(this.giftInfo.getGiftDetial())) {
				this.nameText.setText(this.giftInfo.getGiftDetial());
			}
			if (!StringUtils2.isEmpty(this.giftInfo.getUsage())) {
				this.versionText.setText(this.giftInfo.getUsage());
			}
			if (!StringUtils2.isEmpty(this.giftInfo.getExchangeTime())) {
				this.sizeText.setText(this.giftInfo.getExchangeTime());
			}
			if (!StringUtils2.isEmpty(this.giftInfo.getUseRange())) {
				this.descriptionText.setText(this.giftInfo.getUseRange());
			}
			List<GiftInfo> list = this.giftInfo.getOtherGift();
			// The more button gets its click listener and container only when the server's total
			// exceeds three, even though the first listed gift also makes the button visible.
			if (this.giftInfo.getOtherGiftTotalNum() > 3) {
				this.moreGiftsButton.setOnClickListener(this);
				this.moreGiftsContainer.setVisibility(View.VISIBLE);
			}
			if (list != null) {
				if ((list.size() >= 1) && (list.get(0) != null)) {
					this.firstGiftLayout.setVisibility(View.VISIBLE);
					this.moreGiftsButton.setVisibility(View.VISIBLE);
					this.firstGiftItem.setVisibility(View.VISIBLE);
					this.firstGiftText.setText(((GiftInfo) list.get(0))
							.getGiftName());
				}
				if ((list.size() >= 2) && (list.get(1) != null)) {
					this.secondGiftItem.setVisibility(View.VISIBLE);
					this.secondGiftText.setText(((GiftInfo) list.get(1))
							.getGiftName());
					this.secondGiftDivider.setVisibility(View.VISIBLE);
				}
				if ((list.size() >= 3) && (list.get(2) != null)) {
					this.thirdGiftItem.setVisibility(View.VISIBLE);
					this.thirdGiftText.setText(((GiftInfo) list.get(2))
							.getGiftName());
					this.thirdGiftDivider.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Undoes the registrations made in loadGiftFromIntent and onResume, and removes any pending
	 * timeout so it cannot fire after destruction.
	 */
	@Override
	protected void onDestroy() {
		StatsReporter.leave(4784128, true);
		StatsReporter.popPage();
		StatsReporter.flush();
		GiftManager.getInstance(this).unregisterObtainGiftObsever(this);
		AppManager.getInstance(this).removePackageListener(this);
		GiftManager.getInstance(this).unregisterDataChangeObserver(this);
		removeCallbacks(this.timeoutRunnable);
		super.onDestroy();
	}

	/**
	 * Returns the current gift and the over-obtain flag to the caller with result code 2, the same
	 * result that exitToParent sends.
	 */
	@Override
	public void onNavigate() {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_RESULT_INFO", this.giftInfo);
		intent.putExtra("EXTRA_RESULT_OVER_BOTAIN_OK", this.obtainedOver);
		setResult(2, intent);
		finish();
	}

	/**
	 * Does nothing while giftInfo is null. Each other-gift row opens a new instance of this screen
	 * with request type 2 and that gift's id, which initViews loads with the complete-detail
	 * protocol. The action button records a stat and picks a toast text by isObtain, then goes
	 * through the login gate. The "from" text opens the game's details page.
	 */
	@Override
	public void onClick(View v) {
		if (this.giftInfo == null)
			return;
		Intent intent;
		switch (v.getId()) {
		case R.id.more_gift_button:
			StatsReporter.record(4784134);
			intent = new Intent();
			intent.setClass(this, GiftMoreActivity.class);
			intent.putExtra("EXTRA_DATA", this.giftInfo);
			startActivity(intent);
			break;
		case R.id.first_gift_layout:
			StatsReporter.record(4784135);
			intent = new Intent();
			intent.setClass(this, GiftDetailActivity.class);
			intent.putExtra(REQUEST_TYPE_EXTRA, 2);
			intent.putExtra(DETAIL_ID_EXTRA,
					((GiftInfo) this.giftInfo.getOtherGift().get(0)).getGiftId());
			startActivity(intent);
			break;
		case R.id.second_gift_layout:
			StatsReporter.record(4784135);
			intent = new Intent();
			intent.setClass(this, GiftDetailActivity.class);
			intent.putExtra(REQUEST_TYPE_EXTRA, 2);
			intent.putExtra(DETAIL_ID_EXTRA,
					((GiftInfo) this.giftInfo.getOtherGift().get(1)).getGiftId());
			startActivity(intent);
			break;
		case R.id.third_gift_layout:
			StatsReporter.record(4784135);
			intent = new Intent();
			intent.setClass(this, GiftDetailActivity.class);
			intent.putExtra(REQUEST_TYPE_EXTRA, 2);
			intent.putExtra(DETAIL_ID_EXTRA,
					((GiftInfo) this.giftInfo.getOtherGift().get(2)).getGiftId());
			startActivity(intent);
			break;
		case (R.id.detail_action_text):
			if (this.giftManager == null) {
				return;
			}
			this.obtainedOver = false;
			// Stays empty for isObtain values other than 1, 2 and 3, and is only shown on the path
			// that is not logged in.
			String toastMsg = "";
			int remaing = this.giftInfo.getIsObtain();
			switch (remaing) {
			case 1:
				StatsReporter.record(4784132);
				toastMsg = getString(R.string.toast_download_message);
				break;
			case 2:
				StatsReporter.record(4784131);
				toastMsg = getString(R.string.toast_link_message);
				break;
			case 3:
				StatsReporter.record(4784133);
				toastMsg = getString(R.string.toast_download_message);
				break;
			default:
				break;
			}
			// When logged in, the action runs straight away. When not logged in, the transactions
			// screen opens first, and the action runs again from onActivityResult, but only if
			// that screen returns RESULT_OK.
			if (!AppPrefs.getInstance(this).isAnonymous()) {
				handleActionClick();
				return;
			}
			Intent registerIntent = new Intent(this,
					AccountTransactionsActivity.class);
			registerIntent.putExtra("PAGE_TYPE", 2);
			registerIntent.putExtra("GIFT_ID", giftInfo.getGiftId());
			registerIntent.putExtra("GIFT_PACKAGE_NAME",
					giftInfo.getGamePkg());
			startActivityForResult(registerIntent, 0);
			showToast(toastMsg, Toast.LENGTH_SHORT);
			break;
		// Builds a minimal AppInfo carrying only id, name and package for the details screen.
		case R.id.gift_from_text:
			Intent detailsIntent = new Intent(this, AppDetailsActivity.class);
			AppInfo appInfo = new AppInfo();
			appInfo.setAid(this.giftInfo.getAid());
			appInfo.setAppName(this.giftInfo.getGameName());
			appInfo.setPackageName(this.giftInfo.getGamePkg());
			detailsIntent.putExtra("EXTRA_DATA", appInfo);
			startActivity(detailsIntent);
		}
	}

	/**
	 * Reacts to any request code. On RESULT_OK it starts a background refresh and posts the action
	 * again. The posted action uses giftInfo as it stands when it runs; the refreshed data arrives
	 * separately through ResultCallback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			refreshGift();
			post2(new Runnable() {
				@Override
				public void run() {
					GiftDetailActivity.this.handleActionClick();
				}
			});
		}
	}

	/**
	 * Restores isPendingClick so that a completion callback arriving after recreation is still
	 * handled as this screen's click.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.isPendingClick = savedInstanceState.getBoolean("IS_CURRENT_CLICK");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IS_CURRENT_CLICK", this.isPendingClick);
	}

	/**
	 * Sets isPendingClick before branching, so callbacks treat the result as this screen's. States
	 * 1 and 5 obtain, after installCheck, in the background, and the button is disabled first with
	 * receive or conflict text. States 2 and 3 reserve, with 3 asking for confirmation first.
	 * State 4 uses the gift and offers to launch or download the game. Obtain and reserve show a
	 * processing dialog and arm the 40-second timeout.
	 */
	private void handleActionClick() {
		this.isPendingClick = true;
		switch (this.giftInfo.getIsObtain()) {
		case 1:
			if (this.giftManager.installCheck(this.giftInfo, this)) {
				StatsReporter.record(4784132);
				this.giftManager.showProcessingDialog(0, this);
				// Removing the timeout before posting it again means repeated clicks in state 1
				// leave one timeout, measured from the latest click.
				removeCallbacks(this.timeoutRunnable);
				postDelayed2(this.timeoutRunnable, 40000L);
				// The path is read on the calling thread so that the background request reports
				// the stats path of this click.
				final String callPath = StatsReporter.getPath();
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						GiftDetailActivity.this.post2(new Runnable() {
							@Override
							public void run() {
								if (GiftDetailActivity.this.actionButton != null) {
									GiftDetailActivity.this.actionButton
											.setText(GiftDetailActivity.this
													.getThemeString(R.string.bt_gift_info_receive));
									GiftDetailActivity.this.actionButton
											.setEnabled(false);
								}
							}
						});
						GiftDetailActivity.this.giftManager.obtainGiftInfo(
								GiftDetailActivity.this.giftInfo.getGiftType(),
								GiftDetailActivity.this.giftInfo, true,
								callPath, GiftDetailActivity.this, 0);
					}
				});
			}
			break;
		case 2:
			if (this.giftManager.installCheck(this.giftInfo, this)) {
				StatsReporter.record(4784131);
				this.giftManager.showProcessingDialog(1, this);
				postDelayed2(this.timeoutRunnable, 40000L);
				// Flag 1 is passed here while the confirmed download-reserve in state 3 passes 0;
				// reserveGiftComplete then tells the two apart by isObtain 2 or 3.
				this.giftManager.reserveGift(this.giftInfo.getGiftType(),
						this.giftInfo, 1, this, 0);
			}
			break;
		case 3:
			new MarketDialog.Builder(this)
					.setTitle(R.string.download_confirm_title)
					.setTextContent(R.string.download_confirm_content)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatsReporter.record(4784133);
							GiftDetailActivity.this.giftManager.showProcessingDialog(
									2, GiftDetailActivity.this);
							GiftDetailActivity.this.postDelayed2(
									GiftDetailActivity.this.timeoutRunnable,
									40000L);
							GiftDetailActivity.this.giftManager
									.reserveGift(
											GiftDetailActivity.this.giftInfo
													.getGiftType(),
											GiftDetailActivity.this.giftInfo,
											0, GiftDetailActivity.this, 0);
						}
					}).create().show();
			break;
		case 4:
			if (this.giftManager != null) {
				this.giftManager.useGift(this.giftInfo, this);
				final MarketDialog.Builder builder = new MarketDialog.Builder(this);
				builder.setNegativeButtonVisible(true).setNegativeButtonText(
						getString(R.string.btn_cancel));
				builder.setTitle(getString(R.string.download_confirm_title));
				if (AppManager.getInstance(this).isInstalled(
						this.giftInfo.getGamePkg())) {
					builder.setPositiveButtonText(getString(R.string.launch));
					builder.setTextContent(getString(R.string.launch_confirm_message));
					builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StatsReporter.record(4784129);
									GiftDetailActivity.this.launchAppTracked(
											GiftDetailActivity.this.giftInfo
													.getGamePkg(),
											GiftDetailActivity.this.giftInfo
													.getAid());
									final String path = StatsReporter.getPath();
									TaskRunner2.execute(new Runnable() {

										@Override
										public void run() {
											ClickLogger clickLogger = new ClickLogger(
													GiftDetailActivity.this);
											clickLogger
													.setInput(
															Integer.valueOf(5),
															Long.valueOf(GiftDetailActivity.this.giftInfo
																	.getGiftId()),
															Long.valueOf(GiftDetailActivity.this.giftInfo
																	.getAid()),
															GiftDetailActivity.this.giftInfo
																	.getGamePkg());
											clickLogger
													.setPath(path);

											clickLogger
													.send();
										}
									});
								}
							});
					// Launch is only offered here, so the pending click is cleared at once. On the
					// not-installed path it stays set, which lets onPackageAdded show the launch
					// dialog after the game is installed.
					this.isPendingClick = false;
				} else {

					Integer downloadState = DownloadManager.getInstance(this)
							.getDownloadState(this.giftInfo.getAid());
					// Download states 1 or 2 only show a toast, and 3 resumes the download and
					// shows a toast; both return before the dialog is shown.
					if ((downloadState != null)
							&& (downloadState.intValue() == 1 || downloadState
									.intValue() == 2)) {
						showToast(getString(R.string.download_in_progress),
								Toast.LENGTH_SHORT);
						return;
					}
					if ((downloadState != null)
							&& (downloadState.intValue() == 3)) {
						DownloadManager.getInstance(this).checkAndResumeDownload(this,
								this.giftInfo.getAid());
						showToast(getString(R.string.download_in_progress),
								Toast.LENGTH_SHORT);
						return;
					}
					builder.setPositiveButtonText(getString(R.string.download));
					builder.setTextContent(getString(R.string.download_confirm_message));
					builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// State 5 installs the finished download. A null state or
									// state 0 opens the game's details with auto-download, and any
									// other state does nothing.
									if ((downloadState != null)
											&& (downloadState.intValue() == 5)) {
										DownloadManager
												.getInstance(GiftDetailActivity.this)
												.installDownloaded(GiftDetailActivity.this.giftInfo.getAid(),
														false, false);
									} else {
										if ((downloadState != null)
												&& (downloadState.intValue() != 0)) {
											return;
										}
										Intent intent = new Intent(
												GiftDetailActivity.this,
												AppDetailsActivity.class);
										AppInfo appInfo = new AppInfo();
										appInfo
												.setPackageName(GiftDetailActivity.this.giftInfo
														.getGamePkg());
										appInfo
												.setAppName(GiftDetailActivity.this.giftInfo
														.getGameName());
										intent.putExtra("EXTRA_DATA",
												appInfo);
										intent.putExtra("EXTRA_AUTODOWN",
												1);
										intent.putExtra(
												"EXTRA_DATA_TYPE", 5);
										try {
											GiftDetailActivity.this
													.startActivity(intent);
										} catch (Exception exception) {
											Logger2.error(exception);
										}
									}
								}
							});
				}
				builder.create().show();
			}
			break;
		case 5:
			if (this.giftManager.installCheck(this.giftInfo, this)) {
				this.giftManager.showProcessingDialog(3, this);
				postDelayed2(this.timeoutRunnable, 40000L);
				final String callPath = StatsReporter.getPath();
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						GiftDetailActivity.this.post2(new Runnable() {
							@Override
							public void run() {
								if (GiftDetailActivity.this.actionButton != null) {
									GiftDetailActivity.this.actionButton
											.setText(GiftDetailActivity.this
													.getThemeString(R.string.bt_gift_info_conflict));
									GiftDetailActivity.this.actionButton
											.setEnabled(false);
								}
							}
						});
						GiftDetailActivity.this.giftManager.obtainGiftInfo(
								GiftDetailActivity.this.giftInfo.getGiftType(),
								GiftDetailActivity.this.giftInfo, true,
								callPath, GiftDetailActivity.this, 0);
					}
				});
			}
			break;
		}
	}

	/**
	 * Reloads the gift into a new GiftInfo on a background thread; the value request() returns is
	 * discarded. ResultCallback, attached to the same request object, applies a refreshed result
	 * to the screen.
	 */
	private void refreshGift() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				GiftDetailProtocol request = new GiftDetailProtocol(
						GiftDetailActivity.this);
				request
						.setPath(GiftDetailActivity.this.tracePath);
				request.setInput(
						new Object[] { GiftDetailActivity.this.giftInfo
								.getGiftId() }).setOutput(new GiftInfo()).request();
				request.setOnCacheRefreshListener(new ResultCallback());
			}
		});
	}

	/**
	 * Null results are ignored. A dialog or toast appears only when this screen is in the
	 * foreground and started the click. Obtain state 0 is a failure: isObtain 5 uses fail toast 4,
	 * and other values use fail toast 0 unless the failed code is 3. State 1 is a success: it
	 * posts the success dialog and useGift, and it sets obtainedOver for isObtain 5. Whether or
	 * not that applied, a result with the same id is merged with flag 1 and redraws the button.
	 */
	@Override
	public void obtainGiftComplete(final GiftInfo gift) {
		if (gift == null)
			return;
		if ((this.giftManager.isForgroundActivity(this)) && (isPendingClick)) {
			this.isPendingClick = false;
			removeCallbacks(this.timeoutRunnable);
			this.giftManager.dismissProcessingDialog(this);
			if (gift != null) {
				switch (gift.getGiftObtainState()) {
				case 0:
					if (gift.getIsObtain() == 5) {
						this.giftManager
								.showFailToast(4,
										gift, this);
					} else {
						if (gift.getFailedCode() != 3) {
							this.giftManager
									.showFailToast(0,
											gift, this);
						}
					}
					break;
				case 1:
					post2(new Runnable() {
						@Override
						public void run() {
							GiftDetailActivity.this.giftManager
									.showDialogForObtainSuccess(gift, GiftDetailActivity.this);
							GiftDetailActivity.this.giftManager.useGift(gift,
									GiftDetailActivity.this);
						}
					});
					if (gift.getIsObtain() == 5) {
						this.obtainedOver = true;
					}
					break;
				}

			}

		}

		// Runs even when the screen is in the background or not waiting, so a gift obtained from
		// elsewhere still updates this page.
		if ((this.giftInfo != null)
				&& (!StringUtils2.isEmpty(this.giftInfo.getGiftId()))
				&& (this.giftInfo.getGiftId().equals(gift.getGiftId()))) {
			post2(new Runnable() {
				@Override
				public void run() {
					GiftDetailActivity.this.applyGiftInfo(gift, 1);
					GiftDetailActivity.this.updateButtonState(gift);
				}
			});
		}
	}

	/**
	 * Mirrors obtainGiftComplete for reservations. When the click is pending and the screen is in
	 * front, a successful reserve for isObtain 3 shows the reserve dialog and success for 2 shows
	 * nothing. Failure for 3 uses fail toast 2 and failure for 2 uses fail toast 1. A result with
	 * a matching id is then merged with flag 3.
	 */
	@Override
	public void reserveGiftComplete(final GiftInfo gift) {
		if ((this.giftManager.isForgroundActivity(this)) && (isPendingClick)) {
			this.isPendingClick = false;
			removeCallbacks(this.timeoutRunnable);
			this.giftManager.dismissProcessingDialog(this);
			if (gift != null) {
				if (gift.getReserveSuccess()) {
					if (3 == gift.getIsObtain()) {
						post2(new Runnable() {
							@Override
							public void run() {
								GiftDetailActivity.this.giftManager
										.showDialogForReserveSuccess(gift,
												GiftDetailActivity.this);
							}
						});
					} else if (2 == gift.getIsObtain()) {
					}

				} else {
					if (3 == gift.getIsObtain()) {
						this.giftManager.showFailToast(2,
								gift, this);
					} else {
						if (2 == gift.getIsObtain()) {
							this.giftManager
									.showFailToast(1,
											gift, this);
						}
					}
				}
			}
		}
		if ((this.giftInfo != null)
				&& (!StringUtils2.isEmpty(this.giftInfo.getGiftId()))
				&& (this.giftInfo.getGiftId().equals(gift.getGiftId()))) {
			post2(new Runnable() {
				@Override
				public void run() {
					GiftDetailActivity.this.applyGiftInfo(gift, 3);
					GiftDetailActivity.this.updateButtonState(gift);
				}
			});
		}
	}

	@Override
	public void onPackageRemoved(String packageName, boolean isSuccess) {
	}

	/**
	 * Removals need no action on this screen.
	 */
	@Override
	public void onPackageAdded(PackageInfo info, boolean add) {

		// Reacts only when this screen is on top, a click is pending, the user is logged in,
		// and the installed package is this gift's. It then repeats the step for the gift's state
		// now that the app is present.
		if (!this.giftManager.isForgroundActivity(this)) {
			return;
		}
		// Each branch repeats handleActionClick's step for the gift's state. Only the state-5
		// branch arms the timeout here, and the reserve call for state 2 is made directly on the
		// calling thread.
		if (isPendingClick) {
			if (AppPrefs.getInstance(this).isAnonymous())
				return;
			final String callPath = StatsReporter.getPath();
			if ((info != null) && (this.giftInfo != null)
					&& (info.packageName.equals(this.giftInfo.getGamePkg()))) {
				if (1 == this.giftInfo.getIsObtain()) {
					post2(new Runnable() {
						@Override
						public void run() {
							GiftDetailActivity.this.giftManager.showProcessingDialog(
									0, GiftDetailActivity.this);
						}
					});
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							GiftDetailActivity.this.giftManager.obtainGiftInfo(
									GiftDetailActivity.this.giftInfo.getGiftType(),
									GiftDetailActivity.this.giftInfo, true, callPath,
									GiftDetailActivity.this, 0);
						}
					});
				} else if (5 == this.giftInfo.getIsObtain()) {
					post2(new Runnable() {
						@Override
						public void run() {
							GiftDetailActivity.this.giftManager.showProcessingDialog(
									3, GiftDetailActivity.this);
						}
					});
					postDelayed2(this.timeoutRunnable, 40000L);
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							GiftDetailActivity.this.post2(new Runnable() {
								@Override
								public void run() {
									if (GiftDetailActivity.this.actionButton != null) {
										GiftDetailActivity.this.actionButton
												.setText(GiftDetailActivity.this
														.getThemeString(R.string.bt_gift_info_conflict));
										GiftDetailActivity.this.actionButton
												.setEnabled(false);
									}
								}
							});
							GiftDetailActivity.this.giftManager.obtainGiftInfo(
									GiftDetailActivity.this.giftInfo.getGiftType(),
									GiftDetailActivity.this.giftInfo, true, callPath,
									GiftDetailActivity.this, 0);
						}
					});
				} else if (2 == this.giftInfo.getIsObtain()) {
					post2(new Runnable() {
						@Override
						public void run() {
							GiftDetailActivity.this.giftManager.showProcessingDialog(
									1, GiftDetailActivity.this);
						}
					});
					this.giftManager.reserveGift(
							this.giftInfo.getGiftType(), this.giftInfo, 1, this, 0);
				} else if (4 == this.giftInfo.getIsObtain()) {
					// Only state 4 clears the pending click here. The other states leave it set
					// for their completion callback to consume.
					this.giftManager.useGift(this.giftInfo, this);
					post2(new Runnable() {
						@Override
						public void run() {
							final MarketDialog.Builder builder = new MarketDialog.Builder(GiftDetailActivity.this);
							builder.setNegativeButtonVisible(true)
									.setNegativeButtonText(getString(R.string.btn_cancel));
							builder.setTitle(getString(R.string.download_confirm_title));
							builder.setPositiveButtonText(getString(R.string.launch));
							builder.setTextContent(getString(R.string.launch_confirm_message));
							builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									StatsReporter.record(4784129);
									GiftDetailActivity.this.launchAppTracked(GiftDetailActivity.this.giftInfo
													.getGamePkg(),
											GiftDetailActivity.this.giftInfo.getAid());
									final String path = StatsReporter.getPath();
									TaskRunner2.execute(new Runnable() {
										@Override
										public void run() {
											ClickLogger clickLogger = new ClickLogger(GiftDetailActivity.this);
											clickLogger.setInput(
													Integer.valueOf(5),
													Long.valueOf(GiftDetailActivity.this.giftInfo
															.getGiftId()),
													Long.valueOf(GiftDetailActivity.this.giftInfo
															.getAid()),
													GiftDetailActivity.this.giftInfo
															.getGamePkg());
											clickLogger.setPath(path);
											clickLogger.send();
										}
									});
								}
							}).create().show();
						}
					});
					this.isPendingClick = false;
					return;
				}
			}
		}
	}

	/**
	 * Always returns null. When image loading is off it also clears the icon's foreground, so only
	 * the default resource shows.
	 */
	@Override
	public Drawable getErrorDrawable(Object data) {
		if (!canLoadImages()) {
			this.iconView.setForegroundDrawable(null);
			return null;
		} else
			return null;

	}

	/**
	 * Looks the icon up under the decimal hash of its URL: first from the cache, then by a cached
	 * URL load with the same key. An empty URL yields no placeholder, and data that is not a
	 * String fails the cast.
	 */
	@Override
	public Drawable getLoadingDrawable(Object data) {
		String url = (String) data;
		if (!TextUtils.isEmpty(url)) {
			final String keyStr = String.valueOf(data.hashCode());
			Drawable drawable = ImageLoader4.loadDrawable(this, keyStr, false,
					ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD);
			if (drawable != null)
				return drawable;
			drawable = ImageLoader4.loadUrlDrawableCached(this, keyStr, url,
					false, ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD);
			return drawable;
		} else {
			return null;
		}

	}

	/**
	 * Sends the same result as onNavigate, then leaves through backAndFinish and reports the back
	 * press as handled.
	 */
	@Override
	protected boolean exitToParent() {

		Intent mIntent = new Intent();
		mIntent.putExtra("EXTRA_RESULT_INFO", giftInfo);
		mIntent.putExtra("EXTRA_RESULT_OVER_BOTAIN_OK", this.obtainedOver);
		setResult(2, mIntent);
		backAndFinish();
		return true;

	}

	/**
	 * Images are loaded only when the picture-loading setting allows it.
	 */
	@Override
	public boolean needsLoad(Object data) {
		return canLoadImages();
	}

	/**
	 * Applies a loaded image only if its URL still equals the current gift's icon URL, so a late
	 * image for a replaced gift is dropped.
	 */
	@Override
	public void showDrawable(Object data, Drawable drawable) {
		if (data.equals(this.giftInfo.getIconUrl())) {
			this.iconView.setContentDrawable(drawable, true);
		}

	}

	/**
	 * Posts only a text refresh. The button's enabled state and the header are left unchanged.
	 */
	@Override
	public void giftDataChanage(int state) {
		post2(new Runnable() {
			@Override
			public void run() {
				GiftDetailActivity.this.refreshActionText();
			}
		});
	}

	/**
	 * Returns the isPicLoadAllowed setting directly. Every caller here treats true as permission
	 * to show images.
	 */
	public boolean canLoadImages() {
		return AppSettings.getInstance(this).isPicLoadAllowed();
	}

	/**
	 * Receives the refreshed detail started by refreshGift. The first result element must be a
	 * GiftInfo; it replaces giftInfo through copyFlag 0, which also redraws title, time, icon and
	 * progress.
	 */
	class ResultCallback implements JSONProtocol.OnCacheRefreshListener {
		ResultCallback() {
		}

		@Override
		public void onCacheExpired() {
		}

		@Override
		public void onCacheRefreshed(int statusCode, Object... resultArray) {
			// A null or empty result array leaves the screen unchanged.
			if (resultArray == null)
				return;
			if (resultArray.length >= 1) {
				final GiftInfo gift = (GiftInfo) resultArray[0];
				GiftDetailActivity.this.post2(new Runnable() {
					@Override
					public void run() {
						GiftDetailActivity.this.applyGiftInfo(gift, 0);
						GiftDetailActivity.this.updateButtonState(gift);
					}
				});
			}

		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	// 重写返回到上一页方法

	@Override
	public void backToParent() {
		if (back2Parent) {
			Intent i = new Intent(this,GiftCategoryActivity.class);
			i.putExtra("EXTRA_GIFT_TYPE", 2);
			i.putExtra("ENTER_GIFT_TYPE", 1);
			i.putExtra("EXTRA_BACK2PARENT", true);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

		}
	}

	/**
	 * Registered through setMenuListener in createActionBar; menu item clicks have no effect on
	 * this screen.
	 */
	@Override
	public void onMenuItemClick(ActionItem item) {
	}

}
