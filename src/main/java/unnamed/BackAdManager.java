/*
 * Chooses an exit advertisement, downloads its image ahead of time, and later shows it when the
 * user presses back. tryShowAd and tryShowCooperateAd run selection on a background executor. They
 * share isShowing, so a call made while another selection is running is dropped, not queued.
 * showAdByType reads the stored ad JSON. parseAds groups the entries by level into normal and
 * cooperate maps. pickAndCacheAd then sets a current-ad reference and a ready flag for that kind.
 * onBackMotion and onCooperateBackMotion read that shared state on a key press, check the ad's
 * time window, and call displayAd, so a selection must finish before any ad can appear.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.csj.CSJExitADDialog;
import com.priravan.market.model.BackADInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.ExitADActivity;
import com.priravan.market.ui.MarketBaseActivity;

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
	/**
	 * Tags stored in displayState. ONE means the chosen level had a single eligible ad and LIST
	 * means several. NOT_RESET marks an unlimited ad (display frequency 0) and NEED_RESET marks a
	 * limited one.
	 */
	private static final int LIFE_DISPLAY_NOT_RESET_ONE = 257;
	private static final int LIFE_DISPLAY_NOT_RESET_LIST = 273;
	private static final int LIFE_DISPLAY_NEED_RESET_ONE = 4097;
	private static final int LIFE_DISPLAY_NEED_RESET_LIST = 4113;

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static BackAdManager instance;
	/**
	 * Ads keyed by AD_LEVEL: AD_TYPE 2 goes to cooperateAds and every other type goes here. Both
	 * maps are rebuilt by parseAds and filtered in place by pickAndCacheAd.
	 */
	private SparseArray<List<BackADInfo>> normalAds;
	private SparseArray<List<BackADInfo>> cooperateAds;
	/**
	 * Last pick for each kind, read on a back press. The matching AtomicBoolean says whether that
	 * ad's image was cached so it may be shown.
	 */
	private AtomicReference<BackADInfo> currentBackAd = new AtomicReference<BackADInfo>();
	private AtomicReference<BackADInfo> currentCooperateAd = new AtomicReference<BackADInfo>();
	private volatile AtomicBoolean canDisplayBackAd = new AtomicBoolean(false);
	private volatile AtomicBoolean canDisplayCooperateAd = new AtomicBoolean(false);
	private Random random = new Random();
	// 广告投放状态
	private int displayState = -1;
	/**
	 * displayState above holds one of the LIFE_DISPLAY tags, or -1 while the level being examined
	 * has no eligible ad. This flag is shared by both try methods, so a normal selection and a
	 * cooperate selection never overlap.
	 */
	private AtomicBoolean isShowing = new AtomicBoolean(false);

	private BackAdManager() {

	}

	public static synchronized BackAdManager getInstance() {
		if (instance == null) {
			instance = new BackAdManager();
		}
		return instance;
	}
	/**
	 * 解析广告数据，并按级别分组保存
	 */
	private void parseAds(final MarketBaseActivity activity, JSONArray adArray) {
		// A missing or empty array returns before the clears below, so the previous grouping stays
		// in place.
		if (adArray == null || 0 == adArray.length()) {
			return;
		}
		if (normalAds == null) {
			normalAds = new SparseArray<List<BackADInfo>>();
		}
		normalAds.clear();
		if (cooperateAds == null) {
			cooperateAds = new SparseArray<List<BackADInfo>>();
		}
		cooperateAds.clear();

		// Collects every parsed entry regardless of type, for registration under BACK_AD at the
		// end.
		List<BackADInfo> contentAdList = new ArrayList<BackADInfo>();
		for (int i = 0; i < adArray.length(); i++) {
			BackADInfo backADInfo = new BackADInfo();
			contentAdList.add(backADInfo);
			JSONObject jo = adArray.optJSONObject(i);
			// The JSON keys do not follow the setter names. AD_TEXT feeds the action URL, AD_ID
			// feeds the priority (the per-ad key for play counts and show times), and COOPERATE_ID
			// feeds the valid time, which is matched against the cooperate id during selection.
			backADInfo.setImageUrl(jo.optString("AD_URL"));
			backADInfo.setActionUrl(jo.optString("AD_TEXT"));
			backADInfo.setTitle(jo.optString("AD_BTN_TEXT"));
			backADInfo.setStartTime(jo.optLong("START"));
			backADInfo.setEndTime(jo.optLong("END"));
			backADInfo.setAdKey(jo.optString("AD_CLICK"));
			backADInfo.setPriority(jo.optLong("AD_ID"));
			backADInfo.setDisplayType(jo.optInt("DISPLAY_FREQUENCY"));// 自然数 ，0为无限
			backADInfo.setPosition(jo.optInt("AD_LEVEL"));
			backADInfo.setLocalPath(jo.optString("AD_WIFIURL"));
			backADInfo.setValidTime(jo.optLong("COOPERATE_ID"));
			backADInfo.setAdType(jo.optInt("AD_TYPE"));
			int position = backADInfo.getPosition();
			// 先将广告数据分类保存。
			long lastDisplayedTime = AppPrefs2.getInstance(activity).getLongByLongKey(
					backADInfo.getPriority());
			long currentTime = System.currentTimeMillis();
			// 如果不在周期内
			if (0 == lastDisplayedTime
					|| !DrawableUtils.isWithinPeriod(lastDisplayedTime, currentTime)) {
				// If the ad was never shown (stored time 0), or its last showing lies outside the
				// period that isWithinPeriod checks, its play count resets to 0. Frequency limits
				// therefore count per period.
				AppPrefs.getInstance(activity).setDisplayedTimes(backADInfo.getPriority(), 0);
			}
			List<BackADInfo> backAdList;
			// Files the ad under its AD_LEVEL key, creating that level's list on first use.
			if (backADInfo.getAdType() == 2) {
				backAdList = cooperateAds.get(position);
			} else {
				backAdList = normalAds.get(position);
			}
			if (backAdList == null) {
				backAdList = new ArrayList<BackADInfo>();
				if (backADInfo.getAdType() == 2) {
					cooperateAds.put(position, backAdList);
				} else {
					normalAds.put(position, backAdList);
				}
			}
			if (!backAdList.contains(backADInfo)) {
				backAdList.add(backADInfo);
			}
		}
		ProtocolRequest.registerListMeta("BACK_AD", contentAdList, new String[] { "DATA" });
	}

	/**
	 * 发送背压广告请求,联网下载
	 */
	public void tryShowAd(final MarketBaseActivity activity) {
		// The work runs off the calling thread. If another selection holds isShowing, getAndSet
		// returns true and this request is skipped.
		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				// 当前是否在显示过程中
				if (!isShowing.getAndSet(true)) {
					showAd(activity);
					isShowing.set(false);
				}
			}
		});
	}

	/**
	 * 发送合作广告请求
	 */
	public void tryShowCooperateAd(final MarketBaseActivity activity, final int cooperateId) {
		// cooperateId is passed on as adType, so only cooperate ads whose valid time equals it are
		// considered.
		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				if (!isShowing.getAndSet(true)) {
					showAdByType(activity, cooperateId);
					isShowing.set(false);
				}
			}
		});
	}

	private void showAd(final MarketBaseActivity activity) {
		// -1 selects the normal-ad path in showAdByType.
		showAdByType(activity, -1);
	}

	private void showAdByType(final MarketBaseActivity activity, final int adType) {
		// 发送请求，以解析数据
		if (AppPrefs.getInstance(activity).getBackAdTimestamp() == 0)

		{
			// A request is sent only when no back-ad timestamp is stored. Otherwise the JSON
			// already saved in prefs is reused.
			BackAdProtocol backAdProtocol = new BackAdProtocol(activity);
			backAdProtocol.send();
		}
		JSONObject json = AppPrefs.getInstance(activity).getBackAdJson();
		if (json != null) {
			Logger.logDebug("json = " + json.toString());
			JSONArray adArray = json.optJSONArray("DATA");
			// A missing or empty DATA array leaves the earlier picks and flags untouched.
			if (adArray == null || adArray.length() <= 0) {
				return;
			}
			parseAds(activity, adArray);
			ProtocolRequest.applyMetaFor("BACK_AD", json);
			// adType -1 picks only from normal ads, and any other value picks only from cooperate
			// ads with that id, so one call never updates both kinds.
			if (normalAds != null && normalAds.size() > 0 && -1 == adType) {
				pickAndCacheAd(activity, normalAds, canDisplayBackAd, currentBackAd, -1);
			}
			if (cooperateAds != null && cooperateAds.size() > 0 && -1 != adType) {
				// 挑选，并缓存图片。。以供当前用用
				pickAndCacheAd(activity, cooperateAds, canDisplayCooperateAd, currentCooperateAd,
						adType);
			}
		}

	}

	/**
	 * Walks the levels in ascending key order, because SparseArray keeps its keys sorted. Each
	 * level is filtered in place to the ads still under their play limit. The walk stops at the
	 * first level that leaves a usable pick, which goes into currentAd. The pick's image is then
	 * downloaded unless it is already cached, and couldDisplay becomes true on success. Example:
	 * level 1 holds one ad with frequency 3 and 3 recorded plays, so the filter drops it (3 < 3 is
	 * false). Level 1 is then empty, l becomes 1, and level 2 is examined.
	 */
	private void pickAndCacheAd(final MarketBaseActivity activity,
			SparseArray<List<BackADInfo>> needShowedAds, AtomicBoolean couldDisplay,
			AtomicReference<BackADInfo> currentAd, final int adSource)

	{
		// Cleared first, so a failed pick leaves nothing showable.
		couldDisplay.set(false);
		currentAd.set(null);
		final int levelLength = needShowedAds.size();
		int l = 0;
		int adPlayedTimes = 0;
		int allAdPlayedTimes = 0;
		int enableAdPlayedTimes = 0;
		int enableAdPlayedTimesSum = 0;

		do {
			// 标记只在本次循环内有效
			displayState = -1;
			final List<BackADInfo> backAdList = needShowedAds.get(needShowedAds.keyAt(l));
			List<BackADInfo> tempList = null;
			// For a cooperate id, an ad must match that id and be under its limit. Example:
			// frequency 3 with 2 plays is kept, with 3 plays it is dropped, and frequency 0 is
			// always kept.
			if (-1 != adSource) {
				tempList = new ArrayList<BackADInfo>();
				for (BackADInfo adInfo : backAdList) {
					if (adInfo.getValidTime() == adSource) {
						int adPlayedNums = AppPrefs.getInstance(activity).getShareNumberPrefs(
								adInfo.getPriority());
						if (adInfo.getDisplayType() == 0
								|| adPlayedNums < adInfo.getDisplayType()) {
							tempList.add(adInfo);
						}
					}
				}
				// The level's stored list is replaced in place, so dropped ads stay out of the map
				// until the next parseAds.
				backAdList.clear();
				backAdList.addAll(tempList);
			} else {
				tempList = new ArrayList<BackADInfo>();
				for (BackADInfo adInfo : backAdList) {
					int adPlayedNums = AppPrefs.getInstance(activity).getShareNumberPrefs(
							adInfo.getPriority());
					if (adInfo.getDisplayType() == 0 || adPlayedNums < adInfo.getDisplayType()) {
						tempList.add(adInfo);
					}
				}
				backAdList.clear();
				backAdList.addAll(tempList);
			}

			// Continue jumps to the loop test, which moves on to the next level while displayState
			// is still -1 and levels remain.
			if (backAdList == null || backAdList.size() <= 0) {
				Logger.logDebug("没有广告可以播放了！");
				currentAd.set(null);
				++l;
				// Counters are reset so values from an empty level do not leak into the loop test
				// for the next level.
				adPlayedTimes = 0;
				allAdPlayedTimes = 0;
				enableAdPlayedTimesSum = 0;
				continue;
			}
			// 如果列表中只有1个元素
			if (backAdList.size() == 1) {
				// A single ad is tagged limited unless its frequency is 0.
				displayState = LIFE_DISPLAY_NEED_RESET_ONE;
				currentAd.set(backAdList.get(0));
				adPlayedTimes = AppPrefs.getInstance(activity).getShareNumberPrefs(
						currentAd.get().getPriority());
				enableAdPlayedTimes = currentAd.get().getDisplayType();

				// 无限次广告
				if (enableAdPlayedTimes == 0) {
					displayState = LIFE_DISPLAY_NOT_RESET_ONE;
				}
				// 播放超过上限,更换level
				if (displayState == LIFE_DISPLAY_NEED_RESET_ONE
						&& adPlayedTimes >= enableAdPlayedTimes) {
					// Moving l forward lets the loop test try the next level when this ad's plays
					// have reached its limit.
					++l;
				}
				allAdPlayedTimes = 0;
				enableAdPlayedTimesSum = 0;
			} else {
				Logger.logDebug("backAdList.size =" + backAdList.size());
				displayState = LIFE_DISPLAY_NEED_RESET_LIST;
				// 所有广告播放次数之和，设置所有广告播放次数之和
				allAdPlayedTimes = enableAdPlayedTimesSum = 0;
				// Sums plays and limits across the level. Example: limits 2 and 3 with plays 1 and
				// 2 give 3 < 5, so the level still has plays left. One unlimited ad tags the whole
				// level unlimited and stops the sums early.
				for (int size = 0; size < backAdList.size(); size++) {
					currentAd.set(backAdList.get(size));
					if (currentAd.get().getDisplayType() == 0) {
						displayState = LIFE_DISPLAY_NOT_RESET_LIST;
						break;
					}
					allAdPlayedTimes += AppPrefs.getInstance(activity).getShareNumberPrefs(
							currentAd.get().getPriority());

					enableAdPlayedTimesSum += currentAd.get().getDisplayType();
				}

				// The pick is uniform among the level's eligible ads and does not depend on
				// priority.
				final int nextInt = random.nextInt(backAdList.size());
				currentAd.set(backAdList.get(nextInt));
				adPlayedTimes = AppPrefs.getInstance(activity).getShareNumberPrefs(
						currentAd.get().getPriority());
				enableAdPlayedTimes = currentAd.get().getDisplayType();
				// 当前级别数据已经全部播放
				if (displayState == LIFE_DISPLAY_NEED_RESET_LIST
						&& allAdPlayedTimes >= enableAdPlayedTimesSum) {
					++l;
				}
			}
		} while ((displayState == -1 && l < levelLength) || enableAdPlayedTimes != 0
			&& (l < levelLength && 
			// 当前级别可播放次数已用完时降级，只要一种成立即可
			(
			(displayState == LIFE_DISPLAY_NEED_RESET_ONE && adPlayedTimes >= enableAdPlayedTimes)
					|| ((displayState == LIFE_DISPLAY_NEED_RESET_LIST && allAdPlayedTimes >= enableAdPlayedTimesSum))
					|| ((displayState == LIFE_DISPLAY_NEED_RESET_LIST && adPlayedTimes >= enableAdPlayedTimes))
			)));
		// The state text is used only in the debug log below.
		String state = "";
		if (displayState == LIFE_DISPLAY_NEED_RESET_ONE) {
			state = "单条限次";
		} else if (displayState == LIFE_DISPLAY_NOT_RESET_ONE) {
			state = "单条无限次";
		} else if (displayState == LIFE_DISPLAY_NOT_RESET_LIST) {
			state = "多条无限次";
		} else if (displayState == LIFE_DISPLAY_NEED_RESET_LIST) {
			state = "多条限次";
		}

		Logger.logDebug("ad_flag=" + displayState + "," + state + "，display_frequency="
				+ enableAdPlayedTimes + ",currentAddisplayedTimes=" + adPlayedTimes
				+ ",allDisplayedTimesSum=" + allAdPlayedTimes + ",enableDisplayedTimesSum="
				+ enableAdPlayedTimesSum);

		// 当前广告不为空，并且还有可播放次数时缓存图片
		if (currentAd.get() != null
				&&
				(l != levelLength
						|| enableAdPlayedTimes == 0
						|| ((displayState != LIFE_DISPLAY_NEED_RESET_ONE || adPlayedTimes < currentAd
								.get().getDisplayType())
								&& (displayState != LIFE_DISPLAY_NEED_RESET_LIST || allAdPlayedTimes < enableAdPlayedTimesSum))))
		{
			// Reached when an ad was picked and either a level remains, the ad is unlimited, or
			// its limits are not used up. The cache name is the hash code of the image path, so
			// ads that share an image share one file.
			String imgCacheName = "" + currentAd.get().getImagePath(activity).hashCode();
			File imgFile = new File(StorageDirs.getScreenDirectory() + imgCacheName);
			// An existing file marks the ad ready without a download.
			if (imgFile.exists()) {
				// 当前广告图片已经存在
				Logger.logDebug("mBackADInfo imgFile exist ");
				couldDisplay.set(true);
			} else {
				InputStream stream = null;
				try {
					RetryHttpClient httpClient = new RetryHttpClient();
					stream = NetworkClient.getInstance(activity).downloadStream(httpClient,
							currentAd.get().getImagePath(activity), 1);
					// 下载失败
					if (stream == null) {
						couldDisplay.set(false);
					} else {

						// Buffers the whole image in memory, reading 1 KB at a time, before
						// writing it out.
						byte[] temp = new byte[1024];
						int size = 0;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while ((size = stream.read(temp)) != -1) {
							baos.write(temp, 0, size);
						}
						String pathname = StorageDirs.getScreenshotPath(activity,
								"" + currentAd.get().getImagePath(activity).hashCode());
						// Bytes go to a .tmp file that is then renamed to the path that
						// onBackMotion decodes.
						File tmpFile = new File(pathname + ".tmp");
						FileOutputStream fos = new FileOutputStream(tmpFile);
						fos.write(baos.toByteArray(), 0, baos.size());
						tmpFile.renameTo(new File(pathname));
						fos.close();
						Logger.logInfo("write back_ad image to file "
								+ currentAd.get().getImagePath(activity).hashCode());
						couldDisplay.set(true);
					}
				} catch (Exception e) {
					// Any download or write failure leaves the ad not ready. The finally block
					// closes the stream in every case.
					Logger.logException(e);
					couldDisplay.set(false);
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							Logger.logException(e);
						}
					}
				}
			}
		} else {
			// No pick, or its limits are used up: the ad is not showable.
			couldDisplay.set(false);
		}
	}

	/**
	 * 按返回键时尝试展示退出广告
	 */
	public void onBackMotion(long keyDownTime, MarketBaseActivity activity) {
		// Both values come from the last tryShowAd selection.
		BackADInfo mBackADInfo = currentBackAd.get();
		boolean couldDisplay = canDisplayBackAd.get();
		if (mBackADInfo != null) {
			// Start and end times are scaled by 1000 before the comparison, and both ends are
			// inclusive. Example: start 100 accepts a keyDownTime of 100000.
			boolean result = keyDownTime >= mBackADInfo.getStartTime() * 1000L
					&& keyDownTime <= mBackADInfo.getEndTime() * 1000L;
			Logger.logDebug("MainActivity : onBackMotion couldDisplay=" + couldDisplay
					+ ",mBackADInfo=" + mBackADInfo + ",result=" + result + ",lastBackPressedTime="
					+ keyDownTime + ",StartTime=" + mBackADInfo.getStartTime() * 1000L + ",endTime="
					+ mBackADInfo.getEndTime() * 1000L);
		}
		if (mBackADInfo != null && keyDownTime >= mBackADInfo.getStartTime() * 1000L
				&& keyDownTime <= mBackADInfo.getEndTime() * 1000L
				&& !activity.getMarketApplication().isExitAdDisabled()) {
			String imgCacheName = "" + mBackADInfo.getImagePath(activity).hashCode();
			String path = StorageDirs.getScreenshotPath(activity, imgCacheName);
			if (!StringUtils.isEmpty(path)) {
				// The cached file must decode to a bitmap. The ready flag is cleared before
				// showing, so one selection yields at most one showing.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null && couldDisplay) {
					canDisplayBackAd.set(false);
					displayAd(keyDownTime, activity, mBackADInfo);
				}
			}
		} else if (MarketApplication.csjAdEnabled
				&& AppPrefs2.getInstance(activity).hasFlag(8)) {
			// 不满足退出广告条件时，展示CSJ退出广告
			Intent intent = new Intent(activity, CSJExitADDialog.class);
			// Reached only when the first condition fails (no pick, outside the window, or exit
			// ads disabled), not when the image is missing or not ready. In that case an
			// alternative exit dialog opens if its application switch and pref flag 8 are set.
			intent.putExtra("EXTRA_LASTPRESSTIME", keyDownTime);
			activity.startActivity(intent);
		}
	}

	/**
	 * Returns true only when a cooperate ad was displayed. It returns false when there is no pick,
	 * the key press is outside the window, exit ads are disabled, the source differs, the
	 * dispatcher launched the ad key itself, or the image is not ready.
	 */
	public boolean onCooperateBackMotion(long keyDownTime, MarketBaseActivity activity,
			int adSource) {
		BackADInfo mBackADInfo = currentCooperateAd.get();
		boolean couldDisplay = canDisplayCooperateAd.get();
		if (mBackADInfo != null) {
			boolean result = keyDownTime >= mBackADInfo.getStartTime() * 1000L
					&& keyDownTime <= mBackADInfo.getEndTime() * 1000L;
			Logger.logDebug("Cooperate : onBackMotion couldDisplay=" + couldDisplay
					+ ",mBackADInfo=" + mBackADInfo + ",result=" + result + ",lastBackPressedTime="
					+ keyDownTime + ",StartTime=" + mBackADInfo.getStartTime() * 1000L + ",endTime="
					+ mBackADInfo.getEndTime() * 1000L);
		}
		if (mBackADInfo != null && keyDownTime >= mBackADInfo.getStartTime() * 1000L
				&& keyDownTime <= mBackADInfo.getEndTime() * 1000L) {
			if (activity.getMarketApplication().isExitAdDisabled()) {
				return false;
			} else {
				if (mBackADInfo.getValidTime() == adSource) {
					LaunchBaseInfo launchInfo = ActionDispatcher.getInstance().getLaunchInfo(mBackADInfo.getAdKey());
					if (ActionDispatcher.getInstance().tryLaunch(activity, launchInfo)) {

					} else {
						if (couldDisplay) {
							canDisplayCooperateAd.set(false);
							displayAd(keyDownTime, activity, mBackADInfo);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 展示广告
	 */
	private void displayAd(long keyDownTime, final MarketBaseActivity activity,
			final BackADInfo adInfo) {
		// Only limited ads count plays; example: 2 recorded plays become 3. The show time saved
		// next is the value parseAds compares to decide whether to reset the count.
		if (adInfo.getDisplayType() != 0) { // 非无限时播放数量 +1
			int adPlayedTimes = AppPrefs.getInstance(activity).getShareNumberPrefs(
					adInfo.getPriority());
			AppPrefs.getInstance(activity).setDisplayedTimes(adInfo.getPriority(),
					adPlayedTimes + 1);
		}
		// 记录本次展示时间
		AppPrefs2.getInstance(activity).setLongByLongKey(adInfo.getPriority(),
				System.currentTimeMillis());

		Logger.logDebug("onBackMotion couldDisplay startActivity");
		// Ad type 2 is started for a result with request code 12, and other types are started with
		// plain startActivity.
		Intent intent = new Intent(activity, ExitADActivity.class);
		intent.putExtra("EXTRA_BACKAD", adInfo);
		intent.putExtra("EXTRA_LASTPRESSTIME", keyDownTime);
		if (adInfo.getAdType() == 2) {
			activity.startActivityForResult(intent, 12);
		} else {
			activity.startActivity(intent);
		}
	}
}
