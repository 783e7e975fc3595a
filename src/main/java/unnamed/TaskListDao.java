/*
 * Maps AppRecord objects to the "task_list" table of AssetDbHelper's database, which names this
 * DAO as its only table; the DAO's first getInstance call asks that helper for its singleton. This
 * table lives in a different file from the task_list that MarketDbHelper.onOpen creates in
 * anzhi.db, and the two tables have different columns. toValues fills seventeen columns from
 * AppRecord getters, and fromCursor reads the same seventeen back into the matching setters. _id
 * is the eighteenth column and is never written.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class TaskListDao extends BaseDao<AppRecord>
{

    private static TaskListDao instance;

    public static synchronized TaskListDao getInstance(Context context)
    {
        if (instance == null)
        {
            AssetDbHelper db = AssetDbHelper.getInstance(context);
            instance = new TaskListDao(db);
        }
        return instance;
    }

    /**
     * getColumns returns this array. Several columns hold fields unlike their names, so a column
     * name alone does not show which AppRecord field a stored value belongs to.
     */
    private ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("_id", true),
            ColumnDef.textColumn("aid", false, true),
            ColumnDef.textColumn("name", false, true),
            ColumnDef.textColumn("package_name", false, true),
            ColumnDef.textColumn("_icon"),
            ColumnDef.textColumn("_icon_gif"),
            ColumnDef.textColumn("author"),
            ColumnDef.textColumn("version_name", false, true),
            ColumnDef.integerColumn("size"),
            ColumnDef.integerColumn("version_code", false, true),
            ColumnDef.integerColumn("is_historical_version", false, true, 0),
            ColumnDef.integerColumn("download_queue_time"),
            ColumnDef.textColumn("download_state"),
            ColumnDef.textColumn("is_task_queue"),
            ColumnDef.integerColumn("queue_num"),
            ColumnDef.integerColumn("queue_no"),
            ColumnDef.integerColumn("task_type"),
            ColumnDef.textColumn("has_comment") };

    private TaskListDao(AbstractDBHelper db)
    {
        super(db);
    }

    @Override
    protected ContentValues toValues(AppRecord t)
    {

        ContentValues values = new ContentValues();

        // Each put here is undone by exactly one setter in fromCursor: aid holds the create time,
        // size the version code, version_code the status, version_name the icon URL, _icon the
        // version name and has_comment the author. Renaming or retyping a column means changing
        // both methods together.
        values.put("aid", t.getCreateTime());

        values.put("author", t.getApkUrl());

        values.put("download_queue_time", t.getDownloadCount());

        values.put("download_state", t.getReason());

        values.put("has_comment", t.getAuthor());

        values.put("_icon", t.getVersionName());

        values.put("_icon_gif", t.getMd5());

        values.put("is_task_queue", t.getCategory());

        values.put("name", t.getName());

        values.put("package_name", t.getPkg());

        values.put("queue_no", t.getScore());

        values.put("queue_num", t.getRatingCount());

        values.put("size", t.getVersionCode());

        values.put("task_type", t.getRating());

        values.put("version_code", t.getStatus());

        values.put("version_name", t.getIconUrl());

        // is_historical_version stores the progress value; its column entry carries a fourth
        // argument of 0.
        values.put("is_historical_version", t.getProgress());

        return values;
    }

    @Override
    public AppRecord fromCursor(Cursor cursor)
    {
        // Every field is guarded by a -1 check, so a query that selects only some columns yields
        // an AppRecord whose other fields keep the defaults of a new object.
        AppRecord info = new AppRecord();

        int aid = cursor.getColumnIndex("aid");

        if (aid != -1)
        {

            // The create time and the download count are read with getLong; the other numeric
            // fields use getInt.
            info.setCreateTime(cursor.getLong(aid));

        }

        int author = cursor.getColumnIndex("author");

        if (author != -1)
        {

            info.setApkUrl(cursor.getString(author));

        }

        int download_queue_time = cursor.getColumnIndex("download_queue_time");

        if (download_queue_time != -1)
        {

            info.setDownloadCount(cursor.getLong(download_queue_time));

        }

        int download_state = cursor.getColumnIndex("download_state");

        if (download_state != -1)
        {

            info.setReason(cursor.getString(download_state));

        }

        int has_comment = cursor.getColumnIndex("has_comment");

        if (has_comment != -1)
        {

            info.setAuthor(cursor.getString(has_comment));

        }

        int _icon = cursor.getColumnIndex("_icon");

        if (_icon != -1)
        {

            info.setVersionName(cursor.getString(_icon));

        }

        int _icon_gif = cursor.getColumnIndex("_icon_gif");

        if (_icon_gif != -1)
        {

            info.setMd5(cursor.getString(_icon_gif));

        }

        int is_task_queue = cursor.getColumnIndex("is_task_queue");

        if (is_task_queue != -1)
        {

            info.setCategory(cursor.getString(is_task_queue));

        }

        int name = cursor.getColumnIndex("name");

        if (name != -1)
        {

            info.setName(cursor.getString(name));

        }

        int package_name = cursor.getColumnIndex("package_name");

        if (package_name != -1)
        {

            info.setPkg(cursor.getString(package_name));

        }

        int queue_no = cursor.getColumnIndex("queue_no");

        if (queue_no != -1)
        {

            info.setScore(cursor.getInt(queue_no));

        }

        int queue_num = cursor.getColumnIndex("queue_num");

        if (queue_num != -1)
        {

            info.setRatingCount(cursor.getInt(queue_num));

        }

        int size = cursor.getColumnIndex("size");

        if (size != -1)
        {

            info.setVersionCode(cursor.getInt(size));

        }

        int task_type = cursor.getColumnIndex("task_type");

        if (task_type != -1)
        {

            info.setRating(cursor.getInt(task_type));

        }

        int version_code = cursor.getColumnIndex("version_code");

        if (version_code != -1)
        {

            info.setStatus(cursor.getInt(version_code));

        }

        int is_historical_version = cursor
                .getColumnIndex("is_historical_version");

        if (is_historical_version != -1)
        {

            info.setProgress(cursor.getInt(is_historical_version));

        }

        int version_name = cursor.getColumnIndex("version_name");

        if (version_name != -1)
        {

            info.setIconUrl(cursor.getString(version_name));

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
        return "task_list";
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
