/*
 * Fetches the skin list under protocol version 2, and on a 200 reply rebuilds the caller's theme
 * list with a default theme first, then one ThemeInfo per server row. The reply's timestamp, raw
 * body and silent-download flag are saved to AppPrefs along the way.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinListRequest extends ProtocolRequest{

	private AppPrefs skinSettings;
	private Context appContext;
	
	public SkinListRequest(Context context) {
		super(context);
		skinSettings = AppPrefs.getInstance(context);
		this.appContext = context;
	}
	
	@Override
	protected int getVersion() {
		return 2;
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject body, Object[] params)
			throws JSONException {
		body.put("REQUIRED_VERSION", params[0]);
		body.put("TIMESTAMP", params[1]);
		body.put("SSN",StorageUtil.getSsn(appContext));
		return body; 
	}

	@Override
	protected int parseResponseBody(int statusCode, JSONObject body,
			Object[] output) throws JSONException {
		List<ThemeInfo> themeList = (List<ThemeInfo>)output[0];
		// Other status codes leave the list untouched; on 200 it is cleared and the default theme,
		// id 0 and checked, is added before anything is read, so a later JSONException leaves only
		// that entry.
		if(200 == statusCode && themeList != null) {
			themeList.clear();
			
			ThemeInfo defTheme = new ThemeInfo();
			defTheme.setThemeId(0L);
			defTheme.setSkinPackage("cn.ralrenex.market.skin.default");
			defTheme.setThemeTitle("cn.ralrenex.market.skin.default");
			defTheme.setChecked(true);
			themeList.add(defTheme);
			
			// TIMESTAMP and DATA are read with getLong and getString, which throw when the key is
			// missing.
			long kst = body.getLong("TIMESTAMP");
			skinSettings.setKst(kst);
			String skinListData = body.getString("DATA");

			skinSettings.setAccount(body.toString());
			skinSettings.setSkinSilentDownload(body.optInt("SILENT_DOWNLOAD") == 1);
			AppManager appManager = AppManager.getInstance(appContext);
			if(!StringUtils.isEmpty(skinListData)) {
				JSONArray skinDataList = new JSONArray(skinListData);
				for(int i = 0; i < skinDataList.length(); i++) {
					// Row layout: 0 id, 1 name, 2 package, 3 icon URL, 4 version, 5 size, 6
					// download URL, 7 description, 8 title, 9 preview URL; indexes 0 to 3 and 6
					// are required and throw when absent.
					JSONArray currentArr = skinDataList.getJSONArray(i);
					ThemeInfo themeInfo = new ThemeInfo();
					themeInfo.setThemeId(currentArr.getLong(0));
					themeInfo.setSkinName(currentArr.getString(1));
					themeInfo.setSkinPackage(currentArr.getString(2));
					themeInfo.setIconUrl(currentArr.getString(3));
					themeInfo.setVersionCode(currentArr.optInt(4));
					themeInfo.setFileSize(currentArr.optLong(5));
					themeInfo.setDownloadUrl(currentArr.getString(6));
					themeInfo.setDescription(currentArr.optString(7, ""));
					themeInfo.setThemeTitle(currentArr.optString(8));
					themeInfo.setPreviewUrl(currentArr.optString(9));
					// SKP_RED is a body-level value copied onto every theme, 0 when missing.
					themeInfo.setSkpRed(body.optInt("SKP_RED",0));

					themeInfo.setChecked(appManager.isThemeInstalled(themeInfo));//检查当前主题是否已安装
					themeList.add(themeInfo);
				}
			}			
		}
		return statusCode;
	}

	@Override
	public String getProtocolKey() {
		return "SKIN_LIST_REQ";
	}
	
}
