/*
 * Base for paged thread lists: the request carries a start index and page size read from mInput[0]
 * and mInput[1], and on code 200 each row of the DATA array becomes an item in the list at
 * params[0]. Every row passes through parserMultiKindThreadInfo, which subclasses can override to
 * choose a row kind. The protected parser helpers read fixed positions of a row array and set a
 * view type: 4 plain, 3 vote, 5 image. The cache is read only for the first page and is skipped,
 * though still written, on a manual refresh.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThreadListProtocol extends ZhiyooJSONProtocol {
    public ThreadListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonRequest, Object[] params) throws JSONException {
        // These values come from mInput rather than params, so the request depends on the input
        // array set in the base class; a non-Integer value there throws ClassCastException.
        jsonRequest.put(FIELD_LIST_INDEX_START, getIndexStart());
        jsonRequest.put(FIELD_LIST_INDEX_SIZE, getIndexSize());
        return jsonRequest;
    }

    protected int getIndexStart() {
        return (Integer) mInput[0];
    }

    protected int getIndexSize() {
        return (Integer) mInput[1];
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject jsonResponse, Object[] params) throws JSONException {
        if (responseCode != 200) {
            return responseCode;
        }
        // The list is cleared only after a 200, so on error codes the caller's previous items
        // stay; a missing DATA array leaves an empty list.
        List<ViewTypeInfo> infoList = (List<ViewTypeInfo>) params[0];
        infoList.clear();
        JSONArray dataArray = jsonResponse.optJSONArray("DATA");
        if (dataArray == null) {
            return responseCode;
        }
        JSONArray threadInfoArray;
        for (int i = 0; i < dataArray.length(); i++) {
            threadInfoArray = dataArray.optJSONArray(i);
            // Rows for which the hook returns null are dropped, which lets a subclass skip rows.
            ViewTypeInfo info = parserMultiKindThreadInfo(threadInfoArray, infoList);
            if (info != null) {
                infoList.add(info);
            }
        }
   
        return responseCode;
    }

    protected ViewTypeInfo parserMultiKindThreadInfo(JSONArray threadInfoArray, List<ViewTypeInfo> currentList) {
        return parserOneThreadInfo(threadInfoArray);
    }

    protected CommonInfo parserOneThreadInfo(JSONArray response) {
        CommonInfo info = new CommonInfo();
        parserOneThreadInfo(info, response);
        return info;
    }

    protected CommonInfo parserOneThreadInfoNoViewType(CommonInfo info, JSONArray threadInfoArray) {
        // Positions 0 to 10 feed the setters below in order. For missing positions the opt getters
        // give 0 or an empty string, and the view count defaults to "0".
        info.setId(threadInfoArray.optLong(0));
        info.setTitle(threadInfoArray.optString(1));
        info.setContent(threadInfoArray.optString(2));
        info.setDate(threadInfoArray.optString(3));
        info.setViewCount(threadInfoArray.optString(4, "0"));
        info.setAuthor(threadInfoArray.optString(5));
        info.setPostUrl(threadInfoArray.optString(6));
        info.setIdentifyIcon(threadInfoArray.optString(7));
        info.setImageUrl(threadInfoArray.optString(8));
        info.setRightMarkIcon(threadInfoArray.optString(9));
        info.setAuthorId(threadInfoArray.optString(10));
        return info;
    }

    protected CommonInfo parserOneThreadInfo(CommonInfo info, JSONArray threadInfoArray) {
        parserOneThreadInfoNoViewType(info, threadInfoArray);
        // 普通帖子
        info.setViewType(4);
        return info;
    }

    protected void parserVoteInfo(CommonInfo info, JSONArray threadInfoArray, int hadVoteDataStartIndex) {
        // The flag plus eight values need nine slots from the start index. For example, start 11
        // needs at least 20 elements and reads the flag at 11 and the values at 12 through 19. A
        // shorter row, or a flag other than 1, leaves info unchanged, view type included.
        int dataLength = hadVoteDataStartIndex + 9;
        if (dataLength <= threadInfoArray.length()) {
            if (threadInfoArray.optInt(hadVoteDataStartIndex) == 1) {
                info.setVotePost(true);
                // Each pre-increment moves to the next slot before the read, so the order of these
                // setters is the order of the row fields.
                info.setVoteDesc(threadInfoArray.optString(++hadVoteDataStartIndex));
                info.setVoteLeftId(threadInfoArray.optInt(++hadVoteDataStartIndex));
                info.setVoteLeftTitle(threadInfoArray.optString(++hadVoteDataStartIndex));
                info.setVoteLeftCount(threadInfoArray.optInt(++hadVoteDataStartIndex));
                info.setVoteRightId(threadInfoArray.optInt(++hadVoteDataStartIndex));
                info.setVoteRightTitle(threadInfoArray.optString(++hadVoteDataStartIndex));
                info.setVoteRightCount(threadInfoArray.optInt(++hadVoteDataStartIndex));
                info.setVoteState(threadInfoArray.optInt(++hadVoteDataStartIndex));
                // 投票帖子
                info.setViewType(3);
            }
        }
    }

    protected void parserExperienceShowInfo(CommonInfo info, JSONArray threadInfoArray, int settingShowDataStartIndex) {
        // Two slots are needed: the author URL at the start index and an image array right after
        // it. An absent or empty array leaves the image list unset, and the view type is not
        // touched here.
        int dataLength = settingShowDataStartIndex + 2;
        if (dataLength <= threadInfoArray.length()) {
            info.setAuthorUrl(threadInfoArray.optString(settingShowDataStartIndex));

            JSONArray imageArray = threadInfoArray.optJSONArray(++settingShowDataStartIndex);
            if (imageArray != null && imageArray.length() > 0) {
                List<String> imageList = new ArrayList<String>(4);
                for (int i = 0; i < imageArray.length(); i++) {
                    imageList.add(imageArray.optString(i));
                }
                info.setImageList(imageList);
            }
        }
    }

    protected void parserImagePostInfo(CommonInfo info, JSONArray threadInfoArray, int imagePostStartIndex) {
        // The same two-slot rule applies: a flag of 1 at the start index marks an image post, and
        // the next slot holds its image URLs. Without the flag nothing changes.
        int dataLength = imagePostStartIndex + 2;
        if (dataLength <= threadInfoArray.length()) {
            if (threadInfoArray.optInt(imagePostStartIndex) == 1) {
                // 图片帖子
                info.setViewType(5);

                JSONArray imageArray = threadInfoArray.optJSONArray(++imagePostStartIndex);
                if (imageArray != null && imageArray.length() > 0) {
                    List<String> imageList = new ArrayList<String>(3);
                    for (int i = 0; i < imageArray.length(); i++) {
                        imageList.add(imageArray.optString(i));
                    }
                    info.setImageList(imageList);
                }
            }
        }
    }

    @Override
    protected boolean isCacheEnabled() {
        try {
            // The cache is read only for the first page (start index 0) and never on a manual
            // refresh; a null mInput also disables it. Any exception, such as mInput[0] not being
            // an Integer, falls back to the base setting.
            if (mInput == null || ((Integer) mInput[0]) != 0 || isManualRefresh()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return super.isCacheEnabled();
        }
    }

    /**
     *
     * 缓存可写，条件
     * 1. isManualRefresh() 返回true
     * #或#
     * 2. super.isCacheWriteEnabled()
     */
    @Override
    protected boolean isCacheWriteEnabled() {
        // A manual refresh therefore always rewrites the cache, even though isCacheEnabled skipped
        // reading it.
        if (isManualRefresh()) {
            return true;
        }
        return super.isCacheWriteEnabled();
    }

    /**
     * @return 是否手动刷新
     */
    protected boolean isManualRefresh() {
        boolean isManualRefresh = false;
        // The flag is read only when a subclass returns a non-negative position that lies inside
        // mInput and holds a Boolean; anything else counts as not manual. With the default of -1,
        // every request is non-manual.
        int manualRefreshIndicatePostitin = getManualRefreshIndicatePostitin();
        if (manualRefreshIndicatePostitin < 0) {
            isManualRefresh = false;
        } else {
            if (mInput.length > manualRefreshIndicatePostitin && mInput[manualRefreshIndicatePostitin] instanceof Boolean) {
                isManualRefresh = (Boolean) mInput[manualRefreshIndicatePostitin];
            } else {
                isManualRefresh = false;
            }
        }

        return isManualRefresh;
    }

    /**
     * 返回是否手动刷新在入参数组中的位置
     * 请在子类中改写
     */
    protected int getManualRefreshIndicatePostitin() {
        return -1;
    }


    @Override
    protected int getVersion() {
        return 1;
    }
}
