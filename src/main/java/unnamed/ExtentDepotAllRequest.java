/*
 * Handles two reply shapes, chosen by whether an app type was sent. buildRequestBody records an
 * Integer input[2] as appType and sends it, and parseResponseBody then hands the reply to the
 * superclass. With no type, it adds to output[0] a CategoryInfo3 with count 1 for DATA apps and
 * one with count 2 for DATA_BANNER banners, each only when its key is present. Build must run
 * before parse on the same instance, because appType carries the choice between them.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtentDepotAllRequest extends BannerListRequest {

	/**
	 * -1 means no type was given. Once set, the value stays for later requests on the same
	 * instance.
	 */
	private int appType = -1;
	
	public ExtentDepotAllRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		if(input.length > 2){
			if(input[2] instanceof Integer){
				appType = (Integer)input[2];
				json.put("APP_TYPE", input[2]);
			}
		}
		// APP_TYPE is added first, then the superclass adds its own fields to the same JSON
		// object.
		return super.buildRequestBody(json, input);
	}
	
	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {
		if(responseCode == HttpURLConnection.HTTP_OK){
			if(appType == -1){
				// 解析应用和横幅两个版块的数据
				List<CategoryInfo3> cateList = (List<CategoryInfo3>) output[0];
				JSONArray array;
				JSONArray appArray;
				if (resJson.has("DATA")) {
					CategoryInfo3 featured = new CategoryInfo3();
					// The count marks the section kind: 1 for apps and 2 for banners.
					featured.setCount(1);
					array = resJson.optJSONArray("DATA");
					List<AppInfo> appList = null;
					// An empty DATA leaves appList null and stores no meta, but the category is
					// still added.
					if (array.length() > 0) {
						appList = new ArrayList<AppInfo>();
						for (int progress = 0; progress < array.length(); progress++) {
							appArray = array.optJSONArray(progress);
							if (appArray != null && appArray.length() != 0) {
								AppInfo app = parseAppInfo(appArray);
								appList.add(app);
							}
						}
						
						putListMeta(appList, new String[]{"DATA"});
					}
					featured.setAppList(appList);
					cateList.add(featured);
				}

				if (resJson.has("DATA_BANNER")) {
					CategoryInfo3 banner = new CategoryInfo3();
					banner.setCount(2);
					array = resJson.optJSONArray("DATA_BANNER");
					List<SingleColumnsBanner> bannerList = null;
					if (array.length() > 0) {
						bannerList = new ArrayList<SingleColumnsBanner>();
						for (int progress = 0; progress < array.length(); progress++) {
							appArray = array.optJSONArray(progress);
							if (appArray != null && appArray.length() != 0) {
								// Banners that parse to null are dropped, so the list and its meta
								// can be shorter than DATA_BANNER.
								SingleColumnsBanner extentBanner = HomeExtentAdRequest.parseFeaturedBanner(context,appArray);
								if (extentBanner != null) {
									bannerList.add(extentBanner);
								}
							}
						}
						
						putListMeta(bannerList, new String[]{"DATA_BANNER"});
					}
					banner.setSubCategories(bannerList);

					cateList.add(banner);
				}
			}else{
				super.parseResponseBody(responseCode, resJson, output);
			}
		}
		
		// On any code other than 200, nothing is added to output[0].
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "EXTENT_DEPOT_ALL_V1";
	}

	@Override
	protected boolean isCacheable() {
		return false;
	}

}
