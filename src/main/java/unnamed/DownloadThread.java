/*
 * Downloads one byte range of a file over HTTP into the shared target file on a worker thread, and
 * reports progress and outcomes to a DownloadThread2 manager. run loops over attempts. Each
 * attempt builds a request, opens a response stream through openStream with a Range header taken
 * from the progress object, and writes chunks through a DownloadFileWriter positioned at
 * rangeFrom. Empty reads, timeouts, bad status codes and other exceptions are retried up to
 * counted limits. openStream follows redirects by recursion, can verify a redirect target by
 * hashing its last 256 bytes, and checks the start of the body for configured error content. Each
 * exit from run tells the manager whether the thread stopped, paused, lost the network or
 * finished.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;

/**
 * One instance serves one range, and a Java Thread can be started only once. The fields below
 * carry retry, client and URL state across iterations of run and across recursive openStream
 * calls.
 */
public class DownloadThread extends Thread {

    /**
     * Retry counter shared by empty reads, bad status codes and generic exceptions, each with a
     * limit of 5. run resets it at start, and the timeout handler resets it when the byte total
     * has moved since the last timeout.
     */
    private int retryCount =0;
    /**
     * Counts timeouts in a row with no change in the progress byte total. Once it reaches 1000,
     * the next such timeout sets state 1 and pauses without notifying.
     */
    private int timeoutCount =0;

    /**
     * Current client for this attempt. The finally block in run drops it each iteration, and
     * openStream replaces it whenever it follows a redirect.
     */
    private RetryHttpClient httpClient =null;

    private AppPrefs settings;

    /**
     * When set, the next initNetwork call asks manager.refreshUrl for a new URL and clears the
     * flag. Legacy clients skip the refresh, so the flag stays set for them.
     */
    private boolean urlRefreshNeeded =false;
    private boolean silent =false;
    /**
     * Set only by raiseError, so that run's generic exception handler returns at once instead of
     * retrying a download that is already paused.
     */
    private boolean errorRaised =false;
    /**
     * The request in flight. It is aborted before a replacement is built and again in run's
     * finally block, so a stale connection never outlives its attempt.
     */
    private HttpGet httpGet =null;

    private DownloadInfo downloadInfo;
    private DownloadThreadInfo progress;
    /**
     * Starts at 0, so the first chunk always triggers a progress notification, because any current
     * time minus 0 exceeds 1600 ms.
     */
    private long lastWriteTime;//上次通知进度的时间

    private DownloadThread2 manager;
    private Context context;
    /**
     * Copied from downloadInfo once in the constructor. After that only initNetwork changes it,
     * through newUrl, a manager refresh or space encoding. Later changes to downloadInfo's URL are
     * not seen.
     */
    private String url =null;//链接
    /**
     * A value of 0 means no timeout baseline has been recorded yet.
     */
    private long lastTotalBytes =0;//上次下载的总数（用来判断链接是否超时）

    /**
     * Read by createClient and passed to the client factories in inverted form. initNetwork may
     * turn it off locally for URLs that already passed the 256-byte check.
     */
    private boolean allowRedirect =true;

    /**
     * Status of the latest response seen in openStream; after redirects it holds the last hop's
     * code. run's DownloadException handler reads it to choose state 8 for 404 or 403.
     */
    private int statusCode;

    public DownloadThread(Context context, DownloadThreadInfo progress, DownloadInfo downloadinfo
            , DownloadThread2 manager, boolean silent, boolean allowRedirect ) {
        this.context = context;
        this.progress = progress;
        this.downloadInfo = downloadinfo;
        this.manager = manager;
        this.settings =AppPrefs.getInstance(context);
        this.silent = silent;
        this.url =downloadInfo.getUrl();
        this.allowRedirect = allowRedirect;
        AppLog.log("Download thread " + this + " created, appId=" + downloadinfo.getAppId() + ", isSilent=" + silent);
    }

    /**
     * Delegates to the current progress object, so the result follows any object installed by
     * setProgress.
     */
    public long getTotalBytes() {
        return progress.getTotalBytes();
    }

    /**
     * run, writeChunk and buildRangeHeader read the field on every use, so a swapped object drives
     * the next range header, seek position and byte counts.
     */
    void setProgress(DownloadThreadInfo info) {
        this.progress = info;
    }

