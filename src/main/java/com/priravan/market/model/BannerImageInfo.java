package com.priravan.market.model;

/**
 * One picture of a banner: its address for 3G and for Wi-Fi, and its
 * size in pixels.
 */
public class BannerImageInfo extends BannerInfo {
    private String image3GURL;
    private String imageWifiUrl;
    private int imageW;
    private int imageH;

    public String getImage3GURL() {
        return image3GURL;
    }

    public void setImage3GURL(String image3GURL) {
        this.image3GURL = image3GURL;
    }

    public String getImageWifiUrl() {
        return imageWifiUrl;
    }

    public void setImageWifiUrl(String imageWifiUrl) {
        this.imageWifiUrl = imageWifiUrl;
    }

    public int getImageW() {
        return imageW;
    }

    public void setImageW(int imageW) {
        this.imageW = imageW;
    }

    public int getImageH() {
        return imageH;
    }

    public void setImageH(int imageH) {
        this.imageH = imageH;
    }
}
