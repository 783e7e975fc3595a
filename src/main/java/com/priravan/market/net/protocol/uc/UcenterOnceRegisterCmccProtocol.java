package com.priravan.market.net.protocol.uc;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * One-step registration through the carrier: the carrier token parameters (a JSON object text)
 * are sent along instead of waiting for an SMS.
 */
public class UcenterOnceRegisterCmccProtocol extends UcenterOnceRegisterProtocol {

    private final String mParams;

    public UcenterOnceRegisterCmccProtocol(Context context, CPInfo cpInfo, String params) {
        super(context, cpInfo);
        mParams = params;
    }

    @Override
    protected String getUrlVersion() {
        return "v5/";
    }

    @Override
    public void creatDataJson(JSONObject data) throws Exception {
        super.creatDataJson(data);
        JSONObject params = new JSONObject(mParams);
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, params.get(key));
        }
    }
}
