/*
 * Loads and displays one template banner ad from the ad SDK inside a container supplied by the
 * caller. loadBannerAd builds or reuses an AdSlot, creates the TTAdNative on first use and
 * requests one ad. On load, showExpressAd attaches the interaction and dislike callbacks before
 * render() is called. The listener's onRenderSuccess stores the rendered view. The state field
 * connects rendering with showBanner: a show request made before any view exists sets state 2, so
 * the next successful render puts the view on screen. After each display a new ad is requested.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class ExpressBannerAd {
    /**
     * Ad unit id from the last loadBannerAd call; reloadBanner reuses it together with gameName
     * and gameId, and reportEvent attaches it to every stat.
     */
    private String codeId;
    private String gameName;
    private String gameId;
    // 1 已展示，2 渲染完成后展示，3 隐藏
    private int state = 3;
    /**
     * Created once, on the first load, and shared by every later ad, so its callbacks always read
     * the current state, gameId and expressView fields.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener expressInteractionListener;
    private TTAdNative adNative;
    /**
     * Cached request slot, rebuilt only when the ad unit id changes; the size read from
     * SdkInfoAccessor is captured at build time, so a later size change has no effect while the id
     * stays the same.
     */
    private AdSlot adSlot;
    /**
     * Latest successfully rendered ad view; nothing here resets it to null, so a show attaches
     * whichever render finished last.
     */
    private View expressView;

    private Activity activity;
    private ViewGroup container;

    public ExpressBannerAd(Activity activity) {
        super();
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Repeats the last request with the stored id and game fields; called both when a show finds
     * no rendered view and right after a view is shown.
     */
    private void reloadBanner() {
        this.loadBannerAd(codeId, gameName, gameId);
    }

    public void loadBannerAd(String adId, String gameName, String gameId) {
        if (TextUtils.isEmpty(adId)) {
            GameLog.debug("gamesdk_ExpressBanner", "loadBannerAd codeId is empty");
            return;
        }
        GameLog.debug("gamesdk_ExpressBanner", "loadBannerAd ADId:" + adId);
        // Width 320 and height 0 go into the slot when SdkInfoAccessor returns no banner size.
        int width = 320;
        int height = 0;
        if (SdkInfoAccessor.getExpressBannerSize() != null) {
            width = SdkInfoAccessor.getExpressBannerSize().getWidth();
            height = SdkInfoAccessor.getExpressBannerSize().getHeight();
        }
        // On the first call adSlot is null, so the short-circuit keeps codeId.equals from running
        // while codeId is still null; after that, the slot is rebuilt only for a different id,
        // e.g. when switching from id A to id B.
        if (adSlot == null || !codeId.equals(adId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setExpressViewAcceptedSize(width, height)//期望模版广告view的size
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)//请求1条广告
                    .build();
        }
        // The fields are updated only after the slot check, because that check compares against
        // the previous id.
        codeId = adId;
        this.gameName = gameName;
        this.gameId = gameId;
        // If creation throws or returns null, this load is abandoned and adNative stays null, so
        // the next call tries creation again.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                Log.e("TAG", "context", e);
                H5GameErrorStat.report("createAdNative-模板banner", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }
        // Results arrive asynchronously; nothing is shown here, because display happens through
        // onRenderSuccess and the state field.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.debug("gamesdk_ExpressBanner", "loadExpressBannerAd  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                H5GameErrorStat.report("onError-模板banner", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is used: its callbacks are attached before render() so the
                // render result reaches the shared listener, and then it is removed from the list.
                if (!ads.isEmpty()) {
                    GameLog.debug("gamesdk_ExpressBanner", "load success express : " + ads.size());
                    showExpressAd(ads);
                    //render express ad
                    //调用render开始渲染广告
                    ads.get(0).render();
                    ads.remove(0);
                }
            }
        });
    }

    /**
     * Attaches the shared interaction listener and a new dislike callback to the first ad; a null
     * or empty list does nothing. A dislike choice empties the container but leaves state and
     * expressView as they are.
     */
    private void showExpressAd(List<TTNativeExpressAd> list) {
        if (list == null || list.isEmpty()) return;
        if (expressInteractionListener == null) {
            createInteractionListener();
        }
        TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                GameLog.debug("gamesdk_ExpressBanner", "express dislike:" + value);
                container.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        };
        if (list.size() > 0) {
            TTNativeExpressAd ad = list.get(0);
            ad.setExpressInteractionListener(expressInteractionListener);
            ad.setDislikeCallback(activity, dislikeInteractionCallback);
        }
    }

    /**
     * Builds the listener shared by all loaded ads: click and show callbacks report stats and
     * record actions for gameId, a render failure is only logged and reported, and a render
     * success stores the view.
     */
    private void createInteractionListener() {
        expressInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                reportEvent((byte) 2);
                RemoteConfig.recordAdAction(gameId, 7, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                RemoteConfig.recordAdAction(gameId, 7, 1);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportEvent((byte) 40);
                GameLog.debug("gamesdk_ExpressBanner", "express onRenderFail:" + code + ":" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The view is saved even while the banner is hidden, so a later showBanner can
                // attach it at once without waiting for a load.
                expressView = view;
                // State 2 means showBanner was called before any view existed, so that pending
                // show is completed now.
                if (state == 2) {
                    showExpressView();
                }
            }
        };
    }

    /**
     * Hides the banner through visibility only, leaving the view attached; without a container,
     * state is left unchanged.
     */
    public void hideBanner() {
        if (container!=null) {
            container.setVisibility(View.GONE);
            state = 3;
        }
    }

    /**
     * Returns false without a container; otherwise returns the result of showExpressView, which is
     * false while the first render is still pending.
     */
    public boolean showBanner() {
        if (container == null) {
            return false;
        }
        return showExpressView();
    }

    /**
     * Has three outcomes: no container sets state 3; no rendered view sets state 2 and starts a
     * load; otherwise the view replaces the container content, state becomes 1 and another ad is
     * requested.
     */
    private boolean showExpressView() {
        if (this.container == null) {
            state = 3;
            return false;
        }
        if (expressView == null) {
            state = 2;
            reloadBanner();
            return false;
        }

        try {
            state = 1;
            // Clearing the container first also detaches this same view if it was added earlier,
            // so addView does not throw because the child already has a parent.
            this.container.removeAllViews();
            this.container.addView(expressView);
            this.container.setVisibility(View.VISIBLE);
            // Requests the next ad at once; its render success overwrites expressView but puts it
            // on screen only if state is 2 at that time.
            reloadBanner();
            return true;
        } catch (Exception ex) {
            Log.e("TAG", "context", ex);
            return false;
        }
    }

    /**
     * Drops the activity, listener and TTAdNative references; container, adSlot and expressView
     * stay set.
     */
    public void release() {
        activity = null;
        expressInteractionListener = null;
        adNative = null;
    }

    /**
     * Every stat carries gameName, the current codeId and the given action; the other arguments
     * are fixed labels.
     */
    private void reportEvent(byte action) {
        AdActionStat adActionStat = new AdActionStat();
        adActionStat.report(
                gameName,
                codeId,
                "",
                action,
                "模板banner",
                gameName,
                "模板banner",
                "穿山甲");
    }
}
