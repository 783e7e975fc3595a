package unnamed;

import android.content.Context;
import android.widget.AbsListView;

/**
 * Other name of {@link ListItemController}: the adapter that hosts list items and that items
 * report back to. Every adapter of the list-item layer extends it, so it stands under both names.
 */
public abstract class AdapterHost extends ListItemController {

    public AdapterHost(Context context) {
        super(context);
    }

    public AbsListView getListView() {
        return loadMore();
    }

    /** Images are loaded except during a fling. */
    public boolean canLoadImages() {
        return buildViews();
    }

    public void setHasPanel(boolean hasPanel) {
        setProgressVisible(hasPanel);
    }

    public void setBanner(ScrollListener banner) {
        setScrollCallback(banner);
    }

    public void setLoadEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }
}
