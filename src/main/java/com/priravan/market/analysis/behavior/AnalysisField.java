/*
 * Defines the vocabulary for behavior statistics and holds only constants. Each KEY_ string names
 * one tracked screen or feature. The ITEM_ ints after it are slot indexes into that key's counter
 * array. Item numbers restart at 1 for each key, so a value such as 0x01 means something different
 * under each key and must always be paired with its key. Slot 0 of a counter array holds the id,
 * which is why no item uses 0. ITEM_KEY lists each key with its array length as decimal text, and
 * the length counts slot 0 plus the item slots. For example, KEY_SETTING's "27" covers items 0x01
 * through 0x1A (26).
 */
package com.priravan.market.analysis.behavior;

/**
 * 行为分析的统计项定义：每个Key对应一个被分析的UI，Item为该UI下各统计项的下标。
 * ITEM_KEY 列出每个Key及其统计数组的长度。
 */
public class AnalysisField {

	/********************************* Key值，需要分析的UI key值定义 ******************************/
	// Market主页面 查看userCenter界面是否打开（默认将打开数也作为统计项写入）
	public static final String KEY_USER_CENTER_5500 = "USER_CENTER_5500";
	// 统计user center界面打开
	public static final int ITEM_USER_CENTER_SHOW = 1;
	// 统计user center界面点击了赚取积分
	public static final int ITEM_USER_CENTER_CLICK_POINT = 2;
	// 统计user center界面点击了我的礼包
	public static final int ITEM_USER_CENTER_CLICK_GIFT = 3;
	// 统计user center界面点击了我的最爱
	public static final int ITEM_USER_CENTER_CLICK_FAV = 4;
	// 统计user center界面点击了我的任务
	public static final int ITEM_USER_CENTER_CLICK_DO_TASK = 5;
	// 统计user center界面点击了兑换
	public static final int ITEM_USER_CENTER_CLICK_POINT_REDEEM = 6;
	// 统计user center界面点击了切换账号界面
	public static final int ITEM_USER_CENTER_CLICK_CHANGE_ACCOUNT = 7;
	// 统计user center界面点击了开发者跟随界面
	public static final int ITEM_USER_CENTER_CLICK_FOLLOW = 8;

