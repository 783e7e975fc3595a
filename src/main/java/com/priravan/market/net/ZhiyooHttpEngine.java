/*
 * Sends the app's requests to the forum center server through AdvancedHttpClient, and also handles
 * plain GETs, downloads, file uploads and redirect probes. In executePost, the core path, a login
 * through ZhiyooLoginProtocol runs under a shared lock when no encryption or cookie exists. The
 * body is then zipped, optionally encrypted and framed as header, type, JSON length, JSON metadata
 * and content, and posted. A session-sync reply has its cookies stored, and the reply body is
 * decrypted and unzipped. On failure, executePost walks the backup addresses held in BackUpIP,
 * switching the shared session URL before retrying recursively. Most results come back as Object
 * arrays whose first element is a status code or a stream.
 */
package com.priravan.market.net;

import android.content.Context;
import android.net.Uri;

import com.priravan.common.security.IEncryption;
import com.priravan.common.util.Base64;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.zhiyoo.ZhiyooLoginProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * 智友中心网络引擎,封装所有网络请求
 * 
 */
public class ZhiyooHttpEngine {
    /**
     * Hooks a caller supplies: prepareHttpRequest runs just before the request is executed, so
     * headers or parameters can be changed, and its boolean result is ignored here. shouldCancel
     * is asked only inside catch blocks, to tell a cancelled request apart from a real failure.
     */
    public static interface OperationCallback {
        public boolean prepareHttpRequest(HttpRequestBase request);

        public boolean shouldCancel();
    }

    /**
     * Distinct powers of two (1, 2, 4, 8, 16), so the levels can be combined into one mask with
     * bitwise OR; nothing in this class reads them.
     */
    public static final int NET_ANALYSIS_LEVEL_DOWNLOAD_LOG = 8;
    public static final int NET_ANALYSIS_LEVEL_DOWNLOAD_URL = 4;
    public static final int NET_ANALYSIS_LEVEL_GET_HEADER = 2;
    public static final int NET_ANALYSIS_LEVEL_PING = 1;
    public static final int NET_ANALYSIS_LEVEL_REPORT_ON_WIFI = 16;

    /**
     * 请求头部标记
     */
    public static final String PROP_COOKIE = "Cookie";
    /**
     * The Host header is always set to ZHIYOO_IP rather than the host of the URL actually posted,
     * so requests sent to a backup address still carry the main host name.
     */
    public static final String PROP_HOST = "Host";

    /**
     * executePost appends trace lines to this file only while IS_TRACE is true.
     */
    public static String LOG_TRACE_PATH = StorageUtils
            .getExternalMarketDirectory() + "/anzhitrace.log";

    /**
     * Nothing in this class sets this to true, so every log2File block guarded by it is skipped
     * unless this value is changed.
     */
    private static boolean IS_TRACE = false;
    private final static String TAG = "ZhiyooHttpEngine>>>";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ZhiyooHttpEngine sInstance;
    private Context mContext;
    private DataPref mDataPref;

    /**
     * 安智头部协议标识
     */
    public static final String PROTOCOL_HEADER = "AnZhiM";
    /**
     * 会话ID头部
     */
    private final static String SESSION_ID = "SID";
    /**
     * 智友登陆同步锁，避免并发登陆
     */
    private final static Object sLock = new Object();

    /**
     * BuildOption.DEBUG_SERVER picks the test or live host; the choice feeds both MAIN_URL and the
     * Host header.
     */
    private final static String ZHIYOO_IP = BuildOption.DEBUG_SERVER ? "api.test.forum.example"
            : "api.forum.example";

    /**
     * Used to encode the packet header and JSON and to turn decrypted response bytes into a
     * String.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * 智友中心接口文件
     */
    private final static String PHP_FILE = "/mobile.php";

    /**
     * 智友中心主地址
     */
    public static final String MAIN_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : "http://" + ZHIYOO_IP;

    // 会话接口的请求地址
    private String mUrl = MAIN_URL;
    // 【备份接口】的请求地址集合
    private BackUpIP mBackUpIP;

