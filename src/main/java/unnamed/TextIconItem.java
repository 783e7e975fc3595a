/*
 * Shows a text row with a title, an icon, a close button and a separator, bound to a String. A tap
 * on the close button goes to the ItemActionListener if one is set, and the setters only change
 * views found in the constructor.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class TextIconItem extends BaseItem implements PageRootView {
    private ItemActionListener listener;
    private View rootView;
    private TextView titleView;
    private ImageView iconView;
    private ImageView closeButton;
    private View separatorView;

    /**
     * Casts to String, so binding any other type throws ClassCastException. setData then calls
     * super.bind, which skips this override and so avoids calling itself.
     */
    @Override
    public void bind(Object data) {
        setData((String) data);
    }

    public TextIconItem(MarketBaseActivity activity, String data) {
        super(activity, data);
        rootView = findViewById2(2131427625);
        titleView = ((TextView) rootView.findViewById(2131297929));
        iconView = ((ImageView) rootView.findViewById(2131297007));
        // The icon starts with a theme drawable as its background; setIcon replaces that
        // background rather than setting an image.
        iconView.setBackgroundDrawable(getActivity().getThemeDrawable(2131231536));
        closeButton = ((ImageView) rootView.findViewById(2131296992));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(TextIconItem.this);
                }
            }
        });
        separatorView = rootView.findViewById(2131296782);
    }

    public void setData(String data) {
        super.bind(data);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onShow() {
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setIcon(Drawable icon) {
        if (iconView != null) {
            iconView.setBackgroundDrawable(icon);
        }
    }

    /**
     * Hiding uses GONE, so the separator's space is removed as well.
     */
    public void setSeparatorVisible(boolean visible) {
        if (separatorView != null) {
            int i = visible ? View.VISIBLE : View.GONE;
            separatorView.setVisibility(i);
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getRootView() {
        return this.rootView;
    }

    public static interface ItemActionListener {
        public abstract void onAction(TextIconItem textIconItem);
    }
}
