/*
 * Reports a download or protocol failure together with its network diagnostics under
 * POST_NET_ANALYSIS_INFO. The failure type given at construction decides whether a failed request
 * is cached and names the cached request. encryptEnabled returns false for this protocol. The
 * first seven inputs are required, and an eighth Object[] may add one custom value.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNetAnalysisInfoProtocol extends JSONProtocol {
    public static final String POST_NET_ANALYSIS_INFO = "POST_NET_ANALYSIS_INFO";

    /**
     * No.1 下载失败类型
     */
    public static final int TYPE_DOWNLOAD_FAILED = 0x1;
    /**
     * No.2 协议失败类型
     */
    public static final int TYPE_PROTOCOL_FAILED = 0x2;
    
    /**
     * No.3 动态加载协议失败类型
     */
    public static final int TYPE_DH_PROTOCOL_FAILED = 0x3;


    /**
     * 失败类型
     */
    public static final String TYPE = "TYPE";
    public static final String TMS = "TMS";
    public static final String PING_HOST = "PING_HOST";
    public static final String PING_RESULT = "PING_RESULT";
    public static final String GET_HEADER_URL = "GET_HEADER_URL";
    public static final String GET_HEADER_INFO = "GET_HEADER_INFO";
    public static final String NET_TYPE = "NET_TYPE";
    public static final String CUSTOM = "CTM";

    private int mType;

    public PostNetAnalysisInfoProtocol(Context ctx, int type) {
        super(ctx);
        mType = type;
    }

    @Override
    public boolean encryptEnabled() {
        return false;
    }

    @Override
    protected String getRequestCacheFileNameSuffix() {
        // The type names the cache entry, so type 2 uses the suffix "2" and each type is cached
        // separately.
        return String.valueOf(mType);
    }

    @Override
    public String getKey() {
        return POST_NET_ANALYSIS_INFO;
    }

    @Override
    protected int onParseResponse(int code, JSONObject content, Object[] ouputs)
            throws JSONException {
        return code;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject body, Object[] inputs) throws JSONException {
        body.put(TYPE, (Integer) inputs[0]);
        body.put(TMS, (Long) inputs[1]);
        body.put(NET_TYPE, (String) inputs[2]);
        body.put(PING_HOST, (String) inputs[3]);
        body.put(PING_RESULT, (String) inputs[4]);
        body.put(GET_HEADER_URL, (String) inputs[5]);
        body.put(GET_HEADER_INFO, (String) inputs[6]);
        // The custom field needs exactly eight inputs, so a ninth entry skips it. Only args[0] is
        // sent: {x, y} sends x.
        if (inputs.length == 8) {
            if (inputs[7] instanceof Object[]) {
                Object[] args = (Object[]) inputs[7];
                if (args.length > 0) {
                    body.put(CUSTOM, args[0]);
                }
            }
        }
        return body;
    }

    @Override
    protected boolean cacheRequestOnFailed() {
        // All three TYPE constants are positive, so each is cached on failure; zero or a negative
        // type is not.
        return mType > 0;
    }
}
