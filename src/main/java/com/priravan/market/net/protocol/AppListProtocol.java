/*
 * Turns server replies for paged app lists into AppInfo and BannerInfo model objects, and
 * subclasses adapt it to particular list pages. A request carries a start index and a page size;
 * onParseResponse reads the DATA array through getParseInfo, and parseResponseBanner hands the
 * BANNER text to parseBannerInfoInner. parseBannerInfoInner dispatches each banner array on its
 * type code in parseOneBannerInfoCom to a type-specific parser, then filters, de-duplicates,
 * re-positions and binds the results. Most model objects are read from positional JSON arrays;
 * parseOneAppInfoCom defines the app array layout that createAppInfoJsonArray writes back out.
 * Static state is shared across instances: the mFilterType list of banner kinds to drop, and the
 * sIsGetRP flag that lets parseRP run only one background request at a time.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.LabelOptionsManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerActionCardInfo;
import com.priravan.market.model.BannerActionInfo;
import com.priravan.market.model.BannerActionItemInfo;
import com.priravan.market.model.BannerAppGiftInfo;
import com.priravan.market.model.BannerChinesizationInfo;
import com.priravan.market.model.BannerCommentInfo;
import com.priravan.market.model.BannerEntryInfo;
import com.priravan.market.model.BannerForumInfo;
import com.priravan.market.model.BannerGameInfo;
import com.priravan.market.model.BannerGiftInfo;
import com.priravan.market.model.BannerH5GameInfo;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerLargeImage;
import com.priravan.market.model.BannerMultipleForumInfo;
import com.priravan.market.model.BannerMultipleGameInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BannerMutilLineInfo;
import com.priravan.market.model.BannerNewInfo;
import com.priravan.market.model.BannerPlanInfo;
import com.priravan.market.model.BannerSRDialogInfo;
import com.priravan.market.model.BannerSelectionInfo;
import com.priravan.market.model.BannerSpecialSubjectInfo;
import com.priravan.market.model.BannerTopicInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.BannerZmengInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.DoubleColumnsBanner;
import com.priravan.market.model.ForumScanInnerBannerInfo;
import com.priravan.market.model.ForumScanInnerSinglePicBannerInfo;
import com.priravan.market.model.ForumScanInnerThreePicBannerInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.model.LagreVideoGuideDownloadInfo;
import com.priravan.market.model.LaunchActionInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchCommonInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.PlanAppSingleBanner;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.HttpEngine;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.util.LogUtilsLocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppInfo列表协议
 */
public abstract class AppListProtocol extends JSONProtocol {
    /**
     * Returned by getVersion, so every list request built on this class reports this protocol
     * version.
     */
    public static final int APP_LIST_VERSION = 31;

    /**
     * Request key for the first list index, which onMakeRequest takes from inputs[0]; a value of 0
     * here is also what lets isCacheEnabled use the cache.
     */
    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    /**
     * Request key for the page size, which onMakeRequest takes from inputs[1].
     */
    public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    /**
     * Response key for the start index of the next page; parseNextStartIndex stores -1 when the
     * reply lacks it, so -1 means no further start index was given.
     */
    public static final String FIELD_LIST_NEXT_INDEX_START = "LIST_NEXT_INDEX_START";

    /**
     * Response key whose string value holds the banner array. It is also the first path segment
     * given to bindDataByPath for parsed banners and their nested lists.
     */
    public static final String FIELD_BANNER = "BANNER";
    /**
     * Static, so it is shared by every protocol instance. parseBannerInfoInner drops a banner
     * whose type, as a decimal string such as "27", is in this list. The special entry "pos=-1"
     * also drops banners whose parsed position is -1, which parseOneBannerInfo produces when the
     * server position is 0 or missing.
     */
    protected static List<String> mFilterType = new ArrayList<String>();

    /**
     * Static guard so that only one parseRP background request runs at a time. It is set by
     * getAndSet in parseRP, reset on each early return, and reset again by the executor callback
     * once the request task is done.
     */
    static AtomicBoolean sIsGetRP = new AtomicBoolean(false);

    /**
     * Passes a null unique key. Banner parsing then falls back to JSONProtocol.generateUniqueKey
     * whenever it needs a per-page key.
     */
    public AppListProtocol(Context c) {
        this(c, null);
    }

    /**
     * The unique key goes to JSONProtocol. parseBannerInfoInner and parseLadel read it back
     * through getUniqueKey to key label options and label banners per page.
     */
    public AppListProtocol(Context c, String uniqueKey) {
        super(c, uniqueKey);
    }

    /**
     * Expects inputs to hold at least two elements: the start index, then the page size. Both are
     * stored as given, so their JSON type follows the caller's objects, and fewer than two inputs
     * throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject obj, Object[] inputs) throws JSONException {
        obj.put(FIELD_LIST_INDEX_START, inputs[0]);
        obj.put(FIELD_LIST_INDEX_SIZE, inputs[1]);

        return obj;
    }

    /**
     * Always true here, so cached results are reported for every list built on this class unless a
     * subclass overrides it.
     */
    @Override
    protected boolean notifyUseCache() {
        return true;
    }

    /**
     * Caches only the first page, meaning a start index equal to 0. For example, inputs (0, 20)
     * enable the cache and inputs (20, 20) do not. No inputs also disables it. If inputs[0] is not
     * an Integer, the cast fails and the superclass decides instead.
     */
    @Override
    protected boolean isCacheEnabled() {
        try {
            if (mInput != null && mInput.length > 0 && ((Integer) mInput[0]).intValue() == 0) {
                return true;
            }
            return false;
        } catch (ClassCastException e) {
            return super.isCacheEnabled();
        }
    }

    @Override
    protected int getVersion() {
        return APP_LIST_VERSION;
    }

    /**
     * Hook used by onParseResponse for each element of DATA. By default each element is read as
     * one AppInfo; subclasses can override it to build other BaseInfo kinds.
     */
    protected BaseInfo getParseInfo(JSONArray totalArray) throws JSONException {
        return parseOneAppInfo(totalArray);
    }

    /**
     * Fills outputs[0], which must hold a List<BaseInfo>, with the items parsed from the reply's
     * DATA string, then records the next start index. A null reply returns code without touching
     * outputs or the next index.
     */
    @Override
    protected int onParseResponse(int code, JSONObject obj,
            Object[] outputs) throws JSONException {
        if (obj == null) {
            return code;
        }

        List<BaseInfo> destList = (List<BaseInfo>) outputs[0];

        // For a reply flagged as an expired cached result, a fresh list replaces outputs[0], so
        // the list the caller already holds is left untouched. Otherwise the existing list is
        // cleared and refilled in place, keeping its identity.
        if (isCacheExpiredRes(obj)) {
            destList = new ArrayList<BaseInfo>(20);

            outputs[0] = destList;

            LogUtils.i("A new request for expired!" + getKey());
        } else {
            destList.clear();

            LogUtils.i("Clear before parse cache." + getKey());
        }

        // DATA is itself a JSON array encoded as a string, so it is parsed a second time. When it
        // is empty or absent, no items are added, but the list has still been cleared or replaced
        // above.
        String data = obj.optString("DATA");
        if (!StringUtils.isEmpty(data)) {
            JSONArray array = new JSONArray(data);

            // Holds one slot per DATA element, including null for elements getParseInfo rejected.
            // The list given to bindDataByPath therefore keeps the same length and order as the
            // reply array, while destList holds only the non-null items.
            List<BaseInfo> relDestList = new ArrayList<BaseInfo>();
            BaseInfo info;
            for (int i = 0; i < array.length(); i++) {
                JSONArray totalArray = array.getJSONArray(i);
                info = getParseInfo(totalArray);
                if (info != null) {
                    // The fillAppInfoExtroData hook runs before the item is added, so subclasses
                    // can enrich each parsed item before callers see it.
                    fillAppInfoExtroData(info);
                    destList.add(info);
                }
                relDestList.add(info);
            }

            LogUtils.i(getKey() + " response size:" + relDestList.size());

            bindDataByPath(relDestList, "DATA");
        }

        // Runs even when DATA is empty, so the paging state always reflects the latest reply.
        parseNextStartIndex(obj);
        return code;
    }

    /**
     * Inserts two apps, each parsed from an inline JSON app array, at the head of destList at
     * indices 0 and 1, moving existing entries down by two. Both go through parseOneAppInfo and so
     * follow its field layout.
     */
    void testDownload(List<AppInfo> destList) throws JSONException {
        destList.add(0, parseOneAppInfo(new JSONArray("[\"2550857\",\"http:\\/\\/img3.market.example\\/data2\\/icon\\/201602\\/29\\/com.wuba_57365000_160.png\",\"58同城\",\"8\",\"5471\",\"五八同城信息技术有限公司\",\"0\",\"com.wuba\",\"1\",\"27957545\",\"50\",\"2000万+\",\"http:\\/\\/m.baidu.com\\/api?action=redirect&token=YOUR_TOKEN&from=YOUR_CHANNEL_ID&type=app&dltype=new&tj=soft_8945523_1437501774_58%E5%90%8C%E5%9F%8E&blink=7fc5687474703a2f2f612e67646f776e2e62616964752e636f6d2f646174612f7769736567616d652f356432643263393264653831646466642f3538746f6e676368656e675f363631312e61706b3f66726f6d3d6131313031d656&crversion=1&api_key=YOUR_API_KEY&imei=000000000000000&anzhiid=YOUR_DEVICE_ID\",\"6611\",\"6.6.1.1\",\"2016-03-02\",[],0,\"\",\"-1104941335,-1656230932\",1,\"http:\\/\\/img3.market.example\\/img\\/201406\\/27\\/46978400.png\",\"1\",\"租房招聘找服务；新用户送58元\",\"\",1,[],\"8,0\",0,\"\",0,0,\"{\\\"a\\\":\\\"013175\\\",\\\"b\\\":1,\\\"c\\\":\\\"0\\\",\\\"d\\\":\\\"25949\\\",\\\"x\\\":\\\"BATCH_CALL\\\",\\\"y\\\":\\\"5b49\\\",\\\"z\\\":\\\"02a3\\\"}\",1,\"\",\"58c48543a083d2d6cfe13db6ccd9dbe1\"]")));
        destList.add(1, parseOneAppInfo(new JSONArray("[\"2071829\",\"http:\\/\\/203.0.113.23\\/cmcc\\/icon\\/201510\\/22\\/c161a79a1519fb8c25a47725d98ad7f2_18365500_125.jpg\",\"高德地图\",\"0\",\"0\",\"高德软件\",\"0\",\"com.autonavi.minimap\",\"0\",\"21540375\",\"47\",\"3000万+\",\"http:\\/\\/203.0.113.23\\/cmcc\\/apk\\/201510\\/22\\/f20d7fbb8fe4dc1caf783a48a6b944db_18365500.apk\",\"532\",\"7.3.2.2032\",\"2015-10-22\",[],0,\"\",\"1675636114,-361687265\",1,\"http:\\/\\/203.0.113.23\\/cmcc\\/img\\/201406\\/27\\/46978400.png\",\"1\",\"产品简介： 高德地图——哪都熟！亿万用户的出行好选择！ 最新、最权威的地图数据，谷歌、苹果官方在华地图数据供应商； 自驾、公交、步行三种路线规划方式任你选择；智能语音导航、最新最全的路况信息、实时躲避前方\",\"\",0,[\"http:\\/\\/203.0.113.23\\/cmcc\\/img\\/201406\\/27\\/33627100.png\"],\"8,0\",0,\"\",0,0,\"{\\\"a\\\":\\\"06a995\\\",\\\"b\\\":1,\\\"c\\\":0,\\\"d\\\":0,\\\"e\\\":\\\"\\u9ad8\\u5fb7\\u5730\\u56fe\\\",\\\"x\\\":\\\"SEARCH_FUZZY_QUERY\\\",\\\"y\\\":\\\"82b9\\\",\\\"z\\\":\\\"fbc7\\\"}\",0,\"\",\"32ca05afd1ee153122c73ddc921138bf\",1]")));
    }

    /**
     * 解析下一个起始位置
     */
    protected void parseNextStartIndex(JSONObject obj) {
        // optInt gives -1 when the key is missing or not numeric. The value is stored in the
        // shared mNextStartIndex, which the next page request can read.
        mNextStartIndex.set(obj.optInt(FIELD_LIST_NEXT_INDEX_START, -1));
    }

    /**
     * Hook for parseResponseBanner. True, the default here, starts each reply with an empty banner
     * list. A subclass returning false keeps earlier banners, and an expired reply then gets a
     * copy of the old list so the original is not mutated.
     */
    protected boolean isClearBannerList() {
        return true;
    }

    /**
     * Same as the offset form with an offset of 0, so banner positions are taken as the server
     * sent them, apart from the one-based to zero-based shift.
     */
    protected void parseResponseBanner(JSONObject obj, Object[] outputs) throws JSONException {
        parseResponseBanner(obj, outputs, 0);
    }

    /**
     * Fills outputs[1], which must hold a List<BannerInfo>, from the reply's BANNER string.
     * outputs[2] or outputs[3] can carry extra sinks: a separate list for quick-entry and dialog
     * banners, or an AtomicInteger that counts filtered banners. Replies without obj, or with
     * fewer than two outputs, are ignored.
     */
    protected void parseResponseBanner(JSONObject obj, Object[] outputs, int offset)
            throws JSONException {
        if (obj == null) {
            return;
        }
        if (outputs == null || outputs.length < 2) {
            return;
        }

        List<BannerInfo> destList = (List<BannerInfo>) outputs[1];

        // This mirrors onParseResponse: for an expired cached reply, a new list replaces
        // outputs[1] instead of changing the caller's list in place.
        if (isCacheExpiredRes(obj)) {
            if (isClearBannerList()) {
                destList = new ArrayList<BannerInfo>();
            } else {
                destList = new ArrayList<BannerInfo>(destList);
            }

            outputs[1] = destList;
        } else {
            if (isClearBannerList()) {
                destList.clear();
            }
        }

        String data = obj.optString(FIELD_BANNER);
        boolean needChangePos = true;
        // These two page keys keep server positions as sent. For all other pages, changePosition
        // moves non-label banners down past the label banners.
        if ("TOP_LIST_ALL".equals(this.getKey()) || "HOME_EXTENT_AD_V1".equals(this.getKey())) {
            needChangePos = false;
        }
        // With four outputs, a List in outputs[3] receives label and dialog banners, and no filter
        // counter is used.
        if (outputs.length >= 4 && outputs[3] instanceof List) {
            parseBannerInfo(this, data, destList, (List<BannerInfo>) outputs[3],
                    needChangePos, null, mContext, obj.optBoolean("CACHE_EXPIRED_RES"), offset);
        } else if (outputs.length >= 3) {
            // An AtomicInteger in outputs[2] collects the number of banners dropped as unknown or
            // hidden. This form has no separate label list, so label banners stay in the main
            // list.
            if (outputs[2] instanceof AtomicInteger) {
                parseBannerInfo(data, destList, needChangePos, (AtomicInteger) outputs[2], mContext,
                        obj.optBoolean("CACHE_EXPIRED_RES"), offset);
            } else if (outputs[2] instanceof List && !"TAG_APP_LIST".equals(this.getKey())) {
                // A List in outputs[2] is used as the separate label list, except on the
                // TAG_APP_LIST page, which falls through to the plain form with no extra sinks.
                parseBannerInfo(this, data, destList, (List<BannerInfo>) outputs[2], needChangePos, null, mContext,
                        obj.optBoolean("CACHE_EXPIRED_RES"), offset);
            } else {
                parseBannerInfo(data, destList, needChangePos,
                        obj.optBoolean("CACHE_EXPIRED_RES"), offset);
            }
        } else {
            parseBannerInfo(data, destList, needChangePos,
                    obj.optBoolean("CACHE_EXPIRED_RES"), offset);
        }
    }

