/*
 * Parses one page of a mixed listing response into containers the caller passes in `values`, which
 * must have at least six slots. The request sends a start index, page size and last request time.
 * RECOMMEND_DATA banners go into `values[0]`, and the BANNER block fills `values[1]` (plus banner
 * types into `values[2]`). APP_INFO builds per-app lookup maps, and DATA.GROUP_INFO style groups
 * are added to `values[3]`. DATA.ITEM_INFO entries are then matched to a group by TYPE and to an
 * app by APP_ID, so APP_INFO and GROUP_INFO must be parsed before the item loop. Empty groups are
 * dropped, and NEW_DATA and TIMESTAMP are written into atomic holders at `values[4]` and
 * `values[5]`.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistMoneyRequest extends ProtocolRequest {

	public AssistMoneyRequest(Context c) {
		super(c);
	}

	@Override
	protected int getVersion() {
		// Protocol version 0x1f, which is 31 in decimal.
		return 0x1f;
	}

	@Override
	public String getProtocolKey() {
		return "ASSIST_MONEY";
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject holder, Object[] params)
			throws JSONException {
		// The three params are used positionally, so callers must pass start index, page size and
		// last request time in that order.
		holder.put("LIST_INDEX_START", params[0]);
		holder.put("LIST_INDEX_SIZE", params[1]);
		holder.put("LAST_REQ_TIME", params[2]);

		return holder;
	}

	@Override
	protected int parseResponseBody(int statusCode, JSONObject holder,
			Object[] values) throws JSONException {

		// Fewer than six output slots, or a missing body, returns the status code with nothing
		// filled.
		if (null == holder || null == values || values.length <= 5) {
			return statusCode;
		}

		JSONArray arry = null;

		List<AppDownloadInfo> banners = null;
		JSONArray recommendBanners = holder
				.optJSONArray("RECOMMEND_DATA");

		if (null != recommendBanners && null != values[0]) {

			banners = (List<AppDownloadInfo>) values[0];
			List<AppDownloadInfo> metas = new ArrayList<AppDownloadInfo>();

			// Every parsed banner goes into `metas` for metadata, but only some reach the caller's
			// list. A type-10 banner is kept only when `checkLaunch` returns false for its launch
			// info; other types are always kept.
			for (int i = 0; i < recommendBanners.length(); ++i) {

				AppDownloadInfo item = RecommendNewRequest
						.parseActionBanner(recommendBanners.getJSONArray(i));
				metas.add(item);
				if (item.getType9() == 10) {
					if (!ActionDispatcher.getInstance().checkLaunch(context,
							item.getLaunchInfo())) {
						banners.add(item);
					}

				} else {
					banners.add(item);
				}

			}
			putListMeta(metas, new String[] { "RECOMMEND_DATA" });
		}

		if (holder.has("BANNER")) {
			String bannerContext = holder.optString("BANNER");

			if (!StringUtils.isEmpty((CharSequence) bannerContext) && null != values[1]) {

				List<FAppBaseInfo2> items = (List<FAppBaseInfo2>) values[1];
				// The output list is cleared first, so this block replaces the caller's banner
				// list rather than appending to it.
				items.clear();

				if (null != values[2]) {
					List bannerTypeList = (List) values[2];
					bannerTypeList.clear();

					BannerListRequest.loadBannersCounted(this, bannerContext,
							items, bannerTypeList, false, null, context,
							holder.optBoolean("CACHE_EXPIRED_RES"), 0x00);

					// After loading, each banner's app id is lowered by one; for example, an id of
					// 5 becomes 4. Both branches do this; they differ only in whether banner types
					// are collected.
					for (FAppBaseInfo2 it : items) {
						it.setAppId(it.getAppId() - 1);
					}

				} else {
					BannerListRequest.loadBannersCounted(this, bannerContext,
							items, null, false, null, context,
							holder.optBoolean("CACHE_EXPIRED_RES"), 0x00);

					for (FAppBaseInfo2 it : items) {
						it.setAppId(it.getAppId() - 1);
					}

				}
			}
		}

		Map<Object, AppInfo> appInfoMap = null;
		SparseArray<TextStyleList> styleMap = null;
		Map<Object, String> categoryMap1 = null;
		Map<Object, Integer> categoryMap2 = null;

		arry = holder.optJSONArray("APP_INFO");
		if (null != arry) {

			appInfoMap = new HashMap<Object, AppInfo>();
			categoryMap1 = new HashMap<Object, String>();
			categoryMap2 = new HashMap<Object, Integer>();

			List<AppInfo> list = new ArrayList<AppInfo>();

			for (int i = 0; i < arry.length(); ++i) {
				JSONArray o = arry.optJSONArray(i);
				if (o == null) {
					continue;
				}

				AppInfo info = BannerListRequest.parseAppInfo(o);

				// Entries are keyed by app id, so a duplicate id replaces the earlier app,
				// date and read count.
				appInfoMap.put(info.getAid(), info);
				// Each APP_INFO entry carries the date string second to last and the read count
				// last. For example, a 10-element array gives index 8 as the date and index 9 as
				// the count.
				categoryMap1.put(info.getAid(),
						o.optString(o.length() - 2));
				categoryMap2.put(info.getAid(),
						o.optInt(o.length() - 1));
				list.add(info);
			}

			putListMeta(list, new String[] { "APP_INFO" });
		}

		JSONObject dataSet = holder.optJSONObject("DATA");
		if (null != dataSet && null != values[3]) {

			List<TextStyleList> source = (List<TextStyleList>) values[3];

			JSONArray styleData = dataSet.optJSONArray("GROUP_INFO");
			if (null != styleData) {

				styleMap = new SparseArray<TextStyleList>();
				// Each GROUP_INFO entry is a positional array of 13 fields, indices 0 to 12. Index
				// 4 is nonzero for a selectable group.
				for (int i = 0; i < styleData.length(); i++) {
					JSONArray item = styleData.optJSONArray(i);
					TextStyleList infoItem = new TextStyleList();

					infoItem.setGroupId(item.optInt(0));
					infoItem.setX(item.optInt(1));
					infoItem.setSortOrder(item.optInt(2));
					infoItem.setLabel(item.optString(3));
					infoItem.setSelectable(item.optInt(4) == 0 ? false : true);

					infoItem.setWidth(item.optInt(5));
					infoItem.setHeight(item.optInt(6));
					infoItem.setIcon(item.optString(7));
					infoItem.setColor(item.optString(8));
					infoItem.setSpacing(item.optInt(9));
					infoItem.setY(item.optInt(10));
					infoItem.setText(item.optString(11));
					infoItem.setFontSize(item.optInt(12));

					// The map is keyed by group id, so a repeated id replaces the earlier map
					// entry, although both groups are still appended to `source`.
					styleMap.put(infoItem.getGroupId(), infoItem);
					source.add(infoItem);
				}

				putListMeta(source, new String[] { "DATA", "GROUP_INFO" });
			}

			JSONArray itemData = dataSet.optJSONArray("ITEM_INFO");
			if (null != itemData) {

				CooperateVideoLineInfo lineInfo = null;
				CooperateChannelNewsRequest itemParser = null;

				// `lineInfo` and `itemParser` live across iterations. The parser is created once
				// and reused, and a type-2 row can gather items from several consecutive entries.
				for (int i = 0; i < itemData.length(); i++) {
					JSONObject itemRoot = itemData.optJSONObject(i);
					if (null == itemRoot) {
						continue;
					}
					// the group type selects the style group the item belongs to
					int groudType = itemRoot.optInt("TYPE");
					long itemAppId = itemRoot.optLong("APP_ID");
					JSONObject infoObject = itemRoot.optJSONObject("INFO");
					
					// An item is skipped when GROUP_INFO or APP_INFO were absent, when it has no
					// INFO object, when no group or app matches, or when it has no INFO_DATA.
					if (null == styleMap || null == appInfoMap
							|| null == infoObject) {
						continue;
					}

					TextStyleList styleV = styleMap.get(groudType);
					AppInfo relateApp = appInfoMap.get(itemAppId);

					if (null == styleV || null == relateApp) {
						continue;
					}

					int infoType = infoObject.optInt("INFO_TYPE");
					JSONArray itemDataList = infoObject
							.optJSONArray("INFO_DATA");
					if (null == itemDataList) {
						continue;
					}

					VideoCellInfo cellInfo = new VideoCellInfo();
					cellInfo.setKind(infoType);

					String itemDate = categoryMap1.get(itemAppId);
					int itemReadCount = categoryMap2.get(itemAppId);

					switch (infoType) {

					// Unknown info types skip the item, so no cell is attached to the group.
					default:
						continue;

					case 1: {
						if (null == itemParser) {
							itemParser = new CooperateChannelNewsRequest(context, "", 0);
						}

						cellInfo.setContent(itemParser.parseItem(itemDataList,
								relateApp, itemDate, itemReadCount,
								styleV.getText(), styleV.getFontSize()));
						
						putMeta(
								cellInfo.getContent(),
								new String[] { "DATA",
										"ITEM_INFO", String.valueOf(i),
										"INFO_DATA" });
						break;
					}

					case 2:
						// `buildGiftRow` receives the open row (null when none is open) and
						// returns the row to continue with. Metadata is attached to that row's
						// newest item under this entry's path.
						lineInfo = CooperateChannelVideoRequest.buildGiftRow(lineInfo, 
								itemDataList, relateApp, itemDate, itemReadCount, 
								styleV.getText(), styleV.getFontSize());
						if(lineInfo == null){
							continue;
						}
						int last = lineInfo.getItems().size();
						if(last > 0){
							BaseInfo xinfo = lineInfo.getItems().get(last - 1);
							putMeta(xinfo, new String[] { "DATA",
									"ITEM_INFO", String.valueOf(i),
									"INFO_DATA" });
						}
						// an unfinished row keeps collecting items; the last item still attaches the cell
						if (lineInfo.isSingleColumn() == 2
								&& lineInfo.getItems().size() < 3) {
							// This index check is against the last ITEM_INFO entry, not the last
							// type-2 entry. A short row that is still open at the end is therefore
							// attached as it is.
							if (i == itemData.length() - 1) {
								cellInfo.setLineInfo(lineInfo);
								styleV.setVideoCell(cellInfo);
							}
							continue;
						}
						cellInfo.setLineInfo(lineInfo);
						// Clearing the row makes the next type-2 entry start a new one.
						lineInfo = null;
						break;
					}

					styleV.setVideoCell(cellInfo);
				}
			}

			// 去掉群组里为空的元素
			for (int i = 0; i < source.size(); i++) {
				TextStyleList style_item = source.get(i);
				if (style_item.getItems() == null
						|| style_item.getItems().size() == 0) {
					source.remove(i);
					// Stepping back re-examines the element that shifted into this index after
					// removal. For example, removing index 2 moves the old index 3 to 2.
					--i;
				}
			}
		}

		if (holder.has("NEW_DATA") && null != values[4]) {

			// NEW_DATA and TIMESTAMP are returned by setting the caller's atomic holders rather
			// than through the return value.
			AtomicInteger count = (AtomicInteger) values[4];
			count.set(holder.optInt("NEW_DATA"));
		}

		if (holder.has("TIMESTAMP") && null != values[5]) {

			AtomicLong timestamp = (AtomicLong) values[5];
			timestamp.set(holder.optLong("TIMESTAMP"));
		}

		return statusCode;
	}
}
