/*
 * Lazily created singleton that reports whether the package manager knows a given package name,
 * holding only the application context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Tells whether a package is (still) installed, for the signature-conflict dialog. */
public class SignatureChecker {
    private static SignatureChecker instance;
    private final Context context;

    private SignatureChecker(Context context) {
        // Keeping the application context stops the singleton from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SignatureChecker getInstance(Context context) {
        if (instance == null) {
            instance = new SignatureChecker(context);
        }
        return instance;
    }

    public boolean check(String packageName) {
        // Flags 0 ask for no extra package details; only whether the lookup succeeds matters, and
        // NameNotFoundException means the package is not installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
