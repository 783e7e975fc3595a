/*
 * Maps download-task rows of the "download" table to and from DownloadInfoForAnzhiDB objects on
 * top of AbstractTable, which takes its column list, table name and create version from the
 * overrides here. A process-wide singleton is built lazily from either a supplied helper or the
 * OldAnzhiDB instance for a Context. The Context overload also stores that context, and onUpgrade
 * later reads it to find the running app's package name and version code. Reads go through getData
 * and the state-grouped list builder. Writes go through getContentValues or the update methods,
 * each of which rewrites a fixed subset of columns on the rows whose aid matches.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.DownloadInfoForAnzhiDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载表存储类
 */
public class TableDownloadForAnzhiDB extends AbstractTable<DownloadInfoForAnzhiDB>{

	/** 表名 */
	private static final String TABLE_NAME = "download";
	
	//以下为字段名
	public static final String FIELD_ID = "_id";
	public static final String FIELD_AID = "aid";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_PACKAGE_NAME = "package_name";
	public static final String FIELD_ICON = "icon";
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
	
	/**
	 * Column definitions handed to AbstractTable through getColumns. aid and package_name get
	 * indexes; the update methods filter on aid and the upgrade delete filters on package_name.
	 * getData looks columns up by name, so reading does not depend on this order.
	 */
	private Column[] mColumns = {						
		Column.makeIntegerPK(FIELD_ID, true),
		Column.makeInteger(FIELD_AID).setHasIndex(true),
		Column.makeText(FIELD_NAME),
		Column.makeText(FIELD_PACKAGE_NAME).setHasIndex(true),
		Column.makeText(FIELD_ICON),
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
		Column.makeInteger(FIELD_CURRENT_PART)
	};

	@Override
	protected Column[] getColumns() {
		return mColumns;
	}

	/**
	 * 单例
	 */
	private static TableDownloadForAnzhiDB sInstance;
	
	/** 保存的context */
	private static Context mContext;
	
	/**
	 * Private, so instances come only from the getInstance overloads and every caller shares one
	 * table object.
	 */
	private TableDownloadForAnzhiDB(AbstractDBHelper helper) {
        super(helper);
    }
	
	/**
	 * 获取单例
	 * @param helper 数据库辅助类
	 * @return 数据库存储实例
	 */	
	public synchronized static TableDownloadForAnzhiDB getInstance(AbstractDBHelper helper) {
        // Creation happens under the class lock. Once an instance exists, later calls return it
        // and ignore the helper argument, even if it is a different helper.
        if (sInstance == null) {
            sInstance = new TableDownloadForAnzhiDB(helper);
        }
        return sInstance;
    }
	
	/**
	 * 获取单例
	 * @param context Context
	 * @return 数据库存储实例
	 */	
	public synchronized static TableDownloadForAnzhiDB getInstance(Context context) {
		// If the helper overload created the instance first, no OldAnzhiDB helper is obtained here
		// and the existing instance is returned.
		if (sInstance == null) {
			OldAnzhiDB db = OldAnzhiDB.getInstance(context);
			sInstance = new TableDownloadForAnzhiDB(db);
		}
		
		// Overwritten on every call, even when the instance already exists, so
		// deleteAnzhiMarketTasks uses the most recently passed context.
		mContext = context;
		return sInstance;
	}
	