	// 统计SettingFragment界面被打开
	public static final String KEY_SETTING = "SETTING";
	// 统计SettingFragment界面开启root权限
	public static final int ITEM_SETTING_ROOT_SWITCH = 0x01;
	// 统计SettingFragment界面root权限被成功打开
	public static final int ITEM_SETTING_ROOT_OK = 0x02;
	// 统计SettingFragment界面安装应用到安装卡或手机
	public static final int ITEM_SETTING_INSTALL_LOCATION = 0x03;
	// 统计SettingFragment界面未使用2G/3G网络下载
	public static final int ITEM_SETTING_UNLOAD_2G3G = 0x04;
	// 统计SettingFragment界面只在WIFI网络下自动更新
	public static final int ITEM_SETTING_ONLY_WIFI = 0x05;
	// 统计SettingFragment界面无流量更新
	public static final int ITEM_SETTING_NO_FLOW_UPDATE = 0x06;
	// 统计SettingFragment界面已下载软件提醒安装
	public static final int ITEM_SETTING_DOWNLOADED_INSTALL = 0x07;
	// 统计SettingFragment界面已下载软件提醒删除安装包
	public static final int ITEM_SETTING_DOWNLOADED_DEL_APK = 0x08;
	// 统计SettingFragment界面同时下载任务数：1
	public static final int ITEM_SETTING_DOWNLOAD_TASK_1 = 0x09;
	// 统计SettingFragment界面同时下载任务数：2
	public static final int ITEM_SETTING_DOWNLOAD_TASK_2 = 0x0A;
	// 统计SettingFragment界面同时下载任务数：3
	public static final int ITEM_SETTING_DOWNLOAD_TASK_3 = 0x0B;
	// 统计SettingFragment界面同时下载任务数：4
	public static final int ITEM_SETTING_DOWNLOAD_TASK_4 = 0x0C;
	// 统计SettingFragment界面同时下载任务数：5
	public static final int ITEM_SETTING_DOWNLOAD_TASK_5 = 0x0D;
	// 统计SettingFragment界面点击打开高级设置
	public static final int ITEM_SETTING_ADVANCED_SETTING = 0x0E;
	// 统计SettingFragment界面点击检测新版本
	public static final int ITEM_SETTING_CHECK_MARKET_UPDATE = 0x0F;
	// 统计SettingFragment界面点击关于
	public static final int ITEM_SETTING_ABOUT = 0x10;
	// 统计SettingFragment界面安装到机械内存中
	public static final int ITEM_SETTING_INSTALL_TO_INNER = 0x11;
	// 统计SettingFragment界面安装到扩展卡
	public static final int ITEM_SETTING_INSTALL_TO_EXTERNAL = 0x12;
	// 统计SettingFragment界面有新应用可更新时提示 无流量更新
	public static final int ITEM_SETTING_APP_UPDATE_TIP = 0x13;
	// 统计SettingFragment界面开启接收云推送
	public static final int ITEM_SETTING_CLOUB_PUSH = 0x14;
	// 统计SettingFragment界面开启接收云推送声音通知
	public static final int ITEM_SETTING_CLOUB_PUSH_SOUND = 0x15;
	// 统计SettingFragment界面屏幕自动旋转
	public static final int ITEM_SETTING_AUTO_ROTATION = 0x16;
	// 统计SettingFragment界面点击清理数据
	public static final int ITEM_SETTING_CLEAR_CACHE = 0x17;
	// 统计SettingFragment界面存储位置
	public static final int ITEM_SETTING_STORAGE_LOCATION = 0x18;
	// 统计SettingFragment界面设置到手机
	public static final int ITEM_SETTING_LOCATION_INTERNAL = 0x19;
	// 统计SettingFragment界面设置到sd
	public static final int ITEM_SETTING_LOCATION_SD = 0x1A;
	
	// Market主页面 查看详情页是否打开
	public static final String KEY_DETAILS = "DETAILS";
	// 统计详情页下载了查看安全清单
	public static final int ITEM_DETAILS_CLICK_SAFE_LIST = 0x01;
	// 统计详情页下载了查看风险
	public static final int ITEM_DETAILS_CLICK_RAIDERS = 0x02;
	// 统计详情页点击进入公司介绍
	public static final int ITEM_DETAILS_CLICK_INFORMATION = 0x03;
	// 统计详情页点击进入论坛
	public static final int ITEM_DETAILS_CLICK_BBS = 0x04;
	// 统计详情页多出进入安全清单
	public static final int ITEM_DETAILS_CLICK_RAIDERS_MORE = 0x05;
	// 统计详情页点击进入公司介绍（多）
	public static final int ITEM_DETAILS_CLICK_INFORMATION_MORE = 0x06;
	// 统计详情页点击进入论坛(多)
	public static final int ITEM_DETAILS_CLICK_BBS_MORE = 0x07;

	// 统计首页x下载里面进入下载多少次
	public static final String KEY_DOWNLOAD_ICON = "DOWNLOAD_ICON";
	// 统计点击下载按钮
	public static final int ITEM_DOWNLOAD = 0x01;
	// 点击下载组件的暂停所有按钮
	public static final int ITEM_DOWNLOAD_PAUSE_ALL = 0x01;
	// 点击下载组件的继续所有按钮
	public static final int ITEM_DOWNLOAD_CONTINUE_ALL = 0x02;
	// 点击下载组件的清除所有已下载按钮
	public static final int ITEM_DOWNLOADED_CLEAR_ALL = 0x03;

