/*
 * Asks for one feedback message's detail by id and hands the whole response back as text. The
 * request sends the first input element as MESSAGEID. Parsing appends the response JSON to the
 * first element of the parse input, which must therefore be a StringBuilder.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈详情
 */
public class FeedbackDetailProtocol extends JSONProtocol {

    public static final String KEY          = "MESSAGE_DETAIL";
    public static final String MESSAGEID    = "MESSAGEID";
    
    /**
     * Response field names that this class never reads, since the response is passed on raw.
     */
    public static final String MAIN_CONTENT = "MAIN_CONTENT";
    public static final String MAIN_DATE    = "MAIN_DATE";
    public static final String HEAD_URL     = "HEAD_URL";
    public static final String CORNER_URL   = "CORNER_URL";
    
    
    public FeedbackDetailProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput) throws JSONException {
        input.put(MESSAGEID, mInput[0]);
        return input;
    }


    @Override
    protected int onParseResponse(int resultCode, JSONObject output, Object[] mInput) throws JSONException {
        // 原始响应文本交给调用方
        ((StringBuilder)mInput[0]).append(output.toString());
        return resultCode;
    }
    
    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * Requests this protocol at version 2.
     */
    @Override
    protected int getVersion() {
        return 2;
    }
 
}
