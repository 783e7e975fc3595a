/*
 * Parses discovery recommendations using the superclass request body. On 200 with a body,
 * output[0] is cleared and refilled from DATA through parseDiscoveryAppInfo. An optional output[1]
 * banner list and output[2] tab list are cleared and filled from BANNER, then the next index is
 * stored.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListDiscoveryRequest extends BannerListRequest {

	public RecommendListDiscoveryRequest(Context context) {
		super(context);
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {
		if (200 == responseCode && resJson != null) {
			if(output != null){
				if(output.length >= 1){
					List<AppInfo> infoList = (List<AppInfo>)output[0];
					infoList.clear();
					// getJSONArray throws when DATA is missing, leaving the list cleared.
					JSONArray jsonInfosAppList = resJson.getJSONArray("DATA");
					for(int i = 0; i < jsonInfosAppList.length(); i++){
						JSONArray jsonAppInfo = jsonInfosAppList.getJSONArray(i);
						AppInfo appInfo = parseDiscoveryAppInfo(jsonAppInfo);
						infoList.add(appInfo);
					}
					
					putListMeta(infoList, new String[]{"DATA"});
				}
				
				if(output.length >= 2){
					List<BaseInfo> bannerList = (List<BaseInfo>)output[1];
					bannerList.clear();
					List<TabInfo2> tabList = null;
					// output[2] is used only when it is a List; otherwise tabs are passed as null.
					if(output.length >= 3 && (output[2] instanceof List)){
						tabList = (List<TabInfo2>)output[2];
						if(tabList != null){
							tabList.clear();
						}
					}
					// getString throws when BANNER is missing, after the app list is already
					// filled.
					String bannerString  = resJson.getString("BANNER");
					if(!StringUtils.isEmpty((CharSequence) bannerString) && bannerList != null){
						parseBannerList(this,bannerString, bannerList,tabList, false, null,context,resJson.optBoolean("CACHE_EXPIRED_RES"),0);
					}
				}
			}
			// Runs even when output is null.
			storeNextIndex(resJson);
			
		}
		
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "RECOMMEND_LIST_DISCOVERY";
	}

}
