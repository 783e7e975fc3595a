/*
 * Parses the search hot-keyword list. The response is a JSON array whose elements are themselves
 * JSON arrays. Each one is read by position according to its leading type code (1, 2, or 4/5) into
 * a SearchKeywordsInfo. An entry reaches the caller's list only if it has keywords and
 * LaunchManager does not hide its launch info. A type 2 entry that carries a version code is also
 * dropped when AppManager reports that package and version as installed.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.util.ImageUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHotKeywordsProtocol extends KeywordsProtocol {

	public static final String KEY = "SEARCH_HOT_KEYWORDS";

	public SearchHotKeywordsProtocol(Context context) {
		super(context);
	}

	@Override
	protected void doParseData(String result, List<SearchKeywordsInfo> baseList) throws JSONException {

		JSONArray array = new JSONArray(result);

		for (int i = 0; i < array.length(); i++) {
			SearchKeywordsInfo info = new SearchKeywordsInfo();
			// Each element is taken as a string and parsed again, so an array element works
			// directly. An element whose text is not a JSON array throws JSONException and ends
			// the whole parse.
			JSONArray infoArray = new JSONArray(array.optString(i));
			int type = infoArray.optInt(0);
			info.setType(type);

			// Type codes other than 1, 2, 4 and 5 set nothing on the info except its type.
			if (type == 1) {
				info.setKeywords(infoArray.optString(1));
				info.setLaunchInfo(parseLaunch(infoArray.optString(2)));
				info.setTitleColor(infoArray.optString(3));

			} else if (type == 2) {
				info.setIconUrl(infoArray.optString(1));
				info.setKeywords(infoArray.optString(2));
				info.setPackageName(infoArray.optString(3));
				info.setIconGifUrl(infoArray.optString(4));
				info.setLaunchInfo(parseLaunch(infoArray.optString(5)));
				info.setAppVersionCode(infoArray.optInt(6));
                info.setChangeLat(infoArray.optInt(7));
                info.setTitleColor(infoArray.optString(8));
			} else if (type == 4 || type == 5) {
				info.setKeywords(infoArray.optString(1));
				String thumbUrl = infoArray.optString(2);
				// A non-empty GIF thumbnail is stored as the GIF URL as well as the icon URL.
				// Every thumbnail, empty or not, becomes the icon URL.
				if (!StringUtils.isEmpty(thumbUrl)) {

					if (ImageUtils.isGifThumbnail(thumbUrl)) {

						info.setIconGifUrl(thumbUrl);

					}
				}
				info.setIconUrl(thumbUrl);
				info.setLaunchInfo(parseLaunch(infoArray.optString(3)));
				info.setTitleColor(infoArray.optString(4));
			}

			if (!StringUtils.isEmpty(info.getKeywords()) && !LaunchManager.getInstance().checkBannerShouldHiden(mContext, info.getLaunchInfo())) {
				// A version code of 0, which optInt also gives when index 6 is absent, skips the
				// installed check, so the entry is kept.
				if (type == 2 && info.getAppVersionCode() != 0) {
					if (!AppManager.getInstance(mContext).isInstalled(info.getPackageName(), info.getAppVersionCode())) {
						baseList.add(info);
					}
				} else {
					baseList.add(info);
				}

			}
		}

	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected int getVersion() {

		return 7;
	}

	/**
	 * An empty launch string gives null instead of being passed to LaunchManager.
	 */
	public LaunchBaseInfo parseLaunch(String launch) {
		if (!StringUtils.isEmpty(launch)) {
			return LaunchManager.getInstance().parseLaunch(launch);
		}
		return null;
	}
}
