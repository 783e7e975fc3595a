/*
 * Sends the app's API calls as a custom binary POST packet and decodes the replies, and also
 * offers plain file download and upload helpers, all through one shared instance. executePost
 * first makes sure a login has produced an encryption codec and a cookie. It then builds a JSON
 * header and a gzip body (encrypted when the request asks for it), joins them with buildPacket,
 * sends them through RetryHttpClient and reverses the encoding on the reply. Cookies taken from a
 * SYNC_SESSION reply are saved in AppPrefs and sent on later posts, downloads and uploads. On a
 * failed post, UrlFallback can move currentUrl to another host before giving up, and results come
 * back as Object arrays whose first element is a status code.
 */
package unnamed;

import android.content.Context;

import com.priravan.common.security.IEncryption;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.net.protocol.zhiyoo.ZhiyooLoginProtocol;
import com.priravan.market.util.BuildOption;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpEngine {
    /**
     * Gates every write to the trace file at logFilePath, plus a few extra reads of the response,
     * such as dumping the entity of a non-200 reply.
     */
    private static boolean debugEnabled = false;
    public static String logFilePath = StorageDirs.getExternalDirectory() + "/anzhitrace.log";
    /**
     * Chosen at class load from the build flag; it is also sent as the Host header on every post,
     * whatever URL the request actually goes to.
     */
    private static final String apiHost = (BuildOption.DEBUG_SERVER ? "api.test.zhiyoo.com" : "api.forum.priravan.com");
    /**
     * A configured server base overrides the default http URL built from apiHost; this is both the
     * starting value of currentUrl and the value restored when fallback gives up.
     */
    public static final String baseUrl = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : "http://" + apiHost;
    /**
     * Serialises the login check in executePost, so concurrent requests that find no codec or
     * cookie trigger the login one at a time, and later ones see its result.
     */
    private static final Object sessionLock = new Object();
    /**
     * Guards the index and list reads inside UrlFallback.
     */
    private static Object hostLock = new Object();
    private static HttpEngine instance;

    private Context context;
    private UrlFallback hostFallback;
    /**
     * Host used when a caller passes no URL; replaced by fallback URLs after failures and reset to
     * baseUrl once fallback is exhausted.
     */
    private String currentUrl = baseUrl;
    /**
     * Holds the cookie that executePost, downloadFile and uploadFile send; it is written only
     * after a SYNC_SESSION reply.
     */
    private AppPrefs cookieStore;

    private HttpEngine(Context context) {
        this.context = context;
        hostFallback = new UrlFallback();
        cookieStore = AppPrefs.getInstance(context);
    }

    synchronized private void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /**
     * Lazy singleton: the Context passed by the first caller is kept for the life of the process,
     * and contexts passed later are ignored.
     */
    synchronized public static HttpEngine getInstance(Context c) {
        if (instance == null) {
            instance = new HttpEngine(c);
        }
        return instance;
    }

    /**
     * prepareRequest is called just before each request is executed, and its return value is not
     * checked here; isCancelled is consulted only after an exception, to tell a cancellation apart
     * from a network failure.
     */
    public interface RequestCallback {
        boolean prepareRequest(HttpRequestBase req);
        boolean isCancelled();
    }

    public Object[] executePost(ProtocolRequest protocolRequest, String str, RequestCallback callback) {
        return executePost(null, protocolRequest, str, callback);
    }

    /**
     * Returns {code, body}: 417 when the network is disabled or login yields no codec, -2 when no
     * client can be made, -1 when there is no status line or every fallback has failed, -5 on
     * cancellation, otherwise the HTTP status with the decoded UTF-8 body or null.
     */
    public Object[] executePost(String hostUrl, ProtocolRequest protocolRequest, String str, RequestCallback callback) {
        RetryHttpClient client = null;
        InputStream content = null;

        if (MarketApplication.isNetworkDisabled()) {
            Logger.logDebug("executePost NetworkDisabled");
            return new Object[]{417, null};
        }

        String encodeKey;
        if (protocolRequest == null) {
            encodeKey = "Unknown";
        } else {
            encodeKey = protocolRequest.getProtocolKey();
        }
        // A SYNC_SESSION request skips the login check below and is the only kind whose response
        // cookies are stored.
        boolean isSyncSession = "SYNC_SESSION".equals(encodeKey);
        IEncryption sessionAndCryptoCodec = ZhiyooLoginProtocol.getEncryption();
        synchronized (sessionLock) {
            // Login runs when either the codec or the stored cookie is missing; afterwards only
            // the codec is checked, so a login that yields a codec but no cookie still proceeds.
            if (!isSyncSession && (sessionAndCryptoCodec == null || StringUtils.isEmpty(AppPrefs.getInstance(context).getZhiyooCookie()))) {
                new ZhiyooLoginProtocol(context).request();
                sessionAndCryptoCodec = ZhiyooLoginProtocol.getEncryption();
                if (sessionAndCryptoCodec == null) {
                    return new Object[]{417, null};
                }
            }
        }

        if (debugEnabled) {
            Logger.logToFile("------------------------", logFilePath);
            Logger.logToFile("New request key=" + NetworkClient.encodeKey(encodeKey), logFilePath);
        }

        // Both null and empty mean the current host, which is also how the recursive retries after
        // a failure pick up the next fallback URL.
        if (StringUtils.isEmpty(hostUrl)) {
            hostUrl = currentUrl;
        }
        Logger.logInfo("ZhiyooHttpEngine>>>request =================>>" + encodeKey);
        Logger.logInfo("ZhiyooHttpEngine>>>" + str);
        Logger.logInfo("ZhiyooHttpEngine>>>URL=" + hostUrl);
        Logger.logInfo("ZhiyooHttpEngine>>>request <<=================" + encodeKey);
        try {
            HttpPost httpPost2;
            // The default host gets the "/mobile.php" endpoint appended, while an explicitly
            // different URL is posted to exactly as given.
            if (currentUrl.equals(hostUrl)) {
                httpPost2 = new HttpPost(hostUrl + "/mobile.php");
            } else {
                httpPost2 = new HttpPost(hostUrl);
            }

            try {
                // An https URL needs the SSL-capable client; any other scheme uses the plain one.
                if (hostUrl.startsWith("https://")) {
                    client = RetryHttpClient.createSslClient(context);
                } else {
                    client = RetryHttpClient.createClient(context);
                }
            } catch (RetryHttpClient.HttpClientException e) {
                Logger.logError("Can not get network info!");
                String message = "Network info is null";
                if (debugEnabled) {
                    Logger.logToFile(message, logFilePath);
                }
                Object[] objArr = new Object[]{-2, null};
                return objArr;
            }
            Logger.logInfo("ZhiyooHttpEngine>>>executePost proxyStr=" + client.getProxyAddress());
            if (debugEnabled) {
                Logger.logToFile("proxyStr=" + client.getProxyAddress(), logFilePath);
            }

            String saveSession = AppPrefs2.getInstance(context).getZhiyooSessionId();
            httpPost2.addHeader("Host", apiHost);
            String encodeCookie;
            // The SID header and the stored cookie are sent only when a session id exists; with no
            // session, encodeCookie stays null.
            if (StringUtils.isEmpty(saveSession)) {
                encodeCookie = null;
            } else {
                httpPost2.addHeader("SID", saveSession);
                encodeCookie = cookieStore.getZhiyooCookie();
                if (!StringUtils.isEmpty(encodeCookie)) {
                    httpPost2.addHeader("Cookie", encodeCookie);
                }
            }
            httpPost2.addHeader("Cookie", encodeCookie);
            if (debugEnabled) {
                Logger.logToFile("cookie=" + encodeCookie, logFilePath);
                Logger.logToFile("time=" + null, logFilePath);
            }

            byte[] requestBody;
            // When shouldCache() is true, the gzip output is encrypted with the session codec, and
            // the reply is decrypted the same way below, so both directions must agree on this
            // flag.
            if (protocolRequest.shouldCache()) {
                requestBody = sessionAndCryptoCodec.encrypt(NetworkClient.gzip(str));
            } else {
                requestBody = NetworkClient.gzip(str);
            }

            JSONObject httpHead = new JSONObject();
            httpHead.put("VR", 3);
            // RL is the byte length of the final body, measured after gzip and any encryption.
            httpHead.put("RL", requestBody.length);
            if (!isSyncSession) {
                // EN is 0 for a plain gzip body, and 2 or 1 for an encrypted one depending on
                // InDHEncryption(); SYNC_SESSION requests send no EN field at all.
                httpHead.put("EN", protocolRequest.shouldCache() ? (ZhiyooLoginProtocol.InDHEncryption() ? 2 : 1) : 0);
            }
            httpHead.put("SID", saveSession);
            if (debugEnabled) {
                Logger.logToFile("json=" + httpHead.toString(), logFilePath);
            }
            Logger.logError("ZhiyooHttpEngine>>>plaintext = " + httpHead.toString());

            // The JSON header goes ahead of the body in a length-prefixed packet; a null result
            // means encoding failed, and the exception routes into the fallback handling below.
            byte[] requestData = buildPacket(httpHead.toString(), requestBody);
            if (requestData == null) {
                if (debugEnabled) {
                    Logger.logToFile("HttpPost body is null!", logFilePath);
                }
                throw new Exception("HttpPost body is null!");
            } else {
                httpPost2.setEntity(new ByteArrayEntity(requestData));
            }
            if (debugEnabled) {
                Logger.logToFile("Request >>>" + encodeKey, logFilePath);
                for (Header header : httpPost2.getAllHeaders()) {
                    Logger.logToFile(header.getName() + "=" + header.getValue(), logFilePath);
                }
                Logger.logToFile("", logFilePath);
                Logger.logToFile(NetworkClient.buildJsonWithKey(str, encodeKey), logFilePath);
                Logger.logToFile("", logFilePath);
                Logger.logToFile(">>>>>>>>>>>", logFilePath);
            }
            Logger.logToFile("ZhiyooHttpEngine>>>SendMessage with proxy " + client.getProxyAddress() + ", key = " + encodeKey);
            HttpResponse response;
            try {
                if (callback != null) {
                    callback.prepareRequest(httpPost2);
                }
                response = client.executeRequest(httpPost2);
            } catch (Exception e) {
                throw e;
            }
            StatusLine statusLine = response.getStatusLine();
            if (statusLine != null) {
                int response_code = 0;
                response_code = statusLine.getStatusCode();
                if (debugEnabled) {
                    Logger.logToFile("<<< Response with Key:" + NetworkClient.encodeKey(encodeKey) + ";StatusCode=" + response_code, logFilePath);
                }

                // Each Set-Cookie value is cut after its first semicolon and the pieces are
                // joined; for example "a=1; Path=/" and "b=2; HttpOnly" give "a=1;b=2;".
                if (isSyncSession) {
                    Header[] allHeaders = response.getAllHeaders();
                    StringBuilder cookiestr = new StringBuilder();
                    if (debugEnabled) {
                        Logger.logToFile("getAllHeaders start---------------------", logFilePath);
                    }
                    for (Header header : allHeaders) {
                        Logger.logInfo("ZhiyooHttpEngine>>>" + header.getName() + "=" + header.getValue());
                        if (debugEnabled) {
                            Logger.logToFile("getAllHeaders:" + header.getName() + "=" + header.getValue(), logFilePath);
                        }
                        // Keep only the name=value part of each Set-Cookie header, ignoring Set-Cookie2
                        if (header.getName().contains("Set-Cookie2")) {

                        } else if (header.getName().contains("Set-Cookie")) {
                            String value = header.getValue().trim();
                            int index = value.indexOf(";");
                            // A value with no semicolon, or one that starts with a semicolon
                            // (index 0), adds nothing.
                            if (index > 0) {
                                cookiestr.append(value.substring(0, index + 1));
                            }
                        }

                    }
                    if (debugEnabled) {
                        Logger.logToFile("getAllHeaders end---------------------", logFilePath);
                        Logger.logToFile("isLogin saveCookie" + cookiestr.toString() + ",time:" + System.currentTimeMillis(), logFilePath);
                    }
                    Logger.logVerbose("saveZhiyooCooke:" + cookiestr);
                    // An empty result leaves the previously stored cookie unchanged rather than
                    // clearing it.
                    if (cookiestr.length() > 0) {

                        cookieStore.setZhiyooCookie(cookiestr.toString());
                    }
                }

                Logger.logToFile("SendMessage httpCode = " + response_code + ", key = " + encodeKey);

                HttpEntity httpEntity = response.getEntity();
                if (debugEnabled && response_code != 200 && httpEntity != null) {
                    Logger.logToFile("HttpEntity: " + EntityUtils.toString(httpEntity), logFilePath);
                }

                // With no entity the status code is still returned, with a null body.
                if (httpEntity == null) {
                    Object[] objArr3 = new Object[]{response_code, null};
                    return objArr3;
                }
                String value2 = ("ZhiyooHttpEngine>>>ContentLength=" + httpEntity.getContentLength());
                Logger.logInfo(value2);
                content = httpEntity.getContent();
                if (content != null) {
                    value2 = ("ZhiyooHttpEngine>>>");
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);
                    byte[] b = new byte[1024];
                    // Reads the whole stream in 1024-byte chunks into the growable buffer before
                    // decoding, because decryption and gunzip work on the complete payload.
                    while (true) {
                        int len = content.read(b);
                        if (len == -1) {
                            byte[] toByteArray = byteArrayBuffer.toByteArray();
                            if (response_code != 200) {
                                Logger.logDebug(value2 + "Real response data:\n" + new String(toByteArray) + "\n");
                                Logger.logInfo("ZhiyooHttpEngine>>>bab length " + byteArrayBuffer.length());
                            }
                            // Decrypts first when the request was encrypted, then gunzips; the
                            // chunk array and buffer are handed on as scratch space. A null result
                            // throws, and that exception is handled by the fallback logic like a
                            // network error.
                            byte[] data = NetworkClient.gunzipDecrypt(protocolRequest.shouldCache() ? sessionAndCryptoCodec.decrypt(toByteArray) : toByteArray, b, byteArrayBuffer);
                            if (data == null) {
                                value2 = "ZhiyooHttpEngine>>>Decrypt error! from " + new String(toByteArray, "UTF-8");
                                Logger.logError(value2);
                                throw new RuntimeException("Decrypt error");
                            }
                            value2 = new String(data, "UTF-8");
                            String value3 = "ZhiyooHttpEngine>>>response =================>> " + encodeKey;
                            Logger.logInfo(value3);
                            value3 = "ZhiyooHttpEngine>>>Real Decrypt response data:" + unescapeUnicode(value2);
                            Logger.logInfo(value3);

                            value3 = "ZhiyooHttpEngine>>>response <<================= " + encodeKey;
                            Logger.logInfo(value3);
                            if (debugEnabled) {
                                Logger.logToFile("<<<<<<<<<<<", logFilePath);
                                Logger.logToFile("------------------------", logFilePath);
                            }
                            // A successful decode resets the fallback position, so the next
                            // failure starts again from the first alternate URL.
                            hostFallback.resetIndex();
                            Object[] objArr2 = new Object[]{response_code, value2};
                            return objArr2;
                        }
                        byteArrayBuffer.append(b, 0, len);
                    }
                }
                Object[] objArr2 = new Object[]{response_code, null};
                return objArr2;
            }
            Logger.logError("No statusCode!");
            Object[] objArr = new Object[]{-1, null};
            return objArr;
        } catch (Exception e) {
            String str2;
            // A cancelled request skips fallback and returns -5; any other failure moves to the
            // next fallback URL and retries through the short overload, so the retry posts to the
            // new currentUrl.
            if (callback == null || !callback.isCancelled()) {
                Logger.logInfo(e);
                if (!hostFallback.isExhausted()) {
                    setCurrentUrl(hostFallback.nextUrl());
                    return executePost(protocolRequest, str, callback);
                } else if (shouldSwitchProxy(protocolRequest, client)) {
                    return executePost(protocolRequest, str, callback);
                } else {
                    // With no host left to try, currentUrl goes back to baseUrl and the index is
                    // reset, so later requests begin from the default host.
                    setCurrentUrl(baseUrl);
                    hostFallback.resetIndex();
                    Object[] objArr = new Object[]{-1, null};
                    return objArr;
                }
            }
            Object[] objArr4 = new Object[]{-5, null};
            str2 = ("Current http request canceled, key " + encodeKey);
            Logger.logToFile(str2, e);
            return objArr4;
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e2) {
                    Logger.logInfo(e2);
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    private boolean shouldSwitchProxy(ProtocolRequest protocolRequest, RetryHttpClient client) {
        return false;
    }

    /**
     * The packet is the UTF-8 bytes of "AnZhiM", intToBytes(6680), intToBytes of the header byte
     * length, the header bytes, then the body; a null header gets length 0.
     */
    private byte[] buildPacket(String str, byte[] bArr) {
        int i = 0;
        try {
            byte[] bytes = "AnZhiM".getBytes("UTF-8");
            byte[] bytes2 = str == null ? null : str.getBytes("UTF-8");
            if (bytes2 != null) {
                i = bytes2.length;
            }
            return NetworkClient.concatBytes(new byte[][]{bytes, NetworkClient.intToBytes(6680), NetworkClient.intToBytes(i), bytes2, bArr});
        } catch (UnsupportedEncodingException e) {
            Logger.logInfo(e);
            return null;
        }
    }

    public static String unescapeUnicode(String str) {
        String str2 = str;
        Matcher matcher = Pattern.compile("(\\\\u(\\p{XDigit}{4}))").matcher(str);
        while (matcher.find()) {
            str2 = str2.replace(matcher.group(1), "" + ((char) Integer.parseInt(matcher.group(2), 16)));
        }
        return str2;
    }

    /**
     * Tries the GET up to count + 1 times, stopping early on a 200 with an entity. The result is
     * {stream, length, subtype}, where length comes from Content-Length and subtype is the part of
     * Content-Type after the last slash. A null client or a missing status line returns only
     * {null, length}. The caller must close the returned stream and manage the client.
     */
    public Object[] downloadFile(RetryHttpClient client, String url, int count) {
        InputStream inputStream = null;
        String type = "";
        Integer len = null;
        while (true) {
            try {
                if (client == null) {
                    return new Object[]{null, len};
                }
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader("Cookie", cookieStore.getZhiyooCookie());
                Logger.logInfo("Start download url " + url);
                HttpResponse response = client.executeRequest(httpGet);
                if (response == null || response.getStatusLine() == null) {
                    return new Object[]{null, len};
                }
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    Header firstHeader = response.getFirstHeader("Content-Length");
                    Header firstHeader2 = response.getFirstHeader("Content-Type");
                    String value;
                    if (firstHeader != null) {
                        value = firstHeader.getValue();
                        try {
                            len = Integer.parseInt(value);
                        } catch (Exception e) {
                            Logger.logInfo(e);
                        }
                    }
                    if (firstHeader2 != null) {
                        value = firstHeader2.getValue();
                        type = value.substring(value.lastIndexOf("/") + 1);
                    }
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        inputStream = entity.getContent();
                        break;
                    }
                } else {
                    Logger.logDebug("Download httpCode = " + statusCode);
                }
            } catch (Exception e2) {
                Logger.logInfo(e2);
            }
            // With count = 2, the loop runs with times 2, 1 and 0 and breaks on the third failure,
            // giving three attempts in total.
            int times = count;
            count = times - 1;
            if (times <= 0) {
                break;
            }
        }
        return new Object[]{inputStream, len, type};
    }

    /**
     * Uses the file's own name for the filename and filetype headers.
     */
    public String uploadFile(String str, File file, RequestCallback requestCallback, boolean z) {
        return uploadFile(str, file, file.getName(), requestCallback, z);
    }

    /**
     * Posts the raw file bytes with metadata headers and returns the 200 body as a String, or null
     * on any other outcome. When z is true, a 403 reply triggers checkSession, and if that returns
     * 200 the upload is retried once with z false.
     */
    public String uploadFile(String str, File file, String str2, RequestCallback requestCallback, boolean z) {
        String str3;
        RetryHttpClient retryHttpClient;
        InputStream inputStream = null;
        try {
            retryHttpClient = RetryHttpClient.createClient(context);
        } catch (RetryHttpClient.HttpClientException e) {
            Logger.logInfo(e);
            return null;
        }
        HttpPost httpPost = new HttpPost(str);
        String cookie = cookieStore.getZhiyooCookie();
        httpPost.addHeader("Cookie", cookie);
        httpPost.addHeader("vr", String.valueOf(2));
        // The filename travels Base64-encoded in a header, so names that are not plain ASCII can
        // still be sent.
        httpPost.addHeader("filename", Base64Util.encode(str2));
        httpPost.addHeader("filesize", String.valueOf(file.length()));
        // Uses the text after the last dot, so "photo.png" gives "png"; a name with no dot, or one
        // whose only dot is the first character such as ".cfg", falls back to "jpg".
        int lastIndexOf = str2.lastIndexOf(46);
        if (lastIndexOf > 0) {
            httpPost.addHeader("filetype", str2.substring(lastIndexOf + 1));
        } else {
            httpPost.addHeader("filetype", "jpg");
        }
        for (Header header : httpPost.getAllHeaders()) {
            Logger.logError(header.getName() + "=" + header.getValue());
        }
        httpPost.setEntity(new FileEntity(file, "binary/octet-stream"));
        try {
            String value = "UploadFile with proxy " + retryHttpClient.getProxyAddress() + ",url " + str + ",cookie " + cookie;
            Logger.logInfo(value);
            if (requestCallback != null) {
                requestCallback.prepareRequest(httpPost);
            }
            HttpResponse executeRequest = retryHttpClient.executeRequest(httpPost);
            HttpEntity entity = executeRequest.getEntity();
            StatusLine statusLine = executeRequest.getStatusLine();
            if (statusLine == null) {
                retryHttpClient.getConnectionManager().shutdown();
                return null;
            }
            lastIndexOf = statusLine.getStatusCode();
            Logger.logInfo("UploadFile httpCode = " + lastIndexOf);
            if (lastIndexOf == 200) {
                inputStream = entity.getContent();
                ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        str3 = new String(byteArrayBuffer.toByteArray());
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e2) {
                                Logger.logInfo(e2);
                            }
                        }
                        retryHttpClient.getConnectionManager().shutdown();
                        return str3;
                    }
                    byteArrayBuffer.append(bArr, 0, read);
                }
            } else if (lastIndexOf != 403 || !z || ProtocolRequest.checkSession(context, (ProtocolRequest) null) != 200) {
                retryHttpClient.getConnectionManager().shutdown();
                return null;
            } else {
                // The retry passes z as false, so a second 403 cannot recurse again.
                str3 = uploadFile(str, file, requestCallback, false);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                        Logger.logInfo(e3);
                    }
                }
                retryHttpClient.getConnectionManager().shutdown();
                return str3;
            }
        } catch (Exception e4) {
            // A cancellation is logged separately, but it still returns null like any other
            // failure.
            if (requestCallback != null && requestCallback.isCancelled()) {
                Logger.logToFile("Current uploading request canceled", e4);
            }
            Logger.logInfo(e4);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                    Logger.logInfo(e5);
                }
            }
            retryHttpClient.getConnectionManager().shutdown();
            return null;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e6) {
                    Logger.logInfo(e6);
                }
            }
            retryHttpClient.getConnectionManager().shutdown();
            throw th;
        }
    }

    /**
     * Walks a list of alternate base URLs; an index of -1 means none has been used yet.
     */
    static class UrlFallback {
        int index;
        List<String> urls;

        private UrlFallback() {
            this.index = -1;
        }

        /**
         * Advances to and returns the next alternate URL, or baseUrl when there is no list or the
         * last entry has already been handed out.
         */
        String nextUrl() {
            synchronized (HttpEngine.hostLock) {
                if (this.urls == null || this.index >= this.urls.size() - 1) {
                    return HttpEngine.baseUrl;
                }
                this.index++;
                String builder = this.urls.get(this.index);
                return builder;
            }
        }

        /**
         * Called after a successful post and after fallback gives up, so the next nextUrl() starts
         * from the first entry again.
         */
        void resetIndex() {
            this.index = -1;
        }

        /**
         * True when no list is set, so in that case a failed post never moves to another host.
         */
        boolean isExhausted() {
            boolean z;
            synchronized (HttpEngine.hostLock) {
                z = this.urls == null || this.index >= this.urls.size() + -1;
            }
            return z;
        }
    }
}
