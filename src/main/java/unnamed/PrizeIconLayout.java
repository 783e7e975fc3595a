/*
 * A centered icon view that loads its image from a URL through ImageLoader4, used on the prize
 * claim screen. The constructor builds the view; setIconUrl must then be called before loadImages,
 * which cancels any earlier request, clears the icon and starts a new one. The loader calls back
 * into getLoadingDrawable, needsLoad and showDrawable. Only a result whose key still equals the
 * current URL is shown, cached and reported to the OnLoadCompleteListener.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

/**
 * 礼物领取界面的图标view
 *
 */
public class PrizeIconLayout extends RelativeLayout implements ImageLoader4.ImageCallback {

    public interface OnLoadCompleteListener {
        /**
         * 加载完毕回调
         */
        void onLoadComplete();
    }

    private MarketBaseActivity activity;
    private IconView iconView;
    /**
     * Shared loader obtained with getInstance(activity).
     */
    private ImageLoader4 imageLoader;
    private String iconUrl;
    private boolean loaded;
    private OnLoadCompleteListener loadListener;

    public PrizeIconLayout(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
        initLoader();
    }

    /**
     * 设置图片url
     *
     * @param url
     */
    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    /**
     * 加载完成后触发的事件接口
     *
     * @param listener
     */
    public void setLoadCompleteObserver(OnLoadCompleteListener listener) {
        this.loadListener = listener;
    }

    /**
     * 初始化加载器
     */
    public void initLoader() {
        imageLoader = ImageLoader4.getInstance(activity);
        initView();
    }

    /**
     * 只需要初始化imageview
     */
    private void initView() {

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        activity.dpToPx(3.0F);
        activity.dpToPx(5.0F);
        iconView = new IconView(activity) {};
        iconView.setId(R.id.app_icon_view);
        iconView.setDefaultResource(R.drawable.loading_image);

        // The icon has a fixed square size and a 10dp vertical margin, and is centered within this
        // wrap-content layout.
        params = new RelativeLayout.LayoutParams(activity.getDimenPixelSize(R.dimen.context_menu_app_icon_main_size),
                activity.getDimenPixelSize(R.dimen.context_menu_app_icon_main_size));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.topMargin = activity.dpToPx(10.0F);
        params.bottomMargin = activity.dpToPx(10.0F);
        addView(iconView, params);

    }


    /**
     * 只显示图标，其他地方不现实
     *
     * @param drawable
     *            图标
     * @param animate
     *            是否显示动画
     */
    private void setIconDrawable(Drawable drawable, boolean animate) {
        if (iconView == null) {
            return;
        }
        iconView.setContentDrawable(drawable, animate);
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        return DrawableCache.getSmallDrawable(key);
    }

    /**
     * 加载图标
     */
    public void loadImages() {
        // The previous request is cancelled with the URL currently stored, so calling setIconUrl
        // between two loads cancels the new URL rather than the old one.
        imageLoader.cancel(iconUrl, this);
        loaded = false;
        // Clears the icon before the request starts, so the old image does not stay on screen
        // while the new one loads.
        setIconDrawable(null, false);
        Logger.log("loadImages mImgIcon:" + iconView + " mPrizeIconKey:" + iconUrl);
        imageLoader.display(iconUrl, this);
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        if (key == null) {
            return null;
        }
        // The disk cache id is the decimal hashCode of the URL key. The method first tries the
        // local copy, and only when none exists falls back to the cached URL load with the same
        // id.
        String id = String.valueOf(key.hashCode());
        Drawable bmp = ImageLoader4.loadDrawable(activity, id, false, ImageLoader4.ImageLoadType.ICON_PRIZE_IMAGELOAD);
        if (bmp == null) {
            bmp = ImageLoader4.loadUrlDrawableCached(activity, id, (String)key, false, ImageLoader4.ImageLoadType.ICON_PRIZE_IMAGELOAD);
        }
        return bmp;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Every request is loaded; stale results are filtered in showDrawable instead.
        return true;
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }
        // Results for any key other than the current URL are dropped, so a late response from an
        // earlier URL cannot replace the icon. Each accepted result is put in the small-drawable
        // cache before it is shown.
        if (key.equals(iconUrl)) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            setIconDrawable(drawable, false);
            if (loadListener != null) {
                loadListener.onLoadComplete();
            }
        }
    }
}
