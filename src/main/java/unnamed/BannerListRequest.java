/*
 * Turns paged list responses into model objects: the DATA array becomes the item list in
 * outputs[0], and the BANNER array becomes typed banner objects split between a banner list and an
 * optional top list. parseResponseBody and parseBannerLists pick or replace the output lists,
 * parseBannerArray walks the banners, and parseSingleBanner chooses a per-type parser by the
 * number at index 0 of each banner array. Each banner parser reads fixed positions, and
 * fillBaseFields fills the shared head of type, name, position and update time. The static
 * filteredKeys list is shared by all instances and is checked while banners are placed.
 * fillAppInfo and toJsonArray map an app record to and from its indexed array, and reportPostNum
 * runs a throttled background report guarded by a static flag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerSRDialogInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.LagreVideoGuideDownloadInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchCommonInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.net.protocol.ActionListProtocol;
import com.priravan.market.net.protocol.GiftListProtocol;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.util.LogUtilsLocal;

/**
 * Subclasses supply the protocol key and may override parseItem, onItemParsed and
 * shouldReplaceList; the paging start index and page size are the first two request inputs.
 */
public abstract class BannerListRequest extends ProtocolRequest {
	/**
	 * Read by parseBannerArray: a banner is dropped when its type number, as a string, is in this
	 * list, or when its zero-based position is -1 and the list holds "pos=-1". The list is static,
	 * so an entry added for one request affects banner parsing for every instance.
	 */
	protected static List<String> filteredKeys = new ArrayList<String>();

	/**
	 * Passes a null protocol key to the two-argument constructor.
	 */
	public BannerListRequest(Context context) {
		this(context, null);
	}

	public BannerListRequest(Context context, String protocolKey) {
		super(context, protocolKey);
	}

	@Override
	protected JSONObject buildRequestBody(JSONObject content, Object[] inputs)
			throws JSONException {
		// inputs must hold at least two entries, the start index at 0 and the page size at 1; a
		// shorter array throws ArrayIndexOutOfBoundsException.
		content.put("LIST_INDEX_START", inputs[0]);
		content.put("LIST_INDEX_SIZE", inputs[1]);
		return content;
	}

	/**
	 * Default parser for one DATA entry; it returns null when the entry is empty or cannot be
	 * built, and parseResponseBody then leaves it out of the item list.
	 */
	protected Object parseItem(JSONArray array) throws JSONException {
		return parseAppInfoItem(array);
	}

	/**
	 * Fills outputs[0] with parsed DATA items and records the next page start; the banner part of
	 * a response is handled separately by parseBannerLists.
	 */
	@Override
	protected int parseResponseBody(int resCode,
			JSONObject responseContent, Object[] outputs) throws JSONException {
		// With no response content the outputs are left untouched and the result code passes
		// through.
		if (responseContent == null) {
			return resCode;
		}
		List<Object> outApps = (List<Object>) outputs[0];
		// For a response marked as expired cache, a new list is stored into outputs[0] instead of
		// clearing the list that was passed in, so that list object keeps its old items; otherwise
		// the passed list is emptied and refilled in place.
		if (isCacheExpiredRes(responseContent)) {
			outApps = new ArrayList<Object>(20);
			outputs[0] = outApps;
			LogUtil.debug("A new request for expired!"+getProtocolKey());
		} else {
			outApps.clear();
			LogUtil.debug("Clear before parse cache."+getProtocolKey());
		}

		String content = responseContent.optString("DATA");
		if(!StringUtil.isEmpty(content)){
			JSONArray array = new JSONArray(content);
			// requestList keeps one slot per DATA entry, nulls included, so the meta stored by
			// putListMeta lines up with positions in the DATA array while outApps holds only
			// parsed items. Example: three entries where the second fails give outApps of size 2
			// and requestList of size 3.
			List<Object> requestList = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONArray throws JSONException when an entry is not an array, which ends
				// parsing of this response.
				Object item = parseItem(array.getJSONArray(i));
				if (item != null) {
					onItemParsed(item);
					outApps.add(item);
				}
				requestList.add(item);
			}
			LogUtil.debug(getProtocolKey()+" response size:"+requestList.size());
			putListMeta(requestList, new String[]{"DATA"});
		}

