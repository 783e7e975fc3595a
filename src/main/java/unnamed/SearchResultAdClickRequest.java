/*
 * Reports a click on a search result ad. The body carries Id and Type from input[0] and input[1],
 * and the reply is not parsed; its response code is returned as is.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAdClickRequest extends ProtocolRequest {

	
	public SearchResultAdClickRequest(Context context) {
		super(context);
	
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		json.put("Id", input[0]);
		json.put("Type", input[1]);
		
		return json;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {
		
	
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "SEARCH_RESULT_AD_CLICK";
	}

}
