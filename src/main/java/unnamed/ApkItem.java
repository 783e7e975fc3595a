/*
 * Holds one APK file found on storage: where it is and which package and version it contains. Two
 * items are equal exactly when their paths are equal.
 */
package unnamed;

/** An APK file on the SD card: its path and the package it holds. */
public class ApkItem {
    private final String path;
    private final String name;
    private final String packageName;
    private final int versionCode;

    public ApkItem(String path, String name, String packageName, int versionCode) {
        this.path = path;
        this.name = name;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash use only the path, so the same file read twice with different
        // labels counts as one item in lists and maps.
        return o instanceof ApkItem && path.equals(((ApkItem) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
