/*
 * Keeps pending pre-download install prompts, loaded from PredownloadDao and added by
 * addPreDownload, and shows the install page for one when a matching trigger reaches onAction.
 * Entries live in pendingInfos by id and in infoList in load or insert order, and both are guarded
 * by the pendingInfos lock. Loading succeeds at most once, from the constructor's task or from the
 * first onAction. Each trigger runs checkShowable's gates before showInstallPage, which asks
 * DownloadManager for the page, reports a show when it opens, then stamps and persists the entry.
 * AppManager package callbacks arrive as action 1 through the listener registered at construction.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import com.priravan.market.control.DownloadManager;

/**
 * 二次跳转或二次临时特定时机预下载
 */
public class InstallPageManager implements AppManager.PackageChangeListener{

    /**
     * Created by the first getInstance call; the context passed then is kept for every DAO and
     * manager lookup, and later contexts are ignored.
     */
    private static InstallPageManager instance;
    /**
     * Delayed show tasks for timing-3 entries, keyed by entry id, so a new trigger can cancel the
     * task still waiting for the same entry; each task removes itself after it runs.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, Runnable> pendingRunnables = new HashMap<Long, Runnable>();
    /**
     * Active entries keyed by id; addPreDownload looks here for an entry to update in place, and
     * this map's monitor also guards infoList and loading.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, PreDownloadInfo> pendingInfos = new HashMap<Long, PreDownloadInfo>();
    /**
     * Holds the same objects as pendingInfos; onAction walks this list, so an entry must be added
     * to both collections.
     */
    private List<PreDownloadInfo> infoList = new ArrayList<PreDownloadInfo>();
    /**
     * Set only after a non-null DAO read, so a null read leaves it false and the next
     * loadInstallInfos call tries again.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    private Context context;

    /**
     * Registration and the first load go to TaskExecutor2 instead of running inline; if onAction
     * runs first, its own loadInstallInfos call loads, and the flag checked under the lock stops a
     * second load.
     */
    private InstallPageManager(Context context) {
        this.context = context;
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                registerListener();
                loadInstallInfos();
            }
        });
    }

    public static InstallPageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InstallPageManager.class) {
                if (instance == null) {
                    instance = new InstallPageManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds both collections from stored rows, keeps entries whose end time is not yet past,
     * and deletes the expired rows by _id in one call. Example: with now at 5000, rows ending at
     * 4000 and 6000 leave only the second in memory, and the first row is removed from the table.
     */
    private void loadInstallInfos() {
        synchronized (pendingInfos) {
            if (!loaded.get()) {
                HashSet<Long> removeIds = new HashSet<Long>();
                pendingInfos.clear();
                infoList.clear();
                long now = System.currentTimeMillis();
                List<PreDownloadInfo> infos = PredownloadDao.getInstance(context).findAll();
                // Returns before loaded is set, so the cleared collections stay empty until a
                // later call gets a list.
                if (infos == null) {
                    return;
                }
                Iterator<PreDownloadInfo> i = infos.iterator();
                while (i.hasNext()) {
                    PreDownloadInfo info = i.next();
                    if (info.getEndTime() < now) {
                        removeIds.add(info.getId());
                    } else {
                        pendingInfos.put(info.getId(), info);
                        infoList.add(info);
                    }
                }
                loaded.set(true);
                if (removeIds.size() > 0) {
                    PredownloadDao.getInstance(context).deleteWhere("_id", removeIds.toArray());
                }
            }
        }
    }

    public boolean hasPreDownload() {
        return pendingInfos.size() > 0;
    }

    /**
     * Builds or refreshes an entry from the DownloadInfo extra, a JSON array read by position: 0
     * show timing, 1 timing-specific trigger, 2 interval, 3 show limit, 4 end time, 5 id, 6 flag
     * word stored as priority. A parse failure, such as a missing package array for timing 1, is
     * caught and logged; a new entry is then not stored, and an existing one keeps only the fields
     * set before the failure.
     */
    public void addPreDownload(DownloadInfo downLoadInfo) {
        try {
            Logger.verbose("showInstallPage addPreDownload " + downLoadInfo.getExtra());
            PreDownloadInfo preDownloadInfo;
            boolean add = false;
            JSONArray info = new JSONArray(downLoadInfo.getExtra());
            long analysisId = info.optLong(5);
            //info应取当前最新数据
            preDownloadInfo = pendingInfos.get(analysisId);
            if (preDownloadInfo == null) {
                preDownloadInfo = new PreDownloadInfo();
                add = true;
            }

            preDownloadInfo.setId(analysisId);
            preDownloadInfo.setShowTiming(info.optInt(0));
            // Only the trigger for the chosen timing is set; timings other than 1 to 3 get no
            // trigger and never match in onAction.
            switch (preDownloadInfo.getShowTiming()) {
                case 1: {
                    JSONArray pkgArray = info.optJSONArray(1);
                    Set<String> pkgNames = new HashSet<String>();
                    for (int i = 0; i < pkgArray.length(); i++) {
                        pkgNames.add(pkgArray.optString(i));
                    }
                    preDownloadInfo.setPkgNames(pkgNames);
                }
                break;
                case 2:
                    preDownloadInfo.setLaunchInfo(info.optJSONObject(1));
                    break;
                case 3:
                    preDownloadInfo.setSecondsAfterLaunch(info.optLong(1));
                    break;
                default:
                    break;
            }
            preDownloadInfo.setInterval(info.optLong(2));
            preDownloadInfo.setTimes(info.optInt(3));
            preDownloadInfo.setEndTime(info.optLong(4));
            preDownloadInfo.setPriority(info.optInt(6));
            //预下载其它信息
            preDownloadInfo.setUrl(downLoadInfo.getDownloadUrl());
            preDownloadInfo.setName(downLoadInfo.getTitle());
            preDownloadInfo.setGeneralJump(downLoadInfo.getGeneralJump());
            // Set before persisting, so the enabled flag reaches the stored row.
            preDownloadInfo.setEnabled(downLoadInfo.isSilent());

            // New entries go into memory under the lock and are then inserted; existing ones are
            // written back with an update keyed on _id.
            if (add) {
                synchronized (pendingInfos) {
                    pendingInfos.put(preDownloadInfo.getId(), preDownloadInfo);
                    infoList.add(preDownloadInfo);
                }
                PredownloadDao.getInstance(context).insert(preDownloadInfo);
            } else {
                PredownloadDao.getInstance(context).updateWhere(preDownloadInfo, "_id = " + preDownloadInfo.getId());
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /**
     * Tests one bit of optFlag, chosen by install state: bit 4 when pkgName is not installed, bit
     * 1024 when the installed version code is below versionCode, otherwise bit 8192. Example:
     * optFlag 1028 (1024 plus 4) passes for a missing or older install and fails for an equal or
     * newer one.
     */
    public boolean matchesOptFlag(String pkgName, int versionCode, int optFlag) {
        AppManager am = AppManager.getInstance(context);
        Integer installedCode = am.getVersionCode(pkgName);
        if (installedCode == null) {
            return (optFlag & 4) == 4;
        } else if (installedCode < versionCode) {
            return (optFlag & 1024) == 1024;
        } else {
            return (optFlag & 8192) == 8192;
        }
    }

    /**
     * Sends the trigger to every entry whose timing matches it: action 1 with a package name in
     * params[0] for timing 1, action 2 with a LaunchBaseInfo equal to the stored launch info for
     * timing 2, and action 3 for timing 3. One trigger can fire several entries, and zero or
     * negative actions are ignored.
     */
    public void onAction(int action, Object... params) {
        if (action <= 0) {
            return;
        }
        Logger.error("showInstallPage action " + action);
        // Loads the entries here in case the constructor's task has not run yet.
        loadInstallInfos();
        synchronized (pendingInfos) {
            Iterator<PreDownloadInfo> iter = infoList.iterator();
            while (iter.hasNext()) {
                final PreDownloadInfo info = iter.next();
                switch (info.getShowTiming()) {
                    case 1: {
                        if (action == 1 && (params != null) && (params[0] instanceof String) && info.containsPkgName((String)params[0])) {
                            if (checkShowable(info, System.currentTimeMillis())) {
                                showInstallPage(info);
                            }
                        }
                    }
                    break;
                    case 2: {
                        if (action == 2 && (params != null) && (params[0] instanceof LaunchBaseInfo)) {
                            LaunchBaseInfo launch = (LaunchBaseInfo)params[0];
                            if (launch != null && launch.equals(info.getLaunchInfo())) {
                                if (checkShowable(info, System.currentTimeMillis())) {
                                    showInstallPage(info);
                                }
                            }
                        }
                    }
                    break;
                    case 3: {
                        if (action == 3) {
                            if (checkShowable(info, System.currentTimeMillis())) {
                                // Any task still pending for this entry is cancelled first, so
                                // repeated action-3 triggers leave at most one delayed show per
                                // entry, timed from the latest trigger.
                                Runnable r = pendingRunnables.get(info.getId());
                                if (r != null) {
                                    MarketApplication.getInstance().removeCallbacks(r);
                                }
                                Logger.error("showInstallPage post delay " + info.getSecondsAfterLaunch());
                                r = new Runnable() {
                                    public void run() {
                                        showInstallPage(info);
                                        pendingRunnables.remove(info.getId());
                                    }
                                };
                                // The seconds-after-launch value is passed unchanged as the delay;
                                // showability is checked when the trigger arrives, not again when
                                // the task runs.
                                MarketApplication.getInstance().postDelayed(r, info.getSecondsAfterLaunch());
                                pendingRunnables.put(info.getId(), r);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs the gates in order and returns false at the first that fails: time since the last show,
     * end time, show count, install-state flag, and presence of the file at the entry's url. The
     * flag gate passes the entry's name as the package, its type as the version code and its
     * priority as the flag word. Example: an interval of 60000 with the last show 30000 ms ago
     * fails the first gate.
     */
    private boolean checkShowable(PreDownloadInfo info, long now) {
        Logger.verbose(" showInstallPage check info " + info);
        // 时间间隔需要达到要求
        long interval = now - info.getTimeStamp();
        if (interval < info.getInterval()) {
            Logger.error(info.getName() + " showInstallPage not reached interval " + info.getInterval());
            return false;
        }
        // 活动结束时间
        if (info.getEndTime() < now) {
            Logger.error(info.getName() + " showInstallPage over endtime " + info.getEndTime());
            return false;
        }
        // 活动次数
        if (info.getTimes() > 0 && info.getTimes() <= info.getActualTimes()) {
            Logger.error(info.getName() + " showInstallPage readed times " + info.getTimes());
            return false;
        }
        // 安装前、安装后、升级
        if (!matchesOptFlag(info.getName(), info.getType(), info.getPriority())) {
            Logger.error(info.getName() + " showInstallPage optflag not match " + info.getPriority());
            return false;
        }
        if (!FileUtil.fileExists(info.getUrl())) {
            Logger.error(info.getName() + " showInstallPage apk not exist " + info.getUrl());
            return false;
        }
        return true;
    }

    /**
     * The show is reported only when DownloadManager says the page opened, but the timestamp is
     * set and updateInfo runs either way, so a failed attempt also restarts the interval.
     */
    private void showInstallPage(PreDownloadInfo info) {
        long now = System.currentTimeMillis();
        if (DownloadManager.getInstance(context).callInstallPage(info.getName(), info.getUrl(), false, info.isEnabled())) {
            reportShow(info);
        }
        info.setTimeStamp(now);
        updateInfo(info);
    }

    /**
     * Sends the analytics event on a TaskExecutor2 task, tagged with the entry id and its show
     * timing.
     */
    private void reportShow(final PreDownloadInfo info) {
        if (info != null) {
            TaskExecutor2.execute(new Runnable() {
                public void run() {
                    OnlineAnalysis at = new OnlineAnalysis(context);
                    at.setExtra(info.getId());
                    Logger.info("BK_PREDOWNLOAD_SHOW_INSTALL-----"
                            + at.addParam("BK_PREDOWNLOAD_SHOW_INSTALL", info.getShowTiming()).send());
                }
            });
        }
    }

    /**
     * Entries with a limit of 0 are neither counted nor written here. For the others, actualTimes
     * goes up by one and the entry, which carries the timestamp set by showInstallPage, is passed
     * to the DAO insert call.
     */
    public void updateInfo(PreDownloadInfo info) {
        if (info == null || info.getTimes() == 0) {
            return;
        }
        info.setActualTimes(info.getActualTimes() + 1);
        PredownloadDao.getInstance(context).insert(info);
    }

    public void registerListener() {
        AppManager.getInstance(context).addPackageListener(this);
    }

    /**
     * Every package change becomes action 1 with the package name; the add flag is not read, so
     * timing-1 entries react whether the package was added or removed.
     */
    @Override
    public void onPackageChanged(PackageInfo pkgInfo, boolean add) {
        if (pkgInfo != null) {
            onAction(1, new Object[]{pkgInfo.packageName});
        }
    }

    /**
     * Enable-state changes trigger nothing.
     */
    @Override
    public void onPackageStateChanged(String pkgName, boolean enabled) {
    }
}
