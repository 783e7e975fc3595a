/*
 * Counts how often each path is reported within each clock hour, with one row per path and hour.
 * The public analysis calls only queue work on a background executor. analysisInner then formats
 * the current hour, looks for a row with the same path and hour, and either adds one to its count
 * or inserts a new row. The write is made while holding a static ReentrantLock, which lock and
 * unlock also expose to other callers. A single instance is built lazily on the application's
 * database helper.
 */
package com.priravan.market.persist.db.zhiyoo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.zhiyoo.AnalysisInfo;
import com.priravan.market.persist.db.AnzhiDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class TableAnalysis extends AbstractTable<AnalysisInfo> {

    private static final String TABLE_NAME = "table_analysis_bbs";

    private static final String FIELD_ID = "aid";

    private static final String FIELD_DURATION = "duration";

    private static final String FIELD_PATH = "path";

    private static final String FIELD_COUNT = "count";

    /**
     * aid is an auto-assigned key. getContentValues leaves it out, so new rows get their id from
     * SQLite.
     */
    private static final Column[] mColumn = new Column[] {
        Column.makeIntegerPK(FIELD_ID, true),
        Column.makeText(FIELD_DURATION),
        Column.makeText(FIELD_PATH),
        Column.makeInteger(FIELD_COUNT),
    };

    private static TableAnalysis mInstance;

    /**
     * The lock is static, so it is shared by everything that uses this table.
     */
    private static final ReentrantLock sLock = new ReentrantLock();

    /**
     * The pattern stops at the hour, so all calls within the same hour produce the same duration
     * text and fall into the same row.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH",
        Locale.CHINA);

    private TableAnalysis(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public synchronized static TableAnalysis getInstance() {
        AnzhiDB dbHelper;
        if (mInstance == null) {
            dbHelper = AnzhiDB.getInstance(MarketApplication.getApplication());
            mInstance = new TableAnalysis(dbHelper);
        }
        return mInstance;
    }

    @Override
    public AnalysisInfo getData(Cursor cursor) {
        AnalysisInfo info = new AnalysisInfo();
        // getColumnIndex results are used without a -1 check, so the cursor must contain all four
        // columns.
        info.setDuration(cursor.getString(cursor.getColumnIndex(FIELD_DURATION)));
        info.setPath(cursor.getString(cursor.getColumnIndex(FIELD_PATH)));
        info.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_COUNT)));
        info.setId(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
        return info;
    }

    @Override
    protected ContentValues getContentValues(AnalysisInfo analysisInfo) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_DURATION, analysisInfo.getDuration());
        cv.put(FIELD_PATH, analysisInfo.getPath());
        cv.put(FIELD_COUNT, analysisInfo.getCount());
        return cv;
    }

    @Override
    protected Column[] getColumns() {
        return mColumn;
    }

    @Override
    protected int getCreateVersion() {
        return 30;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 统计路径：当前小时内未记录过则新增一条，记录过则count加1。不带额外参数
     */
    public void analysis(final String path) {
        // Returns at once. The row is read and written later on the executor's thread, so the
        // count may not be updated yet when this returns.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                analysisInner(path);
            }
        });

    }

    /**
     * 带额外参数，额外参数非空时以 path=extra 的形式记录
     */
    public void analysis(final String path, final String extra) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // For example, path "home" with extra "tab2" is recorded as "home=tab2". An extra
                // that StringUtils.isEmpty treats as empty records plain "home".
                analysisInner(StringUtils.isEmpty(extra) ? path : path + "=" + extra);
            }
        });

    }

    private void analysisInner(String path) {
        LogUtils.d("TableAnalysis:" + path);
        String hour = mDateFormat.format(new Date());
        // 转义单引号，避免拼接的SQL语句出错
        String escapedPath = path == null ? null : path.replace("'", "''");

        // Builds path = '<escaped path>' and duration = '<hour>'. The same text is reused as the
        // selector for the count update.
        StringBuilder where = new StringBuilder();
        where.append(FIELD_PATH).append(" = '").append(escapedPath).append("'")
            .append(" and ").append(FIELD_DURATION).append(" = '").append(hour).append("'");
        // The lookup runs before the lock is taken. Only the update or insert below happens while
        // the lock is held.
        AnalysisInfo info = findOne(where.toString());
        lock();
        // An existing row is raised by one, for example from a count of 4 to 5. Otherwise a new
        // row is added for this hour and the unescaped path.
        if (info != null) {
            set(FIELD_COUNT, info.getCount() + 1,where.toString());
        } else {
            add(new AnalysisInfo(hour, path));
        }
        unlock();
    }

    /**
     * ReentrantLock requires each lock() to be matched by unlock() on the same thread. Outside
     * code that takes this lock blocks analysisInner's write until it releases the lock.
     */
    public void lock() {
        sLock.lock();
    }

    public void unlock() {
        sLock.unlock();
    }
}
