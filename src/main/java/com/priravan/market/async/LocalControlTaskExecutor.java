/*
 * Singleton workgroup that runs arbitrary Runnables on the common thread pool, each wrapped in a
 * LocalTask with an optional AsyncCallback. execute wraps and submits through the inherited
 * addTask, dequeueTask hands tasks out in FIFO order, and cancel first removes a still-queued task
 * by Runnable identity and otherwise asks the running-task path to cancel it. The queue is guarded
 * by its own monitor, and the group reports three workers.
 */
package com.priravan.market.async;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 本地的一些操作执行在这里
 */
public class LocalControlTaskExecutor extends ThreadPool.Workgroup {
    private LinkedList<LocalTask> mTaskQueue = new LinkedList<LocalTask>();

    private static LocalControlTaskExecutor sInstance;

    private LocalControlTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
    }

    /**
     * Created lazily under the class lock, which the static execute and cancel methods also hold.
     */
    private synchronized static LocalControlTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new LocalControlTaskExecutor();
        }
        return sInstance;
    }

    public synchronized static void execute(Runnable run) {
        execute(run, (AsyncCallback) null);
    }

    /**
     * 执行本地耗时较长的函数
     */
    public synchronized static void execute(Runnable run, AsyncCallback cb) {
        getInstance().addTask(new LocalTask(run, cb));
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> btask) {
        if (!(btask instanceof LocalTask)) {
            return false;
        }
        synchronized (mTaskQueue) {
            return mTaskQueue.add((LocalTask) btask);
        }
    }

    @Override
    public BackgroundTask<?> dequeueTask() {
        synchronized (mTaskQueue) {
            return mTaskQueue.poll();
        }
    }

    public synchronized static boolean cancel(Runnable run) {
        return getInstance().cancelInner(run);
    }

    /**
     * Removes only the first queued task wrapping run; when none is queued, it delegates to
     * cancelExecutingTasks without interrupting.
     */
    private boolean cancelInner(Runnable run) {
        synchronized (mTaskQueue) {
            // 首先，取消队列中的
            Iterator<LocalTask> iter = mTaskQueue.iterator();
            while (iter.hasNext()) {
                LocalTask task = iter.next();
                if (task.match(run)) {
                    mTaskQueue.remove(task);
                    // Returning right after removing keeps the iterator from being used on the
                    // modified list.
                    return true;
                }
            }

            return cancelExecutingTasks(false, run);
        }
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }

    public static class LocalTask extends BackgroundTask<Void> {
        private Runnable mRunnable;
        private AsyncCallback mCb;

        public LocalTask(Runnable runnable) {
            this(runnable, null);
        }

        public LocalTask(Runnable runnable, AsyncCallback callback) {
            mRunnable = runnable;
            mCb = callback;
        }

        @Override
        protected Void doInBackground() {
            // Local work runs at foreground thread priority.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            mRunnable.run();
            return null;
        }

        @Override
        protected void onDoneInBackground(Void result) {
            // With no callback given, completion is not reported to anyone.
            if (mCb != null) {
                mCb.onDoneInBackground();
            }
        }

        @Override
        protected boolean match(Object... args) {
            // Matches by reference, so a distinct Runnable with the same behaviour never matches,
            // and a null or empty argument list returns false.
            return args != null && args.length > 0
                    && args[0] instanceof Runnable
                    && (Runnable) (args[0]) == mRunnable;
        }
    }

    @Override
    public int maxWorkers() {
        return 3;
    }

}
