/*
 * Backs a gift list filled by keyword search, paging results through a search request built from
 * the keyword last passed to setKeyword. Tapping a row records its index in the shared GiftManager
 * and opens the gift detail screen. When a gift is later added or removed, the manager copies that
 * change onto the item at the recorded index. Install and download actions go to the manager's
 * purchase and validation calls.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class GiftListAdapter2 extends GiftListAdapter {

    private String keyword;

    /**
     * The base constructor gets no source tag and zeros for request type and size, so this
     * adapter's paging depends only on the keyword.
     */
    public GiftListAdapter2(MarketBaseActivity context, List<? extends GiftInfo> items, ListView listView) {
        super(context, items, listView, null, 0, 0);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected int requestPage(List<GiftInfo> appItems, List<GiftBaseInfo2> appItems2, int start, int offset) {
        // The keyword is read at call time, so setKeyword must run before a page loads; a null
        // keyword is passed along unchanged. The request fills appItems, and its return value
        // becomes the page result.
        return new GiftSearchRequest(context)
            .setInput(keyword, Integer.valueOf(start), Integer.valueOf(offset))
            .setOutput(null, appItems)
            .request();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        AbsListView listView = getListView();
        if (listView instanceof ListView) {
            // Header rows shift adapter positions, so they are subtracted to get a data index;
            // with one header, a tap at position 3 maps to index 2.
            position -= ((ListView) listView).getHeaderViewsCount();
        }
        if (position < 0 || position >= items2.size()) {
            return;
        }
        // The saved index is what notifyGiftChanged later uses to find which item to update.
        GiftManager.getInstance((Context) getActivity4()).setSelectedType(position);
        StatsReporter.report(52428801L);
        Intent intent = new Intent();
        intent.setClass(getActivity4(), GiftDetailActivity.class);
        intent.putExtra(GiftDetailActivity.INFO_EXTRA, (Parcelable) getItems().get(position));
        intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 4);
        getActivity4().startActivity(intent);
    }

    @Override
    protected void startInstall(GiftInfo info, int position, boolean autoInstall, String fromWhere) {
        GiftManager.getInstance(context).purchaseGift(info.getRanking(), info, autoInstall, fromWhere, getActivity4(), 0);
    }

    @Override
    protected void startDownload(GiftInfo info, int position, int fromWhere, String sourceTag) {
        // A null gift is ignored rather than passed to the manager.
        if (info == null) {
            return;
        }
        GiftManager.getInstance(context).validateGift(info.getRanking(), info, 1, getActivity4(), 0);
    }

    @Override
    public void onGiftRemoved(GiftInfo info) {
        // Action type 3 marks a removal and 1 an addition; the fields are copied before the base
        // class reacts to the change.
        notifyGiftChanged(info, 3);
        super.onGiftRemoved(info);
    }

    @Override
    public void onGiftAdded(GiftInfo info) {
        notifyGiftChanged(info, 1);
        super.onGiftAdded(info);
    }

    private void notifyGiftChanged(GiftInfo info, int actionType) {
        // Copying only happens when the saved index is below the item count and the gift is not
        // null.
        if (giftManager.getSelectedType() < getItems().size() && info != null) {
            GiftInfo selectedInfo = (GiftInfo) getItems().get(giftManager.getSelectedType());
            giftManager.copyGiftFields(selectedInfo, info, actionType);
        }
    }

    @Override
    public void onStateChanged(int s) {
        registerWithActivity();
    }

    @Override
    public int getItemOffset(int position, int itemType) {
        // Only positions 1, 2, 3 and 5 have an offset, whatever the item type; every other
        // position returns 0.
        switch (position) {
            case 1:
                return 52428802;
            case 2:
                return 52428803;
            case 3:
                return 52428804;
            case 5:
                return 52428805;
            default:
                return 0;
        }
    }
}
