/*
 * Declares named page and tab codes as int and long constants, plus a node type that carries one
 * such code in a path of PathNode links. PathUiNode adds no behaviour of its own. The base
 * constructor stores the code. getCode returns it as a long, and getKey returns it boxed as a
 * Long. alterNext compares that key with equals when it picks a next node from the current one or
 * from the saved ones. So these constants are the values that path lookups match on.
 */
package com.priravan.market.analysis.path;

/**
 * The class accepts any long as its code, not only the constants below, and an unlisted value is
 * stored the same way. Under one parent, alterNext cannot tell apart two next nodes with the same
 * code: it keeps the current next if that matches, else takes the first saved match in list order.
 */
public class PathUiNode extends PathNode {

	/**
	 * These are compile-time constants, so their values are copied into every class that reads
	 * them. After changing one, each user must be recompiled or it keeps matching the old number.
	 * Changing a value also changes which nodes alterNext finds, since keys are compared by value.
	 */
	public static final int HOME = 1048576;
	/**
	 * Nothing in this class ties a tab code to its page code. HOME_RECOMMEND_TAB and HOME become
	 * related only when nodes carrying them are linked with setNext.
	 */
	public static final int HOME_RECOMMEND_TAB = 1114112;
	public static final int HOME_NECESSARY_TAB = 1245184;
	public static final int HOME_TRYFRESH_TAB = 1835008;
	public static final int HOME_SOARING_TAB = 2031616;

	public static final int LAUNCHER = 131072;
	public static final int INTENT = 262144;

	public static final int WEB_PAGE = 327680;

	public static final int NOTIFICATION = 196608;

	public static final int LIST_DOWNLOAD_RECOMMEND = 393216;

	public static final int SEARCH = 6291456;
	public static final int SEARCH_RESULT = 6356992;// 搜索结果界面
	public static final int SEARCH_RESULT_RECOMM = 6422528; // 搜索结果推荐界面
	public static final int SEARCH_VIDEO_LIST = 6488064;
	public static final int SEARCH_NEWS_LIST = 6553600;
	public static final int SEARCH_NEWS_DETAIL = 6619136;

	public static final int TOP_ONLINE = 5111808;
	public static final int TOP_ONLINE_FIRST_TAB = 5115904;
	public static final int TOP_ONLINE_SECOND_TAB = 5120000;
	public static final int TOP_ONLINE_THIRD_TAB = 5124096;
	public static final int TOP_ONLINE_FOURTH_TAB = 5128192;

	public static final int TOP_SINGLE = 5046272;
	public static final int TOP_SINGLE_FIRST_TAB = 5050368;
	public static final int TOP_SINGLE_SECOND_TAB = 5054464;
	public static final int TOP_SINGLE_THIRD_TAB = 5058560;
	public static final int TOP_SINGLE_FOURTH_TAB = 5062656;

	// 软件应用
	public static final int CATEGORY_APP = 3145728;
	public static final int CATEGORY_APP_TAB = 3276800;
	public static final int CATEGORY_APP_HOT_TAB = 3211264;
	public static final int CATEGORY_APP_NEW_TAB = 3407872;
	public static final int CATEGORY_APP_HOTTEST_TAB = 3473408;
	public static final int CATEGORY_APP_RANKING_TAB = 3538944;
	public static final int CATEGORY_APP_LIST = 3342336;

	// 游戏
	public static final int CATEGORY_GAME = 4194304;
	public static final int CATEGORY_GAME_TAB = 4325376;
	public static final int CATEGORY_GAME_HOT_TAB = 4259840;
	public static final int CATEGORY_GAME_NEW_TAB = 4456448;
	public static final int CATEGORY_GAME_HOTTEST_TAB = 4521984;
	public static final int CATEGORY_GAME_LIST = 4390912;
	public static final int CATEGORY_GAME_SINGLE_TAB = 4915200;
	public static final int CATEGORY_GAME_ONLINE_GAME_TAB = 4980736;

