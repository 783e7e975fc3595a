/*
 * Fetches overlay ads shown on back navigation, drops those LaunchManager says to hide, and stores
 * the rest in DataPref as the whole response object. The server timestamp is stored for any
 * non-null reply. A non-200 code or an empty filtered result clears the stored ad. Caching is off,
 * so each request goes to the server.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.persist.DataPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取返回时浮层广告
 */
public class BackADProtocol extends JSONProtocol {

    // =================Json Field
    public static final String KEY = "BACK_AD";

    public static final String TIMESTAMP = "TIMESTAMP";

    /**
     * 合作方ID
     */
    public static final String FIELD_COOPERATE_ID = "COOPERATE_ID";

    /**
     * 广告id
     */
    public static final String FIELD_AD_ID = "AD_ID";

    /**
     * 广告类型
     */
    public static final String FIELD_AD_TYPE = "AD_TYPE";

    /**
     * 广告级别
     */
    public static final String FIELD_AD_LEVEL = "AD_LEVEL";

    /**
     * 广告内容
     */
    public static final String FIELD_AD_TEXT = "AD_TEXT";

    /**
     * 广告图片地址
     */
    public static final String FIELD_AD_URL = "AD_URL";

    /**
     * WIFI广告图片地址
     */
    public static final String FIELD_AD_WIFI_URL = "AD_WIFIURL";

    /**
     * 广告按钮文字
     */
    public static final String FIELD_AD_BTN_TEXT = "AD_BTN_TEXT";

    /**
     * 广告展示频次
     */
    public static final String FIELD_AD_DISPLAY_FREQUENCY = "DISPLAY_FREQUENCY";

    /**
     * 广告起始时间
     */
    public static final String FIELD_AD_START = "START";

    /**
     * 广告结束时间
     */
    public static final String FIELD_AD_END = "END";

    /**
     * 广告点击处理
     */
    public static final String FIELD_AD_CLICK = "AD_CLICK";

    public BackADProtocol(Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.priravan.market.net.protocol.JSONProtocol#onMakeRequest(org.json.JSONObject
     * , java.lang.Object[])
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject srcJson, Object[] args)
            throws JSONException {

        return srcJson;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.priravan.market.net.protocol.JSONProtocol#onParseResponse(int,
     * org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected int onParseResponse(int code, JSONObject json, Object[] outputs)
            throws JSONException {
        if (json == null) {
            return code;
        }
        // The timestamp is saved before the code is checked, so a non-200 reply updates it too; a
        // missing key saves 0.
        DataPref.getInstance(mContext).setReqBackADTimestamp(
                json.optLong(TIMESTAMP));
        if (code == 200) {
        	JSONArray retArray = new JSONArray();
            JSONArray jsonList = json.optJSONArray("DATA");
            if (jsonList != null) {
            	int index = 0;
            	// Each DATA entry must be a JSONObject; getJSONObject throws otherwise and the
            	// stored ad is not changed.
            	for (int i = 0; i < jsonList.length(); i++) {
            		JSONObject jsonObject = jsonList.getJSONObject(i);
            		// The click action from AD_CLICK decides through LaunchManager whether the ad
            		// is hidden; kept entries are appended in order at consecutive indexes.
            		LaunchBaseInfo info = LaunchManager.getInstance().parseLaunch
            				(jsonObject.optJSONObject(FIELD_AD_CLICK));
                    if(!LaunchManager.getInstance().checkBannerShouldHiden(mContext, info)) {
                    	retArray.put(index++, jsonObject);
                    }
                }
            }
            // When every ad is filtered out, the stored ad is cleared instead of saving an empty
            // list.
            if(retArray.length() == 0) {
            	DataPref.getInstance(mContext).setBackAD(null);
            } else {
            	// In org.json, putting null removes the key; the filtered array then replaces
            	// DATA, and other top-level fields such as TIMESTAMP are kept in the stored
            	// object.
            	json.put("DATA", null);
            	json.put("DATA", retArray);
            	DataPref.getInstance(mContext).setBackAD(json);
            }
        } else {
            DataPref.getInstance(mContext).setBackAD(null);
        }
        return code;
    }

    /*
     * (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {

        return KEY;
    }

    /*
     * (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#isCacheEnabled()
     */
    @Override
    protected boolean isCacheEnabled() {

        // With caching off, every request goes to the server.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getVersion()
     */
    @Override
    protected int getVersion() {
        // Reply format version sent for this protocol.
        return 2;
    }
}
