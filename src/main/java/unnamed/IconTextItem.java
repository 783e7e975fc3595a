/*
 * Builds a list row with a square icon centred vertically at the left and a one-line label to its
 * right, ellipsized at the end. The root view is the RelativeLayout built in the constructor.
 * setIcon, setText and setTextColor change the row afterwards, while onShow and initViews do
 * nothing.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

public class IconTextItem extends BaseItem<String> implements ItemView {

    protected RelativeLayout layout;
    private IconView icon;
    private TextView label;

    public IconTextItem(MarketBaseActivity activity, String data) {
        super(activity, data);
        // Builds the views in the constructor, so the setters below can be called right after
        // construction.
        buildLayout();
    }

    @Override
    public View getRootView() {
        return layout;
    }

    public void setIcon(Drawable iconDrawable) {
        icon.setForegroundDrawable(iconDrawable, false);
    }

    private void buildLayout() {
        layout = new RelativeLayout(getActivity6());
        icon = new IconView(getActivity6());
        icon.setId(R.id.item_icon);

        icon.setDefaultResource(R.drawable.icon_rounded_filter);
        // The default small icon is shown until a caller passes another one to setIcon.
        final Drawable drawable = getActivity6().getDrawableRes(R.drawable.icon_default_small);

        setIcon(drawable);

        label = new TextView(getActivity6());
        int pxSize = getActivity6().getThemeDimenPixelSize(R.dimen.page_title_size);
        // The size is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a second
        // time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // The theme colour is only the starting value; setTextColor replaces it.
        label.setTextColor(getActivity6().getThemeColor(R.color.default_infotext));
        label.setLines(1);
        label.setId(R.id.item_text);

        icon.setDefaultResource(R.drawable.icon_rounded_filter);
        pxSize = getActivity6().getThemeDimenPixelSize(R.dimen.icon_title_width);
        // The icon is a square whose side is the icon_title_width dimension.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pxSize, pxSize);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = getActivity6().getThemeDimenPixelSize(R.dimen.icon_title_pad);
        layout.addView(icon, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF works only because the icon was given an id above.
        lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = getActivity6().getThemeDimenPixelSize(R.dimen.icon_title_text_pad);
        layout.addView(label, lp);

        pxSize = getActivity6().getThemeDimenPixelSize(R.dimen.icon_title_vpad);
        // Equal top and bottom padding set the row's vertical spacing.
        layout.setPadding(0, pxSize, 0, pxSize);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void initViews() {
    }
}
