/*
 * Persists DownloadInfo records in the hide_download table on top of BaseDao and the AnzhiDB
 * helper. readDownloadInfo and infoToValues map one record to and from a row, and fromCursor and
 * toContentValues hand those mappings to the base class. The narrow update methods each rewrite a
 * fixed set of columns in the row matching a task's aid. The silent variants of updateTask,
 * updateApkPath and updateUrlAndPath, and also updateState, first bump the task's failed count
 * when the state is 4. onUpgrade removes rows for this app's own package and then adds columns
 * step by step, reading the Context that getInstance stored.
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
import com.priravan.market.persist.db.AnzhiDB;
import com.priravan.market.model.DownloadInfo;

/**
 * Singleton DAO: the constructor is private, so getInstance is the only way to obtain one.
 */
public class HideDownloadDao extends BaseDao {

    /**
     * Overwritten on every getInstance call, so it holds the most recent caller's context;
     * deleteTasksForPackage and removeUnusefulTasks read it.
     */
    private static Context appContext;

    private static HideDownloadDao instance;

    /**
     * Column list returned by getColumns. A new column also needs an ALTER step in onUpgrade and
     * handling in readDownloadInfo and infoToValues, as the columns added in onUpgrade have. aid
     * and package_name are both flagged with setPrimary(true). For file_type, is_silent_push,
     * tsk_flg and f_cnt, the trailing number equals the default given by the ALTER TABLE that adds
     * that column.
     */
    private ColumnDef[] columns = new ColumnDef[] {
            
            ColumnDef.integerColumn("_id", true), 
            ColumnDef.integerColumn("aid").setPrimary(true), 
            ColumnDef.textColumn("name"), 
            ColumnDef.textColumn("package_name").setPrimary(true),
            ColumnDef.textColumn("icon"), 
            ColumnDef.textColumn("icon_gif"), 
            ColumnDef.textColumn("author"), 
            ColumnDef.integerColumn("download_state"),
            ColumnDef.textColumn("version_name"), 
            ColumnDef.integerColumn("size"), 
            ColumnDef.integerColumn("create_time"), 
            ColumnDef.integerColumn("version_code"),
            ColumnDef.integerColumn("is_history", false, true, 0), 
            ColumnDef.textColumn("download_url"), 
            ColumnDef.textColumn("apk_path"),
            ColumnDef.integerColumn("current_bytes"), 
            ColumnDef.integerColumn("range_from"),
            ColumnDef.integerColumn("range_to"), 
            ColumnDef.textColumn("multipart_url"),
            ColumnDef.integerColumn("part_size"), 
            ColumnDef.integerColumn("current_part"), 
            ColumnDef.textColumn("analysis"),
            ColumnDef.integerColumn("is_delta_mode", false, true, 0), 
            ColumnDef.integerColumn("delta_size"),

            ColumnDef.textColumn("target_md5"), 
            ColumnDef.integerColumn("file_type", false, true, 1),
            ColumnDef.integerColumn("is_silent_push", false, true, 0),
            ColumnDef.integerColumn("tsk_flg", false, true, 0),
            ColumnDef.textColumn("app_prop"), 
            ColumnDef.textColumn("tsk_sign"), 
            ColumnDef.integerColumn("f_cnt", false, true,0), 
            ColumnDef.textColumn("ck_md5"),
            ColumnDef.integerColumn("app_id"), 
            ColumnDef.integerColumn("e_t"), 
            ColumnDef.textColumn("i_ex_info"), 
            ColumnDef.textColumn("sk_do"),
            ColumnDef.integerColumn("install_recommend_new")
    };

    /**
     * Hook the base class uses to turn a row into an object; it delegates to readDownloadInfo so
     * every read shares one mapping.
     */
    @Override
    public Object fromCursor(Cursor c) {
        return readDownloadInfo(c);
    }

    @Override
    public ContentValues toContentValues(Object o) {
        // The cast is unchecked, so anything other than a DownloadInfo throws ClassCastException
        // here.
        DownloadInfo info = (DownloadInfo)o;
        return infoToValues(info);
    }