    /**
     * Guards the backup list and its index; BackUpIP.next, BackUpIP.useUp and updateAccessApiIPs
     * all lock on it.
     */
    private static Object mBackupIpLock = new Object();

    // 返回会话接口地址
    public synchronized String getUrl() {
        // Returns the session address, which executePost moves to a backup address after a failure
        // and back to MAIN_URL once the backups are exhausted.
        return mUrl;
    }

    // 设置会话接口地址
    private synchronized void setUrl(String url) {
        // Called from the failure path of executePost and from updateAccessApiIPs.
        mUrl = url;
    }

    /**
     * 【备份接口】的地址集合
     */
    private static class BackUpIP {

        /**
         * Replaced as a whole by updateAccessApiIPs; null means there are no backup addresses.
         */
        List<String> mIPs;

        /**
         * -1 means no backup has been used yet; next() increments before reading, so its first
         * call returns entry 0.
         */
        int mCurrentIndex = -1;

        /**
         * Returns the following backup address, or MAIN_URL when none is left, and then the index
         * does not move. With two addresses and the index at -1, successive calls give entry 0,
         * entry 1, then MAIN_URL repeatedly.
         */
        String next() {
            synchronized (mBackupIpLock) {
                String url = MAIN_URL;
                if (mIPs != null && (mCurrentIndex < mIPs.size() - 1)) {
                    url = mIPs.get(++mCurrentIndex);
                }
                return url;
            }
        }

        /**
         * Called after a successfully decoded response and when a failure has exhausted the
         * backups, so the next failure starts again from the first entry.
         */
        void reset() {
            mCurrentIndex = -1;
        }

        /**
         * True when there is no list or the last entry has been handed out. With two entries it
         * becomes true once the index reaches 1; an empty list gives size minus 1 = -1, so it is
         * true at once.
         */
        boolean useUp() {
            synchronized (mBackupIpLock) {
                return mIPs == null || mCurrentIndex >= mIPs.size() - 1;
            }
        }
    }

    /**
     * Private so that instances come only from getInstance; the DataPref instance is fetched once
     * and reused for cookie access.
     */
    private ZhiyooHttpEngine(Context context) {
        mContext = context;
        mBackUpIP = new BackUpIP();
        mDataPref = DataPref.getInstance(context);
    }

