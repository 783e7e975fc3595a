/*
 * Parses the app-detail JSON response into a caller-supplied AppInfo and AppDetailExtraInfo, as an
 * abstract JSONProtocol subclass. onParseResponse reads flat keys with org.json opt calls and
 * turns positional JSON arrays into model lists such as screenshots, permissions, activities,
 * articles, gifts, tags and buttons. The order matters, because gift entries copy fields already
 * filled on the AppInfo. Along the way it pushes related keywords to SearchManager and may notify
 * TaskCenterManager. When activation codes are present, it turns caching off for this instance and
 * deletes the cached file.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.util.SparseArray;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.SearchManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.model.AppPermissionInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.BtnInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情接口.
 * 
 */
public abstract class AppDetailProtocol extends JSONProtocol {
    protected static final String ICON_GIF = "SOFT_ICON_GIF";
    
    /**
     * Public response keys: ID sets the app id only when it is non-zero, and
     * SOFT_DETAIL_ACT_MASTER_TIME feeds the task-center notification, falling back to -1 when
     * absent.
     */
    public static final String ID = "ID";
    public static final String SOFT_DETAIL_ACT_MASTER_TIME = "SOFT_DETAIL_ACT_MASTER_TIME";
    private static final String SOFT_VERSION_CODE = "SOFT_VERSION_CODE";
    // Banner视频
    private static final String TOP_VIDEO = "TOP_VIDEO";
    // 下载任务ID
    private static final String DOWNLOAD_TID = "DOWNLOAD_TID";
    /**
     * Private keys for flat response fields, each read once in onParseResponse with an opt call,
     * so an absent key yields that call's default (empty string, 0 or false) rather than an
     * exception.
     */
    private static final String SOFT_VERSION = "SOFT_VERSION";
    private static final String SOFT_DESCRIBE = "SOFT_DESCRIBE";
    private static final String SOFT_ICON_URL = "SOFT_ICON_URL";
    private static final String SOFT_SCREENSHOT_URL = "SOFT_SCREENSHOT_URL";
    private static final String SOFT_SCREENSHOT_THUMBNAIL_URL = "SOFT_SCREENSHOT_THUMBNAIL_URL";
    private static final String SOFT_SCREENSHOT_THUMBNAIL_FORMAT = "SOFT_SCREENSHOT_THUMBNAIL_FORMAT";
    private static final String SOFT_SCREENSHOT_THUMBNAIL_WIFI_URL = "SOFT_SCREENSHOT_THUMBNAIL_WIFI_URL";
    private static final String SOFT_PROMULGATE_TIME = "SOFT_PROMULGATE_TIME";
    private static final String SOFT_SIZE = "SOFT_SIZE";
    private static final String SOFT_RUN_SYSTEM = "SOFT_RUN_SYSTEM";
    private static final String SOFT_RUN_LANGUAGE = "SOFT_RUN_LANGUAGE";
    private static final String SOFT_ARTICLE_FROM = "SOFT_ARTICLE_FROM";
    private static final String COMMENT_COUNT = "COMMENT_COUNT";
    private static final String CORNER_ICON = "CORNER_ICON";
    private static final String SOFT_SCREENSHOT_WIFI_URL = "SOFT_SCREENSHOT_WIFI_URL";
    private static final String SOFT_TYPE_LIMIT = "SOFT_TYPE_LIMIT";
    private static final String SOFT_LIMIT = "SOFT_LIMIT";
    private static final String UPDATE_DES = "UPDATE_DES";
    private static final String OTHER_APP_COUNT = "OTHER_APP_COUNT";
    private static final String REQ_LIB = "REQ_LIB";
    private static final String PERMISSION_LIST = "PERMISSION_LIST";
    private static final String IS_DISPLAY_AD = "IS_DISPLAY_AD";
    private static final String DISPLAY_AD_LOCATION = "DISPLAY_AD_LOCATION";
    private static final String PRODUCT_STATUS = "PRODUCT_STATUS";
    private static final String APP_TYPE = "APP_TYPE";
    private static final String OFFICIAL = "OFFICIAL_STATUS";
    private static final String SOFT_SCORE = "SOFT_SCORE";
    private static final String BRIEF_DESCRIPTION = "BRIEF_DESCRIPTION";
    private static final String ONE_DESC_DETAILS = "SOFT_ONE_DESCRIBE";
    private static final String EBOOK_CATEGORY_NAME = "EBOOK_CATEGORY_NAME";
    private static final String EBOOK_CHARGE = "EBOOK_CHARGE";
    private static final String EBOOK_CHARGE_TEXT = "EBOOK_CHARGE_TEXT";
    private static final String OSAE_INFO = "OSAE_INFO";

    private static final String ACTIVITY_INFO = "ACTIVITY_INFO";

