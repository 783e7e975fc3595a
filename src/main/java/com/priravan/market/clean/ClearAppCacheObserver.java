package com.priravan.market.clean;

import android.content.pm.IPackageDataObserver;

import java.util.concurrent.CountDownLatch;

import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.CleanManager;

/**
 * Callback for a cache-clearing request; adds the cleaned size to the manager's running total,
 * then releases the latch.
 */
public class ClearAppCacheObserver extends IPackageDataObserver.Stub
    {

	final CleanManager cleanManager;

	final long totalCacheSize;

	final long allAppSize[];

	final CountDownLatch latch;

	public ClearAppCacheObserver(CleanManager manager, long totalCacheSize, long allAppSize[], CountDownLatch latch)
    {
        super();
		this.cleanManager = manager;
		this.totalCacheSize = totalCacheSize;
		this.allAppSize = allAppSize;
		this.latch = latch;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded)
    {
        Logger.log((new StringBuilder()).append("== onRemoveCompleted:  packageName\uFF1A").append(packageName).append("  succeeded:").append(succeeded).toString());
        // A zero precomputed size falls back to querying the cache size again, so the total is
        // never increased by a blind zero.
        cleanManager.totalCleaned = cleanManager.totalCleaned + (totalCacheSize != 0L ? totalCacheSize : CleanManager.queryCacheSize(cleanManager));
        // Slot 0 receives the precomputed size even when the fallback query was used for the
        // total.
        allAppSize[0] = totalCacheSize;
        Logger.log((new StringBuilder()).append("\u6E05\u7406\u5E94\u7528\u7A0B\u5E8F\u7F13\u5B58size:").append(FormatUtils.formatSize(totalCacheSize)).toString());
        CleanManager.onCleanFinished(cleanManager);
        // The count down comes last so a waiter only resumes after the total and finish handling
        // are done.
        latch.countDown();
    }
}
