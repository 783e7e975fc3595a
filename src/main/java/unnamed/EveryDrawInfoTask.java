/*
 * Fetches lottery draw information with an empty request body and copies the reply's data fields
 * onto a LotteryInfo passed as the first argument.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class EveryDrawInfoTask extends TmsProtocol {

    public EveryDrawInfoTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "userdraw/getEveryDrawInfo";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        return jo;
    }

    @Override
    protected String[] getFields() {
        // These are the same four keys that handleResult reads from the data object.
        return new String[]{"payPoints", "giftDesc", "remark", "display"};
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            JSONObject data = result.optJSONObject("data");
            // Copying happens only when the first argument is a LotteryInfo and data is present;
            // otherwise the object keeps its earlier values. Keys missing inside data become empty
            // text, 0 or false.
            if (args[0] instanceof LotteryInfo && data != null) {
                LotteryInfo info = (LotteryInfo) args[0];
                info.setGiftDesc(data.optString("giftDesc"));
                info.setPayPoints(data.optInt("payPoints"));
                info.setRemark(data.optString("remark"));
                info.setDisplay(data.optBoolean("display"));
            }
        }
        return statusCode;
    }
}