    private static final String NEWS_INFO = "NEWS_INFO";
    private static final String FORUM_INFO_LIST = "FORUM_INFO_LIST";
    private static final String FORUM_INFO = "FORUM_INFO";
    private static final String TAGS_INFO = "TAGS_INFO";
    private static final String CATEGORY_TAG_INFO = "SUBNAME";
    private static final String SUPPORT_SDK = "SUP_SDK";
    private static final String WEIXIN_SHARE_ICON_URL = "WEIXIN_SHARE_ICON_URL";
    private static final String RELATED_KEYWORDS = "RELATED_KEYWORDS";
    private static final String DETAIL_THEME = "DETAIL_THEME";
    private static final String HEAD_BLOCK_NAME = "HEAD_BLOCK_NAME";
    private static final String DETAIL_TOP_CTL = "DETAIL_TOP_CTL";

    /**
     * The key is spelled with this mixed case, and JSON keys are case-sensitive, so it must match
     * the response exactly.
     */
    private static final String RAIDER_INFO = "Raider_INFO";

    // 礼包信息
    private static final String GIFT_INFO = "GIFT_INFO";

    // 礼包更新时间戳
    public static final String GIFT_TIME_STAMP = "GIFT_TIME_STAMP";

    // 隐私政策链接
    public static final String PRIVACY_LINK = "PRIVACY_LINK";

    private static final String ANXIAOZHI_TYPE = "ANXIAOZHI_TYPE";

    private static final String ANXIAOZHI_TITLE = "ANXIAOZHI_TITLE";

    private static final String ANXIAOZHI_DEADLINE = "ANXIAOZHI_DEADLINE";

    // 当前APP是否带有红色下载按钮
    private static final String SKP_RED = "SKP_RED";

    private static final String ANXIAOZHI_DES = "ANXIAOZHI_DES";

    // 应用的256 MD5值
    private static final String FIELD_256_MD5 = "256_MD5";

    private static final String GRAB_STATE = "GRAB_STATE";

    // 激活码总量
    private static final String TOTAL_ACTIVATE_CODE = "TOTAL_ACTIVATE_CODE";

    // 激活码剩余量
    private static final String SURPLUS_ACTIVATE_CODE = "SURPLUS_ACTIVATE_CODE";

    // 区服ID
    private static final String SERVER_ID = "SERVER_ID";

    // 区服当前状态
    private static final String SERVER_STATE = "SERVER_STATE";

    // 激活码
    private static final String ACTIVATE_CODE = "ACTIVATE_CODE";

    // 父应用包名
    private static final String PARENT_PKG_NAME = "PARENT_PKG_NAME";

    // 游戏论坛ID
    private static final String FORUM_ID = "FORUM_ID";

    // 游戏论坛名字
    private static final String FORUM_NAME = "FORUM_NAME";

    private static final String BTN_TXT_IMG = "BTN_TXT_IMG";

    private static final String LATEST_TEST_BETA = "LATEST_TEST_BETA";

    private static final String LATEST_SERVER_INFO = "LATEST_SERVER_INFO";

    // 应用是不是被关注
    private static final String APP_FOLLOW = "APP_FOLLOW";

    private static final String APP_SCAN_CONTENT = "APP_SCAN_CONTENT";

    private static final String EXTRA_INFO = "EXTRA_INFO";

    private static final String CUSTOMER_CONTACT = "CUSTOMER_CONTACT";

    private static final String APP_NEW_DESCRIPTION = "APP_NEW_DESCRIPTION";
    
    private static final String TAB_PRIORITY = "TAB_PRIORITY";
    
    /**
     * Protected keys for subclasses; onParseResponse does not read them.
     */
    protected static final String FROM = "FROM";
    protected static final String EXTRA_ID = "EXTRA_ID";

    // 普通来源
    public static final int FROM_DEFAULT = 0;
    // 从消息订阅传来的 来源
    public static final int FROM_MSG_SUBSCRIBE = 1;

    /**
     * Default value paired with the EXTRA_ID key, as FROM_DEFAULT is for FROM.
     */
    public static final int EXTRA_ID_DEFAULT = 0;

    /**
     * Per-instance cache switch returned by isCacheEnabled; it starts true and is only ever set to
     * false, by onParseResponse when the response reports activation codes, so once off it stays
     * off for this object.
     */
    private boolean isCacheEnable = true;

    public AppDetailProtocol(Context context, String key) {
        super(context, key);
    }

    public AppDetailProtocol(Context context) {
        super(context);
    }

    /**
     * Reads the instance flag instead of a constant, so a response carrying activation codes
     * switches caching off for every later request made through this same object.
     */
    @Override
    protected boolean isCacheEnabled() {
        return isCacheEnable;
    }