	/**
     * 获取下载任务列表（按下载状态先后顺序排列）
     * @param infos 任务列表（如果为null,内部自动创建一个）
     * @param aids 返回的aid信息
     * @param packageNames 返回的包名信息
     * @return 包含任务的列表
     */
    public List<DownloadInfoForAnzhiDB> getDownloadListInStateOrder(
            List<DownloadInfoForAnzhiDB> infos,
            Map<Long, DownloadInfoForAnzhiDB> aids,
            Map<String, DownloadInfoForAnzhiDB> packageNames) {
        
        // SQL sorts rows by state, then by creation time, so within any one state group the oldest
        // task comes first. Rows with states outside 1 to 6 are still read, because they go into
        // the maps.
        Cursor cursor = query(null, null, null,
                FIELD_DOWNLOAD_STATE + " ASC, "
                + FIELD_CREATE_TIME + " ASC");
        if (cursor != null) {
            // A supplied list is kept, not cleared, and every insertion index starts at 0, so all
            // rows read here land in front of the list's existing entries. If the cursor is null,
            // infos is returned as passed, which may be null.
            if (infos == null) {
                infos = new ArrayList<DownloadInfoForAnzhiDB>(cursor.getCount());
            }
            
            // Each counter marks the end of one state's group in infos. Inserting into a group
            // shifts every later group right by one, so a case increments its own counter and all
            // the counters after it, but none before it.
            int startIndex = 0;
            int downloadingIndex = 0;
            int needUpdateIndex = 0;
            int waitIndex = 0;
            int errorIndex = 0;
            int downloadFailIndex = 0;
            
            while (cursor.moveToNext()) {
                final DownloadInfoForAnzhiDB download = getData(cursor);
                if (aids != null) {
                    // A later row with the same aid replaces the earlier entry in the map; the
                    // same applies to packageNames for duplicate package names.
                    aids.put(download.getAid(), download);
                }
                if (packageNames != null) {
                    packageNames.put(download.getPackageName(), download);
                }
                
                final int downState = download.getDownloadState();
                // Example with empty counters: a state-3 row is added at index 0, which moves
                // needUpdateIndex, waitIndex, errorIndex and downloadFailIndex to 1. A following
                // state-1 row is added at startIndex 0, pushing the state-3 row to index 1, and
                // all six counters move up. With the ascending query each insertion lands at the
                // current group end.
                switch (downState) {
                case 1:
                    infos.add(startIndex, download);
                    startIndex++;
                    downloadingIndex++;
                    needUpdateIndex++;
                    waitIndex++;
                    errorIndex++;
                    downloadFailIndex++;
                    break;
                                        
                case 2:
                    infos.add(downloadingIndex, download);
                    downloadingIndex++;
                    needUpdateIndex++;
                    waitIndex++;
                    errorIndex++;
                    downloadFailIndex++;
                    break;
                    
                case 3:
                    infos.add(needUpdateIndex, download);
                    needUpdateIndex++;
                    waitIndex++;
                    errorIndex++;
                    downloadFailIndex++;
                    break;
                    
                case 4:
                    infos.add(waitIndex, download);
                    waitIndex++;
                    errorIndex++;
                    downloadFailIndex++;
                    break;
                    
                case 5:
                    infos.add(errorIndex, download);
                    errorIndex++;
                    downloadFailIndex++;
                    break;
                    
                case 6:
                    infos.add(downloadFailIndex, download);
                    downloadFailIndex++;
                    break;
                    
                // These rows stay out of infos but are already in aids and packageNames.
                default:
                    //其他状态不加入列表
                    break;
                }
            }
            cursor.close();
        }
        
        return infos;
    }
	
	/**
	 * The table needs no triggers, so nothing is created.
	 */
	@Override
	protected void onCreateTrigger(SQLiteDatabase db) {

	}

	/**
	 * For an oldVersion of 1 or more, only this package's tasks with the running version code are
	 * deleted. For oldVersion 0 or below, every task row for this package is deleted. Example:
	 * oldVersion 1 sets matchVersionCode to true.
	 */
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		boolean matchVersionCode = false;
		if (oldVersion >= 1) {
			matchVersionCode = true;
		}
		
