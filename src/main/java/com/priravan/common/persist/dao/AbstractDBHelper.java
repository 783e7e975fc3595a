package com.priravan.common.persist.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.BaseDao;

/**
 * Runs every table's createTable on a new database and, on upgrade, either upgrades or creates
 * each table based on the version it was added in.
 */
public abstract class AbstractDBHelper extends SQLiteOpenHelper {

	private BaseDao<?>[] mTables;

	public AbstractDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mTables = getTables();
		if (mTables == null) {
			return;
		}
		for (BaseDao<?> table : mTables) {
			table.createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mTables = getTables();
		if (mTables == null) {
			return;
		}
		beforeUpgrade(db, oldVersion, newVersion);
		int tableVersion = 0;
		for (BaseDao<?> table : mTables) {
			tableVersion = table.getVersion();
			// A table whose getVersion() is above oldVersion but not above newVersion did not
			// exist before, so it is created instead of upgraded; one above newVersion is skipped.
			if (oldVersion < newVersion) {
				if (oldVersion >= tableVersion) {
					table.onUpgrade(db, oldVersion, newVersion);
				} else if (newVersion >= tableVersion) {
					// table introduced in a version after oldVersion
					table.createTable(db);
				}
			} else {
				// Equal or lower newVersion (downgrade routes here too) hands every table to its
				// own onUpgrade.
				table.onUpgrade(db, oldVersion, newVersion);
			}
		}
		afterUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrade reuses the upgrade path, so each table's onUpgrade must also cope with
		// oldVersion > newVersion.
		onUpgrade(db, oldVersion, newVersion);
	}

	public abstract BaseDao<?>[] getTables();

	public abstract void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public abstract void afterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