	// 统计首页中下载大图点进入详情页
	public static final String KEY_GESTURE_BACK = "GESTURE_BACK";
	// 统计下载大图触发了手势操作
	public static final int ITEM_GESTURE_BACK = 0x01;

	// 统计首页中启动软件次数
	public static final String KEY_RECOMMEND_INSTALL = "RECOMMEND_INSTALL";
	// 统计首页中安装大图里面的安装按钮
	public static final int ITEM_RECOMM_INSTALL_BUTTON = 0x01;

	// 我们的软件更新卫士进入软件时更新fragment次数
	public static final String KEY_UPDATE = "UPDATE";
	/**
	 * This is the only item defined for KEY_UPDATE, which is why its ITEM_KEY length is "2": slot
	 * 0 holds the id and slot 1 holds this count. A second item for this key would take index 2
	 * and would need the length raised to "3". Otherwise AnalysisItem.setFiled's check of index <
	 * mFiledCount skips the increment and raises no error.
	 */
	public static final int ITEM_UPDATE_ALL = 0x01;

	// [analysit] 我们的软件管理界面显示
	public static final String KEY_MANAGE_LIST_5410 = "MANAGE_LIST_5410";
	// 统计管理列表中点击检查更新
	public static final int ITEM_MANAGE_LIST_UPDATE_CLICK = 1;
	// 我们的软件管理界面中点击应用管理
	public static final int ITEM_MANAGE_LIST_SOFTMANAGE_CLICK = 2;
	// 统计管理列表中有本地APK显示
	public static final int ITEM_MANAGE_LIST_LOCALAPK_CLICK = 3;
	// 我们的软件管理界面中点击安卓优化大师
	public static final int ITEM_MANAGE_LIST_PHONECLEAN_CLICK = 4;
	// 我们的软件管理界面中点击应用搬家
	public static final int ITEM_MANAGE_LIST_TRANSFER_CLICK = 5;
	// 我们的软件管理界面中点击邀请即兴安装每天统计
	public static final int ITEM_MANAGE_LIST_INVITE_INSTALL_ANZHI_CLICK = 6;
	// 我们的软件管理界面中点击皮肤
	public static final int ITEM_MANAGE_LIST_SKIN_CLICK = 7;
	// 我们的软件管理界面中点击意见反馈
	public static final int ITEM_MANAGE_LIST_FEEDBACK_CLICK = 8;
	// 统计我们的软件管理界面中点击设置次数
	public static final int ITEM_MANAGE_LIST_SETTING_CLICK = 9;
	// 统计我们的软件管理界面中点击退出次数
	public static final int ITEM_MANAGE_LIST_EXIT_CLICK = 10;
	// 统计我们的软件管理界面中点击进入管理界面
	public static final int ITEM_MANAGE_TAB_MANAGE_CLICK = 11;

	// tab页面切换，统计回到首页的ICON
	public static final String KEY_CLICK_TAB_BACK_TO_TOP = "CLICK_TAB_BACK_TO_TOP";
	/**
	 * This is the single counter for KEY_CLICK_TAB_BACK_TO_TOP, declared directly under that key
	 * and sharing its name. With length "2" in ITEM_KEY, index 1 is its only item slot. The next
	 * constant, ITEM_SURROPT_SOFTMOVE = 12, sits after this key but lies outside these two slots.
	 * So position alone does not tell which key that constant counts under.
	 */
	public static final int ITEM_CLICK_TAB_BACK_TO_TOP = 1;

	// 统计覆盖安装类容的变化比
	public static final int ITEM_SURROPT_SOFTMOVE = 12;

	// 大图活动展示
	public static final String KEY_SHARE_5400 = "SHARE_5400";
	// 用户查看详情大图分享活动触发量
	public static final int ITEM_WEIBO_SHARE_DETAIL_LOW = 0x01;
	// 用户查看邀请即兴安装大图分享活动触发量
	public static final int ITEM_WEIBO_SHARE_INVITE_INSTALL_LOW = 0x02;
	// 用户查看 动态 分享大图分享活动触发量
	public static final int ITEM_WEIBO_SHARE_ACTION_LOW = 0x03;

