/*
 * Wraps each Runnable passed to execute in a CommonTask and hands it to a lazily created singleton
 * workgroup registered with ThreadPool, which pulls tasks in arrival order through dequeueTask. An
 * optional AsyncCallback is called from onDoneInBackground after the runnable has run.
 */
package com.priravan.market.async;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;

import java.util.LinkedList;

/**
 * Ordinary background work (protocol requests, login) runs here, up to three tasks at a time.
 */
public class CommonTaskExecutor extends ThreadPool.Workgroup {

    private LinkedList<CommonTask> mTaskQueue = new LinkedList<CommonTask>();

    private static CommonTaskExecutor sInstance;

    /**
     * Registration happens in the constructor, and getInstance creates only one instance, so the
     * workgroup is registered once.
     */
    private CommonTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
    }

    private synchronized static CommonTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new CommonTaskExecutor();
        }
        return sInstance;
    }

    /**
     * Both overloads lock the class, so the singleton is created once even when several threads
     * call execute at the same time.
     */
    public synchronized static void execute(Runnable run) {
        execute(run, (AsyncCallback) null);
    }

    public synchronized static void execute(Runnable run, AsyncCallback cb) {
        getInstance().addTask(new CommonTask(run, cb));
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> btask) {
        // Refuses other task types with false.
        if (!(btask instanceof CommonTask)) {
            return false;
        }
        synchronized (mTaskQueue) {
            return mTaskQueue.add((CommonTask) btask);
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
        return 3;
    }

    public static class CommonTask extends BackgroundTask<Void> {
        private Runnable mRunnable;
        private AsyncCallback mCb;

        public CommonTask(Runnable runnable, AsyncCallback callback) {
            mRunnable = runnable;
            mCb = callback;
        }

        @Override
        protected Void doInBackground() {
            mRunnable.run();
            return null;
        }

        @Override
        protected void onDoneInBackground(Void result) {
            // A null callback is allowed and skipped.
            if (mCb != null) {
                mCb.onDoneInBackground();
            }
        }

        @Override
        protected boolean match(Object... args) {
            // Matches by identity: true only when the first argument is the very Runnable this
            // task wraps, not an equal one.
            return args != null && args.length > 0
                    && args[0] instanceof Runnable
                    && (Runnable) (args[0]) == mRunnable;
        }
    }
}
