/*
 * Persists GiftInfo objects in a gifts table, using the object's title as the gid key. syncGifts
 * inserts gifts not yet stored and then deletes a given set by gid. Column names do not match the
 * fields they hold. The pairing exists only in toValues and cursorToGift, so both must be changed
 * together. The shared instance comes from getInstance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.GiftInfo;

import java.util.List;

public class GiftDao extends BaseDao {
	/**
	 * The schema for this table. The minsdk_ver default of 0 and the maxsdk_ver default of
	 * Integer.MAX_VALUE, which is 2147483647, match the defaults onUpgrade uses when it adds these
	 * columns.
	 */
	private ColumnDef[] columns = new ColumnDef[] {
			ColumnDef.integerColumn("_id", true),
			ColumnDef.textColumn("gid", false, true).setPrimary(true),
			ColumnDef.textColumn("gift_name", false, false),
			ColumnDef.textColumn("icon_url", false, false),
			ColumnDef.textColumn("key", false, false),
			ColumnDef.textColumn("state", false, false),
			ColumnDef.textColumn("timestemp", false, false),
			ColumnDef.textColumn("use_range", false, false),
			ColumnDef.integerColumn("surplus", false, false),
			ColumnDef.integerColumn("end_time", false, false),
			ColumnDef.integerColumn("obtain_time", false, false),
			ColumnDef.integerColumn("isreaded", false, false),
			ColumnDef.textColumn("game_package", false, false),
			ColumnDef.integerColumn("gift_type", false, false),
			ColumnDef.integerColumn("aid", false, false),
			ColumnDef.integerColumn("minsdk_ver", false, true, 0),
			ColumnDef.integerColumn("maxsdk_ver", false, true,
					Integer.MAX_VALUE) };
	public static GiftDao instance = null;

	@Override
	public Object fromCursor(Cursor cursor) {
		return this.cursorToGift(cursor);
	}

	@Override
	protected ContentValues toValues(Object info) {
		return this.toValues((GiftInfo) info);
	}

	private GiftDao(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Creates the shared instance on the first call. Later calls reuse it and ignore their
	 * context.
	 */
	public static synchronized GiftDao getInstance(Context context) {
		if (instance == null) {
			AnzhiDB dbHelper = AnzhiDB.getInstance(context);
			instance = new GiftDao(dbHelper);
		}
		return instance;
	}

	@Override
	protected ColumnDef[] getColumns() {
		return columns;
	}

	/**
	 * Existing rows are never updated here. A gift in toInsert whose gid is already stored is left
	 * exactly as it is. Removals happen in one DELETE after all inserts are done.
	 */
	public void syncGifts(List<GiftInfo> toInsert, List<GiftInfo> toDelete) {
		if (toInsert != null && toInsert.size() >= 0) {
			GiftInfo info = null;
			String where = null;
			for (int i = 0; i < toInsert.size(); i++) {
				info = toInsert.get(i);
				where = "gid=" + DatabaseUtils.sqlEscapeString(String.valueOf(info.getTitle()));
				GiftInfo record = (GiftInfo) this.findFirst(where);
				if (record == null) {
					// If the same title appears twice in toInsert, the first copy is inserted and
					// the second is then found by findFirst and skipped.
					this.insert(info);
				}
			}
		}
		if (toDelete != null && toDelete.size() >= 0) {
			StringBuilder sb = new StringBuilder();
			// Builds the IN list for the delete. For example, titles a and b give gid in
			// ('a','b').
			sb.append(" in (");
			for (int i = 0; i < toDelete.size(); i++) {
				sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(toDelete.get(i).getTitle())));
				// Adds a comma between items but not after the last one.
				if (i != toDelete.size() - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			this.delete("gid" + sb.toString());
		}
	}

	/**
	 * Each value goes into the column that cursorToGift reads back into the matching field. For
	 * example, getRule goes to timestemp and comes back through setRule.
	 */
	protected ContentValues toValues(GiftInfo info) {
		ContentValues v = new ContentValues();
		v.put("gid", info.getTitle());
		v.put("gift_name", info.getStartDate());
		v.put("icon_url", info.getGiftAuthor());
		v.put("key", info.getCouponCode());
		v.put("state", info.getDetailUrlValue());
		v.put("timestemp", info.getRule());
		v.put("use_range", info.getEndDate());
		v.put("surplus", info.getShareText());
		v.put("end_time", info.getIconUrl());
		v.put("obtain_time", info.getExpireTime());
		// The boolean is stored as 1 or 0 in isreaded.
		v.put("isreaded", info.isEnabled() ? 1 : 0);
		v.put("game_package", info.getPackageName());
		v.put("gift_type", info.getRanking());
		v.put("aid", info.getCacheTime());
		v.put("minsdk_ver", info.getMinSdk());
		v.put("maxsdk_ver", info.getMaxSdk());
		return v;
	}

	/**
	 * Reads only the columns present in the cursor. Fields whose columns are missing keep their
	 * defaults. _id is never read.
	 */
	public GiftInfo cursorToGift(Cursor c) {
		GiftInfo info = new GiftInfo();
		int index = c.getColumnIndex("gid");
		if (index != -1) {
			info.setTitle(c.getString(index));
		}
		index = c.getColumnIndex("gift_name");
		if (index != -1) {
			info.setStartDate(c.getString(index));
		}
		index = c.getColumnIndex("icon_url");
		if (index != -1) {
			info.setGiftAuthor(c.getString(index));
		}
		index = c.getColumnIndex("key");
		if (index != -1) {
			info.setCouponCode(c.getString(index));
		}
		index = c.getColumnIndex("state");
		if (index != -1) {
			info.setDetailUrl(c.getString(index));
		}
		index = c.getColumnIndex("timestemp");
		if (index != -1) {
			info.setRule(c.getString(index));
		}
		index = c.getColumnIndex("use_range");
		if (index != -1) {
			info.setEndDate(c.getString(index));
		}
		index = c.getColumnIndex("surplus");
		if (index != -1) {
			info.setShareText(c.getString(index));
		}
		index = c.getColumnIndex("end_time");
		if (index != -1) {
			info.setIconUrl(c.getString(index));
		}
		index = c.getColumnIndex("obtain_time");
		if (index != -1) {
			info.setExpireTime(c.getLong(index));
		}
		index = c.getColumnIndex("isreaded");
		if (index != -1) {
			// Any stored value other than 1, including a NULL read back as 0, becomes false.
			info.setEnabled(c.getInt(index) == 1 ? true : false);
		}
		index = c.getColumnIndex("game_package");
		if (index != -1) {
			info.setPackageName(c.getString(index));
		}
		index = c.getColumnIndex("gift_type");
		if (index != -1) {
			info.setRanking(c.getInt(index));
		}
		index = c.getColumnIndex("aid");
		if (index != -1) {
			info.setCacheTime(c.getInt(index));
		}
		index = c.getColumnIndex("minsdk_ver");
		if (index != -1) {
			info.setMinSdk(c.getInt(index));
		}
		index = c.getColumnIndex("maxsdk_ver");
		if (index != -1) {
			info.setMaxSdk(c.getInt(index));
		}
		return info;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades from versions below 10 add four columns in turn. Existing rows get 2 for
		// gift_type, NULL for aid, 0 for minsdk_ver and 2147483647 for maxsdk_ver.
		if (oldVersion < 10) {
			try {
				db.execSQL("alter table " + getTableName()
						+ " add gift_type INTEGER default 2");
				db.execSQL("alter table " + getTableName()
						+ " add aid INTEGER");
				db.execSQL("alter table " + getTableName()
						+ " add minsdk_ver integer not null default 0");
				db.execSQL("alter table "
						+ getTableName()
						+ " add maxsdk_ver ineger not null default 2147483647");
			} catch (Exception e) {
				Logger.error(e);
			}catch (Throwable e) {
				Logger.error(e);
			}
		}
	}

	@Override
	protected String getTableName() {
		return "my_gifts";
	}

	@Override
	public int getVersion() {
		return 6;
	}
}
