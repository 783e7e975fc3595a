package com.priravan.market.async;

import android.os.Process;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;

import java.util.LinkedList;

/**
 * A single-worker queue that runs tasks in submission order at foreground priority.
 */
public class AdsAnalyzeTaskExecutor extends ThreadPool.Workgroup {

    private static AdsAnalyzeTaskExecutor sInstance;

    private LinkedList<LocalTask> mTaskQueue;
    
	private AdsAnalyzeTaskExecutor() {
		mTaskQueue = new LinkedList<LocalTask>();
		ThreadPool.registerWorkgroup(this);
	}

	private static synchronized AdsAnalyzeTaskExecutor getInstance() {
		if (sInstance == null) {
			sInstance = new AdsAnalyzeTaskExecutor();
		}

		return sInstance;
	}

	/**
	 * Static entry points share the class lock, so creation and submission are serialized.
	 */
	public static synchronized void execute(Runnable runnable) {
		execute(runnable, null);
	}

	public static synchronized void execute(Runnable runnable, AsyncCallback cb) {
		LocalTask task = new LocalTask(runnable, cb);
		getInstance().addTask(task);
	}

	@Override
	protected boolean enqueueTask(BackgroundTask<?> bgTask) {
		boolean queued = false;
		if (bgTask instanceof LocalTask) {
			synchronized (mTaskQueue) {
				queued = mTaskQueue.add((LocalTask) bgTask);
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

	public static synchronized boolean cancel(Runnable runnable) {
		return getInstance().cancelInner(runnable);
	}
	
	/**
	 * Removes a still-queued task first. Only if none is queued does it try to cancel a running
	 * one.
	 */
	private boolean cancelInner(Runnable runnable) {
		boolean cancelled = false;
		synchronized (mTaskQueue) {
			for (LocalTask task : mTaskQueue) {
				if (task.match(runnable)) {
					cancelled = mTaskQueue.remove(task);
					if (cancelled) {
						break;
					}
				}
			}
		}
		
		if (!cancelled) {
			if (cancelExecutingTasks(false, runnable)) {
				cancelled = true;
			}
		}
		
		return cancelled;
	}
	
	@Override
	public int maxWorkers() {
		return 1;
	}

	public static class LocalTask extends BackgroundTask<Void> {

		private Runnable mRunnable;

		private AsyncCallback mCb;

		public LocalTask(Runnable runnable) {
			this(runnable, null);
		}

		public LocalTask(Runnable runnable, AsyncCallback cb) {
			super();
			mRunnable = runnable;
			mCb = cb;
		}

		@Override
		protected Void doInBackground() {
			// This affects the pooled worker thread, not just this task.
			Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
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
			// Compares by identity, so only the exact Runnable instance passed to execute is
			// matched.
			return args != null && args.length > 0
					&& args[0] instanceof Runnable
					&& (Runnable) args[0] == mRunnable;
		}
	}
}
