/*
 * Sends two codes to the validatecodenotlogin endpoint, under the keys validcode and code.
 * onResponse returns null for every status, so the reply body is never read.
 */
package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码  注册/找回密码 验证码结果验证
 */

public class UcenterSendValidCodeProtocol extends UcenterJsonProtocol<String> {
    private static final String URL = "validatecodenotlogin";

    private static final String VALIDCODE = "validcode";
    private static final String SMSCODE = "code";
    
    private String mValidCode;
    private String mCode;

    public UcenterSendValidCodeProtocol(Context context, CPInfo pInfo,
            String validCode, String code) {
        super(context);
        mValidCode = validCode;
        mCode = code;
    }

    @Override
    public String getUrlToken() {
        return URL;
    }

    @Override
    public String onResponse(int stateCode, JSONObject mDataJson) {
        return null;
    }

    @Override
    public void creatDataJson(JSONObject mDataJson) throws Exception {
        try {
            // A null code leaves its key out, because org.json's put removes a key when the value
            // is null. Failures of put are only logged.
            mDataJson.put(VALIDCODE, mValidCode);
            mDataJson.put(SMSCODE, mCode);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }
}
