/*
 * Shows one action tag as an inflated label with an optional corner icon. bindData runs from the
 * constructor and sets the tag title and color. When the tag has a corner icon URL, it also asks
 * ImageLoader4 to fetch it, with this object as the callback. The callback methods supply
 * placeholder drawables, accept only the current corner URL and put the loaded drawable into the
 * icon view. setSelectedState swaps the label background between two drawables.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.ActionTagInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class TagItemView extends BaseItem<ActionTagInfo> implements ImageLoader4.ImageCallback, ItemView {

    private LayoutInflater inflater;

    private RelativeLayout rootLayout;
    /**
     * Field initializers run after the super constructor and before the constructor body, so both
     * paddings are ready when initViews35 applies them.
     */
    private int horizontalPadding = activity.getThemeDimenPixelSize(2131166007);
    private int verticalPadding = activity.getThemeDimenPixelSize(2131166008);
    private TextView labelText;
    private ImageView iconView;
    private ImageLoader4 imageLoader;

    public TagItemView(MarketBaseActivity activity, ActionTagInfo acTagInfo) {
        super(activity, acTagInfo);
        imageLoader = ImageLoader4.getInstance(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews35();
    }

    private void initViews35() {
        rootLayout = (RelativeLayout) inflater.inflate(2131427653, null);
        labelText = (TextView) rootLayout.findViewById(R.id.label_text);
        labelText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        iconView = (ImageView) rootLayout.findViewById(R.id.icon_image);
        bindData();
    }

    public void bindData() {
        if (getData3() == null) {
            return;
        }
        ActionTagInfo taginfo = getData3();
        labelText.setText(taginfo.getTagTitle());
        // Without a corner icon URL no load is started, and the icon view keeps whatever the
        // inflated layout shows.
        if (taginfo.getCornerIconUrl() != null) {
            onShow();
        }
        String color = taginfo.getTagColor();
        if (color != null) {
            // A color string that Color.parseColor rejects, such as a misspelled name, falls back
            // to black; a null color leaves the layout's text color.
            try {
                labelText.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                labelText.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public Drawable getErrorDrawable(Object param) {
        return DrawableCache.getSmallDrawable(param);
    }

    @Override
    public Drawable getLoadingDrawable(Object param) {
        if (param == null) {
            return null;
        }
        // The cache key is the decimal string of the URL's hashCode; a cached icon under that key
        // is used first, and only otherwise is loadUrlDrawable called with the same key and the
        // URL.
        String id = String.valueOf(param.hashCode());
        Drawable d = ImageLoader4.loadIcon(getActivity6(), id, false);
        if (d != null) {
            return d;
        }
        return ImageLoader4.loadUrlDrawable(getActivity6(), id, (String) param, false);
    }

    @Override
    public boolean needsLoad(Object param) {
        // Only a result for the tag's current corner URL is accepted.
        if (param.equals(getData3().getCornerIconUrl())) {
            return true;
        }
        return false;
    }

    @Override
    public void showDrawable(Object param, Drawable drawable) {
        if (param == null) {
            return;
        }
        DrawableCache.putSmallDrawable(param, drawable);
        DrawableCache.recycleSmallDrawable(drawable);
        iconView.setImageDrawable(drawable);
    }

    @Override
    public void onShow() {
        // Cancelling first drops any pending request for this URL and callback before a new
        // display starts.
        imageLoader.cancel(getData3().getCornerIconUrl(), this);
        imageLoader.display(getData3().getCornerIconUrl(), this);
    }

    @Override
    public void initViews() {
        imageLoader.cancel(getData3().getCornerIconUrl(), this);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void setSelectedState(boolean checked) {
        if (checked) {
            labelText.setBackgroundResource(2131231021);
        } else {
            labelText.setBackgroundResource(2131231019);
        }
        // The padding is set again because setting a background that has its own padding replaces
        // the view's padding.
        labelText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

}
