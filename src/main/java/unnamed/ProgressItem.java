/*
 * Adapts the download-recommend row's progress area to viewType: types 0, 1 and 3 get a small
 * overlay bar, type 2 gets none, and other types keep the base layout. The remaining overrides set
 * sizes, colors and paddings for the row, scaling the icon and the title's top padding by
 * getScale(). setProgressTextColorState restyles the overlay bar for keys 0 to 2, and refreshState
 * is skipped entirely for type 2.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;

public class ProgressItem extends DownloadRecommendHolder {

    public ProgressItem(MarketBaseActivity activity, AppInfo info, ListItemController callback,
            boolean tagEnabled, int status) {
        super(activity, info, callback, tagEnabled, status);
    }

    @Override
    public View createProgressLayout() {
        if (viewType == 0
                || viewType == 1
                || viewType == 3) {
            return createOverlayLayout();
        } else if (viewType == 2) {
            return null;
        } else {
            return super.createProgressLayout();
        }
    }

    public View createOverlayLayout() {
        // A press on the row is not mirrored onto this layout: pressed=true is ignored while the
        // parent is pressed.
        RelativeLayout relativeLayout = new RelativeLayout(getContext()) {
            @Override
            public void setPressed(boolean pressed) {
                if (pressed) {
                    if ((getParent() instanceof View) && ((View)getParent()).isPressed()) {
                        return;
                    }
                }
                super.setPressed(pressed);
            }
        };

        // Assigning the inherited progressBar field lets setProgressTextColorState restyle this
        // bar later; resetProgress runs only after the assignment.
        progressBar = new MarketProgressBar(getActivity());
        progressBar.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.common_button));
        resetProgress();
        progressBar.setProgressTextSize(getActivity().getThemeDimenPixelSize(
                R.dimen.progress_status_text_size));
        progressBar.setProgressTextColor(getActivity().getThemeColorStateList(
                R.color.progress_bar_text_color));
        // The bar takes its drawable state from relativeLayout, which becomes the click target
        // below.
        progressBar.setDuplicateParentStateEnabled(true);

        // The bar is 50 dp wide, at the small progress-bar height, pinned to the bottom center of
        // the overlay.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(getBarWidth(),
                getActivity().getThemeDimenPixelSize(R.dimen.progress_bar_small_height));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        relativeLayout.addView(progressBar, rlp);
        relativeLayout.setOnClickListener(this);
        return relativeLayout;
    }

    public int getBarWidth() {
        return getActivity().dpToPx(50);
    }

    @Override
    public int getIconSize() {
        // Example: with dpToPx(50) = 100 and getScale() = 0.75 the icon is 75 px; the cast drops
        // any fraction.
        return (int) (getActivity().dpToPx(50) * getScale());
    }

    @Override
    public int getTitleTextSize() {
        return getActivity().getDimenPixelSize(2131165648);
    }

    @Override
    public int getTextColor() {
        // Uses the plain resource color rather than the theme color used elsewhere.
        return getActivity().getResources().getColor(R.color.main_title_color);
    }

    @Override
    public int getProgressWidth() {
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getProgressHeight() {
        return getActivity().dpToPx(30);
    }

    @Override
    public int getInfoHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public Drawable getInfoBackground() {
        return null;
    }

    @Override
    public int getTitlePaddingTop() {
        return (int) (super.getTitlePaddingTop() * getScale());
    }

    @Override
    public int getTitlePaddingBottom() {
        return 0;
    }

    @Override
    public void setProgressTextColorState(int key) {
        DetailThemeInfo detailThemeInfo = getActivity().getDetailTheme();
        // Restyling happens only without a detail theme or with theme type 0; any other theme
        // leaves the bar as it is.
        if (detailThemeInfo == null || detailThemeInfo.getThemeType() == 0) {
            Drawable bgDrawable = getActivity().getThemeDrawable(R.drawable.common_button);
            ColorStateList textColor =
                    getActivity().getThemeColorStateList(R.color.button_text_color);

            switch (key) {
                case 0:
                    bgDrawable = getActivity().getThemeDrawable(R.drawable.common_button);
                    textColor = getActivity().getThemeColorStateList(R.color.button_text_color);
                    break;

                case 1:
                    bgDrawable = getActivity().getThemeDrawable(R.drawable.common_uninstall);
                    textColor =
                            getActivity()
                                    .getThemeColorStateList(R.color.button_text_color_uninstall);
                    break;

                case 2:
                    bgDrawable = getActivity().getThemeDrawable(R.drawable.common_install);
                    textColor =
                            getActivity().getThemeColorStateList(R.color.progress_bar_text_color);
                    break;

                // Unknown keys keep the defaults set above, which are the same as case 0.
                default:
                    break;
            }

            // In this class progressBar is assigned only by createOverlayLayout, so it can be
            // unset for other view types.
            if (progressBar != null) {
                progressBar.setBackgroundDrawable(bgDrawable);
                progressBar.setProgressTextColor(textColor);
            }
        }
    }

    @Override
    public void refreshState(Integer newType) {
        // createProgressLayout builds no progress view for type 2, so state refreshes are skipped.
        if (viewType == 2)
            return;

        super.refreshState(newType);
    }
}
