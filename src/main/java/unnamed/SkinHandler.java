/*
 * Main-thread handler for the skin list page: on MSG_LOADED it makes the activity's list view the
 * whole content, unless the activity is finishing; any other message is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.ralrenex.market.gui.GoSkinListActivity;

/** The skin list page's main-thread messages: MSG_LOADED shows the loaded list. */
public class SkinHandler extends Handler {
    public static final int MSG_LOADED = 1;
    private final GoSkinListActivity activity;

    public SkinHandler(GoSkinListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // SkinLoader sends MSG_LOADED after loading, which may arrive after the page has begun
        // closing.
        if (msg.what == MSG_LOADED && !activity.isFinishing()) {
            activity.setContentView(activity.getListView());
        }
    }
}
