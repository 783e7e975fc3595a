/*
 * Shows a list of featured entries from the server and opens each in a web page. The loading frame
 * calls loadItems to fetch the first 20 entries into items, and initViews to test that items is
 * non-empty. It then calls buildContentView, which gives the list to an adapter that loads further
 * pages itself. A cache-refresh listener set on the first request can later replace items and push
 * them to the adapter.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.ExcellentSelectInfo;
import com.priravan.market.net.protocol.ExcellentSelectListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.ExcellentSelectHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

import unnamed.ActionBar;
import unnamed.AdStatistics;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;

public class ExcellentSelectActivity extends ActionBarActivity {

    /**
     * One list shared by the first load, the cache callback and the adapter, which is given this
     * same object.
     */
    private List<ExcellentSelectInfo> items = null;
    private ExcellentAdapter adapter = null;


    @Override
    public View createContentView3() {
        // hasContent delegates to initViews, so an empty result sends the frame to its no-content
        // state.
        final LoadingFrame pageLayout = new LoadingFrame(this) {

            @Override
            public boolean hasContent() {
                return initViews();
            }

            @Override
            public View createLoadedView() {
                return buildContentView();
            }

            @Override
            public boolean load(final View title) {
                return loadItems();
            }

        };
        pageLayout.show();
        return pageLayout;
    }

    /**
     * True only when items is non-null and non-empty.
     */
    public boolean initViews() {
        if (items != null && items.size() >0)
            return true;
        return false;
    }

    /**
     * 标题栏设置
     */
    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar bar = new NavigationTitleBar(this);
        // Hides the bar items with ids -1 and -4; the navigation listener below finishes the
        // activity.
        bar.setItemVisibility(-1, View.INVISIBLE);
        bar.setItemVisibility(-4, View.INVISIBLE);
        // 标题定义
        bar.setTitle(getThemeString(2131559121));
        bar.setOnNavigationListener(new NavigationTitleBar.OnNavigationListener() {

            @Override
            public void onNavigate() {
                ExcellentSelectActivity.this.finish();
        }
        });

        return bar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opens the page event that onDestroy closes with onPageEnd using the same id.
        StatsReporter.onEvent(53870592L);
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears items, then requests 20 entries from offset 0 into a separate list and copies them
     * over only on status 200. Any other code still counts as loaded unless ProtocolRequest
     * reports a server error; items then stays empty and hasContent is false.
     */
    public boolean loadItems() {
        if (items == null) {
            items = new ArrayList<ExcellentSelectInfo>();
        }
        items.clear();
        ExcellentSelectListProtocol request = new ExcellentSelectListProtocol(
                this);
        List<ExcellentSelectInfo> list = new ArrayList<ExcellentSelectInfo>();
        // Set before the request so a refreshed cache reply can replace the items after this load.
        request.setOnCacheRefreshListener(new ResultCallback());
        request.setPath(StatsReporter.getPath());
        int code = request.setInput(0, 20)
                .setOutput(list).request();
        Logger.log("excellent request code:" + code);
        if (code == HttpStatus.SC_OK) {
            items.addAll(list);
            return true;
        } else {
            return !ProtocolRequest.isServerError(code);
        }

    }

    public View buildContentView() {
        final FrameLayout frameLayout = new FrameLayout(this);
        final MarketListView listView = new MarketListView(this);
        // The adapter gets the items list itself, so later changes to items change its data.
        adapter = new ExcellentAdapter(this,
                items, listView);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setFadingEdgeLength(0);
        listView.setAdapter(adapter);
        frameLayout.setBackgroundDrawable(getThemeDrawable(2131099722));
        frameLayout.addView(listView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    /**
     * Swaps the list in params[0] into items and hands it to the adapter. The call is ignored when
     * no list comes or the adapter does not exist yet.
     */
    class ResultCallback implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheRefreshed(int code, Object... params) {
            if (params.length >= 1 && params[0] != null && adapter != null){
                List<ExcellentSelectInfo> results = (List<ExcellentSelectInfo>) params[0];
                items.clear();
                items.addAll(results);
                adapter.setData(items);
            }
        }

        @Override
        public void onCacheExpired() {
        }
    }

    class ExcellentAdapter extends MarketBaseListAdapter<ExcellentSelectInfo> {

        /**
         * Load-more is enabled, so further pages come through getMoreData.
         */
        public ExcellentAdapter(MarketBaseActivity activity,
                List<? extends ExcellentSelectInfo> items,
                ListView listView) {
            super(activity, items, listView);
            setLoadMoreEnabled(true);
        }

        /**
         * Fetches comp entries starting at offset into items and returns the request status; bases
         * is not touched.
         */
        @Override
        protected int getMoreData(List<ExcellentSelectInfo> items,
                List<BannerInfo> bases, int offset, int comp) {
            int status = new ExcellentSelectListProtocol(
                    getActivity()).setInput(offset, comp).setOutput(items).request();
            return status;
        }

        /**
         * Reuses a recycled ExcellentSelectHolder with the new data, otherwise creates one;
         * position and setup are applied either way. Rows that are not ExcellentSelectInfo get
         * null.
         */
        @Override
        protected ImageItem getHolder(int position, ImageItem recycledView) {
            Object t = getItem(position);
            if (!(t instanceof ExcellentSelectInfo))
                return null;
            ExcellentSelectInfo item = (ExcellentSelectInfo) t;
            ExcellentSelectHolder item2 = null;
            if (recycledView != null
                    && recycledView instanceof ExcellentSelectHolder) {
                item2 = (ExcellentSelectHolder) recycledView;
                item2.setData(item);
            } else {
                item2 = new ExcellentSelectHolder(getActivity(), item, this);
            }
            item2.setPosition(position);
            item2.setupHolder();
            return item2;
        }

        /**
         * Ignores null rows. Otherwise it reports the click and opens WebPageActivity with the
         * entry's detail URL, its title, its id as a string and EXTRA_FROM set to 8.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object object = getItem(position);
            if (object == null)
                return;
            StatsReporter.onEvent(53870593L);
            ExcellentSelectInfo item = (ExcellentSelectInfo) object;
            AdStatistics.getInstance().reportClicked(item);
            Intent i = new Intent(ExcellentSelectActivity.this,
                    WebPageActivity.class);
            i.putExtra("EXTRA_URL", item.getDetailUrl());
            i.putExtra("EXTRA_TITLE", item.getTitle());
            i.putExtra("EXTRA_ID", item.getId() +"");
            i.putExtra("EXTRA_FROM", 8);
            ExcellentSelectActivity.this.startActivity(i);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatsReporter.onPageEnd(53870592L, true);
        StatsReporter.flush();
        StatsReporter.reset();
    }

}
