/*
 * Loads the thread list of one recommendation column, whose id is at input index 2, and
 * post-processes the parsed rows for display. Each request carries the column id and the
 * UPDATE_MD5 last stored for that column. Each reply stores a new MD5 and reports an update flag,
 * while the cached copy has both fields blanked. Rows with a negative type build special items: a
 * daily recommendation group, a resources title followed by its children, an operations title, or
 * a forum recommendation. Video posts in column 1 are grouped into runs of up to three with their
 * own view types; in other columns they become type 11.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;
import android.util.SparseArray;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.model.zhiyoo.TitleInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐列表
 */
public class RecommendListProtocol extends ThreadListProtocol {

    public static final String KEY            = "RECOMMEND_THREAD_LIST";

    public static final String FIELD_OPERATION = "OPERATION";

    public static final String FIELD_CID = "CID";

    public static final String FIELD_IS_UPDATE = "IS_UPDATE";

    public static final String FIELD_UPDATE_MD5 = "UPDATE_MD5";

    public static final int    ID_DAILY_RECOMMEND = -101;

    public static final int    ID_RESOURCES = -102;

    public static final int    ID_OPERATION = -103;

    public static final int    ID_FORUM = -104;

    public RecommendListProtocol(Context context) {
        super(context);
    }

    @Override
    public JSONProtocol setInput(Object... inParams) {
        return super.setInput(inParams);
    }

