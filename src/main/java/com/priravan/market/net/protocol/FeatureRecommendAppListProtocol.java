/*
 * Turns the featured-recommendation response into lists supplied by the caller, using one of two
 * parse paths picked by the mode set at construction. In mode 1, each DATA row becomes either a
 * plain app or a single-image banner. That path skips apps flagged to hide once installed and
 * packages already seen, and numbers the kept items through a running position counter. In mode 0,
 * every row is wrapped as a featured item without filtering, and the separate BANNER string is
 * parsed with the current position. All results go into the input lists, so the return value only
 * passes the result code through.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.SingleColumnsBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐专题列表协议类
 * 包括应用和广告
 */
public class FeatureRecommendAppListProtocol extends AppListProtocol {

    /**
     * Request identifier returned by getKey.
     */
    private static final String KEY = "FEATURE_RECOMMEND_LIST";
    /**
     * Incremented for each app or banner kept by parseFilterBanner and stamped onto banners.
     * Nothing here resets it between parses, so setStartPosition is how numbering restarts. Mode 0
     * passes its current value to parseBannerInfo.
     */
    private int mPosition = 0;
    /**
     * 1 selects the filtering parse and 0 the unfiltered one; any other value makes
     * onParseResponse fill nothing.
     */
    private int mMode = 0;

    /**
     * Bit in the app flags marking an app to hide when it is installed. It is tested by masking,
     * so other bits don't matter: flags 0x0003 & 0x0002 gives 0x0002, which matches.
     */
    private static final int FLAG_NEED_FILTER = 0x0002; // 不显示标识

    /**
     * Defaults to mode 1, the filtering parse.
     */
    public FeatureRecommendAppListProtocol(Context context) {
        this(context, 1);
    }

    /**
     * Sets the position given to the next kept item, for example the count already shown, so that
     * a further page continues the numbering.
     */
    public void setStartPosition(int mTemp){
        mPosition = mTemp;
    }

    /**
     * isFilter is stored unchanged as the mode; see mMode for the accepted values.
     */
    public FeatureRecommendAppListProtocol(Context context, int isFilter) {
        super(context);
        mMode = isFilter;
    }

    /**
     * Adds nothing to the base request.
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject input, Object[] mInput)
            throws JSONException {
        return super.onMakeRequest(input, mInput);
    }

    /**
     * Row type codes read from element 0 of each DATA row.
     */
    private static final int TYPE_APP = 0;
    private static final int TYPE_SINGLE_IMG_APP = 1;

    /**
     * The input array must match the mode: at least 4 elements in mode 1, at least 2 in mode 0.
     * With a shorter or null array, or a null output, no list is touched.
     */
    @Override
    protected int onParseResponse(int resultCode, JSONObject output,
                                  Object[] mInput) throws JSONException {
        if (output == null) {
            return resultCode;
        }
        if (null != mInput) {
            // 1: 过滤模式, 0: 不过滤模式
            if (mMode == 1 && mInput.length >= 4) {
                parseFilterBanner(output, mInput);
            } else if (mMode == 0 && mInput.length >= 2) {
                parseNoFilterBanner(output, mInput);
            }
        }
        return resultCode;
    }

