/*
 * Turns hot-search keyword data into SearchKeywordsInfo entries. In each entry, the first element
 * picks a field layout and the remaining fields are read in that order. Launch data is resolved
 * through ActionDispatcher. An entry is kept only when it has keywords and unblocked launch data,
 * and, for a positioned type 2 entry, when its app is not hidden.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HotKeywordsRequest extends CachedRequest {

	public HotKeywordsRequest(Context context) {
		super(context);
	}

	@Override
	public String getProtocolKey() {
		return "SEARCH_HOT_KEYWORDS";
	}

	@Override
	protected int getVersion() {
		return 7;
	}

	// Parses the hot keyword entries and adds the visible ones to items
	@Override
	protected void parseItems(String json, List<SearchKeywordsInfo> items)
			throws JSONException {
		// Each element of this array is itself a JSON array, taken as text and parsed again below.
		JSONArray jsonarr = new JSONArray(json);
		for (int i = 0; i < jsonarr.length(); i++) {
			SearchKeywordsInfo keywordsInfo = new SearchKeywordsInfo();
			// index walks the entry's fields in order; index 0 is the type, so reading starts at
			// index 1.
			int index = 1;
			JSONArray jobs = new JSONArray(jsonarr.optString(i));
			int type = jobs.optInt(0);
			keywordsInfo.setType8(type);

			// Type 1 layout: keywords, launch data, description.
			if (type == 1) {
				keywordsInfo.setKeywords(jobs.optString(index++));
				LaunchBaseInfo launchInfo = findLaunchInfo(jobs.optString(index++));
				keywordsInfo.setLaunchInfo(launchInfo);
				keywordsInfo.setDescription(jobs.optString(index++));

			} else if (type == 2) {
				// Type 2 has the longest layout: icon, keywords, package, GIF icon, launch data,
				// position, display mode, description.
				keywordsInfo.setIconUrl(jobs.optString(index++));
				keywordsInfo.setKeywords(jobs.optString(index++));
				keywordsInfo.setPackageName(jobs.optString(index++));
				keywordsInfo.setIconGifUrl(jobs.optString(index++));
				LaunchBaseInfo launchInfo = findLaunchInfo(jobs.optString(index++));
				keywordsInfo.setLaunchInfo(launchInfo);
				keywordsInfo.setPosition(jobs.optInt(index++));
				keywordsInfo.setDisplayMode(jobs.optInt(index++));
				keywordsInfo.setDescription(jobs.optString(index++));

			} else if (type == 4) {
				keywordsInfo.setKeywords(jobs.optString(index++));
				// Types 4 and 5 share one layout. Their single screen icon is always stored as the
				// icon URL, and also as the GIF URL when ImageUtils reports a GIF.
				String screen_icon = jobs.optString(index++);
				if (!StringUtils.isEmpty(screen_icon)) {
					if (ImageUtils.isGifType(screen_icon)) {
						keywordsInfo.setIconGifUrl(screen_icon);
					}
				}
				keywordsInfo.setIconUrl(screen_icon);
				LaunchBaseInfo launchInfo = findLaunchInfo(jobs.optString(index++));
				keywordsInfo.setLaunchInfo(launchInfo);
				keywordsInfo.setDescription(jobs.optString(index++));

			} else if (type == 5) {
				keywordsInfo.setKeywords(jobs.optString(index++));
				String screen_icon = jobs.optString(index++);
				if (!StringUtils.isEmpty(screen_icon)) {
					if (ImageUtils.isGifType(screen_icon)) {
						keywordsInfo.setIconGifUrl(screen_icon);
					}
				}
				keywordsInfo.setIconUrl(screen_icon);
				LaunchBaseInfo launchInfo = findLaunchInfo(jobs.optString(index++));
				keywordsInfo.setLaunchInfo(launchInfo);
				keywordsInfo.setDescription(jobs.optString(index++));
			}
			// An entry is added only if it has non-empty keywords and ActionDispatcher does not
			// block its launch data.
			if (!StringUtils.isEmpty(keywordsInfo.getKeywords())
					&& !ActionDispatcher.getInstance().isBlocked(context, keywordsInfo.getLaunchInfo())) {
				
				// A type 2 entry with a non-zero position is also dropped when AppManager reports
				// its package hidden at that position; position 0 skips this check.
				if(type == 2 && keywordsInfo.getPosition() != 0) {
					boolean isHidden = AppManager.getInstance(context).isAppHidden(keywordsInfo.getPackageName6(), keywordsInfo.getPosition());
					if(!isHidden){
						items.add(keywordsInfo);
					}
				} else {
					items.add(keywordsInfo);
				}
			}
		}
	}

	/**
	 * Returns null for empty launch JSON without asking ActionDispatcher, so such entries carry a
	 * null launch info into the block check.
	 */
	public LaunchBaseInfo findLaunchInfo(String launchInfoJson) {
		if (!StringUtils.isEmpty(launchInfoJson)) {
			return ActionDispatcher.getInstance().findLaunchInfo(launchInfoJson);
		} else {
			return null;
		}
	}
}
