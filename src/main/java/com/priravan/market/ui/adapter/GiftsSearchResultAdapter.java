/*
 * Shows gift search results. Each page is fetched with GiftSearchResultProtocol for the query set
 * through setQueryText, and tapping a row opens GiftDetailActivity. The tapped row's index is
 * stored in GiftManager as the current position. When a reservation or an obtain finishes,
 * setDataChange uses that stored index to merge the result into the matching listed gift before
 * the base class handles completion.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.GiftSearchResultProtocol;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class GiftsSearchResultAdapter extends GiftAdapter {

    /**
     * Query sent with every page request; null until setQueryText is called.
     */
    private String mSearchText;

    public GiftsSearchResultAdapter(MarketBaseActivity context, List<? extends GiftInfo> data,
            ListView listView) {
        // Search results carry no path, so null and zero page values go to the base class.
        super(context, data, listView, null, 0, 0);
    }

    public void setQueryText(String text) {
        mSearchText = text;
    }

    @Override
    protected int getMoreData(List<GiftInfo> outGifts, List<BannerInfo> outBanner,
            int startIndex, int pageSize) {

        GiftSearchResultProtocol protocol = new GiftSearchResultProtocol(mContext);
        // Only the gift list output is filled; the first output slot is passed as null.
        int retCode = protocol.setInput(mSearchText, startIndex, pageSize)
                              .setOutput(null, outGifts).request();
        return retCode;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        AbsListView listView = getListView();
        if (listView instanceof ListView) {
            // Header rows are subtracted first, so with 2 headers a tap at position 3 selects item
            // 1.
            position -= ((ListView) listView).getHeaderViewsCount();
        }
        if (position >= 0 && position < mItems.size()) {
            // Stored before the detail page opens, so the completion callbacks can find this item
            // through setDataChange.
            GiftManager.getInstance(getActivity()).setCurrPosition(position);
            PathAnalysis.append(52428801L);
            Intent intent = new Intent();
            intent.setClass(getActivity(), GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.GIFT_INFO, (Parcelable) getData().get(position));
            intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 4);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 抢礼包
     */
    @Override
    protected void obtainGiftInfo(GiftInfo info, int position, boolean fromLow, String orderNo) {
        GiftManager.getInstance(mContext).obtainGiftInfo(info.getGiftType(), info, fromLow,
                orderNo, getActivity(), 0);
    }

    @Override
    protected void reserveGift(GiftInfo info, int position, int stateBeforeClick,
            String orderNo) {
        if (info != null) {
            GiftManager.getInstance(mContext).reserveGift(
                    info.getGiftType(), info, 1, getActivity(), 0);
        }
    }
    
    @Override
    public void reserveGiftComplete(GiftInfo info) {
        // Action code 3 is used for reservations and 1 for obtains; the listed item is updated
        // before the base class runs its completion handling.
        setDataChange(info, 3);
        super.reserveGiftComplete(info);
    }

    @Override
    public void obtainGiftComplete(GiftInfo info) {
        setDataChange(info, 1);
        super.obtainGiftComplete(info);
    }
    
    private void setDataChange(GiftInfo info, int action){
        // Only the upper bound is checked against the data size, and a null info skips the merge.
        if (mGiftManager.getCurrPosition() < getData().size() && info != null) {
            GiftInfo appInfo = (GiftInfo) getData().get(mGiftManager.getCurrPosition());
            mGiftManager.setAppDetailGiftInfoCompat(appInfo, info, action);
        }
    }
    
    @Override
    public void giftDataChanage(int giftType) {
        // Any gift data change reloads the whole list, whatever the gift type.
        refreshAll();
    }
    
    @Override
    public int getGifiOpNode(int nodeType, int adapterType) {
        // adapterType is ignored here; node types 1, 2, 3 and 5 map to fixed nodes, and any other
        // returns 0.
        switch (nodeType){
            case 1: return 52428802;
            case 2: return 52428803;
            case 3: return 52428804;
            case 5: return 52428805;
        }
        return 0;
    }
}
