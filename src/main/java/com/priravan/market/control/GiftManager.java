/*
 * Acts as a single process-wide store and controller for gift data: it loads gift lists and page
 * tab names through network protocols, keeps the user's obtained gifts in TableMyGift and in
 * per-type memory lists, and runs obtain and reserve requests. initGiftListInfo fills the per-list
 * maps keyed by list id. obtainGiftInfo and reserveGift write the server's answer into the
 * GiftInfo, copy it into matching entries of the other cached lists through updateGiftInfoCache,
 * and then notify the data-change observers and the obtain observers. initLocationGiftInfosCache
 * syncs the local table with the server, rebuilds the lists from the table, and stores the gift
 * count, capped at 99, in DataPref. The position-based obtain and reserve overloads only act once
 * initGiftListInfo has cached the list they index into.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.GiftPageTabNameInfo;
import com.priravan.market.model.TaskInfo;
import com.priravan.market.model.TaskResultInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.GiftListProtocol;
import com.priravan.market.net.protocol.GiftPageTabProtocol;
import com.priravan.market.net.protocol.GiftReserveProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.MyGiftProtocol;
import com.priravan.market.net.protocol.ObtainGiftOverObtainProtocol;
import com.priravan.market.net.protocol.ObtainGiftProtocol;
import com.priravan.market.net.protocol.tms.GetSyncTaskResultProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableMyGift;
import com.priravan.market.ui.DialogActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.InstallCommendActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.WordBreakTextView;
import com.priravan.market.util.StringFormatUtils;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance. The constructor keeps the application context rather than
 * the caller's context, so the singleton never holds an activity.
 */
public class GiftManager {
    
    /**
     * In updateGiftInfoCache this value makes matching entries in other lists copy fields from the
     * new info and keep their own objects. Any other value replaces those entries with the info
     * object itself.
     */
    public static final int FROM_DETAIL = 1;
    
    /**
     * Any from value other than FROM_DETAIL, including this one, takes the replace path in
     * updateGiftInfoCache.
     */
    public static final int FROM_DEFAULT = 0;
    
    /**
     * Cap on the gift count written to DataPref. For example, 150 rows in the table store 99 and
     * 12 rows store 12. After a successful obtain the count only grows while it is below 99, so 98
     * becomes 99 and then stays at 99.
     */
    private static final int GIFT_SHOW_MAX_COUNT = 99;
    
    /**
     * Application context for protocols, the table and DataPref. Calls that need an activity take
     * one as a parameter.
     */
    private Context mContext;
    
    private static GiftManager mInstance;
    
    /**
     * Game gift lists keyed by the defaultId (list id) passed to initGiftListInfo. The stored list
     * is the caller's own list object, so the caller and this map share it.
     */
    private Map<Integer, List<GiftInfo>> mGiftGameData = new HashMap<Integer, List<GiftInfo>>();
    
    /**
     * App gift lists, keyed and shared the same way as mGiftGameData.
     */
    private Map<Integer, List<GiftInfo>> mGiftAppData = new HashMap<Integer, List<GiftInfo>>();
    
    /**
     * Only stored and returned here. Nothing in this class reads it.
     */
    private int mCurrPosition;

    /**
     * Monitor used by addGift so the "is it already in the table" check and the insert happen as
     * one step when two obtain results arrive on different threads.
     */
    private Object mLock = new Object();
    
    /*************************************** 等待领取的礼包的状态  *********************************************/
    // 正在领取
    public static final int STATE_PROCESSING_OBTAIN = 0;
    
    // 正在预约
    public static final int STATE_PROCESSING_RESERVE = 1;
    
    // 正在取消预约
    public static final int STATE_PROCESSING_CANCEL_RESERVE = 2;
    
    // 正在激活超新星
    public static final int STATE_PROCESSING_OVER_NEW_OBTAIN = 3;
    /*************************************************************************************************/
    
    /************************************* 领取失败的状态 ********************************************/
    
    // 领取失败
    public static final int STATE_FAILE_OBTAIN = 0;
    
    // 预约失败
    public static final int STATE_FAILE_RESERVE = 1;
    
    // 取消预约失败
    public static final int STATE_FAILE_CANCEL_RESERVE = 2;
    
    // 预约礼包已下线
    public static final int STATE_FAILE_RESERVE_EXPIRES = 3;
    
    // 激活超新星失败
    public static final int STATE_FAILE_OVER_NEW_OBTAIN = 4;
    
    /*************************************************************************************************/
    
    
    
    /************************************* 安装游戏的状态 ********************************************/
    // 已安装游戏
    public static final int STATE_GAME_INSTALLED = 1;
    
    // 游戏未安装
    public static final int STATE_GAME_NOT_INSTALLED = 2;
    
    // 游戏可更新
    public static final int STATE_GAME_UPDATE = 3;
    
    // 游戏下载中
    public static final int STATE_GAME_DOWNLOADING = 4;
    
    // 游戏已下载
    public static final int STATE_GAME_DOWNLOADED = 5;

    /*************************************************************************************************/
    
    /********************************** 等待礼包的处于那种状态  *****************************************/
    // 不能领取
    public static final int CAN_NOT_OBTAIN = 0;
    
    // 能领取
    public static final int CAN_OBTAIN = 1;
    
    // 可以预约
    public static final int CAN_RESERVE = 2;
    
    // 已预约
    public static final int CAN_GRED_CODE = 7;
    
    // 可以使用
    public static final int CAN_USE = 4;
    
    // 可以超新星激活
    public static final int CAN_OVER_NEW_OBTAIN = 5;
    /*************************************************************************************************/
    
    
    /************************************ 获取礼包的类型 ****************************************/
    // 领取
    public static final int PROTOCOL_TYPE_OBTAIN = 1;
    
    // 激活超新星
    public static final int PROTOCOL_TYPE_OVER_OBTAIN = 2;
    
    // 预约  
    public static final int PROTOCOL_TYPE_RESERVE = 3;
    /*************************************************************************************************/
    
    // 领取或超新星激活或预约或取消超新星用到了网络请求所以要做超时处理
    public static final int PROTOCOL_TIMEOUT = 40*1000;

    /**
     * Has the same value, 3, as PROTOCOL_TYPE_RESERVE and STATE_GAME_UPDATE. The constant groups
     * overlap numerically, so a value only has meaning together with the method it is passed to.
     */
    public static final int CANCEL_RESERVE = 3;
    
    public static final String GIFT_FILE = "MARKET_OBTAIN_GIFT_LIST";
    
    /**
     * Set just before each obtain or reserve request and cleared after it returns, so
     * getCurrentProtocol gives the request in flight, if any. It is volatile because reserveGift
     * writes it on an executor thread while other threads may read it.
     */
    private volatile JSONProtocol mCurrentProtocol;
    
    /**
     * Both the "local cache synced" flag and the monitor that serializes
     * initLocationGiftInfosCache. setLocalGiftInfoIsInit(false) makes the next non-redo call sync
     * with the server again.
     */
    private AtomicBoolean mLocationGiftInfosCacheInited;
    
    /**
     * Flag and monitor for initGiftPageTabName. It becomes true only after a 200 response has
     * filled both tab lists.
     */
    private AtomicBoolean mGiftPageTabNameInited;
    
    /**
     * Gifts with a normal obtain in progress, keyed by gift id. Entries are added on the first
     * obtainGiftInfo call and removed on every final outcome, and isObtainingGift reads them.
     */
    private Map<String, GiftInfo> mObtainingGiftInfoMaps;
    
    /**
     * The user's obtained game gifts, newest first, rebuilt from TableMyGift. The getter returns
     * this live list, so callers see later reloads and inserts.
     */
    private List<GiftInfo> mLocationGameGiftInfos;
    
    /**
     * The user's obtained app gifts, kept in the same way as the game list.
     */
    private List<GiftInfo> mLocationAppGiftInfos;
    
    /**
     * Gifts with an over-new-obtain request in progress, keyed by gift id. isOverObtainingGift
     * reads it.
     */
    private Map<String, GiftInfo> mOverObtaingGiftInfos ;
    
    /**
     * Receivers of obtainGiftComplete and reserveGiftComplete. Register and unregister lock on
     * this list, and null and duplicate registrations are ignored.
     */
    private List<ObtainGiftObsever> mObsevers = new ArrayList<ObtainGiftObsever>();
    
