/*
 * Loads the game-forum landing page into the ForumPageData held in output[0]: a short list of
 * recommended posts plus three forum lists for hot online games, hot single-player games and new
 * games. The request carries only the display-history setting from the first input. Each section
 * is rebuilt only when its array is present in a 200 reply, so absent sections keep their earlier
 * contents. Replies are marked cacheable.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：取得游戏版块列表协议
 */
public class GameForumProtocol extends ThreadListTask {

    public GameForumProtocol(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GAME_FORUM";
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        jsonObject.put("DISPLAY_HISTORY", input[0]);
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        ForumPageData cache = (ForumPageData) output[0];
        if (jsonObject != null && responseCode == 200) {
            JSONArray arr;
            if (jsonObject.optJSONArray("RECOMMEND") != null) { // 推荐动态
                arr = jsonObject.optJSONArray("RECOMMEND");
                // The recommended section is capped at two entries. A five-element array yields
                // two CommonInfo items, and a one-element array yields one.
                int maxCount = arr.length() > 2 ? 2 : arr.length();
                List<CommonInfo> infos = cache.getCommonInfos();
                infos.clear();
                for (int i = 0; i < maxCount; i++) {
                    // Each recommended post is built by the parseCommonInfo inherited from
                    // ThreadListTask.
                    infos.add(parseCommonInfo(arr.optJSONArray(i)));
                }
            }

            if (jsonObject.optJSONArray("HOT_ONLINE_GAME") != null) { // 热门网游
                arr = jsonObject.optJSONArray("HOT_ONLINE_GAME");
                // Each forum section is capped at four entries. For example, seven forums in the
                // reply keep only the first four.
                int maxCount = arr.length() > 4 ? 4 : arr.length();
                List<ForumInfo> infos = cache.getHotForums();
                infos.clear();
                for (int i = 0; i < maxCount; i++) {
                    infos.add(new ForumInfo(arr.optJSONArray(i)));
                }
            }

            if (jsonObject.optJSONArray("HOT_SINGLE_GAME") != null) { // 热门单机
                arr = jsonObject.optJSONArray("HOT_SINGLE_GAME");
                int maxCount = arr.length() > 4 ? 4 : arr.length();
                // Hot single-player forums are stored in the list returned by getNewForums.
                List<ForumInfo> infos = cache.getNewForums();
                infos.clear();
                for (int i = 0; i < maxCount; i++) {
                    infos.add(new ForumInfo(arr.optJSONArray(i)));
                }
            }

            if (jsonObject.optJSONArray("NEW_GAME") != null) {
                arr = jsonObject.optJSONArray("NEW_GAME");
                int maxCount = arr.length() > 4 ? 4 : arr.length();
                // New-game forums go into the list returned by getTopForums.
                List<ForumInfo> infos = cache.getTopForums();
                infos.clear();
                for (int i = 0; i < maxCount; i++) {
                    infos.add(new ForumInfo(arr.optJSONArray(i)));
                }
            }
        }
        return responseCode;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

}
