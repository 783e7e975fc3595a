/*
 * Builds a banner-style recommended-app row. It keeps AppItemView's behaviour but swaps the
 * horizontal icon-and-text header for a vertical one: a single-line title row above a full-width
 * image area. It also leaves out the extra area below the inner list. Both constructors pass
 * straight to AppItemView, whose createViews calls these two overrides while building the row.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;

public class AppBannerItemView extends AppItemView {

    public AppBannerItemView(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data,
                             boolean showIndexer, boolean showBar, ListItemController adapter) {
        super(activity, parent, data, showIndexer, showBar, adapter);
    }

    public AppBannerItemView(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data,
                             ViewGroup.LayoutParams params, boolean showIndexer, boolean showBar,
                             ListItemController adapter) {
        super(activity, parent, data, params, showIndexer, showBar, adapter);
    }

    @Override
    protected LinearLayout createHeaderLayout() {
        LinearLayout h = new LinearLayout(activity);
        h.setOrientation(LinearLayout.VERTICAL);
        int padding = getActivity().getDimenPixelSize(2131165346);
        // The 7 dp bottom padding separates the image from the inner list. There is no top padding
        // because the title row below has a fixed height of its own.
        h.setPadding(padding, 0, padding, activity.dpToPx(7f));

        RelativeLayout titleContainer = new RelativeLayout(getActivity());

        int titleHeight = getActivity().getDimenPixelSize(2131165350);
        h.addView(titleContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        titleText = new TextView(getActivity());
        titleText.setId(R.id.title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(2131165648));
        titleText.setTextColor(getActivity().getThemeColor(2131099859));

        titleText.setSingleLine();
        titleText.setGravity(Gravity.BOTTOM);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The title is vertically centred in the fixed-height row and cut to one line with a
        // trailing ellipsis, so a long title never changes the row height.
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleContainer.addView(titleText, rp);

        // 图标
        RelativeLayout iconContainer = new RelativeLayout(getActivity());
        iconFrame = new ImageFrame(getActivity());
        // The frame, the GIF view and the placeholder overlap in one container, so whichever of
        // them is visible fills the same image slot.
        iconContainer.addView(iconFrame);
        gifIcon = new GifImageView(getActivity());
        iconContainer.addView(gifIcon);
        ImageView errorView = this.createPlaceholder();
        iconContainer.addView(errorView);

        int w = getActivity().getScreenWidth() - padding * 2;
        // The image height is a fixed fraction of the padded screen width, which keeps one aspect
        // ratio on every screen. For example, a 1080 px screen with 40 px padding gives w = 1000
        // and h2 = 270.
        int h2 = (int) (w * 0.27046785f);
        h.addView(iconContainer, new LinearLayout.LayoutParams(w, h2));

        return h;
    }

    @Override
    protected View createExtraView() {
        // Returning null makes createViews skip the extra section. extraContainer is then never
        // created for this row, and hasExtraChildren stays false.
        return null;
    }
}
