package unnamed;

import com.priravan.market.ui.UserCenterActivity;

/** Back from the camera or the gallery in full screen: the user centre leaves full screen. */
public class ResumeRunnable implements Runnable {

    private final UserCenterActivity activity;

    public ResumeRunnable(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UserCenterActivity.setFullScreen(activity, false);
    }
}
