/*
 * Builds a list row for one AreaItemInfo as a RelativeLayout holding a title of at most two lines
 * above a single-line subtitle, and returns that container from getRootView. Text is filled
 * through setTitle and setSubtitle, which StrategyListAdapter calls each time it binds a row;
 * refreshState and releaseResources do nothing.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AreaItemInfo;

public class StrategyItemView extends BaseItemView<AreaItemInfo> implements ItemView {

    private TextView subtitleView;
    private TextView titleView;
    private RelativeLayout container;
    public StrategyItemView(Context context) {
        super(context);
        container = new RelativeLayout(context);
        container.setBackgroundResource(R.drawable.strategy_item_bg);

        titleView = new TextView(context);
        titleView.setPadding(dpToPx(10), dpToPx(10), dpToPx(5), dpToPx(5));
        // The id lets the subtitle's RelativeLayout.BELOW rule refer to the title.
        titleView.setId(1);
        titleView.setTextColor(context.getResources().getColor(R.color.textcolor_detial_page));
        // Sizes are pixels from dpToPx, so the text scales with screen density but not with the
        // user's font scale setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
        titleView.setMaxLines(2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(titleView,layoutParams);

        subtitleView = new TextView(context);
        subtitleView.setPadding(dpToPx(10),dpToPx(5),dpToPx(5),dpToPx(12));
        subtitleView.setTextColor(0xff8a8a8a);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(11));
        subtitleView.setSingleLine();

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW,titleView.getId());
        container.addView(subtitleView, layoutParams);
    }

    /**
     * The list shows this container, so rows are styled and laid out through it rather than
     * through this object.
     */
    @Override
    public View getRootView() {
        return container;
    }


    public void setTitle(CharSequence title){
        titleView.setText(title);
    }
    public void setSubtitle(CharSequence subtitle){
        subtitleView.setText(subtitle);
    }

    @Override
    public void refreshState() {

    }

    @Override
    public void releaseResources() {

    }
}
