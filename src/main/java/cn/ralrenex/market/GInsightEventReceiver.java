/*
 * Listens for GeTui Insight broadcasts. When one reports a generated id, it saves that id as the
 * signature token in the app settings and also puts it in the static ProtocolRequest.guid for the
 * running process.
 */
package cn.ralrenex.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ProtocolRequest;
import unnamed.AppSettings2;
import unnamed.Logger2;
import unnamed.StringUtils2;

/**
 * GeTui Insight Event Receiver |GeTui Insight 事件接收器
 */
public class GInsightEventReceiver extends BroadcastReceiver {
    public static final String TAG = "GInsightEventReceiver";

    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        Logger2.e(TAG + ", onReceive action " + intent.getAction() + ", extra action " + action);
        // Matches the "action" extra case-insensitively, not intent.getAction(), which is only
        // logged.
        if("com.getui.gis.action.GIUID_GENERATED".equalsIgnoreCase(action)) {
            String giuid = intent.getStringExtra("giuid");
            Logger2.e(TAG + "onReceive giuid = " + giuid);
            // A null or empty giuid is ignored, so an id stored earlier is never overwritten with
            // a blank.
            if(!StringUtils2.isEmpty((CharSequence) giuid)){
            	AppSettings2.getInstance(context).setSignatureToken(giuid);
            	ProtocolRequest.guid = giuid;
            }
        }
    }
}
