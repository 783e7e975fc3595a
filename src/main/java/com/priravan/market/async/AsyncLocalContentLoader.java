package com.priravan.market.async;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;
import com.priravan.common.async.UIBackgroundTask;

import java.util.LinkedList;

/**
 * A single-worker, first-in-first-out loader that accepts only UIBackgroundTask.
 */
public class AsyncLocalContentLoader extends ThreadPool.Workgroup {

    private static AsyncLocalContentLoader sInstance;

    private LinkedList<UIBackgroundTask<?, ?, ?>> mTaskQueue;

    private AsyncLocalContentLoader() {
        mTaskQueue = new LinkedList<UIBackgroundTask<?, ?, ?>>();
        ThreadPool.registerWorkgroup(this);
    }

    public static synchronized AsyncLocalContentLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncLocalContentLoader();
        }

        return sInstance;
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> bgTask) {
        boolean queued = false;
        // Any other task type is refused, and enqueueTask returns false.
        if (bgTask instanceof UIBackgroundTask<?, ?, ?>) {
            synchronized (mTaskQueue) {
                queued = mTaskQueue.add((UIBackgroundTask<?, ?, ?>) bgTask);
            }
        }

        return queued;
    }

    @Override
    public BackgroundTask<?> dequeueTask() {
        synchronized (mTaskQueue) {
            return mTaskQueue.poll();
        }
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }

    @Override
    public int maxWorkers() {
        // One worker means at most one load runs at a time.
        return 1;
    }
}
