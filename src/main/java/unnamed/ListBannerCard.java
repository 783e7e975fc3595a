/*
 * Builds and binds a list-row banner card for a PlanAppSingleBanner. The row holds a header with a
 * title, detail text, a summary and an action label, then a banner area that stacks an ImageFrame
 * under a GifImageView, then an optional subtitle and a bottom divider. The constructor and
 * bindItem both run updateVisibility, updateLayout and the text setters, so a reused row is
 * resized and refilled from the new data. onShow starts loads through ImageLoader4 with the icon
 * URL as key, the cover URL as fallback and the gif URL on its own. The loader's callbacks
 * needsLoad, getLoadingDrawable, getErrorDrawable and showDrawable feed showImage through the
 * initialLoad and gifPending flags, and with no data updateLayout collapses the row to zero
 * height.
 */
package unnamed;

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

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;

public class ListBannerCard extends AsyncIconHolder
		implements ImageLoader4.ImageCallback, PageRootView {

	private TextView summaryView;
	private TextView subtitleView;
	protected LinearLayout rootLayout;
	protected LinearLayout contentLayout;
	/**
	 * Set by getErrorDrawable on a cache hit so the next icon showDrawable shows without delay,
	 * then cleared there.
	 */
	private boolean initialLoad;
	private View divider;
	private TextView moreView;
	private ImageLoader4 imageLoader3;
	private TextView titleView;
	private View actionView;
	/**
	 * Icon URL requested by the latest onShow; cancelled before each new request.
	 */
	private Object imageKey;
	private ImageFrame imageFrame;

	/**
	 * Only its type is used, to pick the LayoutParams class that updateLayout gives rootLayout.
	 */
	private ViewGroup.LayoutParams listParams;
	private AbsListView listView;
	/**
	 * Current bottom margin of contentLayout: 0 until updateVisibility runs, then 7 dp with a
	 * subtitle or 12 dp without one.
	 */
	private int bottomMargin = 0;
	/**
	 * Starts as the list's measured width, but updateLayout replaces it with the screen width.
	 */
	private int contentWidth = 0;
	/**
	 * Compact rows show the 1 px divider and add 1 px to the height used when collapsing the row.
	 */
	protected boolean compact = false;
    private TextView detailView;
    private GifImageView gifView;

	@Override
	public void setData(Object data) {
    	// Casts without checking, so data must be a PlanAppSingleBanner or null.
    	bindItem((PlanAppSingleBanner) data);
    }

	public ListBannerCard(MarketBaseActivity activity, AbsListView listView,
			PlanAppSingleBanner item, boolean expanded,
			boolean compact,ListItemController parent) {
		// The default row params wrap content in both directions, so updateLayout uses
		// AbsListView.LayoutParams.
		this(activity, listView, item, new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
				expanded, compact, parent);
	}

	public ListBannerCard(MarketBaseActivity activity, AbsListView listView,
			PlanAppSingleBanner data, ViewGroup.LayoutParams listParams, boolean expanded,
			boolean compact,ListItemController parent) {
		super(activity, data, parent, expanded);
		
		// Progress display is switched on for any non-null parent.
		if (parent != null) {
            parent.setProgressVisible(true);
        }
		
		this.listParams = listParams;
		this.listView = listView;
		// listView is dereferenced here, so it must be non-null.
		this.contentWidth =this.listView.getMeasuredWidth();
		this.compact = compact;
		imageLoader3 = ImageLoader4.getInstance(activity);
		// The views must exist before updateVisibility and updateLayout run, because those read
		// contentLayout's params and resize imageFrame and gifView.
		buildViews(activity);
		updateVisibility();
		updateLayout();
		if (data != null) {
			setTitle(data.getBusinessSign());
			setTitleBackground(data.getBgColor());
			setDetailText(data.getActionName());
			setSummary(((PlanAppSingleBanner) getData3()).getOnlineTime());
			setSubtitleText(data.getMark());
		}
	}

    @Override
    public View getRootView() {
        return rootLayout;
    }
    
    public void setDetailText(String text) {
    	// Null or empty text leaves whatever the view showed before, which on a reused row is the
    	// previous item's text.
    	if(detailView!=null&&!StringUtils.isEmpty(text)){
    		detailView.setText(text);
    	}
    }
	
    //设置标题属性
    public void setTitle(CharSequence title) {
    	if (titleView != null && !StringUtils.isEmpty(title)) {
    		// The change is wrapped in the getKey and afterViewUpdate hooks, in that order; empty
    		// titles skip both hooks.
    		this.getKey();
			titleView.setText(title);
			this.afterViewUpdate();
		}
	}
    
    public void setTitleBackground(int colore){
    	if(titleView!=null){
    		this.getKey();
    		// Applied even when the value is 0, which as an ARGB color is fully transparent.
    		titleView.setBackgroundColor(colore);
    		this.afterViewUpdate();
    	}
    }
	/**
	 * A gif is shown only if the gif URL is not blank and its movie is cached; otherwise the frame
	 * gets drawable. Hidden views use INVISIBLE, so they keep their space in the image area.
	 */
	public void showImage(Drawable drawable, boolean delayed) {
		if (imageFrame != null) {
			Movie gif = null;
			if(getImageUrl() != null){
				gif = DrawableCache.getMovie(getImageUrl());
			}
			if (ImageUtils.isNotBlank(getImageUrl()) && gif != null) {
				// gifPending is used up here, so only the first show after onShow can pass true.
				gifView.animated = gifPending;
				gifView.setVisibility(View.VISIBLE);
				imageFrame.setVisibility(View.INVISIBLE);
				gifView.setMovie(gif);
				gifPending = false;
				if (getParent() != null) {
					gifView.setPaused(getParent().clearDownloadProgress());
				}
			}else{
				imageFrame.setVisibility(View.VISIBLE);
				gifView.setVisibility(View.INVISIBLE);
				imageFrame.setIconDrawable(drawable, delayed);
			}
		}
	}
	public void setDividerVisible(boolean visible) {
		if (divider != null) {
			divider.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	public void setClickListener(){
		if (getRootView() != null) {
			getRootView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The repeated-click guard applies only when the banner has no launch info;
					// with launch info every click goes through.
					if(((PlanAppSingleBanner) getData3()).getLaunchInfo() == null){
						if (ViewUtils.isRepeatedClick(500)) {
							return;
						}
					}
					// getItemId returns 0 here, so the first report is for id 0.
					StatsReporter.report(getItemId(0));
					StatsReporter.report(25165835L);
					AdStatistics.getInstance().reportClicked((BaseInfo) getData3());
					((PlanAppSingleBanner) getData3()).adsInfoCopy(
							((PlanAppSingleBanner) getData3()).getLaunchInfo());

					// Dispatches the launch info with the row position, the activity, the constant
					// 1 and the banner's extras.
					ActionDispatcher
							.getInstance()
							.dispatch(
									((PlanAppSingleBanner) getData3()).getLaunchInfo(),
									getPosition(),
                                    getActivity6(),
									1,
									((PlanAppSingleBanner) getData3()).getExtra());
				
				}
			});
		}
	}
	private void setSubtitleVisible(boolean visible) {
		if (subtitleView != null) {
			this.getKey();
			subtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
			this.afterViewUpdate();
		}
	}
    public void setSubtitleText(CharSequence text) {
        if (subtitleView != null && !StringUtils.isEmpty(text)) {
            subtitleView.setText(text);
        }
    }
	public void bindItem(PlanAppSingleBanner data) {
		super.setData(data);
		// Runs the same steps as the constructor, after the base class stores the new data.
		updateVisibility();
		updateLayout();
		if(data != null){
			setTitle(data.getBusinessSign());
			setTitleBackground(data.getBgColor());
			setDetailText(data.getActionName());
			setSummary(((PlanAppSingleBanner) getData3()).getOnlineTime());
			setSubtitleText(data.getMark());
		}
	}
	public void updateLayout() {
		if(rootLayout!=null&&listView!=null){

			// For example, a 1080 px screen with side padding p = 30 px gives a width of 1020 and
			// an image height of 1020 × 0.27046785 = 275.88, truncated to 275.
			contentWidth = activity.getScreenWidth();
			int p = activity.getDimenPixelSize(2131165346);
			final int width = contentWidth - p * 2;
			
			int height = (int) (width * 0.27046785F);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth - p * 2, height);
			imageFrame.setLayoutParams(params);
			
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(contentWidth - p * 2, height);
			// The gif view gets the same box as the frame, and setFixedSize receives the same
			// width and height.
			gifView.setLayoutParams(params1);
			gifView.setFixedSize(width, height);
			// The full row height adds the header height, the bottom margin and, for compact rows,
			// the divider; it is used only for the collapse below.
			height += getActivity6().getThemeDimenPixelSize(2131165350);
			
			final int margin = getBottomMargin();
			height += margin;
			if (compact) {
				height += 1;
			}
			if (getData3() == null) {
				rootLayout.setVisibility(View.GONE);

				// The params class follows the host: LinearLayout params when listParams is a
				// LinearLayout type, AbsListView params otherwise.
				if (listParams instanceof LinearLayout.LayoutParams) {
					rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
							contentWidth, 0));
				} else {
					rootLayout.setLayoutParams(new AbsListView.LayoutParams(
							contentWidth, 0));
				}

				// With no data the row is hidden, given zero height and a negative top padding
				// equal to its full height, so it takes no space.
				rootLayout.setPadding(0, -height, 0, 0);
			} else {
				rootLayout.setVisibility(View.VISIBLE);

				if (listParams instanceof LinearLayout.LayoutParams) {
					rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
							contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				} else {
					rootLayout.setLayoutParams(new AbsListView.LayoutParams(
							contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				// Restores the normal padding that an earlier empty bind may have set.
				rootLayout.setPadding(0, 0, 0, 0);
			}
		}
	}
    public void setSummary(CharSequence text) {
        if (summaryView != null) {
            // The text is trimmed before it is displayed.
            summaryView.setText(text.toString().trim());
        }
    }
	public void buildViews(MarketBaseActivity activity) {
		rootLayout = new LinearLayout(activity) {
			@Override
			public void requestLayout() {
				super.requestLayout();
			}

			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundDrawable(getActivity6().getThemeDrawable(
				2131230852));

		// contentLayout holds the header, the image area and the subtitle, while the divider goes
		// directly into rootLayout beneath it.
		contentLayout = new LinearLayout(this.activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		int p = activity.getDimenPixelSize(2131165346);
		contentLayout.setPadding(p, 0, p, 0);
		
		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// This is 0 at first; setBottomMargin later changes this same params object.
		cParams.bottomMargin = getBottomMargin();
		rootLayout.addView(contentLayout, cParams);
        // header
		RelativeLayout editorialHeader = new RelativeLayout(activity);
		int headerHeight = getActivity6().getDimenPixelSize(
				2131165350);
		LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		contentLayout.addView(editorialHeader, hParams);
		
		titleView = new TextView(getActivity6());
		// The id must be set before detailView's RIGHT_OF rule reads it; without it, getId would
		// return View.NO_ID.
		titleView.setId(R.id.page_title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity6().getDimenPixelSize(2131165648));
		titleView.setTextColor(activity.getThemeColor(2131099856));
		int ep = getActivity6().dpToPx(3.0F);
		titleView.setPadding(ep, 0, ep, 0);
		RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nParams.addRule(RelativeLayout.CENTER_VERTICAL);
		editorialHeader.addView(titleView, nParams);
		// detail 页签
		detailView = new TextView(activity);
		detailView.setId(R.id.page_subtitle);
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getDimenPixelSize(2131165648));
		detailView.setTextColor(activity.getThemeColor(2131099859));
		detailView.setSingleLine();
		detailView.setGravity(Gravity.BOTTOM);
		detailView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams eParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		eParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
		eParams.addRule(RelativeLayout.CENTER_VERTICAL);
		eParams.leftMargin = getActivity6().getThemeDimenPixelSize(2131165345);
		editorialHeader.addView(detailView, eParams);

		summaryView = new TextView(activity);
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
                .getDimenPixelSize(2131165738));
        summaryView.setTextColor(
        		activity.getThemeColor(2131099890));
        summaryView.setSingleLine();
        RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        // summaryView follows detailView, which follows titleView, so the three read left to
        // right.
        sParams.addRule(RelativeLayout.RIGHT_OF, detailView.getId());
        sParams.addRule(RelativeLayout.CENTER_VERTICAL);
        editorialHeader.addView(summaryView, sParams);
		
		actionView = createActionView();
		actionView.setId(R.id.page_action);
		// Added without params, so it keeps the right-aligned, vertically centered params set in
		// createActionView.
		editorialHeader.addView(actionView);
		
		RelativeLayout contentView = new RelativeLayout(activity);
		imageFrame = new ImageFrame(activity); 
		RelativeLayout.LayoutParams rPrams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// imageFrame and gifView overlap in this RelativeLayout, and updateLayout sets their sizes
		// later.
		contentView.addView(imageFrame);
		gifView = new GifImageView(activity);
		RelativeLayout.LayoutParams gifParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.addView(gifView);
		setGifIcon(gifView);
		contentLayout.addView(contentView);
		// 子标题
		subtitleView = new TextView(this.activity);
		subtitleView.setSingleLine();
		subtitleView.setEllipsize(TextUtils.TruncateAt.END);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				this.activity.getDimenPixelSize(2131165647));
		subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		subtitleView.setTextColor(activity
				.getThemeColor(2131099857));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Leaves a 7 dp gap between the image area and the subtitle.
		params1.topMargin = this.activity.dpToPx(7.0F);
		contentLayout.addView(subtitleView, params1);
		divider = new View(this.activity);
		divider.setBackgroundDrawable(this.activity.getDrawableRes(
				2131231199));

		// One pixel high; setDividerVisible(compact) below leaves it visible only for compact
		// rows, matching the extra 1 px in updateLayout.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		rootLayout.addView(divider, params2);

		setDividerVisible(compact);
	}
	public int getBottomMargin() {
		// Returns 0 until updateVisibility has run setBottomMargin.
		return bottomMargin ;
	}
	public View createActionView() {
        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(getActivity6()
                .getThemeDimenPixelSize(2131165765),
        		getActivity6().dpToPx(23.0F));
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        // The container keeps these params, and editorialHeader uses them when buildViews adds it.
        container.setLayoutParams(p);

        moreView = new TextView(getContext());
        moreView.setGravity(Gravity.CENTER);
        moreView.setTextColor(getActivity6().getThemeColorStateList(2131099891));
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(2131165738));
        moreView.setDuplicateParentStateEnabled(false);
        // Replaces the CENTER gravity set above, because setGravity overwrites the previous value,
        // so the label is right-aligned.
        moreView.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getActivity6().
				getThemeDimenPixelSize(2131165687),
        		getActivity6().getThemeDimenPixelSize(2131165688));
        moreView.setText(getActivity6().getString(2131558592));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(moreView, params);
		return container;
	}
	
	protected void updateVisibility() {
		// With no data only the subtitle is hidden, and the bottom margin keeps its last value.
		if (getData3() == null) {
			setSubtitleVisible(false);
			return;
		}
		final boolean noSubtitle = StringUtils.isEmpty(((PlanAppSingleBanner) getData3()).getMark());
		setSubtitleVisible(!noSubtitle);
		// An empty mark hides the subtitle and sets a 12 dp margin; a non-empty mark shows it with
		// 7 dp.
		setBottomMargin(!noSubtitle);
	}
	private void setBottomMargin(boolean visible) {
		// The cast holds because buildViews added contentLayout with LinearLayout.LayoutParams.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		bottomMargin = visible ? activity.dpToPx(7.0F) : activity.dpToPx(12.0F);
		params.bottomMargin = bottomMargin;
		// Needed because the margin was changed on the existing params object.
		contentLayout.requestLayout();
	}
	@Override
	public void onShow() {
		// Cancels the previous icon and gif loads before new ones start for the current data.
		imageLoader3.cancel(imageKey, this);
		if (ImageUtils.isNotBlank(getImageUrl())) {
			imageLoader3.cancel(getImageUrl(), this);
		}
		// Clears the image area at once: a cached gif is shown, otherwise the frame is emptied.
		showImage(null, false);
		initialLoad = false;
		imageKey = getIconKey();
		// True only when the gif still has to be fetched.
		gifPending = DrawableCache.getMovie(getImageUrl()) == null;
		if (!ImageUtils.isNotBlank(getImageUrl()) || DrawableCache.getMovie(getImageUrl()) == null) {
			// The icon is requested with the cover URL as fallback whenever there is no gif URL or
			// the gif is not cached yet.
			imageLoader3.displayWithFallback(imageKey, getCoverKey(), this);
		}
		if (ImageUtils.isNotBlank(getImageUrl())) {
			imageLoader3.display(getImageUrl(), this);
		}
	}
	private Object getCoverKey() {
		// All three keys are null when no data is bound.
		return getData3() == null ? null : ((PlanAppSingleBanner) getData3()).getCoverUrl();
	}
	private Object getIconKey() {
		return getData3() == null ? null : ((PlanAppSingleBanner) getData3()).getIconUrl();
	}
	private String getImageUrl() {
		return getData3() == null ? null : ((PlanAppSingleBanner) getData3()).getGifUrl();
	}
	@Override
	public void initViews() {
		// Runs the same cancellation as onShow, without starting any loads.
		imageLoader3.cancel(imageKey, this);
		if (ImageUtils.isNotBlank(getImageUrl())) {
			imageLoader3.cancel(getImageUrl(), this);
		}
	}

	@Override
	public Drawable getLoadingDrawable(Object imageKey) {
		// The gif key uses the inherited loadDrawable; every other key is treated as a String URL.
		if (imageKey.equals(getImageUrl())) {
			return loadDrawable(getImageUrl(), ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
		}
        // The lookup key is the hash code as text, and the cast below requires the key to be a
        // String.
        String memKey = String.valueOf(imageKey.hashCode());
        Drawable drawable = ImageLoader4.loadDrawable(getActivity6(), memKey, false, ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        if (drawable != null) {
            return drawable;
        }
        return ImageLoader4.loadUrlDrawableCached(getActivity6(), memKey, (String) imageKey, false, ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
    }

	@Override
	public boolean needsLoad(Object imageKey) {
		// Only the current icon key, the cover key and the gif URL can load, and then only when
		// shouldShowImage allows it.
		if (imageKey.equals(this.imageKey) || imageKey.equals(getCoverKey())
				|| imageKey.equals(getImageUrl())) {
			return shouldShowImage();
		}
		return false;
	}

	@Override
	public void showDrawable(Object imageKey, Drawable drawable) {
		// Only the icon URL result is cached and shown; a result under the cover key matches
		// neither branch unless it equals the gif URL.
		if (imageKey.equals(getIconKey())) {
            DrawableCache.putSmallDrawable(imageKey, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
			// After a cache hit found by getErrorDrawable the image shows without delay; otherwise
			// it shows delayed and the item is rebound if visible.
			if (initialLoad) {
				showImage(drawable, false);
				initialLoad = false;
			} else {
				showImage(drawable, true);
				if (isItemVisible()) {
					rebindIfNeeded();
				}
			}
			gifPending = false;
		} else if(imageKey.equals(getImageUrl())) {
			// The gif branch needs the movie in DrawableCache, and showImage then ignores the
			// drawable.
			if(DrawableCache.getMovie(getImageUrl()) != null){
				showImage(drawable, false);
			}
		}
	}

	@Override
	protected boolean needsRefresh() {
		// True when any of the three resources is already cached.
		return DrawableCache.getSmallDrawable(getIconKey()) != null
				|| DrawableCache.getSmallDrawable(getCoverKey()) != null
				|| DrawableCache.getMovie(getImageUrl())  != null;
	}

	@Override
	public Drawable getErrorDrawable(Object imageKey) {
		// When images are not to be shown, there is no error drawable at all.
		if (shouldShowImage()) {
			Drawable cached = DrawableCache.getSmallDrawable(imageKey);
			// A cache hit for the key sets initialLoad so the next icon showDrawable skips the
			// delay.
			if (cached != null && !initialLoad) {
				initialLoad = true;
			}
			return cached;
		}
		return null;
	}

    public long getItemId(int position) {
        // Returns 0 for every position.
        return 0L;
    }
    
    // Hook called before a header view changes
    public void getKey() {
    }

    // Hook called after a header view has changed
    public void afterViewUpdate() {
    }
}
