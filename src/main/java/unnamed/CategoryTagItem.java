/*
 * Shows one category tag as an inflated cell with a name and an icon, which IconLoader fills
 * through this item's callbacks, and lets the caller mark the cell as selected. Data set through
 * setData goes through setTag, so the title always matches the stored tag.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;

public class CategoryTagItem extends BaseItem implements IconLoader.ImageCallback, PageRootView {

    private RelativeLayout rootView;

    private ImageView iconView;

    private TextView titleView;

    private IconLoader imageLoader;

    public CategoryTagItem(MarketBaseActivity activity, CategoryTag tag) {
        super(activity, tag);
        imageLoader = IconLoader.getInstance(getActivity());
        findViews();
    }

    private void findViews() {
        rootView = (RelativeLayout) inflateView(R.layout.ad_category_item);
        titleView = (TextView) rootView.findViewById(R.id.ad_category_title);
        titleView.setTextColor(activity.getThemeColor(R.color.ad_text_grey));
        iconView = (ImageView) rootView.findViewById(R.id.ad_category_icon);
    }

    @Override
    public void setData(Object data) {
        // Routes generic data through setTag; an argument that is not a CategoryTag throws
        // ClassCastException.
        setTag((CategoryTag) data);
    }

    public void setTag(CategoryTag tag) {
        // Calls the superclass setData directly, because calling this class's setData would
        // re-enter setTag without end.
        super.setData(tag);
        titleView.setText(tag.getName());

    }

    @Override
    public void onShow() {
        // Clears the previous icon before the new load starts.
        iconView.setImageDrawable(null);

        imageLoader.display(((CategoryTag) getData()).getIconUrl(), this);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        return DrawableCache.getDrawable(key);
    }

    @Override
    public boolean needsLoad(Object key) {
        // Loads regardless of the image settings.
        return true;
    }

    @Override
    public Drawable getLoadingDrawable(Object key) {
        String fileName = String.valueOf(key.hashCode());
        Drawable drawable = IconLoader.loadIcon(getActivity(), fileName, false);
        if (drawable != null) {
            return drawable;
        }
        drawable = IconLoader.loadUrlDrawable(getActivity(), fileName,
                (String) key, false);

        return drawable;
    }

    @Override
    public void showDrawable(Object key, Drawable drawable) {
        // Drops results whose URL no longer matches the current tag, for example after setTag
        // switched tags during a load.
        if (key.equals(((CategoryTag) getData()).getIconUrl())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.recycleDrawable(drawable);
            iconView.setImageDrawable(drawable);
        }
    }

    public void setSelected(boolean isSelect) {
        // A selected tag uses the shaped background with white text; an unselected one reverts to
        // a white background with grey text.
        if (isSelect) {
            titleView.setBackgroundResource(R.drawable.ad_category_shape);
            titleView.setTextColor(getActivity().getThemeColor(R.color.ad_white));
        } else {
            titleView.setBackgroundColor(getActivity().getThemeColor(R.color.ad_white));
            titleView.setTextColor(activity.getThemeColor(R.color.ad_text_grey));
        }
    }

    @Override
    public void initViews() {

    }

}
