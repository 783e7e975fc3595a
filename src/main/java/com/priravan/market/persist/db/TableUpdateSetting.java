/*
 * Keeps per-package update-prompt settings in the update_settings table: package name, a setting
 * time and a silent duration. getData and getContentValues convert between UpdateSettingInfo and
 * rows, and getNoUpdatePromptList collects the package names of all rows. One instance is created
 * on the first getInstance call, synchronized on the class, and bound to the AnzhiDB helper of
 * that first Context.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.UpdateSettingInfo;

import java.util.HashSet;
import java.util.Set;

public class TableUpdateSetting extends AbstractTable<UpdateSettingInfo> {
	
	private static TableUpdateSetting sInstance;
	
	/**
	 * The column constants are declared at the end of the class; being compile-time constants,
	 * they can already be used in this initializer.
	 */
	private Column[] mColumn = {
			Column.makeIntegerPK(FIELD_ID, true),
			Column.makeText(FIELD_PACKAGE_NAME),
			Column.makeInteger(FIELD_SETTING_TIME, false, true, 0),
			Column.makeInteger(FIELD_SILENT_DURATION, false, true, 0)
	};

	public synchronized static TableUpdateSetting getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new TableUpdateSetting(AnzhiDB.getInstance(ctx));
		}
		return sInstance;
	}
	
	private TableUpdateSetting(AbstractDBHelper dbHelper) {  
        super(dbHelper);  
    }

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	/**
	 * Empty, so no schema changes are applied for later database versions.
	 */
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	protected Column[] getColumns() {
		return mColumn;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public UpdateSettingInfo getData(Cursor cursor) {
		UpdateSettingInfo info = new UpdateSettingInfo();
		
		int idx = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
		if(idx != -1)
			info.setPackageName(cursor.getString(idx));
		
		idx = cursor.getColumnIndex(FIELD_SETTING_TIME);
		if(idx != -1)
			info.setSettingTime(cursor.getLong(idx));
		
		idx = cursor.getColumnIndex(FIELD_SILENT_DURATION);
		if(idx != -1)
			info.setSilentDuration(cursor.getLong(idx));
		
		return info;
	}

	@Override
	protected ContentValues getContentValues(UpdateSettingInfo info) {
		final ContentValues cv = new ContentValues();
		
		cv.put(FIELD_PACKAGE_NAME, info.getPackageName());
		cv.put(FIELD_SETTING_TIME, info.getSettingTime());
		cv.put(FIELD_SILENT_DURATION, info.getSilentDuration());
		
		return cv;
	}
	
	/**
	 * Reads package_name from every row into a set, so a name stored twice appears once. A null
	 * cursor, or any exception or error while reading, yields an empty set, discarding names
	 * already collected.
	 */
	public Set<String> getNoUpdatePromptList() {
		Cursor cur = queryAll();
		Set<String> list;
		String temp;
		if (cur != null) {
			try {
				list = new HashSet<String>(cur.getCount());
				while (cur.moveToNext()) {
					temp = cur.getString(cur.getColumnIndex(FIELD_PACKAGE_NAME));
					list.add(temp);
				}
				cur.close();
			} catch (Exception e) {
				list = new HashSet<String>(0);
			} catch (Throwable e) {
				list = new HashSet<String>(0);
			}
		} else {
			list = new HashSet<String>(0);
		}
		return list;
	}
	
	public static final String TABLE_NAME = "update_settings";
	
	// 主键
	public static final String FIELD_ID = "_id";// INTEGER
	// 包名
	public static final String FIELD_PACKAGE_NAME = "package_name";// TEXT
	// 设置时间
	public static final String FIELD_SETTING_TIME = "setting_time";// INTEGER
	// 免提醒时间
	public static final String FIELD_SILENT_DURATION = "silent_duration";// INTEGER

}
