/*
 * Hosts a sync adapter for the system sync framework. Each sync run only notifies observers of
 * MarketAccountProvider.CONTENT_URI and moves no data. One static adapter is created under a lock
 * in onCreate and shared by every instance in the process, and onBind hands out its binder.
 */
package com.priravan.market.app;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.Logger2;

public class MarketSyncService extends Service {

	// Storage for an instance of the sync adapter
	private static SyncAdapter syncAdapter = null;

	/**
	 * Lock that makes creation of the shared adapter happen once.
	 */
	private static final Object syncLock = new Object();

	@Override
	public void onCreate() {
		synchronized (syncLock) {
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	/**
	 * SyncAdapter实现类
	 * 
	 */
	static class SyncAdapter extends AbstractThreadedSyncAdapter {

		public SyncAdapter(Context context, boolean autoInitialize) {
			super(context, autoInitialize);
		}

		@Override
		public void onPerformSync(Account account, Bundle extras,
				String authority, ContentProviderClient provider,
				SyncResult syncResult) {
			Logger2.info("MySyncAdapter onPerformSync----");
			// With a null observer and syncToNetwork false, every observer of the URI is told of a
			// change without a new network sync being requested.
			getContext().getContentResolver().notifyChange(
					MarketAccountProvider.CONTENT_URI, null, false);
		}

	}

}
