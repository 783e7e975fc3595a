/*
 * Maps task list entries between OldTaskListInfo objects and rows of the task_list table in the
 * database from OldRalreNexAssetDB. The overridden getters give the base class the table name, the
 * column list and create version 1. getContentValues writes an object's fields as a row, and
 * getData reads a cursor row back. getData copies only the columns that are present in the cursor,
 * so a query with a narrow projection still yields an object. One instance, created on the first
 * getInstance call, serves the whole process.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.OldTaskListInfo;

/**
 * Maps rows of the "task_list" table in the database opened by OldRalreNexAssetDB. There is one
 * lazily created instance per process.
 */
public class OldTableTaskList extends AbstractTable<OldTaskListInfo> {

    private static final String TABLE_NAME = "task_list";

    /**
     * Created once by getInstance; later calls return it and ignore the Context they pass.
     */
    private static OldTableTaskList sInstance;

    private OldTableTaskList(AbstractDBHelper helper) {
        super(helper);
    }

    /**
     * synchronized keeps two threads from each building an instance on first use.
     */
    public static synchronized OldTableTaskList getInstance(Context context) {
        if (sInstance == null) {
            OldRalreNexAssetDB assetDB = OldRalreNexAssetDB.getInstance(context);
            sInstance = new OldTableTaskList(assetDB);
        }
        return sInstance;
    }

    /**
     * Schema given to the base class through getColumns. Every entry except _id has a matching
     * line in both getData and getContentValues, so adding a column means changing all three
     * places.
     */
    private Column[] mColumn = new Column[] {
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeText(FIELD_AID, false, true),
            Column.makeText(FIELD_NAME, false, true),
            Column.makeText(FIELD_PACKAGE_NAME, false, true),
            Column.makeText(FIELD_ICON),
            Column.makeText(FIELD_ICON_GIF),
            Column.makeText(FIELD_AUTHOR),
            Column.makeText(FIELD_VERSION_NAME, false, true),
            Column.makeInteger(FIELD_SIZE),
            Column.makeInteger(FIELD_VERSION_CODE, false, true),
            Column.makeInteger(FIELD_IS_HISTORY, false, true,0),
            Column.makeInteger(FIELD_DOWNLOAD_QUEUE_TIEM),
            Column.makeText(FIELD_DOWNLOAD_STATE),
            Column.makeText(FIELD_IS_TASK_QUEUE),
            Column.makeInteger(FIELD_QUEUE_NUM),
            Column.makeInteger(FIELD_QUEUE_NO),
            Column.makeInteger(FIELD_TASK_TYPE),
            Column.makeText(FIELD_HAS_COMMENT)
    };
    /**
     * Primary key. Neither mapper reads or writes it, so the model never carries the row id.
     */
    public static final String FIELD_ID = "_id";

    public static final String FIELD_AID = "aid";

    public static final String FIELD_NAME = "name";

    public static final String FIELD_PACKAGE_NAME = "package_name";

    public static final String FIELD_ICON = "_icon";

    public static final String FIELD_ICON_GIF = "_icon_gif";

    public static final String FIELD_AUTHOR = "author";

    public static final String FIELD_VERSION_NAME = "version_name";

    public static final String FIELD_SIZE = "size";

    public static final String FIELD_VERSION_CODE = "version_code";
    
    public static final String FIELD_IS_HISTORY = "is_historical_version";

    public static final String FIELD_DOWNLOAD_QUEUE_TIEM = "download_queue_time";

    public static final String FIELD_DOWNLOAD_STATE = "download_state";

    public static final String FIELD_IS_TASK_QUEUE = "is_task_queue";

    public static final String FIELD_QUEUE_NUM = "queue_num";

    public static final String FIELD_QUEUE_NO = "queue_no";

    public static final String FIELD_TASK_TYPE = "task_type";
    
    public static final String FIELD_HAS_COMMENT = "has_comment";

