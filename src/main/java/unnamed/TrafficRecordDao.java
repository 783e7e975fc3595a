/*
 * Persists PlayRecord rows in the analysis3 table through BaseDao, mapping between records and
 * columns. getInstance builds one shared DAO on the AnalysysDB helper. saveRecord finds the newest
 * row with the same pkg and inserts the new record with a duration computed against it, and
 * hasRecords checks whether any row exists. onUpgrade wipes old rows and adds the ltms column.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnalysysDB;

public class TrafficRecordDao extends BaseDao {

    public static TrafficRecordDao instance;

    /**
     * Column layout used by BaseDao: _id is the flagged integer column, and ltms takes extra
     * arguments ending in a default of 0, matching the not-null default 0 that onUpgrade adds.
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.integerColumn("t_t"),
            ColumnDef.textColumn("pkg"),
            ColumnDef.textColumn("content"),
            ColumnDef.integerColumn("ltms", false, true, 0),
    };

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToRecord(cursor);
    }

    @Override
    protected ContentValues toValues(Object object) {
        return recordToValues((PlayRecord) object);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the helper comes from the
     * first context passed, and later contexts are ignored.
     */
    public static synchronized TrafficRecordDao getInstance(Context c) {
        if (instance == null) {
            AnalysysDB dbHelper = AnalysysDB.getInstance(c);
            instance = new TrafficRecordDao(dbHelper);
        }
        return instance;
    }

    private TrafficRecordDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }


    /**
     * Reads columns by name, so their order in the cursor does not matter; _id is stored as the
     * record's total time and t_t as its last time.
     */
    public PlayRecord cursorToRecord(Cursor cursor) {
        PlayRecord record = new PlayRecord();
        record.setTotalTime(cursor.getLong(cursor.getColumnIndex("_id")));
        record.setLastTime(cursor.getLong(cursor.getColumnIndex("t_t")));
        record.setKey(cursor.getString(cursor.getColumnIndex("pkg")));
        record.setContent(cursor.getString(cursor.getColumnIndex("content")));
        record.setUpdateTime(cursor.getLong(cursor.getColumnIndex("ltms")));
        return record;
    }

    /**
     * _id and duration are not written here, only t_t, pkg, content and ltms.
     */
    protected ContentValues recordToValues(PlayRecord record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("t_t", record.getLastTime());
        contentValues.put("pkg", record.getKey());
        contentValues.put("content", record.getContent());
        contentValues.put("ltms", record.getUpdateTime());
        return contentValues;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    protected String getTableName() {
        return "analysis3";
    }

    public void saveRecord(PlayRecord record) {
        String key = record.getKey();
        // 转义单引号，避免拼接 SQL 时被注入
        String escapedKey = key == null ? null : key.replace("'", "''");
        // Newest row for this key, found by ordering on _id descending.
        PlayRecord first = (PlayRecord) findFirstOrdered((String[]) null,
                "pkg = '" + escapedKey + "'", "_id desc ");
        if (first != null) {
            //沿用上一条记录的时间戳
            record.setUpdateTime(first.getTimestamp());
            // Worked example: previous t_t 500 and new 800 give duration 300; a new value of 200
            // gives -300, so duration falls back to the full 200; equal values insert nothing.
            long last = record.getLastTime() - first.getLastTime();
            if (last > 0L) {
                record.setDuration(last);
                insert(record);
            }
            //应对异常情况
            else if (last < 0L) {
                record.setDuration(record.getLastTime());
                insert(record);
            }
            else Logger.e("Did not costs traffic " + record.getKey());
        } else {
            insert(record);
        }
    }

    public boolean hasRecords() {
        // Returns whether at least one row can be read from the table.
        return findFirstOrdered((String[]) null, null, "_id desc ") != null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any older schema loses all its rows before ltms is added; if either statement throws,
        // the error is logged and the upgrade continues.
        if (oldVersion < 3) {
            try {
                db.delete(getTableName(), null, null);
                db.execSQL("alter table " + getTableName() + " add ltms integer not null default 0");
            } catch (Exception e) {
                Logger.logException(e);
            }
            Logger.e("Delete old t i data!");
        }
    }
}
