/*
 * H5 game banner with image URLs for mobile data and Wi-Fi, a popularity value kept as a string,
 * and a description.
 */
package com.priravan.market.model;

public class BannerH5GameInfo extends BannerInfo{
    private String mImage3gUrl;
    private String mImageWifiUrl;
    private String mPopularValue;
    private String mDescription;
    /**
     * The accessors spell "3G" while the field spells "3g"; both refer to the same value.
     */
    public String getImage3GUrl(){
        return mImage3gUrl;
    }
    public String getImageWifiUrl(){
        return  mImageWifiUrl;
    }
    public String getPopularValue(){
        return mPopularValue;
    }
    public String getDescription(){
        return mDescription;
    }
    public void setImage3GUrl(String url){
        mImage3gUrl = url;
    }

    public void setImageWifiUrl(String url){
         mImageWifiUrl = url;
    }
    public void setPopularValue(String popularValue){
        mPopularValue = popularValue;
    }
    public void setDescription(String description){
        this.mDescription = description;
    }
}
