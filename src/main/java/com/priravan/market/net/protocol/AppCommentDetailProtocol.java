/*
 * Requests one comment's details and a page of its replies, and turns the response into model
 * objects. onMakeRequest records the app id, package and from value in fields that isCacheEnabled
 * and onParseResponse read later, so a request must be built before its response is parsed. When
 * output[2] is 0, onParseResponse fills the comment passed in output[0] and merges its like count
 * with the local high-opinion record. It then refills the list in output[1] with replies decoded
 * by parseOneCommentReplyInfo. If output[0] is a StringBuilder, the raw JSON is appended to it
 * instead.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppCommentUserInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;
import com.priravan.market.persist.db.TableHighOpinion;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用评论详情+评论回复协议
 */
public class AppCommentDetailProtocol extends JSONProtocol {
    public static final String KEY = "SOFT_COMMENT_DETAIL_LIST";
    private static final String SOFT_ID = "SOFT_ID";
    public static final String COMMENT_ID = "COMMENT_ID";
    private static final String LIST_INDEX_START = "LIST_INDEX_START";
    private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    private static final String COMMENT_FROM = "COMMENT_FROM";
    public static final String COMMENT_INFO = "COMMENT_INFO";
    public static final String REPLY_INFOS = "REPLY_INFOS";
    public static final String COMMENT = "COMMENT";
    public static final String USER = "USER";
    
    /**
     * App id and package taken from inputs 0 and 1 by getCacheFileName or onMakeRequest, then
     * stamped on the parsed comment and on every reply.
     */
    private long aId = 0;
    private String aPkg = "";
    
    /**
     * Comment source taken from input 5. A value of 1 limits caching to the first page and builds
     * plain AppCommentReplyInfo replies; any other value builds SubjectDetailCommentReplyInfo.
     */
    private int from = 0;
    
    public AppCommentDetailProtocol(Context context) {
        super(context);
    }
    
    @Override
    protected boolean isCacheEnabled() {
        // When from is 1, caching is allowed only if the start index in mInput[3] is 0. For
        // example, start 0 gives true, start 20 gives false, and fewer than four inputs gives
        // false. Any other from value, or a non-Integer start index, leaves the decision to the
        // base class.
        try {
        	if(from == 1) {
        		if(mInput != null && mInput.length > 3) {
        			int startIndex = (Integer)mInput[3];
	        		if(startIndex == 0) {
	        			return true;
	        		}
        		}
	        	return false;
        	}
        	
        } catch (ClassCastException e) {
        	return super.isCacheEnabled();
        }
        return super.isCacheEnabled();
    }

    @Override
    protected String getCacheFileName(Object... input) {
    	// Sets aId and aPkg as a side effect, as onMakeRequest does. The name joins key,
    	// underscore, package and comment id with no separator between the last two: package com.a
    	// with comment 7 gives SOFT_COMMENT_DETAIL_LIST_com.a7.
    	aId = Long.parseLong(input[0].toString());
    	aPkg = input[1].toString();
        return getKey() + '_' + aPkg + input[2];
    }
    
    @Override
    protected JSONObject onMakeRequest(JSONObject base, final Object[] input)
            throws JSONException {
        // Input order: 0 app id (parsed as long, so it must be numeric text), 1 package, 2 comment
        // id, 3 start index, 4 page size, 5 from value. The package is kept locally and is not
        // sent.
        aId = Long.parseLong(input[0].toString());
        base.put(SOFT_ID, aId);
        aPkg = input[1].toString();
        base.put(COMMENT_ID, input[2]);
        base.put(LIST_INDEX_START, input[3]);
        base.put(LIST_INDEX_SIZE, input[4]);
        // Stored on the instance because isCacheEnabled and onParseResponse branch on it after the
        // request is built.
        from = Integer.parseInt(input[5].toString());
        base.put(COMMENT_FROM, from);
        
        return base;
    }

