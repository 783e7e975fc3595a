/*
 * Maps rows of the update_settings table to SimpleTimeSpan objects and back, through one lazily
 * created instance bound to the shared database helper. The base class calls fromCursor and
 * toValues, which hand off to toSetting and buildValues, so the names in columns, the read mapping
 * and the write mapping have to change together. getPackageNames scans every row and gathers the
 * package_name values into a set.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;

import java.util.HashSet;
import java.util.Set;

public class PackageSettingDao extends BaseDao {
    private static PackageSettingDao INSTANCE;
    /**
     * Column list returned by getColumns; each name here must match the names read in toSetting
     * and written in buildValues.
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
        return buildValues((SimpleTimeSpan)val);
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance; ctx is used
     * only by the call that builds it, and later calls ignore it.
     */
    public synchronized static PackageSettingDao getInstance(Context ctx) {
        if (INSTANCE == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(ctx);
            INSTANCE = new PackageSettingDao(dbHelper);
        }
        return INSTANCE;
    }

    private PackageSettingDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Each column is looked up by name and read only when present (index not -1), so a cursor
     * missing a column leaves that field at its default. setting_time goes to startTime and
     * silent_duration to endTime.
     */
    public SimpleTimeSpan toSetting(Cursor cursor) {
        SimpleTimeSpan setting = new SimpleTimeSpan();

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
     * Inverse of toSetting; _id is not put, so only the three data columns are written.
     */
    protected ContentValues buildValues(SimpleTimeSpan setting) {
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

    /**
     * Never returns null: the set is empty when cursorAll gives null or when any throwable is
     * caught. Repeated package names collapse into one entry.
     */
    public Set<String> getPackageNames() {
        Set<String> pknames = null;
        Cursor cursor = cursorAll();
        try {
            if (cursor != null) {
                // Row count is the initial capacity.
                pknames = new HashSet<String>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String pkName = cursor.getString(cursor.getColumnIndex("package_name"));
                    pknames.add(pkName);
                }
                cursor.close();
            }
            else {
                pknames = new HashSet<String>(0);
            }
        }
        catch (Exception e) {
            pknames = new HashSet<String>(0);
        }
        catch (Throwable e) {
            pknames = new HashSet<String>(0);
        }
        return pknames;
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
