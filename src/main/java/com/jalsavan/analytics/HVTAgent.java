/*
 * Tracks playback for one video player instance and queues event records for upload. initVideo
 * resets the instance and stores the base data and the track mode. In manual mode the caller sends
 * start, heart-beat and end events through send; in auto mode autoTrack runs a one-second Timer
 * that counts seconds and heart beats. Every event passes the per-instance and global switches and
 * is posted as a SendDataExecuteThread onto one static HandlerThread shared by all agents.
 * Initialize sets intervals and the device id, and starts the background SendThread when the
 * stored switch is "1".
 */
package com.jalsavan.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalsavan.analytics.android.AutoTrackTask;
import com.jalsavan.analytics.android.CommonUtil;
import com.jalsavan.analytics.android.DeviceInfo;
import com.jalsavan.analytics.android.SdkConfig;
import com.jalsavan.analytics.android.SendThread;
import com.jalsavan.analytics.interfaces.HVTAgentCallbackInterface;
import com.jalsavan.analytics.interfaces.HVTAgentGetProgressInterface;
import com.jalsavan.analytics.util.DeviceUtil;
import com.jalsavan.analytics.util.ExecutorHolder;
import com.jalsavan.analytics.util.HParams;
import com.jalsavan.analytics.util.ModuleType;
import com.jalsavan.analytics.util.SdkLogger;
import com.jalsavan.analytics.util.SpUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频Track的核心类<p>
 */
public class HVTAgent {
    
    /**
     * Filled once from CommonUtil by addCommonInfo and then reused, unchanged, by every agent in
     * the process.
     */
    private static JSONObject commonInfo;

    /**热心跳的默认间隔秒数*/
    private static final int DEFAULT_HEART_BEAT_INTERVAL = 30;

    /**
     * Base data merged into each action event; it is replaced by initVideo, merged into by set,
     * and may hold nested "params" and "info" objects.
     */
    private JSONObject baseInfo = new JSONObject();
    /**
     * Decides whether send (manual) or autoTrack (auto) is accepted. resetInfo sets it to "",
     * which rejects both until initVideo receives a valid type.
     */
    private String trackType = TRACK_TYPE_MANUAL;
    private HVTAgentGetProgressInterface progressGetter;
    private int heartBeatInterval = DEFAULT_HEART_BEAT_INTERVAL;
    /**
     * Counts timer ticks since the last heart beat; it is reset on start, on pause and whenever a
     * heart beat is sent.
     */
    private int heartBeatCounter = 0;
    private boolean autoTrackPaused = false;
    /**
     * A 32-character hex id sent as "upid" that groups the events of one video. It is regenerated
     * by initVideo, and buildData creates one lazily if it is null.
     */
    private String uploadId;

    private boolean destroyed = false;
    private boolean enabled = true;
    /**
     * Global switch checked together with enabled and destroyed before any event is posted.
     */
    private static boolean allEnabled = true;
    private static final String INFO_KEY = "info";
    private static final String PARAMS_KEY = "params";
    private static final String TRACK_TYPE_AUTO = "auto";
    private static final String TRACK_TYPE_MANUAL = "manual";
    private static final String TAG = "HVTAgent";
    
    private boolean autoTracking = false;
    private int spendSeconds = 0;
    
    /**发送启结束事件*/
    public static final int HVT_START = 1;
    public static final int HVT_HEART_BEAT = 2;
    public static final int HVT_END = 3;
    
    /**自动track开始和结束*/
    public static final int HVT_AUTOTRACK_START = 1;
    public static final int HVT_AUTOTRACK_END = 2;
    public static final int HVT_AUTOTRACK_PAUSE = 3;
    public static final int HVT_AUTOTRACK_RESUME = 4;
    
    public static final int HVT_PAUSE = 4;
    public static final int HVT_RESUME = 5;
    
    /**
     * Last callback handed to send or to autoTrack start/end. sendData and the action send report
     * through it, so a later call without a callback clears it.
     */
    private HVTAgentCallbackInterface callback;
    
