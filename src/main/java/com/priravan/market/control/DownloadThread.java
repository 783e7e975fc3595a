package com.priravan.market.control;

import android.content.Context;

import com.priravan.common.net.ApnInfo;
import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.NetUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadThreadInfo;
import com.priravan.market.net.AdvancedHttpClient;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;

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
 * Downloads one byte range (a DownloadThreadInfo) of a MutiThreadDownloadTask into the shared
 * temp file and reports start, progress, completion and failure back to the task.
 */
public class DownloadThread extends Thread {

    private int retryCount =0;
    private int timeoutCount =0;

    private AdvancedHttpClient httpClient =null;

    private DataPref settings;

    private boolean urlRefreshNeeded =false;
    private boolean silent =false;
    private boolean errorRaised =false;
    private boolean errorReported =false;
    private HttpGet httpGet =null;

    private DownloadInfo downloadInfo;
    private DownloadThreadInfo progress;
    private long lastWriteTime;//上次通知进度的时间

    private MutiThreadDownloadTask manager;
    private Context context;
    private String url =null;//链接
    private long lastTotalBytes =0;//上次下载的总数（用来判断链接是否超时）

    private boolean allowRedirect =true;

    private int statusCode;

    public DownloadThread(Context context, DownloadThreadInfo progress, DownloadInfo downloadinfo
            , MutiThreadDownloadTask manager, boolean silent, boolean allowRedirect ) {
        this.context = context;
        this.progress = progress;
        this.downloadInfo = downloadinfo;
        this.manager = manager;
        this.settings =DataPref.getInstance(context);
        this.silent = silent;
        this.url =downloadInfo.getRealApkDownloadUrl();
        this.allowRedirect = allowRedirect;
        LogUtilsLocal.log2File("Download thread " + this + " created, appId=" + downloadinfo.getAid() + ", isSilent=" + silent);
    }

    /**
     * Swaps the range record this thread reads and writes; buildRangeHeader and the write offset
     * follow the new value from the next request on.
     */
    void updateThreadInfo(DownloadThreadInfo info) {
        this.progress = info;
    }

