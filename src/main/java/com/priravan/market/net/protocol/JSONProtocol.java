/*
 * Base class for every JSON request the market app sends and for parsing the JSON replies.
 * request() first tries a local cache file. A valid cached reply is used at once, and if it is
 * expired a background refresh runs. Otherwise requestInner() builds the request with
 * makeRequest(), posts it through HttpEngine, retries once after a relogin on 403 or 417, and then
 * hands the reply to parseResponse(). parseResponse() checks the key, syncs the server clock,
 * shows any TOAST, delegates to onParseResponse() and finally merges META_DATA entries into
 * BaseInfo objects bound by path. Failed sends can be saved to disk and resent later by
 * sendCachedRequest().
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.widget.Toast;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.GamePushManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.LabelOptionsManager;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.cache.JSONCacheFile;
import com.priravan.market.persist.db.TableFavorites;
import com.priravan.market.persist.db.TableFollowForums;
import com.priravan.market.persist.db.TableFollows;
import com.priravan.market.persist.db.TableMyGift;
import com.priravan.market.persist.db.TableTaskDownSoft;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getKey(), onMakeRequest() and onParseResponse(), and may override the
 * protected hooks (caching, cancelling, offline saving, versioning) to change how the shared
 * request flow behaves.
 */
public abstract class JSONProtocol {
	/**
	 * Negative codes are outcomes produced on the client and never come from the server, so they
	 * cannot collide with the HTTP-style codes below, which are compared with both the HTTP status
	 * and the CODE field of the reply.
	 */
	public static final int CODE_NONE = 0;
	public static final int CODE_HTTP_ERROR = -1;
	public static final int CODE_INTERNAL_ERROR = -2;
	public static final int CODE_JSON_ERROR = -3;
	public static final int CODE_KEY_UNMATCH = -4;
	public static final int CODE_PROTOCOL_CANCELED = -5;

	public static final int CODE_HTTP_OK = 200;
	public static final int CODE_NON_AUTHORITATIVE_INFORMATION = 203;
	public static final int CODE_NO_CONTENT = 204;
	public static final int CODE_NOT_MODIFIED = 304;
	public static final int CODE_HTTP_DENIED = 403;
	public static final int CODE_NOT_ACCEPTABLE = 406;
	public static final int CODE_NOT_FOUND = 404;
	public static final int CODE_UNAUTHORIZED = 401;

	public static final int CODE_APP_GONE = 410;
	public static final int CODE_EXPECTATION_FAILED = 417;

	/**
	 * Names of the top-level fields written into requests by makeRequest() or read from replies by
	 * parseResponse() and mergeMetadataInner().
	 */
	public static final String FIELD_KEY = "KEY";
	public static final String FIELD_JCODE = "JCODE";
	public static final String FIELD_PATH = "PATH";
	public static final String FIELD_EXTRA_INFO = "EXTRA_INFO";
	public static final String FIELD_EXTRA_BANNER_INFO = "EXTRA_BANNER_INFO";
	public static final String FIELD_COOPERATION = "COOPERATION";
	public static final String FIELD_PUSH_INFO = "PUSH_INFO";
	public static final String FIELD_POINTER_XY = "POINTER_XY";
	public static final String FIELD_META_DATA = "META_DATA";
	public static final String FIELD_DATA = "DATA";
	public static final String FIELD_CODE = "CODE";
	public static final String FIELD_VR = "VR";
	public static final String FIELD_EXPIRED_INTERVAL = "EXPIRED_INTERVAL";
	public static final String FIELD_TMS = "TMS";
	public static final String FIELD_CACHE_EXPIRED_RES = "CACHE_EXPIRED_RES";
	public static final String FIELD_AC = "AC";
	public static final String FIELD_OFFLINE_MODE = "OFFLINE_MODE";
	public static final String FIELD_OFFLINE_TIMESTAMP = "OFFLINE_TMS";
	public static final String FIELD_MORE_BANNER = "MORE_BANNER";

	public static final String FIELD_TOAST = "TOAST";
	public final static String SRC_POSITION = "SRC_POSITION";

	public static final String PWD = "BWE";
	public static final String USER = "PWF";

	public static final String PACKET_JLRTS = "JLRTS";
	public static final String PACKET_LAST_STEP_SIGN = "LRTS";
	public static final String PACKET_NEW_STEP_SIGN = "NRTS";
	public static final String PACKET_TASK_TYPE = "TSUYASN";
	public static final String PACKET_TASK_REWARD_TYPE = "TSURWDS";
	public static final String PACKET_ID = "TSURPDS";
	public static final String PACKET_PAGE_ID = "PSURTWDS";
	public static final String PACKET_TASK_ID = "TSUDYAS";

	public static final String NULL = "null";

	/**
	 * Requests saved after a failed send are stored under names starting with this prefix plus the
	 * key and '_', which is how sendCachedRequest() finds them again.
	 */
	public static final String REQUEST_CACHE_FILE_PREFIX = "RCFP_";

	protected Context mContext;
	protected int mCode;

	/**
	 * One-shot value: the next request whose key is not "LOGIN_NEW" sends it as GIUID and then
	 * sets it to "", so it goes out only once.
	 */
	public static volatile String sGiuid;
	public static final String NATIVE_LOADED = "NATIVE_LOADED";

	/**
	 * Device clock minus server clock, in milliseconds. It is shared by all instances and
	 * persisted in DataPref so that initCurrentServerTMS() can restore it.
	 */
	private static volatile long sDeltaServerTMS;

	/**
	 * Server-side time of the last parse, taken from currentServerTMS(); writeCache() stores it
	 * with the cache entry.
	 */
	private long mTimestamp; // 当前协议的返回时间
	/**
	 * Cache lifetime in milliseconds, taken from the reply's EXPIRED_INTERVAL field, which is
	 * given in seconds.
	 */
	private long mExpireInterval;
	private String mPushInfo;// push 信息

	/**
	 * Volatile because cancel() may be called from another thread while requestInner() checks it
	 * between steps.
	 */
	private volatile boolean mCanceled;

