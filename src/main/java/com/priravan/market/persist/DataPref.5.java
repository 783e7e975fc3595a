package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.CertificationInfo;
import com.priravan.market.model.ShareConfigInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 数据持久化配置
 */
public class DataPref {
    /**
     * 悬停下载的任务（列表）
     */
    private Set<Long> mSuspendedTaskSoftIds     = null;

    /**
     * 默认是未初始化的状态
     */
    private int       mPushTimes                = -1;
    /**
     * 首次有效请求时间，毫秒数
     */
    private long      mPushStartMS              = -1;
    /**
     * 上次推送请求时间，毫秒数
     */
    private long      mPushLastMS               = -1;
    private Object    mPushLock                 = new Object();
    private Context   mContext;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    

    /**
     * Ids are stored as a comma-joined string. An empty or missing value splits into one empty
     * token, which fails to parse, so the method returns null rather than an empty list. Any
     * unparsable token also yields null for the whole list.
     */
    public List<Integer> loadNotificationIdSet() {
    	String cidStr = this.getSharedPreferences().getString("NOTIFICATION_ID_SET", "");
    	String tmp[] = cidStr.split(",");
    	int len = tmp.length;
    	if(len <= 0) {
    		return null;
    	}
    	
    	try {
    		List<Integer> notificationIdSet = new ArrayList<Integer>(len);
            for (int i = 0; i < len; i++) {
            	Integer cid = Integer.parseInt(tmp[i]);
            	
            	notificationIdSet.add(cid);
            }
            
    		return notificationIdSet;
    	} catch(NumberFormatException nfe) {
    		return null;
    	}
    }
    
    /**
     * A null set stores an empty string, which the loader reads back as null. The set is copied to
     * a list so its size and order stay fixed while the commas are placed.
     */
    public boolean saveNotificationIdSet(Set<Integer> notificationIdSet) {
    	String cidStr = "";
    	if(notificationIdSet != null) {
    		List<Integer> cidList = new ArrayList<Integer>(notificationIdSet);
    		int len = cidList.size();
    		StringBuilder cidListStrBuilder = new StringBuilder();
            int i = -1;
    		for (Integer cid : cidList) {
            	i += 1;
            	if(cid != null) {
            		cidListStrBuilder.append(cid);
            		
                    if(i != len - 1) {
                    	cidListStrBuilder.append(',');
                    }
            	}
    		}
    		
    		cidStr = cidListStrBuilder.toString();
    	}
    	
		final Editor editor = this.getEditor();
		
    	editor.putString("NOTIFICATION_ID_SET", cidStr);
    	
    	return editor.commit();
    }
    
	/**
	 * 加载本地的悬停下载的任务ID
	 */
    private void loadSuspendedDownloadsInternal(){
    	if(this.mSuspendedTaskSoftIds == null){
    		this.mSuspendedTaskSoftIds = new HashSet<Long>(4);
    	} else {
    		this.mSuspendedTaskSoftIds.clear();
    	}
    	
    	final String str = this.getSharedPreferences().getString("KEY_SUSPENDED_TASKS", "");
    	final String[] tmp = str.split(",");
    	final int len = tmp.length;
    	
    	if(len <= 0) {
    		return;
    	}
    	
    	try {
            for (int i = 0; i < len; i++) {
            	if(!StringUtils.isEmpty(tmp[i])) {
            		this.mSuspendedTaskSoftIds.add(Long.parseLong(tmp[i]));
            	}
            }
        } catch(NumberFormatException nfe) {
        	LogUtils.e(nfe);
        }
    }
    
    /**
     * 返回悬停下载的任务列表
     * 
     * @return
     */
    public Set<Long> loadSuspendedDownloads() {
    	// After the first call this always returns the same mutable cached set. Callers that
    	// change it alter the cache but not the stored value.
    	if(this.mSuspendedTaskSoftIds == null) {
    		this.loadSuspendedDownloadsInternal();
    	}
    	
    	return this.mSuspendedTaskSoftIds;
    }
    
    /**
     * 判断是不是挂起下载的任务
     * 
     * @param softId
     * @return
     */
    public boolean isSuspendedDownload(long softId) {
    	if(this.mSuspendedTaskSoftIds == null) {
    		this.loadSuspendedDownloadsInternal();
    	}
    	
    	return this.mSuspendedTaskSoftIds.contains(softId);
    }
    