		deleteAnzhiMarketTasks(db, matchVersionCode);
	}
	
	/**
	 * 删除安智市场任务
	 * @param db SQLiteDatabase
	 * @param matchVersionCode 是否匹配版本号
	 */
	private void deleteAnzhiMarketTasks(SQLiteDatabase db, boolean matchVersionCode) {
		// Relies on the context stored by getInstance(Context).
		String packageName = mContext.getPackageName();
		String where;
		
		if (matchVersionCode) {
			// This fallback value stays in the filter when the package lookup throws or returns
			// null.
			int versionCode = 6694;
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
				if (info != null) versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.e(e);
			}
			
			where = FIELD_PACKAGE_NAME + "='" + packageName + "' AND "
					+ FIELD_VERSION_CODE + "=" + versionCode;
			
			// db.delete returns the number of rows removed, which is logged at warning level with
			// the version that was matched.
			int num = db.delete(getTableName(), where, null);		
			LogUtils.w("Deleted " + num + " tasks for " + packageName 
					+ ", v[" + versionCode + "].");			
		}
		else {
			where = FIELD_PACKAGE_NAME + "='" + packageName + "'";
			int num = db.delete(getTableName(), where, null);		
			LogUtils.w("Deleted " + num + " tasks for " + packageName + ".");	
		}
	}
	
	/**
	 * 从Cursor中获取数据，必须确保当前指针不为空
	 * @param cursor Cursor
	 * @return 相关数据
	 */
	@Override
	public DownloadInfoForAnzhiDB getData(Cursor cursor) {
		// Each column is looked up by name and skipped when getColumnIndex returns -1. A cursor
		// with a partial projection therefore yields an object whose missing fields keep the
		// defaults of a new DownloadInfoForAnzhiDB. _id is never read into the object.
		DownloadInfoForAnzhiDB info = new DownloadInfoForAnzhiDB();
		
		int indexed;
		indexed = cursor.getColumnIndex(FIELD_AID);
		if (indexed != -1) {
			info.setAid(cursor.getLong(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_NAME);
		if (indexed != -1) {
			info.setAppName(cursor.getString(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
		if (indexed != -1) {
			info.setPackageName(cursor.getString(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_ICON);
		if (indexed != -1) {
			info.setIconUrl(cursor.getString(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_AUTHOR);
		if (indexed != -1) {
			info.setAuthor(cursor.getString(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_DOWNLOAD_STATE);
		if (indexed != -1) {
			info.setDownloadState(cursor.getInt(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_VERSION_NAME);
		if (indexed != -1) {
			info.setAppVersionName(cursor.getString(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_SIZE);
		if (indexed != -1) {
			info.setAppSize(cursor.getLong(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_CREATE_TIME);
		if (indexed != -1) {
			info.setCreateTime(cursor.getLong(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_VERSION_CODE);
		if (indexed != -1) {
			info.setAppVersionCode(cursor.getInt(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_IS_HISTORY);
		if (indexed != -1) {
			// The column holds an integer. Only exactly 1 maps to true; 0, any other value or a
			// null read as 0 all give false.
			info.setHistoricalVersion(cursor.getInt(indexed) == 1);
		}
		
		indexed = cursor.getColumnIndex(FIELD_DOWNLOAD_URL);
		if (indexed != -1) {
			info.setIntegrateUrl(cursor.getString(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_APK_PATH);
		if (indexed != -1) {
			info.setApkPath(cursor.getString(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_CURRENT_BYTES);
		if (indexed != -1) {
			info.setCurrentBytes(cursor.getInt(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_RANGE_FROM);
		if (indexed != -1) {
			info.setRangeFrom(cursor.getInt(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_RANGE_TO);
		if (indexed != -1) {
			info.setRangeTo(cursor.getInt(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_MULTIPART_URL);
		if (indexed != -1) {
			info.setMultipartUrlString(cursor.getString(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_PART_SIZE);
		if (indexed != -1) {
			info.setPartSizeLimit(cursor.getInt(indexed));
		}
		
		indexed = cursor.getColumnIndex(FIELD_CURRENT_PART);
		if (indexed != -1) {
			info.setCurrentDownloadPart(cursor.getInt(indexed));
		}
		
		return info;
	}

	@Override
	public ContentValues getContentValues(DownloadInfoForAnzhiDB data) {
		// _id is not put, so the row id is never written from the object. Every other column is
		// written, including null values from the getters.
		ContentValues values = new ContentValues();
		
		values.put(FIELD_AID, data.getAid());
		values.put(FIELD_NAME, data.getAppName());
		values.put(FIELD_PACKAGE_NAME, data.getPackageName());
		values.put(FIELD_ICON, data.getIconUrl());
		values.put(FIELD_AUTHOR, data.getAuthor());
		values.put(FIELD_DOWNLOAD_STATE, data.getDownloadState());
		values.put(FIELD_VERSION_NAME, data.getAppVersionName());
		values.put(FIELD_SIZE, data.getAppSize());
		values.put(FIELD_CREATE_TIME, data.getCreateTime());
		values.put(FIELD_VERSION_CODE, data.getAppVersionCode());
		// ContentValues stores a Boolean as integer 1 or 0 in SQLite, which matches the == 1 check
		// in getData.
		values.put(FIELD_IS_HISTORY, data.isHistoricalVersion());
		values.put(FIELD_DOWNLOAD_URL, data.getIntegrateUrl());
		values.put(FIELD_APK_PATH, data.getApkPath());
		values.put(FIELD_CURRENT_BYTES, data.getCurrentBytes());
		values.put(FIELD_RANGE_FROM, data.getRangeFrom());
		values.put(FIELD_RANGE_TO, data.getRangeTo());
		values.put(FIELD_MULTIPART_URL, data.getMultipartUrlString());
		values.put(FIELD_PART_SIZE, data.getPartSizeLimit());
		values.put(FIELD_CURRENT_PART, data.getCurrentDownloadPart());
		
		return values;
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}
	
	/**
	 * 更新下载任务url信息
	 * @param download 任务信息
	 * @param updateState 是否更新下载状态
	 * 
	 * @return 影响多少行
	 */
	public int updateUrl(DownloadInfoForAnzhiDB download, boolean updateState) {
		// Rows are matched by aid alone, so every row with that aid is changed, and the count
		// comes from set. Only the URL, size and progress columns are written; apk_path and
		// range_to keep their stored values.
		final String where = FIELD_AID + "=" + download.getAid();
		
		// When updateState is true, download_state is also written, in the same call as the URL
		// columns.
		if (updateState) {
			return this.set(where,
					new String[] { FIELD_DOWNLOAD_URL, FIELD_MULTIPART_URL, FIELD_PART_SIZE,
							FIELD_SIZE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_CURRENT_PART,
							FIELD_DOWNLOAD_STATE 
					}, 
					new Object[] { download.getIntegrateUrl(), download.getMultipartUrlString(), 
							download.getPartSizeLimit(), download.getAppSize(), download.getCurrentBytes(), 
							download.getRangeFrom(), download.getCurrentDownloadPart(), download.getDownloadState()
					}
					);
		}
		
		return this.set(where,
				new String[] { FIELD_DOWNLOAD_URL, FIELD_MULTIPART_URL, FIELD_PART_SIZE,
						FIELD_SIZE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_CURRENT_PART
				}, 
				new Object[] { download.getIntegrateUrl(), download.getMultipartUrlString(), 
						download.getPartSizeLimit(), download.getAppSize(), download.getCurrentBytes(), 
						download.getRangeFrom(), download.getCurrentDownloadPart()
				}
				);
	}
	
	/**
	 * 更新下载任务路径信息
	 * @param download 任务信息
	 * @param updateState 是否更新下载状态
	 * 
	 * @return 影响多少行
	 */
	public int updatePath(DownloadInfoForAnzhiDB download, boolean updateState) {
		// Writes the APK path and the progress position. URLs, sizes and range_to are left
		// untouched.
		final String where = FIELD_AID + "=" + download.getAid();
		
		if (updateState) {
			return this.set(where,
					new String[] { FIELD_APK_PATH, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, 
						FIELD_CURRENT_PART, FIELD_DOWNLOAD_STATE 
					}, 
					new Object[] { download.getApkPath(), download.getCurrentBytes(), download.getRangeFrom(), 
						download.getCurrentDownloadPart(), download.getDownloadState()
					}
					);
		}
		
		return this.set(where,
				new String[] { FIELD_APK_PATH, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_CURRENT_PART },
				new Object[] { download.getApkPath(), download.getCurrentBytes(), download.getRangeFrom(), download.getCurrentDownloadPart() }
				);
	}
	
	/**
	 * 更新下载任务url和路径信息
	 * @param download 任务信息
	 * @param updateState 是否更新下载状态
	 * 
	 * @return 影响多少行
	 */
	public int updateUrlAndPath(DownloadInfoForAnzhiDB download, boolean updateState) {
		// Writes the columns of updateUrl and updatePath together in a single set call, with
		// download_state added when updateState is true.
		final String where = FIELD_AID + "=" + download.getAid();
		
		if (updateState) {
			return this.set(where,
					new String[] { FIELD_DOWNLOAD_URL, FIELD_MULTIPART_URL, FIELD_PART_SIZE,
							FIELD_SIZE, FIELD_APK_PATH, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, 
							FIELD_CURRENT_PART, FIELD_DOWNLOAD_STATE 
					}, 
					new Object[] { download.getIntegrateUrl(), download.getMultipartUrlString(), 
							download.getPartSizeLimit(), download.getAppSize(), download.getApkPath(), 
							download.getCurrentBytes(), download.getRangeFrom(), download.getCurrentDownloadPart(), 
							download.getDownloadState()
					}
					);
		}
		
		return this.set(where,
				new String[] { FIELD_DOWNLOAD_URL, FIELD_MULTIPART_URL, FIELD_PART_SIZE,
						FIELD_SIZE, FIELD_APK_PATH, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, 
						FIELD_CURRENT_PART 
				}, 
				new Object[] { download.getIntegrateUrl(), download.getMultipartUrlString(), 
						download.getPartSizeLimit(), download.getAppSize(), download.getApkPath(), 
						download.getCurrentBytes(), download.getRangeFrom(), download.getCurrentDownloadPart() 
				}
				);
	}
	
	/**
	 * 更新下载任务下载开始信息
	 * @param download 任务信息
	 * 
	 * @return 影响多少行
	 */
	public int updateDownloadStart(DownloadInfoForAnzhiDB download) {
		// The state and the three progress columns go into one set call, so a new state and its
		// starting position are stored together.
		final String where = FIELD_AID + "=" + download.getAid();
		return this.set(where,
				new String[] { FIELD_DOWNLOAD_STATE, FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_CURRENT_PART },
				download.getDownloadState(), download.getCurrentBytes(), download.getRangeFrom(), 
				download.getCurrentDownloadPart()
				);
	}
	
	
	/**
	 * 更新下载任务下载进度信息
	 * @param download 任务信息
	 * 
	 * @return 影响多少行
	 */
	public int updateProgress(DownloadInfoForAnzhiDB download) {
		// Only the progress position changes; download_state and the URL columns keep their stored
		// values.
		final String where = FIELD_AID + "=" + download.getAid();
		return this.set(where,
				new String[] { FIELD_CURRENT_BYTES, FIELD_RANGE_FROM, FIELD_CURRENT_PART },
				download.getCurrentBytes(), download.getRangeFrom(), download.getCurrentDownloadPart()
				);
	}

}
