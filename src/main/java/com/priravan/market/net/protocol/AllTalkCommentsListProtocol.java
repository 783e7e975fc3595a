/*
 * Pages through all-talk comments using the shared comment parsing with TYPE_ALL_TALK, so groups
 * carry background colour and image, and each comment array first passes through
 * parseCommentExtroInf. The request sends only start and size from arguments 0 and 1, so aId and
 * aPkg are not set by the request. For app or subject sources they are reset per comment by the
 * hook before the base parser stamps them on that comment.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AllTalkItemTagInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * all talk更多评论，分页
 */
@SuppressWarnings("rawtypes")
public class AllTalkCommentsListProtocol extends SubjectDetailCommentListProtocol {

	private static final String KEY = "ALL_TALK_COMMENTS_LIST";

	public AllTalkCommentsListProtocol(Context context) {
		super(context);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestBody, Object... pObjects) throws JSONException {
		requestBody.put(LIST_INDEX_START, (Integer) pObjects[0]);
		requestBody.put(LIST_INDEX_SIZE, (Integer) pObjects[1]);
		return requestBody;
	}

	@Override
	protected void parseCommentExtroInf(AppCommentInfo info, JSONArray extroInfo, int index) throws JSONException {
		// Reads the last three elements of the COMMENT array: banner array at n-3, app or subject
		// array at n-2, imei at n-1. For a 12-element array these are indices 9, 10 and 11, and a
		// non-array at n-3 or n-2 throws JSONException.
		if (info != null && extroInfo != null && info instanceof SubjectDetailCommentInfo) {

			SubjectDetailCommentInfo subInfo = (SubjectDetailCommentInfo) info;
			subInfo.setAllTalk(true);

			// 解析extro info
			// 倒三为 banner idary,倒二为应用或专题，倒一为评论imei
			JSONArray idary = extroInfo.getJSONArray(extroInfo.length() - 3);
			JSONArray ary = extroInfo.getJSONArray(extroInfo.length() - 2);
			info.setImei(extroInfo.optString(extroInfo.length() - 1, ""));
			AllTalkItemTagInfo tagInfo = new AllTalkItemTagInfo();
			subInfo.setBannerInfo(tagInfo);
			tagInfo.setType(idary.optInt(0));
			// Types 1 and 3 parse an app, set type info 1 and holder type 2, and take aId/aPkg
			// from the app; type 3 also reads a source URL. Type 2 parses a subject and uses its
			// id, with the approval category string as package. Any other type sets only the
			// banner type and leaves aId/aPkg as the previous comment left them.
			switch (tagInfo.getType()) {
			case 3:
				tagInfo.setId(idary.optString(1));
				tagInfo.setFromName(idary.optString(2));
				tagInfo.setFromUrl(idary.optString(3));
				subInfo.setTypeInfo(1);
				subInfo.setAppInfo(AppListProtocol.parseOneAppInfoCom(ary));
				aId = subInfo.getAppInfo().getAid();
				aPkg = subInfo.getAppInfo().getPackageName();
				subInfo.setCommentHolderType(2);
				bindDataByPath(subInfo.getAppInfo(), "DATA", COMMENTS, String.valueOf(index), COMMENT, String.valueOf(extroInfo.length() - 2));
				break;
			case 2:
				tagInfo.setId(idary.optString(1));
				tagInfo.setFromName(idary.optString(2));
				subInfo.setTypeInfo(2);
				subInfo.setSubjectInfo(SubjectInfoNewProtocol.parseOneSubjectInfo(ary));
				aId = subInfo.getSubjectInfo().getSubId();
				aPkg = HighOpinionInfo.getApprovalCommentCat(aId);
				bindDataByPath(subInfo.getSubjectInfo(), "DATA", COMMENTS, String.valueOf(index), COMMENT, String.valueOf(extroInfo.length() - 2));
				break;
			case 1:
				tagInfo.setId(idary.optString(1));
				tagInfo.setFromName(idary.optString(2));
				subInfo.setTypeInfo(1);
				subInfo.setAppInfo(AppListProtocol.parseOneAppInfoCom(ary));
				aId = subInfo.getAppInfo().getAid();
				aPkg = subInfo.getAppInfo().getPackageName();
				subInfo.setCommentHolderType(2);
				// Types 1, 3 and 2 all bind with the comment index in the path.
				bindDataByPath(subInfo.getAppInfo(), "DATA", COMMENTS, String.valueOf(index), COMMENT, String.valueOf(extroInfo.length() - 2));
				break;
			}
		}
	}

	@Override
	protected int getProtocolType() {
		return TYPE_ALL_TALK;
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
