/*
 * Feature list adapter for recommended apps, paged through a recommendation request that writes
 * its result count into a shared AtomicInteger. After each page, a count below the page size turns
 * off both loading more and the footer. When a package changes, the manager's recommendation list
 * loses entries with that exact package and version, and the pruned list becomes the adapter's
 * items. The sort mode chooses the top index and the feature type values.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import com.priravan.market.control.DownloadManager;

public class RecommendAppAdapter extends FeatureListAdapter2 implements ClickListener {
    private AtomicInteger mResult;
    private int mSortType;
    private int pageIndex2;

    public RecommendAppAdapter(final MarketBaseActivity marketBaseActivity, final List<? extends AppInfo> list, final ListView listView) {
        super(marketBaseActivity, list, listView);
        this.mResult = new AtomicInteger();
        // Page counter for request offsets. It starts at 1 and rises on every loadPage call.
        this.pageIndex2 = 1;
        this.setHasMore(true);
        this.setFooterEnabled(true);
    }

    public void setSortMode(final int mSortType) {
        this.mSortType = mSortType;
    }

    @Override
    protected CharSequence buildItemLabel(final int n, final AppInfo appInfo) {
        return AppManager.getStatusText(this.getActivity4(), appInfo.getAppId(), appInfo.getOfficialIconUrl(), appInfo.getPackageName(), appInfo.getVersionCode());
    }

    @Override
    protected CharSequence getItemDescription(final int n, final AppInfo appInfo) {
        return appInfo.getSizeText() + this.getActivity4().getThemeString(2131558935);
    }

    @Override
    protected ProtocolRequest loadPage(final List<AppInfo> list, final List<AppBaseInfo2> list2, final int n, final int n2) {
        final DownloadMgrRecommendRequest downloadMgrRecommendRequest = new DownloadMgrRecommendRequest(this.context);
        // The start offset is the page size times the counter, not the index argument; with a page
        // size of 20, the first three calls start at 20, 40 and 60.
        downloadMgrRecommendRequest.setPageParams(this.getPageSize() * this.pageIndex2, n2);
        // The request records its result count in mResult, which onPageLoaded reads after the page
        // arrives.
        downloadMgrRecommendRequest.setItems(list, this.mResult);
        ++this.pageIndex2;
        return downloadMgrRecommendRequest;
    }

    @Override
    protected int onPageLoaded(final int n, final int n2) {
        final int onPageLoaded = super.onPageLoaded(n, n2);
        // For example, with a page size of 20, 12 results turn paging off, while 20 or more keep
        // it on.
        if (this.mResult.get() < this.getPageSize()) {
            this.setHasMore(false);
            this.setFooterEnabled(false);
        } else {
            this.setHasMore(true);
            this.setFooterEnabled(true);
        }
        return onPageLoaded;
    }

    @Override
    public void onPackageChanged(final PackageInfo packageInfo, final boolean b) {
        final List<AppInfo> list = DownloadManager.getInstance(this.getActivity4()).getNoContentCommends();
        for (int i = 0; i < list.size(); ++i) {
            final AppInfo appInfo = list.get(i);
            // Both package name and version code must match, and --i revisits the index that the
            // next element shifted into.
            if (appInfo.getPackageName().equals(packageInfo.packageName) && packageInfo.versionCode == appInfo.getVersionCode()) {
                Logger.log("remove recommend info = " + list.remove(i).getAppName());
                --i;
            }
        }
        this.replaceItems(list);
    }

    @Override
    protected int getTopIndex() {
        if (this.mSortType == 0) {
            return 19988483;
        } else if (this.mSortType == 1) {
            return 20054018;
        } else {
            // Sort modes other than 0 and 1 get 0.
            return 0;
        }
    }

    @Override
    protected int getFeatureType(final int n) {
        switch (n) {
            case 0: {
                if (this.mSortType == 0) {
                    return 19988484;
                } else if (this.mSortType == 1) {
                    return 20054019;
                }
                // other sort modes fall through to case 5
            }
            case 5: {
                if (this.mSortType == 0) {
                    return 19988485;
                } else if (this.mSortType == 1) {
                    return 20054020;
                }
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    protected boolean isRecommendEnabled() {
        return false;
    }
}