    @Override
    protected int onParseResponse(int responseCode, JSONObject data,
            final Object[] output) throws JSONException {
        // With no data nothing is touched, not even the list.
        if (data == null) {
            return responseCode;
        }
        // A StringBuilder in output[0] receives the whole raw response, and all parsing is
        // skipped.
        if (output[0] instanceof StringBuilder) {
            ((StringBuilder)output[0]).append(data.toString());
            return responseCode;
        }
        JSONObject dataObj = data.optJSONObject("DATA");
        @SuppressWarnings("unchecked")
        List<AppCommentInfo> list = (List<AppCommentInfo>)output[1];
        // The list is cleared before the DATA check, so a response without DATA leaves it empty.
        list.clear();
        if (dataObj == null) {
            return responseCode;
        }
        AppCommentInfo commentInfo = null;
        if (output[0] instanceof SubjectDetailCommentInfo) {
        	commentInfo = (SubjectDetailCommentInfo)output[0];
        } else if (output[0] instanceof AppCommentInfo) {
        	commentInfo = (AppCommentInfo)output[0];
        }
        // output[2] must be an Integer. A value of 0 also parses the head comment; any other value
        // parses only the replies and leaves output[0] as it was.
        if ((Integer)output[2] == 0) {
            JSONObject commentInfoObject = dataObj.optJSONObject(COMMENT_INFO);
            if (commentInfoObject != null) {
                JSONArray commentInfoArray = commentInfoObject.optJSONArray(COMMENT);
                if (commentInfoArray != null) {
                    // Holder type 1 marks parses done by the UserMessageCommentDetailProtocol
                    // subclass and 2 all others; the reply loop below applies the same rule.
                    if(this instanceof UserMessageCommentDetailProtocol) {
                    	commentInfo.setCommentHolderType(1);
                    } else {
                    	commentInfo.setCommentHolderType(2);
                    }
                    commentInfo.setAid(aId);
                    commentInfo.setPkg(aPkg);
                    
                    // COMMENT is a positional array: 0 id (must be numeric text), 1 content, 2
                    // version name, 3 date, 4 reply count, 5 like count, 6 phone type, 7 comment
                    // type (default 1), 8 imei.
                    commentInfo.setId(Long.parseLong(commentInfoArray.optString(0)));
                    commentInfo.setContent(commentInfoArray.optString(1));
                    commentInfo.setAppCommentVersionName(commentInfoArray.optString(2));
                    commentInfo.setDate(commentInfoArray.optString(3));
                    commentInfo.setReplyNum(commentInfoArray.optInt(4));
                    commentInfo.setGoodNum(commentInfoArray.optInt(5));
                    commentInfo.setPhoneType(commentInfoArray.optString(6));
                    commentInfo.setCommentType(commentInfoArray.optInt(7, 1));
                    commentInfo.setImei(commentInfoArray.optString(8));
                    
                    HighOpinionInfo highOpinionInfo = new HighOpinionInfo();
                    highOpinionInfo.setId(commentInfo.getId());
                    highOpinionInfo.setPkg(aPkg);
                    highOpinionInfo.setType(2);
                    // A non-null record marks the comment as liked here; null clears the liked
                    // flag.
                    highOpinionInfo = HighOpinionManager.getInstance(mContext).isHighOpinion(highOpinionInfo);
                    if (highOpinionInfo == null) {
                        commentInfo.setGood(false);
                    } else {
                        commentInfo.setGood(true);
                        int newGoodCount = commentInfo.getGoodNum();
                        // The larger of the server and stored like counts wins. Server 12 against
                        // stored 10 saves 12 to the table; server 9 against stored 10 shows 10
                        // without writing anything.
                        if(newGoodCount > highOpinionInfo.getCount()) {
                        	highOpinionInfo.setCount(newGoodCount);
                        	TableHighOpinion.getInstance(mContext).set(highOpinionInfo);
                        } else {
                        	commentInfo.setGoodNum(highOpinionInfo.getCount());
                        }
                    }
                }

                JSONArray commentUserArray = commentInfoObject.optJSONArray(USER);
                if (commentUserArray != null) {
                    AppCommentUserInfo commentUserInfo = new AppCommentUserInfo();
                    // USER array: 0 user id (numeric text), 1 nickname, 2 avatar URL, 3 official
                    // flag, where any nonzero value counts as true.
                    commentUserInfo.setId(Long.parseLong(commentUserArray.optString(0)));
                    commentUserInfo.setNickName(commentUserArray.optString(1));
                    commentUserInfo.setAvatarUrl(commentUserArray.optString(2));
                    commentUserInfo.setOffical(commentUserArray.optInt(3) == 0 ? false : true);
                    commentInfo.setCommentUserInfo(commentUserInfo);
                }
            }
        }

        // Replies are parsed whatever output[2] holds. Each reply first copies the head comment
        // through commentInfoToReplyInfo, then parseOneCommentReplyInfo sets its own fields.
        JSONArray replyInfosArray = dataObj.optJSONArray(REPLY_INFOS);
        if (replyInfosArray != null) {
            for (int i = 0; i < replyInfosArray.length(); i++) {
                JSONArray commentReplyArray = replyInfosArray.optJSONArray(i);
                AppCommentReplyInfo commentReplyInfo;
                // The type chosen here also makes the cast at the add below succeed, since non-1
                // sources construct SubjectDetailCommentReplyInfo.
                if(from == 1) {
                	commentReplyInfo = new AppCommentReplyInfo(commentInfo);
                } else {
                	commentReplyInfo = new SubjectDetailCommentReplyInfo(commentInfo);
                }
                commentReplyInfo.commentInfoToReplyInfo(commentInfo);
                if(this instanceof UserMessageCommentDetailProtocol) {
                	commentReplyInfo.setCommentHolderType(1);
                } else {
                	commentReplyInfo.setCommentHolderType(2);
                }
                parseOneCommentReplyInfo(commentReplyInfo, commentReplyArray, aId, aPkg);
                if(from == 1) {
	                list.add(commentReplyInfo);
                } else {
                	list.add((SubjectDetailCommentReplyInfo)commentReplyInfo);
                }
            }
        }
        return responseCode;
    }
    
