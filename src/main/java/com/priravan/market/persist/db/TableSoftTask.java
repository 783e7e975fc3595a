/*
 * Maps SoftTaskInfo objects to rows of the soft_task table and back, on top of AbstractTable,
 * which gets the table name, column list and create version through the overridden getters.
 * getData copies each known column that the cursor contains into a new SoftTaskInfo, and
 * getContentValues builds the matching column-to-value map for writes; both handle the same seven
 * non-key columns. A single instance is shared in the process and is bound to the AnzhiDB helper
 * of the first Context passed to getInstance.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.SoftTaskInfo;

public class TableSoftTask extends AbstractTable<SoftTaskInfo> {

	/**
	 * 表名称
	 */
	private static final String TABLE_NAME = "soft_task";

	/**
	 * 字段定义
	 */

	/** 主键 */
	public static final String FIELD_ID = "_id";// INTEGER PK
	/** 安智id */
	public static final String FIELD_AID = "aid";// INTEGER
	/** 包名 */
	public static final String FIELD_PKG_NAME = "pkg_name";// TEXT
	/** 版本号 */
	public static final String FIELD_VERSION_CODE = "version";// INTEGER
	/** 软件类型 */
	public static final String FIELD_SOFT_TYPE = "soft_type";// INTEGER
	/** 下载时间 */
	public static final String FIELD_DOWNLOAD_TIME = "download_time";// TEXT
	/** 安装时间 */
	public static final String FIELD_INSTALL_TIME = "install_time";// TEXT
	/** 第一次启动时间 */
	public static final String FIElD_FIRST_OPEN_TIME = "first_open_time";// TEXT

	/**
	 * Lazily created shared instance; once it exists, getInstance ignores its Context argument.
	 */
	private static TableSoftTask mInstance;

	/**
	 * This is the column list handed to AbstractTable through getColumns; _id is the integer
	 * primary key built with makeIntegerPK.
	 */
	private Column[] columns = {
			Column.makeIntegerPK(FIELD_ID, true),
			Column.makeInteger(FIELD_AID),
			Column.makeText(FIELD_PKG_NAME),
			Column.makeInteger(FIELD_VERSION_CODE),
			Column.makeInteger(FIELD_SOFT_TYPE),
			Column.makeText(FIELD_DOWNLOAD_TIME),
			Column.makeText(FIELD_INSTALL_TIME),
			Column.makeText(FIElD_FIRST_OPEN_TIME) };

	private TableSoftTask(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	public static TableSoftTask getInstance(Context ctx) {
		if (mInstance == null) {
			// Instance creation is guarded by a lock on the TABLE_NAME string constant.
			synchronized (TABLE_NAME) {
				mInstance = new TableSoftTask(AnzhiDB.getInstance(ctx));
			}
		}
		return mInstance;
	}

	@Override
	protected int getCreateVersion() {
		// Reported to AbstractTable as this table's create version; onUpgrade below is empty, so
		// no columns are added for later versions.
		return 17;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	protected Column[] getColumns() {
		return columns;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public SoftTaskInfo getData(Cursor cursor) {
		// Each field is filled only when the cursor includes its column (getColumnIndex returns -1
		// otherwise), so a projection of a few columns leaves the other fields at SoftTaskInfo's
		// defaults; _id is never copied.
		SoftTaskInfo info = new SoftTaskInfo();
		
		int index = cursor.getColumnIndex(FIELD_AID);
		if(index != -1) {
			info.setAid(cursor.getLong(index));
		}

		index = cursor.getColumnIndex(FIELD_PKG_NAME);
		if(index != -1) {
			info.setPkgName(cursor.getString(index));
		}
		index = cursor.getColumnIndex(FIELD_SOFT_TYPE);
		if(index != -1) {
			info.setSoftType(cursor.getInt(index));
		}
		index = cursor.getColumnIndex(FIELD_DOWNLOAD_TIME);
		if(index != -1) {
			info.setDownloadTime(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(FIELD_INSTALL_TIME);
		if(index != -1) {
			info.setInstallTime(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(FIElD_FIRST_OPEN_TIME);
		if(index != -1) {
			info.setFirstOpenTime(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(FIELD_VERSION_CODE);
		if(index != -1) {
			info.setVersion(cursor.getInt(index));
		}
		return info;
	}

	@Override
	protected ContentValues getContentValues(SoftTaskInfo data) {
		// _id is not put in the map, so writes through it never set the primary key.
		ContentValues initialValues = new ContentValues();
		initialValues.put(FIELD_AID, data.getAid());
		initialValues.put(FIELD_PKG_NAME, data.getPkgName());
		initialValues.put(FIELD_SOFT_TYPE, data.getSoftType());
		initialValues.put(FIELD_DOWNLOAD_TIME, data.getDownloadTime());
		initialValues.put(FIELD_INSTALL_TIME, data.getInstallTime());
		initialValues.put(FIElD_FIRST_OPEN_TIME, data.getFirstOpenTime());
		initialValues.put(FIELD_VERSION_CODE, data.getVersion());
		return initialValues;
	}

}
