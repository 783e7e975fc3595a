/*
 * Stores download tasks in a SQLite table named download and converts between DownloadInfo objects
 * and its rows. One shared instance is built from a database helper, and the Context overload of
 * getInstance also records the static context that onUpgrade needs. Rows are read back through
 * parseInfo, while whole rows are written through toValues and the update methods each rewrite a
 * fixed set of columns on the row whose aid equals info.getFileSize(). onUpgrade first deletes
 * this app's own package rows, then adds columns step by step according to the old version. Three
 * columns hold packed strings that buildAnalysis and toValues write and parseInfo splits apart
 * again.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.DownloadInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Supplies BaseDao with the table name, columns, version and row conversion, and adds typed query
 * and update helpers on top of the inherited cursor and update methods.
 */
public class DownloadDao2 extends BaseDao {
    /**
     * Single shared instance, created lazily under the class lock by either getInstance overload;
     * whichever overload runs first fixes the helper.
     */
    private static DownloadDao2 instance;
    /**
     * Column set that the constructor builds and getColumns hands to the base class; the names
     * here must match the keys written by toValues and read by parseInfo.
     */
    private ColumnInfo[] columns;
    /**
     * Static and shared by every caller; only getInstance(Context) sets it, and
     * deleteTasksForPackage dereferences it during onUpgrade, so that overload must have run
     * before an upgrade takes place.
     */
    private static Context context;


    private DownloadDao2(final AbstractDBHelper helper) {
        super(helper);
        // aid and package_name are marked unique; the columns with defaults use the same defaults
        // that the matching onUpgrade ALTER statements use, for example Integer.MAX_VALUE for
        // maxsdk_ver and 2147483647 in the upgrade step.
        columns = new ColumnInfo[] {
                ColumnInfo.intKeyColumn("_id", true),
                ColumnInfo.intColumn("aid").setUnique(true),
                ColumnInfo.textColumn("name"),
                ColumnInfo.textColumn("package_name").setUnique(true),
                ColumnInfo.textColumn("icon"),
                ColumnInfo.textColumn("icon_gif"),
                ColumnInfo.textColumn("author"),
                ColumnInfo.intColumn("download_state"),
                ColumnInfo.textColumn("version_name"),
                ColumnInfo.intColumn("size"),
                ColumnInfo.intColumn("create_time"),
                ColumnInfo.intColumn("downloaded_time"),
                ColumnInfo.intColumn("version_code"),
                ColumnInfo.intColumnWithDefault("is_history", false, true, 0),
                ColumnInfo.textColumn("download_url"),
                ColumnInfo.textColumn("apk_path"),
                ColumnInfo.intColumn("current_bytes"),
                ColumnInfo.intColumn("range_from"),
                ColumnInfo.intColumn("range_to"),
                ColumnInfo.textColumn("multipart_url"),
                ColumnInfo.intColumn("part_size"),
                ColumnInfo.intColumn("current_part"),
                ColumnInfo.textColumn("analysis"),
                ColumnInfo.intColumnWithDefault("is_delta_mode", false, true, 0),
                ColumnInfo.intColumn("delta_size"),
                ColumnInfo.textColumn("target_md5"),
                ColumnInfo.textColumn("brief_description"),
                ColumnInfo.intColumnWithDefault("file_type", false, true, 1),
                ColumnInfo.intColumnWithDefault("from_silent", false, true, 0),
                ColumnInfo.intColumnWithDefault("from_silent_push", false, true, 0),
                ColumnInfo.intColumnWithDefault("minsdk_ver", false, true, 0),
                ColumnInfo.intColumnWithDefault("maxsdk_ver", false, true, Integer.MAX_VALUE),
                ColumnInfo.intColumnWithDefault("third_from_id", false, true, 0),
                ColumnInfo.intColumnWithDefault("scores", false, true, 0),
                ColumnInfo.intColumnWithDefault("uicurrbytes", false, true, 0),
                ColumnInfo.intColumnWithDefault("tsk_flg", false, true, 0),
                ColumnInfo.textColumn("app_prop"),
                ColumnInfo.textColumn("cooperation"),
                ColumnInfo.textColumn("tsk_sign"),
                ColumnInfo.intColumnWithDefault("f_cnt", false, true, 0),
                ColumnInfo.textColumn("ck_md5"),
                ColumnInfo.textColumn("parent_pkg"),
                ColumnInfo.intColumnWithDefault("type_limit", false, true, 0),
                ColumnInfo.intColumnWithDefault("num_limit", false, true, 0),
                ColumnInfo.intColumn("app_id"),
                ColumnInfo.textColumn("sk_do"),
                ColumnInfo.textColumn("td_info"),
                ColumnInfo.textColumn("bd_info"),
                ColumnInfo.intColumn("install_recommend_new"),
                ColumnInfo.intColumn("auto_download")
        };
    }

