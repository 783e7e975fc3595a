/*
 * Loads the game forum home sections in one request and fills a caller-supplied GameForumInfo. The
 * sections are recommended posts, parsed with the inherited thread parser, and three ForumInfo
 * lists for hot online, hot single and new games. Each section is capped at 2 recommended posts or
 * 4 forums. A section is replaced only when its array is present in a reply with status 200; a
 * missing section keeps its old contents. Cache reading is enabled for every call.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.model.zhiyoo.GameForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameForumProtocol extends ThreadListProtocol {

    public static final String KEY = "GAME_FORUM";

    public static final String FIELD_DISPLAY_HISTORY = "DISPLAY_HISTORY";

    public static final String RECOMMEND = "RECOMMEND";

    public static final String HOT_ONLINE_GAME = "HOT_ONLINE_GAME";

    public static final String HOT_SINGLE_GAME = "HOT_SINGLE_GAME";

    public static final String NEW_GAME = "NEW_GAME";

    public GameForumProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] input) throws JSONException {
        // The parent request hook is not called here, so DISPLAY_HISTORY from input[0] is the only
        // field this method adds to req.
        req.put(FIELD_DISPLAY_HISTORY, input[0]);
        return req;
    }

    @Override
    protected int onParseResponse(int status, JSONObject resp, Object[] outParams) throws JSONException {
        GameForumInfo game = (GameForumInfo) outParams[0];
        if (null != resp) {
            if (status == 200) {
                if (null != resp.optJSONArray(RECOMMEND)) {
                    JSONArray recommend = resp.optJSONArray(RECOMMEND);
                    // Caps the section at two entries: a reply with 5 recommended posts yields 2,
                    // and a reply with 1 yields 1.
                    int recommendSize = recommend.length() > 2 ? 2 : recommend.length();
                    List<CommonInfo> recommendList = game.getRecommendPosts();
                    // The list comes from the GameForumInfo getter and is cleared in place, so it
                    // must be non-null. References the caller already holds then see the new
                    // contents.
                    recommendList.clear();
                    for (int i = 0; i < recommendSize; i++) {
                        CommonInfo one = this.parserOneThreadInfo(recommend.optJSONArray(i));
                        recommendList.add(one);
                    }
                }
                if (null != resp.optJSONArray(HOT_ONLINE_GAME)) {
                    JSONArray hotOnlineGame = resp.optJSONArray(HOT_ONLINE_GAME);
                    // Each forum section uses the same cap of four, and extra rows in the reply
                    // are ignored.
                    int onlineSize = hotOnlineGame.length() > 4 ? 4 : hotOnlineGame.length();
                    List<ForumInfo> onlineList = game.getHotOnlineInfos();
                    onlineList.clear();
                    for (int i = 0; i < onlineSize; i++) {
                        // optJSONArray returns null for a row that is not an array, and that null
                        // is passed straight to the ForumInfo constructor.
                        ForumInfo info = new ForumInfo(hotOnlineGame.optJSONArray(i));
                        onlineList.add(info);
                    }
                }
                if (null != resp.optJSONArray(HOT_SINGLE_GAME)) {
                    JSONArray single = resp.optJSONArray(HOT_SINGLE_GAME);
                    int singleSize = single.length() > 4 ? 4 : single.length();
                    List<ForumInfo> singleList = game.getHotSingleInfos();
                    singleList.clear();
                    for (int i = 0; i < singleSize; i++) {
                        ForumInfo info = new ForumInfo(single.optJSONArray(i));
                        singleList.add(info);
                    }
                }
                if (null != resp.optJSONArray(NEW_GAME)) {
                    JSONArray newGames = resp.optJSONArray(NEW_GAME);
                    int newSize = newGames.length() > 4 ? 4 : newGames.length();
                    List<ForumInfo> newList = game.getNewHotInfos();
                    newList.clear();
                    for (int i = 0; i < newSize; i++) {
                        ForumInfo forumInfo = new ForumInfo(newGames.optJSONArray(i));
                        newList.add(forumInfo);
                    }
                }
            }
        }
        return status;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
