/*
 * Stores each url's content length and mime type in a SQLite table and reads them back as
 * CacheEntry objects. get looks the url up through a bound argument and returns null when no row
 * matches. put writes with insertWithOnConflict, so a second put for the same url replaces the row
 * instead of failing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the cache entries in a database table, one row per url; a put replaces the url's row.
 */
public class PersistentEntryStore extends SQLiteOpenHelper implements EntryStore {

    private static final String TABLE = "CacheEntries";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_LENGTH = "length";
    private static final String COLUMN_MIME = "mime";

    public PersistentEntryStore(Context context) {
        super(context, "CacheEntries.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE url column is what triggers CONFLICT_REPLACE in put: the old row is deleted
        // and a new one is inserted with a new _id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_URL + " TEXT NOT NULL UNIQUE, " + COLUMN_LENGTH + " INTEGER, " + COLUMN_MIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public CacheEntry get(String url) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {COLUMN_LENGTH, COLUMN_MIME},
                COLUMN_URL + "=?", new String[] {url}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Indexes 0 and 1 follow the projection order in the query: length, then mime.
            return new CacheEntry(url, cursor.getLong(0), cursor.getString(1));
        } finally {
            cursor.close();
        }
    }

    @Override
    public void put(String url, CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, url);
        values.put(COLUMN_LENGTH, entry.length);
        values.put(COLUMN_MIME, entry.mime);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
