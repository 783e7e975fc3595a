/*
 * Abstract base for requests that fetch comments grouped into sections. buildRequestBody writes
 * id, package, paging and NEED_COMMENT, and stores id and pkgName in fields that parsing later
 * stamps onto every comment. The request must therefore be built on the same instance before its
 * response is parsed. parseResponseBody either appends the raw JSON to a StringBuilder, or builds
 * sections from GROUP_INFO, attaches each COMMENTS entry to the section of matching type, and
 * drops empty sections. Subclasses select behaviour through getListType (3: app comment sections;
 * other values: subject sections, with 2 adding icon, rule and extra comment data) and through
 * getNeedComment.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentSectionLoader<SectionData> extends ProtocolRequest {


    /**
     * Written by buildRequestBody and read during parsing to stamp each comment and reply with its
     * resource id and package.
     */
    protected long id = 0;
    protected String pkgName = "";

    public CommentSectionLoader(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] params) throws JSONException {
        // params[0] is parsed from its string form, so a non-numeric value throws
        // NumberFormatException.
        id = Long.parseLong(params[0].toString());
        body.put("ID", id);

        pkgName = params[1].toString();
        body.put("PKG", pkgName);

        body.put("LIST_INDEX_START", (Integer) params[2]);
        body.put("LIST_INDEX_SIZE", (Integer) params[3]);

        body.put("NEED_COMMENT", getNeedComment());

        return body;
    }

    /**
     * Fills commentInfo from the COMMENT, USER and REPLAY arrays of commentJson, and skips any
     * part whose array is missing. The get* calls throw JSONException on a missing column, while
     * the opt* calls fall back to defaults.
     */
    public static void parseComment(Context context, AppCommentInfo commentInfo, JSONObject commentJson, long resId, String pkgName, int listType)
            throws JSONException {
        if (commentJson == null || commentInfo == null)
            return;
        JSONArray detail = commentJson.optJSONArray("COMMENT");
        if (detail != null) {
            // 评论 基本信息
            commentInfo.setResId(resId);
            commentInfo.setPackageName(pkgName);
            commentInfo.setCommentId(detail.getLong(0));
            commentInfo.setNickName(detail.getString(1));
            commentInfo.setHeadUrl(detail.getString(2));
            commentInfo.setContent(detail.getString(3));
            // Grade and support count arrive as strings and are parsed, so a non-numeric value
            // throws NumberFormatException.
            commentInfo.setMarkGrade(Integer.parseInt(detail.getString(4)));
            commentInfo.setSupportCount((long) Integer.parseInt(detail.getString(5)));
            commentInfo.setCreateDate(detail.getString(6));
            commentInfo.setDeviceCode(detail.getInt(7));

            // For list type 2, rating column 8 is not read.
            if (listType != 2) {
                commentInfo.setRating(detail.optString(8));
            }

            // 标记评论的预览状态
            FeedKeyInfo keyInfo = new FeedKeyInfo();
            // The preview record is looked up by comment id, package and type 2. When a record
            // exists, the larger support count wins. With a stored 5 and a response of 7, the
            // record is saved as 7. With a response of 3, the comment shows 5.
            keyInfo.setId(commentInfo.getCommentId());
            keyInfo.setPackageName(pkgName);
            keyInfo.setType(2);
            keyInfo.setCount(commentInfo.getSupportCount());
            FeedKeyInfo storedKeyInfo = PreviewCommentManager.getInstance(context).findRecord(keyInfo);
            if (storedKeyInfo == null) {
                commentInfo.setPreviewed(false);
            } else {
                commentInfo.setPreviewed(true);
                if (commentInfo.getSupportCount() > storedKeyInfo.getCount()) {
                    storedKeyInfo.setCount(commentInfo.getSupportCount());
                    PreviewCommentManager.getInstance(context).saveRecord(storedKeyInfo);
                } else {
                    commentInfo.setSupportCount(storedKeyInfo.getCount());
                }
            }
        }

        // 用户相关信息
        JSONArray userJson = commentJson.optJSONArray("USER");
        // USER columns are id, icon, nickname and a verified flag, where only 1 counts as
        // verified.
        if (userJson != null) {
            UserInfo2 userInfo = new UserInfo2();
            userInfo.setId(userJson.optLong(0));
            userInfo.setIconUrl(userJson.optString(1));
            userInfo.setNickName(userJson.optString(2));
            userInfo.setVerified(userJson.optInt(3) == 1);
            commentInfo.setUser(userInfo);

        }

        // 回复
        JSONArray replyJson = commentJson.optJSONArray("REPLAY");
        // Each reply row holds: columns 0–3 for the replier, 4–8 for head URL, date, content,
        // nickname and device code, and 9–11 for the replied-to user's icon, verified flag and
        // nickname. Rows that are not arrays are skipped.
        if (replyJson != null) {
            final int length = replyJson.length();
            List<AppCommentReplyInfo> replyList = new ArrayList<AppCommentReplyInfo>(length);
            for (int i = 0; i < length; ++i) {
                JSONArray items = replyJson.optJSONArray(i);
                if (items != null) {
                    AppCommentReplyInfo replyInfo = new AppCommentReplyInfo(commentInfo);
                    replyInfo.setResId(resId);
                    replyInfo.setPackageName(pkgName);

                    UserInfo2 replier = new UserInfo2();
                    replier.setId(items.optLong(0));
                    replier.setIconUrl(items.optString(1));
                    replier.setNickName(items.optString(2));
                    replier.setVerified(items.optInt(3) == 1);
                    replyInfo.setUser(replier);

                    replyInfo.setHeadUrl(items.getString(4));
                    replyInfo.setCreateDate(items.getString(5));
                    replyInfo.setContent(items.getString(6));
                    replyInfo.setNickName(items.getString(7));
                    replyInfo.setDeviceCode(items.getInt(8));

                    // 被回复的对象
                    AppCommentReplyInfo subReply = new AppCommentReplyInfo(replyInfo);
                    UserInfo2 reReplier = new UserInfo2();
                    reReplier.setIconUrl(items.optString(9));
                    // Unlike the replier's flag, any nonzero value here counts as verified.
                    reReplier.setVerified(items.optInt(10) != 0);

                    subReply.setUser(reReplier);
                    subReply.setNickName(items.optString(11));

                    replyInfo.setReplyTarget(subReply);

                    replyList.add(replyInfo);
                }

            }
            commentInfo.setReplies(replyList);
        }
    }

    /**
     * Returns null when data is null or when COMMENTS is absent. A missing GROUP_INFO throws
     * JSONException. Each GROUP_INFO row becomes one section, indexed by its type for attaching
     * comments.
     */
    @SuppressLint("UseSparseArrays")
    private synchronized List<SectionData> parseSections(JSONObject data, SubjectInfoNew subjectInfo) throws JSONException {
        if (data != null) {
            JSONArray groupJson = data.getJSONArray("GROUP_INFO");
            if (groupJson != null) {
                final int length = groupJson.length();

                // If two groups share a type, the later one replaces the earlier in this map.
                // Comments then go only to the later group, while both stay in sections.
                Map<Integer, GenericList> groupCache = new HashMap<Integer, GenericList>();
                List<SectionData> sections = new ArrayList<SectionData>(length);
                for (int i = 0; i < length; ++i) {
                    JSONArray group = groupJson.getJSONArray(i);
                    if (group != null) {
                        GenericList commentList;
                        int type;

                        if (getListType() == 3) {
                            commentList = new AppCommentListInfo();
                            ((AppCommentListInfo) commentList).setType(group.optInt(0));
                            ((AppCommentListInfo) commentList).setName(group.optString(1));
                            ((AppCommentListInfo) commentList)
                                    .setCount(group.optInt(2));
                            type = ((AppCommentListInfo) commentList).getType();
                        } else {

                            commentList = new SubjectCommentList();
                            // 设置专题信息
                            ((SubjectCommentList) commentList).setSubjectInfo(subjectInfo);

                            ((SubjectCommentList) commentList).setType(group.optInt(0));
                            ((SubjectCommentList) commentList).setName(group.optString(1));
                            ((SubjectCommentList) commentList).setCount(group.optInt(2));

                            // Only list type 2 reads the icon column 3 and the rule column 4.
                            if (getListType() == 2) {
                                ((SubjectCommentList) commentList).setIconUrl(
                                        group.optString(3));
                                ((SubjectCommentList) commentList).setRule(
                                        group.optString(4));
                            }
                            type = ((SubjectCommentList) commentList).getType();
                        }

                        // The unchecked cast requires SectionData to match the class chosen by
                        // getListType.
                        sections.add((SectionData) commentList);
                        groupCache.put(type, commentList);
                    }
                }
                JSONArray commentJson = data.optJSONArray("COMMENTS");
                if (commentJson != null) {
                    for (int i = 0; i < commentJson.length(); i++) {
                        JSONObject commentInfo = commentJson.optJSONObject(i);
                        // 评论公共信息
                        Integer type = commentInfo.optInt("TYPE");
                        if (groupCache.containsKey(type)) {
                            AppCommentInfo info;
                            if (getListType() == 3) {
                                info = new AppCommentInfo();

                            } else {
                                info = new SubjectDetailCommentInfo();
                                // 设置专题信息
                                ((SubjectDetailCommentInfo) info).setSubjectInfo(subjectInfo);
                            }
                            (info).setType(type);

                            JSONArray jsonExtra = commentInfo
                                    .optJSONArray("COMMENT");
                            // Extra comment data is parsed only for list type 2, and before
                            // parseComment runs.
                            if (jsonExtra != null && getListType() == 2) {

                                parseCommentExtra(info, jsonExtra, i);
                            }

                            parseComment(context, info, commentInfo, id, pkgName, getListType());

                            GenericList list = groupCache.get(type);

                            // The SubjectCommentList cast holds because any list type other than 3
                            // creates a SubjectDetailCommentInfo.
                            if (list instanceof AppCommentListInfo) {
                                ((AppCommentListInfo) list).addComment(info);
                            } else if (list instanceof SubjectCommentList) {
                                ((SubjectCommentList) list)
                                        .addComment((SubjectDetailCommentInfo) info);
                            }
                        }
                    }
                    // 删除为空的专辑 / 组别
                    List<SectionData> removableList = new ArrayList<SectionData>();
                    // App sections are removed when they have no comments. Subject sections are
                    // kept only when their comment list is non-null and either non-empty or of
                    // type Integer.MAX_VALUE.
                    for (int i = 0; i < sections.size(); i++) {
                        final SectionData item = sections.get(i);
                        if (item instanceof AppCommentListInfo) {
                            AppCommentListInfo sectionInfo = (AppCommentListInfo) item;
                            boolean hasComments = (sectionInfo.getComments() != null && sectionInfo.getComments()
                                    .size() > 0);
                            if (!hasComments) {
                                removableList.add(item);
                            }
                        } else if (item instanceof SubjectCommentList) {
                            SubjectCommentList sectionInfo = (SubjectCommentList) item;
                            boolean hasItemsInGroup = false;
                            if (sectionInfo.getComments() != null && ((sectionInfo.getType() == Integer.MAX_VALUE
                                    || sectionInfo.getComments().size() > 0))) {
                                hasItemsInGroup = true;
                            }
                            boolean hasComments = (hasItemsInGroup);
                            if (!hasComments) {
                                removableList.add(item);
                            }

                        }
                    }
                    // Removal is collected first and applied after the indexed loop, so indexes do
                    // not shift mid-iteration.
                    sections.removeAll(removableList);
                    return sections;
                }
            }
        }

        return null;
    }


    @Override
    protected int parseResponseBody(int resultCode, JSONObject root, Object[] params)
            throws JSONException {
        // A null root, null params or fewer than three params returns the code with the output
        // list untouched.
        if (root == null || params == null || params.length < 3)
            return resultCode;
        @SuppressWarnings("unchecked")
        List<SectionData> originalData = (List<SectionData>) params[0];
        SubjectInfoNew subjectInfo = null;
        // When subject info is given at params[3], the list is cleared only if params[2] is
        // nonzero, so with 0 new sections are appended to existing data. Without subject info the
        // list is always cleared.
        if (params.length > 3 && params[3] instanceof SubjectInfoNew) {
            subjectInfo = (SubjectInfoNew) params[3];
            if ((Integer) params[2] != 0)
                originalData.clear();
        } else {
            originalData.clear();
        }

        // In StringBuilder mode the raw root JSON is appended and no sections are built.
        if (params[1] instanceof StringBuilder) {
            StringBuilder strData = (StringBuilder) params[1];
            strData.append(root.toString());
        } else {
            // ScaleConfig is filled only when params[2] is 0 and there is no subject info. It
            // takes scale from USER_MARK_GRADE, column from MARK_GRADE_USER_NUMS and row from
            // COMMENT_COUNT.
            if ((Integer) params[2] == 0 && subjectInfo == null) {
                ScaleConfig scaleConfig = (ScaleConfig) params[1];
                float score = Float.parseFloat("" + root.optDouble("USER_MARK_GRADE", 0));
                scaleConfig.setScale(score);
                scaleConfig.setColumn(root.optInt("MARK_GRADE_USER_NUMS"));

                scaleConfig.setRow(root.optInt("COMMENT_COUNT"));
            }

            // A null result, from a missing DATA or COMMENTS, leaves the list as cleared above.
            List<SectionData> sectionData = parseSections(root.optJSONObject("DATA"), subjectInfo);
            if (null != sectionData) {
                originalData.addAll(sectionData);
            }

        }
        return resultCode;

    }

    /**
     * No-op hook; it is reached only when getListType returns 2 and a COMMENT array exists.
     */
    protected void parseCommentExtra(AppCommentInfo info, JSONArray jsonExtra, int position) throws JSONException {

    }

    protected int getListType() {
        return 3;
    }

    public int getNeedComment() {
        return 0;
    }

}