    /**UserAgent数据*/
    String userAgent;
    
    /**启动发送到后台的线程*/
    private static AtomicBoolean sendingStarted = new AtomicBoolean(true);
    
    /**用于进行post动作执行的Thread*/
    static Handler mHandler = createWorkHandler();
    
    static SdkLogger logger = new SdkLogger(ModuleType.HVT);
    
    /**
     * Non-null only while auto tracking is running and not paused.
     */
    private Timer autoTrackTimer = null;
    
    private Context context;
    
    private JSONObject extraInfo;
    
    /**
     *构造函数
     * @param context 上下文本对象
     * @param userAgent useragent数据
     * @param extraInfo 额外的数据
     */
    public HVTAgent(Context context, String userAgent, JSONObject extraInfo) {
    	CommonUtil.printLog(TAG, "HVTAgent 3");
    	this.enabled = true;
    	
        this.userAgent = userAgent;
        this.extraInfo = extraInfo;
        this.context = context;
        
    }
    
    /**
     * 构造函数
     * @param context 上下文本对象
     * @param userAgent useragent数据
     */
    public HVTAgent(Context context, String userAgent) {
        this(context, userAgent, null);
    }
    
    /**
     * Runs from the static initializer of mHandler while that field is still null, so one
     * HandlerThread named "HVTAgent" is started per class load. Its looper runs everything posted
     * to it one item at a time, in posting order.
     */
    private static Handler createWorkHandler(){
	    if(mHandler == null){
	        HandlerThread hThread = new HandlerThread("HVTAgent");
	        hThread.start();
	        mHandler = new Handler(hThread.getLooper());
	    }
	    return mHandler;
    }
    
    /**
     * 方法用于视频的初始化<p>
     * @param options 视频基础数据
     * @param params JSON对象，公共参数
     */
    public void initVideo(JSONObject options, JSONObject params){
    	CommonUtil.printLog(TAG, "initVideo 2");
    	if (destroyed) return;
    	// Resetting first keeps the mode, getter, interval and upload id of a previous video from
    	// carrying over, and cancels any running auto-track timer.
    	this.resetInfo();
    	
    	// The "params" entry of params is rewritten in place before it is copied into baseInfo.
    	prepareParams(params);
    	
    	try {
	    	// Only "auto" or "manual" is accepted. A missing or other type leaves trackType as "",
	    	// so both send and autoTrack reply -1.
	    	if (!options.isNull("type") && options.getString("type").equals(TRACK_TYPE_AUTO)){
	    		this.trackType = TRACK_TYPE_AUTO;
	    	}else if (!options.isNull("type") && options.getString("type").equals(TRACK_TYPE_MANUAL)){
	    		this.trackType = TRACK_TYPE_MANUAL;
	    	}
	    	
	    	if (!options.isNull("getProgress")){
	    		// The value must be an HVTAgentGetProgressInterface object stored in the
	    		// JSONObject. Any other type throws ClassCastException, which the JSONException
	    		// handler below does not catch.
	    		progressGetter = (HVTAgentGetProgressInterface)options.get("getProgress");
	    	}
	    	
	    	if (!options.isNull("heartBeatInterval")){
	    		heartBeatInterval = options.getInt("heartBeatInterval");
	    	}
    	}catch(JSONException e) {
			// A JSONException, such as a non-numeric heartBeatInterval, skips the remaining option
			// reads, but baseInfo and uploadId are still set below.
			e.printStackTrace();
		}
    	
    	// The base data comes from params, not from options.
    	this.baseInfo = copyOptions(params);
    	
    	uploadId = generateUploadId();
    }
    
    private void resetInfo(){
    	CommonUtil.printLog(TAG, "resetInfo");
    	trackType = "";
    	progressGetter = null;
    	// Same value as DEFAULT_HEART_BEAT_INTERVAL.
    	heartBeatInterval = 30;
    	enabled = true;
    	uploadId = null;
    	baseInfo = null;
    	autoTracking = false;
    	autoTrackPaused = false;
    	heartBeatCounter = 0;
    	spendSeconds = 0;
    	if (autoTrackTimer != null){
    		autoTrackTimer.cancel();
    		autoTrackTimer = null;
    	}
    }

