/*
 * Lists the avatar cache folder and deletes only the files named with the camera-capture prefix.
 * When the folder cannot be listed, nothing is deleted.
 */
package unnamed;

import com.priravan.market.ui.UserCenterActivity;

import java.io.File;

/** After a crop: deletes the camera pictures taken for the avatar. */
public class ClearCaptureTask implements Runnable {

    private final UserCenterActivity activity;

    public ClearCaptureTask(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File[] files = new File(StorageUtils.getAvatarCacheDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                // Other avatar files in the folder stay.
                if (f.getName().startsWith("avatar_camara_cache")) {
                    f.delete();
                }
            }
        }
    }
}
