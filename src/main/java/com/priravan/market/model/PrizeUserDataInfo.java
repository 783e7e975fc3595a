/*
 * Extends the redeemable prize record with the data a user's own redemption carries. That data is
 * the send status, phone number, send time, card value, number, secret and validity dates, the id
 * of the user-gift record, and the points spent, gained and currently held. It also inherits the
 * collapsed or expanded state from PointRedeemInfo. Every member is a getter or setter that stores
 * its value unchanged, and toString joins the inherited prize text with these fields.
 */
package com.priravan.market.model;

/**
 * 用户个人中心：用户积分兑换信息bean
 */
public class PrizeUserDataInfo extends PointRedeemInfo {

    /**
     * 0:未发送; 1:已发送
     */
    private int mSendStatus;

    /**
     * 礼品兑换的手机号
     */
    private String mTelephone;

    /**
     * 礼品兑换时间
     */
    private String mSendTime;

    /**
     * 该礼品的价值(仅现金券有)
     */
    private int mCardValue;

    /**
     * 该礼品的卡卷号(仅现金券有)
     */
    private String mCardNo;

    /**
     * 该礼品的密钥(仅现金券有)
     */
    private String mSecrects;

    /**
     * 该礼品的开始时间(仅现金券有)
     */
    private String mStartDate;

    /**
     * 该礼品的结束时间(仅现金券有)
     */
    private String mEndDate;

    /**
     * 该礼品对应的礼品兑换中间表id
     */
    private long mUserGiftId;

    /**
     * Spent and gained points are ints while the current total below is a long, so a total above
     * the int range fits in mCurPoints but not in these two.
     */
    private int mCostPoints; // 花费的积分

    private int mGetPoints; // 获得的积分

    private long mCurPoints; // 当前积分

    /**
     * 获得用户礼品的发送状态
     *
     * @return 0:未发送; 1:已发送
     */
    public int getSendStatus() {
        return mSendStatus;
    }

    /**
     * 获取现金券的卡券号
     *
     * @return no
     */
    public String getCardNo() {
        return mCardNo;
    }

    /**
     * 设置现金券的卡券号
     *
     * @param cardNo 卡券号
     */
    public void setCardNo(String cardNo) {
        mCardNo = cardNo;
    }

    /**
     * 设置用户礼品发送状态
     *
     * @param status 发送状态 0:未发送; 1:已发送
     */
    public void setSendStatus(int status) {
        // Any int is stored; nothing limits it to the 0 and 1 listed in the field comment.
        mSendStatus = status;
    }

    /**
     * 获取兑换时所填的手机号码
     *
     * @return 兑换时所填的手机号码
     */
    public String getTelephone() {
        return mTelephone;
    }

    /**
     * 设置兑换时所填的手机号码
     *
     * @param telephone 兑换时所填的手机号码
     */
    public void setTelephone(String telephone) {
        mTelephone = telephone;
    }

    /**
     * 获取用户礼品兑换时间
     *
     * @return 该礼品被兑换时间
     */
    public String getSendTime() {
        return mSendTime;
    }

    /**
     * 设置该礼品兑换时间
     *
     * @param sendTime 该礼品兑换时间
     */
    public void setSendTime(String sendTime) {
        mSendTime = sendTime;
    }

    /**
     * 获取现金券的价值
     *
     * @return 现金券的价值
     */
    public int getCardValue() {
        return mCardValue;
    }

    /**
     * 设置现金券的价值
     *
     * @param value 现金券的价值
     */
    public void setCardValue(int value) {
        mCardValue = value;
    }

    /**
     * 获取现金券的密钥
     *
     * @return secrects
     */
    public String getSecrects() {
        return mSecrects;
    }

    /**
     * 设置现金券的密钥
     *
     * @param secrects 现金券的密钥
     */
    public void setSecrects(String secrects) {
        // Stored as plain text, and toString below includes it in its output.
        mSecrects = secrects;
    }

    /**
     * 获取现金券的开始生效时间(精确到日)
     *
     * @return 现金券的开始生效时间(精确到日)
     */
    public String getStartDate() {
        return mStartDate;
    }

    /**
     * 设置现金券的开始生效时间(精确到日)
     *
     * @param startDate 同上
     */
    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    /**
     * The end date is text like the start date, and no parsing or comparison between the two
     * happens here.
     */
    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public int getCostPoints() {
        return mCostPoints;
    }

    public void setCostPoints(int costPoints) {
        mCostPoints = costPoints;
    }

    public int getGetPoints() {
        return mGetPoints;
    }

    public void setGetPoints(int getPoints) {
        mGetPoints = getPoints;
    }

    public long getCurPoints() {
        return mCurPoints;
    }

    public void setCurPoints(long curPoints) {
        mCurPoints = curPoints;
    }

    /**
     * 获取消费礼品的领奖id
     *
     * @return id
     */
    public long getUserGiftId() {
        // Separate from the inherited prize id returned by getPrId; setting one does not change
        // the other.
        return mUserGiftId;
    }

    /**
     * 设置领奖id
     *
     * @param userGiftId
     */
    public void setUserGiftId(long userGiftId) {
        mUserGiftId = userGiftId;
    }

    @Override
    public String toString() {
        // super.toString() resolves to PrizeBaseInfo's text because PointRedeemInfo does not
        // override it. The state and hasMore fields from PointRedeemInfo are therefore not
        // printed.
        return "PrizeUserDataInfo " + super.toString() + " [mSendStatus=" + mSendStatus + ", mTelephone=" + mTelephone + ", mSendTime=" + mSendTime
                + ", mCardValue=" + mCardValue + ", mCardNo=" + mCardNo + ", mSecrects=" + mSecrects + ", mStartDate=" + mStartDate
                + ", mEndDate=" + mEndDate + ", mUserGiftId=" + mUserGiftId + ", mCostPoints=" + mCostPoints
                + ", mGetPoints=" + mGetPoints + ", mCurPoints=" + mCurPoints + "]";
    }
}
