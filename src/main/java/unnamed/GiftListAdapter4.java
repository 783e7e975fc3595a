/*
 * Loads each page of gifts with a RecommendGiftsRequest built from the page start and size,
 * filling the caller's dest list and returning whatever request() returns.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class GiftListAdapter4 extends GiftListAdapter2 {

    public GiftListAdapter4(MarketBaseActivity context, List<? extends GiftInfo> giftInfos,
            ListView listView) {
        super(context, giftInfos, listView);
    }

    @Override
    protected int requestPage(List<GiftInfo> dest, List<AppBaseInfo2> oList, int pageStart, int pageSize) {
        return new RecommendGiftsRequest(context).setParams(pageStart, pageSize).setOutput(dest).request();
    }

}
