/*
 * Maps FileMapInfo objects to rows of the softdetail table, where every column is text and
 * category is indexed. Instances work against the helper returned by FileMapDB.getInstance, a
 * different helper from the one the other tables in this package use. onUpgrade does nothing, so a
 * version change leaves this table's schema and rows untouched.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.FileMapInfo;

public class TableFileMapDB extends AbstractTable<FileMapInfo> {

	public static final String TABLE_NAME = "softdetail";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_VENDOR = "vendor";
	public static final String FIELD_CHINESE_NAME = "softChinesename";
	public static final String FIELD_ENGLISH_NAME = "softEnglishname";
	public static final String FIELD_PACKAGE_NAME = "packageName";
	public static final String FIELD_FILE_PATH = "trashFilePath";
	
	private Column[] mColumn = new Column[] {
			Column.makeIntegerPK(FIELD_ID,true),
			Column.makeText(FIELD_CATEGORY, false, false).setHasIndex(true),
			Column.makeText(FIELD_VENDOR, false, false),
			Column.makeText(FIELD_CHINESE_NAME, false, false),
			Column.makeText(FIELD_ENGLISH_NAME, false, false),
			Column.makeText(FIELD_PACKAGE_NAME, false, false),
			Column.makeText(FIELD_FILE_PATH, false, false),
	};
	
	/**
	 * This lazily built shared instance is guarded by the class lock. Because the constructor
	 * below is public, other code can still create separate instances over any AbstractDBHelper.
	 */
	private static TableFileMapDB mInstance = null;
	public static synchronized TableFileMapDB getInstance(Context context) {
	    if (null == mInstance) {
	    	FileMapDB fileMapDB = FileMapDB.getInstance(context);
	    	mInstance = new TableFileMapDB(fileMapDB);
	    }
	    return mInstance;
	}
	
	public TableFileMapDB(AbstractDBHelper helper) {
		super(helper);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return mColumn;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	public FileMapInfo getData(Cursor cursor) {
		FileMapInfo fileMapInfo = new FileMapInfo();
		
		int index = cursor.getColumnIndex(FIELD_CATEGORY);
		if (index != -1) {
			fileMapInfo.setCategory(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_VENDOR);
		if (index != -1) {
			fileMapInfo.setVendor(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_CHINESE_NAME);
		if (index != -1) {
			fileMapInfo.setSoftChinesename(cursor.getString(index));
		}

		index = cursor.getColumnIndex(FIELD_ENGLISH_NAME);
		if (index != -1) {
			fileMapInfo.setSoftEnglishname(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
		if (index != -1) {
			fileMapInfo.setPackageName(cursor.getString(index));
		}
		
		
		index = cursor.getColumnIndex(FIELD_FILE_PATH);
		if (index != -1) {
			fileMapInfo.setTrashFilePath(cursor.getString(index));
		}
		
		return fileMapInfo;
	}

	@Override
	protected ContentValues getContentValues(FileMapInfo data) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_CATEGORY, data.getCategory());
		cv.put(FIELD_VENDOR, data.getVendor());
		cv.put(FIELD_CHINESE_NAME, data.getSoftChinesename());
		cv.put(FIELD_ENGLISH_NAME, data.getSoftEnglishname());
		cv.put(FIELD_PACKAGE_NAME, data.getPackageName());
		cv.put(FIELD_FILE_PATH, data.getTrashFilePath());
		return cv;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
