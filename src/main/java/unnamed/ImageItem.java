/*
 * Shows one search keyword entry in one of four layouts chosen by the data's type8 value (1, 2, 4
 * or 5). The entry can carry an icon loaded from getIconUrl() and, optionally, an animated GIF
 * from getIconGifUrl(). Images arrive through ImageLoader4 callbacks. onShow cancels earlier
 * requests and starts new ones, needsLoad filters keys, getLoadingDrawable and getErrorDrawable
 * supply drawables, and showDrawable passes results to applyImage, which places them in the slot
 * for the type. The needsRefresh field links getErrorDrawable to showDrawable, and gifPending
 * links onShow to applyImage.
 */
package unnamed;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;

public class ImageItem extends BaseItem<SearchKeywordsInfo> implements ImageLoader4.ImageCallback, PageRootView {
    protected ImageLoader4 imageLoader;
    RelativeLayout rootLayout;
    /**
     * Icon key of the last request onShow started, kept so the next onShow or initViews can cancel
     * it even after the bound data has changed.
     */
    protected Object loadingKey;
    private View rootView;
    private TextView primaryText;
    private TextView secondaryText;
    private IconView primaryIcon;
    private IconView secondaryIcon;
    private ImageFrame mainImage;
    private GifImageView primaryGif;
    private GifImageView secondaryGif;
    private GifImageView mainGif;
    private ItemClickListener listener;
    private RelativeLayout secondaryIconLayout;
    private RelativeLayout mainImageLayout;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;

    /**
     * Set when getErrorDrawable finds a cached drawable for one of this item's keys; showDrawable
     * clears it and calls rebindIfNeeded once.
     */
    private boolean needsRefresh = false;


    /**
     * Builds the views at once. The root view's click handler forwards to the listener only if one
     * is set, so clicks before setListener do nothing.
     */
    public ImageItem(MarketBaseActivity activity, SearchKeywordsInfo data, ListItemController controller) {
        super(activity, data, controller);
        this.imageLoader = ImageLoader4.getInstance(activity);
        if (controller != null) {
            controller.setProgressVisible(true);
        }
        initViews33();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick2(ImageItem.this);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onClick2(ImageItem imageItem);
    }

    /**
     * Empty text is ignored and the previous text stays, so a reused item bound to an empty
     * keyword keeps its old label.
     */
    public void setSecondaryText(CharSequence text) {
        if (!StringUtils.isEmpty(text)) {
            this.secondaryText.setText(text);
        }
    }

    /**
     * Follows the same empty-text rule as setSecondaryText.
     */
    public void setPrimaryText(CharSequence text) {
        if (!StringUtils.isEmpty(text)) {
            this.primaryText.setText(text);
        }
    }

    public void setPrimaryTextColor(int color) {
        this.primaryText.setTextColor(color);
    }

    public void setSecondaryTextColor(int color) {
        this.secondaryText.setTextColor(color);
    }

    /**
     * Routes a drawable to the slot for the current type. Type 2 uses the primary icon and GIF
     * pair, type 4 the secondary pair, and type 5 the main frame or main GIF. Type 1 and any other
     * type get no image. onShow calls this with null to reset the slot.
     */
    public void applyImage(Drawable drawable, boolean fade) {
        int imageType = getData3().getType8();
        if (imageType == 2) {
            bindIcon(this.primaryIcon, primaryGif, drawable, fade, getImageKey(), getParent(), isEnabled());
        } else if (imageType == 4) {
            bindIcon(this.secondaryIcon, secondaryGif, drawable, fade, getImageKey(), getParent(), isEnabled());
        } else if (imageType == 5 && this.mainImage != null) {
            Movie movie = null;
            if (getImageKey() != null) {
                movie = DrawableCache.getMovie(getImageKey());
            }
            // The main frame shows the static drawable unless a Movie is already cached for the
            // GIF URL; the two views swap visibility so only one is seen.
            if (!ImageUtils.isNotBlank(getImageKey()) || movie == null) {
                this.mainImage.setVisibility(View.VISIBLE);
                this.mainGif.setVisibility(View.INVISIBLE);
                this.mainImage.setIconDrawable(drawable, fade);
            } else {
                // The main GIF view's animated flag takes gifPending, which onShow sets when the
                // Movie was not yet cached; it is then cleared.
                this.mainGif.animated = gifPending;
                this.mainGif.setVisibility(View.VISIBLE);
                this.mainImage.setVisibility(View.INVISIBLE);
                this.mainGif.setMovie(movie);
                gifPending = false;
                if (this.getParent() != null) {
                    this.mainGif.setPaused(getParent().clearDownloadProgress());
                }
            }
        }
    }