    /**
     * Receivers told, with the list id, that cached gift lists changed. Every access holds this
     * list's lock.
     */
    private List<GiftDataChangeObserver> mDataChanageObsevers = new ArrayList<GiftDataChangeObserver>();
    
    /**
     * Game tab names. initGiftPageTabName replaces them only after a successful request.
     */
    private List<GiftPageTabNameInfo> mTabNameGameInfos = new ArrayList<GiftPageTabNameInfo>();
    
    /**
     * App tab names, updated together with the game tab names.
     */
    private List<GiftPageTabNameInfo> mTabNameAppInfos = new ArrayList<GiftPageTabNameInfo>();
    
    /**
     * Same TableMyGift instance that addGift and useGift fetch again with getInstance.
     */
    private TableMyGift mTableMyGift;
    
    /**
     * Simple class names of activities registered through addForgrounActivity. isForgroundActivity
     * uses them to choose which activity counts as the front screen.
     */
    private  Set<String> mGiftAdaterAct = new HashSet<String>();
    
    /**
     * Also used as the gift_type column value in the table queries built below.
     */
    public static final int TYPE_GIFT_GAME = 2; //游戏礼包
    
    /**
     * App gifts. Both type values route lists in initGiftListInfo, initLocationGiftInfosCache and
     * delLocalGiftInfo, and other values match no case there.
     */
    public static final int TYPE_GIFT_APP = 1; //软件礼包
    
    /**
     * Returns the live list, not a copy. Its contents change whenever the cache is reloaded or
     * addGift inserts a gift.
     */
    public List<GiftInfo> getLocationGameGiftInfos() {
        return mLocationGameGiftInfos;
    }
    
    public List<GiftInfo> getLocationAppGiftInfos() {
        return mLocationAppGiftInfos;
    }
    
    public List<GiftPageTabNameInfo> getGiftGamePageTabName() {
        return mTabNameGameInfos;
    }
    
    public List<GiftPageTabNameInfo> getGiftAppPageTabName() {
        return mTabNameAppInfos;
    }
    
    public int getCurrPosition() {
        return mCurrPosition;
    }
    
    /**
     * Returns null when no game list has been cached under this id yet, which the position-based
     * overloads check for.
     */
    public List<GiftInfo> getGiftGameListInfo(int type) {
        return mGiftGameData.get(type);
    }
    
    public Map<Integer, List<GiftInfo>> getGiftGameData() {
        return mGiftGameData;
    }
    
    /**
     * Replaces any list already stored under the id.
     */
    public void setGiftGameListInfo(int type, List<GiftInfo> list) {
        mGiftGameData.put(type, list);
    }
    
    public List<GiftInfo> getGiftAppListInfo(int type) {
        return mGiftAppData.get(type);
    }
    
    public Map<Integer, List<GiftInfo>> getGiftAppData() {
        return mGiftAppData;
    }
    
    /**
     * Passing false forces the next blockUntilLocalGiftInfosInit to query the server again instead
     * of only reading the table.
     */
    public void setLocalGiftInfoIsInit(boolean isInit) {
        if(null != mLocationGiftInfosCacheInited) {
            mLocationGiftInfosCacheInited.set(isInit);
        }
    }

    public void setCurrPosition(int currPosition) {
        mCurrPosition = currPosition;
    }
    
    public JSONProtocol getCurrentProtocol() {
        return mCurrentProtocol;
    }
    
