/*
 * Shows CooperateVideoLineInfo lines, each holding a list of items, as either a
 * RecommendBannerView or a TripleAppItemView depending on isSingleColumn. The paging logic counts
 * in lines, using a third of the base page size. The server request instead uses the total number
 * of items already loaded as its page number, with the full base page size.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class RecommendAdapter extends MixedRowAdapter<CooperateVideoLineInfo> {


    public RecommendAdapter(MarketBaseActivity activity, List<CooperateVideoLineInfo> datas, List<AppBaseInfo2> highlightedItems, ListView carrier, ProtocolRequest request, int partId, int category) {
        super(activity, datas, highlightedItems, carrier, request, partId, category);
    }

    @Override
    protected int getRequestCount(List<CooperateVideoLineInfo> appInfos, List<AppBaseInfo2> extra) {
        int appCount = appInfos == null ? 0 : appInfos.size();
        // A response with fewer lines than a third of the base page size reports its real line
        // count; otherwise the full base page size is reported. With a base size of 30, 7 lines
        // report 7 and 12 lines report 30.
        if (appCount < super.getPageSize() / 3) {
            return appCount;
        }
        return super.getPageSize();
    }

    @Override
    public int getPageSize() {
        // Integer division of the base size by 3, so a base size of 30 becomes 10.
        return super.getPageSize() / 3;
    }

    @Override
    protected int requestData(List<CooperateVideoLineInfo> appInfos, List<AppBaseInfo2> extra, int pageNo, int pageSize) {
        List<CooperateVideoLineInfo> items = getItems();
        int realPageNo = 0;
        // Sums the items in every loaded line. Lines of 3, 1 and 3 items give 7, which is sent in
        // place of pageNo, and the base page size replaces pageSize.
        for (Object item : items) {
            if (item instanceof CooperateVideoLineInfo) {
                realPageNo += ((CooperateVideoLineInfo) item).getItems().size();
            }
        }
        return super.requestData(appInfos, extra, realPageNo, super.getPageSize());
    }

    @Override
    protected int getDataRowType(int section) {
        List<CooperateVideoLineInfo> videoLineInfoList = super.getItems();
        CooperateVideoLineInfo line = videoLineInfoList.get(section);
        // isSingleColumn yields an int here, and adding 2 turns 2 into row type 4
        // (TripleAppItemView); any value other than 2 or 3 maps to the banner view.
        return line.isSingleColumn() + 3 -1;
    }

    @Override
    protected ItemView getPrimaryRowView(int layout, ItemView view) {
        Object obj = getItem(layout);
        if (!(obj instanceof CooperateVideoLineInfo)) {
            return null;
        }
        CooperateVideoLineInfo data = (CooperateVideoLineInfo) obj;
        RecommendBannerView card;
        if (view instanceof RecommendBannerView) {
            card = (RecommendBannerView) view;
            ((RecommendBannerView) view).bindData(data, getTypeId());
        } else {
            card = new RecommendBannerView(getActivity4(), data, this, getTypeId());
        }
        card.setPosition(layout);
        // Position is set before bindItems, so the items are bound with the current row position.
        card.bindItems();
        return card;
    }

    @Override
    protected ItemView getSecondaryRowView(int layout, ItemView view) {
        Object obj = getItem(layout);
        if (!(obj instanceof CooperateVideoLineInfo)) {
            return null;
        }
        CooperateVideoLineInfo data = (CooperateVideoLineInfo) obj;
        TripleAppItemView item;
        if (view instanceof TripleAppItemView) {
            item = (TripleAppItemView) view;
            item.bind(data, getTypeId());
        } else {
            item = new TripleAppItemView(getActivity4(), data, this, getTypeId());
        }
        item.setPosition(layout);
        item.updateItems();
        return item;
    }

    @Override
    protected ItemView getTertiaryRowView(int layout, ItemView view) {
        return null;
    }

}