    /**
     * 更新基础数据<Br>
     * @param params JSON数据对象，基础数据
     */
    public void set(JSONObject params){
    	if (destroyed) return;
    	prepareParams(params);
    	// New keys are added to baseInfo, and the entries inside nested "params" and "info" are
    	// merged key by key rather than replaced.
    	mergeSetData(params);
    }

    /**
     * 发送基础数据接口方法<p>
     * @param type 1-start 2-heart beat 3-end
     * 
     */
    public void send(int type){
        send( type, null);
    }

    public void send(int type, JSONObject params) {
        send(type, params, null);
    }
    
    /**
     * 发送基础数据接口方法<p>
     * @param type 1-start 2-heart beat 3-end
     * @param params JSONObject对象，自定义参数
     * @param callback 回调对象
     */
    public void send(int type, JSONObject params, HVTAgentCallbackInterface callback) {
    	CommonUtil.printLog(TAG, "send 3");
    	CommonUtil.printLog(TAG, "trackType = " + trackType);
    	CommonUtil.printLog(TAG, "HVTAgent.TRACK_TYPE_MANUAL = " + HVTAgent.TRACK_TYPE_MANUAL) ;
    	CommonUtil.printLog(TAG, "isDestroy = " + destroyed);
    	CommonUtil.printLog(TAG, "type = " + type);
    	
    	// Only manual mode accepts these events; in auto mode, or after destroys, the callback
    	// gets -1 and nothing is sent.
    	if (!trackType.equals(HVTAgent.TRACK_TYPE_MANUAL) || destroyed){
    		if (callback != null){
    			callback.callback(-1);
    		}
    		return;
    	}
    	prepareParams(params);
    	
    	// Stored so sendData can report 0 or -1 through it.
    	this.callback = callback;
    	
        // A type other than 1, 2 or 3 sends nothing and never invokes the callback.
        switch (type) {
        case HVTAgent.HVT_START:
            sendData("start", params);
            break;
        case HVTAgent.HVT_HEART_BEAT:
            sendData("heart_beat", params);
            break;
        case HVTAgent.HVT_END:
            sendData("end", params);
            break;
        }
    }
    
    /**
     * 发送动作数据接口方法<Br>
     * 
     * @param type 类型，"action"
     * @param action 动作名称
     * @param params 自定义参数
     * @param listener 类型不是"action"时回调-1
     */
    public void send(final String type, final String action, final HParams params, final HVTAgentCallbackInterface listener){
    	if (!type.equals("action")){
    		if (listener != null){
    			listener.callback(-1);
    		}
    	}
    	
    	if (!enabled || destroyed || !allEnabled){
    		if (callback != null){
    			callback.callback(-1);
    		}
    		return;
    	}
    	
    	JSONObject info = new JSONObject();
		
		// Works on a copy so the action's params do not leak into baseInfo. For example, base
		// params {a:1} plus action params {b:2} give event params {a:1,b:2}, and on a shared key
		// the action's value wins.
		JSONObject defaultData = copyOptions(baseInfo);
    	try {
    		defaultData.put("act_name", action);
    		
    		if (defaultData.isNull(PARAMS_KEY)){
    			defaultData.put(PARAMS_KEY, params.getParams());
    		}else{
    			JSONObject defaultParams = defaultData.getJSONObject(PARAMS_KEY);
    			JSONObject setParams = params.getParams();
    			Iterator<?> ite = setParams.keys();
				while(ite.hasNext()){
					String key = (String)ite.next();
					defaultParams.put(key, setParams.get(key));
				}
				defaultData.put(PARAMS_KEY, defaultParams);
    		}
    	}catch (JSONException e){
    		e.printStackTrace();
    	}
    	
    	// Action events go out with the type "act".
    	postData(context, defaultData, "act");
    	if (callback != null){
			callback.callback(0);
		}
    }
    
