/*
 * An AppProgressItem row whose icon container is re-added to its content container, centered
 * vertically with a 12dp left margin, and whose content right padding is 12dp.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * 图标容器带左边距重新摆放的应用条目
 */
public class AppTagRow extends AppProgressItem {

    public AppTagRow(MarketBaseActivity context, AdapterHost host, AppInfo appInfo, int position, int reportId, List<Long> reportSourceIds) {
        super(context, host, appInfo, position, reportId, reportSourceIds);
        // Runs after the superclass constructor so the containers it moves already exist.
        initState();
    }

    @Override
    public int getContentRightPadding() {
        return getActivity6().dpToPx(12);
    }


    public void initState() {
        RelativeLayout container = getContentContainer();
        RelativeLayout iconContainer = getIconContainer();
        View buttonContainer = getFadeImageView();

        container.removeView(iconContainer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getIconSize(), getIconSize());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(getActivity6().dpToPx(12), 0, 0, 0);
        // Re-adding appends the icon container last, so it would draw on top. bringToFront then
        // puts the fade image view back above it.
        container.addView(iconContainer, params);
        buttonContainer.bringToFront();
    }

}
