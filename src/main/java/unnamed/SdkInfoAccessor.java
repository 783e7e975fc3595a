/*
 * Static shortcuts that read SDK settings from SdkManager's singleton: app configuration strings
 * and ad size styles, screen metrics, game statistics settings and card statistics counters. Each
 * call reads SdkManager again, so values follow its current state. The app-config and game-config
 * getters dereference those objects without a null check, so SdkManager must already hold them.
 * The three counters fall back to 0 when no CardStats is present.
 */
package unnamed;

import android.support.annotation.Nullable;

public class SdkInfoAccessor {

    public static @Nullable String getAppKey() {
        // Each getter in this group calls getAppConfig() again rather than keeping the config
        // object, so a config replaced in SdkManager is seen on the next call.
        return SdkManager.getInstance().getAppConfig().getAppKey();
    }

    public static @Nullable String getChannelId() {
        return SdkManager.getInstance().getAppConfig().getChannelId();
    }

    public static @Nullable String getUserId() {
        return SdkManager.getInstance().getAppConfig().getUserId();
    }

    public static @Nullable String getDeviceId() {
        return SdkManager.getInstance().getAppConfig().getDeviceId();
    }

    public static @Nullable String getPackageName() {
        return SdkManager.getInstance().getAppConfig().getPackageName();
    }

    public static @Nullable String getRegion() {
        return SdkManager.getInstance().getAppConfig().getRegion();
    }

    public static @Nullable String getLanguage() {
        return SdkManager.getInstance().getAppConfig().getLanguage();
    }

    /**
     * The four style getters return StartupConfig.ExpressSize values from the app config, one each
     * for the banner, list, tab and card styles.
     */
    public static @Nullable StartupConfig.ExpressSize getBannerStyle() {
        return SdkManager.getInstance().getAppConfig().getBannerStyle();
    }

    public static @Nullable StartupConfig.ExpressSize getListStyle() {
        return SdkManager.getInstance().getAppConfig().getListStyle();
    }

    public static @Nullable StartupConfig.ExpressSize getTabStyle() {
        return SdkManager.getInstance().getAppConfig().getTabStyle();
    }

    public static @Nullable StartupConfig.ExpressSize getCardStyle() {
        return SdkManager.getInstance().getAppConfig().getCardStyle();
    }

    public static @Nullable String getAdConfig() {
        return SdkManager.getInstance().getAppConfig().getAdConfig();
    }
    public static @Nullable String getAdSlot() {
        return SdkManager.getInstance().getAppConfig().getAdSlot();
    }
    public static @Nullable String getAdPlacement() {
        return SdkManager.getInstance().getAppConfig().getAdPlacement();
    }

    public static @Nullable String getSessionId() {
        return SdkManager.getInstance().getAppConfig().getSessionId();
    }

    public static @Nullable String getSdkVersion() {
        return SdkManager.getInstance().getAppConfig().getSdkVersion();
    }

    public static @Nullable String getBuildTag() {
        return SdkManager.getInstance().getAppConfig().getBuildTag();
    }

    /**
     * The return type is a primitive int, so the value cannot be null despite the annotation; it
     * comes straight from SdkManager, and the same holds for the height and density getters.
     */
    public static @Nullable int getScreenWidth() {
        return SdkManager.getInstance().getScreenWidth();
    }

    public static @Nullable int getScreenHeight() {
        return SdkManager.getInstance().getScreenHeight();
    }

    public static @Nullable int getDensity() {
        return SdkManager.getInstance().getDensity();
    }

    /**
     * These statistics getters read getGameConfig(), which is a separate object from the app
     * config used above.
     */
    public static @Nullable String getStatsName() {
        return SdkManager.getInstance().getGameConfig().getStatsName();
    }

    public static @Nullable String getStatsId() {
        return SdkManager.getInstance().getGameConfig().getStatsId();
    }

    public static @Nullable String getStatsKey() {
        return SdkManager.getInstance().getGameConfig().getStatsKey();
    }

    public static @Nullable String getStatsSource() {
        return SdkManager.getInstance().getGameConfig().getStatsSource();
    }

    public static @Nullable String getStatsTag() {
        return SdkManager.getInstance().getGameConfig().getStatsTag();
    }

    /**
     * May return null; the counters below check for that and report 0, while this getter passes
     * the null on to the caller.
     */
    public static @Nullable CardStats getStatsConfig() {
        return SdkManager.getInstance().getCardStats();
    }

    /**
     * Example: with no CardStats configured, getStartCount, getMaxCount and getRetryCount all
     * return 0, so callers cannot tell an unset counter from one set to 0.
     */
    public static int getStartCount() {
        CardStats cardStats = getStatsConfig();
        return cardStats == null ? 0 : cardStats.getStartCount();
    }

    public static int getMaxCount() {
        CardStats cardStats = getStatsConfig();
        return cardStats == null ? 0 : cardStats.getMaxCount();
    }

    public static int getRetryCount() {
        CardStats cardStats = getStatsConfig();
        return cardStats == null ? 0 : cardStats.getRetryCount();
    }

}
