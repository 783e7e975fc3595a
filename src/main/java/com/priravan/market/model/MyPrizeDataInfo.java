/*
 * Extends the user's prize data from PrizeUserDataInfo with a temporary phone number and the id of
 * the matching third-party gift, both stored unchecked through plain setters.
 */
package com.priravan.market.model;

/**
 * 我的礼品
 */
public class MyPrizeDataInfo extends PrizeUserDataInfo {

    /** 临时电话 */
    private String mTempTelephone;
    /** 第三方礼品对应的id */
    private long mThirdGiftId;

    public String getTempTelephone() {
        return mTempTelephone;
    }

    public void setTempTelephone(String telephone) {
        this.mTempTelephone = telephone;
    }

    public long getThirdGiftId() {
        return mThirdGiftId;
    }

    public void setThirdGiftId(long id) {
        this.mThirdGiftId = id;
    }

}
