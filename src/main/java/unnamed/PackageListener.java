package unnamed;

import android.content.pm.PackageInfo;

/**
 * Told when an app is installed or removed. Screens take the callbacks they need: by package
 * info or name with added set (onPackageChanged, onNameChanged), or as added and removed with
 * whether it was a reinstall or update (onPackageAdded, onPackageRemoved).
 */
public interface PackageListener {
    default void onPackageChanged(PackageInfo packageInfo, boolean added) {
    }

    default void onNameChanged(String packageName, boolean added) {
    }

    default void onPackageAdded(PackageInfo packageInfo, boolean reinstall) {
    }

    default void onPackageRemoved(String packageName, boolean updated) {
    }
}
