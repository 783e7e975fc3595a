/*
 * Paged info list for keyword search results, with pages requested from PlayPhoneListProtocol and
 * entries shown in ImageInfoHolder views. The current keyword doubles as the cache path. Scroll
 * events go to the base class first and then to an optional ScrollListener. Banner holders created
 * by the base class are registered as ignored views when the host is an ActionBarActivity.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class KeywordSearchAdapter extends BaseInfoListAdapter {
    private ScrollListener extraScrollListener;
    private String keyword;

    public interface ScrollListener {
        public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);
    }

    public KeywordSearchAdapter(MarketBaseActivity context, List<? extends CommonInfo> items,
            List<AppBaseInfo2> abiList, ListView view) {
        super(context, items, abiList, view);
    }

    /**
     * Only records the keyword that getCachePath returns; it triggers no reload or refresh.
     */
    public void refreshItemByPackage(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getCachePath() {
        // Null until refreshItemByPackage has been called.
        return keyword;
    }

    @Override
    protected int requestPage(List<CommonInfo> s, List<AppBaseInfo2> abiList, int page,
            int pageSize) {
        PlayPhoneListProtocol task = new PlayPhoneListProtocol(getActivity4());
        // The keyword is not part of the request; only page and page size are sent.
        return task.withParams(page, pageSize).withItems(s).send();
    }

    @Override
    protected PageRootView obtainItemView(int position, PageRootView v) {
        // Positions outside the data range yield null instead of a view.
        if (position < 0 || position >= getDataCount()) {
            return null;
        }
        CommonInfo item = (CommonInfo) getItem(position);
        ImageInfoHolder ih = null;
        // The given view is reused only when it already is an ImageInfoHolder; any other view is
        // replaced by a new holder.
        if (v instanceof ImageInfoHolder) {
            ih = (ImageInfoHolder) v;
        } else {
            ih = new ImageInfoHolder(getActivity4(), item, getImageLoader());
        }
        ih.bindInfo(item);
        return ih;
    }

    @Override
    protected PageRootView createItem(int position, PageRootView view) {
        PageRootView v = super.createItem(position, view);
        // Only MultiFlowBannerHolder views under an ActionBarActivity host have their root view
        // passed to addIgnoredView; all other cases return the view unchanged.
        if (v instanceof MultiFlowBannerHolder && getActivity4() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity4()).addIgnoredView(v.getRootView());
        }
        return v;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The base class handles the scroll first, then the extra listener receives the same four
        // arguments.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (extraScrollListener != null) {
            extraScrollListener.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setScrollListener(
            ScrollListener l) {
        extraScrollListener = l;
    }
}
