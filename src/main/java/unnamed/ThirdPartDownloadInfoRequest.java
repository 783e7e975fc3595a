/*
 * Sends the details of a third-party download, taken from a DownloadInfo, under key
 * POST_THIRDPART_DOWNLOAD_INFO at version 2. The result code is passed back unchanged.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartDownloadInfoRequest extends ProtocolRequest {

	public ThirdPartDownloadInfoRequest(Context context) {
		super(context);
	}

	/**
	 * 基类在这个方法产生request body
	 */
	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
		// When args[0] is not a DownloadInfo, the body is returned with nothing added.
		if (args[0] instanceof DownloadInfo) {
			DownloadInfo downloadInfo = (DownloadInfo) args[0];
			// FROM comes from getWeight and ID from getFileSize.
			root.put("FROM", downloadInfo.getWeight());
			root.put("ID", downloadInfo.getFileSize());
			JSONArray infoArray = new JSONArray();
			// INFO is positional, in this order: package name, app name, version name, version
			// code, signature.
			infoArray.put(downloadInfo.getThirdPartPackageName())
					.put(downloadInfo.getThirdPartAppName())
					.put(downloadInfo.getThirdPartVersionName())
					.put(downloadInfo.getThirdPartVersionCode())
					.put(downloadInfo.getThirdPartSignature());
			root.put("INFO", infoArray);
			root.put("DOWNLOAD_URL", downloadInfo.getFileUrl());
			// Sends both the requested file URL and the effective URL.
			root.put("REAL_DOWNLOAD_URL", downloadInfo.getEffectiveUrl());
		}
		return root;
	}

	/**
	 * 解析response返回的json数据
	 */
	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput)
			throws JSONException {
		return resultCode;
	}

	@Override
	public String getProtocolKey() {
		return "POST_THIRDPART_DOWNLOAD_INFO";
	}

	@Override
	public int getVersion() {
		return 2;
	}

}