    private HideDownloadDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The helper is fetched
     * with the first caller's context only, while appContext is replaced on every call.
     */
    public static synchronized HideDownloadDao getInstance(Context context) {
        if (instance == null) {
            AnzhiDB dbHelper = AnzhiDB.getInstance(context);
            instance = new HideDownloadDao(dbHelper);
        }
        appContext = context;
        return instance;
    }

    /**
     * deleteTasksForPackage runs on every call, before and outside the version check, so it also
     * runs when newVersion is not greater than oldVersion. Passing oldVersion >= 1 picks the
     * version-filtered delete for any existing database, and the delete-all branch only for
     * oldVersion 0 or below.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteTasksForPackage(db, oldVersion >= 1);

        if (newVersion > oldVersion) {
            // Each step runs when oldVersion is below its threshold, so steps apply in ascending
            // order and an older database gets every later step. From 22, the 23, 25, 27 and 36
            // steps run; from 30, only the 36 step runs. Each step has its own try, so a failing
            // statement (for example a column that already exists) is logged and the next step
            // still runs, but the rest of that step's statements are skipped.
            if (oldVersion < 6) {
                try {
                    db.execSQL("alter table hide_download add file_type integer not null default 1");
                    db.execSQL("alter table hide_download add is_silent_push integer not null default 0");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            if (oldVersion < 20) {
                try {
                    db.execSQL("alter table hide_download add tsk_flg integer not null default 0");
                } catch (Exception e) {
                    TaskLog.logException(e);
                }
            }

            if (oldVersion < 22) {
                try {
                    db.execSQL("alter table hide_download add app_prop text");
                    db.execSQL("alter table hide_download add tsk_sign text");
                } catch (Exception e) {
                    TaskLog.logException(e);
                }
            }

            if (oldVersion < 23) {
                try {
                    db.execSQL("alter table hide_download add icon_gif text");
                    db.execSQL("alter table hide_download add f_cnt integer not null default 0");
                    db.execSQL("alter table hide_download add ck_md5 text");
                    // Stamps rows whose create_time is below 100000 with the current time in
                    // milliseconds and logs the updated row count. It runs only if the three
                    // ALTERs before it succeeded.
                    ContentValues values = new ContentValues();
                    values.put("create_time", System.currentTimeMillis());
                    TaskLog.log("update silent download table create time rows " + db.update(HideDownloadDao.TABLE_NAME, values, "create_time< 100000", null));
                } catch (Exception e) {
                    TaskLog.logException(e);
                }
            }

            if (oldVersion < 25) {
                try {
                    db.execSQL("alter table hide_download add app_id integer");
                    db.execSQL("alter table hide_download add e_t integer");
                    db.execSQL("alter table hide_download add i_ex_info text");
                } catch (Exception e) {
                    TaskLog.logException(e);
                }
            }
            
            //新版本如果新加了字段，就直接从这里添加
            if(oldVersion<27){
                try {
                    db.execSQL("alter table hide_download add sk_do text");
                } catch (SQLException e) {
                    LogUtils.logException(e);
                }
            }
            
            if(oldVersion<36){
                try {
                    // Because the default is 0, rows that existed before this step read back as
                    // false for install_recommend_new in readDownloadInfo.
                    db.execSQL("alter table hide_download add install_recommend_new integer not null default 0");
                } catch (SQLException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Removes rows whose package_name equals this app's own package. With compareVerCode, only
     * rows whose version_code is at most the installed versionCode go: an installed 7000 deletes a
     * row at 7000 and keeps one at 7001. Without it, every row for the package is deleted. The
     * deleted count is only logged.
     */
    private void deleteTasksForPackage(SQLiteDatabase db, boolean compareVerCode) {
        String pkg = appContext.getPackageName();

        if (compareVerCode) {
            // Fallback, used only when the package lookup throws NameNotFoundException or returns
            // null.
            int verCode = 6680;
            try {
                PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(pkg, 0);
                if (pInfo != null)
                    verCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logException(e);
            }

            int cnt = db.delete(TABLE_NAME, "package_name='" + pkg
                    + "' AND version_code<=" + verCode, null);
            LogUtils.logDebug("Deleted " + cnt + " tasks for " + pkg + ", v[" + verCode + "].");
        } else {
            int cnt = db.delete(TABLE_NAME, "package_name='" + pkg + "'", null);
            LogUtils.logDebug("Deleted " + cnt + " tasks for " + pkg + ".");
        }
    }

