/*
 * Parses the video feed of a cooperation channel and groups its items into display lines. Each
 * style 1 item gets its own single-column line, and other items are collected up to three per
 * multi-column line. A partly filled multi-column line is kept in mLineInfo between requests, so
 * grouping carries over only when the same instance handles successive pages. onMakeRequest
 * advances the requested start index past those held items. onParseResponse emits them at the end
 * of a page shorter than the requested size, on an empty page, or on a 204 answer. The parent then
 * fills tabs, the new-data count and the timestamp.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CooperateVideoItemInfo;
import com.priravan.market.model.CooperateVideoLineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Name: GetCoopChVideoProtocol
 * Function: 获取合作频道的视频信息
 */
public class GetCoopChVideoProtocol extends GetCooperateChannelProtocol {
    /**
     * Key returned by getKey; the parent class returns null instead.
     */
    private static final String KEY = "COOPERATE_CHANNEL_VIDEO";
    /**
     * Multi-column items waiting for a full line. It is replaced by a fresh object each time it is
     * emitted, so an emitted line is not touched again by this class.
     */
    private CooperateVideoLineInfo mLineInfo = new CooperateVideoLineInfo();

    public GetCoopChVideoProtocol(Context context, String relativeWapName, int relativeWapId) {
        super(context, relativeWapName, relativeWapId);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject requestInfo, Object[] params) throws JSONException {
        // The parent writes all six request fields and records mIndexSize first; the start index
        // written there is then read back and adjusted.
        requestInfo = super.onMakeRequest(requestInfo, params);

        // 计算mIndexStart，因为mLineInfo中的元素可能不足列数量而丢弃
        int indexStart = (int) requestInfo.get(FIELD_LIST_INDEX_START);
        // Advances the start by the number of items held in mLineInfo. Those items were already
        // received but are not yet in any emitted line, so they are not requested again. For
        // example, a start of 18 with 2 held items sends 20. The cast above requires params[3] to
        // have been an Integer.
        indexStart += mLineInfo.getItems().size();
        requestInfo.put(FIELD_LIST_INDEX_START, indexStart);

        return requestInfo;
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject body, Object[] results) throws JSONException {
        // results[0] is cast before the status check, so it must be a List of
        // CooperateVideoLineInfo for every status; lines are appended to it.
        List<CooperateVideoLineInfo> videoLineInfos = (List<CooperateVideoLineInfo>) results[0];

        if (body != null && statusCode == 200) {

            // APP_INFO
            String appInfoTip = "";
            // Same APP_INFO handling as the news feed: a blank AppInfo, an empty tip and version 0
            // apply when the entry is missing.
            int appInfoMinVerCode = 0;
            JSONArray appInfoList = body.optJSONArray(FIELD_APP_INFO);
            AppInfo appInfo = new AppInfo();
            if (appInfoList != null && appInfoList.length() > 0) {
                // Only the first APP_INFO entry is used; its last two positions hold the tip and
                // the minimum version code.
                JSONArray appInfoArray = appInfoList.optJSONArray(0);
                appInfo = AppListProtocol.parseOneAppInfoCom(appInfoArray);
                appInfoTip = appInfoArray.getString(appInfoArray.length() - 2);
                appInfoMinVerCode = appInfoArray.optInt(appInfoArray.length() - 1);

                List<AppInfo> appInfos = new ArrayList<AppInfo>(1);
                appInfos.add(appInfo);
                bindDataByPath(appInfos, FIELD_APP_INFO);
            }

            // DATA
            List<CooperateVideoLineInfo> lineInfoList = parseCooperateVideoLineInfoList(body, appInfo, appInfoTip, appInfoMinVerCode);
            // Only completed lines are appended here; up to two multi-column items may stay in
            // mLineInfo for the next page.
            videoLineInfos.addAll(lineInfoList);
        } else if (statusCode == 204) {
            // A 204 answer carries no body to parse. Any held items are emitted as a final
            // multi-column line of one or two items, and the buffer is reset so a later load
            // starts empty.
            if (mLineInfo.getItems().size() > 0) {
                List<CooperateVideoLineInfo> lineInfoList = new ArrayList<>();
                mLineInfo.setIsSingleColum(2);
                lineInfoList.add(mLineInfo);
                videoLineInfos.addAll(lineInfoList);
                mLineInfo = new CooperateVideoLineInfo();
            }
        }

        // Called for every status; the parent parses only on 200 with a body and returns
        // statusCode.
        return super.onParseResponse(statusCode, body, results);
    }

