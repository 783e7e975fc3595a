/*
 * Shared base for paged thread lists: the body gets a start index and page size from input[0] and
 * input[1], and a 200 response's DATA array is turned row by row into ViewTypeInfo items in the
 * caller's list at output[0]. Subclasses override parseItem and parseCommonInfo to add fields and
 * pick view types, using the fill helpers at their own slot offsets. Only requests starting at 0
 * count as cacheable, and an optional Boolean at the input position from getCachePrefix, when
 * true, makes them non-cacheable while allowsCache returns true.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThreadListTask extends ApiTask {

    public ThreadListTask(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        body.put("LIST_INDEX_START", getListIndexStart());
        body.put("LIST_INDEX_SIZE", getListIndexSize());
        return body;
    }

    protected int getListIndexStart() {
        // Both paging values must be Integers; a missing or differently typed entry throws.
        return (Integer) input[0];
    }

    protected int getListIndexSize() {
        return (Integer) input[1];
    }

    @Override
    protected int parseResponseBody(int status, JSONObject json, Object[] output) throws JSONException {
        if (status != HttpURLConnection.HTTP_OK) {
            return status;
        }

        List<ViewTypeInfo> recommendInfoList = (List<ViewTypeInfo>) output[0];
        // The list is cleared only on 200, so an error keeps the caller's old items, while a 200
        // without DATA leaves it empty.
        recommendInfoList.clear();

        JSONArray dataArray = json.optJSONArray("DATA");
        if (dataArray == null) {
            return status;
        }

        for (int i = 0; i < dataArray.length(); i++) {
            // parseItem may append rows itself and return null; a null return adds nothing here.
            ViewTypeInfo info = parseItem(dataArray.optJSONArray(i), recommendInfoList);
            if (info != null) {
                recommendInfoList.add(info);
            }
        }

        return status;
    }

    protected ViewTypeInfo parseItem(JSONArray array, List<ViewTypeInfo> infos) {
        return parseCommonInfo(array);
    }

    protected CommonInfo parseCommonInfo(JSONArray array) {
        CommonInfo item = new CommonInfo();
        fillBasicInfo(item, array);
        return item;
    }

    protected CommonInfo fillBaseFields(CommonInfo info, JSONArray array) {
        // Slots 0 to 10 of each row are fixed fields; missing ones give empty text or 0, and the
        // view count defaults to "0".
        info.setInfoId(array.optLong(0));
        info.setTitle(array.optString(1));
        info.setContent(array.optString(2));
        info.setDate(array.optString(3));
        info.setViewCount(array.optString(4, "0"));
        info.setAuthor(array.optString(5));
        info.setPostUrl(array.optString(6));
        info.setIdentifyIcon(array.optString(7));
        info.setImageUrl(array.optString(8));
        info.setRightMarkIcon(array.optString(9));
        info.setAuthorId(array.optString(10));
        return info;
    }

    protected CommonInfo fillBasicInfo(CommonInfo item, JSONArray array) {
        fillBaseFields(item, array);
        // 4 is the default plain view type, which later helpers may replace.
        item.setViewType(4);
        return item;
    }

    protected void fillFlaggedInfo(CommonInfo item, JSONArray array, int index) {
        // Needs nine slots starting at index and a flag of 1 there; the eight values after it fill
        // the two-sided vote and set view type 3. E.g. index 13 requires a row length of at least
        // 22.
        if (index + 9 <= array.length() && array.optInt(index) == 1) {
            item.setVotePost(true);
            item.setVoteDesc(array.optString(index + 1));
            item.setVoteLeftId(array.optInt(index + 2));
            item.setVoteLeftTitle(array.optString(index + 3));
            item.setVoteLeftCount(array.optInt(index + 4));
            item.setVoteRightId(array.optInt(index + 5));
            item.setVoteRightTitle(array.optString(index + 6));
            item.setVoteRightCount(array.optInt(index + 7));
            item.setVoteState(array.optInt(index + 8));
            item.setViewType(3);
        }
    }

    protected void fillTagList(CommonInfo item, JSONArray array, int index) {
        // With a flag of 1 the view type becomes 5 even if no URLs follow; URLs are set only when
        // the array at index + 1 is non-empty.
        if (index + 2 <= array.length() && array.optInt(index) == 1) {
            item.setViewType(5);

            JSONArray imageArray = array.optJSONArray(index + 1);
            if (imageArray != null && imageArray.length() > 0) {
                List<String> urls = new ArrayList<String>(3);
                for (int i = 0; i < imageArray.length(); i++) {
                    urls.add(imageArray.optString(i));
                }
                item.setImageUrls(urls);
            }
        }
    }

    @Override
    protected boolean isCacheable() {
        try {
            // A cast failure, for example a non-Integer start index, falls back to the parent's
            // rule.
            return input != null && ((Integer) input[0]) == 0 && !hasBooleanFlag();
        } catch (Exception e) {
            Logger.error(e);
            return super.isCacheable();
        }
    }

    @Override
    protected boolean allowsCache() {
        // A set flag allows caching even though isCacheable is then false.
        return hasBooleanFlag() || super.allowsCache();
    }

    protected boolean hasBooleanFlag() {
        // A negative position, the default here, means there is no flag, so the result is false.
        int index = getCachePrefix();
        if (index < 0) {
            return false;
        }
        if (input.length > index && input[index] instanceof Boolean) {
            return (Boolean) input[index];
        }
        return false;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    /**
     * Subclasses return the input position of their Boolean flag; -1 disables the flag.
     */
    protected int getCachePrefix() {
        return -1;
    }
}
