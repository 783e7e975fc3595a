package com.priravan.market.clean;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.CountDownLatch;

import unnamed.CleanManager;

/**
 * Binder callback that stores one package's cache size in the shared array and releases the
 * waiting thread.
 */
public class CleanManager$2 extends IPackageStatsObserver.Stub
	{

		final CleanManager cleanManager;

	    final long val$cacheSize[];

	    final CountDownLatch val$latch;

	    public CleanManager$2(CleanManager cleanmanager, long al[], CountDownLatch countdownlatch)
	    {
	        super();
	        cleanManager = cleanmanager;
	        val$cacheSize = al;
	        val$latch = countdownlatch;
	    }

	    @Override
	    public void onGetStatsCompleted(PackageStats packagestats, boolean flag)
	    {
	        // Failed or null results leave slot 0 unchanged, but the latch is still counted down
	        // so the waiter never blocks forever.
	        if (flag && packagestats != null)
	            val$cacheSize[0] = packagestats.cacheSize;
	        val$latch.countDown();
	    }
	}
