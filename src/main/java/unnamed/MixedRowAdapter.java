/*
 * Abstract paged list adapter whose rows all come from one data list. Each row's view is picked
 * from a row type that the subclass supplies: type 4 goes to the secondary view, type 5 to the
 * tertiary view, and any other type to the primary view. Page fetches go through the
 * ProtocolRequest passed in, set up with the stored type and category ids plus the page number and
 * page size.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * 混合行的适配器，所有数据行都来自一个数据列表，
 * 行的UI则由所提供数据的类型决定
 */
public abstract class MixedRowAdapter<Data> extends PagedListAdapter2<Data> {


    public MixedRowAdapter(MarketBaseActivity activity, List<? extends Data> datas, List<AppBaseInfo2> highlightedItems, ListView carrier, ProtocolRequest request, int partId, int category) {
        super(activity, datas, highlightedItems, carrier);
        requestFactory = request;
        categoryId = partId;
        typeId = category;
    }

    private int typeId;

    protected int getTypeId() {
        return typeId;
    }

    private int categoryId;

    @Override
    public List<Data> getItems() {
        return super.getItems();
    }


    @Override
    protected int requestData(List<Data> datas, List<AppBaseInfo2> extra, int pageNo, int pageSize) {
        ProtocolRequest request = requestFactory.
                setParams(typeId, categoryId, 0, pageNo, pageSize, 0);

        return request.setOutput((datas)).send();
    }

    @Override
    protected ItemView getItemView(int layout, ItemView view) {
        switch (getRowType(layout)) {
            case 4:
                return getSecondaryRowView(layout, view);
            case 5:
                return getTertiaryRowView(layout, view);
            default:
                return getPrimaryRowView(layout, view);
        }
    }

    @Override
    protected int getTypeCount() {
        // Reserves one more view type than the base class has, for the data row layouts.
        return super.getTypeCount() + 1;
    }

    @Override
    protected int getRowType(int layout) {
        // Rows that have a data item use the subclass's type; rows without one fall back to the
        // base class's type.
        if (getItem(layout) != null) {
            return getDataRowType(layout);
        } else {
            return super.getRowType(layout);
        }
    }

    protected abstract ItemView getTertiaryRowView(int layout, ItemView view);

    protected abstract ItemView getSecondaryRowView(int layout, ItemView view);

    protected abstract int getDataRowType(int section);

    protected abstract ItemView getPrimaryRowView(int layout, ItemView view);



    protected ProtocolRequest requestFactory;
}
