/*
 * Shows a detail-page banner card: an image slot at a fixed ratio sits beside a three-line
 * subtitle taken from the item's web category, and the slot stacks a static image frame, a gif
 * view and a placeholder. onShow cancels earlier loads, clears the slot and requests the static
 * image under the web tag. When a gif URL is set, it also requests the gif. The image loader then
 * calls needsLoad, getLoadingDrawable, getErrorDrawable and showDrawable, which route results into
 * showImage, and the animateGif and loaded flags carry state between those calls. Theme info
 * recolors the subtitle and removes the placeholder, onShow2 dispatches the launch info, and
 * onLogin opens AppDetailsActivity.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;

public class DetailBannerCard extends AppDetailActionBar<LaunchWebItem> {
    protected GifImageView gifView;
    /**
     * Set in onShow to true only when the gif was not yet cached; showImage copies it into
     * gifView.animated and then clears it, and a static-image showDrawable clears it too.
     */
    private boolean animateGif = false;
    /**
     * Key of the static image requested by the latest onShow; onShow and initViews cancel the
     * request under this key before anything new starts.
     */
    private Object imageKey;
    /**
     * Set by getErrorDrawable when a cached drawable for the web tag exists, so the following
     * static showDrawable shows the image without delay and then clears the flag.
     */
    private boolean loaded;
    protected TextView subtitleView;
    protected ImageFrame frameView;
    public DetailBannerCard(MarketBaseActivity activity, LaunchWebItem item,
            ListItemController parent, boolean expanded, boolean installed) {
        super(activity, item, parent, expanded, false, installed);
    }

    @Override
    protected View createContentView() {
        // Builds a horizontal row with an image slot of imageWidth × imageHeight on the left and a
        // text column of the same height on the right.
        LinearLayout contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout userLayout = new RelativeLayout(getActivity6());
        frameView = new ImageFrame(getActivity6());
        RelativeLayout.LayoutParams userParams= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        userLayout.addView(frameView, userParams);
        
        gifView = new GifImageView(getActivity6());
        userLayout.addView(gifView);
        
        // Added after the frame and gif view so it is drawn above both, covering the slot until
        // onThemeInfo calls hidePlaceholder.
        View placeholder = createPlaceholder();
        userLayout.addView(placeholder, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final int imageWidth = getActivity6().getDimenPixelSize(
                2131165347);
        // Height follows width at a fixed ratio, truncated by the int cast; a width of 200 px
        // gives 200 × 0.5588235 = 111.76, so 111 px.
        final int imageHeight = (int) (imageWidth * 0.5588235F);
        
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        contentView.addView(userLayout, imageParams);
        
        RelativeLayout argLayout = new RelativeLayout(getActivity6());
        // Same height as the image slot so the subtitle column lines up with it.
        LinearLayout.LayoutParams argParms = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        argParms.leftMargin = getActivity6().getThemeDimenPixelSize(2131165345);
        contentView.addView(argLayout, argParms);
        
        subtitleView = new TextView(getActivity6());
        subtitleView.setId(R.id.page_subtitle);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity6().getDimenPixelSize(2131165759));
        subtitleView.setTextColor(getActivity6().getThemeColor(2131099859));
        // At most three lines, with the end replaced by an ellipsis when the category text is
        // longer.
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setLines(3);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        argLayout.addView(subtitleView, textParams);
        return contentView;
    }

    @Override
    protected String getShareTitle() {
        return getData3().getAppInfo().getAppName();
    }

    @Override
    protected String getShareLink() {
        return getData3().getLaunchInfo3().getUrl();
    }

    @Override
    protected String getShareContent() {
        // Sharing sends only a title and a link; the content is always empty.
        return "";
    }

    @Override
    public void refresh() {
        super.refresh();
        // The subtitle is reset from the data on each refresh, and then the activity's current
        // detail theme is applied again.
        subtitleView.setText(getData3().getWebCategory());
        onThemeInfo(getActivity6().getDetailTheme());
    }

    @Override
    public void onThemeInfo(DetailThemeInfo themeInfo) {
        // A null theme or theme type 0 leaves the default colors and keeps the placeholder
        // visible.
        if (themeInfo!= null && themeInfo.getThemeType() != 0) {
            super.onThemeInfo(themeInfo);
            subtitleView.setTextColor(themeInfo.getTextColor());
            hidePlaceholder();
        }
    }
    @Override
    public void resumeGif() {
        super.resumeGif();
        // After the base class resumes, the gif view's paused state is brought in line with the
        // parent controller.
        syncGifPaused(getParent(), this.gifView);
    }
    
    @Override
    public void onItemChanged(long appId) {
        // Only a change for this item's app id refreshes the action state; other ids are ignored.
        if (appId == getData3().getAppInfo().getAppId()) {
            super.refreshState();
        }
    }
    @Override
    public void onKeyChanged(String key) {
        // An empty key never matches; otherwise it must equal this item's package name.
        if (!StringUtils.isEmpty(key) && key.equals(getData3().getAppInfo().getPackageName())) {
            super.refreshState();
        }
    }
    /**
     * Does nothing before createContentView has built frameView. The gif is shown only if its URL
     * is not blank and its movie is already in DrawableCache; otherwise the static frame gets
     * drawable, which may be null to clear it.
     */
    public void showImage(Drawable drawable, boolean delayed) {
        if (frameView != null) {
            Movie gif = null;
            if(getData3().getGifUrl() != null){
                gif = DrawableCache.getMovie(getData3().getGifUrl());
            }
            if (ImageUtils.isNotBlank(getData3().getGifUrl()) && gif != null) {
                gifView.animated = animateGif;
                gifView.setVisibility(View.VISIBLE);
                frameView.setVisibility(View.GONE);
                gifView.setMovie(gif);
                // The flag is used once, so later calls pass false to gifView.animated until
                // onShow sets it again.
                animateGif = false;
                if (getParent() != null) {
                    // The paused state comes from the value that clearDownloadProgress returns on
                    // the parent; with no parent the view keeps its current state.
                    gifView.setPaused(getParent().clearDownloadProgress());
                }
            } else {
                frameView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                frameView.setIconDrawable(drawable, delayed);
            }

        }
    }
    @Override
    protected void onShow2() {
       // Three guards run in order: no data, a call that ViewUtils.isRepeatedClick(500) flags as
       // repeated, and no launch info. Any of them stops the method before the stats report.
       if (getData3() == null) {
            return;
        }
        if (ViewUtils.isRepeatedClick(500)) {
            return;
        }
        if (getData3().getLaunchInfo3() == null) {
            return;
        }
        StatsReporter.report(25165886L);
        // The launch info is bound back onto the item and then dispatched with the position, the
        // activity, the constant 1 and the item's extras.
        getData3().bindLaunchInfo((BaseInfo) getData3().getLaunchInfo3());
            ActionDispatcher.getInstance().dispatch(
                    getData3().getLaunchInfo3(),
                    getPosition(),
                    getActivity6(),
                    1,
                    getData3().getExtra());
    }

    @Override
    protected void onLogin() {
        // Without app info there is nothing to pass, so no activity starts.
        if (getData3() == null || getData3().getAppInfo() == null) {
            return;
        }
        Intent intent = new Intent(getActivity6(), AppDetailsActivity.class);
        intent.putExtra("EXTRA_DATA", getData3().getAppInfo());
        getActivity6().startActivity(intent);
    }
	@Override
	public void onShow() {
	    super.onShow();
	    // Cancels any request still pending for the previous image key, and for the gif when a gif
	    // URL exists, before new requests start.
	    BackgroundTask.cancelWithFallback(imageKey,
	            getData3().getWebTag(), this);
		if (ImageUtils.isNotBlank(getData3().getGifUrl())) {
			BackgroundTask.cancel(getData3().getGifUrl(), this);
		}
		// Clears the slot at once: a cached gif is shown, otherwise the frame is emptied.
		showImage(null, false);
		loaded = false;
		imageKey = getData3().getWebTag();
		// True only when the movie still has to be fetched; a later onShow for an already cached
		// gif sets it false.
		animateGif = DrawableCache.getMovie(getData3().getGifUrl()) == null;
		// The static image is requested whenever there is no gif URL or the gif is not cached yet,
		// so the slot has something to show while the gif loads.
		if (!ImageUtils.isNotBlank(getData3().getGifUrl()) || DrawableCache.getMovie(getData3().getGifUrl()) == null) {
			BackgroundTask.displayWithFallback(imageKey, getData3().getWebTag(), this);
		}
		if (ImageUtils.isNotBlank(getData3().getGifUrl())) {
			BackgroundTask.display(getData3().getGifUrl(), this);
		}
	}
    @Override
    public void initViews() {
        super.initViews();
        // Runs the same cancellation as the start of onShow, without starting new loads.
        BackgroundTask.cancelWithFallback(imageKey,
                getData3().getWebTag(), this);
        if (ImageUtils.isNotBlank(getData3().getGifUrl())) {
            BackgroundTask.cancel(getData3().getGifUrl(), this);
        }
    }
    @Override
    public Drawable getErrorDrawable(Object imageKey) {
        // Handles only the item's web URL, web tag and gif URL; each of them falls back to the
        // small drawable cached under the web tag.
        if (imageKey.equals(getData3().getWebUrl2())
                || imageKey.equals(getData3().getWebTag())
                ||  imageKey.equals(getData3().getGifUrl())) {
            Drawable cached = DrawableCache.getSmallDrawable(getData3().getWebTag());
            // Records the cache hit so the next static showDrawable runs with delayed false.
            if (cached != null && !loaded) {
                loaded = true;
            }
            return cached;
        } else {
            return super.getErrorDrawable(imageKey);
        }
    }
    @Override
    public Drawable getLoadingDrawable(Object imageKey) {
        // Gif requests go through the inherited loadDrawable with the single-banner load type.
        if (imageKey.equals(getData3().getGifUrl())) {
            return loadDrawable(getData3().getGifUrl(), ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        }
        if (imageKey.equals(getData3().getWebUrl2())
                || imageKey.equals(getData3().getWebTag())) {
            // The lookup key is the hash code as text, so a key "abc" with hash 96354 is looked up
            // as "96354". The cast below means these keys must be Strings.
            String memKey = String.valueOf(imageKey.hashCode());
            Drawable drawable = ImageLoader4.loadDrawable(getActivity6(), memKey, false, ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
            if (drawable != null) {
                return drawable;
            }
            // If that lookup returns nothing, it falls back to loading the URL under the same
            // hash-based key.
            return ImageLoader4.loadUrlDrawableCached(getActivity6(), memKey, (String) imageKey, false, ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        } else {
            return super.getLoadingDrawable(imageKey);
        }
    }
  @Override
    public boolean needsLoad(Object imageKey) {
        // Each of the card's three keys is always loaded; any other key is left to the base class.
        if (imageKey.equals(getData3().getWebUrl2())
                || imageKey.equals(getData3().getWebTag())
                ||  imageKey.equals(getData3().getGifUrl())) {
            return true;
        } else {
            return super.needsLoad(imageKey);
        }
    }
    @Override
    public void showDrawable(Object imageKey, Drawable drawable) {
        // The base class sees every result first, and the card then handles its own keys.
        super.showDrawable(imageKey, drawable);
        if (imageKey.equals(getData3().getWebUrl2())
                ||  imageKey.equals(getData3().getWebTag())) {
            // Stores the drawable in the small cache under its own key before it is shown.
            DrawableCache.putSmallDrawable(imageKey, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            // After a cache hit the image appears without delay; otherwise it is shown delayed and
            // the list item is rebound if it is visible.
            if (loaded) {
                showImage(drawable, false);
                loaded = false;
            } else {
                showImage(drawable, true);
                if (isItemVisible()) {
                    rebindIfNeeded();
                }
            }
            animateGif = false;
        } else if (imageKey.equals(getData3().getGifUrl())) {
            if (DrawableCache.getMovie(getData3().getGifUrl()) != null) {
                showImage(drawable, false);
            }
        }
    }
    @Override
    public long getDelay(int view) {
        // Any view value other than 0, 5 and 8 returns 0.
        long delay = 0L;
        switch (view) {

        case 0:
            delay = 25165888L;
            break;
        case 5:
            delay = 25165889L;
            break;
        case 8:
            delay = 25165890L;
            break;
        }
        return delay;
        
    }
}
