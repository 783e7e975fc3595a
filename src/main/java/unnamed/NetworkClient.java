/*
 * Sends the app's protocol messages over RetryHttpClient and also offers plain posts, downloads,
 * uploads, redirect probes and simple GETs. sendRequestToUrl gets the codec and session cookie
 * from LoginRequest and AppPrefs, gzips the payload and optionally encrypts it, and frames it with
 * a JSON header through buildPostBody. It reverses the decryption and gunzip on the response. When
 * a request fails, it moves serverUrl through the ServerList alternates, then tries one
 * backup-host lookup per thread, then restores SERVER_URL and starts reportStats. The singleton
 * holds serverUrl, serverList and redirectKey as shared mutable state, and LOCK guards the list.
 * Most calls return an Object[] whose first slot is an HTTP status or a negative local code.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.market.util.BuildOption;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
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
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import unnamed.RetryHttpClient.HttpClientException;

/**
 * 负责网络通讯
 */
public class NetworkClient {

	/**
	 * When true, request and response details are appended to logPath, including the unmasked
	 * cookie and header JSON. It defaults to false.
	 */
	private static boolean debugEnabled;
	private static NetworkClient instance;
	public static String logPath = StorageDirs.getExternalDirectory() + "/nettrace.log";
	private static String zipPath = StorageDirs.getExternalDirectory() + "/nettrace.zip";
	/**
	 * Priority order: a non-null SERVER_BASE wins, then the debug host, then the dev host, then
	 * the main host. serverUrl and failover both fall back to this value.
	 */
	public static final String SERVER_URL = BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : BuildOption.DEBUG_SERVER ? "http://staging.svc.example" : BuildOption.DEV_SERVER ? "http://devel.svc.example" : "http://main.svc.example";

	/**
	 * Shared static monitor for ServerList's urls and index in next(), isExhausted() and
	 * setServerList().
	 */
	private static Object LOCK = new Object();

	private Context context;
	/**
	 * Current default host. Failover, setServerList and tryBackupUrl change it. When a caller
	 * targets exactly this value, "/api.php" is appended to it.
	 */
	private String serverUrl = SERVER_URL;
	private ServerList serverList;
	private Diagnostics diagnostics = new Diagnostics();
	/**
	 * Lets at most one stats report run at a time. The task's onComplete sets it back to false.
	 */
	private AtomicBoolean reportInProgress = new AtomicBoolean(false);
	/**
	 * Per-thread flag so that the backup-host retry in sendRequestToUrl runs at most once in a
	 * chain of recursive retries.
	 */
	private final ThreadLocal<Boolean> backupTried = new ThreadLocal<Boolean>();

	private NetworkClient(Context context) {
		super();
		this.context = context;
		this.serverList = new ServerList();
	}

    /**
     * Holds the last "k" query parameter that getRedirectStatus's handler found. Every call on the
     * singleton shares it.
     */
    private String redirectKey = null;