    @Override
    public void run() {
        // Returns without notifying the manager; no start or finish callback is sent in this case.
        if (downloadInfo == null || context == null) {
            return;
        }

        // 10 is Android's background thread priority, so download I/O yields to foreground work.
        android.os.Process.setThreadPriority(10);
        // One reusable 6144-byte buffer; each read fills at most this many bytes.
        byte[] data=new byte[1024*6];
        int read;

        // Snapshot of whether Wi-Fi was active at start. Only a drop from Wi-Fi to another network
        // stops the loop; a thread started off Wi-Fi never takes that exit.
        boolean before =NetworkMonitor.getInstance(context).isWifi();

        InputStream input =null;
        DownloadThread2.DownloadFileWriter writer =null;
        // Sent before any request, so each later exit path pairs with this start notice.
        manager.onThreadStart(progress);
        retryCount =0;

        // True means a fresh client is built at the top of the next iteration. run's finally block
        // nulls httpClient and sets this every pass, so each attempt gets a new client.
        boolean clientClosed =true;

        // The loop is left by break only when the range is finished, openStream returns null, a
        // range change completes, or empty-read retries run out. Those cases fall through to
        // onThreadFinished, while the return statements end the thread without it.
        while (true) {
            if (manager.isShutDown()) {
                AppLog.log(android.os.Process.myTid() + " shut down ![1] pkgName=" + downloadInfo.getPackageName());
                manager.onThreadStopped(this.progress);
                return;
            } else if (before && !NetworkMonitor.getInstance(context).isWifi()) {
                if (downloadInfo.getState()== 5) {
                    downloadInfo.setState(2);
                    manager.pauseDownload(progress, true);
                } else {
                    manager.onNetworkLost(progress);
                }
                AppLog.log("network is form wifi to net, is paused!");
                return;
            }

            try {
                if (this.httpGet != null) {//中止上一个请求
                    this.httpGet.abort();
                }

                // Create request
                this.httpGet = new HttpGet();
                // Picks the login user agent when the preference is on, otherwise a fixed default
                // string.
                if (AppPrefs.getInstance(this.context).useCustomUserAgent()) {
                    this.httpGet.addHeader("User-Agent", LoginRequest.getUserAgent());
                } else {
                    this.httpGet.addHeader("User-Agent", "AnZhi");
                }

                if (clientClosed) {
                    this.httpClient = createClient(null);
                    clientClosed = false;
                }

                // Connect to server
                if (progress.isFinished()) {
                    AppLog.log("CurrentBytes = " + progress.getCurrentBytes() + ", TotalBytes = " + getTotalBytes() + ", RangeFrom = " + progress.getRangeFrom()
                            + ". The download should be finished now!");
                    downloadInfo.reportError("Suspicious currentBytes/rangeFrom!", NetworkMonitor.getInstance(context).getApnInfo());
                    break;
                }
                String rangeHeader = buildRangeHeader();
                // A null stream arrives only when more than ten redirects were followed, or when a
                // 206 response had no entity; either way run ends through onThreadFinished.
                input = openStream(this.httpClient, rangeHeader, 0);
                if (input == null) {
                    break;
                }

                if (writer != null) {
                    try {
                        writer.close();
                        writer = null;
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }

                // Flush data from http stream into file
                if (writer == null) {
                    writer = new DownloadThread2.DownloadFileWriter();
                }
                // Seeks to the progress object's rangeFrom, so bytes land at their absolute offset
                // in the shared file.
                writer.openAndSeek(progress.getRangeFrom(), downloadInfo.getFilePath());

                if (this.statusCode == 200) {
                    AppLog.log("Request fail, http code is " + this.statusCode);
                    if (this.retryCount < 5) {
                        this.retryCount++;
                        this.urlRefreshNeeded = true;
                        clientClosed = true;
                        AppLog.log("retry download with count:" + this.retryCount);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            AppLog.error(e2);
                        }
                        continue;
                    }
                    if(!downloadInfo.isErrorReported()){
                        downloadInfo.reportHttpError(200, "reached retry times(5)", rangeHeader, NetworkMonitor.getInstance(context).getApnInfo(), 0);
                    }
                    this.manager.pauseDownload(this.progress, true);
                    return;
                }
                // Checks for shutdown a second time after the possibly slow connect, so no bytes
                // are written once the manager has shut down.
                if (manager.isShutDown()) {
                    AppLog.log(android.os.Process.myTid() + " shut down ![2] pkgName=" + downloadInfo.getPackageName());
                    manager.onThreadStopped(this.progress);
                    return;
                }
                int total = 0;
                while ((read = input.read(data)) != -1) {
                    // Silent downloads stop as soon as Wi-Fi is gone, unless the state is 5.
                    // Unlike the pre-request check, this one does not depend on the starting
                    // network.
                    if (this.silent && downloadInfo.getState() != 5
                            && !NetworkMonitor.getInstance(this.context).isWifi()) {
                        manager.pauseDownload(progress, true);
                        AppLog.log("silent down is canceled, cur is no wifi!! " + downloadInfo.getPackageName());
                        return;
                    }

                    // For a non-empty buffer, InputStream.read returns -1 or at least one byte, so
                    // a non-positive value here is reported as an anomaly and left out of the
                    // total.
                    if (read <= 0) {
                        downloadInfo.reportHttpError(-1, "Read " + read + " bytes?", rangeHeader,
                                NetworkMonitor.getInstance(context).getApnInfo(), 15);
                    } else {
                        total += read;
                    }
                    if (manager.isShutDown()) {
                        AppLog.log(android.os.Process.myTid() + " shut down ![3] pkgName=" + downloadInfo.getPackageName());
                        manager.onThreadStopped(this.progress);
                        return;
                    }
                    // Writes to the file and updates all byte counters before the next shutdown
                    // check, so stopped threads never leave counted bytes unwritten.
                    writeChunk(writer, data, read);
                    if (this.manager.isShutDown()) {
                        AppLog.log(android.os.Process.myTid() + " shut down ![4] pkgName=" + downloadInfo.getPackageName());
                        manager.onThreadStopped(this.progress);
                        return;
                    } else if (progress.isRangeToChangedAndCompleted()) {
                        AppLog.log(" isRangeToChanged and Completed!");
                        progress.setRangeToChanged(false);
                        break;
                    }
                }
                if (progress.isFinished()) {
                    break;
                }
                AppLog.log("range " + rangeHeader + " read " + total + " bytes, expected " + progress.getTotalBytes());
                // An attempt that read nothing is retried with a refreshed URL. After 5 retries
                // (retryCount 5) the loop breaks and run ends through onThreadFinished, not
                // through a pause.
                if (total == 0) {
                    if (this.retryCount >= 5) {
                        break;
                    }
                    this.retryCount++;
                    this.urlRefreshNeeded = true;
                    clientClosed = true;
                    AppLog.log("retry download with count:" + this.retryCount);
                }
            } catch (SocketTimeoutException te) {
                AppLog.log(progress.getTag() + "time out!");
                if (lastTotalBytes == 0) {
                    lastTotalBytes = progress.getTotalBytes();
                } else if (lastTotalBytes != progress.getTotalBytes()) {
                    lastTotalBytes = progress.getTotalBytes();
                    clientClosed = true;
                    urlRefreshNeeded = false;
                    retryCount = timeoutCount = 0;
                    // continue still runs the finally block below, which closes the stream, client
                    // and writer before the next attempt.
                    continue;
                } else {

                    if (MarketApplication.isNetworkDisabled()) {
                        manager.onNetworkLost(this.progress);
                        return;
                    }
                    if (timeoutCount < 1000) {
                        timeoutCount++;
                        urlRefreshNeeded = true;
                        clientClosed = true;
                        AppLog.log("Timeout retry download with count:" + timeoutCount);
                    } else {
                        downloadInfo.setState(1);//timeout
                        manager.pauseDownload(progress, false);
                        return;
                    }
                }
            } catch (DownloadThread2.DownloadException bad) {
                AppLog.log("download thread BadStatusCode err with thread:" + bad);
                if (this.retryCount < 5) {
                    this.retryCount++;
                    this.urlRefreshNeeded = true;
                    AppLog.log("retry download with count:" + this.retryCount);
                    clientClosed = true;
                } else {
                    downloadInfo.setState((this.statusCode == 404 || this.statusCode == 403) ? 8 : 2);
                    this.manager.pauseDownload(this.progress, true);
                    return;
                }
            } catch (Exception e) {
                AppLog.log("download thread network err with thread:" + AppLog.getStackTrace(e));
                downloadInfo.reportErrorWithCode(e.getClass().getName() + ":" + e.getMessage(), NetworkMonitor.getInstance(context).getApnInfo(), 16);
                if (errorRaised) {
                    return;
                }
                if (MarketApplication.isNetworkDisabled()) {
                    manager.onNetworkLost(this.progress);
                    return;
                }
                if (e instanceof IOException && !FileUtil.isWritable(downloadInfo.getFilePath())) {
                    downloadInfo.setState(12);
                    manager.pauseDownload(progress, true);
                    return;
                } else if(StorageUtil.getAvailableSize(downloadInfo.getFilePath()) < 2*1024*1024l){
                    downloadInfo.setState(9);
                    manager.pauseDownload(progress, true);
                    return;
                }  else {
                    if (this.retryCount < 5) {
                        this.retryCount++;
                        this.urlRefreshNeeded = true;
                        AppLog.log("retry download with count:" + this.retryCount);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            AppLog.error(ie);
                        }
                        clientClosed = true;
                    } else {
                        downloadInfo.setState(2);
                        manager.pauseDownload(progress, true);
                        return;
                    }
                }
            } finally {
                try {
                    if (this.httpGet != null) {
                        this.httpGet.abort();
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e2) {
                            AppLog.error(e2);
                        }
                        input =null;
                    }
                    if (this.httpClient != null) {
                        this.httpClient.getConnectionManager().closeExpiredConnections();
                        this.httpClient = null;
                        clientClosed = true;
                    }
                    if (writer != null) {
                        writer.close();
                        writer = null;
                    }
                } catch (IOException e3) {
                    AppLog.error(e3);
                }
            }
        }

        // Final progress push before onThreadFinished, so the manager sees the last byte counts
        // even if the 1600 ms throttle skipped them.
        if (manager != null) {
            manager.notifyProgress(this.progress);
            manager.onThreadFinished(this.progress,this);
        }
    }

    /**
     * Uses the field allowRedirect. initNetwork's parameter of the same name shadows the field, so
     * changes there stay local.
     */
    private RetryHttpClient createClient(String newUrl) throws RetryHttpClient.HttpClientException {
        return initNetwork(newUrl, this.allowRedirect);
    }

    /**
     * Builds a client for the current URL. It reads the APN for proxy details, adopts newUrl when
     * given, applies a pending refresh, and encodes spaces for legacy clients. It turns off
     * redirects for URLs already verified by the 256-byte check, then picks an HTTPS or HTTP
     * factory by scheme, passing 15 or 5 as the last argument.
     */
    private RetryHttpClient initNetwork(String newUrl, boolean allowRedirect) throws RetryHttpClient.HttpClientException {
        AppLog.log("initNetwork");
        NetworkMonitor mon = NetworkMonitor.getInstance(this.context);
        LabelItem item =null;
        // The APN entry is passed to the factory and stays null when no APN is present.
        if (mon.hasApn()) {
            item =mon.getApnInfo();
            String proxy =item.getProxyHost();
            String port = String.valueOf(item.getProxyPort());
            AppLog.log("apn=" + item.getApn() + ", mcc=" + item.getMcc() + ", proxy=" + proxy + ",port="+port);
        }
        if (newUrl != null) {
            this.url = newUrl;
        }

        if (this.urlRefreshNeeded && !this.manager.isLegacyClient()) {
            this.url = this.manager.refreshUrl(this.url);
            this.urlRefreshNeeded = false;
            progress.setUrl(url);
        }

        if (this.manager.isLegacyClient()) {
            // Only spaces are encoded; for example "a b.apk" becomes "a%20b.apk".
            this.url = this.url.replace(" ", "%20");
        }

        if (allowRedirect
                && manager.isCheck256Enabled()
                && manager.isCheckedUrl(url)) {
            allowRedirect = false;
            AppLog.log("url is cached256CheckUrl ignored redirect ,url " + this.url);
        }

        return this.url.startsWith("https://") ? RetryHttpClient.createHttpsClient(this.context,item, !allowRedirect ? true : false, 15) : RetryHttpClient.createHttpClient(this.context,item, !allowRedirect ? true : false, 5);
    }

    /**
     * Writes the bytes, adds them to both the manager-wide total and this range's progress, then
     * notifies progress at most about every 1600 ms.
     */
    private void writeChunk(DownloadThread2.DownloadFileWriter writer, byte[] data, int read) throws IOException {
        writer.write(data, read);
        this.manager.addDownloadedBytes(read);

        progress.addBytes(read);
        if (isProgressDue(downloadInfo, read)) {
            this.lastWriteTime = System.currentTimeMillis();
            this.manager.notifyProgress(progress);
        }

    }

    /**
     * Ignores both arguments. The result is true only when more than 1600 ms have passed since
     * lastWriteTime; for example, 1601 ms after the last notice returns true and 1600 returns
     * false.
     */
    private boolean isProgressDue(DownloadInfo data, int read) {
        long curMillis = System.currentTimeMillis();
        if (curMillis - this.lastWriteTime > 1600) {
            return true;
        }
        return false;
    }

    /**
     * Sends one ranged request and returns a readable body stream. Redirects are followed by
     * rebuilding the client and calling itself with redirectCount + 1. Every response other than
     * 206 is reported and turned into a DownloadException. A 206 body may be rejected by content
     * type or, for the first block, by its opening bytes.
     */
    private InputStream openStream(RetryHttpClient client, String range, int redirectCount) throws Exception {
        // Depth limit: the eleventh redirect hop returns null instead of recursing, and run treats
        // that as the end of the thread.
        if (redirectCount > 10) {
            return null;
        }

        boolean isOkClient =!manager.isLegacyClient();
        String tempRealUrl;
        if(isOkClient){
            // Non-legacy clients request a URL built by the manager from the stored one; legacy
            // clients use it as is.
            tempRealUrl = DownloadThread2.buildUrl(this.url,context);
        }else{
            tempRealUrl =this.url;
        }

        //真实下载链接为空时，请求后从上下文取得实际下载链接
        boolean isNeedToGetRealUrl = downloadInfo.getRealUrl() == null;

        AppLog.log("download url:" + tempRealUrl);
        URI uriHash = URI.create(tempRealUrl);
        this.httpGet.setURI(uriHash);
        this.httpGet.setHeader("Range", range);
        AppLog.log("range:" + range);
        // Cleared before each request, so a failed attempt never keeps the previous server's
        // address; it is set again from the response entity.
        downloadInfo.setServerIp(""); // reset ip

        long startRequest = System.currentTimeMillis();
        AppLog.log("Download APK with proxy " + client.getProxyInfo());
        BasicHttpContext remoteCtx =null;

        if(isNeedToGetRealUrl){
            remoteCtx = new BasicHttpContext();
        }
        HttpResponse response = client.executeRequest(this.httpGet, remoteCtx, false);
        if (response == null || response.getStatusLine() == null) {
            throw new Exception("response/response.getStatusLine() is null! ");
        }

        // Signals connectivity as soon as any status line arrives, before the status code is
        // judged.
        manager.onConnected();//代表连上网
        this.statusCode = response.getStatusLine().getStatusCode();


        boolean redirect = false;

        if(statusCode >= 300 && statusCode <400){
            redirect = true;
        }

        AppLog.log("Download APK httpCode = " + this.statusCode);

        // log headers and follow redirects
        Header[] headerArr = response.getAllHeaders();
        // The label lets switch cases jump past the remaining redirect handling to the real-URL
        // and status-code checks below.
        headers:
        if (headerArr != null) {
            String tempLocation =null;

            int[] canRedirectCodes = settings.getRedirectHandleCodes();
            int[] codes = settings.getHeaderReportCodes();

            // Headers are collected, and Location captured, only for 3xx codes or codes in the
            // report list. For other codes tempLocation stays null and no redirect is followed.
            if (redirect||DownloadThread2.containsCode(statusCode, codes)) {
                StringBuilder headerBuilder = new StringBuilder();
                for (Header header : headerArr) {
                    headerBuilder.append(header.getName());
                    headerBuilder.append('=');
                    headerBuilder.append(header.getValue());
                    headerBuilder.append('\n');

                    // The match is case-insensitive, and if several non-empty Location headers
                    // appear, the last one wins.
                    if ("Location".equalsIgnoreCase(header.getName()) && !StringUtils.isEmpty((CharSequence) header.getValue())) {
                        tempLocation = header.getValue();
                        AppLog.log("Find the redirect url " + header.getValue());
                    }
                }

                InetAddress address = AddressUtil.getAddress(response.getEntity());
                downloadInfo.reportResponseHeaders(statusCode,tempRealUrl, headerBuilder.toString()
                        , address == null ? null : address.getHostAddress()
                );
            }

            // Codes in the configured redirect-handling list go through blacklist checks, the
            // optional 256-byte verification and optType. Other 3xx codes with a Location are
            // followed directly in the branch further down.
            if (DownloadThread2.containsCode(statusCode,canRedirectCodes)) {
                int optType = settings.getRedirectOptType();
                // If no Location was found nothing happens here; if it is blacklisted, the inner
                // else branch follows it without any verification.
                if (tempLocation != null && !manager.isBlacklisted(tempLocation)) {//不在黑名单
                    boolean mayBeRedirect256CheckUrl = downloadInfo.isCheck256();
                    boolean useRedirect;
                    // Download type 1 turns off both the redirect and the 256-byte check, so the
                    // code later re-requests the Location with redirects disabled.
                    if(downloadInfo.getDownloadType() == 1){
                        useRedirect =false;
                        mayBeRedirect256CheckUrl =false;
                    }else{
                        useRedirect =true;
                    }
                    // The check runs only when the download asks for it and has not skipped it.
                    // onCheckStart and onCheckEnd are both gated on the same manager flag.
                    if (!downloadInfo.isCheckSkipped() && mayBeRedirect256CheckUrl) {
                        if(manager.isCheck256Enabled()){
                            manager.onCheckStart();
                        }
                        RetryHttpClient checkClient = null;
                        try {
                            // A URL that passed earlier is not checked again and is not redirected
                            // away from.
                            if(manager.isCheckedUrl(tempRealUrl)){
                                useRedirect =false;
                                AppLog.log("Current url is cached256Checked url , download!");
                            }else{
                                String tempChecUrl = tempLocation;
                                if(tempLocation == null){
                                    tempChecUrl = tempRealUrl;
                                }

                                // The client type follows the scheme of the stored URL, not of the
                                // Location being checked.
                                boolean isGet= url.startsWith("https://");
                                if(isGet){
                                    checkClient = RetryHttpClient.newHttpsClient(this.context);
                                }else{
                                    checkClient = RetryHttpClient.newHttpClient(this.context);
                                }

                                // Create request
                                HttpGet internalHttpGet = new HttpGet();
                                if (AppPrefs.getInstance(this.context).useCustomUserAgent()) {
                                    internalHttpGet.addHeader("User-Agent", LoginRequest.getUserAgent());
                                } else {
                                    internalHttpGet.addHeader("User-Agent", "AnZhi");
                                }
                                // A suffix range "bytes=-256" asks for the last 256 bytes of the
                                // resource, so success is a 206 response.
                                internalHttpGet.addHeader("Range", "bytes=-256");
                                BasicHttpContext checkCtx = new BasicHttpContext();
                                URI uriHash2 = URI.create(tempChecUrl);
                                internalHttpGet.setURI(uriHash2);

                                HttpResponse responce = checkClient.execute(internalHttpGet, checkCtx);

                                int internalHttpCode =-1;
                                HttpEntity entity = responce.getEntity();
                                // internalHttpCode stays -1 unless a status line and an entity are
                                // present. Any result other than 206 leaves useRedirect as it was,
                                // without a verdict.
                                if (responce != null && responce.getStatusLine() != null && entity != null) {
                                    internalHttpCode = responce.getStatusLine().getStatusCode();
                                }

                                if(internalHttpCode == 206 ){
                                    InputStream internalInputStream = entity.getContent();
                                    AppLog.log(downloadInfo.getPackageName()+" request url info "+downloadInfo.getUrl()+",isCheck256 "+mayBeRedirect256CheckUrl+",ResponseCode  "+internalHttpCode);
                                    long appSizeHeader =FormatUtils.parseContentRangeLength(responce.getFirstHeader("Content-Range"));
                                    String curMd5 =DownloadThread2.md5Of(internalInputStream);
                                    // The check passes only if the MD5 of the tail bytes matches
                                    // the stored value and the parsed Content-Range length equals
                                    // the expected app size. A pass caches the original URL and
                                    // cancels the redirect. A failure keeps the redirect and, for
                                    // legacy clients, forces optType 2.
                                    if (curMd5 == null || !curMd5.equals(downloadInfo.get256Md5())||appSizeHeader != downloadInfo.getAppSize()) {
                                        downloadInfo.reportErrorWithCode("Check256md5 failed curMd5 "+curMd5+",appSizeHeader "+appSizeHeader, NetworkMonitor.getInstance(this.context).getApnInfo(), 14);
                                        // Redirect URL failed on 256 bytes check & md5 check
                                        optType = isOkClient?optType:2;
                                    }else{
                                        manager.addCheckedUrl(tempRealUrl);
                                        useRedirect =false;
                                    }
                                    AppLog.log(downloadInfo.getPackageName()+(useRedirect?" 256Md5 unmached ! cur md5 ":" mached 256Md5Str ")+curMd5+",ContentRangeLength "+appSizeHeader);
                                }
                            }
                        }finally {
                            if(checkClient != null ){
                                checkClient.getConnectionManager().closeExpiredConnections();
                            }
                            if(manager.isCheck256Enabled()){
                                manager.onCheckEnd();
                            }
                        }
                    }

                    // optType 1 tries an HTTPS form of the source URL and optType 2 pauses with an
                    // error. Any other value, or a case 1 with an empty HTTPS URL, falls through
                    // to following the Location.
                    if (useRedirect) {//require redirect
                        switch (optType) {
                            case 1:
                                // When the HTTPS form equals the source URL, the labeled break
                                // skips all redirect handling. Otherwise state 10 is set and the
                                // download recurses on the HTTPS URL.
                                String newUrl = this.manager.toHttpsUrl(downloadInfo.getSourceUrl());
                                if (!StringUtils.isEmpty((CharSequence) newUrl)) {
                                    if (newUrl.equals(downloadInfo.getSourceUrl())) {
                                        break headers;
                                    }
                                    downloadInfo.setState(10);
                                    downloadInfo.reportHttpError(-2, "redirect to https " + newUrl, buildRangeHeader(), NetworkMonitor.getInstance(this.context).getApnInfo(), 10);
                                    if (this.httpClient != null) {
                                        this.httpClient.getConnectionManager().closeExpiredConnections();
                                    }
                                    this.httpClient = createClient(newUrl);
                                    return openStream(this.httpClient, range, redirectCount + 1);
                                }
                                break;
                            case 2:
                                // raiseError pauses the download and throws, and run's generic
                                // handler then returns because errorRaised is set.
                                raiseError("raise error for redirect");
                                break headers;
                            default:
                                break;
                        }
                        //redirect
                        AppLog.log("optType = 0 use the redirect url to download!");
                        if (this.httpClient != null) {
                            this.httpClient.getConnectionManager().closeExpiredConnections();
                        }
                        this.httpClient = createClient(tempLocation);
                        return openStream(this.httpClient, range, redirectCount + 1);
                    }
                    // Reached when no redirect is wanted: the check passed, the URL was already
                    // verified, or the download type is 1. The Location is still requested, with
                    // redirects disabled by passing false directly.
                    if (this.httpClient != null) {
                        this.httpClient.getConnectionManager().closeExpiredConnections();
                    }
                    this.httpClient = initNetwork(tempLocation, false);
                    return openStream(this.httpClient, range, redirectCount + 1);
                } else if (tempLocation != null) {
                    if (this.httpClient != null) {
                        this.httpClient.getConnectionManager().closeExpiredConnections();
                    }
                    this.httpClient = createClient(tempLocation);
                    return openStream(this.httpClient, range, redirectCount + 1);
                }
            } else if (redirect && tempLocation != null) {//get direct
                if (this.httpClient != null) {
                    this.httpClient.getConnectionManager().closeExpiredConnections();
                }
                this.httpClient = createClient(tempLocation);
                return openStream(this.httpClient, range, redirectCount + 1);
            }
        }

        // The URL read from the context is stored as the real URL only when it equals the URL that
        // was requested.
        if (isNeedToGetRealUrl) {
            String downloadUrl;
            downloadUrl = DownloadThread2.getRedirectedUrl(remoteCtx);
            if (tempRealUrl.equals(downloadUrl)) {
                this.downloadInfo.setRealUrl(downloadUrl);
            }
            Logger.log("Real download url " + this.downloadInfo.getRealUrl());
        }

        // For 206, a missing entity returns null, which makes run stop. Otherwise the server IP is
        // recorded and the body checked, and the connect time and stream-open notice happen only
        // after both checks pass.
        if (statusCode == 206) {
            HttpEntity entity = response.getEntity();
            InputStream inputStream = null;
            if (entity != null) {
                InetAddress address = AddressUtil.getAddress(entity);
                if (address != null) {
                    downloadInfo.setServerIp(address.getHostAddress());
                }
                inputStream = entity.getContent();
                String contentType = entity.getContentType() == null ? "null" : entity.getContentType().getValue();
                AppLog.log(range + " returned " + statusCode + ", Content-Type:" + contentType + " Content-Length:" + entity.getContentLength());
                AppLog.log("Use check content...");
                // The body sample is limited by the configured length for this content type. The
                // DownloadException makes run retry with a refreshed URL.
                if(isErrorContentType(contentType) ) {
                    this.downloadInfo.reportHttpError(statusCode, "error content type :"+contentType+" Content-Length:" + entity.getContentLength() + " Content:" + readText(inputStream, settings.getErrorContentReadLength(contentType)), range, NetworkMonitor.getInstance(this.context).getApnInfo(), 0);
                    throw new DownloadThread2.DownloadException("error content type "+contentType, statusCode);
                } else if (progress.isFirstBlock()) {
                    Object[] results = new Object[2];
                    if (hasErrorContent(inputStream,results)) {
                        String tempStr = (String)(results[1] !=null?results[1]:"");
                        inputStream.close();
                        this.downloadInfo.reportHttpError(statusCode, "contains error content ,Content-Type:" + contentType + " Content-Length:" + entity.getContentLength() + " Content:" + tempStr, range, NetworkMonitor.getInstance(this.context).getApnInfo(), 0);
                        throw new DownloadThread2.DownloadException("contains error content ! ", statusCode);
                    }else if(results[0] != null){
                        inputStream = ((InputStream)results[0]);
                    }
                }

                // Milliseconds from just before the request was sent until the body passed its
                // checks.
                this.downloadInfo.setConnectTime(System.currentTimeMillis() - startRequest);
                manager.onStreamOpened();
            }
            return inputStream;
        } else {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InetAddress address = AddressUtil.getAddress(entity);
                if (address != null) {
                    this.downloadInfo.setServerIp(address.getHostAddress());
                }
                this.downloadInfo.reportHttpError(statusCode,readText(entity.getContent(), 1024),range, NetworkMonitor.getInstance(this.context).getApnInfo(), 0);
            }
        }
        AppLog.log("get apk stream fault!");
        throw new DownloadThread2.DownloadException("http status code " + statusCode, statusCode);
    }



    /**
     * With a manager present it sets state 11, reports, and pauses. In every case it marks
     * errorRaised and throws, so callers never continue past it.
     */
    private void raiseError(String msg) throws Exception {
        if (this.manager != null) {
            this.downloadInfo.setState(11);
            this.downloadInfo.reportHttpError(-3, "raise error for redirect", buildRangeHeader(), NetworkMonitor.getInstance(this.context).getApnInfo(), 11);
            this.manager.pauseDownload(this.progress, true);
        }
        this.errorRaised = true;
        throw new Exception("Interrupt for raise error!");
    }

    /**
     * Uses the current progress object; for example, rangeFrom 1000 and rangeTo 1999 give
     * "bytes=1000-1999".
     */
    private String buildRangeHeader() {
        return "bytes=" + progress.getRangeFrom() + "-" + progress.getRangeTo();
    }

    /**
     * Whether the settings mark this content type as an error.
     */
    private boolean isErrorContentType(String ct){
        return this.settings.isErrorContentType(ct);
    }

    /***
     * Whether the first bytes of the stream are error content; a read failure counts as error content.
     * @param input
     * @param results results[0] gets the buffered stream if one was made, results[1] the text read
     * @return
     */
    private boolean hasErrorContent(InputStream input,Object[] results) {
        boolean result = true;
        int length = settings.getErrorContentCheckLength();
        if(length <= 0) return false;

        InputStream inputdata = null;
        if(!input.markSupported()){
            input =  new BufferedInputStream(input);
            inputdata = input;
            if(results != null && results.length > 0) results[0] = inputdata;
        }

        try {
            byte[] data = new byte[length];
            int len ;

            if(input != null ){
                input.mark(length);
                len = input.read(data);
                String content = new String(data,0,len);
                AppLog.log(" returned content "+content+" length"+len+"input"+input);

                if(results != null && results.length >1) results[1] = content;
                result = this.settings.isErrorContent(content);
            }
        }catch (Exception e){
            AppLog.log(e.getClass().getName() + ":" + e.getMessage());
        }finally {
            try {
                // Resetting in every case rewinds to the mark, so the caller reads the body from
                // its first byte.
                if(input != null)input.reset();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Does a single read of up to length bytes and always closes the stream. A length of zero or
     * less returns a placeholder, and a read failure or an empty stream (len -1) yields null.
     */
    private String readText(InputStream input,int length) throws IOException {
        if (length <= 0) return "no content!";

        String content = null;
        try {
            if (input != null) {
                byte[] data =new byte[length];
                int len =input.read(data);
                content =new String(data,0,len);
            }
        } catch (Exception e) {
            AppLog.log(e.getClass().getName() + ":" + e.getMessage());
        } finally {
            if (input != null){
                input.close();
            }
        }
        return content;
    }
}
