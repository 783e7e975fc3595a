/*
 * Shows a CommonInfo row: an icon loaded through ImageLoader4, a title whose color depends on
 * PostLoadedDao's record for the post, and a content line. bind fills the text; onShow then starts
 * the icon load for the item's image URL. The loader calls back into getLoadingDrawable,
 * needsLoad, showDrawable and getErrorDrawable. initViews cancels the pending load.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class CommonItemHolder extends RecyclerView.ViewHolder implements ImageLoader4.ImageCallback, ItemView {
    private MarketBaseActivity activity;
    private CommonInfo info;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    protected ImageLoader4 imageLoader;
    /**
     * URL of the icon last requested, set in onShow; the callbacks compare keys against it, so a
     * recycled holder ignores results for an earlier item.
     */
    private Object imageKey;
    private boolean imageLoaded;

    public CommonItemHolder(View itemView, MarketBaseActivity activity) {
        super(itemView);
        this.activity = activity;
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(2131297363);
        descView = (TextView) itemView.findViewById(2131297859);
        imageLoader = ImageLoader4.getInstance(activity);
    }

    /**
     * For the current key it marks the image as settled and returns the cached drawable; a null or
     * old key gets null.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        if (key == null || !key.equals(imageKey)) {
            return null;
        }
        imageLoaded = true;
        return DrawableCache.getDrawable(key);
    }

    @Override
    public View getRootView() {
        return this.itemView;
    }

    public void bind(CommonInfo info) {
        this.info = info;
        // The default background stays until showDrawable replaces it.
        iconView.setBackgroundResource(2131231293);
        nameView.setText(info.getTitle());
        // already read posts get a different title color
        int color = isHighlightEnabled() && PostLoadedDao.getInstance(activity).hasRealPid(info.getInfoId()) ? 2131099890 : 2131099894;
        nameView.setTextColor(activity.getThemeColor(color));
        descView.setText(info.getContent());
    }

    /**
     * Tries the cache under the key's hash code as a string, then a cached load that uses the key
     * as a String URL; keys other than the current one get null.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        imageLoaded = false;
        if (key.equals(imageKey)) {
            String cacheKey = String.valueOf(key.hashCode());
            Drawable cachedDrawable = ImageLoader4.loadDrawable(activity, cacheKey, false, key.equals(imageKey) ? ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageLoadType.ICON_DEFAULT_IMAGELOAD);
            if (cachedDrawable != null) {
                return cachedDrawable;
            }
            return ImageLoader4.loadUrlDrawableCached(activity, cacheKey, (String) key, false, key.equals(imageKey) ? ImageLoader4.ImageLoadType.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageLoadType.ICON_DEFAULT_IMAGELOAD);
        }
        return null;
    }

    /**
     * Only the current key loads, and only while the picture-loading setting allows it.
     */
    @Override
    public boolean needsLoad(Object key) {
        if (key.equals(imageKey)) {
            return isImageEnabled();
        }
        return false;
    }

    public boolean isImageEnabled() {
        return AppSettings.getInstance(activity).isPicLoadAllowed();
    }

    /**
     * Calls equals on imageKey, so onShow must have set imageKey first; a null drawable leaves the
     * default background in place.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (imageKey.equals(key.toString())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.recycleDrawable(drawable);
            if (drawable != null) {
                iconView.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * The old request is cancelled before imageKey is replaced. bind must run first, because info
     * is read here.
     */
    @Override
    public void onShow() {
        imageLoader.cancel(imageKey, this);
        imageLoaded = false;
        imageKey = info.getImageUrl();
        imageLoader.display(imageKey, this);
    }

    @Override
    public void initViews() {
        imageLoader.cancel(imageKey, this);
    }

    /**
     * A subclass can return false to make bind always use the second title color.
     */
    protected boolean isHighlightEnabled() {
        return true;
    }
}
