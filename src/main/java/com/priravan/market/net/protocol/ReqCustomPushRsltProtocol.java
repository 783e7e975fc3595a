package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.CustomPushBaseInfo;
import com.priravan.market.model.CustomPushInfo;
import com.priravan.market.model.CustomPushNewInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求外链推送的内容。输入：推送 id，是否游戏助手启动时展示(0/1)。输出：0 结果
 * (AtomicReference&lt;CustomPushBaseInfo&gt; 由本协议新建结果，CustomPushBaseInfo 则直接填充)，
 * 1 游戏助手悬浮窗的匹配值(AtomicInteger)，2 悬浮窗地址(StringBuilder)。
 */
public class ReqCustomPushRsltProtocol extends JSONProtocol {

    public static final String KEY = "REQ_CPH_RSLT";

    private static final String FIELD_ID = "ID";
    private static final String FIELD_IS_LAUNCH = "IS_LAUNCH";
    private static final String FIELD_TYPE = "TYPE";
    private static final String FIELD_TEXT = "TEXT";
    private static final String FIELD_TIPS = "TIPS";
    private static final String FIELD_ICON_URL = "ICON_URL";
    private static final String FIELD_BTN_TEXT = "BTN_TEXT";
    private static final String FIELD_GENERAL_JUMP = "GENERAL_JUMP";
    private static final String FIELD_TIMEOUT = "TIMEOUT";
    private static final String FIELD_CLOSE_CONTROL = "CLOSE_CONTROL";
    private static final String FIELD_LOCATION = "LOCATION";
    private static final String FIELD_SHOOTGUN = "SHOOTGUN";
    private static final String FIELD_GUN_URL = "GUN_URL";

    public ReqCustomPushRsltProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] input) throws JSONException {
        request.put(FIELD_ID, input[0]);
        request.put(FIELD_IS_LAUNCH, input[1]);
        return request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int onParseResponse(int responseCode, JSONObject response, Object[] output) throws JSONException {
        if (200 != responseCode || response == null) {
            return responseCode;
        }
        int type = response.optInt(FIELD_TYPE);
        CustomPushBaseInfo result;
        if (output[0] instanceof AtomicReference) {
            if (type == 1) {
                CustomPushInfo info = new CustomPushInfo();
                info.setPushText(response.optString(FIELD_TEXT));
                info.setmIconUrl(response.optString(FIELD_ICON_URL));
                info.setmLocation(response.optInt(FIELD_LOCATION));
                info.setmGeneralJump(response.optJSONObject(FIELD_GENERAL_JUMP));
                result = info;
            } else {
                CustomPushNewInfo info = new CustomPushNewInfo();
                info.setText(response.optString(FIELD_TEXT));
                info.setTips(response.optString(FIELD_TIPS));
                info.setIconUrl(response.optString(FIELD_ICON_URL));
                info.setBtnText(response.optString(FIELD_BTN_TEXT));
                info.setTimeout(response.optInt(FIELD_TIMEOUT));
                info.setCloseControl(response.optInt(FIELD_CLOSE_CONTROL));
                info.setGeneralJump(response.optJSONObject(FIELD_GENERAL_JUMP));
                result = info;
            }
            ((AtomicReference<CustomPushBaseInfo>) output[0]).set(result);
        } else {
            result = (CustomPushBaseInfo) output[0];
        }
        result.setId(response.optInt(FIELD_ID));
        result.setType(type);

        ((AtomicInteger) output[1]).set(response.optInt(FIELD_SHOOTGUN));
        ((StringBuilder) output[2]).append(response.optString(FIELD_GUN_URL));
        return responseCode;
    }

    /** Whether the app that the push leads to is installed already. */
    public static boolean isInstall(LaunchBaseInfo launchInfo, Context context) {
        if (!(launchInfo instanceof LaunchAppDetailInfo)) {
            return false;
        }
        LaunchAppDetailInfo detail = (LaunchAppDetailInfo) launchInfo;
        return detail.getAdsInfo() != null
                && AppManager.getInstance(context).isInstalled(detail.getAdsInfo().getPackageName());
    }
}
