/*
 * Stores splash-screen entries (SplashInfo) in the splash_logo table and chooses which one to
 * show. Rows are addressed by logo_key; getContentValues and getData convert between SplashInfo
 * and a row, with boolean flags kept as 1 or 0. delSplashLogo and delAllSplashLogo prune rows and
 * return what they removed, and updateSplashLogo overwrites a row only when the incoming upload
 * time is newer. getSplashLogo picks a random entry valid at a given time and lowers its remaining
 * show count in the database, while onUpgrade adds the columns of each later schema step to tables
 * created earlier.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.SplashInfo;
import com.priravan.market.util.LogUtilsLocal;

import java.util.List;
import java.util.Random;

public class TableSplash extends AbstractTable<SplashInfo> {
	/**
	 * 表名称
	 */
	private static final String TABLE_NAME = "splash_logo";
	private static final String ID = "id";
	private static final String LOGO_KEY = "logo_key";
	private static final String UPLOAD_TIME = "upload_time";
	private static final String BEGIN_TIME = "begin_time";
	private static final String END_TIME = "end_time";
	private static final String LOGO_URL = "logo_url";
	private static final String LOGO_TYPE = "logo_type";
	private static final String LAUNCH = "launch";
	private static final String TIMEOUT = "show_timeout";
	private static final String SKIP = "SKIP";
	private static final String BOTTOM_LOGO = "bottom_logo";
	private static final String IS_SHOW_TIMER = "is_show_timer";
	private static final String SHOW_LOGO = "show_logo";
	
	private static final String SHOW_COUNT = "show_count";
	private static final String SHOW_TYPE = "show_type";
	
	/**
	 * The three send-back columns hold text and are read back together and handed to
	 * setADSSendBackStr.
	 */
	private static final String SENDBACK_DISPLAY = "sk_di";
	private static final String SENDBACK_DOWNLOAD = "sk_do";
	private static final String SENDBACK_CLICK = "sk_cl";

	private static TableSplash sInstance;

	/** 创建数据库SQL语句 */
	private Column[] mColumn = { Column.makeIntegerPK(ID, true),
			Column.makeText(LOGO_KEY, true, true),
			Column.makeInteger(UPLOAD_TIME),
			Column.makeInteger(BEGIN_TIME),
			Column.makeInteger(END_TIME),
			Column.makeText(LOGO_URL),
			Column.makeInteger(LOGO_TYPE),
			Column.makeText(LAUNCH),
			Column.makeInteger(TIMEOUT),
			Column.makeInteger(SKIP),
			Column.makeInteger(SHOW_COUNT),
			Column.makeInteger(SHOW_TYPE),
			Column.makeText(BOTTOM_LOGO),
			Column.makeText(IS_SHOW_TIMER),
			Column.makeText(SENDBACK_DISPLAY),
			Column.makeText(SENDBACK_DOWNLOAD),
			Column.makeText(SENDBACK_CLICK),
			Column.makeInteger(SHOW_LOGO)
	};
	

	private TableSplash(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Synchronized on the class, so only one instance is created; Contexts passed after the first
	 * are ignored.
	 */
	public synchronized static TableSplash getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new TableSplash(AnzhiDB.getInstance(ctx));
		}
		return sInstance;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block tests only oldVersion, so an upgrade from version 5 runs all four blocks in
		// order while one from 30 runs only the last. Every block has its own try, so a failing
		// ALTER (for example for a column that already exists) is logged, skips the rest of its
		// own block, and does not stop the later blocks.
		if (newVersion > oldVersion) {

			if (oldVersion < 7) {
				try {
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + LOGO_TYPE
							+ " integer not null default " + 0);
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + LAUNCH + " text");
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + TIMEOUT
							+ " integer not null default " + 0);
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + SKIP + " integer not null default " + 0);
					// After the first set of columns is added, every existing row is deleted, so
					// entries stored before version 7 are dropped rather than kept with default
					// values.
					db.execSQL("delete from " + TABLE_NAME);
				} catch (SQLException e) {
					LogUtils.e(e);
				}
			}
			
			if (oldVersion < 10) {
				try {
					
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + SHOW_COUNT
							+ " integer not null default " + 0);
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + SHOW_TYPE
							+ " integer not null default " + 0);
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + BOTTOM_LOGO + " text");
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + IS_SHOW_TIMER + " text");
				} catch (SQLException e) {
					LogUtils.e(e);
				}
			}
			
			if (oldVersion < 27) {
				try {
					
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + SENDBACK_DISPLAY + " text");
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + SENDBACK_DOWNLOAD + " text");
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + SENDBACK_CLICK + " text");
				} catch (SQLException e) {
					LogUtils.e(e);
				}
			}
			
			if (oldVersion < 35) {
				try {
					db.execSQL("alter table " + TABLE_NAME
							+ " add " + SHOW_LOGO
							+ " integer not null default " + 0);
				} catch (SQLException e) {
					LogUtils.e(e);
				}
			}
		}
	}

	@Override
	protected Column[] getColumns() {
		return mColumn;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public SplashInfo getData(Cursor cursor) {
		SplashInfo splashInfo = new SplashInfo();

		int idx = cursor.getColumnIndex(LOGO_KEY);
		if (idx != -1)
			splashInfo.setKey(cursor.getString(idx));
		idx = cursor.getColumnIndex(UPLOAD_TIME);
		if (idx != -1)
			splashInfo.setUploadTime(cursor.getLong(idx));
		idx = cursor.getColumnIndex(BEGIN_TIME);
		if (idx != -1)
			splashInfo.setBeginTime(cursor.getLong(idx));
		idx = cursor.getColumnIndex(END_TIME);
		if (idx != -1)
			splashInfo.setEndTime(cursor.getLong(idx));
		idx = cursor.getColumnIndex(LOGO_URL);
		if (idx != -1)
			splashInfo.setLogo_url(cursor.getString(idx));
		idx = cursor.getColumnIndex(LOGO_TYPE);
		if (idx != -1) {
			splashInfo.setType(cursor.getInt(idx));
		}
		
		idx = cursor.getColumnIndex(TIMEOUT);
		if (idx != -1) {
			splashInfo.setTimeout(cursor.getInt(idx));
		}
		idx = cursor.getColumnIndex(LAUNCH);
		if (idx != -1) {
			splashInfo.setLaunch(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(SKIP);
		if (idx != -1) {
			// getContentValues writes SKIP as 1 or 0; only 1 reads back as true.
			splashInfo.setSkip((cursor.getInt(idx) == 1));
		}
		
		idx = cursor.getColumnIndex(SHOW_COUNT);
		if (idx != -1) {
			splashInfo.setShowCount((cursor.getInt(idx)));
		}
		idx = cursor.getColumnIndex(SHOW_TYPE);
		if (idx != -1) {
			splashInfo.setShowType((cursor.getInt(idx)));
		}
		idx = cursor.getColumnIndex(BOTTOM_LOGO);
		if (idx != -1) {
			splashInfo.setBottomLogo(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(IS_SHOW_TIMER);
		if (idx != -1) {
			splashInfo.setShowTimer(cursor.getInt(idx) == 1);
		}
		idx = cursor.getColumnIndex(SHOW_LOGO);
		if (idx != -1) {
			splashInfo.setShowLogo(cursor.getInt(idx));
		}
		// Each send-back string stays null when its column is missing from the cursor; they are
		// passed as display, click, download, which differs from the column order.
		String displaySkStr = null;
		String downloadSkStr = null;
		String clickedSkStr = null;
		idx = cursor.getColumnIndex(SENDBACK_DISPLAY);
		if (idx != -1) {
			displaySkStr = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex(SENDBACK_DOWNLOAD);
		if (idx != -1) {
			downloadSkStr = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex(SENDBACK_CLICK);
		if (idx != -1) {
			clickedSkStr = cursor.getString(idx);
		}
		splashInfo.setADSSendBackStr(displaySkStr, clickedSkStr, downloadSkStr);
		

		return splashInfo;
	}

	@Override
	protected ContentValues getContentValues(SplashInfo info) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(LOGO_KEY, info.getKey());
		initialValues.put(UPLOAD_TIME, info.getUploadTime());
		initialValues.put(BEGIN_TIME, info.getBeginTime());
		initialValues.put(END_TIME, info.getEndTime());
		initialValues.put(LOGO_URL, info.getLogo_url());
		initialValues.put(LOGO_TYPE, info.getType());
		initialValues.put(TIMEOUT, info.getTimeout());
		initialValues.put(LAUNCH, info.getLaunch());
		// Booleans are written as 1 or 0 to match the == 1 tests in getData.
		initialValues.put(SKIP, info.isSkip() ? 1 : 0);
		initialValues.put(SHOW_COUNT, info.getShowCount());
		initialValues.put(SHOW_TYPE, info.getShowType());
		initialValues.put(BOTTOM_LOGO, info.getBottomLogo());
		initialValues.put(IS_SHOW_TIMER, info.isShowTimer() ? 1 : 0);
		initialValues.put(SHOW_LOGO, info.getShowLogo());
		initialValues.put(SENDBACK_DISPLAY, info.getDisplayedSendBack());
		initialValues.put(SENDBACK_DOWNLOAD, info.getDownloadedSendBack());
		initialValues.put(SENDBACK_CLICK, info.getClickedSendBack());
		return initialValues;
	}
	
	/**
	 * Deletes every row whose key is not in the given list and returns the rows that were deleted.
	 */
	public  List<SplashInfo> delSplashLogo(List<SplashInfo> splashLogo){
		// Builds a parenthesised SQL list of escaped keys: keys a and b give ('a','b'). An empty
		// list gives "()", and "logo_key not in ()" is accepted by SQLite and matches every row,
		// so every row is removed.
		StringBuilder temp = new StringBuilder(splashLogo.isEmpty() ? "()" : "(");
		for(int i =0 ; i<splashLogo.size(); i++){
			SplashInfo mInfo = splashLogo.get(i);
			if(i == splashLogo.size()-1){
				temp.append(quoteKey(mInfo)).append(")");
			}else{
				temp.append(quoteKey(mInfo)).append(",");
			}
		}
		// Queried before the delete with the same condition, so the returned list holds the rows
		// the next statement removes.
		List<SplashInfo> infos = find(LOGO_KEY + " not in " + temp, null, null, null);
		remove(LOGO_KEY +" not in "
				+temp);
		
		return infos;
		
	}
	
	public  List<SplashInfo> delAllSplashLogo(){
		// All rows are read before the table is cleared so the caller receives what was deleted.
		List<SplashInfo> infos = findAll();
		removeAll();
		return infos;
		
	}
	
	public SplashInfo getSplashLogo(Context context, long time) {
		List<SplashInfo> data = null;

		// logo_type 2: 广告闪屏
		String adsWhere = time + " >= " + BEGIN_TIME
				+ " and " + time + " <= "
				+ END_TIME 
				+ " and show_count > 0 "
				+ " and " + LOGO_TYPE + " = " 
				+ 2;
		LogUtilsLocal.log2FileWhenSplash("getSplashLogo ads where " + adsWhere);
		data = find(adsWhere, null, null, null);
		
		// Common entries (type 1) are queried only when no ad qualifies, and this query ignores
		// show_count, so they are not limited by it.
		if (data == null || data.size() == 0) {
			/**
			 * 如果前一个显示次数已经用完了，就显示普通的闪屏
			 * */
			// logo_type 1: 普通闪屏
			String commonWhere = time + " >= " + BEGIN_TIME
					+ " and " + time + " <= "
					+ END_TIME 
					+ " and " + LOGO_TYPE + " = " 
					+ 1;
			data = find(commonWhere, null, null, null);
			LogUtilsLocal.log2FileWhenSplash("getSplashLogo common where " + commonWhere);
		}

		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				SplashInfo tmp = data.get(i);
				LogUtilsLocal.log2FileWhenSplash("getSplashLogo for " +
						" i=" + i + " get " + tmp);
				// Entries for which LaunchManager reports the banner should be hidden are dropped;
				// when parseLaunch returns null the entry is kept.
				LaunchBaseInfo launchBaseInfo = LaunchManager.getInstance().parseLaunch(tmp.getLaunch());
				if(launchBaseInfo != null && LaunchManager.getInstance().checkBannerShouldHiden(context,launchBaseInfo)){
					data.remove(i);
					LogUtilsLocal.log2FileWhenSplash("getSplashLogo for " +
							" i=" + i + " remove it by checkBannerShouldHiden! " );
					// After remove(i) the next element shifts into index i, so i is stepped back
					// to examine it on the next pass; with [A,B,C] and A hidden, B is then checked
					// at index 0.
					i -= 1;
				}
			}
			
			if(data.size() > 0) {
				Random rand = new Random();
				SplashInfo info = data.get(rand.nextInt(data.size()));
				// The remaining count is reduced by one and floored at zero: 3 becomes 2, while 1
				// and 0 both become 0. Only the stored row changes; the returned info still holds
				// the count it had before this call.
				int showLeftCount = info.getShowCount()  - 1 > 0 ? info.getShowCount() - 1 : 0;
				set(SHOW_COUNT, showLeftCount, LOGO_KEY + "=" + quoteKey(info));
				LogUtilsLocal.log2FileWhenSplash("getSplashLogo random get " + info);
				return info;
			}
		}
		return null;
	}

	public boolean updateSplashLogo(SplashInfo info) {
		boolean ret = false;
		// Matches only when a row with the same key has an upload_time smaller than the incoming
		// one: stored 100 and incoming 200 updates, incoming 100 or 50 does not. When no row has
		// the key, nothing is inserted and false is returned.
		SplashInfo oldData = findOne(LOGO_KEY
				+ " = " + quoteKey(info) + " and "
				+ info.getUploadTime() + " > " + UPLOAD_TIME);
		if (oldData != null) {
			ret = true;
			// Updates every row with this key, replacing all mapped columns with the values from
			// info.
			int row = set(info,
					LOGO_KEY +" = "
							+ quoteKey(info));
			LogUtilsLocal.log2FileWhenSplash("update splash logo row=" + row);
		}
		return ret;
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so the key
	 * can be inlined into WHERE clauses; a null key becomes the text "null" through
	 * String.valueOf.
	 */
	private static String quoteKey(SplashInfo info) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(info.getKey()));
	}
}
