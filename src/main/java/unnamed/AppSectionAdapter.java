/*
 * Shows a paged list of app groups as sections with pinned headers, one countdown-style app row
 * per child, and an expanded row variant carrying a related-apps card. Pages come from a protocol
 * request whose stat info depends on the list type and on whether a header reset is pending.
 * Setting the reset flag in resetHeaderState and clearing it in the next requestPage makes only
 * that one request carry the refresh stat suffix. Whether a group's page index is 0 drives several
 * style choices: top versus full selector backgrounds, red countdown info text, and a visible
 * countdown.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class AppSectionAdapter extends AppListAdapter implements
        AbsListView.OnScrollListener {

    /**
     * Set by resetHeaderState and cleared by the next requestPage, so exactly one request after a
     * reset is tagged as a refresh.
     */
    private boolean pendingRefresh = false;

    /**
     * Last section bound into the pinned header; -1 matches no real section, so the first header
     * change always rebinds.
     */
    private int lastSection5 = -1;

    /**
     * Only the values 1 and 2 select overridden stat codes; any other value keeps the superclass
     * codes.
     */
    private int listType;

    /**
     * Prepended to every request's stat info; a refresh request appends a comma and a code to it.
     */
    private String trackingPrefix;

    public AppSectionAdapter(MarketBaseActivity activity,
            List<GenericList<AppInfo>> data, ListView listView, int listType,
            String trackingPrefix) {
        // Passes null as the last superclass argument and turns on pinned headers, which makes
        // onPinnedHeaderChanged get called.
        super(activity, data, listView, null);
        this.listType = listType;
        this.trackingPrefix = trackingPrefix;
        setPinnedHeaderEnabled(true);
    }

    @Override
    public CardHolder<GenericList<AppInfo>> createHeaderHolder() {
        // The header holder starts with an empty PagedList and collapsed; its real title and
        // extras are filled in later by onPinnedHeaderChanged.
        ItemLayoutHolder<GenericList<AppInfo>> itemLayoutHolder = new ItemLayoutHolder<GenericList<AppInfo>>(
                getMarketActivity(), new PagedList<AppInfo>());
        itemLayoutHolder.setExpanded(false);

        // Reads the first group, so at least one group must exist before the header is created.
        if (((PagedList<AppInfo>) getGroupList().get(0)).getPageIndex() == 0) {
            itemLayoutHolder.setTextBackground(getMarketActivity().getDrawableById(R.drawable.list_top_selector));
        } else {
            itemLayoutHolder.setTextBackground(getMarketActivity().getDrawableById(R.drawable.list_full_selector));
        }

        itemLayoutHolder.setMargins(getMarketActivity().getDimensionById(R.dimen.cardlayout_margin),
                getMarketActivity().getDimensionById(R.dimen.display_padding));

        itemLayoutHolder.setTextColor(getMarketActivity().getColorById(R.color.very_light_black));

        return itemLayoutHolder;
    }

    @Override
    protected int requestPage(List<GenericList<AppInfo>> jsInfoList,
            int pageSize, int pageOrder) {
        FirstReleaseListProtocol protocol = new FirstReleaseListProtocol(getMarketActivity());
        // Example: with listType 1 and prefix "P", a refresh sends "P,36700165". With another list
        // type during a refresh, no stat info is set, but the flag is still cleared.
        if (pendingRefresh) {
            // a refresh carries an extra stat code after the prefix
            if (listType == 1) {
                protocol.setStatInfo(trackingPrefix + ",36700165");
            } else if (listType == 2) {
                protocol.setStatInfo(trackingPrefix + ",37748741");
            }
            pendingRefresh = false;
        } else {
            protocol.setStatInfo(trackingPrefix);
        }

        // Returns whatever the protocol request returns, with pages written into the list passed
        // in.
        return protocol.setInput(pageSize, pageOrder, listType).setOutput(jsInfoList).request();
    }

    @Override
    protected void resetHeaderState() {
        // The flag is raised before the superclass reset so that any request it starts is already
        // tagged as a refresh.
        pendingRefresh = true;

        super.resetHeaderState();
    }

    @Override
    protected int mergeItems(GenericList<AppInfo> a, GenericList<AppInfo> b) {
        // Appends the new group's items onto the existing group and reports the new group's total
        // count, not the merged size.
        a.addAll(b.getList());

        return b.getTotalCount();
    }

    @Override
    public boolean isSameItem(GenericList<AppInfo> a, GenericList<AppInfo> b) {
        // A null on either side counts as the same item, so the key is compared only when both are
        // present.
        if (a == null || b == null) {
            return true;
        }
        return a.getKey().equals(b.getKey());
    }

    @Override
    protected int getStatCode(int index) {
        int recommendStatCode = super.getStatCode(index);
        // Only recommend positions 0, 5 and 8 get list-type-specific codes; every other index
        // keeps the superclass value.
        switch (index) {
        case 0:
            if (listType == 1) {
                recommendStatCode = 36700162;
            } else if (listType == 2) {
                recommendStatCode = 37748738;
            }
            break;
        case 5:
            if (listType == 1) {
                recommendStatCode = 36700163;
            } else if (listType == 2) {
                recommendStatCode = 37748739;
            }
            break;
        case 8:
            if (listType == 1) {
                recommendStatCode = 36700164;
            } else if (listType == 2) {
                recommendStatCode = 37748740;
            }
            break;
        }

        return recommendStatCode;
    }

    @Override
    protected int getRequestStatCode() {
        // For list types 1 and 2 the superclass code is replaced outright; otherwise it passes
        // through unchanged.
        int requestStatCode = super.getRequestStatCode();
        if (listType == 1) {
            requestStatCode = 36700161;
        } else if (listType == 2) {
            requestStatCode = 37748737;
        }

        return requestStatCode;
    }

    @Override
    protected ItemView getSectionView(int section, int position,
            ItemView convertView) {
        ItemLayoutHolder<GenericList<AppInfo>> itemLayoutHolder;

        // A recycled holder keeps the group it was built with, but its title and background are
        // reset from the group at this position.
        if (convertView instanceof ItemLayoutHolder<?>) {
            itemLayoutHolder = (ItemLayoutHolder<GenericList<AppInfo>>) convertView;
        } else {
            itemLayoutHolder = new ItemLayoutHolder<GenericList<AppInfo>>(getMarketActivity(),
                    getGroupList().get(position));
        }

        itemLayoutHolder.setTitle(getGroupList().get(position).getKey());
        // A group on page index 0 gets the top selector and any later page gets the full selector,
        // matching the pinned header's rule.
        if (((PagedList<AppInfo>) getGroupList().get(position)).getPageIndex() == 0) {
            itemLayoutHolder.setTextBackground(getMarketActivity().getDrawableById(R.drawable.list_top_selector));
        } else {
            itemLayoutHolder.setTextBackground(getMarketActivity().getDrawableById(R.drawable.list_full_selector));
        }

        itemLayoutHolder.setMargins(getMarketActivity().getDimensionById(R.dimen.cardlayout_margin),
                getMarketActivity().getDimensionById(R.dimen.display_padding));

        itemLayoutHolder.setTextColor(getMarketActivity().getColorById(R.color.very_light_black));

        return itemLayoutHolder;
    }

    @Override
    protected ItemView getItemView(int parent, int child, int section,
            ItemView convertView) {
        Object itemObject = getChildObject(parent, child, section);
        // Children that are not AppInfo yield no view, so callers must handle a null return.
        if (!(itemObject instanceof AppInfo)) {
            return null;
        }

        AppInfo app = (AppInfo) itemObject;

        AppCountdownItem item;
        if (convertView instanceof AppCountdownItem) {
            item = (AppCountdownItem) convertView;
            item.setAppInfo(app);
        } else {
            item = new AppCountdownItem(getMarketActivity(), this, app);
            item.setItemListener(this);
        }
        // The row's position is the parent index, not the child index.
        item.setPosition(parent);
        bindItem(section, child, item, app);

        return item;
    }

    protected void bindItem(int parent, int child,
            AppCountdownItem appCountdownItem, AppInfo appInfo) {
        // The default description is set first so a recycled row never keeps a brief description
        // from an earlier app; page-index-0 groups then overwrite it.
        appCountdownItem.setDescription(appCountdownItem.getDefaultDescription());

        appCountdownItem.setTitle(appInfo.getName());

        appCountdownItem.refreshState();

        appCountdownItem.setSizeText(AppManager.getSizeStatusText(getMarketActivity(), appInfo.getFileSize(),
                appInfo.getPackageName(), appInfo.getVersionCode(), appInfo.getVersionName()));

        // The count is the raw number followed by the string resource, for example 1200 followed
        // by that text.
        appCountdownItem.setCountText(appInfo.getDownloadCount() + getMarketActivity().getStringById(R.string.times));

        // The second argument chooses which group's page index decides between the countdown style
        // and the plain style.
        if (((PagedList<AppInfo>) getGroupList().get(child)).getPageIndex() == 0) {
            appCountdownItem.setDescription(appInfo.getBriefDescription());
            appCountdownItem.setInfoText(appInfo.getFavoritesTimeText(), null);
            appCountdownItem.setInfoTextColor(getMarketActivity().getColorListById(R.color.common_red_color));
            appCountdownItem.setCountdownVisibility(View.VISIBLE);
        } else {
            appCountdownItem.setInfoText(appInfo.getBriefDescription(), null);
            appCountdownItem.setInfoTextColor(getMarketActivity().getColorListById(R.color.normal_black));
            appCountdownItem.setCountdownVisibility(View.GONE);
        }

        // Pulls the current download record for the package so the row's state matches any
        // download in progress.
        appCountdownItem.setDownloadInfo(DownloadManager.getInstance(getMarketActivity())
                .getDownloadInfo(appInfo.getPackageName()));
    }

    @Override
    protected void bindItemView(int position, AppDownloadItem item,
            AppInfo appInfo) {
    }

    /**
     * Only countdown rows are rebound; the position's section is passed as the group selector to
     * bindItem.
     */
    @Override
    protected void bindAppItem(int position, AppDownloadItem item,
            AppInfo appInfo) {
        if (item instanceof AppCountdownItem) {
            bindItem(position, getSectionForPosition(position),
                    (AppCountdownItem) item, appInfo);
        }
    }

    @Override
    protected ItemView getExpandedItemView(int parent, int child, int section,
            ItemView convertView) {
        Object itemObject = getChildObject(parent, child, section);
        if (!(itemObject instanceof AppInfo)) {
            return null;
        }

        AppInfo app = (AppInfo) itemObject;

        AppCountdownItem item;
        AppDownloadItem downloadItem;
        RelatedAppsCard relatedAppsScroller;
        // The reuse path keeps the existing related-apps card and only points it at the new app
        // and position.
        if (convertView instanceof AppDownloadItem) {
            item = (AppCountdownItem) convertView;
            downloadItem = item;

            item.setAppInfo(app);
            relatedAppsScroller = item.getRelatedAppsCard();
            relatedAppsScroller.setPosition(parent);
            relatedAppsScroller.setAppInfo(app);
        } else {
            item = new AppCountdownItem(getMarketActivity(), this, app);
            downloadItem = item;

            item.setItemListener(this);

            // A new row gets its own related-apps card, wired to this adapter for item and change
            // callbacks, and is seeded with the app's related apps.
            relatedAppsScroller = new RelatedAppsCard(getMarketActivity(), item, this, app);
            relatedAppsScroller.setPosition(parent);

            relatedAppsScroller.setChangeListener(this);

            item.setRelatedAppsCard(relatedAppsScroller);

            relatedAppsScroller.setRelatedApps(app.getRelatedApps());
        }

        // Expanded rows are marked non-expandable, so they cannot be expanded again.
        item.setExpandable(false);

        relatedAppsScroller.refresh();

        bindAppItem(parent, item, app);

	// measure the item once it has been laid out
	final AppDownloadItem item2 = downloadItem;
	// Waits 200 ms before reading the root view height into the inherited rootViewHeight, by which
	// time a real height is available.
	getMarketActivity().postDelayed(new Runnable() {
			@Override
			public void run() {
				rootViewHeight = item2.getRootView().getHeight();
			}
		}, 200L);

        return item;
    }

    @Override
    public void onPinnedHeaderChanged(View header, int position, int alpha) {
        if (header == null) {
            return;
        }
        if (header.getTag() instanceof ItemLayoutHolder<?>) {
            ItemLayoutHolder<GenericList<AppInfo>> headerViewHolder = (ItemLayoutHolder<GenericList<AppInfo>>) header
                    .getTag();
        	int section = getSectionForPosition(position);
	    // Title, expanded state and extras are rebound only when the section changes, which avoids
	    // work on every scroll step.
	    if (section != lastSection5) {
		    // The title is skipped when sectionList is null or the section is out of range, but
		    // the expanded state and extras are still set.
		    if (sectionList != null && section >= 0 && section < sectionList.size()) {
			    headerViewHolder.setTitle(getSectionTitle(section));
		    }
		    headerViewHolder.setExpanded(isSectionExpanded(section));
		    headerViewHolder.setHeaderExtras(getSectionHeaderText(section),
				    getSectionHeaderIcon(section), getSectionHeaderAction(section));

		    if (getListView() instanceof PinnedHeaderListView) {
			    ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
		    }

		    lastSection5 = section;
	    }

            // The background is recomputed on every call: the top selector is used only for
            // section 0 when the first group is on page index 0.
            if (lastSection5 == 0 && ((PagedList<AppInfo>) getGroupList().get(0)).getPageIndex() == 0) {
                headerViewHolder.setTextBackground(getMarketActivity().getDrawableById(R.drawable.list_top_selector));
            } else {
                headerViewHolder.setTextBackground(getMarketActivity().getDrawableById(R.drawable.list_full_selector));
            }
        }
    }

    @Override
    protected boolean isRecommendEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreByCount() {
        return true;
    }

    @Override
    public int getPageSize2() {
        // Fixed page size of 20 items.
        return 20;
    }
}
