/*
 * Provides one shared helper for ralrenex_asset.db at version 5, registering only the old
 * task-list table. The upgrade hooks do nothing.
 */
package com.priravan.market.persist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;

public class OldRalreNexAssetDB extends AbstractDBHelper {
	private static final String DB_NAME = "ralrenex_asset.db";
	/**
	 * The value is read once, when the instance is constructed.
	 */
	private static int DB_VERSION = 5;
	private static OldRalreNexAssetDB sInstance;
	private Context mContext;

	/**
	 * The lock makes concurrent first calls build a single instance; the first context is the one
	 * kept.
	 */
	synchronized public static OldRalreNexAssetDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OldRalreNexAssetDB(context);
		}
		return sInstance;
	}

	private OldRalreNexAssetDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}
	
	@Override
	protected AbstractTable<?>[] getTables() {
		return new AbstractTable[] { 
				OldTableTaskList.getInstance(mContext)
		};
	}

	@Override
	protected void onPreUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}

	@Override
	protected void onPostUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}
}