    /**
     * 自动track方法<p>
     * @param type 1-start 2-end
     */
    public void autoTrack(int type){
    	autoTrack(type, null);
    }
    /**
     * 自动track方法<p>
     * @param type 1-start 2-end
     * @param params JSON对象，基础信息
     */
    public void autoTrack(int type, JSONObject params) {
    	autoTrack(type, params, null);
    }
    
    /**
     * 自动track方法<p>
     * @param type 1-start 2-end 3-pause 4-resume
     * @param params JSON对象，基础信息
     * @param callback 回调接口
     */
    public void autoTrack(int type, JSONObject params, HVTAgentCallbackInterface callback) {
    	// Only auto mode accepts these calls; otherwise, or after destroys, the callback gets -1.
    	if(!trackType.equals(HVTAgent.TRACK_TYPE_AUTO) || destroyed){
    		if (callback != null){
    			callback.callback(-1);
    		}
    		return;
    	}
    	
    	prepareParams(params);
    	
    	switch (type) {
        case HVTAgent.HVT_AUTOTRACK_START:
        	startAutoTrack(params, callback);
            break;
        case HVTAgent.HVT_AUTOTRACK_END:
        	endAutoTrack(params, callback);
            break;
        case HVTAgent.HVT_AUTOTRACK_PAUSE:
        	// Pause and resume take no callback, and an unknown type does nothing.
        	pauseAutoTrack();
        	break;
        case HVTAgent.HVT_AUTOTRACK_RESUME:
        	resumeAutoTrack();
        	break;
        }
    }
    
    private void pauseAutoTrack(){
    	// Cancelling resets the heart-beat counter, so after a resume a full interval passes
    	// before the next heart beat.
    	autoTrackPaused = true;
    	if (autoTrackTimer != null){
    		CommonUtil.printLog("hvt", "autoTrackPause");
    		autoTrackTimer.cancel();
    		autoTrackTimer = null;
    		heartBeatCounter = 0;
    	}
    }
    
    private void resumeAutoTrack(){
    	autoTrackPaused = false;
    	// A timer is created only if none exists, so repeated resume calls do not add extra
    	// ticking timers.
    	if (autoTrackTimer == null){
    		CommonUtil.printLog("hvt", "autoTrackResume");
    		autoTrackTimer = new Timer();
    		autoTrackTimer.schedule(new AutoTrackTask(this), 0, 1000);
    	}
    }
    
    public boolean isPause(){
    	return this.autoTrackPaused;
    }
    
    /**
     *自动播放的累计秒数加一
     */
    public void setSpandIncrement(){
    	// The count is in seconds; buildData sends it multiplied by 1000, so 45 becomes 45000.
    	this.spendSeconds += 1;
    }
    
    /**
     *心跳计数加一，达到心跳间隔时发送心跳
     */
    public void setheartBeatProgressIncrement(){
    	this.heartBeatCounter += 1;
    	// With an interval of 30, the 30th call sends "heart_beat" and resets the count. Because
    	// the test is >=, lowering the interval below the current count fires on the next call.
    	if (heartBeatCounter >= heartBeatInterval){
    		heartBeatCounter = 0;
    		sendData("heart_beat", null);
    	}
    }
    
    private void startAutoTrack(JSONObject params, HVTAgentCallbackInterface callback){
    	// A second start is rejected with -1 until an end has been processed.
    	if (autoTracking){
    		if (callback != null){
    			callback.callback(-1);
    		}
    		return;
    	}
    	
		this.callback = callback;
		this.spendSeconds = 0;
		// The start event is queued before the timer exists, so it always precedes any heart beat.
		sendData("start", params);
		autoTracking = true;
		this.heartBeatCounter = 0;
		//开启播放监听线程
		this.autoTrackTimer = new Timer();
		// The first run has no delay and then repeats every 1000 ms on the Timer's own thread, not
		// on the caller's thread.
		autoTrackTimer.schedule(new AutoTrackTask(this), 0, 1000);
    }
    