	// 我们的扫一扫里面带有应用宝的qrcode点击量
	public static final String KEY_QR_CODE = "QR_CODE";
	// 统计qrcode点击量
	public static final int ITEM_QR_CODE = 0x01;

	// 统计搜索界面的热词搜索量
	public static final String KEY_TRY_FRESH = "TRY_FRESH";
	// 统计搜索界面当无响应时刷新点击量
	public static final int ITEM_TRY_FRESH = 0x01;

	// 统计公告点击量
	public static final String KEY_POP_AD = "POP_AD";
	// 统计公告打开量
	public static final int ITEM_POPAD_SHOW = 0x01;
	// 统计公告主动点击量
	public static final int ITEM_POPAD_CLICK = 0x02;
	// 统计公告关闭量
	public static final int ITEM_POPAD_CLICK_CLOSE = 0x03;

	// 更新界面点击量
	public static final String KEY_MARKET_UPDATE = "MARKET_UPDATE";
	// 统计更新界面打开量
	public static final int ITEM_MARKET_UDPATE_SHOW = 0x01;
	// 统计更新界面点击看详情
	public static final int ITEM_MARKET_UPDATE_CLICK_UPDATE = 0x02;
	// 统计更新界面点击安装量
	public static final int ITEM_MARKET_UPDATE_CLICK_INSTALL = 0x03;
	// 强制更新界面点击量
	public static final String KEY_MARKET_UPDATE_FORCE = "MARKET_UPDATE_FORCE";
	// 统计强制更新界面打开量
	public static final int ITEM_MARKET_UDPATE_FORCE_SHOW = 0x01;
	// 统计强制更新界面点击看详情
	public static final int ITEM_MARKET_UPDATE_CLICK_FORCE_UPDATE = 0x02;
	// 统计强制更新界面点击安装量
	public static final int ITEM_MARKET_UPDATE_CLICK_FORCE_INSTALL = 0x03;
	// 统计强制更新界面点击取消升级
	public static final int ITEM_MARKET_UPDATE_CLICK_FORCE_DOWNLOADING_CANCEL = 0x04;
	// 统计强制更新界面下载完成点击立即安装
	public static final int ITEM_MARKET_UPDATE_CLICK_FORCE_DOWNLOADING_INSTALL = 0x05;

	// 应用更新通知更新
	public static final String KEY_NOTIFY_APP_UPDATE = "NOTIFY_APP_UPDATE";
	// 通知界面显示
	public static final int ITEM_NOTIFY_UPDATE_SHOW = 0x01;
	// 点击更新量
	public static final int ITEM_NOTIFY_UPDATE_CLICK = 0x02;

	// 桌面快捷方式使用量
	public static final String KEY_DESK_FLODER = "DESK_FLODER";
	// 桌面快捷方式-文件夹点击量
	public static final int ITEM_DESK_FLODER_CLICK = 0x01;
	// 桌面快捷方式-启动游戏拦点击量
	public static final int ITEM_DESK_FLODER_LAUNCH_GAME = 0x02;
	// 桌面快捷方式-搜素点击量
	public static final int ITEM_DESK_FLODER_SEARCH = 0x03;

	// 应用分类的自动轮播点击量
	public static final String KEY_APP_CAROUSEL = "APP_CAROUSE";
	// 自动轮播点击次数
	public static final int ITEM_APP_CAROUSEL = 0x01;

	// 游戏分类的自动轮播点击量
	public static final String KEY_GAME_CAROUSEL = "GAME_CAROUSE";
	// 自动轮播点击次数
	public static final int ITEM_GAME_CAROUSEL = 0x01;

	// 截屏分享
	public static final String KEY_SCREENSHOT_LAST = "SCREENSHOT_LAST";
	// 最后一次截屏分享
	public static final int ITEM_SCREENSHOT_LAST = 0x01;