    @Override
    protected int getCreateVersion() {
        // Reported to the base class as the create version. onUpgrade below is empty, so this
        // class makes no change to task_list on a database upgrade.
        return 1;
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
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public OldTaskListInfo getData(Cursor cursor) {
        // Any field whose column is absent from the cursor keeps the value a new OldTaskListInfo
        // starts with.
        OldTaskListInfo bean = new OldTaskListInfo();

        // getColumnIndex returns -1 when the cursor lacks the column, so each field is copied only
        // when its column is in the projection. For example, a query that selects only aid and
        // name fills just those two fields.
        int colIndex = cursor.getColumnIndex(FIELD_AID);
        if (colIndex != -1) {
            bean.setAid(cursor.getLong(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_AUTHOR);
        if (colIndex != -1) {
            bean.setAuthor(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_DOWNLOAD_QUEUE_TIEM);
        if (colIndex != -1) {
            bean.setDownloadQueueTime(cursor.getLong(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_DOWNLOAD_STATE);
        if (colIndex != -1) {
            bean.setDownloadState(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_HAS_COMMENT);
        if (colIndex != -1) {
            bean.setHasComment(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_ICON);
        if (colIndex != -1) {
            bean.setIcon(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_ICON_GIF);
        if (colIndex != -1) {
            bean.setIconGif(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_IS_TASK_QUEUE);
        if (colIndex != -1) {
            bean.setIsTaskQueue(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_NAME);
        if (colIndex != -1) {
            bean.setName(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
        if (colIndex != -1) {
            bean.setPackageName(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_QUEUE_NO);
        if (colIndex != -1) {
            bean.setQueueNO(cursor.getInt(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_QUEUE_NUM);
        if (colIndex != -1) {
            bean.setQueueNum(cursor.getInt(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_SIZE);
        if (colIndex != -1) {
            bean.setSize(cursor.getInt(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_TASK_TYPE);
        if (colIndex != -1) {
            bean.setTaskType(cursor.getInt(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_VERSION_CODE);
        if (colIndex != -1) {
            bean.setVersionCode(cursor.getInt(colIndex));
        }
        
        colIndex = cursor.getColumnIndex(FIELD_IS_HISTORY);
        if (colIndex != -1) {
            bean.setIsHistoryVersion(cursor.getInt(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_VERSION_NAME);
        if (colIndex != -1) {
            bean.setVersionName(cursor.getString(colIndex));
        }

        // A new object is returned on every call, even when none of the columns matched.
        return bean;
    }

	@Override
	protected ContentValues getContentValues(OldTaskListInfo info) {
		// _id is left out, so writing these values never changes a row's key. Every other column
		// in mColumn gets its model value, including the ones getData may skip.
		ContentValues values = new ContentValues();
		values.put(FIELD_AID, info.getAid());
		values.put(FIELD_AUTHOR, info.getAuthor());
		values.put(FIELD_DOWNLOAD_QUEUE_TIEM, info.getDownloadQueueTime());
		values.put(FIELD_DOWNLOAD_STATE, info.getDownloadState());
		values.put(FIELD_HAS_COMMENT, info.getHasComment());
		values.put(FIELD_ICON, info.getIcon());
		values.put(FIELD_ICON_GIF, info.getIconGif());
		values.put(FIELD_IS_TASK_QUEUE, info.getIsTaskQueue());
		values.put(FIELD_NAME, info.getName());
		values.put(FIELD_PACKAGE_NAME, info.getPackageName());
		values.put(FIELD_QUEUE_NO, info.getQueueNO());
		values.put(FIELD_QUEUE_NUM, info.getQueueNum());
		values.put(FIELD_SIZE, info.getSize());
		values.put(FIELD_TASK_TYPE, info.getTaskType());
		values.put(FIELD_VERSION_CODE, info.getVersionCode());
		values.put(FIELD_VERSION_NAME, info.getVersionName());
		values.put(FIELD_IS_HISTORY, info.getIsHistoryVersion());
		return values;
	}

}
