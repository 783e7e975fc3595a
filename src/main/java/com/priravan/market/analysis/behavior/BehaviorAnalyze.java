/*
 * Keeps one shared analyzer per process, holding a map from key string to AnalysisItem. checkSave
 * builds a date string and the hour of day, and calls saveData(true) when either differs from
 * currentDate or currentTime.
 */
package com.priravan.market.analysis.behavior;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 行为分析器，保存点击UI带来的分析数据。 用户被分析UI点击到哪个Item，递增该Item。主要用于行为分析统计。
 * 为了缓存和输出方便，采用JSONArray来存储数据。
 */
public class BehaviorAnalyze {
	private Context mContext;
	private Map<String, AnalysisItem> mMap = new HashMap<String, AnalysisItem>();
	private String currentDate;
	private int currentTime;
	private static BehaviorAnalyze instances = null;

	public static final String MODEL = "MODEL";
	public static final String ROM = "ROM";
	public static final String IMEI = "IMEI";
	public static final String IMSI = "IMSI";
	public static final String SDK = "SDK";
	public static final String PORT = "PORT";
	public static final String CHANNEL = "CHANNEL";
	public static final String USER = "USER";
	public static final String PID = "PID";
	public static final String VERSION_CODE = "VERSION_CODE";
	public static final String VERSION_NAME = "VERSION_NAME";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String MAC = "MAC";
	public static final String RESOLUTIONS = "RESOLUTIONS";
	public static final String ABI = "ABI";

	public static final String DATA = "DATA";
	public static final String DATE = "DATE";
	public static final String ANALYSIS = "ANALYSIS";
	public static final String KEY = "KEY";

	private BehaviorAnalyze(Context context) {
		mContext = context;
		initDate();
	}

	private void initDate() {

	}

	/**
	 * Synchronized so that racing threads build only one instance. The first caller's Context is
	 * kept, and later calls get the same object whatever they pass.
	 */
	public static synchronized BehaviorAnalyze getInstance(Context context) {
		if (instances == null)
			instances = new BehaviorAnalyze(context);
		return instances;
	}

	private void checkSave() {
		try {
			Calendar mCalendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1. MONTH 2 with DATE 5 yields "...-3-5"
			// with no zero padding, so any stored date must use this same format to compare equal.
			String mDate = mCalendar.get(Calendar.YEAR) + "-"
					+ (mCalendar.get(Calendar.MONTH) + 1) + "-"
					+ mCalendar.get(Calendar.DATE);
			int mCurrentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// currentDate starts null and equals(null) returns false, so the first check always
			// saves.
			if (!mDate.equals(currentDate) || mCurrentTime != currentTime) {
				// 日期或小时变化时保存并发送
				saveData(true);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public void resetDataToMem() {

	}

	public void saveData() {

	}
	
	public void saveData(boolean isSend){
		
	}

	public void set(String key, int id) {

	}

	protected void sendData(String data) {
		
	}

	public void sendData() {

	}
	
	protected void saveJson(String data, int type){
		
	}
	
	private void saveDataToDB() {
		// Passes the date string as data and the hour as the type argument.
		saveJson(currentDate, currentTime);
	}
	
	public JSONArray getJsonData(String data){
		return null;
	}

}
