/*
 * Keeps, for each screen named by a single-bit page flag, the URL of the image shown when that
 * screen has nothing to display, and serves it as a Drawable. initNoContentImgInfos fills mURLs
 * from a cached JSON response, or from a network request, then publishes a clone into
 * mPublishedURLs and sets mIsImgInfoInit. getNoContentImgDrawable reads only the published copy.
 * It looks in ImageMemCache, then local storage, and otherwise queues a Wi-Fi-only download on
 * CommonTaskExecutor and returns null for that call. Every block that reads or rebuilds mURLs
 * holds the mIsImgInfoInit monitor, so loading and background downloads run one at a time.
 */
package com.priravan.market.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.NoContentImgInfo;
import com.priravan.market.net.protocol.NoContentImgProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.cache.JSONCacheFile;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NoContentImgManager {
    /**
     * Single shared instance, created on the first getInstance call; the Context given on that
     * call is the one kept for all later work.
     */
    private static NoContentImgManager mInstance;
    
    private Context mContext = null;
    /**
     * Filled by the protocol during each load; each entry carries a page-flag bitmask and one
     * image URL.
     */
    private List<NoContentImgInfo> mImgInfos = null;
    /**
     * Serves both as the loaded flag and as the lock object guarding mURLs and the image
     * downloads.
     */
    private AtomicBoolean mIsImgInfoInit = null;

    /**
     * Working map from page flag to image URL, rebuilt under the lock on every load; background
     * downloads read it under the same lock.
     */
    private SparseArray<String> mURLs = null;

    /**
     * Copy of mURLs taken after each successful load. Lookups read only this copy, which is
     * replaced as a whole and never changed in place.
     */
    private volatile SparseArray<String> mPublishedURLs = new SparseArray<String>();

    @BySDKLibInvoke
    public final static float IMG_NO_CONTENT_SCALE = 3f;

    /**
     * Keys for the two banner URLs that the response gives in their own fields, not through the
     * bitmask entries.
     */
    @BySDKLibInvoke
    public final static int DEFAULT_NOCONTENT = 0x001; //默认无内容提示

    @BySDKLibInvoke
    public final static int DEFAULT_OFFLINE = 0x002;  //默认无网络提示

    ////////////////////////////////////////////////////////////////////
    public final static int MY_GIFT_GAME = 0x004; //我的礼包游戏
    /**
     * Page flags are distinct powers of two, so one entry's getPageIdStatusSum can name several
     * pages; a sum of 0x14 (MY_GIFT_GAME | GIFT_LIST) stores its URL under both keys.
     */
    public final static int MY_GIFT_APP = 0x008; //我的礼包应用
    public final static int GIFT_LIST = 0x010; //礼包大厅
    public final static int MY_FAVORITE = 0x020; //我的收藏
    public final static int MY_RECENT_GAME = 0x040; //最近玩过
    public final static int SERACH_RESULT = 0x080; //搜索结果
    public final static int DETAIL_COMMENT = 0x100; //详情评论
    public final static int DETAIL_HISTORY = 0x200; //历史版本
    public final static int EBOOK_MY_BOOK = 0x400; //我的电子书
    public final static int DOWNLOAD_RUNNING_HAS_RECOMMEND = 0x800; //下载管理-正在下载区域---带推荐流
    public final static int DOWNLOAD_INSTALL_HAS_RECOMMEND = 0x1000; //下载管理-安装升级---带推荐流
    public final static int DOWNLOAD_NO_RECOMMEND = 0x2000; //下载管理---没有推荐流
    public final static int MANAGE_APP_UPDATE = 0x4000; //应用管理升级
    public final static int TASKCENTER_TASK_FINISHED = 0x8000; //任务中心（已完成任务列表）
    public final static int TASKCENTER_TASK_UNFINISHED = 0x10000; //任务中心（未完成任务列表）
    public final static int MY_PRIZE = 0x20000; //我的奖品
    public final static int SCORE_EXCHANGE = 0x40000; //积分商城
    public final static int ZHIYOO_MY_POST = 0x80000; //智悠我的晒单
    public final static int ZHIYOO_MY_FAVORITE = 0x100000; //智悠我的关注
    public final static int GIFT_MORE_LIST = 0x200000; //游戏礼包-更多
    public final static int PACKET_ASSIST_RECORD = 0x400000;//绿色搬家-应用的备份和历史记录
    public final static int CLEAN_PHONE_INSTALLED = 0x800000; //清理大师-已安装
    //////////////////////////////////////////////////////////////////////

    public static NoContentImgManager getInstance(Context context){
        // Created without locking; later calls ignore their context argument.
        if(mInstance == null){
            mInstance = new NoContentImgManager(context);
        }

        return mInstance;
    }

    private NoContentImgManager(Context context){
        mContext = context;

        mImgInfos = new ArrayList<NoContentImgInfo>();
        mURLs = new SparseArray<String>();
        mIsImgInfoInit = new AtomicBoolean(false);
    }

    /**
     * Loads the page-to-URL table when isForce is true or no load has yet succeeded, holding the
     * lock for the whole load, including any network request.
     */
    public void initNoContentImgInfos(boolean isForce){
        synchronized (mIsImgInfoInit) {
            if(isForce || mIsImgInfoInit.get() == false){
                NoContentImgProtocol infoProtocol = new NoContentImgProtocol(mContext);

                StringBuilder offlineBanner = new StringBuilder();
                StringBuilder noContentBanner = new StringBuilder();
                int ret = 0;

                // Marks the table as unloaded before clearing it, so lookups find no URL until a
                // new table is published; a failed load leaves the flag false, so the next
                // non-forced call tries again.
                mIsImgInfoInit.set(false);
                mURLs.clear();
                mImgInfos.clear();

                // The protocol writes the offline and no-content banner URLs into the two builders
                // and appends page entries to mImgInfos.
                infoProtocol.setOutput(offlineBanner, noContentBanner, mImgInfos);

                JSONCacheFile cacheFile = new JSONCacheFile(mContext, "GET_CONFIGURED_IMG");
                String cacheString = cacheFile.load();

                // A stored timestamp of 0 or an empty cache drops the cache file and sends a fresh
                // request; otherwise the cached JSON is parsed with no network access.
                if(DataPref.getInstance(mContext).getConfiguredImgTimestamp() == 0 || StringUtils.isEmpty(cacheString)){
                    cacheFile.delete();
                    ret = infoProtocol.request();
                }else{
                    ret = infoProtocol.parse(cacheString);
                }

                // Only a result of 200 fills the table; any other result leaves mURLs empty and
                // the flag false, so lookups return null.
                if(ret == 200){
                    if(StringUtils.isEmpty(offlineBanner.toString()) == false){
                        mURLs.put(DEFAULT_OFFLINE, offlineBanner.toString());
                    }

                    if(StringUtils.isEmpty(noContentBanner.toString()) == false){
                        mURLs.put(DEFAULT_NOCONTENT, noContentBanner.toString());
                    }

                    NoContentImgInfo imgInfo;
                    List<NoContentImgInfo> infos = new ArrayList<NoContentImgInfo>(mImgInfos);
                    Iterator<NoContentImgInfo> iter = infos.iterator();
                    while(iter.hasNext()){
                        imgInfo = iter.next();

                        // Each flag is tested on its own, so one entry can serve several pages;
                        // when two entries share a flag, the later one in the list overwrites the
                        // earlier URL.
                        if((imgInfo.getPageIdStatusSum() & MY_GIFT_GAME) == MY_GIFT_GAME){
                            mURLs.put(MY_GIFT_GAME, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & MY_GIFT_APP) == MY_GIFT_APP){
                            mURLs.put(MY_GIFT_APP, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & GIFT_LIST) == GIFT_LIST){
                            mURLs.put(GIFT_LIST, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & MY_FAVORITE) == MY_FAVORITE){
                            mURLs.put(MY_FAVORITE, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & MY_RECENT_GAME) == MY_RECENT_GAME){
                            mURLs.put(MY_RECENT_GAME, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & SERACH_RESULT) == SERACH_RESULT){
                            mURLs.put(SERACH_RESULT, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & DETAIL_COMMENT) == DETAIL_COMMENT){
                            mURLs.put(DETAIL_COMMENT, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & DETAIL_HISTORY) == DETAIL_HISTORY){
                            mURLs.put(DETAIL_HISTORY, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & EBOOK_MY_BOOK) == EBOOK_MY_BOOK){
                            mURLs.put(EBOOK_MY_BOOK, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & DOWNLOAD_RUNNING_HAS_RECOMMEND)
                                == DOWNLOAD_RUNNING_HAS_RECOMMEND){
                            mURLs.put(DOWNLOAD_RUNNING_HAS_RECOMMEND, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & DOWNLOAD_INSTALL_HAS_RECOMMEND)
                                == DOWNLOAD_INSTALL_HAS_RECOMMEND){
                            mURLs.put(DOWNLOAD_INSTALL_HAS_RECOMMEND, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & DOWNLOAD_NO_RECOMMEND)
                                == DOWNLOAD_NO_RECOMMEND){
                            mURLs.put(DOWNLOAD_NO_RECOMMEND, imgInfo.getURL());
                        }
                        
                        if((imgInfo.getPageIdStatusSum() & MANAGE_APP_UPDATE)
                                == MANAGE_APP_UPDATE){
                            mURLs.put(MANAGE_APP_UPDATE, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & TASKCENTER_TASK_FINISHED)
                                == TASKCENTER_TASK_FINISHED){
                            mURLs.put(TASKCENTER_TASK_FINISHED, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & TASKCENTER_TASK_UNFINISHED)
                                == TASKCENTER_TASK_UNFINISHED){
                            mURLs.put(TASKCENTER_TASK_UNFINISHED, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & MY_PRIZE)
                                == MY_PRIZE){
                            mURLs.put(MY_PRIZE, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & SCORE_EXCHANGE)
                                == SCORE_EXCHANGE){
                            mURLs.put(SCORE_EXCHANGE, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & ZHIYOO_MY_POST)
                                == ZHIYOO_MY_POST){
                            mURLs.put(ZHIYOO_MY_POST, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & ZHIYOO_MY_FAVORITE)
                                == ZHIYOO_MY_FAVORITE){
                            mURLs.put(ZHIYOO_MY_FAVORITE, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & GIFT_MORE_LIST)
                                == GIFT_MORE_LIST){
                            mURLs.put(GIFT_MORE_LIST, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & PACKET_ASSIST_RECORD)
                                == PACKET_ASSIST_RECORD){
                            mURLs.put(PACKET_ASSIST_RECORD, imgInfo.getURL());
                        }

                        if((imgInfo.getPageIdStatusSum() & CLEAN_PHONE_INSTALLED)
                                == CLEAN_PHONE_INSTALLED){
                            mURLs.put(CLEAN_PHONE_INSTALLED, imgInfo.getURL());
                        }

                    }
                    // Lookups read this clone without taking the lock, and the flag is set only
                    // after the new copy is in place.
                    mPublishedURLs = mURLs.clone();
                    mIsImgInfoInit.set(true);

                    // Warms the offline image: it is put into memory from local storage, or its
                    // Wi-Fi download is queued, without fetching images for other pages.
                    getNoContentImgDrawable(DEFAULT_OFFLINE, false);
                }
            }
        }
    }

    /**
     * True only after a load has succeeded and the published table holds this page flag.
     */
    private boolean hasNoContentImgURL(int pageId){
        boolean ret = false;

        if(mIsImgInfoInit.get() && mPublishedURLs != null && mPublishedURLs.indexOfKey(pageId) >= 0){
            ret = true;
        }

        return ret;
    }

    /**
     * Stores the drawable in ImageMemCache under imgId, passes it to keepImage and returns it
     * unchanged; null passes straight through and nothing is stored.
     */
    private Drawable scaleDrawableInMem(Drawable drawable, String imgId){
        if(drawable == null){
            return null;
        }
        ImageMemCache.putImage(imgId, drawable);
        ImageMemCache.keepImage(drawable);
        return drawable;
    }

    /**
     * Fetches the image for every URL in the working table except the one at index ignorePos.
     * Images already in local storage are skipped, and the rest are downloaded only while Wi-Fi is
     * available. An ignorePos of -1 skips nothing.
     */
    private void downLoadAllNoContentImg(int ignorePos){
        synchronized (mIsImgInfoInit){
            for(int i = 0; i < mURLs.size(); ++i){
                if(ignorePos == i){
                    continue;
                }

                // The image id is the decimal string of the URL's hashCode, the same key
                // getNoContentImgDrawable uses, so both paths share cache entries.
                String imgId = String.valueOf(mURLs.valueAt(i).hashCode());

                Drawable drawable = AsyncImageLoader.loadLocalImage(mContext, imgId, true);

                if(drawable == null && Connectivity.getInstance(mContext).isWifiAvailable()){
                    scaleDrawableInMem(AsyncImageLoader.downloadImage(mContext,
                            imgId, mURLs.valueAt(i), true), imgId);
                }
            }
        }
    }

    /**
     * Returns the image for pageID, or null when the page has no URL. It also returns null when
     * the image is not yet in memory or local storage; in that case a background download is
     * queued so a later call can succeed. With isDownLoadOther true, that task also fetches the
     * other pages' images.
     */
    @BySDKLibInvoke
    public Drawable getNoContentImgDrawable(final int pageID, final boolean isDownLoadOther){

        final Drawable ret;
        final String url = mPublishedURLs.get(pageID);
        if(hasNoContentImgURL(pageID) == false || url == null){
            ret = null;
        }else{
            final String imgId = String.valueOf(url.hashCode());

            // The memory cache is checked first; a hit returns at once and queues no background
            // work.
            ret = ImageMemCache.getImage(imgId);

            if(ret == null){
                Drawable drawable = AsyncImageLoader.loadLocalImage(mContext, imgId, true);
                if(drawable != null){
                    // A local-storage hit is also put into the memory cache, so the next call is
                    // served from memory.
                    return scaleDrawableInMem(drawable, imgId);
                }
                CommonTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Without Wi-Fi the task downloads nothing, and this call has already
                        // returned null.
                        if(Connectivity.getInstance(mContext).isWifiAvailable()){
                            int currPos = -1;
                            synchronized (mIsImgInfoInit){
                                // The position is recorded so the batch download can skip the
                                // image fetched here; the URL is read from the working table under
                                // the lock, not from the published copy.
                                currPos = mURLs.indexOfKey(pageID);
                                Drawable drawable = AsyncImageLoader.downloadImage(mContext, imgId, mURLs.get(pageID), true);
                                scaleDrawableInMem(drawable, imgId);
                            }

                            // The batch download runs after this block ends and takes the lock
                            // itself.
                            if(isDownLoadOther){
                                downLoadAllNoContentImg(currPos);
                            }
                        }
                    }
                });
            }
        }

        return ret;
    }
}
