/*
 * Records followed forums by id in the "forum_follows" table of the shared AnzhiDB helper, with
 * each row mapped to a ForumInfo that holds only its forum id. The Object overloads cast and
 * delegate to the typed readCursor and toValues.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.zhiyoo.ForumInfo;

public class ForumFollowDao extends BaseDao {
    /**
     * Public shared singleton, built once by getInstance from the first caller's Context.
     */
    public static ForumFollowDao instance;

    /**
     * fid is a text column marked primary. Apart from _id it is the only column, so a ForumInfo
     * round-trips just its forum id.
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id",     true ),
            ColumnDef.textColumn("fid", true, true).setPrimary(true)
    };

    private ForumFollowDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized ForumFollowDao getInstance(Context context) {
        if(instance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(context);
            instance = new ForumFollowDao(dbHelper);
        }
        return instance;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public int getVersion() {
        return 34;
    }

    @Override
    protected String getTableName() {
        return "forum_follows";
    }

    /**
     * All other ForumInfo fields stay at their defaults. If the cursor lacks fid, the result
     * carries no id at all.
     */
    public ForumInfo readCursor(Cursor cursor) {
        ForumInfo info = new ForumInfo();
        final int fidIndex = cursor.getColumnIndex("fid");
        if(fidIndex != -1) {
            info.setForumId(cursor.getString(fidIndex));
        }
        return info;
    }

    protected ContentValues toValues(ForumInfo info) {
        ContentValues values = new ContentValues();
        values.put("fid", info.getForumId());
        return values;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }



    @Override
    protected ContentValues toValues(Object aObject) {
        return toValues((ForumInfo) aObject);
    }

    @Override
    public Object fromCursor(Cursor aCursor) {
        return readCursor(aCursor);
    }
}
