/*
 * Fetches server configuration and fans out network-change events, as a process-wide singleton. A
 * full config is two requests in sequence, ConfigProtocol then ZhiyooConfigProtocol.
 * requestSyncConfig fetches a short sync record and triggers a full fetch when its config
 * timestamp is newer than the stored one. Background calls run on UnimportantTaskExecutor, with an
 * atomic flag allowing one network-change sync at a time.
 */
package com.priravan.market.control;

import android.content.Context;
import android.net.NetworkInfo;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.net.protocol.ConfigProtocol;
import com.priravan.market.net.protocol.SyncConfigProtocol;
import com.priravan.market.net.protocol.zhiyoo.ZhiyooConfigProtocol;
import com.priravan.market.persist.DataPref;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigManager {

	public interface NetChangedObserver {
		public void onNetChanged(NetworkInfo current);
	}

	private static ConfigManager sInstance;

	/**
	 * The Context from the first call is kept; later callers' contexts are ignored.
	 */
	public static synchronized ConfigManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConfigManager(context);
		}

		return sInstance;
	}

	private Context mContext;
	/**
	 * Set while a network-change sync is queued or running, and cleared by the task whether or not
	 * the sync succeeds.
	 */
	private AtomicBoolean mSysnConfigOnNetChanged = new AtomicBoolean(false);

	private List<NetChangedObserver> mNetChangedObs;

	private ConfigManager(Context context) {
		mContext = context;
		mNetChangedObs = new ArrayList<NetChangedObserver>();
	}

	public boolean initConfig() {
		return initConfig(1);
	}

	/**
	 * Success means request() returned a positive value; only then is the second request sent, and
	 * its result is ignored. A retries value of 0 or less sends nothing and returns false.
	 */
	public boolean initConfig(int retries) {
		while (retries-- > 0) {
			ConfigProtocol request = new ConfigProtocol(mContext);
			if (request.request() > 0) {
				ZhiyooConfigProtocol request2 = new ZhiyooConfigProtocol(mContext);
				request2.request();
				return true;
			}
		}

		return false;
	}

	public void asynConfig() {
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ConfigProtocol request = new ConfigProtocol(mContext);
				request.request();
				
				ZhiyooConfigProtocol request2 = new ZhiyooConfigProtocol(mContext);
				request2.request();
			}
		});
	}

	public void asynConfig(final long curMS, final String pushInfo) {
		if (mSysnConfigOnNetChanged.getAndSet(true)) {
			LogUtils.w("Synchronizing config on netchange, ignore this request!");
			return;
		}

		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (requestSyncConfig(3, pushInfo)) {
					DataPref.getInstance(mContext).syncConfigCompleted(curMS);
				}
				mSysnConfigOnNetChanged.set(false);
			}
		});
	}

	/**
	 * syncInfoList receives three strings: [0] a count, [1] the config timestamp, [2] the value
	 * stored as rtTvt. Since retries is already decremented, success on the first of 3 attempts
	 * calls initConfig(2), while success on the last calls initConfig(0), which sends nothing. A
	 * parse failure counts as a failed attempt.
	 */
	public boolean requestSyncConfig(int retries, String pushInfo) {
		while (retries-- > 0) {
			Object[] syncInfoList = new String[3];
			SyncConfigProtocol request = new SyncConfigProtocol(mContext, pushInfo);
			if (HttpURLConnection.HTTP_OK == request.setOutput(syncInfoList).request()) {
				try {
					long configTvt = Long.parseLong((String) syncInfoList[1]);
					if (DataPref.getInstance(mContext).getConfigTimeStamp() < configTvt) {
						initConfig(retries);
					}

					int count = Integer.valueOf((String) syncInfoList[0]);
					long rtTvt = Long.parseLong((String) syncInfoList[2]);
					DataPref.getInstance(mContext).setSyncConfData(count, configTvt, rtTvt);

					return true;
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		}

		return false;
	}

	public void registerNetChangedObserver(NetChangedObserver observer) {
		synchronized (mNetChangedObs) {
			if (observer != null && !mNetChangedObs.contains(observer)) {
				mNetChangedObs.add(observer);
			}
		}
	}

	public void unregisterNetChangedObserver(NetChangedObserver observer) {
		synchronized (mNetChangedObs) {
			mNetChangedObs.remove(observer);
		}
	}

	/**
	 * Callbacks run on the caller's thread while the list lock is held; changing the list from
	 * inside a callback throws ConcurrentModificationException.
	 */
	public void notifyNetChanged(NetworkInfo current) {
		synchronized (mNetChangedObs) {
			for (NetChangedObserver obs : mNetChangedObs) {
				obs.onNetChanged(current);
			}
		}
	}
}
