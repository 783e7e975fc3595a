/*
 * Looks up app details for a download mapping id and source, and copies them into a
 * caller-supplied AppInfo. Input is [0] mapping id and [1] source. Results are not cached.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdDetailPkgNameRequest extends ProtocolRequest {

	public ThirdDetailPkgNameRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input) throws JSONException {
		jo.put("DOWNLOAD_MAPPING_ID", input[0]);
		jo.put("THIRD_FROM", input[1]);
		return jo;
	}

	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input) throws JSONException {
		if(status == 200){
			// On the parse side input[0] must be the AppInfo to fill; nothing is written unless
			// the status is 200.
			AppInfo app = (AppInfo) input[0];
			// optString gives an empty string and optLong/optInt give 0 for missing keys, so
			// absent fields overwrite earlier values.
			app.setSoftName(jo.optString("SOFT_NAME"));
			app.setPackageName(jo.optString("PACKAGE_NAME"));
			app.setSize(jo.optLong("SOFT_SIZE"));
			app.setVersionCode(jo.optInt("SOFT_VERSION_CODE"));
			app.setVersion(jo.optString("SOFT_VERSION"));
			app.setIconUrl(jo.optString("ICON"));
			app.setIconGifUrl(jo.optString("SOFT_ICON_GIF"));
			// Spaces are removed from the download URL before it is stored.
			app.setDownloadUrl(jo.optString("DOWNLOAD_URL").replace(" ", ""));
		}
		return status;
	}

	@Override
	public String getProtocolKey() {
		return "THIRD_DETAIL_PKGNAME";
	}
	
	@Override
	protected int getVersion() {
		return 2;
	}
	
	@Override
	protected boolean isCacheable() {
		return false;
	}
}
