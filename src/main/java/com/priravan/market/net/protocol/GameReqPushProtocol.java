/*
 * Exchanges one game push heartbeat with the server. onMakeRequest sends package names, a
 * UI-launched flag, the last user-message timestamp and, when one is stored, a pair of launch
 * times. onParseResponse first clears the stored launch data if the status is not a server error.
 * It then hands the DATA rows to pareHeartbeatStr, which sorts each row by its type code into
 * caller-supplied lists or preference flags. mUploadedLaunchedTms links the two phases, so the
 * request must be built on the same instance before its response is parsed.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.NotiManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FollowAppPushInfo;
import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>游戏相关消息推送接口</p>
 *
 */
public class GameReqPushProtocol extends JSONProtocol {
    public static final String KEY = "REQ_GAME_PUSH";

    public static final String FIELD_NEW_SERVER = "NS";
    public static final String FIELD_UI_LAUNHED = "UI_LAUNHED";
    public static final String FIELD_MSG_LAST_TMS = "LAST_TMS";
    public static final String FIELD_LCH_DATA = "LCH_DATA";

    /**
     * Each value is matched against index 1 of a DATA row in pareHeartbeatStr; a row whose code is
     * not one of these is skipped without effect.
     */
    public static final int TYPE_FOLLOW_NEW = 8;
    public static final int TYPE_FOLLOW_APP = 4; // 关注游戏的新消息推送
    public static final int TYPE_USER_MSG = 3;
    public static final int TYPE_NEW_SERVER = 2;
    public static final int TYPE_GIFT = 1;

    /**
     * Raw second launch value from the last request that sent FIELD_LCH_DATA; zero means no launch
     * pair was sent, so onParseResponse leaves the stored launch data alone.
     */
    private long mUploadedLaunchedTms = 0;

