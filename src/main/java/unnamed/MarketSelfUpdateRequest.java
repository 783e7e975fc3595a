/*
 * Builds and parses the app's own update check under the MARKET_UPDATE protocol. buildRequestBody
 * reports the app's version, install kind, APK path and timestamps. When asked to check the
 * installed app and its APK path is found, it also sends an APK hash, a signature and plugin
 * descriptors; otherwise it sends ALLOW_DELTA 0. It stores that choice in allowDelta, which
 * parseResponseBody reads later, so the body must be built before the response is parsed on the
 * same instance. parseResponseBody fills the MarketUpdateInfo passed as output[0] and hands any
 * plugin updates to a background task.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.util.BSDiff;
import com.priravan.market.util.BuildOption;
import com.qq.e.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketSelfUpdateRequest extends ApiRequest {

    /**
     * Set on every call to buildRequestBody, and true only when the installed APK path was found;
     * parseResponseBody only logs when the server offers a delta while this is false.
     */
    private boolean allowDelta;
    /**
     * Fixed at construction; when false the request skips the APK hash, signature and plugin list
     * and sends ALLOW_DELTA 0.
     */
    private boolean checkInstalledApp;

    public MarketSelfUpdateRequest(Context ctx, String path, boolean checkInstalledApp) {
        super(ctx, path);
        this.checkInstalledApp = checkInstalledApp;
    }

    @Override
    public String getProtocolKey() {
        return "MARKET_UPDATE";
    }


    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] input) throws JSONException {
        body.put("SUPPLIERS", LoginRequest.getSupplier());
        body.put("VERSION_CODE", MarketApplication.getVersionCode());
        body.put("FIRMWARE", "345678");
        body.put("TYPE", "app");
        body.put("SYNC",clearUserInfo(context));
        body.put("PKGNAME",context.getPackageName());
        // From getCachePrefix: -2 when the APK file is writable, otherwise its modification time.
        body.put("INSTALL_TIME",getCachePrefix());
        body.put("INSTALL_PATH",getInstallPath());
        // Side effect of building: each time a body is built, the stored current version is copied
        // into the old-version slot before any response can change it.
        AppPrefs.getInstance(context).setMarketUpdateOldVersion(AppPrefs.getInstance(context)
                .getMarketUpdateCurrentVersion());
        // Asks for ATC_TMS only while none is stored; once parseResponseBody saves a positive
        // ATC_TMS, this key stops being sent.
        if(AppPrefs.getInstance(context).getActTms()==0l){
            body.put("REQ_ATC_TMS",1);
        }
        body.put("NATIVE_LOADED",BSDiff.isLoaded()?1:0);

        if (checkInstalledApp) {
            InstalledAppInfo appInfo = AppManager.getInstance(context).getInstalledAppInfo(context.getPackageName());
            ApplicationInfo ai = appInfo != null ? appInfo.getApplicationInfo() : null;
            if (ai != null && ai.publicSourceDir != null) {

                File f = new File(ai.publicSourceDir);
                // Set before the try block, so a failure while hashing, signing or listing plugins
                // still leaves ALLOW_DELTA 1 in the body, just without the keys that were not
                // reached.
                allowDelta = true;
                body.put("ALLOW_DELTA", 1);
                CommentZipFile fz = null;
                try {
                    // With READ_ZIP_COMMENT off, the whole APK is always hashed.
                    if( BuildOption.READ_ZIP_COMMENT ) {
                        fz = new CommentZipFile(f);
                        String comment = fz.readZipComment();
                        Logger.e(comment + "----------- zip comment");
                        // The second line of the zip comment, when present and not empty, is sent
                        // as APK_MD5 in place of hashing the whole file. A comment that ends with
                        // its only newline, such as "x\n", splits to a single element, so the
                        // whole file is hashed instead.
                        if (comment != null && comment.contains("\n")) {
                            String[] datas = comment.split("\n");
                            if (datas.length < 2 || StringUtils.isEmpty(datas[1])) {
                                body.put("APK_MD5", ByteUtil.computeMd5(f));
                            } else {
                                body.put("APK_MD5", datas[1]);
                            }
                        } else {
                            body.put("APK_MD5", ByteUtil.computeMd5(f));
                        }
                    }else{
                        body.put("APK_MD5", ByteUtil.computeMd5(f));
                    }
                    body.put("SIGN", StorageUtil.getSignature(ai.publicSourceDir));

                    JSONArray plugins = new JSONArray();

                    // Each descriptor is built from a plugin package name, a number and a logo
                    // drawable; push, hweb and design are always listed, and snareden only under
                    // the condition below.
                    plugins.put(PluginManager.getInstance(context).buildPluginInfoArray("com.priravan.plugin.push",6,
                            R.drawable.logo_plugin_push));
                    //hweb
                    plugins.put(PluginManager.getInstance(context).buildPluginInfoArray("com.priravan.plugin.h5web",9,
                            R.drawable.logo_plugin_hweb));

                    //design
                    plugins.put(PluginManager.getInstance(context).buildPluginInfoArray("com.priravan.plugin.design",2,
                            R.drawable.logo_anzhi_design));


                    // Both the snareden_enabled resource flag and the isOswchsBit13 preference
                    // must be true.
                    if(context.getResources().getBoolean(R.bool.snareden_enabled)&&AppPrefs.getInstance(context).isOswchsBit13()) {
                        plugins.put(PluginManager.getInstance(context).buildPluginInfoArray("com.priravan.plugin.snareden", 7, R.drawable.logo_plugin_daluo));
                    }
                    body.put("PLUGIN_DATA", plugins);
                } catch (Throwable t) {
                    Logger.error(t);
                } finally {
                    // The comment zip reader is opened only when READ_ZIP_COMMENT is on, so it can
                    // still be null here.
                    if (fz != null) {
                        try {
                            fz.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return body;
            }
        }
        // Reached when checkInstalledApp is false, or when the installed app or its
        // publicSourceDir is missing.
        allowDelta = false;
        body.put("ALLOW_DELTA", 0);
        return body;
    }


    @Override
    protected int parseResponseBody(int responseCode, JSONObject body, Object[] output) throws JSONException {
        // With no body the response code is returned as is and output[0] is left untouched.
        if (body == null) {
            return responseCode;
        }
        // output[0] must be a MarketUpdateInfo supplied by the caller; it is filled in place.
        MarketUpdateInfo info = (MarketUpdateInfo) output[0];
        try {
            info.setVersionCode(body.optInt("VERSION_CODE"));
            // The id is the negated version code, e.g. VERSION_CODE 120 gives id -120; a missing
            // VERSION_CODE gives 0 for both.
            info.setId(-info.getVersionCode());
            info.setVersionName(body.optString("VERSION_NAME"));
            info.setDescription(body.optString("DESCRIBE"));
            info.setIconUrl(body.optString("ICON_URL"));
            info.setEnforce(body.optInt("ENFORCE") == 1);
            info.setEnforceDescription(body.optString("ENFORCE_DESCRIBE"));
            info.setDelta(body.optInt("IS_DELTA") == 1);
            if (!allowDelta && info.isDelta()) {
                Logger.e("Market Self-Update got delta download info while we don't allow delta download");
            }
            info.setIntegrateUrl(body.optString("INTEGRATE_URL"));
            info.setTotalSize(body.optLong("TOTAL_SIZE"));
            // DELTA_SIZE and TARGET_MD5 are read only when IS_DELTA is 1.
            if (info.isDelta()) {
                info.setDeltaSize(body.optInt("DELTA_SIZE"));
                info.setTargetMd5(body.optString("TARGET_MD5"));
            }
            info.setName(context.getString(R.string.app_name));
            info.setPackageName(context.getPackageName());
            info.setSilentDownload(body.optInt("SILENT_DOWNLOAD") == 1);
            // Only a positive ATC_TMS replaces the stored value, so a missing or zero field keeps
            // the old one.
            if(body.optLong("ATC_TMS",0)>0){
                AppPrefs.getInstance(context).setActTms(body.optLong("ATC_TMS"));
            }
            // parse Plugin updates
            JSONArray pluginData = body.optJSONArray("PLUGIN_DATA");

            if (pluginData != null) {
                final ArrayList<PluginInfo> pluginInfos = new ArrayList<PluginInfo>(pluginData.length());
                for (int i = 0; i < pluginData.length(); i++) {
                    // A non-object element makes pluginJson null and the next call throws; the
                    // catch below then drops the remaining plugins, and no plugin update is
                    // scheduled.
                    JSONObject pluginJson = pluginData.optJSONObject(i);
                    PluginInfo pluginInfo = new PluginInfo();
                    pluginInfo.setPackageName(pluginJson.optString("PACKAGE_NAME"));
                    // 设置相应的ID
                    if ("com.priravan.plugin.push".equals(pluginInfo.getPackageName())) {
                        pluginInfo.setId(-9223372032559808512L);
                        pluginInfo.setName("P_PUSH");
                    } else if ("com.priravan.plugin.snareden".equals(pluginInfo.getPackageName())){
                        pluginInfo.setId(-9223372032559808511L);
                        pluginInfo.setName("红包助手");
                    } else if ("com.priravan.plugin.h5web".equals(pluginInfo.getPackageName())){
                        pluginInfo.setId(-9223372032559808510L);
                        pluginInfo.setName("hweb");
                    } else if ("com.priravan.plugin.design".equals(pluginInfo.getPackageName())) {
                        pluginInfo.setId(-9223372032559808509L);
                        pluginInfo.setName("design");
                    }
                    pluginInfo.setVersionCode(pluginJson.optInt("VERSION_CODE"));
                    pluginInfo.setVersionName(pluginJson.optString("VERSION_NAME"));
                    pluginInfo.setEnforce(pluginJson.optInt("ENFORCE") == 1);
                    // Each plugin is recorded as a full download, while TARGET_MD5 is still read
                    // for every plugin.
                    pluginInfo.setDelta(false);
                    if (!allowDelta && info.isDelta()) {
                        Logger.e("Market Self-Update got delta download info while we don't allow delta download");
                    }
                    pluginInfo.setIntegrateUrl(pluginJson.optString("INTEGRATE_URL"));
                    pluginInfo.setTotalSize(pluginJson.optLong("TOTAL_SIZE"));
                    if (pluginInfo.isDelta()) {
                        pluginInfo.setDeltaSize(pluginJson.optInt("DELTA_SIZE"));
                    }
                    pluginInfo.setTargetMd5(pluginJson.optString("TARGET_MD5"));
                    pluginInfo.setSilentDownload(pluginJson.optInt("SILENT_DOWNLOAD") == 1);
                    pluginInfo.setType(5);
                    pluginInfos.add(pluginInfo);
                    AppLog.info(" parse plugin info " + pluginInfo.getPackageName());
                }

                // The list goes to PluginManager on TaskExecutor2, so parsing returns without
                // waiting for the update; nothing here touches the list afterwards.
                TaskExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        PluginManager.getInstance(context).updatePlugins(pluginInfos);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error("MARKET UPDATE ERROR!", e);
        }
        return 200;
    }

    /**
     * 1：已更新的系统应用
     * 0：系统应用
     * 2：非系统应用
     * -1:异常
     *
     * @param context 上下文
     * @return 0,1,2,-1
     */
    public static int clearUserInfo(Context context) {
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.applicationInfo != null) {
                // FLAG_UPDATED_SYSTEM_APP is tested first because an updated system app also
                // carries FLAG_SYSTEM.
                if ((info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    return 1;
                } else if ((info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return 0;
                } else {
                    return 2;
                }
            }
            return -1;
        } catch (Exception e) {
            Logger.error(e);
        }
        return -1;
    }

    /**
     * Uses this package's sourceDir: -2 when the APK file can be written, otherwise
     * File.lastModified (0 if the file is missing); 0 when the package info is absent, and -1 if
     * the lookup throws.
     */
    public long getCachePrefix() {
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.applicationInfo != null) {
                File cache = new File(info.applicationInfo.sourceDir);
                return cache.canWrite() ? -2 : cache.lastModified();
            }
            return 0;
        } catch (Exception e) {
            Logger.error(e);
        }
        return -1;
    }

    /**
     * Returns this package's sourceDir, or an empty string when the info is absent or the lookup
     * throws.
     */
    public String getInstallPath() {
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.applicationInfo != null) {
                return info.applicationInfo.sourceDir;
            }
            return "";
        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

    @Override
    protected int getVersion() {
        return 5;
    }
}
