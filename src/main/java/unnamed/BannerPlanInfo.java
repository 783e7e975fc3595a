/*
 * Banner record holding two banner image URLs, a linked AppInfo and an int mold, all kept as plain
 * properties. toString also reports six fields inherited from the superclass.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

public class BannerPlanInfo extends AppBaseInfo2 {
    
    protected String image3GUrl; // 3g网络的banner大图

    protected String imageWifiUrl; // wifi环境下的banner大图

    protected AppInfo app; // 关联应用

    protected int mold; // banner栏的模式

    public String getImage3GUrl() {
        return image3GUrl;
    }

    public String getImageWifiUrl() {
        return imageWifiUrl;
    }

    public AppInfo getApp() {
        return app;
    }

    public int getMold() {
        return mold;
    }

    public void setMold(int mold) {
        this.mold = mold;
    }

    /**
     * The parameter spells the name with a lowercase g, so the assignment reaches the field
     * image3GUrl without a this. prefix.
     */
    public void setImage3GUrl(String image3gUrl) {
        image3GUrl = image3gUrl;
    }

    public void setImageWifiUrl(String imageWifiUrl) {
        this.imageWifiUrl = imageWifiUrl;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    @Override
    public String toString() {
        // Besides the fields declared here, the string reads the inherited name, size,
        // versionCode, appId, updateTime and sortOrder. It prints them under the labels mId,
        // mOldId, mType, mPosition, mTime and mSource.
        return "BannerPlanInfo [mImage3GUrl=" + image3GUrl + ", mImageWifiUrl="
                + imageWifiUrl + ", mMold=" + mold + ", mId=" + name
                + ", mOldId=" + size + ", mType=" + versionCode + ", mPosition="
                + appId + ", mTime=" + updateTime + ", mSource=" + sortOrder + "]";
    }
}
