/*
 * Requests a list of area items for an ID, package name and type, and parses the reply into a list
 * the caller supplies. buildRequestBody copies the first three inputs into the request.
 * parseResponseBody treats input[0] as the output list of AreaItemInfo, clears it, and fills it
 * from the DATA string, which holds a JSON array of positional arrays. Each inner array becomes
 * one item through parseAreaItem, and the filled list is tagged with putListMeta under the DATA
 * path.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AreaItemInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaListProtocol extends ProtocolRequest {

    public AreaListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input)
            throws JSONException {

        json.put("ID", input[0]);
        json.put("PACKAGE_NAME", input[1]);
        json.put("MORE_TYPE", input[2]);

        return json;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] input)
            throws JSONException {

        if (body == null) { return status; }

        // The list is cleared before DATA is read, so a reply without DATA leaves the list empty
        // when getString throws.
        List<AreaItemInfo> areas = (List<AreaItemInfo>) input[0];
        areas.clear();

        String data = body.getString("DATA");

        if (!StringUtils.isEmpty((CharSequence) data)) {
            JSONArray areasJson = new JSONArray(data);

            for (int i = 0; i < areasJson.length(); i++) {
                JSONArray itemJson = areasJson.getJSONArray(i);
                AreaItemInfo item = parseAreaItem(itemJson);
                areas.add(item);
            }
            putListMeta(areas, "DATA");

        }

        return status;
    }

    /**
     * Fields are read by position 0 to 8. Positions 1 to 3 use getString and throw when absent, so
     * the catch returns an item holding only the fields set before that position, and the caller
     * still adds it to the list.
     */
    private AreaItemInfo parseAreaItem(JSONArray itemJson) {
        AreaItemInfo areaItemInfo = new AreaItemInfo();
        try {
            areaItemInfo.setAid(itemJson.optInt(0));
            areaItemInfo.setAname(itemJson.getString(1)); // 应用名称
            areaItemInfo.setUrl(itemJson.getString(2)); // 网页地址
            areaItemInfo.setProfile(itemJson.getString(3)); // 描述
            areaItemInfo.setBrowseCount(itemJson.optString(4));
            areaItemInfo.setAtime(itemJson.optString(5));
            areaItemInfo.setImgUrl(itemJson.optString(6)); //图片链接
            areaItemInfo.setWifiImgUrl(itemJson.optString(7)); //wifi下图片链接
            areaItemInfo.setState(itemJson.optString(8)); // 状态
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areaItemInfo;
    }

    @Override
    public String getProtocolKey() {
        return "SOFT_ARNF_LIST";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

}
