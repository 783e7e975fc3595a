/*
 * An app download row whose leading view is a one-line centered text label; the constructors only
 * pass their arguments to the base class.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class TextLabelItem extends AppDownloadItem {

    /**
     * Null until createLeadingView runs, and setLabelText does nothing before then.
     */
    private TextView label;

    public TextLabelItem(MarketBaseActivity activity, ListItemController callback, AppInfo info) {
        super(activity, callback, info);
    }

    public TextLabelItem(MarketBaseActivity activity, ListItemController callback, AppInfo info,
            boolean showChartText) {
        super(activity, callback, info, showChartText);
    }

    public TextLabelItem(MarketBaseActivity activity, ListItemController callback, AppInfo info,
            int deleteImageResId, List<Long> selectedIds) {
        super(activity, callback, info, deleteImageResId, selectedIds);
    }

    public void setLabelText(CharSequence content) {
        if (label != null) {
            // Setting text can request a layout, so it runs between the inherited lockLayout and
            // unlockLayout calls.
            lockLayout();
            label.setText(content);
            unlockLayout();
        }
    }

    @Override
    public View createLeadingView() {
        label = new TextView(getActivity());
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenPixelSize(R.dimen.multiple_package_text_size));
        label.setTextColor(getActivity().getThemeColor(R.color.list_app_version_color));
        label.setGravity(Gravity.CENTER);
        // Fixes the label's height at exactly one line of text.
        label.setLines(1);

        return label;
    }
}
