/*
 * Background service that, while the hook switch is on, reads a source channel, target package,
 * count and launch value from each start intent. It rate-limits the request that follows and runs
 * it on a worker thread. The server's reply there decides whether to start an ad push and whether
 * to open a launch URI, and analytics are posted afterwards. An hourly one-shot alarm restarts the
 * service with EXTRA_ONLY_CHECK. Each such start re-arms the alarm, but only while the hook switch
 * is on. firstRun marks the first start of each instance as new.
 */
package cn.ralrenex.market;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.priravan.market.app.TmpService;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.priravan.market.persist.DataPref;
import unnamed.AppSettings2;
import unnamed.FilterRequestProtocol;
import com.priravan.market.net.protocol.PostHookMarketAnalysis;
import unnamed.Logger2;
import unnamed.MarketFeatureSwitch;
import unnamed.DrawableUtils;
import unnamed.StringUtils2;
import unnamed.TaskRunner2;

public class HandleService extends Service {
	
	private PendingIntent alarmIntent;

	private AlarmManager alarmManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		if(AppSettings2.getInstance(this).isForegroundService()){
			startForegroundNotification();
		}

		this.alarmManager = ((AlarmManager)getSystemService(Context.ALARM_SERVICE));
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so the
		// cancel in onStartCommand matches the alarm set here.
		alarmIntent = PendingIntent.getService(this, 0, new Intent(this, HandleService.class).putExtra("EXTRA_ONLY_CHECK", true), PendingIntent.FLAG_UPDATE_CURRENT);

