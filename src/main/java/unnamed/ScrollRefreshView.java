package unnamed;

import android.content.Context;
import android.widget.ScrollView;

/** A scroll view that asks its listener to refresh when pulled down past its top. */
public class ScrollRefreshView extends ScrollView {
    /** Told when the view is pulled past its top. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;

    public ScrollRefreshView(Context context) {
        super(context);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY && scrollY == 0 && listener != null) {
            listener.onRefresh();
        }
    }
}
