/*
 * Fetches the home page extension ads and turns the DATA string into CategoryInfo3 groups. An
 * entry with DATA becomes an app group with count 1, and an entry with DATA_BANNER becomes a
 * banner group with count 2, so one entry may yield both. When an entry's FILTER is 1, installed
 * apps and banners are replaced by null placeholders rather than removed, which keeps positions
 * aligned with the server rows. Static helpers convert single banners to and from positional
 * arrays.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeExtentAdRequest extends BannerListRequest {

	public HomeExtentAdRequest(Context context) {
		super(context);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject requestBody,
			Object[] params) throws JSONException {
		// The request carries only the OLD_STYLE flag, and params are not read.
		requestBody.put("OLD_STYLE", "1");
		return requestBody;
	}

	@Override
	protected int parseResponseBody(int statusCode, JSONObject responseBody,
			Object[] output) throws JSONException {
		if (statusCode == 200) {
			List<CategoryInfo3> categoryInfos = (List<CategoryInfo3>) output[0];
			// Parsing also stores HIDE_RECOMMEND in preferences as a side effect; the stored flag
			// is true only when the value is 1.
			AppPrefs.getInstance(context).setHideRecommend(responseBody.optInt("HIDE_RECOMMEND") == 1);
			String advertiseData = responseBody.optString("DATA");
			JSONArray categoryJsonArray = new JSONArray(advertiseData);
			CategoryInfo3 categoryInfo = null;
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				JSONObject infoObject = categoryJsonArray.optJSONObject(i);
				if (infoObject != null) {
					String id = infoObject.optString("ID");
					boolean filterInstalled = infoObject.optInt("FILTER") == 1;
					if (infoObject.has("DATA")) {
						categoryInfo = new CategoryInfo3(id, filterInstalled);
						categoryInfo.setCount(1);
						JSONArray appJsonArray = infoObject.optJSONArray("DATA");
						AppInfo appInfo = null;
						List<AppInfo> appInfos = null;
						// An empty DATA array leaves the app list null, and no list metadata is
						// recorded for it.
						if (appJsonArray.length() > 0) {
							appInfos = new ArrayList<AppInfo>(appJsonArray.length());
							for (int j = 0; j < appJsonArray.length(); j++) {
								JSONArray appJson = appJsonArray.optJSONArray(j);
								// Empty or non-array rows become null, so index j still matches
								// the server's row j.
								if (null != appJson && appJson.length() != 0) {
									appInfo = parseAppInfoItem(appJson);

									if (filterInstalled && AppManager.getInstance(context).isInstalled(appInfo.getCommentList(), appInfo.getDescription(), true)) {
										appInfos.add(null);
										Logger.info("the featured app " + appInfo.getTopVideoInfo() + " is installed! replace with null. loop index " + i);
									} else {
										appInfos.add(appInfo);
									}
								} else {
									appInfos.add(null);
								}
							}
							// Metadata is tagged with the path DATA, entry index, DATA, for
							// example {DATA, 2, DATA} for the third entry.
							putListMeta(appInfos, new String[] { "DATA",
									String.valueOf(i), "DATA" });
						}
						categoryInfo.setAppList(appInfos);
						categoryInfos.add(categoryInfo);
					}
					if (infoObject.has("DATA_BANNER")) {
						categoryInfo = new CategoryInfo3(id, filterInstalled);
						categoryInfo.setCount(2);
						JSONArray bannerJsonArray = infoObject
								.optJSONArray("DATA_BANNER");
						List<SingleColumnsBanner> banners = null;
						if (bannerJsonArray.length() > 0) {
							SingleColumnsBanner banner = null;
							banners = new ArrayList<SingleColumnsBanner>(
									bannerJsonArray.length());
							for (int j = 0; j < bannerJsonArray.length(); j++) {
								JSONArray bannerJson = bannerJsonArray
										.optJSONArray(j);
								if (null != bannerJson
										&& bannerJson.length() != 0) {
									banner = parseFeaturedBanner(context,
											bannerJson);
									AppInfo bannerApp = null;
									// parseFeaturedBanner returns null when a launch info is
									// already handled, and that case is logged as filtered by the
									// launch flag.
									if (null != banner) {
										bannerApp = banner
												.getAppInfo();
									}

									// A banner is kept when it parsed and either filtering is off
									// or its app is not installed. Otherwise a null holds its
									// slot.
									if (null != banner && (!filterInstalled || !AppManager
											.getInstance(context).isInstalled(
													bannerApp
															.getCommentList(),
													bannerApp
															.getDescription(),
													true))) {
										banners.add(banner);
									} else {
										banners.add(null);
										if (null == bannerApp) {
											Logger.info("the featured app filter by launch FLAG");
										} else {
											Logger.info("the featured app "
													+ bannerApp.getTopVideoInfo()
													+ " is installed! replace with null.");
										}
									}
								} else {
									banners.add(null);
								}
							}
							putListMeta(banners, new String[] { "DATA",
									String.valueOf(i), "DATA_BANNER" });
						}
						categoryInfo.setSubCategories(banners);
						categoryInfos.add(categoryInfo);
					}
				}
			}
			// Top-level banner data goes through the inherited parser. Output slot 2, if it is a
			// JSONObject, receives the raw BANNER string, and slot 3, if it is an Object array, is
			// passed to reportPostNum.
			parseBannerResponse(responseBody, output);
		    if (output.length >= 3 && (output[2] instanceof JSONObject)) {
                ((JSONObject)output[2]).put("BANNER", responseBody.optString("BANNER"));
            }
		    if (output.length >= 4 && (output[3] instanceof Object[])) {
		        reportPostNum(responseBody, (Object[])output[3]);
		    }
		}
		return statusCode;
	}

	/**
	 * Builds a featured banner from positional columns 0 to 7. It returns null when the dispatcher
	 * already handles its launch or label launch info. That check runs right after columns 3 and 7
	 * are stored and before anything else is read.
	 */
	public static SingleColumnsBanner parseFeaturedBanner(Context context,
			JSONArray item) {
	    SingleColumnsBanner banner = new SingleColumnsBanner();
	    banner.setAppInfoJson(item.optString(3));
	    String html = item.optString(7);
        banner.setLabelLaunchInfoJson(html);
	    if (ActionDispatcher.getInstance().isHandled(context, banner.getLaunchInfo())
	            || ActionDispatcher.getInstance().isHandled(context, banner.getLabelLaunchInfo())) {
	        return null;
	    }
	    banner.setBannerType(26);
	    if (null != banner.getLaunchInfo()) {
	        banner.setPackageName(banner.getLaunchInfo().getPackageName3());
	    }
	    banner.setImage3GUrl(item.optString(0));
	    banner.setTitle(item.optString(1));
	    AppInfo appInfo = parseAppInfoOfType(item.optJSONArray(2), AppInfo.class);
	    banner.setAppInfo(appInfo);
	    if (null != banner.getLabelLaunchInfo()) {
	        banner.getLabelLaunchInfo().setShortName(appInfo.getShortName());
	    }
	    if (null != banner.getLaunchInfo()) {
	        banner.getLaunchInfo().setShortName(appInfo.getShortName());
	    }
	    String imageWifiUrl = item.optString(4);
	    // An empty Wi-Fi image URL falls back to the 3G image URL.
	    if (StringUtils.isEmpty(imageWifiUrl)) {
	        banner.setImageWifiUrl(banner.getImage3GUrl());
	    } else {
	        banner.setImageWifiUrl(imageWifiUrl);
	    }
	    banner.setSource(item.optString(5));
	    String label = item.optString(6);
	    banner.setLabelStr(label);
	    // Review count is 4 only when both the label and the label launch JSON are non-empty;
	    // otherwise it is 1.
	    if (StringUtils.isEmpty(label) || StringUtils.isEmpty(html)) {
	        banner.setReviewCount(1);
	    } else {
	        banner.setReviewCount(4);
	    }
	    banner.setSortOrder(1);
	    banner.setSelected(true);
	    return banner;
    }
	
	/**
	 * Builds a banner from a row in a different column order. Here the ID, review count, label
	 * launch JSON and package name are read from columns instead of derived, and no dispatcher
	 * check is made.
	 */
	public static SingleColumnsBanner parseActionBanner(JSONArray data) {
	    SingleColumnsBanner b = new SingleColumnsBanner();
        b.setBannerType(26);
        b.setBannerId(data.optInt(0));
        b.setImage3GUrl(data.optString(1));
        b.setTitle(data.optString(2));
        AppInfo appInfo = parseAppInfoOfType(data.optJSONArray(3), AppInfo.class);
        b.setAppInfo(appInfo);
        b.setAppInfoJson(data.optString(4));
        if (null != b.getLaunchInfo()) {
            b.getLaunchInfo().setShortName(appInfo.getShortName());
        }
        String imageWifiUrl = data.optString(5);
        if (StringUtils.isEmpty(imageWifiUrl)) {
            b.setImageWifiUrl(b.getImage3GUrl());
        } else {
            b.setImageWifiUrl(imageWifiUrl);
        }
        b.setSource(data.optString(6));
        b.setReviewCount(data.optInt(7));
        b.setLabelStr(data.optString(8));
        b.setLabelLaunchInfoJson(data.optString(9));
        if (null != b.getLabelLaunchInfo()) {
            b.getLabelLaunchInfo().setShortName(appInfo.getShortName());
        }
        b.setPackageName(data.optString(10));
        b.setSortOrder(1);
        b.setSelected(true);
        return b;
	}

    /**
     * Writes a banner into an 11-column array. Column 0 holds the package name, column 3 the
     * nested app info array and column 10 the extra value.
     */
    public static JSONArray toJsonArray(SingleColumnsBanner b) throws JSONException {
        JSONArray data = new JSONArray();
        data.put(0, b.getPackageName())
            .put(1, b.getImage3GUrl())
            .put(2, b.getTitle14())
            .put(3, BannerListRequest.toJsonArray(b.getAppInfo()))
            .put(4, b.getAppInfoJson())
            .put(5, b.getImageWifiUrl())
            .put(6, b.getSource())
            .put(7, b.getReviewCount())
            .put(8, b.getLabelStr())
            .put(9, b.getLabelLaunchInfoJson())
            .put(10, b.getExtra());
        return data;
    }

	@Override
	public String getProtocolKey() {
		return "HOME_EXTENT_AD_V1";
	}

}
