/*
 * Builds and drives one quick-entry tile: a square icon area (static icon or GIF, plus corner
 * overlays) above a one-line title, bound to a RecommendTabInfo. bindData sets the label,
 * resolveState picks a display state from the data and RecordManager's stored records, and
 * updateBadgeVisibility turns that state into the visible overlay. onShow and onHide start and
 * cancel icon, cover and highlight image requests on the shared IconLoader, whose callbacks send
 * each result to the icon or highlight view by matching its URL. Clicks update records and
 * dispatch the launch info; record and preference changes trigger a delayed rebind and reload.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.Map;

public class QuickEntryCard extends BaseItem<RecommendTabInfo> implements View.OnClickListener, IconLoader.ImageCallback,
		RecordManager.RecordListener, AppPrefs.PrefChangeListener, PageRootView {

    /**
     * Display states set by resolveState: NONE hides both overlays, FOLLOW, IMPORTANT and
     * NEED_REFRESH show the highlight, FOLLOW_MESSAGE shows the update flag.
     */
    private static final int DISPLAY_STATE_NONE = 0;
    private static final int DISPLAY_STATE_FOLLOW = 1;
    private static final int DISPLAY_STATE_IMPORTANT = 2;
    private static final int DISPLAY_STATE_NEED_REFRESH = 3;
    private static final int DISPLAY_STATE_FOLLOW_MESSAGE = 4;

    /**
     * Set when the loader finds the icon URL already cached, so onDrawableLoaded shows it without
     * the fade and then resets it; onShow and onHide also clear it.
     */
    private boolean iconLoaded = false;
    private int displayState = DISPLAY_STATE_NONE;
	/**
	 * Shared IconLoader; every display and cancel call passes this item as the callback, keyed by
	 * URL.
	 */
	private IconLoader drawableCache;
	private LinearLayout container;
	private IconView iconView;
	private GifImageView gifIconView;
	private View highlightView;
	private View badgeView;
	private TextView titleText;
	private ImageView flagImage;
	private Animation enterAnimation;
	private ActionDispatcher clickReporter;
	/**
	 * Read only by initViews, which is why the constructor assigns it before calling initViews.
	 */
	private boolean clickable;

	/**
	 * Turns on GIF support in the controller and registers the record listener that onRecycle
	 * removes; initViews runs last so the views exist before any bind or callback.
	 */
	public QuickEntryCard(MarketBaseActivity activity, RecommendTabInfo info,
			ListItemController controller, boolean editable, boolean clickable) {
		super(activity, info, controller, editable);
		if (controller != null) {
			controller.setGifEnabled(true);
		}

		drawableCache = IconLoader.getInstance(getActivity());
		clickReporter = ActionDispatcher.getInstance();
		RecordManager.getInstance(getActivity()).addListener(this);
		this.clickable = clickable;
		initViews();
	}

	/**
	 * Same as the full constructor with the tile clickable.
	 */
	public QuickEntryCard(MarketBaseActivity activity, RecommendTabInfo info, ListItemController controller, boolean editable) {
		this(activity, info, controller, editable, true);
	}

	@Override
	public View getRootView() {
		return container;
	}

	/**
	 * Null while no data is bound, which makes isOwnRequest and the URL comparisons in the
	 * callbacks fail to match.
	 */
	public String getIconUrl() {
		if (getData() == null) {
            return null;
        }
		return getData().getIconUrl();
	}

	/**
	 * The detail text serves as the highlight image URL; computeDisplayState also treats an empty
	 * value as "no highlight".
	 */
	public String getFallbackUrl() {
		if (getData() == null) {
            return null;
        }
		return getData().getDetailText();
	}

	public String getCoverUrl() {
		if (getData() == null) {
            return null;
        }
		return getData().getCoverUrl();
	}

	/**
	 * Passes the cover URL as the GIF source with GIFs allowed, so a cached cover GIF is shown
	 * instead of the given drawable.
	 */
	public void updateIcon(Drawable drawable, boolean animate) {
		if(iconView != null) {
            bindIcon(iconView, gifIconView, drawable, animate, getCoverUrl(), getParent(), true);
        }
	}

    @Override
	public GifImageView getGifIcon() {
		return gifIconView;
	}

	/**
	 * A null drawable clears the highlight, which onShow does before requesting a new one.
	 */
	public void setHighlight(Drawable drawable) {
		if(highlightView != null) {
            highlightView.setBackgroundDrawable(drawable);
        }
	}

	/**
	 * Hierarchy: a vertical container holding an iconSize square RelativeLayout (icon, GIF icon,
	 * highlight, flag and badge stacked in it) followed by the title.
	 */
	public void initViews() {
		container = new LinearLayout(getActivity());
		container.setGravity(Gravity.CENTER);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundDrawable(getActivity().getDrawableRes(
                R.drawable.quick_entry_bg));
		if (clickable) {
            container.setOnClickListener(this);
        }

        RelativeLayout iconLayout = new RelativeLayout(getActivity());
        iconLayout.setId(1);
        int iconSize = getIconSize();
        LinearLayout.LayoutParams iconLayoutLP = new LinearLayout.LayoutParams(
                iconSize, iconSize);
        container.addView(iconLayout, iconLayoutLP);

		// After its first layout this view ignores requestLayout, so changing its drawable does
		// not re-lay out the list; its layout params stay at iconSize, so no remeasure is needed.
		iconView = new IconView(getActivity()) {
            boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut)
                    super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right,
                    int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
		iconView.setId(2);
		iconView.setDefaultResource(R.drawable.empty_xxh);
		RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(
				iconSize, iconSize);
		iconLayout.addView(iconView, iconLP);

		// Same layout suppression as the static icon; the fixed size keeps GIF frames at iconSize.
		gifIconView = new GifImageView(getActivity()) {
			boolean laidOut = false;

			@Override
			public void requestLayout() {
				if(!laidOut) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				laidOut = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		gifIconView.setId(3);
		gifIconView.setFixedSize(iconSize, iconSize);
		RelativeLayout.LayoutParams gifIconLP = new RelativeLayout.LayoutParams(
				iconSize, iconSize);
		iconLayout.addView(gifIconView, gifIconLP);

		highlightView = new View(getActivity());
		highlightView.setBackgroundColor(0x0);
		int highlightSize = getHighlightSize();
		RelativeLayout.LayoutParams highlightViewLP = new RelativeLayout.LayoutParams(
				highlightSize, highlightSize);
		// The two rules pin this overlay to the
		// icon's top-right corner.
		highlightViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		highlightViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconLayout.addView(highlightView, highlightViewLP);

		// Shares the top-right corner with the highlight and badge, inset by 3dp;
		// updateBadgeVisibility controls whether it shows.
		flagImage = new ImageView(getActivity());
		flagImage.setImageDrawable(getActivity().getDrawableRes(R.drawable.update));
		RelativeLayout.LayoutParams flagImageLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		flagImageLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		flagImageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		flagImageLP.topMargin = flagImageLP.rightMargin = getActivity().dipToPx(3.0F);
		iconLayout.addView(flagImage, flagImageLP);

		// Stays hidden until setBadgeVisible(true); its background comes from setBadgeBackground.
		badgeView = new View(getActivity());
		badgeView.setBackgroundColor(0x0);
		badgeView.setId(R.id.tab_hint_icon);
		badgeView.setVisibility(View.GONE);
		int size = getBadgeSize();
		RelativeLayout.LayoutParams badgegLP = new RelativeLayout.LayoutParams(
				size, size);
		badgegLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		badgegLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconLayout.addView(badgeView, badgegLP);

		// The initial text shows until bindData replaces it with the data label; one line,
		// ellipsized at the end.
		titleText = new TextView(getActivity());
		titleText.setGravity(Gravity.CENTER);
		titleText.setLines(1);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setText("快捷入口");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		titleText.setTextColor(getActivity().getColorRes(R.color.text_level_3));
		RelativeLayout.LayoutParams titleTextLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getActivity().getDimensionPx(R.dimen.quick_entry_text_height));
		titleTextLP.addRule(RelativeLayout.BELOW, iconLayout.getId());
		container.addView(titleText, titleTextLP);

		// Loaded once and reused by every startEnterAnimation call.
		enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.quick_entry_enter_anim);
	}

	public void setBadgeVisible(boolean visible) {
		if (badgeView != null) {
			if (visible) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
		}
	}

	public void setBadgeBackground(int resId) {
		if (badgeView != null) {
			badgeView.setBackgroundResource(resId);
		}
	}

	/**
	 * Clearing first makes a repeated call restart the animation from the beginning; the container
	 * is drawn on a hardware layer while it animates.
	 */
	public void startEnterAnimation() {
		container.clearAnimation();
		container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		container.startAnimation(enterAnimation);
	}
	
	public void stopAnimation() {
		container.clearAnimation();
	}
	
	/**
	 * Used for the icon area, the static icon and the GIF's fixed size, so all three match.
	 */
	public int getIconSize() {
		return getActivity().getDimensionPx(R.dimen.quick_entry_size);
	}

	public int getTextSize() {
		return getActivity().getDimensionPx(R.dimen.titleview_pay_text_size);
	}

	public int getHighlightSize() {
		return getActivity().dipToPx(21.0F);
	}

	public int getBadgeSize() {
		return getActivity().dipToPx(16.0F);
	}

	/**
	 * Does nothing while unbound. For launch id 57278464 a pending follow message sets the
	 * timestamp to now, so resolveState compares it against the stored record, and the tile
	 * listens for preference changes. State and overlays are always recomputed last.
	 */
	public void bindData() {
		if(getData() == null){
			return ;
		}
		container.setVisibility(View.VISIBLE);
		titleText.setText(getData().getLabel());
		
		LaunchBaseInfo info = getData().getLaunchInfo();
		if(info != null && info.getLaunchId() == 57278464){
			UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
			if (userPrefs.isFollowMsgNew()) {
                getData().setTimestamp(System.currentTimeMillis());
            }
			AppPrefs.getInstance(getActivity()).addListener(this);
		}
		
		resolveState();
		updateBadgeVisibility();
	}
	
	/**
	 * A zero timestamp skips message tracking. Otherwise a newer timestamp wins: timestamp 200
	 * against a stored time of 100 gives FOLLOW_MESSAGE; against 200 it falls back to
	 * computeDisplayState.
	 */
	private void resolveState(){
		RecommendTabInfo data = getData();
		if(data == null){
			return;
		}
		
		Map<String, StatusInfo> recordMap = RecordManager.getInstance(activity).getRecordMap();
		if (data.getTimestamp() == 0) {
			computeDisplayState(recordMap, data);
		} else if (isUpdateAvailable(recordMap, data)) {
			displayState = DISPLAY_STATE_FOLLOW_MESSAGE;
		} else {
			computeDisplayState(recordMap, data);
		}
	}
	
	/**
	 * An empty detail text forces NONE whatever the sort order. Sort orders 1 and 2 map straight
	 * to FOLLOW and IMPORTANT; 3 gives NEED_REFRESH only while isNeedRefresh finds no record; any
	 * other value gives NONE.
	 */
	private void computeDisplayState(Map<String, StatusInfo> recordMap, RecommendTabInfo data) {
		if (data == null) {
            return;
        }

	    if (TextHelper.isEmpty((CharSequence) data.getDetailText())) {
	        displayState = DISPLAY_STATE_NONE;
	        return;
	    }

		switch (data.getSortOrder()) {
		case 1:
			displayState = DISPLAY_STATE_FOLLOW;
			break;
		case 2:
			displayState = DISPLAY_STATE_IMPORTANT;
			break;
		case 3:
			displayState = isNeedRefresh(recordMap, data) ? DISPLAY_STATE_NEED_REFRESH : DISPLAY_STATE_NONE;
			break;
		default:
			displayState = DISPLAY_STATE_NONE;
			break;
		}
	}

	/**
	 * Records here are keyed by the hint text as a string; true when the map is null or empty or
	 * holds no entry for that key.
	 */
	private boolean isNeedRefresh(Map<String, StatusInfo> recordMap, RecommendTabInfo data){
		if (data == null) {
            return false;
        }
		return recordMap == null || recordMap.size() <= 0 || recordMap.get(String.valueOf(data.getHintText())) == null;
	}

	/**
	 * Records are keyed by the hash of the launch info's toString, as a string. With a record, an
	 * update needs a strictly later timestamp. Without one, it saves a record holding the current
	 * timestamp as a baseline, and reports an update only for launch id 57278464.
	 */
	private boolean isUpdateAvailable(Map<String, StatusInfo> recordMap, RecommendTabInfo data){
		if (data == null) {
            return false;
        }
		LaunchBaseInfo info = data.getLaunchInfo();
		if(info == null){
			return false;
		}
		int code = info.toString().hashCode();
		StatusInfo statusInfo = null;
		if(recordMap != null && recordMap.size() > 0){
			statusInfo = recordMap.get(String.valueOf(code));
		}
		if(statusInfo != null){
			return data.getTimestamp() > statusInfo.getTime();
		}
		if(info.getLaunchId() == 57278464){
			saveRecord(data);
			return true;
		}else{
			saveRecord(data);
			return false;
		}
	}

	/**
	 * Uses INVISIBLE, not GONE; any other state value leaves both views as they are.
	 */
	private void updateBadgeVisibility() {
		switch (displayState) {
			case DISPLAY_STATE_NONE:
				highlightView.setVisibility(View.INVISIBLE);
				flagImage.setVisibility(View.INVISIBLE);
				break;
			case DISPLAY_STATE_FOLLOW:
			case DISPLAY_STATE_IMPORTANT:
			case DISPLAY_STATE_NEED_REFRESH:
				highlightView.setVisibility(View.VISIBLE);
				flagImage.setVisibility(View.INVISIBLE);
				break;
			case DISPLAY_STATE_FOLLOW_MESSAGE:
				highlightView.setVisibility(View.INVISIBLE);
				flagImage.setVisibility(View.VISIBLE);
                break;
			default:
				break;
		}
	}

	@Override
	public Drawable getCachedDrawable(Object obj) {
		Drawable drawable = DrawableCache.getDrawable(obj);
		if(drawable != null && obj != null && obj.equals(getIconUrl()) && !iconLoaded) {
            iconLoaded = true;
        }

		return drawable;
	}

	@Override
	public Drawable loadDrawable(Object obj) {
		if(obj == null){
            return null;
        }

		if (obj.equals(getCoverUrl())) {
			return getLoadingDrawable(getCoverUrl());
		} else {
			String cacheName = String.valueOf(obj.hashCode());
			Drawable rv = IconLoader.loadFromDisk(getActivity(), cacheName, false);
			if (rv == null) {
				rv = IconLoader.download(getActivity(), cacheName, (String) obj, false);
			}
			return rv;
		}
	}

	@Override
	public boolean isOwnRequest(Object obj) {
		if(obj == null) {
            return false;
        }
		return obj.equals(getIconUrl()) || obj.equals(getFallbackUrl()) || obj.equals(getCoverUrl());
	}

	@Override
	public void onDrawableLoaded(Object obj, Drawable drawable) {
		DrawableCache.putDrawable(obj, drawable);
		DrawableCache.onDrawableAdded(drawable);
		if (obj.equals(getIconUrl())) {
			if (iconLoaded) {
				updateIcon(drawable, false);
				iconLoaded = false;
			} else {
				updateIcon(drawable, true);
				if (isItemVisible()) {
					rebindIfNeeded();
				}
			}
			gifPending = false;
		} else if (obj.equals(getFallbackUrl())) {
			setHighlight(drawable);
		} else if (obj.equals(getCoverUrl())) {
			if (DrawableCache.getGif(getCoverUrl()) != null) {
				updateIcon(drawable, false);
			}
		}
	}

	@Override
	protected boolean needsRefresh() {
		return DrawableCache.getDrawable(getIconUrl()) != null
				|| DrawableCache.getGif(getCoverUrl()) != null
				;
	}

	@Override
	public void onShow() {
		drawableCache.cancel(getIconUrl(), this);
		iconLoaded = false;
		if (UrlChecker.isValidUrl(getCoverUrl())) {
            drawableCache.cancel(getCoverUrl(), this);
        }

		if(getData() != null && getData().getState() == 2){
			updateIcon(getActivity().getDrawableRes(R.drawable.can_search), false);
		}else if(getData() != null && getData().getState() == 1){
			updateIcon(getActivity().getDrawableRes(R.drawable.no_search), false);
		}else{
			updateIcon((Drawable) null, false);
		}
		// True while the cover GIF is not yet cached, so a GIF that arrives later plays animated
		// in bindIcon.
		gifPending = DrawableCache.getGif(getCoverUrl()) == null;
		if (!UrlChecker.isValidUrl(getCoverUrl())
				|| DrawableCache.getGif(getCoverUrl()) == null) {
            drawableCache.display(getIconUrl(), this);
        }
		if (UrlChecker.isValidUrl(getCoverUrl()))
            drawableCache.display(getCoverUrl(), this);
		if (displayState == DISPLAY_STATE_FOLLOW
				|| displayState == DISPLAY_STATE_IMPORTANT
				|| displayState == DISPLAY_STATE_NEED_REFRESH) {
			drawableCache.cancel(getFallbackUrl(), this);
			setHighlight(null);
			drawableCache.display(getFallbackUrl(), this);
		}
	}

	@Override
	public void onHide() {
		drawableCache.cancel(getIconUrl(), this);
		iconLoaded = false;
		if (UrlChecker.isValidUrl(getCoverUrl())) {
            drawableCache.cancel(getCoverUrl(), this);
        }
		if (displayState == DISPLAY_STATE_FOLLOW
				|| displayState == DISPLAY_STATE_IMPORTANT
				|| displayState == DISPLAY_STATE_NEED_REFRESH) {
			drawableCache.cancel(getFallbackUrl(), this);
		}
	}
	
	/**
	 * The hint text must parse as a long; onClick returns before this for the "-1" entry.
	 */
	private void clearRecord(){
		StatusInfo statusInfo = new StatusInfo();
		statusInfo.setAid(Long.valueOf(getData().getHintText()));
		RecordManager.getInstance(activity).updateRecord(statusInfo);
	}
	
	/**
	 * Uses the same hash key that isUpdateAvailable looks up, and stores the data's own timestamp.
	 */
	private void saveRecord(RecommendTabInfo data){
		StatusInfo statusInfo = new StatusInfo();
		statusInfo.setCode(data.getLaunchInfo().toString().hashCode());
		statusInfo.setTime(data.getTimestamp());
		RecordManager.getInstance(activity).saveRecord(statusInfo);
	}

	/**
	 * Stores the current time, so a timestamp set before the click no longer counts as newer and
	 * the flag clears on the next rebind.
	 */
	private void saveTimestampRecord(){
		StatusInfo statusInfo = new StatusInfo();
		statusInfo.setCode(getData().getLaunchInfo().toString().hashCode());
		statusInfo.setTime(System.currentTimeMillis());
		RecordManager.getInstance(activity).updateRecord(statusInfo);
	}

	@Override
	public void onPrefChanged(String lable, Object oldValue, Object newValue) {
		if("KEY_FOLLOW_MSG_IS_NEW".equals(lable)){
			boolean isNew = (Boolean) newValue;
			if(isNew){
				//新消息提醒
				getData().setTimestamp(System.currentTimeMillis());
			}else{
				getData().setTimestamp(1L);
			}
			onRecordsChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if(getData() == null || getData().getLaunchInfo() == null || ViewUtils.isFastClick(500)){
			return;
		}
		
		if("-1".equals(getData().getHintText())){
			MainActivity act = MainActivity.getInstance();
			if(act != null && !act.isFinishing() && MarketBaseActivity.getTopActivity() == act){
				MarketBaseActivity.bringToFront(act);
				act.switchTab(4, 0, false);
			}
			return;
		}
			
		StatsReporter.reportEntry(getEntryType());
		
		if(displayState == DISPLAY_STATE_NEED_REFRESH){
			clearRecord();
		}else if(displayState == DISPLAY_STATE_FOLLOW_MESSAGE){
			saveTimestampRecord();
		}

    	AdStatistics.getInstance().reportClicked(getData());
		//更新一下状态
		getData().updateState((LaunchInfo) getData().getLaunchInfo());
		clickReporter.dispatch(getData().getLaunchInfo(), getPosition(),
				getActivity(), 2, getData().getTabName() + "," + getData().getHintText());
	}

	@Override
	public void onRecordsChanged() {
		// rebind and reload images after a short delay
		getActivity().runDelayed(new Runnable() {
			@Override
			public void run() {
				bindData();
				onShow();
			}
		}, 500L);
	}

	@Override
	public void bindIcon(IconView iconView, GifImageView gifIconView, Drawable drawable, boolean withAnimation, String gifUrl,
						 ListItemController listItemController, boolean allowGif) {
		setGifIcon(gifIconView);
		setParent(listItemController);
		if (UrlChecker.isValidUrl(gifUrl) && DrawableCache.getGif(gifUrl) != null && allowGif) {
            gifIconView.animated = gifPending;
            iconView.setVisibility(View.INVISIBLE);
            gifIconView.setVisibility(View.VISIBLE);
            gifIconView.setMovieFromObject(gifUrl);
            gifPending = false;
            if (listItemController != null) {
                gifIconView
                        .setPaused(listItemController.clearDownloadProgress());
            }
		} else {
			gifPending = false;
            gifIconView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setContentDrawable(drawable, withAnimation);
		}
	}

	@Override
	public void onRecycle() {
		RecordManager.getInstance(activity).removeListener(this);
		// Data may be unbound here. The launch id check mirrors the one in bindData that added
		// the preference listener.
		LaunchBaseInfo info = getData() == null ? null : getData().getLaunchInfo();
		if(info != null && info.getLaunchId() == 57278464){
			AppPrefs.getInstance(activity).removeListener(this);
		}
	}

	/**
	 * Entry type passed to StatsReporter.reportEntry on each click; always 0 in this class.
	 */
	public int getEntryType() {
		return 0;
	}
	

}
