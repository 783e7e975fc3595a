/*
 * Singleton workgroup that runs Runnables for silent downloads at background priority, one worker
 * at a time, each wrapped in a CommonTask carrying an optional callback and a numeric id, 0 when
 * none is given. The execute overloads funnel into execute(run, id, cb), which submits through the
 * inherited addTask, while enqueueTask and dequeueTask keep a FIFO queue guarded by its own
 * monitor. Tasks can be cancelled by Runnable identity or by id; a queued match is removed
 * directly, otherwise the running-task cancel path is called. Finishing a task removes its id from
 * mCacheAid before the callback is notified.
 */
package com.priravan.market.async;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 所有的下载操作执行该处（下载）
 */
public class SilentDownloadControlTaskExecutor extends ThreadPool.Workgroup {
    private LinkedList<CommonTask> mTaskQueue = new LinkedList<CommonTask>();
    /**
     * Ids are removed from here when a task finishes or is cancelled by id while queued.
     */
    private List<Long> mCacheAid = new ArrayList<Long>();

    private static SilentDownloadControlTaskExecutor sInstance;

    private SilentDownloadControlTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
    }

    private synchronized static SilentDownloadControlTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new SilentDownloadControlTaskExecutor();
        }
        return sInstance;
    }

    public synchronized static void execute(Runnable run) {
        // Id 0 is used when the caller supplies none.
        execute(run, 0, (AsyncCallback) null);
    }
    
    public synchronized static void execute(Runnable run, List<Long> aidList) {
    }

    public synchronized static void execute(Runnable run, long id) {
        execute(run, id, (AsyncCallback) null);
    }

    public synchronized static void execute(Runnable run, AsyncCallback cb) {
        execute(run, 0, cb);
    }

    /**
     * 后台下载任务
     * 
     * @param cb
     *            回调函数
     */
    public synchronized static void execute(Runnable run, long id,
            AsyncCallback cb) {
        // Every overload that submits work ends here, under the class lock.
        getInstance().addTask(new CommonTask(run, cb, id));
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> btask) {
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

    public synchronized static boolean cancel(Runnable run) {
        return getInstance().cancelInner(run);
    }

    /**
     * Removes only the first queued task wrapping run, compared by reference.
     */
    private boolean cancelInner(Runnable run) {
        synchronized (mTaskQueue) {
            // 首先，取消队列中的
            Iterator<CommonTask> iter = mTaskQueue.iterator();
            while (iter.hasNext()) {
                CommonTask task = iter.next();
                if (task.match(run)) {
                    mTaskQueue.remove(task);
                    return true;
                }
            }

            return cancelExecutingTasks(false, run);
        }
    }

    public synchronized static boolean cancel(long aid) {
        return getInstance().cancelInner(aid);
    }

    private boolean cancelInner(long aid) {
        synchronized (mTaskQueue) {
            // 首先，取消队列中的
            Iterator<CommonTask> iter = mTaskQueue.iterator();
            while (iter.hasNext()) {
                CommonTask task = iter.next();
                // The constructor stored the id from a long, so the cast expects a Long and
                // unboxes it for the comparison with aid.
                if (((Long) task.mQueueId).longValue() == aid) {
                    mTaskQueue.remove(task);
                    // Because the argument is an object, List.remove matches the id by value
                    // rather than using it as an index.
                    getInstance().mCacheAid.remove(task.mQueueId);
                    return true;
                }
            }
            return cancelExecutingTasks(false, new Object[] { null });
        }
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }

    public static class CommonTask extends BackgroundTask<Void> {
        private Runnable mRunnable;
        private AsyncCallback mCb;

        public CommonTask(Runnable runnable) {
            this(runnable, null, 0);
        }

        public CommonTask(Runnable runnable, AsyncCallback callback,
                long blockId) {
            mRunnable = runnable;
            mCb = callback;
            mQueueId = blockId;
        }

        @Override
        protected Void doInBackground() {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mRunnable.run();
            return null;
        }

        @Override
        protected void onDoneInBackground(Void result) {

            // The id is dropped before the callback runs, so the callback already sees it cleared.
            getInstance().mCacheAid.remove(mQueueId);
            if (mCb != null) {
                mCb.onDoneInBackground();
            }
        }

        @Override
        protected boolean match(Object... args) {
            // Matches by reference on the first argument; a null or empty argument list returns
            // false.
            return args != null && args.length > 0
                    && args[0] instanceof Runnable
                    && (Runnable) (args[0]) == mRunnable;
        }
    }

    @Override
    public int maxWorkers() {
        // One worker, so queued silent tasks run one after another.
        return 1;
    }

}
