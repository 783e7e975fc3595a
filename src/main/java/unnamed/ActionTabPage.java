/*
 * Builds a two-tab loading page where each tab is backed by its own ActionListPanel, with page
 * count and tab titles both derived from the static tabNames array. onLoadPage sends a tab
 * position to the matching panel's loadData along with tabType2, and createPageView hands back
 * that panel's view. onTabSelected records selectTabIndex, which hasSelectedTabContent later
 * reads. launchTabIndex decides which tab onRetry reselects. refresh and onStop both sweep every
 * panel, unregistering adapters or releasing resources.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.ActionListWithTabActivity;

public class ActionTabPage extends LoadingPage {
    private static String[] tabNames = null;

    static {
        tabNames = new String[] {"热门活动", "游戏预约"};
    }

    private String title;
    private long actionId;
    private int pageType;
    private String category;
    protected int selectTabIndex = -1;
    protected int launchTabIndex = -1;

    private int tabType2 = 0;

    private ActionListPanel[] tabViews;

    public ActionTabPage(ActionListWithTabActivity activity, boolean loadImmediately, String title,
                         long actionId, int pageType, int tabType2, String category, int launchTabIndex) {
        // The flag passed up is false only when pageType is 1 and launchTabIndex is 0; for
        // example, pageType 1 with launchTabIndex 1 passes true.
        super(activity, loadImmediately, pageType != 1
                || launchTabIndex != 0);
        this.title = title;
        this.actionId = actionId;
        this.pageType = pageType;
        this.tabType2 = tabType2;
        this.category = category;
        this.launchTabIndex = launchTabIndex;
        // The array is sized from tabNames, which holds two entries, and the two assignments below
        // fill exactly those two slots, so a third name would leave a null panel.
        tabViews = new ActionListPanel[getTabNames().length];
        tabViews[0] = new ActionListPanel(activity, this.pageType);
        tabViews[1] = new ActionListPanel(activity, this.pageType);
    }

    public int getSelectTabIndex() {
        return selectTabIndex;
    }

    public int getLaunchTabIndex() {
        return launchTabIndex;
    }

    @Override
    public void onTabSelected(int index) {
        super.onTabSelected(index);
        selectTabIndex = index;

    }

    @Override
    public int getPageCount() {
        return getTabNames().length;
    }

    @Override
    public CharSequence getTabTitle(int index) {
        return getTabNames()[index];
    }

    public String[] getTabNames() {
        return tabNames;
    }

    @Override
    public boolean onLoadPage(int position, View view) {
        // Rejects positions past the last panel: with two panels, position 2 gives 1 < 2 and
        // returns false without loading.
        if (view == null || tabViews == null || tabViews.length - 1 < position) {
            return false;
        }

        switch (position) {
            case 0:
                // Each panel receives the shared tabType2 plus its own tab index as the second
                // argument.
                return  tabViews[0].loadData(tabType2, 0);
            case 1:
                return  tabViews[1].loadData(tabType2, 1);
        }
        return false;
    }

    @Override
    protected void onRetry() {
        // Retry reselects the launch tab with false as the second argument; any launch index other
        // than 0 or 1, including the default -1, does nothing.
        if (getLaunchTabIndex() == 0) {
            setTabSelected(0, false);
        } else if (getLaunchTabIndex() == 1) {
            setTabSelected(1, false);
        }
    }

    @Override
    public View createPageView(int pageIndex) {
        // Same bound check as onLoadPage, returning null instead of indexing past the array.
        if (tabViews == null || tabViews.length - 1 < pageIndex) {
            return null;
        }
        return tabViews[pageIndex].getView();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Null slots are skipped so a partly filled array does not throw.
        if (tabViews != null && tabViews.length > 0) {
            for (int i = 0; i < tabViews.length; i++) {
                if (tabViews[i] != null) {
                    tabViews[i].unregisterAdapter();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (tabViews != null && tabViews.length > 0) {
            for (int i = 0; i < tabViews.length; i++) {
                if (tabViews[i] != null) {
                    tabViews[i].releaseResources();
                }
            }
        }
    }

    public boolean hasSelectedTabContent() {
        // True only when the selected tab's panel exists and reports isReady; an index of -1 falls
        // to the else branch and fails the equality check there, returning false.
        if (tabViews != null && tabViews.length >= getTabNames().length) {
            if (getSelectTabIndex() == 0) {
                if (tabViews[0] != null && tabViews[0].isReady()) {
                    return true;
                }
            } else {
                if (tabViews[1] != null && getSelectTabIndex() == 1) {
                    if (tabViews[1].isReady()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPageShown(int pageIndex) {

    }

    @Override
    public long getPageId(int pageIndex) {
        // The page id and the root node return the same constant for every page index.
        return 1441792;
    }

    @Override
    public long getRootUiNode() {
        return 1441792;
    }

    @Override
    public long getItemId2(int pageIndex) {
        // Per-tab item ids exist only for indexes 0 and 1; any other index yields 0.
        if (pageIndex == 0) {
            return 1441796;
        } else if (pageIndex == 1) {
            return 1441797;
        }
        return 0;
    }

	@Override
	public void scrollToTop(int index) {
		
	}

}