	// 搜素点击量
	public static final String KEY_HISTORY_LIST_CLICK = "HISTORY_LIST_CLICK";
	// 搜索历史点击次数
	public static final int ITEM_HISTORY_LIST_CLICK = 0x01;

	// 新手指引
	public static final String KEY_NO_INSTALL_TIP = "NO_INSTALL_TIP";
	// 新手指引
	public static final int ITEM_NO_INSTALL_TIP = 0x01;
	// 新手指引
	public static final int ITEM_NO_INSTALL_TIP_CLICK = 0x02;

	// ANZHI_FAST
	public static final String KEY_ANZHI_FAST = "ANZHI_FAST";
	// 即兴安装出现
	public static final int ITEM_CLICK_ANZHI_FAST_INVITE_INSTALL = 0x01;
	// 即兴安装选择文件
	public static final int ITEM_ANZHI_FAST_SEND_FILE = 0x02;

	// 回退显示
	public static final String KEY_BACK_AD = "BACK_AD";
	// 回退显示
	public static final int ITEM_BACK_AD_OPEN = 0x01;
	// 回退关闭
	public static final int ITEM_BACK_AD_CLOSE = 0x02;

	// 安智5500 闪屏
	public static final String KEY_SPLASH_AD = "SPLASH_AD";
	// 闪屏展示量
	public static final int ITEM_SPLASH_AD_SHOW = 0x01;

	// 注册次数
	public static final String KEY_LOGIN_WINDOW = "LOGIN_WINDOW";
	// 进入登陆界面
	public static final int ITEM_LOGIN_SHOW = 0x01;
	// 进入一次性注册界面
	public static final int ITEM_ONCE_REGISTER_SHOW = 0x02;
	// 使用一次性注册
	public static final int ITEM_ONCE_REGISTER_LOGIN = 0x03;
	// 短信注册界面
	public static final int ITEM_SMS_REGISTER_SHOW = 0x08;
	// 短信注册成功
	public static final int ITEM_SMS_REGISTER_SUCCESS = 0x09;
	// 修改密码界面
	public static final int ITEM_CHANGE_PWD_SHOW = 0x0C;
	// 修改密码成功
	public static final int ITEM_CHANGE_PWD_SUCCESS = 0x0D;
	// 密码找回界面
	public static final int ITEM_FIND_PWD_SHOW = 0x0E;
	// 密码重置成功
	public static final int ITEM_FIND_PWD_SUCCESS = 0xF;
	// 绑定手机界面
	public static final int ITEM_BIND_TEL_SHOW = 0xA;
	// 绑定手机成功
	public static final int ITEM_BIND_TEL_SUCCESS = 0xB;
	// 移动到SD卡
	public static final int ITEM_MOVE_TO_SD = 0xD;
	// 移动到SD卡成功
	public static final int ITEM_MOVE_TO_SD_SUCCESS = 0xE;
	// 微博登陆
	public static final int ITEM_WEIBO_LOGIN = 0x06;
	// 微博自动登陆
	public static final int ITEM_WEIBO_AUTO_LOGIN = 0x07;
	// QQ登陆
	public static final int ITEM_QQ_LOGIN = 0x04;
	// QQ自动登陆
	public static final int ITEM_QQ_AUTO_LOGIN = 0x05;

	// 先抢先得活动展示总
	public static final String KEY_TASK_CENTER_5500 = "TASK_CENTER_5500";
	/**
	 * Counts the task-center "do task" click at index 1 of KEY_TASK_CENTER_5500, whose ITEM_KEY
	 * length is "2". ITEM_USER_CENTER_CLICK_DO_TASK (5) is a separate counter under
	 * KEY_USER_CENTER_5500. The two never collide because each key keeps its own array and its own
	 * numbering.
	 */
	public static final int ITEM_TASK_CENTER_CLICK_DO_TASK = 0x01;

