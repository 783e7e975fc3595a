/*
 * Builds paged comment-list requests and turns the grouped comment response into a list of group
 * objects, with the kind of list set by getProtocolType. onMakeRequest stores the target id and
 * package in aId and aPkg, and parsing later stamps these on every comment and reply.
 * onParseResponse prepares the caller's list and fills a header on the first page. It then calls
 * parseCommentInfo, which builds groups from GROUP_INFO, attaches each COMMENTS entry to the group
 * whose cid equals its TYPE, and drops groups left empty. Subclasses change behaviour through
 * getProtocolType, getCommentCount and the parseCommentExtroInf hook.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.model.AppCommentGroupInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppCommentUserInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.CommentHeaderInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三类评论 的协议实现
 * 
 * @param <SectionData>
 */
public abstract class AbstractCommentProtocol<SectionData> extends JSONProtocol {
	public static final String LIST_INDEX_START = "LIST_INDEX_START";// 列表的开始索引
	public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";// 列表的一次请求的长度
	public static final String PKG = "PKG";// 如果没有APKG的，都统一合上一个AID,SID;
	public static final String ID = "ID";// 专题和应用市场则填AID,其余为SID
	public static final String GROUP_INFO = "GROUP_INFO";// 组的信息
	public static final String COMMENTS = "COMMENTS";
	public static final String COMMENT = "COMMENT";
	public static final String NEED_COMMENT = "NEED_COMMENT";// 是否返回评论，1为请求也返回评论数据，默认为0
	public static final String USER = "USER"; // 用户评论过程中的用户信息
	public static final String REPLAY = "REPLAY";// 评论回复的信息
	public static final String TYPE = "TYPE";// 三类评论中，与组的ID相对应
	public static final String USER_MARK_GRADE = "USER_MARK_GRADE";// 专栏评分信息
	public static final String MARK_GRADE_USER_NUMS = "MARK_GRADE_USER_NUMS";// 专栏评分用户数
	public static final String COMMENT_COUNT = "COMMENT_COUNT";// 专栏评论数

	/**
	 * Set by onMakeRequest and read by parseCommentInfo for each comment, so a parse uses whatever
	 * the last request or a subclass hook left here; both start as 0 and "".
	 */
	protected long aId = 0; // 应用A_ID SID
	protected String aPkg = ""; // 应用包名

	/**
	 * Values of getProtocolType: TYPE_APP_COMMENT builds AppCommentGroupInfo groups, while the
	 * other two build SubjectDetailCommentGroupInfo, and only TYPE_ALL_TALK reads group colours
	 * and images and runs the extra-info hook.
	 */
	protected static final int TYPE_SUBJECT_DETAIL = 1;// 专栏评论列表
	protected static final int TYPE_ALL_TALK = 2;// all talk
	protected static final int TYPE_APP_COMMENT = 3;// 应用市场

