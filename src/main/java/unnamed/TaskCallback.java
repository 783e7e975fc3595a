package unnamed;

import com.priravan.market.async.AsyncCallback;

/**
 * Other name of {@link AsyncCallback}: called on the worker thread after the task has run.
 */
public interface TaskCallback extends AsyncCallback {

    void onComplete();

    @Override
    default void onDoneInBackground() {
        onComplete();
    }
}
