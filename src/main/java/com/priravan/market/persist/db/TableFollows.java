/*
 * Records followed apps as pairs of numeric aid and package name in the app_follows table, through
 * the same shared helper the favorites table uses. getContentValues and getData convert only those
 * two fields, leaving _id to the primary key. A single lazily created instance is handed out, and
 * onUpgrade makes no changes.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.FollowsInfo;

public class TableFollows extends AbstractTable<FollowsInfo> {

	public static final String TABLE_NAME = "app_follows";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_AID = "aid";
	public static final String FIELD_PACKAGE_NAME = "package_name";
	
	private Column[] mColumn = new Column[] {
			Column.makeIntegerPK(FIELD_ID,true),
			Column.makeInteger(FIELD_AID ,false,true).setHasIndex(true),
			Column.makeText(FIELD_PACKAGE_NAME, false, true)
		};

	/**
	 * The instance is built on first use under the class lock and shared afterwards. Contexts
	 * passed in later calls are not used.
	 */
	public static TableFollows sInstance = null;
	public static synchronized TableFollows getInstance(Context context) {
	    if (null == sInstance) {
	    		AnzhiDB helper = AnzhiDB.getInstance(context);
	    		sInstance = new TableFollows(helper);
	    }
	    return sInstance;
	}
	private TableFollows(AbstractDBHelper helper) {
		super(helper);
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return mColumn;
	}

	@Override
	protected int getCreateVersion() {
		return 19;
	}

	@Override
	protected ContentValues getContentValues(FollowsInfo data) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_AID, data.getAid());
		cv.put(FIELD_PACKAGE_NAME, data.getPackageName());
		return cv;
	}

	@Override
	public FollowsInfo getData(Cursor cursor) {
		FollowsInfo info = new FollowsInfo();
		int index = cursor.getColumnIndex(FIELD_AID);
		if (index != -1) {
			info.setAid(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
		if (index != -1) {
			info.setPackageName(cursor.getString(index));
		}
		return info;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

	}

}
