/*
 * Fetches client configuration and stores it in DataPrefBranch rather than in output parameters:
 * an upload-image URL, a device serial, image size and count limits, and a phone-binding switch.
 * The request holds only the current time and is sent without logging in. On any code but 200
 * nothing is saved.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiyooConfigProtocol extends ZhiyooJSONProtocol {
    public static final String KEY = "GET_CONFIG_MK";

    public static final String TIMESTAMP = "TIMESTAMP";
    private static final String SN = "SN";

    private DataPrefBranch mDataPref;

    /**
     * 上传图片协议地址
     */
    private static final String UPLOAD_IMAGE = "UPLOADIMAGE";

    public ZhiyooConfigProtocol(Context context) {
        // Passes null as the default cache-key info to the base constructor; the preference store
        // is fetched once here and reused on every parse.
        super(context, null);
        mDataPref = DataPrefBranch.getInstance(context);
    }

    @Override
    public boolean loginWhenNeeded() {
        return false;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonRequest, Object[] params) throws JSONException {
        jsonRequest.put(TIMESTAMP, System.currentTimeMillis());
        return jsonRequest;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject jsonResponse, Object[] params) throws JSONException {
        if (200 == responseCode) {
            /**
             * 上传图片协议地址
             */
            String uploadImageUrl = jsonResponse.optString(UPLOAD_IMAGE);
            // These setters are called even when a key is absent, receiving an empty string or 0
            // from the opt getters.
            mDataPref.setUploadImageUrl(uploadImageUrl);
            String sn = jsonResponse.optString(SN);
            mDataPref.setDeviceSN(sn);

            //读取上传图片的最大宽度和高度
            int maxWidth = jsonResponse.optInt("IMG_MAXWIDTH");
            int maxHeight = jsonResponse.optInt("IMG_MAXHEIGHT");
            mDataPref.setImageMaxWidthHeight(maxWidth, maxHeight);
            //上传图片的最大张数
            int maxImageCount = jsonResponse.optInt("MAXIMGCOUNT");
            mDataPref.setImageMaxCount(maxImageCount);

            //获取绑定手机开关
            boolean bindTelSwitch = (jsonResponse.optInt("BIND_TEL_SWITCH", 1) == 1) ? true : false;
            mDataPref.setBindTelSwitch(bindTelSwitch);
        }
        return responseCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public int getVersion() {
        return 7;
    }
}
