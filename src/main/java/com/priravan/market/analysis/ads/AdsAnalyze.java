/*
 * Reports ad impression, click and download events for info objects that have ad analysis enabled.
 * Each public entry point drops null or untracked objects, writes a log line describing the
 * object, then queues a task on AdsAnalyzeTaskExecutor. That task takes the send-back string
 * matching the event and packs it into a JSONArray with an image-displayed flag, the server time
 * from JSONProtocol and, for downloads, the task sign. The class is a lazily created, process-wide
 * singleton.
 */
package com.priravan.market.analysis.ads;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AdsAnalyzeTaskExecutor;
import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BackADInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.CooperateBaseInfo;
import com.priravan.market.model.CooperateChannelGroupInfo;
import com.priravan.market.model.CustomPushInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ExcellentSelectInfo;
import com.priravan.market.model.GameBriefInfo;
import com.priravan.market.model.NewsItemInfo;
import com.priravan.market.model.PopAdsInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.model.PushInfo;
import com.priravan.market.model.RelatedKeywordInfo;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.model.SearchResultNewsInfo;
import com.priravan.market.model.SplashInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.model.TextLinkTipInfo;
import com.priravan.market.net.protocol.JSONProtocol;

import org.json.JSONArray;

public class AdsAnalyze {

    /**
     * Event codes that the public methods pass to checkAndPost to choose which send-back string is
     * packed; only the downloaded code also carries a task sign.
     */
    public static final int ADS_ANA_TYPE_DISPLAYED = 1;
    public static final int ADS_ANA_TYPE_CLICKED   = 2;
    public static final int ADS_ANA_TYPE_DOWNLOADED   = 3;

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from
     * creating separate instances.
     */
    private static AdsAnalyze sInstance = null;
    private MarketPluginManager adsMgr;

    /**
     * Runs once, from getInstance, and needs MarketApplication.getApplication() to be available at
     * that moment.
     */
    private AdsAnalyze() {
        adsMgr = MarketPluginManager.getInstance(MarketApplication.getApplication()
                .getApplicationContext());
    }

    public static synchronized AdsAnalyze getInstance() {
        if (sInstance == null) {
            sInstance = new AdsAnalyze();
        }
        return sInstance;
    }

    /**
     * Null objects and objects whose isAdsAnalysis is false are ignored, so nothing is logged or
     * queued for them. The send-back logged here is read now, and the queued task reads it again
     * when it runs.
     */
    public void displayed(BaseInfo info) {
        if (info == null || info.isAdsAnalysis() == false) {
            return;
        }
        log(info, "displayed", info.getDisplayedSendBack());
        checkAndPost(info, ADS_ANA_TYPE_DISPLAYED);
    }

    /**
     * Same flow as displayed, but with the clicked send-back and event code.
     */
    public void clicked(BaseInfo info) {
        if (info == null || info.isAdsAnalysis() == false) {
            return;
        }
        log(info, "clicked", info.getClickedSendBack());
        checkAndPost(info, ADS_ANA_TYPE_CLICKED);
    }

    /**
     * Takes DownloadInfo rather than BaseInfo because the queued task casts to DownloadInfo to
     * read the task sign.
     */
    public void downloaded(DownloadInfo info) {
        if (info == null || info.isAdsAnalysis() == false) {
            return;
        }
        log(info, "downloaded", info.getDownloadedSendBack());
        checkAndPost(info, ADS_ANA_TYPE_DOWNLOADED);
    }