    /**
     * 保存下载任务的"悬停"的状态
     * 
     * @param softIdSet
     * @return
     */
    private boolean saveSuspendedDownloadsInternal(Set<Long> softIdSet) {
    	String str = "";
    	if(softIdSet != null && softIdSet.size() != 0) {
    		//创建一个新的HashSet对象，通过对象化集合的实例克隆并保证遍历过程中softIdSet即便被改动也不会抛异常.
    		softIdSet = new HashSet<Long>(softIdSet);
    		//保存悬挂下载任务
    		final int len = softIdSet.size();
    		
    		final StringBuilder strBuilder = new StringBuilder();
            int i = -1;
    		Iterator<Long> iter = softIdSet.iterator();
    		Long softId;
    		while(iter.hasNext()) {
    			softId = iter.next();
    			
    			i += 1;
    			if(softId != null) {
    				strBuilder.append(softId);
    				if(i != len - 1) {
    					strBuilder.append(',');
    				}
    			}
    		}
    		
    		str = strBuilder.toString();
    	}
    	
		final Editor editor = this.getEditor();
		
    	editor.putString("KEY_SUSPENDED_TASKS", str);
    	
    	return editor.commit();
    }
    
    /**
     * 覆盖原有的悬停下载的任务（列表）
     * 
     * @param softIdSet
     * @return
     */
    public boolean saveSuspendedDownloads(Set<Long> softIdSet) {
    	return this.saveSuspendedDownloads(softIdSet, false);
    }
    
    /**
     * 保存下载任务的"悬停"的状态,appendSuspendIds为true时追加到原有列表，否则覆盖
     * 
     * @param softIdSet
     * @param appendSuspendIds
     * @return
     */
    public boolean saveSuspendedDownloads(Set<Long> softIdSet, boolean appendSuspendIds) {
    	// The cache is changed only after the write succeeds. In append mode the cache keeps its
    	// old ids, but the stored value holds only softIdSet. On a first call the cache starts
    	// from softIdSet alone, without loading what was stored.
    	if(this.saveSuspendedDownloadsInternal(softIdSet)) {
    		if(this.mSuspendedTaskSoftIds == null){
        		this.mSuspendedTaskSoftIds = new HashSet<Long>(4);
        	} else if(!appendSuspendIds) {
        		this.mSuspendedTaskSoftIds.clear();
        	}
    		
    		if(softIdSet != null) {
    			this.mSuspendedTaskSoftIds.addAll(softIdSet);
    		}
    		
    		return true;
    	}
    	
    	return false;
    }

    /**
     * 添加正在下载的任务,会首先调用loadSuspendedDownloads获取老的
     * Running Task，把参数的softId添加到列表，并写回文件
     */
    public boolean updateSuspendedDownload(long softId) {
    	//首先获取老的running Task
    	this.loadSuspendedDownloads();
    	
    	// Set.add returns false for an id already present. No write happens then, and the method
    	// returns false even though the id is suspended.
    	if(this.mSuspendedTaskSoftIds.add(softId)) {
    		return this.saveSuspendedDownloadsInternal(this.mSuspendedTaskSoftIds);
    	}
    	
    	return false;
    }
    
    /**
     * 添加正在下载的任务,会首先调用loadSuspendedDownloads获取老的
     * Running Task，把参数的softId添加到列表，并写回文件
     */
    public boolean updateSuspendedDownload(Set<Long> softIdSet) {
    	//首先获取老的running Task
    	this.loadSuspendedDownloads();
    	
    	// The cached set and the argument are merged before saving, so the stored value is the
    	// union.
    	if(softIdSet != null) {
    		this.mSuspendedTaskSoftIds.addAll(softIdSet);
    	}

    	return this.saveSuspendedDownloadsInternal(this.mSuspendedTaskSoftIds);
    }

    /**
     * 移除正在下载的任务
     */
    public boolean removeSuspendedDownloads(List<Long> softIdList) {
    	if(softIdList != null && softIdList.size() != 0) {
    		final Set<Long> softIdSet = this.loadSuspendedDownloads();
    		// The write happens only if something was actually removed. An empty or null argument
    		// is treated as success.
    		if(softIdSet != null && softIdSet.removeAll(softIdList)) {
    			return this.saveSuspendedDownloadsInternal(softIdSet);
    		}
    	}
    	
    	return true;
    }
    
