/*
 * Maps SoftLimitTaskInfo records to and from rows of one SQLite table through the AbstractTable
 * base class. getContentValues flattens a record into column values for writes, getData rebuilds a
 * record from a cursor row, and getColumns supplies the schema the base class works from. One
 * lazily created instance wraps the shared database helper and is reused on every getInstance
 * call. onUpgrade is empty, so a database version change leaves this table's rows as they are.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.market.model.SoftLimitTaskInfo;

public class TableWellChoosenSubLimit extends AbstractTable<SoftLimitTaskInfo>  {

    private static final String TABLE_NAME = "well_choosen_soft_limit_task";
    private static final String FIELD_LIMIT = "num_limit";
    private static final String FIELD_TYPE_LIMIT = "type_limit";
    public static final String FIELD_PARENT_PKG_NAME = "parent_pkg_name";
    private static final String FIELD_APP_NAME = "app_name";
    /**
     * _id is the auto-assigned key and getContentValues never fills it, so SQLite picks it on
     * insert. num_limit is declared through the longer factory, with 0 as its last argument.
     */
    private Column[] columns = new Column[]{
            Column.makeIntegerPK("_id", true),
            Column.makeInteger("aid"),
            Column.makeText("pkg_name"),
            Column.makeInteger("version"),
            Column.makeInteger("soft_type"),
            Column.makeText("download_time"),
            Column.makeText("install_time"),
            Column.makeText("first_open_time"),
            Column.makeText(FIELD_PARENT_PKG_NAME),
            Column.makeInteger(FIELD_TYPE_LIMIT),
            Column.makeInteger(FIELD_LIMIT, false, true, 0),
            Column.makeText(FIELD_APP_NAME)
    };

    private static TableWellChoosenSubLimit mInstance;

    private TableWellChoosenSubLimit(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The first call builds the instance on the shared helper for ctx, and later calls return that
     * cached object. TABLE_NAME is a compile-time string constant, so every caller synchronizes on
     * the same interned object.
     */
    public static TableWellChoosenSubLimit getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (TABLE_NAME) {
                mInstance = new TableWellChoosenSubLimit(AnzhiDB.getInstance(ctx));
            }
        }
        return mInstance;
    }

    @Override
    protected int getCreateVersion() {
        return 25;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        return columns;
    }

    @Override
    protected ContentValues getContentValues(SoftLimitTaskInfo softLimitTaskInfo) {
        // Every mapped field except _id is written here, so an update built from these values
        // never changes a row's key.
        ContentValues contentValues = new ContentValues();
        contentValues.put("aid", softLimitTaskInfo.getAid());
        contentValues.put("pkg_name", softLimitTaskInfo.getPkgName());
        contentValues.put("soft_type", softLimitTaskInfo.getSoftType());
        contentValues.put("download_time", softLimitTaskInfo.getDownloadTime());
        contentValues.put("install_time", softLimitTaskInfo.getInstallTime());
        contentValues.put("first_open_time", softLimitTaskInfo.getFirstOpenTime());

        contentValues.put("version", softLimitTaskInfo.getVersion());
        contentValues.put(FIELD_PARENT_PKG_NAME, softLimitTaskInfo.getParentPkg());
        contentValues.put(FIELD_TYPE_LIMIT, softLimitTaskInfo.getTypeLimit());
        contentValues.put(FIELD_LIMIT, softLimitTaskInfo.getLimit());
        contentValues.put(FIELD_APP_NAME, softLimitTaskInfo.getAppName());

        return contentValues;
    }

    @Override
    public SoftLimitTaskInfo getData(Cursor cursor) {
        // Each column is looked up by name and read only when the cursor has it, since
        // getColumnIndex gives -1 for a missing column. A query that selects only some columns
        // therefore leaves the other fields at the defaults of a new SoftLimitTaskInfo instead of
        // throwing.
        int index;
        SoftLimitTaskInfo softLimitTaskInfo = new SoftLimitTaskInfo();
        index = cursor.getColumnIndex("aid");
        if (index != -1) {
            softLimitTaskInfo.setAid(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("pkg_name");
        if (index != -1) {
            softLimitTaskInfo.setPkgName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("soft_type");
        if (index != -1) {
            softLimitTaskInfo.setSoftType(cursor.getInt(index));
        }

        // The three time columns are declared TEXT but are read with getLong. SQLite converts
        // numeric text when it is read, so a stored "1500" comes back as 1500.
        index = cursor.getColumnIndex("download_time");
        if (index != -1) {
            softLimitTaskInfo.setDownloadTime(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("install_time");
        if (index != -1) {
            softLimitTaskInfo.setInstallTime(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("first_open_time");
        if (index != -1) {
            softLimitTaskInfo.setFirstOpenTime(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("version");
        if (index != -1) {
            softLimitTaskInfo.setVersion(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(FIELD_PARENT_PKG_NAME);
        if (index != -1) {
            softLimitTaskInfo.setParentPkg(cursor.getString(index));
        }

        index = cursor.getColumnIndex(FIELD_TYPE_LIMIT);
        if (index != -1) {
            softLimitTaskInfo.setTypeLimit(cursor.getInt(index));
        }

        // num_limit is read as a long. A row inserted without a value for it carries the column's
        // declared default.
        index = cursor.getColumnIndex(FIELD_LIMIT);
        if (index != -1) {
            softLimitTaskInfo.setLimit(cursor.getLong(index));
        }

        index = cursor.getColumnIndex(FIELD_APP_NAME);
        if (index != -1) {
            softLimitTaskInfo.setAppName(cursor.getString(index));
        }

        return softLimitTaskInfo;
    }

    /**
     * There are no migration steps, so a version change adds and changes no columns here.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
