/*
 * A progress row whose icon is moved to a vertically centred spot with a 12dp left margin, and
 * which uses a 12dp right content padding.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class IconIndentRow extends AppProgressItem {

    public IconIndentRow(MarketBaseActivity activity, AdapterHost parent,
                         AppInfo info, int clientHeight, int clientWidth, List<Long> deleteIds) {
        super(activity, parent, info, clientHeight, clientWidth, deleteIds);
        // Runs after super, which supplies the content, icon and overlay views this method
        // rearranges.
        initState();
    }

    @Override
    public int getContentRightPadding() {
        return getActivity6().dpToPx(12.0F);
    }

    /** Re-adds the icon vertically centred with a left margin and keeps the overlay on top. */
    public void initState() {
        RelativeLayout content = getContentLayout();
        RelativeLayout iconLayout = getIconLayout();
        View overlay = getOverlayView();

        // Removing the icon and adding it back is how its LayoutParams are replaced.
        content.removeView(iconLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getIconSize(), getIconSize());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(getActivity6().dpToPx(12.0F), 0, 0, 0);
        content.addView(iconLayout, layoutParams);

        // addView puts the icon last, on top of the overlay, so the overlay is raised above it
        // again.
        overlay.bringToFront();
    }
}
