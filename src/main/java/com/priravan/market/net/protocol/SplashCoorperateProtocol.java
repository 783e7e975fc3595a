/*
 * Fetches a partner splash-screen configuration for the device's Android release and fills a
 * caller-supplied SplashCoorperateInfo. The request adds only Build.VERSION.RELEASE, and the
 * reply's DATA array is read by position. parseInfo is a separate entry point that fills the same
 * object with built-in defaults and returns 200 without any network reply.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.os.Build;

import com.priravan.market.model.SplashCoorperateInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashCoorperateProtocol extends JSONProtocol {

    private final static String OSVERSION = "OsVersion";    //请求字段 String Android 的版本号（例：2.2.1）

    private final static String KEY = "COORPERATE_SPLASH";
    
    public SplashCoorperateProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jo, Object[] params)
            throws JSONException {
        jo.put(OSVERSION, Build.VERSION.RELEASE);
        return jo;
    }
    
    /**
     * 填充默认的合作闪屏信息
     * @param outPutInfo
     */
    public int parseInfo(SplashCoorperateInfo outPutInfo){
    	// Defaults are timeout 3, skippable, timer shown. Fields not set here keep whatever the
    	// object already held.
    	outPutInfo.setLogo_url("http://img.hb.aicdn.com/5f6c5653f06fdf58d985b98210b06084b1e846e410bd5-0PzRki_fw580");
        outPutInfo.setTimeout(3);
        outPutInfo.setSkip(true);
        outPutInfo.setShowTimer(true);
        return 200;
    }

    @Override
    protected int onParseResponse(int errCode, JSONObject jo, Object[] params)
            throws JSONException {
        // A non-200 reply, missing params, an empty DATA array or a params[0] that is not a
        // SplashCoorperateInfo leaves the object untouched.
        if (200 == errCode && jo != null && params != null && params.length > 0) {
            JSONArray dataJa = jo.optJSONArray("DATA");
            if (dataJa != null && dataJa.length() > 0 && params[0] instanceof SplashCoorperateInfo) {
            	SplashCoorperateInfo outPutInfo = (SplashCoorperateInfo)params[0];
            	// Slot map: 0 logo URL, 1 timeout, 2 skip, 3 launch, 4 show timer, 5 show URL, 6
            	// click URL, 7 ad source, 8 show type, 9 bottom logo. For the two flag slots only
            	// the value 1 means true.
            	outPutInfo.setLogo_url(dataJa.optString(0));
            	outPutInfo.setTimeout(dataJa.optInt(1));
            	outPutInfo.setSkip(dataJa.optInt(2) == 1);
            	outPutInfo.setLaunch(dataJa.optString(3));
            	outPutInfo.setShowTimer(dataJa.optInt(4) == 1);
            	outPutInfo.setShowUrl(dataJa.optString(5));
            	outPutInfo.setClickUrl(dataJa.optString(6));
            	outPutInfo.setAdFrom(dataJa.optInt(7));
            	// Slot 8 is the only required one. getInt throws JSONException when it is missing
            	// or not numeric, by which point slots 0 to 7 have already been written.
            	outPutInfo.setShowType(dataJa.getInt(8));
            	outPutInfo.setBottomLogo(dataJa.optString(9));
                bindDataByPath(outPutInfo, "DATA");
            }
        }
        return errCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
