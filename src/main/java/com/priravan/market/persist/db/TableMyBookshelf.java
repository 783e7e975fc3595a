/*
 * Stores bookshelf entries as rows of the bookshelf table and converts between those rows and
 * DownloadInfo objects. A single shared instance is built through either getInstance overload. The
 * column list, the table name and the conversions getData and getContentValues are handed to the
 * AbstractTable base, which runs the queries. getContentValues writes no last access time, so
 * updateTimestamp is the only method here that sets that column, and getData does not read it
 * back. onUpgrade migrates older databases by adding the GIF icon column and clearing the table.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.DownloadInfo;

public class TableMyBookshelf extends AbstractTable<DownloadInfo> {

	public static final String TABLE_NAME = "bookshelf";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_AID = "aid";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_PACKAGE_NAME = "package_name";
	public static final String FIELD_VERSION_CODE = "version_code";
	public static final String FIELD_VERSION_NAME = "version_name";
	public static final String FIELD_LAST_ACCESS_TIME = "last_access_time";
    public static final String FIELD_SIZE = "size";
	public static final String FIELD_ICON_URL = "icon_url";
	public static final String FIELD_ICON_GIF_URL = "icon_gif_url";
	public static final String FIELD_AUTHOR = "author";
	public static final String FIELD_BRIEF_DESCRIPTION = "brief_description";
    public static final String FIELD_INSTALL_TIME = "install_time";

	/**
	 * Column order and flags define the table schema; aid and package_name get indexes so lookups
	 * by either key avoid a full scan.
	 */
	private Column[] mColumns = { Column.makeIntegerPK(FIELD_ID, true),
            Column.makeInteger(FIELD_AID).setHasIndex(true),
            Column.makeText(FIELD_NAME), Column.makeText(FIELD_PACKAGE_NAME).setHasIndex(true),
            Column.makeText(FIELD_VERSION_NAME),
            Column.makeInteger(FIELD_VERSION_CODE),
            Column.makeInteger(FIELD_SIZE),
            Column.makeText(FIELD_ICON_URL),
            Column.makeText(FIELD_ICON_GIF_URL),
            Column.makeText(FIELD_AUTHOR),
            Column.makeText(FIELD_BRIEF_DESCRIPTION),
			Column.makeInteger(FIELD_LAST_ACCESS_TIME)
    };

	/**
	 * Shared by both getInstance overloads: whichever runs first picks the helper, and later calls
	 * return that same instance, ignoring their own argument.
	 */
	private static TableMyBookshelf sInstance;

	public static synchronized TableMyBookshelf getInstance(
			AbstractDBHelper helper) {
		if (sInstance == null) {
			sInstance = new TableMyBookshelf(helper);
		}
		return sInstance;
	}

	/**
	 * Builds on the app-wide AnzhiDB helper, but only when no instance exists yet.
	 */
	public static synchronized TableMyBookshelf getInstance(Context ctx) {
		if (sInstance == null) {
			AnzhiDB db = AnzhiDB.getInstance(ctx);
			sInstance = new TableMyBookshelf(db);
		}
		return sInstance;
	}

	public TableMyBookshelf(AbstractDBHelper helper) {
		super(helper);
	}

	@Override
	public DownloadInfo getData(Cursor cur) {
		DownloadInfo dl = new DownloadInfo();
		int index = cur.getColumnIndex(FIELD_AID);
		if (index != -1) {
			dl.setAid(cur.getLong(index));
		}
		index = cur.getColumnIndex(FIELD_NAME);
		if (index != -1) {
			dl.setAppName(cur.getString(index));
		}
		index = cur.getColumnIndex(FIELD_PACKAGE_NAME);
		if (index != -1) {
			dl.setPackageName(cur.getString(index));
		}

		index = cur.getColumnIndex(FIELD_VERSION_CODE);
		if (index != -1) {
			dl.setAppVersionCode(cur.getInt(index));
		}
		index = cur.getColumnIndex(FIELD_VERSION_NAME);
		if (index != -1) {
			dl.setAppVersionName(cur.getString(index));
		}
		index = cur.getColumnIndex(FIELD_ICON_URL);
		if (index != -1) {
			dl.setIconUrl(cur.getString(index));
		}
		index = cur.getColumnIndex(FIELD_ICON_GIF_URL);
		if (index != -1) {
			dl.setIconGifUrl(cur.getString(index));
		}
		index = cur.getColumnIndex(FIELD_AUTHOR);
		if (index != -1) {
			dl.setAuthor(cur.getString(index));
		}
		index = cur.getColumnIndex(FIELD_BRIEF_DESCRIPTION);
		if (index != -1) {
			dl.setBriefDescription(cur.getString(index));
		}
		index = cur.getColumnIndex(FIELD_SIZE);
		if (index != -1) {
			dl.setAppSize(cur.getLong(index));
		}
		return dl;
	}

	@Override
	protected ContentValues getContentValues(DownloadInfo download) {
		// _id and last_access_time are not put: the row id is left to the table, and the access
		// time is written separately by updateTimestamp.
		ContentValues values = new ContentValues();
		values.put(FIELD_AID, download.getAid());
		values.put(FIELD_NAME, download.getAppName());
		values.put(FIELD_PACKAGE_NAME, download.getPackageName());
		values.put(FIELD_VERSION_CODE, download.getAppVersionCode());
		values.put(FIELD_VERSION_NAME, download.getAppVersionName());
		values.put(FIELD_ICON_URL, download.getIconUrl());
		values.put(FIELD_ICON_GIF_URL, download.getIconGifUrl());
		values.put(FIELD_AUTHOR, download.getAuthor());
		values.put(FIELD_BRIEF_DESCRIPTION, download.getBriefDescription());
		values.put(FIELD_SIZE, download.getAppSize());
		return values;
	}
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only runs when upgrading; for any database older than version 23 the GIF icon column is
		// added and the stored rows are dropped.
		if (newVersion > oldVersion) {
			if (oldVersion < 23) {
				try {
					// The delete follows the alter in the same try, so if the alter throws (for
					// instance because the column already exists) the rows are kept and the error
					// is only logged.
					db.execSQL("alter table bookshelf add icon_gif_url TEXT");
					db.delete(TABLE_NAME, null, null);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		}
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Stamps the current time in milliseconds on every row whose aid matches. The aid is a long,
	 * so it goes into the where clause unquoted; for example, aid 42 gives aid=42. Returns
	 * whatever set reports.
	 */
	public int updateTimestamp(long aid) {
		return set(FIELD_AID + "=" + aid, new String[] { FIELD_LAST_ACCESS_TIME }, System.currentTimeMillis());
	}

	@Override
	protected int getCreateVersion() {
		return 3;
	}


}