    @Override
    public void run() {
        if (downloadInfo == null || context == null) {
            return;
        }

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // One 6 KB buffer is reused for every read of every request in this run.
        byte[] data=new byte[1024*6];
        int read;

        // The network type is recorded once at start, so only a change from wifi to another
        // network during the run pauses the download; a run that starts off wifi never takes this
        // path.
        boolean before =Connectivity.getInstance(context).isWifiConnected();

        InputStream input =null;
        MutiThreadDownloadTask.NewTempFile writer =null;
        manager.onDownloadStart(progress);
        // The retry budget is shared by all failure kinds that use it (bad status, empty body,
        // other exceptions) and is only reset by a timeout that made progress.
        retryCount =0;

        // Starts true so the first pass builds a client; any branch that sets it true forces a new
        // client, and with it a URL refresh if one is pending.
        boolean clientClosed =true;

        while (true) {
            if (manager.shouldCancel()) {
                LogUtilsLocal.log2File(android.os.Process.myTid() + " shut down ![1] pkgName=" + downloadInfo.getPackageName());
                manager.onCanceled(this.progress);
                return;
            } else if (before && !Connectivity.getInstance(context).isWifiConnected()) {
                // In state 5 the download moves to state 2 and is paused; in any other state the
                // manager handles it as a lost network.
                if (downloadInfo.getDownloadState()== 5) {
                    downloadInfo.setDownloadState(2);
                    manager.onDownloadFailed(progress, true);
                } else {
                    manager.onDownloadSuspended(progress);
                }
                LogUtilsLocal.log2File("network is form wifi to net, is paused!");
                return;
            }

            try {
                // A request left over from the last pass is aborted before a new one is built, so
                // its connection is not kept open.
                if (this.httpGet != null) {//中止上一个请求
                    this.httpGet.abort();
                }

                // Create request
                this.httpGet = new HttpGet();
                if (DataPref.getInstance(this.context).isDownloadWithUA()) {
                    this.httpGet.addHeader("User-Agent", LoginProtocol.getDefUA());
                } else {
                    this.httpGet.addHeader("User-Agent", "AnZhi");
                }

                if (clientClosed) {
                    this.httpClient = createClient(null);
                    clientClosed = false;
                }

                // Connect to server
                if (progress.isDownloadCompleted()) {
                    LogUtilsLocal.log2File("CurrentBytes = " + progress.getCurrentBytes() + ", TotalBytes = " + progress.getThreadSize() + ", RangeFrom = " + progress.getRangeFrom()
                            + ". The download should be finished now!");
                    downloadInfo.setErrorInfo("Suspicious currentBytes/rangeFrom!", Connectivity.getInstance(context).getCurrentApnInfo());
                    break;
                }
                String rangeHeader = buildRangeHeader();
                input = openStream(this.httpClient, rangeHeader, 0);
                if (input == null) {
                    break;
                }

                // The writer from the last pass is closed and a new one opened at the current
                // range start, so the file offset always matches the Range header just sent.
                if (writer != null) {
                    try {
                        writer.writeDone();
                        writer = null;
                    } catch (Exception e) {
                        LogUtilsLocal.log2File(e);
                    }
                }

                // Flush data from http stream into file
                if (writer == null) {
                    writer = new MutiThreadDownloadTask.NewTempFile();
                }
                writer.openTemp(progress.getRangeFrom(), downloadInfo.getApkPath());

                // openStream only returns a stream for 206, so 200 here means the server ignored
                // the Range header. Writing from rangeFrom would put the start of the file at the
                // wrong offset, so the body is dropped and the request retried with a new URL, up
                // to 5 times and 1 second apart.
                if (this.statusCode == 200) {
                    LogUtilsLocal.log2File("Request fail, http code is " + this.statusCode);
                    if (this.retryCount < 5) {
                        this.retryCount++;
                        this.urlRefreshNeeded = true;
                        clientClosed = true;
                        LogUtilsLocal.log2File("retry download with count:" + this.retryCount);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            LogUtilsLocal.log2File(e2);
                        }
                        continue;
                    }
                    if(!errorReported){
                        reportHttpError(200, "reached retry times(5)", rangeHeader, Connectivity.getInstance(context).getCurrentApnInfo(), 0);
                    }
                    this.manager.onDownloadFailed(this.progress, true);
                    return;
                }
                if (manager.shouldCancel()) {
                    LogUtilsLocal.log2File(android.os.Process.myTid() + " shut down ![2] pkgName=" + downloadInfo.getPackageName());
                    manager.onCanceled(this.progress);
                    return;
                }
                // Counts bytes taken in this pass only; zero means the connection gave no data at
                // all.
                int total = 0;
                while ((read = input.read(data)) != -1) {
                    if (this.silent && downloadInfo.getDownloadState() != 5
                            && !Connectivity.getInstance(this.context).isWifiConnected()) {
                        manager.onDownloadFailed(progress, true);
                        LogUtilsLocal.log2File("silent down is canceled, cur is no wifi!! " + downloadInfo.getPackageName());
                        return;
                    }

                    // InputStream.read returns -1 at end of stream, which ends the loop, so any
                    // value of 0 or less reaching here is reported as unexpected and not added to
                    // the total.
                    if (read <= 0) {
                        reportHttpError(-1, "Read " + read + " bytes?", rangeHeader,
                                Connectivity.getInstance(context).getCurrentApnInfo(), 15);
                    } else {
                        total += read;
                    }
                    // Shutdown is checked before and after each write, so at most one buffer gets
                    // written after a shutdown.
                    if (manager.shouldCancel()) {
                        LogUtilsLocal.log2File(android.os.Process.myTid() + " shut down ![3] pkgName=" + downloadInfo.getPackageName());
                        manager.onCanceled(this.progress);
                        return;
                    }
                    writeChunk(writer, data, read);
                    if (this.manager.shouldCancel()) {
                        LogUtilsLocal.log2File(android.os.Process.myTid() + " shut down ![4] pkgName=" + downloadInfo.getPackageName());
                        manager.onCanceled(this.progress);
                        return;
                    } else if (progress.isRangeToChanged()) {
                        LogUtilsLocal.log2File(" isRangeToChanged and Completed!");
                        progress.setRangeToChanged(false);
                        break;
                    }
                }
                if (progress.isDownloadCompleted()) {
                    break;
                }
                LogUtilsLocal.log2File("range " + rangeHeader + " read " + total + " bytes, expected " + progress.getThreadSize());
                // An empty body uses up a retry and forces a refreshed URL and a new client. After
                // 5 retries the loop ends and the thread counts as finished.
                if (total == 0) {
                    if (this.retryCount >= 5) {
                        break;
                    }
                    this.retryCount++;
                    this.urlRefreshNeeded = true;
                    clientClosed = true;
                    LogUtilsLocal.log2File("retry download with count:" + this.retryCount);
                }
            } catch (SocketTimeoutException te) {
                LogUtilsLocal.log2File(progress.getThreadId() + "time out!");
                // A timeout is only counted when the byte count has not changed since the last
                // one. The first timeout just records the baseline, and a change resets both retry
                // counters and reconnects with the same URL.
                if (lastTotalBytes == 0) {
                    lastTotalBytes = progress.getCurrentBytes();
                } else if (lastTotalBytes != progress.getCurrentBytes()) {
                    lastTotalBytes = progress.getCurrentBytes();
                    clientClosed = true;
                    urlRefreshNeeded = false;
                    retryCount = timeoutCount = 0;
                    continue;
                } else {

                    if (MarketApplication.isNetworkDisabled()) {
                        manager.onDownloadSuspended(this.progress);
                        return;
                    }
                    // Stalled timeouts retry up to 1000 times, each with a new URL and client;
                    // then the download goes to state 1 and is paused without the "true" flag used
                    // elsewhere.
                    if (timeoutCount < 1000) {
                        timeoutCount++;
                        urlRefreshNeeded = true;
                        clientClosed = true;
                        LogUtilsLocal.log2File("Timeout retry download with count:" + timeoutCount);
                    } else {
                        downloadInfo.setDownloadState(1);//timeout
                        manager.onDownloadFailed(progress, false);
                        return;
                    }
                }
            } catch (MutiThreadDownloadTask.BadStatusCodeException bad) {
                LogUtilsLocal.log2File("download thread BadStatusCode err with thread:" + bad);
                if (this.retryCount < 5) {
                    this.retryCount++;
                    this.urlRefreshNeeded = true;
                    LogUtilsLocal.log2File("retry download with count:" + this.retryCount);
                    clientClosed = true;
                } else {
                    // Once retries run out, a last status of 404 or 403 sets state 8 and any other
                    // status sets state 2.
                    downloadInfo.setDownloadState((this.statusCode == 404 || this.statusCode == 403) ? 8 : 2);
                    this.manager.onDownloadFailed(this.progress, true);
                    return;
                }
            } catch (Exception e) {
                LogUtilsLocal.log2File("download thread network err with thread:" + e);
                reportErrorWithCode(e.getClass().getName() + ":" + e.getMessage(), Connectivity.getInstance(context).getCurrentApnInfo(), 16);
                // raiseError has already set state 11 and paused the download, so the thread just
                // exits.
                if (errorRaised) {
                    return;
                }
                if (MarketApplication.isNetworkDisabled()) {
                    manager.onDownloadSuspended(this.progress);
                    return;
                }
                // An IO failure on a path that cannot be written sets state 12. With under 2 MB
                // (2*1024*1024 bytes) free, state 9 is set. Either way the download pauses without
                // a retry.
                if (e instanceof IOException && !FileUtils.isWriteable(downloadInfo.getApkPath())) {
                    downloadInfo.setDownloadState(12);
                    manager.onDownloadFailed(progress, true);
                    return;
                } else if(getAvailableSize(downloadInfo.getApkPath()) < 2*1024*1024l){
                    downloadInfo.setDownloadState(9);
                    manager.onDownloadFailed(progress, true);
                    return;
                }  else {
                    if (this.retryCount < 5) {
                        this.retryCount++;
                        this.urlRefreshNeeded = true;
                        LogUtilsLocal.log2File("retry download with count:" + this.retryCount);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            LogUtilsLocal.log2File(ie);
                        }
                        clientClosed = true;
                    } else {
                        downloadInfo.setDownloadState(2);
                        manager.onDownloadFailed(progress, true);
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
                            LogUtilsLocal.log2File(e2);
                        }
                        input =null;
                    }
                    if (this.httpClient != null) {
                        this.httpClient.getConnectionManager().closeExpiredConnections();
                        this.httpClient = null;
                        clientClosed = true;
                    }
                    if (writer != null) {
                        writer.writeDone();
                        writer = null;
                    }
                } catch (IOException e3) {
                    LogUtilsLocal.log2File(e3);
                }
            }
        }

        // Only reached by a break: the range is finished, the stream was null, or the empty-body
        // retries ran out. The last progress is sent before the manager is told the thread is
        // done.
        if (manager != null) {
            manager.onDownloadProgressed(this.progress);
            manager.onDownloadComplete(this.progress,this);
        }
    }

    private AdvancedHttpClient createClient(String newUrl) throws AdvancedHttpClient.NetworkInfoUnavailableException {
        return initNetwork(newUrl, this.allowRedirect);
    }

    /**
     * Picks the URL in a fixed order: an explicit new URL first, then a manager refresh if one is
     * pending (skipped for the legacy client), then escaping of spaces for the legacy client. The
     * flag passed to the client factory is the opposite of allowRedirect. An https URL gets 15 and
     * plain http gets 5.
     */
    private AdvancedHttpClient initNetwork(String newUrl, boolean allowRedirect) throws AdvancedHttpClient.NetworkInfoUnavailableException {
        LogUtilsLocal.log2File("initNetwork");
        Connectivity mon = Connectivity.getInstance(this.context);
        ApnInfo item =null;
        if (mon.getCurrentApnInfo() != null) {
            item =mon.getCurrentApnInfo();
            String proxy =item.getProxy();
            String port = String.valueOf(item.getPort());
            LogUtilsLocal.log2File("apn=" + item.getApn() + ", proxy=" + proxy + ",port="+port);
        }
        if (newUrl != null) {
            this.url = newUrl;
        }

        // The refresh is done once, and the new URL is stored in the progress record so other
        // readers see it.
        if (this.urlRefreshNeeded && !this.manager.isUseOutterUrlDownload()) {
            this.url = this.manager.nextUrl(this.url);
            this.urlRefreshNeeded = false;
            progress.setDownloadUrl(url);
        }

        if (this.manager.isUseOutterUrlDownload()) {
            this.url = this.url.replace(" ", "%20");
        }

        // When a URL has already passed the 256-byte check, redirects are turned off so the client
        // does not leave that URL.
        if (allowRedirect
                && manager.isCached256CheckedUrl()
                && manager.containsAllowedUrl(url)) {
            allowRedirect = false;
            LogUtilsLocal.log2File("url is cached256CheckUrl ignored redirect ,url " + this.url);
        }

        return this.url.startsWith("https://") ? AdvancedHttpClient.createSSLHttpClient(this.context,item, !allowRedirect ? true : false, 15) : AdvancedHttpClient.createDefaultClient(this.context,item, !allowRedirect ? true : false, 5);
    }

    private void writeChunk(MutiThreadDownloadTask.NewTempFile writer, byte[] data, int read) throws IOException {
        writer.write2Tmp(data, read);
        this.manager.addDownloadBytes(read);

        progress.addDownloadedBytes(read);
        // The data parameter and chunk size are not used; progress is sent at most once every 1.6
        // seconds, counted from the last notification.
        if (isProgressDue(downloadInfo, read)) {
            this.lastWriteTime = System.currentTimeMillis();
            this.manager.onDownloadProgressed(progress);
        }

    }

    private boolean isProgressDue(DownloadInfo data, int read) {
        long curMillis = System.currentTimeMillis();
        if (curMillis - this.lastWriteTime > 1600) {
            return true;
        }
        return false;
    }

    /**
     * Follows redirects by calling itself, each hop with a new client through createClient or
     * initNetwork. Past 10 hops it returns null, and run then ends the thread. It returns a stream
     * only for status 206 and throws DownloadException for other final statuses.
     */
    private InputStream openStream(AdvancedHttpClient client, String range, int redirectCount) throws Exception {
        if (redirectCount > 10) {
            return null;
        }

        boolean isOkClient =!manager.isUseOutterUrlDownload();
        String tempRealUrl;
        if(isOkClient){
            tempRealUrl = MutiThreadDownloadTask.appendHttpGetParam(this.url,context);
        }else{
            tempRealUrl =this.url;
        }

        //真实下载链接为空时，请求后从上下文取得实际下载链接
        boolean isNeedToGetRealUrl = downloadInfo.getRealReqUrl() == null;

        LogUtilsLocal.log2File("download url:" + tempRealUrl);
        URI uriHash = URI.create(tempRealUrl);
        this.httpGet.setURI(uriHash);
        this.httpGet.setHeader("Range", range);
        LogUtilsLocal.log2File("range:" + range);
        // The server IP is cleared before each attempt, so a failed request does not leave the IP
        // of an earlier server behind.
        downloadInfo.setDestIp(""); // reset ip

        long startRequest = System.currentTimeMillis();
        LogUtilsLocal.log2File("Download APK with proxy " + client.getProxyParam());
        BasicHttpContext remoteCtx =null;

        if(isNeedToGetRealUrl){
            remoteCtx = new BasicHttpContext();
        }
        HttpResponse response = client.executeWithRetry(this.httpGet, remoteCtx, false);
        if (response == null || response.getStatusLine() == null) {
            throw new Exception("response/response.getStatusLine() is null! ");
        }

        manager.addConnectCount();//代表连上网
        this.statusCode = response.getStatusLine().getStatusCode();


        boolean redirect = false;

        if(statusCode >= 300 && statusCode <400){
            redirect = true;
        }

        LogUtilsLocal.log2File("Download APK httpCode = " + this.statusCode);

        // log headers and follow redirects
        Header[] headerArr = response.getAllHeaders();
        // The label lets the https switch (when the URL is unchanged) and the raise-error path
        // skip all redirect handling and go on to the status checks below.
        headers:
        if (headerArr != null) {
            String tempLocation =null;

            int[] canRedirectCodes = settings.getRedirectCodes();
            int[] codes = settings.getReportHeaderCodes();

            // Headers are joined into a report only for 3xx codes or codes listed in settings;
            // Location is only found in this loop. For other codes tempLocation stays null and no
            // redirect happens.
            if (redirect||MutiThreadDownloadTask.matchCode(statusCode, codes)) {
                StringBuilder headerBuilder = new StringBuilder();
                for (Header header : headerArr) {
                    headerBuilder.append(header.getName());
                    headerBuilder.append('=');
                    headerBuilder.append(header.getValue());
                    headerBuilder.append('\n');

                    if ("Location".equalsIgnoreCase(header.getName()) && !StringUtils.isEmpty(header.getValue())) {
                        tempLocation = header.getValue();
                        LogUtilsLocal.log2File("Find the redirect url " + header.getValue());
                    }
                }

                InetAddress address = NetUtils.extractServerAddr(response.getEntity());
                downloadInfo.setHeaderInfo(statusCode,tempRealUrl, headerBuilder.toString()
                        , address == null ? null : address.getHostAddress()
                );
            }

            if (MutiThreadDownloadTask.matchCode(statusCode,canRedirectCodes)) {
                int optType = settings.getRedirectOptType();
                if (tempLocation != null && !manager.matchDomain(tempLocation)) {//不在黑名单
                    boolean mayBeRedirect256CheckUrl = downloadInfo.isCheck256();
                    boolean useRedirect;
                    // Download type 1 never redirects and skips the 256-byte check.
                    if(downloadInfo.getFileType() == 1){
                        useRedirect =false;
                        mayBeRedirect256CheckUrl =false;
                    }else{
                        useRedirect =true;
                    }
                    // The 256-byte check requests the last 256 bytes ("bytes=-256") from the
                    // Location URL. It passes only when their MD5 matches the stored one and the
                    // length in Content-Range equals the app size. A pass marks the current URL as
                    // checked and keeps it, so the redirect is not taken.
                    if (!downloadInfo.isSkipRed() && mayBeRedirect256CheckUrl) {
                        if(manager.isCached256CheckedUrl()){
                            manager.check256Lock();
                        }
                        AdvancedHttpClient checkClient = null;
                        try {
                            if(manager.containsAllowedUrl(tempRealUrl)){
                                useRedirect =false;
                                LogUtilsLocal.log2File("Current url is cached256Checked url , download!");
                            }else{
                                String tempChecUrl = tempLocation;
                                if(tempLocation == null){
                                    tempChecUrl = tempRealUrl;
                                }

                                // The client type is chosen from the current URL's scheme, not the
                                // checked URL's.
                                boolean isGet= url.startsWith("https://");
                                if(isGet){
                                    checkClient = AdvancedHttpClient.createSSLHttpClient(this.context);
                                }else{
                                    checkClient = AdvancedHttpClient.createDefaultClient(this.context);
                                }

                                // Create request
                                HttpGet internalHttpGet = new HttpGet();
                                if (DataPref.getInstance(this.context).isDownloadWithUA()) {
                                    internalHttpGet.addHeader("User-Agent", LoginProtocol.getDefUA());
                                } else {
                                    internalHttpGet.addHeader("User-Agent", "AnZhi");
                                }
                                internalHttpGet.addHeader("Range", "bytes=-256");
                                BasicHttpContext checkCtx = new BasicHttpContext();
                                URI uriHash2 = URI.create(tempChecUrl);
                                internalHttpGet.setURI(uriHash2);

                                HttpResponse responce = checkClient.execute(internalHttpGet, checkCtx);

                                int internalHttpCode =-1;
                                HttpEntity entity = responce.getEntity();
                                if (responce != null && responce.getStatusLine() != null && entity != null) {
                                    internalHttpCode = responce.getStatusLine().getStatusCode();
                                }

                                if(internalHttpCode == 206 ){
                                    InputStream internalInputStream = entity.getContent();
                                    LogUtilsLocal.log2File(downloadInfo.getPackageName()+" request url info "+downloadInfo.getRealApkDownloadUrl()+",isCheck256 "+mayBeRedirect256CheckUrl+",ResponseCode  "+internalHttpCode);
                                    long appSizeHeader =StringFormatUtils.getContentRangeLength(responce.getFirstHeader("Content-Range"));
                                    String curMd5 =MutiThreadDownloadTask.getStream256Md5Str(internalInputStream);
                                    // On a failed check the legacy client uses option 2 (raise
                                    // error); the other client keeps the option from settings.
                                    if (curMd5 == null || !curMd5.equals(downloadInfo.getCk256Md5())||appSizeHeader != downloadInfo.getAppSize()) {
                                        reportErrorWithCode("Check256md5 failed curMd5 "+curMd5+",appSizeHeader "+appSizeHeader, Connectivity.getInstance(this.context).getCurrentApnInfo(), 14);
                                        // Redirect URL failed on 256 bytes check & md5 check
                                        optType = isOkClient?optType:2;
                                    }else{
                                        manager.addAllowedUrl(tempRealUrl);
                                        useRedirect =false;
                                    }
                                    LogUtilsLocal.log2File(downloadInfo.getPackageName()+(useRedirect?" 256Md5 unmached ! cur md5 ":" mached 256Md5Str ")+curMd5+",ContentRangeLength "+appSizeHeader);
                                }
                            }
                        }finally {
                            if(checkClient != null ){
                                checkClient.getConnectionManager().closeExpiredConnections();
                            }
                            if(manager.isCached256CheckedUrl()){
                                manager.check256Unlock();
                            }
                        }
                    }

                    // Option 1 retries the source URL over https (state 10). If the https URL is
                    // the same, redirect handling is dropped. Option 2 aborts through raiseError.
                    // Any other value, or option 1 with an empty https URL, follows the Location
                    // header.
                    if (useRedirect) {//require redirect
                        switch (optType) {
                            case 1:
                                String newUrl = this.manager.getHttpsUrl(downloadInfo.getIntegrateUrl());
                                if (!StringUtils.isEmpty(newUrl)) {
                                    if (newUrl.equals(downloadInfo.getIntegrateUrl())) {
                                        break headers;
                                    }
                                    downloadInfo.setDownloadState(10);
                                    reportHttpError(-2, "redirect to https " + newUrl, buildRangeHeader(), Connectivity.getInstance(this.context).getCurrentApnInfo(), 10);
                                    if (this.httpClient != null) {
                                        this.httpClient.getConnectionManager().closeExpiredConnections();
                                    }
                                    this.httpClient = createClient(newUrl);
                                    return openStream(this.httpClient, range, redirectCount + 1);
                                }
                                break;
                            case 2:
                                raiseError("raise error for redirect");
                                break headers;
                            default:
                                break;
                        }
                        //redirect
                        LogUtilsLocal.log2File("optType = 0 use the redirect url to download!");
                        if (this.httpClient != null) {
                            this.httpClient.getConnectionManager().closeExpiredConnections();
                        }
                        this.httpClient = createClient(tempLocation);
                        return openStream(this.httpClient, range, redirectCount + 1);
                    }
                    if (this.httpClient != null) {
                        this.httpClient.getConnectionManager().closeExpiredConnections();
                    }
                    // The check passed or this download type ignores redirects, so the Location
                    // URL is opened with redirects turned off in the client.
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

        if (isNeedToGetRealUrl) {
            String downloadUrl;
            downloadUrl = MutiThreadDownloadTask.getFinalUrl(remoteCtx);
            // The real URL is stored only when the URL after redirects equals the one requested.
            if (tempRealUrl.equals(downloadUrl)) {
                this.downloadInfo.setRealReqUrl(downloadUrl);
            }
            LogUtilsLocal.log2File("Real download url " + this.downloadInfo.getRealReqUrl());
        }

        if (statusCode == 206) {
            HttpEntity entity = response.getEntity();
            InputStream inputStream = null;
            if (entity != null) {
                InetAddress address = NetUtils.extractServerAddr(entity);
                downloadInfo.setDestIp(address == null ? "" : address.getHostAddress());
                inputStream = entity.getContent();
                String contentType = entity.getContentType() == null ? "null" : entity.getContentType().getValue();
                LogUtilsLocal.log2File(range + " returned " + statusCode + ", Content-Type:" + contentType + " Content-Length:" + entity.getContentLength());
                LogUtilsLocal.log2File("Use check content...");
                if(isErrorContentType(contentType) ) {
                    this.reportHttpError(statusCode, "error content type :"+contentType+" Content-Length:" + entity.getContentLength() + " Content:" + readText(inputStream, settings.getErrorContentTypeSubLength(contentType)), range, Connectivity.getInstance(this.context).getCurrentApnInfo(), 0);
                    throw new MutiThreadDownloadTask.BadStatusCodeException("error content type "+contentType, statusCode);
                } else if (progress.atBeginOfCurrentPart()) {
                    Object[] results = new Object[2];
                    if (hasErrorContent(inputStream,results)) {
                        String tempStr = (String)(results[1] !=null?results[1]:"");
                        inputStream.close();
                        this.reportHttpError(statusCode, "contains error content ,Content-Type:" + contentType + " Content-Length:" + entity.getContentLength() + " Content:" + tempStr, range, Connectivity.getInstance(this.context).getCurrentApnInfo(), 0);
                        throw new MutiThreadDownloadTask.BadStatusCodeException("contains error content ! ", statusCode);
                    }else if(results[0] != null){
                        inputStream = ((InputStream)results[0]);
                    }
                }

                LogUtilsLocal.log2File("connect cost " + (System.currentTimeMillis() - startRequest) + " ms");
                manager.startTrackingSpeed();
            }
            return inputStream;
        } else {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InetAddress address = NetUtils.extractServerAddr(entity);
                this.downloadInfo.setDestIp(address == null ? "" : address.getHostAddress());
                this.reportHttpError(statusCode,readText(entity.getContent(), 1024),range, Connectivity.getInstance(this.context).getCurrentApnInfo(), 0);
            }
        }
        LogUtilsLocal.log2File("get apk stream fault!");
        throw new MutiThreadDownloadTask.BadStatusCodeException("http status code " + statusCode, statusCode);
    }



    /**
     * Pauses the download as state 11, then always throws, so openStream fails. errorRaised makes
     * run exit without retrying.
     */
    private void raiseError(String msg) throws Exception {
        if (this.manager != null) {
            this.downloadInfo.setDownloadState(11);
            this.reportHttpError(-3, "raise error for redirect", buildRangeHeader(), Connectivity.getInstance(this.context).getCurrentApnInfo(), 11);
            this.manager.onDownloadFailed(this.progress, true);
        }
        this.errorRaised = true;
        throw new Exception("Interrupt for raise error!");
    }

    /**
     * Records an http failure on the download: the error type (0 leaves it as it is) and one line
     * with the code, the message and the range.
     */
    private void reportHttpError(int code, String msg, String range, ApnInfo apn, int errorType) {
        errorReported = true;
        if (errorType != 0) {
            downloadInfo.setErrorType(errorType);
        }
        downloadInfo.setErrorInfo("http code " + code + ", " + msg + ", range " + range, apn);
    }

    private void reportErrorWithCode(String msg, ApnInfo apn, int errorType) {
        errorReported = true;
        downloadInfo.setErrorType(errorType);
        downloadInfo.setErrorInfo(msg, apn);
    }

    /**
     * Free space of the storage the file is on: the cache directory or the external storage.
     */
    private long getAvailableSize(String path) {
        return StorageUtils.isCachePath(context, path) ? StorageUtils.getCacheSpace(context)
                : StorageUtils.getExternalSpace();
    }

    /**
     * Example: with rangeFrom 1000 and rangeTo 1999 this gives "bytes=1000-1999".
     */
    private String buildRangeHeader() {
        return "bytes=" + progress.getRangeFrom() + "-" + progress.getRangeTo();
    }

    /**
     * Whether the settings mark this content type as an error.
     */
    private boolean isErrorContentType(String ct){
        return this.settings.containsErrorContentType(ct);
    }

    /***
     * Whether the first bytes of the stream are error content; a read failure counts as error content.
     * @param input
     * @param results results[0] gets the buffered stream if one was made, results[1] the text read
     * @return
     */
    private boolean hasErrorContent(InputStream input,Object[] results) {
        // A check length of 0 or less turns the check off. Otherwise a read failure, or a single
        // read that returns nothing, leaves the result true, so the stream counts as error
        // content.
        boolean result = true;
        int length = settings.getContentCheckLength();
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
                // Only one read is done, so less than length bytes may be checked. The text is
                // built with the platform charset.
                input.mark(length);
                len = input.read(data);
                String content = new String(data,0,len);
                LogUtilsLocal.log2File(" returned content "+content+" length"+len+"input"+input);

                if(results != null && results.length >1) results[1] = content;
                result = this.settings.containsErrorContent(content);
            }
        }catch (Exception e){
            LogUtilsLocal.log2File(e.getClass().getName() + ":" + e.getMessage());
        }finally {
            try {
                if(input != null)input.reset();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Reads at most length bytes in a single read and always closes the stream. A read that throws
     * gives null instead of text.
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
            LogUtilsLocal.log2File(e.getClass().getName() + ":" + e.getMessage());
        } finally {
            if (input != null){
                input.close();
            }
        }
        return content;
    }
}
