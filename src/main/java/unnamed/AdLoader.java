/*
 * One link in an ad fallback chain. load runs the subclass's loadAd unless the position id is
 * empty, and subclasses report back through the inner Callback. A failure calls loadNext, which
 * loads the next link or, at the end of the chain, posts onFailed to the caller's listener on the
 * main thread. show plays this ad if it loaded and otherwise forwards to the next link. Callback
 * also keeps the state flags, passes events on to the listener and sends action and stat reports.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 广告加载器
 */
public abstract class AdLoader {

    // 代表下一个广告位
    private AdLoader nextLoader;
    protected AdConfig config;
    protected String posId;
    protected String adType;
    /**
     * Set only by Callback.onLoaded; show reads it to decide between playing this ad and passing
     * to the next link.
     */
    private boolean loadSuccess;
    private boolean shown;
    private boolean clicked;
    private boolean dismissed;
    /**
     * Set by destroy; once it is true, loadNext neither advances the chain nor reports the final
     * failure.
     */
    private boolean destroyed;
    protected Activity activity;
    protected Context appContext;
    protected Callback callback;
    protected AdPlacement placement;
    protected AdSourceConfig source;

    public AdLoader(@NonNull Activity activity, @NonNull AdConfig config,
                    AdSourceConfig source, @Nullable AdLoadCallback listener,
                    @Nullable AdPlacement placement) {
        this.activity = activity;
        this.appContext = activity.getApplication();
        this.callback = new Callback(listener);
        this.placement = placement;
        this.source = source;
        this.posId = config.getPosId();
        this.adType = config.getAdType();
        this.config = config;
    }

    public void setNextLoader(AdLoader loader) {
        this.nextLoader = loader;
    }

    /**
     * 加载逻辑
     */
    public void load() {
        // A config without a position id counts as a failed link and never reaches loadAd.
        if (TextUtils.isEmpty(posId)) {
            loadNext();
            return;
        }
        loadAd();
    }

    /**
     * 加载失败会调用该方法
     */
    protected void loadNext() {
        if (destroyed) { // 已经销毁就不处理了
            return;
        }
        if (nextLoader != null) {
            nextLoader.load();
        } else { // 不存在的时候要告诉调用者加载失败
            // The final failure is posted to the main thread, so the listener's onFailed runs
            // there, with eventId "loadNext" and error code 0.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && callback.listener != null) {
                        callback.listener.onFailed("loadNext", 0,
                                "所有广告都加载失败了");
                    }
                }
            });
        }
    }

    /**
     * 显示广告
     */
    public void show() {
        if (loadSuccess) {
            showAd();
        } else {
            showNext();
        }
    }

    /**
     * 当前广告显示不出来了，交给下一个处理
     */
    private void showNext() {
        // At the end of the chain nothing is shown and no callback fires.
        if (nextLoader != null) {
            nextLoader.show();
        }
    }

    /**
     * The recursion marks every later link destroyed as well; callback, config and appContext are
     * left in place.
     */
    public void destroy() {
        destroyed = true;
        activity = null;
        if (nextLoader != null) {
            nextLoader.destroy();
        }
        nextLoader = null;
        placement = null;
    }

    public class Callback implements AdLoadCallback {

        AdLoadCallback listener;

        Callback(AdLoadCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onLoaded() {
            loadSuccess = true;
            // Exceptions from the outer listener are swallowed, and loadSuccess is already set
            // before the call.
            try {
                if (listener != null) {
                    listener.onLoaded();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailed(String eventId, int errorCode, String message) {
            // Advances the chain first, then records event 21 and sends the failure to
            // H5GameErrorStat under this config's tag. The outer listener's onFailed is called
            // only once the whole chain has run out.
            loadNext();
            reportErrorEvent();
            reportFailure(eventId, errorCode, message);
        }

        @Override
        public void onClicked() {
            if (listener != null) {
                listener.onClicked();
            }
            // The listener hears every click, but event 2 and stat 2 are sent only for the first
            // one.
            if (!clicked) {
                reportClickEvent();
                reportStat(2);
            }
            clicked = true;
        }

        @Override
        public void onShown() {
            // Drops repeated show callbacks, so the listener, event 1 and stat 1 each fire once
            // per loader.
            if (shown) {
                return;
            }
            if (listener != null) {
                listener.onShown();
            }
            reportShowEvent();
            reportStat(1);
            shown = true;
        }

        @Override
        public void onDismissed() {
            dismissed = true;
            if (listener != null) {
                listener.onDismissed();
            }
            // Unlike show and click, dismiss is passed on and reported on every call.
            reportStat(3);
        }
    }

    private void reportShowEvent() {
        reportEvent((byte) 1);
    }

    private void reportClickEvent() {
        reportEvent((byte) 2);
    }

    private void reportErrorEvent() {
        reportEvent((byte) 21);
    }

    protected void reportFailure(String eventId, int errorCode, String message) {
        H5GameErrorStat.report(eventId + "-" + getAdType(), errorCode, message);
    }

    protected void reportEvent(byte eventId) {
        new AdActionStat().report(getPlacementPosId(), posId, "", eventId,
                getAdType(), getPlacementPosId(), adType, getSourceKey());
    }

    protected void reportStat(int action) {
        RemoteConfig.reportStat(getPlacementName(), getWeight(), action);
    }

    private String getPlacementName() {
        return placement == null ? "" : placement.getName();
    }

    private String getAdType() {
        return config != null ? config.getTag() : "";
    }

    private int getWeight() {
        return config != null ? config.getWeight() : 0;
    }

    private String getPlacementPosId() {
        return placement != null ? placement.getPosId() : "";
    }

    protected abstract void loadAd();

    protected abstract void showAd();

    protected abstract String getSourceKey();
}
