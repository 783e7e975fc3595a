/*
 * Builds and drives one list row for an app: a static or GIF icon, labels taken from an inflated
 * layout, and a right-hand action button with a progress overlay layered over it.
 * applyDownloadState reads the task code from DownloadManager and the installed version from
 * AppManager, turns them into a row state from 0 to 10, and updateStateUi redraws the button text,
 * button style, subtitle and progress bars for that state. Most setters wrap their view changes in
 * getPageSize and getPrefetchOffset. These set and clear layoutLocked, so once the root has been
 * laid out it skips requestLayout while a change is under way. Clicks on the action container are
 * passed to the AppItemListener.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.control.DownloadManager;

public class AppDownloadView extends BaseItem implements View.OnClickListener {
	
	/**
	 * Current row state code from 0 to 10, or -1 after updateStateUi meets an unknown code;
	 * getDataCount returns it.
	 */
	protected int state;
	protected AppItemListener listener;
	/**
	 * True only while bindAppInfo runs refreshState; the progress calls in updateStateUi check it
	 * so a fresh bind draws without animation.
	 */
	private boolean updating;
	protected TextView titleView;
	protected RatingBar ratingBar;
	private RelativeLayout actionContainer;
	protected TextView subtitleView;
	protected TextView summaryView;
	protected TextView badgeView;
	protected TextView extraView;
	/**
	 * Icon URL object from the last animated setIcon call; setIcon compares it by reference, not
	 * with equals.
	 */
	private Object lastIconKey;
	private View rootLayout;
	private View[] dividers;
	
	private View iconGroup;
	private View normalIcon;
	private View selectedIcon;
	private IconView iconView;
	private GifImageView gifIconView;
	
	protected TextView sizeView;
	protected TextView nameView;
	protected TextView nameShadowView;
	protected RelativeLayout progressContainer;
	protected RelativeLayout progressPanel;
	protected CenterProgressBar downloadProgress;
	protected MarketProgressBar installProgress;
	protected MarketProgressBar overlayProgress;
	private TextView actionText;
	/**
	 * While true, the root RelativeLayout drops requestLayout calls, but only after its first
	 * onLayout.
	 */
	private boolean layoutLocked = false;
	private int pendingState = 0;
	/**
	 * State drawn by the previous updateStateUi call, or -1 before the first one; case 1 checks it
	 * for 8.
	 */
	private int lastState = -1;
	private ListItemController parentCallback;
	private AppManager appManager;
	private DownloadManager downloadManager;
	
	/**
	 * buildViews runs before the two managers are fetched, so nothing it calls may use appManager
	 * or downloadManager. The callback is null-checked and told to show progress before any view
	 * exists.
	 */
	public AppDownloadView(MarketBaseActivity activity, AppInfo data, ListItemController callback) {
		super(activity, data);
		parentCallback = callback;
		if (parentCallback != null) {
			parentCallback.setProgressVisible(true);
		}
		buildViews();
		appManager = AppManager.getInstance((Context) activity);
		downloadManager = DownloadManager.getInstance(activity);
	}
	
	public View getRootLayout() {
		return rootLayout;
	}
	
	@Override
	public void bindData(Object data) {
		bindAppInfo((AppInfo) data);
	}
	
	/**
	 * Returns the state code, not a count of items.
	 */
	public int getDataCount() {
		return state;
	}
	
	public void setListener(AppItemListener listener) {
		this.listener = listener;
	}
	
	/**
	 * lock layout stage
	 */
	public void getPageSize() {
		layoutLocked = true;
	}
	
	/**
	 * unlock layout stage
	 */
	public void getPrefetchOffset() {
		layoutLocked = false;
	}
	
	/**
	 * Builds the row in code. The static and GIF icons sit stacked at the top left in one 53dp
	 * square, the action container is aligned right, and the inflated label block fills the space
	 * between them. The two thin progress bars are created only when getBottomOverlayCount returns
	 * true.
	 */
	private void buildViews() {
		RelativeLayout.LayoutParams lp;
		// Lets every requestLayout through before the first layout; after that, calls made while
		// layoutLocked is set are dropped, so a batch of setter changes does not relayout the row
		// each time.
		RelativeLayout itemRoot = new RelativeLayout(getActivity()) {
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut || !layoutLocked) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				laidOut = true;
				super.onLayout(changed, l, t, r, b);
			}
		};
		// Unlike the root, this view drops every requestLayout after its first layout, whatever
		// layoutLocked says; its size comes from fixed 53dp layout params.
		iconView = new IconView(getActivity()) {
			
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				laidOut = true;
				super.onLayout(changed, l, t, r, b);
			}
		};
		iconView.setId(R.id.item_icon);
		iconView.setDefaultResource(R.drawable.ic_default);
		int iconSize = getActivity().dpToPx(53.0F);
		lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		itemRoot.addView(iconView, lp);
		
		// Same rule as iconView: after the first layout no relayout is requested, and setFixedSize
		// gives it the same 53dp square.
		gifIconView = new GifImageView(getActivity()){
		    private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut) {
				    super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				laidOut = true;
				super.onLayout(changed, l, t, r, b);
			}
		};
		gifIconView.setId(R.id.item_icon_gif);
		gifIconView.setFixedSize(iconSize, iconSize);
		lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		itemRoot.addView(gifIconView, lp);
		
		// Ignores a press while the parent row is itself pressed, so pressing the row does not
		// also highlight the button. actionText and overlayProgress copy this container's drawable
		// state through setDuplicateParentStateEnabled.
		actionContainer = new RelativeLayout(getContext()) {
			@Override
			public void setPressed(boolean pressed) {
				if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}
		};
		actionContainer.setGravity(Gravity.CENTER);
		actionContainer.setId(R.id.item_action_container);
		actionText = new TextView(getContext());
		actionText.setGravity(Gravity.CENTER);
		actionText.setBackgroundDrawable(getActivity().getThemeDrawable(R.attr.appListItemButtonMain));
		actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.content_txt_size_big));
		actionText.setDuplicateParentStateEnabled(true);
		actionText.setTextColor(getActivity().getThemeColorStateList(R.attr.appListItemClickableTextColor));
		lp = new RelativeLayout.LayoutParams(getActivity().getThemeDimenPixelSize(R.attr.appListItemButtonWidth),
				getActivity().getThemeDimenPixelSize(R.attr.appListItemButtonHeight));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		actionContainer.addView(actionText, lp);
		overlayProgress = new MarketProgressBar(getActivity());
		overlayProgress.setBackgroundDrawable(getActivity().getThemeDrawable(R.attr.appListItemButtonClickableBackground));
		// Sets both the initial and the scaled overlay progress to zero before the overlay is
		// first shown.
		getMaxCount();
		overlayProgress.setProgressTextSize(getActivity().getThemeDimenPixelSize(R.attr.appListItemButtonTextSize));
		overlayProgress.setProgressTextColor(getActivity().getThemeColor(R.attr.appListItemClickableTextColor));
		overlayProgress.setDuplicateParentStateEnabled(true);
		// INVISIBLE rather than GONE, so the hidden overlay still keeps its place in the button
		// area.
		setProgressVisible(false);
		lp = new RelativeLayout.LayoutParams(getActivity().getThemeDimenPixelSize(R.attr.appListItemButtonWidth),
				getActivity().getThemeDimenPixelSize(R.attr.appListItemButtonHeight));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		actionContainer.addView(overlayProgress, lp);
		actionContainer.setOnClickListener(this);
		// Width comes from the theme and height equals the icon size. The label block below is
		// placed LEFT_OF this id.
		lp = new RelativeLayout.LayoutParams(getActivity().getThemeDimenPixelSize(R.attr.appListItemButtonContainerWidth), iconSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.leftMargin = getActivity().dpToPx(5.0F);
		itemRoot.addView(actionContainer, lp);
		
		// inflate other parts
		View other = findViewById2(R.layout.app_download_item_label);
		iconGroup = other.findViewById(R.id.item_select_group);
		normalIcon = other.findViewById(R.id.item_select_normal);
		selectedIcon = other.findViewById(R.id.item_select_selected);
		titleView = (TextView) other.findViewById(R.id.item_title);
		titleView.setTypeface(Typeface.DEFAULT);
		sizeView = (TextView) other.findViewById(R.id.item_size);
		ratingBar = (RatingBar) other.findViewById(R.id.item_load_more);
		// The bar found under item_load_more starts INVISIBLE.
		setLoadMoreEnabled(false);
		if (subtitleView != null) {
			subtitleView.setEllipsize(TextUtils.TruncateAt.END);
		}
		summaryView = (TextView) other.findViewById(R.id.item_subtitle);
		if (summaryView != null) {
			summaryView.setEllipsize(TextUtils.TruncateAt.END);
		}
		badgeView = (TextView) other.findViewById(R.id.item_version_count);
		badgeView.setVisibility(View.GONE);
		extraView = (TextView) other.findViewById(R.id.item_extra);
		extraView.setVisibility(View.GONE);
		bindDividers(other);
		nameView = (TextView)other.findViewById(R.id.banner_name);
		nameShadowView = ((TextView)other.findViewById(R.id.banner_name_shadow));
		
		// Subclasses can return false to skip creating downloadProgress and installProgress; every
		// progress setter null-checks them.
		if (getBottomOverlayCount()) {
			progressPanel = (RelativeLayout) other.findViewById(R.id.rl_item_panel_progress);
			downloadProgress = new CenterProgressBar(getActivity());
			// Resets the new download bar to zero, both initial and scaled, without animation.
			loadMore();
			downloadProgress.setProgressTextSize(getActivity().getThemeDimenPixelSize(R.attr.appListItemNumberSize));
			downloadProgress.setProgressTextColor(getActivity().getThemeColor(R.color.app_item_progress_text_color));
			downloadProgress.setDuplicateParentStateEnabled(true);
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout rl = (RelativeLayout) other.findViewById(R.id.rl_item_download_panel);
			rl.setVisibility(View.VISIBLE);
			rl.addView(downloadProgress, lp);
			
			progressContainer = (RelativeLayout) other.findViewById(R.id.rl_item_progress);
			installProgress = new MarketProgressBar(getActivity());
			installProgress.setProgressBackgroundResource(R.drawable.progress_default_thin);
			installProgress.setInitialProgress(0);
			installProgress.setProgressResource(R.drawable.progress_disabled);
			installProgress.setProgressTextVisible(false);
			installProgress.setInitialProgressResource(R.drawable.progress_initial_thin);
			installProgress.setProgressTextColor(getActivity().getThemeColor(R.color.app_item_thin_progress_text_color));
			// The thin install bar takes its height in pixels from hasBottomOverlay.
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hasBottomOverlay());
			progressContainer.addView(installProgress, lp);
		}
		
		// define other layout
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconSize);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.item_action_container);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.item_icon);
		itemRoot.addView(other, lp);
		rootLayout = itemRoot;
	}

	/**
	 * Hides with INVISIBLE, so the overlay keeps its space behind the action text.
	 */
	private void setProgressVisible(boolean visible) {
		if(overlayProgress != null){
		    getPageSize();
		    overlayProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		    getPrefetchOffset();
		}
	}
	
	/**
	 * Returns a pixel size from the app_list_item_size dimension; it is used as the install bar's
	 * height.
	 */
	protected int hasBottomOverlay() {
		return activity.getDimenPixelSize(R.dimen.app_list_item_size);
	}
	
	public boolean getBottomOverlayCount() {
		return true;
	}
	
	/**
	 * Zero or more sets the overlay's initial progress and shows it. A negative value only turns
	 * the initial segment off and leaves visibility as it was.
	 */
	public void setProgress(float progress) {
		if (overlayProgress != null) {
			if (progress >= 0) {
				getPageSize();
				overlayProgress.setInitialProgress(progress);
				overlayProgress.setVisibility(View.VISIBLE);
				getPrefetchOffset();
			} else {
				overlayProgress.setInitialProgressEnabled(false);
			}
		}
	}
	
	/**
	 * Sets the overlay's initial and scaled progress to zero with no animation; bindAppInfo and
	 * state 8 call it.
	 */
	public void getMaxCount() {
		if (overlayProgress != null) {
			overlayProgress.setInitialProgress(0);
			overlayProgress.setScaledProgress(0, false);
		}
	}

	/**
	 * Only a positive value is applied, and it also makes the overlay visible; zero or less leaves
	 * the old scaled value in place. The action text is hidden in every case, so the progress
	 * shows where the label was.
	 */
	public void setProgressValue(int progress, boolean animated) {
		if (overlayProgress != null) {
			getPageSize();
			if (progress > 0) {
				overlayProgress.setScaledProgress(progress, animated);
				overlayProgress.setVisibility(View.VISIBLE);
			}
			getPrefetchOffset();
		}
		setStatusVisible(false);
	}
	
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			getPageSize();
			titleView.setText(title);
			getPrefetchOffset();
		}
	}
	
	/**
	 * Returns early when bindDividers has not filled the array.
	 */
	public void hideDividers() {
		if (dividers == null) {
			return;
		}
		getPageSize();
		for (View v : dividers) {
			v.setVisibility(View.INVISIBLE);
		}
		getPrefetchOffset();
		pendingState = 0;
	}
	
	/**
	 * The 4dp gap is added only when there is a drawable. setCompoundDrawables uses the drawable's
	 * existing bounds, so callers must set them first.
	 */
	public void setSizeText(CharSequence text, Drawable drawable) {
		if (sizeView != null) {
			getPageSize();
			sizeView.setText(text);
			if (drawable == null) {
				sizeView.setCompoundDrawablePadding(0);
			} else {
				sizeView.setCompoundDrawablePadding(getActivity().dpToPx(4.0F));
			}
			sizeView.setCompoundDrawables(drawable, null, null, null);
			getPrefetchOffset();
		}
	}
	
	/**
	 * Sets the size text colour without the layout lock.
	 */
	public void getDataViewType(int color) {
		if (sizeView != null) {
			sizeView.setTextColor(color);
		}
	}
	
	/**
	 * Checks only iconGroup and normalIcon; selectedIcon is then used directly, so it must also
	 * have been found.
	 */
	public void setIconSelected(boolean selected) {
		if (iconGroup != null && normalIcon != null) {
			getPageSize();
			if (selected) {
				selectedIcon.setVisibility(View.VISIBLE);
				normalIcon.setVisibility(View.INVISIBLE);
			} else {
				selectedIcon.setVisibility(View.INVISIBLE);
				normalIcon.setVisibility(View.VISIBLE);
			}
			getPrefetchOffset();
		}
	}
	
	/**
	 * set banner detail view
	 */
	public void setNameText(CharSequence text) {
		if(nameView != null) {
			getPageSize();
			if(text.toString().endsWith(RichTxtView.spaceDouble)){
			    nameView.setTextColor(getActivity().getThemeColor(R.attr.appListOfferItemNameText));
			    if(nameShadowView != null){
			    	nameShadowView.setTextColor(getActivity().getThemeColor(R.attr.appListOfferItemNameText));
			    }
			}else{
			    nameView.setTextColor(getActivity().getThemeColor(R.color.app_item_progress_text_color));
			    if(nameShadowView != null){
			      nameShadowView.setTextColor(getActivity().getThemeColor(R.color.app_item_progress_text_color));
			    }
			}
			nameView.setText(text.toString().trim());
			if(nameShadowView != null){
			    nameShadowView.setText(text.toString().trim());
			}
			getPrefetchOffset();
		}
	}
	
    /**
     * Update the application icon. Supports animation.
     * 
     * @param drawable New icon.
     */
	public void setIcon(Drawable drawable, boolean addAnimation) {
		if (iconView != null) {
			if (addAnimation) {
				// Same String object as last time means this icon is already bound, so the call
				// returns without redrawing. A new object, even with equal content, is rebound
				// with animation.
				addAnimation = lastIconKey != ((AppInfo) getData()).getIconUrl();
				if (!addAnimation) {
					return;
				}
				lastIconKey = ((AppInfo) getData()).getIconUrl();
			}
			getPageSize();
			// Passes the GIF URL from getIconUrl along with both icon views.
			bindIcon(iconView, gifIconView, drawable, addAnimation, getIconUrl(), parentCallback, true);
			getPrefetchOffset();
		}
	}
	
	/**
	 * Returns an empty string, not null, when no data is bound.
	 */
	private String getIconUrl(){
        if(getData() != null){
            return ((AppInfo)getData()).getIconGifUrl();
        }
        return "";
    }
	
	/**
	 * INVISIBLE keeps the bar's space in the label layout.
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		if (ratingBar != null) {
			getPageSize();
			ratingBar.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
			getPrefetchOffset();
		}
	}
	/**
	 * Protected so subclasses can store their own divider views; hideDividers hides whatever this
	 * array holds.
	 */
	protected void bindDividers(View other) {
		dividers = new View[3];
		dividers[0] = other.findViewById(R.id.item_divider_inner);
		dividers[1] = other.findViewById(R.id.item_divider_inner);
		dividers[2] = other.findViewById(R.id.item_divider_inner);
	}
	
	/**
	 * Resets the download bar's initial and scaled progress to zero without animation.
	 */
	public void loadMore() {
		if (downloadProgress != null) {
			downloadProgress.setInitialProgress(0);
			downloadProgress.setScaledProgress(0, false);
		}
	}
	
	/**
	 * Binds the new item, then sets updating around refreshState so the new state is drawn without
	 * progress animation. getMaxCount runs first, so the overlay shows no progress from the item
	 * this row showed before.
	 */
	public void bindAppInfo(AppInfo item) {
		super.bindData(item);
		updating = true;
		getMaxCount();
		refreshState();
		updating = false;
	}
	
	protected void setStateAnimated(int state, boolean animate) {
		// Passes progress -1. Each state set this way (0, 2, 3, 4, 5) has an updateStateUi branch
		// that never reads progress.
		setStateAndProgress(state, -1, animate);
	}
	
	protected void setStateAndProgress(int state, float progress, boolean animate) {
		// changed is true only when the code differs from the stored one; several branches use it
		// to run their reset steps once, on entry.
		boolean changed = this.state != state;
		this.state = state;
		updateStateUi(state, changed, progress);
	}

	
	public void refreshState() {
		applyDownloadState(null);
	}
	
	/**
	 * A null argument is filled from DownloadManager. If it is still null, the state is 0 when
	 * nothing is installed, 5 when an older version is installed and 4 otherwise, and force
	 * download turns both of the last two into 0. Manager codes map 1→1, 3→6, 2→7, 5→3 while
	 * installing or else 2, 4 and 10→8, or 4 when the newest version is installed without force,
	 * 6→4 if installed or else 2, 8→9, and 9→10. Any other code leaves the state unchanged.
	 * Example: installed 12, item 15, no task, not forced → 5.
	 */
	public void applyDownloadState(Integer confirmSystem) {
		AppInfo data = ((AppInfo) getData());
		if (data == null) {
			return;
		}
		long itemId = data.getId();
		String packageName = data.getPackageName();
		int versionCode = data.getVersionCode();
		if (confirmSystem == null) {
			confirmSystem = this.downloadManager.getDownloadState(itemId);
		}
		// A null result means the package is not installed; it is unboxed only after that check.
		Integer appVersionCode = appManager.getInstalledVersionCode(packageName);
		boolean appInstalled = appVersionCode != null;
		if (confirmSystem == null) {
			// downloadState not found
			if (appInstalled) {
				// app installed
				if (appVersionCode < versionCode) {
					// old version installed
					if (data.isForceDownload()) {
						setStateAnimated(0, true);
					} else {
						setStateAnimated(5, true);
					}
				} else {
					// installed latest version
					if (data.isForceDownload()) {
						setStateAnimated(0, true);
					} else {
						setStateAnimated(4, true);
					}
				}
			} else {
				setStateAnimated(0, true);
			}
		} else if (confirmSystem == 1) {
			setStateAndProgress(1,
					downloadManager.getDownloadProgress(itemId), true);
		} else if (confirmSystem == 3) {
			setStateAndProgress(6, downloadManager.getDownloadProgress(itemId), true);
		}
		else if(confirmSystem == 2){
		    setStateAndProgress(7, downloadManager.getDownloadProgress(itemId), true);
		}
		else if (confirmSystem == 5) {
			if (downloadManager.isInstalling(itemId)) {
				setStateAnimated(3, true);
			} else {
				setStateAnimated(2, true);
			}
		} else if (confirmSystem == 4 
				  || confirmSystem == 10) {
			if (appInstalled) {
				if (appVersionCode < versionCode) {
					setStateAndProgress(8, 
							downloadManager.getDownloadProgress(itemId), true);
				} else {
					// installed latest version
					setStateAndProgress(data.isForceDownload() ? 
							8 : 4, 
							downloadManager.getDownloadProgress(itemId), true);
				}
			} else {
				setStateAndProgress(8, 
				        downloadManager.getDownloadProgress(itemId), true);
			}
		} else if (confirmSystem == 6) {
			if (appInstalled) {
				setStateAnimated(4, true);
			} else {
				setStateAnimated(2, true);
			}
		}else if(confirmSystem == 8) {
			setStateAndProgress(9, 
					downloadManager.getDownloadProgress(itemId), true);
		}else if(confirmSystem == 9) {
			setStateAndProgress(10, 
					downloadManager.getDownloadProgress(itemId), true);
		}
	}
	
	/**
	 * Null or empty text leaves the action text and its visibility unchanged. The overlay progress
	 * is hidden either way.
	 */
	public void setStatusText(CharSequence text) {
		if (actionText != null && !TextUtils.isEmpty(text)) {
			getPageSize();
			actionText.setText(text);
			setStatusVisible(true);
			getPrefetchOffset();
		}
		setProgressVisible(false);
	}
	
	private void setStatusVisible(boolean visible) {
		if (actionText != null) {
			getPageSize();
			actionText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			getPrefetchOffset();
		}
	}
	
	/**
	 * Sets the download bar's max to the item's file size; the progress fraction is drawn against
	 * it.
	 */
	public void onTaskStarted(long fileSize) {
		if (downloadProgress != null) {
			getPageSize();
			downloadProgress.setMax(fileSize);
			getPrefetchOffset();
		}
	}
	
	public void setDownloadTextColor(int color) {
		if (downloadProgress != null) {
			getPageSize();
			downloadProgress.setProgressTextColor(color);
			getPrefetchOffset();
		}
	}
	
	/**
	 * A positive value turns on and sets the initial segment and shows the bar. Zero or less turns
	 * the segment off but does not hide the bar.
	 */
	public void setInstallProgress(float progress) {
	   if(installProgress != null){
		getPageSize();
		if (progress > 0) {
			installProgress.setInitialProgressEnabled(true);
			installProgress.setInitialProgress(progress);
			installProgress.setVisibility(View.VISIBLE);
		} else {
			installProgress.setInitialProgressEnabled(false);
		}
		getPrefetchOffset();
	   }
	}
	
	public void setDownloadCenterText(String text) {
		if (downloadProgress != null) {
			getPageSize();
			downloadProgress.setCenterText(text);
			getPrefetchOffset();
		}
	}
	
	/**
	 * When the new value is below the bar's current getProgress, animation is forced off, so the
	 * bar jumps back instead of sliding.
	 */
	public void setDownloadProgress(float progress, boolean animated) {
		if (downloadProgress != null) {
			getPageSize();
			if (progress < downloadProgress.getProgress()) {
				animated = false;
			}
			downloadProgress.setProgressFraction(progress, animated);
			getPrefetchOffset();
		}
	}
	
	/**
	 * Starts from style 0's drawable and colours. Codes other than 0, 1 and 2, such as -1 from
	 * state 10, keep those values.
	 */
	public void setButtonStyle(int buttonStyle) {
		Drawable drawable = getActivity().getThemeDrawable(R.attr.appListItemButtonClickableBackground);
		ColorStateList colorStates = getActivity().getThemeColorStateList(R.attr.appListItemClickableTextColor);
		switch (buttonStyle) {
		case 0:
			drawable = getActivity().getThemeDrawable(R.attr.appListItemButtonClickableBackground);
			colorStates = getActivity().getThemeColorStateList(R.attr.appListItemClickableTextColor);
			break;
		case 1:
			drawable = getActivity().getThemeDrawable(R.attr.appListItemButtonMain);
			colorStates = getActivity().getThemeColorStateList(R.attr.appListItemMainTextColor);
			break;
		case 2:
			drawable = getActivity().getThemeDrawable(R.attr.appListItemButtonGrey);
			colorStates = getActivity().getThemeColorStateList(R.attr.appListItemGreyTextColor);
			break;
		}
		if (actionText != null) {
			actionText.setBackgroundDrawable(drawable);
			actionText.setTextColor(colorStates);
		}
	}
	
	public void setSubtitleText(CharSequence text) {
		if (summaryView != null) {
			getPageSize();
			summaryView.setText(text);
			getPrefetchOffset();
		}
	}
	
	public void setSubtitleColor(int color) {
		if (summaryView != null) {
			getPageSize();
			summaryView.setTextColor(color);
			getPrefetchOffset();
		}
	}
	
	/**
	 * Lowering the value never animates. The action text is hidden afterwards even when
	 * installProgress is absent.
	 */
	public void setInstallProgressAnimated(int progress, boolean animated) {
		if (installProgress != null) {
			getPageSize();
			if (progress < installProgress.getProgress()) {
				animated = false;
			}
			installProgress.setScaledProgress(progress, animated);
			getPrefetchOffset();
		}
		setStatusVisible(false);
	}

	
	public void clearDownloadProgress() {
		if (downloadProgress != null) {
			getPageSize();
			downloadProgress.resetAnimation();
			getPrefetchOffset();
		}
	}
	
	public void clearInstallProgress() {
		if (installProgress != null) {
			getPageSize();
			installProgress.resetAnimation();
			getPrefetchOffset();
		}
	}
	
	/**
	 * Re-enables the button at the start of every call. States 3 and 10 disable it again only when
	 * changed is true, so a repeated call with the same state leaves it enabled.
	 */
	protected void updateStateUi(int state, boolean changed, float progress) {
		AppInfo appInfo = (AppInfo) getData();
		if (actionText != null && actionContainer != null) {
			actionText.setDuplicateParentStateEnabled(true);
			actionText.setEnabled(true);
			actionContainer.setEnabled(true);
		}
		switch (state) {
		case 0:
			// not downloaded
			if (changed) {
				setInstallProgressAnimated(0, false);
			}
			// A banner value of 2 uses the item's description as the button label.
			if(appInfo.getIsShowBanner() == 2){
				setStatusText(((AppInfo) getData()).getDescription());
				setButtonStyle(0);
			}else if (appInfo.isUpdate()) {
				setStatusText(getResources().getString(R.string.app_download_item_update_again_status));
				setButtonStyle(1);
			} else {
				setStatusText(getResources().getString(R.string.app_download_item_status));
				setButtonStyle(0);
			}
			break;
		case 1:
			// downloading
			float speed = DownloadManager.getInstance(getActivity())
					.getDeltaDownloadInitialProgress(((AppInfo) getData()).getId());
			long fileSize = appInfo.getFileSize();
			setInstallProgress(speed);
			// The fraction is scaled to a whole percent and cut, not rounded: 0.375 becomes 37.
			int progressValue = (int) (progress * 100);
			setInstallProgressAnimated(progressValue,
					!updating && speed != progress);
			onTaskStarted(fileSize);
			setDownloadProgress(progress, !changed);
			DownloadInfo downloadInfo = this.downloadManager.getDownloadInfo(appInfo.getId());
			if (downloadInfo != null) {
				setSubtitleText(downloadInfo.getSpeed());
			}
			setDownloadTextColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			setSubtitleColor(getActivity().getThemeColor(R.color.app_item_progress_text_color));
			setProgress(speed);
			// No overlay animation during a bind or right after state 8, so progress resumed after
			// a failure jumps instead of sliding.
			setProgressValue(progressValue,
					!(updating || lastState == 8));
			setButtonStyle(0);
			break;
		case 2:
			// download finished
			setStatusText(getResources().getString(R.string.app_download_item_install_status));
			setSubtitleText("下载完成");
			setSubtitleColor(getActivity().getThemeColor(R.color.app_item_progress_text_color));
			setButtonStyle(1);
			break;
		case 3:
			// installing
			setSubtitleText("安装中");
			setSubtitleColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			setStatusText(getResources().getString(
					R.string.app_download_item_installing_button));
			// Only on entry into state 3 is the button disabled and the text detached from the
			// container's pressed state.
			if (changed && actionText != null && actionContainer != null) {
				actionText.setDuplicateParentStateEnabled(false);
				actionText.setEnabled(false);
				actionContainer.setEnabled(false);
			}
			setButtonStyle(1);
			break;
		case 4:
			if (changed) {
				setInstallProgressAnimated(0, false);
			}
			setStatusText(getResources().getString(
					R.string.app_download_item_open_status));
			setButtonStyle(2);
			break;
		case 5:
			if (changed) {
				setInstallProgressAnimated(0, false);
			}
			setStatusText(getResources().getString(
					R.string.app_download_item_update_status));
			setButtonStyle(0);
			break;
		case 6:
			// paused
			float speed_suspend = DownloadManager.getInstance(getActivity()).getDeltaDownloadInitialProgress(
					((AppInfo) getData()).getId());
			setInstallProgress(speed_suspend);
			setInstallProgressAnimated((int) (progress * 100),
					!updating && speed_suspend != progress);
			onTaskStarted(appInfo.getFileSize());
			setDownloadProgress(progress, !changed);
			// Sets the values first, then resets the bars' animations so the paused row stays
			// still.
			clearDownloadProgress();
			clearInstallProgress();
			setSubtitleText(getActivity().getString(R.string.app_download_item_begin_again));
			setSubtitleColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			// A suspended flag replaces the subtitle with the suspend text in the bar's centre.
			// Otherwise a task whose thread count is 9 shows the low-disk-space text.
			if (AppPrefs.getInstance(getActivity()).isSuspended(appInfo.getId())) {
				setSubtitleText("");
				setDownloadCenterText(getActivity().getString(
						R.string.txt_suspend));
			} else {
				DownloadInfo info = DownloadManager
						.getInstance(getActivity()).getDownloadInfo(appInfo.getId());
				if (info != null&& info.getThreadCount() == 9) {
					setSubtitleText("");
					setDownloadCenterText(getActivity().getString(
							R.string.app_download_item_low_disk_space));
				}
			}
			setProgress(speed_suspend);
			setProgressValue((int) (progress * 100), false);
		    // setStatusText runs after setProgressValue, so the overlay that call just showed is
		    // hidden again and the resume label takes its place.
		    setStatusText(getResources().getString(R.string.app_download_item_progress_resume_status));
			setButtonStyle(1);
			break;
		case 7:
			// waiting
			setInstallProgress(DownloadManager.getInstance(getActivity())
					.getDeltaDownloadInitialProgress(((AppInfo) getData()).getId()));
			setInstallProgressAnimated((int) (progress * 100),
					!updating);
			onTaskStarted(appInfo.getFileSize());
			setDownloadProgress(progress, !changed);
			clearDownloadProgress();
			setSubtitleText("等待中");
			setSubtitleColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			setStatusText(getResources().getString(R.string.txt_connect_wait));
			setDownloadTextColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			setButtonStyle(0);
			break;
		case 8:
			// download failed
			setSubtitleText("下载失败");
			setSubtitleColor(getActivity().getColorRes(R.color.app_item_failed_color));
			setStatusText(getResources().getString(R.string.app_download_item_failed_button));
			// Progress bars are set and reset only on entry into the failed state; later calls in
			// this state change only the labels and colours.
			if (changed) {
				setInstallProgress(DownloadManager.getInstance(getActivity())
						.getDeltaDownloadInitialProgress(((AppInfo) getData()).getId()));
				setInstallProgressAnimated((int) (progress * 100),
						!updating);
				onTaskStarted(appInfo.getFileSize());
				setDownloadProgress(progress, true);
				clearDownloadProgress();
				getMaxCount();
			}
			setDownloadTextColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			setButtonStyle(0);
			break;
		case 9:
			// not enough storage space
			setSubtitleText("");
			setDownloadCenterText("空间不足");
			setSubtitleColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			setStatusText(getResources().getString(R.string.app_download_item_low_disk_space_status));
			setDownloadTextColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
		    if (changed) {
				setInstallProgress(DownloadManager.getInstance(getActivity())
						.getDeltaDownloadInitialProgress(((AppInfo) getData()).getId()));
				setInstallProgressAnimated((int) (progress * 100),
						false);
				clearDownloadProgress();
				clearInstallProgress();
			}
		    setButtonStyle(1);
			break;
		case 10:
			// checking
			setSubtitleText("检查中");
			setSubtitleColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			setStatusText(getActivity().getString(R.string.app_download_item_progress_inspecting_status));
			// Only on entry are the bars set and reset and the button disabled.
			if (changed) {
				setInstallProgress(DownloadManager.getInstance(getActivity())
						.getDeltaDownloadInitialProgress(((AppInfo) getData()).getId()));
				setInstallProgressAnimated((int) (progress * 100),
						false);
				onTaskStarted(appInfo.getFileSize());
				setDownloadProgress(progress, true);
				clearDownloadProgress();
				clearInstallProgress();
				if (actionText != null && actionContainer != null) {
					actionText.setDuplicateParentStateEnabled(false);
					actionText.setEnabled(false);
					actionContainer.setEnabled(false);
				}
			}
			setDownloadTextColor(getActivity().getColorRes(R.color.app_item_progress_text_color));
			// -1 matches no case in setButtonStyle, so the default clickable style is applied.
			setButtonStyle(-1);
			break;
		// An unknown code sets state to -1 and returns before lastState is updated.
		default:
			this.state = -1;
			Logger.e("Undefined state " + state);
			return;
		}
		this.lastState = state;
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the action container reach the listener, and only when one has been set.
		if (v == actionContainer && this.listener != null) {
			listener.onItemSelected(this);
		}
	}
	
	public static interface AppItemListener {
		void onItemSelected(AppDownloadView item);
	}
}
