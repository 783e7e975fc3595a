/*
 * Requests apps and banners for several categories at once. The body holds the superclass fields
 * plus EXT_IDS when exactly three inputs include a non-empty String[]. The reply's DATA is an
 * array of objects, each with an ID, an app DATA array and a DATA_BANNER array. For every object,
 * up to two CategoryInfo3 entries carrying that ID are appended to output[0], with count 1 for
 * apps and 2 for banners.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtentDepotRequest extends BannerListRequest {

	public ExtentDepotRequest(Context context) {
		super(context);
		
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		super.buildRequestBody(json, input);
		// Only exactly three inputs trigger this. input[2] must be a String[] or null, or the cast
		// throws, and an empty array sends no EXT_IDS.
		if(input.length == 3){
			String[] arrStringIds = (String[]) input[2];
			if(arrStringIds != null && arrStringIds.length > 0){
				JSONArray strArray = new JSONArray();
				for(String id : arrStringIds){
					strArray.put(id);
				}
				json.put("EXT_IDS", strArray);
			}
		}
		return json;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {
		if (responseCode == HttpURLConnection.HTTP_OK) {
			// 解析每个分类的应用和横幅数据
			List<CategoryInfo3> cateList = (List<CategoryInfo3>) output[0];

			JSONArray array;
			JSONArray itemArray;
			JSONArray appArray;
			// getString throws when DATA is missing, and the string is then parsed again as an
			// array.
			String string = resJson.getString("DATA");
			array = new JSONArray(string);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object;

				object = array.optJSONObject(i);
				// Entries that are not objects are skipped, but i still counts them, so meta paths
				// match positions in the reply.
				if (object == null) {
					continue;
				}

				String cid = object.optString("ID");
				List<AppInfo> appList = null;
				List<SingleColumnsBanner> bannerList = null;
				if (object.has("DATA")) {
					CategoryInfo3 featured = new CategoryInfo3(cid);
					featured.setCount(1);
					itemArray = object.optJSONArray("DATA");
					// An empty item array leaves the list null and stores no meta, though the
					// category is still added.
					if (itemArray.length() > 0) {
						appList = new LinkedList<AppInfo>();
						for (int progress = 0; progress < itemArray.length(); progress++) {
							appArray = itemArray.optJSONArray(progress);
							if (appArray != null && appArray.length() != 0) {
								AppInfo app = parseAppInfo(appArray);
								appList.add(app);
							}
						}

						// For example, the third object's app list is stored under the path DATA,
						// 2, DATA.
						putListMeta(appList, new String[]{"DATA", String.valueOf(i), "DATA"});
					}
					featured.setAppList(appList);
					cateList.add(featured);
				}

				if (object.has("DATA_BANNER")) {
					CategoryInfo3 banner = new CategoryInfo3(cid);
					banner.setCount(2);
					itemArray = object.optJSONArray("DATA_BANNER");
					if (itemArray.length() > 0) {
						bannerList = new LinkedList<SingleColumnsBanner>();
						for (int progress = 0; progress < itemArray.length(); progress++) {
							appArray = itemArray.optJSONArray(progress);
							if (appArray != null && appArray.length() != 0) {
								// Banners that parse to null are dropped, so the list can be
								// shorter than DATA_BANNER.
								SingleColumnsBanner extentBanner = HomeExtentAdRequest.parseFeaturedBanner(context,appArray);
								if (extentBanner != null) {
									bannerList.add(extentBanner);
								}
							}
						}

						putListMeta(bannerList, new String[]{"DATA", String.valueOf(i),
								"DATA_BANNER"});
					}
					banner.setSubCategories(bannerList);
					cateList.add(banner);
				}
			}
		}

		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "EXTENT_DEPOT_V1";
	}

}
