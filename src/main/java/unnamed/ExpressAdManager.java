/*
 * Singleton that loads template feed ads three per request and hands them out by list position.
 * showAd registers each new position with its listener in three parallel lists, so the i-th
 * registered position gets the i-th loaded ad. If that ad is not loaded yet, loadAd starts unless
 * a request is in flight. Each successful load appends to ads and calls dispatchAds, which
 * delivers ads to waiting listeners and asks for more while ads number fewer than needCount or the
 * registered positions. Failures and empty results retry once before the counter resets; destroyAd
 * clears everything and drops the singleton.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdManager {
  public interface ExpressAdListener {
    void onAdReady(TTNativeExpressAd expressAd);
  }

  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  private static volatile ExpressAdManager instance;

  public static ExpressAdManager getInstance() {
    if (instance == null) {
      synchronized (ExpressAdManager.class) {
        if (instance == null) {
          instance = new ExpressAdManager();
        }
      }
    }
    return instance;
  }

  private ExpressAdManager() {
  }

  /**
   * Index i of ads pairs with index i of positions, listeners and shownFlags; ads is only appended
   * to, so an ad's index never changes until destroyAd.
   */
  private List<TTNativeExpressAd> ads = new ArrayList<>();
  private List<ExpressAdListener> listeners = new ArrayList<>();
  private List<Integer> positions = new ArrayList<>();
  /**
   * Marks which paired ads have already been delivered, so dispatchAds does not hand the same ad
   * to a listener twice.
   */
  private List<Boolean> shownFlags = new ArrayList<>();
  private AdSlot adSlot;
  private TTAdNative adNative;
  /**
   * Target count of loaded ads; dispatchAds keeps calling loadAd while fewer are loaded.
   */
  private int needCount;
  private String codeId;
  private boolean loading = false;
  /**
   * Allows one retry after an error or empty result; reset to 0 on success or once that retry is
   * used.
   */
  private int retryCount = 0;

  public void setNeedCount(int needCount) {
    this.needCount = needCount;
    loadAd();
  }

  public void loadAd() {
    // Cleared first so that every early return below leaves no request marked in flight, letting
    // showAd trigger a new attempt later.
    loading = false;

    boolean gameListAdSwitch = CloudConfig.get("", "game_list_ad_switch", true, boolean.class);
    if (!gameListAdSwitch) {
      GameLog.info("gamesdk_expressFeedAdM", "loadAd gameListAdSwitch is false");
      return;
    }

    codeId = AdConfig.getGameListExpressFeedId();
    if (TextUtils.isEmpty(codeId)) {
      GameLog.info("gamesdk_expressFeedAdM", "loadAd gameListFeedId is empty");
      return;
    }

    //创建信息流广告请求参数AdSlot
    if (adSlot == null) {
      // Width is the screen width minus 30, or 330 if that is not positive; for a 1080-wide screen
      // that gives 1050 with height 0. A configured express view size replaces both values.
      float screenWidth = ScreenUtils.getScreenWidth(SdkConfig.getContext()) - 30;
      float adWidth = screenWidth > 0 ? (float) screenWidth : 330F;
      float adHeight = 0F;
      if (AdConfig.getExpressViewSize() != null) {
        adHeight = AdConfig.getExpressViewSize().getHeight();
        adWidth = AdConfig.getExpressViewSize().getWidth();
      }
      // Built only once and reused; a later change to codeId does not reach this slot until
      // destroyAd clears it.
      adSlot = new AdSlot.Builder()
          .setCodeId(codeId)
          .setSupportDeepLink(true)
          .setExpressViewAcceptedSize(adWidth, adHeight)
          .setImageAcceptedSize(600, 150)
          .setAdCount(3) //请求广告数量
          .build();
    }

    if (adNative == null) {
      try {
        adNative = TTAdSdk.getAdManager().createAdNative(SdkConfig.getContext());
      } catch (Exception e) {
        Log.e("gamesdk_expressFeedAdM", "loadAd ", e);
        H5GameErrorStat.report("createAdNative-游戏列表信息流", 0, e.getMessage());
      }
      // Returns without setting loading, so a later showAd or dispatchAds call can try to create
      // the loader again.
      if (adNative == null) {
        return;
      }
    }

    //请求广告，调用feed广告异步请求接口
    loading = true;
    GameLog.info("gamesdk_expressFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needCount);
    adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        loading = false;
        GameLog.error("gamesdk_expressFeedAdM", "loadAd onError " + "mTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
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
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> expressAdList) {
        loading = false;
        if (expressAdList == null || expressAdList.size() == 0) {
          GameLog.info("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad empty ad");
          // An empty result starts another request at most once in a row.
          if (retryCount < 1) {
            retryCount++;
            loadAd();
          } else {
            retryCount = 0;
          }
          return;
        }
        retryCount = 0;
        // Appending keeps already delivered ads at their indices, so positions keep their pairing.
        ads.addAll(expressAdList);
        GameLog.info("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad size: " + expressAdList.size() + " total: " + ads.size());
        dispatchAds();
      }
    });
  }

  //启动广告对应的位置
  public void showAd(int position, ExpressAdListener expressAdListener) {
    if (expressAdListener == null) {
      return;
    }
    // A known position gets its paired ad again even if it was shown before, which lets a rebound
    // view show the same ad.
    int index = positions.indexOf(position);
    if (index > -1) {
      GameLog.debug("gamesdk_expressFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
      if (ads.size() > index) {
        expressAdListener.onAdReady(ads.get(index));
        shownFlags.set(index, true);
      } else {
        // 未在加载时才重新请求
        if (!loading) {
          loadAd();
        }
      }
    } else {
      positions.add(position);
      listeners.add(expressAdListener);
      shownFlags.add(false);

      // The position was absent, so this is the last index, equal to the number of positions
      // registered before it.
      int newIndex = positions.indexOf(position);
      GameLog.debug("gamesdk_expressFeedAdM", "showAd position: " + position + " newIndex: " + newIndex + " size: " + ads.size());
      if (ads.size() > newIndex) {
        expressAdListener.onAdReady(ads.get(newIndex));
        shownFlags.set(newIndex, true);
      } else {
        // 未在加载时才重新请求
        if (!loading) {
          loadAd();
        }
      }
    }
  }

  private void dispatchAds() {
    int son = ads.size();
    int mon = listeners.size();
    if (mon > 0) {
      // 刷新已有的广告
      for (int i = 0; i < son; i++) {
        // Delivery stops at the smaller of the two counts: with 3 ads and 5 listeners, indices 0
        // to 2 get their ads if not yet shown, and since 3 < 5 another load follows.
        if (i < mon && i < son) {
          if (!shownFlags.get(i)) {
            GameLog.debug("gamesdk_expressFeedAdM", "updateAd position: " + positions.get(i) + " size: " + son);
            listeners.get(i).onAdReady(ads.get(i));
            shownFlags.set(i, true);
          }
        } else {
          break;
        }
      }
    }
    // Runs after each successful load, so loading repeats until both the target count and the
    // waiting positions are covered or a request comes back empty or failed.
    if (son < needCount || son < mon) {
      loadAd();
    }
  }

  public void destroyAd() {
    GameLog.debug("gamesdk_expressFeedAdM", "destroyAd");
    ads.clear();
    listeners.clear();
    positions.clear();
    shownFlags.clear();
    adSlot = null;
    adNative = null;
    // The next getInstance builds a fresh manager; any caller still holding the old reference
    // keeps an emptied object.
    instance = null;
  }

  /**
   * Sends an ad action stat carrying the current codeId and the given error code.
   */
  private void reportError(byte errorCode) {
    new AdActionStat().report(
        "",
        codeId,
        "",
        errorCode,
        "游戏列表信息流",
        "游戏列表信息流",
        "模板信息流",
        "穿山甲"
    );
  }
}
