/*
 * Fetches one page of the user's favourites, sending the start index and page size from the first
 * two inputs. A 300 reply puts its MSG into slot 0 of the String array in output[1]. Any other
 * code with a body parses DATA rows into ZhiyooItem objects appended to the list in output[0]. The
 * response code is returned unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：取得收藏的列表
 */
public class FavListProtocol extends ApiTask {

    public FavListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject jsonObject,
                                          Object[] input) throws JSONException {
        jsonObject.put("LIST_INDEX_START", input[0]); // 起始索引
        jsonObject.put("LIST_INDEX_SIZE", input[1]); // 单页大小
        return jsonObject;
    }

    @Override
    protected int parseResponseBody(int responseCode, JSONObject jsonObject,
                                    Object[] output) throws JSONException {
        if (jsonObject != null) {
            // Every code other than 300, error codes included, takes the parsing branch. It adds
            // items only when the body has a DATA array.
            if (responseCode == 300) {
                String string = jsonObject.optString("MSG");
                ((String[]) output[1])[0] = string;
            } else {
                // The list is appended to, not cleared, so the caller decides whether a page
                // replaces or extends earlier results.
                List<ZhiyooItem> infos = (List<ZhiyooItem>) output[0];
                JSONArray data = jsonObject.optJSONArray("DATA");
                
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        // Rows are ten-field arrays in fixed order: id, title, subtitle, cover,
                        // share link, icon, author, summary, category and update time. Rows that
                        // are not arrays are skipped.
                        JSONArray it = data.optJSONArray(i);
                        if (it != null) {
                            ZhiyooItem item = new ZhiyooItem();
                            // The id and update time must be numeric strings. A missing field
                            // becomes an empty string, and Long.parseLong then throws
                            // NumberFormatException, which leaves this method.
                            item.setCommonId(Long.parseLong(it.optString(0)));
                            item.setTitle(it.optString(1));
                            item.setSubtitle(it.optString(2));
                            item.setCoverUrl(it.optString(3));
                            item.setShareUrl(it.optString(4));
                            item.setIconUrl(it.optString(5));
                            item.setAuthor(it.optString(6));
                            item.setSummary(it.optString(7));
                            item.setCategory(it.optString(8));
                            item.setUpdateTime(Long.parseLong(it.optString(9)));
                            infos.add(item);
                        }
                    }
                }
            }
        }
        return responseCode;
    }

    @Override
    public String getProtocolKey() {
        return "FAV_LIST";
    }

    @Override
    protected int getVersion() {
        return 2;
    }
}
