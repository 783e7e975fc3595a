/*
 * Builds a two-row list item in code. The top row has the price on the left, the title on the
 * right and the label between them. The bottom row has the icon with a placeholder over it on the
 * left, a count badge on the right and the size text between. The setters fill these views from
 * getData(); when StringUtils.isEmpty reports the text empty they return early and the view keeps
 * its old text. Icons load through ImageLoader4 callbacks: onShow records the icon URL as
 * currentKey and requests it, needsLoad filters requests to that key, and showDrawable applies a
 * result only while the key still matches the data's URL.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

/**
 * 应用列表项视图
 */
public class DownloadTaskItem extends BaseItem<DownloadTask> implements ImageLoader4.ImageCallback, PageRootView {

    /**
     * The image loader is obtained before createViews. The views it builds stay fixed for the
     * item's lifetime.
     */
    public DownloadTaskItem(MarketBaseActivity mContext, DownloadTask data) {
        super(mContext, data);
        imageLoader = ImageLoader4.getInstance(mContext);
        createViews();
    }

    /**
     * An enabled item gets a theme drawable to the right of the price. A disabled one has all
     * compound drawables cleared, so calling this again after the state changes updates the icon.
     */
    public void setPriceText(String title) {
        if (StringUtils.isEmpty((CharSequence) title)) {
            return;
        }

        if (getData().isEnabled()) {
            priceView.setText(title);
            priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getThemeDrawable(2131231460), null);
        } else {
            priceView.setText(title);
            priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    public void setLabel(String label) {
        if (StringUtils.isEmpty((CharSequence) label)) {
            return;
        }

        // The label is shown after a full-width colon.
        labelView.setText("：" + label);
    }

    public void setTitle(String title) {
        if (StringUtils.isEmpty((CharSequence) title)) {
            return;
        }

        titleView.setText(title);
    }

    /**
     * The size string is the single format argument of one of two theme strings, chosen by
     * priority.
     */
    public void setSize(String size) {
        if (StringUtils.isEmpty((CharSequence) size)) {
            return;
        }

        String label;
        // Priority 3 chooses a different size format string.
        if (getData().getPriority() == 3) {
            label = getActivity().getThemeString(2131559200, new Object[]{size});
        } else {
            label = getActivity().getThemeString(2131559199, new Object[]{size});
        }

        sizeView.setText(label);
    }

    /**
     * For example, priority 3 with count 5 shows the icon with no text and is visible. Priority 1
     * with count 0 sets the text "0" but hides the view.
     */
    public void setCount(int count) {

        // Priority 3 shows an icon instead of the number. The count still controls visibility, and
        // any count of zero or less hides the view.
        if (getData().getPriority() == 3) {
            countView.setText("");
            countView.setCompoundDrawablesWithIntrinsicBounds(getActivity().getDrawableRes(2131230914), null, null, null);
        } else {
            countView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            countView.setText(count + "");
        }

        if (count <= 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set in the constructor before createViews, and used by onShow and initViews to request and
     * cancel icon loads.
     */
    protected ImageLoader4 imageLoader;
    private View rootView;
    private TextView priceView;
    private TextView countView;
    private TextView titleView;
    private TextView sizeView;
    private TextView labelView;
    private IconView iconView;

    /**
     * The icon URL of the last onShow. It is null until then, so needsLoad returns false for every
     * key before the first onShow.
     */
    private Object currentKey;


    /**
     * Builds the whole view tree once: a vertical container with 12 dp side and 6 dp top and
     * bottom padding, holding two RelativeLayout rows.
     */
    private void createViews() {
        LinearLayout container = new LinearLayout(getActivity());
        container.setBackgroundDrawable(getActivity().getThemeDrawable(2131230905));
        int verticalPadding = getActivity().dpToPx(6);
        int horizontalPadding = getActivity().dpToPx(12);

        container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        container.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout first = new RelativeLayout(getActivity());
        container.addView(first, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(getActivity());
        titleView.setTextColor(getActivity().getColorRes(2131099927));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166025));
        // The numeric ids 1 to 5 exist only so the RIGHT_OF and LEFT_OF rules below can refer to
        // sibling views.
        titleView.setId(1);

        // The title is pinned right and the price left, so the label can fill the gap between them
        // through its RIGHT_OF 2 and LEFT_OF 1 rules.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        first.addView(titleView, titleParams);

        priceView = new TextView(getActivity());
        priceView.setId(2);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166026));

        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        priceParams.addRule(RelativeLayout.CENTER_VERTICAL);
        first.addView(priceView, priceParams);

        labelView = new TextView(getActivity());
        labelView.setId(5);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166026));
        // A single line with an end ellipsis keeps a long label inside the gap instead of wrapping
        // under the price or title.
        labelView.setSingleLine();
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.RIGHT_OF, 2);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelParams.addRule(RelativeLayout.LEFT_OF, 1);
        first.addView(labelView, labelParams);

        RelativeLayout second = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The second row sits 8 dp below the first.
        secondParams.topMargin = getActivity().dpToPx(8);
        container.addView(second, secondParams);

        countView = new TextView(getActivity());
        RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countView.setId(3);
        countView.setTextColor(Color.WHITE);
        countView.setBackgroundResource(2131230848);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166025));
        countView.setGravity(Gravity.CENTER);
        countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countParams.addRule(RelativeLayout.CENTER_VERTICAL);
        second.addView(countView, countParams);


        iconView = new IconView(getActivity());
        iconView.setId(4);

        // The icon is a 32 dp square, centred vertically at the row's left edge.
        int iconSize = getActivity().dpToPx(32);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);

        second.addView(iconView, iconParams);

        getActivity().dpToPx(32);
        // The placeholder reuses iconParams, so it sits exactly over the icon.
        View placeholder = createPlaceholder();
        second.addView(placeholder, iconParams);

        sizeView = new TextView(getActivity());
        sizeView.setTextColor(getActivity().getColorRes(2131099927));
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131166025));
        // The size text is bounded by the icon (id 4) and the count (id 3), with an 8 dp gap after
        // the icon. This is why the icon and count need their ids.
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.RIGHT_OF, 4);
        descParams.addRule(RelativeLayout.CENTER_VERTICAL);
        descParams.addRule(RelativeLayout.LEFT_OF, 3);
        descParams.leftMargin = getActivity().dpToPx(8);
        second.addView(sizeView, descParams);

        // rootView is assigned only after the tree is complete, and getRootView returns it.
        rootView = container;
    }

    /**
     * Serves both as the request key passed to the loader and as the value that callbacks compare
     * against. It is null when there is no data.
     */
    private String getItemKey() {
        if (getData() == null) {
            return null;
        }
        return getData().getIconUrl();
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // The error drawable is the copy cached by showDrawable under the key with the "MSG"
        // suffix.
        return DrawableCache.getDrawable(key + "MSG");
    }


    @Override
    public Drawable getLoadingDrawable(Object key) {
        // The loader's cache key is the URL's hash code as text. The item's own icon gets the item
        // load type; any other key gets the default type.
        String cacheKey = String.valueOf(key.hashCode());
        // The key is cast to String below, so callers must pass the icon URL. A hit in the
        // loader's cache is returned at once; otherwise the URL is fetched and stored under the
        // same hash-code text, for example "97" for the key "a".
        Drawable cacheDrawable = ImageLoader4.loadDrawable(getActivity(), cacheKey, false, key.equals(getItemKey()) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD);
        if (cacheDrawable != null) return cacheDrawable;

        return ImageLoader4.loadUrlDrawableCached(getActivity(), cacheKey, (String) key, false,
                (key.equals(getItemKey()) ? ImageLoader4.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD));
    }

    @Override
    public boolean needsLoad(Object key) {
        // Only the key recorded by the last onShow is loaded, so a recycled view skips stale
        // requests.
        return key != null && key.equals(currentKey);
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        // A null result is ignored, so the default icon set by onShow stays.
        if (drawable == null) {
            return;
        }
        //如果视图数据项改变， 则不需要显示
        //CacheKey是重用参数，可能会导致错误的图片显示在视图中
        if (key != null && key.equals(getItemKey())) {
            iconView.setForegroundDrawable(drawable);

            // The successful drawable is stored under the "MSG" key that getErrorDrawable reads.
            DrawableCache.putDrawable(key + "MSG", drawable);
            DrawableCache.recycleDrawable(drawable);
        }
    }


    @Override
    public void onShow() {
        // The previous request is cancelled before currentKey changes, and a default icon is shown
        // until the new one arrives.
        imageLoader.cancel(currentKey, this);
        currentKey = getItemKey();
        iconView.setForegroundDrawable(getActivity().getDrawableRes(2131231293));
        // getItemKey returns the same value just stored in currentKey, so the request passes
        // needsLoad unless the data changes before the callback.
        imageLoader.display(getItemKey(), this);
    }

    @Override
    public void initViews() {
        // Only the pending request is cancelled. currentKey is kept, so needsLoad still accepts
        // that key until the next onShow.
        imageLoader.cancel(currentKey, this);
    }

    @Override
    public View getRootView() {
        return rootView;
    }
}
