/*
 * Loads a list of hot apps together with banners and ad images as one batched request. If the
 * first result is unusable, it falls back to a second batch built around HotTopProtocol.
 * requestData first batches a HotAppBannersProtocol with an ads protocol. A non-200 status, a
 * non-200 banner result code or fewer than four apps sends it to the private requetOldListData,
 * which runs a child HotTopBatchProtocol with an app protocol, the same ads protocol and, when
 * reqCnt is positive, a depot protocol. Installed apps can be dropped and replaced from depot
 * pages, first synchronously and then on a background task. Cache refreshes pass through
 * onCacheRefreshed, which reshapes each protocol's outputs for the listener set by
 * setOnRecommedCacheRefreshListener; isReturn and mFillMode are shared with the child to order
 * those callbacks and cancel stale fills.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LabelOptionsManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.ui.adapter.NewFeaturedListAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts both as the batch that runs the protocols and as the refresh listener of that batch;
 * requestData registers the instance as its own listener before it requests.
 */
public class HotTopBatchProtocol extends BatchProtocol implements JSONProtocol.OnCacheRefreshListener {

    /**
     * Prefix of every cache file name built by getCacheFileName.
     */
    public static final String CACHE_KEY = "HOT_TOP_LIST";
    
    /**
     * Fill mode tokens. filterInstalled and asyncFillApp are given a mode and stop as soon as
     * mFillMode no longer equals it, so switching mFillMode to FILL_MODE_ON_CACHE_REFRESHED
     * cancels fills started with FILL_MODE_FIRST.
     */
    private static final int FILL_MODE_FIRST = 1;
    private static final int FILL_MODE_ON_CACHE_REFRESHED = 2;
    
    /**
     * Banners gathered during the fallback in requetOldListData, and passed to the app protocol as
     * its banner output. requestData copies whatever it holds into the caller's list on the direct
     * path. It is never cleared here, so its contents carry over between calls on the same
     * instance.
     */
    private List<BannerInfo> mBannerList = new ArrayList<BannerInfo>();
    /**
     * Output list of the ads protocol built in requestData; the batch request fills it, and both
     * request paths copy it into the caller's adsImageList.
     */
    private List<AdsImageInfo> mAdsImageInfo = new ArrayList<AdsImageInfo>();
    
    /**
     * Downstream listener that receives the reshaped lists. It is distinct from the listener the
     * base class notifies, which requestData sets to this instance.
     */
    private JSONProtocol.OnCacheRefreshListener mOnCacheRefreshListener;
    /**
     * True when the last request included a depot protocol, that is when reqCnt was positive; app
     * lists are then passed through filterInstalled.
     */
    private boolean mFilterInstalled = false;
    /**
     * Current fill generation, compared against the mode passed to filterInstalled and
     * asyncFillApp.
     */
    private int mFillMode = FILL_MODE_FIRST;
    
    /**
     * 暂时放清单
     */
    private String mFromList;
    
    /**
     * mReqCnt and typeRequest are both part of the cache file name, so they must be set before
     * getCacheFile or request is called.
     */
    private int mReqCnt = 0;
    private int typeRequest = 1;
    
    /**
     * Volatile because onCacheRefreshed polls it on one thread while another thread sets it; while
     * it is false, refreshes from non-banner protocols wait.
     */
    private volatile boolean isReturn = false;
    /**
     * True when the banner refresh returned apps or old banners. It decides whether old banners
     * are merged into mBannerList and whether a banner is moved to the top.
     */
    private boolean isHasData = false;
    
    /**
     * Child batch created by the private requetOldListData. It is kept so that banner refreshes on
     * this instance can pass isReturn, isHasData and the fill mode on to it.
     */
    private HotTopBatchProtocol hotTopBatchProtocol;

    public HotTopBatchProtocol(Context context) {
        super(context);
    }
    
    public boolean isFilterIntalled(){
        return mFilterInstalled;
    }
    
    /**
     * Delegates to the first input protocol, so it is only valid after setInput has placed a
     * JSONProtocol at index 0.
     */
    @Override
    public AtomicInteger getNextStartIndex() {
        return ((JSONProtocol) mInput[0]).getNextStartIndex();
    }
    
    /**
     * Sets the downstream listener; the base setOnCacheRefreshListener instead chooses who hears
     * this batch's own refreshes.
     */
    public void setOnRecommedCacheRefreshListener(JSONProtocol.OnCacheRefreshListener listener) {
        mOnCacheRefreshListener = listener;
    }
    
