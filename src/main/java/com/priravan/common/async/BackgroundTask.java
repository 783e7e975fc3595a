package com.priravan.common.async;

/**
 * A unit of work run by a {@link ThreadPool.Workgroup} on one of its worker threads.
 * A task runs once: PENDING, then RUNNING, then FINISHED, unless it is cancelled first.
 */
public abstract class BackgroundTask<Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED, CANCELLED
    }

    public volatile Status mStatus = Status.PENDING;

    /**
     * An id set by the executor that queued the task (an app id for downloads), 0 for none.
     */
    public long mQueueId;

    protected abstract Result doInBackground();

    /**
     * Called on the worker thread with the result of doInBackground, unless the task was cancelled.
     */
    protected void onDoneInBackground(Result result) {
    }

    /**
     * Called on the worker thread instead of onDoneInBackground when the task was cancelled.
     */
    protected void onCancelledInBackground() {
    }

    /**
     * Whether this task is the one the given tags name; used to cancel queued and running tasks.
     */
    protected boolean match(Object... args) {
        return false;
    }

    public void cancel() {
        mStatus = Status.CANCELLED;
    }

    public boolean shouldCancel() {
        return mStatus == Status.CANCELLED;
    }

    /**
     * Runs the task on the calling thread if it is still pending.
     *
     * @return whether the task ran
     */
    public boolean execute() {
        synchronized (this) {
            if (mStatus == Status.CANCELLED) {
                onCancelledInBackground();
                return false;
            }
            if (mStatus != Status.PENDING) {
                return false;
            }
            mStatus = Status.RUNNING;
        }
        Result result = doInBackground();
        if (mStatus == Status.CANCELLED) {
            onCancelledInBackground();
        } else {
            onDoneInBackground(result);
            synchronized (this) {
                if (mStatus == Status.RUNNING) {
                    mStatus = Status.FINISHED;
                }
            }
        }
        return true;
    }
}
