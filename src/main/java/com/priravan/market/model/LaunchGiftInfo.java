package com.priravan.market.model;

/**
 * Gift launch entry, which is not Parcelable.
 */
public class LaunchGiftInfo extends LaunchBaseInfo {

    private String giftName;

    public LaunchGiftInfo() {
        super();
    }
    
    public LaunchGiftInfo(int launchId) {
        super(launchId);
    }

    /**
     * @return the giftName
     */
    public String getGiftName() {
        return giftName;
    }

    /**
     * @param giftName the giftName to set
     */
    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    @Override
    public String toString() {        
        return super.toString() + ":" + giftName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LaunchGiftInfo) {
            LaunchGiftInfo giftName = (LaunchGiftInfo) o;
            // Compares giftName by text, so two names with the same text but separate String
            // objects are equal.
            return (this.giftName == null ? giftName.getGiftName() == null
                    : this.giftName.equals(giftName.getGiftName())) && super.equals(o);
        }
        
        return false;
    }
    

    private String giftId;

    public String getGift_id() {
        return giftId;
    }

    public void setGift_id(String giftId) {
        this.giftId = giftId;
    }
}
