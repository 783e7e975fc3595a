package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

import unnamed.ActionBar;
import unnamed.AdStatistics;
import unnamed.AppBaseInfo2;
import unnamed.AppItemView2;
import unnamed.ExcellentItem;
import unnamed.ExcellentSelectionRequest;
import unnamed.ItemView;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.PagedListAdapter2;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class ExcellentSelectActivity extends ActionBarActivity {

    private List<ExcellentItem> items = null;
    private ExcellentAdapter adapter = null;


    @Override
    public View createContentView3() {
        final StatefulFrameLayout pageLayout = new StatefulFrameLayout(this) {

            @Override
            public boolean shouldShowContent() {
                return initViews();
            }

            @Override
            public View createContentView() {
                return buildContentView();
            }

            @Override
            public boolean loadContent(final View title) {
                return loadItems();
            }

        };
        pageLayout.load();
        return pageLayout;
    }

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
        bar.setFlags(-1, 4);
        bar.setFlags(-4, 4);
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
        StatsReporter.onEvent(53870592L);
        super.onCreate(savedInstanceState);
    }

    public boolean loadItems() {
        if (items == null) {
            items = new ArrayList<ExcellentItem>();
        }
        items.clear();
        ExcellentSelectionRequest request = new ExcellentSelectionRequest(
                this);
        List<ExcellentItem> list = new ArrayList<ExcellentItem>();
        request.setCallback(new ResultCallback());
        request.setPath(StatsReporter.getPath());
        int code = request.setInput(0, 20)
                .setOutput(list).request();
        Logger.log("excellent request code:" + code);
        if (code == HttpStatus.SC_OK) {
            items.addAll(list);
            return true;
        } else {
            return !ProtocolRequest.isRetryableStatus(code);
        }

    }

    public View buildContentView() {
        final FrameLayout frameLayout = new FrameLayout(this);
        final MarketListView listView = new MarketListView(this);
        adapter = new ExcellentAdapter(this,
                items, listView);
        adapter.setLoadMoreEnabled(true);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setAdapter(adapter);
        frameLayout.setBackgroundDrawable(getThemeDrawable(2131099722));
        frameLayout.addView(listView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    class ResultCallback implements ProtocolRequest.ProtocolCallback {

        @Override
        public void onResult(int code, Object... params) {
            if (params.length >= 1 && params[0] != null && adapter != null){
                List<ExcellentItem> results = (List<ExcellentItem>) params[0];
                items.clear();
                items.addAll(results);
                adapter.replaceItems(items);
            }
        }

        @Override
        public void onPrepare() {
        }
    }

    class ExcellentAdapter extends PagedListAdapter2<ExcellentItem> {

        public ExcellentAdapter(MarketBaseActivity activity,
                List<? extends ExcellentItem> items,
                ListView listView) {
            super(activity, items, listView);
            setLoadMoreEnabled(true);
        }

        @Override
        protected int requestPage(List<ExcellentItem> items,
                List<AppBaseInfo2> bases, int offset, int comp) {
            int status = new ExcellentSelectionRequest(
                    activity).setInput(offset, comp).setOutput(items).request();
            return status;
        }

        @Override
        protected ItemView createItem(int position, ItemView recycledView) {
            Object t = getItem(position);
            if (!(t instanceof ExcellentItem))
                return null;
            ExcellentItem item = (ExcellentItem) t;
            AppItemView2 item2 = null;
            if (recycledView != null
                    && recycledView instanceof AppItemView2) {
                item2 = (AppItemView2) recycledView;
                item2.setItem(item);
            } else {
                item2 = new AppItemView2(activity, item, this);
            }
            item2.setPosition(position);
            item2.refresh();
            return item2;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object object = getItem(position);
            if (object == null)
                return;
            StatsReporter.onEvent(53870593L);
            ExcellentItem item = (ExcellentItem) object;
            AdStatistics.getInstance().reportClicked(item);
            Intent i = new Intent(ExcellentSelectActivity.this,
                    WebPageActivity.class);
            i.putExtra("EXTRA_URL", item.getUrl());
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