		// Runs even when DATA is empty, so the next index is updated for every non-null response.
		storeNextIndex(responseContent);
		return resCode;
	}

	/**
	 * Stores LIST_NEXT_INDEX_START in the inherited pendingCount, or -1 when the field is absent.
	 */
	protected void storeNextIndex(JSONObject responseContent) {
		pendingCount.set(responseContent.optInt("LIST_NEXT_INDEX_START", -1));
	}

	/**
	 * Same as parseBannerLists with no position offset.
	 */
	protected void parseBannerResponse(JSONObject responseContent,
			Object[] outputs) throws JSONException {
		parseBannerLists(responseContent, outputs, 0);
	}

	/**
	 * outputs[1] receives the banners; outputs[2] or outputs[3] may carry a second list for top
	 * items or an AtomicInteger counter, and bannerOffset is added to the position of each banner
	 * placed in outputs[1]. With fewer than two outputs nothing is parsed.
	 */
	protected void parseBannerLists(JSONObject responseContent,
			Object[] outputs, int bannerOffset) throws JSONException {
		if (responseContent == null) {
			return;
		}
		if (outputs != null && outputs.length >= 2) {
			List<AppBaseInfo2> outBanners;
			outBanners = (List<AppBaseInfo2>) outputs[1];
			// An expired-cache response gets a new list stored into outputs[1]: empty when
			// shouldReplaceList is true, or a copy of the current banners when it is false, so new
			// banners are appended after them. A fresh response clears the existing list in place,
			// and only when shouldReplaceList is true.
			if (isCacheExpiredRes(responseContent)) {
				if (shouldReplaceList()) {
					outBanners = new ArrayList<AppBaseInfo2>();
				} else {
					outBanners = new ArrayList<AppBaseInfo2>(outBanners);
				}
				outputs[1] = outBanners;
			} else {
				if (shouldReplaceList()) {
					outBanners.clear();
				}
			}
			String content = responseContent.optString("BANNER");

			// Shortcut position shifting in adjustBannerPositions is turned off for the
			// TOP_LIST_ALL and HOME_EXTENT_AD_V1 protocol keys.
			boolean checkShortCut = true;
			if ("TOP_LIST_ALL".equals(getProtocolKey()) || "HOME_EXTENT_AD_V1".equals(getProtocolKey())) {
				checkShortCut = false;
			}

			// Target choice: a List at outputs[3] takes top items; otherwise, with three outputs,
			// an AtomicInteger at outputs[2] counts skipped banners, a List at outputs[2] takes
			// top items unless the key is TAG_APP_LIST, and in the remaining cases banners load
			// with no top list and no counter.
			if (outputs.length >= 4 && (outputs[3] instanceof List)) {
				loadBannersInto(this, content, outBanners,
						(List<AppBaseInfo2>) outputs[3], checkShortCut, null, context,responseContent.optBoolean("CACHE_EXPIRED_RES"),bannerOffset);
			} else if (outputs.length >= 3) {
				if (outputs[2] instanceof AtomicInteger) {
					loadBannersCounted(content, outBanners, checkShortCut,
							(AtomicInteger) outputs[2], context,responseContent.optBoolean("CACHE_EXPIRED_RES"),bannerOffset);
				} else if ((outputs[2] instanceof List)
						&& !"TAG_APP_LIST".equals(getProtocolKey())) {
					loadBannersInto(this, content, outBanners,
							(List<AppBaseInfo2>) outputs[2], checkShortCut, null, context,responseContent.optBoolean("CACHE_EXPIRED_RES"),bannerOffset);
				} else {
					loadBanners(content, outBanners, checkShortCut,responseContent.optBoolean("CACHE_EXPIRED_RES"),bannerOffset);
				}
			} else {
				loadBanners(content, outBanners, checkShortCut,responseContent.optBoolean("CACHE_EXPIRED_RES"),bannerOffset);
			}
		}
	}

	/** Reads the RP field and, once the stored interval has passed, reports to the URL it names. */
	static AtomicBoolean postNumInFlight = new AtomicBoolean(false);
    /**
     * RP is read as [flag, [number, text], url]; with flag 1 the inner pair is copied into
     * output[0] and output[1] when output has room for two. The request itself starts only when no
     * other report is running, the URL is non-empty, the network is connected, and more time has
     * passed since the stored start time than the stored interval.
     */
    public static void reportPostNum(JSONObject json, Object[] output) {
        if(json==null){
            return;
        }
        JSONArray ps = json.optJSONArray("RP");
        if (ps != null && ps.optInt(0) == 1) {
            JSONArray pis = ps.optJSONArray(1);
            if (pis != null && output != null && output.length >= 2) {
               output[0] = pis.optLong(0);
               output[1] = pis.optString(1);
            }
            
            final String url = ps.optString(2);
            LogUtil.log("POST_NUM url " + url);
            // getAndSet claims the flag atomically, so a second call while a report runs skips the
            // request. The branches below that do not start the task clear the flag themselves;
            // the started task clears it in onComplete.
            if (!postNumInFlight.getAndSet(true)) {
                if (!StringUtil.isEmpty(url) && NetworkMonitor.getInstance(MarketApplication.getInstance()).isConnected()) {
                    final AppPrefs2 appPrefs2 = AppPrefs2.getInstance(MarketApplication.getInstance());
                    // Both stored values are in milliseconds. Example: a stored interval of
                    // 3600000 means no new report until an hour after the stored time.
                    if (System.currentTimeMillis() - appPrefs2.getSgNr() > appPrefs2.getIgNr()) {
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                InputStream is = null;
                                try {
                                    final Object oo[] = NetworkClient.getInstance(
                                            MarketApplication.getInstance()).getHttpContent(url, 0);
                                    // getHttpContent returns an array with the stream at index 0
                                    // and the status code at index 1; the body is read only for
                                    // status 200 with an InputStream present.
                                    if (oo[1] instanceof Integer 
                                            && ((Integer) oo[1]).intValue() == 200
                                            && oo[0] instanceof InputStream) {
                                        is = (InputStream) oo[0];
                                        // Reads the body in 64-byte chunks into a buffer that
                                        // starts at 1024 bytes and grows as needed.
                                        byte[] buffer = new byte[64];
                                        try {
                                            ByteArrayBuffer baos = 
                                                new ByteArrayBuffer(1024);
                                            while (true) {
                                                int nread = is.read(buffer);
                                                if (nread != -1) {
                                                    baos.append(buffer, 0, nread);
                                                } else {
                                                    break;
                                                }
                                            }
                                            // Decodes with the platform default charset and
                                            // expects a JSON object; a parse failure is logged and
                                            // leaves the stored interval and time unchanged.
                                            String ret = new String(baos.toByteArray());
                                            JSONObject jo = new JSONObject(ret);
                                            // itv is taken as seconds and stored in milliseconds
                                            // together with the current time, which restarts the
                                            // wait. Example: itv 600 stores 600000. A missing or
                                            // zero itv changes nothing, so the next call after the
                                            // old interval reports again.
                                            long interval = jo.optLong("itv");
                                            if (interval > 0) {
                                                appPrefs2.setIgSgNr(interval * 1000, System.currentTimeMillis());
                                            }
                                            LogUtil.log("POST_NUM ret " + ret);
                                        } catch (Exception e1) {
                                            LogUtil.log("POST_NUM parse response error " + e1.getMessage());
                                        }                                         
                                    }
                                } finally {
                                    // The stream is closed whether or not parsing succeeded.
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            LogUtil.logException(e);
                                        }
                                    }
                                }
                            }
                        }, new TaskCallback() {
                            @Override
                            public void onComplete() {
                                // Clears the in-flight flag once the background task completes, so
                                // the next call may report again.
                                postNumInFlight.set(false);
                            }
                        });
                    } else {
                        postNumInFlight.set(false);
                        LogUtil.log("POST_NUM not reached time, interval: " + appPrefs2.getIgNr() / 1000);
                    }
                } else {
                    postNumInFlight.set(false);
                }
            }
        }
    }

	/**
	 * Loads banners with no top list and no skip counter.
	 */
	public void loadBanners(String jsonString,
			List<AppBaseInfo2> outBanners, boolean checkShortCut,boolean resExpired,int bannerOffset)
			throws JSONException {
		loadBannersInto(this, jsonString, outBanners, null,
				checkShortCut, null, context,resExpired,bannerOffset);
	}

	/**
	 * Parses the BANNER json array into the given banner and top lists.
	 * 
	 * @param requester
	 * @param jsonString
	 * @param outBanners
	 * @param outTopApps
	 * @param checkShortCut
	 * @param context
	 * @param bannerOffset
	 * @throws JSONException
	 */
	public static void loadBannersInto(ProtocolRequest requester,
			String jsonString, List<AppBaseInfo2> outBanners,
			List<AppBaseInfo2> outTopApps, boolean checkShortCut,
			AtomicInteger outCount, Context context,boolean resExpired,int bannerOffset)
			throws JSONException {
		// Delegates to parseBannerArray; a null outTopApps sends type 10 banners into outBanners
		// and drops type 51 banners.
		parseBannerArray(requester, jsonString, outBanners, outTopApps,
				checkShortCut, outCount, context,resExpired,bannerOffset);
	}

	/**
	 * Chooses a parser by the type number at index 0 and returns null for type 11, for unknown
	 * types, for a null item and when a parser rejects the entry. index is the banner's position
	 * in the BANNER array and becomes the second key part when a parser's child list is registered
	 * with putListMeta.
	 */
	public static AppBaseInfo2 parseSingleBanner(ProtocolRequest requester,
			JSONArray item, AtomicInteger outCount, boolean resExpired,Context context,int index) throws JSONException {

		AppBaseInfo2 banner = null;
		if (item != null) {
			int type = item.optInt(0);
			switch (type) {
			case 1:
				banner = parseAppBannerOne(item);
				break;
			case 2:
				banner = parseAppBannerPlain(item);
				break;
			case 8:
				banner = parseAppSlider(item);
				// The slider's app list is registered as list meta under the path BANNER, index,
				// "6".
				if (banner instanceof AppGroupInfo && requester != null) {
					requester.putListMeta(((AppGroupInfo) banner).getAppList(), new String[]{"BANNER", String.valueOf(index), "6"});
				}
				break;
			case 9:
				banner = parseAppListFiltered(item, context);
				if (banner instanceof AppGroupInfo && requester != null) {
					requester.putListMeta(((AppGroupInfo) banner).getAppList(), new String[]{"BANNER", String.valueOf(index), "5"});
				}
				break;
			case 10:
				// meta collects one placeholder per tab entry, including entries later rejected,
				// and is registered only when the item list was kept and meta is non-empty.
				List<BaseInfo> meta=new ArrayList<BaseInfo>();
				banner = parseItemList(item, 2,meta, context, requester);
				if (banner instanceof ItemList && requester != null && meta.size()>0) {
					requester.putListMeta(meta, new String[]{"BANNER", String.valueOf(index), "4"});
				}
				break;
			// Type 11 gives no banner and, unlike unknown types, does not increment outCount.
			case 11:
				break;
			case 12:
				banner = parseImageGroup(item);
				if (banner instanceof TreeNode && requester != null) {
					requester.putListMeta(((TreeNode) banner).getChildren(), new String[]{"BANNER", String.valueOf(index), "4"});
				}
				break;
			case 13:
				banner = parseAppInfoBanner(item);
				break;
			case 14:
				banner = parseGroupBanner(item);
				break;
			case 15:
				banner = parseGroupBannerWithTitle(item);
				break;
			case 17:
				banner = parseActionBanner(item);
				break;
			case 18:
				banner = parseAppListBanner(item);
				break;
			case 21:
				// resExpired is passed on so that locally stored subscription states are not
				// applied to an expired cached response.
				banner = parseMixedBanner(item, resExpired);
				break;
			case 24:
				banner = parseSimpleBanner(item);
				break;
			case 25:
				banner = parseTitledBanner(item);
				break;
			case 26:
				LogUtil.log("anzhilog parseSingleAppStyle:"+item);
				banner = parseAppBannerWithLink(item, context);
				break;
			case 27:
				// parseAppCardBanner may change the type number to 28, which the key filter and
				// placement in parseBannerArray then see.
				banner = parseAppCardBanner(item, resExpired);
				if (banner instanceof SubscribeActionList && requester != null) {
					requester.putListMeta(((SubscribeActionList) banner)
							.getSubscribeList(), new String[]{"BANNER", String.valueOf(index), "5"});
				}
				break;
			case 29:
				banner = parseAppBannerFiltered(item, context);
				break;
			case 30:
				banner = parseNewsBanner(item);
				break;
			case 31:
				banner = parseFilteredAppList(item, context);
				break;
			case 32:
				banner = parseVideoGuideBanner(item, context);
				break;
			case 33:
				banner = parseSpecialBanner(item);
				break;
			case 35:
				banner = parseAppWithNews(item);
				break;
			case 36:
				banner = parseRatingBanner(item);
				break;
			case 37:
				banner = parseGiftInfoBanner(item);
				break;
			case 38:
				banner = parseTypedBanner(item, LaunchWebItem.class);
				break;
			case 39:
				banner = parseTypedBanner(item, LaunchGroupItem.class);
				break;
			case 40:
				banner = parseActionBannerSimple(item);
				break;
			case 41:
				banner = parseThreeAppGroups(item, context);
				break;
			case 42:
				banner = parseTypedBanner(item, ItemParser.class);
				break;
			case 43:
				banner = parseTypedBanner(item, GiftJsonParser.class);
				break;
			case 44:
				banner = parseTypedBanner(item, InfoParser.class);
				break;
			case 45:
				banner = parseForumBanner(item, context);
				break;
			case 46:
				banner = parseMultiForumBanner(item);
				break;
			case 48:
				banner = parseAreaItemTwo(item);
				break;
			case 49:
				banner = parseAreaItemOne(item);
				break;
			case 50:
				banner = parseDownloadBanner(item);
				break;
			case 51:
				banner = parseSrDialogBanner(item);
				break;
			default:
				// Unknown type numbers leave banner null and are counted in outCount when a
				// counter is given.
				if (outCount != null) {
					outCount.incrementAndGet();
				}

			}
		}
		return banner;
	}

	/**
	 * Parses the BANNER JSON text and distributes banners between outBanners and outTopApps,
	 * collecting each banner that is neither null nor filtered into the meta list registered at
	 * the end.
	 */
	private static void parseBannerArray(ProtocolRequest requester,
			String jsonString, List<AppBaseInfo2> outBanners,
			List<AppBaseInfo2> outTopApps, boolean checkShortCut,
			AtomicInteger outCount, Context context,boolean resExpired,int bannerOffset)
			throws JSONException {
		// The top list is cleared first, so it ends up empty when jsonString is empty.
		if (outTopApps != null) {
			outTopApps.clear();
		}
		if (!TextUtils.isEmpty(jsonString)) {
			List<AppBaseInfo2> outMeta = new ArrayList<AppBaseInfo2>();
			JSONArray array = new JSONArray(jsonString);
			boolean hasTopApps = false;
			
			// lastType holds the position of the latest type 10 banner placed in outBanners,
			// starting at -2; a banner at that position is added even when an equal banner is
			// already in the list.
			int lastType = -2;
			
			for (int i = 0; i < array.length(); i++) {
				AppBaseInfo2 banner = parseSingleBanner(requester,
						array.optJSONArray(i), outCount, resExpired, context ,i);
				if (banner == null) { continue; }
				// Filtered banners are skipped before the hidden check, so they are neither
				// counted in outCount nor added to the meta list.
				String key=""+banner.getVersionCode();
				if(filteredKeys.contains(key)||(banner.getAppId()==-1&&filteredKeys.contains("pos=-1"))){
					continue;
				}

				// Hidden banners are not placed but still go to outMeta, and are counted when
				// outCount is given.
				if (!ActionDispatcher.getInstance().isBannerHidden(context, banner)) {
					if (10 == banner.getVersionCode()
							&& outTopApps != null) {
						outTopApps.add(banner);
						hasTopApps = true;
					} else if (51 == banner.getVersionCode()) {
						if (outTopApps != null && outTopApps.size() <1) {
							outTopApps.add(banner);
						}
					} else if (outBanners != null) {
						// The offset shifts the zero-based position from fillBaseFields. Example:
						// server position 3 is stored as 2, and with bannerOffset 10 the banner
						// ends at 12.
						int size =  banner.getAppId();
						banner.setAppId(size+bannerOffset);
						if (10 == banner.getVersionCode()){
							lastType = banner.getAppId();
						}
						// Apart from the lastType case, a banner is added only when the list does
						// not already contain an equal object, as judged by the model's equals.
						if(lastType==banner.getAppId()|| ! outBanners.contains(banner)){
							outBanners.add(banner);
							if (10 == banner.getVersionCode()) { 
								hasTopApps = true;
							}
						}
					}
				} else if (outCount != null) {
					outCount.incrementAndGet();
				}
				outMeta.add(banner);
			}

			// When the response has no top apps and the requester is neither of these loaders, the
			// cached response under this key is blanked. The next load then cannot replay it.
			// The loaders that keep their stored values (hot banners, top list) take hasTopApps
			// through onTopAppsParsed.
			if (hasTopApps
					|| (requester != null && requester.keepsStoredValuesOnNoContent())) {
				if (requester != null) {
					requester.onTopAppsParsed(hasTopApps);
				}
			}else{
				String key=requester.getCustomKey()==null?buildCacheKey(requester):requester.getCustomKey();
				SettingsManager.getInstance(context).putString(key, "");
				SettingsManager.getInstance(context).putRawString(key, "");
			}
			
			if (requester != null) {
				requester.putListMeta(outMeta, new String[]{"BANNER"});
			}
			
			// Shifting runs last and walks the whole outBanners list, so banners kept from earlier
			// calls are shifted as well.
			if (checkShortCut) {
				adjustBannerPositions(outBanners);
			}
		}
	}

	/**
	 * As loadBanners, but banners with unknown types or hidden by the dispatcher are counted into
	 * outCount.
	 */
	public void loadBannersCounted(String jsonString,
			List<AppBaseInfo2> outBanners, boolean checkShortCut,
			AtomicInteger outCount, Context context,boolean resExpired,int bannerOffset)
			throws JSONException {
		loadBannersInto(this, jsonString, outBanners, null,
				checkShortCut, outCount, context,resExpired,bannerOffset);
	}

	/**
	 * Moves each banner that is not type 10 or 11 down by the number of type 10 and 11 banners in
	 * the list. Example: two shortcut banners and a banner at position 0 give that banner position
	 * 2; a list with no shortcuts is left unchanged.
	 */
	protected static void adjustBannerPositions(List<AppBaseInfo2> array) {
		int shortCutCount = 0;
		for (AppBaseInfo2 banner : array) {
			if (banner.getVersionCode() == 11
					|| banner.getVersionCode() == 10) {
				shortCutCount++;
			}
		}
		if (shortCutCount == 0) {
			return;
		}
		for (AppBaseInfo2 banner : array) {
			if (banner.getVersionCode() == 11
					|| banner.getVersionCode() == 10) {
				continue;
			}
			int size = banner.getAppId();
			banner.setAppId(size + shortCutCount);
		}
	}

	/**
	 * Type 17 layout after the shared head: package at 3, actions at 4, title at 5, description at
	 * 6, launch object at 7.
	 */
	private static AppBaseInfo2 parseActionBanner(JSONArray o)
			throws JSONException {
		ActionListInfo aInfo = new ActionListInfo();

		fillBaseFields(o, aInfo);
		aInfo.setPackageName(o.optString(3));
		JSONArray actionArray = o.optJSONArray(4);

		if (actionArray != null && actionArray.length() > 0) {
			List<ActionInfo> infos = new ArrayList<ActionInfo>();
			for (int i = 0; i < actionArray.length(); i++) {
				JSONArray actionItem = actionArray.optJSONArray(i);
				ActionInfo info = new ActionInfo();
				info.setActionId(actionItem.optString(0));
				info.setActionPackage(actionItem.optString(1));
				info.setActionUrl(actionItem.optString(2));
				// Each action is [id, package, url, begin, end, launch object, description]; begin
				// and end arrive in seconds and are stored in milliseconds, so 120 becomes 120000.
				info.setBeginTime(actionItem.optLong(3) * 1000L);
				info.setEndTime(actionItem.optLong(4) * 1000L);
				info.setLaunchInfo(fetchLaunchInfo(actionItem.optJSONObject(5)));
				info.setActionDesc(actionItem.optString(6));
				infos.add(info);
			}
			aInfo.setActions(infos);
		}
		aInfo.setTitle(o.optString(5));
		aInfo.setDescription(o.optString(6));
		aInfo.setLaunchBaseInfo(fetchLaunchInfo(o.optJSONObject(7)));
		// A common launch action gets the banner's package name as its data.
		if (aInfo.getLaunchBaseInfo() instanceof LaunchCommonInfo) {
			((LaunchCommonInfo) aInfo.getLaunchBaseInfo()).setData(aInfo
					.getPackageName());
		}
		return aInfo;
	}

	/**
	 * Type 18: package 3, apps 4, title 5, subtitle 6, launch 7; each app array goes through
	 * parseAppInfoOfType.
	 */
	private static AppBaseInfo2 parseAppListBanner(JSONArray o)
			throws JSONException {
		AppSet niSet = new AppSet();

		fillBaseFields(o, niSet);
		niSet.setPackageName(o.optString(3));
		JSONArray apps = o.optJSONArray(4);
		if (apps != null) {
			for (int i = 0; i < apps.length(); i++) {
				niSet.addApp(parseAppInfoOfType(apps.optJSONArray(i),
						AppInfo.class));
			}

		}
		niSet.setTitle(o.optString(5));
		niSet.setSubtitle(o.optString(6));
		niSet.setLaunchBaseInfo(fetchLaunchInfo(o.optJSONObject(7)));
		return niSet;
	}

	/**
	 * Type 45: sort order 4, package 5, title 6, launch 7, page number 8, apps 9. Apps flagged
	 * with bit 2 that are already installed are dropped, and the banner is returned only with at
	 * least three apps left; a missing app array also gives null.
	 */
	public static AppBaseInfo2 parseForumBanner(JSONArray item,
			Context context) throws JSONException {
		MultiForumPageInfo niSet = new MultiForumPageInfo();

		fillBaseFields(item, niSet);
		niSet.setSortOrder(item.optInt(4));
		niSet.setPackageName(item.optString(5));
		niSet.setTitle(item.optString(6));
		niSet.setLaunchInfo(fetchLaunchInfo(item.optJSONObject(7)));
		niSet.setPageNo(item.optInt(8));
		JSONArray apps = item.optJSONArray(9);
		if (apps != null) {
			List<MultiForumAppInfo> infos = new ArrayList<MultiForumAppInfo>();
			for (int i = 0; i < apps.length(); i++) {
				JSONArray o = apps.optJSONArray(i);
				MultiForumAppInfo minfo = (MultiForumAppInfo) parseAppInfoOfType(o,
						MultiForumAppInfo.class);
				if (minfo == null) {
					continue;
				}
				if ((minfo.getAppFlg() & 2) > 0
						&& AppManager.getInstance(context).isInstalled(minfo.getPackageName(),
								minfo.getVersionCode(), true)) {
					continue;
				}
				// views is set to 1 and replies to the page number from index 8;
				// parseMultiForumBanner sets both to 2 instead.
				minfo.setViews(1);
				minfo.setReplies(niSet.getPageNo());
				infos.add(minfo);
			}
			if(infos.size()>=3){
				niSet.setApps(infos);
				return niSet;
			}
			return null;
		}
		return null;
	}

	/**
	 * Type 48 shares its layout with parseAreaItemOne (type 49): source 4, id 5 as text converted
	 * to int, name 6, url 7, summary 8, publish time 9, read count 10; the two differ only in data
	 * type, 2 here and 1 there.
	 */
	public static AppBaseInfo2 parseAreaItemTwo(JSONArray item)
			throws JSONException {
		AreaItemInfo niSet = new AreaItemInfo();
		fillBaseFields(item, niSet);
		niSet.setSource(item.optInt(4));
		niSet.setAid(StringUtils.toInt(item.optString(5)));
		niSet.setAname(item.optString(6));
		niSet.setUrl(item.optString(7));
		niSet.setSummary(item.optString(8));
		niSet.setPublishTime(item.optString(9));
		niSet.setReadCounts(item.optString(10));
		niSet.setDataType(2);
		return niSet;
	}

	/**
	 * Type 51: source 4, app 5, content 6, background url 7, tip 8, dialog type 9; null when the
	 * app at 5 is missing or empty, since fillAppInfo gives null then.
	 */
	public static AppBaseInfo2 parseSrDialogBanner(JSONArray item)
			throws JSONException {
		BannerSRDialogInfo niSet = new BannerSRDialogInfo();
		fillBaseFields(item, niSet);
		niSet.setSource(item.optInt(4));
		niSet.setAppInfo(parseAppInfo(item.optJSONArray(5)));
		if(niSet.getAppInfo() == null)
		{
		    return null;
		}
		niSet.setContentData(item.optString(6));
		niSet.setBackgroundUrl(item.optString(7));
		niSet.setTipData(item.optString(8));
		niSet.setDialogType(item.optInt(9));
		return niSet;
	}
	
	/**
	 * Type 50: sort order 4, title 5, icon 6, launch 7. The banner is null when the launch is
	 * absent or hidden by the dispatcher, and fields 8 to 11 are read only for a visible launch.
	 */
	public static AppBaseInfo2 parseDownloadBanner(JSONArray item)
			throws JSONException {
		BannerEntryInfo niSet = new BannerEntryInfo();
		fillBaseFields(item, niSet);
		niSet.setSortOrder(item.optInt(4));
		niSet.setTitle(item.optString(5));
		niSet.setIconUrl(item.optString(6));
		niSet.setLaunchInfo(fetchLaunchInfo(item.optJSONObject(7)));
		if(niSet.getLaunchInfo()!=null&&!ActionDispatcher.getInstance().isLaunchHidden(MarketApplication.getInstance(), niSet.getLaunchInfo())){
			niSet.setTimeStamp(item.optLong(8));
			niSet.setHint(item.optString(9));
			niSet.setSmallIconUrl(item.optString(10));
			niSet.setSmallGifUrl(item.optString(11));
		}else{
			return null;
		}
		return niSet;
	}

	public static AppBaseInfo2 parseAreaItemOne(JSONArray item)
			throws JSONException {
		AreaItemInfo niSet = new AreaItemInfo();
		fillBaseFields(item, niSet);
		niSet.setSource(item.optInt(4));
		niSet.setAid(StringUtils.toInt(item.optString(5)));
		niSet.setAname(item.optString(6));
		niSet.setUrl(item.optString(7));
		niSet.setSummary(item.optString(8));
		niSet.setPublishTime(item.optString(9));
		niSet.setReadCounts(item.optString(10));
		niSet.setDataType(1);
		return niSet;
	}
	
	/**
	 * Type 46: forum entries at 8, each [image, title, forum id, sub number, post number]; entries
	 * that are missing or shorter than five items are skipped, and fewer than three kept entries
	 * give null.
	 */
	public static AppBaseInfo2 parseMultiForumBanner(JSONArray item)
			throws JSONException {
		MultiForumInfo niSet = new MultiForumInfo();

		fillBaseFields(item, niSet);
		niSet.setSortOrder(item.optInt(4));
		niSet.setPackageName(item.optString(5));
		niSet.setTitle(item.optString(6));
		niSet.setLaunchInfo(fetchLaunchInfo(item.optJSONObject(7)));
		JSONArray apps = item.optJSONArray(8);
		if (apps != null) {
			List<MultiForumAppInfo> infos = new ArrayList<MultiForumAppInfo>();
			for (int i = 0; i < apps.length(); i++) {
				JSONArray o = apps.optJSONArray(i);
				if(o==null||o.length()<5){
					continue;
				}
				MultiForumAppInfo minfo = new MultiForumAppInfo();
				minfo.setViews(2);
				minfo.setReplies(2);
				ForumInfo forumInfo = new ForumInfo();
				forumInfo.setImgUrl(o.optString(0));
				forumInfo.setTitle(o.optString(1));
				forumInfo.setForumId(o.optString(2));
				forumInfo.setSubNum(o.optString(3));
				forumInfo.setPostNum(o.optString(4));
				minfo.setForum(forumInfo);
				infos.add(minfo);
			}
			if(infos.size()>=3){
				niSet.setApps(infos);
				return niSet;
			}
			return null;
		}
		return null;
	}

	/**
	 * Type 21: app at 4, sort 5, launch 6, then a sub-array at 7 whose first number, the mold,
	 * picks the result class and type number: 4 gives 23, 5 gives 22, and any other value gives
	 * 21. Without the sub-array the result is null.
	 */
	private static AppBaseInfo2 parseMixedBanner(JSONArray item, boolean resExpired) throws JSONException {
		BannerPlanInfo niSet = new BannerPlanInfo();

		fillBaseFields(item, niSet);
		AppInfo appInfo = parseAppInfoOfType(item.optJSONArray(4),
				AppInfo.class);
		niSet.setApp(appInfo);
		niSet.setSortOrder(item.optInt(5));
		niSet.setLaunchBaseInfo(fetchLaunchInfo(item.optJSONObject(6)));
		JSONArray mixedBanner = item.optJSONArray(7);
		if (mixedBanner != null) {
			niSet.setMold(mixedBanner.optInt(0));
			if (niSet.getMold() == 4) {
				PlanAppSingleBanner singleBanner = PlanAppSingleBanner
						.fromBase(niSet);
				singleBanner.setImage3GUrl(mixedBanner.optString(1));
				String imageWifi = mixedBanner.optString(2);
				if (StringUtil.isEmpty(imageWifi)) {
					singleBanner.setImageWifiUrl(niSet.getImage3GUrl());
				} else {
					singleBanner.setImageWifiUrl(imageWifi);
				}
				singleBanner.setSource(mixedBanner.optString(3));
				singleBanner.setActionName(mixedBanner.optString(4));
				singleBanner.setOnlineTime(mixedBanner.optString(5));
				singleBanner.setBusinessSign(mixedBanner.optString(6));
				try {
					// The colour is read from index 7 of the mixed array. A value
					// that does not parse falls back to red.
					String position = mixedBanner.optString(7);
					if (!StringUtil.isEmpty(position)) {
						singleBanner.setBgColor(Color.parseColor(position));
					} else {
						singleBanner.setBgColor(Color.parseColor("#FF0000"));
					}
				} catch (Exception e) {
					singleBanner.setBgColor(Color.parseColor("#FF0000"));
				}
				singleBanner.setMark(mixedBanner.optString(8));
				singleBanner.setVersionCode(23);
				return singleBanner;

			} else if (niSet.getMold() == 5) {
				PlanAppActionBanner actionBannner = PlanAppActionBanner
						.fromBase(niSet);
				actionBannner.setAppId3(mixedBanner.optLong(1));
				actionBannner.setSubscribeId(mixedBanner.optInt(2));
				actionBannner.setPackageName(mixedBanner.optString(3));
				actionBannner.setSubscribeTime(mixedBanner.optString(4));
				actionBannner.setSubscribeNum(mixedBanner.optString(5));
				actionBannner.setDesc(mixedBanner.optString(6));
				actionBannner.setPicUrl(mixedBanner.optString(7));
				actionBannner.setState(mixedBanner.optInt(8));
				actionBannner.setStateText(mixedBanner.optString(9));
				actionBannner.setDetailWapUrl(mixedBanner.optString(10));
				actionBannner.setWapTitle(mixedBanner.optString(11));
				actionBannner.setTag(mixedBanner.optString(12));
				actionBannner.setEnabled(mixedBanner.optInt(13, 0) == 1);
				actionBannner.setVersionCode(22);
				// On a fresh response, a subscribe banner in state 1 with a locally stored record
				// for its id becomes state 2 with the stored count and the subscribe_done text.
				// Example: server state 1 plus a stored record gives state 2; expired cache
				// responses keep the server values.
				if (!resExpired && actionBannner.getState() == 1) {
					SubscribeActionAppHolder.SubscribeUpdateInfo result = AppPrefs2.getInstance(
							MarketApplication.getInstance()).getBannerSubscribe(
							actionBannner.getSubscribeId());
					if (result != null) {
						actionBannner.setState(2);
						actionBannner.setSubscribeNum(result.getNumerbers());
						actionBannner.setStateText(MarketApplication.getInstance()
								.getString(R.string.subscribe_done));
					}
				}
				return actionBannner;
			} else if (niSet.getMold() == 3) {
				// Mold 3 reads a wifi image at 1, which pushes the corner icon fields to 4 through
				// 7; other molds read those fields from 1 through 4.
				TopAppBanner topAppBanner = TopAppBanner.copyOf(niSet);
				topAppBanner.setImageWifiUrl(mixedBanner.optString(1));
				topAppBanner.setSource(mixedBanner.optString(2));
				topAppBanner.setActionName(mixedBanner.optString(3));
				topAppBanner.setCornerIconUrl(mixedBanner.optString(4));
				topAppBanner.setNum(mixedBanner.optLong(5));
				topAppBanner.setSuffix(mixedBanner.optString(6));
				topAppBanner.setMark(mixedBanner.optString(7));
				topAppBanner.setVersionCode(21);
				return topAppBanner;
			} else {
				TopAppBanner topAppBanner = TopAppBanner.copyOf(niSet);
				topAppBanner.setCornerIconUrl(mixedBanner.optString(1));
				topAppBanner.setNum(mixedBanner.optLong(2));
				topAppBanner.setSuffix(mixedBanner.optString(3));
				topAppBanner.setMark(mixedBanner.optString(4));
				topAppBanner.setVersionCode(21);
				return topAppBanner;
			}
		}
		return null;
	}

	/**
	 * Type 24: package 4, title 5, value 6, source 7, launch 8.
	 */
	private static AppBaseInfo2 parseSimpleBanner(JSONArray item)
			throws JSONException {
		NamedValueInfo banner = new NamedValueInfo();
		fillBaseFields(item, banner);
		banner.setPackageName(item.optString(4));
		banner.setTitle(item.optString(5));
		banner.setValue(item.optString(6));
		banner.setSource(item.optString(7));
		banner.setLaunchBaseInfo(fetchLaunchInfo(item.optJSONObject(8)));
		return banner;
	}

	/**
	 * Type 25: launch 4, package 5, title 6, url 7, source 8, description 9, extra 10; an empty
	 * url is replaced by the title.
	 */
	private static AppBaseInfo2 parseTitledBanner(JSONArray item)
			throws JSONException {
		ResourceInfo banner = new ResourceInfo();
		fillBaseFields(item, banner);
		banner.setLaunchBaseInfo(fetchLaunchInfo(item.optJSONObject(4)));
		banner.setPackageName(item.optString(5));
		banner.setTitle(item.optString(6));
		String ic = item.optString(7);
		if (StringUtil.isEmpty(ic)) {
			banner.setUrl(banner.getTitle());
		} else {
			banner.setUrl(ic);
		}
		banner.setSource(item.optString(8));
		banner.setDesc(item.optString(9));
		banner.setExtra(item.optString(10));
		return banner;
	}

	/**
	 * Type 27: shared head plus the group fields from fillGroupItem, with subscribe items as JSON
	 * objects at 5; lc carries the expired-cache flag as in parseMixedBanner.
	 */
	private static AppBaseInfo2 parseAppCardBanner(JSONArray item, boolean lc) throws JSONException {
		SubscribeActionList niSet = new SubscribeActionList();
		fillBaseFields(item, niSet);
		fillGroupItem(item, niSet);

		// Index 14 is read here as the total, defaulting to 1, after fillGroupItem has already
		// stored it as the selected index. A total of 2 changes the type number to 28, anything
		// else to 27.
		niSet.setTotal(item.optInt(14, 1));
		if (niSet.getTotal() == 2) {
			niSet.setVersionCode(28);
		} else {
			niSet.setVersionCode(27);
		}
		JSONArray jsonSubscribeApps = item.optJSONArray(5);
		if (jsonSubscribeApps != null) {
			if (jsonSubscribeApps.length() > 0) {
				List<SubscribeActionAppInfo> mInfos = new ArrayList<SubscribeActionAppInfo>(
						jsonSubscribeApps.length());
				for (int j = 0; j < jsonSubscribeApps.length(); j++) {
					SubscribeActionAppInfo info = SubscribeAppList
							.parseSubscribeItem(
									jsonSubscribeApps.optJSONObject(j), j, null);
					// Same local override as the mold 5 banner: on a fresh response, state 1 with
					// a stored record becomes state 2 with the stored count.
					if (!lc && info.getSubscribeState() == 1) {
						SubscribeActionAppHolder.SubscribeUpdateInfo result = AppPrefs2.getInstance(
								MarketApplication.getInstance()).getBannerSubscribe(
								info.getSubscribeId());
						if (result != null) {
							info.setSubscribeState(2);
							info.setSubscribeNum(result.getNumerbers());
							info.setSubscribeStateText(MarketApplication.getInstance()
									.getString(R.string.subscribe_done));
						}
					}
					mInfos.add(info);
				}
				niSet.setSubscribeList(mInfos);
			}
		}
		return niSet;
	}

	/**
	 * Type 14: package 3, groups at 4, title 5, subtitle 6, launch 7. Each group is [icon, title,
	 * subtitle, description, apps, launch] and takes the parent's type number; the parent's title,
	 * subtitle and launch are set only when at least one group is present.
	 */
	private static AppBaseInfo2 parseGroupBanner(JSONArray o)
			throws JSONException {
		CategoryInfo2 ninewsList = new CategoryInfo2();
		fillBaseFields(o, ninewsList);
		ninewsList.setPackageName(o.optString(3));
		JSONArray array = o.optJSONArray(4);
		if (array != null && array.length() > 0) {
			List<AppGroupInfo> items = new ArrayList<AppGroupInfo>();
			for (int i = 0; i < array.length(); i++) {
				AppGroupInfo info = new AppGroupInfo();
				JSONArray listJsonArray = array.optJSONArray(i);
				info.setIconUrl(listJsonArray.optString(0));
				info.setVersionCode(ninewsList.getVersionCode());
				info.setTitle(listJsonArray.optString(1));
				info.setSubtitle(listJsonArray.optString(2));
				info.setDescription(listJsonArray.optString(3));
				JSONArray apps = listJsonArray.optJSONArray(4);
				if (apps != null) {
					for (int j = 0; apps != null && j < apps.length(); j++) {
						info.addApp(parseAppInfoOfType(apps.optJSONArray(j),
								AppInfo.class));
					}
				}
				info.setLaunchBaseInfo(fetchLaunchInfo(listJsonArray
						.optJSONObject(5)));
				// The footer comes from the parent's index 6, the same value used as the parent
				// subtitle, and falls back to the group's description when that is empty.
				String ic = o.optString(6);
				if (StringUtil.isEmpty(ic)) {
					info.setFooter(info.getDescription());
				} else {
					info.setFooter(ic);
				}
				items.add(info);
			}
			ninewsList.setItems(items);
			ninewsList.setTitle(o.optString(5));
			ninewsList.setSubtitle(o.optString(6));
			ninewsList.setLaunchBaseInfo(fetchLaunchInfo(o.optJSONObject(7)));
		}
		return ninewsList;

	}

	/**
	 * Type 15: same layout as parseGroupBanner, with the groups stored as contents of a
	 * ContentGroup.
	 */
	private static AppBaseInfo2 parseGroupBannerWithTitle(JSONArray o)
			throws JSONException {
		ContentGroup ninewsList = new ContentGroup();
		fillBaseFields(o, ninewsList);
		ninewsList.setPackageName(o.optString(3));
		JSONArray array = o.optJSONArray(4);
		if (array != null && array.length() > 0) {
			List<AppGroupInfo> items = new ArrayList<AppGroupInfo>();
			for (int i = 0; i < array.length(); i++) {
				AppGroupInfo info = new AppGroupInfo();
				info.setVersionCode(ninewsList.getVersionCode());
				JSONArray listJsonArray = array.optJSONArray(i);
				info.setIconUrl(listJsonArray.optString(0));
				info.setTitle(listJsonArray.optString(1));
				info.setSubtitle(listJsonArray.optString(2));
				info.setDescription(listJsonArray.optString(3));
				JSONArray apps = listJsonArray.optJSONArray(4);
				for (int j = 0; apps != null && j < apps.length(); j++) {
					info.addApp(parseAppInfoOfType(apps.optJSONArray(j),
							AppInfo.class));
				}
				info.setLaunchBaseInfo(fetchLaunchInfo(listJsonArray
						.optJSONObject(5)));
				String ic = o.optString(6);
				if (StringUtil.isEmpty(ic)) {
					info.setFooter(info.getDescription());
				} else {
					info.setFooter(ic);
				}
				items.add(info);
			}
			ninewsList.setContents(items);
			ninewsList.setTitle(o.optString(5));
			ninewsList.setSubtitle(o.optString(6));
			ninewsList.setLaunchBaseInfo(fetchLaunchInfo(o.optJSONObject(7)));
		}
		return ninewsList;

	}

	/**
	 * Type 13: package 3, apps 4, title 5, subtitle 6, launch 7.
	 */
	private static AppBaseInfo2 parseAppInfoBanner(JSONArray o)
			throws JSONException {
		AppGroup ninewsList = new AppGroup();
		fillBaseFields(o, ninewsList);
		ninewsList.setPackageName(o.optString(3));
		JSONArray array = o.optJSONArray(4);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				ninewsList.addApp(parseAppInfoOfType(array.optJSONArray(i),
						AppInfo.class));
			}
		}
		ninewsList.setTitle(o.optString(5));
		ninewsList.setSubtitle(o.optString(6));
		ninewsList.setLaunchBaseInfo(fetchLaunchInfo(o.optJSONObject(7)));
		return ninewsList;

	}

	/**
	 * Type 10 tab list: sort 3, entries 4, page size 5, total 6, then subtitle, icon, more url,
	 * extra, page name and tag at 7 to 12. Returns null when fewer than minSize entries pass the
	 * launch check.
	 */
	public static AppBaseInfo2 parseItemList(JSONArray o, int minSize,
			List<BaseInfo> out, Context context, ProtocolRequest request) {
		ItemList ninewsList = new ItemList();
		fillBaseFields(o, ninewsList);
		// Update time is forced to Integer.MAX_VALUE after fillBaseFields set it from index 3.
		ninewsList.setUpdateTime(Integer.MAX_VALUE);
		ninewsList.setSortOrder(o.optInt(3));
		ActionDispatcher dispatcher = ActionDispatcher.getInstance();
		ninewsList.setPageSize(o.optInt(5));
		ninewsList.setTotalCount(o.optInt(6));
		// The title is the hash of the banner's JSON text, so two banners with the same text get
		// the same title.
		ninewsList.setTitle("" + o.toString().hashCode());
		ninewsList.setSubtitle(o.optString(7));
		ninewsList.setIconUrl(o.optString(8));
		ninewsList.setMoreUrl(o.optString(9));
		ninewsList.setExtra(o.optString(10));
		ninewsList.setPageName(o.optString(11));
		ninewsList.setTag(o.optString(12));
		// The description holds the requester's cache key, or its custom key when one is set.
		ninewsList.setDesc(request.getCustomKey()==null?buildCacheKey(request):request.getCustomKey());
		JSONArray array = o.optJSONArray(4);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONArray array2 = array.optJSONArray(i);
				if (array2 != null) {
					// The label at 1 is put into the launch object under LOCAL_CUSTOM_TITLE before
					// parsing; a failure to put, such as a missing launch object, is only logged.
					JSONObject obj = array2.optJSONObject(2);
					try {
						obj.put("LOCAL_CUSTOM_TITLE", array2.optString(1));
					} catch (Exception e) {
						LogUtil.logException(e);
					}
					LaunchBaseInfo info = fetchLaunchInfo(obj);
					// The tab object goes into out before the launch check, so out holds one entry
					// for every entry that is an array, even when it is rejected and left
					// unfilled.
					RecommendTabInfo it = new RecommendTabInfo();
					if(out!=null){
						out.add(it);
					}
					// Entries with no launch, or with a launch type the dispatcher does not
					// support, are not added to the list.
					if (info == null|| !dispatcher.isLaunchTypeSupported(info.getLaunchId())) {
						continue;
					}
					
					it.setIconUrl(array2.optString(0));
					it.setLabel(array2.optString(1));
					it.setLaunchInfo(info);
					// The image path at 2 is kept only for page sizes 4 and 5.
					if(ninewsList.getPageSize()==5||ninewsList.getPageSize()==4){
						it.setImagePath(array2.optString(2));
					}
					try {
						String position = null;
						position = array2.optString(3);
						if (!StringUtil.isEmpty(position)) {
							it.setBgColor(Color.parseColor(position));
						} else {
							// The tab background defaults to white when the colour at 3 is empty
							// or does not parse.
							it.setBgColor(Color.parseColor("#FFFFFF"));
						}
					} catch (Exception e) {
						it.setBgColor(Color.parseColor("#FFFFFF"));
						e.printStackTrace();
					}
					it.setTabName(ninewsList.getName());
					it.setHintText(array2.optString(4));
					it.setSubHint(array2.optString(5));
					it.setDetailText(array2.optString(6));
					it.setPosition(array2.optInt(7));
					it.setTimestamp(array2.optLong(8));
					it.setExtraText(array2.optString(9));
					it.setCoverUrl(array2.optString(10));
					it.setLinkUrl(array2.optString(11));
					it.setState(0);
					ninewsList.addItem(it);
				}
			}
		}
		// Page size 3 with five or fewer items becomes page size 2 with no more flag. With more
		// than five, the more flag is set only when the time since the stamp stored under the
		// protocol key exceeds the scroll interval, and the stamp is then renewed; otherwise the
		// flag keeps its default. Other page sizes get no more flag.
		if(ninewsList.getPageSize()==3&&ninewsList.getItemCount()<=5){
			ninewsList.setPageSize(2);
			ninewsList.setHasMore(false);
		}else if(ninewsList.getPageSize()==3){
			if((System.currentTimeMillis()-AppPrefs2.getInstance(context).getLongByKey(request.getProtocolKey()))>AppPrefs2.getInstance(context).getFastEntryScrollInterval()){
				ninewsList.setHasMore(true);
				AppPrefs2.getInstance(context).setLongByKey(request.getProtocolKey(), System.currentTimeMillis());
			}
		}else{
			ninewsList.setHasMore(false);
		}
		if (ninewsList.getItemCount() < minSize) {
			return null;
		}
		return ninewsList;
	}

	/**
	 * new Single Banner
	 * 
	 * @param item
	 * @return
	 * @throws JSONException
	 */
	public static AppBaseInfo2 parseAppBannerOne(JSONArray item)
			throws JSONException {
		// Type 1: image 4, title 5, app 6, sort 7, launch 8, wifi image 9, business sign 10,
		// colour 11, review text 12, source 13.
		SingleColumnsBanner banner = new SingleColumnsBanner();

		fillBaseFields(item, banner);
		banner.setImage3GUrl(item.optString(4));
		banner.setTitle(item.optString(5));
		AppInfo appInfo = parseAppInfoOfType(item.optJSONArray(6),
				AppInfo.class);
		banner.setAppInfo(appInfo);
		banner.setSortOrder(item.optInt(7));
		banner.setLaunchBaseInfo(fetchLaunchInfo(item.optJSONObject(8)));
		// The icon name is copied only when the app at index 6 parsed.
		if (banner.getLaunchInfo() != null && appInfo != null) {
			banner.getLaunchInfo().setIconUrl(appInfo.getAppShortName());
		}
		// An empty wifi image reuses the 3G image.
		String imageWifi = item.optString(9);
		if (StringUtil.isEmpty(imageWifi)) {
			banner.setImageWifiUrl(banner.getImage3GUrl());
		} else {
			banner.setImageWifiUrl(imageWifi);
		}
		banner.setBusinessSign(item.optString(10));
		// The parsed colour is stored through setPosition; an empty or unparsable value gives red.
		try {
			String position = item.optString(11);
			if (!StringUtil.isEmpty(position)) {
				banner.setPosition(Color.parseColor(position));
			} else {
				banner.setPosition(Color.parseColor("#FF0000"));
			}
		} catch (Exception e) {
			banner.setPosition(Color.parseColor("#FF0000"));
			e.printStackTrace();
		}
		banner.setReviewsContent(item.optString(12));
		banner.setSource(item.optString(13));
		return banner;
	}

	/**
	 * Type 29: title 4, app 5, sort 6, launch 7, position rows at 8 as [subtitle, title, remark].
	 * Returns null when the app is flagged with bit 2 and already installed; the review count is
	 * set to 3 for this type.
	 */
	public static AppBaseInfo2 parseAppBannerFiltered(JSONArray item,
			Context context) throws JSONException {
		SingleColumnsBanner banner = new SingleColumnsBanner();
		fillBaseFields(item, banner);
		banner.setTitle(item.optString(4));
		AppInfo appInfo = parseAppInfoOfType(item.optJSONArray(5),
				AppInfo.class);
		if (appInfo != null && (appInfo.getAppFlg() & 2) > 0
				&& AppManager.getInstance(context).isInstalled(appInfo.getPackageName(),
						appInfo.getVersionCode(), true)) {
			return null;
		}
		banner.setAppInfo(appInfo);
		banner.setSortOrder(item.optInt(6));
		banner.setLaunchBaseInfo(fetchLaunchInfo(item.optJSONObject(7)));
		if (banner.getLaunchInfo() != null) {
			banner.getLaunchInfo().setIconUrl(appInfo.getAppShortName());
		}
		JSONArray array = item.optJSONArray(8);
		if (array != null) {
			List<PositionInfo> positions = new ArrayList<PositionInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONArray item2 = array.optJSONArray(i);
				PositionInfo positionInfo = new PositionInfo();
				positionInfo.setSubtitle(item2.optString(0));
				positionInfo.setTitle(item2.optString(1));
				positionInfo.setRemark(item2.optString(2));
				positions.add(positionInfo);
			}
			banner.setDataList(positions);
		}
		banner.setReviewCount(3);
		return banner;
	}

	/**
	 * Type 26: like type 1 through index 9, then source 10, label flag 11, label 12 and label
	 * launch JSON 13; null when the app is flagged with bit 2 and installed.
	 */
	public static AppBaseInfo2 parseAppBannerWithLink(JSONArray item,
			Context context) throws JSONException {
		SingleColumnsBanner banner = new SingleColumnsBanner();

		fillBaseFields(item, banner);
		banner.setImage3GUrl(item.optString(4));
		banner.setTitle(item.optString(5));
		AppInfo appInfo = parseAppInfoOfType(item.optJSONArray(6),
				AppInfo.class);
		if (appInfo != null && (appInfo.getAppFlg() & 2) > 0
				&& AppManager.getInstance(context).isInstalled(appInfo.getPackageName(),
						appInfo.getVersionCode(), true)) {
			return null;
		}
		banner.setAppInfo(appInfo);
		banner.setSortOrder(item.optInt(7));
		banner.setLaunchBaseInfo(fetchLaunchInfo(item.optJSONObject(8)));
		if (banner.getLaunchInfo() != null) {
			banner.getLaunchInfo().setIconUrl(appInfo.getAppShortName());
		}
		String imageWifi = item.optString(9);
		if (StringUtil.isEmpty(imageWifi)) {
			banner.setImageWifiUrl(banner.getImage3GUrl());
		} else {
			banner.setImageWifiUrl(imageWifi);
		}
		banner.setSource(item.optString(10));
		// The review count starts from index 11, defaulting to 1, and becomes 4 when index 11 is
		// 1, the label is non-empty and the label launch is absent or not hidden. Example: 11 = 1
		// with label text and no label launch gives 4; an absent index 11 gives 1 and skips the
		// label step, since the check reads it with a default of 0.
		banner.setReviewCount(item.optInt(11, 1));
		if (item.optInt(11) == 1) {
			String label = item.optString(12);
			banner.setLabelLaunchInfoJson(item.optString(13));
			if (!StringUtil.isEmpty(label)
					&& (banner.getLabelLaunchInfo() == null || (banner
							.getLabelLaunchInfo() != null && !ActionDispatcher.getInstance()
							.isLaunchHidden(context, banner.getLabelLaunchInfo())))) {
				banner.setLabelStr(label);
				banner.setReviewCount(4);
				if (banner.getLabelLaunchInfo() != null) {
					banner.getLabelLaunchInfo()
							.setIconUrl(appInfo.getAppShortName());
				}
			}
		}
		return banner;
	}

	/**
	 * Type 2: same layout as type 1 but without the app at 6.
	 */
	public static AppBaseInfo2 parseAppBannerPlain(JSONArray item)
			throws JSONException {
		SingleColumnsBanner banner = new SingleColumnsBanner();

		fillBaseFields(item, banner);
		banner.setImage3GUrl(item.optString(4));
		banner.setTitle(item.optString(5));
		banner.setSortOrder(item.optInt(7));
		banner.setLaunchBaseInfo(fetchLaunchInfo(item.optJSONObject(8)));
		String imageWifi = item.optString(9);
		if (StringUtil.isEmpty(imageWifi)) {
			banner.setImageWifiUrl(banner.getImage3GUrl());
		} else {
			banner.setImageWifiUrl(imageWifi);
		}
		banner.setBusinessSign(item.optString(10));
		try {
			String position = item.optString(11);
			if (!StringUtil.isEmpty(position)) {
				banner.setPosition(Color.parseColor(position));
			} else {
				banner.setPosition(Color.parseColor("#FF0000"));
			}
		} catch (Exception e) {
			banner.setPosition(Color.parseColor("#FF0000"));
			e.printStackTrace();
		}
		banner.setReviewsContent(item.optString(12));
		banner.setSource(item.optString(13));
		return banner;
	}

	/**
	 * Type 12: children at 4 as [title, launch], sort order at 5.
	 */
	public static AppBaseInfo2 parseImageGroup(JSONArray o)
			throws JSONException {
		TreeNode niSet = new TreeNode();

		fillBaseFields(o, niSet);

		JSONArray chs = o.optJSONArray(4);
		ArrayList<TreeNode> inners = new ArrayList<TreeNode>();
		if (chs != null) {
			for (int i = 0; i < chs.length(); i++) {
				JSONArray arr = chs.optJSONArray(i);
				TreeNode inner = new TreeNode();
				inner.setTitle(arr.optString(0));
				inner.setLaunchBaseInfo(fetchLaunchInfo(arr.optJSONObject(1)));
				inners.add(inner);
			}
		}
		niSet.setChildren(inners);
		niSet.setSortOrder(o.optInt(5));
		return niSet;
	}

	/**
	 * Type 8: title 4, subtitle 5, apps 6, sort 7, total size 8, launch 10, detail url 11, colour
	 * 12 with red as default. getJSONArray throws when an app entry is not an array, which ends
	 * the whole banner parse.
	 */
	public static AppBaseInfo2 parseAppSlider(JSONArray o) throws JSONException {
		AppGroupInfo ninewsList = new AppGroupInfo();

		fillBaseFields(o, ninewsList);
		ninewsList.setTitle(o.optString(4));
		ninewsList.setSubtitle(o.optString(5));
		JSONArray array = o.optJSONArray(6);
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				apps.add(parseAppInfoOfType(array.getJSONArray(i),
						AppInfo.class));
			}
		}

		ninewsList.setAppList(apps);
		ninewsList.setSortOrder(o.optInt(7));
		ninewsList.setTotalSize(o.optLong(8));
		ninewsList.setLaunchBaseInfo(fetchLaunchInfo(o.optJSONObject(10)));
		ninewsList.setDetailUrl(o.optString(11));
		try {
			String position = o.optString(12);
			if (!StringUtil.isEmpty(position)) {
				ninewsList.setBgColor(Color.parseColor(position));
			} else {
				ninewsList.setBgColor(Color.parseColor("#FF0000"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ninewsList.setBgColor(Color.parseColor("#FF0000"));
		}

		return ninewsList;
	}

	/**
	 * Type 9: group fields from fillGroupItem and apps at 5. With status 2 the list keeps apps
	 * that are not both flagged with bit 2 and installed; other statuses sort apps into buckets by
	 * flags, install state and download state, then top up a short free list from them.
	 */
	public static AppBaseInfo2 parseAppListFiltered(JSONArray o,
			Context context) throws JSONException {
		AppGroupInfo group = new AppGroupInfo();

		fillBaseFields(o, group);
		fillGroupItem(o, group);

		JSONArray array = o.optJSONArray(5);
		List<AppInfo> free = new ArrayList<AppInfo>();
		List<AppInfo> freeFull = new ArrayList<AppInfo>();
		List<AppInfo> freeUninstall = new ArrayList<AppInfo>();
		List<AppInfo> freeDownloaded = new ArrayList<AppInfo>();
		List<AppInfo> downloaded = new ArrayList<AppInfo>();
		
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				AppInfo info = parseAppInfoOfType(array.getJSONArray(i),
						AppInfo.class);
				if (info == null) {
					continue;
				}
				AppManager appManager = AppManager.getInstance(context);
				if (group.getStatus() == 2) {
					if ((info.getAppFlg() & 2) == 0
							|| !appManager.isInstalled(info.getPackageName(),
									info.getVersionCode(), true)) {
						free.add(info);
					}
				} else {
					// Buckets are tested top to bottom: bit 2 and installed, bit 4 and installed
					// under the looser check, bit 8 with a lower version installed, already
					// downloaded, and otherwise free.
					if ((info.getAppFlg() & 2) != 0&& appManager.isInstalled(info.getPackageName(),info.getVersionCode(), true)) {
						freeFull.add(info);
					} else if((info.getAppFlg() & 4) != 0&& appManager.isInstalled(info.getPackageName(),info.getVersionCode(), false)){
						freeUninstall.add(info);
					}else if((info.getAppFlg() & 8) != 0 && appManager.isInstalledLowerVerion(info.getPackageName(),info.getVersionCode(), true)){
						freeDownloaded.add(info);
					}else if(DownloadManager.getInstance(context).isDownloaded(info.getAid())){
						downloaded.add(info);
					}else{
						free.add(info);
					}
				}
			}
			int freeSize=free.size();
			if (group.getStatus() != 2) {
				// A free list of one to four apps is topped up to five from the downloaded,
				// lower-version, bit-4 and bit-2 buckets in that order. Example: two free apps,
				// one downloaded and three in the bit-2 bucket give free, free, downloaded, bit-2,
				// bit-2. An empty free list is not topped up.
				if(freeSize>0&&freeSize<5){
					for (int i = 0; i < 5-freeSize; i++) {
						if(downloaded.size()>0){
							free.add(downloaded.remove(0));
						}else if(freeDownloaded.size()>0){
							free.add(freeDownloaded.remove(0));
						}else if(freeUninstall.size()>0){
							free.add(freeUninstall.remove(0));
						}else if(freeFull.size()>0){
							free.add(freeFull.remove(0));
						}
					}
				}
			}
		}
		// With status 2 the group is returned even when no app is left; otherwise it needs at
		// least one app in the free list, or the result is null.
		if ((group.getStatus() == 2 && free.size() >= 0)
				|| free.size() > 0) {
			group.setAppList(free);
			return group;
		}
		return null;
	}

	/**
	 * Shared group layout: description 4, sort 6, title 7, total size 8, launch 10, footer 11
	 * falling back to the description, detail url 12, colour 13 defaulting to red. Indexes 14 to
	 * 17 are read only when the array is long enough, so shorter arrays keep whatever values the
	 * object already has; index 17 must hold at least two strings.
	 */
	private static void fillGroupItem(JSONArray o, AppGroupInfo last)
			throws JSONException {
		last.setDescription(o.optString(4));
		last.setSortOrder(o.optInt(6));
		last.setTitle(o.optString(7));
		last.setTotalSize(o.optLong(8));
		last.setLaunchBaseInfo(fetchLaunchInfo(o.optJSONObject(10)));
		String ic = o.optString(11);
		if (StringUtil.isEmpty(ic)) {
			last.setFooter(last.getDescription());
		} else {
			last.setFooter(ic);
		}
		last.setDetailUrl(o.optString(12));
		try {
			String position = o.optString(13);
			if (!StringUtil.isEmpty(position)) {
				last.setBgColor(Color.parseColor(position));
			} else {
				last.setBgColor(Color.parseColor("#FF0000"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			last.setBgColor(Color.parseColor("#FF0000"));
		}

		if (o.length() > 14) {
			last.setSelectedIndex(o.optInt(14));
		}
		if (o.length() > 15) {
			last.setStatus(o.optInt(15));
		}
		if (o.length() > 16) {
			last.setLayoutType(o.optInt(16));
		}
		if (o.length() > 17) {
			JSONArray array = o.optJSONArray(17);
			if (array != null && array.length() >= 2) {
				last.setExtra(array.optString(0));
				last.setSubtitle(array.optString(1));
			}
		}
	}

	/**
	 * Type 30: an object at 4 with INFO, APP_INFO and NEWS_CONTENT arrays, and sort order at 5.
	 */
	public static AppBaseInfo2 parseNewsBanner(JSONArray o) throws JSONException {

		SubscribeActionAppInfo banner = new SubscribeActionAppInfo();
		fillBaseFields(o, banner);

		JSONObject infoObj = o.optJSONObject(4);
		if (infoObj != null) {
			JSONArray subscribeArr = infoObj.optJSONArray("INFO");
			if (subscribeArr != null) {
				if (subscribeArr.length() > 0) {
					// INFO[0] replaces the position set by fillBaseFields, so parseBannerArray
					// places this banner by that value.
					banner.setAppId(subscribeArr.optLong(0));
					banner.setSubscribeId(subscribeArr.optInt(1));
					banner.setPackageName(subscribeArr.optString(2));
					banner.setSubscribeTime(subscribeArr.optString(3));
					banner.setSubscribeNum(subscribeArr.optString(4));
					banner.setSubscribeDesc(subscribeArr.optString(5));
					banner.setSubscribePicUrl(subscribeArr.optString(6));
					banner.setSubscribeState(subscribeArr.optInt(7));
					banner.setSubscribeStateText(subscribeArr.optString(8));
					banner.setSubscribeHeaderPicUrl(subscribeArr.optString(9));
					banner.setSubscribeDetailWapUrl(subscribeArr.optString(10));
					banner.setSubscribeWapTitle(subscribeArr.optString(11));
					banner.setSubscribeRemark(subscribeArr.optString(12));
					banner.setEnabled(subscribeArr.optInt(13, 0) == 1);
				}
			}
			JSONArray appArr = infoObj.optJSONArray("APP_INFO");
			if (appArr != null) {
				if (appArr.length() > 0) {
					AppInfo appbase = parseAppInfo(appArr);
					banner.setAppInfo(appbase);
				}
			}

			// NEWS_CONTENT is [id, name, url, profile, browse count, time, data type].
			JSONArray newsArr = infoObj.optJSONArray("NEWS_CONTENT");
			if (newsArr != null) {
				if (newsArr.length() > 0) {
					AreaItemInfo newsInfo = new AreaItemInfo();
					newsInfo.setAid(newsArr.optInt(0));
					newsInfo.setAname(newsArr.optString(1));
					newsInfo.setUrl(newsArr.optString(2));
					newsInfo.setProfile(newsArr.optString(3));
					newsInfo.setBrowseCount(newsArr.optString(4));
					newsInfo.setAtime(newsArr.optString(5));
					newsInfo.setDataType(newsArr.optInt(6));
					banner.setAreaItemInfo(newsInfo);
				}
			}
		}

		banner.setSortOrder(o.optInt(5));

		return banner;
	}

	/**
	 * Type 31: title 4, apps 5, sort 6, category id 7, finished flag 8; returns null when no app
	 * parsed.
	 */
	public static AppBaseInfo2 parseFilteredAppList(JSONArray o,
			Context context) throws JSONException {
		AppListInfo group = new AppListInfo();
		fillBaseFields(o, group);
		group.setTitle(o.optString(4));
		group.setPageIndex(1);

		JSONArray array = o.optJSONArray(5);
		List<AppInfo> fullApps = new ArrayList<AppInfo>();
		List<AppInfo> relatedApps = new ArrayList<AppInfo>();

		List<AppInfo> source = new ArrayList<AppInfo>();

		if (array != null) {
			// With more than three apps, installed ones move to the end of the list while
			// relatedApps keeps server order. Example: A, B installed, C, D gives A, C, D, B; with
			// three or fewer apps the order is unchanged.
			boolean needFilter = (array.length() > 3);
			for (int i = 0; i < array.length(); i++) {
				AppInfo info = parseAppInfo(array.optJSONArray(i));
				if (info == null) {
					continue;
				}
				if (needFilter
						&& (AppManager.getInstance(context).isInstalled(info.getPackageName(),
								info.getVersionCode(), true))) {
					fullApps.add(info);
				} else {
					source.add(info);
				}
				relatedApps.add(info);
			}
		}
		source.addAll(fullApps);
		if (source.size() > 0) {
			group.setAppList(source);
			group.setRelatedAppList(relatedApps);
			group.setSortOrder(o.optInt(6));
			group.setCategoryId(o.optString(7));
			// The launch is cleared when the category id is empty or the dispatcher hides it.
			if (StringUtil.isEmpty(group.getCategoryId())
					|| ActionDispatcher.getInstance().isLaunchHidden(context,
							group.getLaunchInfo())) {
				group.setLaunchInfo((LaunchBaseInfo)null);
			}
			group.setFinished(o.optInt(8) == 1);
			group.setLoading(true);
			return group;
		}
		return null;
	}

	/**
	 * Type 32: images 4 and 5, label 6, label launch text 7, title 8, video url 9, app 10, source
	 * 11, label visibility 12, video id 13, guide at 14. Null when the app is flagged with bit 2
	 * and installed; the style is fixed at 3.
	 */
	public static AppBaseInfo2 parseVideoGuideBanner(JSONArray o,
			Context context) throws JSONException {
		BannerVideoInfo band = new BannerVideoInfo();
		fillBaseFields(o, band);

		band.setImage3GUrl(o.optString(4));
		band.setImageWifiUrl(o.optString(5));
		band.setLabel(o.optString(6));
		band.setLabelLaunchStr(o.optString(7));
		band.setTitle(o.optString(8));
		band.setVideoUrl(o.optString(9));
		AppInfo appInfo = parseAppInfo(o.optJSONArray(10));
		if (appInfo != null && (appInfo.getAppFlg() & 2) > 0
				&& AppManager.getInstance(context).isInstalled(appInfo.getPackageName(),
						appInfo.getVersionCode(), true)) {
			return null;
		}
		band.setAppInfo(appInfo);
		if (appInfo != null) {
			band.setmAppId(appInfo.getAid());
			band.setPkgName(appInfo.getPackageName());
		}
		band.setSource(o.optInt(11));
		band.setLabelVisible(o.optInt(12));
		band.setVideoId(o.optString(13));
		band.setStyle(3);
		band.setGuideDownloadInfo(parseVideoGuide(context, o.optJSONArray(14),
				appInfo));
		return band;
	}

	/**
	 * Type 33: image 4, title 5, source 6, app 7, sort 8, wifi image 9, label 10, url 11.
	 */
	public static LinkItemInfo parseSpecialBanner(JSONArray item) {
		LinkItemInfo result = new LinkItemInfo();
		fillBaseFields(item, result);

		result.setImage3GUrl(item.optString(4));
		result.setTitle(item.optString(5));
		result.setSource(item.optString(6));
		result.setAppInfo(parseAppInfo(item.optJSONArray(7)));
		result.setSortOrder(item.optInt(8));
		result.setImageWifiUrl(item.optString(9));
		result.setLabel(item.optString(10));
		result.setUrl(item.optString(11));

		return result;
	}

	/**
	 * Type 40: sort 4, action array 5 parsed by ActionListProtocol, launch JSON text 6.
	 */
	public static AppBaseInfo2 parseActionBannerSimple(JSONArray item)
			throws JSONException {
		ActionDataInfo niSet = new ActionDataInfo();
		fillBaseFields(item, niSet);

		niSet.setSortOrder(item.optInt(4));
		ActionInfo actionInfo = new ActionInfo();
		ActionListProtocol.parseActionInfoCom(item.optJSONArray(5), actionInfo);
		niSet.setActionInfo(actionInfo);
		niSet.setLaunchBaseInfo(ActionDispatcher.getInstance()
				.fromJsonText(item.optString(6)));
		return niSet;
	}

	/**
	 * Type 35: title 4, icon 5, summary 6, screenshot 7, app 8, downloads 9, sort 10, and a
	 * subscribe object at 11 whose INFO array has the same order as in parseNewsBanner.
	 */
	public static AppSummaryInfo parseAppWithNews(JSONArray item) {
		AppSummaryInfo info = new AppSummaryInfo();
		fillBaseFields(item, info);

		info.setTitle(item.optString(4));
		info.setIconUrl(item.optString(5));
		info.setSummary(item.optString(6));
		info.setScreenshotUrl(item.optString(7));
		AppInfo appItem = parseAppInfo(item.optJSONArray(8));
		info.setAppInfo(appItem);
		info.setDownloads(item.optInt(9));

		info.setSortOrder(item.optInt(10));

		SubscribeActionAppInfo banner = new SubscribeActionAppInfo();
		JSONObject infoObj = item.optJSONObject(11);
		if (infoObj != null) {
			JSONArray subscribeArr = infoObj.optJSONArray("INFO");
			if (subscribeArr != null) {
				if (subscribeArr.length() > 0) {
					banner.setAppId(subscribeArr.optLong(0));
					banner.setSubscribeId(subscribeArr.optInt(1));
					banner.setPackageName(subscribeArr.optString(2));
					banner.setSubscribeTime(subscribeArr.optString(3));
					banner.setSubscribeNum(subscribeArr.optString(4));
					banner.setSubscribeDesc(subscribeArr.optString(5));
					banner.setSubscribePicUrl(subscribeArr.optString(6));
					banner.setSubscribeState(subscribeArr.optInt(7));
					banner.setSubscribeStateText(subscribeArr.optString(8));
					banner.setSubscribeHeaderPicUrl(subscribeArr.optString(9));
					banner.setSubscribeDetailWapUrl(subscribeArr.optString(10));
					banner.setSubscribeWapTitle(subscribeArr.optString(11));
					banner.setSubscribeRemark(subscribeArr.optString(12));
					banner.setEnabled(subscribeArr.optInt(13, 0) == 1);
				}
			}
		}
		// A downloads value of 1 forces subscribe state 3 and, when the app parsed, takes the
		// picture and source from its icon and gif icon.
		if (info.getDownloads() == 1) {
			banner.setSubscribeState(3);
			if (appItem != null) {
				banner.setSubscribePicUrl(appItem.getIconUrl());
				banner.setSource(appItem.getIconGifUrl());
			}
		}
		banner.setAppInfo(appItem);
		info.setDetail(banner);
		return info;
	}

	/**
	 * Type 36: sort 4, request count 5, image ratio 6 as a double, app key 7, banner id 8.
	 */
	public static AppBaseInfo2 parseRatingBanner(JSONArray item) {
		RatingBanner banner = new RatingBanner();
		fillBaseFields(item, banner);
		banner.setSortOrder(item.optInt(4));
		banner.setRequestCount(item.optInt(5));
		banner.setImgRatio(item.optDouble(6));
		banner.setAppKey(item.optString(7));
		banner.setBannerId(item.optString(8));
		return banner;
	}

	/**
	 * Type 37: null for an empty array; sort 4, app 5, package 6, gift data 7 parsed by
	 * GiftListProtocol, label 8.
	 */
	public static AppGiftInfo parseGiftInfoBanner(JSONArray array) {
		if (array == null || array.length() == 0)
			return null;
		AppGiftInfo group = new AppGiftInfo();
		fillBaseFields(array, group);

		group.setSortOrder(array.optInt(4));
		JSONArray actionArray = array.optJSONArray(5);
		if (actionArray != null && actionArray.length() > 0) {
			group.setAppInfo(parseAppInfo(actionArray));
		}
		group.setPackageName(array.optString(6));

		JSONArray giftArray = array.optJSONArray(7);

		if (giftArray != null && giftArray.length() > 0) {
			GiftInfo infos = new GiftInfo();

			GiftListProtocol.parseGiftInfoFromData(giftArray, infos, null);
			group.setGiftInfo(infos);
		}
		group.setLabel(array.optString(8));

		return group;
	}

	/**
	 * Type 41: sort 4, package 5, more flag 6, apps 7, launch text 8. It needs at least three
	 * parsed apps and three left after dropping installed bit-2 apps, or it returns null; the kept
	 * apps are cut into up to three rows of three.
	 */
	public static AppBaseInfo2 parseThreeAppGroups(JSONArray array,
			Context context) {
		AppListResult group = new AppListResult();
		fillBaseFields(array, group);

		group.setSortOrder(array.optInt(4));
		group.setPackageName(array.optString(5, ""));
		group.setHasMore(array.optInt(6, 0) == 1);

		JSONArray subArray = array.optJSONArray(7);
		List<AppInfo> allApps = new ArrayList<AppInfo>();
		List<AppInfo> filtered = new ArrayList<AppInfo>();
		List<AppListInfo> apps = new ArrayList<AppListInfo>();

		if (subArray != null && subArray.length() > 0) {
			for (int i = 0; i < subArray.length(); i++) {
				AppInfo info = parseAppInfo(subArray.optJSONArray(i));
				if (info != null) {
					allApps.add(info);
				}
			}
			if(allApps.size()<3){
				return null;
			}
			int count = 0;
			for (AppInfo info : allApps) {
				if ((info.getAppFlg() & 2) != 0
						&& AppManager.getInstance(context).isInstalled(info.getPackageName(),
								info.getVersionCode(), true)) {
					continue;
				}
				// Rank numbers count only kept apps, starting at 1, and are set only when the more
				// flag is on.
				if (group.hasMore()) {
					info.setRankText(++count);
				}
				filtered.add(info);
			}
			
			if(filtered.size()<3){
				return null;
			}
			// Rows are subList views of filtered; apps after the last full row of three, and past
			// nine, appear in no row. Example: seven kept apps give rows 1-3 and 4-6. setApps
			// still receives every parsed app, dropped ones included.
			if (filtered.size() >= 3) {
				AppListInfo aList = new AppListInfo();
				aList.setAppList(filtered.subList(0, 3));
				aList.setPageIndex(1);
				aList.setFinished(true);
				apps.add(aList);
			}
			if (filtered.size() >= 6) {
				AppListInfo aList = new AppListInfo();
				aList.setAppList(filtered.subList(3, 6));
				aList.setPageIndex(1);
				aList.setFinished(true);
				apps.add(aList);
			}
			if (filtered.size() >= 9) {
				AppListInfo aList = new AppListInfo();
				aList.setAppList(filtered.subList(6, 9));
				aList.setPageIndex(1);
				aList.setFinished(true);
				apps.add(aList);
			}
		}
		group.setApps(allApps);
		group.setItems(apps);
		group.setLaunchBaseInfo(ActionDispatcher.getInstance().fromJsonText(array.optString(8)));
		return group;
	}

	/**
	 * Types 38, 39, 42, 43 and 44: builds clz with its no-argument constructor, giving null if
	 * that fails or the array is empty; sort at 4 and an object at 5 holding OUTER, INNER and
	 * GROUPNAME.
	 */
	public static LaunchItemInfo parseTypedBanner(JSONArray array,
			Class<? extends LaunchItemInfo> clz) {
		if (array == null || array.length() == 0)
			return null;
		LaunchItemInfo group;
		try {
			group = clz.newInstance();
		} catch (Exception e) {
			LogUtil.logException(e);
			return null;
		}
		fillBaseFields(array, group);
		group.setSortOrder(array.optInt(4));
		JSONObject json = array.optJSONObject(5);
		if (json != null) {
			JSONArray arr = json.optJSONArray("OUTER");

			// OUTER is [launch type, title, launch time, package, version name, launch url,
			// description, resource array, rank, timestamp, visible flag, share array]; the nested
			// arrays fill their fields only when non-empty.
			if (arr != null && arr.length() > 0) {
				group.setLaunchType(arr.optInt(0));
				group.setTitle(arr.optString(1));
				group.setLaunchTime(arr.optLong(2));
				group.setPackageName(arr.optString(3));
				group.setVersionName(arr.optString(4));
				group.setLaunchUrl(arr.optString(5));
				group.setDescription(arr.optString(6));
				JSONArray resArr = arr.optJSONArray(7);
				if (resArr != null && resArr.length() > 0) {
					group.setCategory(resArr.optString(0));
					group.setIconPath(resArr.optString(1));
					group.setDetailUrl(resArr.optString(2));
					group.setDownloadUrl(resArr.optString(3));
					group.setCoverUrl(resArr.optString(4));
					group.setActionName(resArr.optString(5));
				}
				group.setRank(arr.optInt(8));
				group.setTimestamp(arr.optLong(9));
				group.setVisible(arr.optInt(10, 0) == 1);

				JSONArray shareArr = arr.optJSONArray(11);
				if (shareArr != null && shareArr.length() > 0) {
					group.setImageUrl(shareArr.optString(0));
					group.setSourceTag(shareArr.optString(1));
					group.setReferrer(shareArr.optString(2));
					group.setChannel(shareArr.optString(3));
					group.setPackageVersion(shareArr.optString(4));
				}
				// For launch type 1, visibility comes from the stored praise record instead of
				// index 10: no record hides the banner. With a record the larger count wins: a
				// server value above the stored one updates the record, otherwise the banner takes
				// the stored count. Example: server 12 against stored 10 stores 12; server 8
				// against stored 10 shows 10.
				if (group.getLaunchType() == 1) {
					HighOpinionInfo feed = new HighOpinionInfo();
					feed.setId(group.getLaunchTime());
					if (group.getLaunchType() == 1) {
						feed.setPkg(HighOpinionInfo.getScanInnerPraisePkg());
						feed.setType(5);
					} else {
						feed.setPkg(HighOpinionInfo.getForumPostPraisePkg());
						feed.setType(4);
					}
					feed.setCount(group.getTimestamp());
					HighOpinionInfo record = HighOpinionManager
							.getInstance(MarketApplication.getInstance()).isHighOpinion(feed);
					if (record == null) {
						group.setVisible(false);
					} else {
						group.setVisible(true);
						if (group.getTimestamp() > record.getCount()) {
							record.setCount(group.getTimestamp());
							HighOpinionManager.getInstance(MarketApplication.getInstance())
									.updateHighOpinion(record);
						} else {
							group.setTimestamp(record.getCount());
						}
					}
				}
			}
			JSONArray multiArr = json.optJSONArray("INNER");
			// INNER goes to the object's own parse even when absent, and GROUPNAME is stored as
			// the icon url.
			group.parse(multiArr);

			group.setIconUrl(json.optString("GROUPNAME"));
		}
		return group;
	}

	/**
	 * Launch parsing is delegated to the dispatcher's fromJson.
	 */
	private static LaunchBaseInfo fetchLaunchInfo(JSONObject o) {
		return ActionDispatcher.getInstance().fromJson(o);
	}

	/**
	 * Shared head of the banner arrays: type number 0, name 1, server position 2 stored minus one,
	 * update time 3. Example: position 1 becomes 0, and a missing position becomes -1, which is
	 * what the "pos=-1" filter key matches.
	 */
	private static void fillBaseFields(JSONArray o, AppBaseInfo2 item) {
		item.setVersionCode(o.optInt(0));
		item.setName(o.optString(1));
		item.setAppId(o.optInt(2) - 1);
		item.setUpdateTime(o.optLong(3));
	}

	public static AppInfo parseAppInfo(JSONArray array) {
		return parseAppInfoOfType(array, AppInfo.class);
	}

	/**
	 * Parses an app whose last element is its tag list.
	 */
	public static AppInfo parseAppInfoWithTags(JSONArray arr)
			throws JSONException {
		return parseAppInfoOfTypeSafe(arr, AppInfo.class);
	}

	/**
	 * Any exception, including a failure to construct clz, is logged and gives null.
	 */
	public static AppInfo parseAppInfoOfType(JSONArray array,
			Class<? extends AppInfo> clz) {
		try {
			return fillAppInfo(array, clz.newInstance());
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return null;
	}

	public static AppInfo parseAppInfoOfTypeSafe(JSONArray array,
			Class<? extends AppInfo> clz) throws JSONException {
		try {
			return parseAppInfoWithExtras(array, clz.newInstance());
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return null;
	}

	/**
	 * The last element must be an array of tags; otherwise getJSONArray throws, the exception is
	 * logged and the whole app is null.
	 */
	public static AppInfo parseAppInfoWithExtras(JSONArray array,
			AppInfo result) throws JSONException {
		try {
			JSONArray tagArr = array.getJSONArray(array.length() - 1);
			fillAppInfo(array, result);
			return parseTagList(tagArr, result);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return null;
	}

	/**
	 * Each tag is [tag id, keywords, type, request flag]; a null tag array or result gives null.
	 */
	public static AppInfo parseTagList(JSONArray tagArr, AppInfo result)
			throws JSONException {
		if (tagArr == null || result == null) {
			return null;
		}
		List<TagInfo> tagList = new ArrayList<TagInfo>();
		for (int j = 0; j < tagArr.length(); j++) {
			TagInfo tag = new TagInfo();
			JSONArray tagItem = tagArr.getJSONArray(j);
			tag.setTagId(tagItem.optString(0));
			tag.setKeywords(tagItem.optString(1));
			tag.setType(tagItem.optInt(2));
			tag.setTagRequest(tagItem.optInt(3));
			tagList.add(tag);
		}
		result.setTagList(tagList);
		return result;
	}

	/**
	 * normal list app item fields (0..47):
	 * 
	 * @param array
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static AppInfo fillAppInfo(JSONArray array, AppInfo result)
			throws JSONException {
		// An empty or null array gives null rather than an empty AppInfo. Callers that dereference
		// the result must check for null.
		if (array == null || array.length() == 0 || result == null) {
			return null;
		}
		try {
			// Field map: id 0, icon 1 kept only when non-empty, name 2, stars 3, comments 4,
			// author 5, package 7; index 6 is not read.
			result.setAid(array.optLong(0));
			result.setPackageName(array.optString(7));
			String icon = array.optString(1);
			if (!StringUtil.isEmpty(icon)) {
				result.setIconUrl(icon);
			}

			result.setAppName(array.optString(2));
			result.setAppStarsFromString(array.optString(3));
			result.setCommentsNumber(array.optString(4));
			result.setAuthor(array.optString(5));
			result.setSafeState(array.optInt(8));
			result.setFileSize(array.optLong(9));
			result.setAppCategoryId(array.optInt(10));
			result.setAppPromulgateTime(array.optString(11));
			// Spaces are stripped from the url at 12.
			result.setIntegrateUrl(array.optString(12).replace(" ", "")); // cut
																	 // space
			result.setVersionCode(array.optInt(13));
			// The version name defaults to the version code as text; below, the favorites time
			// text defaults to null and the signature to an empty string.
			result.setAppVersionName(array.optString(14,
					String.valueOf(result.getVersionCode())));
			result.setFavoritesTimeText(array.optString(15, null));
			result.setLibsFromJson(array.optJSONArray(16));
			result.setProductType(array.optInt(17));
			result.setCornerIconUrl(array.optString(18));
			result.setSignature(array.optString(19, ""));

			result.setOfficial(array.optInt(20, 0) == 1);

			result.setFileType(mapSubtype(array.optInt(22)));
			result.setBriefDescription(array.optString(23));
			result.setDownloadRecom(array.optInt(25) == 1);
			JSONArray iconArr = array.optJSONArray(26);
			if (iconArr != null && iconArr.length() > 0) {
				if (iconArr.length() > 0) {
					result.setOfficialIconUrl(iconArr.optString(0));
				}
				if (iconArr.length() > 1) {
					result.setGiftIconUrl(iconArr.optString(1));
				}
				if (iconArr.length() > 2) {
					result.setRecomUrl(iconArr.optString(2));
				}
			}
			// Index 27 is the "min,max" SDK range handled by parseCountRange.
			String countRange = array.optString(27);
			parseCountRange(countRange, result);
			result.setScore(array.optInt(28));
			result.setAppAbstract(array.optString(29));
			result.setPrivilege(array.optInt(30) == 1);
			if(result.hasPrivilege()){
				LogUtil.log("parseOneAppInfoCom name="+result.getAppName()+" 有特权软件");
			}

			result.setDownloadFlg(array.optInt(31, 0));
			result.setAppShortName(array.optString(32));
			result.setRecommendCpd(array.optInt(33) == 1);
			String iconGif = array.optString(34);
			if (!StringUtil.isEmpty(iconGif)) {
				result.setIconGifUrl(iconGif);
			}
			result.setCk256Md5(array.optString(35));
			result.setParentPkg(array.optString(36));
			result.setTypeLimit(array.optInt(37));
			result.setCreateTime(array.optLong(38));
			result.setDownloadTaskId(array.optLong(39));
			result.setAppFlg(array.optInt(40));

			BannerVideoInfo video = new BannerVideoInfo();
			// The video block at 41 is used only when its third item, the 3G image, is non-empty;
			// a non-empty block without it sets the video to null.
			JSONArray videoArr = array.optJSONArray(41);
			if (videoArr != null && videoArr.length() > 0) {
				if (!StringUtil.isEmpty(videoArr.optString(2))) {
					video.setVideoUrl(videoArr.optString(0));
					video.setImageWifiUrl(videoArr.optString(1));
					video.setImage3GUrl(videoArr.optString(2));
					video.setVideoId(videoArr.optString(3));
					video.setGuideDownloadInfo(parseVideoGuideNoCheck(
							videoArr.optJSONArray(4), result));
					result.setBannerVideoInfo(video);
				} else {
					result.setBannerVideoInfo(null);
				}
			}

			// Index 42 is [show flag defaulting to 1, description, wap title, wap url].
			JSONArray banner = array.optJSONArray(42);
			if (banner != null && banner.length() > 0) {
				result.setIsShowBanner(banner.optInt(0, 1));
				result.setDescription(banner.optString(1, ""));
				result.setWapTitle(banner.optString(2, ""));
				result.setWapUrl(banner.optString(3, ""));
			}

			if (result.getAppid() != result.getAid()) {
				LogUtilsLocal.log2File("! parent pkg condition! info "
						+ result.getPackageName() + ", aid "
						+ result.getAppid() + ", appid " + result.getAid());
			}
			result.setInstallRecommend(array.optInt(43));
			result.setSourceUrl(array.optString(44));

			// Index 45 is the detail theme, 46 is [video-first flag, top image] when it has two
			// items, and 47 is the opt flag.
			result.setDetailThemeInfo(parseDetailTheme(array.optJSONArray(45)));
			JSONArray media = array.optJSONArray(46);
			if (media != null && media.length() >= 2) {
				result.setIsVideoFirst(media.optInt(0));
				result.setTopImgUrl(media.optString(1));
			}
			result.setOptFlg(array.optInt(47));
		} catch (Exception e) {
			// An exception while reading fields is logged and the partly filled object is still
			// returned.
			LogUtil.logException(e);
		}

		return result;
	}

	/**
	 * Needs six items: a style, then five colour strings; an unparsable colour is logged and the
	 * object is returned with only the fields set before it.
	 */
	public static DetailThemeInfo parseDetailTheme(JSONArray array) {
		if (array == null || (array.length() < 6)) {
			return null;
		}
		DetailThemeInfo info = null;
		try {
			info = new DetailThemeInfo();
			info.setStyleType(array.optInt(0, 0));
			info.setDetailBackgroundColor(Color.parseColor(array.optString(1)));
			info.setModelBackgroundColor(Color.parseColor(array.optString(2)));
			info.setButtonColor(Color.parseColor(array.optString(3)));
			info.setTitleColor(Color.parseColor(array.optString(4)));
			info.setDesColor(Color.parseColor(array.optString(5)));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return info;
	}

	/**
	 * Splits "min,max" into SDK bounds, a max of 0 meaning no upper bound. Example: "14,0" gives
	 * 14 and Integer.MAX_VALUE; "14,23" gives 14 and 23. ",5" and "14" return false; "14," sets 14
	 * as the minimum, fails on the missing second part and still returns true.
	 */
	public static boolean parseCountRange(String countRange, BaseAppInfo result) {
		if (!StringUtil.isEmpty(countRange) && countRange.indexOf(',') > 0) {
			String[] range = countRange.split(",");
			try {
				result.setMinSdk(Integer.parseInt(range[0]));
				int till = Integer.parseInt(range[1]);
				result.setMaxSdk(till == 0 ? Integer.MAX_VALUE : till);
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	/**
	 * Default parser for DATA entries.
	 */
	protected AppInfo parseAppInfoItem(JSONArray array) throws JSONException {
		return parseAppInfoOfType(array, AppInfo.class);
	}

	/**
	 * Lets subclasses parse DATA entries into a subclass of AppInfo.
	 */
	protected AppInfo parseAppInfoTyped(JSONArray array,
			Class<? extends AppInfo> clz) throws JSONException {
		return parseAppInfoOfType(array, clz);
	}

	/**
	 * Null when the array is empty, the app is missing, or the app is flagged with bit 2 and
	 * already installed; otherwise reads [start time, total time, location, style, full screen,
	 * label].
	 */
	public static LagreVideoGuideDownloadInfo parseVideoGuide(Context context,
			JSONArray array, AppInfo appInfo) {
		if (array == null || array.length() <= 0 || appInfo == null
				|| ((appInfo.getAppFlg() & 2) > 0 && AppManager.getInstance(context)
						.isInstalled(appInfo.getPackageName(), appInfo.getVersionCode(),
								true))) {
			return null;
		}
		LagreVideoGuideDownloadInfo videoGuideDownloadInfo = new LagreVideoGuideDownloadInfo();
		videoGuideDownloadInfo.setStartTime(array.optInt(0));
		videoGuideDownloadInfo.setTotalTime(array.optInt(1));
		videoGuideDownloadInfo.setLocation(array.optInt(2));
		videoGuideDownloadInfo.setStyle(array.optInt(3));
		videoGuideDownloadInfo.setFullScreen(array.optInt(4));
		videoGuideDownloadInfo.setLabel(array.optString(5));
		return videoGuideDownloadInfo;
	}

	/**
	 * Same fields as parseVideoGuide without the install check; fillAppInfo uses it for the
	 * embedded video.
	 */
	public static LagreVideoGuideDownloadInfo parseVideoGuideNoCheck(
			JSONArray array, AppInfo appInfo) {
		if (array == null || (array.length() <= 0) || appInfo == null) {
			return null;
		}
		LagreVideoGuideDownloadInfo videoGuideDownloadInfo = new LagreVideoGuideDownloadInfo();
		videoGuideDownloadInfo.setStartTime(array.optInt(0));
		videoGuideDownloadInfo.setTotalTime(array.optInt(1));
		videoGuideDownloadInfo.setLocation(array.optInt(2));
		videoGuideDownloadInfo.setStyle(array.optInt(3));
		videoGuideDownloadInfo.setFullScreen(array.optInt(4));
		videoGuideDownloadInfo.setLabel(array.optString(5));
		return videoGuideDownloadInfo;
	}

	/**
	 * Hook read by parseBannerLists: true discards current banners before a new response, false
	 * keeps them and appends.
	 */
	protected boolean shouldReplaceList() {
		return true;
	}

	@Override
	protected boolean shouldResend() {
		return true;
	}

	/**
	 * Caches only requests whose first input is the integer 0, the first page; a non-Integer first
	 * input falls back to the parent rule.
	 */
	@Override
	protected boolean isCacheable() {
		try {
			return input != null && input.length > 0
					&& ((Integer) input[0]).intValue() == 0;
		} catch (ClassCastException e) {
			return super.isCacheable();
		}
	}

	/**
	 * Hook called for each non-null DATA item before it is added to outputs[0].
	 */
	protected void onItemParsed(Object item) {
	}

	@Override
	protected int getVersion() {
		return 31;
	}

	/**
	 * Writes an app back into the indexed layout read by fillAppInfo, covering indexes 0 to 42; 43
	 * to 47 are not written, so a round trip leaves those fields at their defaults. Stars are
	 * written multiplied by two and 27 as "min,max", where a max of Integer.MAX_VALUE reads back
	 * unchanged.
	 */
	public static JSONArray toJsonArray(AppInfo appInfo) throws JSONException {
		JSONArray node = new JSONArray();
		node.put(0, appInfo.getAid()).put(1, appInfo.getIconUrl())
				.put(2, appInfo.getAppName()).put(3, appInfo.getAppStars() * 2f)
				.put(4, String.valueOf(appInfo.getCommentsNumber()))
				.put(5, appInfo.getAuthor())
				.put(6, appInfo.getAppPay())
				.put(7, appInfo.getPackageName()).put(8, appInfo.getSafeState())
				.put(9, appInfo.getFileSize())
				.put(10, appInfo.getAppCategoryId())
				.put(11, String.valueOf(appInfo.getAppPromulgateTime()))
				.put(12, appInfo.getIntegrateUrl())
				.put(13, appInfo.getVersionCode());
		node.put(14, appInfo.getAppVersionName());
		node.put(15, appInfo.getFavoritesTimeText());
		node.put(16, toTagsJson(appInfo)).put(17, appInfo.getProductType())
				.put(18, appInfo.getCornerIconUrl())
				.put(19, appInfo.getAppCount())
				.put(20, appInfo.isOfficial() ? 1 : 0)
				.put(21, appInfo.getOfficialIconUrl())
				.put(22, appInfo.getFileType())
				.put(23, appInfo.getBriefDescription())
				.put(24, (String) null)
				.put(25, 0)
				.put(26, (String) null)
				.put(27,
						(appInfo.getMinSdk() + "," + appInfo
								.getMaxSdk()))
				.put(28, appInfo.getScore())
				.put(29, appInfo.getAppAbstract())
				.put(30, appInfo.hasPrivilege() ? 1 : 0)
				.put(31, appInfo.getDownloadFlg())
				.put(32, appInfo.getAppShortName())
				.put(33, appInfo.isRecommendCpd() ? 1 : 0)
				.put(34, appInfo.getIconGifUrl())
				.put(35, appInfo.getCk256Md5())
				.put(36, appInfo.getParentPkg())
				.put(37, appInfo.getTypeLimit())
				.put(38, appInfo.getCreateTime())
				.put(39, appInfo.getAid())
				.put(40, appInfo.getAppFlg())
				.put(41, toVideoJson(appInfo))
				.put(42, toBannerJson(appInfo));
		return node;
	}

	/**
	 * [show flag, description, wap title, wap url], the layout fillAppInfo reads at 42; empty for
	 * a null app.
	 */
	public static JSONArray toBannerJson(AppInfo appInfo) throws JSONException {
		JSONArray node = new JSONArray();
		if (appInfo != null) {
			node.put(0, appInfo.getIsShowBanner());
			node.put(1, appInfo.getDescription());
			node.put(2, appInfo.getWapTitle());
			node.put(3, appInfo.getWapUrl());
		}
		return node;
	}

	/**
	 * Writes only the video url, wifi image and 3G image; fillAppInfo restores the video only when
	 * the 3G image is non-empty, and the video id and guide are not kept.
	 */
	public static JSONArray toVideoJson(AppInfo appInfo) throws JSONException {
		JSONArray node = new JSONArray();
		if (appInfo != null && appInfo.getBannerVideoInfo() != null) {
			BannerVideoInfo video = appInfo.getBannerVideoInfo();
			node.put(0, video.getVideoUrl());
			node.put(1, video.getImageWifiUrl());
			node.put(2, video.getImage3GUrl());
		}
		return node;
	}

	/**
	 * Library names as a plain array, written at index 16 where fillAppInfo reads the libraries.
	 */
	public static JSONArray toTagsJson(AppInfo appInfo) throws JSONException {
		JSONArray node = new JSONArray();
		List<String> tags = appInfo.getLibs();
		if (tags != null) {
			for (String t : tags) {
				node.put(t);
			}
		}
		return node;
	}

	/**
	 * Keeps subtypes 2 and 3 and maps every other value to 1. Example: 0 and 5 both give 1.
	 */
	protected static int mapSubtype(int i) {
		switch (i) {
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 1;
		}
	}

}
