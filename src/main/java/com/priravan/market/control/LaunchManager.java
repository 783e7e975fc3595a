/*
 * Turns server-sent launch descriptions into screen navigation for the market app. JSON shaped as
 * LAUNCH holding FLG and PARAM is parsed by parseLaunch into a LaunchBaseInfo subtype chosen by
 * the flag. launch() then reports the launch in the background and lets launchHomePageIfNeeded
 * switch MainActivity tabs for home-level flags; for other flags it builds an Intent for the
 * matching page, routed mostly through the static startActivity helper, and through the login
 * screen when an account is needed. checkBannerShouldHiden and checkBackAdHiden hide entries whose
 * flags are not in sLaunchInfo. getLaunchedInfo works in reverse, rebuilding a launch info from an
 * open page's class and parameters for onLaunchedPage, and one lazily created instance is shared
 * through getInstance.
 */
package com.priravan.market.control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import cn.ralrenex.market.AnZhiBrandPushInvokeActivity;
import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AdsInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DoubleColumnsBanner;
import com.priravan.market.model.LagreVideoGuideDownloadInfo;
import com.priravan.market.model.LaunchActionInfo;
import com.priravan.market.model.LaunchActionListInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.LaunchBannerListInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchCategoryInfo;
import com.priravan.market.model.LaunchCommentDetailInfo;
import com.priravan.market.model.LaunchCommonInfo;
import com.priravan.market.model.LaunchCoopWebInfo;
import com.priravan.market.model.LaunchCooperateInfo;
import com.priravan.market.model.LaunchForumAppInfo;
import com.priravan.market.model.LaunchGiftInfo;
import com.priravan.market.model.LaunchInnerScanInfo;
import com.priravan.market.model.LaunchMyFollowListInfo;
import com.priravan.market.model.LaunchPersonalInfo;
import com.priravan.market.model.LaunchPluginInfo;
import com.priravan.market.model.LaunchSearchInfo;
import com.priravan.market.model.LaunchSubjectInfo;
import com.priravan.market.model.LaunchSubjectWapInfo;
import com.priravan.market.model.LaunchTagMoreInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.model.TabInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.PostLaunchResultProtocol;
import com.priravan.market.net.protocol.SubjectInfoNewProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.AccountPersonalActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AndroidActivity;
import com.priravan.market.ui.AppCommentDetailActivity;
import com.priravan.market.ui.AppDailySortActivity;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.AppUpdateActivity;
import com.priravan.market.ui.AppsGroup;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.BannerThemeActivity;
import com.priravan.market.ui.BannerThemeNewActivity;
import com.priravan.market.ui.CategoryActivity;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.ChinesizationListActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DiscoverGroup;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.ExcellentSelectActivity;
import com.priravan.market.ui.FeedbackCommitActivity;
import com.priravan.market.ui.FirstReleaseActivity;
import com.priravan.market.ui.GameFastAscendActivity;
import com.priravan.market.ui.GameSingleActivity;
import com.priravan.market.ui.GameTopActivity;
import com.priravan.market.ui.GamesGroup;
import com.priravan.market.ui.GiftCategoryActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.GiftHomeActivity;
import com.priravan.market.ui.GoldMallForDuibaActivity;
import com.priravan.market.ui.HomeGroup;
import com.priravan.market.ui.InviteInstallAnzhiActivity;
import com.priravan.market.ui.CleanPhoneActivity;
import com.priravan.market.ui.LocalPackageActivity;
import com.priravan.market.ui.LotteryActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MultiForumAppBannerActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.priravan.market.ui.MyFollowActivity;
import com.priravan.market.ui.MyFollowManager;
import com.priravan.market.ui.MyMessageActivity;
import com.priravan.market.ui.NecessaryActivity;
import com.priravan.market.ui.NewAreaListActivity;
import com.priravan.market.ui.NewServerActivity;
import com.priravan.market.ui.NewsListActivity;
import com.priravan.market.ui.NumBoxActivity;
import com.priravan.market.ui.NumBoxDynamicGroup;
import com.priravan.market.ui.OnlineGameActivity;
import com.priravan.market.ui.PacketAssistActivity;
import com.priravan.market.ui.PointRedeemActivity;
import com.priravan.market.ui.PrivilegeEnvelopActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.SearchActivityFromMain;
import com.priravan.market.ui.SettingsActivity;
import com.priravan.market.ui.SoaringActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;
import com.priravan.market.ui.SubjectCategoryActivity;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.TagMoreAppsActivity;
import com.priravan.market.ui.TaskCenterActivity;
import com.priravan.market.ui.VideoListActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.WebPageH5Activity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.GameForumActivity;
import com.priravan.market.ui.zhiyoo.PlayPhoneListActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.util.ClutterUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first group of KEY_ constants are instance fields, so code outside reads them through
 * getInstance(); the static constants further down can be read without an instance.
 */
public class LaunchManager {

    /**
     * Outer JSON key that holds the launch object; parseLaunch returns null when it is missing.
     */
    public static final String KEY_LAUNCH = "LAUNCH";
    /**
     * Key of the integer flag inside the launch object; optInt turns a missing value into 0, which
     * checkBannerShouldHiden and checkBackAdHiden treat as a target that keeps the entry shown.
     */
    public static final String KEY_FLG = "FLG";
    /**
     * Key of the per-flag parameter object; a missing one is replaced by an empty object, so every
     * parser reads its defaults instead of failing.
     */
    private static final String KEY_PARAM = "PARAM";

    /**
     * Used as the launch id inside the launch object and also as an id field inside several PARAM
     * objects: app detail, banner list, web, comment detail and the cooperate pages.
     */
    public final String KEY_ID = "ID";

    /**
     * PACKAGE_NAME feeds app details, web pages and cooperate web pages, while plugin launches
     * read their package from the shorter PKG_NAME key.
     */
    public final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
    public final String KEY_PLUGIN_PACKAGE_NAME = "PKG_NAME";
    public final String KEY_APP_NAME = "APP_NAME";

    /**
     * SUBJECT_ID is read as a string and parsed to int for FLAG_SUBJECT_INTRO, but read directly
     * as a long for FLAG_SUBJECT_INTRO_WAP.
     */
    public final String KEY_SUBJECT_ID = "SUBJECT_ID";
    public final String KEY_SUBJECT_NAME = "SUBJECT_NAME";

    /**
     * Keys read by parseActionParam; an ACTIVITY_TYPE of 2 later adds EXTRA_FROM 7 in
     * enterActionWebPage.
     */
    public final String KEY_ACTIVITY_ID = "ACTIVITY_ID";
    public final String KEY_ACTIVITY_NAME = "ACTIVITY_NAME";
    public final String KEY_ACTIVITY_URL = "ACTIVITY_URL";
    public final String KEY_ACTIVITY_TYPE = "ACTIVITY_TYPE";

    /**
     * Category keys read by parseCategoryParam as an int and, as a string, by the two subject-list
     * parsers.
     */
    public final String KEY_CATEGORY_ID = "CATEGORY_ID";
    public final String KEY_CATEGORY_NAME = "CATEGORY_NAME";

    /**
     * TAG_ID defaults to -1 when absent, so a category launch without a tag carries -1 rather than
     * 0.
     */
    public final String KEY_TAG_ID = "TAG_ID";
    public final String KEY_TAG_NAME = "TAG_NAME";

    /**
     * General PARAM keys shared by many parsers; which of them a flag reads is decided by the
     * parser that parseLaunchInner picks for that flag.
     */
    public final String KEY_TITLE = "TITLE";
    public final String KEY_SERVICE_ID = "SERVICE_ID";
    public final String KEY_SRC = "SRC";
    public final String KEY_TYPE = "TYPE";
    public final String KEY_TAB_NAMES = "TAB_NAMES";
    public final String KEY_TAB_SWITCH = "TAB_SWITCH";
    public final String KEY_URL = "URL";
    /**
     * Forum id and name read by parseForumDetailParam; FID is read as an int and later turned into
     * a string extra by enterForumDetails.
     */
    public final String KEY_FID = "FID";
    public final String KEY_FNAME = "FNAME";
    public final String KEY_DATA = "DATA";
    public final String KEY_KEYWORD = "KEYWORD";
    /**
     * CID becomes the relative wap id of cooperate pages, and SHARE is copied unchanged into the
     * cooperate web page extras.
     */
    public final String KEY_COOPERATE_ID = "CID";
    public final String KEY_COOPERATE_SHARE = "SHARE";

    public final String KEY_NAME = "NAME";
    public final String KEY_FLAG = "FLAG";
    /**
     * OPEN_MODE picks how enterWeb opens a FLAG_WEB target: 1 an in-app page, 2 the system
     * browser, 3 AndroidActivity. parseWeb defaults it to 2.
     */
    public final String KEY_OPEN_MODE = "OPEN_MODE";

    /**
     * A PARENT_CATE_ID of 1 or 2 is turned into EXTRA_SOFT_TYPE by enterCategory; any other value
     * adds no soft type.
     */
    public final String KEY_PARENT_CATE_ID = "PARENT_CATE_ID";
    public final String KEY_VERSION_CODE = "VERSION_CODE";
    /**
     * TAB_INDEX selects the detail page type for app launches (defaulting to the APPDETAIL code)
     * and the starting tab for action lists and follow lists.
     */
    public final String KEY_TAB_INDEX = "TAB_INDEX";
    public final String KEY_GIFT_ID = "GIFT_ID";
    /**
     * NEXT_OPT is forwarded as EXTRA_ACTION to AccountPersonalActivity by enterAccountPersonal.
     */
    public final String KEY_NEXT_OPT = "NEXT_OPT";

    /**
     * Keys of the optional top video of an app detail; parseAppDetailParam builds the video only
     * when TOP_VIDEO_URL is non-empty.
     */
    public final String KEY_TOP_VIDEO_URL = "TOP_VIDEO_URL";
    public final String KEY_TOP_VIDEO_WF_URL = "TOP_VIDEO_WF_IMG_URL";
    public final String KEY_TOP_VIDEO_3G_URL = "TOP_VIDEO_3G_IMG_URL";
    public final String KEY_TOP_VIDEO_ID = "VIDEO_ID";

    /**
     * Inner-scan keys: a TAB_FLAG of 1, 2 or 4 hides the tab bar on the list page, and APP_INFO is
     * an array parsed into one AppInfo. APP_ID is read as a long by parseWeb.
     */
    public final String KEY_TAB_FLAG = "TAB_FLAG";
    public final String KEY_TAB_TYPE = "TAB_TYPE";
    public final String KEY_APP_INFO = "APP_INFO";
    public final String KEY_APP_ID = "APP_ID";

    /**
     * Keys of positional arrays: VIDEO_GUIDE holds six guide values, DETAIL_TOP_CTL holds the
     * video-first value and the top image URL, and THIRD_DOWNLOAD holds app source, download text,
     * wap title and wap URL.
     */
    public final String VIDEO_GUIDE = "VIDEO_GUIDE";
    public final String DETAIL_TOP_CTL = "DETAIL_TOP_CTL";
    public final String KEY_THIRD_DOWNLOAD = "THIRD_DOWNLOAD";

    /**
     * Static keys used both as PARAM keys and as Intent extra names; for example CHANNEL_ID and
     * TAB_ID are read by parseBannerThemeNew and written back under the same names by
     * enterBannerThemeNew.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String KEY_TAB_ID = "TAB_ID";
    public static final String KEY_CHANNEL_ID = "CHANNEL_ID";
    public static final String KEY_TAGS_ID = "TAGS_ID";
    public static final String KEY_TAG_MORE_TITLE = "TAG_MORE_TITLE";
    /**
     * Read from the launch object itself rather than from PARAM, then copied onto nearly every
     * outgoing Intent under the same key whenever it is not null.
     */
    public static final String KEY_EXTRA_BANNER_INFO = "EXTRA_BANNER_INFO";

    /**
     * BANNER_ID names the banner-list extra in enterBannerList and, together with BANNER_TYPE, the
     * forum banner parameters read by pareBannerForumAppNew.
     */
    public static final String BANNER_ID = "BANNER_ID";
    public static final String BANNER_TYPE = "BANNER_TYPE";
    /**
     * Read from the outermost JSON object, next to LAUNCH, and used as the title of the two
     * top-game pages.
     */
    public static final String KEY_CUSTOM_TITLE = "LOCAL_CUSTOM_TITLE";

    /**
     * Origin codes passed to launch() as fromType; every value is sent with the launch report, and
     * a few change navigation: PUSH appends a path node, TEXT_LINK sets KEY_FROM 2 on banner
     * lists, and NOTIFICATION sets gift request type 0.
     */
    public static final int LAUNCH_FROM_TYPE_BANNER = 1;
    public static final int LAUNCH_FROM_TYPE_FAST_ENTRY = 2;
    public static final int LAUNCH_FROM_TYPE_TEXT_LINK = 3;
    public static final int LAUNCH_FROM_TYPE_AD_SPLASH = 4;
    public static final int LAUNCH_FROM_TYPE_HOME_GIF = 5;
    public static final int LAUNCH_FROM_TYPE_HOME_HIDE_RECOMMEND = 6;
    public static final int LAUNCH_FROM_TYPE_EXIT_AD = 7;
    public static final int LAUNCH_FROM_TYPE_TRYFRESH_TITLE = 8;
    public static final int LAUNCH_FROM_TYPE_AD_GALLERY = 9;
    public static final int LAUNCH_FROM_TYPE_AD_POP_LAUNCH = 10;
    public static final int LAUNCH_FROM_TYPE_PUSH = 11;
    public static final int LAUNCH_FROM_TYPE_TOP_WINDOW = 12;
    public static final int LAUNCH_FROM_TYPE_PUSH_ACTIVITY = 13;
    public static final int LAUNCH_FROM_TYPE_SHARED_INFO = 14;
    public static final int LAUNCH_FROM_TYPE_NOTIFICATION = 15;
    public static final int LAUNCH_FROM_TYPE_WEBPAGE = 16;
    public static final int LAUNCH_FROM_TYPE_GAME_GALLERY = 17;
    public static final int LAUNCH_FROM_TYPE_GIFT_HOME = 18;
    public static final int LAUNCH_FROM_TYPE_GAME_FORUM = 19;
    public static final int LAUNCH_FROM_TYPE_COOPERATE_CHANNEL = 20;
    public static final int LAUNCH_FROM_TYPE_PACKET_ASSIST = 21;
    public static final int LAUNCH_FROM_TYPE_SPACE_INSUFFICIENT_DIALOG = 22;
    public static final int LAUNCH_FROM_TYPE_COOPERATE_SHORTCUT = 23;
    public static final int LAUNCH_FROM_TYPE_GAME_SHORTCUT_MY_GAME_H5 = 24;
    public static final int LAUNCH_FROM_TYPE_GAME_SHORTCUT_RECOMMEND = 25;
    public static final int LAUNCH_FROM_TYPE_HOT_SEARCH_KEY_WORD = 26;
    public static final int LAUNCH_FROM_TYPE_SINGLE_APP_IMG_LIST = 27;
    public static final int LAUNCH_FROM_TYPE_SINGLE_APP_VIDEO_LIST = 28;
    public static final int LAUNCH_FROM_TYPE_SCENE_APP_LIST = 29;
    public static final int LAUNCH_FROM_TYPE_GE_TUI_BRAND = 30;
    public static final int LAUNCH_FROM_TYPE_SEARCH_PAGE_RANK = 31;
    public static final int LAUNCH_FROM_TYPE_HOT_SEARCH_KEY_ITEM = 32;
    public static final int LAUNCH_FROM_TYPE_SUBCRIBE_APP_ALARM = 33;
    public static final int LAUNCH_FROM_ACTIONBAR_AD = 34;

