/*
 * Manages the main page's dynamic tabs. It builds the ordered tab list from fixed tabs plus a JSON
 * array, runs each tab's data request, then builds the tab's view (web page, app list, subscribe
 * list or native list), choosing each step by launch id. Web tabs are cached under a
 * "rootUiNode-launchType" key, which getCurrentWebTab rebuilds to route back presses, session
 * reloads and load reports; list adapters are kept so release can destroy them. For a given launch
 * id, handleLaunchAction is expected to run before createTabView, since it fills extraInfo and,
 * for 55705600, creates the controller createTabView uses.
 */
package unnamed;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchActionInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicWebManager {
	private Context 					context;
	private static DynamicWebManager 	instance;
	/**
	 * The web tab built most recently by initializeWebTab; scroll events go here, and it is
	 * cleared by clearCurrentTab and release.
	 */
	WebPageDelegate 			currentTab;
	/**
	 * Holds web tabs only, keyed as rootUiNode + "-" + launchType; a second tab with the same key
	 * replaces the first.
	 */
	private HashMap<String, WebPageDelegate> 	tabCache 			= null;
	private ArrayList<NewServerListAdapter> 	listAdapters;
	private ArrayList<AppListAdapter> 			gridAdapters;
	/**
	 * Set by handleLaunchAction(55705600) and read by createTabView; activeTabController marks a
	 * controller whose view was built and must be destroyed on release.
	 */
	private AssistListController nativeTabController;
	private AssistListController activeTabController = null;
	
	private DynamicWebManager(Context context) {
		this.context = context;
		tabCache = new HashMap<String, WebPageDelegate>();
		listAdapters = new ArrayList<NewServerListAdapter>();
		gridAdapters = new ArrayList<AppListAdapter>();
	}
	
	/**
	 * Later calls return the same instance and ignore the context they pass, so the first caller's
	 * Context is the one kept.
	 */
	public static DynamicWebManager getInstance(Context context){
		if (instance == null) {
			synchronized (DynamicWebManager.class) {
				instance = new DynamicWebManager(context);
			}
		}
		return instance;
	}
	
	/**
	 * Merges dynamic tabs into fixedTabs' order, removing items from fixedTabs as it goes. A
	 * dynamic tab's launchType is read as a 1-based target position and overwritten with its
	 * 0-based index in tabs. Example: fixed [A,B,C] and dynamic D with launchType 3 give
	 * [A,B,D,C], and D's launchType becomes 2.
	 */
	public static void buildMainTabs(List<RankTab.LaunchTab> fixedTabs , List<RankTab.LaunchTab> tabs, String tabsJsonStr , String reservePageName){
		try {
			// With no JSON, the result is just the fixed tabs in their order.
			if (StringUtils.isEmpty(tabsJsonStr)) {
				tabs.addAll(fixedTabs);
				return;
			}
			
			JSONArray dynaticTabArray = new JSONArray(tabsJsonStr);
			int insertPositions = 0;
			List<RankTab.LaunchTab> relatedMeta = new ArrayList<RankTab.LaunchTab>();
			for (int i = 0; i < dynaticTabArray.length(); i++) {
				RankTab.LaunchTab launchTab = MainPageTabRequest.parseTabItem(dynaticTabArray.optJSONArray(i));
				// Tabs that fail to parse or whose launch id the dispatcher does not support are
				// dropped without taking a position.
				if (launchTab != null && ActionDispatcher.getInstance().isSupported(launchTab.getLaunchInfo6().getLaunchId())) {
					relatedMeta.add(launchTab);
					
					if (launchTab.getLaunchInfo6().getLaunchId() == 65552 && launchTab.getLaunchInfo6() instanceof LaunchWebInfo) {
						LaunchWebInfo launchWebInfo = (LaunchWebInfo)launchTab.getLaunchInfo6();
						// show flag 2: the tab is to be shown in the h5 plugin
						if ((launchWebInfo.getShowFlag() & 2) == 2) {
							// Counts the web tabs that need the plugin; resetState sets this
							// counter back to 0.
							MarketBaseActivity.unusedCounter ++;
						}
					}
					
					// Subtracting the tabs already placed turns the requested position into the
					// number of fixed tabs still to move ahead of this one.
					int launchType = launchTab.getLaunchType() - insertPositions;
					
					// move fixed tabs in front until the dynamic tab reaches its position
					while( launchType > 1 && fixedTabs.size() > 0 ) {
						tabs.add(fixedTabs.get(0));
						fixedTabs.remove(0);
						launchType--;
						insertPositions ++;
					}
					launchTab.setLaunchType(insertPositions);
					insertPositions++;
					tabs.add(launchTab);
				}		
			}
			
			// Stored metadata is applied only to the accepted dynamic tabs; its errors are
			// swallowed so the tab list still completes.
			String metaJsonStr = AppSettings2.getInstance(MarketApplication.getInstance().getApplicationContext()).getMainPageTabMd();
			if (!StringUtils.isEmpty(metaJsonStr)) {
				try {
					JSONObject mdObject = new JSONObject(metaJsonStr);
					ProtocolRequest.registerListMeta("MAIN_PAGE_TAB", relatedMeta, new String[] { reservePageName });
					ProtocolRequest.applyMetaFor("MAIN_PAGE_TAB", mdObject);
				} catch (Exception e) {
				}
			}
			
			// Fixed tabs not yet placed go after the last dynamic tab.
			if ( fixedTabs.size() > 0) {
				tabs.addAll(fixedTabs);
			}
		} catch (Exception e) {
			// On failure, the remaining fixed tabs are appended after any dynamic tabs already
			// placed.
			tabs.addAll(fixedTabs);
			Logger.logException(e);
		}
	}
	
	/**
	 * Runs the data load for a launch id and reports whether the tab can be shown; unknown ids
	 * return false. extraInfo is handed to the requests as their output, so results land there for
	 * createTabView.
	 */
	public boolean handleLaunchAction(MarketBaseActivity activity, int luanchAction , Object... extraInfo){
		boolean result = false;
		switch (luanchAction) {
		case 4718592:
			NewServerListRequest serverListRequest = new NewServerListRequest(activity);
			serverListRequest.setPath(StatsReporter.getPath());
			// Requests with parameters 1, 0, 20 and succeeds unless the code is a server error.
			return !ProtocolRequest.isServerError(serverListRequest.setParams(Integer.valueOf(1), 
					Integer.valueOf(0), Integer.valueOf(20)).setOutput(extraInfo).send());
		case 1703936:
			NewProminentListRequest rankListRequest = new NewProminentListRequest(context);
			rankListRequest.setPath(StatsReporter.getPath());
			// When present, extraInfo[1] must be an AdapterCallback, which receives later pages.
			if (extraInfo.length > 1) {
				rankListRequest.setCallback((AdapterCallback)extraInfo[1]);
			}
			rankListRequest.setParams(Integer.valueOf(0) , Integer.valueOf(10)).setOutput(extraInfo);
			int code = rankListRequest.send();
			// A 200 code succeeds; any other code succeeds unless isServerError flags it.
			return 200 == code ? true : !ProtocolRequest.isServerError(code);
		case 65552:
			// Blocks the calling thread while it waits for the plugin.
			if (extraInfo != null && extraInfo.length > 0 && extraInfo[0] instanceof LaunchWebInfo) {
				LaunchWebInfo launchWebInfo = (LaunchWebInfo)extraInfo[0];
				// show flag 2: wait up to 15 seconds for the h5 plugin
				if ((launchWebInfo.getShowFlag() & 2) == 2) {
					boolean h5IsInstalled = false;
					// 150 polls at 100 ms each give the 15-second limit; an interrupted sleep is
					// logged and polling goes on.
					int waittingTime = 150;
					do {
						h5IsInstalled = PluginManager.getInstance(context).isPluginInstalled("com.priravan.plugin.h5web");
						if (h5IsInstalled) {
							return true;
						}
						try {
							Thread.sleep(100);
							Logger.e( " h5 plugin unload, waitting!");
						} catch (InterruptedException e) {
							Logger.logException(e);
						}
					}while((--waittingTime) != 0);
					
					// The bit is known to be set here, so XOR clears it; this changes the shared
					// launch info, and later reads then pick the local web container.
					launchWebInfo.setShowFlag(launchWebInfo.getShowFlag() ^ 2 ); 
					Logger.e("h5 plugin unload after 15 seconds ,switch to local web container!");
				}
			}
			return true;
		// Launch id 1507328 needs no preload.
		case 1507328:
			return true;
		case 55640064:
			SubscribeAppList data = new SubscribeAppList(activity);
			data.setPath(StatsReporter.getPath());
			data.setParams(Integer.valueOf(0), Integer.valueOf(20));
			if (extraInfo.length > 1) {
				data.setCallback((SubscribeCallback)extraInfo[1]);
			}
			int subscribeCode = data.setOutput(extraInfo).send();
			return 200 == subscribeCode ? true : !ProtocolRequest.isServerError(subscribeCode);
		case 55705600:
			// createTabView for the same id depends on this controller being set.
			nativeTabController = new AssistListController(activity);
			return nativeTabController.requestData(false);
		}
		return result;
	}
	
	/**
	 * extraInfo layout depends on the id. Web ids: [0] LaunchTab, [1] optional ScrollHeaderLayout,
	 * [2] optional FloatingBannerView. 1703936 and 55640064: [1] app list, with the adapter
	 * written back to [0]. 4718592: [0] banners, [1] apps, adapter written to [2]. 55705600: [0]
	 * LaunchTab. Unknown ids return null.
	 */
	public View createTabView(MarketBaseActivity activity, PageGroup pageGroup, int launchAction, Object... extraInfo){
		switch (launchAction) {
		case 65552:
		case 1507328:
			return initializeWebTab(activity , pageGroup, (RankTab.LaunchTab)extraInfo[0], launchAction, extraInfo);
		case 1703936:
			MarketListView listView = null;
			// Tabs inside a FeaturedTab get the intercepting list view.
			if (pageGroup instanceof FeaturedTab) {
				listView = new InterceptingListView(activity);
			}else{
				listView = new MarketListView(activity);
			}
			AppListAdapter listAdapter = new AppListAdapter(activity, (List<AppBaseInfo2>)extraInfo[1], listView, StatsReporter.getPath(), pageGroup);
			listView.setAdapter(listAdapter);
			listAdapter.onCreate();
			
			// Kept so release can call onDestroy on it.
			gridAdapters.add(listAdapter);
			
			listAdapter.setLoadMoreEnabled(true);
			// The adapter is handed back through extraInfo[0], replacing the input in that slot.
			extraInfo[0] = listAdapter;
			return listView;
		case 4718592:
			if (pageGroup instanceof FeaturedTab) {
				listView = new InterceptingListView(activity);
			}else{
				listView = new MarketListView(activity);
			}
			List topBanners = (List)extraInfo[0];
			List<AppBaseInfo2> infos = (List<AppBaseInfo2>)extraInfo[1];
			NewServerListAdapter listAdapter2 = new NewServerListAdapter(activity, topBanners, listView, 1, pageGroup);
			listAdapter2.onCreate();
			listAdapter2.setLoadMoreEnabled(true);
			listAdapter2.setAppList(infos);
			
			AppBaseInfo2 webAppInfo = null;
			// Only the first item with show type -1 becomes the header card; any others stay in
			// the list.
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).getShowType() == -1) {
					webAppInfo = infos.get(i);
					break;
				}
			}
			
			if (webAppInfo != null) {
				List<AppBaseInfo2> tempArray = new ArrayList<AppBaseInfo2>();
				tempArray.add(webAppInfo);
				
				// The overridden counts and start time return fixed constants rather than values
				// from the data.
				MultiTypeCardHolder holder = new MultiTypeCardHolder(activity , listView, pageGroup, tempArray,listAdapter2) {
						@Override
						protected int getHeaderCount(){
							return 50397196;
						}
						
						@Override
						protected int getItemCountAt(int adapterIndex){
							switch (adapterIndex) {
								case 0:
									return 50397191;
								case 1:
									return 50397192;
								case 2:
									return 50397193;
								case 3:
									return 50397194;
								case 4:
									return 50397195;
							}
							return 0;
						}
						
						@Override
						public long getStartTime() {
							return 50397196L;
						}
				};
				// The header is added before setAdapter, which older ListView versions require.
				listView.addHeaderView(holder.getRootLayout(),null, true);
				listAdapter2.setCardHolder(holder);
			}
			listView.setAdapter(listAdapter2);
			listAdapters.add(listAdapter2);
			extraInfo[2] = listAdapter2;
			return listView;
		case 55640064:
			if (pageGroup instanceof FeaturedTab) {
				listView = new InterceptingListView(activity);
			}else{
				listView = new MarketListView(activity);
			}
			SubscribeActionAppActivity.SubscribeAppAdapter subscribeAdapter = new SubscribeActionAppActivity.SubscribeAppAdapter(activity, (List<AppBaseInfo2>)extraInfo[1], listView);
			subscribeAdapter.setLoadMoreEnabled(true);
			listView.setAdapter(subscribeAdapter);
			subscribeAdapter.initialize();
			extraInfo[0] = subscribeAdapter;
			return listView;
		case 55705600:
			// Uses the same key format as tabCache; handleLaunchAction(55705600) must have set
			// nativeTabController first.
			View nativeListView =  this.nativeTabController.createView(activity, pageGroup, String.valueOf(pageGroup.getRootUiNode()).concat("-").concat(String.valueOf(((RankTab.LaunchTab)extraInfo[0]).getLaunchType())));
			// Marks the controller for destruction in releasePendingTab.
			this.activeTabController = this.nativeTabController;
			return nativeListView;
		}
		return null;
	}
	
	/**
	 * Reads extraInfo[1] and extraInfo[2], so the array needs at least three elements even when
	 * those slots hold other types.
	 */
	private View initializeWebTab(final MarketBaseActivity activity , PageGroup pageGroup, final RankTab.LaunchTab launchTab, final int launchAction, Object... extraInfo) {
		WebPageDelegate webPanel = new WebPageDelegate(activity, 
				pageGroup, launchTab) {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode,
					Intent data) {
				// Handles the account window result; a missing close state counts as
				// CLOSE_LOGIN_CANCEL.
				if (requestCode == 0x1001 && data != null) {
					AccountTransactionsActivity.CloseCode closeState = AccountTransactionsActivity.CloseCode.fromCode(data.getIntExtra("WINDOW_CLOSE_STATE", AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_CANCEL.getCode()));
					String sid = data.getStringExtra("SESSION_ID");
					
					// Close states not listed below leave an empty label.
					String resultStr = "";
					switch(closeState) {

					case CLOSE_LOGIN_CANCEL:
						resultStr = "取消登录";
						break;
					case CLOSE_LOGIN_FAILD:
						resultStr = "登录失败";
						break;
					case CLOSE_LOGIN_SUCESS:
						resultStr = "登录成功";
						break;
					case CLOSE_LOGIN_PRESS_BACK:
						resultStr = "返回键退出";
						break;
					case CLOSE_LOGOUT_CANCEL:
						resultStr = "取消注销";
						break;
					case CLOSE_LOGOUT_SUCESS:
						resultStr = "注销成功";
						break;
					case CLOSE_REGISTER_SUCESS:
						resultStr = "注册成功";
						break;
					}
					
					if (launchTab.getLaunchInfo6() instanceof LaunchWebInfo) {
						// Pages of type 1 get loginComplete with sid and pid from preferences;
						// other pages get onLoginComplete with the intent's session id and the
						// label.
						if (((LaunchWebInfo)launchTab.getLaunchInfo6()).getType6() == 1) {
							JSONObject loginCompleteJsonobject = new JSONObject();
							
							try {
								loginCompleteJsonobject.put("sid", AppPrefs.getInstance(activity).getSID());
								loginCompleteJsonobject.put("pid", AppPrefs.getInstance(activity).getPID());
							} catch (JSONException e) {
								e.printStackTrace();
							}
		
							callJsFunction("loginComplete", new Object[] {loginCompleteJsonobject.toString()});
						}else{
							callJsFunction("onLoginComplete", new Object[] {sid,resultStr});
						}
					} else {
						callJsFunction("onLoginComplete", new Object[] {sid,resultStr});
					}
					
					// Only login failure and success show a toast.
					if (closeState == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_FAILD || closeState == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_SUCESS) {
						activity.showToast(resultStr, Toast.LENGTH_SHORT);
					}
				}
				// The base handler still runs for every request code.
				return super.onActivityResult(requestCode, resultCode, data);
			}

			@Override
			public String getLaunchUrl() {
				return buildLaunchUrl(launchTab.getLaunchInfo6());
			}
			
			@Override
			public byte[] buildUserInfoBytes() {
				byte[] userInfo = null;
				// For type-1 web tabs, the bytes are one line, "UserInfo=<json>\r\n". If filling
				// the JSON throws, the keys added so far are still sent.
				if (launchAction == 65552 && launchTab.getLaunchInfo6() instanceof LaunchWebInfo && ((LaunchWebInfo)launchTab.getLaunchInfo6()).getType6() == 1) {
					StringBuilder userInfoBuilder = new StringBuilder();
					JSONObject jsonObject = new JSONObject();
					
					try {
						jsonObject.put("version", MarketApplication.getVersionCode());
						jsonObject.put("channel", MarketApplication.getChannelCode());
						jsonObject.put("type", 2);
						AppPrefs appPrefs = AppPrefs.getInstance(activity);
						jsonObject.put("sid", appPrefs.getSID());
						jsonObject.put("uid", appPrefs.getUID());
						jsonObject.put("device", TmsProtocol.getDeviceJson(activity));
						jsonObject.put("path", StatsReporter.getPath());
					}catch (Exception e) {
	
					}
					userInfo = userInfoBuilder.append("UserInfo=").append(jsonObject.toString()).append("\r\n").toString().getBytes();
				}else{
					userInfo = super.buildUserInfoBytes();
				}
				return userInfo;
			}
			
			@Override
			@BySDKLibInvoke
			public void onLoadComplete(String url) {
				// Sends a load report on each completed page load.
				reportLoadComplete(launchTab.getLaunchInfo6(), this);
			}
		};
		
		// The view is created before listeners are registered and loading starts.
		View v = webPanel.createView();
		webPanel.registerListeners();
		webPanel.startLoading();
		
		if (extraInfo[1] instanceof ScrollHeaderLayout) {
			webPanel.setScrollHeaderLayout((ScrollHeaderLayout) extraInfo[1]);
			webPanel.getWebView2().setId(R.id.dynamic_web_container);
		}
		
		if (extraInfo[2] instanceof FloatingBannerView) {
			webPanel.setScrollListener2((ScrollListener) extraInfo[2]);
		}
		// Registered under the key getCurrentWebTab rebuilds, and becomes the scroll target.
		tabCache.put(String.valueOf(pageGroup.getRootUiNode()).concat("-").concat(String.valueOf(launchTab.getLaunchType())), webPanel);
		currentTab = webPanel;
		return v;
	}
	
	/**
	 * Destroys the native controller, the web tabs and both adapter lists, then leaves the manager
	 * empty for reuse.
	 */
	public void release(){
		releasePendingTab();
		resetState();
		this.currentTab = null;
		
		for (NewServerListAdapter listAdapter : listAdapters) {
			listAdapter.onDestroy();
		}
		listAdapters.clear();
		
		for (AppListAdapter gridAdapter : gridAdapters) {
			gridAdapter.onDestroy();
		}
		gridAdapters.clear();
		
	}
	
	/**
	 * The native controller reference is dropped only when a view was built from it.
	 */
	private void releasePendingTab() {
		if (activeTabController != null) {
			activeTabController.destroy();
			activeTabController = null;
			nativeTabController = null;
		}
	}
	
	/**
	 * Returns true only when the selected web tab loaded without error and its WebView had history
	 * to go back to; the caller can then treat the back press as handled.
	 */
	public boolean goBackIfPossible(PageGroup pageGroup){
		WebPageDelegate currentWebTab = getCurrentWebTab(pageGroup);
		if (currentWebTab == null || currentWebTab.getErrorCode() != 0) {
			return false;
		}
		WebView webView2 = currentWebTab.getWebView2();
		if (webView2 != null && webView2.canGoBack()) {
			webView2.goBack();
			return true;
		}
		return false;
	}
	
	public WebPageDelegate getCurrentWebTab(PageGroup pageGroup) {
		if (pageGroup == null) {
			return null;
		}
		RankTab.LaunchTab currentDynamicTab = pageGroup.getCurrentSelectedDynamicTab();
		if (currentDynamicTab == null) {
			return null;
		}
		// Only the two web launch ids are kept in tabCache, so other tab types give null.
		if (currentDynamicTab.getLaunchInfo6().getLaunchId() == 65552
			|| currentDynamicTab.getLaunchInfo6().getLaunchId() == 1507328) {
			
			if (tabCache == null || tabCache.size() <= 0) {
				return null;
			}
			return tabCache.get(String.valueOf(pageGroup.getRootUiNode()).concat("-").concat(String.valueOf(currentDynamicTab.getLaunchType())));
		}
		return null;
	}
	
	/**
	 * Unregisters and destroys every cached WebView, destroys the list adapters, and queues a
	 * background copy of the downloaded plugin.
	 */
	private void resetState(){
		MarketBaseActivity.unusedCounter = 0;
		if (tabCache != null && tabCache.size() > 0) {
			Collection<WebPageDelegate> allTabs =  tabCache.values();
			for (WebPageDelegate webPageDelegate : allTabs) {
				webPageDelegate.unregisterListeners();
				webPageDelegate.destroyWebView();
			}
			tabCache.clear();
		}
		
		if (listAdapters != null && listAdapters.size() > 0) {
			for (NewServerListAdapter listAdapter : listAdapters) {
				listAdapter.onDestroy();
			}
			listAdapters.clear();
		}
		
		// copy a downloaded plugin in the background
		BackgroundExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				// After the copy, the download task is removed so it is not copied again.
				DownloadInfo di = SilentDownloadManager.getInstance(context).getDownloadInfo(-9223372032559808510L);
				if (di != null) {
					PluginManager.getInstance(context).copyDownloadedPlugin(di.getDownloadUrl(), di.getFilePath());
					SilentDownloadManager.getInstance(context).removeTask(-9223372032559808510L);
				}
			}
		});
	}
	
	/**
	 * Reloads the selected web tab when the stored sid differs from the tab's sid. Example: old
	 * "a" and new null cause a reload; both empty do not.
	 */
	public void checkSessionAndReload(int targetMainTab) {
		if (MainActivity.getInstance() != null && MainActivity.getInstance().getCurrentTabView() != null 
				&& MainActivity.getInstance().getCurrentTabView() instanceof PageGroup) { 
			final PageGroup pageGroup = (PageGroup)MainActivity.getInstance().getCurrentTabView();
			WebPageDelegate currentWebTab = getCurrentWebTab(pageGroup);
			AppPrefs appPrefs = AppPrefs.getInstance(context);
			String newSid = appPrefs.getSID();
			
			if (currentWebTab != null) {
				String oldSid = currentWebTab.getSid();
				if ((!StringUtils.isEmpty(oldSid) && !oldSid.equals(newSid))
						|| (!StringUtils.isEmpty(newSid) && !newSid.equals(oldSid))) {
					currentWebTab.onReloadUrl();
				}
			}
		}
	}

	/**
	 * Goes to the most recently built web tab, which may not be the selected one.
	 */
	public void onPageScroll(int headerTop, int pageTop) {
		if (currentTab != null) {
			currentTab.notifyShareResult(headerTop, pageTop);
		}
	}
	
	public void clearCurrentTab() {
		currentTab = null;
	}
	
	/**
	 * Returns null for null input and "" when the source URL is empty or the id is not a web id.
	 * Example: a base "p?a=1" gives "p?a=1&sid=<kpsid>&ainfo=null&from=5".
	 */
	public String buildLaunchUrl(LaunchBaseInfo tab){
		String launchUrl = "";
		
		if(tab == null) {
			Logger.e("Dynamic web ->> luanchParams is null!!");
			return null;
		}
		
		StringBuilder launchUrlBuilder = new StringBuilder();
		switch (tab.getLaunchId()) {
		case 65552:
			launchUrl = ((LaunchWebInfo)tab).getUrl5();
			if (TextUtils.isEmpty(launchUrl)) {
				return "";
			}
			launchUrlBuilder.append(launchUrl);
			// Picks "?" or "&" depending on whether the base already has a query.
			launchUrlBuilder.append(launchUrl.indexOf("?") == -1 ? "?" : "&");
			launchUrlBuilder.append("sid");
			launchUrlBuilder.append("=");
			launchUrlBuilder.append(AppPrefs.getInstance(context).getKpsid());
			launchUrlBuilder.append("&ainfo=null");
			launchUrlBuilder.append("&from=");
			launchUrlBuilder.append("5");
			break;
		case 1507328:
			LaunchActionInfo actionInfo = (LaunchActionInfo)tab;
			launchUrl = actionInfo.getAction();
			if (TextUtils.isEmpty(launchUrl)) {
				return "";
			}
			launchUrlBuilder.append(launchUrl);
			launchUrlBuilder.append(launchUrl.indexOf("?") == -1 ? "?" : "&");
			launchUrlBuilder.append("sid");
			launchUrlBuilder.append("=");
			launchUrlBuilder.append(AppPrefs.getInstance(context).getKpsid());
			launchUrlBuilder.append("&aid=");
			launchUrlBuilder.append(actionInfo.getActionId());
			launchUrlBuilder.append("&ainfo=");
			launchUrlBuilder.append("null");
			launchUrlBuilder.append("&from=");
			launchUrlBuilder.append("7");
			break;
		}
		
		// Logs the base URL, not the built one.
		Logger.e("Dynamic url ->> " + launchUrl);
		return launchUrlBuilder.toString();
	}
	
	/**
	 * Posts a completion report carrying the delegate's error code; ids other than the two web ids
	 * send nothing.
	 */
	public void reportLoadComplete(LaunchBaseInfo tab, WebPageDelegate realDelegate){
		if (tab == null) {
			return ;
		}
		
		if (tab.getLaunchId() == 1507328) {
			LaunchActionInfo actionInfo = (LaunchActionInfo)tab;
			PostActivityLoader request = new PostActivityLoader(context);
			request.setPath(StatsReporter.getPath());
			int code = request.setParams(Long.valueOf(actionInfo.getActionId()), 
			actionInfo.getAction(), Integer.valueOf(realDelegate.getErrorCode()), Integer.valueOf(7)).send();
			Logger.e("Dynamic web ->> onLoadComplete request code="+code);
		}else if (tab.getLaunchId() == 65552){
			WebLoadCompleteRequest request = new WebLoadCompleteRequest(context);
			request.setPath(StatsReporter.getPath());
			int code;
			// H5 pages also send the web info id and a trailing 1.
			if (realDelegate.isH5() && realDelegate.getWebInfo() != null) {
				code = request.setParams(realDelegate.getLaunchUrl() ,Integer.valueOf(realDelegate.getErrorCode()), realDelegate.getWebInfo().getId(), Integer.valueOf(1)).send();
				Logger.e("Dynamic web ->> onLoadComplete request code="+code + "  ->> isH5=true");
			}else{
				code = request.setParams(realDelegate.getLaunchUrl() ,Integer.valueOf(realDelegate.getErrorCode())).send();
				Logger.e("Dynamic web ->> onLoadComplete request code="+code);
			}
		}
	}

	/**
	 * Appends the next page to the list adapter; it stays inert until setAdapter is called.
	 */
	public static class AdapterCallback implements ProtocolRequest.ProtocolCallback{
		AppListAdapter adapter;
		MarketBaseActivity activity;
		public AdapterCallback(MarketBaseActivity activity) {
			this.activity = activity;
		}
		
		public void setAdapter(AppListAdapter adapter) {
			this.adapter = adapter;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onResult(int resultCode, Object... rpcResult) {
			if (rpcResult == null || adapter == null) {
				return ;
			}
			
			// Only a result with exactly one element is appended; longer results are ignored.
			if(rpcResult.length < 2 && rpcResult.length >= 1){//获取下一页的数据
				adapter.appendItems((List<AppBaseInfo2>)rpcResult[0]);
			}
		}

		@Override
		public void onPrepare() {
		}
		
	}
	
	/**
	 * Appends the next page to the subscribe adapter, but only when the result code is 200 and an
	 * activity was given.
	 */
	public static class SubscribeCallback implements ProtocolRequest.ProtocolCallback{
		SubscribeActionAppActivity.SubscribeAppAdapter adapter;
		MarketBaseActivity activity;
		public SubscribeCallback(MarketBaseActivity activity) {
			this.activity = activity;
		}
		
		public void setAdapter(SubscribeActionAppActivity.SubscribeAppAdapter adapter) {
			this.adapter = adapter;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onResult(int resultCode, Object... rpcResult) {
			if (rpcResult == null || activity == null) {
				return ;
			}
			
			if(resultCode ==  200){//获取下一页的数据
				List<Object> list = (List<Object>) rpcResult[0];
				if (adapter!=null) {
					adapter.appendItems(list);
				}
			}
		}

		@Override
		public void onPrepare() {
		}
		
	}
	
	/**
	 * Maps a tab's launch id to a tab id. A null tab or an unknown id gives 0, and the last three
	 * ids map to themselves.
	 */
	public int mapLaunchTypeToTabId(RankTab.LaunchTab launchTab){
		int tabId = 0;
		
		if(null == launchTab)
			return tabId;
			
		switch (launchTab.getLaunchInfo6().getLaunchId()) {
			case 1703936:
				tabId = 32505856;
				break;
			case 4718592:
				tabId = 50331648;
				break;
			case 65552:
				tabId = 327680;
				break;
			case 1507328:
				tabId = 1507328;
				break;
			case 55640064:
				tabId = 55640064;
				break;
			case 55705600:
				tabId = 55705600;
				break;
		}	
			
		return tabId;
	}
}
