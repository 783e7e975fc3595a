package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.UninstallWatch;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.net.protocol.LoginProtocol;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Facade of {@link SharedPreferences}.
 */
public class DataPref {

	private static List<AppInfo> checkedList;
	

	private Context mContext;
	private Object mPrefRWLock;
	private Object mSessionRWLock;

	private String mSessionId;
	private String mTime;

	private String[] mDomainArray;

	private String[] mAllowedDomainArray;

	private String[] mMarketDomainArray;
	private String[] mZhiyooDomainArray;

	private int[] mRedirectCode;
	
	private int[] mReportHeaderCode;

	private CachePref mCachePref;

	public String getFeedBackContact() {
		return getSharedPreferences().getString("CONTACT", null);
	}

	public boolean setAnzhiBBSHost(String bbshost) {
		if (StringUtils.isEmpty(bbshost)) {
			return false;
		}

		SharedPreferences.Editor editor = getEditor();
		editor.putString("ANZHI_BBS_HOST", bbshost);
		return editor.commit();
	}

	public String getAnzhiBBSHost() {
		return getSharedPreferences().getString("ANZHI_BBS_HOST",
				"http://bbs.appstore.example");
	}

	public boolean cleanFeedBackContact() {
		SharedPreferences.Editor editor = getEditor();
		editor.remove("CONTACT");
		return editor.commit();
	}

	public boolean getSearchKeyStampState() {
		return getSharedPreferences().getBoolean("searchkey_timestamp", false);
	}

	public boolean setSearchKeyStampState(boolean isO) {

		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("searchkey_timestamp", isO);
		return editor.commit();
	}

	public boolean getMarketPkgDelAuto() {
		return getSharedPreferences().getBoolean("MARKET_PKG_DEL_AUTO", false);
	}