    /**
     * Synchronized so concurrent first calls create one engine; the context passed on later calls
     * is ignored.
     */
    public static synchronized ZhiyooHttpEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZhiyooHttpEngine(context);
        }
        return sInstance;
    }

    /**
     * Passing a null address makes executePost post to the session address plus PHP_FILE.
     */
    public Object[] executePost(JSONProtocol protocol, String body,
            OperationCallback callback) {
        return executePost(null, protocol, body, callback);
    }

    /**
     * 
     * @param urlStr
     * @param protocol
     * @param body
     * @return int statuscode,string content
     */
    public Object[] executePost(String urlStr, JSONProtocol protocol,
            String body, OperationCallback callback) {
        // Returns 417 before any login, client creation or backup switching, so a disabled network
        // never moves the session URL.
        if (MarketApplication.isNetworkDisabled()) {
            // network disabled, return error
            LogUtils.w("executePost NetworkDisabled");
            return new Object[] { HttpStatus.SC_EXPECTATION_FAILED, null };
        }
        InputStream input = null;
        AdvancedHttpClient httpClient = null;
        // The key is used in logs and to recognise the session-sync request.
        String key = protocol == null ? "Unknown" : protocol.getKey();
        // The sync request skips the login check, leaves out the EN field, and is the only request
        // whose Set-Cookie headers are saved.
        boolean isSync = "SYNC_SESSION".equals(key);
        IEncryption encryption = ZhiyooLoginProtocol.getEncryption();
        // The login check and login run inside a static lock, so two requests cannot log in at the
        // same time.
        synchronized (sLock) {
            if (!isSync
                    && (encryption == null || StringUtils.isEmpty(DataPref
                            .getInstance(mContext).getZhiyooCookie()))) {
                // 判断是否有密钥和Cookie，如果没有则进行登陆
                new ZhiyooLoginProtocol(mContext).request();
                // Read again after the login; if it is still null the login failed and the request
                // stops with 417.
                encryption = ZhiyooLoginProtocol.getEncryption();
                if (encryption == null) {
                    return new Object[] { HttpStatus.SC_EXPECTATION_FAILED,
                            null };
                }
            }
        }
        try {
            if (IS_TRACE) {
                LogUtils.log2File("------------------------", LOG_TRACE_PATH);
                LogUtils.log2File(
                        "New request key=" + HttpEngine.encryptASCII(key),
                        LOG_TRACE_PATH);
            }

            // An empty or null urlStr falls back to the current session address.
            String baseUrl = StringUtils.isEmpty(urlStr) ? mUrl : urlStr;

            LogUtils.v(TAG + "request =================>>" + key);
            LogUtils.v(TAG + body);
            LogUtils.v(TAG + "URL=" + baseUrl);
            LogUtils.v(TAG + "request <<=================" + key);
            HttpPost httpPost = null;

            // 指定了其他地址时直接请求该地址，否则请求会话接口文件
            if (!mUrl.equals(baseUrl)) {
                httpPost = new HttpPost(baseUrl);
            } else {
                httpPost = new HttpPost(baseUrl + PHP_FILE);
            }

            try {
                if (!baseUrl.startsWith("https://")) {
                    httpClient = AdvancedHttpClient.createDefaultClient(mContext);
                } else {
                    httpClient = AdvancedHttpClient
                            .createSSLHttpClient(mContext);
                }
            } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
                // 获取不到网络信息的话，不在这里进行重试
                LogUtils.e("Can not get network info!");

                if (IS_TRACE) {
                    LogUtils.log2File("Network info is null", LOG_TRACE_PATH);
                }

                // -2 is returned directly, without switching to a backup address, so it stays
                // distinct from the -1 of an exhausted retry chain.
                return new Object[] { -2, null };
            }
            LogUtils.v(TAG + "executePost proxyStr=" + httpClient.getProxyParam());
            if (IS_TRACE) {
                LogUtils.log2File("proxyStr=" + httpClient.getProxyParam(),
                        LOG_TRACE_PATH);
            }
            // The session ID comes from DataPrefBranch, and the SID header and stored cookie are
            // attached only when the ID is non-empty.
            String sessionId = DataPrefBranch.getInstance(mContext)
                    .getZhiyooSessionID();
            httpPost.addHeader(PROP_HOST, ZHIYOO_IP);
            String cookie = null;
            if (!StringUtils.isEmpty(sessionId)) {
                // 带上会话ID和Cookie
                httpPost.addHeader(SESSION_ID, sessionId);
                cookie = mDataPref.getZhiyooCookie();
                if (!StringUtils.isEmpty(cookie)) {
                    httpPost.addHeader(PROP_COOKIE, cookie);
                }
            }
            httpPost.addHeader(PROP_COOKIE, cookie);
            if (IS_TRACE) {
                LogUtils.log2File("cookie=" + cookie, LOG_TRACE_PATH);
                LogUtils.log2File("time=" + null, LOG_TRACE_PATH);
            }
            // 请求内容加密
            byte[] plainData = protocol.encryptEnabled() ? encryption
                    .encrypt(HttpEngine.zipData(body)) : HttpEngine
                    .zipData(body);

            // By this point the body has been zipped and, only if the protocol asks for it,
            // encrypted. RL therefore holds the byte length of exactly what follows the JSON in
            // the packet.
            JSONObject json = new JSONObject();
            json.put("VR", 3);
            // 内容长度
            int jsonPlainLength = plainData.length;
            json.put("RL", jsonPlainLength);
            // EN is 0 when the protocol does not encrypt, 1 for encryption without DH and 2 when
            // the login negotiated DH encryption.
            if (!isSync) {
                // 正常的请求
                int encryptMode;
                if (protocol.encryptEnabled()) {
                    // 加密请求
                    if (ZhiyooLoginProtocol.InDHEncryption()) {
                        // DH加密
                        encryptMode = 2;
                    } else {
                        // 非DH加密
                        encryptMode = 1;
                    }
                } else {
                    // 不加密
                    encryptMode = 0;
                }
                json.put("EN", encryptMode);
            }
            // org.json removes a key whose value is put as null, so SID is left out entirely when
            // there is no session ID.
            json.put("SID", sessionId);

            if (IS_TRACE) {
                LogUtils.log2File("json=" + json.toString(), LOG_TRACE_PATH);
            }
            // 按照 协议HEADER + 类型 + JSON字符串长度 + JSON字符串 + 内容(长度为JSON字符串RL字段) 组织
            LogUtils.e(TAG + "plaintext = " + json.toString());
            // createPacket returns null only when UTF-8 encoding fails; the exception thrown then
            // lands in the outer catch, which may retry on a backup address.
            byte[] buf = createPacket(json.toString(), plainData);
            if (buf == null) {
                if (IS_TRACE) {
                    LogUtils.log2File("HttpPost body is null!", LOG_TRACE_PATH);
                }
                throw new Exception("HttpPost body is null!");
            }
            httpPost.setEntity(new ByteArrayEntity(buf));
            if (IS_TRACE) {
                LogUtils.log2File("Request >>>" + key, LOG_TRACE_PATH);
                for (Header header : httpPost.getAllHeaders()) {
                    LogUtils.log2File(header.getName() + "=" + header.getValue(), LOG_TRACE_PATH);
                }
                LogUtils.log2File("", LOG_TRACE_PATH);
                LogUtils.log2File(HttpEngine.filterKey(body, key), LOG_TRACE_PATH);
                LogUtils.log2File("", LOG_TRACE_PATH);
                LogUtils.log2File(">>>>>>>>>>>", LOG_TRACE_PATH);
            }

            LogUtils.i(TAG+"SendMessage with proxy "
                    + httpClient.getProxyParam() + ", key = " + key);

            // 这里可能抛出异常，统一的异常处理在下面，它会决定是否重试
            HttpResponse response;
            // The callback runs before the request goes out. The rethrow hands any failure to the
            // outer catch, where cancellation and backup retry are decided.
            try {
                if (callback != null) {
                    callback.prepareHttpRequest(httpPost);
                }
                // 带重试地执行请求
                response = httpClient.executeWithRetry(httpPost);
            } catch (Exception e) {
                throw e;
            }

            int statusCode = 0;
            StatusLine sl = response.getStatusLine();
            if (sl != null) {
                statusCode = sl.getStatusCode();

                if (IS_TRACE) {
                    LogUtils.log2File("<<< Response with Key:"
                            + HttpEngine.encryptASCII(key)
                            + ";StatusCode=" + statusCode, LOG_TRACE_PATH);
                }

                // Only the session-sync reply updates the stored cookie; it keeps the name=value
                // part of each Set-Cookie header.
                if (isSync) {// 需要同步会话
                    Header[] headers = response.getAllHeaders();
                    StringBuilder sb = new StringBuilder();
                    if (IS_TRACE) {
                        LogUtils.log2File("getAllHeaders start---------------------", LOG_TRACE_PATH);
                    }
                    for (Header header : headers) {
                        LogUtils.v(TAG+ header.getName() + "="
                                + header.getValue());
                        if (IS_TRACE) {
                            LogUtils.log2File("getAllHeaders:" + header.getName() + "="
                                    + header.getValue(), LOG_TRACE_PATH);
                        }
                        // Set-Cookie2 is tested first because a contains("Set-Cookie") check would
                        // match it too.
                        if (header.getName().contains("Set-Cookie2")) {
                            // 忽略掉Set-Cookie2，避免重复Cookie再次使用
                            continue;
                        } else if (header.getName().contains("Set-Cookie")) {
                            // Keeps the text up to and including the first semicolon: "sid=abc;
                            // path=/" contributes "sid=abc;". Several headers join with no space,
                            // as "a=1;b=2;". A value with no semicolon, or one that starts with
                            // it, adds nothing.
                            String value = header.getValue().trim();
                            int index = value.indexOf(";");
                            if (index > 0) {
                                sb.append(value.substring(0, index + 1));
                            }
                        }
                    }

                    if (IS_TRACE) {
                        LogUtils.log2File("getAllHeaders end---------------------", LOG_TRACE_PATH);
                        LogUtils.log2File("isLogin saveCookie" + sb.toString()
                                + ",time:" + System.currentTimeMillis(),
                                LOG_TRACE_PATH);
                    }
                    LogUtils.d("saveZhiyooCooke length:" + sb.length());
                    // An empty result leaves the previously stored cookie in place.
                    if(sb.length() > 0){
                        mDataPref.setZhiyooCookie(sb.toString());
                    }
                }
            } else {
                LogUtils.e("No statusCode!");
                // A response without a status line returns -1 straight away, without trying a
                // backup address.
                return new Object[] { -1, null };
            }
            LogUtils.i("SendMessage httpCode = " + statusCode + ", key = " + key);
            HttpEntity resEntity = response.getEntity();

            // When tracing, the raw body of a non-200 response is written to the trace file.
            if (IS_TRACE && statusCode != 200) {
                // httpCode不为OK的时候记录HttpEntity
                if (resEntity != null) {
                    LogUtils.log2File("HttpEntity: " + EntityUtils.toString(resEntity), LOG_TRACE_PATH);
                }
            }

            if (resEntity != null) {
                // 解密数据
                LogUtils.v(TAG + "ContentLength=" + resEntity.getContentLength());
                // The whole stream is copied into a growable buffer in 1024-byte reads before
                // decryption, because decrypt and unzip work on complete byte arrays.
                input = resEntity.getContent();
                if (input != null) {
                    ByteArrayBuffer bab = new ByteArrayBuffer(1024);
                    byte[] b = new byte[1024];
                    int c = 0;
                    while ((c = input.read(b)) != -1) {
                        bab.append(b, 0, c);
                    }
                    byte[] data = bab.toByteArray();
                    // Non-200 bodies are logged but still go through decryption and unzipping
                    // below.
                    if (statusCode != 200) {
                        LogUtils.w(TAG + "Real response data:\n" + new String(data)
                                + "\n");
                        LogUtils.v(TAG + "bab length " + bab.length());
                    }
                    // 解密并解压响应数据
                    byte[] realJsonData = protocol.encryptEnabled() ? encryption
                            .decrypt(data) : data;
                    // A null result is treated as a decryption failure and thrown, sending control
                    // to the catch block and possibly to a backup address.
                    byte[] unzipData = HttpEngine.unZipData(realJsonData, b, bab);
                    if (unzipData == null) {
                        LogUtils.e(TAG + "Decrypt error! from "
                                + new String(data, CHARSET));
                        throw new RuntimeException("Decrypt error");
                    }
                    String receive = new String(unzipData, CHARSET);

                    LogUtils.v(TAG + "response =================>> "
                            + key);
                    LogUtils.v(TAG + "Real Decrypt response data:"
                            + unicodeToString(receive));
                    LogUtils.v(TAG + "response <<================= "
                            + key);

                    if (IS_TRACE) {
                        LogUtils.log2File("<<<<<<<<<<<", LOG_TRACE_PATH);
                        LogUtils.log2File("------------------------", LOG_TRACE_PATH);
                    }

                    // After a success the backup index starts over, while mUrl stays on whichever
                    // address answered.
                    mBackUpIP.reset();
                    return new Object[] { statusCode, receive };
                }
            }
            // Reached when there is no entity or no content stream; the status code comes back
            // with null content.
            return new Object[] { statusCode, null };
        } catch (Exception e) {
            // A cancelled request returns -5 and is not retried on any backup address.
            if (callback != null && callback.shouldCancel()) {
                LogUtils.w("Current http request canceled, key " + key,
                        e);
                return new Object[] { -5, null };
            }
            LogUtils.e(e);
            // Each failed attempt moves mUrl to the next backup and calls itself again. With two
            // backups that all fail, the calls go to entry 0, then entry 1, then the list is used
            // up, mUrl returns to MAIN_URL, the index resets, and -1 is returned.
            if (!mBackUpIP.useUp()) {
                setUrl(mBackUpIP.next());
                return executePost(urlStr, protocol, body,callback);
            }
            if (getBackupURL(protocol, httpClient)) {
                return executePost(urlStr, protocol, body,callback);
            }
            setUrl(MAIN_URL);
            mBackUpIP.reset();
            return new Object[] { -1, null };
        } finally {
            // Each call builds its own client, so its connection manager is shut down here; a
            // recursive retry returns first, and then each level releases its own client.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * 
     * 更新备份IP地址
     */
    public void updateAccessApiIPs(List<String> ips) {
        // Replaces the list under the lock and at once moves the session URL to the next entry,
        // counting from the current index rather than from the start.
        synchronized (mBackupIpLock) {
            mBackUpIP.mIPs = ips;
            if (!mBackUpIP.useUp()) {
                setUrl(mBackUpIP.next());
            }
        }
    }

    /**
     * Lays out the packet as: the PROTOCOL_HEADER bytes, the type bytes from
     * HttpEngine.getBytes(6694), the JSON byte length, the JSON bytes and the content. A null json
     * gives a length of 0, and a null piece is passed on to mergeBytes.
     */
    private byte[] createPacket(String json, byte[] content) {
        byte[] data = null;
        try {
            byte[] header = PROTOCOL_HEADER.getBytes(CHARSET);
            byte[] jsonBuf = json == null ? null : json.getBytes(CHARSET);
            byte[] typeBytes = HttpEngine
                    .getBytes(6694);
            byte[] lengthBytes = HttpEngine.getBytes(jsonBuf == null ? 0
                    : jsonBuf.length);
            data = HttpEngine.mergeBytes(header, typeBytes, lengthBytes,
                    jsonBuf, content);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
        }
        return data;
    }

    /**
     * unicodetoString 数据转换
     * 
     * @param str
     * @return
     */
    public static String unicodeToString(final String str) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        String gstr = str;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            gstr = gstr.replace(matcher.group(1), ch + "");
        }
        return gstr;
    }

    /**
     * Returns -1 when no network info or client is available, or when the response has no status
     * line; otherwise it returns the HTTP status. Protocol and IO errors propagate to the caller.
     */
    public int executeGet(String urlStr) throws ClientProtocolException,
            IOException {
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
        LogUtils.i("get " + urlStr + " with proxy "
                + httpClient.getProxyParam());
        HttpResponse response = httpClient.executeWithRetry(httpGet);

        int statusCode = -1;
        StatusLine sl = response.getStatusLine();
        if (sl != null) {
            statusCode = sl.getStatusCode();
        }

        LogUtils.i("get " + urlStr + " return " + statusCode);
        return statusCode;

    }

    /**
     * Returns only the stream from download, or null when none was obtained.
     */
    public InputStream downloads(AdvancedHttpClient httpClient, String url,
            int retry) {
        Object[] result = download(httpClient, url, retry);
        if (result != null && result.length > 0) {
            if (result[0] instanceof InputStream) {
                return (InputStream)result[0];
            }
        }

        return null;
    }

    /**
     * Tries up to retry + 1 times; retry = 2 means three attempts. A non-200 code, a missing
     * entity or an exception moves on to the next attempt. A null client, a null response or a
     * missing status line returns at once with two elements. Otherwise the array holds the stream
     * (null if every attempt failed), the Integer length or null, and the content type. The stream
     * is returned open, so the caller must close it.
     */
    public Object[] download(AdvancedHttpClient httpClient, String url,
            int retry) {
        InputStream is = null;
        String contentType = "";
        Integer length = null;
        while (true) {
            try {
                if (httpClient == null) {
                    return new Object[] { null, length };
                }
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Cookie", mDataPref.getZhiyooCookie());
                LogUtils.v("Start download url " + url);
                HttpResponse response = httpClient.executeWithRetry(httpGet);
                if (response == null || response.getStatusLine() == null) {
                    return new Object[] { null, length };
                }
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    Header lengthHeader = response.getFirstHeader("Content-Length");
                    Header contentTypeHeader = response.getFirstHeader("Content-Type");
                    if (lengthHeader != null) {
                        String lengthStr = lengthHeader.getValue();
                        try {
                            // A non-numeric header value, or one beyond the int range, is logged
                            // and leaves length null.
                            length = Integer.parseInt(lengthStr);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    // Keeps only the text after the last slash: "image/png" becomes "png", and
                    // "text/html; charset=utf-8" becomes "html; charset=utf-8".
                    if (contentTypeHeader != null) {
                        contentType = contentTypeHeader.getValue();
                        int nameIndex = contentType.lastIndexOf("/");
                        contentType = contentType.substring(nameIndex + 1);
                    }

                    HttpEntity response1 = response.getEntity();
                    if (response1 != null) {
                        is = response1.getContent();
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

        return new Object[] { is, length, contentType };
    }

    /**
     * Uses the file's own name as the upload name.
     */
    public String uploadFile(String urlStr, File file,
            OperationCallback callback, boolean autoLogin) {
        return uploadFile(urlStr, file, file.getName(), callback, autoLogin);
    }

    /**
     * Posts the raw file bytes with headers describing them and returns the body as text, or null
     * on any failure. A 403 with autoLogin set triggers one re-login, then one retry with
     * autoLogin cleared, so the recursion stops after a single re-login.
     */
    public String uploadFile(String urlStr, File file, String filename,
            OperationCallback callback, boolean autoLogin) {
        InputStream input = null;
        AdvancedHttpClient httpClient = null;
        try {
            httpClient = AdvancedHttpClient
                    .createDefaultClient(mContext);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            LogUtils.e(e);
            return null;
        }

        HttpPost httpPost = new HttpPost(urlStr);
        String cookie = mDataPref.getZhiyooCookie();
        httpPost.addHeader(PROP_COOKIE, cookie);
        httpPost.addHeader("vr", String.valueOf(2));
        httpPost.addHeader("filename", Base64.encodeToString(filename));
        httpPost.addHeader("filesize", String.valueOf(file.length()));
        // The extension is taken after the last dot only when that dot is not the first character:
        // "photo.png" gives "png", while ".bashrc" or "archive" fall back to "jpg".
        int fileTypeIndex = filename.lastIndexOf('.');
        if (fileTypeIndex > 0) {
            httpPost.addHeader("filetype",
                    filename.substring(fileTypeIndex + 1));
        } else {
            httpPost.addHeader("filetype", "jpg");
        }
        // Logs every header except the cookie.
        for (Header header : httpPost.getAllHeaders()) {
            if (PROP_COOKIE.equals(header.getName())) {
                continue;
            }
            LogUtils.e(header.getName() + "=" + header.getValue());
        }
        FileEntity entity = new FileEntity(file, "binary/octet-stream");
        httpPost.setEntity(entity);
        try {
            LogUtils.v("UploadFile with proxy " + httpClient.getProxyParam()
                    + ",url " + urlStr);

            if (callback != null) {
                callback.prepareHttpRequest(httpPost);
            }

            HttpResponse response = httpClient.executeWithRetry(httpPost);
            HttpEntity resEntity = response.getEntity();
            StatusLine sl = response.getStatusLine();

            if (sl != null) {
                int statusCode = sl.getStatusCode();
                LogUtils.v("UploadFile httpCode = " + statusCode);
                if (statusCode != 200) {
                    if (statusCode == 403 && autoLogin
                            && JSONProtocol.reLogin(mContext, null) == 200) {
                        return uploadFile(urlStr, file, filename, callback, false);
                    }
                    return null;
                }
            } else {
                return null;
            }

            input = resEntity.getContent();
            if (input != null) {
                ByteArrayBuffer bab = new ByteArrayBuffer(1024);
                byte[] b = new byte[1024];
                int c = 0;
                while ((c = input.read(b)) != -1) {
                    bab.append(b, 0, c);
                }
                // The bytes are decoded with the platform default charset, not CHARSET.
                String res = new String(bab.toByteArray());

                return res;
            }
        } catch (Exception e) {
            // A cancellation is only logged here; the method still returns null, as for any other
            // error.
            if (callback != null && callback.shouldCancel()) {
                LogUtils.w("Current uploading request canceled", e);
            }
            LogUtils.e(e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * Sends a GET to urlStr; a given RedirectHandler decides whether redirects are followed. It
     * returns the final status code, or -1 when no client or status line is available.
     */
    public int postUrl(String urlStr, RedirectHandler handler)
            throws ClientProtocolException, IOException {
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

        if (handler != null) {
            httpClient.setRedirectHandler(handler);
        }
        LogUtils.i("[url] "+urlStr+" [postUrl] with proxy "
                + httpClient.getProxyParam());
        HttpResponse response = httpClient.executeWithRetry(httpGet);

        StatusLine sl = response.getStatusLine();
        int statusCode = -1;
        if (sl != null) {
            statusCode = sl.getStatusCode();
        }

        LogUtils.i("postUrl httpcode " + statusCode);
        return statusCode;
    }

    /**
     * Sends a POST without following any redirect and returns the Location it points to: an empty
     * string when there is none, null on error.
     */
    public String getRedirectUrl(String urlStr, String postParams) {
        final StringBuilder redirectSb = new StringBuilder();
        AdvancedHttpClient httpClient;
        try {
            httpClient = AdvancedHttpClient.createDefaultClient(mContext);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            LogUtils.e(e);
            return null;
        }
        if (httpClient == null) {
            return null;
        }
        try {
            final URI uri = URI.create(urlStr);
            HttpPost httpPost = new HttpPost(uri);
            if (postParams != null) {
                StringEntity body = new StringEntity(postParams);
                httpPost.setEntity(body);
            }

            httpClient.setRedirectHandler(new RedirectHandler() {

                @Override
                public boolean isRedirectRequested(HttpResponse response,
                        HttpContext context) {
                    Header locationHd = response.getFirstHeader("Location");
                    if (locationHd != null) {
                        LogUtils.e("redirect url " + locationHd.getValue());
                        Uri locationUri = Uri.parse(locationHd.getValue());
                        if (locationUri.isRelative()) {// 相对路径
                            redirectSb.append(uri.getScheme()).append("://");
                            redirectSb.append(uri.getHost());
                            redirectSb.append(locationHd.getValue());
                        } else {// 绝对路径
                            redirectSb.append(locationHd.getValue());
                        }
                    }
                    // Returning false stops the client from following the redirect, so the
                    // response handed back is the redirect itself and the handler runs once for
                    // it.
                    return false;
                }

                @Override
                public URI getLocationURI(HttpResponse response,
                        HttpContext context) throws ProtocolException {
                    return null;
                }
            });
            LogUtils.i("[url] "+urlStr+" [postUrl] with proxy "
                    + httpClient.getProxyParam());
            // RedirectHandler不跟随重定向，只记录Location地址
            HttpResponse response = httpClient.executeWithRetry(httpPost);

            StatusLine sl = response.getStatusLine();
            int statusCode = -1;
            if (sl != null) {
                statusCode = sl.getStatusCode();
            }
            LogUtils.i("postUrl httpcode " + statusCode);
            return redirectSb.toString();
        } catch (ClientProtocolException e) {
            LogUtils.e(e);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    private boolean getBackupURL(JSONProtocol protocol,
            AdvancedHttpClient httpClient) {
        return false;
    }
}
