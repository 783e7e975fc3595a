/*
 * Base for JSON protocol calls over HTTP: a subclass supplies the protocol key, builds the request
 * body and parses the response body, and this class wraps the body with common fields, sends it,
 * checks the response key and CODE, and caches successful responses. request(boolean) first tries
 * the cache record for the current input; valid data is parsed and returned at once, and expired
 * data is also returned while a background refresh runs and reports through the callback. A 403 or
 * 417 answer triggers one re-login through checkSession and a retry. Static state holds the server
 * clock offset, a one-shot guid, and registries of meta targets, and resendCached replays request
 * bodies saved while offline.
 */
package unnamed;

import android.widget.Toast;
import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MarketBaseActivity;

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

public abstract class ProtocolRequest {
    protected Context context;
    /** The same context, under the name some subclasses read it by. */
    protected Context mContext;

    private String path;
    private Object extra;
    public String customKey;
    private ProtocolCallback callback;

    /**
     * Last result of request(boolean); the background refresh of an expired cache entry overwrites
     * it after request(boolean) has already returned.
     */
    protected int statusCode = 0;

    /**
     * Milliseconds, from the response's EXPIRED_INTERVAL seconds times 1000; it is 0 when the
     * field is absent, and cacheResponse stores it with the record.
     */
    private long expiredInterval;
    /**
     * Estimated server time taken at the moment the last response was parsed, saved as the
     * record's timestamp.
     */
    private long cacheTimestamp;

    /**
     * Passed to buildRequestBody, and used for the cache key and for the stored-values key in
     * buildCacheKey(ProtocolRequest).
     */
    protected Object[] input;
    /**
     * Holders that parseResponseBody fills; the same array is handed to the callback and to
     * isSuccess.
     */
    protected Object[] output;

    private String pushInfo = null;

    /**
     * Checked before the body is sent and again after the response returns, so a cancel during the
     * network call still yields -5.
     */
    private volatile boolean aborted = false;//是否已经取消了请求
    private HttpRequestBase httpRequest;
    /**
     * Given to the network client only when usesAbortHandle is true. onPrepare receives the HTTP
     * request before it runs and keeps it so a later abort can reach it; if the request was
     * already cancelled it aborts it on the spot and reports true. Both abort and the network
     * thread pass through this synchronized method, so they do not interleave.
     */
    private NetworkClient.RequestCallback abortHandle = new NetworkClient.RequestCallback() {
        @Override
        public synchronized boolean onPrepare(HttpRequestBase request) {
            if (aborted && null != request) {
                request.abort();
                // Clearing the local makes httpRequest null after an abort, so the handle holds no
                // aborted request.
                request = null;
            }
            httpRequest = request;
            return aborted;
        }

        @Override
        public boolean isCancelled() {
            return aborted;
        }
    };
    /**
     * Session id recorded for this request; isSessionChanged compares it with the one stored now.
     */
    private volatile String requestedSessionId;

    /**
     * Per-instance targets filled through putListMeta and putMeta and applied after every parse of
     * this request.
     */
    private HashMap<String, List<?>> listMetaMap = new HashMap<String, List<?>>();
    private HashMap<String, Object> metaMap = new HashMap<String, Object>();
    /**
     * Registries shared by all requests, grouped under a caller-chosen key and applied only
     * through applyMetaFor; the maps are plain HashMaps with no locking.
     */
    private static HashMap<String, HashMap<String, List<?>>> listMetaCache = new HashMap<String, HashMap<String, List<?>>>();
    private static HashMap<String, HashMap<String, Object>> metaCache = new HashMap<String, HashMap<String, Object>>();

    /**
     * Local milliseconds minus server milliseconds. Example: local clock 1,000,000 and TMS 990
     * seconds give 10,000, so a later local reading of 1,005,000 maps to server time 995,000.
     */
    private static volatile long timeOffset;
    /**
     * Sent as GIUID by the next request whose key is not LOGIN_NEW, then emptied so it goes out
     * once.
     */
    public static volatile String guid;

    public interface ProtocolCallback {
        void onPrepare();
        void onResult(int statusCode, Object... objs);
    }

    /** Other name of {@link ProtocolCallback}, used by the batch requests and their screens. */
    public interface BatchListener extends ProtocolCallback {
    }

    /**
     * Not read or changed here; callers reach it through getPendingCount.
     */
    protected AtomicInteger pendingCount = new AtomicInteger();

    /**
     * Set from the cache record's isExpired when request(boolean) reads cached data.
     */
    private boolean cacheExpired = false;

    /**
     * request(boolean) reads data only when isValid is true, and isExpired decides whether a
     * background refresh is started alongside the cached answer.
     */
    public interface CacheRecord {
        public boolean save(long timestamp, long expiredInterval, String data);
        // get raw json data
        public String getData();
        public boolean delete();
        public boolean isValid();
        public boolean isExpired();
    }

    /**
     * The context is kept in both fields; a non-null pushInfo is sent as PUSH_INFO in every
     * request body.
     */
    public ProtocolRequest(Context context, String pushInfo) {
        this.context = context;
        this.mContext = context;
        this.pushInfo = pushInfo;
    }

    public ProtocolRequest(Context context) {
        this(context, null);
    }
    
    public long getExpiredInterval() {
        return expiredInterval;
    }