    /**
     * Stateless form of the grouping: given the line the previous item went into, it returns the
     * line the new item went into. Style 1 always gets a new single-column line. Style 2 joins
     * preLineInfo when that is a multi-column line with fewer than 3 items, and otherwise starts a
     * new line. For example, a pre line already holding 3 items yields a new line with only this
     * item. A returned object different from preLineInfo means a new line was started. Returns
     * null for a null array or any other style.
     */
    public static CooperateVideoLineInfo parseCooperateVideoLineInfo(CooperateVideoLineInfo preLineInfo,
                                                                     JSONArray array,
                                                                     AppInfo appInfo,
                                                                     String appInfoTip,
                                                                     int appInfoMinVerCode,
                                                                     String relativeWapName,
                                                                     int relativeWapId) {
        CooperateVideoItemInfo itemInfo = parseCooperateVideoItemInfo(array, appInfo, appInfoTip, appInfoMinVerCode, relativeWapName, relativeWapId);
        if (itemInfo != null) {
            CooperateVideoLineInfo curLineInfo = preLineInfo;
            if (itemInfo.getStyle() == 1) {
                curLineInfo = new CooperateVideoLineInfo();
                curLineInfo.setIsSingleColum(1);
                curLineInfo.addItem(itemInfo);
                return curLineInfo;
            } else if (itemInfo.getStyle() == 2) {
                if (curLineInfo == null || curLineInfo.getIsSingleColum() == 1) {
                    curLineInfo = new CooperateVideoLineInfo();
                    curLineInfo.setIsSingleColum(2);
                }

                if (curLineInfo.getItems().size() < 3) {
                    curLineInfo.addItem(itemInfo);
                } else {
                    curLineInfo = new CooperateVideoLineInfo();
                    curLineInfo.setIsSingleColum(2);
                    curLineInfo.addItem(itemInfo);
                }

                return curLineInfo;
            }
        }

        return null;
    }
    
    /**
     * Groups this page's DATA entries into lines, reading and updating mLineInfo. The mIndexSize
     * recorded by the latest request decides whether this is the last page.
     */
    public List<CooperateVideoLineInfo> parseCooperateVideoLineInfoList(JSONObject body, AppInfo appInfo, String appInfoTip, int appInfoMinVerCode) {
        List<CooperateVideoLineInfo> list = new ArrayList<>();
        
        JSONArray dataInfo = body.optJSONArray(FIELD_DATA);
        if (dataInfo != null && dataInfo.length() > 0) {
            CooperateVideoItemInfo itemInfo;
            // Holds one slot per DATA entry for bindDataByPath, including a null where an entry is
            // not an array.
            List<CooperateVideoItemInfo> items = new ArrayList<>(dataInfo.length());
            for (int i = 0; i < dataInfo.length(); i++) {
                JSONArray videoItemJSONObject = dataInfo.optJSONArray(i);
                itemInfo = parseCooperateVideoItemInfo(videoItemJSONObject, appInfo, appInfoTip, appInfoMinVerCode, mRelativeWapName, mRelativeWapId);
                items.add(itemInfo);

                if (itemInfo != null) {
                    if (itemInfo.getStyle() == 1) {
                        // 如果之前有未封装的多列元素，需要先封装mLineInfo
                        if (mLineInfo.getItems().size() > 0) {
                            // A style 1 item closes the pending multi-column line early, even with
                            // only one or two items, so lines keep the order of DATA.
                            mLineInfo.setIsSingleColum(2);
                            list.add(mLineInfo);
                            mLineInfo = new CooperateVideoLineInfo();
                        }

                        // 添加单列元素到单列对象中
                        mLineInfo.addItem(itemInfo);
                        mLineInfo.setIsSingleColum(1);
                        list.add(mLineInfo);
                        // 单列元素添加到集合中后需要进行重置
                        mLineInfo = new CooperateVideoLineInfo();
                    } else {
                        // Every style other than 1 is treated as multi-column, including a missing
                        // style, which is read as 0.
                        mLineInfo.addItem(itemInfo);
                        // mLineInfo跨页保留，满3个元素或是最后一页的最后一个元素时封装成一行
                        if (mLineInfo.getItems().size() >= 3
                                || (dataInfo.length() < mIndexSize && i == dataInfo.length() - 1)) {
                            // A page shorter than mIndexSize is taken as the last one, so its
                            // final item closes the line even with fewer than 3 items. With a size
                            // of 20 and a page of 7 style-2 items, lines close after items 3, 6
                            // and 7. With a full page of 20, six lines close and 2 items stay
                            // held.
                            mLineInfo.setIsSingleColum(2);
                            list.add(mLineInfo);
                            mLineInfo = new CooperateVideoLineInfo();
                        }
                    }
                }
            }

            // Bound even when some entries have not yet produced a line.
            bindDataByPath(items, FIELD_DATA);
        } else {
            // An empty or absent DATA array also ends the list, so held items are emitted as a
            // last multi-column line.
            if (mLineInfo.getItems().size() > 0) {
                mLineInfo.setIsSingleColum(2);
                list.add(mLineInfo);
                mLineInfo = new CooperateVideoLineInfo();
            }
        }

        return list;
    }

