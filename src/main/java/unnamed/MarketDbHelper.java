/*
 * Opens "anzhi.db" at version 5, reports six DAOs as its tables through getTables, and on every
 * open also creates four more tables with fixed SQL. The two upgrade hooks only write a log line.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.TableDownload;

public class MarketDbHelper extends AbstractDBHelper
{
    private static final String DB_NAME = "anzhi.db";

    private static final int VERSION = 5;

    private static MarketDbHelper instance;

    private Context context;

    public MarketDbHelper(Context context)
    {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Creates the helper on the first call and returns that one afterwards. The constructor is
     * public as well, so code that calls it directly gets an instance separate from this one.
     */
    public static MarketDbHelper getInstance(Context context)
    {
        if (MarketDbHelper.instance == null)
        {
            MarketDbHelper.instance = new MarketDbHelper(context);
        }
        return MarketDbHelper.instance;
    }

    @Override
    protected BaseDao<?>[] getTables()
    {
        // TableDownload is handed this helper itself, while the other five DAOs are obtained from
        // the context through their own getInstance methods.
        return new BaseDao<?>[]{ TableDownload.getInstance(this).getDao()
                , FavoritesDao.getInstance(context)
                , PackageAidDao.getInstance(context)
                , PackageSettingDao.getInstance(context)
                , AppManageDao.getInstance(context)
                , SplashLogoDao.getInstance(context) };
    }

    @Override
    protected void beforeUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion)
    {

        Logger.log("onPreUpgrade");

    }

    @Override
    protected void afterUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion)
    {
        Logger.log("onPostUpgrade");
    }

    // The tables GoMarketDataProvider serves besides the ones above (the older Go layer's soft
    // list, favourites, download tasks and messages) are made on open, whichever helper made the
    // file (OldAnzhiDB opens the same file at the same version).
    @Override
    public void onOpen(SQLiteDatabase db) {
        // super.onOpen runs first, so the base class's open handling comes before the extra tables
        // are made.
        super.onOpen(db);
        // IF NOT EXISTS makes each statement do nothing once its table is present, so a table that
        // already exists keeps its columns even if this SQL lists different ones.
        db.execSQL("CREATE TABLE IF NOT EXISTS soft_manage (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid TEXT, "
                + "name TEXT, package_name TEXT, version_name TEXT, author TEXT, state INTEGER, size TEXT, "
                + "version_code INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS soft_favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid INTEGER, "
                + "name TEXT, package_name TEXT, size INTEGER, version_code INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS task_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid TEXT, name TEXT, "
                + "package_name TEXT, version_name TEXT, version_code INTEGER, download_state TEXT, apk_path TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, "
                + "thread_id TEXT, title TEXT, content TEXT, time INTEGER, reply_flag INTEGER, unread_flag INTEGER)");
    }
}
