/*
 * Sends calendar subscription IDs with the device IMEI and MAC. It saves the raw DATA array text
 * in preferences, then adds one local calendar reminder per inner array.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSubscribeCalendar extends ProtocolRequest {
    public SyncSubscribeCalendar(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        request.put("IMEI", AppPrefs.getInstance(mContext).getIMEI());
        request.put("MAC", AppPrefs.getInstance(mContext).getMacAddress());
        // With a null pn only the device identifiers are sent, and otherwise pn must hold at least
        // two entries.
        if (pn != null) {
            request.put("ID_CALENDAR_SUBSCRIBE", pn[0]);
            request.put("SUBSCRIBE_ID", pn[1]);
        }
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response, Object[] output) throws JSONException {
        if (response == null) {
            return status;
        }
        JSONArray array = response.optJSONArray("DATA");
        // Without a DATA array the reply counts as an error, so nothing is saved or scheduled.
        if (array == null) {
            // 后台返回错误，不用解析
        } else {
            //保存返回内容
            AppPrefs2.getInstance(mContext).setSubscribeActionInfo(array.toString());
            int arraysize = array.length();
            for (int i = 0; i < arraysize; i++) {
                JSONArray j = array.optJSONArray(i);
                // 添加本地日历提醒
                try {
                    // The reminder uses index 0 and index 3 as longs, a message formatted with
                    // index 2, and the index 4 text. Any exception, including one from a null
                    // element, is logged and the loop continues with the next element.
                    AppActionView.addCalendarReminder(mContext, j.optLong(0), mContext
                            .getResources().getString(R.string.subscribe_reservation_alarm, j.optString(2)), j
                            .optString(4), j.optLong(3));
                } catch (Exception e) {
                    Logger.logError(e);
                }               
            }
        }

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "SYNC_SUBSCRIBE_CALENDAR";
    }
}
