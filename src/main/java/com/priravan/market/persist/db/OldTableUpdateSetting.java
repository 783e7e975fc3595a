/*
 * Stores per-package update settings, a package name with a setting time and a silent duration, in
 * the update_settings table of the OldRalreNexAssetDB database. getContentValues turns an
 * UpdateSettingInfo into a row. getData reads a row back and copies only the columns the cursor
 * contains. getInstance creates one shared instance on first use.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.UpdateSettingInfo;

public class OldTableUpdateSetting extends AbstractTable<UpdateSettingInfo> {
    public static final String TABLE_NAME = "update_settings";

    private static OldTableUpdateSetting sInstance;

    public static final String FIELD_PACKAGE_NAME = "pkg_name";

    public static final String FIELD_SETTING_TIME = "setting_time";

    public static final String FIELD_SILENT_DURATION = "silent_duration";

    /**
     * Three columns, none of them made a primary key, so nothing in this schema makes pkg_name
     * unique. Both numeric columns are built with the same extra arguments.
     */
    private Column[] mColumn = new Column[] {
                Column.makeText(FIELD_PACKAGE_NAME),
                Column.makeInteger(FIELD_SETTING_TIME, false, true, 0),
                Column.makeInteger(FIELD_SILENT_DURATION, false, true, 0)
    };

    private OldTableUpdateSetting(AbstractDBHelper helper) {
        super(helper);
    }

    /**
     * synchronized guards the first creation; the Context passed on later calls is ignored.
     */
    public static synchronized OldTableUpdateSetting getInstance(Context context) {
        if (sInstance == null) {
            OldRalreNexAssetDB assetDB = OldRalreNexAssetDB.getInstance(context);
            sInstance = new OldTableUpdateSetting(assetDB);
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
        return 1;
    }

    /* (non-Javadoc)
     * @see com.priravan.common.persist.dao.AbstractTable#getData(android.database.Cursor)
     */
    @Override
    public UpdateSettingInfo getData(Cursor cursor) {
        // A column missing from the cursor leaves that field of the new object at its starting
        // value.
        UpdateSettingInfo bean = new UpdateSettingInfo();

        int colIndex = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
        if (colIndex != -1) {
            bean.setPackageName(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_SETTING_TIME);
        if (colIndex != -1) {
            // Both numeric columns are read with getLong, so the whole 64-bit stored value reaches
            // the setter.
            bean.setSettingTime(cursor.getLong(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_SILENT_DURATION);
        if (colIndex != -1) {
            bean.setSilentDuration(cursor.getLong(colIndex));
        }

        return bean;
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
	protected ContentValues getContentValues(UpdateSettingInfo info) {
		// All three columns are written, so writing these values over a row also rewrites its
		// pkg_name.
		ContentValues values = new ContentValues();
		values.put(FIELD_PACKAGE_NAME, info.getPackageName());
		values.put(FIELD_SETTING_TIME, info.getSettingTime());
		values.put(FIELD_SILENT_DURATION, info.getSilentDuration());
		return values;
	}
}
