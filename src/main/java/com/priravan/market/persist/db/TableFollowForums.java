/*
 * Stores which forums are followed, keeping only each ForumInfo's id in the fid column of
 * forum_follows through the shared helper. A row holds nothing else, so objects read back carry
 * the id alone. onUpgrade is empty, so the schema changes only through what getColumns and
 * getCreateVersion supply.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.zhiyoo.ForumInfo;

public class TableFollowForums extends AbstractTable<ForumInfo> {

	public static final String TABLE_NAME = "forum_follows";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_FID = "fid";
	
	private Column[] mColumn = new Column[] {
			Column.makeIntegerPK(FIELD_ID,true),
			Column.makeText(FIELD_FID ,true,true).setHasIndex(true)
		};

	/**
	 * The instance is created once under the class lock, and the Context of the first call decides
	 * which helper it uses.
	 */
	public static TableFollowForums sInstance = null;
	public static synchronized TableFollowForums getInstance(Context context) {
	    if (null == sInstance) {
	    		AnzhiDB helper = AnzhiDB.getInstance(context);
	    		sInstance = new TableFollowForums(helper);
	    }
	    return sInstance;
	}
	private TableFollowForums(AbstractDBHelper helper) {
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
		return 34;
	}

	@Override
	protected ContentValues getContentValues(ForumInfo data) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_FID, data.getId());
		return cv;
	}

	@Override
	public ForumInfo getData(Cursor cursor) {
		ForumInfo info = new ForumInfo();
		int index = cursor.getColumnIndex(FIELD_FID);
		if (index != -1) {
			info.setId(cursor.getString(index));
		}
		return info;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
