/*
 * Sends a list of tag ids as a TAGS_ID array and leaves response parsing to BannerListRequest.
 * Results are never cached.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagMoreoverListRequest extends BannerListRequest{

	public TagMoreoverListRequest(Context context) {
		super(context);
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input)throws JSONException {
		JSONArray jsonArray = new JSONArray();
		List<String> ids = (List<String>) input[0];
		// A null id list sends an empty TAGS_ID array.
		if(ids != null){
			for (String id : ids) {
				jsonArray.put(id);
			}
		}
		jo.put("TAGS_ID", jsonArray);
		return jo;
	}

	@Override
	protected int parseResponseBody(int status, JSONObject jo, Object[] input)
			throws JSONException {
		return super.parseResponseBody(status, jo, input);
	}

	@Override
	public String getProtocolKey() {
		return "TAG_MOREOVER_LIST";
	}
	
	@Override
	protected boolean isCacheable() {
		return false;
	}

}
