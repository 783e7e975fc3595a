/*
 * Loads a recommended thread list for the category id in input[2], on top of ThreadListTask's
 * paging and row parsing. It sends the last UPDATE_MD5 saved for that category. After the parent
 * fills output[0], it regroups labelled plain items into view types, copies OPERATION strings into
 * output[1] and records the new MD5 and IS_UPDATE flag. Negative type codes in DATA rows produce
 * special rows such as titles, a daily block and forum cards, and cached copies have the update
 * fields blanked.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.model.zhiyoo.TitleInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendThreadListTask extends ThreadListTask {

    public RecommendThreadListTask(Context context) {
        super(context);
    }

    @Override
    public ProtocolRequest setInput(Object... input) {
        return super.setInput(input);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        super.buildRequestBody(body, input);
        body.put("CID", getCid());
        // The MD5 is sent only when one was saved earlier for this category, so a first request
        // omits UPDATE_MD5.
        String md5 = AppPrefs2.getInstance(context).getLastUpdateRecommendMd5(getCid());
        if (!StringUtils.isEmpty(md5)) {
            body.put("UPDATE_MD5", md5);
        }
        return body;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        // The parent clears and refills output[0] only on 200, so any other status returns before
        // regrouping.
        status = super.parseResponseBody(status, json, output);
        if (status != HttpURLConnection.HTTP_OK) {
            return status;
        }

        // count tracks a run of consecutive view-type-4 items that have a right-mark label; runs
        // only matter when the category id is 1.
        int count = 0;
        List<ViewTypeInfo> infos = (List<ViewTypeInfo>) output[0];
        for (int i = 0; i < infos.size(); i++) {
            ViewTypeInfo info = infos.get(i);
            // Labelled plain items are grouped into runs in category 1; in any other category each
            // one becomes view type 11.
            if (info.getViewType() == 4 && !StringUtils.isEmpty(((CommonInfo) info).getRightMarkText())) {
                if (isTopCategory()) {
                    count++;
                    // A run is cut into groups of three: when a fourth item arrives the previous
                    // three are marked and count restarts at 1 for the current item. E.g. five
                    // labelled items in a row end up as 14, 15, 15 then 13, 13.
                    if (count > 3) {
                        markViewTypes(infos, i, 3);
                        count = 1;
                    }
                } else {
                    info.setViewType(11);
                }
            } else if (count > 0 && isTopCategory()) {
                markViewTypes(infos, i, count);
                count = 0;
            }
        }
        // Closes a run that reaches the end of the list.
        if (count > 0 && isTopCategory()) {
            markViewTypes(infos, infos.size(), count);
        }

        // OPERATION strings replace output[1] only when the array is non-empty, so an empty or
        // missing array keeps the caller's previous list.
        if (output.length > 1 && output[1] instanceof List) {
            JSONArray operations = json.optJSONArray("OPERATION");
            if (operations != null && operations.length() > 0) {
                List<String> opUrls = (List<String>) output[1];
                opUrls.clear();
                for (int i = 0; i < operations.length(); i++) {
                    opUrls.add(operations.optString(i));
                }
            }
        }

        // With a third output slot, the new MD5 is saved for the next request and the SparseArray
        // in output[2] maps this category to whether IS_UPDATE equals 1.
        if (output.length > 2) {
            AppPrefs2.getInstance(context).setLastUpdateRecommendMd5(getCid(), json.optString("UPDATE_MD5"));
            ((SparseArray<Boolean>) output[2]).put(getCid(), json.optInt("IS_UPDATE", 0) == 1);
        }

        return status;
    }

    @Override
    protected String buildKey(Object... input) {
        // The cache key joins the protocol key, the category id and the current getLand value, so
        // each combination is cached separately.
        return getProtocolKey() + "_" + input[2] + "_" + AppPrefs.getInstance(context).getLand();
    }

    @Override
    public void cacheResponse(int statusCode, String data) {
        try {
            // The cached text then carries no update marker: reading it back, optString gives an
            // empty MD5 and optInt gives 0 for IS_UPDATE.
            JSONObject json = new JSONObject(data);
            json.put("UPDATE_MD5", "");
            json.put("IS_UPDATE", "");
            data = json.toString();
        } catch (JSONException e) {
            Logger.error(e);
        } catch (NullPointerException e) {
            Logger.error(e);
        }
        // Also reached when parsing failed, in which case the text is cached unchanged.
        super.cacheResponse(statusCode, data);
    }

    @Override
    protected ViewTypeInfo parseItem(JSONArray array, List<ViewTypeInfo> infos) {
        ViewTypeInfo item = null;
        // Codes 0 and above use the parent's plain parsing, -101 to -104 build special rows, and
        // any other negative code yields null, which the parent skips.
        int type = array.optInt(0);
        if (type >= 0) {
            item = super.parseItem(array, infos);
        } else if (type == -101) {
            JSONArray imageArray = array.optJSONArray(2);
            // A daily block needs at least two image entries; with fewer, nothing is produced for
            // this row.
            if (imageArray != null && imageArray.length() >= 2) {
                DailyRecommendInfo dailyRecommendInfo = new DailyRecommendInfo();
                item = dailyRecommendInfo;
                dailyRecommendInfo.setTitle(array.optString(1));
                List<CommonInfo> items = new ArrayList<CommonInfo>(imageArray.length());
                for (int j = 0; j < imageArray.length(); j++) {
                    items.add(parseCommonInfo(imageArray.optJSONArray(j)));
                }
                dailyRecommendInfo.setItems(items);
                item.setViewType(6);
            }
        } else if (type == -102) {
            JSONArray imageArray = array.optJSONArray(2);
            // Rows are appended in order, a view-type-8 title followed by one view-type-7 row per
            // entry, before any later DATA rows.
            if (imageArray != null && imageArray.length() > 0) {
                // the title and its entries go straight into the list; nothing is returned
                TitleInfo titleInfo = new TitleInfo();
                titleInfo.setTitle(array.optString(1));
                titleInfo.setViewType(8);
                infos.add(titleInfo);
                for (int j = 0; j < imageArray.length(); j++) {
                    ViewTypeInfo imageItem = parseCommonInfo(imageArray.optJSONArray(j));
                    imageItem.setViewType(7);
                    infos.add(imageItem);
                }
            }
        } else if (type == -103) {
            // A -103 row is a standalone title with view type 10 and no entries.
            TitleInfo titleInfo = new TitleInfo();
            item = titleInfo;
            titleInfo.setTitle(array.optString(1));
            item.setViewType(10);
        } else if (type == -104) {
            RecommendForumInfo forumInfo = new RecommendForumInfo();
            item = forumInfo;
            forumInfo.setName(array.optString(1));
            forumInfo.setDescription(array.optString(2));
            forumInfo.setIconUrl(array.optString(3));
            // Element 4 holds the tag strings, copied into a plain array in order.
            JSONArray tagsArray = array.optJSONArray(4);
            String[] tags = new String[tagsArray.length()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = tagsArray.optString(i);
            }
            forumInfo.setTags(tags);
            item.setViewType(16);
        }
        return item;
    }

    @Override
    protected CommonInfo parseCommonInfo(JSONArray array) {
        // Adds column id and name from slots 11 and 12, a flagged block from 13, an image list
        // from 22, a label from 24, and badges and extra text from 26. Each later step can
        // overwrite the view type set by an earlier one, so a badge wins over a flagged or
        // image-list layout.
        CommonInfo item = super.parseCommonInfo(array);

        parseExtraFields(item, array);
        fillFlaggedInfo(item, array, 13);
        fillTagList(item, array, 22);
        parseLabel(item, array, 24);
        parseBadges(item, array, 26);

        return item;
    }

    protected void parseLabel(CommonInfo item, JSONArray array, int startIndex) {
        // The flag and text slots must both exist and the flag must be 1; the text becomes the
        // right-mark text that parseResponseBody tests when grouping.
        if (startIndex + 2 <= array.length() && array.optInt(startIndex) == 1) {
            String text = array.optString(startIndex + 1, null);
            item.setRightMarkText(text);
        }
    }

    private int getCid() {
        // input[2] must be an Integer; a missing or differently typed entry throws.
        return (Integer) input[2];
    }

    protected boolean isTopCategory() {
        return (getCid() == 1);
    }

    /**
     * Marks the n items ending just before index, e.g. index 5 and n 3 set position 2 to 14 and
     * positions 3 and 4 to 15; n outside 1 to 3 changes nothing.
     */
    private void markViewTypes(List<ViewTypeInfo> list, int index, int n) {
        switch (n) {
            case 1:
                list.get(index - 1).setViewType(12);
                break;
            case 2:
                list.get(index - 1).setViewType(13);
                list.get(index - 2).setViewType(13);
                break;
            case 3:
                list.get(index - 1).setViewType(15);
                list.get(index - 2).setViewType(15);
                list.get(index - 3).setViewType(14);
                break;
        }
    }

    protected void parseExtraFields(CommonInfo item, JSONArray array) {
        item.setColumnId(array.optInt(11, -1));
        item.setColumnName(array.optString(12, ""));
    }

    protected void parseBadges(CommonInfo item, JSONArray array, int index) {
        // Badge codes 1, 2 and 3 set view types 9, 18 and 17; any other code leaves the type as it
        // is. The four strings after the badge are read regardless, and missing slots give empty
        // text.
        if (array.length() >= index) {
            int badge = array.optInt(index);
            switch (badge) {
                case 1:
                    item.setViewType(9);
                    break;
                case 2:
                    item.setViewType(18);
                    break;
                case 3:
                    item.setViewType(17);
                    break;
            }
        }
        item.setLeftMarkText(array.optString(index + 1));
        item.setReplyCount(array.optString(index + 2));
        item.setSubTitle(array.optString(index + 3));
        item.setAvatarUrl(array.optString(index + 4));
    }

    @Override
    public String getProtocolKey() {
        return "RECOMMEND_THREAD_LIST";
    }

    @Override
    protected int getVersion() {
        return 5;
    }

    @Override
    protected int getCachePrefix() {
        // Input position 3 holds the Boolean flag that the parent's hasBooleanFlag reads.
        return 3;
    }
}
