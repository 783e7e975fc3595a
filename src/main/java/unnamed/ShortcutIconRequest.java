/*
 * Requests shortcut-icon update data and keeps the latest successful response and its timestamp in
 * preferences. parseUpdates turns that stored text into a PushShortcutIconInfo with up to three
 * sections: per-package updates, one all-updates entry and one market-opened entry. Each parsed
 * section is set on the result and also registered as list metadata under this request's protocol
 * key.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 请求更新快捷图标
 */

public class ShortcutIconRequest extends BannerListRequest {
	private AppPrefs2 prefs;
	public ShortcutIconRequest(Context context) {
		super(context);
		prefs = AppPrefs2.getInstance(context);
	}

	@Override
	protected int parseResponseBody(int rc, JSONObject data, Object[] args)
			throws JSONException {
		// A 200 reply stores its TIMESTAMP and full text; any other code clears the stored text
		// but keeps the old timestamp.
		if(rc==200){
			prefs.setShortcutIconReqTimestamp(data.optLong("TIMESTAMP"));
			prefs.setShortcutIconReqData(data.toString());
		}else{
			prefs.setShortcutIconReqData("");
		}
		return rc;
	}
	/*
	 * 解析数据
	 */
	public static PushShortcutIconInfo parseUpdates(String result,Context context){
		// Never returns null. Null input gives an empty result, and a JSON error stops parsing but
		// keeps any sections already set.
		PushShortcutIconInfo pushShortcutIconInfo=new PushShortcutIconInfo();
		try{
			if(result!=null){
			    JSONObject data=new  JSONObject(result);
			    // Each section is held as JSON text and parsed again, and a missing key skips that
			    // section.
			    String singleUpdate=data.optString("DATA_SINGLE_UPDATE");
			    if(!StringUtils.isEmpty(singleUpdate)){
					JSONArray jsonData=new  JSONArray(singleUpdate);
					if(jsonData!=null){
						List<SingleShortcutPushInfo> singleList=new ArrayList<SingleShortcutPushInfo>();
						for (int j=0;j<jsonData.length();j++) {
							// Single-update rows are [package, app info array, begin, end, clean
							// state]. A row whose app info does not parse is skipped, but a row
							// that is not an array throws and ends all parsing.
							JSONArray array=jsonData.getJSONArray(j);
							AppInfo appInfo = parseAppInfo(array.optJSONArray(1));
							if(appInfo!=null){
								SingleShortcutPushInfo appItem=new SingleShortcutPushInfo();
								appItem.setPkgName(array.optString(0));
								appItem.setAppInfo(appInfo);
								appItem.setBeginTime(array.optLong(2));
								appItem.setEndTime(array.optLong(3));
								appItem.setCleanState(array.optInt(4));
								singleList.add(appItem);
							}
						}
						// The list is registered with its section name even when every row was
						// skipped.
						registerListMeta("UPDATE_CREAT_SHORTCUT_ICON",singleList , "DATA_SINGLE_UPDATE");
						pushShortcutIconInfo.setSingleList(singleList);//单个
					}
				}
				String allUpdate=data.optString("DATA_ALL_UPDATE");
				if(!StringUtils.isEmpty(allUpdate)){
					JSONArray jsonData2=new  JSONArray(allUpdate);
					if(jsonData2!=null){
						JSONArray array=jsonData2;
						// The all-update section is one array rather than a list of rows: [count,
						// app info, begin, end, clean state].
						AppInfo appInfo = parseAppInfo(array.optJSONArray(1));
						if(appInfo!=null){
							AllUpdateShortcutPushInfo allUpdateInfo=new AllUpdateShortcutPushInfo();
							allUpdateInfo.setCount(array.optInt(0));
							allUpdateInfo.setAppInfo(appInfo);
							allUpdateInfo.setBeginTime(array.optLong(2));
							allUpdateInfo.setEndTime(array.optLong(3));
							allUpdateInfo.setCleanState(array.optInt(4));
							pushShortcutIconInfo.setAllUpdateData(allUpdateInfo);
							List<AllUpdateShortcutPushInfo> allUpateList=new ArrayList<AllUpdateShortcutPushInfo>();
							allUpateList.add(allUpdateInfo);
							registerListMeta("UPDATE_CREAT_SHORTCUT_ICON", allUpateList, "DATA_ALL_UPDATE");
						}
					}
				}
              
				String openDown=data.optString("DATA_OPEN_MARKET");
				if(!StringUtils.isEmpty(openDown)){
					JSONArray jsonData3=new  JSONArray(openDown);
					if(jsonData3!=null){
						JSONArray array=jsonData3;
						// The market-opened section has no count, so each field sits one index
						// earlier than in the all-update section.
						AppInfo appInfo = parseAppInfo(array.optJSONArray(0));
						if(appInfo!=null){
							AllUpdateShortcutPushInfo openupateInfo=new AllUpdateShortcutPushInfo();
							openupateInfo.setAppInfo(appInfo);
							openupateInfo.setBeginTime(array.optLong(1));
							openupateInfo.setEndTime(array.optLong(2));
							openupateInfo.setCleanState(array.optInt(3));
							pushShortcutIconInfo.setMarketOpenedData(openupateInfo);
							List<AllUpdateShortcutPushInfo> openupateList=new ArrayList<AllUpdateShortcutPushInfo>();
							openupateList.add(openupateInfo);
							registerListMeta("UPDATE_CREAT_SHORTCUT_ICON", openupateList, "DATA_OPEN_MARKET");
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return pushShortcutIconInfo;
	}
	@Override
	public String getProtocolKey() {
		return "UPDATE_CREAT_SHORTCUT_ICON";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject param, Object[] args)
			throws JSONException 
	{
		// Adds no fields beyond the base parameters.
		return param;
	}	
}