    /**
     * Decodes one reply array by position: 0 to 3 the author's id, nickname, avatar and official
     * flag; 4 reply id, 5 version name, 6 phone type, 7 date, 8 content, 9 comment type (default
     * 1), 10 imei; 11 to 13 the replied-to user's nickname, official flag and content. Indices 0
     * and 4 go through Long.parseLong, so they must hold numeric text.
     */
    public static final void parseOneCommentReplyInfo(AppCommentReplyInfo commentReplyInfo, JSONArray commentReplyArray, 
            long aid, String pkg) throws JSONException {
        commentReplyInfo.setAid(aid);
        commentReplyInfo.setPkg(pkg);
        AppCommentUserInfo commentUserInfo = new AppCommentUserInfo();
        commentUserInfo.setId(Long.parseLong(commentReplyArray.optString(0)));
        commentUserInfo.setNickName(commentReplyArray.optString(1));
        commentUserInfo.setAvatarUrl(commentReplyArray.optString(2));
        commentUserInfo.setOffical(commentReplyArray.optInt(3) == 0 ? false : true);
        commentReplyInfo.setCommentUserInfo(commentUserInfo);

        commentReplyInfo.setId(Long.parseLong(commentReplyArray.optString(4)));
        commentReplyInfo.setAppCommentVersionName(commentReplyArray.optString(5));
        commentReplyInfo.setPhoneType(commentReplyArray.optString(6));
        commentReplyInfo.setDate(commentReplyArray.optString(7));
        commentReplyInfo.setContent(commentReplyArray.optString(8));
        commentReplyInfo.setCommentType(commentReplyArray.optInt(9, 1));
        commentReplyInfo.setImei(commentReplyArray.optString(10));

        // The replied-to target is a new reply object built from this one and given only a
        // nickname, an official flag and content.
        AppCommentReplyInfo replyTo = new AppCommentReplyInfo(commentReplyInfo);
        AppCommentUserInfo replyUser = new AppCommentUserInfo();
        replyUser.setNickName(commentReplyArray.optString(11));
        replyUser.setOffical(commentReplyArray.optInt(12) == 0 ? false : true);

        replyTo.setCommentUserInfo(replyUser);
        replyTo.setContent(commentReplyArray.optString(13));
        commentReplyInfo.setCommentReplyToInfo(replyTo);
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
