/*
 * Merges several JSONProtocol requests into one network call. Each sub-protocol's makeRequest
 * output goes into BATCH_REQ in order. The response's BATCH_RES array is matched back by position
 * to the protocols passed as outputs, so args and outputs must hold the same protocols in the same
 * order. Each sub-protocol parses its own slice and gets its own mCode. The batch returns 200, -3
 * when any slice fails, or 204 when all slices return 204.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务协议：批量操作 Json格式接口时使用<br/>
 * 用于将几个请求合并为一个请求，减少网络通信次数
 */
public class BatchProtocol extends JSONProtocol {
    /**
     * 批量请求包
     */
    public static final String FIELD_BATCH_REQ = "BATCH_REQ";

    /**
     * 批量请求返回包
     */
    public static final String FIELD_BATCH_RES = "BATCH_RES";

    public static final String FIELD_DATA = "DATA";

    /**
     * 请求子协议数目
     */
    public static final String REQ_CNT = "COUNT";

    /**
     * 协议ID
     */
    public static final String KEY = "BATCH_CALL";

    public BatchProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject srcJson, Object[] args)
            throws JSONException {
        JSONArray jsonArr = new JSONArray();
        for (Object arg : args) {
            // Each arg must be a JSONProtocol, or the cast throws ClassCastException.
            JSONProtocol protocol = (JSONProtocol) arg;
            jsonArr.put(protocol.makeRequest());
        }
        srcJson.put(FIELD_BATCH_REQ, jsonArr);
        return srcJson;
    }

    @Override
    protected int onParseResponse(int code, JSONObject json, Object[] outputs)
            throws JSONException {
        // A non-200 batch returns at once, and the sub-protocols' mCode values are not changed.
        if (code != 200) {
            return code;
        }
        JSONArray jsonArr = (JSONArray) json.getJSONArray(FIELD_BATCH_RES);
        // Extra entries on either side are ignored: with five outputs and three results only the
        // first three are parsed, and the last two keep their earlier mCode.
        final int realProtocolCnt = Math.min(jsonArr.length(), outputs.length);
        int unionCode = 200;
        boolean hasModel = false;
        
        // 子协议的预刷新判定仍需要批量返回包的缓存过期状态
        boolean isCacheExpiredRes = isCacheExpiredRes(json);
        for (int i = 0; i < realProtocolCnt; i++) {
            JSONObject protocolResAll = jsonArr.optJSONObject(i);
            JSONProtocol protocol = (JSONProtocol) outputs[i];
            // Each child gets the batch's cache-expired flag before it parses.
            protocol.setCacheExpired(isCacheExpired());
            if(protocolResAll != null){
                try{
                    // isSameResponseRef picks whether the child gets DATA as a JSONObject or as
                    // its raw string.
                    if(isSameResponseRef()){
                        protocol.mCode = protocol.parseResponse(200, protocolResAll.optJSONObject(FIELD_DATA),isCacheExpiredRes);
                    }
                    else{
                        protocol.mCode = protocol.parseResponse(200, protocolResAll.getString(FIELD_DATA),isCacheExpiredRes);
                    }
                }catch(JSONException e){
                    LogUtils.e(e);
                    protocol.mCode = -3;
                    unionCode = -3;
                }
                
            }else{ //某项结果没有，该项视为失败
                protocol.mCode = -3;
                // 任意子请求解析失败，整个请求就视为失败
                unionCode = -3;
            }
            
            // 从第一个开始连续命中缓存才保持为true，任一个未命中即为false
            if(i == 0 || hasModel){
                    if(protocol.mCode == 204){
                        hasModel = true;
                    }else{
                        hasModel = false;
                    }
            }
        }
        // For example, three slices that all return 204 make the batch 204; one -3 keeps it at -3.
        if(hasModel && unionCode == 200){ // 必须所有的都解析成功，并且全部命中缓存，整体才返回204
            unionCode = 204;
        }
        
        return unionCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
