/*
 * Syncs subscription calendar entries with the server. The request carries IMEI, MAC and, when
 * params are given, a calendar subscription id and a subscribe id. The response's DATA array is
 * stored whole in DataPrefBranch and then turned into calendar entries. Each row goes to
 * SubscribeActionAppHolder.addOrUpdateCalendar with a title formatted from the
 * subscribe_calender_title string.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeActionAppSynCanlenderProtocol extends JSONProtocol {

    private static final String IMEI = "IMEI";
    private static final String MAC = "MAC";
    private static final String KEY = "SYNC_SUBSCRIBE_CALENDAR";
    private static final String ID_CALENDAR_SUBSCRIBE = "ID_CALENDAR_SUBSCRIBE";
    private static final String SUBSCRIBE_ID = "SUBSCRIBE_ID";


    public SubscribeActionAppSynCanlenderProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsObjRequest, Object[] params)
            throws JSONException {
        jsObjRequest.put(IMEI, DataPref.getInstance(mContext).getIMEI());
        jsObjRequest.put(MAC, DataPref.getInstance(mContext).getMacAddress());
        // With null params only the device fields are sent. Otherwise params[0] and params[1] must
        // both exist.
        if (params != null) {
            jsObjRequest.put(ID_CALENDAR_SUBSCRIBE, params[0]);
            jsObjRequest.put(SUBSCRIBE_ID, params[1]);
        }
        return jsObjRequest;
    }

    @Override
    protected int onParseResponse(int status, JSONObject jsObjResponse, Object[] params)
            throws JSONException {

        // Status is not checked, so any non-null body with a DATA array is saved and applied.
        if (jsObjResponse != null) {
            JSONArray result = jsObjResponse.optJSONArray("DATA");
            if (result != null) {
                // The array is saved before the loop, so the stored copy holds every row even if
                // some rows fail below.
                DataPrefBranch.getInstance(mContext).setSubscribeActionAppInfo(result.toString());
                for (int i = 0, size = result.length(); i < size; i++) {
                    //[SUBSCRIBE_ID,ID_CALENDAR,HEAD_TITLE,UNIXTIME_BEGIN,COMMENT ]
                    JSONArray item = result.optJSONArray(i);
                    try {
                        // Following the row layout above: index 0 is the id, index 2 fills the
                        // title format, index 4 is the comment and index 3 the begin time. A
                        // failure is logged and the loop continues with the next row. This
                        // includes a non-array row, which gives a null item.
                        SubscribeActionAppHolder.addOrUpdateCalendar(mContext, item.optLong(0), mContext.getResources().getString(R.string.subscribe_calender_title, item.optString(2)), item.optString(4), item.optLong(3));
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }

                }
            }
        }

        return status;
    }


}
