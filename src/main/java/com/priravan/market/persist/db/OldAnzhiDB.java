/*
 * Provides one shared helper for anzhi.db at version 5, registering six tables, all of which also
 * appear in AnzhiDB's list. dropAll empties exactly those six. The upgrade hooks only log.
 */
package com.priravan.market.persist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.util.LogUtils;

public class OldAnzhiDB extends AbstractDBHelper {
	public static final String DB_NAME = "anzhi.db";
	private static final int DB_VERSION = 5;
	private static OldAnzhiDB sInstance;
	private Context mContext;

	/**
	 * Lazily creates the instance on first call and keeps the first context it receives.
	 */
	public static OldAnzhiDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OldAnzhiDB(context);
		}
		return sInstance;
	}

	private OldAnzhiDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	protected AbstractTable<?>[] getTables() {
		return new AbstractTable[] {
				TableDownload.getInstance(this),
				TableFavorites.getInstance(mContext),
				TablePackageToAid.getInstance(mContext),
				TableUpdateSetting.getInstance(mContext),
				TableAppManage.getInstance(mContext),
				TableSplash.getInstance(mContext)
		};
	}
	
	@Override
	protected void onPreUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		LogUtils.i("onPreUpgrade");
	}

	@Override
	protected void onPostUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		LogUtils.i("onPostUpgrade");
	}

	public void dropAll() {
		// The clear-out list matches the six tables returned by getTables.
		TableDownload.getInstance(this).removeAll();
		TableFavorites.getInstance(mContext).removeAll();
		TablePackageToAid.getInstance(mContext).removeAll();
		TableUpdateSetting.getInstance(mContext).removeAll();
		TableAppManage.getInstance(mContext).removeAll();
		TableSplash.getInstance(mContext).removeAll();
	}
	
}
