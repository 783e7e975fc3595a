/*
 * Builds a clickable row in code. The row shows a title, a value to the title's right and a
 * trailing text at the right edge, framed by one-pixel dividers at the top and bottom. The
 * constructor builds the views once. bind stores the listener and the shortcut that a click passes
 * on, and setTitle and setValue change the two texts later. A click before bind, or with a null
 * listener, does nothing.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class TitleValueItemView extends RelativeLayout {

    public interface ItemClickListener {
        void onItemClick(LotteryBannerView.ShortcutType shortcut);
    }

    private MarketBaseActivity activity;
    /**
     * Both fields are read only when a click happens, so bind may run after construction or again
     * to rebind a reused row.
     */
    private ItemClickListener clickListener;
    private LotteryBannerView.ShortcutType item;

    private TextView titleView;
    private TextView valueView;
    private View divider;
    /**
     * Reused scratch fields: each addView gets a fresh params object that is assigned just before
     * the call.
     */
    private RelativeLayout.LayoutParams rowParams;
    private LinearLayout.LayoutParams linearParams;

    public TitleValueItemView(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
        buildLayout();
    }

    public void bind(ItemClickListener listener, LotteryBannerView.ShortcutType shortcut) {
        this.clickListener = listener;
        this.item = shortcut;
    }

    private void buildLayout() {
        // click listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            }
        });

        // root container with top and bottom dividers
        RelativeLayout root = new RelativeLayout(activity);

        int dividerHeight = 1;

        // top divider
        divider = new View(activity);
        // The ids 1 and 2 let the content row anchor BELOW and ABOVE the two dividers; they only
        // need to be unique within root.
        divider.setId(1);
        divider.setBackgroundDrawable(activity.getDrawableById(2131231199));
        // Full width and exactly one pixel high. dividerHeight is raw pixels,
        // not dp.
        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        root.addView(divider, rowParams);

        // bottom divider
        View bottomDivider = new View(activity);
        bottomDivider.setId(2);
        bottomDivider.setBackgroundDrawable(activity.getDrawableById(2131231199));
        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bottomDivider, rowParams);

        // content row (title, value, trailing text)
        RelativeLayout content = new RelativeLayout(activity);
        int rightPadding = activity.getDimensionPixelOffset(2131165383);
        content.setBackgroundDrawable(activity.getDrawableById(2131230905));
        // No left or top padding, a dimension resource on the right, and 5dp at the bottom.
        content.setPadding(0, 0, rightPadding, activity.dipToPx(5.0F));
        // MATCH_PARENT height bounded by the two divider rules, so the content fills the space
        // between them.
        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowParams.addRule(RelativeLayout.BELOW, divider.getId());
        rowParams.addRule(RelativeLayout.ABOVE, bottomDivider.getId());
        root.addView(content, rowParams);

        // title text
        titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimensionPixelSize(2131165648));
        titleView.setTextColor(activity.getColorById(2131100112));
        // The title needs an id so that the value view can be placed RIGHT_OF it.
        titleView.setId(268435457);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("标题设置");
        // title background
        titleView.setBackgroundDrawable(activity.getDrawableById(2131231066));
        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        content.addView(titleView, rowParams);

        // value text
        valueView = new TextView(activity);
        // The value shows nothing until setValue is called.
        valueView.setText("");
        valueView.setGravity(Gravity.CENTER);
        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        // Leaves a 10dp gap between the title and the value.
        rowParams.leftMargin = activity.dipToPx(10.0F);
        content.addView(valueView, rowParams);

        // trailing text container
        LinearLayout arrowLayout = new LinearLayout(activity);
        arrowLayout.setOrientation(LinearLayout.HORIZONTAL);
        arrowLayout.setGravity(Gravity.CENTER);

        TextView arrowView = new TextView(activity);
        arrowView.setText(activity.getStringById(2131558591));
        arrowView.setIncludeFontPadding(false);
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimensionPixelSize(2131165325));
        // Clears the TextView background so that only the coloured text shows.
        arrowView.setBackgroundDrawable(null);
        arrowView.setTextColor(activity.getColorById(2131099861));
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowLayout.addView(arrowView, linearParams);

        // Pinned to the right edge; the content's right padding keeps it inset from the border.
        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        content.addView(arrowLayout, rowParams);

        // add root to parent
        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(root, rowParams);
    }

    public void setTitle(CharSequence text) {
        // titleView is assigned during construction, so after the constructor returns this check
        // always passes.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setValue(CharSequence text) {
        if (valueView != null) {
            valueView.setText(text);
        }
    }
}
