/*
 * Loads one page of a followed-content list, with optional banners, images and text extras, into
 * output slots supplied by the caller. Slot 0 receives list items and slot 1 receives image URLs.
 * Slot 2 receives the item count when it is a StringBuilder or a gift adapter. Slots 3 to 6, when
 * present, take banners, LARGEIMAGE, TIP_MSG and MINIMUM_CNT. The count field shifts banner app
 * ids and persists across responses, and the next page index is stored at the end of each parse.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowBannerListProtocol extends CustomBannerListRequest {

    /**
     * Zero turns the id shift off; a nonzero value is also incremented by each banner whose app id
     * is 0.
     */
    private int count = 0;

    public FollowBannerListProtocol(Context context) {
        super(context);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] input) throws JSONException {
        request.put("LIST_INDEX_START", input[0]);
        request.put("LIST_INDEX_SIZE", input[1]);
        if (input.length > 2) {
            request.put("PAGE_TMS", input[2]);
        }
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
                                    Object[] input) throws JSONException {
        if (response == null) {
            return status;
        }
        List<AppListItem> mAppInfos = (List<AppListItem>)input[0];
        List<String> mBannerList = (List<String>)input[1];
        // On an expired cache, fresh lists replace slots 0 and 1, so lists the caller already
        // holds are left untouched. Otherwise the existing lists are cleared and reused.
        if (isCacheExpired(response)) {
            mAppInfos = new ArrayList<AppListItem>(20);
            input[0] = mAppInfos;
            if (mBannerList != null) {
                mBannerList = new ArrayList<String>(20);
                input[1] = mBannerList;
            }
            Logger2.log("A new request for expired!" + getProtocolKey());
        } else {
            mAppInfos.clear();
            if (mBannerList != null) {
                mBannerList.clear();
                Logger2.log("Clear before parse cache." + getProtocolKey());
            }
        }

        parseImageUrls(response, mBannerList);

        String listData = response.optString("DATA");
        if (!StringUtils2.isEmpty((CharSequence) listData)) {
            JSONArray mAppJsonArray = new JSONArray(listData);
            List<AppListItem> allService = new ArrayList<AppListItem>();
            if (input[2] instanceof StringBuilder) {
                ((StringBuilder)input[2]).append(mAppJsonArray.length());
            } else if (input[2] instanceof GiftListController.GiftListAdapter) {
                ((GiftListController.GiftListAdapter)input[2]).addLoadedCount(mAppJsonArray.length());
            }
            AppListItem item = null;
            for (int i = 0; i < mAppJsonArray.length(); i++) {
                item = HomeRecommendParser.parseListItem(this, mAppJsonArray.getJSONArray(i), context, i);
                if (item != null) {
                    onItemParsed(item);
                    mAppInfos.add(item);
                }
                // Null items are kept out of the visible list but still added to the list reported
                // to onListParsed, so that list has one entry per response row.
                allService.add(item);
            }
            onListParsed(allService, new String[] {
                "DATA"
            });
        } else {
            // When DATA is empty, a StringBuilder count slot receives 0 and a gift adapter is left
            // unchanged.
            if (input[2] instanceof StringBuilder) {
                ((StringBuilder)input[2]).append(0);
            }
        }

        if (response.has("BANNER") && input.length > 3) {
            String bannerData = response.getString("BANNER");
            List<AppBaseInfo2> bannerList = (List<AppBaseInfo2>)input[3];
            if (!StringUtils2.isEmpty((CharSequence) bannerData) && bannerList != null) {
                bannerList.clear();
                BannerListRequest.parseBanners(this, bannerData, bannerList, null, false, null, context, response.optBoolean("CACHE_EXPIRED_RES"), 0);
                for (AppBaseInfo2 item : bannerList) {
                    // Ids drop by one and then rise by count. With count 3, app id 5 becomes 7,
                    // while app id 0 first raises count to 4 and then becomes 3. With count 0,
                    // every id only drops by one.
                    int id = item.getAppId() - 1;
                    if (count != 0 && id == -1) {
                        count++;
                    }
                    item.setAppId(id + count);
                }
            }
        }

        if (response.has("LARGEIMAGE") && input.length > 4) {
            String largeimage = response.optString("LARGEIMAGE");
            ((StringBuilder)input[4]).append(largeimage);
        }
        if (response.has("TIP_MSG") && input.length > 5) {
            ((StringBuilder)input[5]).append(response.optString("TIP_MSG"));
        }
        if (response.has("MINIMUM_CNT") && input.length > 6) {
            ((StringBuilder)input[6]).append(response.optString("MINIMUM_CNT"));
        }
        storeNextIndex(response);
        return status;
    }

    /**
     * Appends each entry of the IMAGE array to the given list. A malformed array is logged, and
     * the entries already added stay in the list.
     */
    protected void parseImageUrls(JSONObject response, List<String> imgUrlList) {
        try {

            String imageData = response.optString("IMAGE");
            if (!StringUtils2.isEmpty((CharSequence) imageData) && imgUrlList != null) {
                JSONArray imgJsonArray = new JSONArray(imageData);
                for (int i = 0; i < imgJsonArray.length(); i++) {
                    imgUrlList.add(imgJsonArray.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getProtocolKey() {
        return "FOLLOW_BANNER_LIST";
    }

    @Override
    public boolean isPagedList() {
        return true;
    }
}
