/*
 * Holds a lottery entry's point cost, gift description, remark and a display flag, with a toString
 * for logging.
 */
package unnamed;

/****************
 *  抽奖值 和 抽奖资格
 *
 */
public class LotteryInfo {
    private int payPoints;
    private String giftDesc;
    private String remark;
    /**
     * Defaults to false until setDisplay is called.
     */
    private boolean display;


    public int getPayPoints() {
        return payPoints;
    }
    public void setPayPoints(int payPoints) {
        this.payPoints = payPoints;
    }
    public String getGiftDesc() {
        return giftDesc;
    }
    public void setGiftDesc(String giftDesc) {
        this.giftDesc = giftDesc;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public boolean isDisplay() {
        return display;
    }
    public void setDisplay(boolean display) {
        this.display = display;
    }
 
    @Override
    public String toString() {
        // The labels use m-prefixed names and isDisplay, which differ from the field names, so
        // search logs by these labels.
        return "LotteryInfo [mPayPoints=" + payPoints + ", mGiftDesc="
                + giftDesc + ", mRemark=" + remark + ", isDisplay=" + display
                + "]";
    }
}
