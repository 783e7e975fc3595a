/*
 * Requests the category list for one category type and fills lists the caller supplies. input[0]
 * receives CategoryInfo entries built from the nested CATEGORY_GROUP arrays, and input[1] is
 * emptied. An optional input[2] receives at most one banner group from the first BANNER entry.
 * Both the cache key and the request carry only the category type, and each filled list is tagged
 * with putListMeta using the JSON path it came from.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类列表。<br>
 */
public class CategoryListProtocol extends ProtocolRequest {

    public CategoryListProtocol(Context context) {
        super(context);
    }

    // 返回版本号
    @Override
    protected int getVersion() {
        return 15;
    }

    @Override
    protected String buildKey(Object... input) {
        return getProtocolKey() + "_" + input[0];
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input)
            throws JSONException {

        json.put("CATE_TYPE", input[0]);

        return json;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] input)
            throws JSONException {

        if (body == null || status != 200) { return status; }

        List<CategoryInfo> list = (List<CategoryInfo>) input[0];
        List<?> topicList = (List<?>) input[1];
        final boolean bl = isCacheExpiredRes(body);
        // On a cache-expired reply, fresh lists are stored back into input[0] and input[1] instead
        // of clearing the caller's. The earlier lists keep their contents, so callers must read
        // the new lists from the input array.
        if (bl) {
            list = new ArrayList<CategoryInfo>();
            input[0] = list;

            topicList = new ArrayList<Object>();
            input[1] = topicList;
        }
        else {
            list.clear();
            topicList.clear();
        }

        JSONArray categoryJson = body.optJSONArray("CATEGORY_GROUP");

        for (int j = 0; j < categoryJson.length(); j++) {

            // 需要注意此处有嵌套数组
            JSONArray categoryArray = categoryJson.optJSONArray(j);

            // Each category is a positional array: ID, name, icon URL, an array of tags and a
            // label request type.
            CategoryInfo categoryInfo = new CategoryInfo();

            // 分类ID
            categoryInfo.setCategoryId(categoryArray.optInt(0));

            // 分类名
            categoryInfo.setName(categoryArray.optString(1));
            // icon图地址
            categoryInfo.setIconUrl(categoryArray.optString(2));

            // 主题标签
            JSONArray subAllClassificationArray = categoryArray
                    .optJSONArray(3);

            List<CategoryTag> tagList = new ArrayList<CategoryTag>();

            for (int n = 0; n < subAllClassificationArray.length(); n++) {

                // 主题标签
                JSONArray subClassificationArray = subAllClassificationArray
                        .getJSONArray(n);

                // Each tag array holds ID, name, URL and type, in that order.
                CategoryTag categoryTag = new CategoryTag();
                categoryTag.setTagId(subClassificationArray.optInt(0));
                categoryTag.setTagName(subClassificationArray.optString(1));
                categoryTag.setTagUrl(subClassificationArray.optString(2));
                categoryTag.setTagType(subClassificationArray.optInt(3));

                tagList.add(categoryTag);
            }

            // Categories with no tags are left out, and the label request type is read only for
            // the categories kept.
            if (tagList.size() > 0) {
                categoryInfo.setTags(tagList);

                categoryInfo.setLabelRequestType(categoryArray.optInt(4));

                list.add(categoryInfo);

                // 标示分类类别
                this.putListMeta(tagList, "CATEGORY_GROUP", String.valueOf(j),
                        String.valueOf(3));

            }

        }

        this.putListMeta(list, "CATEGORY_GROUP");

        // 加载分类顶部portal的标签
        final JSONArray banner = body.optJSONArray("BANNER");
        // input[2] is optional; when it is absent or not a List, BANNER is ignored.
        if (input.length >= 3 && input[2] instanceof List) {
            List<ItemList> categoryBannerLS = (List<ItemList>) input[2];
            categoryBannerLS.clear();
            ItemList itemList = null;

            // Only the first banner group is parsed, and only when its leading type is 10 or 11.
            // Both types are parsed the same way, with 2 passed as the second argument to
            // parseBannerGroup.
            if (banner != null && banner.length() > 0) {
                JSONArray b0 = banner.optJSONArray(0);
                int type = b0.optInt(0);

                List<BaseInfo> baseLS = new ArrayList<BaseInfo>();
                if (type == 10) {
                    itemList = (ItemList) BannerListRequest.parseBannerGroup(b0, 2, baseLS, context, this);
                    if (itemList != null && baseLS.size() > 0) {
                        putListMeta(baseLS, "BANNER", String.valueOf(0));
                    }
                }
                else if (type == 11) {
                    itemList = (ItemList) BannerListRequest.parseBannerGroup(b0, 2, baseLS, context, this);
                    if (itemList != null && baseLS.size() > 0) {
                        putListMeta(baseLS, "BANNER", String.valueOf(0));
                    }
                }

                // The banner list was cleared above, so a missing or empty BANNER, or another
                // type, leaves it empty; its list meta is set only when BANNER has at least one
                // entry.
                if (itemList != null) {
                    categoryBannerLS.add(itemList);
                }
                putListMeta(categoryBannerLS, "BANNER");
            }
        }

        return status;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    public String getProtocolKey() {
        return "SOFT_CATEGORY_LIST_TAG";
    }
}
