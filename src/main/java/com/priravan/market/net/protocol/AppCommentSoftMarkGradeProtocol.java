/*
 * Submits a star rating for an app under key SOFT_MARK_GRADE. Inputs 0 to 3 give the stars, app
 * id, and local version code and name, and the MAC address comes from DataPref. The response body
 * is ignored and only its code is returned.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用评分的接口
 */
public class AppCommentSoftMarkGradeProtocol extends JSONProtocol {
    private static final String KEY = "SOFT_MARK_GRADE";
    private static final String SOFT_STAR = "SOFT_STAR";
    private static final String ID = "ID";
    private static final String LOCAL_VCODE = "LOCAL_VCODE";
    private static final String LOCAL_VNAME = "LOCAL_VNAME";
    private static final String MAC = "MAC";
    
    public AppCommentSoftMarkGradeProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject base, final Object[] input)
            throws JSONException {
        // Inputs are positional, so the array needs at least four elements.
        base.put(SOFT_STAR, input[0]);
        base.put(ID, input[1]);
        base.put(LOCAL_VCODE, input[2]);
        base.put(LOCAL_VNAME, input[3]);
        DataPref pref = DataPref.getInstance(mContext);
        base.put(MAC, pref.getMacAddress());
        
        return base;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject data,
            final Object[] output) throws JSONException {
        return responseCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
