/*
 * Loads the HOME_SOARING app list through the AppListProtocol machinery. The base request is
 * extended with a page id from params[2] and an optional type from params[3]. Banner data is
 * parsed before the base parser handles the app list. Each app row's last slot is read as a
 * per-app flag. Caching follows the base class, while reqMoreBanner and notifyUseCache both return
 * true.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoaringListProtocol extends AppListProtocol {

    private final static String KEY = "HOME_SOARING";
    
    private static final String TYPE = "TYPE"; // 字段类型 String
    
    private static final String ID = "ID"; // 页面标识 String
    
    public SoaringListProtocol(Context context) {
        super(context);
    }
    
    

	@Override
	protected boolean isCacheEnabled() {
		return super.isCacheEnabled();
	}





	@Override
    protected JSONObject onMakeRequest(JSONObject jo, Object[] params)
            throws JSONException {
        jo = super.onMakeRequest(jo, params);
        // Needs at least three params, and params[2] must be a String or null; otherwise the cast
        // throws ClassCastException.
        jo.put(ID, (String)params[2]);
        // TYPE is optional and is sent only when a fourth param exists and is a String.
        if (params.length > 3 && params[3] instanceof String) {
            jo.put(TYPE, (String)params[3]);
        }
        return jo;
    }
    
	@SuppressWarnings("unchecked")
	@Override
    protected int onParseResponse(int errCode, JSONObject jo, Object[] params)
            throws JSONException {
        // Banner parsing runs on every reply, whatever errCode is. The base class then parses the
        // list and supplies the returned code.
        parseResponseBanner(jo, params);
        return super.onParseResponse(errCode, jo, params);
    }
	

    
    @Override
	protected AppInfo parseOneAppInfo(JSONArray app) throws JSONException {
		AppInfo temp = parseOneAppInfoCom(app, AppInfo.class);
		// The flag is always the row's last element, whatever the row length; a 12-element row
		// uses index 11.
		temp.setAppFlg(app.optInt(app.length() - 1));
		return temp;
	}

    @Override
    public String getKey() {
        return KEY;
    }
	
	@Override
	public boolean reqMoreBanner() {
		return true;
	}

	@Override
	protected boolean notifyUseCache() {
		return true;
	}
}
