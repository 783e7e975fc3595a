/*
 * Builds one tappable launch entry for a recommendation tab in one of three layouts (0, 1 or 2).
 * It loads a static icon, an optional animated icon and an optional badge image through
 * ImageLoader callbacks. It shows either a badge dot or an arrow depending on a state worked out
 * from the item's data and the records kept by RecordManager. The constructor builds the views and
 * registers for record changes. refreshContent fills the text and computes loadState, and onShow
 * must run after it because it starts the badge request only for states 1 to 3. showDrawable
 * routes each loaded image by its key; clicks dispatch the launch action and write a record, and
 * onRecycle unregisters the listeners.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.Map;

public class AppLaunchItemView extends BaseItem<RecommendTabInfo>
        implements ImageLoader.ImageCallback, RecordManager.RecordListener, AppPrefs.PrefChangeListener, PageRootView {
    private ImageLoader imageLoader;
    private TextView titleView;
    private TextView subtitleView;
    private TextView summaryView;
    private View dotView;
    private ImageView arrowImage;
    private IconView iconView;
    private GifImageView gifIconView;
    private RelativeLayout iconContainer;
    private LinearLayout textContainer;
    private RelativeLayout rootLayout;
    /**
     * Chooses the layout: 0, 1 or 2. buildViews reads it once from the constructor, so changing it
     * later does not rebuild the views. refreshContent treats every value other than 0 and 2 like
     * mode 1.
     */
    private int displayMode = 0;
    /**
     * Badge state. 0 hides both the dot and the arrow; 1, 2 and 3 show the dot and request the
     * badge image; 4 shows the arrow. It is set only by updateDisplayMode and resolveDisplayMode.
     */
    private int loadState = 0;
    /**
     * Set by getErrorDrawable when a cached small drawable exists for the static icon key. The
     * next icon delivery in showDrawable is then bound with its animate flag off, and this flag is
     * cleared.
     */
    private boolean drawnOnce = false;
    /**
     * Copied from showIcon's second argument. bindIcon uses it to choose setContentDrawable (true)
     * or setContentWithBackground (false).
     */
    private boolean useSimpleDraw = false;
    private ActionDispatcher cacheManager = ActionDispatcher.getInstance();

    /**
     * The controller may be null. The record listener added here is removed in onRecycle.
     * buildViews has to finish before refreshContent, because updateVisibility uses dotView and
     * arrowImage without null checks.
     */
    public AppLaunchItemView(MarketBaseActivity activity, RecommendTabInfo data, int mode, ListItemController controller, boolean isChild) {
        super(activity, data, controller, isChild);
        this.imageLoader = ImageLoader.getInstance(activity);
        this.displayMode = mode;
        if (controller != null) {
            controller.setProgressVisible(true);
        }
        RecordManager.getInstance(activity).addListener(this);
        buildViews();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Key under which the static icon is cached and requested: the link URL in mode 2, the
     * icon URL otherwise; null when there is no data.
     */
    private Object getIconKey() {
        if (getData() == null) {
            return null;
        } else if (displayMode == 2) {
            return getData().getLinkUrl();
        } else {
            return getData().getIconUrl();
        }
    }

    /**
     * The detail text is the key for the badge image. resolveDisplayMode returns state 0 when this
     * text is empty, so the badge request in onShow only happens when a key exists.
     */
    private Object getPreviewKey() {
        if (getData() == null) {
            return null;
        } else {
            return getData().getDetailText();
        }
    }

    /**
     * Its third argument reaches bindIcon as the animate flag, so showDrawable passes true only
     * for a first, uncached icon delivery. A null drawable only switches between the static and
     * animated views and leaves the current content in place.
     */
    public void showIcon(final Drawable drawable, boolean skipAnimation, final boolean waitForGif) {
        if (this.iconView == null) {
            return;
        }
        this.useSimpleDraw = skipAnimation;
        this.onBeforeBind();
        this.bindIcon(this.iconView, this.gifIconView, drawable, waitForGif, this.getIconUrl(), this.getParentController(), true);
        this.onAfterBind();
    }

    /**
     * Passing null clears the badge; onShow does this before it asks for a new badge image.
     */
    public void setBadgeBackground(final Drawable drawable) {
        if (this.dotView == null) {
            return;
        }
        this.dotView.setBackgroundDrawable(drawable);
    }

    public void setTextContainerVisible(final boolean visible) {
        if (this.textContainer == null) {
            return;
        }
        if (visible) {
            this.textContainer.setVisibility(View.VISIBLE);
        } else {
            this.textContainer.setVisibility(View.GONE);
        }
    }

    public void setSummaryVisible(final boolean visible) {
        if (this.summaryView == null) {
            return;
        }
        if (visible) {
            this.summaryView.setVisibility(View.VISIBLE);
        } else {
            this.summaryView.setVisibility(View.GONE);
        }
    }

    /**
     * Key of the animated icon. DrawableCache.getMovie with this key decides whether the GIF view
     * or the static view is shown.
     */
    private String getIconUrl() {
        if (getData() != null) {
            if (displayMode == 2) {
                return getData().getLinkGifUrl();
            } else {
                return getData().getCoverUrl();
            }
        } else {
            return null;
        }
    }

    /**
     * Builds rootLayout, which holds iconContainer and textContainer. iconContainer holds iconView
     * and gifIconView on top of each other, with summaryView below them. The arrow and the dot sit
     * in iconContainer, except in mode 1, where they are placed in rootLayout.
     */
    private void buildViews() {
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setOnClickListener(new ItemClickListener());

        iconContainer = new RelativeLayout(getActivity());
        // The ids 1, 2, 3 and 501 are used by RelativeLayout rules: summaryView is placed BELOW id
        // 1, and textContainer in mode 0 is placed LEFT_OF id 2.
        iconContainer.setId(2);
        iconView = new IconView(getActivity()) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                // ignore layout requests once laid out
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
        iconView.setId(1);
        LayoutParams iconViewLp = null;
        // Mode 2 gives the icon a background, a 40dp icon and centers it. Mode 0 centers a square
        // icon. Mode 1 centers it horizontally with a 7dp top margin, leaving room below for the
        // summary.
        if (displayMode == 2) {
            iconView.setBackgroundResource(2131230963);
            iconView.setIconSize(activity.dip2px(40), activity.dip2px(40), true);
            iconViewLp = new LayoutParams(getActivity().getDimenPixelSize(2131165600), getActivity()
                    .getDimenPixelSize(2131165599));
            iconViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (displayMode == 0) {
            iconViewLp = new LayoutParams(getActivity().getDimenPixelSize(2131165616),
                    getActivity().getDimenPixelSize(2131165616));
            iconViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (displayMode == 1) {
            iconViewLp = new LayoutParams(getActivity().getDimenPixelSize(2131165603),
                    getActivity().getDimenPixelSize(2131165603));
            iconViewLp.topMargin = activity.dip2px(7);
            iconViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        iconView.setDefaultResource(2131231293);
        iconContainer.addView(iconView, iconViewLp);

        gifIconView = new GifImageView(getActivity()) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                // ignore layout requests once laid out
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
        gifIconView.setId(501);
        // The GIF view gets the same size and placement as the static icon in each mode, so
        // bindIcon can swap their visibility without shifting the layout. A new LayoutParams is
        // made here because the earlier object is already attached to iconView.
        if (displayMode == 2) {
            gifIconView.setMovieSize(getActivity().getDimenPixelSize(2131165600), getActivity()
                    .getDimenPixelSize(2131165599));
            iconViewLp = new LayoutParams(getActivity().getDimenPixelSize(2131165600), getActivity()
                    .getDimenPixelSize(2131165599));
            iconViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (displayMode == 0) {
            gifIconView.setMovieSize(getActivity().getDimenPixelSize(2131165616),
                    getActivity().getDimenPixelSize(2131165616));
            iconViewLp = new LayoutParams(getActivity().getDimenPixelSize(2131165616),
                    getActivity().getDimenPixelSize(2131165616));
            iconViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (displayMode == 1) {
            gifIconView.setMovieSize(getActivity().getDimenPixelSize(2131165603),
                    getActivity().getDimenPixelSize(2131165603));
            iconViewLp = new LayoutParams(getActivity().getDimenPixelSize(2131165603),
                    getActivity().getDimenPixelSize(2131165603));
            iconViewLp.topMargin = activity.dip2px(7);
            iconViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        iconContainer.addView(gifIconView, iconViewLp);

        summaryView = new TextView(getActivity());
        summaryView.setLines(1);
        summaryView.setSingleLine(true);
        summaryView.setEllipsize(TruncateAt.END);
        // dip2px yields pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling the value
        // a second time.
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dip2px(14));
        summaryView.setTextColor(getActivity().getColorValue(2131099709));
        LayoutParams summaryViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        summaryViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The BELOW rule works because iconView and summaryView are siblings in iconContainer.
        summaryViewLp.addRule(RelativeLayout.BELOW, this.iconView.getId());
        iconContainer.addView(summaryView, summaryViewLp);

        // The variable is reused for iconContainer's params inside rootLayout. Mode 0 pins the
        // container right and centers it vertically. Mode 1 centers it with 5dp side margins and
        // an 8dp top margin. Mode 2 spans the full width at the bottom.
        if (displayMode == 0) {
            summaryViewLp = new LayoutParams(getActivity().getDimenPixelSize(2131165607),
                    getActivity().getDimenPixelSize(2131165606));
            summaryViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            summaryViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
            summaryViewLp.rightMargin = getActivity().getDimenPixelSize(2131165609);
        } else if (displayMode == 1) {
            summaryViewLp = new LayoutParams(getActivity().getDimenPixelSize(2131165326),
                    getActivity().getDimenPixelSize(2131165614));
            summaryViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int tmpMargin = activity.dip2px(5);
            summaryViewLp.setMargins(tmpMargin, activity.dip2px(8), tmpMargin, 0);
        } else if (displayMode == 2) {
            summaryViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, getActivity().getDimenPixelSize(
                    2131165598));
            summaryViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            summaryViewLp.bottomMargin = getActivity().getDimenPixelSize(2131165611);
            summaryViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        rootLayout.addView(iconContainer, summaryViewLp);

        arrowImage = new ImageView(getActivity());
        LayoutParams arrowImageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowImage.setImageDrawable(activity.getResources().getDrawable(2131230914));
        arrowImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowImageLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        arrowImageLp.topMargin = activity.dip2px(5);
        // In mode 1 the arrow is pinned to the top-right of the whole item with a 2dp right
        // margin. Otherwise it goes to the top-right of the icon container, and mode 2 also uses
        // the same right margin as the dot.
        if (displayMode == 1) {
            arrowImageLp.rightMargin = activity.dip2px(2);
            rootLayout.addView(arrowImage, arrowImageLp);
        } else {
            if (displayMode == 2) {
                arrowImageLp.rightMargin = getActivity().getDimenPixelSize(2131165609);
            }
            iconContainer.addView(arrowImage, arrowImageLp);
        }

        dotView = new View(activity);
        dotView.setBackgroundResource(2131231293);
        // The dot is a square, using one dimension for both width and height.
        int tmpDotWidth = activity.getDimenPixelSize(2131165613);
        LayoutParams badgeLp = new LayoutParams(tmpDotWidth, tmpDotWidth);
        badgeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        badgeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (displayMode == 1) {
            rootLayout.addView(dotView, badgeLp);
        } else {
            if (displayMode == 2) {
                badgeLp.rightMargin = getActivity().getDimenPixelSize(2131165609);
            }
            iconContainer.addView(dotView, badgeLp);
            // Only modes other than 1 give rootLayout a background drawable.
            rootLayout.setBackgroundDrawable(activity.getDrawableById(2131230905));
        }

        textContainer = new LinearLayout(getActivity());
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setId(3);

        titleView = new TextView(getActivity());
        titleView.setSingleLine(true);
        titleView.setEllipsize(TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165652));
        titleView.setTextColor(getActivity().getColorValue(2131099859));
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textContainer.addView(titleView, titleLp);

        subtitleView = new TextView(getActivity());
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TruncateAt.END);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165738));
        subtitleView.setTextColor(getActivity().getColorValue(2131099857));
        LinearLayout.LayoutParams subtitleLp;
        // In mode 0 the subtitle width is half the screen minus 70dp. For example, on a 1080px
        // screen where dip2px(70) returns 210, the width is 540 - 210 = 330px, so long hints are
        // cut off with an ellipsis.
        if (displayMode == 0) {
            subtitleLp = new LinearLayout.LayoutParams(activity.getScreenWidth() / 2 - activity.dip2px(70),
                    LayoutParams.WRAP_CONTENT);
        } else {
            subtitleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        subtitleLp.topMargin = getActivity().getDimenPixelSize(2131165601);
        textContainer.addView(subtitleView, subtitleLp);

        LayoutParams textContainerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Mode 0 puts the text to the left of the icon container, anchored left and centered
        // vertically. Mode 2 has no position rules, so the text sits at the top-left with a 10dp
        // top margin and a right padding equal to its left margin. Mode 1 hides it, as
        // refreshContent does too.
        if (displayMode == 0) {
            textContainerLp.addRule(RelativeLayout.CENTER_VERTICAL);
            textContainerLp.leftMargin = getActivity().getDimenPixelSize(2131165618);
            textContainerLp.addRule(RelativeLayout.LEFT_OF, iconContainer.getId());
            textContainerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (displayMode == 2) {
            textContainerLp.topMargin = activity.dip2px(10);
            textContainerLp.leftMargin = getActivity().getDimenPixelSize(2131165618);
            textContainer.setPadding(0, 0, textContainerLp.leftMargin, 0);
        } else if (displayMode == 1) {
            textContainer.setVisibility(View.GONE);
        }

        rootLayout.addView(textContainer, textContainerLp);
    }

    public View getIconContainer() {
        return this.iconContainer;
    }

    /**
     * Does nothing when there is no data. Modes 0 and 2 show the title and subtitle and hide the
     * summary. Any other mode shows only the summary.
     */
    public void refreshContent() {
        if (getData() == null) {
            return;
        }

        if (displayMode == 0 || displayMode == 2) {
            this.setTextContainerVisible(true);
            this.setSummaryVisible(false);
            if (titleView != null) {
                // The title and the summary both take their text from the label of the data.
                titleView.setText(getData().getLabel());
            }
            if (subtitleView != null) {
                subtitleView.setText(getData().getSubHint());
            }
        } else {
            this.setTextContainerVisible(false);
            this.setSummaryVisible(true);
            if (summaryView != null) {
                // Only type -1 switches the summary to black; otherwise it keeps the color set in
                // buildViews.
                if (getData().getType() == -1) {
                    summaryView.setTextColor(Color.BLACK);
                }
                summaryView.setText(getData().getLabel());
            }
        }

        LaunchBaseInfo info = getData().getLaunchInfo();
        // For this launch id, a true follow-message flag stamps the data with the current time.
        // This sends updateDisplayMode down the isUpdateNeeded path, which gives state 4 and shows
        // the arrow. The pref listener added here is removed in onRecycle under the same id check.
        if (info != null && info.getLaunchId() == 57278464) {
            if (UserPrefs.getInstance(getActivity()).isFollowMsgNew()) {
                getData().setTimestamp(System.currentTimeMillis());
            }
            AppPrefs.getInstance(getActivity()).addListener(this);
        }
        // loadState must be computed before updateVisibility applies it to the dot and the arrow.
        updateDisplayMode();
        updateVisibility();
    }

    /**
     * A timestamp of 0 skips the record comparison entirely. Otherwise state 4 wins when
     * isUpdateNeeded is true, and the detail-text rules decide in every other case. With null
     * data, loadState keeps its previous value.
     */
    private void updateDisplayMode() {
        RecommendTabInfo data = getData();
        if (data == null) {
            return;
        }
        Map<String, StatusInfo> records = RecordManager.getInstance(activity).getRecordMap();

        if (data.getTimestamp() == 0) {
            this.resolveDisplayMode(records, data);
        } else {
            if (isUpdateNeeded(records, data)) {
                loadState = 4;
            } else {
                this.resolveDisplayMode(records, data);
            }
        }
    }

    /**
     * An empty detail text always gives state 0, whatever the sort order. Sort orders 1 and 2 map
     * directly to states 1 and 2. Sort order 3 gives state 3 only while no record exists for the
     * hint text. Any other sort order gives 0.
     */
    private void resolveDisplayMode(Map<String, StatusInfo> records, RecommendTabInfo data) {
        if (data == null) {
            return;
        }
        if (StringUtils.isEmpty((CharSequence) data.getDetailText())) {
            loadState = 0;
            return;
        }
        if (data.getSortOrder() == 1) {
            loadState = 1;

        } else if (data.getSortOrder() == 2) {
            loadState = 2;

        } else if (data.getSortOrder() == 3) {
            if (isCacheMissing(records, data)) {
                loadState = 3;
            } else {
                loadState = 0;
            }
        } else {
            loadState = 0;
        }
    }

    /**
     * True when the record map is null or empty, or has no entry under the hint text converted to
     * a string. saveLaunchId writes a record built from that hint text when the item is clicked in
     * state 3.
     */
    private boolean isCacheMissing(Map<String, StatusInfo> records, RecommendTabInfo data) {
        if (data == null) {
            return false;
        }
        return records == null || records.size() <= 0 || records.get(String.valueOf(data.getHintText())) == null;
    }

    /**
     * Records are keyed by the string of the launch info's toString hashCode; a hash of -12345
     * looks up "-12345". When a record exists, an update is needed only if the data timestamp is
     * newer than the recorded time. When none exists, the current timestamp is saved as a
     * baseline, and only the special launch id reports an update at once. A click in state 4
     * stores the current time through saveLaunchTime, so the arrow does not come back until a
     * newer timestamp arrives.
     */
    private boolean isUpdateNeeded(Map<String, StatusInfo> records, RecommendTabInfo data) {
        if (data == null)
            return false;
        LaunchBaseInfo info = data.getLaunchInfo();
        if (info == null) {
            return false;
        }
        int code = info.toString().hashCode();
        StatusInfo record = null;
        if (records != null && records.size() > 0) {
            record = records.get(String.valueOf(code));
        }
        if (record != null) {
            return data.getTimestamp() > record.getTime();
        } else {
            if (info.getLaunchId() == 57278464) {
                saveLaunchInfo(data);
                return true;
            } else {
                saveLaunchInfo(data);
                return false;
            }

        }
    }

    /**
     * Values outside 0 to 4 leave both views as they are; the code only ever assigns 0 to 4.
     */
    private void updateVisibility() {
        switch (loadState) {
            case 0:
                dotView.setVisibility(View.INVISIBLE);
                arrowImage.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 2:
            case 3:
                dotView.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.INVISIBLE);
                break;
            case 4:
                dotView.setVisibility(View.INVISIBLE);
                arrowImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The GIF view is used only when the animated-icon key is non-blank and its movie is already
     * cached. gifPending is copied into the view before it is cleared, and the controller's
     * clearDownloadProgress result sets the paused state. Otherwise the static view is shown, and
     * a null drawable leaves its previous content in place.
     */
    @Override
    public void bindIcon(final IconView iconView, final GifImageView gifIcon, final Drawable drawable,
            final boolean animate,
            final String url, final ListItemController controller, final boolean sticky) {
        this.setGifIcon(gifIcon);
        this.setParent(controller);
        if (ImageUtils.isNotBlank(getIconUrl()) && DrawableCache.getMovie(getIconUrl()) != null) {
            gifIcon.pending = gifPending;
            iconView.setVisibility(View.INVISIBLE);
            gifIcon.setVisibility(View.VISIBLE);
            gifIcon.setMovieFromObject(getIconUrl());
            gifPending = false;
            if (controller != null) {
                gifIcon.setPaused(controller.clearDownloadProgress());
            }
        } else {
            gifPending = false;
            gifIcon.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            if (drawable != null) {
                if (useSimpleDraw) {
                    iconView.setContentDrawable(drawable, animate);
                } else {
                    iconView.setContentWithBackground(drawable, null, animate);
                }
            }
        }
    }

    /**
     * Returns whatever small drawable is cached for any key. A hit for the static icon key also
     * sets drawnOnce.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable = DrawableCache.getSmallDrawable(key);

        if (drawable != null && key != null && key.equals(getIconKey()) && !drawnOnce) {
            drawnOnce = true;
        }
        return drawable;
    }

    /**
     * The animated-icon key goes through loadDrawable. Any other key must be a String: its
     * hashCode string names the cache entry, the cache is tried first, and only a miss loads from
     * the URL.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {

        if (key == null) {
            return null;
        }

        if (key.equals(getIconUrl())) {
            return loadDrawable(getIconUrl());
        } else {
            String codeOfKey = String.valueOf(key.hashCode());
            Drawable resizeObj = ImageLoader.loadCachedDrawable(getActivity(), codeOfKey, false);
            if (resizeObj != null) {
                return resizeObj;
            }
            resizeObj = ImageLoader.loadUrlDrawable(getActivity(), codeOfKey, (String) key, false);
            return resizeObj;

        }

    }

    /**
     * Accepts only the three keys of the current data, so results for keys of earlier data are not
     * delivered to this view.
     */
    @Override
    public boolean needsLoad(Object key) {
        if (key == null) {
            return false;
        }
        return key.equals(getIconKey()) || key.equals(getPreviewKey()) || key.equals(getIconUrl());
    }

    /**
     * The checks run in order, so if keys coincide, the icon branch wins over the badge branch,
     * and the badge branch wins over the GIF branch. A GIF result triggers a rebind only once its
     * movie is in DrawableCache; bindIcon then shows the animated view.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }
        if (key.equals(getIconKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            if (drawnOnce) {
                showIcon(drawable, false, false);
                drawnOnce = false;
            } else {
                showIcon(drawable, false, true);
                // A first, uncached delivery also asks the base item to rebind, but only while the
                // item is visible.
                if (isItemVisible()) {
                    rebindIfNeeded();
                }
            }
            gifPending = false;
        } else if (key.equals(getPreviewKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            setBadgeBackground(drawable);
        } else if (key.equals(getIconUrl())) {
            if (DrawableCache.getMovie(getIconUrl()) != null) {
                showIcon(drawable, false, false);
            }
        }
    }

    /**
     * True as soon as either the static icon or the movie for the current data is cached.
     */
    @Override
    protected boolean needsRefresh() {
        return DrawableCache.getSmallDrawable(getIconKey()) != null
                || DrawableCache.getMovie(getIconUrl()) != null;
    }

    /**
     * Earlier requests are cancelled first, so late results for this view are not mixed with the
     * new ones. showIcon(null, ...) only picks the right icon view. The static icon is requested
     * only when there is no GIF key or no cached movie, and the GIF key is requested whenever it
     * exists. The badge is cleared and requested again for states 1 to 3, which relies on
     * refreshContent having set loadState.
     */
    @Override
    public void onShow() {
        imageLoader.cancel(getIconKey(), AppLaunchItemView.this);
        drawnOnce = (false);

        if (ImageUtils.isNotBlank(getIconUrl())) {
            imageLoader.cancel(getIconUrl(), AppLaunchItemView.this);
        }

        this.showIcon(null, true, false);
        gifPending = DrawableCache.getMovie(getIconUrl()) == null;
        if (!ImageUtils.isNotBlank(getIconUrl()) || DrawableCache.getMovie(getIconUrl()) == null) {
            imageLoader.display(getIconKey(), AppLaunchItemView.this);
        }
        if (ImageUtils.isNotBlank(getIconUrl())) {
            imageLoader.display(getIconUrl(), AppLaunchItemView.this);
        }

        // for badge view
        if (loadState == 1
                || loadState == 2
                || loadState == 3) {
            imageLoader.cancel(getPreviewKey(), AppLaunchItemView.this);
            setBadgeBackground(null);
            imageLoader.display(getPreviewKey(), AppLaunchItemView.this);
        }
    }

    /**
     * Cancels the same requests as onShow and resets drawnOnce, but starts nothing new.
     */
    @Override
    public void initViews() {
        imageLoader.cancel(getIconKey(), AppLaunchItemView.this);
        drawnOnce = false;

        if (ImageUtils.isNotBlank(getIconUrl())) {
            imageLoader.cancel(getIconUrl(), AppLaunchItemView.this);
        }

        if (loadState == 1
                || loadState == 2
                || loadState == 3) {
            imageLoader.cancel(getPreviewKey(), AppLaunchItemView.this);
        }
    }

    /**
     * Long.valueOf fails on hint text that is not numeric. The click handler returns early for
     * "-1", and this method is called only in state 3.
     */
    private void saveLaunchId() {
        StatusInfo record = new StatusInfo();
        record.setAid(Long.valueOf(getData().getHintText()));
        RecordManager.getInstance(activity).updateRecord(record);
    }

    /**
     * Saves a new record with the data's own timestamp. saveLaunchTime instead updates a record
     * with the current time. Both expect non-null launch info, which their callers check first.
     */
    private void saveLaunchInfo(RecommendTabInfo data) {
        StatusInfo record = new StatusInfo();
        record.setCode(data.getLaunchInfo().toString().hashCode());
        record.setTime(data.getTimestamp());
        RecordManager.getInstance(activity).saveRecord(record);
    }

    private void saveLaunchTime() {
        StatusInfo record = new StatusInfo();
        record.setCode(getData().getLaunchInfo().toString().hashCode());
        record.setTime(System.currentTimeMillis());
        RecordManager.getInstance(activity).updateRecord(record);
    }

    /**
     * Empty hooks that showIcon calls just before and just after bindIcon.
     */
    public void onBeforeBind() {

    }

    public void onAfterBind() {
    }

    /**
     * Ignores the click when there is no data or launch info, or when
     * ViewUtils.isRepeatedClick(500) reports a repeat. Hint text "-1" switches MainActivity to
     * page 4, but only while it is the current activity. Every other click is reported, writes the
     * record for state 3 or 4, and dispatches the launch info, which must be an ActionInfo for the
     * cast to succeed. The last argument is the tab name and the hint text joined by a comma, such
     * as "Games,123".
     */
    class ItemClickListener implements View.OnClickListener {
        private ItemClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (getData() == null || getData().getLaunchInfo() == null
                    || ViewUtils.isRepeatedClick(500)) {
                return;
            }

            if ("-1".equals(getData().getHintText())) {
                MainActivity main = MainActivity.getInstance();
                if (main != null && !main.isFinishing() && MarketBaseActivity.getCurrentActivity() == main) {
                    MarketBaseActivity.finishOthers(main);
                    main.showPage(4, 0, false);
                }
                return;
            } else {
                StatsReporter.reportClick(getReportPosition());
                if (loadState == 3) {
                    saveLaunchId();
                } else if (loadState == 4) {
                    saveLaunchTime();
                }

                AdStatistics.getInstance().reportClicked(getData());
                // 启动信息
                getData().setActionInfo((ActionInfo) getData().getLaunchInfo());
                cacheManager.dispatch(getData().getLaunchInfo(), getPosition(), getActivity(), 2, getData().getTabName() + ","
                        + getData().getHintText());
            }
        }
    }

    /**
     * Always 0 here; the click handler passes it to StatsReporter.
     */
    public int getReportPosition() {
        return 0;
    }

    /**
     * Reacts only to KEY_FOLLOW_MSG_IS_NEW becoming true. newValue is unboxed, so it must be a
     * non-null Boolean. The current-time stamp then makes isUpdateNeeded true, which turns on the
     * arrow.
     */
    @Override
    public void onPrefChanged(String key, Object oldValue, Object newValue) {
        if ("KEY_FOLLOW_MSG_IS_NEW".equals(key)) {
            Boolean isFollowNew = (Boolean) newValue;
            if (isFollowNew) {
                if (isFollowNew) {
                    getData().setTimestamp(System.currentTimeMillis());
                } else {
                    getData().setTimestamp(1);
                }
                onRecordsChanged();
            }
        }
    }

    /**
     * Waits 500ms through the activity, then runs refreshContent before onShow, so the badge
     * decision uses the new loadState.
     */
    @Override
    public void onRecordsChanged() {
        getActivity().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshContent();
                onShow();
            }
        }, 500);

    }

    /**
     * Mirrors the registrations: the record listener from the constructor, and the pref listener
     * only for the launch id that refreshContent registered it for.
     */
    @Override
    public void onRecycle() {
        RecordManager.getInstance(activity).removeListener(this);
        LaunchBaseInfo info = getData() == null ? null : getData().getLaunchInfo();
        if (info != null && info.getLaunchId() == 57278464) {
            AppPrefs.getInstance(activity).removeListener(this);
        }
    }

}
