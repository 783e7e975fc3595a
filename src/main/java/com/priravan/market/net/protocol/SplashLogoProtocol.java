/*
 * Downloads the splash logo list and appends one SplashInfo per DATA row to the caller's list. The
 * request carries only the base fields. The reply's DATA string is parsed as an array of
 * positional arrays, and the filled list is then bound under DATA. getVersion reports version 4.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.SplashInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashLogoProtocol extends JSONProtocol {

    public final static String KEY = "SPLASH_LOGO";

    public static final String DATA = "DATA";
    
    public SplashLogoProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jo, Object[] params)
            throws JSONException {
        
        return jo;
    }

    @Override
    protected int onParseResponse(int errCode, JSONObject jo, Object[] params)
            throws JSONException {
        if (200 == errCode) {

            String dataJa = jo.optString(DATA);
            if (!StringUtils.isEmpty(dataJa)) {
            	// params[0] is cast only when DATA is non-empty. The list is appended to, not
            	// cleared, so earlier entries remain.
            	List<SplashInfo> output = (List<SplashInfo>)params[0];
            	
            	JSONArray ja = new JSONArray(dataJa);
                for (int i = 0; i < ja.length(); i++) {
                	JSONArray array = ja.optJSONArray(i);
                	SplashInfo outPutInfo = new SplashInfo();
                	// The key is the decimal hash code of slot 0's text; for example, a slot
                	// holding "a" gives the key "97".
                	outPutInfo.setKey(""+array.optString(0).hashCode());
                	outPutInfo.setLogo_url(array.getString(1));
                	// Slots 2 to 4 are times sent as strings. getString throws JSONException when
                	// a slot is missing, and Long.parseLong throws NumberFormatException, not
                	// JSONException, on non-numeric text.
                	outPutInfo.setUploadTime(Long.parseLong(array.getString(2)));
                	outPutInfo.setBeginTime(Long.parseLong(array.getString(3)));
                	outPutInfo.setEndTime(Long.parseLong(array.getString(4)));
                	// Remaining slots: 5 type, 6 timeout, 7 skip, 8 launch, 9 show count, 10 show
                	// type, 11 bottom logo, 12 show timer, 13 show logo. Only the value 1 makes
                	// skip or show timer true, and missing values default to 0 or an empty string.
                	outPutInfo.setType(array.optInt(5));
                	outPutInfo.setTimeout(array.optInt(6));
                	outPutInfo.setSkip(array.optInt(7)==1);
                	outPutInfo.setLaunch(array.optString(8));
                	outPutInfo.setShowCount(array.optInt(9));
                	outPutInfo.setShowType(array.optInt(10));
                	outPutInfo.setBottomLogo(array.optString(11));
                	outPutInfo.setShowTimer(array.optInt(12)==1);
                	outPutInfo.setShowLogo(array.optInt(13));
                	output.add(outPutInfo);
                }
                bindDataByPath(output, DATA);
            }
        }
        return errCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }
    
    @Override
    protected int getVersion() {
        return 4;
    }

}
