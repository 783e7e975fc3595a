/*
 * Keeps one row per played game, keyed by package name, in the play_game table, and converts
 * between those rows and RecentGameInfo through the AbstractTable base. getContentValues and
 * getData map the columns, and onUpgrade adds the columns that later schema versions introduced.
 * The query helpers list games newest first by play time. The update and delete helpers build
 * their where clauses by embedding the package name as a quoted SQL literal after escapeQuotes
 * doubles its single quotes.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.RecentGameInfo;

import java.util.List;

/**
 * 正在玩的游戏记录
 */
public class TableRecentGame extends AbstractTable<RecentGameInfo> {
    /**
     * 表名
     */
    private static final String TABLE_NAME = "play_game";
    /**
     * 包名
     */
    public static final String FIELD_PACKAGE_NAME = "package_name";
    /**
     * 最后一次的游戏时间
     */
    public static final String FIELD_TIME = "play_time";
    /**
     * 是否有更新
     */
    public static final String FIELD_IS_UPDATE = "is_update";
    /**
     * 游戏名字
     */
    public static final String FIELD_NAME = "game_name";
    /**
     * 游戏当前的用户名
     */
    public static final String FIELD_USER_NAME = "user_name";

    /**
     * 游戏类型
     */
    public static final String FIELD_GAME_FROM_TYPE = "game_from_type";
    public static final String FIELD_GAME_ISH5 = "game_ish5";
    public static final String FIELD_GAME_LAUNCH_INFO = "game_launch_info";
    public static final String FIELD_GAME_ICON_URL  = "game_icon_url";

    /**
     * The package name is the text primary key, so each game has at most one row and writes
     * address it by package name.
     */
    private Column[] mColumns = new Column[] {
            Column.makeTextPK(FIELD_PACKAGE_NAME),
            Column.makeText(FIELD_NAME),
            Column.makeInteger(FIELD_TIME),
            Column.makeInteger(FIELD_IS_UPDATE),
            Column.makeText(FIELD_USER_NAME),
            Column.makeInteger(FIELD_GAME_FROM_TYPE),
            Column.makeInteger(FIELD_GAME_ISH5),
            Column.makeText(FIELD_GAME_LAUNCH_INFO),
            Column.makeText(FIELD_GAME_ICON_URL)
    };

    public static final int GAMES_COUNT = 100;
    /**
     * Page length used by findRecentGameOrderByTime.
     */
    public static final int PAGE_SIZE = 20;

    private static TableRecentGame sInstance;

    /**
     * Synchronized on the class, so concurrent first calls create a single instance bound to the
     * shared AnzhiDB helper.
     */
    public static synchronized TableRecentGame getInstance(Context context){
        if(sInstance == null){
            AnzhiDB anzhiDB = AnzhiDB.getInstance(context);
            sInstance = new TableRecentGame(anzhiDB);
        }
        return sInstance;
    }

    private TableRecentGame(AbstractDBHelper abstractDBHelper) {
        super(abstractDBHelper);
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
    }

    @Override
    protected int getCreateVersion() {
        return 8;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database below version 19 gets the from-type column with default 1, so existing rows
        // read back as type 1. Below 26 it also gets the H5 flag with default 0, read back as
        // false, and two text columns that read back as null.
        if(oldVersion<19){
            // Throwable is caught and logged, so a failed ALTER, such as one for a column that
            // already exists, never aborts the upgrade. In the second block, a failure skips the
            // statements that follow it.
            try{
                String alterSql = "alter table " + getTableName()+  " add "
                        + FIELD_GAME_FROM_TYPE + " integer not null default 1";
                db.execSQL(alterSql);
            }catch (Throwable e){
                LogUtils.e(e);
            }
        }
        if(oldVersion < 26){
            try{
                String sk_di = "alter table "+getTableName()+ " add "+
                        FIELD_GAME_ISH5 +" integer not null default 0";
                String launch_info = "alter table "+getTableName()+ " add "+
                        FIELD_GAME_LAUNCH_INFO +" text";
                String icon_url = "alter table "+getTableName()+ " add "+
                        FIELD_GAME_ICON_URL +" text";
                db.execSQL(sk_di);
                db.execSQL(launch_info);
                db.execSQL(icon_url);

            }catch (Throwable e){
                LogUtils.e(e);
            }
        }
    }

