/*
 * Provides one shared helper for ralrenex_download.db at version 4, registering only the old
 * downloads table. The upgrade hooks do nothing. DB_NAME is public so other code can refer to the
 * file name.
 */
package com.priravan.market.persist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;

public class OldRalreNexDownloadDB extends AbstractDBHelper {
	public static final String DB_NAME = "ralrenex_download.db";
	private static final int DB_VERSION = 4;
	private static OldRalreNexDownloadDB sInstance;
	private Context mContext;

	/**
	 * The lock makes concurrent first calls build a single instance; the first context is the one
	 * kept.
	 */
	synchronized public static OldRalreNexDownloadDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OldRalreNexDownloadDB(context);
		}
		return sInstance;
	}
	
	private OldRalreNexDownloadDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	protected AbstractTable<?>[] getTables() {
		return new AbstractTable[] { 
				OldTableDownloads.getInstance(mContext)
		};
	}

	@Override
	protected void onPreUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}

	@Override
	protected void onPostUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}
}