    /**
     * Launch flags: the FLG value of a launch object selects the parser in parseLaunchInner and
     * the target in launch(). They are compared only for equality, both in the switches and in the
     * sLaunchInfo scan.
     */
    public final static int FLAG_APP_INTRO = android.R.raw.loaderror;
    public final static int FLAG_TREND = 0x310000;
    public final static int FLAG_APP_DAILY = 0x360000;
    public final static int FLAG_APP_CATEGORY = 0x320000;
    public final static int FLAG_BANNER_THEME_NEW = 56295424;
    public final static int FLAG_EXCELLENT_SELECT = 53870592;
    public final static int FLAG_GAME_FEATURED = 4259840;
    public final static int FLAG_GAME_CATEGORY = 4325376;
    public final static int FLAG_GAME_SINGLE = 4915200;
    public final static int FLAG_GAME_ONLINE = 4980736;
    public final static int FLAG_GAME_GIFT = 4653056;
    public final static int FLAG_APP_GIFT = 0x200000;
    public final static int FLAG_GAME_NEW_SERVER = 4718592;
    public final static int FLAG_GAME = 1703936;
    public final static int FLAG_CATEGORY_NEW = 0x330001;
    public final static int FLAG_CATEGORY_HOT = 0x330002;
    public final static int FLAG_CATEGORY_SUBJECT_LIST = 0x1c00000;
    public final static int FLAG_HOME_FEATURE = 0x110000;
    public final static int FLAG_HOME_SOARING = 0x1f0000;
    public final static int FLAG_HOME_NECESSARY = 0x130000;
    public final static int FLAG_SUBJECT_INTRO = 1376256;
    public final static int FLAG_ACTION_LIST = 1441792;
    public final static int FLAG_ACTION_PAGE = 1507328;
    public final static int FLAG_FIRST_RELEASE = 2490368;
    public final static int FLAG_BANNER_LIST = 0x1800000;
    public final static int FLAG_WEB = 0x10010;
    public final static int FLAG_NEWS_LIST = 0x640000;
    public final static int FLAG_PLUGIN = 39845888;
    public final static int FLAG_DAILY_LOTTERYDRAW = 38862848;
    public final static int FLAG_USER_TASKLIST = 38928384;
    public final static int FLAG_REDEEMPOINT = 38993920;
    public final static int FLAG_DISCOVER_RECOMMEND = 42008576;
    public final static int FLAG_DISCOVER_CHINESIZATION = 42074112;
    public final static int FLAG_DISCOVER_SPECIAL_SUB = 42139648;
    public final static int FLAG_PRIVILEGE_ENVELOPE = 0x370000;
    public final static int FLAG_GIFT_DETAIL = 4784128;
    public final static int FLAG_STRATEGY_DETAIL = 33619968;
    public final static int FALT_INFORMATION_DETAIL = 0x2030000;
    public final static int FLAG_ACCOUNt_PERSONAL = 0x2500000;
    public final static int FLAG_TEST_SERVER = 43716608;
    public final static int FLAG_MY_FOLLOW = 43778048;
    public final static int FLAG_BANNER_FOLLOW_NEW = 56623104;
    public final static int FLAG_TOP_GAME_SINGLE = 45154304;
    public final static int FLAG_TOP_GAME_ONLINE = 49283072;
    public final static int FLAG_BBS_GAME_HOME = 0x2c00000;
    public final static int FLAG_BBS_THREAD_DETAIL = 0x2c10000;
    public final static int FLAG_BBS_FORUM_DETAIL = 0x2c20000;
    public final static int FLAG_BBS_GAOJI = 0x2d00000;
    public final static int FLAG_WE_TALK = 0x2e00000;
    public final static int FLAG_GIFT_HOME = 0x3100000;
    public final static int FLAG_DUIBA_LOTTERYDRAW = 0x3210000;
    public final static int FLAG_APP_UPDATE = 0x740000;
    public final static int FLAG_APP_UNINSTALL = 0x750000;
    public final static int FLAG_MY_COLLECTION = 0x900000;
    public final static int FLAG_MY_MESSAGE = 0x2920000;
    public final static int FLAG_DOWNLOAD_MANAGE = 0x1300000;
    public final static int FLAG_DUIBA_HOMEPAGE = 0x250000d;
    public final static int FLAG_DUIBA_PRIZE_RECORD = 0x250000c;
    public final static int FLAG_DUIBA_PRIZE = 0x250000e;
    public final static int FLAG_APP_MANAGE = 0x760000;
    public final static int FLAG_CLEAN_PHONE = 0x770000;
    public final static int FLAG_INVITE_INSTALL = 0x780000;
    public final static int FLAG_SETUP_PAGE = 0x790000;
    public final static int FLAG_SEARCH_PAGE = 0x600000;
    public final static int FLAG_VIDEO_LIST = 0x630000;
    public final static int FLAG_MY_PRIZE = 0x2560000;
    public final static int FLAG_FEEDBACK = 0x2980000;
    public final static int FLAG_COMMENT_DETAIL = 52559872;
    public final static int FLAG_COOPERATE_CONTENT = 0x500000;
    public final static int FLAG_COOPERATE_VIDEO = 5308416;
    public final static int FLAG_COOPERATE_NEWS = 5373952;
    public final static int FLAG_COOPERATE_WEB_DETAIL = 5246976;
    public final static int FLAG_SUBSCRIBE_APP_ACION_LIST = 55640064;
    public final static int FLAG_PACKET_ASSIST = 55705600;
    public final static int FLAG_INNERSCAN_LIST = 33816576;
    public final static int FLAG_INNERSCAN_WAP_DETAIL = 33820672;
    public final static int FLAG_SUBJECT_INTRO_WAP = 43057152;
    public final static int FLAG_INNERSCAN_WAP_DETAIL_COMENT = 33824768;
    public final static int FLAG_MY_FOLLOW_RECOMMEND = 57278464;
    public final static int FLAG_FIRST_RELEASE_APPS = 57737216;
    public final static int FLAG_TAG_MORE_APPS = 57409536;

    /**
     * Whitelist scanned by isLaunchFlag; a flag missing here makes banners and back ads with that
     * flag hidden, so a new flag has to be added here as well as to the parse and launch switches.
     */
    public final static int[] sLaunchInfo = new int[] {
            FLAG_APP_INTRO,
            FLAG_HOME_FEATURE,
            FLAG_HOME_SOARING,
            FLAG_HOME_NECESSARY,
            FLAG_CATEGORY_SUBJECT_LIST,
            FLAG_SUBJECT_INTRO,
            FLAG_ACTION_LIST,
            FLAG_ACTION_PAGE,
            FLAG_FIRST_RELEASE,
            FLAG_GAME,
            FLAG_TREND,
            FLAG_APP_DAILY,
            FLAG_APP_CATEGORY,
            FLAG_GAME_FEATURED,
            FLAG_GAME_CATEGORY,
            FLAG_GAME_SINGLE,
            FLAG_GAME_ONLINE,
            FLAG_GAME_GIFT,
            FLAG_APP_GIFT,
            FLAG_GAME_NEW_SERVER,
            FLAG_CATEGORY_NEW,
            FLAG_CATEGORY_HOT,
            FLAG_BANNER_LIST,
            FLAG_WEB,
            FLAG_PLUGIN,
            FLAG_DAILY_LOTTERYDRAW,
            FLAG_USER_TASKLIST,
            FLAG_REDEEMPOINT,
            FLAG_DISCOVER_RECOMMEND,
            FLAG_DISCOVER_CHINESIZATION,
            FLAG_DISCOVER_SPECIAL_SUB,
            FLAG_PRIVILEGE_ENVELOPE,
            FLAG_GIFT_DETAIL,
            FLAG_STRATEGY_DETAIL,
            FALT_INFORMATION_DETAIL,
            FLAG_ACCOUNt_PERSONAL,
            FLAG_TEST_SERVER,
            FLAG_MY_FOLLOW,
            FLAG_TOP_GAME_ONLINE,
            FLAG_TOP_GAME_SINGLE,
            FLAG_BBS_GAME_HOME,
            FLAG_BBS_THREAD_DETAIL,
            FLAG_BBS_FORUM_DETAIL,
            FLAG_BBS_GAOJI,
            FLAG_WE_TALK,
            FLAG_GIFT_HOME,
            FLAG_DUIBA_LOTTERYDRAW,
            FLAG_EXCELLENT_SELECT,
            FLAG_APP_UPDATE,
            FLAG_APP_UNINSTALL,
            FLAG_MY_COLLECTION,
            FLAG_MY_MESSAGE,
            FLAG_DOWNLOAD_MANAGE,
            FLAG_DUIBA_HOMEPAGE,
            FLAG_DUIBA_PRIZE_RECORD,
            FLAG_DUIBA_PRIZE,
            FLAG_APP_MANAGE,
            FLAG_CLEAN_PHONE,
            FLAG_INVITE_INSTALL,
            FLAG_SETUP_PAGE,
            FLAG_SEARCH_PAGE,
            FLAG_VIDEO_LIST,
            FLAG_NEWS_LIST,
            FLAG_MY_PRIZE,
            FLAG_FEEDBACK,
            FLAG_COMMENT_DETAIL,
            FLAG_COOPERATE_CONTENT,
            FLAG_COOPERATE_VIDEO,
            FLAG_COOPERATE_NEWS,
            FLAG_COOPERATE_WEB_DETAIL,
            FLAG_SUBSCRIBE_APP_ACION_LIST,
            FLAG_PACKET_ASSIST,
            FLAG_INNERSCAN_LIST,
            FLAG_INNERSCAN_WAP_DETAIL,
            FLAG_BANNER_THEME_NEW,
            FLAG_SUBJECT_INTRO_WAP,
            FLAG_BANNER_FOLLOW_NEW,
            FLAG_MY_FOLLOW_RECOMMEND,
            FLAG_FIRST_RELEASE_APPS,
            FLAG_INNERSCAN_WAP_DETAIL_COMENT,
            FLAG_TAG_MORE_APPS
    };

    /**
     * Private so that instances come only from getInstance.
     */
    private LaunchManager() {
    }

    /**
     * Synchronized so two threads calling it for the first time at once still end up sharing the
     * single instance kept in mInstance.
     */
    public static synchronized LaunchManager getInstance() {
        if (mInstance == null) {
            mInstance = new LaunchManager();
        }
        return mInstance;
    }

    /**
     * Linear scan over sLaunchInfo. Two flags that are found get a further gate:
     * FLAG_DISCOVER_RECOMMEND is refused when the cooperate channel is shown while the home fresh
     * view is not, and FLAG_PACKET_ASSIST is accepted only when the enable_accessibility resource
     * is true and the packet preference is on. Any refusal is logged as an error.
     */
    public boolean isLaunchFlag(int flag) {
        boolean foundFlag = false;
        for (int f : sLaunchInfo) {
            if (f == flag) {
                foundFlag = true;
                if(f==FLAG_DISCOVER_RECOMMEND){
                    DataPref appState = DataPref.getInstance(MarketApplication.getApplication());
                    // Example: cooperate channel shown and fresh view hidden gives false even
                    // though the flag is in the list.
                    if (appState.isCooperateChannelShow() && !appState.isHomeFreshViewShow()){
                        foundFlag = false;
                    }
                }else if (f == FLAG_PACKET_ASSIST){
                    Application application = MarketApplication.getApplication();
                    foundFlag = application.getResources().getBoolean(R.bool.enable_accessibility)
                            && DataPref.getInstance(application).isPacketOn();
                }

                // Stops at the first match, so a duplicate entry in sLaunchInfo would not change
                // the result.
                break;
            }
        }
        // Only logs; callers act on the returned false, which for banners means hiding.
        if (!foundFlag) {
            LogUtils.e("Did not find the flag " + flag);
        }
        return foundFlag;
    }

    /**
     * Returns true when the banner should be hidden; a null banner is kept.
     */
    public boolean checkBannerShouldHiden(Context context, BannerInfo bannerInfo) {
        if (bannerInfo == null) {
            return false;
        }
        // 12: double column banner
        if (bannerInfo.getType() == 12) {
            // A double-column banner is hidden when either of its first two halves would be
            // hidden; with fewer than two halves it is kept.
            DoubleColumnsBanner bannerList = (DoubleColumnsBanner)bannerInfo;
            List<DoubleColumnsBanner> list =  bannerList.getList();
            return list.size() >= 2 && (checkBannerShouldHiden(context, list.get(0).getLaunchParam())
                    || checkBannerShouldHiden(context, list.get(1).getLaunchParam()));
        }
        // Any other banner type is judged by its single launch target through the overload below.
        LaunchBaseInfo launchInfo = bannerInfo.getLaunchParam();
        return checkBannerShouldHiden(context, launchInfo);
    }

