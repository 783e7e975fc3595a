package com.priravan.market.async;

/**
 * Called on the worker thread after the task's runnable has returned.
 */
public interface AsyncCallback {

    void onDoneInBackground();
}
