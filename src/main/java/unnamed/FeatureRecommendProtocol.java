package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the feature-recommend response into app and banner lists. Which layout is read depends on
 * mode, and the input array shape depends on that mode.
 */
public class FeatureRecommendProtocol extends BannerListRequest {
    /**
     * Running position shared by apps and banners across load-more calls. It is seeded by setCount
     * and grows by one per accepted item.
     */
    private int count = 0;

    // mode 1: 加载更多时解析应用和banner
    // mode 0: 解析首屏列表
    private int mode = 0;

    public FeatureRecommendProtocol(Context context) {
        this(context, 1);
    }

    /**
     * mode 1 expects input {apps, banners, AtomicInteger total, name list}, and mode 0 expects
     * {AppListItem list, banners}. Any other mode parses nothing.
     */
    public FeatureRecommendProtocol(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        request = super.buildRequestBody(request, input);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {
        if (response == null || input == null) {
            return status;
        }
        // If the input array is too short for its mode, parsing is skipped silently and the status
        // is still returned.
        if (mode == 1 && input.length >= 4)
            parseMoreAppsAndBanners(response, input);
        else if (mode == 0 && input.length >= 2)
            parseInitialList(response, input);
        return status;
    }

    /**
     * Both output lists are cleared first, so a call replaces the previous page rather than
     * appending to it. The name list is not cleared, so it deduplicates across pages.
     */
    public void parseMoreAppsAndBanners(JSONObject response,
                                        Object[] input) {
        List<AppInfo> mAppInfos = (List<AppInfo>) input[0];
        List<SingleColumnsBanner> mBannerList = (List<SingleColumnsBanner>) input[1];
        AtomicInteger mAllCount = (AtomicInteger) input[2];
        List<String> mAppNameList = (ArrayList<String>) input[3];

        mAppInfos.clear();
        mBannerList.clear();
        JSONArray array = response.optJSONArray("DATA");
        if (array != null) {
            JSONArray jsonArray = null;
            // The total counts every raw DATA entry, including ones filtered out below. With 10
            // entries and 3 dropped, the total is still 10.
            mAllCount.set(array.length());
            for (int index = 0; index < array.length(); index++) {
                jsonArray = array.optJSONArray(index);
                if (jsonArray != null) {
                    int pos = jsonArray.optInt(0);
                    if (pos == 0) {
                        // app
                        AppInfo appInfo = BannerListRequest.parseAppInfo(jsonArray.optJSONArray(1));
                        if (appInfo != null) {
                            boolean hasAd = false;
                            // Only bit 2 of getIsFree selects the installed check. For example, a
                            // value of 3 passes because 3 & 2 is 2, while 1 does not.
                            int selected = appInfo.getIsFree() & 2;
                            if (2 == selected) {
                                if (AppManager.getInstance(context).isInstalled(
                                        appInfo.mCommentList(),
                                        appInfo.mDescription(), true)) {
                                    hasAd = true;
                                }
                            }
                            // An item is dropped when it is already installed, already in the name
                            // list, or already reported shown by HomeRecommendBatch.
                            if (!hasAd) {
                                if (!mAppNameList
                                        .contains(appInfo.mCommentList())
                                        && !HomeRecommendBatch
                                        .isShown(appInfo
                                                .mCommentList())) {
                                    mAppInfos.add(appInfo);
                                    mAppNameList.add(appInfo
                                            .mCommentList());
                                    count++;
                                } else {
                                    Logger2.debug("FeatureRecommendProtocol onLoadMore filter appName="
                                            + appInfo.topVideoInfo()
                                            + ",[repeat]");
                                }
                            } else {
                                Logger2.debug("FeatureRecommendProtocol onLoadMore filter appName="
                                        + appInfo.topVideoInfo()
                                        + ",[filter]");
                            }
                        }
                    } else if (pos == 1) {
                        // banner
                        SingleColumnsBanner banner = HomeExtentAdRequest.parseFeaturedBanner(context, jsonArray.optJSONArray(1));
                        if (banner != null) {
                            AppInfo appInfo = banner.getAppInfo();
                            if (appInfo != null) {
                                boolean hasAd = false;
                                int selected = appInfo.getIsFree() & 2;
                                if (2 == selected) {
                                    if (AppManager.getInstance(context).isInstalled(
                                            appInfo.mCommentList(),
                                            appInfo.mDescription(), true)) {
                                        hasAd = true;
                                    }
                                }
                                if (!hasAd) {
                                    if (!mAppNameList
                                            .contains(appInfo.mCommentList())
                                            && !HomeRecommendBatch
                                            .isShown(appInfo
                                                    .mCommentList())) {
                                        mBannerList.add(banner);
                                        mAppNameList.add(appInfo
                                                .mCommentList());
                                        // The banner takes the current count before the increment,
                                        // so it records its slot among the items accepted so far.
                                        banner.setAppId(count);
                                        count++;
                                    } else {
                                        Logger2.debug("FeatureRecommendProtocol onLoadMore filter banner appName="
                                                + appInfo.topVideoInfo()
                                                + ",[repeat]");
                                    }
                                } else {
                                    Logger2.debug("FeatureRecommendProtocol onLoadMore filter banner appName="
                                            + appInfo.topVideoInfo()
                                            + ",[filter]");
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Every DATA entry whose position is not 0 is treated as a banner. Banners parsed from the
     * separate BANNER string go into mBannerList with the current count as an offset.
     */
    public void parseInitialList(JSONObject response, Object[] input) throws JSONException {
        List<AppListItem> mAppInfos = (List<AppListItem>) input[0];
        List<SingleColumnsBanner> mBannerList = (List<SingleColumnsBanner>) input[1];
        mAppInfos.clear();
        mBannerList.clear();
        JSONArray array = response.optJSONArray("DATA");
        if (array != null) {
            JSONArray jsonArray = null;
            AppListItem listItem = null;
            for (int index = 0; index < array.length(); index++) {
                jsonArray = array.optJSONArray(index);
                if (jsonArray != null) {
                    listItem = new AppListItem();
                    listItem.setPosition(jsonArray.optInt(0));
                    if (listItem.getPosition() == 0) {
                        AppInfo appInfo = BannerListRequest.parseAppInfo(jsonArray.optJSONArray(1));
                        if (appInfo != null) {
                            listItem.setAppInfo(appInfo);
                            listItem.setTitle(appInfo.mCommentList());
                            mAppInfos.add(listItem);
                        }
                    } else {
                        SingleColumnsBanner banner = HomeExtentAdRequest.parseFeaturedBanner(context, jsonArray.optJSONArray(1));
                        if (banner != null) {
                            listItem.setBanner(banner);
                            // This assumes parseFeaturedBanner always returns a banner with an
                            // AppInfo. If it is null, this line throws.
                            listItem.setTitle(banner.getAppInfo().mCommentList());
                            mAppInfos.add(listItem);
                        }
                    }
                }
            }
        }
        String bannerData = response.optString("BANNER");
        if (!StringUtils2.isEmpty((CharSequence) bannerData)) {
            parseBannerList(bannerData, mBannerList, false, null, context, response.optBoolean("CACHE_EXPIRED_RES"), count);
        }
    }

    @Override
    protected boolean isCacheable() {
        // Cache is disabled because the results depend on the installed state and on what has
        // already been shown.
        return false;
    }

    @Override
    public String getProtocolKey() {
        return "FEATURE_RECOMMEND_LIST";
    }

}
