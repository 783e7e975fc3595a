/*
 * A Runnable that copies the avatar photo file into the device's image store with
 * MediaStore.Images.Media.insertImage, titled with the file's name and with no description.
 */
package unnamed;

import android.provider.MediaStore;

import com.priravan.market.ui.UserCenterActivity;

import java.io.File;

/** Keeps the photo the user took for the avatar in the phone's pictures as well. */
public class SaveCaptureTask implements Runnable {

    private final UserCenterActivity activity;
    private final File captureFile;

    public SaveCaptureTask(UserCenterActivity activity, File captureFile) {
        this.activity = activity;
        this.captureFile = captureFile;
    }

    @Override
    public void run() {
        // A missing file is skipped with no log.
        if (captureFile.exists()) {
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), captureFile.getAbsolutePath(),
                        captureFile.getName(), null);
            } catch (java.io.FileNotFoundException e) {
                // insertImage throws when the path can't be opened; the error is only logged, so
                // the caller hears of no failure.
                Logger.e(e);
            }
        }
    }
}
