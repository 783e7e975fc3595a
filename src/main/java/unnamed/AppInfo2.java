/*
 * Reads the app's version code from the package manager and formats it as a four-part dotted
 * string. It also keeps a persisted first-start timestamp that is read from OnlineNumUtil once per
 * process and then served from a static cache.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Locale;

public class AppInfo2 {

    private static volatile Long cachedStartTime;

    public static int getVersionCode(Context context) {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            // If the lookup throws, an empty PackageInfo stands in, so the returned versionCode is
            // the int default 0.
            pi = new PackageInfo();
        }
        return pi.versionCode;
    }

    public static String formatVersion(int code) {
        // The code is split into fixed decimal fields; for example 12345678 gives 1, 123 % 100 =
        // 23, 1234 % 10 = 4 and 5678, so "1.23.4.5678".
        return String.format(Locale.US, "%d.%d.%d.%d",
                code / 10000000,
                code / 100000 % 100,
                code / 10000 % 10,
                code % 10000);
    }

    public static String getVersionName() {
        return formatVersion(getVersionCode(SdkConfig.getContext()));
    }
    private static final String KEY_PREVIOUS = "cmgamesdk_apptime_previous";
    public static long getPreviousAppTime() {
        // Only the first call reads storage; later calls return the cached value.
        if (cachedStartTime == null) {
            cachedStartTime = OnlineNumUtil.getLong(KEY_PREVIOUS, 0L);
        }
        return cachedStartTime;
    }

    public static void recordAppStartTime() {
        // Writes only when the stored value is 0, so the first recorded start time is kept across
        // launches.
        if (getPreviousAppTime() == 0){
            // 标记为首次
            OnlineNumUtil.putLong(KEY_PREVIOUS, System.currentTimeMillis());
        } else {
            // ignored
        }
    }
}