    public void setFromList(String fromList){
        mFromList = fromList;
    }
    
    public void setReqCnt(int reqCnt){
        mReqCnt = reqCnt;
    }
    
    public void setTypeRequest(int type){
        typeRequest = type;
    }
    
    /**
     * Setting this to true releases any thread waiting in onCacheRefreshed.
     */
    public void setReturn(boolean returnValue){
        isReturn = returnValue;
    }
    
    public void setHasData(boolean hasData){
        isHasData = hasData;
    }
    
    public void setFilterInstalled(boolean installed){
    	mFilterInstalled = installed;
    }
    
    /**
     * Changing the mode cancels fills running with the previous mode at their next check.
     */
    public void setFillMode(int mode){
        mFillMode = mode;
    }
    /**
     * Set when a banner refresh fails or returns a non-200 result code; a later successful
     * HotTopProtocol refresh then clears the page labels. Once true, it is not reset anywhere
     * here.
     */
    private boolean shouldBySecondProtocol = false;
    /**
     * 
     * 请求接口
     * 
     * @param toplist
     * @param bannerList
     * @param oldbannerList
     * @param adsImageList
     * @param expression
     * @param savePath
     * @param reqCnt
     * @param extra
     * @param sb
     * 
     * @return
     */
    public int requestData(List<NewListAppInfo> toplist, List<BannerInfo> bannerList,List<BannerInfo> oldbannerList, List<AdsImageInfo> adsImageList, 
            String expression,String savePath, int reqCnt,
            Object[] extra, StringBuilder sb) {
        // mFromList is overwritten first because the ads choice, the banner unique key and the
        // cache file name all read it.
        mFromList = expression;
        GetAdsProtocol adsProtocol = null;
        /**
         * 获取广告图
         */
        if(mFromList.endsWith("0")){
            adsProtocol = new GameListAdsProtocol(mContext);
        }else if(mFromList.endsWith("1")){
            adsProtocol = new AppListAdsProtocol(mContext);
        }
        adsProtocol.setPath(savePath);
        adsProtocol.setInput().setOutput(mAdsImageInfo);
        /**
         * 监听缓存刷新
         */
        setOnCacheRefreshListener(this);
        HotAppBannersProtocol hotAppBannersProtocol = new HotAppBannersProtocol(mContext);
        hotAppBannersProtocol.setUniqueKey("HOT_TOP_LIST_V_fixed_"+mFromList);
        // Requests four items from index 0, and writes the outputs straight into the caller's
        // toplist, bannerList, oldbannerList and extra.
        hotAppBannersProtocol.setInput(0, 4, mFromList,null).setOutput(toplist, bannerList,oldbannerList, extra);
        // Order matters: onCacheRefreshed expects the banner protocol at index 0 and the ads
        // protocol at index 1.
        this.setInput(hotAppBannersProtocol,adsProtocol).setOutput(hotAppBannersProtocol,adsProtocol);

        // With no cached result yet, isReturn starts true so that no refresh callback waits for
        // banner data. After the request, a banner cache that has not expired also sets it true.
        JSONProtocol.CacheFile cacheFile = getCacheFile(mInput);
        isReturn = !cacheFile.exists();
        int statusCode = request();
        if(!hotAppBannersProtocol.isCacheExpired()){
            isReturn = true;
        }
        // Recorded before any fallback, so the fallback knows whether the banner request already
        // returned apps or banners.
        boolean bannerHasData = false;
        if(toplist.size() > 0 || bannerList.size() > 0){
            bannerHasData = true;
        }
        // sb collects a comma-separated trace: whether the fallback ran, the app count, the banner
        // count, the fallback flag again and whether the banner cache expired. For example, a good
        // response with two apps and one banner gives "true,2,1,true," followed by the expiry
        // flag.
        if(statusCode == 200){
        	if(hotAppBannersProtocol.getResultCode() == 200){
        		// Fewer than the four apps the banner protocol asked for triggers the fallback.
        		if(toplist.size() < 4){
        			sb.append(true).append(",").append(toplist.size()).append(",").append(bannerList.size());
        			statusCode = requetOldListData(toplist, bannerList, oldbannerList, adsImageList, expression,savePath, reqCnt, extra, adsProtocol, bannerHasData, 2);
        			sb.append(",").append(true);
        		}else{
        			sb.append(false).append(",").append(toplist.size());
        			// Direct path: banners and ad images held by the instance lists are appended.
        			// Because toplist is non-empty here, a banner is moved to the top only if ad
        			// images exist.
        			if(mBannerList != null){
                        bannerList.addAll(mBannerList);
                    }
        			if(mAdsImageInfo != null){
        				adsImageList.addAll(mAdsImageInfo);
        			}
        			changeTopBannerPosition(adsImageList, bannerList, !bannerHasData);
        			sb.append(",").append(bannerList.size()).append(",").append(false);
        		}
        	}else{
        		sb.append(true).append(",").append(toplist.size()).append(",").append(bannerList.size());
        		statusCode = requetOldListData(toplist, bannerList, oldbannerList, adsImageList, expression,savePath, reqCnt, extra, adsProtocol, bannerHasData, 2);
        		sb.append(",").append(true);
        	}
        }else{
        	sb.append(true).append(",").append(toplist.size()).append(",").append(bannerList.size());
        	statusCode = requetOldListData(toplist, bannerList, oldbannerList, adsImageList, expression,savePath, reqCnt, extra, adsProtocol, bannerHasData, 2);
        	sb.append(",").append(true);
        }
        sb.append(",").append(hotAppBannersProtocol.isCacheExpired());
        LogUtils.e(sb.toString());
        return statusCode;
    }
    
