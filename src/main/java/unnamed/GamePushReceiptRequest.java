/*
 * Builds the receipt that tells the server a game push message has arrived, under protocol key
 * RECEIPT_GAME_PUSH at version 2. clearUserInfo hands out one shared instance, created on the
 * first call from the context passed then. buildRequestBody turns up to three Long arguments into
 * JSON arrays of at most one element each. The response parser returns the result code unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到游戏推送消息后,通知服务器推送消息已经到达
 * 
 * 
 */
public class GamePushReceiptRequest extends ProtocolRequest {

    /**
     * Shared instance; after the first call, the context passed to clearUserInfo is ignored.
     */
    private static GamePushReceiptRequest instance = null;

    public static GamePushReceiptRequest clearUserInfo(Context ctx) {
        if (instance == null) {
            instance = new GamePushReceiptRequest(ctx);
        }
        return instance;
    }

    private GamePushReceiptRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {

        JSONArray guidValues = new JSONArray();
        if (args != null && args.length >= 1) {
            // args[0] must be a Long, or the cast throws; for example, args {5L} gives NSID [5],
            // GIFTID [] and an empty action array.
            long guidvalue = (Long) args[0];
            // An id equal to this constant is left out, so the key is still written but holds an
            // empty array.
            if (guidvalue != -9223372036854775807L)
                guidValues.put(guidvalue);
        }
        root.put("NSID", guidValues);

        JSONArray gidValues = new JSONArray();
        if (args != null && args.length >= 2) {
            // The second argument follows the same rule and fills the GIFTID array.
            long guidvalue = (Long) args[1];
            if (guidvalue != -9223372036854775807L)
                gidValues.put(guidvalue);
        }
        root.put("GIFTID", gidValues);

        JSONArray actionidValues = new JSONArray();
        if (args != null && args.length >= 3) {
            long actionid = (Long) args[2];
            if (actionid != -9223372036854775807L)
                actionidValues.put(actionid);
        }
        root.put("ACTIONID ", actionidValues);
        return root;
    }

    /**
     * 解析response返回的json数据
     */
    @Override
    protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput)

    {
        return resultCode;
    }

    @Override
    public String getProtocolKey() {
        return "RECEIPT_GAME_PUSH";
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