	// 先抢先得活动展示总
	public static final String KEY_POINT_REDEEM_5500 = "POINT_REDEEM_5500";
	/**
	 * Follows the same one-item pattern for KEY_POINT_REDEEM_5500: index 1, with length "2" in
	 * ITEM_KEY. ITEM_USER_CENTER_CLICK_POINT_REDEEM = 6 is a different slot in the user center's
	 * nine-slot array, so a redeem click counted under one key does not show up under the other.
	 */
	public static final int ITEM_REDEEM_LIST_CLICK_POINT_REDEEM = 0x01;

	// 我的工具界面
	public static final String KEY_BOOKSHELF = "BOOKSHELF";
	// 书架展示量
	public static final int ITEM_BOOKSHELF_SHOW = 0x01;
	// 书架阅读量
	public static final int ITEM_BOOKSHELF_READ = 0x02;

	// 本地应用界面
	public static final String KEY_LOCAL_APK = "LOCAL_APK";
	// 用户安装点击量
	public static final int ITEM_LOCAL_APK_INSTALL = 0x01;
	// 用户清理安装包量
	public static final int ITEM_LOCAL_APK_CLEAN_NUM = 0x02;

	// 手机清理界面
	public static final String KEY_MOBILE_CLEAN = "MOBILE_CLEAN";
	// 手机清理显示量
	public static final int ITEM_MOBILE_CLEAN = 0x01;
	// 手机清理一键清理点击量
	public static final int ITEM_MOBILE_CLEAN_CLICK = 0x02;

	// 最近游戏
	public static final String KEY_RECENT_GAME = "RECENT_GAME";
	// 最近游戏展示量
	public static final int ITEM_RECENT_GAME_SHOW = 0x01;
	// 最近游戏启动量
	public static final int ITEM_RECENT_GAME_LAUNCH = 0x02;

	// 下载页用户查看大图分享活动触发量
	public static final String KEY_WEIBO_SHARE = "WEIBO_SHARE";
	// 分享对话框点击量
	public static final int ITEM_SHARE_DIALOG = 0x01;
	// 用户点击分享到朋友圈量
	public static final int ITEM_SHARE_FRIEND = 0x03;
	// 用户点击微信好友分享
	public static final int ITEM_SHARE_WEIXIN = 0x02;
	// 用户点击qq空间分享
	public static final int ITEM_SHARE_QQ_ZONE = 0x04;
	// 用户点击qq好友分享
	public static final int ITEM_SHARE_QQ_FRIEND = 0x05;
	// 用户点击新浪分享
	public static final int ITEM_SHARE_SINA = 0x06;
	// 用户点击短信分享
	public static final int ITEM_SHARE_SMS = 0x07;
	// 用户分享失败量
	public static final int ITEM_SHARE_SINA_FAILED = 0x08;

	// 扫一扫下载界面用户查看大图分享活动触发量
	public static final String KEY_SHARE_INVITE = "SHARE_INVITE";
	// 扫一扫分享对话框
	public static final int ITEM_SHARE_INVITE_DIALOG = 0x01;
	// 扫一扫分享PYQ
	public static final int ITEM_SHARE_INVITE_FRIEND = 0x03;
	// 扫一扫分享WX
	public static final int ITEM_SHARE_INVITE_WEIXIN = 0x02;
	// 扫一扫分享QQZONE
	public static final int ITEM_SHARE_INVITE_QQ_ZONE = 0x04;
	// 扫一扫分享QQ FRIEND
	public static final int ITEM_SHARE_INVITE_QQ_FRIEND = 0x05;
	// 扫一扫分享XinLang
	public static final int ITEM_SHARE_INVITE_SINA = 0x06;
	// 扫一扫分享短信
	public static final int ITEM_SHARE_INVITE_SMS = 0x07;
	// 扫一扫 新浪分享失败
	public static final int ITEM_SHARE_INVITE_SINA_FAILED = 0x08;

