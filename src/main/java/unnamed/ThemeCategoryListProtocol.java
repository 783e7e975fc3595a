/*
 * Fetches a forum section's header, sub-forums, topic categories and sort orders for the forum ID
 * in the first input, and writes them into the ForumListInfo in output[0]. A 200 reply fills the
 * header fields and rebuilds the lists. A 300 reply stores only its MSG as the note, and any other
 * code leaves the info untouched.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：获取版块各个主题列表协议
 */
public class ThemeCategoryListProtocol extends ApiTask {

    public ThemeCategoryListProtocol(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "THEME_CATEGORY_LIST";
    }

    @Override
    protected int getVersion() {
        return 2;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        jsonObject.put("FID", input[0]); // 版块Id
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        ForumListInfo info = (ForumListInfo) output[0];
        if (responseCode == 200) {
            // Header values go through reused ForumListInfo setters, so for example THEME_COUNT is
            // kept as the footer URL and POST_COUNT as the icon URL.
            info.setTitle(jsonObject.optString("FORUM_NAME"));
            info.setAvatarUrl(jsonObject.optString("FORUM_URL"));
            info.setHeaderUrl(jsonObject.optString("FORUM_ICON"));
            // The two counts fall back to "0" and NEW_POST falls back to 1 when absent.
            // ALLOWPOSTIMAGE counts as allowed only above zero.
            info.setFooterUrl(jsonObject.optString("THEME_COUNT", "0"));
            info.setIconUrl(jsonObject.optString("POST_COUNT", "0"));
            info.setBannerUrl(jsonObject.optString("FORUM_SHARE_TEXT"));
            info.setForumCount(jsonObject.optInt("NEW_POST", 1));
            info.setOfficial(jsonObject.optInt("ALLOWPOSTIMAGE") > 0);
            info.setDescription(jsonObject.optString("ALLOWIMGTYPE"));
            info.setUpdateTime(jsonObject.optLong("ALLOWIMGSIZE"));

            JSONArray children = jsonObject.optJSONArray("CHILD_FORUM");
            // Sub-forums replace the info's list only when CHILD_FORUM has entries. An empty or
            // missing array keeps whatever list the info already had.
            if (children != null && children.length() > 0) {
                List<ForumInfo> forums = new ArrayList<ForumInfo>(children.length());
                for (int i = 0; i < children.length(); i++) {
                    JSONArray data = children.getJSONArray(i);
                    ForumInfo sub = new ForumInfo();
                    // Each sub-forum row is read from index 1, skipping index 0. ID, title, sub
                    // count, post count and image URL follow in that order.
                    sub.setForumId(data.optString(1));
                    sub.setTitle(data.optString(2));
                    sub.setSubNum(data.optString(3));
                    sub.setPostNum(data.optString(4));
                    sub.setImgUrl(data.optString(5));
                    forums.add(sub);
                }
                info.setForums(forums);
            }

            JSONArray jsonData = jsonObject.optJSONArray("SUBJECT_CATEGORY");
            List<ItemStatus> status = new ArrayList<ItemStatus>();
            // The topic list always starts with a disabled "all" entry with code 0, so it is never
            // empty. For example, two SUBJECT_CATEGORY rows give three topics.
            ItemStatus first = new ItemStatus();
            first.setCode(0);
            first.setMessage(context.getResources().getString(R.string.forum_menu_all));
            first.setEnabled(false);
            status.add(first);
            
            if (jsonData != null && jsonData.length() > 0) {
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONArray data = jsonData.getJSONArray(i);
                    ItemStatus status1 = new ItemStatus();
                    // Category rows also skip index 0 and carry a code, a name and an enabled flag
                    // that is true only above zero.
                    status1.setCode(data.optInt(1));
                    status1.setMessage(data.optString(2));
                    status1.setEnabled(data.optInt(3) > 0);
                    status.add(status1);
                }
            }
            info.setTopics(status);
            jsonData = jsonObject.optJSONArray("ORDER_TYPE");
            // Sort options replace the list only when ORDER_TYPE has rows, and each row is read as
            // a label followed by a level.
            if (jsonData != null && jsonData.length() > 0) {
                List<ForumListInfo.ForumSort> sorts = new ArrayList<ForumListInfo.ForumSort>(jsonData.length());
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONArray data = jsonData.getJSONArray(i);
                    ForumListInfo.ForumSort sort = new ForumListInfo.ForumSort();
                    sort.setLabel(data.optString(0));
                    sort.setLevel(data.optInt(1));
                    sorts.add(sort);
                }
                info.setSorts(sorts);
            }
        } else if (responseCode == 300) {
            info.setNote(jsonObject.optString("MSG"));
        }
        return responseCode;
    }
}
