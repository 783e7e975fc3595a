package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banners are parsed from the same response before the parent parses its list.
 */
public class OnlineGameListRequest extends BannerListRequest {
	
	public OnlineGameListRequest(Context context) {
		super(context);
	}
	
	@Override
	protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
		// Runs before the parent parse, which receives the same extras.
		parseBannerResponse(res, extras);
		return super.parseResponseBody(status, res, extras);
	}
	
	@Override
	public String getProtocolKey() {
		return "ONLINE_GAME_LIST";
	}
	
	@Override
	public boolean hasMoreBanner() {
		return true;
	}
	
}
