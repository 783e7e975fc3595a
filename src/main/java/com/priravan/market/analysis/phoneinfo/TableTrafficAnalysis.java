/*
 * Gives the shared table base the name, five columns and create version of analysis3, and converts
 * rows both ways as ContentValues, so callers write a row by putting values under the FIELD_
 * constants. One instance is made lazily per process on the behaviour database helper; onUpgrade
 * empties the table and adds ltms when the stored version is below 3.
 */
package com.priravan.market.analysis.phoneinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.persist.db.AnalysysDB;

/**
 * Traffic records of the behaviour database: the traffic total t_t of a package at a time, ltms
 * the time of the record. Rows are handled as column values.
 */
public class TableTrafficAnalysis extends AbstractTable<ContentValues> {
	public static final String TABLE_NAME = "analysis3";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_TOTAL = "t_t";
	public static final String FIELD_PKG = "pkg";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_LTMS = "ltms";

	private static TableTrafficAnalysis sInstance;

	/**
	 * t_t and ltms are integer columns, pkg and content text; unlike the other two tables, no
	 * column here is marked with setHasIndex.
	 */
	private Column[] mColumns = {
			Column.makeIntegerPK(FIELD_ID, true),
			Column.makeInteger(FIELD_TOTAL),
			Column.makeText(FIELD_PKG),
			Column.makeText(FIELD_CONTENT),
			Column.makeInteger(FIELD_LTMS, false, true, 0)
	};

	/**
	 * Synchronized, so concurrent first calls share one instance, tied to the helper of the first
	 * context passed.
	 */
	public static synchronized TableTrafficAnalysis getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TableTrafficAnalysis(AnalysysDB.getInstance(context));
		}
		return sInstance;
	}

	private TableTrafficAnalysis(AbstractDBHelper db) {
		super(db);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	@Override
	protected int getCreateVersion() {
		return 2;
	}

	@Override
	protected ContentValues getContentValues(ContentValues entity) {
		// The caller's object itself is handed on, not a copy.
		return entity;
	}

	@Override
	public ContentValues getData(Cursor cursor) {
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		return values;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 3) {
			// Old rows lack ltms: they are dropped before the column is added.
			try {
				db.delete(TABLE_NAME, null, null);
				// One try covers both steps, so a failed delete skips the alter and any failure is
				// only logged; SQLite needs the default 0 to add a not null column to an existing
				// table.
				db.execSQL("alter table analysis3 add ltms integer not null default 0");
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}
}
