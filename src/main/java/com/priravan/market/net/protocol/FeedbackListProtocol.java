/*
 * Requests the device's feedback thread list, identifying it by IMSI, MAC, user name and IMEI from
 * stored preferences. Each DATA row is a positional array that becomes one FeedbackInfo, appended
 * to the list given as the first input element. Fields are read by index, and the raw row text is
 * kept alongside them. Caching is off and version 3 is requested.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;
import com.priravan.market.persist.DataPref;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈列表
 */
public class FeedbackListProtocol extends JSONProtocol {

    public static final String KEY  = "MESSAGE_LIST";

    public static final String USER = "USER";
    public static final String MAC  = "MAC";
    public static final String IMEI = "IMEI";
    public static final String IMSI = "IMSI";

    private DataPref pref;

    public FeedbackListProtocol(Context context) {
        super(context);
        pref = DataPref.getInstance(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput)
            throws JSONException {
        input.put(IMSI, pref.getIMSI());
        input.put(MAC, pref.getMacAddress());
        input.put(USER, pref.getUserName());
        input.put(IMEI, pref.getIMEI());
        return input;
    }

    @Override
    protected int onParseResponse(int resultCode, JSONObject output,
            Object[] mInput) throws JSONException {
        // With a non-null output, DATA must be present, because getJSONArray throws JSONException
        // when it is missing.
        if (output == null) {
            return resultCode;
        }
        // 解析插入
        List<FeedbackInfo> data = (List<FeedbackInfo>) mInput[0];
        JSONArray array = output.getJSONArray("DATA");
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // DATA is fetched again on each pass because the array variable is reused for the
            // current row.
            array = output.getJSONArray("DATA");
            array = array.getJSONArray(i);
            FeedbackInfo info = new FeedbackInfo();

            // The raw row text is kept so the whole record is available beyond the parsed fields.
            info.setPlainText(array.toString());
            // 信息ID:String
            info.setMessageID(array.optString(0));
            // 信息标题明文:String
            info.setMessageTitle(array.optString(1));
            // 消息数:Number
            info.setMessageCount(array.optInt(2));
            // 未阅读回复数:Number
            info.setNewReplyNum(array.optInt(3));
            // 最后日期:String
            info.setLastDate(array.optString(4));
            // 信息类型:Number
            info.setMessageType(array.optInt(5));

            // The reply text sits at index 8, and indexes 6 and 7 are not read. A shorter row
            // gives an empty string through optString.
            info.setMyReply(array.optString(8));
            data.add(info);
        }
        return resultCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public int getVersion() {
        return 3;
    }
}
