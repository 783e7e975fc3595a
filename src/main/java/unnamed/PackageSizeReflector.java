/*
 * Calls PackageManager.getPackageSizeInfo reflectively, using a Method looked up once in the
 * static initializer. When the lookup failed or the invocation throws, the observer gets
 * onGetStatsCompleted(null, false), so a caller waiting on it still receives an answer.
 */
package unnamed;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class PackageSizeReflector {
    /**
     * Stays null when the platform lacks the method; the observer is then told of a failure.
     */
    private static Method sizeMethod;

    static {
        try {
            sizeMethod = PackageManager.class.getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            // not available
        }
    }

    public static void getPackageSize(PackageManager pm, String pkgName,
            IPackageStatsObserver.Stub observer) {
        try {
            if (sizeMethod != null) {
                sizeMethod.invoke(pm, pkgName, observer);
                // A successful invoke returns here and skips the failure callback.
                return;
            }
        } catch (Throwable e) {
            Logger.debug(e);
        }
        try {
            observer.onGetStatsCompleted(null, false);
        } catch (Throwable e) {
            Logger.debug(e);
        }
    }
}
