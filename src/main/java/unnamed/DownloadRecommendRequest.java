/*
 * Requests recommendations tied to one app. The body carries the id, package name and paging
 * values, plus the source position and extra info when a fifth input is an AppInfo. On HTTP 200,
 * the app list of the DownloadRecommInfo in output[0] gets each recommended app that is neither
 * reported installed at its version code nor present in DownloadManager. The TIP strings are
 * copied into the same object.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRecommendRequest extends ProtocolRequest {

	public DownloadRecommendRequest(Context context) {
		super(context);

	}

	@Override
	public JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		json.put("ID", input[0]);
		json.put("PACKAGE_NAME", input[1]);
		json.put("LIST_INDEX_START", input[2]);
		json.put("LIST_INDEX_SIZE", input[3]);

		// The fifth input is optional. An exception while reading it is logged, not rethrown, and
		// the body is still returned, without SRC_POSITION if setExtra failed.
		if(input.length > 4){
			if(input[4] instanceof AppInfo){
				AppInfo appInfo = (AppInfo) input[4];
				try {
					setExtra((Object) appInfo.getExtraInfo());
					json.put("SRC_POSITION", appInfo.getSrcPosition());
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}
		return json;
	}

	@Override
	public int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {
		if (responseCode == HttpURLConnection.HTTP_OK) {
			DownloadRecommInfo recommInfo = (DownloadRecommInfo) output[0];
			// resultList is appended to without clearing, so entries already in it remain.
			List<AppInfo> resultList = recommInfo.getAppList();
			// optJSONArray gives null when DATA is missing; that is read as an empty list.
			JSONArray recomArray = resJson.optJSONArray("DATA");
			if (recomArray == null) {
				recomArray = new JSONArray();
			}
			List<AppInfo> refreshList = new ArrayList<AppInfo>();
			for (int i = 0; i < recomArray.length(); i++) {
				AppInfo appInfo = BannerListRequest.parseAppInfo(recomArray.optJSONArray(i));
				refreshList.add(appInfo);
				// isFeatured holds the AppManager installed check for this package and version
				// code. isDownload is true when DownloadManager already has a record for the app
				// id.
				boolean isFeatured = AppManager.getInstance(context).isAppInstalled(appInfo.getPackageName(),
						appInfo.getAppVersionCode(), true);
				boolean isDownload = DownloadManager.getInstance(context).getDownloadInfo(
						appInfo.getAid()) != null;
				if (!isFeatured && !isDownload) {
					resultList.add(appInfo);
				}
			}
			
			// refreshList holds every parsed app, including the filtered ones, so meta positions
			// match DATA.
			putListMeta(refreshList, new String[]{"DATA"});

			// getJSONArray throws when TIP is missing, after resultList has already been filled.
			JSONArray tipArray = resJson.getJSONArray("TIP");
			String[] tips = new String[tipArray.length()];
			for (int index = 0; index < tips.length; index++) {
				tips[index] = tipArray.optString(index);
			}
			recommInfo.setTips(tips);

		}
		
		// On any code other than 200, output is left untouched.
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "DOWNLOAD_RECOMMEND";
	}
	
	@Override
	protected int getVersion() {
		return 31;
	}

}
