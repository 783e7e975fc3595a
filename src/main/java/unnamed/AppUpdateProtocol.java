/*
 * Checks a list of installed apps for updates by cutting it into pages of at most pageSize entries
 * and sending each page as its own SoftUpdatePageProtocol request on BackgroundExecutor. Each page
 * fills its own lists. Its completion callback merges those lists under lock into the caller's
 * updateList and packageList, and counts finished pages. fetch blocks its thread polling the
 * finished flag, then writes one combined cache entry and folds the per-page status codes into one
 * result. parseBody reads that entry back through the page protocol's parser. Both setInput and
 * setOutput must be called before fetch, since page callbacks append into the output lists.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request used to retrieve multiple app update information from the remote server.
 * The pages are executed by the helper task {@link BackgroundExecutor}.
 * 
 */
public class AppUpdateProtocol extends ProtocolRequest {

    private Context appContext = null;

    private int total = 0;
    private int pageSize = 0;
    private int pageCount = 0;
    private long timestamp;
    private long expireInterval;
    private List<InstalledAppInfo> installedList; 
    private List<AppUpdateInfo> updateList;
    private List<String> packageList;
    private AppPrefs config;
    /**
     * Incremented under lock by each page callback; when it reaches pageCount the run is complete.
     */
    private Integer completedPages;
    /**
     * Set only by the callback that completes the last page; fetch polls it from its own thread.
     */
    private boolean finished = false;
    /**
     * Page protocol instance used here for its protocol key, cache key, cacheability check and
     * response parser; it is not itself sent.
     */
    private SoftUpdatePageProtocol cache;
    private Object lock = new Object();
    /**
     * One status code per finished page, appended from background threads, hence the synchronized
     * wrapper.
     */
    private List<Integer> pageResults;

    public AppUpdateProtocol(Context context, String params) {
        super(context, params);

        appContext = context;
        
        this.cache = new SoftUpdatePageProtocol(this.appContext, params);
        pageResults = Collections.synchronizedList(new ArrayList<Integer>());
    }
    
    @Override
    public ProtocolRequest setInput(Object... arguments) {
        super.setInput(arguments);
        
        // The first argument must be the installed-app list; total is its size and each page is a
        // sublist view of it.
        this.installedList = (List<InstalledAppInfo>) arguments[0];
        this.total = installedList.size();

        this.config = AppPrefs.getInstance(this.appContext);
        this.pageSize = config.getSoftUpdatePageSize();
        // A stored page size of 0 falls back to 20 entries per page.
        if (pageSize==0) {
            pageSize = 20;
        }
        Logger.debug("soft update pageSize:" + pageSize);
        // Ceiling division: 45 apps with pageSize 20 give 45 % 20 = 5 > 0, so 45 / 20 + 1 = 3
        // pages; 40 apps give exactly 2.
        this.pageCount = (total % pageSize) > 0 ? (total / pageSize + 1) : (total / pageSize);
        // Per-run state is reset so a reused instance counts pages and results from zero and drops
        // earlier output.
        finished = false;
        this.completedPages = 0;
        pageResults.clear();
        clearLists();
        
        return this;
    }
    
    @Override
    public ProtocolRequest setOutput(Object... inputs) {
        super.setOutput(inputs);
        
        // Both lists are filled either by fetch, merged from the pages, or by parseBody from the
        // cache.
        this.updateList = (List<AppUpdateInfo>) inputs[0];
        this.packageList = (List<String>) inputs[1];
        return this;
    }
    
