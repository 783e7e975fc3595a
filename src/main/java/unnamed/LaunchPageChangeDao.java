/*
 * Records launch-page change entries, each a code, a timestamp and an app id, in the
 * "launchpage_change_record" table of the shared AnzhiDB helper, carried as StatusInfo objects.
 * The Object overloads cast and delegate to the typed readCursor and toValues, and onUpgrade does
 * nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;

public class LaunchPageChangeDao extends BaseDao {
    private static LaunchPageChangeDao instance;

    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id",     true ),
            ColumnDef.integerColumn("code", false, false),
            ColumnDef.integerColumn("timestamp", false, false),
            ColumnDef.integerColumn("aid", false, false)
    };

    /**
     * The constructor is public, so callers can build separate instances on any helper besides the
     * shared one from getInstance.
     */
    public LaunchPageChangeDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized LaunchPageChangeDao getInstance(Context context) {
        if(instance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(context);
            instance = new LaunchPageChangeDao(dbHelper);
        }
        return instance;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public int getVersion() {
        return 22;
    }

    @Override
    protected String getTableName() {
        return "launchpage_change_record";
    }

    /**
     * The timestamp column maps to the time field. Columns absent from the cursor leave their
     * StatusInfo fields at their defaults.
     */
    public StatusInfo readCursor(Cursor cursor) {
        StatusInfo statusInfo = new StatusInfo();
        final int cIndex = cursor.getColumnIndex("code");
        if(cIndex != -1) {
            statusInfo.setCode(cursor.getInt(cIndex));
        }
        final int tIndex = cursor.getColumnIndex("timestamp");
        if(tIndex != -1) {
            statusInfo.setTime(cursor.getLong(tIndex));
        }
        final int aidIndex = cursor.getColumnIndex("aid");
        if(aidIndex != -1) {
            statusInfo.setAid(cursor.getLong(aidIndex));
        }
        return statusInfo;
    }

    /**
     * code, timestamp and aid are always put; _id is never written from here.
     */
    protected ContentValues toValues(StatusInfo statusInfo) {
        ContentValues values = new ContentValues();
        values.put("code", statusInfo.getCode());
        values.put("timestamp", statusInfo.getTime());
        values.put("aid", statusInfo.getAid());
        return values;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }



    @Override
    protected ContentValues toValues(Object aObject) {
        return toValues((StatusInfo) aObject);
    }

    @Override
    public Object fromCursor(Cursor aCursor) {
        return readCursor(aCursor);
    }
}
