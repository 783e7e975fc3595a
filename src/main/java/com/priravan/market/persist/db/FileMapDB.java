/*
 * Provides one shared helper whose database name is built from a numeric constant, giving
 * 1401095385.db, at version 1. It registers a single file-map table, and its upgrade hooks do
 * nothing.
 */
package com.priravan.market.persist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;

public class FileMapDB extends AbstractDBHelper {

	/**
	 * 数据库名称的时间戳部分
	 */
	public static final long DB_NAME_TIMPSTAMP = 1401095385L;
	/**
	 * The long is turned into a string and ".db" is appended to it.
	 */
	public static final String DB_NAME = DB_NAME_TIMPSTAMP + ".db";

	private static final int DB_VERSION = 1;
	private static FileMapDB mInstance;
	private Context mContext;

	/**
	 * The lock makes concurrent first calls build a single instance; the first context is the one
	 * kept.
	 */
	synchronized public static FileMapDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FileMapDB(context);
		}
		return mInstance;
	}
	
	private FileMapDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}
	
	@Override
	protected AbstractTable<?>[] getTables() {
		return new AbstractTable[] { 
				TableFileMapDB.getInstance(mContext)
		};
	}

	@Override
	protected void onPreUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}

	@Override
	protected void onPostUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}
}
