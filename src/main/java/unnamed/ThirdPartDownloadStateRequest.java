/*
 * Reports the state of a third-party download under key POST_THIRDPART_DOWNLOAD_STATE at version
 * 2. It sends the network type, state, error rows and URLs taken from a DownloadInfo. The optional
 * key sets the cache suffix, and mode together with a settings flag decides supportsOffline. The
 * result code is returned unchanged.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.util.BuildOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartDownloadStateRequest extends ProtocolRequest {

	private String key;
	private int mode;
	private int flags;

	public ThirdPartDownloadStateRequest(Context context) {
		// Defaults to no key and mode -1, so supportsOffline returns false.
		this(context, null, -1);
	}

	public ThirdPartDownloadStateRequest(Context context, String key, int mode) {
		super(context);

		this.key = key;
		this.mode = mode;
		// Read once here, so later changes to the setting are not seen by this instance.
		this.flags = AppSettings.getInstance(context).getKnetLevel();
	}

	@Override
	protected String getCacheSuffix() {
		// The suffix is the key's hash code, so "abc" gives "96354"; a null key gives "".
		return key == null ? "" : String.valueOf(key.hashCode());
	}

	/**
	 * 基类在这个方法产生request body
	 */
	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
		if (args[0] instanceof DownloadInfo) {
			DownloadInfo downloadInfo = (DownloadInfo) args[0];
			root.put("FROM", downloadInfo.getWeight());
			// args[1] and args[2] must be Integer or null, or the cast throws ClassCastException.
			Integer netType = (Integer) args[1];
			root.put("NET_TYPE", netType);

			root.put("DEST_IP", downloadInfo.getMd5());

			Integer state = (Integer) args[2];
			root.put("STATE", state);

			root.put("ID", downloadInfo.getFileSize());

			String[][] errorInfo = downloadInfo.getErrorInfos();
			// The loop stops at the first null row, so [["a","b"], null, ["c"]] sends only
			// [["a","b"]].
			if (errorInfo != null && errorInfo.length > 0) {
				JSONArray infos = new JSONArray();
				for (String[] e : errorInfo) {
					if (e == null) {
						break;
					}
					JSONArray share = new JSONArray();
					for (String e1 : e) {
						share.put(e1);
					}
					infos.put(share);
				}
				root.put("ERROR_REASON", infos);
			}

			String[] errorRecord = downloadInfo.getErrorRecord();
			// The error record is sent as a flat array of strings.
			if (errorRecord != null && errorRecord.length > 0) {
				JSONArray infos = new JSONArray();
				for (String r : errorRecord) {
					infos.put(r);
				}
				root.put("CON_INFO", infos);
			}

			root.put("DOWNLOAD_URL", downloadInfo.getFileUrl());
			root.put("REAL_DOWNLOAD_URL", downloadInfo.getRedirectUrlRaw());
		}

		// FVR is added even when args[0] is not a DownloadInfo.
		root.put("FVR", BuildOption.FVR);

		return root;
	}

	@Override
	protected boolean supportsOffline() {
		// Tests bit value 8 of the flags, so mode 0 with flags 12 gives true, while flags 4 gives
		// false.
		return mode == 0 && (flags & 8) > 0;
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
		return "POST_THIRDPART_DOWNLOAD_STATE";
	}

	@Override
	public int getVersion() {
		return 2;
	}
}
