/*
 * Persists ShowConfig objects in the "downloads" table of DownloadDbHelper's database, which in
 * turn lists this DAO as its only table. toValues writes twenty ShowConfig fields into twenty
 * columns whose names mostly do not match the field names. fromCursor reads each column back into
 * the same field, so a value survives a round trip only while both methods keep the same pairing.
 * _id is declared but never written, and getInstance creates the single DAO on first use.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class DownloadDao extends BaseDao<ShowConfig>
{

    private static DownloadDao instance;

    /**
     * This is the same helper singleton whose getTables returns this DAO, so each class reaches
     * the other through its getInstance method.
     */
    public static synchronized DownloadDao getInstance(Context context)
    {
        if (instance == null)
        {

            DownloadDbHelper db = DownloadDbHelper.getInstance(context);
            instance = new DownloadDao(db);
        }
        return instance;
    }

    /**
     * getColumns returns this array; current_part is the only entry given a fourth argument, -1.
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.integerColumn("soft_id"),
            ColumnDef.textColumn("uid"),
            ColumnDef.textColumn("download_url"),
            ColumnDef.textColumn("apk_path"),
            ColumnDef.textColumn("mimetype"),
            ColumnDef.integerColumn("status"),
            ColumnDef.integerColumn("total_bytes"),
            ColumnDef.integerColumn("current_bytes"),
            ColumnDef.integerColumn("range_from"),
            ColumnDef.integerColumn("range_to"),
            ColumnDef.textColumn("title"),
            ColumnDef.textColumn("package_name"),
            ColumnDef.integerColumn("version_code", false, true),
            ColumnDef.textColumn("_icon"),
            ColumnDef.textColumn("author"),
            ColumnDef.textColumn("has_comment"),
            ColumnDef.integerColumn("task_type"),
            ColumnDef.textColumn("multipart_url"),
            ColumnDef.integerColumn("part_size"),
            ColumnDef.integerColumn("current_part", false, true, -1) };

    private DownloadDao(AbstractDBHelper db)
    {
        super(db);
    }

    @Override
    protected ContentValues toValues(ShowConfig t)
    {

        ContentValues values = new ContentValues();

        // soft_id carries the start time; fromCursor reads it back with getLong, so the full long
        // value returns.
        values.put("soft_id", t.getStartTime());

        values.put("uid", t.getType());

        values.put("download_url", t.getImageUrl());

        values.put("apk_path", t.getWapUrl());

        values.put("mimetype", t.getDesc());

        values.put("status", t.getSort());

        values.put("total_bytes", t.getCount());

        values.put("current_bytes", t.getWidth());

        values.put("range_from", t.getHeight());

        values.put("range_to", t.getFlag());

        values.put("title", t.getTag());

        // The icon URL is stored under package_name and the title under _icon, so a query that
        // filters by either column name is matching these fields.
        values.put("package_name", t.getIconUrl());

        values.put("version_code", t.getVersionCode());

        values.put("_icon", t.getTitle());

        values.put("author", t.getUrl());

        values.put("has_comment", t.getLabel());

        values.put("task_type", t.getPosition());

        values.put("multipart_url", t.getExtra());

        values.put("part_size", t.getState());

        // current_part takes getLimit, which fromCursor loads back into setLimit.
        values.put("current_part", t.getLimit());

        return values;
    }

    @Override
    public ShowConfig fromCursor(Cursor cursor)
    {
        // No index is checked against -1, so the cursor must select all twenty mapped columns;
        // soft_id is the only column read with getLong, and the other numeric fields use getInt.
        ShowConfig info = new ShowConfig();

        info.setStartTime(cursor.getLong(cursor.getColumnIndex("soft_id")));

        info.setType(cursor.getInt(cursor.getColumnIndex("uid")));

        info.setImageUrl(cursor.getString(cursor
                .getColumnIndex("download_url")));

        info.setWapUrl(cursor.getString(cursor
                .getColumnIndex("apk_path")));

        info.setDesc(cursor.getString(cursor
                .getColumnIndex("mimetype")));

        info.setSort(cursor.getInt(cursor.getColumnIndex("status")));

        info.setCount(cursor.getInt(cursor
                .getColumnIndex("total_bytes")));

        info.setWidth(cursor.getInt(cursor
                .getColumnIndex("current_bytes")));

        info.setHeight(cursor.getInt(cursor
                .getColumnIndex("range_from")));

        info.setFlag(cursor.getInt(cursor.getColumnIndex("range_to")));

        info.setTag(cursor.getString(cursor.getColumnIndex("title")));

        info.setIconUrl(
                cursor.getString(cursor.getColumnIndex("package_name")));

        info.setVersionCode(
                cursor.getInt(cursor.getColumnIndex("version_code")));

        info.setTitle(cursor.getString(cursor.getColumnIndex("_icon")));

        info.setUrl(cursor.getString(cursor.getColumnIndex("author")));

        info.setLabel(
                cursor.getString(cursor.getColumnIndex("has_comment")));

        info.setPosition(
                cursor.getInt(cursor.getColumnIndex("task_type")));

        info.setExtra(
                cursor.getString(cursor.getColumnIndex("multipart_url")));

        info.setState(
                cursor.getInt(cursor.getColumnIndex("part_size")));

        info.setLimit(
                cursor.getInt(cursor.getColumnIndex("current_part")));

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
        return "downloads";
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

}
