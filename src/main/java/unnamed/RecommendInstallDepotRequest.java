/*
 * Requests one page of recommended default-install apps for a CID under key
 * RECOMMEND_INSTALL_DEPOT at version 31. Each CHILD_GROUP array becomes a RecommendInstallInfo,
 * filled by BannerListRequest.fillAppInfo plus a reason and a position.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.RecommendInstallInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐应用 默认安装
 * 
 */
public class RecommendInstallDepotRequest extends ProtocolRequest {

	public RecommendInstallDepotRequest(Context context) {
		super(context);
	}

	/**
	 * 基类在这个方法产生request body
	 */
	@Override
	protected JSONObject buildRequestBody(JSONObject root, Object[] args) throws JSONException {
		// Argument order is CID, start index, page size; fewer than three arguments throws.
		root.put("CID", args[0]);
		root.put("LIST_INDEX_START", args[1]);
		root.put("LIST_INDEX_SIZE", args[2]);
		return root;
	}

	/**
	 * 解析response返回的json数据
	 */
	@Override
	protected int parseResponseBody(int resultCode, JSONObject source, Object[] outInput)
			throws JSONException {
		if (resultCode == 200) {
			List<RecommendInstallInfo> array = (List<RecommendInstallInfo>) outInput[0];

			JSONArray data = source.optJSONArray("CHILD_GROUP");
			if (data != null) {

				for (int i = 0; i < data.length(); i++) {
					JSONArray trunk = data.optJSONArray(i);
					RecommendInstallInfo info = new RecommendInstallInfo();
					BannerListRequest.fillAppInfo(trunk, info);
					// The reason comes from fixed index 23 and the position from the last index,
					// so an entry of length 26 gives its position from index 25; missing values
					// give "" or 0.
					info.setRecommendReason(trunk.optString(23));
					info.setPosition(trunk.optInt(trunk.length() - 1));
					array.add(info);
				}
				// putListMeta runs only when CHILD_GROUP is present.
				putListMeta(array, new String[]{"CHILD_GROUP"});

			}
		}
		return resultCode;
	}

	@Override
	public String getProtocolKey() {
		return "RECOMMEND_INSTALL_DEPOT";
	}

	@Override
	protected int getVersion() {
		return 31;
	}
}
