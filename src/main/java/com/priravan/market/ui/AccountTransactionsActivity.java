/*
 * Runs the login window as a compact, dialog-like activity. It builds its form in code, fills in
 * the account name and stored credential from a login history list, and offers three ways in: log
 * in with name and password, register by one of four paths chosen by registerType, or log in
 * through Weibo or a web third-party page. The history lives in the accounts field, which is
 * shared with the application cache, the dropdown adapter and the delete handler. Background tasks
 * reload it from LoginHistoryDao, and BaseLoginTask delivers their results only while the activity
 * is not finishing. A successful login or registration ends in closeWithResult, which sets the
 * activity result from pageType and PAGE_DATA and then finishes. A non-empty change of the "land"
 * preference starts finishLoginSync, which does the post-login work on a background executor.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.CPInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.RotateButton;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.StatusBarHelper;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.EventLogger;
import unnamed.StatsReporter;
import unnamed.TaskExecutor;
import unnamed.BackgroundExecutor;
import unnamed.BackgroundTask;
import unnamed.TaskExecutor2;
import unnamed.ActivityHelper;
import com.priravan.market.control.GamePushManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.control.OnlineAnalysisManager;
import unnamed.RecentGameStore;
import unnamed.AppSettings;
import com.priravan.market.control.TaskCenterManager;
import unnamed.AccountManager2;
import unnamed.AppBaseInfo;
import com.priravan.market.model.ShareConfigInfo;
import com.priravan.market.model.TaskInfo;
import unnamed.GiftCountRequest;
import unnamed.ProtocolRequest;
import unnamed.LoginRequest;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.net.protocol.uc.AzucCheckUserOnlineProtocol;
import com.priravan.market.net.protocol.uc.UcenterSNSLoginProtocol;
import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.LoginHistoryDao;

@SuppressLint("NewApi")
public class AccountTransactionsActivity extends MarketBaseActivity implements DialogInterface.OnCancelListener,
		View.OnClickListener, View.OnKeyListener, AppPrefs.PrefChangeListener {
	/**
	 * Process-wide flag set after the first attempt to read the device line number in
	 * initResources. Later instances skip the TelephonyManager call, even when that first call
	 * threw.
	 */
	private static boolean lineNumberChecked = false;
	/**
	 * Shared click handler for dropdown rows. A row's LinearLayout selects that account and a
	 * row's RelativeLayout delete area removes it. The position comes from the view tag set in
	 * AccountAdapter.getView and is kept in the position field, so a view without a tag reuses the
	 * last position.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		int position;

		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag != null) {
				this.position = ((Integer) tag).intValue();
			}
			// Selecting fills the account field with the name, which also triggers
			// updateAccountSuggestion through the account TextWatcher. It then fills the password
			// field with an eight-character slice from truncatePassword; doLogin later maps that
			// slice back to the full stored value.
			if ((view instanceof LinearLayout)) {
				accountPopup.dismiss();
				AppBaseInfo userInfo = accounts.get(this.position);
				accountInput.setText(userInfo.getPackageName());
				accountInput.setSelection(userInfo.getPackageName().length());
				passwordInput.setText(truncatePassword(userInfo
						.getScreenshotUrl()));
				passwordInput.clearFocus();
			} else if ((view instanceof RelativeLayout)) {
				// Deletion runs off the UI thread. The list shrinks only when
				// AccountManager2.deleteAccount reports more than zero affected rows, and the view
				// work is posted back through post2. The runnable reads position when it runs, not
				// when it is queued.
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						final AppBaseInfo userInfo = accounts
								.get(position);
						if (AccountManager2.deleteAccount(
								AccountTransactionsActivity.this,
								userInfo.getPackageName()) > 0) {
							final boolean removed = accounts
									.remove(userInfo);
							post2(new Runnable() {
								@Override
								public void run() {
									// The form is cleared only when it still shows the removed
									// account. Emptying the list also dismisses the popup and
									// hides the dropdown arrow and the password clear control.
									if (accountListView != null
											&& removed) {
										if (accountInput
												.getText()
												.toString()
												.trim()
												.equals(userInfo
														.getPackageName())) {
											accountInput.setText("");
											passwordInput.setText("");
										}
										((BaseAdapter) (accountListView
												.getAdapter())).notifyDataSetChanged();
									}
									if (accounts.size() == 0) {
										accountPopup.dismiss();
										hideAllDropdownViews();
									}
								}
							});
						}
					}
				});
			}
		}
	};
	MarketApplication app;
	/**
	 * Close code sent back as WINDOW_CLOSE_STATE. It holds a CloseCode.getCode value set by the
	 * close, back, login and register paths.
	 */
	int closeState;
	private AppPrefs sessionManager;
	/**
	 * Registered on LoginHistoryDao.LOGIN_HISTORY_URI in onResume and unregistered in onDestroy;
	 * its onChange only calls the default implementation.
	 */
	private ContentObserver accountObserver = new ContentObserver(getHandler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}
	};
	private AppSettings syncFlags;
	/**
	 * Handed to AccountManager2.onceRegister in startSmsRegister. It cancels pending requests,
	 * dismisses whichever managed dialog was shown last, and switches registration back to
	 * registerType 0 with categoryPage set. The button text is changed through post2, so the view
	 * update goes through the activity's handler.
	 */
	Runnable resetRegisterState = new Runnable() {
		@Override
		public void run() {
			AccountManager2.cancelRequests();
			dismissManagedDialog(currentDialogId);
			showToast(2131559418, Toast.LENGTH_LONG);
			AccountTransactionsActivity.this.registerType = 0;
			AccountTransactionsActivity.this.categoryPage = true;
			AccountTransactionsActivity.this
					.post2(new Runnable() {
						@Override
						public void run() {
							Button button = (Button) AccountTransactionsActivity.this
									.findViewById(2131296278);
							button
									.setText(AccountTransactionsActivity.this
											.getString(2131559082));
						}
					});
		}
	};
	/**
	 * Broadcast with action smsbroadcastcallback that startSmsRegister wraps in a PendingIntent;
	 * RegisterResultReceiver listens for that action.
	 */
	Intent smsCallbackIntent;
	private LinearLayout dropdownContainer;
	private LinearLayout formLayout;
	private TextView accountLabel;
	EditText accountInput;
	private RotateButton dropdownButton;
	private ImageButton passwordClearButton;
	private LinearLayout.LayoutParams linearLayoutParams;
	private LinearLayout contentLayout;
	private DisplayMetrics displayMetrics;
	/**
	 * Smaller of the display width and height, used as the content width so the form keeps one
	 * width in either orientation. For a 1080x1920 display it is 1080.
	 */
	private int screenWidth;
	MarketListView accountListView;
	/**
	 * Login history shown in the form and the dropdown. It can be null until a load completes.
	 * refreshAccounts replaces it wholesale, while deletion and a successful login change it in
	 * place.
	 */
	List<AppBaseInfo> accounts;
	PopupWindow accountPopup;
	private LinearLayout accountRow;
	private RelativeLayout.LayoutParams relativeLayoutParams;
	String loginName;
	/**
	 * Full stored credential for loginName, which can be longer than the eight characters shown in
	 * passwordInput.
	 */
	String loginPassword;
	/**
	 * Id of the last dialog passed to showManagedDialog, so resetRegisterState can dismiss it
	 * without knowing which flow opened it.
	 */
	private int currentDialogId;
	private RelativeLayout accountClearContainer;
	private View passwordDivider;
	private View dropdownDivider;
	private RelativeLayout passwordClearContainer;
	private RelativeLayout dropdownArea;
	/**
	 * True right after the password field received an eight-character block in a single edit.
	 * While it is set, the password TextWatcher and the clear button (id 81) treat the field
	 * differently.
	 */
	private boolean phoneFormatted;
	EditText passwordInput;
	private RelativeLayout rootLayout;
	private ImageButton accountClearButton;
	private Animation fadeOutAnimation;
	/**
	 * Phone number from the CMCC AuthnHelper lookup in onCreate. registerType 3 needs it and falls
	 * back to SMS registration when it is empty.
	 */
	private String securityPhone;
	/**
	 * Register path: 0 opens CellPhoneNumRegisterActivity, 1 sends a registration SMS, 2 opens
	 * WapRegisterActivity and 3 opens MarketCmccRegisterDialog. Paths 1 and 3 drop to 0 in
	 * buildLoginView when the SIM is not ready, and failed one-step attempts also reset it to 0.
	 */
	int registerType;
	/**
	 * Set when the activity opens with PAGE_TYPE_CATEGORY or after a failed one-step registration.
	 * It forces registerType 0 and is forwarded to the phone-number register screen.
	 */
	boolean categoryPage = false;
	String[] loginResult;
	/**
	 * Caller's PAGE_TYPE extra, -1 when absent. Values 6 and 12 fill in the passed name and focus
	 * the password; value 8 makes closes report WINDOW_CLOSE_STATE and SESSION_ID.
	 */
	private int pageType = -1;
	private ImageButton closeButton;

	private SmsBroadcastReceiver smsReceiver;

	private IntentFilter smsFilter = new IntentFilter();
	/**
	 * True while a Weibo login runs; dialog 13 then shows a generic message instead of one naming
	 * the typed account.
	 */
	private boolean loginInProgress = false;
	private SsoHandler weiboSsoHandler;
	private AccessTokenInfo weiboToken;
	private Random random = new Random();
	/**
	 * Instance of this activity that is currently live; onDestroy clears it only when called on
	 * that same instance.
	 */
	private static MarketBaseActivity topActivity = null;
	private AppManager appManager;

	/**
	 * Order matters here. The single-instance check runs before super.onCreate. initResources must
	 * run before handleBackKey, because the content width and loginName it sets are used while the
	 * form is built, and bindListeners and refreshAccounts need the views that buildLoginView
	 * creates. When another instance is live, this one calls finishAboveActivity, passes its
	 * intent to the live instance through onNewIntent and finishes itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (topActivity == null)
			topActivity = this;
		else {
			finishAboveActivity(topActivity, this);
			topActivity.onNewIntent(getIntent());
			finish();
		}

		StatsReporter.onEvent(13631488L);

		super.onCreate(savedInstanceState);

		AppPrefs.getInstance(this).addPrefChangeListener(this);
		initResources();
		handleBackKey();
		bindListeners();
		refreshAccounts();
		EventLogger.getInstance(this).log("LOGIN_WINDOW", 1);
		StatusBarHelper.prepare(this);
		OnlineAnalysisManager.reportMainFunction(this, 1);
		AppPrefs2 cmccPrefs = AppPrefs2.getInstance(this);
		String cmccAppkey = cmccPrefs.getCmccAppKey();
		String casmAppId = cmccPrefs.getCmccAppId();
		// The CMCC lookup runs only when both app key and app id are configured; delScrip clears
		// any cached result first and the timeout is 10000 ms. The listener records securityphone
		// only when the JSON result has that key, so securityPhone stays null otherwise.
		if (!StringUtils.isEmpty(cmccAppkey) && !StringUtils.isEmpty(casmAppId)) {
			AuthnHelper authnHelper = AuthnHelper.getInstance(getApplicationContext());
			AuthnHelper.setDebugMode(false);
			authnHelper.setOverTime(10000L);
			authnHelper.delScrip();
			authnHelper.getPhoneInfo(casmAppId, cmccAppkey, new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject result) {
					Logger.e("CMCC onGetTokenComplete " + result);
					if (result.has("securityphone")) {
						securityPhone = result.optString("securityphone");
					}
				}
			});
		}
	}

	private void initResources() {
		this.app = ((MarketApplication) getMarketApplication());

		this.sessionManager = AppPrefs.getInstance(this);
		syncFlags = AppSettings.getInstance(this);
		appManager = AppManager.getInstance(this);
		displayMetrics = getResources().getDisplayMetrics();
		this.screenWidth = Math.min(this.displayMetrics.widthPixels,
				this.displayMetrics.heightPixels);
		// registerType starts from the stored register entry; a true PAGE_TYPE_CATEGORY extra
		// overrides it with 0.
		registerType = this.sessionManager.getRegisterEntry();
		Intent intent = getIntent();
		if (intent != null) {
			this.loginName = intent.getStringExtra("login_account");
			this.pageType = intent.getIntExtra("PAGE_TYPE", -1);
			this.categoryPage = intent.getBooleanExtra("PAGE_TYPE_CATEGORY",
					false);
			if (this.categoryPage) {
				registerType = 0;
			}
		}
		// The SMS receiver stays registered for the activity's life and is unregistered in
		// onDestroy.
		smsReceiver = new SmsBroadcastReceiver();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, smsFilter);
		// The line number is read at most once per process. The finally block and the line after
		// both set the flag, so a null TelephonyManager or an exception from getLine1Number still
		// marks the check as done.
		if (!lineNumberChecked) {
			TelephonyManager tm = (TelephonyManager) getSystemService(
					Context.TELEPHONY_SERVICE);
			if (tm != null) {
				try {
					AppPrefs.getInstance(this).setLine1Number(tm.getLine1Number());
				} catch (Exception e) {
				} finally {
					lineNumberChecked = true;
				}
			}
			lineNumberChecked = true;
		}
	}

	/**
	 * Builds the root view despite the method's name: a themed RelativeLayout holding the login
	 * content, vertically centred and screenWidth wide. buildLoginView runs only when the content
	 * does not exist yet.
	 */
	private void handleBackKey() {
		rootLayout = new RelativeLayout(this);
		this.rootLayout.setBackgroundDrawable(getThemeDrawable(2131230866));

		if (this.contentLayout == null)
			buildLoginView();
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(
				this.screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		this.rootLayout.addView(this.contentLayout, this.relativeLayoutParams);
		setContentView(this.rootLayout);
	}

	/**
	 * Reached when a second instance forwards its intent from onCreate. It refreshes loginName and
	 * pageType, keeps the current registerType unless EXTRA_REGISTER_TYPE is given, and reloads
	 * the form.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			this.loginName = intent.getStringExtra("login_account");
			this.pageType = intent.getIntExtra("PAGE_TYPE", -1);
			registerType = intent.getIntExtra("EXTRA_REGISTER_TYPE",
					registerType);
		}
		refreshAccounts();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing transition uses animation resource 2130771988
		// and no enter animation.
		overridePendingTransition(0, 2130771988);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Page types 6 and 12 skip history: the passed loginName is shown with an empty password and
	 * the password is focused. Otherwise the application's cached history is shown at once and
	 * then checked against the database.
	 */
	private void refreshAccounts() {
		if (this.pageType == 6 || this.pageType == 12) {
			this.accountInput.setText(this.loginName);
			this.passwordInput.setText("");
			focusField(this.passwordInput, true);

		} else {
			if ((app.getLoginHistory() != null) && (app.getLoginHistory().size() > 0)) {
				this.accounts = app.getLoginHistory();
				refreshAccountView();

				// Reconciles the cached list with a fresh findAll. loadData stores the rows in
				// accounts and returns null, so onResult reads accounts rather than its argument.
				// The cache is replaced when the sizes differ, when any cached entry is missing
				// from the loaded rows, or when only the first entry differs. For cached [a, b]
				// and loaded [b, a] the last rule applies and the form is refreshed to show b.
				TaskExecutor.getInstance().execute(new AccountTransactionsActivity.BaseLoginTask() {
					@Override
					public void onResult(Object[] result) {
						// A null load puts the cached list back into accounts and leaves the view
						// as it is.
						if (accounts == null) {
							accounts = app.getLoginHistory();
							return;
						}
						if (accounts.size() == app
								.getLoginHistory().size()) {
							int flag = 1;
							for (AppBaseInfo userInfo : app.getLoginHistory()) {
								if (!accounts.contains(userInfo)) {
									app.setLoginHistory(accounts);
									flag = 0;
									break;
								}
							}
							if (flag == 0) {
								refreshAccountView();
								return;
							}
							if (!app.getLoginHistory()
									.get(0)
									.equals(accounts.get(0))) {
								app.setLoginHistory(accounts);
								refreshAccountView();
							}
							return;
						}
						app.setLoginHistory(accounts);
						refreshAccountView();
					}

					@Override
					public Object[] loadData() {
						accounts = LoginHistoryDao.getInstance(
								AccountTransactionsActivity.this)
								.findAll();
						return null;
					}
				});
				return;

			}
			// Without a cached history, the database is read in the background. The application
			// cache is set only for a non-empty result, and refreshAccountView hides the dropdown
			// controls for a null or empty list.
			TaskExecutor.getInstance().execute(new BaseLoginTask() {
				@Override
				protected void onResult(Object[] result) {
					refreshAccountView();
				}

				@Override
				public Object[] loadData() {
					accounts = LoginHistoryDao.getInstance(AccountTransactionsActivity.this).findAll();
					if ((accounts != null) && (accounts.size() > 0)) {
						app.setLoginHistory(accounts);
					}
					return new Object[0];
				}
			});
		}

	}

	private void bindListeners() {
		// Any touch on the background dismisses the dropdown; returning false lets the touch carry
		// on to other handlers.
		this.rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if ((AccountTransactionsActivity.this.accountPopup != null)
						&& (AccountTransactionsActivity.this.accountPopup
								.isShowing())) {
					AccountTransactionsActivity.this.accountPopup.dismiss();
				}
				return false;
			}
		});
		// Guards a password field that holds an eight-character slice from truncatePassword. Once
		// phoneFormatted is set, deleting one character (length 7) empties the field, and typing
		// one more (length 9) keeps only the last character. phoneFormatted is set only when the
		// new length is 8 and the edit inserted 8 characters at once, as setText does. For
		// example, setText("abcdefgh") sets it, while typing the eighth character by hand (after =
		// 1) clears it.
		this.passwordInput.addTextChangedListener(new TextWatcher() {
			private int lastAfter;

			@Override
			public void afterTextChanged(Editable editable) {
				if (AccountTransactionsActivity.this.phoneFormatted)
					if (editable.length() != 7) {
						if (editable.length() == 9) {
							// Each replace re-enters this watcher with the shorter text, so
							// phoneFormatted is cleared again before the outer call finishes.
							editable.replace(0,
									-1 + editable.length(), "", 0, 0);
						}
					} else
						editable.replace(0,
								editable.length(), "", 0, 0);
				if ((editable.length() == 8)
						&& (this.lastAfter == 8)) {
					AccountTransactionsActivity.this.phoneFormatted = true;
				} else {
					AccountTransactionsActivity.this.phoneFormatted = false;
				}

				updatePasswordClearVisibility();
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count,
					int after) {
				this.lastAfter = after;

			}

			@Override
			public void onTextChanged(CharSequence s,
					int start, int before,
					int count) {

			}
		});
		// Every edit of the account field reruns updateAccountSuggestion, which may rewrite the
		// password field.
		this.accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				AccountTransactionsActivity.this.updateAccountSuggestion();
			}

			@Override
			public void beforeTextChanged(
					CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});
		// Gaining focus closes an open dropdown; the account clear control follows focus.
		this.accountInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view,
							boolean hasFocus) {
						if (hasFocus
								&& (AccountTransactionsActivity.this.accountPopup != null)
								&& (AccountTransactionsActivity.this.accountPopup
										.isShowing())) {
							AccountTransactionsActivity.this.accountPopup.dismiss();
						}
						updateAccountClear(hasFocus);
					}
				});
		this.passwordInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view,
							boolean hasFocus) {
						updatePasswordClear(hasFocus);
					}
				});
		// On API 11 and later the callback returns false from onCreateActionMode, so no
		// text-selection action mode opens on the password field. Long click is turned off on
		// every API level.
		if (Build.VERSION.SDK_INT >= 11) {
			this.passwordInput
					.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {
							return false;
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode, Menu menu) {
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
							return false;
						}
					});
		}
		this.passwordInput.setLongClickable(false);
	}

	/**
	 * Called when the password clear button is pressed while phoneFormatted is set. It reads
	 * loginName from the account field and, in the background, blanks user_token in the history
	 * row whose login_name matches. Single quotes are doubled, so the name o'neil becomes
	 * 'o''neil' inside the clause. Only when a row was updated is the matching entry's stored
	 * value in accounts blanked and the list pushed back to the application cache.
	 */
	private void checkLoginName() {
		this.loginName = this.accountInput.getText().toString().trim();
		final String whereClause = "login_name ='" + this.loginName.replace("'", "''") + "'";
		TaskExecutor.getInstance().execute(new BaseLoginTask() {
					@Override
					public Object[] loadData() {
						int updated = LoginHistoryDao.getInstance(
								AccountTransactionsActivity.this)
								.updateField("user_token", "", whereClause);
						if (updated > 0) {
							boolean flag = false;
							for (AppBaseInfo userInfo : accounts) {
								if (userInfo.getPackageName().equals(loginName)) {
									userInfo.setScreenshotUrl("");
									flag = true;
									break;
								}
							}
							if (flag)
								app.setLoginHistory(accounts);
							return null;
						}
						return null;
					}
				});
	}

	/**
	 * Losing focus hides the clear control. Gaining focus shows it only when the field has text,
	 * and otherwise leaves it as it was.
	 */
	private void updatePasswordClear(boolean focused) {
		if (focused) {
			if (!StringUtils.isEmpty(passwordInput.getText().toString())) {
				this.passwordDivider.setVisibility(View.VISIBLE);
				this.passwordClearButton.setVisibility(View.VISIBLE);
				this.passwordClearContainer.setVisibility(View.VISIBLE);
			}
		} else {
			this.passwordDivider.setVisibility(View.GONE);
			this.passwordClearButton.setVisibility(View.GONE);
			this.passwordClearContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * On focus, the dropdown arrow is rechecked against the account count and the clear control is
	 * shown only for non-blank trimmed text; without focus the control is hidden.
	 */
	private void updateAccountClear(boolean focused) {
		if (focused) {
			updateDropdownVisibility();
			if (StringUtils.isEmpty(accountInput.getText().toString().trim())) {
				this.accountClearButton.setVisibility(View.GONE);
				this.accountClearContainer.setVisibility(View.GONE);
			} else {
				this.accountClearButton.setVisibility(View.VISIBLE);
				this.accountClearContainer.setVisibility(View.VISIBLE);

			}
		} else {
			this.accountClearButton.setVisibility(View.GONE);
			this.accountClearContainer.setVisibility(View.GONE);
		}
	}


	/**
	 * The arrow appears only with at least two saved accounts; a null list or a single entry hides
	 * it.
	 */
	private void updateDropdownVisibility() {
		if ((this.accounts == null) || (this.accounts.size() <= 1)) {
			this.dropdownDivider.setVisibility(View.GONE);
			this.dropdownButton.setVisibility(View.GONE);
			this.dropdownArea.setVisibility(View.GONE);
		} else {
			this.dropdownDivider.setVisibility(View.VISIBLE);
			this.dropdownButton.setVisibility(View.VISIBLE);
			this.dropdownArea.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs after each password edit; the clear control shows only for non-blank text in a focused
	 * field.
	 */
	private void updatePasswordClearVisibility() {
		if (StringUtils.isEmpty(passwordInput.getText().toString().trim())){
			this.passwordDivider.setVisibility(View.GONE);
			this.passwordClearButton.setVisibility(View.GONE);
			this.passwordClearContainer.setVisibility(View.GONE);
		} else {
			if (this.passwordInput.isFocused()) {
				this.passwordDivider.setVisibility(View.VISIBLE);
				this.passwordClearButton.setVisibility(View.VISIBLE);
				this.passwordClearContainer.setVisibility(View.VISIBLE);
			} else {
				this.passwordDivider.setVisibility(View.GONE);
				this.passwordClearButton.setVisibility(View.GONE);
				this.passwordClearContainer.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Updates the account clear control first, then tries to match the typed name against the
	 * history.
	 */
	private void updateAccountSuggestion() {
		if (this.accountInput.isFocused()) {
			if (StringUtils.isEmpty(accountInput.getText().toString().trim())) {
				this.accountClearButton.setVisibility(View.GONE);
				this.accountClearContainer.setVisibility(View.GONE);
			} else {
				this.accountClearButton.setVisibility(View.VISIBLE);
				this.accountClearContainer.setVisibility(View.VISIBLE);
			}
		} else {
			this.accountClearButton.setVisibility(View.GONE);
			this.accountClearContainer.setVisibility(View.GONE);
		}
		// A trimmed name that exactly equals a saved account fills the password with a slice of
		// its stored value and sets loginPassword to the full value. Any other name empties the
		// password, but only when the history is non-empty; with no history the password is left
		// alone.
		if ((accounts != null) && (accounts.size() > 0)) {
			for (AppBaseInfo userInfo : accounts) {
				if (accountInput.getText().toString().trim()
						.equals(userInfo.getPackageName())) {
					passwordInput.setText(truncatePassword(userInfo
							.getScreenshotUrl()));
					this.loginPassword = userInfo.getScreenshotUrl();
					return;
				}
			}
			passwordInput.setText("");
		}
	}

	/**
	 * Hides the dropdown and password clear controls together; the account clear control is not
	 * touched.
	 */
	final void hideAllDropdownViews() {
		this.dropdownButton.setVisibility(View.GONE);
		this.passwordClearButton.setVisibility(View.GONE);
		this.dropdownDivider.setVisibility(View.GONE);
		this.passwordDivider.setVisibility(View.GONE);
		this.dropdownArea.setVisibility(View.GONE);
		this.passwordClearContainer.setVisibility(View.GONE);
	}

	/**
	 * A null field does nothing. With focus true, the field gets focus at once; one second later
	 * the keyboard is shown and the cursor is placed at the length of the trimmed text. With focus
	 * false the field only loses focus.
	 */
	private void focusField(final EditText field, boolean focus) {
		if (field != null) {
			if (focus) {
				field.setFocusableInTouchMode(true);
				field.requestFocus();
				postDelayed2(new Runnable() {
					@Override
					public void run() {
						showKeyboard(field);
						field.setSelection(field.getText()
								.toString().trim().length());
					}
				}, 1000L);

			} else {
				field.clearFocus();
			}
		}
	}

	/**
	 * Builds the whole form in code and returns contentLayout inside a ScrollView. The parts are
	 * padded account and password rows, a login button, a row with register and reset-password
	 * buttons, and a row for QQ and Weibo login. The numeric view ids set here are the cases in
	 * onClick and must stay unique within the layout.
	 */
	private View buildLoginView() {
		this.contentLayout = new LinearLayout(this);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.formLayout = new LinearLayout(this);
		this.formLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout inputsLayout = new LinearLayout(this);
		inputsLayout.setPadding(getThemeDimenPixelSize(2131165884),
				getThemeDimenPixelSize(2131165884),
				getThemeDimenPixelSize(2131165884), 0);
		inputsLayout.setOrientation(LinearLayout.VERTICAL);

		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.formLayout.addView(inputsLayout, this.linearLayoutParams);

		RelativeLayout titleRow = new RelativeLayout(this);

		TextView titleView = new TextView(this);
		titleView.setText(getString(2131559145));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165799));
		titleView.setTextColor(getColorRes(2131099908));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				dpToPx(40.0F));
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleRow.addView(titleView, this.relativeLayoutParams);

		this.closeButton = new ImageButton(this);
		// Id 1 is the close case in onClick.
		this.closeButton.setId(1);
		this.closeButton.setBackgroundDrawable(getDrawableRes(2131231478));
		this.closeButton.setOnClickListener(this);

		RelativeLayout closeContainer = new RelativeLayout(this);
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		closeContainer.addView(this.closeButton, this.relativeLayoutParams);

		this.relativeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(40.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);

		this.relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleRow.addView(closeContainer, this.relativeLayoutParams);

		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getThemeDimenPixelSize(2131165798));

		// The wrapper row and the account container are made focusable and ask for focus before
		// the inputs are created.
		this.accountRow = new LinearLayout(this);
		this.accountRow.setFocusable(true);
		this.accountRow.setFocusableInTouchMode(true);
		this.accountRow.requestFocus();

		this.accountRow.setPadding(dpToPx(1.0F), dpToPx(1.0F), dpToPx(1.0F),
				dpToPx(1.0F));
		this.accountRow.setOrientation(LinearLayout.HORIZONTAL);
		this.accountRow
				.setBackgroundDrawable(getDrawableRes(2131231564));
		this.accountRow.setGravity(Gravity.CENTER_VERTICAL);

		this.accountLabel = new TextView(this);
		this.accountLabel.setPadding(getThemeDimenPixelSize(2131165797), 0, 0,
				0);
		this.accountLabel.setText(getString(2131559752));
		this.accountLabel.setTextColor(getColorRes(2131099902));
		this.accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165801));
		this.accountLabel.setGravity(Gravity.CENTER_VERTICAL);

		this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout accountContainer = new RelativeLayout(this);
		accountContainer.setFocusable(true);
		accountContainer.setFocusableInTouchMode(true);
		accountContainer.requestFocus();

		this.accountClearButton = new ImageButton(this);
		this.accountClearButton.setId(97);
		this.accountClearButton
				.setBackgroundDrawable(getDrawableRes(2131231367));
		this.accountClearButton.setVisibility(View.GONE);
		this.accountClearButton.setOnClickListener(this);

		this.accountClearButton.setDuplicateParentStateEnabled(true);
		this.accountClearContainer = new RelativeLayout(this);
		// The container needs its id before the account input is placed LEFT_OF it. Ids 97 and 161
		// both clear the account field in onClick, so the small button and its larger container
		// act the same.
		this.accountClearContainer.setId(161);
		this.accountClearContainer.setClickable(true);
		this.accountClearContainer.setOnClickListener(this);
		this.accountClearContainer.setVisibility(View.GONE);
		// accountClearLayoutParams
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(
				getDimenPixelSize(2131165796),
				getDimenPixelSize(2131165796));
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.accountClearContainer.addView(this.accountClearButton, this.relativeLayoutParams);

		// accountClearContainerLayoutParams
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(40.0F),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		accountContainer.addView(this.accountClearContainer, this.relativeLayoutParams);


		// Both inputs are inflated from the same layout resource and found by the same id, then
		// given distinct ids (129 and 113). onKey tells them apart by reference.
		this.accountInput = (EditText) inflateView(2131427492)
				.findViewById(2131296827);
		this.accountInput.setId(129);
		this.accountInput.setBackgroundDrawable(getDrawableRes(2131230805));
		this.accountInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
		this.accountInput.setPadding(dpToPx(10.0F), 0, 0, 0);
		this.accountInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165801));
		this.accountInput.setHint(getString(2131559753));
		this.accountInput.setHintTextColor(getColorRes(2131099901));
		this.accountInput.setSingleLine();
		this.accountInput.setOnClickListener(this);
		this.accountInput.setOnKeyListener(this);
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.relativeLayoutParams.addRule(RelativeLayout.LEFT_OF,this.accountClearContainer.getId());
		accountContainer.addView(this.accountInput, this.relativeLayoutParams);


		this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		this.linearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);

		this.accountRow.addView(accountContainer, this.linearLayoutParams);

		this.dropdownArea = new RelativeLayout(this);
		this.dropdownDivider = new View(this);
		this.dropdownDivider
				.setBackgroundDrawable(getDrawableRes(2131231199));
		this.dropdownDivider.setVisibility(View.GONE);

		// dropdownDividerLayoutParams
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(getThemeDimenPixelSize(2131165717), dpToPx(30.0F));
		this.relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.dropdownArea.addView(this.dropdownDivider, this.relativeLayoutParams);

		this.dropdownButton = new RotateButton(this);
		this.dropdownButton.setScaleType(ImageView.ScaleType.CENTER);
		this.dropdownButton.setId(65);
		this.dropdownButton.setIsUpArrow(false);
		this.dropdownButton.setImageResource(2131230833);
		this.dropdownButton.setVisibility(View.GONE);
		this.dropdownButton.setOnClickListener(this);

		// dropdownButtonLayoutParams
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(40.0F), dpToPx(40.0F));
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.dropdownArea.addView(this.dropdownButton, this.relativeLayoutParams);

		this.linearLayoutParams = new LinearLayout.LayoutParams(dpToPx(40.0F), LinearLayout.LayoutParams.MATCH_PARENT);

		this.accountRow.addView(this.dropdownArea, this.linearLayoutParams);


		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40.0F));
		inputsLayout.addView(this.accountRow, this.linearLayoutParams);

		// A login_account extra read in initResources is shown here; refreshAccountView can
		// replace it once history loads.
		if (!StringUtils.isEmpty(this.loginName)) {
			this.accountInput.setText(this.loginName);
		}


		LinearLayout passwordContainerDownRow = new LinearLayout(this);
		passwordContainerDownRow.setFocusable(true);
		passwordContainerDownRow.setFocusableInTouchMode(true);

		passwordContainerDownRow.setPadding(dpToPx(1.0F), dpToPx(1.0F),dpToPx(1.0F), dpToPx(1.0F));

		passwordContainerDownRow.setBackgroundDrawable(getDrawableRes(2131231564));

		passwordContainerDownRow.setOrientation(LinearLayout.HORIZONTAL);
		passwordContainerDownRow.setGravity(Gravity.CENTER_VERTICAL);

		TextView passwordLabel = new TextView(this);
		passwordLabel.setPadding(getThemeDimenPixelSize(2131165797), 0, 0,0);
		passwordLabel.setText(getString(2131559388));
		passwordLabel.setTextColor(getColorRes(2131099902));
		passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165801));
		passwordLabel.setGravity(Gravity.CENTER_VERTICAL);

		this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		this.passwordInput = ((EditText) inflateView(2131427492).findViewById(2131296827));

		this.passwordInput.setFocusable(true);
		this.passwordInput.setFocusableInTouchMode(true);

		this.passwordInput.setId(113);
		this.passwordInput.setSingleLine();
		this.passwordInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
		this.passwordInput.setHint(getString(2131559389));
		this.passwordInput.setHintTextColor(getColorRes(2131099901));
		this.passwordInput.setBackgroundDrawable(getDrawableRes(2131230805));
		this.passwordInput.setPadding(dpToPx(10.0F), 0, 0, 0);
		// 密码输入框输入类型
		this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		this.passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,getDimenPixelSize(2131165801));
		this.passwordInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showKeyboard(passwordInput);
			}
		});
		this.passwordInput.setOnKeyListener(this);
		this.relativeLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout  passwordInputRow = new RelativeLayout(this);
		passwordInputRow.addView(this.passwordInput, this.relativeLayoutParams);

		this.relativeLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);// 相对父元素垂直居中

		this.linearLayoutParams=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);

		passwordContainerDownRow.addView(passwordInputRow, this.linearLayoutParams);

		this.passwordClearContainer = new RelativeLayout(this);
		this.passwordClearContainer.setClickable(true);
		// setAddStatesFromChildren makes the container draw the pressed state of the clear button
		// inside it.
		this.passwordClearContainer.setAddStatesFromChildren(true);
		this.passwordClearContainer.setVisibility(View.GONE);

		this.passwordDivider = new View(this);
		this.passwordDivider.setBackgroundDrawable(getDrawableRes(2131231199));
		this.passwordDivider.setVisibility(View.GONE);

		this.relativeLayoutParams = new RelativeLayout.LayoutParams(getThemeDimenPixelSize(2131165717),dpToPx(30.0F));
		this.relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.passwordClearContainer.addView(this.passwordDivider,this.relativeLayoutParams);

		this.passwordClearButton = new ImageButton(this);
		// Id 81 clears the password in onClick.
		this.passwordClearButton.setId(81);
		this.passwordClearButton.setBackgroundDrawable(getDrawableRes(2131231367));
		this.passwordClearButton.setVisibility(View.GONE);
		this.passwordClearButton.setOnClickListener(this);

		this.relativeLayoutParams=new RelativeLayout.LayoutParams(getDimenPixelSize(2131165796),getDimenPixelSize(2131165796));

		this.relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.passwordClearContainer.addView(this.passwordClearButton,this.relativeLayoutParams);

		this.linearLayoutParams=new LinearLayout.LayoutParams(dpToPx(40.0F),dpToPx(40.0F));
		passwordContainerDownRow.addView(this.passwordClearContainer,this.linearLayoutParams);

		this.linearLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40.0F));
		this.linearLayoutParams.topMargin=getDimenPixelSize(2131165806);

		inputsLayout.addView(passwordContainerDownRow,this.linearLayoutParams);


		// The register label follows registerType. Types 1 and 3 both need a ready SIM
		// (TelephonyManager.SIM_STATE_READY is 5). Otherwise registerType falls back to 0 here, so
		// onRegisterClick opens the phone-number screen instead.
		final Button registerButton = new Button(this);
		registerButton.setId(2131296278);
		if (registerType == 0)
			registerButton.setText(getString(2131559082));
		else if (registerType == 2)
			registerButton.setText(getString(2131559082));
		else if (registerType == 1) {
			registerButton.setText(getString(2131559329));
			if (this.getSimState2() != 5) {
				registerType = 0;
				registerButton.setText(getString(2131559082));
			}
		} else if (registerType == 3) {
			registerButton.setText(getString(2131559329));
			if (this.getSimState2() != 5) {
				registerType = 0;
				registerButton.setText(getString(2131559082));
			}
		}

		registerButton
				.setTextColor(getThemeColorStateList(2131099677));
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165802));
		registerButton.setBackgroundDrawable(null);
		registerButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		registerButton.setOnClickListener(this);
		TextView loginText = new TextView(this);
		loginText.setId(2131296276);
		loginText.setGravity(Gravity.CENTER);
		loginText.setText(getString(2131559144));
		loginText.setTextColor(getThemeColor(2131100112));
		loginText
				.setBackgroundDrawable(getThemeDrawable(2131231002));
		loginText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165556));
		loginText.setOnClickListener(this);

		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getDimenPixelSize(2131165369));

		// inputsLayout is reused for a new layout that holds only the login text; id 2131296276
		// makes it act as the login button.
		inputsLayout = new LinearLayout(this);
		inputsLayout.addView(loginText, this.linearLayoutParams);
		int i = getDimenPixelSize(2131165806);
		inputsLayout.setPadding(i, getDimenPixelSize(2131165807), i, 0);

		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.formLayout.addView(inputsLayout, this.linearLayoutParams);

		Button resetPassword = new Button(this);
		resetPassword.setId(17);
		resetPassword.setText(getString(2131559146));
		resetPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165802));
		resetPassword.setTextColor(
				getThemeColorStateList(2131099677));
		resetPassword.setBackgroundDrawable(null);
		resetPassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		resetPassword.setOnClickListener(this);

		RelativeLayout regLostRow = new RelativeLayout(this);
		this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		regLostRow.addView(registerButton, this.relativeLayoutParams);

		this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		regLostRow.addView(resetPassword, this.relativeLayoutParams);
		regLostRow.setPadding(getThemeDimenPixelSize(2131165795), 0,
				getThemeDimenPixelSize(2131165795), getThemeDimenPixelSize(2131165795));
		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.formLayout.addView(regLostRow, this.linearLayoutParams);

		LinearLayout thirdPartyRow = new LinearLayout(this);
		thirdPartyRow.setOrientation(LinearLayout.HORIZONTAL);
		thirdPartyRow.setGravity(Gravity.CENTER);
		thirdPartyRow.setPadding(getThemeDimenPixelSize(2131165790), 0,
				getThemeDimenPixelSize(2131165790), getThemeDimenPixelSize(2131165790));
		// j is the square size of the QQ icon; the Weibo icon uses wrap_content instead.
		int j = getDimenPixelSize(2131165792);

		LinearLayout qqLayout = new LinearLayout(this);
		qqLayout.setOrientation(LinearLayout.HORIZONTAL);
		qqLayout.setGravity(Gravity.CENTER);
		qqLayout.setId(49);
		qqLayout
				.setBackgroundDrawable(getDrawableRes(2131230953));
		qqLayout.setOnClickListener(this);
		ImageView qqIcon = new ImageView(this);
		qqIcon.setBackgroundDrawable(getDrawableRes(2131231327));

		this.linearLayoutParams = new LinearLayout.LayoutParams(j, j);
		qqLayout.addView(qqIcon, this.linearLayoutParams);

		TextView qqLabel = new TextView(this);
		qqLabel.setText(getString(2131559497));
		qqLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165568));
		qqLabel.setTextColor(getThemeColor(2131099838));

		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.linearLayoutParams.leftMargin = getThemeDimenPixelSize(2131165791);
		qqLayout.addView(qqLabel, this.linearLayoutParams);

		// Both third-party entries have weight 1, so they split the row evenly apart from their
		// inner margins.
		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		this.linearLayoutParams.rightMargin = getThemeDimenPixelSize(2131165793);
		thirdPartyRow.addView(qqLayout, this.linearLayoutParams);

		LinearLayout weiboLayout = new LinearLayout(this);
		weiboLayout.setOrientation(LinearLayout.HORIZONTAL);
		weiboLayout.setGravity(Gravity.CENTER);
		weiboLayout.setId(33);
		weiboLayout
				.setBackgroundDrawable(getDrawableRes(2131230956));
		weiboLayout.setOnClickListener(this);
		ImageView weiboIcon = new ImageView(this);
		weiboIcon
				.setBackgroundDrawable(getDrawableRes(2131231328));

		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		weiboLayout.addView(weiboIcon, this.linearLayoutParams);
		TextView sinaLabel = new TextView(this);
		sinaLabel.setText(getString(2131559498));
		sinaLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getThemeDimenPixelSize(2131165568));
		sinaLabel.setTextColor(getThemeColor(2131099838));
		sinaLabel.setGravity(Gravity.CENTER);
		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.linearLayoutParams.leftMargin = getThemeDimenPixelSize(2131165791);
		weiboLayout.addView(sinaLabel, this.linearLayoutParams);
		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		this.linearLayoutParams.leftMargin = getThemeDimenPixelSize(2131165793);
		thirdPartyRow.addView(weiboLayout, this.linearLayoutParams);
		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.formLayout.addView(thirdPartyRow, this.linearLayoutParams);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setFadingEdgeLength(0);
		scrollView.addView(this.formLayout);
		this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.contentLayout.addView(scrollView, this.linearLayoutParams);
		return this.contentLayout;
	}



	/**
	 * Dispatches on the ids assigned in buildLoginView. After any click except the dropdown arrow
	 * (65), an open dropdown is dismissed; 65 is excluded because toggleDropdown decides itself
	 * whether to open or close.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case 33:
			openThirdLogin(33);
			break;
		case 49:
			openThirdLogin(49);
			break;
		case 1:
			// The close button clears the task center's pending task and continued-login flag,
			// then finishes without setting a result.
			this.closeState = CloseCode.CLOSE_LOGIN_CANCEL.getCode();
			TaskCenterManager.getInstance(this).setTaskInfo(null);
			TaskCenterManager.getInstance(this).setLoginCotinued(false);
			finish();
			break;

		case 2131296276:
			StatsReporter.onEvent(13631489L);
			doLogin();
			break;

		case 2131296278:
			StatsReporter.onEvent(13631490L);
			onRegisterClick();
			break;
		case 65:
			toggleDropdown();
			break;
		// Clearing a password that was filled from history (phoneFormatted) also blanks the saved
		// token for the typed account. updateAccountSuggestion then has an empty value to fill in
		// for that name.
		case 81:
			if (this.phoneFormatted){
				checkLoginName();
			}
			this.passwordInput.setText("");
			break;
		case 97:
		case 161:
			this.accountInput.setText("");
			break;
		case 145:
			openThirdLogin(145);
			break;
		// Reset password passes through PAGE_DATA, PAGE_TYPE and the typed account; request code 7
		// brings back login_account in onActivityResult.
		case 17:
			Parcelable parcelableExtra = getIntent()
					.getParcelableExtra("PAGE_DATA");
			int m = getIntent().getIntExtra("PAGE_TYPE", -1);
			Intent resetIntent = new Intent();
			if (parcelableExtra != null) {
				resetIntent.putExtra("PAGE_DATA", parcelableExtra);
				resetIntent.putExtra("PAGE_TYPE", m);
			}
			resetIntent
					.setClass(this, WapResetPasswordActivity.class);
			resetIntent.putExtra("EXTRA_DEFAULT_USER", this.accountInput
					.getText().toString().trim());

			startActivityForResult(resetIntent, 7);
			break;
		default:
			break;
		}
		if ((view.getId() != 65)&&(this.accountPopup != null) && (this.accountPopup.isShowing()))
			this.accountPopup.dismiss();
	}

	/**
	 * Builds a third-party login request carrying the caller's PAGE_DATA and PAGE_TYPE. Id 33 uses
	 * the Weibo app's single sign-on when that app is installed, and otherwise the web login page
	 * with REQUEST_TYPE 1. Id 49 goes to the web page with REQUEST_TYPE 0, and other ids do
	 * nothing.
	 */
	private void openThirdLogin(int item) {
		Parcelable parcelableExtra = getIntent()
				.getParcelableExtra("PAGE_DATA");
		int k = getIntent().getIntExtra("PAGE_TYPE", -1);
		Intent thirdLoginIntent = new Intent();
		if (parcelableExtra != null) {
			thirdLoginIntent.putExtra("PAGE_DATA", parcelableExtra);
			thirdLoginIntent.putExtra("PAGE_TYPE", k);
		}
		if (item == 33) {
			if (AppManager.getInstance(this).isInstalled("com.sina.weibo")) {
				// The stored Weibo auth info is loaded now because requestWeiboAsync needs
				// weiboToken for the access token. The SsoHandler is created once and reused, and
				// its result arrives only through onActivityResult forwarding to
				// authorizeCallBack.
				this.weiboToken = this.sessionManager.getSinaAuthInfo();
				ShareConfigInfo sinaConfig = this.sessionManager
						.getSinaShareConfig();
				AuthInfo authInfo = new AuthInfo(this,
						sinaConfig.getAppId(),
						sinaConfig.getRedirectUrl(),
						"email,direct_messages_read,direct_messages_write,"
								+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
								+ "follow_app_official_microblog,invitation_write");

				if ((this.weiboSsoHandler == null) && (authInfo != null)) {
					this.weiboSsoHandler = new SsoHandler(
							AccountTransactionsActivity.this, authInfo);
				}
				if (this.weiboSsoHandler != null) {

					this.weiboSsoHandler
							.authorize(new AccountTransactionsActivity.WeiboLoginListener());

				}
			} else {
				thirdLoginIntent.setClass(this, WapThirdLoginActivity.class);
				thirdLoginIntent.putExtra("REQUEST_TYPE", 1);
				startActivity(thirdLoginIntent);
			}
		} else if (item == 49) {
			thirdLoginIntent.setClass(this, WapThirdLoginActivity.class);
			thirdLoginIntent.putExtra("REQUEST_TYPE", 0);
			startActivity(thirdLoginIntent);
		}
	}

	/**
	 * The popup is built lazily on first use; the arrow rotation mirrors whether it opens or
	 * closes.
	 */
	private void toggleDropdown() {
		if (this.accountPopup == null)
			createDropdownPopup();

		if (this.accountPopup.isShowing()) {
			this.dropdownButton.applyRotation(false, true);
			this.accountPopup.dismiss();
		} else {
			this.dropdownButton.applyRotation(true, true);
			this.accountPopup.showAsDropDown(this.accountRow);
		}

	}

	/**
	 * The adapter receives the accounts list held at this moment, plus the shared
	 * itemClickListener. The popup width comes from accountRow.getWidth, so the popup must be
	 * created after the row has been laid out; its height is three 40 dp rows. Overriding dismiss
	 * resets the arrow on every dismiss call, including those from row selection and deletion.
	 */
	private void createDropdownPopup() {
		if (this.accountListView == null) {
			this.accountListView = new MarketListView(this);
			this.accountListView.setFadingEdgeLength(0);
			this.accountListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			AccountAdapter accountAdapter = new AccountAdapter(this,
					itemClickListener, accounts);

			this.accountListView.setAdapter(accountAdapter);

			this.relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					getThemeDimenPixelSize(2131165717));
			this.accountListView.setDividerHeight(getThemeDimenPixelSize(2131165717));

			this.accountListView.setDivider(getDrawableRes(2131231199));
			this.dropdownContainer = new LinearLayout(this);
			this.dropdownContainer.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			this.dropdownContainer
					.setBackgroundDrawable(getThemeDrawable(2131231692));

			this.linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.linearLayoutParams.leftMargin = dpToPx(1.0F);
			this.linearLayoutParams.rightMargin = dpToPx(1.0F);
			this.linearLayoutParams.topMargin = dpToPx(1.0F);
			this.linearLayoutParams.bottomMargin = dpToPx(1.0F);

			this.dropdownContainer.addView(
					this.accountListView,
					this.linearLayoutParams);
		}
		if (this.accountPopup == null) {
			this.accountPopup = new PopupWindow(this.dropdownContainer,
					this.accountRow.getWidth(), 3 * dpToPx(40.0F), false) {
				@Override
				public void dismiss() {
					super.dismiss();
					dropdownButton.applyRotation(false,true);
				}
			};
			this.accountPopup.setOutsideTouchable(false);
			this.accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * Starts the register path chosen by registerType; does nothing while rootLayout is null.
	 */
	private void onRegisterClick() {
		if (this.rootLayout != null) {
			if (this.registerType == 0) {
				Parcelable parcelableExtra = getIntent()
						.getParcelableExtra("PAGE_DATA");
				int k = getIntent().getIntExtra("PAGE_TYPE", -1);
				Intent registerIntent = new Intent();
				if (parcelableExtra != null) {
					registerIntent.putExtra("PAGE_DATA", parcelableExtra);
					registerIntent.putExtra("PAGE_TYPE", k);
				}

				registerIntent.setClass(this, CellPhoneNumRegisterActivity.class);
				if (this.categoryPage)
					registerIntent.putExtra("PAGE_TYPE_CATEGORY", this.categoryPage);
				// For the phone-number screen, the form fades out over 200 ms and is left
				// INVISIBLE when the animation ends. onResume makes it visible again if the user
				// returns still anonymous. The register screen starts right away, not at the end
				// of the animation.
				if (this.rootLayout != null) {
					this.rootLayout.clearAnimation();
					if (this.fadeOutAnimation == null) {
						this.fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
						this.fadeOutAnimation.setDuration(200L);
						this.fadeOutAnimation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationEnd(
											Animation animation) {
										rootLayout.setVisibility(View.INVISIBLE);
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationStart(
											Animation animation) {
									}
								});
					}
					this.rootLayout.setAnimation(this.fadeOutAnimation);
					this.fadeOutAnimation.startNow();
					startActivityForResult(registerIntent, 14);
				}
			} else if (this.registerType == 1) {
				startSmsRegister();
			} else if (this.registerType == 2) {
				Intent wapRegisterIntent = new Intent();
				wapRegisterIntent.setClass(this, WapRegisterActivity.class);
				startActivityForResult(wapRegisterIntent, 14);
			}else if(this.registerType==3)
			{
				// The CMCC path needs the phone number from onCreate's lookup. Without it,
				// registerType becomes 1 and the method runs again, so the recursion goes one
				// level deep.
				if (StringUtils.isEmpty(securityPhone))
				{
					Logger.e("cmcc num null!!");
					registerType=1;
					onRegisterClick();
					return;
				}
				Intent cmccIntent = new Intent();


				cmccIntent.setClass(this, MarketCmccRegisterDialog.class);
				cmccIntent.putExtra("EXTRA_SEC_PHONE_NUM", this.securityPhone);
				startActivityForResult(cmccIntent, 14);
			}
		}
	}

	/**
	 * One-step SMS registration. A missing SIM (SIM_STATE_ABSENT, 1) stops with a toast. Otherwise
	 * the non-cancelable dialog 14 is shown and background work follows: a one-shot
	 * RegisterResultReceiver is registered for the send callback, the cancelled flag is reset, and
	 * AccountManager2.onceRegister runs with the sent PendingIntent, resetRegisterState and the
	 * cancelled flag.
	 */
	private void startSmsRegister() {
		if (getSimState2() == 1) {
			showToast("注册失败，请检查手机sim卡", Toast.LENGTH_SHORT);
			return;
		}

		EventLogger.getInstance(this).log("LOGIN_WINDOW", 2);
		showManagedDialog(14);

		final String clientHost = StatsReporter.getPath();

		TaskExecutor.getInstance().execute(new BaseLoginTask() {
			private AccountTransactionsActivity.RegisterResultReceiver receiver = null;

			@Override
			public void onResult(Object[] result) {
				// A null result, or a send failure already handled by RegisterResultReceiver
				// (cancelled set), leaves the dialog and button to that path. Slot 0 must parse as
				// an integer status and slot 1 is a message. Status 200 closes as a registration
				// success, 208 only shows the message, and anything else shows a non-empty message
				// and falls back to registerType 0.
				if ((result == null)
						|| (cancelled.get()))
					return;
				dismissManagedDialog(14);
				String loginResult[] = (String[]) result;
				int i = Integer.parseInt(loginResult[0]);
				String str = loginResult[1];
				if (i == 200) {
					AccountTransactionsActivity.this.showToast(str, Toast.LENGTH_SHORT);
					EventLogger.getInstance(AccountTransactionsActivity.this).log("LOGIN_WINDOW", 3);
					categoryPage = false;
					closeState = CloseCode.CLOSE_REGISTER_SUCESS.getCode();
					closeWithResult(CloseReason.REGISTER_SUCESSFUL_CLOSE);
				}  else if (i == 208) {
					AccountTransactionsActivity.this.showToast(str, Toast.LENGTH_SHORT);
				} else {
					if (!StringUtils.isEmpty(str)) {
						AccountTransactionsActivity.this.showToast(str, Toast.LENGTH_SHORT);
					}
					registerType = 0;
					categoryPage = true;
					((Button) AccountTransactionsActivity.this
							.findViewById(2131296278))
							.setText(AccountTransactionsActivity.this
									.getString(2131559082));
				}
			}

			@Override
			public Object[] loadData() {
				this.receiver = new AccountTransactionsActivity.RegisterResultReceiver();
				IntentFilter callbackFilter = new IntentFilter();
				callbackFilter
						.addAction("smsbroadcastcallback");
				AccountTransactionsActivity.this.registerReceiver(
						this.receiver, callbackFilter);
				AccountTransactionsActivity.this.smsCallbackIntent = new Intent();
				AccountTransactionsActivity.this.smsCallbackIntent
						.setAction("smsbroadcastcallback");
				// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for this action
				// across attempts and updates its extras.
				PendingIntent sentIntent = PendingIntent
						.getBroadcast(
								AccountTransactionsActivity.this, 0,
								AccountTransactionsActivity.this.smsCallbackIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);

				AccountTransactionsActivity.this.cancelled.set(false);

				loginResult = AccountManager2.onceRegister(
						AccountTransactionsActivity.this,
						sentIntent, null,
						AccountTransactionsActivity.this.resetRegisterState,
						AccountTransactionsActivity.this.cancelled,
						clientHost);

				return loginResult;
			}
		});
	}

	/**
	 * Shared by onceRegister, RegisterResultReceiver and the SMS result handler. It is set when
	 * sending the registration SMS fails, so a later result is ignored.
	 */
	AtomicBoolean cancelled = new AtomicBoolean(false);

	/**
	 * Password login. An eight-character password is treated as a slice from truncatePassword: if
	 * a saved account with the same name has a longer stored value containing it, that full value
	 * is sent instead. For example, stored "abcdefghijkl" might be shown as "cdefghij", and on
	 * login loginPassword becomes "abcdefghijkl". An empty name or password stops with a toast and
	 * focuses that field.
	 */
	private void doLogin() {
		if (MarketApplication.isNetworkDisabled()) {
			((MarketApplication) getMarketApplication()).setNetworkPromptPending(true);
			showToast(2131559322, Toast.LENGTH_SHORT);
			return;
		}
		this.loginName = accountInput.getText().toString().trim();
		this.loginPassword = this.passwordInput.getText().toString().trim();
		if ((this.accounts != null) && (this.loginPassword.length() == 8)) {
			for (AppBaseInfo userInfo : this.accounts) {
				String stored = userInfo.getScreenshotUrl();
				if (this.loginName.equals(userInfo.getPackageName())
						&& !StringUtils.isEmpty(stored) && (stored.length() > 8)
						&& stored.contains(this.loginPassword)) {
					this.loginPassword = stored;
					break;
				}
			}
		}

		if (StringUtils.isEmpty(this.loginName)) {
			showToast("请输入账号", Toast.LENGTH_SHORT);
			this.accountInput.requestFocus();
			return;
		}

		if (StringUtils.isEmpty(this.loginPassword)) {
			showToast("请输入密码", Toast.LENGTH_SHORT);
			this.passwordInput.requestFocus();
			return;
		}

		showManagedDialog(13);

		final String clientIp = StatsReporter.getPath();

		// The credential request runs in the background. On status 200, loadData itself records
		// the success code and calls closeWithResult before onResult. onResult then moves the
		// account to the head of accounts by removing and reinserting the saved row, which relies
		// on AppBaseInfo.equals. Status 203 shows the message, refocuses the password and records
		// a failed close code.
		TaskExecutor.getInstance().execute(new BaseLoginTask() {
			private String[] results;

			@Override
			public void onResult(Object[] result) {
				dismissManagedDialog(13);
				this.results = ((String[]) result);
				if (this.results[0].equals(String.valueOf(200))) {
					AppBaseInfo saved = (AppBaseInfo) LoginHistoryDao
							.getInstance(AccountTransactionsActivity.this)
							.findFirst("login_name ='" + loginName.replace("'", "''") + "'");
					if ((accounts != null) && (saved != null)) {
						accounts.remove(saved);
						accounts.add(0, saved);
						if (app != null)
							app.setLoginHistory(accounts);
					}

				} else if ("203".equals(this.results[0])) {
					AccountTransactionsActivity.this.showToast(this.results[1], Toast.LENGTH_SHORT);
					AccountTransactionsActivity.this.focusField(passwordInput, true);
					closeState = CloseCode.CLOSE_LOGIN_FAILD.getCode();
				}

			}

			@Override
			public Object[] loadData() {
				this.results = (String[]) AccountManager2.loginByCredentials(
						AccountTransactionsActivity.this,
						AccountTransactionsActivity.this.loginName,
						AccountTransactionsActivity.this.loginPassword, clientIp);
				if (this.results[0].equals(String.valueOf(200))) {
					closeState = AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_SUCESS
							.getCode();
					closeWithResult(AccountTransactionsActivity.CloseReason.LOGIN_SUCESSFUL_CLOSE);
					AccountTransactionsActivity.this.showToast("登录成功", Toast.LENGTH_SHORT);

				}
				return this.results;
			}
		});
	}

	/**
	 * Post-login work run on TaskExecutor2 in a fixed order. It records the login time, resets the
	 * local-gift sync flag and submits the invite-code start. It then calls the user-centre sync,
	 * syncs local apps when not yet synced, and handles the sign-in tasks. Next come the
	 * favourites and follows syncs, the gift counts, the gift cache for mid, the invite task, and
	 * the start of the push and task services.
	 */
	private void finishLoginSync(final String sessionId,
			final String gameId, final String mid) {
		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				sessionManager.setLoginTime(ProtocolRequest.getElapsedSinceServer());
				sessionManager.setSyncLocalGift(false);
				TaskCenterManager taskManager = TaskCenterManager
						.getInstance(AccountTransactionsActivity.this);
				taskManager.submitInviteCodeStart();
				appManager.blockUcenterInfoProtProcessSynced(); // the account's centre: points, gift box, tasks (as at a start)

				// When local apps are not yet synced and no bind-phone activity is set, this
				// activity is registered as one while task T4's server-side finished count differs
				// from its total.
				if (!AppManager.getInstance(AccountTransactionsActivity.this).isLocalAppsSynced()) {
					if (taskManager.getBindTelActivity() == null) {
						TaskInfo t4Task = taskManager.getTaskInfo("T4");
						if ((t4Task != null) && (t4Task.getFinishedNumServer() != t4Task.getTotalNum()))
							taskManager
									.setBindTelActivity(AccountTransactionsActivity.this);
					}
					AppManager.getInstance(AccountTransactionsActivity.this).syncLocalApps();
				}

				TaskInfo currentTask = taskManager.getTaskInfo();
				// A current T1 task gets a toast instead of a sign submission when it is unknown
				// or already complete; every other case submits the sign task.
				if ((currentTask != null)&&("T1".equals(currentTask.getType()))) {
					TaskInfo t1Task = taskManager.getTaskInfo(currentTask.getType());
					if (t1Task == null) {
						showToast(getString(2131559564), Toast.LENGTH_SHORT);
					} else if (t1Task.getTotalNum() == t1Task.getFinishedNum()) {
						showToast(getString(2131559563), Toast.LENGTH_SHORT);
					} else {
						taskManager.submitSignTask(AccountTransactionsActivity.this);
					}
				} else {
					taskManager.submitSignTask(AccountTransactionsActivity.this);
				}

				taskManager.getWellChoosenFilterResult(false);

				if ((currentTask != null)&&("T2".equals(currentTask.getType()))) {
					TaskInfo t2Task = taskManager.getTaskInfo(currentTask.getType());
					if (t2Task != null) {
						Intent intent = new Intent(
								AccountTransactionsActivity.this,
								TaskWellChoosenActivity.class);
						startActivity(intent);
					}
				}

				// Each flag is set true for the duration of its sync and checked again after it,
				// so once these lines finish both flags are false whatever they were before.
				if(syncFlags.isFavorite()==false){
					syncFlags.setFavorite(true);
				}
				appManager.syncFavorites(true);
				if(syncFlags.isFavorite()==true){
					syncFlags.setFavorite(false);
				}
				if(syncFlags.isFollow()==false){
					syncFlags.setFollow(true);
				}

				appManager.syncFollows(true);
				if(syncFlags.isFollow()==true){
					syncFlags.setFollow(false);
				}

				GiftCountRequest giftCountRequest = new GiftCountRequest(
						AccountTransactionsActivity.this);
				int[] counts = new int[3];

				// The request fills counts. Slot 1 becomes the recent game count only on status
				// 200 and only when no recent games are stored locally.
				if (giftCountRequest.request(new Object[] { counts }).getStatusCode() == 200) {
					if (!RecentGameStore.getInstance(AccountTransactionsActivity.this)
							.hasRecentGames()) {
						sessionManager.setRecentGameCnt(counts[1]);
					}
				}
				GiftManager.getInstance(AccountTransactionsActivity.this).InitLocationGiftInfosAllCache(mid);

				taskManager.submitInviteTask(AccountTransactionsActivity.this);

				GamePushManager.getInstance(AccountTransactionsActivity.this)
						.startIfNeeded();
				taskManager.startIfNeeded();

			}
		});
	}

	/**
	 * Returns a random eight-character window of the stored value for display. Values of eight or
	 * fewer characters come back whole, and an empty or null value returns an empty string. The
	 * start is nextInt(length - 8), so it runs from 0 to length - 9. For a 12-character value the
	 * window starts at 0 to 3, and the last character is never included.
	 */
	private String truncatePassword(String password) {
		if (StringUtils.isEmpty(password))
			return "";
		int i = password.length();
		if (i <= 8) {
			return password;
		} else {
			int j = random.nextInt(i - 8);
			return password.substring(j, j + 8);
		}
	}

	/**
	 * Raw TelephonyManager.getSimState value; callers compare it with 5 (SIM_STATE_READY) and 1
	 * (SIM_STATE_ABSENT).
	 */
	private int getSimState2() {
		return ((TelephonyManager) getSystemService("phone")).getSimState();
	}

	/**
	 * Sets the result and finishes. With PAGE_DATA the result echoes it, and adds the close state
	 * and session id when pageType is 8. Without PAGE_DATA, pageType 8 still returns the state and
	 * id. Otherwise a result is set only for a login or register success, and WINDOW_CLOSE_STATE
	 * then holds the CloseReason enum rather than an int code. Every branch that sets a result
	 * uses RESULT_OK.
	 */
	private void closeWithResult(CloseReason reason) {
		Parcelable pageData = getIntent().getParcelableExtra("PAGE_DATA");
		if (pageData != null) {
			Intent resultIntent = new Intent();
			if (this.pageType == 8) {
				resultIntent.putExtra("WINDOW_CLOSE_STATE", this.closeState);
				resultIntent.putExtra("SESSION_ID",
						AppPrefs.getInstance(this).getSidOrDefault());
			}
			resultIntent.putExtra("PAGE_DATA", pageData);
			setResult(Activity.RESULT_OK, resultIntent);
		} else if (this.pageType == 8) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("WINDOW_CLOSE_STATE", this.closeState);
			resultIntent.putExtra("SESSION_ID",
					AppPrefs.getInstance(this).getSidOrDefault());
			setResult(Activity.RESULT_OK, resultIntent);
		} else {
			if ((reason == CloseReason.LOGIN_SUCESSFUL_CLOSE) || (reason == CloseReason.REGISTER_SUCESSFUL_CLOSE)) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("WINDOW_CLOSE_STATE", reason);
				resultIntent.putExtra("SESSION_ID",
						AppPrefs.getInstance(this).getSidOrDefault());

				setResult(Activity.RESULT_OK, resultIntent);
			}
		}
		finish();
	}

	/**
	 * Back navigation records CLOSE_LOGIN_PRESS_BACK and returns it with RESULT_CANCELED only for
	 * pageType 8. It then notifies ActivityHelper and clears the task center's pending task before
	 * deferring to the base class.
	 */
	@Override
	protected boolean exitToParent() {
		this.closeState = CloseCode.CLOSE_LOGIN_PRESS_BACK.getCode();
		if (this.pageType == 8) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("WINDOW_CLOSE_STATE", this.closeState);
			resultIntent.putExtra("SESSION_ID",
					AppPrefs.getInstance(this).getSidOrDefault());
			setResult(Activity.RESULT_CANCELED, resultIntent);
		}

		ActivityHelper.getInstance(this).notifyClose(CloseCode.CLOSE_LOGIN_PRESS_BACK);
		TaskCenterManager.getInstance(this).setTaskInfo(null);
		TaskCenterManager.getInstance(this).setLoginCotinued(false);
		return super.exitToParent();
	}

	/**
	 * Remembers the dialog id so resetRegisterState can dismiss it.
	 */
	@Override
	public void showManagedDialog(int dialogId) {
		super.showManagedDialog(dialogId);
		this.currentDialogId = dialogId;

	}

	/**
	 * Dialog 14 (SMS registration) cannot be cancelled by back or an outside touch. Dialogs 13
	 * (login) and 16 can be cancelled, which triggers onCancel and stops pending AccountManager2
	 * requests. Dialog 13 names the typed account unless a Weibo login is in progress.
	 */
	@Override
	public Dialog onCreateDialog(int dialogId, Bundle args) {
		switch (dialogId) {
		case 14:
			final LoadingDialog evDialog = new LoadingDialog(this);
			evDialog.setCancelable(false);
			evDialog.setCanceledOnTouchOutside(false);
			evDialog.setOnCancelListener(this);
			evDialog.setMessage(getString(2131559419));
			evDialog.setSubMessage(getString(2131558464));

			return evDialog;
		case 13:
			LoadingDialog loadingDialog = new LoadingDialog(this);
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(this);

			if (loginInProgress)
				loadingDialog.setMessage(getString(2131559150));
			else {
				loadingDialog.setMessage(getString(2131559149,
						new Object[] { this.accountInput.getText().toString() }));

			}
			return loadingDialog;
		case 16:
			final LoadingDialog weixinDialog = new LoadingDialog(this);
			weixinDialog.setCancelable(true);
			weixinDialog.setOnCancelListener(this);
			weixinDialog.setMessage(getString(2131559751));
			return weixinDialog;

		}
		return super.onCreateDialog(dialogId, args);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AccountManager2.cancelRequests();
	}

	/**
	 * A user who is no longer anonymous closes the window as a login success. Otherwise the form
	 * hidden by onRegisterClick's fade is shown again and the keyboard reopens for whichever input
	 * has focus.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!AppPrefs.getInstance(this).isAnonymous()) {
			closeWithResult(CloseReason.LOGIN_SUCESSFUL_CLOSE);
		} else {
			if ((this.rootLayout != null)
					&& (this.rootLayout.getVisibility() != View.VISIBLE)) {
				this.rootLayout.setVisibility(View.VISIBLE);
			}
			if (this.accountInput.isFocused())
				focusField(this.accountInput, true);
			else if (this.passwordInput.isFocused())
				focusField(this.passwordInput, true);
		}
		// Registered on every resume; onDestroy unregisters it.
		getContentResolver().registerContentObserver(
				LoginHistoryDao.LOGIN_HISTORY_URI, false, this.accountObserver);

	}

	/**
	 * topActivity is cleared only when it is this instance, so a duplicate that finished in
	 * onCreate leaves the live one in place. unregisterReceiver is wrapped in try because it
	 * throws IllegalArgumentException for a receiver that is not registered.
	 */
	@Override
	protected void onDestroy() {
		if ((topActivity != null) && (equals(topActivity))) {
			topActivity = null;
		}
		super.onDestroy();

		try{
			if (this.smsReceiver != null) {
				unregisterReceiver(this.smsReceiver);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		StatsReporter.onEventEnd(13631488L, true);
		StatsReporter.flush();
		StatsReporter.reset();
		AppPrefs.getInstance(this).removePrefChangeListener(this);
		getContentResolver().unregisterContentObserver(this.accountObserver);

	}

	/**
	 * Applies accounts to the form. For pageType 6 the field text is left alone, the arrow shows
	 * only with two or more accounts, and the password gets focus. Otherwise the first account
	 * fills both fields: the password gets a truncatePassword slice, while loginName and
	 * loginPassword get the full values, and the account field is focused. An empty history hides
	 * the dropdown controls.
	 */
	final void refreshAccountView() {
		if (this.pageType == 6) {
			if ((this.accounts != null) && (this.accounts.size() > 1)) {
				this.dropdownDivider.setVisibility(View.VISIBLE);
				this.dropdownButton.setVisibility(View.VISIBLE);
				this.dropdownArea.setVisibility(View.VISIBLE);
				this.passwordDivider.setVisibility(View.GONE);
				this.passwordClearButton.setVisibility(View.GONE);
				this.passwordClearContainer.setVisibility(View.GONE);
			} else if (StringUtils.isEmpty(this.accountInput.getText().toString().trim())) {
				hideAllDropdownViews();
			} else {
				this.dropdownDivider.setVisibility(View.GONE);
				this.dropdownButton.setVisibility(View.GONE);
				this.dropdownArea.setVisibility(View.GONE);
				this.passwordDivider.setVisibility(View.GONE);
				this.passwordClearButton.setVisibility(View.GONE);
				this.passwordClearContainer.setVisibility(View.GONE);
			}
			focusField(this.passwordInput, true);
		} else if ((this.accounts != null) && (this.accounts.size() != 0)) {
			AppBaseInfo firstAccount = this.accounts.get(0);
			this.accountInput.setText(firstAccount.getPackageName());
			this.passwordInput.setText(truncatePassword(firstAccount
					.getScreenshotUrl()));
			this.accountInput.clearFocus();
			this.passwordInput.clearFocus();
			this.loginName = accounts.get(0).getPackageName();
			this.loginPassword = accounts.get(0).getScreenshotUrl();
			if (this.accounts.size() == 1) {
				this.dropdownDivider.setVisibility(View.GONE);
				this.dropdownButton.setVisibility(View.GONE);
				this.dropdownArea.setVisibility(View.GONE);
				this.passwordDivider.setVisibility(View.GONE);
				this.passwordClearButton.setVisibility(View.GONE);
				this.passwordClearContainer.setVisibility(View.GONE);
			} else if (this.accounts.size() >= 2) {
				this.dropdownDivider.setVisibility(View.VISIBLE);
				this.dropdownButton.setVisibility(View.VISIBLE);
				this.dropdownArea.setVisibility(View.VISIBLE);
				this.passwordDivider.setVisibility(View.VISIBLE);
				this.passwordClearButton.setVisibility(View.VISIBLE);
				this.passwordClearContainer.setVisibility(View.GONE);

			}

			// An empty name or stored value on the first entry overrides the visibility chosen
			// above.
			if (StringUtils.isEmpty(firstAccount.getPackageName())) {
				this.dropdownDivider.setVisibility(View.GONE);
				this.dropdownButton.setVisibility(View.GONE);
				this.dropdownArea.setVisibility(View.GONE);
			}
			if (StringUtils.isEmpty(firstAccount.getScreenshotUrl())) {
				this.passwordDivider.setVisibility(View.GONE);
				this.passwordClearButton.setVisibility(View.GONE);
				this.passwordClearContainer.setVisibility(View.GONE);
			}

			focusField(this.accountInput, true);
		} else {
			hideAllDropdownViews();
			focusField(this.accountInput, true);
		}
	}

	@Override
	public int getOrientation() {
		return -1;
	}

	@Override
	protected boolean allowsTranslucentStatus() {
		return false;
	}

	/**
	 * Request 7 (reset password) refills the account from login_account and focuses an empty
	 * password when data is returned. Request 14 (any register screen) records
	 * CLOSE_REGISTER_SUCESS whatever the result code. Every result is also forwarded to the Weibo
	 * SSO handler once it exists, which is how its authorization completes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7) {
			if (data != null) {
				this.loginName = data.getStringExtra("login_account");
				this.accountInput.setText(this.loginName);
				this.passwordInput.setText("");
				focusField(this.passwordInput, true);
			}
		} else if (requestCode == 14) {
			this.closeState = CloseCode.CLOSE_REGISTER_SUCESS.getCode();
		}
		if (this.weiboSsoHandler != null) {
			this.weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Adapter for the dropdown list. It keeps the list reference given by createDropdownPopup and
	 * reads it on each call, so in-place removals show after notifyDataSetChanged.
	 */
	class AccountAdapter extends BaseAdapter {
		private View.OnClickListener clickListener;
		private Context context;
		private List<AppBaseInfo> accountList;
		private LinearLayout.LayoutParams linearParams;
		private RelativeLayout.LayoutParams relativeParams;

		public AccountAdapter(Context context,
				View.OnClickListener clickListener,
				List<AppBaseInfo> accountList) {
			this.context = context;
			this.clickListener = clickListener;
			this.accountList = accountList;
		}

		@Override
		public int getCount() {
			if ((accountList == null) || (accountList.size() <= 0)) {
				return 0;
			} else {
				return accountList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if ((accountList == null) || (accountList.size() <= 0)) {
				return null;
			} else {
				return accountList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * An item that is not an AppBaseInfo yields an empty View. Each row is built once as a
		 * RelativeLayout holding a white horizontal row with the name and a delete area, then
		 * recycled through the ViewHolder tag. Position tags and listeners are rebound on every
		 * call, so a recycled row reports its current position to itemClickListener.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppBaseInfo userInfo = null;
			RelativeLayout itemLayout;
			ViewHolder viewHolder;
			Object item = getItem(position);
			if ((item instanceof AppBaseInfo)) {
				userInfo = (AppBaseInfo) item;
			}

			if (userInfo == null) {
				Logger.e("the userinfo of the position is null !");
				return new View(this.context);
			}
			if (!(convertView instanceof RelativeLayout)) {
				viewHolder = new ViewHolder();
				itemLayout = new RelativeLayout(this.context);

				LinearLayout rowLayout = new LinearLayout(this.context);
				viewHolder.itemRow = rowLayout;
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AccountTransactionsActivity.this.dpToPx(40.0F)));
				rowLayout.setGravity(Gravity.CENTER_VERTICAL);
				rowLayout.setBackgroundColor(Color.WHITE);

				TextView nameText = new TextView(this.context);
				nameText.setGravity(Gravity.CENTER_VERTICAL);
				nameText.setPadding(
						AccountTransactionsActivity.this.accountInput
								.getPaddingLeft(), 0, 0, 0);
				nameText
						.setBackgroundDrawable(AccountTransactionsActivity.this
								.getDrawableRes(2131230805));
				nameText.setDuplicateParentStateEnabled(true);

				this.linearParams = new LinearLayout.LayoutParams(0,
						AccountTransactionsActivity.this.dpToPx(40.0F), 1.0F);
				rowLayout.addView(nameText,
						this.linearParams);
				ImageButton deleteButton = new ImageButton(this.context);
				deleteButton
						.setImageDrawable(AccountTransactionsActivity.this
								.getDrawableRes(2131231367));
				deleteButton.setBackgroundDrawable(null);

				this.linearParams = new LinearLayout.LayoutParams(
						AccountTransactionsActivity.this
								.getDimenPixelSize(2131165796),
						AccountTransactionsActivity.this
								.getDimenPixelSize(2131165796));

				deleteButton.setDuplicateParentStateEnabled(true);
				// The delete image is not clickable, so taps reach its RelativeLayout container,
				// which itemClickListener treats as delete.
				deleteButton.setClickable(false);


				RelativeLayout deleteContainer = new RelativeLayout(this.context);
				this.relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				this.relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				deleteContainer.addView(deleteButton,this.relativeParams);

				this.linearParams = new LinearLayout.LayoutParams(AccountTransactionsActivity.this.dpToPx(40.0F),AccountTransactionsActivity.this.dpToPx(40.0F));

				rowLayout.addView(deleteContainer, this.linearParams);

				viewHolder.deleteArea = deleteContainer;
				// Row width is taken from accountRow so entries line up with the input row above.
				this.relativeParams = new RelativeLayout.LayoutParams(
						AccountTransactionsActivity.this.accountRow.getWidth(),
						RelativeLayout.LayoutParams.MATCH_PARENT);
				itemLayout.addView(
						rowLayout,
						this.relativeParams);
				viewHolder.nameView = nameText;
				viewHolder.deleteButton = deleteButton;
				itemLayout.setTag(viewHolder);

			} else {
				itemLayout = (RelativeLayout) convertView;
				viewHolder = (ViewHolder) itemLayout.getTag();
			}
			viewHolder.deleteArea.setTag(position);
			viewHolder.deleteArea.setOnClickListener(this.clickListener);
			viewHolder.itemRow.setTag(position);
			viewHolder.itemRow.setOnClickListener(this.clickListener);
			viewHolder.nameView.setText(userInfo
					.getPackageName());
			return itemLayout;
		}

		class ViewHolder {
			public TextView nameView;
			public ImageButton deleteButton;

			public LinearLayout itemRow;
			public RelativeLayout deleteArea;
		}
	}

	/**
	 * Template for background work. doInBackground calls loadData unless the activity is
	 * finishing, in which case the result is null. onPostExecute passes the result to onResult
	 * only while the activity is not finishing. Subclasses implement loadData and may override
	 * onResult; match returns false.
	 */
	public abstract class BaseLoginTask extends
			BackgroundTask<Void, Void, Object[]> {
		public BaseLoginTask() {
		}

		@Override
		protected void onPostExecute(Object[] result) {
			onResultSafe(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			onProgress(values);
		}

		@Override
		protected Object[] doInBackground() {
			return runIfActive();
		}

		protected void onResultSafe(Object[] result) {
			if (AccountTransactionsActivity.this.isFinishing())
				return;
			onResult(result);
		}

		protected Object[] runIfActive() {
			if (isFinishing())
				return null;
			return loadData();
		}

		public abstract Object[] loadData();

		protected void onResult(Object[] result) {
		}

		protected void onProgress(Void[] values) {
		}

		@Override
		protected boolean match(Object... params) {
			return false;
		}
	}

	public enum CloseReason {
		LOGIN_SUCESSFUL_CLOSE, REGISTER_SUCESSFUL_CLOSE, CANCEL_LOGIN, RESUME_CLOSE;
	}

	/**
	 * Receives the sent-status broadcast for the registration SMS. Any result code other than -1
	 * (Activity.RESULT_OK) marks the attempt cancelled, closes dialog 14 and reverts to
	 * registerType 0. In either case the receiver unregisters itself, so it handles a single
	 * broadcast.
	 */
	class RegisterResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getResultCode() != -1) {
				AccountTransactionsActivity.this.cancelled.set(true);
				showToast("手机号一键注册失败，请重新尝试", Toast.LENGTH_SHORT);
				dismissManagedDialog(14);
				registerType = 0;
				AccountTransactionsActivity.this.categoryPage = true;
				((Button) AccountTransactionsActivity.this
						.findViewById(2131296278))
						.setText(AccountTransactionsActivity.this
								.getString(2131559082));
			}
			AccountTransactionsActivity.this.unregisterReceiver(this);
		}
	}

	/**
	 * Integer codes sent as WINDOW_CLOSE_STATE. fromCode reverses getCode for 0 to 6 and maps any
	 * other value to CLOSE_LOGIN_CANCEL, so fromCode(9) returns the constant with code 2.
	 */
	public enum CloseCode {
		CLOSE_LOGIN_SUCESS(0), CLOSE_LOGIN_FAILD(1), CLOSE_LOGIN_CANCEL(2), CLOSE_LOGIN_PRESS_BACK(
				3), CLOSE_LOGOUT_SUCESS(4), CLOSE_LOGOUT_CANCEL(5), CLOSE_REGISTER_SUCESS(
				6);

		private int code;

		private CloseCode(int c) {
			this.code = c;
		}

		public int getCode() {
			return code;
		}

		public static CloseCode fromCode(int code) {
			switch (code) {
			case 0:
				return CloseCode.CLOSE_LOGIN_SUCESS;
			case 1:
				return CloseCode.CLOSE_LOGIN_FAILD;
			case 2:
				return CloseCode.CLOSE_LOGIN_CANCEL;
			case 3:
				return CloseCode.CLOSE_LOGIN_PRESS_BACK;
			case 4:
				return CloseCode.CLOSE_LOGOUT_SUCESS;
			case 5:
				return CloseCode.CLOSE_LOGOUT_CANCEL;
			case 6:
				return CloseCode.CLOSE_REGISTER_SUCESS;
			}
			return CloseCode.CLOSE_LOGIN_CANCEL;
		}
	}

	/**
	 * Registered in initResources for SMS_RECEIVED. It decodes only the first PDU and shows a
	 * toast when that message body is exactly "Testing!"; other messages change no state.
	 */
	public class SmsBroadcastReceiver extends BroadcastReceiver {
		public SmsBroadcastReceiver() {
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			String smsBody = "";
			SmsMessage mms = null;
			String date = "";// 消息接收时间
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus.length > 0) {
					mms = SmsMessage.createFromPdu((byte[]) pdus[0]);
					smsBody = mms.getMessageBody();
					Date d = new Date(mms.getTimestampMillis());
					SimpleDateFormat simpel = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					date = simpel.format(d); // 消息接收时间
					String senderNumber2 = mms.getOriginatingAddress();
					if (smsBody.equals("Testing!")) {
						showToast("success!", Toast.LENGTH_LONG);
						System.out.println("success!");
					}
				}

			}

		}
	}

	/**
	 * Receives the Weibo SSO outcome. A valid token updates the stored Sina auth info (uid, token,
	 * expiry and the current time) and then requests the user profile. An invalid one shows an
	 * error toast only when a code value is present.
	 */
	class WeiboLoginListener implements WeiboAuthListener {
		private WeiboLoginListener() {
		}

		@Override
		public void onCancel() {
			Toast.makeText(AccountTransactionsActivity.this, "微博授权取消",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Bundle values) {
			Logger.e(values.keySet().toString() + "--keys");
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if ((accessToken != null)
					&& (accessToken.isSessionValid())) {
				Logger.e(accessToken.getUid() + "--微博UID");
				// weiboToken is reloaded from preferences before the update so its other stored
				// fields are kept.
				weiboToken = sessionManager.getSinaAuthInfo();
				weiboToken.setOpenId(accessToken.getUid());
				weiboToken.setAccessToken(accessToken.getToken());
				weiboToken.setExpiresTime(accessToken.getExpiresTime());
				weiboToken.setTimeStamp(System.currentTimeMillis());
				sessionManager.setSinaAuthInfo(weiboToken);
				fetchWeiboProfile(accessToken.getUid(),
						accessToken.getToken());
			} else {
				String str;
				if ((str = values.getString("code")) != null)
					AccountTransactionsActivity.this.showToast(
							AccountTransactionsActivity.this
									.getThemeString(2131559779)
									+ ", " + str, Toast.LENGTH_SHORT);
			}

		}

		@Override
		public void onWeiboException(WeiboException exception) {
			Logger.e("微博授权异常");
			Toast.makeText(AccountTransactionsActivity.this,
					exception.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The uid must be a decimal number for Long.parseLong, and an empty uid stops here. On success
	 * the raw profile JSON goes to loginWithWeibo; a failure is only logged.
	 */
	private void fetchWeiboProfile(final String uid, final String token) {
		if (StringUtils.isEmpty(uid))
			return;
		requestWeiboUser(Long.parseLong(uid), new RequestListener() {
			@Override
			public void onComplete(String response) {

				Logger.e("请求个人数据成功---" + response);
				loginWithWeibo("WEIBO_APP_ID", "weibo", uid, token, response);
			}

			@Override
			public void onWeiboException(WeiboException exception) {
				Logger.e("请求微博个人数据出错！");
			}
		});
	}

	public void requestWeiboUser(long uid,
			RequestListener listener) {
		WeiboParameters weiboParameters = new WeiboParameters(
				this.sessionManager.getSinaShareConfig().getAppId());
		weiboParameters.put("uid", uid);
		requestWeiboAsync("https://api.weibo.com/2/users/show.json",
				weiboParameters, "GET", listener);
	}

	/**
	 * A missing argument or a null weiboToken logs and returns without calling the listener, so
	 * the caller gets no callback. Otherwise the stored access token is added to the parameters
	 * before the asynchronous request.
	 */
	protected void requestWeiboAsync(String url,
			WeiboParameters params, String httpMethod,
			RequestListener listener) {
		if ((this.weiboToken == null) || (TextUtils.isEmpty(url))
				|| (params == null) || (TextUtils.isEmpty(httpMethod)) || (listener == null)) {
			Logger.e("Argument error!");
			return;

		}

		params.put("access_token", this.weiboToken.getAccessToken());

		new AsyncWeiboRunner(AccountTransactionsActivity.this).requestAsync(url,params,
					httpMethod, listener);
	}

	/**
	 * A non-empty value for the land key starts finishLoginSync with empty game and mid arguments.
	 */
	@Override
	public void onPrefChanged(String key, Object oldValue, Object newValue) {
		if (key.equals("land")) {
			if ((newValue != null) && (newValue.toString().length() != 0)) {
				finishLoginSync(newValue.toString(), "", "");
			}
		}
	}

	/**
	 * Third-party login in the background. The SNS protocol exchanges the Weibo uid and token for
	 * an account, whose token, name, nick and sid are stored; the account is then checked online
	 * and logged in with a LoginRequest. Only when both return 200 is the account saved, marked
	 * logged in and the window closed. If the online check or login request fails, the stored
	 * login info is cleared, and if the SNS request itself fails nothing is stored. Either way,
	 * loginInProgress is reset and dialog 13 dismissed at the end.
	 */
	private void loginWithWeibo(final String appId, final String thirdType, final String openId, final String openKey,
			final String userInfo) {
		this.loginInProgress = true;
		showManagedDialog(13);

		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				UcenterSNSLoginProtocol snsLogin = new UcenterSNSLoginProtocol(
						AccountTransactionsActivity.this, new CPInfo(), appId,
						thirdType, openId, openKey, userInfo);

				int status = snsLogin.request();

				if (status == 200) {

					AnzhiUserInfo snsLoginInfo = snsLogin.getData();
					AccountTransactionsActivity.this.sessionManager
							.setUserToken(snsLoginInfo.getUserToken());
					AccountTransactionsActivity.this.sessionManager
							.setLoginName(snsLoginInfo.getLoginName());
					AccountTransactionsActivity.this.sessionManager
							.setLoginNick(snsLoginInfo.getAccount());
					Logger.log("snsLogin,loginName=" + snsLoginInfo.getLoginName());
					AccountTransactionsActivity.this.sessionManager
							.setSid(snsLoginInfo.getSid());
					AccountTransactionsActivity.this.sessionManager.clearSid();

					// 检查登录用户状态
					AzucCheckUserOnlineProtocol onlineChecker = new AzucCheckUserOnlineProtocol(
							AccountTransactionsActivity.this);

					int code = onlineChecker.request();
					if (code == 200) {
						code = new LoginRequest(
								AccountTransactionsActivity.this).setAccount(
								snsLoginInfo.getLoginName(),
								snsLoginInfo.getSid()).request(snsLoginInfo).getStatusCode();
					}

					if (code == 200) {
						AccountManager2.saveAccount(
								AccountTransactionsActivity.this, snsLoginInfo);
						AnzhiUserInfo userInfoOnline = onlineChecker.getData();
						userInfoOnline.setImage(snsLoginInfo.getImage());
						AccountTransactionsActivity.this.sessionManager
								.isAccountType(3);
						AccountTransactionsActivity.this.sessionManager
								.setLoginInfo(userInfoOnline);
						AccountTransactionsActivity.this.sessionManager
								.setLoginState(true);

						AccountTransactionsActivity.this.showToast(
								2131558474, Toast.LENGTH_SHORT);
						AccountTransactionsActivity.this
								.closeWithResult(CloseReason.LOGIN_SUCESSFUL_CLOSE);
					} else {
						AccountTransactionsActivity.this.sessionManager
								.clearLoginInfo();
					}
				}

				AccountTransactionsActivity.this.loginInProgress = false;
				AccountTransactionsActivity.this.dismissManagedDialog(13);
			}
		});
	}

	/**
	 * A press outside the window closes it as a back press, and the touch is consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (isOutsideWindow(this, event))) {
			ActivityHelper.getInstance(this).notifyClose(CloseCode.CLOSE_LOGIN_PRESS_BACK);
			finish();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Handles Enter or D-pad centre on key up. In the account field, focus and the cursor move to
	 * the end of the password after 200 ms; in the password field, doLogin starts. Returning false
	 * lets the field handle the key as well.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		boolean enterPressed = (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
		if ((enterPressed == true) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (view == this.accountInput) {
				postDelayed2(new Runnable() {
					@Override
					public void run() {
						AccountTransactionsActivity.this.passwordInput.requestFocus();
						AccountTransactionsActivity.this.passwordInput.setSelection(AccountTransactionsActivity.this.passwordInput.getText().toString().trim().length());
					}
				}, 200L);
			}else if(view == this.passwordInput){

				doLogin();
			}

			return false;
		}

		return false;
	}
}
