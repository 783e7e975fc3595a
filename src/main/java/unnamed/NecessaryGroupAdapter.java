/*
 * Sectioned adapter of app groups: each group is a section titled with the group name, and its
 * apps are the children, drawn as download rows. Groups pass through pruneGroup, which strips
 * installed apps and reports a group that has no apps left. Pages come from a request to the given
 * URL, and after resetHeaderState the next request carries an extra suffix once. Each app row
 * shows its status, size and brief description. Paid apps not yet downloaded also get an abstract
 * with a placeholder image and a different price color. Scroll callbacks keep the latest first
 * visible position and visible count.
 */
package unnamed;

import com.priravan.market.ui.adapter.AppInfoListAdapter;
import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;
import java.util.Set;

public class NecessaryGroupAdapter extends SectionedListAdapter2 {
    private String sourceUrl;
    private boolean refreshPending;

    public NecessaryGroupAdapter(final MarketBaseActivity context, final List<NecessaryGroupInfo> list, final ListView listView, final Set<String> ignoredPkgs, final String url) {
        super(context, list, listView, ignoredPkgs, true);
        refreshPending = false;
        // Both values stay at -1 until the first onScroll call stores real ones.
        this.firstVisibleItem = -1;
        this.visibleItemCount = -1;
        this.sourceUrl = url;
    }

