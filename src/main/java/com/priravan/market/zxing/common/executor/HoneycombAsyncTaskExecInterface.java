/*
 * Runs an AsyncTask on the shared thread-pool executor with the given arguments, so several tasks
 * can run in parallel.
 */
package com.priravan.market.zxing.common.executor;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import unnamed.AsyncTaskExecInterface;

@TargetApi(11)
public final class HoneycombAsyncTaskExecInterface implements AsyncTaskExecInterface {
	@Override
	public final void execute(AsyncTask task, Object... args) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
	}
}
