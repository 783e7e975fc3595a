/*
 * Sends the caller's timestamp. When the body's own CODE is 200, it deletes the old cache file,
 * registers each returned tip with TipsManager, and saves the whole response stamped with the
 * current time. The HTTP code is returned whatever CODE says.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.TipsManager;
import com.priravan.market.persist.cache.JSONCacheFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新小字协议.
 */
public class TipsProtocol extends JSONProtocol {
	public static final String TIMESTAMP = "TIMESTAMP";
	
	private static final String KEY = "TIPS";
	
	public TipsProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params)
			throws JSONException {
		json.put(TIMESTAMP, params[0]);
		return json;
	}

	@Override
	protected int onParseResponse(int httpCode, JSONObject json,
			Object[] params) throws JSONException {
		if (json == null) {
			return httpCode;
		}
		JSONCacheFile cache = new JSONCacheFile(mContext, getKey());
		// Success is judged by the CODE field inside the body, not by httpCode; a missing CODE
		// reads as 0 and skips the update.
		int code = json.optInt("CODE");
		if(200 == code) {
			
			if(cache.exists()) {
				cache.delete();
			}
			
			TipsManager tipsManager = TipsManager.getInstance(mContext);
			
			JSONArray jsonArray = json.getJSONArray("DATA");
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONArray array = jsonArray.getJSONArray(i);
				// Each tip is a positional array of int, string and int, read with opt calls so
				// missing slots become 0 or empty.
				tipsManager.addTip(array.optInt(0), array.optString(1), array.optInt(2));
			}
			
			// 缓存响应内容
			cache.save(System.currentTimeMillis(), 0L, json.toString());
		}
		return httpCode;
	}
	
	@Override
	public String getKey() {
		return KEY;
	}
}
