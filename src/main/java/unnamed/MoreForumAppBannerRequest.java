/*
 * Requests one page of a banner list that mixes forums and apps under MORE_FORUM_APP_BANNER_LIST.
 * It appends one MultiForumAppInfo per DATA row to the caller's list in output[0]. In each row,
 * index 0 is the item type, index 2 the action type and index 1 the app or forum payload.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreForumAppBannerRequest extends ApiRequest {
	public MoreForumAppBannerRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "MORE_FORUM_APP_BANNER_LIST";
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] input)
			throws JSONException {
		// input must hold four values in this order: banner id, banner type, list start index and
		// page size.
		body.put("BANNER_ID", input[0]);
		body.put("BANNER_TYPE", input[1]);
		body.put("LIST_INDEX_START", input[2]);
		body.put("LIST_INDEX_SIZE", input[3]);
		return body;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject body,
									Object[] output) throws JSONException {
		if (body != null) {
			JSONArray data = body.optJSONArray("DATA");
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					// A row that is not an array leaves app null, and the next call throws.
					JSONArray app = data.optJSONArray(i);
					MultiForumAppInfo asi = new MultiForumAppInfo();
					asi.setItemType(app.optInt(0));
					asi.setActionType(app
							.optInt(2));
					
					// Type 1 rows are apps filled by BannerListRequest.fillAppInfo and type 2 rows
					// are forums; for either, action type 2 also looks up the current app or forum
					// state. Other types are added with only the two numbers set.
					if (asi.getItemType() == 1) {
						BannerListRequest.fillAppInfo(app.optJSONArray(1), asi);				
						if (asi.getActionType() == 2) {
							asi.setState(AppManager.getInstance(context)
									.getAppState(asi.getPackageName()));
						}
					} else if (asi.getItemType() == 2) {
						asi.setForum(new ForumInfo(app
								.optJSONArray(1)));
						if (asi.getActionType() == 2) {
							asi.setState(AppManager.getInstance(context)
									.getForumState(asi.getForum().getId()));
						}
					}
                    ((List<MultiForumAppInfo>) output[0]).add(asi);
				}
			}
		}
		return responseCode;
	}
}
