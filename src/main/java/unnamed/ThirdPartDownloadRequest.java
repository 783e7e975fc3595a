/*
 * Sends a third-party download's source and URL under key POST_THIRDPART_DOWNLOAD at version 1. It
 * then copies the app details from the reply's INFO array into a DownloadInfo that the caller
 * passes in outInput[0].
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.net.protocol.AppListProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartDownloadRequest extends ProtocolRequest {

	public ThirdPartDownloadRequest(Context context) {
		super(context);
	}

	/**
	 * 基类在这个方法产生request body
	 */
	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
		// Takes either a DownloadInfo in args[0] or a raw FROM value and URL in args[0] and
		// args[1].
		if (args[0] instanceof DownloadInfo) {
			DownloadInfo downloadInfo = (DownloadInfo) args[0];
			root.put("FROM", downloadInfo.getWeight());
			root.put("DOWNLOAD_URL", downloadInfo.getFileUrl());
		} else {
			root.put("FROM", args[0]);
			root.put("DOWNLOAD_URL", args[1]);
		}
		return root;
	}

	/**
	 * 解析response返回的json数据
	 */
	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput)
			throws JSONException {
		// Results are written only when outInput[0] is a DownloadInfo, and the caller reads them
		// from that same object.
		if (outInput != null && outInput.length > 0
				&& outInput[0] instanceof DownloadInfo) {
			DownloadInfo downloadInfo = (DownloadInfo) outInput[0];
			if (root != null) {
				JSONArray infos = root.optJSONArray("INFO");
				// INFO is positional and index 0 is not read: 1 is the name, 2 the package, 3 and
				// 4 the version, 5 the size, 6 the icon and 7 the integrate URL. Index 8 is passed
				// to AppListProtocol.parseMaxMinSdk. Missing positions give "" or 0.
				if (infos != null) {
					downloadInfo.setAppName(infos.optString(1));
					downloadInfo.setPackageName(infos.optString(2));
					downloadInfo.setAppVersionName(infos.optString(3));
					downloadInfo.setAppVersionCode(infos.optInt(4));
					downloadInfo.setAppSize(infos.optLong(5));
					downloadInfo.setIconUrl(infos.optString(6));
					downloadInfo.setIntegrateUrl(infos.optString(7));
					AppListProtocol.parseMaxMinSdk(infos.optString(8), downloadInfo);
				}
			}
		}
		return resultCode;
	}

	@Override
	public String getProtocolKey() {
		return "POST_THIRDPART_DOWNLOAD";
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
