/*
 * Requests a list of zone entries chosen by id, package name and a more-type value, and parses the
 * reply's DATA string into AreaItemInfo objects in the caller's list. The output list is cleared
 * before parsing, so it only holds the latest reply. After parsing, the list is passed to
 * bindDataByPath under "DATA".
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AreaItemInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专区列表请求协议
 */
public class AreaListProtocol extends JSONProtocol {

    private static final String TAG = "AreaListProTocol";

    // ======对应Json字段值
    /**
     * 协议Key
     */
    public static final String KEY = "SOFT_ARNF_LIST";

    /**
     * 专区ID
     */
    public static final String FIELD_SOFT_ID = "ID";

    /**
     * 专区包名
     */
    public static final String FIELD_PACKAGE_NAME = "PACKAGE_NAME";

    /**
     * 专区加载更多
     */
    public static final String FIELD_TYPE_MORE = "MORE_TYPE";

    public AreaListProtocol(Context context) {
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
        // args must hold at least three values, in the order id, package name and more-type; fewer
        // throws ArrayIndexOutOfBoundsException.
        srcJson.put(FIELD_SOFT_ID, args[0]);
        srcJson.put(FIELD_PACKAGE_NAME, args[1]);
        srcJson.put(FIELD_TYPE_MORE, args[2]);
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
        if (json == null)
            return code;
        
        @SuppressWarnings("unchecked")
		List<AreaItemInfo> outList = (List<AreaItemInfo>) outputs[0];
        // The list is cleared even when DATA turns out empty, so an empty reply leaves an empty
        // list.
        outList.clear();
        // getString throws JSONException when DATA is missing, and that exception propagates to
        // the caller.
        String dtStr = json.getString("DATA");
        if(!StringUtils.isEmpty(dtStr)) { // 有数据时解析列表
            JSONArray jsonList = new JSONArray(dtStr);
            final int jsonListLen = jsonList.length();
            for (int i = 0; i < jsonListLen; i++) {
                // Each element must be an array, or getJSONArray throws and stops the loop with
                // the list partly filled.
                outList.add(parseSingle(jsonList.getJSONArray(i)));
            }
            bindDataByPath(outList, "DATA");
        }
        return code;
    }

    /**
     * Positions 1 to 3 use getString. A missing one throws, the exception is printed, and the
     * entity is returned with only the fields set before that point, so it is still added to the
     * list. Positions 4 to 8 fall back to defaults.
     */
    private AreaItemInfo parseSingle(JSONArray jsonObject) {
        AreaItemInfo entity = new AreaItemInfo();
        try {
            entity.setAid(jsonObject.optInt(0));
            entity.setAName(jsonObject.getString(1));
            entity.setUrl(jsonObject.getString(2));
            entity.setProfile(jsonObject.getString(3));
            entity.setBrowseCount(jsonObject.optString(4));
            entity.setATime(jsonObject.optString(5));
            entity.setImgUrl(jsonObject.optString(6));
            entity.setWifiImageUrl(jsonObject.optString(7));
            entity.setState(jsonObject.optString(8));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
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
     * @see com.priravan.market.net.protocol.JSONProtocol#getVersion()
     */
    @Override
    protected int getVersion() {
        // Reply format version sent for this protocol.
        return 2;
    }

}
