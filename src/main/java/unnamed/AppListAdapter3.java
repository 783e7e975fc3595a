/*
 * Card variant that changes only its sizing: both constructors pass every argument straight to
 * QuickEntryCard, and the two overrides read the icon and text sizes from the activity's theme
 * dimensions tab_item_icon_small and text_size_s.
 */
package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

public class AppListAdapter3 extends QuickEntryCard {
    public AppListAdapter3(MarketBaseActivity activity,
                           RecommendTabInfo info, AdapterHost host, boolean isClick) {
        super(activity, info, host, isClick);
    }
    public AppListAdapter3(MarketBaseActivity activity,
                           RecommendTabInfo info, AdapterHost host, boolean isClick, boolean needDownload) {
        super(activity, info, host, isClick, needDownload);
    }
    @Override
    public int getIconSize() {
        return getActivity().getThemeDimenPixelSize(R.dimen.tab_item_icon_small);
    }
    @Override
    public int getTextSize() {
        return getActivity().getThemeDimenPixelSize(R.dimen.text_size_s);
    }
}
