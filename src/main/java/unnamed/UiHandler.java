/*
 * Runs on the main looper, so the toast and the list refreshes happen on the UI thread whatever
 * thread sends the message. Messages are dropped once the activity is finishing, and other what
 * values are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.ralrenex.market.R;
import cn.ralrenex.market.gui.GoManageActivity;

/**
 * The manage page's main-thread messages: MSG_LOCAL_CHANGED the APK list changed (with
 * SD_UNINSTALL, the SD card was not there), MSG_FAVORITES_CHANGED the favourites changed.
 */
public class UiHandler extends Handler {
    public static final int MSG_FAVORITES_CHANGED = 10;
    public static final int MSG_LOCAL_CHANGED = 267;
    private final GoManageActivity activity;

    public UiHandler(GoManageActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == MSG_LOCAL_CHANGED) {
            // getBoolean gives false when the extra is missing, so only senders that set it cause
            // the toast.
            if (msg.getData().getBoolean("SD_UNINSTALL")) {
                Toast.makeText(activity, R.string.toast_no_sdcard, Toast.LENGTH_SHORT).show();
            }
            LocalItemAdapter adapter = GoManageActivity.getLocalAdapter(activity);
            if (adapter != null) {
                // The local list leaves edit mode before it is refreshed.
                adapter.setEditable(false);
            }
            activity.refreshLocalList();
        } else if (msg.what == MSG_FAVORITES_CHANGED) {
            activity.refreshFavoritesList();
        }
    }
}
