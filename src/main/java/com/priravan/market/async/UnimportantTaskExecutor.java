/*
 * Works like CommonTaskExecutor, but with two workers, tasks that drop their worker thread to
 * background priority, and a delayed overload that posts the enqueue to a main-looper Handler. A
 * task passes from execute through addTask into the locked LinkedList and out through dequeueTask
 * in arrival order.
 */
package com.priravan.market.async;

import android.os.Handler;
import android.os.Looper;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;

import java.util.LinkedList;

/**
 * Work nobody waits for (reports, cache refreshes, prefetches) runs here at background priority,
 * two tasks at a time.
 */
public class UnimportantTaskExecutor extends ThreadPool.Workgroup {

    private LinkedList<UnimportantTask> mTaskQueue = new LinkedList<UnimportantTask>();

    private static UnimportantTaskExecutor sInstance;

    /**
     * Created on the first delayed call and bound to the main looper, so delayed calls work from
     * any thread.
     */
    private static Handler sDelayHandler;

    private UnimportantTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
    }

    private synchronized static UnimportantTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new UnimportantTaskExecutor();
        }
        return sInstance;
    }

    public synchronized static void execute(Runnable run) {
        execute(run, (AsyncCallback) null);
    }

    public synchronized static void execute(Runnable run, AsyncCallback cb) {
        getInstance().addTask(new UnimportantTask(run, cb));
    }

    /**
     * Queues the task after the given delay in milliseconds.
     */
    public synchronized static void execute(Runnable run, AsyncCallback cb, int delay) {
        final UnimportantTask task = new UnimportantTask(run, cb);
        // A zero or negative delay enqueues at once. Example: delay 1500 posts the enqueue 1500 ms
        // later, and the task then still waits its turn in the queue.
        if (delay <= 0) {
            getInstance().addTask(task);
            return;
        }
        if (sDelayHandler == null) {
            sDelayHandler = new Handler(Looper.getMainLooper());
        }
        // Only the enqueue is delayed; the runnable still runs on a pool worker, not on the main
        // thread.
        sDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getInstance().addTask(task);
            }
        }, delay);
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> btask) {
        if (!(btask instanceof UnimportantTask)) {
            return false;
        }
        synchronized (mTaskQueue) {
            return mTaskQueue.add((UnimportantTask) btask);
        }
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
        return 2;
    }

    public static class UnimportantTask extends BackgroundTask<Void> {
        private Runnable mRunnable;
        private AsyncCallback mCb;

        public UnimportantTask(Runnable runnable, AsyncCallback callback) {
            mRunnable = runnable;
            mCb = callback;
        }

        @Override
        protected Void doInBackground() {
            // Changes the priority of the current worker thread and does not restore it after the
            // runnable returns.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mRunnable.run();
            return null;
        }

        @Override
        protected void onDoneInBackground(Void result) {
            if (mCb != null) {
                mCb.onDoneInBackground();
            }
        }

        @Override
        protected boolean match(Object... args) {
            // Matches by identity, as in CommonTask: only the very Runnable this task wraps.
            return args != null && args.length > 0
                    && args[0] instanceof Runnable
                    && (Runnable) (args[0]) == mRunnable;
        }
    }
}
