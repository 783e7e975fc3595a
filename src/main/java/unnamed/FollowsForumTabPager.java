/*
 * Shows two tab pages, followed items first and forums second, each backed by a list that a
 * MarketListView adapter displays. fetchTabData fills one of those lists with a
 * FollowAppListProtocol request, and onPageTouch calls it for page 0 or 1, reporting success on
 * status 200 or 204. hasPageData reads the same lists, onStop clears them and releases the views
 * and adapters, and refresh re-registers any adapters still held.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

public class FollowsForumTabPager extends BaseRankGroup {

    /**
     * The order of this array sets the page order, index 0 for follows and 1 for forums;
     * getPageCount returns its length, 2.
     */
    private static int[] tabTitleIds;

    static {
        tabTitleIds = new int[]{
                R.string.follows_title_txt,
                R.string.forum_title_txt
        };
    }

    private List<FollowsInfo> follows;
    private List<ForumInfo> forums;

    private MarketListView followsListView;
    private MarketListView forumListView;


    private FollowsListAdapter followsAdapter;
    private ForumFollowAdapter forumAdapter;

    /**
     * currentName is not stored. The lists are created only here and never reassigned, so the
     * adapters, hasPageData and onStop always work with non-null lists.
     */
    public FollowsForumTabPager(MarketBaseActivity context, boolean onFirstUseCreateView, String currentName) {
        super(context, onFirstUseCreateView, false);

        follows = new ArrayList<FollowsInfo>();
        forums = new ArrayList<ForumInfo>();
    }

    public int getLaunchTabIndex() {
        return 0;
    }

    @Override
    public void onPageSelected(int nDynamicType) {

        super.onPageSelected(nDynamicType);
    }


    @Override
    public int getPageCount() {
        return tabTitleIds.length;
    }

    @Override
    public CharSequence getTabTitle(int i) {
        // i must be 0 or 1, or the array lookup throws.
        return getActivity().getResString(tabTitleIds[i]);
    }


    @Override
    public void loadPage(int nDynamicType) {

    }

    public int fetchTabData(int dir) {

        FollowAppListProtocol ft = new FollowAppListProtocol(getActivity());
        ft.setPath(StatsReporter.getPath());

        ft.setParams(0, 20, dir);
        // dir is passed to the request and also picks the output list: 1 fills follows, and any
        // other value, including the 2 sent by onPageTouch, fills forums.
        if (dir == 1) {
            ft.setOutput(follows);
        } else {
            ft.setOutput(forums);
        }
        int result = ft.request();

        return result;
    }


    @Override
    public void scrollToTop(int currentPosition) {

    }

    @Override
    public boolean onPageTouch(int currentPosition, View root) {
        // A null root or a position other than 0 or 1 makes no request and returns false.
        if (root != null) {
            if (currentPosition == 0) {
                int respondCode = fetchTabData(1);
                // 204 also counts as success, so a reply with no content still returns true.
                if (respondCode == 200 || respondCode == 204) {
                    return true;
                }
            } else if (currentPosition == 1) {
                int respondCode = fetchTabData(2);
                if (respondCode == 200 || respondCode == 204) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public boolean hasPageData(int nDynamicType) {

        switch (nDynamicType) {
            case 0:
                return follows != null && follows.size() > 0;
            case 1:
                return forums != null && forums.size() > 0;
            default:
                // Page indexes other than 0 and 1 defer to the superclass.
                return super.hasPageData(nDynamicType);
        }
    }

    @Override
    protected void onRetry() {
        // getLaunchTabIndex returns 0 here, so a retry reselects the first tab unless a subclass
        // overrides it.
        if (getLaunchTabIndex() == 0) {
            setTabSelected(0, false);
        } else if (getLaunchTabIndex() == 1) {
            setTabSelected(1, false);
        }
    }

    @Override
    public View createPageView(int pageIndex) {

        switch (pageIndex) {
            case 0: {
                followsListView = new MarketListView(getActivity());
                // The adapter receives the same follows list instance that fetchTabData fills.
                followsAdapter = new FollowsListAdapter(getActivity(), follows, followsListView);
                followsListView.setAdapter(followsAdapter);
                return followsListView;
            }
            case 1: {
                forumListView = new MarketListView(getActivity());
                forumAdapter = new ForumFollowAdapter(getActivity(), forums, forumListView, true);
                forumListView.setAdapter(forumAdapter);
                return forumListView;
            }
            default:
                return null;
        }

    }


    @Override
    public long getPageId(int index) {
        // Any index other than 0 gets the second page's id.
        if (index == 0) {
            return 12582913L;
        }
        return 12582914L;
    }

    @Override
    public long getRootUiNode() {
        return 12582912L;
    }

    @Override
    public long getItemId2(int index) {
        if (index == 0) {
            return 12845056L;
        }
        return 12910592L;
    }

    public void clearTabData(int index) {
        // Indexes other than 0 and 1 are ignored.
        if (index == 0 && follows != null) {
            follows.clear();
        } else if (index == 1 && forums != null) {
            forums.clear();
        }
    }


    @Override
    public void refresh() {
        super.refresh();
        if (followsAdapter != null) {
            getActivity().registerAdapter(followsAdapter);
        }
        if (forumAdapter != null) {
            getActivity().registerAdapter(forumAdapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The lists are cleared but kept, while the views and adapters are set to null;
        // createPageView builds new ones the next time it is called.
        follows.clear();
        forums.clear();
        followsListView = null;
        forumListView = null;
        if (followsAdapter != null) {
            followsAdapter.unregisterListeners();
            followsAdapter = null;
        }
        if (forumAdapter != null) {
            // The two adapters are released differently: the follows adapter unregisters its own
            // listeners, and the forum adapter is removed from AppManager's listeners.
            AppManager.getInstance((Context) getActivity()).unregisterListener(forumAdapter);
            forumAdapter = null;
        }
    }
}
