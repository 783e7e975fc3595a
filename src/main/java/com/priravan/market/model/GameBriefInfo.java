/*
 * Carries a short game record (id, package, name, icon URLs, added and total gift counts, last
 * play time) and builds one from a positional JSONArray in parseOneGameBriefInfo. The numeric
 * parsing happens there, so the other members are plain storage.
 */
package com.priravan.market.model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 游戏的简短信息实体类
 */

public class GameBriefInfo extends BaseInfo {

    private long id;

    private String gamePkgName;

    private String gameName;

    private String iconUrl;

    private String iconGifUrl;

    private int addedCount;

    private int totalGiftCount;

    /**
     * Not filled by parseOneGameBriefInfo; stays 0 unless setLastPlayTime is called.
     */
    private long lastPlayTime;

    public long getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconGifUrl() {
        return iconGifUrl;
    }

    public int getAddedCount() {
        return addedCount;
    }

    public int getTotalGiftCount() {
        return totalGiftCount;
    }

    public void setGamePkgName(String gamePkgName) {
        this.gamePkgName = gamePkgName;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGamePkgName() {
        return gamePkgName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconGifUrl(String iconGifUrl) {
        this.iconGifUrl = iconGifUrl;
    }

    public void setAddedCount(int addedCount) {
        this.addedCount = addedCount;
    }

    public void setTotalGiftCount(int totalGiftCount) {
        this.totalGiftCount = totalGiftCount;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public static final GameBriefInfo parseOneGameBriefInfo(JSONArray jArray) throws NumberFormatException, JSONException
    {
        // A null array gives null rather than an empty object, so callers must check the result.
        if (jArray == null)
        {
            return null;
        }
        GameBriefInfo info = new GameBriefInfo();
        // The id, added count and total count are read as strings and then parsed, so a missing
        // entry (optString gives "") or non-numeric text throws NumberFormatException and no
        // object is returned; for example ["12","p","n","u","3","10","g"] yields id 12, added 3,
        // total 10 and icon GIF "g".
        info.setId(Long.parseLong(jArray.optString(0)));
        info.setGamePkgName(jArray.optString(1));
        info.setGameName(jArray.optString(2));
        info.setIconUrl(jArray.optString(3));
        info.setAddedCount(Integer.parseInt(jArray.optString(4)));
        info.setTotalGiftCount(Integer.parseInt(jArray.optString(5)));
        info.setIconGifUrl(jArray.optString(6));
        return info;
    }
}
