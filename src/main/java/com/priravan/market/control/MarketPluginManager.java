/*
 * Keeps the app's push, snareden and h5web plugin packages installed and loaded through
 * PluginManager, and swaps in downloaded updates. Before each load, checkLocalPlugin checks the
 * installed package's signature and version and overwrites it with the copy bundled in raw
 * resources when needed. The plugin is then loaded and receives host objects through reflective
 * invoke calls. updatePlugin records server update offers in mPluginUpdateMap and may start silent
 * downloads; onPluginDownloaded later matches a finished download against that map by MD5, copies
 * it into the plugin directory, reloads it and notifies update observers.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.ralrenex.market.R;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.MD5;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.AppUpdatePushService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.net.protocol.tms.TMSJSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.AuthorizationTipActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PluginDownloadDialog;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.plugin.loader.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

import unnamed.TipManager;

public class MarketPluginManager {
    /**
     * Lazily created singleton; the Context passed on the first getInstance call is the one kept
     * for the process.
     */
    private static MarketPluginManager sInstance;
    /**
     * Latest update offer per plugin package name, read and written only while holding this map's
     * own lock; an entry is dropped once its download has been handled.
     */
    private Map<String,PluginInfo> mPluginUpdateMap = new HashMap<String,PluginInfo>();
    /**
     * Set while updatePlugin runs so that an overlapping call is dropped rather than queued.
     */
    private AtomicBoolean mIsUpdating = new AtomicBoolean();
    private Context mContext;
    private PluginManager mPluginMgr = null;
    private List<OnPluginUpdateObserver> mUpdateObs;
    private List<OnPluginLoadObserver> mLoadObs;

    private MarketPluginManager(Context context) {
        mContext = context;
        mPluginMgr = PluginManager.getInstance(mContext);
        mUpdateObs = new LinkedList<OnPluginUpdateObserver>();
        mLoadObs = new LinkedList<OnPluginLoadObserver>();
        // From API 28 the push plugin is registered to load with the current class loader instead
        // of its own.
        if(Build.VERSION.SDK_INT >= 28){
            mPluginMgr.addUseCurClassLoaderPluginName("com.priravan.plugin.push");
        }
    }

    public interface OnPluginUpdateObserver {
        public void onUpdated(PluginInfo pluginInfo);
    }

    public interface OnPluginLoadObserver {
        public void onLoaded(String pluginId);
    }

    /**
     * Synchronized so two threads cannot both create an instance; contexts passed on later calls
     * are ignored.
     */
    public static synchronized MarketPluginManager getInstance(Context context) {
        if(null == sInstance) {
            sInstance = new MarketPluginManager(context);
        }
        return sInstance;
    }

    public PluginInfo getPluginUpdateInfo(String packageName) {
        synchronized (mPluginUpdateMap) {
            return mPluginUpdateMap.get(packageName);
        }
    }

    public void init(){
        // The ad-analysis flag is copied from preferences before any plugin is loaded.
        BaseInfo.sAdsGlobalSwich = DataPref.getInstance(mContext).isAllowAnalyzeAds();
        loadH5Plugin();
        loadPushPlugin();
        loadPacketPlugin();
    }

    /**
     * Null observers and observers already registered are ignored, so each observer is notified at
     * most once per event.
     */
    public void registerLoadObserver(OnPluginLoadObserver obs){
        synchronized(mLoadObs){
            if(obs != null && !mLoadObs.contains(obs)){
                mLoadObs.add(obs);
            }
        }
    }

    public void unregisterLoadObserver(OnPluginLoadObserver obs){
        synchronized(mLoadObs){
            mLoadObs.remove(obs);
        }
    }

    private void notifyLoaded(String pluginId){
        // Observers are called on a snapshot taken under the lock, so a callback may register or
        // unregister without a ConcurrentModificationException and without the lock held during
        // the callback.
        List<OnPluginLoadObserver> test = new LinkedList<OnPluginLoadObserver>();
        synchronized(mLoadObs){
            test.addAll(mLoadObs);
        }
        for(OnPluginLoadObserver obs : test){
            obs.onLoaded(pluginId);
        }
        test.clear();
    }

    public void registerUpdateObserver(OnPluginUpdateObserver obs) {
        synchronized(mUpdateObs){
            if(obs != null && !mUpdateObs.contains(obs)){
                mUpdateObs.add(obs);
            }
        }
    }

    public void unregisterUpdateObserver(OnPluginUpdateObserver obs){
        synchronized(mUpdateObs){
            mUpdateObs.remove(obs);
        }
    }

    private void notifyUpdated(PluginInfo pluginInfo){

        // Same snapshot pattern as notifyLoaded, for update observers.
        List<OnPluginUpdateObserver> test = new LinkedList<OnPluginUpdateObserver>();
        synchronized(mUpdateObs){
            test.addAll(mUpdateObs);
        }
        for(OnPluginUpdateObserver obs : test){
            obs.onUpdated(pluginInfo);
        }
        test.clear();
    }

    public boolean isLoaded(String pluginId) {
        // Any Throwable from the plugin manager is reported as not loaded.
        try{
            return mPluginMgr.isContainer(pluginId);
        }catch(Throwable e){
        }
        return false;
    }

    public String getPluginPath(String pluginId) {
        try{
            // Falls back to an empty string, not null, when the plugin manager throws.
            return mPluginMgr.getPluginPath(pluginId);
        }catch(Throwable e){
        }
        return "";
    }

    public void checkUpdate(String packageName) {
        PluginInfo info;
        synchronized(mPluginUpdateMap){
            info = mPluginUpdateMap.get(packageName);
        }
        // Only a known, non-enforced offer leads to the dialog; with no offer or an enforced one
        // nothing happens here. The silent download is paused first so the dialog can take over
        // the update.
        if(null != info && !info.isEnforceUpdate()) {
            SilentDownloadManager.getInstance(mContext)
                    .pauseDownload(info.getAid());
            // launch PluginDownloadDialog to do the update
            Intent intent = new Intent(mContext, PluginDownloadDialog.class);
            intent.putExtra("EXTRA_PLUGIN_PKG_NAME", packageName);
            // NEW_TASK is required because mContext may be a non-Activity context, from which
            // startActivity needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Unrecognised package names, including the design plugin, are ignored.
     */
    public void loadPlugin(String pkgName) {
        if("com.priravan.plugin.push".equals(pkgName)){
            loadPushPlugin();
        }else if("com.priravan.plugin.snareden".equals(pkgName)){
            loadPacketPlugin();
        }else if("com.priravan.plugin.h5web".equals(pkgName)){
            loadH5Plugin();
        }
    }

    private void loadPushPlugin() {
        // An already loaded push plugin is told onDestroy and marked for reload so loadPlugin
        // replaces it instead of reusing the old instance.
        if(mPluginMgr.isContainer("com.priravan.plugin.push")){
            invoke("com.priravan.plugin.push", "onDestroy", null, null);
            LogUtils.e("loadPushPlugin onDestroy ");
            mPluginMgr.setReloadPlugin("com.priravan.plugin.push");
        }

        checkLocalPlugin("com.priravan.plugin.push", R.raw.plugin_push);
        mPluginMgr.loadPlugin("com.priravan.plugin.push",null, null);
        // Load observers are notified before setParams, so they run while the plugin has not yet
        // received its host objects.
        notifyLoaded("com.priravan.plugin.push");
        // The five declared types must match the plugin method's parameter types exactly, since
        // getMethod looks the method up by exact signature; the values are passed in the same
        // positions.
        invoke("com.priravan.plugin.push", "setParams",
                new Class[] { Object.class, Object.class,Object.class,Object.class,Class.class },
                new Object[] { DataPref.getInstance(mContext),
                        DataPrefBranch.getInstance(mContext),
                        NotiManager.getInstance(mContext),
                        PushManager.getInstance(mContext), BuildOption.class});
        LogUtils.e("loadPushPlugin setParams ");
    }

    /**
     * Extracts every archive entry whose name starts with cpuArchName from the installed plugin
     * file into the plugin's native library directory.
     */
    private void loadJniLib(String pluginPkg,String cpuArchName){
        String destLibPath = mPluginMgr.getPluginSoDir(pluginPkg);
        // compareAndSet lets only the first call in the process wipe the library directory; later
        // calls add files to what is already there.
        if(mIsCleanLibs.compareAndSet(false, true)){
            synchronized(mIsCleanLibs){
                FileUtils.deleteDirs(destLibPath);
            }
        }
        String filePath = getPluginPath(pluginPkg);
        List<ZipEntry> souceEntryList = new ArrayList<ZipEntry>();
        try {
            ZipFile apkFile = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> entries = apkFile.entries();
            String name ;
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                name = zipEntry.getName();
                // For example, a cpuArchName of "lib/arm64-v8a" picks "lib/arm64-v8a/libfoo.so"
                // and skips entries for other architectures.
                if(name != null && name.startsWith(cpuArchName)){
                    souceEntryList.add(zipEntry);
                }
            }

            for(ZipEntry entry : souceEntryList){
                InputStream is = apkFile.getInputStream(entry);
                // getEntryFileName keeps the leading slash: "lib/arm64-v8a/libfoo.so" gives
                // "/libfoo.so", which is appended directly to the directory path.
                File dest = new File(destLibPath + getEntryFileName(entry.getName()));
                dest.mkdirs();
                FileUtils.writeFile(is,dest.getAbsolutePath(),true);
                LogUtils.e("copy jni lib to "
                        + dest.getAbsolutePath()
                        + ", ret "+ dest.exists());
            }

        } catch (IOException e) {
            // An I/O failure stops extraction at the failing entry; earlier entries stay written.
            LogUtils.e(e);
        }
    }

    /**
     * Returns the part of the entry name from its last slash onward, or null for an empty name.
     */
    private String getEntryFileName(String pt)
    {
        if(!StringUtils.isEmpty(pt))
        {
            int slashIndex = pt.lastIndexOf('/');

            if(pt.length() > slashIndex)
            {
                return pt.substring(slashIndex);
            }
        }

        return null;
    }

    AtomicBoolean mIsCleanLibs = new AtomicBoolean(false);
    private void loadPacketPlugin() {
        // The snareden plugin is loaded only when the enable_accessibility resource flag is true;
        // otherwise its file is not even checked.
        if (mContext.getResources().getBoolean(R.bool.enable_accessibility)) {
            if(mPluginMgr.isContainer("com.priravan.plugin.snareden")){
                invoke("com.priravan.plugin.snareden", "onDestroy", null, null);
                mPluginMgr.setReloadPlugin("com.priravan.plugin.snareden");
            }

            checkLocalPlugin("com.priravan.plugin.snareden",R.raw.plugin_packet);
            mPluginMgr.loadPlugin("com.priravan.plugin.snareden",null, null);
            notifyLoaded("com.priravan.plugin.snareden");
        }
    }

    private void loadH5Plugin() {
        // Same destroy-and-reload step as for the push plugin, so a second call replaces the
        // running h5web instance.
        if (mPluginMgr.isContainer("com.priravan.plugin.h5web")) {
            invoke("com.priravan.plugin.h5web", "onDestroy", null, null);
            mPluginMgr.setReloadPlugin("com.priravan.plugin.h5web");
        }

        checkLocalPlugin("com.priravan.plugin.h5web",R.raw.plugin_h5);
        mPluginMgr.loadPlugin("com.priravan.plugin.h5web",null, null);
        // setParams takes two arrays, host objects and host classes; the plugin reads them by
        // position, so adding or reordering entries changes what it receives at each index.
        invoke("com.priravan.plugin.h5web", "setParams", new Class[] {Object[].class,Class[].class}, new Object[] {
                new Object[]{DataPref.getInstance(mContext),
                DataPrefBranch.getInstance(mContext),
                TipManager.getInstance(mContext),
                NoContentImgManager.getInstance(mContext),
                MarketApplication.getApplication(),
                HttpEngine.getInstance(mContext),
                GlobalData.getInstance()},
                new Class[]{
                BuildOption.class,
                WebPageActivity.class,
                AnzhiJavaScriptInterface.class,
                WebPageBaseActivity.WebDownloadListener.class,
                TMSJSONProtocol.class,
                PathAnalysis.class,
                AuthorizationTipActivity.class
                }});

        notifyLoaded("com.priravan.plugin.h5web");
        LogUtils.e("loadH5Plugin setParams ");
    }

    /**
     * Restores the bundled copy in three cases: the plugin file is missing, its signature differs
     * from the expected value, or the signature matches but the archive cannot be read or its
     * versionCode is below the bundled version. An empty plugin path is left alone, and exceptions
     * end the check without copying.
     */
    private boolean checkLocalPlugin(String pkg,int resId){
        String pluginPath = mPluginMgr.getPluginPath(pkg);
        if (!StringUtils.isEmpty(pluginPath)) {
            File pluginFile = new File(pluginPath);
            if (pluginFile.exists()) {
                try {

                    String signatureStr = SystemUtils.getJarSignature(pluginPath);
                    // The signature string is compared against one fixed value; any other plugin
                    // file is replaced by the bundled one.
                    if(!"218151532,-1185945285".equals(signatureStr)){
                        copyRaw2PluginDir(pluginFile,pkg,resId);
                        LogUtils.e(pkg + " invaid sign str " + signatureStr + ", use the default plugin!");
                    }else{
                        PackageManager manager = mContext.getPackageManager();
                        PackageInfo pkgInfo = null;
                        try{
                            pkgInfo = manager
                                    .getPackageArchiveInfo(pluginFile.getAbsolutePath(), PackageManager.GET_META_DATA);
                        }catch (Throwable e) {
                            LogUtils.e(e);
                        }

                        // Example: an installed h5web with versionCode 8 is below the bundled 9,
                        // so it is overwritten; versionCode 9 or higher is kept.
                        int vc = getLocalPluginVC(pkg);
                        if(pkgInfo == null || pkgInfo.versionCode < vc){
                            copyRaw2PluginDir(pluginFile,pkg,resId);
                            LogUtils.e(pkg + " update plugin from local vc "
                                    + vc
                                    + ", lower vc "
                                    + ((pkgInfo == null) ? -1 : pkgInfo.versionCode));
                        }

                    }
                }catch (Exception e) {
                    return false;
                }
            }else{
                // A missing file is restored without any signature or version check.
                copyRaw2PluginDir(pluginFile,pkg,resId);
            }
        }
        return false;
    }

    /**
     * Version codes of the bundled plugin copies. For an unknown id the result is -1, which no
     * versionCode is below, so only an unreadable archive triggers a restore.
     */
    private int getLocalPluginVC(String pluginId){
        if("com.priravan.plugin.push".equals(pluginId)){
            return 6;
        } else if("com.priravan.plugin.snareden".equals(pluginId)){
            return 7;
        } else if("com.priravan.plugin.h5web".equals(pluginId)){
            return 9;
        } else if("com.priravan.plugin.design".equals(pluginId)){
            return 2;
        }
        return -1;
    }

    private void copyRaw2PluginDir(File pluginFile,String pkg,int resId){
        // The raw resource is first written to a ".raw" sibling file so the current plugin is
        // deleted only after a copy exists.
        File tmpFile = new File(mPluginMgr.getPluginPath(pkg)+".raw");

        FileOutputStream out = null;
        try {
            InputStream is = mContext.getResources().openRawResource(resId);
            out = new FileOutputStream(tmpFile);
            // Copies in 4096-byte chunks until read returns -1 at the end of the resource.
            byte[] buffer = new byte[4096];
            int n = -1;
            while((n = is.read(buffer)) != -1){
                out.write(buffer,0,n);
            }
        } catch (Throwable e) {

        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }

        if (tmpFile.exists()) {
            pluginFile.delete();
            // Deleting the plugin's dex output keeps an optimized dex of the old package from
            // being used with the new file.
            FileUtils.deleteFile(mPluginMgr.getPluginDexPath(pkg));
            FileUtils.copyFile(tmpFile, pluginFile);
            LogUtils.e(pkg+",copyRaw2PluginDir done! ");
        }
    }

    public void updatePlugin(List<PluginInfo> pluginInfoList) {
        // A null or empty list does nothing and leaves the updating flag untouched.
        if(pluginInfoList == null || pluginInfoList.size() == 0)
            return;

        // getAndSet returns the previous value, so a call made while another is running sees true
        // and is logged and dropped.
        if(!mIsUpdating.getAndSet(true)){
            for(PluginInfo pluginInfo : pluginInfoList){
                DownloadInfo info = DownloadManager.getInstance(mContext)
                        .getDownloadInfo(pluginInfo.getAid());

                if(info != null){
                    // An existing download with the same target MD5 in state 1, 2 or 9 is kept;
                    // any other existing download is deleted with its file and treated as absent.
                    if(info.getTargetMD5().equals(pluginInfo.getTargetMD5())
                            && (info.getDownloadState() == 1
                            || info.getDownloadState() == 2
                            || info.getDownloadState() == 9)){
                        LogUtilsLocal.log2File(" The plugin is downloading , ignore cur request!");
                    }else{
                        DownloadManager.getInstance(mContext)
                                .quickDeleteDownload(pluginInfo.getAid(),true);
                        info = null;
                    }
                }

                // A new silent download starts only when the offer allows Wi-Fi silent download or
                // is enforced; other offers wait for checkUpdate to show the dialog.
                if(info == null && (pluginInfo.isWifiSilentDownload() || pluginInfo.isEnforceUpdate())){
                    SilentDownloadManager.getInstance(mContext)
                            .checkAndDownload(pluginInfo, false, true);
                }

                // Every offer is recorded whether or not a download started, replacing any earlier
                // offer for the same package.
                synchronized(mPluginUpdateMap){
                    mPluginUpdateMap.put(pluginInfo.getPackageName(),pluginInfo);
                }
            }
            mIsUpdating.set(false);
        }else{
            LogUtilsLocal.log2File(" The plugin is updating , ignore cur request!");
        }
    }

    /**
     * @return
     * true: no more operate
     * false : continue
     */
    public boolean onPluginDownloaded(DownloadInfo downloadInfo, boolean isSilentUpdate) {
        // Returns true when the caller should do nothing more with the download. A download whose
        // MD5 differs from the recorded offer is treated as stale and dropped; with no recorded
        // offer the download is still installed.
        PluginInfo pInfo;
        synchronized(mPluginUpdateMap){
            pInfo = mPluginUpdateMap.get(downloadInfo.getPackageName());
            if(pInfo != null){
                if(pInfo.getTargetMD5()
                        .equals(downloadInfo.getTargetMD5())){
                    // removed once the plugin is copied, so update observers still receive it
                }else{
                    LogUtils.e("onPluginDownloaded  igored downloaded plugin, maybe expired plugin! "
                        + pInfo.getTargetMD5() + "," + downloadInfo.getTargetMD5());
                    return true;
                }
            }
        }

        if("com.priravan.plugin.push".equals(downloadInfo.getPackageName())){
            // The push service is stopped before its plugin file is replaced and restarted after
            // the copy.
            mContext.stopService(new Intent(mContext,AppUpdatePushService.class));
        }else if("com.priravan.plugin.snareden".equals(downloadInfo.getPackageName())){
        }else if(MarketBaseActivity.mH5Cnt > 0 && "com.priravan.plugin.h5web".equals(downloadInfo.getPackageName())){
            removePluginUpdateInfo(downloadInfo.getPackageName(), pInfo);
            return false;
        }else if("com.priravan.plugin.design".equals(downloadInfo.getPackageName())){

        }
        boolean ret = copyPluginDir(downloadInfo.getApkPath(),downloadInfo.getPackageName());
        // The offer is removed after copyPluginDir has notified observers with it.
        removePluginUpdateInfo(downloadInfo.getPackageName(), pInfo);
        if("com.priravan.plugin.push".equals(downloadInfo.getPackageName())){
            CommonUtils.startService(new Intent(mContext,AppUpdatePushService.class), mContext);
        }else if("com.priravan.plugin.snareden".equals(downloadInfo.getPackageName())){
        }else if("com.priravan.plugin.h5web".equals(downloadInfo.getPackageName())){
        }

        return ret;
    }

    private void removePluginUpdateInfo(String pkgName, PluginInfo pInfo){
        synchronized(mPluginUpdateMap){
            // Removal compares by identity, so an offer that replaced this one in the meantime
            // stays in the map.
            if(pInfo != null && mPluginUpdateMap.get(pkgName) == pInfo){
                mPluginUpdateMap.remove(pkgName);
            }
        }
    }

    /**
     * Replaces the installed package with apkPath, deletes its dex output, reloads it through
     * loadPlugin, and notifies update observers with the current offer, which may be null. The
     * result is true whenever both strings are non-empty.
     */
    public boolean copyPluginDir(String apkPath, String pkgName){
        if(!StringUtils.isEmpty(apkPath) && !StringUtils.isEmpty(pkgName)){
            File apkFile = new File(apkPath);
            // The destination comes from the plugin manager, so the package is installed under the
            // same path checkLocalPlugin inspects.
            File destPluginFile = new File(mPluginMgr.getPluginPath(pkgName));
            destPluginFile.delete();
            FileUtils.deleteFile(mPluginMgr.getPluginDexPath(pkgName));

            boolean ret = FileUtils.copyFile(apkFile, destPluginFile);
            loadPlugin(pkgName);
            notifyUpdated(getPluginUpdateInfo(pkgName));
            LogUtils.e("onPluginDownloaded copy to plugin dir " + destPluginFile.getAbsolutePath() + " ,ret " + ret);
            return true;
        }
        return false;
    }

    /**
     * Installs a downloaded plugin package through copyPluginDir once its signature matches;
     * false when a name is empty or the signature differs.
     */
    public boolean copyDownloadedPlugin(String apkPath, String pkgName) {
        if (StringUtils.isEmpty(apkPath) || StringUtils.isEmpty(pkgName)) {
            return false;
        }
        // Uses the same fixed signature as checkLocalPlugin, so a download is rejected by the same
        // rule that would make the bundled copy replace it.
        String signatureStr = SystemUtils.getJarSignature(apkPath);
        if (!"218151532,-1185945285".equals(signatureStr)) {
            LogUtils.e(pkgName + " downloaded plugin invaid sign str " + signatureStr + ", ignore it!");
            return false;
        }
        return copyPluginDir(apkPath, pkgName);
    }

    public String getSN(boolean cached) {
        // Returns null when the push plugin is not loaded or the call fails; the plugin method
        // must take a primitive boolean, since boolean.class is matched exactly.
        return (String) invoke("com.priravan.plugin.push", "getSN", new Class[] {boolean.class}, new Object[] {cached});
    }

    public boolean isFirmwareSupported(int sdk, String release) {
        Boolean ret;
        // The push plugin decides when loaded; its answer is used only when non-null, otherwise
        // the local comparison below applies.
        if (mPluginMgr.isContainer("com.priravan.plugin.push")) {
            JSONArray jsonArray = new JSONArray();
            // The plugin receives the requirement as a two-element JSONArray: SDK level first,
            // release string second.
            jsonArray.put(sdk).put(release);
            ret = (Boolean) invoke("com.priravan.plugin.push", "isFirmwareSupported", new Class[] {JSONArray.class}, new Object[] {jsonArray});
            if (ret != null) {
                return ret.booleanValue();
            } else {
                LogUtils.e("isFirmwareSupported from plugin is null!");

                // A device SDK below the required level is unsupported regardless of release.
                if(Build.VERSION.SDK_INT < sdk){
                    return false;
                }

                // At equal SDK levels releases compare as strings: required "6.0.1" against device
                // "6.0" is greater, so false; an empty release never rejects.
                if (Build.VERSION.SDK_INT == sdk
                        && !StringUtils.isEmpty(release)
                        && release.compareTo(Build.VERSION.RELEASE) > 0){
                    return false;
                }
            }
        } else {
            // Same local comparison as the fallback above, used when the push plugin is not
            // loaded.
            if(Build.VERSION.SDK_INT < sdk){
                return false;
            }

            if (Build.VERSION.SDK_INT == sdk
                    && !StringUtils.isEmpty(release)
                    && release.compareTo(Build.VERSION.RELEASE) > 0){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns [package name, version code, MD5]. When no plugin file exists yet, the caller's
     * currVersion and the MD5 of the raw resource describe the bundled copy; otherwise the
     * archive's versionCode and the file's MD5 are used. Null for a null path or an unreadable
     * archive.
     */
    public JSONArray getLocalPluginInfo(String pkgName, int currVersion,int rawId){
        String path = mPluginMgr.getPluginPath(pkgName);
        if(path != null){
            File pluginFile = new File(path);
            if(!pluginFile.exists()){
                JSONArray info = new JSONArray();
                info.put(pkgName).put(currVersion).put(MD5.encodeToString(mContext.getResources().openRawResource(rawId)));
                return info;
            }else{
                PackageInfo pkgInfo = mContext.getPackageManager().getPackageArchiveInfo(path, 0);
                if (pkgInfo != null) {
                    JSONArray info = new JSONArray();
                    info.put(pkgName).put(pkgInfo.versionCode).put(MD5.encodeToString(pluginFile));
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Calls a method on the plugin's instance by reflection and returns null when the plugin class
     * or method is missing or anything throws, including exceptions from the plugin method itself.
     * The cast to T is unchecked, so a wrong expected type fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked") // unchecked cast: Object to T
    public <T> T invoke(String pkgName, String methodName, Class<?>[] params, Object[] values) {
        try{
            Class<?> plugin = mPluginMgr.getPluginLoaderClass(pkgName);
            if(plugin == null) {
                LogUtils.e(" receiver is null when invoke " + pkgName + ", methodName " + methodName);
                return null;
            }

            Method method = getMethod(plugin, methodName, params);

            if (method != null) {
                // setAccessible lets a non-public method found by getDeclaredMethod be called.
                method.setAccessible(true);
                return (T) method.invoke(mPluginMgr.getPluginInstance(pkgName), values);
            } else {
                LogUtils.e(new Exception("invoke plugin method: " + methodName + " is not found!"));
                // When no method matches, public method names are logged until the first one with
                // the requested name, whose parameter types are then logged to show the signature
                // mismatch.
                Method[] methods = plugin.getMethods();
                int len = methods.length;
                for(int i=0;i<len;i++){
                    Method method2 = methods[i];
                    if(methodName.equals(method2.getName())){
                        Class<?>[] pValues = method2.getParameterTypes();
                        StringBuilder paramTypes = new StringBuilder();
                        if(pValues != null){
                            int size = pValues.length;
                            for(int j=0;j<size;j++){
                                paramTypes.append(pValues[j].getName())
                                        .append(",");
                            }
                        }
                        LogUtils.e("match methodname,but params type " + paramTypes.toString());
                        paramTypes = null;
                        break;
                    }else{
                        LogUtils.e("support method : " + method2.getName());
                    }
                }
            }
        }catch (Throwable e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * Looks up a method by exact parameter types: first declared methods of this class of any
     * access, then public ones including inherited, then recursively the superclass. No boxing or
     * widening is applied, and null is returned once the class chain runs out.
     */
    protected Method getMethod(Class<?> plugin, String method, Class<?>[] params) {
        if(plugin == null){
            LogUtils.e(" class is null  when get method!");
            return null;
        }
        Method result = null;
        try {
            result = plugin.getDeclaredMethod(method, params);
        } catch (Throwable e) {
            try{
                result = plugin.getMethod(method, params);
            }catch (Throwable e2) {
                if(plugin.getSuperclass() == null){
                    result = null;
                }else{
                    result = getMethod(plugin.getSuperclass(), method, params);
                }
            }
        }
        return result;
    }
}