	/**
	 * Unlike its neighbours, this value is read from the platform's android.R class rather than
	 * written as a literal. It is still a compile-time constant, but its number is set by the
	 * Android SDK the code is built against, not in this file.
	 */
	public static final int DETAIL = android.R.raw.loaderror;
	public static final int DETAIL_COMMENT_TAB = 17956864;
	public static final int DETAIL_HISTORY_TAB = 18022400;
	/**
	 * Like DETAIL, this value comes from android.R, so the note on DETAIL applies here too.
	 */
	public static final int DETAIL_INTRODUCTION_TAB = android.R.bool.config_sendPackageName;
	public static final int DETAIL_POST_COMMENT = 18087936;
	public static final int DETAIL_COMMUNITY = 18415616;
	public static final int DETAIL_RECOMMEND = 18939904;
	public static final int SAME_AUTHOR = 18219008;
	public static final int OTHER_EXTERNAL = 18874368;

	public static final int POP_AD = 20971520;
	public static final int PROMOTION_LIST = 25165824;
	public static final int PROMOTION_TEXT_LINK = 28311552;

	public static final int TAG_MORE_LIST = 19005440;// 专题、标签、排行榜、合集更多

	/* for 应用推荐 */
	public static final int RECOMMEND_INSTALLED = 57606144;// 应用推荐
	public static final int MULTI_BANNER_FORUM_APP_MORE = 12779520;// 应用推荐-更多推荐列表

	public static final int BANNER_POP = 35651584;// 海报式
	public static final int BANNER_GIF = 34603008;// 展开式
	public static final int LOGIN = 13631488;// 登录
	public static final int MESSAGE = 14680064;
	public static final int BANNER_PAGING = 39845888;// 多图分页
	public static final int LOTTERY = 38862848;// 大转盘
	public static final int TASK_CENTER = 38928384;// 任务中心
	public static final int TASK_CENTER_UNFINISHED = 38993920;
	public static final int USER_CENTER = 38797312;// 会员中心
	public static final int USER_CENTER_MY_GIFT = 24117248;// 会员中心我的礼包
	public static final int USER_CENTER_MY_GIFT_APP = 24248320;// 会员中心我的礼包
	public static final int USER_CENTER_MY_GIFT_GAME = 24182784;// 会员中心我的礼包
	public static final int MY_GIFT_AREA = 1572864;// 会员中心我的礼包

	/* >>>> For 拉链 */
	public static final int APP_INSTALLED_PAGE = 7667712;// 已经安装
	public static final int APP_UPDATE_PAGE = 7602176;// 有可用更新
	public static final int APP_IGNORE_PAGE = 43581440;// 已经忽略
	public static final int CLEAN_PHONE_PAGE = 7798784;// 手机瘦身
	public static final int MANAGE = 7340032;// 应用管理
	public static final int MENU = 27262976;// 侧边栏选中、未选中状态
	public static final int MENU_NEW_FEEDBACK = 10616832;// 新意见反馈

	public static final int MENU_FEEDBACK_DETAIL = 10551296;// 意见反馈详情
	public static final int MENU_FEEDBACK = 10485760;// 意见反馈
	public static final int FEEDBACK_COMMIT = 43515904;
	public static final int MENU_SKIN = 11534336;// 皮肤
	public static final int MENU_FAV_MANAGE = 9437184;// 偏好管理
	public static final int MENU_FOLLOW_MANAGE = 12582912;// 关注管理
	public static final int MENU_FOLLOW_ACTIVITY = 12648448;// 关注管理-活动
	public static final int MENU_FOLLOW_APP_TAB = 12845056;// 关注管理-应用
	public static final int MENU_FOLLOW_FORUM_TAB = 12910592;// 关注管理-论坛
	public static final int SUBCRIBE_ALARM = 12713984;

	public static final int APP_RANK = 42205184;// 应用排行
	public static final int APP_RANK_FIRST_TAB = 42270720;// 应用排行, first tab
	public static final int APP_RANK_SECOND_TAB = 42336256;// 应用排行, second tab
	public static final int APP_RANK_THIRD_TAB = 42401792;// 应用排行, third tab
	public static final int APP_RANK_FOURTH_TAB = 42467328;// 应用排行, fourth tab

