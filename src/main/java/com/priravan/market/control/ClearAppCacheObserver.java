/*
 * Callback for a cache-removal request. When removal completes it adds the freed size to the
 * manager's cleanedSize, copies the size into slot 0 of the shared array, notifies CleanManager
 * and releases the latch that a waiting thread blocks on.
 */
package com.priravan.market.control;

import android.content.pm.IPackageDataObserver;

import java.util.concurrent.CountDownLatch;

import unnamed.CleanManager;
import unnamed.Logger;
import unnamed.SizeFormatter;

/**
 * @description 清理应用缓存回调。
 * 
 */
public class ClearAppCacheObserver extends IPackageDataObserver.Stub {
    long[] allAppSize = null;
    long totalCacheSize = 0;
    CleanManager manager = null;
    CountDownLatch latch = null;

    public ClearAppCacheObserver(final CleanManager manager,
            final long size, final long[] allAppSize,
            final CountDownLatch latch) {
        this.totalCacheSize = size;
        this.allAppSize = allAppSize;
        this.manager = manager;
        this.latch = latch;
    }

    @Override
    public void onRemoveCompleted(final String packageName, final boolean succeeded) {
        // The succeeded flag is only logged, so the size is added whether or not removal worked. A
        // passed size of 0 makes cleanedSize grow by CleanManager.computeTotalCacheSize instead,
        // while allAppSize[0] still receives the passed value.
        Logger.log("== onRemoveCompleted: "
                + " packageName：" + packageName + "  succeeded:" + succeeded);
        // 计算优化的手机大小
        this.manager.cleanedSize += (this.totalCacheSize == 0
                ? CleanManager.computeTotalCacheSize(this.manager) : this.totalCacheSize);

        // 获取所有应用缓存总的大小
        this.allAppSize[0] = this.totalCacheSize;
        Logger.log("清理应用程序缓存size:"
                + SizeFormatter.formatSize(totalCacheSize));
        CleanManager.onCacheCleared(this.manager);
        // Counted down last, so a thread awaiting the latch resumes only after cleanedSize and
        // allAppSize[0] have been written.
        this.latch.countDown();

    }
}
