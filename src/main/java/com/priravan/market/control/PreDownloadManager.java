/*
 * Keeps per-app rules for when to show the install page of an already downloaded APK, and shows
 * that page when a matching trigger fires. Rules live in an id map and a list guarded by the map's
 * lock, and are loaded from a table on a background task that also registers the package observer.
 * addPreDownload turns a download's extra JSON array into a new or updated rule. showInstallPage
 * receives one of three trigger actions, checks each rule with the same timing through isValid,
 * and shows the page at once or after a delay. Each show stores the time and increments the show
 * count; a successful install-page call also sends a background report.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.PreDownloadInfo;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.persist.db.TablePreDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class PreDownloadManager implements AppManager.PackageObserver {

    /**
     * These timing codes are read from element 0 of the extra JSON and are also passed as the
     * action to showInstallPage.
     */
    public static final int ACTION_INSTALLED = 1;

    public static final int ACTION_LAUNCH_INNER = 2;

    public static final int ACTION_LAUNCH_MAIN = 3;

    /**
     * A times value of 0 means the page may be shown any number of times.
     */
    private static final int SHOW_TIMES_INFINITE = 0;

    /**
     * Pending delayed main-launch tasks, keyed by rule id, so a new trigger can cancel the earlier
     * task for the same rule.
     */
    private HashMap<Long, Runnable> postDelayShowTasks = new HashMap<Long, Runnable>();

    private static PreDownloadManager sInstance;

    private Context mContext;

    /**
     * Holds the same rules as the list: the map serves lookup by id and the list serves iteration.
     * Both change together inside synchronized(mCustomPushInfoMap).
     */
    private HashMap<Long, PreDownloadInfo> mCustomPushInfoMap = new HashMap<Long, PreDownloadInfo>();

    private List<PreDownloadInfo> mCustomPushInfoList = new ArrayList<PreDownloadInfo>();

    /**
     * Set only after a table read returns non-null, so a failed load is retried on the next init
     * call.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);

    /**
     * Observer registration and the table load run on the background executor, so the rules can
     * still be empty right after construction.
     */
    private PreDownloadManager(Context context) {
        mContext = context;

        // 重要度没有那么高，可以放后台任务执行
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                startPackageObserver();
                init();
            }
        });
    }

    public static PreDownloadManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (PreDownloadManager.class) {
                if (null == sInstance) {
                    sInstance = new PreDownloadManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Rows whose end time is below now in milliseconds are kept out of memory and deleted from the
     * table by _id. If findAll returns null, the method returns without marking the load as done.
     */
    private void init() {
        synchronized (mCustomPushInfoMap) {
            if (!isInited.get()) {
                HashSet<Object> delSet = new HashSet<Object>();

                mCustomPushInfoMap.clear();
                mCustomPushInfoList.clear();

                long now = System.currentTimeMillis();
                TablePreDownload table = TablePreDownload.getInstance(mContext);
                List<PreDownloadInfo> all = table.findAll();
                if (null != all) {
                    for (PreDownloadInfo cpi : all) {
                        if (cpi.getEndTime() < now) {
                            delSet.add(cpi.getId());
                        } else {
                            mCustomPushInfoMap.put(cpi.getId(), cpi);
                            mCustomPushInfoList.add(cpi);
                        }
                    }
                } else {
                    return;
                }

                isInited.set(true);

                if (delSet.size() > 0) {
                    table.remove("_id", delSet.toArray());
                }
            }
        }
    }

    /**
     * Becomes true once any rule is loaded from the table or added.
     */
    public boolean hasData() {
        return mCustomPushInfoMap.size() > 0;
    }

    /**
     * 增
     * 
     * @param info
     */
    public void addPreDownload(DownloadInfo info) {
        // The extra array holds: [0] timing, [1] a value that depends on the timing (package
        // names, a jump object or a delay), [2] interval, [3] max times, [4] end time, [5] id, [6]
        // option flags. For example, [1,["a.b"],…,2,…,42,4] makes rule 42, shown when a.b is
        // installed, at most twice.
        try {
            LogUtils.d("showInstallPage addPreDownload " + info.getExtraInnerInfo());
            JSONArray extraInfo = new JSONArray(info.getExtraInnerInfo());
            boolean isAdd = false;

            // An existing id is updated in memory and in its table row matched by _id. A new id is
            // added to the map, the list and the table.
            long id = extraInfo.optLong(5);

            PreDownloadInfo preDownInfo = mCustomPushInfoMap.get(id);
            if (null == preDownInfo) {
                preDownInfo = new PreDownloadInfo();
                isAdd = true;
            }

            preDownInfo.setId(id);
            preDownInfo.setShowTiming(extraInfo.optInt(0));
            switch (preDownInfo.getShowTiming()) {
            case ACTION_INSTALLED:
                JSONArray jarr = extraInfo.optJSONArray(1);
                Set<String> set = new HashSet<String>();
                // If element 1 is not an array, jarr is null, and the exception goes to the catch
                // below, so nothing is stored.
                for (int i = 0; i < jarr.length(); i++) {
                    set.add(jarr.optString(i));
                }
                preDownInfo.setPkgNameSet(set);
                break;
            case ACTION_LAUNCH_INNER:
                preDownInfo.setmGeneralJump(extraInfo.optJSONObject(1));
                break;
            case ACTION_LAUNCH_MAIN:
                preDownInfo.setSecondsAftLaunch(extraInfo.optLong(1));
                break;
            default:
                break;
            }
            preDownInfo.setInterval(extraInfo.optLong(2));
            preDownInfo.setTimes(extraInfo.optInt(3));
            preDownInfo.setmEndTime(extraInfo.optLong(4));
            preDownInfo.setOptFlag(extraInfo.optInt(6));
            preDownInfo.setApkPath(info.getApkPath());
            preDownInfo.setPkgName(info.getPackageName());
            preDownInfo.setVersionCode(info.getAppVersionCode());
            preDownInfo.setInstallRecommend(info.isInstallRecommend());

            if (isAdd) {
                synchronized (mCustomPushInfoMap) {
                    mCustomPushInfoMap.put(preDownInfo.getId(), preDownInfo);
                    mCustomPushInfoList.add(preDownInfo);
                }
                TablePreDownload.getInstance(mContext).add(preDownInfo);
            } else {
                TablePreDownload.getInstance(mContext).set(preDownInfo, "_id = " + preDownInfo.getId());
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 是否需要预下载
     * 
     * @param pkgName
     * @param verCode
     * @param optFlag
     * @return
     */
    public boolean shouldPreDownload(String pkgName, int verCode, int optFlag) {

        // Picks one flag bit by install state: 0x4 when not installed, 0x400 when the installed
        // version is older, and 0x2000 when it is the same or newer. For example, optFlag 0x404
        // allows the first two cases only.
        boolean result = true;
        Integer installedVercode = AppManager.getInstance(mContext).getInstalledVersion(pkgName);
        if (installedVercode == null) {
            result = ((optFlag & 4) == 4
                    ? true : false);
        } else if (installedVercode < verCode) {
            result = ((optFlag & 0x400) == 0x400);
        } else {
            result = ((optFlag & 0x2000) == 0x2000);
        }

        return result;
    }

    /**
     * 显示安装页面
     * 
     * @param action
     * @param obj
     */
    public void showInstallPage(int action, final Object... obj) {
        // Actions of 0 or less are ignored. init runs first so that a load that failed earlier is
        // retried.
        if (action <= 0) {
            return;
        }
        LogUtils.e("showInstallPage action " + action);

        init();

        synchronized (mCustomPushInfoMap) {
            // Only rules whose timing equals the action react. obj[0] must be a package name
            // String for installs, or a LaunchBaseInfo equal to the rule's own launch info for
            // inner launches.
            for (final PreDownloadInfo fInfo : mCustomPushInfoList) {
                switch (fInfo.getShowTiming()) {
                case ACTION_INSTALLED:
                    if (action == ACTION_INSTALLED) {
                        if (obj == null || !(obj[0] instanceof String)) {
                            break;
                        }
                        if (fInfo.containsPkg((String) obj[0])
                                && isValid(fInfo, System.currentTimeMillis())) {
                            showInstallPageInner(fInfo);
                        }
                    }
                    break;
                case ACTION_LAUNCH_INNER:
                    if (action == ACTION_LAUNCH_INNER) {
                        if (obj == null || !(obj[0] instanceof LaunchBaseInfo)) {
                            break;
                        }
                        LaunchBaseInfo jb = (LaunchBaseInfo) obj[0];
                        if (jb == null) {
                            break;
                        }
                        if (!jb.equals(fInfo.getLaunchInfo())) {
                            break;
                        }

                        if (isValid(fInfo, System.currentTimeMillis())) {
                            showInstallPageInner(fInfo);
                        }
                    }
                    break;
                case ACTION_LAUNCH_MAIN:
                    if (action == ACTION_LAUNCH_MAIN) {

                        long now = System.currentTimeMillis();

                        // Validity is checked when the trigger arrives, not when the delayed task
                        // runs.
                        if (!isValid(fInfo, now)) {
                            break;
                        }

                        // Removes any task still pending for this rule, so repeated launches leave
                        // only the newest delay.
                        Runnable runnable = postDelayShowTasks.get(fInfo.getId());
                        if (null != runnable) {
                            MarketApplication.getApplication().removeCallbacks(runnable);
                        }

                        LogUtils.e("showInstallPage post delay " + fInfo.getSecondsAftLaunch());
                        runnable = new Runnable() {

                            @Override
                            public void run() {
                                showInstallPageInner(fInfo);
                                postDelayShowTasks.remove(fInfo.getId());
                            }
                        };
                        // The rule's getSecondsAftLaunch value is passed as the delay with no
                        // conversion.
                        MarketApplication.getApplication().postDelayed(runnable, fInfo.getSecondsAftLaunch());
                        postDelayShowTasks.put(fInfo.getId(), runnable);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 判断是够允许展示安装页面
     * 
     * @param info
     * @param now
     * @return
     */
    private boolean isValid(PreDownloadInfo info, long now) {
        // Checks in order: time since the last show against the interval (both in ms), the end
        // time, the show count, the option flags, and whether the APK file exists. For example,
        // with times=2 and actual=2 the rule is rejected, while times=0 is never limited by count.
        LogUtils.d(" showInstallPage check info " + info);
        // 间隔
        if (now - info.getmTimeStamp() < info.getInterval()) {
            LogUtils.e(info.getPkgName() + " showInstallPage not reached interval " + info.getInterval());
            return false;
        }

        // 过期时间
        if (info.getEndTime() < now) {
            LogUtils.e(info.getPkgName() + " showInstallPage over endtime " + info.getEndTime());
            return false;
        }

        // 展示次数
        if (info.getTimes() > SHOW_TIMES_INFINITE && info.getTimes() <= info.getActualTimes()) {
            LogUtils.e(info.getPkgName() + " showInstallPage readed times " + info.getTimes());
            return false;
        }

        // 预下载开关
        if (!shouldPreDownload(info.getPkgName(), info.getVersionCode(), info.getOptFlag())) {
            LogUtils.e(info.getPkgName() + " showInstallPage optflag not match " + info.getOptFlag());
            return false;
        }

        // 文件存在
        if (!FileUtils.exists(info.getApkPath())) {
            LogUtils.e(info.getPkgName() + " showInstallPage apk not exist " + info.getApkPath());
            return false;
        }

        return true;
    }

    /**
     * The timestamp and count are updated even when callInstallPage returns false; only the report
     * depends on its result.
     */
    private void showInstallPageInner(PreDownloadInfo info) {
        long now = System.currentTimeMillis();

        if (DownloadManager.getInstance(mContext).callInstallPage(info.getPkgName(), info.getApkPath(), false,
                info.isInstallRecommend())) {
            report(info);
        }

        info.setmTimeStamp(now);
        updateTimes(info);
    }

    /**
     * Sends the rule id and show timing on the background executor.
     */
    private void report(final PreDownloadInfo info) {
        if (null != info) {
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    PostOnlineAnalysisProtocol protocol = new PostOnlineAnalysisProtocol(mContext);
                    protocol.setExtra(info.getId());
                    LogUtils.i("BK_PREDOWNLOAD_SHOW_INSTALL" + "-----"
                            + protocol.setInput("BK_PREDOWNLOAD_SHOW_INSTALL", info.getShowTiming()).request());
                }
            });
        }
    }

    public void updateTimes(PreDownloadInfo info) {
        // Unlimited rules are not counted at all; other rules have the new count written to the
        // table.
        if ((info == null) || (info.getTimes() == SHOW_TIMES_INFINITE)) {
            return;
        }

        info.setActualTimes(info.getActualTimes() + 1);

        TablePreDownload.getInstance(mContext).updateTimes(info);
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean isReplace) {
        if (packageInfo != null) {
            showInstallPage(ACTION_INSTALLED, packageInfo.packageName);
        }
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isReplace) {

    }

    /**
     * Registers this object for package callbacks; stopPackageObserver undoes it.
     */
    public void startPackageObserver() {
        AppManager.getInstance(mContext).registerPackageObserver(this);
    }

    public void stopPackageObserver() {
        AppManager.getInstance(mContext).unregisterPackageObserver(this);
    }
}
