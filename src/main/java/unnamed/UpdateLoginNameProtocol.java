/*
 * Asks the updateLoginName API to change the account's login name, sending the stored session ID
 * as cSid together with the new name. The reply is not interpreted, and parseResponse always
 * returns null.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改帐号登录名
 */
public class UpdateLoginNameProtocol extends ApiProtocol<Object> {
    private String loginName;

    public UpdateLoginNameProtocol(Context context, CPInfo cpInfo, String loginName) {
        super(context);
        this.loginName = loginName;
    }

    @Override
    public void fillParams(JSONObject jsonObject) throws Exception {
        // JSON errors are printed and swallowed, so fillParams never passes them on to its caller.
        try {
            jsonObject.put("cSid", AppPrefs.getInstance(context).getSID());
            jsonObject.put("newLoginName", loginName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object parseResponse(int code, JSONObject response) {
        return null;
    }

    @Override
    public String getApiName() {
        return "updateLoginName";
    }

}