    /**
     * 移除正在下载的任务
     * 
     * @param softIdArray
     * @return
     */
    public boolean removeSuspendedDownloads(long[] softIdArray) {
    	if(softIdArray != null && softIdArray.length != 0) {
    		final Set<Long> softIdSet = this.loadSuspendedDownloads();
    		if(softIdSet != null) {
    			// Unlike the list overload, this one rewrites the stored value even when none of
    			// the ids were present.
    			for (long softId : softIdArray) {
					softIdSet.remove(softId);
				}
    			
    			return this.saveSuspendedDownloadsInternal(softIdSet);
    		}
    	}
    	
    	return true;
    }
    
    /**
     * 移除单个悬停下载的任务
     * 
     * @param softId
     * @return
     */
    public boolean removeSuspendedTask(Long softId) {
    	// A null id counts as nothing to remove, and so does an id not in the set. Both return
    	// true.
    	if(softId == null) {
    		return true;
    	}
    	
    	final Set<Long> softIdSet = this.loadSuspendedDownloads();
		if(softIdSet != null && softIdSet.remove(softId)) {
			return this.saveSuspendedDownloadsInternal(softIdSet);
		}
		
		return true;
    }

    /**
     * 清空正在下载的任务
     */
    public boolean clearSuspendedDownloads() {
    	// The key is removed rather than set to empty. The cache is emptied only after the commit
    	// succeeds, so a failed commit leaves both unchanged.
    	if(this.getEditor().remove("KEY_SUSPENDED_TASKS").commit()) {	
    		if(this.mSuspendedTaskSoftIds == null){
        		this.mSuspendedTaskSoftIds = new HashSet<Long>(4);
        	} else {
        		this.mSuspendedTaskSoftIds.clear();
        	}
    		
    		return true;
    	}
    	
    	return false;
    }

    /**
     * @Description: 设置认证图标url 覆盖的方式
     * @param certInfo
     */
    public void updateCertifyData(CertificationInfo certInfo) {
		if(certInfo != null) {
			// The certify status is set true before the strings are written, and it stays true
			// even if the commit fails.
			SettingsManager.getInstance(this.mContext).setCertifyStatus(true);
			
			final Editor editor = this.getEditor();

			editor.putString("icon_url", certInfo.getIconUrl());
			editor.putString("icon_gray_url",
					certInfo.getIconGrayUrl());

			editor.putString("text", certInfo.getText());
			editor.putString("text_gray", certInfo.getTextGray());
			
			editor.putString("KEY_ICON_WARNING", certInfo.getIconWarningUrl());
			editor.putString("KEY_ICON_UNSAFE", certInfo.getIconUnsafeUrl());
			editor.putString("KEY_TEXT_WARNING", certInfo.getTextWarning());
			
			editor.putString("KEY_TEXT_UNSAFE", certInfo.getTextUnsafe());
			
			
			editor.commit();
		}
	}
    
    /**
	 * @Description:获取新图标的显示状态
	 * @param type
	 * @return   0 : 表示显示原图标和new
	 * 		         1: 表示显示新图标不显示new
	 *              2: 表示显示原图标不显示new
	 */
	public int getNewTabBtnState(int type){
		// Each type has its own key, made by appending the type number. An unset state reads as 0,
		// meaning the original icon with "new".
		return getSharedPreferences().getInt("new_tab_btn_state"+type, 0);
	}
	
	/**
	 * 设置新图标的显示状态   显示原图标和new
	 * @param type
	 * @return
	 */
	public boolean setNewTabBtnStateDefault(int type){
		final Editor editor = this.getEditor();
		editor.putInt("new_tab_btn_state"+type, 0);
		
		return editor.commit();		
	}
	
	/**
	 * 设置新图标的显示状态    显示新图标不显示new
	 * @param type
	 * @return
	 */
	public boolean setNewTabBtnStateSelected(int type){
		final Editor editor = this.getEditor();
		editor.putInt("new_tab_btn_state"+type, 1);
		
		return editor.commit();		
	}
	
	/**
	 * 设置新图标的显示状态    显示原图标不显示new
	 * @param type
	 * @return
	 */
	public boolean setNewTabBtnStateHideNew(int type){
		final Editor editor = this.getEditor();
		editor.putInt("new_tab_btn_state"+type, 2);
		
		return editor.commit();		
	}
	
	
    /**
     * The "cache" file is opened once and reused. mContext must be set before the first read or
     * write.
     */
    protected SharedPreferences getSharedPreferences(){
		if(mPref == null) {
			mPref = this.mContext.getSharedPreferences("cache", Context.MODE_PRIVATE);
		}
			
		return mPref;
	}
    
