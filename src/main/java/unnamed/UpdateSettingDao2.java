/*
 * Maps rows of the update_settings table to TimeWindow objects and back, through one lazily
 * created instance bound to the older database helper. fromCursor and toValues hand off to
 * toSetting and buildValues, so the column names in columns and in both mappings must stay in
 * step.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.OldAnzhiDB;

/**
 * Same table and layout as PackageSettingDao, but opened through OldAnzhiDB, so it reads and
 * writes a separate database.
 */
public class UpdateSettingDao2 extends BaseDao {
    private static UpdateSettingDao2 INSTANCE;
    /**
     * Column list returned by getColumns; these names must match the ones read in toSetting and
     * written in buildValues.
     */
    private ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integerColumn("_id", true),
            ColumnDef.textColumn("package_name"),
            ColumnDef.integerColumn("setting_time", false, true, 0),
            ColumnDef.integerColumn("silent_duration", false, true, 0)
    };

    @Override
    public Object fromCursor(Cursor cursor) {
        return toSetting(cursor);
    }

    @Override
    protected ContentValues toValues(Object val) {
        return buildValues((TimeWindow)val);
    }

    /**
     * Synchronized on the class so only one instance is created; ctx is used only by the call that
     * builds it.
     */
    public synchronized static UpdateSettingDao2 getInstance(Context ctx) {
        if (INSTANCE == null) {
            OldAnzhiDB dbHelper = OldAnzhiDB.getInstance(ctx);
            INSTANCE = new UpdateSettingDao2(dbHelper);
        }
        return INSTANCE;
    }

    private UpdateSettingDao2(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Columns are read only when present (index not -1); setting_time goes to startTime and
     * silent_duration to endTime.
     */
    public TimeWindow toSetting(Cursor cursor) {
        TimeWindow setting = new TimeWindow();

        int index = cursor.getColumnIndex("package_name");
        if (index != -1) {
            setting.setName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("setting_time");
        if (index != -1) {
            setting.setStartTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("silent_duration");
        if (index != -1) {
            setting.setEndTime(cursor.getLong(index));
        }
        return setting;
    }

    /**
     * _id is not put; only package_name and the two time values are written.
     */
    protected ContentValues buildValues(TimeWindow setting) {
        ContentValues values = new ContentValues();
        values.put("package_name", setting.getName());
        values.put("setting_time", setting.getStartTime());
        values.put("silent_duration", setting.getEndTime());
        return values;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected String getTableName() {
        return "update_settings";
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