    /**
     * The input holds, in order, the app list, the banner list, an AtomicInteger that receives the
     * raw row count, and a package list used to drop duplicates. The app and banner lists are
     * cleared each call, but the package list is not, so packages kept on earlier pages stay
     * excluded.
     */
    public void parseFilterBanner(JSONObject output, Object[] mInput){
        List<AppInfo> appList = (List<AppInfo>) mInput[0];
        List<SingleColumnsBanner>                  bannerList = (List<SingleColumnsBanner>) mInput[1];
        AtomicInteger remainder = (AtomicInteger) mInput[2];
        List<String> pkgList = (ArrayList<String>) mInput[3];

        appList.clear();
        bannerList.clear();

        // 应用编辑
        JSONArray appArray = output.optJSONArray("DATA");
        if (null == appArray) {
            return;
        }
        // Counts rows before any filtering, including rows later skipped or of unknown type. For
        // example, 20 rows with 3 dropped still report 20.
        remainder.set(appArray.length());

        for (int i = 0; i < appArray.length(); i++) {
            // Each row is [type, payload]. A row that isn't an array is skipped, as is a type
            // other than 0 or 1.
            JSONArray item = appArray.optJSONArray(i);
            if (null == item) {
                continue;
            }
            int aType = item.optInt(0);
            if (aType == TYPE_APP) {
                JSONArray appJson = item.optJSONArray(1);
                AppInfo appInfo = parseOneAppInfoCom(appJson);
                if (null != appInfo) {

                    // 判断不显示标示
                    if (FLAG_NEED_FILTER == (appInfo.getAppFlg() & FLAG_NEED_FILTER)) {
                        AppManager appManager = AppManager.getInstance(mContext);
                        if (appManager.isInstalled(appInfo.getPackageName(),
                                appInfo.getAppVersionCode(), true)) {
                            LogUtils.d("FeatureRecommendProtocol onLoadMore filter appName="
                                    + appInfo.getAppName() + ",[filter]");
                            continue;
                        }
                    }

                    // Drops a package already kept in this or an earlier parse, or already listed
                    // by HomeRecommendAppListProtocol, so each package is shown once across both
                    // feeds.
                    if (pkgList.contains(appInfo.getPackageName())
                            || HomeRecommendAppListProtocol.isContainsPkg(appInfo.getPackageName())) {
                        LogUtils.d("FeatureRecommendProtocol onLoadMore filter appName="
                                + appInfo.getAppName() + ",[repeat]");
                        continue;
                    }

                    appList.add(appInfo);
                    // Recording the package right away makes a later row with the same package in
                    // this response be skipped.
                    pkgList.add(appInfo.getPackageName());

                    // Apps only advance the counter, while banners also store it.
                    mPosition++;
                }
            } else if (aType == TYPE_SINGLE_IMG_APP) {
                JSONArray appJson = item.optJSONArray(1);
                // Banner rows pass through the same hide and duplicate checks, applied to the app
                // inside the banner. A banner that fails to convert, or has no app, is dropped.
                SingleColumnsBanner bannerInfo = HomeExtentADProtocol.convertAppToBanner(mContext, appJson);
                if (null != bannerInfo) {
                    AppInfo appInfo = bannerInfo.getAppInfo();
                    if (null != appInfo) {

                        // 判断不显示标示
                        if (FLAG_NEED_FILTER == (appInfo.getAppFlg() & FLAG_NEED_FILTER)) {
                            AppManager appManager = AppManager.getInstance(mContext);
                            if (appManager.isInstalled(appInfo.getPackageName(),
                                    appInfo.getAppVersionCode(), true)) {
                                LogUtils.d("FeatureRecommendProtocol onLoadMore filter banner appName="
                                        + appInfo.getAppName() + ",[filter]");
                                continue;
                            }
                        }
                        if (pkgList.contains(appInfo.getPackageName())
                                || HomeRecommendAppListProtocol.isContainsPkg(appInfo.getPackageName())) {
                            LogUtils.d("FeatureRecommendProtocol onLoadMore filter banner appName="
                                    + appInfo.getAppName() + ",[repeat]");
                            continue;
                        }

                        bannerList.add(bannerInfo);
                        pkgList.add(appInfo.getPackageName());
                        // The banner gets the counter value before the increment, so apps and
                        // banners share one numbering. Starting at 0, an app then a banner leaves
                        // the banner at 1.
                        bannerInfo.setPosition(mPosition);
                        mPosition++;
                    }
                }
            }

        }

    }

    /**
     * The input holds the featured list and the banner list, and both are cleared. Each DATA row
     * becomes a FeaturedAppInfo that keeps the row type and uses the package name as its id. Type
     * 0 is parsed as an app and any other type as a banner. There is no hide or duplicate
     * filtering, and mPosition is left unchanged.
     */
    public void parseNoFilterBanner(JSONObject output, Object[] mInput) throws JSONException {

        List<FeaturedAppInfo> appList = (List<FeaturedAppInfo>) mInput[0];
        List                            bannerList = (List) mInput[1];

        appList.clear();
        bannerList.clear();

        // 应用编辑
        JSONArray appArray = output.optJSONArray("DATA");
        if (null != appArray) {
            for (int i = 0; i < appArray.length(); i++) {
                JSONArray appJson = appArray.optJSONArray(i);
                if (null == appJson) {
                    continue;
                }

                // Created for every row but added only when its payload parses.
                FeaturedAppInfo featuredAppInfo = new FeaturedAppInfo();
                int aType = appJson.optInt(0);
                featuredAppInfo.setType(aType);
                if ( featuredAppInfo.getType() == TYPE_APP) {
                    JSONArray item = appJson.optJSONArray(1);
                    AppInfo appInfo = parseOneAppInfoCom(item);
                    if (null != appInfo) {
                        featuredAppInfo.setAppInfo(appInfo);
                        featuredAppInfo.setId(appInfo.getPackageName());
                        appList.add(featuredAppInfo);
                    }
                } else {
                    JSONArray item = appJson.optJSONArray(1);
                    SingleColumnsBanner banner = HomeExtentADProtocol.convertAppToBanner( mContext, item);
                    if ( null != banner) {
                        featuredAppInfo.setBannerInfo(banner);
                        featuredAppInfo.setId(banner.getAppInfo().getPackageName());
                        appList.add(featuredAppInfo);
                    }
                }

            }
        }

        // optString gives an empty string when BANNER is absent, which skips banner parsing. The
        // CACHE_EXPIRED_RES flag is forwarded as read.
        String jsonBanner = output.optString("BANNER");
        if (!StringUtils.isEmpty(jsonBanner)) {
            parseBannerInfo(jsonBanner, bannerList, false, null, mContext,
                    output.optBoolean("CACHE_EXPIRED_RES"), mPosition);
        }
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * Turns off the base class cache for this list.
     */
    @Override
    protected boolean isCacheEnabled() {
        return false;
    }
}
