/*
 * Loads a page of an app's historical versions. The request sends the app ID, start index and page
 * size. Response rows replace the caller's AppInfo list, and each entry is marked as a historical
 * version. Caching is on only for the first page, in a file named per app. The install-recommend
 * flag comes from the AppInfo given to the constructor.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryListProtocol extends JSONProtocol {
	private static final String GET_HISTORY_VERSIONS = "GET_HISTORY_VERSIONS";
	private static final String LIST_TIP = "TIP";
	private static final String ID = "ID";
	private static final String LIST_INDEX_START = "LIST_INDEX_START";
	private static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	/**
	 * May be null, in which case parsed entries keep their default install-recommend flag.
	 */
	private AppInfo mInfoInstallRecommend;

	public HistoryListProtocol(Context context,AppInfo info) {
	    super(context);
		mInfoInstallRecommend = info;
	}

	@Override
    protected boolean isCacheEnabled() {
        try
        {
            // Caching is on only when the second element of mInput is the Integer 0: a start of 0
            // caches and a start of 20 does not. A non-Integer falls back to the superclass
            // choice.
            return mInput != null && mInput.length > 0
                    && ((Integer)mInput[1]).intValue() == 0;
        }
        catch (ClassCastException ex)
        {
            return super.isCacheEnabled();
        }
    }

	@Override
    protected String getCacheFileName(Object... args)
    {
        // App id 123 gives the file name GET_HISTORY_VERSIONS_123, so each app's first page is
        // cached separately.
        return getKey() + "_" + args[0];
    }
	
	@Override
    protected JSONObject onMakeRequest(JSONObject request, Object... args)
	                                                                      throws JSONException {
		// args[0] must be a Long, or the cast throws ClassCastException.
		request.put(ID, (Long)args[0]);
		request.put(LIST_INDEX_START, args[1]);
		request.put(LIST_INDEX_SIZE, args[2]);
		
		return request;
	}

	@Override
    protected int onParseResponse(int errorCode, JSONObject response,
	                              Object... output) throws JSONException {
		if(response == null){
			return errorCode;
		}
		List<AppInfo> result = (List<AppInfo>)output[0];
		// The list is cleared before DATA is read. If getJSONArray then throws because DATA is
		// missing, the caller is left with an empty list.
		result.clear();
		JSONArray data = (JSONArray)response.getJSONArray("DATA");
		// An optional second output is a String array whose first slot receives the tip, or an
		// empty string when there is none.
		if(output.length >= 2){
			String tip = response.optString(LIST_TIP);
			((String[])output[1])[0] = tip;
		}
		int len = data.length();
		for(int i = 0; i < len; i++){
			JSONArray row = data.getJSONArray(i);
			AppInfo info =  new AppInfo();

			// Columns are fixed by position from 0 to 19. Only the id uses getLong, so a missing
			// id throws while the other columns fall back to defaults.
			info.setAid(row.getLong(0));
			info.setPackageName(row.optString(1));
			info.setIconUrl(row.optString(2));
			info.setAppName(row.optString(3));
			info.setAppPromulgateTime(row.optString(4));
			info.setAppVersionName(row.optString(5));
			info.setAppVersionCode(row.optInt(6));
			info.setIntegrateUrl(row.optString(7));
			info.setAppSize(row.optLong(8));
			info.setHistoricalVersion(true);
			info.setLibs(row.optJSONArray(9));
			info.setSignature(row.optString(10, ""));
			info.setMinSystemVersion(row.optString(11));
			info.setFileType(getFileType(row.optInt(12)));
			info.setBriefDescription(row.optString(13));
			info.setUpdateDes(row.optString(14));
			String maxMinSdk = row.optString(15);
			// Column 15 is a text value handed to AppListProtocol.parseMaxMinSdk, which sets the
			// SDK limits on info.
			AppListProtocol.parseMaxMinSdk(maxMinSdk, info);
			info.setIconGifUrl(row.optString(16));
			info.setDownloadFlg(row.optInt(17));
			info.setCk256Md5(row.optString(18));
			// When column 19 is missing, the AppInfo keeps its current extra info.
			info.setExtraInfo(row.optString(19, info.getExtraInfo()));
			info.setExpandStatus(null);
			if (mInfoInstallRecommend != null) {
				info.setInstallRecommend(mInfoInstallRecommend.isInstallRecommend());
			}
			result.add(info);

		}
		
		
		return errorCode;
	}

	/**
	 * Server codes 2 and 3 pass through unchanged; any other value, including 0 from a missing
	 * column, maps to 1. For example, 7 becomes 1.
	 */
	protected int getFileType(int jsonFileType)
    {
        switch (jsonFileType)
        {
        case 2:
            return 2;
        case 3:
            return 3;
        default:
            return 1;
        }
    }
	
	@Override
    public String getKey() {
		return GET_HISTORY_VERSIONS;
	}

	@Override
	protected int getVersion() {
		return 0x00000010;
	}

	@Override
    protected boolean notifyUseCache()
    {
        return true;
    }
}