	/* <<<< */

	/* for 新版礼包中心 */
	public static final int GIFT_CENTER_TAB = 43974656;// 礼包中心
	public static final int GIFT_HOME = 44105728;// 礼包中心-精品礼包
	public static final int GIFT_NEW_BY_PKG_DATE = 44236800;// 礼包中心-按更新时间礼包
	public static final int MY_GAME_TAB = 43909120;// 礼包中心-我的游戏
	public static final int GIFI_MORE = 4849664;// 更多精品礼包
	public static final int GIFI_DETAILS = 4784128;// 精品礼包详情

	/* 新版全局搜索 */
	public static final int GIFT_SEARCH_RESULT = 52428800;// 礼包搜索界面

	/* 礼包任务 */

	public static final int GIFT_FIRST_TAB = 1638400;// 我的礼遇
	public static final int GIFT_SECOND_TAB = 1703936;// 我的礼遇，第二个tab
	public static final int GIFT_THIRD_TAB = 1769472;// 我的礼遇，第三个tab
	public static final int GIFT_FORTH_TAB = 1900544;// 我的礼遇，第四个tab
	public static final int GIFT_FIFTH_TAB = 1966080;// 我的礼遇，第五个tab

	/* for 第一时间 */
	public static final int FIRST_RELEASE_APPS = 57737216;// 最新登陆应用
	/* 线上新服 */
	public static final int NEW_SERVER_OR_OPEN_TEST = 50331648;// 新服开测
	public static final int NEW_SERVER_TAB = 50397184;// 新服开测tab
	public static final int OPEN_TEST_TAB = 50462720;// 公测开测tab
	/**
	 * The four DYNAMIC_ codes are declared long because their values exceed Integer.MAX_VALUE
	 * (2147483647); 4398046511104, for example, cannot be held in an int. That is why the node
	 * code is a long. The int constants widen to long without loss when passed to the constructor,
	 * and these four pass as they are.
	 */
	public static final long DYNAMIC_HOME_TAB = 4398046511104L;// 动态头
	public static final long DYNAMIC_APP_TAB = 5497558138880L;// 软件动态头
	public static final long DYNAMIC_GAME_TAB = 6597069766656L;// 游戏动态头
	public static final long DYNAMIC_COORPERATE_TAB = 7696581394432L; // 运营商头
	/* 榜单推荐 */
	public static final int ONLINE_GAME_RANKING = 49283072;
	public static final int GAME_RANKING = 45088768;
	/* 游戏中心 */
	public static final int RECENT_GAME = 31457280;// 游戏主页
	public static final int GAME_FAST_ASCEND = 32505856;// 游戏加速
	public static final int GAME_ASSISTANT = 51380224;// 游戏助手
	public static final int GAME_ASSISTANT_WALKTHROUGH_TAB = 51445760;// 攻略tab
	public static final int GAME_ASSISTANT_GIFT_TAB = 51511296;// 礼包tab
	public static final int GAME_ASSISTANT_ACTION_TAB = 51576832;// 活动tab
	/* ebook */
	public static final int EBOOK = 26214400;
	public static final int EBOOK_RECOMMEND_TAB = 26279936;
	public static final int EBOOK_CATEGORY_TAB = 26345472;
	public static final int EBOOK_TOP_TAB = 26411008;
	public static final int EBOOK_CATEGORY_DETAIL = 26476544;
	public static final int EBOOK_CATEGORY_DETAIL_NEW = 26542080;
	public static final int EBOOK_CATEGORY_DETAIL_HOT = 26607616;
	public static final int EBOOK_NEW_TAB = 26673152;
	public static final int EBOOK_HOT_TAB = 26738688;
	public static final int EBOOK_FREE_TAB = 26804224;
	public static final int EBOOK_MYBOOKSHELF_TAB = 26869760;
	// 帖子区域
	public static final int DISCOVER = 41943040;// 荧光笔别称，作为动态更新主界面
	public static final int DISCOVER_RECOMMEND = 42008576;// 推荐动态标签
	public static final int DISCOVER_CHINESIZATION = 42074112;// 中文化精灵
	public static final int DISCOVER_SUBJECT = 42139648;// 本地专题
	/**
	 * Although large, the BBS_ and ZHIYOO_ values stay below Integer.MAX_VALUE; 1342767104 is the
	 * biggest of them. So they stay plain int constants with no L suffix, unlike the DYNAMIC_
	 * codes.
	 */
	public static final int BBS_HOME = 1342177280;// 社区动态头
	public static final int BBS_SEND_POST = 1342504960;
	public static final int BBS_HOME_OLD = 46137344;
	public static final int BBS_FORUM_MORE = 1342308352;
	public static final int BBS_FORUM_DETAIL = 1342373888;
	public static final int BBS_POST_DETAIL = 1342439424;
	public static final int BBS_MY_FAVORITE = 1342636032;
	public static final int BBS_MY_POST = 1342570496;
	public static final int BBS_MY_POST_THEME = 1342574592;
	public static final int BBS_MY_POST_REPLAY = 1342578688;
	public static final int ZHIYOO_RECOMMEND = 1342701568;
	public static final int ZHIYOO_RECOMMEND_LIST = 1342767104;
	/* 本地通知的地址 */
	public static final int NEWS_DETAILS = 33751040;
	public static final int RAIDERS_DETAILS = 33619968;
	public static final int RAIDERS = 33554432;
	public static final int SHORTCUT = 33685504;

