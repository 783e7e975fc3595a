/*
 * Converts download records between OldDownloadInfo objects and rows of the downloads table in the
 * database from OldRalreNexDownloadDB. The overridden getters give the base class the table name,
 * the column list and a create version. getContentValues turns an object into a row for writing,
 * and getData turns the cursor's current row back into an object. Both mappers cover the same
 * twenty columns, every one except _id, so a saved record round-trips through the same fields.
 * getInstance builds one instance on first use, and every caller shares it.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.OldDownloadInfo;

/**
 * Maps rows of the "downloads" table in the database opened by OldRalreNexDownloadDB to
 * OldDownloadInfo objects and back. There is one shared instance per process, created lazily by
 * getInstance.
 */
public class OldTableDownloads extends AbstractTable<OldDownloadInfo> {

    /**
     * Returned by getTableName; each statement the base class runs for this mapper goes to this
     * table.
     */
    private static final String TABLE_NAME = "downloads";
    /**
     * Set once by getInstance while holding the class lock and never replaced afterwards, so the
     * Context passed on later calls is ignored.
     */
    private static OldTableDownloads sInstance;
    /**
     * Schema handed to the base class through getColumns. Every name here except _id also appears
     * in getData and getContentValues, so a column added here needs a line in both mappers or its
     * value is neither saved nor loaded. The FIELD_ constants are compile-time constants, so they
     * can be used here even though they are declared below.
     */
    private Column[] mColumn = new Column[] {
            Column.makeIntegerPK(OldTableDownloads.FIELD_ID, true),
            Column.makeInteger(OldTableDownloads.FIELD_SOFT_ID),
            Column.makeText(OldTableDownloads.FIELD_UID),
            Column.makeText(OldTableDownloads.FIELD_DOWNLOAD_URL),
            Column.makeText(OldTableDownloads.FIELD_APK_PATH),
            Column.makeText(OldTableDownloads.FIELD_MIMETYPE),
            Column.makeInteger(OldTableDownloads.FIELD_STATUS),
            Column.makeInteger(OldTableDownloads.FIELD_TOTAL_BYTES),
            Column.makeInteger(OldTableDownloads.FIELD_CURRENT_BYTES),
            Column.makeInteger(OldTableDownloads.FIELD_RANGE_FROM),
            Column.makeInteger(OldTableDownloads.FIELD_RANGE_TO),
            Column.makeText(OldTableDownloads.FIELD_TITLE),
            Column.makeText(OldTableDownloads.FIELD_PACKAGE_NAME),
            Column.makeInteger(OldTableDownloads.FIELD_VERSION_CODE, false, true),
            Column.makeText(OldTableDownloads.FIELD_ICON),
            Column.makeText(OldTableDownloads.FIELD_AUTHOR),
            Column.makeText(OldTableDownloads.FIELD_HAS_COMMENT),
            
            Column.makeInteger(OldTableDownloads.FIELD_TASK_TYPE),
            Column.makeText(OldTableDownloads.FIELD_MULTIPART_URL),
            Column.makeInteger(OldTableDownloads.FIELD_PART_SIZE),
            Column.makeInteger(OldTableDownloads.FIELD_CURRENT_PART, false, true, -1)
    };
    
    /**
     * Primary key. Neither mapper reads or writes it, so its value is left to the database and
     * never reaches OldDownloadInfo.
     */
    public static final String FIELD_ID = "_id";

    public static final String FIELD_SOFT_ID = "soft_id";

    public static final String FIELD_UID = "uid";

    public static final String FIELD_DOWNLOAD_URL = "download_url";

    public static final String FIELD_APK_PATH = "apk_path";
    
    public static final String FIELD_MIMETYPE = "mimetype";

    public static final String FIELD_STATUS = "status";

    public static final String FIELD_TOTAL_BYTES = "total_bytes";

    public static final String FIELD_CURRENT_BYTES = "current_bytes";

    public static final String FIELD_RANGE_FROM = "range_from";

    public static final String FIELD_RANGE_TO = "range_to";

    public static final String FIELD_TITLE = "title";

    public static final String FIELD_PACKAGE_NAME = "package_name";

    public static final String FIELD_VERSION_CODE = "version_code";

    public static final String FIELD_ICON = "_icon";

    public static final String FIELD_AUTHOR = "author";

    public static final String FIELD_HAS_COMMENT = "has_comment";
    
    /** 大文件下载 多线程分片 分片的下载地址*/
    public static final String FIELD_MULTIPART_URL = "multipart_url";
    
    /** 大文件下载 多线程分片 每个分片的大小 */
    public static final String FIELD_PART_SIZE = "part_size";
    
    /** 大文件下载 多线程分片 当前下载的是第几个 */
    public static final String FIELD_CURRENT_PART = "current_part";
    
    /** 标记任务是普通下载 还是多线程分片下载*/
    public static final String FIELD_TASK_TYPE = "task_type";
    
    private OldTableDownloads(AbstractDBHelper helper) {
        super(helper);
    }

