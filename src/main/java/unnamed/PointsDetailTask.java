/*
 * Fetches one page of the user's points history on API v6. It stores the current point total in
 * the session state and appends each history row as a PointDetail to the PointSummary passed
 * first. A reply without a data object stops before any of this.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsDetailTask extends TmsProtocol {

    public PointsDetailTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "exchangegifts/getPointsDetailAndSum";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        // Page and page size are both required here; a short array or a non-Integer value throws
        // before the request is built.
        jo.put("page", (Integer) args[0]);
        jo.put("pageSize", (Integer) args[1]);
        return jo;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            PointSummary sum = (PointSummary) args[0];
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return statusCode;
            }
            sum.setUserId(data.optLong("points"));
            // 更新财富值
            AppSessionState.getInstance().setWealthPoint(data.optLong("points"));
            // 解析数据
            JSONArray datas = data.optJSONArray("list");
            int size = datas == null ? 0 : datas.length();
            for (int i = 0; i < size; ++i) {
                JSONObject item = datas.optJSONObject(i);
                PointDetail info = new PointDetail();
                info.setDesc(item.optString("desc"));
                info.setLogTime(item.optString("logTime"));
                info.setPoint(item.optInt("point"));
                info.setFlag(item.optInt("flag"));
                // Rows are appended to the summary's existing list, so loading page one again into
                // the same summary adds its rows a second time unless the list is cleared first.
                sum.getPoints().add(info);
            }
        }
        return statusCode;
    }

    @Override
    protected String getApiVersion() {
        return "v6";
    }
}
