/*
 * Builds HTTP clients whose route follows the current network, and runs requests with retries. On
 * Wi-Fi or with no network the default proxy is removed. On other network types the APN proxy
 * becomes the default proxy, using port 80 when the APN gives -1. Each factory first gets timeout,
 * buffer and redirect settings from createDefaultHttpParams and then applies this proxy choice.
 * The SSL factory also registers plain http on 80 and a TLS socket factory on 443 under a
 * thread-safe connection manager. The ApnInfo that was used is stored for getAPNInfo, and
 * executeWithRetry repeats execute until it gets a response, runs out of attempts, or sees the
 * flag set by shutdownRetry.
 */
package com.priravan.market.net;

import android.content.Context;

import com.priravan.common.net.ApnInfo;
import com.priravan.common.net.Connectivity;
import com.priravan.common.net.Connectivity.NetType;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * 支持按网络环境设置代理并可重试执行请求的HTTP客户端。
 */
public class AdvancedHttpClient extends DefaultHttpClient {

	/**
	 * Attempt count used by the executeWithRetry overloads that take no explicit count.
	 */
	private static final int DEFAULT_EXECUTE_RETRY_TIMES = 10; //重试次数
	
	/** 访问HTTP的超时，默认10秒 */
	public static volatile int HTTP_TIMEOUT = 10;
	/** 此客户端当前的运营商和网络信息 */
	private ApnInfo mApnInfo;

	/**
	 * 停止重试（由业务层完成）
	 */
	private volatile boolean mShutdownRetry = false;
	
	public AdvancedHttpClient() {
		super();
	}

	/**
	 * Used by createSSLHttpClient so the client runs on the supplied connection manager and its
	 * scheme registry.
	 */
	public AdvancedHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	/**
	 * Used by createDefaultClient; the superclass then supplies its own connection manager.
	 */
	public AdvancedHttpClient(HttpParams params) {
		super(params);
		
	}

	/**
	 * Returns the toString form of the proxy the factories set, or null when none was set, as on
	 * Wi-Fi or with no network.
	 */
	public String getProxyParam(){
		//----读取访问数据用的代理参数----
		Object oProxy = getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
		
		if(oProxy == null){
			return null ;
		}
		
		return oProxy.toString();
		
	}
	/**
	 * 获得此请求客户端对应的APN信息
	 * @return 此请求客户端对应的APN信息
	 */
	public ApnInfo getAPNInfo(){
		// Set only by the factory methods, so it is null for clients built directly through a
		// constructor.
		return mApnInfo;
	}

	/**
	 * 停止重试等待操作
	 */
	public void shutdownRetry(){
		// executeWithRetry checks the flag before each attempt, so an attempt already running
		// still finishes. Nothing in this class clears the flag, so once it is set, later
		// executeWithRetry calls on this client return null without sending anything.
		mShutdownRetry = true;
	}

	/**
	 * 网络信息不可用时的异常
	 */
	public static class NetworkInfoUnavailableException extends Exception {

		private static final long serialVersionUID = -6713739929305849410L;
		
		public NetworkInfoUnavailableException(String msg){
			super(msg);
		}
		
	}
	/**
	 * 在Android上创建默认的HttpClient，支持在有WAP代理的时候的策略
	 */
	public static AdvancedHttpClient createDefaultClient(Context context) throws NetworkInfoUnavailableException {
		// Passes a null ApnInfo so the current APN is looked up, with redirects on and the shared
		// HTTP_TIMEOUT.
		return createDefaultClient(context, null, true, HTTP_TIMEOUT);
	}

	/**
	 * 在Android上创建默认的HTTP请求参数，默认不自动重定向。
	 */
	public static final HttpParams createDefaultHttpParams() {
		//默认不重定向(跟随)
		return createDefaultHttpParams(false, HTTP_TIMEOUT);
	}

	/**
	 * 创建调整好超时、缓冲区和重定向参数的HTTP请求参数
	 * @param redirecting 是否自动处理重定向
	 * @param accessTimeout 超时值（秒）
	 */
	public static final HttpParams createDefaultHttpParams(boolean redirecting, int accessTimeout) {
		// Each call builds a fresh params object, so a proxy set for one client does not carry
		// over to another.
		HttpParams params = new BasicHttpParams();
		//开启过期连接检查
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		//创建连接的超时和读取数据的超时
		int timeout = accessTimeout * 1000;
		// Converts seconds to milliseconds: the default of 10 gives 10000 ms for both the connect
		// timeout and each socket read.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);

		//----调整传送相关参数----
		//16KB的缓冲区
		HttpConnectionParams.setSocketBufferSize(params, 16 * 1024);
		//是否自动处理重定向
		HttpClientParams.setRedirecting(params, redirecting);
		
		return params;
	}

