/*
 * Cache-removal observer that only logs the package name and success flag; it neither updates the
 * CleanManager it holds nor signals any waiter when removal completes.
 */
package com.priravan.market.control;

import android.content.pm.IPackageDataObserver;

import unnamed.CleanManager;
import unnamed.Logger;

/**
 * @description 清理应用缓存回调。
 * 
 */
public class RemoveCacheObserver extends IPackageDataObserver.Stub {

    CleanManager manager = null;

    RemoveCacheObserver(final CleanManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRemoveCompleted(final String packageName, final boolean succeeded) {
        Logger.log("removeAppCache:  packageName："
                + packageName + "  succeeded:" + succeeded);
    }
}
