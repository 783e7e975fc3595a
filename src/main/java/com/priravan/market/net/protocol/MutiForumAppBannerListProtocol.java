/*
 * Fetches one page of banner entries that mix apps and forums. The request takes banner ID, banner
 * type, start index and page size from args 0 to 3. On parsing, each row of the reply's DATA array
 * becomes a MultiForumAppInfo that is appended to the List passed as args[0]. When a row asks for
 * it, the follow state is looked up locally.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutiForumAppBannerListProtocol extends JSONProtocol {
    public static final String KEY = "MORE_FORUM_APP_BANNER_LIST";

    public static final String FIELD_BANNER_ID = "BANNER_ID";
    public static final String FIELD_BANNER_TYPE = "BANNER_TYPE";

    public MutiForumAppBannerListProtocol(Context pContext) {
        super(pContext);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject pReq, Object[] pArgs)
            throws JSONException {
        pReq.put(FIELD_BANNER_ID, pArgs[0]);
        pReq.put(FIELD_BANNER_TYPE, pArgs[1]);
        pReq.put("LIST_INDEX_START", pArgs[2]);
        pReq.put("LIST_INDEX_SIZE", pArgs[3]);
        return pReq;
    }

    @Override
    protected int onParseResponse(int pState, JSONObject pRsp, Object[] pArgs)
            throws JSONException {

        if (pRsp != null) {
            JSONArray dataArray = pRsp.optJSONArray("DATA");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    // Each row is an array with the type at index 0, the payload at 1 and the
                    // status at 2. For example, a row of type 1 with status 2 is parsed as an app,
                    // and then AppManager is asked whether its package is followed.
                    JSONArray pArray = dataArray.optJSONArray(i);
                    MultiForumAppInfo appInfo = new MultiForumAppInfo();
                    // Rows whose type is neither 1 nor 2 are still appended, carrying only type
                    // and status.
                    appInfo.setTypeMutiInfo(pArray.optInt(0));
                    appInfo.setStatusMultiInfo(pArray.optInt(2));
                    // 类型1为应用，2为论坛；状态2时查询本地关注状态
                    if (appInfo.getTypeMutiInfo() == 1) {
                        AppListProtocol.parseOneAppInfoCom(
                                pArray.optJSONArray(1), appInfo);
                        if (appInfo.getStatusMultiInfo() == 2) {
                            appInfo.setFollowed(AppManager
                                    .getInstance(mContext).isFollowsApp(
                                            appInfo.getPackageName()));
                        }
                    } else if (appInfo.getTypeMutiInfo() == 2) {
                        // A forum payload builds a ForumInfo, and the forum's ID, not a package
                        // name, is used for the local follow check.
                        appInfo.setForumInfo(new ForumInfo(pArray
                                .optJSONArray(1)));
                        if (appInfo.getStatusMultiInfo() == 2) {
                            appInfo.setFollowed(AppManager
                                    .getInstance(mContext).isForums(
                                            appInfo.getForumInfo().getId()));
                        }
                    }
                    ((List) pArgs[0]).add(appInfo);

                }
            }

        }
        return pState;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getVersion() {
        return 31;
    }

}