    /**
     * Reads the reply's RP array, laid out as [flag, [number, text], url]. When flag is 1, it
     * copies the number and text into outputs[0] and outputs[1], then may fetch the url once in
     * the background. The fetch needs all of these: no fetch already pending, a non-empty url, a
     * mobile data connection, and the stored interval having passed since the last recorded time.
     */
    public static void parseRP(JSONObject obj, Object[] outputs) {
        if (obj == null) {
            return;
        }
        JSONArray array = obj.optJSONArray("RP");
        // A missing RP, or any first value other than 1, leaves outputs untouched and starts
        // nothing.
        if (array == null || array.optInt(0) != 1) {
            return;
        }
        JSONArray rpInfo = array.optJSONArray(1);
        // The outputs are written before the throttling checks below, so callers get the values
        // even when no request is made.
        if (rpInfo != null && outputs != null && outputs.length >= 2) {
            outputs[0] = rpInfo.optLong(0);
            outputs[1] = rpInfo.optString(1);
        }
        final String url = array.optString(2);
        LogUtils.e("POST_NUM url " + url);

        // getAndSet returns the previous value. If another request is already pending, this call
        // returns without changing the flag. Each early return below resets the flag, so a skipped
        // attempt does not block later ones.
        if (sIsGetRP.getAndSet(true)) {
            return;
        }

        if (StringUtils.isEmpty(url)) {
            sIsGetRP.set(false);
            return;
        }

        // Requests are made only over a mobile data connection; on any other connection the
        // attempt is dropped and the flag released.
        if (!Connectivity.getInstance(MarketApplication.getApplication()).isMobileConnected()) {
            sIsGetRP.set(false);
            return;
        }

        final DataPrefBranch branch = DataPrefBranch.getInstance(MarketApplication.getApplication());
        long ms = System.currentTimeMillis();
        // Elapsed time since the stored request time, in milliseconds. For example, with a stored
        // interval of 600000 ms and a last time 400000 ms ago, 400000 is at most 600000, so no
        // request is sent.
        long itv = ms - branch.getNumRPTms();
        if (itv <= branch.getNumRPInterval()) {
            sIsGetRP.set(false);
            LogUtils.e("POST_NUM not reached time, interval: "
                    + (branch.getNumRPInterval() / 1000));
            return;
        }

        // The fetch runs on UnimportantTaskExecutor, off the calling thread. The static guard
        // keeps it to one at a time.
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                HttpEngine e = HttpEngine.getInstance(MarketApplication.getApplication());
                InputStream is = null;

                try {
                    Object[] outputs = e.getHttpContent(url, 0);
                    // The response is read only when getHttpContent reports status 200 in
                    // outputs[1] and a stream in outputs[0]; any other result is silently ignored.
                    if (outputs[1] instanceof Integer && ((Integer) outputs[1]).intValue() == 200
                            && outputs[0] instanceof InputStream) {
                        is = (InputStream) outputs[0];
                        // Reads 64 bytes at a time into a growable buffer that starts at 1024
                        // bytes. The whole body is then decoded with the platform default charset
                        // and parsed as a JSON object.
                        byte[] tmp = new byte[64];
                        int len = 0;
                        try {
                            ByteArrayBuffer baf = new ByteArrayBuffer(1024);
                            while ((len = is.read(tmp)) != -1) {
                                baf.append(tmp, 0, len);
                            }

                            String ret = new String(baf.toByteArray());
                            JSONObject obj = new JSONObject(ret);
                            long itv = obj.optLong("itv");
                            // The server's itv is in seconds and is stored in milliseconds
                            // together with the current time. For example, itv 3600 becomes
                            // 3600000 ms. A missing or non-positive itv keeps the old interval and
                            // time.
                            if (itv > 0) {
                                branch.setNumRP(itv * 1000, System.currentTimeMillis());
                            }
                            LogUtils.e("POST_NUM ret " + ret);
                        } catch (Exception e1) {
                            LogUtils.e("POST_NUM parse response error "
                                    + e1.getMessage());
                        }

                    }
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            LogUtils.e(e1);
                        }
                    }
                }
            }
        }, new AsyncCallback() {

            @Override
            public void onDoneInBackground() {
                // Releases the guard after the background work, so a later parseRP call can start
                // a new request once the interval allows.
                sIsGetRP.set(false);
            }
        });
    }

    /**
     * Builds an action banner with fixed contents: five sub-items that share one action id, begin
     * time 1 and no end time, plus a launch parameter that has only a flag. The position given is
     * stored unchanged.
     */
    private BannerInfo createBannerActionBegin(int position) {
        BannerActionInfo info = new BannerActionInfo();
        info.setPosition(position);
        info.setTitle("2014你买我送");
        info.setImgUrl("http://img3.market.example/img/201401/26/51515600.jpg");
        info.setBeginTime(1400083200000l);
        info.setType(17);

        BannerActionItemInfo info1 = new BannerActionItemInfo();
        info1.setActionId(100);
        info1.setTitle("冰点大礼包");
        info1.setDesc("多看阅读，用心、极致的阅读软件。给您带来最---多看阅读，用心、极致的阅读软件。给您带来最--多看阅读，用心、极致的阅读软件。给您带来最");
        info1.setIconUrl("http://img3.market.example/img/201402/13/53165300.jpg");
        info1.setBeginTime(1);
        info.addActionItemInfo(info1);
        BannerActionItemInfo info2 = new BannerActionItemInfo();
        info2.setActionId(100);
        info2.setTitle("阳光普照开年大奖");
        info2.setDesc("多看阅读，用心、极致的阅读软件。");
        info2.setIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        info2.setBeginTime(1);
        info.addActionItemInfo(info2);
        BannerActionItemInfo info3 = new BannerActionItemInfo();
        info3.setActionId(100);
        info3.setTitle("世界杯大猜想");
        info3.setDesc("多看阅读，用心、极致的阅读软件。具有最专业的");
        info3.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        info3.setBeginTime(1);
        info.addActionItemInfo(info3);
        BannerActionItemInfo info4 = new BannerActionItemInfo();
        info4.setActionId(100);
        info4.setTitle("活动4");
        info4.setDesc("活动4描述");
        info4.setIconUrl("http://img3.market.example/data1/icon/201402/13/com.hongda.ccd_53946200_72.jpg");
        info4.setBeginTime(1);
        info.addActionItemInfo(info4);

        BannerActionItemInfo info5 = new BannerActionItemInfo();
        info5.setActionId(100);
        info5.setTitle("活动5");
        info5.setDesc("活动5描述");
        info5.setIconUrl("http://img3.market.example/img/201402/13/53165300.jpg");
        info5.setBeginTime(1);
        info.addActionItemInfo(info5);

        LaunchBaseInfo launch = new LaunchBaseInfo();
        launch.setFlag(1441792);
        info.setLaunchParam(launch);
        return info;
    }

    /**
     * Builds a type 17 action banner with fixed contents and begin and end times. Besides its own
     * launch parameter, it carries a second action launch through setMoreLaunchParams. Only the
     * first of its five items gets a launch parameter of its own.
     */
    private BannerInfo createBannerActionEnd(int position) {
        BannerActionInfo info = new BannerActionInfo();
        info.setPosition(position);
        info.setTitle("2014你买我送");
        info.setImgUrl("http://img3.market.example/img/201401/26/51515600.jpg");
        info.setBeginTime(1400169600000l);
        info.setEndTime(1400256000000l);
        info.setType(17);
        LaunchBaseInfo launch = new LaunchBaseInfo();
        launch.setFlag(1441792);
        info.setLaunchParam(launch);

        LaunchActionInfo launch1 = new LaunchActionInfo();
        launch1.setFlag(1507328);
        launch1.setId(67);
        launch1.setName("开年红包");
        launch1.setActivityUrl("http://m.market.example/activity/activity_page/1751392279458.html");
        info.setMoreLaunchParams(launch1);

        BannerActionItemInfo info1 = new BannerActionItemInfo();
        info1.setActionId(100);
        info1.setTitle("冰点大礼包");
        info1.setDesc("多看阅读，用心、极致的阅读软件。给您带来最---多看阅读，用心、极致的阅读软件。给您带来最--多看阅读，用心、极致的阅读软件。给您带来最");
        info1.setIconUrl("http://img3.market.example/img/201402/13/53165300.jpg");
        info1.setBeginTime(1400169600000l);
        info1.setEndTime(1400256000000l);
        info.addActionItemInfo(info1);
        LaunchCommonInfo launch2 = new LaunchCommonInfo();
        launch2.setFlag(17825792);
        launch2.setId(478);
        launch2.setName("大学生最喜爱的手机应用");
        info1.setLaunchParam(launch2);

        BannerActionItemInfo info2 = new BannerActionItemInfo();
        info2.setActionId(100);
        info2.setTitle("阳光普照开年大奖");
        info2.setDesc("多看阅读，用心、极致的阅读软件。");
        info2.setIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        info2.setBeginTime(1400169600000l);
        info2.setEndTime(1400256000000l);
        info.addActionItemInfo(info2);
        BannerActionItemInfo info3 = new BannerActionItemInfo();
        info3.setActionId(100);
        info3.setTitle("世界杯大猜想");
        info3.setDesc("多看阅读，用心、极致的阅读软件。具有最专业的");
        info3.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        info3.setBeginTime(1400169600000l);
        info3.setEndTime(1400256000000l);
        info.addActionItemInfo(info3);
        BannerActionItemInfo info4 = new BannerActionItemInfo();
        info4.setActionId(100);
        info4.setTitle("活动4");
        info4.setDesc("活动4描述");
        info4.setIconUrl("http://img3.market.example/data1/icon/201402/13/com.hongda.ccd_53946200_72.jpg");
        info4.setBeginTime(1400169600000l);
        info4.setEndTime(1400256000000l);
        info.addActionItemInfo(info4);

        BannerActionItemInfo info5 = new BannerActionItemInfo();
        info5.setActionId(100);
        info5.setTitle("活动5");
        info5.setDesc("活动5描述");
        info5.setIconUrl("http://img3.market.example/img/201402/13/53165300.jpg");
        info5.setBeginTime(1400169600000l);
        info5.setEndTime(1400256000000l);
        info.addActionItemInfo(info5);
        return info;
    }

    /**
     * Builds a type 11 multiple-label banner with two fixed items. Each item opens a web launch;
     * the two differ only in their title text and in open mode, which is 1 for the first and 2 for
     * the second.
     */
    private BannerMultipleLabelInfo createDoubleLabelOnlineData(int position) {
        BannerMultipleLabelInfo bannerInfo = new BannerMultipleLabelInfo();

        LabelItemInfo item = new LabelItemInfo();
        item.setTitle("跳转礼包");
        item.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        LaunchWebInfo launch = new LaunchWebInfo();
        launch.setFlag(65552);
        launch.setOpenMode(1);
        launch.setTitle("title");
        launch.setUrl("http://www.market.example");
        item.setLaunchParam(launch);
        bannerInfo.addLadelItem(item);
        LabelItemInfo item1 = new LabelItemInfo();
        item1.setTitle("跳转新服");
        item1.setIconUrl("http://img3.market.example/img/201402/13/53165300.jpg");

        LaunchWebInfo launch1 = new LaunchWebInfo();
        launch1.setFlag(65552);
        launch1.setOpenMode(2);
        launch1.setTitle("title");
        launch1.setUrl("http://www.market.example");
        item1.setLaunchParam(launch1);
        bannerInfo.addLadelItem(item1);
        bannerInfo.setPosition(position);
        bannerInfo.setType(11);
        return bannerInfo;
    }

    /**
     * Builds a type 16 gift banner holding three fixed GiftInfo entries. Apart from names and
     * icons, the entries differ in state text, remaining count, total count and the obtain flag,
     * which is 1, 0 and 2 in that order.
     */
    private BannerInfo createGift(int position) {
        BannerGiftInfo info = new BannerGiftInfo();
        info.setPosition(position);
        info.setType(16);
        GiftInfo gift1 = new GiftInfo();
        gift1.setIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        gift1.setGiftName("礼包1");
        gift1.setGamePkg("gift.one");
        gift1.setStartTime("2014-05-13");
        gift1.setEndTime("2014-05-18");
        gift1.setState("立即领取");
        gift1.setSurplus("55");
        gift1.setReserveCount(1);
        gift1.setIsObtain(1);
        gift1.setTotalGift("100");
        gift1.setAppSize(1);
        gift1.setAppVersionCode(1);
        gift1.setSignature("Signature");
        gift1.setAid(100);
        gift1.setDownloadUrl("url");
        gift1.setGameName("游戏1");
        gift1.setAppVersionName("AppVersionName");
        gift1.setTimestemp("1");
        info.addGift(gift1);

        GiftInfo gift2 = new GiftInfo();
        gift2.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        gift2.setGiftName("礼包2");
        gift2.setGamePkg("gift.one");
        gift2.setStartTime("2014-05-13");
        gift2.setEndTime("2014-05-18");
        gift2.setState("领取结束");
        gift2.setSurplus("99");
        gift2.setReserveCount(1);
        gift2.setIsObtain(0);
        gift2.setTotalGift("101");
        gift2.setAppSize(1);
        gift2.setAppVersionCode(1);
        gift2.setSignature("Signature");
        gift2.setAid(100);
        gift2.setDownloadUrl("url");
        gift2.setGameName("游戏1");
        gift2.setAppVersionName("AppVersionName");
        gift2.setTimestemp("1");
        info.addGift(gift2);

        GiftInfo gift3 = new GiftInfo();
        gift3.setIconUrl("http://img3.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
        gift3.setGiftName("礼包3");
        gift3.setGamePkg("gift.one");
        gift3.setStartTime("2014-05-13");
        gift3.setEndTime("2014-05-18");
        gift3.setState("预定礼包");
        gift3.setSurplus("99");
        gift3.setReserveCount(1);
        gift3.setIsObtain(2);
        gift3.setTotalGift("101");
        gift3.setAppSize(1);
        gift3.setAppVersionCode(1);
        gift3.setSignature("Signature");
        gift3.setAid(100);
        gift3.setDownloadUrl("url");
        gift3.setGameName("游戏2");
        gift3.setAppVersionName("AppVersionName");
        gift3.setTimestemp("1");
        info.addGift(gift3);
        return info;
    }

    /**
     * Builds a type 13 banner with fixed contents, holding four fixed AppInfo entries. The id is
     * the position written as a string, time is stored as given, and source is 2.
     */
    private BannerInfo createNewData(int position, long time) {
        BannerNewInfo info = new BannerNewInfo();
        info.setType(13);
        info.setPosition(position);
        info.setId("" + position);
        info.setTime(time);
        info.setSource(2);
        AppInfo app1 = new AppInfo();

        app1.setAid(1214636);
        app1.setPackageName("cn.amazon.mShop.android");
        app1.setIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        app1.setAppName("亚马逊购物");
        app1.setAppStars(7);
        app1.setCommentsNumber("85");
        app1.setAuthor("亚马逊");
        app1.setSafeState(1);
        app1.setAppSize(6125439);
        app1.setAppCategoryId(48);
        app1.setDownloadNumber("70万+");
        app1.setIntegrateUrl("http://am.apk.market.example/data1/apk/201311/26/cn.amazon.mShop.android_89370900.apk");
        app1.setAppVersionCode(2801);
        app1.setAppVersionName("2.8.0");
        app1.setAppPromulgateTime("最新上架");
        app1.setLibs(new ArrayList());
        app1.setCornerIconUrl("");
        app1.setSignature("-1066965417,-1800060917");
        app1.setOfficial(false);
        app1.setOfficialIconUrl("");
        app1.setFileType(1);
        app1.setBriefDescription("[亚马逊]不仅可以让用户通");
        info.addAppInfo(app1);
        AppInfo app2 = new AppInfo();

        app2.setAid(1348729);
        app2.setPackageName("com.baidu.video");
        app2.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        app2.setAppName("百度视频");
        app2.setAppStars(7);
        app2.setCommentsNumber("12243");
        app2.setAuthor("百度");
        app2.setSafeState(1);
        app2.setAppSize(14601351);
        app2.setAppCategoryId(45);
        app2.setDownloadNumber("2000万+");
        app2.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/28/com.baidu.video_48479100.apk");
        app2.setAppVersionCode(1050800710);
        app2.setAppVersionName("5.8.0");
        app2.setAppPromulgateTime("最新上架");
        app2.setLibs(new ArrayList());
        app2.setCornerIconUrl("");
        app2.setSignature("1495749276,845175829");
        app2.setOfficial(true);
        app2.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app2.setFileType(1);
        app2.setBriefDescription("★全新推出★ ");
        info.addAppInfo(app2);

        AppInfo app3 = new AppInfo();

        app3.setAid(1357869);
        app3.setPackageName("com.hongda.ccd");
        app3.setIconUrl("http://img3.market.example/data1/icon/201402/13/com.hongda.ccd_53946200_72.jpg");
        app3.setAppName("七彩来显");
        app3.setAppStars(8);
        app3.setCommentsNumber("596");
        app3.setAuthor("浙江省通信产业服务有限公司");
        app3.setSafeState(1);
        app3.setAppSize(4778542);
        app3.setAppCategoryId(51);
        app3.setDownloadNumber("100万+");
        app3.setIntegrateUrl("http://am.apk.market.example/data1/apk/201402/13/com.hongda.ccd_53946200.apk");
        app3.setAppVersionCode(146);
        app3.setAppVersionName("3.0.5.1");
        app3.setAppPromulgateTime("最新上架");
        app3.setLibs(new ArrayList());
        app3.setCornerIconUrl("http://img3.market.example/img/201401/23/30025200.png");
        app3.setSignature("-2128663842,-1003730887");
        app3.setOfficial(true);
        app3.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app3.setFileType(1);
        app3.setBriefDescription("七彩来显是一款风靡全球的来电即时分享应用!在不同分类中随心选择");
        info.addAppInfo(app3);

        AppInfo app4 = new AppInfo();

        app4.setAid(1323950);
        app4.setPackageName("com.mapbar.android.mapbarmap");
        app4.setIconUrl("http://img3.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
        app4.setAppName("图吧导航");
        app4.setAppStars(7);
        app4.setCommentsNumber("2320");
        app4.setAuthor("mapbar");
        app4.setSafeState(1);
        app4.setAppSize(20037152);
        app4.setAppCategoryId(47);
        app4.setDownloadNumber("700万+");
        app4.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
        app4.setAppVersionCode(795178333);
        app4.setAppVersionName("7.9.5.178333");
        app4.setAppPromulgateTime("最新上架");
        app4.setLibs(new ArrayList());
        app4.setCornerIconUrl("");
        app4.setSignature("435377564,346485384");
        app4.setOfficial(true);
        app4.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app4.setFileType(1);
        app4.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
        info.addAppInfo(app4);

        return info;

    }

    /**
     * Builds a type 18 selection banner with fixed contents: six fixed AppInfo entries, where the
     * last three are identical, plus a name, head color and head icon. The id is the position
     * written as a string.
     */
    private BannerInfo createSelectionData(int position, long time) {
        BannerSelectionInfo info = new BannerSelectionInfo();
        info.setType(18);
        info.setPosition(position);
        info.setId(position + "");
        info.setTime(time);
        info.setSource(2);
        info.setName("应用精选");
        AppInfo app1 = new AppInfo();

        app1.setAid(1214636);
        app1.setPackageName("cn.amazon.mShop.android");
        app1.setIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        app1.setAppName("亚马逊购物");
        app1.setAppStars(7);
        app1.setCommentsNumber("85");
        app1.setAuthor("亚马逊");
        app1.setSafeState(1);
        app1.setAppSize(6125439);
        app1.setAppCategoryId(48);
        app1.setDownloadNumber("70万+");
        app1.setIntegrateUrl("http://am.apk.market.example/data1/apk/201311/26/cn.amazon.mShop.android_89370900.apk");
        app1.setAppVersionCode(2801);
        app1.setAppVersionName("2.8.0");
        app1.setAppPromulgateTime("最新上架");
        app1.setLibs(new ArrayList());
        app1.setCornerIconUrl("");
        app1.setSignature("-1066965417,-1800060917");
        app1.setOfficial(false);
        app1.setOfficialIconUrl("");
        app1.setFileType(1);
        app1.setBriefDescription("[亚马逊]不仅可以让用户通");
        info.addAppInfo(app1);
        AppInfo app2 = new AppInfo();

        app2.setAid(1348729);
        app2.setPackageName("com.baidu.video");
        app2.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        app2.setAppName("百度视频");
        app2.setAppStars(7);
        app2.setCommentsNumber("12243");
        app2.setAuthor("百度");
        app2.setSafeState(1);
        app2.setAppSize(14601351);
        app2.setAppCategoryId(45);
        app2.setDownloadNumber("2000万+");
        app2.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/28/com.baidu.video_48479100.apk");
        app2.setAppVersionCode(1050800710);
        app2.setAppVersionName("5.8.0");
        app2.setAppPromulgateTime("最新上架");
        app2.setLibs(new ArrayList());
        app2.setCornerIconUrl("");
        app2.setSignature("1495749276,845175829");
        app2.setOfficial(true);
        app2.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app2.setFileType(1);
        app2.setBriefDescription("★全新推出★ ");
        info.addAppInfo(app2);

        AppInfo app3 = new AppInfo();

        app3.setAid(1357869);
        app3.setPackageName("com.hongda.ccd");
        app3.setIconUrl("http://img3.market.example/data1/icon/201402/13/com.hongda.ccd_53946200_72.jpg");
        app3.setAppName("七彩来显");
        app3.setAppStars(8);
        app3.setCommentsNumber("596");
        app3.setAuthor("浙江省通信产业服务有限公司");
        app3.setSafeState(1);
        app3.setAppSize(4778542);
        app3.setAppCategoryId(51);
        app3.setDownloadNumber("100万+");
        app3.setIntegrateUrl("http://am.apk.market.example/data1/apk/201402/13/com.hongda.ccd_53946200.apk");
        app3.setAppVersionCode(146);
        app3.setAppVersionName("3.0.5.1");
        app3.setAppPromulgateTime("最新上架");
        app3.setLibs(new ArrayList());
        app3.setCornerIconUrl("http://img3.market.example/img/201401/23/30025200.png");
        app3.setSignature("-2128663842,-1003730887");
        app3.setOfficial(true);
        app3.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app3.setFileType(1);
        app3.setBriefDescription("七彩来显是一款风靡全球的来电即时分享应用!在不同分类中随心选择");
        info.addAppInfo(app3);

        AppInfo app4 = new AppInfo();

        app4.setAid(1323950);
        app4.setPackageName("com.mapbar.android.mapbarmap");
        app4.setIconUrl("http://img3.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
        app4.setAppName("图吧导航");
        app4.setAppStars(7);
        app4.setCommentsNumber("2320");
        app4.setAuthor("mapbar");
        app4.setSafeState(1);
        app4.setAppSize(20037152);
        app4.setAppCategoryId(47);
        app4.setDownloadNumber("700万+");
        app4.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
        app4.setAppVersionCode(795178333);
        app4.setAppVersionName("7.9.5.178333");
        app4.setAppPromulgateTime("最新上架");
        app4.setLibs(new ArrayList());
        app4.setCornerIconUrl("");
        app4.setSignature("435377564,346485384");
        app4.setOfficial(true);
        app4.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app4.setFileType(1);
        app4.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
        info.addAppInfo(app4);
        AppInfo app5 = new AppInfo();

        app5.setAid(1323950);
        app5.setPackageName("com.mapbar.android.mapbarmap");
        app5.setIconUrl("http://img3.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
        app5.setAppName("图吧导航");
        app5.setAppStars(7);
        app5.setCommentsNumber("2320");
        app5.setAuthor("mapbar");
        app5.setSafeState(1);
        app5.setAppSize(20037152);
        app5.setAppCategoryId(47);
        app5.setDownloadNumber("700万+");
        app5.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
        app5.setAppVersionCode(795178333);
        app5.setAppVersionName("7.9.5.178333");
        app5.setAppPromulgateTime("最新上架");
        app5.setLibs(new ArrayList());
        app5.setCornerIconUrl("");
        app5.setSignature("435377564,346485384");
        app5.setOfficial(true);
        app5.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app5.setFileType(1);
        app5.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
        info.addAppInfo(app5);
        AppInfo app6 = new AppInfo();

        app6.setAid(1323950);
        app6.setPackageName("com.mapbar.android.mapbarmap");
        app6.setIconUrl("http://img3.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
        app6.setAppName("图吧导航");
        app6.setAppStars(7);
        app6.setCommentsNumber("2320");
        app6.setAuthor("mapbar");
        app6.setSafeState(1);
        app6.setAppSize(20037152);
        app6.setAppCategoryId(47);
        app6.setDownloadNumber("700万+");
        app6.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
        app6.setAppVersionCode(795178333);
        app6.setAppVersionName("7.9.5.178333");
        app6.setAppPromulgateTime("最新上架");
        app6.setLibs(new ArrayList());
        app6.setCornerIconUrl("");
        app6.setSignature("435377564,346485384");
        app6.setOfficial(true);
        app6.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app6.setFileType(1);
        app6.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
        info.addAppInfo(app6);
        info.setHeadColor("#ff0000");
        info.setHeadIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        return info;

    }

    /**
     * Builds a type 10 label banner with three fixed items. Only the first item gets a launch
     * parameter, and it carries only a flag, so the other two items have none.
     */
    private BannerMultipleLabelInfo createDoubleLabelData(int position) {
        BannerMultipleLabelInfo bannerInfo = new BannerMultipleLabelInfo();

        LabelItemInfo item = new LabelItemInfo();
        item.setTitle("休闲专区");
        item.setIconUrl("http://img3.market.example/img/201402/13/53165300.jpg");
        bannerInfo.addLadelItem(item);
        LaunchBaseInfo launch1 = new LaunchBaseInfo();
        launch1.setFlag(4653056);
        item.setLaunchParam(launch1);
        LabelItemInfo item1 = new LabelItemInfo();
        item1.setTitle("大厂专区");
        item1.setIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        bannerInfo.addLadelItem(item1);

        LabelItemInfo item2 = new LabelItemInfo();
        item2.setTitle("支持专题");
        item2.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        bannerInfo.addLadelItem(item2);

        bannerInfo.setPosition(position);
        bannerInfo.setType(10);
        return bannerInfo;
    }

    /**
     * 创建一个单列的AppInfo App
     */
    public static SingleColumnsBanner createSingleAppData(int position) {
        // Builds a type 26 single-app banner with fixed contents. Its style is picked at random on
        // each call, either 1 or 2, so repeated calls can produce different layouts. It carries
        // one fixed app and an action launch.
        SingleColumnsBanner data = new SingleColumnsBanner();
        data.setType(26);
        data.setImageWifiUrl("http://img3.market.example/img/201402/13/53165300.jpg");
        data.setImage3GUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        data.setSource(1);

        data.setTitle("撒大啊发撒啊啊的发撒的发的发啊司法发达谁发的发啥发萨达萨达撒旦打发打发打发打发打发打发是的");
        data.setStyle(new Random().nextBoolean() ? 1 : 2);
        data.setPosition(position);

        AppInfo app6 = new AppInfo();

        app6.setAid(1323950);
        app6.setPackageName("com.mapbar.android.mapbarmap");
        app6.setIconUrl("http://img3.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
        app6.setAppName("图吧导航");
        app6.setAppStars(7);
        app6.setCommentsNumber("2320");
        app6.setAuthor("mapbar");
        app6.setSafeState(1);
        app6.setAppSize(20037152);
        app6.setAppCategoryId(47);
        app6.setDownloadNumber("700万+");
        app6.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
        app6.setAppVersionCode(795178333);
        app6.setAppVersionName("7.9.5.178333");
        app6.setAppPromulgateTime("最新上架");
        app6.setLibs(new ArrayList());
        app6.setCornerIconUrl("");
        app6.setSignature("435377564,346485384");
        app6.setOfficial(true);
        app6.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app6.setFileType(1);
        app6.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
        data.setAppInfo(app6);
        LaunchActionInfo launch1 = new LaunchActionInfo();
        launch1.setFlag(1507328);
        launch1.setId(563);
        launch1.setName("九宫格");
        launch1.setActivityUrl("http://m.test.market.example/lottery/appointment/index.php?cbm=1&aid=563");
        launch1.setActivityType(1);
        data.setLaunchParam(launch1);
        return data;
    }

    /**
     * Builds a type 29 single-app banner with style 3 and three pictures. The first picture has
     * its own Wi-Fi and 3G images; the other two share one image. The banner carries one fixed app
     * and an action launch.
     */
    public static SingleColumnsBanner createSingleAppThrPicData(int position) {
        SingleColumnsBanner data = new SingleColumnsBanner();
        data.setType(29);
        List<BannerImageInfo> pics = new ArrayList<BannerImageInfo>();
        for (int i = 0; i < 3; i++) {
            BannerImageInfo pic = new BannerImageInfo();
            if (i == 0) {
                pic.setImageWifiUrl("http://img3.market.example/img/201402/13/53165300.jpg");
                pic.setImage3GURL("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
            } else {
                pic.setImageWifiUrl("http://img3.market.example/data3/icon/201703/27/sh.lilith.dgame.anzhi_60039300_125.png");
                pic.setImage3GURL("http://img3.market.example/data3/icon/201703/27/sh.lilith.dgame.anzhi_60039300_125.png");
            }
            pics.add(pic);
        }
        data.setPics(pics);

        data.setSource(1);

        data.setTitle("撒大啊发撒啊啊的发撒的发的发啊司法发达谁发的发啥发萨达萨达撒旦打发打发打发打发打发打发是的");
        data.setStyle(3);
        data.setPosition(position);

        AppInfo app6 = new AppInfo();

        app6.setAid(1323950);
        app6.setPackageName("com.mapbar.android.mapbarmap");
        app6.setIconUrl("http://img3.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
        app6.setAppName("图吧导航");
        app6.setAppStars(7);
        app6.setCommentsNumber("2320");
        app6.setAuthor("mapbar");
        app6.setSafeState(1);
        app6.setAppSize(20037152);
        app6.setAppCategoryId(47);
        app6.setDownloadNumber("700万+");
        app6.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
        app6.setAppVersionCode(795178333);
        app6.setAppVersionName("7.9.5.178333");
        app6.setAppPromulgateTime("最新上架");
        app6.setLibs(new ArrayList());
        app6.setCornerIconUrl("");
        app6.setSignature("435377564,346485384");
        app6.setOfficial(true);
        app6.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app6.setFileType(1);
        app6.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
        data.setAppInfo(app6);
        LaunchActionInfo launch1 = new LaunchActionInfo();
        launch1.setFlag(1507328);
        launch1.setId(563);
        launch1.setName("九宫格");
        launch1.setActivityUrl("http://m.test.market.example/lottery/appointment/index.php?cbm=1&aid=563");
        launch1.setActivityType(1);
        data.setLaunchParam(launch1);
        return data;
    }

    /**
     * 创建4个数据的广告数据
     */
    protected BannerMultipleLabelInfo createFourLabelData(int position) {
        // Builds a type 10 banner with four labels that share two launch objects. The first two
        // labels point at the same LaunchCommonInfo instance and the last two at another, so
        // changing one label's launch also changes its partner's.
        BannerMultipleLabelInfo bannerInfo = new BannerMultipleLabelInfo();

        LabelItemInfo item = new LabelItemInfo();
        item.setTitle("休闲");
        item.setIconUrl("http://img3.market.example/img/201402/13/53165300.jpg");
        bannerInfo.addLadelItem(item);
        LaunchCommonInfo launch1 = new LaunchCommonInfo();
        launch1.setFlag(17825792);
        launch1.setId(100);
        launch1.setName("com.tencent.qqmusic");
        item.setLaunchParam(launch1);

        LabelItemInfo item1 = new LabelItemInfo();
        item1.setTitle("大厂");
        item1.setIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        bannerInfo.addLadelItem(item1);
        item1.setLaunchParam(launch1);

        LabelItemInfo item2 = new LabelItemInfo();
        item2.setTitle("专题");
        item2.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        bannerInfo.addLadelItem(item2);

        LaunchCommonInfo launch2 = new LaunchCommonInfo();
        launch2.setFlag(1376256);
        launch2.setId(478);
        launch2.setName("大学生最喜爱的手机应用");
        item2.setLaunchParam(launch2);

        LabelItemInfo item3 = new LabelItemInfo();
        item3.setTitle("分类");
        item3.setIconUrl("http://img3.market.example/img/201402/13/53165300.jpg");
        bannerInfo.addLadelItem(item3);
        item3.setLaunchParam(launch2);

        bannerInfo.setPosition(position);
        bannerInfo.setType(10);
        return bannerInfo;
    }

    /**
     * 创建四列的广告数据
     */
    public static BannerInfo createFourData(int position, long time) {
        // Builds a type 8 four-column banner with fixed contents. It declares an app count of 4,
        // but its list holds five entries: the four fixed apps followed by an empty AppInfo.
        ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
        FourColumnsBanner info = new FourColumnsBanner();
        info.setType(8);
        info.setTitle("四列标题");
        info.setDescription("四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容四列的描述内容");
        info.setPosition(position);
        info.setId(position + "");
        info.setTime(time);
        info.setSource(2);
        info.setAppCount(4);
        AppInfo app1 = new AppInfo();

        app1.setAid(1214636);
        app1.setPackageName("cn.amazon.mShop.android");
        app1.setIconUrl("http://img3.market.example/data1/icon/201311/26/cn.amazon.mShop.android_89370900_72.jpg");
        app1.setAppName("亚马逊购物");
        app1.setAppStars(7);
        app1.setCommentsNumber("85");
        app1.setAuthor("亚马逊");
        app1.setSafeState(1);
        app1.setAppSize(6125439);
        app1.setAppCategoryId(48);
        app1.setDownloadNumber("70万+");
        app1.setIntegrateUrl("http://am.apk.market.example/data1/apk/201311/26/cn.amazon.mShop.android_89370900.apk");
        app1.setAppVersionCode(2801);
        app1.setAppVersionName("2.8.0");
        app1.setAppPromulgateTime("最新上架");
        app1.setLibs(new ArrayList());
        app1.setCornerIconUrl("");
        app1.setSignature("-1066965417,-1800060917");
        app1.setOfficial(false);
        app1.setOfficialIconUrl("");
        app1.setFileType(1);
        app1.setBriefDescription("[亚马逊]不仅可以让用户通");

        AppInfo app2 = new AppInfo();

        app2.setAid(1348729);
        app2.setPackageName("com.baidu.video");
        app2.setIconUrl("http://img3.market.example/data1/icon/201401/28/com.baidu.video_48479100_72.jpg");
        app2.setAppName("百度视频");
        app2.setAppStars(7);
        app2.setCommentsNumber("12243");
        app2.setAuthor("百度");
        app2.setSafeState(1);
        app2.setAppSize(14601351);
        app2.setAppCategoryId(45);
        app2.setDownloadNumber("2000万+");
        app2.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/28/com.baidu.video_48479100.apk");
        app2.setAppVersionCode(1050800710);
        app2.setAppVersionName("5.8.0");
        app2.setAppPromulgateTime("最新上架");
        app2.setLibs(new ArrayList());
        app2.setCornerIconUrl("");
        app2.setSignature("1495749276,845175829");
        app2.setOfficial(true);
        app2.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app2.setFileType(1);
        app2.setBriefDescription("★全新推出★ ");

        AppInfo app3 = new AppInfo();

        app3.setAid(1357869);
        app3.setPackageName("com.hongda.ccd");
        app3.setIconUrl("http://img3.market.example/data1/icon/201402/13/com.hongda.ccd_53946200_72.jpg");
        app3.setAppName("七彩来显");
        app3.setAppStars(8);
        app3.setCommentsNumber("596");
        app3.setAuthor("浙江省通信产业服务有限公司");
        app3.setSafeState(1);
        app3.setAppSize(4778542);
        app3.setAppCategoryId(51);
        app3.setDownloadNumber("100万+");
        app3.setIntegrateUrl("http://am.apk.market.example/data1/apk/201402/13/com.hongda.ccd_53946200.apk");
        app3.setAppVersionCode(146);
        app3.setAppVersionName("3.0.5.1");
        app3.setAppPromulgateTime("最新上架");
        app3.setLibs(new ArrayList());
        app3.setCornerIconUrl("http://img3.market.example/img/201401/23/30025200.png");
        app3.setSignature("-2128663842,-1003730887");
        app3.setOfficial(true);
        app3.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app3.setFileType(1);
        app3.setBriefDescription("七彩来显是一款风靡全球的来电即时分享应用!在不同分类中随心选择");

        AppInfo app4 = new AppInfo();

        app4.setAid(1323950);
        app4.setPackageName("com.mapbar.android.mapbarmap");
        app4.setIconUrl("http://img3.market.example/data1/icon/201401/20/com.mapbar.android.mapbarmap_79919900_72.jpg");
        app4.setAppName("图吧导航");
        app4.setAppStars(7);
        app4.setCommentsNumber("2320");
        app4.setAuthor("mapbar");
        app4.setSafeState(1);
        app4.setAppSize(20037152);
        app4.setAppCategoryId(47);
        app4.setDownloadNumber("700万+");
        app4.setIntegrateUrl("http://am.apk.market.example/data1/apk/201401/20/com.mapbar.android.mapbarmap_79919900.apk");
        app4.setAppVersionCode(795178333);
        app4.setAppVersionName("7.9.5.178333");
        app4.setAppPromulgateTime("最新上架");
        app4.setLibs(new ArrayList());
        app4.setCornerIconUrl("");
        app4.setSignature("435377564,346485384");
        app4.setOfficial(true);
        app4.setOfficialIconUrl("http://img3.market.example/img/201302/22/57875300.png");
        app4.setFileType(1);
        app4.setBriefDescription("图吧10年，土豪知否？更新图吧导航（3D地图），领取图吧2014超级");
        appInfoList.add(app1);
        appInfoList.add(app2);
        appInfoList.add(app3);
        appInfoList.add(app4);
        appInfoList.add(new AppInfo());
        info.setAppInfoList(appInfoList);
        LaunchBaseInfo launchInfo = new LaunchBaseInfo(4915200);
        info.setLaunchParam(launchInfo);
        return info;
    }

    /**
     * Builds a type 12 banner whose inner list holds one action entry and one app entry, made by
     * the two helpers below.
     */
    private BannerInfo createDoubleData(int position, long time) {
        DoubleColumnsBanner doubleInfo = new DoubleColumnsBanner();
        doubleInfo.setPosition(position);
        doubleInfo.setType(12);
        doubleInfo.setId(position + "");
        doubleInfo.setTime(time);
        doubleInfo.setSource(2);

        ArrayList<DoubleColumnsBanner> list = new ArrayList<DoubleColumnsBanner>();
        list.add(createDoubleActionData(66, "双节同庆",
                "http://img3.market.example/img/201402/13/53165300.jpg",
                "http://m.market.example/activity/activity_page/1721392271071.html"));
        list.add(createDoubleAppData("QQ音乐", "http://img3.market.example/img/201401/26/51515600.jpg",
                "com.tencent.qqmusic"));
        doubleInfo.setList(list);
        return doubleInfo;
    }

    /**
     * Wraps an icon and an action launch. The action id, name and page url are taken from the
     * arguments, and the launch flag is fixed.
     */
    private DoubleColumnsBanner createDoubleActionData(long actionId, String name, String imgUrl,
            String activityUrl) {
        DoubleColumnsBanner info = new DoubleColumnsBanner();

        info.setIconUrl(imgUrl);
        LaunchActionInfo launch1 = new LaunchActionInfo();
        launch1.setFlag(1507328);
        launch1.setId(actionId);
        launch1.setName(name);
        launch1.setActivityUrl(activityUrl);
        info.setLaunchParam(launch1);
        return info;
    }

    /**
     * Wraps an icon and a common launch whose name is the package name argument. The launch id and
     * flag are fixed, and the name parameter is not used.
     */
    private DoubleColumnsBanner createDoubleAppData(String name, String imgUrl, String pkg) {
        DoubleColumnsBanner info = new DoubleColumnsBanner();

        info.setIconUrl(imgUrl);
        LaunchCommonInfo launch = new LaunchCommonInfo();
        launch.setFlag(17825792);
        launch.setId(100);
        launch.setName(pkg);
        info.setLaunchParam(launch);
        return info;
    }

    /**
     * Instance form with no label list and no filter counter, so label banners stay in bannerList.
     * It binds through this protocol and uses its context.
     */
    public void parseBannerInfo(String str, List<BannerInfo> bannerList, boolean changePostion,
            boolean expiredRes,
            int positionOfset) throws JSONException {
        List<BannerInfo> limitBannerinfo = null;
        parseBannerInfo(this, str, bannerList, limitBannerinfo, changePostion, null,
                mContext, expiredRes, positionOfset);
    }

    /**
     * Public entry point that forwards all arguments unchanged. limitBannerList, if given, is
     * cleared first and then receives label and dialog banners; atomicFilterCount, if given,
     * counts dropped banners.
     */
    public static void parseBannerInfo(
            final JSONProtocol protocol, String str, List<BannerInfo> bannerList,
            List limitBannerList,
            boolean changePostion, AtomicInteger atomicFilterCount, Context c, boolean expiredRes,
            int positionOfset) throws JSONException {
        parseBannerInfoInner(
                protocol, str, bannerList, limitBannerList, changePostion, atomicFilterCount, c,
                expiredRes, positionOfset);
    }

    /**
     * Builds one banner from a positional array whose element 0 is the type code. Returns null for
     * a null array, for type 11, for any unknown code, and whenever the chosen parser rejects the
     * data. positionOfset is used only as the second bindDataByPath segment; parseBannerInfoInner
     * passes the array index there.
     */
    public static BannerInfo parseOneBannerInfoCom(JSONProtocol protocol,
            JSONArray data, AtomicInteger atomicFilterCount, boolean expiredRes,
            Context c, int positionOfset) throws JSONException 
    {
        BannerInfo info = null;
        if (data == null) {
            return info;
        }
        int type = data.optInt(0);
        switch (type) {

            case 1:
                info = parseSingleApp(data);
                break;
            case 2:
                info = parseSingleAction(data);

                break;
            case 11:

                break;
            case 12:
                info = parseDouble(data);
                // Nested lists are bound under BANNER, the banner's index, and a fixed element
                // number, such as 4 for the double entries and 6 for the four-column app list.
                // Binding is skipped when no protocol is given.
                if (info instanceof DoubleColumnsBanner && protocol != null) {
                    protocol.bindDataByPath(((DoubleColumnsBanner) info).getList(),
                            FIELD_BANNER, String.valueOf(positionOfset), "4");
                }
                break;
            case 8:
                info = parseFourTitle(data);
                if (info instanceof FourColumnsBanner && protocol != null) {
                    protocol.bindDataByPath(((FourColumnsBanner) info).getAppInfoList(),
                            FIELD_BANNER, String.valueOf(positionOfset), "6");
                }
                break;
            case 9:
                info = parseFourImg(data, c);
                if (info instanceof FourColumnsBanner && protocol != null) {
                    protocol.bindDataByPath(((FourColumnsBanner) info).getAppInfoList(),
                            FIELD_BANNER, String.valueOf(positionOfset), "5");
                }
                break;
            // A label banner needs at least 2 usable items, the visitCount passed to parseLadel,
            // or it is dropped. bindList receives every raw item, usable or not, so the bound list
            // keeps the same indices as the reply array.
            case 10:
                List<BaseInfo> bindList = new ArrayList<BaseInfo>();
                info = parseLadel(data,2, bindList,c, protocol);
                if (info instanceof BannerMultipleLabelInfo && protocol != null
                        && bindList.size() > 0) {
                    protocol.bindDataByPath(bindList,
                            FIELD_BANNER, String.valueOf(positionOfset), "4");
                }
                break;
            case 29:
                info = parseSingleAppThrPicStyle(data, c);
                break;
            case 26:
                LogUtils.e("marketlog parseSingleAppStyle:" + data);
                info = parseSingleAppStyle(data,c);
                break;
            case 13:
                info = parseNew(data);
                break;
            case 40:
                info = parseActionCard(data);
            break;
            case 14:
                info = parseChinesization(data);
                break;
            case 15:
                info = parseSpecialSubject(data);
                break;
            case 18:
                info = parseSelection(data);
                break;
            case 17:
                info = parseAction(data);
                break;
            case 24:
                info = parseH5Shortcut(data);
                break;
            case 25:
                info = parseH5Banner(data);
                break;
            case 27:
            {
                // expiredRes is passed on so that, for fresh replies, locally recorded
                // subscriptions can override the server's subscribe state. This banner may come
                // back with type 27 or 28.
                info = parseSubscribeBanner(data, expiredRes);
                if (info instanceof SubscribeBannerInfo && protocol != null) {
                    protocol.bindDataByPath(
                            ((SubscribeBannerInfo) info).getSubscribeInfoList(),
                            FIELD_BANNER, String.valueOf(positionOfset), "5");
                }
            }
            break;
            case 30:
            {
                info = parseSubscribeAppPicOne(data);
            }
            break;
            case 31:
            {
                info = parseSceneListApp(data, c);
            }
            break;
            case 32:
            {
                info = parseSingleVideoWithApp(data,c);
            }
            break;
            case 33:
            {
                info = parseSingleRecommender(data);
            }
            break;
            case 21:
                info =parsePlan(data,expiredRes);
                break;
            case 35:
                info = parseLargeImage(data);
                break;
            case 36:
                info = parseZmeng(data);
                break;
            case 37:
                info = parseBannerAppGiftInfo(data);
                break;
            case 38:
            {
                info = parseForumScanInnerBannerInfo(data, ForumScanInnerSinglePicBannerInfo.class);
            }
            break;
            case 39:
            {
                info = parseForumScanInnerBannerInfo(data, ForumScanInnerThreePicBannerInfo.class);
            }
            break;
            case 41:
                info = parseMutilLineBanner(data, c);
                break;
            case 45:
                info = parseMultipleGame(data, c);
                break;
            case 46:
                info = parseMultipleForum(data);
                break;
            case 42:
                info = parseForumScanInnerBannerInfo(data, BannerForumInfo.class);
                break;
            case 43:
                info = parseForumScanInnerBannerInfo(data, NewStyleTopicInfo.class);
                break;
            case 44:
                info = parseForumScanInnerBannerInfo(data, BannerTopicInfo.class);
                break;
            case 48:
                info = parseNewsInfo(data);
                break;
            case 49:
                info = parseRaidersInfo(data);
                break;
            case 50:
                info = parsePageEntry(data);
                break;
            case 51:
               info = parseSearchResultDialog(data);
                break;
            // Only codes with no case reach here, including a missing element 0, which reads as 0.
            // They count as filtered; rejections by a known parser, and type 11, are not counted.
            default:
                if (atomicFilterCount != null) {
                    atomicFilterCount.incrementAndGet();
                }
                break;
        }
        return info;

    }

    /**
     * Parses the banner array string and routes each banner: filtered ones are dropped; hidden
     * ones are counted; label and dialog banners go to limitBannerList; all others are shifted by
     * positionOfset and de-duplicated into bannerList. Worked example: a server position 3 becomes
     * 2, offset 10 makes it 12, and one label banner in the list then makes it 13 when
     * changePostion is true.
     */
    private static void parseBannerInfoInner(JSONProtocol protocol, String str, List<BannerInfo> bannerList,
            List limitBannerList, boolean changePostion, AtomicInteger atomicFilterCount,
            Context c, boolean expiredRes, int positionOfset) throws JSONException {
        // The label list is cleared even when the string turns out empty, so a reply without
        // banners also removes earlier labels.
        if (limitBannerList != null) {
            limitBannerList.clear();
        }
        if (TextUtils.isEmpty(str)) {
            return;
        }
        List<BannerInfo> newlyParseInfos = new ArrayList<BannerInfo>();
        boolean labelCom = false;
        // Holds the position of the last label seen. It starts at -2 because positions can
        // legitimately be -1, and -2 then matches nothing before the first label.
        int preLabyPos = -2;
        JSONArray response = new JSONArray(str);
        for (int i = 0; i < response.length(); i++) {
            JSONArray data = response.optJSONArray(i);
            // The array index i is passed as the binding segment for nested lists. A null element
            // gives a null banner and is skipped.
            BannerInfo info = parseOneBannerInfoCom(protocol, data, atomicFilterCount,
                    expiredRes, c, i);
            // The filter checks run before anything else, so a filtered banner is neither counted
            // nor bound.
            if (info != null
                    && !mFilterType.contains(info.getType() + "")
                    && !(info.getPosition() == -1 && mFilterType.contains("pos=-1"))) {
                // Banners that LaunchManager says to hide are counted when a counter is given.
                // They skip every list but are still recorded for binding below.
                if (LaunchManager.getInstance().checkBannerShouldHiden(c, info)) {
                    if (atomicFilterCount != null) {
                        atomicFilterCount.incrementAndGet();
                    }
                } else if (info.getType() == 10
                        && limitBannerList != null) {
                    // 单独解析独立的快捷入口
                    limitBannerList.add(info);
                    labelCom = true;
                }else if (info.getType() == 51) {
                   // A dialog banner is kept only when a label list exists and is still empty.
                   // Later dialog banners, and all of them when no label list is given, are left
                   // out of bannerList too.
                   if(limitBannerList != null && limitBannerList.size() <= 0)
                       limitBannerList.add(info);
                } else {
                    if (bannerList != null) {
                        // Adds the caller's offset to the zero-based position, so banners from
                        // several replies can share one list without their positions colliding.
                        info.setPosition(info.getPosition() + positionOfset);
                        // 相同位置的label;如果对应同一个图片，去重。
                        if (info.getType() == 10) {
                            preLabyPos = info.getPosition();
                        }
                        // Relies on the list's contains, so the equality that BannerInfo defines
                        // decides duplicates. A label always passes because it has just set
                        // preLabyPos to its own position. A later banner at that same position is
                        // added even if an equal one is already present.
                        if (preLabyPos == info.getPosition() || !bannerList.contains(info)) {
                            bannerList.add(info);
                            if (info.getType() == 10) {
                                labelCom = true;
                            }
                        }
                    }
                }
                // Accepted banners are recorded for binding whichever list they went to, including
                // hidden ones.
                newlyParseInfos.add(info);
            }
        }
        // Without any label banner, the stored label hash and JSON for this page's unique key are
        // emptied, so stale label options are not reused. The two hot-list protocols instead just
        // record whether labels were present.
        if (!labelCom && !(protocol instanceof HotAppBannersProtocol) && !(protocol instanceof HotTopProtocol)) {
            String uniq_key = protocol.getUniqueKey();
            if (uniq_key == null) {
                uniq_key = JSONProtocol.generateUniqueKey(protocol);
            }
            LabelOptionsManager.getInstance(c).putHashByPage(uniq_key, "");
            LabelOptionsManager.getInstance(c).putJsonByPage(uniq_key, "");
        } else {
            if (protocol instanceof HotTopProtocol) {
                ((HotTopProtocol) protocol).setHasLabelInfo(labelCom);
            }
            if (protocol instanceof HotAppBannersProtocol) {
                ((HotAppBannersProtocol) protocol).setHasLabelInfo(labelCom);
            }
        }

        if (protocol != null) {
            protocol.bindDataByPath(newlyParseInfos, FIELD_BANNER);
        }

        // Runs over the whole bannerList, including banners added by earlier calls when the list
        // was not cleared.
        if (changePostion) {
            changePosition(bannerList);
        }
    }

    /**
     * Counting form: dropped banners increment atomicFilterCount, and there is no label list, so
     * labels stay in bannerList.
     */
    public void parseBannerInfo(String str, List<BannerInfo> bannerList, boolean changePostion,
            AtomicInteger atomicFilterCount, Context c, boolean expiredRes,
            int positionOfset) throws JSONException {
        List<BannerInfo> limitBannerinfo = null;

        parseBannerInfo(this, str, bannerList, limitBannerinfo, changePostion,
                atomicFilterCount, c, expiredRes, positionOfset);
    }

    /**
     * Moves every banner that is not a label (type 10 or 11) down by the number of label banners
     * in the list, so the labels occupy the top slots. For example, with two labels, a banner at
     * position 1 moves to 3. A list with no labels is left as is.
     */
    protected static void changePosition(List<BannerInfo> bannerList) 
    {
        int count = 0;
        for (BannerInfo info : bannerList) {
            if (info.getType() == 11 ||
                    info.getType() == 10) {
                count++;
            }
        }
        if (count == 0)
            return;

        for (BannerInfo info : bannerList) {
            if (info.getType() != 11 &&
                    info.getType() != 10) {
                info.setPosition(info.getPosition() + count);
            }
        }

    }

    /**
     * Layout: elements 0 to 3 are the common header, 3 is also read as the name, 4 is the list of
     * actions, 5 is the head icon, 6 the head color, and 7 the launch object. A missing or empty
     * action list leaves the actions unset.
     */
    private static BannerInfo parseAction(JSONArray data) throws JSONException 
    {
        BannerActionInfo info = new BannerActionInfo();
        parseOneBannerInfo(data, info);
        info.setName(data.optString(3));
        JSONArray array = data.optJSONArray(4);
        if (array != null && array.length() > 0) {
            List<ActionInfo> itemLIst = new ArrayList<ActionInfo>();
            for (int j = 0; j < array.length(); j++) {
                JSONArray item = array.optJSONArray(j);
                ActionInfo item1 = new ActionInfo();
                item1.setActionName(item.optString(0));
                item1.setImage3GUrl(item.optString(1));
                item1.setIconUrl(item.optString(2));
                // The server sends times in seconds, and they are stored in milliseconds; for
                // example, 60 becomes 60000.
                item1.setBeginTime(item.optLong(3) * 1000);
                item1.setEndTime(item.optLong(4) * 1000);
                item1.setLaunchParam(parseLaunch(item.optJSONObject(5)));
                item1.setImageWifiUrl(item.optString(6));
                itemLIst.add(item1);
            }
            info.setActionInfos(itemLIst);
        }
        info.setHeadIconUrl(data.optString(5));
        info.setHeadColor(data.optString(6));
        LaunchBaseInfo base = parseLaunch(data.optJSONObject(7));
        info.setLaunchParam(base);
        // A common launch takes the banner's name, so the launched page shows the same title as
        // the banner.
        if (info.getLaunchParam() instanceof LaunchCommonInfo) {
            ((LaunchCommonInfo) info.getLaunchParam()).setName(info.getName());
        }
        return info;
    }

    /**
     * Same outer layout as parseAction, but element 4 holds app arrays. A malformed app entry adds
     * null to the list.
     */
    private static BannerInfo parseSelection(JSONArray data) throws JSONException {
        BannerSelectionInfo info = new BannerSelectionInfo();
        parseOneBannerInfo(data, info);
        info.setName(data.optString(3));
        JSONArray array = data.optJSONArray(4);
        if (array != null) {
            for (int j = 0; j < array.length(); j++) {
                AppInfo item1 = parseOneAppInfoCom(array.optJSONArray(j), AppInfo.class);
                info.addAppInfo(item1);
            }
        }
        info.setHeadIconUrl(data.optString(5));
        info.setHeadColor(data.optString(6));
        LaunchBaseInfo base = parseLaunch(data.optJSONObject(7));
        info.setLaunchParam(base);
        return info;
    }

    /**
     * Needs element 9 to be an array of app arrays. Apps flagged with bit value 2 that are already
     * installed are skipped. If fewer than three apps remain, or the array is missing, it returns
     * null. Each kept app is tagged as kind 1 and given the banner's status.
     */
    public static BannerInfo parseMultipleGame 
        (JSONArray data, Context context) throws JSONException 
    {
        BannerMultipleGameInfo info = new BannerMultipleGameInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        info.setName(data.optString(5));
        info.setDescription(data.optString(6));
        LaunchBaseInfo launchInfo = parseLaunch(data.optJSONObject(7));
        info.setLaunchInfo(launchInfo);
        info.setStatus(data.optInt(8));

        JSONArray array = data.optJSONArray(9);
        if (array != null) {
            List<MultiForumAppInfo> list = new ArrayList<MultiForumAppInfo>();
            for (int j = 0; j < array.length(); j++) {
                MultiForumAppInfo itemInfo = (MultiForumAppInfo) parseOneAppInfoCom(
                        array.optJSONArray(j), MultiForumAppInfo.class);
                if (itemInfo != null && (itemInfo.getAppFlg() & 2) > 0
                        && AppManager.getInstance(context).
                        isInstalled(itemInfo.getPackageName(), itemInfo.getAppVersionCode(), true)) {
                    continue;
                }
                if (itemInfo != null) {
                    itemInfo.setTypeMutiInfo(1);
                    itemInfo.setStatusMultiInfo(info.getStatus());
                    list.add(itemInfo);
                }
            }
            // For example, five apps with three of them skipped leaves two, so the whole banner is
            // dropped.
            if (list.size() < 3) {
                return null;
            }
            info.setAppInfo(list);
            return info;
        }
        return null;
    }

    /**
     * Layout after the header: source, numeric id as text, name, url, summary, publish time, read
     * count. It differs from parseRaidersInfo only by data type 2.
     */
    public static BannerInfo parseNewsInfo(JSONArray data) throws JSONException {
        AreaItemInfo info = new AreaItemInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        info.setAid(StringUtils.parseInt(data.optString(5)));
        info.setAName(data.optString(6));
        info.setUrl(data.optString(7));
        info.setSummary(data.optString(8));
        info.setPublishTime(data.optString(9));
        info.setReadCounts(data.optString(10));
        info.setDataType(2);
        return info;
    }

    /**
     * The banner is useless without its app, so it returns null when element 5 does not parse into
     * an AppInfo.
     */
    public static BannerInfo parseSearchResultDialog(JSONArray data) throws JSONException {
        BannerSRDialogInfo info = new BannerSRDialogInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        AppInfo appInfo = parseOneAppInfoCom(data.optJSONArray(5));
        info.setAppInfo(appInfo);
        if(info.getAppInfo() == null)
            return null;
        info.setContentData(data.optString(6));
        info.setBackgroundUrl(data.optString(7));
        info.setTipData(data.optString(8));
        info.setDialogType(data.optInt(9));
        return  info;
    }

    public static BannerInfo parsePageEntry(JSONArray data) throws JSONException {
        BannerEntryInfo info = new BannerEntryInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        info.setTitle(data.optString(5));
        info.setIconUrl(data.optString(6));
        LaunchBaseInfo launchInfo = parseLaunch(data.optJSONObject(7));
        info.setLaunchInfo(launchInfo);
        // Dropped when the launch object is missing, cannot be parsed, or LaunchManager says to
        // hide it. The remaining fields are then not read.
        if(info.getLaunchInfo() == null
                || LaunchManager.getInstance().checkBannerShouldHiden(MarketApplication.getApplication(), info.getLaunchInfo())){
            return null;
        }
        info.setTimeStamp(data.optLong(8));
        info.setHint(data.optString(9));
        info.setSmallIconUrl(data.optString(10));
        info.setSmallGifUrl(data.optString(11));
        return info;
    }

    /**
     * Same layout as parseNewsInfo, marked with data type 1 instead of 2.
     */
    public static BannerInfo parseRaidersInfo(JSONArray data) throws JSONException {
        AreaItemInfo info = new AreaItemInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        info.setAid(StringUtils.parseInt(data.optString(5)));
        info.setAName(data.optString(6));
        info.setUrl(data.optString(7));
        info.setSummary(data.optString(8));
        info.setPublishTime(data.optString(9));
        info.setReadCounts(data.optString(10));
        info.setDataType(1);
        return info;
    }

    /**
     * Element 8 lists forums, and only entries with at least five elements (image, title, id,
     * subscriber count, post count) are kept. If fewer than three are kept, or the array is
     * missing, it returns null.
     */
    public static BannerInfo parseMultipleForum(JSONArray data) throws JSONException {
        BannerMultipleForumInfo info = new BannerMultipleForumInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        info.setName(data.optString(5));
        info.setDescription(data.optString(6));
        LaunchBaseInfo launchInfo = parseLaunch(data.optJSONObject(7));
        info.setLaunchInfo(launchInfo);
        JSONArray array = data.optJSONArray(8);
        if (array != null) {
            List<MultiForumAppInfo> list = new ArrayList<MultiForumAppInfo>();
            for (int j = 0; j < array.length(); j++) {
                JSONArray forumJson = array.optJSONArray(j);
                if (forumJson != null && forumJson.length() >= 5) {
                    MultiForumAppInfo itemInfo = new MultiForumAppInfo();
                    itemInfo.setTypeMutiInfo(2);
                    itemInfo.setStatusMultiInfo(2);
                    ForumInfo forumInfo = new ForumInfo();
                    forumInfo.setImgUrl(forumJson.optString(0));
                    forumInfo.setTitle(forumJson.optString(1));
                    forumInfo.setId(forumJson.optString(2));
                    forumInfo.setSubNum(forumJson.optString(3));
                    forumInfo.setPostNum(forumJson.optString(4));
                    itemInfo.setForumInfo(forumInfo);
                    list.add(itemInfo);
                }
            }
            if (list.size() < 3) {
                return null;
            }
            info.setForumList(list);
            return info; 
        } 
        return null;
    }

    /**
     * Reads a header, an app, a source and a launch, then element 7 as a sub-array whose first
     * value, the mold, selects the banner kind: mold 4 gives type 23, mold 5 gives type 22, and
     * any other mold gives type 21. Returns null when element 7 is missing.
     */
    private static BannerInfo parsePlan(JSONArray data,boolean expiredRes) throws JSONException {
        BannerPlanInfo info = new BannerPlanInfo();
        parseOneBannerInfo(data, info);
        info.setAppInfo(parseOneAppInfoCom(data.optJSONArray(4), AppInfo.class));
        info.setSource(data.optInt(5));
        LaunchBaseInfo launchInfo = parseLaunch(data.optJSONObject(6));
        info.setLaunchParam(launchInfo);
        JSONArray array = data.optJSONArray(7);
        if(array == null){
            return null;
        }
        info.setMold(array.optInt(0));
        if(info.getMold() == 4){
            PlanAppSingleBanner planApp = PlanAppSingleBanner.createPlanAppBanner(info);
            planApp.setImage3GUrl(array.optString(1));
            String imgWifi = array.optString(2);
            // An empty Wi-Fi image falls back to a 3G image, so a banner always has some Wi-Fi
            // image value.
            if(StringUtils.isEmpty(imgWifi)){
                planApp.setImageWifiUrl(info.getImage3GURL());
            } else {
                planApp.setImageWifiUrl(imgWifi);
            }
            planApp.setIconGifUrl(array.optString(3));
            planApp.setActionName(array.optString(4));
            planApp.setOnlineTime(array.optString(5));
            planApp.setBusinessSign(array.optString(6));
            // A missing or unparseable color falls back to "#FF0000", since Color.parseColor
            // throws IllegalArgumentException on bad input.
            try {
                String color = array.optString(7);
                if (!StringUtils.isEmpty(color)) {
                    planApp.setBusinessSingBgColor(Color.parseColor(color));
                } else {
                    planApp.setBusinessSingBgColor(Color.parseColor("#FF0000"));
                }
            } catch (Exception e1) {
                planApp.setBusinessSingBgColor(Color.parseColor("#FF0000"));
            }
            planApp.setMark(array.optString(8));
            planApp.setType(23);
            return planApp;
        } else if(info.getMold() == 5){
            PlanAppActionBanner actionInfo = PlanAppActionBanner.createPlanActionBanner(info);
            actionInfo.setActId(array.optLong(1));
            actionInfo.setSsbId(array.optInt(2));
            actionInfo.setName(array.optString(3));
            actionInfo.setOnlineTime(array.optString(4));
            actionInfo.setNum(array.optString(5));
            actionInfo.setDesc(array.optString(6));
            actionInfo.setPicUrl(array.optString(7));
            actionInfo.setSsbState(array.optInt(8));
            actionInfo.setSsbStateTxt(array.optString(9));
            actionInfo.setWapDetailUrl(array.optString(10));
            actionInfo.setWapTitle(array.optString(11));
            actionInfo.setCalDesc(array.optString(12));
            actionInfo.setOver(array.optInt(13, 0) == 1);
            actionInfo.setType(22);
            // For fresh replies only, a subscription recorded locally as state 1 is shown as done
            // (state 2) with the locally stored count, so a stale server state does not undo the
            // user's action. Expired cached replies keep the server values.
            if (!expiredRes && actionInfo.getSsbState() == 1)
            {
                DataPrefBranch branch = DataPrefBranch.getInstance(MarketApplication
                        .getApplication());
                SubscribeActionAppHolder.SubscribeUpdateInfo local = branch.getSubscribeActionAppBannerInfo(
                        actionInfo.getSsbId());
                if (local != null) {
                    actionInfo.setSsbState(2);
                    actionInfo.setNum(local.getNumerbers());
                    actionInfo.setSsbStateTxt(MarketApplication.getApplication().getString(R.string.subscribe_done));
                }
            }
            return actionInfo;
        } else {
            TopAppBanner runningInfo= TopAppBanner.createTopAppBanner(info);
            // Mold 3 carries three extra fields (Wi-Fi image, GIF and action name) before the
            // corner icon, so the remaining fields start three indices later than for other molds.
            if (array.optInt(0) == 3) {
                runningInfo.setImageWifiUrl(array.optString(1));
                runningInfo.setIconGifUrl(array.optString(2));
                runningInfo.setActionName(array.optString(3));
                runningInfo.setCornerIconUrl(array.optString(4));
                runningInfo.setNum(array.optLong(5));
                runningInfo.setSuffix(array.optString(6));
                runningInfo.setMark(array.optString(7));
            } else {
                runningInfo.setCornerIconUrl(array.optString(1));
                runningInfo.setNum(array.optLong(2));
                runningInfo.setSuffix(array.optString(3));
                runningInfo.setMark(array.optString(4));
            }
            runningInfo.setType(21);
            return  runningInfo;
        }
    }

    /**
     * Layout after the header: name, 3G icon, Wi-Fi icon, GIF icon, launch object.
     */
    private static BannerInfo parseH5Shortcut(JSONArray data) throws JSONException {
        BannerGameInfo info = new BannerGameInfo();
        parseOneBannerInfo(data, info);
        info.setName(data.optString(4));
        info.setIcon3GUrl(data.optString(5));
        info.setIconWifiUrl(data.optString(6));
        info.setIconGifUrl(data.optString(7));
        LaunchBaseInfo launch = parseLaunch(data.optJSONObject(8));
        info.setLaunchParam(launch);
        return info;
    }

    /**
     * Unlike most banners, the launch comes right after the header, at element 4. An empty Wi-Fi
     * image falls back to the 3G image.
     */
    private static BannerInfo parseH5Banner(JSONArray data) throws JSONException {
        BannerH5GameInfo info = new BannerH5GameInfo();
        parseOneBannerInfo(data, info);
        info.setLaunchParam(parseLaunch(data.optJSONObject(4)));
        info.setName(data.optString(5));
        info.setImage3GUrl(data.optString(6));
        String url = data.optString(7);
        if (StringUtils.isEmpty(url)) {
            info.setImageWifiUrl(info.getImage3GUrl());
        } else {
            info.setImageWifiUrl(url);
        }
        info.setIconGifUrl(data.optString(8));
        info.setPopularValue(data.optString(9));
        info.setDescription(data.optString(10));
        return info;
    }
    
    /**
     * Reuses the four-column image layout for the shared fields, then reads element 5 as the
     * subscription list and element 14 as the display type.
     */
    private static BannerInfo parseSubscribeBanner(JSONArray data, boolean expireddRes) 
            throws JSONException {
        SubscribeBannerInfo subscribeInfo = new SubscribeBannerInfo();
        parseOneBannerInfo(data, subscribeInfo);
        parseFourImg(data, subscribeInfo);
        // A display type of 2 gives type 28; anything else, including a missing element (which
        // defaults to 1), gives type 27.
        subscribeInfo.setDisplayType(data.optInt(14, 1));
        if (subscribeInfo.getDisplayType() == 2) {
            subscribeInfo.setType(28);
        } else {
            subscribeInfo.setType(27);
        }
        JSONArray array = data.optJSONArray(5);
        if (array != null && array.length() > 0) {
            List<SubscribeActionAppInfo> subscribeInfos = new ArrayList<SubscribeActionAppInfo>(
                    array.length());
            for (int j = 0; j < array.length(); j++) {
                SubscribeActionAppInfo  info = SubscribeActionAppListProtocol
                        .parseOnSubscribeActionAppInfo(array.optJSONObject(j), j, null) ;
                // Same local override as in parsePlan: for fresh replies, entries the user already
                // subscribed to show as done with the stored count.
                if (!expireddRes && info.getSsbState() == 1) {
                    DataPrefBranch branch = DataPrefBranch.getInstance(MarketApplication
                            .getApplication());
                    SubscribeActionAppHolder.SubscribeUpdateInfo local = branch.getSubscribeActionAppBannerInfo(
                            info.getSsbId());
                    if (local != null) {
                        info.setSsbState(2);
                        info.setNum(local.getNumerbers());
                        info.setSsbStateTxt(MarketApplication.getApplication().getString(R.string.subscribe_done));
                    }
                }
                subscribeInfos.add(info);
            }
            subscribeInfo.setSubscribeInfoList(subscribeInfos);
        }
        return subscribeInfo;
    }

    /**
     * Reads one sub-item of a grouped banner: title, description, 3G image, app list, launch
     * object, then a Wi-Fi image that falls back to the 3G image. Element 0 is the show time,
     * which callers read themselves.
     */
    private static void parseSubOrHasData(FourColumnsBanner fourInfo, JSONArray data) throws JSONException {
        fourInfo.setTitle(data.optString(1));
        fourInfo.setDescription(data.optString(2));
        fourInfo.setImage3GUrl(data.optString(3));
        JSONArray array1 = data.optJSONArray(4);
        if (array1 != null) {
            for (int j = 0; j < array1.length(); j++) {
                AppInfo item1 = parseOneAppInfoCom(array1.optJSONArray(j), AppInfo.class);
                fourInfo.addAppInfo(item1);
            }
        }
        fourInfo.setLaunchParam(parseLaunch(data.optJSONObject(5)));
        String url = data.optString(6);
        if (StringUtils.isEmpty(url)) {
            fourInfo.setImageWifiUrl(fourInfo.getImage3GUrl());
        } else {
            fourInfo.setImageWifiUrl(url);
        }
    }

    /**
     * Each sub-item takes the parent's type. The head icon, head color and launch are read only
     * when the sub-item array is non-empty; otherwise they stay unset.
     */
    private static BannerInfo parseChinesization(JSONArray data) throws JSONException {
        BannerChinesizationInfo info = new BannerChinesizationInfo();

        parseOneBannerInfo(data, info);
        info.setName(data.optString(3));
        JSONArray array = data.optJSONArray(4);
        if (array != null && array.length() > 0) {
            List<FourColumnsBanner> itemLIst = new ArrayList<FourColumnsBanner>();
            for (int i = 0; i < array.length(); i++) {
                FourColumnsBanner item = new FourColumnsBanner();
                JSONArray dataArray = array.optJSONArray(i);
                item.setShowTime(dataArray.optString(0));
                item.setType(info.getType());
                parseSubOrHasData (item, dataArray);

                itemLIst.add(item);
            }
            info.setFourColumnsBanners(itemLIst);
            info.setHeadIconUrl(data.optString(5));
            info.setHeadColor(data.optString(6));
            info.setLaunchParam(parseLaunch(data.optJSONObject(7)));
        }
        return info;
    }

    /**
     * Same structure as parseChinesization, including head fields that are set only when there are
     * sub-items.
     */
    private static BannerInfo parseSpecialSubject(JSONArray data) throws JSONException {
        BannerSpecialSubjectInfo info = new BannerSpecialSubjectInfo();

        parseOneBannerInfo(data, info);
        info.setName(data.optString(3));
        JSONArray array = data.optJSONArray(4);
        if (array != null && array.length() > 0) {

            List<FourColumnsBanner> itemLIst = new ArrayList<FourColumnsBanner>();
            for (int i = 0; i < array.length(); i++) {
                FourColumnsBanner item = new FourColumnsBanner();
                item.setType(info.getType());
                JSONArray dataArray = array.optJSONArray(i);
                item.setShowTime(dataArray.optString(0));
                parseSubOrHasData (item, dataArray);

                itemLIst.add(item);
            }
            info.setFourColumnsBanners(itemLIst);
            info.setHeadIconUrl(data.optString(5));
            info.setHeadColor(data.optString(6));
            info.setLaunchParam(parseLaunch(data.optJSONObject(7)));
        }
        return info;
    }

    /**
     * Same layout as parseSelection: name, app list, head icon, head color, launch. A missing app
     * list just leaves the banner without apps.
     */
    private static BannerInfo parseNew(JSONArray data) throws JSONException {
        BannerNewInfo info = new BannerNewInfo();
        parseOneBannerInfo(data, info);

        info.setName(data.optString(3));
        JSONArray array = data.optJSONArray(4);
        if (array != null) {

            for (int j = 0; j < array.length(); j++) {
                AppInfo item1 = parseOneAppInfoCom(array.optJSONArray(j), AppInfo.class);
                info.addAppInfo(item1);
            }
        }
        info.setHeadIconUrl(data.optString(5));
        info.setHeadColor(data.optString(6));
        info.setLaunchParam(parseLaunch(data.optJSONObject(7)));
        return info;
    }

    /**
     * Builds a label banner from element 4's item arrays. An item is kept only if its launch
     * object parses and LaunchManager recognizes its flag. Fewer kept items than visitCount gives
     * null. protocol must be non-null, since its unique key and key are read.
     */
    public static BannerInfo parseLadel(JSONArray data, int visitCount, List<BaseInfo> bindList, Context c,
            JSONProtocol protocol) 
    {
        BannerMultipleLabelInfo info = new BannerMultipleLabelInfo();
        parseOneBannerInfo(data, info);
        // The maximum time value makes label banners sort as the newest wherever time is compared.
        info.setTime(Integer.MAX_VALUE);
        info.setSource(data.optInt(3));
        LaunchManager launchManager = LaunchManager.getInstance();
        info.setStyle(data.optInt(5));
        info.setLineCnt(data.optInt(6));
        // The hash of the raw JSON text identifies this exact label set; any change in the server
        // data gives a different value.
        info.setHashCode(data.toString().hashCode()+"");
        info.setBtnAllTitle(data.optString(7));
        info.setBtnAllImgUrl(data.optString(8));
        info.setBtnAllGifUrl(data.optString(9));
        info.setBtnCompleteTitle(data.optString(10));
        info.setBtnCompleteImgUrl(data.optString(11));
        info.setBtnCompleteGifUrl(data.optString(12));
        info.setUniqKey(protocol.getUniqueKey() == null ? JSONProtocol
                .generateUniqueKey(protocol) : protocol.getUniqueKey());
        JSONArray array = data.optJSONArray(4);
        if (array != null) {
            for (int j = 0; j < array.length(); j++) {
                JSONArray item = array.optJSONArray(j);
                if (item != null) {
                    // The item title is copied into its launch JSON before parsing, so the
                    // launched page can show the label's own title. A missing launch object makes
                    // put fail; that failure is only logged, and parseLaunch then gets null.
                    JSONObject obj = item.optJSONObject(2);
                    try {
                        obj.put("LOCAL_CUSTOM_TITLE", item.optString(1));
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    LaunchBaseInfo launch = parseLaunch(obj);
                    LabelItemInfo item1 = new LabelItemInfo();
                    // Every item is added to bindList, even a rejected one, so bound positions
                    // match the server array.
                    if (bindList != null) {
                        bindList.add(item1);
                    }
                    if (launch != null && launchManager.isLaunchFlag(launch.getFlag())) {
                        item1.setIconUrl(item.optString(0));
                        item1.setTitle(item.optString(1));
                        item1.setLaunchParam(launch);
                        // Only styles 4 and 5 keep the raw launch JSON text on the item.
                        if (info.getStyle() == 5
                                || info.getStyle() == 4) {
                            item1.setLaunchStr(item.optString(2));
                        }
                        try {
                            String color = item.optString(3);
                            if (!StringUtils.isEmpty(color)) {
                                item1.setBgPureColor(Color.parseColor(color));
                            } else {
                                item1.setBgPureColor(Color.parseColor("#FFFFFF"));
                            }
                        } catch (Exception e1) {
                            item1.setBgPureColor(Color.parseColor("#FFFFFF"));
                            e1.printStackTrace();
                        }
                        item1.setFromId(info.getId());
                        item1.setId(item.optString(4));
                        item1.setContentStr(item.optString(5));
                        item1.setCornerMarkUrl(item.optString(6));
                        item1.setMarkStyle(item.optInt(7));
                        item1.setTimeStamp(item.optLong(8));
                        item1.setBigIconUrl(item.optString(9));
                        item1.setIconGifUrl(item.optString(10));
                        item1.setBigGifIcon(item.optString(11));
                        item1.setItemType(0);
                        info.addLadelItem(item1);
                    }
                }

            }
        }

        // Style 3 with five or fewer items is shown as style 2 without scrolling, since that few
        // items do not need it.
        if (info.getStyle() == 3
                && info.getLadelItemCount() <= 5) {
            info.setStyle(2);
            info.setScrollEnable(false);
        } else if (info.getStyle() == 3) {
            // Scrolling is turned on at most once per stored interval for this page key. When it
            // fires, the current time is saved, so the next replies within the interval do not
            // scroll.
            if (System.currentTimeMillis() - DataPrefBranch.getInstance(c).getFastEntryScrollLastTime(protocol.getKey()) > DataPrefBranch.getInstance(c).getFastEntryScrollInterval()) {
                info.setScrollEnable(true);
                DataPrefBranch.getInstance(c).updateFastEntryScrollTime(protocol.getKey(), System.currentTimeMillis());
            }
        } else {
            info.setScrollEnable(false);
        }

        // Items rejected for bad launches do not count; with visitCount 2, a banner with one
        // usable item is dropped.
        if (info.getLadelItemCount() < visitCount) {
            return null;
        }
        return info;
    }

    /**
     * Layout after the header: 3G image, title, app array, source, launch object, Wi-Fi image,
     * business label, label color, review text, GIF icon. A missing app leaves the banner without
     * one rather than rejecting it.
     */
    public static BannerInfo parseSingleApp(JSONArray data) throws JSONException {
        SingleColumnsBanner singleInfo = new SingleColumnsBanner();
        parseOneBannerInfo(data, singleInfo);
        singleInfo.setImage3GUrl(data.optString(4));
        singleInfo.setTitle(data.optString(5));
        AppInfo appInfo = parseOneAppInfoCom(data.optJSONArray(6), AppInfo.class);
        singleInfo.setAppInfo(appInfo);
        singleInfo.setSource(data.optInt(7));
        LaunchBaseInfo launch = parseLaunch(data.optJSONObject(8));
        singleInfo.setLaunchParam(launch);
        // The extra info is copied only when the app parsed.
        if (singleInfo.getLaunchInfo() != null && appInfo != null) {
            singleInfo.getLaunchInfo().setExtraInfo(appInfo.getExtraInfo());
        }
        // An empty Wi-Fi image falls back to the 3G image.
        String url = data.optString(9);
        if (StringUtils.isEmpty(url)) {
            singleInfo.setImageWifiUrl(singleInfo.getImage3GURL());
        } else {
            singleInfo.setImageWifiUrl(url);
        }
        singleInfo.setBunisessSign(data.optString(10));
        // A bad or empty color becomes "#FF0000".
        try {
            String color = data.optString(11);
            if (!StringUtils.isEmpty(color)) {
                singleInfo.setBusinessBgColor(Color.parseColor(color));
            } else {
                singleInfo.setBusinessBgColor(Color.parseColor("#FF0000"));
            }
        } catch (Exception e1) {
            singleInfo.setBusinessBgColor(Color.parseColor("#FF0000"));
            e1.printStackTrace();
        }
        singleInfo.setReviewsContent(data.optString(12));
        singleInfo.setIconGifUrl(data.optString(13));
        return singleInfo;
    }

    /**
     * Layout after the header: title, app, source, launch, then an array of [3G, Wi-Fi, GIF] image
     * triples. The style is always set to 3.
     */
    public static BannerInfo parseSingleAppThrPicStyle(JSONArray data, Context c)
            throws JSONException {
        SingleColumnsBanner singleInfo = new SingleColumnsBanner();
        parseOneBannerInfo(data, singleInfo);
        singleInfo.setTitle(data.optString(4));
        AppInfo appInfo = parseOneAppInfoCom(data.optJSONArray(5), AppInfo.class);
        // Returns null when the app carries flag bit 2 and is already installed, so no banner is
        // shown for it.
        if (appInfo != null && (appInfo.getAppFlg() & 2) > 0 &&
                AppManager.getInstance(c).isInstalled(appInfo.getPackageName(),
                        appInfo.getAppVersionCode(), true))
            return null;
        singleInfo.setAppInfo(appInfo);

        singleInfo.setSource(data.optInt(6));
        LaunchBaseInfo launch = parseLaunch(data.optJSONObject(7));
        singleInfo.setLaunchParam(launch);
        if (singleInfo.getLaunchInfo() != null && appInfo != null) {
            singleInfo.getLaunchInfo().setExtraInfo(appInfo.getExtraInfo());
        }
        // Each image entry must be an array; a missing entry would throw NullPointerException on
        // array1.
        JSONArray array = data.optJSONArray(8);
        if (array != null) {
            List<BannerImageInfo> imagelist = new ArrayList<BannerImageInfo>();
            for (int j = 0; j < array.length(); j++) {
                JSONArray array1 = array.optJSONArray(j);
                BannerImageInfo imageInfo = new BannerImageInfo();
                imageInfo.setImage3GURL(array1.optString(0));
                imageInfo.setImageWifiUrl(array1.optString(1));
                imageInfo.setIconGifUrl(array1.optString(2));
                imagelist.add(imageInfo);
            }
            singleInfo.setPics(imagelist);
        }
        singleInfo.setStyle(3);
        return singleInfo;
    }

    /**
     * Layout after the header: 3G image, title, app, source, launch, Wi-Fi image, GIF, style,
     * label text, label launch. An installed app with flag bit 2 yields null.
     */
    public static BannerInfo parseSingleAppStyle(JSONArray data, Context c) 
            throws JSONException 
    {
        SingleColumnsBanner singleInfo = new SingleColumnsBanner();
        parseOneBannerInfo(data, singleInfo);
        singleInfo.setImage3GUrl(data.optString(4));
        singleInfo.setTitle(data.optString(5));
        AppInfo appInfo = parseOneAppInfoCom(data.optJSONArray(6), AppInfo.class);
        if (appInfo != null && (appInfo.getAppFlg() & 2) > 0 &&
                AppManager.getInstance(c).isInstalled(appInfo.getPackageName(),
                        appInfo.getAppVersionCode(), true))
            return null;
        singleInfo.setAppInfo(appInfo);
        singleInfo.setSource(data.optInt(7));
        LaunchBaseInfo launch = parseLaunch(data.optJSONObject(8));
        singleInfo.setLaunchParam(launch);
        // appInfo may be null here if element 6 was missing; the extra info is then not copied.
        if (singleInfo.getLaunchInfo() != null && appInfo != null) {
            singleInfo.getLaunchInfo().setExtraInfo(appInfo.getExtraInfo());
        }
        String url = data.optString(9);
        if (StringUtils.isEmpty(url)) {
            singleInfo.setImageWifiUrl(singleInfo.getImage3GURL());
        } else {
            singleInfo.setImageWifiUrl(url);
        }
        singleInfo.setIconGifUrl(data.optString(10));
        // A missing element 11 gives style 1 here, but the label check below reads it with default
        // 0, so labels apply only when the server sent 1 explicitly.
        singleInfo.setStyle(data.optInt(11, 1));
        if (data.optInt(11) == 1) {
            String label = data.optString(12);
            singleInfo.setLabelLaunchStr(data.optString(13));
            // The label is shown (style 4) when its text is non-empty and its launch is either
            // absent or not hidden by LaunchManager.
            if (!StringUtils.isEmpty(label)
                    && (singleInfo.getLabelLaunchInfo() == null
                    || (singleInfo.getLabelLaunchInfo() != null && !LaunchManager.getInstance()
                    .checkBannerShouldHiden(c, singleInfo.getLabelLaunchInfo())))) {
                singleInfo.setLabelStr(label);
                singleInfo.setStyle(4);
                if (singleInfo.getLabelLaunchInfo() != null) {
                    singleInfo.getLabelLaunchInfo().setExtraInfo(appInfo.getExtraInfo());
                }
            }

        }
        return singleInfo;
    }

    /**
     * Same layout as parseSingleApp, but element 6, the app slot, is skipped, so the banner
     * carries no app.
     */
    public static BannerInfo parseSingleAction(JSONArray data) throws JSONException {
        SingleColumnsBanner singleInfo = new SingleColumnsBanner();
        parseOneBannerInfo(data, singleInfo);
        singleInfo.setImage3GUrl(data.optString(4));
        singleInfo.setTitle(data.optString(5));
        singleInfo.setSource(data.optInt(7));
        LaunchBaseInfo launch = parseLaunch(data.optJSONObject(8));
        singleInfo.setLaunchParam(launch);
        String url = data.optString(9);
        if (StringUtils.isEmpty(url)) {
            singleInfo.setImageWifiUrl(singleInfo.getImage3GURL());
        } else {
            singleInfo.setImageWifiUrl(url);
        }

        singleInfo.setBunisessSign(data.optString(10));
        try {
            String color = data.optString(11);
            if (!StringUtils.isEmpty(color)) {
                singleInfo.setBusinessBgColor(Color.parseColor(color));
            } else {
                singleInfo.setBusinessBgColor(Color.parseColor("#FF0000"));
            }
        } catch (Exception e1) {
            singleInfo.setBusinessBgColor(Color.parseColor("#FF0000"));
            e1.printStackTrace();
        }
        singleInfo.setReviewsContent(data.optString(12));
        singleInfo.setIconGifUrl(data.optString(13));
        return singleInfo;

    }

    /**
     * Shorter layout: 3G image, title, source, then a Wi-Fi image that falls back to the 3G image.
     */
    public static BannerInfo parseSingleList(JSONArray data) throws JSONException {
        SingleColumnsBanner singleInfo = new SingleColumnsBanner();
        parseOneBannerInfo(data, singleInfo);
        singleInfo.setImage3GUrl(data.optString(4));
        singleInfo.setTitle(data.optString(5));
        singleInfo.setSource(data.optInt(6));
        String url = data.optString(7);
        if (StringUtils.isEmpty(url)) {
            singleInfo.setImageWifiUrl(singleInfo.getImage3GURL());
        } else {
            singleInfo.setImageWifiUrl(url);
        }

        return singleInfo;
    }

    /**
     * Element 4 holds [icon, launch object] pairs, element 5 the source. Each pair must be an
     * array; a null entry throws NullPointerException on jsonArray.
     */
    public static BannerInfo parseDouble(JSONArray data) throws JSONException {
        DoubleColumnsBanner doubleInfo = new DoubleColumnsBanner();
        parseOneBannerInfo(data, doubleInfo);

        JSONArray array = data.optJSONArray(4);
        ArrayList<DoubleColumnsBanner> dataList = new ArrayList<DoubleColumnsBanner>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONArray jsonArray = array.optJSONArray(i);
                DoubleColumnsBanner tmp = new DoubleColumnsBanner();
                tmp.setIconUrl(jsonArray.optString(0));
                tmp.setLaunchParam(parseLaunch(jsonArray.optJSONObject(1)));
                dataList.add(tmp);
            }
        }
        doubleInfo.setList(dataList);
        doubleInfo.setSource(data.optInt(5));
        return doubleInfo;
    }

    /**
     * Layout after the header: title, description, apps, source, count, then the launch at element
     * 10 (element 9 is not read), business label and color. getJSONArray throws if an app entry is
     * not an array.
     */
    public static BannerInfo parseFourTitle(JSONArray data) throws JSONException {
        FourColumnsBanner fourInfo = new FourColumnsBanner();
        parseOneBannerInfo(data, fourInfo);
        fourInfo.setTitle(data.optString(4));
        fourInfo.setDescription(data.optString(5));

        JSONArray array = data.optJSONArray(6);
        ArrayList<AppInfo> destlist = new ArrayList<AppInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                destlist.add(parseOneAppInfoCom(array.getJSONArray(i), AppInfo.class));
            }
        }
        fourInfo.setAppInfoList(destlist);
        fourInfo.setSource(data.optInt(7));
        fourInfo.setAppCount(data.optLong(8));
        // Element 9 is skipped; the launch sits at element 10, as in the four-image layout.
        fourInfo.setLaunchParam(parseLaunch(data.optJSONObject(10)));
        fourInfo.setBusinessLable(data.optString(11));
        try {
            String color = data.optString(12);
            if (!StringUtils.isEmpty(color)) {
                fourInfo.setBusinessBgColor(Color.parseColor(color));
            } else {
                fourInfo.setBusinessBgColor(Color.parseColor("#FF0000"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            fourInfo.setBusinessBgColor(Color.parseColor("#FF0000"));
        }
        return fourInfo;
    }

    /**
     * Reads the shared four-image fields, then filters and orders element 5's apps. Sub-type 2
     * keeps every app except installed ones with flag bit 2. Other sub-types put not-yet-handled
     * apps first and top the list up to five from lower-priority pools.
     */
    public static BannerInfo parseFourImg(JSONArray data, Context c) throws JSONException {
        FourColumnsBanner fourInfo = new FourColumnsBanner();
        parseOneBannerInfo(data, fourInfo);
        parseFourImg(data, fourInfo);

        JSONArray array = data.optJSONArray(5);
        ArrayList<AppInfo> destList = new ArrayList<AppInfo>();
        List<AppInfo> instaledList = new ArrayList<AppInfo>();
        List<AppInfo> updateList = new ArrayList<AppInfo>();
        List<AppInfo> downedList = new ArrayList<AppInfo>();
        List<AppInfo> downingList = new ArrayList<AppInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                AppInfo info = parseOneAppInfoCom(array.getJSONArray(i), AppInfo.class);
                if (info == null) {
                    continue;
                }
                AppManager appManager = AppManager.getInstance(c);
                // For sub-type 2, skipping installed apps is the only filter, and there is no
                // reordering.
                if (fourInfo.getSubType() == 2) {
                    if ((info.getAppFlg() & 2) == 0
                            || !appManager.isInstalled(info.getPackageName(), info.getAppVersionCode(), true)) {
                        destList.add(info);
                    }
                } else {
                    // 非下载的标签按优先级排序
                    if ((info.getAppFlg() & 2) != 0 &&
                            appManager.isInstalled(info.getPackageName(), info.getAppVersionCode(), true)) {
                                // Priority pools for other sub-types: installed with flag bit 2,
                                // then updatable with bit 4, then a lower version installed with
                                // bit 8, then already downloaded. Everything else goes to
                                // destList.
                                instaledList.add(info);
                    } else if ((info.getAppFlg() & 4) != 0
                            && appManager.isInstalled(info.getPackageName(), info.getAppVersionCode(), false)) {
                                updateList.add(info);
                    } else if ((info.getAppFlg() & 8) != 0
                            && appManager.isInstalledLowerVerion(info.getPackageName(), info.getAppVersionCode(), true)) {
                                downingList.add(info);
                    } else if(DownloadManager.getInstance(c).isDownloaded(info.getAppid())){
                                downedList.add(info);
                    } else {
                                destList.add(info);
                    }
                }
            }

            int size = destList.size();
            if (fourInfo.getSubType() != 2 &&
                    size > 0 && size < 5) {
                // Each pass takes one app in the order downloaded, lower version, updatable,
                // installed. For example, 2 apps plus 1 downloaded and 3 updatable gives the
                // downloaded one and 2 updatable ones, 5 in total. If destList is empty, nothing
                // is added.
                for (int j = 0; j < 5 - size; j++) {
                    if (downedList.size() > 0) {
                        destList.add(downedList.remove(0));
                    } else if (downingList.size() > 0) {
                        destList.add(downingList.remove(0));
                    } else if (updateList.size() > 0) {
                        destList.add(updateList.remove(0));
                    } else if (instaledList.size() > 0) {
                        destList.add(instaledList.remove(0));
                    }
                }
            }
        }
        // Because && binds before ||, sub-type 2 always keeps the banner, even with no apps, while
        // other sub-types keep it only with at least one app and return null otherwise.
        if (fourInfo.getSubType() == 2 &&
                destList.size() >= 0 || destList.size() > 0) {
            fourInfo.setAppInfoList(destList);
        } else {
            fourInfo = null;
        }
        return fourInfo;
    }

    /**
     * Fills the shared fields: 3G image, source, title, count, launch at element 10, Wi-Fi image,
     * business label and color. Elements 14 to 17 are read only when present, so shorter arrays
     * keep their defaults.
     */
    private static void parseFourImg(JSONArray data, FourColumnsBanner fourInfo) throws JSONException {
        fourInfo.setImage3GUrl(data.optString(4));

        fourInfo.setSource(data.optInt(6));
        fourInfo.setTitle(data.optString(7));

        fourInfo.setAppCount(data.optLong(8));

        fourInfo.setLaunchParam(parseLaunch(data.optJSONObject(10)));
        String url1 = data.optString(11);
        if (StringUtils.isEmpty(url1)) {
            fourInfo.setImageWifiUrl(fourInfo.getImage3GUrl());
        } else {
            fourInfo.setImageWifiUrl(url1);
        }
        fourInfo.setBusinessLable(data.optString(12));
        try {
            String color = data.optString(13);
            if (!StringUtils.isEmpty(color)) {
                fourInfo.setBusinessBgColor(Color.parseColor(color));
            } else {
                fourInfo.setBusinessBgColor(Color.parseColor("#FF0000"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            fourInfo.setBusinessBgColor(Color.parseColor("#FF0000"));
        }
        if (data.length() > 14) {
            fourInfo.setDisplay(data.optInt(14));
        }
        if (data.length() > 15) {
            fourInfo.setSubType(data.optInt(15));
        }
        if (data.length() > 16) {
            fourInfo.setOptFlg(data.optInt(16));
        }
        // Element 17, when it has two values, replaces the description and adds a description
        // name.
        if (data.length() > 17) {
            JSONArray array = data.optJSONArray(17);
            if (array != null && array.length() >= 2) {
                fourInfo.setDescriptionName(array.optString(0));
                fourInfo.setDescription(array.optString(1));
            }
        }

    }

    /**
     * Element 4 is an object with optional INFO (subscription fields), APP_INFO (an app array) and
     * NEWS_CONTENT (an article) parts. Any missing part is left unset, and the source comes from
     * element 5.
     */
    public static BannerInfo parseSubscribeAppPicOne(JSONArray data) throws JSONException {
        SubscribeActionAppInfo info = new SubscribeActionAppInfo();
        parseOneBannerInfo(data, info);
        JSONObject appObject = data.optJSONObject(4);
        if (appObject != null) {
            JSONArray infoArray = appObject.optJSONArray("INFO");
            if (infoArray != null && infoArray.length() > 0) {
                info.setActId(infoArray.optLong(0));
                info.setSsbId(infoArray.optInt(1));
                info.setName(infoArray.optString(2));
                info.setOnlineTime(infoArray.optString(3));
                info.setNum(infoArray.optString(4));
                info.setDesc(infoArray.optString(5));
                info.setPicUrl(infoArray.optString(6));
                info.setSsbState(infoArray.optInt(7));
                info.setSsbStateTxt(infoArray.optString(8));
                info.setHeaderPicUrl(infoArray.optString(9));
                info.setWapDetailUrl(infoArray.optString(10));
                info.setWapTitle(infoArray.optString(11));
                info.setCalDes(infoArray.optString(12));
                info.setOver(infoArray.optInt(13, 0) == 1);
            }
            JSONArray appInfo = appObject.optJSONArray("APP_INFO");
            if (appInfo != null && appInfo.length() > 0)
            {
                info.setAppInfo(parseOneAppInfoCom(appInfo));
            }
            JSONArray newsArray = appObject.optJSONArray("NEWS_CONTENT");
            if (newsArray != null && newsArray.length() > 0)
            {
                AreaItemInfo itemInfo = new AreaItemInfo();
                itemInfo.setAid(newsArray.optInt(0));
                itemInfo.setAName(newsArray.optString(1));
                itemInfo.setUrl(newsArray.optString(2));
                itemInfo.setProfile(newsArray.optString(3));
                itemInfo.setBrowseCount(newsArray.optString(4));
                itemInfo.setATime(newsArray.optString(5));
                itemInfo.setDataType(newsArray.optInt(6));
                info.setAreaItemInfo(itemInfo);
            }
        }
        info.setSource(data.optInt(5));
        return info;
    }

    /**
     * Reads element 5's apps. When there are more than three, installed apps are moved to the end.
     * allApps keeps the server order. Returns null when no app parses.
     */
    public static BannerInfo parseSceneListApp(JSONArray data, Context c) throws JSONException {
        NewListAppInfo multiNewInfo = new NewListAppInfo();
        parseOneBannerInfo(data, multiNewInfo);
        multiNewInfo.setTitle((data.optString(4)));
        multiNewInfo.setTypeStyle(1);
        JSONArray array = data.optJSONArray(5);
        List<AppInfo> appList = new ArrayList<AppInfo>();
        List<AppInfo> downApps = new ArrayList<AppInfo>();
        List<AppInfo> allApps = new ArrayList<AppInfo>();
        if (array != null) {
            // Lists of three or fewer keep the server order, installed apps included.
            boolean fliter = array.length() > 3;
            AppInfo app;
            for (int j = 0; j < array.length(); j++) {
                JSONArray item = array.optJSONArray(j);
                app = parseOneAppInfoCom(item);
                if (app != null) {
                    if (fliter && AppManager.getInstance(c).
                            isInstalled(app.getPackageName(), app.getAppVersionCode(), true)) {
                        // 已安装放到末尾
                        downApps.add(app);
                    } else {
                        appList.add(app);
                    }
                    allApps.add(app);
                }
            }
        }
        appList.addAll(downApps);
        if (appList.size() > 0) {
            multiNewInfo.setInfo(appList);
            multiNewInfo.setAllAppInfos(allApps);
            multiNewInfo.setSource(data.optInt(6));
            multiNewInfo.setLaunchInfoStr(data.optString(7));
            // The launch is cleared when its string is empty or LaunchManager says to hide it, so
            // the banner then has no link.
            if (StringUtils.isEmpty(multiNewInfo.getLaunchInfoStr())
                    || LaunchManager.getInstance().checkBannerShouldHiden(c, multiNewInfo
                    .getLaunchInfo())) {
                multiNewInfo.setLaunchInfo(null);
            }
            multiNewInfo.setMoreBtnVisible(data.optInt(8) == 1);
            multiNewInfo.setBannerFlg(true);
            return multiNewInfo;
        } else {
            return null;
        }
    }

    /**
     * Layout after the header: 3G image, Wi-Fi image, label, label launch, title, video url, app,
     * source, label visibility, video id, guide info. An installed app with flag bit 2 makes the
     * whole banner null.
     */
    public static BannerInfo parseSingleVideoWithApp(JSONArray data, Context c)
            throws JSONException {
        BannerVideoInfo videoInfo = new BannerVideoInfo();
        parseOneBannerInfo(data, videoInfo);
        videoInfo.setmImage3GUrl(data.optString(4));
        videoInfo.setmImageWifiUrl(data.optString(5));
        videoInfo.setmLabel(data.optString(6));
        videoInfo.setmLabelLaunchStr(data.optString(7));
        videoInfo.setmTitle(data.optString(8));
        videoInfo.setmVideoUrl(data.optString(9));
        AppInfo info = parseOneAppInfoCom(data.optJSONArray(10));
        if (info != null && (info.getAppFlg() & 2) > 0 &&
                AppManager.getInstance(c).isInstalled(info.getPackageName(),
                        info.getAppVersionCode(), true))
            return null;
        videoInfo.setmAppInfo(info);
        if (info != null) {
            videoInfo.setmAppId(info.getAid());
            videoInfo.setmPkgName(info.getPackageName());
        }
        videoInfo.setSource(data.optInt(11));
        videoInfo.setmLabelVisible(data.optInt(12));
        videoInfo.setmVideoId(data.optString(13));
        videoInfo.setStyle(3);
        // The guide is dropped when the app is missing or installed with flag bit 2, as decided by
        // the Context form of parseGuideDownloadInfor.
        videoInfo.setLagreVideoGuideDownloadInfo(
                parseGuideDownloadInfor(c, data.optJSONArray(14), info));
        return videoInfo;
    }

    /**
     * Layout after the header: 3G image, Wi-Fi image, GIF, app, source, launch string, comment,
     * developer name. Nothing is validated, so missing fields stay empty.
     */
    public static BannerCommentInfo parseSingleRecommender(JSONArray data) {
        BannerCommentInfo commentInfo = new BannerCommentInfo();
        parseOneBannerInfo(data, commentInfo);
        commentInfo.setImage3GUrl(data.optString(4));

        commentInfo.setImageWifiUrl(data.optString(5));
        commentInfo.setIconGifUrl(data.optString(6));
        AppInfo appInfo = parseOneAppInfoCom(data.optJSONArray(7));
        commentInfo.setAppInfo(appInfo);
        commentInfo.setSource(data.optInt(8));
        commentInfo.setLaunchInfoStr(data.optString(9));
        commentInfo.setComment(data.optString(10));
        commentInfo.setDeveloperName(data.optString(11));
        return commentInfo;
    }

    /**
     * The action fields at element 5 are read by ActionListProtocol. The launch comes from element
     * 6 as a string.
     */
    public static BannerInfo parseActionCard(JSONArray data) throws JSONException {
        BannerActionCardInfo info = new BannerActionCardInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        ActionInfo action = new ActionInfo();
        ActionListProtocol.parseActionInfoCom(data.optJSONArray(5), action);
        info.setActionInfo(action);
        info.setLaunchParam(LaunchManager.getInstance().parseLaunch(data.optString(6)));
        return info;
    }


    /**
     * Reads titles, images, app, style and source, then an optional INFO subscription array from
     * element 11. For style 1, the subscription is forced to state 3 and takes the app's icon and
     * GIF.
     */
    public static BannerLargeImage parseLargeImage(JSONArray data) 
    {
        BannerLargeImage largeInfo = new BannerLargeImage();
        parseOneBannerInfo(data, largeInfo);
        largeInfo.setmTitle(data.optString(4));
        largeInfo.setmSubTitle(data.optString(5));
        largeInfo.setmImage3GUrl(data.optString(6));
        largeInfo.setmImageWifiUrl(data.optString(7));
        AppInfo appInfo = parseOneAppInfoCom(data.optJSONArray(8));
        largeInfo.setmAppInfo(appInfo);
        largeInfo.setmStyle(data.optInt(9));
        largeInfo.setSource(data.optInt(10));

        SubscribeActionAppInfo actionInfo = new SubscribeActionAppInfo();
        JSONObject actionObject = data.optJSONObject(11);
        if (actionObject != null) {
            JSONArray infoArray = actionObject.optJSONArray("INFO");
            if (infoArray != null) {
                if (infoArray.length() > 0) {
                    actionInfo.setActId(infoArray.optLong(0));
                    actionInfo.setSsbId(infoArray.optInt(1));
                    actionInfo.setName(infoArray.optString(2));
                    actionInfo.setOnlineTime(infoArray.optString(3));
                    actionInfo.setNum(infoArray.optString(4));
                    actionInfo.setDesc(infoArray.optString(5));
                    actionInfo.setPicUrl(infoArray.optString(6));
                    actionInfo.setSsbState(infoArray.optInt(7));
                    actionInfo.setSsbStateTxt(infoArray.optString(8));
                    actionInfo.setHeaderPicUrl(infoArray.optString(9));
                    actionInfo.setWapDetailUrl(infoArray.optString(10));
                    actionInfo.setWapTitle(infoArray.optString(11));
                    actionInfo.setCalDes(infoArray.optString(12));
                    actionInfo.setOver(infoArray.optInt(13, 0) == 1);
                }
            }
        }
        if (largeInfo.getmStyle() == 1) {
            actionInfo.setSsbState(3);
            if (appInfo != null) {
                actionInfo.setPicUrl(appInfo.getIconUrl());
                actionInfo.setIconGifUrl(appInfo.getIconGifUrl());
            }
        }
        actionInfo.setAppInfo(appInfo);
        largeInfo.setActionAppInfo(actionInfo);
        return largeInfo;
    }
    
    /**
     * 尊名投放广告
     */
    public static BannerInfo parseZmeng(JSONArray data)
    {
        BannerZmengInfo info = new BannerZmengInfo();
        parseOneBannerInfo(data, info);
        //广告来源类型
        info.setSource(data.optInt(4));
        //尊名请求的广告数量
        info.setReqZmengCnt(data.optInt(5));
        // optDouble gives NaN when element 6 is missing or not a number.
        info.setImgRatio(data.optDouble(6));
        //尊名投放Key
        info.setAppKey(data.optString(7));
        //尊名投放广告位的唯一id
        info.setZmengBannerId(data.optString(8));
        return info;
    }

    public static BannerAppGiftInfo parseBannerAppGiftInfo(JSONArray data) 
    {
        // Returns null for a null or empty array. An empty app or gift part just leaves that field
        // unset.
        if (data == null || data.length() == 0)
            return null;
        BannerAppGiftInfo info = new BannerAppGiftInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        JSONArray appArray = data.optJSONArray(5);
        if (appArray != null && appArray.length() > 0)
        {
            info.setAppInfo(parseOneAppInfoCom(appArray));
        }
        info.setName(data.optString(6));
        JSONArray array = data.optJSONArray(7);
        if (array != null && array.length() > 0) {
            GiftInfo giftInfo = new GiftInfo();
            // Gift fields are read by GiftListProtocol into a new GiftInfo.
            GiftListProtocol.parseGiftInfoFromData(array, giftInfo, null);
            info.setGiftInfo(giftInfo);
        }
        info.setBriefTipTxg(data.optString(8));
        return info;
    }


    /**
     * Needs at least three parsed apps in element 7, and still at least three after dropping
     * installed apps with flag bit 2. It then splits them into rows of three, at most three rows.
     * A missing or empty array gives a banner with no rows rather than null.
     */
    public static BannerInfo parseMutilLineBanner(JSONArray data, Context c)
    {
        BannerMutilLineInfo info = new BannerMutilLineInfo();
        parseOneBannerInfo(data, info);
        info.setSource(data.optInt(4));
        info.setName(data.optString(5,""));
        info.setIsShowOrder(data.optInt(6,0) == 1);
        JSONArray array = data.optJSONArray(7);
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        List<AppInfo> filterAppInfos = new ArrayList<AppInfo>();
        List<NewListAppInfo> newListAppInfos = new ArrayList<NewListAppInfo>();
        if (array != null && array.length() > 0) {
            AppInfo app = null;
            for (int i = 0; i < array.length(); i++) {
                JSONArray item = array.optJSONArray(i);
                app = parseOneAppInfoCom(item);
                if (app != null) {
                    appInfos.add(app);
                }
            }
            if (appInfos.size() < 3) {
                //不足3条不显示
                return null;
            } else {
                // Ranks count only kept apps, so a skipped app leaves no gap. For example, keeping
                // apps 1, 3 and 4 gives them ranks 1, 2 and 3.
                int order = 0;
                for (AppInfo appInfo : appInfos) {
                    if ((appInfo.getAppFlg() & 2) != 0
                            && AppManager.getInstance(c).isInstalled(appInfo.getPackageName(), appInfo.getAppVersionCode(), true)) {
                        continue;
                    }
                    if (info.isShowOrder()) {
                        order++;
                        appInfo.setRankText(order);
                    }
                    filterAppInfos.add(appInfo);
                }

                if (filterAppInfos.size() < 3) {
                    return null;
                } else {
                    // Row count depends on how many apps are kept: 3 to 5 gives one row, 6 to 8
                    // gives two, 9 or more gives three, and apps beyond nine appear in no row. The
                    // rows are subList views of filterAppInfos.
                    if (filterAppInfos.size() >= 3) {
                        NewListAppInfo newListAppInfo1 = new NewListAppInfo();
                        newListAppInfo1.setInfo(filterAppInfos.subList(0, 3));
                        newListAppInfo1.setTypeStyle(1);
                        newListAppInfo1.setMoreBtnVisible(true);
                        newListAppInfos.add(newListAppInfo1);
                    }

                    if (filterAppInfos.size() >= 6) {
                        NewListAppInfo newListAppInfo2 = new NewListAppInfo();
                        newListAppInfo2.setInfo(filterAppInfos.subList(3, 6));
                        newListAppInfo2.setTypeStyle(1);
                        newListAppInfo2.setMoreBtnVisible(true);
                        newListAppInfos.add(newListAppInfo2);
                    }

                    if (filterAppInfos.size() >= 9) {
                        NewListAppInfo newListAppInfo3 = new NewListAppInfo();
                        newListAppInfo3.setInfo(filterAppInfos.subList(6, 9));
                        newListAppInfo3.setTypeStyle(1);
                        newListAppInfo3.setMoreBtnVisible(true);
                        newListAppInfos.add(newListAppInfo3);
                    }
                }
            }
        }
        // allAppInfo keeps every parsed app, including installed ones that no row shows.
        info.setAllAppInfo(appInfos);
        info.setItems(newListAppInfos);
        info.setLaunchParam(LaunchManager.getInstance().parseLaunch(data.optString(8)));
        return info;
    }

    /**
     * Creates an instance of cls by reflection, so cls needs a public no-argument constructor; if
     * creation fails, the error is logged and null is returned. It fills the fields from element
     * 5's OUTER array and its nested share and extra arrays, then from INNER and GROUPNAME.
     */
    public static ForumScanInnerBannerInfo parseForumScanInnerBannerInfo(JSONArray data,
            Class<? extends ForumScanInnerBannerInfo> cls) 
    {
        if (data == null || data.length() == 0)
            return null;

        ForumScanInnerBannerInfo info = null;
        try {
            info = cls.newInstance();
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
        parseOneBannerInfo(data, info);

        info.setSource(data.optInt(4));
        JSONObject forumObject = data.optJSONObject(5);
        if (forumObject != null) {
            JSONArray infoArray = forumObject.optJSONArray("OUTER");
            if (infoArray != null && infoArray.length() > 0) {
                info.setForumType(infoArray.optInt(0));
                info.setForumPKGId(infoArray.optString(1));
                info.setForumPostInnerId(infoArray.optLong(2));
                info.setForumPicUrl(infoArray.optString(3));
                info.setForumName(infoArray.optString(4));
                info.setForumTime(infoArray.optString(5));
                info.setForumPreviewNum(infoArray.optString(6));
                JSONArray shareArray = infoArray.optJSONArray(7);
                if (shareArray != null && shareArray.length() > 0) {
                    info.setShareTitle(shareArray.optString(0));
                    info.setShareTxt(shareArray.optString(1));
                    info.setSharePicUrl(shareArray.optString(2));
                    info.setShareHtmlUrl(shareArray.optString(3));
                    info.setSharePicWeiXinUrl(shareArray.optString(4));
                    info.setShareSinaText(shareArray.optString(5));
                }
                info.setForumCommentNum(infoArray.optInt(8));
                info.setForumPraiseNum(infoArray.optLong(9));
                // The server praise flag is only a first value; for forum type 1 it is replaced by
                // the local record below.
                info.setForumIsPraise(infoArray.optInt(10, 0) == 1);

                JSONArray extraArray = infoArray.optJSONArray(11);
                if (extraArray != null && extraArray.length() > 0)
                {
                    info.setExtraInfo(extraArray.optString(0));
                    info.setForumExtraBannerInfo(extraArray.optString(1));
                    info.setPostExtraBannerInfo(extraArray.optString(2));
                    info.setAppDetailExtraBannerInfo(extraArray.optString(3));
                    info.setPostCommmentExtraBannerInfo(extraArray.optString(4));
                }

                // For type 1, praise state follows the local opinion store. With no local record,
                // the post is shown as not praised. With one, it is shown as praised, and the
                // larger count wins: a higher server count updates the store, otherwise the local
                // count is shown.
                if (info.getForumType() == 1) {
                    HighOpinionInfo opinionInfo = new HighOpinionInfo();
                    opinionInfo.setId(info.getForumPostInnerId());
                    if (info.getForumType() == 1) {
                        opinionInfo.setPkg(HighOpinionInfo.getScanInnerPraisePkg());
                        opinionInfo.setType(5);
                    } else {
                        opinionInfo.setPkg(HighOpinionInfo.getForumPostPraisePkg());
                        opinionInfo.setType(4);
                    }
                    opinionInfo.setCount(info.getForumPraiseNum());
                    HighOpinionInfo dopinionInfo = HighOpinionManager.getInstance(MarketApplication
                            .getApplication()).isHighOpinion(opinionInfo);
                    if (dopinionInfo == null) {
                        info.setForumIsPraise(false);
                    } else {
                        info.setForumIsPraise(true);
                        if (info.getForumPraiseNum() > dopinionInfo.getCount()) {
                            dopinionInfo.setCount(info.getForumPraiseNum());
                            HighOpinionManager.getInstance(MarketApplication.getApplication())
                                    .updateHighOpinion(dopinionInfo);
                        } else {
                            info.setForumPraiseNum(dopinionInfo.getCount());
                        }
                    }
                }
            }

            // INNER and GROUPNAME are read whenever the forum object exists, even without an OUTER
            // array.
            info.parseInnerInfo(forumObject.optJSONArray("INNER"));
            info.setGroupName(forumObject.optString("GROUPNAME"));
        }
        return info;
    }

    /**
     * Returns whatever LaunchManager makes of the object, including the case where the object is
     * null.
     */
    private static LaunchBaseInfo parseLaunch(JSONObject launchObject) {
        return LaunchManager.getInstance().parseLaunch(launchObject);
    }

    /**
     * Reads an action array laid out as id, name, url; missing elements give 0 or an empty string.
     */
    public static ActionInfo parseOneActionInfo(JSONArray data) throws JSONException {
        ActionInfo actionInfo = new ActionInfo();
        actionInfo.setActId(data.optLong(0));
        actionInfo.setActionName(data.optString(1));
        actionInfo.setActUrl(data.optString(2));
        return actionInfo;
    }

    /**
     * Common header for every banner: element 0 is the type, 1 the id, 2 the one-based position, 3
     * the time. For example, position 3 becomes 2, and a missing position becomes -1.
     */
    private static void parseOneBannerInfo(JSONArray data, BannerInfo info) {
        int type = data.optInt(0);

        info.setType(type);
        info.setId(data.optString(1));
        info.setPosition(data.optInt(2) - 1);
        info.setTime(data.optLong(3));
    }

    /**
     * Shortcut that builds a plain AppInfo; it returns null when the array is null or empty.
     */
    public static AppInfo parseOneAppInfoCom(JSONArray data) 
    {
        return parseOneAppInfoCom(data, AppInfo.class); 
    }
    
    public static AppInfo parseOneAppInfoWithLableCom(JSONArray data) throws JSONException {
        return parseOneAppInfoWithLableCom(data, AppInfo.class);
    }

    /**
     * Returns null if cls cannot be created, or if data is null or empty. Otherwise it returns the
     * filled item.
     */
    public static AppInfo parseOneAppInfoCom(JSONArray data, Class<? extends AppInfo> cls) {
        try {
            AppInfo item = cls.newInstance();
            return parseOneAppInfoCom(data, item);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * Same as parseOneAppInfoCom, but the last element of the array must be the tag list, which is
     * then added to the item.
     */
    public static AppInfo parseOneAppInfoWithLableCom(JSONArray data, Class<? extends AppInfo> cls)
            throws JSONException {
        try {
            AppInfo item = cls.newInstance();
            return parseOneAppInfoWithLableCom(data, item);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    public static AppInfo parseOneAppInfoWithLableCom(JSONArray data, AppInfo item)
            throws JSONException {
        try {
            // The tag array is fetched first. If the last element is not an array, the method
            // returns null before the item is filled. Any other failure also returns null, after
            // logging.
            JSONArray lable = data.getJSONArray(data.length() - 1);
            parseOneAppInfoCom(data, item);
            item = parseOneAppInfoLable(lable, item);
        } catch (Exception ex) {
            LogUtils.e(ex);
            return null;
        }
        return item;
    }

    /**
     * Each tag entry is an array of id, keywords, type and request type. Returns null when data or
     * item is null, and throws if an entry is not an array.
     */
    public static AppInfo parseOneAppInfoLable(JSONArray data, AppInfo item) throws JSONException {
        if (data != null && item != null) {
            List<TagInfo> tagInfoList = new ArrayList<TagInfo>();

            for (int i = 0; i < data.length(); i++) {
                TagInfo tagInfo = new TagInfo();

                JSONArray tagArray = data.getJSONArray(i);
                tagInfo.setTagId(tagArray.optString(0));

                tagInfo.setKeywords(tagArray.optString(1));
                tagInfo.setType(tagArray.optInt(2));
                tagInfo.setRequestType(tagArray.optInt(3));
                tagInfoList.add(tagInfo);
            }
            item.setTagList(tagInfoList);
            return item;
        }

        return null;
    }

    /**
     * Fills item from the positional app array and returns it, or returns null for a null or empty
     * array or a null item. Any exception part-way through is logged, and the partly filled item
     * is still returned, so later fields keep their earlier values.
     */
    public static AppInfo parseOneAppInfoCom(JSONArray data, AppInfo item) throws JSONException {
        if (data == null || data.length() == 0 || item == null) {
            return null;
        }

        try {
            item.setAid(data.optLong(0));
            item.setPackageName(data.optString(7));
            String icon = data.optString(1);
            // 被后台意外改成空, 不更换可保留上次结果
            if (!StringUtils.isEmpty(icon)) {
                item.setIconUrl(icon);
            }
            item.setAppName(data.optString(2));
            item.setAppStars(data.optString(3));
            item.setCommentsNumber(data.optString(4));
            item.setAuthor(data.optString(5));

            item.setSafeState(data.optInt(8));
            item.setAppSize(data.optLong(9));
            item.setAppCategoryId(data.optInt(10));
            item.setDownloadNumber(data.optString(11));
            // Spaces are removed from the download url, so "a b" becomes "ab".
            item.setIntegrateUrl(data.optString(12).replace(" ", ""));
            item.setAppVersionCode(data.optInt(13));
            // A missing version name defaults to the version code as text; for example, code 146
            // gives "146".
            item.setAppVersionName(data.optString(14, String.valueOf(item.getAppVersionCode())));
            item.setAppPromulgateTime(data.optString(15, null));
            item.setLibs(data.optJSONArray(16));

            item.setProductType(data.optInt(17));
            item.setCornerIconUrl(data.optString(18));
            item.setSignature(data.optString(19, ""));
            item.setOfficial(data.optInt(20, 0) == 1);
            item.setFileType(getFileType(data.optInt(22)));
            item.setBriefDescription(data.optString(23));
            item.setDownloadRecom(data.optInt(25) == 1);
            JSONArray subInfos = data.optJSONArray(26);
            // Element 26 may hold up to three icons in a fixed order: official, gift,
            // recommendation. Shorter arrays set only the first ones.
            if (subInfos != null && subInfos.length() > 0) {
                if (subInfos.length() > 0)
                    item.setOfficialIconUrl(subInfos.optString(0));
                if (subInfos.length() > 1)
                    item.setGiftIconUrl(subInfos.optString(1));
                if (subInfos.length() > 2)
                    item.setRecomUrl(subInfos.optString(2));
            }
            // The "min,max" text sets the SDK range; for example, "8,0" gives a minimum of 8 and
            // no upper bound.
            parseMaxMinSdk(data.optString(27), item);

            item.setScore(data.optInt(28));
            item.setScoreDes(data.optString(29));
            item.setPrivilege(data.optInt(30) == 1);
            if (item.hasPrivilege()) {
                LogUtils.e("parseOneAppInfoCom name=" + item.getAppName()
                        + " 有特权软件");
            }
            item.setDownloadFlg(data.optInt(31, 0));
            item.setExtraInfo(data.optString(32));
            item.setRecommendCpd(data.optInt(33) == 1);
            String iconGif = data.optString(34);
            if (!StringUtils.isEmpty(iconGif)) {
                item.setIconGifUrl(iconGif);
            }
            item.setCk256Md5(data.optString(35));
            item.setParentPkg(data.optString(36));
            item.setTypeLimit(data.optInt(37));
            item.setLimit(data.optLong(38));
            item.setDownloadTaskId(data.optLong(39));
            item.setAppFlg(data.optInt(40));
            
            BannerVideoInfo videoInfo = new BannerVideoInfo();
            JSONArray videoArray = data.optJSONArray(41);
            // A video array whose element 2 is empty clears any previous top video. A missing or
            // empty array leaves the current value as it was.
            if (videoArray != null && videoArray.length() > 0) {
                if (!StringUtils.isEmpty(videoArray.optString(2))) {
                    videoInfo.setmVideoUrl(videoArray.optString(0));
                    videoInfo.setmImageWifiUrl(videoArray.optString(1));
                    videoInfo.setmImage3GUrl(videoArray.optString(2));
                    videoInfo.setmVideoId(videoArray.optString(3));
                    videoInfo.setLagreVideoGuideDownloadInfo(
                            parseGuideDownloadInfor(videoArray.optJSONArray(4), item));
                    item.setTopVideoInfo(videoInfo);
                } else {
                    item.setTopVideoInfo(null);
                }
            }
            JSONArray thirdArray = data.optJSONArray(42);
            if (thirdArray != null && thirdArray.length() > 0) {
                item.setAppFrom(thirdArray.optInt(0, 1));
                item.setDownloadTxt(thirdArray.optString(1, ""));
                item.setWapTitle(thirdArray.optString(2, ""));
                item.setWapUrl(thirdArray.optString(3, ""));
            }

            // A mismatch between aid and the appid getter is written to the local log file.
            // Parsing still goes on.
            if (item.getAid() != item.getAppid()) {
                // 报警
                LogUtilsLocal.log2File("! parent pkg condition! info " + item.getPackageName()
                        + ", aid " + item.getAid() + ", appid " + item.getAppid());
            }

            item.setInstallRecommend(data.optInt(43));
            item.setFollowCnt(data.optString(44));

            JSONArray themeInfo = data.optJSONArray(45);
            item.setDetailThemeInfo(parseDetailThemeInfo(themeInfo));
            JSONArray topInfo = data.optJSONArray(46);
            if (topInfo != null && topInfo.length() >= 2) {
                item.setIsVideoFirst(topInfo.optInt(0));
                item.setTopImgUrl(topInfo.optString(1));
            }
            item.setOptFlg(data.optInt(47));
        } catch (Exception ex) {
            LogUtils.e(ex);
        }

        return item;
    }

    /**
     * Needs at least six elements: a style, then five color strings. A bad color stops the parsing
     * there, but the info is still returned with the colors read so far.
     */
    public static DetailThemeInfo parseDetailThemeInfo(JSONArray themeInfo) {
        if(themeInfo == null || themeInfo.length() < 6){
            return null;
        }
        DetailThemeInfo info = new DetailThemeInfo();
        try {
            info.setStyleType(themeInfo.optInt(0, 0));
            info.setDetailBackgroundColor(Color.parseColor(themeInfo.optString(1)));
            info.setModelBackgroundColor(Color.parseColor(themeInfo.optString(2)));
            info.setButtonColor(Color.parseColor(themeInfo.optString(3)));
            info.setTitleColor(Color.parseColor(themeInfo.optString(4)));
            info.setDesColor(Color.parseColor(themeInfo.optString(5)));
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return info;
    }

    /**
     * 最大最小版本
     */
    public static boolean parseMaxMinSdk(String maxMinSdk, BaseAppInfo info) {
        // Splits "min,max" on the comma. A maximum of 0 becomes Integer.MAX_VALUE, so "8,0" means
        // 8 or higher. Text without a comma, or starting with one, returns false and sets nothing.
        // Once a comma is found it returns true, even if the numbers fail to parse.
        if (!StringUtils.isEmpty(maxMinSdk)) {
            int index = maxMinSdk.indexOf(',');
            if (index > 0) {
                String[] item = maxMinSdk.split(",");
                try {
                    info.setMinSdk(Integer.parseInt(item[0]));
                    int maxSdk = Integer.parseInt(item[1]);
                    maxSdk = (maxSdk == 0 ? Integer.MAX_VALUE : maxSdk);
                    info.setMaxSdk(maxSdk);
                } catch (Exception ex) {}
                return true;
            }
        }
        return false;
    }

    /**
     * Default parser used by getParseInfo; it returns null for a null or empty array.
     */
    protected AppInfo parseOneAppInfo(JSONArray data) throws JSONException {
        return parseOneAppInfoCom(data, AppInfo.class);
    }
    
    /**
     * Lets subclasses parse into their own AppInfo subclass, which needs a no-argument
     * constructor.
     */
    protected AppInfo parseOneAppInfo(JSONArray data, Class<? extends AppInfo> cls) throws JSONException {
        return parseOneAppInfoCom(data, cls);
    }

    /**
     * Reads the guide array: start time, total time, location, style, full-screen flag, download
     * name. Returns null when the array is empty, the app is missing, or the app is installed with
     * flag bit 2.
     */
    public static LagreVideoGuideDownloadInfo parseGuideDownloadInfor
        (Context context, JSONArray data, AppInfo item) 
    {
        if (data == null || data.length() <= 0) {
            return null;
        } else {
            if (item == null)
                return null;
            if ((item.getAppFlg() & 2) > 0 &&
                    AppManager.getInstance(context).isInstalled(item.getPackageName(),
                            item.getAppVersionCode(), true))
                return null;
            LagreVideoGuideDownloadInfo guideInfo = new LagreVideoGuideDownloadInfo();
            guideInfo.setmStartTime(data.optInt(0));
            guideInfo.setmTotalTime(data.optInt(1));
            guideInfo.setmLocation(data.optInt(2));
            guideInfo.setmStyle(data.optInt(3));
            guideInfo.setmFullScreen(data.optInt(4));
            guideInfo.setmDownloadName(data.optString(5));
            return guideInfo;
        }
    }
    
    /**
     * Same fields as the Context form, but without the install check, so it is usable where no
     * Context is available, as in parseOneAppInfoCom.
     */
    public static LagreVideoGuideDownloadInfo parseGuideDownloadInfor(JSONArray data, AppInfo item) 
    {
        if (data == null || data.length() <= 0) {
            return null;
        } else {
            if (item == null)
                return null;
            LagreVideoGuideDownloadInfo guideInfo = new LagreVideoGuideDownloadInfo();
            guideInfo.setmStartTime(data.optInt(0));
            guideInfo.setmTotalTime(data.optInt(1));
            guideInfo.setmLocation(data.optInt(2));
            guideInfo.setmStyle(data.optInt(3));
            guideInfo.setmFullScreen(data.optInt(4));
            guideInfo.setmDownloadName(data.optString(5));
            return guideInfo;
        }
    }

    /**
     * Hook called by onParseResponse for each non-null item; it does nothing here, and subclasses
     * can override it.
     */
    protected void fillAppInfoExtroData(BaseInfo info) {}

    /**
     * Writes an app into the positional array layout that parseOneAppInfoCom reads. Element 3 gets
     * getAppStars() times 2, element 27 gets "min,max", and elements 41 and 42 get the video and
     * third-party sub-arrays.
     */
    public static JSONArray createAppInfoJsonArray(AppInfo item) throws JSONException {
        JSONArray ret = new JSONArray();
        ret.put(0, item.getAppid()).put(1, item.getIconUrl()).put(2, item.getAppName())
                .put(3, item.getAppStars() * 2.f).put(4, String.valueOf(item.getCommentsNumber()))
                .put(5, item.getAuthor())
                .put(6, item.getAppPay())
                .put(7, item.getPackageName())
                .put(8, item.getSafeState()).put(9, item.getAppSize())
                .put(10, item.getAppCategoryId()).put(11, String.valueOf(item.getDownloadNumber()))
                .put(12, item.getIntegrateUrl()).put(13, item.getAppVersionCode());
        ret.put(14, item.getAppVersionName());
        ret.put(15, item.getAppPromulgateTime());
        ret.put(16, getReqLibsJsonForDetail(item));
        // Elements 24 and 26 are written as null and element 25 as 0, so a reparse sets no
        // download recommendation and no sub-icons.
        ret.put(17, item.getProductType()).put(18, item.getCornerIconUrl()).put(19, item.getSignature())
                .put(20, item.isOfficial() ? 1 : 0).put(21, item.getOfficialIconUrl()).put(22, item.getFileType())
                .put(23, item.getBriefDescription()).put(24, null).put(25, 0).put(26, null)
                .put(27, item.getMinSdk() + "," + item.getMaxSdk()).put(28, item.getScore()).put(29, item.getScoreDes())
                .put(30, item.hasPrivilege() ? 1 : 0)
                .put(31, item.getDownloadFlg()).put(32, item.getExtraInfo())
                .put(33, item.isRecommendCpd() ? 1 : 0)
                .put(34, item.getIconGifUrl()).put(35, item.getCk256Md5()).put(36, item.getParentPkg())
                .put(37, item.getTypeLimit()).put(38, item.getLimit())
                .put(39, item.getAid()).put(40, item.getAppFlg()).put(41, createVideoJSONArray(item))
                .put(42, createThirdDownloadJSONArray(item));
        return ret;
    }

    /**
     * Writes app source, download text, wap title and wap url in the order parseOneAppInfoCom
     * reads element 42. A null item gives an empty array.
     */
    public static JSONArray createThirdDownloadJSONArray(AppInfo item) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (item != null) {
            jsonArray.put(0, item.getAppFrom());
            jsonArray.put(1, item.getDownloadTxt());
            jsonArray.put(2, item.getWapTitle());
            jsonArray.put(3, item.getWapUrl());
        }
        return jsonArray;
    }

    /**
     * Writes only the video url, Wi-Fi image and 3G image. The video id and guide are not written,
     * so a reparse gets them empty.
     */
    public static JSONArray createVideoJSONArray(AppInfo item) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (item != null && item.getTopVideoInfo() != null) {
            BannerVideoInfo topVideoInfo = item.getTopVideoInfo();
            //videoUrl
            jsonArray.put(0, topVideoInfo.getmVideoUrl());
            //imgWifiUrl
            jsonArray.put(1, topVideoInfo.getmImageWifiUrl());
            // imgUrl
            jsonArray.put(2, topVideoInfo.getmImage3GUrl());
        }
        return jsonArray;
    }

    /**
     * Copies the library names in order; a null list gives an empty array.
     */
    public static JSONArray getReqLibsJsonForDetail(AppInfo item) throws JSONException {
        JSONArray arrayLibs = new JSONArray();
        List<String> libs = item.getLibs();
        if (libs != null) {
            for (String lib : libs) {
                arrayLibs.put(lib);
            }
        }
        return arrayLibs;
    }

    /**
     * Maps the server file type: 2 and 3 stay as they are, and every other value, including a
     * missing one (0), becomes 1.
     */
    protected static int getFileType(int from) {
        int fileType;

        switch (from) {
            case 2:
                fileType = 2;
                break;
            case 3:
                fileType = 3;
                break;
            default:
                fileType = 1;
                break;
        }

        return fileType;
    }
}
