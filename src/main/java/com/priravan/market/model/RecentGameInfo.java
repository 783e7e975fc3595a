/*
 * Holds one entry of the recent-games list: an installed app plus its last play time, pin, title,
 * play count, H5 and launch data, update mark, checked state and source type. Entries order by
 * last play time through compareSignature, which compareTo delegates to. The static helpers fill a
 * RecentGameInfo from app data in three layers: installed-app fields, then sort fields, then the
 * general app fields. The last layer ends by clearing the H5 flag. None of the helpers touches the
 * recent-game fields.
 */
package com.priravan.market.model;

public class RecentGameInfo extends InstalledAppInfo {
    private long  mLastPlayTime;
    private boolean mPinned;
    private String mTitle;
    /**
     * Starts at zero, and nothing in this class increments it, so the count only changes through
     * setPlayCount.
     */
    private int mPlayCount = 0;
    private boolean mIsH5;
    private String mLaunchInfoStr;
    private boolean mChecked;
    private boolean mGifts;
    private boolean mActivities;
    private boolean mRaiders;
    private boolean mForums;
    private boolean mIsUpdate;
    /**
     * Source type of the entry; the default 0 makes isEditable return false.
     */
    private int mGameFromType;


    public long getLastPlayTime() {
        return mLastPlayTime;
    }

