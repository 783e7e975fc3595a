/*
 * Logs in through a third-party social account over the secure protocol, calling the
 * account/snsLogin API with app ID, app type, open ID, access token, user info and an optional
 * flag. The constructor takes these as five or six strings, and buildBody and fillParams both
 * write the same fields into JSON. A 200 reply is mapped onto an AppBaseInfo, which is returned
 * only when the reply includes an onlineManage object.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.CPInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsLoginProtocol extends SecureProtocol<AppBaseInfo> {
    private String appId;
    private String appType;
    private String openid;
    private String accessToken;
    private String userInfo;
    private String flag = null;

    public SnsLoginProtocol(Context context, CPInfo cpInfo, String... param) {
        super(context, cpInfo);
        // Six params set the flag and then fall through to the shared five-field assignment. Any
        // other count leaves every field null.
        switch (param.length) {
            case 6:
                flag = param[5];
            case 5:
                appId = param[0];
                appType = param[1];
                openid = param[2];
                accessToken = param[3];
                userInfo = param[4];
                break;
            default:
                break;
        }
    }

    @Override
    public AppBaseInfo parseResponse(int code, JSONObject response)
            throws Exception {
        return parseLoginResponse(code, response);
    }

    @Override
    public String getApiName() {
        return "account/snsLogin";
    }

    @Override
    protected String getServiceVersion() {
        return "AnzhiMarket.1.0.0";
    }


    @Override
    public JSONObject buildBody() {
        JSONObject json = new JSONObject();
        try {
            // org.json removes a key whose value is null, so fields the constructor left null are
            // simply absent from the body.
            json.put("appId", appId);
            json.put("appType", appType);
            json.put("openid", openid);
            json.put("accessToken", accessToken);
            json.put("userInfo", userInfo);
            if (flag != null)
                json.put("flag", flag);

        } catch (JSONException e) {
            // A JSONException is logged, and the partly filled object is still returned.
            Logger.logException(e);
        }
        return json;
    }

    @Override
    public void fillParams(JSONObject jsonObject) throws Exception {
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("appType", appType);
            jsonObject.put("openid", openid);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("userInfo", userInfo);
            if (flag != null)
                jsonObject.put("flag", flag);
        } catch (JSONException e) {
            // Errors are logged and swallowed, so a JSONException never leaves this method despite
            // the throws clause.
            Logger.logException(e);
        }
    }

    public AppBaseInfo parseLoginResponse(int code, JSONObject response) {
        if (200 == code) {
            Logger.debug("UcenterSNSLoginProtocol--response=" + code);
            AppBaseInfo appBaseInfo = new AppBaseInfo();
            // Reply fields are stored through reused AppBaseInfo setters: account as thumb URL,
            // nickName as source name, telphone as category, email as author and album as version.
            appBaseInfo.setThumbUrl(response.optString("account"));
            appBaseInfo.setSourceName(response.optString("nickName"));
            appBaseInfo.setCategory(response.optString("telphone"));
            appBaseInfo.setAuthor(response.optString("email"));
            appBaseInfo.setVersion(response.optString("album"));
            JSONObject jsonObject = response.optJSONObject("onlineManage");
            // Without onlineManage the method returns null even on a 200 reply. With it,
            // loginAccount, pid and sid are copied and the id is set to the current time in
            // milliseconds.
            if (jsonObject != null) {
                appBaseInfo.setPackageName(jsonObject.optString("loginAccount"));
                appBaseInfo.setId(System.currentTimeMillis());
                appBaseInfo.setScreenshotUrl(jsonObject.optString("pid"));
                appBaseInfo.setSize(jsonObject.optString("sid"));
                return appBaseInfo;
            }
        }
        return null;
    }

}