    /**
     * Hiding uses GONE, so the layout holding the primary icon gives up its space.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    private String getImageKey() {
        return this.getData3() != null ? getData3().getIconGifUrl() : null;
    }

    /**
     * Shows the views for the current type and starts image loading for types that show an image.
     * Type 2 shows the primary icon area beside unpadded text. Type 1 is text only, with 8 dp side
     * padding, and never calls onShow, so no image is requested. Type 4 shows the secondary icon
     * with 4 dp left and 8 dp right padding. Type 5 hides the content row and shows the empty
     * layout with the keyword as secondary text. Other types change nothing.
     */
    public void updateLayout() {
        SearchKeywordsInfo info = getData3();
        int type = info.getType8();
        if (type == 2) {
            setPrimaryText(info.getKeywords());
            setVisible(true);
            secondaryIconLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            onShow();
            primaryText.setPadding(0,0,0,0);
            contentLayout.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            setPrimaryText(info.getKeywords());
            int dp8 = this.getActivity().dpToPx(8.0f);
            primaryText.setPadding(dp8, 0, dp8, 0);
            setVisible(false);
            secondaryIconLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            setPrimaryText(info.getKeywords());
            int dp4 = this.getActivity().dpToPx(4.0f);
            primaryText.setPadding(dp4, 0, dp4 * 2, 0);
            setVisible(false);
            emptyLayout.setVisibility(View.GONE);
            onShow();
            secondaryIconLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        } else if (type == 5) {
            setSecondaryText(info.getKeywords());
            contentLayout.setVisibility(View.GONE);
            setVisible(false);
            emptyLayout.setVisibility(View.VISIBLE);
            setVisible(false);
            onShow();
        }
    }

    /**
     * Finds the layout views and adds image views built in code. Each image slot gets a static
     * view and a GifImageView of the same size in the same parent, so applyImage can show either
     * one. If the inflated root is null, every view field stays null.
     */
    private void initViews33() {
        rootView = findViewById2(2131427626);
        if (rootView != null) {
            primaryText = ((TextView) rootView.findViewById(2131297871));
            secondaryText = ((TextView) rootView.findViewById(2131297934));
            rootLayout = ((RelativeLayout) rootView.findViewById(2131297006));
            secondaryIconLayout = ((RelativeLayout) rootView.findViewById(2131297460));
            mainImageLayout = ((RelativeLayout) rootView.findViewById(2131297183));
            emptyLayout = ((LinearLayout) rootView.findViewById(2131296952));
            contentLayout = ((LinearLayout) rootView.findViewById(2131296954));
            primaryIcon = new IconView(this.getActivity());
            primaryIcon.setDefaultResource(2131231293);

            int dp40 = this.getActivity().getDimenPixelSize(2131165960);
            android.widget.RelativeLayout.LayoutParams params40 = new RelativeLayout.LayoutParams(dp40, dp40);
            params40.addRule(RelativeLayout.CENTER_VERTICAL);
            rootLayout.addView(primaryIcon, params40);

            primaryGif = new GifImageView(this.getActivity());
            primaryGif.setFixedSize(dp40, dp40);
            RelativeLayout.LayoutParams params40_2 = new RelativeLayout.LayoutParams(dp40, dp40);
            params40_2.addRule(RelativeLayout.CENTER_VERTICAL);
            rootLayout.addView(primaryGif, params40_2);

            secondaryIcon = new IconView(this.getActivity());
            secondaryIcon.setDefaultResource(2131231293);
            int dp23 = this.getActivity().dpToPx(23.0f);
            RelativeLayout.LayoutParams params23 = new RelativeLayout.LayoutParams(dp23, dp23);
            params23.addRule(RelativeLayout.CENTER_VERTICAL);
            secondaryIconLayout.addView(secondaryIcon, params23);

            secondaryGif = new GifImageView(this.getActivity());
            secondaryGif.setFixedSize(dp23, dp23);
            RelativeLayout.LayoutParams params23_2 = new RelativeLayout.LayoutParams(dp23, dp23);
            params23_2.addRule(RelativeLayout.CENTER_VERTICAL);
            secondaryIconLayout.addView(secondaryGif, params23_2);

            int dp180 = this.getActivity().getThemeDimenPixelSize(2131165956);
            int dp45 = this.getActivity().getThemeDimenPixelSize(2131165954);

            // The main frame reports a custom frame and a fixed icon size of 45 dp each way,
            // independent of the frame's own layout size.
            mainImage = new ImageFrame(this.getActivity(), 1) {
                @Override
                public boolean isCustomFrame() {
                    return true;
                }

                @Override
                public int[] getSpecifyIconSize() {
                    int dp45 = ImageItem.this.activity.dpToPx(45.0F);
                    return new int[]{dp45, dp45};
                }
            };

            RelativeLayout.LayoutParams params180 = new RelativeLayout.LayoutParams(dp180, dp45);
            params180.addRule(RelativeLayout.CENTER_VERTICAL);
            mainImageLayout.addView(mainImage, params180);

            mainGif = new GifImageView(this.getActivity());
            mainGif.setFixedSize(dp180, dp45);
            RelativeLayout.LayoutParams params180_2 = new RelativeLayout.LayoutParams(dp180, dp45);
            params180_2.addRule(RelativeLayout.CENTER_VERTICAL);
            mainImageLayout.addView(mainGif,params180_2);

        }
    }

