/*
 * Runs parseBannerResponse on the response before the inherited BannerListRequest parsing, uses
 * the CONSOLE_GAME_LIST key, and always reports that more banners exist.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoleGameListRequest extends BannerListRequest {
	
	public ConsoleGameListRequest(Context context) {
		super(context);
	}
	
	@Override
	protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
		parseBannerResponse(res, extras);
		return super.parseResponseBody(status, res, extras);
	}
	
	@Override
	public String getProtocolKey() {
		return "CONSOLE_GAME_LIST";
	}
	
	@Override
	public boolean hasMoreBanner() {
		return true;
	}
	
}