    /**
     * Generic insert entry point; the cast throws ClassCastException for anything other than a
     * DownloadInfo, and the work continues in insertDownload.
     */
    @Override
    public long insert(Object obj){
        return insertDownload((DownloadInfo) obj);
    }

    /**
     * Row to object conversion for the base class, delegating to parseInfo so that generic queries
     * and queryAll build objects the same way.
     */
    @Override
    public Object fromCursor(Cursor cursor) {
        return parseInfo(cursor);
    }

    /**
     * Object to row conversion for the base class; it yields the same values as toValues,
     * including its conditional td_info key.
     */
    @Override
    public ContentValues toContentValues(Object val) {
        return toValues((DownloadInfo)val);
    }

    /**
     * Returns the array built in the constructor instead of a copy.
     */
    @Override
    protected ColumnInfo[] getColumns() {
        return columns;
    }

    /**
     * No rows or indexes are added after the table is created.
     */
    @Override
    protected void onTableCreated(SQLiteDatabase db) {
    }


    @Override
    protected String getTableName() {
        return "download";
    }

    /**
     * Version value that the base class obtains through this override; onUpgrade, by contrast,
     * compares the oldVersion and newVersion it is passed.
     */
    @Override
    protected int getVersion() {
        return 1;
    }

    /**
     * Returns the existing instance when one exists, ignoring the helper argument, so a later call
     * cannot swap databases; the static context is left unset.
     */
    public static synchronized DownloadDao2 getInstance(final AbstractDBHelper helper) {
        if (null == instance) {
            instance = new DownloadDao2(helper);
        }
        return instance;
    }

    /**
     * Builds the instance from MarketDbHelper on first use only.
     */
    public static synchronized DownloadDao2 getInstance(Context outerContext) {
        if (null == instance) {
            MarketDbHelper helper = MarketDbHelper.getInstance(outerContext);
            instance = new DownloadDao2(helper);
        }
        // Runs on every call, even when the instance already exists, so the most recent caller's
        // Context replaces the stored one.
        context = outerContext;

        return instance;
    }

