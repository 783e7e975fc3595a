/*
 * Shows a paged list of gifts fetched with GiftNewByPkgDateProtocol, tagged with the stats path
 * captured in onCreate. A LoadingFrame requests the first 20 items into gifts and shows content
 * only when at least one came back; after that the adapter fetches further pages through
 * getMoreData. Clicking an item stores its position in the GiftManager singleton and opens
 * GiftDetailActivity. When a reserve or obtain completes, that stored position selects the list
 * entry to update. The adapter's gift observer is started when the content is built and on each
 * resume, and it is stopped in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.priravan.market.R;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import com.priravan.market.control.GiftManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.GiftNewByPkgDateProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.GiftAdapter;

import unnamed.ActionBar;
import unnamed.LoadingFrame;
import unnamed.NavigationTitleBar;
import unnamed.StatsReporter;

public class GiftNewByPkgDateActivity extends ActionBarActivity implements NavigationTitleBar.OnNavigationListener {
    protected PkgDateGiftAdapter listAdapter;
    private List<GiftInfo> gifts = new ArrayList<>();
    private String path;

    /**
     * Adapter for this screen. It routes paging, clicks, reserve and obtain through
     * GiftNewByPkgDateProtocol and the GiftManager singleton.
     */
    class PkgDateGiftAdapter extends GiftAdapter {
        public PkgDateGiftAdapter(MarketBaseActivity am, List<? extends GiftInfo> list, ListView listView, String path, int FromTag) {
            super(am, list, listView, path, FromTag, 0);
        }

        @Override
        public void giftDataChanage(int state) {
        }

        @Override
        protected int getMoreData(List<GiftInfo> list, List<BannerInfo> list2, int start, int count) {
            GiftNewByPkgDateProtocol giftsInstallNewRequest = new GiftNewByPkgDateProtocol(getActivity());
            giftsInstallNewRequest.setPath(this.mPath);
            return giftsInstallNewRequest.setInput(Integer.valueOf(start), Integer.valueOf(count)).setOutput(list).request();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions outside the data range are ignored before anything is logged or started.
            if (position < 0 || position >= getData().size()) {
                return;
            }
            StatsReporter.logEvent(44236801L);
            // This position is read back by applyGiftAction when a reserve or obtain finishes.
            GiftManager.getInstance((Context) getActivity()).setCurrPosition(position);
            Intent intent = new Intent();
            intent.setClass(getActivity(), GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.INFO_EXTRA, (Parcelable) getData().get(position));
            intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 6);
            getActivity().startActivity(intent);
        }

        @Override
        protected void reserveGift(GiftInfo info, int position, int status, String currentPath) {
            // Reservation is skipped when info is null. obtainGiftInfo below reads
            // info.getGiftType() with no such check.
            if (info != null) {
                GiftManager.getInstance((Context) getActivity()).reserveGift(info.getGiftType(), info, 1, getActivity(), 0);
            }
        }

        @Override
        protected void obtainGiftInfo(GiftInfo info, int position, boolean isUpgrade, String currentPath) {
            GiftManager.getInstance((Context) getActivity()).obtainGiftInfo(info.getGiftType(), info, isUpgrade, currentPath, getActivity(), 0);
        }

        @Override
        public int getGifiOpNode(int itemStatus, int ranking) {
            // Statuses 1, 2, 3 and 5 each map to their own code. Any other status, including 4,
            // yields 0. The ranking argument is not used.
            switch (itemStatus) {
                case 1:
                    return 44236802;
                case 2:
                    return 44236803;
                case 3:
                    return 44236804;
                case 5:
                    return 44236805;
                default:
                    return 0;
            }
        }

        @Override
        public void reserveGiftComplete(GiftInfo giftInfo) {
            // Applies action type 3 to the stored entry before the base class handles completion.
            // obtainGiftComplete uses 1.
            applyGiftAction(giftInfo, 3);
            super.reserveGiftComplete(giftInfo);
        }

        @Override
        public void obtainGiftComplete(final GiftInfo gift) {
            // useGift is posted to run later. The entry update and the base completion below run
            // right away, before it.
            getActivity().postRunnable(new Runnable() {
                @Override
                public void run() {
                    GiftManager.getInstance((Context) getActivity()).useGift(gift, getActivity());
                }
            });
            applyGiftAction(gift, 1);
            super.obtainGiftComplete(gift);
        }

        private void applyGiftAction(GiftInfo giftInfo, int actionType) {
            // The stored position must still fall inside the data, and giftInfo must be non-null.
            // For example, a stored position of 5 with only 5 items (indexes 0 to 4) does nothing.
            if (this.mGiftManager.getCurrPosition() < getData().size() && giftInfo != null) {
                this.mGiftManager.setAppDetailGiftInfoCompat((GiftInfo) getData().get(this.mGiftManager.getCurrPosition()), giftInfo, actionType);
            }
        }
    }

    @Override
    public View createContentView3() {
        LoadingFrame loadingFrame = new LoadingFrame(this) {
            @Override
            public View createContentView() {
                MarketListView marketListView = new MarketListView(GiftNewByPkgDateActivity.this);
                // The adapter's FromTag is the first gift's type, so gifts must hold at least one
                // item by now. shouldShowContent reports content only when gifts is non-empty.
                GiftNewByPkgDateActivity.this.listAdapter = new PkgDateGiftAdapter(GiftNewByPkgDateActivity.this, GiftNewByPkgDateActivity.this.gifts, marketListView, GiftNewByPkgDateActivity.this.path, ((GiftInfo) GiftNewByPkgDateActivity.this.gifts.get(0)).getGiftType());
                marketListView.setAdapter(GiftNewByPkgDateActivity.this.listAdapter);
                GiftNewByPkgDateActivity.this.listAdapter.startObtainGiftObsever();
                // Enables paging. Later pages come from getMoreData, while the first 20 come from
                // loadContent below.
                GiftNewByPkgDateActivity.this.listAdapter.setLoadMore(true);
                return marketListView;
            }

            @Override
            public boolean loadContent(View oldContent) {
                GiftNewByPkgDateProtocol giftsInstallNewRequest = new GiftNewByPkgDateProtocol(GiftNewByPkgDateActivity.this);
                giftsInstallNewRequest.setPath(GiftNewByPkgDateActivity.this.path);
                // Fills gifts with items 0 to 19. The frame counts the load as failed only when
                // the result code is a server error.
                return !JSONProtocol.isServerError(giftsInstallNewRequest.setInput(Integer.valueOf(0), Integer.valueOf(20)).setOutput(GiftNewByPkgDateActivity.this.gifts).request());
            }

            @Override
            public boolean shouldShowContent() {
                return GiftNewByPkgDateActivity.this.gifts.size() > 0;
            }
        };
        loadingFrame.load();
        return loadingFrame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatsReporter.logEvent(44236800L);
        // Path is read before super.onCreate, so it is already set if content creation happens
        // during that call.
        this.path = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listAdapter stays null until createContentView has run. On each resume the observer is
        // restarted and the rows are redrawn.
        if (this.listAdapter != null) {
            this.listAdapter.startObtainGiftObsever();
            notifyAdapterChanged((BaseAdapter) this.listAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.listAdapter != null) {
            this.listAdapter.stopObtainGiftObsever();
        }
        // The stats event started in onCreate is ended, then the reporter is flushed and cleared
        // before the activity is torn down.
        StatsReporter.endEvent(44236800L, true);
        StatsReporter.flush();
        StatsReporter.clear();
        super.onDestroy();
    }

    @Override
    public ActionBar createActionBar() {
        NavigationTitleBar titleBar = new NavigationTitleBar(this);
        titleBar.setTitle(getString(R.string.title_gift_new));
        titleBar.setOnNavigationListener(this);
        // Both title-bar items are hidden.
        titleBar.setItemVisibility(-4, View.GONE);
        titleBar.setItemVisibility(-1, View.GONE);
        return titleBar;
    }

    @Override
    public void onNavigate() {
        finish();
    }
}