    /**
     * One Editor is cached and shared by every method. Values put but not committed by one call
     * are written by the next commit from any other method.
     */
    private SharedPreferences.Editor getEditor() {
    	if(this.mEditor == null) {
    		this.mEditor = this.getSharedPreferences().edit();
    	}
    	
    	return this.mEditor;
    }
    
    /**
     * @Description: 保存本地的搜索关键字纪录
     * @param data
     * @return
     */
    public boolean saveSearchHistoryData(String data){
		final Editor editor = this.getEditor();
		editor.putString("SEARCH_HISTORY_KEYWORDS", data);
		
		return editor.commit();		
	}
    
    /**
     * @Description: 取出保存的搜索关键字纪录
     * @return
     */
    public String getSearchHistoryData(){
		return this.getSharedPreferences().getString("SEARCH_HISTORY_KEYWORDS", "");  
	}
    
    /**
     * @Description: 保存新的搜索关键字纪录
     * @param data
     * @return
     */
    public boolean saveSearchHistoryNewData(String data){
		final Editor editor = this.getEditor();
		editor.putString("SEARCH_HISTORY_NEW_KEYWORDS", data);
		
		return editor.commit();		
	}
    
    /**
     * @Description: 取出保存的新的搜索关键字纪录
     * @return
     */
    public String getSearchHistoryNewData(){
		return this.getSharedPreferences().getString("SEARCH_HISTORY_NEW_KEYWORDS", "");  
	}
    
    /**
     * @Description: 保存新浪分享的token,时间截
     * @param tokenInfo
     * @return
     */
    public boolean setSinaAccessToken(AccessTokenInfo tokenInfo){
    	if(tokenInfo == null){
    		return false;
    	}
    	
    	final Editor editor = this.getEditor();
    	
    	editor.putString("SINA_AUTH_TOKEN", tokenInfo.getToken());
		editor.putLong("SINA_AUTH_EXPIRESTIME", tokenInfo.getExpiresTime());
		editor.putLong("SINA_AUTH_TIMESTAMP", tokenInfo.getTimeStamp());
		editor.putString("KEY_SINA_AUTH_UID", tokenInfo.getOpenId());
		
		return editor.commit();
	}
    
    /**
     * @Description: 取出保存的新浪的token
     * @return
     */
    public AccessTokenInfo getSinaAccessToken(){
    	final SharedPreferences pref = this.getSharedPreferences();
    	
    	AccessTokenInfo token = new AccessTokenInfo();
    	
		// Missing fields come back as null strings and 0 times. A token object is always returned,
		// never null.
		token.setToken(pref.getString("SINA_AUTH_TOKEN", null));
		token.setExpiresTime(pref.getLong("SINA_AUTH_EXPIRESTIME", 0));
		token.setTimeStamp(pref.getLong("SINA_AUTH_TIMESTAMP", 0));
		token.setOpenId(pref.getString("KEY_SINA_AUTH_UID", null));
		
		return token;
	}
    /**
     * @Description: 移除本地保存的Token
     * @return
     */
    public boolean removeSinaAccessToken(){
    	final Editor editor = this.getEditor();
    	
    	editor.remove("SINA_AUTH_TOKEN");
    	editor.remove("SINA_AUTH_EXPIRESTIME");
    	// Only the token fields are removed here. The uid under KEY_SINA_AUTH_UID stays, unlike
    	// the QQ removal, which also drops the open id.
    	editor.remove("SINA_AUTH_TIMESTAMP");

		return editor.commit();
	}
    
    /**
     * @Description: 保存QQ的token
     */
    public boolean setQQAccessToken(AccessTokenInfo tokenInfo){
    	if(tokenInfo == null){
    		return false;
    	}
    	
    	final Editor editor = this.getEditor();
    	
    	editor.putString("QQ_AUTH_TOKEN", tokenInfo.getToken());
		editor.putLong("QQ_AUTH_EXPIRESTIME", tokenInfo.getExpiresTime());
		editor.putLong("QQ_AUTH_TIMESTAMP", tokenInfo.getTimeStamp());
		editor.putString("QQ_OPEN_ID", tokenInfo.getOpenId());
		
		return editor.commit();
	}
    
