package unnamed;

import com.priravan.market.ui.UserCenterActivity;

import java.io.File;

/** On logout: deletes the avatar pictures kept for the user and forgets the drawn ones. */
public class ClearAvatarCacheTask implements Runnable {

    private final UserCenterActivity activity;

    public ClearAvatarCacheTask(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File[] files = new File(StorageUtils.getAvatarCacheDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("avatar_")) {
                    f.delete();
                }
            }
        }
        DrawableCache.clearAll();
    }
}
