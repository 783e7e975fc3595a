/*
 * Builds and tracks the content pages of the main screen's server-configured tabs. parseTabInfo
 * merges tabs decoded from a JSON meta string into the static tab list at their requested
 * positions. For each tab, loadPage fetches data by launch flag and createLoadedView builds the
 * matching view from the same param array that loadPage filled, so the two run in that order. For
 * flag 55705600 this order is required, because createLoadedView uses the mPacketView that
 * loadPage creates. Web pages are kept under the key "rootUiNode-pos" for back-press, session
 * reload and lookup, and adapters are kept in lists so onRelease can stop their app-state
 * observers.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.IScrollFlingAndIdleListener;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchActionInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.ActionLoadCompleteProtocol;
import com.priravan.market.net.protocol.GameFastAscendProtocal;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.MainPageTabProtocol;
import com.priravan.market.net.protocol.NewServerListProtocol;
import com.priravan.market.net.protocol.PostWebLoadCompleteProtocol;
import com.priravan.market.net.protocol.SubscribeActionAppListProtocol;
import com.priravan.market.net.protocol.tms.TMSJSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.HomeGroup;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.adapter.GameFastAscendAdapter;
import com.priravan.market.ui.adapter.NewServerAdapter;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.CustomWebViewPage;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.ObservableListView;
import com.priravan.market.ui.widget.PacketAssistPageView;
import com.priravan.market.ui.widget.SectionBannerHolder;
import com.priravan.market.ui.widget.StickyNavLayout;
import com.priravan.plugin.framework.BySDKLibInvoke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicTabMainPageManager {
    public final static int TYPE_LONGIN = 1;
    public final static int TYPE_LOGOUT = 2;
    public final static int TYPE_SWITCH_TAB = 3;

    /**
     * Single shared instance, created by the first getInstance call and never replaced.
     */
    private static DynamicTabMainPageManager mInstance;

    /**
     * Context from the first getInstance call. It is used for preferences, the plugin and download
     * managers, and protocol requests.
     */
    private Context mContext;
    /**
     * Web pages keyed by "rootUiNode-pos". createLoadedView fills it, getCurrentWebPage reads it
     * and onAllDynamicWebDestroy empties it. A later page with the same key replaces the earlier
     * entry.
     */
    private HashMap<String, CustomWebViewPage> mWebPageList = null;
    /**
     * Adapters collected so their app-state observation can be stopped on release.
     */
    private ArrayList<NewServerAdapter> mNewServerAptList;
    private ArrayList<GameFastAscendAdapter> mGameFastAptList;

    /**
     * Created by loadPage for flag 55705600 and consumed by createLoadedView for the same flag.
     */
    private PacketAssistPageView mPacketView;
    /**
     * The assist page whose view was built last. onAssistPageResume and onAssistPageDestroy act on
     * it.
     */
    private PacketAssistPageView mCurrentAssistPage = null;
    /**
     * Most recently created web page. loadJsShareResult sends to it, and onRelease and
     * clearLastPage reset it.
     */
    CustomWebViewPage mLastPage;

    /**
     * Returns the live map itself, so callers see and can change the manager's own entries.
     */
    public HashMap<String, CustomWebViewPage> getWebPageList() {
        return mWebPageList;
    }

    private DynamicTabMainPageManager(Context context) {
        mContext = context;
        mWebPageList = new HashMap<String, CustomWebViewPage>();
        mNewServerAptList = new ArrayList<NewServerAdapter>();
        mGameFastAptList = new ArrayList<GameFastAscendAdapter>();
    }

    /**
     * The context argument matters only on the call that creates the instance. Every later call
     * returns that instance and ignores its argument.
     */
    public static DynamicTabMainPageManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DynamicTabMainPageManager.class) {
                mInstance = new DynamicTabMainPageManager(context);
            }
        }
        return mInstance;
    }

    public PacketAssistPageView getCurrentAssistPage(){
        return mCurrentAssistPage;
    }

    /**
     * Writes the final tab order into outList. When meta is empty, the static tabs are copied as
     * they are. Otherwise meta is a JSON array of arrays, each decoded by
     * MainPageTabProtocol.parseOneTabInfo. Entries that fail to decode, or whose launch flag
     * LaunchManager does not recognise, are skipped. Each kept tab is placed at its requested
     * 1-based position by first moving static tabs from the head of tabInfoList, which this method
     * empties as it goes.
     */
    public static void parseTabInfo(List<TabInfo> tabInfoList, List<TabInfo> outList, String meta,String savePath) {
        try {
            if(StringUtils.isEmpty(meta)){ //不需要位移,直接排序返回
                outList.addAll(tabInfoList);
                return;
            }
            JSONArray array = new JSONArray(meta);
            JSONArray js = null;
            TabInfo.DynamicTabInfo info = null;
            List<TabInfo.DynamicTabInfo> list = new ArrayList<TabInfo.DynamicTabInfo>();
            boolean launched;
            int flag, pos = 0;
            for (int i = 0; i < array.length(); ++i) {
                js = array.optJSONArray(i);

                info = MainPageTabProtocol.parseOneTabInfo(js);
                if (info == null) { // parse failed
                    continue;
                }

                launched = LaunchManager.getInstance().isLaunchFlag(
                        info.getLaunchBaseInfo().getFlag());
                // Only recognised tabs are collected into list (later bound as metadata) and
                // placed into outList.
                if (launched) {
                    flag = info.getLaunchBaseInfo().getFlag();
                    list.add(info);
                    // Counts web tabs of flag 65552 that have showFlag bit 2 set. loadPage treats
                    // that bit as needing the h5 plugin, and onAllDynamicWebDestroy resets this
                    // counter to 0.
                    if (flag == 65552 && info.getLaunchBaseInfo() instanceof LaunchWebInfo
                            && (((LaunchWebInfo)info.getLaunchBaseInfo()).getShowFlag() & 2) == 2) {
                        ++MarketBaseActivity.mH5Cnt;
                    }
                    // +1 adjust original pos
                    int insertCount = info.getPos() - pos;
                    // Moves static tabs until the tab sits at index getPos()-1. Example: static
                    // [A,B,C] with a dynamic D at pos 3 gives insertCount 3, so A and B are moved
                    // (pos becomes 2). D gets pos 2 and out is [A,B,D], and the leftover C is
                    // appended later. If the static list runs out first, the tab just goes at the
                    // current end.
                    while (insertCount > 1 && tabInfoList.size() > 0) {
                        outList.add(tabInfoList.get(0));
                        tabInfoList.remove(0);
                        ++pos;
                        --insertCount;
                    }
                    // The stored pos is rewritten to the real 0-based index. createLoadedView and
                    // getCurrentWebPage build their map keys from this value, so both agree.
                    info.setPos(pos);
                    ++pos;
                    outList.add(info);
                }
            }
            // When stored main-page metadata exists, the collected tabs and savePath go to
            // JSONProtocol under MAIN_PAGE_TAB and the metadata is merged in. Any failure here is
            // swallowed, so the order already built in outList stands.
            String metaDatas = DataPrefBranch.getInstance(MarketApplication.getApplication().getApplicationContext()).getMainPageTabMetadata();
            if(!StringUtils.isEmpty(metaDatas)){ //如果有metaData数据, 则进行覆盖
                try {
                    JSONObject metaDataJson = new JSONObject(metaDatas);
                    JSONProtocol.bindStaticDataByPath("MAIN_PAGE_TAB",list,savePath);
                    JSONProtocol.mergeMetadata("MAIN_PAGE_TAB", metaDataJson);
                }
                catch (Exception e){

                }
            }


            // Static tabs not needed to fill gaps before dynamic ones follow after them, in their
            // original order.
            if (tabInfoList.size() > 0) {
                outList.addAll(tabInfoList);
            }
        } catch (Exception e) {
            // Static tabs already moved were removed from tabInfoList, so appending what remains
            // does not add them twice.
            outList.addAll(tabInfoList);
            LogUtils.e(e);
        }
    }

    /**
     * Loads data for a tab before its view is built and reports success. Protocols write their
     * results into param through setOutput, and createLoadedView later reads them from there.
     */
    public boolean loadPage(MarketBaseActivity activity, int flag,
            Object... param) {
        switch (flag) {
        case 65552:
            // 需要h5插件但插件还没有加载时，需要等待
            if(param!=null&&param.length>0&&param[0] instanceof LaunchWebInfo){
                LaunchWebInfo info=(LaunchWebInfo)param[0];
                if((info.getShowFlag()&2)==2){
                    // 15 * (1000 / 100) = 150 polls of 100 ms each. Because the do-while
                    // decrements before testing, it makes exactly 150 checks, about 15 seconds. An
                    // interrupted sleep is only logged, and polling continues.
                    int max = 15 * (1000 / 100);  // 最大等待时间
                    do {
                        if (MarketPluginManager.getInstance(mContext).isLoaded("com.priravan.plugin.h5web")) {
                            return true;
                        } else {                            
                            try {
                                Thread.sleep(100);
                                LogUtils.e(" h5 plugin unload, waitting!");
                            } catch (InterruptedException e) {
                                LogUtils.e(e);
                            }
                        }
                    } while (--max != 0);
                    // The bit is known to be set here, so XOR clears it. The tab then loads
                    // without the plugin, and true is still returned.
                    info.setShowFlag(info.getShowFlag()^2);//超过15秒，h5插件依然没有加载完毕 
                    LogUtils.e("h5 plugin unload after 15 seconds ,switch to local web container!");
                }
            }
            return true;
        // Action tabs fetch nothing up front. Their page loads itself in createLoadedView.
        case 1507328:
            return true;
        case 4718592:
            NewServerListProtocol newServerProtocol = new NewServerListProtocol(
                    activity);
            newServerProtocol.setPath(PathAnalysis.getPath());
            // On success the request fills param with the app list and banner list that
            // createLoadedView reads. Any code that JSONProtocol.isServerError rejects gives
            // false; every other code, including non-200 ones, gives true.
            int code = newServerProtocol.setInput(
                    1, 0, 20).setOutput(param)
                    .request();
            return (JSONProtocol.isServerError(code)) ? false : true;
            case 55640064:
                SubscribeActionAppListProtocol mProtocol = new SubscribeActionAppListProtocol(activity);
                mProtocol.setPath(PathAnalysis.getPath());
                mProtocol.setInput(0, 20);
                // An optional cache listener in param[1] is registered so it can refresh the list
                // when cached data is updated.
                if (param.length > 1)
                    mProtocol.setOnCacheRefreshListener((SubScribeAppActionCacheListener) param[1]);
               int act_code = mProtocol.setOutput(param).request();
               if(act_code == 200){
                   return true;
               }else{
                   return (JSONProtocol.isServerError(act_code)) ? false : true;
               }
                   
        case 1703936:
            GameFastAscendProtocal gameFastAscendProtocal = new GameFastAscendProtocal(
                    mContext);
            gameFastAscendProtocal.setPath(PathAnalysis.getPath());
            // param[1], if present, must be a ProminentCacheListener; the cast fails otherwise.
            if ( param.length > 1 ){
                gameFastAscendProtocal
                        .setOnCacheRefreshListener((ProminentCacheListener) param[1]);
            }
            gameFastAscendProtocal.setInput(0, 10).
            setOutput(param);
            int sc = gameFastAscendProtocal.request();
            if ( 200 == sc ) {
                return true;
            } else if ( JSONProtocol.isServerError(sc) ) {
                return false;
            } else {
                return true;
            }        
        case 55705600:
            // Each call replaces any earlier packet view. Whether the tab counts as loaded is
            // decided by its loadData(false).
            mPacketView = new PacketAssistPageView(activity);
            return mPacketView.loadData(false);
        default:
            break;
        }
        return false;
    }

    /**
     * Builds the view for a tab whose data loadPage prepared, choosing the layout by flag, and
     * returns null for any other flag. The meaning of each param slot depends on the flag, and
     * some cases write an adapter back into param for the caller.
     */
    public View createLoadedView(final MarketBaseActivity activity,
            PageGroup mPageGroup, final int flag, Object... param) {
        switch (flag) {
        case 65552:
        case 1507328: {

            // Web and action tabs: param[0] is the tab info, and param[1] and param[2] are read
            // without a length check, so param needs at least three elements (they may be null).
            final TabInfo.DynamicTabInfo info = (TabInfo.DynamicTabInfo) param[0];
            final CustomWebViewPage custWebViewPage = new CustomWebViewPage(
                    activity, mPageGroup, info) {

                @Override
                public String getUrl() {
                    // The URL is rebuilt from the launch info on each call, so it carries the
                    // session id current at that moment.
                    return checkUrl(info.getLaunchBaseInfo());
                }

                // For web tabs of type 1, the POST body is "UserInfo=" followed by a JSON object
                // with version, channel, type 2, sid, uid, device and path, then CRLF. A failing
                // put is swallowed, so a partly filled object is still sent. The bytes use the
                // platform default charset.
                @Override
                public byte[] getPostData() {
                    // h5网页且类型为1时，带上用户信息作为post参数
                    if (flag ==
                            65552
                            && info.getLaunchBaseInfo() instanceof LaunchWebInfo
                            && ((LaunchWebInfo)info.getLaunchBaseInfo()).getType()==1) {
                        StringBuilder sb = new StringBuilder();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("version",MarketApplication.getVersionCode());
                            object.put("channel", MarketApplication.getChannelCode());
                            object.put("type", 2);
                            DataPref dataPref=DataPref.getInstance(activity);
                            object.put("sid",dataPref.getSID());
                            object.put("uid",dataPref.getUID());
                            object.put("device",TMSJSONProtocol.getDeviceJson(activity));
                            object.put("path",PathAnalysis.getPath());                           
                        } catch (Exception e) { 
                        }
                        sb.append("UserInfo=").append(object.toString()).append("\r\n");
                        return sb.toString().getBytes();
                    } 
                    return super.getPostData();
                }

                @Override
                @BySDKLibInvoke
                public void onLoadComplete(String errorUrl) {
                    // Hands the result to onLoadCompleted, which reports it for the tab's flag.
                    onLoadCompleted(info.getLaunchBaseInfo(), this);
                }

                @Override
                public boolean onActivityResult(int requestCode,
                        int resultCode, Intent data) {
                    // Only request code 4113 is handled here. A missing close state is treated as
                    // login cancelled. The state becomes a short hint text for the page and the
                    // toast.
                    if (4113 == requestCode) {
                        if (data != null) {
                            //获取登录状态
                            int loginComleteState = data.getIntExtra(
                                    "WINDOW_CLOSE_STATE",
                                    AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_CANCEL
                                            .getCode());
                            String sessionId = data
                                    .getStringExtra("SESSION_ID");

                            AccountTransactionsActivity.CloseCode state = AccountTransactionsActivity.CloseCode
                                    .fromCode(loginComleteState);
                            String hint = "";
                            switch (state) {

                            case CLOSE_LOGIN_CANCEL:
                                hint = "取消登录";
                                break;
                            case CLOSE_LOGIN_FAILD:
                                hint = "登录失败";
                                break;
                            case CLOSE_LOGIN_SUCESS:
                                hint = "登录成功";
                                break;
                            case CLOSE_LOGIN_PRESS_BACK:
                                hint = "返回键退出";
                                break;
                            case CLOSE_LOGOUT_CANCEL:
                                hint = "取消注销";
                                break;
                            case CLOSE_LOGOUT_SUCESS:
                                hint = "注销成功";
                                break;
                            case CLOSE_REGISTER_SUCESS:
                                hint = "注册成功";
                                break;
                            default:
                                break;
                            }

                            // Type 1 web pages get loginComplete with the stored sid and pid as
                            // JSON. All other pages get onLoginComplete with the returned session
                            // id and the hint.
                            if(info.getLaunchBaseInfo() instanceof LaunchWebInfo
                                    && ((LaunchWebInfo)info.getLaunchBaseInfo()).getType()==1){
                                DataPref dataPref=DataPref.getInstance(activity);
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("sid", dataPref.getSID());
                                    object.put("pid", dataPref.getPID());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }                                
                                invokeJSMethod("loginComplete", object.toString());
                            }else{
                                invokeJSMethod("onLoginComplete", sessionId,
                                        hint);
                            }
                            // Only login failure and success show a toast; every other state is
                            // just passed to the page.
                            if (state == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_FAILD
                                    || state == AccountTransactionsActivity.CloseCode.CLOSE_LOGIN_SUCESS) {
                                activity.showToastSafe(hint, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    // The result is always passed on to the base class, whether or not it was
                    // handled above.
                    return super.onActivityResult(requestCode, resultCode,
                            data);
                }
            };
            View resultView = custWebViewPage.getLoadedView();
            custWebViewPage.registerObserver();
            custWebViewPage.loadData();
            // When the page sits inside a StickyNavLayout, that layout takes part in touch
            // interception, and the WebView gets the content-view id from resources.
            if (param[1] instanceof StickyNavLayout) {
                custWebViewPage.setTouchInterceptionViewGroup((StickyNavLayout) param[1]);
                custWebViewPage.getWebView().setId(R.id.id_stickynavlayout_contentview);
            }
            // Scroll fling and idle events go to the banner layout only when param[2] is an
            // AbsoluteBannerLayout.
            if (param[2] instanceof AbsoluteBannerLayout) {
                custWebViewPage.setScrollFlingAndIdleListener(
                        (IScrollFlingAndIdleListener) param[2]);
            }

            // The key uses the pos that parseTabInfo rewrote, so getCurrentWebPage finds this page
            // for the selected tab.
            mWebPageList.put(mPageGroup.getRootUiNode() + "-" + info.getPos(),
                    custWebViewPage);
            mLastPage = custWebViewPage;
            return resultView;
        }
        // param[0] is the app list and param[1] the banner list from loadPage. Pages in the
        // HomeGroup get an ObservableListView, and all others a plain MarketListView.
        case 4718592: {
            MarketListView resultView;
            if (mPageGroup instanceof HomeGroup) {
                resultView = new ObservableListView(activity);
            } else {
                resultView = new MarketListView(activity);
            }
            // param[0] 应用列表 param[1] 头部banner列表
            List appList = (List) param[0];
            // The banner list is iterated without a null check, so loadPage must have supplied
            // one, even an empty one.
            List<BannerInfo> bannerList = (List<BannerInfo>) param[1];
            NewServerAdapter adapter = new NewServerAdapter(activity, appList,
                    resultView, 1, mPageGroup);
            adapter.startObserveAppState();
            adapter.setToEndEnabled(true);
            
            adapter.setBannerData(bannerList);
            // Only the first banner with position -1 becomes a list header. When none has that
            // position, no header is added.
            BannerInfo headBannerInfo = null;
            for (int i=0;i<bannerList.size();++i) {
                if (bannerList.get(i).getPosition() ==
                        -1) {
                    headBannerInfo = bannerList.get(i);
                    break;
                }
            }
            if (headBannerInfo != null) {
                List<BannerInfo> headBannerInfoList = new ArrayList<BannerInfo>();
                headBannerInfoList.add(headBannerInfo);
                SectionBannerHolder sectionBannerHolder = new SectionBannerHolder(
                        activity, resultView, mPageGroup, headBannerInfoList,
                        adapter) {
                    // Banner indexes 0 to 4 map to fixed UI node ids, and any other index maps to
                    // 0.
                    @Override
                    protected int getSingleBannerNode(int idex) {
                        switch (idex) {
                        case 0:
                            return 50397191;
                        case 1:
                            return 50397192;
                        case 2:
                            return 50397193;
                        case 3:
                            return 50397194;
                        case 4:
                            return 50397195;
                        default:
                            return 0;
                        }
                    }

                    @Override
                    protected int getMultipleLableNode() {
                        return 50397196;
                    }

                    @Override
                    public long getBannerFourIconClickNode() {
                        return 50397196L;
                    }
                };

                // add header to the app list
                resultView.addHeaderView(sectionBannerHolder.getRootView(),
                        null, true);
                // The adapter keeps the header holder alongside the header view added to the list.
                adapter.setListHeader(sectionBannerHolder);
            }
            resultView.setAdapter(adapter);
            // Kept so onRelease or onAllDynamicWebDestroy can stop its app-state observation.
            mNewServerAptList.add(adapter);

            // The adapter is written back into param[2] for the caller.
            param[2] = adapter;
            return resultView;
        }
        case 1703936: {
            MarketListView listView = null;
            if (mPageGroup instanceof HomeGroup) {
                listView = new ObservableListView(activity);
            } else {
                listView = new MarketListView(activity);
            }
            // Here param[1] holds the app list. The adapter goes back into param[0], so the caller
            // can reach it, for example to hand it to a ProminentCacheListener.
            GameFastAscendAdapter aptAdapter = new GameFastAscendAdapter(
                    activity, (List) param[1], listView,
                    PathAnalysis.getPath(), mPageGroup);
            listView.setAdapter(aptAdapter);
            aptAdapter.startObserveAppState();
            mGameFastAptList.add(aptAdapter);
            aptAdapter.setToEndEnabled(true);
            param[0] = aptAdapter;
            return listView;
        }
        // Relies on the mPacketView that loadPage created for this flag. The div id uses the same
        // "rootUiNode-pos" format as the web page keys.
        case 55705600:
            TabInfo.DynamicTabInfo packetAssistInfo = (TabInfo.DynamicTabInfo) param[0];
            String divId = mPageGroup.getRootUiNode()+ "-" + packetAssistInfo.getPos();
            View packageAssistView = mPacketView.createLoadedView(activity,
                    mPageGroup, divId);
            // Records this page so resume and destroy calls reach it.
            mCurrentAssistPage = mPacketView;
            return packageAssistView;
            case 55640064:

                MarketListView page;
                if (mPageGroup instanceof HomeGroup) {
                    page = new ObservableListView(activity);
                } else {
                    page = new MarketListView(activity);
                }
                // param[1] holds the subscribed app list, and the adapter is written back into
                // param[0].
                Object[] obj = param;
                SubscribeActionAppActivity.SubscribeActionAppListAdapter subsAdapter = new SubscribeActionAppActivity.SubscribeActionAppListAdapter(
                        activity, (List) obj[1], page);
                subsAdapter.setToEndEnabled(true);
                page.setAdapter(subsAdapter);
                subsAdapter.startObserveAppState();
                param[0] = subsAdapter;
                
                return page;
        // Flags with no case here produce no view.
        default:
            break;
        }
        return null;
    }

    /**
     * Resumes the assist holder only while the selected tab is the assist tab (flag 55705600) and
     * an assist page exists.
     */
    public void onAssistPageResume(PageGroup group) {
        // 判断当前选中的tab
        TabInfo.DynamicTabInfo tabInfo = group.getCurrentSelectedDynamicTab();
        if (tabInfo != null
                && tabInfo.getLaunchBaseInfo().getFlag() == 55705600) {
            if (mCurrentAssistPage != null)
                mCurrentAssistPage.getAssistHolder().onResume();
        }
    }

    /**
     * Tears down every page this manager built. Assist and web pages go first, then mLastPage is
     * cleared and the adapter observers are stopped.
     */
    public void onRelease() {
        onAssistPageDestroy();
        onAllDynamicWebDestroy();
        mLastPage = null;
        NewServerAdapter mAdapter = null;
        for (int i=0;i<mNewServerAptList.size();++i) {
            mAdapter = mNewServerAptList.get(i);
            mAdapter.stopObserveAppState();
        }
        mNewServerAptList.clear();
        
        // Game list adapters are stopped only here, because onAllDynamicWebDestroy does not touch
        // them.
        GameFastAscendAdapter gameFastAscendAdapter = null;
        for (int i=0;i<mGameFastAptList.size();++i) {
            gameFastAscendAdapter = mGameFastAptList.get(i);
            gameFastAscendAdapter.stopObserveAppState();
        }
        mGameFastAptList.clear();
    }

    /**
     * Does nothing when no assist page was built. Otherwise both references are cleared, so
     * another assist view needs a fresh loadPage.
     */
    private void onAssistPageDestroy() {
        if (mCurrentAssistPage != null) {
            mCurrentAssistPage.onDestory();
            mCurrentAssistPage = null;
            mPacketView = null;
        }
    }

    /**
     * 当前WEB页可后退时执行后退
     */
    public boolean onWebPageBackPressed(PageGroup group) {
        // Consumes the back press only when the selected tab's web page loaded with error code 0
        // and its WebView has history. Otherwise it returns false so the caller handles back.
        CustomWebViewPage webPage = getCurrentWebPage(group);
        if (webPage != null && webPage.getErrorCode() == 0) {
            WebView webView = webPage.getWebView();
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a null group, when no tab is selected, or when the selected tab's flag is
     * neither 1507328 nor 65552. Otherwise it looks up the page under the same key
     * createLoadedView used.
     */
    public CustomWebViewPage getCurrentWebPage(PageGroup group) {
        if (group == null) {
            return null;
        }
        // 判断当前选中的tab
        TabInfo.DynamicTabInfo tabInfo = group.getCurrentSelectedDynamicTab();
        if (tabInfo == null) {
            return null;
        } else if (tabInfo.getLaunchBaseInfo().getFlag() != 1507328
                && tabInfo.getLaunchBaseInfo().getFlag() != 65552) {
            return null;
        }
        // 如果mWebPageList!=null的情况下
        if (null != mWebPageList && mWebPageList.size() > 0) {
            CustomWebViewPage webPage = mWebPageList.get(group.getRootUiNode()
                    + "-" + tabInfo.getPos());
            return webPage;
        }
        return null;
    }

    /**
     * 动态活动的WEB在主界面退出时要清空
     */
    private void onAllDynamicWebDestroy() {
        // Resets the counter that parseTabInfo increments for tabs that need the plugin.
        MarketBaseActivity.mH5Cnt = 0;
        if (null != mWebPageList && mWebPageList.size() > 0) {
            // Each page is unregistered before it is destroyed, undoing the registerObserver call
            // made in createLoadedView.
            for (CustomWebViewPage webPage : mWebPageList.values()) {
                webPage.unRegisterObserver();
                webPage.destroy();
            }
            mWebPageList.clear();
        }
        if (null != mNewServerAptList && mNewServerAptList.size() > 0) {
            for (NewServerAdapter aptListAdapter : mNewServerAptList) {
                aptListAdapter.stopObserveAppState();
            }
            mNewServerAptList.clear();
        }
        // 异步执行
        LocalControlTaskExecutor.execute(new Runnable() {
            
            // Runs on LocalControlTaskExecutor, so the file copy does not run in this method's
            // caller.
            @Override
            public void run() {
                // 将静默下载的插件拷贝到插件目录
                DownloadInfo info = SilentDownloadManager.getInstance(
                        mContext).getDownloadInfo(
                        -9223372032559808510L);
                // When the silent download with this fixed id exists, its APK is copied into the
                // plugin directory under its package name and the download record is deleted. When
                // it is absent, nothing happens.
                if (info != null) {
                    MarketPluginManager.getInstance(mContext).copyPluginDir(
                            info.getApkPath(), info.getPackageName());
                    SilentDownloadManager.getInstance(mContext)
                            .deleteDownload(
                                    -9223372032559808510L);
                }
            }
        });
    }

    /**
     * Acts only when MainActivity exists and its current group is a PageGroup with a web tab
     * selected. The type argument is not used.
     */
    public void reloadWebViewOnSessionChange(int type) {
        if (MainActivity.getInstance() == null || MainActivity.getInstance().getCurrentGroup() == null) {
            return;
        }
        if ( MainActivity.getInstance().getCurrentGroup() instanceof PageGroup ) {
            PageGroup group = (PageGroup) MainActivity.getInstance().getCurrentGroup();
            CustomWebViewPage webViewPage = getCurrentWebPage(group);
            String user = DataPref.getInstance(mContext).getSID();
            if (webViewPage != null) {
                String webSession = webViewPage.getSid();
                // Reloads when the page's sid and the stored SID differ. Empty on one side and
                // non-empty on the other counts as different, but both empty does not. Example:
                // page sid "a" and stored null reloads, while both empty does not.
                if ((!StringUtils.isEmpty(webSession) && !webSession.equals(user))
                        || (!StringUtils.isEmpty(user) && !user.equals(webSession)))
                    webViewPage.onReloadUrl();
            }
        }
    }

    /**
     * Sends the share result to the most recently created web page, which may not be the tab now
     * shown. Nothing happens once mLastPage is cleared.
     */
    public void loadJsShareResult(int shareResult, int shareCode) {
        if (mLastPage != null)
            mLastPage.loadJsShareResult(shareResult, shareCode);
    }

    public void clearLastPage() {
        mLastPage = null;
    }

    /**
     * Builds the URL for web (65552) and action (1507328) tabs. Example: "page?x=1" becomes
     * "page?x=1&sid=S&ainfo=null&from=5", and a URL without '?' starts its parameters with '?'.
     * Action URLs also carry aid and use from=7.
     */
    public String checkUrl(LaunchBaseInfo luanchParams) {

        // Null launch info gives null, while an empty stored URL gives "".
        if (luanchParams == null) {
            LogUtils.e("Dynamic web ->> luanchParams is null!!");
            return null;
        }

        
        StringBuilder sb = new StringBuilder();
        String showText=null;
        // Any other flag leaves the builder empty, so "" is returned after logging.
        switch (luanchParams.getFlag()) {
        case 65552:
            LaunchWebInfo info = (LaunchWebInfo) luanchParams;
            String url = info.getUrl();
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            sb.append(url);
            sb.append(url.indexOf("?") == -1 ? "?" : "&");
            sb.append("sid=").append(
                    DataPref.getInstance(mContext).getSessionId());
            sb.append("&ainfo=").append("null");
            sb.append("&from=").append(
                    5);
            break;
        case 1507328:
            LaunchActionInfo info1 = (LaunchActionInfo) luanchParams;
            String activityUrl = info1.getActivityUrl();
            if (TextUtils.isEmpty(activityUrl)) {
                return "";
            }
            sb.append(activityUrl);
            sb.append(activityUrl.indexOf("?") == -1 ? "?" : "&");
            sb.append("sid=").append(
                    DataPref.getInstance(mContext).getSessionId());
            sb.append("&aid=").append(info1.getId());
            sb.append("&ainfo=").append("null");
            sb.append("&from=").append(
                    7);
            
            break;
        }
        showText=sb.toString();
        
        // 日志中隐藏会话id
        LogUtils.e("Dynamic url ->> " + showText.replaceAll("sid=[^&]*", "sid=***"));
        // The log line replaces every sid value with "***", while the returned string keeps the
        // real session id.
        return showText;
    }
    
    /**
     * Reports a finished page load to the server according to the tab's flag. Null info or any
     * other flag sends nothing.
     */
    public void onLoadCompleted(LaunchBaseInfo info, CustomWebViewPage webPage) {

        if (info == null) {
            return;
        }

        // Action tabs report their id, action URL, the page's error code and 7.
        if ((info.getFlag() == 1507328)) {
            LaunchActionInfo activityInfo = (LaunchActionInfo) info;
            ActionLoadCompleteProtocol protocol = new ActionLoadCompleteProtocol(
                    mContext);
            protocol.setPath(PathAnalysis.getPath());
            int code = protocol.setInput(activityInfo.getId(),
                    activityInfo.getActivityUrl(), webPage.getErrorCode(),
                    7).request();
            LogUtils.e("Dynamic web ->> onLoadComplete request code=" + code);
        } else if (info.getFlag() == 65552) {
            PostWebLoadCompleteProtocol protocol = new PostWebLoadCompleteProtocol(mContext);
            protocol.setPath(PathAnalysis.getPath());
            int code = 0;
            // Web pages running in the h5 plugin with web info also send that info's id and 1. All
            // other web pages send only URL and error code.
            if (webPage.isH5Plugin() && webPage.getWebInfo() != null) {
                code = protocol.setInput(webPage.getUrl(),
                        webPage.getErrorCode(), webPage.getWebInfo().getId(), 1).request();
                LogUtils.e("Dynamic web ->> onLoadComplete request code=" + code + "  ->> isH5=true");
            } else {
                code = protocol.setInput(webPage.getUrl(), webPage.getErrorCode()).request();
                LogUtils.e("Dynamic web ->> onLoadComplete request code=" + code);
            }
        }
    }

    /**
     * 不同动态tab跳转不同节点
     */
    public int getUiNode(TabInfo.DynamicTabInfo info) {
        // Maps a tab's launch flag to the UI node it opens. Null info or an unknown flag gives 0.
        if (info == null) {
            return 0;
        }
        switch (info.getLaunchBaseInfo().getFlag()) {
        case 65552:
            return 327680;
        case 55705600:
            return 55705600;
        case 4718592:
            return 50331648;
        case 1507328:
            return 1507328;
        case 1703936:
            return 32505856;
        case 55640064:
                return 55640064;
            
        default:
            break;
        }
        return 0;
    }

    /**
     * Cache listener for the subscribe list. On code 200 it replaces the adapter's data with
     * out[0]. Nothing is refreshed until setSsbAdapter supplies an adapter, or when activity was
     * null.
     */
    public static class SubScribeAppActionCacheListener implements
            JSONProtocol.OnCacheRefreshListener {
        MarketBaseActivity activity;
        SubscribeActionAppActivity.SubscribeActionAppListAdapter adapter;

        public SubScribeAppActionCacheListener(MarketBaseActivity a) {
            activity = a;
        }
        public void setSsbAdapter(SubscribeActionAppActivity.SubscribeActionAppListAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onCacheRefreshed(int act_code, Object... out) {
            if (out == null || activity == null) {
                return;
            }
            switch (act_code) {
            case 200:
                List list = (List) out[0];
                if (adapter != null)
                    adapter.setData(list);
                break;
            default:
                break;
            }
            
                    }
        @Override
        public void onCacheExpired() {
            
        }
                 }
    

    /**
     * Cache listener for the game list. The result code is ignored, and data is pushed only when
     * out has exactly one element and an adapter was set through setGameFastAscendAdapter.
     */
    public static class ProminentCacheListener implements JSONProtocol.OnCacheRefreshListener {
        MarketBaseActivity activity;

        GameFastAscendAdapter adapter;

        public ProminentCacheListener(MarketBaseActivity a) {
            activity = a;
        }

        public void setGameFastAscendAdapter(GameFastAscendAdapter a) {
            adapter = a;
        }

        @Override
        public void onCacheRefreshed(int code, Object... out) {
            if (out == null) {
                return;
            }
            if (adapter != null && out.length<2&&out.length>=1)
                adapter.setData((List) out[0]);
        }

        @Override
        public void onCacheExpired() {

        }
        
    }
}
