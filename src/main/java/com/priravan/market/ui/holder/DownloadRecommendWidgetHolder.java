/*
 * Shows an in-row "others also downloaded" panel of up to four recommended apps below a list item,
 * with a title tip and a change control that cycles through groups of results. When the shared
 * DownloadRecommInfo holds no apps, a background task pages through the recommendation protocol
 * and collects up to sixteen apps that are neither installed nor already downloaded. Once at least
 * four are collected, the task builds or rebinds the child cells, notifies the listeners and
 * registers for download, install and package events. Those events are routed to the matching
 * child cell on the UI thread. The recommendation list and its current group position live in
 * DownloadRecommInfo, which the owner can share and keep between bindings.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.async.UIBackgroundTask;
import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.net.protocol.DownloadRecomendProtocol;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketImageView;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadRecommendWidgetHolder extends BaseHolder<AppInfo>
		implements DownloadManager.DownloadObserver,
		AppManager.PackageObserver, DownloadManager.InstallObserver, ImageItem,
		android.view.View.OnClickListener {
	/**
	 * Called after a background load has left at least four apps and the child cells have been
	 * built or rebound, with the same info object the panel now shows.
	 */
	public interface OnDownloadRecommState{
		public void onDownloadRecommExpand(DownloadRecommInfo appRecomInfo);
	}
	
	/**
	 * Called after a successful background load, before the cells are rebuilt or rebound, with
	 * this holder's position, the source aid and the refreshed info, so the owner can keep the
	 * result for later bindings.
	 */
	public interface DownRecommendRefreshListener{
		public void OnDownRecommendRefresh(int pos,long aid,DownloadRecommInfo info); 
	}
	
	private RelativeLayout mRootView;
	
	private LinearLayout mContainer;

	/**
	 * The background task, the click handlers and the observer callbacks read the activity through
	 * this reference and stop when it has been collected.
	 */
	private WeakReference<MarketBaseActivity> mWrAct;

	private DownloadRecommInfo mRecommInfo;

	private AppInfo mItemApp;
	
	private OnDownloadRecommState mListener;
	
	private View mLoading;
	
	/**
	 * The enclosing row holder; each child cell reports its displayed state from it.
	 */
	private BaseHolder mHolder;

	private ImageListAdapter mAdapter;

	private UIBackgroundTask<Void, Void, Void> mTask;

	private long mAid;

	private String mPkgName;

	/**
	 * Child cells in display order; at most four are created, and setupItemHolder binds the
	 * current group into them by index, so it needs all four to exist.
	 */
	private List<UserDownOtherHolder> mHolders = new ArrayList<UserDownOtherHolder>();
	
	private TextView mTxtTitle;
	
	private View divider;
	
	private ImageView mChangeImg; 
	
	private TextView mChangeTxt;
	
	/**
	 * Built once, on the first setupItemHolder call that finds no delegate yet, and never
	 * recomputed afterwards.
	 */
	private Rect changeTxtBounds; 
	
	private TouchDelegate tdForChange;  
	private Animation rotateAnimation; 
	
	/**
	 * False from the start to the end of the rotation, so a click during a running spin still
	 * changes the group but does not restart the animation.
	 */
	private boolean animationOver=true;
	
	private DownRecommendRefreshListener downRecommendListener;
	 

	/**
	 * The enclosing row holder and adapter must be set before init, because the child cells it may
	 * create use both; the rotation is prepared last.
	 */
	public DownloadRecommendWidgetHolder(MarketBaseActivity activity,
			BaseHolder holder,
			ImageListAdapter adapter, AppInfo appInfo) {
		super(activity, null, adapter);
		this.mHolder = holder;
		this.mAdapter = adapter;
		
		init(activity, appInfo);
		initAnim();
	}

	
	private void initAnim(){ 
		// One full turn about the view's own centre in 500 ms.
		rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() { 
			@Override
			public void onAnimationStart(Animation animation) {
				animationOver = false;
			}  
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			} 
			@Override
			public void onAnimationEnd(Animation animation) {
				animationOver = true;
				// Puts back the normal refresh drawable that onClick swapped for the pressed one
				// when the spin began.
				mChangeImg.setImageDrawable(getActivity().getThemeDrawable(R.drawable.btn_refresh));
			}
		});
	} 

	/**
	 * With null data nothing is built, so the root view and the change controls stay null and
	 * getRootView returns null. Otherwise the layout is built, and the apps are either shown at
	 * once or loaded in the background.
	 */
	private void init(MarketBaseActivity activity, AppInfo data) {
		if (data == null)
			return;
        
		mItemApp = data;
		        
        // The root is placed inside a list row, so a press on the row would otherwise also
        // highlight this panel.
        mRootView = new RelativeLayout(getActivity()){
        	@Override
        	public void setPressed(boolean pressed) {
        		if (pressed) {
					if (getParent() instanceof View) {
						final View p = (View) getParent();
						// make it non-pressed if parent is pressed
						if (p.isPressed()) return;
					}
				}
        		
        		// A release always passes through, so the panel never stays pressed after the
        		// parent lets go.
        		super.setPressed(pressed);
        	}
        };
		mWrAct = new WeakReference<MarketBaseActivity>(activity);
		mContainer = new LinearLayout(activity);
		mContainer.setPadding(0, 0, 0, activity.dip2px(8));

		// The aid and package name here identify the app whose recommendations are requested; the
		// task reads them when it runs, so loadProtocol can change them first.
		mRecommInfo = data.getDownRecInfo();
		if (mRecommInfo != null) {
			mAid = mRecommInfo.getAid();
			mPkgName = mRecommInfo.getPkgName();
		}
		
		// Taken once, on the calling thread, and attached to every page request the task makes.
		final String path = PathAnalysis.getPath();
		mTask = new UIBackgroundTask<Void, Void, Void>() {

			@Override
			protected boolean match(Object... params) {
				return false;
			}

			@Override
			protected Void doInBackground() {
				MarketBaseActivity act = mWrAct.get();
				if (act == null) {
					return null;
				}

				DownloadRecommInfo info ;         

				int totalPage = 10;
				// The shared list is cleared before paging, so a load replaces earlier results
				// instead of adding to them.
				if(mRecommInfo != null && mRecommInfo.getApps() != null ){  
					mRecommInfo.getApps().clear();
				} 
				List<AppInfo> apps;
				// Pages of 16 start at offsets 0, 16, 32 and so on up to 144, ten requests at
				// most; a short page simply moves on to the next offset.
				for (int i = 0, index = 0; i < totalPage; i++, index += 16) {
					info = new DownloadRecommInfo();
					DownloadRecomendProtocol p = new DownloadRecomendProtocol(
							act);
					p.setPath(path);
					int code = p.setInput(mAid, mPkgName, index, 16, data)
							.setOutput(info).request();
					// Any non-200 response ends the whole load at once; apps already gathered from
					// earlier pages are kept and judged in onPostExecute.
					if (code != HttpURLConnection.HTTP_OK) {
						return null;
					}else{
						if (mRecommInfo != null) {
							mRecommInfo.setTips(info.getTips());
						} 
						apps = info.getApps();
						for(int j=0;j < apps.size();j++){
							AppInfo app = apps.get(j);
							boolean installed = AppManager.getInstance(act)
									.isInstalled(app.getPackageName(),
											app.getAppVersionCode(), true);

							DownloadInfo downloadinfo = DownloadManager
									.getInstance(act).getDownloadInfo(
											app.getAid());
							boolean downloaded = downloadinfo != null;
							// Apps already installed at this version or already known to the
							// download manager are never offered again.
							if (installed || downloaded) {
								continue;
							} 
							if(mRecommInfo!=null && mRecommInfo.getApps()!=null && isUnique(mRecommInfo.getApps(),app)){
								// The list is capped at sixteen: the first new unique app that
								// arrives when sixteen are held ends the load early, and
								// duplicates are skipped before this check.
								if (mRecommInfo.getApps().size()<16) {
									mRecommInfo.getApps().add(app);
								}else{
									return null; 
								}
							}
						}
					} 
				}

				return null;
			}
			
			/** 判断列表中是否还没有相同 aid 的应用 */
			private boolean isUnique(List<AppInfo> baseApps,AppInfo app){
	            List<AppInfo> currAppList = new ArrayList<AppInfo>(baseApps);  
	            for (AppInfo info : currAppList) {
					if(info != null){
						if(info.getAid()==app.getAid()){
							return false;
						} 
					}  
				}  
	            return true ;
			} 

			@Override
			protected void onProgressUpdate(Void... values) {

			}

			@Override
			protected void onPostExecute(Void result) {
				if (mRecommInfo == null) {
					return;
				}
				List<AppInfo> apps = mRecommInfo.getApps();
				// With fewer than four apps a full row cannot be filled, so the whole panel is
				// hidden instead.
				if (apps == null || apps.size() < 4) {
					mRootView.setVisibility(View.GONE);
					return;
				}
				if(downRecommendListener != null){
					downRecommendListener.OnDownRecommendRefresh(getPosition(), mAid, mRecommInfo);
				}
				// Old cells and their views are dropped first, so a repeated load does not add a
				// second set of cells to the container.
				mHolders.clear();
				mContainer.removeAllViews();
				initDownloadRecommendWidgetChild();
				
				if(mListener!=null){
					mListener.onDownloadRecommExpand(mRecommInfo);
				}
				
				// Observers are registered only after cells exist, because every event is resolved
				// against mHolders.
				registerObserver();
			} 
		}; 
		
		RelativeLayout.LayoutParams lp;
		mTxtTitle = new TextView(activity);
		mTxtTitle.setTextColor(activity.getThemeColor(R.color.detail_softinfo_text));
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimensionPixel(R.dimen.text_size_16_pt)); 
		// The id lets the cell container be placed below the title through the BELOW rule.
		mTxtTitle.setId(1);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		lp.topMargin = activity.dip2px(5);
		lp.leftMargin = activity.dip2px(12);
		lp.bottomMargin = activity.dip2px(5);
		mRootView.addView(mTxtTitle,lp);
		
		LinearLayout changeLayout = new LinearLayout(activity);
		changeLayout.setGravity(Gravity.CENTER_VERTICAL);
		changeLayout.setOrientation(LinearLayout.HORIZONTAL);
		 
		mChangeImg = new ImageView(activity);
		mChangeImg.setId(20);
		mChangeImg.setImageDrawable(activity.getThemeDrawable(R.drawable.btn_refresh));
		mChangeImg.setVisibility(View.GONE);
		// The icon and the label copy the pressed state of changeLayout, so the whole change area
		// highlights together when it is tapped.
		mChangeImg.setDuplicateParentStateEnabled(true); 
		int imgSize = activity.getDimensionPixel(R.dimen.search_hotkey_icon_size); 
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imgSize, imgSize);
		llp.rightMargin = activity.dip2px(6);
		changeLayout.addView(mChangeImg,llp);
		
		mChangeTxt = new TextView(activity);
		mChangeTxt.setId(10);
		mChangeTxt.setText("换一换");
		mChangeTxt.setVisibility(View.INVISIBLE);
		mChangeTxt.setTextColor(activity.getThemeColorStateList(R.color.change_txt));
		mChangeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimensionPixel(R.dimen.text_size_16_pt)); 
		mChangeTxt.setDuplicateParentStateEnabled(true);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		changeLayout.addView(mChangeTxt,llp); 
		changeLayout.setPadding(0, activity.dip2px(5), activity.dip2px(12), activity.dip2px(5));
		// Tapping anywhere in the change area reaches onClick of this holder, which moves to the
		// next group.
		changeLayout.setOnClickListener(this);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  activity.dip2px(30));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRootView.addView(changeLayout, lp);
		
		
		
		divider = new View(activity);
		divider.setBackgroundResource(R.drawable.divider);
		divider.setId(2);
		divider.setVisibility(View.GONE);
		// A one-pixel line along the top edge, hidden until a title tip is shown.
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRootView.addView(divider, lp); 
		 
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		lp.addRule( RelativeLayout.CENTER_IN_PARENT );
		 
		mLoading = createLoadingView();
		mRootView.addView(mLoading, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,mTxtTitle.getId());
		mRootView.addView(mContainer,lp);
		// The container stays hidden while the loading spinner shows; only building or binding the
		// cells reveals it.
		mContainer.setVisibility(View.GONE);
		
		// Nothing is loaded when the item has no recommendation info; apps already present are
		// shown directly without a request.
		if (mRecommInfo != null) {
			List<AppInfo> apps = mRecommInfo.getApps();
			if (apps == null || apps.size() == 0) { 
				AsyncContentLoader.getInstance().addTask(mTask);
			} else {
				initDownloadRecommendWidgetChild();
			} 
		}
	}

	
	/**
	 * 获取下载推荐的数据
	 */
	public DownloadRecommInfo getDownloadRecommInfo(){
		return mRecommInfo;
	}
	
	public void setOnDownRecommendListener(DownRecommendRefreshListener listener){
		this.downRecommendListener = listener;
	}
	
	private boolean mBlockLayout = false;
	
	
	public void blockLayoutRequest(){
		mBlockLayout = true;
	}
	
	public void unblockLayoutRequest(){
		mBlockLayout = false;
	}
	
	
	/**
	 * 设置下载推荐数据，当前组为空时重新加载
	 * @param appInfo
	 */
	public void setDownloadRecommInfo(AppInfo appInfo) { 
		if(appInfo == null || appInfo.getDownRecInfo() == null){
			return;
		}
		mRecommInfo = appInfo.getDownRecInfo();
		mItemApp = appInfo;
		// getCurrentGroup, not the whole list, is the slice that is shown in the cells.
		List<AppInfo> apps = mRecommInfo.getCurrentGroup(); 
		if (apps == null || apps.size() == 0) { 
			
			// Only the spinner stays visible while the new group is fetched.
			setProgressLoadingVisibility(true);
			setDividerVisibility(false);
			setImgChangeVisibility(false);
			setTxtTitleVisibility(false);
			setHolderContainerVisibility(false);
			 
			mAid = mRecommInfo.getAid();
			mPkgName = mRecommInfo.getPkgName();
			
			final String path = PathAnalysis.getPath();
			// Same paging and filtering as the task built in init, but on success it rebinds the
			// existing cells through setupItemHolder instead of creating new ones.
			mTask = new UIBackgroundTask<Void, Void, Void>() {
				@Override
				protected boolean match(Object... params) {
					return false;
				}

				@Override
				protected Void doInBackground() {
					MarketBaseActivity act = mWrAct.get();
					if (act == null) {
						return null;
					}

					DownloadRecommInfo info ;         

					int totalPage = 10;
					List<AppInfo> apps;
					mRecommInfo.getApps().clear();
					for (int i = 0, index = 0; i < totalPage; i++, index += 16) { 
						info = new DownloadRecommInfo();
						DownloadRecomendProtocol p = new DownloadRecomendProtocol(
								act);
						p.setPath(path);
						int code = p.setInput(mAid, mPkgName, index, 16, appInfo)
								.setOutput(info).request();
						if (code != HttpURLConnection.HTTP_OK) {
							return null;
						}else{ 
							mRecommInfo.setTips(info.getTips()); 
							apps = info.getApps();
							for(int j=0;j < apps.size();j++){
								AppInfo app = apps.get(j);
								boolean installed = AppManager.getInstance(act)
										.isInstalled(app.getPackageName(),
												app.getAppVersionCode(), true);

								DownloadInfo downloadinfo = DownloadManager
										.getInstance(act).getDownloadInfo(
												app.getAid());
								boolean downloaded = downloadinfo != null;
								if (installed || downloaded) {
									continue;
								} 
								// The info is known to be non-null here, so unlike the init task
								// no null checks guard the shared list.
								if(isUnique(mRecommInfo.getApps(),app)){
									if (mRecommInfo.getApps().size()<16) {
										mRecommInfo.getApps().add(app);
									}else{
										return null; 
									}
								}
							}
						} 
					}

					return null;
				}
				
				/** 判断列表中是否还没有相同 aid 的应用 */
				private boolean isUnique(List<AppInfo> baseApps,AppInfo app){
		            List<AppInfo> currAppList = new ArrayList<AppInfo>(baseApps);  
		            for (AppInfo info : currAppList) {
						if(info != null){
							if(info.getAid()==app.getAid()){
								return false;
							} 
						}  
					}  
		            return true ;
				} 

				@Override
				protected void onProgressUpdate(Void... values) {

				}

				@Override
				protected void onPostExecute(Void result) {
					// The four-app threshold here is checked against the whole list, and the group
					// then shown comes from getCurrentGroup.
					List<AppInfo> apps = mRecommInfo.getApps();
					if (apps == null || apps.size() < 4) {
						mRootView.setVisibility(View.GONE);
						return;
					}
					if(downRecommendListener != null){
						downRecommendListener.OnDownRecommendRefresh(getPosition(), mAid, mRecommInfo);
					}
					setupItemHolder(mRecommInfo);
					
					if(mListener!=null){
						mListener.onDownloadRecommExpand(mRecommInfo);
					}
					
					registerObserver();
				} 
			}; 
			AsyncContentLoader.getInstance().addTask(mTask);
			 
		} else {
			if (null != mRecommInfo) {
				setupItemHolder(mRecommInfo);
			}
		}
	}
	
	public void setDownloadRecommStateListener(OnDownloadRecommState listener){
		this.mListener = listener;
	}
	
	/**
	 * All three observers are added together, and unregisterObserver removes the same three; each
	 * successful load calls this again.
	 */
	public void registerObserver() {  
		DownloadManager.getInstance(mWrAct.get()).registerDownloadObserver(this);
		AppManager.getInstance(mWrAct.get()).registerPackageObserver(this);
		DownloadManager.getInstance(mWrAct.get()).registerInstallObserver(this);
	}

	public void unregisterObserver() {
		DownloadManager.getInstance(mWrAct.get()).unregisterDownloadObserver(
				this);
		AppManager.getInstance(mWrAct.get()).unregisterPackageObserver(this);
		DownloadManager.getInstance(mWrAct.get()).unregisterInstallObserver(
				this);
	}

	/**
	 * The current task reads mAid and mPkgName when it runs, so setting them before queueing makes
	 * it request recommendations for the new app.
	 */
	public void loadProtocol(long aid, String pkgName) {
		this.mAid = aid;
		this.mPkgName = pkgName;
		AsyncContentLoader.getInstance().addTask(mTask);
	}
	
	public void refreshTheme() {
		MarketBaseActivity act = mWrAct.get();
		if (act == null)
			return;
		if (mAdapter == null || mHolders == null) {
			return;
		}
	}
	
	public void refreshAppSize() {
		MarketBaseActivity act = mWrAct.get();
		if (act == null)
			return;
		if (mAdapter == null || mHolders == null) {
			return;
		}
	}

	private void refreshItem(long aid) {
		refreshItem(aid, null, false);
	}

	/**
	 * Handles only the first cell whose app has this aid. The state is refreshed later on the UI
	 * thread, because observer callbacks may arrive off it.
	 */
	private void refreshItem(long aid, final Integer newState,
			final boolean forceRefresh) {
		final MarketBaseActivity act = (MarketBaseActivity) mWrAct.get();
		if (act == null)
			return;
		if (mAdapter == null || mHolders == null) {
			return;
		}
		// The loop walks a copy, so cells rebuilt by a finishing load do not disturb the
		// iteration.
		final List<UserDownOtherHolder> currViewList = new ArrayList<UserDownOtherHolder>(
				mHolders);
		for (final UserDownOtherHolder tempHolder : currViewList) {
			if (tempHolder.getData().getAid() == aid) {
				// The posted task checks the adapter again, since it runs after this method has
				// returned.
				act.post(new Runnable() {
					@Override
					public void run() {
						if (mAdapter == null)
							return;
						tempHolder.refreshState(newState);
						if (forceRefresh) {
							if (Build.VERSION.SDK_INT >= 11) { 
							}
						}
					}
				});
				break;
			}
		}
	}

	private void refreshItem(String pkgName) {
		refreshItem(pkgName, null, false);
	}

	/**
	 * Same lookup keyed by package name instead of aid, walking mHolders directly; package events
	 * carry no aid.
	 */
	private void refreshItem(String pkgName, final Integer newState,
			final boolean forceRefresh) {
		final MarketBaseActivity act = (MarketBaseActivity) mWrAct.get();
		if (act == null)
			return;
		if (mAdapter == null || mHolders == null) {
			return;
		}
		for (final UserDownOtherHolder tempHolder : mHolders) {
			if (tempHolder.getData().getPackageName().equals(pkgName)) {
				act.post(new Runnable() {
					@Override
					public void run() {
						if (mAdapter == null)
							return;
						tempHolder.refreshState(newState);
						if (forceRefresh) {
							if (Build.VERSION.SDK_INT >= 11) { 
							}
						}
					}
				});
				break;
			}
		}
	}

	@Override
	public void onDownloadCreated(DownloadInfo download) {
		refreshItem(download.getAid(), null, true);
	}

	@Override
	public void onDownloadStateChanged(long[] aids, int stateCode,
			int resultCode) {
		// Only the first aid of the array is refreshed, with the new state code and the force flag
		// set.
		for (long aid : aids) {
			refreshItem(aid, stateCode, true);
			break;
		}
	}

	@Override
	public void onDownloadProgressed(long aid, long current, long total) {
		refreshItem(aid);
	}

	@Override
	public void onDownloadDeleted(long[] aids) {
		// Only the first deleted aid is refreshed.
		for (long aid : aids) {
			refreshItem(aid);
			break;
		}
	}

	@Override
	public void onPackageAdded(PackageInfo pkg, boolean upgrade) {
		refreshItem(pkg.packageName);
	}

	@Override
	public void onPackageRemoved(String pkgName, boolean upgrade) {
		refreshItem(pkgName);
	}

	@Override
	public void onInstallStart(long aid) {
		refreshItem(aid);
	}

	/**
	 * A successful install is left to the package-added event, which refreshes the cell by package
	 * name; only a failed install refreshes here.
	 */
	@Override
	public void onInstallEnd(long aid, boolean result) { 
		if (!result)
			refreshItem(aid);
	}

	@Override
	public void onInstallCancel(long aid) {
		refreshItem(aid);
	}
	 
	
	/**
	 * Rebinds the existing cells to the current group without creating views. An empty group shows
	 * the spinner; fewer than four cells means the panel was never built, so nothing is bound.
	 */
	public void setupItemHolder(DownloadRecommInfo info){
		if(info == null){
			return;
		}
		List<AppInfo> currAppList = info.getCurrentGroup();
		if(currAppList == null){
			return;
		}
		
		// Binding works on a copy of the group, so a reload that changes the shared lists cannot
		// disturb this loop.
		List<AppInfo> apps = new ArrayList<AppInfo>(currAppList);  
		if (apps == null || apps.size() == 0) { 
			setProgressLoadingVisibility(true);
			setDividerVisibility(false);
			setImgChangeVisibility(false);
			setTxtTitleVisibility(false);
			setHolderContainerVisibility(false);
			return;
		}
		if(mHolders==null || mHolders.size() < 4){
			return;
		} 
		setProgressLoadingVisibility(false);
		setDividerVisibility(true);
		setImgChangeVisibility(true);
		setTxtTitleVisibility(true);
		setHolderContainerVisibility(true); 
		
		UserDownOtherHolder holder;
		AppInfo tempInfo;
		int count=0; 
		// Binds at most four apps: with a group of six, the counter reaches five on the fifth app
		// and the loop stops, so the cells at indices 0 to 3 are filled. A null entry uses up a
		// slot and leaves the cell at that index showing its previous app.
		for(int i = 0;i < apps.size();i++){
			count++;
			if(count > 4)
				break;
			holder = mHolders.get(i);
			tempInfo = apps.get(i);
			if(tempInfo!=null){
				holder.setData(tempInfo);
				// The app records its slot in the row, from 0 to 3, and the cell gets the same
				// position.
				tempInfo.setSrcPosition(i);
				holder.setPosition(i);
				
				holder.setAppNameColor(getActivity().getThemeColor(R.color.general_rule_c_5));
				holder.setAppNameSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_2));
				holder.setAppNameText(tempInfo.getAppName());
				holder.loadImages();  
				final AppInfo info1 = apps.get(i);
				holder.getRootView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MarketBaseActivity act = (MarketBaseActivity) mWrAct.get();
						if (act == null)
							return;
						PathAnalysis.append(393217L);
						AdsAnalyze.getInstance().clicked(info1);
						// Apps whose source is 2 open the third-party detail page; all others open
						// the details screen with data type 1.
						if(info1.getAppFrom() == 2){
							AppInfoListAdapter.enterThirdWapDetail(mActivity, info1);
						}else{
							Intent intent = new Intent(act, AppDetailsActivity.class);
							intent.putExtra("EXTRA_DATA_TYPE", 1);
							intent.putExtra("EXTRA_DATA", info1);
							act.startActivity(intent);
						}						
					}
				});
			}
		}
		
		// The title tip matches the group now shown; with an empty tip, the title and the change
		// controls keep their current visibility.
		DownloadRecommInfo recommInfo = mRecommInfo;
		int index = recommInfo.getCurrentGroupPosition();
		String text = recommInfo.getTipByIndex(index);
		if(!StringUtils.isEmpty(text)){ 
			mTxtTitle.setText(text);
			setTxtTitleVisibility(true);
			setDividerVisibility(true);
			setImgChangeVisibility(true);
		} 
		
		// The bounds take the title's current layout edges widened by 12 dp, with the top taken
		// from this holder's root; taps inside them go to the title. They are computed only once.
		if(tdForChange == null){  
			int bound = getActivity().dip2px(12);
			changeTxtBounds = new Rect();   
			changeTxtBounds.left = mTxtTitle.getLeft() - bound ; 
			changeTxtBounds.top =	getRootView().getTop() - bound;
			changeTxtBounds.right = mTxtTitle.getRight() + bound;
			changeTxtBounds.bottom = mTxtTitle.getBaseline() + bound;

			tdForChange = new TouchDelegate(changeTxtBounds, mTxtTitle); 
			mRootView.setTouchDelegate(tdForChange);
		} 
	}
	
	/**
	 * Each visibility helper checks its view for null and brackets the change with
	 * blockLayoutRequest and unblockLayoutRequest.
	 */
	private void setProgressLoadingVisibility(boolean visibility){
		if(mLoading!=null){
			blockLayoutRequest();
			mLoading.setVisibility(visibility?View.VISIBLE:View.GONE);
			unblockLayoutRequest();
		}
	}
	
	/**
	 * The change label always follows the title, so the change area shows only when a title can be
	 * shown.
	 */
	private void setTxtTitleVisibility(boolean visibility){
		if(mTxtTitle!=null){
			blockLayoutRequest();
			mTxtTitle.setVisibility(visibility?View.VISIBLE:View.GONE);
			mChangeTxt.setVisibility(visibility?View.VISIBLE:View.GONE);
			unblockLayoutRequest();
		}
	}
	
	private void setDividerVisibility(boolean visibility){
		if(divider!=null){
			boolean v = visibility;
			if(mItemApp != null){ 
				// The value passed in is overridden here, so the divider stays hidden in that case
				// even when the title is shown.
				if(mItemApp.isHitItem() && getActivity() instanceof SearchActivity){ //屏蔽搜索结果命中项的分割线
					v = false;
				} 
			}
			
			blockLayoutRequest();
			divider.setVisibility(v?View.VISIBLE:View.GONE);
			unblockLayoutRequest();
		}
	}
	
	private void setImgChangeVisibility(boolean visibility){
		if(mChangeImg!=null){
			blockLayoutRequest();
			mChangeImg.setVisibility(visibility?View.VISIBLE:View.GONE);
			unblockLayoutRequest();
		}
	}
	
	private void setHolderContainerVisibility(boolean visibility){
		if(mContainer != null){
			blockLayoutRequest();
			mContainer.setVisibility(visibility?View.VISIBLE:View.GONE);
			unblockLayoutRequest();
		}
	}
	
	/**将各项图标刷新为默认图标*/
	public void refreshDownloadHolderIcon(){
		MarketBaseActivity act = mWrAct.get(); 
		if(act == null || mHolders ==null || mHolders.size() <= 0){
			return;
		}
		
		for(int i = 0; i < mHolders.size();i++){
			UserDownOtherHolder holder = mHolders.get(i);
			if(holder!=null){
				holder.refreshIcon(act.getResDrawable(R.drawable.ic_app_default), true); 
			}
		}
	}
	
	/**
	 * Builds new cells from the first four entries of the full list; a null entry uses up a slot
	 * without a cell, so [A, null, B, C, D] yields cells for A, B and C only. It also shows the
	 * root, which an earlier short load may have hidden.
	 */
	private void initDownloadRecommendWidgetChild() {
        MarketBaseActivity act = mWrAct.get();
        if(act == null || mRecommInfo.getApps()==null)return; 
        mRootView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp;
        List<AppInfo> apps = mRecommInfo.getApps(); 
        UserDownOtherHolder holder;
        int count=0;
        for(int i = 0;i < apps.size();i++){
        	count++;
			if(count > 4)
				break;
			final AppInfo tempInfo = apps.get(i);
			if(tempInfo != null){
				// Each cell is a UserDownOtherHolder of type 1, changed only for this panel as
				// below.
				holder = new UserDownOtherHolder(act, tempInfo, 1, mAdapter) { 
					{
						// up to two lines across the cell, so that a name of two words shows whole
						mAppName.setSingleLine(false);
						mAppName.setMaxLines(2);
					}

					@Override
					protected int getAppNameWidth() {
						return LayoutParams.MATCH_PARENT;
					}

					// Action type 0 reports 393218 and type 5 reports 393219 as the click node;
					// any other type keeps the node from the superclass.
					@Override
					protected int getOperationClickNode(int type) {
						int mUserOptNode = super.getOperationClickNode(type);
						switch (type) {
						case 0:
							mUserOptNode = 393218;
							break;
						case 5:
							mUserOptNode = 393219;
						default:
							break;
						}
						return mUserOptNode;
					}
					
					// A cell counts as displayed exactly when its enclosing row holder is.
					@Override
					public boolean isDisplayed() {
						return mHolder.isDisplayed();
					} 
					
					@Override
					protected boolean filterRepeatGetHolder() {
						return false;
					}
				}; 
				mHolders.add(holder);
				holder.getRootView().setTag(holder);
				holder.refreshState(null);
				
				holder.setAppNameColor(getActivity().getThemeColor(R.color.general_rule_c_5));
				holder.setAppNameSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.general_rule_f_2));
				holder.setAppNameText(tempInfo.getAppName());
				holder.setPosition(i); 
				holder.loadImages();
				// Zero width with weight 1 gives each created cell an equal share of the row's
				// width.
				lp = new LinearLayout.LayoutParams(0,  LayoutParams.WRAP_CONTENT);
				lp.weight = 1.0f; 
				mContainer.addView(holder.getRootView(),lp);
				holder.setData(tempInfo); 
				holder.getRootView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MarketBaseActivity act = (MarketBaseActivity) mWrAct.get();
						if (act == null)
							return;
						PathAnalysis.append(393217L);
						AdsAnalyze.getInstance().clicked(tempInfo);
						// WiFi 可用且 optFlg 非 0 时交由 AdsManager 处理
						if(Connectivity.getInstance(mActivity).isWifiConnected()
								&& Connectivity.getInstance(mActivity).isWifiAvailable())
						{
							if(tempInfo.getOptFlg()!=0)
							{
								AdsManager.getInstance(getActivity()).processAppListApp(tempInfo, LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
							}
							else 
							{
								if(tempInfo.getAppFrom() == 2){
									AppInfoListAdapter.enterThirdWapDetail(mActivity, tempInfo);
								}else{
									Intent intent = new Intent(act, AppDetailsActivity.class);
									intent.putExtra("EXTRA_DATA_TYPE", 1);
									intent.putExtra("EXTRA_DATA", tempInfo);
									act.startActivity(intent);
								}
							}
						}
						else {
							if(tempInfo.getAppFrom() == 2){
								AppInfoListAdapter.enterThirdWapDetail(mActivity, tempInfo);
							}else{
								Intent intent = new Intent(act, AppDetailsActivity.class);
								intent.putExtra("EXTRA_DATA_TYPE", 1);
								intent.putExtra("EXTRA_DATA", tempInfo);
								act.startActivity(intent);
							}
						}
					}
				});
			}
		}
        DownloadRecommInfo recommInfo = mRecommInfo;
		int index = recommInfo.getCurrentGroupPosition();
		String text = recommInfo.getTipByIndex(index);
		if(!StringUtils.isEmpty(text)){ 
			mTxtTitle.setText(text);
			setTxtTitleVisibility(true);
			setDividerVisibility(true);
			setImgChangeVisibility(true);
		}  

		// The spinner goes and the cells appear even when the tip is empty, leaving the title and
		// change area hidden.
		setProgressLoadingVisibility(false);
		setHolderContainerVisibility(true);
	}

	@Override
	public void refreshGifState() {
		if(mHolders != null){
			for(UserDownOtherHolder holder : mHolders){
			    if(holder != null){
			        holder.refreshGifState();
			    }
			}  
		}  
	}
	 
	/**
	 * Returns null once the activity has been collected. Otherwise it returns the themed spinner
	 * image, centred horizontally in a vertical LinearLayout.
	 */
	public View createLoadingView() {
		MarketBaseActivity act = mWrAct.get();
		if (act == null)
			return null; 
		MarketImageView imgView = new MarketImageView(getActivity());
		imgView.setImageDrawable(act.getThemeDrawable(R.drawable.spinner));    
		 
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);  
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		ll.addView(imgView, lp); 
		return ll; 
	} 
	
	 
	@Override
	public void cancelLoadImages() {
	}

	 
 
	@Override
	public void loadImages() { 
	}

	@Override
	public View getRootView() {
		return mRootView;
	} 
	
	@Override
	public void onClick(View v) {
		 if(mRecommInfo != null){ 
			  BehaviorAnalyze.getInstance(MarketApplication.getApplication()).set("LOCAL_V6000_NEW", 5);
			  mRecommInfo.nextGroupForIndex();  
			  setupItemHolder(mRecommInfo); 
		 }  
		 // The pressed icon is shown for the length of one spin; the animation end listener
		 // restores the normal one.
		 if(animationOver){
			 mChangeImg.setImageDrawable(getActivity().getThemeDrawable(R.drawable.btn_refresh_pressed));
			 mChangeImg.clearAnimation(); 
		 	 mChangeImg.startAnimation(rotateAnimation); 
		 }
	} 
}
