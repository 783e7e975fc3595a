/*
 * Banner record with a request count, an image aspect ratio, an app key and a banner id. Only
 * imgRatio has a getter, and toString appends all four values to the superclass's string. The
 * ratio is a double stored as given, with no check for zero or negative values.
 */
package unnamed;

public class ZmengBannerInfo extends AppBaseInfo2 {
    /** banner 需要请求的z盟条数 */
    private int reqZmengCnt;
    
    /** banner 图片宽高比 */
    private double imgRatio;
    
    /** banner 引导下载appKay */
    private String appKey;
    
    /** banner 引导下载bannerId */
    private String zmengBannerId;

    public void setReqZmengCount(int reqZmengCount) {
        this.reqZmengCnt = reqZmengCount;
    }

    public void setImgRatio(double imgRatio) {
        this.imgRatio = imgRatio;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBannerId(String zmengBannerId) {
        this.zmengBannerId = zmengBannerId;
    }
    
    public double getImgRatio() {
        return imgRatio;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(",mReqZmengCnt=");
        sb.append(reqZmengCnt);
        sb.append(",mImgRatio=");
        sb.append(imgRatio);
        sb.append(",mAppKey=");
        sb.append(appKey);
        sb.append(",mZmengBannerId=");
        sb.append(zmengBannerId);
        return sb.toString();
    }
}
