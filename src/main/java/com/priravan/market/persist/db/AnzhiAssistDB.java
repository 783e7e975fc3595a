/*
 * Provides one shared helper for anzhi_assist.db at version 2, registering the custom-push,
 * download-thread and pre-download tables. The upgrade hooks only log.
 */
package com.priravan.market.persist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.util.LogUtils;

/**
 * 底层助手数据库
 */
public class AnzhiAssistDB extends AbstractDBHelper {
	private static final String DB_NAME = "anzhi_assist.db";
	private static final int DB_VERSION = 2;
	private static AnzhiAssistDB sInstance;
	private Context mContext;

	/**
	 * Lazily creates the instance on first call and keeps the first context it receives.
	 */
	public static AnzhiAssistDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnzhiAssistDB(context);
		}
		return sInstance;
	}

	private AnzhiAssistDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	protected AbstractTable<?>[] getTables() {
		return new AbstractTable[] {
				TableCustomPush.getInstance(mContext),
				TableDownloadThread.getInstance(this),
				TablePreDownload.getInstance(mContext)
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

	@Override
	public void dropAll() {
		// Only the download-thread table is cleared; the custom-push and pre-download tables keep
		// their rows.
		TableDownloadThread.getInstance(this).removeAll();
	}

}
