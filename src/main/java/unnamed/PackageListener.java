package unnamed;

import android.content.pm.PackageInfo;

/** Told when an app is installed (added) or removed, with its package info or name. */
public interface PackageListener {
    void onPackageChanged(PackageInfo packageInfo, boolean added);

    void onNameChanged(String packageName, boolean added);
}
