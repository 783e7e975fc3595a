/*
 * Keeps AppInfo records in the task_downsofts table, looked up by app id (aid), with package name,
 * version code and two limit values. getData and getContentValues convert between AppInfo and
 * rows, and onUpgrade adds the two limit columns to older tables. insertOrUpdate is the write
 * path: it updates the rows for an aid that is already stored, and otherwise trims the oldest rows
 * once the table holds TABLE_MAX_LINES entries before adding the new one.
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
import com.priravan.market.model.AppInfo;
import com.priravan.market.util.LogUtilsLocal;

public class TableTaskDownSoft extends AbstractTable<AppInfo>{

	private static TableTaskDownSoft mInstance;
	
	// 键字保存的最大条目数，当超过这个数字后将删除小于最新的一半的数据
	private static final int TABLE_MAX_LINES = 5000;
	
	public static final String TABLE_NAME = "task_downsofts";
	
	/**
	 * 字段定义
	 */

	/** 主键 */
	public static final String FIELD_ID = "_id";// INTEGER PK
	/** appid */
	public static final String FIELD_APPID = "aid";// INTEGER
	/** packageName */
	public static final String FIELD_PACKAGE_NAME = "package_name";// TEXT
	/** 版本号 */
	public static final String FIELD_PACKAGE_VERSION = "package_version";// INTEGER
	
	public static final String FIELD_TYPE_LIMIT = "type_limit";//INTEGER
	
	public static final String FIELD_LIMIT_NUM = "limit_num";//INTEGER
	
	/**
	 * Alias for the COUNT(*) result column in insertOrUpdate; it is not part of the table schema.
	 */
	public static final String FIELD_CNT = "cnt";
	
	/** 创建数据库SQL语句 */
	private Column[] mColumn = {
			Column.makeIntegerPK(FIELD_ID, true),
			Column.makeInteger(FIELD_APPID, false, true),
			Column.makeText(FIELD_PACKAGE_NAME),
			Column.makeInteger(FIELD_PACKAGE_VERSION, false, true),
			Column.makeInteger(FIELD_TYPE_LIMIT, false, true),
			Column.makeInteger(FIELD_LIMIT_NUM, false, true)
	};
	
	 private TableTaskDownSoft(AbstractDBHelper dbHelper) {  
		 super(dbHelper);  
	 }
	 
	 /**
	  * Not synchronized; the first Context passed decides which helper the shared instance uses.
	  */
	 public static TableTaskDownSoft getInstance(Context context) {
		 if (mInstance == null) {
			 mInstance = new TableTaskDownSoft(AnzhiDB.getInstance(context));
		 }
		 return mInstance;
	 }

	@Override
	protected int getCreateVersion() {
		return 13;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only oldVersion is checked. One try covers both ALTERs, so if the first fails (for
		// example because the column exists) the second is skipped and the error is logged to
		// file.
		if(oldVersion < 25) {
			try {
				db.execSQL("alter table " + TABLE_NAME
						+ " add " + FIELD_TYPE_LIMIT + " integer not null default 0");
				db.execSQL("alter table " + TABLE_NAME
						+ " add " + FIELD_LIMIT_NUM + " integer not null default 0");
			} catch (Exception e){
				LogUtilsLocal.log2File(e);
			}
		}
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
	public AppInfo getData(Cursor cursor) {
		AppInfo appInfo = new AppInfo();
		
		int aidIndex = cursor.getColumnIndex(FIELD_APPID);
		if(aidIndex != -1)
			appInfo.setAid(cursor.getInt(aidIndex));
		
		int packageNameIndex = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
		if(packageNameIndex != -1)
			appInfo.setPackageName(cursor.getString(packageNameIndex));
		
		int versionIndex = cursor.getColumnIndex(FIELD_PACKAGE_VERSION);
		if(versionIndex != -1)
			appInfo.setAppVersionCode(cursor.getInt(versionIndex));
		
		int typeLimitIndex = cursor.getColumnIndex(FIELD_TYPE_LIMIT);
		if(typeLimitIndex != -1)
			appInfo.setTypeLimit(cursor.getInt(typeLimitIndex));
		
		int limitIndex = cursor.getColumnIndex(FIELD_LIMIT_NUM);
		// The limit value is read as a long, while the type limit is read as an int.
		if(limitIndex != -1)
			appInfo.setLimit(cursor.getLong(limitIndex));
		
		return appInfo;
	}

	@Override
	protected ContentValues getContentValues(AppInfo appInfo) {
		ContentValues values = new ContentValues();
		values.put(FIELD_APPID, appInfo.getAid());
		values.put(FIELD_PACKAGE_NAME, appInfo.getPackageName());
		values.put(FIELD_PACKAGE_VERSION, appInfo.getAppVersionCode());
		values.put(FIELD_TYPE_LIMIT, appInfo.getTypeLimit());
		values.put(FIELD_LIMIT_NUM, appInfo.getLimit());
		return values;
	}
	
	public void insertOrUpdate(AppInfo appInfo) {
		// aid is numeric, so it is inlined into the condition without quoting.
		String condition = FIELD_APPID + " = " + appInfo.getAid();
		AppInfo oldData = findOne(condition);
		if (oldData == null) {
			// 检查数据库数量，如果大于TABLE_MAX_LINES条，删除前50%的数据
			Cursor countCursor = exeRawSqlQuery("SELECT COUNT(*) as " + FIELD_CNT + " FROM " + getTableName());

			if (countCursor != null) {
				countCursor.moveToFirst();
				int count = 0;
				int countIndex = countCursor.getColumnIndex(FIELD_CNT);
				if (countIndex != -1)
					count = countCursor.getInt(countIndex);
				countCursor.close();
				// Trimming example: with 5000 rows, the query returns the 2500 rows with the
				// lowest _id, the cursor's last row gives the 2500th id, and rows with a smaller
				// _id are deleted, which removes 2499 rows and keeps that row.
				if (count >= TABLE_MAX_LINES){
					// 删除条目
					Cursor delCursor = exeRawSqlQuery("select * from " + getTableName() +
							" order by " + FIELD_ID + " asc limit " + TABLE_MAX_LINES /2);

					if (delCursor != null) {
						delCursor.moveToLast();
						int idIndex = delCursor.getColumnIndex(FIELD_ID);
						if (idIndex != -1) { 
							int id = delCursor.getInt(idIndex);
							delCursor.close();
							exeRawSqlTransaction("delete from " + getTableName() + " where " + FIELD_ID + "<" + id);
						}
					}
				}
				// The new row is added only when the count query produced a cursor; a null cursor
				// means nothing is inserted.
				add(appInfo);
			}
		} else {
			// For an aid already stored, every row with that aid is overwritten with the new
			// values and no trimming is done.
			LogUtils.e(oldData.getPackageName() + "--" + oldData.getAid());
			set(appInfo, condition);
		}
	}
}
