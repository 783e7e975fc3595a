/*
 * Singleton workgroup that holds MutiThreadDownloadTask objects for the common thread pool.
 * execute passes a task to the inherited addTask, and the pool later pulls it through dequeueTask,
 * which moves it into the running list. Both lists are guarded by the mTaskQueue monitor, so
 * queueing, cancelling and cleanup do not interleave on them. Each execute call also sweeps the
 * running list and force-releases tasks whose status is CANCELLED or FINISHED, so ended downloads
 * are only dropped when another download is submitted.
 */
package com.priravan.market.async;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.MutiThreadDownloadTask;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 所有的下载操作执行该处（下载）
 */
public class DownloadTaskExecutor extends ThreadPool.Workgroup {
    /**
     * Tasks waiting for a worker; its monitor also guards mRunningTaskQueue.
     */
    private LinkedList<MutiThreadDownloadTask> mTaskQueue =
            new LinkedList<MutiThreadDownloadTask>();
    /**
     * Tasks handed out by dequeueTask that have not yet been cancelled or released.
     */
    private LinkedList<MutiThreadDownloadTask> mRunningTaskQueue = 
            new LinkedList<MutiThreadDownloadTask>();

    private static DownloadTaskExecutor sInstance;
    private DownloadTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
    }

    public synchronized static DownloadTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadTaskExecutor();
        }
        return sInstance;
    }

    public synchronized static void execute(MutiThreadDownloadTask task) {
        getInstance().addTask(task);
        // Cleanup runs after the add, so the task just added is still in the waiting queue and is
        // not touched by the sweep.
        getInstance().releaseUnusedTask();
    }

    public synchronized static boolean cancel(long aid) {
        return getInstance().cancelInner(aid);
    }
    
    /**
     * Cancels by app id, both in the waiting queue and among running tasks.
     */
    private boolean cancelInner(long aid) {
        synchronized (mTaskQueue) {
            // 首先，取消队列中的
            boolean isRemove = false;
            Iterator<MutiThreadDownloadTask> iter = mTaskQueue.iterator();
            while (iter.hasNext()) {
                MutiThreadDownloadTask task = iter.next();
                if (task.getAppId() == aid) {
                    mTaskQueue.remove(task);
                    isRemove = true;
                    LogUtils.e("remove task from TaskQueue");
                    // Removing through the list rather than the iterator invalidates the iterator,
                    // so iteration restarts from the head; this lets every queued task with the
                    // same aid go, e.g. two entries for aid 7 are both removed.
                    iter = mTaskQueue.iterator();
                }
            }

            // The running check is evaluated first, so a running match is cancelled even when
            // queued copies were already removed; the result is true if either step removed
            // something.
            return cancelExecutingTasks(true, aid) || isRemove;
        }
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> btask) {
        if (!(btask instanceof MutiThreadDownloadTask)) {
            return false;
        }
        synchronized (mTaskQueue) {
            return mTaskQueue.add((MutiThreadDownloadTask) btask);
        }
    }

    @Override
    public BackgroundTask<?> dequeueTask() {
        synchronized (mTaskQueue) {
            BackgroundTask<?> btask = mTaskQueue.poll();
            if (btask != null) {
                // Recording the task here is what lets cancelExecutingTasks and releaseUnusedTask
                // find it later.
                mRunningTaskQueue.add((MutiThreadDownloadTask)btask);
            }
            return btask;
        }
    }
    
    @Override
    public boolean cancelExecutingTasks(boolean interruptIfRunning,
            Object... tags) {
        synchronized (mTaskQueue) {
            // Only the first matching running task is cancelled; returning right after the remove
            // keeps the for-each loop from continuing over the modified list.
            for (MutiThreadDownloadTask task : mRunningTaskQueue) {
                if (task.match(tags)) {
                    task.cancel();
                    mRunningTaskQueue.remove(task);
                    return true;
                }
            }
            return false;
        }
    }
    
    private void releaseUnusedTask() {
        synchronized (mTaskQueue) {
            Iterator<MutiThreadDownloadTask> iter = mRunningTaskQueue.iterator();
            while (iter.hasNext()) {
                MutiThreadDownloadTask task = iter.next();
                // Only cancelled or finished tasks are released and dropped; tasks in any other
                // status stay listed.
                if (task.mStatus == BackgroundTask.Status.CANCELLED
                        || task.mStatus == BackgroundTask.Status.FINISHED) {
                    task.forceRelease();
                    mRunningTaskQueue.remove(task);
                    iter = mRunningTaskQueue.iterator();
                }
            }
        }
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }

    @Override
    public int maxWorkers() {
        // This workgroup reports a limit of one worker.
        return 1;
    }

}
