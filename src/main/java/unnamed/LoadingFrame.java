package unnamed;

import android.content.Context;

/**
 * The loading frame of the screens written in the second naming style: a
 * {@link StatefulFrameLayout} (the copy of com.priravan.market.ui.widget.LoadingFrame) with the
 * two calls those screens make under other names.
 */
public abstract class LoadingFrame extends StatefulFrameLayout {

    public LoadingFrame(Context context) {
        super(context);
    }

    public void startLoad() {
        load();
    }

    /** Back to the unloaded state, so the next load starts afresh. */
    public void resetState() {
        showUnloadedView();
    }
}
