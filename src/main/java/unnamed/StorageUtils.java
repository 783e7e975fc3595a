package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * The market's folders on the storage: getAvatarCacheDir the avatar cache folder (ends with a separator);
 * getStoragePaths the phone's storage roots.
 */
public class StorageUtils {

    /**
     * The phone's storage roots: [0] the device's own (EXTERNAL_STORAGE), [1] the one the system
     * names as external storage; null where there is none (with includeUnmounted false, where
     * it is not mounted). On emulated storage both list the same files.
     */
    public static String[] getStoragePaths(Object storageService, boolean includeUnmounted) {
        String[] paths = new String[2];
        String own = System.getenv("EXTERNAL_STORAGE");
        if (own != null && new File(own).isDirectory()) {
            paths[0] = own;
        }
        if (includeUnmounted || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths[1] = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return paths;
    }

    public static String getAvatarCacheDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ralrenex/avatar");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
