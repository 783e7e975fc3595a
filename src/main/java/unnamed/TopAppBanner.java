/*
 * Extends BannerPlanInfo with an action name, corner icon URL, count, suffix and mark for ranking
 * banners. copyOf turns any BannerPlanInfo into this type, and toString prints these fields
 * followed by inherited ones that it reads directly.
 */
package unnamed;

/**
 * <p>应用排行榜banner类</p>
 */
public class TopAppBanner extends BannerPlanInfo {

    private String actionName;// 动作名称
    private String cornerIconUrl;// 角标图片URL
    /**
     * A long count that starts at 0 and is stored as given.
     */
    private long num;// 行为次数
    private String suffix;// 内容后缀
    private String mark;// 标记文字

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getCornerIconUrl() {
        return cornerIconUrl;
    }

    @Override
    public String toString() {
        // Fields are appended through StringBuilder.append, so a null field prints as null instead
        // of throwing.
        StringBuilder builder = new StringBuilder();
        builder.append("TopAppBanner [mActionName=");
        builder.append(actionName);
        builder.append(", mCornerIconUrl=");
        builder.append(cornerIconUrl);
        builder.append(", mNum=");
        builder.append(num);
        builder.append(", mSuffix=");
        builder.append(suffix);
        builder.append(", mMark=");
        builder.append(mark);
        builder.append(", mImage3GUrl=");
        builder.append(image3GUrl);
        builder.append(", mImageWifiUrl=");
        builder.append(imageWifiUrl);
        builder.append(", mAppInfo=");
        builder.append(app);
        builder.append(", mMold=");
        builder.append(mold);
        builder.append(", mId=");
        builder.append(name);
        builder.append(", mOldId=");
        builder.append(size);
        builder.append(", mType=");
        builder.append(versionCode);
        builder.append(", mPosition=");
        builder.append(appId);
        builder.append(", mTime=");
        builder.append(updateTime);
        builder.append(", mSource=");
        builder.append(sortOrder);
        builder.append("]");
        return builder.toString();
    }

    public void setCornerIconUrl(String cornerIconUrl) {
        this.cornerIconUrl = cornerIconUrl;
    }

    // 转换得到TopAppBanner格式
    public static TopAppBanner copyOf(BannerPlanInfo bean) {
        TopAppBanner app;
        // An object that is already a TopAppBanner is returned as the same instance, not a copy,
        // so later changes to the result also change the input.
        if (bean instanceof TopAppBanner) {
            app = (TopAppBanner) bean;
        } else {
            // Any other bean gets a new TopAppBanner with its inherited fields copied one by one,
            // while actionName, cornerIconUrl, num, suffix and mark stay null or 0. bean must not
            // be null, because the first getter call would then throw.
            app = new TopAppBanner();
            app.setVersionCode(bean.getVersionCode());
            app.setName(bean.getName());
            app.setAppId(bean.getAppId());
            app.setUpdateTime(bean.getUpdateTime());
            app.setImage3GUrl(bean.getImage3GUrl());
            app.setApp(bean.getApp());
            app.setSortOrder(bean.getSortOrder());
            app.setLaunchBaseInfo(bean.getLaunchBaseInfo());
            app.setImageWifiUrl(bean.getImageWifiUrl());
            app.setSource(bean.getSource());
            app.setMold(bean.getMold());
        }
        return app;
    }
}
