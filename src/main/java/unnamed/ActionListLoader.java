/*
 * Builds and parses an "ACTIVITY_LIST" request. buildRequestBody writes paging fields and, when
 * enough params are given, the list type, tag and tab fields. buildKey derives a key from the list
 * type. parseResponseBody refills the caller's ActionInfo list from positional JSON rows and, when
 * exactly two params are passed, also refills a tag list. listType is shared state: both buildKey
 * and buildRequestBody set it from params[4], so the key reflects the last type either one saw.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.ActionInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListLoader extends ProtocolRequest{


	public ActionListLoader(Context context) {
		super(context);
	}

	/**
	 * Defaults to 0 and keeps its value across calls on the same instance until a call with at
	 * least five arguments overwrites it.
	 */
	private Integer listType = 0;

	public Integer getListType() {
		return listType;
	}
	
	@Override
	public String getProtocolKey() {
		return "ACTIVITY_LIST";
	}

	@Override
	protected String buildKey(Object... input) {
		// Index 4 carries the list type, so type 2 gives the key "ACTIVITY_LIST2". With fewer than
		// five inputs the previous listType is reused, and a fresh instance gives
		// "ACTIVITY_LIST0".
		if(input.length>= 5 ){
			listType = (Integer) input[4];
		}
		String parentKey = getProtocolKey();
		String key = parentKey + getListType();
		return key;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] params) throws JSONException {
		// params[0] and params[1] are the start index and page size. They are always written, so
		// at least two params are required.
		body.put("LIST_INDEX_START", params[0]);
		body.put("LIST_INDEX_SIZE",params[1]);
		if( params.length >= 5 ){
			body.put("ACTION_LIST_TYPE",(Integer)params[4]);
			listType = (Integer) params[4];
		}
		if( params.length >= 6 ){
			// Tag and tag id are read as a pair from indexes 5 and 6.
			body.put("ACTION_TAG",params[5]);
			body.put("ACTION_TAG_ID",params[6]);
		}
		if( params.length >= 8 ){
			body.put("ACTION_LIST_TAB_INDEX",params[7]);
		}
		return body;
	}

	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] params) throws JSONException {
		if( root == null )
		{
			return resultCode;
		}
		@SuppressWarnings("unchecked")
		List<ActionInfo> actionList = (List<ActionInfo>) params[0];
		// Cleared first so the list holds only this response's rows, and stays empty when DATA is
		// missing.
		actionList.clear();

		JSONArray dataJsonArray = root.optJSONArray("DATA");
		// A response without DATA leaves the list empty.
		int length = dataJsonArray == null ? 0 : dataJsonArray.length();
		for(int i=0;i<length;i++){
			// Each row is a positional array: id, title, summary, icon, state, banner, link, start
			// time, end time, description.
			JSONArray item =  dataJsonArray.optJSONArray(i);
			ActionInfo info = new ActionInfo();
			info.setId(item.optLong(0));
			info.setTitle(item.optString(1));
			info.setSummary(item.optString(2));
			info.setIconUrl(item.optString(3));
			info.setState(item.optInt(4));
			info.setBannerUrl(item.optString(5));
			info.setLinkUrl(item.optString(6));
			// Times arrive in seconds and are stored in milliseconds, so 60 becomes 60000.
			info.setStartTime(item.optLong(7) * 1000);
			info.setEndTime(item.optLong(8) * 1000);
			String info_description = item.optString(9);
			
			// An empty column 9 falls back to the summary, so the description is never blank when
			// a summary exists.
			if(StringUtils.isEmpty(info_description)){
				info.setDescription(info.getSummary());
			}else{
				info.setDescription(info_description);
			}
			
			actionList.add(info);
		}
		// List metadata is recorded only when at least one row was parsed.
		if(length > 0){
			putListMeta(actionList,new String[]{"DATA"});
		}

		// 作为标签的解析
		if( params.length == 2 )
		{
			@SuppressWarnings("unchecked")
			List<ActionTagInfo> actionTagList = (List<ActionTagInfo>) params[1];
			actionTagList.clear();

			JSONArray tagJsonArray = root.optJSONArray("ACTION_TAG_LIST");
			if( tagJsonArray != null )
			{
				// At most the first 20 tags are kept. A response with 35 tags yields 20 entries.
				int tagLength = Math.min(20, tagJsonArray.length());
				for(int j=0;j< tagLength;j++){
					JSONArray item =  tagJsonArray.optJSONArray(j);
					ActionTagInfo actionTagInfo =  new ActionTagInfo();
					actionTagInfo.setId(item.optLong(0));
					actionTagInfo.setName(item.optString(1));
					actionTagInfo.setIconUrl(item.optString(2));
					actionTagInfo.setLinkUrl(item.optString(3));
					actionTagList.add(actionTagInfo);
				}
			}
		}
		return resultCode;
	}

	@Override
	protected boolean isCacheable() {
		return false;
	}

	@Override
	protected boolean shouldResend() {
		return true;
	}

	@Override
	protected int getVersion() {
		return 5;
	}

	/**
	 * Uses the same column layout as the parse loop but fills a single caller-supplied object. A
	 * null or empty array returns early and leaves info untouched.
	 */
	public static void fillActionInfo(JSONArray item, ActionInfo info) {
		if (null == item || item.length() <= 0)
			return;

		info.setId(item.optLong(0));
		info.setTitle(item.optString(1));
		info.setSummary(item.optString(2));
		info.setIconUrl(item.optString(3));
		info.setState(item.optInt(4));
		info.setBannerUrl(item.optString(5));
		info.setLinkUrl(item.optString(6));
		info.setStartTime(item.optLong(7) * 1000);
		info.setEndTime(item.optLong(8) * 1000);
		String info_description = item.optString(9);

		if (StringUtils.isEmpty(info_description)) {
			info.setDescription(info.getSummary());
		} else {
			info.setDescription(info_description);
		}

	}


}