    /**
     * Fills results[0] as AppInfo and results[1] as AppDetailExtraInfo in place, so the caller
     * must pass those two types at those indexes or the casts fail; the return value is always the
     * incoming resultCode. Scalar fields are overwritten with defaults when their key is missing,
     * while most list fields are only set when their array is present, leaving any earlier value
     * in place.
     */
    @Override
    protected int onParseResponse(int resultCode, JSONObject jsonObj,
            Object[] results) throws JSONException {
        AppInfo appInfo = (AppInfo)results[0];
        AppDetailExtraInfo appDetailExtraInfo = (AppDetailExtraInfo)results[1];

        // A missing or zero ID keeps the aid already on appInfo, so an id the caller filled in
        // beforehand is not lost.
        long id = jsonObj.optLong(ID, 0);
        if (id != 0) {
            appInfo.setAid(id);
        }
        appInfo.setReqAppInfo(0);
        appInfo.setAnXiaoZhi(jsonObj.optString(ANXIAOZHI_DES));
        appInfo.setAnXiaoZhiType(jsonObj.optInt(ANXIAOZHI_TYPE));
        appInfo.setAnXiaoZhiTitle(jsonObj.optString(ANXIAOZHI_TITLE));
        // The value is multiplied by 1000 as a long, so 1700 becomes 1700000, and a missing key
        // gives 0.
        appInfo.setAnXiaoZhiDeadLine(jsonObj.optLong(ANXIAOZHI_DEADLINE) * 1000l);
        appInfo.setAppPromulgateTime(jsonObj.optString(SOFT_PROMULGATE_TIME));
        appInfo.setAppVersionName(jsonObj.optString(SOFT_VERSION));
        appInfo.setRunSystem(jsonObj.optString(SOFT_RUN_SYSTEM));
        appInfo.setRunLanguage(jsonObj.optString(SOFT_RUN_LANGUAGE));
        appInfo.setArticleFrom(jsonObj.optString(SOFT_ARTICLE_FROM));
        appInfo.setAppSize(jsonObj.optLong(SOFT_SIZE));
        appInfo.setDescription(jsonObj.optString(SOFT_DESCRIBE));
        appInfo.setIconRawUrl(jsonObj.optString(SOFT_ICON_URL));
        appInfo.setPrivacyLink(jsonObj.optString(PRIVACY_LINK));

        // Each screenshot list is built only when its array exists; a null or non-array value
        // leaves the previous list on appInfo untouched, and optString turns a missing element
        // into an empty string.
        JSONArray screenshotsJsonArray = jsonObj
                .optJSONArray(SOFT_SCREENSHOT_URL);
        if (screenshotsJsonArray != null) {
            int screenshotCount = screenshotsJsonArray.length();
            List<String> screenshots = new ArrayList<String>();
            for (int j = 0; j < screenshotCount; j++) {
                screenshots.add(screenshotsJsonArray.optString(j));
            }
            appInfo.setScreenshots(screenshots);
        }

        JSONArray screenshotsWifiJsonArray = jsonObj
                .optJSONArray(SOFT_SCREENSHOT_WIFI_URL);
        if (screenshotsWifiJsonArray != null) {
            int screenshotCount = screenshotsWifiJsonArray.length();
            List<String> screenshots = new ArrayList<String>();
            for (int j = 0; j < screenshotCount; j++) {
                screenshots.add(screenshotsWifiJsonArray.optString(j));
            }
            appInfo.setScreenShotsWIFI(screenshots);
        }
        JSONArray screenshotsThumbnailVideoJsonArray = jsonObj
                .optJSONArray(SOFT_SCREENSHOT_THUMBNAIL_FORMAT);
        // Each entry must itself be an array laid out as url, title, orientation and video id;
        // entries that are not arrays are skipped, so the result can be shorter than the JSON
        // array.
        if (screenshotsThumbnailVideoJsonArray != null) {
            int screenshotCount = screenshotsThumbnailVideoJsonArray
                    .length();
            List<VideoInfo> screenshots = new ArrayList<VideoInfo>();
            for (int j = 0; j < screenshotCount; j++) {
                JSONArray videoArray = screenshotsThumbnailVideoJsonArray
                        .optJSONArray(j);
                if (videoArray != null) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setUrl(videoArray.optString(0));
                    videoInfo.setTitle(videoArray.optString(1));
                    videoInfo.setOrientation(videoArray.optInt(2));
                    videoInfo.setmVideoId(videoArray.optString(3));
                    screenshots.add(videoInfo);
                }
            }
            appInfo.setThumbnailsVideoUrl(screenshots);
        }

        // 缩略图
        JSONArray thumbnailsJsonArray = jsonObj
                .optJSONArray(SOFT_SCREENSHOT_THUMBNAIL_URL);
        if (thumbnailsJsonArray != null) {
            int thumbnailsCount = thumbnailsJsonArray.length();
            List<String> thumbnails = new ArrayList<String>();
            for (int i = 0; i < thumbnailsCount; i++) {
                thumbnails.add(thumbnailsJsonArray.optString(i));
            }
            appInfo.setThumbnails(thumbnails);
        }

        JSONArray thumbnailsWIFIJsonArray = jsonObj
                .optJSONArray(SOFT_SCREENSHOT_THUMBNAIL_WIFI_URL);
        if (thumbnailsWIFIJsonArray != null) {
            int thumbnailsCount = thumbnailsWIFIJsonArray.length();
            List<String> thumbnails = new ArrayList<String>();
            for (int i = 0; i < thumbnailsCount; i++) {
                thumbnails.add(thumbnailsWIFIJsonArray.optString(i));
            }
            appInfo.setThumbnailsWIFI(thumbnails);
        }

