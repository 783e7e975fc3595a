/*
 * Submits the system and non-system channel IDs together with the previously stored pair from
 * DataPref, and on success stores the new pair. onMakeRequest must run before onParseResponse on
 * the same instance, because the IDs it records in fields are what serializeIDs persists.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelIDProtocol extends JSONProtocol {

    /**
     * Set by both constructors and passed to DataPref lookups.
     */
    private Context mContext;

    public static final String KEY = "SUBMIT_CHANNEL";
    public static final String SYS_CHANNEL_ID = "SYS_CHANNEL_ID";
    public static final String NONSYS_CHANNEL_ID = "NONSYS_CHANNEL_ID";
    public static final String OLD_SYS_CHANNEL_ID = "OLD_SYS_CHANNEL_ID";
    public static final String OLD_NONSYS_CHANNEL_ID = "OLD_NONSYS_CHANNEL_ID";

    private String sysChannelID;
    private String nonSysChannelID;

    public ChannelIDProtocol(Context context) {
        super(context);
        this.mContext = context;
    }

    public ChannelIDProtocol(Context context, String salt) {
        super(context, salt);
        this.mContext = context;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] args)
            throws JSONException {
		/*
		参数为：
		0:系统渠道id
		1:非系统渠道id
		*/
        sysChannelID = (String) args[0];
        nonSysChannelID = (String) args[1];
        jsonObject.put(SYS_CHANNEL_ID, sysChannelID);
        jsonObject.put(NONSYS_CHANNEL_ID, nonSysChannelID);
        // The old values are read before any update, so the server receives both the previous and
        // the new pair in one request.
        jsonObject.put(OLD_SYS_CHANNEL_ID, DataPref.getInstance(mContext).getSysChannelID());
        jsonObject.put(OLD_NONSYS_CHANNEL_ID, DataPref.getInstance(mContext).getNonSysChannelID());
        return jsonObject;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject res,
                                  Object[] args) throws JSONException {
        // Only a 200 code stores the IDs; other codes leave the saved pair as it was.
        if (responseCode == 200) {
            serializeIDs();
        }
        return responseCode;
    }

    private void serializeIDs() {
        // If either ID is null nothing is saved, including the submitted flag.
        if (sysChannelID != null && nonSysChannelID != null) {
            DataPref.getInstance(mContext).setHasSubmitChannel(true);
            DataPref.getInstance(mContext).setSysChannelID(sysChannelID);
            DataPref.getInstance(mContext).setNonSysChannelID(nonSysChannelID);
        }
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
