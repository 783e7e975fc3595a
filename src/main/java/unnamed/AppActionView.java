/*
 * Builds and drives one list row for a SubscribeActionAppInfo: a top strip with icon, three info
 * columns, a subtitle and an action button layered over a progress bar, plus an optional banner
 * image and an area-item bar below it. When the item's subscribe state is 3, refreshStateFrom
 * reads download status from DownloadManager and the installed version from AppManager, maps them
 * to a view state from 0 to 10, and applyState restyles the button, status text and progress bars
 * for that state. Any other subscribe state shows the item's stored state text instead. onClick
 * subscribes in the background, opens web pages or details, or sends download commands chosen by
 * the current view state. Icon and banner images arrive through ImageLoader callbacks keyed by
 * URL, and static helpers write calendar reminders and sync subscription records with the server.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;

import org.json.JSONArray;
import com.priravan.market.control.DownloadManager;

/**
 * Acts as its own click listener, image-load callback and activity-result listener; the
 * constructor registers it for activity results so onActivityResult sees replies from the web
 * pages it starts.
 */
public class AppActionView extends BaseItem implements
		PreferenceManager.OnActivityResultListener, View.OnClickListener, ImageLoader.ImageCallback, PageRootView {
	protected RelativeLayout rootLayout;
	private View firstInfoView;
	private View secondInfoView;
	private View thirdInfoView;
	private View dividerView;
	protected IconView iconView;
	protected GifImageView gifIconView;
	protected TextView titleText;
	protected TextView nameView;
	protected TextView versionText;
	protected TextView dateText;
	protected TextView sizeText;
	protected TextView statusText;
	protected MarketProgressBar actionProgressBar;
	protected RelativeLayout imageContainer;
	protected RatingBar ratingBar;
	protected RelativeLayout actionButton;
	protected TextView actionLabel;
	protected RelativeLayout progressLayout;
	protected MarketProgressBar secondaryProgressBar;
	protected CenterProgressBar updateProgressBar;
	protected RelativeLayout progressHolder;
	protected ImageFrame imageFrame;
	protected View detailView;
	protected TextView hiddenText;
	protected View topDivider;
	private LinearLayout updateBar;
	private TextView updateTag;
	private TextView updateText;
	/**
	 * URL of the icon most recently requested in onShow; needsLoad and getErrorDrawable compare
	 * incoming keys against it, and secondaryImageKey holds the banner URL in the same way.
	 */
	private Object primaryImageKey;
	private Object secondaryImageKey;
	/**
	 * Set by getErrorDrawable when the icon was already in DrawableCache, so showDrawable sets the
	 * icon without animation and skips the rebind, then clears the flag; secondaryLoaded plays the
	 * same role for the banner.
	 */
	private boolean primaryLoaded = false;
	private boolean secondaryLoaded = false;
	/**
	 * True only while the constructor or bindAppInfo runs its first refresh; applyState reads it
	 * to turn off progress animations so a freshly bound row jumps straight to its values.
	 */
	private boolean initializing;
	private int lastState = 0;
	/**
	 * The view state applyState last finished for, or -1 right after binding; state 1 reads it to
	 * skip the progress animation when the previous state was the failure state 8.
	 */
	private int currentState = -1;
	/**
	 * Current view state from 0 to 10, or -1 when nothing has been applied yet or applyState
	 * rejected an unknown code.
	 */
	protected int state;
	/**
	 * While true, the top container ignores requestLayout calls after its first layout;
	 * beginUpdate and endUpdate set and clear it around each small view change.
	 */
	protected boolean suppressLayout = false;
	protected TextView subtitleText;
	protected ImageLoader imageLoader;
	private DownloadManager downloadManager;
	private AppManager appManager;
	private View[] infoViews;
	/**
	 * Shorthand for a state change with no progress value; -1 is passed through as the progress
	 * argument.
	 */
	protected void setState(final int state,boolean animated) {
		setStateWithProgress(state, -1,animated);
	}
	
	/**
	 * stateChanged is computed before the field is overwritten, so after a reset to -1 the first
	 * call always reports a change; for example going from 6 to 1 passes true, while 1 to 1 passes
	 * false so per-change work such as resetting bars is skipped.
	 */
	protected void setStateWithProgress(final int state, float progress,boolean animated) {
		boolean stateChanged = this.state != state;
		this.state = state;
		applyState(state, stateChanged, progress);
	}
	public AppActionView(final MarketBaseActivity activity,
			ListItemController controller, SubscribeActionAppInfo actionInfo) {
		// Delegates with isUpdate set to false.
		this(activity, controller, actionInfo, false);
	}

	public AppActionView(final MarketBaseActivity activity,
			ListItemController controller, SubscribeActionAppInfo actionInfo,
			boolean isUpdate) {
		// Order matters: buildLayout must run before refreshState because applyState writes into
		// the views it creates, and state is forced to -1 so the first applied state counts as
		// changed.
		super(activity, actionInfo, controller, isUpdate);
		// A supplied controller is told to show its progress indicator; a null controller is
		// simply skipped.
		if (controller != null)
			controller.setProgressVisible(true);
		imageLoader = ImageLoader.getInstance(activity);

		buildLayout();
		appManager = AppManager
				.getInstance((Context) activity);
		downloadManager = DownloadManager.getInstance(activity);
		getActivity().addActivityResultListener(this);
		state = -1;
		// initializing brackets the first refresh so no progress animation plays while the row is
		// being built.
		initializing = true;

		refreshState();

		initializing = false;
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	public int getState() {
		return state;
	}
	public void refreshState(){
		refreshStateFrom(null);
	}
	/**
	 * Maps download and install status to a view state and applies it. Returns early when there is
	 * no data or no AppInfo. A non-null downState replaces the DownloadManager query, letting
	 * callers push a status they already know; a status value not handled below leaves the view
	 * state unchanged.
	 */
	public void refreshStateFrom(Integer downState){
		if(getData()==null){
            return;
        }
        AppInfo ai=((SubscribeActionAppInfo)getData()).getAppInfo();
        if(ai==null){
            return;
        }
		long appId = ai.getAppId();
        String packageName=ai.getPackageName();
		int serverVersion = ai.getVersionCode();
        Integer current;
        if (downState == null) {
            current = downloadManager.getDownloadState(appId);
        } else {
            current = downState;
        }
        Integer brestVersion;
        // The installed version is read once; brestVersion is only dereferenced inside branches
        // guarded by installed, so a missing package never reaches intValue.
        boolean installed = (brestVersion=appManager.getInstalledVersion(packageName))!=null;
        // No download record: not installed gives 0; installed but older than the server gives 5,
        // or 0 for a historical version; installed at or above the server version gives 4, or 0
        // for a historical version. For example installed 10 and server 12 gives 5.
        if(current == null){
        	if(installed){
        		if(brestVersion.intValue() < serverVersion){
        			if(ai.isHistoricalVersion()){
        				setState(0,true);
        			}else{
        				setState(5,true);
        			}
        		}else{
        			if(ai.isHistoricalVersion()){
        				setState(0,true);
        			}else{
        				setState(4,true);
        			}
        			
        		}
        	}else{
        		setState(0,true);
        	}
        }else if(current == 1){
        	setStateWithProgress(1,
					downloadManager.getDownloadProgress(appId),true);
        }else if(current == 3){
            setStateWithProgress(6, 
            		downloadManager.getDownloadProgress(appId),true);
        }else if(current == 2){
			setStateWithProgress(7,
					downloadManager.getDownloadProgress(appId),true);
        }else if(current == 5){
    		if (downloadManager.isInstalling(appId)) {
				setState(3, true);
			} else {
				setState(2, true);
			}
        }else if(current == 4 || current == 10){
        	if(installed){
        		if(brestVersion.intValue() < serverVersion){
        			setStateWithProgress(8, 
        					downloadManager.getDownloadProgress(appId),true);
        		}else{
        			setStateWithProgress(ai.isHistoricalVersion() ? 8
        					: 4, downloadManager.getDownloadProgress(appId),true);
        		}
        	}else{
    			setStateWithProgress(
    					8,
    					downloadManager.getDownloadProgress(appId),true);
        	}
        }else if(current == 6){
        	if(installed){
        		setState(4, true);
        	}else{
        		setState(2, true);
        	}
        }else if(current == 8){
        	setStateWithProgress(9,
        			downloadManager.getDownloadProgress(appId),true);
        }else if(current == 9){
        	setStateWithProgress(10,
        			downloadManager.getDownloadProgress(appId),true);
        }
	}
	

	@Override
	public void setData(Object object) {
		bindAppInfo((SubscribeActionAppInfo)object);
	}
	
	/**
	 * Rebinds a recycled row: clears state, currentState and both bars before refreshing so values
	 * from the previous item cannot leak into animations or change checks.
	 */
	public void bindAppInfo(final SubscribeActionAppInfo appInfo) {
		super.setData(appInfo);
		state = -1;
		currentState = -1;
		initializing = true;
		resetProgress();
		// Only subscribe state 3 shows download status; every other state gets the default button
		// style here and its label from refreshContent.
		if(((SubscribeActionAppInfo)getData()).getSubscribeState()==3){
			
            refreshState();
        }else{
            setStatusStyle(0);
        }
		initializing = false;
	}
	/**
	 * Does nothing when iconView is absent; otherwise binds the drawable to both the static and
	 * animated icon views inside a begin/end update pair.
	 */
	public void setIcon(final Drawable drawable,boolean animate) {
		if (iconView != null) {
			beginUpdate();
			bindIcon(iconView, gifIconView, drawable, animate, null, getItemParent(),
					true);
			endUpdate();
		}
	}
	
	
	/**
	 * Builds the whole view tree by hand and stores it in rootLayout. The top container holds the
	 * icon views and an action container with the button, info columns and subtitle; when
	 * hasBanner returns true a top divider, banner container and update bar are stacked below it,
	 * all starting hidden.
	 */
	protected void buildLayout() {
		RelativeLayout root = new RelativeLayout(getActivity());
		root.setBackgroundResource(R.drawable.item_bg_top);
		root.setOnClickListener(this);

		int margin = getActivity().getDimenPixelSize(R.dimen.default_body_padding);

		// After its first layout this container passes requestLayout through only while
		// suppressLayout is false, so changes made between beginUpdate and endUpdate do not
		// trigger a full relayout of the row.
		RelativeLayout topContainer = new RelativeLayout(getActivity()) {
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (laidOut) {
					if (!suppressLayout)
						super.requestLayout();
				} else {
					super.requestLayout();
				}

			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				laidOut = true;
				super.onLayout(changed, l, t, r, b);
			}

		};
		topContainer.setId(R.id.app_top);
		// After the first layout the icon view drops every requestLayout call, so swapping
		// drawables of the same fixed size never relayouts the row; gifIconView below uses the
		// same override.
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
		iconView.setId(R.id.app_icon);
		iconView.setDefaultResource(R.drawable.icon);

		gifIconView = new GifImageView(getActivity()) {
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
		gifIconView.setId(R.id.app_gificon);
		int size = getActivity().getDimenPixelSize(R.dimen.icon_small_size);
		gifIconView.setFixedSize(size, size);
		// Both icon views share one layout params object and sit on top of each other at the left
		// edge, vertically centred, at the small icon size.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size,
				size);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		topContainer.addView(iconView, rlp);
		topContainer.addView(gifIconView, rlp);

		RelativeLayout actionContainer = new RelativeLayout(getActivity());
		actionContainer.setId(R.id.app_action_layout);
		actionContainer.setPadding(
				getActivity().getDimenPixelSize(R.dimen.allitems_action_left_padding),
				0, 0, 0);
		// A press that arrives while the parent row is already pressed is ignored, so tapping the
		// row does not also highlight the button; pressing the button on its own still works.
		actionButton = new RelativeLayout(getContext()) {

			@Override
			public void setPressed(boolean pressed) {
				if (pressed && getParent() instanceof View
						&& ((View) getParent()).isPressed()) {
					return;
				}
				super.setPressed(pressed);
			}

		};
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setId(R.id.app_action_btn);

		actionLabel = new TextView(getContext());
		actionLabel.setGravity(Gravity.CENTER);
		actionLabel.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.bg_download_btn));
		actionLabel
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getActivity().getDimenPixelSize(
								R.dimen.allitems_action_label_textsize));
		// The label and progress bar mirror the button's pressed and enabled state, which is how
		// applyState greys them out by disabling only the button.
		actionLabel.setDuplicateParentStateEnabled(true);
		actionLabel.setTextColor(getActivity().getThemeColorStateList(
				R.color.allitems_action_progress_text_color));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimenPixelSize(
						R.dimen.allitems_action_width),
				getActivity().getThemeDimenPixelSize(
						R.dimen.allitems_action_height));
		actionButton.addView(actionLabel, lp);

		actionProgressBar = new MarketProgressBar(getActivity());
		actionProgressBar.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.bg_download_btn));
		// At this point secondaryProgressBar is still null, so resetProgress only clears
		// actionProgressBar.
		resetProgress();
		actionProgressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize(
				R.dimen.allitems_action_progress_textsize));
		actionProgressBar.setProgressTextColor(getActivity().getThemeColorStateList(
				R.color.allitems_action_progress_text_color));
		actionProgressBar.setDuplicateParentStateEnabled(true);
		// The progress bar starts invisible and stays so until a download state shows it; the
		// label underneath is what the user sees first.
		setDownloadVisible(false);
		lp = new RelativeLayout.LayoutParams(getActivity().getThemeDimenPixelSize(
				R.dimen.allitems_action_width),
				getActivity().getThemeDimenPixelSize(
						R.dimen.allitems_action_height));
		actionButton.addView(actionProgressBar, lp);
		actionButton.setOnClickListener(this);

		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// The top margin is the info layout height minus the action padding minus 14dp; for
		// example 60px minus 8px minus 28px at a density of 2 gives 24px.
		lp.topMargin = getActivity().getThemeDimenPixelSize(
				R.dimen.allitems_info_layout_height)
				- getActivity().getDimenPixelSize(R.dimen.allitems_action_left_padding)
				- getActivity().dpToPx(14);
		lp.leftMargin = getActivity().dpToPx(5);
		actionContainer.addView(actionButton, lp);

		View infoView = inflateInfoView();
		actionContainer.addView(infoView);

		subtitleText = new TextView(getActivity());
		subtitleText.setEllipsize(TextUtils.TruncateAt.END);
		subtitleText.setLines(1);
		subtitleText.setTextColor(getActivity().getColorRes(R.color.text_default_color));
		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimenPixelSize(R.dimen.allitems_action_label_textsize));

		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		actionContainer.addView(subtitleText, lp);

		// The action container spans from the icon's right edge to the parent's right edge at the
		// icon's height, centred vertically.
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, size);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.app_icon);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		topContainer.addView(actionContainer, lp);

		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getActivity()
						.getDimenPixelSize(R.dimen.allitems_top_item_height));
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		root.addView(topContainer, lp);

		// Skipped entirely when a subclass returns false from hasBanner, leaving topDivider,
		// imageContainer, imageFrame, detailView and updateBar null; the methods that touch them
		// check for null first.
		if (hasBanner()) {
			topDivider = new View(getActivity());
			topDivider.setId(R.id.divider_top_id);
			topDivider.setBackgroundDrawable(getActivity().getThemeDrawable(
					R.drawable.divider_shadow_horizontal));
			lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					getActivity()
							.getThemeDimenPixelSize(
									R.dimen.allitems_banner_divider_height));
			lp.addRule(RelativeLayout.BELOW, R.id.app_top);
			topDivider.setVisibility(View.GONE);
			root.addView(topDivider, lp);

			imageContainer = new RelativeLayout(getActivity());
			imageContainer.setId(R.id.app_image_container);
			imageFrame = createImageFrame();
			imageFrame.setId(R.id.app_image);

			// The banner fills the screen's short side minus both margins and keeps a fixed aspect
			// ratio; for example 1080 minus 2 times 32 gives 1016 wide and 434 high after
			// truncation.
			int imageWidth = AppSessionState.screenShortSide - margin * 2;
			int imageHeight = (int) (imageWidth * 0.42792794f);
			lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
			imageContainer.addView(imageFrame, lp);

			// The placeholder is added after the image frame at the same size, so it is drawn on
			// top of it.
			detailView = createPlaceholder();
			lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
			imageContainer.addView(detailView, lp);

			int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

			lp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			imageContainer.setPadding(0, margin, 0, 0);
			lp.addRule(RelativeLayout.BELOW, R.id.divider_top_id);
			// Hidden until refreshContent finds a non-empty banner URL.
			imageContainer.setVisibility(View.GONE);
			root.addView(imageContainer, lp);

			// Clickable bar below the banner that shows an area item's tag and title; its id
			// routes clicks to the area-list branch of onClick.
			updateBar = new LinearLayout(getActivity());
			updateBar.setId(R.id.app_update_btn);
			updateBar.setOnClickListener(this);
			updateBar.setVisibility(View.GONE);
			updateBar.setGravity(Gravity.CENTER_VERTICAL);
			updateBar.setBackgroundResource(R.drawable.item_bg_top);
			updateTag = new TextView(getActivity());
			updateTag.setGravity(Gravity.CENTER);
			updateTag.setTextColor(Color.WHITE);
			updateTag.setPadding(getActivity().dpToPx(3), 0,
					getActivity().dpToPx(3), 0);
			ViewGroup.LayoutParams blp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			updateBar.addView(updateTag, blp);

			updateText = new TextView(getActivity());
			updateText.setSingleLine();
			updateText.setEllipsize(TextUtils.TruncateAt.END);
			updateText.setTextColor(getActivity().getThemeColor(
					R.color.text_default_color));
			updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity().dpToPx(14));
			blp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams) blp).leftMargin = getActivity().dpToPx(5);
			((LinearLayout.LayoutParams) blp).rightMargin = getActivity().dpToPx(5);
			((LinearLayout.LayoutParams) blp).weight = 1;
			updateBar.addView(updateText, blp);
			ImageView arrorImage = new ImageView(getActivity());
			arrorImage.setImageResource(R.drawable.forward_arrow);
			blp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			updateBar.addView(arrorImage, blp);
			lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, R.id.app_image_container);
			updateBar.setPadding(margin, margin, margin, margin);
			root.addView(updateBar, lp);
		}
		rootLayout = root;
	}

	protected ImageFrame createImageFrame() {
		return new ImageFrame(getActivity());
	}

	protected int getProgressHeight() {
		return activity.getDimenPixelSize(R.dimen.action_progress_bar_height);
	}
	
	/**
	 * Returns one stats code for type 1 and another for any other type; onClick reports it when
	 * the subscribe button is pressed.
	 */
	protected int getLogCodeForType(int type) {
		return type == 1 ? 
				55640066 : 55640067 ;
	}

	/**
	 * Type 0 gets one stats code and every other type, such as 5, shares the second.
	 */
	protected int getLogCodeForOption(int type) {
		return type == 0 ? 55640068 :
			55640069;
	}
	
	/**
	 * Subclasses can return false to build the row without a banner or update bar.
	 */
	protected boolean hasBanner() {
		return true;
	}

	public boolean hasProgressBar() {
		return true;
	}
	
	/**
	 * Inflates the three-column info layout, keeps references to its text views and, when
	 * hasProgressBar is true, adds a centred-text progress bar and a thin secondary progress bar
	 * into placeholder layouts from that resource. The returned view is placed left of the action
	 * button.
	 */
	protected View inflateInfoView() {
		View infoView;
		infoView = inflateView(R.layout.subscribe_new_item_info3);
		firstInfoView = infoView.findViewById(R.id.first_column_layout);
		secondInfoView = infoView.findViewById(R.id.second_column_layout);
		thirdInfoView = infoView.findViewById(R.id.third_column_layout);
		titleText = (TextView) infoView.findViewById(R.id.name_text);
		titleText.setTypeface(Typeface.DEFAULT);
		ratingBar = (RatingBar) infoView.findViewById(R.id.rating_bar);
		setRatingVisible(false);
		if (nameView != null) {
			nameView.setEllipsize(TextUtils.TruncateAt.END);
		}
		statusText = (TextView) infoView.findViewById(R.id.first_column);
		if (statusText != null) {
			statusText.setEllipsize(TextUtils.TruncateAt.END);
		}
		sizeText = (TextView) infoView.findViewById(R.id.second_column);
		hiddenText = (TextView) infoView
				.findViewById(R.id.second_column_hidden);
		// The hidden second-column text stays gone; only sizeText is filled by setSize.
		hiddenText.setVisibility(View.GONE);

		initColumnViews(infoView);

		versionText = (TextView) infoView
				.findViewById(R.id.third_column);
		dateText = (TextView) infoView.findViewById(R.id.third_column_hidden);

		// Subclasses that return false from hasProgressBar leave updateProgressBar,
		// progressLayout, progressHolder and secondaryProgressBar null, and the setters that use
		// them do nothing.
		if (hasProgressBar()) {

			progressLayout = (RelativeLayout) infoView
					.findViewById(R.id.progress_layout);

			updateProgressBar = new CenterProgressBar(getActivity());
			// Must follow the creation of updateProgressBar, because resetPrimaryProgress skips
			// work while that field is null.
			resetPrimaryProgress();
			updateProgressBar.setProgressTextSize(getActivity()
					.getThemeDimenPixelSize(R.dimen.action_progress_text_size));
			updateProgressBar.setProgressTextColor(getActivity()
					.getThemeColor(R.color.text_default_color));
			updateProgressBar.setDuplicateParentStateEnabled(true);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			RelativeLayout pgLayout = (RelativeLayout) infoView
					.findViewById(R.id.progress_text_layout);
			pgLayout.setVisibility(View.VISIBLE);
			pgLayout.addView(updateProgressBar, lp);

			progressHolder = (RelativeLayout) infoView
					.findViewById(R.id.progress_holder);
			secondaryProgressBar = new MarketProgressBar(getActivity());
			secondaryProgressBar
					.setProgressBackgroundResource(R.drawable.action_progress_background);
			secondaryProgressBar.setInitialProgress(0);
			secondaryProgressBar
					.setProgressResource(R.drawable.action_progress);
			secondaryProgressBar.setProgressTextVisible(false);
			secondaryProgressBar
					.setInitialProgressResource(R.drawable.progress_bar_secondary_progress);
			secondaryProgressBar.setProgressTextColor(getActivity()
					.getThemeColor(R.color.status_progress_text_color));
			// The secondary bar spans the holder's width at the height from getProgressHeight,
			// which subclasses may override.
			lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getProgressHeight());
			progressHolder.addView(secondaryProgressBar, lp);

		}
		int size = getActivity().getDimenPixelSize(R.dimen.icon_small_size);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, size);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.app_action_btn);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		infoView.setLayoutParams(lp);
		return infoView;
	}

	/**
	 * Adds a one-pixel divider at the bottom of the row; calling it again while the divider is
	 * still attached to this row's root does nothing, so the row never gets two dividers.
	 */
	public void showDivider() {
		if (dividerView != null && dividerView.getParent() == rootLayout)
			return;
		dividerView = new View(activity);
		dividerView.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.divider_shadow_horizontal));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rootLayout.addView(dividerView, lp);
	}

	/**
	 * Pushes the subscription fields into the row: name as title, time into the size column, count
	 * into the version column and description as subtitle, then sets the button label, toggles the
	 * banner, updates the area bar and starts image loading through onShow.
	 */
	public void refreshContent(){
		setTitle(((SubscribeActionAppInfo)getData()).getSubscribeName());
		setSize(((SubscribeActionAppInfo)getData()).getSubscribeTime());
		setVersion(((SubscribeActionAppInfo)getData()).getSubscribeNum());
		setSubtitle(((SubscribeActionAppInfo)getData()).getSubscribeDesc());
		switch(((SubscribeActionAppInfo)getData()).getSubscribeState()){
		// State 2 falls through into the default branch, so it gets the light button style and the
		// stored state text; state 3 leaves the button to the download-state logic.
		case 2:
			setStatusStyle(1);
		default:
			setActionLabel(((SubscribeActionAppInfo)getData()).getSubscribeStateText());
			break;
		case 3:
			break;
		}
		
		// An empty banner URL hides both the top divider and the banner container; otherwise both
		// are shown.
		if(StringUtils.isEmpty(getBannerUrl())){
			if(topDivider != null){
				topDivider.setVisibility(View.GONE);
			}
			if(imageContainer != null){
				imageContainer.setVisibility(View.GONE);
			}
		}else{
			if(topDivider != null){
				topDivider.setVisibility(View.VISIBLE);
			}
			if(imageContainer != null){
				imageContainer.setVisibility(View.VISIBLE);
			}

		}
		
		updateUpdateBar();
		onShow();
	}
	
	
	/**
	 * Shows or hides the area-item bar. Returns at once when the row has no banner section,
	 * because updateBar is only created together with imageFrame. With no area item the bar is
	 * hidden and a bottom gap is restored, either as root padding or, when a divider exists, as
	 * the banner frame's bottom margin.
	 */
	public void updateUpdateBar() {
		if (updateBar == null) {
			return;
		}

		AreaItemInfo info = ((SubscribeActionAppInfo)getData()).getAreaItemInfo();
		if (info == null) {
			updateBar.setVisibility(View.GONE);
			if (dividerView == null) {
				getRootView().setPadding(
						0,
						0,
						0,
						getActivity()
								.getDimenPixelSize(R.dimen.default_body_padding));
			} else {
				((RelativeLayout.LayoutParams) imageFrame.getLayoutParams()).bottomMargin = getActivity()
						.getDimenPixelSize(R.dimen.default_body_padding);
				imageFrame.requestLayout();
			}
			return;
		}

		// With an area item present the bar provides the spacing, so the bottom gap added in the
		// empty case is removed.
		if (dividerView == null) {
			getRootView().setPadding(0, 0, 0, 0);
		} else {
			((RelativeLayout.LayoutParams) imageFrame.getLayoutParams()).bottomMargin = 0;
			imageFrame.requestLayout();
		}

		// The area bar sits under the banner container, so the top divider is made visible even
		// when the banner itself may be hidden.
		if (topDivider != null && topDivider.getVisibility() == View.GONE) {
			topDivider.setVisibility(View.VISIBLE);
		}

		updateBar.setVisibility(View.VISIBLE);

		if(updateTag != null){
			// Type 1 gets one fixed tag text and red background; every other type gets the other
			// text and a pink background.
			if (info.getType() == 1) {
				updateTag.setText("攻略");
				updateTag.setBackgroundColor(0xfff73f4d);
			} else {
				updateTag.setText("资讯");
				updateTag.setBackgroundColor(0xfffd76a3);
			}
		}
		
		if (updateText != null) {
			updateText.setText(info.getAname());
		}
	}
	/**
	 * Clears the centred progress bar to zero without animation; a no-op when the row has no
	 * progress section.
	 */
	public void resetPrimaryProgress() {
		if (updateProgressBar != null) {
			updateProgressBar.setInitialProgress(0);
			updateProgressBar.setScaledProgress(0, false);
		}
	}
	/**
	 * Hook called from inflateInfoView after the second column is found; it fills the three-slot
	 * infoViews array by looking views up in the info layout.
	 */
	protected void initColumnViews(View infoView){
		infoViews = new View[3];
		infoViews[0] = infoView.findViewById(2131297041);
		infoViews[1] = infoView.findViewById(2131297041);
		infoViews[2] = infoView.findViewById(2131297041);
	}
	/**
	 * Zeroes both download bars without animation; called while building and on every rebind so a
	 * recycled row starts empty.
	 */
	public void resetProgress() {
		if (actionProgressBar != null) {
			actionProgressBar.setInitialProgress(0);
			actionProgressBar.setScaledProgress(0, false);
		}
		if (secondaryProgressBar != null) {
			secondaryProgressBar.setInitialProgress(0);
			secondaryProgressBar.setScaledProgress(0, false);
		}
	}
	/**
	 * Uses INVISIBLE rather than GONE, so the button keeps its size while the bar is hidden behind
	 * the label.
	 */
	protected void setDownloadVisible(boolean visible) {
		if (actionProgressBar != null) {
			beginUpdate();
			actionProgressBar.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);
			endUpdate();
		}
	}
	
	/**
	 * beginUpdate and endUpdate only toggle suppressLayout; they do not nest, so the inner
	 * endUpdate in a nested pair clears the flag before the outer pair ends.
	 */
	public void beginUpdate() {
		suppressLayout = true;
	}

	public void endUpdate() {
		suppressLayout = false;
	}

	
	public void setRatingVisible(boolean visible) {
		if (ratingBar != null) {
			beginUpdate();
			ratingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			endUpdate();
		}
	}

	/**
	 * A progress of zero or more is set as the bar's initial progress and the bar is shown; a
	 * negative value, such as the -1 from setState, turns the initial-progress display off and
	 * leaves visibility as it was.
	 */
	public void setDownloadProgress(float progress) {
		if (actionProgressBar != null) {
			if (progress >= 0) {
				beginUpdate();
				actionProgressBar.setInitialProgress(progress);
				actionProgressBar.setVisibility(View.VISIBLE);
				endUpdate();
			} else {
				actionProgressBar.setInitialProgressEnabled(false);
			}
		}
	}

	/**
	 * Only a value above zero moves and shows the bar; zero leaves the bar untouched. The label is
	 * hidden in every case, so the bar is what remains visible.
	 */
	public void setDownloadProgressAndVisible(int value, boolean isAimate) {
		if (actionProgressBar != null) {
			beginUpdate();
			if (value > 0) {
				actionProgressBar.setScaledProgress(value, isAimate);
				actionProgressBar.setVisibility(View.VISIBLE);
			}
			endUpdate();
		}
		setLabelVisible(false);
	}

	public void setTitle(CharSequence title) {
		if (titleText != null) {
			beginUpdate();
			titleText.setText(title);
			endUpdate();
		}
	}

	/**
	 * Picks the button background and text colours for a style: 0 default, 1 light, 2 green. Any
	 * other value, such as the -1 used while verifying, keeps the default look loaded before the
	 * switch. Does nothing to the view when actionLabel is null.
	 */
	public void setStatusStyle(int type) {
		Drawable btnBkgd = getActivity().getThemeDrawable(
				R.drawable.bg_download_btn);
		ColorStateList colors = getActivity().getThemeColorStateList(
				R.color.allitems_action_progress_text_color);
		switch (type) {
		case 0:
			btnBkgd = getActivity().getThemeDrawable(
					R.drawable.bg_download_btn);
			colors = getActivity().getThemeColorStateList(
					R.color.allitems_action_progress_text_color);
			break;
		case 1:
			btnBkgd = getActivity().getThemeDrawable(
					R.drawable.bg_download_btn_light);
			colors = getActivity().getThemeColorStateList(
					R.color.allitems_action_progress_text_light_color);
			break;
		case 2:
			btnBkgd = getActivity().getThemeDrawable(
					R.drawable.bg_download_btn_green);
			colors = getActivity().getThemeColorStateList(
					R.color.allitems_action_progress_text_black_color);
			
			break;
		default:
			break;
		}

		if (actionLabel != null) {
			actionLabel.setBackgroundDrawable(btnBkgd);

			actionLabel.setTextColor(colors);
		}
	}

	/**
	 * Animation is forced off when the new value is below the current one, so a drop from 60 to 20
	 * jumps instead of animating backwards.
	 */
	public void setProgressBarAnimated(int value, boolean isAnimated) {
		if (actionProgressBar != null) {
			beginUpdate();
			isAnimated = (value < actionProgressBar.getProgress()) ? false
					: isAnimated;
			actionProgressBar.setScaledProgress(value, isAnimated);
			endUpdate();
		}
	}
	/**
	 * Visibility toggles between VISIBLE and INVISIBLE so the button layout does not shift.
	 */
	private void setLabelVisible(boolean visible) {
		if (actionLabel != null) {
			beginUpdate();
			actionLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			endUpdate();
		}
	}
	
	/**
	 * Stops any running animation on the centred progress bar; cancelDownloadProgress below does
	 * the same for the secondary bar.
	 */
	public void cancelUpdateProgress() {
		if (updateProgressBar != null) {
			beginUpdate();
			updateProgressBar.resetAnimation();
			endUpdate();
		}
	}

	public void cancelDownloadProgress() {
		if (secondaryProgressBar != null) {
			beginUpdate();
			secondaryProgressBar.resetAnimation();
			endUpdate();
		}
	}
	
	/**
	 * An empty or null text leaves the label as it was, but the progress bar is hidden either way,
	 * so every call ends with the label showing through.
	 */
	public void setActionLabel(CharSequence text) {
		if (actionLabel != null && !TextUtils.isEmpty(text)) {
			beginUpdate();
			actionLabel.setText(text);
			setLabelVisible(true);
			endUpdate();
		}
		setDownloadVisible(false);
	}

	/**
	 * Sets the centred bar's maximum from the application's total byte count.
	 */
	public void setMaxProgress(long infoSize) {
		if (updateProgressBar != null) {
			beginUpdate();
			updateProgressBar.setMax(infoSize);
			endUpdate();
		}
	}

	public void setUpdateTextColor(int color) {
		if (updateProgressBar != null) {
			beginUpdate();
			updateProgressBar.setProgressTextColor(color);
			endUpdate();
		}
	}

	/**
	 * A progress of zero or more enables and sets the secondary bar's initial progress and shows
	 * it; a negative value only disables that display.
	 */
	public void setSecondaryProgress(float progress) {
		if (secondaryProgressBar != null) {
			beginUpdate();
			if (progress >= 0) {
				secondaryProgressBar.setInitialProgressEnabled(true);
				secondaryProgressBar.setInitialProgress(progress);
				secondaryProgressBar.setVisibility(View.VISIBLE);
			} else {
				secondaryProgressBar.setInitialProgressEnabled(false);
			}
			endUpdate();
		}
	}

	public void setUpdateCenterText(String lefttext) {
		if (updateProgressBar != null) {
			beginUpdate();
			updateProgressBar.setCenterText(lefttext);
			endUpdate();
		}
	}

	/**
	 * Same backwards rule as setProgressBarAnimated: moving the centred bar to a lower value never
	 * animates.
	 */
	public void setUpdateProgress(float value, boolean animate) {
		if (updateProgressBar != null) {
			beginUpdate();
			animate = (value < updateProgressBar.getProgress()) ? false
					: animate;
			updateProgressBar.applyProgress(value, animate);
			endUpdate();
		}
	}

	/**
	 * Restyles the row for a view state. Returns early without touching currentState when there is
	 * no data, the subscribe state is not 3, or there is no AppInfo. Each call first re-enables
	 * the button and label, because states 3 and 10 disable them and any later state must undo
	 * that.
	 */
	protected void applyState(int state, boolean stateChanged, float progress) {
		if(getData()==null){
			return;
		}
		if(((SubscribeActionAppInfo)getData()).getSubscribeState()!=3){
			
			return;
		}
		AppInfo application=((SubscribeActionAppInfo)getData()).getAppInfo();
		if(application==null){
			return;
		}
		long appId = application.getAppId();
		if (actionLabel != null && actionButton != null) {
			actionLabel.setDuplicateParentStateEnabled(true);
			actionLabel.setEnabled(true);
			actionButton.setEnabled(true);
		}
		switch (state) {
		// Not downloaded: resets the bar on entry and labels the button with the app's description
		// when its banner flag is 2, an upgrade text with the light style when upgradeable, or the
		// download text otherwise.
		case 0:
			if (stateChanged){
        		setProgressBarAnimated(0, false);
        	}
            if(application.getIsShowBanner() == 2){
                setActionLabel(application.getDescription());
                setStatusStyle(0);
            }else if(application.isUpgradeable()){
                setActionLabel(getResources().getString(2131559376));
                setStatusStyle(1);
            }else{
                setActionLabel(getResources().getString(R.string.allitem_action_download));
                setStatusStyle(0);
            }
			break;
		// Downloading. The bar animates only after initialisation and when the freshly queried
		// progress differs from the passed one. Progress is scaled to a percentage for the button
		// bar; for example 0.37 becomes 37.
		case 1:
			float pvalue = DownloadManager.getInstance(getActivity())
					.getDownloadProgress(appId);
			setSecondaryProgress(pvalue);
			setProgressBarAnimated((int) (progress * 100),!initializing&&(pvalue!=progress));
			setMaxProgress(application.getTotalBytes());
			// The centred bar animates only while the state is unchanged, so entering the
			// downloading state jumps to the current value.
			setUpdateProgress(progress,!stateChanged);
			
			DownloadInfo info = downloadManager.getDownloadInfo(application.getAppId());
	        if(info!=null){
	        	setStatusText(info.getSpeed());
	        }
			setUpdateTextColor(getActivity().getColorRes(R.color.text_default_color));
			setStatusTextColor(getActivity().getThemeColor(R.color.text_default_color));
			setDownloadProgress(pvalue);
			// No animation on the first bind or when coming straight out of the failure state 8.
			setDownloadProgressAndVisible((int) (progress * 100),
					initializing || currentState == 8 ? false : true);
			setStatusStyle(0);
			break;
		// Downloaded but not installed: shows the install label and a fixed completion status with
		// the light style.
		case 2:
			setActionLabel(getResources().getString(R.string.allitem_action_install));
			setStatusText("下载完成");
			setStatusTextColor(getActivity().getThemeColor(R.color.text_default_color));
			setStatusStyle(1);
			break;
		// Installing: on entry the button and label are disabled and stop mirroring the parent's
		// state, so the row cannot start a second install.
		case 3:
			setStatusText("安装中");
			setStatusTextColor(getActivity().getColorRes(R.color.text_default_color));
			setActionLabel(getResources().getString(R.string.installing));
			if (stateChanged && actionLabel != null && actionButton != null) {
				actionLabel.setDuplicateParentStateEnabled(false);
				actionLabel.setEnabled(false);
				actionButton.setEnabled(false);
			}
			setStatusStyle(1);
			break;
		// Installed and current: resets the bar on entry and shows the open label in the green
		// style.
		case 4:
			if (stateChanged){
        		setProgressBarAnimated(0, false);
        	}
			setActionLabel(getResources().getString(R.string.allitem_action_open));
			setStatusStyle(2);
			break;
		// Update available: resets the bar on entry and shows the update label in the default
		// style.
		case 5:
			if (stateChanged){
        		setProgressBarAnimated(0, false);
        	}
			setActionLabel(getResources().getString(R.string.allitem_action_update));
			setStatusStyle(0);
			break;
		// Paused: updates all bars to the stored progress, stops their animations and offers the
		// continue label.
		case 6:
			float value = DownloadManager.getInstance(getActivity())
					.getDownloadProgress(appId);
			setSecondaryProgress(value);
			setProgressBarAnimated((int) (progress * 100), !initializing && (value!=progress));
			setMaxProgress(application.getTotalBytes());
			setUpdateProgress(progress,!stateChanged);
			cancelUpdateProgress();
			cancelDownloadProgress();
			setStatusText(getActivity().getString(R.string.detail_downloading_state_text));
			setStatusTextColor(getActivity().getColorRes(R.color.text_default_color));
	        // When the app is marked as suspended in AppPrefs, the status column is cleared and
	        // the centred bar shows the suspended text instead.
	        if(AppPrefs.getInstance(getActivity()).isSuspended(application.getAppId())){
	            setStatusText("");
	            setUpdateCenterText(getActivity().getString(R.string.suspend_downld_by_off));
	        }else{
	        	DownloadInfo info1 = DownloadManager.getInstance(getActivity()).getDownloadInfo(application.getAppId());
	        	// A thread count of 9 on the download info also clears the status column and puts
	        	// the downloading text in the centred bar.
	        	if(info1 !=null && info1.getThreadCount() == 9){
	        		setStatusText("");
	        		setUpdateCenterText(getActivity().getString(R.string.downloading_state_view));
	        	}
	        }
			setDownloadProgress(value);
	        setDownloadProgressAndVisible((int) (progress * 100), false);
	        setActionLabel(getResources().getString(R.string.allitem_action_download_continue));
			setStatusStyle(1);
			break;
		// Waiting in the queue: bars are updated, the centred bar's animation is stopped, and a
		// fixed waiting status and the waiting label are shown.
		case 7:
			setSecondaryProgress(DownloadManager.getInstance(getActivity())
					.getDownloadProgress(appId));
			setProgressBarAnimated((int) (progress * 100), !initializing);
			setMaxProgress(application.getTotalBytes());
			setUpdateProgress(progress,!stateChanged);
			cancelUpdateProgress();
			setStatusText("等待中");
			setStatusTextColor(getActivity().getColorRes(R.color.text_default_color));
			setActionLabel(getResources().getString(R.string.allitem_action_download_waiting));
			setUpdateTextColor(getActivity().getColorRes(R.color.text_default_color));
			setStatusStyle(0);
			break;
		// Failed: the status text uses a separate colour resource. Only on entry are the bars
		// moved to the stored progress and then reset, so repeated refreshes in this state leave
		// them alone.
		case 8:
			setStatusText("下载失败");
			setStatusTextColor(getActivity().getColorRes(2131099966));
			setActionLabel(getResources().getString(R.string.allitem_action_download_failed));
			if (stateChanged) {
				setSecondaryProgress(DownloadManager.getInstance(getActivity())
						.getDownloadProgress(appId));
				setProgressBarAnimated((int) (progress * 100), !initializing);
				setMaxProgress(application.getTotalBytes());
				setUpdateProgress(progress, true);
				cancelUpdateProgress();
				resetProgress();
			}
			setUpdateTextColor(getActivity().getColorRes(R.color.text_default_color));
			setStatusStyle(0);
			break;
		// Not enough space: the status column is cleared and a fixed message goes into the centred
		// bar; bars are updated only on entry.
		case 9:
			setStatusText("");
			setUpdateCenterText("空间不足");
			setStatusTextColor(getActivity().getColorRes(R.color.text_default_color));
			setActionLabel(getResources().getString(R.string.space_not_enough));
			setUpdateTextColor(getActivity().getColorRes(R.color.text_default_color));
			if (stateChanged) {
				setSecondaryProgress(DownloadManager.getInstance(getActivity())
						.getDownloadProgress(appId));
				setProgressBarAnimated((int)(progress * 100),false);
				cancelUpdateProgress();
				cancelDownloadProgress();
			}
			setStatusStyle(1);
			break;
		// Verifying: on entry the bars are updated, their animations stopped, and the button
		// disabled like the installing state; style -1 keeps the default look.
		case 10:
			setStatusText("检查中");
			setStatusTextColor(getActivity().getColorRes(R.color.text_default_color));
			setActionLabel(getActivity().getString(R.string.status_verifying));
			if (stateChanged) {
				setSecondaryProgress(DownloadManager.getInstance(getActivity())
						.getDownloadProgress(appId));
				setProgressBarAnimated((int) (progress * 100), false);
				setMaxProgress(application.getTotalBytes());
				setUpdateProgress(progress, true);
				cancelUpdateProgress();
				cancelDownloadProgress();
				if (actionLabel != null && actionButton != null) {
					actionLabel.setDuplicateParentStateEnabled(false);
					actionLabel.setEnabled(false);
					actionButton.setEnabled(false);
				}
			}
			setUpdateTextColor(getActivity().getColorRes(R.color.text_default_color));
			setStatusStyle(-1);
			break;

		// An unknown code resets state to -1 and returns before currentState is updated, so the
		// next valid state counts as a change.
		default:
			this.state = -1;
			LogUtils.error("Undefined state " + state);
			return;
		}
		// Recorded only after a known state has been fully applied.
		currentState = state;
	}
	
	public void setStatusText(CharSequence text) {
		if (statusText != null) {
			beginUpdate();
			statusText.setText(text);
			endUpdate();
		}
	}

	public void setStatusTextColor(int color) {
		if (statusText != null) {
			beginUpdate();
			statusText.setTextColor(color);
			endUpdate();
		}
	}
	

	public void setSubtitle(String name) {
		if(subtitleText!=null){
			
			subtitleText.setText(name);
		}
	}

	public void setVersion(final String version) {
		if (versionText != null) {
			versionText.setText(version);
		}
	}


	public void setSize(final String size) {
		if (sizeText != null) {
			sizeText.setText(size);
		}
	}

	/**
	 * Shows a LoadingDialog whose message comes from a string resource; onClick shows it before
	 * the background subscribe request and dismisses it through finishIfAlive.
	 */
	public static void showError(final MarketBaseActivity activity) {
		String message=activity.getString(2131559516);
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.setMessage(message);
		dialog.show();
	}
	/**
	 * Dismisses all of the activity's dialogs, unless the activity is already finishing, in which
	 * case nothing is done.
	 */
	public static void finishIfAlive(final MarketBaseActivity activity){
		if(activity.isFinishing()){
			return;
		}
		activity.dismissAllDialogs();
	}
	/**
	 * Writes a calendar event with a reminder and returns the event id, or -1 when the context is
	 * null, time is zero or negative, the title is empty, an update matched no row, or any step
	 * throws. time is in seconds. A positive calendarId updates that existing event instead of
	 * inserting, and no reminder is added then.
	 */
	public static long addCalendarReminder(Context context, long calendarId,
			String title, String description, long time) {
		if (context == null || time <= 0 || StringUtils.isEmpty(title)) {
			return -1;
		}
		String calendarUri = "content://com.android.calendar/";
		// Platform API levels below 7 use the older calendar provider authority.
		if (Build.VERSION.SDK_INT < 7) {
			calendarUri = "content://calendar/";
		}
		try {
			// 获取要插入的地址
			ContentResolver resolver = context.getContentResolver();
			Uri calendars = Uri.parse(calendarUri + "events");
			// The update returns the number of rows changed; only a positive count counts as
			// success and returns the same id.
			if (calendarId > 0) {
				if (resolver.update(calendars, buildEventValues(title,
						description, time), "_id=?", new String[]{calendarId + ""}) > 0) {
					return calendarId;
				} else {
					return -1;
				}
			}
			// 往event中插入一条数据，并且获取该条数据的ID
			Uri event = resolver.insert(calendars, buildEventValues(title,
					description, time));
			// The new event's id is the last path segment of the returned URI; a null URI or a
			// non-numeric segment throws and ends in -1.
			long eventId = Long.parseLong(event.getLastPathSegment());

			// 往event中插入提醒时间数据
			Uri reminder = Uri.parse(calendarUri + "reminders");

			resolver.insert(reminder, buildReminderValues(eventId));

			return eventId;
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
			return -1;
		}

	}
	/**
	 * Fills an event row for calendar 1 with a fixed GMT+8 timezone and alarms on. The time is
	 * multiplied by 1000 to get milliseconds, and the end is one millisecond after the start; for
	 * example 100 seconds gives a start of 100000 and an end of 100001.
	 */
	private static ContentValues buildEventValues(String title,
			String description, long time) {
		ContentValues event = new ContentValues();
		event.put("calendar_id", 1);
		event.put("title", title);
		event.put("description", description);
		// 时间转换为毫秒
		long startTime = time * 1000;
		event.put("dtstart", startTime);
		// 用时间戳算出结束时间
		event.put("dtend", startTime + 1);
		event.put("eventStatus", 0);
		event.put("eventTimezone", "GMT+8:00");
		event.put("hasAlarm", 1);
		return event;
	}
	/**
	 * The reminder row links to the inserted event id and fires 5 minutes before the event.
	 */
	private static ContentValues buildReminderValues(long eventId) {
		// 创建一个空的ContentValues
		ContentValues reminders = new ContentValues();
		// 将刚才插入的event的id写入提醒中
		reminders.put("event_id", eventId);
		// 设置提醒的时间
		reminders.put("minutes", 5);
		// 设置提醒的类型
		reminders.put("method", 1);
		return reminders;
	}

	/**
	 * Syncs calendar records with the server through one request. Two arrays are sent: the
	 * subscribe ids of stored entries still in the future by server time, and the list of earlier
	 * failed events. A positive currentId is appended to the failed list as an id pair before
	 * sending, and is stored as failed again when the response is not 200.
	 */
	public static void reportState(final Context context, long currentId,int subscribeId) {
		ProtocolRequest request = new SyncSubscribeCalendar(context);
		request.setPath(StatsReporter.getPath());
		JSONArray info;
		JSONArray tmp = new JSONArray();
		try {
			// Each stored entry is itself an array: index 1 holds the subscribe id and index 3 the
			// time compared with the server clock. A parse error sends an empty list rather than a
			// partial one.
			info = new JSONArray(SubscribePrefs.getInstance(context)
					.getSubscribeActionInfo());
			for (int i = 0; i < info.length(); i++) {
				JSONArray current = info.optJSONArray(i);
				if (current.optLong(3) > LoginRequest.getServerTime()) {
					tmp.put(current.optInt(1));
				}
			}
		} catch (Exception e) {
			tmp = new JSONArray();
			LogUtils.printStackTrace(e);
		}
		JSONArray failed = null;
		try {
			// Bad or missing stored data becomes an empty array, so the request is still sent.
			failed = new JSONArray(SubscribePrefs.getInstance(context)
					.getSubscribeFailedEventIds());
		} catch (Exception e) {
			failed = new JSONArray();
			LogUtils.printStackTrace(e);
		}
		// Each failed entry is a pair of calendar event id then subscribe id.
		if (currentId > 0) {
			JSONArray current = new JSONArray();
			current.put(currentId);
			current.put(subscribeId);
			failed.put(current);
		}
		int responseCode = request.setInput(failed,tmp).send();
		if (responseCode != 200 && currentId > 0){
			// 同步失败，记录该事件
			SubscribePrefs.getInstance(context).addSubscribeFailedEvent(subscribeId,currentId);
		}
	}
	
	/**
	 * Result holder filled by the subscribe request: a code, a total used as the reminder time,
	 * and the done count shown in the row.
	 */
	public static class SubscribeResult {
		private int code;
		private long total;
		private String doneNumber;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public long getTotal() {
			return total;
		}

		public void setTotal(long total) {
			this.total = total;
		}

		public String getDoneNumber() {
			return doneNumber;
		}

		public void setDoneNumber(String doneNumber) {
			this.doneNumber = doneNumber;
		}

	}

	/**
	 * Wraps an ActionInfo in a SummaryInfo so it can be passed where summaries are expected.
	 */
	public static class ActionTask extends SummaryInfo {
		ActionInfo action;

		public ActionTask(ActionInfo actionInfo) {
			action = actionInfo;
		}
	}

	public static class ActionInfo extends SubscribeResult {
		private String title;
		private String url;
		private String image;
		private long time;
		private String label;

		/**
		 * Reads a positional JSON array: 0 title, 2 code with -1 as the default, 3 done number, 4
		 * URL, 5 image, 6 total and 7 time, both converted from seconds to milliseconds, 8 label.
		 * Index 1 is not read.
		 */
		public ActionInfo(JSONArray jsonActions) {
			title = jsonActions.optString(0);
			setCode(jsonActions.optInt(2, -1));
			setDoneNumber(jsonActions.optString(3));
			url = jsonActions.optString(4);
			image = jsonActions.optString(5);
			setTotal(jsonActions.optLong(6) * 1000);

			setTime(jsonActions.optLong(7) * 1000);
			setLabel(jsonActions.optString(8));
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getImage() {
			return image;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

	}

	/**
	 * Dispatches by the clicked view: the area-item bar, the action button, or anything else,
	 * which is treated as a click on the row itself.
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		// Opens the area list page for the bound area item, reporting a stats code by type first;
		// the package name is added only when the subscription has an AppInfo.
		case R.id.app_update_btn: {
			AreaItemInfo info = ((SubscribeActionAppInfo)getData()).getAreaItemInfo();
			if (info.getType() == 2) {
				StatsReporter.report(55640070L);
			} else if (info.getType() == 1) {
				StatsReporter.report(55640071L);
			}
			AdStatistics.getInstance().reportClicked(info);
			Intent intent = new Intent(getActivity(),
					AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_TYPE", info.getType());
			intent.putExtra("EXTRA_LAUNCH", true);
			if(((SubscribeActionAppInfo)getData()).getAppInfo()!=null){
				
				intent.putExtra("EXTRA_PACKAGENAME",
						((SubscribeActionAppInfo)getData()).getAppInfo().getPackageName());
			}
			intent.putExtra("EXTRA_TITLE", info.getAname());
			intent.putExtra("EXTRA_URL", info.getUrl());
			getActivity().startActivity(intent);
			break;
		}
		case R.id.app_action_btn:
			// The action button behaves by subscribe state: 1 subscribes, 2 opens the detail web
			// page, 3 acts on the download state; other states do nothing.
			switch (((SubscribeActionAppInfo)getData()).getSubscribeState()) {
			
			// Subscribe: reports the click and shows the loading dialog, then sends the request
			// off the calling thread with the subscribe id as input.
			case 1 :
				StatsReporter.report(getLogCodeForType(1));
				showError(getActivity());
				BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						MarketBaseActivity context = getActivity();
						SubscribeActionAppInfo data = (SubscribeActionAppInfo) getData();
						// The activity and data are re-read inside the task, and nothing happens
						// if either is gone by then.
						if (context != null && data != null) {
							SubscribeResult result = new SubscribeResult();
							ProtocolRequest request = new SubscribeApp(
									getActivity());
							request.setPath(StatsReporter.getPath());
							int responseCode = request.setInput(
									new Object[] { data.getSubscribeId() }).setOutput(result).send();
							// On success the item becomes state 2 with the success text and the
							// returned count, the result is stored and dispatched, the row is
							// redrawn, and a calendar reminder is created.
							if (responseCode == 200) {
								data.setSubscribeNum(result.getDoneNumber());
								data.setSubscribeState(2);
								data.setSubscribeStateText(context.getThemeString(R.string.subscribe_response_success));
								// The code field is overwritten with the subscribe id before
								// storing, so the saved record is keyed by subscription.
								result.setCode(data.getSubscribeId());

								SubscribePrefs.getInstance(getActivity())
										.addBannerSubscribe(result);
								onInfoChanged(data);
								EventHub.getInstance().dispatch(result);
								context.notifyItemChanged(getItemParent());
								// result.getTotal() is the server's time in seconds, which
								// addCalendarReminder expects.
								long currentId = addCalendarReminder(
										context,
										0,
										context.getFormattedString(R.string.subscribe_calendar_title, new Object[] { data.getSubscribeName() }),
										StringUtils.isEmpty(data.getSubscribeRemark())?data.getSubscribeDesc():data.getSubscribeRemark(),
										result.getTotal());
								// Runs even when the reminder failed; a currentId of -1 only skips
								// adding a failed entry.
								reportState(context,currentId,data.getSubscribeId());
								finishIfAlive(context);
								// The toast tells apart a created reminder from a failed calendar
								// write; the subscription itself has already succeeded either way.
								if (currentId > 0) {
									context.showToast(R.string.subscribe_success,0);
								}else{
									
									context.showToast(R.string.subscribe_failed_open_calendar,0);
								}
								// For anonymous users the detail web page is opened with an extra
								// flag after subscribing.
								if (AppPrefs.getInstance(getActivity())
										.isAnonymous()) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), ActionWebPageActivity.class);
									intent.putExtra("ACTION_NAME",
											((SubscribeActionAppInfo)getData()).getSubscribeWapTitle());
									intent.putExtra("ACTION_URL",
											((SubscribeActionAppInfo)getData()).getSubscribeDetailWapUrl());
									intent.putExtra("ACTION_ID", 
											((SubscribeActionAppInfo)getData()).getActionId());
									intent.putExtra("ACTION_FROM", 8);
									intent.putExtra("EXTRA_SUBSCRIBE_LOGIN_DIV", true);
									getActivity().startActivityForResult(intent, 880837380);
								}
								
							}else{
								
								// Any non-200 response dismisses the dialog and shows a failure
								// toast, leaving the item's state unchanged.
								finishIfAlive(context);
								context.showToast(R.string.reserver_failed,0);
							}
						}
					}

				});
				break;
			// Already subscribed: opens the detail web page with a request code that
			// onActivityResult later checks.
			case 2: {
				StatsReporter.report(getLogCodeForType(2));
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActionWebPageActivity.class);
				intent.putExtra("ACTION_NAME",
						((SubscribeActionAppInfo)getData()).getSubscribeWapTitle());
				intent.putExtra("ACTION_URL",
						((SubscribeActionAppInfo)getData()).getSubscribeDetailWapUrl());
				intent.putExtra("ACTION_ID", 
						((SubscribeActionAppInfo)getData()).getActionId());
				intent.putExtra("ACTION_FROM", 8);
				getActivity().startActivityForResult(intent, 880837380);
				
				break;
			}
			// Download mode: returns without action when there is no AppInfo; otherwise the
			// button's meaning follows the current view state.
			case 3: {
				final AppInfo app = ((SubscribeActionAppInfo)getData()).getAppInfo();
				if(app==null){
					return;
				}
				((SubscribeActionAppInfo)getData()).setAppInfo(app);
				final long appId = app.getAppId();
				switch (getState()) {
				// Not downloaded: records the list position and reports, then opens a web page
				// when the banner flag is 2, otherwise starts a checked download.
				case 0:
					app.setSrcPosition(getPosition());
					StatsReporter.report(getLogCodeForOption(0));
					if (app.getIsShowBanner() == 2) {
						WebPageHelper.openWebPage(getActivity(), app);
						break;
					}
					DownloadManager.getInstance(activity).checkAndDownload(getActivity(),app);
					break;
				// States 1 and 7 pause, 2 installs the downloaded file, 6 resumes and 8 retries.
				case 1:

					DownloadManager.getInstance(activity).pauseDownload(appId);
					break;
				case 2:

					DownloadManager.getInstance(activity).installDownloaded(
							appId, false,false);
					break;
				// Installed: launches the app, and for file type 3 touches a bookshelf record on a
				// background executor.
				case 4:
					getActivity().launchAppTracked(app.getPackageName(),app.getAppId());
					if(app.getFileType()==3){
						TaskExecutor.execute(new Runnable() {

							@Override
							public void run() {
								int result = BookshelfDao.getInstance(
										getActivity())
										.touch(app.getAppId());
								// A non-zero result from touch reloads the ebook list and notifies
								// that this entry was opened.
								if (result != 0) {
									DownloadManager.getInstance(getActivity())
											.initEbookDBList();
									DownloadManager
											.getInstance(getActivity())
											.notifyEbookOpen(app.getAppId());
								}
							}
						});
					}
					break;
				// Update: reports, records the position and starts a checked download, as for a
				// first download.
				case 5:
					StatsReporter.report(getLogCodeForOption(5));
					app.setSrcPosition(
							getPosition());
					DownloadManager
							.getInstance(activity)
							.checkAndDownload(getActivity(),app);
					break;
				case 6:
					DownloadManager
							.getInstance(activity)
							.checkAndResumeDownload(getActivity(), appId);
					break;
				case 7:
					DownloadManager
							.getInstance(activity)
							.pauseDownload(
									appId);
					break;
				case 8:
					app.setSrcPosition(getPosition());
					DownloadManager
							.getInstance(activity)
							.checkAndRetryDownload(
									getActivity(),
									appId);
					break;
				// Not enough space: asks the download manager to patch the delta download.
				case 9:
					DownloadManager.getInstance(activity).patchDeltaDownload(appId);
					break;
				// States 3 and 10 fall here, matching the disabled button applyState sets for
				// them.
				default:
					break;
				}
				// Re-reads the status right after the command so the row reflects whatever the
				// download manager changed synchronously.
				refreshState();
				break;
			}
			default:
				break;
			}
			break;
		// A click elsewhere on the row logs and reports it, then opens the app page or the
		// subscription's web page.
		default: {
			logClickEvent();
			AdStatistics.getInstance().reportClicked((BaseInfo) getData());

			SubscribeActionAppInfo action = (SubscribeActionAppInfo)getData();
			AppInfo data = action.getAppInfo();
			// With an AppInfo and an enabled action the app is shown, as a web page when the
			// banner flag is 2, otherwise in the details screen; in every other case the detail
			// web page opens.
			if (data != null&&action.isEnabled()) {
				if (data.getIsShowBanner() == 2) {
					WebPageHelper.openWebPage(getActivity(), data);
				} else {
					Intent intent = new Intent(getActivity(),
							AppDetailsActivity.class);
					intent.putExtra("EXTRA_DATA", data);
					intent.putExtra("EXTRA_DATA_TYPE", 2);
					getActivity().startActivity(intent);
				}
			}else{
				Intent intent = new Intent();
	            intent.setClass(getActivity(), ActionWebPageActivity.class);
	            intent.putExtra("ACTION_NAME", action.getSubscribeWapTitle());
	            intent.putExtra("ACTION_URL", action.getSubscribeDetailWapUrl());
	            intent.putExtra("ACTION_ID", action.getActionId());
	            intent.putExtra("ACTION_FROM", 8);
	            getActivity().startActivityForResult(intent, 880837380);
			}

			break;
		}
		}
	}
	/**
	 * Subclasses can override this to report a different stats code for row clicks.
	 */
	protected void logClickEvent(){
		StatsReporter.report(55640065L);
	}
	/**
	 * Empty hook called after the subscription data changes on a successful subscribe or a
	 * matching activity result.
	 */
	protected void onInfoChanged(SubscribeActionAppInfo info){
		
	}
	/**
	 * The subscription picture URL doubles as the icon image key.
	 */
	private String getIconUrl(){
		
		return ((SubscribeActionAppInfo)getData()).getSubscribePicUrl();
	}
	/**
	 * Header picture URL used as the banner key; an empty value hides the banner in
	 * refreshContent.
	 */
	protected String getBannerUrl(){
		
		return ((SubscribeActionAppInfo)getData()).getSubscribeHeaderPicUrl();
	}
	@Override
	public Drawable getLoadingDrawable(Object key) {
		
		String id = String.valueOf(key.hashCode());
		Drawable drawable = ImageLoader.loadDrawable(getActivity(), id, false,
				key.equals(getIconUrl()) ? ImageLoader.LoadType.ICON_ITEM_IMAGELOAD
						: ImageLoader.LoadType.ICON_DEFAULT_IMAGELOAD);
		if (drawable == null) {
			drawable = ImageLoader.loadUrlDrawableCached(getActivity(), id,
					(String) key,false,
					key.equals(getIconUrl()) ? ImageLoader.LoadType.ICON_ITEM_IMAGELOAD
							: ImageLoader.LoadType.ICON_DEFAULT_IMAGELOAD);
		}
		return drawable;
	
	}

	@Override
	public Drawable getErrorDrawable(Object key) {

		Drawable drawable = null;
		if (key != null) {
			drawable = DrawableCache.getDrawable(key);
			if (drawable != null && key.equals(primaryImageKey)) {
				primaryLoaded = true;
			} else if (drawable != null && key.equals(secondaryImageKey)) {
				secondaryLoaded = true;
			}
		}
		return drawable;
	
	}

	@Override
	public boolean needsLoad(Object key) {

		return key != null&&(key.equals(secondaryImageKey)||key.equals(primaryImageKey));
	
	}

	@Override
	public void updatePosition(int position) {
		super.setPosition(position, false);
		rebindIfNeeded();
		AreaItemInfo areaItemInfo=((SubscribeActionAppInfo)getData()).getAreaItemInfo();
		bindItemWith(areaItemInfo, false);
	}
	@Override
	protected boolean needsRefresh() {
		
		return DrawableCache.getDrawable(getIconUrl()) != null
				|| DrawableCache.getDrawable(getBannerUrl()) != null;
	}
	
	@Override
	public void showDrawable(Object key, Drawable drawable) {

		if (drawable == null)
			return;
		if(key!=null){
			if(key.equals(getIconUrl())){

				DrawableCache.putDrawable(key, drawable);
				DrawableCache.recycleDrawable(drawable);
				if(primaryLoaded){
					
					setIcon(drawable, false);
					primaryLoaded = false;
				}else{
					
					setIcon(drawable, true);
					if (isItemVisible()) {
						bindItemWith((BaseInfo)getData(), true);
					}
				}
			}else if(key.equals(getBannerUrl())){
				

				DrawableCache.putDrawable(key, drawable);
				DrawableCache.recycleDrawable(drawable);
				imageFrame.setIconDrawable(drawable, false);
				if (secondaryLoaded) {
					secondaryLoaded = false;
				} else {
					if (isItemVisible()) {
						bindItemWith((BaseInfo)getData(), true);
					}
				}
			
				
			}
		}
	
	}

	@Override
	public void onShow() {
		
		imageLoader.cancel(primaryImageKey, this);
		imageLoader.cancel(secondaryImageKey, this);
		primaryLoaded = false;
		secondaryLoaded = false;
		setIcon((Drawable) null,false);
		if(imageFrame!=null){
			imageFrame.setForegroundDrawable(null);
		}
		primaryImageKey = getIconUrl();
		imageLoader.display(primaryImageKey, this);
		secondaryImageKey = getBannerUrl();
		imageLoader.display(secondaryImageKey, this);
	}

	@Override
	public void initViews() {

		imageLoader.cancel(primaryImageKey, this);
		imageLoader.cancel(secondaryImageKey, this);
	
	}
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 880837380
				&& resultCode == 143096208) {
			int subscribeId = data.getIntExtra("EXTRA_SUBSCRIBE_ID", 0);
			if (subscribeId == ((SubscribeActionAppInfo)getData()).getSubscribeId()) {
				String doneNumber = data.getStringExtra("EXTRA_SUBSCRIBE_DONE_NUMBER");
				if (!StringUtils.isEmpty(doneNumber)) {
					((SubscribeActionAppInfo)getData()).setSubscribeState(2);
					((SubscribeActionAppInfo)getData()).setSubscribeStateText(getActivity().getThemeString(R.string.subscribe_response_success));
					((SubscribeActionAppInfo)getData()).setSubscribeNum(doneNumber);
					onInfoChanged((SubscribeActionAppInfo)getData());
					getActivity().notifyItemChanged(getItemParent());
				}
			}
		}
		return false;
	}


}