    public boolean isPinned() {
        return mPinned;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPlayCount() {
        return mPlayCount;
    }

    public boolean isH5() {
        return mIsH5;
    }

    public String getLaunchInfoStr() {
        return mLaunchInfoStr;
    }

    public void setLastPlayTime(long mLastPlayTime) {
        this.mLastPlayTime = mLastPlayTime;
    }

    public void setPinned(boolean mPinned) {
        this.mPinned = mPinned;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setPlayCount(int mPlayCount) {
        this.mPlayCount = mPlayCount;
    }

    /**
     * setH5 and setIsH5 both write mIsH5, so either may be used.
     */
    public void setH5(boolean mIsH5) {
        this.mIsH5 = mIsH5;
    }

    public void setLaunchInfoStr(String mLaunchInfoStr) {
        this.mLaunchInfoStr = mLaunchInfoStr;
    }

    public void setIsH5(boolean isH5) {
        this.mIsH5 = isH5;
    }

    public boolean isUpdate() {
        return mIsUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.mIsUpdate = isUpdate;
    }

    /** Ticked for deletion on the recent-games screen. */
    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /** A game of the user's recent games (it has a source type) can be deleted; a suggestion cannot. */
    public boolean isEditable() {
        // Any non-zero value gives true, negative ones included. A new instance is therefore not
        // editable until setGameFromType is called with something other than 0.
        return mGameFromType != 0;
    }

    public int getGameFromType() {
        return mGameFromType;
    }

    public void setGameFromType(int gameFromType) {
        this.mGameFromType = gameFromType;
    }

    @Override
    public int compareSignature(InstalledAppInfo obj) {
        // Orders by last play time, ascending. Long.compareTo yields -1, 0 or 1, so a game played
        // at 100 compared with one played at 200 gives -1. Any other InstalledAppInfo, and null,
        // compares as equal (0).
        if (obj instanceof RecentGameInfo) {
            RecentGameInfo item = (RecentGameInfo)obj;
            return Long.valueOf(mLastPlayTime).compareTo(item.getLastPlayTime());
        }
        return 0;
    }
    
    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException when the argument is not an InstalledAppInfo. Null
        // passes the cast, and compareSignature then returns 0.
        return compareSignature((InstalledAppInfo)another);
    }

    @Override
    public String toString() {
        // The parent's text is appended on a new line, so the recent-game fields are printed first
        // and the inherited fields below them.
        return "RecentGameInfo {mLastPlayTime=" + mLastPlayTime
                + ", mChecked=" + mChecked
                + ", mGifts=" + mGifts
                + ", mActivities=" + mActivities
                + ", mRaiders=" + mRaiders
                + ", mForums=" + mForums
                + ", mIsH5=" + mIsH5
                + ", mLaunchInfoStr=" + mLaunchInfoStr
                +"}\n" + super.toString();
    }
    
    /**
     * A null src leaves dest untouched; a null dest throws NullPointerException at the first
     * setter. Passing src on to copyFromSort relies on InstalledAppInfo being a SortAppInfo.
     */
    public static void installedAppInfo2RecentGameInfo(RecentGameInfo dest, InstalledAppInfo src) {

        if (src == null) {
            return;
        }
        
        // Package name, signature and detail URL are written again in copyFromApp from the same
        // source, so the later writes change nothing.
        dest.setPackageName(src.getPackageName());
        dest.setSignature(src.getSignature());
        dest.setAppLevel(src.getAppLevel());
        dest.setInstalledFrom(src.getInstalledFrom());
        dest.setApplicationInfo(src.getApplicationInfo());
        dest.setDetailUrl(src.getDetailUrl());
        dest.setCanLaunch(src.isCanLaunch());
        dest.setCanMove(src.isCanMove());

        // Runs last, so the sort and app fields are layered on top of the installed-app fields.
        copyFromSort(dest, src);
    }    
    
    public static void copyFromSort(RecentGameInfo dest, SortAppInfo src) {

        // The source's letter goes through setHeadLetter again. A stored "#" stays "#", and a
        // letter-first value such as "Abc" is stored as "ABC".
        dest.setHeadLetter(src.getHeadLetter());
        dest.setCreateTime(src.getCreateTime());
        // The source state is not copied. Every copy starts at AppState.none, so getStateText
        // gives the empty text until a state is set.
        dest.setAppState(AppState.none);
        dest.setSelected(src.isSelected());

        // Unlike installedAppInfo2RecentGameInfo, this helper and copyFromApp do not check src for
        // null; a null src throws NullPointerException.
        copyFromApp(dest,src);
    }
    
    public static void copyFromApp(RecentGameInfo dest, AppInfo src) {        
        
        // Each value goes to the matching setter of dest. Whether lists such as screenshots, tags
        // or permissions are shared or copied depends on those setters.
        dest.setPackageName(src.getPackageName());
        dest.setIconUrl(src.getIconUrl());
        dest.setAppName(src.getAppName());
        dest.setVersionName(src.getVersionName());
        dest.setAuthor(src.getAuthor());
        dest.setCommentsNumber(src.getCommentsNumber());
        dest.setVersionCode(src.getVersionCode());
        dest.setCornerIconUrl(src.getCornerIconUrl());
        dest.setRating(src.getRating());
        dest.setEditorWords(src.getEditorWords());
        dest.setAppDescription(src.getAppDescription());
        dest.setProductType(src.getProductType());
        dest.setCategoryName(src.getCategoryName());
        dest.setFileSize(src.getFileSize());
        dest.setDownloadUrl(src.getDownloadUrl());
        dest.setApkMd5(src.getApkMd5());
        dest.setDownloadCount(src.getDownloadCount());
        dest.setChannelId(src.getChannelId());
        dest.setUpdateTime(src.getUpdateTime());
        dest.setPrice(src.getPrice());
        dest.setScreenshots(src.getScreenshots());
        dest.setLanguage(src.getLanguage());
        dest.setMinSdkVersion(src.getMinSdkVersion());
        dest.setOfficial(src.isOfficial());
        dest.setDeveloper(src.getDeveloper());
        dest.setSignature(src.getSignature());
        dest.setPublishTime(src.getPublishTime());

        dest.setTags(src.getTags());
        dest.setDetailUrl(src.getDetailUrl());
        dest.setSafety(src.getSafety());
        dest.setSource(src.getSource());

        dest.setRecommendReason(src.getRecommendReason());
        dest.setAdFlag(src.getAdFlag());

        dest.setGiftCount(src.getGiftCount());
        dest.setRanking(src.getRanking());
        dest.setStars(src.getStars());
        dest.setPermissions(src.getPermissions());

        dest.setShortDescription(src.getShortDescription());
        dest.setPayType(src.getPayType());

        dest.setActivityCount(src.getActivityCount());
        dest.setScore(src.getScore());
        dest.setVideoUrl(src.getVideoUrl());
        dest.setBannerUrl(src.getBannerUrl());
        dest.setIncrementalSize(src.getIncrementalSize());
        dest.setPatchUrl(src.getPatchUrl());
        dest.setPatchMd5(src.getPatchMd5());
        dest.setBaseMd5(src.getBaseMd5());
        dest.setUpdateDescription(src.getUpdateDescription());
        dest.setReleaseDate(src.getReleaseDate());
        dest.setVendor(src.getVendor());
        dest.setShareUrl(src.getShareUrl());
        dest.setStatus(src.getStatus());
        dest.setListIndex(src.getListIndex());
        dest.setServerVersionCode(src.getServerVersionCode());

        dest.setLabel(src.getLabel());
        dest.setFileType(src.getFileType());
        dest.setCategoryId(src.getCategoryId());
        dest.setParentCategoryId(src.getParentCategoryId());
        dest.setSubTitle(src.getSubTitle());

        dest.setForumUrl(src.getForumUrl());
        dest.setStrategyUrl(src.getStrategyUrl());
        dest.setGiftUrl(src.getGiftUrl());
        dest.setActivityUrl(src.getActivityUrl());
        dest.setDataSource(src.getDataSource());

        dest.setDisplayType(src.getDisplayType());

        dest.setLocalPath(src.getLocalPath());
        dest.setInstallType(src.getInstallType());
        dest.setExtraInfo(src.getExtraInfo());
        dest.setReportFlag(src.getReportFlag());
        dest.setJumpUrl(src.getJumpUrl());
        dest.setAdId(src.getAdId());
        dest.setAdType(src.getAdType());
        // Channel id is written a second time from the same source value, so both writes agree.
        dest.setChannelId(src.getChannelId());
        dest.setTrackingUrl(src.getTrackingUrl());
        dest.setClickUrl(src.getClickUrl());
        dest.setImpressionUrl(src.getImpressionUrl());
        dest.setDeepLink(src.getDeepLink());
        dest.setMarketUrl(src.getMarketUrl());
        dest.setPromoFlag(src.getPromoFlag());
        dest.setPromotionText(src.getPromotionText());
        
        // Every copy made through these helpers ends as a non-H5 entry, whatever mIsH5 held
        // before.
        dest.setH5(false);
    }

}
