/*
 * Builds Apache HttpClient instances set up for the device's network and runs requests with
 * repeated attempts. Both factories follow the same pattern. buildHttpParams sets the timeouts,
 * buffer size and redirect handling, and the network info (the current one when none is given)
 * decides whether a proxy is set. The chosen network info is then stored on the client.
 * createSslClient also registers http and https schemes, the latter through a TLS socket factory,
 * on a thread-safe connection manager. executeWithRetry repeats execute until a response arrives,
 * the attempts run out, or cancelled is set.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class RetryHttpClient extends DefaultHttpClient {

    public static class HttpClientException extends Exception {
    }

    /**
     * Caps the number of attempts in executeWithRetry.
     */
    private final static int MAX_RETRY_TIMES = 10;

    /**
     * Seconds used by factories called without an explicit timeout. It is volatile, so a change
     * made on one thread reaches factory calls on other threads. createSslClient doubles it.
     */
    public static volatile int defaultTimeout = 10;

    /**
     * Checked before each attempt; once it is true, no further attempt starts.
     */
    private volatile boolean cancelled = false;

    private LabelItem netInfo;

    public RetryHttpClient() {
    }

    public RetryHttpClient(ClientConnectionManager c, HttpParams p) {
        super(c, p);
    }

    public RetryHttpClient(HttpParams p) {
        super(p);
    }

    public String getProxyAddress() {
        // Returns null when this client has no proxy set.
        Object proxAdress = this.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
        return proxAdress == null ? null : proxAdress.toString();
    }

    /**
     * get LabelItem which represents NetType
     */
    public LabelItem getNetInfo() {
        return this.netInfo;
    }

    /**
     * 创建一个HttpClient对象，设定实时网络状态
     * 默认的读写超时时间，defaultTimeout
     */
    public static RetryHttpClient createClient(Context c)
            throws HttpClientException{
        // Same as the full factory with the current network, redirects on and defaultTimeout
        // seconds.
        return createClient(c, null, true, defaultTimeout);
    }

    /**
     * @param info 网络信息，为null时取当前网络
     */
    public static RetryHttpClient createClient(
            Context c, LabelItem info, boolean isRedirect, int timeoutS)
            throws HttpClientException{
        HttpParams params = buildHttpParams(isRedirect, timeoutS);

        // A supplied info wins; otherwise NetworkMonitor supplies the current one.
        LabelItem netInfo = info == null ? NetworkMonitor.getInstance(c).getCurrentNetInfo() : info;

        Logger.debug("netType = " + netInfo.getType());

        // WIFI and NONE never use a proxy. Other network types use the subtitle as the proxy host
        // and the count as the port.
        if (netInfo.getType() == NetworkMonitor.NetType.WIFI || netInfo.getType() == NetworkMonitor.NetType.NONE) {
            params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        } else {
            String proxyStr = netInfo.getSubtitle();
            int port = netInfo.getCount();

            if (!StringUtils.isEmpty((CharSequence) proxyStr)) {
                // A port of -1 is replaced by 80, so a host with port -1 becomes host:80.
                if (port == -1) {
                    port = 80;
                }
                Logger.verbose("proxyStr = " + proxyStr + ", port " + port);
                HttpHost proxy = new HttpHost(proxyStr, port);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else {
                params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }
        }

        RetryHttpClient httpClient = new RetryHttpClient(params);
        httpClient.netInfo = netInfo;
        return httpClient;
    }

    /**
     * Seconds become milliseconds for both the connect and read timeouts: 10 gives 10000 ms each,
     * and 0 means no timeout in HttpClient.
     */
    public static final HttpParams buildHttpParams(boolean isRedirect, int timeoutS) {
        HttpParams params = new BasicHttpParams();
        // 是否检查已废弃连接
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        int timeout = timeoutS * 1000;
        //  http socket 建立连接超时时间 ms
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        // 设置 socket 读取超时时间 ms
        HttpConnectionParams.setSoTimeout(params, timeout);
        // 设置缓冲区大小 bytes
        HttpConnectionParams.setSocketBufferSize(params, 1024 * 16);
        // 设置是否自动重定向
        HttpClientParams.setRedirecting(params, isRedirect);
        return params;
    }

    public static RetryHttpClient createSslClient(Context c) {
        // The left shift doubles the timeout, so 10 s becomes 20 s.
        return createSslClient(c, null, true, RetryHttpClient.defaultTimeout << 1);
    }

    public static RetryHttpClient createSslClient(
            Context c, LabelItem info, boolean isRedirect, int timeoutS) {
        HttpParams params = buildHttpParams(isRedirect, timeoutS);
        LabelItem netInfo = info == null ? NetworkMonitor.getInstance(c).getCurrentNetInfo() : info;
        Logger.debug("netType = " + netInfo.getType());

        // Proxy selection repeats createClient step for step, so a change to one belongs in both.
        if (netInfo.getType() == NetworkMonitor.NetType.WIFI || netInfo.getType() == NetworkMonitor.NetType.NONE) {
            params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        } else {
            String proxyStr = netInfo.getSubtitle();
            int port = netInfo.getCount();

            if (!StringUtils.isEmpty((CharSequence) proxyStr)) {
                if (port == -1) {
                    port = 80;
                }
                Logger.verbose("proxyStr = " + proxyStr + ", port " + port);
                HttpHost proxy = new HttpHost(proxyStr, port);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else {
                params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }
        }

        try {
            // The store is loaded empty. Certificates are checked by the SSLContext inside
            // TlsSocketFactory, which uses the system defaults.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            // TlsSocketFactory.createSocket reads this verifier back through getHostnameVerifier.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // 支持http/https
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));
            // The thread-safe manager lets one client serve several threads.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
            RetryHttpClient httpClient = new RetryHttpClient(ccm, params);
            httpClient.netInfo = netInfo;
            return httpClient;
        } catch (Exception e) {
            Logger.debug(e);
        }
        return null;
    }

    /**
     * Makes TLS sockets from its own SSLContext rather than the parent's.
     */
    static class TlsSocketFactory extends SSLSocketFactory {

        /**
         * A NoSuchAlgorithmException here surfaces from the constructor, which declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            // verify throws when the certificate does not match the host, so a mismatched socket
            // is never returned.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket for the connection manager to connect.
            return sslContext.getSocketFactory().createSocket();
        }

    }

    public HttpResponse executeRequest(HttpUriRequest request)
            throws ClientProtocolException, IOException {
        // Retries with the User-Agent added and no HttpContext.
        return executeWithRetry(request, MAX_RETRY_TIMES, null, true);
    }

    public HttpResponse executeRequest(HttpUriRequest request, HttpContext localContext,
                                       boolean addUA)
            throws ClientProtocolException, IOException {
        return executeWithRetry(request, MAX_RETRY_TIMES, localContext, addUA);
    }

    /**
     * Returns the first non-null response. NullPointerException and IllegalStateException from
     * execute are logged and retried, while IOException and ClientProtocolException propagate at
     * once. Returns null if every attempt fails that way or cancellation stops the loop.
     */
    public HttpResponse executeWithRetry(HttpUriRequest request, int retryTimes,
                                         HttpContext localContext, boolean addUA)
            throws ClientProtocolException, IOException {
        HttpResponse response = null;

        // setHeader replaces any User-Agent already on the request.
        if (addUA) request.setHeader("User-Agent", "Nimbus");

        //这里重试次数固定为10，不取retryTimes
        for (int retry = 0; retry < MAX_RETRY_TIMES && !cancelled; 
                ++retry) {
            try {
                if (localContext == null) {
                    response = execute(request);
                } else {
                    response = execute(request, localContext);
                }
            } catch (NullPointerException e) {
                Logger.debug(e);
                // Resetting to null makes the check below continue the loop.
                response = null;
            } catch (IllegalStateException e) {
                Logger.verbose(e);
                response = null;
            }

            if (response != null) {
                return response;
            }
        }

        // Only reached when no attempt produced a response, so this is null.
        return response;
    }
}
