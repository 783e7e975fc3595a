/*
 * Base for the JSON API tasks below: it adds device identity fields to every request body the
 * parent builds and decodes responses through the shared HttpEngine. Subclasses supply
 * buildRequestBody, parseResponseBody and getProtocolKey, and the protocol key picks the server
 * URL used in decodeResponse.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiTask extends ProtocolRequest {

    public ApiTask(Context context) {
        super(context);
    }

    public ApiTask(Context context, String cacheKey) {
        super(context, cacheKey);
    }

    @Override
    protected JSONObject buildRequestJson() {
        // The parent's JSON is extended in place, so fields the parent set stay unless a key here
        // overwrites them.
        JSONObject jsonObject = super.buildRequestJson();
        try {
            jsonObject.put("IMEI", StorageUtil.getImei(context));
            jsonObject.put("FROMMARKET", "1");

            AppPrefs appPrefs = AppPrefs.getInstance(context);
            String imei = StorageUtil.getImei(context);
            // The flag passed to getDeviceId is true when the stored IMEI value differs from the
            // one just read from StorageUtil.
            jsonObject.put("DEVICEID", appPrefs.getDeviceId(!appPrefs.getImeiOrDefault(false).equals(imei)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even if a put failed, so the request may lack some of these fields.
        return jsonObject;
    }

    @Override
    protected Object[] decodeResponse(String response) {
        HttpEngine engine = HttpEngine.getInstance(context);
        // The URL depends only on getProtocolKey, so each subclass reaches its own endpoint.
        String url = MarketApplication.getInstance().getServerUrl(getProtocolKey());
        Object[] result = engine.executePost(url, this, response, null);
        return result;
    }

    @Override
    public int send() {
        // This always returns 300, the status that isErrorStatus leaves out.
        return HttpURLConnection.HTTP_MULT_CHOICE;
    }

    /**
     * True for an error status (see isServerError) other than 300. Unlike ProtocolRequest.isErrorCode,
     * 300 does not count.
     */
    public static boolean isErrorStatus(int status) {
        return (status != HttpURLConnection.HTTP_MULT_CHOICE) && isServerError(status);
    }
}
