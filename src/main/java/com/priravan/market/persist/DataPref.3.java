package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.control.GiftManager;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.util.Des3Util;
import com.priravan.plugin.framework.BySDKLibInvoke;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataPref {
	private Map<String, Object> mValueCache;
	private Context	mContext;

	private static DataPref sInstance;

	public static synchronized DataPref getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataPref(context);
		}

		return sInstance;
	}

	/**
	 * The in-memory cache is emptied first so no read can return a value that the cleared file no
	 * longer holds.
	 */
	public boolean clear() {
		mValueCache.clear();
		return getEditor().clear().commit();
	}

	public String getDataVersion() {
		SharedPreferences prefs = getSharedPreferences();
		return prefs != null ? prefs.getString("TAG_DATA_VERSION", null) : null;
	}

	public boolean setDataVersion(String version) {
		boolean success = false;
		SharedPreferences.Editor editor = getEditor();
		if (editor != null) {
			editor.putString("TAG_DATA_VERSION", version);
			success = editor.commit();
		}
		return success;
	}

	//用户名是否为空
	public boolean userNameIsEmpty() {
		// Checks the raw stored value without decoding, so an entry that fails to decode still
		// counts as a name here.
		String username = getSharedPreferences().getString("land", null);
		if (StringUtils.isEmpty(username)) {
			return true;
		}
		return false;
	}

	//获得用户名
	public String getUserName() {
		String username = mCachePref.getString("land", null);

		if (!StringUtils.isEmpty(username)) {
			try {
				// A value that cannot be decoded is logged and treated as absent rather than
				// passed on.
				username = StringUtils.decode(username, "DOEKLW");
			} catch (Exception e) {
				LogUtils.e(e);
				username = null;
			}
		}
		return username;
	}

	//当前用户的帐号类型
	public boolean setAccountType(int type) {
		// The current value is passed as the previous one so the cache can compare old and new
		// before writing.
		return mCachePref.putInt("ACCOUNT_TYPE", type, getAccountType());
	}

	public int getAccountType() {
		return mCachePref.getInt("ACCOUNT_TYPE", -1);
	}

	//当前帐号类型是否为3
	public boolean isThirdLoginType() {
		return mCachePref.getInt("ACCOUNT_TYPE", -1) == 3;
	}

	//UC的SID
	public boolean setSID(String sid) {
		// The trailing false is passed where the other setters leave it out; setBindTelNoNotify
		// and setBindEmailNoNotify use the same argument to differ from their plain versions.
		return mCachePref.putString("UC_SID", sid, getSID(), false);
	}

	@BySDKLibInvoke
	public String getSID() {
		return mCachePref.getString("UC_SID", null);
	}

	//智友cookie
	public boolean setZhiyooCookie(String cookie) {
		return mCachePref.putString("KEY_ZHIYOO_COOKIE", cookie, getZhiyooCookie(), false);
	}

	public String getZhiyooCookie() {
		return mCachePref.getString("KEY_ZHIYOO_COOKIE", null);
	}

	@BySDKLibInvoke
	public String getUID() {
		return mCachePref.getString("UC_UID", null);
	}

	public boolean setUID(String sid) {
		return mCachePref.putString("UC_UID", sid, getUID());
	}

	//获取UC PID
	@BySDKLibInvoke
	public String getPID() {
		return mCachePref.getString("UC_PID", null);
	}

	public boolean setPID(String pid) {
		return mCachePref.putString("UC_PID", pid, getPID(), false);
	}

	public boolean setBindTel(String telephone) {
		return mCachePref.putString("UC_BIND_TEL", telephone, getBindTel());
	}

	public boolean setBindTelNoNotify(String telephone) {
		return mCachePref.putString("UC_BIND_TEL", telephone, getBindTel(), false);
	}

	public String getBindTel() {
		return mCachePref.getString("UC_BIND_TEL", null);
	}

	public boolean setBindEmail(String email) {
		return mCachePref.putString("UC_BIND_EMAIL", email, getBindEmail());
	}

	public boolean setBindEmailNoNotify(String email) {
		return mCachePref.putString("UC_BIND_EMAIL", email, getBindEmail(), false);
	}

	public String getBindEmail() {
		return mCachePref.getString("UC_BIND_EMAIL", null);
	}

	public String getNickName() {
		return mCachePref.getString("UC_NICK", null);
	}

	//记录是否首次登录
	public void setFirstLogin(boolean isFirstLogin) {
		mCachePref.putBoolean("FIRST_LOGIN", isFirstLogin, getFirstLogin());
	}

	public boolean getFirstLogin() {
		return mCachePref.getBoolean("FIRST_LOGIN", true);
	}

	public String getAccount() {
		return mCachePref.getString("ACCOUNT", "");
	}

	public boolean setAccount(String account) {
		if (!StringUtils.isEmpty(account, true)) {
			return mCachePref.putString("ACCOUNT", account, getAccount());
		}
		return false;
	}

	public String getUCSessionId() {
		return mCachePref.getString("UC_SESSIONID", null);
	}

	public boolean setUCSessionId(String uc_sessionid) {
		if (!StringUtils.isEmpty(uc_sessionid, true)) {
			// Empty or blank ids are ignored and false is returned, so an existing session id can
			// only be replaced, never cleared, through this setter.
			return mCachePref.putString("UC_SESSIONID", uc_sessionid, null);
		}
		return false;
	}

	public String getUCSessionSign() {
		return mCachePref.getString("UC_SESSION_SIGN", null);
	}

	public boolean setUCSessionSign(String uc_session_sign) {
		if (!StringUtils.isEmpty(uc_session_sign, true)) {
			return mCachePref.putString("UC_SESSION_SIGN", uc_session_sign, null);
		}
		return false;
	}

	public boolean setLoginFromSDState(boolean isLoginFromSD) {
		boolean success = false;
		SharedPreferences.Editor edit = getEditor();
		edit.putInt("LOGIN_STATE", isLoginFromSD ? 2 : 1);
		success = edit.commit();
		return success;
	}

	public int getLoginFromSDState() {
		return getSharedPreferences().getInt("LOGIN_STATE", 0);
	}

	public boolean setServerID(String serverId) {
		SharedPreferences.Editor edit = getEditor();
		edit.putString("SERVER_ID", serverId);
		return edit.commit();
	}

	public String getServerID() {
		return getSharedPreferences().getString("SERVER_ID", "");
	}

	//获得密码
	public String getPassword() {
		String password = mCachePref.getString("port", null);

		if (!StringUtils.isEmpty(password)) {
			try {
				// Same rule as the user name: a password that cannot be decoded is reported as
				// null.
				password = StringUtils.decode(password, "JLEKSW");
			} catch (Exception e) {
				LogUtils.e(e);
				password = null;
			}
		}
		return password;
	}

	public boolean setRegisterEntry(int registerEntry) {
		SharedPreferences.Editor edit = getEditor();
		edit.putInt("ACTION_REGISTER_ENTRY", registerEntry);
		return edit.commit();
	}

	public int getRegisterEntry() {
		return getSharedPreferences().getInt("ACTION_REGISTER_ENTRY", 1);
	}

	//清除密码
	public boolean clearPassword() {
		SharedPreferences.Editor edit = getEditor();
		edit.remove("port");
		// The cached copy must be dropped together with the stored one, or getPassword could still
		// return the old value from memory.
		mValueCache.remove("port");
		return edit.commit();
	}

	//清除登录用户所有数据
	public boolean clearUserData() {
		SharedPreferences.Editor edit = getEditor();
		edit.remove("land");
		mValueCache.remove("land");
		edit.remove("ACCOUNT");
		mValueCache.remove("ACCOUNT");
		edit.remove("port");
		mValueCache.remove("port");
		edit.remove("UC_SID");
		mValueCache.remove("UC_SID");
		edit.remove("UC_PID");
		mValueCache.remove("UC_PID");
		edit.remove("UC_UID");
		mValueCache.remove("UC_UID");
		edit.remove("UC_SESSIONID");
		mValueCache.remove("UC_SESSIONID");
		edit.remove("UC_SESSION_SIGN");
		mValueCache.remove("UC_SESSION_SIGN");
		edit.remove("AVATAR_URL");
		mValueCache.remove("AVATAR_URL");
		
		edit.remove("UC_BIND_TEL");
		mValueCache.remove("UC_BIND_TEL");
		edit.remove("FAV_CNT");
		mValueCache.remove("FAV_CNT");
		edit.remove("MAIL_ADS");
		mValueCache.remove("MAIL_ADS");
		edit.remove("UC_BIND_EMAIL");
		mValueCache.remove("UC_BIND_EMAIL");
		edit.remove("CANUPDATE_ACCOUNT");
		mValueCache.remove("CANUPDATE_ACCOUNT");
		edit.remove("UC_NICK");
		mValueCache.remove("UC_NICK");
		// Removing "land" through the editor does not clear it in mCachePref's own storage path;
		// this call writes null through the cache as well, using the decoded name as the old
		// value.
		mCachePref.putString("land", null, getUserName());
		GiftManager.getInstance(mContext).clearGiftPageTabInfos();
		
		edit.remove("KEY_ZHIYOO_COOKIE");
		mValueCache.remove("KEY_ZHIYOO_COOKIE");
		// "SID" is removed from the preferences only; there is no matching mValueCache entry to
		// drop.
		edit.remove("SID");
		LoginProtocol.clearSessionIns();
		// Everything removed above, except the separate mCachePref write, takes effect only at
		// this single commit.
		return edit.commit();
	}

	public boolean setIP(String ip) {
		SharedPreferences.Editor edit = getEditor();
		edit.putString("IP", ip);
		return edit.commit();
	}

	public String getIP() {
		return getSharedPreferences().getString("IP", null);

	}

	public boolean setOldDirRenamed() {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("RENANEM_SDCARD_FILE", true);
		return edit.commit();
	}

	public boolean isOldDirRenamed() {
		return getSharedPreferences().getBoolean("RENANEM_SDCARD_FILE", false);
	}

	// 标记项目列表已迁移
	public boolean moveProjectList() {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("MOVE_PROJECT_LIST", true);
		return edit.commit();
	}

	public boolean isMoveProjectList() {
		return getSharedPreferences().getBoolean("MOVE_PROJECT_LIST", false);
	}

	public boolean setSkinInited(boolean isInit) {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("FIS", isInit);
		return edit.commit();
	}
	
	public boolean getSkinInited() {
		return getSharedPreferences().getBoolean("FIS", false);
	}
	
	public boolean setAlixPayFormIntroduction(boolean isIntroduction) {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("TAPI", isIntroduction);
		return edit.commit();
	}
	
	public boolean isAlixPayFormIntroduction() {
		return getSharedPreferences().getBoolean("TAPI", false);
	}

	/**
	 * Returns true only on the first call; reading the flag also clears it, so a second call
	 * returns false even if the shortcut was never created.
	 */
	public boolean isCreateShortcut() {
		boolean isCreate = getSharedPreferences().getBoolean("ISCREATE_SHORTCUT", true);
		if (isCreate) {
			getEditor().putBoolean("ISCREATE_SHORTCUT", false).commit();
		}
		return isCreate;
	}
	
	/**
	 * Same read-and-clear behaviour as isCreateShortcut, under its own key.
	 */
	public boolean isCreateBattleShortcut() {
		boolean isCreate = getSharedPreferences().getBoolean("ISCREATE_BATTLE_SHORTCUT", true);
		if (isCreate) {
			getEditor().putBoolean("ISCREATE_BATTLE_SHORTCUT", false).commit();
		}
		return isCreate;
	}

	public boolean isInitSoftManage() {

		return getSharedPreferences().getBoolean("ISM", true);
	}

	public boolean setInitSoftManage() {

		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("ISM", false);
		return edit.commit();
	}

	public boolean cleanInitSoftManage() {

		SharedPreferences.Editor edit = getEditor();
		edit.remove("ISM");
		return edit.commit();
	}
	
	public boolean isInitNetworkNote() {
		return getSharedPreferences().getBoolean("TMNN", true);
	}

	public boolean setInitNetworkNote() {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("TMNN", false);
		return edit.commit();
	}

	public boolean cleanInitNetworkNoteTag() {
		SharedPreferences.Editor edit = getEditor();
		edit.remove("TMNN");
		return edit.commit();
	}

	public String getResolution() {
		return getResolution(false);
	}

	public String getResolution(boolean realTime) {

		SharedPreferences prefs = getSharedPreferences();
		String resolution = null;
		if (!realTime) {
			resolution = prefs.getString("RESOLUTION", null);
		}
		// With realTime=true the cached value is skipped and the fresh "width*height" string, e.g.
		// 1080*1920, replaces it.
		if (resolution == null) {
			int[] res = SystemUtils.getResolution(mContext);
			resolution = res[0] + "*" + res[1];

			SharedPreferences.Editor editor = getEditor();
			editor.putString("RESOLUTION", resolution);
			editor.commit();
		}
		return resolution;
	}

	/**
	 * 设备信息 (数组格式) 9位：<br>
	 * 平台类型<br>
	 * CPU内核数量<br>
	 * CPU频率<br>
	 * 内存大小<br>
	 * 密度 字符串<br>
	 * 大屏幕设备 true/false<br>
	 * 联网方式（每次读取时刷新）<br>
	 * 基带<br>
	 * imei数组 JSONArray<br>
	 */
	public JSONArray getDeviceInfo(boolean realTime) {
		JSONArray data = null;

		String result = null;
		if (!realTime) {
			SharedPreferences prefs = getSharedPreferences();
			result = prefs.getString("DI", null);
		}
		// A missing, empty or whitespace-only cache entry, or realTime=true, builds the nine
		// fields from the system and stores them before returning.
		if (result == null || result.trim().length() == 0) {
			try {
				String platformType = SystemUtils.getSystemProperty("ro.board.platform");
				int cpuCoreNum = SystemUtils.getNumCores();
				String cpuFreq = SystemUtils.getCpuMaxFreq(cpuCoreNum);
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				boolean isOverLarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
						Configuration.SCREENLAYOUT_SIZE_XLARGE) ? true :false;
				boolean isLarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
						Configuration.SCREENLAYOUT_SIZE_LARGE) ? true :false;
				boolean isLargeScreenDevice = isOverLarge||isLarge;
				int networkType = -1;
				String ram = SystemUtils.getRAM();
				String baseband = SystemUtils.getBaseband();
				JSONArray imeiArray = new JSONArray();
				String[] imeis = SystemUtils.getDualIMEI(mContext);
				
				// The IMEI array is left empty unless exactly two values come back; a single or
				// three-value result stores nothing.
				if (imeis != null && imeis.length == 2) {
					imeiArray.put(imeis[0]);
					imeiArray.put(imeis[1]);
				} 
				
				data = new JSONArray();
				data.put(null == platformType ? "" : platformType);
				data.put(cpuCoreNum);
				data.put(null == cpuFreq ? "" : cpuFreq);
				data.put(ram);
				data.put(String.valueOf(dm.density));
				data.put(isLargeScreenDevice);
				data.put(networkType);
				data.put(baseband);
				data.put(imeiArray);	// imei数组 type为JSONArray
				
				SharedPreferences.Editor editor = getEditor();
				editor.putString("DI", data.toString());
				editor.commit();
				// The first commit stores networkType as -1, so the cached array never holds a
				// live network type; this overwrite at index length-3 (6 for a 9-element array)
				// puts the current value in only the returned copy.
				data.put(data.length() - 3, Connectivity.getInstance(mContext).getNetWorkType());
			} catch (Throwable e) {
				LogUtils.e(e);
			}
		} else {
			try {
				data = new JSONArray(result);
				// A cached array shorter than 9 entries is treated as stale and rebuilt from live
				// values, which also rewrites the "DI" entry.
				if (data.length() < 9) {
					LogUtils.e("Use the realTime DI!");
					return getDeviceInfo(true);
				}
				// Same slot as the fresh path: for a 9-element cached array, index 9-3=6 is
				// refreshed on every read because the stored value is always -1.
				data.put(data.length() - 3, Connectivity.getInstance(mContext).getNetWorkType());
			} catch (Throwable e) {
				LogUtils.e(e);
			}
		}
		return data;
	}

	@BySDKLibInvoke
	public String getIMEI() {
		return getIMEI(false);
	}

	public String getIMEI(boolean realTime) {
		return getIMEI("000000000000000", realTime);
	}

	public String getIMEI(String defaultData, boolean realTime) {
		String imei = null;
		if (realTime) {

			imei = SystemUtils.getIMEI(mContext);
		} else {
			SharedPreferences prefs = getSharedPreferences();
			// Device identifiers are stored 3DES-encrypted; an empty stored string decrypts to
			// null and triggers a live read.
			imei = getDecry(prefs.getString("K_DEV_EI", null));
		}

		// On a realTime read the live value is always written back to the cache, so a later cached
		// read sees it.
		if (realTime || imei == null || imei.trim().length() == 0) {
			if (!realTime) {
				imei = SystemUtils.getIMEI(mContext);
			}
			// An empty live value returns defaultData and leaves any existing cached entry
			// untouched.
			if (imei == null || imei.trim().length() == 0) {
				return defaultData;
			}

			SharedPreferences.Editor editor = getEditor();
			editor.putString("K_DEV_EI", getEncry(imei));
			editor.commit();
		}

		return imei;
	}

	public String getSIMSN() {
		return getSIMSN(false);
	}

	public String getSIMSN(boolean realTime) {
		String simsn = null;
		if (realTime) {
			simsn = SystemUtils.getSimSN(mContext);
		} else {
			SharedPreferences prefs = getSharedPreferences();
			simsn = getDecry(prefs.getString("K_DEV_SN", null));
		}

		if (realTime || simsn == null || simsn.trim().length() == 0) {
			if (!realTime) {
				simsn = SystemUtils.getSimSN(mContext);
			}
			// Unlike the IMEI and IMSI readers, an absent SIM serial returns null rather than a
			// default.
			if (simsn == null || simsn.trim().length() == 0) {
				return null;
			}

			SharedPreferences.Editor editor = getEditor();
			editor.putString("K_DEV_SN", getEncry(simsn));
			editor.commit();
		}

		return simsn;
	}

	@BySDKLibInvoke
	public String getIMSI() {
		return getIMSI(false);
	}

	public String getIMSI(boolean realTime) {
		return getIMSI("000000000000000", realTime);
	}

	public String getIMSI(String defaultData, boolean realTime) {
		String imsi = null;
		if (realTime) {
			imsi = SystemUtils.getIMSI(mContext);
		} else {
			SharedPreferences prefs = getSharedPreferences();
			imsi = getDecry(prefs.getString("K_DEV_SI", null));
		}
		if (realTime || imsi == null || imsi.trim().length() == 0) {
			if (!realTime) {
				imsi = SystemUtils.getIMSI(mContext);
			}
			if (imsi == null || imsi.trim().length() == 0) {
				return defaultData;
			}

			SharedPreferences.Editor editor = getEditor();
			editor.putString("K_DEV_SI", getEncry(imsi));
			editor.commit();
		}

		return imsi;
	}

	public String getAndroidId() {
		String androidId = null;
		// Unlike the other identifier readers there is no realTime path; once stored, the cached
		// id is always returned.
		androidId = getDecry(getSharedPreferences().getString("K_ANDROID_ID", null));
		if (StringUtils.isEmpty(androidId)) {
			androidId = SystemUtils.getAndroidId(mContext);
			if (!StringUtils.isEmpty(androidId)) {
				SharedPreferences.Editor editor = getEditor();
				editor.putString("K_ANDROID_ID", getEncry(androidId));
				editor.commit();
			}
		}
		return androidId;
	}

	public String getMacAddress(String defaultData, boolean realTime) {
		String macAddress = null;
		if (realTime) {
			macAddress = SystemUtils.getWifiMacAddress(mContext);
		} else {
			SharedPreferences prefs = getSharedPreferences();
			macAddress = getDecry(prefs.getString("K_DEV_MC", null));
		}
		// A cached value is rejected if it contains a run of zero octets or is not 17 characters
		// after trimming (the "aa:bb:cc:dd:ee:ff" length), and then a live read is tried.
		if (realTime || macAddress == null || macAddress.contains("00:00:00:00") || (TextUtils.getTrimmedLength(macAddress) != 17)) {
			if (!realTime) {
				macAddress = SystemUtils.getWifiMacAddress(mContext);
			}
			// Only a 17-character live value is stored; otherwise null is returned, so the
			// defaultData argument is never returned.
			if (macAddress != null && (TextUtils.getTrimmedLength(macAddress) == 17)) {
				SharedPreferences.Editor editor = getEditor();
				editor.putString("K_DEV_MC", getEncry(macAddress));
				editor.commit();
			} else {
				return null;
			}

		}
		return macAddress;
	}

	@BySDKLibInvoke
	public String getMacAddress() {
		return getMacAddress(false);
	}

	public String getMacAddress(boolean realTime) {
		return getMacAddress("00:00:00:00:00:00", realTime);
	}

	public String getDeviceID() {
		return getDeviceID(false);
	}

	public String getDeviceID(boolean realTime) {
		String imei = getIMEI(realTime);
		// getIMEI already substitutes its own default when nothing is found, so this null branch
		// is reached only if the lookup itself yields null.
		if (imei == null) {
			imei = "000000000000000";
		}
		return imei;
	}

	/**
	 * 3des解密
	 */
	private String getDecry(String str) {
		// Empty input yields null without calling the cipher, so an absent key reads as null.
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		return Des3Util.decrypt(str, "pH63lJx847yCzGTtniLmf9g3");

	}

	/**
	 * 3des加密
	 */
	private String getEncry(String str) {
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		return Des3Util.encrypt(str, "pH63lJx847yCzGTtniLmf9g3");
	}

	//皮肤时间戳
	public long getCurrentSkinTimestamp() {
		return getSharedPreferences().getLong("KST", 0);
	}

	public boolean setSkinTimestamp(long timestamp) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong("KST", timestamp);
		return editor.commit();
	}

	public boolean setSkinData(String json) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KSD", json);
		return editor.commit();
	}

	public String getSkinData() {
		return getSharedPreferences().getString("KSD", "");
	}

	public String getCurrentThemeName() {
		return getSharedPreferences().getString("TAG_SKIN_NAME", "cn.ralrenex.market.skin.default");
	}

	public long getCurrentThemeAid() {
		return getSharedPreferences().getLong("TAG_SKIN_ID", 0);
	}

	public String getCurrentThemeMd5() {
		return getSharedPreferences().getString("TAG_SKIN_MD5", "");
	}

	public boolean setSkinName(long seriesId, String str, String apkPath, String skinMd5) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong("TAG_SKIN_ID", seriesId);
		editor.putString("TAG_SKIN_NAME", str);
		editor.putString("TAG_SKIN_APKPATH", apkPath);
		editor.putString("TAG_SKIN_MD5", skinMd5);
		return editor.commit();
	}

	public String getCurrentThemeApkPath() {
		return getSharedPreferences().getString("TAG_SKIN_APKPATH", "");
	}

	public String getPrefsTS() {
		return getSharedPreferences().getString("KEY_PREFS_TIMESTAMP", null);
	}

	public boolean setPrefsTS(String ts) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_PREFS_TIMESTAMP", ts);
		return editor.commit();
	}

	public long getShareParamType() {
		SharedPreferences prefs = getSharedPreferences();
		// Stored as an int by batchUpdateShare and widened to long here.
		return prefs.getInt("SHPT", 0);
	}

	public boolean isUseIdByShare() {
		long type = getShareParamType();
		return type == 1;
	}

	public boolean setCQQURL(String url) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("CUSTOMER_QQ_URL", url);
		return editor.commit();
	}

	public String getCQQURL() {
		return getSharedPreferences().getString("CUSTOMER_QQ_URL", "");
	}

	public boolean setCQQINFO(String qq) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("CUSTOMER_QQ_INFO", qq);
		return editor.commit();
	}

	public String getCQQINFO() {
		return getSharedPreferences().getString("CUSTOMER_QQ_INFO", "");
	}

	public boolean setCPhoneURL(String url) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("CUSTOMER_PHONE_URL", url);
		return editor.commit();
	}

	public String getCPhoneURL() {
		return getSharedPreferences().getString("CUSTOMER_PHONE_URL", "");
	}

	public boolean setCPhoneINFO(String qq) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("CUSTOMER_PHONE_INFO", qq);
		return editor.commit();
	}

	public String getCPhoneINFO() {
		return getSharedPreferences().getString("CUSTOMER_PHONE_INFO", "");
	}

	public boolean batchUpdateShare(int type, JSONObject jData) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("SHPT", type);
		// DETAIL_INFO: [TEXT,URL]
		// INVITE_INFO: [TEXT,APP_URL,ANZHI_URL,SMS_MESSAGE,LOGIN_TEXT]
		if (jData != null) {
			JSONArray array = jData.optJSONArray("DETAIL_INFO");
			// Each group is written only if it has at least two entries; for INVITE_INFO, missing
			// entries 2 to 4 are stored as empty strings by optString.
			if (array != null && array.length() >= 2) {
				editor.putString("SHARE_DETAIL_TEXT", array.optString(0));
				editor.putString("SHARE_DETAIL_URL", array.optString(1));
			}
			array = jData.optJSONArray("INVITE_INFO");
			if (array != null && array.length() >= 2) {
				editor.putString("SHARE_INVITE_TEXT", array.optString(0));
				editor.putString("SHARE_INVITE_URL", array.optString(1));
				editor.putString("SHARE_INVITE_URL_ANZHI", array.optString(2));
				editor.putString("SHARE_INVITE_URL_SMS", array.optString(3));
				editor.putString("SHARE_INVITE_TEXT_LOGIN", array.optString(4));
			}
		}
		// SHPT is committed even when jData is null, so the share type can change without any
		// share texts.
		return editor.commit();
	}

	public boolean setFeedBackContact(String contact) {
		// An empty contact is rejected without touching the stored one.
		if (StringUtils.isEmpty(contact)) {
			return false;
		} else {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("CONTACT", contact);
			return editor.commit();
		}
	}

	private CachePref mCachePref;
	
}
