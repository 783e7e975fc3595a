package unnamed;

import android.content.Context;

import com.priravan.market.control.GamePushManager;

/** The "more gifts" screen's name for the game push receipts ({@link GamePushManager}). */
public class or {
    private final GamePushManager manager;

    private or(GamePushManager manager) {
        this.manager = manager;
    }

    public static or a(Context context) {
        return new or(GamePushManager.getInstance(context));
    }

    /** Reports that the push was opened. */
    public void a(long newServerId, long pushId, long actionId, String path) {
        manager.postReceiptGame(newServerId, pushId, actionId, path);
    }
}