    /**
     * @Description: 获取保存的QQ的token
     * @return
     */
    public AccessTokenInfo getQQAccessToken(){
    	final SharedPreferences pref = this.getSharedPreferences();
    	
    	AccessTokenInfo token = new AccessTokenInfo();
    	
		token.setToken(pref.getString("QQ_AUTH_TOKEN", null));
		token.setExpiresTime(pref.getLong("QQ_AUTH_EXPIRESTIME", 0));
		token.setTimeStamp(pref.getLong("QQ_AUTH_TIMESTAMP", 0));
		token.setOpenId(pref.getString("QQ_OPEN_ID", null));
		
		return token;
	}
    
    /**
     * @Description: 移除QQ的token
     * @return
     */
    public boolean removeQQAccessToken(){
    	final Editor editor = this.getEditor();
    	
    	editor.remove("QQ_AUTH_TOKEN");
    	editor.remove("QQ_AUTH_EXPIRESTIME");
    	editor.remove("QQ_AUTH_TIMESTAMP");
    	editor.remove("QQ_OPEN_ID");

		return editor.commit();
	}
    
    /**
     * @Description: 设置配置的时间戳
     * @param stamp
     * @return
     */
    public boolean setConfigTimeStamp(long stamp) {
    	// Nonzero stamps may only stay equal or grow, and an older one is rejected with false.
    	// Zero is always accepted and resets the stored stamp.
    	long preStamp = this.getConfigTimeStamp();
    	//时间戳递增
    	if(stamp != 0 && stamp < preStamp){
    		return false;
    	}
    	
    	final Editor editor = this.getEditor();
		
		editor.putLong("CONIFG_TIMESTAMP", stamp);
		
    	return editor.commit();
    }
    
    /**
     * @Description: 获得配置的时间戳
     * @return
     */
    public long getConfigTimeStamp(){
    	return this.getSharedPreferences().getLong("CONIFG_TIMESTAMP", 0);
    }

    /**
     * 
     * 设置网络切换推送次数
     * 
     * @param fre
     * @return
     */
    public boolean setNetChangeTipFrequency(int fre) {
    	final Editor editor = this.getEditor();
		
		editor.putInt("NET_CHANGE_TIP_FREQUENCY", fre);
		
    	return editor.commit();
    }
    
    /**
     * 设置检查服务是否存活间隔，单位:秒
     * 
     * @param interval 秒
     * @return
     */
    public boolean setCheckServiceAliveInterval(long interval) {
    	if(interval > 0){
    		final Editor editor = this.getEditor();
    		
    		// Seconds become milliseconds. The getter's default of 600000 ms is 10 minutes.
    		editor.putLong("CHK_SERVICE_ALIVE_INTERVAL", interval * 1000L);
    		
    		return editor.commit();
    	}
    	
    	return false;
    }
    
    /**
     * 设置检查连接通道是否有效间隔，单位:秒
     * 
     * @param interval 秒
     * @return
     */
    public boolean setCheckConAliveInterval(long interval) {
    	if(interval > 0){
    		final Editor editor = this.getEditor();
    		
    		// Seconds become milliseconds. The getter's default of 360000 ms is 6 minutes.
    		editor.putLong("CHK_CON_ALIVE_INTERVAL", interval * 1000L);
    		
    		return editor.commit();
    	}
    	
    	return false;
    }
    
    /**
     * 
     * Push两次最小允许的时间间隔,单位秒
     * 
     * @param interval
     * @return
     */
    public boolean setMinPushTipInterval(long interval) {
    	if(interval > 0){
    		final Editor editor = this.getEditor();
    		
    		// Seconds are converted to milliseconds, so 600 is stored as 600000. That equals the
    		// 10-minute default below. Non-positive input stores nothing and returns false.
    		editor.putLong("MIN_TIP_INTERVAL_PUSH", interval * 1000);
    		
    		return editor.commit();
    	}
    	
    	return false;
    }
    
    /**
     * 
     * 获得Push两次最小允许的时间间隔,单位毫秒,默认10分钟
     * 
     * @return
     */
    public long getMinPushTipInterval() {
    	return this.getSharedPreferences().getLong("MIN_TIP_INTERVAL_PUSH", 10 * 60 * 1000L);
    }
    
