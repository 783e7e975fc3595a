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

import unnamed.ActionBar;
import unnamed.AppBaseInfo2;
import unnamed.GiftListAdapter;
import unnamed.GiftManager;
import unnamed.GiftsInstallNewRequest;
import unnamed.LoadingFrame;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import unnamed.StatsReporter;

/**
 * Shows one page-fed list of gifts filtered by the statistics path captured in onCreate. Clicks,
 * downloads and installs go through GiftManager.
 */
public class GiftNewByPkgDateActivity extends ActionBarActivity implements NavigationTitleBar.OnNavigationListener {
    protected PkgDateGiftAdapter listAdapter;
    private List<GiftInfo> gifts = new ArrayList<>();
    private String path;

    class PkgDateGiftAdapter extends GiftListAdapter {
        public PkgDateGiftAdapter(MarketBaseActivity am, List<? extends GiftInfo> list, ListView listView, String path, int FromTag) {
            super(am, list, listView, path, FromTag, 0);
        }

        @Override
        public void onStateChanged(int state) {
        }

        /**
         * Fetches later pages from the given offset into the adapter's list and returns the raw
         * request status, unlike the first load, which turns it into a done/retry flag.
         */
        @Override
        protected int requestPage(List<GiftInfo> list, List<AppBaseInfo2> list2, int start, int count) {
            GiftsInstallNewRequest giftsInstallNewRequest = new GiftsInstallNewRequest(getActivity());
            giftsInstallNewRequest.setPath(this.path);
            return giftsInstallNewRequest.setInput(Integer.valueOf(start), Integer.valueOf(count)).setOutput(list).send();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Ignores positions outside the loaded items, so an out-of-range click opens nothing
            // and leaves the selection unchanged.
            if (position < 0 || position >= this.items.size()) {
                return;
            }
            StatsReporter.logEvent(44236801L);
            // The clicked position is stored in GiftManager, and applyGiftAction later reads that
            // same index back to find the item to update.
            GiftManager.getInstance((Context) getActivity()).setSelectedType(position);
            Intent intent = new Intent();
            intent.setClass(getActivity(), GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.INFO_EXTRA, (Parcelable) getItems().get(position));
            intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 6);
            getActivity().startActivity(intent);
        }

        @Override
        protected void startDownload(GiftInfo info, int position, int status, String currentPath) {
            if (info != null) {
                GiftManager.getInstance((Context) getActivity()).validateGift(info.getRanking(), info, 1, getActivity(), 0);
            }
        }

        @Override
        protected void startInstall(GiftInfo info, int position, boolean isUpgrade, String currentPath) {
            GiftManager.getInstance((Context) getActivity()).purchaseGift(info.getRanking(), info, isUpgrade, currentPath, getActivity(), 0);
        }

        @Override
        public int getItemOffset(int itemStatus, int ranking) {
            // Item statuses 1, 2, 3 and 5 map to fixed event ids. Any other status, including 4,
            // returns 0.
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
        public void onGiftRemoved(GiftInfo giftInfo) {
            applyGiftAction(giftInfo, 3);
            super.onGiftRemoved(giftInfo);
        }

        @Override
        public void onGiftAdded(final GiftInfo gift) {
            // Copying the gift code is deferred through postRunnable, while the item fields below
            // are updated right away.
            getActivity().postRunnable(new Runnable() {
                @Override
                public void run() {
                    GiftManager.getInstance((Context) getActivity()).copyGiftCode(gift, getActivity());
                }
            });
            applyGiftAction(gift, 1);
            super.onGiftAdded(gift);
        }

        /**
         * Called with 3 from onGiftRemoved and 1 from onGiftAdded. It updates the item at
         * GiftManager's selected index from the given gift.
         */
        private void applyGiftAction(GiftInfo giftInfo, int actionType) {
            if (this.giftManager.getSelectedType() < getItems().size() || giftInfo != null) {
                this.giftManager.copyGiftFields((GiftInfo) getItems().get(this.giftManager.getSelectedType()), giftInfo, actionType);
            }
        }
    }

    @Override
    public View createContentView3() {
        LoadingFrame loadingFrame = new LoadingFrame(this) {
            @Override
            public View createContentView() {
                MarketListView marketListView = new MarketListView(GiftNewByPkgDateActivity.this);
                // Reads the first gift's ranking, so this depends on at least one gift having
                // loaded. shouldShowContent returns false for an empty list.
                GiftNewByPkgDateActivity.this.listAdapter = new PkgDateGiftAdapter(GiftNewByPkgDateActivity.this, GiftNewByPkgDateActivity.this.gifts, marketListView, GiftNewByPkgDateActivity.this.path, ((GiftInfo) GiftNewByPkgDateActivity.this.gifts.get(0)).getRanking());
                GiftNewByPkgDateActivity.this.listAdapter.setResumed(true);
                marketListView.setAdapter(GiftNewByPkgDateActivity.this.listAdapter);
                GiftNewByPkgDateActivity.this.listAdapter.registerListeners();
                GiftNewByPkgDateActivity.this.listAdapter.setLoadMore(true);
                return marketListView;
            }

            @Override
            public boolean loadContent(View oldContent) {
                GiftsInstallNewRequest giftsInstallNewRequest = new GiftsInstallNewRequest(GiftNewByPkgDateActivity.this);
                giftsInstallNewRequest.setPath(GiftNewByPkgDateActivity.this.path);
                // The first page is 20 items from offset 0. Only a retryable status reports
                // failure, so other errors still count as loaded.
                return !ProtocolRequest.isRetryableStatus(giftsInstallNewRequest.setInput(Integer.valueOf(0), Integer.valueOf(20)).setOutput(GiftNewByPkgDateActivity.this.gifts).send());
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
        // Captured before super.onCreate, so content built during it already sees the path that
        // the adapter and requests read.
        this.path = StatsReporter.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listAdapter stays null until the content view is built. Listeners released in onDestroy
        // are re-registered and the list refreshed on every resume.
        if (this.listAdapter != null) {
            this.listAdapter.registerListeners();
            notifyAdapterChanged((BaseAdapter) this.listAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.listAdapter != null) {
            this.listAdapter.unregisterListeners();
        }
        // Closes the event opened by logEvent in onCreate before the stats are flushed and
        // cleared.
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
        // 8 is View.GONE, so both title-bar items are hidden.
        titleBar.setItemVisibility(-4, 8);
        titleBar.setItemVisibility(-1, 8);
        return titleBar;
    }

    @Override
    public void onNavigate() {
        finish();
    }
}
