/*
 * Maps each FavoritesInfo to a row of the app_favorites table and back, as an AbstractTable
 * subclass bound to a single shared database helper. getContentValues flattens the object into
 * columns, storing the required-library list and the third-party download details as JSON array
 * text. getData rebuilds an object from a cursor, reading only the columns the cursor actually
 * carries. onUpgrade brings tables from older versions up to the current column set step by step,
 * and some of those steps delete every stored favorite.
 */
package com.priravan.market.persist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.persist.dao.Column;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.net.protocol.AppListProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TableFavorites extends AbstractTable<FavoritesInfo> {

	public static final String TABLE_NAME = "app_favorites";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_AID = "aid";
	public static final String FIELD_PACKAGE_NAME = "package_name";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ICON = "icon";
	public static final String FIELD_ICON_GIF = "icon_gif";
	public static final String FIELD_AUTHOR = "author";
	public static final String FIELD_FAVORITES_TIME = "favorites_time";
	public static final String FIELD_SIZE = "size";
	public static final String FIELD_VERSION_CODE = "version_code";
	public static final String FIELD_VERSION_NAME = "version_name";
	public static final String FIELD_ADAPTIVE_STATE = "adaptive_state";
	public static final String FIELD_SIGNATURE = "signature";
	public static final String FIELD_FILE_TYPE = "file_type";
	public static final String FIELD_BRIEF_DESCRIPTION = "brief_description";
	public static final String FIELD_INTEGRATE_URL = "integrate_url";
	public static final String FIELD_REQ_LIBS = "favorites_req_libs";
	public static final String FIELD_MINSDK_VER = "minsdk_ver";
	public static final String FIELD_MAXSDK_VER = "maxsdk_ver";
	public static final String FIELD_SCORE = "score";
	/**
	 * These column names are private, so only this class's own SQL refers to them; callers that
	 * query by them must go through this class.
	 */
	private static final String FIELD_TYPE_LIMIT = "type_limit";
	private static final String FIELD_LIMIT = "num_limit";
	private static final String FIELD_THIRD_DOMAIN_INFO = "td_info";
	private static final String FIELD_EXTRA_INFO = "extra_info";
	
	/**
	 * The trailing 0 and Integer.MAX_VALUE given for minsdk_ver, maxsdk_ver, score, type_limit and
	 * num_limit match the defaults in the ALTER TABLE statements in onUpgrade. Keep both places in
	 * step so that freshly created and upgraded tables agree.
	 */
	private Column[] mColumn = new Column[] {
			Column.makeIntegerPK(FIELD_ID,true),
			Column.makeInteger(FIELD_AID ,false,true).setHasIndex(true),
			Column.makeText(FIELD_NAME, false, true),
			Column.makeText(FIELD_PACKAGE_NAME, false, true),
			Column.makeText(FIELD_ICON),
			Column.makeText(FIELD_ICON_GIF),
			Column.makeText(FIELD_AUTHOR),
			Column.makeText(FIELD_SIZE),
			Column.makeInteger(FIELD_FAVORITES_TIME, false, true),
			Column.makeInteger(FIELD_VERSION_CODE,false,true),
			Column.makeText(FIELD_VERSION_NAME),
			Column.makeText(FIELD_ADAPTIVE_STATE),
			Column.makeText(FIELD_REQ_LIBS),
			Column.makeText(FIELD_SIGNATURE),
			Column.makeInteger(FIELD_FILE_TYPE),
			Column.makeText(FIELD_BRIEF_DESCRIPTION),
			Column.makeText(FIELD_INTEGRATE_URL),
			Column.makeInteger(FIELD_MINSDK_VER, false, true, 0),
			Column.makeInteger(FIELD_MAXSDK_VER, false, true, Integer.MAX_VALUE),
			Column.makeInteger(FIELD_SCORE, false, true, 0),
			Column.makeInteger(FIELD_TYPE_LIMIT, false, true, 0),
			Column.makeInteger(FIELD_LIMIT, false, true, 0),
			Column.makeText(FIELD_THIRD_DOMAIN_INFO),
			Column.makeText(FIELD_EXTRA_INFO)
		};

	/**
	 * The instance is created lazily under the class lock and reused afterwards, so the helper
	 * comes from whichever Context is passed first and later contexts are ignored.
	 */
	public static TableFavorites sInstance = null;
	public static synchronized TableFavorites getInstance(Context context) {
	    if (null == sInstance) {
	    		AnzhiDB helper = AnzhiDB.getInstance(context);
	    		sInstance = new TableFavorites(helper);
	    }
	    return sInstance;
	}
	private TableFavorites(AbstractDBHelper helper) {
		super(helper);
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected Column[] getColumns() {
		return mColumn;
	}

	@Override
	protected int getCreateVersion() {
		return 1;
	}

	@Override
	protected ContentValues getContentValues(FavoritesInfo data) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_AID, data.getAid());
		cv.put(FIELD_PACKAGE_NAME, data.getPackageName());
		cv.put(FIELD_NAME,data.getAppName());
		cv.put(FIELD_ICON,data.getIconUrl());
		
		cv.put(FIELD_ICON_GIF,data.getIconGifUrl());
		cv.put(FIELD_AUTHOR,data.getAuthor());
		cv.put(FIELD_SIZE,data.getAppSize());
		cv.put(FIELD_FAVORITES_TIME, data.getFavoritesTime());
		cv.put(FIELD_VERSION_CODE, data.getAppVersionCode());
		cv.put(FIELD_VERSION_NAME,data.getAppVersionName());
		cv.put(FIELD_ADAPTIVE_STATE,data.getAdaptiveState());
		cv.put(FIELD_SIGNATURE, data.getSignature());
		cv.put(FIELD_FILE_TYPE, data.getFileType());
		cv.put(FIELD_BRIEF_DESCRIPTION, data.getBriefDescription());
		List<String> libs = data.getLibs();
		// A null or empty list leaves the key out of the values entirely rather than setting it to
		// null. For example, a list of "a" and "b" is stored as the text ["a","b"].
		if(libs != null && libs.size() > 0){
			JSONArray jsonArray = new JSONArray();
			int size = libs.size();
			for (int i = 0; i < size; i++) {
				jsonArray.put(libs.get(i));
			}
			cv.put(FIELD_REQ_LIBS, jsonArray.toString());
		}
		cv.put(FIELD_INTEGRATE_URL, data.getIntegrateUrl());
		cv.put(FIELD_MINSDK_VER, data.getMinSdk());
		cv.put(FIELD_MAXSDK_VER, data.getMaxSdk());
		cv.put(FIELD_SCORE, data.getScore());
		
		cv.put(FIELD_TYPE_LIMIT, data.getTypeLimit());
		cv.put(FIELD_LIMIT, data.getLimit());
		
		// Any failure while building the third-party array is only logged, and the td_info key is
		// left out. The rest of the row is still returned, so a save never fails because of this
		// column.
		try {
			cv.put(FIELD_THIRD_DOMAIN_INFO,
					AppListProtocol.createThirdDownloadJSONArray(data)
					.toString());
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
		cv.put(FIELD_EXTRA_INFO, data.getExtraInfo());
		return cv;
	}

	@Override
	public FavoritesInfo getData(Cursor cursor) {
		FavoritesInfo appInfo = new FavoritesInfo();
		
		int index = cursor.getColumnIndex(FIELD_AID);
		if (index != -1) {
			appInfo.setAid(cursor.getLong(index));
		}
		
		index = cursor.getColumnIndex(FIELD_NAME);
		if (index != -1) {
			appInfo.setAppName(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_PACKAGE_NAME);
		if (index != -1) {
			appInfo.setPackageName(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_ICON);
		if (index != -1) {
			appInfo.setIconUrl(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_ICON_GIF);
		if (index != -1) {
			appInfo.setIconGifUrl(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_AUTHOR);
		if (index != -1) {
			appInfo.setAuthor(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_SIZE);
		if (index != -1) {
			appInfo.setAppSize(cursor.getLong(index));
		}
		
		index = cursor.getColumnIndex(FIELD_FAVORITES_TIME);
		if (index != -1) {
			appInfo.setFavoritesTime(cursor.getLong(index));
		}
		
		index = cursor.getColumnIndex(FIELD_VERSION_CODE);
		if (index != -1) {
			appInfo.setAppVersionCode(cursor.getInt(index));
		}
		
		index = cursor.getColumnIndex(FIELD_VERSION_NAME);
		if (index != -1) {
			appInfo.setAppVersionName(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_ADAPTIVE_STATE);
		if (index != -1) {
			appInfo.setAdaptiveState(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_SIGNATURE);
		if (index != -1) {
			appInfo.setSignature(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_FILE_TYPE);
		if (index != -1) {
			appInfo.setFileType(cursor.getInt(index));
		}
		
		index = cursor.getColumnIndex(FIELD_BRIEF_DESCRIPTION);
		if (index != -1) {
			appInfo.setBriefDescription(cursor.getString(index));
		}
		
		// A null column leaves the libs unset. Malformed JSON is logged and skipped, and the later
		// columns are still read because the catch covers only this step.
		try {
			index = cursor.getColumnIndex(FIELD_REQ_LIBS);
			if (index != -1 && cursor.getString(index) != null) {
				appInfo.setLibs(new JSONArray(cursor.getString(index)));
			}
			 
		} catch (JSONException e) {
			LogUtils.e(e);
		}
		
		index = cursor.getColumnIndex(FIELD_INTEGRATE_URL);
		if (index != -1) {
			appInfo.setIntegrateUrl(cursor.getString(index));
		}
		
		index = cursor.getColumnIndex(FIELD_MINSDK_VER);
		if (index != -1) {
			appInfo.setMinSdk(cursor.getInt(index));
		}
		
		index = cursor.getColumnIndex(FIELD_MAXSDK_VER);
		if (index != -1) {
			appInfo.setMaxSdk(cursor.getInt(index));
		}
		
		index = cursor.getColumnIndex(FIELD_SCORE);
		if (index != -1) {
			appInfo.setScore(cursor.getInt(index));
		}
		
		index = cursor.getColumnIndex(FIELD_TYPE_LIMIT);
		if (index != -1) {
			appInfo.setTypeLimit(cursor.getInt(index));
		}
		
		index = cursor.getColumnIndex(FIELD_LIMIT);
		if (index != -1) {
			appInfo.setLimit(cursor.getLong(index));
		}
		
		// td_info is read by position, mirroring the array written in getContentValues. Index 0 is
		// appFrom (default 1), index 1 is the download text, index 2 the wap title and index 3 the
		// wap URL (defaults ""). For example, the text [2,"Get"] gives appFrom 2, download text
		// "Get" and empty title and URL. Empty or null text skips all four setters.
		index = cursor.getColumnIndex(FIELD_THIRD_DOMAIN_INFO);
		if (index != -1) {
			String text = cursor.getString(index);
			if (!StringUtils.isEmpty(text)) {
				try {
					JSONArray array = new JSONArray(text);
					appInfo.setAppFrom(array.optInt(0, 1));
					appInfo.setDownloadTxt(array.optString(1, ""));
					appInfo.setWapTitle(array.optString(2, ""));
					appInfo.setWapUrl(array.optString(3, ""));
				} catch (Throwable t) {
					LogUtils.e(t);
				}
			}
		}
		
		index = cursor.getColumnIndex(FIELD_EXTRA_INFO);
		if (index != -1) {
			appInfo.setExtraInfo(cursor.getString(index));
		}
		return appInfo;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			//版本1:添加signature字段
			//版本3:添加file_type,brief_description
			//版本4:添加integrate_url
			//版本10:添加适配的最大,最小版本号
			//版本18:添加评分score字段,清空该表
			//版本23:添加动态图
			//版本26:添加type_limit和num_limit字段
			
			if(oldVersion == 1){
				try {
					db.execSQL("alter table " + TABLE_NAME + " add signature TEXT");
				} catch (Exception e) {
					LogUtils.e(e); 
				} catch (Throwable e){
					LogUtils.e(e);
				}
			}
			if(oldVersion < 3){
				try {
					db.execSQL("alter table " + TABLE_NAME + " add file_type INTEGER");
					db.execSQL("alter table " + TABLE_NAME + " add brief_description TEXT");
				} catch (Exception e) {
					LogUtils.e(e); 
				} catch (Throwable e){
					LogUtils.e(e);
				}
			}
			if(oldVersion < 4){
				try {
					db.execSQL("alter table " + TABLE_NAME + " add integrate_url TEXT");
				} catch (Exception e) {
					LogUtils.e(e); 
				} catch (Throwable e){
					LogUtils.e(e);
				}
			}
			if(oldVersion < 10){				
				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_MINSDK_VER +" integer not null default " + 0);
					db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_MAXSDK_VER +" ineger not null default " + Integer.MAX_VALUE);
					
					// Only rows whose adaptive_state holds the text '0' are removed here. Other
					// favorites survive this step.
					db.execSQL("delete from " + TABLE_NAME + " where " + FIELD_ADAPTIVE_STATE +" ='0'");
					LogUtils.e("delete favorites data！");
					
				} catch (Exception e) {
					LogUtils.e(e); 
				} 
			}
			
			if (oldVersion < 18) {
				try {
					db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_SCORE +" integer not null default " + 0);

					// A null where clause removes every row, so upgrading from any version below
					// 18 empties the favorites. The <23 and <26 blocks below do the same.
					db.delete(TABLE_NAME, null, null);
				} catch (Exception e) {
					LogUtils.e(e); 
				}
			}
			
			if (oldVersion < 23) {
			    try {
			        db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_ICON_GIF +" TEXT");
			        
			        db.delete(TABLE_NAME, null, null);
			    } catch (Exception e) {
			        LogUtils.e(e); 
			    }
			}
			
			if (oldVersion < 26) {
				try {
			        db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_TYPE_LIMIT +" integer not null default " + 0);
			        db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_LIMIT + " integer not null default " + 0);
			        
			        db.delete(TABLE_NAME, null, null);
			    } catch (Exception e) {
			    	LogUtils.e(e); 
			    }
			}
			
			// This block catches only SQLException, so other runtime errors propagate out of
			// onUpgrade. If adding td_info fails, extra_info is not added either.
			if (oldVersion < 31) {
				try {
			        db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_THIRD_DOMAIN_INFO + " text");
			        db.execSQL("alter table " + TABLE_NAME + " add " + FIELD_EXTRA_INFO + " text");
			    } catch (SQLException e) {
			    	LogUtils.e(e); 
			    }	
			}
		}
	}

}
