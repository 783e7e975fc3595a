/*
 * Posts a reply to a feedback thread, sending the message id and reply text from the first two
 * input elements. When the parse input is exactly one FeedbackInfo, that record is updated with
 * the reply text and with the server's TMS value as its last date.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复
 */
public class FeedbackReplyProtocol extends JSONProtocol {

    public static final String KEY       = "MESSAGE_REPLY";
    public static final String MESSAGEID = "MESSAGEID";
    public static final String CONTENT   = "CONTENT";

    public FeedbackReplyProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput)
            throws JSONException {
        input.put(MESSAGEID, mInput[0]);
        input.put(CONTENT, mInput[1]);
        return input;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject output,
            Object[] mInput) throws JSONException {
        // 解析插入

        if (mInput != null && mInput.length == 1
                && mInput[0] instanceof FeedbackInfo) {

            FeedbackInfo info = (FeedbackInfo) mInput[0];
            // Reads the reply from the base class input field, which keeps the text at element 1;
            // the local parse array has only one element.
            info.setMyReply((String) super.mInput[1]);
            // optString gives an empty string if TMS is absent.
            info.setLastDate(output.optString("TMS"));
        }
        return resultCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
