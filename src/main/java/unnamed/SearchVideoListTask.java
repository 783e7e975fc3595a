/*
 * Runs a paged video search and turns its compact array reply into article groups and app records.
 * The request carries a start index, a page size and the query. Parsing needs two output objects:
 * a list that receives one ArticleListInfo per row of DATA, and a map from app id to AppInfo that
 * serves as a cache across calls. Positional arrays are read by index, each parsed list is passed
 * to attachListPath with the JSON path it came from, and results are never cached.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoListTask extends BannerListRequest {

    public SearchVideoListTask(Context context)
    {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject, Object[] params)
            throws JSONException {
        jsonObject.put("LIST_INDEX_START", params[0]);
        jsonObject.put("LIST_INDEX_SIZE", params[1]);
        // The query must be a String, or the cast throws ClassCastException; the two index values
        // are put as given.
        jsonObject.put("SEARCH_QUERY", (String)params[2]);
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int code, JSONObject jsonObject,
                                    Object[] results)
            throws JSONException
    {
        if ((jsonObject == null) || (results == null) || (results.length < 0))
        {
            return code;
        }
        else
        {
            // Both outputs must be present and non-null; otherwise the reply is ignored and only
            // the code is returned.
            if ((results.length >= 2) && (results[0] != null) && (results[1] != null))
            {
                String mSourceInfo = jsonObject.optString("DATA");
                // optString yields the text of DATA whether it arrives as an array or a string,
                // and that text is parsed again below; a missing key skips this block.
                if (!StringUtils.isEmpty(mSourceInfo))
                {
                    List<ArticleListInfo> mArticleInfos = (List<ArticleListInfo>)results[0];
                    JSONArray mSourceInfos = new JSONArray(mSourceInfo);
                    for(int i = 0; i < mSourceInfos.length(); i++) {
                        // Each row of DATA is itself an array of article arrays; rows that are not
                        // arrays are skipped, while an empty row still adds an empty group.
                        JSONArray mSourceInfo2 = mSourceInfos.optJSONArray(i);
                        if (mSourceInfo2 != null){
                            ArticleListInfo mArticalList= new ArticleListInfo();
                            List<ArticleInfo> mArticleInfo = new ArrayList<>() ;
                            for(int j = 0 ; j< mSourceInfo2.length(); j++) {
                                JSONArray mArticleArray = mSourceInfo2.optJSONArray(j);
                                if(mArticleArray != null) {
                                    // Article positions are read as 0 id, 1 title, 2 type, 3 icon
                                    // URL, 4 tag array, 5 source, 6 publish time and 7 URL.
                                    ArticleInfo mArticle = new ArticleInfo();
                                    mArticle.setId(mArticleArray.optString(0));
                                    mArticle.setTitle(mArticleArray.optString(1));
                                    mArticle.setType(mArticleArray.optInt(2));
                                    mArticle.setIconUrl(mArticleArray.optString(3));

                                    mArticle.setSource(mArticleArray.optString(5));
                                    mArticle.setPublishTime(mArticleArray.optLong(6));
                                    mArticle.setUrl(mArticleArray.optString(7));
                                    JSONArray mTagsArray = mArticleArray.optJSONArray(4);
                                    List<String> mTagsArr = new ArrayList<>();
                                    if(mTagsArray != null)
                                    for(int k= 0; k< mTagsArray.length(); k++) {
                                        mTagsArr.add(mTagsArray.optString(k));
                                    }
                                    mArticle.setTags(mTagsArr);
                                    mArticleInfo.add(mArticle);
                                }
                            }
                            // For the third row, for example, the path passed is DATA followed by
                            // "2".
                            attachListPath(mArticleInfo, new String[]{"DATA", String.valueOf(i)});
                            mArticalList.setArticles(mArticleInfo);
                            mArticleInfos.add(mArticalList);
                        }
                    }
                }
                String mSourceInfos = jsonObject.optString("SOURCE_LIST");
                if (!StringUtils.isEmpty(mSourceInfos))
                {
                    HashMap<String, AppInfo> mInfoMap = (HashMap<String, AppInfo>)results[1];
                    JSONArray mInfoArray = new JSONArray(mSourceInfos);
                    List<AppInfo> mAppInfos = new ArrayList();
                    for (int i = 0; i < mInfoArray.length(); i++)
                    {
                        JSONArray mInfos = mInfoArray.optJSONArray(i);
                        if (mInfos != null)
                        {
                            String mAppId = mInfos.optString(0);
                            // Element 13 of the row is compared with the version code of the
                            // cached entry.
                            int mSequence = mInfos.optInt(13);
                            AppInfo mAppInfo = (AppInfo)mInfoMap.get(mAppId);
                            // Example: with a cached version code of 5, an element 13 of 7 parses
                            // the row again and replaces the cache entry, while a value of 5 keeps
                            // the cached entry and adds a null placeholder. Either way each array
                            // row takes exactly one list slot.
                            if ((mAppInfo == null) || (mSequence > mAppInfo.getVersionCode()))
                            {
                                mAppInfo = super.parseAppInfoItem(mInfos);
                                mAppInfos.add(mAppInfo);
                                // A null parse still takes a list slot but is never stored in the
                                // map.
                                if (mAppInfo != null) {
                                    mInfoMap.put(mAppId, mAppInfo);
                                }
                            }
                            else
                            {
                                mAppInfos.add(null);
                            }
                        }
                    }
                    attachListPath(mAppInfos, new String[] { "SOURCE_LIST" });
                }

            }
        }
        return code;
    }

    @Override
    public String getActionName()
    {
        return "SEARCH_VIDEO_LIST";
    }

    @Override
    protected boolean isCacheable()
    {
        return false;
    }
}