    @Override
    protected int fetch(boolean verifyToken) {
        for (int i = 0; i < pageCount; i++) {
            final int start = pageSize * i;
            int count;
            // count is an exclusive end index: a full page ends at start + pageSize, the last page
            // at total. With total 45 and pageSize 20, i = 2 gives start 40 and end 40 + 5 = 45.
            if (total - start > pageSize) {
                count = pageSize * i + pageSize;
            } else {
                count = pageSize * i + (total - start);
            }
            final int end = count;
            final List<InstalledAppInfo> sub = installedList.subList(start,end);
            Logger.debug("pageination soft update request: start=" + start + ", end=" + end);
            final List<AppUpdateInfo> pageApps = new ArrayList<AppUpdateInfo>();
            final List<String> pageNames = new ArrayList<String>();
            // Each page gets its own request object and its own output lists, so parallel pages
            // share nothing until onFinished merges them.
            final SoftUpdatePageProtocol pageRequest = new SoftUpdatePageProtocol(appContext,
                    this.getPushInfo());
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a background thread; the page's status code is kept for the success
                    // check at the end of fetch.
                    int ret = pageRequest.setInput(sub).setOutput(pageApps, pageNames).request(false);
                    pageResults.add(ret);
                    Logger.debug("pageination soft update request No." + String.valueOf(completedPages));
                }
            }, new TaskCallback() {

                @Override
                public void onFinished() {
                    // Merges from pages finishing at the same time are serialized on lock.
                    synchronized (lock) {
                        updateList.addAll(pageApps);
                        packageList.addAll(pageNames);
                        completedPages += 1;
                    }
                    // Only the callback that brings the count to pageCount records the cache time
                    // and expiry interval, taken from its own page request. It also stamps the
                    // last-update time and refreshes RecentGameStore.
                    if (completedPages == pageCount) {
                        finished = true;
                        timestamp = pageRequest.getCacheTime();
                        expireInterval = pageRequest.getExpiredInterval();
                        AppPrefs.getInstance(appContext).setLastUpdateTimestamp(System.currentTimeMillis());
                        Logger.debug("pageination soft update request over." +
                                "App update is " + updateList.size() + 
                                ",mTimestamp:" + timestamp +
                                ",mExpireInterval:" + expireInterval);
                        RecentGameStore.getInstance(appContext).refresh();
                    }
                }

            });
        }

        //(Synchronous) waiting for an asynchronous page requests to complete
        for (int i = 0; i < 3000 && !finished; i++) {
            try { Thread.sleep(20); } catch (Exception e) { Logger.exception(e); }
        }
        // The wait is at most 3000 polls of 20 ms, about 60 seconds. If the last page has not
        // finished by then, -1 is returned, and late callbacks still merge into the output lists
        // afterwards. With an empty installed list pageCount is 0, no page starts and finished
        // stays false, so this return is also taken after the full wait.
        if (!finished) {
            return -1;
        }
        
        // The combined update list is saved as one cache entry. getCachePrefix returns null when
        // no update was found, and then nothing is saved.
        if (this.cache.isCacheable()) {
            CacheRecord record = super.createCache();
            String response = getCachePrefix();
            if (response != null) {
                record.save(
                        this.timestamp,
                        this.expireInterval,
                        response);
            }
            Logger.debug("write soft update cache");
        }
        
        // Fail when no page has finished or any page returned an error
        if (pageResults.size() == 0) {
            return -1;
        }
        // Every page result must be 200 or 204; any other code fails the whole fetch, although the
        // merged lists and the cache are already written by then.
        for (int i = 0; i < pageResults.size(); i++) {
            if (pageResults.get(i) != null &&
                pageResults.get(i) != 200 &&
                pageResults.get(i) != 204) {
                return -1;
            }
        }
        return 200;
    }
    
    @Override
    protected int parseBody(int statusCode, String body) {
        try {
            JSONObject jRoot = new JSONObject(body);
            String key = jRoot.optString("KEY");
            
            // The cached entry must carry the page protocol's key, as written by getCachePrefix; a
            // mismatch returns -4 without touching the output lists.
            if (!cache.getProtocolKey().equals(key)) {
                Logger.error("Cache parse " + cache.getProtocolKey() + ", but response " + key);
                return -4;
            }
            
            // Cleared first so the cached entries replace earlier results instead of being
            // appended to them.
            clearLists();
            // The page parser is handed status 200 and the root object, and its result is returned
            // as is.
            int ret = cache.parseResponseBody(200, jRoot, new Object[] {this.updateList,this.packageList} );
            Logger.debug("parseResponse app update size:" + updateList.size());
            return ret;
        } catch (JSONException e) {
            Logger.exception(e);
            // Malformed JSON or numbers return -3.
            return -3;
        } catch (NumberFormatException e) {
            Logger.exception(e);
            return -3;
        }
    }

    /**
     * Get the JSON format cache data.
     * @return  App upgrade information wrapped on a JSON object.
     */
    private String getCachePrefix() {
        try {
            // Application information need to be cached.
            if (this.updateList.size() > 0) {
                // Each update becomes a positional array whose indexes match those read by
                // SoftUpdatePageProtocol.parseResponseBody, so the two must change together.
                JSONArray adq = new JSONArray();
                for (int i = 0; i < updateList.size(); ++i) {
                    AppUpdateInfo info = updateList.get(i);
                    JSONArray adqItem = new JSONArray();
                    int k = 0;
                    adqItem.put(k++, info.getPackageName());
                    adqItem.put(k++, info.getAppId());
                    adqItem.put(k++, info.getIconUrl());
                    // Doubled here because the parser halves index 3: a rating of 3.5 is stored as
                    // 7.
                    adqItem.put(k++, info.getRating() * 2f);
                    adqItem.put(k++, info.getVersionName());
                    adqItem.put(k++, info.getSize());
                    adqItem.put(k++, info.getAppName());
                    adqItem.put(k++, info.getDownloadUrl());
                    adqItem.put(k++, info.getDescription());
                    adqItem.put(k++, info.getDownloadCount());
                    adqItem.put(k++, info.getAppType());
                    adqItem.put(k++, info.getSummary());
                    adqItem.put(k++, info.getVersionCode());
                    adqItem.put(k++, info.getApkMd5());
                    JSONArray cates = new JSONArray();
                    for (String cate : info.getCategories()) {
                        cates.put(cate);
                    }
                    adqItem.put(k++, cates); // 类别
                    adqItem.put(k++, info.getLabel());
                    adqItem.put(k++, info.getIntro());
                    adqItem.put(k++, info.hasChangeLogs() ? 1 : 0);
                    JSONArray logsUpdate = SoftUpdatePageProtocol.toJsonArray(info.getChangeLogs());
                    adqItem.put(k++, logsUpdate);
                    // Index 19 is written as 0 and is not read by the parser.
                    adqItem.put(k++, 0);

                    adqItem.put(k++, info.getCountRangeStart() + "," + info.getCountRangeEnd());
                    // A missing update flag is stored as ordinal 0.
                    int adapterFlag = info.getUpdateFlag() != null ? info.getUpdateFlag().ordinal()
                            : 0;
                    adqItem.put(k++, adapterFlag);

                    adqItem.put(k++, info.getPriority());
                    adqItem.put(k++, info.getDiffUrl());
                    adqItem.put(k++, info.getUpdateNote());
                    adqItem.put(k++, info.getStatInfo());
                    adqItem.put(k++, info.getLicenseSignature());
                    // Writing stops at index 27, so for cached entries the parser's reads of
                    // indexes 28 to 34 fall back to their defaults.
                    adqItem.put(k++, info.getActivationInfo());
                    adq.put(adqItem);
                }

                // Package structure
                JSONObject jquery = new JSONObject();
                jquery.put("KEY", cache.getProtocolKey());
                // DATA is stored as a JSON string rather than an array, because the parser reads
                // it with optString and parses it again.
                jquery.put("DATA", adq.toString());
                jquery.put("EXPIRED_INTERVAL", expireInterval);
                jquery.put("CODE", 200);

                return jquery.toString();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}<br>
     * <br>
     * The cache key is the one of the page protocol.
     */
    @Override
    protected String getCacheKey(Object... args) {
        // Delegates to the page protocol, which gives SOFT_UPDATE_PAGE_v15 from its own key and
        // version.
        return cache.getCacheKey(args);
    }
    
    /**
     * Each list is cleared only once setOutput has supplied it.
     */
    private void clearLists() {
        if (this.updateList != null) {
            this.updateList.clear();
        }
        if (this.packageList != null) {
            this.packageList.clear();
        }
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input)
            throws JSONException {
        // The page protocols inside fetch build the real request bodies, so none is built here.
        return null;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject response,
            Object[] output) throws JSONException {
        return statusCode;
    }

    @Override
    public String getProtocolKey() {
        return "APP_UPDATE_BASE_PROTOCOL";
    }

}
