/*
 * Lists recommended gifts with GiftsSearchResultAdapter's display, but fetches each page through
 * RecommendGiftProtocol.
 */
package com.priravan.market.ui.adapter;

import android.widget.ListView;

import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.net.protocol.RecommendGiftProtocol;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class RecommendGiftAdapter extends GiftsSearchResultAdapter {

    public RecommendGiftAdapter(MarketBaseActivity activity,
            List<? extends GiftInfo> data, ListView listView) {
        super(activity, data, listView);
    }

    /**
     * Fills list with pageSize gifts from index and returns request()'s result to the superclass;
     * banner is not used.
     */
    @Override
    protected int getMoreData(List<GiftInfo> list, List<BannerInfo> banner,
            int index, int pageSize) {
        return new RecommendGiftProtocol(mContext).setInput(index, pageSize)
                .setOutput(list).request();
    }

}
