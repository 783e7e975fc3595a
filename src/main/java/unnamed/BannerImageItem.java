/*
 * Shows one banner image in a list row and sizes it from the bound PositionInfo. The width is the
 * screen's short side minus two 15 dp paddings, and the height keeps the ratio total / position
 * against that width. Construction builds the view tree once, and bindData and setSpacing
 * recompute the sizes. onShow cancels the previous load and asks the shared ImageLoader4 for the
 * image keyed by getSubtitle(), with getTitle16() as the URL; the loader answers through the
 * ImageCallback methods below. pendingFade and currentImageKey carry state between onShow,
 * getErrorDrawable and showDrawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class BannerImageItem extends BaseItem implements ImageLoader4.ImageCallback, PageRootView {

    private RelativeLayout rootLayout;
    private ImageFrame imageFrame;
    private RelativeLayout.LayoutParams imageLayoutParams;

    private ImageLoader4 imageLoader;
    /**
     * When true, the root drops layout requests once it has been laid out at least once; only
     * pause() and resume() change it.
     */
    private boolean paused = false;
    private int imageWidth = 0;
    private int topSpacing = 0;
    private int bottomSpacing = 0;

    /**
     * Set when getErrorDrawable gives the loader a cached drawable; the next matching showDrawable
     * then swaps in the image without a fade and clears it.
     */
    private boolean pendingFade;
    /**
     * Key of the load started by the last onShow; used to cancel that load and by needsLoad to
     * accept its callbacks.
     */
    private Object currentImageKey;

    @Override
    public void setData(Object data) {
        // The cast makes any non-PositionInfo data throw ClassCastException; bindData also
        // recomputes the image size.
        bindData((PositionInfo) data);
    }

    public BannerImageItem(MarketBaseActivity context, PositionInfo pInfo,
            ListItemController controller,
            boolean needUnregOnDestroy) {
        super(context, pInfo, controller, needUnregOnDestroy);
        imageLoader = ImageLoader4.getInstance(context);
        // buildViews already reads the bound PositionInfo, so the initial size comes from the
        // constructor's pInfo.
        buildViews(context);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setBannerImage(Drawable drawable, boolean fade) {
        if (imageFrame != null) {
            imageFrame.setIconDrawable(drawable, fade);
        }
    }

    /**
     * Spacing becomes the image's top and bottom margins and is added to the row height. For
     * example, top 10 and bottom 20 around a 330 px image give a 360 px row.
     */
    public void setSpacing(int top, int bottom) {
        topSpacing = top;
        bottomSpacing = bottom;
        updateImageSize();
    }

    // 根据原图比例调整BannerImage显示的大小
    private void updateImageSize() {
        // Returns early only before buildViews has created the views.
        if (rootLayout == null) {
            return;
        }
        final PositionInfo posInfo = (PositionInfo) getData3();
        int padding = getActivity6().getDimenPixelSize(R.dimen.padding_15dp);
        imageWidth = AppSessionState.getInstance().screenShortSide - padding * 2;
        // Height = width × total / position in float, then truncated. For example, a 1080 px short
        // side with 45 px padding gives width 990, and total 1 over position 3 gives 330.
        int imageHeight = (int) (imageWidth * ((float) posInfo.getTotal() / posInfo.getPosition()));

        // addView in buildViews attached imageLayoutParams, so normally this branch edits that
        // same object: it keeps the width and side margins and changes only the height and
        // vertical margins.
        ViewGroup.LayoutParams params = imageFrame.getLayoutParams();
        if (params != null) {
            RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) params;
            vlp.height = imageHeight;
            vlp.bottomMargin = bottomSpacing;
            vlp.topMargin = topSpacing;
            imageFrame.setLayoutParams(vlp);
        } else {
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
            vlp.bottomMargin = bottomSpacing;
            vlp.topMargin = topSpacing;
            imageFrame.setLayoutParams(vlp);
        }

        // The root is a list row, so its params are list params; the row height includes both
        // spacings so the image margins fit inside it.
        ViewGroup.LayoutParams containerParams = rootLayout.getLayoutParams();
        if (containerParams != null) {
            AbsListView.LayoutParams alp = (AbsListView.LayoutParams) containerParams;
            alp.height = imageHeight + bottomSpacing + topSpacing;
            rootLayout.setLayoutParams(alp);
        } else {
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, imageHeight + bottomSpacing + topSpacing);
            rootLayout.setLayoutParams(alp);
        }
    }

    private void buildViews(MarketBaseActivity ctx) {
        rootLayout = new RelativeLayout(ctx) {

            // Turns true on the first onLayout and is never reset.
            private boolean requested = false;

            // 首次布局完成后，暂停期间不再请求布局
            @Override
            public void requestLayout() {
                if (!requested || !paused) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                requested = true;
                super.onLayout(changed, l, t, r, b);
            }

        };

        int padding = getActivity6().getDimenPixelSize(R.dimen.padding_15dp);

        int width = AppSessionState.getInstance().screenShortSide - padding * 2;
        final PositionInfo posInfo = (PositionInfo) getData3();
        // Same ratio formula as updateImageSize, needed here because the frame must have a size
        // before any bindData.
        int imageHeight = (int) (width * ((float) posInfo.getTotal() / posInfo.getPosition()));

        imageLayoutParams =
                new RelativeLayout.LayoutParams(width, imageHeight);

        imageFrame = new ImageFrame(ctx);
        imageLayoutParams.rightMargin = padding;
        imageLayoutParams.leftMargin = padding;
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(imageFrame, imageLayoutParams);
    }

    /**
     * Stores the data through BaseItem first, because updateImageSize reads total and position
     * back from it.
     */
    public void bindData(PositionInfo posInfo) {
        super.setData(posInfo);
        updateImageSize();
    }

    @Override
    public void onShow() {
        // Cancels the load of the previous onShow and clears the frame, so a reused row does not
        // keep the old banner while the new one loads.
        imageLoader.cancel(currentImageKey, getImageUrl(), this);
        setBannerImage(null, false);
        pendingFade = false;
        currentImageKey = getImageKey();
        imageLoader.displayWithFallback(currentImageKey, getImageUrl(), this);
    }

    private Object getImageKey() {
        // Null when no data is bound.
        return getData3() == null ? null : ((PositionInfo) getData3()).getSubtitle();
    }

    private Object getImageUrl() {
        return getData3() == null ? null : ((PositionInfo) getData3()).getTitle16();
    }

    @Override
    public void initViews() {
        // Stops any load still running for this row.
        imageLoader.cancel(currentImageKey, getImageUrl(), this);
    }

    @Override
    public Drawable getLoadingDrawable(Object primaryKey) {
        // The cache key is the primary key's hash code as a decimal string. The local lookup runs
        // first; only on a miss does the URL load run, which casts primaryKey to String.
        String key = String.valueOf(primaryKey.hashCode());
        Drawable drawable = ImageLoader4.loadDrawable(getActivity6(), key, false,
                ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
        if (drawable != null) {
            return drawable;
        }
        return ImageLoader4.loadUrlDrawableCached(
                getActivity6(), key, (String) primaryKey, false, ImageLoader4.ImageLoadType.ICON_BANNER_SINGLE_IMAGELOAD);
    }

    @Override
    public boolean needsLoad(Object primaryKey) {
        // Accepts only the key of the current load or the current URL, so keys of previously bound
        // data are not loaded.
        return primaryKey.equals(currentImageKey) || primaryKey.equals(getImageUrl());
    }

    @Override
    public void showDrawable(Object primaryKey, Drawable drawable) {
        // Drops results for any key other than the current data's subtitle, such as a load that
        // finishes after the row was rebound.
        if (primaryKey.equals(getImageKey())) {
            DrawableCache.putSmallDrawable(primaryKey, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            // A cached drawable already shown through getErrorDrawable is replaced without fading.
            // Otherwise the image fades in and a visible row is rebound.
            if (pendingFade) {
                setBannerImage(drawable, false);
                pendingFade = false;
            } else {
                setBannerImage(drawable, true);
                if (isItemVisible()) {
                    rebindIfNeeded();
                }
            }
        }
    }

    @Override
    public Drawable getErrorDrawable(Object primaryKey) {
        // Returns the small-cache drawable, which may be null; a non-null one sets pendingFade so
        // the following showDrawable skips the fade.
        Drawable drawable = DrawableCache.getSmallDrawable(primaryKey);
        if (drawable != null && !pendingFade) {
            pendingFade = true;
        }
        return drawable;
    }

    @Override
    protected boolean needsRefresh() {
        // True when either the subtitle key or the URL already has a small cached drawable.
        return DrawableCache.getSmallDrawable(getImageKey()) != null
                || DrawableCache.getSmallDrawable(getImageUrl()) != null;
    }
}
