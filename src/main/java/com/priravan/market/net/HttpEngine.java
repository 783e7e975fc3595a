/*
 * Sends the market's API requests and a few plain HTTP calls, creating a fresh AdvancedHttpClient
 * for each call. executePost gzips the body, encrypts it when required and wraps it in a binary
 * packet with a JSON header. It then decodes the reply into a [status, text] pair. When a post
 * throws, it changes the shared mUrl to each configured backup address in turn, then to a backup
 * lookup result, and calls itself again. After every fallback fails, it restores SERVER_URL and
 * starts a diagnosis report. Other methods download streams, read redirect targets, report the PN
 * key and count login failures per exit IP.
 */
package com.priravan.market.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.priravan.common.net.ApnInfo;
import com.priravan.common.net.Connectivity;
import com.priravan.common.net.Connectivity.NetType;
import com.priravan.common.security.IEncryption;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.ConnFailureInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.net.protocol.PostNetAnalysisInfoProtocol;
import com.priravan.market.net.protocol.PostRomInfoProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableConnFailure;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 负责市场接口的网络通讯
 */
public class HttpEngine {
    /**
     * Lets a caller act on a post before it is sent and cancel it. executePost ignores the boolean
     * that prepareHttpRequest returns. It asks shouldCancel only after an exception, and a true
     * answer turns the failure into status -5 with no retry.
     */
    public static interface OperationCallback {
        /**
         * 当HttpRequest的前期工作完毕时（即将开始执行网络请求时）调用。
         */
        public boolean prepareHttpRequest(HttpRequestBase request);

        /**
         * 询问当前的连接请求是否取消
         */
        public boolean shouldCancel();
    }

    /**
     * Trace output goes to this file, but only while IS_TRACE is true. Every trace block in
     * executePost is guarded by that flag.
     */
    public static String LOG_TRACE_PATH = StorageUtils.getExternalMarketDirectory() + "/nettrace.log";
    private static boolean IS_TRACE = false;

    /**
     * Sent as the Host header of every API post, whichever server address mUrl currently points
     * to.
     */
    private static final String MARKET_HOST = BuildOption.DEBUG_SERVER ? "staging.svc.example" : "main.svc.example";
    /**
     * The first matching source wins: a configured SERVER_BASE, then the debug server, then the
     * dev server, and otherwise the main server.
     */
    public static final String SERVER_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE
            : BuildOption.DEBUG_SERVER ? "http://staging.svc.example"
            : BuildOption.DEV_SERVER ? "http://devel.svc.example" : "http://main.svc.example";
    /**
     * Queried by getBackupURL once mUrl has run out of backup addresses. A configured SERVER_BASE
     * replaces its host too.
     */
    private static final String BACKUP_URL = (BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE
            : "http://fallback.svc.example") + "/backup.php";

    /**
     * Appended only when the post goes to the current mUrl. Any other explicit URL is posted to
     * exactly as given.
     */
    private static final String PHP_FILE = "/api.php";
    /**
     * These 6 UTF-8 bytes open every request packet.
     */
    private static final String PROTOCOL_HEADER = "NetMsg";
    /**
     * Written into each packet after the header as a 4-byte big-endian int. It is also sent as the
     * vcode query parameter of the backup lookup.
     */
    private static final int PROTOCOL_TYPE = 6680;

    private static HttpEngine sInstance;
    /**
     * Guards reads of the backup address list and its index in BackUpIP.next and useUp.
     */
    private static final Object sBackupIpLock = new Object();

    private Context mContext;
    /**
     * The current API server base. The failover path in executePost and getBackupURL changes it,
     * and a full failure resets it to SERVER_URL.
     */
    private String mUrl = SERVER_URL;
    /**
     * Holds the failover position. It lives on the singleton, so every request shares it, and a
     * successful post resets it.
     */
    private BackUpIP mBackUpIP = new BackUpIP();
    /**
     * True while a diagnosis report runs, so that at most one report is queued at a time.
     */
    private AtomicBoolean mReportInProgress = new AtomicBoolean(false);
    /**
     * Set by the redirect handler in postPN from the k query parameter. Being a field, it keeps
     * its value between calls.
     */
    private String mRedirectKey = null;

