/*
 * Requests app details for a set of package names and appends each returned entry, parsed by
 * BannerListRequest.parseAppInfo, to a caller-supplied list. The request body holds every arg as a
 * package name, while parsing treats args[0] as the output list.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperateAppInfoRequest extends ProtocolRequest {

	public CooperateAppInfoRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] args)
			throws JSONException {
		// With null args the body carries no PKGNAME key at all.
		if (args != null) {
			JSONArray pkgNames = new JSONArray();
			// Each arg is added as is, in order, with no type check or de-duplication.
			for (Object pkgName : args) {
				pkgNames.put(pkgName);
			}
			body.put("PKGNAME", pkgNames);
		}
		return body;
	}

	@Override
	protected int parseResponseBody(int headCode, JSONObject body, Object[] args)
			throws JSONException {
		if (body != null) {
			JSONArray appInfos = body.optJSONArray("DATA");
			// Parsed entries are appended in DATA order after whatever the list already holds;
			// nothing is cleared.
			if (appInfos != null && args != null && args.length > 0) {
				@SuppressWarnings("unchecked")
				List<AppInfo> recv = (List<AppInfo>) args[0];
				AppInfo appInfo = null;
				JSONArray apiInfo = null;
				for (int i = 0; i < appInfos.length(); i++) {
					apiInfo = appInfos.optJSONArray(i);
					appInfo = BannerListRequest.parseAppInfo(apiInfo);
					recv.add(appInfo);
				}
			}
		}
		return headCode;
	}

	@Override
	protected int getVersion() {
		// Protocol version 31.
		return 31;
	}

	@Override
	public String getProtocolKey() {
		return "COOPERATE_APP_INFO";
	}

}
