/*
 * Requests a paged app list for one category and fits it around the cards and banners that a feed
 * adapter has already placed. onMakeRequest reads params as start index, page size, category and
 * an optional NewFeaturedListAdapter. It stores the adapter in a field that onParseResponse reads
 * later, so both calls must run in that order on the same instance. onParseResponse lets the
 * parent parse the apps and cuts the list when the reply is marked as expired cache. It then
 * parses banners with an offset taken from the adapter's card end and new-banner count, and
 * changePosition moves ordinary banners behind those of types 10 and 11.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.ui.adapter.NewFeaturedListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTopProtocol extends AppListProtocol {

    public static final String KEY = "TOP_LIST_ALL";
    public static final String CATEGORY = "CATEGORY";

    private boolean mHasLabelInfo = false;
    /**
     * Set by onMakeRequest from params[3] and read by onParseResponse; it is null when the caller
     * passes no adapter, and then no offsets are applied.
     */
    private NewFeaturedListAdapter adapter;

    public HotTopProtocol(Context context) {
        super(context);
    }

    @Override
    protected String getCacheFileName(Object... params) {
        // Only the category (params[2]) goes into the name, so every page of one category maps to
        // the same file, e.g. "TOP_LIST_ALL_5" for category 5.
        return getKey() + "_" + params[2];
    }

    public boolean hasBannerLabelInfo() {
        return mHasLabelInfo;
    }

    public void setHasLabelInfo(boolean hasLabelInfo) {
        mHasLabelInfo = hasLabelInfo;
    }


    @Override
    public boolean reqMoreBanner() {
        return true;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected boolean notifyUseCache() {
        return true;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params) throws JSONException {
        request.put("LIST_INDEX_SIZE", params[1]);
        // params[3] must be a NewFeaturedListAdapter or null; any other type throws
        // ClassCastException here.
        adapter = (NewFeaturedListAdapter) params[3];
        if (adapter == null)
            request.put("LIST_INDEX_START", params[0]);
        else {
            LogUtils.e("start:" + params[0] + ",posEnd:" + adapter.getPosCardEnd() + ", filterOldCnt:"
                    + adapter.getFilterOldCnt() + ", newBannerCnt:" + adapter.getNewBanenrCnt());
            // The start moves back by the card-end position (0 when it is -1) and forward by the
            // filtered-old count. For example, start 30, posCardEnd 6 and filterOldCnt 2 give 26,
            // while posCardEnd -1 gives 32. params[0] must be numeric text, or parseInt throws.
            Integer start =
                    Integer.parseInt(params[0].toString())
                            - (adapter.getPosCardEnd() == -1 ? 0 : adapter.getPosCardEnd())
                            + adapter.getFilterOldCnt();
            request.put("LIST_INDEX_START", start);
        }
        request.put(CATEGORY, params[2]);
        return request;
    }

    protected boolean isFilterBanner() {
        return false;
    }

    @Override
    protected int onParseResponse(int resCode, JSONObject response, Object[] out)
            throws JSONException {
        // isFilterBanner returns false here, so these three filter entries are added only by an
        // override, and they must be in place before the parent parses.
        if (isFilterBanner()) {
            mFilterType.add("pos=-1");
            mFilterType.add("10");
            mFilterType.add("11");
        }

        resCode = super.onParseResponse(resCode, response, out);
        int filterTotal = 0;
        int cardEnd = 0;

        // cardEnd and cardCnt both stay 0 when there is no adapter or its card end is -1.
        if (adapter != null) {
            if (adapter.getPosCardEnd() != -1)
                cardEnd = adapter.getPosCardEnd();
        }

        int cardCnt = 0;
        if (adapter != null && adapter.getPosCardEnd() != -1) {
            cardCnt = adapter.getNewBanenrCnt();
        }

        List<AppInfo> appList = (List<AppInfo>) out[1];

        // For an expired-cache reply the list keeps only its first cardCnt apps; with cardCnt 0 it
        // becomes empty. The copy means out[1] no longer views the parent's list.
        if (isCacheExpiredRes(response)) {
            if (appList != null) {
                out[1] = new ArrayList<AppInfo>(appList.subList(0, cardCnt));
            }
        }

        // The banner offset is the new-banner count plus the card end, e.g. 3 + 6 = 9.
        if (adapter != null) {
            filterTotal = cardCnt + cardEnd;
        }

        parseResponseBanner(response, out, filterTotal);

        // RP data is parsed only when out has exactly four slots and the fourth is an Object[].
        if (out.length == 4 && out[3] instanceof Object[]) {
            Object[] rp = (Object[]) out[3];
            parseRP(response, rp);
        }

        // reset filter types
        mFilterType.clear();

        return resCode;
    }

    @Override
    protected AppInfo parseOneAppInfo(JSONArray data) throws JSONException {
        AppInfo info = parseOneAppInfoCom(data, AppInfo.class);
        if (info != null) {
            // The app flag comes from the last element of the data array; optInt yields 0 when it
            // is missing or not a number.
            info.setAppFlg(data.optInt(data.length() - 1));
        }
        return info;
    }

    @Override
    protected BaseInfo getParseInfo(JSONArray data) throws JSONException {
        // Wraps the AppInfo parsed by the parent into a one-item NewListAppInfo, and returns null
        // when the parent returns null.
        NewListAppInfo tmpInfo = new NewListAppInfo();
        tmpInfo.setTypeStyle(2);
        AppInfo app = (AppInfo) super.getParseInfo(data);
        if (app == null) {
            return null;
        }
        List<AppInfo> info = new ArrayList<AppInfo>(1);
        info.add(app);
        tmpInfo.setInfo(info);
        return tmpInfo;
    }

    /**
     * 
     * 真实广告条（类型10、11）占据前部位置，与之位置重合的其他广告条整体后移冲突的数量
     * 
     */
    protected static void changePosition(List<BannerInfo> checkList) {

        // Every non-real banner is moved, not only the conflicting ones. With two banners of type
        // 10/11 and others at positions 1, 2 and 5, two of them are at position 2 or lower, so all
        // three move by 2 to 3, 4 and 7. The list is left unchanged when there is no real banner
        // or no conflict.
        int bannerCount = 0;
        // 获取真实广告数量
        for (BannerInfo bi : checkList) {
            if ((bi.getType() == 11)
                    || (bi.getType() == 10))
                bannerCount++;
        }
        if (bannerCount == 0)
            return;
        LogUtils.e("count = " + bannerCount);

        int count = 0;

        for (BannerInfo bi : checkList) {
            if ((bi.getType() == 11)
                    || (bi.getType() == 10))
                continue;
            else {
                // The comparison includes equality, so a banner exactly at position bannerCount
                // counts as a conflict.
                if (bi.getPosition() <= bannerCount)
                    count++;
            }
        }

        if (count == 0)
            return;

        LogUtils.e("conflictCount = " + count);

        // 加上count
        for (BannerInfo bi : checkList) {
            if ((bi.getType() != 11)
                    && (bi.getType() != 10))
                bi.setPosition(bi.getPosition() + count);
        }
    }
}
