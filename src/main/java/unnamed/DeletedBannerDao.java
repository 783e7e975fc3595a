/*
 * Converts AppBaseInfo2 objects to rows of two values and back: the object's size field becomes
 * aid and its update time becomes time, and _id is never written. The first getInstance call
 * creates the single DAO. getVersion reports 6 to the base class, while onUpgrade does nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;

/**
 * Stores AppBaseInfo2 entries in "deleted_banner" of the AnzhiDB database.
 */
public class DeletedBannerDao extends BaseDao<AppBaseInfo2>
{

    private static DeletedBannerDao instance;

    public static synchronized DeletedBannerDao getInstance(Context context)
    {
        if (instance == null)
        {
            AnzhiDB db = AnzhiDB.getInstance(context);
            instance = new DeletedBannerDao(db);
        }
        return instance;
    }

    /**
     * aid is the column flagged with setPrimary(true).
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.integerColumn("aid", false, true).setPrimary(true),
            ColumnDef.integerColumn("time") };

    private DeletedBannerDao(AbstractDBHelper db)
    {
        super(db);
    }

    @Override
    protected ContentValues toValues(AppBaseInfo2 t)
    {

        ContentValues values = new ContentValues();

        // getSize fills aid and fromCursor puts the value back with setSize, so the two lines must
        // change together.
        values.put("aid", t.getSize());

        values.put("time", t.getUpdateTime());

        return values;
    }

    @Override
    public AppBaseInfo2 fromCursor(Cursor cursor)
    {

        AppBaseInfo2 info = new AppBaseInfo2();

        // A cursor without aid or time leaves that field at the default of a new AppBaseInfo2,
        // because getColumnIndex returns -1 for a column the query did not select.
        int aid = cursor.getColumnIndex("aid");

        if (aid != -1)
        {

            info.setSize(cursor.getLong(aid));

        }

        int time = cursor.getColumnIndex("time");

        if (time != -1)
        {

            info.setUpdateTime(cursor.getLong(time));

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
        return "deleted_banner";
    }

    @Override
    public int getVersion()
    {

        return 6;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