    private void endAutoTrack(JSONObject params, HVTAgentCallbackInterface callback){
    	if (!autoTracking){
    		if (callback != null){
    			callback.callback(-1);
    		}
    		return;
    	}
    	
    	// The flag is cleared before the end event is sent, and the timer is cancelled afterwards.
    	autoTracking = false;
    	this.callback = callback;
		sendData("end", params);
		
		if(autoTrackTimer != null){
			autoTrackTimer.cancel();
			autoTrackTimer = null;
		}
    }
    
    
    private void sendData(String type, JSONObject params) {
    	CommonUtil.printLog(TAG, "sendData 2");
    	// The same three switches as the action send; a blocked event gets -1 through the stored
    	// callback.
    	if (!enabled || destroyed || !allEnabled){
    		if (callback != null){
    			callback.callback(-1);
    		}
    		return;
    	}
    	
    	// The callback gets 0 once the event is queued on the handler, not after it has been
    	// uploaded.
    	postData(context, params, type);
    	if (callback != null){
			callback.callback(0);
		}
    }
    
    /**
     * 处理最终发出去的数据<p>
     * @param context 上下文本对象
     * @param params 播放的JSONObject数据
     * @param type 事件类型
     */    
    private void postData(Context context, JSONObject params, String type) {
    	CommonUtil.printLog(TAG, "sendDataExecute");
    	SendDataExecuteThread thread = new SendDataExecuteThread(this, params, type, context);
    	// Events from every agent run one after another on the shared handler thread, in the order
    	// they were posted.
    	mHandler.post(thread);
    }
    
    /**
     * 为视频信息设置
     * @param type 事件类型
     * @param params JSON对象，播放的基础数据
     */
    private void fetchVideoInfo(String type, JSONObject params){
    	if (type == "start"){
    		JSONObject info = params.optJSONObject(INFO_KEY);
    		if (info != null){
    			String id = info.optString("v_id");
    			if (!TextUtils.isEmpty(id)){
    				ExecutorHolder.getExecutor().execute(new VideoInfoRunnable(this, id));
    			}
    		}
    	}
    }
    
    private String toHex(String txt) {
    	StringBuilder result=new StringBuilder();  
		byte[] bytes;
		try {
			bytes = txt.getBytes("utf-8");

		for(byte b:bytes){  
			result.append(Integer.toHexString(b & 0xFF));  
		}  
		}catch(UnsupportedEncodingException e) {
    	}  
    	return result.toString();  
    }  
    
    /**
     * 获取最终发送到后台的数据-在此中得到的是JSONObject对象<p>
     * @param params JSON对象，播放的数据信息
     * @param action start end heart_beat act 等状态
     */
    private JSONObject buildData(JSONObject params, String action){
    	CommonUtil.printLog(TAG, "getData 2");
    	// Builds a flat record: top-level keys of "info" are copied as they are, while "params"
    	// entries get a "p_" prefix. Progress, common device info, versions, user agent, event
    	// type, upload id, screen size, timestamp and network type are then added on top.
    	JSONObject sendData = new JSONObject();
    	try {
    		// This default API version can be overwritten by an "api_version" key in
    		// applyProgressFields.
    		sendData.put("v", SdkConfig.apiVersion);
			
			if (!params.isNull(INFO_KEY)){
				JSONObject setInfo = params.getJSONObject(INFO_KEY);
				Iterator<?> its = setInfo.keys();
				while(its.hasNext()){
					String key = (String)its.next();
					sendData.put(key, setInfo.get(key));
				}
			}

			// The length is multiplied by 1000, so a value of 90 becomes 90000.
			if (!sendData.isNull("len")){
				sendData.put("len", sendData.getInt("len") * 1000);
			}
			
			if (!params.isNull(PARAMS_KEY)){
				JSONObject setParams = params.getJSONObject(PARAMS_KEY);
                wrapParams(sendData, setParams);
			}
			
			applyProgressFields(sendData, params);
			
			addCommonInfo(sendData);
			
			sendData.put("sv", SdkConfig.sdkVersion);
	    	sendData.put("_ua", userAgent);
	        sendData.put("type", action);
	        // Covers events sent after resetInfo cleared the id and before initVideo set a new
	        // one.
	        if (uploadId == null){
		        uploadId = generateUploadId();
	        }
	        sendData.put("upid", uploadId);
	        
	        // Sent as "sr" in width x height pixels, for example "1080x1920".
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics dm = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(dm);
	        sendData.put("sr", dm.widthPixels + "x" + dm.heightPixels);
	        
	        sendData.put("ts", CommonUtil.getTimestamp());
	        
	        sendData.put("network", DeviceInfo.getNetworkType(context));
	        
		} catch (JSONException e) {
			CommonUtil.printLog(TAG, e.getMessage());
		}
    	CommonUtil.printLog(TAG, "getData 2 last");
    	return sendData;
    }
    
