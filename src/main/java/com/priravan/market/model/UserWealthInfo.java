/*
 * Holds a user's id and counts of points, gifts and prizes. It turns the prize count into the item
 * list for the account info panel.
 */
package com.priravan.market.model;

import com.priravan.market.ui.widget.AccountAttachedInfoPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 关于用户财富的信息
 */
public class UserWealthInfo {

    private String userPid = null;

    /**
     * -1 means a count has not been set yet. Only getUserPoints can still return a negative value
     * after its setter runs, because the gift and prize setters clamp.
     */
    private long userPoints = -1;
    private long userGifts = -1;
    private long userPrizes = -1;

    public String getUserPid() {
        return userPid;
    }

    public void setUserPid(String userPid) {
        this.userPid = userPid;
    }

    public long getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(long userPoints) {
        this.userPoints = userPoints;

    }

    public long getUserGifts() {
        return userGifts;
    }

    public void setUserGifts(long gifts) {
        this.userGifts = gifts;
        // Any negative input is stored as 0. For example, setUserGifts(-3) makes getUserGifts
        // return 0, and 5 is kept as 5.
        if (gifts < 0) {
            userGifts = 0;
        }
    }

    public long getUserPrizes() {
        return userPrizes;
    }

    public void setUserPrizes(long prizes) {
        this.userPrizes = prizes;
        if (prizes < 0) {
            userPrizes = 0;
        }
    }

    @Override
    public String toString() {
        return "UserWealthInfo [userPid=" + userPid + ", userPoints="
                + userPoints + ", userGifts=" + userGifts + "]";
    }

    /**
     * 获取账号附带信息，以便更新UI显示
     */
    public List<AccountAttachedInfoPanel.AccountItemInfo> getAccountAttachedInfo() {
        List<AccountAttachedInfoPanel.AccountItemInfo> infos = new ArrayList<AccountAttachedInfoPanel.AccountItemInfo>();
        // Only the prize count is added, under the label "奖品". If setUserPrizes was never called,
        // the panel receives -1.
        infos.add(new AccountAttachedInfoPanel.AccountItemInfo("奖品", userPrizes,
                AccountAttachedInfoPanel.AccountItemInfoType.PRIZE));

        return infos;
    }
}