    /**
     * Falls back to whatever DrawableCache holds for the key. isEnabled() returns true in this
     * class, so the null branch is reached only if a subclass overrides it.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        if (!this.isEnabled()) {
            return null;
        } else {
            Drawable drawable = DrawableCache.getDrawable(key);
            // A cache hit for this item's icon or GIF key marks needsRefresh, so the next icon
            // result in showDrawable also calls rebindIfNeeded.
            if (drawable != null && (key.equals(this.getKey()) || key.equals(this.getImageKey())) && !this.needsRefresh) {
                this.needsRefresh = true;
            }
            return drawable;
        }
    }

    /**
     * For the GIF URL, this uses the inherited loadDrawable. For any other key, the key's hashCode
     * as a string names a local icon. Only when no such icon is found is the key loaded as a URL
     * under that name, and the cast requires the key to be a String.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        if (key.equals(this.getImageKey())) {
            return this.loadDrawable(this.getImageKey());
        } else {
            String hashKey = String.valueOf(key.hashCode());
            Drawable drawable = ImageLoader4.loadIcon(this.getActivity(), hashKey, true);
            if (drawable != null) {
                return drawable;
            } else {
                return ImageLoader4.loadUrlDrawable(this.getActivity(), hashKey, (String) key, true);
            }
        }
    }

    /**
     * Only this item's icon or GIF key is loaded, and only while isReady2() holds; any other key
     * is refused.
     */
    @Override
    public boolean needsLoad(Object key) {
        return !key.equals(this.getKey()) && !key.equals(this.getImageKey()) ? false : this.isReady2();
    }

    /**
     * The icon result is stored in DrawableCache and drawn without fade. The GIF result is drawn
     * only once its Movie is cached, since applyImage needs the Movie to show the GIF view.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key.equals(this.getKey())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.recycleDrawable(drawable);
            this.applyImage(drawable, false);
            if (this.needsRefresh) {
                this.needsRefresh = false;
                this.rebindIfNeeded();
            }
            gifPending = false;
        } else if (key.equals(this.getImageKey()) && DrawableCache.getMovie(this.getImageKey()) != null) {
            this.applyImage(drawable, false);
        }
    }

    /**
     * True when either the icon drawable or the GIF Movie is already cached.
     */
    @Override
    protected boolean needsRefresh() {
        return DrawableCache.getDrawable(this.getKey()) != null || DrawableCache.getMovie(this.getImageKey()) != null;
    }

    /**
     * Restarts image loading for the current data. Earlier requests are cancelled first so their
     * results are not drawn into this item, and applyImage(null) clears the slot. The icon is
     * requested only when there is no GIF URL or no Movie is cached for it. The GIF URL is
     * requested whenever it is not blank.
     */
    @Override
    public void onShow() {
        imageLoader.cancel(loadingKey, this);
        if(ImageUtils.isNotBlank(this.getImageKey())) {
            imageLoader.cancel(this.getImageKey(), this);
        }
        this.applyImage(null, false);
        loadingKey = this.getKey();
        // True while the Movie is not cached; applyImage copies it onto the main GIF view when the
        // Movie arrives.
        gifPending = DrawableCache.getMovie(this.getImageKey()) == null;
        if (!ImageUtils.isNotBlank(this.getImageKey()) || DrawableCache.getMovie(this.getImageKey()) == null) {
            imageLoader.display(loadingKey, this);
        }

        if(ImageUtils.isNotBlank(this.getImageKey())) {
            imageLoader.display(this.getImageKey(), this);
        }
    }

    /**
     * Cancels this item's pending icon and GIF requests without touching the views.
     */
    @Override
    public void initViews() {
        imageLoader.cancel(loadingKey, this);
        if (ImageUtils.isNotBlank(this.getImageKey())) {
            imageLoader.cancel(this.getImageKey(), this);
        }
    }

    /**
     * The icon URL serves as the loader key; it is null when no data is bound.
     */
    protected Object getKey() {
        return this.getData3() == null ? null : this.getData3().getIconUrl();
    }

    public boolean isReady2() {
        return this.isEnabled();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true here; getErrorDrawable and isReady2 both depend on this result.
     */
    public boolean isEnabled() {
        return true;
    }
}