    private void applyProgressFields(JSONObject sendData, JSONObject params) {
        try {
            if (trackType.equals(HVTAgent.TRACK_TYPE_AUTO)) {
                // In auto mode progress comes from the getter, or 0 if none is set, and spend
                // comes from the timer's second count. In manual mode each is sent only when the
                // caller supplies it. Both are multiplied by 1000.
                sendData.put("progress", progressGetter != null ? progressGetter.getProgress() * 1000 : 0);
                sendData.put("spend", spendSeconds * 1000);
            } else {
                if (!params.isNull("progress")) {
                    sendData.put("progress", params.getInt("progress") * 1000);
                }
                if (!params.isNull("spend")) {
                    sendData.put("spend", params.getInt("spend") * 1000);
                }
            }

            // These keys override whatever "info" or the defaults put into the record earlier.
            if (!params.isNull("api_version")) {
                sendData.put("v", params.get("api_version"));
            }
            if (!params.isNull("url")) {
                sendData.put("url", params.get("url"));
            }
            if (!params.isNull("title")) {
                sendData.put("title", params.get("title"));
            }
            if (!params.isNull("act_name")) {
                sendData.put("act_name", params.get("act_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addCommonInfo(JSONObject sendData) {
        // Fetched once per process and shared by all agents; later changes to the underlying data
        // are not picked up.
        if (commonInfo == null) {
            commonInfo = CommonUtil.getCommonInfo(context);
        }
        Iterator<?> its = commonInfo.keys();
        while (its.hasNext()) {
            try {
                String key = (String) its.next();
                sendData.put(key, commonInfo.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void wrapParams(JSONObject sendData, JSONObject setParams){
    	try {
			Iterator<?> ite = setParams.keys();
			while(ite.hasNext()){
				String key = (String)ite.next();
                Object value = setParams.get(key);
                // An array value is kept as it is and a scalar is wrapped, so {"q":"x"} becomes
                // "p_q":["x"] and {"q":["x","y"]} becomes "p_q":["x","y"].
                if (value instanceof JSONArray) {
                	sendData.put("p_" + key, value);
                } else {
				    JSONArray arr = new JSONArray();
				    arr.put(value);
					sendData.put("p_" + key, arr);
                }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    
    private String generateUploadId(){
    	// The dashes are stripped, leaving 32 hex characters.
    	return UUID.randomUUID().toString().replaceAll("-", "");
    }
    
    /**
     * 为每个动作传递过来的参数进行参数整合-放进默认参数中<p>
     * @param setInfo JSON对象，action传递的参数值
     */
    final JSONObject mergeWithDefaults(JSONObject setInfo){
    	// A null setInfo yields a copy of baseInfo, while a null baseInfo returns setInfo itself
    	// rather than a copy.
    	if (setInfo == null) return this.copyOptions(baseInfo);
    	if (this.baseInfo == null) return setInfo;
    	
    	JSONObject defaultData = this.copyOptions(baseInfo);
    	
    	Iterator<?> its = setInfo.keys();
    	while(its.hasNext()){
    		try{
    			String key = (String)its.next();
    			// "params" and "info" merge entry by entry into the copied nested object; every
    			// other key simply overwrites the base value.
    			if (key.equals(PARAMS_KEY) || key.equals(INFO_KEY))
    			{
    				if (defaultData.isNull(key)){
    					defaultData.put(key, setInfo.get(key));
    					continue;
    				}
    				JSONObject defaultParams = defaultData.getJSONObject(key);
    				JSONObject setParams = setInfo.getJSONObject(key);
    				Iterator<?> ite = setParams.keys();
    				while(ite.hasNext()){
    					String subKey = (String)ite.next();
    					defaultParams.put(subKey, setParams.get(subKey));
    				}
    				defaultData.put(key, defaultParams);
    			}
    			else
    			{
    				defaultData.put(key, setInfo.get(key));
    			}
    		}catch(JSONException e) {
				e.printStackTrace();
			}
    	}
    	return defaultData;
    }
    
    private JSONObject copyOptions(JSONObject options){
    	JSONObject defaultData = new JSONObject();
		// Nested "params" and "info" are copied one level deep, so putting into the copy's nested
		// objects leaves the source untouched; deeper values remain shared.
		Iterator<?> its = options.keys();
		while(its.hasNext()){
			try {
				String defaultKey = (String)its.next();
				if (defaultKey.equals(PARAMS_KEY) || defaultKey.equals(INFO_KEY))
				{
					JSONObject infoData = new JSONObject();
					JSONObject defaultInfo = options.getJSONObject(defaultKey);
					Iterator<?> infoIts = defaultInfo.keys();
					while(infoIts.hasNext()){
						String infoKey = (String)infoIts.next();
						infoData.put(infoKey, defaultInfo.get(infoKey));
					}
					defaultData.put(defaultKey, infoData);
				}
				else
				{
					defaultData.put(defaultKey, options.get(defaultKey));
				}
			}catch (JSONException e) {
				// A key whose "params" or "info" value is not a JSONObject is left out of the
				// copy.
				CommonUtil.printLog(TAG, "collectionOptions");
			}
		}
		return defaultData;
    }
    
    private void prepareParams(JSONObject params){
    	if (params == null) return;
    	// An HParams value is replaced by its JSONObject. Any other non-null value, including a
    	// plain JSONObject, becomes an empty JSONObject.
    	if (!params.isNull(PARAMS_KEY)){
    		try {
				Object pa1 = params.get(PARAMS_KEY);
				if (pa1 instanceof HParams){
					params.put(PARAMS_KEY, ((HParams)pa1).getParams());
				}else{
					params.put(PARAMS_KEY, new JSONObject());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	} 
    }
    
    private void mergeSetData(JSONObject params){
    	if (params == null) return;
    	
    	// The first set after resetInfo copies params; later ones merge into baseInfo.
    	if (this.baseInfo == null){
    		this.baseInfo = copyOptions(params);
    		return;
    	}
    	
    	
    	Iterator<?> its = params.keys();
		while(its.hasNext()){
			try {
				String defaultKey = (String)its.next();
				if (defaultKey.equals(PARAMS_KEY) || defaultKey.equals(INFO_KEY))
				{
					JSONObject infoData = new JSONObject();
					// The existing nested object inside baseInfo is modified in place and then put
					// back.
					if (!this.baseInfo.isNull(defaultKey)){
						infoData = this.baseInfo.getJSONObject(defaultKey);
					}
					JSONObject defaultInfo = params.getJSONObject(defaultKey);
					Iterator<?> infoIts = defaultInfo.keys();
					while(infoIts.hasNext()){
						String infoKey = (String)infoIts.next();
						infoData.put(infoKey, defaultInfo.get(infoKey));
					}
					this.baseInfo.put(defaultKey, infoData);
				}
				else
				{
					this.baseInfo.put(defaultKey, params.get(defaultKey));
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * 禁用SDK数据采集功能,
     * 
     * @see #enable()
     * @see #disable()
     * @see #enableAll()
     */
    public static void disableAll() {
    	// Static, so it blocks every agent in the process until enableAll is called.
    	allEnabled = false;
    }

    /**
     * 启用SDK数据采集功能,
     * <p>
     * <code>注意</code> SDK 默认处于启用状态。
     * 
     * @see #enable()
     * @see #disable()
     * @see #disableAll()
     */
    public static void enableAll() {
    	allEnabled = true;
    }
    
    /**
     *禁用该对象
     */
    public void disable(){
    	if (destroyed) return;
    	this.enabled = false;
    }
    
    /**
     *启用该对象
     */
    public void enable(){
    	if (destroyed) return;
    	this.enabled = true;
    }
    
    /**
     * 销毁该对象，销毁后不能再使用，对象引用设为null<p>
     *一般配合此操作<code>hvt = null</code>
     */
    public void destroys(){
    	// Nothing clears this flag, so once set, every send, set and autoTrack call is ignored or
    	// rejected.
    	this.destroyed = true;
    	if (autoTrackTimer != null){
    		this.autoTrackTimer.cancel();
    		autoTrackTimer = null;
    	}
    }
    
    /**
     * 设置HVTAgent模块基础的URL地址<p>
     * @param url 新的基础url路径
     */
    public static void setBaseURL(String url){
    	CommonUtil.printLog(TAG, "setBaseUrl url = " + url);
    	if (!TextUtils.isEmpty(url)){
	    	// An empty or null url leaves the current address unchanged.
	    	SdkConfig.hvtUrl = url + "/hvt?_t=i&_z=m";
    	}
    }
    
    /**
     * 初始化HAnalytics<p>
     * 此方法，默认具有10秒间隔网络访问状态检查-用于发送POST数据包<p>
     * @param context 上下文
     */
    public static void Initialize(Context context) {
    	CommonUtil.printLog(TAG, "Initialize ");
        // The default check interval is 10000 ms.
        Initialize(context, 10000);
    }

    public static void Initialize(Context context, int interval) {
    	CommonUtil.printLog(TAG, "Initialize 2");
    	Initialize(context, interval, null);
    }
    
    public static void Initialize(Context context, int interval, String[] exceptionController) {
    	CommonUtil.printLog(TAG, "Initialize 3");
    	
    	CommonUtil.setExceptionController(context, exceptionController, "client");
    	
    	CommonUtil.setInterval(context, interval, "client");
    	
        DeviceUtil.initDeviceId(context.getApplicationContext());
        
        mHandler.post(new PassageRequestRunnable(context));
        
        // The stored switch defaults to "1", so sending starts unless a different value has been
        // saved.
        String switchString = (String)SpUtil.get(context, "hvt_send_switch", (Object) "1");
        
        CommonUtil.printLog(TAG, "sendSwitch = " + switchString);
        if (switchString.equals("1")){
        	startSending(context);
        }
    }

    /**
     * 启动定时发送日志任务以及事件的发送<p>
     * @param context 上下文
     */
    private static void startSending(Context context) {
        CommonUtil.printLog(TAG, "startSendHvtData");
        if (CommonUtil.isSendEnabled(context)) {
            // The flag starts as true, so the first call to get here flips it to false and starts
            // one SendThread; later calls find it false and start nothing.
            if (sendingStarted.compareAndSet(true, false)) {
                new SendThread(context, SdkConfig.hvtPrefix, SdkConfig.hvtUrl).start();
                sendingStarted.set(false);
            }
        }
    }

    /**
     * 获取HVT SDK 的版本号
     * @return 版本号
     */
    public static String getSDKVersion() {
        return SdkConfig.sdkVersion;
    }
    
    public static void enableDebug(boolean debug){
    	SdkConfig.debug = debug;
    }
}
