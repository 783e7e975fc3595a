/*
 * Stores rows of the "hook_market" table on the AnalysysDB helper, not AnzhiDB. Each row is
 * carried in an AwardInfo whose fields are reused for columns with other names. readCursor and
 * toValues hold the column-to-field mapping, and the Object overloads cast and delegate to them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnalysysDB;

public class HookMarketDao extends BaseDao {
    private static HookMarketDao instance;

    private HookMarketDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized HookMarketDao getInstance(Context context) {
        if (instance == null) {
            AnalysysDB dbHelper = AnalysysDB.getInstance(context);
            instance = new HookMarketDao(dbHelper);
        }
        return instance;
    }

    @Override
    protected ColumnDef[] getColumns() {
        // Unlike the other tables' classes, this builds a new column array on every call instead
        // of holding one in a field.
        return new ColumnDef[]{
                ColumnDef.integerColumn("_id", true),
                ColumnDef.textColumn("channel_code"),
                ColumnDef.textColumn("who"),
                ColumnDef.textColumn("type"),
                ColumnDef.integerColumn("new_launch_count"),
                ColumnDef.integerColumn("launched_count"),
                ColumnDef.integerColumn("lastmodifytime"),
                ColumnDef.integerColumn("direction")
        };
    }

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    protected String getTableName() {
        return "hook_market";
    }

    /**
     * The mapping is: _id to ticketId, channel_code to title, who to content, new_launch_count to
     * count, launched_count to limit, lastmodifytime to total, direction to level, and type to
     * status. A column missing from the cursor leaves its field at the default.
     */
    public AwardInfo readCursor(Cursor cursor) {
        AwardInfo info = new AwardInfo();
        final int ticketId = cursor.getColumnIndex("_id");
        if (ticketId != -1) {
            info.setTicketId(cursor.getLong(ticketId));
        }
        final int channelCode = cursor.getColumnIndex("channel_code");
        if (channelCode != -1) {
            info.setTitle(cursor.getString(channelCode));
        }
        final int who = cursor.getColumnIndex("who");
        if (who != -1) {
            info.setContent(cursor.getString(who));
        }
        final int newLaunchCount = cursor.getColumnIndex("new_launch_count");
        if (newLaunchCount != -1) {
            info.setCount(cursor.getInt(newLaunchCount));
        }
        final int launchedCount = cursor.getColumnIndex("launched_count");
        if (launchedCount != -1) {
            info.setLimit(cursor.getInt(launchedCount));
        }
        final int lastModifyTime = cursor.getColumnIndex("lastmodifytime");
        if (lastModifyTime != -1) {
            info.setTotal(cursor.getLong(lastModifyTime));
        }
        final int direction = cursor.getColumnIndex("direction");
        if (direction != -1) {
            info.setLevel(cursor.getInt(direction));
        }
        final int type = cursor.getColumnIndex("type");
        if (type != -1) {
            info.setStatus(cursor.getInt(type));
        }
        return info;
    }

    /**
     * Writes the same mapping in reverse, except for _id. ticketId is read from a row but never
     * put into these values.
     */
    protected ContentValues toValues(AwardInfo info) {
        ContentValues values = new ContentValues();
        values.put("channel_code", info.getTitle());
        values.put("who", info.getContent());
        values.put("new_launch_count", info.getCount());
        values.put("launched_count", info.getLimit());
        values.put("lastmodifytime", info.getTotal());
        values.put("direction", info.getLevel());
        values.put("type", info.getStatus());
        return values;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected ContentValues toValues(Object aObject) {
        return toValues((AwardInfo) aObject);
    }

    @Override
    public Object fromCursor(Cursor aCursor) {
        return readCursor(aCursor);
    }
}
