package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that tells the layout it sits in when it scrolls (so a {@link CleanLayout} folds its
 * brief) and asks for more rows when its end comes into view.
 */
public abstract class InterceptListView extends ListView implements AbsListView.OnScrollListener {

    private ViewGroup interceptionViewGroup;

    public InterceptListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        this.interceptionViewGroup = viewGroup;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (interceptionViewGroup instanceof CleanLayout) {
            ((CleanLayout) interceptionViewGroup).onListScrolled();
        }
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onLoadMore();
        }
    }
}
