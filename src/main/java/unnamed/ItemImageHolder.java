/*
 * Card for a subject comment list that shows a title, a summary and two images: an icon keyed by
 * the subject title and a background keyed by the subject id. onShow cancels the previous
 * requests, restores the placeholders and starts both loads through ImageLoader with itself as the
 * callback. needsLoad, getLoadingDrawable and showDrawable then route each result by comparing its
 * key with the two keys. Shown drawables go into DrawableCache under their key, which
 * getErrorDrawable reads back. bindItem runs onShow before setting the text.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class ItemImageHolder extends CountCard<SubjectCommentList> implements ImageLoader.ImageCallback{
    private View backgroundView;
    private String fallbackKey;
    private ImageView iconImage;
    private String iconKey;
    private ImageLoader imageLoader;
    public ItemImageHolder(MarketBaseActivity marketBaseActivity, SubjectCommentList list) {
        super(marketBaseActivity, list);
        this.imageLoader = ImageLoader.getInstance(marketBaseActivity);
    }

    @Override
    protected View createRootView() {
        rootView = inflateLayout(2131427629);
        this.backgroundView = this.rootView.findViewById(2131297168);
        this.titleView = (TextView) this.rootView.findViewById(2131297965);
        this.infoView = (TextView) this.rootView.findViewById(2131297935);
        this.iconImage = (ImageView) this.rootView.findViewById(2131297016);
        return this.rootView;
    }

    @Override
    public void onShow() {
        // Cancels requests under the old keys before they are replaced below.
        initViews();
        this.iconKey = getIconKey();
        this.fallbackKey = getBackgroundKey();
        this.iconImage.setImageResource(2131231365);
        this.backgroundView.setBackgroundDrawable(getActivity().getThemeDrawable(2131231067));
        this.imageLoader.displayWithFallback(this.iconKey, this.iconKey, this);
        this.imageLoader.displayWithFallback(this.fallbackKey, this.fallbackKey, this);
    }

    @Override
    public void initViews() {
        this.imageLoader.cancel(this.iconKey, this);
        this.imageLoader.cancel(this.fallbackKey, this);
    }

    @Override
    public Drawable getErrorDrawable(Object obj) {
        return DrawableCache.getDrawable(obj);
    }

    @Override
    public Drawable getLoadingDrawable(Object obj) {
        Drawable drawableCached;
        // Looks up the drawable by the hash-code string of obj, then falls back to
        // loadUrlDrawableCached with obj cast to String. A non-String key throws
        // ClassCastException.
        String valueOf = String.valueOf(obj.hashCode());
        Drawable loadDrawable = ImageLoader.loadDrawable(getActivity(), valueOf, false, obj.equals(getIconKey()) ? ImageLoader.ImageLoadType.ICON_ITEM_IMAGELOAD : ImageLoader.ImageLoadType.ICON_DEFAULT_IMAGELOAD);
        if (loadDrawable == null) {
            drawableCached = ImageLoader.loadUrlDrawableCached(getActivity(), valueOf, (String) obj, false, obj.equals(getIconKey()) ? ImageLoader.ImageLoadType.ICON_ITEM_IMAGELOAD : ImageLoader.ImageLoadType.ICON_DEFAULT_IMAGELOAD);
        } else {
            drawableCached = loadDrawable;
        }
        // The icon is returned with rounded corners and the background as loaded; any other key
        // gets null.
        if (((Object) obj).equals(this.iconKey)) {
            return DrawableUtils.roundCorners(drawableCached);
        }
        if (((Object) obj).equals(this.fallbackKey)) {
            return drawableCached;
        }
        return null;
    }

    private String getIconKey() {
        return getData().getSubjectTitle();
    }

    private String getBackgroundKey() {
        return getData().getSubjectId();
    }

    @Override
    public boolean needsLoad(Object obj) {
        // Only the two current keys load, and null never does.
        return obj != null && (obj.equals(this.iconKey) || obj.equals(this.fallbackKey));
    }

    @Override
    public void showDrawable(Object obj, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (obj != null) {
            if (obj.equals(getIconKey())) {
                this.iconImage.setImageDrawable(drawable);
            } else if (obj.equals(getBackgroundKey())) {
                this.backgroundView.setBackgroundDrawable(drawable);
            }
        }
        // Caches any non-null drawable, even when obj matched neither key.
        DrawableCache.putDrawable(obj, drawable);
        DrawableCache.recycleDrawable(drawable);
    }

    public void bindItem() {
        onShow();
        setTitle(getData().getTitle());
        setInfoVisible(false);
        setInfoText(getData().getSummary());
    }
}
