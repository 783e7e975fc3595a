/*
 * Keeps a mapping from package name to aid in the package_aid table, converting each row to and
 * from a Pkg2AidInfo. The constructor is private, so the table is reached through getInstance,
 * which lazily creates one instance on the AnzhiDB helper. The base class runs the queries with
 * the columns, table name and conversions given here. onUpgrade does nothing, so the table keeps
 * the schema it was created with.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.Pkg2AidInfo;

public class TablePackageToAid extends AbstractTable<Pkg2AidInfo> {

	public static final String TABLE_NAME = "package_aid";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_PACKAGE_NAME = "package_name";
	public static final String FIELD_AID = "aid";

	private Column[] mColumn = new Column[] {
			Column.makeIntegerPK(FIELD_ID, true),
			Column.makeText(FIELD_PACKAGE_NAME),
			Column.makeInteger(FIELD_AID, false, true) };

	private static TablePackageToAid sInstance;

	public static synchronized TablePackageToAid getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new TablePackageToAid(AnzhiDB.getInstance(ctx));
		}
		return sInstance;
	}

	private TablePackageToAid(AbstractDBHelper db) {
		super(db);
	}

	@Override
	protected Column[] getColumns() {
		return mColumn;
	}

	@Override
	protected ContentValues getContentValues(Pkg2AidInfo item) {
		// Only package name and aid are put; _id is left to the table.
		ContentValues values = new ContentValues();
		values.put(FIELD_PACKAGE_NAME, item.getPkgName());
		values.put(FIELD_AID, item.getAid());
		return values;
	}

	@Override
	public Pkg2AidInfo getData(Cursor cur) {
		Pkg2AidInfo item = new Pkg2AidInfo();
		int index = cur.getColumnIndex(FIELD_PACKAGE_NAME);
		if (index != -1) {
			item.setPkgName(cur.getString(index));
		}
		index = cur.getColumnIndex(FIELD_AID);
		if (index != -1) {
			item.setAid(cur.getLong(index));
		}
		return item;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
