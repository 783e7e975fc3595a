/*
 * Requests a page of selected software. The body carries the start index and page size. The
 * reply's DATA arrays are turned into ExcellentItem objects in output[0], and only the first page
 * is cacheable.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcellentSelectionRequest extends ProtocolRequest{

	public ExcellentSelectionRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		json.put("LIST_INDEX_START", input[0]);
		json.put("LIST_INDEX_SIZE", input[1]);
		return json;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {
		if (resJson == null) {
			return responseCode;
		}
		List<ExcellentItem> viewList = (List<ExcellentItem>) output[0];
		
		boolean requestNewCache = isCacheExpiredRes(resJson);
		// An expired response puts a new list into output[0], so the caller must read it from
		// there again; otherwise the caller's list is cleared in place.
		if (requestNewCache) {
			viewList = new ArrayList<ExcellentItem>();
			output[0] = viewList;
		}else{
			viewList.clear();
		}

		// getJSONArray throws when DATA is missing.
		JSONArray jsonArray = resJson.getJSONArray("DATA");
		int size = jsonArray.length();
		
		// Entries that are not arrays are skipped. Each kept entry gives eight fields by position,
		// 0 through 7.
		for(int i = 0; i < size; i++){
			JSONArray appInfoArray = jsonArray.optJSONArray(i);
			if(appInfoArray != null){
				ExcellentItem item = new ExcellentItem();
				item.setCreateTime(appInfoArray.optLong(0));//创建时间
				item.setName(appInfoArray.optString(1));//软件名
				item.setMd5(appInfoArray.optString(2));//MD5
				item.setVersion(appInfoArray.optString(3));//版本号
				item.setIconUrl(appInfoArray.optString(4));//软件图标地址
				item.setDetailUrl(appInfoArray.optString(5));//软件详情地址
				item.setReason(appInfoArray.optString(6));//推荐理由
				item.setFileUrl(appInfoArray.optString(7));//文件地址
				viewList.add(item);
			}
		}
		
		// Meta is stored from the filtered list, so a skipped entry shifts the positions after it.
		putListMeta(viewList, new String[]{"DATA"});
		
		return responseCode;
	}
	
	@Override
	protected boolean shouldResend() {
		return true;
	}

	@Override
	public String getProtocolKey() {
		return "EXCELLENT_SELECTION";
	}

	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected boolean isCacheable() {
		boolean isCache = false;
		try {
			// Caches only when input[0] is the Integer 0. For example, start 20 is not cached, and
			// a Long start throws ClassCastException, which falls back to the superclass rule.
			isCache = input != null && input.length>0 && (Integer)input[0]==0;
		} catch (ClassCastException e) {
			isCache = super.isCacheable();
		}
		return isCache;
	}
}
