/*
 * Opens "ralrenex_asset.db" at version 5 through one helper, created on the first getInstance
 * call, and reports TaskListDao as its table. TaskListDao's own getInstance asks back for this
 * same helper. Both upgrade hooks are empty.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * Helper for "ralrenex_asset.db", holding only the task list table.
 */
public class AssetDbHelper extends AbstractDBHelper
{

    private static final String DB_NAME = "ralrenex_asset.db";

    private static int VERSION = 5;

    private static AssetDbHelper instance;

    /**
     * The first caller's context, kept so that getTables can fetch the DAO with it.
     */
    private Context context;

    private AssetDbHelper(Context context)
    {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    public static synchronized AssetDbHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AssetDbHelper(context);
        }
        return instance;
    }

    @Override
    protected BaseDao<?>[] getTables()
    {
        return new BaseDao<?>[]{ TaskListDao.getInstance(context) };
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
