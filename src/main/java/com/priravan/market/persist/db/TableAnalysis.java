/*
 * Keeps behavior analysis records, each a date string, a numeric time and a content string, in the
 * behavior_analysis table of the AnalysysDB database. getContentValues writes a record, and
 * getData reads the cursor's current row back into an AnalysisInfo. getInstance creates one shared
 * instance on first use.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.AnalysisInfo;

public class TableAnalysis extends AbstractTable<AnalysisInfo> {

    public static TableAnalysis sInstance;
    
    public static final String TABLE_NAME =  "behavior_analysis";
    
    public static final String FIELD_ID = "_id";
    
    public static final String FIELD_DATE = "date";
    
    public static final String FIELD_TIME = "time";
    
    public static final String FIELD_CONTENT = "content";
    
    @Override
    protected int getCreateVersion() {
        return 1;
    }
    
    /**
     * date is the only column here marked with setHasIndex(true); _id is the primary key and is
     * left out of both mappers.
     */
    private Column[] mColumn = new Column[]{
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeText(FIELD_DATE, false, true).setHasIndex(true),
            Column.makeInteger(FIELD_TIME, false, true),
            Column.makeText(FIELD_CONTENT)
    };
    
    
    public static synchronized TableAnalysis getInstance(Context context){
        if(sInstance == null){
            AnalysysDB moduleDB = AnalysysDB.getInstance(context);
            sInstance = new TableAnalysis(moduleDB);
        }
        return sInstance;
    }

    private TableAnalysis(AbstractDBHelper helper) {
        super(helper);
    }
    
    @Override
    public AnalysisInfo getData(Cursor cursor) {
        AnalysisInfo aInfo = new AnalysisInfo();
        // All three columns must be in the cursor, because their indexes are used with no check
        // for -1.
        aInfo.setDate(cursor.getString(cursor.getColumnIndex(FIELD_DATE)));
        aInfo.setTime(cursor.getLong(cursor.getColumnIndex(FIELD_TIME)));
        aInfo.setContent(cursor.getString(cursor.getColumnIndex(FIELD_CONTENT)));
        return aInfo;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A null where clause deletes every row, so an upgrade empties the table of all stored
        // records while its columns stay the same.
        db.delete(getTableName(), null, null);
    }

    @Override
    protected Column[] getColumns() {
        return mColumn;
    }

    @Override
    protected ContentValues getContentValues(AnalysisInfo data) {
        // _id is not put, so writing these values never sets the row key from the model.
        ContentValues cv = new ContentValues();
        cv.put(FIELD_DATE, data.getDate());
        cv.put(FIELD_TIME, data.getTime());
        cv.put(FIELD_CONTENT, data.getContent());
        return cv;
    }
}
