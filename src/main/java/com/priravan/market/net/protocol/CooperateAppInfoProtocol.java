/*
 * Asks the server for app details of a set of package names and adds the parsed apps to a list the
 * caller supplies. Each request parameter is one package name, and each DATA row of the reply is
 * decoded by AppListProtocol.parseOneAppInfoCom.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperateAppInfoProtocol extends JSONProtocol{
	
	private static final String KEY = "COOPERATE_APP_INFO";
	
	private static final String PKGNAME = "PKGNAME";

	public CooperateAppInfoProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params) throws JSONException {
		// With null params the request carries no PKGNAME field at all.
		if(params != null){
			JSONArray pkgs = new JSONArray();
			for(Object pkg: params){
				pkgs.put(pkg);
			}
			jsonObject.put(PKGNAME, pkgs);
		}
		return jsonObject;
	}

	@Override
	protected int onParseResponse(int status, JSONObject jsonObject, Object[] outData) throws JSONException {
		if(jsonObject != null){
			JSONArray data = jsonObject.optJSONArray("DATA");
			if(data != null){
				// outData[0] must be a List<AppInfo>; rows are appended, so its earlier contents
				// stay.
				if(outData != null && outData.length > 0){
					List<AppInfo> aids = (List<AppInfo>) outData[0];
					for(int i=0; i<data.length(); i++){
						aids.add(AppListProtocol.parseOneAppInfoCom(data.optJSONArray(i)));
					}
				}
			}
		}
		return status;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

}
