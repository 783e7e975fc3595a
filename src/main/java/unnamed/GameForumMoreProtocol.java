/*
 * Fetches a page of game forums of one type, sending the type, start index and page size from the
 * first three inputs. A 200 reply replaces the ForumInfo list in output[0] with one entry per DATA
 * row, and other codes leave the list as it was.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：取得游戏版块列表（全部）协议
 */
public class GameForumMoreProtocol extends ApiTask {

    public GameForumMoreProtocol(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "GAME_FORUM_MORE";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        jsonObject.put("TYPE", input[0]);
        jsonObject.put("LIST_INDEX_START", input[1]);
        jsonObject.put("LIST_INDEX_SIZE", input[2]);
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        if (responseCode == 200) {
            List<ForumInfo> infos = (List<ForumInfo>) output[0];
            // The caller's list is cleared before refilling, and a 200 response without DATA
            // leaves it empty.
            infos.clear();
            JSONArray data = jsonObject.optJSONArray("DATA");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONArray value = data.optJSONArray(i);
                ForumInfo info = new ForumInfo(value);
                infos.add(info);
            }
        }
        return responseCode;
    }

    @Override
    protected boolean isCacheable() {
        // Replies are cacheable only for the first page (start index 0) and when the fourth input
        // is true. input[3] must therefore be a Boolean even though it is never sent.
        return ((Integer) input[1]) == 0 && ((Boolean) input[3]);
    }

    @Override
    protected String buildKey(Object... params) {
        // Appending the first param to the base key keeps keys for different forum types apart.
        // For example, base key K with type 2 gives K_2.
        return super.buildKey(params) + "_" + params[0];
    }

}
