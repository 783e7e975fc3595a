/*
 * Builds an analytics request under POST_HOOK_MARKET_ANALYSIS, version 2. It combines device
 * identifiers read from DataPref with the market version code and with the channel, source, launch
 * flag, direction and source type given to the constructor. The inputs array is not read, so every
 * value comes from constructor fields or stored preferences, and only the response code is
 * returned.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class PostHookMarketAnalysis extends JSONProtocol {
    public static final String KEY = "POST_HOOK_MARKET_ANALYSIS";

    public static final String FIELD_IMEI="IMEI";
    public static final String FIELD_MAC="MAC";
    public static final String FIELD_IMSI="IMSI";
    public static final String FIELD_DEVICEID="DEVICEID";
    public static final String FIELD_CHANNEL="CHANNEL_CODE";
    public static final String FIELD_MARKET_VER="MARKET_VER";
    public static final String FIELD_FROM_WHO="WHO";
    public static final String FIELD_LAUNCHED_COUNT="LAUNCHED_COUNT";
    public static final String FIELD_NEW_LAUNCH_COUNT="NEW_LAUNCH_COUNT";
    public static final String FIELD_IS_VALID_LAUNCH="IS_VALID_LAUNCH";
    public static final String FIELD_DATE="DATE";
    public static final String FIELD_HOUR="HOUR";
    public static final String FIELD_FROM_TYPE="FROM_TYPE";
    public static final String FIELD_DIRECTION="DIRECTION";

    private String mChannel;
    private String mWho;
    private int mFromType;
    /**
     * Sent as IS_VALID_LAUNCH: 1 when true, 0 when false.
     */
    private boolean isNew;
    private int mDirection;

    public PostHookMarketAnalysis(Context ctx, String channel, String who, boolean isNew,
                                  int direction, int fromType) {
        super(ctx);
        mChannel = channel;
        mWho = who;
        this.isNew = isNew;
        mDirection = direction;
        mFromType = fromType;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int onParseResponse(int code, JSONObject content, Object[] ouputs)
            throws JSONException {
        return code;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] inputs) throws JSONException {
        // The identifiers are looked up when the request is built, not when the object is created,
        // so values stored in between are the ones sent.
        request.put(FIELD_IMEI, DataPref.getInstance(mContext).getIMEI());
        request.put(FIELD_IMSI, DataPref.getInstance(mContext).getIMSI());
        request.put(FIELD_MAC, DataPref.getInstance(mContext).getMacAddress());
        request.put(FIELD_DEVICEID, DataPref.getInstance(mContext).getDeviceID());
        request.put(FIELD_MARKET_VER, MarketApplication.getVersionCode());
        request.put(FIELD_CHANNEL, mChannel);
        request.put(FIELD_FROM_WHO, mWho);
        // isNew is sent under IS_VALID_LAUNCH as 1 or 0.
        request.put(FIELD_IS_VALID_LAUNCH, isNew ? 1 : 0);
        request.put(FIELD_DIRECTION, mDirection);
        request.put(FIELD_FROM_TYPE, mFromType);
        return request;
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
