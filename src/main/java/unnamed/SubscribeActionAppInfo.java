/*
 * Carries one subscription entry for an app: id, app id, name, time, participant and description
 * text, images, state, WAP page links and title, remark, an app record and an operations-area
 * record, plus an enabled flag. It extends AppBaseInfo2 and overrides the package-name accessors
 * so that they read and write the subscription name instead of a package name. All other members
 * store and return values as given.
 */
package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;

/**
 * 预约应用信息类
 */
public class SubscribeActionAppInfo extends AppBaseInfo2 {
    private int subscribeId;// 预告id
    /**
     * Kept in this class's own field, read through getAppId4 and written by setAppId.
     */
    private long appId;// 预约的应用id
    private String subscribeName;// 预订的应用名称
    private String subscribeTime;// 预约时间描述
    /**
     * Kept as text, like subscribeTime, so no parsing happens here.
     */
    private String subscribeNum;// 参与预约人数描述
    private String subscribeDesc;// 预约描述信息
    private String subscribePicUrl;// 预约图片URL
    /**
     * An int state code, with its text form kept in subscribeStateText; the two are set
     * independently, so nothing keeps them in agreement.
     */
    private int subscribeState;// 预约状态
    private String subscribeStateText;// 预约状态描述
    private String subscribeHeaderPicUrl;// WAP详情页面头部图片url
    private String subscribeDetailWapUrl;// WAP详情页面URL
    /**
     * The full app record is stored by reference beside the app id; setAppId does not read from
     * it, so the two can disagree.
     */
    private AppInfo appInfo;
    private AreaItemInfo areaItemInfo;// 运营区内容数据
    private String subscribeWapTitle;// WAP详情页面标题
    private String subscribeRemark;// 预约备注
    /**
     * Starts false until setEnabled4 is called.
     */
    private boolean enabled;// 是否有效

    public int getSubscribeId() {
        return subscribeId;
    }

    public long getAppId4() {
        return appId;
    }

    /**
     * Returns subscribeName, so code that asks this object for a package name gets the
     * subscription name stored by setPackageName.
     */
    @Override
    public String getPackageName() {
        return subscribeName;
    }

    public String getSubscribeTime() {
        return subscribeTime;
    }

    public String getSubscribeNum() {
        return subscribeNum;
    }

    public String getSubscribeDesc() {
        return subscribeDesc;
    }

    public String getSubscribePicUrl() {
        return subscribePicUrl;
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public String getSubscribeStateText() {
        return subscribeStateText;
    }

    public String getSubscribeHeaderPicUrl() {
        return subscribeHeaderPicUrl;
    }

    public String getSubscribeDetailWapUrl() {
        return subscribeDetailWapUrl;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public AreaItemInfo getAreaItemInfo() {
        return areaItemInfo;
    }

    public String getSubscribeWapTitle() {
        return subscribeWapTitle;
    }

    public String getSubscribeRemark() {
        return subscribeRemark;
    }

    public void setSubscribeId(int subscribeId) {
        this.subscribeId = subscribeId;
    }

    public void setAppId(long appId2) {
        this.appId = appId2;
    }

    @Override
    public void setPackageName(String subscribeName) {
        this.subscribeName = subscribeName;
    }

    public void setSubscribeTime(String subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public void setSubscribeNum(String subscribeNum) {
        this.subscribeNum = subscribeNum;
    }

    public void setSubscribeDesc(String subscribeDesc) {
        this.subscribeDesc = subscribeDesc;
    }

    public void setSubscribePicUrl(String subscribePicUrl) {
        this.subscribePicUrl = subscribePicUrl;
    }

    public void setSubscribeState(int subscribeState) {
        this.subscribeState = subscribeState;
    }

    public void setSubscribeStateText(String subscribeStateText) {
        this.subscribeStateText = subscribeStateText;
    }

    public void setSubscribeHeaderPicUrl(String subscribeHeaderPicUrl) {
        this.subscribeHeaderPicUrl = subscribeHeaderPicUrl;
    }

    public void setSubscribeDetailWapUrl(String subscribeDetailWapUrl) {
        this.subscribeDetailWapUrl = subscribeDetailWapUrl;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setAreaItemInfo(AreaItemInfo areaItemInfo) {
        this.areaItemInfo = areaItemInfo;
    }

    public void setSubscribeWapTitle(String subscribeWapTitle) {
        this.subscribeWapTitle = subscribeWapTitle;
    }

    public void setSubscribeRemark(String subscribeRemark) {
        this.subscribeRemark = subscribeRemark;
    }

    public boolean isEnabled4() {
        return enabled;
    }

    public void setEnabled4(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Builds a bracketed field list in declaration order up to the WAP title, leaving out the
        // remark and enabled. The app and area records print through their own toString, or as
        // null when unset.
        StringBuilder builder = new StringBuilder();
        builder.append("SubscribeActionAppInfo [sId=");
        builder.append(subscribeId);
        builder.append(", aId=");
        builder.append(appId);
        builder.append(", sName=");
        builder.append(subscribeName);
        builder.append(", sTime=");
        builder.append(subscribeTime);
        builder.append(", sNum=");
        builder.append(subscribeNum);
        builder.append(", sDesc=");
        builder.append(subscribeDesc);
        builder.append(", sPicUrl=");
        builder.append(subscribePicUrl);
        builder.append(", sState=");
        builder.append(subscribeState);
        builder.append(", sStateTxt=");
        builder.append(subscribeStateText);
        builder.append(", sHeaderPicUrl=");
        builder.append(subscribeHeaderPicUrl);
        builder.append(", sDetailWapUrl=");
        builder.append(subscribeDetailWapUrl);
        builder.append(", mAppInfo=");
        builder.append(appInfo);
        builder.append(", mAreaItemInfo=");
        builder.append(areaItemInfo);
        builder.append(", sWapTitle=");
        builder.append(subscribeWapTitle);
        builder.append("]");
        return builder.toString();
    }

}
