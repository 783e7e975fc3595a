/*
 * Decides once per process whether an ad SDK can be used. At least one of three configured values
 * must be non-empty, and two classes must load by name. The boolean result is then cached in a
 * static field.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

public class GdtAdChecker {

    private static Boolean cachedAvailable;

    /**
     * GDT 广告是否可用
     * 具体条件：
     * 1. 至少配置一个 ID
     * 2. GDT 广告类及混淆类均存在
     */
    public static boolean isGdtAvailable() {
        if (cachedAvailable == null) {
            boolean noIds = TextUtils.isEmpty(SdkInfoAccessor.getStatsId())
                    && TextUtils.isEmpty(SdkInfoAccessor.getStatsSource())
                    && TextUtils.isEmpty(SdkInfoAccessor.getStatsKey());
            if (!noIds) {
                Class<?> gdtClass = null;
                Class<?> confuseClass = null;
                try {
                    gdtClass = Class.forName("com.qq.e.ads.banner.BannerView");
                    confuseClass = Class.forName("btr");
                } catch (Exception e) {
                    Log.e("GDTAdHelper", "context", e);
                }
                // If either lookup throws, its class stays null, so a missing class caches false
                // for the rest of the process.
                cachedAvailable = gdtClass != null && confuseClass != null;
            } else {
                cachedAvailable = false;
            }
        }
        return cachedAvailable;
    }

}