    /**
     * Runs this instance as a batch of a HotTopProtocol plus, when reqCnt is positive, a depot
     * protocol reading ten items from index 0, then appends the resulting apps to toplist. With
     * reqCnt zero or negative, twenty apps are requested and no installed-app filtering happens.
     * Returns this instance.
     */
    public JSONProtocol requetOldListData(List<NewListAppInfo> toplist, List<BannerInfo> bannerList, String expression,
            String savePath, int reqCnt, NewFeaturedListAdapter adapter, int startIndex) {
        // typeRequest and mReqCnt feed getCacheFileName, so both are set before getCacheFile runs
        // below.
        typeRequest = 2;
        List<NewListAppInfo> tempApps = new LinkedList<NewListAppInfo>();
        List<NewListAppInfo> depotTmp = new LinkedList<NewListAppInfo>();

        HotTopProtocol hotTopProtocol = new HotTopProtocol(mContext) {
            @Override
            protected boolean isFilterBanner() {
                return true;
            }
        };
        hotTopProtocol.setPath(savePath);
        hotTopProtocol.setUniqueKey("HOT_TOP_LIST_V_fixed_" + mFromList);

        HotDepotAllProtocol depotProtocol = null;
        if (reqCnt > 0) {
            depotProtocol = new HotDepotAllProtocol(mContext) {
                @Override
                protected BaseInfo getParseInfo(JSONArray jsonObj) throws JSONException {
                    // Parses depot entries with the app protocol's parser. mInput[0] only becomes
                    // that HotTopProtocol once setInput below has run, which happens before
                    // request.
                    return ((HotTopProtocol) HotTopBatchProtocol.this.mInput[0]).getParseInfo(jsonObj);
                }
            };
            
            depotProtocol.setPath(savePath);
            depotProtocol.setInput(0, 10, expression).setOutput(depotTmp);
            mFilterInstalled = true;
            mReqCnt = reqCnt;
        } else {
            reqCnt = 20;
            mReqCnt = reqCnt;
            mFilterInstalled = false;
        }
        hotTopProtocol.setInput(startIndex, reqCnt, expression, adapter).setOutput(tempApps, bannerList, new ArrayList<Object>(),
                new Object[2]);

        if (depotProtocol != null) {
            setInput(hotTopProtocol, depotProtocol).setOutput(hotTopProtocol, depotProtocol);
        } else {
            setInput(hotTopProtocol).setOutput(hotTopProtocol);
        }
        // Any cached result for this input set is deleted, so this request does not start from it.
        JSONProtocol.CacheFile cacheFile = getCacheFile(mInput);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        request();
        // Depot apps replace installed ones; the cast holds because depotTmp is created as a
        // LinkedList.
        if(mFilterInstalled){
        	toplist.addAll(filterInstalled(tempApps,(LinkedList<NewListAppInfo>)depotTmp, FILL_MODE_FIRST, null));
        }else{
        	toplist.addAll(tempApps);
        }
        return this;
    }
    
