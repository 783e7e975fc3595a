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
		mTables = getDaos();
		if (mTables == null) {
			return;
		}
		for (BaseDao<?> table : mTables) {
			table.createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mTables = getDaos();
		if (mTables == null) {
			return;
		}
		beforeUpgrade(db, oldVersion, newVersion);
		onPreUpgrade(db, oldVersion, newVersion);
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
		onPostUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrade reuses the upgrade path, so each table's onUpgrade must also cope with
		// oldVersion > newVersion.
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * The tables of this database: {@link BaseDao}s or {@link AbstractTable}s, each table running
	 * on the BaseDao it wraps.
	 */
	protected abstract Object[] getTables();

	private BaseDao<?>[] getDaos() {
		Object[] tables = getTables();
		if (tables == null) {
			return null;
		}
		BaseDao<?>[] daos = new BaseDao<?>[tables.length];
		for (int i = 0; i < tables.length; i++) {
			daos[i] = tables[i] instanceof AbstractTable ? ((AbstractTable<?>) tables[i]).getDao() : (BaseDao<?>) tables[i];
		}
		return daos;
	}

	// The upgrade hooks stand under two names: subclasses over BaseDao override beforeUpgrade and
	// afterUpgrade, those over AbstractTable onPreUpgrade and onPostUpgrade.
	protected void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected void afterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Deletes the rows of every table; a database may clear only some of them. */
	public void dropAll() {
		BaseDao<?>[] daos = getDaos();
		if (daos == null) {
			return;
		}
		for (BaseDao<?> dao : daos) {
			dao.deleteAll();
		}
	}

}