    private int getColumnId() {
        return ((Integer) mInput[2]);
    }
    
    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] input) throws JSONException {
        // The parent hook runs first, so its fields are in req before CID and UPDATE_MD5 are
        // added.
        super.onMakeRequest(req, input);
        req.put(FIELD_CID, getColumnId());
        // The MD5 is stored per column and is sent only when one has been stored.
        String updateMD5 = DataPrefBranch.getInstance(mContext).getRecommendLastUpdateMd5(getColumnId());
        if (!StringUtils.isEmpty(updateMD5)) {
            req.put(FIELD_UPDATE_MD5, updateMD5);
        }
        return req;
    }

    @Override
    protected int onParseResponse(int status, JSONObject resp, Object[] outParams) throws JSONException {
        // The parent fills outParams[0] with the parsed rows. A non-200 result is returned before
        // the list is touched.
        int statusReturn = super.onParseResponse(status, resp, outParams);
        if (statusReturn != 200) {
            return statusReturn;
        }

        List<ViewTypeInfo> list = (List<ViewTypeInfo>) outParams[0];
		
		// 将连续的视频帖分组，最多三个一组
		int videoCount = 0;// 连续个数
		// Trace in column 1 with rows V V V V N (V a video post): at the fourth V the count
		// reaches 4, so rows 0 to 2 become 14, 15, 15 and the count restarts at 1. At N the single
		// pending video at row 3 becomes 12.
		for (int index = 0; index < list.size(); index++) {
		    ViewTypeInfo info = list.get(index);
		    // A row counts as a video post only with view type 4 and a non-empty duration. The
		    // cast assumes every such row is a CommonInfo.
		    if (info.getViewType() == 4 && !StringUtils.isEmpty(((CommonInfo) info).getVideoDuration())) {
                if(isRecommend()) {
                    videoCount++;
                    if (videoCount > 3) {
                        handleVideoType(list, index, 3);
                        videoCount = 1;
                    }
                }else {
                    info.setViewType(11);
                }
		    } else if (videoCount > 0 && isRecommend()) {
		        handleVideoType(list, index, videoCount);
		        videoCount = 0;
		    }
		}
		// Closes a run that reaches the end of the list. Passing list.size() as the index relabels
		// the last videoCount rows.
		if (videoCount > 0 && isRecommend()) {
		    handleVideoType(list, list.size(), videoCount);
		}
		
        // Operation urls are copied only when outParams[1] is a List and the reply has a non-empty
        // OPERATION array. Otherwise that list keeps its old contents.
        if (outParams.length > 1 && outParams[1] instanceof List) {
            JSONArray operations = resp.optJSONArray(FIELD_OPERATION);
            if (null != operations && operations.length() > 0) {
                List<String> operationUrl = (List<String>) outParams[1];
                operationUrl.clear();
                for (int index = 0; index < operations.length(); index++) {
                    operationUrl.add(operations.optString(index));
                }
            }
        }

        if (outParams.length > 2) {
            // This step runs only when the caller passes a third out parameter. It stores the
            // reply's MD5 for the next request and records in outParams[2] whether IS_UPDATE
            // equals 1 for this column.
            DataPrefBranch.getInstance(mContext).setRecommendLastUpdateMd5(getColumnId(), resp.optString(FIELD_UPDATE_MD5));
            SparseArray<Boolean> updates = (SparseArray<Boolean>) outParams[2];
            updates.put(getColumnId(), resp.optInt(FIELD_IS_UPDATE, 0) == 1);
        }
        return statusReturn;
    }

    @Override
    protected String getCacheFileName(Object... inParams) {
		// The name has the key, the column id and the user name, for example
		// RECOMMEND_THREAD_LIST_1_u1, so each user and column gets its own entry.
		return getKey() + "_" + inParams[2] + "_" + DataPref.getInstance(mContext).getUserName();
    }

    @Override
    public void writeCache(int errorStatus, String result) {
        try {
            // Blanks UPDATE_MD5 and IS_UPDATE in the copy that is cached. If the result is null or
            // not a JSON object, the error is logged and the original string is written.
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.put(FIELD_UPDATE_MD5, "");
            jsonObject.put(FIELD_IS_UPDATE, "");
            result = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(e);
        } catch (NullPointerException e) {
            LogUtils.e(e);
        }
        super.writeCache(errorStatus, result);
    }

    public JSONProtocol.CacheFile getCacheFile() {
        return getCacheFile(mInput);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 5;
    }

    @Override
    protected ViewTypeInfo parserMultiKindThreadInfo(JSONArray json, List<ViewTypeInfo> data) {
        ViewTypeInfo info = null;
        // Column 0 selects the kind of row. Non-negative values are ordinary posts handled by the
        // parent, the four negative ID_ constants build special items, and any other negative
        // value yields null.
        int viewType = json.optInt(0);
        if (viewType >= 0) {
            info = super.parserMultiKindThreadInfo(json, data);
        } else if (viewType == ID_DAILY_RECOMMEND) {
            // 每日推荐
            JSONArray jsonData = json.optJSONArray(2);
            // A daily recommendation needs at least two sub-posts; with fewer, the row is dropped
            // by returning null.
            if (jsonData == null || jsonData.length() < 2) {
                return null;
            }

            DailyRecommendInfo dailyInfo = new DailyRecommendInfo();
            dailyInfo.setIcon(json.optString(1));

            List<CommonInfo> subs = new ArrayList<>(jsonData.length());
            for (int index = 0; index < jsonData.length(); index++) {
                subs.add(parserOneThreadInfo(jsonData.optJSONArray(index)));
            }
            dailyInfo.setData(subs);
            dailyInfo.setViewType(6);
            info = dailyInfo;

        } else if (viewType == ID_RESOURCES) {
            // 精彩资源
            JSONArray jsonData = json.optJSONArray(2);
            if (jsonData == null || jsonData.length() <= 0) {
                return null;
            }

            TitleInfo title = new TitleInfo();
            title.setTitle(json.optString(1));
            title.setViewType(8);
            // Resources rows add their title and children straight into data and leave info null,
            // so no single item is returned for this row.
            data.add(title);

            for (int index = 0; index < jsonData.length(); index++) {
                ViewTypeInfo childInfo = parserOneThreadInfo(jsonData.optJSONArray(index));
                childInfo.setViewType(7);
                data.add(childInfo);
            }

        } else if (viewType == ID_OPERATION) {
            // 运营
            TitleInfo title = new TitleInfo();
            title.setTitle(json.optString(1));
            title.setViewType(10);
            info = title;

        } else if (viewType == ID_FORUM) {
            // 论坛推荐
            RecommendForumInfo forum = new RecommendForumInfo();
            forum.setForumId(json.optString(1));
            forum.setTitle(json.optString(2));
            forum.setDescription(json.optString(3));

            JSONArray array = json.optJSONArray(4);
            // A missing column 4 gives no post titles.
            String[] posts = new String[array == null ? 0 : array.length()];
            for (int i = 0; i < posts.length; i++) {
                posts[i] = array.optString(i);
            }
            forum.setPostTitles(posts);

            forum.setViewType(16);
            info = forum;
        }
        return info;
    }
    
    @Override
    protected CommonInfo parserOneThreadInfo(JSONArray json) {
        CommonInfo info = super.parserOneThreadInfo(json);
        // 处理栏目信息
        parserColumnInfo(info, json);

		// The extra blocks are read from fixed columns: column info at 11 and 12, votes from 13,
		// image post data from 22, video from 24 and author from 26.
		parserVoteInfo(info, json, 13);

        parserImagePostInfo(info, json, 22);
        
		parserVideoInfo(info, json, 24);
        
        // 处理作者信息
        parserAuthorInfo(info, json, 26);
        
        return info;
    }
    
    protected void parserVideoInfo(CommonInfo info, JSONArray json, int startIndex) {
        // Both the type column and the duration column must exist; with startIndex 24 the row
        // needs at least 26 entries. Only type 1 sets a duration, and it is null when that column
        // is absent.
        if (startIndex + 2 <= json.length()) {
            int type = json.optInt(startIndex);
            if (type == 1) {
                info.setVideoDuration(json.optString(startIndex + 1, null));
            }
        }
    }
	
    protected boolean isRecommend() {
        // Video grouping applies only to column id 1.
        return getColumnId() == 1;
    }

    /**
     * Relabels the currentSize rows just before index. One row becomes 12, two rows each become
     * 13, and three rows become 14 for the first and 15 for the other two. Any other size changes
     * nothing.
     */
    private void handleVideoType(List<ViewTypeInfo> list, int index, int currentSize) {
        switch (currentSize) {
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
            default:
                    break;
        }
    }
    
    @Override
    protected int getManualRefreshIndicatePostitin() {
        return 3;
    }
    
    /**
     * 栏目信息
     */
    protected void parserColumnInfo(CommonInfo info, JSONArray json){
    	// Missing column fields default to id -1 and an empty name.
    	info.setColumnId(json.optInt(11, -1));
        info.setColumnName(json.optString(12, ""));
    }

    /**
     * 作者信息
     */
    protected void parserAuthorInfo(CommonInfo info, JSONArray json, int startIndex) {
        // The author type changes the view type only for 1, 2 or 3, overriding any view type set
        // earlier. The four text columns after it are read even from a shorter row, so optString
        // defaults apply; with startIndex 26 they are columns 27 to 30.
        if(json.length() >= startIndex){
            int authorType = json.optInt(startIndex);
            switch (authorType) {
                case 0:
                    break;
                case 1:
                    info.setViewType(9);
                    break;
                case 2:
                    info.setViewType(18);
                    break;
                case 3:
                    info.setViewType(17);
                    break;
                default:
                    break;
            }
        }
        info.setLeftMarkText(json.optString(startIndex + 1));
        info.setReplyCount(json.optString(startIndex + 2));
        info.setAuthorUrl(json.optString(startIndex + 3));
        info.setAuthorGroup(json.optString(startIndex + 4));
    }

}
