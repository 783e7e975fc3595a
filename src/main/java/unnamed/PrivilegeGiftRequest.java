/*
 * Fetches the privilege gift list (key PRIVILEGE_GIFT) through the banner list parsing. It keeps
 * only gifts whose end time is still ahead of getElapsedSinceServer, and it never caches
 * responses.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeGiftRequest extends BannerListRequest {

	public PrivilegeGiftRequest(Context context) {
		super(context);
	}

	/**
	 * 解析response返回的json数据
	 */
	@Override
	protected int parseResponseBody(int resultCode, JSONObject root, Object[] outInput)
			throws JSONException
	{
		// A null root returns the code without touching outInput.
		if (root == null) {
			return resultCode;
		}
		if (resultCode == 200)
		{
			parseBannerResponse(root, outInput);

			// outInput[0] must be the caller's List<AppInfo>; entries are appended and the list is
			// not cleared first.
			List<AppInfo> array = (List<AppInfo>) outInput[0];

			JSONArray data = root.getJSONArray("DATA");

			// 解析数据
			List<AppInfo> tmpArray = new ArrayList<AppInfo>();
			for (int i = 0; i < data.length(); ++i)
			{
				JSONArray entry = data.getJSONArray(i);
				AppInfo appInfo = new AppInfo();
				tmpArray.add(appInfo);
				fillAppInfo(entry, appInfo);
				
				// The last element of each entry is taken as seconds and scaled to milliseconds,
				// for example 120 becomes 120000.
				long endTime = entry.optLong(entry.length() - 1) * 1000;
				appInfo.setEndTime(endTime);
				
				// An expired gift is dropped from the caller's list but still goes into tmpArray,
				// which is passed to putListMeta.
				if (appInfo.getEndTime() > ProtocolRequest.getElapsedSinceServer()) {
					array.add(appInfo);
				}
			}
			putListMeta(tmpArray, new String[]{"DATA"});
			storeNextIndex(root);
		}
		return resultCode;
	}

	@Override
	protected AppInfo parseAppInfoItem(JSONArray entry) throws JSONException {
		AppInfo appInfo = super.parseAppInfoItem(entry);
		// Items parsed through this path get the same end-time rule as the loop above.
		long endTime = entry.optLong(entry.length() - 1) * 1000;
		appInfo.setEndTime(endTime);
		return appInfo;
	}

	@Override
	public String getProtocolKey() {
		return "PRIVILEGE_GIFT";
	}

	@Override
	protected boolean isCacheable() {
		return false;
	}

}
