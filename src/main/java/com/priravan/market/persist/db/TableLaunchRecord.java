/*
 * Records app launches in app_launch_analysis, keeping one counted row per package per date, and
 * reports how often each package was launched within a time window. updateLaunchRecord either
 * increments the newest matching row or inserts a first row with a count of 1.
 * getLaunchPkgToTimeMaps sums the counts across dates, and clearOldData deletes rows whose last
 * start is more than 30 days old. Unlike the other readers, getData expects every column to be
 * present in the cursor.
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
import com.priravan.market.analysis.phoneinfo.AnalysisLaunchInfo;

import java.util.HashMap;

public class TableLaunchRecord extends AbstractTable<AnalysisLaunchInfo> {
	public static final String TABLE_NAME = "app_launch_analysis";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_PKG = "pkg";
	public static final String FIELD_LAUNCH_TIMES = "launch_times";
	public static final String FIELD_LAST_START_MS = "last_start_ms";

	public static synchronized TableLaunchRecord getInstance(Context context) {
		if (sInstance == null) {
			AnalysysDB db = AnalysysDB.getInstance(context);
			sInstance = new TableLaunchRecord(db);
		}
		return sInstance;
	}

	public static TableLaunchRecord sInstance;

	/**
	 * The date column is indexed, which helps the date-plus-package lookup in updateLaunchRecord.
	 */
	private Column[] mColumn = {
			Column.makeIntegerPK(FIELD_ID, true),
			Column.makeText(FIELD_DATE, false, true).setHasIndex(true),
			Column.makeText(FIELD_TIME, false, true),
			Column.makeText(FIELD_PKG),
			Column.makeInteger(FIELD_LAUNCH_TIMES),
			Column.makeInteger(FIELD_LAST_START_MS)
	};

	private TableLaunchRecord(AbstractDBHelper db) {
		super(db);
	}

	@Override
	public AnalysisLaunchInfo getData(Cursor cursor) {
		AnalysisLaunchInfo info = new AnalysisLaunchInfo();
		// getColumnIndex returns -1 for an absent column, and reading at -1 fails. Cursors passed
		// in here must therefore include all six columns.
		info.setId(cursor.getLong(cursor.getColumnIndex(FIELD_ID)));
		info.setDate(cursor.getString(cursor.getColumnIndex(FIELD_DATE)));
		info.setTime(cursor.getInt(cursor.getColumnIndex(FIELD_TIME)));
		info.setPkg(cursor.getString(cursor.getColumnIndex(FIELD_PKG)));
		info.setTimes(cursor.getInt(cursor.getColumnIndex(FIELD_LAUNCH_TIMES)));
		info.setLastStartMS(cursor.getLong(cursor.getColumnIndex(FIELD_LAST_START_MS)));
		return info;
	}

	@Override
	protected ContentValues getContentValues(AnalysisLaunchInfo entity) {
		ContentValues value = new ContentValues();
		value.put(FIELD_DATE, entity.getDate());
		value.put(FIELD_TIME, entity.getTime());
		value.put(FIELD_PKG, entity.getPkg());
		value.put(FIELD_LAUNCH_TIMES, entity.getTimes());
		value.put(FIELD_LAST_START_MS, entity.getLastStartMS());
		return value;
	}

	@Override
	protected Column[] getColumns() {
		return mColumn;
	}

	/**
	 * 更新列表记录，同一个天，表中同一个包名只保存一条数据。
	 */
	public boolean updateLaunchRecord(String pkg, long lastStartTime, String date, int time) {
		// 查询上次的记录
		String selection = FIELD_DATE + " = '" + String.valueOf(date).replace("'", "''") + "' and pkg = '"
				+ String.valueOf(pkg).replace("'", "''") + "'";
		// If several rows match, the one with the highest _id is used.
		String orderBy = FIELD_ID + " desc";
		// The selection doubles single quotes in date and pkg so that each value stays inside its
		// SQL string literal.
		AnalysisLaunchInfo lastLaunchInfo = findOne(null, selection, orderBy);
		if (lastLaunchInfo != null) {
			// 找到上次打开的记录
			int lastTimes = lastLaunchInfo.getTimes();
			// Example: on the third launch of a package on the same date, this finds times 2,
			// writes 3, and also stores the new time and last start.
			lastLaunchInfo.setTimes(lastTimes + 1);
			lastLaunchInfo.setLastStartMS(lastStartTime);
			lastLaunchInfo.setTime((int)time);
			lastLaunchInfo.setPkg(pkg);
			lastLaunchInfo.setDate(date);

			LogUtils.e("updateLaunchRecord update last launched " + lastLaunchInfo);
			// The update matches on the row's _id and reports success only if at least one row
			// changed.
			return set(lastLaunchInfo, FIELD_ID + " = " + lastLaunchInfo.getId()) > 0;
		} else {
			// 没有找到上次打开的记录
			LogUtils.e("updateLaunchRecord Did not find last launched pkg " + pkg);
			AnalysisLaunchInfo info = new AnalysisLaunchInfo();
			info.setDate(date);
			info.setTime((int) time);
			info.setPkg(pkg);
			info.setLastStartMS(lastStartTime);
			info.setTimes(1);
			LogUtils.e("updateLaunchRecord Add  launched info " + info);
			// Returns true when add yields a row id above zero.
			return add(info) > 0;
		}
	}
	
	public HashMap<String, Integer> getLaunchPkgToTimeMaps(long historyMs) {
		// lock is a private per-instance object used only here. It serialises calls to this method
		// on one instance, but not other reads or writes.
		synchronized (lock) {
			// Sums launch_times per pkg over rows whose last start is later than now minus
			// historyMs. For example, with a window of 7 days, a row last started 3 days ago is
			// counted and one from 10 days ago is not.
			Cursor c = exeRawSqlQuery("select " + FIELD_PKG + "," + "sum(" + FIELD_LAUNCH_TIMES + ") as "+ FIELD_LAUNCH_TIMES +" from "
					+ TABLE_NAME + " where (" + FIELD_LAST_START_MS + " > "
					+ (System.currentTimeMillis() - historyMs) + ") group by "
					+ FIELD_PKG + " order by " + FIELD_LAUNCH_TIMES + " desc ");

			// The result stays null if the query returns no cursor, and is an empty map if there
			// are no rows. An exception while reading is logged, and the entries already read are
			// kept.
			HashMap<String, Integer> result = null;
			if (c != null) {
				try {
					result = new HashMap<String, Integer>();
					while (c.moveToNext()) {
						String pkg = c.getString(c.getColumnIndex(FIELD_PKG));
						int times = c.getInt(c.getColumnIndex(FIELD_LAUNCH_TIMES));
						result.put(pkg, times);
					}
				} catch (Exception e) {
					LogUtils.e(e);
				} finally {
					c.close();
				}
			}
			return result;
		}
	}
	
	/**
	 * This is an instance field initialized at construction, so it exists before any method runs
	 * even though it is declared after its first use.
	 */
	private Object lock = new Object();

	/**
	 * 清除30天之前的数据
	 */
	public boolean clearOldData() {
		// 30*24*3600 is 2,592,000 as an int. The long literal 1000l makes the last multiplication
		// a long one, giving 2,592,000,000 ms, which is beyond the int range.
		return remove(FIELD_LAST_START_MS + " < "
				+ (System.currentTimeMillis() - 30 * 24 * 3600 * 1000l)) > 0;
	}

	@Override
	protected int getCreateVersion() {
		return 3;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
