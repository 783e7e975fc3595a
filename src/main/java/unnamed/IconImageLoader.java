/*
 * Loads an image from the primary URL into a rounded ImageFrame, keyed by the data string. onShow
 * cancels the previous request and shows a cached small drawable from the fallback URL, else from
 * the secondary URL, else nothing. Then, unless the network is disabled, it shows a centered
 * failure image and asks imageCache to load the primary URL. showDrawable with a key accepts only
 * the current key; it hides the failure image, caches the drawable and shows it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketImageView;

public class IconImageLoader extends ImageLoadingItem<String> {
    private MarketImageView iconView;
    private String iconUrlPrimary;
    private String iconUrlSecondary;
    private String iconUrlFallback;

    public IconImageLoader(MarketBaseActivity context, String texture, String iconUrl, String iconUrlSecondary, String iconUrlFallback) {
        super(context, texture);
        this.iconUrlPrimary = iconUrl;
        this.iconUrlSecondary = iconUrlSecondary;
        this.iconUrlFallback = iconUrlFallback;
        // Gives the root gallery layout params that fill the parent.
        getRootView().setLayoutParams(new FlowGallery.GalleryLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setIconUrlSecondary(String iconUrlSecondary) {
        this.iconUrlSecondary = iconUrlSecondary;
    }

    public void setIconUrlFallback(String iconUrlFallback) {
        this.iconUrlFallback = iconUrlFallback;
    }

    public void setIconUrlPrimary(String iconUrl) {
        this.iconUrlPrimary = iconUrl;
    }

    @Override
    protected void createFrame() {
        MarketBaseActivity mbActivity = getActivity();
        frame = new ImageFrame(getContext(), 0);
        frame.setRoundIcon();
        frame.setBackgroundResource(R.color.bg_shotscreen_with_shadow);
        iconView = new MarketImageView(mbActivity);
        iconView.setImageDrawable(mbActivity.getDrawableById(R.drawable.screenshot_img_fail));
        int padding = mbActivity.dip2px(15.0f);
        iconView.setPadding(padding, padding, padding, padding);
        // The failure placeholder stays hidden until a network load starts.
        iconView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        frame.addView(iconView, params);
    }

    @Override
    protected Object getKey() {
        return getData();
    }

    @Override
    protected Object getImageUrl() {
        return iconUrlPrimary;
    }

    @Override
    public void onShow() {
        // Cancels the request for the old key before currentKey changes.
        imageCache.cancel(currentKey, this);
        // The fallback URL is checked before the secondary one; if only the secondary is cached,
        // that drawable is shown.
        Drawable smallDrawable = DrawableCache.getSmallDrawable(iconUrlFallback);
        if (smallDrawable == null) {
            smallDrawable = DrawableCache.getSmallDrawable(iconUrlSecondary);
        }
        if (smallDrawable != null) {
            showDrawable(smallDrawable, false);
        } else {
            showDrawable((Drawable) null, false);
        }
        // Marked as not loaded before the new request starts.
        loaded = false;
        currentKey = getKey();
        // With the network disabled, no request is made and the placeholder chosen above stays.
        if (!MarketApplication.isNetworkDisabled()) {
            iconView.setVisibility(View.VISIBLE);
            imageCache.displayWithFallback(currentKey, iconUrlPrimary, this);
        }
    }

    @Override
    public boolean needsLoad(Object key) {
        // Only the current key is loaded, and only when canShowImage allows it.
        if (key.equals(currentKey)) {
            return canShowImage();
        }
        return false;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        return super.getErrorDrawable(key);
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        // Late results for a key other than currentKey are dropped; loaded is reset to false in
        // both cases.
        if (key.equals(currentKey)) {
            iconView.setVisibility(View.GONE);
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            showDrawable(drawable, false);
        }
        loaded = false;
    }

    @Override
    protected ImageLoader4.ImageSize getLoadType() {
        return ImageLoader4.ImageSize.ICON_APP_SCREEN_IMAGELOAD;
    }
}
