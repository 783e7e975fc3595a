/*
 * Downloads the configured images shown on empty or offline pages. The parse stores the server
 * timestamp and appends the default offline data and the default no-content data to the two
 * StringBuilders in output[0] and output[1]. Per-page entries are appended to the list in
 * output[2]. Responses are cached under one fixed file name.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.NoContentImgInfo;
import com.priravan.market.persist.DataPref;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缺省页图片获取协议
 */
public class NoContentImgProtocol extends JSONProtocol
{
    /** 接口key，用于客户端发送与服务端返回数据的标识 */
    public final static String KEY = "GET_CONFIGURED_IMG";

    /*********** response数据字段 *************/
    /** 服务器最新的时间戳 */
    private final static String TIMESTAMP = "TIMESTAMP";
    /** 默认的限缩脱机缺省图 */
    private final static String DATA_DEFAULT_OFFLINE = "DATA_DEFAULT_OFFLINE";
    /** 默认的限缩通用缺省图 */
    private final static String DATA_DEFAULT_NO_CONTENT = "DATA_DEFAULT_NO_CONTENT";

    /** 不同状态页面的缺省图元素*/
    private final static String DATA_OTHER_NO_CONTENT = "DATA_OTHER_NO_CONTENT";

    /**
     * 构造器
     * 
     * @param context Context
     */
    public NoContentImgProtocol(Context context)
    {
        super(context);
    }

    @Override
    public String getKey()
    {
        return KEY;
    }

    @Override
    protected boolean isCacheEnabled()
    {
        return true;
    }

    @Override
    protected String getCacheFileName(Object... input)
    {
        // The file name ignores the input, so every request shares a single cache entry named
        // after the key.
        return getKey();
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject requestData, Object[] input)
            throws JSONException
    {
        // No protocol-specific fields are added to the request.
        return requestData;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject jsonData,
            Object[] output) throws JSONException
    {
        if (jsonData == null)
        {
            return statusCode;
        }
        // The timestamp is stored before any other field is read; a missing TIMESTAMP stores 0.
        DataPref.getInstance(mContext).setConfiguredImgTimestamp(jsonData.optLong(TIMESTAMP));
        String offlineDataStr = jsonData.optString(DATA_DEFAULT_OFFLINE);
        // Empty strings are skipped, leaving the caller's builder untouched.
        if (!StringUtils.isEmpty(offlineDataStr))
        {
            ((StringBuilder) output[0]).append(offlineDataStr);
        }

        String noContentDataStr = jsonData.optString(DATA_DEFAULT_NO_CONTENT);
        if (!StringUtils.isEmpty(noContentDataStr))
        {
            ((StringBuilder) output[1]).append(noContentDataStr);
        }

        List<NoContentImgInfo> otherList = (List<NoContentImgInfo>) output[2];
        JSONArray otherArray = jsonData.optJSONArray(DATA_OTHER_NO_CONTENT);
        if (otherArray != null)
        {
            int otherSize = otherArray.length();
            for (int i = 0; i < otherSize; i++)
            {
                // Each entry is an array [page-status id, URL]. getInt and getString throw
                // JSONException on a missing value, which ends parsing with the earlier entries
                // already added.
                JSONArray itemArray = otherArray.optJSONArray(i);
                NoContentImgInfo otherInfo = new NoContentImgInfo();
                otherInfo.setPageIdStatusSum(itemArray.getInt(0));
                otherInfo.setURL(itemArray.getString(1));
                otherList.add(otherInfo);
            }
        }

        return statusCode;
    }

    @Override
    protected int getVersion()
    {
        return 3;
    }
    
}
