/*
 * Acts as the process-wide entry point that picks between the template ad and the native ad, then
 * forwards load, show and dismiss to it. loadAd and showAd both first drop every ad instance when
 * member info reports VIP. They also stop when the remote end-of-game feed switch is off. A
 * non-empty build tag selects ExpressFeedAd, and only when it is empty is the SDK version string
 * tried for NativeFeedAd.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.cmcm.cmgame.membership.bean.MemberInfoRes;

public class FeedAdManager2 {
    private static final String TAG = "gamesdk_ttFeedAdM";

    private volatile static FeedAdManager2 instance;
    private NativeFeedAd nativeFeedAd;
    private ExpressFeedAd expressFeedAd;

    /**
     * Uses double-checked locking on the class; the volatile field keeps another thread from
     * seeing a partly constructed instance.
     */
    public static FeedAdManager2 getInstance() {
        if (instance == null) {
            synchronized (FeedAdManager2.class) {
                if (instance == null) {
                    instance = new FeedAdManager2();
                }
            }
        }
        return instance;
    }

    private FeedAdManager2() {

    }

    /**
     * Preloads without showing, reusing an existing instance so its cached slot and views survive.
     */
    public void loadAd() {
        MemberInfoRes res = MemberInfoManager.getMemberInfo();
        if (res != null && res.isVip()) {
            expressFeedAd = null;
            nativeFeedAd = null;
            Log.i(TAG, "loadAd Vip member not load ad");
            return;
        }
        boolean feedADSwitch = RemoteConfig.getConfig("", "game_end_feed_ad_switch", true, boolean.class);
        if (!feedADSwitch) {
            GameLog.warn(TAG, "loadAd switch is off");
            return;
        }
        String codeId = SdkInfoAccessor.getBuildTag();
        if (!TextUtils.isEmpty(codeId)) {
            if (expressFeedAd == null) {
                expressFeedAd = new ExpressFeedAd(codeId);
            }
            expressFeedAd.preloadAd();
            return;
        }

        codeId = SdkInfoAccessor.getSdkVersion();
        if (!TextUtils.isEmpty(codeId)) {
            if (nativeFeedAd == null) {
                nativeFeedAd = new NativeFeedAd(codeId);
            }
            nativeFeedAd.preloadAd();
        }
    }

    /**
     * Returns true as soon as a new instance starts loading, before any ad is on screen, while an
     * existing instance answers with its own showAd result. An existing ExpressFeedAd is always
     * used first, so NativeFeedAd is reached only while none exists.
     */
    public boolean showAd(ViewGroup container, String scene, String reportTag) {
        MemberInfoRes res = MemberInfoManager.getMemberInfo();
        if (res != null && res.isVip()) {
            expressFeedAd = null;
            nativeFeedAd = null;
            Log.i(TAG, "loadAd Vip member not show ad");
            return false;
        }
        boolean feedADSwitch = RemoteConfig.getConfig("", "game_end_feed_ad_switch", true, boolean.class);
        if (!feedADSwitch) {
            GameLog.warn(TAG, "showAd switch is off");
            return false;
        }

        if (expressFeedAd != null) {
            return expressFeedAd.showAd(container, scene, reportTag);
        }

        String codeId = SdkInfoAccessor.getBuildTag();
        if (!TextUtils.isEmpty(codeId)) {
            expressFeedAd = new ExpressFeedAd(codeId);
            expressFeedAd.loadAndShowAd(container, scene, reportTag);
            return true;
        }

        if (null != nativeFeedAd) {
            return nativeFeedAd.showAd(container, scene, reportTag);
        }

        codeId = SdkInfoAccessor.getSdkVersion();
        if (!TextUtils.isEmpty(codeId)) {
            nativeFeedAd = new NativeFeedAd(codeId);
            nativeFeedAd.loadAndShowAd(container, scene, reportTag);
            return true;
        }
        return false;
    }

    /**
     * Forwards to each instance that exists.
     */
    public void dismissAd() {
        if (null != expressFeedAd) {
            expressFeedAd.dismissAd();
        }

        if (null != nativeFeedAd) {
            nativeFeedAd.dismissAd();
        }
    }
}
