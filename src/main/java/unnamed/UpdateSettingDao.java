/*
 * Stores SimpleTimeSpan objects in the "update_settings" table, using a DAO that the first
 * getInstance call binds to the AssetDbHelper singleton. Each object's name goes to pkg_name, its
 * start time to setting_time and its end time to silent_duration, and fromCursor returns them to
 * the same fields. This table's column list has no _id entry.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class UpdateSettingDao extends BaseDao<SimpleTimeSpan>
{

    private static UpdateSettingDao instance;

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static synchronized UpdateSettingDao getInstance(Context context)
    {
        if (instance == null)
        {
            AssetDbHelper db = AssetDbHelper.getInstance(context);
            instance = new UpdateSettingDao(db);
        }
        return instance;
    }

    /**
     * The two integer columns carry a fourth argument of 0, while pkg_name is declared with only
     * its name.
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.textColumn("pkg_name"),
            ColumnDef.integerColumn("setting_time", false, true, 0),
            ColumnDef.integerColumn("silent_duration", false, true, 0) };

    private UpdateSettingDao(AbstractDBHelper db)
    {
        super(db);
    }

    @Override
    protected ContentValues toValues(SimpleTimeSpan t)
    {

        ContentValues values = new ContentValues();

        values.put("pkg_name", t.getName());

        values.put("setting_time", t.getStartTime());

        values.put("silent_duration", t.getEndTime());

        return values;
    }

    @Override
    public SimpleTimeSpan fromCursor(Cursor cursor)
    {
        SimpleTimeSpan info = new SimpleTimeSpan();

        // A missing column gives -1 from getColumnIndex and leaves that field at the default of a
        // new SimpleTimeSpan; both times are read back with getLong.
        int pkg_name = cursor.getColumnIndex("pkg_name");

        if (pkg_name != -1)
        {

            info.setName(cursor.getString(pkg_name));

        }

        int setting_time = cursor.getColumnIndex("setting_time");

        if (setting_time != -1)
        {

            info.setStartTime(cursor.getLong(setting_time));

        }

        int silent_duration = cursor.getColumnIndex("silent_duration");

        if (silent_duration != -1)
        {

            info.setEndTime(cursor.getLong(silent_duration));

        }

        return info;
    }

    @Override
    protected ColumnDef[] getColumns()
    {
        return columns;
    }

    @Override
    protected String getTableName()
    {
        return "update_settings";
    }

    @Override
    public int getVersion()
    {

        return 1;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
