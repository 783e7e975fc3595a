/*
 * Adds list display state to a prize record on top of the fields from PrizeBaseInfo. That state is
 * whether the entry is collapsed, expanded or neither, and whether more entries follow.
 */
package com.priravan.market.model;

/**
 * 用户积分兑换信息的Bean
 */
public class PointRedeemInfo extends PrizeBaseInfo {

    /**
     * The values 0, 1 and 2 are the states getState and setState are meant to carry, and a new
     * instance starts at COLLAPSED.
     */
    public static final int COLLAPSED = 0; // 标识列表折叠时

    public static final int EXPAND = 1; // 展开

    public static final int NONE = 2; // 无的

    // 展开还是折叠的状态
    private int mState = COLLAPSED;

    // 是否还有更多条目
    private boolean hasMore;

    /**
     * 获取状态
     *
     * @return
     */
    public int getState() {
        return mState;
    }

    /**
     * 设置状态
     *
     * @param state 状态，只能是折叠或展开或为空，改变此状态不刷新数据列表
     */
    public void setState(int state) {
        // Stores any int without checking it against the three constants.
        this.mState = state;
    }

    /**
     * 是否还有更多条目
     *
     * @return true还有, false没有
     */
    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * 设置是否有更多
     *
     * @param hasMore
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public PointRedeemInfo clone() {
        // Builds a new object and copies fields through getters and setters instead of calling
        // super.clone(), so only the fields set in this method carry over. A field added to
        // PrizeBaseInfo or here must also be copied below to appear in the clone.
        PointRedeemInfo infoClone = new PointRedeemInfo();
        infoClone.setHasMore(isHasMore());
        infoClone.setState(getState());
        infoClone.setPrId(getPrId());
        infoClone.setPrType(getPrType());
        infoClone.setPrFrom(getPrFrom());
        infoClone.setPrName(getPrName());
        infoClone.setPrImgUrl(getPrImgUrl());
        infoClone.setPrRemark(getPrRemark());
        infoClone.setUseWay(getUseWay());
        infoClone.setUseRange(getUseRange());
        infoClone.setCreateTime(getCreateTime());
        infoClone.setUsageTime(getUsageTime());
        infoClone.setPrQty(getPrQty());
        infoClone.setPrValue(getPrValue());
        infoClone.setStatus(getStatus());
        infoClone.setSoftPkgName(getSoftPkgName());
        return infoClone;
    }

}
