/*
 * Posts a report under POST_HOOK_MARKET_ANALYSIS at version 2. The report combines device
 * identifiers read from AppPrefs, the market version code, and the five values fixed in the
 * constructor. The `params` array is ignored, and the response body is not parsed.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class HookMarketAnalysisRequest extends ProtocolRequest {
    
    private String channelCode;
    private String who;
    private boolean validLaunch;
    private int direction;
    private int fromType;

    public HookMarketAnalysisRequest(Context context, String channelCode, String who, 
            boolean validLaunch, int direction, int fromType) {
        super(context);
        this.channelCode = channelCode;
        this.who = who;
        this.validLaunch = validLaunch;
        this.direction = direction;
        this.fromType = fromType;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject holder, Object[] params) throws JSONException {
        // `AppPrefs.getInstance` is called once per identifier rather than cached.
        holder.put("IMEI", AppPrefs.getInstance(context).getIMEI());
        holder.put("IMSI", AppPrefs.getInstance(context).getIMSI());
        holder.put("MAC", AppPrefs.getInstance(context).getMacAddress());
        holder.put("DEVICEID", AppPrefs.getInstance(context).getImeiNonNull());
        holder.put("MARKET_VER", MarketApplication.getVersionCode());
        holder.put("CHANNEL_CODE", channelCode);
        holder.put("WHO", who);
        // The boolean is sent as 1 or 0, not as a JSON boolean.
        holder.put("IS_VALID_LAUNCH", validLaunch ? 1 : 0);
        holder.put("DIRECTION", direction);
        holder.put("FROM_TYPE", fromType);
        return holder;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject holder, Object[] values) throws JSONException {
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "POST_HOOK_MARKET_ANALYSIS";
    }

    @Override
    protected int getVersion() {
        return 2;
    }
    
}
