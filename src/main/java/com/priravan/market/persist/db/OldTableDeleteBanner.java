/*
 * Maps BannerInfo objects to rows of the deleted_banner table, which has _id, aid and time
 * columns. getContentValues writes the old id and time into aid and time, and getData reads those
 * two columns back. The single instance is bound to the AnzhiDB helper, and onUpgrade does
 * nothing.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.BannerInfo;

public class OldTableDeleteBanner extends AbstractTable<BannerInfo> {
    public static final String TABLE_NAME = "deleted_banner";

    public static final String FIELD_ID = "_id";
    public static final String FIELD_AID = "aid";
    public static final String FIELD_TIME = "time";

    private static OldTableDeleteBanner sInstance;

    /**
     * aid is an integer column with an index; time is a plain integer column.
     */
    private Column[] mColumn = {
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeInteger(FIELD_AID, false, true).setHasIndex(true),
            Column.makeInteger(FIELD_TIME),
    };

    /**
     * The lock makes concurrent first calls create one instance, built on the AnzhiDB singleton.
     */
    synchronized public static OldTableDeleteBanner getInstance(Context context) {
    	if (sInstance == null) {
    		AnzhiDB dbHelper = AnzhiDB.getInstance(context);
    		sInstance = new OldTableDeleteBanner(dbHelper);
    	}
        return sInstance;
    }

    private OldTableDeleteBanner(AbstractDBHelper helper) {
        super(helper);
    }
	
    @Override
	public BannerInfo getData(Cursor c) {
    	BannerInfo banner = new BannerInfo();
		// getColumnIndex returns -1 when the cursor's projection lacks the column, and the field
		// then keeps its BannerInfo default.
		int index = c.getColumnIndex(FIELD_AID);
        if (index != -1) banner.setOldId(c.getLong(index));
        
        index = c.getColumnIndex(FIELD_TIME);
        if (index != -1) banner.setTime(c.getLong(index));
		return banner;
	}
    
	@Override
	protected ContentValues getContentValues(BannerInfo banner) {
		// _id is not put here, only aid and time.
		ContentValues cv = new ContentValues();
		cv.put(FIELD_AID, banner.getOldId());
		cv.put(FIELD_TIME, banner.getTime());
		return cv;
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
        // Returns the fixed create version 6 to the base table class.
        return 6;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }
}