    /**
     * Nothing extra runs after the table is created.
     */
    @Override
    protected void onTableCreated(SQLiteDatabase db) {

    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public static final String TABLE_NAME = "hide_download";

    @Override
    protected int getVersion() {
        return 3;
    }

    /**
     * Looks up each column by name and sets the matching field only when getColumnIndex finds it.
     * A cursor with a partial projection therefore yields a DownloadInfo whose other fields keep
     * their defaults. Integer flag columns become true only when the stored value is exactly 1.
     */
    public DownloadInfo readDownloadInfo(Cursor cursor) {
        DownloadInfo downloadInfo = new DownloadInfo();

        int index;

        index = cursor.getColumnIndex("aid");
        if (index != -1) {
            downloadInfo.setAid(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            downloadInfo.setName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("package_name");
        if (index != -1) {
            downloadInfo.setPackageName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("icon");
        if (index != -1) {
            downloadInfo.setIcon(cursor.getString(index));
        }

        index = cursor.getColumnIndex("icon_gif");
        if (index != -1) {
            downloadInfo.setIconGif(cursor.getString(index));
        }

        index = cursor.getColumnIndex("author");
        if (index != -1) {
            downloadInfo.setAuthor(cursor.getString(index));
        }

        index = cursor.getColumnIndex("download_state");
        if (index != -1) {
            downloadInfo.setDownloadState(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("version_name");
        if (index != -1) {
            downloadInfo.setVersionName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("size");
        if (index != -1) {
            downloadInfo.setSize(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("create_time");
        if (index != -1) {
            downloadInfo.setCreateTime(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("version_code");
        if (index != -1) {
            downloadInfo.setVersionCode(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("is_history");
        if (index != -1) {
            downloadInfo.setHistory(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("download_url");
        if (index != -1) {
            downloadInfo.setDownloadUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("apk_path");
        if (index != -1) {
            downloadInfo.setApkPath(cursor.getString(index));
        }

        index = cursor.getColumnIndex("current_bytes");
        if (index != -1) {
            downloadInfo.setCurrentBytes(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("range_from");
        if (index != -1) {
            downloadInfo.setRangeFrom(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("range_to");
        if (index != -1) {
            downloadInfo.setRangeTo(cursor.getInt(index));
        }

        String[] strData = null;
        // The analysis column packs up to five ';'-separated fields in the order buildAnalysis
        // writes them: tag, code, index, position, disabled flag. Missing trailing fields leave
        // their setters uncalled, and an empty or null value skips all five. Example:
        // "home;3;7;2;0" gives tag home, code 3, index 7, position 2, disabled false.
        index = cursor.getColumnIndex("analysis");
        if (index != -1) {
            String analysis = cursor.getString(index);
            if (!TextUtils.isEmpty(analysis)) {
                strData = analysis.split(";");
                downloadInfo.setAnalysisTag(strData[0]);
                if (strData.length > 1) {
                    downloadInfo.setAnalysisCode(NumberUtils.parseInt(strData[1]));
                }
                if (strData.length > 2) {
                    downloadInfo.setAnalysisIndex(NumberUtils.parseInt(strData[2]));
                }
                
                if (strData.length > 3) {
                    downloadInfo.setAnalysisPosition(NumberUtils.parseInt(strData[3]));
                }
                
                if (strData.length > 4) {
                    // The fifth field holds the inverse of isAnalysisEnabled, so a stored 1 marks
                    // analysis as disabled.
                    downloadInfo.setAnalysisDisabled(NumberUtils.parseInt(strData[4])==1);
                }

            }
        }

        index = cursor.getColumnIndex("is_delta_mode");
        if (index != -1) {
            downloadInfo.setDeltaMode(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex("delta_size");
        if (index != -1) {
            downloadInfo.setDeltaSize(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("target_md5");
        if (index != -1) {
            downloadInfo.setTargetMd5(cursor.getString(index));
        }
        
        index = cursor.getColumnIndex("file_type");
        if (index != -1) {
            downloadInfo.setFileType(cursor.getInt(index));
        }
        
        index = cursor.getColumnIndex("is_silent_push");
        if (index != -1) {
            downloadInfo.setSilentPush(cursor.getInt(index)==1);
        }

        index = cursor.getColumnIndex("tsk_flg");
        if (index != -1) {
            downloadInfo.setTaskFlag(cursor.getInt(index));
        }
        
        index = cursor.getColumnIndex("app_prop");
        if (index != -1) {
            downloadInfo.setAppProp(cursor.getString(index));
        }
        
        index = cursor.getColumnIndex("tsk_sign");
        if (index != -1) {
            downloadInfo.setTaskSign(cursor.getString(index));
        }
        
        index = cursor.getColumnIndex("ck_md5");
        if (index != -1) {
            downloadInfo.setCheckMd5(cursor.getString(index));
        }
        
        index = cursor.getColumnIndex("f_cnt");
        if (index != -1) {
            downloadInfo.setFailedCount(cursor.getInt(index));
        }
        
        index = cursor.getColumnIndex("app_id");
        if (index != -1) {
            downloadInfo.setAppId(cursor.getLong(index));
        }
        
        index = cursor.getColumnIndex("e_t");
        if (index != -1) {
            downloadInfo.setExtType(cursor.getInt(index));
        }
        
        index = cursor.getColumnIndex("i_ex_info");
        if (index != -1) {
            downloadInfo.setInstallExtraInfo(cursor.getString(index));
        }
        
        index = cursor.getColumnIndex("sk_do");
        if (index != -1) {
            downloadInfo.setSkDo(cursor.getString(index));
        }
        
        index = cursor.getColumnIndex("install_recommend_new");
        if (index != -1) {
            downloadInfo.setInstallRecommendNew(cursor.getInt(index) == 1);
        }
        
        return downloadInfo;
    }

    /**
     * Writes every declared column that readDownloadInfo reads; _id is not included. Booleans such
     * as is_history are put as Boolean values, which Android binds as 1 or 0, matching the == 1
     * checks on read. install_recommend_new is converted to 1 or 0 explicitly.
     */
    public ContentValues infoToValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("aid", info.getAid());
        values.put("name", info.getName());
        values.put("package_name", info.getPackageName());
        values.put("icon", info.getIcon());
        values.put("icon_gif", info.getIconGif());
        values.put("author", info.getAuthor());
        values.put("download_state", info.getDownloadState());
        values.put("version_name", info.getVersionName());
        values.put("size", info.getSize());
        values.put("create_time", info.getCreateTime());
        values.put("version_code", info.getVersionCode());
        values.put("is_history", info.isHistory());
        values.put("download_url", info.getDownloadUrl());
        values.put("apk_path", info.getApkPath());
        values.put("current_bytes", info.getCurrentBytes());
        values.put("range_from", info.getRangeFrom());
        values.put("range_to", info.getRangeTo());
        values.put("analysis", buildAnalysis(info));
        values.put("is_delta_mode", info.isDeltaMode());
        values.put("delta_size", info.getDeltaSize());
        values.put("target_md5", info.getTargetMd5());
        values.put("file_type", info.getFileType());
        values.put("is_silent_push", info.isSilentPush());
        values.put("tsk_flg", info.getTaskFlag());
        values.put("app_prop", info.getAppProp());
        values.put("tsk_sign", info.getTaskSign());
        values.put("ck_md5", info.getCheckMd5());
        values.put("f_cnt", info.getFailedCount());
        values.put("app_id",info.getAppId());
        values.put("e_t", info.getExtType());
        values.put("i_ex_info", info.getInstallExtraInfo());
        values.put("sk_do", info.getSkDo());
        values.put("install_recommend_new", info.isInstallRecommendNew()?1:0);
        return values;
    }

    /**
     * The tag goes in through %s, so it must not contain ';' or readDownloadInfo would shift every
     * later field; a null tag is written as the text null. The last field is 1 when analysis is
     * not enabled.
     */
    private String buildAnalysis(DownloadInfo info) {
        return String.format("%s;%d;%d;%d;%d", info.getAnalysisTag(),
                info.getAnalysisCode(), info.getAnalysisIndex(), info.getAnalysisPosition(), !info.isAnalysisEnabled() ? 1 : 0);
    }

    /**
     * Updates the row whose aid equals the task's. Column names and values are paired by position,
     * so both arrays must keep the same length and order. Only the silent variant writes
     * download_state and f_cnt. When the state is 4, it first increments the task's own failed
     * count, so the caller's object changes as well.
     */
    public int updateTask(DownloadInfo task, boolean isSilent) {
        String where = "aid=" + task.getAid();
        
        if(isSilent) {
            if(task.getDownloadState() == 4) {
                task.increaseFailedCount();
                TaskLog.log("updateUrl  silent task failed cnt updated " + task.getFailedCount() + ", " + task.getName());
            } 
            
            return updateColumns(where, new String[] {
                    "download_url",
                    "size", 
                    "current_bytes",
                    "range_from", 
                    "download_state",
                    "is_delta_mode", 
                    "delta_size", 
                    "target_md5", 
                    "tsk_flg",
                    "f_cnt",
            }, new Object[] {
                    task.getDownloadUrl(), 
                    task.getSize(), 
                    task.getCurrentBytes(), 
                    task.getRangeFrom(), 
                    task.getDownloadState(),
                    task.isDeltaMode(), 
                    task.getDeltaSize(), 
                    task.getTargetMd5(),
                    task.getTaskFlag(),
                    task.getFailedCount()
            });
        } else {
            // The non-silent variant leaves download_state and f_cnt in the row untouched.
            return updateColumns(where, new String[] {
                    "download_url",
                    "size", 
                    "current_bytes", 
                    "range_from",
                    "is_delta_mode", 
                    "delta_size", 
                    "target_md5", 
                    "tsk_flg",
            }, new Object[] {
                    task.getDownloadUrl(), 
                    task.getSize(), 
                    task.getCurrentBytes(),
                    task.getRangeFrom(), 
                    task.isDeltaMode(), 
                    task.getDeltaSize(), 
                    task.getTargetMd5(),
                    task.getTaskFlag(),
            });
        }
    }

    /**
     * Same pattern as updateTask, but it writes apk_path in place of download_url, size and
     * tsk_flg. The silent variant again bumps the failed count for state 4, this time without
     * logging.
     */
    public int updateApkPath(DownloadInfo task, boolean isSilent) {
        String where = "aid=" + task.getAid();
        if(isSilent) {
            if(task.getDownloadState() == 4) {
                task.increaseFailedCount();
            }
            
            return updateColumns(where, new String[] {
                    "apk_path", 
                    "current_bytes", 
                    "range_from",
                    "download_state",
                    "is_delta_mode",
                    "delta_size", 
                    "target_md5",
                    "f_cnt",
            }, new Object[] {
                    task.getApkPath(), 
                    task.getCurrentBytes(), 
                    task.getRangeFrom(), 
                    task.getDownloadState(),
                    task.isDeltaMode(),
                    task.getDeltaSize(), 
                    task.getTargetMd5(),
                    task.getFailedCount()
            });
        } else {
            return updateColumns(where, new String[] {
                    "apk_path", 
                    "current_bytes", 
                    "range_from",
                    "is_delta_mode",
                    "delta_size", 
                    "target_md5",
            }, new Object[] {
                    task.getApkPath(), 
                    task.getCurrentBytes(), 
                    task.getRangeFrom(), 
                    task.isDeltaMode(),
                    task.getDeltaSize(), 
                    task.getTargetMd5()
            });
        }
    }

    /**
     * Writes the union of updateTask and updateApkPath: both download_url and apk_path, together
     * with size and tsk_flg. It uses the same silent-only download_state and f_cnt handling.
     */
    public int updateUrlAndPath(DownloadInfo task, boolean isSilent) {
        String where = "aid=" + task.getAid();
        if(isSilent) {
            if(task.getDownloadState() == 4) {
                task.increaseFailedCount();
                TaskLog.log("updateUrlAndPath  silent task failed cnt updated " + task.getFailedCount() + ", " + task.getName());
            }
            
            return updateColumns(where, new String[] {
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
            }, new Object[] {
                    task.getDownloadUrl(), 
                    task.getSize(), 
                    task.getApkPath(), 
                    task.getCurrentBytes(),
                    task.getRangeFrom(), 
                    task.getDownloadState(), 
                    task.isDeltaMode(), 
                    task.getDeltaSize(), 
                    task.getTargetMd5(),
                    task.getTaskFlag(),
                    task.getFailedCount()
            });
        } else {
            return updateColumns(where, new String[] {
                    "download_url", 
                    "size", 
                    "apk_path", 
                    "current_bytes",
                    "range_from", 
                    "is_delta_mode", 
                    "delta_size", 
                    "target_md5", 
                    "tsk_flg"
            }, new Object[] {
                    task.getDownloadUrl(), 
                    task.getSize(), 
                    task.getApkPath(), 
                    task.getCurrentBytes(),
                    task.getRangeFrom(), 
                    task.isDeltaMode(), 
                    task.getDeltaSize(), 
                    task.getTargetMd5(),
                    task.getTaskFlag(),
            });
        }
    }

    /**
     * Writes state and progress together without touching f_cnt, even when the state is 4.
     */
    public int updateProgress(DownloadInfo task) {
        String where = "aid=" + task.getAid();
        return updateColumns(where, new String[] {
                "download_state", 
                "current_bytes", 
                "range_from"
        }, new Object[] {
                task.getDownloadState(), 
                task.getCurrentBytes(),
                task.getRangeFrom()
        });
    }

    /**
     * Writes the given state to the row but never stores it on the task object. When state is 4,
     * it increments the task's failed count and writes f_cnt too, whether or not the task is
     * silent. Calling it twice with 4 counts two failures.
     */
    public int updateState(DownloadInfo task, int state) {
        String where = "aid=" + task.getAid();
        if(state == 4) {
            task.increaseFailedCount();
            TaskLog.log("updateState  silent task failed cnt updated " + task.getFailedCount() + ", " + task.getName());
            return updateColumns(where, new String[] {
                    "download_state", 
                    "f_cnt"
            }, new Object[] {
                    state,
                    task.getFailedCount()
            });
        } else {
            return updateColumns(where, new String[] {
                    "download_state", 
            }, new Object[] {
                    state,
            });
        }
    }

    /**
     * Writes progress only; download_state in the row stays as it is.
     */
    public int updateBytes(DownloadInfo task) {
        String where = "aid=" + task.getAid();
        return updateColumns(where, new String[] {
                "current_bytes", 
                "range_from"
        }, new Object[] {
                task.getCurrentBytes(), 
                task.getRangeFrom()
        });
    }
    
    /**
     * @param in_time              将此时间之前的
     * @param failedCount          并且出错次数超过此数的
     *                             删除未被用到的任务和信息
     * @return 删除的任务数目
     */
    public int removeUnusefulTasks(long in_time, int failedCount) {
        // Both comparisons are strict. With failedCount 3, a row created before in_time with f_cnt
        // 4 is removed, while one with f_cnt 3 is kept.
        int deleted = 0;
        
        String sql = "select aid from " + getTableName() + 
                     " where create_time < " + in_time + " and f_cnt > " + failedCount;
        // A null cursor skips all work and returns 0, as does a query with no matches.
        Cursor c  = rawQuery2(sql);
        
        if(c!=null) {
            try {
                int cnt = c.getCount();
                if(cnt>0) {
                    long[] aids = new long[cnt];
                    c.moveToFirst();
                    for(int i=0;i<cnt;i++) {
                        aids[i] = c.getLong(0);
                        c.moveToNext();
                    }
                    // The cursor is closed before the deletes run; the finally block closes it
                    // only when an exception came earlier.
                    c.close();
                                        
                    // Rows with the same aids are deleted here and through DownloadThreadDao. Only
                    // this table's count is returned; the other count is just logged.
                    deleted = deleteWhere("aid", new Object[]{aids});
                    
                    int te = DownloadThreadDao.getInstance(appContext).deleteWhere("aid", new Object[]{aids});
                    
                    LogUtils.logInfo("removeUnUsefulTask delCnt " + deleted + ", thread cnt " + te);
                }
            } finally {
                if(!c.isClosed()) {
                    c.close();
                }
            }
        }
        
        return deleted;
    }
    
}