    /**
     * Hide rules: null info or flag 0 keep the banner, a flag rejected by isLaunchFlag hides it,
     * an app-detail target hides it when AdsManager reports its ad hidden for code 3, and a
     * FLAG_WEB target of type 1 hides it when its FILTER firmware is not supported on this device.
     * Everything else is kept.
     */
    public boolean checkBannerShouldHiden(Context context, LaunchBaseInfo launchInfo) {
        if (launchInfo == null) {
            return false;
        }
        if (launchInfo.getFlag() == 0) {
            return false;
        }
        // show only records the app-detail outcome; every hiding case returns directly.
        boolean show = true;
        if (isLaunchFlag(launchInfo.getFlag())) {
            if (launchInfo instanceof LaunchAppDetailInfo) {
                LaunchAppDetailInfo item = (LaunchAppDetailInfo) launchInfo;
                boolean isHide = AdsManager.getInstance(context).checkAdsShouldHiden(
                        item.getAdsInfo(), 3);
                show = !isHide;
                if (!show) {
                    return true;
                }
            } else {
                // Both the flag and the runtime type are checked, because parseWeb also builds
                // LaunchWebInfo for the strategy, information and inner-scan detail flags, which
                // this filter passes through.
                if (FLAG_WEB == launchInfo.getFlag() && launchInfo instanceof LaunchWebInfo){
                    LaunchWebInfo item = (LaunchWebInfo) launchInfo;
                    int type = item.getType();
                    if(type == 1){
                        // supportFirm and supportFirmName come from the FILTER array parsed in
                        // parseWeb; without that array they keep the info's defaults.
                        int supportFirm = item.getSupportFirmware();
                        String supportFirmName = item.getSupportFirmName();
                        LogUtils.i("checkBannerShouldHiden filter h5 "
                                + " support firm: " + supportFirm + "," + supportFirmName
                                + ", local firm: " + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE);
                        // A type-1 web target is hidden when MarketPluginManager reports its
                        // firmware unsupported; other web types fall through and are kept.
                        return !MarketPluginManager.getInstance(context).isFirmwareSupported(supportFirm, supportFirmName);
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Decides whether a back ad should be hidden: unknown flags hide it, and an app-detail ad
     * hides when its package is already installed. Null info, flag 0 and other known flags keep
     * it.
     */
    public boolean checkBackAdHiden(Context context, LaunchBaseInfo launchInfo) {
        if(launchInfo == null){
            return false;
        }
        if(launchInfo.getFlag() == 0){
            return false;
        }
        if(isLaunchFlag(launchInfo.getFlag())){
            if(launchInfo instanceof LaunchAppDetailInfo){
                LaunchAppDetailInfo item = (LaunchAppDetailInfo)launchInfo;
                AppManager mgr = AppManager.getInstance(context);
                // The package comes from the AdsInfo that parseAppDetailParam attached to the
                // launch info.
                boolean installed = mgr.isInstalled(item.getAdsInfo().getPackageName());
                return installed;
            }
        }else{
            return true;
        }
        return false;
    }

    /**
     * Malformed JSON yields null, the same result as a missing LAUNCH object, so callers cannot
     * tell the two apart.
     */
    public LaunchBaseInfo parseLaunch(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            return parseLaunch(jsonObj);
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * Reads the LAUNCH object, its FLG and PARAM, builds the typed info through parseLaunchInner,
     * then stamps the launch id and extra banner info taken from the LAUNCH object itself.
     * Example: {"LAUNCH":{"FLG":F,"PARAM":{"KEYWORD":"a"}}} with F equal to FLAG_SEARCH_PAGE gives
     * a LaunchSearchInfo whose keyword is "a".
     */
    public LaunchBaseInfo parseLaunch(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject jsonObj = json.optJSONObject(KEY_LAUNCH);
        if (jsonObj == null) {
            return null;
        }

        int flag = jsonObj.optInt(KEY_FLG);
        JSONObject param = jsonObj.optJSONObject(KEY_PARAM);
        if (param == null) {
            param = new JSONObject();
        }
        // The whole outer object is passed as well, because the top-game flags read their title
        // from beside LAUNCH rather than from PARAM.
        LaunchBaseInfo launchInfo = parseLaunchInner(param, json, flag);
        // Among the branches only the comment-detail parser returns null, for an unknown TYPE or
        // missing DATA; that null is passed on to the caller.
        if (launchInfo == null) {
            return null;
        }
        launchInfo.setLaunchId(jsonObj.optString(KEY_ID));
        launchInfo.setExtraBannerInfo(jsonObj.optString(KEY_EXTRA_BANNER_INFO));
        return launchInfo;
    }


    /**
     * Maps a flag to its parser. Flags that need no parameters break out of the switch, as does
     * any unrecognised flag, and all of them get a bare LaunchBaseInfo carrying just the flag, so
     * an unknown flag still parses; rejecting it is left to isLaunchFlag.
     */
    private LaunchBaseInfo parseLaunchInner(JSONObject param, JSONObject paramAll, int flag) {
        switch (flag) {
            case FLAG_APP_INTRO:
                // The key names are passed in, so the app-detail parser is handed the field names
                // this manager defines.
                return parseAppDetailParam(param, flag, KEY_ID, KEY_PACKAGE_NAME, KEY_VERSION_CODE, KEY_APP_NAME, KEY_TAB_INDEX,
                        KEY_TOP_VIDEO_URL, KEY_TOP_VIDEO_WF_URL, KEY_TOP_VIDEO_3G_URL, KEY_TOP_VIDEO_ID,
                        KEY_THIRD_DOWNLOAD, VIDEO_GUIDE, DETAIL_TOP_CTL);
            case FLAG_CATEGORY_NEW:
            case FLAG_CATEGORY_HOT:
                return parseCategoryParam(param, flag);
            case FLAG_SUBJECT_INTRO:
                return parseTryFreshSubjectParam(param, flag);
            case FLAG_SUBJECT_INTRO_WAP:
                return parseSubjectInfoWapParam(param, flag);
            case FLAG_ACTION_LIST:
                return parseActionListParam(param, flag);
            case FLAG_ACTION_PAGE:
                return parseActionParam(param, flag);
            case FLAG_FIRST_RELEASE:
                return parseParam(param, flag, KEY_TITLE);
            case FLAG_GAME:
                break;
            case FLAG_GAME_GIFT:
                break;
            case FLAG_APP_GIFT:
                break;
            case FLAG_BANNER_LIST:
                return parseBannerListParam(param, flag);
            case FLAG_CATEGORY_SUBJECT_LIST:
                return parseCategorySubjectParam(param, flag);
            case FLAG_WEB:
                return parseWeb(param, flag);
            case FLAG_PLUGIN:
                return parsePluginParam(param, flag);
            case FLAG_DAILY_LOTTERYDRAW:
            case FLAG_USER_TASKLIST:
            case FLAG_REDEEMPOINT:
                break;
            case FLAG_DISCOVER_RECOMMEND:
                break;
            case FLAG_DISCOVER_CHINESIZATION:
                return parseChinesizationParam(param, flag);
            case FLAG_DISCOVER_SPECIAL_SUB:
                return parseSubjectParam(param, flag);
            case FLAG_PRIVILEGE_ENVELOPE:
                break;
            case FLAG_GIFT_DETAIL:
                return parseGiftDetail(param, flag);
            case FLAG_STRATEGY_DETAIL:
                return parseWeb(param, flag);
            case FALT_INFORMATION_DETAIL:
                return parseWeb(param, flag);
            case FLAG_BANNER_FOLLOW_NEW:
                return pareBannerForumAppNew(param, flag);
            case FLAG_INNERSCAN_LIST:
                return parseInnerScanList(param, flag);
            case FLAG_INNERSCAN_WAP_DETAIL:
                return parseWeb(param, flag);
            case FLAG_INNERSCAN_WAP_DETAIL_COMENT:
                return parseWeb(param, flag);
            case FLAG_ACCOUNt_PERSONAL:
                return parsePersonal(param, flag);
            case FLAG_TEST_SERVER:
                break;
            case FLAG_MY_FOLLOW:
                return parseBannerMyFollow(param, flag);
            case FLAG_MY_FOLLOW_RECOMMEND:
                break;
            case FLAG_TOP_GAME_ONLINE:
            // Both top-game flags become a LaunchCommonInfo with id 0 and the custom title; the
            // flag itself later tells GameTopActivity which list it is showing.
            case FLAG_TOP_GAME_SINGLE: {
                String title = paramAll.optString(KEY_CUSTOM_TITLE);
                return new LaunchCommonInfo(flag, 0L, title);
            }
            case FLAG_BBS_GAME_HOME:
                break;
            case FLAG_BBS_THREAD_DETAIL:
                return parsePostDetailParam(param, flag);
            case FLAG_BBS_FORUM_DETAIL:
                return parseForumDetailParam(param, flag);
            case FLAG_BBS_GAOJI:
                break;
            case FLAG_WE_TALK:
                break;
            case FLAG_GIFT_HOME:
                break;
            case FLAG_DUIBA_HOMEPAGE:
            case FLAG_DUIBA_PRIZE_RECORD:
                break;
            case FLAG_DUIBA_PRIZE:
            case FLAG_DUIBA_LOTTERYDRAW:
                return parseDuibaParam(param, flag);
            case FLAG_APP_UNINSTALL:
                break;
            case FLAG_MY_COLLECTION:
                break;
            case FLAG_MY_MESSAGE:
                break;
            case FLAG_DOWNLOAD_MANAGE:
                break;
            case FLAG_APP_UPDATE:
                break;
            case FLAG_APP_MANAGE:
                break;
            case FLAG_CLEAN_PHONE:
                break;
            case FLAG_INVITE_INSTALL:
                break;
            case FLAG_SETUP_PAGE:
                break;
            case FLAG_SEARCH_PAGE:
                return parseSearchParam(param, flag);
            case FLAG_VIDEO_LIST:
                return parseSearchParam(param, flag);
            case FLAG_MY_PRIZE:
                return parseMyPirzeParam(param, flag);
            case FLAG_FEEDBACK:
                break;
            case FLAG_NEWS_LIST:
                return parseSearchParam(param, flag);
            case FLAG_COMMENT_DETAIL:
                return parseCommentDetailParam(param, flag);
            case FLAG_COOPERATE_CONTENT:
                return parseCooperateMainPage(param, flag);
            case FLAG_COOPERATE_VIDEO:
            case FLAG_COOPERATE_NEWS:
                return parseCooperateContent(param, flag);
            case FLAG_COOPERATE_WEB_DETAIL:
                return parseCooperateWebDetail(param, flag);
            case FLAG_SUBSCRIBE_APP_ACION_LIST:
                break;
            case FLAG_PACKET_ASSIST:
                break;
            case FLAG_BANNER_THEME_NEW:
                return parseBannerThemeNew(param, flag);
            case FLAG_FIRST_RELEASE_APPS:
                return parseParam(param, flag, KEY_TITLE);
            case FLAG_TAG_MORE_APPS:
                return parseTagMoreApps(param, flag);
            default:
                break;
        }

        // Reached by every break above and by any flag without a case.
        LaunchBaseInfo ret = new LaunchBaseInfo(flag);
        return ret;
    }

    /**
     * Collects TAGS_ID into an ArrayList of strings (empty when absent) and TAG_MORE_TITLE as the
     * label. The list has to stay an ArrayList because enterTagMoreApps casts it to pass it as a
     * string-array-list extra.
     */
    public LaunchTagMoreInfo parseTagMoreApps(JSONObject param, int flag) {
        LaunchTagMoreInfo tagMoreInfo = new LaunchTagMoreInfo();
        tagMoreInfo.setFlag(flag);
        JSONArray array = param.optJSONArray(KEY_TAGS_ID);
        List<String> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        tagMoreInfo.setTags(list);
        tagMoreInfo.setLabel(param.optString(KEY_TAG_MORE_TITLE));
        return tagMoreInfo;
    }

    /**
     * CHANNEL_ID goes into id and TAB_ID into cooId; enterBannerThemeNew writes them back under
     * the same two keys.
     */
    private LaunchCooperateInfo parseBannerThemeNew(JSONObject param, int flag) {
        LaunchCooperateInfo cooperateInfo = new LaunchCooperateInfo();
        cooperateInfo.setFlag(flag);
        cooperateInfo.setId(param.optInt(KEY_CHANNEL_ID));
        cooperateInfo.setCooId(param.optInt(KEY_TAB_ID));
        cooperateInfo.setTitle(param.optString(KEY_TITLE));
        return cooperateInfo;
    }

    /**
     * BANNER_ID is kept as a string, and EXTRA_TITLE doubles as the PARAM key for the title.
     */
    private LaunchForumAppInfo pareBannerForumAppNew(JSONObject param, int flag) {
        LaunchForumAppInfo launchForumAppInfo = new LaunchForumAppInfo();
        launchForumAppInfo.setFlag(flag);
        launchForumAppInfo.setId(param.optString(BANNER_ID));
        launchForumAppInfo.setTitle(param.optString(EXTRA_TITLE));
        launchForumAppInfo.setForumType(param.optInt(BANNER_TYPE));
        return launchForumAppInfo;
    }

    /**
     * Cooperate web details use short keys: CID becomes the relative wap id, LCID the cooperate id
     * and TID the tag id. TYPE later decides between WebPageActivity (1) and
     * CooperateWebPageActivity (2).
     */
    private LaunchCoopWebInfo parseCooperateWebDetail(JSONObject param, int flag) {
        LaunchCoopWebInfo launchCoopWebInfo = new LaunchCoopWebInfo();
        launchCoopWebInfo.setFlag(flag);
        launchCoopWebInfo.setUrl(param.optString(KEY_URL));
        launchCoopWebInfo.setName(param.optString(KEY_NAME));
        launchCoopWebInfo.setType(param.optInt(KEY_TYPE));
        launchCoopWebInfo.setPkgName(param.optString(KEY_PACKAGE_NAME));
        launchCoopWebInfo.setShare(param.optString(KEY_COOPERATE_SHARE));
        launchCoopWebInfo.setRelWapId(param.optInt(KEY_COOPERATE_ID));
        launchCoopWebInfo.setCooId(param.optInt("LCID"));
        launchCoopWebInfo.setTagId(param.optInt("TID"));
        launchCoopWebInfo.setId(param.optInt(KEY_ID));
        return launchCoopWebInfo;
    }

    /**
     * The app info is built by AppListProtocol from the APP_INFO array; if none results,
     * enterInnerScanList later opens nothing.
     */
    private LaunchInnerScanInfo parseInnerScanList(JSONObject param, int flag) {
        LaunchInnerScanInfo launchInfo = new LaunchInnerScanInfo();
        launchInfo.setFlag(flag);
        launchInfo.setTabFlag(param.optInt(KEY_TAB_FLAG));
        launchInfo.setTabType(param.optInt(KEY_TAB_TYPE));
        launchInfo.setAppInfo(AppListProtocol.parseOneAppInfoCom(param.optJSONArray(KEY_APP_INFO)));
        return launchInfo;
    }

    /**
     * The relative wap id is copied from the cooId just read, so both carry the CID value;
     * enterCooperatePage sends it as EXTRA_RELATIVE_WAP_ID.
     */
    private LaunchCooperateInfo parseCooperateContent(JSONObject param, int flag) {
        LaunchCooperateInfo launchCooperateInfo = new LaunchCooperateInfo();
        launchCooperateInfo.setFlag(flag);
        launchCooperateInfo.setId(param.optInt(KEY_ID));
        launchCooperateInfo.setCooId(param.optInt(KEY_COOPERATE_ID));
        launchCooperateInfo.setTitle(param.optString(KEY_NAME));
        launchCooperateInfo.setType(param.optInt(KEY_TYPE));
        launchCooperateInfo.setRelativeWapId(launchCooperateInfo.getCooId());
        return launchCooperateInfo;
    }

    /**
     * Only the channel id is kept; launchHomePageIfNeeded uses it to pick a discover channel.
     */
    private LaunchCooperateInfo parseCooperateMainPage(JSONObject param, int flag) {
        LaunchCooperateInfo launchCooperateInfo = new LaunchCooperateInfo();
        launchCooperateInfo.setFlag(flag);
        launchCooperateInfo.setId(param.optInt(KEY_ID));
        return launchCooperateInfo;
    }

    /**
     * Shared by the search page, video list and news list flags; a missing KEYWORD gives an empty
     * string, which enterActivityByFlag trims.
     */
    private LaunchSearchInfo parseSearchParam(JSONObject param, int flag){
        LaunchSearchInfo searchInfo = new LaunchSearchInfo();
        searchInfo.setFlag(flag);
        searchInfo.setKeyword(param.optString(KEY_KEYWORD));
        return searchInfo;
    }

    /**
     * TYPE is reused as the tab index by enterMyPrizeFlag; an absent TYPE gives 0.
     */
    private LaunchActionListInfo parseMyPirzeParam(JSONObject param, int flag){
        LaunchActionListInfo info = new LaunchActionListInfo();
        info.setFlag(flag);
        info.setType(param.optInt(KEY_TYPE));
        return info;

    }

    /**
     * TAB_INDEX defaults to 0, and enterMyFollowManager forwards it as EXTRA_TAB_INDEX.
     */
    private LaunchMyFollowListInfo parseBannerMyFollow(JSONObject param, int flag){
        LaunchMyFollowListInfo info = new LaunchMyFollowListInfo();
        info.setFlag(flag);
        info.setTabIndex(param.optInt(KEY_TAB_INDEX,0));
        return info;

    }

    /**
     * The lottery URL is stored in the name field; enterDuibaLotterydraw reads it back through
     * getName().
     */
    private LaunchBaseInfo parseDuibaParam(JSONObject param, int flag) {
        LaunchCommonInfo info = new LaunchCommonInfo();
        info.setFlag(flag);
        info.setName(param.optString(KEY_URL,""));
        return info;
    }

    /**
     * The post URL also travels in the name field and becomes CommonInfo's post URL in
     * enterPostDetails.
     */
    private LaunchBaseInfo parsePostDetailParam(JSONObject param, int flag) {
        LaunchCommonInfo info = new LaunchCommonInfo();
        info.setFlag(flag);
        info.setName(param.optString(KEY_URL,""));
        return info;
    }


    /**
     * Forum id and name for ForumDetailsActivity; FNAME defaults to an empty string.
     */
    private LaunchBaseInfo parseForumDetailParam(JSONObject param, int flag) {
        LaunchCommonInfo info = new LaunchCommonInfo();
        info.setFlag(flag);
        info.setId(param.optInt(KEY_FID));
        info.setName(param.optString(KEY_FNAME,""));
        return info;
    }

    /**
     * GIFT_ID stays a string and is passed unchanged as the gift detail extra.
     */
    private LaunchBaseInfo parseGiftDetail(JSONObject param, int flag) {
    	String gift_id = param.optString(KEY_GIFT_ID);
    	LaunchGiftInfo info = new LaunchGiftInfo(flag);
    	info.setGift_id(gift_id);
    	return info;
    }

    /**
     * NEXT_OPT defaults to 0 and becomes the account page action.
     */
    private LaunchBaseInfo parsePersonal(JSONObject param, int flag) {
        LaunchPersonalInfo info = new LaunchPersonalInfo();
        info.setFlag(flag);
        info.setNextOpt(param.optInt(KEY_NEXT_OPT));
        return info;
    }

    /**
     * Reads SUBJECT_ID as text and converts it with Integer.parseInt, so a missing or non-numeric
     * id throws NumberFormatException, which parseLaunch does not catch since it only handles
     * JSONException.
     */
    private LaunchBaseInfo parseTryFreshSubjectParam(JSONObject param, int flag) {
        String idStr = param.optString(KEY_SUBJECT_ID);
        String title = param.optString(KEY_SUBJECT_NAME);
        int id = Integer.parseInt(idStr);
        return new LaunchCommonInfo(flag, id, title);
    }

    /**
     * Here SUBJECT_ID is read as a long (0 when absent), and URL is kept as the wap page address.
     */
    private LaunchBaseInfo parseSubjectInfoWapParam(JSONObject param, int flag) {
        long idStr = param.optLong(KEY_SUBJECT_ID);
        String title = param.optString(KEY_SUBJECT_NAME);
        String share = param.optString(KEY_URL);
        return new LaunchSubjectWapInfo(flag, idStr, title,share);
    }

    /**
     * Reads the package from PKG_NAME, not PACKAGE_NAME.
     */
    private LaunchBaseInfo parsePluginParam(JSONObject param, int flag) {
        LaunchPluginInfo pi = new LaunchPluginInfo();
        pi.setFlag(flag);
        pi.setPluginName(param.optString(KEY_PLUGIN_PACKAGE_NAME));
        return pi;
    }

    /**
     * TITLE becomes the list title, empty when absent.
     */
    private LaunchBaseInfo parseChinesizationParam(JSONObject param, int flag) {
        LaunchCommonInfo info = new LaunchCommonInfo();
        info.setFlag(flag);
        info.setName(param.optString(KEY_TITLE, ""));
        return info;
    }

    /**
     * The id is fixed at -1 and CATEGORY_ID defaults to "1" here, whereas
     * parseCategorySubjectParam defaults it to an empty string.
     */
    private LaunchBaseInfo parseSubjectParam(JSONObject param, int flag) {
        LaunchSubjectInfo info = new LaunchSubjectInfo(flag, -1L, param.optString(KEY_TITLE, ""), param.optString(KEY_CATEGORY_ID, "1"));
        return info;
    }


    /**
     * Overload with list index 0 and no fromId.
     */
    public void launch(LaunchBaseInfo info, Context context, int fromType) {
        launch(info, 0, context, fromType, null);
    }

    /**
     * Same as above but passes extraInfo as the fromId, which is reported and, for gift details,
     * sent as EXTRA_PUSH_ID.
     */
    public void launch(LaunchBaseInfo info, Context context, int fromType, String extraInfo) {
        launch(info, 0, context, fromType, extraInfo);
    }

    /**
     * Entry point for navigation. Fills in the caller's cooperation when the info has none,
     * reports the launch in the background, appends a path node for push launches, then either
     * lets launchHomePageIfNeeded handle home-level flags or opens the flag's page in the switch
     * below. A null info does nothing; a flag with no case is still reported but opens nothing.
     */
    public void launch(final LaunchBaseInfo info, final int listIndex, final Context activity, final int fromType, final String fromId) {
        if (info == null) {
            return;
        }
        if (activity instanceof MarketBaseActivity) {
            if(info.getCooperation() == null){
                info.setCooperation(((MarketBaseActivity) activity).getCooperation());
            }
        }
        // The path is captured on the calling thread before the task is queued, so the report
        // carries the path as it was when the launch began.
        final String path = PathAnalysis.getPath();
        // Reporting runs on UnimportantTaskExecutor so the network request does not hold up the
        // navigation that follows.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // post launch
                PostLaunchResultProtocol plrp = new PostLaunchResultProtocol(activity, info.getPushInfo());
                plrp.setExtra(info.getExtraInfo());
                // A null fromId is sent as an empty string.
                plrp.setInput(info.getFlag(), fromType, fromId == null ? "" : fromId, info.getCooperation());
                plrp.setPath(path);
                plrp.request();
            }
        });

        // Push launches add a fixed node to the analysis path, posted through the application
        // instead of run inline.
        if (fromType == LAUNCH_FROM_TYPE_PUSH) {
            MarketApplication.getApplication().post(new Runnable() {
                @Override
                public void run() {
                    PathAnalysis.append(131101L);
                }
            });
        }

        // Flags handled there are finished and must not also reach the switch below.
        if (launchHomePageIfNeeded(info, activity)) {
            return;
        }

        // Cases guarded by instanceof open nothing when the info has a different runtime type than
        // the flag expects.
        switch (info.getFlag()) {
            case FLAG_APP_INTRO:
                if (info instanceof LaunchAppDetailInfo) {
                    enterAppDetail(activity, listIndex, (LaunchAppDetailInfo) info);
                }
                break;
            case FLAG_SUBJECT_INTRO:
                if (info instanceof LaunchCommonInfo) {
                    LaunchCommonInfo launchInfo = (LaunchCommonInfo) info;
                    enterSubjectDetail(activity, listIndex, launchInfo);
                }
                break;
            case FLAG_SUBJECT_INTRO_WAP:
                if (info instanceof LaunchSubjectWapInfo) {
                    enterSubjectWapDetail(activity,listIndex,(LaunchSubjectWapInfo) info);
                }
                break;
            case FLAG_BANNER_LIST:
                if (info instanceof LaunchBannerListInfo) {
                    LaunchBannerListInfo bannerList = (LaunchBannerListInfo) info;
                    LogUtils.e("FLAG_BANNER_LIST launchinfo=" + bannerList);
                    enterBannerList(activity, bannerList, fromType);
                }
                break;
            case FLAG_ACTION_LIST:
                if (info instanceof LaunchActionListInfo) {
                    LaunchActionListInfo actionListInfo = (LaunchActionListInfo) info;
                    enterActionListActivity(activity, actionListInfo);
                }
                break;
            case FLAG_ACTION_PAGE:
                if (info instanceof LaunchActionInfo) {
                    LaunchActionInfo actionInfo = (LaunchActionInfo) info;
                    enterActionWebPage(activity, actionInfo);
                }
                break;
            case FLAG_FIRST_RELEASE:
                if (info instanceof LaunchCommonInfo) {
                    LaunchCommonInfo launchInfo = (LaunchCommonInfo) info;
                    if (!StringUtils.isEmpty(fromId)) {
                        enterFirstReleaseActivity(activity, launchInfo);
                    } else {
                        enterFirstReleaseActivity(activity, launchInfo);
                    }
                }
                break;
            case FLAG_CATEGORY_NEW:
                if (info instanceof LaunchCategoryInfo) {
                    LaunchCategoryInfo cateInfo = (LaunchCategoryInfo) info;
                    enterCategory(activity, cateInfo, false);
                }
                break;
            case FLAG_CATEGORY_HOT:
                if (info instanceof LaunchCategoryInfo) {
                    LaunchCategoryInfo cateInfo = (LaunchCategoryInfo) info;
                    enterCategory(activity, cateInfo, true);
                }
                break;
            case FLAG_CATEGORY_SUBJECT_LIST:
                if (info instanceof LaunchSubjectInfo) {
                    enterCateGorySubjectList(activity, (LaunchSubjectInfo)info);
                }
                break;
            case FLAG_HOME_NECESSARY:
                // Any non-null info passes this check, so these two flags open their page without
                // further conditions.
                if (info instanceof LaunchBaseInfo) {
                    startActivity(activity, new Intent(activity, NecessaryActivity.class));
                }
                break;
            case FLAG_HOME_SOARING:
                if (info instanceof LaunchBaseInfo) {
                    startActivity(activity, new Intent(activity, SoaringActivity.class));
                }
                break;
            // All five flags are parsed by parseWeb; enterWeb then separates them by flag.
            case FLAG_WEB:
            case FLAG_STRATEGY_DETAIL:
            case FALT_INFORMATION_DETAIL:
            case FLAG_INNERSCAN_WAP_DETAIL:
            case FLAG_INNERSCAN_WAP_DETAIL_COMENT:
                if (info instanceof LaunchWebInfo) {
                    enterWeb(activity, (LaunchWebInfo) info);
                }
                break;
            case FLAG_DAILY_LOTTERYDRAW:
                enterDailyLotteryDraw(activity, info);
                break;
            case FLAG_USER_TASKLIST:
                enterUserTaskList(activity, info);
                break;
            case FLAG_REDEEMPOINT:
                enterRedeemPoints(activity, info);
                break;
            case FLAG_DISCOVER_CHINESIZATION:
                enterChinesizationList(activity, (LaunchCommonInfo)info);
                break;
            case FLAG_DISCOVER_SPECIAL_SUB:
                if (info instanceof LaunchSubjectInfo) {
                    enterSubjectList(activity, (LaunchSubjectInfo) info);
                }
                break;
            case FLAG_EXCELLENT_SELECT:
                enterWithCommon(activity, ExcellentSelectActivity.class, info);
                break;
            // Video and news channels share one page; enterCooperatePage sets CH_TYPE from the
            // flag.
            case FLAG_COOPERATE_VIDEO:
                enterCooperatePage(activity, (LaunchCooperateInfo) info);
                break;
            case FLAG_COOPERATE_NEWS:
                enterCooperatePage(activity, (LaunchCooperateInfo) info);
                break;
            case FLAG_COOPERATE_WEB_DETAIL:
                enterCooperateWebDetailPage(activity, (LaunchCoopWebInfo) info);
                break;
            case FLAG_INNERSCAN_LIST:
                enterInnerScanList(activity, NewAreaListActivity.class, info);
                break;
            // The info from parsePersonal supplies NEXT_OPT as the account page action.
            case FLAG_ACCOUNt_PERSONAL:
                enterAccountPersonal(activity, (LaunchPersonalInfo)info);
                break;
            case FLAG_TEST_SERVER:
                enterNewServerTestActivity(activity, info);
                break;
            case FLAG_MY_FOLLOW:
                enterMyFollow(activity, info);
                break;
            case FLAG_MY_FOLLOW_RECOMMEND:
                enterMyFollowRecommend(activity, info);
                break;
            case FLAG_WE_TALK:
                enterWithCommon(activity, CommentsListActivity.class, info);
                break;
            case FLAG_TOP_GAME_ONLINE:
            case FLAG_TOP_GAME_SINGLE:
                enterGameTop(activity, (LaunchCommonInfo)info);
                break;
            case FLAG_BBS_GAME_HOME:
                enterWithCommon(activity, GameForumActivity.class, info);
                break;
            case FLAG_BBS_THREAD_DETAIL:
                enterPostDetails(activity, (LaunchCommonInfo)info);
                break;
            case FLAG_BBS_FORUM_DETAIL:
                enterForumDetails(activity, (LaunchCommonInfo)info);
                break;
            case FLAG_BBS_GAOJI:
                enterWithCommon(activity, PlayPhoneListActivity.class, info);
                break;
            case FLAG_GIFT_HOME:
                enterWithCommon(activity, GiftHomeActivity.class, info);
                break;
            case FLAG_GIFT_DETAIL:
                if (info instanceof LaunchGiftInfo) {
                    enterGiftDetail(activity, (LaunchGiftInfo) info, fromType, fromId);
                }
                break;
            // Lottery and prize flags share enterDuibaLotterydraw, which chooses the page type
            // from the flag.
            case FLAG_DUIBA_LOTTERYDRAW:
            case FLAG_DUIBA_PRIZE:
                enterDuibaLotterydraw(activity, (LaunchCommonInfo) info);
                break;
            case FLAG_DUIBA_HOMEPAGE:
            case FLAG_DUIBA_PRIZE_RECORD:
                enterDuiBaByFlag(activity, info);
                break;
            case FLAG_COMMENT_DETAIL:
                if (info instanceof LaunchCommentDetailInfo) {
                    enterCommentDetailList(activity, (LaunchCommentDetailInfo) info);
                }
                break;
            case FLAG_APP_UPDATE:
                enterWithCommon(activity, AppUpdateActivity.class, info);
                break;
            case FLAG_APP_UNINSTALL:
                enterWithCommon(activity, AppInstalledActivity.class, info);
                break;
            // Collections need a login first and messages do not; enterMyPersonalPage makes that
            // choice.
            case FLAG_MY_COLLECTION:
            case FLAG_MY_MESSAGE:
                enterMyPersonalPage(activity, info);
                break;
            case FLAG_DOWNLOAD_MANAGE:
                enterWithCommon(activity, DownloadActivity.class, info);
                break;
            case FLAG_APP_MANAGE:
                enterWithCommon(activity, LocalPackageActivity.class, info);
                break;
            case FLAG_CLEAN_PHONE:
                enterCleanActivity(activity, CleanPhoneActivity.class, info);
                break;
            case FLAG_INVITE_INSTALL:
                enterWithCommon(activity, InviteInstallAnzhiActivity.class, info);
                break;
            case FLAG_SETUP_PAGE:
                enterWithCommon(activity, SettingsActivity.class, info);
                break;
            // All three flags carry a keyword parsed by parseSearchParam.
            case FLAG_SEARCH_PAGE:
            case FLAG_VIDEO_LIST:
            case FLAG_NEWS_LIST:
                if (info instanceof LaunchSearchInfo) {
                    enterActivityByFlag(activity, (LaunchSearchInfo)info);
                }
                break;
            case FLAG_MY_PRIZE:
                enterMyPrizeFlag(activity, info);
                break;
            case FLAG_FEEDBACK:
                enterWithCommon(activity, FeedbackCommitActivity.class, info);
                break;
            case FLAG_SUBSCRIBE_APP_ACION_LIST:
                enterWithCommon(activity, SubscribeActionAppActivity.class, info);
                break;
            case FLAG_PACKET_ASSIST:
                enterWithCommon(activity, PacketAssistActivity.class, info);
                break;
            case FLAG_BANNER_THEME_NEW:
                enterBannerThemeNew(activity, (LaunchCooperateInfo)info);
                break;
            case FLAG_BANNER_FOLLOW_NEW:
                enterBannerFollowNew(activity, (LaunchForumAppInfo) info);
                break;
            case FLAG_FIRST_RELEASE_APPS:
                enterGameFastAscendActivity(activity, info);
                break;
            case FLAG_TAG_MORE_APPS:
                enterTagMoreApps(activity, (LaunchTagMoreInfo) info);
                break;
            default:
                break;
        }

    }

    /**
     * Starts directly on the context rather than through the static startActivity helper, so
     * neither EXTRA_BACK2PARENT nor the MainActivity routing applies.
     */
    public void enterTagMoreApps(Context context, LaunchTagMoreInfo info) {
        Intent intent = new Intent(context, TagMoreAppsActivity.class);
        intent.putExtra("EXTRA_TAG_MORE_NAME", info.getLabel());
        intent.putStringArrayListExtra("EXTRA_TAG_IDS", (ArrayList<String>) info.getTags());
        context.startActivity(intent);
    }

    /**
     * Passes the banner id, title and forum type, and sets EXTRA_IS_LOAD_DATA to true for every
     * launch.
     */
    public void enterBannerFollowNew(Context context, LaunchForumAppInfo info) {
        Intent intent = new Intent(context, MultiForumAppBannerActivity.class);
        intent.putExtra("EXTRA_BANNER_ID", info.getId());
        intent.putExtra(EXTRA_TITLE, info.getTitle());
        intent.putExtra("EXTRA_BANNER_TYPE", info.getForumType());
        intent.putExtra("EXTRA_IS_LOAD_DATA", true);
        startActivity(context, intent);
    }

    /**
     * Writes the channel and tab ids back under the same keys parseBannerThemeNew read them from.
     */
    public void enterBannerThemeNew(Context context, LaunchCooperateInfo info) {
        Intent intent = new Intent(context, BannerThemeNewActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, info.getId());
        intent.putExtra(KEY_TAB_ID, info.getCooId());
        intent.putExtra(KEY_TITLE, info.getTitle());
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Type 1 opens WebPageActivity with EXTRA_FROM 7; type 2 opens CooperateWebPageActivity with
     * the ids, share text and EXTRA_FROM 2; any other type starts nothing. The id is sent as a
     * string.
     */
    public void enterCooperateWebDetailPage(Context context, LaunchCoopWebInfo info) {
        Intent intent = new Intent();
        int type = info.getType();
        // The banner extra is added before the type check, so it rides along on either page.
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        if (type == 1){
            intent.setClass(context, WebPageActivity.class);
            intent.putExtra("EXTRA_URL", info.getUrl());
            intent.putExtra(EXTRA_TITLE, info.getName());
            intent.putExtra("EXTRA_FROM", 7);
            startActivity(context, intent);
        }else if (type == 2){
            intent.setClass(context, CooperateWebPageActivity.class);
            intent.putExtra("EXTRA_URL", info.getUrl());
            intent.putExtra(EXTRA_TITLE, info.getName());
            intent.putExtra("EXTRA_APP_PKG", info.getPkgName());
            intent.putExtra("EXTRA_RELATIVE_WAP_ID", info.getRelWapId());
            intent.putExtra("EXTRA_ID", String.valueOf(info.getId()));
            intent.putExtra("EXTRA_SHARE", info.getShare());
            intent.putExtra("EXTRA_TAG_ID", info.getTagId());
            intent.putExtra("EXTRA_COOPERATE_ID",  info.getCooId());
            intent.putExtra("EXTRA_FROM", 2);
            startActivity(context, intent);
        }
    }

    /**
     * CH_TYPE is 2 for video and 1 for news, the same mapping getLaunchedInfo uses when rebuilding
     * a launch from CooperateSubChannelActivity.
     */
    public void enterCooperatePage(Context context, LaunchCooperateInfo info) {
        Intent intent = new Intent(context, CooperateSubChannelActivity.class);
        if (info.getFlag() == FLAG_COOPERATE_VIDEO) {
            intent.putExtra("CH_TYPE", 2);
        } else if(info.getFlag() == FLAG_COOPERATE_NEWS) {
            intent.putExtra("CH_TYPE", 1);
        }
        intent.putExtra("FIRST_TYPE", info.getType());
        intent.putExtra("ID", info.getId());
        intent.putExtra("COOID", info.getCooId());
        intent.putExtra("TITLE", info.getTitle());
        intent.putExtra("EXTRA_RELATIVE_WAP_ID", info.getRelativeWapId());
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Opens the prize box. tabIndex starts at 1 and is taken from the info's type when it is a
     * LaunchActionListInfo. Without a stored user name the login page opens with request code 19
     * or 22; with one, NumBoxActivity gets EXTRA_TYPE 1 or 0 plus the tab. Example: type 3 with
     * the mall switch off and a user logged in gives EXTRA_TYPE 0 and EXTRA_TAB_INDEX 3.
     */
    public void enterMyPrizeFlag(Context context, LaunchBaseInfo info){
        boolean isOpenDuiBa = true;
        int tabIndex = 1;
        if(info instanceof LaunchActionListInfo){
            tabIndex = ((LaunchActionListInfo) info).getType();
        }
        // Only tab 3 is affected by the mall switch; every other tab keeps isOpenDuiBa true.
        if(!DataPref.getInstance(context).goldMallForDuiBa() && tabIndex == 3){
            isOpenDuiBa = false;
        }
        boolean username_empty = DataPref.getInstance(context).userNameIsEmpty();
        if(username_empty){
            Intent intent = new Intent(context, AccountTransactionsActivity.class);
            int requestCode;
            if (!isOpenDuiBa) {
                requestCode = 19;
            } else {
                // The tab is kept in GlobalData because the login path carries only a request
                // code.
                GlobalData.getInstance().setNumBoxIndex(tabIndex);
                requestCode = 22;
            }
            enterWithoutLogin(context, info, intent ,requestCode);

        }else{
            Intent intent = new Intent(context, NumBoxActivity.class);
            intent.putExtra("EXTRA_TYPE", isOpenDuiBa ? 1 : 0);
            intent.putExtra("EXTRA_TAB_INDEX", tabIndex);
            startActivity(context, intent);
        }
    }

    /**
     * isLogin is true when no user name is stored. Messages open without a login, while
     * collections first go through the login flow with request code 20; otherwise the flag picks
     * MyFavoritesActivity or MyMessageActivity.
     */
    public void enterMyPersonalPage(Context context,LaunchBaseInfo info){
        boolean isLogin = DataPref.getInstance(context).userNameIsEmpty();
        if(isLogin && info.getFlag() != LaunchManager.FLAG_MY_MESSAGE){
            Intent intent = new Intent(context, AccountTransactionsActivity.class);
            int requestCode = 20;
            if(info.getFlag() != FLAG_MY_COLLECTION) {
                requestCode = 0;
            }
            enterWithoutLogin(context, info, intent, requestCode);
        }else {
            Intent intent = new Intent();
            switch (info.getFlag()) {
                case LaunchManager.FLAG_MY_COLLECTION:
                    intent.setClass(context, MyFavoritesActivity.class);
                    break;
                case LaunchManager.FLAG_MY_MESSAGE:
                    intent.setClass(context, MyMessageActivity.class);
                    break;
            }
            if (info.getExtraBannerInfo() != null) {
                intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
            }
            startActivity(context, intent);
        }
    }

    /**
     * Without a stored user name the login flow starts with request code 21; otherwise
     * MyFollowManager opens with the parsed tab index.
     */
    public void enterMyFollow(Context context,LaunchBaseInfo info) {
        boolean isLogin = DataPref.getInstance(context).userNameIsEmpty();
        if(isLogin ){
            Intent intent = new Intent(context, AccountTransactionsActivity.class);
            int requestCode = 21;
            enterWithoutLogin(context, info, intent, requestCode);
        }else {
            enterMyFollowManager(context, MyFollowManager.class, info);
        }
    }

    /**
     * Same login gate, with request code 25, before MyFollowActivity.
     */
    public void enterMyFollowRecommend(Context context,LaunchBaseInfo info) {
        boolean isLogin = DataPref.getInstance(context).userNameIsEmpty();
        if(isLogin ){
            Intent intent = new Intent(context, AccountTransactionsActivity.class);
            int requestCode = 25;
            enterWithoutLogin(context, info, intent, requestCode);
        }else {
            enterWithCommon(context, MyFollowActivity.class, info);
        }
    }


    /**
     * With the mall switch on: no user name leads to login with request code 16 for the prize
     * record or 15 for the home page, and a logged-in user gets GoldMallForDuibaActivity with
     * EXTRA_DUIBA_TYPE 2 or 1. With the switch off the home page falls back to PointRedeemActivity
     * and the prize record to NumBoxActivity behind a login with code 19. Types 1 and 2 match the
     * positions getLaunchedInfo maps back.
     */
    public void enterDuiBaByFlag(Context context, LaunchBaseInfo info) {
        int indexTab = 0;
        if (DataPref.getInstance(context).goldMallForDuiBa()) {
            if (DataPref.getInstance(context).userNameIsEmpty()) {
                Intent intent = new Intent(context, AccountTransactionsActivity.class);
                switch (info.getFlag()) {
                    case FLAG_DUIBA_PRIZE_RECORD:
                        indexTab = 16;
                        break;
                    case FLAG_DUIBA_HOMEPAGE:
                        indexTab = 15;
                        break;
                }
                enterWithoutLogin(context,info, intent, indexTab);
            } else {
                Intent intent = new Intent(context, GoldMallForDuibaActivity.class);
                switch (info.getFlag()) {
                    case FLAG_DUIBA_PRIZE_RECORD:
                        intent.putExtra("EXTRA_DUIBA_TYPE", 2);
                        break;
                    case FLAG_DUIBA_HOMEPAGE:
                        intent.putExtra("EXTRA_DUIBA_TYPE", 1);
                        break;
                }
                startActivity(context, intent);
            }
        } else {
            if (info.getFlag() == FLAG_DUIBA_HOMEPAGE) {
                enterRedeemPoints(context, info);
            } else {
                if (DataPref.getInstance(context).userNameIsEmpty()) {
                    Intent intent = new Intent(context, AccountTransactionsActivity.class);
                    enterWithoutLogin(context, info, intent, 19);
                } else {
                    startActivity(context, new Intent(context, NumBoxActivity.class));
                }
            }
        }
    }

    /**
     * Routes the three keyword flags to their pages; the search page also gets its opening
     * animation turned off and is marked as opened from a launch. The keyword is trimmed, so " abc
     * " is sent as "abc".
     */
    public void enterActivityByFlag(Context context, LaunchSearchInfo info) {
        Intent intent = new Intent();
        switch (info.getFlag()) {
            case LaunchManager.FLAG_NEWS_LIST:
                intent.setClass(context, NewsListActivity.class);
                intent.putExtra("EXTRA_SEARCH_KEY", info.getKeyword().trim());
                break;
            case LaunchManager.FLAG_VIDEO_LIST:
                intent.setClass(context, VideoListActivity.class);
                intent.putExtra("EXTRA_SEARCH_KEY", info.getKeyword().trim());
                break;
            case LaunchManager.FLAG_SEARCH_PAGE:
                intent.setClass(context, SearchActivityFromMain.class);
                intent.putExtra("SEARCH_KEYWORDS", info.getKeyword().trim());
                intent.putExtra("EXTRA_EXCUTE_ANIMATION", false);
                intent.putExtra("EXTRA_IS_FROM_LAUNCH", true);
                break;
        }
        if(info.getExtraBannerInfo()!=null){
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * When the branch preference requires a login before commenting, the work is posted to the
     * foreground activity: without a user name it listens for request code 27 and starts the login
     * page, continuing only on RESULT_OK; with one it goes on at once. Either way
     * ClutterUtils.checkBindTel runs before the detail page opens. With no foreground activity
     * nothing opens; without the preference the page opens directly.
     */
    private void enterCommentDetailList(final Context activity, final LaunchCommentDetailInfo info){
        if(DataPrefBranch.getInstance(activity).requireLoginBefComment()){
            final MarketBaseActivity foreAct = MarketBaseActivity.getForegroundActivity();
            if(foreAct != null){
                foreAct.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean userNameEmtpy = DataPref.getInstance(foreAct).userNameIsEmpty();
                        if(userNameEmtpy){
                            PreferenceManager.OnActivityResultListener activityResultListener = new PreferenceManager.OnActivityResultListener(){
                                @Override
                                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // Returning true for code 27 claims the result whether or not
                                    // login succeeded; other codes are left to other observers.
                                    if (requestCode == 27) {
                                        if (resultCode == Activity.RESULT_OK) {
                                            ClutterUtils.checkBindTel(foreAct, new Runnable() {
                                                @Override
                                                public void run() {
                                                    enterCommentDetailListInner(activity , info);
                                                }
                                            });
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            };
                            // The observer is registered before startActivityForResult so that it
                            // is in place when the login result comes back.
                            foreAct.registerOnActivityResultObserver(activityResultListener);
                            Intent intent = new Intent(foreAct, AccountTransactionsActivity.class);
                            foreAct.startActivityForResult(intent, 27);
                        }else {
                            ClutterUtils.checkBindTel(foreAct, new Runnable() {
                                @Override
                                public void run() {
                                    enterCommentDetailListInner(activity , info);
                                }
                            });

                        }
                    }
                });
            }
        }else{
            enterCommentDetailListInner(activity , info);
        }
    }

    /**
     * Type 1 carries the app info and the download-needed flag, type 2 the subject; any other type
     * returns without starting a page. When called from a web page, that page's comment info in
     * HighOpinionManager is first reset to an empty AppCommentInfo.
     */
    private void enterCommentDetailListInner(final Context context, LaunchCommentDetailInfo info) {
        Intent intent = new Intent(context, AppCommentDetailActivity.class);
        int type = info.getType();
        switch (type) {
            case 1:
                intent.putExtra("EXTRA_APP_INFO", info.getAppInfo());
                intent.putExtra("EXTRA_NEED_APP_DOWNLOAD", info.isNeedDownloadApp());
                break;
            case 2:
                intent.putExtra("EXTRA_SUB_INFO", info.getSubject());
                break;
            default:
                return;
        }
        if (context instanceof WebPageBaseActivity) {
            HighOpinionManager hoManager = HighOpinionManager.getInstance(context);
            hoManager.setActivityCommentInfo((WebPageBaseActivity) context, new AppCommentInfo());
        }
        if(info.getExtraBannerInfo()!=null){
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        intent.putExtra("EXTRA_COMMENT_ID", info.getId());
        startActivity(context, intent);
    }

    /**
     * Mall switch on: without a user name the lottery URL is saved in GlobalData and the login
     * page opens with request code 24 for a prize or 18 otherwise; with one,
     * GoldMallForDuibaActivity opens with the URL and EXTRA_DUIBA_TYPE 4 for a prize or 3 for a
     * lottery. Switch off: prizes go to PointRedeemActivity and lotteries to LotteryActivity.
     */
    private void enterDuibaLotterydraw(Context context, LaunchCommonInfo info) {
        if (DataPref.getInstance(context).goldMallForDuiBa()) {//兑吧开关打开
            if (DataPref.getInstance(context).userNameIsEmpty()) {
                // Saved globally because the login intent itself does not carry the URL.
                GlobalData.getInstance().setLotteryUrl(info.getName());
                Intent intent = new Intent(context, AccountTransactionsActivity.class);
                int flag = 18;
                if(info.getFlag()==FLAG_DUIBA_PRIZE){
                    flag = 24;
                }
                if(info.getExtraBannerInfo()!=null){
                    intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
                }
                enterWithoutLogin(context, info, intent, flag);
            } else {
                Intent intent = new Intent(context, GoldMallForDuibaActivity.class);
                intent.putExtra("EXTRA_DUIBA_LOTTERY", info.getName());
                if(info.getFlag()==FLAG_DUIBA_PRIZE){
                    intent.putExtra("EXTRA_DUIBA_TYPE", 4);
                }else{
                    intent.putExtra("EXTRA_DUIBA_TYPE", 3);
                }
                if(info.getExtraBannerInfo()!=null){
                    intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
                }
                startActivity(context, intent);
            }
        } else {
            if(info.getFlag()==FLAG_DUIBA_PRIZE){
                enterRedeemPoints(context, info);
            }else{
                enterDailyLotteryDraw(context, info);
            }
        }
    }

    /**
     * Wraps the post URL held in the name field into a CommonInfo for PostDetailsActivity.
     */
    private void enterPostDetails(Context context, LaunchCommonInfo info){
        Intent intent = new Intent(context, PostDetailsActivity.class);
        CommonInfo postInfo = new CommonInfo();
        postInfo.setPostUrl(info.getName());
        intent.putExtra("POST_INFO", postInfo);
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * The numeric forum id becomes a string by concatenation, for example 42 becomes "42".
     */
    private void enterForumDetails(Context context, LaunchCommonInfo info) {
        Intent intent = new Intent(context, ForumDetailsActivity.class);
        intent.putExtra("FORUM_ID", "" + info.getId());
        intent.putExtra("FORUM_TITLE", info.getName());
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * GAME_TOP_TAG carries the launch flag itself, which getLaunchedInfo reads back as params[0]
     * for GameTopActivity.
     */
    private void enterGameTop(Context context,LaunchCommonInfo info){
        Intent intent = new Intent(context, GameTopActivity.class);
        intent.putExtra(EXTRA_TITLE,info.getName());
        intent.putExtra("GAME_TOP_TAG",info.getFlag());
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Common path for pages that need only the cooperation and banner extras.
     */
    private void enterWithCommon(Context context, Class<? extends MarketBaseActivity> cls, LaunchBaseInfo info) {
        Intent intent = new Intent(context, cls);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Like enterWithCommon, plus the follow-list tab index when the info is a
     * LaunchMyFollowListInfo.
     */
    private void  enterMyFollowManager(Context context, Class<? extends MarketBaseActivity> cls, LaunchBaseInfo info) {
        Intent intent = new Intent(context, cls);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        if (info instanceof LaunchMyFollowListInfo) {
            intent.putExtra("EXTRA_TAB_INDEX", ((LaunchMyFollowListInfo) info).getTabIndex());
        }
        startActivity(context, intent);
    }


    /**
     * Same extras as enterWithCommon, for the phone-cleaning page.
     */
    private void enterCleanActivity(Context context, Class<? extends MarketBaseActivity> cls, LaunchBaseInfo info) {
        Intent intent = new Intent(context, cls);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * pushInfo is the fromId given to launch() and is sent as EXTRA_PUSH_ID even when null.
     * Notification launches use gift request type 0, every other origin 2.
     */
    private void enterGiftDetail(Context context, LaunchGiftInfo info, int fromType, String pushInfo){
    	String gift_id = info.getGift_id();
    	Intent intent = new Intent(context, GiftDetailActivity.class);
        intent.putExtra(GiftDetailActivity.GIFT_ID_DETAIL, gift_id);
        intent.putExtra("EXTRA_PUSH_ID", pushInfo);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        if (fromType == LAUNCH_FROM_TYPE_NOTIFICATION) {
            intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 0);
        } else {
            intent.putExtra(GiftDetailActivity.GIFT_REQUEST_TYPE, 2);
        }
        // NEW_TASK lets the page start from a non-activity context; when MainActivity is absent,
        // startActivity's setFlags sets NEW_TASK again in any case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    /**
     * FLAG_WEB is opened by OPEN_MODE: 3 AndroidActivity, 1 an in-app page, 2 the system browser,
     * and any other mode opens nothing. The four detail flags open AreaListWebPageActivity with
     * EXTRA_TYPE 1, 2, 5 or 7.
     */
    private void enterWeb(Context context, LaunchWebInfo info) {
        int flag = info.getFlag();
        if (flag == FLAG_WEB) {
            if (info.getOpenMode() == 3) {
                Intent intent = new Intent(context, AndroidActivity.class);
                intent.putExtra("EXTRA_URL", info.getUrl());
                intent.putExtra(EXTRA_TITLE, info.getTitle());
                if (info.getCooperation() != null) {
                    intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
                }
                if (info.getExtraBannerInfo() != null) {
                    intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
                }
                startActivity(context, intent);
            } else if (info.getOpenMode() == 1) {
                Intent intent;
                // Bit 2 of the FLAG value selects the H5 page. Example: FLAG 6 gives 6 & 2 = 2 >
                // 0, so WebPageH5Activity; FLAG 5 gives 0, so WebPageActivity.
                if((info.getShowFlag() & 2) > 0){
                    intent = new Intent(context, WebPageH5Activity.class);
                    intent.putExtra("EXTRA_ID",info.getId());
                }else{
                    intent = new Intent(context, WebPageActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_TYPE", info.getType());
                // The id is added here only when non-empty.
                if(!StringUtils.isEmpty(info.getId())){
                    intent.putExtra("EXTRA_ID", info.getId());
                }
                intent.putExtra("EXTRA_URL", info.getUrl());
                intent.putExtra(EXTRA_TITLE, info.getTitle());
                intent.putExtra("EXTRA_FROM", 5);
                intent.putExtra("EXTRA_FLAG", info.getShowFlag());
                if (info.getCooperation() != null) {
                    intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
                }
                if (info.getExtraBannerInfo() != null) {
                    intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
                }
                startActivity(context, intent);
            } else if (info.getOpenMode() == 2) {
                // Mode 2, also the default when OPEN_MODE is missing, hands the URL to a browsable
                // activity after passing it through WebPageActivity.checkUrl together with the
                // session id.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(WebPageActivity.checkUrl(info.getUrl(), DataPref.getInstance(context).getSessionId(), "", 5)));
                if (info.getCooperation() != null) {
                    intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
                }
                if (info.getExtraBannerInfo() != null) {
                    intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
                }
                startActivity(context, intent);
            }
        }else if (flag == FLAG_STRATEGY_DETAIL || flag == FALT_INFORMATION_DETAIL
                || flag == FLAG_INNERSCAN_WAP_DETAIL || flag == FLAG_INNERSCAN_WAP_DETAIL_COMENT) {
            Intent intent = new Intent(context,AreaListWebPageActivity.class);
            intent.putExtra("EXTRA_LAUNCH", true);
            intent.putExtra("EXTRA_PACKAGENAME", info.getPackageName());
            if (info.getExtraInfo() != null) {
                intent.putExtra("EXTRA_EXTRA_INFO", info.getExtraInfo());
            }
            intent.putExtra("EXTRA_EXTRA_AID", info.getAppId());
            intent.putExtra(EXTRA_TITLE, info.getTitle());
            intent.putExtra("EXTRA_URL", info.getUrl());
            if (info.getCooperation() != null) {
                intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
            }
            if (info.getExtraBannerInfo() != null) {
                intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
            }
            // EXTRA_TYPE 1 and 2 are the values getLaunchedInfo maps back to the strategy and
            // information flags.
            if (flag == FLAG_STRATEGY_DETAIL) {
                intent.putExtra("EXTRA_TYPE", 1);
            }else if (flag == FALT_INFORMATION_DETAIL) {
                intent.putExtra("EXTRA_TYPE", 2);
            }else if (flag == FLAG_INNERSCAN_WAP_DETAIL) {
                intent.putExtra("EXTRA_TYPE", 5);
            }else if (flag == FLAG_INNERSCAN_WAP_DETAIL_COMENT) {
                intent.putExtra("EXTRA_TYPE", 7);
            }
            startActivity(context, intent);
        }
    }

    /**
     * Category pages carry ids, names and the hot flag; cooperation is put even when null. A
     * parent category of 1 or 2 adds the same value as EXTRA_SOFT_TYPE, others add none.
     */
    private void enterCategory(Context context, LaunchCategoryInfo info, boolean hot) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("EXTRA_CATE_ID", info.getCategoryId());
        intent.putExtra("EXTRA_CATE_NAME", info.getCategoryName());
        intent.putExtra("EXTRA_TAG_ID", info.getTagId());
        intent.putExtra("EXTRA_TAG_NAME", info.getTagName());
        intent.putExtra("EXTRA_IS_HOT", hot);
        intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        if (info.getParentCategoryId() == 1) {
            intent.putExtra("EXTRA_SOFT_TYPE", 1);
        } else if (info.getParentCategoryId() == 2) {
            intent.putExtra("EXTRA_SOFT_TYPE", 2);
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Handles flags that live on MainActivity tabs or on a few standalone pages, returning true
     * when it handled the flag so launch() stops. Tabs are switched through launchPage with a tab
     * and page index; for several flags, when MainActivity is alive and its group reports
     * isHotOnly, a standalone activity opens instead.
     */
    private boolean launchHomePageIfNeeded(LaunchBaseInfo info, Context context) {
        if(info == null) return false;
        MainActivity mainAct = MainActivity.getInstance();
        switch (info.getFlag()) {
            case FLAG_APP_GIFT:
                // Type 1 is app gifts and 2 game gifts; getLaunchedInfo maps GiftCategoryActivity
                // back the same way.
                enterGiftListActivity(context, 1, info);
                return true;
            case FLAG_GAME_GIFT:
                enterGiftListActivity(context, 2, info);
                return true;
            case FLAG_APP_DAILY:
                // Example: with no MainActivity instance the first condition holds, so launchPage
                // selects tab 1 at AppsGroup.TAB_DAILY.
                if (mainAct == null
                        || mainAct.isFinishing()
                        || mainAct.getAppGroup() == null
                        || !mainAct.getAppGroup().isHotOnly()) {
                    launchPage(context, 1, AppsGroup.TAB_DAILY, info);
                } else {
                    startActivity(context, new Intent(context, AppDailySortActivity.class));
                }
                return true;
            case FLAG_TREND:
                launchPage(context, 1, AppsGroup.TAB_TREND, info);
                return true;
            case FLAG_APP_CATEGORY:
                if (mainAct == null
                        || mainAct.isFinishing()
                        || mainAct.getGameGroup() == null
                        || !mainAct.getGameGroup().isHotOnly()) {
                    launchPage(context, 1, AppsGroup.TAB_CATEGORY, info);
                } else {
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.putExtra("CATEGORYTYPE", 0);
                    intent.putExtra("TITLE", DataPrefBranch.getInstance(context).getAppGameBarName(1));
                    startActivity(context, intent);
                }

                return true;
            case FLAG_DISCOVER_RECOMMEND:
                // Without a home group, the cooperate-channel preference decides between tab 0 and
                // tab 3; with one, tab 3 is used.
                if (MainActivity.getInstance() == null
                        || MainActivity.getInstance().getHomeGroup() == null) {
                    if (DataPref.getInstance(context).isCooperateChannelShow()) {
                        launchPage(context, 0, 0, info);
                    } else {
                        launchPage(context, 3, 0, info);
                    }
                } else {
                    launchPage(context, 3, 0, info);
                }
                return true;
            case FLAG_HOME_FEATURE:
                launchPage(context, 0, 0, info);
                return true;
            case FLAG_GAME:
                enterGameFastAscendActivity(context, info);
                return true;
            // Games tab pages 0 to 3 correspond to the featured, online, single and category
            // flags, mirroring the GamesGroup selections in getLaunchedInfo.
            case FLAG_GAME_FEATURED:
                launchPage(context, 2, 0, info);
                return true;
            case FLAG_GAME_ONLINE:
                if (mainAct == null
                        || mainAct.isFinishing()
                        || mainAct.getGameGroup() == null
                        || !mainAct.getGameGroup().isHotOnly()) {
                    launchPage(context, 2, 1, info);
                } else {
                    startActivity(context, new Intent(context, OnlineGameActivity.class));
                }
                return true;
            case FLAG_GAME_SINGLE:
                if (mainAct == null
                        || mainAct.isFinishing()
                        || mainAct.getGameGroup() == null
                        || !mainAct.getGameGroup().isHotOnly()) {
                    launchPage(context, 2, 2, info);
                } else {
                    startActivity(context, new Intent(context, GameSingleActivity.class));
                }

                return true;
            case FLAG_GAME_CATEGORY:
                if (mainAct == null
                        || mainAct.isFinishing()
                        || mainAct.getGameGroup() == null
                        || !mainAct.getGameGroup().isHotOnly()) {
                    launchPage(context, 2, 3, info);
                } else {
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.putExtra("CATEGORYTYPE", 1);
                    intent.putExtra("TITLE", DataPrefBranch.getInstance(context).getAppGameBarName(4));
                    startActivity(context, intent);
                }
                return true;
            case FLAG_GAME_NEW_SERVER:
                enterNewServerActivity(context, info);
                return true;
            case FLAG_PRIVILEGE_ENVELOPE:
                enterPrivilegeActivity(context, info);
                return true;
            // Cooperate content selects a discover channel by id instead of going through
            // launchPage.
            case FLAG_COOPERATE_CONTENT:
                LaunchCooperateInfo launchCooperateInfo = (LaunchCooperateInfo) info;
                enterCooperateMainPage(context, launchCooperateInfo.getId());
                return true;
            default:
                return false;
        }
    }

    /**
     * When MainActivity is alive and its discover group reports isState(), the channel index for
     * the id is selected on tab 3 in place; otherwise a MainActivity intent with PAGE_CHANNEL_ID
     * is wrapped in EXTRA_MAIN_INTENT and handed to MainActivity.handleOuterIntent.
     */
    private void enterCooperateMainPage(Context context, int id) {
        MainActivity mainAct = MainActivity.getInstance();
        if (mainAct != null && !mainAct.isFinishing() && mainAct.getDiscoverGroup() != null && mainAct.getDiscoverGroup().isState()) {
            int channelIndex = mainAct.getDiscoverGroup().getSelectPos(id);
            mainAct.selectPage(3, channelIndex, false);
            MarketBaseActivity.finishAll(mainAct);
        } else {
            Intent mainIntent = new Intent();
            mainIntent.setClass(context, MainActivity.class);
            mainIntent.putExtra("TAB_INDEX", 3);
            mainIntent.putExtra("PAGE_INDEX", 0);
            mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
            mainIntent.putExtra("PAGE_CHANNEL_ID", id);
            Intent intent = new Intent();
            intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
            MainActivity.handleOuterIntent(context, intent);
        }
    }

    /**
     * Adds NEW_TASK plus the cooperation and banner extras for the privilege page.
     */
    private void enterPrivilegeActivity(Context context, LaunchBaseInfo info) {
        Intent intent = new Intent(context, PrivilegeEnvelopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * FLAG_FIRST_RELEASE_APPS with a LaunchCommonInfo adds EXTRA_TYPE 1 and the title; FLAG_GAME
     * opens the same page without them.
     */
    private void enterGameFastAscendActivity(Context context, LaunchBaseInfo info) {
        Intent intent = new Intent(context, GameFastAscendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        if (info.getFlag() == FLAG_FIRST_RELEASE_APPS && info instanceof LaunchCommonInfo) {
            intent.putExtra("EXTRA_TYPE", 1);
            intent.putExtra(EXTRA_TITLE,((LaunchCommonInfo) info).getName());
        }
        startActivity(context, intent);
    }

    /**
     * If MainActivity is the foreground activity, calls MarketBaseActivity.finishAll with it,
     * resets the analysis path, hands it cooperation, banner info and the launch info, and selects
     * the tab in place. Otherwise the launch info itself rides in a MainActivity intent with
     * EXTRA_FORCE_SWITCH, wrapped in EXTRA_MAIN_INTENT for handleOuterIntent; putting it as an
     * extra requires LaunchBaseInfo to be Parcelable or Serializable.
     */
    private void launchPage(Context context, int tabIndex, int pageIndex, LaunchBaseInfo info) {
        MainActivity mainAct = MainActivity.getInstance();
        if (mainAct != null
                && !mainAct.isFinishing()
                && MarketBaseActivity.getForegroundActivity() == mainAct) {
            MarketBaseActivity.finishAll(mainAct);
            PathAnalysis.init();
            if (info.getCooperation() != null) {
                mainAct.setCooperation(info.getCooperation());
            }
            if (info.getExtraBannerInfo() != null) {
                mainAct.setExtraBannerInfo(info.getExtraBannerInfo());
            }
            mainAct.addLaunchInfo(info);
            mainAct.selectPage(tabIndex, pageIndex, false);
        } else {
            MarketBaseActivity.finishAll(mainAct);
            // On a running but not foreground MainActivity these fields are set even to null
            // values, unlike the foreground branch, which sets only non-null ones.
            if (mainAct != null) {
                mainAct.setCooperation(info.getCooperation());
                mainAct.setExtraBannerInfo(info.getExtraBannerInfo());
            }
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("TAB_INDEX", tabIndex);
            mainIntent.putExtra("PAGE_INDEX", pageIndex);
            mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
            mainIntent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
            mainIntent.putExtra("EXTRA_LAUNCH_INFO", info);
            Intent intent = new Intent();
            intent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
            MainActivity.handleOuterIntent(context, intent);
        }
    }

    /**
     * Tab names travel as the JSON text built by parseActionListParam.
     */
    private void enterActionListActivity(Context context, LaunchActionListInfo info) {
        Intent intent = new Intent(context, ActionListWithTabActivity.class);
        intent.putExtra(EXTRA_TITLE, info.getName());
        intent.putExtra("EXTRA_ACTION_LIST_TYPE", info.getType());
        intent.putExtra("EXTRA_TAB_INDEX", info.getTabIndex());
        intent.putExtra("TAB_NAMES", info.getTabNames());
        intent.putExtra("TAB_SWITCH", info.getTabSwitch());
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * EXTRA_TYPE is 1 for FLAG_FIRST_RELEASE and 2 for any other flag.
     */
    private void enterFirstReleaseActivity(Context context, LaunchCommonInfo launchInfo) {
        int type = (launchInfo.getFlag() == FLAG_FIRST_RELEASE) ? 1 : 2;
        Intent intent = new Intent(context, FirstReleaseActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra(EXTRA_TITLE, launchInfo.getName());
        if (launchInfo.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", launchInfo.getCooperation());
        }
        if (launchInfo.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, launchInfo.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Opens the new-server page on tab 1; getLaunchedInfo maps any tab other than 0 back to
     * FLAG_GAME_NEW_SERVER.
     */
    private void enterNewServerActivity(Context context, LaunchBaseInfo info) {
        Intent intent = new Intent(context, NewServerActivity.class);
        intent.putExtra("EXTRA_TAB_INDEX", 1);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
            // The cooperation page index is sent only together with a cooperation.
            intent.putExtra("EXTRA_COOPERATION_PAGE", 1);
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Same page on tab 0, which getLaunchedInfo maps back to FLAG_TEST_SERVER.
     */
    private void enterNewServerTestActivity(Context context, LaunchBaseInfo info) {
        Intent intent = new Intent(context, NewServerActivity.class);
        intent.putExtra("EXTRA_TAB_INDEX", 0);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
            intent.putExtra("EXTRA_COOPERATION_PAGE", 0);
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    private void enterGiftListActivity(Context context, int type, LaunchBaseInfo info) {
        Intent intent = new Intent(context, GiftCategoryActivity.class);
        intent.putExtra("EXTRA_GIFT_TYPE", type);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * KEY_FROM is 2 for text-link launches and 1 for every other origin.
     */
    private void enterBannerList(Context context, LaunchBannerListInfo bannerList, int fromType) {
        if (bannerList == null) {
            return;
        }
        Intent intent = new Intent(context, BannerThemeActivity.class);
        LogUtils.e("bannerList " + bannerList);
        intent.putExtra(BANNER_ID, bannerList.getStrId());
        intent.putExtra(KEY_TITLE, bannerList.getName());
        intent.putExtra(KEY_SRC, bannerList.getSource());
        intent.putExtra("SERVER_ID", bannerList.getServiceId());
        intent.putExtra("KEY_FROM", fromType == LAUNCH_FROM_TYPE_TEXT_LINK ? 2 : 1);
        if (bannerList.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", bannerList.getCooperation());
        }
        if (bannerList.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, bannerList.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Opens the subject category page with the category id held in the info's kind field.
     */
    private void enterCateGorySubjectList(Context context, LaunchSubjectInfo subInfo) {
        Intent intent = new Intent(context, SubjectCategoryActivity.class);
        intent.putExtra(EXTRA_TITLE, subInfo.getName());
        intent.putExtra("EXTRA_CATID", subInfo.getKind());
        if (subInfo.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", subInfo.getCooperation());
        }
        if (subInfo.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, subInfo.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * Same target and extras as enterCateGorySubjectList, used for the discover special-subject
     * flag.
     */
    private void enterSubjectList(Context context, LaunchSubjectInfo subInfo) {
        Intent intent = new Intent(context, SubjectCategoryActivity.class);
        intent.putExtra(EXTRA_TITLE, subInfo.getName());
        intent.putExtra("EXTRA_CATID", subInfo.getKind());
        if (subInfo.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", subInfo.getCooperation());
        }
        if (subInfo.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, subInfo.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    private void enterChinesizationList(Context context, LaunchCommonInfo info) {
        Intent intent = new Intent(context, ChinesizationListActivity.class);
        intent.putExtra(EXTRA_TITLE, info.getName());
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * From an Activity the page is started for a result under a fixed request code so the caller
     * can match the reply; from any other context it goes through the static helper with no
     * result.
     */
    private void enterSubjectDetail(Context context, final int listIndex, LaunchCommonInfo launchInfo) {
        Intent intent = new Intent(context, SpecialSubDetailNewActivity.class);
        intent.putExtra("SUBJECT_ID", launchInfo.getId());
        intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
        intent.putExtra("title", launchInfo.getName());
        if (launchInfo.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", launchInfo.getCooperation());
        }
        if (launchInfo.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, launchInfo.getExtraBannerInfo());
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 2302738);
        } else {
            startActivity(context, intent);
        }
    }

    /**
     * Wap variant: subject type 2 plus the page URL, started for a result under the same request
     * code as enterSubjectDetail when the context is an Activity.
     */
    private void enterSubjectWapDetail(Context context, final int listIndex, LaunchSubjectWapInfo launchInfo) {
        Intent intent = new Intent(context, SpecialSubDetailNewWapActivity.class);
        intent.putExtra("SUBJECT_ID", launchInfo.getId());
        intent.putExtra("EXTRA_SUBJECT_TYPE", 2);
        intent.putExtra("title", launchInfo.getName());
        intent.putExtra("EXTRA_URL", launchInfo.getUrl4());
        if (launchInfo.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", launchInfo.getCooperation());
        }
        if (launchInfo.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, launchInfo.getExtraBannerInfo());
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 2302738);
        } else {
            startActivity(context, intent);
        }
    }

    /**
     * ACTIVITY_TYPE 2 adds EXTRA_FROM 7. A non-empty push info sets ACTION_FROM 3 and forwards the
     * push info; otherwise ACTION_FROM is 7.
     */
    private void enterActionWebPage(Context context, LaunchActionInfo actionInfo) {
        Intent intent = new Intent(context, ActionWebPageActivity.class);
        intent.putExtra("ACTION_URL", actionInfo.getActivityUrl());
        intent.putExtra("ACTION_NAME", actionInfo.getName());
        intent.putExtra("ACTION_ID", actionInfo.getId());
        if (actionInfo.getActivityType() == 2) {
            intent.putExtra("EXTRA_FROM", 7);
        }
        if (!StringUtils.isEmpty(actionInfo.getPushInfo())) {
            intent.putExtra("ACTION_FROM", 3);
            intent.putExtra("EXTRA_PUSH_INFO", actionInfo.getPushInfo());
        } else {
            intent.putExtra("ACTION_FROM", 7);
        }
        if (actionInfo.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", actionInfo.getCooperation());
        }
        if (actionInfo.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, actionInfo.getExtraBannerInfo());
        }
        // From an Activity a fixed request code is used; other contexts fall back to the static
        // helper.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 880837380);
        } else {
            startActivity(context, intent);
        }
    }

    /**
     * Only logs which detail page was requested; the navigation itself is done by
     * AdsManager.processAdsApp, which finds the page type inside the info.
     */
    private void enterAppDetail(Context context,final int listIndex, LaunchAppDetailInfo launchAppInfo) {
        int selectedPage = launchAppInfo.getPageType();
        if (selectedPage == LaunchAppDetailInfo.AppPage.APPDETAIL.getCode()) {
            LogUtils.e("enterAppDetail--->page__appdetail");
        } else if (selectedPage == LaunchAppDetailInfo.AppPage.APPCOMMENT.getCode()) {
            LogUtils.e("enterAppDetail--->page__comment");
        } else if (selectedPage == LaunchAppDetailInfo.AppPage.APPHISTORY.getCode()) {
            LogUtils.e("enterAppDetail--->page__history");
        }
        AdsManager ap = AdsManager.getInstance(context);
        ap.processAdsApp(launchAppInfo, true);
    }



    /**
     * Shared launcher. Without a live MainActivity it starts the intent directly in a new task,
     * with EXTRA_BACK2PARENT derived from the caller; with one, the intent is nested as
     * EXTRA_CHILD_INTENT in a MainActivity intent for tab 0, page 0, and routed through
     * handleOuterIntent. Any exception is logged and swallowed, so callers never see a failed
     * start.
     */
    public static void startActivity(Context context, Intent launchIntent) {
        try {
            if (MainActivity.getInstance() == null
                    || MainActivity.getInstance().isFinishing()) {
                // setFlags replaces any flags the caller added with NEW_TASK alone.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Stays true when neither the caller nor a usable foreground activity is a
                // MarketBaseActivity.
                boolean back2Parent = true;
                if (context instanceof MarketBaseActivity) {
                    back2Parent = !((MarketBaseActivity) context).getBackToParent();
                } else {
                    MarketBaseActivity foregroundActivity = MarketBaseActivity.getForegroundActivity();
                    // 如果是从推送打开的, 那么背景就可能是广播接收器帮助打开出来的
                    // 就不应该回到背景的页面
                    if (foregroundActivity != null
                            && !(foregroundActivity instanceof AnZhiBrandPushInvokeActivity)) {
                        back2Parent = !foregroundActivity.getBackToParent();
                    }
                }

                // The extra is the inverse of the source page's getBackToParent.
                launchIntent.putExtra("EXTRA_BACK2PARENT", back2Parent);
                context.startActivity(launchIntent);
            } else {
                // MainActivity receives the target inside EXTRA_MAIN_INTENT, with EXTRA_CLEAR_TOP
                // false, through handleOuterIntent.
                Intent homeIntent = new Intent(context, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                homeIntent.putExtra("TAB_INDEX", 0);
                homeIntent.putExtra("PAGE_INDEX", 0);
                homeIntent.putExtra("EXTRA_CHILD_INTENT", launchIntent);
                homeIntent.putExtra("EXTRA_CLEAR_TOP", false);
                Intent intent = new Intent();
                intent.putExtra("EXTRA_MAIN_INTENT", homeIntent);
                MainActivity.handleOuterIntent(context, intent);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * These three public entries add the same cooperation and banner extras as enterWithCommon.
     */
    public void enterUserTaskList(Context context, LaunchBaseInfo info) {
        Intent intent = new Intent(context, TaskCenterActivity.class);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    public void enterDailyLotteryDraw(Context context, LaunchBaseInfo info) {
        Intent intent = new Intent(context, LotteryActivity.class);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    public void enterRedeemPoints(Context context, LaunchBaseInfo info) {
        Intent intent = new Intent(context, PointRedeemActivity.class);
        if (info.getCooperation() != null) {
            intent.putExtra("EXTRA_ANZHI_COOPERATION", info.getCooperation());
        }
        if (info.getExtraBannerInfo() != null) {
            intent.putExtra(KEY_EXTRA_BANNER_INFO, info.getExtraBannerInfo());
        }
        startActivity(context, intent);
    }

    /**
     * When the caller is MainActivity or AccountPersonalActivity, the login page is started for a
     * result there under requestCode. Otherwise the code is stored in the login intent, which is
     * nested in an AccountPersonalActivity intent with action 2. Callers here use codes such as
     * 15, 16, 18, 19, 20, 21, 22, 24 and 25.
     */
    private void enterWithoutLogin(Context context, LaunchBaseInfo info, Intent intent, int requestCode){
        if ((context instanceof MainActivity) || (context instanceof AccountPersonalActivity)) {
            ((Activity)context).startActivityForResult( intent, requestCode);
        } else {
		/* 用于进入账号页面之后，登录成功跳转内容使用 */
            intent.putExtra("EXTRA_LAUNCH_PAGE_REQUEST_CODE", requestCode);
            enterAccountPersonal(context, 2, info.getCooperation(), intent);
        }
    }

    /**
     * Public entry for FLAG_ACCOUNt_PERSONAL: the parsed NEXT_OPT becomes the action, with no
     * nested intent.
     */
    public void enterAccountPersonal(Context context, LaunchPersonalInfo  info){
        enterAccountPersonal(context, info.getNextOpt(), info.getCooperation(), null);
    }



    /**
     * Builds the AccountPersonalActivity intent with the action and cooperation; a nested intent,
     * when given, goes in under EXTRA_LAUNCH_PAGE_INTNET.
     */
    private void enterAccountPersonal(Context context, int next, String cooperation, Intent intent){
        Intent personalIntent = new Intent(context, AccountPersonalActivity.class);
        personalIntent.putExtra("EXTRA_ACTION", next);
        if (cooperation != null) {
            personalIntent.putExtra("EXTRA_ANZHI_COOPERATION", cooperation);
        }
        if(intent != null) {
		/* 用于进入账号页面之后，登录成功跳转内容使用 */
            personalIntent.putExtra("EXTRA_LAUNCH_PAGE_INTNET", intent);
        }
        startActivity(context, personalIntent);
    }

    /**
     * Returns without opening anything on null arguments, a non-inner-scan info or a missing app
     * info. Tab flags 1, 2 and 4 hide the tab bar; flag 3, for example, keeps it. Like
     * enterTagMoreApps it starts directly on the context.
     */
    private void enterInnerScanList(Context context, Class<? extends MarketBaseActivity> cls, LaunchBaseInfo info){
        if (context == null || cls == null || info == null){
            return;
        }
        if (!(info instanceof LaunchInnerScanInfo)){
            return;
        }
        LaunchInnerScanInfo scanInfo = (LaunchInnerScanInfo)info;
        Intent intent = new Intent(context,cls);
        int flag = scanInfo.getTabFlag();
        int tabType = scanInfo.getTabType();
        AppInfo appInfo = scanInfo.getAppInfo();
        if (null == appInfo){
            return;
        }
        // The app info and more-type travel as extras, and EXTRA_TAB_INFO repeats the raw tab
        // flag.
        intent.putExtra("EXTRA_DATA",appInfo);
        intent.putExtra("EXTRA_MORE_TYPE",tabType);
        if ((flag == 1) || (flag == 2) || (flag == 4)){
            intent.putExtra("EXTRA_IS_HIDE_TAB",true);
        }else {
            intent.putExtra("EXTRA_IS_HIDE_TAB",false);
        }
        intent.putExtra("EXTRA_TAB_INFO",flag);
        context.startActivity(intent);
    }

    /**
     * Shared by FLAG_WEB and the four detail flags. OPEN_MODE defaults to 2 and APP_ID to 0.
     * PACKAGE_NAME is set only when the key exists, so otherwise the info keeps its own default. A
     * FILTER array gives the firmware value and firm name by position for checkBannerShouldHiden.
     */
    private LaunchBaseInfo parseWeb(JSONObject param, int flag) {
        LaunchWebInfo info = new LaunchWebInfo();
        info.setFlag(flag);
        info.setTitle(param.optString(KEY_TITLE));
        info.setUrl(param.optString(KEY_URL));
        info.setType(param.optInt(KEY_TYPE));
        info.setOpenMode(param.optInt(KEY_OPEN_MODE, 2));
        info.setShowFlag(param.optInt(KEY_FLAG));
		info.setId(param.optString(KEY_ID));
        info.setAppId(param.optLong(KEY_APP_ID, 0L));
        if(param.has(KEY_PACKAGE_NAME)){
            info.setPackageName(param.optString(KEY_PACKAGE_NAME));
        }
        JSONArray filters = param.optJSONArray("FILTER");
        if(filters != null){
            info.setSupportFirmware(filters.optInt(0));
            info.setSupportFirmName(filters.optString(1));
        }
        return info;
    }

    /**
     * Keeps the id as a string and SRC as an int.
     */
    private LaunchBaseInfo parseBannerListParam(JSONObject param, int flag) {
        LaunchBannerListInfo info = new LaunchBannerListInfo();
        info.setFlag(flag);
        info.setStrId(param.optString(KEY_ID));
        info.setName(param.optString(KEY_TITLE));
        info.setServiceId(param.optString(KEY_SERVICE_ID));
        info.setSource(param.optInt(KEY_SRC));
        return info;
    }

    /**
     * Builds the launch info and its AdsInfo. The AdsInfo is constructed from the whole param
     * object, then id, package, name, version and MMSDK are set from the values read here, so
     * those are the values in effect after the constructor.
     */
    private LaunchAppDetailInfo parseAppDetailParam(JSONObject param, int flag, String idName, String packageName,
                                                    String versionCode, String appName, String tabIndex,
                                                    String topVideoUrl, String topVideoWfUrl, String topVideoA3gUrl,
                                                    String topVideoId, String thirdDownloadKey, String videoGuide, String detailTopCtl) {
        LaunchAppDetailInfo info = new LaunchAppDetailInfo();
        info.setFlag(flag);
        info.setAppId(param.optLong(idName));
        info.setPackageName(param.optString(packageName));
        // THEME is parsed by AppListProtocol into the detail theme.
        info.setTheme(AppListProtocol.parseDetailThemeInfo(param.optJSONArray("THEME")));
        // An absent TAB_INDEX opens the plain detail page.
        info.setPageType(param.optInt(tabIndex, LaunchAppDetailInfo.AppPage.APPDETAIL.getCode()));
        AdsInfo adsInfo = new AdsInfo(param);
        adsInfo.setAppId(info.getAppId());
        adsInfo.setPackageName(info.getPackageName());
        adsInfo.setAppName(param.optString(appName));
        adsInfo.setVersionCode(param.optInt(versionCode));
        adsInfo.setMmStr(param.optString("MMSDK"));
        // third downloads
        JSONArray jsonArray = param.optJSONArray(thirdDownloadKey);
        // THIRD_DOWNLOAD is positional: app source, download text, wap title, wap URL; the source
        // defaults to 1 and the texts to empty when the array is shorter.
        if(jsonArray !=null && jsonArray.length() > 0){
            adsInfo.setAppFrom(jsonArray.optInt(0, 1));
            adsInfo.setDownloadTxt(jsonArray.optString(1, ""));
            adsInfo.setWapTitle(jsonArray.optString(2, ""));
            adsInfo.setWapUrl(jsonArray.optString(3, ""));
        }
        info.setAdsInfo(adsInfo);
        // With no top video URL there is no banner video, and the other video keys and the guide
        // are not read.
        if (!StringUtils.isEmpty(param.optString(topVideoUrl))) {
            BannerVideoInfo video = new BannerVideoInfo();
            video.setmVideoUrl(param.optString(topVideoUrl));
            video.setmImageWifiUrl(param.optString(topVideoWfUrl));
            video.setmImage3GUrl(param.optString(topVideoA3gUrl));
            video.setmVideoId(param.optString(topVideoId));
            // The guide comes from VIDEO_GUIDE and is null when that array is absent or empty.
            LagreVideoGuideDownloadInfo lagreVideoGuideDownloadInfo = parseGuideDownloadInfor(param.optJSONArray(videoGuide));
            video.setLagreVideoGuideDownloadInfo(lagreVideoGuideDownloadInfo);
            info.setBannerVideo(video);
        } else {
            info.setBannerVideo(null);
        }
        // 是否显示视频，是否有视频置顶图
        JSONArray topCtlJsonArray = param.optJSONArray(detailTopCtl);
        // Both positions must exist; a one-element array such as [1] is ignored. An empty image
        // URL leaves the top image unset while the video-first value is still applied.
        if (topCtlJsonArray != null && topCtlJsonArray.length()>=2){
            info.setIsVideoFirst(topCtlJsonArray.optInt(0));
            String imgUrl = topCtlJsonArray.optString(1);
            if (!StringUtils.isEmpty(imgUrl)){
                info.setTopImgUrl(imgUrl);
            }
        }
        return info;
    }

    /**
     * Six positional values; null or empty input gives null, and a shorter array fills the missing
     * positions with 0 or an empty string.
     */
    public static LagreVideoGuideDownloadInfo parseGuideDownloadInfor(JSONArray guide) {
        if (guide == null || guide.length() <= 0) {
            return null;
        }
        LagreVideoGuideDownloadInfo info = new LagreVideoGuideDownloadInfo();
        info.setmStartTime(guide.optInt(0));
        info.setmTotalTime(guide.optInt(1));
        info.setmLocation(guide.optInt(2));
        info.setmStyle(guide.optInt(3));
        info.setmFullScreen(guide.optInt(4));
        info.setmDownloadName(guide.optString(5));
        return info;
    }

    /**
     * Generic parser storing one string, chosen by desc, in the name field.
     */
    private LaunchCommonInfo parseParam(JSONObject param, int flag, String desc) {
        LaunchCommonInfo info = new LaunchCommonInfo();
        info.setFlag(flag);
        info.setName(param.optString(desc));
        return info;
    }

    /**
     * The TAB_NAMES array is kept as its JSON text for ActionListWithTabActivity; without it the
     * tab names stay unset.
     */
    private LaunchActionListInfo parseActionListParam(JSONObject param, int flag) {
        LaunchActionListInfo info = new LaunchActionListInfo();
        info.setFlag(flag);
        info.setName(param.optString(KEY_TITLE));
        info.setType(param.optInt(KEY_TYPE));
        info.setTabIndex(param.optInt(KEY_TAB_INDEX));
        if(param.optJSONArray(KEY_TAB_NAMES)!= null) {
            info.setTabNames(param.optJSONArray(KEY_TAB_NAMES).toString());
        }
        info.setTabSwitch(param.optInt(KEY_TAB_SWITCH));
        return info;
    }

    /**
     * ACTIVITY_ID is read as a long, matching the Long that getLaunchedInfo expects for
     * ActionWebPageActivity.
     */
    private LaunchActionInfo parseActionParam(JSONObject param, int flag) {
        LaunchActionInfo info = new LaunchActionInfo();
        info.setFlag(flag);
        info.setId(param.optLong(KEY_ACTIVITY_ID));
        info.setName(param.optString(KEY_ACTIVITY_NAME));
        info.setActivityUrl(param.optString(KEY_ACTIVITY_URL));
        info.setActivityType(param.optInt(KEY_ACTIVITY_TYPE));
        return info;
    }

    /**
     * The id is fixed at -1 and CATEGORY_ID defaults to an empty string here.
     */
    private LaunchSubjectInfo parseCategorySubjectParam(JSONObject param, int flag) {
        LaunchSubjectInfo info = new LaunchSubjectInfo(flag, -1L, param.optString(KEY_TITLE), param.optString(KEY_CATEGORY_ID));
        return info;
    }

    /**
     * TAG_ID defaults to -1 and PARENT_CATE_ID to 0, which adds no soft type later.
     */
    private LaunchCategoryInfo parseCategoryParam(JSONObject param, int flag) {
        LaunchCategoryInfo info = new LaunchCategoryInfo();
        info.setFlag(flag);
        info.setCategoryId(param.optInt(KEY_CATEGORY_ID));
        info.setCategoryName(param.optString(KEY_CATEGORY_NAME));
        info.setTagId(param.optInt(KEY_TAG_ID, -1));
        info.setTagName(param.optString(KEY_TAG_NAME));
        info.setParentCategoryId(param.optInt(KEY_PARENT_CATE_ID));
        return info;
    }

    /**
     * Only TYPE 1 (DATA parsed as one app) or TYPE 2 (DATA parsed as one subject) with a DATA
     * array produces an info; every other case returns null, which makes parseLaunch return null.
     */
    private LaunchCommentDetailInfo parseCommentDetailParam(JSONObject param, int flag){
        int type = param.optInt(KEY_TYPE);
        LaunchCommentDetailInfo info;
        switch (type) {
            case 1:
                JSONArray appInfo = param.optJSONArray(KEY_DATA);
                if (appInfo != null) {
                    info = new LaunchCommentDetailInfo();
                    info.setId(param.optLong(KEY_ID));
                    info.setFlag(flag);
                    info.setType(1);
                    // AppListProtocol builds the single app from the DATA array.
                    info.setAppInfo(AppListProtocol.parseOneAppInfoCom(appInfo));
                    info.setNeedDownloadApp(param.optBoolean("NEED_DOWNLOAD", false));
                } else {
                    return null;
                }
                return info;
            case 2:
                appInfo = param.optJSONArray(KEY_DATA);
                if (appInfo != null) {
                    info = new LaunchCommentDetailInfo();
                    info.setFlag(flag);
                    info.setId(param.optLong(KEY_ID));
                    info.setType(2);
                    info.setSubject(SubjectInfoNewProtocol.parseOneSubjectInfo(appInfo));
                } else {
                    return null;
                }
                return info;
        }
        return null;
    }


    /**
     * Called by a page once it is open. Only when PreDownloadManager has data is the page turned
     * back into a launch info, off the calling thread on LocalControlTaskExecutor, and passed to
     * showInstallPage with code 2.
     */
    public void onLaunchedPage(final MarketBaseActivity page, final Object... params){
        if(page == null){
            return;
        }
        LogUtils.e("onLaunchedPage page " + page.getClass()
                + ", params 1 " + (params != null && params.length > 0 ? params[0] : "null!"));
        boolean dataToShow = PreDownloadManager.getInstance(page).hasData();
        if(dataToShow){
            LocalControlTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LaunchBaseInfo preInfo = getLaunchedInfo(page, params);
                    if(preInfo != null){
                        PreDownloadManager.getInstance(page).showInstallPage(2, preInfo);
                    }
                }
            });
        }
    }

    /**
     * Reverse of launch(): rebuilds the launch info that would open this page from its class and
     * the parameters it reports. Classes are compared exactly except SearchActivity, which uses
     * isInstance. Casts and index reads on params can throw; the Throwable is logged and whatever
     * was assigned before, normally null, is returned.
     */
    private LaunchBaseInfo getLaunchedInfo(MarketBaseActivity page, Object... params) {
        LaunchBaseInfo preInfo = null;
        try {
            Class<?> pageCls = page.getClass();
            // Parameters are logged with nested arrays expanded one level; for example ("a", [1,
            // 2]) logs as [a,[1,2,].
            if(params != null && params.length > 0){
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for(Object p : params){
                    if(p instanceof Object[]){
                        sb.append("[");
                        Object[] op = (Object[])p;
                        for(Object o : op){
                            sb.append(o).append(",");
                        }
                    }else{
                        sb.append(p).append(",");
                    }
                }
                sb.append("]");
                String preCls = sb.toString();
                LogUtils.e("getLaunchedInfo params: " + preCls);
            }
            if(MainActivity.class == pageCls){
                if (params != null && params.length >= 1) {
                    // Home group selections 0 to 3 map to feature, soaring, necessary and
                    // discover-recommend; a selection outside that range leaves null.
                    if (params[0] instanceof HomeGroup) {
                        int subIndex = ((HomeGroup) params[0]).getSelection();
                        if (subIndex == 0) {
                            preInfo = new LaunchBaseInfo(FLAG_HOME_FEATURE);
                        } else if(subIndex == 1){
                            preInfo = new LaunchBaseInfo(FLAG_HOME_SOARING);
                        } else if(subIndex == 2){
                            preInfo = new LaunchBaseInfo(FLAG_HOME_NECESSARY);
                        } else if(subIndex == 3){
                            preInfo = new LaunchBaseInfo(FLAG_DISCOVER_RECOMMEND);
                        }
                    } else if (params[0] instanceof AppsGroup) {
                        // Apps group selections 0 to 2 map to trend, daily and category.
                        int subIndex = ((AppsGroup) params[0]).getSelection();
                        if (subIndex == 0) {
                            preInfo = new LaunchBaseInfo(FLAG_TREND);
                        }  else if (subIndex == 1) {
                            preInfo = new LaunchBaseInfo(FLAG_APP_DAILY);
                        } else if (subIndex == 2) {
                            preInfo = new LaunchBaseInfo(FLAG_APP_CATEGORY);
                        }
                    } else if (params[0] instanceof GamesGroup) {
                        int subIndex = ((GamesGroup) params[0]).getSelection();
                        if (subIndex == 0) {
                            preInfo = new LaunchBaseInfo(FLAG_GAME_FEATURED);
                        }  else if (subIndex == 1) {
                            preInfo = new LaunchBaseInfo(FLAG_GAME_ONLINE);
                        } else if (subIndex == 2) {
                            preInfo = new LaunchBaseInfo(FLAG_GAME_SINGLE);
                        } else if (subIndex == 3) {
                            preInfo = new LaunchBaseInfo(FLAG_GAME_CATEGORY);
                        }
                    } else if (params[0] instanceof DiscoverGroup) {
                        if (MainActivity.getInstance() != null
                                && MainActivity.getInstance().getHomeGroup() != null
                                || !DataPref.getInstance(page).isCooperateChannelShow()) {
                            preInfo = new LaunchBaseInfo(FLAG_DISCOVER_RECOMMEND);
                        } else if (params.length > 1 && params[1] instanceof Object[]){
                            Object channelIdObj = ((Object[])params[1])[0];
                            if(channelIdObj instanceof Integer){
                                LaunchCooperateInfo cooperateInfo = new LaunchCooperateInfo();
                                cooperateInfo.setFlag(FLAG_COOPERATE_CONTENT);
                                cooperateInfo.setId((Integer)channelIdObj);
                                preInfo = cooperateInfo;
                            }
                        }
                    }
                }
            }else if(SubjectCategoryActivity.class == pageCls){
                // These branches expect an exact parameter count; any other count leaves null.
                if(params.length == 2){
                    preInfo = new LaunchSubjectInfo(FLAG_CATEGORY_SUBJECT_LIST, -1L, (String) params[0], (String) params[1]);
                }
            }else if(SpecialSubDetailNewActivity.class == pageCls){
                if(params.length == 2){
                    preInfo = new LaunchCommonInfo(FLAG_SUBJECT_INTRO, (Long) params[0], (String) params[1]);
                }
            }else if(SpecialSubDetailNewWapActivity.class == pageCls){
                if(params.length == 3){
                    preInfo = new LaunchSubjectWapInfo(FLAG_SUBJECT_INTRO_WAP, (Integer) params[0], (String) params[1],(String)params[2]);
                }
            }else if(ActionListWithTabActivity.class == pageCls){
                if(params.length == 2){
                    LaunchActionListInfo actionListInfo = new LaunchActionListInfo();
                    actionListInfo.setFlag(FLAG_ACTION_LIST);
                    actionListInfo.setName((String) params[0]);
                    actionListInfo.setType((Integer) params[1]);
                    preInfo = actionListInfo;
                }else if(params.length == 5){
                    LaunchActionListInfo actionListInfo = new LaunchActionListInfo();
                    actionListInfo.setFlag(FLAG_ACTION_LIST);
                    actionListInfo.setName((String) params[0]);
                    actionListInfo.setType((Integer) params[1]);
                    actionListInfo.setTabIndex((Integer) params[2]);
                    actionListInfo.setTabNames((String) params[3]);
                    actionListInfo.setTabSwitch((Integer) params[4]);
                    preInfo = actionListInfo;
                }

            }else if(ActionWebPageActivity.class == pageCls){
                if(params.length == 3){
                    LaunchActionInfo actionInfo = new LaunchActionInfo();
                    actionInfo.setFlag(LaunchManager.FLAG_ACTION_PAGE);
                    actionInfo.setId((Long)params[0]);
                    actionInfo.setName((String) params[1]);
                    actionInfo.setActivityUrl((String) params[2]);
                    preInfo = actionInfo;
                }
            }else if(FirstReleaseActivity.class == pageCls){
                LaunchCommonInfo firstReleaseInfo = new LaunchCommonInfo();
                firstReleaseInfo.setFlag(LaunchManager.FLAG_FIRST_RELEASE);
                firstReleaseInfo.setName((String) params[0]);
                preInfo = firstReleaseInfo;
            }else if(AreaListWebPageActivity.class == pageCls){
                if(params.length == 4){
                    LaunchWebInfo webInfo = new LaunchWebInfo();
                    // Types 1 and 2 follow the EXTRA_TYPE values enterWeb sets; other types leave
                    // the flag unset.
                    int type = (Integer) params[0];
                    if(type == 1){
                        webInfo.setFlag(LaunchManager.FLAG_STRATEGY_DETAIL);
                    }else if(type == 2){
                        webInfo.setFlag(LaunchManager.FALT_INFORMATION_DETAIL);
                    }
                    webInfo.setTitle((String) params[1]);
                    webInfo.setUrl((String) params[2]);
                    webInfo.setPackageName((String)params[3]);
                    preInfo = webInfo;
                }
            }else if(GameFastAscendActivity.class == pageCls){
                LaunchBaseInfo gameFastAscendInfo = new LaunchBaseInfo();
                gameFastAscendInfo.setFlag(LaunchManager.FLAG_GAME);
                preInfo = gameFastAscendInfo;
            }else if(GiftCategoryActivity.class == pageCls){
                LaunchBaseInfo giftCategoryInfo = new LaunchBaseInfo();
                int giftType = (Integer) params[0];
                if(giftType == 1){
                    giftCategoryInfo.setFlag(LaunchManager.FLAG_APP_GIFT);
                }else if(giftType == 2){
                    giftCategoryInfo.setFlag(LaunchManager.FLAG_GAME_GIFT);
                }
                preInfo = giftCategoryInfo;
            }else if(GiftDetailActivity.class == pageCls){
                LaunchGiftInfo launchGiftInfo = new LaunchGiftInfo(LaunchManager.FLAG_GIFT_DETAIL);
                launchGiftInfo.setGift_id((String)params[0]);
                preInfo = launchGiftInfo;
            }else if(NewServerActivity.class == pageCls && params != null && params.length > 0){
                // Tab 0 means the test-server flag and any other value the new-server flag,
                // matching the two enter methods.
                int flag = ((Integer)params[0]).intValue() == 0 ? LaunchManager.FLAG_TEST_SERVER: LaunchManager.FLAG_GAME_NEW_SERVER;
                preInfo = new LaunchBaseInfo(flag);
            }else if(CategoryDetailActivity.class == pageCls){
                LaunchCategoryInfo categoryInfo = new LaunchCategoryInfo();
                // params[1] holds flag, category id, tag id and parent category id in that order;
                // without that array the info keeps only its defaults.
                if(params[1] instanceof Object[]){
                    Object[] args = (Object[])params[1];
                    categoryInfo.setFlag((Integer) args[0]);
                    categoryInfo.setCategoryId((Integer) args[1]);
                    categoryInfo.setTagId((Integer) args[2]);
                    categoryInfo.setParentCategoryId((Integer) args[3]);
                }
                preInfo = categoryInfo;
            }else if(WebPageActivity.class == pageCls && params != null && params.length > 1){
                LaunchWebInfo webInfo = new LaunchWebInfo();
                webInfo.setFlag(LaunchManager.FLAG_WEB);
                webInfo.setUrl((String) params[0]);
                webInfo.setTitle((String) params[1]);
                preInfo = webInfo;
            }else if(LotteryActivity.class == pageCls){
                LaunchBaseInfo lotteryInfo = new LaunchBaseInfo();
                lotteryInfo.setFlag(LaunchManager.FLAG_DAILY_LOTTERYDRAW);
                preInfo = lotteryInfo;
            }else if(TaskCenterActivity.class == pageCls){
                LaunchBaseInfo taskCenterInfo = new LaunchBaseInfo();
                taskCenterInfo.setFlag(LaunchManager.FLAG_USER_TASKLIST);
                preInfo = taskCenterInfo;
            }else if(PointRedeemActivity.class == pageCls){
                LaunchBaseInfo redeemPointInfo = new LaunchBaseInfo();
                redeemPointInfo.setFlag(LaunchManager.FLAG_REDEEMPOINT);
                preInfo = redeemPointInfo;
            }else if(ChinesizationListActivity.class == pageCls){
                LaunchBaseInfo chineseInfo = new LaunchBaseInfo();
                chineseInfo.setFlag(LaunchManager.FLAG_DISCOVER_CHINESIZATION);
                preInfo = chineseInfo;
            }else if(PrivilegeEnvelopActivity.class == pageCls){
                LaunchBaseInfo privilegeEnvelopInfo = new LaunchBaseInfo();
                privilegeEnvelopInfo.setFlag(LaunchManager.FLAG_PRIVILEGE_ENVELOPE);
                preInfo = privilegeEnvelopInfo;
            }else if(AccountPersonalActivity.class == pageCls){
                LaunchBaseInfo accoutPersonalInfo = new LaunchBaseInfo();
                accoutPersonalInfo.setFlag(LaunchManager.FLAG_ACCOUNt_PERSONAL);
                preInfo = accoutPersonalInfo;
            }else if(MyFollowActivity.class == pageCls){
                LaunchBaseInfo myFollowInfo = new LaunchBaseInfo();
                myFollowInfo.setFlag(LaunchManager.FLAG_MY_FOLLOW_RECOMMEND);
                preInfo = myFollowInfo;
            }else if(MyFollowManager.class == pageCls){
                LaunchMyFollowListInfo myFollowManagerInfo = new LaunchMyFollowListInfo();
                myFollowManagerInfo.setFlag(LaunchManager.FLAG_MY_FOLLOW);
                myFollowManagerInfo.setTabIndex((Integer) params[0]);
                preInfo = myFollowManagerInfo;
            }else if(GameTopActivity.class ==  pageCls && params != null && params.length > 0){
                LaunchBaseInfo gameTopInfo = new LaunchBaseInfo();
                gameTopInfo.setFlag((Integer)params[0]);
                preInfo = gameTopInfo;
            }else if(GameForumActivity.class == pageCls){
                LaunchBaseInfo gameForumInfo = new LaunchBaseInfo();
                gameForumInfo.setFlag(LaunchManager.FLAG_BBS_GAME_HOME);
                preInfo = gameForumInfo;
            }else if(PlayPhoneListActivity.class == pageCls){
                LaunchBaseInfo playPhoneInfo = new LaunchBaseInfo();
                playPhoneInfo.setFlag(LaunchManager.FLAG_BBS_GAOJI);
                preInfo = playPhoneInfo;
            }else if(ForumDetailsActivity.class == pageCls&&params != null && params.length > 1){
                LaunchCommonInfo forumDetailInfo = new LaunchCommonInfo();
                forumDetailInfo.setFlag(LaunchManager.FLAG_BBS_FORUM_DETAIL);
                forumDetailInfo.setId((Long)params[0]);
                forumDetailInfo.setName((String)params[1]);
                preInfo = forumDetailInfo;
            }else if(PostDetailsActivity.class == pageCls && params != null && params.length > 0){
                LaunchCommonInfo postDetailInfo = new LaunchCommonInfo();
                postDetailInfo.setFlag(LaunchManager.FLAG_BBS_THREAD_DETAIL);
                postDetailInfo.setName((String)params[0]);
                preInfo = postDetailInfo;
            }else if(CommentsListActivity.class == pageCls){
                LaunchBaseInfo commentsListInfo = new LaunchBaseInfo();
                commentsListInfo.setFlag(LaunchManager.FLAG_WE_TALK);
                preInfo = commentsListInfo;
            }else if(GiftHomeActivity.class == pageCls){
                LaunchBaseInfo giftHomeInfo = new LaunchBaseInfo();
                giftHomeInfo.setFlag(LaunchManager.FLAG_GIFT_HOME);
                preInfo = giftHomeInfo;
            }else if(GoldMallForDuibaActivity.class == pageCls && params != null && params.length > 1){
                // Positions 1 to 4 match the EXTRA_DUIBA_TYPE values set by enterDuiBaByFlag and
                // enterDuibaLotterydraw; 3 and 4 also carry the lottery URL from params[1].
                int pageFPos = (Integer) params[0];
                if(pageFPos == 1){
                    LaunchBaseInfo duibaHomepageInfo = new LaunchBaseInfo();
                    duibaHomepageInfo.setFlag(LaunchManager.FLAG_DUIBA_HOMEPAGE);
                    preInfo = duibaHomepageInfo;
                }else if(pageFPos == 2){
                    LaunchBaseInfo duibaPirzeRecordInfo = new LaunchBaseInfo();
                    duibaPirzeRecordInfo.setFlag(LaunchManager.FLAG_DUIBA_PRIZE_RECORD);
                    preInfo = duibaPirzeRecordInfo;
                }else if(pageFPos == 3){
                    LaunchCommonInfo duibaLotteryDrawInfo = new LaunchCommonInfo();
                    duibaLotteryDrawInfo.setFlag(LaunchManager.FLAG_DUIBA_LOTTERYDRAW);
                    duibaLotteryDrawInfo.setName((String)params[1]);
                    preInfo = duibaLotteryDrawInfo;
                }else if(pageFPos == 4){
                    LaunchCommonInfo duibaPrizeInfo = new LaunchCommonInfo();
                    duibaPrizeInfo.setFlag(LaunchManager.FLAG_DUIBA_PRIZE);
                    duibaPrizeInfo.setName((String)params[1]);
                    preInfo = duibaPrizeInfo;
                }
            }else if(AppCommentDetailActivity.class == pageCls && params != null && params.length > 3){
                LaunchCommentDetailInfo commentDetailInfo = new LaunchCommentDetailInfo();
                commentDetailInfo.setFlag(LaunchManager.FLAG_COMMENT_DETAIL);
                // Parameter order is id, type, app info, subject; both app and subject are set,
                // and the type decides which one enterCommentDetailListInner uses.
                commentDetailInfo.setId((Long)params[0]);
                commentDetailInfo.setType((Integer) params[1]);
                commentDetailInfo.setAppInfo((AppInfo)params[2]);
                commentDetailInfo.setSubject((SubjectInfoNew)params[3]);
                preInfo = commentDetailInfo;
            }else if(ExcellentSelectActivity.class == pageCls){
                LaunchBaseInfo excellentSelectInfo = new LaunchBaseInfo();
                excellentSelectInfo.setFlag(LaunchManager.FLAG_EXCELLENT_SELECT);
                preInfo = excellentSelectInfo;
            }else if(AppUpdateActivity.class == pageCls){
                LaunchBaseInfo appUpdateInfo = new LaunchBaseInfo();
                appUpdateInfo.setFlag(LaunchManager.FLAG_APP_UPDATE);
                preInfo = appUpdateInfo;
            }else if(AppInstalledActivity.class == pageCls){
                LaunchBaseInfo appInstalledInfo = new LaunchBaseInfo();
                appInstalledInfo.setFlag(LaunchManager.FLAG_APP_UNINSTALL);
                preInfo = appInstalledInfo;
            }else if(MyFavoritesActivity.class == pageCls){
                LaunchBaseInfo myFavoritesInfo = new LaunchBaseInfo();
                myFavoritesInfo.setFlag(LaunchManager.FLAG_MY_COLLECTION);
                preInfo = myFavoritesInfo;
            }else if(MyMessageActivity.class == pageCls){
                LaunchBaseInfo myMesssageInfo = new LaunchBaseInfo();
                myMesssageInfo.setFlag(LaunchManager.FLAG_MY_MESSAGE);
                preInfo = myMesssageInfo;
            }else if(DownloadActivity.class == pageCls){
                LaunchBaseInfo downloadInfo = new LaunchBaseInfo();
                downloadInfo.setFlag(LaunchManager.FLAG_DOWNLOAD_MANAGE);
                preInfo = downloadInfo;
            }else if(LocalPackageActivity.class == pageCls){
                LaunchBaseInfo localPackageInfo = new LaunchBaseInfo();
                localPackageInfo.setFlag(LaunchManager.FLAG_APP_MANAGE);
                preInfo = localPackageInfo;
            }else if(InviteInstallAnzhiActivity.class == pageCls){
                LaunchBaseInfo inviteInstallInfo = new LaunchBaseInfo();
                inviteInstallInfo.setFlag(LaunchManager.FLAG_INVITE_INSTALL);
                preInfo = inviteInstallInfo;
            }else if(SettingsActivity.class == pageCls){
                LaunchBaseInfo settingsInfo = new LaunchBaseInfo();
                settingsInfo.setFlag(LaunchManager.FLAG_SETUP_PAGE);
                preInfo = settingsInfo;
            }else if(SearchActivity.class.isInstance(page) && params != null && params.length > 0){
                LaunchSearchInfo searchInfo = new LaunchSearchInfo();
                searchInfo.setFlag(LaunchManager.FLAG_SEARCH_PAGE);
                searchInfo.setKeyword((String) params[0]);
                preInfo = searchInfo;
            }else if(VideoListActivity.class == pageCls && params != null && params.length > 0){
                LaunchSearchInfo searchInfo = new LaunchSearchInfo();
                searchInfo.setFlag(LaunchManager.FLAG_VIDEO_LIST);
                searchInfo.setKeyword((String) params[0]);
                preInfo = searchInfo;
            }else if(NewsListActivity.class == pageCls && params != null && params.length > 0){
                LaunchSearchInfo searchInfo = new LaunchSearchInfo();
                searchInfo.setFlag(LaunchManager.FLAG_NEWS_LIST);
                searchInfo.setKeyword((String) params[0]);
                preInfo = searchInfo;
            }else if(NumBoxActivity.class == pageCls && params != null && params.length > 1 && params[0] instanceof NumBoxDynamicGroup) {
                // params[1] holds the selected tab position as its first element.
                Object[] numBoxTab = (Object[])params[1];
                if (numBoxTab.length > 0){
                    LaunchActionListInfo actionListInfo = new LaunchActionListInfo();
                    actionListInfo.setFlag(FLAG_MY_PRIZE);
                    // The position is shifted up by one, so the first tab (position 0) gives type
                    // 1.
                    actionListInfo.setType((Integer)numBoxTab[0]+1);
                    preInfo = actionListInfo;
                }
            }else if(FeedbackCommitActivity.class == pageCls){
                LaunchBaseInfo feedbackInfo = new LaunchBaseInfo();
                feedbackInfo.setFlag(LaunchManager.FLAG_FEEDBACK);
                preInfo = feedbackInfo;
            }else if (SubscribeActionAppActivity.class == pageCls){
                LaunchBaseInfo subscribeAppInfo = new LaunchBaseInfo();
                subscribeAppInfo.setFlag(FLAG_SUBSCRIBE_APP_ACION_LIST);
                preInfo = subscribeAppInfo;
            }else if (PacketAssistActivity.class == pageCls){
                LaunchBaseInfo packetAssistInfo = new LaunchBaseInfo();
                packetAssistInfo.setFlag(FLAG_PACKET_ASSIST);
                preInfo = packetAssistInfo;
            }else if (CooperateSubChannelActivity.class == pageCls&&params != null && params.length > 1 ){
                if (params[1] instanceof Object[]) {
                    Object[] objArray = (Object[]) params[1];
                    if (objArray.length > 3) {
                        // chType 1 is news and 2 video, as set by enterCooperatePage; any other
                        // value returns null straight away.
                        int chType = (Integer) objArray[0];
                        LaunchCooperateInfo launchCooperateInfo = new LaunchCooperateInfo();
                        if (chType == 1) {
                            launchCooperateInfo.setFlag(LaunchManager.FLAG_COOPERATE_NEWS);
                        } else if (chType == 2) {
                            launchCooperateInfo.setFlag(LaunchManager.FLAG_COOPERATE_VIDEO);
                        } else {
                            return null;
                        }
                        // The array holds chType, the TabInfo, cooperate id and relative wap id in
                        // that order.
                        if (objArray[1] instanceof TabInfo) {
                            TabInfo tabInfo = (TabInfo) objArray[1];
                            launchCooperateInfo.setId(tabInfo.getTabId());
                            launchCooperateInfo.setType(tabInfo.getType());
                            launchCooperateInfo.setCooId((Integer) objArray[2]);
                            launchCooperateInfo.setRelativeWapId((Integer) objArray[3]);
                            preInfo = launchCooperateInfo;
                        } else {
                            return null;
                        }
                    }
                }
            }else if(CooperateWebPageActivity.class == pageCls&&params != null && params.length > 4 ){
                // Parameter order is id, cooperate id, tag id, relative wap id, URL.
                LaunchCoopWebInfo launchCoopWebInfo = new LaunchCoopWebInfo();
                launchCoopWebInfo.setFlag(LaunchManager.FLAG_COOPERATE_WEB_DETAIL);
                launchCoopWebInfo.setId((Integer) params[0]);
                launchCoopWebInfo.setCooId((Integer) params[1]);
                launchCoopWebInfo.setTagId((Integer) params[2]);
                launchCoopWebInfo.setRelWapId((Integer) params[3]);
                launchCoopWebInfo.setUrl((String) params[4]);
                preInfo = launchCoopWebInfo;
            }
        }catch(Throwable e){
            LogUtils.e(e);
        }
        return preInfo;
    }

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static LaunchManager mInstance;
}
