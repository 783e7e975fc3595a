package unnamed;

import android.content.pm.PackageInfo;

/**
 * Told by RalreNexReceiver of each package added or removed, and by the soft page of each
 * favourite added or removed. The package calls stand under two names (the home page answers
 * them as onSuccess and onFailure); each name hands on to the other, so a listener answers one.
 */
public interface FavoritesListener {
    default void onPackageAdded(PackageInfo packageInfo, boolean replaced) {
        onSuccess(packageInfo, replaced);
    }

    default void onPackageRemoved(String packageName, boolean replaced) {
        onFailure(packageName, replaced);
    }

    default void onSuccess(PackageInfo packageInfo, boolean replaced) {
        onPackageAdded(packageInfo, replaced);
    }

    default void onFailure(String packageName, boolean replaced) {
        onPackageRemoved(packageName, replaced);
    }

    default void onFavoriteAdded(SoftItem item) {
    }

    default void onFavoriteRemoved(SoftItem item) {
    }
}
