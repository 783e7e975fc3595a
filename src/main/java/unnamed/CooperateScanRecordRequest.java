/*
 * Posts a scan record under COOPERATE_SCAN_RECORD at protocol version 2 and returns the status
 * code without reading the response body.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CooperateScanRecordRequest extends ProtocolRequest {
    
    /**
     * Chosen at construction and defaulting to false; it selects which parameter layout
     * `buildRequestBody` expects.
     */
    private boolean useUrl;

    public CooperateScanRecordRequest(Context context) {
        this(context, false);
    }
    
    public CooperateScanRecordRequest(Context context, boolean useUrl) {
        super(context);
        this.useUrl = useUrl;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject holder, Object[] params) throws JSONException {
        // With a URL the layout is CID at 0 and URL at 1; otherwise it is ID at 0, CID at 1 and
        // COOID at 2, so CID changes position between modes.
        if(useUrl) {
            holder.put("CID", params[0]);
            holder.put("URL", params[1]);
        } else {
            holder.put("ID", params[0]);
            holder.put("CID", params[1]);
            holder.put("COOID", params[2]);
        }
        return holder;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject holder, Object[] values) throws JSONException {
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "COOPERATE_SCAN_RECORD";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

}
