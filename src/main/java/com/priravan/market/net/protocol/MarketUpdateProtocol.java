/*
 * Builds the market's self-update request and turns the server reply into update details for the
 * market itself and its bundled plugins. onMakeRequest reports channel, version, install location,
 * install time and path. When delta mode was requested and the installed APK path is known, it
 * also sends the APK's MD5, its signature and the local plugin versions. It records in
 * mAllowDeltaMode whether delta download was offered, and onParseResponse later checks the
 * server's IS_DELTA flag against it, so the request must be built on the same instance before its
 * reply is parsed. onParseResponse fills the MarketUpdateInfo passed as args[0], saves the
 * activation timestamp and passes the parsed plugins to MarketPluginManager through
 * UnimportantTaskExecutor.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.MD5;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.BSDiff;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.ZipFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用市场自更新协议
 */
public class MarketUpdateProtocol extends JSONProtocol {
    // 市场同步类型
    private static final String MARKET_TYPE = "app";
    // 请求协议码
    public static final String KEY = "MARKET_UPDATE";
    /**
     * 请求字段
     */
    private static final String FIELD_DEVICE_SIGN = "DESI ";
    private static final String FIELD_SUPPLIERS = "SUPPLIERS";
    private static final String FIELD_VERSION_CODE = "VERSION_CODE";
    private static final String FIELD_FIRMWARE = "FIRMWARE";
    private static final String FIELD_TYPE = "TYPE";
    private static final String FIELD_SYNC = "SYNC";
    private static final String FIELD_PKGNAME = "PKGNAME";
    private static final String FIELD_INSTALL_TIME = "INSTALL_TIME";
    private static final String FIELD_INSTALL_PATH = "INSTALL_PATH";
    private static final String FIELD_ACTIVATION_TMS = "ATC_TMS"; // 安装激活时间戳
    private static final String FIELD_REQ_ACTIVATION_TMS = "REQ_ATC_TMS"; // 请求安装激活时间戳
    private static final String FIELD_ALLOW_DELTA = "ALLOW_DELTA";
    private static final String FIELD_APK_MD5 = "APK_MD5";
    private static final String FIELD_SIGN = "SIGN";
    private static final String FIELD_PLUGIN_DATA = "PLUGIN_DATA";

    /**
     * 返回字段
     */
    private static final String FIELD_VERSION_NAME = "VERSION_NAME";
    private static final String FIELD_DESCRIBE = "DESCRIBE";
    private static final String FIELD_ICON_URL = "ICON_URL";
    private static final String FIELD_ENFORCE = "ENFORCE";
    private static final String FIELD_ENFORCE_DESCRIBE = "ENFORCE_DESCRIBE";
    private static final String FIELD_IS_DELTA = "IS_DELTA";
    private static final String FIELD_DELTA_SIZE = "DELTA_SIZE";
    private static final String FIELD_INTEGRATE_URL = "INTEGRATE_URL";
    private static final String FIELD_TOTAL_SIZE = "TOTAL_SIZE";
    private static final String FIELD_TARGET_MD5 = "TARGET_MD5";
    private static final String FIELD_SILENT_DOWNLOAD = "SILENT_DOWNLOAD";

    private static final String FIELD_PKG_NAME = "PACKAGE_NAME";

    @Deprecated
    private static final String FIRMARE_VALUE = "345678";
    /**
     * Values sent in ALLOW_DELTA: 1 only when onMakeRequest finds the installed APK's public
     * source path in delta mode, 0 on every other path.
     */
    public static final int ALLOW_DELTA = 1;
    public static final int DISALLOW_DELTA = 0;

    /**
     * Constructor flag saying whether the caller asks for delta download at all; even when true,
     * delta is offered only if the market's own package and its publicSourceDir can be found.
     */
    private boolean deltaMode;
    /**
     * Outcome of the last onMakeRequest: true only when ALLOW_DELTA was sent as 1, false until a
     * request is built. onParseResponse reads it to log a delta reply to a request that did not
     * allow delta.
     */
    private boolean mAllowDeltaMode;

    public MarketUpdateProtocol(Context context, String deviceSign, boolean deltaMode) {
        super(context, deviceSign);
        this.deltaMode = deltaMode;
    }

