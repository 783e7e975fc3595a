/*
 * Lists a user's replies using the shared paging and row parsing of ThreadListProtocol, adding
 * USER_ID and LASTPID to the request when enough input values are given. On code 300 the server
 * message replaces the content of the StringBuilder at params[1]. On 200 the page count goes into
 * an int array at params[2] when one is passed, and the last two elements of each row are read as
 * the reply id and text. Caching is always off.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserThreadReplyListProtocol extends ThreadListProtocol {
    private static final String KEY = "USER_THREAD_REPLY_LIST";
    private static final String FIELD_USER_ID = "USER_ID";
    /**
     * 私有化常量FIELD_LASTPID, 最后一条回复号
     */
    private static final String FIELD_LASTPID = "LASTPID";
    /**
     * 页面总数
     */
    private static final String FIELD_PAGE_COUNT = "PAGE_COUNT";

    public UserThreadReplyListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonRequest, Object[] params) throws JSONException {
        if (params.length >= 3) {//input[0]开始位置；input[1]单次数；inout[2]对面用户id；
            jsonRequest.put(FIELD_USER_ID, params[2]);//USER_ID对面用户id；
        }
        // LASTPID needs four values and USER_ID needs three, so the fourth cannot be sent without
        // the third.
        if (params.length >= 4) {//input[0]开始位置；input[1]单次数；inout[2]对面用户id；input[3]最后回复id
            jsonRequest.put(FIELD_LASTPID, params[3]);
        }
        return super.onMakeRequest(jsonRequest, params);
    }

    @Override
    protected int onParseResponse(int code, JSONObject response, Object[] params) throws JSONException {
        //根据返回的协议码不同调用相应的解析
        if (code != 200) {
            if (code == ZhiyooJSONProtocol.CODE_ZHIYOO_NO_CONTENT) {
                StringBuilder message = (StringBuilder) params[1];
                message.delete(0, message.length());
                message.append(response.optString(FIELD_MSG));
            }
            return code;
        } else {
            int outPutParamsLength = params.length;
            //判断当前带的数组的长度
            if (outPutParamsLength > 2) {
                if (params[2] instanceof int[]) {//判断类型是否数组
                    int[] pageCount = (int[]) params[2];
                    // A missing PAGE_COUNT writes 0; the array needs at least one slot.
                    pageCount[0] = response.optInt(FIELD_PAGE_COUNT);
                }
            }
            return super.onParseResponse(code, response, params);
        }
    }

    @Override
    protected CommonInfo parserOneThreadInfo(JSONArray response) {
        CommonInfo info = super.parserOneThreadInfo(response);
        // These positions are counted from the end, so they follow the row length. For example, a
        // 13-element row gives the comment id from index 11 and the comment text from index 12.
        info.setCommentId(response.optLong(response.length() - 2));
        info.setComment(response.optString(response.length() - 1));
        return info;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
