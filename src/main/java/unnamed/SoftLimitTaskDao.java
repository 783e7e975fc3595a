/*
 * Persists SoftLimitTaskInfo records in the well_choosen_soft_limit_task table through one shared
 * instance on the shared database helper. The base class turns rows into objects via fromCursor
 * and toSoftLimit, and objects into rows via toValues and buildValues, both keyed by the column
 * names listed in columns. onUpgrade makes no schema changes, and getVersion reports 25.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.SoftLimitTaskInfo;
import com.priravan.market.persist.db.AnzhiDB;

/**
 * Each value passes through a differently named field of SoftLimitTaskInfo: parent_pkg_name uses
 * parentPkg, type_limit uses typeLimit, num_limit uses limit, and app_name uses appName.
 */
public class SoftLimitTaskDao extends BaseDao {
    private static SoftLimitTaskDao INSTANCE;
    /**
     * Column set given to the base class through getColumns. _id is neither written by buildValues
     * nor read by toSoftLimit; the other eleven columns are both written and read.
     */
    private ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integerColumn("_id", true),
            ColumnDef.integerColumn("aid"),
            ColumnDef.textColumn("pkg_name"),
            ColumnDef.integerColumn("version"),
            ColumnDef.integerColumn("soft_type"),
            ColumnDef.textColumn("download_time"),
            ColumnDef.textColumn("install_time"),
            ColumnDef.textColumn("first_open_time"),
            ColumnDef.textColumn("parent_pkg_name"),
            ColumnDef.integerColumn("type_limit"),
            ColumnDef.integerColumn("num_limit", false, true, 0),
            ColumnDef.textColumn("app_name")
    };

    @Override
    public Object fromCursor(Cursor cursor) {
        return toSoftLimit(cursor);
    }

    @Override
    protected ContentValues toValues(Object val) {
        return buildValues((SoftLimitTaskInfo)val);
    }

    private SoftLimitTaskDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The instance is built lazily under a lock on the string literal that also names the table.
     * ctx matters only for the call that creates the instance.
     */
    public static SoftLimitTaskDao getInstance(Context ctx) {
        if (INSTANCE == null) {
            synchronized ("well_choosen_soft_limit_task") {
                AnzhiDB dbHelper = AnzhiDB.getInstance(ctx);
                INSTANCE = new SoftLimitTaskDao(dbHelper);
            }
        }
        return INSTANCE;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    /**
     * Writes all eleven data columns. The three time columns are declared text, yet toSoftLimit
     * reads them back with getLong.
     */
    protected ContentValues buildValues(SoftLimitTaskInfo type) {
        ContentValues values = new ContentValues();
        values.put("aid", type.getAid());
        values.put("pkg_name", type.getPkgName());
        values.put("soft_type", type.getSoftType());
        values.put("download_time", type.getDownloadTime());
        values.put("install_time", type.getInstallTime());
        values.put("first_open_time", type.getFirstOpenTime());
        values.put("version", type.getVersion());
        values.put("parent_pkg_name", type.getParentPkg());
        values.put("type_limit", type.getTypeLimit());
        values.put("num_limit", type.getLimit());
        values.put("app_name", type.getAppName());

        return values;
    }

    /**
     * Each column is read only when the cursor has it (index not -1); a missing column leaves that
     * field at its default. aid, the three time columns and num_limit are read as long; soft_type,
     * version and type_limit are read as int.
     */
    public SoftLimitTaskInfo toSoftLimit(Cursor cursor) {
        SoftLimitTaskInfo pushInfo = new SoftLimitTaskInfo();

        int index = cursor.getColumnIndex("aid");
        if (index != -1) {
            pushInfo.setAid(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("pkg_name");
        if (index != -1) {
            pushInfo.setPkgName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("soft_type");
        if (index != -1) {
            pushInfo.setSoftType(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("download_time");
        if (index != -1) {
            pushInfo.setDownloadTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("install_time");
        if (index != -1) {
            pushInfo.setInstallTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("first_open_time");
        if (index != -1) {
            pushInfo.setFirstOpenTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("version");
        if (index != -1) {
            pushInfo.setVersion(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("parent_pkg_name");
        if (index != -1) {
            pushInfo.setParentPkg(cursor.getString(index));
        }
        index = cursor.getColumnIndex("type_limit");
        if (index != -1) {
            pushInfo.setTypeLimit(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("num_limit");
        if (index != -1) {
            pushInfo.setLimit(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("app_name");
        if (index != -1) {
            pushInfo.setAppName(cursor.getString(index));
        }
        return pushInfo;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected String getTableName() {
        return "well_choosen_soft_limit_task";
    }

    @Override
    public int getVersion() {
        return 25;
    }
}
