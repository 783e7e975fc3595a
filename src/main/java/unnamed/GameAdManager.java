/*
 * Coordinates the ads around an H5 game: a rewarded video, a banner, and an interstitial that is
 * either a real interaction ad or a full-screen video. The constructor resolves ad unit ids from
 * the game info, falling back to SdkInfoAccessor, reads per-game switches from RemoteConfig,
 * creates the TTAdNative and builds one reward listener. Callers then pair load and show calls,
 * and most show methods start a load when nothing is ready. Rewarded videos are shared through
 * RewardVideoCache. When the replace_rewardvideo switch is on, the full-screen ad can stand in for
 * a missing rewarded video. Most entry points return early once the activity is null, destroyed or
 * finishing, and release() tears down every held ad.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

public class GameAdManager {
    /**
     * True only when X5WebHelper is initialized and the isx5showad switch is on; it lets the
     * express banner load even when show_express_banner is off, and it selects RealInteractionAd
     * over the native interaction ad.
     */
    private boolean isX5ShowAd = false;
    private Activity activity;
    private String gameName;
    private String gameId;
    private TTAdNative ttAdNative;

    private TTRewardVideoAd rewardVideoAd;
    private String rewardVideoId;
    /**
     * Built once in initAd and attached to each rewarded video that becomes current; it keeps
     * completed and barClicked flags for each playback.
     */
    private TTRewardVideoAd.RewardAdInteractionListener rewardAdListener;

    private AdShowListener showListener;
    private NativeBannerAd nativeBannerAd;
    private ExpressBannerAd expressBannerAd;
    private RealInteractionAd realInteractionAd;
    private InteractionAd interactionAd;
    private FullScreenAd fullScreenAd;
    private String interactionAdId;
    private String fullScreenAdId;

    private ViewGroup bannerContainer;
    private ViewGroup interactionContainer;

    private int interactionProbability;//插屏广告概率：100代表只使用真实插屏，0代表只使用全屏广告，其余代表随机
    /**
     * showNativeBanner and showExpressBanner enable their banner type only when equal to 1; both
     * default to 1.
     */
    private int showNativeBanner;
    private int showExpressBanner;

    public GameAdManager(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup interactionContainer) {
        initAd(activity, gameInfo, bannerContainer, interactionContainer);
    }

    /**
     * Ids and containers are stored before the activity check, so they are set even when the
     * activity is unusable; the remote switches, the TTAdNative and the reward listener are set up
     * only with a live activity.
     */
    private void initAd(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup interactionContainer) {
        this.activity = activity;

        this.gameName = gameInfo.getName();
        this.gameId = gameInfo.getGameId();

        setAdIds(gameInfo);

        this.bannerContainer = bannerContainer;
        this.interactionContainer = interactionContainer;

        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "initAd error activity is null");
            return;
        }

        // Defaults to 0 when the switch is absent, which sends every interstitial to the
        // full-screen ad.
        this.interactionProbability = RemoteConfig.get(gameId, "interaction_ad_probability", 0, int.class);

        this.showNativeBanner = RemoteConfig.get(gameId, "show_native_banner", 1, int.class);
        this.showExpressBanner = RemoteConfig.get(gameId, "show_express_banner", 1, int.class);

        isX5ShowAd = X5WebHelper.isInitialized() && RemoteConfig.get(gameId, "isx5showad", true, boolean.class);
        GameLog.info("gamesdk_TTGameAd", "initAd gameId: " + gameId + " mInteractionAdProbability: " + interactionProbability
                + " mShowNativeBanner: " + showNativeBanner + " mShowExpressBanner: " + showExpressBanner + " mIsX5ShowAD：" + isX5ShowAd);
        //创建TTAdNative对象
        try {
            // If creation fails, ttAdNative stays null; loadRewardAd then logs the problem and
            // returns without requesting.
            ttAdNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        } catch (Exception e) {
            Log.e("TAG", "context", e);
            H5GameErrorStat.report("createAdNative-游戏激励视频", 0, e.getMessage());
        }

        if (TextUtils.isEmpty(this.rewardVideoId)) {
            this.rewardVideoId = SdkInfoAccessor.getRewardVideoAdId();
        }

        // Without a rewarded id no listener is built, so setRewardVideoAd would attach a null
        // listener.
        if (TextUtils.isEmpty(this.rewardVideoId) || this.rewardAdListener != null) {
            return;
        }

        this.rewardAdListener = new TTRewardVideoAd.RewardAdInteractionListener() {

            // Reset in onAdShow so each playback starts clean; completed is set by onVideoComplete
            // or onRewardVerify and read in onAdClose.
            boolean completed = false;
            boolean barClicked = false;//是否点击了广告条

            @Override
            public void onAdShow() {
                completed = false;
                barClicked = false;
                GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd show mRewardVideoADId: " + rewardVideoId);
                reportEvent((byte) 1);
                if (null != showListener) {
                    showListener.onAdShow();
                }
                // Removes the shown ad from RewardVideoCache, which loadRewardAd checks before
                // making a new request.
                RewardVideoCache.getInstance().remove(rewardVideoAd);
            }

            @Override
            public void onAdVideoBarClick() {
                GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onAdVideoBarClick");
                // Action 5 is reported only for the first bar click of a playback, and action 2
                // for every click; e.g. three clicks give one 5 and three 2s.
                if (!barClicked) {
                    reportEvent((byte) 5);
                }
                barClicked = true;
                reportEvent((byte) 2);
                if (null != showListener) {
                    showListener.onBarClick();
                }
            }

            @Override
            public void onAdClose() {
                boolean clearTTRewardFlag = false;
                // When the activity is an H5GameActivity whose L() returns true, the first branch
                // runs: c(false) is called, action 29 is reported and onAdClose is forwarded, with
                // no completion check.
                if (GameAdManager.this.activity instanceof H5GameActivity) {
                    if (((H5GameActivity) GameAdManager.this.activity).L()) {
                        clearTTRewardFlag = true;
                    }
                }

                GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onAdClose clearTTRewardFlag: " + clearTTRewardFlag);
                if (clearTTRewardFlag) {
                    ((H5GameActivity) GameAdManager.this.activity).c(false);
                    reportEvent((byte) 29);
                    if (null != showListener) {
                        showListener.onAdClose();
                    }
                } else {
                    reportEvent((byte) 20);
                    if (null != showListener) {
                        showListener.onAdClose();
                    }
                    // If neither onVideoComplete nor onRewardVerify fired, action 27 is reported
                    // and onVideoComplete is still forwarded after onAdClose.
                    if (!completed) {
                        reportEvent((byte) 27);
                        if (null != showListener) {
                            showListener.onVideoComplete();
                        }
                    }
                }
                // Detaching the listener and clearing the field sends the next showRewardAd down
                // the fallback path until a new ad arrives; loadRewardAd requests one right away.
                if (rewardVideoAd != null) {
                    rewardVideoAd.setRewardAdInteractionListener(null);
                    rewardVideoAd = null;
                }
                loadRewardAd();
            }

            @Override
            public void onVideoComplete() {
                completed = true;
                GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoComplete");
                reportEvent((byte) 22);
                if (null != showListener) {
                    showListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError() {
                GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoError");
                reportEvent((byte) 26);
                if (null != showListener) {
                    showListener.onVideoError();
                }
            }

            @Override
            public void onRewardVerify(boolean verify, int amount, String rewardName) {
                // Verification counts as completion whatever verify says, so onAdClose skips its
                // branch for an unfinished video.
                completed = true;
                GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onRewardVerify verify: "
                        + verify + " amount: " + amount  + " name: " + rewardName);
                reportEvent((byte) 23);
            }

            @Override
            public void onSkippedVideo() {
                GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd has onSkippedVideo");
                reportEvent((byte) 25);
                if (null != showListener) {
                    showListener.onSkippedVideo();
                }
            }
        };
    }

    /**
     * For each of the three ids, the value from the game's H5 extension is used when non-empty,
     * otherwise the SdkInfoAccessor value; a null gameInfo takes all three from SdkInfoAccessor.
     */
    private void setAdIds(GameInfo gameInfo) {
        if (gameInfo == null) {
            this.rewardVideoId = SdkInfoAccessor.getRewardVideoAdId();
            this.fullScreenAdId = SdkInfoAccessor.getFullVideoAdId();
            this.interactionAdId = SdkInfoAccessor.getExpressInteractionAdId();
            return;
        }

        String rewardVideoADId = null;
        if (null != gameInfo.getH5Extend()) {
            rewardVideoADId = gameInfo.getH5Extend().getRewardVideoID();
        }
        if (TextUtils.isEmpty(rewardVideoADId)) {
            this.rewardVideoId = SdkInfoAccessor.getRewardVideoAdId();
        } else {
            this.rewardVideoId = rewardVideoADId;
        }

        String fullScreenAdID = null;
        if (null != gameInfo.getH5Extend()) {
            fullScreenAdID = gameInfo.getH5Extend().getFullVideoID();
        }
        if (TextUtils.isEmpty(fullScreenAdID)) {
            this.fullScreenAdId = SdkInfoAccessor.getFullVideoAdId();
        } else {
            this.fullScreenAdId = fullScreenAdID;
        }

        String interactionADID = null;
        if (null != gameInfo.getH5Extend()) {
            interactionADID = gameInfo.getH5Extend().getExpressInteractionID();
        }
        if (TextUtils.isEmpty(interactionADID)) {
            this.interactionAdId = SdkInfoAccessor.getExpressInteractionAdId();
        } else {
            this.interactionAdId = interactionADID;
        }
    }

    /**
     * Checks in order: a live activity, a non-empty id, a cached ad from RewardVideoCache, then a
     * network request; a cache hit becomes current without any request.
     */
    public void loadRewardAd() {
        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "loadRewardAd activity destroyed");
            return;
        }
        GameLog.debug("gamesdk_TTGameAd", "loadRewardAd mRewardVideoADId: " + rewardVideoId);
        if (TextUtils.isEmpty(rewardVideoId)) {
            // An empty id is reported as action 28 and nothing is requested.
            reportEvent((byte) 28);
            return;
        }

        // The cached ad is made current directly; onAdShow removes it from the cache once it
        // plays.
        TTRewardVideoAd ad = RewardVideoCache.getInstance().peek();
        if (null != ad) {
            GameLog.debug("gamesdk_TTGameAd", "loadRewardAd peek return");
            setRewardVideoAd(ad);
            return;
        }

        GameLog.debug("gamesdk_TTGameAd", "loadRewardAd init ad slot and mRewardVideoADId: " + rewardVideoId);
        // Apart from the code id, every slot value is fixed: reward amount 1, an empty user id and
        // an empty media extra.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardVideoId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("增加玩游戏次数")
                .setRewardAmount(1)
                .setUserID("")
                .setMediaExtra("")
                .setOrientation(1)
                .setExpressViewAcceptedSize(500, 500)
                .build();
        //请求广告
        if (ttAdNative == null) {
            GameLog.error("gamesdk_TTGameAd", "loadRewardAd init mTTAdNative is null");
            return;
        }
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.error("gamesdk_TTGameAd", "loadRewardAd onError code: " + code + " message: " + message);
                reportEvent((byte) 21);
                H5GameErrorStat.report("onError-游戏激励视频", code, message);
                try {
                    if (RemoteConfig.get("", "replace_rewardvideo", false, boolean.class)) {
                        loadFullScreenAd();
                    }
                } catch (Exception e) {
                    GameLog.error("gamesdk_TTGameAd", "loadRewardAd onError exception: " + e.getMessage());
                }
            }

            @Override
            public void onRewardVideoCached() {
                GameLog.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                GameLog.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoAdLoad");
                // A loaded ad goes into the shared cache and becomes current, replacing any ad
                // that was already set.
                RewardVideoCache.getInstance().put(rewardVideoAd);
                setRewardVideoAd(rewardVideoAd);
            }
        });

    }

    /**
     * Every ad that becomes current gets the shared rewardAdListener.
     */
    private void setRewardVideoAd(TTRewardVideoAd ad) {
        this.rewardVideoAd = ad;
        this.rewardVideoAd.setRewardAdInteractionListener(this.rewardAdListener);
    }

    /**
     * 显示激励广告
     * @param showListener 激励视频播放状态监听
     * @return true 广告展示 false 没有广告
     */
    public boolean showRewardAd(AdShowListener showListener) {
        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "showTTRewardAd activity destroyed");
            return false;
        }

        // The listener is stored before either path, so the rewarded callbacks and the full-screen
        // forwarding wrapper both reach it.
        this.showListener = showListener;
        if (showListener != null) {
            showListener.setAdTitle("穿山甲");
        }
        // A ready ad returns true as soon as display is requested; the outcome arrives later
        // through rewardAdListener.
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity);
            return true;
        } else {
            // 如果开启了替换开关,那么全屏广告可以作为激励视频的备用
            boolean replaceRewardADSwitch = RemoteConfig.get("", "replace_rewardvideo", false, boolean.class);
            boolean showFullScreenAdRes = false;
            if (replaceRewardADSwitch) {
                // The wrapper forwards each event to the stored showListener, read when the event
                // fires, and only keeps its own title.
                showFullScreenAdRes = showFullScreenAd(true, new AdShowListener() {
                    String adTitle;

                    @Override
                    public void setAdTitle(String adTitle) {
                        this.adTitle = adTitle;
                    }

                    @Override
                    public void onAdClose() {
                        if (null != GameAdManager.this.showListener) {
                            GameAdManager.this.showListener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (null != GameAdManager.this.showListener) {
                            GameAdManager.this.showListener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (null != GameAdManager.this.showListener) {
                            GameAdManager.this.showListener.onAdShow();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        if (null != GameAdManager.this.showListener) {
                            GameAdManager.this.showListener.onVideoError();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (null != GameAdManager.this.showListener) {
                            GameAdManager.this.showListener.onSkippedVideo();
                        }
                    }

                    @Override
                    public void onBarClick() {
                        if (null != GameAdManager.this.showListener) {
                            GameAdManager.this.showListener.onBarClick();
                        }
                    }
                });
            }
            GameLog.info("gamesdk_TTGameAd", "showTTRewardAd replaceRewardADSwitch: " + replaceRewardADSwitch
                    + " showFullScreenAdRes: " + showFullScreenAdRes);

            reportEvent((byte) 4);
            loadRewardAd();
            return showFullScreenAdRes;
        }
    }

    public void loadBannerAd() {
        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "loadBannerAd activity destroyed");
            return;
        }

        String expressBannerAdID = SdkInfoAccessor.getExpressBannerAdId();
        // The express banner is used when its id exists and either show_express_banner is 1 or X5
        // display is on; only otherwise is the native banner tried. A banner object, once created,
        // is reused for later loads.
        if (!TextUtils.isEmpty(expressBannerAdID) && (showExpressBanner == 1 || isX5ShowAd)) {
            if (null == expressBannerAd) {
                expressBannerAd = new ExpressBannerAd(activity);
                expressBannerAd.setContainer(bannerContainer);
            }
            expressBannerAd.loadBannerAd(expressBannerAdID, gameName, gameId);
            return;
        }
        String nativeBannerAdID = SdkInfoAccessor.getNativeBannerAdId();
        if (!TextUtils.isEmpty(nativeBannerAdID) && showNativeBanner == 1) {
            if (null == nativeBannerAd) {
                nativeBannerAd = new NativeBannerAd();
                nativeBannerAd.setContainer(bannerContainer);
            }
            nativeBannerAd.loadBannerAd(nativeBannerAdID, gameName, gameId);
        }
    }

    public boolean showBannerAd() {
        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "showBannerAd activity destroyed");
            return false;
        }
        // Only the first banner object that exists is used; with neither, a load starts and false
        // is returned, so a later call can show.
        if (expressBannerAd != null) {
            return expressBannerAd.showBanner();
        } else if (nativeBannerAd != null) {
            return nativeBannerAd.showBanner();
        } else {
            loadBannerAd();
            return false;
        }
    }

    /**
     * With no banner object, the container itself is hidden.
     */
    public void hideBannerAd() {
        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "hideBannerAd activity destroyed");
            return;
        }
        if (expressBannerAd != null) {
            expressBannerAd.hideBanner();
        } else if (nativeBannerAd != null) {
            nativeBannerAd.hideBanner();
        } else if (null != bannerContainer) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A probability of 100 or more preloads only the real interstitial, 0 or less only the
     * full-screen ad, and any value between preloads both so either can be shown.
     */
    public void loadInteractionAdByProbability() {
        if (interactionProbability >= 100) {
            loadRealInteractionAd();
        } else if (interactionProbability <= 0) {
            loadFullScreenAd();
        } else {
            loadRealInteractionAd();
            loadFullScreenAd();
        }
    }

    public boolean showInteractionAdByProbability() {
        if (interactionProbability >= 100) {
            return showRealInteractionAd();
        } else if (interactionProbability <= 0) {
            return showDefaultFullScreenAd();
        } else {
            // A draw at or below the probability tries the real interstitial first; e.g. with
            // probability 30, a draw of 30 or less takes that branch. The other type is tried if
            // the first one fails.
            if (RandomUtil.randomInt(100) <= interactionProbability) {
                boolean ret = showRealInteractionAd();
                if (!ret) {
                    ret = showDefaultFullScreenAd();
                }
                return ret;
            } else {
                boolean ret = showDefaultFullScreenAd();
                if (!ret) {
                    ret = showRealInteractionAd();
                }
                return ret;
            }
        }
    }

    /**
     * Returns whether a load was started. With an interaction id and X5 display on,
     * RealInteractionAd is used; otherwise the native interaction ad needs interactionContainer
     * and a native id, and false means neither is available.
     */
    private boolean loadRealInteractionAd() {
        GameLog.debug("gamesdk_TTGameAd", "loadInteractionAd");

        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "loadRealInteractionAd activity destroyed");
            return false;
        }

        boolean isLoadTrulyInteractionAd;
        if (!TextUtils.isEmpty(interactionAdId) && isX5ShowAd) {
            if (realInteractionAd == null) {
                realInteractionAd = new RealInteractionAd(activity);
            }
            realInteractionAd.loadAd(interactionAdId, gameName, gameId);
            isLoadTrulyInteractionAd = true;
        } else {
            if (interactionContainer == null) {
                GameLog.info("gamesdk_TTGameAd", "loadInteractionAd error mInteractionAdContainer is null");
                return false;
            }
            String nativeInteractionAdID = SdkInfoAccessor.getNativeInteractionAdId();
            if (TextUtils.isEmpty(nativeInteractionAdID)) {
                isLoadTrulyInteractionAd = false;
            } else {
                if (interactionAd == null) {
                    interactionAd = new InteractionAd(interactionContainer);
                }
                // An exception from the load is only logged, and the load still counts as started.
                try {
                    interactionAd.loadAd(nativeInteractionAdID, gameName, gameId);
                } catch (Exception e) {
                    Log.e("TAG", "context", e);
                }
                isLoadTrulyInteractionAd = true;
            }
        }
        return isLoadTrulyInteractionAd;
    }

    /**
     * RealInteractionAd takes priority and counts as shown once show() is called; with neither
     * object present, a load starts and false is returned.
     */
    private boolean showRealInteractionAd() {
        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "showRealInteractionAd activity destroyed");
            return false;
        }

        boolean showRes = false;
        if (realInteractionAd != null) {
            realInteractionAd.show();
            showRes = true;
        } else if (interactionAd != null) {
            showRes = interactionAd.showAd(activity);
        } else {
            GameLog.info("gamesdk_TTGameAd", "showTrulyInteractionAd fail to reload InteractionAd");
            loadRealInteractionAd();
        }
        return showRes;
    }

    /**
     * Checks only the native interaction ad; RealInteractionAd is not considered here.
     */
    public boolean isInteractionAdReady() {
        return interactionAd != null && interactionAd.isReady();
    }

    /**
     * Creates FullScreenAd once and reuses it afterwards; nothing is loaded when the activity is
     * dead or the full-screen id is empty.
     */
    private void loadFullScreenAd() {
        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "loadFullScreenAD activity destroyed");
            return;
        }

        if (TextUtils.isEmpty(fullScreenAdId)) {
            GameLog.info("gamesdk_TTGameAd", "loadFullScreenAD fullScreenAdID is null");
            return;
        }

        if (null == fullScreenAd) {
            fullScreenAd = new FullScreenAd(activity);
        }
        fullScreenAd.loadAd(fullScreenAdId, gameName, gameId);
    }

    private boolean showDefaultFullScreenAd() {
        return showFullScreenAd(false, null);
    }

    /**
     * Passes isReward and the listener to FullScreenAd.show; without a FullScreenAd, one is loaded
     * and false is returned so a later call can succeed.
     */
    private boolean showFullScreenAd(boolean isReward, AdShowListener showListener) {
        if (this.activity == null || this.activity.isDestroyed() || this.activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "showFullScreenAD activity destroyed");
            return false;
        }

        boolean showRes = false;
        if (fullScreenAd != null) {
            showRes = fullScreenAd.show(isReward, showListener);
            GameLog.info("gamesdk_TTGameAd", "showFullScreenAD showRes: " + showRes);
        } else {
            GameLog.info("gamesdk_TTGameAd", "showFullScreenAD fail to reload fullScreeAd");
            loadFullScreenAd();
        }
        return showRes;
    }

    /**
     * Every stat, including those from the shared rewarded listener, carries gameName,
     * rewardVideoId and the given action along with fixed labels.
     */
    private void reportEvent(byte action) {
        AdActionStat adActionStat = new AdActionStat();
        adActionStat.report(
                gameName,
                rewardVideoId,
                "",
                action,
                "游戏激励视频",
                gameName,
                "激励视频",
                "穿山甲");
    }

    /**
     * Clearing the activity first makes every later guarded call return early; each held ad is
     * released and its field set to null, so a second release does no more.
     */
    public void release() {
        activity = null;
        ttAdNative = null;
        this.rewardAdListener = null;
        if (this.rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
            this.rewardVideoAd = null;
        }
        if (fullScreenAd != null) {
            fullScreenAd.release();
            fullScreenAd = null;
        }
        if (expressBannerAd != null) {
            expressBannerAd.release();
            expressBannerAd = null;
        }
        if (realInteractionAd != null) {
            realInteractionAd.release();
            realInteractionAd = null;
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.release();
            nativeBannerAd = null;
        }
        if (interactionAd != null) {
            interactionAd.release();
            interactionAd = null;
        }
    }
}
