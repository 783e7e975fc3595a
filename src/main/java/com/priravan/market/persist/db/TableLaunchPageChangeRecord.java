/*
 * Keeps LaunchPageChangeInfo records, each made of a code, a timestamp and an aid, in the
 * launchpage_change_record table, with a shared instance from getInstance. Entities are written
 * through getContentValues and read back through getData, which never reads _id.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.LaunchPageChangeInfo;

public class TableLaunchPageChangeRecord extends
		AbstractTable<LaunchPageChangeInfo> {

    /**
     * This initializer uses CODE, TIMESTAMP, AID and FIELD_ID, which are declared below. It works
     * because they are static final String constants, resolved at compile time and available
     * before any instance exists.
     */
    private Column[] mColumns = {
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeInteger(CODE, false, false),
            Column.makeInteger(TIMESTAMP, false, false),
            Column.makeInteger(AID, false, false)
    };
	private static TableLaunchPageChangeRecord instance;
	private static final String TABLE_NAME = "launchpage_change_record";
	public static final String CODE = "code";
	public static final String TIMESTAMP = "timestamp";
	public static final String AID = "aid";
	private static final String FIELD_ID = "_id";

	/**
	 * The constructor is public, so callers can build separate instances on any helper in addition
	 * to the one getInstance caches.
	 */
	public TableLaunchPageChangeRecord(AbstractDBHelper dao) {
		super(dao);
	}

	public static synchronized TableLaunchPageChangeRecord getInstance(
			Context context) {
		if (null == instance) {
			AnzhiDB base = AnzhiDB.getInstance(context);
			instance = new TableLaunchPageChangeRecord(base);
		}
		return instance;
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	@Override
	protected int getCreateVersion() {
		return 22;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public LaunchPageChangeInfo getData(Cursor cursor) {
		// Only the three data columns are read, each one only if the cursor has it; _id is not
		// read.
		LaunchPageChangeInfo info = new LaunchPageChangeInfo();
		int columnIndex = cursor.getColumnIndex(CODE);
		if (columnIndex != -1)
			info.setCode(cursor.getInt(columnIndex));
		columnIndex = cursor.getColumnIndex(TIMESTAMP);
		if (columnIndex != -1)
			info.setTimeStamp(cursor.getLong(columnIndex));
		columnIndex = cursor.getColumnIndex(AID);
		if (columnIndex != -1)
			info.setAid(cursor.getLong(columnIndex));
		return info;
	}

	@Override
	protected ContentValues getContentValues(LaunchPageChangeInfo entity) {
		ContentValues values = new ContentValues();
		values.put(CODE, entity.getCode());
		values.put(TIMESTAMP, entity.getTimeStamp());
		values.put(AID, entity.getAid());
		return values;
	}

}