    /**
     * 获得连接通道是否有效间隔，单位:毫秒
     * 
     * @return
     */
    public long getCheckConAliveInterval() {
    	return this.getSharedPreferences().getLong("CHK_CON_ALIVE_INTERVAL", 
    			360000L);
    }
    
    /**
     * 获得检查服务是否存活间隔，单位:毫秒
     * 
     * @return
     */
    public long getCheckServiceAliveInterval() {
    	return this.getSharedPreferences().getLong("CHK_SERVICE_ALIVE_INTERVAL", 
    			600000L);
    }
    
    public int getNetChangeTipFrequency() {
    	return this.getSharedPreferences().getInt("NET_CHANGE_TIP_FREQUENCY", -1);
    }
    
    /**
     * 
     * 网络状态改变时,判断能否发起Push请求<br>
     * 1.达到 最小推送时间间隔 2.达到每天推送次数
     * 
     * @return
     */
    public boolean shouldPushWhenNetChange(long curTimeMS) {

    	// All three push counters are loaded lazily under mPushLock, using -1 to mean "not yet
    	// read". That lock also guards netChangePushCompleted, so checks and updates never
    	// interleave.
    	synchronized (mPushLock) {
    		if(mPushTimes == -1){
    			mPushTimes = this.getSharedPreferences().getInt("KEY_NET_CHANGE_TIP_TIMES", 0);
    		}
    		if(mPushStartMS == -1){
    			mPushStartMS = this.getSharedPreferences().getLong("KEY_NET_CHANGE_TIP_START_MS", 0l);
    		}
    		if(mPushLastMS == -1){
    			mPushLastMS = this.getSharedPreferences().getLong("KEY_NET_CHANGE_TIP_LAST_MS", 0l);
    		}
    		
    		// 最小提示时间间隔
    		long minTipInterval = this.getMinPushTipInterval();
    		
    		LogUtils.i("[shouldPushWhenNetChange] mPushTimes " + mPushTimes
    				+ " mPushStartMS " + mPushStartMS + " mPushLastMS "
    				+ mPushLastMS + " minTipInterval " + minTipInterval);
    		// 最小推送时间间隔 配置为非正数时不限制
    		if (minTipInterval > 0 && (curTimeMS - mPushLastMS < minTipInterval)) {
    			LogUtils.i("[shouldPushWhenNetChange] do not reach minTipInterval :"
    					+ minTipInterval);
    			return false;
    		}
    		
    		// 24小时过后清零
    		if (mPushStartMS == 0 || (curTimeMS - mPushStartMS) / (3600 * 1000) >= 24) {
    			Editor editor = this.getEditor();
    			editor.putLong("KEY_NET_CHANGE_TIP_START_MS",
    					curTimeMS);
    			editor.putInt("KEY_NET_CHANGE_TIP_TIMES", 0);
    			editor.commit();
    			mPushStartMS = curTimeMS;
    			mPushTimes = 0;
    		}

    		// 每次通知都判断,不用定时器
    		if (mPushTimes >= this.getNetChangeTipFrequency()) {
    			LogUtils.i("[shouldPushWhenNetChange] over the  mPushTimes:"
    					+ mPushTimes);
    			return false;
    		}

    		LogUtils.i("can request push on net change.");
    		return true;
		}
    }
    
    /**
     * 
     * 请求Push完成后调用此方法, 记录推送次数和时间
     * 
     * @param curTimeMS
     * @return
     */
	public boolean netChangePushCompleted(long curTimeMS) {
		// The in-memory count and last time are updated before the commit. If the commit fails,
		// memory still holds the new values until the process restarts.
		synchronized (mPushLock) {
			mPushLastMS = curTimeMS;
			Editor editor = this.getEditor();
			// The pre-increment stores the count after this push. A window starting at 0 is stored
			// as 1 after the first push.
			editor.putInt("KEY_NET_CHANGE_TIP_TIMES", ++mPushTimes);
			editor.putLong("KEY_NET_CHANGE_TIP_LAST_MS", curTimeMS);
			LogUtils.i("Request push completed on net change." );
			return editor.commit();
		}
	}
    
    /**
     * @Description:设置是否在公开分享WEB链接的正文中显示应用的分享开关
     * @param flag  各分享渠道按位组合的开关
     * @return
     */
    public boolean setSwitchShareApp(int flag){
    	final Editor editor = this.getEditor();
		editor.putInt("KEY_CONFIG_SWITCH_SHARE_APP", flag);
		return editor.commit();
    }
    
