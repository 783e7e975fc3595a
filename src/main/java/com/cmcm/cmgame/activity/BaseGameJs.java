/*
 * Gives JavaScript in a WebView access to SDK and game data, plus one game-launch action, through
 * @JavascriptInterface methods. Each getter reads its value on demand from static helpers: device
 * info, SDK settings, the token manager and game data. It returns either a plain value or a JSON
 * string built by JsonUtil. No state is kept between calls apart from the fixed version string.
 */
package com.cmcm.cmgame.activity;

import android.webkit.JavascriptInterface;

import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DeviceInfoHelper;
import unnamed.GameDataManager;
import unnamed.JsonUtil;
import unnamed.SdkInfo;
import unnamed.TokenManager;

/**
 * 提供js调用接口类
 */

public class BaseGameJs {

    /**
     * Fixed value returned by getVersionCode; nothing in this class changes it at runtime.
     */
    private static final String VERSION_CODE_STR = "3.0";

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        // Copies the device info entries into a fresh HashMap, so JsonUtil serializes a flat JSON
        // object of key/value pairs.
        Set<Map.Entry<String, Object>> entrySet = DeviceInfoHelper.getDeviceInfo(SdkInfo.getContext()).valueSet();
        Map<String, Object> dataMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : entrySet) {
            dataMap.put(entry.getKey(), entry.getValue());
        }

        return JsonUtil.toJson(dataMap);
    }

    /**
     * 获取用户信息，当前仅仅uid和token，为{key:value}的json映射
     * uid:用户id
     * token:用户通行证
     */
    @JavascriptInterface
    public String getUserInfo() {
        UserInfoBean info = new UserInfoBean();
        info.setUid(SdkInfo.getUid());
        info.setToken(TokenManager.getInstance().getToken());
        return JsonUtil.toJson(info);
    }

    /**
     * 获取游戏列表，返回为一个游戏ID列表
     */
    @JavascriptInterface
    public String getGameList() {
        // A null game list gives an empty JSON array rather than null, so page scripts still
        // receive an array.
        List<String> gameIds = new ArrayList<>();
        List<GameInfo> gameInfos = GameDataManager.getGameInfoList();
        if (gameInfos != null) {
            for (GameInfo it: gameInfos) {
                gameIds.add(it.getGameId());
            }
        }

        return JsonUtil.toJson(gameIds);
    }

    /**
     * 打开游戏，根据gameId打开
     */
    @JavascriptInterface
    public void openGameById(String gameId) {
        // The id is passed straight through without any check; lookup and launch are left to
        // GameDataManager.
        GameDataManager.openGameById(gameId);
    }

    /**
     * 根据gameId获取游戏名字
     */
    @JavascriptInterface
    public String getGameNameByID(String gameId) {
        // An unknown id returns an empty string instead of null, so the page gets a string either
        // way.
        GameInfo gameInfo = GameDataManager.getGameInfoById(gameId);
        if (gameInfo != null) {
            return gameInfo.getName();
        } else {
            return "";
        }
    }

    /**
     * 获取appID
     */
    @JavascriptInterface
    public String getAppId() {
        return SdkInfo.getAppId();
    }

    /**
     * 第三方是否开启VIP，供WEB界面控制
     * @return 为true显示VIP游戏；否则不显示
     */
    @JavascriptInterface
    public boolean isShowVip() {
        return SdkInfo.isShowVip();
    }

    /**
     *
     * 是否显示奖励OR金币逻辑，供WEB界面控制
     * @return 为true显示奖励OR金币；否则不显示
     */
    @JavascriptInterface
    public boolean isShowReward() {
        return SdkInfo.isShowReward();
    }

    /**
     * 获取js版本号
     */
    @JavascriptInterface
    public String getVersionCode() {
        return VERSION_CODE_STR;
    }
}
