/*
 * Maps DownloadInfo objects to and from rows of one SQLite table of download tasks. Each partial
 * update matches rows by the aid column. A single shared instance comes from either getInstance
 * overload, and the Context overload also records the context that the upgrade cleanup and
 * removeUnUsefulTask read. getData and getContentValues convert between cursor rows and objects,
 * packing the analysis fields into one semicolon-joined text column. The update methods each
 * rewrite a fixed set of columns; those recording state 4 first bump the object's failure count,
 * so the stored count includes that failure. onUpgrade first deletes this app's own tasks, then
 * adds columns version by version.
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
import java.util.List;
import java.util.Map;

public class TableSilentDownload extends AbstractTable<DownloadInfo> {

    /**
     * Shared by both getInstance overloads, so whichever runs first decides which helper backs the
     * table for the life of the process.
     */
    private static TableSilentDownload sInstance;
    private static final String TABLE_NAME = "hide_download";
    /**
     * Primary key of the row, but every update and delete in this class matches rows by the aid
     * column instead, so all rows sharing an aid change together.
     */
    public static final String FIELD_ID = "_id"; // autoincrement
    /**
     * The literal column name "aid" is also written into the raw SQL of removeUnUsefulTask, so
     * renaming this constant alone would break that query.
     */
    public static final String FIELD_TID = "aid";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_PACKAGE_NAME = "package_name";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_ICON_GIF = "icon_gif";
    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_DOWNLOAD_STATE = "download_state";
    public static final String FIELD_VERSION_NAME = "version_name";
    public static final String FIELD_SIZE = "size";
    public static final String FIELD_CREATE_TIME = "create_time";
    public static final String FIELD_VERSION_CODE = "version_code";
    public static final String FIELD_IS_HISTORY = "is_history";
    public static final String FIELD_DOWNLOAD_URL = "download_url";
    public static final String FIELD_APK_PATH = "apk_path";
    public static final String FIELD_CURRENT_BYTES = "current_bytes";
    public static final String FIELD_RANGE_FROM = "range_from";
    public static final String FIELD_RANGE_TO = "range_to";
    public static final String FIELD_MULTIPART_URL = "multipart_url";
    public static final String FIELD_PART_SIZE = "part_size";
    public static final String FIELD_CURRENT_PART = "current_part";
    public static final String FIELD_ANALYSIS = "analysis";
    public static final String FIELD_IS_DELTA_MODE = "is_delta_mode";
    public static final String FIELD_DELTA_SIZE = "delta_size";
    public static final String FIELD_TARGET_MD5 = "target_md5";
    public static final String FIELD_FILE_TYPE = "file_type";
    public static final String FIELD_SILENT_PUSH = "is_silent_push";

    public static final String FIELD_APP_PROP = "app_prop"; // App的缺省属性
    public static final String FIELD_TASK_SIGN = "tsk_sign"; // 静默下载流程执行过程中要用
    public static final String FIELD_256MD5 = "ck_md5"; // 用于升级下载的md5的校验
    /**
     * Raised only through addFailedCnt in the update methods when state 4 is being recorded, and
     * compared against a retry limit by removeUnUsefulTask, whose SQL spells the name f_cnt
     * directly.
     */
    public static final String FIELD_FAILED_CNT = "f_cnt"; // 下载失败的次数

    /**
     * @see com.priravan.market.model.DownloadInfo
     */
    public static final String FIELD_TASK_FLG = "tsk_flg"; // 下载标志
    public static final String FIELD_EXTRA_TYPE = "e_t";  // 软件下载的扩展类型
    public static final String FIELD_APP_ID = "app_id";  // appid 
    public static final String FIELD_INNER_EXTRA_INFO = "i_ex_info";  // 内部扩展信息
    /**
     * Private, unlike the other names; getData reads it into setDownloadSendbackStr and
     * getContentValues fills it from getDownloadedSendBack.
     */
    private static final String SENDBACK_DOWNLOAD = "sk_do"; // 回传参数
    public static final String FIELD_INSTALL_RECOMMEND = "install_recommend_new"; //是否为推荐应用

    
    
    /**
     * Column list used for a freshly created table; a new column needs both an entry here, for new
     * installs, and an alter-table step in onUpgrade, for tables that already exist.
     */
    private Column[] mColumns = new Column[]{
        Column.makeIntegerPK(FIELD_ID, true),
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
        Column.makeInteger(FIELD_VERSION_CODE),
        Column.makeInteger(FIELD_IS_HISTORY, false, true, 0),
        Column.makeText(FIELD_DOWNLOAD_URL),
        Column.makeText(FIELD_APK_PATH),
        Column.makeInteger(FIELD_CURRENT_BYTES),
        Column.makeInteger(FIELD_RANGE_FROM),
        Column.makeInteger(FIELD_RANGE_TO),
        Column.makeText(FIELD_MULTIPART_URL),
        Column.makeInteger(FIELD_PART_SIZE),
        Column.makeInteger(FIELD_CURRENT_PART),
        Column.makeText(FIELD_ANALYSIS),
        Column.makeInteger(FIELD_IS_DELTA_MODE, false, true, 0),
        Column.makeInteger(FIELD_DELTA_SIZE),
        Column.makeText(FIELD_TARGET_MD5),
        Column.makeInteger(FIELD_FILE_TYPE, false, true, 1),
        Column.makeInteger(FIELD_SILENT_PUSH, false, true, 0),
        Column.makeInteger(FIELD_TASK_FLG, false, true, 0),
        Column.makeText(FIELD_APP_PROP),
        Column.makeText(FIELD_TASK_SIGN),
        Column.makeInteger(FIELD_FAILED_CNT, false, true, 0),
        Column.makeText(FIELD_256MD5),
        Column.makeInteger(FIELD_APP_ID),
        Column.makeInteger(FIELD_EXTRA_TYPE),
        Column.makeText(FIELD_INNER_EXTRA_INFO),
        Column.makeText(SENDBACK_DOWNLOAD),
        Column.makeInteger(FIELD_INSTALL_RECOMMEND),
    };

    private TableSilentDownload(AbstractDBHelper helper) {
        super(helper);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        return mColumns;
    }

    /**
     * If an instance already exists, the helper argument is ignored and the existing instance is
     * returned unchanged.
     */
    public synchronized static TableSilentDownload getInstance(AbstractDBHelper helper) {
        if (sInstance == null) {
            sInstance = new TableSilentDownload(helper);
        }
        return sInstance;
    }

    /**
     * Static and overwritten on every getInstance(Context) call, even when the instance already
     * exists; onUpgrade's self-package cleanup and removeUnUsefulTask both dereference it, so
     * getInstance(Context) must have run before either is reached.
     */
    private static Context mContext;

    /**
     * Builds the table on the database helper singleton for the given context the first time, then
     * on every call stores the context for later use by the cleanup paths.
     */
    public synchronized static TableSilentDownload getInstance(Context context) {
        if (sInstance == null) {
            AnzhiDB instance = AnzhiDB.getInstance(context);
            sInstance = new TableSilentDownload(instance);

        }
        mContext = context;
        return sInstance;
    }

    /**
     * Returns the tasks grouped by state 1 through 5, each group in create-time order, followed by
     * state 6 rows; rows with any other state are left out of the list but are still put into both
     * maps. Maps are keyed by aid and package name, so a later row with the same key replaces an
     * earlier one. If the cursor is null, the given list, possibly null, is returned as is. With a
     * non-empty caller list, new rows are inserted from position 0, ahead of its existing entries.
     */
    public List<DownloadInfo> getDownloadListInStateOrder(List<DownloadInfo> list,
            Map<Long, DownloadInfo> tidMap, Map<String, DownloadInfo> packageMap) {
        // Sorting by state then create time makes each group arrive already in time order; the
        // insertion positions below keep the grouping even so.
        Cursor cursor = query(null, null, null, FIELD_DOWNLOAD_STATE + " ASC, "
                + FIELD_CREATE_TIME + " ASC");
        if (cursor != null) {
            if (list == null) {
                list = new ArrayList<DownloadInfo>(cursor.getCount());
            }
            // end positions of the groups for states 1..5; state 6 goes after everything added so far
            int state1End = 0;
            int state2End = 0;
            int state3End = 0;
            int state4End = 0;
            int state5End = 0;
            int index = 0;
            while (cursor.moveToNext()) {
                DownloadInfo info = getData(cursor);
                if (tidMap != null) {
                    tidMap.put(info.getAid(), info);
                }
                if (packageMap != null) {
                    packageMap.put(info.getPackageName(), info);
                }

                // Trace for states 1, 2, 2, 5, 6: the 1 goes to 0 and all ends become 1; the first
                // 2 goes to 1, the second to 2, leaving ends 3 for states 2 to 5; the 5 goes to 3;
                // the 6 goes to index 4, giving 1, 2, 2, 5, 6.
                switch (info.getDownloadState()) {
                    case 1:
                        // Adding to a lower group shifts every later group right by one, which is
                        // why each later end position is also advanced.
                        list.add(state1End, info);
                        state1End++;
                        state2End++;
                        state3End++;
                        state4End++;
                        state5End++;
                        break;
                    case 2:
                        list.add(state2End, info);
                        state2End++;
                        state3End++;
                        state4End++;
                        state5End++;
                        break;
                    case 3:
                        list.add(state3End, info);
                        state3End++;
                        state4End++;
                        state5End++;
                        break;
                    case 4:
                        list.add(state4End, info);
                        state4End++;
                        state5End++;
                        break;
                    case 5:
                        list.add(state5End, info);
                        state5End++;
                        break;
                    case 6:
                        // State 6 rows are placed at index, the count of rows added so far, which
                        // is the end of the list only when it started empty.
                        list.add(index, info);
                        break;
                    default:
                        // continue skips the index increment, so index counts only rows that were
                        // actually added to the list.
                        continue;
                }
                index++;
            }
            cursor.close();
        }

        return list;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every upgrade before any column change; when the old version is 0 it removes all
        // of this app's own tasks, otherwise only those whose version code is at or below the
        // installed one.
        deleteAnzhiMarketTasks(db, oldVersion >= 1);
        // Each block is guarded by the old version alone, so a database several versions behind
        // runs every later block in order, oldest first.
        if (newVersion > oldVersion) {
            if (oldVersion < 6) {
                // Each block logs and swallows its exception, so the upgrade goes on to the next
                // block; if the first statement in a block throws, the remaining statements in
                // that block do not run.
                try {
                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_FILE_TYPE
                            + " integer not null default 1");

                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_SILENT_PUSH
                            + " integer not null default 0");
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
            if (oldVersion < 20) {
                try {
                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_TASK_FLG
                            + " integer not null default 0");

                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }
            if (oldVersion < 22) {
                try {
                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_APP_PROP
                            + " text");

                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_TASK_SIGN
                            + " text");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }
            // All three columns and the create-time rewrite share one try block, so the rewrite
            // runs only if the three alter statements succeeded.
            if (oldVersion < 23) {//更新自动安装的md5校验时间和升级文件md5校验
                try {
                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_ICON_GIF
                            + " text"); //静默下载需要添加gif的地址

                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_FAILED_CNT
                            + " integer not null default 0");
                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_256MD5
                            + " text");
                    // 将过小的create_time更新为当前时间
                    ContentValues values = new ContentValues();
                    values.put(FIELD_CREATE_TIME, Long.valueOf(System.currentTimeMillis()));
                    // Rows with a small create_time would otherwise sort first in
                    // getDownloadListInStateOrder and fall under any cutoff given to
                    // removeUnUsefulTask.
                    int rows = db.update(TABLE_NAME, values, FIELD_CREATE_TIME
                            + "< 100000", null);
                    LogUtilsLocal.log2File("update silent download table create time rows "
                            + rows);
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }
            if (oldVersion < 25) { // 更新app_id 和下载扩展字段信息 
                try {

                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_APP_ID
                            + " integer");
                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_EXTRA_TYPE
                            + " integer");
                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_INNER_EXTRA_INFO
                            + " text");
                } catch (Exception e) {
                    LogUtilsLocal.log2File(e);
                }
            }
            if (oldVersion < 27) {
                try {
                    // This block and the next catch only SQLException, so any other runtime
                    // exception from execSQL leaves onUpgrade.
                    db.execSQL("alter table " + TABLE_NAME + " add " + SENDBACK_DOWNLOAD
                            + " text");
                } catch (SQLException e) {
                    LogUtils.e(e);
                }
            }
            if (oldVersion < 36) {
                try {
                    db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_INSTALL_RECOMMEND
                            + " integer not null default 0");
                } catch (SQLException e) {
                    LogUtils.e(e);
                }
            }
        }

    }

    /**
     * 删除本应用自身包名的下载任务
     * 
     * @param restricted 是否只删除版本号不大于当前版本号的任务
     */
    private void deleteAnzhiMarketTasks(SQLiteDatabase db, boolean restricted) {
        // Needs mContext set through getInstance(Context); the package name is spliced into the
        // where clause inside single quotes.
        String packageName = mContext.getPackageName();
        // Example: installed version code 120 deletes own-package rows with version code 120 or
        // lower and keeps a row at 121.
        if (restricted) {
            int versionCode = 6694;// 取不到包信息时使用的版本号
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(e);
            }
            int deletedCount = db.delete(TABLE_NAME, FIELD_PACKAGE_NAME + "='" + packageName
                    + "' AND " + FIELD_VERSION_CODE + "<=" + versionCode, null);
            LogUtils.w("Deleted " + deletedCount
                    + " tasks for " + packageName + ", v[" + versionCode + "].");
        } else {
            // Removes every row for this app's own package whatever its version code.
            int deletedCount = db.delete(TABLE_NAME, FIELD_PACKAGE_NAME + "='" + packageName + "'",
                    null);
            LogUtils.w("Deleted " + deletedCount + " tasks for " + packageName + ".");
        }
    }

    @Override
    protected void onCreateTrigger(SQLiteDatabase db) {
    }

    @Override
    protected int getCreateVersion() {
        return 3;
    }

    /**
     * Reads each field by column name and skips any column the cursor lacks, so a cursor with a
     * partial projection yields an object whose other fields keep their DownloadInfo defaults.
     * Integer flag columns count as true only when they hold exactly 1.
     */
    @Override
    public DownloadInfo getData(Cursor cursor) {
        DownloadInfo dInfo = new DownloadInfo();
        int index = cursor.getColumnIndex(FIELD_TID);
        if (index != -1) {
            dInfo.setAid(cursor.getLong(index));
        }
        index = cursor.getColumnIndex(FIELD_NAME);
        if (index != -1) {
            dInfo.setAppName(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
        if (index != -1) {
            dInfo.setPackageName(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_ICON);
        if (index != -1) {
            dInfo.setIconUrl(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_ICON_GIF);
        if (index != -1) {
            dInfo.setIconGifUrl(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_AUTHOR);
        if (index != -1) {
            dInfo.setAuthor(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_DOWNLOAD_STATE);
        if (index != -1) {
            dInfo.setDownloadState(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_VERSION_NAME);
        if (index != -1) {
            dInfo.setAppVersionName(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_SIZE);
        if (index != -1) {
            dInfo.setAppSize(cursor.getLong(index));
        }
        index = cursor.getColumnIndex(FIELD_CREATE_TIME);
        if (index != -1) {
            dInfo.setCreateTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex(FIELD_VERSION_CODE);
        if (index != -1) {
            dInfo.setAppVersionCode(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_IS_HISTORY);
        if (index != -1) {
            dInfo.setHistoricalVersion(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex(FIELD_DOWNLOAD_URL);
        if (index != -1) {
            dInfo.setIntegrateUrl(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_APK_PATH);
        if (index != -1) {
            dInfo.setApkPath(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_CURRENT_BYTES);
        if (index != -1) {
            dInfo.setCurrentBytes(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_RANGE_FROM);
        if (index != -1) {
            dInfo.setRangeFrom(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_RANGE_TO);
        if (index != -1) {
            dInfo.setRangeTo(cursor.getInt(index));
        }
        // The analysis column is a semicolon-joined record:
        // path;srcPosition;activityId;tagId;imgFlag. Missing trailing parts are left unset.
        // Example: "p;3;7;9;0" gives path "p", 3, 7, 9, and imgDisplayed true.
        index = cursor.getColumnIndex(FIELD_ANALYSIS);
        if (index != -1) {
            String analysis = cursor.getString(index);
            if (!TextUtils.isEmpty(analysis)) {
                // split drops trailing empty parts but always returns at least one element, so
                // tv[0] exists; a path stored by unionAnalysisInfo from a null value comes back as
                // the text "null".
                String[] tv = analysis.split(";");
                dInfo.setAnalysisPath(tv[0]);
                if (tv.length > 1) {
                    dInfo.setSrcPosition(StringUtils.parseInt(tv[1]));
                }
                if (tv.length > 2) {
                    dInfo.setActivityId(StringUtils.parseInt(tv[2]));
                }
                if (tv.length > 3) {
                    dInfo.setTagId(StringUtils.parseInt(tv[3]));
                }
                // The reader treats 0 as displayed, matching unionAnalysisInfo, which writes 0 for
                // displayed and 1 for not displayed.
                if (tv.length > 4) {
                    dInfo.setImgDisplayed(StringUtils.parseInt(tv[4]) == 0);
                }
            }
        }
        index = cursor.getColumnIndex(FIELD_IS_DELTA_MODE);
        if (index != -1) {
            dInfo.setDeltaMode(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex(FIELD_DELTA_SIZE);
        if (index != -1) {
            dInfo.setDeltaSize(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_TARGET_MD5);
        if (index != -1) {
            dInfo.setTargetMD5(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_FILE_TYPE);
        if (index != -1) {
            dInfo.setFileType(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_SILENT_PUSH);
        if (index != -1) { //标记下载流程是否来源与静默下载
            dInfo.setPushSilentDownload(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex(FIELD_TASK_FLG);
        if (index != -1) {
            dInfo.setDownloadFlg(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_APP_PROP);
        if (index != -1) {
            dInfo.setExtraInfo(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_TASK_SIGN);
        if (index != -1) {
            dInfo.setTaskSign(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_256MD5);
        if (index != -1) {
            dInfo.setCk256Md5(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_FAILED_CNT);
        if (index != -1) {
            dInfo.setFailedCnt(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_APP_ID);
        if (index != -1) {
            dInfo.setAppid(cursor.getLong(index));
        }
        index = cursor.getColumnIndex(FIELD_EXTRA_TYPE);
        if (index != -1) {
            dInfo.setExtraType(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(FIELD_INNER_EXTRA_INFO);
        if (index != -1) {
            dInfo.setExtraInnerInfo(cursor.getString(index));
        }
        index = cursor.getColumnIndex(SENDBACK_DOWNLOAD);
        if (index != -1) {
            dInfo.setDownloadSendbackStr(cursor.getString(index));
        }
        index = cursor.getColumnIndex(FIELD_INSTALL_RECOMMEND);
        if (index != -1) {
            dInfo.setInstallRecommend(cursor.getInt(index) == 1);
        }
        
        return dInfo;
    }

    /**
     * Builds the values for a full-row insert or update from every field getData reads except
     * range_to, multipart_url, part_size and current_part, which are not put here. Boolean values
     * are stored by SQLite as 1 or 0, matching the == 1 checks in getData.
     */
    @Override
    public ContentValues getContentValues(DownloadInfo data) {
        ContentValues values = new ContentValues();
        values.put(FIELD_TID, data.getAid());
        values.put(FIELD_NAME, data.getAppName());
        values.put(FIELD_PACKAGE_NAME, data.getPackageName());
        values.put(FIELD_ICON, data.getIconUrl());
        values.put(FIELD_ICON_GIF, data.getIconGifUrl());
        values.put(FIELD_AUTHOR, data.getAuthor());
        values.put(FIELD_DOWNLOAD_STATE, data.getDownloadState());
        values.put(FIELD_VERSION_NAME, data.getAppVersionName());
        values.put(FIELD_SIZE, data.getAppSize());
        values.put(FIELD_CREATE_TIME, data.getCreateTime());
        values.put(FIELD_VERSION_CODE, data.getAppVersionCode());
        values.put(FIELD_IS_HISTORY, data.isHistoricalVersion());
        values.put(FIELD_DOWNLOAD_URL, data.getIntegrateUrl());
        values.put(FIELD_APK_PATH, data.getApkPath());
        values.put(FIELD_CURRENT_BYTES, data.getCurrentBytes());
        values.put(FIELD_RANGE_FROM, data.getRangeFrom());
        // The analysis fields are packed into one text column here and split apart again in
        // getData.
        values.put(FIELD_ANALYSIS, unionAnalysisInfo(data));
        values.put(FIELD_IS_DELTA_MODE, data.isDeltaMode());
        values.put(FIELD_DELTA_SIZE, data.getDeltaSize());
        values.put(FIELD_TARGET_MD5, data.getTargetMD5());
        values.put(FIELD_FILE_TYPE, data.getFileType());
        values.put(FIELD_SILENT_PUSH, data.isPushSilentDownload());
        values.put(FIELD_TASK_FLG, data.getDownloadFlg());
        values.put(FIELD_APP_PROP, data.getExtraInfo());
        values.put(FIELD_TASK_SIGN, data.getTaskSign());
        values.put(FIELD_256MD5, data.getCk256Md5());
        values.put(FIELD_FAILED_CNT, data.getFailedCnt());
        values.put(FIELD_APP_ID, data.getAppid());
        values.put(FIELD_EXTRA_TYPE, data.getExtraType());
        values.put(FIELD_INNER_EXTRA_INFO, data.getExtraInnerInfo());
        values.put(SENDBACK_DOWNLOAD, data.getDownloadedSendBack());
        // Written as an explicit 1 or 0 so getData's == 1 check reads it back correctly.
        values.put(FIELD_INSTALL_RECOMMEND, data.isInstallRecommend() ? 1 : 0);
        return values;
    }

    /**
     * Writes path, source position, activity id, tag id and 0 for displayed or 1 for not
     * displayed. Example: path "home", 2, 0, 5, not displayed gives "home;2;0;5;1". A null path is
     * formatted as the text "null".
     */
    private String unionAnalysisInfo(DownloadInfo dInfo) {
        return String.format("%s;%d;%d;%d;%d", dInfo.getAnalysisPath(),
                dInfo.getSrcPosition(), dInfo.getActivityId(),
                dInfo.getTagId(), dInfo.isImgDisplayed() ? 0 : 1);
    }

    /**
     * With update true, also writes the download state and failure count; with update false, it
     * rewrites only the URL and progress columns and leaves state and failure count alone. Both
     * branches match every row with the task's aid, and each column name lines up by position with
     * its value, so the two arrays must stay in the same order.
     */
    public int updateUrl(DownloadInfo dInfo, boolean update) {
        if (update) { //download sate will be update
            // The object itself is changed before writing, so a failure count of 2 with state 4
            // stores 3 and the caller's object also holds 3 afterwards.
            if (dInfo.getDownloadState() == 4) {
                dInfo.addFailedCnt();
                LogUtilsLocal.log2File("updateUrl  silent task failed cnt updated "
                        + dInfo.getFailedCnt() + ", " + dInfo.getAppName());
            }
            return set(FIELD_TID + "=" + dInfo.getAid(), new String[]{
                    FIELD_DOWNLOAD_URL, FIELD_SIZE, FIELD_CURRENT_BYTES,
                    FIELD_RANGE_FROM, FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE,
                    FIELD_DELTA_SIZE, FIELD_TARGET_MD5, FIELD_TASK_FLG, FIELD_FAILED_CNT
            }, new Object[]{dInfo.getIntegrateUrl(), dInfo.getAppSize(), dInfo.getCurrentBytes(),
                    dInfo.getRangeFrom(), dInfo.getDownloadState(),
                    dInfo.isDeltaMode(), dInfo.getDeltaSize(), dInfo.getTargetMD5(),
                    dInfo.getDownloadFlg(), dInfo.getFailedCnt()
            });
        }
        //only update download url fields ,but not update the download State field
        return set(FIELD_TID + "=" + dInfo.getAid(),
                new String[]{
                        FIELD_DOWNLOAD_URL, FIELD_SIZE, FIELD_CURRENT_BYTES,
                        FIELD_RANGE_FROM, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE,
                        FIELD_TARGET_MD5, FIELD_TASK_FLG
                },
                new Object[]{dInfo.getIntegrateUrl(), dInfo.getAppSize(), dInfo.getCurrentBytes(),
                        dInfo.getRangeFrom(),
                        dInfo.isDeltaMode(), dInfo.getDeltaSize(), dInfo.getTargetMD5(),
                        dInfo.getDownloadFlg()
                });
    }

    /**
     * Same pattern as updateUrl but for the APK path instead of URL and size; the update branch
     * writes state and failure count but not the task flag, and the other branch leaves all three
     * alone.
     */
    public int updatePath(DownloadInfo dInfo, boolean update) {
        if (update) {
            // Increments the object's failure count before it is written, without the file log
            // that updateUrl writes.
            if (dInfo.getDownloadState() == 4) {
                dInfo.addFailedCnt();
            }
            return set(FIELD_TID + "=" + dInfo.getAid(), new String[]{
                    FIELD_APK_PATH, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM,
                    FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE, FIELD_TARGET_MD5,
                    FIELD_FAILED_CNT
            }, new Object[]{dInfo.getApkPath(), dInfo.getCurrentBytes(), dInfo.getRangeFrom(),
                    dInfo.getDownloadState(),
                    dInfo.isDeltaMode(), dInfo.getDeltaSize(), dInfo.getTargetMD5(),
                    dInfo.getFailedCnt()
            });
        }
        return set(
                FIELD_TID + "=" + dInfo.getAid(),
                new String[]{
                        FIELD_APK_PATH, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_IS_DELTA_MODE,
                        FIELD_DELTA_SIZE, FIELD_TARGET_MD5
                },
                new Object[]{
                        dInfo.getApkPath(), dInfo.getCurrentBytes(), dInfo.getRangeFrom(),
                        dInfo.isDeltaMode(), dInfo.getDeltaSize(), dInfo.getTargetMD5()
                });
    }

    /**
     * Writes both the URL fields of updateUrl and the APK path of updatePath in one statement;
     * update true adds the state and the failure count, bumped first when the state is 4.
     */
    public int updateUrlAndPath(DownloadInfo dInfo, boolean update) {
        if (update) {
            if (dInfo.getDownloadState() == 4) {
                dInfo.addFailedCnt();
                LogUtilsLocal.log2File("updateUrlAndPath  silent task failed cnt updated "
                        + dInfo.getFailedCnt() + ", " + dInfo.getAppName());
            }
            return set(FIELD_TID + "=" + dInfo.getAid(), new String[]{
                    FIELD_DOWNLOAD_URL, FIELD_SIZE, FIELD_APK_PATH, FIELD_CURRENT_BYTES,
                    FIELD_RANGE_FROM, FIELD_DOWNLOAD_STATE, FIELD_IS_DELTA_MODE,
                    FIELD_DELTA_SIZE, FIELD_TARGET_MD5,FIELD_TASK_FLG, FIELD_FAILED_CNT
            }, new Object[]{dInfo.getIntegrateUrl(), dInfo.getAppSize(), dInfo.getApkPath(),
                    dInfo.getCurrentBytes(),
                    dInfo.getRangeFrom(), dInfo.getDownloadState(),
                    dInfo.isDeltaMode(), dInfo.getDeltaSize(),
                    dInfo.getTargetMD5(), dInfo.getDownloadFlg(), dInfo.getFailedCnt()
            });
        }
        return set(FIELD_TID + "=" + dInfo.getAid(), new String[]{
                FIELD_DOWNLOAD_URL, FIELD_SIZE, FIELD_APK_PATH, FIELD_CURRENT_BYTES,
                FIELD_RANGE_FROM, FIELD_IS_DELTA_MODE, FIELD_DELTA_SIZE,
                FIELD_TARGET_MD5,FIELD_TASK_FLG
        }, new Object[]{dInfo.getIntegrateUrl(), dInfo.getAppSize(), dInfo.getApkPath(),
                dInfo.getCurrentBytes(),
                dInfo.getRangeFrom(), dInfo.isDeltaMode(), dInfo.getDeltaSize(),
                dInfo.getTargetMD5(), dInfo.getDownloadFlg()
        });

    }

    /**
     * Writes state and progress together without touching the failure count, even if the state
     * being written is 4.
     */
    public int updateDownloadStart(DownloadInfo dInfo) {
        return set(FIELD_TID + "=" + dInfo.getAid(), new String[]{
                FIELD_DOWNLOAD_STATE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM
        }, dInfo.getDownloadState(), dInfo.getCurrentBytes(), dInfo.getRangeFrom());
    }

    /**
     * Writes the given state as passed and does not change dInfo's own state field; only state 4
     * bumps and stores the failure count along with it.
     */
    public int updateState(DownloadInfo dInfo, int state) {
        if (state == 4) {
            dInfo.addFailedCnt();
            LogUtilsLocal.log2File("updateState  silent task failed cnt updated "
                    + dInfo.getFailedCnt() + ", " + dInfo.getAppName());
            return set(FIELD_TID + "=" + dInfo.getAid(), new String[]{
                    FIELD_DOWNLOAD_STATE, FIELD_FAILED_CNT
            }, state, dInfo.getFailedCnt());
        }
        return set(FIELD_TID + "=" + dInfo.getAid(), new String[]{
                FIELD_DOWNLOAD_STATE
        }, state);
    }

    /**
     * Writes only the byte count and range start, leaving state and every other column untouched.
     */
    public int updateProgress(DownloadInfo dInfo) {
        return set(FIELD_TID + "=" + dInfo.getAid(),
                new String[]{FIELD_CURRENT_BYTES, FIELD_RANGE_FROM}, dInfo.getCurrentBytes(),
                dInfo.getRangeFrom());
    }
    
    
    /**
     * Deletes tasks older than the cutoff whose failure count is strictly above max_try, from this
     * table and from the download-thread table, and returns the count from this table's remove.
     * Example: with max_try 3, a row older than createTime with f_cnt 4 is removed, while one with
     * f_cnt 3 or a newer create_time is kept. Uses mContext, so getInstance(Context) must have
     * been called.
     */
    public int removeUnUsefulTask(long createTime, int max_try){
        // Column names here are literal and must match FIELD_TID, FIELD_CREATE_TIME and
        // FIELD_FAILED_CNT.
        String sql = "select aid from " + getTableName() + " where create_time < " 
                +createTime+" and f_cnt > "+max_try;
        Cursor cursor = exeRawSqlQuery(sql);
        int result = 0;
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count > 0) {
                    // All aids are copied out before any delete so the cursor can be closed before
                    // rows are removed from both tables.
                    long [] longs = new long[count];
                    cursor.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        longs[i] = cursor.getLong(0);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // The whole aid array is passed as one element of the argument array, and the
                    // same array is used for the download-thread table next.
                    result = remove(FIELD_TID, new Object[]{longs});
                    TableDownloadThread instance = TableDownloadThread.getInstance(mContext);
                    int remove = instance.remove(FIELD_TID, new Object[]{longs});

                    LogUtils.e("removeUnUsefulTask delCnt " + result + ", thread cnt " + remove);
                }

            } finally {
                // Covers the paths that skip the explicit close: a result with no rows, or an
                // exception raised before that close.
                if (cursor.isClosed() == false) {
                    cursor.close();
                }
            }
        }
        return result;
    }

}
