/*
 * Builds a recommended-app row with a label strip on top: a single-line title on a white band,
 * followed by the header, inner list and extra area that AppItemView builds. createViews is
 * replaced so the strip can go first, and the row keeps its own root, which getRootView returns.
 * bindAppInfo fills in the label. bindTitleClick makes the label dispatch the banner's label
 * action when the banner has one.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;

public class AppTitleItemView extends AppItemView {

    /**
     * The row's own root, built in createViews. AppItemView's rootLayout is not created here,
     * because createViews is overridden without calling super.
     */
    private LinearLayout root;
    private View contentView;

    private TextView titleView;

    @Override
    public void bindData(Object data) {
        bindAppInfo((SingleColumnsBanner) data);
    }

    public AppTitleItemView(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data,
                            boolean showIndexer, boolean showBar, ListItemController adapter) {
        super(activity, parent, data, showIndexer, showBar, adapter);
    }

    @Override
    public void createViews(final MarketBaseActivity activity) {
        root = new LinearLayout(activity) {

            private boolean layoutDone = false;

            @Override
            public void requestLayout() {
                // Once the first layout pass has run, layout requests are dropped while lockLayout
                // is in effect. Before that pass, or after unlockLayout, they pass through.
                if (!layoutDone || !layoutLocked) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // The flag is set before the super call, so requests made during this pass are
                // already subject to the lock.
                layoutDone = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The strip, the header, the inner list and the optional extra area are stacked top to
        // bottom. headerLayout is assigned here so that bindItem can attach its click handler.
        contentView = createTitleLayout();
        root.addView(contentView, contentParams);

        headerLayout = createHeaderLayout();
        headerLayout.setBackgroundDrawable(getActivity().getThemeDrawable(2131230852));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(headerLayout, headerParams);

        View innerView = createInnerList();
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(innerView, innerParams);

        View extraView = createExtraView();
        if (extraView != null) {
            LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            root.addView(extraView, extraParams);
        }
    }

    @Override
    protected LinearLayout createHeaderLayout() {
        LinearLayout ll = super.createHeaderLayout();
        int defaultPadding = getActivity().getDimenPixelSize(2131165346);
        // Keeps AppItemView's horizontal header but drops its top padding, leaving padding on the
        // sides only.
        ll.setPadding(defaultPadding, 0, defaultPadding, 0);
        return ll;
    }

    @Override
    protected View createInnerList() {
        // The cast requires the inner list's root view to be a LinearLayout.
        return (LinearLayout) super.createInnerList();
    }

    @Override
    public View getRootView() {
        return root;
    }

    public View createTitleLayout() {
        LinearLayout headerView = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        titleView = new TextView(getActivity());
        int padding = getActivity().getDimenPixelSize(2131165346);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.isDuplicateParentStateEnabled();
        titleView.setTextColor(getActivity().getThemeColor(2131099890));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getThemeDimenPixelSize(2131166023));
        titleView.setBackgroundDrawable(getActivity().getThemeDrawable(2131230852));
        headerView.addView(titleView, params);

        // The strip itself is white, while the label uses the same themed background drawable as
        // the header.
        headerView.setBackgroundColor(Color.WHITE);

        return headerView;
    }

    @Override
    public void bindAppInfo(final SingleColumnsBanner banner) {
        super.bindAppInfo(banner);
        if (titleView != null) {
            // The " >" suffix is added only when the banner has a label launch target, the same
            // condition under which bindTitleClick attaches a listener. The titleView check skips
            // binding made before createTitleLayout has built the label.
            if (banner.getLabelLaunchInfo() != null) {
                titleView.setText(banner.getLabelStr()+" >");
            } else {
                titleView.setText(banner.getLabelStr());
            }
        }
    }

    @Override
    public int getItemHeight() {
        // Reports only the height of the label strip, not the whole row; this is 0 before layout.
        return contentView.getHeight();
    }

    public void bindTitleClick(final SingleColumnsBanner banner) {
        if (titleView != null) {
            if (banner.getLabelLaunchInfo() != null) {
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (banner != null) {
                            if (!ViewUtils.isRepeatedClick(500)) {

                                // Label clicks are also ignored within 500 ms of the previous one.
                                // They report the fixed stat id 131100 and dispatch the label
                                // launch info with 27, whereas header clicks use getStatId(0) and
                                // choose their value by selection.
                                StatsReporter.report(131100L);
                                AdStatistics.getInstance().reportClicked(banner);
                                banner.setBaseInfo((BaseInfo) banner.getLabelLaunchInfo());

                                ActionDispatcher.getInstance().dispatch(
                                        banner.getLabelLaunchInfo(),
                                        getPosition(),
                                        getActivity(),
                                        27,
                                        banner.getSource());
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onShow() {
        // Adds nothing beyond AppItemView's onShow.
        super.onShow();
    }

}