    /**
     * 通过新的批量请求获取旧接口数据，并合并横幅和广告图
     */
    private int requetOldListData(List<NewListAppInfo> toplist, List<BannerInfo> bannerList, List<BannerInfo> oldbannerList,
            List<AdsImageInfo> adsImageList, String expression, String savePath, int reqCnt, Object[] extra,
            GetAdsProtocol adsProtocol, final boolean hasData, int type) {
        // Before the second batch runs, one first-round banner is moved to the top when the first
        // round returned nothing or ad images exist.
        changeTopBannerPosition(adsImageList, bannerList, !hasData);
        LinkedList<NewListAppInfo> tempApps = new LinkedList<NewListAppInfo>();
        LinkedList<NewListAppInfo> depotTmp = new LinkedList<NewListAppInfo>();
        List<BannerInfo> newBannerList = new ArrayList<BannerInfo>();

        // Banner filtering follows hasData, and isClearBannerList returns false, since mBannerList
        // is pre-filled below and passed as this protocol's banner output.
        HotTopProtocol hotTopProtocol = new HotTopProtocol(mContext) {
            @Override
            protected boolean isFilterBanner() {
                return hasData;
            }
            
            @Override
            protected boolean isClearBannerList() {
                return false;
            }
        };
        hotTopProtocol.setUniqueKey("HOT_TOP_LIST_V_fixed_" + mFromList);
        hotTopProtocol.setPath(savePath);
        
        // A new child batch runs the second request. It listens to its own refreshes and inherits
        // isReturn, hasData, the list key and the request type, which becomes part of its cache
        // file name.
        hotTopBatchProtocol = new HotTopBatchProtocol(mContext);
        hotTopBatchProtocol.setTypeRequest(type);
        hotTopBatchProtocol.setFromList(mFromList);
        hotTopBatchProtocol.setOnCacheRefreshListener(hotTopBatchProtocol);
        hotTopBatchProtocol.setReturn(isReturn);
        hotTopBatchProtocol.setHasData(hasData);
        
        HotDepotAllProtocol depotProtocol = null;
        if (reqCnt > 0) {
            depotProtocol = new HotDepotAllProtocol(mContext) {
                @Override
                protected BaseInfo getParseInfo(JSONArray jsonObj) throws JSONException {
                    // Parses with the child's HotTopProtocol at input index 0, which exists once
                    // the child's setInput below has run.
                    return ((HotTopProtocol) HotTopBatchProtocol.this.hotTopBatchProtocol.mInput[0]).getParseInfo(jsonObj);
                }
            };
            
            depotProtocol.setPath(savePath);
            depotProtocol.setInput(0, 10, expression).setOutput(depotTmp);
            mFilterInstalled = true;
        } else {
            reqCnt = 20;
            mFilterInstalled = false;
        }
        // The child receives reqCnt, which is part of its cache file name, and the filter flag.
        hotTopBatchProtocol.setReqCnt(reqCnt);
        hotTopBatchProtocol.setFilterInstalled(mFilterInstalled);
        // mBannerList is pre-filled with the caller's banners and, when isHasData is true, the old
        // banners as well.
        if (isHasData) {
            mBannerList.addAll(oldbannerList);
        }
        mBannerList.addAll(bannerList);
        hotTopProtocol.setInput(0, reqCnt, expression, null).setOutput(tempApps, mBannerList, newBannerList, extra);
        // The child forwards its reshaped results to the same downstream listener as this
        // instance.
        hotTopBatchProtocol.setOnRecommedCacheRefreshListener(mOnCacheRefreshListener);
        // Input order is app, ads, then depot, matching the indexes onCacheRefreshed reads.
        if (adsProtocol != null) {
            if (depotProtocol != null) {
                hotTopBatchProtocol.setInput(hotTopProtocol, adsProtocol, depotProtocol).setOutput(hotTopProtocol,
                        adsProtocol, depotProtocol);
            } else {
                hotTopBatchProtocol.setInput(hotTopProtocol, adsProtocol).setOutput(hotTopProtocol, adsProtocol);
            }
        }
        int statusCode = hotTopBatchProtocol.request();
        if (mFilterInstalled) {
            // Filtering runs on the child, so the child's mFillMode, and any cancellation through
            // its setFillMode, applies to this fill.
            toplist.addAll(hotTopBatchProtocol.filterInstalled(tempApps, depotTmp, FILL_MODE_FIRST, null));
        } else {
            toplist.addAll(tempApps);
        }
        if (mAdsImageInfo != null) {
            adsImageList.addAll(mAdsImageInfo);
        }
        // The pre-filled banners are removed again, so only banners added by the request stay in
        // mBannerList. With no earlier data, the request's second banner output is added to the
        // old banner list.
        if (hasData) {
            mBannerList.removeAll(oldbannerList);
        } else {
            oldbannerList.addAll(newBannerList);
        }
        mBannerList.removeAll(bannerList);
        if (mBannerList != null) {
            // One of the remaining new banners may be moved to the top, then all of them are
            // appended to the caller's bannerList.
            changeTopBannerPosition(adsImageList, mBannerList, hasData);
            bannerList.addAll(mBannerList);
        }
        return statusCode;
    }
    
