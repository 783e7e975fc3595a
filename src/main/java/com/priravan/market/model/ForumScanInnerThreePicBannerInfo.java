/*
 * Three-picture forum scroll item that reads a positional JSONArray: title at 0, app data at 1, a
 * launch string at 2, a list of picture triples at 3 and a download-button flag at 4. It keeps its
 * own AppInfo by overriding the base accessors, so setAppInfo here never writes the base class
 * field. getCommentUrl and getCommentTitle read the parsed launch target the same way the
 * single-picture item does.
 */
package com.priravan.market.model;

import com.priravan.market.control.LaunchManager;
import com.priravan.market.net.protocol.AppListProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 论坛滚动文章，三图
 */

public class ForumScanInnerThreePicBannerInfo extends ForumScanInnerBannerInfo {

    private boolean isShowDownloadBtn;

    private String mTitle;

    /**
     * Shadows the base class's private AppInfo; only the overridden getAppInfo and setAppInfo
     * below read or write it.
     */
    private AppInfo mAppInfo;

    private LaunchBaseInfo mLaunchInfoStr;

    private List<BannerImageInfo> pics;

    public boolean isShowDownloadBtn() {
        return isShowDownloadBtn;
    }

    public void setIsShowDownloadBtn(boolean isShowDownloadBtn) {
        this.isShowDownloadBtn = isShowDownloadBtn;
    }


    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public LaunchBaseInfo getLaunchInfoStr() {
        return mLaunchInfoStr;
    }

    public void setLaunchInfoStr(String launchInfoStr) {
        // LaunchManager turns the string into a LaunchBaseInfo, and only that parsed object is
        // kept.
        mLaunchInfoStr = LaunchManager.getInstance().parseLaunch(launchInfoStr);
    }

    @Override
    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public List<BannerImageInfo> getPics() {
        return pics;
    }

    public void setPics(List<BannerImageInfo> pics) {
        this.pics = pics;
    }

    @Override
    public void parseInnerInfo(JSONArray curArray) {
        setTitle(curArray.optString(0));
        JSONArray appInfoArray = curArray.optJSONArray(1);
        if (appInfoArray != null && appInfoArray.length() > 0){
            setAppInfo(AppListProtocol.parseOneAppInfoCom(appInfoArray));
        }else{
            // A missing, non-array or empty app entry gives a blank AppInfo instead of null.
            setAppInfo(new AppInfo());
        }
        setLaunchInfoStr(curArray.optString(2));
        JSONArray picsArray = curArray.optJSONArray(3);
        // When index 3 is missing or not an array, pics keeps its previous value, which is null on
        // a fresh object; an empty array sets an empty list.
        if (picsArray != null){
            List<BannerImageInfo> infos = new ArrayList<>();
            // Each element is itself an array of 3G image URL, Wi-Fi image URL and animated icon
            // URL; for example [[a,b,c],[d,e,f]] yields two BannerImageInfo entries in that order.
            for (int index = 0; index < picsArray.length(); index++){
                JSONArray picArray = picsArray.optJSONArray(index);
                BannerImageInfo imageInfo = new BannerImageInfo();
                imageInfo.setImage3GURL(picArray.optString(0));
                imageInfo.setImageWifiUrl(picArray.optString(1));
                imageInfo.setIconGifUrl(picArray.optString(2));
                infos.add(imageInfo);
            }
            setPics(infos);
        }
        // Same rule as the single-picture item: only 1 sets true, and a missing entry means false.
        setIsShowDownloadBtn(curArray.optInt(4, 0) == 1 ? true : false);
    }

    @Override
    public String getCommentUrl() {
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
