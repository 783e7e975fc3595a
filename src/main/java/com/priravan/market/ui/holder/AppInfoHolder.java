/*
 * Drives one app row in a list: it turns the download record and installed version of an app into
 * one of eleven display states (0 to 10), then sets the row's progress bar, status text, colors
 * and operation button to match. refreshState reads DownloadManager and AppManager, picks a state
 * and calls setState, which stores it and hands it to onState for drawing. The constructors and
 * setData run refreshState with mIsInitProgress raised, so the first draw of a row does not
 * animate its progress. The class also loads an official badge image through the shared loader and
 * icon cache. When asked to, it plays the corner decoration animation once per app id, using a
 * list passed in by the caller.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.LayerScene;

import java.util.List;

public class AppInfoHolder extends BaseAppItemHolder<AppInfo>{
	
	private static final String TAG = AppInfoHolder.class.getSimpleName();
	
	/**
	 * Current display state. It is -1 before the first refresh, and onState resets it to -1 when
	 * it meets an undefined state.
	 */
	protected int mState;
	private AppManager mAppMgr;
	private DownloadManager mDownloadMgr;
	/**
	 * True only while init or setData runs refreshState. onState reads it so that progress set
	 * during binding is drawn without animation.
	 */
	private boolean mIsInitProgress;
	/**
	 * Last state that onState fully handled. An undefined state leaves it unchanged.
	 */
	protected int lastState = -1;
	
	/**
	 * These three keys are the ones loadImages last requested. They are kept so the same keys can
	 * be cancelled later, even after getData starts returning a different item.
	 */
	private Object mOfficialKey;
	private Object mGiftKey;
	private Object mRecomKey;
	private DownloadRecommendWidgetHolder downRecomWidgetHolder;
	/**
	 * Becomes true only in the jumpType constructor, when jumpType is 33.
	 */
	private boolean isAnimation = false;
	/**
	 * Holds the aids whose decoration animation has already played. setIconDecorImage adds to this
	 * list, and the list belongs to the caller.
	 */
	private List<Long> displayedHolders;
	
	public AppInfoHolder(MarketBaseActivity context, ImageListAdapter adapter,
			AppInfo item) {
		super(context, adapter, item);
		// Both managers must be set before init, because init calls refreshState, which uses them.
		this.mAppMgr = AppManager.getInstance(context);
		this.mDownloadMgr = DownloadManager.getInstance(context);
		init();
	}
	
	public AppInfoHolder(MarketBaseActivity context, ImageListAdapter adapter,
			AppInfo item, boolean isShowProgressBar) {
		super(context, adapter, item, isShowProgressBar);
		this.mAppMgr = AppManager.getInstance(context);
		this.mDownloadMgr = DownloadManager.getInstance(context);
		init();
	}

	public AppInfoHolder(MarketBaseActivity context, ImageListAdapter adapter,
			AppInfo item, int jumpType, List<Long> displayedHolders) {
		// The delegated constructor has already run init by this point, so the first refresh
		// happens before isAnimation and displayedHolders are assigned.
		this(context, adapter, item);
		if (jumpType == 33){  //jumptype为33时添加动画效果
			isAnimation = true;
		}
		this.displayedHolders = displayedHolders;
	}
	
	public int getState() {
        return mState;
    }
	
	protected AppManager getAppManager(){
	    	return mAppMgr;
	    }
		
		protected boolean isInitProgress(){
			return mIsInitProgress;
		}
	
	@Override
    public int getDecorIconMarginLeft() {
        return getThemeResources().getDimensionPixelSize(R.dimen.list_decor_icon_padding_left);
    }

    public boolean decorAnimEnabled(){
        return isAnimation;
    }

	@Override
	public DownloadRecommendWidgetHolder getDownRecomWidgetHolder() {
		return downRecomWidgetHolder;
	}

	@Override
	public void setDownRecomWidgetHolder(
			DownloadRecommendWidgetHolder downRecomWidgetHolder) {
		this.downRecomWidgetHolder = downRecomWidgetHolder;
	}
	
	@Override
	public void setData(AppInfo data) {
		// resetProgress clears the bar left by the previously bound item before the new state is
		// drawn.
		super.setData(data);
		mIsInitProgress = true;
		resetProgress();
		refreshState();
		mIsInitProgress = false;
	}
	
	public void setState(int state) {
		setState(state, -1);
	}
	
	public void setState(int state, float progress) {
		setState(state, progress, false);
	}
	
	protected void setState(int state, boolean operationEnabled) {
        setState(state, -1, operationEnabled);
    }
	
	/**
	 * isChanged is read before mState is overwritten. onState uses it so that progress resets and
	 * button disabling happen only on a transition, not on every refresh of the same state.
	 */
	protected void setState(int state, float progress, boolean operationEnabled) {
		boolean isChanged = this.mState != state;
		this.mState = state;
		// The button is enabled first. onState may then disable it again for states 3 and 10.
		setOperationEnabled(operationEnabled);
		
		onState(state, isChanged, progress);
	}
	
	@Override
	public int getIconTopMargin() {
		return getActivity().getDimensionPixel(R.dimen.list_item_app_icon_top_margin);
	}

	private void init() {
	    // Starting at -1 means the first refreshState counts as a change for any valid state.
	    mState = -1;
		mIsInitProgress = true;
		refreshState();
		mIsInitProgress = false;
	}
	
	public void refreshState(){
		refreshState(null);
	}
		
	/**
	 * A null downloadState is looked up from DownloadManager. If it is still null, there is no
	 * download record and install status decides the state.
	 */
	public void refreshState(Integer downloadState){
		AppInfo data = getData();
		if(data == null){
			return;
		}
		long aid = data.getAid();
		String packageName = data.getPackageName();
		int appVersionCode = data.getAppVersionCode();
		if(downloadState == null){
			downloadState = mDownloadMgr.getDownloadState(aid);
		}
		
		// A null result means the package is not installed. installedVersion is compared, and so
		// unboxed, only after this is checked.
		Integer installedVersion = mAppMgr.getInstalledVersion(packageName);
		boolean isInstalled = (installedVersion != null);
		if (downloadState == null) {
			// With no download record: not installed gives 0. An older installed version gives 5,
			// and the same or newer gives 4. A historical-version item gives 0 in both installed
			// cases.
			if (isInstalled) {
				if (installedVersion < appVersionCode) {
				    if(data.isHistoricalVersion()){
                        setState(0, true);
				    }else{
				        setState(5, true);
				    }
				} else {
				    if(data.isHistoricalVersion()){
                        setState(0, true);
                    }else{
                        setState(4, true);
                    }
				}
			} else {
				setState(0, true);
			}
		} else {
			// Download codes map as follows: 1 to 1, 3 to 6, 2 to 7, 8 to 9 and 9 to 10. Code 5
			// gives 3 or 2, 6 gives 4 or 2, and 4 or 10 mostly give 8. Any other code leaves the
			// state unchanged.
			if (downloadState == 1) {
				setState(1, mDownloadMgr.getDownloadProgress(aid), true);
			} else if (downloadState == 3) {
				setState(6, mDownloadMgr.getDownloadProgress(aid), true);
			} else if (downloadState == 2) {
				setState(7, mDownloadMgr.getDownloadProgress(aid), true);
			} else if (downloadState == 5) {
				// A finished download shows installing (3) while the install is under way, and
				// install (2) otherwise.
				if (mDownloadMgr.isInstalling(aid)) {
					setState(3, true);
				} else {
					setState(2, true);
				}
			} else if (downloadState == 4
					|| downloadState == 10) {
				// Example: code 4 with version 3 installed and item version 5 gives 8. With
				// version 5 installed and a non-historical item, it gives 4 instead.
				if (isInstalled) {
					if (installedVersion < appVersionCode) {
						setState(8, mDownloadMgr.getDownloadProgress(aid), true);
					} else {
					    if(data.isHistoricalVersion()){
	                        setState(8, mDownloadMgr.getDownloadProgress(aid), true);
	                    }else{
	                        setState(4, mDownloadMgr.getDownloadProgress(aid), true);
	                    }
					}
				} else {
					setState(8, mDownloadMgr.getDownloadProgress(aid), true);
				}
			} else if (downloadState == 6) {
				if (isInstalled) {
					setState(4, true);
				} else {
					setState(2, true);
				}
			} else if (downloadState == 8) {
				setState(9, mDownloadMgr.getDownloadProgress(aid), true);
			} else if (downloadState == 9) {
				setState(10, mDownloadMgr.getDownloadProgress(aid), true);
			}
		}
	}

	/**
	 * The operation text and view are re-enabled on every call, so a disabling from state 3 or 10
	 * is cleared before the new state is drawn. Each case then sets visibility, texts, colors and
	 * a pro status. Only the default case skips the update of lastState.
	 */
	protected void onState(int state, boolean isChanged, float progress) {
		AppInfo data = getData();
		TextView operationTxt = getOperationTxt();
		if(operationTxt != null && getOperationView() != null){
			operationTxt.setDuplicateParentStateEnabled(true);
			operationTxt.setEnabled(true);
			getOperationView().setEnabled(true);
		}
		
		switch (state) {
		case 0:
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			if(isChanged){
				setProgress(0, false);
			}
			// Items whose appFrom is 2 show the item's own download text instead of a themed
			// string.
			if(data.getAppFrom() == 2){
				setOperationText(getData().getDownloadTxt());
				setProStatus(0);
			} else {
				if (data.hasPrivilege()) {
					setOperationText(getThemeResources().getString(R.string.privilege_download));
					setProStatus(1);
				} else {
					setOperationText(getThemeResources().getString(R.string.download));
					setProStatus(0);
				}
			}
			break;
		case 7:
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			DownloadManager dm = DownloadManager.getInstance(getActivity());
			setDowloadedInitialProgress(dm.getDeltaDownloadInitialProgress(getData().getAid()));
			// progress is a fraction turned into a percent, so 0.42 becomes 42. The bar animates
			// only outside initial binding.
			setProgress((int) (progress * 100), !mIsInitProgress);
			setMaxDownloadedProgress(data.getAppSize());
			// The second argument is true when the row stays in the same state across a refresh.
			setDownloadedSizeProgress(progress, !isChanged);
			nonSmoothForDownloadedPause();
			setRightProgressIndicator("等待中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.feature_waiting));
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			break;
		case 1:
			DownloadManager downloadManager = DownloadManager.getInstance(getActivity());
			float delta = downloadManager.getDeltaDownloadInitialProgress(getData().getAid());
			long appSize = data.getAppSize();
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setDowloadedInitialProgress(delta);
			// Animation is also skipped when progress still equals the delta initial progress, so
			// there is no movement to show.
			setProgress((int) (progress * 100), !mIsInitProgress && (delta != progress));
			setMaxDownloadedProgress(appSize);
			setDownloadedSizeProgress(progress, !isChanged);
			DownloadInfo downloadInfo = mDownloadMgr.getDownloadInfo(data.getAid());
			if (downloadInfo != null) {
			    setRightProgressIndicator(downloadInfo.getCurrentSpeed());
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.pause));
			setProStatus(0);
			break;
		case 2:
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			setOperationText(getThemeResources().getString(R.string.install));
			setRightProgressIndicator("下载完成");
			setRightProgressColor(getActivity().getThemeColor(R.color.item_content));
			setProStatus(1);
			break;
		case 6:
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			float pausedInitialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
			setDowloadedInitialProgress(pausedInitialProgress);
			int p = (int) (progress * 100);
			setProgress(p, !mIsInitProgress && (pausedInitialProgress != progress));
			setMaxDownloadedProgress(data.getAppSize());
			setDownloadedSizeProgress(progress, !isChanged);
			nonSmoothForDownloadedPause();
			nonSmoothForProgressBarPause();
			setRightProgressIndicator(getActivity().getString(R.string.download_paused));
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			// A suspended download takes priority over the storage error. In either case the right
			// indicator is cleared and the error text is shown in its place.
			if (DataPref.getInstance(getActivity()).isSuspendedDownload(data.getAid())) {
				setRightProgressIndicator("");
				setDownloadProgressErrorInfo(getActivity().getString(R.string.suspended_task_txt));
			} else {
				DownloadInfo pausedInfo = DownloadManager.getInstance(getActivity()).getDownloadInfo(data.getAid());
				// error type 9: not enough storage space
				if (pausedInfo != null && pausedInfo.getErrorType() == 9) {
					setRightProgressIndicator("");
					setDownloadProgressErrorInfo(getActivity().getString(R.string.no_space));
				}
			}
			// The operation button also shows the paused percent, set without animation.
			setOperationInitialProgress(pausedInitialProgress);
			setOperationProgress(p, false);
			setOperationText(getThemeResources().getString(R.string.resume));
			setProStatus(1);
			break;
		case 3:
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			setRightProgressIndicator("安装中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.installing));
			// The button is disabled only on entering the installing state.
			if(isChanged){
				if (operationTxt != null && getOperationView() != null) {
				    operationTxt.setDuplicateParentStateEnabled(false);
					operationTxt.setEnabled(false);
					getOperationView().setEnabled(false);
				}
			}
			setProStatus(1);
			break;
		case 4:
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			if(isChanged){
				setProgress(0, false);
			}
			setOperationText(getThemeResources().getString(R.string.open));
			setProStatus(2);
			break;
		case 5:
			setCenter_containerVisible(true);
			setProgressLayVisible(false);
			if(isChanged){
				setProgress(0, false);
			}
			setOperationText(getThemeResources().getString(R.string.update));
			setProStatus(0);
			break;
		case 9:
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setRightProgressIndicator("");
			setDownloadProgressErrorInfo("空间不足");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getThemeResources().getString(R.string.wait_to_check));
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			// The progress values are reapplied only when the row first enters state 9. Later
			// refreshes in this state keep the bar as it is.
			if(isChanged){
				float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
				setDowloadedInitialProgress(initialProgress);
				setProgress((int) (progress * 100), false);
				nonSmoothForDownloadedPause();
				nonSmoothForProgressBarPause();
			}			
			setProStatus(1);
			break;
		case 8:
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setRightProgressIndicator("下载失败");
			setRightProgressColor(getActivity().getColorRes(R.color.red));
			setOperationText(getThemeResources().getString(R.string.retry));
			// When the row first enters the failed state, the bar is filled to the last progress
			// and then resetProgress is called. Later refreshes in state 8 change only text and
			// colors.
			if(isChanged){
			    float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
                setDowloadedInitialProgress(initialProgress);
                setProgress((int) (progress * 100), !mIsInitProgress);
                setMaxDownloadedProgress(data.getAppSize());
				setDownloadedSizeProgress(progress, true);
				nonSmoothForDownloadedPause();
				resetProgress();
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(0);
			break;
		case 10:
			setCenter_containerVisible(false);
			setProgressLayVisible(true);
			setRightProgressIndicator("检查中");
			setRightProgressColor(getActivity().getColorRes(R.color.item_content));
			setOperationText(getActivity().getString(R.string.please_wait));
			// When the row first enters the checking state, the progress is frozen at its current
			// value and the button is disabled until another state re-enables it.
			if(isChanged){
			    float initialProgress = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(getData().getAid());
                setDowloadedInitialProgress(initialProgress);
                setProgress((int) (progress * 100), false);
                setMaxDownloadedProgress(data.getAppSize());
				setDownloadedSizeProgress(progress, true);
                nonSmoothForDownloadedPause();
                nonSmoothForProgressBarPause();
				if (operationTxt != null && getOperationView() != null) {
				    operationTxt.setDuplicateParentStateEnabled(false);
					operationTxt.setEnabled(false);
					getOperationView().setEnabled(false);
				}
			}
			setProgressTextColor(getActivity().getColorRes(R.color.item_content));
			setProStatus(-1);
			break;
		default:
			// An unknown state returns early, so lastState keeps the previous value.
			this.mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}
		lastState = state;
	}
	
	public boolean hasIndentification() {
        // getOfficialKey maps an empty URL to null. The result therefore depends on whether the
        // item has a non-empty official icon URL.
        return !StringUtils.isEmpty((CharSequence)getOfficialKey());
	}
	
	@Override
	public void loadImages() {
		// Earlier requests are cancelled before the keys are recomputed from the current data.
		// Without this, a load started for a recycled row's old item could complete into this row.
		mLoader.cancel(mOfficialKey, this);
		mLoader.cancel(mGiftKey, this);
		mLoader.cancel(mRecomKey, this);
		clearIdentifieImage();
		mOfficialKey = getOfficialKey();
		mGiftKey = getGiftKey();
		mRecomKey = getRecomKey();
		Drawable image = getCachedImage(mOfficialKey);
		if (image == null) {
			// The badge is cleared before the async load starts, so no earlier badge stays visible
			// while loading.
			setOfficialImage(null);
			mLoader.load(mOfficialKey, this);
		} else {
			setOfficialImage(image);
		}
		// The gift and recommend keys are only looked up in the cache here. The returned drawables
		// are not used, and no load is started for them.
		getCachedImage(mGiftKey);
		getCachedImage(mRecomKey);
		super.loadImages();
	}
	
	@Override
	public Object getIconKey() {
	    String iconUrl = getData().getIconUrl();
	    // An empty URL becomes a null key, while a null URL passes through as null.
	    if ("".equals(iconUrl)) {
	        return null;
	    }
	    return iconUrl;
	}
	
	@Override
	public Object getDecorKey() {
        String cornerIconUrl = getData().getCornerIconUrl();
        if ("".equals(cornerIconUrl)) {
            return null;
        }
        return cornerIconUrl;
    }
	
	@Override
    public String getIconGifUrl() {
        return getData().getIconGifUrl();
    }

	public Object getOfficialKey() {
	    String officialIconUrl = getData().getOfficialIconUrl();
        if ("".equals(officialIconUrl)) {
            return null;
        }
        return officialIconUrl;
	}
	
	public Object getGiftKey() {
        String giftIconUrl = getData().getGiftIconUrl();
        if ("".equals(giftIconUrl)) {
            return null;
        }
        return giftIconUrl;
    }
	
	public Object getRecomKey() {
        String recomUrl = getData().getRecomUrl();
        if ("".equals(recomUrl)) {
            return null;
        }
        return recomUrl;
    }
	
	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mOfficialKey, this);
		mLoader.cancel(mGiftKey, this);
		mLoader.cancel(mRecomKey, this);
		super.cancelLoadImages();
	}
	
	@Override
	public Drawable getCachedImage(Object key) {
		// Official and gif keys use the icon memory cache, and every other key is left to the
		// superclass.
		if (key != null && (key.equals(getOfficialKey()) || key.equals(getIconGifUrl()))) {
            return ImageMemCache.getIcon(key);
        }
		return super.getCachedImage(key);
	}
	
	@Override
	public void onLoadComplete(Object key, Drawable image) {
		// The key is assumed non-null here. A match stores the image in the icon cache and shows
		// it as the official badge.
		if (key.equals(getOfficialKey())) {
				ImageMemCache.putIcon(key, image);
				// keepIcon is given the finished official drawable right after it is put in the
				// icon cache.
				ImageMemCache.keepIcon(image);
			setOfficialImage(image);
		} else {
			super.onLoadComplete(key, image);
		}
	}
	
	@Override
	public boolean onLoadStart(Object key) {
		// Returning true for the official key lets its load proceed without consulting the
		// superclass.
		if (key.equals(getOfficialKey()))
			return true;
		return super.onLoadStart(key);
	}
	
	@Override
	public Drawable loadInBackground(Object key) {
		// A gif key is loaded through the gif path. Any other key is looked up first in a local
		// file named by the decimal string of its hashCode, and is downloaded only when no local
		// copy exists.
		if(key.equals(getIconGifUrl())){
	         return getGifIcon(getIconGifUrl(), AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
		}
		else{
			String Filekey = String.valueOf(key.hashCode());
			// Only the main icon key uses the item image type. Official, gift, recommend and decor
			// keys use the default type.
			Drawable image = AsyncImageLoader.loadLocalImage(getActivity(), Filekey, false,key.equals(getIconKey())?AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD: AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
			if (image != null)
				return image;
			// The cast holds for keys made by the getters here, since each of them returns either
			// a String or null.
			String url = (String) key;
			return AsyncImageLoader.downloadImage(getActivity(), Filekey, url, false,key.equals(getIconKey())?AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD: AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
		}
	}
	
	@Override
	public boolean showProgress() {
		return true;
	}
	
	@Override
	protected boolean operationCenterInParent() {
		return false;
	}
	
    @Override
    public void setIconDecorImage(LayerScene operationProgress, Drawable image,
            boolean successful, AppInfo item) {
        // With animation on, the first image for an aid records the aid and plays the animation.
        // Later images for the same aid are shown without animation, marked as already animated.
        if (operationProgress != null) {
            if ((isAnimation&&image != null) ) {
                if(!displayedHolders.contains(item.getAid())){  //如果集合中此id不存在，则添加
                    displayedHolders.add(item.getAid());
                    operationProgress.setAnimationed(false);
                    operationProgress.setForegroundDrawable(image, true);
                }else{  //不添加id,不启动动画
                    operationProgress.setAnimationed(true);
                    operationProgress.setForegroundDrawable(image, false);
                }
            } else {
                operationProgress.setForegroundDrawable(image, false);
            }
        }
    }
	
}