	public boolean setMarketPkgDelAuto(boolean autoDelete) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("MARKET_PKG_DEL_AUTO", autoDelete);
		return editor.commit();
	}

	/**
	 * 设置市场在某一个功能的使用记录
	 * 
	 * @param time
	 */
	public boolean setMarketUpdateTime(int time) {
		int updateTimes = getMarketUpdateTime(time);
		updateTimes++;
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(time + "", updateTimes);
		return editor.commit();
	}
	public boolean setMarketPkgDelTime(int pkgDelTime) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("MARKET_PKG_DEL_TIME", pkgDelTime);
		return editor.commit();
	}
	
	public boolean setGuideState() {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("guide_state", MarketApplication.getVersionCode());
		return editor.commit();
	}
	public boolean setShakeState() {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("shake_state", MarketApplication.getVersionCode());
		return editor.commit();
	}
	public boolean getGuideState() {
		return (getSharedPreferences().getInt("guide_state", 0))<6000;
	}
	public boolean getShakeState() {
		return (getSharedPreferences().getInt("shake_state", 0))<6000;
	}
	

	/**
	 * 获取市场在某一个功能使用的次数
	 * @param time
	 */
	public int getMarketUpdateTime(int time){
		return getSharedPreferences().getInt(time + "", 0);
	}
	
	public int getMarketPkgDelTime(){
		return getSharedPreferences().getInt("MARKET_PKG_DEL_TIME",0);
	}
	
	
	
	public boolean setSkinSlientDownload(boolean update){
		SharedPreferences.Editor e =getEditor();
		e.putBoolean("SKIN_SILENT_DOWNLOAD", update);
		return e.commit();
	}
	
	public boolean isSkinSlientDownload(){
		return getSharedPreferences().getBoolean("SKIN_SILENT_DOWNLOAD", false);
	}

	public boolean setManageTransferDotState(){
		return mCachePref.putBoolean("MANAGER_TRANSFER_DOT_STATE", false, getManageTransferDotState());
	}
	
	public boolean getManageTransferDotState(){
		return mCachePref.getBoolean("MANAGER_TRANSFER_DOT_STATE", true);
	}
	
	/**
	 * 设置是否显示Menu按钮上的提示红点
	 */
	public boolean setMenuMarkState(){
		return mCachePref.putBoolean("MENU_MARK_STATE", false, getMenuMarkState());
	}
	
	/**
	 * 获取是否显示Menu按钮上的提示红点
	 */
	public boolean getMenuMarkState(){
		return mCachePref.getBoolean("MENU_MARK_STATE", true);
	}
	
	/**
	 * 设置是否显示管理中心上的提示红点
	 */
	public boolean setManagerMarkState(){
		return mCachePref.putBoolean("MANAGER_MARK_STATE", false, getManagerMarkState());
	}
	
	/**
	 * 获取是否显示管理中心上的提示红点
	 */
	public boolean getManagerMarkState(){
		return mCachePref.getBoolean("MANAGER_MARK_STATE", true);
	}
	
	
	/**
	 * 是否联通初始化需要免责声明的判断
	 */
	public boolean isIniCTDisclaimer(){
		return getSharedPreferences().getBoolean("TAD", true);
	}
	
	public boolean setIniLenoveA68eDisclaimer(){
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("TAD", false);
		return editor.commit();
	}
	
	public boolean setDownloadDomains(JSONArray domainsArray) {
		if (domainsArray == null || domainsArray.length() == 0) {
			return false;
		}
		mDomainArray = analysisDomains(domainsArray);
		if (mDomainArray == null) {
			return false;
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_DOWNLOAD_DOMAINS", domainsArray.toString());
		return editor.commit();

	}

	private String[] analysisDomains(JSONArray domainsArray) {
		if (domainsArray == null || domainsArray.length() == 0) {
			return null;
		}
		String[] domain = new String[domainsArray.length()];
		for (int i = 0; i < domainsArray.length(); i++) {
			domain[i] = domainsArray.optString(i);
		}
		return domain;
	}

	public String[] getDownloadDomains() {
		if (mDomainArray == null) {
			String domains = getSharedPreferences().getString("KEY_DOWNLOAD_DOMAINS",
					null);
			if (domains != null) {
				try {
					mDomainArray = analysisDomains(new JSONArray(domains));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mDomainArray;
	}

	public boolean setAllowedDownloadDomains(JSONArray allowDomainsArray) {
		if (allowDomainsArray == null || allowDomainsArray.length() == 0) {
			return false;
		}
		mAllowedDomainArray = analysisDomains(allowDomainsArray);
		if (mAllowedDomainArray == null) {
			return false;
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_ADOWNLOAD_DOMAINS", allowDomainsArray.toString());
		return editor.commit();
	}

	public String[] getAllowedDownloadDomains() {
		if (mAllowedDomainArray == null) {
			String allowDomains = getSharedPreferences().getString(
					"KEY_ADOWNLOAD_DOMAINS", null);
			if (allowDomains != null) {
				try {
					mAllowedDomainArray = analysisDomains(new JSONArray(
							allowDomains));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mAllowedDomainArray;
	}

	public boolean setMarketDomains(JSONArray marketArray) {
		if (marketArray == null || marketArray.length() == 0) {
			return false;
		}
		mMarketDomainArray = analysisDomains(marketArray);
		if (mMarketDomainArray == null) {
			return false;
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_MARKET_DOMAINS", marketArray.toString());
		return editor.commit();
	}

	public String[] getMarketDomains() {
		if (mMarketDomainArray == null) {
			String marketdomains = getSharedPreferences().getString(
					"KEY_MARKET_DOMAINS", null);
			if (marketdomains != null) {
				try {
					mMarketDomainArray = analysisDomains(new JSONArray(
							marketdomains));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mMarketDomainArray;
	}

	public boolean setZhiyooDomains(JSONArray zhiyooDomainsArray) {
		if (zhiyooDomainsArray == null || zhiyooDomainsArray.length() == 0) {
			return false;
		}
		mZhiyooDomainArray = analysisDomains(zhiyooDomainsArray);
		if (mZhiyooDomainArray == null) {
			return false;
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_ZHIYOO_DOMAINS", zhiyooDomainsArray.toString());
		return editor.commit();
	}

	public String[] getZhiyooDomains() {
		if (mZhiyooDomainArray == null) {
			String zhiyoodomains = getSharedPreferences().getString(
					"KEY_ZHIYOO_DOMAINS", null);
			if (zhiyoodomains != null) {
				try {
					mZhiyooDomainArray = analysisDomains(new JSONArray(
							zhiyoodomains));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mZhiyooDomainArray;
	}

	public boolean setRedirectCodes(JSONArray appcodeArray) {

		if (appcodeArray == null || appcodeArray.length() == 0) {
			return false;
		}
		String[] redirectCodes = analysisDomains(appcodeArray);
		if (redirectCodes == null) {
			return false;
		}

		mRedirectCode = new int[redirectCodes.length];
		for (int i = 0; i < redirectCodes.length; i++) {
			mRedirectCode[i] = StringUtils.parseInt(redirectCodes[i]);
		}

		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_REDIRECT_CODES", appcodeArray.toString());
		return editor.commit();
	}

	public int[] getRedirectCodes() {

		if (mRedirectCode == null) {
			String rediectCodes = getSharedPreferences().getString(
					"KEY_REDIRECT_CODES", null);
			if (rediectCodes != null) {
				try {
					String[] appcodes = analysisDomains(new JSONArray(
							rediectCodes));
					mRedirectCode = new int[appcodes.length];
					for (int i = 0; i < appcodes.length; i++) {
						mRedirectCode[i] = StringUtils.parseInt(appcodes[i]);
					}
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mRedirectCode;
	}
	
	public boolean setReportHeaderCodes(JSONArray reportHeaderCodeArray) {

		if (reportHeaderCodeArray == null || reportHeaderCodeArray.length() == 0) {
			return false;
		}
		String[] reportHeaderCodes = analysisDomains(reportHeaderCodeArray);
		if (reportHeaderCodes == null) {
			return false;
		}

		mReportHeaderCode = new int[reportHeaderCodes.length];
		for (int i = 0; i < reportHeaderCodes.length; i++) {
			mReportHeaderCode[i] = StringUtils.parseInt(reportHeaderCodes[i]);
		}

		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_REPORT_HEADER_CODES", reportHeaderCodeArray.toString());
		return editor.commit();
	}
	
	public int[] getReportHeaderCodes() {

		if (mReportHeaderCode == null) {
			String reportHeaderCode = getSharedPreferences().getString(
					"KEY_REPORT_HEADER_CODES", null);
			if (reportHeaderCode != null) {
				try {
					String[] reportheaderCodes = analysisDomains(new JSONArray(
							reportHeaderCode));
					mReportHeaderCode = new int[reportheaderCodes.length];
					for (int i = 0; i < reportheaderCodes.length; i++) {
						mReportHeaderCode[i] = StringUtils.parseInt(reportheaderCodes[i]);
					}
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mReportHeaderCode;
	}

	// A negative value means the type is not cached yet
	private int mRedirectOptType = -1;

	public boolean setRedirectOptType(int type) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("KEY_REDIRECT_OPT_TYPE", type);
		if (editor.commit()) {
			mRedirectOptType = type;
			return true;
		}
		return false;
	}

	public int getRedirectOptType() {
		if (mRedirectOptType >= 0) {
			return mRedirectOptType;
		}
		return getSharedPreferences().getInt("KEY_REDIRECT_OPT_TYPE", 0);
	}

	public List<AppInfo> getCheckedList() {
		return checkedList;
	}

	public void setCheckedList(List<AppInfo> temp) {
		clearCheckedList();
		checkedList.addAll(temp);
	}

	public void addCheckedList(AppInfo appinfo) {
		int i = checkedList.indexOf(appinfo);
		if (i < 0) {
			checkedList.add(appinfo);
		}
	}

	public void removeCheckedList(AppInfo appinfo) {
		int i = checkedList.indexOf(appinfo);
		if (i != -1) {
			checkedList.remove(appinfo);
		}
	}

	public void removeCheckedList(List<AppInfo> appinfos) {
		if (checkedList != null) {
			checkedList.removeAll(appinfos);
		}
	}

	public void clearCheckedList() {
		if (checkedList.size() != 0) {
			checkedList.clear();
		}
	}

	public boolean checkIsChecked(AppInfo info) {
		return checkedList.contains(info);
	}

	public int getCheckedListSize() {
		return checkedList.size();
	}

	private static ArrayList<String> searchStrings;

	public synchronized ArrayList<String> getSearchStrings() {
		if (searchStrings == null) {
			searchStrings = new ArrayList<String>();
		}
		return searchStrings;
	}

	public void addSearchString(String key) {
		if (searchStrings.size() >= 20) {
			searchStrings.remove(0);
		}
		searchStrings.remove(key);
		searchStrings.add(0, key);
	}

	public void setAboutUrl(String url, long timestamp) {
		getEditor().putString("KEY_ABOUT_URL", url).putLong("KEY_ABOUT_TIMESTAMP",
				timestamp).commit();
	}

	public String getAboutUrl() {
		return getSharedPreferences().getString("KEY_ABOUT_URL",
				"http://www.appstore.example/about.php");
	}

	public long getAboutTimestamp() {
		return getSharedPreferences().getLong("KEY_ABOUT_TIMESTAMP", 0L);
	}

	// ================
	// 设置用户登录名
	// ================

	public boolean setName(String name) {
		String p = StringUtils.encode(name, "DOEKLW");
		String pp = mCachePref.getString("land", null);
		return mCachePref.putString("land", p, pp);
	}

	/**
	 * 不通知listener
	 * 
	 * @param name
	 */
	public void setNameNoNotify(String name) {
		String p = StringUtils.encode(name, "DOEKLW");
		mCachePref.putString("land", p, getUserName(), false);
	}

	public void setSidNoNotify(String Sid) {
		mCachePref.putString("UC_SID", Sid, getSID(), false);
	}

	public void setNickNameNoNotify(String nick) {
		mCachePref.putString("UC_NICK", nick, getNickName(), false);
	}

	public void setNickName(String nick) {
		mCachePref.putString("UC_NICK", nick, getNickName(), true);
	}

	public boolean getCanUpadateName() {
		return mCachePref.getBoolean("CANUPDATE_ACCOUNT", false);
	}

	public boolean setCanUpadateName(boolean update) {
		return mCachePref.putBoolean("CANUPDATE_ACCOUNT", update,
				getCanUpadateName());
	}

	public boolean setLoginInfo(AnzhiUserInfo aui) {
		String p = StringUtils.encode(aui.getLoginName(), "DOEKLW");
		String pp = mCachePref.getString("land", null);
		mCachePref.putString("UC_SID", aui.getSid(), null, false);
		mCachePref.putString("UC_PID", aui.getPid(), null, false);
		mCachePref.putString("AVATAR_URL", aui.getImage(), null, false);
		mCachePref.putString("UC_BIND_TEL", aui.getTel(), null, false);
		mCachePref.putString("UC_BIND_EMAIL", aui.getEmail(), null, false);
		mCachePref.putString("ACCOUNT", aui.getAccount(), getAccount(), true);
		mCachePref.putString("UC_SESSIONID", aui.getSessionId(), null);
		mCachePref.putString("UC_SESSION_SIGN", aui.getSessionSign(), null);
		return mCachePref.putString("land", p, pp);
	}

	public void setPwd(String pwd, boolean flag) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("pwd", pwd);
		if (flag)
			editor.commit();
	}

	public String getPwd() {
		return getSharedPreferences().getString("pwd", "");
	}

	public boolean setMIDAS(String MIDAS) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("SADKMPSID", MIDAS);
		return editor.commit();
	}

	public String getMIDAS() {
		return getSharedPreferences().getString("SADKMPSID", "");
	}

	public String getSessionId() {
		synchronized (mSessionRWLock) {
			String sid = getSharedPreferences().getString("KPSID", null);
			if (sid == null)
				return LoginProtocol.getSessionIns()[2];
			return sid;
		}
	}

	public String getCookie() {
		synchronized (mSessionRWLock) {
			if (mSessionId != null) {
				mSessionId = getSharedPreferences().getString("SID", null);
			}
			if (mSessionId == null) {
				mSessionId = LoginProtocol.getSessionIns()[0];
			}
			return mSessionId;
		}
	}

	public String[] loadSession() {
		String[] session = new String[2];
		synchronized (mSessionRWLock) {
			if (mSessionId != null) {
				mSessionId = getSharedPreferences().getString("SID", null);
			}

			if (mTime != null) {
				mTime = getSharedPreferences().getString("time", null);
			}
			session[0] = mSessionId;
			session[1] = mTime;
		}
		return session;
	}

	public boolean saveSession(String sessionId, String time) {

		boolean init = false;
		String[] sessions = loadSession();
		SharedPreferences.Editor editor = getEditor();
		synchronized (mSessionRWLock) {
			editor.putString("SID", "PHPSESSID=" + sessionId).putString("time",
					time).putString("KPSID", sessionId);
			if (editor.commit()) {
				mSessionId = "PHPSESSID=" + sessionId;
				mTime = time;
				init = true;
			}
		}

		if (sessionId != null && !sessionId.equals(sessions[0])) {
			UnimportantTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					UninstallWatch watch = UninstallWatch
							.getInstance(mContext);
					watch.startWatch();
				}
			});
		}

		return init;
	}

	public boolean clearSession() {
		synchronized (mSessionRWLock) {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("SID", null);
			editor.putString("time", null);
			LoginProtocol.clearSessionIns();
			return editor.commit();
		}
	}

	// 记录搜索联想用搜索词对应的应用名称
	public List<String> mSearchKeywords;
	public List<String> mSearchAppnames;
	public HashMap<String, String> mSearchAppMap;

	private boolean loadSearchAppName() {
		boolean success = true;
		String _searchappname;
		synchronized (mPrefRWLock) {
			_searchappname = getSharedPreferences().getString(
					"SEARCH_PPNAMEKEY_CONTENT", "");
		}
		JSONArray jsonArray = null;
		int len = 0;
		try {
			if (!"".equals(_searchappname)) {
				jsonArray = new JSONArray(_searchappname);
				len = jsonArray.length();
			}
			if (mSearchAppMap == null) {
				mSearchAppMap = new HashMap<String, String>(len);
				mSearchAppnames = new ArrayList<String>(len);
			} else {
				mSearchAppMap.clear();
				mSearchAppnames.clear();
			}

			for (int i = 0; i < len; i++) {
				JSONArray _array = jsonArray.getJSONArray(i);
				mSearchAppnames.add(_array.getString(1));
				mSearchAppMap.put(_array.getString(1), _array.getString(0));
			}

		} catch (JSONException e) {
			LogUtils.e(e);
			success = false;
		} catch (NullPointerException e) {
			LogUtils.e(e);
			success = false;
		}
		return success;
	}

	private boolean loadSearchKeywords() {
		boolean success = true;
		String _searchkeywords;
		synchronized (mPrefRWLock) {
			_searchkeywords = getSharedPreferences().getString(
					"SEARCH_KEYWORDS_CONTENT", "");
		}
		JSONArray jsonArray = null;
		if (!"".equals(_searchkeywords)) {
			try {
				jsonArray = new JSONArray(_searchkeywords);
			} catch (JSONException e) {
				LogUtils.e(e);
				success = false;
			}
		}
		int len = 0;
		try {
			if (jsonArray != null) {
				len = jsonArray.length();
			}

			if (mSearchKeywords == null) {
				mSearchKeywords = new Vector<String>(len);
			} else {
				mSearchKeywords.clear();
			}
			for (int i = 0; i < len; i++) {
				mSearchKeywords.add(jsonArray.getString(i));
			}

		} catch (JSONException e) {
			LogUtils.e(e);
			success = false;
		} catch (NullPointerException e) {
			LogUtils.e(e);
			success = false;
		}
		return success;
	}

	public long getLastSearchKeywordsTimestamp() {
		synchronized (mPrefRWLock) {
			return getSharedPreferences().getLong("SEARCH_KEYWORDS_TIMESTAMP", 0);
		}
	}

	public boolean saveSearchKeywords(String keywords, long timestamp,
			String appnames) {
		if (keywords == null) {
			return false;
		}
		synchronized (mPrefRWLock) {
			SharedPreferences.Editor editor = getEditor();
			boolean _boo = editor.putLong("SEARCH_KEYWORDS_TIMESTAMP", timestamp)
					.putString("SEARCH_KEYWORDS_CONTENT", keywords).putString(
							"SEARCH_PPNAMEKEY_CONTENT", appnames).commit();
			if (!_boo) {
				return false;
			}
		}
		try {
			JSONArray _k = new JSONArray(keywords);
			int len = _k.length();
			if (mSearchKeywords == null) {
				mSearchKeywords = new Vector<String>(len);
			} else {
				mSearchKeywords.clear();
			}
			for (int i = 0; i < len; i++) {
				mSearchKeywords.add(_k.getString(i));
			}
			JSONArray _array = new JSONArray(appnames);
			int len2 = _array.length();
			if (mSearchAppMap != null && mSearchAppnames != null) {
				mSearchAppMap.clear();
				mSearchAppnames.clear();
			} else {
				mSearchAppMap = new HashMap<String, String>(len2);
				mSearchAppnames = new ArrayList<String>(len2);
			}
			for (int j = 0; j < len2; j++) {
				JSONArray array = _array.getJSONArray(j);
				mSearchAppnames.add(array.getString(1));
				mSearchAppMap.put(array.getString(1), array.getString(0));
			}
			return true;
		} catch (JSONException e) {
			LogUtils.e(e);
		}

		return false;
	}

	public List<String> pickSomeSearchKeywords(int num) {
		if (mSearchKeywords == null) {
			loadSearchKeywords();
		}
		if (num >= mSearchKeywords.size()) {
			num = mSearchKeywords.size();
		}
		if (num < 0) {
			num = 0;
		}
		List<String> select = new ArrayList<String>(mSearchKeywords);

		List<String> strings = new ArrayList<String>(num);
		Random random = new Random();
		for (int i = 0; i < num; i++) {
			strings.add(select.remove(random.nextInt(select.size())));
		}

		return strings;
	}
}
