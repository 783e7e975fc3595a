/*
 * Fetches the list of forum columns and rebuilds a caller-supplied list from the reply's COLUMNS
 * rows. onParseResponse acts only on status 200 and takes the list from the first parameter.
 * isCacheEnabled turns caching off, while getCacheFile still exposes the cache file computed for
 * the current input.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.zhiyoo.ColumnInfo;
import com.priravan.market.net.protocol.JSONProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取论坛板块列表
 * <pre>
 * 成功 status=200
 *
 *{
 *"COLUMNS": [
 *            [1, "刚刚发布", 0],
 *            [2, "热点话题", 0],
 *            [3, "机器人", 0],
 *            [12, "Android论坛", 0],
 *            [20, "iPhone", 1]
 *          ]
 *}
 * 部分说明:
 *  COLUMNS[YY] = [XX, "YY", null];
 *  XX 表示整型(Integer)的栏目id，YY 表示字符串类型的栏目名称，null表示是否编辑
 *  0 表示原先有默认，1表示用户自己收藏
 * </pre>
 */
public class ColumnListProtocol extends ZhiyooJSONProtocol {
    public static final String KEY = "COLUMN_LIST";
    public static final String FIELD_DATA = "COLUMNS";


    public ColumnListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] params) throws JSONException {
        return input;
    }

    @Override
    protected int onParseResponse(int statusCode,
                                  JSONObject output, Object[] params) throws JSONException {
        if (statusCode == 200) {
            List<ColumnInfo> list = (List<ColumnInfo>) params[0];
            // The list is cleared and refilled while holding the Context's monitor, so other code
            // that synchronizes on the same Context never sees a half-built list.
            synchronized (mContext) {
                JSONArray array = output.getJSONArray(FIELD_DATA);
                list.clear();
                JSONArray info;
                ColumnInfo column;
                // A 200 reply without a COLUMNS array throws JSONException before the list is cleared.
                for (int i = 0; i < array.length(); i++) {
                    info = array.optJSONArray(i);
                    column = new ColumnInfo();
                    // Each row is [id, name, flag], and a flag above 0 marks the column as
                    // editable. For example, [20, "iPhone", 1] gives id 20, editable true.
                    column.setColumnId(info.optInt(0));
                    column.setColumnName(info.optString(1));
                    column.setEditable(info.optInt(2) > 0);
                    list.add(column);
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
    protected boolean isCacheEnabled() {
        return false;
    }


    @Override
    public void writeCache(int statusCode, String tag) {
        // Delegates unchanged to the base implementation.
        super.writeCache(statusCode, tag);
    }

    public JSONProtocol.CacheFile getCacheFile() {
        // Passes the inherited mInput to the base cache-file lookup.
        return getCacheFile(mInput);
    }

}
