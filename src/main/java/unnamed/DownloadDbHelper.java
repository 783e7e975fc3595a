/*
 * Creates one helper at version 4 on the first getInstance call and lists DownloadDao as its only
 * table; DownloadDao.getInstance asks back for this same singleton. Both upgrade hooks are empty.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * Helper for "ralrenex_download.db", which holds only the downloads table.
 */
public class DownloadDbHelper extends AbstractDBHelper
{

    private static final String DB_NAME = "ralrenex_download.db";

    private static final int VERSION = 4;

    private static DownloadDbHelper instance;

    /**
     * The first caller's context, reused by getTables.
     */
    private Context context;

    private DownloadDbHelper(Context context)
    {
        super(context, DB_NAME, null, VERSION);

        this.context = context;

    }

    public static synchronized DownloadDbHelper getInstance(Context context)
    {
        if (instance == null)
        {

            instance = new DownloadDbHelper(context);

        }

        return instance;
    }

    @Override
    protected BaseDao<?>[] getTables()
    {
        return new BaseDao<?>[]{ DownloadDao.getInstance(context) };
    }

    @Override
    protected void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    @Override
    protected void afterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

}