    /*
     * 将第一个没有指定位置的普通横幅放到顶部
     */
    private void changeTopBannerPosition(List<AdsImageInfo> adsImageList, List<BannerInfo> bannerList,boolean isChange){
        if(!isChange && (adsImageList == null || adsImageList.size() <= 0)){
            return;
        }
        for (int i = 0; i < bannerList.size(); i++) {
            BannerInfo info = bannerList.get(i);
            if (info.getType() != 10 && info.getType() != 11 && info.getPosition() == -1) {
                info.setPosition(0);
                break;
            }
        }
    }

    /**
     * 
     * 过滤已经安装的应用
     * 
     * @param toplist
     * @param localApps 
     * @param mode 
     * @return
     */
    private List<NewListAppInfo> filterInstalled(List<NewListAppInfo> toplist,
            LinkedList<NewListAppInfo> localApps, int mode,
            List<NewListAppInfo> bannerList) {
    	// Returns a new list of the kept apps rather than editing toplist. Entries that are not
    	// app-info style are left out of it, and a null or empty toplist yields an empty list.
    	List<NewListAppInfo> appList = new LinkedList<NewListAppInfo>();
        if (toplist != null && toplist.size() > 0) {
            int firstInsertPos = 0;
            NewListAppInfo info = null;
            int cnt = 0;
            for (int i = 0; i < toplist.size(); i++) {
                info = toplist.get(i);
                if (!NewListAppInfo.isAppInfoStyle(info)) {
                    continue;
                }
                AppInfo aInfo = (AppInfo) info.getInfo().get(0);
                // A changed fill mode aborts the method and returns the input list untouched.
                if(mFillMode != mode){
                    LogUtils.w("Cancel local fill operation! mFillMode " + mFillMode
                            + ",mode " + mode);
                    return toplist;
                }
                // An app is dropped only when flag bit 2 is set and it is installed; each dropped
                // app is counted in cnt.
                if ((aInfo.getAppFlg() & 2) > 0
                        && AppManager.getInstance(mContext).
                        isInstalled(aInfo.getPackageName(), 
                                aInfo.getAppVersionCode(), true)) {
                    cnt++;
                    LogUtils.i("filter intalled with " + aInfo.getAppName());
                } else {
                    appList.add(info);
                }
                // Flag bit 1 moves the insert point to just after the entries kept so far. For
                // example, with B flagged and kept, then D unflagged and kept, the insert point is
                // 1, so a filler lands between B and D.
                if ((aInfo.getAppFlg() & 1) > 0) {
                    firstInsertPos = appList.size();
                }
            }
            LogUtils.i("filter insertPos " + firstInsertPos + ",filterCnt " + cnt);
            //应用的过滤中对列表中的出现已安装或者屏蔽安装的应用 用其它应用补充
            int count = cnt ;
            // Each dropped app is replaced by the next depot app that is app-style, not installed
            // and not already listed. localApps is consumed from the front, and count tracks how
            // many replacements are still missing.
            while(cnt > 0){
                info = null;
                boolean isHasNext = false;
                while(localApps.size() > 0){
                    if(mFillMode != mode){
                        LogUtils.w("Cancel local fill operation! mFillMode " + mFillMode
                                + ",mode " + mode);
                        return toplist;
                    }
                    info = localApps.removeFirst();
                    if (!NewListAppInfo.isAppInfoStyle(info)) {
                        continue;
                    }
                    AppInfo aInfo = (AppInfo) info.getInfo().get(0);
                    if(AppManager.getInstance(mContext).isInstalled(aInfo.getPackageName(), aInfo.getAppVersionCode(), true)
                            || appList.contains(info)){
                        continue;
                    }
                    LogUtils.i("filter fill depot app " + aInfo.getAppName() + ",at insertPos " 
                            + firstInsertPos);
                    appList.add(firstInsertPos, info);
                    count--;
                    firstInsertPos++;
                    isHasNext = true;
                    break;
                }
                if(!isHasNext){
                    break;
                }
                cnt--;
            }
            
            // Replacements the local depot could not supply are fetched on a background task,
            // which later inserts into this same returned list.
            if(count != 0){
                asyncFillApp(appList, count, firstInsertPos, mode, bannerList);
            }
        }
        
        return appList;
    }
    
