/*
 * Submits the system and non-system channel IDs together with the ones stored earlier. After a 200
 * reply, it stores the new IDs and marks the channel as submitted. buildRequestBody must run on
 * the same instance before parseResponseBody, because it records the IDs in fields that
 * getCachePrefix later persists.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交渠道号到服务器接口
 *
 */
public class SubmitChannelProtocol extends ProtocolRequest {

    private String channelSysId;
    private String channelNonsysId;
    /**
     * Assigned only by the one-argument constructor, and used for every preference read and write
     * in this class.
     */
    private Context appContext;

    public SubmitChannelProtocol(Context context) {
        super(context);
        this.appContext = context;
    }

    public SubmitChannelProtocol(Context context, String key) {
        super(context, key);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input) throws JSONException {
        channelSysId = (String) input[0];
        channelNonsysId = (String) input[1];
        json.put("SYS_CHANNEL_ID", channelSysId);
        json.put("NONSYS_CHANNEL_ID", channelNonsysId);

        // The old IDs are read here, before a successful reply replaces them.
        json.put("OLD_SYS_CHANNEL_ID", AppPrefs.getInstance(appContext).getSystemChannelId());
        json.put("OLD_NONSYS_CHANNEL_ID", AppPrefs.getInstance(appContext).getThirdChannelId());

        return json;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] input) throws JSONException {
        if (status == 200) {
            // 状态码为200,缓存本地
            getCachePrefix();
        }
        return status;
    }

    private void getCachePrefix() {
        // If either ID is null, nothing is stored, not even the submitted flag.
        if (null == channelSysId || null == channelNonsysId) { return; }

        AppPrefs.getInstance(appContext).setHasSubmitChannel(true);
        AppPrefs.getInstance(appContext).setSystemChannelId(channelSysId);
        AppPrefs.getInstance(appContext).setThirdChannelId(channelNonsysId);

    }

    @Override
    public String getProtocolKey() {
        return "SUBMIT_CHANNEL";
    }

    @Override
    public int getVersion() {
        return 2;
    }

}
