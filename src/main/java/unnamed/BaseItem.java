/*
 * Base for list items. It holds the activity, a data object, a parent ListItemController and the
 * item's position, and gives subclasses shared helpers. setPosition and updatePosition decide
 * whether to rebind. Rebinding reaches bindItemWith only for BaseInfo data, which stamps the
 * position and refresh flag on the data and reports it as displayed. bindIcon chooses between an
 * animated GIF view and a static icon and stores both the GIF view and the controller, so
 * resumeGif can later re-sync the pause state. isItemVisible asks the parent controller whether
 * this item is on screen.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.List;

public abstract class BaseItem<Data> {

    /**
     * Copied into the GIF view's animated flag on the next GIF bind, then cleared on either bind
     * path.
     */
    protected boolean gifPending = false;
    /**
     * When true, setPosition always rebinds and isItemVisible judges by the list's first visible
     * position.
     */
    protected boolean forceRefresh = false;
    /**
     * False until the first setPosition call, which lets the first bind at position 0 go through.
     */
    private boolean initialized = false;
    protected int position;
    protected MarketBaseActivity activity;
    protected ListItemController parent;
    private View placeholderView;
    private Data data;
    private GifImageView gifIcon;
    private boolean pendingRefresh = false;

    public BaseItem(MarketBaseActivity activity, Data data) {
        this(activity, data, null);
    }

    public BaseItem(MarketBaseActivity activity, Data data, ListItemController parent) {
        this(activity, data, parent, false);
    }

    public BaseItem(MarketBaseActivity activity, Data data, ListItemController parent,
            boolean forceRefresh) {
        this.activity = activity;
        this.data = data;
        setParent(parent);
        this.forceRefresh = forceRefresh;
    }

    public MarketBaseActivity getActivity() {
        return activity;
    }

    public MarketBaseActivity getActivity6() {
        return getActivity();
    }

    public MarketBaseActivity getMarketActivity() {
        return getActivity();
    }

    public int getPosition() {
        return position;
    }

    public void updatePosition(int position) {
        setPosition(position, true);
    }

    public void setPosition(int position, boolean rebind) {
        this.position = position;
        if (rebind) {
            // A rebind is skipped only when isReady is true, forceRefresh is false, an earlier
            // call has happened and position is 0 or less. Because the base isReady returns false,
            // every call rebinds here. For example, a subclass that is ready skips the rebind on
            // its second call at position 0, but position 3 always rebinds.
            if (!isReady() || forceRefresh || (!initialized && position == 0) || position > 0) {
                rebindIfNeeded();
            }
        }
        // Set after the check, so the first call itself still counts as uninitialised.
        initialized = true;
    }

    protected boolean isPendingRefresh() {
        return pendingRefresh;
    }

    protected void setPendingRefresh(boolean pending) {
        pendingRefresh = pending;
    }

    /**
     * The default false keeps setPosition rebinding on every call; subclasses override it to allow
     * skipping.
     */
    protected boolean isReady() {
        return false;
    }

    protected boolean needsRefresh() {
        return false;
    }

    /**
     * Data of any other type is left unbound here.
     */
    protected void rebindIfNeeded() {
        if (getData() instanceof BaseInfo) {
            bindItemWith((BaseInfo) getData(), needsRefresh());
        }
    }

    public Data getData() {
        return data;
    }

    public Data getData3() {
        return getData();
    }

    public Data getItemData() {
        return getData();
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds the given data; subclasses extend this to fill their views.
     */
    public void bind(Data data) {
        setData(data);
    }

    public void onThemeInfo(DetailThemeInfo info) {
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public Context getContext3() {
        return getContext();
    }

    public Resources getResources2() {
        return getResources();
    }

    public View inflateView(int id) {
        return activity.inflateView(id);
    }

    /** Inflates the layout with the given id (the other name of inflateView). */
    public View findViewById2(int layoutId) {
        return inflateView(layoutId);
    }

    public Drawable loadDrawable(String iconUrl) {
        return loadDrawable(iconUrl, ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    public Drawable loadDrawable(String iconUrl, ImageLoader4.ImageSize imageType) {
        // Returns null for a blank URL. The cache file name is the decimal form of the URL's
        // String.hashCode, which can be negative and then begins with a minus sign.
        if (ImageUtils.isNotBlank(iconUrl)) {
            int hash = iconUrl.hashCode();
            String filename = String.valueOf(hash);
            return ImageUtils.loadImageWithType(getActivity(), iconUrl,
                    iconUrl, filename, imageType);
        }
        return null;
    }

    public void bindIcon(IconView icon, GifImageView gifIcon, Drawable iconDrawable,
            boolean needLoading, String iconUrl, ListItemController pause, boolean autoPlay) {
        this.gifIcon = gifIcon;
        // The controller argument replaces the stored parent, which resumeGif and isItemVisible
        // then use.
        this.parent = pause;
        // The animated path needs all three: a non-blank URL, a Movie already cached for it, and
        // autoPlay. Otherwise the static icon is shown and the GIF view hidden.
        if (ImageUtils.isNotBlank(iconUrl) && DrawableCache.getMovie(iconUrl) != null && autoPlay) {
            this.gifIcon.animated = gifPending;
            icon.setVisibility(View.INVISIBLE);
            this.gifIcon.setVisibility(View.VISIBLE);
            this.gifIcon.setMovieFromObject(iconUrl);
            gifPending = false;
            // The pause state follows the controller's clearDownloadProgress result.
            if (this.parent != null) {
                this.gifIcon.setPaused(this.parent.clearDownloadProgress());
            }
        } else {
            gifPending = false;
            this.gifIcon.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
            icon.setContentDrawable(iconDrawable, needLoading);
        }
    }

    public void resumeGif() {
        syncGifPaused(parent, gifIcon);
    }

    /**
     * Does nothing unless both arguments are non-null and the GIF view is VISIBLE, so a hidden GIF
     * keeps its pause state.
     */
    public static void syncGifPaused(ListItemController itemController, GifImageView gifImageView) {
        if (itemController != null) {
            if (gifImageView != null) {
                if (gifImageView.getVisibility() == View.VISIBLE) {
                    gifImageView.setPaused(itemController.clearDownloadProgress());
                    Logger.e(gifImageView + " mGifIcon setPaused " + itemController.clearDownloadProgress());
                }
            }
        }
    }

    public boolean isItemVisible() {
        // With forceRefresh and a list available, the item counts as visible only when the list is
        // scrolled to the top. Otherwise it must appear in the parent's refreshState list. With no
        // parent the result is false.
        if (forceRefresh && getParent() != null && getParent().loadMore() != null) {
            return getParent().loadMore().getFirstVisiblePosition() == 0;
        } else if (getParent() != null) {
            List<PageRootView> list = getParent().refreshState();
            if (list == null || !list.contains(this)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public ListItemController getParent() {
        return parent;
    }

    public ListItemController getParent2() {
        return getParent();
    }

    public void setParent(ListItemController parent) {
        this.parent = parent;
    }

    public GifImageView getGifIcon() {
        return gifIcon;
    }

    public void setGifIcon(GifImageView gifIcon) {
        this.gifIcon = gifIcon;
    }

    public View createPlaceholder() {
        // Kept in a field so that hidePlaceholder hides the same view; each call replaces it.
        placeholderView = new View(getActivity());
        placeholderView.setBackgroundResource(R.drawable.ad_oval_point);
        return placeholderView;
    }

    protected void hidePlaceholder() {
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    public void onRecycle() {
    }

    /**
     * Wraps a mutated copy so the tint applies through DrawableCompat and other users of the same
     * resource are not tinted. Below API 21 the copy gets an SRC_IN colour filter.
     */
    public Drawable tintedDrawable(int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(getActivity(), resId);
        drawable = DrawableCompat.wrap(drawable.mutate());
        if (Build.VERSION.SDK_INT >= 21) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    protected void bindItem(BaseInfo data) {
        bindItemWith(data, needsRefresh());
    }

    protected void bindItemWith(BaseInfo data, boolean refresh) {
        // Null or invalid data is neither stamped nor reported.
        if (data != null && data.isValid()) {
            data.setType(position);
            data.setHidden(refresh);
            AdStatistics.getInstance().reportDisplayed(data);
        }
    }

    protected boolean shouldBind(BaseInfo data) {
        // The argument is not consulted; the answer is needsRefresh alone.
        return needsRefresh();
    }
}
