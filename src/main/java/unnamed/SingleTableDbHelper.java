/*
 * Keeps one shared helper for a separate database file at version 1, whose only table DAO is
 * SoftDetailDao; both upgrade hooks do nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * 单表sqllite帮助类实现
 */
public class SingleTableDbHelper extends AbstractDBHelper {

  private static SingleTableDbHelper instance;

  private Context context;

  private SingleTableDbHelper(Context context) {
    super(context, "1401095385.db", null, 1);
    this.context = context;
  }

  /**
   * Being synchronized, concurrent first calls build only one instance, and the context from that
   * first call is the one kept.
   */
  public synchronized static SingleTableDbHelper getInstance(Context context) {
    if (instance == null) {
      instance = new SingleTableDbHelper(context);
    }
    return instance;
  }

  @Override
  protected BaseDao<?>[] getTables() {
    return new BaseDao[] { SoftDetailDao.getInstance(context) };
  }

  @Override
  protected void beforeUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
  }

  @Override
  protected void afterUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
  }
}
