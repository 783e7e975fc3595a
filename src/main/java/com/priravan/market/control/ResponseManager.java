/*
 * Routes results that arrive outside the screens that asked for them: single-slot listeners
 * receive Weibo and WeChat share responses and WeChat login codes, two observer lists fan out
 * subscribe-success and new-server alarm events, and ShareSmsObserver detects a share sent by SMS.
 * Everything hangs off one lazily created shared instance. A screen sets or registers its
 * listener, and whatever code holds the result calls the matching notice or notify method. A
 * Weibo, WeChat or auth listener is replaced by the next set call, not added to, and is cleared
 * only by setting null.
 */
package com.priravan.market.control;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.WebPageH5Activity;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResponseManager {
	private List<OnSubscribeActionOkListener> mObservers = new ArrayList<OnSubscribeActionOkListener>();
	private List<NewServerAlarmObserver> mNewServerAlarmObservers = new ArrayList<NewServerAlarmObserver>();
	
	/**
	 * Volatile so a listener set on one thread is seen by the thread that delivers the response;
	 * each slot holds one listener, and a later set overwrites it.
	 */
	private volatile OnWeiboRespListener mWeiboRespListener;
	private volatile OnWeixinRespListener mWeixinRespListener;
	private volatile WXAuthLoginCallback mWXAuthLoginCallback;

	private static ResponseManager mInstance;

	public static final Uri URI_SMS = Uri.parse("content://sms");
	public static final Uri URI_SMS_OUTBOX = Uri.parse("content://sms/outbox");
	public static int SHARE_TYPE = -1;
	
	// SMS监听时间
	private static final long SMS_MONITOR_TIME = 3 * 60 * 1000;

	private ResponseManager() {
		
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ResponseManager getInstance() {
		if (mInstance == null) {
			mInstance = new ResponseManager();
		}
		return mInstance;
	}
	
	public void setWeiboRespListener(OnWeiboRespListener listener) {
		mWeiboRespListener = listener;
	}
	
	public void setWeixinRespListener(OnWeixinRespListener listener) {
		mWeixinRespListener = listener;
	}
	
	public void setWXAuthLoginCallback(WXAuthLoginCallback callback) {
		mWXAuthLoginCallback = callback;
	}
	
	/**
	 * Drops the response when it is null or no listener is set; nothing is kept for a listener set
	 * later.
	 */
	public void noticeWeiboResp(BaseResponse response) {
		if (mWeiboRespListener != null && response != null) {
			mWeiboRespListener.onWeiboResp(response);
		}
	}
	
	public void noticeWeixinResp(BaseResp response) {
		if (mWeixinRespListener != null && response != null) {
			mWeixinRespListener.onWeixinResp(response);
		}
	}
	
	public void noticeWXAuthCallback(String code) {
		if (mWXAuthLoginCallback != null && code != null) {
			mWXAuthLoginCallback.onSucceed(code);
		}
	}
	
	/**
	 * Ignores null and an observer already in the list, so a listener registered twice is still
	 * called once per event.
	 */
	public void regsiterSubscribeActionOkObserver(
			OnSubscribeActionOkListener observer) {
		synchronized (mObservers) {
			if (observer != null && !mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public void unregsiterSubscribeActionOkObserver(
			OnSubscribeActionOkListener observer) {
		synchronized (mObservers) {
			if (observer != null) {
				mObservers.remove(observer);
			}
		}
	}

	/**
	 * Calls each observer in registration order while holding the list's lock. A callback that
	 * registers or unregisters a subscribe observer on the same thread changes the list
	 * mid-iteration, and the ArrayList iterator can then throw ConcurrentModificationException.
	 */
	public void noticeSubscribeActionOk(SubscribeActionAppHolder.SubscribeUpdateInfo updateInfo) {
		synchronized (mObservers) {
			if (mObservers != null) {
				for (OnSubscribeActionOkListener o : mObservers) {
					o.onSubscribeActionAppOK(updateInfo);
				}
			}
		}
	}
	
	public void registerNewServerAlarmObserver(
			NewServerAlarmObserver observe) {
		synchronized (mNewServerAlarmObservers) {
			if (observe != null && !mNewServerAlarmObservers.contains(observe)) {
				mNewServerAlarmObservers.add(observe);
			}
		}
	}

	public void unRegisterNewServerAlarmObserver(
			NewServerAlarmObserver observer) {
		synchronized (mNewServerAlarmObservers) {
			mNewServerAlarmObservers.remove(observer);
		}
	}

	/**
	 * Calls each alarm observer in registration order, passing the same NewServerInfo to all of
	 * them.
	 */
	public void notifyNewServerAlarmChanged(final NewServerInfo newServerInfo) {
		for (NewServerAlarmObserver nsao : mNewServerAlarmObservers) {
			nsao.onAlarmChanged(newServerInfo);
		}
	}
	
	public void clearNewServerAlarmObservers() {
		mNewServerAlarmObservers.clear();
	}


	public interface OnSubscribeActionOkListener {
		void onSubscribeActionAppOK(SubscribeActionAppHolder.SubscribeUpdateInfo updateInfo);
	}
	
	public interface NewServerAlarmObserver {
		void onAlarmChanged(NewServerInfo newServerInfo);
	}
	
	public interface OnWeiboRespListener {
		void onWeiboResp(BaseResponse response);
	}
	
	public interface OnWeixinRespListener {
		void onWeixinResp(BaseResp response);
	}

	public interface WXAuthLoginCallback {
		void onSucceed(String code);
	}
	
	/**
	 * Watches the SMS provider after a share is started by SMS and treats the first change that
	 * finds an outbox row as a successful share. It reports the share to the screen and the
	 * optional listener, then removes itself. The constructors do not register it with a
	 * ContentResolver; they only schedule its removal after three minutes if no share has been
	 * handled by then.
	 */
	public final static class ShareSmsObserver extends ContentObserver {

		// 是否发生短信变化,短信的内容的变化算短信变化
		private volatile boolean isChange = false;

		private ContentResolver resolver = null;
		private MarketBaseActivity activity = null;
		
		/**
		 * Static, so it is shared by every ShareSmsObserver: the newest observer built for a
		 * MainActivity sets it, and a timeout or completed share on any of them clears it.
		 */
		private static MainActivity mainActivity = null;

		public ShareSmsObserver(MarketBaseActivity activity) {
			// 不指定Handler，回调在发出通知的线程中执行
			super(null);
			this.activity = activity;
			if (this.activity instanceof MainActivity) {
				mainActivity = (MainActivity) this.activity;
			}
			// This resolver is used both to query the outbox and to unregister this observer.
			resolver = activity.getContentResolver();
			// 三分钟内没有短信变化则注销监听
			MarketApplication.getApplication().postDelayed(new Runnable() {

				@Override
				public void run() {
					// isChange is set only after onChange has reported a share, so the timeout
					// unregisters only an observer that has not yet seen a sent SMS; the flag is
					// volatile because onChange runs on whichever thread sent the notification.
					if (!isChange) {
						mainActivity = null;
						resolver.unregisterContentObserver(ShareSmsObserver.this);
					}
				}
			}, SMS_MONITOR_TIME);
		}
		
		private ShareManager.IShareResultListener mListernr;
		
		/**
		 * Same as the one-argument constructor, plus a listener that gets onShareResult(1, 0) when
		 * a sent SMS is detected.
		 */
		public ShareSmsObserver(MarketBaseActivity activity, ShareManager.IShareResultListener listernr) {
			this(activity);
			mListernr = listernr;
		}

		/**
		 * The query sorts by descending _id and appends limit 1, so at most the newest sent
		 * message is read; a null cursor or an empty outbox leaves the observer registered and
		 * waiting for the next change.
		 */
		@Override
		public void onChange(boolean selfChange) {
			// 查询发件箱，获取最近发送短信的内容
			// yyyy-MM-dd HH:mm:ss 收件人 内容
			Cursor cursor = resolver.query(URI_SMS_OUTBOX, new String[] { "date", "address", "body" }, null, null, "_id desc limit 1");
			if (cursor == null) {
				return;
			}
			if(cursor.moveToNext()){
		        long date = cursor.getLong(0);
		        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        // Column indexes follow the projection order: 0 is date, 1 is address, 2 is body.
		        LogUtils.e(format.format(new Date(date))+" "+cursor.getString(1) + " " + cursor.getString(2));
		        // 分享成功，回调分享结果
		        if (activity instanceof AppDetailsActivity) {
		        	((AppDetailsActivity) activity).reportShare(0);
				} else if (activity instanceof WebPageBaseActivity) {
					((WebPageBaseActivity) activity).notifySharedResult(1, 0);
				} else if (activity instanceof WebPageH5Activity) {
					((WebPageH5Activity) activity).sendSharedResult(1, 0);
				} else if (activity instanceof MainActivity) {
					if (mainActivity != null) {
						DynamicTabMainPageManager.getInstance(mainActivity).loadJsShareResult(1, 0);
					}
							// make lastpage null as it has shared completely yet
							DynamicTabMainPageManager.getInstance(mainActivity).clearLastPage();
							mainActivity = null;
				}
		        if (mListernr != null) {
        			mListernr.onShareResult(1, 0);
				}
		        // 置isChange为已改变
		        isChange = true;
		        // 注销ShareSMSObserve
		        resolver.unregisterContentObserver(this);
		    } 
			// Reached on both the matched and the empty path; the early return above happens only
			// when there is no cursor to close.
			cursor.close();
		}
	}

}
