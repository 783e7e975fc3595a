/*
 * Runs a news search and parses two results side by side: app rows from SOURCE_LIST and banner
 * rows from DATA. The caller passes input as [list start, page size, query] and output as
 * [List<MarketBanner>, HashMap<String, AppInfo>], where the map keeps apps by package name across
 * calls. Results are appended and nothing is cleared. The request is never cacheable.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNewsListRequest extends BannerListRequest {

    public SearchNewsListRequest(Context context) {
        super(context);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    public String getProtocolKey() {
        return "SEARCH_NEWS_LIST";
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject params, Object[] input) throws JSONException {
        params.put("LIST_INDEX_START", input[0]);
        params.put("LIST_INDEX_SIZE", input[1]);
        params.put("SEARCH_QUERY", (String) input[2]);
        return params;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject responseBody, Object[] output) throws JSONException {
        if (responseBody == null) {
            return statusCode;
        }
        // Nothing is parsed unless both output slots are non-null and both SOURCE_LIST and DATA
        // are non-empty; otherwise the status is returned with output untouched.
        if (output != null && output.length >= 0) {
            if (output.length >= 2 && output[0] != null && output[1] != null) {
                String listStr = responseBody.optString("SOURCE_LIST");
                String bannerStr = responseBody.optString("DATA");
                if (!StringUtils.isEmpty(listStr) && !StringUtils.isEmpty(bannerStr)) {
                    HashMap<String, AppInfo> appMap = (HashMap<String, AppInfo>) output[1];
                    JSONArray sourceUrls = new JSONArray(listStr);
                    List<AppInfo> appList = new ArrayList<AppInfo>();

                    for (int i = 0; i < sourceUrls.length(); ++i) {
                        JSONArray jsonArray = sourceUrls.optJSONArray(i);
                        if (jsonArray == null) {
                            continue;
                        }
                        String pkgName = jsonArray.optString(0);
                        // Index 13 is compared with the stored app's versionCode; with a stored 5,
                        // a row value of 5 adds null, while 6 reparses the row and replaces the
                        // map entry.
                        int sortOrder = jsonArray.optInt(13);
                        AppInfo appInfo = appMap.get(pkgName);
                        if (appInfo != null && sortOrder <= appInfo.getVersionCode()) {
                            // A null entry stands for an app already held in the map, keeping one
                            // list slot per parsed row.
                            appList.add(null);
                        } else {
                            AppInfo newAppInfo = super.parseAppInfoItem(jsonArray);
                            appList.add(newAppInfo);
                            // A row that parseAppInfoItem cannot turn into an app still adds null
                            // to the list but leaves the map unchanged.
                            if (newAppInfo != null) {
                                appMap.put(pkgName, newAppInfo);
                            }
                        }
                    }
                    putListMeta(appList, new String[]{"SOURCE_LIST"});


                    List<MarketBanner> list = (List<MarketBanner>) output[0];
                    JSONArray bannerUrls = new JSONArray(bannerStr);
                    // Each banner row is [title, subtitle, banner url, action url, create time,
                    // tag, desc]; entries that are not arrays are skipped.
                    for (int i = 0; i < bannerUrls.length(); ++i) {
                        JSONArray jsonArray = bannerUrls.optJSONArray(i);
                        if (jsonArray == null) {
                            continue;
                        }
                        MarketBanner banner = new MarketBanner();
                        banner.setTitle(jsonArray.optString(0));
                        banner.setSubtitle(jsonArray.optString(1));
                        banner.setBannerUrl(jsonArray.optString(2));
                        banner.setActionUrl(jsonArray.optString(3));
                        banner.setCreateTime(jsonArray.optLong(4));
                        banner.setTag(jsonArray.optString(5));
                        banner.setDesc(jsonArray.optString(6));
                        list.add(banner);
                    }
                    String[] param = new String[]{"DATA"};
                    // The banner list's meta path is DATA, the reply key its rows came from.
                    putListMeta(list, param);

                }
            }


        }

        return statusCode;
    }
}
