/*
 * Persists MarketHookFromInfo records in the hook_market table, through a singleton built on a
 * different database helper than the high-opinion and launch-page tables use. getContentValues
 * turns an entity into column values, and getData reads them back while skipping any column absent
 * from the cursor. Public constants name the columns and give integer codes for direction and
 * origin type. Nothing in this class checks or interprets those codes.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.MarketHookFromInfo;

public class TableHookFrom extends AbstractTable<MarketHookFromInfo> {
	private static TableHookFrom sInstance;

	/**
	 * Direction codes offered to callers, 0 and 1. Nothing in this class reads them.
	 */
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT = 1;
	public static final String FIELD_ID = "_id";
	public static final String FIELD_CHANNEL = "channel_code";
	public static final String FIELD_WHO = "who";
	public static final String FIELD_NEW_LAUNCH_COUNT = "new_launch_count";
	public static final String FIELD_LAUNCHED_COUNT = "launched_count";
	public static final String FIELD_LASTMODIFYTIME = "lastmodifytime";
	public static final String FIELD_DIRECTION = "direction";
	public static final String FIELD_FROM_TYPE = "type";
	public static final String TABLE_NAME = "hook_market";
	public static final int FROM_TYPE_APP = 0;
	public static final int FROM_TYPE_WEB = 1;

	private TableHookFrom(AbstractDBHelper db) {
		super(db);
	}

	@Override
	protected Column[] getColumns() {
		// A new array is built on every call, so changing a returned array does not affect later
		// calls.
		return new Column[] { Column.makeIntegerPK(FIELD_ID, true),
				Column.makeText(FIELD_CHANNEL),
				Column.makeText(FIELD_WHO),
				Column.makeText(FIELD_FROM_TYPE),
				Column.makeInteger(FIELD_NEW_LAUNCH_COUNT),
				Column.makeInteger(FIELD_LAUNCHED_COUNT),
				Column.makeInteger(FIELD_LASTMODIFYTIME),
				Column.makeInteger(FIELD_DIRECTION) };
	}

	@Override
	protected int getCreateVersion() {
		return 4;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public MarketHookFromInfo getData(Cursor cursor) {
		MarketHookFromInfo info = new MarketHookFromInfo();
		// Each field is set only when its column exists in the cursor, so queries that select
		// fewer columns still work and leave the other fields at their defaults.
		int columnIndex = cursor.getColumnIndex(FIELD_ID);
		if (columnIndex != -1)
			info.setId(cursor.getLong(columnIndex));
		columnIndex = cursor.getColumnIndex(FIELD_CHANNEL);
		if (columnIndex != -1)
			info.setChannelCode(cursor.getString(columnIndex));
		columnIndex = cursor.getColumnIndex(FIELD_WHO);
		if (columnIndex != -1)
			info.setFromWho(cursor.getString(columnIndex));
		columnIndex = cursor.getColumnIndex(FIELD_NEW_LAUNCH_COUNT);
		if (columnIndex != -1)
			info.setNewLaunchCount(cursor.getInt(columnIndex));
		columnIndex = cursor.getColumnIndex(FIELD_LAUNCHED_COUNT);
		if (columnIndex != -1)
			info.setLaunchedCount(cursor.getInt(columnIndex));
		columnIndex = cursor.getColumnIndex(FIELD_LASTMODIFYTIME);
		if (columnIndex != -1)
			info.setLastModifyTime(cursor.getLong(columnIndex));
		columnIndex = cursor.getColumnIndex(FIELD_DIRECTION);
		if (columnIndex != -1)
			info.setDirection(cursor.getInt(columnIndex));
		columnIndex = cursor.getColumnIndex(FIELD_FROM_TYPE);
		if (columnIndex != -1)
			info.setFromType(cursor.getInt(columnIndex));
		return info;
	}

	@Override
	protected ContentValues getContentValues(MarketHookFromInfo entity) {
		// _id is never put, so an insert leaves the key to the table's primary-key column.
		ContentValues values = new ContentValues();
		values.put(FIELD_CHANNEL, entity.getChannelCode());
		values.put(FIELD_WHO, entity.getFromWho());
		values.put(FIELD_NEW_LAUNCH_COUNT, entity.getNewLaunchCount());
		values.put(FIELD_LAUNCHED_COUNT, entity.getLaunchedCount());
		values.put(FIELD_LASTMODIFYTIME, entity.getLastModifyTime());
		values.put(FIELD_DIRECTION, entity.getDirection());
		values.put(FIELD_FROM_TYPE, entity.getFromType());
		return values;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Creates the instance once for the first context given and returns the same object after
	 * that. Synchronization keeps concurrent first calls from building two instances.
	 */
	public synchronized static TableHookFrom getInstance(Context context) {
		if (sInstance == null) {
			AnalysysDB db = AnalysysDB.getInstance(context);
			sInstance = new TableHookFrom(db);
		}
		return sInstance;
	}

}
