/*
 * Adapter for a list of gifts. It binds each GiftInfo to a GiftInfoHolder whose button follows the
 * gift's isObtain code, and it pages in more items from GiftListProtocol, appending them to
 * GiftManager's per-category list. Button taps become obtain, reserve, cancel-reserve or use
 * flows, each sent through GiftManager with a processing dialog and a cancellable timeout. Results
 * return through obtainGiftComplete and reserveGiftComplete, which act only for the foreground
 * activity and for gifts whose adapter position matches this adapter's. When installCheck returns
 * false, the gift is parked in a map keyed by package name, and onPackageAdded resumes that action
 * once a package with that name is added. Package and gift observers are registered by
 * startObtainGiftObsever and removed by stopObtainGiftObsever; a login started from a tap comes
 * back through onActivityResult, which replays the tap.
 */
package com.priravan.market.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.PagerTabBar;
import com.priravan.common.ui.widget.PagerTabBar2;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.GiftListProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.GiftInfoHolder;
import com.priravan.market.ui.widget.MarketDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements five callback interfaces: row-button taps, obtain/reserve completion, package
 * changes, activity results and gift-list data changes.
 */
public class GiftAdapter extends MarketBaseListAdapter<GiftInfo> implements
		GiftInfoHolder.OnOperationClickListener, GiftManager.ObtainGiftObsever,
		AppManager.PackageObserver, PreferenceManager.OnActivityResultListener,
		GiftManager.GiftDataChangeObserver {
	
	/**
	 * Sent with list requests by getMoreData, except on the first load after a click refresh. Also
	 * forwarded as the path when a parked obtain or reserve resumes after an install.
	 */
	protected String mPath;
	protected GiftManager mGiftManager;
	private AppManager mAppMgr;
	
	/**
	 * Chooses which GiftManager list getMoreData appends to and giftDataChanage reads back: 1
	 * selects the app list and 2 the game list. For any other value, nothing is appended and
	 * giftDataChanage sets null data.
	 */
	private int mGiftType;
	
	/**
	 * Gift at GiftManager's current position, captured just before the login screen opens.
	 * onActivityResult replays the tap only if this gift belongs to this adapter.
	 */
	private GiftInfo mGiftInfo;
	
	/**
	 * Gifts waiting for their game's package, keyed by package name, so a second gift of the same
	 * package replaces the first. onPackageAdded removes an entry when it resumes the obtain; tab
	 * changes clear the map.
	 */
	private Map<String, GiftInfo> mObtainGiftMap = new HashMap<String, GiftInfo>();
	/**
	 * Parked over-obtain taps (isObtain 5). Only a PagerTabBar tab change clears this map;
	 * cleanObtianAndReserveInfo leaves it as is.
	 */
	private Map<String, GiftInfo> mOverObtainGiftMap = new HashMap<String, GiftInfo>();
	/**
	 * Parked reserve taps (isObtain 2); onPackageAdded removes an entry when it resumes the
	 * reservation.
	 */
	private Map<String, GiftInfo> mReserveGiftMap = new HashMap<String, GiftInfo>();
	/**
	 * Parked use taps (isObtain 4), filled when the game is not installed; onPackageAdded then
	 * shows the launch dialog for that package.
	 */
	private Map<String, GiftInfo> mUseGiftMap = new HashMap<String, GiftInfo>();
	/**
	 * Set by clickRefresh and reset by the next getMoreData, which then omits the path from its
	 * request.
	 */
	protected boolean clickRefreshed = false;
	private boolean mHideAnimation = false;
	/**
	 * Stays -1 until setGiftListCategoryId. It is sent with list requests, selects GiftManager's
	 * cached list, and is passed to every obtain and reserve call.
	 */
	protected int mCategoryId = -1;
	/**
	 * Compared with each gift's own adapter position in isCurrentListAdapter, and passed to the
	 * list protocol's setOutput when loading.
	 */
	protected int mAdapterPos = -1;
	/**
	 * Runs only if postProtocolTimeout armed it and nothing removed it first. It cancels
	 * GiftManager's current protocol, closes the processing dialog and shows a connection-error
	 * toast; when there is no current protocol, it does nothing.
	 */
	private Runnable mProtocolTimeoutCallback = new Runnable() {
		@Override
		public void run() {
			if (mGiftManager != null && mGiftManager.getCurrentProtocol() != null) {
				mGiftManager.getCurrentProtocol().cancel();
				mGiftManager.dismissProcessingDialog(getActivity());
				getActivity().showToastSafe(R.string.service_connection_error_title, Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * Re-arms the timeout, so a timer left from an earlier request cannot cancel a newer one.
	 */
	private void postProtocolTimeout() {
		getActivity().removeCallbacks(mProtocolTimeoutCallback);
		getActivity().postDelayed(mProtocolTimeoutCallback, 40000L);
	}
	
	/**
	 * Registers for activity results at once, while package and gift observers wait for
	 * startObtainGiftObsever. The position argument becomes mAdapterPos, which filters completion
	 * callbacks.
	 */
	public GiftAdapter(MarketBaseActivity activity,
			List<? extends GiftInfo> items, ListView listView, String path, int giftType,int position) {
		super(activity, items, listView);
		// Needed so the login screen's result (request code 3) reaches onActivityResult.
		activity.registerOnActivityResultObserver(this);

		listView.setSelector(activity.getThemeDrawable(R.drawable.bg_list_item_trans));

		mPath = path;
		mGiftManager = GiftManager.getInstance(activity);
		mAppMgr = AppManager.getInstance(activity);
		mGiftType=giftType;
		
		mAdapterPos = position;
		
		// The completion and package callbacks return early unless isForgroundActivity reports
		// this activity.
		mGiftManager.addForgrounActivity(activity);
	}
	
	/**
	 * With a PagerTabBar, a tab change clears all four parked maps; with a PagerTabBar2, it clears
	 * only the obtain and reserve maps. A null view or any other view type gets no listener.
	 */
	public void setTabBar(View TabBar){
		if (TabBar != null) {
			if (TabBar instanceof PagerTabBar) {
				PagerTabBar pagerTabBar = (PagerTabBar) TabBar;
				pagerTabBar.setOnTabSelectListener(new PagerTabBar.OnTabSelectListener() {

					@Override
					public void onTabSelected(int position) {						
						if (mObtainGiftMap != null) {
							mObtainGiftMap.clear();
						}
						
						if (mReserveGiftMap != null) {
							mReserveGiftMap.clear();
						}
						
						if (mOverObtainGiftMap != null) {
							mOverObtainGiftMap.clear();
						}
						
						if (mUseGiftMap != null) {
							mUseGiftMap.clear();
						}
					}
				});
			}else if(TabBar instanceof PagerTabBar2)
			{
				PagerTabBar2 pagerTabBar2 = (PagerTabBar2) TabBar;
				pagerTabBar2.setOnTabSelectListener(new  PagerTabBar2.OnTabSelectListener()
				{					
					@Override
					public  void onTabSelected(int index)
					{
						cleanObtianAndReserveInfo();
					}
				});
				
			}
		}

	}
	
	public void setObtainAnima(boolean flag) {
		mHideAnimation = flag;
	}
	
	/** The "my gifts" screen's edit mode: leaving it clears the gifts' checked marks. */
	public void setEditMode(boolean editMode) {
		// Entering edit mode changes no flags here; leaving it resets every gift's enabled flag to
		// false. The list is refreshed in both cases.
		if (!editMode) {
			for (GiftInfo gift : getData()) {
				gift.setEnabled(false);
			}
		}
		getActivity().refreshAdapterViewSafe(this);
	}

	public void setGiftListCategoryId(int id) {
		mCategoryId = id;
	}
	
	/**
	 * Re-fetches either manager if it is null, then subscribes to package, obtain/reserve and
	 * data-change callbacks; pair it with stopObtainGiftObsever.
	 */
	public void startObtainGiftObsever() {
		if(mGiftManager == null)
		{
			mGiftManager =  GiftManager.getInstance(getActivity());
		}
		if(null == mAppMgr)
		{
			mAppMgr = AppManager.getInstance(getActivity());
		}
		mAppMgr.registerPackageObserver(this);
		mGiftManager.registerObtainGiftObsever(this);
		mGiftManager.registerDataChangeObserver(this);
	}
	
	/**
	 * Mirror of startObtainGiftObsever: it unsubscribes the same three observers, fetching either
	 * manager again if it is null.
	 */
	public void stopObtainGiftObsever() {
		if(mGiftManager == null)
		{
			mGiftManager =  GiftManager.getInstance(getActivity());
		}
		if(null == mAppMgr)
		{
			mAppMgr = AppManager.getInstance(getActivity());
		}
		mAppMgr.unregisterPackageObserver(this);
		mGiftManager.unregisterObtainGiftObsever(this);
		mGiftManager.unregisterDataChangeObserver(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Converts the list-view position to a data index by removing header rows. With one
		// header, tapping the third row gives index 2, and tapping the header gives -1, which the
		// range check ignores.
		AbsListView absListView = getListView();
		if (absListView instanceof ListView) {
			position-=((ListView) absListView).getHeaderViewsCount();
		}
		if (position < 0 || position >= mItems.size()) {
			return;
		}
		
		GiftInfo giftInfo = (GiftInfo) mItems.get(position);
		
		// Records a path node from the overridable getGifiItemOpNode before the ad-click report
		// and navigation.
		PathAnalysis.append(getGifiItemOpNode(giftInfo.getAdapterPos()));
		AdsAnalyze.getInstance().clicked(giftInfo);
		
		// Sends the data index with the gift type and category id rather than the gift object,
		// using request type 1; the logged-out path in onOperationClick uses type 5 and passes the
		// gift itself.
		Intent intent = new Intent();
		intent.setClass(getActivity(), GiftDetailActivity.class);
		intent.putExtra(GiftDetailActivity.GIFT_POSITION, position);
		intent.putExtra(GiftDetailActivity.GIFT_APP_TYPE, mGiftType);
		intent.putExtra(GiftDetailActivity.GIFT_LIST_TYPE, mCategoryId);
		intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 1);
		getActivity().startActivity(intent);
	}
	
	@Override
	protected int getMoreData(List<GiftInfo> list, List<BannerInfo> bannerlist,int startIndex, int number) {
		
		// The protocol fills the list argument; the int it returns is passed through unchanged as
		// this method's result.
		GiftListProtocol giftProtocol = new GiftListProtocol(getActivity());
		if(clickRefreshed)
		{
			clickRefreshed = false;
		}else
		{
			giftProtocol.setPath(mPath);
		}
		int result = giftProtocol.setInput(mCategoryId,startIndex, number,mGiftType).setOutput(list,mAdapterPos).request();
		
		// The update time is saved after every request, including one that fails or returns no
		// items.
		DataPref.getInstance(mContext).setLastUpdateTimeGift(System.currentTimeMillis());
		// Loaded items are appended to the shared GiftManager list for this category, which is the
		// same list giftDataChanage later reads back as the adapter's data.
		if(list != null && list.size() > 0)
		{
			switch (mGiftType) {
				case 1:
					mGiftManager.getGiftAppListInfo(mCategoryId).addAll(list);
					break;
	
				case 2:
					mGiftManager.getGiftGameListInfo(mCategoryId).addAll(list);
					break;
			}
		}
		return result;
	}

	@Override
	protected ImageItem getHolder(final int position, ImageItem item) {
		
		Object obj = getItem(position);
		if (!(obj instanceof GiftInfo))
			return null;
		final GiftInfo giftInfo = (GiftInfo) obj;
		
		GiftInfoHolder holder = null;
		if (item instanceof GiftInfoHolder) {
			holder = (GiftInfoHolder) item;
			holder.setData(giftInfo);
		} else {
			holder = new GiftInfoHolder(getActivity(), this, giftInfo);
			holder.setOnOperationClickListener(this);
		}
		
		holder.setPosition(position);
		setupHolder(position, holder, giftInfo);
		
		return holder;
	}
	
	/**
	 * Earlier branches take priority: an in-flight obtain, then an in-flight over-obtain, then the
	 * isObtain codes 1, 0, 4, 5, 2 and 3. Code 0 disables the button; 1, 4 and 5 enable it with
	 * the server's state text; 2 and 3 show the reserve count and release time in place of
	 * progress. Any other code leaves the button as it was.
	 */
	protected void setupHolder(final int position, final GiftInfoHolder holder, final GiftInfo giftInfo) {

		if(holder == null || giftInfo == null){
			return;
		}
		
		holder.setTitle(giftInfo.getGiftName());
		
		// If either count string is empty, neither the day total nor the progress is set.
		if(StringUtils.isEmpty(giftInfo.getSurplus()) || StringUtils.isEmpty(giftInfo.getTotalGift())){
			
		}else {
			holder.setDayTotal(giftInfo.getSurplus() + "/" + giftInfo.getTotalGift());
			try {
				// Example: surplus "3" and total "400" give 3/400*100 = 0.75, and the cast makes m
				// 0. Because parseInt("3") > 0, m becomes 1, so a gift with stock left never shows
				// 0%. A surplus such as "2.5" makes parseInt throw; the exception is logged and
				// progress is left unset, though the day total is already shown. A total of "0"
				// gives an infinite or NaN quotient, which the int cast turns into
				// Integer.MAX_VALUE or 0.
				float f = Float.parseFloat(giftInfo.getSurplus());
				float k = Float.parseFloat(giftInfo.getTotalGift());
				int m = (int) (f/k*100);
				if(Integer.parseInt(giftInfo.getSurplus()) > 0 && m == 0) {
					m = 1;
				}
				holder.setProgress(m);
			} catch (NumberFormatException e) {
				LogUtils.e(e);
			}
		}
		
		// Progress is made visible by default before the branches; codes 2 and 3 hide it again.
		holder.setProgressVisibile(true);
		// This default deadline line is replaced for code 1 with an empty end time, and for codes
		// 2 and 3 with the release time.
		holder.setEndTime(getActivity().getThemeString(R.string.gift_list_deadline, giftInfo.getEndTime()));
		
		if(mGiftManager != null && mGiftManager.isObtainingGift(giftInfo)) {  //抢礼包状态优先级最高
			// The button is disabled while GiftManager reports an obtain in flight for this gift,
			// so the row cannot start a second request.
			holder.setOptionEnable(false);
			holder.setOptionTxt(getActivity().getThemeString(R.string.game_gift_obtaining));
			holder.setProgressVisibile(true);
			holder.setTotalVisibile(true);
			holder.setUseRangeVisibile(false);
		}else if(mGiftManager != null && mGiftManager.isOverObtainingGift(giftInfo)){//超出时间的抢礼包状态优先级低于抢取中
			holder.setOptionEnable(false);
			holder.setOptionTxt(getActivity().getThemeString(R.string.game_gift_over_obtaining));
			holder.setProgressVisibile(true);
			holder.setTotalVisibile(true);						
			holder.setUseRangeVisibile(false);
		}else if(mGiftManager != null && giftInfo.getIsObtain() == 1) {
			
			// A claimable gift with no end time shows its start date instead of a deadline.
			if(StringUtils.isEmpty(giftInfo.getEndTime())){
				holder.setEndTime(getActivity().getThemeString(R.string.gift_list_date, giftInfo.getStartTime()));
			}
			
			holder.setOptionEnable(true);
			holder.setUseRangeVisibile(false);
			holder.setOptionTxt(giftInfo.getState());
			holder.setProgressVisibile(true);
			holder.setTotalVisibile(true);
		}else if(mGiftManager != null && giftInfo.getIsObtain() == 0){
			holder.setOptionEnable(false);
			holder.setUseRangeVisibile(false);
			holder.setOptionTxt(giftInfo.getState());
			holder.setProgressVisibile(true);
			holder.setTotalVisibile(true);
		}else if(mGiftManager != null && giftInfo.getIsObtain() == 4){
			holder.setOptionEnable(true);
			holder.setUseRangeVisibile(false);
			holder.setOptionTxt(giftInfo.getState());
			holder.setProgressVisibile(true);
			holder.setTotalVisibile(true);
		}else if(mGiftManager != null && giftInfo.getIsObtain() == 5){
			holder.setOptionEnable(true);
			holder.setUseRangeVisibile(false);
			holder.setOptionTxt(giftInfo.getState());
			holder.setProgressVisibile(true);
			holder.setTotalVisibile(true);
		}else if(mGiftManager != null && giftInfo.getIsObtain() == 2){ //可预约
			holder.setOptionEnable(true);
			holder.setOptionTxt(getActivity().getString(R.string.reserve_gift));
			holder.setProgressVisibile(false);
			holder.setTotalVisibile(false);				
			holder.setUseRangeVisibile(true);
			holder.setUseRange(mGiftManager.formatReserveStr(giftInfo.getReserveCount(),getActivity()));
			holder.setEndTime(getActivity().getThemeString(R.string.gift_list_release_time,giftInfo.getStartTime()));
		}else if(mGiftManager != null && giftInfo.getIsObtain() == 3){ // 已预约
			holder.setOptionTxt(giftInfo.getState());
			holder.setUseRange(mGiftManager.formatReserveStr(giftInfo.getReserveCount(), getActivity()));
			holder.setEndTime(getActivity().getThemeString(R.string.gift_list_release_time,giftInfo.getStartTime()));
			holder.setOptionEnable(true);
			holder.setProgressVisibile(false);
			holder.setUseRangeVisibile(true);				
			holder.setTotalVisibile(false);
		}

	}
	
	@Override
	public void onOperationClick(final GiftInfoHolder holder) {
		
		// Stores the tapped row's position as GiftManager's current position. doOperationClick,
		// onActivityResult and onPackageAdded read that shared value instead of the argument.
		final int position = holder.getPosition();
		mGiftManager.setCurrPosition(position);
		final GiftInfo giftInfo = holder.getData();
		// Stays empty for codes 4 and 5; code 3 shares the obtain-login text with code 1.
		String toastText = "";
		int nowItem = giftInfo.getIsObtain();
		switch (nowItem) {
			case 1: {			// "领取"
				toastText = getActivity().getString(R.string.toast_gift_login_obtain);
				PathAnalysis.append(getGifiOpNode(1, giftInfo.getAdapterPos()));
			}
			break;
	
			case 5: {
				PathAnalysis.append(getGifiOpNode(5, giftInfo.getAdapterPos()));
			}
			break;
	
			case 2: { // "预约"
				toastText = getActivity().getString(R.string.toast_gift_login_reserve);
				PathAnalysis.append(getGifiOpNode(2, giftInfo.getAdapterPos()));
			}
			break;
	
			case 3: { // "已经预约"
				toastText = getActivity().getString(R.string.toast_gift_login_obtain);
				PathAnalysis.append(getGifiOpNode(3, giftInfo.getAdapterPos()));
			}
			break;
		}
		
		// A stored user name counts as logged in, so the action runs at once; otherwise the user
		// is routed to login first.
		if (!DataPref.getInstance(mContext).userNameIsEmpty()) {
			doOperationClick(position);
		} else {
			// The GiftCenterAdapter subclass opens the gift's detail page with a login pop-up
			// instead of the login screen for a result.
			if (this instanceof GiftCenterAdapter) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GiftDetailActivity.class);
				intent.putExtra(GiftDetailActivity.GIFT_INFO, holder.getData());
				intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 5);
				intent.putExtra(GiftDetailActivity.GIFT_IS_POP_LOGIN, true);
				intent.putExtra("ENTER_GIFT_TYPE", 1);
				intent.putExtra("EXTRA_BACK2PARENT", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			} else {
				Intent loginIntent = new Intent(getActivity(),
						AccountTransactionsActivity.class);
				loginIntent.putExtra("PAGE_TYPE", 2);
				// Captured so onActivityResult can check that the login result belongs to this
				// adapter's list.
				mGiftInfo = (GiftInfo) GiftAdapter.this.getData().get(mGiftManager.getCurrPosition());
				loginIntent.putExtra("GIFT_ID", mGiftInfo.getGiftId());
				loginIntent.putExtra("GIFT_PACKAGE_NAME",mGiftInfo.getGamePkg());
				// Request code 3 is the value onActivityResult waits for before replaying the tap.
				getActivity().startActivityForResult(loginIntent, 3);
				getActivity().showToastSafe(toastText, Toast.LENGTH_SHORT);
			}
		}
	}
	
	private void doOperationClick(final int position){
		// Guards against a current position past the end of the data, for example if the list
		// shrank during the delayed replay after login.
		if (mGiftManager.getCurrPosition() >= GiftAdapter.this.getData().size()) {
			return;
		}
		
		final GiftInfo giftInfo = (GiftInfo) GiftAdapter.this.getData().get(mGiftManager.getCurrPosition());
		// getHolder with a null item builds a new GiftInfoHolder bound to this gift; the button
		// changes below are made on that object.
		final GiftInfoHolder holder = (GiftInfoHolder) getHolder(mGiftManager.getCurrPosition(),null);
		if (giftInfo == null) {
			return;
		}
		
		switch (giftInfo.getIsObtain()) {
			case 1: { 
	
				// When installCheck returns false, the gift is parked under its package name, and
				// onPackageAdded starts the obtain after the install.
				if (mGiftManager.installCheck(giftInfo, getActivity())) {
					mGiftManager.showProcessingDialog(0, getActivity());
					//开启礼包抢取超时计时器
					postProtocolTimeout();
					CommonTaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							// The executor runs this off the UI thread, so the button change is
							// posted back to the activity before the request is made.
							getActivity().post(new Runnable() {
								@Override
								public void run() {
									holder.setOptionTxt(getActivity().getThemeString(R.string.game_gift_obtaining));
									holder.setOptionEnable(false);
								}
							});
	
							// The current position is read again when the task runs, not when the
							// tap occurred.
							obtainGiftInfo(giftInfo, mGiftManager.getCurrPosition(), true,PathAnalysis.getPath());
						}
					});
				} else {
					mObtainGiftMap.put(giftInfo.getGamePkg(), giftInfo);
				}
			}
	
			break;
	
			
			case 4: { 
				if(mGiftManager != null){
					
					// Use flow: useGift, then a dialog that launches an installed game or offers
					// to install a missing one.
					final GiftInfo mInfo = (GiftInfo) GiftAdapter.this.getData().get(mGiftManager.getCurrPosition());
					mGiftManager.useGift(mInfo,getActivity());
					
					MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
					builder.setNegativeButtonVisible(true).setNegativeButtonText(getActivity().getString(R.string.cancel));
					builder.setTitle(getActivity().getString(R.string.dialog_exit_title));
					AppManager appManager = AppManager.getInstance(getActivity());
					if (appManager.isInstalled(mInfo.getGamePkg())) {
						builder.setPositiveButtonText(getActivity().getString(R.string.gift_use_dlg_btn_launcher));
						builder.setTextContent(getActivity().getString(R.string.gift_use_dlg_installed));
						builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {			
								// Launches the game, then reports the launch on a background
								// executor. The path is read on the click thread before the task
								// is queued.
								getActivity().startActivityForBackupLauncher(mInfo.getGamePkg(),mInfo.getAid());  //启动
								final String path = PathAnalysis.getPath();
								UnimportantTaskExecutor.execute(new Runnable() {
									@Override
									public void run() {
										AppLaunchedProtocol appProtocol = new AppLaunchedProtocol(getActivity());
										appProtocol.setInput(5, Long.valueOf(mInfo.getGiftId()), mInfo.getAid(), mInfo.getGamePkg());
										appProtocol.setPath(path);
										appProtocol.request();
									}
								});
							}
						});
					} else {
						// Parked before the download checks, so a still-downloading game also gets
						// the launch dialog once its package is added.
						mUseGiftMap.put(giftInfo.getGamePkg(), giftInfo);
						// The state is read once and captured by the dialog listener, which acts
						// on that snapshot. States 1 and 2 only show a toast, and 3 resumes the
						// download; both return before any dialog. In the listener, 5 installs the
						// downloaded file, null or 0 opens the detail page with auto-download, and
						// any other state does nothing.
						final Integer state = DownloadManager.getInstance(getActivity()).getDownloadState(mInfo.getAid());
						if (state != null) {
							if (state == 1 || state == 2) {
								getActivity().showToastSafe(getActivity().getString(R.string.gift_toast_download),Toast.LENGTH_SHORT);
								return;
							}  else if (state == 3) {
								DownloadManager.getInstance(getActivity()).checkAndResumeDownload(getActivity(), mInfo.getAid());
								getActivity().showToastSafe(getActivity().getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
								return;
							}
						}
						builder.setPositiveButtonText(getActivity().getString(R.string.install));
						builder.setTextContent(getActivity().getString(R.string.gift_use_dlg_not_installed));
						builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(null != state && state == 5)
								{
									DownloadManager.getInstance(getActivity()).installDownloaded(mInfo.getAid(), false, false);
								}else if(null == state|| (null!= state && state == 0))
								{
									Intent detailIntent = new Intent(getActivity(), AppDetailsActivity.class);
									AppInfo appInfo = new AppInfo();
									appInfo.setPackageName(mInfo.getGamePkg());
									appInfo.setAppName(mInfo.getGameName());
									detailIntent.putExtra("EXTRA_DATA", appInfo);
									detailIntent.putExtra("EXTRA_AUTODOWN", 1);
									detailIntent.putExtra("EXTRA_DATA_TYPE", 5);
									try {
										getActivity().startActivity(detailIntent);
									} catch (Exception e) {
										LogUtils.e(e);
									}
								}
							}
						});
					}
					builder.create().show();
				}
			}	
			break;

			case 2: { 

				// Reserve flow, with processing dialog mode 1. Unlike the other cases, it passes
				// the method's position argument, not the current position.
				if (mGiftManager.installCheck(giftInfo, getActivity())) {
					mGiftManager.showProcessingDialog(1,getActivity());
					//开启礼包预约超时计时器
					postProtocolTimeout();
					reserveGift(giftInfo, position, 1, PathAnalysis.getPath());
				} else {
					mReserveGiftMap.put(giftInfo.getGamePkg(), giftInfo);
				}
			}
			
			break;

			case 3: { // 已经预约
				
				// Cancelling a reservation is confirmed first. The listener calls GiftManager
				// directly with 0, where the overridable reserveGift passes 1.
				new MarketDialog.Builder(getActivity())
				.setTitle(R.string.dialog_exit_title)
				.setTextContent(R.string.dlg_cancel_reserve_gift)
				.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消预约
						mGiftManager.showProcessingDialog(2,getActivity());
						postProtocolTimeout();
						mGiftManager.reserveGift(mCategoryId, giftInfo, 0,getActivity(),0);
					}
				}).create().show();

			}
			break;

			case 5: {

				// Over-obtain flow, matching code 1 except for dialog mode 3 and the
				// over-obtaining button text; the gift is parked in mOverObtainGiftMap when
				// installCheck returns false.
				if (mGiftManager.installCheck(giftInfo, getActivity())) {
					mGiftManager.showProcessingDialog(3, getActivity());
					postProtocolTimeout();
					CommonTaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							getActivity().post(new Runnable() {
								@Override
								public void run() {
									holder.setOptionTxt(getActivity().getThemeString(R.string.game_gift_over_obtaining));
									holder.setOptionEnable(false);
								}
							});

							obtainGiftInfo(giftInfo, mGiftManager.getCurrPosition(), true,PathAnalysis.getPath());
						}
					});
				} else {
					mOverObtainGiftMap.put(giftInfo.getGamePkg(), giftInfo);
				}
			}
			break;
		}
	}
	
	/**
	 * The base version ignores position, newState and path and always passes 1. doOperationClick
	 * and onPackageAdded call it, so subclasses can override it.
	 */
	protected void reserveGift(GiftInfo giftInfo, int position, int newState,String path) {
		mGiftManager.reserveGift(mCategoryId, giftInfo, 1, getActivity(), 0);
	}
	
	/**
	 * The base version ignores position and isGift, always passes true and forwards only the path.
	 */
	protected void obtainGiftInfo(GiftInfo giftInfo, int position, boolean isGift, String path) {
		LogUtils.e("AppType:"+giftInfo.getGiftType());
		mGiftManager.obtainGiftInfo(mCategoryId, giftInfo, true, path, getActivity(), 0);
	}
	
	/**
	 * Clears only the obtain and reserve maps; parked over-obtain and use entries remain.
	 */
	public void cleanObtianAndReserveInfo()
	{
		if (mObtainGiftMap != null) {
			mObtainGiftMap.clear();
		}
		
		if (mReserveGiftMap != null) {
			mReserveGiftMap.clear();
		}
	}
	
	/**
	 * A gift whose adapter position is -1 never matches, even when mAdapterPos is also -1.
	 * Example: an adapter built with position 2 handles only gifts reporting 2, so several
	 * adapters observing one GiftManager each react only to their own gifts.
	 */
	protected boolean isCurrentListAdapter(GiftInfo giftInfo) {
		if ( giftInfo != null &&
				giftInfo.getAdapterPos() != -1
					&& giftInfo.getAdapterPos() == mAdapterPos) {
			return true;
		}
		
		return false;
	}

	@Override
	public void obtainGiftComplete(final GiftInfo giftInfo) {
		
		// The refresh runs before any filtering, so every registered adapter redraws its rows even
		// if it then ignores the callback.
		getActivity().refreshAdapterViewSafe(this);
		
		if (!mGiftManager.isForgroundActivity(getActivity())) {
			return;
		}
		
		if (!isCurrentListAdapter(giftInfo)) {
			return;
		}
		
		if (giftInfo == null) {
			return;
		}
		
		// State 1 dismisses the dialog and then posts useGift with the success dialog. State 0
		// shows fail toast 4 for an over-obtain gift, no toast for failed code 3, and toast 0
		// otherwise. Any other state only refreshes.
		switch (giftInfo.getGiftObtainState()) {
		
			case 1: {
				mGiftManager.dismissProcessingDialog(getActivity());
				getActivity().post(new Runnable() {
					@Override
					public void run() {
						mGiftManager.useGift(giftInfo, getActivity());
						mGiftManager.showDialogForObtainSuccess(giftInfo,getActivity());
					}
				});
			} 
			break; 
			
			case 0: {
				mGiftManager.dismissProcessingDialog(getActivity());
				if(giftInfo.getIsObtain()==5)
				{
					mGiftManager.showFailToast(4,giftInfo,getActivity());
				}else if(giftInfo.getFailedCode() != 3)
				{
					mGiftManager.showFailToast(0,giftInfo,getActivity());
				}
				getActivity().refreshAdapterViewSafe(this);
				
			}
			break;
	
		}
		
	}



	@Override
	public void reserveGiftComplete(final GiftInfo giftInfo) {
		
		// As with obtain results, every adapter refreshes before the foreground and position
		// filters apply.
		getActivity().refreshAdapterViewSafe(this);
		
		if (!mGiftManager.isForgroundActivity(getActivity())) {
			return;
		}
		
		if (!isCurrentListAdapter(giftInfo)) {
			return;
		}
		
		mGiftManager.dismissProcessingDialog(getActivity());
		
		if(giftInfo != null) {
			// On success, isObtain 3 shows the reserve-success dialog and 2 shows the
			// gift_reserve_cancle_success toast. On failure, isObtain 3, 2 and 1 map to fail
			// toasts 2, 1 and 3 respectively.
			if(giftInfo.getReserveSuccess())
			{
				if(3==giftInfo.getIsObtain())
				{
					getActivity().post(new Runnable() {
						@Override
						public void run() {
							mGiftManager.showDialogForReserveSuccess(giftInfo,getActivity());
						}
					});
					
				}else if(2==giftInfo.getIsObtain())
				{
					getActivity().showToastSafe(R.string.gift_reserve_cancle_success,Toast.LENGTH_SHORT);
				}
				
			}else {
				if(3==giftInfo.getIsObtain())
				{					
					mGiftManager.showFailToast(2, giftInfo, getActivity());
				}else if(2==giftInfo.getIsObtain())
				{						
					mGiftManager.showFailToast(1, giftInfo, getActivity());
				}else if(1 == giftInfo.getIsObtain())
				{					
					mGiftManager.showFailToast(3, giftInfo, getActivity());
				}
			}
		}
	}
	
	@Override
	protected void clickRefresh() {
		// The flag is set before delegating so that the next getMoreData omits the path.
		clickRefreshed = true;
		super.clickRefresh();
	}
	
	@Override
	public void onPackageAdded(final PackageInfo packageInfo, boolean isUpdate) {
		// Nothing parked is resumed unless this activity is in the foreground; the parked entries
		// stay in their maps.
		if (!mGiftManager.isForgroundActivity(getActivity())) {
			return;
		}
		
		getActivity().post(new Runnable() {
			
			@Override
			public void run() {
			//装机，检查状态
							
				final GiftInfoHolder currGiftInfoHolder = (GiftInfoHolder) GiftAdapter.this.getHolder(mGiftManager.getCurrPosition(),null);
				if (currGiftInfoHolder == null) {
					return;
				}
				
				synchronized (currGiftInfoHolder) {
					//装机获取礼包
					if (mObtainGiftMap.containsKey(packageInfo.packageName)) {
						final GiftInfo giftInfo = mObtainGiftMap.get(packageInfo.packageName);
						mObtainGiftMap.remove(packageInfo.packageName);
						if (giftInfo != null) {
							// Posted again, so the dialog, timeout and button change run after
							// this runnable, while the request itself goes to the executor.
							getActivity().post(new Runnable() {
								@Override
								public void run() {
									mGiftManager.showProcessingDialog(0, getActivity());
									postProtocolTimeout();
									currGiftInfoHolder.setOptionTxt(getActivity().getThemeString(R.string.game_gift_obtaining));
									currGiftInfoHolder.setOptionEnable(false);
								}
							});
							
							CommonTaskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									// The parked gift is the one requested.
									 obtainGiftInfo(giftInfo, mGiftManager.getCurrPosition(), true,mPath);
								}	
							});
						}
					} else if(mOverObtainGiftMap.containsKey(packageInfo.packageName)) {
						final GiftInfo giftInfo = mOverObtainGiftMap.get(packageInfo.packageName);
						mOverObtainGiftMap.remove(packageInfo.packageName);
						if (giftInfo != null) {
							getActivity().post(new Runnable() {
								@Override
								public void run() {
									mGiftManager.showProcessingDialog(3,getActivity());
									postProtocolTimeout();
									currGiftInfoHolder.setOptionTxt(getActivity().getThemeString(R.string.game_gift_over_obtaining));
									currGiftInfoHolder.setOptionEnable(false);
								}
							});
							
							CommonTaskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									 obtainGiftInfo(giftInfo, mGiftManager.getCurrPosition(), true,mPath);
								}	
							});
						}
					} else if (mUseGiftMap.containsKey(packageInfo.packageName)) {
						
						final GiftInfo giftInfo = mUseGiftMap.get(packageInfo.packageName);
						// The package is now present, so the launch dialog is shown directly,
						// without the download-state checks done in doOperationClick.
						mGiftManager.useGift(giftInfo,getActivity());
						
						MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
						
						builder.setNegativeButtonVisible(true).setNegativeButtonText(getActivity().getString(R.string.cancel));
						builder.setTitle(getActivity().getString(R.string.dialog_exit_title));
						
						builder.setPositiveButtonText(getActivity().getString(R.string.gift_use_dlg_btn_launcher));
						builder.setTextContent(getActivity().getString(R.string.gift_use_dlg_installed));
						builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().startActivityForBackupLauncher(giftInfo.getGamePkg(),giftInfo.getAid());  //启动
								final String path = PathAnalysis.getPath();
								UnimportantTaskExecutor.execute(new Runnable() {
									@Override
									public void run() {
										AppLaunchedProtocol appProtocol = new AppLaunchedProtocol(getActivity());
										appProtocol.setInput(5, Long.valueOf(giftInfo.getGiftId()), giftInfo.getAid(), giftInfo.getGamePkg());
										appProtocol.setPath(path);
										appProtocol.request();
									}
								});
							}
						});
						builder.create().show();
					} else if (mReserveGiftMap.containsKey(packageInfo.packageName)) {
						
						final GiftInfo giftInfo = mReserveGiftMap.get(packageInfo.packageName);
						// Removed before the request is queued, so a second add of the same
						// package does not reserve twice.
						mReserveGiftMap.remove(packageInfo.packageName);
						if (giftInfo != null) {
							getActivity().post(new Runnable() {
								@Override
								public void run() {
									mGiftManager.showProcessingDialog(1,getActivity());
									postProtocolTimeout();
								}
							});
																
							CommonTaskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									reserveGift(giftInfo, mGiftManager.getCurrPosition(),1,mPath);	
								}
							});
						}
					}
				}
			}
		});
		
	}

	@Override
	public void onPackageRemoved(String packageName, boolean isMove) {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only after a login started by onOperationClick from this adapter's list. Other
		// request codes and cancelled results return false, so other listeners can handle them.
		if (mGiftInfo != null && isCurrentListAdapter(mGiftInfo)) {
			if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
				// The tap is replayed after a 1000 delay, using GiftManager's current position
				// that onOperationClick stored before login; returning true consumes the result.
				getActivity().postDelayed(new Runnable() { 
					@Override
					public void run() {
						GiftAdapter.this.doOperationClick(mGiftManager.getCurrPosition());
					}
				}, 1000);	
				
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void giftDataChanage(final int giftType) {
		List<GiftInfo> infos = null;
		switch (mGiftType) {
			case 1:
				infos = GiftManager.getInstance(getActivity()).getGiftAppListInfo(mCategoryId);
				break;

			case 2:
				infos = GiftManager.getInstance(getActivity()).getGiftGameListInfo(mCategoryId);
				break;
		}
		setData(infos);
		getActivity().post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	// Path node recorded when a list item is clicked; subclasses may override.
	public int getGifiItemOpNode(int adapterPosition){
		return 4849665;
	}
	
	/**
	 * The base version returns 0 for every action and adapter position; subclasses can override it
	 * to record specific path nodes.
	 */
	public int getGifiOpNode(int isObtain, int adapterPosition){
		return 0;
	}

}
