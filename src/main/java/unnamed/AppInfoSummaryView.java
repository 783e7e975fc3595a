/*
 * Adds a three-line status area to a download item: createLeadingView looks up a RelativeLayout by
 * id and caches its status, title and detail TextViews, and each setter then changes the text,
 * colour or visibility of one of those views. Each setter does nothing while its view is still
 * null, which is the case until createLeadingView has assigned it. Every change that does run is
 * wrapped in a beginUpdate/endUpdate pair.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class AppInfoSummaryView extends AppDownloadItem {

    private RelativeLayout rootLayout;

    private TextView titleStatusView;

    private TextView detailStatusView;

    private TextView appStatusView;

    public AppInfoSummaryView(MarketBaseActivity activity, AdapterHost pageHost,
            AppInfo data) {
        super(activity, pageHost, data);
    }

    public AppInfoSummaryView(MarketBaseActivity activity,
            AdapterHost pageHost, AppInfo data, boolean drawActionSeperator) {
        super(activity, pageHost, data, drawActionSeperator);
    }

    /**
     * The width is read from a theme dimension on the activity, so it follows the activity's
     * active theme rather than a fixed pixel value.
     */
    @Override
    public int getActionWidth() {
        return getActivity6().getThemeDimenPixelSize(2131165746);
    }

    @Override
    protected int getActionRightPadding() {
        return 0;
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the title view keeps its space in the layout.
     */
    public void setStatusVisible(boolean visibility) {
        if (titleStatusView != null) {
            beginUpdate();
            titleStatusView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    public void setTitleText(CharSequence title) {
        if (titleStatusView != null) {
            beginUpdate();
            titleStatusView.setText(title);
            endUpdate();
        }
    }

    /**
     * A null colorId leaves the current colour unchanged, though the beginUpdate/endUpdate pair
     * still runs; a non-null value is a resource id resolved through getColorRes.
     */
    public void setTitleColor(Integer colorId) {
        if (titleStatusView != null) {
            beginUpdate();
            if (colorId != null) {
                titleStatusView.setTextColor(getActivity6().getColorRes(colorId));
            }
            endUpdate();
        }
    }

    /**
     * Toggles appStatusView, the same view that setStatusText3 and setStatusColor write to; hidden
     * means INVISIBLE, so its space is kept.
     */
    public void setProgressVisible(boolean visibility) {
        if (appStatusView != null) {
            beginUpdate();
            appStatusView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }


    public void setStatusText3(CharSequence status){
        if (appStatusView != null) {
            beginUpdate();
            appStatusView.setText(status);
            endUpdate();
        }
    }

    public void setStatusColor(Integer colorId) {
        if (appStatusView != null) {
            beginUpdate();
            if (colorId != null) {
                appStatusView.setTextColor(getActivity6().getColorRes(colorId));
            }
            endUpdate();
        }
    }

    public void setDetailVisible(boolean visibility) {
        if (detailStatusView != null) {
            beginUpdate();
            detailStatusView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    public void setDetailText2(CharSequence detailText) {
        if (detailStatusView != null) {
            beginUpdate();
            detailStatusView.setText(detailText);
            endUpdate();
        }
    }

    public void setDetailColor(Integer colorId) {
        if (detailStatusView != null) {
            beginUpdate();
            if (colorId != null) {
                detailStatusView.setTextColor(getActivity6().getColorRes(colorId));
            }
            endUpdate();
        }
    }

    /**
     * Every setter depends on this having run, because it assigns all three TextViews from inside
     * the root layout; if the root lookup by id returns null, the following findViewById calls
     * fail with a NullPointerException.
     */
    @Override
    public View createLeadingView() {
        rootLayout = (RelativeLayout) findViewById2(2131427382);

        appStatusView = (TextView) rootLayout.findViewById(R.id.app_status);
        titleStatusView = (TextView) rootLayout.findViewById(R.id.app_title_status);
        detailStatusView = (TextView) rootLayout.findViewById(R.id.app_detail_status);

        return rootLayout;
    }

}
