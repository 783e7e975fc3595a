/*
 * Builds and drives one list row for a single-column banner. The row has a title row (optional
 * label, title, summary and an action button made of overlapping text and a progress bar) above a
 * banner image, shown either as a still drawable or as an animated GIF. bindBanner stores the
 * banner, restyles the button by banner type and sizes the image from the screen width. For app
 * banners, updateState turns download status and installed version into a numbered state, setState
 * records it and applyState sets text, progress and style; onClick reads the same state to pick a
 * download action. Image requests go through ImageLoader4 callbacks that share loadKey, gifPending
 * and usedFallback.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.control.DownloadManager;

/**
 * Holds the row's view references and its current display state; the list shows the root
 * LinearLayout returned by getRootView.
 */
public class AppItemBase extends AsyncIconHolder implements
		View.OnClickListener, ImageLoader4.ImageCallback, PageRootView {

	/**
	 * The cast means any object other than a SingleColumnsBanner throws ClassCastException; null
	 * passes the cast and makes updateLayout collapse the row.
	 */
	@Override
	public void setData(Object data) {
		bindBanner((SingleColumnsBanner) data);
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	/**
	 * Created in buildLayout, returned by getRootView, and collapsed or expanded by updateLayout.
	 */
	protected LinearLayout rootLayout;

	protected LinearLayout contentLayout;

	private TextView summaryView;

	private View placeholderView;

	protected ImageFrame imageFrame;

	protected GifImageView gifIcon;

	protected ImageLoader4 imageLoader;

	/**
	 * Display state 0 to 10 as chosen by updateState, or -1 after a reset, an empty banner or an
	 * unknown code; onClick switches on it.
	 */
	protected int state;
	/**
	 * Last state that applyState completed; state 1 reads it so the progress animation is skipped
	 * when coming straight from state 8.
	 */
	private int lastState = -1;

	/**
	 * True only while resetState runs onDataChanged, which turns off the progress animation in
	 * state 1.
	 */
	private boolean resetting;

	protected RelativeLayout imageContainer;

	/**
	 * Starts as the list's measured width, which is 0 if the list has not been measured yet, and
	 * is replaced by the screen width in updateLayout.
	 */
	private int itemWidth = 0;

	protected TextView labelView;

	protected RelativeLayout titleRow;

	protected RelativeLayout.LayoutParams params;

	protected TextView actionText;

	protected MarketProgressBar progressBar;

	protected TextView titleView;

	/**
	 * Only its class is read: LinearLayout.LayoutParams makes updateLayout give the root
	 * LinearLayout params, anything else gets AbsListView params.
	 */
	protected ViewGroup.LayoutParams listParams;

	protected AbsListView listView;

	/**
	 * Key of the current 3G image request, set in onShow and used to cancel it and to accept
	 * callbacks in needsLoad.
	 */
	private Object loadKey;

	protected View actionButton;

	/**
	 * When set, one extra pixel is added to the negative top padding of a collapsed row.
	 */
	protected boolean hasExtraOffset = false;

	protected boolean unusedFlag = false;

	/**
	 * Order matters: list width, loader and managers are fetched first, buildLayout then creates
	 * the views, and bindBanner runs last because it styles and sizes them. listView must not be
	 * null, as its width is read at once.
	 */
	public AppItemBase(MarketBaseActivity act, AbsListView listView,
			SingleColumnsBanner singleColumnsBanner,
			ViewGroup.LayoutParams params, boolean showProgress,
			boolean hasExtraOffset, ListItemController listItem) {
		super(act, singleColumnsBanner, listItem, showProgress);
		if (listItem != null) {
			// A non-null list item controller is told to show progress whatever showProgress says.
			listItem.setProgressVisible(true);
		}
		this.listParams = params;
		this.listView = listView;
		this.itemWidth = this.listView.getMeasuredWidth();
		this.hasExtraOffset = hasExtraOffset;
		this.imageLoader = ImageLoader4.getInstance(act);
		this.appManager = AppManager.getInstance((Context) act);
		this.downloadManager = DownloadManager.getInstance(act);
		buildLayout(act);
		bindBanner(singleColumnsBanner);
	}

	/**
	 * Uses WRAP_CONTENT AbsListView params, no progress and no extra offset.
	 */
	public AppItemBase(MarketBaseActivity act, AbsListView listView,
			SingleColumnsBanner singleColumnsBanner, ListItemController listItem) {
		this(act, listView, singleColumnsBanner, new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT), false, false, listItem);
	}

	protected DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * Type 2 banners get the fixed action text with the summary hidden; type 1 banners with app
	 * info recompute the download state and summary; other types are left unchanged.
	 */
	public void refreshDisplay() {
		if (getData3() == null) {
			return;
		}
		SingleColumnsBanner item = (SingleColumnsBanner) getData3();

		if (item.getBannerType() == 2) {
			showEmpty();
			return;
		}

		if (item.getBannerType() != 1) {
			return;
		}

		if (item.getAppInfo() != null) {
			resetState();

			CharSequence temp = AppManager.getSummaryText(getActivity6(), item.getAppInfo()
					.getBriefInfo(),
					item.getAppInfo().getAppId(), item.getAppInfo().getPackageName(), true);
			// An empty summary keeps whatever text the view showed before.
			if (!TextUtils.isEmpty(temp)) {
				setSummary(temp);
			}
		}

	}

	/**
	 * State -1 makes the next setState see a change, so applyState rewrites the text even when the
	 * derived state is unchanged; e.g. old state 4, recomputed 4: -1 differs from 4, so
	 * needsUpdate is true.
	 */
	protected void resetState() {
		this.state = -1;
		resetting = true;
		onDataChanged();
		resetting = false;
	}

	private DownloadManager downloadManager;
	private AppManager appManager;

	public int getState() {
		return state;
	}

	/**
	 * Null or empty text keeps the previous title.
	 */
	public void setTitleText(String text) {
		if (titleView == null || StringUtils.isEmpty((CharSequence) text)) {
			return;
		}

		titleView.setText(text);
	}

	/**
	 * color becomes the label background. A non-empty label shows it and moves the title right by
	 * a theme margin; an empty label hides it and sets that margin to 0 so the title starts at the
	 * left edge.
	 */
	public void setLabel(CharSequence label, int color) {
		if (labelView != null) {
			if (!StringUtils.isEmpty((CharSequence) label)) {
				labelView.setVisibility(View.VISIBLE);
				labelView.setText(label);
				labelView.setBackgroundColor(color);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleView
						.getLayoutParams();
				param.leftMargin = getActivity6().getThemeDimenPixelSize(
						2131165345);
				titleView.setLayoutParams(param);
			} else {
				labelView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleView
						.getLayoutParams();
				param.leftMargin = 0;
				titleView.setLayoutParams(param);
			}
		}
	}

	@Override
	public void resumeGif() {
		syncGifPaused(parent, gifIcon);
	}
	
	/**
	 * A cached Movie for the banner URL wins over d: the GIF view is shown and the frame hidden,
	 * otherwise the reverse. INVISIBLE rather than GONE keeps both views' space, so the image area
	 * keeps its size.
	 */
	public void setImage(Drawable d, boolean animated) {
		if (imageFrame == null) {
			return;
		}
		Movie m = null;
		if (getImageUrl() != null) {
			m = DrawableCache.getMovie(getImageUrl());
		}
		if (ImageUtils.isNotBlank(getImageUrl()) && m != null) {
			// gifPending is true only when onShow found no cached movie, so a GIF that had to be
			// fetched is flagged once and later calls pass false.
			gifIcon.animated = gifPending;
			gifIcon.setVisibility(View.VISIBLE);
			imageFrame.setVisibility(View.INVISIBLE);
			gifIcon.setMovie(m);
			gifPending  = false;
			// Pause state follows the parent's clearDownloadProgress result, only when a parent is
			// set.
			if(getParent2() != null){
				gifIcon.setPaused(getParent2().clearDownloadProgress());
			}
		} else {
			imageFrame.setVisibility(View.VISIBLE);
			gifIcon.setVisibility(View.INVISIBLE);
			imageFrame.setIconDrawable(d, animated);
		}
	}

	/**
	 * Resetting state to -1 makes the next setState count as a change.
	 */
	public void showEmpty() {
		setActionText((CharSequence) getActivity6().getThemeString(2131558585));
		setSummaryVisible(false);
		state = -1;
	}

	/**
	 * Empty text keeps the current text, but the progress bar is hidden either way; text and bar
	 * share one spot, so only one is shown.
	 */
	public void setActionText(CharSequence text) {
		if (actionText != null && !TextUtils.isEmpty(text)) {
			beforeProgressChange();
			actionText.setText(text);
			actionText.setVisibility(View.VISIBLE);
			afterProgressChange();
		}
		setProgressBarVisible(false);
	}

	/**
	 * Empty hook run before each visibility or progress change of the action text or bar, paired
	 * with afterProgressChange; subclasses can override both.
	 */
	public void beforeProgressChange() {

	}

	public void afterProgressChange() {

	}

	protected void setProgressBarVisible(boolean b) {
		if (progressBar != null) {
			beforeProgressChange();
			progressBar.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
			afterProgressChange();
		}
	}

	/**
	 * A non-negative value sets and shows the initial progress; a negative value such as -1 only
	 * turns initial progress off and leaves visibility alone.
	 */
	public void setProgressValue(float value) {
		if (progressBar != null) {
			if (value >= 0) {
				beforeProgressChange();
				progressBar.setInitialProgress(value);
				progressBar.setVisibility(View.VISIBLE);
				afterProgressChange();
			} else {
				progressBar.setInitialProgressEnabled(false);
			}
		}
	}

	/**
	 * value is a percent. Zero or below neither moves nor shows the bar, yet the action text is
	 * hidden in every case.
	 */
	public void setProgressAndShow(int value, boolean allowAnimation) {
		if (progressBar != null) {
			beforeProgressChange();
			if (value > 0) {
				progressBar.setProgressAnimated(value, allowAnimation);
				progressBar.setVisibility(View.VISIBLE);
			}
			afterProgressChange();
		}
		setActionTextVisible(false);
	}

	private void setActionTextVisible(boolean b) {
		if (actionText != null) {
			beforeProgressChange();
			actionText.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
			afterProgressChange();
		}
	}

	/**
	 * super.setData stores the item first because updateStyle and updateLayout read it through
	 * getData3. With null, style is left, the row collapses and the theme is still applied.
	 */
	public void bindBanner(SingleColumnsBanner item) {
		super.setData(item);
		updateStyle();
		updateLayout();
		if (item != null) {
			setLabel(item.getBusinessSign(), item.getPosition());
			setTitleText(item.getTitle14());
			refreshDisplay();
		}
		DetailThemeInfo info = getActivity6().getDetailTheme();
		onThemeInfo(info);
	}

	/**
	 * Null theme info or theme id 0 keeps the colors set by buildLayout and updateStyle.
	 */
	@Override
	public void onThemeInfo(DetailThemeInfo themeInfo) {
		if (themeInfo == null) {
			return;
		}

		if (themeInfo.getThemeId() == 0) {
			return;
		}

		rootLayout.setBackgroundColor(themeInfo.getBackgroundColor());
		titleView.setTextColor(themeInfo.getTextColor());
		summaryView.setTextColor(themeInfo.getTextColor());
		actionText.setTextColor(themeInfo.getActionTextColor());
		progressBar.setProgressTextColor(themeInfo.getActionTextColor());
	}

	/**
	 * Also part of the collapsed height sum in updateLayout; subclasses can override.
	 */
	protected int getRowHeight() {
		return getActivity6().getThemeDimenPixelSize(2131165350);
	}

	protected int getExtraHeight() {
		return 0;
	}

	/**
	 * Image height to width ratio; e.g. width 1000 px gives (int) 270.46785 = 270 px.
	 */
	protected static final float imageRectPreTypeICON_DETAIL_FYE = 0.27046785F;

	/**
	 * Image width is the screen width less one margin per side, and the frame, GIF view and
	 * placeholder all get that size. E.g. screen 1080, margin 24: width 1032, height
	 * (int)(0.27046785 * 1032) = 279.
	 */
	public void updateLayout() {
		if(getRootView()==null||listView==null){
			return;
		}
		itemWidth = activity.getScreenWidth();
		int margin = activity.getDimenPixelSize(2131165346);
		int imgWidth = itemWidth - 2 * margin;
		int imgHeight = (int) (imageRectPreTypeICON_DETAIL_FYE * imgWidth);
		if (imageFrame != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			imageFrame.setLayoutParams(params);
		}
		if (this.gifIcon != null) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			gifIcon.setLayoutParams(p);
			gifIcon.setFixedSize(imgWidth, imgHeight);
		}
		if (placeholderView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			placeholderView.setLayoutParams(params);
		}
		if (getData3() == null) {
			// Collapse the item completely while it has no data
			int allHeight = imgHeight + getRowHeight() + getMarginPx()
					+ this.getTopPadding() + getBottomPadding()
					+ getExtraHeight();
			if (hasExtraOffset) {
				allHeight += 1;
			}
			getRootView().setVisibility(View.GONE);
			// The params class must suit the parent: LinearLayout params inside a LinearLayout,
			// AbsListView params in a list.
			if (listParams instanceof LinearLayout.LayoutParams) {
				this.getRootView().setLayoutParams(
						new LinearLayout.LayoutParams(itemWidth, 0));
			} else {
				this.getRootView().setLayoutParams(
						new AbsListView.LayoutParams(itemWidth, 0));
			}
			// Zero height, GONE and a negative top padding of the full content height (plus 1 with
			// hasExtraOffset) together keep the empty row from taking space.
			this.getRootView().setPadding(0, -allHeight, 0, 0);
			return;
		} else {
			getRootView().setVisibility(View.VISIBLE);
			if (listParams instanceof LinearLayout.LayoutParams) {
				this.getRootView().setLayoutParams(
						new LinearLayout.LayoutParams(itemWidth,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				this.getRootView().setLayoutParams(
						new AbsListView.LayoutParams(itemWidth,
								AbsListView.LayoutParams.WRAP_CONTENT));
			}
			// Clears padding so a reused row that was collapsed shows fully again.
			this.getRootView().setPadding(0, 0, 0, 0);
		}
	}

	protected int getBottomPadding() {
		return 0;
	}

	protected int getTopPadding() {
		return 0;
	}

	/**
	 * Static estimate of row height without an instance: image height plus row height plus one
	 * margin, with no top, bottom or extra height. Returns 0 if either argument is null; act must
	 * be a MarketBaseActivity or the cast throws.
	 */
	public static int computeItemHeight(ThemeBasedActivity act,
			AbsListView listView) {
		if (act == null || listView == null) {
			return 0;
		}
		int itemWidth = ((MarketBaseActivity) act).getScreenWidth();
		int margin = act.getDimenPixelSize(2131165346);
		int imgWidth = itemWidth - 2 * margin;
		int imgHeight = (int) (imgWidth * imageRectPreTypeICON_DETAIL_FYE);
		int height = act.getThemeDimenPixelSize(2131165350);
		return imgHeight + height + margin;
	}

	/**
	 * Enables or disables the whole action container, which is the click target.
	 */
	public void setActionEnabled(boolean enabled) {
		if (actionButton != null) {
			actionButton.setEnabled(enabled);
		}
	}

	public void setSummaryVisible(boolean visible) {
		if (summaryView != null) {
			summaryView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Text color depends on whether the text ends with RichTxtView.MARK_SUFFIX; the text is
	 * trimmed before display and the view made visible. summary must not be null.
	 */
	public void setSummary(CharSequence summary) {
		if (summaryView != null) {
			if (summary.toString().endsWith(RichTxtView.MARK_SUFFIX)) {
				summaryView.setTextColor(getActivity6().getThemeColor(2131099891));
			} else {
				summaryView.setTextColor(getActivity6().getThemeColor(2131099890));
			}
			summaryView.setText(summary.toString().trim());
			setSummaryVisible(true);
		}
	}

	/**
	 * Builds root, then content (side padding equal to the margin, bottom margin), then a
	 * fixed-height title row with label, title, summary and action view, then an image container
	 * stacking frame, GIF view and placeholder. Label and title get IDs because the RIGHT_OF rules
	 * refer to them: title right of label, summary right of title.
	 */
	public void buildLayout(MarketBaseActivity act) {
		rootLayout = new LinearLayout(act) {
			@Override
			public void requestLayout() {
				super.requestLayout();
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}
		};
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundDrawable(getActivity6().getThemeDrawable(2131230852));
		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		int margin = act.getDimenPixelSize(2131165346);
		contentLayout.setPadding(margin, 0, margin, 0);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams.bottomMargin = getMarginPx();
		rootLayout.addView(contentLayout, contentParams);
		titleRow = new RelativeLayout(act);
		int rowHeight = getActivity6().getDimenPixelSize(2131165350);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
		contentLayout.addView(titleRow, rowParams);
		labelView = new TextView(getActivity6());
		labelView.setId(2131296438);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(2131165648));
		labelView.setTextColor(act.getThemeColor(2131099856));
		int labelPadding = getActivity6().dpToPx(3.0F);
		labelView.setPadding(labelPadding, 0, labelPadding, 0);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		titleRow.addView(labelView, params);
		titleView = new TextView(act);
		titleView.setId(2131296439);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(2131165648));
		titleView.setTextColor(act.getThemeColor(2131099859));
		titleView.setSingleLine();
		titleView.setGravity(Gravity.BOTTOM);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, labelView.getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = getActivity6().getThemeDimenPixelSize(2131165345);
		titleRow.addView(titleView, params);
		summaryView = new TextView(act);
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(2131165738));
		summaryView.setTextColor(act.getThemeColor(2131099890));
		summaryView.setSingleLine();
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		titleRow.addView(summaryView, params);
		// createActionView also creates actionText and progressBar, so those fields exist only
		// after this call.
		actionButton = createActionView();
		actionButton.setId(2131296437);
		titleRow.addView(actionButton);
		imageContainer = new RelativeLayout(act);
		imageFrame = new ImageFrame(act);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageContainer.addView(imageFrame);
		gifIcon = new GifImageView(act);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageContainer.addView(gifIcon);
		// Hands the GIF view to the base class.
		registerGifView(gifIcon);
		// Added last with MATCH_PARENT, so the placeholder covers the whole image area and draws
		// above the frame and GIF view.
		placeholderView = createPlaceholderView();
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageContainer.addView(placeholderView, params);
		contentLayout.addView(imageContainer);
	}

	public int getMarginPx() {
		return getActivity6()
				.getDimenPixelSize(2131165346);
	}

	/**
	 * Container of a theme width and 23 dp height at the right of the title row. actionText and
	 * progressBar get identical params and overlap; the container itself takes clicks, and onClick
	 * compares it with actionButton.
	 */
	public View createActionView() {
		RelativeLayout rl = new RelativeLayout(this.getContext3());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getActivity6().getThemeDimenPixelSize(2131165765), (int) (getActivity6().dpToPx(23.0F)));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.setLayoutParams(params);
		actionText = new TextView(this.getContext3());
		actionText.setGravity(Gravity.CENTER);
		actionText.setTextColor(getActivity6().getThemeColorStateList(2131099891));
		actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(2131165738));
		actionText.setDuplicateParentStateEnabled(false);
		// This RIGHT replaces the CENTER set above; updateStyle later picks gravity per banner
		// type.
		actionText.setGravity(Gravity.RIGHT);
		params = new RelativeLayout.LayoutParams(
				getActivity6().getThemeDimenPixelSize(2131165687),
				getActivity6().getThemeDimenPixelSize(2131165688));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(actionText, params);

		progressBar = new MarketProgressBar(getActivity6());
		progressBar
				.setProgressTextColor(getActivity6().getThemeColorStateList(2131099891));
		// resetProgress needs progressBar assigned, so it follows creation.
		resetProgress();
		progressBar.setProgressTextSize(getActivity6().getThemeDimenPixelSize(2131165738));
		progressBar.setDuplicateParentStateEnabled(true);
		params = new RelativeLayout.LayoutParams(getActivity6().getThemeDimenPixelSize(2131165687),
				getActivity6().getThemeDimenPixelSize(2131165688));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(progressBar, params);
		rl.setOnClickListener(this);
		return rl;
	}

	/**
	 * Type 1 banners get centered text, a button background and one text color set; other types
	 * get right-aligned text with no background. Without data nothing changes.
	 */
	protected void updateStyle() {
		if (getData3() == null) {
			return;
		}

		if (actionText != null) {
			actionText.setGravity(((SingleColumnsBanner) getData3()).getBannerType() == 1 ? Gravity.CENTER : Gravity.RIGHT);
			actionText.setTextColor(getActivity6().getThemeColorStateList(
					((SingleColumnsBanner) getData3()).getBannerType() == 1 ? 2131099848 : 
					2131099891));
			int textSize = ((SingleColumnsBanner) getData3()).getBannerType() == 1 ? getActivity6().getDimenPixelSize(2131165738) : getActivity6().getDimenPixelSize(2131165648);
			actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (progressBar != null) {
			progressBar.setProgressTextColor(getActivity6().getThemeColorStateList(((SingleColumnsBanner) getData3()).getBannerType() == 1 ? 2131099848 : 2131099891));
		}

		if (((SingleColumnsBanner) getData3()).getBannerType() == 1) {
			actionText.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231216));
			progressBar.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231216));
		} else {
			actionText.setBackgroundDrawable(null);
			progressBar.setBackgroundDrawable(null);
		}
	}

	/**
	 * Styles 0, 1 and 2 pick the button background and text color for both text and bar; any other
	 * value keeps the style 0 defaults. Applied only without an active detail theme (null or id
	 * 0), so theme colors from onThemeInfo stay; skipped while the activity is finishing.
	 */
	public void applyStateStyle(int style) {
		if (getActivity6() == null || getActivity6().isFinishing()) {
			return;
		}
		DetailThemeInfo themeInfo = getActivity6().getDetailTheme();
		if (themeInfo == null || themeInfo.getThemeId() == 0) {
			Drawable buttonDrawable = getActivity6().getThemeDrawable(2131231216);
			ColorStateList buttonTextColor = getActivity6().getThemeColorStateList(2131099849);
			switch (style) {
			case 0:
				buttonDrawable = getActivity6().getThemeDrawable(2131231216);
				buttonTextColor = getActivity6().getThemeColorStateList(2131099849);
				break;
			case 1:
				buttonDrawable = getActivity6().getThemeDrawable(2131231220);
				buttonTextColor = getActivity6().getThemeColorStateList(2131100114);
				break;
			case 2:
				buttonDrawable = getActivity6().getThemeDrawable(2131231218);
				buttonTextColor = getActivity6().getThemeColorStateList(2131099945);
			default:
				break;
			}
			if (actionText != null) {
				actionText.setBackgroundDrawable(buttonDrawable);
				actionText.setTextColor(buttonTextColor);
			}
			if (progressBar != null) {
				progressBar.setBackgroundDrawable(buttonDrawable);
				progressBar.setProgressTextColor(buttonTextColor);
			}
		}
	}

	public void setActionTextEnabled(boolean allowDownload) {
		if (actionText != null) {
			actionText.setEnabled(allowDownload);
		}
	}

	/**
	 * Cancels requests for the old keys so callbacks for a previous banner on this reused row are
	 * dropped, clears the image, then starts the 3G/wifi pair unless the GIF movie is already
	 * cached, and the banner URL whenever it is non-blank.
	 */
	@Override
	public void onShow() {
		imageLoader.cancel(this.loadKey, getWifiImageKey(), this);
		if(ImageUtils.isNotBlank(getImageUrl())){
			imageLoader.cancelUrl(getImageUrl(), this);
		}
		setImage(null, false);
		usedFallback = false;
		loadKey = getImage3GKey();
		// Records that the movie had to be fetched; setImage reads it once.
		gifPending = DrawableCache.getMovie(getImageUrl()) == null;
		if (!ImageUtils.isNotBlank(getImageUrl()) || DrawableCache.getMovie(getImageUrl()) == null) {
			imageLoader.displayWithFallback(loadKey, getWifiImageKey(), this);
		}
		if(ImageUtils.isNotBlank(getImageUrl())){
			imageLoader.display(getImageUrl(), this);
		}
	}

	/**
	 * Keys come from the current banner; null when there is none.
	 */
	public Object getWifiImageKey() {
		if (getData3() == null) {
			return null;
		}
		return ((SingleColumnsBanner) getData3()).getWifiImage();
	}

	public Object getImage3GKey() {
		if (getData3() == null) {
			return null;
		}
		return ((SingleColumnsBanner) getData3()).getImage3G();
	}

	public String getImageUrl() {
		if (getData3() == null) {
			return null;
		}
		return ((SingleColumnsBanner) getData3()).getBannerImageUrl();
	}

	private boolean usedFallback;

	/**
	 * Same cancellation as the start of onShow, without starting new requests.
	 */
	@Override
	public void initViews() {
		imageLoader.cancel(loadKey, getWifiImageKey(), this);
		if(ImageUtils.isNotBlank(getImageUrl())){
			imageLoader.cancelUrl(getImageUrl(), this);
		}
	}

	/**
	 * The banner URL key loads by URL. Any other key first tries a cached file named by the key's
	 * hashCode string, then loadUrlDrawableCached with the key as URL, so such keys must be
	 * Strings. key must not be null.
	 */
	@Override
	public Drawable getLoadingDrawable(Object key) {
		if (key.equals(getImageUrl())) {
			return loadImageDrawable(getImageUrl(),
					ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
		}
		String path = String.valueOf(key.hashCode());
		Drawable cached = ImageLoader4.loadDrawable(getActivity6(), path,
				false,
				ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
		if (cached != null) {
			return cached;
		}
		cached = ImageLoader4.loadUrlDrawableCached(getActivity6(), path,
				(String) key, false,
				ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
		return cached;
	}

	/**
	 * Accepts only this row's current keys, so results for a previous banner are refused; matching
	 * keys still depend on shouldShowImage.
	 */
	@Override
	public boolean needsLoad(Object key) {
		boolean result = (key.equals(loadKey) || key.equals(getWifiImageKey()) || key
				.equals(getImageUrl()));
		if (result) {
			return shouldShowImage();
		}
		return false;
	}

	@Override
	public void showDrawable(Object key, Drawable drawable) {
		if (key.equals(getImage3GKey()) || key.equals(getWifiImageKey())) {
			DrawableCache.putSmallDrawable(key, drawable);
			DrawableCache.recycleSmallDrawable(drawable);
			if (usedFallback) {
				setImage(drawable, false);
				usedFallback = false;
			} else {
				setImage(drawable, true);
				if (isItemVisible()) {
					rebindIfNeeded();
				}
			}
			gifPending = false;
		} else if(key.equals(getImageUrl())){
			if(DrawableCache.getMovie(getImageUrl())!=null){
				setImage(drawable, false);
			}
		}
	}

	/**
	 * True when any one of the three images is already cached.
	 */
	@Override
	protected boolean needsRefresh() {
		return DrawableCache.getSmallDrawable(getImage3GKey()) != null
				|| DrawableCache.getMovie(getImageUrl()) != null
				|| DrawableCache.getSmallDrawable(getWifiImageKey()) != null;
	}

	/**
	 * On failure returns the cached small drawable for the key; when one exists, usedFallback
	 * makes the later real image replace it without animation.
	 */
	@Override
	public Drawable getErrorDrawable(Object key) {
		if (!shouldShowImage()) {
			return null;
		}
		Drawable d = DrawableCache.getSmallDrawable(key);
		if (d != null && !usedFallback) {
			usedFallback = true;
		}
		return d;
	}

	/**
	 * Type 2 banners report statistics and dispatch to their target. Type 1 banners switch on
	 * state: 0 downloads (or opens a web page when getIsShowBanner is 2), 1 and 7 pause, 2
	 * installs, 4 launches, 5 downloads an update, 6 resumes, 8 retries, 9 patches; 3, 10 and -1
	 * do nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view == actionButton) {
			if (getData3() == null) {
				return;
			}
			if (((SingleColumnsBanner) getData3()).getBannerType() == 2) {
				StatsReporter
						.report(getReportId(4));
				AdStatistics.getInstance().reportClick((BaseInfo) getData3());
				((SingleColumnsBanner) getData3()).setClickedInfo(
						(BaseInfo) ((SingleColumnsBanner) getData3()).getTargetInfo());
				ActionDispatcher.getInstance().dispatch(((SingleColumnsBanner) getData3()).getTargetInfo(),
						((SingleColumnsBanner) getData3()).getTargetParam(),
						this.getActivity6(), 1,((SingleColumnsBanner) getData3()).getTargetExtra());
			} else if (((SingleColumnsBanner) getData3()).getBannerType() == 1) {
				AppInfo item = ((SingleColumnsBanner) getData3()).getAppInfo();
				if (item == null) {
					return;
				}
				final DownloadManager manager = getDownloadManager();
				((SingleColumnsBanner) getData3()).setClickedInfo(
						(BaseInfo) ((SingleColumnsBanner) getData3()).getAppInfo());
				final long packageId = item.getAppId();
				switch (getState()) {
				case 0:
					item.setSrcPosition(getPosition());
					if(item.getIsShowBanner() == 2){
						FeatureListAdapter2.openWebPage(getActivity6(), item);
						return ;
					}
					StatsReporter.report(getReportId(1));
					manager.checkAndDownload(this.getActivity6(),
							item);
					break;

				case 1:
					manager.pauseDownload(packageId);
					break;
				case 2:
					manager.installDownloaded(item, false, false);
					break;

				case 4:
					getActivity6().launchAppTracked(item.getPackageName(), item.getAppId());
					break;

				case 5:
					StatsReporter
							.report(getReportId(2));
					item.setSrcPosition(getPosition());
					manager.checkAndDownload(this.getActivity6(),
							item);
					break;

				case 6:
					manager.checkAndResumeDownload(getActivity6(), packageId);
					break;

				case 7:
					manager.pauseDownload(packageId);
					break;

				case 8:
					StatsReporter
							.report(getReportId(3));
					item.setSrcPosition(getPosition());
					manager.checkAndRetryDownload(this.getActivity6(), packageId);
					break;

				case 9:
					manager.patchDeltaDownload(packageId);
					break;
				default:
					break;
				}
			}
			return;
		}
	}

	@Override
	public void onDataChanged() {
		updateState(null);
	}

	/**
	 * A null newState is read from DownloadManager and mapped with the installed version: no
	 * status gives 0 (not installed or forced), 5 (older installed) or 4; 1 gives 1 and 3 gives 6,
	 * both with progress; 2 gives 7; 5 gives 3 while installing, else 2; 4 or 10 give 8 unless the
	 * current version is installed and not forced (4); 6 gives 4 if installed, else 2; 8 gives 9;
	 * 9 gives 10. Other codes change nothing.
	 */
	public void updateState(Integer newState) {
		AppInfo item = getData3() == null ? null : ((SingleColumnsBanner) getData3())
				.getAppInfo();
		// Without app info the state stays as it was.
		if (item == null) {
			return;
		}
		final long packageId = item.getAppId();
		final String packageName = item.getPackageName();

		final int mMaxVersionCode = item.getVersionCode();
		if (newState == null && this.downloadManager != null) {
			newState = downloadManager.getDownloadState(packageId);
		}

		Integer installedVersion = null;
		if (this.appManager != null) {
			installedVersion = appManager.getInstalledVersionCode(packageName);
		}

		if (newState == null) {
			// 只是装或者未装情况
			if (installedVersion != null) {
				// 已经安装
				if (installedVersion < mMaxVersionCode) {
					if (item.isForceDownload()) {
						this.applyStateNoProgress(0,
								true);
					} else {
						// 可更新
						this.applyStateNoProgress(5, true);
					}
				} else {
					if (item.isForceDownload()) {
						this.applyStateNoProgress(0,
								true);
					} else {
						this.applyStateNoProgress(4, true);
					}
				}
			} else {
				this.applyStateNoProgress(0, true);
			}
		} else if (newState == 1) {
			this.setState(1,
					downloadManager.getDownloadProgress(packageId), true);
		} else if (newState == 3) {
			this.setState(6,
					downloadManager.getDownloadProgress(packageId),
					true);
		} else if (newState == 2) {
			this.applyStateNoProgress(7, true);
		} else if (newState == 5) {

			if (downloadManager.isInstalling(packageId)) {
				this.applyStateNoProgress(3, true);
			} else {
				this.applyStateNoProgress(2, true);
			}
		} else if (newState == 4 || newState == 10) {
			if (installedVersion != null) {
				if (installedVersion < mMaxVersionCode) {
					this.applyStateNoProgress(8,
							true);
				} else {
					this.applyStateNoProgress(item
							.isForceDownload() ? 8
							: 4, true);
				}
			} else {
				this.applyStateNoProgress(8,
						true);
			}
		} else if (newState == 6) {
			if (installedVersion != null) {
				this.applyStateNoProgress(4, true);
			} else {
				this.applyStateNoProgress(2, true);
			}
		} else if (newState == 8) {
			this.applyStateNoProgress(9, true);
		} else if (newState == 9) {
			this.applyStateNoProgress(10,
					true);
		}
	}

	/**
	 * stateChanged is true only when the code differs from the last state, so most cases rewrite
	 * text only then; states 0, 1 and 6 update on every call. Each known case ends with
	 * applyStateStyle. Unknown codes set state -1, log, and leave lastState.
	 */
	protected void applyState(int state, boolean stateChanged, float progress) {
		switch (state) {
		case 0:
		{
			// An app with getIsShowBanner 2 uses its own banner action text instead of the fixed
			// string.
			if(((SingleColumnsBanner) getData3()).getAppInfo().getIsShowBanner() == 2){
				setActionText((CharSequence) ((SingleColumnsBanner) getData3()).getAppInfo().getBannerActionText());
			}else {
				setActionText(getResources2().getString(2131558923));
			}
			setActionTextEnabled(true);
			if(progressBar!=null){
				progressBar.setProgress(0);
			}
			applyStateStyle(0);
			break;
		}
		case 1:
			setProgressValue(DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress(((SingleColumnsBanner) getData3()).getAppInfo().getAppId()));
			// Animation is off while resetState runs and right after state 8.
			boolean showAnimation = !resetting && lastState != 8;
			// progress is a fraction; e.g. 0.375 times 100 gives 37 percent.
			setProgressAndShow((int) (progress * 100), showAnimation);
			setActionTextEnabled(true);
			applyStateStyle(0);
			break;
		case 2: {
			if (stateChanged) {
				setActionText(getResources2().getString(
						2131559091));
				setActionTextEnabled(true);
			}
			applyStateStyle(1);
			break;
		}
		case 3: {
			if (stateChanged) {
				setActionText(getResources2().getString(
						2131559107));
				setActionTextEnabled(false);
			}
			applyStateStyle(1);
			break;
		}
		case 4:
			if (stateChanged) {
				setActionText(getResources2().getString(2131559330));
				setActionTextEnabled(true);
			}
			applyStateStyle(2);
			break;
		case 5:
			if (stateChanged) {
				resetProgress();
				setActionText(getResources2().getString(2131559718));
				setActionTextEnabled(true);
			}
			applyStateStyle(0);
			break;
		case 6:
			// The delta initial progress is shown when non-negative; a negative value turns
			// initial progress off.
			setProgressValue(DownloadManager.getInstance(getActivity6()).getDeltaDownloadInitialProgress(((SingleColumnsBanner) getData3()).getAppInfo().getAppId()));
			setProgressAndShow((int) (progress * 100), false);
			if(progressBar!=null){
				setActionText(getResources2().getString(
						2131559432));
			}
			setActionTextEnabled(true);
			applyStateStyle(1);

			break;
		case 7:
			if (stateChanged) {
				setActionText(getResources2().getString(
						2131558964));
				setActionTextEnabled(true);
			}
			setActionTextEnabled(true);
			applyStateStyle(0);
			break;
		case 8: {
			if (stateChanged) {
				resetProgress();
				setActionText(getResources2().getString(
						2131559433));
				setActionTextEnabled(true);
			}
			applyStateStyle(0);
			break;
		}
		case 9: {
			if (stateChanged) {
				setActionText(getResources2().getString(
						2131559774));
				setActionTextEnabled(true);
			}
			applyStateStyle(1);
			break;
		}
		case 10: {
			if (stateChanged) {
				setActionText(getResources2().getString(
						2131558629));
				setActionTextEnabled(false);
			}
			applyStateStyle(0);
			break;
		}
		default:
			this.state = -1;
			Logger.e("Undefined state " + state);
			return;
		}
		// Recorded only for known states, since the default case returns first.
		this.lastState = state;
	}

	/**
	 * Progress -1 marks no progress; only states 1 and 6 read it, and updateState gives those real
	 * progress.
	 */
	protected void applyStateNoProgress(int newState, boolean stateChanged) {
		this.setState(newState, -1.0F, stateChanged);
	}

	/**
	 * needsUpdate compares with the previous state before it is overwritten; in this class every
	 * caller passes stateChanged as true.
	 */
	protected void setState(int newstate, float progress, boolean stateChanged) {
		final boolean needsUpdate = this.state != newstate;
		this.state = newstate;
		setActionEnabled(stateChanged);
		applyState(newstate, needsUpdate, progress);
	}

	/**
	 * Zeros both the initial and the shown progress, without animation.
	 */
	public void resetProgress() {
		if (this.progressBar != null) {
			this.progressBar.setInitialProgress(0);
			this.progressBar.setProgressAnimated(0, false);
		}
	}

	/**
	 * Statistics id for onClick types 1 to 4; 0 here, subclasses can override.
	 */
	public long getReportId(int type) {
		return 0;
	}

}
