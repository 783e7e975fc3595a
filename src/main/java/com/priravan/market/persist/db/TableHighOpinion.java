/*
 * Stores HighOpinionInfo records in the highopinion table through the AbstractTable base, using
 * one lazily created instance. Entities become rows through getContentValues and are read back
 * through getData. The entity id is stored in the hid column, while _id is the table's own row
 * key. Each add overload first calls deleteData, which caps the table: once it holds 8000 or more
 * rows, the rows with the lowest _id values are deleted before the new insert goes ahead.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.HighOpinionInfo;

import java.util.List;

public class TableHighOpinion extends AbstractTable<HighOpinionInfo> {

	private static TableHighOpinion mInstance;
	private static final String TABLE_NAME="highopinion";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_HID = "hid";
	public static final String FIELD_PKG = "hpkg";
	public static final String FIELD_TYPE = "htype";
	public static final String FIELD_COUNT = "hcount";
	public static final String TEMP_CNT = "cnt";
	/**
	 * Column layout given to the base class. _id is the integer primary key, and getContentValues
	 * never puts it, so its value comes from the table.
	 */
	private Column[] mColumns = {
			Column.makeIntegerPK(FIELD_ID, true),
			Column.makeInteger(FIELD_HID),
			Column.makeText(FIELD_PKG), 
			Column.makeInteger(FIELD_TYPE),
			Column.makeInteger(FIELD_COUNT)
	};

	private TableHighOpinion(AbstractDBHelper db) {
		super(db);
	}

	@Override
	public HighOpinionInfo getData(Cursor cursor) {
		// A column missing from the cursor is skipped, so a narrower projection leaves those
		// fields at their defaults. The id is filled from hid, not from _id.
		HighOpinionInfo result = new HighOpinionInfo();
		int columnIndex = cursor.getColumnIndex(FIELD_HID);
		if (columnIndex!=-1) {
			result.setId(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex(FIELD_PKG);
		if (columnIndex!=-1) {
			result.setPkg(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex(FIELD_TYPE);
		if (columnIndex!=-1) {
			result.setType(cursor.getInt(columnIndex));
		}
		columnIndex = cursor.getColumnIndex(FIELD_COUNT);
		if (columnIndex!=-1) {
			result.setCount(cursor.getLong(columnIndex));
		}
		return result;
	}

	@Override
	protected ContentValues getContentValues(HighOpinionInfo entity) {
		ContentValues result = new ContentValues();
		result.put(FIELD_HID, entity.getId());
		result.put(FIELD_PKG, entity.getPkg());
		result.put(FIELD_TYPE, entity.getType());
		result.put(FIELD_COUNT, entity.getCount());
		return result;
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	@Override
	protected int getCreateVersion() {
		return 16;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Row count at or above which deleteData trims the table.
	 */
	private static final int TABLE_MAX_LINES = 8000;

	// When the table reaches TABLE_MAX_LINES rows, drop the oldest half
	private void deleteData() {
		Cursor cursor = exeRawSqlQuery("SELECT COUNT(*) as " + TEMP_CNT + " FROM " + getTableName());
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(TEMP_CNT);
			if (columnIndex != -1) {
				if (cursor.getInt(columnIndex) >= TABLE_MAX_LINES) {
					cursor.close();
					// With contiguous ids 1 to 8000, this selects the first 4000 rows, and the
					// last of them has _id 4000. The delete below then removes ids 1 to 3999,
					// which leaves 4001 rows.
					String sql = "select * from " + getTableName() + " order by " + FIELD_ID + " asc limit " + TABLE_MAX_LINES / 2;
					Cursor cs = exeRawSqlQuery(sql);
					if (cs != null) {
						cs.moveToLast();
						columnIndex = cs.getColumnIndex(FIELD_ID);
						if (columnIndex != -1) {
							int id = cs.getInt(columnIndex);
							cs.close();
							// The strict less-than keeps the boundary row itself.
							sql = "delete from " + getTableName() + " where " + FIELD_ID + "<" + id;
							exeRawSqlTransaction(sql);
						}
					}
				} else {
					cursor.close();
				}
			}
		}
	}

	@Override
	public long add(HighOpinionInfo entity) {
		// Trimming runs before the insert, so the count it checks does not include the row being
		// added.
		deleteData();
		return super.add(entity);
	}

	@Override
	public long add(HighOpinionInfo[] entities) {
		deleteData();
		return super.add(entities);
	}

	@Override
	public int add(List<HighOpinionInfo> entities) {
		deleteData();
		return super.add(entities);
	}

	/**
	 * Builds the single instance on the database helper for the given context. It is synchronized
	 * so that two first callers cannot create two instances.
	 */
	public synchronized static TableHighOpinion getInstance(Context context) {
		if (mInstance == null) {
			AnzhiDB db = AnzhiDB.getInstance(context);
			mInstance = new TableHighOpinion(db);
		}
		return mInstance;
	}
}
