/*
 * Counts visits to each path per clock hour in the table_analysis_bbs table. recordAnalysis hands
 * the work to a background executor. saveRecord formats the current hour as the duration key,
 * looks for a row with that path and hour, and either raises its count or inserts a new row. A
 * static ReentrantLock wraps the update-or-insert step through acquire and release. Rows map to
 * TabEntry with duration in title, path in link, count in state and aid in order.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.app.MarketApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 按小时统计各路径的访问次数
 */
public class TableAnalysisDao extends BaseDao {
    private static TableAnalysisDao INSTANCE;
    private static final ColumnDef[] columns = new ColumnDef[]{
            ColumnDef.integerColumn("aid", true),
            ColumnDef.textColumn("duration"),
            ColumnDef.textColumn("path"),
            ColumnDef.integerColumn("count")
    };
    /**
     * Taken by acquire and released by release; saveRecord holds it around the update-or-insert
     * step.
     */
    private static final ReentrantLock tableLock = new ReentrantLock();


    @Override
    public Object fromCursor(Cursor cursor) {
        return toAnalysis(cursor);
    }

    @Override
    protected ContentValues toValues(Object val) {
        return buildValues((TabEntry) val);
    }

    private TableAnalysisDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public synchronized static TableAnalysisDao getInstance() {
        if (INSTANCE == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(MarketApplication.getInstance());
            INSTANCE = new TableAnalysisDao(dbHelper);
        }
        return INSTANCE;
    }

    /**
     * Column indexes are not checked here, so the cursor must contain all four columns.
     */
    public TabEntry toAnalysis(Cursor cursor) {
        TabEntry analysis = new TabEntry();
        analysis.setTitle(cursor.getString(cursor.getColumnIndex("duration")));
        analysis.setLink(cursor.getString(cursor.getColumnIndex("path")));
        analysis.setState(cursor.getInt(cursor.getColumnIndex("count")));
        analysis.setOrder(cursor.getInt(cursor.getColumnIndex("aid")));
        return analysis;
    }

    /**
     * aid is not written; only duration, path and count are put.
     */
    protected ContentValues buildValues(TabEntry analysis) {
        ContentValues values = new ContentValues();
        values.put("duration", analysis.getTitle());
        values.put("path", analysis.getLink());
        values.put("count", analysis.getState());
        return values;
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected String getTableName() {
        return "table_analysis_bbs";
    }

    @Override
    public int getVersion() {
        return 30;
    }

    /**
     * 在后台记录一次访问，child为空时只记录group
     */
    public void recordAnalysis(final String group, final String child) {
        // The path is built on the executor thread: group "home" with child "top" gives
        // "home=top", and an empty child gives just "home".
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                String path = group;
                if (!StringUtils.isEmpty(child)) {
                    path = group + "=" + child;
                }

                saveRecord(path);
            }
        });
    }

    private void saveRecord(String path) {
        Logger.logDebug("TableAnalysis:" + path);
        // The "yyyy-MM-dd HH" pattern drops minutes, so every visit within the same hour shares
        // one row per path.
        String sysDate = dateFormat.format(new Date());

        StringBuilder sb = new StringBuilder();
        sb.append(ANALYSIS_KEY_PATH);
        sb.append(" = ");
        // The path is escaped, while the date is quoted by hand because the formatter yields only
        // digits, dashes and a space.
        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(path)));
        sb.append(" and ");
        sb.append(ANALYSIS_KEY_DURATION);
        sb.append(" = ");
        sb.append("'");
        sb.append(sysDate);
        sb.append("'");

        TabEntry analysis = (TabEntry) findFirst(sb.toString());

        acquire();
        if (analysis != null) {
            // The new count is the value read above plus one.
            updateIntField(ANALYSIS_KEY_COUNT, analysis.getState() + 1, sb.toString());
        } else {
            // First visit for this path in this hour creates its row.
            insert(new TabEntry(sysDate, path));
        }
        release();
    }

    public void acquire() {
        tableLock.lock();
    }

    public void release() {
        tableLock.unlock();
    }

    /**
     * Per-instance formatter using the China locale; it produces the hour key compared against the
     * duration column.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA);

    private static final String ANALYSIS_KEY_DURATION = "duration";
    private static final String ANALYSIS_KEY_PATH = "path";
    private static final String ANALYSIS_KEY_COUNT = "count";
}
