/*
 * Asks the server whether a request from an outside source is accepted. The request sends the
 * filter type, download URL, source, channel and cooperation value from the first five input
 * elements. On a 200 result, the answer is written into atomic holders passed in the parse input:
 * an allow flag always, and the hook request interval and launch permission only when those extra
 * holders are supplied.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断来源请求是否接受
 */
public class FilterRequestProtocol extends JSONProtocol {

    private static final String KEY = "FILTER_REQUEST";

    private static final String FILTER_TYPE     = "FILTER_TYPE";
    private static final String ALLOW_STATE     = "ALLOW_STATE";
    private static final String FROM_DOWNLOAD_URL = "FROM_DOWNLOAD_URL";
    private static final String FROM_WHO        = "FROM_WHO";
    private static final String FROM_CHANNEL    = "FROM_CHANNEL";

    /**
     * Values sent as FILTER_TYPE.
     */
    public static final int     FILTER_TYPE_SOGOU = 0;
    public static final int FILTER_TYPE_HOOK_REQ_PUSH = 1;

    public FilterRequestProtocol(Context context) {
        super(context);
    }

    private static final String HOOK_REQ_INTERVAL      = "HOOK_REQ_INTERVAL";
    private static final String ALLOW_LAUNCH_STATE      = "ALLOW_LAUNCH_STATE";

    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput) throws JSONException {
        input.put(FILTER_TYPE, mInput[0]);
        input.put(FROM_DOWNLOAD_URL, mInput[1]);
        input.put(FROM_WHO, mInput[2]);
        input.put(FROM_CHANNEL, mInput[3]);
        input.put("COOPERATION", mInput[4]);
        return input;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject output, Object[] mInput) throws JSONException {
        // On any other result code the holders keep whatever values they already had.
        if ( resultCode == 200) {
            ((AtomicBoolean)mInput[0]).set(output.optInt(ALLOW_STATE, 0) == 1);
            // The optional holders are written only when passed and when the key is present, so
            // the caller's defaults survive otherwise.
            if ( mInput.length > 1) {
                if( output.has(HOOK_REQ_INTERVAL)) {
                    ((AtomicInteger) mInput[1]).set(output.optInt(HOOK_REQ_INTERVAL));
                }
            }
            if ( mInput.length > 2) {
                if( output.has(ALLOW_LAUNCH_STATE)) {
                    ((AtomicBoolean) mInput[2]).set(output.optInt(ALLOW_LAUNCH_STATE, 0) == 1);
                }
            }
        }
        return resultCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
