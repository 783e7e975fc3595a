/*
 * Reports a market app update by sending the old and new version codes; the reply is ignored
 * beyond its result code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptMarketUpdateProtocol extends JSONProtocol {

    private static final String KEY = "RECEIPT_MARKET_UPDATE";

    private static final String OLD_VERSION_CODE = "OLD_VERSION_CODE";

    private static final String NEW_VERSION_CODE = "NEW_VERSION_CODE";

    public ReceiptMarketUpdateProtocol(Context ctx) {
        super(ctx);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] obj) throws JSONException {
        
        // obj must hold at least two items, old version code then new; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        data.put(OLD_VERSION_CODE, obj[0]);
        data.put(NEW_VERSION_CODE, obj[1]);

        return data;
    }
    
    @Override
    protected int onParseResponse(int resultCode, JSONObject res, Object[] obj) throws JSONException {
        return resultCode;
    }
    
    @Override
    public String getKey() {
        return KEY;
    }

}
