/*
 * Sends read receipts for feedback messages. Each FeedbackInfo in the input list becomes one
 * [messageID, messageCount] pair under MESSAGEIDS, and the response yields only its result code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈回执
 */
public class FeedbackReceiptProtocol extends JSONProtocol {
    
    public static final String KEY          = "MESSAGE_RECEIPT";
    public static final String MESSAGEIDS    = "MESSAGEIDS";
    
    public FeedbackReceiptProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput) throws JSONException {
        
        List<FeedbackInfo> messageInfos = (List<FeedbackInfo>) mInput[0];
        
        JSONArray jsonArray = new JSONArray();
        // An empty list sends an empty array. Two messages ("a", 3) and ("b", 1) are sent as
        // [["a",3],["b",1]].
        for (FeedbackInfo feedbackInfo : messageInfos) {
            JSONArray array = new JSONArray();
            array.put(feedbackInfo.getMessageID());
            array.put(feedbackInfo.getMessageCount());
            jsonArray.put(array);
        }
        
        input.put(MESSAGEIDS, jsonArray);
        
        return input;
    }
    
    /**
     * No response fields are read.
     */
    @Override
    
    protected int onParseResponse(int resultCode, JSONObject output, Object[] mInput) throws JSONException {
        return resultCode;
    }
    
    @Override
    public String getKey() {
        return KEY;
    }
}