	public AbstractCommentProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestBody, Object... pObjects) throws JSONException {
		aId = Long.parseLong(pObjects[0].toString());
		aPkg = pObjects[1].toString();
		requestBody.put(ID, aId);
		requestBody.put(PKG, aPkg);
		requestBody.put(LIST_INDEX_START, (Integer) pObjects[2]);
		requestBody.put(LIST_INDEX_SIZE, (Integer) pObjects[3]);
		// NEED_COMMENT carries getCommentCount(), which is 0 unless a subclass overrides it.
		requestBody.put(NEED_COMMENT, getCommentCount());
		return requestBody;
	}

	public int getCommentCount() {
		return 0;
	}

	/**
	 * 解析单条评论信息
	 * 
	 * @param context
	 * @param obj
	 * @throws JSONException
	 */
	public static void parseOneCommentInfo(Context context, AppCommentInfo info, JSONObject obj, long baId, String bPkg, int protocalType) throws JSONException {
		if (obj == null || info == null)
			return;
		JSONArray comment = obj.optJSONArray(COMMENT);
		if (comment != null) {
			info.setAid(baId);
			info.setPkg(bPkg);
			info.setId(comment.getLong(0));
			info.setContent(comment.getString(1));
			info.setAppCommentVersionName(comment.getString(2));
			info.setDate(comment.getString(3));
			info.setReplyNum(Integer.parseInt(comment.getString(4)));
			info.setGoodNum(Integer.parseInt(comment.getString(5)));
			// 设置评论过程中机型
			info.setPhoneType(comment.getString(6));
			info.setCommentType(comment.getInt(7));
			// For all-talk the imei comes from parseCommentExtroInf, which runs first; calling
			// optString(8) here would overwrite that value.
			if (protocalType != TYPE_ALL_TALK)// all talk 不设置
				info.setImei(comment.optString(8));

			// 设置是否赞
			HighOpinionInfo highOpinionInfo = new HighOpinionInfo();
			highOpinionInfo.setId(info.getId());
			highOpinionInfo.setPkg(bPkg);
			// 2 为评论
			highOpinionInfo.setType(2);
			highOpinionInfo.setCount(info.getGoodNum());
			// Reconciles the like state with the stored record: with no record the comment is not
			// liked; otherwise the larger count wins. Example: server 5 and stored 3 updates the
			// store to 5, while server 2 and stored 3 shows 3.
			HighOpinionInfo dbInfo = HighOpinionManager.getInstance(context).isHighOpinion(highOpinionInfo);
			if (dbInfo == null)
				info.setGood(false);
			else {
				info.setGood(true);
				if (info.getGoodNum() > dbInfo.getCount()) {
					dbInfo.setCount(info.getGoodNum());
					HighOpinionManager.getInstance(context).updateHighOpinion(dbInfo);
				} else
					info.setGoodNum(dbInfo.getCount());
			}
		}

		// The user block is optional and read with opt getters, so missing fields become 0 or "";
		// official is true only when element 3 equals 1.
		JSONArray oneUser = obj.optJSONArray(USER);// 用户信息
		if (oneUser != null) {
			AppCommentUserInfo userInfo = new AppCommentUserInfo();
			userInfo.setId(oneUser.optLong(0));
			userInfo.setNickName(oneUser.optString(1));
			userInfo.setAvatarUrl(oneUser.optString(2));
			userInfo.setOffical(oneUser.optInt(3) == 1 ? true : false);
			info.setCommentUserInfo(userInfo);
		}
		// 评论回复
		JSONArray replay = obj.optJSONArray(REPLAY);
		if (replay != null) {
			int recoderLen = replay.length();
			List<AppCommentReplyInfo> replyInfos = new ArrayList<AppCommentReplyInfo>(recoderLen);
			for (int i = 0; i < recoderLen; i++) {
				JSONArray replyInfoJson = replay.optJSONArray(i);
				if (replyInfoJson == null)
					continue;
				AppCommentReplyInfo replyInfo = new AppCommentReplyInfo(info);
				replyInfo.setAid(baId);
				replyInfo.setPkg(bPkg);
				// 回复人的信息
				AppCommentUserInfo replyUserInfo = new AppCommentUserInfo();
				replyUserInfo.setId(replyInfoJson.optLong(0));
				replyUserInfo.setNickName(replyInfoJson.optString(1));
				replyUserInfo.setAvatarUrl(replyInfoJson.optString(2));
				replyUserInfo.setOffical(replyInfoJson.optInt(3) == 1 ? true : false);
				replyInfo.setCommentUserInfo(replyUserInfo);

				replyInfo.setAppCommentVersionName(replyInfoJson.getString(4));
				replyInfo.setPhoneType(replyInfoJson.getString(5));
				replyInfo.setDate(replyInfoJson.getString(6));
				replyInfo.setContent(replyInfoJson.getString(7));
				replyInfo.setCommentType(replyInfoJson.getInt(8));

				// 被回复人的信息
				AppCommentReplyInfo replyOther = new AppCommentReplyInfo(replyInfo);
				AppCommentUserInfo replyOtherInfo = new AppCommentUserInfo();
				replyOtherInfo.setNickName(replyInfoJson.optString(9));
				replyOtherInfo.setOffical(replyInfoJson.optInt(10) == 0 ? false : true);
				replyOther.setCommentUserInfo(replyOtherInfo);
				replyOther.setContent(replyInfoJson.optString(11));

				replyInfo.setCommentReplyToInfo(replyOther);
				replyInfos.add(replyInfo);
			}

			info.setCommentReplyInfos(replyInfos);
		}
	}

	/**
	 * @param obj
	 * @throws JSONException
	 */
	private synchronized List<SectionData> parseCommentInfo(JSONObject obj, SubjectInfoNew subjectInfoNew) throws JSONException {
		List<SectionData> list = null;
		if (obj == null)
			return null;

		JSONArray group_json = obj.getJSONArray(GROUP_INFO);
		if (group_json != null) {
			int groupRecoderCount = group_json.length();
			// Keyed by cid. If two groups share a cid, the later one replaces the earlier in the
			// map, so the earlier still sits in the list but never receives comments.
			Map<Integer, BaseGroupInfo> groupMap = new HashMap<Integer, BaseGroupInfo>();

			list = new ArrayList<SectionData>(groupRecoderCount);
			for (int i = 0; i < groupRecoderCount; i++) {
				JSONArray oneGroup = group_json.getJSONArray(i);
				if (oneGroup != null) {
					BaseGroupInfo info = null;
					int cid_key = 0;
					// App-comment groups read [cid, name, count]. Other groups also get the
					// subject, and all-talk groups add background colour (3) and image (4).
					if (getProtocolType() == TYPE_APP_COMMENT) {
						info = new AppCommentGroupInfo();
						AppCommentGroupInfo cInfo = (AppCommentGroupInfo) info;
						((AppCommentGroupInfo) info).setCid(oneGroup.optInt(0));
						cInfo.setGroupName(oneGroup.optString(1));
						cInfo.setGroupCommentNum(oneGroup.optInt(2));
						cid_key = cInfo.getCid();
					} else {
						info = new SubjectDetailCommentGroupInfo();
						((SubjectDetailCommentGroupInfo) info).setSubjectInfo(subjectInfoNew);
						SubjectDetailCommentGroupInfo cInfo = ((SubjectDetailCommentGroupInfo) info);
						cInfo.setCid(oneGroup.optInt(0));
						cInfo.setGroupName(oneGroup.optString(1));
						cInfo.setGroupCommentNum(oneGroup.optInt(2));
						if (getProtocolType() == TYPE_ALL_TALK) {
							cInfo.setGroupBgColor(oneGroup.optString(3));
							cInfo.setGroupBgImg(oneGroup.optString(4));
						}
						cid_key = cInfo.getCid();
					}

					// Unchecked cast: nothing is checked here, so SectionData must match the group
					// classes built above.
					list.add((SectionData) info);
					groupMap.put(cid_key, info);
				}
			}

			// 添加组对应的评论列表信息
			JSONArray commentsArray = obj.optJSONArray(COMMENTS);
			// Without a COMMENTS array the whole result becomes null, so any groups parsed above
			// are discarded.
			if (commentsArray != null) {
				for (int i = 0; i < commentsArray.length(); i++) {
					JSONObject oneComments = commentsArray.optJSONObject(i);
					// A missing TYPE reads as 0; a comment whose TYPE matches no group cid is
					// dropped. Every entry is expected to be a JSON object.
					Integer typeId = oneComments.optInt(TYPE);
					if (groupMap.containsKey(typeId)) {
						AppCommentInfo info = null;
						if (getProtocolType() == TYPE_APP_COMMENT)
							info = new AppCommentInfo();
						else {
							info = new SubjectDetailCommentInfo();
							((SubjectDetailCommentInfo) info).setSubjectInfo(subjectInfoNew);
						}
						info.setGid(typeId);

						// 解析extro info
						JSONArray extroInfo = oneComments.optJSONArray(COMMENT);
						// The hook runs before parseOneCommentInfo, so any aId/aPkg it assigns are
						// the values stamped onto this comment and used for its like lookup.
						if (extroInfo != null && getProtocolType() == TYPE_ALL_TALK)
							parseCommentExtroInf(info, extroInfo, i);

						parseOneCommentInfo(mContext, info, oneComments, aId, aPkg, getProtocolType());

						Object group = groupMap.get(typeId);
						if (group instanceof AppCommentGroupInfo)
							((AppCommentGroupInfo) group).addInfo(info);
						else if (group instanceof SubjectDetailCommentGroupInfo)
							((SubjectDetailCommentGroupInfo) group).addInfo((SubjectDetailCommentInfo) info);
					}
				}

				// Collects groups first and removes them afterwards, so the indexed loop is not
				// disturbed. App groups go when they have no items. Subject groups go when items
				// are null, or empty with a cid other than Integer.MAX_VALUE. Example: cids 1 (3
				// comments), 2 (none) and MAX_VALUE (none) keep 1 and MAX_VALUE.
				List<SectionData> removeList = new ArrayList<SectionData>();
				for (int i = 0; i < list.size(); i++) {
					SectionData data = list.get(i);
					if (data instanceof AppCommentGroupInfo) {
						AppCommentGroupInfo gp = (AppCommentGroupInfo) data;
						if (gp.getItems() == null || gp.getItems().size() <= 0)
							removeList.add(data);
					} else if (data instanceof SubjectDetailCommentGroupInfo) {

						// cid 为 Integer.MAX_VALUE 的组没有数据也保留，其它没有数据的组过滤掉
						SubjectDetailCommentGroupInfo gp = (SubjectDetailCommentGroupInfo) data;
						if (gp.getItems() == null || (gp.getCid() != Integer.MAX_VALUE && gp.getItems().size() <= 0)) {
							removeList.add(data);
						}
					}
				}

				list.removeAll(removeList);
			} else {
				list = null;
			}

		}
		return list;
	}

	/**
	 * Hook for extra per-comment data; it does nothing here.
	 */
	protected void parseCommentExtroInf(AppCommentInfo info, JSONArray extroInfo, int index) throws JSONException {

	}

	@SuppressWarnings("unchecked")
	@Override
	protected int onParseResponse(int requestCode, JSONObject responseObject, Object... pObjects) throws JSONException {
		if (responseObject == null || pObjects == null || pObjects.length < 3)
			return requestCode;

		SubjectInfoNew subjectInfoNew = null;
		List<SectionData> list = (List<SectionData>) pObjects[0];
		// When a SubjectInfoNew is given, the list is cleared only for a nonzero start index, so a
		// first load keeps existing items; without one, the list is always cleared.
		if (pObjects.length > 3 && pObjects[3] instanceof SubjectInfoNew) {
			subjectInfoNew = (SubjectInfoNew) pObjects[3];
			if (((Integer) pObjects[2]).intValue() != 0)
				list.clear(); // 如果不是第一次加载的，清掉list
		} else
			list.clear(); // 加载专栏不清，其它清

		// 如果是测试则已StringBuilder，其它的默认为CommentHeader
		if (pObjects[1] instanceof StringBuilder)
			((StringBuilder) pObjects[1]).append(responseObject.toString());
		else {
			// The header is filled only on the first page (start 0) and only without a subject.
			// The score goes through double → string → float, so a missing grade gives 0.0.
			if (((Integer) pObjects[2]).intValue() == 0 && subjectInfoNew == null) {
				CommentHeaderInfo headObject = (CommentHeaderInfo) pObjects[1];
				headObject.setMarkScore(Float.parseFloat(responseObject.optDouble(USER_MARK_GRADE, 0.0D) + ""));
				headObject.setMarkUserNum(responseObject.optInt(MARK_GRADE_USER_NUMS));
				headObject.setCommentCount(responseObject.optInt(COMMENT_COUNT));
			}

			// 解析评论信息
			List<SectionData> tempList = parseCommentInfo(responseObject.optJSONObject("DATA"), subjectInfoNew);
			if (tempList != null)
				list.addAll(tempList);
		}

		return requestCode;
	}

	/**
	 * Defaults to app comments; subclasses return another TYPE_ constant.
	 */
	protected int getProtocolType() {
		return TYPE_APP_COMMENT;
	}
}