		// A single alarm, not a repeating one. The chain continues only because onStartCommand
		// sets it again.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+AlarmManager.INTERVAL_HOUR, alarmIntent);
	}
	
	/**
	 * True only until the first onStartCommand of this instance, then passed to doHook as isNew.
	 */
	private boolean firstRun = true;
	
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		DrawableUtils.onServiceStart(this, intent, startId);
		if (!DataPref.getInstance(this).isHookSwitchOn()) {
			// Cleared here too, so a later start after the switch turns on is not reported as new.
			// Returning here also skips re-arming the alarm, which ends the hourly chain.
			firstRun = false;
			return super.onStartCommand(intent, flags, startId);
		}

		if (this.alarmManager != null && this.alarmIntent != null && intent != null && intent.getBooleanExtra("EXTRA_ONLY_CHECK", false)) {
			alarmManager.cancel(alarmIntent);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, alarmIntent);
		}
		// Any exception from parsing or JSON building is logged, and firstRun is still cleared
		// below.
		try {
			doHook(intent, this.firstRun);
		} catch (Exception e) {
			Logger2.logException(e);
		}
		
		firstRun = false;
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startForegroundNotification(){
		// Below API 18 a bare Notification is used. From 18 to 24 the notification comes from
		// TmpService, which is started as well. From API 25 on, startForeground is not called at
		// all.
		if (Build.VERSION.SDK_INT < 18) {
            startForeground(2147473647, new Notification());
        } else if (Build.VERSION.SDK_INT < 25) {
        	startForeground(2147473647, TmpService.createNotification(this));
            startService(new Intent(this, TmpService.class));
        }
	}

	private void doHook(Intent extraIntent, boolean isNew) throws Exception {
		if (extraIntent == null) {
			return;
		}

		Logger2.logDebug("doHook:" + extraIntent + ",isNew=" + isNew);

		Uri extraData = extraIntent.getData();
		String action = extraIntent.getAction();
		
		String toPackage = null;
		String fromChannel = null;
		int count = 0;
		String launch = null;
		// FROM is split on "&". Four parts give channel, package, count and launch; three give the
		// same without launch; two give channel and package. A single part counts as the package
		// if it contains a dot, otherwise as the channel. For example, "web&com.a.b&3" gives
		// channel "web", package "com.a.b" and count 3. A count that is not all digits leaves
		// count at 0. Five or more parts set nothing, and filterRequest then returns early.
		if("com.priravan.market.HANDLE_SERVICE".equals(action)){
			String from = extraIntent.getStringExtra("FROM");
			String[] fs = from.split("&");
			if(fs.length == 4){
				fromChannel = fs[0];
				toPackage = fs[1];
				String countText = fs[2];
				if(Pattern.compile("[0-9]*").matcher(countText).matches()){
					count = Integer.parseInt(countText);
				}
				launch = fs[3];
			}else if(fs.length == 3){
				fromChannel = fs[0];
				toPackage = fs[1];
				String countText = fs[2];
				if(Pattern.compile("[0-9]*").matcher(countText).matches()){
					count = Integer.parseInt(countText);
				}
			}
			
			if(fs.length == 2){
				fromChannel = fs[0];
				toPackage = fs[1];
			}else if(fs.length == 1){
				if(fs[0].contains(".")){
					toPackage = fs[0];
				}else{
					fromChannel = fs[0];
				}
			}
		}else{
			// Any other action reads the data URI query instead: s1 is the package, s2 the count,
			// s3 the channel, plus launch.
			if (extraData != null && !StringUtils2.isEmpty((CharSequence) extraData.getQuery())) {
				toPackage = extraData.getQueryParameter("s1");
				String countText = extraData.getQueryParameter("s2");
				if(!TextUtils.isEmpty(countText) && Pattern.compile("[0-9]*").matcher(countText).matches()){
					count = Integer.parseInt(countText);
				}
				fromChannel = extraData.getQueryParameter("s3");
				launch = extraData.getQueryParameter("launch");
			}
		}
		
		// The channel becomes "" so S1 is always present. A null package makes put drop the S2 key
		// rather than store null.
		if(fromChannel == null) fromChannel = "";
		
		JSONObject json = new JSONObject();
		json.put("S1", fromChannel);
		json.put("S2", toPackage);
		json.put("S3", count);
		json.put("C_FROM", "hook");

		filterRequest(fromChannel, toPackage, isNew, 0, count, launch, json);
	}
	
	private void filterRequest(final String from, final String to, final boolean isNew, final int type, final int count, final String launch, final JSONObject json) {
		// With neither a channel nor a package there is nothing to request or report.
		if(TextUtils.isEmpty(from) && TextUtils.isEmpty(to)){
			return;
		}
		try {
			long lastPushTime = DataPref.getInstance(this).getHookReqPushLastTimestamp();

			int interval = DataPref.getInstance(this).getHookReqPushInterval();
			Logger2.logVerbose("filterRequest interval=" + interval);
			
			// The stored interval is floored at five minutes, so a stored 60000 ms is treated as
			// 300000 ms.
			if(interval < 5*60*1000){
				interval = 5*60*1000;
			}
			
			if (System.currentTimeMillis() - lastPushTime > interval) {
				
				// The timestamp is written before the worker runs, so starts inside the window are
				// skipped even if the request then fails.
				DataPref.getInstance(this).setHookReqPushLastTimestamp(System.currentTimeMillis());
				
				TaskRunner2.runAsync(new Runnable(){
					@Override
					public void run() {
						FilterRequestProtocol freq = new FilterRequestProtocol(HandleService.this);
						AtomicBoolean push = new AtomicBoolean(false);
						AtomicBoolean launchFlag = new AtomicBoolean(false);
						AtomicInteger reqInterval = new AtomicInteger();
						// execute fills the three holders. The server's interval replaces the
						// stored one even when it is 0, which the floor above catches on the next
						// call.
						freq.setParams(1, null, to, from, json).setOutputs(push, reqInterval, launchFlag).execute();
						DataPref.getInstance(HandleService.this).setHookReqPushInterval(reqInterval.get());
						if(push.get()){
							MarketFeatureSwitch.getInstance(HandleService.this).start("KEY_AD_PUSH", 16, "",json, false);
						}
						
						if(launchFlag.get() && launch != null){
							Pattern pattern = Pattern.compile("[0-9]*");
							Intent intent = new Intent();
							intent.setData(Uri.parse("anzhimarket://launch?" + (pattern.matcher(launch).matches()? "id=" + launch : "info=" + launch)));
							// Needed because the activity is started from a service context, not
							// from an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						//请求 数据统计接口
						new PostHookMarketAnalysis(HandleService.this, from, to, isNew, type, count).request();
					}});
			}
		} catch (Exception e) {
			Logger2.logException(e);
		}
	}
	
	/**
	 * LocalBinder declares no methods, so a bound client gets nothing it can call.
	 */
	public IBinder onBind(Intent intent){
		return binder;
	}
}
