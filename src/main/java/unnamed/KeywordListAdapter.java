/*
 * Shows a fixed list of keyword strings, each as a row with a keyword icon. Tapping a row reports
 * a stat id chosen by trackType and hands the keyword to the listener's onPicked; a row's action
 * hands it to onDeleted. It never loads pages: hasMore is false and requestPage returns 0.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

public class KeywordListAdapter extends PagedListAdapter2<String> implements
        TextIconItem.ItemActionListener {

    /**
     * Selects the stat id reported on click: one value for 0, another for any other value.
     */
    private int trackType;
    private KeywordListener listener;

    public KeywordListAdapter(MarketBaseActivity context, List<? extends String> appLists,
                              ListView listView, int trackType) {
        super(context, appLists, listView);
        this.trackType = trackType;
    }

    public void setListener(KeywordListener listener) {
        this.listener = listener;
    }

    @Override
    public PageRootView createItem(int position, PageRootView convertView) {
        Object object = getItem(position);
        if (!(object instanceof String))
            return null;
        String itemData = (String) object;

        TextIconItem itemView;
        if (convertView instanceof TextIconItem) {
            itemView = (TextIconItem) convertView;
            itemView.setData(itemData);
        } else {
            itemView = new TextIconItem(getActivity4(), itemData);
        }
        itemView.setTitle(itemData);
        itemView.setTitleColor(getActivity4().getThemeColor(R.color.color_c6));
        itemView.setIcon(getActivity4().getThemeDrawable(R.drawable.app_detail_keyword_icon));
        itemView.setSeparatorVisible(false);
        // The listener is set on both new and recycled rows, so every row's action reaches
        // onAction.
        itemView.setListener(this);
        return itemView;
    }

    @Override
    public void onAction(TextIconItem item) {
        // With no listener set, both actions and clicks are ignored.
        if (listener != null)
            listener.onDeleted((String) item.getData());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (listener != null) {
            StatsReporter.report(trackType == 0 ? 44105739L : 52428812L);
            MarketListView lv = (MarketListView) getListView();
            // The click position counts list header views, so they are subtracted. With one
            // header, position 3 picks items2 index 2.
            listener.onPicked(items2.get(position - lv.getHeaderViewsCount()));
        }
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    public static interface KeywordListener {

        public void onPicked(String keyword);

        public void onDeleted(String keyword);
    }


    @Override
    public int requestPage(List<String> appLists,
                              List<AppBaseInfo2> extraInfos, int startPosition, int requestSize) {
        return 0;
    }

}
