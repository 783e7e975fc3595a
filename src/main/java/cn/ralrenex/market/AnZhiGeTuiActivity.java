package cn.ralrenex.market;

import android.app.Activity;

/**
 * The activity handed to the Getui push SDK (PushManager.registerPushActivity) for the pages the SDK
 * shows itself; the SDK drives it, so it adds nothing of its own.
 */
public class AnZhiGeTuiActivity extends Activity {
}
