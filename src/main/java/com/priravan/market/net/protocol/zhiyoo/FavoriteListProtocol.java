/*
 * Fetches a page of favorited posts and appends them to a caller-supplied list. The request
 * carries a start index and a page size taken from the first two parameters. When parsing, the
 * first parameter is the target list, and the second is a one-element String array that receives
 * the server message on status 300.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.zhiyoo.FavoriteInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收藏帖子列表
 */
public class FavoriteListProtocol extends ZhiyooJSONProtocol {
    private static final String KEY = "FAV_LIST";

    public FavoriteListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input,
                                       Object[] params) throws JSONException {
        input.put("LIST_INDEX_START", params[0]);
        input.put("LIST_INDEX_SIZE", params[1]);
        return input;
    }

    @Override
    protected int onParseResponse(int statusCode,
                                  JSONObject output, Object[] params) throws JSONException {
        // A null output leaves the list unchanged and returns the status as is.
        if (output != null) {
            if (statusCode == 300) {
                ((String[]) params[1])[0] = output.optString("MSG");
                return statusCode;
            }
            // Any status other than 300, not only 200, goes on to read the DATA rows. They are
            // appended to the list, which is not cleared first.
            List<FavoriteInfo> favs = (List<FavoriteInfo>) params[0];

            JSONArray array = output.optJSONArray("DATA");
            if(array != null) {
            FavoriteInfo fav;
            JSONArray info;

                for (int i = 0; i < array.length(); i++) {
                    info = array.optJSONArray(i);
                    if (info != null) {
                        fav = new FavoriteInfo();
                        // Rows are arrays of ten values. Indices 0 and 9 must be numeric strings,
                        // because Long.parseLong throws NumberFormatException on an empty or
                        // non-numeric value.
                        fav.setId(Long.parseLong(info.optString(0)));
                        fav.setTitle(info.optString(1));
                        fav.setContent(info.optString(2));
                        fav.setDate(info.optString(3));
                        fav.setCommentNum(info.optString(4));
                        fav.setAuthor(info.optString(5));
                        fav.setUrlPost(info.optString(6));
                        fav.setUrlIcon(info.optString(7));
                        fav.setUrlRecommend(info.optString(8));
                        fav.setFavId(Long.parseLong(info.optString(9)));
                        favs.add(fav);
                    }
                }
            }
        }
        return statusCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 2;
    }

}
