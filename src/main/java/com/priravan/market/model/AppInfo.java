/*
 * Holds all the data the market keeps about one app as a single mutable bean that extends
 * BaseAppInfo. This covers listing text, image URLs, download and delta-update state, payment,
 * gifts, forum and comment data, and advertising values. Most members are plain accessors. Several
 * are aliases that read or write one shared field under different names: getAid, getId, getAppid
 * and getAppId all return aid, and getAppKey maps onto the package name. Parceling runs through
 * writeToParcel and the private readFromParcel, which must consume values in exactly the order
 * they were written. The banner video and the metadata travel only as integer indices into caches
 * held by MarketBaseActivity. Copies come from clone or copyAppInfo, and equality rests on aid
 * plus package name.
 */
package com.priravan.market.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.AppTag;
import unnamed.FormatUtils;
import unnamed.KeyValueItem;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Gives two ways to copy an app: clone, which goes through copyAppInfo and the superclass clone,
 * and the parcel round trip through writeToParcel and CREATOR. A field added to the class takes
 * part in the parcel round trip only if it is written in writeToParcel and read back at the same
 * position in readFromParcel; otherwise an unparceled copy holds its declared default.
 */
public class AppInfo extends BaseAppInfo implements Parcelable, Cloneable{
	/**
	 * Starts at -1 until setAid, setAppId or setId assigns it. It is the first value written to a
	 * parcel, and equals pairs it with the package name.
	 */
	private long aid = -1;            // 应用ID
	private String iconUrl;
	private String iconGifUrl; // 动态图标
	private String iconRawUrl; // 原始图标地址
	private String commentsNumber;  // 评论数量
	private int appCategoryId;   //APP类型ID
	private String downloadNumber;  //下载量
	/**
	 * Stored in stars, not in raw server units. setAppStarsFromString halves the parsed integer,
	 * so the string "9" becomes 4.5 here, while setAppStars(float) stores the value unchanged.
	 */
	private float appStars = 0; //星级
	private String editorWords; // 编者语
	private String appDescription; //APP介绍
	private int productType;
	private String cornerIconUrl; //角标Icon地址
	private boolean isFavorites = false;   //收藏标记
	/**
	 * Shared by two accessor pairs: getFavoritesTimeText and setFavoritesTimeText read and write
	 * it just as getAppPromulgateTime and setAppPromulgateTime do.
	 */
	private String appPromulgateTime;   //发布时间
	private String historyCount;  //历史版本数量
	private int otherAppCount;     //其他APP数量
	/**
	 * Has a setter and is parceled and printed, but this class gives no getter for it.
	 */
	private String installApkPath = null;  //安装包路径
	private long favoritesTime;     //收藏时间
	private long favoritesStamp;
	private List<String> screenshots;   //APP截图地址
	private List<String> thumbnailsWifiList;
	private List<String> thumbnails;    //应用缩略图地址
	private List<String> thumbnailsWifi; //应用缩略大图地址
	private List<String> libs;     //NDK平台
	protected boolean isPay = false; //是否为付费应用
	protected String appPay;       //资费信息
	protected int tradeNo;        //交易号(tradeNo)
	/**
	 * Defaults to -1 and is separate from mInstallTime, which defaults to 0. Only this field is
	 * parceled, so after a round trip mInstallTime is back to 0 while installTimeMs keeps its
	 * value.
	 */
	private long installTimeMs = -1; //安装时间
	private List<AppPermissionInfo> permissions;
	private int safeState; //安全状态
	private String adaptiveState; //适配状态
	private boolean isHistoricalVersion = false; //是否为历史版本
	private boolean isPushSilentDownload = false; //是否推送静默下载
	/**
	 * -1 until set. It is parceled, so a position given before the parcel round trip survives it.
	 */
	private int srcPosition = -1;
	/**
	 * Defaults to 1, not 0. A freshly built instance that is never given a file type therefore
	 * still reports type 1.
	 */
	private int fileType = 1; //文件类型
	private String updateDes; //更新说明
	private boolean official; //是否官方
	private String officialIconUrl; //官方icon地址
	private String giftIconUrl; //礼包icon地址
	private String recommDescr; //推荐理由
	private String analysisPath; //分析路径
	private boolean isHitItem; //是否命中模板
	private String hitItemSynopsis; //命中模板简介
	private String hitItemImageUrl; //命中模板图片地址
	/**
	 * setDeltaMode logs an error each time it is called while this flag is already true.
	 */
	private boolean isDeltaMode = false; //是否是差量下载模式
	private long deltaSize; //差量文件大小
	private String targetMD5; //目标MD5
	/**
	 * The next four fields default to 0, -1, -1 and -1. Each is parceled, so these defaults only
	 * show on instances that were never filled or unparceled.
	 */
	private int reqAppInfoValue = 0;
	private int activityIdValue = -1;
	private int installFlag = -1;
	private int mAppUpdateState = -1;
	private int downloadFrom;
	private String minSystemVersion; //最低系统版本
	private List<AppOsaeInfo> osaes;
	private List<GiftInfo> mGiftList; //礼包列表
	private long mGiftTimeStamp;  //礼包列表时间戳
	private List<ActionInfo> mActivityList; //活动列表
	private List<AreaItemInfo> mRaiderList; //攻略列表
	private List<AreaItemInfo> mNewsList; //新闻列表
	private List<AreaItemInfo> mForumList ; // 论坛列表
	private String mCustomerService;  //客服信息
	private String mNewDescription; //最新描述
	private List<TagInfo> mTagList; //关联标签信息
	private String mSourceDes; //来源描述
	private int mTariffState; //资费状态
	private String mActivityId;
	private long mDownloadSize; //文件总大小
	private boolean isForcePause = false; //是否强制暂停
	private boolean showDownloadFlag = false;
	private String mDetailAppDes; //应用详情描述
	private TagInfo mTagInfo; //标签
	/**
	 * Read and written through isMNew and setMNew rather than accessors named after the field.
	 */
	private boolean isUpdateNotified = false;
	private String mTopicName;
	private String mTopicUrl;
	private int mIsNew = 0;
	private DownloadRecommInfo mDownloadRecomm;
	private int mAppStatus = 0;
	private boolean mIsHot = false;
	/**
	 * Written last in writeToParcel and read last in readFromParcel. A value added after it must
	 * keep that shared position at the end of both methods.
	 */
	private int mIsFree = 0;
	private int mPrivacyInfo;
	private long mTopicId;
	private long mDownloadTime;
	private boolean mHasGift = false;
	private String mAppExtra = null;
	private String mAppExtraTwo = null;
	private int mAppTypeCode = 0;
	private int mPrivacyFlag = 0;
	private long mUpdateTime;
	private String mDeveloper;
	private boolean mIsAppUpdated;
	private int mAppVersionCode;
	private long mUpdateSize;
	private long mPkgSize;
	private int mDownloadStatus;
	private long mInstallTime;
	private String mAppDes; //应用描述
	private String mAppAbstract; //应用摘要
	private String mAppSource; //应用来源
	private int mPrivacyLevel;
	private String mAppLink; //应用链接
	private int mBannerIndex;
	private int mBannerCount;
	private int mBannerPosition;
	private String mPrivacyUrl; //隐私url
	private String mAppIcon;
	private List<KeyValueItem> mCustomerList; //客服列表
	private boolean mIsGood;
	private List<AreaItemInfo> mCommentList;
	private BannerVideoInfo topVideoInfo;//bannerVideo信息
	private String mDownloadIntroducerTxt;
	/**
	 * Defaults to 1, so a new instance shows its banner unless setIsShowBanner says otherwise.
	 */
	private int mIsShowBanner = 1;
	private String mDescription;
	private boolean mNeedSignFlag;
	private int mAppVersion;
	/**
	 * Set either from an int, where only 1 counts as true, or from a boolean through
	 * setShowDownloadState. It is parceled as an int 1 or 0 and read back through the int setter.
	 */
	private boolean isShowDownload = false;
	private int mAppCount;
	private boolean mIsInstalled;
	/**
	 * Starts as an empty SparseArray, so getGifts returns a non-null array unless setGifts has
	 * been given null. It is not parceled, so an unparceled copy starts empty again.
	 */
	private SparseArray<AppTag> mGifts = new SparseArray<AppTag>();
	/**
	 * Each instance parses the default tag color once at construction. setTagColor replaces it
	 * with a packed color int, and the field is not parceled.
	 */
	private int mTagColor = Color.parseColor("#545454");
	private String mAppShortName;
	private int mAppLevel;
	private DetailThemeInfo mDetailThemeInfo;
	private int mIsVideoFirst = 1; //是否将视频放置在首位
	private String mTopImgUrl;
	/**
	 * Being true is not enough on its own: hasVideo also needs a banner video to be present.
	 */
	private boolean mHasVideo = false;
	/**
	 * Never throws CloneNotSupportedException in practice, because copyAppInfo catches it and
	 * returns null instead; callers must be ready for a null result.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copyAppInfo();
	}
	/**
	 * True only when the flag is set and getBannerVideoInfo is non-null. After setHasVideo(true)
	 * with no banner video this still returns false.
	 */
	public boolean hasVideo() {
		return mHasVideo && getBannerVideoInfo()!=null;
	}
	public void setHasVideo(boolean mHasVideo) {
		this.mHasVideo = mHasVideo;
	}
	public int getIsVideoFirst(){
		return mIsVideoFirst;
	}
	public void setIsVideoFirst(int isVideoFirst){
		mIsVideoFirst = isVideoFirst;
	}
	public String getTopImgUrl(){
		return mTopImgUrl;
	}
	public void setTopImgUrl(String url){
		mTopImgUrl = url;
	}
	public DetailThemeInfo getDetailThemeInfo() {
		return mDetailThemeInfo;
	}
	public void setDetailThemeInfo(DetailThemeInfo mDetailThemeInfo) {
		this.mDetailThemeInfo = mDetailThemeInfo;
	}
	public SparseArray<AppTag> getGifts() {
		return mGifts;
	}
	public void setGifts(SparseArray<AppTag> mGifts) {
		this.mGifts = mGifts;
	}
	public void setTagColor(int tagColor) {
		this.mTagColor = tagColor;
	}
	public int getTagColor() {
		return mTagColor;
	}
	public void setAppLevel(int level){
		this.mAppLevel = level;
	}
	public int getAppLevel(){
		return this.mAppLevel;
	}
	public String getAppShortName() {
		return mAppShortName;
	}
	public void setAppShortName(String appShortName) {
		this.mAppShortName = appShortName;
	}
	public long getAid() {
		return this.aid;
	}

	/**
	 * Alias of getAid, as are getAppid and getAppId, so all four always agree.
	 */
	public long getId() {
		return getAid();
	}

	/** Set for a batch download started off Wi-Fi: the download waits, suspended, for Wi-Fi. */
	private boolean waitForWifi;

	/**
	 * waitForWifi is not written to the parcel, so an unparceled copy always reads false here.
	 */
	public void setWaitForWifi(boolean waitForWifi) {
		this.waitForWifi = waitForWifi;
	}