    /**
     * Fills req in place and returns it. Every request gets the fixed fields below, then either
     * the delta-mode fields or ALLOW_DELTA=0. As a side effect, the stored current market version
     * is copied into the stored old version each time a request is built.
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] args) throws JSONException {
        req.put(FIELD_SUPPLIERS, LoginProtocol.getChannelId());
        req.put(FIELD_VERSION_CODE, MarketApplication.getVersionCode());
        req.put(FIELD_FIRMWARE, FIRMARE_VALUE);
        req.put(FIELD_TYPE, MARKET_TYPE);
        // SYNC carries getMarketLocal's code: 0 for a system app, 1 for an updated system app, 2
        // for a user-installed app, -1 when the lookup fails.
        req.put(FIELD_SYNC, getMarketLocal(mContext));
        req.put(FIELD_PKGNAME, mContext.getPackageName());
        // Install time and path are read fresh from PackageManager for every request; each helper
        // has its own fallback values for failed lookups.
        req.put(FIELD_INSTALL_TIME, getInstallTime());
        req.put(FIELD_INSTALL_PATH, getInstallPath());

        // 设置旧版本号
        DataPref.getInstance(mContext).setMarketUpdateOldVersion(DataPref.getInstance(mContext).getMarketUpdateCurrentVersion());
        // 上传安装激活时间戳
        long activationTms = DataPref.getInstance(mContext).getActivationTMS();
        // The request asks the server for an activation timestamp only while none is stored (0).
        // onParseResponse stores any positive ATC_TMS it gets back, and after that this flag is no
        // longer sent.
        if (activationTms == 0) {
            req.put(FIELD_REQ_ACTIVATION_TMS, 1);
        }
        // Bsdiff so库是否已加载
        req.put("NATIVE_LOADED", BSDiff.isNativeEnabled() ? 1 : 0);

        // Three fallbacks below send DISALLOW_DELTA and clear mAllowDeltaMode: delta was not
        // requested, AppManager has no entry or no ApplicationInfo for the market's own package,
        // or publicSourceDir is null.
        if (deltaMode) {
            InstalledAppInfo app = AppManager.getInstance(mContext).getInstalledApp(mContext.getPackageName());
            ApplicationInfo appInfo = null;
            if (app != null) {
                appInfo = app.getApplicationInfo();
            }
            if (appInfo != null) {
                String sourceDir = appInfo.publicSourceDir;
                if (sourceDir != null) {
                    File apk = new File(sourceDir);
                    // The flag and ALLOW_DELTA=1 are set before the try, so they stay even if
                    // computing the MD5, the signature or the plugin list throws. Such a Throwable
                    // is only logged, and the request is returned with the fields added up to that
                    // point.
                    mAllowDeltaMode = true;
                    req.put(FIELD_ALLOW_DELTA, ALLOW_DELTA);

                    ZipFileUtil zipFile = null;

                    try {
                        // With the zip-comment option on, an MD5 stored as the second line of the
                        // APK's zip comment is used instead of hashing the whole file. For
                        // example, a one-line comment followed by a line holding the MD5 sends
                        // that second line. A comment that ends in a newline with nothing after it
                        // splits into one element, because String.split drops trailing empty
                        // strings, so the file is hashed.
                        if (BuildOption.IS_ZIP_COMMENT_FAST_DOWNLOAD) {
                            // Zip注释第二行为md5，取不到时计算文件md5
                            zipFile = new ZipFileUtil(apk);
                            String value = zipFile.getFileComment();

                            LogUtils.e(value + "----------- zip comment");

                            // A null comment, or one with no newline, also falls back to hashing
                            // the APK.
                            if (value != null && value.contains("\n")) {
                                String[] values = value.split("\n");
                                if (values.length < 2 || StringUtils.isEmpty(values[1])) {
                                    req.put(FIELD_APK_MD5, MD5.encodeToString(apk));
                                } else {
                                    req.put(FIELD_APK_MD5, values[1]);
                                }
                            } else {
                                req.put(FIELD_APK_MD5, MD5.encodeToString(apk));
                            }
                        } else {
                            req.put(FIELD_APK_MD5, MD5.encodeToString(apk));
                        }

                        // 获取当前市场签名
                        String signature = SystemUtils.getJarSignature(sourceDir);
                        req.put(FIELD_SIGN, signature);

                        // Local plugin versions are reported only on this delta-allowed path. Each
                        // getLocalPluginInfo call passes a plugin package, a number and the raw
                        // resource bundled for that plugin.
                        JSONArray array = new JSONArray();
                        //push plugin
                        array.put(MarketPluginManager.getInstance(mContext).getLocalPluginInfo("com.priravan.plugin.push", 6, R.raw.plugin_push));
                        //h5 plugin
                        array.put(MarketPluginManager.getInstance(mContext).getLocalPluginInfo("com.priravan.plugin.h5web", 9, R.raw.plugin_h5));
                        //design plugin
                        array.put(MarketPluginManager.getInstance(mContext).getLocalPluginInfo("com.priravan.plugin.design", 2, R.raw.plugin_design));

                        // The red-packet plugin is added only when the enable_accessibility
                        // resource is true and the packet preference is on; otherwise the array
                        // holds three entries.
                        if (mContext.getResources().getBoolean(R.bool.enable_accessibility) && DataPref.getInstance(mContext).isPacketOn()) {
                            //收红包插件
                            array.put(MarketPluginManager.getInstance(mContext).getLocalPluginInfo("com.priravan.plugin.snareden", 7, R.raw.plugin_packet));
                        }
                        req.put(FIELD_PLUGIN_DATA, array);

                    } catch (Throwable e) {
                        LogUtils.e(e);
                    } finally {
                        // zipFile is non-null only when the zip-comment branch opened it, so the
                        // close runs only in that case. A failure while closing is printed and not
                        // rethrown.
                        try {
                            if (zipFile != null) {
                                zipFile.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mAllowDeltaMode = false;
                    req.put(FIELD_ALLOW_DELTA, DISALLOW_DELTA);
                }
            } else {
                mAllowDeltaMode = false;
                req.put(FIELD_ALLOW_DELTA, DISALLOW_DELTA);
            }
        } else {
            mAllowDeltaMode = false;
            req.put(FIELD_ALLOW_DELTA, DISALLOW_DELTA);
        }

        return req;

    }

    /**
     * Fills args[0], which must be a MarketUpdateInfo, from the reply. A null reply returns the
     * incoming state unchanged. Otherwise 200 is returned even when parsing throws, because every
     * Exception is caught and logged, so the info object may be only partly filled.
     */
    @Override
    protected int onParseResponse(int state, JSONObject rsp, Object[] args) throws JSONException {
        if (rsp == null) {
            return state;
        }
        MarketUpdateInfo updateInfo = (MarketUpdateInfo) args[0];

        try {
            updateInfo.setAppVersionCode(rsp.optInt(FIELD_VERSION_CODE));
            // The aid is the negated version code; for example, version 120 gives aid -120.
            updateInfo.setAid(-updateInfo.getAppVersionCode());
            updateInfo.setAppVersionName(rsp.optString(FIELD_VERSION_NAME));

            updateInfo.setDescription(rsp.optString(FIELD_DESCRIBE));
            updateInfo.setIconUrl(rsp.optString(FIELD_ICON_URL));
            updateInfo.setEnforceUpdate(rsp.optInt(FIELD_ENFORCE) == 1);
            updateInfo.setEnforceDescription(rsp.optString(FIELD_ENFORCE_DESCRIBE));
            updateInfo.setDeltaMode(rsp.optInt(FIELD_IS_DELTA) == 1);
            // A delta reply to a request that sent ALLOW_DELTA=0 is only logged, and the info
            // keeps deltaMode true.
            if (!mAllowDeltaMode && updateInfo.isDeltaMode()) {
                LogUtils.e("Market Self-Update got delta download info while we don't allow delta download");
            }
            updateInfo.setIntegrateUrl(rsp.optString(FIELD_INTEGRATE_URL));
            updateInfo.setAppSize(rsp.optLong(FIELD_TOTAL_SIZE));
            // Delta size and target MD5 are read only for delta replies; for a full download they
            // keep whatever the info object already held.
            if (updateInfo.isDeltaMode()) {
                updateInfo.setDeltaSize(rsp.optInt(FIELD_DELTA_SIZE));
                updateInfo.setTargetMD5(rsp.optString(FIELD_TARGET_MD5));
            }

            // The display name and package come from the local context, not from the reply.
            updateInfo.setAppName(mContext.getString(R.string.app_name));
            updateInfo.setPackageName(mContext.getPackageName());

            updateInfo.setWifiSilentDownload(rsp.optInt(FIELD_SILENT_DOWNLOAD) == 1);

            // 存储安装激活时间戳
            long activationTms = rsp.optLong(FIELD_ACTIVATION_TMS, 0);
            // optLong defaults to 0, so a missing or non-positive ATC_TMS leaves the stored
            // timestamp unchanged.
            if (activationTms > 0) {
                DataPref.getInstance(mContext).setActivationTMS(rsp.optLong(FIELD_ACTIVATION_TMS));
            }

            // 解析插件更新数据
            JSONArray pluginDatas = rsp.optJSONArray(FIELD_PLUGIN_DATA);
            if (pluginDatas != null) {
                // Each element becomes a PluginInfo. The four known plugin packages get a fixed
                // aid and display name, and any other package keeps PluginInfo's defaults for
                // both.
                final ArrayList<PluginInfo> pluginList = new ArrayList<PluginInfo>(pluginDatas.length());
                for (int i = 0; i < pluginDatas.length(); ++i) {
                    JSONObject pluginInfo = pluginDatas.optJSONObject(i);
                    PluginInfo item = new PluginInfo();
                    item.setPackageName(pluginInfo.optString(FIELD_PKG_NAME));
                    if ("com.priravan.plugin.push".equals(item.getPackageName())) {
                        item.setAid(-9223372032559808512L);
                        item.setAppName("P_PUSH");
                    } else if ("com.priravan.plugin.snareden".equals(item.getPackageName())) {
                        item.setAid(-9223372032559808511L);
                        item.setAppName("红包助手");
                    } else if ("com.priravan.plugin.h5web".equals(item.getPackageName())) {
                        item.setAid(-9223372032559808510L);
                        item.setAppName("hweb");
                    } else if ("com.priravan.plugin.design".equals(item.getPackageName())) {
                        item.setAid(-9223372032559808509L);
                        item.setAppName("design");
                    }
                    item.setAppVersionCode(pluginInfo.optInt(FIELD_VERSION_CODE));
                    item.setAppVersionName(pluginInfo.optString(FIELD_VERSION_NAME));
                    item.setEnforceUpdate(pluginInfo.optInt(FIELD_ENFORCE) == 1);
                    // Plugins are always full downloads, so the DELTA_SIZE branch below never
                    // runs, while TARGET_MD5 is read for every plugin.
                    item.setDeltaMode(false);//插件没有差量分发
                    if (!mAllowDeltaMode && updateInfo.isDeltaMode()) {
                        LogUtils.e("Market Self-Update got delta download info while we don't allow delta download");
                    }
                    item.setIntegrateUrl(pluginInfo.optString(FIELD_INTEGRATE_URL));
                    item.setAppSize(pluginInfo.optLong(FIELD_TOTAL_SIZE));
                    if (item.isDeltaMode()) {
                        item.setDeltaSize(pluginInfo.optInt(FIELD_DELTA_SIZE));
                    }
                    item.setTargetMD5(pluginInfo.optString(FIELD_TARGET_MD5));
                    item.setWifiSilentDownload(pluginInfo.optInt(FIELD_SILENT_DOWNLOAD) == 1);
                    item.setFileType(5);
                    pluginList.add(item);

                    LogUtilsLocal.log2File(" parse plugin info " + item.getPackageName());
                }
                // The finished list is submitted to UnimportantTaskExecutor as a Runnable instead
                // of being passed straight to updatePlugin. An empty PLUGIN_DATA array still
                // submits a call with an empty list.
                UnimportantTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MarketPluginManager.getInstance(mContext).updatePlugin(pluginList);
                    }
                });

            }

        } catch (Exception e) {
            LogUtils.e("MARKET UPDATE ERROR!", e);
        }

        return 200;
    }

    @Override
    protected int getVersion() {
        return 5;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * 获取当前市场所处位置
     */
    public static int getMarketLocal(Context pContext) {
        try {
            PackageInfo packageInfo = pContext.getPackageManager()
                    .getPackageInfo(pContext.getPackageName(), 0);

            if (packageInfo != null && packageInfo.applicationInfo != null) {
                // FLAG_UPDATED_SYSTEM_APP is tested first because an updated system app also
                // carries FLAG_SYSTEM, so this order decides between 1 and 0. Apps with neither
                // flag get 2, and -1 means the lookup threw or returned no ApplicationInfo.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    return 1;
                } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return 0;
                } else {
                    return 2;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return -1;
    }

    /**
     * 市场安装时间
     */
    public long getInstallTime() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);

            if (packageInfo != null && packageInfo.applicationInfo != null) {
                File file = new File(packageInfo.applicationInfo.sourceDir);
                // A writable APK gets -2 instead of its time; a read-only one returns lastModified
                // in milliseconds since the epoch. 0 means no package info and -1 means the lookup
                // threw, so the caller sees four distinct cases.
                if (!file.canWrite()) {
                    return file.lastModified();
                } else {
                    return -2L;
                }
            }
            return 0L;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return -1L;
    }


    /**
     * 市场安装路径
     */
    public String getInstallPath() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);

            if (packageInfo != null && packageInfo.applicationInfo != null) {
                // This uses sourceDir, while the delta branch hashes publicSourceDir. If the
                // lookup fails, an empty string is sent.
                return packageInfo.applicationInfo.sourceDir;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return "";
    }

}
