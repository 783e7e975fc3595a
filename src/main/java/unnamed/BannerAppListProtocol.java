/*
 * Requests a paged, banner-based app list. The inputs are start index, page size, banner ID,
 * source and an optional server configuration ID, and the response is handed to
 * parseBannerResponse before the parent class handles it.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取二级列表，使用banner数组。<br>
 */
public class BannerAppListProtocol extends BannerListRequest {

    public BannerAppListProtocol(Context context) {
        super(context);
    }

    @Override
    protected String buildKey(Object... input) {

        // The key leaves out the start index and page size, so all pages of one banner share a
        // key; banner ID 12 and source 3 with no server ID give "BANNER_APP_LIST_12_3".
        StringBuffer key = new StringBuffer();

        key.append(getProtocolKey());

        // Banner ID
        key.append('_').append(input[2]);

        // 来源
        key.append('_').append(input[3]);

        // 服务器配置ID
        if (input.length >= 5) {
            key.append('_').append(input[4]);
        }

        return key.toString();
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input)
            throws JSONException {
        // 列表序列在第一、二位
        json.put("LIST_INDEX_START", input[0]);
        json.put("LIST_INDEX_SIZE", input[1]);

        // Banner ID
        json.put("BANNER_ID", input[2]);

        // 来源
        json.put("SRC", input[3]);

        // 服务器配置ID
        if (input.length >= 5) {
            json.put("SERVER_ID", input[4]);
        }

        return json;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] input)
            throws JSONException {

        // parseBannerResponse runs first, and the status returned is whatever the parent class
        // computes for the same body.
        this.parseBannerResponse(body, input);

        return super.parseResponseBody(status, body, input);

    }

    @Override
    public String getProtocolKey() {
        return "BANNER_APP_LIST";
    }

}