    /**
     * Synchronized so concurrent first calls build one instance. The context argument is used only
     * by the call that creates it and ignored afterwards.
     */
    public static synchronized GiftManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new GiftManager(context);
        }

        return mInstance;
    }

    /**
     * Private constructor that sets up the empty in-memory lists, maps and flags and keeps the
     * application context.
     */
    private GiftManager(Context context) {
        mContext = context.getApplicationContext();
        mLocationGameGiftInfos = new ArrayList<GiftInfo>();
        mLocationAppGiftInfos = new ArrayList<GiftInfo>();
        mObtainingGiftInfoMaps = new HashMap<String, GiftInfo>();
        mOverObtaingGiftInfos = new HashMap<String, GiftInfo>();
        mLocationGiftInfosCacheInited = new AtomicBoolean(false);
        mGiftPageTabNameInited = new AtomicBoolean(false);
        mTableMyGift = TableMyGift.getInstance(mContext);
    }
    
    /**
     * 请求礼包列表 并根据类型缓存为游戏的礼包或软件的礼包
     * @param activity
     * @param defaultId
     * @param giftList
     * @param listener
     * @param path
     * @param type   TYPE_GIFT_GAME 或 TYPE_GIFT_APP
     */
    public int initGiftListInfo(MarketBaseActivity activity, int defaultId, 
            List<GiftInfo> giftList, JSONProtocol.OnCacheRefreshListener listener, String path
            , int type, int isObsertable) {
        // Uses the activity as the protocol's context when one is given, and falls back to the
        // application context otherwise.
        GiftListProtocol protocol = new GiftListProtocol(activity == null ? mContext : activity);
        protocol.setOnCacheRefreshListener(listener);
        protocol.setPath(path);
        // The protocol fills giftList. Only a 200 status stores that list under defaultId, so a
        // failed request leaves the previously cached list in place while the caller still gets
        // the status code.
        int statusResultCode = protocol.setInput(defaultId, 0, 20, type).setOutput(giftList, isObsertable).request();
        if(HttpURLConnection.HTTP_OK == statusResultCode) {
            // A type other than the two gift types caches nothing but still returns the status.
            switch (type) {   
            case TYPE_GIFT_GAME:
                mGiftGameData.put(defaultId, giftList);
                break;
                
            case TYPE_GIFT_APP:
                mGiftAppData.put(defaultId, giftList);
                break;
            }   
        }
        return statusResultCode;
    }
    
    /**
     * Called from notifiyGiftDataChange with the id of the list that triggered the change.
     */
    public interface GiftDataChangeObserver {
        public void giftDataChanage(int type);
    }
    
    /**
     * Ignores null and an observer that is already registered, so each observer is called once per
     * change.
     */
    public void registerDataChangeObserver(GiftDataChangeObserver observer) {
       synchronized (mDataChanageObsevers) {
           if(null != observer && !mDataChanageObsevers.contains(observer)) {
               mDataChanageObsevers.add(observer);
           }
       }
    }
    
    public void unregisterDataChangeObserver(GiftDataChangeObserver observer) {
        synchronized (mDataChanageObsevers) {
            if(null != observer) {
                mDataChanageObsevers.remove(observer);
            }
        }
        
    }
    
    /**
     * Runs for every updateGiftInfoCache call. The data observers are called under their list's
     * lock. The gift observers are called over a copy, so one of them registering during the
     * callback does not break the loop.
     */
    private void notifiyGiftDataChange(int defaultId) {
        synchronized (mDataChanageObsevers) {
            for(GiftDataChangeObserver observer : mDataChanageObsevers) {
                observer.giftDataChanage(defaultId);
            }
        }
        for (unnamed.GiftObserver observer : new ArrayList<unnamed.GiftObserver>(mGiftObservers)) {
            observer.onGiftListChanged(new unnamed.GiftEventArg(defaultId));
        }
    }

    /** The "my gifts" screen's observers: told of changed gift lists and of removed local gifts. */
    private final List<unnamed.GiftObserver> mGiftObservers = new ArrayList<unnamed.GiftObserver>();

    /**
     * Ignores an observer that is already registered. These observers also receive
     * onLocalGiftRemoved from delLocalGiftInfo.
     */
    public void registerGiftObserver(unnamed.GiftObserver observer) {
        if (!mGiftObservers.contains(observer)) {
            mGiftObservers.add(observer);
        }
    }
    
    /**
     * 查询服务器上礼包页面的标签名称
     */
    public void blockUntilGiftPageTabNameInit() {
        // The first call blocks the calling thread on the network request. Once a request has
        // succeeded, later calls return at once.
        initGiftPageTabName(false);
    }
    
    /**
     * The flag's lock makes concurrent callers run one request at a time, and redo forces a new
     * request. Results go into temporary lists and replace the stored names only on a 200 status,
     * so a failure keeps the old names and the old flag value.
     */
    public void initGiftPageTabName(boolean redo) {
        synchronized (mGiftPageTabNameInited) {
            if(redo || !mGiftPageTabNameInited.get()) {
                GiftPageTabProtocol protocol = new GiftPageTabProtocol(mContext);
                List<GiftPageTabNameInfo> gameLlist = new ArrayList<GiftPageTabNameInfo>();
                List<GiftPageTabNameInfo> appList = new ArrayList<GiftPageTabNameInfo>();
                int statusResultCode = protocol.setOutput(gameLlist,appList).request();
                if (statusResultCode == HttpURLConnection.HTTP_OK) {
                    // clearGiftPageTabInfos resets the flag to false, so the flag has to be set to
                    // true again after the new names are added.
                    clearGiftPageTabInfos();
                    mTabNameGameInfos.addAll(gameLlist);
                    mTabNameAppInfos.addAll(appList);
                    mGiftPageTabNameInited.set(true);
                }
            }
        }
    }
    
    /**
     * Also resets the flag, so the next blockUntilGiftPageTabNameInit fetches the names again.
     */
    public void clearGiftPageTabInfos() {
        mTabNameGameInfos.clear();
        mTabNameAppInfos.clear();
        mGiftPageTabNameInited.set(false);
    }
    
    /**
     * The game call forces a server sync (redo). On a 200 or 204 that call sets the flag, so the
     * app call only reloads from the table. If the game sync failed, the app call tries the sync
     * again.
     */
    public void InitLocationGiftInfosAllCache(String path) {
        //游戏
       initLocationGiftInfosCache(true, path, 2);
       //软件
       blockUntilLocalGiftInfosInit(path, 1);
    }
    
    /**
     * 加载指定类型的本地礼包缓存 只在尚未初始化时向服务器同步
     */
    public void blockUntilLocalGiftInfosInit(String path, int type) {
        // Syncs only if the cache is not yet synced, then always reloads the requested type from
        // the table.
        initLocationGiftInfosCache(false, path, type);
    }
    
    /** 初始化本地礼包缓存
     * @param redo
     * 如果 redo 为 true 强制从服务器获取礼包
     * 如果 redo 为 false 则只在第一次获取数据库礼包 后面只从数据库获取
     * @param path
     * @param type TYPE_GIFT_GAME 或 TYPE_GIFT_APP
     */
    public void initLocationGiftInfosCache(boolean redo, String path, int type) {
        // Runs under the flag's lock so a sync and a reload never interleave between threads.
        synchronized (mLocationGiftInfosCacheInited) {
            if (redo || !mLocationGiftInfosCacheInited.get()) {
                // Every local row is sent to the server, and the protocol fills the app and game
                // result lists with the server's view.
                List<GiftInfo> allGiftInLocation = mTableMyGift.findAll();
                
                //用于接收服务端返回来的数据
                List<GiftInfo> apkGiftList = new ArrayList<GiftInfo>();
                List<GiftInfo> gameGiftList = new ArrayList<GiftInfo>();
                MyGiftProtocol protocol = new MyGiftProtocol(mContext);
                protocol.setPath(path);
                int statusResultCode = protocol.setInput(allGiftInLocation).setOutput(apkGiftList, gameGiftList).request();
                // On 200 the server lists are written into the table and the cache counts as
                // synced. On 204 nothing is written but it still counts as synced. Any other
                // status leaves the flag false, so a later non-redo call retries, and the table
                // reload below still runs.
                if (statusResultCode == HttpURLConnection.HTTP_OK) {// 200
                    // This helper clears the flag, which is why the flag is set to true again
                    // after updateInfo.
                    clearLocationGiftInfosCacheInner();
                    mTableMyGift.updateInfo(apkGiftList,gameGiftList);
                    mLocationGiftInfosCacheInited.set(true);
                    DataPref.getInstance(mContext).setSyncLocalGift(true);
                } else if(statusResultCode == HttpURLConnection.HTTP_NO_CONTENT) {// 204
                    mLocationGiftInfosCacheInited.set(true);
                    DataPref.getInstance(mContext).setSyncLocalGift(true);
                }
            }
            //全部游戏礼包或者软件礼包
            String whereClauses = "gift_type = " + type;
            List<GiftInfo> typeList = mTableMyGift.find(whereClauses, null, null, "obtain_time DESC");
            // A null result leaves the in-memory list as it was. A type that is neither game nor
            // app only refreshes the count below.
            if(null != typeList) {
                switch (type) {
                case TYPE_GIFT_GAME:
                    mLocationGameGiftInfos.clear();
                    mLocationGameGiftInfos.addAll(typeList);
                    break;
                case TYPE_GIFT_APP:
                    mLocationAppGiftInfos.clear();
                    mLocationAppGiftInfos.addAll(typeList);
                    break;
                }
            }
            //礼包总数
            List<GiftInfo> allGifts = mTableMyGift.find(null, null, null, "obtain_time DESC");
            if(null!= allGifts) {
                if(GIFT_SHOW_MAX_COUNT <= allGifts.size()) {
                    DataPref.getInstance(mContext).setGifts(GIFT_SHOW_MAX_COUNT);
                } else {
                    DataPref.getInstance(mContext).setGifts(allGifts.size());
                }
            } else {//如果数据库里面没有找到数据则把礼包数量设置为0
                DataPref.getInstance(mContext).setGifts(0);
            }
        }
    }
    
    /**
     * Clears the flag together with the lists. Callers that finish a sync must set the flag again.
     */
    private void clearLocationGiftInfosCacheInner() {
        mLocationGameGiftInfos.clear();
        mLocationAppGiftInfos.clear();
        mLocationGiftInfosCacheInited.set(false);
    }
    
    /**
     * 从本地缓存中删除礼包记录
     * @param info
     */
    public void delLocalGiftInfo(GiftInfo info) {
        // A null info does nothing. Otherwise the row is deleted, the list of that gift's type is
        // rebuilt, the count is recalculated, and the gift observers are told.
        if (null != info) {
            // sqlEscapeString quotes the gift id, so the id is matched as a string literal.
            String whereClauses = "gid=" + DatabaseUtils.sqlEscapeString(info.getGiftId());
            mTableMyGift.remove(whereClauses);

            List<GiftInfo> modifyInfo = null;
            // 已领取的礼包列表 进行修改
            String gid = "gift_type = " + info.getGiftType();
            //根据礼包类型获取礼包列表
            modifyInfo = mTableMyGift.find(gid, null, null, "obtain_time DESC");

            // For a type other than game or app, the table row is still removed but neither
            // in-memory list is rebuilt.
            switch (info.getGiftType()) {
            case TYPE_GIFT_GAME:
                mLocationGameGiftInfos.clear();
                // The table query can return null, as the later count code expects, and the list
                // then stays empty.
                if (null != modifyInfo) {
                    mLocationGameGiftInfos.addAll(modifyInfo);
                }
                break;

            case TYPE_GIFT_APP:
                mLocationAppGiftInfos.clear();
                if (null != modifyInfo) {
                    mLocationAppGiftInfos.addAll(modifyInfo);
                }
                break;
            }

            // 修改礼包数量
            List<GiftInfo> allGifts = mTableMyGift.find(null, null, null, "obtain_time DESC");
            if(null != allGifts) {
                if(GIFT_SHOW_MAX_COUNT <= allGifts.size()) {
                    DataPref.getInstance(mContext).setGifts(GIFT_SHOW_MAX_COUNT);
                } else {
                    DataPref.getInstance(mContext).setGifts(allGifts.size());
                }
            } else {//如果数据库里面没有找到数据则把礼包数量设置为0
                DataPref.getInstance(mContext).setGifts(0);
            }
            // Iterates over a copy so observers may register during the callback.
            for (unnamed.GiftObserver observer : new ArrayList<unnamed.GiftObserver>(mGiftObservers)) {
                observer.onLocalGiftRemoved(info);
            }
        }
    }

    /**
     * This runs the obtain or over-new-obtain request on the calling thread, which blocks until
     * the protocol returns. On the first call the gift is put into the matching in-progress map,
     * so isObtainingGift or isOverObtainingGift report it as busy. Every outcome, including the
     * final retry failure, removes it again and notifies the obtain observers. Any exception is
     * swallowed after the gift is removed from both maps and the obtain observers are notified.
     */
    public void obtainGiftInfo(int defaultId, GiftInfo info, boolean isFirst, String path,
            MarketBaseActivity activity, int from) {
        // 如果是第一次进来就把状态改为正在领取状态
        if(isFirst) {
            // Which in-progress map the gift joins depends on its isObtain value at the first
            // call. Later retries pass isFirst false and do not add it again.
            if(info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                mOverObtaingGiftInfos.put(info.getGiftId(),info);
            }else {
                mObtainingGiftInfoMaps.put(info.getGiftId(),info);
            }
        }
        TaskResultInfo resultInfo;
        int type;
        resultInfo = new TaskResultInfo();
        // 更新request
        int statusResultCode = HttpURLConnection.HTTP_OK;
        try {
            // Each call, retries included, chooses the protocol from the gift's current isObtain
            // value.
            if (info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                ObtainGiftOverObtainProtocol protocol = new ObtainGiftOverObtainProtocol(activity == null ? mContext
                        : activity);
                protocol.setPath(path);
                // Published so getCurrentProtocol returns this request while it blocks.
                mCurrentProtocol = protocol;
                statusResultCode = protocol.setInput(info.getGiftId())
                        .setOutput(info).request();
                type = PROTOCOL_TYPE_OVER_OBTAIN;
            } else {
                ObtainGiftProtocol protocol = new ObtainGiftProtocol(activity == null ? mContext
                        : activity);
                protocol.setPath(path);
                mCurrentProtocol = protocol;
                // Sent to the server with the id of task "T7" when TaskCenterManager has such a
                // task, and sent empty otherwise.
                JSONObject fromObj = new JSONObject();
                try {
                    TaskInfo iTaskInfo = TaskCenterManager.getInstance(activity).getTaskInfo("T7");
                    if(iTaskInfo != null){
                        fromObj.put("taskId", String.valueOf(iTaskInfo.getId()));
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                // isFirst is sent as 1 on the first attempt and 0 on timer retries. The protocol
                // writes the outcome into info and any task-center result into resultInfo.
                statusResultCode = protocol.setInput(info.getGiftId(), isFirst ? 1 : 0, fromObj, from)
                        .setOutput(info, resultInfo).request();
                type = PROTOCOL_TYPE_OBTAIN;
            }
            mCurrentProtocol = null;
            // On 200 the outcome depends on the obtain state the protocol wrote into info:
            // success, a failure state, or state 2, which schedules a retry.
            if (statusResultCode == HttpURLConnection.HTTP_OK) {
                if (null != info) {
                    // Success needs both obtain state 1 and a non-empty key.
                    if (info.getGiftObtainState() == 1
                            && !StringUtils.isEmpty(info.getKey())) {
                        // 移除集合中的info对象 是否成功返回都需要清空
                        if (info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                            // The over-new-obtain success path does not call addGift and does not
                            // change the stored gift count, unlike the normal obtain path below.
                            mOverObtaingGiftInfos.remove(info.getGiftId());
                            updateGiftInfoCache(defaultId, info, from, type);
                            // 通知监听者礼包领取状态改变
                            notifyObtainGiftState(info, from);
                            //添加礼包个数到任务中心
                            GlobalData.getInstance().addWealthGiftNum(1);
                        } else {
                            // 领取成功 缓存领取的礼包信息 
                            addGift(info);
                            // The table insert and the removal from the map both happen before
                            // observers are notified, so an observer checking isObtainingGift
                            // already sees false.
                            mObtainingGiftInfoMaps.remove(info.getGiftId());
                            updateGiftInfoCache(defaultId, info, from, type);
                            // 通知监听者礼包领取状态改变
                            notifyObtainGiftState(info, from);
                            //添加礼包个数到任务中心
                            GlobalData.getInstance().addWealthGiftNum(1);
                            // 缓存一份
                            DataPref dp = DataPref.getInstance(mContext);
                            // Increments the stored count only below the cap. For example, 98
                            // becomes 99, and 99 stays 99.
                            if (dp.getGifts() < GIFT_SHOW_MAX_COUNT) {
                                dp.setGifts(dp.getGifts() + 1);
                            }
                            //***********************处理任务中心逻辑部分***********************
                             /* 有任务更新返回 */
                            switch (resultInfo.getSync()) {
                                case -1:
                                    // 任务更新失败
                                    LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                                    // TaskCenterManager decides from the flag whether a toast is
                                    // shown.
                                    if(TaskCenterManager.getInstance(mContext).isNeedToast(resultInfo.getFlag())){
                                        activity.showToastSafe(mContext.getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                                    }
                                    // [53003]关键信息验证失败
                                    if (resultInfo.getFlag() == 53003) {
                                        // 修改enForce值为1
                                        TaskCenterManager.getInstance(mContext).enForceErrorTaskData();
                                    }
                                    break;
                                case 0:
                                    // 同步返回 直接更新任务信息
                                    updateGiftTaskInfo(activity, resultInfo);
                                    break;
                                case 1:
                                    // 异步处理
                                    getAsynResult(resultInfo, activity);
                                    break;
                            }
                            //***********************处理任务中心逻辑部分***********************
                        }
                    } else if (info.getGiftObtainState() != 2) {

                        if (info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                            mOverObtaingGiftInfos.remove(info.getGiftId());
                        } else {
                            // The normal path clears both maps, which covers a gift that was first
                            // registered under the other map.
                            mOverObtaingGiftInfos.remove(info.getGiftId());
                            mObtainingGiftInfoMaps.remove(info.getGiftId());
                        }
                        // 通知监听者礼包领取状态改变
                        notifyObtainGiftState(info, from);
                    } else if (info.getGiftObtainState() == 2) {
                        if (info.getRequestCount() > 0) {
                            // 倒计时完毕之后 进行请求数量判断后进行服务器请求
                            Timer timer = new Timer();
                            // Each retry creates its own Timer and runs obtainGiftInfo on that
                            // timer's thread with isFirst false, so the gift stays in its
                            // in-progress map between attempts.
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    // Decremented before the call so the retry chain reaches the
                                    // count of 0 that ends it.
                                    info.setRequestCount(info.getRequestCount() - 1);
                                    obtainGiftInfo(defaultId, info, false, path, activity, from);
                                }
                            }, info.getInterval());
                            
                        } else {
                            // 重试次数用完之后仍然无果 直接刷新界面 
                            mOverObtaingGiftInfos.remove(info.getGiftId());
                            mObtainingGiftInfoMaps.remove(info.getGiftId());
                            // STATE_FAILE_OBTAIN (0) is written as the obtain state so observers
                            // and showFailToast treat the gift as failed.
                            info.setGiftObtainState(STATE_FAILE_OBTAIN);
                            // 通知监听者礼包领取状态改变
                            notifyObtainGiftState(info, from);
                        }
                    }
                }
            } else if (statusResultCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if (info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                    mOverObtaingGiftInfos.remove(info.getGiftId());
                } else {
                    mOverObtaingGiftInfos.remove(info.getGiftId());
                    mObtainingGiftInfoMaps.remove(info.getGiftId());
                    info.setFailedCode(3);
                    info.setGiftObtainState(STATE_FAILE_OBTAIN);
                    activity.showToastSafe(activity.getString(R.string.toast_gift_deleted),
                            Toast.LENGTH_SHORT);
                }
                // 通知监听者礼包领取状态改变
                notifyObtainGiftState(info, from);
            } else {
                if (info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                    mOverObtaingGiftInfos.remove(info.getGiftId());
                } else {
                    mOverObtaingGiftInfos.remove(info.getGiftId());
                    mObtainingGiftInfoMaps.remove(info.getGiftId());
                }
                // 通知监听者礼包领取状态改变
                notifyObtainGiftState(info, from);
            }
        } catch (Exception e) {
            mOverObtaingGiftInfos.remove(info.getGiftId());
            mObtainingGiftInfoMaps.remove(info.getGiftId());
            notifyObtainGiftState(info, from);
        }
    }
    
    /**
     * Polls the server for an asynchronous task result on the calling thread. Starting from count
     * c, at most 50 - c requests are made. Flag 0 increments the count and recurses, flag 1
     * applies the result, and any other flag ends in the failure handling. A non-200 response ends
     * polling silently.
     */
    private void getAsynResult(TaskResultInfo resultInfo,MarketBaseActivity activity){
        if(resultInfo.getCount() >= 50) return;
        try {
            // getQueryWait is in seconds. For example, 3 sleeps 3000 ms. An interrupt only cuts
            // the wait short, and the request still follows.
            Thread.sleep(resultInfo.getQueryWait() * 1000);//过多久后进行请求
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
        //请求
        TaskResultInfo futureResultInfo = new TaskResultInfo();
        if (HttpURLConnection.HTTP_OK == new GetSyncTaskResultProtocol(activity)
                .setInput(resultInfo.getSyncLogid(),resultInfo.getCount())
                .setOutput(futureResultInfo).request()) {
            switch (futureResultInfo.getFlag()) {
                case 0://
                    // 继续请求结果
                    LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                    // IncreaseCount both moves the count sent to the server and brings the 50
                    // limit closer, which bounds the recursion depth.
                    resultInfo.IncreaseCount();
                    getAsynResult(resultInfo, activity);
                    break;
                case 1://
                    // 任务完成 任务信息更新
                    updateGiftTaskInfo(activity, futureResultInfo);
                    break;
                default:
                    // 任务失败
                    LogUtils.e("TaskResult:" + resultInfo.getFinishTime());
                    if(TaskCenterManager.getInstance(mContext).isNeedToast(resultInfo.getFlag())){
                        activity.showToastSafe(mContext.getResources().getString(R.string.task_user_info_error), Toast.LENGTH_SHORT);
                    }
                    // [53003]关键信息验证失败
                    if (resultInfo.getFlag() == 53003) {
                        // 修改enForce值为1
                        TaskCenterManager.getInstance(mContext).enForceErrorTaskData();
                    }
                    break;
            }
        }
    }
    
    /**
     * Every case shows a task-finished animation. -1, 0 and 1 use the plain message with the
     * points. Other totals show progress, for example finishedQty 2 of totalQty 5 and point 10.
     * The task record and the wealth points change only when a task of the result's type exists.
     */
    private void updateGiftTaskInfo(MarketBaseActivity activity,TaskResultInfo resultInfo){
        //有任务更新返回
        TaskCenterManager mTaskCenterManager = TaskCenterManager.getInstance(activity);
        switch (resultInfo.getTotalQty()) {
            case -1: //无总量
                mTaskCenterManager.showTaskFinishedAmin(activity.getString(R.string.task_toast_gift_ok, resultInfo.getPoint()));
                break;
            case 0: //数据错误(totalQty)
                LogUtils.e("res data totalQty error!");
                mTaskCenterManager.showTaskFinishedAmin(activity.getString(R.string.task_toast_gift_ok, resultInfo.getPoint()));
                break;
            case 1: //任务完成
                mTaskCenterManager.showTaskFinishedAmin(activity.getString(R.string.task_toast_gift_ok, resultInfo.getPoint()));
                break;
            default: //任务没有完成
                mTaskCenterManager.showTaskFinishedAmin(activity.getString(R.string.task_toast_gift_ok_progress, resultInfo.getFinishedQty(), resultInfo.getTotalQty(), resultInfo.getPoint()));
                break;
        }
        // Points are added only when a task of this type is found, so an unknown type only shows
        // the animation.
        TaskInfo taskInfo = TaskCenterManager.getInstance(activity).getTaskInfo(resultInfo.getType());
        if(taskInfo != null){
            taskInfo.setFinishedNum(resultInfo.getFinishedQty());
            taskInfo.setTotalNum(resultInfo.getTotalQty());
            taskInfo.setFinishTime(resultInfo.getFinishTime());
            GlobalData.getInstance().addWealthPointNum(resultInfo.getPoint());
            mTaskCenterManager.noticeTaskInfoChanged();//通知任务信息改变
        }
    }

    /**
     * Resolves the gift from the cached list for giftType and type, and passes type on as the
     * defaultId. A missing list, a position past the end, or an unknown giftType does nothing.
     */
    public void obtainGiftInfo(int type, int position, boolean isFirst, String path,
            MarketBaseActivity activity, int giftType, int from) {
        List<GiftInfo> giftList = null;
        switch (giftType) {
        case TYPE_GIFT_GAME:
            giftList = getGiftGameListInfo(type);
            break;

        case TYPE_GIFT_APP:
            giftList = getGiftAppListInfo(type);
            break;
        }

        if (giftList != null && giftList.size() > position) {
            GiftInfo info = giftList.get(position);
            obtainGiftInfo(type, info, isFirst, path, activity, from);
        }
    }

    /**
     * Returns at once. The request runs on CommonTaskExecutor. The path is read on the calling
     * thread before hand-off, so it reflects the caller's current path.
     */
    public void reserveGift(final int defaultId, final GiftInfo info, final int state,
            final MarketBaseActivity activity, final int from) {
        final String path = PathAnalysis.getPath();
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                GiftReserveProtocol protocol = new GiftReserveProtocol(
                        mContext);
                StringBuilder resCode = new StringBuilder();
                protocol.setPath(path);
                mCurrentProtocol = protocol;
                // The protocol fills resCode with the server's result digit and updates info. On
                // success, state 1 sets isObtain to 3 and state 0 sets it to CAN_RESERVE (2).
                // Failures below set the opposite values.
                int resultCode = protocol.setInput(info.getGiftId(), state).setOutput(resCode, info)
                        .request();
                String data = null;
                mCurrentProtocol = null;
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    // An empty result string counts as 1 (success). Otherwise the digit string is
                    // parsed as an int.
                    int dataResult = 1;
                    if (!TextUtils.isEmpty((data = resCode.toString()))) {
                        dataResult = Integer.parseInt(data.toString());
                    }
                    if (dataResult == 1) {
                        info.setReserveSuccess(true);
                        if (state == 1) {
                            info.setIsObtain(3);
                        } else if (state == 0) {
                            info.setIsObtain(2);
                        }

                        // Only a successful reserve copies the change into the other cached lists
                        // and raises the data-change notification.
                        updateGiftInfoCache(defaultId, info, from, PROTOCOL_TYPE_RESERVE);
                       
                    } else if (dataResult == 0) {
                        info.setReserveSuccess(false);
                        info.setIsObtain(1);
                        info.setState(mContext.getString(R.string.game_gift_obtain));
                    }
                    // 通知监听者礼包状态改变
                    notifyReserveGiftState(info, from);
                } else if (resultCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    activity.dismissAllSelfDialogSafe();
                    activity.showToastSafe(activity.getString(R.string.toast_gift_deleted),
                            Toast.LENGTH_SHORT);


                } else {
                   
                    info.setReserveSuccess(false);
                    if (state == 1) {
                        info.setIsObtain(2);
                    } else if (state == 0) {
                        info.setIsObtain(3);
                    }
                    // 通知监听者礼包状态改变
                    notifyReserveGiftState(info, from);
                }
            }
        });
    }
    
    /**
     * 更新礼包缓存
     * info为要更新的礼包信息
     * @param defaultId
     * @param info
     */
    private void updateGiftInfoCache(final int defaultId, final GiftInfo info, int from,
            int opType) {
        // 1更新本地缓存 游戏列表
        switch (info.getGiftType()) {
        case TYPE_GIFT_GAME:
            for (Integer key : mGiftGameData.keySet()) {
                if(info != null && key != defaultId){
                    List<GiftInfo> list = mGiftGameData.get(key);
                    for (int i = 0; i < list.size(); i++) {
                        GiftInfo tmpInfo = list.get(i);
                        if (tmpInfo.getGiftId().equals(info.getGiftId())) {
                            // FROM_DETAIL copies fields into the existing object, so other holders
                            // of it see the change. Otherwise the entry is replaced and both lists
                            // share the info object.
                            if (from == FROM_DETAIL) {
                                setAppDetailGiftInfoCompat(tmpInfo, info, opType);
                            } else {
                                list.set(i, info);
                            }
                        }
                    }
                }
            }
            break;
        case TYPE_GIFT_APP:
            // 3软件列表
            for (Integer key : mGiftAppData.keySet()) {
                if(info != null && key != defaultId){
                    List<GiftInfo> list = mGiftAppData.get(key);
                    for (int i = 0; i < list.size(); i++) {
                        GiftInfo tmpInfo = list.get(i);
                        if (tmpInfo.getGiftId().equals(info.getGiftId())) {
                            if (from == FROM_DETAIL) {
                                setAppDetailGiftInfoCompat(tmpInfo, info, opType);
                            } else {
                                list.set(i, info);
                            }
                        }
                    }
                }
            }
            break;
        }
        // Observers get the id of the list that started the change, not the ids of the lists that
        // were modified.
        notifiyGiftDataChange(defaultId);
    }


    /**
     * A reserve copies the time, count and reserve fields. Every other opType, including obtain
     * and over-new-obtain, copies the obtain outcome: key, message, retry settings and failed
     * code.
     */
    public void setAppDetailGiftInfoCompat(GiftInfo originalInfo, GiftInfo newInfo, int opType) {
        switch (opType) {
        case PROTOCOL_TYPE_RESERVE:
            originalInfo.setStartTime(newInfo.getStartTime());
            originalInfo.setEndTime(newInfo.getEndTime());
            originalInfo.setState(newInfo.getState());
            originalInfo.setSurplus(newInfo.getSurplus());
            originalInfo.setReserveCount(newInfo.getReserveCount());
            originalInfo.setGiftObtainState(newInfo.getGiftObtainState());
            originalInfo.setTotalGift(newInfo.getTotalGift());
            originalInfo.setIsObtain(newInfo.getIsObtain());
            originalInfo.setReserveSuccess(newInfo.getReserveSuccess());
            break;
        default:
            originalInfo.setIsObtain(newInfo.getIsObtain());
            originalInfo.setGiftObtainState(newInfo.getGiftObtainState());
            originalInfo.setState(newInfo.getState());
            originalInfo.setObtainTime(newInfo.getObtainTime());
            originalInfo.setKey(newInfo.getKey());
            originalInfo.setMsg(newInfo.getMsg());
            originalInfo.setRequestCount(newInfo.getRequestCount());
            originalInfo.setInterval(newInfo.getInterval());
            originalInfo.setSurplus(newInfo.getSurplus());
            originalInfo.setFailedCode(newInfo.getFailedCode());
            break;
        }
    }

    /**
     * Same lookup as the obtain overload. The reserve itself runs asynchronously in the other
     * reserveGift, which reads the current path itself.
     */
    public void reserveGift(int type, int position, final int state,
            final MarketBaseActivity activity, final String path, int giftType, int from) {
        List<GiftInfo> giftList = null;
        switch (giftType) {
        case TYPE_GIFT_GAME:
            giftList = getGiftGameListInfo(type);
            break;
        case TYPE_GIFT_APP:
            giftList = getGiftAppListInfo(type);
            break;
        }

        if (giftList != null && giftList.size() > position) {
            reserveGift(type, giftList.get(position), state, activity, from);
        }
    }

    /**
     * Does nothing for a finishing activity. It shows two buttons with state 6, so the positive
     * button launches the game. Over-new-obtain gifts get their own title and description.
     */
    public void showDialogForObtainSuccess(GiftInfo info, MarketBaseActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        String title = activity.getThemeString(R.string.gift_obtain_dlg_title_success);
        String content = activity.getString(R.string.gift_dlg_installed, info.getKey());
        String desc = activity.getString(R.string.gift_dlg_obtain_desc);
        String buttonText = activity.getString(R.string.gift_use_dlg_btn_launcher);
        if (info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
            title = activity.getThemeString(R.string.gift_obtain_dlg_over_title_success);
            desc = activity.getString(R.string.gift_dlg_over_obtain_desc);
        }
        MarketDialog dialog = createDialogBuilder(title, content, desc, buttonText,
                6, info, false, activity);
        dialog.show();
    }

    /**
     * Picks the dialog from the app's status. Installed shows a single OK button with state 6,
     * which only closes. Downloaded shows state 5, which installs. Otherwise state 0 downloads,
     * with the app size shown in the button text.
     */
    public void showDialogForReserveSuccess(GiftInfo info, MarketBaseActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        boolean isInstalled = AppManager.getInstance(activity).isInstalled(info.getGamePkg());
        boolean isDownloaded = DownloadManager.getInstance(activity).isDownloaded(info.getAid());
        String content = "";
        String desc = "";
        String btn = "";
        int state = 0;
        String title = activity.getString(R.string.toast_reserve_gift_success);
        if (isInstalled) {
            content = activity.getString(R.string.gift_reserve_dlg_installed);
            btn = activity.getString(R.string.ok);
            state = 6;
            createDialogBuilder(title, content, desc, btn, state, info, true, activity).show();
        } else if (isDownloaded) {
            content = activity.getString(R.string.gift_reserve_dlg_uninstalled);
            btn = activity.getString(R.string.install);
            state = 5;
            createDialogBuilder(title, content, desc, btn, state, info, false, activity,
                    activity.getString(R.string.gift_reserve_dlg_start_download)).show();
        } else {
            content = activity.getString(R.string.gift_reserve_dlg_uninstalled);
            btn = activity.getString(R.string.gift_downloaded,
                    StringFormatUtils.formatFileSize(info.getAppSize()));
            state = 0;
            createDialogBuilder(title, content, desc, btn, state, info, false, activity,
                    activity.getString(R.string.gift_reserve_dlg_start_download)).show();
        }
    }

    /**
     * @param title
     *            标题 @NotNull
     * @param content
     *            提示内容 @NotNull
     * @param diaDesc
     *            内容描述 @Nullable 为空则不显示
     * @param buttonText
     *            第一个按钮内容 @NotNull
     * @param state
     *            软件关联状态 @NotNull
     * @param info
     *            礼包信息 @NotNull
     * @param isSingleBtn
     *            true代表只有一个确定按钮 false 代表两个按钮 @NotNull
     * @param activity
     *            自己对象 @NotNull
     * @return @NotNull
     */
    private MarketDialog createDialogBuilder(String title, String content, String diaDesc,
            String buttonText, int state, GiftInfo info, boolean isSingleBtn,
            MarketBaseActivity activity) {
        // Delegates with no custom toast, so download and install clicks use the default text or
        // no toast.
        return createDialogBuilder(title, content, diaDesc, buttonText, state, info, isSingleBtn,
                activity, null);
    }
    
    /**
     * @param title
     *            标题
     * @param content
     *            提示内容
     * @param diaDesc
     *            内容描述
     * @param buttonText
     *            第一个按钮内容
     * @param state
     *            软件关联状态
     * @param info
     *            礼包信息
     * @param isSingleBtn
     *            true代表只有一个确定按钮 false 代表两个按钮
     * @param activity
     *            自己对象
     * @param toast
     *            弹出的按钮为安装提示则弹该提示
     * @return
     */
    private MarketDialog createDialogBuilder(String title, String content, String diaDesc,
            String buttonText, final int state, final GiftInfo info, final boolean isSingleBtn,
            final MarketBaseActivity activity, final String toast) {
        // An empty title falls back to a fixed string, so the dialog always has one.
        if(StringUtils.isEmpty(title)) title = activity.getString(R.string.dialog_exit_title);
        MarketDialog.Builder build = new MarketDialog.Builder(activity) {
            @Override
            protected int getDialogWidth() {
                return -1;
            }
        };
        // With two buttons the extra one is a cancel button. Single-button dialogs hide it.
        if (!isSingleBtn) {
            build.setNegativeButtonVisible(true).setNegativeButtonText(
                    activity.getString(R.string.cancel));
        } else {
            build.setNegativeButtonVisible(false);
        }
        // Without a description the content is plain text. With one, two stacked text views are
        // built: the content with an 11dp bottom margin, then the description in a smaller theme
        // text size.
        if (StringUtils.isEmpty(diaDesc)) {
            build.setTextContent(content);
        } else {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            WordBreakTextView contentTV = new WordBreakTextView(activity);
            contentTV.setTextColor(activity.getThemeColor(R.color.dlg_msg));
            contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getThemeDimensionPixel(R.dimen.dlg_msg_title_size));
            contentTV.setGravity(Gravity.CENTER_VERTICAL);
            contentTV.setText(content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = activity.dip2px(11);
            layout.addView(contentTV, params);
            WordBreakTextView tabTv = new WordBreakTextView(activity);
            tabTv.setTextColor(activity.getThemeColor(R.color.dlg_msg_cb));
            tabTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
            tabTv.setGravity(Gravity.CENTER_VERTICAL);
            tabTv.setText(diaDesc);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layout.addView(tabTv, params2);
            // The view is added with params2, the width and height settings shared with the
            // description view.
            build.setContentView(layout, params2);
        }
        return build.setTitle(title)
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The state chosen by the caller decides the click action: 0 download, 5
                        // install, 3 resume download, 6 launch. Any other value only closes the
                        // dialog.
                        switch (state) {
                        case 0:// 下载
                            // The gift carries the app's download fields, and they are copied into
                            // an AppInfo for checkAndDownload.
                            AppInfo appInfo = new AppInfo();
                            appInfo.setAid(info.getAid());
                            appInfo.setPackageName(info.getGamePkg());
                            appInfo.setLibs(info.getLibs());
                            appInfo.setAppName(info.getGameName());
                            appInfo.setSignature(info.getSignature());
                            appInfo.setAppVersionCode(info.getAppVersionCode());
                            appInfo.setAppSize(info.getAppSize());
                            appInfo.setIntegrateUrl(info.getDownloadUrl());
                            appInfo.setIconUrl(info.getIconUrl());
                            appInfo.setIconGifUrl(info.getIconGifUrl());
                            appInfo.setAppVersionName(info.getAppVersionName());
                            appInfo.setMinSdk(info.getMinSdk());
                            appInfo.setMaxSdk(info.getMaxSdk());
                            DownloadManager.getInstance(activity).checkAndDownload(
                                    activity,
                                    appInfo,
                                    new DownloadManager.DownloadCheckListener() {

                                        @Override
                                        public void onChecked(long taskId) {
                                            // After the download check, the caller's toast is
                                            // shown if one was given, and the default download
                                            // text otherwise.
                                            activity.showToastSafe(
                                                    StringUtils.isEmpty(toast) ? activity
                                                            .getString(R.string.gift_toast_download)
                                                            : toast,
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }, null, false, false, PathAnalysis.getPath()
                                            + ",1572870");
                            break;
                        case 5:// 安装 预约
                            if (!StringUtils.isEmpty(toast)) {
                                activity.showToastSafe(toast, Toast.LENGTH_SHORT);
                            }
                            DownloadManager.getInstance(activity).installDownloaded(info.getAid(),
                                    false, false);
                            break;
                        case 3:// 更新
                            DownloadManager.getInstance(activity).checkAndResumeDownload(activity,
                                    info.getAid());
                            break;
                        case 6:// 使用
                           
                            // 双按钮时启动游戏
                            if (!isSingleBtn) {
                                activity.startActivityForBackupLauncher(info.getGamePkg(),
                                        info.getAid());
                                // 启动之后通知服务器当前用户已经从礼包启动
                                final String ipath = PathAnalysis.getPath();
                                // The launch report runs on UnimportantTaskExecutor, off the click
                                // thread. The path is read before hand-off, so it matches the
                                // screen where the click happened.
                                UnimportantTaskExecutor.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        AppLaunchedProtocol protocol = new AppLaunchedProtocol(
                                                mContext);
                                        // The gift id is converted with Long.valueOf, so the
                                        // report needs a numeric gift id.
                                        protocol.setInput(5, Long.valueOf(info
                                                .getGiftId()), info.getAid(), info.getGamePkg());
                                        protocol.setPath(ipath);
                                        protocol.request();
                                    }
                                });
                            }
                            break;
                        }
                    }
                }).setPositiveButtonText(buttonText).create();
    }
    
    /**
     * 检查是否可以领取礼包
     * 是否安装，未安装时提示下载或安装
     * @param info 带检查的礼包对象
     * @return true 可以领取 false 执行各种检查不能领取 例如未安装等等
     */
    public boolean installCheck(GiftInfo info,MarketBaseActivity activity) {
        // Returns true when the app is installed, or when it is not installed but the gift can be
        // reserved. Otherwise it shows a dialog or toast and returns false.
        if(info == null) return false;
        // 进行检查是否安装
        String pkg = info.getGamePkg();
        if (!AppManager.getInstance(activity).isInstalled(pkg)) {
            if (info.getIsObtain() == CAN_RESERVE) {
                return true;
            }
            // 未安装
            String title = "";
            String content = "";
            String desc = "";
            Integer downOprStat = DownloadManager.getInstance(activity).getDownloadState(
                    info.getAid());
            // A null download state and states 0 and 3 show the download dialog. State 5 shows the
            // install dialog. States 1, 2, 4, 8 and 9 only show a toast. Any other state shows
            // nothing but still returns false.
            if (null == downOprStat || downOprStat == 0 || downOprStat == 3) {
                // 未下载 提示下载
                if (info.getIsObtain() == CAN_OBTAIN) {
                    title = activity.getThemeString(R.string.gift_obtain);
                    content = activity.getString(R.string.gift_dlg_obtain_download);
                } else if (info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                    title = activity.getThemeString(R.string.gift_over_obtain);
                    content = activity.getString(R.string.gift_dlg_over_obtain_download);
                } else if (info.getIsObtain() == CAN_RESERVE) {
                    title = activity.getThemeString(R.string.gift_reserve);
                    content = activity.getString(R.string.gift_dlg_reserve_download);
                }
                createDialogBuilder(
                        title,
                        content,
                        null,
                        String.format(activity.getThemeString(R.string.gift_downloaded),
                                StringFormatUtils.formatFileSize(info.getAppSize())),
                        0, info, false, activity).show();
            } else if (downOprStat == 5) {
                // 软件已下载但还未安装 提示安装
                if (info.getIsObtain() == CAN_OBTAIN || info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                    title = activity.getThemeString(R.string.gift_obtain);
                    content = activity.getString(R.string.gift_dlg_obtain_downloaded);
                } else if (info.getIsObtain() == CAN_RESERVE) {
                    title = activity.getThemeString(R.string.gift_reserve);
                    content = activity.getString(R.string.gift_dlg_reserve_downloaded);
                }

                createDialogBuilder(title, content, null, activity.getString(R.string.install),
                        5, info, false, activity).show();
            } else if (downOprStat == 1 || downOprStat == 2 || downOprStat == 4
                    || downOprStat == 8 || downOprStat == 9) {
                // 软件在下载流程中 只弹提示
                if (info.getIsObtain() == CAN_OBTAIN || info.getIsObtain() == CAN_OVER_NEW_OBTAIN) {
                    desc = activity.getString(R.string.gift_toast_download);
                } else if (info.getIsObtain() == CAN_RESERVE) {
                    desc = activity.getString(R.string.gift_toast_download);
                }
                activity.showToastSafe(desc, Toast.LENGTH_SHORT);
            }
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * 显示失败的提示
     * @param code
     * @param info
     */
    public void showFailToast(int code, GiftInfo info,MarketBaseActivity activity) {
        // Obtain and over-new-obtain failures prefer the server message stored in info. An unknown
        // code shows an empty toast. The codes are the STATE_FAILE values, which reuse numbers of
        // the STATE_PROCESSING group.
        String text = "";
        switch (code) {
        case STATE_FAILE_OBTAIN:
            if(info != null && !StringUtils.isEmpty(info.getMsg())) {
                text = info.getMsg();
            } else {
                text = activity.getString(R.string.gift_obtain_dlg_content_faile);
            }
            break;
        case STATE_FAILE_RESERVE:
            text = activity.getString(R.string.gift_reserve_dlg_content_faile);
            break;
        case STATE_FAILE_CANCEL_RESERVE:
            text = activity.getString(R.string.gift_cancel_reserve_dlg_content_faile);
            break;
        case STATE_FAILE_RESERVE_EXPIRES:
            text = activity.getString(R.string.game_gift_reserve_fail_toast);
            break;
        case STATE_FAILE_OVER_NEW_OBTAIN:
            if(info!= null && !StringUtils.isEmpty(info.getMsg())) {
                text = info.getMsg();
            } else {
                text = activity.getString(R.string.gift_over_obtain_dlg_content_faile);
            }
            break;
        }
        activity.showToastSafe(text, Toast.LENGTH_SHORT);
    }
    
    /**
     * 显示进度条提示对话框
     * @param state
     */
    public void showProcessingDialog(int state,MarketBaseActivity activity) {
        // Each call creates and shows a new progress dialog. Nothing here keeps a reference to it,
        // and dismissProcessingDialog closes it by dismissing all of the activity's dialogs. An
        // unknown state shows an empty text.
        String content = "";
        switch (state) {
        case STATE_PROCESSING_OBTAIN: 
            // 正在领取
            content = activity.getString(R.string.game_gift_obtaining);
            break;
        case STATE_PROCESSING_RESERVE: 
            // 正在预约
            content = activity.getString(R.string.game_gift_reserving);
            break;
        case STATE_PROCESSING_CANCEL_RESERVE:
            // 正在取消预约
            content = activity.getString(R.string.game_gift_cancel_reserving);
            break;
        case STATE_PROCESSING_OVER_NEW_OBTAIN: 
            // 正在激活
            content = activity.getString(R.string.game_gift_over_obtaining);
            break;
        }
        MarketProgressDialog progressDialog = new MarketProgressDialog(activity);
        progressDialog.setText(content);
        progressDialog.showSafe();
    }
    
    /**
     * 取消对话框提示
     * @param activity
     */
    public void dismissProcessingDialog(MarketBaseActivity activity) {
        // 等待状态提示框
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissAllDialogSafe();
    }
    
    /**
     * Runs on whichever thread finished the request, including executor and timer threads, so
     * observers must switch threads themselves before touching views.
     */
    private void notifyObtainGiftState(GiftInfo info, int from) {
        if (null != mObsevers) {
            for (ObtainGiftObsever o : mObsevers) {
                o.obtainGiftComplete(info);
            }
        }
    }
    
    /**
     * Same delivery as notifyObtainGiftState, on the reserve executor thread.
     */
    private void notifyReserveGiftState(GiftInfo info, int from) {
        if (null != mObsevers) {
            for (ObtainGiftObsever o : mObsevers) {
                o.reserveGiftComplete(info);
            }
        }
    }
    
    /**
     * 格式化 “剩余预约数”
     * 
     * @return CharSequence
     */
    public CharSequence formatReserveStr(int surplusDay, Context context) {
        StringBuilder surplus = new StringBuilder();
        final String formatTxt = context.getString(R.string.gift_reserve_count, surplusDay);
        surplus.append(formatTxt);
        String surplusTime = String.valueOf(surplusDay);
        // String.valueOf never returns null here, so colorEnd is always the number of digits.
        int colorEnd = (null != surplusTime) ? surplusTime.length() : 0;
        return StringUtils.getHighLightText(surplus.toString(), context.getResources().getColor(
                R.color.gift_list_surplus), 4, colorEnd + 4);
    }
    
    /**
     * Both callbacks receive the same GiftInfo object that the request updated.
     */
    public static interface ObtainGiftObsever {
        public void obtainGiftComplete(GiftInfo info);

        public void reserveGiftComplete(GiftInfo info);
    }
    
    /**
     * 添加至前台可以刷新的Activity
     * @param activity
     */
    public void addForgrounActivity(MarketBaseActivity activity) {
        // Activities are recorded by simple class name, so every instance of a class counts, and
        // two classes with the same simple name count as one.
        if(null == activity) return;
        String simpleName = activity.getClass().getSimpleName();
        if (!mGiftAdaterAct.contains(simpleName)) {
            mGiftAdaterAct.add(simpleName);
        }
    }
    
    /**
     *  判断前台是否为刷新的界面
     * @param activity
     * @return
     */
    public boolean isForgroundActivity(MarketBaseActivity activity) {
        
        // When there is no foreground activity, the activity list is scanned from its end,
        // skipping DialogActivity, and the first registered one is used.
        MarketBaseActivity forgroundAct = MarketBaseActivity.getForegroundActivity(true);
        if(null == forgroundAct) {
            List<MarketBaseActivity> all = new ArrayList<MarketBaseActivity>(MarketBaseActivity.getAllActivity());
            while (all.size() > 0) {
                MarketBaseActivity tmp = all.remove(all.size() - 1);
                if (tmp instanceof DialogActivity) {
                    continue;
                }
                String simpleName = tmp.getClass().getSimpleName();
                if (mGiftAdaterAct.contains(simpleName)) {
                    forgroundAct = tmp;
                    break;
                }
            }
        }
        // Without a resolved activity or a given activity, the answer is false.
        if(null == forgroundAct) return false;
        if(null == activity) return false;
        
        // 需要将不可刷新层的界面过滤掉
        if (forgroundAct instanceof DialogActivity||  
                forgroundAct instanceof DownloadActivity ||  
                forgroundAct instanceof SearchActivity|| 
                forgroundAct instanceof InstallCommendActivity) {
        	// 前一个Activity
        	 List<MarketBaseActivity> all = new ArrayList<MarketBaseActivity>(MarketBaseActivity.getAllActivity());
        	 while (all.size() > 0) {
                 MarketBaseActivity tmp = all.remove(all.size() - 1);
                 if (tmp instanceof DialogActivity) {
                     continue;
                 }
                 String simpleName = tmp.getClass().getSimpleName();
                 if (mGiftAdaterAct.contains(simpleName)) {
                	 
                     forgroundAct = tmp;
                     break;
                 }
             }
		}
        // True only when the resolved activity and the given one have the same class name.
        return forgroundAct.getClass().getName() == activity.getClass().getName();
    }
    
    /**
     * 添加一条礼包记录
     * @param info
     */
    public void addGift(GiftInfo info) {
        // 1更新本地缓存
        if (null == info)
            return;

        // The lock makes the existence check and the insert one step, so two successes for the
        // same gid insert a single row.
        synchronized(mLock) {
            TableMyGift tableMyGift = TableMyGift.getInstance(mContext);
            String whereClauses = "gid=" + DatabaseUtils.sqlEscapeString(info.getGiftId());
            GiftInfo queryGift = tableMyGift.findOne(whereClauses);
            // An existing row leaves both the table and the lists unchanged.
            if (queryGift == null) {
                TableMyGift.getInstance(mContext).add(info);
                // The in-memory lists (My gifts) as initLocationGiftInfosCache builds them: by type, newest first.
                if (info.getGiftType() == TYPE_GIFT_GAME) {
                    // Inserted at the front to keep the newest-first order that the table reload
                    // produces.
                    mLocationGameGiftInfos.add(0, info);
                } else if (info.getGiftType() == TYPE_GIFT_APP) {
                    mLocationAppGiftInfos.add(0, info);
                }
            }
        }
    }
    
    /**
     * 使用礼包 
     * @param info
     * @param activity
     */
    public void useGift(GiftInfo info, MarketBaseActivity activity) {
        // Copies the gift's key to the clipboard. A null key is first filled in from the table
        // row, and if there is no row the clipboard gets null.
        if (null != info) {
            ClipboardManager cb = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (info.getKey() == null) {
                String whereClauses = "gid = " + DatabaseUtils.sqlEscapeString(info.getGiftId());
                GiftInfo userableInfo = TableMyGift.getInstance(mContext).findOne(whereClauses);
                if(userableInfo != null){
                    info.setKey(userableInfo.getKey());
                }
            }
            cb.setText(info.getKey());
        }
        
    }
    
    /**
     * 判断该礼包是否正在领取中
     * @param info
     * @return
     */
    public boolean isObtainingGift(GiftInfo info) {
        // info must be non-null, because its gift id is read before the lookup.
        return null != mObtainingGiftInfoMaps && mObtainingGiftInfoMaps.containsKey(info.getGiftId());
    }
    
    /**
     * 判断是否超新星中
     * @param info
     * @return
     */
    public boolean isOverObtainingGift(GiftInfo info) {
        // Same contract as isObtainingGift, for the over-new-obtain map.
        return null != mOverObtaingGiftInfos && mOverObtaingGiftInfos.containsKey(info.getGiftId());
    }
    
    /**
     * 判断该礼包的结束时间是否晚于当前时间
     * @param info
     * @return
     */
    public boolean isOuttime(GiftInfo info) {
        // Returns true when the end time is still in the future. A past end time, an unparseable
        // end time or a null info gives false.
        if (null != info) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            try {
                return dateFormat.parse(info.getEndTime()).getTime() > System.currentTimeMillis() ? true
                        : false;
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    
    /**
     * 是否为第一次启动礼包界面
     * @return
     */
    public boolean isNewGiftPackage() {
        // Returns the stored "read" flag as-is.
        return DataPref.getInstance(mContext).getGiftListReaded();
    }
    
    /**
     * 设置是否已经打开要过礼包界面
     * @param isNew
     */
    public void setNewGiftPackage(boolean isNew) {
        // Stores isNew through setGiftListUnReaded.
        DataPref.getInstance(mContext).setGiftListUnReaded(isNew);
    }
    
    /**
     * 注册监听观察者
     * @param o
     */
    public void registerObtainGiftObsever(ObtainGiftObsever o) {
        // Ignores null and duplicate observers, under the same lock that unregister uses.
        synchronized (mObsevers) {
            if(o != null && !mObsevers.contains(o)) {
                mObsevers.add(o); 
            }
        }
    }
    
    /**
     * Removing an observer that was never registered has no effect.
     */
    public void unregisterObtainGiftObsever(ObtainGiftObsever o) {
        synchronized (mObsevers) {
            mObsevers.remove(o);
        }
    }
    
}
