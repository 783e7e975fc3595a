/*
 * Sends a fuzzy search query and spreads the server's answer over a caller-supplied output array,
 * where each slot holds one kind of result. buildRequestBody adds the query, condition and source
 * from params 2 to 4. It also keeps the query in searchQuery, which parseAppInfoItem,
 * parseVideoItem and parseAudioItem copy onto the items they build, so a body must be built before
 * its response is parsed. parseResponseBody prepares slots 9 and 10 for parseItem and runs the
 * parent parse. It then fills recommendations, result code, text links, media, related queries,
 * post counts and banners in turn, and last pairs HIT_ITEMS rows with the hit-flagged apps in slot
 * 0. putMediaItem keys media blocks by position, and banners later evict entries from that same
 * map.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuzzySearchRequest extends BannerListRequest {

    /**
     * Set by buildRequestBody and copied onto parsed items; it stays null until a body has been
     * built and holds the latest query if the instance is reused.
     */
    private String searchQuery;

    public FuzzySearchRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] params) throws JSONException {
        // The parent builder receives the whole params array first; this class reads only indexes
        // 2 to 4, so callers must pass at least five params or the access throws.
        JSONObject result = super.buildRequestBody(body,params);
        searchQuery = (String)params[2];
        result.put("SEARCH_QUERY", searchQuery);
        result.put("QUERY_CONDITION", params[3]);
        result.put("FROM", params[4]);
        return result;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject body, Object[] output) throws JSONException {
        // With no body, no output array or an empty one, the status code is returned unchanged and
        // no slot is touched.
        if(body == null || output == null || output.length <= 0) {
            return statusCode;
        }
        // Slot 9 is an AtomicInteger set before the parent parse so the flag is already in place
        // when parseItem reads it; a missing FILTER_INSTALLED key gives 0, which turns collection
        // off.
        if(output.length >= 10 && output[9] != null ){
            ((AtomicInteger)output[9]).set(body.optInt("FILTER_INSTALLED"));
            Logger.e("searchResult filterInstalled="+body.optInt("FILTER_INSTALLED"));
        }
        // Slot 10 is emptied before the parent parse, so installed apps gathered by parseItem for
        // this response don't mix with those of an earlier one.
        if(output.length >= 11 && output[10] != null ){
            ((List<AppInfo>)output[10]).clear();
        }
        // This parent status is what every later return hands back; the sections below only add to
        // the slots.
        int result =  super.parseResponseBody(statusCode,body,output);
        if(output.length > 1 && output[1] != null) {
            List<AppInfo> recommend = (List<AppInfo>) output[1];
            // RECOMMEND is a JSON array in string form whose rows go through this class's
            // parseAppInfoItem, so each recommendation also gets the hit flag, search extra and
            // keyword; an empty or missing string leaves slot 1 as it was.
            String recommendStr = body.optString("RECOMMEND");
            if(!StringUtils.isEmpty(recommendStr)) {
                JSONArray jsonList = new JSONArray(recommendStr);
                for(int i = 0; i < jsonList.length(); i++) {
                    recommend.add(parseAppInfoItem(jsonList.getJSONArray(i)));
                }
                putListMeta(recommend, new String[]{"RECOMMEND"});
            }
        }

        if(output.length >= 3 && output[2] != null) {
            ResultCodeInfo codeInfo = (ResultCodeInfo)output[2];
            // Slot 2 receives RESULT_FOR_TYPE as its code and TIPS as its message, which are 0 and
            // an empty string when absent.
            codeInfo.setCode(body.optInt("RESULT_FOR_TYPE"));
            codeInfo.setMessage(body.optString("TIPS"));
        }

        if(output.length >= 4 && output[3] != null) {
            String textLinkData = body.optString("TEXT_LINK_DATA");
            if(!StringUtils.isEmpty(textLinkData)) {
                JSONArray jsonArray = new JSONArray(textLinkData);
                List<AppDownloadInfo2> items = (List<AppDownloadInfo2>) output[3];
                // httpItems mirrors TEXT_LINK_DATA for putListMeta: a filtered entry adds null
                // here but nothing to slot 3, so with three entries where the second is filtered,
                // slot 3 gets [a, c] while httpItems holds [a, null, c]; entries that are not JSON
                // objects go into neither list.
                List<AppDownloadInfo2> httpItems = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jsonItem = jsonArray.optJSONObject(i);

                    if(jsonItem != null) {
                        LaunchBaseInfo launchBase = ActionDispatcher.getInstance().parseLaunchInfo(jsonItem);
                        // shouldFilter sees the launch info parsed from the entry itself before
                        // DATA is read, so a filtered entry's DATA is never parsed.
                        if(ActionDispatcher.getInstance().shouldFilter(context,launchBase) ) {
                            httpItems.add(null);
                            continue;
                        }
                        // DATA is required: getString throws JSONException when it is missing,
                        // which ends the whole response parse.
                        String dataStr = jsonItem.getString("DATA");
                        JSONArray item = new JSONArray(dataStr);
                        AppDownloadInfo2 gameInfo = new AppDownloadInfo2();
                        // DATA is positional: app id, package name, app name, version code, file
                        // size, then a tag array; itemIndex walks those six elements in order.
                        int itemIndex = 0;
                        gameInfo.setAppId(item.optLong(itemIndex++));
                        gameInfo.setPackageName(item.optString(itemIndex++));
                        gameInfo.setAppName(item.optString(itemIndex++));
                        gameInfo.setVersionCode(item.optInt(itemIndex++));
                        gameInfo.setFileSize(item.optLong(itemIndex++));
                        JSONArray jsonTags = item.optJSONArray(itemIndex++);
                        // Tags are set only for a non-empty array, so a missing or empty one
                        // leaves the AppDownloadInfo2 tags unset.
                        int tagsLength = jsonTags == null ? 0 : jsonTags.length();
                        if (tagsLength > 0) {
                            String[] tags = new String[jsonTags.length()];
                            for (int j = 0; j < jsonTags.length(); j++) {
                                tags[j] = jsonTags.optString(j);
                            }
                            gameInfo.setTags(tags);
                        }

                        gameInfo.setLaunchInfo(launchBase);
                        items.add(gameInfo);
                        httpItems.add(gameInfo);
                    }
                }
                putListMeta(httpItems, new String[]{"TEXT_LINK_DATA"});
            }
        }

        // Media needs both the position map in slot 4 and the source-app list in slot 5;
        // MEDIA_DATA is a JSON object in string form.
        if(output.length >= 6 && output[4] != null && output[5] != null) {
            String mediaDataStr = body.optString("MEDIA_DATA");
            if(!StringUtils.isEmpty(mediaDataStr)) {
                JSONObject mediaData = new JSONObject(mediaDataStr);
                String mediaListStr = mediaData.optString("SOURCE_LIST");
                String mediaItemStr = mediaData.optString("DATA");
                // Both SOURCE_LIST and DATA must be non-empty, otherwise neither slot changes.
                if(!StringUtils.isEmpty(mediaListStr) && !StringUtils.isEmpty(mediaItemStr)) {
                    HashMap<Integer, SortedCheckItem> mediaMap = (HashMap<Integer, SortedCheckItem>) output[4];
                    JSONArray mediaItemList = new JSONArray(mediaItemStr);
                    SortedCheckItem sortedItem = null;
                    List<SortedCheckItem> listSearchMedia = new ArrayList<>();
                    for(int i = 0; i < mediaItemList.length(); i++) {
                        JSONArray mediaItem = mediaItemList.optJSONArray(i);
                        if(mediaItem != null) {
                            // Element 0 picks the parser: 0 goes to parseVideoItem and 1 to
                            // parseAudioItem.
                            int type = mediaItem.optInt(0);
                            if(type == 0) {
                                sortedItem = parseVideoItem(mediaItem,i);
                            } else if(type == 1) {
                                sortedItem = parseAudioItem(mediaItem,i);
                            }
                            // totalCount is the server position minus one, so only blocks whose
                            // server position is 2 or more enter the map; a block at position 3 is
                            // stored and keyed as 2, while one at position 1 becomes 0 and stays
                            // out.
                            if(sortedItem != null && sortedItem.getTotalCount() >= 1) {
                                putMediaItem(mediaMap, sortedItem);
                            }
                            // This list is recorded against the DATA path and can hold null where
                            // a parser returned null.
                            listSearchMedia.add(sortedItem);
                        }
                    }
                    putListMeta(listSearchMedia, new String[]{"MEDIA_DATA", "DATA"});
                    List<AppInfo> listMedia = (List<AppInfo>)output[5];
                    JSONArray sourceList = new JSONArray(mediaListStr);
                    for(int i = 0; i < sourceList.length(); i++) {
                        JSONArray jsonArray = sourceList.optJSONArray(i);
                        if(jsonArray != null) {
                            // Source apps go through the parent's parseAppInfoItem directly, so
                            // unlike recommendations they carry no hit flag, search extra or
                            // keyword; null results are dropped.
                            AppInfo appInfo = super.parseAppInfoItem(jsonArray);
                            if(appInfo != null) {
                                listMedia.add(appInfo);
                            }
                        }
                    }
                    putListMeta(listMedia, new String[]{"MEDIA_DATA", "SOURCE_LIST"});
                }
            }
        }

        if(output.length >= 7 && output[6] != null) {
            // RELATED_QUERY rows are arrays of title, type, icon URL and GIF URL; rows that are
            // not arrays or have an empty title are skipped.
            String relatedQuery = body.optString("RELATED_QUERY");
            if(!StringUtils.isEmpty(relatedQuery)) {
                JSONArray tempArray = new JSONArray(relatedQuery);
                List<SearchHotWordInfo> listRecent = (List<SearchHotWordInfo>) output[6];
                SearchHotWordInfo wordInfo;
                for(int i = 0; i < tempArray.length(); i++) {
                    JSONArray arrayRelatedIndex = tempArray.optJSONArray(i);
                    if(arrayRelatedIndex == null) {
                        continue;
                    }
                    String name = arrayRelatedIndex.optString(0);
                    if(!StringUtils.isEmpty(name)) {
                        wordInfo = new SearchHotWordInfo();
                        wordInfo.setTitle(name);
                        wordInfo.setType11(arrayRelatedIndex.optInt(1));
                        wordInfo.setIconUrl(arrayRelatedIndex.optString(2));
                        wordInfo.setIconGifUrl(arrayRelatedIndex.optString(3));
                        listRecent.add(wordInfo);
                    }
                }
                putListMeta(listRecent, new String[]{"RELATED_QUERY"});
            }
        }
        if(output.length >= 8 && output[7] != null) {
            // Slot 7 must be an Object[]; it is handed to reportPostNum together with the body.
            reportPostNum(body,(Object[])output[7]);
        }

        // outSideCount ends up as the smallest banner app id when banners and media entries both
        // exist, and stays at Integer.MAX_VALUE otherwise, which keeps every hit item below;
        // banners with ids 4 and 2 give 2.
        int outSideCount = Integer.MAX_VALUE;
        List<AppBaseInfo> bannerList = null;
        if (output.length >= 9 && output[8] != null) {
            String strBanner = body.optString("BANNER");
            if (!StringUtils.isEmpty(strBanner)) {
                bannerList =  (List<AppBaseInfo>) output[8];

                boolean fromSearchResultPage = true;
                List<AppBaseInfo> listApkUrl = null;
                // Slot 11 is optional; without it parseBannerList receives a null list.
                if(output.length >= 12 && output[11] != null) {
                    listApkUrl = (List<AppBaseInfo>) output[11];
                }
                BannerListRequest.parseBannerList(this,strBanner,bannerList,listApkUrl,fromSearchResultPage,null,context,true,0);
                // Banner app ids serve as media-map keys here, so a banner whose id equals a media
                // position removes that media block; the minimum is only taken when the map is
                // non-empty.
                if(bannerList.size() > 0 && output[4] != null) {
                    HashMap<Integer, SortedCheckItem> mediaMap = (HashMap<Integer, SortedCheckItem>) output[4];
                    if(mediaMap.size() > 0) {
                        for(AppBaseInfo appBaseInfo : bannerList) {
                            mediaMap.remove(appBaseInfo.getAppId());
                            outSideCount = Math.min(outSideCount, appBaseInfo.getAppId());
                        }
                    }
                }

            }
        }
        // HIT_ITEMS rows are matched by order to the apps in slot 0 whose hit flag is set, which
        // parseAppInfoItem read from each row's second-to-last element.
        String hitItem = body.optString("HIT_ITEMS");
        if(!StringUtils.isEmpty(hitItem)) {
            List<AppInfo> rawAppList = (List<AppInfo>) output[0];
            List<AppInfo> listFilterHitItemAds = new ArrayList<>();
            // with banners present, hit items at or past the first banner position lose their hit flag
            boolean exclusion = bannerList != null && bannerList.size() > 0;
            for (int i = 0; i < rawAppList.size(); i++) {
                AppInfo appInfo = rawAppList.get(i);
                if (appInfo.isHitItem()) {
                    // Example: with banners present and outSideCount 2, hit apps A, B and C leave
                    // A and B in listFilterHitItemAds while C loses its flag; without banners all
                    // three are kept.
                    if (exclusion && listFilterHitItemAds.size() >= outSideCount) {
                        appInfo.setHitItem(false);
                    } else {
                        listFilterHitItemAds.add(appInfo);
                    }
                }
            }

            // With no hit apps left, HIT_ITEMS is never parsed and the parent status returns at
            // once.
            if (listFilterHitItemAds.size() <= 0) {
                return result;
            }
            JSONArray hitItems = new JSONArray(hitItem);
            // Pairing stops at the shorter of the two lists, so extra rows or extra hit apps are
            // left alone.
            for (int i = 0; i < hitItems.length() && i < listFilterHitItemAds.size(); i++) {
                // Each row is image URL, synopsis, an array of remind strings, then an object of
                // media arrays; getJSONArray throws if a row is not an array.
                JSONArray item = hitItems.getJSONArray(i);
                String pic = item.optString(0);
                String des = item.optString(1);
                JSONArray remindInfo = item.optJSONArray(2);
                AppInfo appInfo = listFilterHitItemAds.get(i);
                appInfo.setHitItemImageUrl(pic);
                appInfo.setHitItemSynopsis(des);
                // Each remind string is wrapped in its own AppOsaeInfo; with no remind array the
                // app's osae list is not replaced.
                if (remindInfo != null) {
                    List<AppOsaeInfo> osaeList = new ArrayList<>();
                    for (int j = 0; j < remindInfo.length(); j++) {
                        String subRemind = remindInfo.optString(j);
                        AppOsaeInfo osaeInfo = new AppOsaeInfo();
                        osaeInfo.setText(subRemind);
                        osaeList.add(osaeInfo);
                    }
                    appInfo.setOsaeList(osaeList);
                }

                // Without the media object at index 3, none of the screenshot, video or hasVideo
                // values below are set.
                JSONObject imageObj = item.optJSONObject(3);
                if (imageObj != null) {
                    JSONArray thumbnailArr = imageObj.optJSONArray("SOFT_SCREENHOT_THUMB_URL");
                    if (thumbnailArr != null) {
                        List<String> thumbnailList = new ArrayList<>();
                        int len = thumbnailArr.length();
                        for (int j = 0; j < len; j++) {
                            thumbnailList.add(thumbnailArr.optString(j));
                        }
                        appInfo.setThumbnails(thumbnailList);
                    }
                    JSONArray thumbnailWifiArr = imageObj.optJSONArray("SOFT_SCREENHOT_THUMB_WIFI_URL");
                    if (thumbnailWifiArr != null) {
                        List<String> thumbnailWifiList = new ArrayList<>();
                        int len = thumbnailWifiArr.length();
                        for (int j = 0; j < len; j++) {
                            thumbnailWifiList.add(thumbnailWifiArr.optString(j));
                        }
                        appInfo.setThumbnailsWifi(thumbnailWifiList);
                    }
                    JSONArray screenshotsArr = imageObj.optJSONArray("SOFT_SCREENSHOT_PIC_URL");
                    if (screenshotsArr != null) {
                        List<String> screenshotsList = new ArrayList<>();
                        int len = screenshotsArr.length();
                        for (int j = 0; j < len; j++) {
                            screenshotsList.add(screenshotsArr.optString(j));
                        }
                        appInfo.setScreenshots(screenshotsList);
                    }
                    JSONArray screenshotsWifiArr = imageObj.optJSONArray("SOFT_SCREENSHOT_PIC_WIFI_URL");
                    if (screenshotsWifiArr != null) {
                        List<String> screenshotsWifiList = new ArrayList<>();
                        int len = screenshotsWifiArr.length();
                        for (int j = 0; j < len; j++) {
                            screenshotsWifiList.add(screenshotsWifiArr.optString(j));
                        }
                        appInfo.setThumbnailsWifiList(screenshotsWifiList);
                    }
                    JSONArray jsonVideoInfo = imageObj.optJSONArray("VIDEO_URL");
                    // The video row is URL, key, level and hint; it is kept only when the URL is
                    // non-empty and becomes a one-element video list recorded under the HIT_ITEMS
                    // path.
                    if (jsonVideoInfo != null && jsonVideoInfo.length() > 0) {
                        if (!StringUtils.isEmpty(jsonVideoInfo.optString(0))) {
                            KeyValueItem videoItem = new KeyValueItem();
                            videoItem.setValue(jsonVideoInfo.optString(0));
                            videoItem.setKey(jsonVideoInfo.optString(1));
                            videoItem.setLevel(jsonVideoInfo.optInt(2));
                            videoItem.setHint(jsonVideoInfo.optString(3));
                            List<KeyValueItem> videoList = new ArrayList<KeyValueItem>();
                            videoList.add(videoItem);
                            appInfo.setVideoList(videoList);
                            putListMeta(videoItem, new String[]{"HIT_ITEMS", "3", "VIDEO_URL"});
                        }
                    }
                    // VIDEO_UNDER equal to 1 sets hasVideo; a missing key reads as 0 and clears
                    // it.
                    appInfo.setHasVideo(imageObj.optInt("VIDEO_UNDER", 0) == 1);
                    BannerVideoInfo bannerVideoInfo = appInfo.getBannerVideoInfo();
                    if (bannerVideoInfo != null) {
                        // Each parse gives the banner video a fresh random UUID, style 4 and a
                        // back-reference to its app.
                        bannerVideoInfo.setUuid(UUID.randomUUID().toString());
                        bannerVideoInfo.setStyle(4);
                        bannerVideoInfo.setAppInfo(appInfo);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stores a media block under its position key (totalCount); a clash between blocks of the same
     * type discards the new one, and a move to count + 1 overwrites whatever was stored there, so
     * {2: type 1} plus a new type 0 at 2 gives {2: type 0, 3: type 1}.
     */
    public void putMediaItem(HashMap<Integer,SortedCheckItem> mediaItemMap,SortedCheckItem newItem) {
        if(mediaItemMap == null || newItem == null) {
            return;
        }
        int count = newItem.getTotalCount();
        SortedCheckItem oldItem = mediaItemMap.get(count);
        if(oldItem != null){
            // on a position clash the type-0 item keeps the slot and the type-1 item moves one down
            int newSort = newItem.getSortOrder();
            int oldSort = oldItem.getSortOrder();
            if(oldSort == 0 && newSort == 1) {
                newItem.setTotalCount(count + 1);
                mediaItemMap.put(count + 1, newItem);
            }else if(oldSort == 1 && newSort == 0) {
                mediaItemMap.put(count + 1, oldItem);
                mediaItemMap.put(count, newItem);
            }
        }else {
            mediaItemMap.put(count, newItem);
        }
    }

    private SortedCheckItem parseVideoItem(JSONArray mediaItem,int searchIndex) {
        PushDetailInfo pushDetailInfo = new PushDetailInfo();
        pushDetailInfo.setSearchQuery(searchQuery);
        pushDetailInfo.setSortOrder(mediaItem.optInt(0));
        // Positions arrive 1-based and are stored 0-based: a server value of 3 becomes 2, and a
        // missing value becomes -1.
        pushDetailInfo.setTotalCount(mediaItem.optInt(1) - 1);
        pushDetailInfo.setExpanded(mediaItem.optInt(2) == 1);

        ArticleListInfo listInfo = new ArticleListInfo();
        List<ArticleInfo> videoList = new ArrayList<>();
        listInfo.setArticles(videoList);
        JSONArray items = mediaItem.optJSONArray(3);
        // A block without its item array at index 3 yields null, which the caller keeps out of the
        // map.
        if(items == null ){
            return null;
        }
        for(int i = 0; i < items.length(); i++) {
            JSONArray itemArr = items.optJSONArray(i);
            if(itemArr != null) {
                ArticleInfo unitInfo = new ArticleInfo();
                // Row layout: 0 subtitle, 1 title, 2 rank, 3 cover URL, 4 tag array, 5 summary, 6
                // create time, 7 author.
                unitInfo.setSubtitle(itemArr.optString(0));
                unitInfo.setTitle(itemArr.optString(1));
                unitInfo.setRank(itemArr.optInt(2));
                unitInfo.setCoverUrl(itemArr.optString(3));
                unitInfo.setSummary(itemArr.optString(5));
                unitInfo.setCreateTime(itemArr.optLong(6));
                unitInfo.setAuthor(itemArr.optString(7));
                JSONArray tags = itemArr.optJSONArray(4);
                List<String> tagList = new ArrayList<String>();
                // A video row without a tag array at index 4 gets an empty tag list.
                for(int j = 0; tags != null && j < tags.length(); j++) {
                    tagList.add(tags.optString(j));
                }
                unitInfo.setTags(tagList);
                videoList.add(unitInfo);
            }
        }
        // The path includes the block's index in DATA, so each list is tied to element 3 of its
        // own row.
        putListMeta(videoList, new String[]{"MEDIA_DATA", "DATA", String.valueOf(searchIndex),"3"});
        pushDetailInfo.setData(listInfo);
        return pushDetailInfo;
    }

    private SortedCheckItem parseAudioItem(JSONArray mediaItem,int searchIndex) {
        PushListInfo pushListInfo = new PushListInfo();
        pushListInfo.setSearchQuery(searchQuery);
        // The header matches parseVideoItem: type, 1-based position stored minus one, and expanded
        // when element 2 is 1.
        pushListInfo.setSortOrder(mediaItem.optInt(0));
        pushListInfo.setTotalCount(mediaItem.optInt(1) - 1);
        pushListInfo.setExpanded(mediaItem.optInt(2) == 1);
        List<MarketBanner> listAudio = new ArrayList<>();
        JSONArray items = mediaItem.optJSONArray(3);
        if(items == null ){
            return null;
        }
        for(int i = 0; i < items.length(); i++) {
            JSONArray itemArr = items.optJSONArray(i);
            if(itemArr != null) {
                MarketBanner marketBanner = new MarketBanner();
                // Row layout: 0 title, 1 icon URL, 2 subtitle, 3 action URL, 4 create time, 5 tag,
                // 6 description.
                marketBanner.setTitle(itemArr.optString(0));
                marketBanner.setIconUrl(itemArr.optString(1));
                marketBanner.setSubtitle(itemArr.optString(2));
                marketBanner.setActionUrl(itemArr.optString(3));
                marketBanner.setCreateTime(itemArr.optLong(4));
                marketBanner.setTag(itemArr.optString(5));
                marketBanner.setDesc(itemArr.optString(6));
                listAudio.add(marketBanner);
            }
        }
        putListMeta(listAudio, new String[]{"MEDIA_DATA", "DATA", String.valueOf(searchIndex),"3"});
        pushListInfo.setItems(listAudio);
        return pushListInfo;
    }

    @Override
    protected BaseInfo parseItem(JSONArray appJson) throws JSONException {
        AppInfo info = (AppInfo) super.parseItem(appJson);
        // Installed apps are collected only when the filter flag is 1 and bit 2 of getIsFree is
        // set. A null slot 9 skips the collection.
        if(output != null && output.length >= 11 && output[9] != null && ((AtomicInteger)output[9]).get() == 1 &&  output[10] instanceof List
                && info != null && (info.getIsFree() & 2) > 0 && AppManager.getInstance(context).isAppInstalled(info.getPackageName(), 0, true)) {
            ((ArrayList<AppInfo>) output[10]).add(info);
        }
        return info;
    }

    @Override
    protected AppInfo parseAppInfoItem(JSONArray array) throws JSONException {
        AppInfo appInfo = super.parseAppInfoItem(array);
        // The last two elements of each app row are this request's additions: the second-to-last
        // is the hit flag, where 1 means hit, and the last is the search extra, so a 20-element
        // row reads indexes 18 and 19.
        appInfo.setHitItem(array.optInt(array.length() - 2) == 1);
        appInfo.setSearchExtra(array.optString(array.length() - 1));
        // The keyword is whatever buildRequestBody last stored, null if no body was built.
        appInfo.setSearchKeyword(searchQuery);
        return appInfo;
    }

    @Override
    protected boolean isCacheable() {
        // Fuzzy search responses are reported as not cacheable.
        return false;
    }

    @Override
    public String getProtocolKey() {
        return "SEARCH_FUZZY_QUERY";
    }

}
