/*
 * Shows toggle items as expandable prize detail rows, expands a row on click, and can rebind one
 * visible row by id. createItem reuses a PrizeDetailItem convertView or builds one, then sets the
 * position and rebinds all fields. requestPage either wraps a topic request inside a batch request
 * with the raw offset, or runs the topic request alone with a 1-based page number. refreshItemById
 * scans the attached views and posts a rebind for the first match.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

/**
 * Adapter for topic items; pages are loaded either directly or through a
 * batch request.
 */
public class TopicListAdapter extends PagedListAdapter2<ToggleItem> {
    private MarketBaseActivity hostActivity;
    /**
     * Set once at construction; it selects the request path in requestPage.
     */
    private boolean useBatchLoad;

    public TopicListAdapter(MarketBaseActivity activity,
            List<ToggleItem> topicItems,
            MarketListView mListView, boolean useBatchLoad) {
        super(activity, topicItems, mListView, true);
        this.hostActivity = activity;
        this.useBatchLoad = useBatchLoad;
    }

    @Override
    protected PageRootView createItem(int index, PageRootView convertView) {
        PrizeDetailItem detailItem = null;
        Object item = this.getItem(index);
        if (!(item instanceof ToggleItem)) {
            return null;
        }
        ToggleItem toggleItem = (ToggleItem) item;
        if (convertView instanceof PrizeDetailItem) {
            detailItem = (PrizeDetailItem) convertView;
            detailItem.bindInfo(toggleItem);
        } else {
            detailItem = new PrizeDetailItem(hostActivity, this,
                    toggleItem, 2);
        }
        detailItem.updatePosition(index);
        detailItem.bindAll();
        return detailItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (view != null) {
            // The row holder is read from the view's tag; a click on a view with any other tag
            // does nothing.
            Object holder = view.getTag();
            if (holder instanceof PrizeDetailItem) {
                ((PrizeDetailItem) holder).toggleExpand();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The list position itself serves as the id.
        return position;
    }

    @Override
    protected int requestPage(List<ToggleItem> dataList,
            List<AppBaseInfo2> appDataList, int offset, int pageCount) {
        if (useBatchLoad) {
            TopicBatchRequest request = new TopicBatchRequest(
                    this.getActivity4());
            TopicRequest topicRequest = new TopicRequest(getActivity4());
            topicRequest.setPath(StatsReporter.getPath());
            topicRequest.setOutputs(dataList);
            // The batch request gets the raw offset rather than a page number; the inner topic
            // request only carries the path and the output list.
            return request.setInputs(2, offset, pageCount)
                    .setOutputs(topicRequest).execute();
        } else {
            TopicRequest request = new TopicRequest(getActivity4());
            request.setPath(StatsReporter.getPath());
            // Offset 30 with pageCount 15 gives page 3.
            return request.setInputs(2, offset
                    / pageCount + 1, pageCount)
                    .setOutputs(dataList).execute();
        }
    }

    public void refreshItemById(long itemId) {
        // Any exception during the scan, such as a holder whose data is not a ToggleItem, is
        // logged and not rethrown.
        try {
            List<PageRootView> viewList = getAttachedViews();
            for (int i=0; i<viewList.size(); i++) {
                PageRootView holder = viewList.get(i);
                if (holder instanceof PrizeDetailItem) {
                    final PrizeDetailItem topicHolder = (PrizeDetailItem) holder;
                    // A match is rebound later through post2 on the activity rather than inside
                    // this call, and the loop stops at the first matching id.
                    if (itemId == ((ToggleItem)topicHolder.getData3()).getId()) {
                        this.getActivity4().post2(new Runnable() {

                            @Override
                            public void run() {
                                topicHolder.bindAll();
                            }
                        });
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

}
