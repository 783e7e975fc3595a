/*
 * Stores followed apps as rows of aid and package_name in the "app_follows" table of the shared
 * AnzhiDB helper, with FollowsInfo as the row object. The base class uses getColumns and
 * getTableName, and its toValues(Object) and fromCursor calls cast and pass to the typed toValues
 * and readCursor. onUpgrade is empty, so this class runs no migration steps.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.FollowsInfo;

public class AppFollowDao extends BaseDao {
    /**
     * Public and static, so one object is shared across the app. getInstance builds it only while
     * this is null, so the Context passed on later calls is ignored.
     */
    public static AppFollowDao instance;

    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id",     true ),
            ColumnDef.integerColumn("aid", false, true).setPrimary(true),
            ColumnDef.textColumn("package_name", false, true)
    };

    private AppFollowDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized AppFollowDao getInstance(Context context) {
        if(instance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(context);
            instance = new AppFollowDao(dbHelper);
        }
        return instance;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public int getVersion() {
        return 19;
    }

    @Override
    protected String getTableName() {
        return "app_follows";
    }

    /**
     * A column missing from the cursor's projection gives index -1 and is skipped, which leaves
     * that FollowsInfo field at its default.
     */
    public FollowsInfo readCursor(Cursor cursor) {
        FollowsInfo info = new FollowsInfo();
        final int aidIndex = cursor.getColumnIndex("aid");
        if(aidIndex != -1) {
            info.setAid(cursor.getLong(aidIndex));
        }
        final int pkgIndex = cursor.getColumnIndex("package_name");
        if(pkgIndex != -1) {
            info.setPackageName(cursor.getString(pkgIndex));
        }

        return info;
    }

    /**
     * Only aid and package_name are put; _id is never written from here.
     */
    protected ContentValues toValues(FollowsInfo info) {
        ContentValues values = new ContentValues();
        values.put("aid", info.getAppId());
        values.put("package_name", info.getPackageName());
        return values;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected ContentValues toValues(Object aObject) {
        return toValues((FollowsInfo) aObject);
    }

    @Override
    public Object fromCursor(Cursor aCursor) {
        return readCursor(aCursor);
    }
}