    @Override
    protected int getLayoutType(final int n) {
        switch (n) {
            case 0: {
                return 1245186;
            }
            case 5: {
                return 1245187;
            }
            case 8: {
                return 1245188;
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    protected boolean filterItem(final Countable countable) {
        return this.pruneGroup((NecessaryGroupInfo) countable);
    }

    protected boolean pruneGroup(final NecessaryGroupInfo necessaryGroupInfo) {
        // A null group reports false and a group without apps reports true; otherwise the result
        // is whether every app was removed.
        if (necessaryGroupInfo == null) {
            return false;
        }
        final List<AppInfo> apps = necessaryGroupInfo.getApps();
        if (apps == null || apps.size() <= 0) {
            return true;
        }
        final Set<String> filters = this.getFilters();
        // Walks backwards so that removing index i leaves the indexes still to visit unchanged.
        // The group's own list is changed in place.
        for (int i = apps.size() - 1; i >= 0; --i) {
            final AppInfo appInfo = apps.get(i);
            // An app is dropped when its package is in the filter set and AppManager reports that
            // version installed, or when AppInfoListAdapter.filterInstalled accepts it.
            if (filters != null && filters.contains(appInfo.getPackageName()) && AppManager.getInstance(this.getActivity3()).isInstalledVersion(appInfo.getPackageName(), appInfo.getVersionCode(), true, false)) {
                apps.remove(i);
            } else if (AppInfoListAdapter.filterInstalled(this.getContext2(), appInfo)) {
                apps.remove(i);
            }
        }
        return apps.size() == 0;
    }

    @Override
    protected int loadPage(final List list, final int n, final int n2) {
        final NecessarySoftRequest necessarySoftRequest = new NecessarySoftRequest(this.getActivity3());
        // refreshPending is set by resetHeaderState. Only the first request after a reset gets the
        // suffix, and then the flag clears.
        if (this.refreshPending) {
            necessarySoftRequest.setUrl(this.sourceUrl + ",1245189");
            this.refreshPending = false;
        } else {
            necessarySoftRequest.setUrl(this.sourceUrl);
        }
        return necessarySoftRequest.setPageParams(n, n2).setItemsAndKeys(list, this.getFilters()).send();
    }

    @Override
    protected CharSequence getSectionTitle(final int n) {
        // An out-of-range index yields an empty string, while a section that is not a group yields
        // null.
        if (n < 0 || n >= this.getSections().length) {
            return "";
        }
        final Object item = this.getSections()[n];
        if (!(item instanceof NecessaryGroupInfo)) {
            return null;
        }
        return ((NecessaryGroupInfo) item).getGroupName();
    }

    @Override
    public CardHolder<NecessaryGroupInfo> createHeaderHolder() {
        final ItemLayoutHolder<NecessaryGroupInfo> itemLayoutHolder = new ItemLayoutHolder<>(this.getActivity3(), null);
        itemLayoutHolder.setInfoVisible(false);
        itemLayoutHolder.setTitleVisibility(this.getActivity3().getThemeDrawable(2131231066));
        return itemLayoutHolder;
    }

    @Override
    protected int getSectionSize(final int n) {
        if (this.sections != null && n >= 0 && n < this.sections.size()) {
            // A null group counts as an empty section.
            if (this.sections.get(n) == null) {
                return 0;
            }
            return this.sections.get(n).getApps().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getChild(final int n, final int index, final int index2) {
        if (this.sections != null && index >= 0 && index < this.sections.size()) {
            final List<AppInfo> apps = this.sections.get(index).getApps();
            if (apps != null && index2 >= 0) {
                // A child index past the end of the app list falls back to findItemById with the
                // section index.
                if (index2 < apps.size()) {
                    return apps.get(index2);
                } else {
                    return this.findItemById(index);
                }
            }
        }
        return null;
    }

    @Override
    protected ItemView getSectionView(final int n, final int n2, final ItemView itemView) {
        // Any reused CardHolder is cast to ItemLayoutHolder; any other view is replaced by a fresh
        // holder.
        final ItemLayoutHolder itemLayoutHolder = (itemView instanceof CardHolder) ? ((ItemLayoutHolder) itemView) : new ItemLayoutHolder<>(this.getActivity3(), null);
        itemLayoutHolder.setTitle(this.getSectionTitle(n2));
        itemLayoutHolder.setTitleVisibility(this.getActivity3().getThemeDrawable(2131231066));
        return itemLayoutHolder;
    }

    @Override
    protected ItemView getChildView2(final int position, final int n, final int n2, final ItemView itemView) {
        final Object child = this.getChildItem(position, n, n2);
        if (!(child instanceof AppInfo)) {
            return null;
        }
        final AppInfo appInfo = (AppInfo) child;
        AppDownloadItem appDownloadItem;
        // A recycled download row is refreshed with the new app; otherwise a new row is built with
        // this adapter as its owner.
        if (itemView instanceof AppDownloadItem) {
            appDownloadItem = (AppDownloadItem) itemView;
            appDownloadItem.refresh(appInfo);
        } else {
            appDownloadItem = new AppDownloadItem(this.getActivity3(), this, appInfo);
        }
        appDownloadItem.updatePosition(position);
        // The tinted icon is produced again on every bind.
        appDownloadItem.setTintedIcon(DrawableUtils2.tint(this.getActivity3().getThemeDrawable(2131230905)));
        this.bindAppView(position, appDownloadItem, appInfo);
        return appDownloadItem;
    }

    private void bindAppView(final int n, final AppDownloadItem appDownloadItem, final AppInfo appInfo) {
        appDownloadItem.setTitle(appInfo.getAppName());
        appDownloadItem.setInfoText(AppManager.getStatusText(this.getActivity3(), appInfo.getAppId(), appInfo.getOfficialIconUrl(), appInfo.getPackageName(), appInfo.getVersionCode()));
        appDownloadItem.setTimeText(appInfo.getSizeText() + this.getActivity3().getThemeString(2131558935));
        appDownloadItem.setPriceWithIcon(appInfo.getBriefDescription(), null);
        appDownloadItem.setPriceColor(this.getActivity3().getThemeColor(2131099890));
        // This branch runs after the default price text and color are set, so for paid apps not
        // yet downloaded it overrides them.
        if (!appInfo.isFree() && appInfo.getPrice() > 0 && !TaskCenterManager.getInstance(this.getActivity3()).isDownloadedSoft(appInfo)) {
            // The placeholder is loaded once and kept. Its bounds are set to its intrinsic size,
            // since an Android drawable needs bounds before it can be drawn.
            if (placeholderDrawable == null) {
                placeholderDrawable = this.getActivity3().getThemeDrawable(2131231416);
                final int intrinsicWidth = placeholderDrawable.getIntrinsicWidth();
                final int intrinsicHeight = placeholderDrawable.getIntrinsicHeight();
                placeholderDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            }
            appDownloadItem.showDrawable(appInfo.getAppAbstract(), placeholderDrawable);
            appDownloadItem.setPriceColor(this.getActivity3().getThemeColor(2131099863));
        }
        // The switch state follows whether the row has an icon key.
        appDownloadItem.setSwitchState(appDownloadItem.hasIconKey());
        appDownloadItem.setExpandListener(this);
    }

    @Override
    protected void bindAppItem(final int n, final AppDownloadItem appDownloadItem, final AppInfo appInfo) {
        this.bindAppView(n, appDownloadItem, appInfo);
    }

    int firstVisibleItem;
    int visibleItemCount;

    @Override
    public void onScroll(final AbsListView absListView, final int n, final int n2, final int n3) {
        super.onScroll(absListView, n, n2, n3);
        // Stored after the superclass has handled the scroll.
        this.firstVisibleItem = n;
        this.visibleItemCount = n2;
    }

    @Override
    protected void resetHeaderState() {
        // The flag is set before super runs, so it is already in place for any page load that
        // follows.
        this.refreshPending = true;
        super.resetHeaderState();
    }

    @Override
    protected int getRecommendPosition() {
        return 1245185;
    }

    @Override
    protected boolean isRecommendEnabled() {
        return true;
    }
}
