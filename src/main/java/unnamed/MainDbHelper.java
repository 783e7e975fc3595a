/*
 * Builds one shared helper for the app's main database file at schema version 49 and lists the
 * table DAOs it manages. Callers reach it through getInstance, which creates it on the first call
 * and reuses it afterwards. The upgrade hooks only write a log line before and after an upgrade.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * 主数据库帮助类，注册应用的各个数据表。
 */
public class MainDbHelper extends AbstractDBHelper {

  private static MainDbHelper instance;

  /**
   * Kept so that getTables can pass it to each DAO's getInstance.
   */
  private Context context;

  private MainDbHelper(Context context) {
    super(context, "anzhi_new.db", null, 49);
    this.context = context;
  }

  /**
   * Only the first call's context is used; later calls return the existing instance and ignore
   * their argument.
   */
  public static MainDbHelper getInstance(Context context) {
    if (instance == null) {
      instance = new MainDbHelper(context);
    }
    return instance;
  }

  @Override
  protected BaseDao<?>[] getTables() {
    // DownloadDao2 receives this helper itself rather than the context, and TableAnalysisDao takes
    // no argument; every other DAO gets the stored context.
    return new BaseDao[] {
        DownloadDao2.getInstance(this),
        FavoritesDao.getInstance(context),
        AppFollowDao.getInstance(context),
        PackageAidDao.getInstance(context),
        ForumFollowDao.getInstance(context),
        PackageSettingDao.getInstance(context),
        AppManageDao.getInstance(context),
        SplashLogoDao.getInstance(context),
        HideDownloadDao.getInstance(context),
        BookshelfDao.getInstance(context),
        PopupAdDao.getInstance(context),
        BannerDao.getInstance(context),
        GiftDao.getInstance(context),
        GameRecentDao.getInstance(context),
        LoginHistoryDao.getInstance(context),
        TaskDownsoftDao.getInstance(context),
        SoftTaskDao.getInstance(context),
        HighOpinionDao.getInstance(context),
        HistoryForumDao.getInstance(context),
        PostLoadedDao.getInstance(context),
        LaunchPageChangeDao.getInstance(context),
        SoftLimitTaskDao.getInstance(context),
        ColumnDao.getInstance(context),
        TableAnalysisDao.getInstance()
    };
  }

  @Override
  protected void beforeUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Logger.log("onPreUpgrade");
  }

  @Override
  protected void afterUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Logger.log("onPostUpgrade");
  }
}
