package com.priravan.market.async;

import android.os.Process;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A single-worker queue keyed by an aid. The worker is kept alive, and cancellation works by aid.
 */
public class DownloadControlTaskExecutor extends ThreadPool.Workgroup {

	private static DownloadControlTaskExecutor sInstance;

	private LinkedList<CommonTask> mTaskQueue;
	
	/**
	 * Holds the nonzero aids of submitted tasks until each finishes or is cancelled from the
	 * queue.
	 */
	private List<Long> mCacheAid;

	private DownloadControlTaskExecutor() {
		mTaskQueue = new LinkedList<CommonTask>();
		mCacheAid = new ArrayList<Long>();
		ThreadPool.registerWorkgroup(this);
	}

	private static synchronized DownloadControlTaskExecutor getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadControlTaskExecutor();
		}

		return sInstance;
	}

	public static synchronized void execute(Runnable runnable) {
		// An aid of 0 means no id. Such a task is never cached and only matches cancel(0).
		execute(runnable, 0L ,(AsyncCallback) null);
	}

	public static synchronized void execute(Runnable runnable, long aid) {
		execute(runnable, aid, (AsyncCallback) null);
	}
	
	// does nothing
	public static synchronized void execute(Runnable runnable, List<Long> aids) {

	}

	public static synchronized void execute(Runnable runnable, AsyncCallback cb) {
		execute(runnable, 0L, cb);
	}
	
	public static synchronized void execute(Runnable runnable, long aid, AsyncCallback cb) {
		CommonTask task = new CommonTask(runnable, cb, aid);
		// The task is queued before its aid is cached. Repeated aids are stored once.
		getInstance().addTask(task);
		boolean inAid = false;
		List<Long> caid = getInstance().mCacheAid;
		if(caid.contains(aid)) {
			inAid = true;
		}
		if(inAid == false && aid != 0L) {
			getInstance().mCacheAid.add(aid);
		}
	}

	@Override
	protected boolean enqueueTask(BackgroundTask<?> bgTask) {
		boolean queued = false;
		if (bgTask instanceof CommonTask) {
			synchronized (mTaskQueue) {
				queued = mTaskQueue.add((CommonTask) bgTask);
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

	public static synchronized boolean cancel(long aid) {
		return getInstance().cancelInner(aid);
	}
    
	@Override
	public boolean keepAlive() {
	   return true;
	}

	private boolean cancelInner(long aid) {
		boolean cancelled = false;
		synchronized (mTaskQueue) {
			for (CommonTask task : mTaskQueue) {
				// Removes only the first queued task with this aid. Later duplicates stay queued.
				if (((Long) task.mQueueId).longValue() == aid) {
					cancelled = mTaskQueue.remove(task);
					getInstance().mCacheAid.remove(task.mQueueId);
					if (cancelled) {
						break;
					}
				}
			}
		}

		if (!cancelled) {
			// Falls back to the running task, matched through CommonTask.match by aid.
			if (cancelExecutingTasks(false, aid)) {
				cancelled = true;
			}
		}

		return cancelled;
	}

	@Override
	public boolean isInQueue(Object o) {
		return false;
	}

	@Override
	public int maxWorkers() {
		return 1;
	}

	public static class CommonTask extends BackgroundTask<Void> {

		private Runnable mRunnable;

		private AsyncCallback mCb;

		public CommonTask(Runnable runnable) {
			this(runnable, null, 0L);
		}

		public CommonTask(Runnable runnable, AsyncCallback cb, long aid) {
			super();
			mRunnable = runnable;
			mCb = cb;
			mQueueId = aid;
		}

		@Override
		protected Void doInBackground() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			mRunnable.run();
			return null;
		}

		@Override
		protected void onDoneInBackground(Void result) {
			// Clears the aid once the task has run, whether or not a callback is set.
			getInstance().mCacheAid.remove(mQueueId);
			if (mCb != null) {
				mCb.onDoneInBackground();
			}
		}

		@Override
		protected boolean match(Object... args) {
			// Auto-unboxing compares the values, not the Long identities.
			return args != null && args.length > 0
					&& args[0] instanceof Long
					&& (Long) args[0] == mQueueId;
		}
		
	}
}
