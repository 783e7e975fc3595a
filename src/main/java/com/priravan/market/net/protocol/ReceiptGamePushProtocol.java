/*
 * Sends a receipt for a game push that carries up to three ids, each wrapped in its own JSON
 * array. getInstance creates one shared instance, with the first context it is given, and returns
 * it on later calls. The reply is not read beyond its result code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptGamePushProtocol extends JSONProtocol {
    
   public static final String FIELD_NSID = "NSID";
   
   public static final String FIELD_GIFTID = "GIFTID";
   
   public static final String FIELD_ACTIONID = "ACTIONID ";
    
    public static final String KEY = "RECEIPT_GAME_PUSH";
    
    /**
     * Created on the first getInstance call; later calls get it back whatever context they pass.
     */
    private static ReceiptGamePushProtocol sInstance;

    private ReceiptGamePushProtocol(Context ctx){
        super(ctx);
    }
    
    public static ReceiptGamePushProtocol getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ReceiptGamePushProtocol(ctx);
        }
        return sInstance;
    }
    
    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object[] obj)
            throws JSONException {
        
        // Long.MIN_VALUE + 1 marks an absent id
        JSONArray nsidArr = new JSONArray();
        // obj slots 0, 1 and 2 map to NSID, GIFTID and ACTIONID, and each must be a non-null Long
        // or the unboxing cast throws. A slot beyond a shorter array, or one holding the marker,
        // gives an empty array. Example: {5L, Long.MIN_VALUE + 1} sends NSID [5], GIFTID [] and
        // ACTIONID [].
        if (obj != null && obj.length >= 1) {
            long nsid = (long)obj[0];
            if (nsid != Long.MIN_VALUE + 1) {
                nsidArr.put((long) obj[0]);
            }
        }
        data.put(FIELD_NSID, nsidArr);
        
        JSONArray giftIdArr = new JSONArray();
        if (obj != null && obj.length >= 2) {
            long giftid = (long)obj[1];
            if (giftid != Long.MIN_VALUE + 1) {
                giftIdArr.put((long) obj[1]);
            }
        }
        data.put(FIELD_GIFTID, giftIdArr);
        
        JSONArray actionId = new JSONArray();
        if (obj != null && obj.length >= 3) {
            long pushId = (long)obj[2];
            if (pushId != Long.MIN_VALUE + 1) {
                actionId.put((long) obj[2]);
            }
        }
        data.put(FIELD_ACTIONID, actionId);
        return data;
    }
    
    @Override
    protected int onParseResponse(int resultCode, JSONObject res, Object[] obj)
            throws JSONException {
        // The reply content is ignored and only its code is passed back.
        return resultCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
