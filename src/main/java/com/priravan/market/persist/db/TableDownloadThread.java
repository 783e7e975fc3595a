/*
 * Stores per-thread progress for a download task in the download_thread table, backed by
 * AnzhiAssistDB when reached through a Context. As with the download table class, a lazily created
 * singleton comes from either a helper or a Context. Objects are converted through getData and
 * getContentValues. Updates address one thread's rows by aid plus thread_id, and removeByAid
 * deletes by aid alone.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.DownloadThreadInfo;

public class TableDownloadThread extends AbstractTable<DownloadThreadInfo>{
	
	/** 表名 */
	public static final String TABLE_NAME = "download_thread";
	
	
	public static final String FIELD_ID = "_id";
	public static final String FIELD_AID = "aid";
	public static final String FIELD_THREAD_ID = "thread_id";
	public static final String FIELD_CURRENT_BYTES = "current_bytes";
	public static final String FIELD_RANGE_FROM = "range_from";
	public static final String FIELD_RANGE_TO = "range_to";
	public static final String FIELD_THREAD_SIZE = "thread_size";
	public static final String FIELD_STATE = "state";
	
	/**
	 * aid is indexed; every where clause built in this class starts with aid.
	 */
	private Column[] mColumns = {						
		Column.makeIntegerPK(FIELD_ID, true),	
		Column.makeInteger(FIELD_AID).setHasIndex(true),
		Column.makeInteger(FIELD_THREAD_ID),
		Column.makeInteger(FIELD_CURRENT_BYTES),
		Column.makeInteger(FIELD_RANGE_FROM),
		Column.makeInteger(FIELD_RANGE_TO),
		Column.makeInteger(FIELD_THREAD_SIZE),
		Column.makeInteger(FIELD_STATE),	
	};
	
	@Override
	protected Column[] getColumns() {
		return mColumns;
	}
	
	/**
	 * 单例
	 */
	private static TableDownloadThread sInstance;
	
	/** 保存的context */
	@SuppressWarnings("unused")
    private static Context mContext;
	
	/**
	 * Public, unlike the download table's constructor, so other instances can exist beside the
	 * singleton returned by getInstance.
	 */
	public TableDownloadThread(AbstractDBHelper helper) {
        super(helper);
    }
	
	/**
	 * 获取单例
	 * @param helper 数据库辅助类
	 * @return 数据库存储实例
	 */	
	public synchronized static TableDownloadThread getInstance(AbstractDBHelper helper) {
        // After the first call creates the instance, later helper arguments are ignored.
        if (sInstance == null) {
            sInstance = new TableDownloadThread(helper);
        }
        return sInstance;
    }
	
	/**
	 * Uses AnzhiAssistDB only when no instance exists yet. The context is recorded on every call
	 * regardless.
	 */
	public synchronized static TableDownloadThread getInstance(Context context) {
		if (sInstance == null) {
			AnzhiAssistDB db = AnzhiAssistDB.getInstance(context);
            sInstance = new TableDownloadThread(db);
		}
		
		mContext = context;
		return sInstance;
	}

	/**
	 * The table has no migration steps, so nothing runs on upgrade.
	 */
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	public DownloadThreadInfo getData(Cursor cursor) {
		// Columns missing from the cursor leave the matching fields of the new DownloadThreadInfo
		// at their defaults.
		DownloadThreadInfo info = new DownloadThreadInfo();
		int indexed;
		indexed = cursor.getColumnIndex(FIELD_ID);
		if(indexed>=0){
			info.setId(cursor.getLong(indexed));
		}
		indexed = cursor.getColumnIndex(FIELD_AID);
		if(indexed>0){
			info.setAid(cursor.getLong(indexed));
		}
		indexed = cursor.getColumnIndex(FIELD_THREAD_ID);
		if (indexed>0) {
			info.setThreadId(cursor.getInt(indexed));
		}
		indexed = cursor.getColumnIndex(FIELD_RANGE_FROM);
		if (indexed>0) {
			info.setRangeFrom(cursor.getLong(indexed));
		}
		indexed = cursor.getColumnIndex(FIELD_RANGE_TO);
		if (indexed>0) {
			info.setRangeTo(cursor.getLong(indexed));
		}
		indexed = cursor.getColumnIndex(FIELD_CURRENT_BYTES);
		if (indexed>0) {
			info.setCurrentBytes(cursor.getLong(indexed));
		}
		indexed = cursor.getColumnIndex(FIELD_THREAD_SIZE);
		if (indexed>0) {
			info.setThreadSize(cursor.getLong(indexed));
		}
		indexed = cursor.getColumnIndex(FIELD_STATE);
		if (indexed>0) {
			info.setState(cursor.getInt(indexed));
		}
		return info;
	}

	@Override
	protected ContentValues getContentValues(DownloadThreadInfo p) {
		// _id is not put, so the stored id is never overwritten from the object.
		ContentValues values = new ContentValues();
		values.put(FIELD_AID, p.getAid());
		values.put(FIELD_THREAD_ID, p.getThreadId());
		values.put(FIELD_CURRENT_BYTES, p.getCurrentBytes());		
		values.put(FIELD_RANGE_FROM, p.getRangeFrom());
		values.put(FIELD_RANGE_TO, p.getRangeTo());	
		values.put(FIELD_THREAD_SIZE, p.getThreadSize());
		values.put(FIELD_STATE, p.getState());		
		return values;
	}
	
	/**
	 * 更新下载线程进度信息
	 * @param download 线程信息
	 * @param updateState 是否更新状态
	 * 
	 * @return 影响多少行
	 */
	public int updateProgress(DownloadThreadInfo download,boolean updateState) {
		// Matching on aid and thread_id together limits the change to one thread's rows of one
		// task. Example: aid 42 and thread 2 give "aid=42 and thread_id=2".
		StringBuilder where = new StringBuilder();
		where.append(FIELD_AID);
		where.append("=");
		where.append(download.getAid());
		where.append(" and ");
		where.append(FIELD_THREAD_ID);
		where.append("=");
		where.append(download.getThreadId());
		// The state column is written only when updateState is true; otherwise the stored state is
		// kept.
		if(updateState){
			return this.set(where.toString(), 
					new String[]{FIELD_CURRENT_BYTES,FIELD_RANGE_FROM,FIELD_RANGE_TO,FIELD_THREAD_SIZE,FIELD_STATE},
					download.getCurrentBytes(),download.getRangeFrom(),download.getRangeTo(),download.getThreadSize(),download.getState());	
		}else{
			return this.set(where.toString(), 
					new String[]{FIELD_CURRENT_BYTES,FIELD_RANGE_FROM,FIELD_RANGE_TO,FIELD_THREAD_SIZE},
					download.getCurrentBytes(),download.getRangeFrom(),download.getRangeTo(),download.getThreadSize());	
		}
	}
	
	/**
	 * 更新下载线程状态
	 * @param download 线程信息
	 * 
	 * @return 影响多少行
	 */
	public int updateState(DownloadThreadInfo download) {
		int result = 0;
		StringBuilder where = new StringBuilder();
		where.append(FIELD_AID);
		where.append("=");
		where.append(download.getAid());
		where.append(" and ");
		where.append(FIELD_THREAD_ID);
		where.append("=");
		where.append(download.getThreadId());
		// Only the state column changes; progress and range columns keep their stored values.
		result= this.set(where.toString(), 
				new String[]{FIELD_STATE},download.getState());
		return result;
	}
	
	/**
	 * 根据aid删除所有下载线程
	 * @param aid 任务Id
	 * @return 影响行数
	 */
	public int removeByAid(long aid){
		// Has no thread_id filter, so every thread row of the task is deleted. The return value is
		// the row count from remove.
		StringBuilder where = new StringBuilder();
		where.append(FIELD_AID);
		where.append("=");
		where.append(aid);
		int result = remove(where.toString());
		return result;
	}
	
	
}
