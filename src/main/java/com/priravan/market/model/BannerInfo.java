package com.priravan.market.model;

/**
 * A banner in a list: its id, type, position among the list items, the launch it opens, and the
 * bookkeeping of banners the user has deleted (time, source, the id of the old database).
 */
public class BannerInfo extends BaseInfo {
    protected String mId;
    protected String name;
    protected int mType;
    /**
     * Index in the list before which the banner is shown.
     */
    protected int mPosition;
    protected int mSource;
    protected long mTime;
    protected long mOldId;
    /**
     * -1 until the adapter picks a view type for the banner.
     */
    private int viewType = -1;
    private boolean returnRealType = false;
    private boolean showInBottom = false;
    private String iconGifUrl;
    private String showTime;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getSource() {
        return mSource;
    }

    public void setSource(int source) {
        this.mSource = source;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public long getOldId() {
        return mOldId;
    }

    public void setOldId(long oldId) {
        this.mOldId = oldId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isReturnRealType() {
        return returnRealType;
    }

    public void setReturnRealType(boolean returnRealType) {
        this.returnRealType = returnRealType;
    }

    public boolean isShowInBottom() {
        return showInBottom;
    }

    public void setShowInBottom(boolean showInBottom) {
        this.showInBottom = showInBottom;
    }

    public String getIconGifUrl() {
        return iconGifUrl;
    }

    public void setIconGifUrl(String iconGifUrl) {
        this.iconGifUrl = iconGifUrl;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    /**
     * The launch the banner opens when clicked.
     */
    public LaunchBaseInfo getLaunchParam() {
        return getLaunchInfo();
    }

    public void setLaunchParam(LaunchBaseInfo launchParam) {
        setLaunchInfo(launchParam);
    }

    /**
     * Prints id, type, position and name.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(mId).append(",").append(mType)
                .append(",").append(mPosition).append(",").append(name)
                .toString();
    }
}
