/*
 * Shows one forum in a list: its title, its member and post counts through themed format strings,
 * and an icon loaded through ImageLoader4. bind sets the text and a default icon background.
 * onShow starts the icon load for the forum's image URL, and the loader's callbacks check each key
 * against imageKey, so a recycled row ignores earlier requests. initViews cancels the pending
 * load, and setTextColor recolors all three text views together.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v4.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class ForumItemHolder extends RecyclerView.ViewHolder implements ImageLoader4.ImageCallback, ItemView {
    /**
     * Public, so subclasses reach it directly; ForumFollowHolder uses it for themes, toasts and
     * AppManager.
     */
    public MarketBaseActivity activity;
    private ForumInfo forumInfo;
    private ImageView iconView;
    private TextView titleView;
    private TextView memberCountView;
    private TextView postCountView;
    protected ImageLoader4 imageLoader;
    private Object imageKey;
    private boolean imageLoaded;

    public ForumItemHolder(View itemView, MarketBaseActivity activity) {
        super(itemView);
        this.activity = activity;
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        titleView = (TextView) itemView.findViewById(2131297363);
        memberCountView = (TextView) itemView.findViewById(2131297654);
        postCountView = (TextView) itemView.findViewById(2131297351);
        imageLoader = ImageLoader4.getInstance(activity);
    }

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

    public ForumInfo getForumInfo() {
        return forumInfo;
    }

    public void bind(ForumInfo forumInfo) {
        this.forumInfo = forumInfo;
        iconView.setBackgroundResource(2131231293);
        titleView.setText(forumInfo.getTitle());
        memberCountView.setText(activity.getThemeString(2131558981, new Object[]{forumInfo.getSubNum()}));
        postCountView.setText(activity.getThemeString(2131558980, new Object[]{forumInfo.getPostNum()}));
    }

    /**
     * Unlike the other callbacks, this runs for any key. It tries the cache under the key's hash
     * code string, then a cached load that uses the key as a URL; the current key uses the item
     * image size and other keys the default size.
     */
    @Override
    public Drawable getLoadingDrawable(Object key) {
        imageLoaded = false;
        String cacheKey = String.valueOf(key.hashCode());
        Drawable cachedDrawable = ImageLoader4.loadDrawable(activity, cacheKey, false, key.equals(imageKey) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        return ImageLoader4.loadUrlDrawableCached(activity, cacheKey, (String) key, false, key.equals(imageKey) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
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
     * onShow must have set imageKey first. A null drawable is skipped entirely; otherwise the row
     * is marked for a new layout before the icon background changes.
     */
    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (imageKey.equals(key.toString()) && drawable != null) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.recycleDrawable(drawable);
            itemView.forceLayout();
            iconView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Applies one color to the title and both count views.
     */
    public void setTextColor(int color) {
        titleView.setTextColor(color);
        memberCountView.setTextColor(color);
        postCountView.setTextColor(color);
    }

    /**
     * The old request is cancelled before imageKey is replaced, so a late result for the old URL
     * no longer matches. bind must run first.
     */
    @Override
    public void onShow() {
        imageLoader.cancel(imageKey, this);
        imageLoaded = false;
        imageKey = forumInfo.getImgUrl();
        imageLoader.display(imageKey, this);
    }

    @Override
    public void initViews() {
        imageLoader.cancel(imageKey, this);
    }
}
