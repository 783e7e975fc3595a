/*
 * Sends the GET_ACTION_DETAIL request with an action id and an optional second id, then copies
 * title fields from the response into the ActionInfo that the caller passes.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.ActionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDetailRequest extends ProtocolRequest {

    public ActionDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GET_ACTION_DETAIL";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject req, Object[] extras) throws JSONException {
        // extras[0] is required, so an empty extras array throws ArrayIndexOutOfBoundsException
        // before anything is sent.
        req.put("ACTIONID", extras[0]);
        if (extras.length > 1) {
            req.put("ACTION_SID", extras[1]);
        }
        return req;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
        // On the response side extras[0] must be an ActionInfo; any other type fails this cast.
        ActionInfo actionInfo = (ActionInfo) extras[0];
        actionInfo.setActionName(res.optString("ACTION_LIST_TITLE"));
        // When ACTION_LIST_TITLE is absent or empty, ACTION_TITLE is stored as the action id and
        // ACTION_URL as the icon.
        if (StringUtils.isEmpty((CharSequence) actionInfo.getActionName())) {
            actionInfo.setActionId(res.optString("ACTION_TITLE"));
            actionInfo.setActionIcon(res.optString("ACTION_URL"));
        }
        return status;
    }

}
