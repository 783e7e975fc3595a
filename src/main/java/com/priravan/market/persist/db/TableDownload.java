/*
 * Stores download tasks as rows of a SQLite table named "download" and turns each row back into a
 * DownloadInfo, on top of the AbstractTable base class. One shared instance comes from
 * getInstance. getData and getContentValues convert whole rows in each direction, and the update
 * methods rewrite chosen columns of every row whose aid equals the task's aid. Three columns hold
 * packed values: the analysis column is a semicolon-separated string, td_info is a JSON array and
 * bd_info is a comma-separated pair. onUpgrade first deletes this app's own tasks, then adds the
 * columns that older schemas lack, one version step at a time.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.util.LogUtilsLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class TableDownload extends AbstractTable<DownloadInfo> {

    /**
     * Column name "aid". Every update method in this class builds its where clause from this
     * column and DownloadInfo.getAid(), so an update reaches all rows that share an aid.
     */
    public static final String FIELD_TID = "aid";
    public static final String FIELD_NAME = "name";

    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_DOWNLOAD_STATE = "download_state";
    public static final String FIELD_VERSION_NAME = "version_name";
    public static final String FIELD_SIZE = "size";
    public static final String FIELD_CREATE_TIME = "create_time";
    public static final String FIELD_DOWNLOADED_TIME = "downloaded_time";
    public static final String FIELD_VERSION_CODE = "version_code";
    public static final String FIELD_IS_HISTORY = "is_history";

    public static final String FIELD_DOWNLOAD_URL = "download_url";
    public static final String FIELD_APK_PATH = "apk_path";
    public static final String FIELD_CURRENT_BYTES = "current_bytes";
    public static final String FIELD_RANGE_FROM = "range_from";
    public static final String FIELD_RANGE_TO = "range_to";
    public static final String FIELD_FILE_TYPE = "file_type";

    public static final String FIELD_MULTIPART_URL = "multipart_url";
    public static final String FIELD_PART_SIZE = "part_size";
    public static final String FIELD_CURRENT_PART = "current_part";
    public static final String FIELD_ANALYSIS = "analysis";
    public static final String FIELD_NUM_LIMIT = "num_limit";
    public static final String FIELD_APP_ID = "app_id";
    public static final String FIELD_IS_DELTA_MODE = "is_delta_mode";
    public static final String FIELD_DELTA_SIZE = "delta_size";
    public static final String FIELD_TARGET_MD5 = "target_md5";
    public static final String FIELD_BRIEF_DESCRIPTION = "brief_description";
    public static final String FIELD_PACKAGE_NAME = "package_name";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_ICON_GIF = "icon_gif";
    public static final String FIELD_INSTALL_TIME = "install_time";
    public static final String FIELD_INSTALL_RECOMMEND = "install_recommend_new";
    public static final String FIELD_AUTO_DOWNLOAD = "auto_download";
    /**
     * Private name of the column holding the sendback string. Only the column list, getData and
     * getContentValues use it.
     */
    private static final String SENDBACK_DOWNLOAD = "sk_do";
    public static final String FIELD_FROM_SILENT = "from_silent";
    public static final String FIELD_FROM_SILENT_PUSH = "from_silent_push";
    public static final String FIELD_MINSDK_VER = "minsdk_ver";
    public static final String FIELD_MAXSDK_VER = "maxsdk_ver";
    public static final String FIELD_THIRD_FROM = "third_from_id";
    public static final String FIELD_TASK_SCORES = "scores";
    public static final String FIELD_UI_CURRENT_BYTES = "uicurrbytes";
    public static final String FIELD_TASK_FLG = "tsk_flg";
    public static final String FIELD_APP_PROP = "app_prop";
    public static final String FIELD_TASK_SIGN = "tsk_sign";
    public static final String FIELD_COOPERATION = "cooperation";

    public static final String FIELD_256MD5 = "ck_md5";
    public static final String FIELD_FAILED_CNT = "f_cnt";
    public static final String FIELD_PARENT_PKG = "parent_pkg";
    public static final String FIELD_TYPE_LIMIT = "type_limit";

    /**
     * Integer primary key declared first in mColumns. No method in this class reads it into
     * DownloadInfo or writes it.
     */
    public static final String FIELD_ID = "_id";

    /**
     * Holds a JSON array of wap title, wap URL and postback array. getContentValues writes it and
     * getData parses it.
     */
    private static final String FIELD_THIRD_DOMAIN_INFO = "td_info";

    /**
     * Holds "bindAid,bindType" as one comma-separated text value.
     */
    public final static String FIELD_BIND_DOWNLOAD_INFO = "bd_info";

    /**
     * Full column list returned by getColumns. For the columns that use the four-argument form,
     * the last argument matches the default used by the ALTER TABLE for that column in onUpgrade,
     * for example 0 for from_silent and Integer.MAX_VALUE for maxsdk_ver. A column added here also
     * needs its own ALTER step in onUpgrade so that upgraded databases get it.
     */
    private Column[] mColumns = {
        Column.makeIntegerPK(FIELD_ID, true),

            // info
            Column.makeInteger(FIELD_TID).setHasIndex(true),
            Column.makeText(FIELD_NAME),
            Column.makeText(FIELD_PACKAGE_NAME).setHasIndex(true),
            Column.makeText(FIELD_ICON),
            Column.makeText(FIELD_ICON_GIF),
            Column.makeText(FIELD_AUTHOR),
            Column.makeInteger(FIELD_DOWNLOAD_STATE),
            Column.makeText(FIELD_VERSION_NAME),
            Column.makeInteger(FIELD_SIZE),
            Column.makeInteger(FIELD_CREATE_TIME),
            Column.makeInteger(FIELD_DOWNLOADED_TIME),
            Column.makeInteger(FIELD_VERSION_CODE),
            Column.makeInteger(FIELD_IS_HISTORY, false, true, 0),

            // url and states
            Column.makeText(FIELD_DOWNLOAD_URL),
            Column.makeText(FIELD_APK_PATH),
            Column.makeInteger(FIELD_CURRENT_BYTES),
            Column.makeInteger(FIELD_RANGE_FROM),
            Column.makeInteger(FIELD_RANGE_TO),

            // multipart
            Column.makeText(FIELD_MULTIPART_URL),
            Column.makeInteger(FIELD_PART_SIZE),
            Column.makeInteger(FIELD_CURRENT_PART),

            // analysis path info
            Column.makeText(FIELD_ANALYSIS),

            // delta and md5
            Column.makeInteger(FIELD_IS_DELTA_MODE, false, true, 0),
            Column.makeInteger(FIELD_DELTA_SIZE),
            Column.makeText(FIELD_TARGET_MD5),
            Column.makeText(FIELD_BRIEF_DESCRIPTION),

            Column.makeInteger(FIELD_FILE_TYPE, false, true, 1),
            Column.makeInteger(FIELD_FROM_SILENT, false, true, 0),
            Column.makeInteger(FIELD_FROM_SILENT_PUSH, false, true, 0),
            Column.makeInteger(FIELD_MINSDK_VER, false, true, 0),
            Column.makeInteger(FIELD_MAXSDK_VER, false, true, Integer.MAX_VALUE),
            Column.makeInteger(FIELD_THIRD_FROM, false, true, 0),
            Column.makeInteger(FIELD_TASK_SCORES, false, true, 0),
            Column.makeInteger(FIELD_UI_CURRENT_BYTES, false, true, 0),
            Column.makeInteger(FIELD_TASK_FLG, false, true, 0),
            Column.makeText(FIELD_APP_PROP),
            Column.makeText(FIELD_COOPERATION),
            Column.makeText(FIELD_TASK_SIGN),
            Column.makeInteger(FIELD_FAILED_CNT, false, true, 0),
            Column.makeText(FIELD_256MD5),
            Column.makeText(FIELD_PARENT_PKG),
            Column.makeInteger(FIELD_TYPE_LIMIT, false, true, 0),
            Column.makeInteger(FIELD_NUM_LIMIT, false, true, 0),
            Column.makeInteger(FIELD_APP_ID),
            Column.makeText(SENDBACK_DOWNLOAD),
            Column.makeText(FIELD_THIRD_DOMAIN_INFO),
            Column.makeText(FIELD_BIND_DOWNLOAD_INFO),
            Column.makeInteger(FIELD_INSTALL_RECOMMEND),
            Column.makeInteger(FIELD_AUTO_DOWNLOAD),
    };

    /**
     * Private constructor, so instances come only from the two getInstance methods.
     */
    private TableDownload(AbstractDBHelper helper) {
        super(helper);
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
    }

    private static final String TABLE_NAME = "download";

    /**
     * Shared instance. Whichever getInstance call runs first creates it, and later calls return it
     * unchanged.
     */
    private static TableDownload sInstance;
    /**
     * Static context, set only by getInstance(Context). deleteAnzhiMarketTasks reads it for the
     * package name and package manager, so that overload must have run before onUpgrade is
     * reached.
     */
    private static Context mContext;

    /**
     * Creates the instance with the given helper on first use. If an instance already exists, the
     * helper argument is ignored and mContext is left as it is.
     */
    public static synchronized TableDownload getInstance(AbstractDBHelper helper) {
        if (sInstance == null) {
            sInstance = new TableDownload(helper);
        }
        return sInstance;
    }

    /**
     * Creates the instance on first use with the app's database helper for this context.
     * Synchronized on the class together with the other overload, so two threads cannot create two
     * instances.
     */
    public static synchronized TableDownload getInstance(Context context) {
        if (sInstance == null) {
            AnzhiDB db = AnzhiDB.getInstance(context);
            sInstance = new TableDownload(db);
        }

        // Runs on every call, even when the instance already exists, so the most recent context
        // passed in is the one that deleteAnzhiMarketTasks uses.
        mContext = context;
        return sInstance;
    }

    /**
     * Loads all download tasks, newest first, optionally indexing them by aid and url.
     */
    public List<DownloadInfo> getDownloadListInStateOrder(List<DownloadInfo> list,
            Map<Long, DownloadInfo> aidMap, Map<String, DownloadInfo> urlMap) {

        // Null projection, selection and arguments ask the base query for every column of every
        // row. No order is passed, so the row order is whatever that query returns.
        Cursor c = query(null, null, null, null);
        if (c != null) {
            try {
                // A list passed in by the caller is reused, and rows are inserted ahead of
                // anything it already holds. A new list is sized to the row count. If the cursor
                // is null, the argument comes back as it was, which may be null.
                if (list == null) {
                    list = new ArrayList<DownloadInfo>(c.getCount());
                }

                while (c.moveToNext()) {
                    DownloadInfo info = getData(c);
                    if (aidMap != null) {
                        // On a duplicate aid the later cursor row replaces the earlier entry in
                        // aidMap, while the list keeps both objects.
                        aidMap.put(info.getAid(), info);
                    }

                    // Only tasks with file type 6 and a non-null download URL are indexed by URL.
                    // On a duplicate URL the later cursor row wins.
                    if (urlMap != null && info.getIntegrateUrl() != null
                            && info.getFileType() == 6) {
                        urlMap.put(info.getIntegrateUrl(), info);
                    }
                    // insert to head, create time down order
                    list.add(0, info);
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    /**
     * Override onUpgrade method from super class AbstractTable.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs before the version check, so it also runs when newVersion is not greater than
        // oldVersion. When oldVersion is at least 1 it removes only rows matching this app's
        // current version code, otherwise every row for this app's package.
        deleteAnzhiMarketTasks(db, oldVersion >= 1);

        // Each block below tests only oldVersion, so the blocks run in ascending order. An upgrade
        // from version 2 runs every block with a threshold above 2, and an upgrade from 30 runs
        // only the blocks for 31, 34, 36 and 38.
        if (newVersion > oldVersion) {

            // Runs only for an upgrade that starts at exactly version 3. Databases below 3 get
            // file_type through the ALTER in the next block with default 1, so their existing rows
            // are not null there.
            if (oldVersion == 3) {
                // delete tasks without a file type
                db.execSQL("delete from download where file_type is null");
            }

            // Adds two columns and then rewrites apk_path. Both steps share one try, so a failing
            // ALTER skips the path rewrite, and the exception is logged rather than thrown.
            if (oldVersion < 3) {
                try {
                    db.execSQL("alter table download add brief_description text");
                    db.execSQL("alter table download add file_type text not null default 1");

                    // change path for all downloading files
                    // open a cursor and query all data
                    Cursor c = db.query("download", null, null, null, null, null, null);
                    // Walks the rows by count, and each row with a non-empty apk_path gets one
                    // directory segment replaced. The update is keyed by aid, so every row sharing
                    // that aid receives this row's new path.
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        int size = c.getCount();
                        for (int i = 0; i < size; i++) {
                            String oldPath = c.getString(c.getColumnIndex(FIELD_APK_PATH));
                            if (!StringUtils.isEmpty(oldPath)) {
                                String newPath = oldPath.replace("/gomarket/", "/anzhi/");
                                ContentValues cv = new ContentValues();
                                cv.put(FIELD_APK_PATH, newPath);
                                db.update("download", cv, "aid=?",
                                        new String[] {
                                            c.getString(c.getColumnIndex(FIELD_TID))
                                        });
                            }
                            c.moveToNext();
                        }
                        c.close();
                    }

                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }

            // The remaining blocks follow the same pattern: the statements in one try run in
            // order, the first one that fails skips the rest of that try, and later version blocks
            // still run.
            if (oldVersion < 6) {
                // add case 'downloaded from silent'
                try {
                    db.execSQL("alter table download add from_silent integer not null default 0");
                    db.execSQL("alter table download add from_silent_push ineger not null default 0");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }
            // A failure adding minsdk_ver also skips maxsdk_ver. Their defaults, 0 and
            // Integer.MAX_VALUE, match the new-install defaults in mColumns.
            if (oldVersion < 10) {
                try {
                    db.execSQL("alter table download add minsdk_ver integer not null default 0");
                    db.execSQL("alter table download add maxsdk_ver ineger not null default "
                            + Integer.MAX_VALUE);
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }

            if (oldVersion < 12) {
                try {
                    db.execSQL("alter table download add third_from_id integer not null default 0");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }

            if (oldVersion < 17) {
                try {
                    db.execSQL("alter table download add scores integer not null default 0");
                    db.execSQL("alter table download add downloaded_time integer not null default 0");
                    db.execSQL("alter table download add uicurrbytes integer not null default 0");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }

            if (oldVersion < 20) {
                try {
                    db.execSQL("alter table download add tsk_flg integer not null default 0");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }

            // drop conn table
            if (oldVersion == 17) {
                // Runs only for an upgrade that starts at exactly version 17, and drops a table
                // other than download.
                try {
                    db.execSQL("drop table if exists  conn_externalpush");
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }

            if (oldVersion < 22) {
                try {
                    db.execSQL("alter table download add app_prop text");
                    db.execSQL("alter table download add tsk_sign text");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }

            // icon_gif, f_cnt, ck_md5 and the create-time update share one try, so an earlier
            // failure in the list skips the later ones.
            if (oldVersion < 23) {
                try {
                    db.execSQL("alter table download add icon_gif text");
                    db.execSQL("alter table download add f_cnt integer not null default 0");
                    db.execSQL("alter table download add ck_md5 text");

                    // give tasks with an unset create time the current time
                    ContentValues cv = new ContentValues();
                    cv.put(FIELD_CREATE_TIME, System.currentTimeMillis());
                    // Sets create_time to the current time on rows whose create_time is below
                    // 100000. Rows with a NULL create_time are not matched, because a comparison
                    // with NULL is not true in SQLite. The number of rows changed is logged.
                    int rows = db.update(getTableName(), cv, FIELD_CREATE_TIME + "< 100000", null);
                    LogUtilsLocal.log2File("update download table create time rows " + rows);
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }

                // Kept in its own try, so the cooperation column is still attempted when the
                // statements above fail.
                try {
                    db.execSQL("alter table download add cooperation text");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }

            }

            if (oldVersion < 25) {
                try {
                    db.execSQL("alter table download add parent_pkg text");
                    db.execSQL("alter table download add type_limit integer not null default 0");
                    db.execSQL("alter table download add num_limit integer not null default 0");
                    db.execSQL("alter table download add app_id integer");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }

            // From here on, only SQLException is caught. Any other runtime exception from these
            // statements leaves onUpgrade.
            if (oldVersion < 27) {
                try {
                    db.execSQL("alter table download add sk_do text");
                } catch (SQLException e) {
                    LogUtils.e(e);
                }
            }

            if (oldVersion < 31) {
                try {
                    db.execSQL("alter table download add td_info text");
                } catch (SQLException e) {
                    LogUtils.e(e);
                }
            }

            if (oldVersion < 34) {
                try {
                    db.execSQL("alter table download add bd_info text");
                } catch (SQLException e) {
                    LogUtils.e(e);
                }
            }

            if (oldVersion < 36) {
                try {
                    db.execSQL("alter table download add install_recommend_new integer not null default 0");
                } catch (SQLException e) {
                    LogUtils.e(e);
                }
            }
            if (oldVersion < 38) {
                try {
                    db.execSQL("alter table download add auto_download integer not null default 0");
                } catch (SQLException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * Delete this app's own download tasks in database.
     */
    private void deleteAnzhiMarketTasks(SQLiteDatabase db, boolean check) {
        // Needs mContext to be non-null, which only getInstance(Context) ensures.
        String packageName = mContext.getPackageName();

        if (check) {
            // Used only when the package lookup below fails and throws NameNotFoundException. A
            // successful lookup replaces it with the installed versionCode.
            int versionCode = 6694; // just a default value
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    versionCode = info.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtilsLocal.log2File(e);
            }

            // Deletes rows whose package name is this app's own and whose version_code equals the
            // resolved versionCode. Rows of this package with another version code stay. The count
            // is logged.
            int deleted = db.delete(getTableName(),
                    FIELD_PACKAGE_NAME + "='" + packageName + "' AND " + FIELD_VERSION_CODE + "="
                            + versionCode, null);

            LogUtils.w("Deleted " + deleted + " tasks for " + packageName + ", v["
                    + versionCode + "].");
        } else {
            // Deletes every row for this app's own package, whatever its version code.
            int deleted = db.delete(getTableName(),
                    FIELD_PACKAGE_NAME + "='" + packageName + "'", null);

            LogUtils.w("Deleted " + deleted + " tasks for " + packageName + ".");
        }
    }

    /**
     * Builds one DownloadInfo from the cursor's current row and does not move the cursor. Each
     * column is looked up by name and skipped when getColumnIndex returns -1. A cursor with a
     * partial projection therefore still works, and the missing fields keep DownloadInfo's own
     * defaults.
     */
    @Override
    public DownloadInfo getData(Cursor c) {
        DownloadInfo info = new DownloadInfo();

        int n;

        n = c.getColumnIndex(FIELD_TID);
        if (n != -1) {
            info.setAid(c.getLong(n));
        }

        n = c.getColumnIndex(FIELD_NAME);
        if (n != -1) {
            info.setAppName(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_PACKAGE_NAME);
        if (n != -1) {
            info.setPackageName(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_ICON);
        if (n != -1) {
            info.setIconUrl(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_ICON_GIF);
        if (n != -1) {
            info.setIconGifUrl(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_AUTHOR);
        if (n != -1) {
            info.setAuthor(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_DOWNLOAD_STATE);
        if (n != -1) {
            info.setDownloadState(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_VERSION_NAME);
        if (n != -1) {
            info.setAppVersionName(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_SIZE);
        if (n != -1) {
            info.setAppSize(c.getLong(n));
        }

        n = c.getColumnIndex(FIELD_CREATE_TIME);
        if (n != -1) {
            info.setCreateTime(c.getLong(n));
        }

        n = c.getColumnIndex(FIELD_DOWNLOADED_TIME);
        if (n != -1) {
            info.setDownloadedTime(c.getLong(n));
        }

        n = c.getColumnIndex(FIELD_VERSION_CODE);
        if (n != -1) {
            info.setAppVersionCode(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_IS_HISTORY);
        if (n != -1) {
            // Booleans are stored as integers, and only the value 1 reads as true. Most other
            // flags use the same test, except auto_download, which tests for non-zero.
            info.setHistoricalVersion(c.getInt(n) == 1);
        }

        n = c.getColumnIndex(FIELD_DOWNLOAD_URL);
        if (n != -1) {
            info.setIntegrateUrl(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_APK_PATH);
        if (n != -1) {
            info.setApkPath(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_CURRENT_BYTES);
        if (n != -1) {
            info.setCurrentBytes(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_RANGE_FROM);
        if (n != -1) {
            info.setRangeFrom(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_RANGE_TO);
        if (n != -1) {
            info.setRangeTo(c.getInt(n));
        }

        // The analysis text is split on ';' and read by position. For example, "p;3;7;9;0" gives
        // analysis path "p", src position 3, activity id 7, tag id 9 and img displayed true.
        // Trailing parts that are absent leave their fields unset, and an empty or null value sets
        // none of them.
        n = c.getColumnIndex(FIELD_ANALYSIS);
        if (n != -1) {
            String t = c.getString(n);
            if (!TextUtils.isEmpty(t)) {
                String[] srcinfo = t.split(";");
                info.setAnalysisPath(srcinfo[0]);
                if (srcinfo.length > 1) {
                    info.setSrcPosition(StringUtils.parseInt(srcinfo[1]));
                }
                if (srcinfo.length > 2) {
                    info.setActivityId(StringUtils.parseInt(srcinfo[2]));
                }
                if (srcinfo.length > 3) {
                    info.setTagId(StringUtils.parseInt(srcinfo[3]));
                }
                if (srcinfo.length > 4) {
                    // The image flag reads as true only when the fifth part parses to 0, as
                    // unionAnalysisInfo writes it.
                    info.setImgDisplayed(StringUtils.parseInt(srcinfo[4]) == 0);
                }
            }
        }

        n = c.getColumnIndex(FIELD_IS_DELTA_MODE);
        if (n != -1) {
            info.setDeltaMode(c.getInt(n) == 1);
        }

        n = c.getColumnIndex(FIELD_DELTA_SIZE);
        if (n != -1) {
            info.setDeltaSize(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_TARGET_MD5);
        if (n != -1) {
            info.setTargetMD5(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_BRIEF_DESCRIPTION);
        if (n != -1) {
            info.setBriefDescription(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_FILE_TYPE);
        if (n != -1) {
            info.setFileType(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_FROM_SILENT);
        if (n != -1) {
            info.setDownloadedFromSilent(c.getInt(n) == 1);
        }

        n = c.getColumnIndex(FIELD_FROM_SILENT_PUSH);
        if (n != -1) {
            info.setPushSilentDownload(c.getInt(n) == 1);
        }

        n = c.getColumnIndex(FIELD_MINSDK_VER);
        if (n != -1) {
            info.setMinSdk(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_MAXSDK_VER);
        if (n != -1) {
            info.setMaxSdk(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_THIRD_FROM);
        if (n != -1) {
            info.setPartnerId(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_TASK_SCORES);
        if (n != -1) {
            info.setScore(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_UI_CURRENT_BYTES);
        if (n != -1) {
            info.setUiCurrentBytes(c.getLong(n));
        }

        n = c.getColumnIndex(FIELD_TASK_FLG);
        if (n != -1) {
            info.setDownloadFlg(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_APP_PROP);
        if (n != -1) {
            info.setExtraInfo(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_TASK_SIGN);
        if (n != -1) {
            info.setTaskSign(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_COOPERATION);
        if (n != -1) {
            info.setCooperation(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_256MD5);
        if (n != -1) {
            info.setCk256Md5(c.getString(n));
        }

        n = c.getColumnIndex(FIELD_FAILED_CNT);
        if (n != -1) {
            info.setFailedCnt(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_PARENT_PKG);
        if (n != -1) {
            info.setParentPkg(c.getString(n));
        }
        n = c.getColumnIndex(FIELD_TYPE_LIMIT);
        if (n != -1) {
            info.setTypeLimit(c.getInt(n));
        }

        n = c.getColumnIndex(FIELD_NUM_LIMIT);
        if (n != -1) {
            info.setLimit(c.getLong(n));
        }

        n = c.getColumnIndex(FIELD_APP_ID);
        if (n != -1) {
            info.setAppid(c.getLong(n));
        }

        n = c.getColumnIndex(SENDBACK_DOWNLOAD);
        if (n != -1) {
            info.setDownloadSendbackStr(c.getString(n));
        }

        // td_info parses as a JSON array of title, URL and postback array. If the text does not
        // parse, the Throwable is logged and none of the three fields are set.
        n = c.getColumnIndex(FIELD_THIRD_DOMAIN_INFO);
        if (n != -1) {
            String t = c.getString(n);
            if (!StringUtils.isEmpty(t)) {
                JSONArray json;
                try {
                    json = new JSONArray(t);
                    // optString and optJSONArray do not throw on a short array. Missing positions
                    // give the empty string for title and URL and null for postback.
                    info.setWapTitle(json.optString(0));
                    info.setWapUrl(json.optString(1));
                    info.setPostback(json.optJSONArray(2));
                } catch (Throwable e) {
                    LogUtils.e(e);
                }
            }
        }

        n = c.getColumnIndex(FIELD_BIND_DOWNLOAD_INFO);
        if (n != -1) {
            String t = c.getString(n);
            if (!StringUtils.isEmpty(t)) {
                try {
                    // For example, "123,2" sets bindAid 123 and bindType 2. If the text has no
                    // comma, indexing arr[1] throws after bindAid is already set, and the
                    // exception is logged, so bindType stays unset. A non-numeric part likewise
                    // stops parsing at that point.
                    String[] arr = t.split(",");
                    info.setBindAid(Long.parseLong(arr[0]));
                    info.setBindType(Integer.parseInt(arr[1]));
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }

        n = c.getColumnIndex(FIELD_INSTALL_RECOMMEND);
        if (n != -1) {
            info.setInstallRecommend((c.getInt(n) == 1));
        }
        // Any non-zero value means true here, unlike install_recommend just above, which requires
        // exactly 1.
        n = c.getColumnIndex(FIELD_AUTO_DOWNLOAD);
        if (n != -1) {
            info.setAutoDownload(c.getInt(n) != 0);
        }

        return info;
    }

    /**
     * Builds the values for a full row from a DownloadInfo. It covers most columns, but not
     * range_to, multipart_url, part_size or current_part, and td_info only in the case below. Keys
     * left out of the result are simply absent from the ContentValues.
     */
    @Override
    public ContentValues getContentValues(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        // software info
        cv.put(FIELD_TID, info.getAid());
        cv.put(FIELD_NAME, info.getAppName());
        cv.put(FIELD_PACKAGE_NAME, info.getPackageName());
        cv.put(FIELD_ICON, info.getIconUrl());
        cv.put(FIELD_ICON_GIF, info.getIconGifUrl());
        cv.put(FIELD_AUTHOR, info.getAuthor());
        cv.put(FIELD_DOWNLOAD_STATE, info.getDownloadState());
        cv.put(FIELD_VERSION_NAME, info.getAppVersionName());
        cv.put(FIELD_SIZE, info.getAppSize());
        cv.put(FIELD_CREATE_TIME, info.getCreateTime());
        cv.put(FIELD_DOWNLOADED_TIME, info.getDownloadedTime());
        cv.put(FIELD_VERSION_CODE, info.getAppVersionCode());
        // Boolean values are bound to SQLite as 1 or 0, which getData turns back into booleans
        // with its test against 1.
        cv.put(FIELD_IS_HISTORY, info.isHistoricalVersion());
        cv.put(FIELD_DOWNLOAD_URL, info.getIntegrateUrl());
        // download path
        cv.put(FIELD_APK_PATH, info.getApkPath());
        cv.put(FIELD_CURRENT_BYTES, info.getCurrentBytes());
        cv.put(FIELD_RANGE_FROM, info.getRangeFrom());
        // Packs analysis path, src position, activity id, tag id and the inverted image flag into
        // one string that getData splits again.
        cv.put(FIELD_ANALYSIS, unionAnalysisInfo(info));

        // delta
        cv.put(FIELD_IS_DELTA_MODE, info.isDeltaMode());
        cv.put(FIELD_DELTA_SIZE, info.getDeltaSize());
        cv.put(FIELD_TARGET_MD5, info.getTargetMD5());
        cv.put(FIELD_BRIEF_DESCRIPTION, info.getBriefDescription());
        cv.put(FIELD_FILE_TYPE, info.getFileType());
        cv.put(FIELD_FROM_SILENT, info.isDownloadedFromSilent());
        cv.put(FIELD_FROM_SILENT_PUSH, info.isPushSilentDownload());
        // limit
        cv.put(FIELD_MINSDK_VER, info.getMinSdk());
        cv.put(FIELD_MAXSDK_VER, info.getMaxSdk());

        cv.put(FIELD_THIRD_FROM, info.getPartnerId());
        cv.put(FIELD_TASK_SCORES, info.getScore());
        cv.put(FIELD_UI_CURRENT_BYTES, info.getUiCurrentBytes());
        cv.put(FIELD_TASK_FLG, info.getDownloadFlg());
        cv.put(FIELD_APP_PROP, info.getExtraInfo());
        cv.put(FIELD_TASK_SIGN, info.getTaskSign());
        cv.put(FIELD_COOPERATION, info.getCooperation());

        // md5 checking and fail count
        cv.put(FIELD_256MD5, info.getCk256Md5());
        cv.put(FIELD_FAILED_CNT, info.getFailedCnt());
        cv.put(FIELD_PARENT_PKG, info.getParentPkg());
        cv.put(FIELD_TYPE_LIMIT, info.getTypeLimit());
        cv.put(FIELD_NUM_LIMIT, info.getLimit());
        cv.put(FIELD_APP_ID, info.getAppid());
        cv.put(SENDBACK_DOWNLOAD, info.getDownloadedSendBack());

        LogUtils.e("save download wap info getPartnerId " + info.getPartnerId());

        // td_info is written only for partner id 8 or when a postback array exists. Otherwise the
        // key is absent, and whatever the row holds, or the column default, stays.
        if (info.getPartnerId() == 8 || info.getPostback() != null) {
            JSONArray json = new JSONArray();
            json.put(info.getWapTitle());
            json.put(info.getWapUrl());
            json.put(info.getPostback());

            cv.put(FIELD_THIRD_DOMAIN_INFO, json.toString());
        }

        // Always written, so rows saved here always hold both parts. getData can then split them.
        cv.put(FIELD_BIND_DOWNLOAD_INFO, info.getBindAid() + "," + info.getBindType());
        cv.put(FIELD_INSTALL_RECOMMEND, (info.isInstallRecommend() ? 1 : 0));
        cv.put(FIELD_AUTO_DOWNLOAD, (info.isAutoDownload() ? 1 : 0));
        return cv;
    }

    /**
     * Rewrites the app metadata, path, size and the given state for all rows with this aid, and
     * returns the result of set. The state comes from the argument, not from
     * info.getDownloadState().
     */
    public int updateInfo(DownloadInfo info, int state, boolean success) {
        String where = FIELD_TID + '=' + info.getAid();
        // Only a successful update stamps downloaded_time with the current wall-clock time in
        // milliseconds. The failure branch leaves the stored time alone.
        if (success) {
            return set(
                    where,
                    new String[] {
                            FIELD_APK_PATH, FIELD_SIZE, FIELD_ICON, FIELD_ICON_GIF,
                            FIELD_PACKAGE_NAME, FIELD_NAME, FIELD_DOWNLOAD_STATE,
                            FIELD_VERSION_CODE, FIELD_VERSION_NAME, FIELD_DOWNLOADED_TIME
                    },
                    new Object[] {
                            info.getApkPath(), info.getAppSize(), info.getIconUrl(),
                            info.getIconGifUrl(), info.getPackageName(), info.getAppName(), state,
                            info.getAppVersionCode(), info.getAppVersionName(),
                            System.currentTimeMillis()
                    });
        } else {
            return set(
                    where,
                    new String[] {
                            FIELD_APK_PATH, FIELD_SIZE, FIELD_ICON, FIELD_ICON_GIF,
                            FIELD_PACKAGE_NAME, FIELD_NAME, FIELD_DOWNLOAD_STATE,
                            FIELD_VERSION_CODE, FIELD_VERSION_NAME
                    },
                    new Object[] {
                            info.getApkPath(), info.getAppSize(), info.getIconUrl(),
                            info.getIconGifUrl(), info.getPackageName(), info.getAppName(), state,
                            info.getAppVersionCode(), info.getAppVersionName()
                    });
        }

    }

    /**
     * Saves URL, size, progress, delta data and task flag. With needState it also saves the task's
     * current state and failure count.
     */
    public int updateUrl(DownloadInfo info, boolean needState) {
        String where = FIELD_TID + '=' + info.getAid();

        int action = info.getDownloadState();
        if (needState) {

            // State 4 increments the in-memory failure count before it is saved, so a count of 2
            // becomes 3 in both the object and the row. Each call with state 4 adds one more.
            if (action == 4) {
                info.addFailedCnt();
            }

            return set(
                    where,
                    new String[] {
                            FIELD_DOWNLOAD_URL, FIELD_SIZE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,
                            FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE,
                            FIELD_TARGET_MD5, FIELD_TASK_FLG, FIELD_FAILED_CNT
                    },
                    new Object[] {
                            info.getIntegrateUrl(), info.getAppSize(), info.getCurrentBytes(),
                            info.getRangeFrom(), action, info.isDeltaMode(), info.getDeltaSize(),
                            info.getTargetMD5(), info.getDownloadFlg(), info.getFailedCnt()
                    });
        } else {
            // Without needState, the stored state and failure count are left untouched, even when
            // the object's state is 4.
            return set(
                    where,
                    new String[] {
                            FIELD_DOWNLOAD_URL, FIELD_SIZE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,
                            FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE, FIELD_TARGET_MD5, FIELD_TASK_FLG
                    },
                    new Object[] {
                            info.getIntegrateUrl(), info.getAppSize(), info.getCurrentBytes(),
                            info.getRangeFrom(), info.isDeltaMode(), info.getDeltaSize(),
                            info.getTargetMD5(), info.getDownloadFlg()
                    });
        }

    }

    /**
     * Same pattern as updateUrl, but it saves apk_path instead of the download URL and does not
     * touch size or task flag.
     */
    public int updatePath(DownloadInfo info, boolean needState) {
        String where = FIELD_TID + '=' + info.getAid();

        int action = info.getDownloadState();
        if (needState) {

            if (action == 4) {
                info.addFailedCnt();
            }

            return set(
                    where,
                    new String[] {
                            FIELD_APK_PATH, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,
                            FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE,
                            FIELD_TARGET_MD5, FIELD_FAILED_CNT
                    },
                    new Object[] {
                            info.getApkPath(), info.getCurrentBytes(), info.getRangeFrom(), action,
                            info.isDeltaMode(), info.getDeltaSize(), info.getTargetMD5(),
                            info.getFailedCnt()
                    });
        } else {
            return set(
                    where,
                    new String[] {
                            FIELD_APK_PATH, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,
                            FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE, FIELD_TARGET_MD5
                    },
                    new Object[] {
                            info.getApkPath(), info.getCurrentBytes(), info.getRangeFrom(),
                            info.isDeltaMode(), info.getDeltaSize(), info.getTargetMD5()
                    });
        }
    }

    /**
     * Union of updateUrl and updatePath: it saves URL, size, path, progress, delta data and task
     * flag, plus state and failure count under needState, with the same increment for state 4.
     */
    public int updateUrlAndPath(DownloadInfo info, boolean needState) {
        String where = FIELD_TID + '=' + info.getAid();

        int action = info.getDownloadState();
        if (needState) {

            if (action == 4) {
                info.addFailedCnt();
            }

            return set(
                    where,
                    new String[] {
                            FIELD_DOWNLOAD_URL, FIELD_SIZE, FIELD_APK_PATH, FIELD_CURRENT_BYTES,
                            FIELD_RANGE_FROM, FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE,
                            FIELD_DELTA_SIZE, FIELD_TARGET_MD5, FIELD_TASK_FLG, FIELD_FAILED_CNT
                    },
                    new Object[] {
                            info.getIntegrateUrl(), info.getAppSize(), info.getApkPath(),
                            info.getCurrentBytes(), info.getRangeFrom(), action,
                            info.isDeltaMode(), info.getDeltaSize(), info.getTargetMD5(),
                            info.getDownloadFlg(), info.getFailedCnt()
                    });
        } else {
            return set(
                    where,
                    new String[] {
                            FIELD_DOWNLOAD_URL, FIELD_SIZE, FIELD_APK_PATH, FIELD_CURRENT_BYTES,
                            FIELD_RANGE_FROM, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE,
                            FIELD_TARGET_MD5, FIELD_TASK_FLG
                    },
                    new Object[] {
                            info.getIntegrateUrl(), info.getAppSize(), info.getApkPath(),
                            info.getCurrentBytes(), info.getRangeFrom(), info.isDeltaMode(),
                            info.getDeltaSize(), info.getTargetMD5(), info.getDownloadFlg()
                    });
        }

    }

    /**
     * Saves size plus both URLs. The real APK download URL goes into multipart_url and the
     * integrate URL into download_url.
     */
    public int updateRealDownloadUrl(DownloadInfo info) {
        String where = FIELD_TID + '=' + info.getAid();

        return set(where, new String[] {
                FIELD_SIZE, FIELD_MULTIPART_URL, FIELD_DOWNLOAD_URL
        }, info.getAppSize(), info.getRealApkDownloadUrl(), info.getIntegrateUrl());

    }

    /**
     * Saves the state, progress and silent flag that the caller set on info before the download
     * starts. Nothing here changes info.
     */
    public int updateDownloadStart(DownloadInfo info) {
        return set(FIELD_TID + '=' + info.getAid(), new String[] {
                FIELD_DOWNLOAD_STATE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_FROM_SILENT
        }, info.getDownloadState(), info.getCurrentBytes(), info.getRangeFrom(),
                info.isDownloadedFromSilent());
    }

    /**
     * Writes the same columns as updateDownloadStart, plus delta size, delta mode, download URL
     * and cooperation, so those also take the values now held in info.
     */
    public int updateDownloadRestart(DownloadInfo info) {
        return set(FIELD_TID + '=' + info.getAid(), new String[] {
                FIELD_DOWNLOAD_STATE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_FROM_SILENT,
                FIELD_DELTA_SIZE, FIELD_IS_DELTA_MODE, FIELD_DOWNLOAD_URL, FIELD_COOPERATION
        }, info.getDownloadState(), info.getCurrentBytes(), info.getRangeFrom(),
                info.isDownloadedFromSilent(), info.getDeltaSize(), info.isDeltaMode(),
                info.getIntegrateUrl(), info.getCooperation());
    }

    /**
     * For state 4, the failure count is incremented in memory and saved together with the state.
     * For any other state, only the state column changes.
     */
    public int updateState(DownloadInfo info, int state) {
        String where = FIELD_TID + '=' + info.getAid();
        if (state == 4) {
            info.addFailedCnt();
            return set(where, new String[] {
                    FIELD_DOWNLOAD_STATE, FIELD_FAILED_CNT
            }, state, info.getFailedCnt());
        } else {
            return set(where, new String[] {
                    FIELD_DOWNLOAD_STATE
            }, state);
        }

    }

    /**
     * Saves only current_bytes and range_from, keyed by aid.
     */
    public int updateProgress(DownloadInfo info) {
        return set(FIELD_TID + '=' + info.getAid(), new String[] {
                FIELD_CURRENT_BYTES, FIELD_RANGE_FROM
        }, info.getCurrentBytes(), info.getRangeFrom());
    }

    /**
     * Rewrites only the packed analysis column, from the same encoding getContentValues uses.
     */
    public int updateAnalysisPath(DownloadInfo info) {
        return set(FIELD_TID + '=' + info.getAid(), new String[] {
                FIELD_ANALYSIS
        }, new Object[] {
                unionAnalysisInfo(info)
        });
    }

    /**
     * Produces "path;src;activity;tag;flag". The flag is 0 when the image was displayed and 1
     * otherwise, which getData reads back by testing for 0.
     */
    private String unionAnalysisInfo(DownloadInfo info) {
        return String.format("%s;%d;%d;%d;%d",
                info.getAnalysisPath(), info.getSrcPosition(), info.getActivityId(),
                info.getTagId(), info.isImgDisplayed() ? 0 : 1);
    }

    /**
     * Collects the aids of rows whose state is 1 into a set, so duplicate aids collapse. It
     * returns an empty set when no row matches, and null when the cursor is null or any Throwable
     * occurs, so callers must handle null.
     */
    public Set<Long> getDownloadingAids() {
        Cursor c = null;
        try {
            c = query(new String[] {
                FIELD_TID
            }, FIELD_DOWNLOAD_STATE + "=1", null, null, null);
            if (c != null) {
                Set<Long> aids = new HashSet<Long>();

                int size = c.getCount();
                c.moveToFirst();
                for (int i = 0; i < size; i++) {
                    // Index 0 is safe because the projection holds only the aid column.
                    aids.add(c.getLong(0));
                    c.moveToNext();
                }

                return aids;
            }
        } catch (Throwable e) {
            // any failure yields null
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Tells AbstractTable that this table is created at schema version 1.
     */
    @Override
    protected int getCreateVersion() {
        return 1;
    }

    @Override
    public long add(DownloadInfo s) {
        return super.add(s);
    }

    /**
     * Empty, so no trigger is created for this table.
     */
    @Override
    protected void onCreateTrigger(SQLiteDatabase db) {

    }

}
