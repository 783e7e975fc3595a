/*
 * Requests one cooperation channel page and fills up to six caller-supplied holders passed in
 * args: tab list, recommend list, banner list, group list, a new-item count and a timestamp.
 * APP_INFO is parsed first into maps keyed by app id (AppInfo, link key, count). DATA.GROUP_INFO
 * then builds TextStyleList groups keyed by getGroupId. Each ITEM_INFO entry joins a group through
 * its TYPE and an app through its APP_ID. Gift rows (INFO_TYPE 2) can accumulate across several
 * entries, while news items (INFO_TYPE 1) are parsed per entry; groups left without items are
 * dropped. putMeta and putListMeta tag parsed objects with the JSON path they came from.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作频道分组列表
 * 请求: REQ_TAB, ID, FROM, LIST_INDEX_START, LIST_INDEX_SIZE, LAST_REQ_TIME
 * 返回: SUB_CHANNEL_INFO, RECOMMEND_DATA, BANNER, APP_INFO, DATA, NEW_DATA, TIMESTAMP
 */
public class CooperateChannelGroupRequest extends ProtocolRequest{
    /**
     * Used for ActionDispatcher checks, banner loading and creating the news parser.
     */
    private Context context;

    public CooperateChannelGroupRequest(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] args) throws JSONException {
        // Request args are plain values at fixed positions 0–5; parsing later reads the same
        // positions as output holders.
        body.put("REQ_TAB", args[0]);
        body.put("ID", args[1]);
        body.put("FROM", args[2]);
        body.put("LIST_INDEX_START", args[3]);
        body.put("LIST_INDEX_SIZE", args[4]);
        body.put("LAST_REQ_TIME", args[5]);
        return body;
    }

    @Override
    protected int parseResponseBody(int headCode, JSONObject body, Object[] args) throws JSONException {
        // Parsing needs at least six args, and a null holder skips its section.
        if(body != null && args != null && args.length > 5){
            JSONArray jsonArray = body.optJSONArray("SUB_CHANNEL_INFO");
            if(jsonArray != null && args[0] != null){
                // Each tab is a positional array [id, name, type] appended to the caller's list;
                // entries that are not arrays are skipped.
                List<TabInfo2> tabInfo2s = (List<TabInfo2>) args[0];
                for(int i = 0; i < jsonArray.length(); i ++){
                    JSONArray beanJson = jsonArray.optJSONArray(i);
                    if(beanJson != null){
                        TabInfo2 tabInfo = new TabInfo2();
                        tabInfo.setTabId(beanJson.optInt(0));
                        tabInfo.setTabName(beanJson.optString(1));
                        tabInfo.setTabType(beanJson.optInt(2));
                        tabInfo2s.add(tabInfo);
                    }
                }
            }

            jsonArray = body.optJSONArray("RECOMMEND_DATA");
            if(jsonArray != null &&  args[1] != null){
                List<AppDownloadInfo> appDownloadInfos = (List<AppDownloadInfo>) args[1];
                List<AppDownloadInfo> list = new ArrayList<AppDownloadInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONArray throws if an entry is not an array. Every parsed entry goes
                    // into the meta list, but an entry with action type 10 reaches the caller only
                    // when ActionDispatcher reports it not yet handled.
                    AppDownloadInfo appDownloadInfo = RecommendNewRequest.parseAppDownloadInfo(jsonArray.getJSONArray(i));
                    list.add(appDownloadInfo);
                    if (appDownloadInfo.getActionType() == 10) {
                        if (!ActionDispatcher.getInstance().isHandled(context, appDownloadInfo.getAppInfo())) {
                            appDownloadInfos.add(appDownloadInfo);
                        }
                    } else {
                        appDownloadInfos.add(appDownloadInfo);
                    }
                }
                putListMeta(list, new String[]{"RECOMMEND_DATA"});
            }

            if(body.has("BANNER") && args[2] != null){
                List<AppBaseInfo2> appBaseInfo2s = (List<AppBaseInfo2>) args[2];
                // getString throws if BANNER is JSON null. A non-empty banner string clears the
                // holder first, so earlier banners are replaced rather than appended.
                String bannerStr = body.getString("BANNER");
                if (!StringUtils.isEmpty(bannerStr)&& appBaseInfo2s != null) {
                    appBaseInfo2s.clear();
                    BannerListRequest.loadBanners(this, bannerStr, appBaseInfo2s, null, false,
                            null, context, body.optBoolean("CACHE_EXPIRED_RES"), 0);
                    for (AppBaseInfo2 banner : appBaseInfo2s) {
                        // Each loaded banner's app id is lowered by one; for example, 5 becomes 4.
                        banner.setAppId(banner.getAppId() - 1);
                    }
                }
            }

            jsonArray = body.optJSONArray("APP_INFO");
            Map<Long, AppInfo> appMap = null;
            Map<Long, String> linkKeyMap = null;
            Map<Long, Integer> countMap = null;
            if(jsonArray != null){
                appMap = new HashMap<Long, AppInfo>();
                linkKeyMap = new HashMap<Long, String>();
                countMap = new HashMap<Long, Integer>();
                List<AppInfo> appInfos = new ArrayList<AppInfo>();
                for(int i = 0; i < jsonArray.length(); i ++){
                    JSONArray beanJson = jsonArray.optJSONArray(i);
                    AppInfo appInfo = BannerListRequest.parseAppInfo(beanJson);
                    appMap.put(appInfo.getAppId(), appInfo);
                    // The link key is the second-to-last element and the count the last; for a
                    // 10-element entry these are indexes 8 and 9. A repeated app id overwrites the
                    // map entries but still adds another list item.
                    linkKeyMap.put(appInfo.getAppId(), beanJson.getString(beanJson.length() - 2));
                    countMap.put(appInfo.getAppId(), beanJson.optInt(beanJson.length() - 1));
                    appInfos.add(appInfo);
                }
                putListMeta(appInfos, new String[]{"APP_INFO"});
            }

            JSONObject jsonObject = body.optJSONObject("DATA");
            if(jsonObject != null && args[3] != null){
                List<TextStyleList> textStyleLists = (List<TextStyleList>) args[3];
                JSONArray groupInfos = jsonObject.optJSONArray("GROUP_INFO");
                SparseArray<TextStyleList> textStyleListSparseArray = null;
                if(groupInfos != null){
                    textStyleListSparseArray = new SparseArray<TextStyleList>();
                    for(int i = 0; i < groupInfos.length(); i ++){
                        JSONArray groupInfo = groupInfos.optJSONArray(i);
                        TextStyleList textStyleList = new TextStyleList();
                        // A group array is read by position 0–12: position, style, order, title,
                        // show-title flag (non-zero means shown), columns, rows, more text, more
                        // URL, more type, title colour, icon URL, line spacing.
                        textStyleList.setPosition(groupInfo.optInt(0));
                        textStyleList.setStyle(groupInfo.optInt(1));
                        textStyleList.setOrder(groupInfo.optInt(2));
                        textStyleList.setTitle(groupInfo.optString(3));
                        textStyleList.setShowTitle(groupInfo.optInt(4) != 0);
                        textStyleList.setColumnCount(groupInfo.optInt(5));
                        textStyleList.setRowCount(groupInfo.optInt(6));
                        textStyleList.setMoreText(groupInfo.optString(7));
                        textStyleList.setMoreUrl(groupInfo.optString(8));
                        textStyleList.setMoreType(groupInfo.optInt(9));
                        textStyleList.setTitleColor(groupInfo.optInt(10));
                        textStyleList.setIconUrl(groupInfo.optString(11));
                        textStyleList.setLineSpacing(groupInfo.optInt(12));
                        textStyleListSparseArray.put(textStyleList.getGroupId(), textStyleList);
                        textStyleLists.add(textStyleList);
                    }
                    // Metadata for the group list is recorded only when GROUP_INFO exists.
                    putListMeta(textStyleLists, new String[]{"DATA", "GROUP_INFO"});
                }

                jsonArray = jsonObject.optJSONArray("ITEM_INFO");
                // The gift row is declared outside the loop so a partly filled row carries over to
                // the next gift entry.
                VideoCellInfo videoCellInfo = null;
                CooperateChannelNewsRequest cooperateChannelNewsRequest = null;
                if(jsonArray != null){
                    CooperateVideoLineInfo cooperateVideoLineInfo = null;
                    for(int i = 0; i < jsonArray.length(); i ++){
                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                        if(jsonObject1 == null){
                            continue;
                        }
                        int type = jsonObject1.optInt("TYPE");
                        long appId = jsonObject1.optLong("APP_ID");
                        JSONObject info = jsonObject1.optJSONObject("INFO");
                        // Items are skipped when no groups or app infos were parsed, when INFO is
                        // missing, or when TYPE or APP_ID match nothing.
                        if(textStyleListSparseArray == null || appMap == null || info == null){
                            continue;
                        }
                        TextStyleList textStyleList = textStyleListSparseArray.get(type);
                        AppInfo appInfo = appMap.get(appId);
                        if(textStyleList == null || appInfo == null){
                            continue;
                        }
                        int dataType = info.optInt("INFO_TYPE");
                        JSONArray dataArray = info.optJSONArray("INFO_DATA");
                        if(dataArray == null){
                            continue;
                        }
                        videoCellInfo = new VideoCellInfo();
                        videoCellInfo.setInfoType(dataType);
                        String linkKey = linkKeyMap.get(appId);
                        // The unboxing cannot hit null here, because countMap has an entry for
                        // every app id that appMap has.
                        int count = countMap.get(appId);
                        switch (dataType){
                            case 2:
                               // The pending row (null at first) is passed in and may come back
                               // extended or replaced.
                               cooperateVideoLineInfo = CooperateChannelVideoRequest.buildGiftRow(cooperateVideoLineInfo, dataArray, appInfo, linkKey, count, textStyleList.getText(), textStyleList.getFontSize());
                                if(cooperateVideoLineInfo != null){
                                    List<VideoCellBean> videoCellBeans = cooperateVideoLineInfo.getItems();
                                    if(videoCellBeans.size() > 0){
                                        // The path metadata is attached to the last cell of the
                                        // row.
                                        putMeta(videoCellBeans.get(videoCellBeans.size() - 1), new String[]{"DATA", "ITEM_INFO", String.valueOf(i), "INFO", "INFO_DATA"});
                                    }
                                    // A type 2 row holding fewer than 3 cells stays pending for
                                    // the next gift entry and is attached only when this is the
                                    // final ITEM_INFO element. Example: two cells pending, the
                                    // next gift entry adds one, the row reaches 3, is attached and
                                    // the pending row is cleared.
                                    if(cooperateVideoLineInfo.getLineType() == 2 && cooperateVideoLineInfo.getItems().size() < 3){
                                        // 未满一行的礼包行等待后续数据, 最后一项时仍加入分组
                                        if(i == jsonArray.length() - 1){
                                            videoCellInfo.setLineInfo(cooperateVideoLineInfo);
                                            textStyleList.addItem(videoCellInfo);
                                        }
                                    }else{
                                        videoCellInfo.setLineInfo(cooperateVideoLineInfo);
                                        cooperateVideoLineInfo = null;
                                        textStyleList.addItem(videoCellInfo);
                                    }
                                }
                                break;
                            case 1:
                                // The news parser is created only once and reused for every later
                                // news entry.
                                if(cooperateChannelNewsRequest == null){
                                    cooperateChannelNewsRequest = new CooperateChannelNewsRequest(context, "", 0);
                                }
                                List<VideoCellBean> cellBeans = cooperateChannelNewsRequest.parseItems(dataArray, appInfo, linkKey, count, textStyleList.getText(), textStyleList.getFontSize());
                                videoCellInfo.setContent(cellBeans);
                                putListMeta(videoCellInfo.getContent(), new String[]{"DATA", "ITEM_INFO", String.valueOf(i), "INFO", "INFO_DATA"});
                                textStyleList.addItem(videoCellInfo);
                                break;
                        }
                    }
                }
                // Empty groups are removed; i is stepped back so that the element shifted into
                // slot i is still checked. Example: [A empty, B] removes A, i goes to -1, then 0
                // checks B.
                for(int i = 0; i < textStyleLists.size(); i ++){
                    TextStyleList textStyleList = textStyleLists.get(i);
                    if(textStyleList.getItems() == null|| textStyleList.getItems().size() == 0){
                        textStyleLists.remove(i);
                        i --;
                    }
                }
            }
            if(body.has("NEW_DATA") && args[4] != null){
                // The caller's AtomicInteger receives NEW_DATA only when that key is present.
                AtomicInteger newCount = (AtomicInteger) args[4];
                newCount.set(body.optInt("NEW_DATA"));
            }
            if(body.has("TIMESTAMP") && args[5] != null){
                // The caller's AtomicLong receives TIMESTAMP only when present; otherwise it keeps
                // its previous value.
                AtomicLong timestamp = (AtomicLong) args[5];
                timestamp.set(body.optLong("TIMESTAMP"));
            }
        }
        // The head code is returned as received, whatever was parsed.
        return headCode;
    }

    @Override
    public String getProtocolKey() {
        return "COOPERATE_CHANNEL_GROUP_LIST";
    }

    @Override
    protected int getVersion() {
        return 31;
    }

}
