package unnamed;

import android.net.Uri;

import com.priravan.market.ui.UserCenterActivity;

/** Where the phone cannot crop: cuts the picked picture to the avatar square, then uploads it. */
public class SaveAvatarTask implements Runnable {

    private final UserCenterActivity activity;
    private final Uri uri;

    public SaveAvatarTask(UserCenterActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        UserCenterActivity.saveAvatarFromUri(activity, uri);
        UserCenterActivity.uploadAvatarFile(activity);
    }
}
