/*
 * Common base for these protocols. It adds device fields to every request and posts the JSON
 * through ZhiyooHttpEngine to a URL chosen by the protocol key. Code 300 counts as a normal reply
 * that carries a message in MSG, not as a server error. Subclasses build the request in
 * onMakeRequest and read replies in onParseResponse, exchanging data through params arrays and the
 * mInput and mOutput arrays.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.net.ZhiyooHttpEngine;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZhiyooJSONProtocol extends JSONProtocol {

    public static final int CODE_ZHIYOO_NO_CONTENT = 300;
    private String mServerMsg;

    public static final int PAGE_COUNT = 20;

    public static final String FIELD_MSG = "MSG";
    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    public ZhiyooJSONProtocol(Context context) {
        super(context);
    }

    public ZhiyooJSONProtocol(Context context, String defaultInfoForCacheKey) {
        super(context, defaultInfoForCacheKey);
    }

    public String getServerMsg() {
        return mServerMsg;
    }

    protected void setServerMsg(String serverMsg) {
        mServerMsg = serverMsg;
    }

    /**
     * 在请求中附加设备信息。
     */
    @Override
    protected JSONObject makeRequest() {
        JSONObject jsonRequest = super.makeRequest();
        try {
            jsonRequest.put("IMEI", SystemUtils.getIMEI(mContext));
            jsonRequest.put("FROMMARKET", "1");
            //设备信息保存到了DataPref里面
            DataPref dataPref = DataPref.getInstance(mContext);
            String imei = SystemUtils.getIMEI(mContext);
            String cacheImei = dataPref.getIMEI(false);
            //true 重新生成设备唯一ID
            boolean regeneration = !cacheImei.equals(imei);
            jsonRequest.put("DEVICEID", dataPref.getDeviceID(regeneration));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    @Override
    protected Object[] execute(String json) {
        // Each subclass's getKey chooses its endpoint, so the key both names the operation and
        // selects the URL.
        String host = MarketApplication.getApplication().getProtocolRequestUrl(getKey());
        return ZhiyooHttpEngine.getInstance(mContext).executePost(host, this, json, null);
    }

    public static boolean isServerError(int responseCode) {
        // For example, 300 returns false even if the base check would count it as an error; every
        // other code follows JSONProtocol.isServerError.
        return responseCode != CODE_ZHIYOO_NO_CONTENT && JSONProtocol.isServerError(responseCode);
    }

    protected boolean cachePolicyNonExpired() {
        // The cache file is keyed by the current input, and its content is parsed as a 200 reply.
        // That parse fills mOutput even when the method then returns false. The result is true
        // only when the parse is valid and the file has not expired.
        CacheFile cacheFile = getCacheFile(mInput);
        if (cacheFile.exists()) {
            String cacheData = cacheFile.load();
            int result = parseResponse(200, cacheData);
            Object[] outputParams = mOutput;
            if (isResponseValid(result, cacheData, outputParams) && !cacheFile.isExpired()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int request() {
        return CODE_ZHIYOO_NO_CONTENT;
    }
}
