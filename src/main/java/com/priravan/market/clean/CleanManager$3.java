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
public class CleanManager$3 extends IPackageDataObserver.Stub
    {

	final CleanManager cleanManager;

	final long val$totalCacheSize;

	final long val$allAppSize[];

	final CountDownLatch val$latch;

	public CleanManager$3(CleanManager cleanmanager, long l, long al[], CountDownLatch countdownlatch)
    {
        super();
		cleanManager = cleanmanager;
		val$totalCacheSize = l;
		val$allAppSize = al;
		val$latch = countdownlatch;
    }

    @Override
    public void onRemoveCompleted(String s, boolean flag)
    {
        Logger.log((new StringBuilder()).append("== onRemoveCompleted:  packageName\uFF1A").append(s).append("  succeeded:").append(flag).toString());
        // A zero precomputed size falls back to querying the cache size again, so the total is
        // never increased by a blind zero.
        cleanManager.totalCleaned = cleanManager.totalCleaned + (val$totalCacheSize != 0L ? val$totalCacheSize : CleanManager.queryCacheSize(cleanManager));
        // Slot 0 receives the precomputed size even when the fallback query was used for the
        // total.
        val$allAppSize[0] = val$totalCacheSize;
        Logger.log((new StringBuilder()).append("\u6E05\u7406\u5E94\u7528\u7A0B\u5E8F\u7F13\u5B58size:").append(FormatUtils.formatSize(val$totalCacheSize)).toString());
        CleanManager.onCleanFinished(cleanManager);
        // The count down comes last so a waiter only resumes after the total and finish handling
        // are done.
        val$latch.countDown();
    }
}