	public boolean isWaitForWifi() {
		return waitForWifi;
	}
	/**
	 * mPkgSize has no getter in this class. getBaseAid returns it whenever it is non-zero, and it
	 * is parceled as a long.
	 */
	public void setPkgSize(long pkgSize) {
		this.mPkgSize = pkgSize;
	}
	public long getInstallTime() {
		return mInstallTime;
	}
	public void setInstallTime(long installTime) {
		this.mInstallTime = installTime;
	}
	public int getDownloadStatus() {
		return mDownloadStatus;
	}
	public void setDownloadStatus(int downloadStatus) {
		this.mDownloadStatus = downloadStatus;
	}
	/**
	 * Returns the inherited fileSize, just like getSize. setAppSize writes that field directly,
	 * whereas setSize goes through the inherited setFileSize.
	 */
	public long getAppSize() {
		return fileSize;
	}
	public void setAppSize(long appSize) {
		this.fileSize = appSize;
	}
	public int getAppVersionCode() {
		return mAppVersionCode;
	}
	public void setAppVersionCode(int appVersionCode) {
		this.mAppVersionCode = appVersionCode;
	}
	public long getUpdateSize() {
		return mUpdateSize;
	}
	public void setUpdateSize(long updateSize) {
		this.mUpdateSize = updateSize;
	}
	public boolean isAppUpdated() {
		return mIsAppUpdated;
	}
	public void setAppUpdated(boolean appUpdated) {
		this.mIsAppUpdated = appUpdated;
	}
	public long getUpdateTime() {
		return mUpdateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.mUpdateTime = updateTime;
	}
	/**
	 * Falls back to the category whenever no developer name is set. With mDeveloper null or empty
	 * and category "Tools", this returns "Tools".
	 */
	public String getDeveloper() {
		// StringUtils.isEmpty treats null and "" alike here, so both trigger the category
		// fallback.
		if(StringUtils.isEmpty(mDeveloper)){
			return category;
		}else{
			return mDeveloper;
		}
	}
	public void setDeveloper(String developer) {
		this.mDeveloper = developer;
	}
	public int getAppTypeCode() {
		return mAppTypeCode;
	}
	public void setAppTypeCode(int appTypeCode) {
		this.mAppTypeCode = appTypeCode;
	}
	public String getAppExtra() {
		return mAppExtra;
	}
	public void setAppExtra(String appExtra) {
		this.mAppExtra = appExtra;
	}
	public String getAppExtraTwo() {
		return mAppExtraTwo;
	}
	public void setAppExtraTwo(String appExtraTwo) {
		this.mAppExtraTwo = appExtraTwo;
	}
	public boolean hasGift() {
		return mHasGift;
	}
	public void setHasGift(boolean hasGift) {
		this.mHasGift = hasGift;
	}
	public boolean isHot() {
		return mIsHot;
	}
	public void setHot(boolean isHot) {
		this.mIsHot = isHot;
	}
	public long getDownloadTime() {
		return mDownloadTime;
	}
	public void setDownloadTime(long downloadTime) {
		this.mDownloadTime = downloadTime;
	}
	public int getPrivacyInfo() {
		return mPrivacyInfo;
	}
	public void setPrivacyInfo(int privacyInfo) {
		this.mPrivacyInfo = privacyInfo;
	}
	public long getTopicId() {
		return mTopicId;
	}
	public void setTopicId(long topicId) {
		this.mTopicId = topicId;
	}
	public int getAppStatus() {
		return mAppStatus;
	}
	public void setAppStatus(int status) {
		mAppStatus = status;
	}
	public DownloadRecommInfo getDownRecInfo() {
		return mDownloadRecomm;
	}
	public void setDownRecInfo(DownloadRecommInfo downloadRecomm) {
		this.mDownloadRecomm = downloadRecomm;
	}
	public String getTopicUrl() {
		return mTopicUrl;
	}
	public void setTopicUrl(String url) {
		this.mTopicUrl = url;
	}
	public String getTopicName() {
		return mTopicName;
	}
	public void setTopicName(String name) {
		this.mTopicName = name;
	}
	public String getDownloadInfo() {
		return mDownloadInfo;
	}
	public void setDownloadInfo(String downloadInfo) {
		this.mDownloadInfo = downloadInfo;
	}
	// 未设置时使用aid
	public long getBaseAid() {
		// Chooses mPkgSize whenever it is non-zero, otherwise aid. With aid 42 and mPkgSize 0 this
		// gives 42; once setPkgSize(1024) has run it gives 1024.
		return mPkgSize == 0 ? aid : mPkgSize;
	}
	public void setAid(long aid) {
		this.aid = aid;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getIconGifUrl() {
		return iconGifUrl;
	}
	public void setIconGifUrl(String iconGifUrl) {
		this.iconGifUrl = iconGifUrl;
	}
	public String getIconRawUrl() {
		return iconRawUrl;
	}
	public void setIconRawUrl(String iconRawUrl) {
		this.iconRawUrl = iconRawUrl;
	}
	public String getEditorWords() {
		return editorWords;
	}
	public void setEditorWords(String editorWords) {
		this.editorWords = editorWords;
	}
	public String getAppDescription() {
		return appDescription;
	}
	public void setAppDescription(String appDescription) {
		// An empty or null description is ignored, so a value set earlier stays in place. In
		// readFromParcel this means a null string leaves the field at its default null.
		if(StringUtils.isEmpty(appDescription)){
			return;
		}
		this.appDescription = appDescription;
	}
	public String getCommentsNumber() {
		return commentsNumber;
	}
	public void setCommentsNumber(String commentsNumber) {
		this.commentsNumber = commentsNumber;
	}
	public int getAppCategoryId() {
		return appCategoryId;
	}
	public void setAppCategoryId(int appCategoryId) {
		this.appCategoryId = appCategoryId;
	}
	/**
	 * Returns installTimeMs, whose default is -1. getInstallTime returns the separate
	 * mInstallTime, whose default is 0.
	 */
	public long getInstallTimeMs() {
		return installTimeMs;
	}
	public void setInstallTimeMs(long installTime) {
		this.installTimeMs = installTime;
	}
	private String author; // 作者
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		// Replaces null or empty input with "Unknown". Because readFromParcel also goes through
		// this setter, a null author becomes "Unknown" after one parcel round trip.
		this.author = StringUtils.isEmpty(author)?"Unknown":author;
	}
	
	private String notes;	//备注
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	private String notesTwo;	//备注二
	public String getNotesTwo() {
		return notesTwo;
	}
	public void setNotesTwo(String notesTwo) {
		this.notesTwo = notesTwo;
	}

	private String mAppMark; //应用标志
	/**
	 * mAppMark has no getter in this class. It is only set here and carried in the parcel.
	 */
	public void setAppMark(String mark){
		mAppMark = mark;
	}
	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public String getCornerIconUrl() {
		return cornerIconUrl;
	}

	/**
	 * 角标Icon地址
	 * @param cornerIconUrl
	 */
	public void setCornerIconUrl(String cornerIconUrl) {
		this.cornerIconUrl = cornerIconUrl;
	}

	public String getDownloadNumber() {
		return downloadNumber;
	}

	public void setDownloadNumber(String downloadNumber){
		this.downloadNumber = downloadNumber;
	}

	public float getAppStars(){
		return this.appStars;
	}

	public void setAppStarsFromString(String appStars){
		// Parses an integer count of half stars. "7" gives 7 * 0.5 = 3.5 stars. An empty, null or
		// unparsable string leaves centiStar at 0, so the rating becomes 0.0 rather than keeping
		// its earlier value.
		int centiStar = 0;
		if(!StringUtils.isEmpty(appStars)){
			try{
				centiStar = Integer.parseInt(appStars);
			}catch (NumberFormatException ne){
				// The parse failure is only logged. The method still goes on to overwrite appStars
				// with 0.
				Logger.printException(ne);
			}
		}
		// 每个单位计半星
		this.appStars = centiStar*0.5F;
	}

	public void setAppStars(float appStars){
		this.appStars = appStars;
	}

	public boolean isFavorites(){
		return isFavorites;
	}

	public void setFavorites(boolean isFavorites){
		this.isFavorites = isFavorites;
	}

	/**
	 * Reads appPromulgateTime, the same field returned by getAppPromulgateTime, so favorites-time
	 * text and publish time cannot hold different values.
	 */
	public String getFavoritesTimeText(){
		return appPromulgateTime;
	}

	public void setFavoritesTimeText(String time){
		this.appPromulgateTime = time;
	}

	public String getHistoryCount(){
		return this.historyCount;
	}

	public void setHistoryCount(String count){
		this.historyCount = count;
	}

	public int getOtherAppCount(){
		return otherAppCount;
	}

	public void setOtherAppCount(int count){
		this.otherAppCount = count;
	}

	public void setInstallApkPath(String path){
		this.installApkPath = path;
	}

	public long getFavoritesTime(){
		return favoritesTime;
	}

	public void setFavoritesTime(long time){
		this.favoritesTime = time;
	}

	public long getFavoritesStamp() {
		return favoritesStamp;
	}

	public void setFavoritesStamp(long favoritesStamp) {
		this.favoritesStamp = favoritesStamp;
	}

	public List<String> getScreenshots(){
		return screenshots;
	}

	public void setScreenshots(List<String> screenshots){
		this.screenshots = screenshots;
	}

	public List<String> getThumbnailsWifiList() {
		return thumbnailsWifiList;
	}

	public void setThumbnailsWifiList(List<String> thumbnailsWifiList) {
		this.thumbnailsWifiList = thumbnailsWifiList;
	}

	public List<String> getThumbnails(){
		return thumbnails;
	}

	public void setThumbnails(List<String> thumbnails){
		this.thumbnails = thumbnails;
	}

	public List<String> getThumbnailsWifi() {
		return thumbnailsWifi;
	}

	public void setThumbnailsWifi(List<String> thumbnailsWifi) {
		this.thumbnailsWifi = thumbnailsWifi;
	}

	public List<String> getLibs(){
		return libs;
	}

	public void setLibs(List<String> libs){
		this.libs = libs;
	}

	public void setLibsFromJson(JSONArray jsonArray){
		// Always assigns a new list. A null array yields an empty list rather than null, and each
		// element becomes a String through optString.
		List<String> libs = new ArrayList<String>();
		if(jsonArray != null){
			for(int i = 0;i < jsonArray.length();i++){
				// optString returns a string for every index, so the list has exactly
				// jsonArray.length() entries, in array order.
				String lib = jsonArray.optString(i);
				// Each entry is logged next to the topic name, not the app name.
				Logger.debug(getTopicName()+","+lib);
				libs.add(lib);
			}
		}
		setLibs(libs);
	}

	public boolean isPay() {
		return isPay;
	}
	public String getAppPay() {
		return appPay;
	}
	public int getTradeNo() {
		return tradeNo;
	}

	/**
	 * 是否为付费应用
	 * @param isPay
	 */
	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	/**
	 * 资费信息
	 * @param appPay
	 */
	public void setAppPay(String appPay) {
		this.appPay = appPay;
	}

