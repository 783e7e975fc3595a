/*
 * Sends the device's installed-app list to the server and turns the reply into update entries, a
 * list of unknown package names, and game registrations. request logs in first when needed and
 * then runs the shared request path. onMakeRequest writes each InstalledAppInfo as a
 * fixed-position array, and onParseResponse reads each returned row by index into an
 * AppUpdateInfo. Callers pass the installed list as args[0] and two mutable lists as outputs[0]
 * (update entries) and outputs[1] (not-found names). The parser only appends to these lists. Game
 * package names in the reply go to RecentGameManage with kind 1 for GAME_DATA and 2 for
 * OTHER_GAME_DATA.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.BSDiff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdatePaginationProtocol extends JSONProtocol{
    
    //=======对应Json字段
    public static final String KEY = "SOFT_UPDATE_PAGE";
    
    public static final String REQUIRE = "REQUIRE";
    public static final int REQUIRE_YES = 1;
    
    public static final String REQ_GAME_DATA = "REQ_GAME_DATA";
    
    public static final String DATA = "DATA";
    
    public static final String ADAPTER = "ADAPTER";
    /**
      * 没有找到的包名列表
      */
     public static final String DATA_NOTFOUND = "DATA_NOTFOUND";
     
     /**
      * 返回为游戏列表
      */
     public static final String GAME_DATA = "GAME_DATA";
     
     public static final String OTHER_GAME_DATA = "OTHER_GAME_DATA";
    
    /**
     * 缓存使用的KEY
     */
    public static final String CACHE_KEY = "SOFT_UPDATE_PAGE_CACHE";


    public AppUpdatePaginationProtocol(Context context , String jsonStr) {
        super(context, jsonStr);
    }

    public AppUpdatePaginationProtocol(Context context) {
        super(context);
    }


    /**
     * The result of loginWhenNeeded is passed into requestInner, and the returned code is both
     * stored in mCode and returned; the isCache argument is not consulted here.
     */
    @Override
    public int request(boolean isCache) {
    	//增加未登录情况下的登录申请
    	boolean ison = loginWhenNeeded();
    	mCode = requestInner(ison);
    	return mCode;
    }

    @Override
    public JSONObject onMakeRequest(JSONObject srcJson, Object[] args)
    		throws JSONException {
        // args[0] must be a List of InstalledAppInfo; any other type fails with ClassCastException
        // before anything is written.
        List<InstalledAppInfo> infoList = (List<InstalledAppInfo>)args[0];
        
        List<JSONArray> result = new ArrayList<JSONArray>(infoList.size());
        
        // Each app becomes an array that the server reads by position, so the order of these puts
        // is part of the wire format; inserting or moving a field shifts every later position.
        for(InstalledAppInfo info:infoList){
        	JSONArray temp = new JSONArray();
        	temp.put(info.getPackageName());
        	temp.put(info.getAppVersionCode());
        	temp.put(info.getInstalledFrom());
        	temp.put(info.getAppSize());
        	// Install time is integer-divided by 1000, so 1500999 becomes 1500 and the remainder
        	// is dropped.
        	temp.put(info.getInstallTime() / 1000L);
        	temp.put(info.getAppVersionName());
        	temp.put(info.getAppLevel());
        	temp.put(info.getLaunchTimes());
        	temp.put(info.getTargetSdkVersion());
        	result.add(temp);
        }
        srcJson.put(REQUIRE, REQUIRE_YES);
        srcJson.put(REQ_GAME_DATA, REQUIRE_YES);
        srcJson.put(DATA, result);
        srcJson.put(REQ_GAME_DATA, REQUIRE_YES);
        srcJson.put(ADAPTER, getAdaptiveState());
        // NATIVE_LOADED reports 1 when BSDiff says its native code is available and 0 otherwise.
        final int nativeState = BSDiff.isNativeEnabled() ? 1 : 0;
        srcJson.put("NATIVE_LOADED", nativeState);
        srcJson.put(FIELD_ACTIVATION_TMS, DataPref.getInstance(mContext).getActivationTMS());
        return srcJson;
    }
    
    private static final String FIELD_ACTIVATION_TMS = "ATC_TMS";
    
    @Override
    public JSONObject makeRequest() {
    	JSONObject o = super.makeRequest();
    	return o;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onParseResponse(int, org.json.JSONObject, java.lang.Object[])
     */
    @Override
    public int onParseResponse(int code, JSONObject json, Object[] outputs)
    		throws JSONException {
        // A null body returns the code unchanged and leaves both output lists untouched.
        if(json == null) return code;
        // Both output lists must be non-null; nothing is cleared, so entries from an earlier call
        // on the same lists remain.
        List<AppUpdateInfo> resultList = (List<AppUpdateInfo>)outputs[0];
        List<String> notfoundList = (List<String>)outputs[1];
        {
        	//解析可升级的包名列表
        	String temp = json.optString(DATA);
        	// optString gives an empty string when DATA is absent, and that case is skipped.
        	if(!StringUtils.isEmpty(temp)){
        		JSONArray arr = new JSONArray(temp);
        		final int cnt = arr.length();
        		for(int i=0;i<cnt;++i){
        			// Every row must itself be an array; a non-array element throws JSONException
        			// and ends parsing of all later rows.
        			JSONArray t = arr.getJSONArray(i);
        			AppUpdateInfo info = new AppUpdateInfo();
        			info.setPackageName(t.optString(0));
        			info.setAid(t.optLong(1));
        			info.setAppPay(t.optString(2));
        			// Stars arrive in half-star units, so 7 becomes 3.5.
        			info.setAppStars(t.optInt(3)*0.5f);
        			info.setAppVersionName(t.optString(4));
        			info.setAppSize(t.optLong(5));
        			info.setAppName(t.optString(6));
        			info.setAuthor(t.optString(7));
        			info.setIconUrl(t.optString(8));
        			info.setSafeState(t.optInt(9));
        			info.setAppCategoryId(t.optInt(10));
        			// All spaces are stripped from the download URL, so "a b.apk" becomes
        			// "ab.apk".
        			info.setIntegrateUrl(t.optString(11).replace(" ", ""));
        			info.setAppVersionCode(t.optInt(12));
        			// Unlike its neighbours, position 13 uses getString, so a row with fewer than
        			// 14 elements throws JSONException instead of taking a default.
        			info.setAppPromulgateTime(t.getString(13));
        			
        	        info.setLibs(t.optJSONArray(14));
        	        info.setSignature(t.optString(15,""));
        	        
        	        info.setUpdateDes(t.optString(16,""));
        	        // Delta candidates are only looked at when AppManager enables delta updates
        	        // for this aid; otherwise they are left as AppUpdateInfo set them.
        	        boolean isDeltaEnabled = AppManager.getInstance(mContext).isDeltaUpdateEnabled(info.getAid());
        	        if (isDeltaEnabled){
            	        // A value of 1 at position 17 means position 18 holds the candidate rows;
            	        // any other value, including a missing one, clears the candidates to null.
            	        boolean isDelta = t.optInt(17, 0) ==1;
            	        info.setDeltaMode(false);
            	        if (isDelta){
            	        	info.setDeltaCandidates(parseDeltaInfos(t.optJSONArray(18)));
            	        }else{
            	        	info.setDeltaCandidates((String[][])null);
            	        }
        	        }else{
        	        	info.setDeltaMode(false);
        	        }
        	        
        	        // Position 20 carries the SDK range string, which
        	        // AppListProtocol.parseMaxMinSdk applies to the entry; position 19 is not
        	        // read.
        	        AppListProtocol.parseMaxMinSdk(t.optString(20), info);
        	        try{
        	        	// Position 21 is an ordinal into UpdateFlag, defaulting to
        	        	// FLAG_USER_CONTROL's ordinal; a negative or too-large value throws and is
        	        	// caught below, falling back to FLAG_USER_CONTROL.
        	        	info.setSupportZeroUpdate(AppUpdateInfo.UpdateFlag.values()[t.optInt(21, AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL.ordinal())]);
        	        }catch(Exception e){
        	        	info.setSupportZeroUpdate(AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL);
        	        }
        	        // The same push info from this protocol instance is set on every row.
        	        info.setPushInfo(getPushInfo());
        	        info.setScore(t.optInt(22));
        	        info.setDownloadNumber(t.optString(23));
        	        
        	        // When position 24 is absent, the silent download URL falls back to the
        	        // space-stripped URL from position 11.
        	        info.setSilentDownloadUrl(t.optString(24,info.getIntegrateUrl()));
        	        info.setTargetMD5(t.optString(25));
        	        info.setIconGifUrl(t.optString(26));
        	        info.setCk256Md5(t.optString(27));
        	        info.setParentPkg(t.optString(28));
        	        info.setTypeLimit(t.optInt(29));
        	        info.setLimit(t.optLong(30));
        	        info.setDownloadTaskId(t.optLong(31));
        	        // When position 32 is absent, extraInfo keeps whatever value AppUpdateInfo
        	        // already holds.
        	        info.setExtraInfo(t.optString(32,info.getExtraInfo()));
        	        
        	        {
        	        	// Position 33 is an optional nested array; appFrom defaults to 1, and the
        	        	// update type is true only when its element 4 equals 1.
        	        	final JSONArray exA = t.optJSONArray(33);
        	        	if(exA != null && exA.length() > 0){
        	        		info.setAppFrom(exA.optInt(0,1));
            	        	info.setDownloadTxt(exA.optString(1));
            	        	info.setWapTitle(exA.optString(2));
            	        	info.setWapUrl(exA.optString(3));
            	        	info.setUpdateType(exA.optInt(4,0)==1);
        	        	}
        	        }
        	        info.setInstallRecommend(t.optInt(34));
        			
        			
        			resultList.add(info);
        		}
        	}
        }
        //解析本地包名
        {
        	String temp = json.optString(DATA_NOTFOUND);
        	if(!StringUtils.isEmpty(temp)){
        		JSONArray t = new JSONArray(temp);
        		final int cnt = t.length();
        		for(int i = 0 ; i < cnt ; ++i){
        			// optString turns each element into text, so a numeric entry is added as its
        			// string form.
        			notfoundList.add(t.optString(i));
        		}
        	}
        }
        //解析上报游戏列表
        {
        	JSONArray t = json.optJSONArray(GAME_DATA);
        	if(t != null){
        		final int cnt = t.length();
        		for(int i = 0 ; i < cnt ; ++i){
        			// Names under GAME_DATA are registered with kind 1.
        			RecentGameManage.getInstance(mContext).addGameAddSet(t.optString(i),1);
        		}
        	}
        }
        {
        	JSONArray t = json.optJSONArray(OTHER_GAME_DATA);
        	if(t != null){
        		final int cnt = t.length();
        		for(int i = 0 ; i < cnt ; ++i){
        			// Names under OTHER_GAME_DATA are registered with kind 2.
        			RecentGameManage.getInstance(mContext).addGameAddSet(t.optString(i),2);
        		}
        	}
        }
        
        return code;
    }
    
    /**
     * Turns an array of arrays into rows of exactly three strings taken from positions 0 to 2,
     * with missing ones as "". A null input gives null. If an element is not an array, the
     * exception is logged and rows from that index onward stay null.
     */
    private static String[][] parseDeltaInfos(JSONArray arr){
    	if (arr ==null){
    		return (String[][])null;
    	}
    	final int cnt = arr.length();
	    String[][] result = new String[cnt][];
	    try{
		    for(int i = 0 ; i < cnt ; ++i){
		    	JSONArray t = arr.getJSONArray(i);
		    	result[i] = new String[]{t.optString(0),t.optString(1),t.optString(2)};
		    }
	    }catch(JSONException e){
	    	LogUtils.e(e);
	    }
	    return result;
    }
    
    /**
     * Reverses parseDeltaInfos: each row becomes a nested array of its strings in order, and a
     * null input gives an empty array. Any exception in the loop is logged, and the rows added
     * before it are returned.
     */
    static JSONArray deltaInfosToArr(String[][] arr){
    	JSONArray result = new JSONArray();
    	if (arr ==null || arr.length < 0){
    		return result;
    	}
    	final int cnt = arr.length;
	    try{
		    for(int i = 0 ; i < cnt ; ++i){
		    	JSONArray t = new JSONArray();
		    	for (int j = 0;j<arr[i].length;j++){
		    		t.put(arr[i][j]);
		    	}
		    	result.put(t);
		    }
	    }catch(Exception e){
	    	LogUtils.e(e);
	    }
	    return result;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {
        return KEY;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.Protocol#getCacheFileName(java.lang.Object[])
     */
    @Override
    public String getCacheFileName(Object... args) {
        // Args are ignored, so one cache file serves every input, named from key and version, e.g.
        // "SOFT_UPDATE_PAGE_v15".
        return getKey()+"_v"+getVersion();
    }

    /**
     * The empty body means nothing is written through this hook, even though isCacheEnabled
     * returns true.
     */
    @Override
    protected void writeCache(int code, String content) {
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public boolean notifyUseCache() {
        return false;
    }

    @Override
    protected int getVersion() {
        // This version is also part of the cache file name, so changing it points reads at a new
        // file.
        return 15;
    }

}
