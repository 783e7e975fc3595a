/*
 * Builds one list row, a horizontal layout with a fixed-size image frame and a title, filled from
 * an AreaItemInfo. refreshContent sets the title and calls onShow, which starts an asynchronous
 * image load keyed by the item's image URL. The view is the loader's own callback: the loader asks
 * needsLoad before loading, gets drawables for the loading and error states, and hands the result
 * to showDrawable. tag holds the key of the current load, drawableLoaded notes when a cached
 * drawable was handed out, and each onShow resets both.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class AreaItemView extends BaseItem<AreaItemInfo> implements
        PageRootView, AsyncImageLoader.ImageCallback {
    private boolean drawableLoaded;
    private Object tag;
    private AsyncImageLoader imageLoader;
    private LinearLayout rootLayout;
    private TextView titleView;
    private ImageFrame imageFrame;

    private ListItemController listener;

    public AreaItemView(MarketBaseActivity activity,
                        ListItemController listener, AreaItemInfo data) {
        super(activity, data);
        imageLoader = AsyncImageLoader.getInstance(activity);
        this.listener = listener;
        initViews();
    }

    public void setTitle(String str) {
        titleView.setText(str);
    }

    public void initViews() {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setBackgroundDrawable(getActivity().getThemeDrawable(
                R.drawable.frame_selector));

        // The image slot is fixed at 154 by 86 dp, with a 12 dp margin on every side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getActivity().dpToPx(154f), getActivity().dpToPx(86f));

        int margin = getActivity().dpToPx(12f);
        params.rightMargin = margin;
        params.bottomMargin = margin;
        params.topMargin = margin;
        params.leftMargin = margin;
        params.gravity = Gravity.CENTER_VERTICAL;
        imageFrame = new ImageFrame(getActivity());
        rootLayout.addView(imageFrame, params);

        {
            // The title has no left margin; its gap from the image is the image's 12 dp right
            // margin.
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            margin = getActivity().dpToPx(12f);
            params.rightMargin = margin;
            params.bottomMargin = margin;
            params.topMargin = margin;
            params.gravity = Gravity.CENTER_VERTICAL;
            titleView = new TextView(getActivity());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimenPixelSize(R.dimen.font_large_1));
            titleView.setTextColor(getActivity().getThemeColor(
                    R.color.txt_color));
            if (Build.VERSION.SDK_INT >= 14) {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            rootLayout.addView(titleView, params);
        }
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        // The key must be a String URL. Its hashCode, written in decimal, names a local icon that
        // is tried first, and only when none exists is the drawable loaded by URL.
        String name = String.valueOf(key.hashCode());
        Drawable drawable = AsyncImageLoader.loadIcon(getActivity(), name, false);
        if (drawable != null) {
            return drawable;
        }

        return AsyncImageLoader.loadUrlDrawable(getActivity(), name, (String) key
                , false);
    }

    @Override
    public void onShow() {
        // Cancels any load still tied to the previous tag before the tag is replaced, and clears
        // the frame, so a late result for an old URL is not shown.
        imageLoader.cancel(tag, this);
        setForeground(null);
        drawableLoaded = false;
        tag = getImageKey();
        // The primary key is the image URL, and the URL from getWifiImgUrl is passed to the loader
        // as the fallback.
        imageLoader.displayWithFallback(tag, getItemData().getWifiImgUrl(), this);
    }

    @Override
    public void onHide() {
        imageLoader.cancel(tag, this);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public Object getImageKey() {
        return getItemData().getImgUrl();
    }

    public boolean canLoad() {
        return canLoadImage();
    }

    public boolean canLoadImage() {
        // With a controller attached, both the app setting and the controller must allow loading;
        // without one, the setting alone decides.
        if (listener != null) {
            return isImageEnabled() && listener.isImageLoadEnabled();
        } else {
            return isImageEnabled();
        }
    }

    public boolean isImageEnabled() {
        // Returns the setting named isPicLoadAllowed as-is.
        return AppSettings.getInstance(getActivity()).isPicLoadAllowed();
    }


    @Override
    protected boolean needsRefresh() {

        // True when either the image URL or the getWifiImgUrl URL already has a small cached
        // drawable.
        return DrawableCache.getSmallDrawable(getImageKey()) != null
                || DrawableCache.getSmallDrawable(getItemData()
                .getWifiImgUrl()) != null;
    }

    public void setForeground(Drawable drawable) {
        if (imageFrame != null) {
            imageFrame.setForegroundDrawable(drawable);
        }
    }

    /**
     * Needs the views built by initViews; onShow then restarts the image load for the current
     * data.
     */
    public void refreshContent() {
        setTitle(getItemData().getAname());
        onShow();
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        // Results for any key other than the current image URL are dropped. Both branches set the
        // foreground; the flag only records that getErrorDrawable supplied a cached drawable, and
        // it is cleared once a real result arrives.
        if (key.equals(getImageKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.recycleSmallDrawable(drawable);
            if (drawableLoaded) {
                setForeground(drawable);
                drawableLoaded = false;
            } else {
                setForeground(drawable);
            }
        }

    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // Returns the small cached drawable for the key, or null, and sets drawableLoaded when one
        // is found.
        Drawable drawable = DrawableCache.getSmallDrawable(key);
        if (drawable != null) {
            if (!drawableLoaded) {
                drawableLoaded = true;
            }
        }

        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Only the key stored by the latest onShow may load, and then only when canLoad allows it.
        if (key.equals(tag)) {
            return canLoad();
        }
        return false;
    }


}
