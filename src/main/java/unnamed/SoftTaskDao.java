/*
 * Maps SoftTaskInfo objects to rows and back through readSoftTask and softTaskToValues, which the
 * base-class hooks fromCursor and toValues delegate to, so reads and writes share one column
 * mapping. getInstance hands out one shared instance built on the AnzhiDB helper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.SoftTaskInfo;
import com.priravan.market.persist.db.AnzhiDB;

/**
 * Stores SoftTaskInfo records in the soft_task table; the schema has no upgrade steps.
 */
public class SoftTaskDao extends BaseDao {

    private static SoftTaskDao instance;

    /**
     * The mappers below cover every column here except _id.
     */
    private ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integerColumn("_id", true), 
            ColumnDef.integerColumn("aid"), 
            ColumnDef.textColumn("pkg_name"), 
            ColumnDef.integerColumn("version"),
            ColumnDef.integerColumn("soft_type"), 
            ColumnDef.textColumn("download_time"), 
            ColumnDef.textColumn("install_time"),
            ColumnDef.textColumn("first_open_time")
    };

    @Override
    public Object fromCursor(Cursor c) {
        return readSoftTask(c);
    }

    @Override
    protected ContentValues toValues(Object o) {
        // Any object other than a SoftTaskInfo throws ClassCastException here.
        return softTaskToValues((SoftTaskInfo)o);
    }

    private SoftTaskDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    /**
     * Builds the instance while holding a lock on the TABLE_NAME constant. Unlike HideDownloadDao,
     * it keeps no Context.
     */
    public static SoftTaskDao getInstance(Context context) {
        if (instance == null) {
            synchronized (TABLE_NAME) {
                AnzhiDB dbHelper = AnzhiDB.getInstance(context);
                instance = new SoftTaskDao(dbHelper);
            }
        }
        return instance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public static final String TABLE_NAME = "soft_task";

    @Override
    public int getVersion() {
        return 17;
    }

    /**
     * Each field is set only when its column is present in the cursor, so a narrower projection
     * leaves the other fields at SoftTaskInfo's defaults.
     */
    public SoftTaskInfo readSoftTask(Cursor c) {
        SoftTaskInfo task = new SoftTaskInfo();
        int index;
        index = c.getColumnIndex("aid");
        if (index != -1) {
            task.setAid(c.getLong(index));
        }
        index = c.getColumnIndex("pkg_name");
        if (index != -1) {
            task.setPkgName(c.getString(index));
        }
        index = c.getColumnIndex("soft_type");
        if (index != -1) {
            task.setSoftType(c.getInt(index));
        }
        index = c.getColumnIndex("download_time");
        if (index != -1) {
            task.setDownloadTime(c.getLong(index));
        }


        index = c.getColumnIndex("install_time");
        if (index != -1) {
            task.setInstallTime(c.getLong(index));
        }
        
        index = c.getColumnIndex("first_open_time");
        if (index != -1) {
            task.setFirstOpenTime(c.getLong(index));
        }
        index = c.getColumnIndex("version");
        if (index != -1) {
            task.setVersion(c.getInt(index));
        }
        return task;
    }

    /**
     * Writes the same seven columns that readSoftTask reads, so a write followed by a read keeps
     * every mapped field; _id is left out.
     */
    protected ContentValues softTaskToValues(SoftTaskInfo task) {
        ContentValues values = new ContentValues();
        values.put("aid", task.getAid());
        values.put("pkg_name", task.getPkgName());
        values.put("soft_type", task.getSoftType());
        values.put("download_time", task.getDownloadTime());
        values.put("install_time", task.getInstallTime());
        values.put("first_open_time", task.getFirstOpenTime());

        values.put("version", task.getVersion());
        return values;
    }

}
