/*
 * Tells the server the market app moved from one version code to another, under key
 * RECEIPT_MARKET_UPDATE. The result code is passed back unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知服务器市场版本更新
 * 
 * 
 */
public class MarketUpdateReceiptRequest extends ProtocolRequest {

    public MarketUpdateReceiptRequest(Context context) {
        super(context);
    }

    /**
     * 基类在这个方法产生request body
     */
    @Override
    protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {

        // args needs at least two elements, old version first and then new, or this throws
        // ArrayIndexOutOfBoundsException; the values are put as passed.
        root.put("OLD_VERSION_CODE", args[0]);
        root.put("NEW_VERSION_CODE", args[1]);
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
        return "RECEIPT_MARKET_UPDATE";
    }

}
