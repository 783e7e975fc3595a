/*
 * Records app limit entries (AppInfo) in the task_downsofts table, with one row per aid in
 * practice. saveLimit updates the row that has the same aid, or inserts a new one and trims the
 * table once it reaches 5000 rows. toAppInfo and buildValues map aid, package_name,
 * package_version, type_limit and limit_num to app id, package name, version code, type limit and
 * limit. onUpgrade adds the two limit columns for old schema versions.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.AppInfo;

/**
 * 任务管理软件dao
 */
public class TaskDownsoftDao extends BaseDao {
    private static TaskDownsoftDao INSTANCE;
    /**
     * _id gives the insertion order that saveLimit uses when trimming the oldest rows.
     */
    private ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integerColumn("_id", true),
            ColumnDef.integerColumn("aid", false, true),
            ColumnDef.textColumn("package_name"),
            ColumnDef.integerColumn("package_version", false, true),
            ColumnDef.integerColumn("type_limit", false, true),
            ColumnDef.integerColumn("limit_num", false, true)
    };

    @Override
    public Object fromCursor(Cursor cursor) {
        return toAppInfo(cursor);
    }

    @Override
    protected ContentValues toValues(Object val) {
        return buildValues((AppInfo)val);
    }

    private TaskDownsoftDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Lazy creation; ctx is used only by the call that builds the instance.
     */
    public static TaskDownsoftDao getInstance(Context ctx) {
        if (INSTANCE == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(ctx);
            INSTANCE = new TaskDownsoftDao(dbHelper);
        }
        return INSTANCE;
    }

    /**
     * Each column is read only when the cursor has it (index not -1); limit_num is read as long
     * and the others as int or string.
     */
    public AppInfo toAppInfo(Cursor cursor) {
        AppInfo task = new AppInfo();

        int index = cursor.getColumnIndex("aid");
        if (index != -1) {
            task.setAppId(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("package_name");
        if (index != -1) {
            task.setPackageName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("package_version");
        if (index != -1) {
            task.setVersionCode(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("type_limit");
        if (index != -1) {
            task.setTypeLimit(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("limit_num");
        if (index != -1) {
            task.setLimit(cursor.getLong(index));
        }

        return task;
    }

    /**
     * _id is not written; the other five columns are.
     */
    protected ContentValues buildValues(AppInfo val) {
        ContentValues values = new ContentValues();
        values.put("aid", val.getAppId());
        values.put("package_name", val.getPackageName());
        values.put("package_version", val.getVersionCode());
        values.put("type_limit", val.getTypeLimit());
        values.put("limit_num", val.getLimit());

        return values;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    public void saveLimit(AppInfo task) {

        // Lookup by aid decides between update and insert.
        String where = "aid = " + task.getAppId();
        AppInfo dbtask = (AppInfo) findFirst(where);
        if (dbtask == null) {
            Cursor cursor = rawQuery("SELECT" + " COUNT(*)" + " as cnt" + " FROM "
                    + getTableName());
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("cnt");
                // Trimming starts when the row count is 5000 or more.
                if (columnIndex != -1 && cursor.getInt(columnIndex) >= 5000) {
                    cursor.close();
                    // 超过上限时删除最早的一半记录
                    cursor = rawQuery("select *" + " from " + getTableName() + " order by _id asc limit 2500");
                    if (cursor != null) {
                        cursor.moveToLast();
                        int index = cursor.getColumnIndex("_id");
                        if (index != -1) {
                            int maxID = cursor.getInt(index);
                            cursor.close();
                            execSql("delete from " + getTableName() + " where _id<" + maxID);
                        }
                    }
                }
                else {
                    cursor.close();
                }
                // The insert happens whether or not trimming ran, but only when the count query
                // returned a cursor.
                insert(task);
            }
        }
        else {
            // 不重复插入--更新限制类型
            Logger.logInfo(dbtask.getPackageName() + "--" + dbtask.getAppId());
            // An existing aid is overwritten in place with all columns from task.
            updateWhere(task, where);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds type_limit and limit_num with default 0; a failure is logged and the upgrade
        // continues.
        if (oldVersion < 25) {
            try {
                db.execSQL("alter table task_downsofts add type_limit integer not null default 0");
                db.execSQL("alter table task_downsofts add limit_num integer not null default 0");
            }
            catch (Exception e) {
                AppLog.logError(e);
            }
        }
    }

    @Override
    protected String getTableName() {
        return "task_downsofts";
    }

    @Override
    public int getVersion() {
        return 13;
    }
}
