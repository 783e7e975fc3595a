/*
 * Shows VideoInfo rows in three layouts chosen by each item's sort index: a SingleAppCard as the
 * primary row, a WebItemView for row type 4 and a TripleAppCard for row type 5. Each layout
 * rebinds a recycled view of the same class or else builds a new one. The view is then refreshed
 * and given its list position.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class ProductAdapter extends MixedRowAdapter<VideoInfo> {



    public ProductAdapter(MarketBaseActivity activity, List<VideoInfo> datas, List<AppBaseInfo2> highlightedItems, ListView carrier, ProtocolRequest request, int partId, int category) {
        super(activity, datas, highlightedItems, carrier, request, partId, category);
    }

    @Override
    protected ItemView getPrimaryRowView(int layout, ItemView view) {
        Object obj = getItem(layout);
        if (!(obj instanceof VideoInfo)) {
            return null;
        }
        VideoInfo data = (VideoInfo) obj;
        SingleAppCard card;
        // Rebinding a recycled card with setData avoids creating a new one for each row while
        // scrolling.
        if (view instanceof SingleAppCard) {
            card = (SingleAppCard) view;
            ((SingleAppCard) view).setData(data, getTypeId());
        } else {
            card = new SingleAppCard(getActivity4(), data, this, getTypeId());
        }
        card.refreshViews();
        card.setPosition(layout);
        return card;
    }

    @Override
    protected ItemView getSecondaryRowView(int layout, ItemView view) {
        Object obj = getItem(layout);
        if (!(obj instanceof VideoInfo)) {
            return null;
        }
        VideoInfo data = (VideoInfo) obj;
        WebItemView card;
        if (view instanceof WebItemView) {
            card = (WebItemView) view;
            card.setData(data,getTypeId());
        } else {
            card = new WebItemView(getActivity4(), data, this,getTypeId());
        }
        card.refreshViews();
        card.setPosition(layout);
        return card;
    }

    @Override
    protected int getTypeCount() {
        // Adds one more view type on top of the extra type that MixedRowAdapter already adds.
        return super.getTypeCount() + 1;
    }

    @Override
    protected int getDataRowType(int section) {
        List<VideoInfo> videoLineInfoList = super.getItems();
        VideoInfo line = videoLineInfoList.get(section);
        // Row type is the sort index plus 2. Sort index 2 gives type 4 (WebItemView), 3 gives type
        // 5 (TripleAppCard), and any other value falls through to SingleAppCard.
        return line.getSortIndex() + 3 -1;
    }

    @Override
    protected ItemView getTertiaryRowView(int layout, ItemView view) {
        Object obj = getItem(layout);
        if (!(obj instanceof VideoInfo)) {
            return null;
        }

        VideoInfo p = (VideoInfo) obj;
        TripleAppCard item;
        if (view instanceof TripleAppCard) {
            item = (TripleAppCard) view;
            item.setData(p, getTypeId());
        } else {
            item = new TripleAppCard(getActivity4(), p, this, getTypeId());
        }
        item.refreshViews();
        item.setPosition(layout);
        return item;
    }

}
