/*
 * Keeps one shared instance that holds the PushManager singleton and hands every push call to it
 * with the same arguments; methods are named differently from their PushManager counterparts, such
 * as openPushMessage for handlePushIntent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.priravan.market.control.PushManager;

import org.json.JSONObject;

/**
 * The push calls of the screens written in the second naming style, passed on to
 * {@link PushManager} (which has a private constructor, so this class holds the one instance).
 */
public class MarketFeatureSwitch {

    private static MarketFeatureSwitch sInstance;

    private final PushManager mPush;

    /**
     * Only the context of the first getInstance call reaches PushManager; contexts passed later
     * are ignored because the instance already exists.
     */
    private MarketFeatureSwitch(Context context) {
        mPush = PushManager.getInstance(context);
    }

    /**
     * Synchronized so that two threads asking at once cannot each create an instance.
     */
    public static synchronized MarketFeatureSwitch getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MarketFeatureSwitch(context);
        }
        return sInstance;
    }

    public void startPush(String key, int level) {
        mPush.start(key, level);
    }

    public void start(String key, int level, String pushedStr, JSONObject otherParam, boolean delay) {
        mPush.start(key, level, pushedStr, otherParam, delay);
    }

    /**
     * The only start variant that returns PushManager's int result.
     */
    public int startPushLevel(String key, int level, String pushedStr, JSONObject otherParam,
            boolean resetDelay, String receiptPid) {
        return mPush.start(key, level, pushedStr, otherParam, resetDelay, receiptPid);
    }

    public void openPushMessage(Intent intent) {
        mPush.handlePushIntent(intent);
    }

    /**
     * Two receipt overloads: this one passes a type along with the receipt and path; ackPush sends
     * only the receipt and path.
     */
    public void postPushReceipt(String receipt, int type, String path) {
        mPush.postReceipt(receipt, type, path);
    }

    /**
     * The caller supplies the current time in milliseconds; it is passed on unchanged.
     */
    public void checkAndRequestPush(long curMS) {
        mPush.preparePushOnNetChange(curMS);
    }

    public void ackPush(String receipt, String path) {
        mPush.postReceipt(receipt, path);
    }
}
