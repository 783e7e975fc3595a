/*
 * Maps InstalledAppInfo objects to rows of the "app_manage" table, using one DAO that the first
 * getInstance call binds to the AnzhiDB helper. toValues and fromCursor mirror each other column
 * by column, so every field that is written is read back under the same column name, and toValues
 * never writes _id. fromCursor accepts cursors that carry only some of the columns.
 * deleteByPackages turns a list into a package_name IN(...) clause and passes it to the inherited
 * delete.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.InstalledAppInfo;

import java.util.List;

public class AppManageDao extends BaseDao<InstalledAppInfo>
{

    private static AppManageDao instance;

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static synchronized AppManageDao getInstance(Context context)
    {
        if (instance == null)
        {
            AnzhiDB db = AnzhiDB.getInstance(context);
            instance = new AppManageDao(db);
        }
        return instance;
    }

    /**
     * getColumns returns this array to the base class; _id is the only column that toValues never
     * fills.
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.integerColumn("aid", false, true),
            ColumnDef.textColumn("package_name", false, true),
            ColumnDef.integerColumn("version_code", false, true),
            ColumnDef.textColumn("verson_name", false, true),
            ColumnDef.integerColumn("install_time"),
            ColumnDef.textColumn("app_name", false, false) };

    private AppManageDao(AbstractDBHelper db)
    {
        super(db);
    }

    @Override
    protected ContentValues toValues(InstalledAppInfo t)
    {

        ContentValues values = new ContentValues();

        values.put("aid", t.getAid());

        values.put("package_name", t.getPackageName());

        values.put("version_code", t.getVersionCode());

        values.put("verson_name", t.getVersionName());

        values.put("install_time", t.getInstallTime());

        values.put("app_name", t.getAppName());

        return values;
    }

    @Override
    public InstalledAppInfo fromCursor(Cursor cursor)
    {
        InstalledAppInfo info = new InstalledAppInfo();

        // getColumnIndex gives -1 when the query did not select a column, so each field is set
        // only if its column is present and otherwise keeps the default of a new InstalledAppInfo.
        int aid = cursor.getColumnIndex("aid");

        if (aid != -1)
        {

            info.setAid(cursor.getLong(aid));

        }

        int package_name = cursor.getColumnIndex("package_name");

        if (package_name != -1)
        {

            info.setPackageName(cursor.getString(package_name));

        }

        int version_code = cursor.getColumnIndex("version_code");

        if (version_code != -1)
        {

            info.setVersionCode(cursor.getInt(version_code));

        }

        int verson_name = cursor.getColumnIndex("verson_name");

        if (verson_name != -1)
        {

            info.setVersionName(cursor.getString(verson_name));

        }

        int install_time = cursor.getColumnIndex("install_time");

        if (install_time != -1)
        {

            info.setInstallTime(cursor.getLong(install_time));

        }

        int app_name = cursor.getColumnIndex("app_name");

        if (app_name != -1)
        {

            info.setAppName(cursor.getString(app_name));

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
        return "app_manage";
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

    /**
     * A null or empty list returns 0 before any SQL is built. For the names "a.b" and "c'd" the
     * clause is package_name IN('a.b','c''d'); a repeated name simply appears twice in the list.
     */
    public int deleteByPackages(List<InstalledAppInfo> list)
    {
        if (list == null || list.size() == 0)
        {

            return 0;

        }

        int index = 0;

        int size = list.size();

        StringBuilder sb = new StringBuilder();
        sb.append("package_name");
        sb.append(" IN(");

        for (InstalledAppInfo info : list)
        {

            // quotes are doubled so a package name cannot end the SQL literal
            String packageName = info.getPackageName();
            sb.append('\'');
            // A null name appends the four letters null, so the list gets 'null', which matches
            // only a row holding that text.
            sb.append(packageName == null ? null : packageName.replace("'", "''"));
            sb.append('\'');

            // index counts the entries written so far, so a comma follows every entry but the
            // last: with three entries, commas go after the first and the second.
            index++;

            if (index < size)
            {

                sb.append(',');

            }

            Logger.debug("SoftManage need to delete " + info.getPackageName()
                    + " of version " + info.getVersionCode());

        }

        sb.append(')');

        // Returns whatever the inherited delete gives back for this where clause.
        return delete(sb.toString());
    }

}
