package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.TableDownload;

/**
 * Database helper for "anzhi.db"; getTables lists the tables this file holds.
 */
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
     * Lazily creates one shared helper; the method is not synchronized, so two threads calling it
     * at once can each construct one.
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
        // DownloadDao2 is handed this helper directly, while the other tables are fetched by
        // Context.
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

}
