/*
 * Runnable that keeps an activity and a drawable until run, then passes the drawable to
 * UserCenterActivity's static setAvatarDrawable; which thread it runs on is up to the caller.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.priravan.market.ui.UserCenterActivity;

/** Shows the uploaded avatar on the user centre. */
public class ShowAvatarTask implements Runnable {

    private final UserCenterActivity activity;
    private final Drawable drawable;

    public ShowAvatarTask(UserCenterActivity activity, Drawable drawable) {
        this.activity = activity;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        UserCenterActivity.setAvatarDrawable(activity, drawable);
    }
}
