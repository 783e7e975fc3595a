/*
 * Singleton DAO over the analysis1 SQLite table that records app launches by package, date and
 * time. recordLaunch writes a timestamp into ltms on a matching row, or inserts a new row, and
 * stores that row's id in AppSettings. resumeLaunch later loads the row by that stored id and
 * writes it back with ltms set to 0. A nonzero ltms therefore marks a launch that has not yet been
 * closed by resumeLaunch.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class LaunchInfoDao extends BaseDao {
    /**
     * Set lazily by the synchronised getInstance. The Context passed on the first call is kept for
     * the life of the process, and contexts passed later are ignored.
     */
    public static LaunchInfoDao instance;

    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.textColumn("date", false, true).setPrimary(true),
            ColumnDef.textColumn("time", false, true),
            ColumnDef.textColumn("pkg"),
            ColumnDef.textColumn("content"),
            ColumnDef.integerColumn("ltms", false, true, 0),
    };

    private Context context;

    private LaunchInfoDao(AbstractDBHelper helper, Context ctx) {
        super(helper);
        context = ctx;
    }

    public synchronized static LaunchInfoDao getInstance(Context context) {
        if (instance == null) {
            AbstractDBHelper helper = DatabaseHelper.getInstance(context);
            instance = new LaunchInfoDao(helper, context);
        }
        return instance;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return toLaunchInfo(cursor);
    }

    @Override
    protected ContentValues toValues(Object item) {
        return toContentValues((LaunchInfo) item);
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, @SuppressWarnings("unused") int newVersion) {
        // Upgrading from any version below 3 deletes every row of analysis1 before adding the ltms
        // column. An exception from either statement is only logged, and the delete log line is
        // written either way.
        if (oldVersion < 3) {
            try {
                db.delete("analysis1", null, null);
                db.execSQL("alter table analysis1 add ltms integer not null default 0");

            } catch (Exception e) {
                Logger.logException(e);
            }

            Logger.log("Delete old l i data!");
        }
    }

    @Override
    protected String getTableName() {
        return "analysis1";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    /**
     * Every column is read by name, so the cursor must include all six; getColumnIndex returns -1
     * for a column that is absent.
     */
    public LaunchInfo toLaunchInfo(Cursor cur) {
        LaunchInfo info = new LaunchInfo();
        info.setId(cur.getLong(cur.getColumnIndex("_id")));
        info.setDate(cur.getString(cur.getColumnIndex("date")));
        info.setTime(cur.getInt(cur.getColumnIndex("time")));
        info.setPackageName(cur.getString(cur.getColumnIndex("pkg")));
        info.setContent(cur.getString(cur.getColumnIndex("content")));
        info.setLastLaunchTime(cur.getLong(cur.getColumnIndex("ltms")));
        return info;
    }


    /**
     * _id is not written, so these values never set or change the row id; time is cast to long
     * before it is put.
     */
    protected ContentValues toContentValues(LaunchInfo info) {
        ContentValues values = new ContentValues();
        values.put("date", info.getDate());
        values.put("time", (long) info.getTime());
        values.put("pkg", info.getPackageName());
        values.put("content", info.getContent());
        values.put("ltms", info.getLastLaunchTime());
        return values;
    }

    /**
     * 记录启动信息
     *
     * @return 新插入记录的行号，或已有记录被更新的行数
     */
    public int recordLaunch(String pkg, long timestamp, String date, int time) {
        // Date and package are quoted with sqlEscapeString, and String.valueOf turns a null into
        // the text "null" rather than SQL NULL; time is an int and goes in unquoted.
        LaunchInfo info = (LaunchInfo) queryOne(
                null,
                "date = " + DatabaseUtils.sqlEscapeString(String.valueOf(date)) + " and time = " + time
                        + " and pkg = " + DatabaseUtils.sqlEscapeString(String.valueOf(pkg)));
        LaunchInfo l = null;
        // Only content and ltms are written for an existing row, so its stored date, time and
        // package stay as they were.
        if (info != null) {
            l = info;
            // A positive ltms means the earlier launch in this slot was never closed by
            // resumeLaunch; that is only logged, and the value is overwritten with the new
            // timestamp.
            if (l.getLastLaunchTime() > 0) {
                Logger.log(" update launched info,but unlog exit !");
            }
            l.setLastLaunchTime(timestamp);

            // Both branches store the row id through setLIdLast; resumeLaunch reads it back
            // through getLILastId.
            AppSettings.getInstance(context).setLIdLast(l.getId());
            Logger.log("update launched info " + l);
            return updateFields(
                    "_id = " + l.getId(),
                    new String[]{"content", "ltms"},
                    new Object[]{l.getContent(), l.getLastLaunchTime()});

        } else {
            l = new LaunchInfo();
            l.setDate(date);
            l.setTime(time);
            l.setFirstLaunchTime(timestamp);
            l.setLastLaunchTime(timestamp);
            l.setPackageName(pkg);
            long id = insert(l);
            AppSettings.getInstance(context).setLIdLast(id);
            Logger.log("Add  launched info " + l + ", rowId " + id);
            // The long row id is cast to int, so an id above Integer.MAX_VALUE would not come back
            // intact.
            return (int) id;
        }

    }

    public boolean resumeLaunch(String pkg, long timestamp, @SuppressWarnings("unused") String date, @SuppressWarnings(
            "unused") int time) {
        // Only the row whose id was stored last is considered; pkg, date and time do not select
        // the row, and pkg appears only in the log.
        long lid = AppSettings.getInstance(context).getLILastId();
        LaunchInfo info = null;
        if (lid > 0) {
            info = (LaunchInfo) queryOne(null, "_id=" + lid);
        }
        if (info != null) {
            // A row with ltms 0 has already been closed, so a second resume returns false and
            // writes nothing.
            if (info.getLastLaunchTime() > 0) {
                info.setLaunchCount(info.getLaunchCount() + 1);
                long stay = 0;
                // Example: with ltms 1000 and timestamp 4000, 3000 is added to the duration; a
                // timestamp at or before ltms adds nothing, so a clock that moved backwards never
                // subtracts.
                if (info.getLastLaunchTime() > 0 && info.getLastLaunchTime() < timestamp) {
                    stay = timestamp - info.getLastLaunchTime();
                }
                info.setDuration(info.getDuration() + stay);
                info.setLastLaunchTime(0L);
                info.setLastExitTime(timestamp);
                updateWhere(info, "_id = " + info.getId());
                Logger.log("update last launched " + info);
                return true;
            } else {
                Logger.log("Had been exit before,  " + info);
            }
            return false;

        } else {
            Logger.log("Did not find last launched pkg " + pkg);
            return false;
        }
    }


    /**
     * 是否存在使用记录
     *
     * @return true 表示存在数据要遍历
     */
    public boolean hasLaunchRecords() {
        // Passes updateIntField the ltms column, the value 0 and the condition ltms> 0, and
        // reports true when the returned count is positive.
        int n = updateIntField("ltms", 0, "ltms> 0");
        return n > 0;
    }

}