	private HttpRequestBase mHttpRequest;
	/**
	 * Passed to HttpEngine only when isCancelable() is true. prepareHttpRequest is synchronized,
	 * so storing the request and aborting it on cancel do not interleave; once cancelled, any
	 * request it is given is aborted and mHttpRequest is cleared to null.
	 */
	private HttpEngine.OperationCallback mHttpOptCallback = new HttpEngine.OperationCallback() {
		@Override
		public synchronized boolean prepareHttpRequest(HttpRequestBase request) {
			if (mCanceled && request != null) {
				request.abort();

				request = null;
			}

			mHttpRequest = request;
			return mCanceled;
		}

		@Override
		public boolean shouldCancel() {
			return mCanceled;
		}
	};
	/**
	 * Notified only on the stale-cache path of request(): once before the background refresh
	 * starts and once after it finishes.
	 */
	private OnCacheRefreshListener mOnCacheRefreshListener;

	/**
	 * Session the request was issued under; isFetchedNewSession() compares it with the current
	 * cookie to tell whether another call has already logged in again.
	 */
	private volatile String mRequestSessionId;
	protected Object[] mInput;
	protected Object[] mOutput;
	public String mUniqueKey;
	protected AtomicInteger mNextStartIndex = new AtomicInteger();
	private boolean mIsCacheExpired;

	/**
	 * Storage for one cached reply. save() records the server timestamp and expiry interval so
	 * that isExpired() can later judge staleness.
	 */
	public interface CacheFile {
		boolean exists();

		boolean delete();

		String load();

		boolean save(long timestamp, long expiredInterval, String response);

		boolean isExpired();
	}

	public interface OnCacheRefreshListener {
		void onCacheExpired();

		void onCacheRefreshed(int result, Object... output);
	}

	public abstract String getKey();