    /**
     * The work moves onto AdsAnalyzeTaskExecutor, so the caller returns at once; the getters on
     * info are called only when the runnable executes, so changes made to info in between are what
     * gets packed.
     */
    private void checkAndPost(final BaseInfo info, final int type) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONArray array;
                switch (type) {
                    case ADS_ANA_TYPE_DISPLAYED:
                        array = getAdsArray(info.getDisplayedSendBack(), info.isImgDisplayed());
                        break;
                    case ADS_ANA_TYPE_CLICKED:
                        array = getAdsArray(info.getClickedSendBack(), info.isImgDisplayed());
                        break;
                    case ADS_ANA_TYPE_DOWNLOADED:
                        // The cast relies on this event code coming only from downloaded(), which
                        // accepts DownloadInfo; any other BaseInfo with this code would throw
                        // ClassCastException.
                        array = getAdsArray(info.getDownloadedSendBack(), info.isImgDisplayed(),
                                ((DownloadInfo) info).getTaskSign());
                        break;
                }
            }
        };
        AdsAnalyzeTaskExecutor.execute(runnable);

    }

    /**
     * Builds a readable label from the object's runtime type. The instanceof chain is tried top to
     * bottom and the first match wins, so an object matching several branches is logged by the
     * earliest one, and a subtype must come before its supertype to get its own line.
     */
    private void log(BaseInfo info, String triggerMethods, String sendBack) {
        if (info instanceof AppInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] appName: " + ((BaseAppInfo) info)
                    .getAppName() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: "
                    + sendBack);
        } else if (info instanceof BannerInfo) {
            // The numeric banner type becomes a label through getBannerName; for example, type 9
            // logs the same label as type 8.
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] bannerName: " + getBannerName(((BannerInfo)info).getType()) + ", Position=" + ((BannerInfo) info).getLocation()
                    + ", imageDisplayed: " + info
                    .isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof ActionInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] ActionName: " + ((ActionInfo) info)
                    .getActionName() + ", imageDisplayed: " + info.isImgDisplayed()
                    + ", sendback: " + sendBack);
        } else if (info instanceof AdsImageInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] AdsImageRecommend: " + ((AdsImageInfo)
                    info).getAdsTitle() + ", imageDisplayed: " + info.isImgDisplayed()
                    + ", sendback: " + sendBack);
        } else if (info instanceof TextLinkTipInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] Textlink content: " +
                    ((TextLinkTipInfo) info)
                            .getTextLinkContent() + ", imageDisplayed: " + info.isImgDisplayed()
                    + ", sendback: " + sendBack);
        } else if (info instanceof CooperateBaseInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] Cooperate title: " +
                    ((CooperateBaseInfo) info)
                            .getTitle() + ", imageDisplayed: " + info.isImgDisplayed()
                    + ", sendback: " + sendBack);
        } else if (info instanceof CooperateChannelGroupInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] CooperateGroup tagName: " +
                    ((CooperateChannelGroupInfo) info)
                            .getTagName() + ", imageDisplayed: " + info.isImgDisplayed()
                    + ", sendback: " + sendBack);
        } else if (info instanceof PopBannerInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 小弹框广告 bannerId: " +
                    ((PopBannerInfo) info)
                            .getBannerId() + ", imageDisplayed: " + info.isImgDisplayed()
                    + ", sendback: " + sendBack);
        } else if (info instanceof PopAdsInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 首页弹框广告 title: " + ((PopAdsInfo) info)
                    .getAdsTitle() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: "
                    + sendBack);
        } else if (info instanceof GameBriefInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] GameBriefInfo name: " +
                    ((GameBriefInfo) info).getGameName()
                    + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof SubjectInfoNew) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 专题列表 name: " + ((SubjectInfoNew)info).getSubName() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof SearchResultNewsInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 搜索资讯banner Qkey: " + ((SearchResultNewsInfo)info).getQueryKey() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof NewsItemInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 搜索资讯item title: " + ((NewsItemInfo)info).getNewsTitle() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);

        } else if (info instanceof SubscribeActionAppInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 预约item name: " + ((SubscribeActionAppInfo) info).getName() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);

        } else if (info instanceof AreaItemInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 资讯 name: " +((AreaItemInfo) info).getAName() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);

        } else if (info instanceof PushInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] Push title: " +
                    ((PushInfo) info)
                            .getTitle() + ", imageDisplayed: " + info.isImgDisplayed()
                    + ", sendback: " + sendBack);
        } else if (info instanceof TabInfo.DynamicTabInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 动态tab name: " + ((TabInfo.DynamicTabInfo) info)
                    .getTabName() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof SearchKeywordsInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] SearchKeywords  : " + ((SearchKeywordsInfo) info)
                    .getKeywords() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof RelatedKeywordInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] RelatedKeywordInfo  : " + ((RelatedKeywordInfo) info).getKeyword() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof SplashInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 启动闪屏 url : " + ((SplashInfo) info)
                    .getLogo_url() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        }  else if (info instanceof BackADInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 退出弹框  text: " + ((BackADInfo) info)
                    .getAdText() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof CustomPushInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 定制推送  text: " + ((CustomPushInfo) info)
                    .getPushText() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof ExcellentSelectInfo) {
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 精选  title: " + ((ExcellentSelectInfo) info)
                    .getTitle() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        } else if (info instanceof DownloadInfo) {
            // Download events also log the task sign, the extra value their array carries.
            DownloadInfo downloadInfo = (DownloadInfo)info;
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] 下载回传  name: " + downloadInfo.getAppName() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack+", task sign " +downloadInfo.getTaskSign());
        } else {
            // Fallback for every other type, relying on the object's toString.
            LogUtils.i("AdsAnalyze [" + triggerMethods + "] other info: " + info.toString() + ", imageDisplayed: " + info.isImgDisplayed() + ", sendback: " + sendBack);
        }
    }

    /**
     * Overload for display and click events; it passes null as the task sign.
     */
    private JSONArray getAdsArray(String sendBack, boolean isImgDisplay) {
        return getAdsArray(sendBack,isImgDisplay,null);
    }

    /**
     * @param sendBack
     * @param isImgDisplay 是否显示过图片
     * @param taskSign 任务的唯一码
     * @return
     */
    private JSONArray getAdsArray(String sendBack, boolean isImgDisplay,String taskSign) {
        // Element order: send-back string, an image flag that inverts the parameter (true gives 0,
        // false gives 1), the current server time from JSONProtocol, then the task sign. Example:
        // a displayed event with a shown image gives [sendBack, 0, serverTime, null].
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(sendBack);
        jsonArray.put(isImgDisplay ? 0 : 1);
        jsonArray.put(JSONProtocol.currentServerTMS());
        jsonArray.put(taskSign);
        return jsonArray;
    }

    /**
     * Maps a banner type code to a label, which log uses for BannerInfo. Codes 8 and 9 share one
     * label through fall-through, and any unlisted code, such as 3, gets the default unknown-type
     * label.
     */
    public String getBannerName(int bannerType) {
        String bannerName;
        switch (bannerType) {
            case 1:
                bannerName = "单排软件";
                break;
            case 2:
                bannerName = "单排活动";
                break;
            case 20:
                bannerName = "图片banner";
                break;
            case 25:
                bannerName = "灵活运营H5游戏";
                break;
            case 21:
                bannerName = "排行banner，预约banner";
                break;
            case 22:
                bannerName = "预约软件";
                break;
            case 23:
                bannerName = "预约单排";
                break;
            case 19:
                bannerName = "文本banner";
                break;
            case 12:
                bannerName = "双列图片";
                break;
            case 8:
            case 9:
                bannerName = "多排banner";
                break;
            case 10:
                bannerName = "快捷入口";
                break;
            default:
                bannerName = "未知类型banner";
                break;
        }

        return bannerName;
    }
}
