package com.priravan.common.async;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task whose result is handed to {@link #onPostExecute} on the main thread. A task
 * cancelled before its result arrives there never gets onPostExecute.
 */
public abstract class UIBackgroundTask<Params, Progress, Result> extends BackgroundTask<Result> {

    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected abstract void onPostExecute(Result result);

    @Override
    protected void onDoneInBackground(final Result result) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mStatus != Status.CANCELLED) {
                    onPostExecute(result);
                }
            }
        });
    }
}