    /**
     * 应用仓库异步补充
     * @param toplist
     * @param cnt
     * @param firstInsertPos
     * @param mode
     * @param bannerList
     */
    private void asyncFillApp(final List<NewListAppInfo> toplist,final int cnt, 
                    final int firstInsertPos, final int mode, final List<NewListAppInfo> bannerList){
        // Runs off the calling thread, and the filled list is reported only through
        // mOnCacheRefreshListener; with no listener, the list is still filled but never reported.
        UnimportantTaskExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                int filterCount = cnt;
                int insertPos = firstInsertPos;
                NewListAppInfo info = null;
                HotDepotAllProtocol protocol = null;
                List<NewListAppInfo> appList = new LinkedList<NewListAppInfo>();
                if(mFillMode != mode){
                    LogUtils.w("Cancel local fill operation! mFillMode " + mFillMode
                            + ",mode " + mode);
                    return;
                }
                // Pages start at index 10, after the ten items the synchronous depot request read
                // from index 0. At most ten pages of ten are tried, the last starting at index
                // 100.
                int start = 0;
                for (int i = 0; i < 10; i++) {
                    start += 10;
                    protocol = new HotDepotAllProtocol(mContext) {
                        @Override
                        protected BaseInfo getParseInfo(JSONArray jsonObj) throws JSONException {
                            return ((HotTopProtocol) HotTopBatchProtocol.this.mInput[0]).getParseInfo(jsonObj);
                        }
                    };
                    // Each page uses a fresh depot protocol that writes into appList and parses
                    // with this instance's HotTopProtocol at input index 0.
                    int code = protocol.setInput(start , 
                            10, mFromList).setOutput(appList).request();
                    // count is taken before the list is drained, so a page shorter than ten ends
                    // the paging once its entries are used.
                    int count = appList.size();
                    if (JSONProtocol.isServerError(code) || count == 0) {
                        break;
                    }
                    
                    // Same replacement rule as in filterInstalled, inserting at insertPos and
                    // advancing it after each insert.
                    while(filterCount > 0){
                        boolean isHasNext = false;
                        while(appList.size() > 0){
                            info = appList.remove(0);
                            if(!NewListAppInfo.isAppInfoStyle(info)){
                                continue;
                            }
                            AppInfo aInfo = (AppInfo) info.getInfo().get(0);
                            if(AppManager.getInstance(mContext).isInstalled(aInfo.getPackageName(), aInfo.getAppVersionCode(), true)
                                    || toplist.contains(info)){
                                continue;
                            }
                            LogUtils.i("async filter fill depot app " + aInfo.getAppName() + ",at insertPos " 
                                    + insertPos);
                            toplist.add(insertPos, info);
                            filterCount--;
                            insertPos++;
                            isHasNext = true;
                            break;
                        }
                        
                        if(!isHasNext){
                            break;
                        }
                    }
                    
                    if (filterCount == 0 || count < 10) {
                        break;
                    }
                    if(mFillMode != mode){
                        LogUtils.w("Cancel local fill operation! mFillMode " + mFillMode
                                + ",mode " + mode);
                        return;
                    }
                }
                
                // Banner entries, if given, are placed at the front in their order, then the list
                // is reported with status 200 and the last depot protocol. A server error or an
                // empty page still reaches this report; only a mode change skips it.
                if (mOnCacheRefreshListener != null) {
                    if (bannerList != null) {
                        int i = 0;
                        for (NewListAppInfo newInfo : bannerList) {
                            toplist.add(i, newInfo);
                            i++;
                        }
                    }
                    mOnCacheRefreshListener.onCacheRefreshed(200, 
                            toplist, protocol);
                }
            }
        });
    }
    
    
    /**
     * For example, mFromList "list1", mReqCnt 20 and typeRequest 2 give
     * "HOT_TOP_LIST_list1_v31_COUNT_20_fixed2"; the input arguments are ignored.
     */
    @Override
    protected String getCacheFileName(Object... input) {
        return CACHE_KEY+"_"+mFromList+"_v31_COUNT_"+mReqCnt+ "_fixed"+typeRequest ;
    }
    
    /**
     * Forwards expiry to the downstream listener when one is set.
     */
    @Override
    public void onCacheExpired() {
        if (mOnCacheRefreshListener != null) {
            mOnCacheRefreshListener.onCacheExpired();
        }
        
    }

    /**
     * Reshapes each protocol refresh into app, banner and ad lists and forwards them. Nothing
     * happens without a downstream listener or when inst is null. inst[0] identifies the source
     * protocol, and its outputs are read by slot position.
     */
    @Override
    public void onCacheRefreshed(int statusCode, Object... inst) {
    	LogUtils.e("statusCode:"+statusCode);
        if(mOnCacheRefreshListener != null){
            if(inst != null){
            	// A banner refresh that fails with a server error still releases waiting threads
            	// on this instance and on the child.
            	boolean isCurBanner = inst[0] instanceof HotAppBannersProtocol;
            	if(isCurBanner && isServerError(statusCode)){
            		isReturn = true;
            		if(hotTopBatchProtocol != null){
            			hotTopBatchProtocol.setReturn(true);
            		}
            		
            	}
            	if(!isCurBanner){
	            	// A refresh from any protocol other than the banner one blocks this thread,
	            	// polling every 100 ms, until isReturn is set; isReturn is set when the banner
	            	// refresh arrives, when it fails with a server error, or when requestData
	            	// finds no cache file or a banner cache that has not expired.
	            	while(!isReturn){
	            		try{
	            			LogUtils.e("wait first protocol!");
	            			Thread.sleep(100);
	            		}catch (Exception e) {
						}
	            	}	
            	}
            	
            	// A successful banner response without label info clears the stored label hash and
            	// JSON for its key. Any other banner outcome sets shouldBySecondProtocol, so a
            	// later HotTopProtocol result decides.
            	LabelOptionsManager manager = null;
            	if(isCurBanner && statusCode ==200) {
            		 HotAppBannersProtocol hotTopBanner = (HotAppBannersProtocol) inst[0];
            		 if(hotTopBanner.getResultCode() == 200){ //这里验证banner 上的top.label 
            			 if(!hotTopBanner.hasBannerLabelInfo()){
            				 manager = LabelOptionsManager.getInstance(mContext);
            				 manager.putHashByPage(hotTopBanner.getUniqueKey(), "");
            				 manager.putJsonByPage(hotTopBanner.getUniqueKey(), "");
            			 }
            		 } else{
            			 shouldBySecondProtocol = true;
            		 }
            		 
            	}else if(isCurBanner && (statusCode!=200 || ((HotAppBannersProtocol)inst[0]).getResultCode() !=200)){
            		shouldBySecondProtocol = true; //为了解决banner 接口的一些问题，让后一个请求应用数据的时候也要清空标签
            	}
            	
            	// Only a status of 200 from a HotTopProtocol acts on the flag. Labels for its key
            	// are cleared when its result has no label info or its result code is 204.
            	if(shouldBySecondProtocol && statusCode == 200 && inst[0] instanceof HotTopProtocol) { 
            		HotTopProtocol ht = (HotTopProtocol)inst[0];
            		int htResCode = ht.getResultCode();
            		//第二个请求失败或者请求成功告知服务端没有top标签的时候去删除原来的标签，
            		//甚至请求banner成功，但是服务器返回的top.label为null也需要反馈这里，保持标签是当前应用
            		if(((htResCode == 200 && !ht.hasBannerLabelInfo()) || htResCode == 204) ){ 
                		if(manager==null){
                			manager = LabelOptionsManager.getInstance(mContext);
                		}
                		manager.putHashByPage(ht.getUniqueKey(), "");
     				    manager.putJsonByPage(ht.getUniqueKey(), "");
                	}
            	}
            	
                // Server errors are not forwarded at all.
                if (!isServerError(statusCode)) {
                    List<NewListAppInfo> toplist = new LinkedList<NewListAppInfo>();
                    List<NewListAppInfo> depotApps = new LinkedList<NewListAppInfo>();
                    List<AdsImageInfo> adsImageList = new ArrayList<AdsImageInfo>();
                    List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
                    List<BannerInfo> oldbannerList = new ArrayList<BannerInfo>();
                    if(inst.length > 0){
                        // Output slots 0, 1 and 2 fill toplist, oldbannerList and bannerList in
                        // that order; a result with fewer than three slots leaves them empty.
                        if(inst[0] instanceof HotTopProtocol){
                            Object[] extras = ((HotTopProtocol)inst[0]).getOutputParams();
                            if (extras != null && extras.length > 2) {
                                if (extras[0] instanceof List<?>) {
                                    toplist.addAll((List<NewListAppInfo>)extras[0]);
                                }
                                if (extras[1] instanceof List<?>) {
                                	oldbannerList.addAll((List<BannerInfo>)extras[1]);
                                }
                                if (extras[2] instanceof List<?>) {
                                    bannerList.addAll((List<BannerInfo>)extras[2]);
                                }
                            }
                        }else if(inst[0] instanceof HotAppBannersProtocol){
                            HotAppBannersProtocol mHotAppBannersProtocol = (HotAppBannersProtocol)inst[0];
                            Object[] extras = mHotAppBannersProtocol.getOutputParams();
							// Banner outputs are read only for result code 200, and isHasData then
							// reflects whether apps or old banners arrived. isReturn is set in
							// every case, releasing waiting refreshes here and in the child.
							if (mHotAppBannersProtocol.getResultCode() == 200) {
								if (extras != null && extras.length > 2) {
                                    if (extras[0] instanceof List<?>) {
                                        toplist.addAll((List<NewListAppInfo>) extras[0]);
                                    }
                                    if (extras[1] instanceof List<?>) {
                                    	oldbannerList.addAll((List<BannerInfo>)extras[1]);
                                    }
                                    if (extras[2] instanceof List<?>) {
                                        bannerList.addAll((List<BannerInfo>) extras[2]);
                                    }
                                }
								isHasData = toplist.size()>0 || oldbannerList.size()>0;
                            }
							isReturn = true;
							if(hotTopBatchProtocol != null){
								hotTopBatchProtocol.setHasData(isHasData);
								hotTopBatchProtocol.setReturn(isReturn);
                        	}
                        }
                        // Indexes 1 and 2 carry the ads and depot protocols, matching the input
                        // order the requests set.
                        if(inst.length > 1){
                            Object ads = inst[1];
                            if(ads instanceof GetAdsProtocol){
                                Object[] extras = ((GetAdsProtocol)ads).getOutputParams();
                                if (extras != null && extras.length > 0 && extras[0] instanceof List<?>) {
                                	adsImageList.addAll((List<AdsImageInfo>)extras[0]);
                                }
                            }
                        }
                        if(inst.length > 2){
                            Object depot = inst[2];
                            if(depot instanceof HotDepotAllProtocol){
                                Object[] extras = ((HotDepotAllProtocol)depot).getOutputParams();
                                if (extras != null && extras.length > 0 && extras[0] instanceof List<?>) {
                                	depotApps.addAll((List<NewListAppInfo>)extras[0]);
                                }
                            }
                        }
                        boolean filterInstalled = mFilterInstalled;
                        boolean isAppBanner = inst[0] instanceof HotAppBannersProtocol;
                        LogUtils.e("mFilterInstalled :"+filterInstalled+"===="+isAppBanner);
                        // Switching to FILL_MODE_ON_CACHE_REFRESHED cancels fills begun with
                        // FILL_MODE_FIRST on this instance, and on the child when a banner refresh
                        // arrives.
                        mFillMode = FILL_MODE_ON_CACHE_REFRESHED;
                        if(hotTopBatchProtocol != null && isAppBanner){
                            hotTopBatchProtocol.setFillMode(FILL_MODE_ON_CACHE_REFRESHED);
                        }
                        // Only app refreshes are filtered, using the depot apps delivered in the
                        // same batch.
                        if(!isAppBanner && mFilterInstalled){
                            toplist = filterInstalled(toplist, 
                                    (LinkedList<NewListAppInfo>)depotApps, mFillMode, null);
                        }
                        // For banner refreshes isChange becomes the inverse of isHasData, and for
                        // all other refreshes it is always true. So only a banner refresh with
                        // data can skip moving a banner to the top, and then only when there are
                        // no ad images.
                        boolean isChange = isHasData;
                        if(isAppBanner){//返回为banner接口
                            if(isChange){
                                isChange = false;
                            }else{
                                isChange = true;
                            }
                        }else{
                            if(!isChange){
                                isChange = true;
                            }
                        }
                        changeTopBannerPosition(adsImageList, oldbannerList, isChange);
                        mOnCacheRefreshListener.onCacheRefreshed(statusCode, toplist,oldbannerList, adsImageList,bannerList,inst[0]);
                    }
                }
            }
        }
    }

    /**
     * Enables the base class cache for this batch, with file names from getCacheFileName.
     */
    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

}
