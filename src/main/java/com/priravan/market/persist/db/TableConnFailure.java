/*
 * Stores connection-failure records as rows of the conn_failure table and converts between those
 * rows and ConnFailureInfo objects, as hooks of AbstractTable. The table is reached through one
 * lazily created instance bound to the AnalysysDB helper. getContentValues turns an object into a
 * row to write, and getData rebuilds an object from the cursor's current row; both use the
 * column-name constants declared here.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.ConnFailureInfo;

public class TableConnFailure extends AbstractTable<ConnFailureInfo>{
	public static final String FIELD_DEVICE_ID = "device_id";
	public static final String FIELD_EXTRA_NET_INFO = "extra_net_info";
	public static final String FIELD_IMSI = "imsi";
	/**
	 * The IP is kept in the _id column, which mColumns declares as the text primary key, so the
	 * table holds at most one row per IP.
	 */
	public static final String FIELD_IP = "_id";
	public static final String FIELD_NET_TYPE = "net_type";
	public static final String FIELD_TIMES = "times";
	public static final String TABLE_NAME = "conn_failure";
	private static TableConnFailure sInstance;
	/**
	 * Column names here are literals and must stay equal to the FIELD_ constants that getData and
	 * getContentValues use.
	 */
	private Column[] mColumns = new Column[] {
			Column.makeTextPK("_id"),
			Column.makeText("device_id"), 
			Column.makeText("imsi", false,true),
			Column.makeText("net_type"),
			Column.makeText("extra_net_info"),
			Column.makeInteger("times", false,true),
	};

	private TableConnFailure(AbstractDBHelper helper) {
		super(helper);
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; the first caller's Context
	 * picks the helper and later contexts are ignored.
	 */
	public synchronized static TableConnFailure getInstance(Context context) {
		if (sInstance == null) {
			AnalysysDB helper = AnalysysDB.getInstance(context);
			sInstance = new TableConnFailure(helper);
		}

		return sInstance;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	public ConnFailureInfo getData(Cursor c) {
		ConnFailureInfo i = new ConnFailureInfo();
		i.setIp(c.getString(c.getColumnIndex(FIELD_IP)));
		i.setDeviceId(c.getString(c.getColumnIndex(FIELD_DEVICE_ID)));
		i.setIMSI(c.getString(c.getColumnIndex(FIELD_IMSI)));
		i.setNetType(c.getString(c.getColumnIndex(FIELD_NET_TYPE)));
		i.setExtraNetInfo(c.getString(c.getColumnIndex(FIELD_EXTRA_NET_INFO)));
		i.setTimes(c.getInt(c.getColumnIndex(FIELD_TIMES)));
		return i;
	}

	@Override
	protected ContentValues getContentValues(ConnFailureInfo data) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_IP,data.getIp());
		cv.put(FIELD_DEVICE_ID,data.getDeviceId());
		cv.put(FIELD_IMSI, data.getIMSI());
		cv.put(FIELD_NET_TYPE,data.getNetType());
		cv.put(FIELD_EXTRA_NET_INFO,data.getExtraNetInfo());
		cv.put(FIELD_TIMES,data.getTimes());
		return cv;
	}
	
	
}
