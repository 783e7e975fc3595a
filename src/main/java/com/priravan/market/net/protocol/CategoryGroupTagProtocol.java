/*
 * Parses a category-group response into CategoryInfo entries, each with its CategoryTag list, plus
 * at most one custom banner label, writing results into the caller's list arguments. onMakeRequest
 * sends only the category type from args[0]. onParseResponse expects args[0] as the category list,
 * args[1] as a second list and an optional args[2] list for banner labels. When the response
 * reports an expired cache, fresh lists are put back into args, so callers must read results from
 * args rather than from their original references.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryGroupTagProtocol extends JSONProtocol {

    public static final int TYPE_APP = 0;
    public static final int TYPE_GAME = 1;
    public static final int TYPE_EBOOK = 2;

    // 请求参数
    public static final String CATE_TYPE = "CATE_TYPE";

    // 应答元素
    public static final String CATEGORY_GROUP = "CATEGORY_GROUP";
    public static final String KEY = "SOFT_CATEGORY_LIST_TAG";
    public static final String BANNER = "BANNER";

    public CategoryGroupTagProtocol(Context context) {
        super(context);
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject object, Object[] args) throws JSONException {
        if (object != null) {
            switch (responseCode) {
                // Only code 200 is parsed; any other code, or a null object, leaves args untouched
                // and is returned unchanged.
                case 200:
                    // 更新总分类列表
                    List<CategoryInfo> groupInfoList = (List<CategoryInfo>) args[0];
                    List<?> appInfoList = (List<?>) args[1];

                    // On an expired cache the old lists are left intact for whoever still holds
                    // them, and new lists replace them in args; otherwise the same lists are
                    // cleared and refilled in place. args[1] is only reset here and is not filled
                    // afterwards.
                    boolean isCacheExpire = isCacheExpiredRes(object);
                    if (isCacheExpire) {
                        groupInfoList = new ArrayList<CategoryInfo>();
                        args[0] = groupInfoList;
                        args[1] = new ArrayList<Object>();
                    } else {
                        groupInfoList.clear();
                        appInfoList.clear();
                    }

                    // Each group entry is a positional array: 0 id, 1 name, 2 icon URL, 3 array of
                    // tags, 4 request type.
                    JSONArray categoryGroup = object.optJSONArray(CATEGORY_GROUP);
                    for (int i = 0; i < categoryGroup.length(); i++) {
                        JSONArray items = categoryGroup.optJSONArray(i);
                        CategoryInfo categoryInfo = new CategoryInfo();
                        categoryInfo.setId(items.optInt(0));
                        categoryInfo.setName(items.optString(1));
                        categoryInfo.setIconUrl(items.optString(2));
                        JSONArray tags = items.optJSONArray(3);

                        List<CategoryTag> categoryTags = new ArrayList<CategoryTag>();
                        // Each tag is itself an array: 0 id, 1 name, 2 icon, 3 request type;
                        // getJSONArray throws JSONException if an entry is not an array, which
                        // ends the whole parse.
                        for (int j = 0; j < tags.length(); j++) {
                            JSONArray tagSrc = tags.getJSONArray(j);
                            CategoryTag tag = new CategoryTag();
                            tag.setTagId(tagSrc.optInt(0));
                            tag.setTagName(tagSrc.optString(1));
                            tag.setTagIcon(tagSrc.optString(2));
                            tag.setLableRequestType(tagSrc.optInt(3));
                            categoryTags.add(tag);
                        }

                        // Groups with no tags are dropped, so list positions can differ from JSON
                        // positions; the bind path uses the JSON index i, e.g. CATEGORY_GROUP/2/3
                        // for the third group's tags even if the second group was dropped.
                        if (categoryTags.size() > 0) {
                            categoryInfo.setTags(categoryTags);
                            categoryInfo.setLableRequestType(items.optInt(4));
                            groupInfoList.add(categoryInfo);
                            bindDataByPath(categoryTags, CATEGORY_GROUP, String.valueOf(i), String.valueOf(3));
                        }
                    }

                    bindDataByPath(groupInfoList, CATEGORY_GROUP);

                    // 解析banner自定义标签
                    JSONArray appListObj = object.optJSONArray(BANNER);
                    // The label list is cleared whenever it is supplied, so a response without
                    // BANNER leaves it empty. Only the first BANNER entry is read.
                    if (args.length >= 3 && args[2] instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<BannerMultipleLabelInfo> multi_labels = (List<BannerMultipleLabelInfo>) args[2];
                        multi_labels.clear();
                        if (appListObj != null && appListObj.length() > 0) {
                            JSONArray prod_list = appListObj.optJSONArray(0);
                            // Element 0 selects the label type; types 10 and 11 are both parsed
                            // starting at element 2, and any other type adds no label.
                            int labelType = prod_list.optInt(0);   //自定义banner标签类型
                            BannerMultipleLabelInfo bannerLabelInfo = null;
                            List<BaseInfo> appList = new ArrayList<BaseInfo>();
                            if (labelType == 10) {
                                //自定义的标签
                                bannerLabelInfo = (BannerMultipleLabelInfo) AppListProtocol.parseLadel(prod_list, 2, appList, mContext, this);
                                // Apps are bound under BANNER/0 only when a label was produced and
                                // it carried at least one app.
                                if (bannerLabelInfo != null && appList.size() > 0) {
                                    bindDataByPath(appList, BANNER, String.valueOf(0));
                                }
                            } else if (labelType == 11) {
                                bannerLabelInfo = (BannerMultipleLabelInfo) AppListProtocol.parseLadel(prod_list, 2, appList, mContext, this);
                                if (bannerLabelInfo != null && appList.size() > 0) {
                                    bindDataByPath(appList, BANNER, String.valueOf(0));
                                }
                            }
                            if (bannerLabelInfo != null) {
                                multi_labels.add(bannerLabelInfo);
                            }
                            bindDataByPath(multi_labels, BANNER);
                        }
                    }
                    break;
            }
            return responseCode;
        }
        return responseCode;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] args) throws JSONException {
		/*Object[] args 参数为
		0: CATE_TYPE 类型,
		*/
        jsonObject.put(CATE_TYPE, args[0]);

        return jsonObject;
    }

    @Override
    protected int getVersion() {
        return 15;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected String getCacheFileName(Object... args) {
        // The cache file name is the key plus the first argument, e.g. type 1 gives
        // SOFT_CATEGORY_LIST_TAG_1, so each category type keeps its own cache.
        StringBuilder builder = new StringBuilder();
        builder.append(getKey());
        builder.append("_");
        builder.append(args[0]);
        return builder.toString();
    }
}
