/*
 * Runs one segmented HTTP download. It first takes a process-wide lock keyed by the DownloadInfo's
 * getFileSize() value. It can then probe the remote file for its size, content type and a 256-byte
 * tail checksum. The bytes still missing are split into segments that DownloadThread workers fetch
 * in parallel. Segment records (DownloadThreadInfo) are kept both in the threadInfos list and in
 * DownloadThreadDao, so a later start resumes unfinished segments from the database. Workers
 * report through the onThread callbacks, and the last one to settle reports the outcome to the
 * DownloadListener2 and releases the lock.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import com.priravan.market.control.DownloadManager;

public class DownloadThread2 extends AsyncLoadState {

    /**
     * Receives start, progress (onPause), completion, error and removal callbacks; startDownload
     * calls onStart without a null check, so it must be set before the download starts.
     */
    private DownloadListener2 listener;

    /**
     * Computed once in the constructor by checkSkipRedirect; when true, verifyRemoteFile always
     * probes the server and asks for a new download address if the reported length differs from
     * the stored size.
     */
    private boolean skipRedirectCheck;

    /**
     * All segment records for this download, finished ones included; code that reads or changes
     * segment priorities synchronizes on this list.
     */
    private List<DownloadThreadInfo> threadInfos = new ArrayList(5);

    /**
     * Shared by all instances: the number of workers to subtract from the default, computed once
     * from device memory by calcThreadLimit on the first startDownload; -1 means not yet computed.
     */
    private static int maxThreadsLimit = -1;
    private boolean isSilent = false;


    private Context context;

    private DownloadInfo downloadInfo;

    private boolean isFinished = false;
    /**
     * Worker cap set by calcMaxThreads in startDownload, and forced to 1 for remainders of 512 KiB
     * or less.
     */
    private int maxThreadCount = 0;

    /**
     * Counted up in startWorker and down in the failed, stopped, canceled and completed callbacks;
     * compared with maxThreadCount to decide between starting a segment and queueing it.
     */
    private volatile int runningThreadCount = 0;

    /**
     * Segments waiting for a free worker; assignHelperThread takes from it before it considers
     * splitting a running segment.
     */
    private LinkedBlockingQueue<DownloadThreadInfo> pendingThreads = new LinkedBlockingQueue();

    /**
     * Set when a forced failure happens while other segments still run; onThreadCanceled then
     * reports onError instead of a pause.
     */
    private boolean isErrored = false;

    /**
     * Set when a stop happens while other segments still run; onThreadCanceled then reports
     * onPause followed by onDelete.
     */
    private boolean isStopped = false;

    /**
     * Only read when the error record is built; increaseRestartCount is its only writer in this
     * class.
     */
    private volatile int restartCount = 0;
    private SpeedCounter speedCounter = new SpeedCounter();

    /**
     * Addresses recorded through addUsedUrl and queried through isUrlUsed, both synchronized on
     * this instance.
     */
    private LinkedList<String> usedUrls = new LinkedList();

    /**
     * Exposed to workers through acquireLock and releaseLock; nothing in this class takes it
     * itself.
     */
    private ReentrantLock lock = new ReentrantLock();

    private boolean isMobileAllowed = true;

    /**
     * True for download mode 6 or 7, outer downloads, weight 1, or silent scanning downloads whose
     * host fails isHostAllowed; reported by isSpecialNetwork.
     */
    private boolean needsSpecialNetwork = false;

    /**
     * Passed to every worker; verifyRemoteFile clears it for outer downloads that need no probe.
     */
    private boolean allowMultiThread = true;

    /**
     * Time of the last persisted progress write; isProgressDue lets the next write through only
     * after 1600 ms or at completion.
     */
    private volatile long lastProgressTime;

    private UrlRotator urlRotator;

    /**
     * AsyncLoadState hooks: runTask runs the whole download through runDownload, and onResult
     * forwards to the empty onPostExecute.
     */
    @Override
    protected void onResult(Object result) {
        onPostExecute((Void) result);
    }

    @Override
    protected Object runTask() {
        return this.runDownload();
    }

    /**
     * Rewrites a download address onto one of the configured download domains, keeping one
     * rotation position per calling thread so parallel workers cycle independently.
     */
    static class UrlRotator {
        ThreadLocal<Integer> rotationIndex = new ThreadLocal();
        String[] hosts;

        UrlRotator(Context context) {
            hosts = AppPrefs.getInstance(context).getDownloadDomains();
        }

        /**
         * Each entry replaces the scheme and host of the address. The per-thread index starts at
         * -1, advances by one and wraps to 0 once it reaches the last entry, so with three hosts
         * successive calls on one thread use hosts[0], hosts[1], hosts[2], hosts[0]. With no
         * configured hosts the address comes back unchanged.
         */
        String nextUrl(String url) {
            if (hosts == null) {
                return url;
            }
            if (rotationIndex.get() == null) {
                rotationIndex.set(-1);
            }
            if (rotationIndex.get().intValue() >= -1 + hosts.length) {
                rotationIndex.set(0);
                return replaceHost(url, hosts[rotationIndex.get().intValue()]);
            }
            rotationIndex.set(1 + rotationIndex.get().intValue());
            return replaceHost(url, hosts[rotationIndex.get().intValue()]);
        }

        String getHttpsUrl(String url) {
            String[] arrayOfString = this.hosts;
            if (arrayOfString == null) {
                return "";
            }
            int i = arrayOfString.length;
            String httpsHost = null;
            for (int j = 0; j < i; j++) {
                if ((arrayOfString[j] != null) && (arrayOfString[j].startsWith("https://"))) {
                    httpsHost = arrayOfString[j];
                    break;
                }
            }
            if (httpsHost != null) {
                return replaceHost(url, httpsHost);
            }
            return "";
        }


        private String replaceHost(String url, String host) {
            if ((StringUtils.isEmpty(url)) || (StringUtils.isEmpty(host)))
                return url;
            if (host.indexOf('.') < 0) {
                return url;
            }
            int i = 3 + url.indexOf("://");
            int j = url.indexOf('/', i);
            if ((i < 0) || (j < 0))
                return url;
            return host + url.substring(j);
        }
    }

    /**
     * Callbacks fired by this class; onPause also serves as the progress callback from
     * onThreadProgress, and a stop reports onPause followed by onDelete.
     */
    public static abstract interface DownloadListener2 {
        public abstract void onStart(DownloadInfo downloadInfo);

        public abstract void onPause(DownloadInfo downloadInfo);

        public abstract void onDelete(DownloadInfo downloadInfo);

        public abstract void onComplete(DownloadInfo downloadInfo);

        public abstract void onError(DownloadInfo downloadInfo);
    }

    /**
     * Unchecked exception that carries a numeric code alongside its message.
     */
    static class DownloadException extends RuntimeException {
        int code;

        DownloadException(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Lazily opens one RandomAccessFile in read-write mode, creating the file if it is absent; it
     * stays open until close.
     */
    static class DownloadFileWriter {
        private RandomAccessFile file = null;

        /**
         * Errors while opening are only logged inside openFile, so a failed open shows up here as
         * a bare IOException; later calls reuse the open file and just seek.
         */
        void openAndSeek(long position, String path)
                throws IOException {
            openFile(path);
            if (file != null) {
                file.seek(position);
                return;
            }
            throw new IOException();
        }

        private RandomAccessFile openFile(String path) {
            if (file == null) {
                final File file = new File(path);
                try {
                    file.createNewFile();
                    this.file = new RandomAccessFile(file, "rw");
                } catch (IOException e) {
                    AppLog.logException(e);
                }
            }
            return this.file;
        }

        /**
         * Requires a prior successful openAndSeek; writes the first length bytes of the array at
         * the current position.
         */
        void write(byte[] bytes, int length)
                throws IOException {
            file.write(bytes, 0, length);
        }

        void close()
                throws IOException {
            if (file != null) {
                file.close();
                file = null;
            }
        }
    }

    /**
     * Adds up active time across start2/stop pairs and the bytes counted by addDownloadedBytes to
     * give an average rate.
     */
    static class SpeedCounter {
        static DecimalFormat decimalFormat = new DecimalFormat("#.##");
        long downloadedBytes = 0L;
        long elapsedTime = 0L;
        long endTime = 0L;
        boolean isRunning = false;
        double speed = 0.0D;
        long startTime = 0L;

        void start2() {
            startTime = System.currentTimeMillis();
            isRunning = true;
        }


        /**
         * A stop without a matching start2 discards all time and bytes gathered so far rather than
         * adding an interval measured from zero.
         */
        void stop() {
            if (isRunning) {
                endTime = System.currentTimeMillis();
                accumulateElapsed();
                isRunning = false;
                return;
            }
            AppLog.log("Did not call start, reset times!");
            reset();
        }

        void reset() {
            isRunning = false;
            elapsedTime = 0L;
            endTime = 0L;
            startTime = 0L;
            downloadedBytes = 0L;
        }

        /**
         * Gives kilobytes per second: 2,048,000 bytes over 4,000 ms gives 2000 / 4 = 500. Zero
         * time or zero bytes yields 0, so no division by zero occurs.
         */
        void computeSpeed() {
            if ((elapsedTime == 0L) || (downloadedBytes == 0L)) {
                speed = 0.0D;
                return;
            }
            speed = (downloadedBytes / 1024.0D / (elapsedTime / 1000.0D));
        }

        void accumulateElapsed() {
            elapsedTime += (endTime - startTime);
        }

        /**
         * Returns null when the rate is 0, otherwise the rate with at most two decimals, such as
         * "500 kb/s" or "12.35 kb/s".
         */
        String getSpeedText() {
            computeSpeed();
            if (speed == 0.0D) {
                return null;
            }
            return decimalFormat.format(speed) + " kb/s";
        }

        private SpeedCounter() {
        }
    }

    public DownloadThread2(Context context, DownloadInfo downloadInfo) {
        this(context, downloadInfo, false);
    }

    /**
     * The special-network and redirect flags are fixed here from the DownloadInfo as it is at
     * construction; later changes to it do not update them.
     */
    public DownloadThread2(Context context, DownloadInfo downloadInfo,
                           boolean silent) {
        this.allowMultiThread = true;
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.isSilent = silent;
        this.urlRotator = new UrlRotator(context);
        this.skipRedirectCheck = checkSkipRedirect();
        this.isMobileAllowed = AppPrefs.getInstance(this.context).isOswchsBit6();
        this.needsSpecialNetwork = (isThirdPartType()) || (downloadInfo.isOuterDownload())
                || (downloadInfo.getWeight() == 1)
                || (downloadInfo.isScanning() && isSilent && !isHostAllowed(downloadInfo.getEffectiveUrl()));
        AppLog.log("Download thread " + this + " created, appId="
                + downloadInfo.getFileSize() + ", isSilent=" + silent);
    }

    @Override
    public String toString() {
        return this.getClass().getName() + '@' + Integer.toHexString(hashCode())
                + (this.downloadInfo != null ? ",appId=" + downloadInfo.getFileSize()
                : "");
    }

    /**
     * The id used for locking, the thread table's aid column and the log lines is the
     * DownloadInfo's getFileSize() value.
     */
    public long getAppId() {
        return downloadInfo.getFileSize();
    }

    boolean isThirdPartType() {
        return downloadInfo.getDownloadMode() == 6 || downloadInfo.getDownloadMode() == 7;
    }

    boolean isSpecialNetwork() {
        return this.needsSpecialNetwork;
    }

    boolean checkSkipRedirect() {
        return downloadInfo.isOuterDownload() && downloadInfo.isLengthCheckEnabled() || (downloadInfo.isScanning() && this.isSilent && !isHostAllowed(downloadInfo.getEffectiveUrl()));
    }

    boolean isMobileAllowed() {
        return this.isMobileAllowed;
    }

    /**
     * Target length of the local file: the delta size in delta mode, otherwise the full package
     * size; startDownload subtracts the bytes already present from it.
     */
    long getTotalSize() {
        if (downloadInfo.isDeltaMode()) {
            return this.downloadInfo.getDeltaSize();
        }
        return this.downloadInfo.getApkSize();
    }

    /**
     * Silent downloads use one worker. Others start at 5, or at 3 on a WAP network, minus
     * maxThreadsLimit, with a floor of 1. When getMemorySize returns 600 the limit is 2, so 5 - 2
     * = 3 workers; on WAP with a limit of 4, 3 - 4 falls below 1 and gives 1. startDownload sets
     * maxThreadsLimit before calling this.
     */
    private int calcMaxThreads() {
        if (this.isSilent) {
            return 1;
        }
        int i = 5;
        if (isWapNetwork(NetworkMonitor.getInstance(this.context).getCurrentNetwork())) {
            i = 3;
        }
        boolean limitReached = i - maxThreadsLimit < 1;
        if (limitReached) {
            i = 1;
        } else {
            i -= maxThreadsLimit;
        }
        return i;
    }

    /**
     * More memory means fewer workers removed: above 1024 none, above 512 two, above 256 three,
     * otherwise four.
     */
    private static int calcThreadLimit() {
        int i = StorageUtil.getMemorySize();
        if (i > 1024) {
            return 0;
        }
        if (i > 512) {
            return 2;
        }
        if (i > 256) {
            return 3;
        }
        return 4;
    }

    public void setListener(DownloadListener2 downloadListener2) {
        this.listener = downloadListener2;
    }

    /**
     * For a type other than WIFI, OTHER and NONE whose title is empty, the current network is
     * queried again before the check against the three WAP types; a null item counts as not WAP.
     */
    private boolean isWapNetwork(LabelItem labelItem) {
        if (labelItem == null) {
            return false;
        }
        if ((labelItem.getType() != NetworkMonitor.NetType.WIFI)
                && (labelItem.getType() != NetworkMonitor.NetType.OTHER)
                && (labelItem.getType() != NetworkMonitor.NetType.NONE)
                && ((labelItem.getTitle() == null) || (labelItem.getTitle().equals(""))))
            labelItem = NetworkMonitor.getInstance(this.context).getCurrentNetwork();

        return labelItem != null
                && ((labelItem.getType() == NetworkMonitor.NetType.CMWAP)
                || (labelItem.getType() == NetworkMonitor.NetType.CTWAP)
                || (labelItem.getType() == NetworkMonitor.NetType.UNIWAP));
    }


    public static String appendNetParams(String url,
                                         Context context) {
        NetworkMonitor.NetType netType = NetworkMonitor.getInstance(context).getNetType();
        String nettypeEncoded = netType.name();
        if (!StringUtils.isEmpty(nettypeEncoded)) {
            try {
                nettypeEncoded = URLEncoder.encode(nettypeEncoded, "UTF-8");
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                AppLog.logException(unsupportedEncodingException);
                // Falls back to the deprecated encoder that uses the platform default charset if
                // UTF-8 is reported as unsupported.
                nettypeEncoded = URLEncoder.encode(nettypeEncoded);
            }
            char c = '&';
            if (url.indexOf(63) == -1) {
                c = '?';
            }
            url = url + c + "vcode=" + 6680 + "&" + "nettype" + "=" + nettypeEncoded + "&" + "wap" + "="
                    + NetworkMonitor.getInstance(context).getWapParam();
            url = url.replace(" ", "");
        }
        return url;
    }


    /**
     * Process-wide map from download id to the instance that holds it. It is guarded by
     * synchronizing on the map itself and keeps two instances from running the same download at
     * once.
     */
    private static LongSparseArray<DownloadThread2> lockedDownloads = new LongSparseArray<DownloadThread2>(5);

    /**
     * Polls up to 1000 times with a 40 ms sleep, so it gives up after roughly 40 seconds of
     * waiting for another instance to release the id. On success it records this instance as owner
     * and sets the task status to PENDING. An interrupt is only logged, and the loop goes on.
     */
    private boolean lockDownloadId(long aId) {
        int i = 0;
        while (i < 1000) {
            synchronized (lockedDownloads) {
                if (!synchronizedLockedDownloads(aId)) {
                    AppLog.log("Put lock aid " + downloadInfo.getFileSize() + " " + this);
                    lockedDownloads.put(aId, DownloadThread2.this);
                    status = TaskStatus.PENDING;
                    return true;
                }
            }
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
                AppLog.logException(e);
            }
            i++;
        }
        return false;
    }

    /**
     * Linear scan of the keys; callers already holding the map's monitor can re-enter it.
     */
    private boolean synchronizedLockedDownloads(long aId) {
        synchronized (lockedDownloads) {
            int i = 0;
            while (i < lockedDownloads.size()) {
                if (lockedDownloads.keyAt(i) == aId) {
                    return true;
                }
                i++;
            }
            return false;
        }
    }


    /**
     * Only the owning instance removes the entry, so a late call from another instance cannot free
     * a lock it does not hold. Either way, this task itself is then cancelled through the base
     * class cancel.
     */
    private void unlockDownloadId(long aId) {
        synchronized (lockedDownloads) {
            DownloadThread2 dt = lockedDownloads.get(aId);
            if (dt == DownloadThread2.this) {
                lockedDownloads.remove(aId);
            }
            else {
                if (dt != null) {
                    AppLog.log("Ignored unlockDownloadId ! diff obj " + dt + ", me " + this + " " + downloadInfo.getFileSize());
                }
            }
        }
        synchronized (this) {
            DownloadThread2.super.cancel();
        }
    }


    public void unlockDownload() {
        unlockDownloadId(this.downloadInfo.getFileSize());
    }

    /**
     * Runs on the caller's thread at background priority. After taking the id lock it either
     * finishes at once because nothing remains, resumes segment rows from the database, or creates
     * fresh segments and starts workers. On the multi-segment path it returns while still holding
     * the lock, which the last worker callback releases.
     */
    public void startDownload() {
        if ((this.downloadInfo == null) || (this.context == null))
            return;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (!lockDownloadId(getAppId())) {
            AppLog.log("Locked timeout,returned! " + this);
            return;
        }
        // Download states 2 and 5 end the attempt at once and release the lock without any
        // callback.
        if (this.downloadInfo.getDownloadState() == 2
                || this.downloadInfo.getDownloadState() == 5) {
            AppLog.log("Download state is waiting or downloaded,returned! " + this + ", state " + this.downloadInfo.getDownloadState());
            unlockDownloadId(getAppId());
            return;
        }
        // Computed once per process, because the field is static.
        if (maxThreadsLimit == -1) {
            maxThreadsLimit = calcThreadLimit();
        }
        this.speedCounter.reset();
        this.downloadInfo.setDownloadState(1);
        this.listener.onStart(this.downloadInfo);
        this.maxThreadCount = calcMaxThreads();
        AppLog.log("mMaxThreadCnt " + this.maxThreadCount);

        // On a false result verifyRemoteFile has already reported onError and released the lock.
        if (!verifyRemoteFile()) {
            return;
        }
        // bytes is what remains to fetch: the target length minus the bytes already downloaded.
        // Zero means done, a positive value means work remains, and a negative value means the
        // local count passed the target, which is reported as an error.
        long appSize = downloadInfo.getAppSize();
        long totalSize = getTotalSize();
        long bytes = totalSize - appSize;
        if (bytes == 0L) {
            if (this.listener != null) {
                if (!shouldCancel()) {
                    listener.onComplete(downloadInfo);
                } else {
                    AppLog.log(android.os.Process.myTid() + " completed but canceled");
                }
            }
            AppLog.log("Had downloaded when start download, DownloadInfo  " + downloadInfo.getFileSize() + "/" + downloadInfo.getAppSize() + "/" + downloadInfo.getDownloadState() + "/"
                    + downloadInfo.getApkSize() + "/" + downloadInfo.getDeltaSize());
            unlockDownloadId(getAppId());
            return;
        }
        if (bytes > 0L) {
            // Existing rows for this id come from an earlier, interrupted attempt; they are
            // resumed instead of splitting the range again.
            List<DownloadThreadInfo> downloadThreadInfos =
                    DownloadThreadDao.getInstance(context).findWhere("aid=" + this.downloadInfo.getFileSize(), null, null, null);
            if ((downloadThreadInfos != null) && (downloadThreadInfos.size() != 0)) {
                boolean hasUnfinished = false;
                for (DownloadThreadInfo downloadThreadInfo : downloadThreadInfos) {
                    AppLog.log("find exist threadinfo " + downloadThreadInfo);
                    threadInfos.add(downloadThreadInfo);
                    // Rows with priority 5 stay in threadInfos only so that their bytes count
                    // toward progress; they are not restarted.
                    if (downloadThreadInfo.getPriority() == 5) {
                        continue;
                    }
                    if (this.maxThreadCount <= this.runningThreadCount) {
                        this.pendingThreads.offer(downloadThreadInfo);
                        AppLog.log(downloadThreadInfo + " over maxthreadcount, add to Queue!");
                    } else {
                        downloadThreadInfo.setPriority(1);
                        startWorker(downloadThreadInfo);
                    }
                    hasUnfinished = true;
                }
                // Every stored row had priority 5 although bytes remain, so the rows are deleted
                // and the whole start runs again from scratch; the recursive call takes the lock
                // again, since it was released just before.
                if (!hasUnfinished) {
                    //数据库中的分段都已完成，删除后重新开始下载
                    DownloadThreadDao.getInstance(this.context).deleteByAid(this.downloadInfo.getFileSize());
                    threadInfos.clear();
                    unlockDownloadId(this.downloadInfo.getFileSize());
                    startDownload();
                } else {
                    // Progress is recomputed from the resumed rows so listeners see the real
                    // downloaded size.
                    updateDownloadedSize();

                    if (this.maxThreadCount > this.runningThreadCount) {
                        //有缺失的可以启动帮助进行下载
                        AppLog.log("Do not reach maxthreadcount, start to help others!");
                        // Spare worker slots are offered to assignHelperThread, which takes a
                        // queued segment or splits a large running one.
                        for (int k = 0; k < this.maxThreadCount - this.runningThreadCount; k++) {
                            assignHelperThread(null);
                        }
                    }
                }
            } else {
                // A fresh start with bytes already on disk records them as one finished segment
                // 0..appSize-1 with priority 5, so progress sums include them and new segments
                // start at appSize.
                if (appSize > 0L) {
                    DownloadThreadInfo newDtInfo = new DownloadThreadInfo();
                    newDtInfo.setAid(this.downloadInfo.getFileSize());
                    newDtInfo.setTid(-1);
                    newDtInfo.setCurrentBytes(appSize);
                    newDtInfo.setRangeFrom(0L);
                    newDtInfo.setRangeTo(appSize - 1L);
                    newDtInfo.setThreadSize(appSize);
                    newDtInfo.setPriority(5);
                    DownloadThreadDao.getInstance(context).insert(newDtInfo);
                    threadInfos.add(newDtInfo);
                }
                int i = 0;
                // Above 512 KiB the remainder is divided among the workers; smaller remainders go
                // to a single worker as one range.
                if (bytes > 524288L) {
                    bytes /= maxThreadCount;
                } else {
                    maxThreadCount = 1;

                }
                // Each segment spans bytes+1 positions, and the last one is clamped to the final
                // byte. With appSize 0, a total of 3,000,000 and 3 workers, bytes is 1,000,000 and
                // the ranges are 0-1,000,000, 1,000,001-2,000,001 and 2,000,002-2,999,999, which
                // add up to 3,000,000.
                for (; i < maxThreadCount; i++) {
                    DownloadThreadInfo newDtInfo = new DownloadThreadInfo();
                    newDtInfo.setAid(downloadInfo.getFileSize());
                    newDtInfo.setTid(i);
                    newDtInfo.setCurrentBytes(0L);
                    newDtInfo.setRangeFrom(appSize + i * (bytes + 1L));
                    newDtInfo.setRangeTo(Math.min(getTotalSize() - 1L, newDtInfo.getRangeFrom() + bytes));
                    newDtInfo.setThreadSize(newDtInfo.getRangeTo() - newDtInfo.getRangeFrom() + 1L);
                    // Each row stores getFileUrl() as its file path and is persisted before its
                    // worker starts, so an interruption can resume it.
                    newDtInfo.setFilePath(this.downloadInfo.getFileUrl());
                    DownloadThreadDao.getInstance(context).insert(newDtInfo);
                    threadInfos.add(newDtInfo);
                    startWorker(newDtInfo);
                }
            }
            AppLog.log("start download id  " + downloadInfo.getFileSize() + "/" + downloadInfo.getPackageName() + "/" + downloadInfo.getAppSize() + "/" + downloadInfo.getDownloadState() + "/" +
                    downloadInfo.getApkSize() + "/" + downloadInfo.getDeltaSize());
            return;
        } else {
            // Negative remainder: the error text records both sizes, the length on disk and the
            // free storage before onError, and the lock is released after this branch.
            String downloadUrl = this.downloadInfo.getDownloadUrl();
            this.downloadInfo.setThreadCount(3);

            this.downloadInfo.addErrorInfo("The download bytes is incorrect when start download! CurrentBytes:"
                    + this.downloadInfo.getAppSize() + "\tTotalbytes:" + getTotalSize()
                    + ", Dir:" + downloadUrl + ", Len:" + FileUtil.getFileLength(downloadUrl) + ", SDSpace:"
                    + StorageDirs.getSdcardFreeSpace() + ", CacheSpace:" + StorageDirs.getCacheAvailableSpace(this.context), NetworkMonitor.getInstance(this.context).getCurrentNetwork());

            this.listener.onError(this.downloadInfo);

        }
        unlockDownloadId(getAppId());
    }

    /**
     * Decides whether the server must be probed: when mode 6 or 7 or weight 1 lacks a known size,
     * when skipRedirectCheck is set, or for outer downloads with the 256-byte check. Otherwise it
     * returns true, and for outer downloads it turns off multi-threading. Before every false
     * return it has already reported onError and released the lock.
     */
    private boolean verifyRemoteFile() {
        boolean check256 = downloadInfo.isCheck256();
        if (((isThirdPartType() || downloadInfo.getWeight() == 1) && downloadInfo.getApkSize() == 0L)
                || skipRedirectCheck || (downloadInfo.isOuterDownload() && check256)) {
            String url;
            RetryHttpClient retryHttpClient = null;
            HttpGet httpGet = null;
            InputStream inputStream = null;
            try {
                // Modes 6 and 7 first send a ThirdPartDownloadRequest; a server error ends the
                // attempt here, and a 200 reply updates the URL map from the old file address.
                if (isThirdPartType()) {
                    String fileUrl = downloadInfo.getFileUrl();
                    ThirdPartDownloadRequest thirdPartDownloadRequest = new ThirdPartDownloadRequest(context);
                    thirdPartDownloadRequest.setStatPath(StatsReporter.getPath());
                    int ret = thirdPartDownloadRequest.setParams(new Object[]{this.downloadInfo}).setResult(this.downloadInfo).send();
                    if (ProtocolRequest.isServerError(ret)) {
                        downloadInfo.addErrorInfo("PostThirdPartDownloadProtocol ret error ! code  " + ret, NetworkMonitor.getInstance(context).getCurrentNetwork());
                        listener.onError(downloadInfo);
                        unlockDownloadId(getAppId());
                        return false;
                    }
                    if (ret == 200) {
                        DownloadManager.getInstance(context).updateApkUrlFromUrlMap(fileUrl, downloadInfo);
                    }
                }
                // If the size became known and no check is needed, no probe request is sent.
                if ((downloadInfo.getApkSize() != 0L) && !skipRedirectCheck && !check256) {
                    return true;
                }
                url = downloadInfo.getEffectiveUrl();
                if (url.startsWith("https://")) {
                    retryHttpClient = RetryHttpClient.createSslClient(context);
                } else {
                    retryHttpClient = RetryHttpClient.createClient(context);
                }
                httpGet = new HttpGet();
                // "bytes=-256" is an HTTP suffix range asking for the last 256 bytes, whose MD5 is
                // compared with getHead256Md5 below; a server that honours the range answers 206,
                // so 206 is accepted as well as 200.
                if (check256) {
                    httpGet.addHeader("Range", "bytes=-256");
                }
                if (AppPrefs.getInstance(context).isOswchsBit15()) {
                    httpGet.addHeader("User-Agent", LoginRequest.getUserAgent());
                } else {
                    httpGet.addHeader("User-Agent", "AnZhi");
                }
                BasicHttpContext basicHttpContext = new BasicHttpContext();
                httpGet.setURI(URI.create(url));

                // basicHttpContext collects the final host and request during execution, so
                // getRequestUrl can read the address reached after redirects.
                HttpResponse httpResponse = retryHttpClient.execute(httpGet, basicHttpContext);
                // The code stays -1 when the response, its status line or its entity is missing,
                // which then fails the 200/206 test.
                int ResponseCode = -1;
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpResponse != null && httpResponse.getStatusLine() != null && httpEntity != null) {
                    ResponseCode = httpResponse.getStatusLine().getStatusCode();
                }
                AppLog.log(downloadInfo.getPackageName() + " request url info " + this.downloadInfo.getEffectiveUrl() + "," + "isCheck256" + " " + check256 + "," + "ResponseCode" + "  " + ResponseCode);
                if (ResponseCode != 200 && ResponseCode != 206) {
                    this.downloadInfo.addErrorInfo("Get contentlength error code  " + ResponseCode, NetworkMonitor.getInstance(this.context).getCurrentNetwork());
                    this.listener.onError(this.downloadInfo);
                    unlockDownloadId(getAppId());
                    return false;
                }
                inputStream = httpEntity.getContent();
                long contentLength;
                boolean reqUrl;

                // Without the tail check the size comes from Content-Length; with it,
                // Content-Range is used, because Content-Length would only count the 256 bytes
                // returned.
                if (!check256) {
                    contentLength = FormatUtils.getContentLength(httpResponse.getFirstHeader("Content-Length"));
                    reqUrl = false;
                } else {
                    contentLength = FormatUtils.getContentRangeLength(httpResponse.getFirstHeader("Content-Range"));
                    String headMd5 = computeHeadMd5(inputStream);
                    // A missing or different digest does not fail the attempt; it sets reqUrl,
                    // which under skipRedirectCheck leads to a request for a new download address.
                    if (headMd5 != null && headMd5.equals(this.downloadInfo.getHead256Md5())) {
                        reqUrl = false;
                    } else {
                        this.downloadInfo.addErrorInfo("Check256md5 failed curMd5 " + headMd5, NetworkMonitor.getInstance(this.context).getCurrentNetwork());
                        reqUrl = true;
                    }
                    AppLog.log(downloadInfo.getPackageName() + (reqUrl ? " 256Md5 unmached ! server " + this.downloadInfo.getHead256Md5() + ", now  md5 " : " mached 256Md5Str ") + headMd5 + "," + "ContentRangeLength" + " " + contentLength);
                }
                String contentType = FormatUtils.getHeaderValue(httpResponse.getFirstHeader("Content-Type"));
                AppLog.log("outer app content lenght:" + contentLength + ", contenttype " + contentType);
                // A content type that does not start with "application/" is fatal for modes 6 and
                // 7; for other downloads it only marks the address for a new request.
                if ((StringUtils.isEmpty(contentType)) || (!contentType.startsWith("application/")))
                    if (isThirdPartType()) {

                        this.downloadInfo.setThreadCount(13);
                        this.downloadInfo.addErrorInfo("Get contenttype error ! contenttype " + contentType,
                                NetworkMonitor.getInstance(this.context).getCurrentNetwork());
                        this.listener.onError(this.downloadInfo);
                        unlockDownloadId(getAppId());
                        return false;
                    } else {
                        reqUrl = true;
                    }
                // A length of zero or less is fatal for modes 6 and 7, and every response header
                // plus the server IP is attached to the error; other downloads again only set
                // reqUrl.
                if (contentLength <= 0L) {
                    if (isThirdPartType()) {
                        this.downloadInfo.addErrorInfo("Get contentlength error ! length " + contentLength + ", type " + contentType, NetworkMonitor
                                .getInstance(this.context).getCurrentNetwork());
                        Header[] arrayOfHeader = httpResponse.getAllHeaders();
                        if (arrayOfHeader != null) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (Header header : arrayOfHeader) {
                                if (header != null) {
                                    stringBuilder.append(header);
                                    stringBuilder.append(":");
                                    stringBuilder.append(header.getValue());
                                    stringBuilder.append(";");
                                }
                            }
                            InetAddress inetAddress = AddressUtil.getRemoteAddress(httpResponse.getEntity());
                            String serverIp = null;
                            if (inetAddress != null) {
                                serverIp = inetAddress.getHostAddress();
                            }
                            this.downloadInfo.addHeaderInfo(ResponseCode, url, stringBuilder.toString(), serverIp);
                        }
                        this.listener.onError(this.downloadInfo);
                        unlockDownloadId(getAppId());
                        return false;
                    } else
                        reqUrl = true;
                }

                AppLog.log("fileType() " + this.downloadInfo.getDownloadMode() + " " + "isKipRedCkLength" + " " + this.skipRedirectCheck + ", length " + contentLength + ",appSize " + this.downloadInfo.getApkSize() + ",reqUrl " + reqUrl);

                // Under skipRedirectCheck, a length that differs from the stored size, or a set
                // reqUrl, clears the cached addresses and asks the download protocol for a fresh
                // one. A 200 reply persists the new info and succeeds; any other code reports
                // onError. Without skipRedirectCheck, reqUrl has no further effect.
                if ((this.skipRedirectCheck) && ((contentLength != this.downloadInfo.getApkSize()) || (reqUrl))) {
                    String oldurl = this.downloadInfo.getRealUrl();
                    this.downloadInfo.setRealUrl("");
                    this.downloadInfo.setRedirectUrl("");
                    this.downloadInfo.setUrlChecked(false);
                    // The update flag follows AppManager's isInstalledVersion for the package and
                    // its target version code.
                    int isUpdatingInstalled = AppManager.getInstance(this.context).isInstalledVersion(this.downloadInfo.getPackageName(), this.downloadInfo.getTargetVersionCode()) ? 1 : 0;
                    this.downloadInfo.setUpdate(isUpdatingInstalled != 0);
                    DownloadRequestProtocol downloadRequestProtocol = new DownloadRequestProtocol(this.context, this.downloadInfo.getRequestSource(), isSilent, false);
                    downloadRequestProtocol.setStatPath(this.downloadInfo.getStatPath());
                    InstalledAppInfo installedAppInfo = null;
                    // Installed-app details are sent only when isDeltaBlacklisted is true for this
                    // id.
                    if (AppPrefs.getInstance(this.context).isDeltaBlacklisted(this.downloadInfo.getFileSize())) {
                        installedAppInfo = AppManager.getInstance(this.context).getInstalledApp(this.downloadInfo.getPackageName());
                    }
                    int pro = downloadRequestProtocol.setParams(this.downloadInfo, Integer.valueOf(isUpdatingInstalled), installedAppInfo, Integer.valueOf(this.downloadInfo.getFromType()),
                            Boolean.valueOf(this.downloadInfo.isUpdateRequest()), Integer.valueOf(this.downloadInfo.getChannel()), Integer.valueOf(this.downloadInfo.getDownloadMode()), Integer.valueOf(this.downloadInfo.getSourceType()), Integer.valueOf(this.downloadInfo.getPageId()), Integer.valueOf(this.downloadInfo.isAutoInstall() ? 1 : 0), Integer.valueOf(this.downloadInfo.getPosition()), Integer.valueOf(this.downloadInfo.getRetryCount() > 0 ? 1 : 0), Long.valueOf(this.downloadInfo.getRequestTime()), this.downloadInfo.getExtraParam(), this.downloadInfo.getReportTag(), Boolean.valueOf(true)).setResult(this.downloadInfo).send();
                    if (pro == 200) {
                        this.downloadInfo.addErrorInfo(" contentlength matched by reqdownload protocol ! length " + contentLength + ", appsize " + this.downloadInfo.getApkSize() + ", realurl " + oldurl, NetworkMonitor.getInstance(this.context).getCurrentNetwork());
                        DownloadDao2.getInstance(this.context).updateMultipart(this.downloadInfo);
                        return true;
                    }
                    this.downloadInfo.setThreadCount(3);
                    this.downloadInfo.addErrorInfo(" contentlength not match ! length " + contentLength + ", appsize " + this.downloadInfo.getApkSize() + ",reqdownload code " + pro + ", realurl " + oldurl, NetworkMonitor.getInstance(this.context).getCurrentNetwork());
                    this.listener.onError(this.downloadInfo);
                    unlockDownloadId(getAppId());
                    return false;
                }
                // A non-null result records the address actually reached; for modes 6 and 7 a
                // changed effective address is also written back to the URL map.
                String redirectUrl = getRequestUrl(basicHttpContext);
                if (redirectUrl != null) {
                    String oldurl = this.downloadInfo.getFileUrl();
                    this.downloadInfo.setRedirectUrl(redirectUrl);
                    if ((isThirdPartType()) && (!oldurl.equals(this.downloadInfo.getEffectiveUrl()))) {
                        DownloadManager.getInstance(context).updateApkUrlFromUrlMap(oldurl, downloadInfo);
                    }
                }

                // The probed length becomes the package size that getTotalSize and the segment
                // split use. It is persisted, and for modes 6 and 7 the file name taken from
                // Content-Disposition is stored with it.
                this.downloadInfo.setApkSize(contentLength);
                if (isThirdPartType()) {
                    this.downloadInfo.setFileName(FormatUtils.getFileName(httpResponse.getFirstHeader("Content-Disposition")));
                }
                DownloadDao2.getInstance(this.context).updateMultipart(this.downloadInfo);
                return true;
            } catch (Exception e) {
                AppLog.logException(e);
                this.downloadInfo.addErrorInfo("Get contentlength exception! " + e.getMessage(), NetworkMonitor.getInstance(this.context).getCurrentNetwork());
                this.listener.onError(this.downloadInfo);
                unlockDownloadId(getAppId());
                return false;
            } finally {
                if (inputStream != null)
                    try {
                        if (httpGet != null) {
                            httpGet.abort();
                        }
                        inputStream.close();
                    } catch (IOException closeException) {
                        AppLog.logException(closeException);
                    }
                if (retryHttpClient != null) {
                    retryHttpClient.getConnectionManager().closeExpiredConnections();
                }
            }
        } else if (downloadInfo.isOuterDownload()) {
            allowMultiThread = false;
        }
        return true;
    }

    // 调用方负责对 threadInfos 加锁
    private void updateDownloadedSize() {
        // Adds up getProgress over every segment, finished ones included, in an int and stores the
        // sum as the downloaded size.
        int sum = 0;
        for (DownloadThreadInfo threadInfo : threadInfos) {
            sum += threadInfo.getProgress();
        }
        downloadInfo.setAppSize(sum);
    }

    /**
     * Called for each chunk a worker writes; it feeds both the shared DownloadInfo counter and the
     * speed average.
     */
    void addDownloadedBytes(int aDelta) {
        downloadInfo.addDownloaded(aDelta);
        speedCounter.downloadedBytes += aDelta;
    }

    /**
     * Starts a new DownloadThread for the segment and counts it as running; the worker reports
     * back through the onThread callbacks of this instance.
     */
    private boolean startWorker(DownloadThreadInfo downloadThreadInfo) {
        new DownloadThread(DownloadThread2.this.context, downloadThreadInfo, DownloadThread2.this.downloadInfo, DownloadThread2.this, DownloadThread2.this.isSilent, DownloadThread2.this.allowMultiThread).start();
        increaseRunningCount();
        return true;
    }

    void increaseRestartCount() {
        restartCount++;
    }

    private void increaseRunningCount() {
        runningThreadCount++;
    }

    private void decreaseRunningCount() {
        runningThreadCount--;
    }


    /**
     * A set isFinished gives true at once. Otherwise a downloaded size that differs from the
     * target is an error only when weight is 0; it reports onError but leaves releasing the lock
     * to the caller. A weight other than 0 passes whatever the size.
     */
    private boolean isSizeValid() {
        String downloadPath = downloadInfo.getDownloadUrl();
        boolean blCorrect = false;
        if (this.isFinished) {
            return this.isFinished;
        } else if (downloadInfo.getAppSize() != this.getTotalSize() && downloadInfo.getWeight() == 0) {
            AppLog.log("the download bytes is incorrect! " + downloadInfo.getAppSize() + "/" + getTotalSize() + "/" + FileUtil.getFileLength(downloadPath));
            if (null != this.listener) {
                downloadInfo.setThreadCount(3);
                downloadInfo.addErrorInfo("OVERSIZE The download bytes is incorrect! CurrentBytes:" +
                        downloadInfo.getAppSize() +
                        "\tTotalbytes:" + getTotalSize() + ", Dir:" + downloadPath + ", Len:" +
                        FileUtil.getFileLength(downloadPath) + ", SDSpace:" +
                        StorageDirs.getSdcardFreeSpace() + ", CacheSpace:" + StorageDirs.getCacheAvailableSpace(context),
                        NetworkMonitor.getInstance(this.context).getCurrentNetwork());
                this.listener.onError(downloadInfo);
            }
            return blCorrect;
        } else {
            return true;
        }
    }

    /**
     * Decides whether a progress write is due. An empty getFileUrl always passes without
     * refreshing the size. Otherwise the size is recomputed: going past the target cancels the
     * download and reports through isSizeValid, while reaching the exact target, or 1600 ms since
     * the last write, lets the write through.
     */
    private boolean isProgressDue() {
        boolean due = true;
        if (StringUtils.isEmpty(this.downloadInfo.getFileUrl())) {
            return true;
        }
        synchronized (threadInfos) {
            updateDownloadedSize();
        }
        if (downloadInfo.getAppSize() > getTotalSize()) {
            cancel();
            if (!isSizeValid()) {
                unlockDownloadId(getAppId());
            }
            return false;
        }
        if ((downloadInfo.getAppSize() == getTotalSize()) || (
                System.currentTimeMillis() - this.lastProgressTime > 1600L)) {
            return due;
        }
        return false;
    }


    /**
     * Only a PENDING task runs, synchronously on the calling thread; a cancelled task gets the
     * onCancelled hook, and finished or running ones are refused with a log line.
     */
    @Override
    public boolean execute() {
        switch (status) {
            default:
                return false;
            case FINISHED:
                AppLog.log("Cannot execute task: the task has already been executed (a task can be executed only once)");
                return false;
            case CANCELLED:
                onCancelled();
                return false;
            case RUNNING:
                AppLog.log("Cannot execute task: the task is already running.");
                return false;
            case PENDING:
                this.status = AsyncLoadState.TaskStatus.RUNNING;
                runDownload();
                return true;
        }
    }

    protected Void runDownload() {
        startDownload();
        return null;
    }

    protected void onPostExecute(Void result) {
    }

    @Override
    protected void onCancelled() {
        onPostExecute(null);
    }


    /**
     * Matches when the first argument is a Long equal to this download's id.
     */
    @Override
    public boolean matchesAppId(Object... args) {
        return (args != null) && (args.length > 0) && ((args[0] instanceof Long)) && (((Long) args[0]).longValue() == this.downloadInfo.getFileSize());
    }

    /**
     * Marks the task cancelled under this instance's monitor, which shouldCancel also uses, then
     * frees the id lock; errors from unlocking are logged, not thrown.
     */
    @Override
    public void cancel() {
        synchronized (this) {
            DownloadThread2.super.cancel();
        }
        try {
            if (downloadInfo != null) {
                unlockDownloadId(downloadInfo.getFileSize());
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Besides an explicit cancel, a pending request in DownloadManager's getFutureDownloadTasks
     * list is handled here: the id is removed from that list and, unless the download state is 1,
     * the task becomes cancelled.
     */
    @Override
    public boolean shouldCancel() {
        synchronized (this) {
            if (status == AsyncLoadState.TaskStatus.CANCELLED) {
                AppLog.log(downloadInfo.getFileSize() + "shouldCancel mStatus " + this.status);
                return true;
            }

            List<Long> cancelDownloadIds = DownloadManager.getInstance(context).getFutureDownloadTasks();
            if (cancelDownloadIds.contains(downloadInfo.getFileSize())) {
                AppLog.log("tttt remove already canncel futureDownloadTasks:" + downloadInfo.getFileSize() + " " + this);
                cancelDownloadIds.remove(Long.valueOf(downloadInfo.getFileSize()));
                if (downloadInfo.getDownloadState() != 1) {
                    status = AsyncLoadState.TaskStatus.CANCELLED;
                    return true;
                }
            }
            return status == AsyncLoadState.TaskStatus.CANCELLED;
        }
    }

    /**
     * Starts the speed clock once per run; the check is repeated under the DownloadInfo monitor,
     * so two workers that arrive together start it only once.
     */
    public void startTiming() {
        if (this.speedCounter.isRunning) {
            return;
        }
        synchronized (this.downloadInfo) {
            if (!this.speedCounter.isRunning) {
                this.speedCounter.start2();
                this.downloadInfo.startSpeedTracking();
            }

        }
    }


    /**
     * Sets priority 1 under the list lock and writes only the thread state to the table.
     */
    public void pauseThread(DownloadThreadInfo downloadThreadInfo) {
        synchronized (threadInfos) {
            downloadThreadInfo.setPriority(1);
        }
        DownloadThreadDao.getInstance(this.context).updateThreadState(downloadThreadInfo);
    }

    /**
     * Called by workers as they make progress. The segment is marked priority 1, and when
     * isProgressDue allows, its fields are written and onPause reports progress. A write that
     * changes no row counts as a forced failure. If the download state has become 2, the whole
     * download is cancelled.
     */
    public void onThreadProgress(DownloadThreadInfo downloadThreadInfo) {
        downloadThreadInfo.setPriority(1);
        boolean progressDue = isProgressDue();
        if (progressDue) {
            int updatedRows = DownloadThreadDao.getInstance(this.context).updateThreadFields(downloadThreadInfo, false);
            if (updatedRows < 1) {
                AppLog.log(" thread table update process failed! " + downloadThreadInfo);
                this.downloadInfo.addErrorInfo("raise error from outer (delta updating and uninstalled older version)!", NetworkMonitor.getInstance(this.context).getCurrentNetwork());
                onThreadFailed(downloadThreadInfo, true);
                return;
            }
            this.lastProgressTime = System.currentTimeMillis();
            this.listener.onPause(this.downloadInfo);
        }
        int reqUpdate = downloadInfo.getDownloadState();
        if (reqUpdate == 2) {
            AppLog.log("download state is waiting,canceled! " + this);
            cancel();
            return;
        }
    }

    /**
     * Finds work for an idle or new worker. A queued segment is resumed as it is. Otherwise
     * segments with priority 4 or 0 are restarted or queued depending on free slots, and a
     * priority-1 segment is chosen by comparing remaining spans; if its span exceeds 512 KiB, its
     * upper half becomes a new helper segment. A passed-in worker is reused and run on the calling
     * thread; otherwise a new worker starts. Returns whether a helper started.
     */
    private boolean assignHelperThread(DownloadThread thread) {
        boolean bExit = false;
        DownloadThreadInfo tohelpThread = null;
        // Locks are taken in the order this instance, then threadInfos, and both are released
        // before any worker runs.
        synchronized (this) {
        synchronized (threadInfos) {
            DownloadThreadInfo threadInfo = pendingThreads.poll();
            boolean bHighPriority = false;
            long downloadRange = 0L;
            biggest2Download:
            {
                if (threadInfo == null) {
                    long biggestSize = 0L;
                    for (DownloadThreadInfo threadInfoItem : threadInfos) {
                        if (threadInfoItem.getPriority() == 1) {
                            AppLog.log(threadInfoItem + " require download " + (threadInfoItem.getRangeTo() - threadInfoItem.getRangeFrom()) + ", totoal " + threadInfoItem.getThreadSize());
                            if (biggestSize < threadInfoItem.getRangeTo() - threadInfoItem.getRangeFrom()) {
                                threadInfo = threadInfoItem;
                                biggestSize = threadInfoItem.getRangeTo() - threadInfoItem.getRangeFrom();
                            } else {
                                biggestSize = threadInfoItem.getRangeTo() - threadInfoItem.getRangeFrom();
                            }
                        } else {
                            if (!(threadInfoItem.getPriority() == 4 || threadInfoItem.getPriority() == 0)) {
                                continue;
                            }
                            if (maxThreadCount > this.runningThreadCount) {
                                threadInfoItem.setPriority(1);
                                startWorker(threadInfoItem);
                            } else
                                pendingThreads.offer(threadInfoItem);
                        }
                    }
                    break biggest2Download;
                }
                bHighPriority = true;
                AppLog.log("Get the threadinfo [" + threadInfo + "] from queue, start to download!");
            }
            // Segments offered to the queue by the scan above are picked up here.
            if (threadInfo == null) {
                threadInfo = pendingThreads.poll();
                if (threadInfo != null) {
                    AppLog.log("Get the failed threadinfo [" + threadInfo + "] from queue, start to download!");
                    bHighPriority = true;
                }
            } else {
                AppLog.log("Prepare help the downloading threadinfo [" + threadInfo + "] !");
            }
            if (threadInfo != null) {
                if (bHighPriority) {
                    tohelpThread = threadInfo;
                } else {
                    // Split example: rangeFrom 1,000,000 and rangeTo 3,000,000 give a span of
                    // 2,000,000, so the helper covers 2,000,000-3,000,000, which is 1,000,001
                    // bytes. Spans of 524,288 or less are not split.
                    downloadRange = threadInfo.getRangeTo() - threadInfo.getRangeFrom();
                    if ((threadInfo.getPriority() == 1) && (downloadRange > 524288L)) {
                        DownloadThreadInfo helpThreadInfo = new DownloadThreadInfo();
                        helpThreadInfo.setAid(downloadInfo.getFileSize());
                        helpThreadInfo.setTid(threadInfos.size());
                        helpThreadInfo.setCurrentBytes(0L);
                        helpThreadInfo.setRangeFrom(threadInfo.getRangeTo() - downloadRange / 2L);
                        helpThreadInfo.setRangeTo(threadInfo.getRangeTo());
                        helpThreadInfo.setThreadSize(helpThreadInfo.getRangeTo() - helpThreadInfo.getRangeFrom() + 1L);
                        helpThreadInfo.setPriority(1);
                        // The helper's row must be inserted before the helper is used; a failed
                        // insert leaves no helper.
                        long ret = DownloadThreadDao.getInstance(context).insert(helpThreadInfo);
                        if (ret > 0) {
                            threadInfos.add(helpThreadInfo);
                            tohelpThread = helpThreadInfo;
                            AppLog.log(" helpper threadinfo [" + helpThreadInfo + "] !");
                        } else
                            AppLog.log("Add help thread info failed!");
                    }
                }
                if (tohelpThread == null) {
                    AppLog.log("Do not reach help-thread-threshold(" + downloadRange + "), end!");
                } else if (!bHighPriority) {
                    // splitTask gets the byte just before the helper's start and the helper's
                    // size. On success the shortened segment is persisted; otherwise the helper is
                    // dropped and nothing starts.
                    boolean ret = threadInfo.splitTask(tohelpThread.getRangeFrom() - 1L, tohelpThread.getThreadSize());
                    if (ret)
                        DownloadThreadDao.getInstance(context).updateThreadFields(threadInfo, false);
                    else {
                        threadInfos.remove(tohelpThread);
                        tohelpThread = null;
                    }
                    AppLog.log(" tohelpThread [" + threadInfo + "] setRangeToChanged true!");
                }
            }
        }
        }
        if (tohelpThread != null) {
            AppLog.log("Start help-thread with threadinfo [" + tohelpThread + "]!");

            tohelpThread.setPriority(1);
            // Reusing the caller's worker leaves runningThreadCount unchanged, since that worker
            // is already counted.
            if (thread == null) {
                startWorker(tohelpThread);
            } else {
                thread.setProgress(tohelpThread);
                thread.run();
            }
            bExit = true;
        }
        return bExit;
    }

    /**
     * Marks the segment priority 5 and persists it. If segments are queued, the finishing worker
     * may take one and return early without lowering the running count. Otherwise the count drops,
     * and only when no segment is left at priority 1 does it check the size, record the speed,
     * fire onComplete unless cancelled, and release the lock.
     */
    public void onThreadCompleted(DownloadThreadInfo downloadThreadInfoParams, DownloadThread downloadThread) {

        synchronized (threadInfos) {

            downloadThreadInfoParams.setPriority(5);
            DownloadThreadDao.getInstance(context).updateThreadFields(downloadThreadInfoParams, true);
            AppLog.log(downloadThreadInfoParams.getTid() + " download Completed!");
        }
        if (pendingThreads.size() > 0 && assignHelperThread(downloadThread)) {
            return;
        }
        synchronized (threadInfos) {
            decreaseRunningCount();
            for (DownloadThreadInfo threadInfoItem : threadInfos) {
                if (threadInfoItem.getPriority() == 1) {
                    return;
                }
            }
        }
        if (!isSizeValid()) {
            unlockDownloadId(getAppId());
            return;
        }
        speedCounter.stop();
        String strSpeed = speedCounter.getSpeedText();
        downloadInfo.setErrorRecord(NetworkMonitor.getInstance(context).getWapParam(), strSpeed, NetworkMonitor.getInstance(context).getCurrentNetwork(), restartCount);
        AppLog.log(downloadInfo.getAppName() + " download speed:" + strSpeed);
        if (listener != null) {
            if (!shouldCancel()) {
                listener.onComplete(downloadInfo);
            } else {
                AppLog.log(android.os.Process.myTid() + " completed but canceled");
            }
        }

        unlockDownloadId(getAppId());
    }

    /**
     * Marks the segment priority 4. A forced failure while others still run sets isErrored, which
     * onThreadCanceled turns into onError, and cancels. A forced failure, or a failure when no
     * segment is active, reports onError at once and releases the lock. An unforced failure while
     * others run leaves the segment for assignHelperThread to restart.
     */
    public void onThreadFailed(DownloadThreadInfo downloadThreadInfo, boolean forceFailed) {
        boolean anyThreadRunning = false;
        decreaseRunningCount();
        synchronized (threadInfos) {
            downloadThreadInfo.setPriority(4);
            for (DownloadThreadInfo threadInfoItem : threadInfos) {
                if (threadInfoItem.getPriority() == 1) {
                    anyThreadRunning = true;
                    break;
                }
            }
        }
        if (forceFailed && anyThreadRunning) {
            isErrored = true;
            cancel();
            return;
        }
        if (forceFailed || !anyThreadRunning) {
            this.speedCounter.stop();
            synchronized (this.threadInfos) {
                updateDownloadedSize();
            }
            this.downloadInfo.setErrorRecord(NetworkMonitor.getInstance(this.context).getWapParam(), this.speedCounter.getSpeedText(),
                    NetworkMonitor.getInstance(this.context).getCurrentNetwork(), this.restartCount);
            this.listener.onError(this.downloadInfo);
            unlockDownloadId(getAppId());
            return;
        }
    }

    /**
     * Marks the segment priority 0 and persists it. If other segments are still at priority 1, it
     * sets isStopped and cancels; otherwise it records the speed, reports onPause then onDelete,
     * and releases the lock.
     */
    public void onThreadStopped(DownloadThreadInfo downloadThreadInfo) {
        boolean flag = false;
        decreaseRunningCount();

        synchronized (this.threadInfos) {
            downloadThreadInfo.setPriority(0);
            DownloadThreadDao.getInstance(this.context).updateThreadFields(downloadThreadInfo, true);
            for (DownloadThreadInfo threadInfoItem : threadInfos) {
                if (threadInfoItem.getPriority() == 1) {
                    flag = true;
                }
            }
        }
        if (flag) {
            isStopped = true;
            cancel();
            return;
        }
        speedCounter.stop();
        synchronized (threadInfos) {
            updateDownloadedSize();
        }
        downloadInfo.setErrorRecord(NetworkMonitor.getInstance(this.context).getWapParam(), speedCounter.getSpeedText(), NetworkMonitor.getInstance(this.context).getCurrentNetwork(),
                this.restartCount);
        listener.onPause(downloadInfo);
        listener.onDelete(downloadInfo);
        unlockDownloadId(getAppId());
    }

    /**
     * Each canceled segment is marked priority 3 and persisted; only the last one, once none is
     * left at priority 1, reports. The report is onError after isErrored, onPause plus onDelete
     * after isStopped, and otherwise onPause with a reset copy in state 3.
     */
    public void onThreadCanceled(DownloadThreadInfo downloadThreadInfo) {
        decreaseRunningCount();

        synchronized (threadInfos) {
            AppLog.log("canceled thread " + downloadThreadInfo);
            downloadThreadInfo.setPriority(3);
            DownloadThreadDao.getInstance(this.context).updateThreadFields(downloadThreadInfo, true);
            for (DownloadThreadInfo threadInfoItem : threadInfos) {
                if (threadInfoItem.getPriority() == 1) {
                    AppLog.log("unCanceled thread " + threadInfoItem + " state " + threadInfoItem.getPriority());
                    return;
                }
            }
            // For an empty getFileUrl the downloaded size is left as it is.
            if (!StringUtils.isEmpty(downloadInfo.getFileUrl())) {
                updateDownloadedSize();
            }
        }

        speedCounter.stop();
        String speed = speedCounter.getSpeedText();

        downloadInfo.setErrorRecord(NetworkMonitor.getInstance(this.context).getWapParam(), speed, NetworkMonitor.getInstance(this.context).getCurrentNetwork(), this.restartCount);

        if (isErrored) {
            listener.onError(downloadInfo);
        } else if (isStopped) {
            listener.onPause(downloadInfo);
            listener.onDelete(downloadInfo);
        } else {
            DownloadInfo pausedInfo = downloadInfo.copyWithReset(true);
            pausedInfo.setDownloadState(3);
            listener.onPause(pausedInfo);
        }
        // The segment's aid equals the getFileSize() id for rows created by this class.
        unlockDownloadId(downloadThreadInfo.getAid());
        AppLog.log("canceled download DownloadInfo  " + downloadInfo.getFileSize() + "/" + downloadInfo.getAppSize() + "/" + downloadInfo.getDownloadState() + "/"
                + downloadInfo.getApkSize() + "/" + downloadInfo.getDeltaSize() + "/" + isErrored + "/" + isStopped);
    }

    /**
     * True only when the URL parses, has a host, and that host matches one of the
     * getAdDownloadDomains patterns through StringUtils.matchWildcard; any parse error gives
     * false.
     */
    boolean isHostAllowed(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String strHost;
        try {
            strHost = URI.create(url).getHost();
        } catch (Throwable e) {
            return false;
        }
        String[] domains = AppPrefs.getInstance(context).getAdDownloadDomains();
        if (domains == null || strHost == null) {
            return false;
        }
        for (String domain : domains) {
            AppLog.log("match domain " + strHost + " by wildcard " + domain);
            if (StringUtils.matchWildcard(strHost, domain, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so rotation calls from different workers run one at a time, though each thread
     * keeps its own position.
     */
    synchronized String rotateUrl(String url) {
        return urlRotator.nextUrl(url);
    }

    String getSecureUrl(String url) {
        return urlRotator.getHttpsUrl(url);
    }

    /**
     * usedUrls is a plain LinkedList, so both of its accessors synchronize on this instance.
     */
    synchronized void addUsedUrl(String url) {
        usedUrls.add(url);
    }

    synchronized boolean isUrlUsed(String url) {
        boolean usedUrl = usedUrls.contains(url);
        return usedUrl;
    }

    void acquireLock() {
        lock.lock();
    }

    void releaseLock() {
        lock.unlock();
    }

    /**
     * Reads until 256 bytes have arrived or the stream ends, then hashes the whole 256-byte
     * buffer; returns null for a null stream or any read error.
     */
    static String computeHeadMd5(InputStream input) {
        byte[] bytes = null;
        if (input != null) {
            bytes = new byte[256];
            try {
                AppLog.log("getStream256Md5Str InputStream avalible " + input.available());
                int readed = 0;
                int count = -1;
                while (readed < 256) {
                    count = input.read(bytes, readed, 256 - readed);
                    if (count <= 0) {
                        break;
                    }
                    AppLog.log("getStream256Md5Str InputStream readed " + readed + "," + "count" + " " + count + ", offset " + readed + "," + "length" + " " + (256 - readed));
                    readed += count;
                }
                return ByteUtil.toMd5Hex(bytes);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return null;
    }

    /**
     * Linear search; a null array contains nothing.
     */
    static boolean containsInt(int target, int[] ints) {
        if (ints != null) {
            for (int i : ints) {
                if (target == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the full address from the target host and request that Apache HttpClient stored in
     * the context, putting the host in front of a request URI that does not already start with it.
     * Returns null when either attribute is missing or on any error.
     */
    public static String getRequestUrl(HttpContext httpContext) {
        try {
            HttpHost host = (HttpHost) httpContext.getAttribute("http.target_host");
            HttpUriRequest requestWrapper = (HttpUriRequest) httpContext.getAttribute("http.request");
            if ((host != null) && (requestWrapper != null)) {
                String hostUrl = host.toString();
                URI requestUri = requestWrapper.getURI();
                if (requestUri != null) {
                    String uri = requestUri.toString();
                    if ((uri == null) || (!uri.startsWith(hostUrl)))
                        uri = hostUrl + requestUri;
                    return uri;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

}
