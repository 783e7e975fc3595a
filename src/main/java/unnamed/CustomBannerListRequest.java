/*
 * Builds a paged banner-list request and turns its reply into the caller's lists. The request body
 * carries the start index, page size, channel, tab id and tab flag, and the cache key is built
 * from the channel, the tab and the optional flag. parseResponseBody fills the tab list from TAB
 * and the view list from DATA. It hands each DATA entry to parseBannerInfo, which keeps a running
 * counter in currentIndex. Call setIndexOffset before a response is parsed so that numbering
 * starts where the caller wants.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.NewBannerThemeInfo;
import com.priravan.market.ui.BannerThemeNewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomBannerListRequest extends BannerListRequest {
	
	/*当前插入元素的位置,默认从0开始*/
	private int currentIndex = -1;
	
	public CustomBannerListRequest(Context context) {
		super(context);
	}

	/**
	 * Stores one less than the start because parseBannerInfo increments first. For example,
	 * setIndexOffset(10) leaves 9, so the next app gets id 10.
	 */
	public void setIndexOffset(int startPosition) {
		currentIndex = startPosition-1;
	}
	
	@Override
	protected String buildCacheKey(Object... input) {
		StringBuffer sb = new StringBuffer();
		sb.append(getProtocolKey());
		sb.append("_").append(input[2]);
		sb.append("_").append(input[3]);
		if(input.length >= 5){
			sb.append("_").append(input[4]);
		}
		return sb.toString();
	}
	
	@Override
	protected JSONObject buildRequestBody(JSONObject json, Object[] input)
			throws JSONException {
		// Reads input[0] through input[4], so this path needs five inputs even though
		// buildCacheKey accepts four.
		json.put("LIST_INDEX_START", input[0]);
		json.put("LIST_INDEX_SIZE", input[1]);
		json.put("CHANNEL_ID", input[2]);
		json.put("TAB_ID", input[3]);
		json.put("TAB_NEED", input[4]);
		return json;
	}
	
	/**
	 * Each entry is laid out as [position, params array, background array]. Position 2 is parsed
	 * as an app, position 1 as a theme, and any other position returns null. A null return drops
	 * the entry.
	 */
	protected BaseInfo parseBannerInfo(JSONArray array,boolean isCacheExpired,int startPos) throws JSONException {
		if (array == null) {
			return null;
		}

		int position;
		NewBannerThemeInfo info = new NewBannerThemeInfo();

		// 解析bannerThemeInfo
		position = array.optInt(0);
		info.setPosition(position);
		JSONArray  parame = array.optJSONArray(1);
		info.setBackgroundArray(array.optJSONArray(2));
		// 存在配置
		if (parame != null) {
			if(info.getPosition() == 2){
				AppBaseInfo2 app = BannerListRequest.parseBannerApp(this,parame, null,isCacheExpired, context,startPos);
				if(app==null){
					return null;
				}
				// An app whose version code equals 24 is dropped without advancing the counter.
				if(app.getVersionCode() == 24){
					return null;
				}
				// The counter advances only for an accepted app, and it overwrites the app's id
				// with the running index.
				currentIndex++;
				app.setAppId(currentIndex);
				info.setAppInfo(app);

				return info;
	
			}else if(info.getPosition() == 1){
				parseThemeInfo(parame,info);
				
				// When bit 2 of the flags is set, the theme is returned only if AppManager reports
				// it not installed. Otherwise it falls through to null without counting.
				if ((info.getFlags() & 2) > 0) {
					// 已安装时不返回
					if (!(AppManager.getInstance(context.getApplicationContext())).checkInstalled(info.getPackageName(), info.getAppVersionCode(), true,false)) {
						currentIndex++;
						return info;
					}
				}else{
					currentIndex++;
					return info;
				}
				
			}else{
				return null;
			}
		}

		return null;
	}

	@Override
	protected int parseResponseBody(int responseCode, JSONObject resJson,
			Object[] output) throws JSONException {
		if (resJson == null) {
			return responseCode;
		}

		// output[2] is optional and receives the raw DATA count.
		List<BaseInfo> viewList = (List<BaseInfo>) output[0];
		List<TabInfo2> tabList = (List<TabInfo2>) output[1];
		boolean requestNewCache = isCacheExpiredRes(resJson);	//是否是请求的最新数据
		boolean handleCache = requestNewCache;	//是否需要清理上次的数据并重新解析
		// An expired response puts fresh lists into output, so the caller must read output[0] and
		// output[1] again. A tab list is replaced only if one was given; otherwise the existing
		// lists are cleared in place.
		if (requestNewCache) {
			viewList = new ArrayList<BaseInfo>(20);
			output[0] = viewList;
			if (tabList != null) {
				tabList = new ArrayList<TabInfo2>(20);
				output[1] = tabList;
			}
			Logger.debug("A new request for expired!" + getProtocolKey());
		}else{
			viewList.clear();
			if (tabList != null) {
				tabList.clear();
				Logger.debug("Clear before parse cache."
						+ getProtocolKey());
			}
		}
		
		// Each tab entry is laid out as [id, name, type].
		String tabString = resJson.optString("TAB");
		if (!StringUtils.isEmpty((CharSequence) tabString) && tabList != null) {
			JSONArray tabsArray = new JSONArray(tabString);
			for (int progress = 0; progress < tabsArray.length(); progress++) {
				TabInfo2 tabInfo = null;
				JSONArray tabArr = tabsArray.getJSONArray(progress);
				
				tabInfo = new TabInfo2();
				tabInfo.setTabId(tabArr.optInt(0));
				tabInfo.setTabName(tabArr.optString(1));
				tabInfo.setType13(tabArr.optInt(2));

				if (tabInfo != null){
					tabList.add(tabInfo);
				}
			}
		}

		String dataString = resJson.optString("DATA");
		if (!StringUtils.isEmpty((CharSequence) dataString)) {
			JSONArray array = new JSONArray(dataString);
			List<BaseInfo> refreshListMeta = new ArrayList<BaseInfo>();

			// The raw count includes entries that parseBannerInfo later drops.
			if(output[2] instanceof StringBuilder){
				((StringBuilder)output[2]).append(array.length());
			} else if (output[2] instanceof BannerThemeNewActivity.BannerListAdapter) {
				((BannerThemeNewActivity.BannerListAdapter)output[2]).addLoadedCount(array.length());
			}
			for (int progress = 0; progress < array.length(); progress++) {
				BaseInfo bannerInfo = parseBannerInfo(
						array.getJSONArray(progress),handleCache,progress);
				if (bannerInfo != null) {
					onInfoParsed(bannerInfo);
					viewList.add(bannerInfo);
				}
				// Nulls are kept here so that positions stay aligned with DATA indices for
				// putListMeta.
				refreshListMeta.add(bannerInfo);
			}
			putListMeta(refreshListMeta, new String[]{"DATA"});
		}

		// Runs even when DATA is empty.
		storeNextIndex(resJson);
		return responseCode;
	}

	@Override
	public String getProtocolKey() {
		return "CUSTOM_APP_BANNER_LIST";
	}

	@Override
	protected boolean isCacheable() {
		return false;
	}

}
