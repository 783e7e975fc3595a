/*
 * Base for items whose root view is an ImageFrame showing one icon loaded through ImageLoader4.
 * onShow cancels any pending load for the old key, shows the placeholder, records getKey() as
 * currentKey and asks for the image with getImageUrl() as the fallback. The ImageCallback methods
 * below check the key, read the small-drawable cache, load locally then by URL, and show the
 * result. The loaded flag marks a cache hit, so that image appears without fade-in; it is cleared
 * after each delivery and on each onShow.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

/**
 * 带图标的条目Item
 */
public abstract class ImageLoadingItem<Data> extends BaseItem<Data> implements ImageLoader4.ImageCallback, ItemView {

    protected ImageFrame frame; // 图标布局

    protected Object currentKey; // 当前加载的key

    protected boolean loaded; // 是否已从缓存取得图片

    protected ImageLoader4 imageCache;

    protected boolean visible;
    /**
     * Set only by the second constructor; otherwise it stays 0.
     */
    protected int style;

    public ImageLoadingItem(MarketBaseActivity activity, Data data) {
        super(activity, data);
        imageCache = ImageLoader4.getInstance(activity);
        createFrame();
    }

    public ImageLoadingItem(MarketBaseActivity activity, Data data, int style) {
        super(activity, data);
        this.style = style;
        imageCache = ImageLoader4.getInstance(activity);
        createFrame();
    }


    @Override
    public View getRootView() {
        return frame;
    }

    public void showDrawable(Drawable drawable, boolean fadeIn) {
        frame.setIconDrawable(drawable, fadeIn);
    }

    /**
     * 创建图标布局
     */
    protected void createFrame() {
        frame = new ImageFrame(getContext3());
    }

    /**
     * 从缓存中取得图片
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        // A disabled item gets no cached image.
        if (!isEnabled()) {
            return null;
        }
        Drawable drawable = DrawableCache.getSmallDrawable(key);
        if (drawable != null) {
            if (!loaded) {
                loaded = true;
            }
        }
        return drawable;
    }

    /**
     * 先从本地加载，否则以key为地址加载
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        // The local name is the key's hash code in decimal. The key must be non-null, and a String
        // for the URL fallback.
        String imgUrl = String.valueOf(key.hashCode());
        Drawable d = ImageLoader4.loadDrawable(getActivity6(), imgUrl, false, getLoadType());
        if (null != d) {
            return d;
        } else {
            return ImageLoader4.loadUrlDrawableCached(getActivity6(), imgUrl, (String) key, false, getLoadType());
        }
    }

    @Override
    public boolean needsLoad(Object key) {
        // Only the key recorded by the latest onShow may load; results for older keys are refused.
        if (key.equals(currentKey)) {
            return canShowImage();
        } else {
            return false;
        }
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        // Drawables for a stale key are not cached or shown, but loaded is still cleared.
        if (key.equals(getKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            showDrawable(drawable, !loaded);
        }
        loaded = false;
    }

    @Override
    public void onShow() {
        // The old request is cancelled before currentKey changes, so it cannot deliver into this
        // item after a rebind.
        imageCache.cancel(currentKey, this);
        Drawable d = getPlaceholder();
        if (d == null) {
            showDrawable((Drawable) null, false);
        } else {
            showDrawable(d, false);
        }
        loaded = false;
        currentKey = getKey();
        imageCache.displayWithFallback(currentKey, getImageUrl(), this);
    }

    @Override
    public void initViews() {
        imageCache.cancel(currentKey, this);
    }

    protected abstract Object getKey();

    protected abstract Object getImageUrl();

    protected ImageLoader4.ImageSize getLoadType() {
        return ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * 显示默认图标
     */
    protected Drawable getPlaceholder() {
        return null;
    }

    public boolean canShowImage() {
        return isEnabled();
    }

    /**
     * 释放引用
     */
    public void release() {
        // After this, imageCache is null, so onShow and initViews must not be called again.
        if (frame != null) {
            frame.release();
        }
        imageCache = null;
    }

}
