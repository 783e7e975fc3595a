/*
 * Single-picture forum scroll item: parseInnerInfo reads a positional JSONArray into two image
 * URLs, a title, an AppInfo, a parsed launch target, an animated icon URL and a download-button
 * flag. The launch target read from index 3 then drives getCommentUrl and getCommentTitle.
 */
package com.priravan.market.model;

import com.priravan.market.control.LaunchManager;
import com.priravan.market.net.protocol.AppListProtocol;

import org.json.JSONArray;

/**
 * 帖子详情滚动信息实体类
 */

public class ForumScanInnerSinglePicBannerInfo extends ForumScanInnerBannerInfo {

    private boolean isShowDownloadBtn;

    private String mImage3GUrl;

    private String mTitle;

    private LaunchBaseInfo mLaunchInfo;

    private String mImageWifiUrl;

    public boolean isShowDownloadBtn() {
        return isShowDownloadBtn;
    }

    public void setIsShowDownloadBtn(boolean isShowDownloadBtn) {
        this.isShowDownloadBtn = isShowDownloadBtn;
    }

    public String getImage3GURL() {
        return mImage3GUrl;
    }

    public void setImage3GUrl(String image3gurl) {
        this.mImage3GUrl = image3gurl;
    }

    public String getImageWifiUrl() {
        return mImageWifiUrl;
    }

    public void setImageWifiUrl(String imageWifiUrl) {
        this.mImageWifiUrl = imageWifiUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public LaunchBaseInfo getLaunchInfoStr() {
        return mLaunchInfo;
    }

    /**
     * Keeps only the object LaunchManager parses from the string, not the string itself;
     * getLaunchInfoStr returns that parsed LaunchBaseInfo.
     */
    public void setLaunchInfoStr(String launchInfoStr) {
        mLaunchInfo = LaunchManager.getInstance().parseLaunch(launchInfoStr);
    }

    @Override
    public void parseInnerInfo(JSONArray curArray) {
        // A null or empty array leaves every field as it was.
        if (curArray != null && curArray.length() > 0){
            setImage3GUrl(curArray.optString(0));
            setTitle(curArray.optString(1));
            JSONArray appInfoArray = curArray.optJSONArray(2);
            // A missing, non-array or empty entry at index 2 yields a blank AppInfo rather than
            // null, so getAppInfo is non-null after parsing any non-empty array.
            if (appInfoArray != null && appInfoArray.length() > 0){
                setAppInfo(AppListProtocol.parseOneAppInfoCom(appInfoArray));
            }else{
                setAppInfo(new AppInfo());
            }
            setLaunchInfoStr(curArray.optString(3));
            setImageWifiUrl(curArray.optString(4));
            setIconGifUrl(curArray.optString(5));
            // Only the integer 1 turns the button on; a missing entry defaults to 0, and a value
            // such as 2 also gives false.
            setIsShowDownloadBtn(curArray.optInt(6,0)==1 ? true : false);
        }
    }

    @Override
    public String getCommentUrl() {
        // instanceof is also false for a null target, so absent or non-web launch info gives ""
        // here and in getCommentTitle.
        if (getLaunchInfoStr() instanceof LaunchWebInfo){
            return ((LaunchWebInfo)getLaunchInfoStr()).getUrl();
        }
        return "";
    }

    @Override
    public String getCommentTitle() {
        if (getLaunchInfoStr() instanceof LaunchWebInfo){
            return ((LaunchWebInfo)getLaunchInfoStr()).getTitle();
        }
        return "";
    }
}
