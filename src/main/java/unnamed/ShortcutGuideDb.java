/*
 * SQLite helper for a one-table database, prompt_info, keyed by gameId, with columns lastTime and
 * count. It maps rows to and from PromptInfo. Each method opens the database and closes it before
 * returning. Errors inside the try are logged and swallowed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 用于记录引导弹框弹出情况。
 */
public class ShortcutGuideDb extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "cmgame_shortcut_guide.db";
    private static final int DATABASE_VERSION = 1;

    public ShortcutGuideDb(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // gameId is the primary key, so each game has at most one row and replace overwrites it.
        db.execSQL("CREATE TABLE IF NOT EXISTS prompt_info(gameId VARCHAR(64) PRIMARY KEY, lastTime TIMESTAMP, count INTEGER)");
    }

    /**
     * The schema has a single version; raising DATABASE_VERSION would run this empty method and
     * change nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Returns null when the game has no row or when the query fails; with the primary key, the
     * first row is the only one.
     */
    public PromptInfo queryByGameId(String gameId) {
        PromptInfo promptInfo = null;
        String[] columns = new String[]{"gameId", "lastTime", "count"};
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getReadableDatabase();
            cursor = db.query("prompt_info", columns, "gameId=?", new String[]{gameId}, null, null, null);
            if (cursor.moveToFirst()) {
                promptInfo = new PromptInfo();
                promptInfo.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
                promptInfo.setLastTime(cursor.getLong(cursor.getColumnIndex("lastTime")));
                promptInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
            }
        } catch (Exception e) {
            GameLog.error("GameShortcutSQLite", "queryWithGameId \u5f02\u5e38", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return promptInfo;
    }

    public void savePromptInfo(@NonNull PromptInfo promptInfo) {
        // Opening the database is outside the try, so a failure to open reaches the caller, while
        // write errors are only logged.
        SQLiteDatabase db = getReadableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("gameId", promptInfo.getGameId());
            values.put("lastTime", promptInfo.getLastTime());
            values.put("count", promptInfo.getCount());
            // Inserts a new row, or replaces the existing row with the same gameId.
            db.replace("prompt_info", null, values);
        } catch (Exception e) {
            GameLog.debug("GameShortcutSQLite", "insert\u5f02\u5e38\uff1a" + e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