    public GameReqPushProtocol(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject root, Object[] params) throws JSONException {
        // With no params the base root is returned unchanged, and no package list, flags or launch
        // data are added.
        if (params != null && params.length > 0) {
            List<String> pkgList = (List<String>) params[0];
            JSONArray arrNs = new JSONArray();
            // A null list still sends an empty NS array rather than omitting the field.
            if (pkgList != null) {
                for (String pkgName : pkgList) {
                    arrNs.put(pkgName);
                }
            }
            root.put(FIELD_NEW_SERVER, arrNs);

            JSONObject detaObj = root;

            // The boolean is sent as the string "true" or "false", not as a JSON boolean.
            detaObj.put(FIELD_UI_LAUNHED, MarketBaseActivity.hasUILaunched() + "");

            // 消息上传的最新时间戳
            long lastTms = DataPref.getInstance(mContext).getUserMsgLaTMSLast();
            detaObj.put(FIELD_MSG_LAST_TMS, lastTms);

            long[] ld = DataPrefBranch.getInstance(mContext).getSLD();
            // The pair is sent only when getSLD returns exactly two positive values; integer
            // division by 1000 turns 1500000000123 into 1500000000.
            if (ld.length == 2 && ld[0] > 0 && ld[1] > 0) {
                JSONArray launchDate = new JSONArray();
                // The undivided value is kept so that resetSLD later receives the same value that
                // was read here.
                mUploadedLaunchedTms = ld[1];
                launchDate.put(ld[0] / 1000).put(mUploadedLaunchedTms / 1000);
                detaObj.put(FIELD_LCH_DATA, launchDate);
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
        return root;
    }

    @Override
    protected int onParseResponse(int status, JSONObject root, Object[] params) throws JSONException {
        // This runs before the null-root check, so launch data is reset even when the body is
        // empty, as long as the status is not a server error.
        if (!isServerError(status)) {
            // 如果无服务器请求错误，则清除以前的启动数据
            if (mUploadedLaunchedTms > 0) {
                DataPrefBranch.getInstance(mContext).resetSLD(mUploadedLaunchedTms);
            }
        }

        if (root == null) {
            return status;
        }

        JSONArray arrHeartbeat = root.optJSONArray("DATA");
        // params[0] must be the gift list. Missing or non-list params[1] and params[2] become
        // throwaway lists, so those rows are still parsed but their results are dropped.
        List<GiftPushInfo> arrSubInfo = (List<GiftPushInfo>) params[0];
        List<NewServerPushInfo> arrSubcribeInfos;
        List<FollowAppPushInfo> arrFollowInfo;
        if (params.length >= 2 && params[1] instanceof List) {
            arrSubcribeInfos = (List<NewServerPushInfo>) params[1];
        } else {
            arrSubcribeInfos = new ArrayList<NewServerPushInfo>();
        }
        if (params.length >= 3 && params[2] instanceof List) {
            arrFollowInfo = (List<FollowAppPushInfo>) params[2];
        } else {
            arrFollowInfo = new ArrayList<FollowAppPushInfo>();
        }
        pareHeartbeatStr(arrSubInfo, arrSubcribeInfos, arrFollowInfo, arrHeartbeat);

        return status;
    }

    private void pareHeartbeatStr(List<GiftPushInfo> arrSubInfo, List<NewServerPushInfo> arrSubcribe,
            List<FollowAppPushInfo> arrFollowInfo, JSONArray arrHeartbeat) {
        // If any of the four inputs is null, nothing is parsed and no preference is changed.
        if (arrHeartbeat == null || arrSubcribe == null || arrSubInfo == null || arrFollowInfo == null) {
            return;
        }
        for (int i = 0; i < arrHeartbeat.length(); i++) {
            JSONArray itemArr = arrHeartbeat.optJSONArray(i);
            if (itemArr == null) {
                continue;
            }

            // The try wraps a single row, so a bad row is logged and the loop goes on with the
            // next one. An example is a non-numeric flag at index 2, which makes parseInt throw.
            try {
                // optInt returns 0 for a missing or non-numeric type, and 0 matches no case.
                int type = itemArr.optInt(1);
                switch (type) {
                    case TYPE_GIFT:
                        arrSubInfo.add(new GiftPushInfo(itemArr.optLong(0), // 消息ID
                                itemArr.optLong(2), // 新服时间戳
                                itemArr.optString(3), // 游戏名称
                                itemArr.optString(4), // 图标
                                itemArr.optString(5) // 礼包名
                                ));
                        break;
                    case TYPE_NEW_SERVER:
                        arrSubcribe.add(new NewServerPushInfo(itemArr.optLong(0), // 消息ID
                                itemArr.optString(2), // 游戏名称
                                itemArr.optString(3), // 服务器名称
                                itemArr.optString(4), // 图标
                                itemArr.optLong(5), // 开服时间戳
                                itemArr.optInt(6) // 游戏id
                                ));
                        break;
                    case TYPE_USER_MSG:
                        // 主被动消息新消息
                        String isHaveNewStr = itemArr.optString(2);
                        // An empty flag means no new message. "1" sets the flag true, any other
                        // number sets it false, and non-numeric text throws and is caught below.
                        if (StringUtils.isEmpty(isHaveNewStr)) {
                            // 收件箱无消息
                            DataPref.getInstance(mContext).setUserMsgNew(false);
                        } else {
                            DataPref.getInstance(mContext).setUserMsgNew(Integer.parseInt(isHaveNewStr) == 1);
                        }
                        break;
                    case TYPE_FOLLOW_APP:
                        // 有关注游戏发新礼包新服信息时
                        arrFollowInfo.add(new FollowAppPushInfo(itemArr.optLong(0), // 消息ID
                                itemArr.optString(2), // 游戏名
                                itemArr.optString(3), // 图标
                                itemArr.optString(4), // 消息内容
                                itemArr.optInt(5) // 跳转类型,1.app详情 2.游戏礼包
                                ));
                        break;
                    case TYPE_FOLLOW_NEW:
                        // 有关注游戏发新礼包新服信息时,是否有新消息
                        DataPrefBranch.getInstance(mContext).setFollowMsgRedDot(itemArr.optInt(2));
                        break;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

    }

    @Deprecated
    private void notiSubcribe(final JSONArray arrPkgNames) {
        if (arrPkgNames == null || arrPkgNames.length() == 0) {
            return;
        }
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < arrPkgNames.length(); i++) {
                    String pkgName = arrPkgNames.optString(i);
                    if (StringUtils.isEmpty(pkgName)) {
                        continue;
                    }

                    GetAppInfoProtocol appProtocol = new GetAppInfoProtocol(mContext);
                    appProtocol.setPath("131099");
                    AppInfo info = new AppInfo();
                    if (200 == appProtocol.setInput(GetAppInfoProtocol.TYPE_HAS_ICON_URL, pkgName).setOutput(info)
                            .request()) {
                        NotiManager.getInstance(mContext).notifySubscribe(info);
                    }
                }
            }
        });
    }

    @Override
    protected int getVersion() {
        return 6;
    }
}
