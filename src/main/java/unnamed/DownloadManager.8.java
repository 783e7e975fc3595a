/*
 * Tracks app package download tasks and tells the rest of the program about them. removeByPackage,
 * pauseIfStorageUnavailable and updateToDownloaded change task state through the DAO and
 * updateDownloadState, then pass the change out through the notify methods. Seven report methods
 * send a start, pause, resume or stop to a server on TaskExecutor2, with separate third-party
 * requests for source types 6 and 7. Four listener lists each act as their own lock. addedIds is
 * the shared set whose size is pushed to count listeners whenever ids enter state 1 or 2, or leave
 * through state 3, state 5 or a removal.
 */
package unnamed;
import android.widget.Toast;
import android.content.Context;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketBaseActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives callbacks from ImageLoader5, DownloadThread2 and AppSettings. Of the overrides shown,
 * only pauseIfStorageUnavailable has a body; the others do nothing.
 */
public class DownloadManager implements ImageLoader5.Listener, DownloadThread2.DownloadListener2, AppSettings.SettingsListener {
    static int instanceCount;
    private static DownloadManager instance;
    private List<DownloadInfo> downloadList = null;
    private Map<Long, DownloadInfo> downloadsById = null;
    private Set<DownloadInfo> pendingDownloads = null;
    private Set<DownloadInfo> activeDownloads = null;
    private Set<DownloadInfo> finishedDownloads = null;
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);
    private boolean enabled = true;
    private List<Long> pendingIds = new Vector<>();
    /**
     * Ids counted as downloadable tasks; its size is the count given to every StateListener.
     * notifyIdsWithCode adds ids for states 1 and 2 and drops them for 3 and 5, and
     * notifyIdsRemoved drops them, so the count follows only ids passed through those two calls.
     */
    private Set<Long> addedIds = new HashSet<>();
    private List<AppInfo> appListCache = new ArrayList<>();
    /**
     * Recommended apps, replaced wholesale by loadUpdatableApps and setUpdatableApps and handed
     * out as the live list by getUpdatableApps.
     */
    private List<AppInfo> appInfos = new ArrayList<>();
    private long flags = -9223372032559808513L;
    private Context context;
    private List<DownloadInfo> bookshelfCache;
    /**
     * Each listener list is also its own lock: add, remove and notify all synchronize on the list
     * object itself, so registration from several threads does not interleave with a copy or an
     * iteration.
     */
    private List<ProgressListener> progressListeners;
    private List<TaskListener> taskListeners;
    private List<StateListener> stateListeners;
    private List<Long> activeIds;
    private List<Long> queuedIds;
    private List<Long> waitingIds;
    private List<DeleteListener> deleteListeners;
    private int maxActiveDownloads;

    public interface IdCallback {
        void accept(long id);
    }

    public interface IdCallback2 {
        void onIdChanged(long id);
    }

    /**
     * Left empty, so status changes from this source cause no action here.
     */
    @Override
    public void onStatusChanged(int statusCode, String message) {
    }

    /**
     * Orders DownloadInfo tasks by state rank, then by creation time. As a raw Comparator it casts
     * both arguments, so sorting a list that holds anything other than DownloadInfo throws
     * ClassCastException.
     */
    static class TaskComparator implements Comparator {

        private TaskComparator() {
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTasks((DownloadInfo) lhs, (DownloadInfo) rhs);
        }

        /**
         * Tasks in the same state are ordered by creation time, oldest first: create times 100 and
         * 250 give a negative result. Otherwise state 1 comes before 2, 2 before 3, 3 before 4 and 4 before 5,
         * and state 6 always sorts after the other task.
         */
        public int compareTasks(DownloadInfo info1, DownloadInfo info2) {
            // Equal states are settled first, so every branch below sees two different states;
            // that is why state 1 can return -1 without looking at info2.
            if (info1.getState() == info2.getState()) {
                return Long.compare(info1.getCreateTime(), info2.getCreateTime());
            }

            if (info1.getState() == 1) {
                return -1;
            } else if (info1.getState() == 2) {
                if (info2.getState() == 1) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (info1.getState() == 3) {
                if (info2.getState() == 1 || info2.getState() == 2) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (info1.getState() == 4) {
                if (info2.getState() == 1 || info2.getState() == 2 || info2.getState() == 3) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (info1.getState() == 5) {
                if (info2.getState() == 1 || info2.getState() == 2 || info2.getState() == 3 || info2.getState() == 4) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (info1.getState() == 6) {
                return 1;
            } else {
                // States outside 1 to 6 share one rank between 5 and 6. For example, state 7
                // against state 3 gives 1 and against state 6 gives -1, while state 7 against
                // state 9 falls back to creation time, so all such states sort together in age
                // order.
                if (info2.getState() == 1 || info2.getState() == 2 ||
                        info2.getState() == 3 || info2.getState() == 4 ||
                        info2.getState() == 5) {
                    return 1;
                } else if (info2.getState() == 6) {
                    return -1;
                } else {
                    return Long.compare(info1.getCreateTime(), info2.getCreateTime());
                }
            }
        }
    }

    public interface Callback {
        void execute();
    }

    /**
     * Takes every stored row for one package and brings the matching in-memory task to a stopped
     * state. Tasks that are unknown, hidden from the user, or in state 6 or 9 are skipped, except
     * that state 6 is moved to 5. Visible tasks leave the active set and, unless already in state
     * 5, are set to 4 and persisted. Listeners hear of each id separately.
     */
    public void removeByPackage(String str) {
        // Doubling each single quote keeps the name inside the quoted SQL literal, so a name like
        // a'b is matched as a'b. String.valueOf turns a null argument into the text null, which is
        // then searched for as a package name.
        List downloadInfoList = downloadDao()
                .findColumns(null, "package_name='" + String.valueOf(str).replace("'", "''") + "'", null, null, null);
        if (downloadInfoList == null || downloadInfoList.size() <= 0) {
            return;
        }
        Iterator it = downloadInfoList.iterator();
        while (it.hasNext()) {
            DownloadInfo dInfo = (DownloadInfo) it.next();
            DownloadInfo global = getTaskById(dInfo.getId());
            // global == null is tested first and the test short-circuits, so the getState calls
            // after it and the whole else branch always see a non-null task.
            if (global == null || !global.isUserVisible() || global.getState() == 6 || global.getState() == 9) {
                // Among skipped tasks only state 6 changes: it becomes 5 in memory and in storage,
                // and the state-5 notification also drops the id from addedIds.
                if (global != null && global.getState() == 6) {
                    updateDownloadState(global, 5, true, true);
                    notifyIdsChanged(new long[]{global.getId()}, 5);
                }
            } else {
                removeActive(global);
                if (global.getState() != 5) {
                    global.setState(4);
                    // updateFull returns the number of rows written. Thread rows are deleted and
                    // listeners told of state 4 only when at least one row changed, so a failed
                    // write leaves thread records and listeners untouched; the toast below is
                    // shown either way.
                    int updateRows = downloadDao().updateFull(global, true);
                    AppLog.debug(">>>> onRemoveFromDownload rows:" + updateRows + " dInfo.getAid():" + global.getId());
                    if (updateRows >= 1) {
                        DownloadThreadDao.getInstance(context).deleteByAid(global.getId());
                        updateDownloadState(global, 4, true, true);
                        notifyIdsChanged(new long[]{global.getId()}, 4);
                    }
                    MarketBaseActivity.showToast(2131559632, Toast.LENGTH_LONG);
                } else {
                    // A task already in state 5 keeps its state; only its row is rewritten, with
                    // false as the second argument instead of true.
                    downloadDao().updateFull(global, false);
                }
            }
        }
    }

    /**
     * If any task in state 1 or 2 has a file path that StorageDirs.isInCacheDir rejects, this
     * shows one toast and pauses every task in state 1 or 2. With A (state 1, in cache), B (state
     * 2, outside) and C (state 5), C is dropped, B sets the flag, and both A and B are paused.
     * Null entries are skipped but stay in the list that is passed on.
     */
    @Override
    public void pauseIfStorageUnavailable() {
        List<DownloadInfo> downloads = getDownloadList();
        if (downloads == null || downloads.size() == 0) {
            return;
        }
        boolean isPaused = false;
        for (int i = 0; i < downloads.size(); i++) {
            DownloadInfo info = downloads.get(i);
            if (info == null) {
                continue;
            }
            if (info.getState() != 1 && info.getState() != 2) {
                // Removing by object and then decrementing i keeps the loop on the element that
                // slid into slot i; without the decrement, the element after each removed one
                // would be skipped. The removal acts on the list that getDownloadList returned.
                downloads.remove(info);
                i--;
            } else {
                String downloadPath = info.getFilePath();
                // Once isPaused is set, later paths are not checked, but the loop keeps running to
                // finish pruning the list.
                if (!isPaused && !StorageDirs.isInCacheDir(context, downloadPath)) {
                    isPaused = true;
                }
            }
        }
        if (isPaused) {
            MarketBaseActivity.showToast(2131559654, Toast.LENGTH_SHORT);
            pauseDownloads(downloads, false, null);
        }
    }

    // 以下方法在后台上报下载状态，来源类型为 6、7 的任务走第三方上报接口
    public void startDownload(final DownloadInfo info, final boolean force) {
        // The report is built and sent on TaskExecutor2, so the caller returns at once and sees no
        // result or failure from the request.
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                // The network value sent in every report here is the NetworkMonitor type's ordinal
                // minus one, so the first enum constant is sent as -1 and the second as 0.
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                if (info.getSourceType() == 6 || info.getSourceType() == 7) {
                    // For source types 6 and 7, two requests go out: an info request and a state
                    // request with code 1. The return skips the ordinary report entirely.
                    ThirdPartDownloadInfoRequest downloadInfoRequest = new ThirdPartDownloadInfoRequest(context);
                    downloadInfoRequest.setStatTag(info.getStatTag());
                    downloadInfoRequest.setInput((Object) info.getReportExtra());
                    downloadInfoRequest.setInput(new Object[]{info}).request();
                    ThirdPartDownloadStateRequest stateRequest = new ThirdPartDownloadStateRequest(context);
                    stateRequest.setStatTag(info.getStatTag());
                    stateRequest.setInput((Object) info.getReportExtra());
                    stateRequest.setInput(info, Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1), Integer.valueOf(1)).request();
                    return;
                }
                // installed is 1 when AppManager finds this package at the task's version code and
                // 0 otherwise; the report carries it as an Integer.
                int installed = AppManager.getInstance(context).isInstalled(info.getPackageName(), info.getVersionCode()) ? 1 : 0;
                PostDownloadStateRequest postRequest = new PostDownloadStateRequest(context);
                postRequest.setStatTag(info.getStatTag());
                String md5Str = null;
                boolean match = false;
                // A hashing failure, including the one new File throws for a null path, is only
                // logged. The report still goes out with md5Str null and match false, and the same
                // happens when the file does not exist.
                try {
                    File downloadFile = new File(info.getFilePath());
                    if (downloadFile.exists()) {
                        md5Str = ByteUtil.getFileMd5(downloadFile);
                        if (md5Str != null) {
                            match = md5Str.equals(info.getMd5());
                        }
                        AppLog.debug("downloaded apk Md5 " + md5Str + ",TargetMD5 " + info.getMd5());
                    }
                } catch (Throwable th) {
                    AppLog.error(th);
                }
                // Arguments are positional. The fifth value repeats the code this method sends on
                // the third-party path (1 here). The sixth is fixed at 1 here, while the status
                // variants put the caller's status there.
                postRequest.setInput(Long.valueOf(info.getId()), info.getPackageName(), Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1),
                        info.getReportSource(), Integer.valueOf(1), Integer.valueOf(1), info.getReportPage(), info.getReportModule(), Boolean.valueOf(info.isUserVisible()),
                        Boolean.valueOf(force), info.getThirdPartyId(), Integer.valueOf(installed), Integer.valueOf(info.getDownloadFlag()),
                        Integer.valueOf(info.getPosition()), info.getTrackId(), md5Str, Boolean.valueOf(match), info.getAdInfo(), info.getExtraData(),
                        info.getReportExtra(), info.getChannelInfo()).request();
            }
        });
    }

    /**
     * Same report as startDownload with code 2, but the file is hashed without first checking that
     * it exists. A thrown error is logged through Logger and the report is still sent. The
     * third-party path sends only the state request, without the report extra.
     */
    public void pauseDownload(final DownloadInfo info, final boolean force) {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                if (info.getSourceType() == 6 || info.getSourceType() == 7) {
                    ThirdPartDownloadStateRequest stateRequest = new ThirdPartDownloadStateRequest(context);
                    stateRequest.setStatTag(info.getStatTag());
                    stateRequest.setInput(info, Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1), Integer.valueOf(2)).request();
                    return;
                }
                int installed = AppManager.getInstance(context).isInstalled(info.getPackageName(), info.getVersionCode()) ? 1 : 0;
                PostDownloadStateRequest postRequest = new PostDownloadStateRequest(context);
                postRequest.setStatTag(info.getStatTag());
                String md5Str = null;
                boolean match = false;
                try {
                    md5Str = ByteUtil.getFileMd5(new File(info.getFilePath()));
                    if (md5Str != null) {
                        match = md5Str.equals(info.getMd5());
                    }
                } catch (Throwable th) {
                    Logger.logThrowable(th);
                }
                postRequest.setInput(Long.valueOf(info.getId()), info.getPackageName(), Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1),
                        info.getReportSource(), Integer.valueOf(2), Integer.valueOf(1), info.getReportPage(), info.getReportModule(), Boolean.valueOf(info.isUserVisible()),
                        Boolean.valueOf(force), info.getThirdPartyId(), Integer.valueOf(installed), Integer.valueOf(info.getDownloadFlag()),
                        Integer.valueOf(info.getPosition()), info.getTrackId(), md5Str, Boolean.valueOf(match), info.getAdInfo(), info.getExtraData(),
                        info.getReportExtra(), info.getChannelInfo()).request();
            }
        });
    }

    /**
     * Resume report with code 0. Unlike start and pause, it skips hashing and sends null for both
     * the digest and the match flag. Both request constructors also receive the third-party id or
     * package name plus code 0.
     */
    public void resumeDownload(final DownloadInfo info, final boolean force) {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                if (info.getSourceType() == 6 || info.getSourceType() == 7) {
                    ThirdPartDownloadStateRequest stateRequest =
                            new ThirdPartDownloadStateRequest(context, info.getThirdPartyId(), 0);
                    stateRequest.setStatTag(info.getStatTag());
                    stateRequest.setInput(info, Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1), Integer.valueOf(0)).request();
                    return;
                }
                int installed = AppManager.getInstance(context).isInstalled(info.getPackageName(), info.getVersionCode()) ? 1 : 0;
                PostDownloadStateRequest postRequest =
                        new PostDownloadStateRequest(context, info.getPackageName(), 0);
                postRequest.setStatTag(info.getStatTag());
                postRequest.setInput(Long.valueOf(info.getId()), info.getPackageName(), Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1),
                        info.getReportSource(), Integer.valueOf(0), Integer.valueOf(1), info.getReportPage(), info.getReportModule(), Boolean.valueOf(info.isUserVisible()),
                        Boolean.valueOf(force), info.getThirdPartyId(), Integer.valueOf(installed), Integer.valueOf(info.getDownloadFlag()),
                        Integer.valueOf(info.getPosition()), info.getTrackId(), null, null, info.getAdInfo(), info.getExtraData(),
                        info.getReportExtra(), info.getChannelInfo()).request();
            }
        });
    }

    /**
     * Status variant of the start report. Both requests are built with code 3, and the caller's
     * status replaces the fixed 1 in the sixth slot of the ordinary report; digest and match go as
     * null.
     */
    public void startDownloadWithStatus(final DownloadInfo info, final int status, final boolean force) {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                if (info.getSourceType() == 6 || info.getSourceType() == 7) {
                    ThirdPartDownloadStateRequest stateRequest =
                            new ThirdPartDownloadStateRequest(context, info.getThirdPartyId(), 3);
                    stateRequest.setStatTag(info.getStatTag());
                    stateRequest.setInput(info, Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1), Integer.valueOf(3)).request();
                    return;
                }
                int installed = AppManager.getInstance(context).isInstalled(info.getPackageName(), info.getVersionCode()) ? 1 : 0;
                PostDownloadStateRequest postRequest =
                        new PostDownloadStateRequest(context, info.getPackageName(), 3);
                postRequest.setStatTag(info.getStatTag());
                postRequest.setInput(Long.valueOf(info.getId()), info.getPackageName(), Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1),
                        info.getReportSource(), Integer.valueOf(3), Integer.valueOf(status), info.getReportPage(), info.getReportModule(), Boolean.valueOf(info.isUserVisible()),
                        Boolean.valueOf(force), info.getThirdPartyId(), Integer.valueOf(installed), Integer.valueOf(info.getDownloadFlag()),
                        Integer.valueOf(info.getPosition()), info.getTrackId(), null, null, info.getAdInfo(), info.getExtraData(),
                        info.getReportExtra(), info.getChannelInfo()).request();
            }
        });
    }

    /**
     * Stop report with code 4. The ordinary report sends 0 in the sixth slot where start and pause
     * send 1, and no file digest is computed.
     */
    public void stopDownload(final DownloadInfo info, final boolean force) {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                if (info.getSourceType() == 6 || info.getSourceType() == 7) {
                    ThirdPartDownloadStateRequest stateRequest =
                            new ThirdPartDownloadStateRequest(context, info.getThirdPartyId(), 4);
                    stateRequest.setStatTag(info.getStatTag());
                    stateRequest.setInput(info, Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1), Integer.valueOf(4)).request();
                    return;
                }
                int installed = AppManager.getInstance(context).isInstalled(info.getPackageName(), info.getVersionCode()) ? 1 : 0;
                PostDownloadStateRequest postRequest =
                        new PostDownloadStateRequest(context, info.getPackageName(), 4);
                postRequest.setStatTag(info.getStatTag());
                postRequest.setInput(Long.valueOf(info.getId()), info.getPackageName(), Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1),
                        info.getReportSource(), Integer.valueOf(4), Integer.valueOf(0), info.getReportPage(), info.getReportModule(), Boolean.valueOf(info.isUserVisible()),
                        Boolean.valueOf(force), info.getThirdPartyId(), Integer.valueOf(installed), Integer.valueOf(info.getDownloadFlag()),
                        Integer.valueOf(info.getPosition()), info.getTrackId(), null, null, info.getAdInfo(), info.getExtraData(),
                        info.getReportExtra(), info.getChannelInfo()).request();
            }
        });
    }


    /**
     * Built like startDownloadWithStatus but with code 7 in the constructors, in the third-party
     * state request and in the fifth slot, plus the caller's status in the sixth.
     */
    public void pauseDownloadWithStatus(final DownloadInfo info, final int status, final boolean force) {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                if (info.getSourceType() == 6 || info.getSourceType() == 7) {
                    ThirdPartDownloadStateRequest stateRequest =
                            new ThirdPartDownloadStateRequest(context, info.getThirdPartyId(), 7);
                    stateRequest.setStatTag(info.getStatTag());
                    stateRequest.setInput(info, Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1), Integer.valueOf(7)).request();
                    return;
                }
                int installed = AppManager.getInstance(context).isInstalled(info.getPackageName(), info.getVersionCode()) ? 1 : 0;
                PostDownloadStateRequest postRequest =
                        new PostDownloadStateRequest(context, info.getPackageName(), 7);
                postRequest.setStatTag(info.getStatTag());
                postRequest.setInput(Long.valueOf(info.getId()), info.getPackageName(), Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1),
                        info.getReportSource(), Integer.valueOf(7), Integer.valueOf(status), info.getReportPage(), info.getReportModule(), Boolean.valueOf(info.isUserVisible()),
                        Boolean.valueOf(force), info.getThirdPartyId(), Integer.valueOf(installed), Integer.valueOf(info.getDownloadFlag()),
                        Integer.valueOf(info.getPosition()), info.getTrackId(), null, null, info.getAdInfo(), info.getExtraData(),
                        info.getReportExtra(), info.getChannelInfo()).request();
            }
        });
    }


    /**
     * Built like startDownloadWithStatus but with code 5 throughout, and the caller's status in
     * the sixth slot of the ordinary report.
     */
    public void resumeDownloadWithStatus(final DownloadInfo info, final int status, final boolean force) {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                if (info.getSourceType() == 6 || info.getSourceType() == 7) {
                    ThirdPartDownloadStateRequest stateRequest =
                            new ThirdPartDownloadStateRequest(context, info.getThirdPartyId(), 5);
                    stateRequest.setStatTag(info.getStatTag());
                    stateRequest.setInput(info, Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1), Integer.valueOf(5)).request();
                    return;
                }
                int installed = AppManager.getInstance(context).isInstalled(info.getPackageName(), info.getVersionCode()) ? 1 : 0;
                PostDownloadStateRequest postRequest =
                        new PostDownloadStateRequest(context, info.getPackageName(), 5);
                postRequest.setStatTag(info.getStatTag());
                postRequest.setInput(Long.valueOf(info.getId()), info.getPackageName(), Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1),
                        info.getReportSource(), Integer.valueOf(5), Integer.valueOf(status), info.getReportPage(), info.getReportModule(), Boolean.valueOf(info.isUserVisible()),
                        Boolean.valueOf(force), info.getThirdPartyId(), Integer.valueOf(installed), Integer.valueOf(info.getDownloadFlag()),
                        Integer.valueOf(info.getPosition()), info.getTrackId(), null, null, info.getAdInfo(), info.getExtraData(),
                        info.getReportExtra(), info.getChannelInfo()).request();
            }
        });
    }


    /**
     * Built like startDownloadWithStatus but with code 6 throughout, and the caller's status in
     * the sixth slot of the ordinary report.
     */
    public void stopDownloadWithStatus(final DownloadInfo info, final int status, final boolean force) {
        TaskExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
                if (info.getSourceType() == 6 || info.getSourceType() == 7) {
                    ThirdPartDownloadStateRequest stateRequest =
                            new ThirdPartDownloadStateRequest(context, info.getThirdPartyId(), 6);
                    stateRequest.setStatTag(info.getStatTag());
                    stateRequest.setInput(info, Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1), Integer.valueOf(6)).request();
                    return;
                }
                int installed = AppManager.getInstance(context).isInstalled(info.getPackageName(), info.getVersionCode()) ? 1 : 0;
                PostDownloadStateRequest postRequest =
                        new PostDownloadStateRequest(context, info.getPackageName(), 6);
                postRequest.setStatTag(info.getStatTag());
                postRequest.setInput(Long.valueOf(info.getId()), info.getPackageName(), Integer.valueOf(networkMonitor.getNetworkType().ordinal() - 1),
                        info.getReportSource(), Integer.valueOf(6), Integer.valueOf(status), info.getReportPage(), info.getReportModule(), Boolean.valueOf(info.isUserVisible()),
                        Boolean.valueOf(force), info.getThirdPartyId(), Integer.valueOf(installed), Integer.valueOf(info.getDownloadFlag()),
                        Integer.valueOf(info.getPosition()), info.getTrackId(), null, null, info.getAdInfo(), info.getExtraData(),
                        info.getReportExtra(), info.getChannelInfo()).request();
            }
        });
    }

    // 监听器管理
    public void addDownloadListener(ProgressListener listener) {
        // Null and duplicate listeners, judged by contains, are ignored, so a listener registered
        // twice is still called once per event.
        synchronized (progressListeners) {
            if (listener != null && !progressListeners.contains(listener)) {
                progressListeners.add(listener);
            }
        }
    }

    public void removeDownloadListener(ProgressListener listener) {
        synchronized (progressListeners) {
            // Removing a listener that was never added leaves the list unchanged.
            progressListeners.remove(listener);
        }
    }

    private void notifyAdded(DownloadInfo info) {
        notifyInfoChanged(info, false);
    }

    /**
     * Callbacks run on a copy taken under the lock, so the lock is not held while listeners run,
     * and a listener may add or remove listeners from inside its callback.
     * BaseAppInfo.dispatchState is called with 3 after every listener has run.
     */
    private void notifyInfoChanged(DownloadInfo info, boolean notifyAll) {
        List<ProgressListener> snapshot = new LinkedList<>();
        synchronized (progressListeners) {
            snapshot.addAll(progressListeners);
        }
        Iterator<ProgressListener> it = snapshot.iterator();
        while (it.hasNext()) {
            it.next().onInfoChanged(info);
        }
        snapshot.clear();
        BaseAppInfo.dispatchState(3, info, context);
    }

    private void notifyIdsChanged(long[] ids, int action) {
        // Passes -1 as the error code, which is what listeners receive for any plain state change.
        notifyIdsWithCode(ids, action, -1);
    }

    /**
     * Listeners are told first, then addedIds is brought in step. For example, with an empty set,
     * ids {7, 8} in state 1 push a count of 2, and then {7} in state 5 pushes 1. Other states
     * leave the set and the count listeners alone. ids must be non-null for states 1, 2, 3 and 5,
     * since those loops read it before any null check.
     */
    private void notifyIdsWithCode(long[] ids, int state, int errorCode) {
        List<ProgressListener> snapshot = new LinkedList<>();
        synchronized (progressListeners) {
            snapshot.addAll(progressListeners);
        }
        Iterator<ProgressListener> it = snapshot.iterator();
        while (it.hasNext()) {
            it.next().onIdsStateChanged(ids, state, errorCode);
        }
        snapshot.clear();
        if (state == 5 || state == 3) {
            for (long id : ids) {
                addedIds.remove(id);
            }
            notifyCountChanged(addedIds.size(), null, true);
        } else if (state == 1 || state == 2) {
            for (long id : ids) {
                addedIds.add(id);
            }
            notifyCountChanged(addedIds.size(), null, true);
        }
        // Only the first id gets the state-4 dispatch, with the task that getTaskById returns, so
        // a batch of several finished ids produces one dispatch.
        if (ids != null && ids.length > 0 && state == 5) {
            BaseAppInfo.dispatchState(4, getTaskById(ids[0]), context);
        }
    }

    /**
     * Progress ticks use the same copy-then-call pattern, so registration waits only for the copy,
     * not for the callbacks.
     */
    private void notifyProgress(long id, long downloaded, long total) {
        List<ProgressListener> snapshot = new LinkedList<>();
        synchronized (progressListeners) {
            snapshot.addAll(progressListeners);
        }
        Iterator<ProgressListener> it = snapshot.iterator();
        while (it.hasNext()) {
            it.next().onProgress(id, downloaded, total);
        }
        snapshot.clear();
    }

    /**
     * Unlike notifyIdsWithCode, this drops the ids from addedIds whatever their state and then
     * pushes the new size.
     */
    private void notifyIdsRemoved(long[] ids) {
        List<ProgressListener> snapshot = new LinkedList<>();
        synchronized (progressListeners) {
            snapshot.addAll(progressListeners);
        }
        Iterator<ProgressListener> it = snapshot.iterator();
        while (it.hasNext()) {
            it.next().onIdsChanged(ids);
        }
        snapshot.clear();
        for (long id : ids) {
            addedIds.remove(id);
        }
        notifyCountChanged(addedIds.size(), null, true);
    }

    /**
     * After registering, the current count is pushed to every count listener, not only the new
     * one, with a null task and true.
     */
    public void addCountListener(StateListener listener) {
        synchronized (stateListeners) {
            if (listener != null && !stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
        notifyCountChanged(addedIds.size(), null, true);
    }

    public void removeCountListener(StateListener listener) {
        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    /**
     * Unlike the progress path, count listeners are called while the stateListeners lock is held,
     * so registration on another thread waits until every callback returns. In debug mode each
     * counted id is logged with the task that getTaskById returns for it.
     */
    private void notifyCountChanged(int count, DownloadInfo newInfo, boolean added) {
        synchronized (stateListeners) {
            AppLog.debug("notifyDownloadableTaskCountChanged count:" + count + " newDownload:" + newInfo + " isInit:" + added);
            if (Logger.isDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("notifyDownloadableTaskCountChanged details:");
                for (long id : addedIds) {
                    sb.append(" id =");
                    sb.append(id);
                    sb.append(",info= ");
                    sb.append(getTaskById(id));
                    sb.append("\n");
                }
                Logger.error(sb.toString());
            }
            Iterator<StateListener> it = stateListeners.iterator();
            while (it.hasNext()) {
                it.next().onStateChanged(count, newInfo, added);
            }
        }
    }

    public void addTaskListener(TaskListener listener) {
        synchronized (taskListeners) {
            if (listener != null && !taskListeners.contains(listener)) {
                taskListeners.add(listener);
            }
        }
    }

    public void removeTaskListener(TaskListener listener) {
        synchronized (taskListeners) {
            taskListeners.remove(listener);
        }
    }

    /**
     * Task listeners are called while their list's lock is held, in registration order.
     */
    private void notifyTaskStarted(long taskId) {
        synchronized (taskListeners) {
            Iterator<TaskListener> it = taskListeners.iterator();
            while (it.hasNext()) {
                it.next().onTaskStarted(taskId);
            }
        }
    }

    /**
     * The success flag is handed to onRemovedWithFlag unchanged.
     */
    private void notifyTaskUpdated(long taskId, boolean success) {
        synchronized (taskListeners) {
            Iterator<TaskListener> it = taskListeners.iterator();
            while (it.hasNext()) {
                it.next().onRemovedWithFlag(taskId, success);
            }
        }
    }

    private void notifyTaskStopped(long taskId) {
        synchronized (taskListeners) {
            Iterator<TaskListener> it = taskListeners.iterator();
            while (it.hasNext()) {
                it.next().onTaskStopped(taskId);
            }
        }
    }

    /**
     * Null and duplicate delete listeners are ignored, the same way as for the other lists.
     */
    public void addItemListener(DeleteListener listener) {
        synchronized (deleteListeners) {
            if (listener != null && !deleteListeners.contains(listener)) {
                deleteListeners.add(listener);
            }
        }
    }

    public void removeItemListener(DeleteListener listener) {
        synchronized (deleteListeners) {
            deleteListeners.remove(listener);
        }
    }

    /**
     * Holds both this manager's monitor and the delete-list lock, so it never runs at the same
     * time as updateToDownloaded or any other synchronized method of the manager.
     */
    public synchronized void notifyItemChanged(long id) {
        synchronized (deleteListeners) {
            Iterator<DeleteListener> it = deleteListeners.iterator();
            while (it.hasNext()) {
                it.next().onDeleted(id);
            }
        }
    }

    /**
     * Records a download as finished by inserting or rewriting its row, working on info.copy().
     * Branches are tried in order: the app's own package, a silent task, a matching update entry,
     * and an update task. A task that fits none of them is not written. Null input returns at
     * once.
     */
    public synchronized void updateToDownloaded(DownloadInfo info) {
        AppLog.debug("updateUpdateInfoStateToDownloaded tempInfo\uff1a" + info);
        if (info == null) {
            return;
        }
        try {
            DownloadInfo copy = info.copy();
            // The app's own package becomes a completed state-5 task whenever the insert succeeds,
            // without the existing-task check that the later branches make.
            if (copy.getPackageName().equals(context.getPackageName())) {
                copy.setCompleted(true);
                saveDownloadInfo(copy, false, true);
                if (downloadDao().insertDownload(copy) >= 1) {
                    updateDownloadState(copy, 5, true, true);
                    notifyIdsChanged(new long[]{copy.getId()}, 5);
                    return;
                }
                return;
            }
            // Silent tasks are inserted only when no task with that id exists, and listeners are
            // never told. saveDownloadInfo runs before and after the insert, with its last flag
            // false and then true.
            if (copy.isSilent()) {
                if (getTaskById(copy.getId()) == null) {
                    copy.setCompleted(true);
                    saveDownloadInfo(copy, false, false);
                    if (downloadDao().insertDownload(copy) >= 1) {
                        saveDownloadInfo(copy, false, true);
                        return;
                    }
                    return;
                }
                AppLog.debug(" when silent to downloaded,  the task exists! ");
                return;
            }
            AppUpdateInfo updateInfo = AppManager.getInstance(context).getUpdateInfo(copy.getUpdateKey());
            // An update entry at the same version code is handled here rather than in the
            // update-task branch below. If a task already exists for the update's aid, nothing is
            // written.
            if (updateInfo != null && updateInfo.getVersionCode() == copy.getVersionCode()) {
                if (getTaskById(updateInfo.getAid()) != null) {
                    return;
                }
                copy.setCompleted(true);
                saveDownloadInfo(copy, false, false);
                if (downloadDao().insertDownload(copy) >= 1) {
                    saveDownloadInfo(copy, false, true);
                    updateDownloadState(copy, 5, true, true);
                    notifyIdsChanged(new long[]{copy.getId()}, 5);
                    return;
                }
                return;
            }
            // The row is looked up by package and version. If one is found, the copy is marked
            // deleted and written over every row of that package, since updateWhere filters on
            // package alone; otherwise it is inserted. Listeners hear state 5 only when the write
            // touched a row.
            if (copy.isUpdateTask()) {
                String packageName = copy.getPackageName().replace("'", "''");
                DownloadInfo existing = (DownloadInfo) downloadDao()
                        .findFirst("package_name='" + packageName + "' and version_code=" + copy.getVersionCode());
                copy.setCompleted(true);
                copy.setOverwrite(true);
                if (existing != null) {
                    markDeleted(copy, true);
                    saveDownloadInfo(copy, false, true);
                    if (downloadDao().updateWhere(copy, "package_name='" + packageName + "'") > 0) {
                        updateDownloadState(copy, 5, true, true);
                        notifyIdsChanged(new long[]{copy.getId()}, 5);
                    }
                } else {
                    saveDownloadInfo(copy, false, true);
                    if (downloadDao().insertDownload(copy) >= 1) {
                        updateDownloadState(copy, 5, true, true);
                        notifyIdsChanged(new long[]{copy.getId()}, 5);
                    }
                }
            }
        } catch (Exception e2) {
            // Any exception, including a null package name failing equals above, is logged and
            // swallowed, so the caller gets no sign that nothing was recorded.
            AppLog.error(e2);
        }
    }

    public void loadUpdatableApps() {
        // Clearing first means getUpdatableApps returns an empty list while the request runs, and
        // still does if the request fails. The inputs 0 and 20 go to the request as given, and the
        // list holds whatever loaded contains when request() returns.
        appInfos.clear();
        List<AppInfo> loaded = new ArrayList<>();
        DownloadMgrRecommendRequest request = new DownloadMgrRecommendRequest(context);
        request.setInput(Integer.valueOf(0), Integer.valueOf(20));
        request.setOutput(loaded);
        request.request();
        appInfos.addAll(loaded);
    }

    /**
     * Copies the elements, so later changes to apps do not reach this manager. A null argument
     * throws only after the old list has already been cleared.
     */
    public void setUpdatableApps(List<AppInfo> apps) {
        appInfos.clear();
        appInfos.addAll(apps);
    }

    public List<AppInfo> getUpdatableApps() {
        // Returns the live list, so a later load or set changes what earlier callers hold.
        return appInfos;
    }

    /**
     * Every callback from here to onLoadingChanged is empty, so local list and visibility events
     * change no state in this manager.
     */
    @Override
    public void onListLoaded(List<GenericList<LocalApkInfo>> list) {
    }

    @Override
    public void onListUpdated(List<GenericList<LocalApkInfo>> list) {
    }

    @Override
    public void onItemsChanged(List<LocalApkInfo> list) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    /**
     * Called from the notify methods on whichever thread triggers them, outside any lock.
     * onIdsStateChanged receives -1 as the error code unless a code was passed to
     * notifyIdsWithCode.
     */
    public interface ProgressListener {
        void onProgress(long id, long downloaded, long total);

        void onInfoChanged(DownloadInfo info);

        void onIdsChanged(long[] ids);

        void onIdsStateChanged(long[] ids, int state, int errorCode);
    }

    /**
     * count is the size of addedIds at the time of the call. Every call site shown passes a null
     * task and true.
     */
    public interface StateListener {
        void onStateChanged(int count, DownloadInfo info, boolean changed);
    }

    /**
     * onRemovedWithFlag is reached through notifyTaskUpdated, and all three methods are called
     * while the task list lock is held.
     */
    public interface TaskListener {
        void onTaskStarted(long id);

        void onTaskStopped(long id);

        void onRemovedWithFlag(long id, boolean accepted);
    }

    /**
     * onDeleted is reached through notifyItemChanged, which holds both the manager's monitor and
     * the delete-list lock.
     */
    public interface DeleteListener {
        void onDeleted(long id);
    }

}