    public long getCacheTime() {
        return cacheTimestamp;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public Object[] getOutput() {
        return output;
    }
    
    public String getCustomKey() {
        return customKey;
    }

    /**
     * True only when a session id is stored now and differs from the one recorded for this
     * request; a null recorded id with a stored id therefore counts as changed.
     */
    public boolean isSessionChanged() {
        String curSessionId = AppPrefs.getInstance(context).getSidOrDefault();
        Logger.debug("isFetchedNewSession comparing current and requested session ids");
        if (null != curSessionId && !curSessionId.equals(requestedSessionId)) {
            return true;
        }
        
        return false;
    }

    public AtomicInteger getPendingCount() {
        return pendingCount;
    }

    public boolean isCacheExpired() {
        return cacheExpired;
    }

    public void setCallback(ProtocolCallback callback) {
        this.callback = callback;
    }

    public void setBatchListener(ProtocolCallback listener) {
        setCallback(listener);
    }
    
    public void setRequestedSessionId(String requestedSessionId) {
        this.requestedSessionId = requestedSessionId;
    }

    public void setCacheExpired(boolean cacheExpired) {
        this.cacheExpired = cacheExpired;
    }
    
    public void setCustomKey(String key) {
        this.customKey = key;
    }

    public int getStatusCode() {
        return statusCode;
    }
    
    /**
     * Replaces the whole array; passing an Object[] makes that array the input itself rather than
     * one element.
     */
    public ProtocolRequest setInput(Object... objs) {
        input = objs;
        return this;
    }
    
    public ProtocolRequest setOutput(Object... objs) {
        output = objs;
        return this;
    }

    /**
     * Sends the protocol request, using the local cache when allowed.
     * @return status code
     */
    public int send() {
        return request(true);
    }

    // Other names under which callers set the input and output, send, and read the result.

    public ProtocolRequest setParams(Object... objs) {
        return setInput(objs);
    }

    public ProtocolRequest setPageParams(Object... objs) {
        return setInput(objs);
    }

    public ProtocolRequest setRequestParams(Object... objs) {
        return setInput(objs);
    }

    public ProtocolRequest withParams(Object... objs) {
        return setInput(objs);
    }

    public ProtocolRequest setArgs(Object... objs) {
        return setInput(objs);
    }

    public ProtocolRequest setOutputs(Object... objs) {
        return setOutput(objs);
    }

    public ProtocolRequest setResult(Object... objs) {
        return setOutput(objs);
    }

    public ProtocolRequest setResultTargets(Object... objs) {
        return setOutput(objs);
    }

    public ProtocolRequest setResultHolder(Object... objs) {
        return setOutput(objs);
    }

    public ProtocolRequest setResultLists(Object... objs) {
        return setOutput(objs);
    }

    public ProtocolRequest withItems(Object... objs) {
        return setOutput(objs);
    }

    public int execute() {
        return send();
    }

    public int request() {
        return send();
    }

    public int getResponseCode() {
        return getStatusCode();
    }

    public int getResultCode() {
        return getStatusCode();
    }

    public void setStatPath(String path) {
        setPath(path);
    }

    public void cancel() {
        abort();
    }

    public static boolean isError(int statusCode) {
        return isServerError(statusCode);
    }

    public static boolean isErrorCode(int statusCode) {
        return isServerError(statusCode);
    }

    /** The server's clock as estimated from the last offset. */
    public static long currentTime() {
        return getElapsedSinceServer();
    }
    
    /**
     * With checkCache false, or when the subclass is not cacheable, the network path is taken at
     * once.
     */
    public int request(boolean checkCache) {
        if (checkCache && isCacheable()) {
            final CacheRecord record = createCache(input);
            if (record.isValid()) {
                String rawJson = record.getData();
                cacheExpired = record.isExpired();
                // An expired record on a request that forces refresh skips the cached parse and
                // goes straight to the network.
                if (cacheExpired && isForceRefresh()) {
                    Logger.debug("Protocol " + getProtocolKey() + " expired!  direct request new data!");
                } else {
                    // Cached JSON is parsed as though the server had answered 200.
                    int ret = parseBody(200, rawJson);
                    if (isSuccess(ret, rawJson, output)) {
                        // The stale result is returned now, and handleResponse runs on the
                        // executor, 250 passed as its delay argument, to refresh it; the callback
                        // first gets onPrepare and then onResult with the fresh code.
                        if (cacheExpired) { // create request to refresh local data
                            TaskExecutor2.executeWithCallback(new Runnable() {
                                @Override
                                public void run() {
                                    notifyStart();
                                    // The true flag makes parseJson mark the JSON with
                                    // CACHE_EXPIRED_RES and lets its toast branch run.
                                    statusCode = handleResponse(isTokenRequired(), true);
                                }
                            }, new TaskCallback() {
                                @Override
                                public void onComplete() {
                                    // 204 means no content, so the outdated record is removed
                                    // instead of being kept for the next read.
                                    if (statusCode == 204 && isCacheable()) {
                                        record.delete();
                                    }
                                    notifyResult(statusCode, output);
                                }
                            }, 250);
                            statusCode = ret;
                            return statusCode;
                        }
                        // Optionally reports on a background task that cached data was used,
                        // sending this request's JSON as the single input of a
                        // NotifyUseCacheRequest with the same path.
                        if (shouldResend()) {
                            TaskExecutor2.execute(new Runnable() {
								
								@Override
								public void run() {
									NotifyUseCacheRequest req = new NotifyUseCacheRequest(context, pushInfo);
									req.setPath(getPath());
									req.setInput(new Object[]{buildRequestJson()}).send();
								}
							});
                        }
                        Logger.error("=====");
                        statusCode = ret;
                        return statusCode;
                    } else {    // Cached data not usable, delete it.
                        // Cached data that does not parse to success is deleted, and control falls
                        // through to a network fetch.
                        record.delete();
                    }
                }
            }
        }
        // allowSessionUpdate follows isTokenRequired, so requests that need no token never
        // re-login on 403 or 417.
        statusCode = fetch(isTokenRequired());
        return statusCode;
    }
    
    protected int fetch(boolean allowSessionUpdate) {
        return handleResponse(allowSessionUpdate, false);
    }
    
    /**
     * Result codes made here: -2 when the body cannot be built, -5 when cancelled, -1 when the
     * response status is not an Integer or the body not a String, otherwise the parse result,
     * which is -3 for unreadable JSON and -4 for a key mismatch.
     */
    protected int handleResponse(boolean allowSessionUpdate, boolean isRefreshingExpiredCache) {
    	AppSettings.getInstance(context).refreshPicLoadAllowed();
        JSONObject data = buildRequestJson();
        if (data == null) {
            return -2;
        }
        if (aborted) {
            return -5;
        }

        //update path info for StatsReporter before sending the request
        if(!StringUtils.isEmpty(path)){
            // The path and full request JSON are recorded before sending.
            StatsReporter.recordPath(path, data.toString());
        }
        // The network answer is an array whose first element is the status code and whose second
        // is the response body.
        Object[] oi = decodeResponse(data.toString());
        int code;
        try {
            code = (Integer) oi[0];
        } catch (ClassCastException ex) {
            Logger.error("Invalid statusCode " + oi[0]);
            return -1;
        } catch (NumberFormatException ex) {
            Logger.error("Invalid statusCode " + oi[0]);
            return -1;
        }
        String responseBody;

        // A -5 code from the network layer is treated the same as a local cancel.
        if (aborted || -5 == code) {
            return -5;
        }

        try {
            responseBody = (String) oi[1];
        } catch (ClassCastException ex) {
            Logger.error("Invalid response " + oi[1]);
            return -1;
        }
        // Only the first attempt may re-login; the retry passes false, so a second 403 or 417
        // falls through and is returned.
        if (403 == code || 417 == code) {
            if (allowSessionUpdate) {
                checkSession(context, this);
                return fetch(false);
            }
        }

        // save request json locally if the request failed
        if (supportsOffline() && code != 200) {
            CacheStore store = new CacheStore(context, getCachePrefix() + getCacheSuffix());
            try {
                data.put("OFFLINE_MODE", 1);
                data.put("OFFLINE_TMS", System.currentTimeMillis());
            } catch (JSONException e) {
                Logger.logException(e);
            }
            store.save(0L, 0L, data.toString());
            Logger.debug("send protocol failed, cache to local. key = " + data.optString("KEY", ""));

            // 403 and 417 still return here after saving, so no response body is parsed or cached
            // for them.
            if (code == 403 || code == 417) {
                return code;
            }

        } else if (code == 403 || code == 417) {
            return code;
        }
        int ret;
        // Here ret starts at -3, and any parse failure leaves it there; the cache is then offered
        // an empty string, which the default isSuccess rejects.
        if (isJsonResponse()) {
            ret = -3;
            if (responseBody == null) {
                code = -3;
            }
            JSONObject json = null;
            try {
                json = new JSONObject(responseBody);
                ret = parseJson(code, json, isRefreshingExpiredCache);
            } catch (JSONException e) {
                Logger.logException(e);
            } catch (NumberFormatException e) {
                Logger.logException(e);
            } catch (NullPointerException e) {
                Logger.logException(e);
            } catch (ArithmeticException e) {
                Logger.logException(e);
            }
            cacheResponse(ret, json == null ? "" : json.toString());
        } else {
            // Non-JSON-response requests parse through the same null and exception checks as
            // cached data.
            ret = parseBodyChecked(code, responseBody, isRefreshingExpiredCache);
            cacheResponse(ret, responseBody);
        }

        return ret;
    }
    
    /**
     * Used for cached data and parseRaw, so no refresh marker is set.
     */
    protected int parseBody(int code, String json) {
        return parseBodyChecked(code, json, false);
    }
    
    protected int parseBodyChecked(int code, String json, boolean isRefreshingExpiredCache) {
        // A null body yields -3 without calling the subclass.
        if (json == null) {
            return -3;
        }
        try {
            return parseJson(code, new JSONObject(json), isRefreshingExpiredCache);
        } catch (JSONException e) {
            Logger.logException(e);
        } catch (NumberFormatException e) {
            Logger.logException(e);
        } catch (NullPointerException e) {
            Logger.logException(e);
        } catch (ArithmeticException e) {
            Logger.logException(e);
        }

        return -3;
    }
    
    /**
     * CODE in the body, not the HTTP code, decides the result once the key matches; a missing CODE
     * throws and gives -3.
     */
    protected int parseJson(int code, JSONObject json, boolean isRefreshingExpiredCache) {
        int retCode = code;
        String key = null;
        try {
            key = json.optString("KEY");
            // A response for another protocol key is rejected with -4 before any field is read.
            if (!getProtocolKey().equals(key)) {
                Logger.error("Request " + getProtocolKey() + ", but response " + key);
                return -4;
            }
            // TMS is in seconds. Cached copies have it renamed to CACHED_TMS by cacheResponse, so
            // parsing from cache reads 0 here and leaves the clock offset unchanged.
            long tms = json.optLong("TMS", 0L);
            if (tms > 0L) {
                timeOffset = System.currentTimeMillis() - tms * 1000L;
                AppPrefs.getInstance(context).setDeltaServerTms(timeOffset);
            }
            retCode = json.getInt("CODE");
            expiredInterval = json.optLong("EXPIRED_INTERVAL") * 1000L;
            cacheTimestamp = getElapsedSinceServer();
            
            if (isRefreshingExpiredCache) {
                Logger.debug("Put request for expired flag.");
                json.put("CACHE_EXPIRED_RES", true);
            }

            // Stored only when present; cached copies carry CACHED_AC instead, so reading cache
            // does not overwrite it.
            String kacsKey = json.optString("AC", null);
            if (kacsKey != null) {
                AppPrefs.getInstance(context).setKacsKey(kacsKey);
            }
            
            // Toasts are skipped only for a plain parse of a cacheable request that already has a
            // valid record, which includes every parse from cache; the first network fetch shows
            // them because the record is saved only after parsing.
            if (!isRefreshingExpiredCache && isCacheable()
                    && isCacheable() && createCache(input).isValid()) {
                // Do nothing
            } else {
                JSONArray toast = json.optJSONArray("TOAST");
                // The array must hold at least a type and a message; the money-task type goes to
                // the task center, any other type to a short toast.
                if (null != toast && toast.length() > 1) {
                    if(toast.optInt(0) == TaskCenterManager.ToastBean.TYPE_TOAST_ACITIVY_MONEY_TASK) {
                        TaskCenterManager.getInstance(context).showTaskFinishedAmin(toast.optString(1), TaskCenterManager.ToastBean.TYPE_TOAST_ACITIVY_MONEY_TASK);
                    } else {
                        MarketApplication.getInstance().showToastSafe(toast.optString(1), Toast.LENGTH_SHORT);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
            return -3;
        } catch (NumberFormatException e) {
            Logger.logException(e);
            return -3;
        } catch (NullPointerException e) {
            Logger.logException(e);
            return -3;
        } catch (ArithmeticException e) {
            Logger.logException(e);
            return -3;
        }

        // 404 and 410 return before parseResponseBody, so the output holders and meta targets stay
        // untouched.
        if (retCode == 404 || retCode == 410) {
            return retCode;
        }

        // 304 and 204 carry no new content: reset stored values for this key and parse with a null body
        JSONObject realBody = json;
		if (retCode == 304
				|| retCode == 204) {
			// The key is customKey when set, otherwise the protocol key plus each non-null input,
			// and both its string and raw string entries are emptied.
			if (!keepsStoredValuesOnNoContent()) {
				String sk = customKey == null ? buildCacheKey(this)
						: customKey;
				SettingsManager.getInstance(context).putString(sk, "");
				SettingsManager.getInstance(context).putRawString(sk, "");
			}
			realBody = null;
		} else if (output == null) {
            Logger.warn(getProtocolKey() + " output is null! Is it normal?");
        }
        try {
            // Meta is applied only after a parse that did not throw; with a null body it does
            // nothing. ClassCastException maps to -2 and the other caught exceptions to -3.
            int parseCode = parseResponseBody(retCode, realBody, output);
            applyMetaMaps(listMetaMap, metaMap, realBody);
            return parseCode;
        } catch (JSONException e) {
            Logger.logException(e);
        } catch (ClassCastException e) {
            Logger.logException(e);
            return -2;
        } catch (NumberFormatException e) {
            Logger.logException(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.logException(e);
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
        return -3;
    }

    /**
     * Whether the stored values for this request's key stay when the server answers 304 or 204;
     * the hot banner and top list requests answer true.
     */
    protected boolean keepsStoredValuesOnNoContent() {
        return false;
    }

    /**
     * Called after a banner list is parsed for a request that keeps its stored values, with
     * whether the list held top apps.
     */
    protected void onTopAppsParsed(boolean hasTopApps) {
    }
    
    /**
     * Static key made from the protocol key and each non-null input. Example: key APP_LIST with
     * input {3, null, "x"} gives APP_LIST_3_x; a null or empty input gives the key alone.
     */
    public static String buildCacheKey(ProtocolRequest request) {
        Object[] input = request.input;
        StringBuilder sb = new StringBuilder();
        if (input != null && input.length > 0) {
            for(Object o : input) {
                if(null != o){
                    sb.append("_" + o.toString());
                }
            }
        }
        
        return request.getProtocolKey() + sb.toString();
    }
    
    /**
     * The key parts joined with ":" must match the META_DATA entry's key without its index; an
     * empty join stores nothing.
     */
    protected void putListMeta(List<?> metaList, String... metaKeys) {
        String key = joinKeys(":", metaKeys);
        if (!StringUtils.isEmpty(key)) {
            listMetaMap.put(key, metaList);
        }
    }

    protected void putMeta(Object metaInfo, String... metaKeys) {
        String key = joinKeys(":", metaKeys);
        if (!StringUtils.isEmpty(key)) {
            metaMap.put(key, metaInfo);
        }
    }

    /**
     * 如果metaData里面有这个key的meta，则对应的info里面会被META_DATA填充
     * @param metaInfo
     * @param metaKeys
     */
    public static void registerMeta(String key, Object metaInfo, String... metaKeys) {
        // Creates the group for this key on first use; a later call with the same joined keys
        // replaces the earlier target.
        HashMap<String, Object> map = metaCache.get(key);
        if (null == map) {
            map = new HashMap<String, Object>();
            metaCache.put(key, map);
        }
        putMetaEntry(map, metaInfo, metaKeys);
    }
    
    public static void registerListMeta(String key, List<?> metaList, String... metaKeys) {
        HashMap<String, List<?>> map = listMetaCache.get(key);
        if (null == map) {
            map = new HashMap<String, List<?>>();
            listMetaCache.put(key, map);
        }
        putMetaEntry(map, metaList, metaKeys);
    }

    private static <T> void putMetaEntry(Map<String, T> metaMap, T metaInfo, String... metaKeys) {
        String key = joinKeys(":", metaKeys);
        if (!StringUtils.isEmpty(key)) {
            metaMap.put(key, metaInfo);
        }
    }
    
    /**
     * Example: ("a", "b", "c") with ":" gives a:b:c, one key is returned as is, and null or no
     * keys give an empty string.
     */
    public static String joinKeys(String seperator, String... metaKeys) {
        if (metaKeys != null && metaKeys.length > 0) {
            if (metaKeys.length == 1) {
                return metaKeys[0];
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < metaKeys.length; ++i) {
                    sb.append(metaKeys[i]);
                    if (i < metaKeys.length - 1) {
                        sb.append(seperator);
                    }
                }
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Every indexed META_DATA entry is looked up in the given list by index alone; the list keys
     * are not consulted.
     */
    public static void applyMeta(List<?> infoList, JSONObject json, String... listKeys) {
        applyMetaData(null, null, infoList, json);
    }
    
    public static void applyMetaFor(String key, JSONObject json) {
        HashMap<String, List<?>> lm = listMetaCache.get(key);
        HashMap<String, Object> mm = metaCache.get(key);
        applyMetaData(lm, mm, null, json);
    }

    private static void applyMetaMaps(HashMap<String, List<?>> listMetaMap, HashMap<String, Object> metaMap, JSONObject json) {
        applyMetaData(listMetaMap, metaMap, null, json);
    }

    /**
     * META_DATA is an array of arrays whose first item is a meta key and whose next three are
     * strings for the target. An exact match in the single-object map wins; otherwise a numeric
     * last ":" part is the list index.
     */
    private static void applyMetaData(
            HashMap<String, List<?>> listMetaMap,
            HashMap<String, Object> metaMap,
            List<?> explicitList,
            JSONObject json) {
        if (null != json) {
            JSONArray metaData = json.optJSONArray("META_DATA");
            if (null != metaData && metaData.length() > 0) {
                // One timestamp is shared by every entry of this response.
                final long timeellapsed = System.currentTimeMillis();
                // the index carries over to entries whose key has no index part
                int idx = 0;
                for (int i = 0; i < metaData.length(); ++i) {
                    JSONArray json2 = metaData.optJSONArray(i);
                    if (null != json2 && json2.length() > 0) {
                        String meta = json2.optString(0);
                        if (!StringUtils.isEmpty(meta)) {
                            if (null != metaMap && metaMap.containsKey(meta)) {
                                applyMetaItem(metaMap.get(meta), json2, timeellapsed);
                            } else {
                                List<?> list;
                                String[] splits = meta.split(":");
                                if (splits.length > 1) {
                                    String idxString = splits[splits.length - 1];
                                    idx = StringUtils.parseInt(idxString, -1);
                                    if (idx >= 0) {
                                        // Cuts off the ":" and the index. Example: BANNER:2
                                        // becomes BANNER with index 2, which applies to item 2 of
                                        // the list registered under BANNER.
                                        meta = meta.substring(0, meta.lastIndexOf(idxString) - 1);
                                    }
                                }

                                if (null != explicitList) {
                                    if (idx >= 0) {
                                        // Indexes past the end of the list are ignored rather than
                                        // thrown.
                                        if (explicitList.size() > idx) {
                                            applyMetaItem(explicitList.get(idx), json2, timeellapsed);
                                        }
                                    }
                                } else {
                                    list = null == listMetaMap ? null : listMetaMap.get(meta);
                                    if (null != list && idx >=0) {
                                        if (list.size() > idx) {
                                            applyMetaItem(list.get(idx), json2, timeellapsed);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The entry may be of either base: this package's BaseInfo takes the three strings through init,
     * the named one through setADSSendBackStr.
     */
    private static void applyMetaItem(Object entry, JSONArray json2, final long timeellapsed) {
        if (null != entry) {
            String url = json2.optString(1);
            // The timestamp marker is appended only once, so a url that already carries "/_\"
            // keeps its first stamp.
            if (!StringUtils.isEmpty(url) && url.indexOf("/_\\") < 0) {
                url += "/_\\" + timeellapsed;
            }

            LaunchBaseInfo launchInfo;
            if (entry instanceof BaseInfo) {
                BaseInfo info = (BaseInfo) entry;
                info.init(url, json2.optString(2), json2.optString(3));
                launchInfo = info.getLaunchInfo();
                info.copyTo(launchInfo);
            } else if (entry instanceof com.priravan.market.model.BaseInfo) {
                com.priravan.market.model.BaseInfo info = (com.priravan.market.model.BaseInfo) entry;
                info.setADSSendBackStr(url, json2.optString(2), json2.optString(3));
                launchInfo = info.getLaunchInfo();
                info.adsInfoCopy(launchInfo);
            } else {
                return;
            }
            if (null != launchInfo) {
                // App-detail launch info also refreshes from its own ads info.
                if (launchInfo instanceof LaunchAppDetailInfo) {
                    LaunchAppDetailInfo launchAppInfo = (LaunchAppDetailInfo) launchInfo;
                    launchAppInfo.adsInfoCopy(launchAppInfo.getAdsInfo());
                }
            }
        }
    }

    /**
     * Reads the marker parseJson adds when refreshing an expired cache entry, so a subclass can
     * tell refreshed data from a first load.
     */
    protected boolean isCacheExpiredRes(JSONObject json) {
        if (json != null) {
            return json.optBoolean("CACHE_EXPIRED_RES");
        }
        return false;
    }
    
    protected boolean allowsCache() {
        return isCacheable();
    }
    
    protected Object[] decodeResponse(String postContent) {
        // The URL comes from the application for this protocol key; the abort handle is passed
        // only when usesAbortHandle is true.
        return NetworkClient.getInstance(context).sendRequestToUrl(MarketApplication.getInstance().getProtocolUrl(getProtocolKey()), this, postContent, usesAbortHandle() ? abortHandle : null);
    }
    
    protected void notifyStart() {
        if (null != callback) {
            callback.onPrepare();
        }
    }

    protected void notifyResult(int code, Object[] result) {
        if (null != callback) {
            callback.onResult(code, result);
        }
    }

    
    /**
     * Returns 200 without logging in if the session already changed. Otherwise it logs in with the
     * stored credentials. If that fails with a positive non-200 code and the user is logged
     * in, it wipes the local account data and logs in with null credentials.
     */
    public static int checkSession(Context context, ProtocolRequest request) {
        if (request != null && request.isSessionChanged()) {
            Logger.error("session changed unrequire relogin! " + request.getProtocolKey());
            return 200;
        }
        int ret;
        String userName = AppPrefs.getInstance(context).getLand();
        String password = AppPrefs.getInstance(context).getSID();
        ret = new LoginRequest(context, request).setInput(new Object[]{userName, password}).send();
        // Only a positive non-200 login code from a named user wipes the account; local failures
        // such as -1 or -5 keep it.
        if (ret > 0 && ret != 200
                && !AppPrefs.getInstance(context).isAnonymous()) {
            clearUserInfo(context);
            ret = new LoginRequest(context, request).setInput(new Object[]{null,
                    null}).send();
        }
        return ret;
    }

    /**
     * Resets the signed-in user's state across tasks, preferences, recent games, favorites,
     * follows, gifts, downloads, install records and settings flags, and stops the game push and
     * task center.
     */
    private static void clearUserInfo(Context context) {
        Logger.error("----------------clearUserInfo----------------");
        TaskCenterManager tm = TaskCenterManager.getInstance(context);
        tm.setTaskInfo(null);
        tm.setLoginCotinued(false);
        
        AppPrefs pref = AppPrefs.getInstance(context);
        pref.clearUserAccount();
        pref.setUserMsgNew(false);
        
        //Clear data pool
        AppSessionState.getInstance().clearWealthHolder();
        pref.setInviteInstallInfoTimestamp(0L);
        
        //Clear recently played game info
        RecentGameStore store = RecentGameStore.getInstance(context);
        store.setSynced(false);
        store.setLoaded(false);
        store.clear();
        new CacheStore(context, "GET_DATA_CNT").delete();
        pref.setRecentGameCnt(0);
        
        //Reset gift cnt
        pref.setGiftCnt(0);
        com.priravan.market.control.GamePushManager.getInstance(context).stopIfNeeded();
        TaskCenterManager.getInstance(context).stop();
        
        FavoritesDao.getInstance(context).delete((String) null);
        /** 清理关注应用信息*/
        AppFollowDao.getInstance(context).deleteAll();
        /** 清理关注论坛信息*/
        ForumFollowDao.getInstance(context).deleteAll();
        Logger.error("----------setting before:-------------");
        Logger.error("----------mDataPref.getFollowReqTimestamp():" + AppPrefs.getInstance(context).getFollowAppReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():" + AppPrefs.getInstance(context).getFollowAppReqTimestampLoginBack());
        pref.setFollowAppReqTimestamp(0L);
        Logger.error("----------setting after:-------------");
        Logger.error("----------mDataPref.getFollowReqTimestamp():" + AppPrefs.getInstance(context).getFollowAppReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():" + AppPrefs.getInstance(context).getFollowAppReqTimestampLoginBack());
        //清理抽奖信息
        GiftDao.getInstance(context).deleteAll();
        
        //清理所有下载记录
        TaskDownsoftDao.getInstance(context).deleteAll();
        //合作浏览记录清空
        pref.setCooperateBrowse(0);

        TaskCenterManager.getInstance(context).setTaskInfo(null);
        //清空安装记录
        AppManager.getInstance(context).clearInstallRecords();

        AppSettings settings = AppSettings.getInstance(context);
        settings.setFavorite(false);
        settings.setFollow(false);
        settings.setPushCloud(false);
    }
    
    /**
     * Restores the offset saved by parseJson; until then it is 0 and getElapsedSinceServer returns
     * the local clock.
     */
    public static void initServerTime(Context context) {
        timeOffset = AppPrefs.getInstance(context).getDeltaServerTms();
    }

    public static long getElapsedSinceServer() {
        return System.currentTimeMillis() - timeOffset;
    }

    protected String getPath() {
        return null == path ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    protected String getExtra() {
        return null == extra ? null : extra.toString();
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * Sent as KEY, compared with the response's KEY, and used in cache keys and URLs.
     */
    abstract public String getProtocolKey();

    /**
     * Default success is exactly 200; the json and output arguments let subclasses judge by
     * content.
     */
    protected boolean isSuccess(int code, String json, Object... input) {
        return 200 == code;
    }
    
    /**
     * 协议的版本号，用于客户端本地缓存之类
     * @return
     */
    protected int getVersion() {
        return 1;
    }

    @Deprecated
    protected int getLegacyFlag() {
        return 0;
    }

    protected abstract JSONObject buildRequestBody(JSONObject json, Object[] requestData) throws JSONException;

    protected boolean supportsOffline() {
        return false;
    }

    protected boolean isCacheable() {
        return false;
    }
    
    public boolean shouldCache() {
    	return true;
    }

    public boolean isTokenRequired() {
        return true;
    }

    public boolean hasMoreBanner() {
        return false;
    }
    
    protected boolean isForceRefresh() {
        return false;
    }

    /**
     * Receives null json for 304 and 204, and the output array, which may be null.
     */
    protected abstract int parseResponseBody(int code, JSONObject json, Object[] output2) throws JSONException;
    
    protected boolean isJsonResponse() {
        return false;
    }
    
    protected boolean shouldResend() {
        return false;
    }
    
    /**
     * Runs after every network parse; the record keeps the timestamp and interval from the parse
     * that just ran.
     */
    protected void cacheResponse(int ret, String raw) {
        if (allowsCache() && isSuccess(ret, raw, output)) {
            CacheRecord record = createCache(input);
            //transform tms and ac for local data storage
            if(null != raw) {
                // Renaming AC and TMS keeps a later cached parse from resetting the stored key and
                // the clock offset.
                raw = raw.replace("\"AC\"", "\"CACHED_AC\"").replace("\"TMS\"", "\"CACHED_TMS\"");
            }
            record.save(cacheTimestamp, expiredInterval, raw);
        }
    }
    
    protected String getCacheSuffix() {
        return "";
    }

    /**
     * Key chain: createCache calls buildKey, which calls getCacheKey, which calls
     * buildCacheKey(Object...); a subclass may override any link.
     */
    protected CacheRecord createCache(Object... args) {
        return new CacheStore(context, buildKey(args));
    }
    
    protected String buildKey(Object... args) {
        return getCacheKey(args);
    }

    /** Other name of {@link #buildKey}, overridden by some subclasses. */
    protected String getCacheKey(Object... args) {
        return buildCacheKey(args);
    }

    /** Other name of {@link #buildKey}, overridden by some subclasses. */
    protected String buildCacheKey(Object... args) {
        return getProtocolKey() + "_v" + getVersion();
    }

    private String getCachePrefix() {
        return "RCFP_" + getProtocolKey() + "_";
    }
    
    /**
     * The flag alone makes handleResponse return -5; a captured HTTP request is also aborted
     * through the handle.
     */
    public void abort() {
        aborted = true;
        if(null != httpRequest){
            abortHandle.onPrepare(httpRequest);
        }
    }
    
    protected boolean usesAbortHandle() {
        return false;
    }
    
    /**
     * Static synchronized, so only one replay runs at a time. Each file whose name starts with
     * RCFP_<key> is posted as is through a throwaway request that has only the key.
     */
    public static synchronized void resendCached(Context context, String protocolKey) {
        File cache = new File(StorageDirs.getCacheDirectory(context));
        if (!cache.exists()) {
            return;
        }
        final String prefix = new StringBuilder().append("RCFP").append("_").append(protocolKey).toString();
        File[] files = cache.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename != null && filename.startsWith(prefix);
            }
        });
        if (files != null && files.length > 0) {
            ProtocolRequest request = new ProtocolRequest(context) {
                @Override
                public String getProtocolKey() {
                    return protocolKey;
                }
                
                @Override
                protected int parseResponseBody(int code, JSONObject json, Object[] output2) throws JSONException {
                    return 0;
                }
                
                @Override
                protected JSONObject buildRequestBody(JSONObject json, Object[] requestData) throws JSONException {
                    return null;
                }
            };
            for (File file : files) {
                // Files over 10 MiB are deleted unread; the others are deleted only after a 200,
                // so failed ones stay for the next call.
                if (10 * 1024 * 1024 < file.length()) {
                    file.delete();
                    continue;
                }
                JSONObject json = readCacheFile(file);
                if (null != json) {
                    int statusCode = sendWithRetry(context, request, json.toString(), 2);

                    Logger.debug("resend request code " + statusCode);
                    if (200 == statusCode) {
                        file.delete();
                    }
                }
            }
        }
    }
    
    /**
     * Everything except 200, 304, 204, 203, 401, 406 and -5 counts as an error; for example 404
     * and -3 are errors, a cancel is not.
     */
    public static boolean isServerError(int statusCode) {
        if (200 != statusCode 
                && 304 != statusCode 
                && 204 != statusCode 
                && 203 != statusCode 
                && 401 != statusCode 
                && 406 != statusCode 
                && -5 != statusCode) {
            return true;
        }
        return false;
    }
    
    /**
     * The first two lines are skipped and the rest is parsed as one JSON object; a file that
     * cannot be read or parsed is deleted, except when it is not found, and null is returned.
     */
    private static JSONObject readCacheFile(File file) {
        StringBuilder sb = new StringBuilder();
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader(file);
            reader = new BufferedReader(fr);
            reader.readLine();
            reader.readLine();
            int readedLen = 0;
            char[] readBuffer = new char[1024];
            while (-1 != (readedLen = reader.read(readBuffer))) {
                sb.append(readBuffer, 0, readedLen);
            }
            return new JSONObject(sb.toString());
        } catch (FileNotFoundException ex) {
            Logger.logException(ex);
        } catch (NumberFormatException ex) {
            Logger.logException(ex);
            file.delete();
        } catch (Throwable ex) {
            Logger.logException(ex);
            file.delete();
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
                if (null != fr) {
                    fr.close();
                }
            } catch(IOException ex) {
                Logger.logException(ex);
            }
        }
        return null;
    }
    
    /**
     * With retryCnt 2 there are at most three sends, each 403 or 417 answer before the last
     * causing a session check first.
     */
    private static int sendWithRetry(Context context, ProtocolRequest request, String postContent, int retryCnt) {
        Object[] oi = NetworkClient.getInstance(context).sendRequest(request, postContent, null);
        int statusCode;
        try {
            statusCode = (Integer) oi[0];
        } catch (ClassCastException ex) {
            Logger.error("Invalid statusCode " + oi[0]);
            return -1;
        } catch (NumberFormatException ex) {
            Logger.error("Invalid statusCode " + oi[0]);
            return -1;
        }
        if (retryCnt > 0 && (statusCode == 403 || statusCode == 417)) {
            checkSession(context, request);
            return sendWithRetry(context, request, postContent, retryCnt - 1);
        }
        return statusCode;
    }

    public int parseRaw(String content) {
        return parseBody(200, content);
    }

    /**
     * Common fields go into one object that is handed to buildRequestBody; whatever that returns
     * gets EXTRA_INFO and the other extras. A null return throws inside the try, so the method
     * returns null and handleResponse gives -2.
     */
    protected JSONObject buildRequestJson() {
        if(null == input) {
            Logger.warn(getProtocolKey() + " input is null! Is it normal?");
        }
        final JSONObject data = new JSONObject();
        
        try {
            data.put("KEY", getProtocolKey());
            data.put("VR", getVersion());
            data.put("PATH", getPath());
            try {
                // Activity-specific fields are optional; any failure reading them is ignored so
                // the request still goes out.
                if (context instanceof MarketBaseActivity) {
                    if (((MarketBaseActivity) context).getCooperation() != null) {
                        data.put("COOPERATION", ((MarketBaseActivity) context).getCooperation());
                    }
                    if (((MarketBaseActivity) context).getBannerInfo() != null) {
                        data.put("EXTRA_BANNER_INFO", ((MarketBaseActivity) context).getBannerInfo());
                    }
                }
            } catch (Exception e) {
                // Do nothing.
            }
            /* 点击页面坐标信息 */
            int startX = MarketBaseActivity.touchDownX;
            int endX = MarketBaseActivity.touchUpX;
            int startY = MarketBaseActivity.touchDownY;
            int endY = MarketBaseActivity.touchUpY;
            // -1 marks an unset coordinate, so POINTER_XY is sent only when all four are known, as
            // startX,startY,endX,endY.
            if (startX != -1 && endX != -1 && startY != -1 && endY != -1) {
                data.put("POINTER_XY", startX + "," + startY + "," + endX + "," + endY);
            }
            if (null != pushInfo) {
                data.put("PUSH_INFO", pushInfo);
                Logger.info("[push info] " + pushInfo + ", key " + getProtocolKey());
            }

            JSONObject bodyJson = buildRequestBody(data, input);
            bodyJson.put("EXTRA_INFO", getExtra());
            if(hasMoreBanner()){
                bodyJson.put("MORE_BANNER", 1);
            }
            // The login request never consumes the guid, so it stays for the next other request.
            if (!"LOGIN_NEW".equals(getProtocolKey())) {
                String guid1 = guid;
                if (!StringUtils.isEmpty(guid1)) {
                    bodyJson.put("GIUID", guid1);
                    guid = "";
                }
            }
        	return bodyJson;
        } catch (JSONException e) {
            Logger.logException(e);
        } catch (ClassCastException e) {
            Logger.logException(e);
        } catch (NumberFormatException e) {
            Logger.logException(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.logException(e);
        } catch (NullPointerException e) {
            Logger.logException(e);
        }
        return null;
    }
}
