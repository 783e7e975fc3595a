/*
 * Singleton that loads native feed ads three per request and assigns them to list positions in the
 * order positions first ask. Positions, listeners and shown flags are parallel lists indexed
 * alongside the ads list, so the n-th new position receives the n-th ad. showAd delivers at once
 * when its ad exists and otherwise starts loadAd if no request is pending. Each load appends ads,
 * feeds waiting listeners through dispatchAds and loads again while too few ads exist. Errors and
 * empty results retry once; destroyAd clears the lists but keeps the singleton.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

public class FeedAdManager {
  public interface FeedAdListener {
    void onAdReady(TTFeedAd feedAd);
  }

  private static volatile FeedAdManager instance;

  public static FeedAdManager getInstance() {
    if (instance == null) {
      synchronized (FeedAdManager.class) {
        if (instance == null) {
          instance = new FeedAdManager();
        }
      }
    }
    return instance;
  }

  private FeedAdManager() {
  }

  /**
   * Parallel to positions, listeners and shownFlags by index, and only appended to, so delivered
   * ads keep their slot.
   */
  private List<TTFeedAd> ads = new ArrayList<>();
  private List<FeedAdListener> listeners = new ArrayList<>();
  private List<Integer> positions = new ArrayList<>();
  private List<Boolean> shownFlags = new ArrayList<>();
  private AdSlot adSlot;
  private TTAdNative adNative;
  /**
   * Minimum number of loaded ads dispatchAds aims for.
   */
  private int needCount;
  private String codeId;
  private boolean loading = false;
  /**
   * Limits consecutive retries to one; reset on success or after the retry is used.
   */
  private int retryCount = 0;

  public void setNeedCount(int needCount) {
    this.needCount = needCount;
    loadAd();
  }

  public void loadAd() {
    // Cleared before any early return, so an aborted attempt never blocks later requests.
    loading = false;

    boolean gameListAdSwitch = CloudConfig.get("", "game_list_ad_switch", true, boolean.class);
    if (!gameListAdSwitch) {
      GameLog.info("gamesdk_ttListFeedAdM", "loadAd gameListAdSwitch is false");
      return;
    }

    codeId = AdConfig.getGameListFeedId();
    if (TextUtils.isEmpty(codeId)) {
      GameLog.info("gamesdk_ttListFeedAdM", "loadAd gameListFeedId is empty");
      return;
    }

    //创建信息流广告请求参数AdSlot
    if (adSlot == null) {
      // Besides code id and image size the slot carries a reward name, a reward amount and a fixed
      // user id. It is built once and reused until destroyAd nulls it.
      adSlot = new AdSlot.Builder()
          .setCodeId(codeId)
          .setSupportDeepLink(true)
          .setImageAcceptedSize(600, 150)
          .setRewardName("金币") //奖励的名称
          .setRewardAmount(3)  //奖励的数量
          .setAdCount(3) //请求广告数量
          .setUserID("user123")
          .build();
    }

    if (adNative == null) {
      try {
        adNative = TTAdSdk.getAdManager().createAdNative(SdkConfig.getContext());
      } catch (Exception e) {
        Log.e("gamesdk_ttListFeedAdM", "context", e);
        H5GameErrorStat.report("createAdNative-游戏列表信息流", 0, e.getMessage());
      }
      // Leaves loading false, so a later call can retry creating the loader.
      if (adNative == null) {
        return;
      }
    }

    //请求广告，调用feed广告异步请求接口
    loading = true;
    GameLog.info("gamesdk_ttListFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needCount);
    adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
      @Override
      public void onError(int code, String message) {
        loading = false;
        GameLog.error("gamesdk_ttListFeedAdM", "loadAd onError" + "mTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
        // 只重试一次，避免死循环
        if (retryCount < 1 && ads.size() < listeners.size()) {
          retryCount++;
          loadAd();
        } else {
          retryCount = 0;
          reportError((byte) 21);
          H5GameErrorStat.report("onError-游戏列表信息流", code, message);
        }
      }

      @Override
      public void onFeedAdLoad(List<TTFeedAd> tmpAds) {
        loading = false;
        if (tmpAds == null || tmpAds.size() == 0) {
          GameLog.info("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad empty ad");
          // An empty result starts another request once, like onError.
          if (retryCount < 1) {
            retryCount++;
            loadAd();
          } else {
            retryCount = 0;
          }
          return;
        }
        retryCount = 0;

        // Appending never disturbs indices already paired with positions.
        ads.addAll(tmpAds);
        GameLog.info("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad size: " + tmpAds.size() + " total: " + ads.size());
        dispatchAds();
      }
    });
  }

  //启动广告对应的位置
  public void showAd(int position, FeedAdListener feedAdListener) {
    if (feedAdListener == null) {
      return;
    }
    // A registered position is served the same paired ad again, whether or not it was shown
    // before.
    int index = positions.indexOf(position);
    if (index > -1) {
      GameLog.debug("gamesdk_ttListFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
      if (ads.size() > index) {
        feedAdListener.onAdReady(ads.get(index));
        shownFlags.set(index, true);
      } else {
        // 未在加载时才重新请求
        if (!loading) {
          loadAd();
        }
      }
    } else {
      positions.add(position);
      listeners.add(feedAdListener);
      shownFlags.add(false);

      // Equals the count of positions registered before this one, since it was just added at the
      // end.
      int newIndex = positions.indexOf(position);
      GameLog.debug("gamesdk_ttListFeedAdM", "showAd position: " + position + " newIndex: " + newIndex + " size: " + ads.size());
      if (ads.size() > newIndex) {
        feedAdListener.onAdReady(ads.get(newIndex));
        shownFlags.set(newIndex, true);
      } else {
        // 未在加载时才重新请求
        if (!loading) {
          loadAd();
        }
      }
    }
  }

  /**
   * With 4 ads and 2 listeners, indices 0 and 1 get unshown ads and the loop breaks at 2; loading
   * continues if 4 is below needCount.
   */
  private void dispatchAds() {
    int son = ads.size();
    int mon = listeners.size();
    if (mon > 0) {
      // 刷新已有的广告
      for (int i = 0; i < son; i++) {
        if (i < mon && i < son) {
          if (!shownFlags.get(i)) {
            GameLog.debug("gamesdk_ttListFeedAdM", "updateAd position: " + positions.get(i) + " size: " + son);
            listeners.get(i).onAdReady(ads.get(i));
            shownFlags.set(i, true);
          }
        } else {
          break;
        }
      }
    }
    // Keeps loading after each success until enough ads exist for both needCount and the waiting
    // positions.
    if (son < needCount || son < mon) {
      loadAd();
    }
  }

  public void destroyAd() {
    GameLog.debug("gamesdk_ttListFeedAdM", "destroyAd");
    ads.clear();
    listeners.clear();
    positions.clear();
    shownFlags.clear();
    // Unlike clearing the singleton, the same object stays in use; the next loadAd rebuilds the
    // slot and loader on it.
    adSlot = null;
    adNative = null;
  }

  /**
   * Reports an ad action stat with the current codeId and the given error code.
   */
  private void reportError(byte errorCode) {
    new AdActionStat().report(
        "",
        codeId,
        "",
        errorCode,
        "游戏列表信息流",
        "游戏列表信息流",
        "信息流",
        "穿山甲"
    );
  }
}
