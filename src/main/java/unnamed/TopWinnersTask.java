/*
 * Fetches the list of recent draw winners as a JSON array and appends one PrizeUserNameInfo per
 * entry to the caller's list, passed as the first argument. An optional Boolean second argument
 * clears the list first, but only on status 200, so a failed refresh leaves the earlier winners in
 * place.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopWinnersTask extends TmsProtocol {

    public TopWinnersTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "userdraw/getTopWinners";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        // No request parameters are added; the body goes out exactly as the base class built it.
        return jo;
    }

    @Override
    protected ResponseType getResponseType() {
        return ResponseType.JSONARRAY;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            @SuppressWarnings("unchecked")
            List<PrizeUserNameInfo> list = (List<PrizeUserNameInfo>) args[0];
            boolean mark = args.length > 1 ? (Boolean) args[1] : false;
            if (mark && statusCode == 200) {
                list.clear();
            }
            // 解析数据
            JSONArray datas = result.optJSONArray("data");
            int size = datas == null ? 0 : datas.length();
            for (int i = 0; i < size; ++i) {
                JSONObject item = datas.optJSONObject(i);
                PrizeUserNameInfo info = new PrizeUserNameInfo();
                info.setGiftId(item.optLong("giftId"));
                info.setGiftType(item.optInt("giftType"));
                info.setGiftName(item.optString("giftName"));
                info.setUserName(item.optString("userName"));
                info.setDrawTime(item.optString("drawTime"));
                list.add(info);
            }
        }
        return statusCode;
    }
}
