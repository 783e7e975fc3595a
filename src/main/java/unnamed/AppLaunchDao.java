/*
 * Records app launches per package and date in one table, keeping a launch count and the last
 * start time on each row. updateLaunchRecord either inserts a new row or updates the newest row
 * for that date and package. queryLaunchCounts totals the counts per package over a recent time
 * window. deleteExpired drops rows whose last start is older than 30 days. The base class turns
 * rows into records and back through fromCursor and toValues, which call the typed conversions
 * here.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.analysis.phoneinfo.AnalysisLaunchInfo;
import com.priravan.market.persist.db.AnalysysDB;

import java.util.HashMap;

public class AppLaunchDao extends BaseDao {
	/**
	 * Schema handed to the base class through getColumns. toValues never writes _id, so the row id
	 * is never overwritten by an insert or update built from a record.
	 */
	private ColumnDef[] columns = new ColumnDef[] {
			ColumnDef.integerColumn("_id", true),
			ColumnDef.textColumn("date", false, true).setPrimary(true),
			ColumnDef.textColumn("time", false, true), ColumnDef.textColumn("pkg"),
			ColumnDef.integerColumn("launch_times"),
			ColumnDef.integerColumn("last_start_ms") };
	public static AppLaunchDao instance;
	/**
	 * Taken only by queryLaunchCounts, so only that method's raw query and cursor reading run one
	 * at a time. No other method here takes it.
	 */
	private Object lock = new Object();

	@Override
	public Object fromCursor(Cursor cursor) {
		return this.cursorToRecord(cursor);
	}

	@Override
	protected ContentValues toValues(Object info) {
		return this.toValues((AnalysisLaunchInfo) info);
	}

	/**
	 * Builds the single instance on the first call. Later calls ignore their context. Synchronized
	 * so two threads calling at once cannot create two instances.
	 */
	public static synchronized AppLaunchDao getInstance(Context context) {
		if (AppLaunchDao.instance == null) {
			AnalysysDB dbHelper = AnalysysDB.getInstance(context);
			AppLaunchDao.instance = new AppLaunchDao(dbHelper);
		}
		return AppLaunchDao.instance;
	}

	private AppLaunchDao(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	public AnalysisLaunchInfo cursorToRecord(Cursor cursor) {
		AnalysisLaunchInfo record = new AnalysisLaunchInfo();
		record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		record.setDate(cursor.getString(cursor.getColumnIndex("date")));
		record.setTime(cursor.getInt(cursor.getColumnIndex("time")));
		record.setPkg(cursor.getString(cursor.getColumnIndex("pkg")));
		record.setTimes(cursor.getInt(cursor.getColumnIndex("launch_times")));
		record.setLastStartMS(cursor.getLong(cursor.getColumnIndex("last_start_ms")));
		return record;
	}

	protected ContentValues toValues(AnalysisLaunchInfo record) {
		ContentValues v = new ContentValues();
		v.put("date", record.getDate());
		v.put("time", Long.valueOf(record.getTime()));
		v.put("pkg", record.getPkg());
		v.put("launch_times", record.getTimes());
		v.put("last_start_ms", record.getLastStartMS());
		return v;
	}

	@Override
	protected ColumnDef[] getColumns() {
		return this.columns;
	}

	/**
	 * Returns true when the insert yields a positive row id or the update changes at least one
	 * row. Example: if a row for this date and package already has launch_times 2, a third launch
	 * sets it to 3 and replaces last_start_ms and time.
	 */
	public boolean updateLaunchRecord(String pkg, long timeInMillis,
			String date, int time) {
		// String.valueOf turns a null argument into the text "null", which is then escaped and
		// quoted. A null date therefore matches rows whose date is the string 'null'.
		String where = "date = " + DatabaseUtils.sqlEscapeString(String.valueOf(date))
				+ " and pkg = " + DatabaseUtils.sqlEscapeString(String.valueOf(pkg));
		// Ordering by _id descending means the most recently inserted row wins when several rows
		// share the same date and package.
		AnalysisLaunchInfo record = (AnalysisLaunchInfo) this.findFirstOrdered((String[]) null, where, "_id desc");
		if (record == null) {
			Logger.info("updateLaunchRecord Did not find last launched pkg "
					+ pkg);
			record = new AnalysisLaunchInfo();
			record.setDate(date);
			record.setTime(time);
			record.setPkg(pkg);
			record.setLastStartMS(timeInMillis);
			record.setTimes(1);
			Logger.info("updateLaunchRecord Add  launched info " + record);
			if (this.insert(record) > 0) {
				return true;
			} else
				return false;
		} else {
			record.setTimes(record.getTimes() + 1);
			record.setLastStartMS(timeInMillis);
			record.setTime(time);
			record.setPkg(pkg);
			record.setDate(date);
			Logger.info("updateLaunchRecord update last launched " + record);
			// The update is keyed by the found row's _id, so only that one row changes, even if
			// other rows share its date and package.
			if (this.updateWhere(record, "_id = " + record.getId()) > 0) {
				return true;
			} else
				return false;
		}
	}

	/**
	 * 根据最后一次最后启动时间，查询最近一段时间的启动次数的统计
	 */
	public HashMap<String, Integer> queryLaunchCounts(long endTimeInMillis) {
		// Stays null when rawQuery gives no cursor. It is an empty map when no rows match, and a
		// partial map if reading fails partway.
		HashMap<String, Integer> results = null;
		// The argument is a window length, not a point in time. For example, 604800000 (seven
		// days) keeps only rows last started within the past week.
		long beforeTime1 = System.currentTimeMillis() - endTimeInMillis;
		// Sums launch_times over every date for a package. A package launched 3 times yesterday
		// and 2 times today maps to 5.
		String sql = "select pkg,sum(launch_times) as launch_times from "
				+ this.getTableName() + " where (last_start_ms > "
				+ beforeTime1 + ") group by pkg order by launch_times desc ";
		synchronized (lock) {
			Cursor cursor = this.rawQuery(sql);
			if (cursor != null) {
				try {
					results = new HashMap<String, Integer>();
					while (cursor.moveToNext()) {
						// 每次循环组装实体
						results.put(cursor.getString(cursor
								.getColumnIndex("pkg")),
								cursor.getInt(cursor
										.getColumnIndex("launch_times")));
					}
				} catch (Exception e) {
					Logger.error(e);
				} finally {
					// Runs whether or not reading succeeded, so the cursor is always released.
					cursor.close();
				}
			}
		}
		return results;
	}

	/**
	 * 删除过期的启动记录
	 */
	public boolean deleteExpired() {
		int days = 30;
		// 30 * 24 * 3600 is 2,592,000 in int. Multiplying by 1000L makes the result a long,
		// 2,592,000,000 ms, which is larger than the int maximum of 2,147,483,647.
		long before = System.currentTimeMillis() - days * 24 * 3600 * 1000L;
		// Expiry uses last_start_ms, not the date column, so a row launched again recently is kept
		// however old its date is.
		int count = this.delete("last_start_ms < " + before);
		return count > 0;
	}

	/**
	 * No schema changes are applied for this table on upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	protected String getTableName() {
		return "app_launch_analysis";
	}

	@Override
	public int getVersion() {
		return 3;
	}

}
