package com.priravan.market.model;

/**
 * 每一个礼品信息的封装bean
 *
 */
public class PrizeBaseInfo {
    /**
     * 红包礼品id，默认值
     */
    public static final long PRIZE_ID_DEFAULT = -9527L;

    /**
     * 无兑换id,表示未兑换
     */
    public static final int PRIZE_ID_NONE = -1;

    /**
     * 积分兑换礼品类型
     */
    public static final int PRIZE_TYPE_POINT = 1; // 积分

    /**
     * 实物礼品类型
     */
    public static final int PRIZE_TYPE_GIFT = 2; // 实物

    /**
     * 现金券礼品类型
     */
    public static final int PRIZE_TYPE_PHONE = 3; // 现金券

    /**
     * 礼品状态:已过期
     */
    public static final int PRIZE_STATUS_OVERDUE = 1; // 过期

    /**
     * 礼品状态:未过期
     */
    public static final int PRIZE_STATUS_UNDUE = 0; // 未过期

    /**
     * 礼品ID，对应兑换的ID
     */
    private long mPrId = PRIZE_ID_DEFAULT;

    /**
     * 礼品类型
     */
    private int mPrType;

    /**
     * 礼品来源(应用id)
     */
    private int mPrFrom;

    /**
     * 礼品名称
     */
    private String mPrName;

    /**
     * 礼品图片URL
     */
    private String mPrImgUrl;

    /**
     * 礼品动图URL
     */
    private String mPrGifUrl;

    /**
     * 商品说明
     */
    private String mPrRemark;

    /**
     * 使用方式
     */
    private String mUseWay;

    /**
     * 使用范围
     */
    private String mUseRange;

    /**
     * 创建时间
     */
    private String mCreateTime;

    /**
     * 使用截止时间
     */
    private String mUsageTime;

    /**
     * 该礼品的库存
     */
    private String mPrQty;

    /**
     * 该礼品兑换需要的积分
     */
    private int mPrValue;

    /**
     * 该礼品是否过期
     */
    private int mStatus;

    /**
     * 该礼品的应用包名
     */
    private String mSoftPkgName;

    /**
     * 获取红包礼品ID
     *
     * @return 红包的礼品ID，对应兑换的ID
     */
    public long getPrId() {
        return mPrId;
    }

    /**
     * 设置红包礼品ID
     *
     * @param id 红包的礼品ID，对应兑换的ID
     */
    public void setPrId(long id) {
        mPrId = id;
    }

    /**
     * 获取红包礼品类型
     *
     * @return 礼品类型
     */
    public int getPrType() {
        return mPrType;
    }

    /**
     * 设置红包礼品类型
     *
     * @param type 礼品类型
     */
    public void setPrType(int type) {
        mPrType = type;
    }

    /**
     * 获取红包礼品来源
     *
     * @return 礼品来源，对应应用id
     */
    public int getPrFrom() {
        return mPrFrom;
    }

    /**
     * 设置红包礼品来源
     *
     * @param from 礼品来源， 对应应用id
     */
    public void setPrFrom(int from) {
        mPrFrom = from;
    }

    /**
     * 获取红包礼品名称
     *
     * @return 红包礼品名称
     */
    public String getPrName() {
        return mPrName;
    }

    /**
     * 设置红包礼品名称
     *
     * @param name 红包礼品名称
     */
    public void setPrName(String name) {
        mPrName = name;
    }

    /**
     * 获取礼品图片url
     *
     * @return 礼品图片url
     */
    public String getPrImgUrl() {
        return mPrImgUrl;
    }

    /**
     * 获取礼品动图url
     *
     * @return 礼品动图url
     */
    public String getPrGifUrl() {
        return mPrGifUrl;
    }

    /**
     * 设置礼品图片url
     *
     * @param imgUrl 礼品图片url
     */
    public void setPrImgUrl(String imgUrl) {
        mPrImgUrl = imgUrl;
    }

    /**
     * 设置礼品动图url
     *
     * @param gifUrl 礼品动图url
     */
    public void setPrGifUrl(String gifUrl) {
        mPrGifUrl = gifUrl;
    }

    /**
     * 获取商品说明
     *
     * @return 商品说明
     */
    public String getPrRemark() {
        return mPrRemark;
    }

    /**
     * 设置商品说明
     *
     * @param remark 商品说明
     */
    public void setPrRemark(String remark) {
        mPrRemark = remark;
    }

    /**
     * 获取使用方式详情
     *
     * @return 使用方式详情
     */
    public String getUseWay() {
        return mUseWay;
    }

    /**
     * 设置礼品使用方式
     *
     * @param way 礼品使用方式
     */
    public void setUseWay(String way) {
        mUseWay = way;
    }

    /**
     * 获取礼品使用范围
     *
     * @return 该礼品使用范围
     */
    public String getUseRange() {
        return mUseRange;
    }

    /**
     * 设置礼品使用范围
     *
     * @param range 礼品使用范围
     */
    public void setUseRange(String range) {
        mUseRange = range;
    }

    /**
     * 获取该礼品兑换时间
     *
     * @return 该礼品兑换时间
     */
    public String getCreateTime() {
        return mCreateTime;
    }

    /**
     * 设置该礼品兑换时间
     *
     * @param createTime
     */
    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    /**
     * 获取该礼品使用截止时间
     *
     * @return 该礼品使用截止时间
     */
    public String getUsageTime() {
        return mUsageTime;
    }

    /**
     * 设置该礼品使用截止时间
     *
     * @param updateTime 该礼品使用截止时间
     */
    public void setUsageTime(String updateTime) {
        mUsageTime = updateTime;
    }

    /**
     * 获取该礼品库存数量
     *
     * @return 该礼品库存数量
     */
    public String getPrQty() {
        return mPrQty;
    }

    /**
     * 设置该礼品库存数量
     *
     * @param prQty 该礼品库存数量
     */
    public void setPrQty(String prQty) {
        mPrQty = prQty;
    }

    /**
     * 获取该礼品兑换需要的积分
     *
     * @return 该礼品兑换需要的积分
     */
    public int getPrValue() {
        return mPrValue;
    }

    /**
     * 设置该礼品兑换需要的积分
     *
     * @param prValue 该礼品兑换需要的积分
     */
    public void setPrValue(int prValue) {
        mPrValue = prValue;
    }

    /**
     * 获取该礼品是否过期
     *
     * @return 该礼品是否过期
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * 设置该礼品是否过期
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * 获取该礼品包名
     *
     * @return 该礼品包名
     */
    public String getSoftPkgName() {
        return mSoftPkgName;
    }

    /**
     * 设置该礼品包名
     *
     * @param pkgName 该礼品包名
     */
    public void setSoftPkgName(String pkgName) {
        mSoftPkgName = pkgName;
    }

    @Override
    public String toString() {
        // The order of fields in this text does not follow the field order: the "mUseRange=" label
        // is printed with no value, and the mUseRange value comes right after mSoftPkgName.
        return "PrizeBaseInfo [mPrId=" + mPrId + ", mPrType=" + mPrType + ", mPrFrom=" + mPrFrom + ", mPrName=" + mPrName
                + ", mPrImgUrl=" + mPrImgUrl + ", mPrGifUrl=" + mPrGifUrl + ", mPrRemark=" + mPrRemark + ", mUseWay=" + mUseWay
                + ", mUseRange=" + ", mSoftPkgName=" + mSoftPkgName + mUseRange + ", mCreateTime=" + mCreateTime
                + ", mUpdateTime=" + mUsageTime + ", mPrQty=" + mPrQty + ", mPrValue=" + mPrValue + ", mStatus=" + mStatus + "]";
    }


}