    /**
     * @Description:获取是否在公开分享WEB链接的正文中显示应用的分享开关
     * @param type  分享渠道对应的位值
     * @return
     */
    public boolean getSwitchShareApp(int type){
    	// -1 means the switch was never set, and then every channel is enabled. Otherwise each
    	// type must be one of the single bit values 1 to 32. For example, a flag of 5 enables
    	// types 1 and 4 only. Any other type gives false.
    	int flag = this.getSharedPreferences().getInt("KEY_CONFIG_SWITCH_SHARE_APP", -1);
    	if(flag == -1){
    		return true;
    	}
    	else{
    		switch (type) {
    		case 1:
				return (flag & 1) == 1;

    		case 2:
				return (flag & 2) == 2;

			case 4:
				return (flag & 4) == 4;
				
			case 8:
				return (flag & 8) == 8;
				
			case 16:
				return (flag & 16) == 16;
				
			case 32:
				return (flag & 32) == 32;
			}
    	}
    	
		return false;
    }
    
    /**
     * @Description:设置新浪分享的配置信息
     * @param info
     * @return
     */
	public boolean setSinaShareInfo(ShareConfigInfo info) {
		final Editor editor = this.getEditor();
		editor.putString("SINA_OAUTH_URL1", info.getAuthoUrl1());
		editor.putString("SINA_OAUTH_URL2", info.getAuthoUrl2());
		editor.putString("SINA_REDIRECT_URL", info.getRedirectUrl());
		editor.putString("SINA_SHARE_URL1", info.getShareUrl1());
		editor.putString("SINA_SHARE_URL2", info.getShareUrl2());
		editor.putString("SINA_SHARE_ID", info.getAppId());
		editor.putString("SINA_SHARE_SECRET", info.getSecret());
		editor.putString("SINA_ICON_URL", info.getIconUrl1());
		return editor.commit();
	}
	
	public ShareConfigInfo getSinaShareInfo(){
		ShareConfigInfo shareCfgInfo = new ShareConfigInfo();
		shareCfgInfo.setAuthoUrl1(this.getSharedPreferences().getString("SINA_OAUTH_URL1", null));
		shareCfgInfo.setAuthoUrl2(this.getSharedPreferences().getString("SINA_OAUTH_URL2", null));
		shareCfgInfo.setRedirectUrl(this.getSharedPreferences().getString("SINA_REDIRECT_URL", null));
		shareCfgInfo.setShareUrl1(this.getSharedPreferences().getString("SINA_SHARE_URL1", null));
		shareCfgInfo.setShareUrl2(this.getSharedPreferences().getString("SINA_SHARE_URL2", null));
		// When nothing has been stored, the placeholder strings given here are returned as the id
		// and secret.
		shareCfgInfo.setAppId(this.getSharedPreferences().getString("SINA_SHARE_ID", "YOUR_SINA_APP_KEY"));
		shareCfgInfo.setSecret(this.getSharedPreferences().getString("SINA_SHARE_SECRET", "YOUR_SINA_APP_SECRET"));
		shareCfgInfo.setIconUrl1(this.getSharedPreferences().getString("SINA_ICON_URL", null));
		return shareCfgInfo;
	}
	
	/**
	 * @Description:设置QQ空间分享信息
	 * @param info
	 * @return
	 */
	public boolean setQQZoneShareInfo(ShareConfigInfo info){
		final Editor editor = this.getEditor();
		editor.putString("QQZONE_OAUTH_URL1", info.getAuthoUrl1());
		editor.putString("QQZONE_OAUTH_URL2", info.getAuthoUrl2());
		editor.putString("QQZONE_REDIRECT_URL", info.getRedirectUrl());
		editor.putString("QQZONE_SHARE_URL1", info.getShareUrl1());
		editor.putString("QQZONE_SHARE_ID", info.getAppId());
		editor.putString("QQZONE_ICON_URL", info.getIconUrl1());
		return editor.commit();
	}
	
