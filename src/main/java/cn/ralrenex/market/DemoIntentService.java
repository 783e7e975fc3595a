/*
 * Receives GeTui push callbacks, and only the client id and message data callbacks do anything.
 * The client id callback logs the GeTui id together with the Xiaomi push registration id. A
 * transmitted message is logged field by field. When the message carries a payload, it starts the
 * KEY_AD_PUSH feature at level 64. The other callbacks are left empty.
 */
package cn.ralrenex.market;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import unnamed.Logger2;
import unnamed.MarketFeatureSwitch;

public class DemoIntentService extends GTIntentService {


    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger2.e("onReceiveClientId -> " + "clientid = " + clientid);
        // Read only for logging, next to the GeTui client id. Nothing here stores it.
        String regId = MiPushClient.getRegId(context);
        Logger2.e("onReceiveClientId -> " + "XiMIclientid = " + regId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

    	String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        Logger2.e("appId:" + appid + ", taskId:" + taskid + ", messageId:" + messageid +
                ", pkg:" + pkg + ", clientid :" + cid);

        // A message with a null payload triggers nothing. When there is a payload, it is decoded
        // with the platform default charset and only logged; its content is not passed to
        // startPush.
        if (payload != null) {
            String data = new String(payload);
            Logger2.e(data + "=====clientid");
            MarketFeatureSwitch.getInstance(context).startPush("KEY_AD_PUSH", 64);
        }
        // Logged for every message, whether or not it had a payload.
        String data = "GeTui payload msg!!!";
        data += "  clientid ";
        Logger2.e(data);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }


}
