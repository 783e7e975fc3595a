/*
 * Posts the market-update task, type "T10", to usertask/updateMarketTask at version v6. It sends
 * the current version, the stored old version and the device IMEI, and ignores resultObjs. The
 * inherited parse fills a TaskResultInfo from the response data.
 */
package com.priravan.market.net.protocol.tms;

import android.content.Context;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.persist.DataPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMarketUpdateTaskProtocol extends UserPostTaskProtocol {

    public static final String FIELD_CURRENTVERSION = "currVer";
    public static final String FIELD_OLDVERSION = "oldVer";
    public static final String FIELD_UNIQUEDEVICEID = "devUniqNO";

    public UserMarketUpdateTaskProtocol(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#onMakeRequest(org.json.JSONObject, java.lang.Object[])
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject reqObj, Object[] resultObjs) throws JSONException {
        // currVer is a literal in code, not a value read at runtime, so every request sends the
        // same number. Only oldVer changes, with what DataPref holds.
        reqObj.put(FIELD_CURRENTVERSION, 6694);
        reqObj.put(FIELD_OLDVERSION, DataPref.getInstance(mContext).getMarketUpdateOldVersion());
        reqObj.put(FIELD_UNIQUEDEVICEID, SystemUtils.getIMEI(mContext));
        reqObj.put(FIELD_TASKTYPE, "T10");
        return reqObj;
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getKey()
     */
    @Override
    public String getKey() {
        return "usertask/updateMarketTask";
    }

    /* (non-Javadoc)
     * @see com.priravan.market.net.protocol.JSONProtocol#getRequestVersion()
     */
    @Override
    public String getRequestVersion() {
        return "v6";
    }

}
