/*
 * Builds the unfollow-list request on FollowBannerListProtocol, adding FOLLOW_MORE when a third
 * input is present. It reads one IMAGE URL per object into the image list.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnfollowListRequest extends FollowBannerListProtocol{
	
	public UnfollowListRequest(Context context) {
		super(context);
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject jo, Object[] input)
			throws JSONException {
		JSONObject json = super.buildRequestBody(jo, input);
		// FOLLOW_MORE is added only when input has more than two elements.
		if(input.length>2){
			json.put("FOLLOW_MORE", input[2]);
		}
		return json;
	}
	
	@Override
	protected void parseImageUrls(JSONObject jsonObject, List<String> imageList) {
		// An empty or missing IMAGE adds nothing, and so does a null imageList.
		String imageUrl = jsonObject.optString("IMAGE");
		if(!StringUtils.isEmpty(imageUrl)&&imageList!=null){
			imageList.add(imageUrl);
		}
	}

	@Override
	public String getProtocolKey() {
		return "UNFOLLOW_LIST";
	}
}