    /**
     * Reads a video entry by position: 0 style, 1 title, 2 image url, 3 opt flag, 4 uri, 5 scheme
     * data, 6 to 8 video type with its text and url, 9 to 11 video state with its text and url, 12
     * mark, 13 tag id, 14 id, 15 share. Missing positions become empty strings or 0. Returns null
     * only for a null array.
     */
    public static CooperateVideoItemInfo parseCooperateVideoItemInfo(JSONArray array,
                                                                     AppInfo appInfo,
                                                                     String appInfoTip,
                                                                     int appInfoMinVerCode,
                                                                     String relativeWapName,
                                                                     int relativeWapId) {
        if (array != null) {
            CooperateVideoItemInfo itemInfo = new CooperateVideoItemInfo();

            itemInfo.setStyle(array.optInt(0));
            itemInfo.setTitle(array.optString(1));
            itemInfo.setImageUrl(array.optString(2));
            itemInfo.setOptFlag(array.optInt(3));
            itemInfo.setUri(array.optString(4));
            itemInfo.setSchemeData(array.optString(5));
            itemInfo.setVideoType(array.optInt(6));
            itemInfo.setVideoTypeText(array.optString(7));
            itemInfo.setVideoTypeUrl(array.optString(8));
            itemInfo.setVideoState(array.optInt(9));
            itemInfo.setVideoStateTxt(array.optString(10));
            itemInfo.setVideoStateUrl(array.optString(11));
            itemInfo.setVideoMark(array.optString(12));
            itemInfo.setTagId(array.optInt(13));
            itemInfo.setId(array.optString(14));

            // AppInfo,AppInfoTip,appInfoMinVerCode这些属性都是应用相关的属性
            itemInfo.setAppInfo(appInfo);
            itemInfo.setTipMsg(appInfoTip);
            itemInfo.setMinVerCode(appInfoMinVerCode);
            itemInfo.setRelativeWapName(relativeWapName);
            itemInfo.setRelativeWapId(relativeWapId);

            itemInfo.setShare(array.optString(15));

            return itemInfo;
        }


        return null;
    }

    /**
     * Builds one placeholder item: even i gives style 1 and odd i gives style 2 through i % 2 + 1.
     * The other fields are fixed sample values.
     */
    public static CooperateVideoItemInfo parseCooperateVideoItemInfo(int i) {
        CooperateVideoItemInfo itemInfo = new CooperateVideoItemInfo();

        itemInfo.setStyle(i % 2 + 1);
        itemInfo.setTitle("测试标题" + i);
        itemInfo.setImageUrl("http://img.example/icon/sample_160.png");
        itemInfo.setOptFlag(1);
        itemInfo.setUri("http://img.example/icon/sample_160.png");

        itemInfo.setVideoType(1);
        itemInfo.setVideoTypeText("电影");

        itemInfo.setVideoState(2);
        itemInfo.setVideoStateTxt("已完结");

        itemInfo.setVideoMark("7.2分/更新至35集/多长的标题啊。。。。");

        return itemInfo;
    }

    /**
     * Groups 50 placeholder items with the same rules as parseCooperateVideoLineInfoList, but
     * counts held multi-column items in itemOffset instead of reading the line size. Because
     * styles alternate, each odd item is held and then closed alone by the next even one. Item 0
     * forms a single line, item 1 is held, and item 2 closes a line of just item 1 and then forms
     * its own single line.
     */
    public static List<CooperateVideoLineInfo> parseCooperateVideoItemInfo() {
        List<CooperateVideoLineInfo> lists = new ArrayList<>();
        CooperateVideoLineInfo lineInfo = new CooperateVideoLineInfo();
        int itemOffset = 0;

        for (int i = 0; i < 50; i++) {
            CooperateVideoItemInfo itemInfo = parseCooperateVideoItemInfo(i);

            if (itemInfo != null) {
                if (itemInfo.getStyle() == 1) {
                    if (itemOffset > 0) {
                        lineInfo.setIsSingleColum(2);
                        lists.add(lineInfo);
                        lineInfo = new CooperateVideoLineInfo();
                        itemOffset = 0;

                    }

                    lineInfo.addItem(itemInfo);
                    lineInfo.setIsSingleColum(1);
                    lists.add(lineInfo);
                    lineInfo = new CooperateVideoLineInfo();
                } else {
                    lineInfo.addItem(itemInfo);
                    itemOffset++;
                    if (itemOffset == 3) {
                        lineInfo.setIsSingleColum(2);
                        lists.add(lineInfo);
                        lineInfo = new CooperateVideoLineInfo();
                        itemOffset = 0;
                    }
                }
            }
        }

        return lists;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
