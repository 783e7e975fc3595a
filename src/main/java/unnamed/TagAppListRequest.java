/*
 * Requests the app list for a category tag, optionally with the tag list itself. buildRequestBody
 * adds CATEGORY_ID, TAG_ID, ORDER, REQ_TAG_LIST and an optional TAG_TYPE from input[2..6]. It also
 * stores the category and tag ids, which parseAppInfoItem stamps on every parsed app, so it has to
 * run before parsing. Parsing fills a CategoryTag list from TAG_LIST, then runs the banner parser
 * and the superclass parser.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryTag;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签下app列表
 */
public class TagAppListRequest extends BannerListRequest {
    /**
     * Both stay -1 until buildRequestBody assigns them.
     */
    private int tagId = -1;
    private int categoryId = -1;

    public TagAppListRequest(Context context) {
        super(context);
    }

    @Override
    protected int parseResponseBody(int status, JSONObject jo, Object[] input) throws JSONException {
        if (jo == null) {
            return status;
        }
        // TAG_LIST is read only when present and the parse-side input has a List at index 2; that
        // list is cleared before tags are added.
        if (!jo.isNull("TAG_LIST") && input.length >= 3
                && input[2] instanceof List<?>) {
            List tags = (List<?>) input[2];
            if (tags != null) {
                tags.clear();
            }
            JSONArray jarray = jo.optJSONArray("TAG_LIST");
            for (int i = 0; i < jarray.length(); i++) {
                CategoryTag tag = new CategoryTag();
                // Each tag row is [id, name, description, count]; a missing name, description or
                // count throws JSONException.
                JSONArray tagArray = jarray.getJSONArray(i);
                tag.setId(tagArray.optInt(0));
                tag.setName(tagArray.getString(1));
                tag.setDescription(tagArray.getString(2));
                tag.setCount(tagArray.getInt(3));
                tags.add(tag);
            }
        }
        parseBannerResponse(jo, input);
        return super.parseResponseBody(status, jo, input);
    }

    @Override
    protected AppInfo parseAppInfoItem(JSONArray appArray) throws JSONException {
        // Every app parsed by the superclass gets this request's tag and category ids.
        AppInfo info = parseAppInfoOfType(appArray, AppInfo.class);
        info.setTagId(tagId);
        info.setCategoryId(categoryId);
        return info;
    }

    @Override
    protected String buildCacheKey(Object... input) {
		// Key from category, tag and order, e.g. "TAG_APP_LIST_5_12_1" for inputs 5, 12 and 1.
		return getProtocolKey() + "_" + input[2] + "_" + input[3] + "_" + input[4];
	}

	@Override
    protected JSONObject buildRequestBody(JSONObject jo, Object[] input) throws JSONException {
        JSONObject json = super.buildRequestBody(jo, input);
        json.put("CATEGORY_ID", input[2]);
        // input[2] and input[3] must be Integers, or the casts throw ClassCastException.
        categoryId = (Integer) input[2];
        json.put("TAG_ID", input[3]);
        tagId = (Integer) input[3];
        json.put("ORDER", input[4]);
        json.put("REQ_TAG_LIST", input[5]);
        // TAG_TYPE is sent only when a seventh input element exists.
        if(input.length >= 7){
        	json.put("TAG_TYPE", input[6]);
        }
        return json;
    }

    @Override
	protected boolean isCacheable() {
		return false;
	}

	@Override
    public String getProtocolKey() {
        return "TAG_APP_LIST";
    }
}