	private synchronized void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * Lazy singleton. The Context from the first call is kept, and any Context passed later is
	 * ignored.
	 */
	public static synchronized NetworkClient getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkClient(context);
		}

		return instance;
	}

	/**
	 * 发送网络请求
	 *
	 * 该方法直接根据预设的serverUrl进行请求
	 *
	 * @param request 请求对象，若无法提供协议号，将使用协议号Unknown表示
	 * @param content 提交的数据
	 */
	public Object[] sendRequest(final ProtocolRequest request,
			final String content, final RequestCallback callback) {
		// A null URL makes sendRequestToUrl use the current serverUrl with the "/api.php" suffix.
		// This is also the entry point that the failover retries reuse.
		return sendRequestToUrl(null, request, content, callback);
	}

	/**
	 * 发送网络请求
	 *
	 * 该方法直接向固定URL提交请求
	 *
	 * @param serverUrl 固定URL，若该值无效，将使用预设的serverUrl
	 * @param request 请求对象，若无法提供协议号，将使用协议号Unknown表示
	 * @param content 提交的数据
	 * @return [状态码，响应数据]
	 */
	public Object[] sendRequestToUrl(String serverUrl,
			final ProtocolRequest request, final String content,
			final RequestCallback callback) {
		// The login layer's sync step runs before any codec or cookie is read below.
		LoginRequest.syncLock();
		int statusCode;
		final String keyStr = request == null ? "Unknown" : request
				.getProtocolKey();
        // A LOGIN_NEW request skips the codec and cookie lookup. It goes out with only gzip and no
        // SID or AC in the header JSON.
        boolean login = "LOGIN_NEW".equals(keyStr);
		CryptoCodec codec = null;
		String sessionCookie = null;
		String sessionTime = null;
		if(!login){
			// With no codec, the method returns 403 and a null body, so callers see an auth
			// failure without any network traffic.
			codec = LoginRequest.clearUserInfo(this.context);
			if (codec == null) {
				Logger.warn("encryption is null, retry login");
				return new Object[] { 403, null };
			}
			String[] cookies = AppPrefs.getInstance(this.context).getSidAndTime();
			sessionCookie = cookies[0];
			sessionTime = cookies[1];
			// If the stored pair has no cookie, LoginRequest is asked for one. If that still
			// yields none, the method returns 403 before any request is made.
			if (sessionCookie == null) {
				Logger.warn("cookie is null, retry login");
				cookies = LoginRequest.getSessionCookies();
				sessionCookie = cookies[0];
				sessionTime = cookies[1];
				if(sessionCookie == null){
					return new Object[] { 403, null };
				}
			}
			if (request != null) {
				request.setRequestedSessionId(sessionCookie);
			}
		}

		if (debugEnabled) {
			Logger.logToFile("------------------------", logPath);
			Logger.logToFile("New request key=" + encodeKey(keyStr), logPath);
		}

		// An empty URL falls back to the current default host.
		if (StringUtils.isEmpty(serverUrl)) {
			serverUrl = this.serverUrl;
		}

		Logger.debug("request =================>>");
		Logger.debug(content);
		Logger.debug("URL=" + serverUrl);
		Logger.debug("request <<=================");

		// 请求未能执行或没有响应时置为true
		boolean executionFailed = false;
		InputStream is = null;
		RetryHttpClient client = null;
		try {
			HttpPost post;
			// The "/api.php" path is added only when the target equals the current default. A
			// caller-supplied different URL is posted to exactly as given.
			if (this.serverUrl.equals(serverUrl)) {
				post = new HttpPost(serverUrl + "/api.php");
			} else {
				post = new HttpPost(serverUrl);
			}
			try {
				if(serverUrl.startsWith("https://")){
					client = RetryHttpClient.createSslClient(context);
				} else {
					client = RetryHttpClient.createClient(context);
				}
			} catch (HttpClientException e1) {
				Logger.error("Can not get network info!");
				if (debugEnabled) {
					Logger.logToFile("Network info is null", logPath);
				}
				// -2 tells the caller that no HTTP client could be built, for example because
				// there is no network info.
				return new Object[] { -2, null };
			}

			Logger.debug("executePost proxyStr=" + client.getProxyAddress());
			if (debugEnabled) {
				Logger.logToFile("proxyStr=" + client.getProxyAddress(), logPath);
			}

			if (sessionCookie != null) {
				post.addHeader("Cookie", sessionCookie);
			}
			// The Host header comes only from the debug flag, not from the URL actually targeted.
			post.addHeader("Host", BuildOption.DEBUG_SERVER ? "staging.svc.example" : "main.svc.example");
			Logger.debug("cookie=" + (sessionCookie == null ? null : "***"));
			Logger.debug("time=" + sessionTime);
			if (debugEnabled) {
				Logger.logToFile("cookie=" + sessionCookie, logPath);
				Logger.logToFile("time=" + sessionTime, logPath);
			}

            // Order matters: the content is gzipped first, then encrypted when the request wants
            // caching and a codec exists. The response path undoes these steps in reverse.
            byte[] gzip = null;
            if(request != null && request.shouldCache() && codec != null){
                gzip = codec.encrypt(gzip(content));
            } else {
                gzip = gzip(content);
            }

            // Header JSON: VR is fixed at 3 and RL is the byte length of the final payload. EN is
            // 0 when the request does not want caching, otherwise 2 or 1 depending on
            // LoginRequest.isEncryptMode().
            JSONObject json = new JSONObject();
            json.put("VR", 3);
            json.put("RL", gzip.length);
            json.put("EN", request != null && request.shouldCache() ? (LoginRequest.isEncryptMode() ? 2 : 1) : 0);
            // Only the value goes into SID. For example, "PHPSESSID=abc" becomes "abc". The Cookie
            // header was added earlier and keeps the full string.
            if (!StringUtils.isEmpty(sessionCookie) && sessionCookie.startsWith("PHPSESSID=")) {
                sessionCookie = sessionCookie.substring("PHPSESSID=".length());
            }
            if (!login) {
                json.put("SID", sessionCookie);
                json.put("AC", AppPrefs
                        .getInstance(this.context).getKacsKey());
            }

            // Copy of the header with SID masked, so the info log never prints the session id.
            JSONObject logJson = new JSONObject(json.toString());
            if (logJson.has("SID")) {
                logJson.put("SID", "***");
            }
            Logger.info("plain json=" + logJson.toString());
            if (debugEnabled) {
                Logger.logToFile("json=" + json.toString(), logPath);
            }

            // buildPostBody returns null only on an encoding failure. Throwing here sends control
            // to the catch block, which runs the failover logic.
            byte[] body = buildPostBody(json.toString(), gzip);
            if (body != null) {
                post.setEntity(new ByteArrayEntity(body));
            } else {
                if (debugEnabled) {
                    Logger.logToFile("HttpPost body is null!", logPath);
                }
                throw new Exception("HttpPost body is null!");
            }

			if (debugEnabled) {
				Logger.logToFile("Request >>>", logPath);
				for (Header header : post.getAllHeaders()) {
					Logger.logToFile(header.getName() + "=" + header.getValue(),
							logPath);
				}
				Logger.logToFile("", logPath);
				Logger.logToFile(buildJsonWithKey(content, keyStr), logPath);
				Logger.logToFile("", logPath);
				Logger.logToFile(">>>>>>>>>>>", logPath);
			}
            Logger.info("SendMessage with proxy " + client.getProxyAddress() + ", key = " + keyStr);

			HttpResponse response;
			try {
				// Hands the prepared request to the caller just before execution.
				if (callback != null) {
					callback.onPrepare(post);
				}
				response = client.executeRequest(post);
			} catch (Exception e) {
				// Records that the failure happened while executing the request rather than while
				// preparing it. The catch block uses this to decide whether to record the client
				// IP for a failed login.
				executionFailed = true;
				throw e;
			}

			executionFailed = response == null;
			StatusLine statusLine = response.getStatusLine();
			if (statusLine == null) {
				Logger.error("No statusCode!");
				return new Object[] { -1, null };
			}

			statusCode = statusLine.getStatusCode();
			if (debugEnabled) {
				Logger.logToFile("<<< Response with Key:" + encodeKey(keyStr)
						+ ";StatusCode=" + statusCode, logPath);
				for (Header header : response.getAllHeaders()) {
					Logger.logToFile(header.getName() + "=" + header.getValue(),
							logPath);
				}
			}
            Logger.info("SendMessage httpCode = " + statusCode + ", key = " + keyStr);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return new Object[] { statusCode, null };
			}
			Logger.debug("ContentLength=" + entity.getContentLength());
			is = entity.getContent();
			if (is == null) {
				return new Object[] { statusCode, null };
			}

			// The whole body is buffered first. res is copied out of baf before gunzipDecrypt,
			// because gunzipDecrypt clears baf and reuses it as its output buffer.
			final ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			final byte[] buffer = new byte[1024];
			final byte[] decryptedBuffer = new byte[1024];
			while ((current = is.read(buffer)) != -1) {
				baf.append(buffer, 0, current);
			}
			byte[] res = baf.toByteArray();

			Object[] ret = null;
			if (statusCode != 200) {
				Logger.warn("Real response data:\n" + new String(res) + "\n");
				Logger.debug("bab length " + baf.length());
			}
			String str = "";
			// For error statuses, the sent content, the raw response and the header JSON are
			// written to a log-directory file named after the protocol key plus the current
			// milliseconds.
			if (statusCode >= 400) {
				final String message = content + "\r\n Real response:"
						+ new String(res) + "\r\n PlainText:"
						+ json.toString();
				FileUtil.writeToFile(message,
						StorageDirs.getLogDirectory() + "/"
								+ keyStr
								+ System.currentTimeMillis(), true);
			}

            long start = System.currentTimeMillis();
            // Decryption runs before gunzip, the reverse of the request side, and only when the
            // request wants caching.
            byte[] finalBab = gunzipDecrypt(request != null && request.shouldCache() ? codec.decrypt(res) : res, decryptedBuffer, baf);

            if (finalBab != null) {
                Logger.info("bab length " + res.length + ",unZip&decrypt bab length " + finalBab.length + ", costs " + (System.currentTimeMillis() - start));
                str = new String(finalBab, "UTF-8");
                // If UTF-8 decoding yields an empty string from non-empty bytes, a per-byte
                // character conversion is used instead.
                if (StringUtils.isEmpty(str) && finalBab.length > 0) {
                    Logger.error("New String failed ! Convert the bytes to chars!");
                    str = String.valueOf(StringUtils.bytesToChars(finalBab));
                }

                // 打印返回数据
                Logger.debug("response =================>> " + keyStr);
                Logger.debug(str);
                Logger.debug("response <<================= " + keyStr);

                if (debugEnabled) {
                    Logger.logToFile("<<<<<<<<<<<", logPath);
                    Logger.logToFile("------------------------", logPath);
                }
                ret = new Object[]{statusCode, str};

                // After a success, the alternate-server cursor is rewound, so the next outage
                // starts again from the first alternate.
                serverList.reset();
            } else {
                Logger.error("Decrypt error! from " + new String(res, "UTF-8"));
                // A null from gunzipDecrypt means the body could not be decompressed. The status
                // is still returned, with a null body.
                ret = new Object[]{statusCode, null};
            }
			return ret;
		} catch (Exception e) {
			// A cancelled call returns -5 right away and never touches the failover state.
			if (callback != null && callback.isCancelled()) {
				Logger.info("Current http request canceled, key " + keyStr, e);
				return new Object[] { -5, null };
			}
			Logger.debug(e);
            // Only a login that failed inside execution records the device's public IP.
            if(login && executionFailed){
                reportNetworkIp(client);
            }

            // 检查服务器亦无法连接的情况
            if(!serverList.isExhausted()){
                setServerUrl(serverList.next());
                return sendRequest(request, content, callback);
            } else {
                // The backup lookup may rewrite serverUrl. The single retry runs with the flag
                // set, so a failure inside it skips this branch. The finally block clears the flag
                // for later calls on the thread.
                if (!Boolean.TRUE.equals(backupTried.get()) && tryBackupUrl(request, client)) {
                    backupTried.set(Boolean.TRUE);
                    try {
                        return sendRequest(request, content, callback);
                    } finally {
                        backupTried.set(Boolean.FALSE);
                    }
                } else {
                    // Everything has failed: the default host is restored, the cursor is rewound,
                    // a type-2 stats report is started, and -1 is returned.
                    setServerUrl(SERVER_URL); // reset
                    serverList.reset();
                    reportStats(2);
                }
            }
			return new Object[] { -1, null };
		} finally {
			// Each call builds its own client, so the connection manager is shut down here on
			// every exit path, including the early returns.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.debug(e);
				}
			}
			if (client != null && client.getConnectionManager() != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

    public void setServerList(List<String> urls) {
        // The list is replaced under LOCK and serverUrl jumps to the next entry. index is not
        // reset, so a replaced list resumes from the old position.
        synchronized (LOCK){
            serverList.urls = urls;
            if (!serverList.isExhausted()) {
                setServerUrl(serverList.next());
            }
        }
    }

	public void reportStats(final int type, final Object... args) {
		// Bit 0x1 enables a ping of the kpiost host and bit 0x2 enables a header probe of the
		// geder URL. If neither bit is set, nothing is reported.
		final int netFlags = AppPrefs.getInstance(context).getKnetLevel();

		if ((netFlags & 0x1) != 0 || (netFlags & 0x2) != 0) {
			// getAndSet drops any call made while a report is running. Such calls are not queued.
			if (!reportInProgress.getAndSet(true)) {
				TaskExecutor2.execute(new Runnable() {
					@Override
					public void run() {
						RetryHttpClient client = null;
						String kpiost = null;
						String pingResult = null;

						if ((netFlags & 0x1) != 0) {
							kpiost = AppPrefs.getInstance(context).getKpiost();
							pingResult = diagnostics.ping(kpiost);
						}

						String gederUrl = null;
						String gederResult = null;

						// If client creation fails, client stays null and getHeaderInfo returns
						// null for the probe result.
						if ((netFlags & 0x2) != 0) {
							gederUrl = AppPrefs.getInstance(context)
									.getKgederUrl();

							if (!StringUtils.isEmpty(gederUrl)) {
								try {
									if(gederUrl.startsWith("https://")){
										client = RetryHttpClient.createSslClient(context);
									} else {
										client = RetryHttpClient.createClient(context);
									}
								} catch (HttpClientException e) {
									Logger.debug(e);
								}

								gederResult = diagnostics.getHeaderInfo(client, gederUrl);
							}
						}

                        // Results that were not gathered, because their flag bit was clear, are
                        // passed as null together with the type, the timestamp, the network
                        // fingerprint and the caller's extra args.
                        PostNetAnalysisRequest request = new PostNetAnalysisRequest(context, type);
						request.setInput(type,
                                System.currentTimeMillis(),
								NetworkMonitor.getInstance(context)
										.getFingerprint(),
								kpiost,
								pingResult,
								gederUrl,
								gederResult,
								args).send();
					}
				}, new TaskCallback() {
					@Override
					public void onComplete() {
						// Clears the in-flight flag so that a later reportStats call can start a
						// new report.
						reportInProgress.set(false);
					}
				});
			}
		}
	}

	/**
	 * Gzip压缩
	 */
	public static byte[] gzip(String base) throws IOException {
		// A null or empty string returns null, not an empty gzip stream. Callers that read .length
		// on the result need non-empty content.
		byte[] b = null;

		if (base != null && base.length() > 0) {
			byte[] bytes = base.getBytes("UTF-8");

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(bytes);

			// close() must come before toByteArray(), because it writes the gzip trailer.
			gzip.close();

			b = out.toByteArray();
		}

		return b;
	}

	/**
	 * 元数据解压
	 */
	public static byte[] gunzipDecrypt(byte[] bytes, byte[] readBuffer,
			ByteArrayBuffer dest) throws IOException {
        // dest is cleared first and used as the output buffer, and readBuffer is scratch space. A
        // null or empty input is returned unchanged. Any failure while decompressing returns null.
        // Despite the name, this method only gunzips.
        dest.clear();

		if (bytes != null && bytes.length > 0) {
            try {
                final GZIPInputStream gzipIn = new GZIPInputStream(
                        new ByteArrayInputStream(bytes));

                int current = 0;

                while ((current = gzipIn.read(readBuffer)) != -1) {
                    dest.append(readBuffer, 0, current);
                }
                gzipIn.close();
                bytes = dest.toByteArray();
            } catch (Throwable e) {
                Logger.debug(e);
                bytes = null;
            }
		}

		return bytes;
	}

	private String getStoredValue() {
		// Device id that is stored with each new connection-failure record.
		return AppPrefs.getInstance(context).getImeiNonNull();
	}

	/**
	 * 通过备份域名获取URL
	 */
	private boolean tryBackupUrl(ProtocolRequest request, RetryHttpClient client) {
		try {
			final String fullBackupURL = (BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : "http://fallback.svc.example") + "/backup.php?vcode=6680&now="
					+ ((serverUrl == null) ? null : serverUrl
							.replace("http://", ""));
			Logger.debug("!!!!!!!!!!!!!fullBackupURL:" + fullBackupURL);

			final HttpGet httpGetMethod = new HttpGet(fullBackupURL);

			Logger.info("GetBackupUrl with proxy " + client.getProxyAddress());

			final HttpResponse response = client.executeRequest(httpGetMethod);
			final StatusLine statusLine = response.getStatusLine();
			if (statusLine == null) {
				return false;
			}
			final int statusCode = statusLine.getStatusCode();

			Logger.info("GetBackupUrl httpCode = " + statusCode);
			if (statusCode != 200) {
				return false;
			}

			final String backupResult = EntityUtils.toString(response
					.getEntity());
			Logger.debug("!!!!!!!!!!!!!backupResult:" + backupResult);
			if (StringUtils.isEmpty(backupResult)) {
				return false;
			}

			final JSONObject jsonObject = new JSONObject(backupResult);
			final String _serverUrl = jsonObject.optString("URL", serverUrl);
			if (!StringUtils.isEmpty(_serverUrl)) {
				serverUrl = _serverUrl.replace('\n', ' ').trim();
			}
			final int type = jsonObject.optInt("TYPE", 0);
			if (type == 1) {
				if (request != null && request.isTokenRequired()) {
					LoginRequest.refreshSession(context, request);
				}
			}
			Logger.info("==============Current URL==============" + serverUrl);
			return true;
		} catch (Exception e) {
			Logger.error(e.toString());
		}

		return false;
	}

	/**
	 * 构建请求 content，包含压缩后的 body 以及 protocol 再组合起来
	 */
	private byte[] buildPostBody(final String jsonMetaData,
			final byte[] gzipExtra) {

		// Frame layout: the 6 bytes "NetMsg", a 4-byte big-endian 6680, a 4-byte JSON length, the
		// JSON bytes, then the payload. For example, a 40-byte JSON header with a 100-byte payload
		// gives 6+4+4+40+100 = 154 bytes.
		try {
			byte[] protocol_name = "NetMsg".getBytes("UTF-8");
			byte[] protocol_ver = intToBytes(6680);
			byte[] protocol_json_length;
			byte[] protocol_jsonMetaData;
			if (jsonMetaData == null) {
				protocol_json_length = intToBytes(0);
				protocol_jsonMetaData = null;
			} else {
				protocol_jsonMetaData = jsonMetaData.getBytes("UTF-8");
				protocol_json_length = intToBytes(protocol_jsonMetaData.length);
			}

			return concatBytes(protocol_name, protocol_ver,
					protocol_json_length, protocol_jsonMetaData, gzipExtra);
		} catch (UnsupportedEncodingException e) {
			Logger.debug(e);
		}
		return null;
	}

	/**
	 * Big-endian: the lowest byte goes last. Example: 6680 = 0x1A18 gives {0x00, 0x00, 0x1A,
	 * 0x18}. Negative values produce their two's-complement bytes.
	 */
	public static byte[] intToBytes(final int intVal) {
		final byte[] ret = new byte[4];
		int val = intVal;
		for (int i = ret.length - 1; i >= 0; i--) {
			ret[i] = (byte) (val & 0xFF);
			val >>= 8;
		}
		return ret;
	}

	/**
	 * Null pieces are skipped in both the length pass and the copy pass. A null varargs array
	 * returns null, and no arguments give an empty array.
	 */
	public static byte[] concatBytes(final byte[]... bytes) {
		if (bytes == null) {
			return null;
		}
		int totalLen = 0;
		for (final byte[] bytesitem : bytes) {
			if (bytesitem != null) {
				totalLen += bytesitem.length;
			}
		}
		final byte[] ret = new byte[totalLen];
		int count = 0;
		for (final byte[] bytesitem : bytes) {
			if (bytesitem != null) {
				System.arraycopy(bytesitem, 0, ret, count, bytesitem.length);
				count += bytesitem.length;
			}
		}
		return ret;
	}

	/**
	 * 将key作为参数加入json中
	 */
	public static String buildJsonWithKey(String jsonMessage, String key) {
		// Parses the message as JSON and adds the encoded key under KEY. If the message is not
		// valid JSON, the result is an empty string.
		try {
			JSONObject jsonObject = new JSONObject(jsonMessage);
			jsonObject.put("KEY", encodeKey(key));
			return jsonObject.toString();
		} catch (Exception e) {
			Logger.debug(e);
		}
		return "";
	}

	/**
	 * Wraps the key in "#$" and "*&", then shifts each byte by range: 65–72 by −10, 73–82 by +7,
	 * 83–90 by +11 and '_' by +13. Everything else, including lowercase letters, is unchanged.
	 * Example: "AZ_" becomes "#$7el*&", since 65→55, 90→101 and 95→108. The bytes come from the
	 * platform default charset.
	 */
	public static String encodeKey(final String decodingKey) {
		final byte[] decords = ("#$" + decodingKey + "*&").getBytes();
		int offset;
		// 按字母区间平移字符，'_'(95)另行平移
		for (int i = 0; i < decords.length; ++i) {
			if (decords[i] > 64 && decords[i] < 73) {
				offset = -10;
			} else if (decords[i] > 72 && decords[i] < 83) {
				offset = 7;
			} else if (decords[i] > 82 && decords[i] < 91) {
				offset = 11;
			} else if (decords[i] == 95) {
				offset = 13;
			} else {
				offset = 0;
			}
			decords[i] = (byte) (decords[i] + offset);
		}

		return new String(decords);
	}

	/**
	 * Sends a plain GET through a non-SSL client factory. Returns the status, or -1 when no client
	 * or no status line is available. Execution errors propagate to the caller.
	 */
	public int getHttpStatus(final String url) throws ClientProtocolException,
			IOException {
		RetryHttpClient client = null;
		try {
			client = RetryHttpClient.createClient(context);
		} catch (HttpClientException e) {
			Logger.debug(e);
			return -1;
		}
		if (client == null) {
			return -1;
		}
		final HttpGet post = new HttpGet(url);
		Logger.info("get " + url + " with proxy " + client.getProxyAddress());
		final HttpResponse rsp = client.executeRequest(post);
		final StatusLine statusLine = rsp.getStatusLine();
		final int status = statusLine == null ? -1 : statusLine.getStatusCode();
		Logger.info("get " + url + " return " + status);
		return status;
	}

	public InputStream downloadStream(final RetryHttpClient client,
			final String url, int retryTimes) {
		// Unwraps the stream from downloadWithRetry, or returns null when none was obtained. The
		// caller then owns the stream and must close it.
		Object[] result = downloadWithRetry(client, url, retryTimes);
		return (result != null && result.length > 0 && (result[0] instanceof InputStream)) ? (InputStream) result[0]
				: null;
	}

	public Object[] downloadWithRetry(final RetryHttpClient client,
			final String url, int retryTimes) {
		// Makes up to retryTimes+1 attempts; for example, 2 gives three tries. A non-200 status or
		// an exception counts as a failed try. A null response, or a missing client or URL,
		// returns at once. The result is [stream or null, Integer Content-Length or null].
		final String sessionCookie = AppPrefs.getInstance(context).getSidOrDefault();
		InputStream is = null;
		Object downloadSize = null;
		while (true) {
			try {
				if (client == null || StringUtils.isEmpty(url)) {
					return new Object[] { is, downloadSize };
				}
				// 用这个做一层URLEncode
				final URL url1 = new URL(url);
				final URI uri = new URI(url1.getProtocol(), url1.getUserInfo(),
						url1.getHost(), url1.getPort(), url1.getPath(),
						url1.getQuery(), url1.getRef());
				final HttpGet get = new HttpGet(uri);
				get.setHeader("Cookie", sessionCookie);

				Logger.debug("Download with proxy " + client.getProxyAddress());
				final HttpResponse response = client.executeRequest(get);
				if (response == null || response.getStatusLine() == null) {
					return new Object[] { is, downloadSize };
				}
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					final Header header = response
							.getFirstHeader("Content-Length");
					if (header != null) {
						// 取出长度
						final String length = header.getValue();
						// An unparseable Content-Length leaves the size null, and the download
						// still proceeds.
						try {
							downloadSize = Integer.parseInt(length);
						} catch (Exception e) {
							Logger.debug(e);
						}
					}
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						is = entity.getContent();
						break;
					}
				} else {
					Logger.warn("Download httpCode = " + statusCode);
				}
			} catch (final Exception e) {
				Logger.debug(e);
			}
			if (retryTimes <= 0) {
				break;
			}
			retryTimes--;
		}
		return new Object[] { is, downloadSize };
	}

	/**
	 * 返回获取到的资源
	 */
	public Object[] getHttpContent(final String url, int retryTimes) {
		// Same retry loop as downloadWithRetry, but it returns [stream or null, last status code].
		// The status stays -1 if no response arrived. Returns null when no client can be built.
		final String sessionCookie = AppPrefs.getInstance(context).getSidOrDefault();
		int statusCode = -1;
		InputStream is = null;

		RetryHttpClient client = null;
		try {
			client = RetryHttpClient.createClient(context);
		} catch (HttpClientException e1) {
			Logger.debug(e1);
			return null;
		}

		while (true) {
			try {
				if (client == null || StringUtils.isEmpty(url)) {
					return new Object[] { is, statusCode };
				}
				// URI.create needs an already-encoded URL. Illegal characters throw, and that
				// counts as one failed attempt.
				final HttpGet get = new HttpGet(URI.create(url));
				get.setHeader("Cookie", sessionCookie);
				final HttpResponse response = client.executeRequest(get);
				if (response == null || response.getStatusLine() == null) {
					return new Object[] { is, statusCode };
				}
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						is = entity.getContent();
						break;
					}
				} else {
					Logger.warn("getHttpContent httpCode = " + statusCode);
				}
			} catch (final Exception e) {
				Logger.debug(e);
			}
			if (retryTimes <= 0) {
				break;
			}
			retryTimes--;
		}
		return new Object[] { is, statusCode };
	}

	/**
	 * 上传文件
	 */
	public String uploadFile(final String requestUrl, final File file,
			final RequestCallback callback, boolean hasRetry) {
		// Posts the file raw as a binary entity with the stored cookie. A 200 response returns the
		// body decoded with the platform charset. A 403 with hasRetry checks the session, and if
		// that check returns 200 it retries exactly once with hasRetry false. All other outcomes
		// return null.
		InputStream is = null;

		RetryHttpClient client = null;
		try {
			client = RetryHttpClient.createClient(context);
		} catch (HttpClientException e) {
			Logger.debug(e);
			return null;
		}

		final HttpPost post = new HttpPost(requestUrl);
		final String sessionCookie = AppPrefs.getInstance(context).getSidOrDefault();
		post.addHeader("Cookie", sessionCookie);
		post.setEntity(new FileEntity(file, "binary/octet-stream"));

		try {
			Logger.debug("UploadFile with proxy " + client.getProxyAddress()
					+ ",url " + requestUrl + ",cookie " + (sessionCookie == null ? null : "***")
					+ ",file.length=" + file.length());

			if (callback != null) {
				callback.onPrepare(post);
			}

			final HttpResponse response = client.executeRequest(post);
			final HttpEntity entity = response.getEntity();
			final StatusLine statusLine = response.getStatusLine();
			if (statusLine == null) {
				return null;
			}
			final int statusCode = statusLine.getStatusCode();

			Logger.debug("UploadFile httpCode = " + statusCode);
			if (statusCode == 200) {
				is = entity.getContent();

				final ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				int current = 0;
				final byte[] buffer = new byte[1024];

				while ((current = is.read(buffer)) != -1) {
					baf.append(buffer, 0, current);
				}
				final String resultStr = new String(baf.toByteArray());
				return resultStr;
			} 
			else if(statusCode == 403 && hasRetry){
				return ProtocolRequest.checkSession(context, (ProtocolRequest) null) == 200 ? uploadFile(requestUrl, file, callback, false) : null;
			}
		} catch (final Exception e) {
			if (callback != null && callback.isCancelled()) {
				Logger.info("Current uploading request canceled", e);
			}
			Logger.debug(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.debug(e);
				}
			}
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/*
	 * 重定向网址，可以指定重定向回调，获取重定向后的网址取决于你在回调接口获取的值。
	 */
	public int resolveRedirect(final String url,
			final RedirectHandler redirectHand) throws ClientProtocolException,
			IOException {

		// Sends a GET and returns its status, or -1 on any failure. The optional handler decides
		// whether redirects are followed, so the returned status can be the redirect itself.
		RetryHttpClient client = null;
		try {
			client = RetryHttpClient.createClient(context);
		} catch (HttpClientException e) {
			Logger.debug(e);
			return -1;
		}
		if (client == null) {
			return -1;
		}
		final HttpGet post = new HttpGet(url);

		if (redirectHand != null) {
			client.setRedirectHandler(redirectHand);
		}

		Logger.info("[url] " + url + " [postUrl] with proxy "
				+ client.getProxyAddress());

		try {

			final HttpResponse response = client.executeRequest(post);
			final StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine == null ? -1 : statusLine
					.getStatusCode();
			Logger.info("postUrl httpcode " + statusCode);

			return statusCode;

		} catch (Exception e) {
			Logger.info(e);
			return -1;
		}
	}

	// Internal functions
	private void reportNetworkIp(final RetryHttpClient client) {
		// Runs only when the client has network info of a type other than NONE. It reads the
		// public IP from the "IP" field of the JSON at the lookup URL stored in AppPrefs. If that
		// URL is absent, or the lookup fails, nothing is recorded.
		if (client == null) {
			return;
		}
		LabelItem netInfo = client.getNetInfo();
		if (netInfo == null || netInfo.getType() == NetworkMonitor.NetType.NONE) {
			return;
		}
		String customerQqInfo = AppPrefs.getInstance(context)
				.getCustomerQqInfo();

		String ip = null;
		if (customerQqInfo != null) {
			HttpGet get = new HttpGet(customerQqInfo);
			try {
				HttpResponse response = client.executeRequest(get);
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				InputStream is = entity.getContent();

				final ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				int current = 0;
				final byte[] buffer = new byte[1024];

				while ((current = is.read(buffer)) != -1) {
					baf.append(buffer, 0, current);
				}
				String resultStr = new String(baf.toByteArray(), "UTF-8");
				JSONObject json = new JSONObject(resultStr);
				ip = json.getString("IP");
			} catch (Exception e) {
				Logger.debug(e);
				return;
			}
		}

		int times = 1;
		if (ip != null) {
			String netType = netInfo.getType().name();

			ConnFailureDao connFailureDao = ConnFailureDao.getInstance(context);
			ConnFailure record = null;
			// Single quotes in the IP are doubled to fit inside the quoted SQL literal. A row is
			// keyed by the IP together with the network type name.
			String where = "_id='" + ip.replace("'", "''") + "'" + " AND "
					+ "net_type='" + netType + "'";
			record = (ConnFailure) connFailureDao.findFirst(where);
			// An existing row has its times counter increased by one. Otherwise a new row is
			// inserted with times set to 1.
			if (record != null) {
				connFailureDao.updateIntField("times",
						record.getTimes() + times, where);
			} else {
				record = new ConnFailure();
				record.setIp(ip);
				record.setImei(getStoredValue());
				record.setPhoneModel(StorageUtil.getDeviceModel(context));
				record.setNetType(netInfo.getDisplayName());
				record.setNetSubtype(netInfo.getDisplayName());
				record.setTimes(times);
				connFailureDao.insert(record);
			}
		}
	}

	/**
	 * Returns every stored connection-failure row.
	 */
	public static List<ConnFailure> getRecords(Context context) {
		ConnFailureDao connFailureDao = ConnFailureDao.getInstance(context);
		return connFailureDao.findAll();
	}

	public static void clearRecords(Context context) {
		// Deletes every stored connection-failure row.
		ConnFailureDao connFailureDao = ConnFailureDao.getInstance(context);
		connFailureDao.deleteAll();
	}

	public String getRedirectStatus(final String OrginalUrl, final boolean isReportServer) {
		// Returns null without any network call when this URL was already recorded as reported, or
		// when the device is offline. Otherwise it resolves the "af" URL from prefs and returns
		// redirectKey. That value can still hold a key from an earlier call if this one saw no
		// redirect.
		final AppPrefs prefs = AppPrefs.getInstance(this.context);

		if (prefs.hasFlngmKey(OrginalUrl)) {
			return null;
		}

		String returnUrl = null;

		if (NetworkMonitor.getInstance(context).isConnected()) {
			final RedirectHandler redirectHandler = new RedirectHandler() {
				@Override
				public boolean isRedirectRequested(HttpResponse response,
						HttpContext context) {
					// Only 301 and 302 are inspected. The "k" query parameter of every Location
					// header is captured, and the last one wins.
					final int code = response.getStatusLine().getStatusCode();
					if (code == 301 || code == 302) {
						final Header[] desHeader = response.getHeaders("Location");
						if (desHeader != null) {
							for (Header header : desHeader) {
								String desValue = header.getValue();
								if (desValue != null) {
									try {
										Uri uri = Uri.parse(desValue);
										String key = uri.getQueryParameter("k");
										Logger.info("desValue " + key);

										// If reporting is enabled and the RomInfoRequest send
										// returns 200 with a non-empty key, the original URL is
										// flagged in prefs. Later calls for that URL then return
										// null at the top.
										redirectKey = key;
										// 上报成功后记录该地址
										if (isReportServer
												&& 200 == new RomInfoRequest(NetworkClient.this.context).setInput(new Object[] { redirectKey }).send()
												&& !TextUtils.isEmpty(redirectKey)) {
											prefs.setFlngmKey(OrginalUrl);
										}
									} catch (Throwable e) {
										Logger.debug(e);
									}
								}
							}
						}
					}

					// Returning false stops the client from following the redirect, so the key is
					// captured without loading the target.
					return false;
				}

				@Override
				public URI getLocationURI(HttpResponse response,
						HttpContext context) throws ProtocolException {
					return null;
				}

			};

			 try { 
				 returnUrl = prefs.getAf();
				 if (!TextUtils.isEmpty(returnUrl))
				 { this.resolveRedirect(returnUrl, redirectHandler); } 
			 } catch (Exception e) {
				 Logger.info(e); 
			 }
			 return redirectKey;
		}

		return null;
	}
		 
	 
	/**
	 * HttpURLConnection follows same-protocol redirects by default, and getURL() after
	 * getInputStream() gives the final address. An error status still returns that URL. Only a
	 * missing response code (-1) returns null.
	 */
	@BySDKLibInvoke
	public String getRedirectUrl(final String orginalUrl) {
		HttpURLConnection connection = null;
		InputStream is = null;
		if (!StringUtils.isEmpty(orginalUrl)) {
			try {
				connection = (HttpURLConnection) (new URL(orginalUrl))
						.openConnection();
				connection.setConnectTimeout(30000);
				try {
					is = connection.getInputStream();
				} catch (IOException e) {
					Logger.info(e);
					if (connection.getResponseCode() == -1) {
						return null;
					}
				}
				URL realUrl = connection.getURL();
				if (realUrl == null) {
					return null;
				}
				return realUrl.toString();
			} catch (Exception e) {
				Logger.debug(e);
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Logger.debug(e);
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * 根据指定的url进行post，不对数据进行gzip处理
	 */
	@BySDKLibInvoke
	public Object[] executeSimplePost(String url, String content) {
		// A plain post: no gzip on either side and no callback.
		return executePost(url, content, false, null);
	}

	
	/**
	 * 向指定url提交数据，asGzip为true时对请求和响应进行gzip处理
	 */
	public Object[] executePost(final String url, final String content,
			final boolean asGzip, final RequestCallback callback) {
		// Like sendRequestToUrl, but with no framing, encryption or failover. It uses the stored
		// cookie and the platform-charset bytes of content. With asGzip, empty content makes gzip
		// return null, which throws and ends as -1. Returns -2 for an empty URL or no client, and
		// -5 when cancelled.
		InputStream is = null;
		if (StringUtils.isEmpty(url)) {
			return new Object[] { -2, null };
		}

		Logger.debug("request =================>>");
		Logger.debug(content);
		Logger.debug("URL=" + url);
		Logger.debug("request <<=================");

		RetryHttpClient client = null;
		try {
			final HttpPost post = new HttpPost(url);
			try {
				if(url.startsWith("https://")){
					client = RetryHttpClient.createSslClient(context);
				} else {
					client = RetryHttpClient.createClient(context);
				}
			} catch (HttpClientException e1) {
				Logger.error("Can not get network info!");
				return new Object[] { -2, null };
			}

			Logger.debug("executePost proxyStr=" + client.getProxyAddress());

			final String sessionCookie = AppPrefs.getInstance(this.context).getSidOrDefault();
			post.addHeader("Cookie", sessionCookie);

			// 是否需要GZIP
			byte[] reqBody = asGzip ? gzip(content) : content.getBytes();
			if (reqBody != null) {
				post.setEntity(new ByteArrayEntity(reqBody));
			} else {
				throw new Exception("HttpPost body is null!");
			}

			if (callback != null) {
				callback.onPrepare(post);
			}

			HttpResponse response = client.executeRequest(post);

			StatusLine statusLine = response.getStatusLine();
			if (statusLine == null) {
				Logger.error("No statusCode!");
				return new Object[] { -1, null };
			}
			final int statusCode = statusLine.getStatusCode();
			Logger.info("SendMessage httpCode = " + statusCode + ", url = " + url);

			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return new Object[] { statusCode, null };
			}

			Logger.debug("ContentLength=" + entity.getContentLength());
			is = entity.getContent();
			if (is == null) {
				return new Object[] { statusCode, null };
			}

			final ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			final byte[] buffer = new byte[1024];
			while ((current = is.read(buffer)) != -1) {
				baf.append(buffer, 0, current);
			}
			final byte[] res = baf.toByteArray();

			Object[] ret = null;
			if (statusCode != 200) {
				Logger.warn("Real response data:\n" + new String(res) + "\n");
				Logger.debug("bab length " + baf.length());
			}

			long start = System.currentTimeMillis();
			// gunzipDecrypt clears baf, but res was already copied out, and buffer is only reused
			// as scratch.
			byte[] finalBab = asGzip ? gunzipDecrypt(res, buffer, baf) : res;

			String str = "";
			if (finalBab == null) {
				Logger.error("Decrypt error! from " + new String(res, "UTF-8"));
				return new Object[] { statusCode, null };
			}

			if (finalBab != null) {
				Logger.info("bab length " + res.length + ",unZip&decrypt bab length " + finalBab.length + ", costs " + (System.currentTimeMillis() - start));
				str = new String(finalBab, "UTF-8");
				if (StringUtils.isEmpty(str) && finalBab.length > 0) {
					Logger.error("New String failed ! Convert the bytes to chars!");
					str = String.valueOf(StringUtils.bytesToChars(finalBab));
				}
			}

			// 打印返回数据
			Logger.debug("response =================>> " + url);
			Logger.debug(str);
			Logger.debug("response <<================= " + url);
			ret = new Object[] { statusCode, str };

			return ret;
		} catch (Exception e) {
			if (callback != null && callback.isCancelled()) {
				Logger.info("Current http request canceled, url " + url, e);
				return new Object[] { -5, null };
			}
			Logger.debug(e);
			return new Object[] { -1, null };
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.debug(e);
				}
			}
			if (client != null && client.getConnectionManager() != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	public static int simpleGet(String postbackUrl) {
		// Sends a GET with a 10-second connect timeout and logs the body. A read failure still
		// falls through to getResponseCode. Returns -1 for an empty URL or any other exception.
		Logger.error("postback simpleget url " + postbackUrl);
		if (StringUtils.isEmpty(postbackUrl)) {
			return -1;
		}

		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;

		try {
			Integer result = -1;

			URL url = new URL(postbackUrl);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			try {
				inputStream = urlConnection.getInputStream();
				BufferedInputStream inputBuffer = new BufferedInputStream(
						inputStream);

				ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int count;
				while ((count = inputBuffer.read(buffer)) != -1) {
					outputBuffer.write(buffer, 0, count);
					outputBuffer.flush();
				}

				outputBuffer.close();
				Logger.error("postback simpleget response "
						+ outputBuffer.toString() + ", url " + postbackUrl);
			} catch (IOException e) {
				Logger.info(e);
			}
			result = urlConnection.getResponseCode();

			return result;
		} catch (Exception e) {
			Logger.debug(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.debug(e);
				}
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return -1;
	}

	/**
	 * Hooks that sendRequestToUrl, executePost and uploadFile call. onPrepare runs right before
	 * execution, and isCancelled is checked in the catch blocks to turn a failure into the
	 * cancelled result.
	 */
	public static interface RequestCallback {
		/**
		 * 当HttpRequest的前期工作完毕时（即将开始执行网络请求时）调用。
		 */
		public boolean onPrepare(HttpRequestBase request);

		/**
		 * 询问当前的连接请求是否取消
		 */
		public boolean isCancelled();
	}

	/**
	 * Cursor over alternate server URLs. An index of -1 means no alternate has been used yet.
	 */
	static class ServerList {
		List<String> urls;
		int index = -1;

		String next() {
			synchronized (LOCK) {
				// Example with two URLs: index -1 moves to 0 and returns urls[0], 0 moves to 1 and
				// returns urls[1]. At 1 the method returns SERVER_URL and the index stays put.
				if (urls == null || index >= urls.size() - 1) {
					return SERVER_URL;
				} else {
					index++;
					return urls.get(index);
				}
			}
		}

		void reset() {
			index = -1;
		}

		/**
		 * True with no list, with an empty list (where -1 >= -1), or once the last entry has been
		 * handed out.
		 */
		boolean isExhausted() {
			synchronized (LOCK) {
				return urls == null || index >= urls.size() - 1;
			}
		}
	}

	/**
	 * Network probes used only by reportStats. Each returns text for the report instead of
	 * throwing.
	 */
	static class Diagnostics {
		/**
		 * Runs the system ping with three packets, waits for it to exit, and keeps only the lines
		 * containing "packets". On any error it returns the stack trace text, so the report still
		 * carries a result.
		 */
		String ping(String url) {
			DataInputStream dis = null;
			try {
				Process process = Runtime.getRuntime().exec(
						new String[] { "ping", "-c", "3", url });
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
				Logger.debug(t);
				return Log.getStackTraceString(t);
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (Throwable t) {
						Logger.debug(t);
					}
				}
			}
		}

		/**
		 * Produces "httpcode:N" followed by each header whose name contains "Content-", one per
		 * line. Returns null without a client, and the stack trace text on failure.
		 */
		String getHeaderInfo(RetryHttpClient client, String url) {
			if (client == null) {
				return null;
			}
			int statusCode;
			try {
				HttpResponse response = client
						.executeRequest(new HttpGet(url));
				StatusLine statusLine = response.getStatusLine();
				statusCode = statusLine == null ? -1 : statusLine
						.getStatusCode();
				Header[] headers = response.getAllHeaders();

				StringBuilder builder = new StringBuilder();
				builder.append("httpcode:").append(statusCode);
				for (Header header : headers) {
					if (header == null || header.getName() == null) {
						continue;
					}
					if (header.getName().contains("Content-")) {
						builder.append('\n').append(header);
					}
				}
				return builder.toString();
			} catch (Throwable t) {
				Logger.debug(t);
				return Log.getStackTraceString(t);
			}
		}
	}
}