	public ShareConfigInfo getQQZoneShareInfo(){
		ShareConfigInfo shareCfgInfo = new ShareConfigInfo();
		shareCfgInfo.setAuthoUrl1(this.getSharedPreferences().getString("QQZONE_OAUTH_URL1", null));
		shareCfgInfo.setAuthoUrl2(this.getSharedPreferences().getString("QQZONE_OAUTH_URL2", null));
		shareCfgInfo.setRedirectUrl(this.getSharedPreferences().getString("QQZONE_REDIRECT_URL", null));
		shareCfgInfo.setShareUrl1(this.getSharedPreferences().getString("QQZONE_SHARE_URL1", null));
		shareCfgInfo.setAppId(this.getSharedPreferences().getString("QQZONE_SHARE_ID", "YOUR_QQZONE_APP_ID"));
		shareCfgInfo.setIconUrl1(this.getSharedPreferences().getString("QQZONE_ICON_URL", null));
		return shareCfgInfo;
	}
	
	/**
	 * @Description:设置微信的配置信息
	 * @param info
	 * @return
	 */
    public boolean setWeiXinShareInfo(ShareConfigInfo info){
    	final Editor editor = this.getEditor();
		editor.putString("WEIXIN_ID", info.getAppId());

		editor.putString("WEIXIN_ICON_URL1", info.getIconUrl1());
		
		editor.putString("WEIXIN_ICON_URL2", info.getIconUrl2());
		
		return editor.commit();
    }
    
    public ShareConfigInfo getWeiXinShareInfo(){
    	ShareConfigInfo shareCfgInfo = new ShareConfigInfo();
		shareCfgInfo.setAppId(this.getSharedPreferences().getString("WEIXIN_ID", "YOUR_WEIXIN_APP_ID"));
		shareCfgInfo.setIconUrl1(this.getSharedPreferences().getString("WEIXIN_ICON_URL1", null));
		shareCfgInfo.setIconUrl2(this.getSharedPreferences().getString("WEIXIN_ICON_URL2", null));
		return shareCfgInfo;
    }
	
	/**
	 * @Description:设置PUSH消息级别
	 * @param push
	 * @return
	 */
	public boolean setPushLevel(int push){
		final Editor editor = this.getEditor();
		editor.putInt("PUSH_LEVEL", push);
		return editor.commit();
	}
	
	/**
	 * @Description:获取PUSH消息级别
	 * @return
	 */
	public int getPushLevel(){
		// 15 is the level used when none has been stored.
		return this.getSharedPreferences().getInt("PUSH_LEVEL", 15);
	}
	
	/**
	 * @Description:设置是否显示安全图标
	 * @param secure
	 * @return
	 */
	public boolean setSwitchSecure(int secure){
		final Editor editor = this.getEditor();
		editor.putInt("SWITCH_SECURE", secure);
		return editor.commit();
	}
	
	/**
	 * @Description:获取是否显示安全图标
	 * @return
	 */
	public int getSwitchSecure(){
		return this.getSharedPreferences().getInt("SWITCH_SECURE", 0);
	}
	
	/**
	 * @Description:设置是否显示一键安装的图标
	 * @param recommend
	 * @return
	 */
	public boolean setSwitchInstalledRecomm(int recommend){
		final Editor editor = this.getEditor();
		editor.putInt("INSTALLED_RECOMMEND", recommend);
		return editor.commit();
	}
	
	/**
	 * @Description:获取是否显示一键安装的图标
	 * @return
	 */
	public int getSwitchInstalledRecomm(){
		return this.getSharedPreferences().getInt("INSTALLED_RECOMMEND", 0);
	}
	
	/**
	 * @Description:设置是否显示升级的开关
	 * @param recommend
	 * @return
	 */
	public boolean setSwitchUpdateRecomm(int recommend){
		final Editor editor = this.getEditor();
		editor.putInt("UPDATE_RECOMMEND", recommend);
		return editor.commit();
	}
	
	/**
	 * @Description:获取是否显示升级的开关
	 * @return
	 */
	public int getSwitchUpdateRecomm(){
		return this.getSharedPreferences().getInt("UPDATE_RECOMMEND", 0);
	}	
	
	/**
	 * @Description:设置是否显示升级列表里面的头部
	 * @param forSix
	 * @return
	 */
	public boolean setUpdateHeader(boolean forSix){
		final Editor editor = this.getEditor();
		editor.putBoolean("KEY_UPDATE_HEADER", forSix);
		return editor.commit();
	}
	
	/**
	 * @Description:获取是否显示升级列表里面的头部
	 * @return
	 */
	public boolean getUpdateHeader(){
		// The header shows by default until false is stored.
		return this.getSharedPreferences().getBoolean("KEY_UPDATE_HEADER", true);
	}	
}
