/*
 * Builds the home page recommendation feed for a single- or double-column layout by sending one
 * batch of four sub-requests: recommendation slots, extents with golden banners, per-extent backup
 * items and a shared backup pool. Null entries in the returned extents are filled first from that
 * extent's backup list, then from the shared pool. Holes still left are recorded by extent and
 * index and filled through AsyncRunner with further backup requests, at most 20 rounds per
 * instance. AppBanner and golden banner positions are then adjusted, shifted and merged into one
 * list sorted by position. The lists handed to callers and to the cache are rebuilt under lock,
 * and a shared AtomicBoolean reports whether filling is still in progress.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页推荐列表的批协议
 * 将推荐位、扩容区及备选数据合并为一次请求
 */
public class HomeRecommendBatch extends BatchCallProtocol implements
        ProtocolRequest.BatchListener {

    /** 已展现过的app*/
    private static List<String> shownPackages = new ArrayList<String>();
    /** app的回调数据源，供外界处理数据 */
    private ProtocolRequest.BatchListener listener;
    /**
     * Checked with a post-increment before each backup round, so calls that see 0 through 19
     * proceed and the next one is refused; nothing in this class resets it, so the cap covers
     * every fill made by this instance.
     */
    private int asyncRequestCount;//异步请求回填数据的次数,防止服务器没返回backup相关的数据时无限请求备选数据
    /** 各扩容区的备选app，key:extentid*/
    private Map<String, List<AppInfo>> appDepotByExtent = new HashMap<String, List<AppInfo>>();
    /**
     * Backup AppBanners per extent id, filled by registerExtents for every extent whose type is
     * not 1; entries are consumed from the front as holes are filled.
     */
    private Map<String, List<AppBanner>> bannerDepotByExtent = new HashMap<String, List<AppBanner>>();
    /** 备选数据不足的扩容区extentid列表*/
    private Set<String> exhaustedExtents = new HashSet<String>();
    /** 有空位待回填的扩容区extentid*/
    private List<String> pendingExtents = new LinkedList<String>();
    /** 已填充的packagename，用于排重*/
    private List<String> usedPackages = new LinkedList<String>();
    /** 由于预备数据不够，导致推荐数据为空的位置，key:extent,value:位置*/
    private Map<String, List<Integer>> emptyPositions = new HashMap<String, List<Integer>>();
    /** 空位所在扩容区的类型，key:extent,value:1为app,2为appBanner*/
    private Map<String, Integer> emptyTypes = new HashMap<String, Integer>();
    /**当前扩容区 是否过滤已经安装的 标志*/
    private Map<String, Boolean> extentFilterFlags = new HashMap<String, Boolean>();
    /**
     * Request path reused by every sub-request, including the backup requests sent later from
     * fillFromBackup.
     */
    private String key;
    /**
     * Caller-supplied values passed to the extent request; elements 0 and 1 are encrypted into the
     * cache under RP, and when read back element 0 is replaced with a long and element 1 with a
     * string.
     */
    private Object[] extraParams;
    /** 推荐位数据*/
    private List<RecommendItem> recommendData = new LinkedList<RecommendItem>();
    /** 扩容区数据*/
    private List<Extent> extentList = new LinkedList<Extent>();
    /** 各扩容区的备选数据*/
    private List<Extent> extraExtents = new LinkedList<Extent>();
    /** 全部备选区数据*/
    private LinkedList<Extent> allDepotExtents = new LinkedList<Extent>();
    /**全部app备选数据*/
    private LinkedList<AppInfo> allAppDepot = new LinkedList<AppInfo>();
    /**全部appbanner备选数据*/
    private LinkedList<AppBanner> allBannerDepot = new LinkedList<AppBanner>();
    /**
     * App feed delivered to callers; rebuilt from fillExtents or from the async fill result, each
     * time under lock.
     */
    private List<AppInfo> appList = new LinkedList<AppInfo>();
    /** 全部备选区请求的开始位置 */
    private int backupOffset = 20;
    /** 扩容区备选请求的开始位置*/
    private int extentOffset = 0;
    /** 扩容区备选数据是否为空*/
    private boolean depotEmpty = false;
    /** 全部备选区数据是否已取完*/
    private boolean allDepotExhausted = false;
    /** 是否使用了缓存数据*/
    private boolean cacheUsed = false;
    /** 是否已填充完，如果填充不完一直异步请求*/
    private boolean fillCompleted = false;
    /**
     * Guards the rebuilding of appList, pendingBanners, bannerItems and mergedItems, and the copy
     * requestBatch makes of them.
     */
    private Object lock = new Object();
    private List<BannerItem> bannerItems = new ArrayList<BannerItem>();//golden banner 金刚位
    private List<BannerItem> mergedItems = new ArrayList<BannerItem>();//混合数据源,最终UI展示的数据源
    /**
     * Filled by the extent request; buildCacheJson starts each cache document from a copy of it,
     * and the async completion re-parses golden banners from its BANNER key.
     */
    private JSONObject cacheExtra = new JSONObject();
    /**
     * AppBanners placed in type-2 extents; their positions are adjusted and shifted before they
     * are merged with bannerItems.
     */
    private List<AppBanner> pendingBanners = new ArrayList<AppBanner>();
    private AppManager appManager;
    /**
     * 2 selects the double-column layout; any other value is treated as single column.
     */
    private int mode = 0;
    private int filledCount = 0;//当前位置的累加数, 不同于appList.size()
    private int slotCount = 0;//位置槽计数，含空位
    /**
     * Key is the running AppBanner index across type-2 extents, holes included; value is the slot
     * it took, stepping by 2 in double column. rebuildPositions drops the slots of unfilled holes
     * and reassigns banner positions from what remains.
     */
    private Map<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
    /**
     * Key is the running app index across type-1 extents, holes included; value is its slot.
     * rebuildPositions uses it to find the slot of an unfilled app hole.
     */
    private Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
    /**
     * Shared with the caller: set true while cached data is shown or a fill is pending, set false
     * once the feed is final.
     */
    private AtomicBoolean loadingFlag;
    /**
     * Appended to the cache key so single- and double-column feeds are cached separately.
     */
    private String modeName = "";

    /**
     *
     * @param ct
     * @param mode
     *            单列或双列
     */
    public HomeRecommendBatch(Context ct, int mode,
            AtomicBoolean loadingFlag) {
        super(ct);
        appManager = AppManager.getInstance(context);
        this.mode = mode;
        modeName = isDoubleMode() ? "DOUBLE" : "SINGLE";
        this.loadingFlag = loadingFlag;
    }

    /**
     * Without a listener, neither onResult nor the async completion publishes anything, and the
     * async fill result is never copied into appList.
     */
    public void setListener(ProtocolRequest.BatchListener listener) {
        this.listener = listener;
    }

    public boolean isDoubleMode() {
        return mode == 2;
    }

    /**
     * Sends the four sub-requests in one batch, then appends the current recommendations, apps and
     * merged banners to the caller's lists under lock; the caller's lists are not cleared. When
     * holes remain after filling, the completed feed arrives later through the listener.
     */
    public int requestBatch(List<RecommendItem> recomms, List<AppInfo> apps,
            List<BannerItem> items, String key, Object[] extra) {
        //1°初始化参数
        cacheUsed = false;
        // Reset so that setRefreshing in parseResponseBody reflects only this request's fill.
        fillCompleted = false;//初始化回填标志
        this.key = key;
        //获取推荐位数据
        RecommendNewRequest recommend = new RecommendNewRequest(context);
        recommend.setPath(key);
        recommend.setInput().setOutput(recommendData);
        //获取常规区，扩容区
        HomeExtentAdRequest ada = new HomeExtentAdRequest(context);
        ada.setPath(key);
        extraParams = extra;
        // Besides the extents, this request fills bannerItems with golden banners and cacheExtra
        // with data the cache document reuses.
        ada.setInput().setOutput(extentList, bannerItems, cacheExtra, extra);
        //获取扩容区备选数据
        ExtentDepotRequest back = new ExtentDepotRequest(context);
        back.setPath(this.key);
        // Per-extent backups start at extentOffset with ten per page; parseResponseBody advances
        // the offset by 10 when any came back.
        back.setInput(extentOffset, 10).setOutput(
                extraExtents);
        //获取全部备选区数据
        ExtentDepotAllRequest depotAll = new ExtentDepotAllRequest(context);
        depotAll.setPath(this.key);
        // The shared pool is first requested from 0 with 20 items, which is why backupOffset
        // starts at 20 for the async rounds.
        depotAll.setInput(0, 20).setOutput(
                allDepotExtents);
        setBatchListener(this);
        // findValidResponse inspects the first two entries of the request array, which in this
        // order are the recommendation and extent requests.
        int result = setInput(recommend, ada, back, depotAll).setOutput(recommend, ada, back, depotAll)
                .send();
        // Copied under lock because the async completion may be replacing these lists on another
        // thread.
        synchronized (lock) {
            if (recommendData != null) {
                recomms.addAll(recommendData);
            }
            if (appList != null) {
                apps.addAll(appList);
            }
            if (mergedItems != null) {
                items.addAll(mergedItems);
            }
        }
        return result;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] params)
            throws JSONException {
        return super.buildRequestBody(body, params);
    }

    /**
     * Handles two kinds of content: a cache document, marked by FLG as written in buildCacheJson,
     * which replaces the data; or a network response, which the superclass parses into the output
     * lists before the extents are filled and positioned.
     */
    @Override
    protected int parseResponseBody(int code, JSONObject content,
            Object[] request) throws JSONException {
        ProtocolRequest prot;
        if (content != null && content.optBoolean("FLG")) {
            Logger.verbose("homeBatch " + " use cache data!");
            // For non-null content parseCacheJson returns four lists: recommendations, apps,
            // AppBanners and golden banners.
            Object[] data = parseCacheJson(content);
            if (data != null) {
                // 设置缓存数据
                if (data.length == 3) {
                    updateDataSource((List<RecommendItem>) data[0], (List<AppInfo>) data[1],
                            (List<AppBanner>) data[2], null);
                    cacheUsed = true;
                } else if (data.length == 4) {
                    updateDataSource((List<RecommendItem>) data[0], (List<AppInfo>) data[1],
                            (List<AppBanner>) data[2], (List<BannerItem>) data[3]);
                    cacheUsed = true;
                }
                // Keeps the loading flag set while the cached feed is on show.
                setRefreshing(true);
            } else {
                Logger.debug("homeBatch Did not find the recommended cache data!");
            }
            // The cache branch reports 200 whether or not usable cached data was found.
            return 200;
        }
        Logger.verbose("homeBatch " + " use net data!");
        code = super.parseResponseBody(code, content, request);
        if (code == 200) {
            // Moves the per-extent backup page forward only when the first page returned data, so
            // the async rounds ask for the next ten.
            if (extraExtents.size() > 0) {
                extentOffset += 10;
            }
            // A server error on the recommendation or extent request takes precedence: its status
            // is returned and no filling is done.
            prot = findValidResponse(request, 0, 2);
            if (prot != null) {
                return prot.statusCode;
            }
            // cacheUsed is set by the cache branch and cleared by requestBatch, onResult and the
            // async completion; while it is set, network data is not filled here.
            if (!cacheUsed) {
                Logger.verbose("homeBatch " + " onParseResponse update data before!");
                synchronized (lock) {
                    appList.clear();
                    pendingBanners.clear();
                    // fillExtents returns the filled apps and AppBanners; it may also start the
                    // async fill, which later replaces these lists.
                    Object[] items = fillExtents(extentList, extraExtents);
                    appList.addAll((List<AppInfo>) items[0]);
                    pendingBanners.addAll((List<AppBanner>) items[1]);
                    // Order matters: golden banner positions are normalised first, then AppBanner
                    // positions, then AppBanners are pushed past each golden banner, and only then
                    // are both sorted into mergedItems.
                    adjustItemPositions(bannerItems);
                    adjustPositions(pendingBanners);
                    shiftPositions(pendingBanners, bannerItems);
                    sortItems(pendingBanners, bannerItems);
                    // fillExtents sets fillCompleted only when it leaves no hole, so the loading
                    // flag stays set while an async fill is pending.
                    setRefreshing(!fillCompleted);
                }
            }
        }
        return code;
    }

    /**
     * 处理位置，单排，相邻之间位置大相差1，双排，相邻之间位置大相差2
     * @param banners
     */
    private void adjustPositions(List<AppBanner> banners) {
        if (banners == null) {
            return;
        }
        // Walks the banners in list order and compares each with the previous, already adjusted
        // one. Double column: positions 3, 5, 9 become 4; then 6, because 5 is less than 2 past 4;
        // then 10, because 9 is odd. Single column only lifts a banner to one past its
        // predecessor, so 3, 3 becomes 3, 4.
        AppBanner pre = null;
        //确保postion是合法值
        for (int i = 0; i < banners.size(); i++) {
            AppBanner banner = banners.get(i);
            if (isDoubleMode()) {
                //双排位置必须为偶数，相邻之间至少相差2个位置
                if (pre == null && banner.getPosition() % 2 == 1) {
                    banner.setPosition(banner.getPosition() + 1);
                } else if (pre != null && banner.getPosition() - pre.getPosition() < 2) {
                    banner.setPosition(pre.getPosition() + 2);
                } else if (banner.getPosition() % 2 == 1) {
                    banner.setPosition(banner.getPosition() + 1);
                }
            } else {
                if (pre != null && banner.getPosition() - pre.getPosition() < 1) {
                    banner.setPosition(pre.getPosition() + 1);
                }
            }
            pre = banner;
        }
    }
    
    /**
     * 处理位置，单排，相邻之间位置大相差1，双排，相邻之间位置大相差2
     * @param banners
     */
    private void adjustItemPositions(List<BannerItem> banners) {
        // Applies the adjustPositions rules to golden banners. Null items and types 10 and 11 are
        // skipped and never become the predecessor, so they neither move nor push their
        // neighbours.
        BannerItem pre = null;
        //确保postion是合法值
        for (int i = 0; i < banners.size(); i++) {
            BannerItem banner = banners.get(i);
            if (banner == null) {
                continue;
            }
            //类型10、11的项不调整位置
            if(banner.getItemType()==10||
                    banner.getItemType()==11){
                continue;
            }
            if (isDoubleMode()) {
                //双排位置必须为偶数，相邻之间至少相差2个位置
                if (pre == null && banner.getPosition() % 2 == 1) {
                    banner.setPosition(banner.getPosition() + 1);
                } else if (pre != null && banner.getPosition() - pre.getPosition() < 2) {
                    banner.setPosition(pre.getPosition() + 2);
                } else if (banner.getPosition() % 2 == 1) {
                    banner.setPosition(banner.getPosition() + 1);
                }
            } else {
                if (pre != null && banner.getPosition() - pre.getPosition() < 1) {
                    banner.setPosition(pre.getPosition() + 1);
                }
            }
            pre = banner;
        }
    }

    /**
     * 后移相关数据
     * @param banners
     * @param items
     */
    private void shiftPositions(List<AppBanner> banners, List<BannerItem> items) {
        // Both lists must be non-empty; otherwise nothing moves, and type 10 and 11 items keep
        // their positions.
        if (banners == null
                || items == null
                || banners.size() <= 0
                || items.size() <= 0) {
            return;
        }
        int step = isDoubleMode() ? 2 : 1;
        for (int i = 0; i < items.size(); i++) {
            BannerItem item = items.get(i);
            // Types 10 and 11 get position -1, so the ascending sort in sortItems puts them ahead
            // of every non-negative position.
            if(item.getItemType()==10||
                   item.getItemType()==11){
               item.setPosition(-1);
            }else{
                // Every other golden banner pushes each AppBanner at or after its position back by
                // one slot, or two in double column. Single column example: a golden banner at 2
                // with AppBanners at 2 and 5 gives 3 and 6. Items are applied in list order, so
                // one AppBanner can be pushed by several golden banners.
                for (int j = 0; j < banners.size(); j++) {
                    AppBanner banner = banners.get(j);
                    if (banner.getPosition() >= item.getPosition()) {
                        banner.setPosition(banner.getPosition() + step);
                    }
                }
            }
        }
    }

    /**
     * 重置位置数据
     * 以记录的位置信息调整异步回填后的数据
     * @param banners
     * @param items
     */
    private void rebuildPositions(List<AppBanner> banners, List<BannerItem> items) {
        // Runs after the async fill. Holes still listed in pendingExtents give up their slots: for
        // an AppBanner hole the positionMap entry is dropped and later slots move down by the
        // step; for an app hole every banner slot after that app's slot moves down by one.
        int step = isDoubleMode() ? 2 : 1;
        Set<Map.Entry<Integer, Integer>> positionSet = positionMap.entrySet();
        int extentSize = pendingExtents.size();
        for (int i = 0; i < extentSize; i++) {
            String extent = pendingExtents.get(i);
            List<Integer> empties = emptyPositions.get(extent);//没顺序
            int type = emptyTypes.get(extent);
            if (empties != null && empties.size() > 0) {
                for (int j = 0; j < empties.size(); j++) {
                    int eposition = empties.get(j);
                    // Single column example: positionMap {0:3, 1:4, 2:5} with an unfilled banner
                    // hole at 1 becomes {0:3, 2:4}.
                    if (type == 2) {
                        positionMap.remove(eposition);
                        Set<Integer> set = positionMap.keySet();
                        Iterator<Integer> it = set.iterator();
                        while (it.hasNext()) {
                            int pos = it.next();
                            if (pos > eposition) {
                                positionMap.put(pos,
                                        positionMap.get(pos) - step);
                            }
                        }
                    }else{
                        // indexMap gives the slot the missing app held; if that is slot 1, banner
                        // slots 3 and 4 become 2 and 3.
                        int index=indexMap.get(eposition);
                        for (Map.Entry<Integer, Integer> en : positionSet) {
                            if(en.getValue()>index){
                                en.setValue(en.getValue()-1);
                            }
                        }
                    }
                }
            }
        }

        // The remaining entries, sorted by banner index, give the slots in feed order; the i-th
        // banner in the list takes the i-th slot, and banners beyond the number of slots keep
        // their current position.
        if (banners != null && banners.size() > 0) {
            Set<Integer> set = positionMap.keySet();
            Integer[] ary = new Integer[set.size()];
            Arrays.sort(set.toArray(ary));
            int availSize = Math.min(banners.size(), ary.length);
            for (int i = 0; i < availSize; i++) {
                AppBanner banner = banners.get(i);
                if (banner != null) {
                    banner.setPosition(positionMap.get(
                            ary[i]).intValue());
                }
            }
        }
        // The rebuilt positions then go through the same adjustment and golden banner shift as the
        // network path.
        adjustPositions(banners);
        shiftPositions(banners,items);

    }

    /**
     * 用缓存数据更新数据源
     * @param recommenbds
     * @param apps appList
     * @param banners pendingBanners
     * @param items
     */
    private void updateDataSource(List<RecommendItem> recommenbds,
            List<AppInfo> apps, List<AppBanner> banners, List<BannerItem> items) {
        Logger.verbose("homeBatch " + " updateDataSrc update data before!");
        synchronized (lock) {
            recommendData.clear();
            recommendData.addAll(recommenbds);
            appList.clear();
            appList.addAll(apps);
            pendingBanners.clear();
            pendingBanners.addAll(banners);
            bannerItems.clear();
            bannerItems.addAll(items);
            //调整位置
            adjustItemPositions(bannerItems);
            // Neither adjustPositions nor shiftPositions runs here, so AppBanner positions are
            // used as read from the cache and only golden banners are normalised before merging.
            sortItems(pendingBanners, bannerItems);
        }
    }
    
    /**
     * Rebuilds mergedItems from scratch; AppBanners go into a BannerItem list, so AppBanner is a
     * BannerItem subtype. Collections.sort is stable, so at equal positions AppBanners stay ahead
     * of golden banners.
     */
    private void sortItems(List<AppBanner> banners, List<BannerItem> items) {
        if (banners != null || items != null) {
            mergedItems.clear();
            mergedItems.addAll(banners);
            mergedItems.addAll(items);
            Collections.sort(mergedItems, new Comparator<BannerItem>() {
                @Override
                public int compare(BannerItem item1, BannerItem item2) {
                    return item1.getPosition() - item2.getPosition();
                }
            });
        }

    }

    /**
     * Returns the first request in [start, end) whose status is a server error, or null. The guard
     * requires at least start + end entries; with start 0 and end 2 it checks two.
     */
    private ProtocolRequest findValidResponse(Object[] request, int start,
            int end) {
        if (request == null || request.length < start + end) {
            Logger.verbose("[getServerErrorProt] use the null or overrange params!");
            return null;
        }
        ProtocolRequest prot;
        for (int i = start; i < end; i++) {
            prot = (ProtocolRequest) request[i];
            if (isServerError(prot.statusCode)) {
                return prot;
            }
        }
        return null;
    }

    @Override
    protected String buildKey(Object... params) {
        // With getVersion returning 4 the key is HOME_RECOMMEND_APP_LIST_V4_SINGLE or
        // HOME_RECOMMEND_APP_LIST_V4_DOUBLE; params are ignored, so there is one cache entry per
        // layout.
        return "HOME_RECOMMEND_APP_LIST_V" + getVersion() + "_"
                + modeName;
    }

    @Override
    protected ProtocolRequest.CacheRecord createCache(Object... params) {
        // The store's save ignores its key argument and writes the JSON built from the
        // recommendations, apps and AppBanners held at the moment save runs.
        CacheStore cache = new CacheStore(context, buildKey(params)) {
            @Override
            public boolean save(long serverTime, long cacheDuration, String key) {
                Logger.info("homeBatch save cache to file!");
                return super.save(serverTime, cacheDuration, buildCacheJson(
                        recommendData, appList, pendingBanners));
            }
        };
        return cache;
    }

    /**
     * 创建缓存的json串
     * @param recomms
     * @param apps
     * @param banners
     * @return
     */
    private String buildCacheJson(List<RecommendItem> recomms,
            List<AppInfo> apps, List<AppBanner> banners) {
        // Returns null when there are no app or recommendation lists at all.
        if (apps == null) {
            return null;
        }
        if (recomms == null) {
            return null;
        }
        JSONObject cache=null;
        try{
            // Round-tripping through a string copies cacheExtra, so the keys added below never
            // touch the field; keys such as BANNER and CACHE_EXPIRED_RES that parseCacheJson reads
            // come only from this copy.
            cache = new JSONObject(cacheExtra.toString());
        }catch(JSONException ex){
            cache = new JSONObject();
        }
        try {
            synchronized (lock) {
                // FLG true is what parseResponseBody uses to recognise cached content.
                cache.put("FLG", true);
                cache.put("KEY", buildKey());
                // CODE is 204 only when apps, recommendations and AppBanners are all empty.
                if (apps.size() <= 0 && recomms.size() <= 0
                        && banners.size() <= 0) {
                    cache.put("CODE", 204);
                } else{
                    cache.put("CODE", 200);
                }
                //推荐数据
                JSONArray j = new JSONArray();
                cache.put("RECOMMEND_DATA", j);
                for (RecommendItem recommd : recomms) {
                    if (recommd == null) {
                        continue;
                    }
                    JSONArray _j = RecommendNewRequest.toJsonArray(
                            recommd);
                    j.put(_j);
                }

                //精选app
                j = new JSONArray();
                cache.put("DATA", j);
                for (AppInfo app : apps) {
                    if (app == null) {
                        continue;
                    }
                    JSONArray _j = BannerListRequest.toJsonArray(app);
                    j.put(_j);
                }
                if(extraParams!=null){
                    // Stores extraParams elements 0 and 1 joined by a comma and encrypted;
                    // parseCacheJson splits on a comma and needs exactly two parts, so element 1
                    // is restored only if it holds no comma.
                    cache.put("RP", CipherUtil.encrypt(extraParams[0]+","+extraParams[1],"CIPHER_KEY_PLACEHOLDER"));
                }
                //拓展位
                j = new JSONArray();
                cache.put("APP_CONVERT_BANNER", j);
                for (AppBanner banner : banners) {
                    if (banner == null) {
                        continue;
                    }
                    JSONArray _j = HomeExtentAdRequest.toJsonArray(
                            banner);
                    j.put(_j);
                }
            }

        } catch (Exception e) {
            Logger.printException(e);
        }
        // Any exception inside the try is only logged, so a partly built document can still be
        // returned.
        return cache.toString();
    }

    /**
     * 解析缓存数据
     * @param content
     * @return
     */
    private Object[] parseCacheJson(JSONObject content) {
        // Each section is parsed in its own try, so a broken section yields an empty or partial
        // list while the others still load; the lists come back in the order recommendations,
        // apps, AppBanners, golden banners.
        if (content == null) {
            Logger.verbose("homeBatch [parseCacheJSONstr] with the null param!");
            return null;
        }
        List<RecommendItem> rrData = new LinkedList<RecommendItem>();
        String jsonstr = content.optString("RECOMMEND_DATA");
        try {
            JSONArray jar = new JSONArray(jsonstr);
            for (int i = 0; i < jar.length(); i++) {
                RecommendItem rr = RecommendNewRequest.parseActionBanner(jar.getJSONArray(i));
                rrData.add(rr);
            }
        } catch (JSONException ex) {
            Logger.printException(ex);
        }

        /** 精选界面的app list */
        List<AppInfo> apps = new LinkedList<AppInfo>();
        jsonstr = content.optString("DATA");
        try {
            JSONArray jar = new JSONArray(jsonstr);
            if (jar.length() > 0) {
                for (int i = 0; i < jar.length(); i++) {
                    final AppInfo app = BannerListRequest.parseAppInfo(jar
                            .getJSONArray(i));
                    apps.add(app);
                }
                // RP is only read when DATA held at least one app.
                String rpstr = content.optString("RP");
                if (!StringUtils.isEmpty((CharSequence) rpstr)) {
                    String value = CipherUtil.decrypt(rpstr, "CIPHER_KEY_PLACEHOLDER");
                    if(extraParams!=null&&!StringUtils.isEmpty((CharSequence) value)){
                        String[] vals = value.split(",");
                        // Only two non-empty parts are accepted; if parseLong fails, the exception
                        // is caught below before either element is assigned.
                        if (vals.length == 2 && !StringUtils.isEmpty((CharSequence) vals[0])
                                && !StringUtils.isEmpty((CharSequence) vals[1])) {
                            extraParams[0] = Long.parseLong(vals[0]);
                            extraParams[1] = vals[1];
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.printException(ex);
        }

        //金刚位
        List<BannerItem> gitems = new ArrayList<BannerItem>();
        jsonstr = content.optString("BANNER");
        try {
            // Golden banners are parsed into gitems using the CACHE_EXPIRED_RES flag stored in the
            // document.
            BannerListRequest.parseBannerItems(this, jsonstr, gitems,
                    null,false,null, context, content.optBoolean("CACHE_EXPIRED_RES"), 0);
        } catch (JSONException e) {
            Logger.printException(e);
        }

        /*APP转化位*/
        List<AppBanner> abdata = new ArrayList<AppBanner>();
        jsonstr = content.optString("APP_CONVERT_BANNER");
        try {
            JSONArray jar = new JSONArray(jsonstr);
            for (int i = 0; i < jar.length(); i++) {
                AppBanner aban = HomeExtentAdRequest.parseActionBanner(jar
                        .getJSONArray(i));
                abdata.add(aban);
            }

        } catch (JSONException ex) {
            Logger.printException(ex);
        }
        return new Object[] {
                rrData, apps, abdata,gitems
        };
    }

    /**
     * 填充扩容区间
     *
     * 空位优先使用该扩容区的备选数据，其次使用全部备选区；
     * 仍填充不完的位置记录下来，起线程异步回填
     *
     * @param extents 服务器返回的扩容区
     * @param backUpExtents 各扩容区的备选数据
     */
    private Object[] fillExtents(List<Extent> extents,
            List<Extent> backUpExtents) {

        // Both pools are rebuilt from allDepotExtents on every call, because collectDepots only
        // appends.
        allAppDepot.clear();//每次都要先清空;
        allBannerDepot.clear();//每次都要先清空;

        // shownPackages is static, so isShown reflects only the most recent fill by any instance.
        shownPackages.clear();

        // A null id list means no extent is marked exhausted for being missing from the reply.
        registerExtents(backUpExtents, null);
        collectDepots(allDepotExtents);
        List<AppInfo> appBlock = new LinkedList<AppInfo>();
        List<AppBanner> bannerBlock = new LinkedList<AppBanner>();
        // Positions and slot maps restart for each fill while usedPackages is kept, so packages
        // placed by earlier fills on this instance are still rejected.
        filledCount = 0;
        slotCount = 0;
        positionMap.clear();
        indexMap.clear();
        //app和appBanner各自的位置计数
        int appCount = 0, bannerCount = 0;
        for (Extent extent : extents) {
            final String eid = extent.getExtentId();
            // Stored so the async fill applies the same installed-app filter to this extent.
            extentFilterFlags.put(eid, extent.isFilterInstalled());

            if (extent.getType() == 1) {
                List<AppInfo> apps = extent.getApps();
                List<AppInfo> plans = appDepotByExtent.get(eid);
                // Decided before any backup is consumed: the shared pool serves this extent only
                // when its own backup list is missing or held fewer than 10 items.
                boolean needGetMore=false;
                if(plans!=null){
                    needGetMore=plans.size()<10;
                }else{
                    needGetMore=true;
                }
                if (apps != null) {
                    for (int j = 0; j < apps.size(); j++) {
                        AppInfo app = apps.get(j);
                        if (app != null) {
                            // Apps supplied by the server are taken as they are, without duplicate
                            // or installed checks, and each counts one position.
                            appBlock.add(app);
                            shownPackages.add(app.getPackageName());
                            filledCount++;
                        } else {
                            boolean fill = false;
                            while (plans != null && plans.size() > 0) {
                                // Backups are removed as they are tried, so a skipped or duplicate
                                // one is not offered again to later holes.
                                AppInfo plan = plans.remove(0);//区域内备用数据一定要移除
                                if (plan == null) {
                                    continue;
                                }
                                // In effect the backup is skipped only when the extent filters
                                // installed apps and this one is installed.
                                if (extent.isFilterInstalled()
                                        && (!extent.isFilterInstalled() || appManager
                                                .isInstalled(plan.getPackageName(),
                                                        plan.getVersionCode(), true))) {
                                    continue;
                                }
                                // Appending at the current size puts the backup in the hole's
                                // place within appBlock.
                                if (addApp(appBlock, plan, appBlock.size())) {
                                    filledCount++;
                                    fill=true;
                                    Logger.info("homeBatch "
                                            + "Fill " + plan.getAppName() + " at extentid: "
                                            + eid + " position:" + appCount);
                                    break;
                                }else{
                                    Logger.debug("homeBatch repeat item: " + plan.getAppName() + " at extentid: "
                                            + eid + "  in extent depot!");
                                }
                            }
                            if (needGetMore) {
                                final LinkedList<AppInfo> allAppDepot = this.allAppDepot;
                                synchronized (allAppDepot) {
                                    while (!fill && allAppDepot.size() > 0) {
                                        AppInfo plan = allAppDepot
                                                .removeFirst();//区域内备用数据一定要移除
                                        if (plan == null) {
                                            continue;
                                        }
                                        if (extent.isFilterInstalled()
                                                && (!extent.isFilterInstalled() || appManager
                                                        .isInstalled(
                                                                plan.getPackageName(),
                                                                plan.getVersionCode(),
                                                                true))) {
                                            continue;
                                        }
                                        if (addApp(appBlock, plan, appBlock.size())) {
                                            filledCount++;
                                            fill=true;
                                            Logger.info("homeBatch "
                                                    + "Fill " + plan.getAppName()
                                                    + " from allDepot  at extentid: "
                                                    + eid + " position:" + appCount);
                                            break;
                                        }else{
                                            Logger.debug("homeBatch repeat item: " + plan.getAppName()
                                                    + " from allDepot  at extentid: "
                                                    + eid + "  in extent depot!");
                                        }
                                    }
                                }
                            }

                            // With no backup found, the hole is recorded by its app index; for
                            // example, apps [A, null, B] with empty depots record index 1 and
                            // leave appBlock as [A, B].
                            if (!fill) {
                                Logger.debug("homeBatch "
                                        + "no find backup app can be filled at extentid: " + eid
                                        + " position:" + appCount + ", after filter the app:"
                                        + (app == null ? "null" : app.getAppName()));
                            /*进行初始化，用于后期填充数据*/
                                if (!emptyPositions.containsKey(eid)) {
                                    // The first hole of an extent registers it in emptyPositions,
                                    // pendingExtents and emptyTypes together, and fillFromDepots
                                    // removes it from all three together.
                                    emptyPositions.put(eid,
                                            new LinkedList<Integer>());
                                    pendingExtents.add(eid);
                                    emptyTypes.put(eid, 1);// 应用类型
                                }
                            /*记录空位*/
                                List<Integer> pos = emptyPositions.get(eid);
                                pos.add(Integer.valueOf(appCount));
                                // Removing the null and stepping j back lets the next entry be
                                // read at the same index; the counters below still advance, so the
                                // hole keeps its index and slot.
                                apps.remove(j);
                                j--;//后面的数据顶替本位置
                            }
                        }
                        // Every app entry, filled or not, takes exactly one slot, even in double
                        // column.
                        indexMap.put(appCount, slotCount);
                        slotCount++;
                        appCount++;
                    }
                }
            } else if (extent.getType() == 2) {
                List<AppBanner> banners = extent
                        .getBanners();
                List<AppBanner> plans = bannerDepotByExtent.get(eid);
                boolean needGetMore=false;
                if(plans!=null){
                    needGetMore=plans.size()<10;
                }else{
                    needGetMore=true;
                }
                if (banners != null) {
                    for (int j = 0; j < banners.size(); j++) {
                        AppBanner banner = banners.get(j);
                        if (banner != null) {
                            bannerBlock.add(banner);
                            shownPackages.add(banner.getAppInfo().getPackageName());
                            // An AppBanner's position is the running count where it sits: single
                            // column with three apps before it gives 3; double column steps 2 per
                            // banner, so 3 and then 5.
                            banner.setPosition(filledCount);
                            filledCount += (isDoubleMode() ? 2 : 1);
                        } else {
                            boolean fill = false;
                            while (plans != null && plans.size() > 0) {
                                AppBanner backup = plans.remove(0);//区域内备用数据一定要移除
                                if (backup == null) {
                                    continue;
                                }
                                AppInfo plan = backup.getAppInfo();
                                // Skips a backup without app info, or one that is installed when
                                // the extent filters installed apps.
                                if ((plan == null || extent.isFilterInstalled())
                                        && (plan == null || !extent.isFilterInstalled() || appManager
                                                .isInstalled(plan.getPackageName(),
                                                        plan.getVersionCode(), true))) {
                                    continue;
                                }
                                if (addBanner(bannerBlock, backup,
                                        bannerBlock.size())) {
                                    backup.setPosition(filledCount);
                                    filledCount += (isDoubleMode() ? 2 : 1);
                                    fill=true;
                                    Logger.info("homeBatch "
                                            + "Fill appBanner " + plan.getAppName() + " at extentid: "
                                            + eid + " position:" + bannerCount);
                                    break;
                                }else{
                                    Logger.debug("homeBatch "
                                            + "repeat appBanner: " + plan.getAppName() + " at extentid: "
                                            + eid + "  in extent depot!");
                                }
                            }
                            if (needGetMore) {
                                final LinkedList<AppBanner> allBannerDepot = this.allBannerDepot;
                                synchronized (allBannerDepot) {
                                    while (!fill && allBannerDepot.size() > 0) {
                                        AppBanner backup = allBannerDepot
                                                .removeFirst();//区域内备用数据一定要移除
                                        if (backup == null) {
                                            continue;
                                        }
                                        AppInfo plan = backup.getAppInfo();
                                        if ((plan == null || extent.isFilterInstalled())
                                                && (plan == null || !extent.isFilterInstalled() || appManager
                                                        .isInstalled(plan.getPackageName(),
                                                                plan.getVersionCode(), true))) {
                                            continue;
                                        }
                                        if (addBanner(bannerBlock, backup,
                                                bannerBlock.size())) {
                                            backup.setPosition(filledCount);
                                            filledCount += (isDoubleMode() ? 2 : 1);
                                            fill=true;
                                            Logger.info("homeBatch "
                                                    + "Fill appBanner" + plan.getAppName()
                                                    + " from allDepot  at extentid: "
                                                    + eid + " position:" + bannerCount);
                                            break;
                                        }else{
                                            Logger.debug("homeBatch "
                                                    + "repeat appBanner: " + plan.getAppName()
                                                    + " from allDepot  at extentid: "
                                                    + eid + "  in extent depot!");
                                        }
                                    }
                                }
                            }
                            if (!fill) {
                                Logger.debug("homeBatch "
                                        + "no find backup appBanner can be filled at extentid: "
                                        + eid
                                        + " position:" + bannerCount
                                        + ", after filter the app:"
                                        + (banner == null ? "null" : banner
                                                .getAppInfo().getAppName()));
                            /*进行初始化，用于后期填充数据*/
                                if (!emptyPositions.containsKey(eid)) {
                                    emptyPositions.put(eid,
                                            new LinkedList<Integer>());
                                    pendingExtents.add(eid);
                                    emptyTypes.put(eid, 2);// appBanner类型
                                }
                            /*记录空位*/
                                List<Integer> pos = emptyPositions.get(eid);
                                // AppBanner holes are recorded by banner index, the key
                                // rebuildPositions looks up in positionMap.
                                pos.add(Integer.valueOf(bannerCount));
                                banners.remove(j);
                                j--;//后面的数据顶替本位置
                            }
                        }
                        // Each banner entry, hole or not, takes two slots in double column and one
                        // in single.
                        positionMap.put(bannerCount, slotCount);
                        int slotStep = isDoubleMode() ? 2 : 1;
                        slotCount += slotStep;
                        bannerCount++;
                    }
                }
            }
        }
        final List<AppInfo> filledApps = appBlock;
        final List<AppBanner> filledBanners = bannerBlock;
        // Any recorded hole starts the async fill; the lists returned below are the partial feed
        // until it completes.
        if (emptyPositions.size() > 0) {
            final List<AppInfo> appsCopy = new LinkedList<AppInfo>();
            final List<AppBanner> bannersCopy = new LinkedList<AppBanner>();
            //起线程，等待回填
            AsyncRunner.execute(new Runnable() {

                @Override
                public void run() {
                    // The copies are made when the task runs and are filled in place by
                    // fillFromBackup, so the shared lists are only replaced in onComplete.
                    appsCopy.addAll(filledApps);
                    bannersCopy.addAll(filledBanners);
                    fillFromBackup(appsCopy, bannersCopy, emptyPositions,
                            emptyTypes);
                }
            }, new AsyncCallback() {

                @Override
                public void onComplete() {
                    // Without a listener the result is discarded and the loading flag is left as
                    // it was.
                    if (listener != null) {
                        cacheUsed = false;
                        synchronized (lock) {
                            appList.clear();
                            pendingBanners.clear();
                            bannerItems.clear();
                            appList.addAll(appsCopy);
                            pendingBanners.addAll(bannersCopy);
                            // Golden banners are re-parsed from cacheExtra, giving fresh positions
                            // before adjustItemPositions runs again.
                            bannerItems.addAll(parseBanners(cacheExtra));
                            //调整位置
                            adjustItemPositions(bannerItems);
                            // rebuildPositions must follow the golden banner adjustment, because
                            // its final shiftPositions uses those positions.
                            rebuildPositions(pendingBanners,bannerItems);
                            sortItems(pendingBanners, bannerItems);
                            
                        }
                        // The completed feed is cached and the loading flag cleared before the
                        // listener is told; this callback passes apps and merged items but not
                        // recommendations.
                        createCache().save(getCacheTime(),
                                getExpiredInterval(), null);
                        loadingFlag.set(false);
                        listener.onResult(statusCode, appList, mergedItems);
                    }
                }

            });
        } else {
            // No hole was recorded, so filling finished synchronously and the callers can clear
            // the loading flag and save the cache.
            fillCompleted = true;
            Logger.debug("homeBatch "
                    + "sync filled complete at first request!");
        }
        return new Object[] {
                filledApps, filledBanners
        };
    }

    /**
     * 异步回填空位，递归调用，最多请求20次
     * @param appList
     *            待填充的app数据流
     * @param pendingApps
     *            待填充的appBanner数据流
     * @param emptyPositions
     *            空位
     * @param emptyTypes
     */
    private void fillFromBackup(List<AppInfo> appList,
            List<AppBanner> pendingApps,
            Map<String, List<Integer>> emptyPositions,
            Map<String, Integer> emptyTypes) {
        //请求次数增加
        if(asyncRequestCount++>=20){
            // Reached once 20 rounds have run; filling is marked complete and any remaining holes
            // stay empty.
            Logger.debug("homeBatch "
                    + "async request backup data  reach the limit(20)!");
            fillCompleted = true;
            return;
        }
        Logger.debug("homeBatch "
                + "async previous requested extent backup item is not enough!");
        // Each round asks for the next backup page for extents with holes and, when needed, the
        // next page of the shared pool, then fills and recurses while holes remain.
        List<Extent> backExtents = new ArrayList<Extent>();
        List<String> eids = new ArrayList<String>();
        List<Extent> backAllExtents = new ArrayList<Extent>();
        //是否需要请求全部备选区
        boolean all = false;
        // depotEmpty is set when the last per-extent reply held no extents; then only the shared
        // pool is requested, and only if it has not run out.
        if (depotEmpty) {
            Logger.debug("homeBatch no data  in extent-depot!");
            all = !allDepotExhausted;
        } else {
            //过滤需要请求的扩容区
            Set<String> extents = emptyPositions.keySet();
            // Extents not yet exhausted get their own backup page; an exhausted one asks for the
            // shared pool instead, unless that has run out too.
            for (String extent : extents) {
                if (!exhaustedExtents.contains(extent)) {
                    eids.add(extent);
                } else {
                    all |= !allDepotExhausted;
                }
            }
        }
        // Nothing left to ask for: returns without setting fillCompleted, the holes stay empty and
        // onComplete still rebuilds positions.
        if (eids.size() == 0 && !all) {
            Logger.debug("homeBatch "
                    + "async no data  in extent-depot and all-depot!");
            return;
        }
        ExtentDepotRequest backExt = null;
        if (eids.size() > 0) {
            String[] ids = new String[eids.size()];
            ids = eids.toArray(ids);
            backExt = new ExtentDepotRequest(context);
            backExt.setPath(key);
            // Uses extentOffset, which advances by 10 after each round that returned extents, so
            // successive rounds request new pages.
            backExt.setInput(extentOffset,
                    10, ids).setOutput(
                    backExtents);
        }
        ExtentDepotAllRequest depotAll = null;
        if (all) {
            depotAll = new ExtentDepotAllRequest(context);
            depotAll.setPath(key);
            // Shared pool pages hold 20 items and start at backupOffset.
            depotAll.setInput(backupOffset, 20).setOutput(
                    backAllExtents);
        }
        ProtocolRequest[] request = null;
        if (backExt != null && depotAll != null) {
            request = new ProtocolRequest[] {
                    backExt, depotAll
            };
        } else if (backExt != null) {
            request = new ProtocolRequest[] {
                    backExt
            };
        } else if (depotAll != null) {
            request = new ProtocolRequest[] {
                    depotAll
            };
        }
        // A non-200 result ends the rounds without filling or recursing.
        if (200 == new BatchCallProtocol(context).setInput(
                request).setOutput(request).send()) {
            //注册更新全部备选区
            this.allDepotExtents.addAll(backAllExtents);
            // A page shorter than 20 marks the shared pool exhausted so it is not requested again;
            // otherwise the next page starts 20 further on.
            this.allDepotExhausted = backAllExtents.size() < 20;
            if (!allDepotExhausted) {
                backupOffset += 20;
            }
            //注册更新扩容区
            if (backExtents.size() > 0) {
                extentOffset += 10;
            }
            Logger.debug("homeBatch async requested extent backup successed! start fill");
            // emptyPositions here is the same map fillFromDepots edits, so its size afterwards
            // counts the extents still holding holes.
            fillFromDepots(appList, pendingApps, backExtents,
                    this.allDepotExtents,
                    eids, emptyTypes);
            if (emptyPositions.size() > 0) {
                fillFromBackup(appList, pendingApps, emptyPositions,
                        emptyTypes);
            }else{
                fillCompleted = true;
                Logger.info("homeBatch async filled complete!");
            }
        }

    }

    /**
     * 用新获取的备选数据回填空位，由{@link #fillFromBackup}调用
     * @param appList see {@link #fillFromBackup}
     * @param pendingBanners see {@link #fillFromBackup}
     * @param backExtents 新获取的扩容区备选数据
     * @param allbackExtents 全部备选区数据
     */
    private void fillFromDepots(List<AppInfo> appList,
            List<AppBanner> pendingBanners,
            List<Extent> backExtents,
            List<Extent> allbackExtents,
            List<String> eids,
            Map<String, Integer> emptyTypes) {
        // Passing eids marks any requested extent missing from the reply as exhausted.
        registerExtents(backExtents, eids);

        // Appends the shared-pool items to both pools without clearing them first.
        collectDepots(allbackExtents);
        Boolean ebool = true;
        // Walks extents in the order their first hole was found; each leaves pendingExtents,
        // emptyPositions and emptyTypes once all its holes are filled.
        Iterator<String> iterator = pendingExtents.iterator();
        while (iterator.hasNext()) {
            //1°决定使用哪个池子
            String extent = iterator.next();
            List<Integer> empties = emptyPositions.get(extent);
            if (empties == null) {
                continue;//如果为空，就跳过
            }
            if (emptyTypes.get(extent) == 1) {
                //2°从指定池子里捞数据
                List<AppInfo> appDepot = appDepotByExtent.get(extent);
                // An extent with no stored flag is treated as filtering installed apps.
                ebool=extentFilterFlags.get(extent);
                if (ebool == null) {
                    ebool = true;
                }
                if (appDepot != null) {
                    while (appDepot.size() > 0) {
                        AppInfo item = appDepot.remove(0);
                        if (item == null) {
                            continue;
                        }
                        // Accepts the backup unless the extent filters installed apps and it is
                        // installed; rejected items are dropped from the depot.
                        if (!(ebool && (!ebool || appManager.isInstalled(
                                item.getPackageName(), item.getVersionCode(), true)))) {
                            int position = empties.get(0);
                            // Holes are filled lowest index first and removed as filled, so each
                            // insert lands where its hole was: appList [A, B] with a hole at 1
                            // becomes [A, X, B].
                            if (addApp(appList, item, position)) {
                                Logger.info("homeBatch "
                                        + "async Fill app " + item.getAppName()
                                        + " at extentid: " + extent + " position:"
                                        + position + " from extent depot!");
                                //移除已填充的首个空位
                                empties.remove(0);

                                if (empties.size() == 0) {
                                    break;
                                }
                            } else {
                                Logger.debug("homeBatch "
                                        + " async repeat app: " + item.getAppName()
                                        + " at extentid: " + extent + "  in extent depot!");
                            }
                        }
                    }
                    /*扩容区备选数据用完仍有空位时，使用全部备选区*/
                    if (empties.size() > 0) {
                        // The shared pool is used only for extents already marked exhausted;
                        // others keep their holes for the next round's extent page.
                        if (exhaustedExtents.contains(extent)) {
                            Logger.info("homeBatch "
                                    + "async Fill app extent=" + extent
                                    + " has no data, use alldepot");
                            fillAppsFromAllDepot(appList, allAppDepot,
                                    empties, ebool, extent);
                        }
                    }
                } else {
                    Logger.info("homeBatch "
                            + "async Fill app extent=" + extent
                            + " has no data, use alldepot");
                    fillAppsFromAllDepot(appList, allAppDepot, empties,
                            ebool, extent);
                }
                // Only a fully filled extent leaves the pending set; a partly filled one keeps its
                // remaining holes for the next round.
                if (empties.size() == 0) {
                    iterator.remove();
                    emptyPositions.remove(extent);
                    emptyTypes.remove(extent);
                    Logger.info("homeBatch "
                            + "async fill app completed at extent:" + extent
                            + " and remove it!");
                }
            } else if (emptyTypes.get(extent) == 2) {
                List<AppBanner> bannerDepot = bannerDepotByExtent
                        .get(extent);
                ebool=extentFilterFlags.get(extent);
                if (ebool == null) {
                    ebool = true;
                }
                if (bannerDepot != null) {
                    while (bannerDepot.size() > 0) {
                        AppBanner item = bannerDepot.remove(0);
                        if (item == null) {
                            continue;
                        }
                        AppInfo app = item.getAppInfo();
                        // A backup AppBanner without app info is skipped in every case.
                        if ((app == null || ebool)
                                && (app == null || !ebool || appManager
                                        .isInstalled(app.getPackageName(), app.getVersionCode(), true))) {
                            continue;
                        }
                        // Same lowest-hole-first insert as for apps, into pendingBanners by banner
                        // index.
                        int position = empties.get(0);
                        if (addBanner(pendingBanners, item, position)) {
                            Logger.info("homeBatch "
                                    + "async Fill appBanner " + app.getAppName()
                                    + " at extentid: " + extent + " position:"
                                    + position + " from extent depot!");
                            //移除已填充的首个空位
                            empties.remove(0);
                            if (empties.size() == 0) {
                                break;
                            }
                        } else {
                            Logger.debug("homeBatch "
                                    + "repeat appBanner: " + app.getAppName()
                                    + " at extentid: " + extent + "  in extent depot!");
                        }
                    }
                    /*扩容区备选数据用完仍有空位时，使用全部备选区*/
                    if (empties.size() > 0) {
                        if (exhaustedExtents.contains(extent)) {
                            Logger.info("homeBatch "
                                    + "async Fill appBanner extent=" + extent
                                    + " has no data, use alldepot");
                            fillBannersFromAllDepot(pendingBanners,
                                    allBannerDepot, empties, ebool, extent);
                        }
                    }
                } else {
                    Logger.info("homeBatch "
                            + "async Fill appBanner extent=" + extent
                            + " has no data, use alldepot");
                    fillBannersFromAllDepot(pendingBanners,
                            allBannerDepot,
                            empties, ebool, extent);
                }
                if (empties.size() == 0) {
                    iterator.remove();
                    emptyPositions.remove(extent);
                    emptyTypes.remove(extent);
                    Logger.info("homeBatch "
                            + "async fill appBanner completed at extent:" + extent
                            + " and remove it!");
                }
            }
        }

    }

    /**
     * Consumes the shared app pool from the front into the extent's holes, lowest index first,
     * with the same installed filter and duplicate checks as the extent depot; it stops when the
     * holes or the pool run out, and rejected items are lost from the pool.
     */
    private void fillAppsFromAllDepot(List<AppInfo> appList,
            List<AppInfo> appDepot,
            List<Integer> empties, Boolean ebool, String extent) {
        while (appDepot.size() > 0) {
            AppInfo item = appDepot.remove(0);
            if (item == null) {
                continue;
            }
            if (!(ebool && (!ebool || appManager.isInstalled(item.getPackageName(),
                    item.getVersionCode(), true)))) {
                int position = empties.get(0);
                if (addApp(appList, item, position)) {
                    Logger.info("homeBatch "
                            + "async Fill app " + item.getAppName() + " at extentid: " + extent
                            + " position:" + position + " from all depot!");
                    //移除已填充的首个空位
                    empties.remove(0);
                    if (empties.size() == 0) {
                        break;
                    }
                } else {
                    Logger.debug("homeBatch "
                            + "async repeat app: " + item.getAppName() + "  in all depot!");
                }
            }
        }
    }

    /**
     * Same as fillAppsFromAllDepot for AppBanners, additionally skipping any backup without app
     * info.
     */
    private void fillBannersFromAllDepot(List<AppBanner> appList,
            List<AppBanner> appDepot,
            List<Integer> empties, Boolean ebool, String extent) {
        while (appDepot.size() > 0) {
            AppBanner item = appDepot.remove(0);
            if (item == null) {
                continue;
            }
            AppInfo app = item.getAppInfo();
            if ((app == null || ebool)
                    && (app == null || !ebool || appManager.isInstalled(
                            app.getPackageName(), app.getVersionCode(), true))) {
                continue;
            }

            int position = empties.get(0);
            if (addBanner(appList, item, position)) {
                Logger.info("homeBatch "
                        + "async Fill appBanner" + app.getAppName() + " at extentid: "
                        + extent + " position:" + position + " from all depot!");
                //移除已填充的首个空位
                empties.remove(0);
                if (empties.size() == 0) {
                    break;
                }
            } else {
                Logger.debug("homeBatch "
                        + "async repeat appBanner: " + app.getAppName()
                        + "  in all depot!");
            }
        }
    }

    /**
     * 注册更新各扩容区备选数据源和数据不足的标志
     * @param exts
     *            新获取的扩容区备选数据
     * @param eids
     *            本次请求的extentid，未返回数据的也记为数据不足
     */
    private void registerExtents(List<Extent> exts, List<String> eids) {

        // Stores each returned extent's backups under its id, replacing any earlier list, and
        // marks the id exhausted when fewer than 10 came back; type 1 goes to the app map, every
        // other type to the banner map.
        if (exts != null && exts.size() > 0) {
            for (Extent item : exts) {
                if (item.getType() == 1) {
                    List<AppInfo> depot = item.getApps();
                    appDepotByExtent.put(item.getExtentId(), depot);
                    if (depot == null || depot.size() < 10) {
                        exhaustedExtents.add(item.getExtentId());
                    }
                } else {
                    List<AppBanner> depot = item
                            .getBanners();
                    bannerDepotByExtent.put(item.getExtentId(), depot);
                    if (depot == null || depot.size() < 10) {
                        exhaustedExtents.add(item.getExtentId());
                    }
                }
                // Removing returned ids leaves only the requested extents the reply omitted, and
                // those are then marked exhausted.
                if (eids != null) {
                    eids.remove(item.getExtentId());
                }
            }
            depotEmpty = false;
        } else {
            // An empty or null reply sets depotEmpty, so the next round asks only for the shared
            // pool.
            depotEmpty = true;
        }
        if (eids != null) {
            this.exhaustedExtents.addAll(eids);
        }
    }

    /**
     * 更新全部备选数据集合
     * @param allDepots
     */
    private void collectDepots(List<Extent> allDepots) {
        // Appends backups of type-1 extents to the app pool and of type-2 extents to the banner
        // pool; other types and empty lists are ignored, and existing pool contents are kept.
        if (allDepots != null && allDepots.size() > 0) {
            for (Extent item : allDepots) {
                if (item.getType() == 1) {
                    List<AppInfo> depot = item.getApps();
                    if (depot != null && depot.size() > 0) {
                        allAppDepot.addAll(depot);
                    }
                } else if (item.getType() == 2) {
                    List<AppBanner> depot = item
                            .getBanners();
                    if (depot != null && depot.size() > 0) {
                        allBannerDepot.addAll(depot);
                    }
                }
            }
        }

    }

    /**
     * Returns a new list in every case; a null object or a JSON error gives a list that may be
     * empty.
     */
    private List<BannerItem> parseBanners(JSONObject obj) {
        List<BannerItem> banners = new ArrayList<BannerItem>();
        if (obj == null) {
            return banners;
        }
        try {
            BannerListRequest.parseBannerItems(this, obj.optString("BANNER"),banners, null,
                    false,null, context, obj.optBoolean("CACHE_EXPIRED_RES"), 0);
        } catch (JSONException e) {
            Logger.printException(e);
        }
        return banners;
    }

    /**
     * 添加填充appBanner
     * @param list
     * @param banner
     * @param position
     * @return
     */
    private boolean addBanner(List<AppBanner> list, AppBanner banner,
            int position) {
        if (banner != null) {
            AppInfo app = banner.getAppInfo();
            // Rejects a banner without app info, a package already placed by this instance, or one
            // the server already put in an extent.
            if (app != null && !usedPackages.contains(app.getPackageName())
                    && !containsApp(app)) {
                // A position at or past the end appends, so a hole index larger than the list
                // places the banner last.
                if (list.size() <= position) {
                    list.add(banner);
                } else {
                    list.add(position, banner);
                }
                // Records the package both for later duplicate checks and for isShown.
                usedPackages.add(app.getPackageName());
                shownPackages.add(app.getPackageName());
                return true;
            }
        }
        return false;
    }

    /**
     * 填充app
     * @param list
     * @param app
     * @param position
     * @return
     */
    private boolean addApp(List<AppInfo> list, AppInfo app,
            int position) {
        // Same acceptance rules as addBanner, applied to a bare app.
        if (app == null || usedPackages.contains(app.getPackageName())
                || containsApp(app)) {
            return false;
        }
        if (list.size() <= position) {
            list.add(app);
        } else {
            list.add(position, app);
        }
        usedPackages.add(app.getPackageName());
        shownPackages.add(app.getPackageName());
        return true;
    }

    /**
     * Checks the server's own extents: type-1 lists by AppInfo equality, type-2 banners by the
     * package name of each banner's app.
     */
    private boolean containsApp(AppInfo app) {
        if (extentList == null) {
            return false;
        }
        for (int i = 0; i < extentList.size(); i++) {
            Extent extent = extentList.get(i);
            if (extent == null) {
                continue;
            }
            if (extent.getType() == 1) {
                List<AppInfo> items = extent.getApps();
                if (items != null && app != null) {
                    if (items.contains(app)) {
                        return true;
                    }
                }

            } else if (extent.getType() == 2) {
                List<AppBanner> banners = extent
                        .getBanners();
                if (banners != null) {
                    for (AppBanner item : banners) {
                        if (item != null) {
                            AppInfo eapp = item.getAppInfo();
                            if (app != null
                                    && eapp.getPackageName().equals(
                                            app.getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing without a listener or on a server-error status. Otherwise it refills and
     * repositions from the current extents, saves the cache and clears the loading flag only if no
     * hole remains, and forwards apps, merged items and recommendations.
     */
    @Override
    public void onResult(int httpstatus, Object... contents) {
        if (listener != null&&!isServerError(httpstatus)) {
            // A server error in the recommendation or extent request replaces the status passed
            // on.
            ProtocolRequest prot = findValidResponse(contents, 0, 2);
            if (prot != null) {
                httpstatus = prot.statusCode;
            }
            Logger.verbose("homeBatch onCacheRefreshed update data before ");
            synchronized (lock) {
                appList.clear();
                pendingBanners.clear();
                // fillExtents may start another async fill here when holes remain.
                Object[] items = fillExtents(extentList, extraExtents);
                appList.addAll((List<AppInfo>) items[0]);
                pendingBanners.addAll((List<AppBanner>) items[1]);
                //调整位置
                adjustItemPositions(bannerItems);
                //调整位置
                adjustPositions(pendingBanners);
                shiftPositions(pendingBanners,bannerItems);
                sortItems(pendingBanners, bannerItems);
                
            }
            cacheUsed = false;
            Logger.verbose("homeBatch onCacheRefreshed mFillCompleted " + fillCompleted);
            if (fillCompleted) {
                createCache().save(getCacheTime(),
                        getExpiredInterval(), null);
                setRefreshing(false);
            }
            listener.onResult(httpstatus, appList, mergedItems,
                    recommendData);
        }
    }

    /**
     * A null flag means the caller does not track loading.
     */
    public void setRefreshing(boolean refreshing) {
        if (loadingFlag != null) {
            loadingFlag.set(refreshing);
        }
    }

    /**
     * Static, so any caller can ask whether a package appeared in the most recent feed; an empty
     * name returns false.
     */
    public static boolean isShown(String pckageName) {
        if (StringUtils.isEmpty((CharSequence) pckageName)) {
            return false;
        }
        return shownPackages.contains(pckageName);
    }

    @Override
    protected boolean isCacheExpiredRes(JSONObject json) {
        // Cached responses are never reported as expired.
        return false;
    }

    @Override
    protected int getVersion() {
        // Part of the cache key, so changing it stops older cache entries from being found.
        return 4;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    public void onPrepare() {
    }

}
