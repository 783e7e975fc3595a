/*
 * Keeps a bounded log of FeedKeyInfo records (app id, package, type and a time value) in the
 * "highopinion" table of the shared AnzhiDB helper. Every insert path first calls trimOldRecords,
 * which prunes the table by _id order once it grows large, and then passes to the base class
 * insert. The Object overloads cast and delegate to the typed readCursor and toValues.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;

import java.util.List;

public class HighOpinionDao extends BaseDao {
    private static HighOpinionDao instance;

    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.integerColumn("hid"),
            ColumnDef.textColumn("hpkg"),
            ColumnDef.integerColumn("htype"),
            ColumnDef.integerColumn("hcount")
    };

    private HighOpinionDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized HighOpinionDao getInstance(Context context) {
        if(instance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(context);
            instance = new HighOpinionDao(dbHelper);
        }
        return instance;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public int getVersion() {
        return 16;
    }

    @Override
    protected String getTableName() {
        return "highopinion";
    }

    /**
     * Column names differ from field names: hid holds the app id and hcount holds the time value.
     */
    public FeedKeyInfo readCursor(Cursor cursor) {
        FeedKeyInfo info = new FeedKeyInfo();
        final int ipidIndex = cursor.getColumnIndex("hid");
        if(ipidIndex != -1) {
            info.setAppId(cursor.getLong(ipidIndex));
        }
        final int pkgIndex = cursor.getColumnIndex("hpkg");
        if (pkgIndex != -1) {
            info.setPkgName(cursor.getString(pkgIndex));
        }
        final int typeIndex = cursor.getColumnIndex("htype");
        if(typeIndex != -1) {
            info.setType(cursor.getInt(typeIndex));
        }
        final int timeIndex = cursor.getColumnIndex("hcount");
        if(timeIndex != -1) {
            info.setTime(cursor.getLong(timeIndex));
        }
        return info;
    }

    protected ContentValues toValues(FeedKeyInfo info) {
        ContentValues values = new ContentValues();
        values.put("hid", info.getAppId());
        values.put("hpkg", info.getPkgName());
        values.put("htype", info.getType());
        values.put("hcount", info.getTime());
        return values;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Once the table holds 8000 rows, delete the rows older than the 4000th oldest one.
    private void trimOldRecords() {
        // If rawQuery returns null, nothing is trimmed. Example: with 8000 rows whose ids run from
        // 1 to 8000, the 4000th oldest row has _id 4000, so the delete removes ids 1 to 3999 and
        // 4001 rows remain.
        Cursor countCu = rawQuery("SELECT COUNT(*) as cnt FROM " + getTableName());
        if (countCu != null) {
            countCu.moveToFirst();
            final int cntIndex = countCu.getColumnIndex("cnt");
            if (cntIndex != -1) {
                int count = countCu.getInt(cntIndex);
                if (count >= 8000) {
                    // The count cursor is closed before the second query runs; the isClosed check
                    // further down stops it being closed twice.
                    countCu.close();
                    Cursor idCu = rawQuery("select * from " + getTableName() + " order by _id asc limit 4000");
                    if (idCu != null) {
                        // moveToLast on this ascending, limited result lands on the highest _id
                        // among the oldest 4000 rows. The strict < keeps that row itself.
                        idCu.moveToLast();
                        final int idIndex = idCu.getColumnIndex("_id");
                        if (idIndex != -1) {
                            int maxId = idCu.getInt(idIndex);
                            idCu.close();
                            execSql("delete from " + getTableName() + " where _id<" + maxId);
                        }
                    }
                }
            }
            if (!countCu.isClosed()) {
                countCu.close();
            }
        }
    }

    /**
     * The size is checked only before inserting. Up to 7999 rows nothing is trimmed, so insertAll
     * with a long list can push the count past 8000 until the next insert.
     */
    public long insertInfo(FeedKeyInfo info) {
        trimOldRecords();
        return super.insert(info);
    }

    @Override
    public int insertAll(List aObjects) {
        trimOldRecords();
        return super.insertAll(aObjects);
    }

    /**
     * Routes single inserts through insertInfo so they also trim. insertInfo calls super.insert,
     * not this override, so there is no recursion.
     */
    @Override
    public long insert(Object aObject) {
        return insertInfo((FeedKeyInfo) aObject);
    }

    @Override
    protected ContentValues toValues(Object aObject) {
        return toValues((FeedKeyInfo) aObject);
    }

    @Override
    public Object fromCursor(Cursor aCursor) {
        return readCursor(aCursor);
    }
}