	/**
	 * 交易号(tradeNo)
	 * @param tradeNo
	 */
	public void setTradeNo(int tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setPermissions(List<AppPermissionInfo> permissions){
		this.permissions = permissions;
	}

	public List<AppPermissionInfo> getPermissions(){
		return permissions;
	}

	public String getAdaptiveState() {
		return adaptiveState;
	}

	public void setAdaptiveState(String adaptiveState) {
		this.adaptiveState = adaptiveState;
	}

	public boolean isHistoricalVersion() {
		return isHistoricalVersion;
	}
	public void setHistoricalVersion(boolean isHistoricalVersion) {
		this.isHistoricalVersion = isHistoricalVersion;
	}

	public int getSafeState() {
		return safeState;
	}

	public void setSafeState(int safeState) {
		this.safeState = safeState;
	}

	public int getSrcPosition() {
		return srcPosition;
	}

	public void setSrcPosition(int srcPosition) {
		this.srcPosition = srcPosition;
	}

	public String getAnalysisPath() {
		return analysisPath;
	}

	public void setAnalysisPath(String analysisPath) {
		this.analysisPath = analysisPath;
	}

	public String getUpdateDes() {
		return updateDes;
	}

	public void setUpdateDes(String updateDes) {
		this.updateDes = updateDes;
	}

	public boolean isOfficial() {
		return official;
	}

	public void setOfficial(boolean official) {
		this.official = official;
	}

	public String getOfficialIconUrl() {
		return officialIconUrl;
	}

	public void setOfficialIconUrl(String officialIconUrl) {
		this.officialIconUrl = officialIconUrl;
	}

	public String getGiftIconUrl() {
		return giftIconUrl;
	}
	public void setGiftIconUrl(String iconUrl) {
		this.giftIconUrl = iconUrl;
	}
	public String getRecommDescr() {
		return recommDescr;
	}

	public void setRecommDescr(String recommDescr) {
		this.recommDescr = recommDescr;
	}

	public boolean isHitItem() {
		return isHitItem;
	}

	public void setHitItem(boolean isHitItem) {
		this.isHitItem = isHitItem;
	}

	public String getHitItemSynopsis() {
		return hitItemSynopsis;
	}

	public void setHitItemSynopsis(String hitItemSynopsis) {
		this.hitItemSynopsis = hitItemSynopsis;
	}

	public String getHitItemImageUrl() {
		return hitItemImageUrl;
	}

	public void setHitItemImageUrl(String hitItemImageUrl) {
		this.hitItemImageUrl = hitItemImageUrl;
	}

	public boolean isDeltaMode() {
		return isDeltaMode;
	}

	public long getDeltaSize() {
		return deltaSize;
	}

	public String getTargetMD5() {
		return targetMD5;
	}

	public void setDeltaMode(boolean isDeltaMode) {
		// The error is logged, with a new exception supplying the stack trace, whenever delta mode
		// is already on, whatever value is now passed. The assignment below still runs in every
		// case. readFromParcel calls this on a fresh instance whose flag is false, so unparceling
		// never logs.
		if(this.isDeltaMode){
			Logger.error(" in delta mode, but now  prepare update value =>  "+isDeltaMode+" download url "+ mIntegrateUrl, new Exception());
		}
		this.isDeltaMode = isDeltaMode;
	}

	public void setDeltaSize(long deltaSize) {
		this.deltaSize = deltaSize;
	}

	public void setTargetMD5(String targetMD5) {
		this.targetMD5 = targetMD5;
	}

	public int getReqAppInfo() {
		return reqAppInfoValue;
	}

	public void setReqAppInfo(int reqAppInfo) {
		this.reqAppInfoValue = reqAppInfo;
	}

	public int getActivityId() {
		return activityIdValue;
	}

	public int getInstallFlag() {
		return installFlag;
	}

	public void setActivityId(int activityId) {
		this.activityIdValue = activityId;
	}

	public void setInstallFlag(int installFlag) {
		this.installFlag = installFlag;
	}

	public void setMinSystemVersion(String minSystemVersion) {
		this.minSystemVersion = minSystemVersion;
	}

	public String getMinSystemVersion() {
		return minSystemVersion;
	}

	public int getDownloadFrom(){
		return downloadFrom;
	}

	public void setDownloadFrom(int downloadFrom){
		this.downloadFrom = downloadFrom;
	}
	private String category;
	private String tariff;
	private String mBriefDescription; //简介描述
	private String mDownloadInfo;
	private String mHomeUrl;
	private String mDownloadInfoUrl;
	private int tariffType;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category){
		this.category = category;
	}

	public String getTariff(){
		return tariff;
	}

	public void setTariff(String tariff){
		this.tariff = tariff;
	}

	public String getBriefDescription() {
		return mBriefDescription;
	}

	public void setBriefDescription(String briefDescription){
		this.mBriefDescription = briefDescription;
	}

	public void setDownloadInfoUrl(String url){
		this.mDownloadInfoUrl = url;
	}

	public String getDownloadInfoUrl(){
		return mDownloadInfoUrl;
	}

	public void setHomeUrl(String url){
		this.mHomeUrl = url;
	}

	public String getHomeUrl(){
		return mHomeUrl;
	}

	public int getTariffType() {
		return tariffType;
	}

	public void setTariffType(int tariffState){
		this.tariffType = tariffState;
	}

	public boolean isPushSilentDownload() {
		return isPushSilentDownload;
	}

	public void setPushSilentDownload(boolean isPushSilentDownload) {
		this.isPushSilentDownload = isPushSilentDownload;
	}

