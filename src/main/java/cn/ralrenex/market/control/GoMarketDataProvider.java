/*
 * Exposes the market's SQLite tables (installed software, favorites, download tasks, messages,
 * package ids, update settings and splash logos) through content URIs. A static UriMatcher maps
 * each path to a code. resolveTable turns that code into a table name and also records the
 * matching notify URI in instance state, which insert, update and delete then read to signal
 * observers. query keeps its own switch so that two item-style paths can pass a path segment into
 * the SQL. The static helpers checkIniFile and initIniData keep a side ini file in step with the
 * soft_manage table.
 */
package cn.ralrenex.market.control;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import unnamed.MarketDbHelper;
import unnamed.PackageAidTable;
import unnamed.UpdateSettingsTable;
import unnamed.DialogHelper;
import unnamed.Logger;
import unnamed.MarketPreferences;

public class GoMarketDataProvider extends ContentProvider {
    public static final String authority = GoMarketDataProvider.class.getName();
    public static final Uri manageUri = Uri.parse(
            new StringBuilder("content://").append(authority).append("/soft_manage")
                    .toString());
    public static final Uri favoritesUri = Uri.parse(
            new StringBuilder("content://").append(authority)
                    .append("/soft_favorites").toString());
    public static final Uri taskListUri = Uri.parse(
            new StringBuilder("content://").append(authority).append("/task_list")
                    .toString());
    public static final Uri messageUri = Uri.parse(
            new StringBuilder("content://").append(authority).append("/message")
                    .toString());
    public static final Uri splashLogoUri = Uri.parse(
            new StringBuilder("content://").append(authority)
                    .append("/splash_logo").toString());
    /**
     * These codes are what uriMatcher returns; they only need to be distinct, and their numeric
     * order carries no meaning.
     */
    private static final int MANAGE = 1;
    private static final int TASK = 2;
    private static final int FAVORITES = 3;
    private static final int MESSAGELIST = 4;
    private static final int TASKID = 5;
    private static final int MESSAGEID = 6;
    private static final int UPDATESETTINGS = 8;
    private static final int PACKAGEAID = 7;
    private static final int SPLASHLOGO = 9;
    private static final UriMatcher uriMatcher;
    private MarketDbHelper dbHelper;
    /**
     * Set as a side effect of resolveTable and read right after it by insert, update and delete,
     * so resolveTable must run before each use; query never touches it.
     */
    private Uri lastNotifyUri;

    static {
        // -1 is UriMatcher.NO_MATCH, so a URI outside these patterns falls to the default branches
        // and yields a null table.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI(authority, "soft_manage", MANAGE);
        uriMatcher.addURI(authority, "soft_favorites", FAVORITES);
        uriMatcher.addURI(authority, "task_list", TASK);
        uriMatcher.addURI(authority, "message", MESSAGELIST);
        uriMatcher.addURI(authority, "task_list/#", TASKID); // # : 替代一个数字
        uriMatcher.addURI(authority, "message/*", MESSAGEID); // * : 替代一个字串
        uriMatcher.addURI(authority, "package_aid", PACKAGEAID);
        uriMatcher.addURI(authority, "update_settings", UPDATESETTINGS);
        uriMatcher.addURI(authority, "splash_logo", SPLASHLOGO);
    }

