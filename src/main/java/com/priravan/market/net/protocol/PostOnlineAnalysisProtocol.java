/*
 * Sends a two-field analytics event, the BK event code and a FLAG value, as an ONLINE_ANALYSIS
 * request at protocol version 6. The public BK_ constants are ready-made event code strings, and
 * the private BK and FLAG constants are the JSON field names. Only the response code is kept. Like
 * the multi-value report, it asks the base class to cache the request when it fails, and names
 * that cache from the first two inputs.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PostOnlineAnalysisProtocol extends JSONProtocol {
	public static final String KEY = "ONLINE_ANALYSIS";
	public static final String BK_GAME_DYNAMIC_TAB = "BK_GAME_DYNAMIC_TAB"; // 游戏页动态Tab活动

	public static final String BK_CLEAN_BAIDU = "BK_CLEAN_BAIDU";// 天气下面的百度清理
	public static final String BK_TMS_GZIP_HEADER_ERROR = "BK_TMS_GZIP_HEADER_ERROR"; // TMS下载时gzip头出错
	public static final String BK_CLEAN_TMS = "BK_CLEAN_TMS";// 天气下面的TMS清理

	public static final String BK_MAIN_FUNCTION = "BK_MAIN_FUNCTION"; // 首页主功能区统计
	public static final String BK_HOME_DYNAMIC_TAB = "BK_HOME_DYNAMIC_TAB"; // 首页动态Tab统计
	public static final String BK_NUM_BOX_TAB = "BK_NUM_BOX_TAB"; // 首页动态Tab统计
	public static final String BK_UNINSTALL_TRASH = "BK_UNINSTALL_TRASH"; // 残留垃圾
	public static final String BK_SPACE_INSUFFICIENT = "BK_SPACE_INSUFFICIENT"; // 手机空间不足
	public static final String BK_CMCC_AUTHOR_REGISTER = "BK_CMCC_AUTHOR_REGISTER"; // 认证注册统计

	// 扫内说明：BK_FORUM_SCANINNER_%
	public static final String BK_FORUM_SCANINNER_SHARE = "BK_FORUM_SCANINNER_SHARE"; // 扫内分享
	public static final String BK_FORUM_SCANINNER_SHARE_OK = "BK_FORUM_SCANINNER_SHARE_OK"; // 扫内成功分享
	public static final String BK_FORUM_SCANINNER_ZAN = "BK_FORUM_SCANINNER_ZAN"; // 扫内点赞

	public static final String BK_LAUNCH_ANALYSIS_ON = "BK_LAUNCH_ANALYSIS_ON";
	public static final String BK_DIALOG_PKG_DEl = "BK_DIALOG_PKG_DEl";
	public static final String BK_JS_CREATE_LAUNCHER = "BK_JS_CREATE_LAUNCHER";

	// 应用详情页分享统计
	public static final String BK_APP_DETAIL_SHARE_OK = "BK_APP_DETAIL_SHARE_OK";
	public static final String BK_APP_DETAIL_SHARE_PAGE = "BK_APP_DETAIL_SHARE_PAGE";
	public static final String BK_APP_DETAIL_SHARE_ITEM = "BK_APP_DETAIL_SHARE_ITEM"; // 页面中的item

	// 门神合作的视频详情分享统计
	public static final String BK_WEB_CONTENT_SHARE_OK = "BK_WEB_CONTENT_SHARE_OK";
	public static final String BK_WEB_CONTENT_SHARE = "BK_WEB_CONTENT_SHARE";
	// 扫描桌面图标统计
	public static final String BK_SHORT_CUT_ICON = "BK_SHORT_CUT_ICON";
	// 点击托付出去游戏统计
	public static final String BK_ShORT_CUT_GAME = "BK_ShORT_CUT_GAME";

	/**
	 * These are JSON field names, separate from the event codes above: the event code is sent as
	 * the value of the BK field.
	 */
	private static final String BK = "BK";
	private static final String FLAG = "FLAG";

	// 自运营相关
	public static final String BK_VIDEO_CLICK = "BK_VIDEO_CLICK";// 视频点击量统计
	public static final String BK_COOPERATE_CHANNEL_SHORTCUT = "BK_COOPERATE_CHANNEL_SHORTCUT"; // 门神合作 添加快捷方式统计
	public static final String BK_COOPERATE_VIDEO_INVOKE = "BK_COOPERATE_VIDEO_INVOKE"; // 门神视频合作
	public static final String BK_COORPERATE_SPLASH = "BK_COORPERATE_SPLASH"; // 门神splash合作
	public static final String BK_COORPERATE_DYNAMIC_TAB = "BK_COORPERATE_DYNAMIC_TAB"; // 门神TAB合作
	public static final String BK_MANAGE_GROUP = "BK_MANAGE_GROUP"; // 设置显示下载和升级 分组
	public static final String BK_MANAGE_SETTING = "BK_MANAGE_SETTING"; // 管理设置弹窗
	public static final String BK_SHANHU_SHOP = "BK_SHANHU_SHOP"; // 善花商城
	public static final String BK_SHANHU_BANNER = "BK_SHANHU_BANNER"; // 善花banner
	public static final String BK_SHANHU_SHIWAN = "BK_SHANHU_SHIWAN"; // 善花十万宝箱
	public static final String BK_SHANHU_VIDEO = "BK_SHANHU_VIDEO"; // 善花视频banner
	public static final String BK_RECOMMEND_INSTALL_NEW = "BK_RECOMMEND_INSTALL_NEW"; // 推荐安装新应用
	public static final String BK_PUSH_WINDOW = "BK_PUSH_WINDOW"; // 推送包-window  (动态弹框)
	public static final String BK_PUSH_SPLASH = "BK_PUSH_SPLASH"; // 推送包-splash  (闪屏)
	public static final String BK_HOME_PAGE_EXTRACTINFO = "BK_HOME_PAGE_EXTRACTINFO";  // 首页提取信息

	// 自运营
	public static final String BK_PERSON_INFORMATION_PAGE = "BK_PERSON_INFORMATION_PAGE"; // 个人信息页面
	public static final String BK_PERSON_CENTER_MORE = "BK_PERSON_CENTER_MORE";  // 个人中心 更多
	public static final String BK_CUSTOM_PUSH = "BK_CUSTOM_PUSH"; // 自定制包
	public static final String BK_TENCENT_VIDEO_INVOKE = "BK_TENCENT_VIDEO_INVOKE"; // 腾讯视频调起统计
	public static final String BK_PACKET_ASSIST_SHORTCUT = "BK_PACKET_ASSIST_SHORTCUT"; // 包小助手 - 添加快捷方式
	public static final String BK_PACKET_ASSIST_STATE = "BK_PACKET_ASSIST_STATE"; // 包小助手 - 包小助手开启状态
	public static final String BK_APP_DYNAMIC_TAB = "BK_APP_DYNAMIC_TAB"; // 娱乐页动态Tab页面
	public static final String BK_RECOMMEND_MULTI_APP_MORE = "BK_RECOMMEND_MULTI_APP_MORE"; // 推荐安装多应用更多
	public static final String BK_SCENE_MORE = "BK_SCENE_MORE"; // 场景页更多统计
	public static final String BK_SUBCRIBE_ALARM_TAP = "BK_SUBCRIBE_ALARM_TAP"; // 微信关注公告点赞统计
	public static final String BK_PREDOWNLOAD_SHOW_INSTALL = "BK_PREDOWNLOAD_SHOW_INSTALL"; // 预下载安装成功和拉起app成功统计
	public static final String BK_SETTING_PERMISSION_SHOW = "BK_SETTING_PERMISSION_SHOW"; // 权限列表首页显示
	public static final String BK_SETTING_PERMISSION_OPEN = "BK_SETTING_PERMISSION_OPEN"; // 开关点击

	public PostOnlineAnalysisProtocol(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {
		// Version 6 is handed to the base class as this request's protocol version, while the
		// multi-value report returns 1, so the two are versioned independently.
		return 6;
	}

	/**
	 * Builds the cache file suffix from the first two stored inputs, so failed events with the
	 * same code and flag share one name. For example, mInput {BK_MAIN_FUNCTION, 3} gives
	 * "BK_MAIN_FUNCTION_3". With fewer than two inputs the suffix is empty.
	 */
	@Override
	protected String getRequestCacheFileNameSuffix() {
		if (mInput.length > 1) {
			return mInput[0] + "_" + mInput[1];
		}
		return "";
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject request, Object[] inputs)
			throws JSONException {
		// Both inputs are required, and a shorter array throws ArrayIndexOutOfBoundsException. If
		// either value is null, org.json's put removes that key rather than writing a null.
		request.put(BK, inputs[0]);
		request.put(FLAG, inputs[1]);
		return request;
	}

	/**
	 * The response body is ignored, and the server code passes straight back to the caller.
	 */
	@Override
	protected int onParseResponse(int code, JSONObject response,
			Object[] outputs) throws JSONException {
		return code;
	}

	/**
	 * Returns true for every event, so no event code is excluded from failure caching.
	 */
	@Override
	protected boolean cacheRequestOnFailed() {
		return true;
	}

}