        appInfo.setCommentsNumber(jsonObj.optString(COMMENT_COUNT));
        // The version code defaults to 0; gift entries later copy it, along with the version name
        // read above.
        appInfo.setAppVersionCode(jsonObj.optInt(SOFT_VERSION_CODE));
        appInfo.setProductType(jsonObj.optInt(PRODUCT_STATUS));
        appInfo.setCornerIconUrl(jsonObj.optString(CORNER_ICON));

        // These two values go to the extra-info object, not to appInfo, and a missing
        // IS_DISPLAY_AD reads as false.
        appDetailExtraInfo.setDisplayAd(jsonObj.optBoolean(IS_DISPLAY_AD));
        appDetailExtraInfo.setAdLocation(jsonObj.optInt(DISPLAY_AD_LOCATION));

        JSONArray permissionListJsonArray = jsonObj
                .optJSONArray(PERMISSION_LIST);
        // Permissions are resolved through the device PackageManager, so labels depend on the
        // local system; a permission unknown to this device is logged and dropped rather than
        // failing the parse.
        if (permissionListJsonArray != null) {
            final PackageManager packManager = mContext.getPackageManager();
            List<AppPermissionInfo> list = new ArrayList<AppPermissionInfo>();
            // reqPermissions mirrors the JSON indexes, and a repeated name leaves its slot null,
            // which isRepeat skips; so ["A","B","A"] yields two entries.
            String[] reqPermissions = new String[permissionListJsonArray
                    .length()];
            for (int i = 0; i < permissionListJsonArray.length(); i++) {
                String permission = permissionListJsonArray.optString(i);
                if (!isRepeat(reqPermissions, permission)) {
                    reqPermissions[i] = permission;
                    PermissionInfo permInfo;
                    try {
                        permInfo = packManager.getPermissionInfo(permission,
                                0);

                        PermissionGroupInfo permGroup = null;
                        // With no group on the permission, the permission name itself is looked up
                        // as a group; that call is covered only by the outer try, so a
                        // NameNotFoundException from it drops the whole permission.
                        if (permInfo.group == null) {
                            permGroup = packManager.getPermissionGroupInfo(
                                    permission, 0);
                        } else {
                            // For a named group, any failure is swallowed and permGroup stays
                            // null, so the entry is kept without a group label.
                            try {
                                permGroup = packManager.getPermissionGroupInfo(
                                        permInfo.group, 0);
                            } catch (Throwable e1) {
                            }
                        }

                        // protectionLevel 0 is the normal level and gets the green icon; any
                        // higher value, such as dangerous (1) or signature (2), gets the yellow
                        // one.
                        final int icon = (permInfo.protectionLevel > 0) ? R.drawable.ic_key_permission_yellow
                                : R.drawable.ic_key_permission_green;
                        AppPermissionInfo appPermissionInfo = new AppPermissionInfo();
                        appPermissionInfo.setName(permInfo.name);
                        appPermissionInfo.setIconId(icon);
                        if (permGroup != null) {
                            appPermissionInfo.setGroup(permGroup.loadLabel(
                                    packManager).toString());
                        }
                        appPermissionInfo.setDescription(permInfo.loadLabel(
                                packManager).toString());
                        appPermissionInfo.setLevel(permInfo.protectionLevel);
                        list.add(appPermissionInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.w(e);
                    }
                }
            }
            appInfo.setPermissions(list);
        }

        // Stored as the raw JSON array, or null when absent; gift entries below copy it back out,
        // so this line must run before the gift loop.
        appInfo.setLibs(jsonObj.optJSONArray(REQ_LIB));

        appInfo.setOtherAppCount(jsonObj.optInt(OTHER_APP_COUNT));
        appInfo.setUpdateDes(jsonObj.optString(UPDATE_DES));
        // Only the value 1 marks the app as official; 0, a missing key or any other number gives
        // false.
        appInfo.setOfficial(jsonObj.optInt(OFFICIAL, 0) == 1);
        // A missing APP_TYPE reads as 0 and so maps to type 1 through getFileType.
        appInfo.setFileType(getFileType(jsonObj.optInt(APP_TYPE)));
        appInfo.setBriefDescription(jsonObj.optString(BRIEF_DESCRIPTION, ""));
        appInfo.setOneDescDetails(jsonObj.optString(ONE_DESC_DETAILS, ""));
        appInfo.setCategory(jsonObj.optString(EBOOK_CATEGORY_NAME));
        appInfo.setTariffType(jsonObj.optInt(EBOOK_CHARGE));
        appInfo.setTariff(jsonObj.optString(EBOOK_CHARGE_TEXT));

        // OSAE
        JSONArray osaeJson = jsonObj.optJSONArray(OSAE_INFO);
        // An item is kept only when its fifth element is a non-empty key found in
        // AppOsaeInfo.keys, whose mapped integer becomes the type; items with unknown or empty
        // keys are built but dropped.
        if (osaeJson != null) {
            List<AppOsaeInfo> osaes = new ArrayList<AppOsaeInfo>();
            for (int i = 0; i < osaeJson.length(); i++) {
                JSONArray item = osaeJson.optJSONArray(i);
                if (item != null) {
                    AppOsaeInfo appOsaeInfo = new AppOsaeInfo();
                    appOsaeInfo.setIconUrl(item.optString(0));
                    appOsaeInfo.setDescriptionUrl(item.optString(1));
                    appOsaeInfo.setDescriptionText(item.optString(2));
                    appOsaeInfo.setColorType(item.optInt(3));

                    String keyOsae = item.optString(4);
                    if (!StringUtils.isEmpty(keyOsae)) {
                        Integer keysOsaetype = AppOsaeInfo.keys.get(keyOsae);
                        if (keysOsaetype != null) {
                            appOsaeInfo.setOsaeType(keysOsaetype);
                            osaes.add(appOsaeInfo);
                        }
                    }
                }
            }
            appInfo.setOsaes(osaes);
        }
        // 礼包更新时间
        appInfo.setGiftTimeStamp(jsonObj.optLong(GIFT_TIME_STAMP));
        // 新特性描述
        appInfo.setNewDescription(jsonObj.optString(APP_NEW_DESCRIPTION));

        // Activity
        JSONArray activityInfoTmp = jsonObj.optJSONArray(ACTIVITY_INFO);
        // getJSONArray is strict here: an element that is not an array throws JSONException out of
        // this method, unlike the opt-based loops above.
        if (activityInfoTmp != null) {
            ArrayList<ActionInfo> activityList = new ArrayList<ActionInfo>();
            ActionInfo activityInfo = null;
            for (int i = 0; i < activityInfoTmp.length(); i++) {
                JSONArray array = activityInfoTmp.getJSONArray(i);
                activityInfo = new ActionInfo();
                ActionListProtocol.parseActionInfoCom(array, activityInfo);
                // 详情页的活动状态码比活动列表的大1
                int oldState = activityInfo.getStateCode();
                // Trace: a state of 2 from the shared parser is stored as 3.
                activityInfo.setStateCode(oldState + 1);
                activityList.add(activityInfo);
            }
            appInfo.setActivitesList(activityList);
        }
        
        appInfo.setLatestTestBeta(jsonObj.optString(LATEST_TEST_BETA));
        appInfo.setLatestServerInfo(jsonObj.optString(LATEST_SERVER_INFO));
        appInfo.setAppFollow(jsonObj.optInt(APP_FOLLOW));

        appInfo.setCustomerService(jsonObj.optString(CUSTOMER_CONTACT));
        // 玩家攻略
        JSONArray raiderListTmp = jsonObj.optJSONArray(RAIDER_INFO);
        // Raider and news entries share one layout of id, name, url, summary, publish time and
        // read count, with only dataType differing (1 here, 2 for news); both loops also use
        // strict getJSONArray.
        if (raiderListTmp != null) {
            ArrayList<AreaItemInfo> raiderList = new ArrayList<AreaItemInfo>();
            AreaItemInfo areaInfo = null;
            for (int i = 0; i < raiderListTmp.length(); i++) {
                JSONArray array = raiderListTmp.getJSONArray(i);
                areaInfo = new AreaItemInfo();
                areaInfo.setAid(StringUtils.parseInt(array.optString(0)));
                areaInfo.setAName(array.optString(1));
                areaInfo.setUrl(array.optString(2));
                areaInfo.setSummary(array.optString(3));
                areaInfo.setPublishTime(array.optString(4));
                areaInfo.setReadCounts(array.optString(5));
                areaInfo.setDataType(1);
                raiderList.add(areaInfo);
            }
            appInfo.setRaiderList(raiderList);
        }
        // 新闻评测
        JSONArray newsListTmp = jsonObj.optJSONArray(NEWS_INFO);
        if (newsListTmp != null) {
            ArrayList<AreaItemInfo> newsList = new ArrayList<AreaItemInfo>();
            AreaItemInfo areaInfo = null;
            for (int i = 0; i < newsListTmp.length(); i++) {
                JSONArray array = newsListTmp.getJSONArray(i);
                areaInfo = new AreaItemInfo();
                areaInfo.setAid(StringUtils.parseInt(array.optString(0)));
                areaInfo.setAName(array.optString(1));
                areaInfo.setUrl(array.optString(2));
                areaInfo.setSummary(array.optString(3));
                areaInfo.setPublishTime(array.optString(4));
                areaInfo.setReadCounts(array.optString(5));
                areaInfo.setDataType(2);
                newsList.add(areaInfo);
            }
            appInfo.setNewsList(newsList);
        }

        // 游戏论坛
        JSONArray forumListTmp = jsonObj.optJSONArray(FORUM_INFO_LIST);
        // Unlike the raider and news loops, forum entries use opt access and skip non-array or
        // empty items, and the list is only set when the JSON array has at least one element; each
        // item carries nine positional fields, ending in author nick, reply time and read count.
        if (forumListTmp != null && forumListTmp.length() > 0) {
            ArrayList<AreaItemInfo> forumList = new ArrayList<AreaItemInfo>();
            AreaItemInfo areaInfo = null;
            for (int i = 0; i < forumListTmp.length(); i++) {
                JSONArray array = forumListTmp.optJSONArray(i);
                if (array != null && array.length() > 0) {
                    areaInfo = new AreaItemInfo();
                    areaInfo.setAid(StringUtils.parseInt(array.optString(0)));
                    areaInfo.setAName(array.optString(1));
                    areaInfo.setUrl(array.optString(2));
                    areaInfo.setMarkText(array.optString(3));
                    areaInfo.setMarkColor(array.optString(4));
                    areaInfo.setSummary(array.optString(5));
                    areaInfo.setAuthorNick(array.optString(6));
                    areaInfo.setReplyTime(array.optString(7));
                    areaInfo.setReadCounts(array.optString(8));
                    forumList.add(areaInfo);
                }
            }
            appInfo.setForumList(forumList);
        }
        // 进入论坛按钮的地址
        JSONArray forumInfoTmp = jsonObj.optJSONArray(FORUM_INFO);
        // Only index 1 is used as the more-forums URL; index 0 is not read.
        if (forumInfoTmp != null && forumInfoTmp.length() > 0) {
            appInfo.setForumMoreUrl(forumInfoTmp.optString(1));
        }

        // Tag标签
        JSONArray jsonTagsArray = jsonObj.optJSONArray(TAGS_INFO);
        // The tag list is never left null: a missing TAGS_INFO sets an empty list, and every
        // parsed tag gets type 5, while the category tag below gets type 4.
        if (jsonTagsArray != null) {
            ArrayList<TagInfo> tagList = new ArrayList<TagInfo>();
            TagInfo tagInfo = null;
            for (int i = 0; i < jsonTagsArray.length(); i++) {
                JSONArray array = jsonTagsArray.getJSONArray(i);
                tagInfo = new TagInfo();
                tagInfo.setTagId(array.optString(0));
                tagInfo.setKeywords(array.optString(1));
                tagInfo.setType(5);
                tagList.add(tagInfo);
            }
            appInfo.setTagList(tagList);
        } else {
            appInfo.setTagList(new ArrayList<TagInfo>());
        }

        JSONArray catgoryTag = jsonObj.optJSONArray(CATEGORY_TAG_INFO);
        // SUBNAME is a single array, not a list of arrays: id, keyword, then a request type at
        // index 2.
        if (catgoryTag != null) {
            TagInfo tagInfo = new TagInfo();
            tagInfo.setTagId(catgoryTag.optString(0));
            tagInfo.setKeywords(catgoryTag.optString(1));
            tagInfo.setType(4);
            tagInfo.setRequestType(catgoryTag.optInt(2));
            appInfo.setCategoryTag(tagInfo);
        }

        // Delegates SUP_SDK string parsing to AppListProtocol with appInfo as the target; it sits
        // before the gift loop, which reads getMinSdk and getMaxSdk from appInfo.
        AppListProtocol.parseMaxMinSdk(jsonObj.optString(SUPPORT_SDK), appInfo);

        appInfo.setWeiXinUrl(jsonObj.optString(WEIXIN_SHARE_ICON_URL));

        appInfo.setScore(jsonObj.optInt(SOFT_SCORE));

        // 礼包信息
        JSONArray giftListTmp = jsonObj.optJSONArray(GIFT_INFO);
        // Each gift array gives id, name, obtain flag, state, end time, remaining count and total
        // count, and elements that are not arrays throw. The install fields are copied from
        // appInfo as it stands now, so package name, app name and signature come from whatever the
        // caller had already put there, since this method never calls their setters.
        if (giftListTmp != null) {
            ArrayList<GiftInfo> giftList = new ArrayList<GiftInfo>();
            GiftInfo giftInfo = null;
            for (int i = 0; i < giftListTmp.length(); i++) {
                JSONArray array = giftListTmp.getJSONArray(i);
                giftInfo = new GiftInfo();
                giftInfo.setGiftId(array.optString(0));
                giftInfo.setGiftName(array.optString(1));
                giftInfo.setIsObtain(array.optInt(2));
                giftInfo.setState(array.optString(3));
                giftInfo.setEndTime(array.optString(4));
                giftInfo.setSurplus(array.optString(5));
                giftInfo.setTotalGift(array.optString(6));
                // 礼包所属游戏的安装信息
                giftInfo.setAid(appInfo.getAid());
                giftInfo.setGamePkg(appInfo.getPackageName());
                giftInfo.setLibs(appInfo.getLibs());
                giftInfo.setGameName(appInfo.getAppName());
                giftInfo.setSignature(appInfo.getSignature());
                giftInfo.setAppVersionCode(appInfo.getAppVersionCode());
                // The size is narrowed to an int. A size above Integer.MAX_VALUE (about 2 GB) is
                // capped at Integer.MAX_VALUE.
                giftInfo.setAppSize((int) Math.min(appInfo.getAppSize(), Integer.MAX_VALUE));
                giftInfo.setDownloadUrl(appInfo.getIntegrateUrl());
                giftInfo.setIconUrl(appInfo.getIconUrl());
                giftInfo.setAppVersionName(appInfo.getAppVersionName());
                giftInfo.setMinSdk(appInfo.getMinSdk());
                giftInfo.setMaxSdk(appInfo.getMaxSdk());

                giftList.add(giftInfo);
            }

            appInfo.setGiftList(giftList);
        }

        // SKP_RED defaults to 0 when absent.
        appInfo.setDownloadFlg(jsonObj.optInt(SKP_RED, 0));
        appInfo.setCk256Md5(jsonObj.optString(FIELD_256_MD5));
        appInfo.setForumId(jsonObj.optLong(FORUM_ID));
        appInfo.setForumName(jsonObj.optString(FORUM_NAME));
        appInfo.setGrabState(jsonObj.optInt(GRAB_STATE));
        // The total read here also decides further down whether caching is turned off.
        appInfo.setTotalActivateCode(jsonObj.optInt(TOTAL_ACTIVATE_CODE));
        appInfo.setSurplusActivateCode(jsonObj.optInt(SURPLUS_ACTIVATE_CODE));
        appInfo.setServerId(jsonObj.optString(SERVER_ID));
        appInfo.setServerState(jsonObj.optInt(SERVER_STATE));
        appInfo.setActivateCode(jsonObj.optString(ACTIVATE_CODE));

        appInfo.setParentPkg(jsonObj.optString(PARENT_PKG_NAME));

        appInfo.setTypeLimit(jsonObj.optInt(SOFT_TYPE_LIMIT));
        appInfo.setLimit(jsonObj.optLong(SOFT_LIMIT));

        appInfo.setDownloadTaskId(jsonObj.optLong(DOWNLOAD_TID));

        // 接口中额外信息
        appInfo.setExtraInfo(jsonObj.optString(EXTRA_INFO,
                appInfo.getExtraInfo()));

        // 游戏截屏广告位
        JSONArray appScanContent = jsonObj.optJSONArray(APP_SCAN_CONTENT);

        // APP_SCAN_CONTENT is a pair: index 0 is a flag where only 1 means true, and index 1 is
        // the list of five-field items (name, url, image, wifi image, extra banner info).
        // Non-array items are skipped, and an empty list leaves the previous inner scan list in
        // place.
        if (appScanContent != null && appScanContent.length() > 0) {
            appInfo.setInnerScanMore(appScanContent.optInt(0) == 1);
            JSONArray scanList = appScanContent.optJSONArray(1);
            if (scanList != null && scanList.length() > 0) {
                ArrayList<AreaItemInfo> list = new ArrayList<AreaItemInfo>();
                for (int i = 0; i < scanList.length(); i++) {
                    AreaItemInfo item = new AreaItemInfo();
                    JSONArray itemTmp = scanList.optJSONArray(i);
                    if (itemTmp != null) {
                        item.setAName(itemTmp.optString(0));
                        item.setUrl(itemTmp.optString(1));
                        item.setImgUrl(itemTmp.optString(2));
                        item.setWifiImageUrl(itemTmp.optString(3));
                        item.setExtraBannerInfo(itemTmp.optString(4));
                        list.add(item);
                    }
                }
                appInfo.setInnerScanList(list);
            }
        }

        JSONArray topVideo = jsonObj.optJSONArray(TOP_VIDEO);
        // Unlike most list-like fields, a missing or empty TOP_VIDEO clears the top video to null
        // rather than keeping an older value; indexes 0 to 3 are video url, wifi image, 3G image
        // and id, the style is fixed at 2, and index 4 goes with appInfo to AppListProtocol for
        // guide-download data.
        if (topVideo != null && topVideo.length() > 0) {
            BannerVideoInfo videoInto = new BannerVideoInfo();
            videoInto.setmVideoUrl(topVideo.optString(0));
            videoInto.setmImageWifiUrl(topVideo.optString(1));
            videoInto.setmImage3GUrl(topVideo.optString(2));
            videoInto.setmVideoId(topVideo.optString(3));
            videoInto.setStyle(2);
            videoInto.setLagreVideoGuideDownloadInfo(AppListProtocol
                    .parseGuideDownloadInfor(mContext, topVideo.optJSONArray(4),
                            appInfo));
            appInfo.setTopVideoInfo(videoInto);
        } else {
            appInfo.setTopVideoInfo(null);
        }

        // 有激活码时不缓存，并删除已有缓存
        if (appInfo.getTotalActivateCode() > 0) {
            // This runs after all fields are parsed, and the check is greater than zero, so 0 or a
            // missing key leaves caching as it was; the file removed is the one for the current
            // input mInput.
            isCacheEnable = false;
            CacheFile cacheFile = getCacheFile(mInput);
            if (cacheFile != null) {
                cacheFile.delete();
            }
        }

        // Keywords are flagged as recommended (1) and pushed to SearchManager under this
        // protocol's key; an absent or empty array sends nothing.
        List<SearchKeywordsInfo> recommendHotList = new ArrayList<SearchKeywordsInfo>();
        JSONArray relatedKeywords = jsonObj.optJSONArray(RELATED_KEYWORDS);
        if (relatedKeywords != null && relatedKeywords.length() > 0) {
            for (int i = 0; i < relatedKeywords.length(); i++) {
                SearchKeywordsInfo info = new SearchKeywordsInfo();
                info.setKeywords(relatedKeywords.optString(i));
                info.setIsRecommend(1);
                recommendHotList.add(info);
            }

            if (recommendHotList.size() > 0) {
                // 更新关联关键字
                SearchManager.getInstance(mContext).updateNotify(getKey(),
                        recommendHotList);
            }
        }

        // tab切换的优先级
        appInfo.setTabPriority(jsonObj.optInt(TAB_PRIORITY, 0));
        // Buttons are keyed by state in a SparseArray, so a later entry with the same state
        // replaces an earlier one. An entry with fewer than three elements is still inserted,
        // under whatever state a fresh BtnInfo holds, and the map is set on appInfo even when
        // empty.
        SparseArray<BtnInfo> btnInfo = new SparseArray<BtnInfo>();
        JSONArray btn = jsonObj.optJSONArray(BTN_TXT_IMG);
        BtnInfo info = null;
        if (btn != null && btn.length() > 0) {
            JSONArray tmp = null;
            for (int i = 0; i < btn.length(); i++) {
                info = new BtnInfo();
                tmp = btn.optJSONArray(i);
                if (tmp != null && tmp.length() >= 3) {
                    info.setState(tmp.optInt(0));
                    info.setImgUrl(tmp.optString(1));
                    info.setText(tmp.optString(2));
                }
                btnInfo.put(info.getState(), info);
            }
        }
        appInfo.setBtnInfos(btnInfo);
        appInfo.setDetailThemeInfo(AppListProtocol
                .parseDetailThemeInfo(jsonObj.optJSONArray(DETAIL_THEME)));
        // The theme is never null after this block: a missing DETAIL_THEME gives a fresh
        // DetailThemeInfo, which is stored back below.
        DetailThemeInfo themeInfo = appInfo.getDetailThemeInfo() != null ? appInfo
                .getDetailThemeInfo() : new DetailThemeInfo();
        JSONArray nameArray = jsonObj.optJSONArray(HEAD_BLOCK_NAME);
        // HEAD_BLOCK_NAME needs at least five entries and only the first five are taken; four or
        // fewer leave the titles unset.
        if (nameArray != null && nameArray.length() > 4) {
            List<String> modelTitles = new ArrayList<String>(5);
            modelTitles.add(nameArray.optString(0));
            modelTitles.add(nameArray.optString(1));
            modelTitles.add(nameArray.optString(2));
            modelTitles.add(nameArray.optString(3));
            modelTitles.add(nameArray.optString(4));

            themeInfo.setModelTitles(modelTitles);
        }
        appInfo.setDetailThemeInfo(themeInfo);
        
        
        JSONArray topCtr = jsonObj.optJSONArray(DETAIL_TOP_CTL);
        // Both elements are required, so a one-element array is ignored entirely.
        if(topCtr != null && topCtr.length() >= 2){
            appInfo.setIsVideoFirst(topCtr.optInt(0));
            appInfo.setTopImgUrl(topCtr.optString(1));
        }

        // 没有可用缓存或缓存已过期时，通知任务中心
        if (!isCacheEnabled() || !getCacheFile(mInput).exists()
                || isCacheExpiredRes(jsonObj)) {
            // The chain short-circuits, so getCacheFile is consulted only while caching is
            // enabled, and expiry is checked only when that file exists. A response with
            // activation codes always notifies, because caching was just turned off above.
            TaskCenterManager.getInstance(mContext).notifyAppDetailWebMasterTask(jsonObj.optInt(SOFT_DETAIL_ACT_MASTER_TIME, -1));
        }
        return resultCode;
    }

    // 判断是否已有相同的权限
    private boolean isRepeat(String[] arrays, String temp) {
        // Linear scan that skips null slots, so the partly filled array from the permission loop
        // can be passed directly; checking n names costs up to n squared comparisons.
        int len = arrays.length;
        for (int i = 0; i < len; i++) {
            if (arrays[i] != null && arrays[i].equals(temp)) {
                return true;
            }
        }
        return false;
    }

    // 2、3 原样返回，其余按 1 处理
    protected int getFileType(int fileTypeInJson) {
        // Trace: 2 stays 2 and 3 stays 3, while 0, 1, 4 or a negative value all become 1.
        int fileType;
        switch (fileTypeInJson) {
            case 2:
                fileType = fileTypeInJson;
                break;
            case 3:
                fileType = fileTypeInJson;
                break;
            default:
                fileType = 1;
                break;
        }
        return fileType;
    }

    /**
     * Fixed protocol version reported to JSONProtocol, the same for every subclass unless one
     * overrides it.
     */
    @Override
    protected int getVersion() {
        return 31;
    }

    /**
     * Always true for this protocol and its subclasses unless overridden.
     */
    @Override
    protected boolean notifyUseCache() {
        return true;
    }
}
