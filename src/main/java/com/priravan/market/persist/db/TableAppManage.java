/*
 * Records installed apps, each with an aid, a package name, a version code and name, an install
 * time and an app name, in the app_manage table of the AnzhiDB database. getContentValues and
 * getData map between rows and InstalledAppInfo. deleteSoftManage removes every row whose package
 * name matches an app in a given list, using one IN query passed to the base class's remove.
 * getInstance creates a single instance on first use.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.InstalledAppInfo;

import java.util.List;

public class TableAppManage extends AbstractTable<InstalledAppInfo> {

    private static final String TABLE_NAME = "app_manage";

    public static final String FIELD_ID = "_id";

    public static final String FIELD_AID = "aid";

    public static final String FIELD_PACKAGE_NAME = "package_name";

    public static final String FIELD_VERSION_CODE = "version_code";

    public static final String FIELD_VERSION_NAME = "verson_name";

    public static final String FIELD_INSTALL_TIME = "install_time";

    public static final String FIELD_APP_NAME = "app_name";

    private Column[] mColumn = new Column[] {
            Column.makeIntegerPK(FIELD_ID, true),
            Column.makeInteger(FIELD_AID, false, true),
            Column.makeText(FIELD_PACKAGE_NAME, false, true),
            Column.makeInteger(FIELD_VERSION_CODE, false, true),
            Column.makeText(FIELD_VERSION_NAME, false, true),
            Column.makeInteger(FIELD_INSTALL_TIME),
            Column.makeText(FIELD_APP_NAME, false, false)
    };

    private static TableAppManage sInstance;

    /**
     * synchronized so that concurrent first calls end up sharing one instance built from the
     * AnzhiDB helper.
     */
    public static synchronized TableAppManage getInstance(Context context) {
        if (sInstance == null) {
            AnzhiDB anzhiDB = AnzhiDB.getInstance(context);
            sInstance = new TableAppManage(anzhiDB);
        }
        return sInstance;
    }


    /**
     * Returns 0 without calling remove when the list is null or empty; otherwise it returns what
     * remove reports for the built where clause. Two apps with packages com.a and com.b give
     * package_name IN('com.a','com.b'). A package listed twice is simply repeated inside the
     * parentheses and matches the same rows.
     */
    public int deleteSoftManage(List<InstalledAppInfo> softInfos) {

        if (softInfos == null || softInfos.size() == 0) {
            return 0;
        }
        int size = softInfos.size();
        StringBuilder where = new StringBuilder();
        int i = 0;
        where.append(TableAppManage.FIELD_PACKAGE_NAME);
        where.append(" IN(");
        for (InstalledAppInfo softInfo : softInfos) {
            // quoted and escaped SQL literal
            where.append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getPackageName())));
            // i counts the items written so far, so a comma follows every item except the last.
            // With size 2, the first pass gives 1 < 2 and adds a comma; the second gives 2 and
            // adds none.
            if (++i < size) {
                where.append(',');
            }
            // Each app is logged while the clause is built, before the delete runs.
            LogUtils.d("SoftManage need to delete " + softInfo.getPackageName() + " of version "
                        + softInfo.getAppVersionCode());
        }
        where.append(')');
        return remove(where.toString());
    }

    private TableAppManage(AbstractDBHelper helper) {
        super(helper);
    }

    @Override
    protected int getCreateVersion() {
        return 1;
    }

    @Override
    protected Column[] getColumns() {
        return mColumn;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected ContentValues getContentValues(InstalledAppInfo info) {

        // _id is not put, so writing these values never sets the row key from the model.
        ContentValues values = new ContentValues();
        values.put(FIELD_AID, info.getAid());
        values.put(FIELD_PACKAGE_NAME, info.getPackageName());
        values.put(FIELD_VERSION_CODE, info.getAppVersionCode());
        values.put(FIELD_VERSION_NAME, info.getAppVersionName());
        values.put(FIELD_INSTALL_TIME, info.getCreateTime());
        values.put(FIELD_APP_NAME, info.getAppName());
        return values;
    }

    @Override
    public InstalledAppInfo getData(Cursor cursor) {
        InstalledAppInfo result = new InstalledAppInfo();

        // Each field is set only when the cursor has its column. aid and install_time are read as
        // longs, and install_time fills createTime.
        int colIndex = cursor.getColumnIndex(FIELD_AID);
        if (colIndex != -1) {
            result.setAid(cursor.getLong(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
        if (colIndex != -1) {
            result.setPackageName(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_VERSION_CODE);
        if (colIndex != -1) {
            result.setAppVersionCode(cursor.getInt(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_VERSION_NAME);
        if (colIndex != -1) {
            result.setAppVersionName(cursor.getString(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_INSTALL_TIME);
        if (colIndex != -1) {
            result.setCreateTime(cursor.getLong(colIndex));
        }

        colIndex = cursor.getColumnIndex(FIELD_APP_NAME);
        if(colIndex != -1){
            result.setAppName(cursor.getString(colIndex));
        }

        return result;
    }
}
