package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.UUID;

/**
 * The loading view of a Go list page: a spinner while start() or refresh() has the page's
 * listener load the next request off the main thread. All requests of one view share its session
 * key.
 */
public class HistoryHeaderView extends LinearLayout {
    private final String sessionKey = UUID.randomUUID().toString();
    private final ProgressBar progress;
    private HistoryPageListener listener;
    private int page;

    public HistoryHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        addView(progress);
    }

    public void setListener(HistoryPageListener listener) {
        this.listener = listener;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /** Shows the spinner; the page's own loader fetches the first request. */
    public void start() {
        progress.setVisibility(View.VISIBLE);
    }

    /** Asks the listener for the next page, off the main thread; the spinner goes when done. */
    public void refresh() {
        if (listener == null) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        final HistoryRequest request = new HistoryRequest(sessionKey, ++page);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.handleRequest(request);
                post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }
}
