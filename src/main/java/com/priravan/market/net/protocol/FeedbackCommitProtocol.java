/*
 * Builds the feedback submission request from the stored MAC address, the feedback text taken from
 * the first input element, and a fixed tag joined to a build option. The response is not read
 * beyond its result code.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;
import com.priravan.market.util.BuildOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交意见反馈
 */
public class FeedbackCommitProtocol extends JSONProtocol {

    public static final String KEY     = "COMMIT_FEEDBACK";
    public static final String MAC     = "MAC";
    public static final String CONTENT = "CONTENT";
    public static final String CUSTOM = "CUSTOM";

    private DataPref           pref;

    public FeedbackCommitProtocol(Context context) {
        super(context);
        // Preferences are looked up once here and read again on every request.
        pref = DataPref.getInstance(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput) throws JSONException {
        input.put(MAC, pref.getMacAddress());
        input.put(CONTENT, mInput[0]);
        // String concatenation of the literal prefix and the build setting, sent as is.
        input.put(CUSTOM, "6694" + BuildOption.FEEDBACK_VR);
        return input;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject output, Object[] mInput) throws JSONException {
        return resultCode;
    }
}
