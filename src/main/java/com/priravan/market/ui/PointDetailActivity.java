package com.priravan.market.ui;

import android.graphics.Color;
import android.view.View;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.PointDetailData;
import com.priravan.market.model.PointDetailInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.tms.GetPointDetailAndTotalProtocol;
import com.priravan.market.ui.adapter.PointDetailListAdapter;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;

/**
 * 积分明细：the user's point records, opened from the points button of the account header. The
 * first page is loaded here; PointDetailListAdapter fetches the following pages itself.
 */
public class PointDetailActivity extends ActionBarActivity {

    private final List<PointDetailInfo> details = new ArrayList<PointDetailInfo>();
    private PointDetailListAdapter adapter;

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar bar = new NavigationTitleBar(this);
        bar.setTitle("积分明细");
        return bar;
    }

    @Override
    public View createContentView3() {
        LoadingFrame frame = new LoadingFrame(this) {
            @Override
            public boolean load(View view) {
                return loadFirstPage();
            }

            @Override
            public View createLoadedView() {
                MarketListView listView = new MarketListView(PointDetailActivity.this);
                listView.setCacheColorHint(Color.TRANSPARENT);
                adapter = new PointDetailListAdapter(PointDetailActivity.this, details, listView);
                adapter.setMoreEnabled(true);
                listView.setAdapter(adapter);
                return listView;
            }

            @Override
            public boolean hasContent() {
                return details.size() > 0;
            }
        };
        frame.show();
        return frame;
    }

    /**
     * Runs on the loader's thread. Page 1 holds as many rows as the adapter asks for per page, so
     * the adapter's own paging (startIndex / limit + 1) goes on with page 2. Only server errors ask
     * for a retry.
     */
    private boolean loadFirstPage() {
        List<PointDetailInfo> page = new ArrayList<PointDetailInfo>();
        PointDetailData data = new PointDetailData();
        data.setDetailInfos(page);
        GetPointDetailAndTotalProtocol protocol = new GetPointDetailAndTotalProtocol(this);
        protocol.setPath(PathAnalysis.getPath());
        int code = protocol.setInput(1, 20).setOutput(data).request();
        if (code == 200) {
            details.addAll(page);
            return true;
        }
        return !JSONProtocol.isServerError(code);
    }
}
