/*
 * A list cell that adds a header row (a small icon or an animated GIF beside a title), a subtitle
 * line and a bottom-right info overlay (comment icon plus text) to the banner its superclass
 * draws. The constructors and bindData copy text from the item data into these views, and
 * initViews builds them after the superclass's own views exist. onShow cancels any outstanding
 * requests, resets the header icon, then asks ImageLoadRegistry for the icon and the GIF. The
 * overridden callbacks needsLoad, getLoadingDrawable, showDrawable and getErrorDrawable handle the
 * header-icon and GIF keys here and pass the banner image keys to the superclass. The fields
 * iconDrawn and firstLoad are shared between these callbacks; they decide between an instant swap,
 * a fade-in and starting the GIF animation.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public class IconBannerItemView extends DetailTitleCell {

    private LinearLayout headerLayout;
    private TextView subtitleView;

    private IconView headerIcon;
    private TextView headerTitleView;
    /**
     * Key requested in onShow, set to the secondary icon key. onShow and onHide cancel it together
     * with the primary key, so it still names the previous item's request when onShow runs for
     * newly bound data.
     */
    private Object pendingKey;

    private TextView infoView;

    private GifImageView gifView;

    // set when the icon was served from cache before the load finished
    private boolean iconDrawn;


    /**
     * True when the GIF movie was not yet in DrawableCache at onShow. showImage copies it into
     * gifView.animated and then clears it; showDrawable also clears it after an icon arrives.
     */
    private boolean firstLoad = false;

    public IconBannerItemView(MarketBaseActivity activity, AbsListView adapter, LinkItemInfo data,
                              ViewGroup.LayoutParams params, boolean fullBleed, boolean hasHeader, AdapterHost host) {
        // The header, subtitle and info views used below are created in buildLayout, reached
        // through initViews, so they are non-null here only if that ran during super().
        super(activity, adapter, data, params, fullBleed, hasHeader, host);
        // Null data leaves the texts unchanged; non-null data must return a non-null getDetail(),
        // or these calls throw.
        if (data != null) {
            headerTitleView.setText(data.getTitle());
            subtitleView.setText(data.getDetail().getSubtitle());
            infoView.setText(data.getDetail().getInfoText());
            titleView.setText(data.getLabel());
        }
    }

    public IconBannerItemView(MarketBaseActivity activity, AbsListView adapter, LinkItemInfo data,
                              boolean fullBleed, boolean hasHeader, AdapterHost host) {
        super(activity, adapter, data, fullBleed, hasHeader, host);
        if (data != null) {
            headerTitleView.setText(data.getTitle());
            subtitleView.setText(data.getDetail().getSubtitle());
            infoView.setText(data.getDetail().getInfoText());
            titleView.setText(data.getLabel());
        }
    }

    @Override
    public void bindData(LinkItemInfo data) {
        // Same text binding as the constructors, repeated here because a recycled cell gets new
        // data without being rebuilt.
        super.bindData(data);

        if (data != null) {
            headerTitleView.setText(data.getTitle());
            subtitleView.setText(data.getDetail().getSubtitle());
            infoView.setText(data.getDetail().getInfoText());
            titleView.setText(data.getLabel());
        }
    }

    @Override
    public void initViews(MarketBaseActivity activity) {
        super.initViews(activity);
        // The optional view is hidden, and taps on the click area are routed to onClick below.
        optionalView.setVisibility(View.GONE);
        clickArea.setOnClickListener(this);
        buildLayout(activity);
    }

    @Override
    public void onClick(View v) {
        if (getData() == null) {
            return;
        }
        // Only items with opt type 33 react to a click; every other type, and null data, does
        // nothing. This path casts the data to both SingleColumnsBanner and AdItem, so such items
        // must be both.
        if (((SingleColumnsBanner) getData()).getOptType() == 33) {
            // The stats event id comes from getItemId, which ignores its argument and is the same
            // constant for every cell.
            StatsReporter.onEvent(getItemId(0));
            AdStatistics.getInstance().recordClick((AdItem) getData());
            ((SingleColumnsBanner) getData()).setLinkedInfo((AdItem) ((SingleColumnsBanner) getData()).getLinkedInfo());
            // The linked info is written back before dispatch, so dispatch receives it as an
            // AdItem.
            ActionDispatcher.getInstance().dispatch(((SingleColumnsBanner) getData()).getLinkedInfo(), ((SingleColumnsBanner) getData()).getLinkData(), getActivity(), 1,
                    ((SingleColumnsBanner) getData()).getTrackingInfo());
        }
    }

    @Override
    protected int getHeaderHeight() {
        // Reads the laid-out height, so this is 0 until the header has gone through layout.
        return headerLayout.getHeight();
    }

    /**
     * Adds the header at index 0 and the subtitle at index 1 of contentLayout, placing both above
     * the children the superclass added, and hangs the info row on bannerLayout.
     */
    void buildLayout(MarketBaseActivity activity) {

        headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        headerIcon = new IconView(activity);
        LinearLayout.LayoutParams iconSize = new LinearLayout.LayoutParams(ResourceHelper.dpToPx(18.0f), ResourceHelper
                .dpToPx(18.0f));
        iconSize.topMargin = ResourceHelper.dpToPx(6.0f);
        iconSize.bottomMargin = ResourceHelper.dpToPx(5.0f);
        headerIcon.setSpecSize(ResourceHelper.dpToPx(28.0f), ResourceHelper.dpToPx(28.0f), true);
        headerIcon.setDefaultResource(R.drawable.img_loadingbanner_small);

        gifView = new GifImageView(activity);

        LinearLayout.LayoutParams gifIconSize = new LinearLayout.LayoutParams(ResourceHelper.dpToPx(18.0f),
                ResourceHelper.dpToPx(18.0f));
        gifIconSize.topMargin = ResourceHelper.dpToPx(5.0f);
        gifIconSize.bottomMargin = ResourceHelper.dpToPx(5.0f);

        gifView.setLayoutParams(gifIconSize);
        gifView.setFixedSize(ResourceHelper.dpToPx(18.0f), ResourceHelper.dpToPx(18.0f));
        // Hidden until showImage finds a cached movie for a GIF URL.
        gifView.setVisibility(View.GONE);

        headerTitleView = new TextView(activity);
        headerTitleView.setSingleLine();
        headerTitleView.setEllipsize(TruncateAt.END);
        headerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimension(R.dimen.detail_banner_item_title));
        headerTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerTitleView.setTextColor(activity.getThemeColor(R.color.text_color_p));
        LinearLayout.LayoutParams titleSize = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper
                .dpToPx(28.0f));
        titleSize.leftMargin = ResourceHelper.dpToPx(4.0f);

        headerLayout.addView(headerIcon, iconSize);
        headerLayout.addView(gifView, gifIconSize);
        headerLayout.addView(headerTitleView, titleSize);

        // Hands gifView to the superclass, which uses it in its own GIF pause and resume handling.
        setGifIcon(gifView);

        contentLayout.addView(headerLayout, 0);

        subtitleView = new TextView(activity);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TruncateAt.END);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimension(R.dimen.detail_banner_item_sub_title));
        subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        subtitleView.setTextColor(activity.getThemeColor(R.color.text_color_s));
        LinearLayout.LayoutParams subTitleSize = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .WRAP_CONTENT);
        subTitleSize.bottomMargin = ResourceHelper.dpToPx(5.0f);

        contentLayout.addView(subtitleView, 1, subTitleSize);


        LinearLayout infoLayout = new LinearLayout(activity);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setPadding(0, 0, ResourceHelper.dpToPx(5.0f),
                ResourceHelper.dpToPx(3.0f));

        IconView iconView = new IconView(activity);

        LinearLayout.LayoutParams iconSize2 = new LinearLayout.LayoutParams(ResourceHelper.dpToPx(11.0f),
                ResourceHelper.dpToPx(12.0f));
        iconView.setSpecSize(ResourceHelper.dpToPx(11.0f), ResourceHelper.dpToPx(12.0f), true);
        iconView.setDefaultResource(R.drawable.comment_icon);
        iconSize2.rightMargin = activity.dpToPx(2.0f);
        infoView = new TextView(activity);
        infoView.setSingleLine();
        infoView.setEllipsize(TruncateAt.END);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextDimension(R.dimen.big_banner_item_info));
        infoView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        infoView.setTextColor(activity.getThemeColor(R.color.text_color_p));

        LinearLayout.LayoutParams infoSize = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        infoLayout.addView(iconView, iconSize2);
        infoLayout.addView(infoView, infoSize);

        // Replaces the superclass's overlayParams field, pinning the info row to the banner's
        // bottom-right corner.
        overlayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLayout.addView(infoLayout, overlayParams);

    }

    /**
     * Each of these three getters returns null when no data is bound, and otherwise reads its
     * value from the item's detail.
     */
    private Object getPrimaryKey() {
        if (getData() == null) {
            return null;
        }
        return ((SingleColumnsBanner) getData()).getDetail().getPrimaryIcon();
    }

    private Object getSecondaryKey() {
        if (getData() == null) {
            return null;
        }
        return ((SingleColumnsBanner) getData()).getDetail().getSecondaryIcon();
    }


    private String getGifUrl() {
        if (getData() == null) {
            return null;
        }
        return ((SingleColumnsBanner) getData()).getDetail().getGifUrl();
    }

    @Override
    public void resumeGif() {
        super.resumeGif();
        // Brings the header GIF into the host's paused state along with the superclass's GIF.
        syncGifPaused(getHost(), gifView);
    }


    /**
     * Shows the GIF only when the GIF URL passes isGifUrl and its movie is already in
     * DrawableCache; in every other case the plain drawable is shown. For example, onShow calls
     * this with null: a cached movie makes the GIF visible at once, while without one the icon
     * view is given null content.
     */
    public void showImage(final android.graphics.drawable.Drawable image, boolean fromCache) {
        if (headerIcon != null) {

            android.graphics.Movie gifMovie = null;
            if (getGifUrl() != null)
                gifMovie = DrawableCache.getMovie(getGifUrl());
            if (ImageUtils.isGifUrl(getGifUrl()) && gifMovie != null) {
                // firstLoad true means the movie was fetched during this showing, so the animated
                // flag is set from it; clearing it after the first use means later calls leave the
                // flag false.
                gifView.animated = firstLoad;
                gifView.setVisibility(View.VISIBLE);
                headerIcon.setVisibility(View.GONE);
                gifView.setMovie(gifMovie);

                firstLoad = false;
                if (getHost() != null) {
                    // Matches the host's paused state so a GIF does not run while the host is
                    // paused.
                    gifView.setPaused(getHost().isPaused());
                }
            } else {
                headerIcon.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                headerIcon.setContentDrawable(image, fromCache);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Must run before pendingKey is reassigned below, because it cancels the request made for
        // the previously bound data.
        ImageLoadRegistry.cancel(pendingKey, getPrimaryKey(), this);
        if (ImageUtils.isGifUrl(getGifUrl())) {
            ImageLoadRegistry.cancel(getGifUrl(), this);
        }
        showImage(null, false);
        // Cleared so a cached copy shown during an earlier showing does not turn this showing's
        // first icon into an instant swap.
        iconDrawn = false;

        pendingKey = getSecondaryKey();
        firstLoad = DrawableCache.getMovie(getGifUrl()) == null;
        // When the GIF movie is already cached the icon request is skipped, since showImage will
        // show the GIF instead; any other case loads the icon.
        if (ImageUtils.isGifUrl(getGifUrl()) && DrawableCache.getMovie(getGifUrl()) != null) {
        } else {
            ImageLoadRegistry.load(pendingKey, getPrimaryKey(), this);
        }
        if (ImageUtils.isGifUrl(getGifUrl())) {
            // The GIF is requested whenever the URL passes isGifUrl, even if its movie is already
            // cached.
            ImageLoadRegistry.load(getGifUrl(), this);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Same cancellation as at the start of onShow, so no icon or GIF result reaches the cell
        // while it is hidden.
        ImageLoadRegistry.cancel(pendingKey, getPrimaryKey(), this);
        if (ImageUtils.isGifUrl(getGifUrl())) {
            ImageLoadRegistry.cancel(getGifUrl(), this);
        }
    }

    @Override
    public android.graphics.drawable.Drawable getLoadingDrawable(Object key) {
        // The key is dereferenced directly, so a null key throws here.
        if (key.equals(getBannerKey())) {
            return super.getLoadingDrawable(key);
        } else if (key.equals(getGifUrl())) {
            IconImageLoader.ImageLoadType it = IconImageLoader.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD;
            return loadDrawable(getGifUrl(), it);
        } else if (key.equals(getImageKey()) || key.equals(getAltImageKey())) {
            return super.getLoadingDrawable(key);
        } else {
            // Try the cached copy first
            String cacheKey = String.valueOf(key.hashCode());
            Drawable result = IconImageLoader.getCached(getActivity(), cacheKey, false, IconImageLoader.ImageLoadType
                    .ICON_BANNER_SINGLE_IMAGELOAD);
            if (result != null) {
                return result;
            }
            // Not cached: load it
            return IconImageLoader.load(getActivity(), cacheKey, (String) key, false, IconImageLoader.ImageLoadType
                    .ICON_BANNER_SINGLE_IMAGELOAD);
        }
    }

    @Override
    public boolean needsLoad(Object key) {
        // Every key this cell knows is gated by shouldLoadImages; any other key is refused.
        if (key.equals(pendingKey) || key.equals(getPrimaryKey()) || key.equals(getGifUrl())) {
            return shouldLoadImages();
        } else if (key.equals(getImageKey()) || key.equals(getAltImageKey()) || key.equals(getBannerKey())) {
            return shouldLoadImages();
        } else {
            return false;
        }
    }

    @Override
    public void showDrawable(Object key, android.graphics.drawable.Drawable image) {
        // The banner key is passed to the superclass only once its movie is cached.
        if (key.equals(getImageKey()) || key.equals(getAltImageKey()) || (key.equals(getBannerKey()) && DrawableCache.getMovie(getBannerKey()) != null)) {
            super.showDrawable(key, image);
        } else if (key.equals(getSecondaryKey()) || key.equals(getPrimaryKey())) {
            // Cache the loaded icon
            DrawableCache.putDrawable(key, image);
            DrawableCache.retain(image);
            // iconDrawn is set by getErrorDrawable when it returned the cached secondary icon, so
            // the loaded image replaces it without a second fade.
            if (iconDrawn) {
                // A cached copy is already shown: swap it in without fading
                showImage(image, false);
                iconDrawn = false;
            } else {
                // Otherwise do a fade-in.
                showImage(image, true);
                if (isItemVisible()) {
                    // After a fade-in on a visible item, the superclass may rebind the cell.
                    rebindIfNeeded();
                }
            }
            firstLoad = false;
        } else if (key.equals(getGifUrl()) && DrawableCache.getMovie(getGifUrl()) != null) {
            showImage(image, false);
        }
    }

    @Override
    protected boolean needsRefresh() {
        // True when any of the superclass's banner image, alternate image or banner movie is
        // already cached.
        return (DrawableCache.getDrawable(getImageKey()) != null || DrawableCache.getMovie(getBannerKey()) != null
                || DrawableCache.getDrawable(getAltImageKey()) != null);
    }

    @Override
    public android.graphics.drawable.Drawable getErrorDrawable(Object key) {
        // With image loading off, no fallback drawable is offered for any key.
        if (!shouldLoadImages()) {
            return null;
        }
        Drawable result = null;
        if (key.equals(getImageKey()) || key.equals(getAltImageKey()) || key.equals(getBannerKey()))
            return super.getErrorDrawable(key);
        // For the icon and GIF keys the fallback is the cached secondary icon. For example, a
        // failed primary icon with a cached secondary returns that drawable and sets iconDrawn, so
        // the next showDrawable swaps without fading.
        if (key.equals(getSecondaryKey()) || key.equals(getPrimaryKey()) || key.equals(getGifUrl())) {
            result = DrawableCache.getDrawable(getSecondaryKey());
            if (result != null && !iconDrawn) {
                iconDrawn = true;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The cast applies only to 1024L, and the rest is long math: 1024 × 24 × 1024 + 33 =
        // 25,165,857 for every position.
        return (int) 1024L * 24L * 1024L + 33L;
    }
}
