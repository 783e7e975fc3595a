/*
 * Package-stats observer that writes one package's cache size into slot 0 of a caller-supplied
 * array and then counts down the latch, so a thread blocked on that latch can read the result
 * afterwards.
 */
package com.priravan.market.control;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.CountDownLatch;

import unnamed.CleanManager;

/**
 * @description 获得应用缓存大小。
 * 
 */
public class CacheSizeObserver extends IPackageStatsObserver.Stub {
    long[] cacheSize = null;
    CleanManager manager = null;
    CountDownLatch latch = null;

    public CacheSizeObserver(final CleanManager manager,
            final long[] cacheSize, final CountDownLatch latch) {
        this.cacheSize = cacheSize;
        this.manager = manager;
        this.latch = latch;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        if (succeeded && pStats != null) {
            this.cacheSize[0] = pStats.cacheSize;
        }
        // Counted down even on failure so the waiter is released; cacheSize[0] then keeps whatever
        // value the caller put there.
        this.latch.countDown();
    }
}
