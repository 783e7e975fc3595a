/*
 * Sends several ProtocolRequest objects in one call. Each input request builds its own JSON into
 * BATCH_REQ, and the BATCH_RES array in the reply is matched back to the inputs by position. Each
 * sub-request gets the batch's cache-expired flag, parses its own DATA and stores its status code.
 * The batch returns -3 if any entry failed, or 204 when every parsed entry returned 204.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchCallProtocol extends ProtocolRequest {

    public BatchCallProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input)
            throws JSONException {

        JSONArray array = new JSONArray();
        for (Object obj : input) {
            ProtocolRequest request = (ProtocolRequest) obj;
            JSONObject reqJson = request.buildRequestJson();
            array.put(reqJson);
        }

        json.put("BATCH_REQ", array);

        return json;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] input)
            throws JSONException {

        if (status != 200) { return status; }

        JSONArray arrays = body.getJSONArray("BATCH_RES");
        // Only positions present in both the reply and the input are parsed; requests beyond the
        // reply's length keep their previous status codes.
        int min = Math.min(arrays.length(), input.length);
        // 如果包含缓存过期响应，需要将批量调用的所有协议结果都设置为缓存过期响应
        final boolean cacheExpiredRes = this.isCacheExpiredRes(body);
        boolean allNoContent = false;
        for (int i = 0; i < min; i++) {
            JSONObject obj = arrays.optJSONObject(i);

            ProtocolRequest request = (ProtocolRequest) input[i];
            //设置缓存过期标记
            request.setCacheExpired(this.isCacheExpired());

            if (obj != null) {
                try {
                    // 设置状态码
                    if (isJsonResponse()) {
                        request.statusCode = request.parseJson(200,
                                obj.optJSONObject("DATA"), cacheExpiredRes);
                    }
                    else {
                        String data = obj.getString("DATA");
                        request.statusCode = request.parseBodyChecked(200, data, cacheExpiredRes);
                    }
                } catch (JSONException ex) {
                    Logger.logException(ex);
                    status = request.statusCode = -3;
                }
            }
            else {
                status = request.statusCode = -3;
            }

            // allNoContent is set from the first entry and can afterwards only go from true to
            // false. Statuses 204, 204 keep it true, while 204, 200 or 200, 204 leave it false,
            // and with no entries it stays false.
            if (i == 0 || allNoContent) {
                allNoContent = (request.statusCode == 204);
            }
        }

        // responses are all 204, then status should be set to 204
        if (allNoContent) {
            if (status == 200) {
                return 204;
            }
        }
        return status;
    }

    @Override
    public String getProtocolKey() {
        return "BATCH_CALL";
    }

}
