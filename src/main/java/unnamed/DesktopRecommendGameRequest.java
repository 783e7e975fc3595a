/*
 * Fetches recommended games with an empty request body and a fixed cache key. DATA is parsed into
 * AppInfo objects, and up to 20 that are not installed go into output[0]. Every parsed entry read
 * before that limit is kept for list meta. When output has a second slot, banners are parsed into
 * it from the same response.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopRecommendGameRequest extends BannerListRequest {

	public DesktopRecommendGameRequest(Context context) {
		super(context);
	
	}

	@Override
	public int send() {
		return super.send();
	}
	
	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {

		if (resJson == null) {
			return responseCode;
		}
		List<AppInfo> applist = (List<AppInfo>) output[0];
		applist.clear();
		
		// getString throws JSONException when DATA is missing, so the list stays cleared.
		String dataString = resJson.getString("DATA");
		if (!StringUtils.isEmpty((CharSequence) dataString)) {
			JSONArray array = new JSONArray(dataString);
			List<AppInfo> refreshList = new ArrayList<AppInfo>(
					array.length());
			for (int progress = 0; progress < array.length(); progress++) {
				AppInfo appInfo = null;
				JSONArray appInfoArray = array.getJSONArray(progress);
				
				if (appInfoArray != null) {
					appInfo = parseAppInfo(appInfoArray);
					// The last element of each entry is the marked flag, where 1 means marked.
					appInfo.setMarked((appInfoArray.optInt(appInfoArray.length() - 1)) == 1);
					
					refreshList.add(appInfo);
					
					if (AppManager.getInstance(context).getInstalledApp(appInfo.getPackageName()) == null) {
						applist.add(appInfo);
						// The break also stops filling refreshList, so the meta covers only
						// entries read up to the twentieth kept app.
						if (applist.size() == 20) {
							break;
						}
					}
				}

			}
			putListMeta(refreshList, new String[]{"DATA"});
		}

		// The banner list is cleared first, then parseBannerResponse refills it.
		if(output.length >= 2){
			((List<BaseInfo>) output[1]).clear();
			parseBannerResponse(resJson, output);
		}
		
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "DESKTOP_RECOMMEND_GAME_LIST";
	}

	@Override
	protected String buildCacheKey(Object... input) {
		return "DESKTOP_RECOMMEND_GAME_LIST_v311";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		return json;
	}

	@Override
	protected int getVersion() {
		return 32;
	}

}
