package unnamed;

import com.priravan.market.ui.AreaListActivity;

/**
 * Told when AreaListActivity's list request answers again after a cached answer: a fresh list
 * (200) makes the screen load again.
 */
public class AreaListCallback implements ProtocolRequest.ProtocolCallback {

    private final AreaListActivity activity;

    public AreaListCallback(AreaListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onResult(int statusCode, Object... objs) {
        if (statusCode == 200) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.recreate();
                }
            });
        }
    }
}
