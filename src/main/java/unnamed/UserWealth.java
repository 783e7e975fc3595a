/*
 * Holds a user's points, draw count and prize count, each starting at -1 until set; the gift and
 * prize setters turn negative values into 0.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>用户积分类数据</p>
 */
public class UserWealth {

    private String userPid = null;
    private long points = -1;// 用户积分
    private long gifts = -1;// 用户抽奖次数
    private long prizeCount = -1;// 奖品数量

    public UserWealth() {
    }

    public void setUserPid(String userPid) {
        this.userPid = userPid;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public long getGifts() {
        return gifts;
    }

    public void setGifts(long gifts) {
        this.gifts = gifts;
        // Clamps negative values, so setGifts(-5) stores 0; once set, the value is not below 0,
        // while points keep whatever is passed.
        if (this.gifts < 0) {
            this.gifts = 0;
        }
    }

    public long getPrizeCount() {
        return this.prizeCount;
    }

    public void setPrizeCount(long prizeCount) {
        this.prizeCount = prizeCount;
        if (this.prizeCount < 0) {
            this.prizeCount = 0;
        }
    }

    @Override
    public String toString() {
        // Prints pid, points and gifts; the prize count is not included.
        return "UserWealthInfo [userPid=" + userPid + ", userPoints=" + points + ", userGifts=" + gifts + "]";
    }

    public List<AccountMenuView.AccountItem> getPrizeList() {
        // Returns a new one-entry list on each call, holding the current prizeCount, which is -1
        // if setPrizeCount was never called.
        List<AccountMenuView.AccountItem> prizeList = new ArrayList<AccountMenuView.AccountItem>();
        prizeList.add(new AccountMenuView.AccountItem("奖品", prizeCount, AccountMenuView.ItemType.PRIZE));
        return prizeList;
    }
}
