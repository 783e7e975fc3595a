/*
 * Requests the download URL for one app, sending the app and context details that the caller
 * places at fixed positions in args. Positions 0 to 6 are always read, and later ones only when
 * the array reaches them. On a 200 reply it records the target MD5 on the DownloadInfo, passes
 * silent-app data on, and saves related search keywords.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.util.BSDiff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUrlRequest extends ProtocolRequest {
	private boolean rooted;

	public MultipartUrlRequest(Context context, String path, boolean rooted) {
		super(context, path);
		this.rooted = rooted;
	}

	@Override
	public String getProtocolKey() {
		return "REQ_MULTIPART_URL";
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	/**
	 * args must hold at least seven elements, since indexes 0 to 6 are read unconditionally; fewer
	 * throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected JSONObject buildRequestBody(JSONObject param, Object[] args)
			throws JSONException {
		// ID

		param.put("ID", args[0]);
		// PACKAGE_NAME

		param.put("PACKAGE_NAME", args[1]);
		// APP_SIZE

		param.put("APP_SIZE", args[2]);
		// INTEGERATE_URL

		param.put("INTEGERATE_URL", args[3]);
		// FILE_TYPE

		param.put("FILE_TYPE", args[4]);
		// SRC_POSITION

		param.put("SRC_POSITION", args[5]);
		// TYPE

		param.put("TYPE", args[6]);
		// TAG_ID
		if (args.length > 7) {
			param.put("TAG_ID", args[7]);
		}

		// Each optional field is sent only when args is long enough, so a caller wanting a later
		// field must fill every earlier position too; for example, sending TID at index 20 needs
		// an array of 21.
		if (args.length > 8) {
			param.put("CATE_ID", args[8]);
		}
		if (args.length > 9) {
			param.put("PARTNER_ID", args[9]);
		}
		// RANK_TAB_ID
		if (args.length > 10) {
			Logger.info("ReqMultipartProtocol RANK_TAB_ID:" + args[10]);
			param.put("RANK_TAB_ID", args[10]);
		}
		// IS_TASK

		if (args.length > 11) {
			Logger.info("ReqMultipartProtocol IS_TASK:" + args[11]);
			param.put("IS_TASK", args[11]);
		}
		// SUBJECT_ID

		if (args.length > 12) {
			Logger.info("ReqMultipartProtocol SUBJECT_ID:" + args[12]);
			param.put("SUBJECT_ID", args[12]);
		}
		// SEARCH_KEYWORD

		if (args.length > 13) {
			Logger.info("ReqMultipartProtocol SEARCH_KEYWORD:" + args[13]);
			param.put("SEARCH_KW", args[13]);
		}

		// COOPERATION
		if (args.length > 14) {
			param.put("COOPERATION", args[14]);
		}
		// ALREADY_DOWNLOADED
		if (args.length > 15) {
			param.put("ALREADY_DOWNLOADED", args[15]);
		}

		// extra
		if (args.length > 16) {
			// Index 16 is not sent as a field; it is handed to setExtra instead.
			setExtra(args[16]);
		}
		// TASK_SIGN

		if (args.length > 17) {
			param.put("TASK_SIGN", args[17]);
		}

		if (args.length > 18) {
			param.put("IS_SILENT", args[18]);
		}

		if (args.length > 19) {
			param.put("IS_NEW", args[19]);
		}

		if (args.length > 20) {
			param.put("TID", args[20]);
		}

		if (args.length > 21) {
			param.put("IS_ATUO_DOWNLOAD", args[21]);
		}

		// ROOTED is sent as 1 only when rooted and omitted otherwise. NATIVE_LOADED is always
		// sent, as 1 or 0, depending on BSDiff.isLoaded.
		if (rooted) {
			param.put("ROOTED", 1);
		}
		param.put("NATIVE_LOADED", BSDiff.isLoaded() ? 1 : 0);
		return param;
	}

	@Override
	protected int parseResponseBody(int rc, JSONObject data, Object[] args)
			throws JSONException {
		if (rc == 200) {
			// On this path args[0] must be the DownloadInfo being prepared, or the cast fails.
			DownloadInfo info = (DownloadInfo) args[0];
			// The target MD5 is taken from the TARGET_MD5 field.
			info.setTargetMD5(data.optString("TARGET_MD5"));
			// The silent-app array, request path, full response and download info all go to
			// DownloadRequestProtocol together.
			DownloadRequestProtocol.notifySilentApps(context,
					data.optJSONArray("SILENT_APP"), getPath(), data, info);
			List<SearchKeywordsInfo> keywords = new ArrayList<SearchKeywordsInfo>();
			JSONArray jarr = data.optJSONArray("RELATED_KEYWORDS");
			if (jarr != null && jarr.length() > 0) {
				for (int i = 0; i < jarr.length(); i++) {
					SearchKeywordsInfo keywordsInfo = new SearchKeywordsInfo();
					// Each related keyword is saved with a fixed score of 1 under this request's
					// protocol key.
					keywordsInfo.setKeywords(jarr.optString(i));
					keywordsInfo.setScore(1);
					keywords.add(keywordsInfo);
				}
				if (keywords.size() > 0) {
					KeywordManager kManager = KeywordManager
							.getInstance(context);
					kManager.saveKeywords(
							getProtocolKey(), keywords);
				}
			}
		}
	
		return rc;
	}
}
