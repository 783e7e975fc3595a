/*
 * Hosts a partner web page in a WebView and lets the page's script download, open and install apps
 * through an "anzhi_js" bridge. onCreate reads the launch extras into fields, then the page loader
 * fetches app details by package name before building the web view. createWebView wires the bridge
 * and the chrome and view clients. When loading reaches half progress, the page reports a scan
 * record and sets the activity result. Once the web view is shown for a signed-in user, a delayed
 * background job reports a scan task and may poll for its result. Login results from the account
 * screen are passed back to the page as a JavaScript call.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.AppInfo;
import com.priravan.market.net.protocol.CooperateAppInfoProtocol;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;
import com.sina.weibo.sdk.api.TextObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import unnamed.AppPrefs;
import unnamed.BackgroundExecutor;
import unnamed.CooperateScanRecordRequest;
import unnamed.DeviceUtils;
import com.priravan.market.control.DownloadManager;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.ScanTaskDoneRequest;
import com.priravan.market.control.ShareManager;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.control.TaskCenterManager;
import unnamed.TaskResultRequest;
import unnamed.TaskSyncResult;

public class CooperateWebPageActivity extends ActionBarActivity implements MarketWebViewLoadingFrame.ReloadListener, NavigationTitleBar.OnNavigationListener {

	/**
	 * Built in initViews, which createWebView calls; the lifecycle, key and action handlers all
	 * check it for null before use.
	 */
	protected MarketWebViewLoadingFrame webFrame;
	
	private String title;
	
	/**
	 * Raw share JSON from the launch intent; when it is non-empty, the action bar gets a share
	 * button and loadShareData fills the share fields below.
	 */
	private String shareJson;
	private String postTitle;
	private String sharePost;
	private String shareUrl;
	private String shareIcon;
	private String shareIconUrl;
	
	private NavigationTitleBar titleBar;
	private TextView titleView;
	
	private ShareManager shareHelper;
	/**
	 * Outcome of the login screen, decoded in onActivityResult and then reported to the page.
	 */
	private AccountTransactionsActivity.CloseCode loginResult;
	private String sessionId;
	/**
	 * Key passed to AppPrefs to decide whether this page gets a download listener and an app list
	 * under the web view; it defaults to 0 when the extra is absent.
	 */
	private int relativeWapId = 0;
	
	private AreaListWebPageActivity.AreaListAdapter adapter;
	private MarketListView listView = null;
	
	/**
	 * Apps shown in the list under the web view: either the single app from the intent, or every
	 * app returned by the package query in loadContent.
	 */
	private List<AppInfo> appInfoList;
	
	/**
	 * App this page is about; the bridge methods compare against its package name first and only
	 * query the server on a mismatch.
	 */
	private AppInfo appInfo;
	private String packageName;
	protected String url;
	
	private int tagId = -1;
	private int cooperateTagId = -1;
	private String cooperateId;
	
	// 任务相关
	private Runnable reloadTask;
	/**
	 * Hosts the web frame; onReloadUrl resets it and calls load() again.
	 */
	private StatefulFrameLayout pageLoader;

	/**
	 * Holds 0 while loading is normal, or the negative error code from onReceivedError; while it
	 * is non-zero, back keys close the screen instead of going back in web history.
	 */
	private int errorState = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every launch extra is copied into a field before super.onCreate, so the action bar and
		// content builders can read them.
		Intent intent = getIntent();
		url = intent.getStringExtra("EXTRA_URL");
		if (StringUtils.isEmpty(url)) {
			finish();
		}
		cooperateId = intent.getStringExtra("EXTRA_ID");
		tagId = intent.getIntExtra("EXTRA_TAG_ID", -1);
		cooperateTagId = intent.getIntExtra("EXTRA_COOPERATE_ID", -1);
		
		shareJson = intent.getStringExtra("EXTRA_SHARE");
		shareHelper = new ShareManager(this);
		// The argument equals the field assigned just above; loadShareData itself reads the field.
		loadShareData(shareJson);
		appInfo = intent.getParcelableExtra("EXTRA_APPINFO");
		if (appInfo != null) {			
			Logger.e("initParams appInfo != null");
			// A passed-in app skips the package query in loadContent, because that method only
			// queries while appInfo is null.
			appInfoList = new ArrayList<AppInfo>(1);
			appInfoList.add(appInfo);
		}
		packageName = intent.getStringExtra("EXTRA_APP_PKG");
		relativeWapId = intent.getIntExtra("EXTRA_RELATIVE_WAP_ID", 0);
		Logger.e("RelativeWapId:" + relativeWapId);
		StatsReporter.enterPage(54984704L);
		setParams(new Object[]{
				cooperateId, cooperateTagId, tagId, relativeWapId, url});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Refreshes the list on return, since install or download states may have changed while
		// the screen was hidden.
		if (adapter != null) {
			notifyAdapterChanged(adapter);
		}
		if (webFrame != null) {
			webFrame.getWebView().onResume();
		}
		super.onResume();
	}

	@Override
	public View createContentView3() {
		// The loader calls loadContent to fetch data and createContentView to build the web page.
		pageLoader = new StatefulFrameLayout(this) {
			
			@Override
			public boolean loadContent(View finishedView) {
				// Returning false reports a failed load when the package query fails. For example,
				// packageName "x" with results for "x" and "y" keeps both in the list and picks
				// the "x" entry as appInfo.
				if (appInfo == null) {
					List<AppInfo> queryAppInfos = queryAppInfos(packageName);
					if (queryAppInfos != null) {
						appInfoList = new ArrayList<AppInfo>();
						appInfoList.addAll(queryAppInfos);
						if (packageName != null) {
							for (AppInfo appInfo : appInfoList) {
	                            if (packageName.equals(appInfo.getPackageName())) {
	                            	CooperateWebPageActivity.this.appInfo = appInfo;
	                            	break;
	                            }
	                        }
						}
							
					} else {
						return false;
					}
				}
				return true;
			}

			@Override
			public View createContentView() {
				return createWebView();
			}

			@Override
			public boolean shouldShowContent() {
				// No content is shown when no URL was supplied.
				return !StringUtils.isEmpty(url);
			}

			@Override
			public int getPageID() {
				return 262144;
			}
			
		};
		pageLoader.load();
		return pageLoader;
	}
	
	@Override
	protected void onPause() {
		if (webFrame != null) {			
			webFrame.getWebView().onPause();
		}
		super.onPause();
	}

	@Override
	public ActionBar createActionBar() {
		titleBar = new NavigationTitleBar(this) {
			
			@Override
			public View createLeftView() {
				LinearLayout view = new LinearLayout(CooperateWebPageActivity.this);
				view.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Bounds are set by hand because setCompoundDrawables, unlike the
				// "WithIntrinsicBounds" variant, draws nothing without them.
				Drawable themeDrawable = getThemeDrawable(R.attr.back_up);
				themeDrawable.setBounds(0, 0, themeDrawable.getIntrinsicWidth(), themeDrawable.getIntrinsicHeight());
				TextView backView = new TextView(CooperateWebPageActivity.this);
				backView.setCompoundDrawables(themeDrawable, null, null, null);
				backView.setBackgroundDrawable(getThemeDrawable(R.attr.item_bg_actionbar));
				backView.setPadding(dpToPx(10.0F), 0, dpToPx(3.0F), 0);
				backView.setGravity(Gravity.CENTER_VERTICAL);
				view.addView(backView, backParams);
				backView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						backAndFinish();
					}
				});
				
				titleView = new TextView(CooperateWebPageActivity.this);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setTextColor(getThemeColor(R.attr.titlebar_main_title_color));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(R.dimen.common_font_size_9));
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				// Shows the loading text until onReceivedTitle or onReceivedError replaces it.
				titleView.setText(getThemeString(R.string.cooperate_web_page_load_ing));
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				titleViewParams.leftMargin = dpToPx(8.0F);
				view.addView(titleView, titleViewParams);
				return view;
			}
		};
		
		title = getIntent().getStringExtra("EXTRA_TITLE");
		if (StringUtils.isEmpty(title)) {
			title = getThemeString(R.string.cooperate_web_page_title); 
		}
		// The share button is added only when share JSON was supplied, and titleBar's own title is
		// set only in that case.
		if (!StringUtils.isEmpty(shareJson)) {			
			titleBar.setTitle(title);
			ActionItem actionItem = new ActionItem(2131297526, 2131297526, R.attr.nav_btn_share, null, 2, null);
			titleBar.addActionItem(actionItem);
			titleBar.setItemVisibility(2131297526, View.VISIBLE);
			titleBar.setOnActionItemClickListener(this);
			
		}
		// The refresh item with id -7 is always added; onActionItemClick reloads the web view when
		// it is tapped.
		ActionItem reloadActionItem = new ActionItem(-7, -7, R.attr.nav_btn_refresh, null, 2, null);
		titleBar.addActionItem(reloadActionItem);
		titleBar.setItemVisibility(-4, View.GONE);
		titleBar.setItemVisibility(-1, View.GONE);
		titleBar.setOnNavigationListener(this);
		return titleBar;
	}
	
	@Override
	public void onActionItemClick(View item) {
		ActionItem actionItem = (ActionItem) item.getTag();
		// Item ids are matched in order: refresh, then share; any other item goes to the base
		// class.
		if (actionItem.getId() == -7) {			
			if (webFrame != null) {
				if (webFrame.getWebView() != null) {					
					webFrame.getWebView().reload();
				}
			}
		} else if (actionItem.getId() == 2131297526) {
			share();
		} else {
			super.onActionItemClick(item);
		}
	}
	
	private View createWebView() {
		// Locks portrait before building the views; initViews must run first so webFrame exists
		// for the calls that follow.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initViews();
		webFrame.getWebView().addJavascriptInterface(new Object() {
			AnzhiJavaScriptInterface jsBridge = new AnzhiJavaScriptInterface(CooperateWebPageActivity.this);
			@JavascriptInterface
			public void download(Object... params) {
				// With several package names, the apps are fetched and all handed to the bridge in
				// one batch. With one name, the shown app is used when it matches, otherwise the
				// first query result. No arguments does nothing.
				if (params != null && params.length > 0) {
					if (params.length > 1) {
						// 下载多个应用
						List<AppInfo> queryAppInfos = queryAppInfos(params);
						if (queryAppInfos != null) {
							jsBridge.downloadApps(queryAppInfos);
						}
					} else {						
						AppInfo downloadApp = null;
						// 下载一个应用
						if (appInfo != null && params[0].equals(appInfo.getPackageName())) {
							// 直接下载用于显示的应用
							downloadApp = appInfo;
						} else {
							// 获取多个应用对象，但只下载第一个应用
							List<AppInfo> queryAppInfos = queryAppInfos(params);
							if (queryAppInfos != null && queryAppInfos.size() > 0) {
								downloadApp = queryAppInfos.get(0);
							}
						}
						if (downloadApp != null) {
							jsBridge.download(downloadApp, 4, 0);							
						}
					}
				}
			}
			
			@JavascriptInterface
			public void openAppForActivity(String packageName) {
				// The app id is added only when the app can be resolved, either as the shown app
				// or as the first query result; otherwise the call goes without it.
				if (!StringUtils.isEmpty(packageName)) {
					AppInfo appInfo = null;
					if (CooperateWebPageActivity.this.appInfo != null && packageName.equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
						appInfo = CooperateWebPageActivity.this.appInfo;
					} else {
						List<AppInfo> queryAppInfos = queryAppInfos(packageName);
						if (queryAppInfos != null && queryAppInfos.size() > 0) {
							appInfo = queryAppInfos.get(0);
						}
					}
					if (appInfo == null) {
						jsBridge.openAppForActivity(packageName, 0L);
					} else {						
						jsBridge.openAppForActivity(packageName, 0L, appInfo.getAppId());
					}
				}
			}
			
			@JavascriptInterface
			public void openAppForActivityScheme(String pageName, String packageName) {
				if (!StringUtils.isEmpty(pageName)) {
					// An empty package name skips the lookup, and the call passes no app id;
					// otherwise the id defaults to 0 when the lookup finds nothing.
					if (StringUtils.isEmpty(packageName)) {
						jsBridge.openAppForActivityScheme(pageName, 0L, packageName);
					} else {
						long appId = 0;
						if (CooperateWebPageActivity.this.appInfo != null && packageName.equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
							appId = CooperateWebPageActivity.this.appInfo.getAppId();
						} else {
							List<AppInfo> queryQppInfos = queryAppInfos(packageName);
							if (queryQppInfos != null && queryQppInfos.size() > 0) {
								AppInfo appInfo = queryQppInfos.get(0);
								if (appInfo != null) {
									appId = appInfo.getAppId();
								}
							}
						}
						jsBridge.openAppForActivityScheme(pageName, 0L, packageName, appId);
					}
				}
			}
			
			@JavascriptInterface
			public void installAppForActivity(String packageName) {
				// Nothing is installed when the package cannot be resolved to an app id: an empty
				// name, a failed or empty query, or a null first entry all return early.
				if (!StringUtils.isEmpty(packageName)) {
					long appId = 0;
					if (CooperateWebPageActivity.this.appInfo != null && packageName.equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
						appId = CooperateWebPageActivity.this.appInfo.getAppId();
					} else {
						List<AppInfo> queryQppInfos = queryAppInfos(packageName);
						if (queryQppInfos != null && queryQppInfos.size() != 0) {
							AppInfo appInfo = queryQppInfos.get(0);
							if (appInfo == null) {
								return;
							}
							appId = appInfo.getAppId();
						} else {
							return;
						}
					}
					jsBridge.installAppForActivity(appId);
				}
			}
			
			@JavascriptInterface
			public int getDownloadStateForActivity(String packageName) {
				// Returns -1 for an empty name, an unresolved app, or an app with no download
				// state; otherwise it returns the DownloadManager state.
				int stateForAppNotExist = -1;
				if (StringUtils.isEmpty(packageName)) {
					return stateForAppNotExist;
				}
				final long appId;
				if (CooperateWebPageActivity.this.appInfo != null && packageName.equals(CooperateWebPageActivity.this.appInfo.getPackageName())) {
					appId = CooperateWebPageActivity.this.appInfo.getAppId();
				} else {
					List<AppInfo> queryQppInfos = queryAppInfos(packageName);
					if (queryQppInfos != null && queryQppInfos.size() != 0) {
						AppInfo appInfo = queryQppInfos.get(0);
						if (appInfo == null) {
							return stateForAppNotExist;
						}
						appId = appInfo.getAppId();
					} else {
						return stateForAppNotExist;
					}
				}
				Integer stateForApp = DownloadManager.getInstance(CooperateWebPageActivity.this).getDownloadState(appId);
				if (stateForApp == null) {
					return stateForAppNotExist; 
				}
				return stateForApp;
			}
		}, "anzhi_js");
		// The chrome client both fixes the title text and triggers the one-time reporting once
		// loading has progressed far enough.
		webFrame.getWebView().setWebChromeClient(new MarketWebViewLoadingFrame.AnzhiWebChromeClient(this) {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page's own title is ignored; while there is no error, the label is set to
				// the activity title whenever the title bar's stored title differs from it.
				if (errorState == 0) {
					if (!titleBar.getTitleString().equals(CooperateWebPageActivity.this.title)) {						
						if (titleView != null) {
							titleView.setText(CooperateWebPageActivity.this.title);
						}
					}
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Reaching 50 is enough to count as loaded, and the isLoaded flag makes this run
				// once per load: progress 30, 60, 100 acts only at 60.
				if (newProgress >= 50 && webFrame != null && !webFrame.isLoaded()) {
					webFrame.setLoaded(true);
					if (errorState == 0) {
						if (!MarketApplication.isNetworkDisabled()) {							
							webFrame.showWebView();
							// Posted as a task instead of run inline; it sets RESULT_OK with
							// EXTRA_ID for the caller and sends the scan record with the tag and
							// partner ids.
							TaskExecutor2.post(new Runnable() {
								
								@Override
								public void run() {
									//web页面加载完成后，返回信息
									Intent data = new Intent();
									data.putExtra("EXTRA_ID", cooperateId);
									setResult(Activity.RESULT_OK, data);
									
									CooperateScanRecordRequest scanRecordRequest = new CooperateScanRecordRequest(CooperateWebPageActivity.this);
									scanRecordRequest.setPath(StatsReporter.getPath());
									scanRecordRequest.setArgs(tagId, cooperateId, cooperateTagId).request();
									errorState = 0;
								}
							});
							
						}
					}
				}
			}
			
		});
		webFrame.getWebView().setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never navigates on its own: http and https
				// links on the same host as the start URL load in place, those on other hosts go
				// to an external viewer, and any other scheme is dropped.
				if ((url.startsWith("http://") || url.startsWith("https://")) && view != null) {
					// 只在本页所在站点内加载（页面带 anzhi_js 接口），其他站点交给浏览器打开
					if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(CooperateWebPageActivity.this.url).getHost())) {
						view.loadUrl(url);
					} else {
						// Opening another app can throw, for example when no activity handles the
						// link, so the error is logged and the page stays as it is.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Throwable e) {
							Logger.logException(e);
						}
					}
				}
				return true;
			}
			
			@TargetApi(Build.VERSION_CODES.FROYO)
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			
				if (handler != null) {
					// Cancelling stops the load of the page that raised the SSL error.
					handler.cancel(); 
				}
				if (DeviceUtils.hasFroyo()) {
					Logger.e("chrom onReceivedSslError " + error.toString());
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String url) {
				// Shows the error view and the failure title for any error, but only negative
				// codes are stored in errorState.
				webFrame.showErrorView();
				if (titleView != null) {
					titleView.setText(R.string.cooperate_web_page_load_failed_tip);
				}
				if (errorCode < 0) {
					// 记录加载错误状态
					errorState = errorCode;
				}
				
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Logger.e("onLoadResource " + url);
			}
			
		});
		// Client and bridge are attached before the first load, so the first page can already
		// reach anzhi_js.
		webFrame.loadUrl(url);
		webFrame.setOnReloadListener(this);
		return webFrame;
	}
	
	/**
	 * Both shareIcon and shareIconUrl are read from the same SHARE_ICON key; missing keys give
	 * empty strings through optString.
	 */
	protected void loadShareData(String shareJson) {
		if (!StringUtils.isEmpty(this.shareJson)) {
			try {
				JSONObject shareJsonObj = new JSONObject(this.shareJson);
				if (shareJsonObj != null) {
					postTitle = shareJsonObj.optString("POST_TITLE");
					sharePost = shareJsonObj.optString("SHAREPOST");
					shareUrl = shareJsonObj.optString("SHAREURL");
					shareIcon = shareJsonObj.optString("SHARE_ICON");
					shareIconUrl = shareJsonObj.optString("SHARE_ICON");
					shareHelper.setShareParams(postTitle, shareIcon, sharePost, shareUrl, shareIconUrl, this, this);
				}
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}
	}
	
	/**
	 * Sends one request for all the given package names. It returns the filled list only on HTTP
	 * 200, and null for no names or any other status, so callers must check for null.
	 */
	private List<AppInfo> queryAppInfos(Object... packageNames) {
		if (packageNames == null || packageNames.length == 0) {
			return null;
		}
		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
		CooperateAppInfoProtocol request = new CooperateAppInfoProtocol(this);
		request.setPath(StatsReporter.getPath());
		int statusCode = request.setInput(packageNames).setOutput(appInfos).request();
		if (statusCode == HttpURLConnection.HTTP_OK) {
			return appInfos;
		} else {
			return null;
		}
		
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void initViews() {
		// Subclasses the frame to add a download listener and an app list, both gated by the wap
		// settings, and to start task reporting when the page is shown.
		webFrame = new MarketWebViewLoadingFrame(this) {
			@Override
			public DownloadListener createDownloadListener(WebView webView) {
				AppPrefs ap = AppPrefs.getInstance(CooperateWebPageActivity.this);
				if (ap.isWapDownloadEnabled(relativeWapId)) {
					// Returning null leaves web downloads unhandled when wap download is off for
					// relativeWapId.
					return new WebPageBaseActivity.WebDownloadListener(getApplicationContext(), webView, 7);
				}
				return null;
			}
			
			@Override
			public View getViewUnderWebView() {
				AppPrefs ap = AppPrefs.getInstance(CooperateWebPageActivity.this);
				if (ap.isWapAppListEnabled(relativeWapId)) {
					listView = new MarketListView(CooperateWebPageActivity.this);
					listView.setBackgroundColor(getColorRes(android.R.color.transparent));
					// Uses appInfoList as it stands when the frame asks for this view, and starts
					// app-state observation that onDestroy stops.
					adapter = new AreaListWebPageActivity.AreaListAdapter(
							CooperateWebPageActivity.this, appInfoList, listView, 4);
					adapter.startObserveAppState();
					listView.setAdapter(adapter);
					return listView;
				} else {
					return super.getViewUnderWebView();
				}
			}
			
			@Override
			public void showWebView() {
				super.showWebView();
				TaskCenterManager tManager = TaskCenterManager.getInstance(CooperateWebPageActivity.this);
				// Task reporting runs only for a signed-in user whose "T14" task is still
				// unfinished.
				if (!AppPrefs.getInstance(CooperateWebPageActivity.this).isAnonymous()) {
					if (tManager.isTaskUnfinished("T14")) {
						final TaskInfo scanTask = tManager.getTaskInfo("T14"); 
						reloadTask = new Runnable() {
							
							@Override
							public void run() {
								// The network request runs through BackgroundExecutor. A sync
								// value of 0 applies the result now, 1 starts polling through
								// retryTask, and -1 shows a toast only for codes the manager asks
								// for.
								BackgroundExecutor.execute(new Runnable() {
									
									@Override
									public void run() {
										TaskSyncResult syncResult = new TaskSyncResult();
										JSONObject ext = new JSONObject();
										try {
											if (scanTask != null) {												
												ext.put("taskId", String.valueOf(scanTask.getId()));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										ScanTaskDoneRequest request = new ScanTaskDoneRequest(CooperateWebPageActivity.this);
										request.setPath(StatsReporter.getPath());
										int statusCode = request.setArgs(cooperateId, tagId, cooperateTagId, ext).setResultHolder(syncResult).request();
										if (statusCode == HttpURLConnection.HTTP_OK) {
											if (syncResult.getSync() == 0) {
												handleTaskResult(syncResult);
											} else if (syncResult.getSync() == 1) {
												retryTask(syncResult);
											} else if (syncResult.getSync() == -1) {
												Logger.e("TaskResult:" + syncResult.getFinishTime());
												if (TaskCenterManager.getInstance(CooperateWebPageActivity.this).isNeedToast(syncResult.getCode())) {
													showToast(CooperateWebPageActivity.this.getString(R.string.task_finish_successfully), Toast.LENGTH_SHORT);
												}
												if (syncResult.getCode() == 53003) {
													TaskCenterManager.getInstance(CooperateWebPageActivity.this).enForceErrorTaskData();
												}
											}
										}
									}
								});
							}
						};
						// getSublimit is in seconds; a sublimit of 15 delays the report by 15000
						// ms. The runnable is kept in reloadTask so onDestroy can remove it.
						CooperateWebPageActivity.this.postDelayed2(reloadTask, scanTask.getSublimit() * 1000L);
					}
				}
			}
		};
		webFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings settings = webFrame.getWebView().getSettings();
		// JavaScript must be on for the anzhi_js bridge and the onLoginComplete callback to work.
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		
		CookieManager.getInstance().setAcceptCookie(true);
		if (DeviceUtils.hasFroyo()) {			
			settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}
		settings.setSupportMultipleWindows(true);
		// LOAD_NO_CACHE makes every page load go to the network, whatever the cache settings
		// below.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 禁用缓存机制
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);

		settings.setDomStorageEnabled(true);
	}
	
	/**重试任务
	 */
	private void retryTask(TaskSyncResult syncResult) {
		// Polling stops after 50 retries. Each round sleeps for getQueryWait seconds on the
		// calling thread, so a wait of 3 blocks it for 3000 ms.
		if (syncResult.getRetryCount() >= 50) {
			return;
		}
		try {
			Thread.sleep(syncResult.getQueryWait() * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TaskSyncResult retrySyncResult = new TaskSyncResult();
		TaskResultRequest request = new TaskResultRequest(this);
		int statusCode = request.setInput(syncResult.getSyncLogId(), syncResult.getRetryCount())
				.setOutput(new Object[]{retrySyncResult}).request();
		if (statusCode == HttpURLConnection.HTTP_OK) {
			// Code 0 means not ready yet: the original result's retry count is raised and the
			// method calls itself again, so recursion is bounded by the 50 limit. Code 1 applies
			// the new result, and any other code ends with an optional toast.
			switch (retrySyncResult.getCode()) {
				case 0: {
					Logger.e("TaskResult:" + syncResult.getFinishTime());
					syncResult.increaseRetryCount();
					retryTask(syncResult);
					break;
				}
				case 1: {
					handleTaskResult(retrySyncResult);
					break;
				}
				default: {
					Logger.e("TaskResult:" + syncResult.getFinishTime());
					if (TaskCenterManager.getInstance(this).isNeedToast(retrySyncResult.getCode())) {
						showToast(getString(R.string.task_finish_successfully), Toast.LENGTH_SHORT);
					}
					// Code 53003 also makes the task center call enForceErrorTaskData.
					if (retrySyncResult.getCode() == 53003) {
						TaskCenterManager.getInstance(this).enForceErrorTaskData();
					}
					break;
				}
			}
		}
	}

	@Override
	protected boolean handleBack() {
		// Back is always consumed here; onNavigate decides between going back in web history and
		// closing the screen.
		onNavigate();
		return true;
	}
	
	/**根据返回结果，处理任务
	 */
	private void handleTaskResult(TaskSyncResult syncResult) {
		TaskCenterManager tManager = TaskCenterManager.getInstance(CooperateWebPageActivity.this);
		// A totalQty of 0 is logged and then falls through to the single-task message. For 1 or -1
		// only the points are shown. Any other total shows progress, for example 2 of 5 done with
		// 10 points.
		switch (syncResult.getTotalQty()) {
			case 0: {
				Logger.e("res data totalQty error!");
				// no break;
			}
			case 1:
			case -1: {
				tManager.showTaskFinishedAmin(getString(R.string.task_finish_tips, syncResult.getPoint()));
				break;
			}
			default: {
				// 多次任务共多少积分
				tManager.showTaskFinishedAmin(getString(R.string.task_finish_times_tips,
						syncResult.getFinishedQty(), syncResult.getTotalQty(), syncResult.getPoint()));
				break;
			}
		}
		
		String taskType = syncResult.getTaskType();
		TaskInfo taskInfo = tManager.getTaskInfo(taskType);
		// Counts, finish time and points are applied only when the task type is known locally;
		// then listeners are notified.
		if (taskInfo != null) {
			taskInfo.setFinishedNum(syncResult.getFinishedQty());
			taskInfo.setTotalNum(syncResult.getTotalQty());
			taskInfo.setFinishTime(syncResult.getFinishTime());
			
			GlobalData.getInstance().addWealthPointNum((long) syncResult.getPoint());
			tManager.noticeTaskInfoChanged();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webFrame != null) {
			WebView webView = webFrame.getWebView();
			if (webView != null) {
				// Going back in web history is allowed only without a stored load error; otherwise
				// the key goes to the base class.
				if (webView.canGoBack() && isNormalState()) {
					webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**是否在正常加载WEB的状态
	 */
	public boolean isNormalState() {
		return errorState == 0;
	}
	
	@Override
	public void onNavigate() {
		if (webFrame != null && webFrame.getWebView().canGoBack() && isNormalState()) {
			webFrame.getWebView().goBack();
		} else {
			backAndFinish();
		}
	}

	@Override
	public void onReloadUrl() {
		// Clears the error first so back navigation and title updates work again, then reruns the
		// whole loader, including the package query.
		errorState = 0;
		pageLoader.showUnloadedView();
		pageLoader.load();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.stopObserveAppState();
		}
		// Removes the delayed task report so it cannot fire after the screen is gone.
		if(reloadTask!=null){
            removeCallbacks(reloadTask);
		}
		// Stats are closed, flushed and then reset for this page after the base teardown.
		StatsReporter.exitPage(54984704L, true);
		StatsReporter.flush();
		StatsReporter.reset();
	}
	
	@Override
	public boolean isOptionEnabled() {
		return false;
	}
	
	/**执行分享操作
	 */
	protected final void share() {
		shareHelper.getSharedExtraList(); 
	}
	
	private TextObject buildShareObject() {
		TextObject txtObj = new TextObject();
		if (hasCustomTitle()) {
			// hasCustomTitle returns true, so the title is the label text and the body is the
			// share post followed by the share URL.
			txtObj.title =  titleView.getText() + "";
			txtObj.text = sharePost + shareUrl;
		} else {
			if (!StringUtils.isEmpty(postTitle)) {
				txtObj.title = postTitle;
				txtObj.text = postTitle + sharePost + shareUrl;
			} else {
				txtObj.title = titleBar.getTitleString();
				txtObj.text = sharePost + shareUrl;
			}
		}
		return txtObj;
	}
	
	@Override
	public void onShareResult(int mode, int requestCode) {
		switch (mode) {
			default:
				super.onShareResult(mode, requestCode);
				break;
		}
	}
	
	@Override
	public String getShareText(final int shareType) {
		// Types 3 and 4 get only the share post, and type 1 gets the post plus the URL through
		// buildShareObject; other types use the base text.
		switch (shareType) {
			case 3:
			case 4: {
				return sharePost;
			}
			case 1: {
				return buildShareObject().text;
			}
			default:
				return super.getShareText(shareType);
		}
	}
	
	@Override
	public String getShareTitle(final int shareType) {
		switch (shareType) {
			case 2:
			case 3:
			case 4:
			case 6: {
				// The same order of choices as buildShareObject: the label text, then postTitle,
				// then the title bar's own title.
				if (hasCustomTitle()) {
					return titleView.getText() + "";
				} else if (!StringUtils.isEmpty(postTitle)) {
					return postTitle;
				} else {
					return titleBar.getTitleString();
				}
			}
			case 1: {
				return buildShareObject().title;
			}
			default:
				return super.getShareTitle(shareType);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHelper.onActivityResult(requestCode, resultCode, data);
		// Only results from request 4113 that come with data are handled; a missing close-state
		// extra counts as a cancelled login.
		if (requestCode == 4113 &&
                data != null) {
            int windowCloseState = data.getIntExtra("WINDOW_CLOSE_STATE", AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_CANCEL.getCode());
            loginResult = AccountTransactionsActivity.CloseCode.fromCode(windowCloseState);
            sessionId= data.getStringExtra("SESSION_ID");
            String result = "";
            switch (loginResult) {
                case CLOSE_LOGIN_CANCEL:
                    result = "取消登录";
                    break;
                case CLOSE_LOGIN_FAILD:
                    result = "登录失败";
                    break;
                case CLOSE_LOGIN_SUCESS:
                    result = "登录成功";
                    break;
                case CLOSE_LOGIN_PRESS_BACK:
                	result = "返回键退出";
                	break;
                case CLOSE_LOGOUT_CANCEL:
                    result = "取消注销";
                    break;
                case CLOSE_LOGOUT_SUCESS:
                    result = "注销成功";
                    break;
                case CLOSE_REGISTER_SUCESS:
                    result = "注册成功";
                    break;
            }
            // The page always receives onLoginComplete with the session id and a short status
            // text; the text stays empty for a close code the switch does not list.
            webFrame.callJavaScript("onLoginComplete", sessionId, result);

            // A toast is shown only for login failure or success, not for cancel, back, logout or
            // register outcomes.
            if (loginResult == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_FAILD ||
                    loginResult == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_SUCESS) {
                showToast(result, Toast.LENGTH_SHORT);
            }

        }
	}
	
	/**是否是自定义标题
	 */
	private boolean hasCustomTitle() {
		return true;
	}
	
}
