package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A list page's body while it loads: a spinner until the page's load is done, then the page's
 * list (or the spinner stays gone on failure and the load can be started again).
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progress;
    private LoadCallback callback;
    private int type;
    private android.widget.TextView messageView;

    public LoadingView(Context context) {
        super(context);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /** The kind of list this view loads. */
    public int getType() {
        return type;
    }

    /** A line under the spinner. */
    public void setMessage(String message) {
        if (messageView == null) {
            messageView = new android.widget.TextView(getContext());
            addView(messageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        }
        messageView.setText(message);
    }

    /** Shows the spinner; the page loads by itself. */
    public void startLoading() {
        progress.setVisibility(VISIBLE);
    }

    public void startLoad() {
        progress.setVisibility(VISIBLE);
        new Thread(new LoadTask(this, callback)).start();
    }

    void onLoaded(int result) {
        progress.setVisibility(GONE);
        if (result == 1) {
            removeAllViews();
            addView(callback.createListView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
