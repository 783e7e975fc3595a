/*
 * Maps rows of the update_settings table, held in the helper that OldAnzhiDB returns, to and from
 * UpdateSettingInfoForAnzhiDB objects through the AbstractTable base class. getContentValues and
 * getData are the two directions of that mapping. Both are keyed by the FIELD_ constants that also
 * build the column array given to the base class through getColumns. getNoUpdatePromptList reads
 * every row through the base class's queryAll and collects the package names into a set. A single
 * instance is created lazily under a class lock.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.UpdateSettingInfoForAnzhiDB;

import java.util.HashSet;
import java.util.Set;

public class TableUpdateSettingForAnzhiDB extends
        AbstractTable<UpdateSettingInfoForAnzhiDB> {

    private static TableUpdateSettingForAnzhiDB sInstance = null;

    /**
     * Creates the instance on the first call, under the class lock so that concurrent callers
     * share one object; the context is used only then, and later calls ignore it.
     */
    public static TableUpdateSettingForAnzhiDB getInstance(Context context) {
        synchronized (TableUpdateSettingForAnzhiDB.class) {
            if (sInstance == null) {
                OldAnzhiDB anzhiDB = OldAnzhiDB.getInstance(context);
                sInstance = new TableUpdateSettingForAnzhiDB(anzhiDB);
            }
            return sInstance;
        }
    }

    private TableUpdateSettingForAnzhiDB(AbstractDBHelper helper) {
        super(helper);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getCreateVersion() {
        // The version at which this table is created; onUpgrade has an empty body, so nothing is
        // migrated between versions here.
        return 1;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected Column[] getColumns() {
        return mColumn;
    }

    @Override
    protected ContentValues getContentValues(UpdateSettingInfoForAnzhiDB data) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(FIELD_PACKAGE_NAME, data.getPackageName());
        contentValue.put(FIELD_SETTING_TIME, data.getSettingTime());
        contentValue.put(FIELD_SILENT_DURATION, data.getSilentDuration());
        return contentValue;
    }

    @Override
    public UpdateSettingInfoForAnzhiDB getData(Cursor cursor) {
        UpdateSettingInfoForAnzhiDB data = new UpdateSettingInfoForAnzhiDB();
        int idx = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
        if (idx != -1) {
            data.setPackageName(cursor.getString(idx));
        }
        idx = cursor.getColumnIndex(FIELD_SETTING_TIME);
        if (idx != -1) {
            data.setSettingTime(cursor.getLong(idx));
        }
        idx = cursor.getColumnIndex(FIELD_SILENT_DURATION);
        if (idx != -1) {
            data.setSilentDuration(cursor.getLong(idx));
        }
        return data;
    }

    /**
     * Duplicate package names collapse into one entry, and a null cursor yields an empty set.
     */
    public Set<String> getNoUpdatePromptList() {
        Set<String> pkgs;
        Cursor cursor = queryAll();
        if (cursor != null) {
            pkgs = new HashSet<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                pkgs.add(cursor.getString(cursor
                        .getColumnIndex(FIELD_PACKAGE_NAME)));
            }
            cursor.close();
        } else {
            pkgs = new HashSet<String>(0);
        }
        return pkgs;
    }

    public static final String TABLE_NAME = "update_settings";

    public static final String FIELD_ID = "_id";

    public static final String FIELD_PACKAGE_NAME = "package_name";

    public static final String FIELD_SETTING_TIME = "setting_time";

    public static final String FIELD_SILENT_DURATION = "silent_duration";

    private Column[] mColumn = {
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeText(FIELD_PACKAGE_NAME),
            Column.makeInteger(FIELD_SETTING_TIME, false, true, 0),
            Column.makeInteger(FIELD_SILENT_DURATION, false, true, 0)
    };
}