	// for 专题
	public static final int SUBJECT_LIST = 29360128;
	/* 厂商详情 */
	public static final int CENTER_CUSTOM_PUSH = 43450368;
	public static final int TOP_CUSTOM_PUSH = 43384832;
	public static final int SUBJECT_DETAIL = 1376256;
	public static final int ACTION_SPECIAL = 1441792;// 专题
	public static final int ACTION_PAGE = 1507328;// 专题
	public static final int APP_ACTION_SPECIAL = 53805056;
	public static final int GAME_ACTION_SPECIAL = 53739520;

	// 下载
	public static final int MARKET_UPDATE = 15728640;
	public static final int MARKET_UPDATE_FORCE = 15794176;

	public static final int GOLD_MALL_HOME = 53542912;
	public static final int GOLD_MALL_LOTTERY = 53673984;
	public static final int GOLD_MALL_RECORD = 53608448;
	public static final int GOLD_MALL_PRIZE = 53936128;

	public static final int NUM_BOX = 54525952;
	// 专项礼包
	public static final int EXCELLENT_SELECTION_LIST = 53870592;

	public static final int PACKET_ASSIST = 55705600;

	// for 礼包编号盒子
	public static final int NUM_BOX_GIFT = 54591488;
	public static final int NUM_BOX_CODE = 54657024;
	public static final int NUM_BOX_PRIZE = 54722560;

	// for 下载管理
	public static final int DOWNLOAD_MANAGER = 19922944;

	// 正在下载管理
	public static final int DOWNLOADING_MANAGER = 19988480;
	// 已下载管理
	public static final int DOWNLOADED_MANAGER = 20054016;

	public static final int RECOMMEND_INSTALL = 22020096;

	/* 第三方渠道 */
	public static final int COOPERATE_CHANNEL = 54788096;
	public static final int COOPERATE_NEWS = 54919168;
	public static final int COOPERATE_VIDEO = 54853632;
	public static final int COOPERATE_WEB_DETAIL = 54984704;
	public static final int COOPERATE_ICON = 55771136;

	public static final int SUBSCRIBE_APP_ACTION = 55640064;

	public static final int CLEAN_REBBUISH = 57475072;// 清楚垃圾
	public static final int APP_CONTENTS = 33816576;// 资讯
	public static final int APP_CONTENT_DETAILS = 33882112;// 资讯详情
	public static final int APP_CONTENT_DETAILS_COMMNET = 33886208;// 资讯评论
	public static final int APP_NEWS = 57409536;// App头条

