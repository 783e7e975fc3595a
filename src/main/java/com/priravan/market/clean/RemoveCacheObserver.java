package com.priravan.market.clean;

import android.content.pm.IPackageDataObserver;

import unnamed.Logger;
import unnamed.CleanManager;

/**
 * Callback for clearing one app's cache; it only logs the outcome and changes no state.
 */
public class RemoveCacheObserver extends IPackageDataObserver.Stub
    {

	final CleanManager cleanManager;

	RemoveCacheObserver(CleanManager manager)
    {
        super();
		this.cleanManager = manager;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded)
    {
        Logger.log((new StringBuilder()).append("removeAppCache:  packageName\uFF1A").append(packageName).append("  succeeded:").append(succeeded).toString());
    }
}