    private String resolveTable(final Uri uri) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            case MANAGE:
                table = "soft_manage";
                lastNotifyUri = manageUri;
                break;
            case FAVORITES:
                table = "soft_favorites";
                lastNotifyUri = favoritesUri;
                break;
            case TASK:
                table = "task_list";
                lastNotifyUri = taskListUri;
                break;
            case MESSAGELIST:
                table = "message";
                lastNotifyUri = messageUri;
                break;
            case PACKAGEAID:
                table = "package_aid";
                lastNotifyUri = PackageAidTable.CONTENT_URI;
                break;
            case UPDATESETTINGS:
                table = "update_settings";
                lastNotifyUri = UpdateSettingsTable.CONTENT_URI;
                break;
            case SPLASHLOGO:
                table = "splash_logo";
                lastNotifyUri = splashLogoUri;
                break;
            default:
                break;
        }
        return table;
    }

    /**
     * Rebuilds the ini file when it is missing, or when the IMEI read from it differs from the one
     * in preferences; a file with a matching IMEI is left as it is.
     */
    public static void checkIniFile(final Context context,
                                     final SQLiteDatabase db) {
        File file = new File(DialogHelper.INI_FILE_PATH);
        if (file.exists()) {
            String imeiFromFile = DialogHelper.readIniImei(file);
            String currentIMEI = MarketPreferences.getInstance(context).getImei();
            if (!currentIMEI.equals(imeiFromFile)) {
                Logger.debug("this ini imei is different, reinit it!");
                initIniData(context, file, db);
            }
        } else {
            initIniData(context, file, db);
        }
    }

    /**
     * A null file argument falls back to DialogHelper.INI_FILE_PATH. If soft_manage has rows whose
     * aid is not '-1', they are taken in state order, the file is reset to empty, and one line per
     * row is appended through DialogHelper.appendIniLine. An empty result instead sends the file
     * to restoreFromIni, so an empty table never overwrites the file. Every exception is logged
     * and swallowed, and the cursor is closed in finally.
     */
    public static void initIniData(final Context context, final File iniFileTemp,
                                    final SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            File iniFile = iniFileTemp;
            if (iniFile == null) {
                iniFile = new File(DialogHelper.INI_FILE_PATH);
            }
            String curIMEI = MarketPreferences.getInstance(context).getImei();
            cursor = db.query(
                    "soft_manage",
                    new String[]{"aid", "name", "package_name",
                                    "version_name", "author", "state", "size",
                                    "version_code"}, "aid != '-1'", null, null, null,
                    "state");

            if (cursor != null && cursor.moveToFirst()) {
                if (iniFile.exists()) {
                    iniFile.delete();
                }
                iniFile.createNewFile();
                Logger.verbose("============initIniData start!============");
                int j = 0;
                do {
                    String softName = cursor.getString(cursor
                            .getColumnIndex("name"));
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("package_name"));
                    String packageVersion = cursor.getString(cursor
                            .getColumnIndex("version_name"));
                    String author = cursor.getString(cursor
                            .getColumnIndex("author"));
                    int versionCode = cursor.getInt(cursor
                            .getColumnIndex("version_code"));
                    // aid and size are read as text and parsed; a value such as "abc" or a null
                    // becomes 0 instead of aborting the whole rebuild.
                    int aid = 0;
                    try {
                        aid = Integer.parseInt(cursor.getString(cursor
                                .getColumnIndex("aid")));
                    } catch (NumberFormatException ne) {
                        aid = 0;
                    }

                    int stateInIni = cursor
                            .getInt(cursor.getColumnIndex("state"));
                    int softSize = 0;
                    try {
                        softSize = Integer.parseInt(cursor.getString(cursor
                                .getColumnIndex("size")));
                    } catch (NumberFormatException e) {
                        softSize = 0;
                    }
                    // 增加一行
                    DialogHelper.appendIniLine(aid, softName, packageName,
                            packageVersion, author, stateInIni, false, softSize,
                            versionCode);
                    Logger.verbose("============initIniData addIniLineToFile="
                            + j + "===========");
                    j++;
                    if (!cursor.moveToNext()) {
                        Logger.verbose("============initIniData end!============");
                        break;
                    }
                } while (true);
            } else {
                Logger.debug("============initIniData no db data!============");
                Logger.debug("fetch data from ini file!");
                // Only a file longer than 10 bytes is handed to restoreFromIni, so an empty or
                // nearly empty file restores nothing.
                if (iniFile.length() > 10) {
                    DialogHelper.restoreFromIni(iniFile, "KI", curIMEI);
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Observers of the table's notify URI are signalled and then the rows are deleted; an
     * unmatched URI deletes nothing and returns 0.
     */
    @Override
    public int delete(final Uri uri, final String selection,
                      final String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String table = resolveTable(uri);
        if (table != null) {
            getContext().getContentResolver().notifyChange(lastNotifyUri, null);
            count = db.delete(table, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String table = resolveTable(uri);
            if (table != null) {
                long rowId = db.insert(table, null, values);
                if (rowId > 0) {
                    Uri target = ContentUris.withAppendedId(lastNotifyUri, rowId);
                    getContext().getContentResolver()
                            .notifyChange(target, null);
                    return target;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new MarketDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String tableName = null;
        String limit = null;
        String groupBy = null;
        switch (uriMatcher.match(uri)) {
            case MESSAGEID:
                tableName = "message";
                // For message/x the segment becomes the GROUP BY clause, so rows are grouped by
                // column x.
                groupBy = uri.getPathSegments().get(1);
                break;
            case TASKID:
                tableName = "task_list";
                // For task_list/n the number becomes the LIMIT, so task_list/5 returns at most
                // five rows rather than the task with id 5.
                limit = uri.getPathSegments().get(1);
                break;
            case MANAGE:
                tableName = "soft_manage";
                break;
            case FAVORITES:
                tableName = "soft_favorites";
                break;
            case TASK:
                tableName = "task_list";
                break;
            case MESSAGELIST:
                tableName = "message";
                break;
            case PACKAGEAID:
                tableName = "package_aid";
                break;
            case UPDATESETTINGS:
                tableName = "update_settings";
                break;
            case SPLASHLOGO:
                tableName = "splash_logo";
                break;
            default:
                break;
        }
        // An unmatched URI returns a null cursor instead of throwing.
        if (tableName != null) {
            cursor = db.query(tableName, projection, selection, selectionArgs,
                    groupBy, null, sortOrder, limit);
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri,
                      final ContentValues values,
                      final String selection,
                      final String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String table = resolveTable(uri);
        if (table != null) {
            // Uses the same order as delete, notifying first and then updating; it returns the
            // number of changed rows, or 0 for an unmatched URI.
            getContext().getContentResolver().notifyChange(lastNotifyUri, null);
            count = db.update(table, values, selection, selectionArgs);
        }
        return count;
    }


}
