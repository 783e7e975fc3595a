/*
 * Holds one entry of the skin list: id, display name, package name, icon URL, APK path, state,
 * size and MD5. Only name and package name can change after construction; SkinListAdapter compares
 * the APK path with the stored theme path and stores path and MD5 when the skin is chosen.
 */
package unnamed;

/** A skin of the Go skin list: the package that carries it and its file. */
public class SkinItem {
    private final String id;
    private String name;
    private String packageName;
    private final String iconUrl;
    private final String apkPath;
    private final int state;
    private final long size;
    private final String md5;

    /** state 1: installed. */
    public SkinItem(String id, String name, String packageName, String iconUrl, String apkPath, int state, long size,
            String md5) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.apkPath = apkPath;
        this.state = state;
        this.size = size;
        this.md5 = md5;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getMd5() {
        return md5;
    }
}