    /**
     * Queries everything in the download table.
     * 
     * @param result the list to put download info
     * @return list which contains a list of DownloadInfo.
     */
    public List<DownloadInfo> queryAll(
            List<DownloadInfo> result,
            Map<Long, DownloadInfo> downloadsMap,
            Map<String, DownloadInfo> manualDownloadMap
    ) {
        // No selection or order is passed, so every row comes back in whatever order the base
        // query yields.
        final Cursor cursor = cursorAll(null, null, null, null);
        if (null != cursor) {
            try {
                // When the caller passes no list, one is allocated with the cursor's row count as
                // its capacity; if the cursor itself is null the method returns the caller's
                // argument, which may be null.
                if (null == result) {
                    result = new ArrayList<DownloadInfo>(cursor.getCount());
                }
                while (cursor.moveToNext()) {
                    DownloadInfo downloadInfo = parseInfo(cursor);
                    if (null != downloadsMap) {
                        // Keyed by getFileSize(); when two rows give the same key, the row read
                        // later replaces the earlier entry.
                        downloadsMap.put(downloadInfo.getFileSize(), downloadInfo);
                    }
                    if (null != manualDownloadMap) {
                        // Only rows that have a non-null file URL and a download mode of 6 go into
                        // this map, keyed by that URL.
                        if (null != downloadInfo.getFileUrl()
                                && downloadInfo.getDownloadMode() == 6) {
                            manualDownloadMap.put(downloadInfo.getFileUrl(), downloadInfo);
                        }
                    }
                    // Inserting at index 0 reverses the cursor order: rows A, B, C yield [C, B,
                    // A], and all of them land ahead of anything already in a list the caller
                    // passed.
                    result.add(0, downloadInfo);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs before the version comparison, so every upgrade call deletes this app's own package
        // rows: only those matching the installed version code when oldVersion is at least 1,
        // otherwise all of them.
        deleteTasksForPackage(db, oldVersion >= 1);// 任务表格兼容逻辑
        // The steps below are cumulative, and each one runs when oldVersion is below its bound; an
        // upgrade from 20 to 38, for example, runs the <22, <23, <25, <27, <31, <34, <36 and <38
        // steps and skips the rest.
        if (newVersion > oldVersion) {
            // Applies only to tables exactly at version 3; the <3 branch below cannot also match,
            // so a table never both gains file_type and has null-type rows purged in the same
            // pass.
            if (oldVersion == 3) {
                db.execSQL("delete from download where file_type is null");
            }
            // Each step has its own try block, so a failing ALTER (for example on a column that
            // already exists) is logged and the later steps still run; within one block, though, a
            // failure skips that block's remaining statements.
            if (oldVersion < 3) {
                try {
                    db.execSQL("alter table download add brief_description text");
                    db.execSQL("alter table download add file_type text not null default 1");
                    // Every row is read so that stored apk paths can be rewritten; rows with an
                    // empty apk_path are left as they are.
                    Cursor c = db.query("download", null, null, null, null, null, null);
                    if (c != null && c.getCount() > 0) {
                        String apkPath;
                        String aid;
                        ContentValues values;
                        c.moveToFirst();
                        int count = c.getCount();
                        for (int i = 0; i < count; i++) {
                            apkPath = c.getString(c.getColumnIndex("apk_path"));
                            if (!StringUtils2.isEmpty(apkPath)) {
                                // Replaces every occurrence of the first directory segment with
                                // the second one anywhere in the path, and the new path is then
                                // written back to the row whose aid matches.
                                apkPath = apkPath.replace("/gomarket/", "/anzhi/");
                                values = new ContentValues();
                                values.put("apk_path", apkPath);
                                aid = c.getString(c.getColumnIndex("aid"));
                                db.update("download", values, "aid=?", new String[] {aid});
                            }
                            c.moveToNext();
                        }
                        c.close();
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }
            if (oldVersion < 6) {//添加静默下载标记表格
                try {
                    db.execSQL("alter table download add from_silent integer not null default 0");
                    db.execSQL("alter table download add from_silent_push ineger not null default 0");
                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
            }
            if (oldVersion < 10) {//添加机型适用性相关字段.
                try {
                    db.execSQL("alter table download add minsdk_ver integer not null default 0");
                    db.execSQL("alter table download add maxsdk_ver ineger not null default 2147483647");
                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
            }

            if (oldVersion < 12) {
                try {
                    db.execSQL("alter table download add third_from_id integer not null default 0");
                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
            }
            if (oldVersion < 17) {
                try {
                    db.execSQL("alter table download add scores integer not null default 0");
                    db.execSQL("alter table download add downloaded_time integer not null default 0");
                    db.execSQL("alter table download add uicurrbytes integer not null default 0");
                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
            }
            if (oldVersion < 20) {
                try {
                    db.execSQL("alter table download add tsk_flg integer not null default 0");
                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
            }
            // Applies only when upgrading from exactly 17 and drops a different table, not
            // download.
            if (oldVersion == 17) {
                try {
                    db.execSQL("drop table if exists  conn_externalpush");
                } catch (Exception e) {
                    Logger2.logThrowable(e);
                }
            }
            if (oldVersion < 22) {// app property
                try {
                    db.execSQL("alter table download add app_prop text");
                    db.execSQL("alter table download add tsk_sign text");
                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
            }
            if (oldVersion < 23) {
                try {
                    db.execSQL("alter table download add icon_gif text");
                    db.execSQL("alter table download add f_cnt integer not null default 0");
                    db.execSQL("alter table download add ck_md5 text");

                    // Rows whose create_time is below 100000, such as 0, are stamped with the
                    // current time in milliseconds; this runs in the same try as the three ALTERs
                    // above it, so it is skipped if any of them fails.
                    ContentValues values = new ContentValues();
                    values.put("create_time", System.currentTimeMillis());
                    int rows = db.update("download", values, "create_time< 100000", null);
                    AppLogger.log("update download table create time rows " + rows);

                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
                // Kept in its own try so the cooperation column is still added when the block
                // above fails partway.
                try {
                    db.execSQL("alter table download add cooperation text");
                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
            }
            if (oldVersion < 25) {
                try {
                    db.execSQL("alter table download add parent_pkg text");
                    db.execSQL("alter table download add type_limit integer not null default 0");
                    db.execSQL("alter table download add num_limit integer not null default 0");
                    db.execSQL("alter table download add app_id integer");
                } catch (Exception e1) {
                    AppLogger.logError(e1);
                }
            }
            // From here on only SQLException is caught, whereas the earlier blocks catch any
            // Exception.
            if (oldVersion < 27) {
                try {
                    db.execSQL("alter table download add sk_do text");
                } catch (SQLException e) {
                    Logger2.logThrowable(e);
                }
            }
            if (oldVersion < 31) {
                try {
                    db.execSQL("alter table download add td_info text");
                } catch (SQLException e) {
                    Logger2.logThrowable(e);
                }
            }
            if (oldVersion < 34) {
                try {
                    db.execSQL("alter table download add bd_info text");
                } catch (SQLException e) {
                    Logger2.logThrowable(e);
                }
            }
            if (oldVersion < 36) {
                try {
                    db.execSQL("alter table download add install_recommend_new integer not null default 0");
                } catch (SQLException e) {
                    Logger2.logThrowable(e);
                }
            }
            if (oldVersion < 38) {
                try {
                    db.execSQL("alter table download add auto_download integer not null default 0");
                } catch (SQLException e) {
                    Logger2.logThrowable(e);
                }
            }
        }
    }

    /**
     * Deletes download tasks for the package.
     */
    private void deleteTasksForPackage(SQLiteDatabase db, boolean verCheck) {
        // Reads the static context, so getInstance(Context) must have been called first.
        final String pkgName = context.getPackageName();
        if (verCheck) {
            // Fallback version code used when the package lookup throws; with it, the delete
            // matches only rows carrying that exact version code.
            int versionCode = 6680;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.logError(e);
            }
            // The package name and version code are joined straight into the WHERE clause with no
            // bound arguments; the return value is the number of rows deleted and is only logged.
            int deleted = db.delete("download", "package_name='" + pkgName
                    + "' AND version_code=" + versionCode, null);
            Logger2.debug("Deleted " + deleted
                    + " tasks for " + pkgName + ", v[" + versionCode + "].");
        } else {
            // The branch taken when oldVersion is below 1 deletes every row for this package
            // regardless of version code.
            final int deleted = db.delete("download", "package_name='" + pkgName + "'", null);
            Logger2.debug("Deleted " + deleted + " tasks for " + pkgName + ".");
        }
    }

    /*
     * parse download info
     */
    public DownloadInfo parseInfo(Cursor cursor) {
        // Each column is looked up by name and skipped when getColumnIndex returns -1, so the
        // method also works on cursors that project only some columns; the matching fields of the
        // new object then keep their defaults.
        DownloadInfo info = new DownloadInfo();
        int index;
        index = cursor.getColumnIndex("aid");
        if (index != -1) {
            info.setAid(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("name");
        if (index != -1) {
            info.setName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("package_name");
        if (index != -1) {
            info.setPackageName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("icon");
        if (index != -1) {
            info.setIcon(cursor.getString(index));
        }
        index = cursor.getColumnIndex("icon_gif");
        if (index != -1) {
            info.setIconGif(cursor.getString(index));
        }
        index = cursor.getColumnIndex("author");
        if (index != -1) {
            info.setAuthor(cursor.getString(index));
        }
        index = cursor.getColumnIndex("download_state");
        if (index != -1) {
            info.setDownloadState(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("version_name");
        if (index != -1) {
            info.setVersionName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("size");
        if (index != -1) {
            info.setSize(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("create_time");
        if (index != -1) {
            info.setCreateTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("downloaded_time");
        if (index != -1) {
            info.setDownloadedTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("version_code");
        if (index != -1) {
            info.setVersionCode(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("is_history");
        if (index != -1) {
            info.setHistory(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("download_url");
        if (index != -1) {
            info.setDownloadUrl(cursor.getString(index));
        }
        index = cursor.getColumnIndex("apk_path");
        if (index != -1) {
            info.setApkPath(cursor.getString(index));
        }
        index = cursor.getColumnIndex("current_bytes");
        if (index != -1) {
            info.setCurrentBytes(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("range_from");
        if (index != -1) {
            info.setRangeFrom(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("range_to");
        if (index != -1) {
            info.setRangeTo(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("analysis");
        if (index != -1) {
            // The packed format is tag;from;position;extra;enabled, as written by buildAnalysis;
            // for example "t;3;7;0;1" gives tag "t", from 3, position 7, extra 0 and enabled true,
            // and shorter strings set only the leading fields.
            String analysis = cursor.getString(index);
            if (!TextUtils.isEmpty(analysis)) {
                String[] datas = analysis.split(";");
                info.setAnalysisTag(datas[0]);
                if (datas.length > 1) {
                    info.setAnalysisFrom(StringUtils2.toInt(datas[1]));
                }
                if (datas.length > 2) {
                    info.setAnalysisPosition(StringUtils2.toInt(datas[2]));
                }
                if (datas.length > 3) {
                    info.setAnalysisExtra(StringUtils2.toInt(datas[3]));
                }
                if (datas.length > 4) {
                    info.setAnalysisEnabled(StringUtils2.toInt(datas[4]) == 1);
                }
            }
        }
        index = cursor.getColumnIndex("is_delta_mode");
        if (index != -1) {
            info.setDeltaMode(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("delta_size");
        if (index != -1) {
            // The column is read with getInt and widened to long, so the stored value must fit in
            // an int to come back intact.
            info.setDeltaSize((long) cursor.getInt(index));
        }
        index = cursor.getColumnIndex("target_md5");
        if (index != -1) {
            info.setTargetMd5(cursor.getString(index));
        }
        index = cursor.getColumnIndex("brief_description");
        if (index != -1) {
            info.setBriefDescription(cursor.getString(index));
        }

        index = cursor.getColumnIndex("file_type");
        if (index != -1) {
            info.setFileType(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("from_silent");
        if (index != -1) {
            info.setFromSilent(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("from_silent_push");
        if (index != -1) {
            info.setFromSilentPush(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex("minsdk_ver");
        if (index != -1) {
            info.setMinSdkVersion(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("maxsdk_ver");
        if (index != -1) {
            info.setMaxSdkVersion(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("third_from_id");
        if (index != -1) {
            info.setPartnerId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("scores");
        if (index != -1) {
            info.setScores(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("uicurrbytes");
        if (index != -1) {
            info.setUiCurrentBytes(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("tsk_flg");
        if (index != -1) {
            info.setTaskFlag(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("app_prop");
        if (index != -1) {
            info.setAppProp(cursor.getString(index));
        }

        index = cursor.getColumnIndex("tsk_sign");
        if (index != -1) {
            info.setTaskSign(cursor.getString(index));
        }

        index = cursor.getColumnIndex("cooperation");
        if (index != -1) {
            info.setCooperation(cursor.getString(index));
        }

        index = cursor.getColumnIndex("ck_md5");
        if (index != -1) {
            info.setCheckMd5(cursor.getString(index));
        }

        index = cursor.getColumnIndex("f_cnt");
        if (index != -1) {
            info.setFailCount(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("parent_pkg");
        if (index != -1) {
            info.setParentPackage(cursor.getString(index));
        }

        index = cursor.getColumnIndex("type_limit");
        if (index != -1) {
            info.setTypeLimit(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("num_limit");
        if (index != -1) {
            info.setNumLimit(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("app_id");
        if (index != -1) {
            info.setAppId(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("sk_do");
        if (index != -1) {
            info.setSkDo(cursor.getString(index));
        }
        index = cursor.getColumnIndex("td_info");
        if (index != -1) {
            // Expects a three-element JSON array of key, value and nested array; optString yields
            // an empty string for a missing element and optJSONArray yields null, while malformed
            // JSON is logged and leaves all three fields unset.
            String tdinfo = cursor.getString(index);
            if (!StringUtils2.isEmpty(tdinfo)) {
                try {
                    JSONArray arr = new JSONArray(tdinfo);
                    info.setTdKey(arr.optString(0));
                    info.setTdValue(arr.optString(1));
                    info.setTdArray(arr.optJSONArray(2));
                } catch (Throwable e) {
                    Logger2.logThrowable(e);
                }
            }
        }

        index = cursor.getColumnIndex("bd_info");
        if (index != -1) {
            String bdinfo = cursor.getString(index);
            if (!StringUtils2.isEmpty(bdinfo)) {
                try {
                    // Expects "begin,retry"; for example "1500,2" sets begin time 1500 and retry
                    // count 2, while "1500" sets the begin time and then fails on infos[1], which
                    // the catch logs, leaving the retry count unset.
                    String[] infos = bdinfo.split(",");
                    info.setBeginTime(Long.parseLong(infos[0]));
                    info.setRetryCount(Integer.parseInt(infos[1]));
                } catch (Exception e) {
                    Logger2.logThrowable(e);
                }
            }
        }

        index = cursor.getColumnIndex("install_recommend_new");
        if (index != -1) {
            info.setInstallRecommendNew(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("auto_download");
        if (index != -1) {
            // Any non-zero value counts as true here, whereas the other flags above require
            // exactly 1.
            info.setAutoDownload(cursor.getInt(index) != 0);
        }
        return info;
    }

    /*
     * downloadInfo to values.
     */
    public ContentValues toValues(DownloadInfo info) {
        // Fills one row's values from the object, and each key must be a column declared in the
        // constructor; the getters used do not always match the column names, so parseInfo's
        // column-to-setter pairing is what decides how a value is read back.
        ContentValues values = new ContentValues();
        // The aid column takes getFileSize(), the same value that queryAll uses as its map key and
        // that every update method matches in its where clause.
        values.put("aid", info.getFileSize());
        values.put("name", info.getName());
        values.put("package_name", info.getPackageName());
        values.put("icon", info.getIcon());
        values.put("icon_gif", info.getIconGif());
        values.put("author", info.getAuthor());
        values.put("download_state", info.getDownloadState());
        values.put("version_name", info.getVersionName());
        values.put("size", info.getSize());
        values.put("create_time", info.getCreateTime());
        values.put("downloaded_time", info.getDownloadedTime());
        values.put("version_code", info.getVersionCode());
        // Boolean values are bound by the platform as 1 or 0, which is what parseInfo's == 1
        // checks expect.
        values.put("is_history", info.isHistory());
        values.put("download_url", info.getFileUrl());
        values.put("apk_path", info.getApkPath());
        values.put("current_bytes", info.getCurrentBytes());
        values.put("range_from", info.getRangeFrom());
        values.put("range_to", info.getRangeTo());
        // Packed with the same helper that updateAnalysis uses, so inserts and analysis updates
        // store the same format.
        values.put("analysis", buildAnalysis(info));
        values.put("is_delta_mode", info.isDeltaMode());
        values.put("delta_size", info.getDeltaSize());
        values.put("target_md5", info.getDeltaUrl());
        values.put("brief_description", info.getBriefDescription());
        values.put("file_type", info.getDownloadMode());
        values.put("from_silent", info.isAuto());
        values.put("from_silent_push", info.isBackground());

        values.put("minsdk_ver", info.getMinSpeed());
        values.put("maxsdk_ver", info.getMaxSpeed());

        values.put("third_from_id", info.getPartnerId());
        values.put("scores", info.getScores());
        values.put("uicurrbytes", info.getRealSize());

        values.put("tsk_flg", info.getTaskFlag());
        values.put("app_prop", info.getAppProp());
        values.put("tsk_sign", info.getPageUrl());

        values.put("cooperation", info.getExtra());

        values.put("ck_md5", info.getCheckMd5());

        values.put("f_cnt", info.getRetryTimes());

        values.put("parent_pkg", info.getMirrorUrl());

        values.put("type_limit", info.getErrorCode());

        values.put("num_limit", info.getLastModified());

        values.put("app_id", info.getFileSizeAlt());

        values.put("sk_do", info.getSkDo());
        Logger2.log("save download wap info getPartnerId " + info.getPartnerId());
        // td_info is put only when the partner id is 8 or a td array is present; otherwise the key
        // is absent from the values, and an update through these values leaves the stored column
        // untouched.
        if (info.getPartnerId() == 8 || info.getTdArray() != null) {
            JSONArray td_info = new JSONArray();
            td_info.put(info.getTdKey());
            td_info.put(info.getTdValue());
            td_info.put(info.getTdArray());
            values.put("td_info", td_info.toString());
        }

        // Always written, as begin time and retry count joined by a comma, for example "1500,2",
        // the shape that parseInfo splits.
        values.put("bd_info", info.getBeginTime() + "," + info.getRetryCount());
        values.put("install_recommend_new", info.isSilent() ? 1 : 0);
        values.put("auto_download", info.isForced() ? 1 : 0);
        return values;
    }

    /*
     * update download state.
     */
    public int updateState(DownloadInfo info, int newState, boolean allFields) {
        // Every update method matches rows by aid against getFileSize(), the same value toValues
        // stored in aid, and builds the condition by string concatenation.
        String where = "aid=" + info.getFileSize();
        // The two branches differ only in downloaded_time, which the allFields branch sets to the
        // current time; newState is written as given and the object's own state is left unchanged.
        if (allFields) {
            String[] columns = new String[] {
                    "apk_path",
                    "size",
                    "icon",
                    "icon_gif",
                    "package_name",
                    "name",
                    "download_state",
                    "version_code",
                    "version_name",
                    "downloaded_time"
            };
            Object[] values = new Object[] {
                    info.getApkPath(),
                    info.getSize(),
                    info.getIcon(),
                    info.getIconGif(),
                    info.getPackageName(),
                    info.getName(),
                    newState,
                    info.getVersionCode(),
                    info.getVersionName(),
                    System.currentTimeMillis()
            };
            return updateFields(where, columns, values);
        }
        String[] columns = new String[] {
                "apk_path",
                "size",
                "icon",
                "icon_gif",
                "package_name",
                "name",
                "download_state",
                "version_code",
                "version_name"
        };
        Object[] values = new Object[] {
                info.getApkPath(),
                info.getSize(),
                info.getIcon(),
                info.getIconGif(),
                info.getPackageName(),
                info.getName(),
                newState,
                info.getVersionCode(),
                info.getVersionName()
        };
        return updateFields(where, columns, values);
    }

    /*
     * update download full info.
     */
    public int updateFull(DownloadInfo info, boolean allFields) {
        // With allFields, download_state and f_cnt are written as well; without it, the retry
        // count is neither changed nor stored.
        String where = "aid=" + info.getFileSize();
        if (allFields) {
            int state = info.getDownloadState();
            // The increment changes the caller's object before the write, so calling this twice
            // with state 4 raises the retry count by two.
            if (state == 4) {
                info.increaseRetryTimes();
            }
            String[] columns = new String[] {
                    "download_url",
                    "size",
                    "current_bytes",
                    "range_from",
                    "download_state",
                    "is_delta_mode",
                    "delta_size",
                    "target_md5",
                    "tsk_flg",
                    "f_cnt"
            };
            Object[] values = new Object[] {
                    info.getFileUrl(),
                    info.getSize(),
                    info.getCurrentBytes(),
                    info.getRangeFrom(),
                    info.getDownloadState(),
                    info.isDeltaMode(),
                    info.getDeltaSize(),
                    info.getDeltaUrl(),
                    info.getTaskFlag(),
                    info.getRetryTimes()
            };
            return updateFields(where, columns, values);
        } else {
            String[] columns = new String[] {
                    "download_url",
                    "size",
                    "current_bytes",
                    "range_from",
                    "is_delta_mode",
                    "delta_size",
                    "target_md5",
                    "tsk_flg"
            };
            Object[] values = new Object[] {
                    info.getFileUrl(),
                    info.getSize(),
                    info.getCurrentBytes(),
                    info.getRangeFrom(),
                    info.isDeltaMode(),
                    info.getDeltaSize(),
                    info.getDeltaUrl(),
                    info.getTaskFlag()
            };
            return updateFields(where, columns, values);
        }
    }

    /*
     * update download part info.
     */
    public int updatePartial(DownloadInfo info, boolean allFields) {
        // Like updateFull, but it writes apk_path in place of download_url, size and tsk_flg.
        String where = "aid=" + info.getFileSize();
        if (allFields) {
            int state = info.getDownloadState();
            if (state == 4) {
                info.increaseRetryTimes();
            }
            String[] columns = new String[] {
                    "apk_path",
                    "current_bytes",
                    "range_from",
                    "download_state",
                    "is_delta_mode",
                    "delta_size",
                    "target_md5",
                    "f_cnt"
            };
            Object[] values = new Object[] {
                    info.getApkPath(),
                    info.getCurrentBytes(),
                    info.getRangeFrom(),
                    info.getDownloadState(),
                    info.isDeltaMode(),
                    info.getDeltaSize(),
                    info.getDeltaUrl(),
                    info.getRetryTimes()
            };
            return updateFields(where, columns, values);
        }
        String[] columns = new String[] {
                "apk_path",
                "current_bytes",
                "range_from",
                "is_delta_mode",
                "delta_size",
                "target_md5"
        };
        Object[] values = new Object[] {
                info.getApkPath(),
                info.getCurrentBytes(),
                info.getRangeFrom(),
                info.isDeltaMode(),
                info.getDeltaSize(),
                info.getDeltaUrl()
        };
        return updateFields(where, columns, values);
    }

    /*
     * update URL and APKPATH
     */

    public int updateUrlAndApk(DownloadInfo info, boolean allFields) {
        // Combines the columns of updateFull and updatePartial, with the same state-4 retry
        // increment when allFields is set.
        String where = "aid=" + info.getFileSize();
        if (allFields) {
            int state = info.getDownloadState();
            if (state == 4) {
                info.increaseRetryTimes();
            }
            String[] columns = new String[] {
                    "download_url",
                    "size",
                    "apk_path",
                    "current_bytes",
                    "range_from",
                    "download_state",
                    "is_delta_mode",
                    "delta_size",
                    "target_md5",
                    "tsk_flg",
                    "f_cnt"

            };
            Object[] values = new Object[] {
                    info.getFileUrl(),
                    info.getSize(),
                    info.getApkPath(),
                    info.getCurrentBytes(),
                    info.getRangeFrom(),
                    info.getDownloadState(),
                    info.isDeltaMode(),
                    info.getDeltaSize(),
                    info.getDeltaUrl(),
                    info.getTaskFlag(),
                    info.getRetryTimes()
            };
            return updateFields(where, columns, values);
        }
        String[] columns = new String[] {
                "download_url",
                "size",
                "apk_path",
                "current_bytes",
                "range_from",
                "is_delta_mode",
                "delta_size",
                "target_md5",
                "tsk_flg"
        };
        Object[] values = new Object[] {
                info.getFileUrl(),
                info.getSize(),
                info.getApkPath(),
                info.getCurrentBytes(),
                info.getRangeFrom(),
                info.isDeltaMode(),
                info.getDeltaSize(),
                info.getDeltaUrl(),
                info.getTaskFlag()
        };
        return updateFields(where, columns, values);
    }

    /*
     * update multipart info.
     */
    public int updateMultipart(DownloadInfo info) {
        // Writes multipart_url, a column that parseInfo does not read back into the object.
        String where = "aid=" + info.getFileSize();
        String[] columns = new String[] {
                "size",
                "multipart_url",
                "download_url"
        };
        Object[] values = new Object[] {
                info.getSize(),
                info.getMultipartUrl(),
                info.getFileUrl()
        };
        return updateFields(where, columns, values);
    }

    /*
     * update download silent state.
     */
    public int updateSilentState(DownloadInfo info) {
        // from_silent is taken from isAuto(), as in toValues.
        String where = "aid=" + info.getFileSize();
        String[] columns = new String[] {
                "download_state",
                "current_bytes",
                "range_from",
                "from_silent"
        };
        Object[] values = new Object[] {
                info.getDownloadState(),
                info.getCurrentBytes(),
                info.getRangeFrom(),
                info.isAuto()
        };
        return updateFields(where, columns, values);
    }

    /*
     * update delta info state.
     */
    public int updateDeltaState(DownloadInfo info) {
        // Writes the state, range and silent flag as updateSilentState does, plus the delta
        // fields, the URL, and the cooperation column filled from getExtra().
        String where = "aid=" + info.getFileSize();
        String[] columns = new String[] {
                "download_state",
                "current_bytes",
                "range_from",
                "from_silent",
                "delta_size",
                "is_delta_mode",
                "download_url",
                "cooperation"
        };
        Object[] values = new Object[] {
                info.getDownloadState(),
                info.getCurrentBytes(),
                info.getRangeFrom(),
                info.isAuto(),
                info.getDeltaSize(),
                info.isDeltaMode(),
                info.getFileUrl(),
                info.getExtra()
        };
        return updateFields(where, columns, values);
    }

    /*
     * update download state.
     */
    public int updateStatus(DownloadInfo info, int status) {
        String where = "aid=" + info.getFileSize();
        // Status 4 also raises the object's retry count and stores it in f_cnt; any other status
        // writes only download_state. Neither branch sets the object's own download state.
        if (status == 4) {
            info.increaseRetryTimes();

            String[] columns = new String[] {
                    "download_state",
                    "f_cnt"
            };
            Object[] values = new Object[] {
                    status,
                    info.getRetryTimes()
            };
            return updateFields(where, columns, values);
        }

        String[] columns = new String[] {
                "download_state"
        };
        Object[] values = new Object[] {
                status
        };
        return updateFields(where, columns, values);
    }

    /*
     * update range info state.
     */
    public int updateRange(DownloadInfo info) {
        // Writes only the progress pair, current_bytes and range_from, leaving the state as it is.
        String where = "aid=" + info.getFileSize();
        String[] columns = new String[] {
                "current_bytes",
                "range_from"
        };
        Object[] values = new Object[] {
                info.getCurrentBytes(),
                info.getRangeFrom()
        };
        return updateFields(where, columns, values);
    }

    /*
     * update download analysis.
     */
    public int updateAnalysis(DownloadInfo info) {
        // Rebuilds the whole packed analysis string, so all five parts are overwritten together.
        String where = "aid=" + info.getFileSize();
        String[] columns = new String[] {
                "analysis",
        };
        Object[] values = new Object[] {
                buildAnalysis(info)
        };
        return updateFields(where, columns, values);
    }

    /**
     * The fifth field is 0 when analysis is disabled and 1 otherwise, the inverse flag that
     * parseInfo turns back into enabled. A null tag is formatted by String.format as the text
     * "null".
     */
    private String buildAnalysis(DownloadInfo info) {
        return String.format("%s;%d;%d;%d;%d",
                info.getAnalysisTag(),
                info.getAnalysisFrom(),
                info.getAnalysisPosition(),
                info.getAnalysisExtra(),
                info.isAnalysisDisabled() ? 0 : 1
                );
    }

    public Set<Long> getActiveIds() {
        Cursor cur = null;
        try {
            // Projects only aid, so column 0 of each row is that value.
            cur = cursorColumns(
                    new String[] { "aid" },
                    "download_state=1", null, null, null);
            if (null != cur) {
                Set<Long> ids = new HashSet<Long>();
                int count = cur.getCount();
                // Walks exactly getCount() rows; an empty result gives an empty set, not null, and
                // duplicate aids collapse into one entry.
                cur.moveToFirst();
                for (int i = 0; i < count; i++) {
                    ids.add(cur.getLong(0));
                    cur.moveToNext();
                }
                // The finally block still closes the cursor after this return.
                return ids;
            }
        } catch (Throwable ignore) {
            // any failure yields null
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    public long insertDownload(DownloadInfo info) {
        // Calls super.insert rather than this.insert, because the override above delegates back to
        // this method and would recurse without end.
        return super.insert(info);
    }

}
