/*
 * Records deleted banners in the deleted_banner_new table of the AnzhiDB database, one row per
 * BannerInfo with its aid, a time and a source number. Rows are written through getContentValues
 * and read back through getData, both hooks of AbstractTable. The source column appears both in
 * the column list, for tables created fresh, and in onUpgrade, which adds it to older tables.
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
import com.priravan.market.model.BannerInfo;

public class TableDeleteBanner extends AbstractTable<BannerInfo> {

    public static final String TABLE_NAME = "deleted_banner_new";
    public static final String FIELD_ID = "_id";//int
    public static final String FIELD_AID = "aid";//String
    public static final String FIELD_TIME = "time";//long
    public static final String FIELD_SOURCE = "source";

    private static TableDeleteBanner sInstance;
    /**
     * _id is an integer primary key, and aid carries an index for lookups by banner id.
     */
    private Column[] mColumn = new Column[] {
        Column.makeIntegerPK(FIELD_ID, true), Column.makeText(FIELD_AID, false, true).setHasIndex(true),
        Column.makeInteger(FIELD_TIME), Column.makeInteger(FIELD_SOURCE)
    };

    private TableDeleteBanner(AbstractDBHelper helper) {
        super(helper);
    }

    /**
     * The first caller's Context picks the helper; later calls return the same instance.
     */
    public synchronized static TableDeleteBanner getInstance(Context context) {
        if (null == sInstance) {
            AnzhiDB helper = AnzhiDB.getInstance(context);
            sInstance = new TableDeleteBanner(helper);
        }

        return sInstance;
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
        return 8;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade to a version below 10 tries to add source with default 0, so existing rows
        // read as source 0; if the ALTER fails, for example because the column already exists, the
        // error is logged and the upgrade goes on.
        if (newVersion < 10) {
            try {
                String sql = "alter table " + TABLE_NAME + " add source integer not null default 0";
                db.execSQL(sql);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    @Override
    public BannerInfo getData(Cursor c) {
        // Each column is read only if the cursor has it, since getColumnIndex gives -1 for an
        // absent column; a query projecting only aid yields objects with time and source unset.
        BannerInfo info = new BannerInfo();
        int index = c.getColumnIndex(FIELD_AID);
        if (-1 != index) {
            info.setId(c.getString(index));
        }

        index = c.getColumnIndex(FIELD_TIME);
        if (-1 != index) {
            info.setTime(c.getLong(index));
        }

        index = c.getColumnIndex(FIELD_SOURCE);
        if (-1 != index) {
            info.setSource(c.getInt(index));
        }

        return info;
    }

    @Override
    protected ContentValues getContentValues(BannerInfo data) {
        // _id is not put, so the database assigns it on insert; BannerInfo's id goes to the aid
        // column instead.
        ContentValues cv = new ContentValues();
        cv.put(FIELD_AID, data.getId());
        cv.put(FIELD_TIME, data.getTime());
        cv.put(FIELD_SOURCE, data.getSource());
        return cv;
    }
}