	// 下载页用户查看大图分享活动触发量
	public static final String KEY_SHARE_ACTION = "SHARE_ACTION";
	// 动态分享对话框
	public static final int ITEM_SHARE_ACTION_DIALOG = 0x01;
	// 动态分享PYQ
	public static final int ITEM_SHARE_ACTION_FRIEND = 0x03;
	// 动态分享WX
	public static final int ITEM_SHARE_ACTION_WEIXIN = 0x02;
	// 动态分享QQZONE
	public static final int ITEM_SHARE_ACTION_QQ_ZONE = 0x04;
	// 动态分享QQ FRIEND
	public static final int ITEM_SHARE_ACTION_QQ_FRIEND = 0x05;
	// 动态分享XinLang
	public static final int ITEM_SHARE_ACTION_SINA = 0x06;
	// 动态分享短信
	public static final int ITEM_SHARE_ACTION_SMS = 0x07;
	// 动态分享 新浪失败
	public static final int ITEM_SHARE_ACTION_SINA_FAILED = 0x08;
	
	

	// 下载管理界面
	public static final String KEY_DOWNLOAD_TASK = "DOWNLOAD_TASK";
	// 新版下载管理界面
	public static final String KEY_LOCAL_V6000_NEW = "LOCAL_V6000_NEW";
	// 清除全部
	public static final int ITEM_LOCAL_V6000_CLEAR_ALL = 0x01;
	/**
	 * From here through ITEM_LOCAL_V6000_CENTER_PUSH_DOWNLOAD, the items belong to
	 * KEY_LOCAL_V6000_NEW by name. KEY_DOWNLOAD_TASK just above has no items of its own in this
	 * class, although ITEM_KEY gives it length "4". Pause-all is index 2, right after clear-all at
	 * 1. It is separate from ITEM_DOWNLOAD_PAUSE_ALL (0x01) under KEY_DOWNLOAD_ICON.
	 */
	public static final int ITEM_LOCAL_V6000_PAUSE_ALL = 0x02;
	/**
	 * Start-all takes index 3, next to pause-all at 2 in the same array. A single
	 * AnalysisItem.createJson(id) call therefore exports both counts together.
	 */
	public static final int ITEM_LOCAL_V6000_START_ALL = 0x03;
	/**
	 * Index 4. In the JSON array that createJson builds from this key's nine slots, this count is
	 * the fifth element, after the id at position 0 and the items at 1 to 3.
	 */
	public static final int ITEM_LOCAL_V6000_DETAIL_CHANGE = 0x04;
	/**
	 * Index 5. The values for this key run 1 to 8 with no gaps, so declaration order matches slot
	 * order. That is unlike KEY_LOGIN_WINDOW, where 0x08 is declared before 0x04.
	 */
	public static final int ITEM_LOCAL_V6000_ITEM_CHANGE = 0x05;
	/**
	 * Index 6, the first of the three push-related counters (6, 7 and 8) that close this key's
	 * array.
	 */
	public static final int ITEM_LOCAL_V6000_TOP_PUSH_CHECK = 0x06;
	/**
	 * Index 7. It is kept apart from ITEM_LOCAL_V6000_TOP_PUSH_CHECK at 6 so that checks from the
	 * two positions are counted in different slots.
	 */
	public static final int ITEM_LOCAL_V6000_CENTER_PUSH_CHECK = 0x07;
	/**
	 * Index 8 is the highest slot that a length of "9" allows, since the indexes run 0 to 8.
	 * Adding a ninth item (0x09) to this key would require changing the KEY_LOCAL_V6000_NEW entry
	 * in ITEM_KEY to "10".
	 */
	public static final int ITEM_LOCAL_V6000_CENTER_PUSH_DOWNLOAD = 0x08;

