/*
 * Backs the home list and watches its scrolling. When the last row comes into view, a worker
 * thread fetches up to 20 more items for the current page key from the shared page offset. The UI
 * thread then appends them and advances the offset, or stops further loads when the fetch fails.
 */
package unnamed;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

import cn.ralrenex.market.gui.AppListFetcher;
import cn.ralrenex.market.gui.GoMarketHome;

/**
 * The list of the Go home page. With auto load on and more to come, reaching its end fetches the
 * next page (the backup list of the page, from the page offset on).
 */
public class HomeListAdapter extends SoftAdapter implements AbsListView.OnScrollListener {
    private final GoMarketHome home;
    private boolean autoLoad;
    private boolean hasMore;
    private boolean loading;

    public HomeListAdapter(Context context, GoMarketHome home, List items, ListView listView, boolean hasMore) {
        super(context, items);
        this.home = home;
        this.hasMore = hasMore;
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Loads only when all rows up to the last are visible. For example, first 10 and visible 5
        // with total 15 loads, while total 16 returns. The loading guard matters because onScroll
        // keeps firing at the end, and without it each call would start another thread.
        if (!autoLoad || !hasMore || loading || total == 0 || first + visible < total) {
            return;
        }
        loading = true;
        // Read on the UI thread before the worker starts.
        final String pageKey = GoMarketHome.getPageKey(home);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Vector more = new Vector();
                final String status = AppListFetcher.fetchBackupItems(pageKey, more, GoMarketHome.getPageOffset(), 20);
                home.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread, so the next scroll to the end can fetch again.
                        loading = false;
                        if ("200".equals(status)) {
                            // Advanced by the count actually received, so offset 40 plus 20 items
                            // makes the next fetch start at 60.
                            GoMarketHome.addPageOffset(more.size());
                            items.addAll(more);
                            notifyDataSetChanged();
                        } else {
                            // Any status other than "200", including null, ends auto loading for
                            // this adapter.
                            hasMore = false;
                        }
                    }
                });
            }
        }).start();
    }
}