	public int getFileType() {
		return this.fileType ;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setOsaes(List<AppOsaeInfo> osaes){
		this.osaes = osaes;
	}

	public List<AppOsaeInfo> getOsaes(){
		return osaes;
	}

	public List<GiftInfo> getGiftList() {
		return mGiftList;
	}

	public void setGiftList(List<GiftInfo> mGifts) {
		this.mGiftList = mGifts;
	}

	public long getGiftTimeStamp() {
		return mGiftTimeStamp;
	}

	public void setGiftTimeStamp(long mStamp) {
		this.mGiftTimeStamp = mStamp;
	}

	public List<ActionInfo> getActivityList() {
		return mActivityList;
	}

	public void setActivityList(List<ActionInfo> activityList) {
		this.mActivityList = activityList;
	}

	public List<AreaItemInfo> getRaiderList() {
		return mRaiderList;
	}

	public void setRaiderList(List<AreaItemInfo> raiderList) {
		this.mRaiderList = raiderList;
	}

	public List<AreaItemInfo> getNewsList() {
		return mNewsList;
	}

	public void setNewsList(List<AreaItemInfo> mNewsList) {
		this.mNewsList = mNewsList;
	}

	public List<AreaItemInfo> getForumList() {
		return mForumList;
	}

	public void setForumList(List<AreaItemInfo> mForumList) {
		this.mForumList = mForumList;
	}

	public String getCustomerService() {
		return mCustomerService;
	}

	public void setCustomerService(String customerService) {
		this.mCustomerService = customerService;
	}

	public String getNewDescription() {
		return mNewDescription;
	}

	public void setNewDescription(String newDescription) {
		this.mNewDescription = newDescription;
	}

	public List<TagInfo> getTagList() {
		return mTagList;
	}

	public void setTagList(List<TagInfo> mTagList) {
		this.mTagList = mTagList;
	}

	// 当前标签以外的标签名
	public List<String> getTagNames(){
		// Returns the names of all tags other than the current tag, matched by name. With tags A,
		// B and C and mTagInfo named B, the result is [A, C]. When mTagInfo is null every name is
		// kept.
		if(mTagList != null && mTagList.size() > 0){
			List<String> tags = new ArrayList<String>();
			for(TagInfo tag : mTagList){
				if(mTagInfo == null || !tag.getName().equals(mTagInfo.getName())){
					tags.add(tag.getName());
				}
			}
			// When every tag shares the current tag's name the filtered list is empty, and control
			// falls through to the fresh empty list below.
			if(tags.size() > 0){
				return tags;
			}
		}
		// Callers always get a new list, never null, even when mTagList is null or empty.
		return new ArrayList<String>();
	}

	/**
	 * Ids of all tags of the app as an ArrayList, or null when the app has no tag list.
	 */
	public List<String> getTagIds() {
		// Unlike getTagNames, this returns null for a null tag list. An empty tag list gives an
		// empty list, and ids keep the order of mTagList.
		if (mTagList == null) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (TagInfo tag : mTagList) {
			ids.add(tag.getTagId());
		}
		return ids;
	}

	public String getSourceDes() {
		return mSourceDes;
	}

	public int getTariffState() {
		return mTariffState;
	}

	public String getPkgName() {
		return getPackageName();
	}

	public String getActivityIdText() {
		return mActivityId;
	}
	public long getDownloadSize() {
		return mDownloadSize;
	}

	public void setTariffState(int state) {
		this.mTariffState = state;
	}

	public void setActivityIdText(String activityId) {
		this.mActivityId = activityId;
	}
	public void setSourceDes(String des) {
		this.mSourceDes = des;
	}
	public void setDownloadSize(long size) {
		this.mDownloadSize = size;
	}
	public void setForcePause(boolean isPause) {
		this.isForcePause = isPause;
	}
	public boolean isForcePause() {
		return isForcePause;
	}
	public boolean isShowDownloadFlag() {
		return showDownloadFlag;
	}
	public void setShowDownloadFlag(boolean showDownloadFlag) {
		this.showDownloadFlag = showDownloadFlag;
	}

	public String getDetailAppDes() {
		return mDetailAppDes;
	}
	public void setDetailAppDes(String appDes) {
		this.mDetailAppDes = appDes;
	}
	public TagInfo getTagInfo() {
		return mTagInfo;
	}

	public void setTagInfo(TagInfo info) {
		this.mTagInfo = info;
	}

	/**
	 * Backed by isUpdateNotified, not by mIsNew; getIsNew reads the separate int mIsNew.
	 */
	public boolean isMNew() {
		return isUpdateNotified;
	}

	public void setMNew(boolean newState) {
		this.isUpdateNotified = newState;
	}

	public int getMAppUpdateState() {
		return mAppUpdateState;
	}

	public void setMAppUpdateState(int state) {
		this.mAppUpdateState = state;
	}

	public int getIsNew() {
		return mIsNew;
	}

	public void setIsNew(int isNew) {
		mIsNew = isNew;
	}

	public int getIsFreeValue() {
		return mIsFree;
	}

	public void setIsFree(int isFree) {
		this.mIsFree = isFree;
	}

	public String getAppDes() {
		return mAppDes;
	}

	public void setAppDes(String mAppDes) {
		this.mAppDes = mAppDes;
	}

	public String getAppAbstract() {
		return mAppAbstract;
	}

	public void setAppAbstract(String appAbstract) {
		this.mAppAbstract = appAbstract;
	}

	public String getAppSource() {
		return mAppSource;
	}

	public void setAppSource(String mAppSource) {
		this.mAppSource = mAppSource;
	}

	public String getAppLink() {
		return mAppLink;
	}

	public void setAppLink(String mAppLink) {
		this.mAppLink = mAppLink;
	}

	public int getBannerIndex() {
		return mBannerIndex;
	}

	public int getBannerCount() {
		return mBannerCount;
	}

	public int getBannerPosition() {
		return mBannerPosition;
	}

	public void setBannerIndex(int index) {
		this.mBannerIndex = index;
	}

	public void setBannerCount(int count) {
		this.mBannerCount = count;
	}

	public void setBannerPosition(int position) {
		this.mBannerPosition = position;
	}

    public String getPrivacyUrl() {
        return mPrivacyUrl;
    }

    public void setPrivacyUrl(String mPrivacyUrl) {
        this.mPrivacyUrl = mPrivacyUrl;
    }

	public int getPrivacyLevel() {
		return mPrivacyLevel;
	}

	public void setPrivacyLevel(int privacyLevel) {
		this.mPrivacyLevel = privacyLevel;
	}

	public String getAppIcon() {
		return mAppIcon;
	}

	public void setAppIcon(String appIcon) {
		this.mAppIcon = appIcon;
	}

	public List<KeyValueItem> getCustomerList() {
		return mCustomerList;
	}

	public void setCustomerList(List<KeyValueItem> customerList) {
		this.mCustomerList = customerList;
	}

	public  void setIsGood(boolean isGood){
		this.mIsGood  = isGood;
	}

	public  void setCommentList(List<AreaItemInfo> commentList){
		this.mCommentList  = commentList;
	}
	public List<AreaItemInfo> getCommentList(){
		return this.mCommentList;
	}

	public BannerVideoInfo getBannerVideoInfo() {
		return topVideoInfo;
	}

	public void setBannerVideoInfo(BannerVideoInfo bannerVideoInfo) {
		this.topVideoInfo = bannerVideoInfo;
	}

	public void setDownloadIntroducerTxt(String mDownloadIntroducerTxt) {
		this.mDownloadIntroducerTxt = mDownloadIntroducerTxt;
	}

	public String getDownloadIntroducerTxt(){
		return mDownloadIntroducerTxt;
	}

	public int getIsShowBanner() {
		return mIsShowBanner;
	}

	public void setIsShowBanner(int isShowBanner) {
		mIsShowBanner = isShowBanner;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public boolean isNeedSign() {
        return mNeedSignFlag;
	}

	public void setNeedSign(boolean needSign) {
		mNeedSignFlag = needSign;
	}

	public void setAppVersion(int appVersion) {
		this.mAppVersion = appVersion;
	}

    public boolean isShowDownload() {
        return isShowDownload;
    }

    public void setShowDownload(int nShowDownload) {
        // Only 1 maps to true; 0, 2 or any negative value give false. writeToParcel stores the
        // flag as 1 or 0, so the round trip keeps it.
        isShowDownload = nShowDownload == 1 ? true : false;
    }


    public void setShowDownloadState(boolean status) {
		isShowDownload = status;
	}

	public void setAppCount(int appCount) {
		mAppCount = appCount;
	}

	public int getAppCount() {
		return mAppCount;
	}

	public boolean isInstalled() {
		return mIsInstalled;
	}

	public void setInstalled(boolean installed) {
		mIsInstalled = installed;
	}

	/**
	 * Delegates to the superclass clone and casts the result. The copy is as deep as that clone
	 * makes it, and no field of this class is copied any further here.
	 */
	public AppInfo copyAppInfo() {
			AppInfo cloneInfo = null;
			try {
				cloneInfo = (AppInfo) super.clone();
			} catch (CloneNotSupportedException e) {
			    // The exception is logged and swallowed, so the method returns null. clone then
			    // passes that null on to its caller.
			    Logger.printException(e);
			}
		return cloneInfo;
	}
	/**
	 * Builds instances only through readFromParcel, so every field the parcel does not carry comes
	 * back at its declared default.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Values are written as a fixed positional sequence with no keys. readFromParcel must read
		// the same types in the same order, and inserting or removing a write here without the
		// matching read shifts every later value.
		out.writeLong(this.aid);
		// category is written here and again further down. Both copies must be kept, because
		// readFromParcel reads it twice, first through setBaseCategory and later through
		// setCategory.
		out.writeString(this.category);
		out.writeString(this.packageName);
		// fileSize is likewise written twice. The reader consumes it first through setSize and
		// again through setAppSize, so removing either write would shift the sequence.
		out.writeLong(this.fileSize);
		out.writeString(this.iconUrl);
		out.writeString(this.iconGifUrl);
		out.writeString(this.iconRawUrl);
		out.writeString(this.author);
		out.writeInt(this.versionCode);
		// mVersionName and versionCode come from BaseAppInfo; they are read back through
		// setVersionName and setVersionCode.
		out.writeString(this.mVersionName);
		out.writeString(this.commentsNumber);
		out.writeInt(this.appCategoryId);
		out.writeString(this.downloadNumber);
		out.writeFloat(this.appStars);
		out.writeString(this.editorWords);
		out.writeString(this.appDescription);
		out.writeInt(this.productType);
		out.writeString(this.cornerIconUrl);
		// Booleans go out as single bytes, 1 or 0, and the reader treats only 1 as true.
		out.writeByte((byte) (this.isFavorites ? 1 : 0));
		out.writeString(this.appPromulgateTime);
		out.writeString(this.historyCount);
		out.writeInt(this.otherAppCount);
		out.writeString(this.installApkPath);
		out.writeLong(this.favoritesTime);
		// String lists are read back into new ArrayLists. The list fields therefore come back
		// non-null even when null was written.
		out.writeStringList(screenshots);
		out.writeStringList(thumbnails);
		out.writeStringList(thumbnailsWifi);
		out.writeStringList(libs);
		out.writeByte((byte)(this.isPay?1:0));
		out.writeString(this.appPay);
		out.writeInt(this.tradeNo);
		out.writeLong(this.installTimeMs);
		// Lists of model objects use writeList. readFromParcel reads them with AppInfo's class
		// loader into new lists, so the element classes must be ones Parcel can write and the
		// model's loader can find.
		out.writeList(permissions);
		out.writeInt(safeState);
		out.writeString(mSignature);
		out.writeString(adaptiveState);
		out.writeByte((byte) (isHistoricalVersion ? 1 : 0));
		out.writeString(mIntegrateUrl);
		out.writeString(analysisPath);
		out.writeByte((byte) (official ? 1 : 0));
		out.writeString(officialIconUrl);
		out.writeString(mExtraDescription);
		out.writeString(recommDescr);
		out.writeByte((byte) (isHitItem ? 1 : 0));
		out.writeString(hitItemSynopsis);
		out.writeString(hitItemImageUrl);
		out.writeByte((byte) (isDeltaMode ? 1 : 0));
		out.writeLong(deltaSize);
		out.writeString(targetMD5);
		out.writeInt(reqAppInfoValue);
		out.writeInt(activityIdValue);
		out.writeString(minSystemVersion);
		out.writeInt(downloadFrom);
		out.writeString(category);
		out.writeString(tariff);
		out.writeString(mBriefDescription);
		out.writeInt(tariffType);
		out.writeByte((byte) (isPushSilentDownload ? 1 : 0));
		out.writeInt(fileType);
		out.writeInt(srcPosition);
		out.writeList(osaes);
		out.writeString(giftIconUrl);
		out.writeList(mGiftList);
		out.writeLong(mGiftTimeStamp);
		out.writeList(mActivityList);
		out.writeList(mRaiderList);
		out.writeList(mNewsList);
		out.writeList(mForumList);
		out.writeString(mCustomerService);
		out.writeString(mNewDescription);
		out.writeList(mTagList);
		out.writeInt(installFlag);
		out.writeInt(mAppUpdateState);
		// writeParcelable also accepts null here. readParcelable then returns null, and setTagInfo
		// stores it.
		out.writeParcelable(mTagInfo, 0);
		out.writeByte((byte) (isUpdateNotified ? 1 : 0));
		out.writeString(mSourceDes);
		out.writeString(notes);
		out.writeString(notesTwo);
		out.writeString(mAppMark);
		out.writeStringList(thumbnailsWifiList);
		out.writeInt(mSourceType);
		out.writeInt(mSourceId);
		out.writeString(mDetailAppDes);
		out.writeInt(mIsNew);
		out.writeInt(mAppStatus);
		out.writeInt(mPrivacyInfo);
		out.writeLong(mTopicId);
		out.writeString(mAppDes);
		out.writeString(mAppAbstract);
		out.writeString(mAppSource);
        out.writeInt(mPrivacyFlag);
		out.writeString(mAppLink);
		out.writeString(extraInfo);
		out.writeByte((byte) (mIsAppUpdated ? 1 : 0));
		out.writeLong(fileSize);
		out.writeInt(mAppVersionCode);
		out.writeLong(mUpdateSize);
		out.writeLong(mPkgSize);
		out.writeString(mTopicUrl);
		out.writeString(mDetailUrl);
		out.writeByte((byte) (mIsGood ? 1 : 0));
		out.writeList(mCommentList);
		// The banner video object is not parceled. Only the int returned by
		// MarketBaseActivity.cacheBannerVideoInfo is written, and the reader looks the object up
		// again with getCachedBannerVideoInfo.
		out.writeInt(MarketBaseActivity.cacheBannerVideoInfo(topVideoInfo));
		out.writeString(mDownloadIntroducerTxt);
		out.writeInt(mIsShowBanner);
        out.writeString(mDescription);
		out.writeString(mTrackId);
		out.writeString(mTrackExtra);
		out.writeByte((byte) (mNeedSignFlag ? 1 : 0));
        // Written as an int, not a byte like the other booleans, because the reader consumes it
        // with readInt through setShowDownload.
        out.writeInt(isShowDownload ? 1 : 0);	
		out.writeString(mAppShortName);
		out.writeInt(mAppCount);
		out.writeByte((byte) (mIsInstalled ? 1 : 0));
		out.writeParcelable(mDetailThemeInfo, 0);
		out.writeInt(mIsVideoFirst);
		out.writeString(mTopImgUrl);
		out.writeString(mDownloadInfoUrl);
		out.writeByte((byte) (mHasVideo ? 1 : 0));
		// 元数据经MarketBaseActivity缓存，只写入其索引
		out.writeInt(getMetaData() == null?-1:MarketBaseActivity.cacheString(getMetaData().toString()));
		out.writeInt(mIsFree);
	}

	@Override
	public boolean equals(Object o) {
		// Anything that is not an AppInfo, including null, is unequal.
		if(o instanceof AppInfo){
			AppInfo item=(AppInfo)o;
			// Both aid and package name must match; equal aids with different package names
			// compare unequal. The other item's package name is the receiver of String.equals.
			return item.aid == this.aid &&  item.getPackageName().equals(packageName)?   true:   false;
		}
		return false;
	}

	/**
	 * Mirrors writeToParcel line for line. It mostly uses setters, so their rules apply while
	 * reading: author falls back to "Unknown", an empty description is skipped, and the
	 * show-download int is mapped to a boolean.
	 */
	private static AppInfo readFromParcel(Parcel in) {
		// Starts from the default constructor, so fields that are not parceled keep their declared
		// defaults, such as mIsShowBanner 1, an empty mGifts and waitForWifi false.
		AppInfo info = new AppInfo();
		info.setAid(in.readLong());
		// setBaseCategory forwards to setCategory, so this first category value is overwritten
		// when the second copy is read further down.
		info.setBaseCategory(in.readString());
		info.setPackageName(in.readString());
		// setSize goes through the inherited setFileSize; the second fileSize copy later lands
		// through setAppSize.
		info.setSize(in.readLong());
		info.setIconUrl(in.readString());
		info.setIconGifUrl(in.readString());
		info.setIconRawUrl(in.readString());
		info.setAuthor(in.readString());
		info.setVersionCode(in.readInt());
		info.setVersionName(in.readString());
		info.setCommentsNumber(in.readString());
		info.setAppCategoryId(in.readInt());
		info.setDownloadNumber(in.readString());
		info.setAppStars(in.readFloat());
		info.setEditorWords(in.readString());
		// A null or empty string here does not clear appDescription, because setAppDescription
		// returns early.
		info.setAppDescription(in.readString());
		info.setProductType(in.readInt());
		info.setCornerIconUrl(in.readString());
		info.setFavorites(in.readByte() == 1);
		info.setFavoritesTimeText(in.readString());
		info.setHistoryCount(in.readString());
		info.setOtherAppCount(in.readInt());
		info.setInstallApkPath(in.readString());
		info.setFavoritesTime(in.readLong());
		// Each list field is assigned a new ArrayList before reading, which replaces any default
		// and makes it non-null.
		info.screenshots = new ArrayList<String>();
		in.readStringList(info.screenshots);
		info.thumbnails = new ArrayList<String>();
		in.readStringList(info.thumbnails);
		info.thumbnailsWifi = new ArrayList<String>();
		in.readStringList(info.thumbnailsWifi);
		info.libs = new ArrayList<String>();
		in.readStringList(info.libs);
		info.setPay((in.readByte() == 1));
		info.setAppPay(in.readString());
		info.setTradeNo(in.readInt());
		info.setInstallTimeMs(in.readLong());
		info.permissions = new ArrayList<AppPermissionInfo>();
		in.readList(info.permissions, AppInfo.class.getClassLoader());
		// safeState and mSignature are assigned directly, without setters; this class has no
		// setter for safeState.
		info.safeState = in.readInt();
		info.mSignature = in.readString();
		info.setAdaptiveState(in.readString());
		info.setHistoricalVersion(in.readByte() == 1);
		info.setIntegrateUrl(in.readString());
		info.setAnalysisPath(in.readString());
		info.setOfficial(in.readByte() == 1);
		info.setOfficialIconUrl(in.readString());
		info.setExtraDescription(in.readString());
		info.setRecommDescr(in.readString());
		info.setHitItem(in.readByte() == 1);
		info.setHitItemSynopsis(in.readString());
		info.setHitItemImageUrl(in.readString());
		// The instance is fresh, so its delta flag is still false and setDeltaMode logs nothing
		// here.
		info.setDeltaMode(in.readByte() == 1);
		info.setDeltaSize(in.readLong());
		info.setTargetMD5(in.readString());
		info.setReqAppInfo(in.readInt());
		info.setActivityId(in.readInt());
		info.setMinSystemVersion(in.readString());
		info.setDownloadFrom(in.readInt());
		// This second category read overwrites the value stored through setBaseCategory above.
		info.setCategory(in.readString());
		info.setTariff(in.readString());
		info.setBriefDescription(in.readString());
		info.setTariffType(in.readInt());
		info.setPushSilentDownload((in.readByte() == 1));
		info.setFileType(in.readInt());
		info.setSrcPosition(in.readInt());
		info.osaes = new ArrayList<AppOsaeInfo>();
		in.readList(info.osaes, AppInfo.class.getClassLoader());
		info.setGiftIconUrl(in.readString());
		info.mGiftList = new ArrayList<GiftInfo>();
		in.readList(info.mGiftList, AppInfo.class.getClassLoader());
		info.setGiftTimeStamp(in.readLong());
		info.mActivityList = new ArrayList<ActionInfo>();
		in.readList(info.mActivityList, AppInfo.class.getClassLoader());
		info.mRaiderList = new ArrayList<AreaItemInfo>();
		in.readList(info.mRaiderList, AppInfo.class.getClassLoader());
		info.mNewsList = new ArrayList<AreaItemInfo>();
		in.readList(info.mNewsList, AppInfo.class.getClassLoader());
		info.mForumList = new ArrayList<AreaItemInfo>();
		in.readList(info.mForumList, AppInfo.class.getClassLoader());
		info.setCustomerService(in.readString());
		info.setNewDescription(in.readString());
		info.mTagList = new ArrayList<TagInfo>();
		in.readList(info.mTagList, AppInfo.class.getClassLoader());
		info.setInstallFlag(in.readInt());
		info.setMAppUpdateState(in.readInt());
		// The cast must match what writeToParcel wrote at this position, and a null written there
		// comes back as null.
		info.setTagInfo((TagInfo) in.readParcelable(TagInfo.class.getClassLoader()));
		info.setMNew(in.readByte() == 1);
		info.setSourceDes(in.readString());
		info.setNotes(in.readString());
		info.setNotesTwo(in.readString());
		info.setAppMark(in.readString());
		info.thumbnailsWifiList = new ArrayList<String>();
		in.readStringList(info.thumbnailsWifiList);
		info.setSourceType(in.readInt());
		info.setSourceId(in.readInt());
		info.setDetailAppDes(in.readString());
		info.setIsNew(in.readInt());
		info.setAppStatus(in.readInt());
		info.setPrivacyInfo(in.readInt());
		info.setTopicId(in.readLong());
		info.setAppDes(in.readString());
		info.setAppAbstract(in.readString());
		info.setAppSource(in.readString());
		info.setPrivacyFlag(in.readInt());
		info.setAppLink(in.readString());
		info.setExtraInfo(in.readString());
		info.setAppUpdated(in.readByte() == 1);
		// setAppSize writes fileSize directly and replaces the value that setSize stored earlier.
		info.setAppSize(in.readLong());
		info.setAppVersionCode(in.readInt());
		info.setUpdateSize(in.readLong());
		info.setPkgSize(in.readLong());
		info.setTopicUrl(in.readString());
		// With icon and download URLs null, setUrls leaves them untouched and assigns only the
		// detail URL read from the parcel.
		info.setUrls(null,null,in.readString());
		info.setIsGood(in.readByte() == 1);
		info.mCommentList = new ArrayList<AreaItemInfo>();
		in.readList(info.mCommentList, AppInfo.class.getClassLoader());
		// Resolves the int written by cacheBannerVideoInfo back to an object through
		// MarketBaseActivity's cache.
		info.setBannerVideoInfo(MarketBaseActivity.getCachedBannerVideoInfo(in.readInt()));
		info.setDownloadIntroducerTxt(in.readString());
		info.setIsShowBanner(in.readInt());
		info.setDescription(in.readString());
		info.setTrackId(in.readString());
		info.setTrackExtra(in.readString());
		info.setNeedSign(in.readByte() == 1);
		// Turns the int written for isShowDownload back into a boolean, with 1 giving true.
		info.setShowDownload(in.readInt());
		info.setAppShortName(in.readString());
		info.setAppCount(in.readInt());
		info.setInstalled(in.readByte() == 1);
		info.setDetailThemeInfo((DetailThemeInfo) in.readParcelable(DetailThemeInfo.class.getClassLoader()));
		info.setIsVideoFirst(in.readInt());
		info.setTopImgUrl(in.readString());
		info.setDownloadInfoUrl(in.readString());
		info.setHasVideo(in.readByte() == 1);
		// mMetaLength holds the cache index written for the metadata, or -1 when there was none.
		int mMetaLength = in.readInt();
		// Index 0 is skipped along with -1, so a cached string stored at index 0 would not come
		// back.
		if(mMetaLength>0){
			String metaJsonStr =  MarketBaseActivity.getCachedString(mMetaLength);
			// The string looked up from the cache is skipped when it is null or empty, so no
			// metadata is set.
			if(!StringUtils.isEmpty(metaJsonStr)){
				try{
				    // Any failure while parsing the cached JSON text is swallowed, and the
				    // metadata stays null.
				    info.setMetaData(new JSONArray(metaJsonStr));
				  }catch(Throwable te){}
			 }
		}
		// mIsFree is read last to match its write at the end of writeToParcel.
		info.setIsFree(in.readInt());
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public String toString() {
		// Prints a fixed subset of the fields, followed by the banner video, a few display values
		// and the superclass's own toString. Fields added later do not appear unless listed here.
		return "AppInfo{"+
				"aid=" + aid +
				", iconUrl='" + iconUrl + '\'' +
				",  iconGifUrl='" + iconGifUrl + '\'' +
				",iconRawUrl='" + iconRawUrl + '\'' +
				", author='" + author + '\'' +
				", commentsNumber='" + commentsNumber + '\'' +
				", appCategoryId=" + appCategoryId +
				", downloadNumber='" + downloadNumber + '\'' +
				", appStars=" + appStars +
				", editorWords='" + editorWords + '\'' +
				", appDescription='" + appDescription + '\'' +
				", productType=" + productType +
				", cornerIconUrl='" + cornerIconUrl + '\'' +
				", isFavorites=" + isFavorites +
				", appPromulgateTime='" + appPromulgateTime + '\'' +
				", historyCount='" + historyCount + '\'' +
				", otherAppCount=" + otherAppCount +
				", installApkPath='" + installApkPath + '\'' +
				", favoritesTime=" + favoritesTime +
				", screenshots=" + screenshots +
				", thumbnails=" + thumbnails +
				", thumbnailsWifi=" + thumbnailsWifi +
				", libs=" + libs +
				", isPay=" + isPay +
				", appPay='" + appPay + '\'' +
				", tradeNo=" + tradeNo +
				", installTime=" + installTimeMs +
				", permissions=" + permissions +
				", safeState=" + safeState +
				", signature='" + mSignature + '\'' +
				", adaptiveState='" + adaptiveState + '\'' +
				", isHistoricalVersion=" + isHistoricalVersion +
				", integrateUrl='" + mIntegrateUrl + '\'' +
				", updateDes='" + updateDes + '\'' +
				", official=" + official +
				", officialIconUrl='" + officialIconUrl + '\'' +
				", giftIconUrl='" + giftIconUrl + '\'' +
				", recommDescr='" + recommDescr + '\'' +
				", srcPosition=" + srcPosition +
				", analysisPath='" + analysisPath + '\'' +
				", isHitItem=" + isHitItem +
				", hitItemSynopsis='" + hitItemSynopsis + '\'' +
				", hitItemImageUrl='" + hitItemImageUrl + '\'' +
				", isDeltaMode=" + isDeltaMode +
				", deltaSize=" + deltaSize +
				", targetMD5='" + targetMD5 + '\'' +
				", reqAppInfo=" + reqAppInfoValue +
				", activityId=" + activityIdValue +
				", minSystemVersion='" + minSystemVersion + '\'' +
				", downloadFrom=" + downloadFrom +
				", category='" + category + '\'' +
				", tariffType=" + tariffType +
				", tariff='" + tariff + '\'' +
				", mBriefDescription='" + mBriefDescription + '\'' +
				", mDownloadInfo='" + mDownloadInfo + '\'' +
				", isPushSilentDownload=" + isPushSilentDownload +
				", fileType=" + fileType +
				", osaes=" + osaes +
				", mGiftList=" + mGiftList +
				", mGiftTimeStamp=" + mGiftTimeStamp +
				", mActivityList=" + mActivityList +
				", mRaiderList=" + mRaiderList +
				", mNewsList=" + mNewsList +
				", mForumList=" + mForumList +
				", mTagList=" + mTagList +
				", mCustomerService='" + mCustomerService + '\'' +
				", mNewDescription='" + mNewDescription + '\'' +
                ", isForcePause=" + isForcePause + '}'
				+"\n"+"topVideoInfo:"+topVideoInfo + 
				"', mDownloadIntroducerTxt="+mDownloadIntroducerTxt+",mIsVideoFirst="+mIsVideoFirst+",mTopImgUrl="+mTopImgUrl+super.toString();
	}

	/**
	 * The fields from here on are not written to the parcel, so an unparceled copy holds their
	 * defaults. Several of them have setters but no getters in this class.
	 */
	private int appFlg;
	private int appFrom;
	private String ck256Md5;
	private long deadline;
	private int downloadFlg;
	private String downloadTxt;
	private long limit;
	private String parentPkg;
	private int score;
	private String scoreDes;
	private int totalActivateCode;
	private int surplusActivateCode;
	private String activateCode;
	private int typeLimit;
	private String wapTitle;
	private String wapUrl;
	private boolean privilege;
	private boolean recommendCpd;
	private boolean downloadRecom;
	private long downloadTaskId;
	private String followCnt;
	private int optFlg;
	private int rankText;
	private String recomUrl;
	private int rankTabId;
	private String groupName;
	private int cateId;
	private int tagId;
	private long subjectId;
	private String searchKeyWord;
	private String suggestHitDesc;
	private boolean isVideoUnder;
	private boolean downloadDetail;
	private String extraInnerInfo;
	private int extraType;
	private List<String> screenShotsWIFI;
	private List<String> thumbnailsWIFI;
	private List<VideoInfo> thumbnailsVideoUrl;
	private ArrayList<ActionInfo> activitesList;
	private String anXiaoZhi;
	private long anXiaoZhiDeadLine;
	private String anXiaoZhiTitle;
	private int anXiaoZhiType;
	private int appFollow;
	private String articleFrom;
	private SparseArray<BtnInfo> btnInfos;
	private TagInfo categoryTag;
	private long forumId;
	private String forumMoreUrl;
	private String forumName;
	private int grabState;
	private ArrayList<AreaItemInfo> innerScanList;
	private boolean innerScanMore;
	private String latestServerInfo;
	private String latestTestBeta;
	private String oneDescDetails;
	private String privacyLink;
	private String runLanguage;
	private String runSystem;
	private String serverId;
	private int serverState;
	private int tabPriority;
	private String weiXinUrl;
	/**
	 * Same field as getFavoritesTimeText. Writing either setter changes what both getters return.
	 */
	public String getAppPromulgateTime() {
		return appPromulgateTime;
	}
	public void setAppPromulgateTime(String appPromulgateTime) {
		this.appPromulgateTime = appPromulgateTime;
	}
	/**
	 * Alias of getBannerVideoInfo; both read topVideoInfo, which hasVideo also checks.
	 */
	public BannerVideoInfo getTopVideoInfo() {
		return topVideoInfo;
	}
	public void setTopVideoInfo(BannerVideoInfo topVideoInfo) {
		this.topVideoInfo = topVideoInfo;
	}
	public int getAppFlg() {
		return appFlg;
	}
	public void setAppFlg(int appFlg) {
		this.appFlg = appFlg;
	}
	public int getAppFrom() {
		return appFrom;
	}
	public void setAppFrom(int appFrom) {
		this.appFrom = appFrom;
	}
	public String getCk256Md5() {
		return ck256Md5;
	}
	public void setCk256Md5(String ck256Md5) {
		this.ck256Md5 = ck256Md5;
	}
	public long getDeadline() {
		return deadline;
	}
	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}
	public int getDownloadFlg() {
		return downloadFlg;
	}
	public void setDownloadFlg(int downloadFlg) {
		this.downloadFlg = downloadFlg;
	}
	public String getDownloadTxt() {
		return downloadTxt;
	}
	public void setDownloadTxt(String downloadTxt) {
		this.downloadTxt = downloadTxt;
	}
	public long getLimit() {
		return limit;
	}
	public void setLimit(long limit) {
		this.limit = limit;
	}
	public String getParentPkg() {
		return parentPkg;
	}
	public void setParentPkg(String parentPkg) {
		this.parentPkg = parentPkg;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getScoreDes() {
		return scoreDes;
	}
	public void setScoreDes(String scoreDes) {
		this.scoreDes = scoreDes;
	}
	public int getTotalActivateCode() {
		return totalActivateCode;
	}
	public void setTotalActivateCode(int totalActivateCode) {
		this.totalActivateCode = totalActivateCode;
	}
	public int getSurplusActivateCode() {
		return surplusActivateCode;
	}
	public void setSurplusActivateCode(int surplusActivateCode) {
		this.surplusActivateCode = surplusActivateCode;
	}
	public String getActivateCode() {
		return activateCode;
	}
	public void setActivateCode(String activateCode) {
		this.activateCode = activateCode;
	}
	public int getTypeLimit() {
		return typeLimit;
	}
	public void setTypeLimit(int typeLimit) {
		this.typeLimit = typeLimit;
	}
	public String getWapTitle() {
		return wapTitle;
	}
	public void setWapTitle(String wapTitle) {
		this.wapTitle = wapTitle;
	}
	public String getWapUrl() {
		return wapUrl;
	}
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
	/**
	 * Read through hasPrivilege rather than an is-prefixed getter; setPrivilege is its only
	 * writer.
	 */
	public boolean hasPrivilege() {
		return privilege;
	}
	public void setPrivilege(boolean privilege) {
		this.privilege = privilege;
	}
	public boolean isRecommendCpd() {
		return recommendCpd;
	}
	public void setRecommendCpd(boolean recommendCpd) {
		this.recommendCpd = recommendCpd;
	}
	public boolean isDownloadRecom() {
		return downloadRecom;
	}
	public void setDownloadRecom(boolean downloadRecom) {
		this.downloadRecom = downloadRecom;
	}
	/**
	 * downloadTaskId has a setter but no getter in this class.
	 */
	public void setDownloadTaskId(long downloadTaskId) {
		this.downloadTaskId = downloadTaskId;
	}
	public String getFollowCnt() {
		return followCnt;
	}
	public void setFollowCnt(String followCnt) {
		this.followCnt = followCnt;
	}
	public int getOptFlg() {
		return optFlg;
	}
	public void setOptFlg(int optFlg) {
		this.optFlg = optFlg;
	}
	public int getRankText() {
		return rankText;
	}
	public void setRankText(int rankText) {
		this.rankText = rankText;
	}
	public String getRecomUrl() {
		return recomUrl;
	}
	public void setRecomUrl(String recomUrl) {
		this.recomUrl = recomUrl;
	}
	public int getRankTabId() {
		return rankTabId;
	}
	public void setRankTabId(int rankTabId) {
		this.rankTabId = rankTabId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getCateId() {
		return cateId;
	}
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	public int getTagId() {
		return tagId;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	public long getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}
	public String getSearchKeyWord() {
		return searchKeyWord;
	}
	public void setSearchKeyWord(String searchKeyWord) {
		this.searchKeyWord = searchKeyWord;
	}
	public String getSuggestHitDesc() {
		return suggestHitDesc;
	}
	public void setSuggestHitDesc(String suggestHitDesc) {
		this.suggestHitDesc = suggestHitDesc;
	}
	public boolean isIsVideoUnder() {
		return isVideoUnder;
	}
	public void setIsVideoUnder(boolean isVideoUnder) {
		this.isVideoUnder = isVideoUnder;
	}
	public boolean isDownloadDetail() {
		return downloadDetail;
	}
	public void setDownloadDetail(boolean downloadDetail) {
		this.downloadDetail = downloadDetail;
	}
	public String getExtraInnerInfo() {
		return extraInnerInfo;
	}
	public void setExtraInnerInfo(String extraInnerInfo) {
		this.extraInnerInfo = extraInnerInfo;
	}
	public int getExtraType() {
		return extraType;
	}
	public void setExtraType(int extraType) {
		this.extraType = extraType;
	}
	public List<String> getScreenShotsWIFI() {
		return screenShotsWIFI;
	}
	public void setScreenShotsWIFI(List<String> screenShotsWIFI) {
		this.screenShotsWIFI = screenShotsWIFI;
	}
	public List<String> getThumbnailsWIFI() {
		return thumbnailsWIFI;
	}
	public void setThumbnailsWIFI(List<String> thumbnailsWIFI) {
		this.thumbnailsWIFI = thumbnailsWIFI;
	}
	public List<VideoInfo> getThumbnailsVideoUrl() {
		return thumbnailsVideoUrl;
	}
	public void setThumbnailsVideoUrl(List<VideoInfo> thumbnailsVideoUrl) {
		this.thumbnailsVideoUrl = thumbnailsVideoUrl;
	}
	public ArrayList<ActionInfo> getActivitesList() {
		return activitesList;
	}
	public void setActivitesList(ArrayList<ActionInfo> activitesList) {
		this.activitesList = activitesList;
	}
	public String getAnXiaoZhi() {
		return anXiaoZhi;
	}
	public void setAnXiaoZhi(String anXiaoZhi) {
		this.anXiaoZhi = anXiaoZhi;
	}
	public long getAnXiaoZhiDeadLine() {
		return anXiaoZhiDeadLine;
	}
	public void setAnXiaoZhiDeadLine(long anXiaoZhiDeadLine) {
		this.anXiaoZhiDeadLine = anXiaoZhiDeadLine;
	}
	public String getAnXiaoZhiTitle() {
		return anXiaoZhiTitle;
	}
	public void setAnXiaoZhiTitle(String anXiaoZhiTitle) {
		this.anXiaoZhiTitle = anXiaoZhiTitle;
	}
	public int getAnXiaoZhiType() {
		return anXiaoZhiType;
	}
	public void setAnXiaoZhiType(int anXiaoZhiType) {
		this.anXiaoZhiType = anXiaoZhiType;
	}
	public int getAppFollow() {
		return appFollow;
	}
	public void setAppFollow(int appFollow) {
		this.appFollow = appFollow;
	}
	public void setArticleFrom(String articleFrom) {
		this.articleFrom = articleFrom;
	}
	public SparseArray<BtnInfo> getBtnInfos() {
		return btnInfos;
	}
	public void setBtnInfos(SparseArray<BtnInfo> btnInfos) {
		this.btnInfos = btnInfos;
	}
	public TagInfo getCategoryTag() {
		return categoryTag;
	}
	public void setCategoryTag(TagInfo categoryTag) {
		this.categoryTag = categoryTag;
	}
	public long getForumId() {
		return forumId;
	}
	public void setForumId(long forumId) {
		this.forumId = forumId;
	}
	public String getForumMoreUrl() {
		return forumMoreUrl;
	}
	public void setForumMoreUrl(String forumMoreUrl) {
		this.forumMoreUrl = forumMoreUrl;
	}
	public String getForumName() {
		return forumName;
	}
	public void setForumName(String forumName) {
		this.forumName = forumName;
	}
	public void setGrabState(int grabState) {
		this.grabState = grabState;
	}
	/**
	 * Reads grabState, which setGrabState writes. The getter name differs from the setter name.
	 */
	public int getGrabObtainState() {
		return grabState;
	}
	/**
	 * innerScanList and innerScanMore have setters only; nothing in this class reads them.
	 */
	public void setInnerScanList(ArrayList<AreaItemInfo> innerScanList) {
		this.innerScanList = innerScanList;
	}
	public void setInnerScanMore(boolean innerScanMore) {
		this.innerScanMore = innerScanMore;
	}
	public String getLatestServerInfo() {
		return latestServerInfo;
	}
	public void setLatestServerInfo(String latestServerInfo) {
		this.latestServerInfo = latestServerInfo;
	}
	public String getLatestTestBeta() {
		return latestTestBeta;
	}
	public void setLatestTestBeta(String latestTestBeta) {
		this.latestTestBeta = latestTestBeta;
	}
	public String getOneDescDetails() {
		return oneDescDetails;
	}
	public void setOneDescDetails(String oneDescDetails) {
		this.oneDescDetails = oneDescDetails;
	}
	public String getPrivacyLink() {
		return privacyLink;
	}
	public void setPrivacyLink(String privacyLink) {
		this.privacyLink = privacyLink;
	}
	public String getRunLanguage() {
		return runLanguage;
	}
	public void setRunLanguage(String runLanguage) {
		this.runLanguage = runLanguage;
	}
	public String getRunSystem() {
		return runSystem;
	}
	public void setRunSystem(String runSystem) {
		this.runSystem = runSystem;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public int getServerState() {
		return serverState;
	}
	public void setServerState(int serverState) {
		this.serverState = serverState;
	}
	/**
	 * tabPriority is write-only in this class.
	 */
	public void setTabPriority(int tabPriority) {
		this.tabPriority = tabPriority;
	}
	public String getWeiXinUrl() {
		return weiXinUrl;
	}
	public void setWeiXinUrl(String weiXinUrl) {
		this.weiXinUrl = weiXinUrl;
	}
	/**
	 * Stored as an int. The boolean setter maps true to 1 and false to 0, while the int setter
	 * stores any value.
	 */
	private int installRecommend;
	public void setInstallRecommend(int installRecommend) {
		this.installRecommend = installRecommend;
	}
	public boolean isInstallRecommend() {
		// Only exactly 1 counts as recommended, so setInstallRecommend(2) reads back as false.
		return installRecommend == 1;
	}
	/**
	 * Another alias of aid, alongside getAid, getId and getAppId.
	 */
	public long getAppid() {
		return aid;
	}
	private String mPushInfo;
	private long mBindAid;
	private int mBindType;
	private boolean mAutoDownload;
	private boolean mSilentInstallAftDown;
	private boolean mVisibleDownAftDown;
	private String mCooperation;
	private int mPartnerId;
	public String getPushInfo() {
		return mPushInfo;
	}
	public void setPushInfo(String pushInfo) {
		this.mPushInfo = pushInfo;
	}
	/**
	 * Both postback accessors delegate to getPostbackUrls and setPostbackUrls from BaseAppInfo;
	 * this class holds no postback field of its own.
	 */
	public JSONArray getPostback() {
		return getPostbackUrls();
	}
	public void setPostback(JSONArray postback) {
		setPostbackUrls(postback);
	}
	public long getBindAid() {
		return mBindAid;
	}
	public void setBindAid(long bindAid) {
		this.mBindAid = bindAid;
	}
	public int getBindType() {
		return mBindType;
	}
	public void setBindType(int bindType) {
		this.mBindType = bindType;
	}
	public boolean isAutoDownload() {
		return mAutoDownload;
	}
	public void setAutoDownload(boolean autoDownload) {
		this.mAutoDownload = autoDownload;
	}
	public boolean isSilentInstallAftDown() {
		return mSilentInstallAftDown;
	}
	public void setSilentInstallAftDown(boolean silentInstallAftDown) {
		this.mSilentInstallAftDown = silentInstallAftDown;
	}
	public boolean isVisibleDownAftDown() {
		return mVisibleDownAftDown;
	}
	public void setVisibleDownAftDown(boolean visibleDownAftDown) {
		this.mVisibleDownAftDown = visibleDownAftDown;
	}
	public String getCooperation() {
		return mCooperation;
	}
	public void setCooperation(String cooperation) {
		this.mCooperation = cooperation;
	}
	public int getPartnerId() {
		return mPartnerId;
	}
	public void setPartnerId(int partnerId) {
		this.mPartnerId = partnerId;
	}
	/**
	 * Overload that takes raw JSON. It goes through setLibsFromJson, so a null array yields an
	 * empty list, whereas setLibs(List) stores whatever it is given, null included.
	 */
	public void setLibs(JSONArray libs) {
		setLibsFromJson(libs);
	}
	/**
	 * Overload that parses half-star units through setAppStarsFromString; the float overload
	 * stores its value unchanged.
	 */
	public void setAppStars(String appStars) {
		setAppStarsFromString(appStars);
	}
	/**
	 * Keeps the int encoding used by isInstallRecommend: true becomes 1, false becomes 0.
	 */
	public void setInstallRecommend(boolean installRecommend) {
		this.installRecommend = installRecommend ? 1 : 0;
	}

	/**
	 * mExtraDescription, mSourceType, mSourceId, mDetailUrl, mTrackId and mTrackExtra are all
	 * parceled; mMetaData travels only as a cache index.
	 */
	private String mExtraDescription;
	private int mSourceType;
	private int mSourceId;
	private String mDetailUrl;
	private String mTrackId;
	private String mTrackExtra;
	private JSONArray mMetaData;
	/**
	 * Forwards to setCategory, so category and base category are one value here.
	 */
	public void setBaseCategory(String category) {
		setCategory(category);
	}
	public long getSize() {
		return fileSize;
	}
	/**
	 * Goes through the inherited setFileSize instead of writing fileSize directly the way
	 * setAppSize does.
	 */
	public void setSize(long size) {
		setFileSize(size);
	}
	public String getVersionName() {
		return mVersionName;
	}
	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}
	public void setExtraDescription(String extraDescription) {
		this.mExtraDescription = extraDescription;
	}
	public void setSourceType(int sourceType) {
		this.mSourceType = sourceType;
	}
	public void setSourceId(int sourceId) {
		this.mSourceId = sourceId;
	}
	public void setPrivacyFlag(int privacyFlag) {
		this.mPrivacyFlag = privacyFlag;
	}
	public String getDetailUrl() {
		return mDetailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.mDetailUrl = detailUrl;
	}
	/**
	 * Sets the icon and download URLs where given (null keeps the current one) and the detail URL.
	 */
	public void setUrls(String iconUrl, String downloadUrl, String detailUrl) {
		if (iconUrl != null) {
			setIconUrl(iconUrl);
		}
		if (downloadUrl != null) {
			setDownloadUrl(downloadUrl);
		}
		// The detail URL is always assigned, even when null, unlike the icon and download URLs
		// above.
		this.mDetailUrl = detailUrl;
	}
	public String getTrackId() {
		return mTrackId;
	}
	public void setTrackId(String trackId) {
		this.mTrackId = trackId;
	}
	public void setTrackExtra(String trackExtra) {
		this.mTrackExtra = trackExtra;
	}
	public JSONArray getMetaData() {
		return mMetaData;
	}
	public void setMetaData(JSONArray metaData) {
		// Stored as given. writeToParcel turns it into a string through toString and caches it in
		// MarketBaseActivity.
		this.mMetaData = metaData;
	}

	// Fields copied one for one into RecentGameInfo.copyFromApp.
	private int mActivityCount;
	private String mActivityUrl;
	private int mAdFlag;
	private String mAdId;
	private int mAdType;
	private String mApkMd5;
	private String mBannerUrl;
	private String mBannerTitle;
	private String mBaseMd5;
	private int mCategoryId;
	private String mCategoryName;
	private String mChannelId;
	private String mClickUrl;
	private int mDataSource;
	private String mDeepLink;
	private String mForumUrl;
	private int mGiftCount;
	private String mGiftUrl;
	private String mImpressionUrl;
	private long mIncrementalSize;
	private int mInstallType;
	private String mJumpUrl;
	private String mLabel;
	private String mLanguage;
	private int mListIndex;
	private String mLocalPath;
	private String mMarketUrl;
	private int mMinSdkVersion;
	private int mParentCategoryId;
	private String mPatchMd5;
	private String mPatchUrl;
	private int mPayType;
	private float mPrice;
	private int mPromoFlag;
	private String mPromotionText;
	private String mPublishTime;
	private int mRanking;
	private int mRating;
	private String mRecommendReason;
	private String mReleaseDate;
	private int mReportFlag;
	private int mSafety;
	private int mServerVersionCode;
	private String mShareUrl;
	private String mShortDescription;
	private String mSource;
	private int mStars;
	private int mStatus;
	private String mStrategyUrl;
	private String mSubTitle;
	private List<String> mTags;
	private String mTrackingUrl;
	private String mUpdateDescription;
	private String mVendor;
	private String mVideoUrl;
	public int getActivityCount() {
		return mActivityCount;
	}
	public void setActivityCount(int activityCount) {
		this.mActivityCount = activityCount;
	}
	public String getActivityUrl() {
		return mActivityUrl;
	}
	public void setActivityUrl(String activityUrl) {
		this.mActivityUrl = activityUrl;
	}
	public int getAdFlag() {
		return mAdFlag;
	}
	public void setAdFlag(int adFlag) {
		this.mAdFlag = adFlag;
	}
	public String getAdId() {
		return mAdId;
	}
	public void setAdId(String adId) {
		this.mAdId = adId;
	}
	public int getAdType() {
		return mAdType;
	}
	public void setAdType(int adType) {
		this.mAdType = adType;
	}
	public String getApkMd5() {
		return mApkMd5;
	}
	public void setApkMd5(String apkMd5) {
		this.mApkMd5 = apkMd5;
	}
	public String getBannerUrl() {
		return mBannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		this.mBannerUrl = bannerUrl;
	}
	public String getBannerTitle() {
		return mBannerTitle;
	}
	public String getBaseMd5() {
		return mBaseMd5;
	}
	public void setBaseMd5(String baseMd5) {
		this.mBaseMd5 = baseMd5;
	}
	public int getCategoryId() {
		return mCategoryId;
	}
	public void setCategoryId(int categoryId) {
		this.mCategoryId = categoryId;
	}
	public String getCategoryName() {
		return mCategoryName;
	}
	public void setCategoryName(String categoryName) {
		this.mCategoryName = categoryName;
	}
	public String getChannelId() {
		return mChannelId;
	}
	public void setChannelId(String channelId) {
		this.mChannelId = channelId;
	}
	public String getClickUrl() {
		return mClickUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.mClickUrl = clickUrl;
	}
	public int getDataSource() {
		return mDataSource;
	}
	public void setDataSource(int dataSource) {
		this.mDataSource = dataSource;
	}
	public String getDeepLink() {
		return mDeepLink;
	}
	public void setDeepLink(String deepLink) {
		this.mDeepLink = deepLink;
	}
	/** The download number under the name some lists read it by. */
	public String getDownloadCount() {
		return downloadNumber;
	}
	public void setDownloadCount(String downloadCount) {
		// Writes the same field as setDownloadNumber, so the two setters overwrite each other.
		this.downloadNumber = downloadCount;
	}
	public String getForumUrl() {
		return mForumUrl;
	}
	public void setForumUrl(String forumUrl) {
		this.mForumUrl = forumUrl;
	}
	public int getGiftCount() {
		return mGiftCount;
	}
	public void setGiftCount(int giftCount) {
		this.mGiftCount = giftCount;
	}
	public String getGiftUrl() {
		return mGiftUrl;
	}
	public void setGiftUrl(String giftUrl) {
		this.mGiftUrl = giftUrl;
	}
	public String getImpressionUrl() {
		return mImpressionUrl;
	}
	public void setImpressionUrl(String impressionUrl) {
		this.mImpressionUrl = impressionUrl;
	}
	public long getIncrementalSize() {
		return mIncrementalSize;
	}
	public void setIncrementalSize(long incrementalSize) {
		this.mIncrementalSize = incrementalSize;
	}
	public int getInstallType() {
		return mInstallType;
	}
	public void setInstallType(int installType) {
		this.mInstallType = installType;
	}
	public String getJumpUrl() {
		return mJumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.mJumpUrl = jumpUrl;
	}
	public String getLabel() {
		return mLabel;
	}
	public void setLabel(String label) {
		this.mLabel = label;
	}
	public String getLanguage() {
		return mLanguage;
	}
	public void setLanguage(String language) {
		this.mLanguage = language;
	}
	public int getListIndex() {
		return mListIndex;
	}
	public void setListIndex(int listIndex) {
		this.mListIndex = listIndex;
	}
	public String getLocalPath() {
		return mLocalPath;
	}
	public void setLocalPath(String localPath) {
		this.mLocalPath = localPath;
	}
	public String getMarketUrl() {
		return mMarketUrl;
	}
	public void setMarketUrl(String marketUrl) {
		this.mMarketUrl = marketUrl;
	}
	public int getMinSdkVersion() {
		return mMinSdkVersion;
	}
	public void setMinSdkVersion(int minSdkVersion) {
		this.mMinSdkVersion = minSdkVersion;
	}
	public int getParentCategoryId() {
		return mParentCategoryId;
	}
	public void setParentCategoryId(int parentCategoryId) {
		this.mParentCategoryId = parentCategoryId;
	}
	public String getPatchMd5() {
		return mPatchMd5;
	}
	public void setPatchMd5(String patchMd5) {
		this.mPatchMd5 = patchMd5;
	}
	public String getPatchUrl() {
		return mPatchUrl;
	}
	public void setPatchUrl(String patchUrl) {
		this.mPatchUrl = patchUrl;
	}
	public int getPayType() {
		return mPayType;
	}
	public void setPayType(int payType) {
		this.mPayType = payType;
	}
	public float getPrice() {
		return mPrice;
	}
	public void setPrice(float price) {
		this.mPrice = price;
	}
	public int getPromoFlag() {
		return mPromoFlag;
	}
	public void setPromoFlag(int promoFlag) {
		this.mPromoFlag = promoFlag;
	}
	public String getPromotionText() {
		return mPromotionText;
	}
	public void setPromotionText(String promotionText) {
		this.mPromotionText = promotionText;
	}
	public String getPublishTime() {
		return mPublishTime;
	}
	public void setPublishTime(String publishTime) {
		this.mPublishTime = publishTime;
	}
	public int getRanking() {
		return mRanking;
	}
	public void setRanking(int ranking) {
		this.mRanking = ranking;
	}
	public int getRating() {
		return mRating;
	}
	public void setRating(int rating) {
		this.mRating = rating;
	}
	public String getRecommendReason() {
		return mRecommendReason;
	}
	public void setRecommendReason(String recommendReason) {
		this.mRecommendReason = recommendReason;
	}
	public String getReleaseDate() {
		return mReleaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		this.mReleaseDate = releaseDate;
	}
	public int getReportFlag() {
		return mReportFlag;
	}
	public void setReportFlag(int reportFlag) {
		this.mReportFlag = reportFlag;
	}
	public int getSafety() {
		return mSafety;
	}
	public void setSafety(int safety) {
		this.mSafety = safety;
	}
	public int getServerVersionCode() {
		return mServerVersionCode;
	}
	public void setServerVersionCode(int serverVersionCode) {
		this.mServerVersionCode = serverVersionCode;
	}
	public String getShareUrl() {
		return mShareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.mShareUrl = shareUrl;
	}
	public String getShortDescription() {
		return mShortDescription;
	}
	public void setShortDescription(String shortDescription) {
		this.mShortDescription = shortDescription;
	}
	public String getSource() {
		return mSource;
	}
	public void setSource(String source) {
		this.mSource = source;
	}
	public int getStars() {
		return mStars;
	}
	public void setStars(int stars) {
		this.mStars = stars;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int status) {
		this.mStatus = status;
	}
	public String getStrategyUrl() {
		return mStrategyUrl;
	}
	public void setStrategyUrl(String strategyUrl) {
		this.mStrategyUrl = strategyUrl;
	}
	public String getSubTitle() {
		return mSubTitle;
	}
	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
	}
	public List<String> getTags() {
		return mTags;
	}
	public void setTags(List<String> tags) {
		this.mTags = tags;
	}
	public String getTrackingUrl() {
		return mTrackingUrl;
	}
	public void setTrackingUrl(String trackingUrl) {
		this.mTrackingUrl = trackingUrl;
	}
	public String getUpdateDescription() {
		return mUpdateDescription;
	}
	public void setUpdateDescription(String updateDescription) {
		this.mUpdateDescription = updateDescription;
	}
	public String getVendor() {
		return mVendor;
	}
	public void setVendor(String vendor) {
		this.mVendor = vendor;
	}
	public String getVideoUrl() {
		return mVideoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.mVideoUrl = videoUrl;
	}

	// Fields copied into FavoritesInfo and FollowsInfo.
	private String mSerialId;
	private String mModule;
	private String mFileUrl;
	private int mExtraFlags;
	private int mExtraState;
	private int mBadgeType;
	private String mBadgeText;
	private String mExtraText;
	private String mFavoriteState;
	/**
	 * Alias of getAid.
	 */
	public long getAppId() {
		return aid;
	}
	/**
	 * Writes aid just as setAid and setId do.
	 */
	public void setAppId(long appId) {
		this.aid = appId;
	}
	public void setFavoriteState(String favoriteState) {
		this.mFavoriteState = favoriteState;
	}
	public String getSerialId() {
		return mSerialId;
	}
	public void setSerialId(String serialId) {
		this.mSerialId = serialId;
	}
	public String getModule() {
		return mModule;
	}
	public void setModule(String module) {
		this.mModule = module;
	}
	public String getFileUrl() {
		return mFileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.mFileUrl = fileUrl;
	}
	// An app's key, by which favourites are told apart, is its package name.
	public String getAppKey() {
		return getPackageName();
	}
	/**
	 * Writes the package name through setPackageName, so it also changes what getPkgName returns
	 * and what equals compares.
	 */
	public void setAppKey(String appKey) {
		setPackageName(appKey);
	}
	public int getExtraFlags() {
		return mExtraFlags;
	}
	public void setExtraFlags(int extraFlags) {
		this.mExtraFlags = extraFlags;
	}
	public int getExtraState() {
		return mExtraState;
	}
	public void setExtraState(int extraState) {
		this.mExtraState = extraState;
	}
	public int getBadgeType() {
		return mBadgeType;
	}
	public void setBadgeType(int badgeType) {
		this.mBadgeType = badgeType;
	}
	public String getBadgeText() {
		return mBadgeText;
	}
	public void setBadgeText(String badgeText) {
		this.mBadgeText = badgeText;
	}
	public String getExtraText() {
		return mExtraText;
	}
	public void setExtraText(String extraText) {
		this.mExtraText = extraText;
	}
	// Comment-side values of the app, copied into a new AppCommentInfo draft.
	private volatile List<? extends AppCommentReplyInfo> mReplies;
	/**
	 * mReplies, mCreateTime, mNickname, mVisibility and mUserLevel are not parceled. mReplies and
	 * mNickname have getters but no setters in this class.
	 */
	private long mCreateTime;
	private String mNickname;
	/**
	 * Defaults to 1, so getVisibility reports 1 until something in this class's scope changes it.
	 */
	private int mVisibility = 1;
	private int mUserLevel;
	// Not getReplies: MultiForumAppInfo already uses that name for its reply count.
	public List<? extends AppCommentReplyInfo> getCommentReplies() {
		return mReplies;
	}
	public long getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(long createTime) {
		this.mCreateTime = createTime;
	}
	public String getNickname() {
		return mNickname;
	}
	public int getVisibility() {
		return mVisibility;
	}
	public int getUserLevel() {
		return mUserLevel;
	}
	/**
	 * The package size as display text; empty while the size is unknown, so callers can fall back
	 * to their own text.
	 */
	public String getSizeText() {
		// Returns formatted text only for a positive fileSize. With fileSize 0 or negative it
		// returns "", which lets the caller choose its own text.
		return fileSize > 0 ? FormatUtils.formatSize(fileSize) : "";
	}
	/**
	 * These advertising fields have setters but no getters in this class, and none of them is
	 * parceled.
	 */
	private int adsUrlType;
	private long eid;
	private boolean actionFlag;
	private String sourceUrl;
	private String actionUrl;
	private int from;
	private String adsTag;
	public void setAdsUrlType(int adsUrlType) {
		this.adsUrlType = adsUrlType;
	}
	public void setEid(long eid) {
		this.eid = eid;
	}
	public void setActionFlag(boolean actionFlag) {
		this.actionFlag = actionFlag;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public void setAdsTag(String adsTag) {
		this.adsTag = adsTag;
	}
	/**
	 * centerInfoDesc, centerInfoDescColor, downloadFlag and markType are write-only here.
	 */
	private String centerInfoDesc;
	private int centerInfoDescColor;
	private int downloadFlag;
	private int markType;
	public void setCenterInfoDesc(String centerInfoDesc) {
		this.centerInfoDesc = centerInfoDesc;
	}
	public void setCenterInfoDescColor(int centerInfoDescColor) {
		this.centerInfoDescColor = centerInfoDescColor;
	}
	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}
	public void setMarkType(int markType) {
		this.markType = markType;
	}
	private int thirdPartyFlag;
	private int stateCode;
	private int installedFlag;
	/**
	 * Defaults to true, so an app counts as available until setAvailable(false) is called; no
	 * getter reads it in this class.
	 */
	private boolean available = true;
	private long sinceTime;
	private String srcTag;
	/**
	 * A raw List, so setCategories accepts any element type without a compile-time check.
	 */
	private List categories;
	private String shareImgUrl;
	public int getThirdPartyFlag() {
		return thirdPartyFlag;
	}
	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}
	public int getInstalledFlag() {
		return installedFlag;
	}
	public void setInstalledFlag(int installedFlag) {
		this.installedFlag = installedFlag;
	}
	public void setAvailable(boolean available) {
		this.available = available;
	}
	public void setSinceTime(long sinceTime) {
		this.sinceTime = sinceTime;
	}
	public void setSrcTag(String srcTag) {
		this.srcTag = srcTag;
	}
	public void setCategories(List categories) {
		this.categories = categories;
	}
	/**
	 * shareImgUrl has a getter but no setter in this class, so it stays null unless set from
	 * elsewhere within the class.
	 */
	public String getShareImgUrl() {
		return shareImgUrl;
	}
	private boolean silent;
	/**
	 * silent is write-only in this class and is not parceled.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** The battle platform's names: setId the app id, setName its name, setType where its download comes from. */
	public void setId(long id) {
		// Forwards to setAid, so it changes the id returned by getAid, getId, getAppid and
		// getAppId.
		setAid(id);
	}

	public void setName(String name) {
		// Forwards to setAppName from BaseAppInfo.
		setAppName(name);
	}

	public void setType(int type) {
		// Forwards to setSourceType, so the value becomes mSourceType, which is written to the
		// parcel.
		setSourceType(type);
	}
}
