/*
 * Stores app entries as DownloadInfo objects in a bookshelf table. cursorToInfo and toValues
 * convert between rows and objects. touch stamps an access time on rows with a given aid.
 * onUpgrade adds a column for older schemas. The last_access_time column is written only by touch;
 * the two conversions neither set nor read it, and cursorToInfo also skips _id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.DownloadInfo;

public class BookshelfDao extends BaseDao {
	/**
	 * Both aid and package_name are flagged primary. last_access_time is in the schema, but only
	 * touch writes it.
	 */
	private ColumnDef[] columns = new ColumnDef[] {
			ColumnDef.integerColumn("_id", true),
			ColumnDef.integerColumn("aid").setPrimary(true),
			ColumnDef.textColumn("name"),
			ColumnDef.textColumn("package_name").setPrimary(true),
			ColumnDef.textColumn("version_name"),
			ColumnDef.integerColumn("version_code"),
			ColumnDef.integerColumn("size"), ColumnDef.textColumn("icon_url"),
			ColumnDef.textColumn("icon_gif_url"),
			ColumnDef.textColumn("author"),
			ColumnDef.textColumn("brief_description"),
			ColumnDef.integerColumn("last_access_time"), };
	private static BookshelfDao instance;

	@Override
	public Object fromCursor(Cursor cursor) {
		return this.cursorToInfo(cursor);
	}

	@Override
	protected ContentValues toValues(Object info) {
		return this.toValues((DownloadInfo) info);
	}

	/**
	 * Public, unlike the constructors of the other DAOs here, so an instance can also be built on
	 * another helper alongside the shared one from getInstance.
	 */
	public BookshelfDao(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Creates the shared instance on the first call. Later calls reuse it and ignore their
	 * context.
	 */
	public static synchronized BookshelfDao getInstance(Context context) {
		if (instance == null) {
			AnzhiDB dbHelper = AnzhiDB.getInstance(context);
			instance = new BookshelfDao(dbHelper);
		}
		return instance;
	}

	/**
	 * Each column is read only when the cursor contains it. A query that projects fewer columns
	 * yields an object whose other fields stay at their defaults.
	 */
	public DownloadInfo cursorToInfo(Cursor c) {
		DownloadInfo record = new DownloadInfo();
		int index = c.getColumnIndex("aid");
		if (index != -1) {
			record.setAid(c.getLong(index));
		}
		index = c.getColumnIndex("name");
		if (index != -1) {
			record.setAppName(c.getString(index));
		}
		index = c.getColumnIndex("package_name");
		if (index != -1) {
			record.setPackageName(c.getString(index));
		}
		index = c.getColumnIndex("version_code");
		if (index != -1) {
			record.setAppVersionCode(c.getInt(index));
		}
		index = c.getColumnIndex("version_name");
		if (index != -1) {
			record.setAppVersionName(c.getString(index));
		}
		index = c.getColumnIndex("icon_url");
		if (index != -1) {
			record.setIconUrl(c.getString(index));
		}
		index = c.getColumnIndex("icon_gif_url");
		if (index != -1) {
			record.setIconGifUrl(c.getString(index));
		}
		index = c.getColumnIndex("author");
		if (index != -1) {
			record.setAuthor(c.getString(index));
		}
		index = c.getColumnIndex("brief_description");
		if (index != -1) {
			record.setBriefDescription(c.getString(index));
		}
		index = c.getColumnIndex("size");
		if (index != -1) {
			record.setAppSize(c.getLong(index));
		}
		return record;
	}

	/**
	 * The values never carry _id or last_access_time. The access time comes only from touch.
	 */
	protected ContentValues toValues(DownloadInfo info) {
		ContentValues v = new ContentValues();
		v.put("aid", info.getAid());
		v.put("name", info.getAppName());
		v.put("package_name", info.getPackageName());
		v.put("version_code", info.getAppVersionCode());
		v.put("version_name", info.getAppVersionName());
		v.put("icon_url", info.getIconUrl());
		v.put("icon_gif_url", info.getIconGifUrl());
		v.put("author", info.getAuthor());
		v.put("brief_description", info.getBriefDescription());
		v.put("size", info.getAppSize());
		return v;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies only when upgrading from a version below 23. The column is added and then every
		// row is deleted. If the ALTER throws, for example because the column already exists, the
		// delete is skipped and the error is only logged, so the upgrade carries on.
		if(newVersion > oldVersion && oldVersion < 23) {
			try {
				db.execSQL("alter table " + getTableName() + " add icon_gif_url TEXT");
				db.delete(this.getTableName(), null, null);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	@Override
	protected ColumnDef[] getColumns() {
		return columns;
	}

	/**
	 * Sets last_access_time to the current time in ms on rows with this aid. Returns the affected
	 * row count, which is 0 when no row has that aid.
	 */
	public int touch(long aid) {
		String where = "aid=" + aid;
		int count = this.updateFields(where,
				new String[] { "last_access_time" },
				new Object[] { System.currentTimeMillis() });
		return count;
	}

	@Override
	protected String getTableName() {
		return "bookshelf";
	}

	@Override
	public int getVersion() {
		return 3;
	}
}
