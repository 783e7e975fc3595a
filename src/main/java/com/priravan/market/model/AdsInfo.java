/*
 * Models one ad or push entry whose type code selects what it leads to, such as a bulletin,
 * subject, app, operation command, web page or silent download. The constructors fill id, type and
 * info, and two of them also read the operation flag and launch path from a JSON object under the
 * OPT_FLG and LAUNCH_PATH keys. App entries carry package, version, app id, name and size, and
 * postback holds receipts. setLaunchInfoStr keeps the raw launch string and, when it is non-empty,
 * parses it into BaseInfo's launch info through LaunchManager.
 */
package com.priravan.market.model;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.LaunchManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsInfo extends BaseInfo {

    public static final int TYPE_BULLETIN = 1;
    public static final int TYPE_SUBJECT = 2;
    public static final int TYPE_APP = 3;
    public static final int TYPE_CMD = 4; // 运营业务
    public static final int TYPE_BULLETIN_HTML = 5;
    public static final int TYPE_ACTIVITY = 6;
    public static final int TYPE_CLOUD_APP = 7;
    public static final int TYPE_WEB_PAGE = 8; //网页
    public static final int TYPE_SILENT_DOWNLOAD = 9; //静默下载
    public static final int TYPE_MARKET_PAGE = 10; //跳页
    public static final int TYPE_MARKET_RECEIPT = 11; //回执;

    public static final int TYPE_SUBCRIBE_APP_ALARM = 13; //泛订阅提醒;

    public static final String EXTRA_PUSHINFO = "EXTRA_PUSHINFO";

    public static final int OPEN_METHOD_INNER = 1;//打开应用方式：应用内打开
    public static final int OPEN_METHOD_OUTER = 2;//打开应用方式：外部打开

    /**
     * OPT_FLG and LAUNCH_PATH are the keys the two JSONObject constructors read into optFlg and
     * launchPath.
     */
    public static final String OPT_FLG = "OPT_FLG";
    public static final String LAUNCH_PATH = "LAUNCH_PATH";

    public static final String LAUNCH_PARAMS = "LAUNCH_PARAMS";

    private long id;
    protected int type; // 类型TYPE_BULLETIN/TYPE_SUBJECT/TYPE_APP
    private String info;
    //如果是运营业务（type等于4），运营标识
    protected int optFlg;
    //如果是运营业务（type等于4），启动的地址
    protected String launchPath;
    //如果是运营业务（type等于4），启动参数
    protected String launchInfo;

    /**TYPE_APP 类型时，app 的包名等数据（包名 @ 版本号 @ 应用id）*/
    private String packageName;
    private int versionCode;
    private long appId;
    private String appName;
    private long appSize;
    private int srcPosition; //数据源序号
    private String mmStr;
    private int appFrom = 1;/**app的来源页面，默认是安智市场内部*/
    private String downloadTxt;

    private String wapTitle;
    private String wapUrl;

    private JSONArray postback; //下发回执

    public AdsInfo() {
        super();
    }

    public AdsInfo(long id, int type, String info) {
        super();
        this.id = id;
        this.type = type;
        this.info = info;
    }

    /**
     * Sets the operation fields directly, without a JSON object.
     */
    public AdsInfo(long id, int type, String info, int optFlg, String launchPath) {
        super();
        this.id = id;
        this.type = type;
        this.info = info;
        this.optFlg = optFlg;
        this.launchPath = launchPath;
    }

    /**
     * optInt and optString do not throw on absent keys: a missing OPT_FLG gives 0 and a missing
     * LAUNCH_PATH gives an empty string. A null jsonObject leaves optFlg at 0 and launchPath null.
     */
    public AdsInfo(long id, int type, String info, JSONObject jsonObject) {
        super();
        this.id = id;
        this.type = type;
        this.info = info;
        if (jsonObject != null) {
            this.optFlg = jsonObject.optInt(OPT_FLG);
            this.launchPath = jsonObject.optString(LAUNCH_PATH);
        }
    }

    /**
     * Only optFlg and launchPath are set here; id, type and info keep 0, 0 and null until their
     * setters run.
     */
    public AdsInfo(JSONObject jsonObject) {
        super();
        if (jsonObject!=null) {
            this.optFlg = jsonObject.optInt(OPT_FLG);
            this.launchPath = jsonObject.optString(LAUNCH_PATH);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Joins id and info with a comma, e.g. id 12 and info "home" give "12,home"; a null info gives
     * "12,null".
     */
    public String getAnalysisInfo() {
        return getId() + "," + getInfo();
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getOptFlg() {
        return optFlg;
    }

    public void setOptFlg(int optFlg) {
        this.optFlg = optFlg;
    }

    public String getLaunchPath() {
        return launchPath;
    }

    public void setLaunchPath(String launchPath) {
        this.launchPath = launchPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public int getSrcPosition() {
        return srcPosition;
    }

    public void setSrcPosition(int srcPosition) {
        this.srcPosition = srcPosition;
    }

    public long getAppSize() {return appSize;}

    public String getAppName() {return appName;}

    public void setAppSize(long appSize) { this.appSize = appSize; }

    public void setAppName(String appName) { this.appName = appName; }

    /**
     * Returns the raw launch string kept in launchInfo, not the parsed value held by BaseInfo.
     */
    public String getLaunchInfoStr() {
        return launchInfo;
    }

    /**
     * The raw string is stored even when empty, but parsing runs only when StringUtils.isEmpty
     * reports it non-empty, so an empty string leaves the launch info already stored in BaseInfo
     * untouched.
     */
    public void setLaunchInfoStr(String launchInfoStr) {
        this.launchInfo = launchInfoStr;
        if(!StringUtils.isEmpty(launchInfoStr)) {
            setLaunchInfo(LaunchManager.getInstance().parseLaunch(launchInfoStr));
        }
    }

    public String getMmStr() {
        return mmStr;
    }

    public void setMmStr(String mmStr) {
        this.mmStr = mmStr;
    }

    public int getAppFrom() {
        return appFrom;
    }

    public void setAppFrom(int appFrom) {
        this.appFrom = appFrom;
    }

    public String getDownloadTxt() {
        return downloadTxt;
    }

    public void setDownloadTxt(String downloadTxt) {
        this.downloadTxt = downloadTxt;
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

    public JSONArray getPostback() {
        return postback;
    }

    public void setPostback(JSONArray postback) {
        this.postback = postback;
    }
}
