/*
 * A prize row made of an icon and a text line; the icon comes from ImageLoader4 and the text from
 * the prize's points. Constructing the object builds the views and starts loading the image for
 * the prize's key at once. getView returns the row container. The loader's callbacks accept
 * results only for the current key. When getErrorDrawable finds the image already in the
 * small-drawable cache, it sets loadPending, and showDrawable then shows that image without
 * animation and clears the flag. Images that were not in that cache fade in with animation.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

public class PrizeItemView implements ImageLoader4.ImageCallback {

    private MarketBaseActivity activity;
    private ImageLoader4 imageLoader;
    private LinearLayout container;
    private PrizeUserDataInfo prizeInfo;
    /**
     * True only between finding a cached image for the current key and showing it; it turns off
     * the animation for that one display.
     */
    private boolean loadPending;
    private IconView iconView;
    /**
     * The key of the request in flight, kept so reload can cancel it before starting a new one.
     */
    private String currentKey;

    public PrizeItemView(MarketBaseActivity activity, PrizeUserDataInfo info) {
        this.activity = activity;
        this.prizeInfo = info;
        initLoader();
    }

    public void initLoader() {
        imageLoader = ImageLoader4.getInstance(activity);
        initViews();
        reload();
    }

    private void initViews() {
        container = new LinearLayout(activity);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // After the first layout pass, this icon ignores requestLayout, so setting a new drawable
        // does not trigger another layout of the row.
        iconView = new IconView(activity) {

            private boolean mLayouted = false;

            @Override
            public void requestLayout() {
                if (!mLayouted) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mLayouted = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        iconView.setId(R.id.app_icon_view);
        iconView.setDefaultResource(R.drawable.ic_empty);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(activity.getThemeDimenPixelSize(R.dimen.top_app_item_size),
                activity.getThemeDimenPixelSize(R.dimen.top_app_item_size));
        lp.gravity = Gravity.CENTER_VERTICAL;
        container.addView(iconView, lp);

        TextView tv = new TextView(activity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixelSize(R.dimen.text_size_large));
        int color = activity.getThemeColor(R.color.black);
        tv.setTextColor(color);
        // The text is the prize_use_num string filled in with the prize's points value.
        tv.setText(activity.getThemeString(R.string.prize_use_num, prizeInfo.getGetPoints()));

        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lp.leftMargin = activity.dpToPx(10.0F);
        container.addView(tv, lp);
    }

    public View getView() {
        return container;
    }

    private void setIconDrawable(Drawable drawable, boolean animate) {
        if (iconView == null) {
            return;
        }
        iconView.setContentDrawable(drawable, animate);
    }

    @Override
    public Drawable getErrorDrawable(Object key) {

        if (null == key) {
            return null;
        }

        Drawable bmp = DrawableCache.getSmallDrawable(key);
        // A cache hit marks the key as loaded, so the following showDrawable skips the animation.
        if (key != null && bmp != null) {
            markLoaded(key, bmp);
        }
        return bmp;
    }

    /**
     * 图片已从缓存取得时做标记，显示时不再使用动画
     * 
     * @param url imageurl
     * @param bmp 获取到的图片
     */
    protected void markLoaded(Object url, Drawable bmp) {
        // Only marks the current key, and only when it is not already marked.
        if (url != null && bmp != null && url.equals(getCurrentKey()) && !loadPending) {
            loadPending = true;
        }
    }

    public void reload() {
        // Cancels with the key of the previous request before currentKey is replaced, then clears
        // the flag and the icon for the new load.
        imageLoader.cancel(currentKey, this);
        loadPending = false;
        setIconDrawable(null, false);
        currentKey = getCurrentKey();
        imageLoader.display(currentKey, this);
    }

    private String getCurrentKey() {
        return prizeInfo.getKey();
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        if (key == null) {
            return null;
        }
        // The disk cache id is the decimal hashCode of the key. The method tries the local copy
        // first, then the cached URL load with the same id.
        String id = String.valueOf(key.hashCode());
        Drawable bmp = ImageLoader4.loadDrawable(activity, id, false, ImageLoader4.ImageSize.ICON_PRIZE_IMAGELOAD);
        if (bmp == null) {
            bmp = ImageLoader4.loadUrlDrawableCached(activity, id, (String)key, false, ImageLoader4.ImageSize.ICON_PRIZE_IMAGELOAD);
        }
        return bmp;
    }

    @Override
    public boolean needsLoad(Object key) {
        if (key == null) {
            return false;
        }
        // Requests for keys other than the prize's current key are skipped.
        return key.equals(getCurrentKey()) ? true : false;
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }
        if (key.equals(getCurrentKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            // An image found in the cache is shown without animation and the flag is cleared; a
            // freshly loaded image is shown with animation.
            if (loadPending) {
                setIconDrawable(drawable, false);
                loadPending = false;
            } else {
                setIconDrawable(drawable, true);
            }
        }
    }

}