    /**
     * synchronized makes concurrent first calls create a single instance. The helper comes from
     * OldRalreNexDownloadDB.getInstance, called with the first caller's Context.
     */
    public static synchronized OldTableDownloads getInstance(Context context) {
        if (sInstance == null) {
            OldRalreNexDownloadDB oapkdb = OldRalreNexDownloadDB.getInstance(context);
            sInstance = new OldTableDownloads(oapkdb);
        }
        return sInstance;
    }

    
    /* (non-Javadoc)
     * @see com.priravan.common.persist.dao.AbstractTable#getColumns()
     */
    @Override
    protected Column[] getColumns() {
        return mColumn;
    }

    /* (non-Javadoc)
     * @see com.priravan.common.persist.dao.AbstractTable#getCreateVersion()
     */
    @Override
    protected int getCreateVersion() {
        // The base class receives 1 as this table's create version, and this class's onUpgrade
        // below is empty, so this class makes no change to downloads on a database upgrade.
        return 1;
    }

    /* (non-Javadoc)
     * @see com.priravan.common.persist.dao.AbstractTable#getData(android.database.Cursor)
     */
    @Override
    public OldDownloadInfo getData(Cursor cursor) {
        // Reads the row the cursor currently points at; the caller must position the cursor first.
        // Every mapped column must be in the cursor's projection, because each index from
        // getColumnIndex is passed straight to the getter with no check for -1.
        OldDownloadInfo downloadInfo = new OldDownloadInfo();
        downloadInfo.setAppId(cursor.getLong(cursor.getColumnIndex(OldTableDownloads.FIELD_SOFT_ID)));
        downloadInfo.setUid(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_UID)));
        downloadInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_DOWNLOAD_URL)));
        downloadInfo.setApkPath(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_APK_PATH)));
        downloadInfo.setMimeType(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_MIMETYPE)));
        downloadInfo.setStatus(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_STATUS)));
        downloadInfo.setTotalBytes(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_TOTAL_BYTES)));
        downloadInfo.setCurrentBytes(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_CURRENT_BYTES)));
        downloadInfo.setRangeFrom(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_RANGE_FROM)));
        downloadInfo.setRangeTo(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_RANGE_TO)));
        downloadInfo.setTitle(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_TITLE)));
        downloadInfo.setPackageName(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_PACKAGE_NAME)));
        downloadInfo.setAppVersionCode(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_VERSION_CODE)));
        downloadInfo.setIconUrl(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_ICON)));
        downloadInfo.setDeveloperInc(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_AUTHOR)));
        // has_comment is a text column and is carried as a string both here and in
        // getContentValues.
        downloadInfo.setHasComment(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_HAS_COMMENT)));
        
        // The task type and multipart fields come after the plain download fields; they are mapped
        // the same way, one getter call per column.
        downloadInfo.setTaskType(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_TASK_TYPE)));
        downloadInfo.setMutilPartUrl(cursor.getString(cursor.getColumnIndex(OldTableDownloads.FIELD_MULTIPART_URL)));
        downloadInfo.setPartSize(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_PART_SIZE)));
        downloadInfo.setCurrentPart(cursor.getInt(cursor.getColumnIndex(OldTableDownloads.FIELD_CURRENT_PART)));

        return downloadInfo;

    }

    /* (non-Javadoc)
     * @see com.priravan.common.persist.dao.AbstractTable#getTableName()
     */
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /* (non-Javadoc)
     * @see com.priravan.common.persist.dao.AbstractTable#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

	@Override
	protected ContentValues getContentValues(OldDownloadInfo info) {
		// Builds the values used to write a row. _id is left out, so writing these values never
		// sets the row key from the model. Each key matches a column name in mColumn.
		ContentValues values = new ContentValues();
		values.put(FIELD_SOFT_ID, info.getAppId());
		values.put(FIELD_UID, info.getUid());
		values.put(FIELD_DOWNLOAD_URL, info.getDownloadUrl());
		values.put(FIELD_APK_PATH, info.getApkPath());
		values.put(FIELD_MIMETYPE, info.getMimeType());
		values.put(FIELD_STATUS, info.getStatus());
		values.put(FIELD_TOTAL_BYTES, info.getTotalBytes());
		values.put(FIELD_CURRENT_BYTES, info.getCurrentBytes());
		values.put(FIELD_RANGE_FROM, info.getRangeFrom());
		values.put(FIELD_RANGE_TO, info.getRangeTo());
		values.put(FIELD_TITLE, info.getTitle());
		values.put(FIELD_PACKAGE_NAME, info.getPackageName());
		values.put(FIELD_VERSION_CODE, info.getAppVersionCode());
		values.put(FIELD_ICON, info.getIconUrl());
		values.put(FIELD_AUTHOR, info.getDeveloperInc());
		values.put(FIELD_HAS_COMMENT, info.getHasComment());
		
		values.put(FIELD_TASK_TYPE, info.getTaskType());
		values.put(FIELD_MULTIPART_URL, info.getMutilPartUrl());
		values.put(FIELD_PART_SIZE, info.getPartSize());
		// The value stored under current_part comes from getCurrentPart, the index of the part
		// being downloaded.
		values.put(FIELD_CURRENT_PART, info.getCurrentPart());
		
		return values;
	}

}