    /**
     * Missing columns are skipped, leaving RecentGameInfo's defaults. Both flags are true only
     * when the stored value is exactly 1.
     */
    @Override
    public RecentGameInfo getData(Cursor cursor) {
        RecentGameInfo gameInfo = new RecentGameInfo();
        int ci = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
        if(ci != -1){
            gameInfo.setPackageName(cursor.getString(ci));
        }
        ci = cursor.getColumnIndex(FIELD_NAME);
        if(ci != -1){
            gameInfo.setAppName(cursor.getString(ci));
        }
        ci = cursor.getColumnIndex(FIELD_TIME);
        if(ci != -1){
            gameInfo.setLastPlayTime(cursor.getLong(ci));
        }
        ci = cursor.getColumnIndex(FIELD_IS_UPDATE);
        if(ci != -1){
            gameInfo.setIsUpdate(cursor.getInt(ci) == 1);
        }
        ci = cursor.getColumnIndex(FIELD_GAME_FROM_TYPE);
        if(ci != -1){
                gameInfo.setGameFromType(cursor.getInt(ci));
        }
        ci = cursor.getColumnIndex(FIELD_GAME_ISH5);
        if(ci != -1){
            gameInfo.setH5(cursor.getInt(ci)==1);
        }
        ci = cursor.getColumnIndex(FIELD_GAME_LAUNCH_INFO);
        if(ci != -1){
            gameInfo.setLaunchInfoStr(cursor.getString(ci));
        }
        ci = cursor.getColumnIndex(FIELD_GAME_ICON_URL);
        if(ci != -1){
            gameInfo.setIconUrl(cursor.getString(ci));
        }
        return gameInfo;
    }

    @Override
    protected ContentValues getContentValues(RecentGameInfo gameInfo) {
        ContentValues values = new ContentValues();
        values.put(FIELD_PACKAGE_NAME, gameInfo.getPackageName());
        values.put(FIELD_NAME, gameInfo.getAppName());
        values.put(FIELD_TIME, gameInfo.getLastPlayTime());
        // ContentValues and SQLite store these booleans as 1 or 0, matching the == 1 tests in
        // getData.
        values.put(FIELD_IS_UPDATE, gameInfo.isUpdate());
        values.put(FIELD_GAME_FROM_TYPE, gameInfo.getGameFromType());
        values.put(FIELD_GAME_ISH5, gameInfo.isH5());
        values.put(FIELD_GAME_LAUNCH_INFO, gameInfo.getLaunchInfoStr());
        values.put(FIELD_GAME_ICON_URL, gameInfo.getIconUrl());
        return values;
    }

    /**
     * 按游戏时间倒序分页获取玩过的游戏
     */
    public List<RecentGameInfo> findRecentGameOrderByTime(int startNum) {
        // Only rows with a positive play time are paged, newest first, PAGE_SIZE (20) at a time;
        // startNum is passed straight to find.
        return find(FIELD_TIME + ">0", null, null, FIELD_TIME + " desc", PAGE_SIZE, startNum);
    }
    public List<RecentGameInfo> findRecentGameAll(){
        // Unlike the paged query, this has no where clause, so rows with a zero play time are
        // included.
        return find(null, null, null, FIELD_TIME + " desc", -1);
    }

    public int updatePlayTime(String packageName, long time, String userName){
        // Sets play time and user name together on the row for the package; the column names and
        // the two values are given in matching order.
        return set(FIELD_PACKAGE_NAME + " = '" + escapeQuotes(packageName)+"'", new String[]{FIELD_TIME, FIELD_USER_NAME}, time, userName);
    }

    public int updateIsUpdate(String packageName, boolean isUpdate){
        // Stores the flag as 1 or 0 on the row for the package.
        return set(FIELD_IS_UPDATE, isUpdate?1:0, FIELD_PACKAGE_NAME + " = '" + escapeQuotes(packageName)+"'");
    }

    public int reomveRecentGame(String packageName){
        return remove(FIELD_PACKAGE_NAME + " = '" + escapeQuotes(packageName)+"'");
    }

    public int updateUserName(String packageName, String userName){
        String where = FIELD_PACKAGE_NAME + " = '" + escapeQuotes(packageName)+"'";
        LogUtils.e(where);

        return set(FIELD_USER_NAME, userName, where);
    }

    // 转义单引号，使其能安全地放入 SQL 字符串字面量
    private static String escapeQuotes(String value) {
        // Doubling quotes turns a name such as a'b into a''b, which SQLite reads as a'b inside the
        // quoted literal. A null name stays null, and the callers' string concatenation then puts
        // the text null into the clause.
        return value == null ? null : value.replace("'", "''");
    }
}
