/*
 * Gives the shared table base the name, three columns and create version of analysis2, passes
 * ContentValues straight through on write, and reads each cursor row back into a new
 * ContentValues. One lazily made instance per process is bound to the behaviour database helper.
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
import com.priravan.market.persist.db.AnalysysDB;

/**
 * Phone information records of the behaviour database, between the launch (analysis1) and
 * traffic (analysis3) tables: one content per date. Rows are handled as column values.
 */
public class TablePhoneInfoAnalysis extends AbstractTable<ContentValues> {
	public static final String TABLE_NAME = "analysis2";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_CONTENT = "content";

	private static TablePhoneInfoAnalysis sInstance;

	/**
	 * Callers key their ContentValues with these names; date is the only column marked with
	 * setHasIndex.
	 */
	private Column[] mColumns = {
			Column.makeIntegerPK(FIELD_ID, true),
			Column.makeText(FIELD_DATE, false, true).setHasIndex(true),
			Column.makeText(FIELD_CONTENT)
	};

	/**
	 * Synchronized, so concurrent first calls share one instance, built with the helper of the
	 * first context passed.
	 */
	public static synchronized TablePhoneInfoAnalysis getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TablePhoneInfoAnalysis(AnalysysDB.getInstance(context));
		}
		return sInstance;
	}

	private TablePhoneInfoAnalysis(AbstractDBHelper db) {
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
		return entity;
	}

	@Override
	public ContentValues getData(Cursor cursor) {
		// Copies every column of the cursor's current row under its column name, so the cursor
		// must already sit on a row.
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		return values;
	}

	/**
	 * Empty, so no upgrade step touches this table, unlike analysis1 and analysis3, which gain
	 * ltms.
	 */
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
