/*
 * Builds a header from a banner and a root section. build creates a vertical layout with one
 * TextView per app name in the root section, plus a separate title TextView holding the banner's
 * name. Callers read the results from the public fields rootView, bannerView and headerData. Of
 * the constructor's arguments, only context, banner and rootSection are kept.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.adapter.RecommendAdapter;

import java.util.List;

/** The header above the recommended apps: the banner's name and the root section's apps. */
public class RecommendHeader {
    private final Context context;
    private final RecommendBanner banner;
    private final RecommendSection rootSection;
    public View bannerView;
    public View rootView;
    public Object headerData;

    public RecommendHeader(Context context, PinnedListView listView, RecommendBanner banner, List topics,
            RecommendSection rootSection, RecommendAdapter adapter, boolean showTopics) {
        this.context = context;
        this.banner = banner;
        this.rootSection = rootSection;
    }

    public void build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (banner != null) {
            TextView title = new TextView(context);
            title.setText(banner.info.getName());
            bannerView = title;
        }
        if (rootSection != null) {
            for (ListItem item : rootSection.getItems()) {
                TextView line = new TextView(context);
                line.setText(item.app.name);
                layout.addView(line);
            }
        }
        headerData = rootSection;
        rootView = layout;
    }

    /**
     * Needs build to have run first, because rootView stays null until then.
     */
    public void resume() {
        rootView.requestLayout();
    }

    /**
     * Clears only bannerView; rootView and headerData keep their values.
     */
    public void release() {
        bannerView = null;
    }
}