	/* [analysit] 清理优化 */
	public static final String KEY_CLEAN_OPT = "CLEAN_OPT";
	// 一键清理
	public static final int ITEM_CLEAN_OPT_TOTAL_CHECK_AT_TOP = 1;
	// 一键清理后检查
	public static final int ITEM_CLEAN_OPT_TOTAL_CHECK_WHEN_COMPLETED = 2;
	// 存储空间不足自动清理
	public static final int ITEM_CLEAN_OPT_CLEAN_WHEN_INSUFFICIENT_STORAGE = 3;
	// 卸载残留垃圾自动清理
	public static final int ITEM_CLEAN_OPT_CLEAN_WHEN_UNINSTALL = 4;
	// 打开”监控新增软件”
	public static final int ITEM_CLEAN_OPT_CLEAN_UNINSTALL_TRASH_ON = 5;
	// 关闭”监控新增软件”
	public static final int ITEM_CLEAN_OPT_CLEAN_UNINSTALL_TRASH_OFF = 6;
	// 弹出百度导航弹窗
	public static final int ITEM_CLEAN_OPT_INSTALL_BAIDUGUIDE_DIALOG = 7;
	/* [analysit] end */

	public static final int ITEM_MOVE_TO_PHONE=15; 
	/**
	 * ITEM_MOVE_TO_PHONE (15) and this constant (16) follow the clean-optimization block, but
	 * nothing in this class ties them to a key. An array accepts index 16 only when its ITEM_KEY
	 * length is at least 17. Among the listed keys, that holds only for KEY_SETTING (27) and
	 * KEY_MANAGE_LIST_5410 (17).
	 */
	public static final int ITEM_MOVE_TO_PHONE_SUCCESS=16;
	
	// 每个Key及其统计数组长度（第0位存放id）
	public static final String[][] ITEM_KEY = {
			{ KEY_USER_CENTER_5500, "9" },
			{ KEY_SETTING, "27" },
			{ KEY_DOWNLOAD_ICON, "2" },
			{ KEY_DETAILS, "8" },
			{ KEY_BOOKSHELF, "3" },
			{ KEY_SHARE_5400, "9" },
			{ KEY_POP_AD, "4" },
			{ KEY_RECOMMEND_INSTALL, "2" },
			{ KEY_UPDATE, "2" },
			{ KEY_MARKET_UPDATE, "4" },
			{ KEY_MARKET_UPDATE_FORCE, "6" },
			{ KEY_NOTIFY_APP_UPDATE, "3" },
			{ KEY_APP_CAROUSEL, "2" },
			{ KEY_GAME_CAROUSEL, "2" },
			{ KEY_SCREENSHOT_LAST, "2" },
			{ KEY_HISTORY_LIST_CLICK, "2" },
			{ KEY_NO_INSTALL_TIP, "3" },
			{ KEY_GESTURE_BACK, "2" },
			{ KEY_TRY_FRESH, "2" },
			{ KEY_MANAGE_LIST_5410, "17" },
			{ KEY_DESK_FLODER, "4" },
			{ KEY_QR_CODE, "2" },
			{ KEY_LOCAL_APK, "3" },
			{ KEY_MOBILE_CLEAN, "3" },
			{ KEY_RECENT_GAME, "3" },
			{ KEY_DOWNLOAD_TASK, "4" },
			{ KEY_BACK_AD, "3" },
			{ KEY_SPLASH_AD, "2" },
			{ KEY_CLICK_TAB_BACK_TO_TOP, "2" },
			{ KEY_ANZHI_FAST, "3" },
			{ KEY_LOGIN_WINDOW, "16" },
			{ KEY_WEIBO_SHARE, "9" },
			{ KEY_SHARE_INVITE, "9" },
			{ KEY_SHARE_ACTION, "9" },
			{ KEY_TASK_CENTER_5500, "2" },
			{ KEY_POINT_REDEEM_5500, "2" },
			{ KEY_CLEAN_OPT, "8" },
			{ KEY_LOCAL_V6000_NEW, "9" } };
}
