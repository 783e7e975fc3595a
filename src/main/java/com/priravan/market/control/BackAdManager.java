/*
 * Picks and prepares an exit advertisement for when the user presses back. Ad definitions come
 * from stored JSON, which is first fetched through BackADProtocol if no request timestamp is
 * stored. They are split by AD_TYPE into regular and cooperation groups keyed by AD_LEVEL, and
 * play counters are reset for ads not played today. checkAndInitAd walks the levels, drops ads
 * that reached their daily frequency, picks one and downloads its image, then sets an atomic
 * display flag. The back-press handlers check the time window and that flag, then
 * startExitAdActivity updates the counters and launches the ad screen.
 */
package com.priravan.market.control;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.csj.CSJExitADDialog;
import com.priravan.market.model.BackADInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.net.AdvancedHttpClient;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.net.protocol.BackADProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.ExitADActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackAdManager {
	public static final int AD_SINGLE = 1;
	public static final int AD_MULTIPLE = 17;

	public static final int AD_SINGLE_CYCLE = 257;// 单条无限次播放
	public static final int AD_MULTIPLE_CYCLE = 273;// 多条无限次播放

	public static final int AD_SIGLE_LIMITED = 4097;// 单条有限次播放
	public static final int AD_MULTIPLE_LIMITED = 4113;// 多条有限次播放

	public static final int AD_LIMITED = 4096;

	private static BackAdManager sInstance;

	private BackAdManager() {
	}

	/**
	 * Lazily creates the single shared instance.
	 */
	public static synchronized BackAdManager getInstaince() {
		if (sInstance == null) {
			sInstance = new BackAdManager();
		}
		return sInstance;
	}

	// 广告列表，按广告级别分组，key为AD_LEVEL
	private SparseArray<List<BackADInfo>> adGroups;
	/**
	 * Ad chosen for the main screen. checkAndInitAd writes it on a background thread and
	 * onMarketBackMotion reads it on the caller's thread, so it is kept in an AtomicReference.
	 */
	private AtomicReference<BackADInfo> mBackADInfo = new AtomicReference<BackADInfo>();
	/** 合作广告 **/
	private SparseArray<List<BackADInfo>> adCoopGroups;
	private AtomicReference<BackADInfo> mCoopBackADInfo = new AtomicReference<BackADInfo>();

	/**
	 * Becomes true only once the chosen ad's image is on disk. A back-press handler clears it
	 * before launching, so each load allows at most one display.
	 */
	private volatile AtomicBoolean couldDisplay = new AtomicBoolean(false);
	/** 合作广告是否可以显示 **/
	private volatile AtomicBoolean couldCoopDisplay = new AtomicBoolean(false);

	private Random random = new Random();
	/**
	 * Shared between loop passes in checkAndInitAd. The value -1 means no ad has been picked at
	 * the current level.
	 */
	private int adPrivateFlag = -1;

	private AtomicBoolean backAdsProcessing = new AtomicBoolean(false);

	/**
	 * A null or empty array returns early and leaves the previous groups untouched. Otherwise both
	 * maps are cleared and rebuilt: ads with AD_TYPE 2 go to the cooperation groups and all others
	 * to the regular groups.
	 */
	private void initGroupAD(MarketBaseActivity activity, JSONArray adArray) {
		if (adArray == null || adArray.length() == 0) {
			return;
		}
		if (adGroups == null) {
			adGroups = new SparseArray<List<BackADInfo>>();
		}
		adGroups.clear();
		if (adCoopGroups == null) {
			adCoopGroups = new SparseArray<List<BackADInfo>>();
		}
		adCoopGroups.clear();
		List<BackADInfo> list = new ArrayList<BackADInfo>();
		for (int i = 0; i < adArray.length(); i++) {
			BackADInfo adInfo = new BackADInfo();
			// Every ad, whatever its group, goes into this list, which is bound as static data
			// under BACK_AD/DATA.
			list.add(adInfo);
			JSONObject adJson = adArray.optJSONObject(i);
			adInfo.setImg3GUrl(adJson.optString("AD_URL"));
			adInfo.setAdText(adJson.optString("AD_TEXT"));// 退出广告文案
			adInfo.setBtnText(adJson.optString("AD_BTN_TEXT"));// 退出广告btn文案
			adInfo.setStartTime(adJson.optLong("START"));// 广告开始播放时间s
			adInfo.setEndTime(adJson.optLong("END"));// 广告结束播放时间s
			adInfo.setLaunch(adJson.optString("AD_CLICK"));// 广告点击跳转
			adInfo.setAdId(adJson.optLong("AD_ID"));// 每条广告对应一个Id
			adInfo.setDisplayFrequency(adJson.optInt("DISPLAY_FREQUENCY"));// 广告每天播放次数
			adInfo.setLevel(adJson.optInt("AD_LEVEL"));// 广告级别
			adInfo.setImgWifiUrl(adJson.optString("AD_WIFIURL"));// WiFi连接下的图片地址
			adInfo.setCoopId(adJson.optLong("COOPERATE_ID"));
			adInfo.setType(adJson.optInt("AD_TYPE"));

			int level = adInfo.getLevel();
			long oldTime = DataPrefBranch.getInstance(activity).getAdPlayLastTime(adInfo.getAdId());
			long newTime = System.currentTimeMillis();
			// Zeroes the play counter when the ad never played or last played on another day,
			// which makes DISPLAY_FREQUENCY a per-day limit. Example: last played yesterday, now
			// today, so the counter is reset to 0.
			if (0 == oldTime || false == CommonUtils.isSameDayOfMillis(oldTime, newTime)) {
				DataPref.getInstance(activity).setAdPlayTimes(adInfo.getAdId(), 0);
			}

			List<BackADInfo> groupItems = null;
			if (adInfo.getType() == 2) {
				groupItems = adCoopGroups.get(level);
			} else {
				groupItems = adGroups.get(level);
			}
			if (groupItems == null) {
				groupItems = new ArrayList<BackADInfo>();
				if (adInfo.getType() == 2) {
					adCoopGroups.put(level, groupItems);
				} else {
					adGroups.put(level, groupItems);
				}
			}
			// contains relies on BackADInfo.equals, so entries that compare equal are added only
			// once per level.
			if (!groupItems.contains(adInfo)) {
				groupItems.add(adInfo);
			}
		}
		JSONProtocol.bindStaticDataByPath("BACK_AD", list, "DATA");
	}

	public void initBackAD(final MarketBaseActivity mActivity) {
		UnimportantTaskExecutor.execute(new Runnable() {
			public void run() {
				// Only one load runs at a time. A call that arrives during a load is dropped, not
				// queued.
				if (!backAdsProcessing.getAndSet(true)) {
					syncInitBackAD(mActivity);
					backAdsProcessing.set(false);
				}
			}
		});
	}

	/**
	 * Same as the overload above, but prepares the cooperation ad for cooId.
	 */
	public void initBackAD(final MarketBaseActivity mActivity,
			final int cooId) {
		UnimportantTaskExecutor.execute(new Runnable() {
			public void run() {
				if (!backAdsProcessing.getAndSet(true)) {
					syncInitBackAD(mActivity,cooId);
					backAdsProcessing.set(false);
				}
			}
		});
	}

	private void syncInitBackAD(MarketBaseActivity mActivity) {
		// -1 selects the regular ads.
		syncInitBackAD(mActivity,-1);
	}
	
	private void syncInitBackAD(MarketBaseActivity mActivity,int cooId) {
		long reqTime = DataPref.getInstance(mActivity)
				.getReqBackADTimestamp();
		// Requests from the server only when no request timestamp is stored. Otherwise the JSON
		// already saved in preferences is used.
		if (reqTime == 0) {
			new BackADProtocol(mActivity).request();
		}
		JSONObject backAdJson = DataPref.getInstance(mActivity).getBackAD();
		if (backAdJson != null) {
			LogUtils.e("json = " + backAdJson.toString());
			JSONArray adArray;
			adArray = backAdJson.optJSONArray("DATA");
			if (adArray != null && adArray.length() > 0) {
				initGroupAD(mActivity, adArray);
				JSONProtocol.mergeMetadata("BACK_AD", backAdJson);
				// With cooId -1 only regular ads are prepared. Any other value prepares only
				// cooperation ads with that id, so one call never fills both slots.
				if (adGroups != null && adGroups.size() > 0 && -1 == cooId) {
					checkAndInitAd(mActivity, adGroups, couldDisplay,
							mBackADInfo,-1);
				}
				if (adCoopGroups != null && adCoopGroups.size() > 0 && -1 != cooId) {
					checkAndInitAd(mActivity, adCoopGroups, couldCoopDisplay,
							mCoopBackADInfo,cooId);
				}
			}
		}
	}

	// 按级别依次查找可播放的广告，并下载其图片
	private void checkAndInitAd(MarketBaseActivity mActivity,
			SparseArray<List<BackADInfo>> adGroups,
			AtomicBoolean couldDisplay, 
			AtomicReference<BackADInfo> backADInfo,
			int cooId) {
		// Precondition: adGroups is non-empty, since keyAt(0) is read before any check. Levels are
		// visited in ascending key order, and the first level with a playable ad wins.
		int currentAdDisplayedTimes = 0;
		int displayFrequency = 0;
		int allDisplayedTimesSum = 0;
		int enableDisplayedTimesSum = 0;
		// Cleared first so that a failed or empty pass leaves nothing displayable from an earlier
		// load.
		couldDisplay.set(false);
		backADInfo.set(null);
		int levels = adGroups.size();
		int i = 0;
		do {
			adPrivateFlag = -1;
			allDisplayedTimesSum = 0;
			enableDisplayedTimesSum = 0;
			// The filtering below rewrites this stored group list in place, so ads dropped here
			// stay out until initGroupAD rebuilds the groups.
			List<BackADInfo> backAdList = adGroups.get(adGroups.keyAt(i));
			if(-1 != cooId){
				List<BackADInfo> availableAds = new ArrayList<BackADInfo>();
				for(BackADInfo adInfo :backAdList){
					if(adInfo.getCoopId() == cooId){
						int displayedTimes = DataPref.getInstance(mActivity)
								.getAdPlayTimes(adInfo.getAdId());
						// A frequency of 0 means no daily limit. Otherwise an ad stays only while
						// its play count is below the limit, e.g. limit 3 keeps counts 0 to 2.
						if(adInfo.getDisplayFrequency() == 0 || displayedTimes < adInfo.getDisplayFrequency()){
							availableAds.add(adInfo);
						}
					}
				}
				backAdList.clear();
				backAdList.addAll(availableAds);
			}else{
				List<BackADInfo> availableAds = new ArrayList<BackADInfo>();
				for (BackADInfo adInfo : backAdList) {
					int displayedTimes = DataPref.getInstance(mActivity)
							.getAdPlayTimes(adInfo.getAdId());
					// 未到限制次数
					if (adInfo.getDisplayFrequency() == 0
							|| displayedTimes < adInfo.getDisplayFrequency()) {
						availableAds.add(adInfo);
					}
				}

				backAdList.clear();
				backAdList.addAll(availableAds);
			}
			
			// No playable ad at this level, so move to the next level. adPrivateFlag stays -1,
			// which keeps the loop running while levels remain.
			if (backAdList == null || backAdList.size() <= 0) {
				LogUtils.e("没有广告可以播放了！");
				i++;
				currentAdDisplayedTimes = 0;
			} else if (backAdList.size() == 1) {
				adPrivateFlag = AD_SIGLE_LIMITED;// 单条有限次播放
				backADInfo.set(backAdList.get(0));
				currentAdDisplayedTimes = DataPref.getInstance(mActivity)
						.getAdPlayTimes(backADInfo.get().getAdId());
				displayFrequency = backADInfo.get().getDisplayFrequency();
				if (displayFrequency == 0) {// 单条无限次播放
					adPrivateFlag = AD_SINGLE_CYCLE;
				}
				if (adPrivateFlag == AD_SIGLE_LIMITED
						&& currentAdDisplayedTimes >= displayFrequency) {
					i++;
				}
			} else {
				LogUtils.e("backAdList.size =" + backAdList.size());

				adPrivateFlag = AD_MULTIPLE_LIMITED;
				// The sums cover only the ads before the first unlimited one. Meeting any
				// unlimited ad marks the whole level as multiple-cycle.
				for (int j = 0; j < backAdList.size(); j++) {// 所有广告是无限次，还是其中又有限次的
					backADInfo.set(backAdList.get(j));
					if (backADInfo.get().getDisplayFrequency() == 0) {
						adPrivateFlag = AD_MULTIPLE_CYCLE;// 多条无限次播放
						break;
					} else {
						allDisplayedTimesSum += DataPref.getInstance(mActivity)
								.getAdPlayTimes(backADInfo.get().getAdId());
						enableDisplayedTimesSum += backADInfo.get()
								.getDisplayFrequency();
					}
				}
				// Any ad of the level may be picked at random. Example: C (limit 2, played 1) and
				// D (limit 5, played 0) give sums 1 and 7; since 1 < 7 the level is kept and
				// either ad can be chosen.
				int randomAd = random.nextInt(backAdList.size());
				backADInfo.set(backAdList.get(randomAd));
				currentAdDisplayedTimes = DataPref.getInstance(mActivity)
						.getAdPlayTimes(backADInfo.get().getAdId());
				displayFrequency = backADInfo.get()
						.getDisplayFrequency();
				if (adPrivateFlag == AD_MULTIPLE_LIMITED
						&& allDisplayedTimesSum >= enableDisplayedTimesSum) {
					i++;
				}
			}
		} while ((adPrivateFlag == -1 && i < levels)
				|| displayFrequency != 0
				&& i < levels
				&& ((adPrivateFlag == AD_SIGLE_LIMITED && currentAdDisplayedTimes >= displayFrequency)
						|| (adPrivateFlag == AD_MULTIPLE_LIMITED && allDisplayedTimesSum >= enableDisplayedTimesSum)
						|| (adPrivateFlag == AD_MULTIPLE_LIMITED && currentAdDisplayedTimes >= displayFrequency)));
		String adPrivateLogic = "";
		if (adPrivateFlag == AD_SIGLE_LIMITED) {
			adPrivateLogic = "单条限次";
		} else if (adPrivateFlag == AD_SINGLE_CYCLE) {
			adPrivateLogic = "单条无限次";
		} else if (adPrivateFlag == AD_MULTIPLE_CYCLE) {
			adPrivateLogic = "多条无限次";
		} else if (adPrivateFlag == AD_MULTIPLE_LIMITED) {
			adPrivateLogic = "多条限次";
		}
		LogUtils.e("ad_flag=" + adPrivateFlag + "," + adPrivateLogic
				+ "，display_frequency=" + displayFrequency
				+ ",currentAddisplayedTimes=" + currentAdDisplayedTimes
				+ ",allDisplayedTimesSum=" + allDisplayedTimesSum
				+ ",enableDisplayedTimesSum=" + enableDisplayedTimesSum);
		// Nothing is shown when no ad was chosen, or when the last level was reached with its
		// limited plays already used up.
		if (backADInfo.get() == null
				|| (i == levels
				&& displayFrequency != 0
				&& ((adPrivateFlag == AD_SIGLE_LIMITED && currentAdDisplayedTimes >= backADInfo
						.get().getDisplayFrequency()) || (adPrivateFlag == AD_MULTIPLE_LIMITED && allDisplayedTimesSum >= enableDisplayedTimesSum)))) {
			couldDisplay.set(false);
		} else {
			// The image is found by the hash code of its URL. If a file already exists, the
			// download is skipped.
			File imgFile = new File(StorageUtils.getExternalScreenDirectory()
					+ ""
					+ backADInfo.get().getImgUrl(mActivity)
							.hashCode());
			if (imgFile.exists()) {
				LogUtils.e("mBackADInfo imgFile exist ");
				couldDisplay.set(true);
				return;
			}
			InputStream imageStream = null;
			try {
				AdvancedHttpClient ahc = new AdvancedHttpClient();
				imageStream = HttpEngine.getInstance(mActivity).downloads(ahc,
						backADInfo.get().getImgUrl(mActivity),
						1);
				// A null stream means the download failed, so the display flag stays false.
				if (imageStream == null) {
					couldDisplay.set(false);
					return;
				}
				byte[] buf = new byte[1024];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = 0;
				while ((len = imageStream.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				String save_dir = StorageUtils.getScreenshotPath(mActivity, backADInfo.get().getImgUrl(mActivity)
						.hashCode()
						+ "");
				// Written under a .tmp name and then renamed to the path that onMarketBackMotion
				// decodes.
				File saveFile = new File(save_dir + ".tmp");
				FileOutputStream fos = new FileOutputStream(saveFile);
				fos.write(baos.toByteArray(), 0, baos.size());
				saveFile.renameTo(new File(save_dir));
				fos.close();
				LogUtils.i("write back_ad image to file " + backADInfo.get().getImgUrl(mActivity).hashCode());
				couldDisplay.set(true);
			} catch (Exception e) {
				LogUtils.e(e);
				couldDisplay.set(false);
			} finally {
				if (imageStream != null) {
					try {
						imageStream.close();
					} catch (IOException e) {
						LogUtils.e(e);
					}
				}
			}

		}
	}

	/**
	 * lastBackPressedTime is in milliseconds and START/END are in seconds, hence the *1000.
	 * Example: START 100 and END 200 accept presses from 100000 to 200000 ms.
	 */
	public void onMarketBackMotion(long lastBackPressedTime,
			MarketBaseActivity context) {
		BackADInfo adInfo = mBackADInfo.get();
		boolean canDisplay = couldDisplay.get();
		if (adInfo != null) {
			boolean result = (lastBackPressedTime >= adInfo.getStartTime() * 1000)
					&& (lastBackPressedTime <= adInfo.getEndTime() * 1000);
			LogUtils.e("MainActivity : onBackMotion couldDisplay="
					+ canDisplay + ",mBackADInfo=" + adInfo + ",result="
					+ result + ",lastBackPressedTime=" + lastBackPressedTime
					+ ",StartTime=" + adInfo.getStartTime() * 1000
					+ ",endTime=" + adInfo.getEndTime() * 1000);
		}
		// The exit ad requires a chosen ad, a press inside its window and an online app. The CSJ
		// dialog is used only when this condition fails, not when the image is missing or the flag
		// is already cleared.
		if (adInfo != null && lastBackPressedTime >= adInfo.getStartTime() * 1000 && lastBackPressedTime <= adInfo.getEndTime() * 1000 && !context.getMarketApplication().isOffline()) {
			String save_dir = StorageUtils.getScreenshotPath(context, adInfo.getImgUrl(context)
					.hashCode()
					+ "");
			// The saved image must decode as a bitmap before the ad is shown.
			if (StringUtils.isEmpty(save_dir) == false && null != BitmapFactory.decodeFile(save_dir)) {
				if (canDisplay) {
					// Cleared before launching, so later back presses show nothing until the next
					// load.
					couldDisplay.set(false);
					startExitAdActivity(lastBackPressedTime, context, adInfo);
				}
			}
		} else if (MarketApplication.sCSJInited && DataPrefBranch.getInstance(context).isCSJAD_ON(8)) {
			Intent intent = new Intent(context, CSJExitADDialog.class);
			intent.putExtra("EXTRA_LASTPRESSTIME", lastBackPressedTime);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns true only when the cooperation ad was launched. The cooperation id must match, and
	 * LaunchManager must not hide the ad's launch target.
	 */
	public boolean onCooperateBackMotion(long lastBackPressedTime,
			MarketBaseActivity context,int cooId) {
		BackADInfo adInfo = mCoopBackADInfo.get();
		boolean canDisplay = couldCoopDisplay.get();
		if (adInfo != null) {
			boolean result = (lastBackPressedTime >= adInfo.getStartTime() * 1000)
					&& (lastBackPressedTime <= adInfo.getEndTime() * 1000);
			LogUtils.e("Cooperate : onBackMotion couldDisplay="
					+ canDisplay + ",mBackADInfo=" + adInfo + ",result="
					+ result + ",lastBackPressedTime=" + lastBackPressedTime
					+ ",StartTime=" + adInfo.getStartTime() * 1000
					+ ",endTime=" + adInfo.getEndTime() * 1000);
		}
		if (adInfo != null && lastBackPressedTime >= adInfo.getStartTime() * 1000 && lastBackPressedTime <= adInfo.getEndTime() * 1000 && !context.getMarketApplication().isOffline() && adInfo.getCoopId() == cooId) {
			LaunchBaseInfo launch = LaunchManager.getInstance().parseLaunch(adInfo.getLaunch());
			boolean hidden = LaunchManager.getInstance().checkBannerShouldHiden(context, launch);
			if (!hidden) {
					if(canDisplay){
						couldCoopDisplay.set(false);
						startExitAdActivity(lastBackPressedTime, context, adInfo);
						return true;
					}
			}
		} 
		return false;
	}

	private void startExitAdActivity(long lastBackPressedTime,
			MarketBaseActivity context, BackADInfo adInfo) {
		// Only limited ads count plays. The last-play time is recorded for every ad, and
		// initGroupAD uses it for the daily reset.
		if (adInfo.getDisplayFrequency() != 0) {
			int currentAdDisplayedTimes = DataPref.getInstance(context)
					.getAdPlayTimes(adInfo.getAdId());
			DataPref.getInstance(context).setAdPlayTimes(adInfo.getAdId(),
					currentAdDisplayedTimes + 1);
		}

		DataPrefBranch.getInstance(context).setAdPlayLastTime(
				adInfo.getAdId(), System.currentTimeMillis());
		LogUtils.e("onBackMotion couldDisplay startActivity");
		Intent intent = new Intent(context, ExitADActivity.class);
		intent.putExtra("EXTRA_BACKAD", adInfo);
		intent.putExtra("EXTRA_LASTPRESSTIME", lastBackPressedTime);
		// Cooperation ads (type 2) start for a result with request code 12, so the calling
		// activity receives the outcome. Other ads start without a result.
		if(adInfo.getType() == 2){
			
			context.startActivityForResult(intent,12);
		}else{
			context.startActivity(intent);
		}
	}
}
