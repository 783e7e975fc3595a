/*
 * Fetches a forum's details, child forums, theme categories and sort orders by forum id, and
 * writes them into a detail object supplied by the caller. onMakeRequest sends the first parameter
 * as FID. onParseResponse fills the object in place and returns the status code unchanged. A 200
 * reply fills every part, a 300 reply stores only the server message, and any other status leaves
 * the object untouched.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import cn.ralrenex.market.R;

import com.priravan.market.model.zhiyoo.ForumDetailInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.model.zhiyoo.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取子分类以及论坛介绍名字
 */
public class CategoryListProtocol extends ZhiyooJSONProtocol {

    private static final String KEY = "THEME_CATEGORY_LIST";

    private static final String FIELD_FORUM_NAME = "FORUM_NAME";
    private static final String FIELD_FORUM_URL = "FORUM_URL";
    private static final String FIELD_FORUM_ICON = "FORUM_ICON";
    private static final String FIELD_CHILD_FORUM = "CHILD_FORUM";
    private static final String FIELD_SUBJECT_CATEGORY = "SUBJECT_CATEGORY";
    private static final String FIELD_FID = "FID";
    private static final String FIELD_POST_COUNT = "POST_COUNT";
    private static final String FIELD_THEME_COUNT = "THEME_COUNT";
    private static final String FIELD_NEW_POST = "NEW_POST";
    private static final String FIELD_ORDER_TYPE = "ORDER_TYPE";
    private static final String FIELD_ALLOW_POST_IMAGE = "ALLOWPOSTIMAGE";
    private static final String FIELD_ALLOWIMGTYPE = "ALLOWIMGTYPE";
    private static final String FIELD_ALLOWIMGSIZE = "ALLOWIMGSIZE";

    public CategoryListProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] params) throws JSONException {
        input.put(FIELD_FID, params[0]);
        return input;
    }

    @Override
    protected int onParseResponse(int statusCode,
                                  JSONObject output, Object[] params) throws JSONException {
        // When parsing, the first parameter must be the ForumDetailInfo to fill, whereas on the
        // request side it is the id. A different type throws ClassCastException.
        ForumDetailInfo info = (ForumDetailInfo) params[0];
        switch (statusCode) {
            case 200: {
                info.setForumName(output.optString(FIELD_FORUM_NAME));
                info.setForumUrl(output.optString(FIELD_FORUM_URL));
                info.setIconUrl(output.optString(FIELD_FORUM_ICON));
                // Counts are kept as strings and default to "0" when absent. newPost defaults to
                // 1.
                info.setSubNum(output.optString(FIELD_THEME_COUNT, "0"));
                info.setPostNum(output.optString(FIELD_POST_COUNT, "0"));
                info.setShareText(output.optString("FORUM_SHARE_TEXT"));
                info.setNewPost(output.optInt(FIELD_NEW_POST, 1));
                // A missing or zero ALLOWPOSTIMAGE reads as 0, so image posting is allowed only
                // for a positive value.
                info.setAllowPostImage(output.optInt(FIELD_ALLOW_POST_IMAGE) > 0);
                info.setAllowImageType(output.optString(FIELD_ALLOWIMGTYPE));
                info.setAllowImageSize(output.optLong(FIELD_ALLOWIMGSIZE));
                JSONArray array = output.optJSONArray(FIELD_CHILD_FORUM);
                // Child forums are set only for a non-empty array; otherwise the object keeps
                // whatever child list it held before.
                if (array != null && array.length() > 0) {
                    JSONArray temp;
                    ForumInfo forum;
                    List<ForumInfo> forums = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        // Each row is itself an array, and index 0 is skipped. Indices 1 to 5 feed
                        // id, title, setSubNum, setPostNum and the image URL. A row that is not an
                        // array makes getJSONArray throw JSONException.
                        temp = array.getJSONArray(i);
                        forum = new ForumInfo();
                        forum.setId(temp.optString(1));
                        forum.setTitle(temp.optString(2));
                        forum.setSubNum(temp.optString(3));
                        forum.setPostNum(temp.optString(4));
                        forum.setImgUrl(temp.optString(5));
                        forums.add(forum);
                    }
                    info.setChildForums(forums);
                }
                array = output.optJSONArray(FIELD_SUBJECT_CATEGORY);
                List<SubjectInfo> list = new ArrayList<>();
                // A synthetic entry with id 0, named from a string resource, always heads the
                // list. The category list is therefore never empty, and real categories start at
                // position 1.
                final SubjectInfo subjectInfo = new SubjectInfo();
                subjectInfo.setId(0);
                subjectInfo.setName(mContext.getResources().getString(R.string.tab_gift_all));
                subjectInfo.setRecommend(false);
                list.add(subjectInfo);
                if (array != null && array.length() > 0) {
                    JSONArray temp;
                    SubjectInfo subject;
                    for (int i = 0; i < array.length(); i++) {
                        temp = array.getJSONArray(i);
                        subject = new SubjectInfo();

                        // Category rows also skip index 0, and a value above 0 at index 3 marks
                        // the category as recommended. For example, the row [x, 7, "Name", 1]
                        // gives id 7, recommended.
                        subject.setId(temp.optInt(1));
                        subject.setName(temp.optString(2));
                        subject.setRecommend(temp.optInt(3) > 0);

                        list.add(subject);
                    }
                }
                // Unlike the child forums and the orders, the category list is replaced even when
                // the reply has none, which leaves only the synthetic entry.
                info.setThemeCategorys(list);
                array = output.optJSONArray(FIELD_ORDER_TYPE);
                if (array != null && array.length() > 0) {
                    JSONArray temp;
                    ForumDetailInfo.OrderInfo order;
                    List<ForumDetailInfo.OrderInfo> orderInfos = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        temp = array.getJSONArray(i);
                        order = new ForumDetailInfo.OrderInfo();
                        // Order rows use index 0 for the name and index 1 for the id, the reverse
                        // of the other row layouts.
                        order.setName(temp.optString(0));
                        order.setId(temp.optInt(1));
                        orderInfos.add(order);
                    }
                    info.setOrderInfos(orderInfos);
                }
            }
            break;
            // For a 300 status only the server's MSG text is stored, and the detail fields stay as
            // they were.
            case 300: {
                info.setMsg(output.optString("MSG"));
            }
            break;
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