	public long getExpireInterval() {
		return mExpireInterval;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public String getPushInfo() {
		return mPushInfo;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public Object[] getOutputParams() {
		return mOutput;
	}

	public String getUniqueKey() {
		return mUniqueKey;
	}

	/**
	 * True only when a cookie is stored and it differs from the session this request recorded.
	 * reLogin() uses this to skip logging in when another request has already obtained a new
	 * session.
	 */
	public boolean isFetchedNewSession() {
		String curSessionId = DataPref.getInstance(mContext).getCookie();
		LogUtils.i("isFetchedNewSession curSessionId set " + (null != curSessionId) + ", requestedSessionId set "
				+ (null != mRequestSessionId));

		return null != curSessionId && !curSessionId.equals(mRequestSessionId);
	}

	public AtomicInteger getNextStartIndex() {
		return mNextStartIndex;
	}

	public boolean isCacheExpired() {
		return mIsCacheExpired;
	}

	public void setOnCacheRefreshListener(OnCacheRefreshListener listener) {
		mOnCacheRefreshListener = listener;
	}

	public void setRequestSessionId(String requestSessionId) {
		mRequestSessionId = requestSessionId;
	}

	private String mPath;// 路径监测路径
	private Object mExtra;// 转载协议的额外参数

	public JSONProtocol(Context context) {
		this(context, null);
	}

	/**
	 * push is kept as mPushInfo and is sent as PUSH_INFO with every request this instance builds.
	 */
	public JSONProtocol(Context context, String push) {
		mCode = CODE_NONE;
		mContext = context;
		mPushInfo = push;
		mCanceled = false;
	}

	public void setCacheExpired(boolean expired) {
		mIsCacheExpired = expired;
	}

	public void setUniqueKey(String key) {
		mUniqueKey = key;
	}

	public int getResultCode() {
		return mCode;
	}

	public JSONProtocol setInput(Object... input) {
		mInput = input;
		return this;
	}

	public JSONProtocol setOutput(Object... output) {
		mOutput = output;
		return this;
	}

	/**
	 * Same as request(true): the cache is consulted when the subclass enables it.
	 */
	public int request() {
		return request(true);
	}

	/**
	 * Returns the result code and also stores it in mCode. With caching on and a cache file
	 * present, a valid cached reply is returned without any network call. Exceptions are an
	 * expired entry on a protocol that asks for a direct request, and an invalid cached reply,
	 * which is deleted; both fall through to a normal network request.
	 */
	public int request(final boolean useCache) {
		if (useCache && isCacheEnabled()) {
			CacheFile cache = getCacheFile(mInput);
			if (cache.exists()) {
				String response = cache.load();

				mIsCacheExpired = cache.isExpired();
				// When true, the stale content is not parsed at all and the code falls straight
				// through to a fresh network request below.
				boolean direct = mIsCacheExpired && directReqWhenExpired();

				// 强制刷新
				if (direct) {
					LogUtils.i("Protocol " + getKey() + " expired!  direct request new data!");
				} else {
					// Cached text is parsed as if it came with HTTP 200, so onParseResponse fills
					// mOutput from the cache exactly as it would from the network.
					final int code = parseResponse(CODE_HTTP_OK, response);
					if (isResponseValid(code, response, mOutput)) {
						// Stale but usable: the caller gets the cached result now, while a refresh
						// runs in the background, handed to the executor with a delay argument of
						// 250.
						if (mIsCacheExpired) {
							final CacheFile cache2 = cache;

							UnimportantTaskExecutor.execute(new Runnable() {

								@Override
								public void run() {
									notifyCacheExpired();

									// Passing cacheExpired=true makes parseResponse tag the reply
									// with CACHE_EXPIRED_RES and allows the TOAST to be shown,
									// which is suppressed while replaying a cache.
									mCode = requestInner(loginWhenNeeded(), true);
								}
							}, new AsyncCallback() {

								@Override
								public void onDoneInBackground() {
									// A 204 from the refresh means the server has no content any
									// more, so the stale file is removed and will not be served
									// again.
									if (mCode == CODE_NO_CONTENT && isCacheEnabled()) {
										cache2.delete();
									}

									// Runs after the refresh, so listeners receive the fresh mCode
									// and whatever the refresh parsed into the shared mOutput
									// array.
									notifyCacheRefreshed(mCode, mOutput);
								}
							}, 250);

							// Assigned after scheduling; the background refresh may overwrite
							// mCode later with the network result.
							mCode = code;
						} else {
							// Fresh cache hit: when the subclass asks for it, the same request
							// body is sent in the background through NotiUseCacheProtocol, with
							// the same path and push info, so the server can learn that cached
							// data was used.
							if (notifyUseCache()) {
								UnimportantTaskExecutor.execute(new Runnable() {

									@Override
									public void run() {
										final NotiUseCacheProtocol protocol = new NotiUseCacheProtocol(mContext,
												mPushInfo);
										protocol.setPath(getPath());
										protocol.setInput(makeRequest()).request();
									}
								});
							}
							LogUtils.e("=====");

							mCode = code;
						}

						return code;

					}

					// An invalid cached reply is removed so later calls do not keep parsing it;
					// execution then goes on to the network request.
					cache.delete();
				}
			}
		}

		mCode = requestInner(loginWhenNeeded());

		return mCode;
	}

	protected int requestInner(boolean loginNeeded) {
		return requestInner(loginNeeded, false);
	}

	/**
	 * cacheExpired marks this call as a background refresh of stale cache. It is passed to
	 * parseResponse so that TOAST handling and the CACHE_EXPIRED_RES tag apply.
	 */
	protected int requestInner(boolean loginNeeded, boolean cacheExpired) {

		SettingsManager.getInstance(mContext).checkShowIcon();

		// Stays CODE_INTERNAL_ERROR when makeRequest() returns null, that is, when building the
		// JSON failed.
		int ret = CODE_INTERNAL_ERROR;
		// json
		JSONObject jsonReq = makeRequest();
		// http execute
		if (jsonReq != null) {
			if (mCanceled) {
				ret = CODE_PROTOCOL_CANCELED;
			} else {
				String path = getPath();
				if (!StringUtils.isEmpty(path)) {
					PathAnalysis.outputCurPath(path, jsonReq.toString());
				}
				// execute() returns a pair: element 0 is the status as an Integer and element 1 is
				// the body as a String. A wrong type in either slot ends the call with
				// CODE_HTTP_ERROR.
				Object[] resp = execute(jsonReq.toString());
				int statusCode = CODE_PROTOCOL_CANCELED;
				try {
					statusCode = (Integer) resp[0];
				} catch (ClassCastException e) {
					LogUtils.e("Invalid statusCode " + resp[0]);
					return CODE_HTTP_ERROR;
				} catch (NumberFormatException e) {
					LogUtils.e("Invalid statusCode " + resp[0]);
					return CODE_HTTP_ERROR;
				}

				if (mCanceled || CODE_PROTOCOL_CANCELED == statusCode) {
					ret = CODE_PROTOCOL_CANCELED;
				} else {
					String respContent = null;
					try {
						respContent = (String) resp[1];
					} catch (ClassCastException e) {
						LogUtils.e("Invalid response " + resp[1]);
						return CODE_HTTP_ERROR;
					}

					// 403 or 417 is treated as an expired login: reLogin() runs and the request is
					// repeated with loginNeeded=false, so one call never relogins more than once.
					if ((statusCode == CODE_HTTP_DENIED || (statusCode == CODE_EXPECTATION_FAILED)) && loginNeeded) {
						reLogin(mContext, this);
						return requestInner(false);
					} else {
						// With offline saving on, any status other than 200 stores the request,
						// tagged with OFFLINE_MODE=1 and the local send time, for
						// sendCachedRequest() to replay later. req is the same object as jsonReq,
						// so the tags are added to the request that was just built.
						if (cacheRequestOnFailed() && statusCode != CODE_HTTP_OK) {
							CacheFile cache = new JSONCacheFile(mContext, getRequestCacheFileNamePrefix()
									+ getRequestCacheFileNameSuffix());

							JSONObject req = jsonReq;
							try {
								req.put(FIELD_OFFLINE_MODE, 1);
								req.put(FIELD_OFFLINE_TIMESTAMP, System.currentTimeMillis());
							} catch (JSONException e) {
								LogUtils.e(e);
							}

							cache.save(0, 0, req.toString());

							LogUtils.i("send protocol failed, cache to local. key = " + req.optString(FIELD_KEY, ""));
							// Auth failures end here with their status; other failed statuses
							// continue to be parsed below like any reply.
							if (statusCode == CODE_HTTP_DENIED || (statusCode == CODE_EXPECTATION_FAILED)) {
								return statusCode;
							}
						} else if (statusCode == CODE_HTTP_DENIED || (statusCode == CODE_EXPECTATION_FAILED)) {
							return statusCode;
						}

						// In this mode the body is parsed into a JSONObject once and the cache is
						// written from that object, so any fields the parse adds, such as
						// CACHE_EXPIRED_RES, end up in the cached copy.
						if (isSameResponseRef()) {
							JSONObject jsonResp = null;
							ret = CODE_JSON_ERROR;
							if (respContent != null) {
								try {
									jsonResp = new JSONObject(respContent);
									ret = parseResponse(statusCode, jsonResp, cacheExpired);
								} catch (JSONException e) {
									LogUtils.e(e);
								} catch (NumberFormatException e) {
									LogUtils.e(e);
								} catch (NullPointerException e) {
									LogUtils.e(e);
								} catch (java.lang.ArithmeticException e) {
									LogUtils.e(e);
								}
							}
							// With no body, ret stays CODE_JSON_ERROR, and the default
							// isResponseValid() then rejects the "" string, so nothing is cached.
							writeCache(ret, null != jsonResp ? jsonResp.toString() : "");
						} else {
							ret = parseResponse(statusCode, respContent, cacheExpired);
							writeCache(ret, respContent);
						}
					}

				}
			}
		}

		return ret;
	}

	/**
	 * Saves only replies that pass isResponseValid(). Quoted "AC" and "TMS" are renamed to
	 * CACHED_* before saving, so re-parsing the cached copy later cannot reset the cookies or the
	 * server-clock delta. The replacement is plain text and affects every quoted occurrence,
	 * whether key or value.
	 */
	protected void writeCache(int result, String response) {
		if (isCacheWriteEnabled() && isResponseValid(result, response, mOutput)) {
			CacheFile cache = getCacheFile(mInput);

			if (null != response) {
				response = response.replace("\"" + JSONProtocol.FIELD_AC + "\"", "\"CACHED_AC\"");
				response = response.replace("\"" + JSONProtocol.FIELD_TMS + "\"", "\"CACHED_TMS\"");
			}

			// Uses the timestamp and expiry from the most recent parseResponse(), so the parse
			// must come before this write.
			cache.save(mTimestamp, mExpireInterval, response);
		}
	}

	/**
	 * Replays requests saved by the offline path for one key. It is synchronized on the class, so
	 * two replays cannot run at the same time. A file is deleted only after a 200, so other
	 * outcomes leave it to be tried again on a later call.
	 */
	public synchronized static void sendCachedRequest(final Context context, final String key) {
		File dir = new File(StorageUtils.getCacheDirectory(context));
		if (!dir.exists()) {
			return;
		}

		final String prefix = REQUEST_CACHE_FILE_PREFIX + key;
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return null != filename && filename.startsWith(prefix);
			}
		};

		File[] files = dir.listFiles(filter);
		if (null != files && files.length > 0) {
			// The anonymous protocol only supplies getKey() to HttpEngine and to reLogin(); its
			// onMakeRequest is never called because the stored body is posted as is.
			JSONProtocol protocol = new JSONProtocol(context) {
				@Override
				public String getKey() {
					return key;
				}

				@Override
				protected JSONObject onMakeRequest(JSONObject baseReq, Object[] input) throws JSONException {
					return null;
				}

				@Override
				protected int onParseResponse(int result, JSONObject response, Object[] output) throws JSONException {
					return 0;
				}
			};

			for (File file : files) {
				// 删除太大的文件
				if (file.length() > 10 * 1024 * 1024) {
					file.delete();
					continue;
				}

				JSONObject jsonReq = loadRequest(file);
				if (null != jsonReq) {
					// retryCount 2 allows up to two relogins, so at most three posts per file.
					int code = sendRequestInner(context, protocol, jsonReq.toString(), 2);
					LogUtils.i("resend request code " + code);

					if (CODE_HTTP_OK == code) {
						file.delete();
					}
				}
			}
		}
	}

