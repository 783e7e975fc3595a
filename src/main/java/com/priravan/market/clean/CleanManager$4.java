package com.priravan.market.clean;

import android.content.pm.IPackageDataObserver;

import unnamed.Logger;
import unnamed.CleanManager;

/**
 * Callback for clearing one app's cache; it only logs the outcome and changes no state.
 */
public class CleanManager$4 extends IPackageDataObserver.Stub
    {

	final CleanManager cleanManager;

	CleanManager$4(CleanManager cleanmanager)
    {
        super();
		cleanManager = cleanmanager;
    }

    @Override
    public void onRemoveCompleted(String s, boolean flag)
    {
        Logger.log((new StringBuilder()).append("removeAppCache:  packageName\uFF1A").append(s).append("  succeeded:").append(flag).toString());
    }
}
