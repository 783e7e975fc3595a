/*
 * Converts ConnFailure objects to rows and back through one DAO, which the first getInstance call
 * binds to the AnalysysDB helper. Tables keyed by an integer _id leave that column to the
 * database, but here toValues writes the text _id from getId, so the caller supplies each row's
 * key. fromCursor reads the same six columns back into the matching setters.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnalysysDB;

/**
 * Records connection failures in "conn_failure" of the AnalysysDB database, keyed by a text
 * _id.
 */
public class ConnFailureDao extends BaseDao<ConnFailure>
{

    private static ConnFailureDao instance;

    private ConnFailureDao(AbstractDBHelper db)
    {
        super(db);
    }

    /**
     * Later calls return the first instance, whatever context they pass.
     */
    public static synchronized ConnFailureDao getInstance(Context context)
    {
        if (instance == null)
        {
            AnalysysDB db = AnalysysDB.getInstance(context);
            instance = new ConnFailureDao(db);
        }
        return instance;
    }

    /**
     * getColumns returns this array; all six columns are both written by toValues and read by
     * fromCursor.
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.textKeyColumn("_id")
            , ColumnDef.textColumn("device_id")
            , ColumnDef.textColumn("imsi", false, true)
            , ColumnDef.textColumn("net_type")
            , ColumnDef.textColumn("extra_net_info")
            , ColumnDef.integerColumn("times", false, true)
    };

    @Override
    protected ContentValues toValues(ConnFailure t)
    {
        ContentValues values = new ContentValues();

        values.put("_id", t.getId());

        values.put("device_id", t.getDeviceId());

        values.put("imsi", t.getImsi());

        values.put("net_type", t.getNetType());

        values.put("extra_net_info", t.getExtraNetInfo());

        values.put("times", t.getTimes());

        return values;
    }

    @Override
    public ConnFailure fromCursor(Cursor cursor)
    {
        // No index is checked against -1, so the cursor must carry all six columns; times is read
        // back with getInt.
        ConnFailure center = new ConnFailure();

        center.setId(cursor.getString(cursor.getColumnIndex("_id")));

        center.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));

        center.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));

        center.setNetType(cursor.getString(cursor.getColumnIndex("net_type")));

        center.setExtraNetInfo(cursor.getString(cursor.getColumnIndex("extra_net_info")));

        center.setTimes(cursor.getInt(cursor.getColumnIndex("times")));

        return center;
    }

    @Override
    protected ColumnDef[] getColumns()
    {
        return columns;
    }

    @Override
    protected String getTableName()
    {
        return "conn_failure";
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
