package unnamed;

import android.content.pm.PackageInfo;

/** Told by RalreNexReceiver of each package added or removed. */
public interface FavoritesListener {
    void onPackageAdded(PackageInfo packageInfo, boolean replaced);

    void onPackageRemoved(String packageName, boolean replaced);
}
