package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The phone-clean screen's column: the size brief on top, the scan status, then the result list.
 * While the list is scrolled down the brief folds away, and comes back when it is at its top.
 */
public class CleanLayout extends LinearLayout {

    private View topView;
    private ListView listView;

    public CleanLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** Folds the brief while the list is not at its top. */
    void onListScrolled() {
        if (topView == null || listView == null || listView.getChildCount() == 0) {
            return;
        }
        boolean atTop = listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= 0;
        topView.setVisibility(atTop ? VISIBLE : GONE);
    }
}
