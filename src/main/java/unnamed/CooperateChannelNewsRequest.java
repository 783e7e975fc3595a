/*
 * Parses a cooperate-channel news page. The first APP_INFO row becomes one shared AppInfo, and the
 * last two elements of that row give a source name and a position. Each DATA row becomes a
 * VideoInfo that carries this app, source and position, and is appended to the caller's list in
 * extras[0]. Both lists are recorded with putListMeta before TagListRequest's own parsing runs.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperateChannelNewsRequest extends TagListRequest {
	
	public CooperateChannelNewsRequest(Context context, String pageName, int pageType) {
		super(context, pageName, pageType);
	}
	
	@Override
	public String getProtocolKey() {
		return "COOPERATE_CHANNEL_NEWS";
	}
	
	@Override
	protected int parseResponseBody(int status, JSONObject res, Object[] extras) throws JSONException {
		// Only a 200 response with a body is parsed here, but the superclass parse runs for every
		// response.
		if (res != null && status == 200) {
			final List list = (List) extras[0];
			JSONArray appInfoList = res.optJSONArray("APP_INFO");
			String sourceName = "";
			int position = 0;
			// Without APP_INFO, each video gets an empty AppInfo, an empty source name and
			// position 0.
			AppInfo info = new AppInfo();
			if (appInfoList != null && appInfoList.length() > 0) {
				JSONArray array = appInfoList.optJSONArray(0);
				info = BannerListRequest.parseAppInfo(array);
				// The app row holds app fields first, then the source name at length-2 and the
				// position at length-1. For example, a 12-element row has the source at 10 and the
				// position at 11. getString throws if that element is missing.
				sourceName = array.getString(array.length() - 2);
				position = array.optInt(array.length() - 1);
				
				List<AppInfo> appInfoListTemp = new ArrayList<AppInfo>(1);
				appInfoListTemp.add(info);
				putListMeta(appInfoListTemp, new String[] { "APP_INFO" });
			}
			final List<VideoInfo> videoList = parseItems(res.optJSONArray("DATA"), info, sourceName, position);
			list.addAll(videoList);
			putListMeta(videoList, new String[] { "DATA" });
		}
		return super.parseResponseBody(status, res, extras);
	}
	
	public List<VideoInfo> parseItems(JSONArray array, AppInfo info, String sourceName, int position) {
		List<VideoInfo> outputList = new ArrayList<VideoInfo>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONArray jsonArray = array.optJSONArray(i);
				if (jsonArray == null) {
					continue;
				}
				// tabName and tabType come from the superclass and are passed on as the pageName
				// and pageType arguments.
				final VideoInfo video = parseItem(jsonArray, info, sourceName, position, tabName, tabType);
				if (video != null) {
					outputList.add(video);
				}
			}
		}
		return outputList;
	}
	
	public VideoInfo parseItem(JSONArray array, AppInfo info, String sourceName, int position, String pageName, int pageType) {
		if (array == null) {
			return null;
		}
		// The row layout is fixed by position: 0 name, 1 category, 2 label2, 3 subtype, 4 url, 5
		// icon, 6 sort index, 7 tag array, 8 rank, 9 desc, 10 extra. Missing entries fall back to
		// the opt defaults, an empty string or 0.
		int count = 0;
		final VideoInfo videoInfo = new VideoInfo();
		videoInfo.setName(array.optString(count++));
		videoInfo.setCategory(array.optString(count++));
		videoInfo.setLabel2(array.optString(count++));
		videoInfo.setSubtype(array.optInt(count++));
		videoInfo.setUrl(array.optString(count++));
		videoInfo.setIconUrl(array.optString(count++));
		videoInfo.setSortIndex(array.optInt(count++));
		JSONArray tagArray = array.optJSONArray(count++);
		List<String> tags = new ArrayList<String>();
		// A missing tag array or an empty one still gives an empty list, never null.
		if (tagArray != null && tagArray.length() > 0) {
			for (int i = 0; i < tagArray.length(); i++) {
				tags.add(tagArray.optString(i));
			}
		}
		videoInfo.setTags(tags);
		videoInfo.setRank(array.optInt(count++));
		videoInfo.setDesc(array.optString(count++));
		videoInfo.setAppInfo(info);
		videoInfo.setSourceName(sourceName);
		videoInfo.setPosition(position);
		videoInfo.setPageName(pageName);
		// pageType is stored through setIndex.
		videoInfo.setIndex(pageType);
		// extra is read from index 10, after the caller-supplied fields have been set.
		videoInfo.setExtra(array.optString(count++));
		return videoInfo;
	}
	
}
