/*
 * Runs Runnables on the main thread through one lazily created shared Handler, either always
 * posting them or running them inline when already on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 辅助工具类
 */
public class MainThread2 {
	
	/**
	 * 主线程 handler
	 */
	private static volatile Handler mainHandler = null;
	
	/**
	 * 在主线程中运行
	 * @param r
	 */
	public static void runOnMainThread(Runnable r) {
		runOnMainThread(r, true);
	}
	
	/**
	 * 在主线程中运行
	 * @param r
	 * @param isMain 为true时总是投递到主线程队列，为false且当前已在主线程时直接执行
	 */
	public static void runOnMainThread(Runnable r,boolean isMain) {
		if (r == null) {
			return;
		}
		
		// Double-checked locking creates the Handler once, and volatile makes the finished object
		// visible to other threads.
		if (mainHandler == null) {
			// 暂不考虑拿不到主looper的情况
			synchronized (MainThread2.class) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		
		// With isMain true, r is posted even on the main thread, so it runs after the current
		// work; with false on the main thread, it runs synchronously before this returns.
		if (Looper.myLooper() != Looper.getMainLooper() || isMain) {
			mainHandler.post(r);
		} else {
			r.run();
		}
	}
}