	/**
	 * Overrides socket creation so sockets come from its own TLS SSLContext instead of the
	 * superclass's, while still applying the hostname verifier set on this factory.
	 */
	private static class SSLSocketFactoryEx extends SSLSocketFactory {
		/**
		 * Field initialisers run before the constructor body, so the context already exists when
		 * the constructor initialises it; the NoSuchAlgorithmException from getInstance is covered
		 * by the constructor's throws clause.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");


        /**
         * The trust store only satisfies the superclass constructor. Passing null key managers,
         * trust managers and random source to init makes the context use the platform defaults.
         */
        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            //使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an existing connected socket. The verifier throws an IOException on
            // a host mismatch, so a socket that fails the check is never returned.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the TLS context.
            return sslContext.getSocketFactory().createSocket();
        }
    }

	/**
	 * 创建一个支持SSL的http客户端
	 */
	public static AdvancedHttpClient createSSLHttpClient(Context context) {
		// The SSL factories double the shared timeout: with HTTP_TIMEOUT at 10, connect and read
		// timeouts are 20 seconds.
		return createSSLHttpClient(context,null, true, HTTP_TIMEOUT<<1);
	}

	/**
	 * 创建一个支持SSL的http客户端
	 */
	public static AdvancedHttpClient createSSLHttpClient(Context context, ApnInfo netInfo) {
		return createSSLHttpClient(context,netInfo, true, HTTP_TIMEOUT<<1);
	}

	/**
	 * 创建一个支持SSL的http客户端
	 * @return 创建失败时返回null
	 */
	public static AdvancedHttpClient createSSLHttpClient(Context context, ApnInfo netInfo, boolean redirecting, int accessTimeout) {
		HttpParams params = createDefaultHttpParams(redirecting,accessTimeout);

		// A null netInfo means the current APN is read from Connectivity; whichever value is used
		// is stored in mApnInfo.
		if (netInfo == null) {
			//设置连接参数
			Connectivity conn = Connectivity.getInstance(context);
			netInfo = conn.getCurrentApnInfo();
		}
		LogUtils.v("netType = " + netInfo.getNetType());
		// Wi-Fi and no network use a direct route; every other network type uses the APN proxy
		// when one is configured.
		if (netInfo.getNetType() == NetType.WIFI || netInfo.getNetType() == NetType.NONE) {
			//Wifi或无网络时，移除代理参数
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY); //移除代理参数
		} else {
			// 设置参数
			String proxyStr = netInfo.getProxy();
			int port = netInfo.getPort();
			if (!StringUtils.isEmpty(proxyStr)) { // 存在代理
				// A port of -1 means the APN gave no port, so a proxy host with -1 becomes
				// host:80.
				if (port == -1) { // 端口未规定，使用80端口
					port = 80;
				}
				LogUtils.i("proxyStr = " + proxyStr + ", port " + port);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyStr, port));
			} else {
				//确保不走代理
				params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
		}
		try {

			// Empty keystore of the default type. Certificate checking comes from the platform
			// defaults set up inside SSLSocketFactoryEx.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			// Browser-compatible verification also accepts wildcard certificates for deeper
			// subdomains.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			registry.register(new Scheme("https",sf, 443));

			// A thread-safe manager lets one client serve requests from several threads at once.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			AdvancedHttpClient client = new AdvancedHttpClient(ccm,params);
			client.mApnInfo = netInfo;
			return client;
		} catch (Exception e) {
			// Any setup failure is logged and produces a null return, so callers must check the
			// result for null.
			LogUtils.e(e);
		}

		return null;
	}

	/**
	 * 在Android上创建默认的HttpClient，支持在有WAP代理的时候的策略
	 */
	public static AdvancedHttpClient createDefaultClient(Context context, ApnInfo netInfo) throws NetworkInfoUnavailableException {
		return createDefaultClient(context, netInfo, true, HTTP_TIMEOUT);
	}

	/**
	 * 在Android上创建默认的HttpClient，支持在有WAP代理的时候的策略
	 * @param redirecting 是否自动处理重定向
	 * @param accessTimeout 超时值（秒）
	 * @throws NetworkInfoUnavailableException
	 */
	public static AdvancedHttpClient createDefaultClient(Context context, ApnInfo netInfo, boolean redirecting, int accessTimeout) throws NetworkInfoUnavailableException {
		HttpParams params = createDefaultHttpParams(redirecting, accessTimeout);

		//设置连接参数
		if (netInfo == null) {
			Connectivity conn = Connectivity.getInstance(context);
			netInfo = conn.getCurrentApnInfo();
		}
		LogUtils.v("netType = " + netInfo.getNetType());
		if (netInfo.getNetType() == NetType.WIFI || netInfo.getNetType() == NetType.NONE) {
			//Wifi或无网络时，移除代理参数
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY); //移除代理参数
		} else {
			// 设置参数
			String proxyStr = netInfo.getProxy();
			int port = netInfo.getPort();
			if (!StringUtils.isEmpty(proxyStr)) { // 存在代理
				if (port == -1) { // 端口未规定，使用80端口
					port = 80;
				}
				LogUtils.i("proxyStr = " + proxyStr + ", port " + port);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyStr, port));
			} else {
				//确保不走代理
				params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
		}

		// Uses the same proxy selection as createSSLHttpClient, but keeps the superclass's default
		// connection manager and scheme registry.
		AdvancedHttpClient client = new AdvancedHttpClient(params);
		client.mApnInfo = netInfo;
		return client;
	}

	/**
	 * 重试的执行方法，注意如果500错误也返回 Response 结果对象，<br>
	 * 因为resultCode != HttpStatus.SC_OK 也算返回请求的 Response 响应成功
	 * @param request 请求
	 * @return 执行结果，如果依然发生异常，直接抛出，业务层处理。
	 */
	public HttpResponse executeWithRetry(HttpUriRequest request) throws ClientProtocolException, IOException {
		// Uses the default attempt count with no HttpContext and adds the User-Agent header.
		return executeWithRetry(request, DEFAULT_EXECUTE_RETRY_TIMES, null, true);
	}
	
	/**
	 * 重试的执行方法，注意如果500错误也返回 Response 结果对象，<br>
	 * 因为resultCode != HttpStatus.SC_OK 也算返回请求的 Response 响应成功
	 * @param request 请求
	 * @param context 访问的HttpContext
	 * @return 执行结果，如果依然发生异常，直接抛出，业务层处理。
	 */
	public HttpResponse executeWithRetry(HttpUriRequest request, HttpContext context) throws ClientProtocolException, IOException {
		return executeWithRetry(request, DEFAULT_EXECUTE_RETRY_TIMES, context, true);
	}
	
	/**
	 * 重试的执行方法，注意如果500错误也返回 Response 结果对象，<br>
	 * 因为resultCode != HttpStatus.SC_OK 也算返回请求的 Response 响应成功
	 * @param request 请求
	 * @param context 访问的HttpContext
	 * @param needAgent 是否需要自动添加User-Agent头
	 * @return 执行结果，如果依然发生异常，直接抛出，业务层处理。
	 */
	public HttpResponse executeWithRetry(HttpUriRequest request, HttpContext context, boolean needAgent) throws ClientProtocolException, IOException {
		return executeWithRetry(request, DEFAULT_EXECUTE_RETRY_TIMES, context, needAgent);
	}
	
	/**
	 * 重试的执行方法，注意如果500错误也返回 Response 结果对象，<br>
	 * 因为resultCode != HttpStatus.SC_OK 也算返回请求的 Response 响应成功
	 * @param request 请求
	 * @param tryTimes 重试次数大于0
	 * @param context 访问的HttpContext，可能为null
	 * @return 执行结果，如果依然发生异常，直接抛出，业务层处理。
	 */
	public HttpResponse executeWithRetry(HttpUriRequest request, int tryTimes, HttpContext context, boolean needAgent) throws ClientProtocolException, IOException {
		// setHeader replaces any User-Agent already on the request instead of adding a second one.
		if(needAgent){
			request.setHeader("User-Agent", "AnZhi");
		}
		HttpResponse result = null;
		// Only NullPointerException and IllegalStateException lead to another attempt; IOException
		// and ClientProtocolException propagate from the first failure. Any response ends the
		// loop, including error status codes such as 500.
		for (int i = 0; i < tryTimes; i++) {
			// Checked before each attempt, so shutdownRetry called from another thread stops
			// further attempts; if the flag is set before the first pass, null is returned.
			if(mShutdownRetry){
				break;
			}

			try {
				if(context == null){
					result = execute(request);
				}else{
					result = execute(request, context);
				}
			} catch(NullPointerException npe){
				//连接被关闭时可能抛出此异常，记录后继续重试
				LogUtils.e(npe);
			}  catch(IllegalStateException ies){
				//连接状态异常，记录后继续重试
				LogUtils.w(ies);
			}
			if(result != null){
				return result;
			}
		}
		// Reached only when attempts run out or the loop was stopped, so the value is null here.
		// For example, tryTimes of 0 or less returns null without sending a request.
		return result;
	}

}
