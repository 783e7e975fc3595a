/*
 * Receives the result of an asynchronous package-stats request, writes the reported cache size
 * into slot 0 of a caller-supplied array, and releases a latch so the thread waiting on it can
 * read that slot.
 */
package com.priravan.market.clean;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.CountDownLatch;

import unnamed.CleanManager;

public class CacheSizeObserver extends IPackageStatsObserver.Stub
	{

		final CleanManager cleanManager;

	    final long cacheSize[];

	    final CountDownLatch latch;

	    public CacheSizeObserver(CleanManager manager, long cacheSize[], CountDownLatch latch)
	    {
	        super();
	        this.cleanManager = manager;
	        this.cacheSize = cacheSize;
	        this.latch = latch;
	    }

	    @Override
	    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
	    {
	        if (succeeded && pStats != null)
	            cacheSize[0] = pStats.cacheSize;
	        // The latch counts down even on failure or null stats, so the waiter is always
	        // released; cacheSize[0] then keeps whatever it held before.
	        latch.countDown();
	    }
	}
