/*
 * Registers one process-wide workgroup with ThreadPool on the first getInstance call and keeps its
 * pending UIBackgroundTask objects in a FIFO LinkedList, locked on the list itself. ThreadPool
 * feeds tasks in through enqueueTask and takes them out through dequeueTask, running up to three
 * at a time in arrival order.
 */
package com.priravan.market.async;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;
import com.priravan.common.async.UIBackgroundTask;

import java.util.LinkedList;

/**
 * Loads page and list contents: a first-in-first-out queue of UIBackgroundTask, whose results are
 * shown on the main thread.
 */
public class AsyncContentLoader extends ThreadPool.Workgroup {

    private static AsyncContentLoader sInstance;

    private LinkedList<UIBackgroundTask<?, ?, ?>> mTaskQueue;

    private AsyncContentLoader() {
        mTaskQueue = new LinkedList<UIBackgroundTask<?, ?, ?>>();
        ThreadPool.registerWorkgroup(this);
    }

    public static synchronized AsyncContentLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncContentLoader();
        }

        return sInstance;
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> bgTask) {
        boolean queued = false;
        // Tasks of any other type are refused with false and never reach the queue.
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
            // poll gives null when the queue is empty.
            return mTaskQueue.poll();
        }
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }

    @Override
    public int maxWorkers() {
        return 3;
    }
}
