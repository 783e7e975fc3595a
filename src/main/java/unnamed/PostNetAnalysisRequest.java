/*
 * Sends one network-diagnosis record, with ping and header-fetch results, under
 * POST_NET_ANALYSIS_INFO. The count given to the constructor becomes the cache suffix and also
 * decides whether the request may go out offline. buildRequestBody casts the first seven input
 * slots to fixed types, so callers must pass an Integer, a Long, then five Strings, in that order.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNetAnalysisRequest extends ProtocolRequest {
    /**
     * Only a positive count enables offline support, and its decimal text serves as the cache
     * suffix.
     */
    private int count;
    public PostNetAnalysisRequest(Context context, int count) {
        super(context);
        this.count = count;
    }

    @Override
    public String getProtocolKey() {
        return "POST_NET_ANALYSIS_INFO";
    }

    @Override
    public boolean shouldCache() {
        return false;
    }
    
    @Override
    protected String getCacheSuffix() {
        return String.valueOf(count);
    }
    
    @Override
    protected JSONObject buildRequestBody(JSONObject requestBody, Object[] input)
            throws JSONException {
        
        // A wrong boxed type throws ClassCastException. For example, an int literal placed in the
        // array boxes to Integer and would fail the Long cast used for TMS.
        requestBody.put("TYPE", ((Integer) input[0]).intValue());// 请求种类
        requestBody.put("TMS", ((Long) input[1]).longValue());// 请求结果时间
        requestBody.put("NET_TYPE", (String) input[2]);// 网络种类
        requestBody.put("PING_HOST", (String) input[3]);// ping主机的域名
        requestBody.put("PING_RESULT", (String) input[4]);// ping的结果
        requestBody.put("GET_HEADER_URL", (String) input[5]);// 请求执行的url地址
        requestBody.put("GET_HEADER_INFO", (String) input[6]);// 请求url的信息
        // CTM is optional. Only an eighth element that is a non-empty Object[] adds it, and only
        // that array's first entry is sent.
        if (input.length == 8 && input[7] instanceof Object[]
                && ((Object[]) input[7]).length > 0) {
            requestBody.put("CTM", ((Object[]) input[7])[0]);
        }
        return requestBody;
    }
    
    @Override
    protected boolean supportsOffline() {
        return count > 0;
    }
    
    @Override
    protected int parseResponseBody(int code, JSONObject jsonObject,
            Object[] output) throws JSONException {
        return code;
    }

}