	public static final int WELL_CHOSEN = 43319296;// 优选

	public static final int PRIZE_DETAIL_PAGE = 43646976;// 礼品详情页

	public static final int APP_COMMENT_ACTIVITY = 58720256;// 用户评论
	public static final int RECOMMEND_INSTALLED_NEW = 57540608;// 应用推荐更新
	public static final int SENCE_MORE_LIST = 57081856;// 场景更多列表
	public static final int RECOMMEND_MULTI_APP_MORE_PAGE = 57212928;// 推荐多组轮播更多页面
	public static final int BANNER_MUTIL_LINE_MORE_PAGE = 57278464;// 多行多列更多列表
	public static final int USER_DOWNLOAD_OTHER_MORE_PAGE = 59768832;// 用户下载页其他类型列表
	public static final int BANNER_THEME_NEW = 57016320;// 横幅更新
	public static final int WEB_H5_PAGE = 55050240;// 通用H5

	public static final int ANZHI_FIRST_RELEASE = 36700160;
	public static final int ANZHI_CLASSIC = 37748736;
	public static final int ANZHI_ACTION_TAB = 44040192;
	public static final int ALL_TALK = 44171264;// 最新动态
	public static final int COMMENT_DETAIL = 43253760;// 最新动态评论详情

	public static final int THIRD_DOWNLOAD_DETAIL = 57147392; // 第一时间列表中第三方下载详情

	public static final int LOTTERY_GIFT_DIALOG = 39583744;// 大转盘礼包
	public static final int LOTTERY_PHONE_DIALOG = 39452672;// 大转盘话费

	public static final int TASK_CENTER_FINISHED = 39059456;// 完成任务后分享
	public static final int POINT_REDEEM_LIST = 39124992;// 积分兑换列表
	public static final int POINT_REDEEM_PHONE_DIALOG = 39387136;// 积分兑换话费
	public static final int POINT_REDEEM_GIFT_DIALOG = 39518208;// 积分兑换礼包
	public static final int POINT_DETAIL_LIST = 39256064;// 积分明细
	public static final int SUBJECT_NEW_DETAIL = 42991616;// 新专题详情
	public static final int SUBJECT_NEW_WEB_DETAIL = 43057152;// 新专题详情H5
	public static final int MY_MESSAGE = 43122688;// 消息中心
	public static final int MY_MESSAGE_DETAIL = 43188224;// 消息详情
	public static final int PRIVILEGE_ENVELOP = 42532864;// 特权详情
	public static final int SHORT_CUT_PAGE = 43843584;// 图标

	public static final int TODAY_PRIZE = 39321600;// 今日份豪礼
	public static final int MY_PRIZE = 39190528;
	public static final int DIALOG_GENERAL = 134217728;// DIALOG
	public static final int DIALOG_SPACE_INSUFFICIENT = 135266304;// 空间不足
	public static final int DIALOG_UNINSTALL_TRASH = 136314880;// 卸载残留
	public static final int INSTALLED_RECOMMEND = 137363456;// 已经安装卸载残留推荐软件

	// for 干预作弊拦截动作
	public static final int SEARCH_RESULT_DIALOG_PAGE = 150994944;// 下载前的处理界面

	/* 移动号百 */
	public static final int CMCC_AUTHOR_REGISTER = 57671680;

	/**
	 * The key that alterNext matches on is the code boxed as a Long, so a lookup must pass a Long.
	 * Long.valueOf(HOME) matches a HOME node. Integer.valueOf(HOME) never matches, because
	 * Long.equals returns false for any Integer, so alterNext reports a miss and moves the current
	 * next node into the saved list.
	 */
	public PathUiNode(PathNode node, long code) {
		// node becomes the previous node as is, and a null node gives a first node whose prev()
		// returns null. Depth starts at 0 until setDepth is called. Only this node's back link is
		// set: node's own next is unchanged, so walking forward from node reaches this node only
		// after node.setNext(this). setNext also sets this back link again, so calling it after
		// construction is harmless.
		super(node, code);
	}
}
