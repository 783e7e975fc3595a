/*
 * Shows one favorite app in a list row and keeps its action area in step with the app's download
 * and install status. updateState reads the task state from the shared DownloadManager (or takes
 * one passed in) and the installed version from AppManager, maps them to a display state id, and
 * hands that id through setStateWithProgress to applyState. applyState then switches the inherited
 * progress, status, time and visibility widgets to match that id. The updating flag is held true
 * around data binding and refresh, and some states set it; its inverse is passed as the second
 * argument of setSecondProgressValue. Clicks on the two bottom buttons go to an
 * OnStateActionListener as action 0 or 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

import java.util.ArrayList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

public class FavoriteItemView extends AppItemHolder implements
		View.OnClickListener {

	/**
	 * The two bottom buttons; onClick matches the clicked view against them by identity.
	 */
	private RelativeLayout leftButton;
	private RelativeLayout rightButton;
	/**
	 * Holds the left indicator at index 0 and the right one at index 1; it stays null until
	 * createBottomView runs.
	 */
	private List<View> indicatorViews;
	private DownloadManager downloadManager;

	/**
	 * Receives action 0 for the left bottom button and 1 for the right one, along with the row
	 * that was clicked.
	 */
	public static interface OnStateActionListener {
		public void onAction(int actionId, FavoriteItemView itemView);
	}

	public FavoriteItemView(MarketBaseActivity activity,
			AdapterHost adapterHost, FavoritesInfo info) {
		
		super(activity, adapterHost, info);
		// The download manager is fetched before initDefaults, because the first refresh inside it
		// asks the manager for the task state.
		downloadManager = DownloadManager.getInstance(activity);
		initDefaults();
	}

	@Override
	public void setData(Object data) {
		// The cast means any data other than a FavoritesInfo throws ClassCastException.
		bindData((FavoritesInfo) data);
	}

	public int getCurrentState() {
		return currentState;
	}

	private OnStateActionListener listener;

	/**
	 * Id of the last state that applyState handled; it stays -1 until one is handled.
	 */
	private int displayState = -1;
	private int previousState = -1;
	/**
	 * -1 means no state has been applied yet, or the last id passed to applyState was undefined.
	 */
	protected int currentState;
	/**
	 * True during binding and refresh, and set by several states in applyState; passed inverted to
	 * setSecondProgressValue.
	 */
	private boolean updating;

	/**
	 * The icon URL is the only loader key; the larger image URL is served separately in
	 * getLoadingDrawable.
	 */
	@Override
	public Object getPrimaryKey() {
		return ((FavoritesInfo) getData3()).getIconUrl();
	}

	@Override
	public String getImageUrl() {
		return ((FavoritesInfo) getData3()).getImageUrl();
	}

	public void bindData(FavoritesInfo info) {
		
		// The new info is stored before refresh, so updateState reads the new app's id, package
		// and version.
		super.setData(info);
		updating = true;
		refresh();
		updating = false;
	}

	@Override
	public void setIndicatorVisible(int index, boolean enable) {
		
		// Indexes outside 0..1 are ignored, and so is a null entry when the inflated layout lacks
		// that indicator.
		if ((index >= 0) && (index < indicatorViews.size())) {
			View indicatorView = indicatorViews.get(index);
			if (indicatorView != null) {
				indicatorView.setVisibility(enable ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void hideInfoViews() {
		
		if (getPrimaryInfoView() != null) {
			getPrimaryInfoView().setVisibility(View.GONE);
		}
		
		if (getSecondaryInfoView() != null) {
			getSecondaryInfoView().setVisibility(View.GONE);
		}
	}

	protected void setStateNoProgress(int stateId, boolean animate) {
		setStateWithProgress(stateId, -1.0F, animate);
	}

	protected void setStateWithProgress(int stateId, float progress,
			boolean animate) {
		
		// The change test runs before currentState is overwritten; applyState receives it as its
		// animate argument, so repeated progress updates within one state pass false.
		boolean stateChanged = currentState != stateId;
		currentState = stateId;
		applyState(stateId, stateChanged, progress);
	}

	private void initDefaults() {
		// currentState starts at -1 so the first state from refresh counts as a change, and that
		// first refresh runs with updating set.
		currentState = -1;
		updating = true;
		resetProgress();
		refresh();
		updating = false;
		hideBadges();
		setSwitchState(false);
		setInfoWidth(-1);
	}

	public void refresh() {
		updateState(null);
	}

	@Override
	public View createBottomView() {
		
		// The layout has three indicators; the center one is hidden so only the two tied to the
		// buttons can show.
		View bottomView = View.inflate(getContext3(), 2131427488, null);
		if (bottomView != null) {
			
			indicatorViews = new ArrayList(2);
			leftButton = (RelativeLayout) bottomView.findViewById(R.id.view_layout_button_left);
			leftButton.setOnClickListener(this);
			
			rightButton = (RelativeLayout) bottomView.findViewById(R.id.view_layout_button_right);
			rightButton.setOnClickListener(this);
			
			indicatorViews.add(bottomView.findViewById(R.id.view_layout_indicator_left));
			indicatorViews.add(bottomView.findViewById(R.id.view_layout_indicator_right));
			bottomView.findViewById(R.id.view_layout_indicator_center).setVisibility(View.GONE);
			
		}

		return bottomView;
	}

	@Override
	public View createLeftView() {
		
		// Moves the inherited container below the header; adding ABOVE with anchor 0 clears any
		// earlier ABOVE rule, and the margins are then 8 dp above and 15 dp below.
		RelativeLayout leftView = (RelativeLayout) super.createLeftView();
		
		if (null != leftView) {

			RelativeLayout containerLayout = getContainerLayout();
			if ((containerLayout != null)&& (containerLayout.getLayoutParams() != null)) {

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerLayout
						.getLayoutParams();
				if (layoutParams != null) {
					
					layoutParams.addRule(RelativeLayout.BELOW,
							R.id.header_container);
					layoutParams.addRule(RelativeLayout.ABOVE, 0);
					layoutParams.topMargin = ResourceHelper.dpToPx(8.0F);
					layoutParams.bottomMargin = ResourceHelper
							.dpToPx(15.0F);
				}
			}

		}
		
		return leftView;
	}

	@Override
	public void onClick(View view) {
		// The parent class handles the click first; after that a left or right button click is
		// forwarded only when a listener is set.
		super.onClick(view);

		
		if (view == leftButton) {
			if (listener != null) {
				listener.onAction(0, this);
			}
		}

		else if (view == rightButton) {
			if (listener != null) {
				listener.onAction(1, this);
			}
		}
	}

	public void setOnStateActionListener(OnStateActionListener _listener) {
		listener = _listener;
	}

	/**
	 * A non-null stateId replaces the download manager lookup; task states 1, 3, 2, 8 and 9 map to
	 * display states 1, 6, 7, 9 and 10 with progress, and any unlisted task state leaves the row
	 * unchanged.
	 */
	public void updateState(Integer stateId) {
		
		FavoritesInfo info = (FavoritesInfo) getData3();
		if (info == null) {
			return;
		}

		long aid = info.getAid();
		String packageName = info.getPackageName();
		int newVersionCode = info.getVersionCode();
		DownloadManager downloadManager = this.downloadManager;
		Integer taskState;
		if (stateId == null) {
			taskState = downloadManager.getDownloadState(aid);
		} else {
			taskState = stateId;
		}

		Integer installedVersion = AppManager.getInstance((Context) getActivity6())
				.getInstalledVersion(packageName);
		boolean isInstalled = (installedVersion != null);
		String adaptiveState = info.getAdaptiveState();

		// no download task for this app
		if (taskState == null) {
			// With no task, an adaptive state of "0" wins over the version check: not installed
			// gives 12, installed gives 11.
			if (("0".equals(adaptiveState)) && (!isInstalled)) {
				setStateNoProgress(12, true);
			} 
			
			else if (isInstalled) {
				if ("0".equals(adaptiveState)) {
					setStateNoProgress(11, true);
				} else if (installedVersion < newVersionCode) {
					setStateNoProgress(5, true);
				} else {
					setStateNoProgress(4, true);
				}
			} 
			
			else {
				setStateNoProgress(0, true);
			}
		}
		
		else if (taskState == 1) {
			setStateWithProgress(1, downloadManager.getDownloadProgress(aid), true);
		} 
		
		else if (taskState == 3) {
			setStateWithProgress(6, downloadManager.getDownloadProgress(aid), true);
		} 
		
		else if (taskState == 2) {
			setStateWithProgress(7, downloadManager.getDownloadProgress(aid), true);
		} 
		
		else if (taskState == 5) {
			
			// A finished download (task state 5) shows 3 while the manager reports it installing,
			// otherwise 2.
			if (downloadManager.isInstalling(aid)) {
				setStateNoProgress(3, true);
			} else {
				setStateNoProgress(2, true);
			}
		} 
		
		else if (taskState == 6) {
			
			// Task state 6 shows 4 once the package is installed, otherwise 2.
			if (isInstalled) {
				setStateNoProgress(4, true);
			} else {
				setStateNoProgress(2, true);
			}
		}
		
		else if (taskState == 10) {
			setStateNoProgress(13, true);
		}
		
		else if (taskState == 4) {
			
			// A task in state 4 follows the same adaptive-state rule as the no-task branch, but
			// reports progress and uses 8 where that branch uses 5 or 0.
			if (("0".equals(adaptiveState)) && (!isInstalled)) {
				setStateNoProgress(12, true);
			} 
			
			else if (isInstalled) {
				if ("0".equals(adaptiveState)) {
					setStateNoProgress(11, true);
				} else if (installedVersion < newVersionCode) {
					setStateWithProgress(8, 
							downloadManager.getDownloadProgress(aid), true);
				} 
				
				else {
					boolean isHistoricalVersion = info.isHistoricalVersion();
					// An up-to-date install still shows 8 when the item is a historical version,
					// otherwise 4.
					int idx = !isHistoricalVersion ? 4 : 8;
					setStateWithProgress(idx,
							downloadManager.getDownloadProgress(aid), true);
				}
			} 
			
			else {
				setStateWithProgress(8,
						downloadManager.getDownloadProgress(aid), true);
			}
		}
		
		else if (taskState == 8) {
			setStateWithProgress(9, 
					downloadManager.getDownloadProgress(aid), true);
		} 
		
		else if (taskState == 9) {
			setStateWithProgress(10,
					downloadManager.getDownloadProgress(aid), true);
		}
	}

	protected void applyState(int stateId, boolean animate, float ratio) {

		
		// The bound data is cast to AppInfo here and to FavoritesInfo in the cases; ratio is the
		// progress given to setStateWithProgress, or -1 when setStateNoProgress was used.
		AppInfo appInfo = (AppInfo) getData3();
		// Looked up once for the whole switch and may be null; only case 1 reads it, for the speed
		// text.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(
						appInfo.getAid());
		switch (stateId) {
		
		default:
			// An undefined id resets currentState and returns before displayState is updated.
			currentState = -1;
			Logger.error("Undefined state " + stateId);
			return;

		case 0:
			setTabVisible(true);
			setExtraVisible(false);
			setPriceVisible(true);
			setInfoVisible(true);
			// When getIsShowBanner returns 2, the item's own description replaces the standard
			// status text.
			if (((FavoritesInfo) getData3()).getIsShowBanner() == 2) {
				setStatusText(((FavoritesInfo) getData3()).getDescription());
			} else {
				setStatusText(getResources2().getString(
						2131558923));
			}

			if (animate) {
				setTimeVisible(false);
				resetProgress();
			}

			setStatusStyle(0);
			setBottomVisible(true);
			break;

		case 1: {
			setTabVisible(false);
			setExtraVisible(true);
			setPriceVisible(false);
			setInfoVisible(false);
			// Two values drive the display: the manager's progress feeds the second bar and the
			// circle, while ratio gives the percent, e.g. ratio 0.456 becomes (int) 45.6 = 45.
			float progress = DownloadManager.getInstance(this.getActivity6())
					.getDownloadProgress(((FavoritesInfo) getData3()).getAid());
			FileSizeFormatter.formatSize(appInfo.getTotalSize());
			long totalSize = appInfo.getTotalSize();
			setSecondProgress(progress);
			setSecondProgressValue((int) (100.0F * ratio), !updating);
			setProgressMax(totalSize);
			setCircleProgress(progress);
			setCircleValue(ratio, !animate);
			if (downloadInfo != null) {
				setDetailText(downloadInfo.getSpeed());
			}

			setDetailColor(this.getActivity6().getColorRes(2131099890));
			setStatusText(getResources2().getString(2131559338));
			setStatusStyle(0);
			setProgressTextColor2(this.getActivity6().getColorRes(2131099890));
			setBottomVisible(false);
			break;
		}

		case 2:
			setTabVisible(true);
			setInfoVisible(true);
			setExtraVisible(false);
			setPriceVisible(true);
			setStatusText(this.getActivity6().getString(2131559091));

			if (animate) {
				setTimeVisible(false);
				// States 2 to 5 set updating when they are entered and leave it set until bindData
				// or initDefaults clears it.
				updating = true;
			}

			setStatusStyle(1);
			setBottomVisible(true);
			break;

		case 3:
			setSecondProgress(DownloadManager.getInstance(getActivity6()).getDownloadProgress(((FavoritesInfo) getData3()).getAid()));
			setSecondProgressValue(100, false);
			setStatusText(this.getActivity6().getString(2131559107));
			setDetailText("");
			setDetailColor(getActivity6().getColorRes(2131099890));
			setTabVisible(true);
			setExtraVisible(false);
			setPriceVisible(true);
			setInfoVisible(true);
			if (animate) {
				updating = true;
			}
			setStatusStyle(1);
			setBottomVisible(true);
			break;

		case 4:
			setTabVisible(true);
			setExtraVisible(false);
			setPriceVisible(true);
			setInfoVisible(true);
			setStatusText(this.getActivity6().getString(2131559330));

			if (animate) {
				setTimeVisible(false);
				updating = true;
			}
			setStatusStyle(2);
			setBottomVisible(true);
			break;

		case 5:
			setTabVisible(true);
			setExtraVisible(false);
			setPriceVisible(true);
			setInfoVisible(true);
			setStatusText(this.getActivity6().getString(2131559718));
			if (animate) {
				updating = true;
				setTimeVisible(false);
			}
			setStatusStyle(0);
			setBottomVisible(true);
			break;

		case 6: {
			setTabVisible(false);
			setExtraVisible(true);
			setPriceVisible(false);
			setInfoVisible(false);
			float progress = DownloadManager.getInstance(getActivity6()).getDownloadProgress(((FavoritesInfo) getData3()).getAid());
			setSecondProgress(progress);
			// The same percent feeds both the second progress value and the main progress value.
			int percent = (int) (100.0F * ratio);
			setSecondProgressValue(percent, !updating);
			setProgressMax(appInfo.getTotalSize());
			setCircleProgress(progress);
			setCircleValue(ratio, !animate);
			resetCircle();
			resetProgressInfo();
			setDetailText(getActivity6().getString(2131558929));
			setDetailColor(getActivity6().getColorRes(2131099890));
			// An app in the install queue, or one whose task is in state 9, gets an empty detail
			// text and a title from a different string.
			if (InstallQueue.getInstance(getActivity6()).contains(appInfo.getAid())) {
				setDetailText("");
				setTitle(getActivity6().getString(2131559524));
			} else {
				DownloadInfo taskInfo = DownloadManager.getInstance(getActivity6()).getDownloadInfo(appInfo.getAid());
				if (taskInfo != null && taskInfo.getState() == 9) {
					setDetailText("");
					setTitle(getActivity6().getString(2131559269));
				}
			}
			setDownloadedProgress(progress);
			setProgressValue(percent, false);
			setStatusText(getResources2().getString(2131559432));
			Logger.error("mDownloadProgress " + downloadProgress.getVisibility() + ", mDownloadedSize "
					+ downloadedSize.getVisibility() + ", mProgressLay " + progressLay.getVisibility()
					+ ", mTxtCenterProgressRightInfo " + txtCenterProgressRightInfo.getVisibility());
			setStatusStyle(1);
			setBottomVisible(false);
			break;
		}

		case 7: {
			setTabVisible(false);
			setExtraVisible(true);
			setPriceVisible(false);
			setProgressTextColor2(getActivity6().getColorRes(2131099890));
			setStatusText(getResources2().getString(2131558964));
			long totalSize = appInfo.getTotalSize();
			float progress = DownloadManager.getInstance(getActivity6()).getDownloadProgress(((FavoritesInfo) getData3()).getAid());
			FileSizeFormatter.formatSize(appInfo.getTotalSize());
			setSecondProgress(progress);
			setSecondProgressValue((int) (100.0F * ratio), !updating);
			setProgressMax(totalSize);
			setProgressMax(appInfo.getTotalSize());
			setCircleProgress(progress);
			setCircleValue(ratio, !animate);
			resetCircle();
			setDetailText("\u7b49\u5f85\u4e2d");
			setDetailColor(getActivity6().getColorRes(2131099890));
			setStatusStyle(0);
			setBottomVisible(false);
			break;
		}

		case 8:
			setTabVisible(false);
			setExtraVisible(true);
			setPriceVisible(false);
			setProgressTextColor2(getActivity6().getColorRes(2131099890));
			setDetailText("\u4e0b\u8f7d\u5931\u8d25");
			setDetailColor(getActivity6().getColorRes(2131099966));
			setStatusText(getResources2().getString(2131559433));
			// On entry to this state the progress bar and circle are refreshed and reset; while
			// the state is repeated only the texts and colors are set.
			if (animate) {
				appInfo.getTotalSize();
				float progress = DownloadManager.getInstance(getActivity6()).getDownloadProgress(((FavoritesInfo) getData3()).getAid());
				setSecondProgress(progress);
				setSecondProgressValue((int) (100.0F * ratio), !updating);
				setProgressMax(appInfo.getTotalSize());
				setCircleProgress(progress);
				setCircleValue(ratio, true);
				resetCircle();
				resetProgress();
			}
			setStatusStyle(0);
			setBottomVisible(false);
			break;

		case 9:
			setTabVisible(false);
			setExtraVisible(true);
			setPriceVisible(false);
			setProgressTextColor2(getActivity6().getColorRes(2131099890));
			setSecondProgress(DownloadManager.getInstance(getActivity6()).getDownloadProgress(((FavoritesInfo) getData3()).getAid()));
			// Here the percent comes straight from the manager's progress rather than ratio, e.g.
			// progress 0.3 gives 30.
			setSecondProgressValue((int) (100.0F * downloadManager.getDownloadProgress(((FavoritesInfo) getData3()).getAid())), false);
			setDetailText("");
			setTitle("\u7a7a\u95f4\u4e0d\u8db3");
			setDetailColor(getActivity6().getColorRes(2131099890));
			setStatusText(getResources2().getString(2131559774));
			
			if (animate) {
				setTimeVisible(false);
			}
			setStatusStyle(1);
			setBottomVisible(false);
			break;

		case 10:
			setProgressMax(appInfo.getTotalSize());
			setSecondProgress(DownloadManager.getInstance(getActivity6()).getDownloadProgress(((FavoritesInfo) getData3()).getAid()));
			setCircleValue(ratio, !animate);
			setSecondProgressValue((int) (100.0F * downloadManager.getDownloadProgress(((FavoritesInfo) getData3()).getAid())), false);
			setStatusText(getActivity6().getString(2131558629));
			setDetailText(getActivity6().getString(2131558629));
			setDetailColor(getActivity6().getColorRes(2131099890));
			setTabVisible(false);
			setExtraVisible(true);
			setPriceVisible(false);
			setTimeVisible(true);
			setBottomVisible(false);
			setProgressTextColor2(getActivity6().getColorRes(2131099890));
			setStatusStyle(-1);
			break;

		case 11:
			setTabVisible(true);
			setExtraVisible(false);
			setPriceVisible(true);
			setStatusText(getResources2().getString(2131559330));
			if (animate) {
				
				setTimeVisible(false);
			}
			
			setStatusStyle(2);
			setBottomVisible(true);
			break;

		case 12:
			setTabVisible(true);
			setExtraVisible(false);
			setPriceVisible(true);
			setStatusText(getResources2().getString(2131558923));
			if (animate) {
				setTimeVisible(false);
			}
			setStatusStyle(0);
			setBottomVisible(true);
			break;

		// Reached through setStateNoProgress, so ratio is -1 when it reaches setCircleValue; it
		// also sets updating on every call, changed or not.
		case 13:
			setStatusText(getActivity6().getString(2131559433));
			setDetailText(getActivity6().getString(2131558921));
			setDetailColor(getActivity6().getColorRes(2131099966));
			setPriceVisible(false);
			setExtraVisible(true);
			setInfoVisible(false);
			updating = true;
			setTimeVisible(true);
			setTimeColor(getActivity6().getThemeColor(2131099911));
			setProgressMax(appInfo.getTotalSize());
			setSecondProgress(DownloadManager.getInstance(getActivity6()).getDownloadProgress(((FavoritesInfo) getData3()).getAid()));
			setCircleValue(ratio, !animate);
			setSecondProgressValue((int) (100.0F * downloadManager.getDownloadProgress(((FavoritesInfo) getData3()).getAid())), false);
			setStatusStyle(0);
			setBottomVisible(false);
			setProgressTextColor2(getActivity6().getColorRes(2131099890));
			break;
			
		}
		
		// Recorded only for ids that a case handled.
		displayState = stateId;
	}

	@Override
	public Drawable getLoadingDrawable(Object key) {
		
		// Expects a non-null String key; the image URL goes through loadDrawable, any other key is
		// tried as a local file named by its hashCode, then by a cached URL load.
		if (key.equals(getImageUrl())) {
			return loadDrawable(getImageUrl(), ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD);
		}
		
		String str = String.valueOf(key.hashCode());
		Drawable cachedDrawable = loadLocalDrawable(str);
		if (cachedDrawable != null) {
			return cachedDrawable;
		}
		return ImageLoader4.loadUrlDrawableCached(getActivity6(), str,
				(String) key, false, ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD);
	}

	/**
	 * Returns null when no path is found, the file is missing, decoding yields nothing, or
	 * decoding runs out of memory (which is logged).
	 */
	private Drawable loadLocalDrawable(String key) {

		String str = StorageDirs.getIconFilePath(getActivity6(),
				key);
		if ((str == null) || (!FileUtil.fileExists(str))) {
			return null;
		}

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(str);
		} catch (OutOfMemoryError e) {
			Logger.exception(e);
		}

		if (bitmap != null) {
			return new BitmapDrawable(getActivity6().getResources(),
					bitmap);
		} else {
			return null;

		}
	}

	@Override
	public RotateButton createRotateButton() {
		
		RotateButton button = new RotateButton(this.getActivity6());
		button.setImageResource(2131230833);
		// The button starts with its arrow not pointing up.
		button.setIsUpArrow(false);
		
		return button;
	}

	@Override
	public boolean hasCircleProgress() {
		return true;
	}

	@Override
	public Object getSecondaryKey() {
		// This row has no secondary image key, so the icon URL and the image URL are the only
		// pictures it loads.
		return null;
	}
}
