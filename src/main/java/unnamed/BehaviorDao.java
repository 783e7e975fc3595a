/*
 * Stores PushMessageInfo objects in the "behavior_analysis" table of the AnalysysDB helper, using
 * one DAO created on the first getInstance call. The title is written to the "date" column and
 * read back into the title, while time and content keep their names; _id is never written. An
 * upgrade call clears the table instead of migrating its rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnalysysDB;

public class BehaviorDao extends BaseDao<PushMessageInfo>
{

    /**
     * Public, so it can also be read directly; getInstance fills it on first use.
     */
    public static BehaviorDao instance;

    public static synchronized BehaviorDao getInstance(Context context)
    {
        if (instance == null)
        {
            AnalysysDB db = AnalysysDB.getInstance(context);
            instance = new BehaviorDao(db);
        }
        return instance;
    }

    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.textColumn("date", false, true).setPrimary(true),
            ColumnDef.integerColumn("time", false, true),
            ColumnDef.textColumn("content") };

    private BehaviorDao(AbstractDBHelper db)
    {
        super(db);
    }

    @Override
    protected ContentValues toValues(PushMessageInfo t)
    {

        ContentValues values = new ContentValues();

        values.put("date", t.getTitle());

        values.put("time", t.getTime());

        values.put("content", t.getContent());

        return values;
    }

    @Override
    public PushMessageInfo fromCursor(Cursor cursor)
    {
        // None of the three indexes is checked against -1, so the cursor must include date, time
        // and content.
        PushMessageInfo info = new PushMessageInfo();

        info.setTitle(cursor.getString(cursor.getColumnIndex("date")));

        info.setTime(cursor.getLong(cursor.getColumnIndex("time")));

        info.setContent(cursor.getString(cursor.getColumnIndex("content")));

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
        return "behavior_analysis";
    }

    @Override
    public int getVersion()
    {

        return 1;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        // Passing null for both where arguments deletes every row in the table.
        db.delete(getTableName(), null, null);

    }

}
