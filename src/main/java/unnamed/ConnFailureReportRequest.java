/*
 * Uploads a batch of connection-failure records under CONN_FAILURE_REPORT with caching switched
 * off. Each record is written as a positional array inside DATA. The response body is ignored and
 * only the head code is returned.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnFailureReportRequest extends ProtocolRequest {

    public ConnFailureReportRequest(Context context) {
        super(context);
    }

    @Override
    public boolean shouldCache() {
        // 禁止缓存
        return false;
    }
    
    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] args)
            throws JSONException {
        // args[0] must be a List of ConnFailure; an empty list sends DATA as [], and null args or
        // a null list throws before anything is sent.
        @SuppressWarnings("unchecked")
        List<ConnFailure> reports = (List<ConnFailure>) args[0];
        JSONArray data = new JSONArray();

        // A fresh array is created for each record, so every entry in DATA is independent.
        JSONArray partial = null;
        for (ConnFailure report : reports) {
            // Each record becomes a fixed six-slot array: ip, device id, imsi, network type,
            // extra net info, times.
            partial = new JSONArray();
            partial.put(0, report.getIp());
            partial.put(1, report.getDeviceId());
            partial.put(2, report.getImsi());
            partial.put(3, report.getNetType());
            partial.put(4, report.getExtraNetInfo());
            partial.put(5, report.getTimes());
            
            data.put(partial);
        }
        
        body.put("DATA", data);
        return body;
    }

    @Override
    protected int parseResponseBody(int headCode, JSONObject body, Object[] args) throws JSONException {
        // Nothing in the response is read.
        return headCode;
    }

    @Override
    public String getProtocolKey() {
        return "CONN_FAILURE_REPORT";
    }

}