    private HttpEngine(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context when there is one, so the singleton does not hold an Activity.
     * It is created lazily under the class lock.
     */
    public static synchronized HttpEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpEngine(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private synchronized void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Posts to the default server address, because a null URL selects mUrl.
     */
    public Object[] executePost(JSONProtocol protocol, String body, OperationCallback callback) {
        return executePost(null, protocol, body, callback);
    }

    /**
     * 发送网络请求。urlStr 为空时请求会话接口文件，否则直接请求该地址。
     *
     * @return [状态码，响应数据]
     */
    public Object[] executePost(String urlStr, JSONProtocol protocol, String body, OperationCallback callback) {
        // Called before the session and encryption are read.
        LoginProtocol.syncLock();
        String key = protocol == null ? "Unknown" : protocol.getKey();
        // A login request is sent without encryption or a session. Every other request needs both
        // and is answered 403 when they are missing.
        boolean login = LoginProtocol.KEY.equals(key);
        IEncryption encryption = null;
        String sessionCookie = null;
        String sessionTime = null;
        if (!login) {
            encryption = LoginProtocol.getEncryption();
            if (encryption == null) {
                LogUtils.w("encryption is null, retry login");
                return new Object[] { 403, null };
            }
            // The stored session is a pair: index 0 holds the cookie and index 1 holds its time.
            // When the cookie is missing, the session is asked for again from LoginProtocol before
            // giving up with 403.
            String[] cookies = DataPref.getInstance(mContext).loadSession();
            sessionCookie = cookies[0];
            sessionTime = cookies[1];
            if (sessionCookie == null) {
                LogUtils.w("cookie is null, retry login");
                cookies = LoginProtocol.getSessionIns();
                sessionCookie = cookies[0];
                sessionTime = cookies[1];
                if (sessionCookie == null) {
                    return new Object[] { 403, null };
                }
            }
            if (protocol != null) {
                protocol.setRequestSessionId(sessionCookie);
            }
        }

        if (IS_TRACE) {
            LogUtils.log2File("------------------------", LOG_TRACE_PATH);
            LogUtils.log2File("New request key=" + encryptASCII(key), LOG_TRACE_PATH);
        }

        if (StringUtils.isEmpty(urlStr)) {
            urlStr = mUrl;
        }

        LogUtils.d("request =================>>");
        LogUtils.d(body);
        LogUtils.d("URL=" + urlStr);
        LogUtils.d("request <<=================");

        // 请求未能执行或没有响应时置为true
        boolean executionFailed = false;
        InputStream input = null;
        AdvancedHttpClient httpClient = null;
        try {
            HttpPost httpPost;
            // Example: with mUrl set to the main server, the post goes to that host plus
            // "/api.php". A caller-supplied different URL is used unchanged.
            if (mUrl.equals(urlStr)) {
                httpPost = new HttpPost(urlStr + PHP_FILE);
            } else {
                httpPost = new HttpPost(urlStr);
            }
            try {
                // Chooses an SSL client only for an https URL. When network info is unavailable,
                // the method returns -2 without trying any fallback.
                if (urlStr.startsWith("https://")) {
                    httpClient = AdvancedHttpClient.createSSLHttpClient(mContext);
                } else {
                    httpClient = AdvancedHttpClient.createDefaultClient(mContext);
                }
            } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
                LogUtils.e("Can not get network info!");
                if (IS_TRACE) {
                    LogUtils.log2File("Network info is null", LOG_TRACE_PATH);
                }
                return new Object[] { -2, null };
            }

            LogUtils.d("executePost proxyStr=" + httpClient.getProxyParam());
            if (IS_TRACE) {
                LogUtils.log2File("proxyStr=" + httpClient.getProxyParam(), LOG_TRACE_PATH);
            }

            if (sessionCookie != null) {
                httpPost.addHeader("Cookie", sessionCookie);
            }
            httpPost.addHeader("Host", MARKET_HOST);
            LogUtils.d("cookie=" + (sessionCookie == null ? null : "***"));
            LogUtils.d("time=" + sessionTime);
            if (IS_TRACE) {
                LogUtils.log2File("cookie=" + sessionCookie, LOG_TRACE_PATH);
                LogUtils.log2File("time=" + sessionTime, LOG_TRACE_PATH);
            }

            byte[] plainData;
            // The body is gzipped first and encrypted second. The reply is undone in the reverse
            // order: decrypted first, then gunzipped.
            if (protocol.encryptEnabled() && encryption != null) {
                plainData = encryption.encrypt(zipData(body));
            } else {
                plainData = zipData(body);
            }

            // The JSON packet header carries VR 3, RL as the byte length of the payload that
            // follows, and EN as the encryption mode: 0 for none, or 1 or 2 depending on
            // LoginProtocol.InDHEncryption.
            JSONObject json = new JSONObject();
            json.put("VR", 3);
            json.put("RL", plainData.length);
            json.put("EN", protocol.encryptEnabled() ? (LoginProtocol.InDHEncryption() ? 2 : 1) : 0);
            // The session id is sent without its "PHPSESSID=" prefix. Example: "PHPSESSID=abc" is
            // sent as SID "abc".
            if (!StringUtils.isEmpty(sessionCookie) && sessionCookie.startsWith("PHPSESSID=")) {
                sessionCookie = sessionCookie.substring("PHPSESSID=".length());
            }
            if (!login) {
                json.put("SID", sessionCookie);
                json.put("AC", DataPref.getInstance(mContext).getAZCookies());
            }

            // Logs a copy of the header with SID masked, so the real header keeps its session id.
            JSONObject logJson = new JSONObject(json.toString());
            if (logJson.has("SID")) {
                logJson.put("SID", "***");
            }
            LogUtils.i("plain json=" + logJson.toString());
            if (IS_TRACE) {
                LogUtils.log2File("json=" + json.toString(), LOG_TRACE_PATH);
            }

            // The packet is built as "NetMsg", the 4-byte type, the 4-byte JSON length, the JSON
            // text and then the payload. A null packet is thrown as an exception, which sends the
            // request down the failover path.
            byte[] buf = createPacket(json.toString(), plainData);
            if (buf != null) {
                httpPost.setEntity(new ByteArrayEntity(buf));
            } else {
                if (IS_TRACE) {
                    LogUtils.log2File("HttpPost body is null!", LOG_TRACE_PATH);
                }
                throw new Exception("HttpPost body is null!");
            }

            if (IS_TRACE) {
                LogUtils.log2File("Request >>>", LOG_TRACE_PATH);
                for (Header header : httpPost.getAllHeaders()) {
                    LogUtils.log2File(header.getName() + "=" + header.getValue(), LOG_TRACE_PATH);
                }
                LogUtils.log2File("", LOG_TRACE_PATH);
                LogUtils.log2File(filterKey(body, key), LOG_TRACE_PATH);
                LogUtils.log2File("", LOG_TRACE_PATH);
                LogUtils.log2File(">>>>>>>>>>>", LOG_TRACE_PATH);
            }
            LogUtils.i("SendMessage with proxy " + httpClient.getProxyParam() + ", key = " + key);

            HttpResponse response;
            // The callback hook runs right before execution. An exception from execution sets
            // executionFailed, which decides whether a login failure is recorded in the catch
            // block.
            try {
                if (callback != null) {
                    callback.prepareHttpRequest(httpPost);
                }
                response = httpClient.executeWithRetry(httpPost);
            } catch (Exception e) {
                executionFailed = true;
                throw e;
            }

            executionFailed = response == null;
            StatusLine sl = response.getStatusLine();
            if (sl == null) {
                LogUtils.e("No statusCode!");
                return new Object[] { -1, null };
            }

            int statusCode = sl.getStatusCode();
            if (IS_TRACE) {
                LogUtils.log2File("<<< Response with Key:" + encryptASCII(key) + ";StatusCode=" + statusCode,
                        LOG_TRACE_PATH);
                for (Header header : response.getAllHeaders()) {
                    LogUtils.log2File(header.getName() + "=" + header.getValue(), LOG_TRACE_PATH);
                }
            }
            LogUtils.i("SendMessage httpCode = " + statusCode + ", key = " + key);
            HttpEntity resEntity = response.getEntity();
            if (resEntity == null) {
                return new Object[] { statusCode, null };
            }
            LogUtils.d("ContentLength=" + resEntity.getContentLength());
            input = resEntity.getContent();
            if (input == null) {
                return new Object[] { statusCode, null };
            }

            // The whole reply is read into memory. The bab buffer is later cleared and reused by
            // unZipData, which is why toByteArray copies it first.
            ByteArrayBuffer bab = new ByteArrayBuffer(1024);
            byte[] b = new byte[1024];
            byte[] decryptBuf = new byte[1024];
            int c = 0;
            while ((c = input.read(b)) != -1) {
                bab.append(b, 0, c);
            }
            byte[] data = bab.toByteArray();

            if (statusCode != 200) {
                LogUtils.w("Real response data:\n" + new String(data) + "\n");
                LogUtils.d("bab length " + bab.length());
            }
            // Replies with a status of 400 or more are written to a file in the external log
            // directory named by the protocol key plus the current time. The file holds the
            // request body, the raw reply and the header JSON.
            if (statusCode >= 400) {
                String message = body + "\r\n Real response:" + new String(data) + "\r\n PlainText:"
                        + json.toString();
                FileUtils.writeFile(message, StorageUtils.getExternalLogDirectory() + key
                        + System.currentTimeMillis(), true);
            }

            long start = System.currentTimeMillis();
            // Encrypted protocols are decrypted before gunzipping. A reply that is not gzip data
            // gives null, so the caller gets the status code with no text.
            byte[] unzipData = unZipData(protocol.encryptEnabled() ? encryption.decrypt(data) : data, decryptBuf, bab);
            if (unzipData == null) {
                LogUtils.e("Decrypt error! from " + new String(data, "UTF-8"));
                return new Object[] { statusCode, null };
            }
            LogUtils.i("bab length " + data.length + ",unZip&decrypt bab length " + unzipData.length + ", costs "
                    + (System.currentTimeMillis() - start));
            String receive = new String(unzipData, "UTF-8");

            // 打印返回数据
            LogUtils.d("response =================>> " + key);
            LogUtils.d(receive);
            LogUtils.d("response <<================= " + key);

            if (IS_TRACE) {
                LogUtils.log2File("<<<<<<<<<<<", LOG_TRACE_PATH);
                LogUtils.log2File("------------------------", LOG_TRACE_PATH);
            }
            // After a success, the next failure walks the backup address list from its start again
            // and may try the backup lookup once more.
            mBackUpIP.reset();
            return new Object[] { statusCode, receive };
        } catch (Exception e) {
            // A cancellation reported by the callback takes priority over every retry.
            if (callback != null && callback.shouldCancel()) {
                LogUtils.w("Current http request canceled, key " + key, e);
                return new Object[] { -5, null };
            }
            LogUtils.e(e);
            // Exit IP failures are counted only for a login request that never got a response.
            if (login && executionFailed) {
                recordConnFailure(httpClient);
            }

            // 检查服务器亦无法连接的情况，备份接口地址来自配置
            String retryUrl = mUrl.equals(urlStr) ? null : urlStr;
            mBackUpIP.mIPs = DataPref.getInstance(mContext).getAccessApiIPs();
            // Example: with two backup addresses, the first failure switches to the first address
            // and the second failure to the second. The third failure tries the backup lookup
            // once, and the fourth resets everything and reports.
            if (!mBackUpIP.useUp()) {
                setUrl(mBackUpIP.next());
                return executePost(retryUrl, protocol, body, callback);
            } else {
                if (!mBackUpIP.mBackupTried && getBackupURL(protocol, httpClient)) {
                    mBackUpIP.mBackupTried = true;
                    return executePost(retryUrl, protocol, body, callback);
                } else {
                    setUrl(SERVER_URL); // reset
                    mBackUpIP.reset();
                    reportAnalysisNetInfo(PostNetAnalysisInfoProtocol.TYPE_PROTOCOL_FAILED);
                }
            }
            return new Object[] { -1, null };
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 网络诊断信息上报：按配置的级别 ping 指定主机、获取指定地址的响应头，然后发送 POST_NET_ANALYSIS_INFO
     */
    public void reportAnalysisNetInfo(final int type, final Object... args) {
        // The level is a bit mask. The ping bit and the get-header bit each enable their own
        // probe, and a report is sent only when at least one bit is set.
        final int level = DataPref.getInstance(mContext).getNetAnalysisLevel();

        if ((level & ZhiyooHttpEngine.NET_ANALYSIS_LEVEL_PING) != 0
                || (level & ZhiyooHttpEngine.NET_ANALYSIS_LEVEL_GET_HEADER) != 0) {
            // getAndSet lets only the first caller start a report. onDoneInBackground clears the
            // flag so that a later failure can report again.
            if (!mReportInProgress.getAndSet(true)) {
                UnimportantTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AdvancedHttpClient httpClient = null;
                        String pingHost = null;
                        String pingResult = null;

                        if ((level & ZhiyooHttpEngine.NET_ANALYSIS_LEVEL_PING) != 0) {
                            pingHost = DataPref.getInstance(mContext).getPingHost();
                            pingResult = ping(pingHost);
                        }

                        String headerUrl = null;
                        String headerResult = null;

                        if ((level & ZhiyooHttpEngine.NET_ANALYSIS_LEVEL_GET_HEADER) != 0) {
                            headerUrl = DataPref.getInstance(mContext).getGetHeaderUrl();

                            // A header probe runs only when a header URL is configured. When no
                            // client can be built, getHeaderInfo returns null for the probe.
                            if (!StringUtils.isEmpty(headerUrl)) {
                                try {
                                    if (headerUrl.startsWith("https://")) {
                                        httpClient = AdvancedHttpClient.createSSLHttpClient(mContext);
                                    } else {
                                        httpClient = AdvancedHttpClient.createDefaultClient(mContext);
                                    }
                                } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
                                    LogUtils.e(e);
                                }

                                headerResult = getHeaderInfo(httpClient, headerUrl);
                            }
                        }

                        // Sends the type, the time, the current network type name, both probe
                        // targets with their results and any extra arguments. Probes that were not
                        // enabled are sent as null.
                        new PostNetAnalysisInfoProtocol(mContext, type).setInput(type, System.currentTimeMillis(),
                                Connectivity.getInstance(mContext).getCurrentNetTypeName(), pingHost, pingResult,
                                headerUrl, headerResult, args).request();
                    }
                }, new AsyncCallback() {
                    @Override
                    public void onDoneInBackground() {
                        mReportInProgress.set(false);
                    }
                });
            }
        }
    }

    /**
     * Runs the system ping with 3 packets and waits for it to end. Only output lines containing
     * "packets" are kept, one per line. Any failure returns the stack trace text as the result.
     */
    private static String ping(String host) {
        DataInputStream dis = null;
        try {
            Process process = Runtime.getRuntime().exec(new String[] { "ping", "-c", "3", host });
            dis = new DataInputStream(process.getInputStream());
            process.waitFor();

            String line;
            StringBuilder result = new StringBuilder();
            while ((line = dis.readLine()) != null) {
                if (line.contains("packets")) {
                    result.append(line).append('\n');
                }
            }
            return result.toString();
        } catch (Throwable t) {
            LogUtils.e(t);
            return Log.getStackTraceString(t);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        }
    }

    /**
     * Example result: "httpcode:200", then one line for each header whose name contains
     * "Content-". A failure returns the stack trace text, and a null client gives null.
     */
    private static String getHeaderInfo(AdvancedHttpClient httpClient, String url) {
        if (httpClient == null) {
            return null;
        }
        try {
            HttpResponse response = httpClient.executeWithRetry(new HttpGet(url));
            StatusLine sl = response.getStatusLine();
            int statusCode = sl == null ? -1 : sl.getStatusCode();

            StringBuilder builder = new StringBuilder();
            builder.append("httpcode:").append(statusCode);
            for (Header header : response.getAllHeaders()) {
                if (header == null || header.getName() == null) {
                    continue;
                }
                if (header.getName().contains("Content-")) {
                    builder.append('\n').append(header);
                }
            }
            return builder.toString();
        } catch (Throwable t) {
            LogUtils.e(t);
            return Log.getStackTraceString(t);
        }
    }

    /**
     * Gzip压缩
     */
    public static byte[] zipData(String content) throws IOException {
        // Null or empty content gives null rather than an empty gzip stream.
        byte[] b = null;

        if (content != null && content.length() > 0) {
            byte[] bytes = content.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(bytes);
            gzip.close();
            b = out.toByteArray();
        }

        return b;
    }

    /**
     * 元数据解压，不是 gzip 数据时返回 null
     */
    public static byte[] unZipData(byte[] data, byte[] buf, ByteArrayBuffer bab) throws IOException {
        // The buffer is cleared before use, so the result holds only this call's output. A null or
        // empty input is returned as it is.
        bab.clear();

        if (data != null && data.length > 0) {
            try {
                GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(data));
                int c = 0;
                while ((c = gzipIn.read(buf)) != -1) {
                    bab.append(buf, 0, c);
                }
                gzipIn.close();
                data = bab.toByteArray();
            } catch (Throwable e) {
                LogUtils.e(e);
                data = null;
            }
        }

        return data;
    }

    /**
     * 通过备份域名获取URL
     */
    private boolean getBackupURL(JSONProtocol protocol, AdvancedHttpClient httpClient) {
        try {
            String fullBackupURL = BACKUP_URL + "?vcode=" + PROTOCOL_TYPE + "&now="
                    + ((mUrl == null) ? null : mUrl.replace("http://", ""));
            LogUtils.d("fullBackupURL:" + fullBackupURL);

            HttpGet httpGet = new HttpGet(fullBackupURL);
            LogUtils.i("GetBackupUrl with proxy " + httpClient.getProxyParam());

            HttpResponse response = httpClient.executeWithRetry(httpGet);
            StatusLine sl = response.getStatusLine();
            if (sl == null) {
                return false;
            }
            int statusCode = sl.getStatusCode();
            LogUtils.i("GetBackupUrl httpCode = " + statusCode);
            if (statusCode != 200) {
                return false;
            }

            String backupResult = EntityUtils.toString(response.getEntity());
            LogUtils.d("backupResult:" + backupResult);
            if (StringUtils.isEmpty(backupResult)) {
                return false;
            }

            JSONObject jsonObject = new JSONObject(backupResult);
            // When the reply has no URL field, mUrl is kept. Newlines inside a URL become spaces
            // before the value is trimmed.
            String url = jsonObject.optString("URL", mUrl);
            if (!StringUtils.isEmpty(url)) {
                setUrl(url.replace('\n', ' ').trim());
            }
            int type = jsonObject.optInt("TYPE", 0);
            // TYPE 1 asks for a new login, which happens only for protocols that allow logging in
            // when needed.
            if (type == 1) {
                if (protocol != null && protocol.loginWhenNeeded()) {
                    JSONProtocol.reLogin(mContext, protocol);
                }
            }
            LogUtils.i("==============Current URL==============" + mUrl);
            // True only for a 200 reply with a non-empty body that parses as JSON. Callers use
            // true to retry once.
            return true;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        return false;
    }

    /**
     * 按照 协议HEADER + 类型 + JSON字符串长度 + JSON字符串 + 内容(长度为JSON字符串RL字段) 组织请求
     */
    private byte[] createPacket(String json, byte[] content) {
        try {
            byte[] header = PROTOCOL_HEADER.getBytes("UTF-8");
            byte[] typeBytes = getBytes(PROTOCOL_TYPE);
            byte[] jsonBuf = json == null ? null : json.getBytes("UTF-8");
            byte[] lengthBytes = getBytes(jsonBuf == null ? 0 : jsonBuf.length);
            return mergeBytes(header, typeBytes, lengthBytes, jsonBuf, content);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * Writes the int as 4 bytes, most significant byte first. Example: 6680 is 0x1A18, so the
     * result is {0, 0, 0x1A, 0x18}.
     */
    public static byte[] getBytes(int value) {
        byte[] ret = new byte[4];
        int val = value;
        for (int i = ret.length - 1; i >= 0; i--) {
            ret[i] = (byte) (val & 0xFF);
            val >>= 8;
        }
        return ret;
    }

    /**
     * Null pieces are skipped. Example: {1,2}, null and {3} merge into {1,2,3}.
     */
    public static byte[] mergeBytes(byte[]... bytes) {
        if (bytes == null) {
            return null;
        }
        int totalLen = 0;
        for (byte[] item : bytes) {
            if (item != null) {
                totalLen += item.length;
            }
        }
        byte[] ret = new byte[totalLen];
        int count = 0;
        for (byte[] item : bytes) {
            if (item != null) {
                System.arraycopy(item, 0, ret, count, item.length);
                count += item.length;
            }
        }
        return ret;
    }

    /**
     * 将key作为参数加入json中
     */
    public static String filterKey(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("KEY", encryptASCII(key));
            return jsonObject.toString();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return "";
    }

    /**
     * Wraps the key in "#$" and "*&" and then shifts bytes by range. Bytes 65 to 72 go down by 10,
     * bytes 73 to 82 up by 7, bytes 83 to 90 up by 11, and '_' up by 13. Example: 'A' (65) becomes
     * 55.
     */
    public static String encryptASCII(String key) {
        byte[] bytes = ("#$" + key + "*&").getBytes();
        int offset;
        // 按字母区间平移字符，'_'(95)另行平移
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] > 64 && bytes[i] < 73) {
                offset = -10;
            } else if (bytes[i] > 72 && bytes[i] < 83) {
                offset = 7;
            } else if (bytes[i] > 82 && bytes[i] < 91) {
                offset = 11;
            } else if (bytes[i] == 95) {
                offset = 13;
            } else {
                offset = 0;
            }
            bytes[i] = (byte) (bytes[i] + offset);
        }
        return new String(bytes);
    }

    /**
     * Returns the status code, or -1 when the status line or network info is missing. Exceptions
     * from execution reach the caller.
     */
    public int executeGet(String urlStr) throws ClientProtocolException, IOException {
        AdvancedHttpClient httpClient;
        try {
            httpClient = AdvancedHttpClient.createDefaultClient(mContext);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            LogUtils.e(e);
            return -1;
        }
        if (httpClient == null) {
            return -1;
        }
        HttpGet httpGet = new HttpGet(urlStr);
        LogUtils.i("get " + urlStr + " with proxy " + httpClient.getProxyParam());
        HttpResponse response = httpClient.executeWithRetry(httpGet);
        StatusLine sl = response.getStatusLine();
        int statusCode = sl == null ? -1 : sl.getStatusCode();
        LogUtils.i("get " + urlStr + " return " + statusCode);
        return statusCode;
    }

    /**
     * Keeps only the stream from download, or null when there is none.
     */
    public InputStream downloads(AdvancedHttpClient httpClient, String url, int retry) {
        Object[] result = download(httpClient, url, retry);
        return (result != null && result.length > 0 && (result[0] instanceof InputStream)) ? (InputStream) result[0]
                : null;
    }

    /**
     * @return [响应数据流，Content-Length]
     */
    public Object[] download(AdvancedHttpClient httpClient, String url, int retry) {
        String cookie = DataPref.getInstance(mContext).getCookie();
        InputStream is = null;
        Integer length = null;
        // Makes up to retry + 1 attempts, stopping at the first 200 reply that has an entity. A
        // null client, an empty URL or a missing response ends the loop at once without a retry.
        while (true) {
            try {
                if (httpClient == null || StringUtils.isEmpty(url)) {
                    return new Object[] { is, length };
                }
                // 用这个做一层URLEncode
                URL url1 = new URL(url);
                URI uri = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(), url1.getPort(),
                        url1.getPath(), url1.getQuery(), url1.getRef());
                HttpGet httpGet = new HttpGet(uri);
                if (cookie != null) {
                    httpGet.setHeader("Cookie", cookie);
                }

                LogUtils.d("Download with proxy " + httpClient.getProxyParam());
                HttpResponse response = httpClient.executeWithRetry(httpGet);
                if (response == null || response.getStatusLine() == null) {
                    return new Object[] { is, length };
                }
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    Header header = response.getFirstHeader("Content-Length");
                    if (header != null) {
                        try {
                            // A Content-Length that cannot be parsed leaves the length null, and
                            // the download still goes on.
                            length = Integer.parseInt(header.getValue());
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        is = entity.getContent();
                        break;
                    }
                } else {
                    LogUtils.w("Download httpCode = " + statusCode);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            if (retry <= 0) {
                break;
            }
            retry--;
        }
        // Result [stream, length]: the stream is null after every attempt fails, and the length is
        // null when no header was parsed.
        return new Object[] { is, length };
    }

    /**
     * @return [响应数据流，状态码]
     */
    public Object[] getHttpContent(String url, int retry) {
        String cookie = DataPref.getInstance(mContext).getCookie();
        int statusCode = -1;
        InputStream is = null;

        AdvancedHttpClient httpClient;
        try {
            httpClient = AdvancedHttpClient.createDefaultClient(mContext);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            LogUtils.e(e);
            // Without network info the result is null, not an array.
            return null;
        }

        while (true) {
            try {
                if (httpClient == null || StringUtils.isEmpty(url)) {
                    return new Object[] { is, statusCode };
                }
                HttpGet httpGet = new HttpGet(URI.create(url));
                if (cookie != null) {
                    httpGet.setHeader("Cookie", cookie);
                }
                HttpResponse response = httpClient.executeWithRetry(httpGet);
                if (response == null || response.getStatusLine() == null) {
                    return new Object[] { is, statusCode };
                }
                // The last status seen is returned even when no stream was obtained. It stays -1
                // when no response arrived.
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        is = entity.getContent();
                        break;
                    }
                } else {
                    LogUtils.w("getHttpContent httpCode = " + statusCode);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            if (retry <= 0) {
                break;
            }
            retry--;
        }
        return new Object[] { is, statusCode };
    }

    /**
     * 只记录第一跳的 Location，不跟随重定向；没有重定向时返回空串
     */
    public String getRedirectUrl(String urlStr) {
        final StringBuilder redirectSb = new StringBuilder();
        if (StringUtils.isEmpty(urlStr)) {
            return null;
        }
        AdvancedHttpClient httpClient;
        try {
            httpClient = AdvancedHttpClient.createDefaultClient(mContext);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            LogUtils.e(e);
            return null;
        }
        try {
            final URI uri = URI.create(urlStr);
            // The handler records the first Location header and returns false, so the redirect is
            // never followed. A relative location is prefixed with the request's scheme and host.
            httpClient.setRedirectHandler(new RedirectHandler() {

                @Override
                public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                    Header locationHd = response.getFirstHeader("Location");
                    if (locationHd != null) {
                        LogUtils.e("redirect url " + locationHd.getValue());
                        if (Uri.parse(locationHd.getValue()).isRelative()) {
                            redirectSb.append(uri.getScheme()).append("://");
                            redirectSb.append(uri.getHost());
                            redirectSb.append(locationHd.getValue());
                        } else {
                            redirectSb.append(locationHd.getValue());
                        }
                    }
                    return false;
                }

                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    return null;
                }
            });
            HttpResponse response = httpClient.executeWithRetry(new HttpGet(uri));
            StatusLine sl = response.getStatusLine();
            LogUtils.i("getRedirectUrl httpcode " + (sl == null ? -1 : sl.getStatusCode()));
            // An empty string means the reply had no Location header. Null means the URL was
            // empty, network info was missing or the request failed.
            return redirectSb.toString();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * 访问 PN 地址，从其重定向地址的参数 k 中取得 PN；isReportServer 为真时同时上报。
     * 已为 imsi 上报过时返回 null。
     */
    public String postPN(final String imsi, final boolean isReportServer) {
        final DataPref dataPref = DataPref.getInstance(mContext);

        // Once a report for this IMSI has succeeded, no further requests are made for it.
        if (dataPref.getPNSFlag(imsi)) {
            return null;
        }

        // The request is made only while there is current APN info.
        if (Connectivity.getInstance(mContext).getCurrentApnInfo() != null) {
            RedirectHandler redirectHandler = new RedirectHandler() {
                @Override
                public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                    int code = response.getStatusLine().getStatusCode();
                    // Only 301 and 302 replies are read. The k query parameter of each Location
                    // header becomes the PN, and no redirect is followed.
                    if (code == 301 || code == 302) {
                        Header[] locations = response.getHeaders("Location");
                        if (locations != null) {
                            for (Header header : locations) {
                                String location = header.getValue();
                                if (location != null) {
                                    try {
                                        mRedirectKey = Uri.parse(location).getQueryParameter("k");
                                        LogUtils.i("pn " + (mRedirectKey == null ? null : "***"));
                                        // 上报成功后记录该 imsi
                                        if (isReportServer && !StringUtils.isEmpty(mRedirectKey)
                                                && 200 == new PostRomInfoProtocol(mContext).setInput(mRedirectKey)
                                                        .request()) {
                                            // Marked only after the report returns 200, so a
                                            // failed report is tried again on a later call.
                                            dataPref.setPNSFlag(imsi);
                                        }
                                    } catch (Throwable e) {
                                        LogUtils.e(e);
                                    }
                                }
                            }
                        }
                    }
                    return false;
                }

                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    return null;
                }
            };

            try {
                String pnUrl = dataPref.getPNGetUrl();
                if (!StringUtils.isEmpty(pnUrl)) {
                    postUrl(pnUrl, redirectHandler);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            // Returns the field, so when no redirect arrived it holds whatever an earlier call
            // stored, or null.
            return mRedirectKey;
        }

        return null;
    }

    /**
     * Sends a GET with the given redirect handler. Returns the status code, or -1 on failure or
     * missing network info, and always shuts down the client's connections.
     */
    private int postUrl(String urlStr, RedirectHandler handler) throws ClientProtocolException, IOException {
        AdvancedHttpClient httpClient;
        try {
            httpClient = AdvancedHttpClient.createDefaultClient(mContext);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            LogUtils.e(e);
            return -1;
        }
        HttpGet httpGet = new HttpGet(urlStr);
        if (handler != null) {
            httpClient.setRedirectHandler(handler);
        }
        LogUtils.i("[url] " + urlStr + " [postUrl] with proxy " + httpClient.getProxyParam());
        try {
            HttpResponse response = httpClient.executeWithRetry(httpGet);
            StatusLine sl = response.getStatusLine();
            int statusCode = sl == null ? -1 : sl.getStatusCode();
            LogUtils.i("postUrl httpcode " + statusCode);
            return statusCode;
        } catch (Exception e) {
            LogUtils.e(e);
            return -1;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 登录请求无法发出时，记录本机出口IP的连接失败次数
     */
    private void recordConnFailure(AdvancedHttpClient httpClient) {
        if (httpClient == null) {
            return;
        }
        // Nothing is recorded without an active network type. The exit IP comes from the IP field
        // of the JSON returned by the configured address.
        ApnInfo apnInfo = httpClient.getAPNInfo();
        if (apnInfo == null || apnInfo.getNetType() == NetType.NONE) {
            return;
        }
        String ipUrl = DataPref.getInstance(mContext).getCQQINFO();

        String ip = null;
        if (!StringUtils.isEmpty(ipUrl)) {
            try {
                HttpResponse response = httpClient.executeWithRetry(new HttpGet(ipUrl));
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                ip = new JSONObject(EntityUtils.toString(entity, "UTF-8")).getString("IP");
            } catch (Exception e) {
                LogUtils.e(e);
                return;
            }
        }

        if (ip != null) {
            String netType = apnInfo.getNetType().name();
            TableConnFailure table = TableConnFailure.getInstance(mContext);
            ConnFailureInfo record = null;
            List<ConnFailureInfo> records = table.findAll();
            if (records != null) {
                for (ConnFailureInfo info : records) {
                    if (ip.equals(info.getIp()) && netType.equals(info.getNetType())) {
                        record = info;
                        break;
                    }
                }
            }
            if (record != null) {
                // Removes rows with this IP and re-adds the found record with its count raised by
                // one. Example: 2 becomes 3.
                table.remove(TableConnFailure.FIELD_IP, new Object[] { ip });
                record.setTimes(record.getTimes() + 1);
            } else {
                // A new IP and network-type pair starts with a count of 1, along with the device,
                // IMSI and proxy details.
                record = new ConnFailureInfo();
                record.setIp(ip);
                record.setDeviceId(DataPref.getInstance(mContext).getIMEI());
                record.setIMSI(SystemUtils.getIMSI(mContext));
                record.setNetType(netType);
                record.setExtraNetInfo(httpClient.getProxyParam());
                record.setTimes(1);
            }
            table.add(record);
        }
    }

    public static List<ConnFailureInfo> getAllConnFailureRecords(Context context) {
        return TableConnFailure.getInstance(context).findAll();
    }

    public static void clearConnFailureRecords(Context context) {
        TableConnFailure.getInstance(context).removeAll();
    }

    /**
     * 简单的GET请求，不关心响应内容，返回状态码
     */
    public static int simpleGet(String urlStr) {
        // Uses HttpURLConnection with a 10 second connect timeout. The body is read only to be
        // logged.
        LogUtils.e("postback simpleget url " + urlStr);
        if (StringUtils.isEmpty(urlStr)) {
            return -1;
        }

        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            try {
                inputStream = urlConnection.getInputStream();
                BufferedInputStream inputBuffer = new BufferedInputStream(inputStream);
                ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = inputBuffer.read(buffer)) != -1) {
                    outputBuffer.write(buffer, 0, count);
                }
                outputBuffer.close();
                LogUtils.e("postback simpleget response " + outputBuffer.toString() + ", url " + urlStr);
            } catch (IOException e) {
                LogUtils.e(e);
            }
            // Returned even when reading the body failed. It is -1 only for an empty URL or an
            // exception outside the body read.
            return urlConnection.getResponseCode();
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return -1;
    }

    /**
     * 【备份接口】的地址集合
     */
    private static class BackUpIP {
        /**
         * Loaded from preferences by executePost on each failure, before useUp and next are
         * consulted.
         */
        List<String> mIPs;
        int mCurrentIndex = -1;
        boolean mBackupTried = false;

        /**
         * Advances to the next address. Falls back to SERVER_URL when the list is null or has been
         * used up.
         */
        String next() {
            synchronized (sBackupIpLock) {
                if (mIPs == null || mCurrentIndex >= mIPs.size() - 1) {
                    return SERVER_URL;
                }
                return mIPs.get(++mCurrentIndex);
            }
        }

        void reset() {
            mCurrentIndex = -1;
            mBackupTried = false;
        }

        /**
         * True when the list is null or the index is already at the last address. Example: with 2
         * addresses this is true once the index reaches 1.
         */
        boolean useUp() {
            synchronized (sBackupIpLock) {
                return mIPs == null || mCurrentIndex >= mIPs.size() - 1;
            }
        }
    }
}