	/** 加载缓存 */
	private static JSONObject loadRequest(File file) {
		StringBuilder sb = new StringBuilder();

		FileReader fileReader = null;
		BufferedReader br = null;
		try {
			fileReader = new FileReader(file);
			br = new BufferedReader(fileReader);

			br.readLine();
			br.readLine();

			char buf[] = new char[1024];
			int size;
			while (-1 != (size = br.read(buf))) {
				sb.append(buf, 0, size);
			}

			return new JSONObject(sb.toString());
		} catch (FileNotFoundException e) {
			LogUtils.e(e);
		} catch (NumberFormatException e) {
			LogUtils.e(e);

			file.delete();
		} catch (Throwable e) {
			LogUtils.e(e);

			file.delete();
		} finally {
			try {
				if (null != br) {
					br.close();
				}

				if (null != fileReader) {
					fileReader.close();
				}
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}

		return null;
	}

	/**
	 * Posts the already-built body and returns the HTTP status. On 403 or 417 it logs in again and
	 * calls itself with retryCount - 1, stopping when retryCount reaches 0.
	 */
	private static int sendRequestInner(Context context, JSONProtocol protocol, String jsonReq, int retryCount) {
		JSONProtocol temp = protocol;

		HttpEngine engine = HttpEngine.getInstance(context);
		Object[] resp = engine.executePost(temp, jsonReq, null);

		int statusCode = CODE_PROTOCOL_CANCELED;
		try {
			statusCode = (Integer) resp[0];
		} catch (ClassCastException e) {
			LogUtils.e("Invalid statusCode " + resp[0]);
			return CODE_HTTP_ERROR;
		} catch (NumberFormatException e) {
			LogUtils.e("Invalid statusCode " + resp[0]);
			return CODE_HTTP_ERROR;
		}

		if (retryCount > 0 && (statusCode == CODE_HTTP_DENIED || (statusCode == CODE_EXPECTATION_FAILED))) {
			reLogin(context, temp);

			return sendRequestInner(context, protocol, jsonReq, retryCount - 1);
		}

		return statusCode;
	}

	/**
	 * Parses an external reply string as an HTTP 200 reply, through the same path the cache uses.
	 */
	public int parse(String response) {
		// json
		return parseResponse(CODE_HTTP_OK, response);
	}

	protected boolean isCacheWriteEnabled() {
		return isCacheEnabled();
	}

	protected boolean isSameResponseRef() {
		return false;
	}

	protected boolean isCancelable() {
		return false;
	}

	protected boolean cacheRequestOnFailed() {
		return false;
	}

	protected boolean directReqWhenExpired() {
		return false;
	}

	protected CacheFile getCacheFile(Object... input) {
		return new JSONCacheFile(mContext, getCacheFileName(input));
	}

	/**
	 * The default name ignores input, so all calls of one protocol share a single file, e.g. key
	 * "X" with version 1 gives "X_v1". Subclasses that cache per input must override this.
	 */
	protected String getCacheFileName(Object... input) {
		return (getKey() + "_v" + getVersion());
	}

	protected int getVersion() {
		return 1;
	}

	protected String getPath() {
		return (null != mPath ? mPath : "");
	}

	public void setPath(String path) {
		mPath = path;
	}

	protected String getExtra() {
		return (null == mExtra ? null : mExtra.toString());
	}

	public void setExtra(Object extra) {
		mExtra = extra;
	}

	protected boolean isCacheEnabled() {
		return false;
	}

	public boolean loginWhenNeeded() {
		return true;
	}

	/**
	 * Default rule: only a 200 result counts as valid, both for serving the cache in request() and
	 * for writing it in writeCache().
	 */
	protected boolean isResponseValid(int result, String response, Object... output) {
		return result == CODE_HTTP_OK;
	}

	public boolean reqMoreBanner() {
		return false;
	}

	public boolean encryptEnabled() {
		return true;
	}

	protected boolean notifyUseCache() {
		return false;
	}

	protected abstract JSONObject onMakeRequest(JSONObject baseReq, Object[] input) throws JSONException;

	protected abstract int onParseResponse(int result, JSONObject response, Object[] output) throws JSONException;

	/**
	 * Builds the common fields first (KEY, VR, PATH, COOPERATION, EXTRA_BANNER_INFO, POINTER_XY,
	 * PUSH_INFO) and then lets onMakeRequest add to or replace the object. EXTRA_INFO, MORE_BANNER
	 * and GIUID are added after it. Any of the caught exceptions yields null, which makes
	 * requestInner return CODE_INTERNAL_ERROR.
	 */
	protected JSONObject makeRequest() {
		if (mInput == null) {
			LogUtils.w(getKey() + " input is null! Is it normal?");
		}

		JSONObject jsonReq;
		try {
			jsonReq = new JSONObject();

			jsonReq.put(FIELD_KEY, getKey());
			jsonReq.put(FIELD_VR, getVersion());
			jsonReq.put(FIELD_PATH, getPath());

			// Failures reading the activity's cooperation or banner info are ignored, so the
			// request is still sent without those fields.
			try {
				if (mContext instanceof MarketBaseActivity) {
					// 转载号拼接
					if (((MarketBaseActivity) mContext).getCooperation() != null) {
						jsonReq.put(FIELD_COOPERATION, ((MarketBaseActivity) mContext).getCooperation());
					}
					if (((MarketBaseActivity) mContext).getExtraBannerInfo() != null) {
						jsonReq.put(FIELD_EXTRA_BANNER_INFO, ((MarketBaseActivity) mContext).getExtraBannerInfo());
					}
				}
			} catch (Exception e1) {
			}
			// 添加用户行为分析接口
			int gestureX1 = MarketBaseActivity.pointerX1;
			int gestureX2 = MarketBaseActivity.pointerX2;
			int gestureY1 = MarketBaseActivity.pointerY1;
			int gestureY2 = MarketBaseActivity.pointerY2;
			// -1 marks an unset coordinate; the gesture is sent only when all four are set, as
			// "x1,y1,x2,y2", e.g. "10,20,300,400".
			if (gestureX1 != -1 && gestureX2 != -1 && gestureY1 != -1 && gestureY2 != -1) {
				String gesturePointerXY = gestureX1 + "," + gestureY1 + "," + gestureX2 + "," + gestureY2;
				jsonReq.put(FIELD_POINTER_XY, gesturePointerXY);
			}
			if (null != mPushInfo) {
				jsonReq.put(FIELD_PUSH_INFO, mPushInfo);
				LogUtils.d("[push info] " + mPushInfo + ", key " + getKey());
			}

			jsonReq = onMakeRequest(jsonReq, mInput);
			// Put after onMakeRequest so subclasses cannot drop it. With a null extra,
			// JSONObject.put removes the key instead of storing null.
			jsonReq.put(FIELD_EXTRA_INFO, getExtra());

			if (reqMoreBanner()) {
				jsonReq.put(FIELD_MORE_BANNER, 1);
			}

			if (!"LOGIN_NEW".equals(getKey())) {
				String giuid = JSONProtocol.sGiuid;
				if (!StringUtils.isEmpty(giuid)) {
					jsonReq.put("GIUID", giuid);
					JSONProtocol.sGiuid = "";
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			jsonReq = null;
		} catch (ClassCastException e) {
			LogUtils.e(e);
			jsonReq = null;
		} catch (NumberFormatException e) {
			LogUtils.e(e);
			jsonReq = null;
		} catch (ArrayIndexOutOfBoundsException e) {
			LogUtils.e(e);
			jsonReq = null;
		} catch (NullPointerException e) {
			LogUtils.e(e);
			jsonReq = null;
		}

		return jsonReq;
	}

	protected int parseResponse(int statusCode, String response) {
		return parseResponse(statusCode, response, false);
	}

	/**
	 * A null body or text that is not valid JSON gives CODE_JSON_ERROR without calling
	 * onParseResponse.
	 */
	protected int parseResponse(int statusCode, String response, boolean cacheExpired) {
		int result = CODE_JSON_ERROR;

		if (response == null) {
			return result;
		}
		// json
		JSONObject jsonResp;
		try {
			jsonResp = new JSONObject(response);
			result = parseResponse(statusCode, jsonResp, cacheExpired);
		} catch (JSONException e) {
			LogUtils.e(e);
		} catch (NumberFormatException e) {
			LogUtils.e(e);
		} catch (NullPointerException e) {
			LogUtils.e(e);
		} catch (java.lang.ArithmeticException e) {
			LogUtils.e(e);
		}

		return result;
	}

	/**
	 * Returns CODE_KEY_UNMATCH when the reply's KEY differs from getKey(), and CODE_JSON_ERROR
	 * when CODE is missing. 404 and 410 are returned before onParseResponse runs. Otherwise it
	 * returns what onParseResponse returns, or CODE_JSON_ERROR / CODE_INTERNAL_ERROR if that
	 * throws.
	 */
	protected int parseResponse(int statusCode, JSONObject jsonResp, boolean cacheExpired) {
		int result = CODE_JSON_ERROR;

		int code;
		try {
			// check key
			final String protocolKey = jsonResp.optString(FIELD_KEY);
			if (!getKey().equals(protocolKey)) {
				LogUtils.e("Request " + getKey() + ", but response " + protocolKey);
				return CODE_KEY_UNMATCH;
			}

			long serverTMS = jsonResp.optLong(FIELD_TMS, 0);
			if (serverTMS > 0) {
				// TMS is in seconds. For example, with a device time of 1,700,000,005,000 ms and
				// TMS 1,700,000,000, the delta is 5,000 ms, and currentServerTMS() subtracts it
				// again.
				sDeltaServerTMS = System.currentTimeMillis() - serverTMS * 1000;
				DataPref.getInstance(mContext).setDeltaServerTMS(sDeltaServerTMS);
			}

			code = jsonResp.getInt(FIELD_CODE);
			// EXPIRED_INTERVAL is in seconds, e.g. 600 becomes 600,000 ms; a missing field gives
			// 0.
			mExpireInterval = jsonResp.optLong(FIELD_EXPIRED_INTERVAL) * 1000;
			mTimestamp = currentServerTMS();
			if (cacheExpired) {
				LogUtils.i("Put request for expired flag.");
				jsonResp.put(FIELD_CACHE_EXPIRED_RES, true);
			}

			String ac = jsonResp.optString(FIELD_AC, null);

			if (null != ac) {
				DataPref dataPref = DataPref.getInstance(mContext);

				dataPref.setAZCookies(ac);
			}

			// The TOAST is shown only for live data: a background refresh, a protocol without
			// caching, or one whose cache file does not exist yet. Parsing a cached reply never
			// repeats the toast.
			if (cacheExpired || !isCacheEnabled() || (isCacheEnabled() && !getCacheFile(mInput).exists())) {
				JSONArray task = jsonResp.optJSONArray(FIELD_TOAST);
				// TOAST is [type, text]; one type goes to the task center animation and every
				// other type becomes a short toast.
				if (null != task && task.length() > 1) {
					if (task.optInt(0) == TaskCenterManager.ToastBean.TYPE_TOAST_ACITIVY_MONEY_TASK) {
						TaskCenterManager.getInstance(mContext).showTaskFinishedAmin(task.optString(1),
								TaskCenterManager.ToastBean.TYPE_TOAST_ACITIVY_MONEY_TASK);

					} else {
						MarketApplication.getApplication().showToastSafe(task.optString(1), Toast.LENGTH_SHORT);
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e);
			return CODE_JSON_ERROR;
		} catch (NumberFormatException e) {
			LogUtils.e(e);
			return CODE_JSON_ERROR;
		} catch (NullPointerException e) {
			LogUtils.e(e);
			return CODE_JSON_ERROR;
		} catch (java.lang.ArithmeticException e) {
			LogUtils.e(e);
			return CODE_JSON_ERROR;
		}

		switch (code) {
		case CODE_NOT_FOUND:
		case CODE_APP_GONE:
			return code;
		// 204 and 304 carry no body to use: the page's stored label hash and JSON are cleared
		// (except for the two banner/top protocols), and onParseResponse receives a null response.
		case CODE_NO_CONTENT: // 204
		case CODE_NOT_MODIFIED: // 304
			if (!(this instanceof HotAppBannersProtocol) && !(this instanceof HotTopProtocol)) {
				// A unique key set by the caller wins; otherwise one is derived from the key and
				// the inputs.
				String unKey = mUniqueKey == null ? generateUniqueKey(this) : mUniqueKey;
				LabelOptionsManager.getInstance(mContext).putHashByPage(unKey, "");
				LabelOptionsManager.getInstance(mContext).putJsonByPage(unKey, "");
			}

			jsonResp = null;
			break;
		default:
			if (null == mOutput) {
				LogUtils.w(getKey() + " output is null! Is it normal?");
			}
			break;
		}

		try {
			result = onParseResponse(code, jsonResp, mOutput);
			// Runs after onParseResponse so that subclasses can bind their BaseInfo lists by path
			// first; ad send-back data from META_DATA is then applied to those objects.
			mergeMetadata(mInnerBindedDataListMap, mInnerBindedDataMap, jsonResp);
		} catch (JSONException e) {
			LogUtils.e(e);
		} catch (ClassCastException e) {
			LogUtils.e(e);
			result = CODE_INTERNAL_ERROR;
		} catch (NumberFormatException e) {
			LogUtils.e(e);
		} catch (java.lang.ArrayIndexOutOfBoundsException e) {
			LogUtils.e(e);
		} catch (NullPointerException e) {
			LogUtils.e(e);
		}

		return result;
	}

	/**
	 * Returns 200 without a network call when another request has already renewed the session.
	 * Otherwise it logs in with the stored user name and SID; if that fails with a positive
	 * non-200 status while a user name is stored, all user data is cleared and an anonymous login
	 * (null, null) is tried.
	 */
	public static int reLogin(Context context, JSONProtocol relatedRequest) {
		if (null != relatedRequest && relatedRequest.isFetchedNewSession()) {
			LogUtils.e("session changed unrequire relogin! " + relatedRequest.getKey());

			return 200;
		}

		DataPref dataPref = DataPref.getInstance(context);
		String userName = dataPref.getUserName();
		String pwd = dataPref.getSID();

		int status = new LoginProtocol(context, relatedRequest).setInput(userName, pwd).request();
		if (status > 0 && status != JSONProtocol.CODE_HTTP_OK && !DataPref.getInstance(context).userNameIsEmpty()) {
			clearUserInfo(context);

			status = new LoginProtocol(context, relatedRequest).setInput(null, null).request();
		}

		return status;
	}

	/**
	 * Resets every per-user store (preferences, global data, recent games, favourites, follows,
	 * gifts, task downloads, settings flags) so that the next anonymous session starts empty.
	 */
	private static void clearUserInfo(Context context) {
		LogUtils.e("----------------clearUserInfo----------------");
		TaskCenterManager.getInstance(context).setTaskInfo(null);
		TaskCenterManager.getInstance(context).setLoginCotinued(false);

		DataPref dataPref = DataPref.getInstance(context);
		dataPref.clearUserData();
		dataPref.setUserMsgNew(false);
		GlobalData.getInstance().clearUserDataWhenLogout();

		// 清除InviteInfo
		dataPref.setInviteInstallInfoTimestamp(0);

		RecentGameManage recentGameManage = RecentGameManage.getInstance(context);
		recentGameManage.removeAllDelRecentGame(false);
		recentGameManage.setChangeGameCnt(false);
		recentGameManage.updateAllUserName();

		new JSONCacheFile(context, "GET_DATA_CNT").delete();

		dataPref.setRecentGames(0);
		dataPref.setGifts(0);

		GamePushManager.getInstance(context).stopIfNeeded();
		TaskCenterManager.getInstance(context).stop();
		TableFavorites.getInstance(context).remove(null);
		TableFollows.getInstance(context).removeAll();
		TableFollowForums.getInstance(context).removeAll();

		// 清除已关注的timestamp
		LogUtils.e("----------setting before:-------------");
		LogUtils.e("----------mDataPref.getFollowReqTimestamp():" + DataPref.getInstance(context).getFollowReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():" + DataPref.getInstance(context).getLoginBackFollowTimestamp());
		dataPref.setFollowReqTimestamp(0);
		LogUtils.e("----------setting after:-------------");
		LogUtils.e("----------mDataPref.getFollowReqTimestamp():" + DataPref.getInstance(context).getFollowReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():" + DataPref.getInstance(context).getLoginBackFollowTimestamp());

		TableMyGift.getInstance(context).removeAll();
		TableTaskDownSoft.getInstance(context).removeAll();
		dataPref.setWellChosenLastTime(0);

		TaskCenterManager.getInstance(context).setTaskInfo(null);
		AppManager.getInstance(context).clearFavoritesCacheInner();
		SettingsManager.getInstance(context).setFavorites(false);
		SettingsManager.getInstance(context).setFollows(false);
		SettingsManager.getInstance(context).setCloudPush(false);
	}

	/**
	 * Restores the persisted clock delta, so currentServerTMS() is corrected even before the first
	 * reply of this run.
	 */
	public static void initCurrentServerTMS(Context context) {
		DataPref dataPref = DataPref.getInstance(context);

		sDeltaServerTMS = dataPref.getDeltaServerTMS();
	}

	/**
	 * Server-side time in milliseconds: local time minus the stored delta.
	 */
	public static long currentServerTMS() {
		return (System.currentTimeMillis() - sDeltaServerTMS);
	}

	@Deprecated
	protected int getAdaptiveState() {
		return 0;
	}

	protected String getRequestCacheFileNameSuffix() {
		return "";
	}

	/**
	 * The trailing '_' separates the key from the optional suffix, e.g. key "K" and suffix "3"
	 * give "RCFP_K_3".
	 */
	private String getRequestCacheFileNamePrefix() {
		return REQUEST_CACHE_FILE_PREFIX + getKey() + '_';
	}

	/**
	 * The cancel callback is passed only when isCancelable() is true; otherwise cancel() just sets
	 * the flag, which requestInner checks before and after the post.
	 */
	protected Object[] execute(String jsonReq) {
		return HttpEngine.getInstance(mContext).executePost(
				MarketApplication.getApplication().getProtocolRequestUrl(getKey()), this, jsonReq,
				isCancelable() ? mHttpOptCallback : null);
	}

	protected void notifyCacheExpired() {
		if (null != mOnCacheRefreshListener) {
			mOnCacheRefreshListener.onCacheExpired();
		}
	}

	protected void notifyCacheRefreshed(int code, Object[] output) {
		if (null != mOnCacheRefreshListener) {
			mOnCacheRefreshListener.onCacheRefreshed(code, output);
		}
	}

	/**
	 * If a request is already in flight, it is routed through the callback so that the abort
	 * happens under the callback's lock.
	 */
	public void cancel() {
		mCanceled = true;

		if (null != mHttpRequest) {
			mHttpOptCallback.prepareHttpRequest(mHttpRequest);
		}
	}

	/**
	 * Treats 200, 203, 204, 304, 401, 406 and the cancel code as non-errors; for example 404 and
	 * CODE_HTTP_ERROR return true.
	 */
	public static boolean isServerError(int errCode) {
		return !((errCode == CODE_HTTP_OK) || (errCode == CODE_NOT_MODIFIED)
				|| (errCode == CODE_NO_CONTENT) || (errCode == CODE_NON_AUTHORITATIVE_INFORMATION)
				|| (errCode == CODE_UNAUTHORIZED) || (errCode == CODE_NOT_ACCEPTABLE) || (errCode == CODE_PROTOCOL_CANCELED));
	}

	/**
	 * Joins the key with every non-null input, e.g. key "K" and inputs [3, null, "a"] give
	 * "K_3_a".
	 */
	public static String generateUniqueKey(JSONProtocol protocol) {
		Object[] inputs = protocol.mInput;
		StringBuilder strBuilder = new StringBuilder();
		if (inputs != null && inputs.length > 0) {
			for (Object obj : inputs) {
				if (null != obj) {
					strBuilder.append("_" + obj.toString());
				}
			}
		}
		return protocol.getKey() + strBuilder.toString();
	}

	/**
	 * Per-instance bindings from a ':'-joined path to the list or single BaseInfo that META_DATA
	 * entries should update.
	 */
	private HashMap<String, List<? extends BaseInfo>> mInnerBindedDataListMap = new HashMap<String, List<? extends BaseInfo>>();
	private HashMap<String, BaseInfo> mInnerBindedDataMap = new HashMap<String, BaseInfo>();
	/**
	 * Static bindings grouped by protocol key, for data that outlives one instance; they are read
	 * by mergeMetadata(String, JSONObject).
	 */
	private static HashMap<String, HashMap<String, List<? extends BaseInfo>>> sBindedProtocolDataListMap = new HashMap<String, HashMap<String, List<? extends BaseInfo>>>();
	private static HashMap<String, HashMap<String, BaseInfo>> sBindedProtocolDataMap = new HashMap<String, HashMap<String, BaseInfo>>();

	public HashMap<String, List<? extends BaseInfo>> getBindedDataListMap() {
		return mInnerBindedDataListMap;
	}

	protected void bindDataByPath(List<? extends BaseInfo> data, String... path) {
		bindDataByPathInner(mInnerBindedDataListMap, data, path);

	}

	protected void bindDataByPath(BaseInfo data, String... path) {
		bindDataByPathInner(mInnerBindedDataMap, data, path);
	}

	public static void bindStaticDataByPath(JSONProtocol protocol, List<? extends BaseInfo> data, String... path) {
		bindDataByPathInner(protocol.getBindedDataListMap(), data, path);
	}

	public static void bindStaticDataByPath(String protocolKey, BaseInfo data, String... path) {
		HashMap<String, BaseInfo> map = sBindedProtocolDataMap.get(protocolKey);
		if (null == map) {
			map = new HashMap<String, BaseInfo>();
			sBindedProtocolDataMap.put(protocolKey, map);
		}
		bindDataByPathInner(map, data, path);
	}

	public static void bindStaticDataByPath(String protocolKey, List<? extends BaseInfo> data, String... path) {
		HashMap<String, List<? extends BaseInfo>> map = sBindedProtocolDataListMap.get(protocolKey);
		if (null == map) {
			map = new HashMap<String, List<? extends BaseInfo>>();
			sBindedProtocolDataListMap.put(protocolKey, map);
		}
		bindDataByPathInner(map, data, path);
	}

	/**
	 * Paths that join to an empty string are ignored, so no binding is stored.
	 */
	private static <T> void bindDataByPathInner(Map<String, T> map, T data, String... path) {

		String keys = toStringWithSplit(":", path);
		if (!StringUtils.isEmpty(keys)) {
			map.put(keys, data);
		}
	}

	/**
	 * Joins with the separator between items, e.g. (":", "a", "b", "c") gives "a:b:c". A single
	 * item is returned as is, and null or no items give "".
	 */
	public static String toStringWithSplit(String split, String... objs) {
		if (null != objs && objs.length > 0) {
			if (objs.length == 1) {
				return objs[0];
			} else {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < objs.length; i++) {
					builder.append(objs[i]);
					if (i < (objs.length - 1)) {
						builder.append(split);
					}
				}
				return builder.toString();
			}
		}
		return "";
	}

	/**
	 * The path argument is not used; entries are matched only by the numeric index after the last
	 * ':' in their key.
	 */
	public static void mergeUnbindMetadata(List<? extends BaseInfo> data, JSONObject resp, String... path) {

		mergeMetadataInner(null, null, data, resp);

	}

	public static void mergeMetadata(JSONProtocol protocol, JSONObject resp) {

		mergeMetadataInner(protocol.getBindedDataListMap(), null, null, resp);

	}

	public static void mergeMetadata(String key, JSONObject resp) {
		mergeMetadataInner(sBindedProtocolDataListMap.get(key), sBindedProtocolDataMap.get(key), null, resp);

	}

	private static void mergeMetadata(HashMap<String, List<? extends BaseInfo>> map,
			HashMap<String, BaseInfo> dataMap, JSONObject resp) {
		mergeMetadataInner(map, dataMap, null, resp);
	}

	/**
	 * Each META_DATA item is an array whose first element is a binding key and whose next three
	 * strings are passed to setDdsSendBack(). An exact match in dataMap is used first. Otherwise a
	 * trailing ":n" picks element n of a bound list, e.g. "home:list:3" looks up "home:list" and
	 * updates item 3. An out-of-range index is skipped.
	 */
	private static void mergeMetadataInner(HashMap<String, List<? extends BaseInfo>> map,
			HashMap<String, BaseInfo> dataMap, List<? extends BaseInfo> data, JSONObject resp) {
		if (null == resp)
			return;
		JSONArray meta = resp.optJSONArray(FIELD_META_DATA);
		if (null != meta && meta.length() > 0) {
			List<? extends BaseInfo> curList;
			BaseInfo curInfo;
			long sysTime = System.currentTimeMillis();
			JSONArray curArray;

			String key;
			int index = 0;
			for (int pos = 0; pos < meta.length(); pos++) {
				curArray = meta.optJSONArray(pos);
				if (null == curArray || curArray.length() <= 0) {
					continue;
				}

				key = curArray.optString(0);
				if (!StringUtils.isEmpty(key)) {
					if (null != dataMap && dataMap.containsKey(key)) {
						curInfo = dataMap.get(key);
						setDdsSendBack(curInfo, curArray, sysTime);
					} else {
						String[] keys = key.split(":");
						if (keys.length > 1) {
							String idxStr = keys[keys.length - 1];
							index = StringUtils.parseInt(idxStr, -1);
							if (index >= 0) {
								// lastIndexOf(idxStr) - 1 also removes the ':' in front of the
								// index.
								key = key.substring(0, (key.lastIndexOf(idxStr) - 1));
							}
						}
						if (null != data) {
							if ((index >= 0 && data.size() > index)) {
								setDdsSendBack(data.get(index), curArray, sysTime);
							}
						} else {
							curList = null == map ? null : map.get(key);
							if (null != curList && index >= 0 && curList.size() > index) {
								curInfo = curList.get(index);
								setDdsSendBack(curInfo, curArray, sysTime);
							}
						}

					}
				}
			}
		}

	}

	/**
	 * A non-empty send-back string that does not yet contain the "/_\" marker gets the marker and
	 * the local time appended, so it is stamped only once. The result is then copied into the
	 * launch info and, for app detail launches, into their own ad info.
	 */
	private static void setDdsSendBack(BaseInfo info, JSONArray curArray, long sysTime) {
		if (null == info) {
			return;
		}
		String ddsSendBackStr = curArray.optString(1);
		if ((!StringUtils.isEmpty(ddsSendBackStr)) && ddsSendBackStr.indexOf("/_\\") < 0) {
			ddsSendBackStr += "/_\\" + sysTime;

		}
		info.setADSSendBackStr(ddsSendBackStr, curArray.optString(2), curArray.optString(3));
		if (info.getLaunchInfo() != null) {
			info.adsInfoCopy(info.getLaunchInfo());
			if (info.getLaunchInfo() instanceof LaunchAppDetailInfo) {
				((LaunchAppDetailInfo) info.getLaunchInfo()).adsInfoCopy(((LaunchAppDetailInfo) info.getLaunchInfo())
						.getAdsInfo());
			}
		}
	}

	/**
	 * Reads the flag that parseResponse sets on replies fetched by a background refresh of stale
	 * cache; a null reply counts as false.
	 */
	protected boolean isCacheExpiredRes(JSONObject resp) {
		return null != resp ? resp.optBoolean(FIELD_CACHE_EXPIRED_RES) : false;
	}
}
